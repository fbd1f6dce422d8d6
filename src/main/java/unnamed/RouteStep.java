/*
 * Abstract accessors only: each takes an unused byte, and subclasses supply the event values.
 */
package unnamed;

/** A keyboard event: its key code, its character, the modifier bits and its type and sub-id. */
public abstract class RouteStep {

	public abstract int getCode(byte dummy);

	public abstract char getChar(byte dummy);

	public abstract int getModifiers(byte dummy);

	public abstract int getType(byte dummy);

	public abstract int getSubId(byte dummy);
}
