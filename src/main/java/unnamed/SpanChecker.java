/*
 * Declares one boolean check over a point, an array of route steps with a count, and an ops
 * object.
 */
package unnamed;

public interface SpanChecker {

	public boolean check(OpcodeRegistry point, RouteStep[] steps, int count, ScriptOps12 ops, int unused);
}
