package unnamed;

/**
 * Value holder whose fields are set only by the constructor in this class.
 */
public class WidgetInfo {
    int baseIndex;
    int count;
    int extra;
    int limit;
    String label;

    final int getBaseIndex(byte unused) {
        try {
            return this.baseIndex;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8039) + ')');
        }
    }

    final int getExtra(byte unused) {
        try {
            return this.extra;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8051) + ')');
        }
    }

    final int getLimit(int unused) {
        try {
            return this.limit;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8057) + ')');
        }
    }

    final String getLabel(int unused) {
        try {
            return this.label;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8063) + ')');
        }
    }

    final int getCount(int unused) {
        try {
            return this.count;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8045) + ')');
        }
    }

    public WidgetInfo(int baseIndex, int count, int extra, int limit, String label) {
        this.baseIndex = baseIndex;
        this.count = count;
        this.extra = extra;
        this.limit = limit;
        this.label = label;
    }

    // Replaces the top two ints with 1 if the entry resolved from the lower one matches the upper one, 0 otherwise
    static final void compareEquals(ScriptVm vm, int unused) {
        try {
            // Resolve the entry from the lower int and test it against the upper int
            vm.intStack[vm.intSp - 2] = BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp - 2], 245040087).matchesPair(Client2.comparisonMode, vm.intStack[vm.intSp - 1], (byte)47) ? 1 : 0;
            // Decrement the stack pointer (net effect: pop two, push one)
            vm.intSp--;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20720) + ')');
        }
    }

    // Searches one half of the cached entries (ids from 32768 on when topHalf is set)
    // for names containing the query string, ignoring case.
    // Entries without the `visible` flag are skipped.
    // When j is less than or equal to -1272557020, the search returns at the first
    // visible entry that does not match.
    // If more than 50 entries match, the label index is set to -1, the results are
    // cleared and the search returns.
    // Otherwise the matches are stored, the label index is set to their count and
    // their names are sorted.
    public static final void searchItems(String query, boolean topHalf, int j) {
        try {
            String lowerQuery = query.toLowerCase();
            short[] matches = new short[16];
            int count = 0;
            // Store the first half or second half of the widgets to search.
            int start = topHalf ? 32768 : 0;
            int end = (topHalf ? LinkedListIterator.linkCache.dataLength : LinkedListIterator.linkCache.appendLength) + start;
            for (int i = start; i < end; i++) {
                ModelData2 model = LinkedListIterator.linkCache.loadSprite(i, (short)-11352);
                if (model.visible) {
                    String name = model.joinNameParts((byte)-92);
                    if (name.toLowerCase().indexOf(lowerQuery) != -1) {
                        // This check runs before storing, so 50 matches are accepted and the 51st
                        // ends the search.
                        if (count >= 50) {
                            Engine2.labelIndex = -1;
                            AudioManager.sortedIndices = null;
                            return;
                        }

                        // The array doubles from 16 to 32 and then to 64. With the cap at 50 it is
                        // resized at most twice.
                        if (count >= matches.length) {
                            short[] resized = new short[matches.length * 2];
                            for (int k = 0; k < count; k++) {
                                resized[k] = matches[k];
                            }
                            matches = resized;
                        }
                        // The cast narrows the id to a short, so 32768 is stored as -32768; the
                        // name lookup below and the readers of sortedIndices mask it back with 0xFFFF.
                        matches[count++] = (short)i;
                    } else if (j <= -1272557020) {
                        return;
                    }
                }
            }
            // The array can be longer than the match count, and its trailing slots stay 0.
            // labelIndex holds the real count.
            AudioManager.sortedIndices = matches;
            ScriptExecutor.pendingCount = 0;
            Engine2.labelIndex = count;
            String[] sorted = new String[Engine2.labelIndex];
            for (int i = 0; i < Engine2.labelIndex; i++) {
                ModelData2 model = LinkedListIterator.linkCache.loadSprite(matches[i] & 0xFFFF, (short)-23170);
                sorted[i] = model.joinNameParts((byte)-73);
            }
            ScriptOpcodes3.sortStringsByKey(sorted, AudioManager.sortedIndices, -1747372319);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16759) + ')');
        }
    }

    static final void callResetClientState(ScriptVm vm, byte unused) {
        try {
            WidgetRenderer.resetClientState(-1563671491);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8580) + ')');
        }
    }
    // Pushes the masked bit field value stored for the operand's definition, or 0 if the definition
    // is not kind 1 or none is stored
    static final void pushDefinition(ScriptVm vm, int unused) {
        try {
            int constant = vm.constantPool[vm.pc];
            Model model = Viewport.store.getModel(constant, 65536);
            if (1 != model.kind) {
                vm.intStack[vm.intSp++] = 0;
                return;
            }
            Integer values = (Integer) VarCache.clientVars[model.slot];
            if (values == null) {
                vm.intStack[vm.intSp++] = 0;
            } else {
                // Same mask rule as the bit-field reads. With width 3, shift 1 and a stored value
                // of 11, this pushes 5.
                int mask = model.width == 31 ? -1 : (1 << model.width + 1) - 1;
                vm.intStack[vm.intSp++] = (values & mask) >>> model.shift;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13444) + ')');
        }
    }
}
