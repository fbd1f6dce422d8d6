/*
 * Ignores its byte argument and always passes 0 to ScriptUtil.hash.
 */
package unnamed;

/** The NameHasher that ElementList shares: ScriptUtil.hash over the name's characters. */
public class DefaultNameHasher implements NameHasher {

	@Override
	public long hashName(String name, byte unused) {
		return ScriptUtil.hash(name, (byte) 0);
	}
}
