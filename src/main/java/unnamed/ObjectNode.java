/*
 * A cache node that keeps a direct reference to its object: getValue returns it, isSoft is always
 * false, and the size goes to the CacheNode2 constructor.
 */
package unnamed;

public class ObjectNode extends CacheNode2 {
    Object value;

    @Override
    final Object getValue(int flags) {
        try {
            return this.value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1484) + ')');
        }
    }

    @Override
    final boolean isSoft(int flags) {
        return false;
    }

    ObjectNode(Object val, int size) {
        super(size);
        this.value = val;
    }
}
