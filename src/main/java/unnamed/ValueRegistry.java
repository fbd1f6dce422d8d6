/*
 * One static array of ScriptValue entries, null until assigned.
 */
package unnamed;

/**
 * The country entries of the world list: a flag number and a name each, indexed by a world's slot.
 */
public class ValueRegistry {
	static ScriptValue[] values;
}
