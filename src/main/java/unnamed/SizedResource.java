/*
 * Script component data with an added size; it always reports the typeSmallE buffer type and
 * passes every other constructor value to the superclass unchanged.
 */
package unnamed;

public class SizedResource extends ScriptComponentData {


	public int size;

	@Override
	public final BufferType lookup(int dummy) {
		try {
			return BufferType.typeSmallE;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-9077) + ')');
		}
	}

	SizedResource(ScriptExecutor2 executor, Orientation orientation, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9, int value10, int value11, int value12, int value13, int size) {
		super(executor, orientation, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13);
		this.size = size;
	}
}
