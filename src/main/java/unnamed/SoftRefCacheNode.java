/*
 * A cache node that holds its value through a SoftReference, so the garbage collector may clear it
 * under memory pressure. getValue then returns null, and isSoft always reports true.
 */
package unnamed;

import java.lang.ref.SoftReference;

public class SoftRefCacheNode extends CacheNode2 {

   public static byte[][][] textureData;
	SoftReference reference;

	@Override
	final Object getValue(int dummy) {
      try {
         return reference.get();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1491) + ')');
      }
   }

	@Override
	final boolean isSoft(int dummy) {
      return true;
   }

	SoftRefCacheNode(Object value, int id) {
      super(id);
      this.reference = new SoftReference(value);
   }
}
