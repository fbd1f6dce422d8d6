/*
 * Keeps a list of per-tile object changes keyed by plane, x, y and layer, plus base-37 character
 * and power tables built once in the static initializer. Adding a change reuses a matching entry
 * or appends a new one. markDirty flags every live entry in both change lists for update and
 * unlinks those marked removed.
 */
package unnamed;

public final class LocationRegistry {
    static char[] base37Chars;
    static long[] base37Powers;
    static MapLoader streamCache;
    static int counter;

    static {
        // Holds 37 symbols: '_' at index 0, a to z at 1 to 26, and digits at 27 to 36.
        base37Chars = new char[]{'_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        base37Powers = new long[12];

        for (int power = 0; power < base37Powers.length; ++power) {
            // Entry n holds 37 to the power n, for n from 0 to 11.
            base37Powers[power] = (long) Math.pow(37.0D, (double) power);
        }

    }

    LocationRegistry() {
        throw new Error();
    }

    /**
     * The first entry matching all four keys is updated in place; otherwise a new one is appended.
     * Either way its object fields are overwritten and it is flagged for update and un-removed, so
     * re-adding a removed entry revives it.
     */
    public static final void addOrUpdateEntry(int plane, int tileX, int tileY, int layer, int objectId, int rotation, int shape, int unused) {
        try {
            LocChange entry = null;

            for (LocChange node = (LocChange) LocChange.activeChanges.peekFirst(1766612795); node != null; node = (LocChange) LocChange.activeChanges.next(49146)) {
                if (plane == node.plane && tileX == node.x && tileY == node.y && layer == node.layer) {
                    entry = node;
                    break;
                }
            }

            if (entry == null) {
                entry = new LocChange();
                entry.plane = plane;
                entry.layer = layer;
                entry.x = tileX;
                entry.y = tileY;

                // Coordinates outside the scene are still recorded; only the node state update is
                // skipped.
                if (tileX >= 0 && tileY >= 0 && tileX < Client2.world.getSceneWidth(-1908372692) && tileY < Client2.world.getSceneHeight(629047644)) {
                    SpriteFrame.updateNodeState(entry, -162957807);
                }

                LocChange.activeChanges.addLast(entry);
            }

            entry.id = objectId;
            entry.rotation = rotation;
            entry.shape = shape;
            entry.needsUpdate = true;
            entry.removed = false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12810) + ')');
        }
    }

    static final void pushPropertyOf(ScriptVm vm, int unused) {
        try {
            // Pops an index and pushes that property's value into the same slot, so stack depth is
            // unchanged: [.., 5] becomes [.., properties[5].value].
            int index = vm.intStack[--vm.intSp];
            vm.intStack[vm.intSp++] = Client2.properties[index].value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18881) + ')');
        }
    }

    public static final void markDirty(int unused) {
        try {
            LocChange node;
            for (node = (LocChange) LocChange.activeChanges.peekFirst(1766612795); node != null; node = (LocChange) LocChange.activeChanges.next(49146)) {
                if (!node.removed) {
                    node.needsUpdate = true;
                    if (node.x >= 0 && node.y >= 0 && node.x < Client2.world.getSceneWidth(-1871526843) && node.y < Client2.world.getSceneHeight(-1895886966)) {
                        SpriteFrame.updateNodeState(node, 147943234);
                    }
                } else {
                    node.unlink(-1460969981);
                }
            }

            // Pending entries are only flagged, without the bounds-checked state update done for
            // active ones.
            for (node = (LocChange) LocChange.pendingChanges.peekFirst(1766612795); node != null; node = (LocChange) LocChange.pendingChanges.next(49146)) {
                if (!node.removed) {
                    node.needsUpdate = true;
                } else {
                    node.unlink(-1460969981);
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23348) + ')');
        }
    }
}
