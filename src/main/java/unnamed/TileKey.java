/*
 * Holds a set of int key fields for a tile. sameKey compares only the kind, group and plane keys.
 * The static helpers set or clear a component's parent from two stack ints and test whether an id
 * is 14 or 18.
 */
package unnamed;

public class TileKey {

    int kindKey;

    int levelKey;

    int groupKey;

    int planeKey;

    int xKey;

    int typeKey;

    int extraB;

    int yKey;

    int hashB;

    int extraA;

    int hashA;

    int slotKey;

    public static ResourceStore keyCache;

    TileKey() {
    }

    final boolean sameKey(TileKey other, byte opaque) {
        try {
            // The other fields are ignored, so keys that differ only in x, y, type or the hashes
            // still count as equal.
            if (kindKey != other.kindKey || groupKey != other.groupKey || planeKey != other.planeKey) {
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14049) + ')');
        }
    }

    static final void setCoordFromStack(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, int opaque) {
        try {
            vm.intSp -= 2;
            int first = vm.intStack[vm.intSp];
            int second = vm.intStack[1 + vm.intSp];
            // The pair (-1, -1) clears the parent; any other pair looks up a child to use as the
            // parent.
            if (-1 == first && second == -1) {
                component.parentDefinition = null;
            }
            else {
                component.parentDefinition = EntityLookup.getChild(first, second, -156511736);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14325) + ')');
        }
    }

    static final boolean isSpecialId(int id, int opaque) {
        try {
            // Returns true only for ids 14 and 18.
            if (id != 14 && id != 18) {
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14010) + ')');
        }
    }
}
