/*
 * Extends ScriptWidgetOps with a third index, stored alongside the two passed to the parent
 * constructor. lookup returns BufferType.typeTinyE for any index. The static isTypeCode accepts
 * exactly the codes 2, 3, 4, 8, 9 and 19 and rejects every other value.
 */
package unnamed;

public class ScriptNode extends ScriptWidgetOps {
	public int index3;
	public static ModelCache6 scriptRegistry;

	@Override
	public final BufferType lookup(int index) {
		try {
			return BufferType.typeTinyE;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9052) + ')');
		}
	}

	ScriptNode(int id, ScriptExecutor2 executor, Orientation orientation, int index1, int index2, int index3) {
		super(id, executor, orientation, index1, index2);
		this.index3 = index3;
	}

	static final boolean isTypeCode(int type, int dummy) {
		try {
			if (19 != type && 4 != type && 3 != type && 8 != type && 2 != type && 9 != type) return false;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-13996) + ')');
		}
	}
}
