/*
 * A definition record with text and numeric fields whose getDefinition reads a shared registry
 * entry.
 */
package unnamed;

public class EntityDefinition2 extends ObjectFlags2 {

	public String label;

	public int value;

	public int count;

	public String description;

	public int anchorIndex = -1;

	/**
	 * Ignores n and indexes the registry by the inherited slotNumber.
	 */
	public final ScriptValue getDefinition(int n) {
		try {
			return ValueRegistry.values[this.slotNumber];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10648) + ')');
		}
	}

	EntityDefinition2() {
	}
}
