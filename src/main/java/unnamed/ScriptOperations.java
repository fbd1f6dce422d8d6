/*
 * Pairs an abstract placement check over a rectangular region with static script helpers. These
 * helpers pick a string on the object stack, reset stream readers across a three-dimensional tile
 * grid, and push a count of queued items.
 */
package unnamed;

public abstract class ScriptOperations {

    public int regionY;
    public int regionX;
    public int regionWidth;
    public int regionHeight;

    ScriptOperations() {
    }

    /**
     * Subclasses decide whether placing at the tile with the given rotation fits the collision
     * map.
     */
    public abstract boolean canApply(int tileX, int tileY, int rotation, CollisionMap2 map, int hash);

    static final void selectStringByCondition(ScriptVm vm, int dummy) {
        try {
            // The two strings are popped together; first sits below second, so second was pushed
            // last.
            vm.objectSp -= 2;
            String first = (String) vm.objectStack[vm.objectSp];
            String second = (String) vm.objectStack[vm.objectSp + 1];
            // A condition of exactly 1 picks first, and any other value picks second. One string
            // is pushed back, so objectSp ends one lower than before.
            if(vm.intStack[--vm.intSp] == 1) {
                vm.objectStack[vm.objectSp++] = first;
            }
            else {
                vm.objectStack[vm.objectSp++] = second;
            }
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12997) + ')');
        }
    }

    /**
     * Resets every StreamReader found in a tile's five slots or its entity list.
     */
    static final void releaseTileCallbacks(UiComponent[][][] widgets, int hash) {
        try {
            for(int z = 0; z < widgets.length; z++) {
                UiComponent[][] widgetsPlane = widgets[z];
                for(int x = 0; x < widgetsPlane.length; x++) {
                    // Each row's own length bounds y, so rows of differing length are walked in
                    // full.
                    for(int y = 0; y < widgetsPlane[x].length; y++) {
                        UiComponent tile = widgetsPlane[x][y];
                        if(tile != null) {
                            if(tile.secondaryWidget instanceof StreamReader) {
                                ((StreamReader) tile.secondaryWidget).reset((byte) -5);
                            }
                            if(tile.hoverRenderer instanceof StreamReader) {
                                ((StreamReader) tile.hoverRenderer).reset((byte) -70);
                            }
                            if(tile.normalRenderer instanceof StreamReader) {
                                ((StreamReader) tile.normalRenderer).reset((byte) -47);
                            }
                            if(tile.primaryWidget instanceof StreamReader) {
                                ((StreamReader) tile.primaryWidget).reset((byte) -87);
                            }
                            if(tile.scrollPosition instanceof StreamReader) {
                                ((StreamReader) tile.scrollPosition).reset((byte) -107);
                            }
                            PoolNode node;
                            // After the five fixed slots, the tile's linked entity list is walked
                            // through nextFree.
                            for(node = tile.config; node != null; node = node.nextFree) {
                                TileRegion obj = node.payload;
                                if(obj instanceof StreamReader) {
                                    ((StreamReader) obj).reset((byte) -107);
                                }
                            }
                        }
                        else if(hash >= 257433765) {
                            return;
                        }
                    }
                }
            }
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14643) + ')');
        }
    }

    static final void pushItemCount(ScriptVm vm, byte hash) {
        try {
            // A pending item, marked by any value other than -1, adds one to the queue size.
            int count = Client2.itemQueue.size(2031939050);
            if(-1 != Client2.pendingItem) {
                count++;
            }
            vm.intStack[vm.intSp++] = count;
        }
        catch(RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8045) + ')');
        }
    }
}
