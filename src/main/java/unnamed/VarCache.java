/*
 * One static Object array, itself null until assigned.
 */
package unnamed;

/**
 * Client variables set by the server: one Integer, Long or String a variable id, null until set.
 */
public class VarCache {
	static Object[] clientVars;
}
