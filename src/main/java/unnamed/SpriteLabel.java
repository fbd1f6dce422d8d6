/*
 * A script operation that reads an optional label with two byte fields from a PacketBuffer and
 * later copies them into an Environment. It also has two static helpers. One replaces an entity id
 * on the ScriptVm int stack with its zone's type id. The other hit-tests the mouse against menu
 * rows and returns the hovered entry's cursor. readFrom must run before apply, since apply only
 * copies what readFrom stored, and every method rethrows runtime errors wrapped with a context
 * string from StringTable.
 */
package unnamed;

public class SpriteLabel extends ScriptOperation {

    /**
     * The AnimationSet argument is ignored, so all fields start at their defaults: a null label
     * and zero bytes.
     */
    SpriteLabel(AnimationSet animationSet) {

    }

    @Override
    final void apply(Environment environment, int scriptOpcode) {
        // name is always overwritten, even with null, but type and kind are copied only when a
        // label is present. A null label therefore leaves the environment's previous type and kind
        // in place.
        try {
            environment.name = this.label;
            if (this.label != null) {
                environment.type = this.type;
                environment.kind = this.kind;
            }

        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-11388) + ')');
        }
    }

    /**
     * Read order is a nullable string, then, only when it is non-null, one skipped byte and then
     * type and kind as signed bytes. Runtime errors are rethrown wrapped with a context
     * string.
     */
    @Override
    final void readFrom(PacketBuffer buffer, int dummy) {
        try {
            this.label = buffer.readNullableString(-517364695);
            if (this.label != null) {
                buffer.readUnsignedByte();
                this.type = buffer.readByte();
                this.kind = buffer.readByte();
            }

        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-11347) + ')');
        }
    }

    byte kind;

    String label;

    byte type;

    /**
     * Pops one int, looks it up through EntityLookup.find and pushes the zone's typeId, or -1 when
     * nothing is found. The stack depth is unchanged.
     */
    static final void resolveStackEntry(ScriptVm vm, int dummy) {
        try {
            Zone zone = EntityLookup.find(vm.intStack[--vm.intSp]);
            if (zone == null) {
                vm.intStack[vm.intSp++] = -1;
            } else {
                vm.intStack[vm.intSp++] = zone.typeId;
            }

        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10142) + ')');
        }
    }

    /**
     * Returns the cursor of the menu entry under the mouse, or -1. An open activeMenu returns -1
     * at once. With debugFlag off no hit-testing runs, and the cursor comes from one of two
     * current handles chosen by spriteSource.translucent. Otherwise one of three layouts is
     * tested: the primary list when isActive is off, the value list when the pointer is within the
     * main menu's x range, and the active mode's group panel.
     */
    static final int findHoveredItemIndex(int dummy) {
        try {
            if (null != Client2.activeMenu) {
                return -1;
            }

            if (!ScriptState.debugFlag) {
                if (SpriteLoader.spriteSource.translucent) {
                    return null != AbstractStream.currentHandle ? AbstractStream.currentHandle.cursor : -1;
                }

                return null != LightingState.spriteBuffer ? LightingState.spriteBuffer.cursor : -1;
            }

            // Get font metrics of the current active font
            TextMetrics metrics = SceneRenderer2.chooseLayout(-2091565600);

            // Get the client's current mouse position
            int mouseX = Config.input.countA((byte) -81);
            int mouseY = Config.input.countB((byte) -7);

            if (!ScriptState.isActive) {
                // These inclusive comparisons reject the pointer on the menu's left and right
                // edges, matching the strict tests in the other branches.
                if (mouseX <= ActionRouter.menuX || mouseX >= ActionRouter.menuX + SpawnDefinition.instanceCount) {
                    return -1;
                }

                int hoveredRowIndex = -1;
                for (int row = 0; row < ScriptState.currentDisplay; ++row) {
                    if (ScriptState.soundReady) {
                        // Rows are laid out in reverse: row 0 is offset by (currentDisplay - 1)
                        // row steps and the last row by none. A row is hit when mouseY lies
                        // strictly between rowY - baseline - 1 and rowY + topPadding. The loop
                        // does not stop at a hit, so if bands overlap, the highest-numbered
                        // matching row wins.
                        final int rowY = ScriptOps4.counter + 20 + metrics.baseline + 1 + ScriptState.defaultSeed * -411680299 * (ScriptState.currentDisplay - 1 - row);
                        if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
                            hoveredRowIndex = row;
                        }
                    } else {
                        // Without soundReady the row origin uses a fixed 31 in place of 20 +
                        // baseline + 1.
                        final int rowY = ScriptOps4.counter + 31 + ScriptState.defaultSeed * -411680299 * (ScriptState.currentDisplay - 1 - row);
                        if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
                            hoveredRowIndex = row;
                        }
                    }
                }

                if (-1 == hoveredRowIndex) {
                    return -1;
                }

                int curIndex = 0;
                // The hovered row number selects the entry at that position in primaryList. A list
                // shorter than the row count gives -1.
                LinkedNodeIterator iterator = new LinkedNodeIterator(ScriptState.primaryList);

                for (TextEntry textEntry = (TextEntry) iterator.takeNextNode(446818813); textEntry != null; textEntry = (TextEntry) iterator.next()) {
                    if (curIndex++ == hoveredRowIndex) {
                        return textEntry.cursor;
                    }
                }

                return -1;
            }

            if (mouseX > ActionRouter.menuX && mouseX < ActionRouter.menuX + SpawnDefinition.instanceCount) {
                int hoveredRowIndex = -1;
                // Here rows run in forward order over frameCounter rows, with row 0 at the base
                // position.
                for (int row = 0; row < ScriptState.frameCounter; ++row) {
                    if (ScriptState.soundReady) {
                        final int rowY = ScriptOps4.counter + 20 + metrics.baseline + 1 + -411680299 * ScriptState.defaultSeed * row;

                        if (mouseY > rowY - metrics.baseline - 1 && mouseY < rowY + metrics.topPadding) {
                            hoveredRowIndex = row;
                        }
                    } else {
                        final int rowY = ScriptOps4.counter + 31 + -411680299 * ScriptState.defaultSeed * row;

                        if (mouseY > rowY - metrics.baseline - 1 && mouseY < rowY + metrics.topPadding) {
                            hoveredRowIndex = row;
                        }
                    }
                }

                if (-1 == hoveredRowIndex) {
                    return -1;
                }

                int rowIndex = 0;
                // Each node of valueList is one row and holds its own entry list.
                LinkedListIterator iterator = new LinkedListIterator(ScriptState.valueList);

                for (CountedEntryList countedEntryList = (CountedEntryList) iterator.nextNode((short) 21512); countedEntryList != null; countedEntryList = (CountedEntryList) iterator.next()) {
                    if (rowIndex++ == hoveredRowIndex) {
                        // The x comes from the first entry of that row's entry list.
                        return ((TextEntry) countedEntryList.entries.sentinel.previous).cursor;
                    }
                }

                return -1;
            }

            // Rows of the currently opened group, drawn in their own panel
            if (null != ScriptState.activeMode && mouseX > IntrusiveList.instanceCount && mouseX < IntrusiveList.instanceCount + LocationRegistry.counter) {
                int hoveredGroupRowIndex = -1;
                for (int row = 0; row < ScriptState.activeMode.refCount; ++row) {
                    if (ScriptState.soundReady) {
                        final int rowY = WeakCache.tickCount + 20 + metrics.baseline + 1 + -411680299 * ScriptState.defaultSeed * row;

                        if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
                            hoveredGroupRowIndex = row;
                        }
                    } else {
                        final int rowY = WeakCache.tickCount + 31 + -411680299 * ScriptState.defaultSeed * row;

                        if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
                            hoveredGroupRowIndex = row;
                        }
                    }
                }

                if (-1 == hoveredGroupRowIndex) {
                    return -1;
                }

                int groupRowIndex = 0;
                // Rows map to the active mode's entries in list order.
                LinkedListIterator iterator = new LinkedListIterator(ScriptState.activeMode.entries);

                for (TextEntry textEntry = (TextEntry) iterator.nextNode((short) 3172); textEntry != null; textEntry = (TextEntry) iterator.next()) {
                    if (groupRowIndex++ == hoveredGroupRowIndex) {
                        return textEntry.cursor;
                    }
                }

                return -1;
            }

            return -1;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16448) + ')');
        }
    }
}
