/*
 * A checked exception that carries only a message; its static currentLimit returns
 * ContextCache.defaultSize and ignores its byte argument.
 */
package unnamed;

public class LoadException extends Exception {
	public LoadException(String string) {
		super(string);
	}

	public static final int currentLimit(byte i) {
		try {
			return ContextCache.defaultSize;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(-10155) + ')'));
		}
	}
}
