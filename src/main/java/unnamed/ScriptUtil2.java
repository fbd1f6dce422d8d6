/*
 * Static holder that cannot be instantiated, because its constructor throws Error. It gathers VM
 * handlers for the object stack, a formatter that joins an entry's name, label and tag, a reset of
 * four definition caches, a synthesizer copy with a program set, and a shape restart for one
 * loaded component group. The static initializer reassigns several fields to the values their
 * declarations already give.
 */
package unnamed;

public class ScriptUtil2 {
    static int counter = 0;
    static int sequence = 0;
    static String text = "";
    static int depth = 0;
    static int limit = 350;
    static int cursor = -1;
    static int bufferIndex = 0;
    static String[] stringStack;
    static boolean flagEnabled = false;
    /**
     * These three labels are resolved once, at class initialization, so StringTable.instance must
     * already exist when ScriptUtil2 is first loaded.
     */
    static String lengthLabel = StringTable.instance.getString(1225);
    static String stringLabel = StringTable.instance.getString(1239);
    static String keyName = StringTable.instance.getString(1247);
    static int stackTop = 0;
    static int stackBase;
    static String[] nameStack;
    static int intCounter;

    static boolean loaded;

    /**
     * Joins the parts in the order name, label, tag, putting the separator between them. A label
     * or tag that is null or empty is skipped: name "A" with an empty label and tag "T" gives "A"
     * + separator + "T". name itself is never checked; when name is the only part, it is returned
     * as it is.
     */
    static final String describeEntry(TextEntry entry, int i) {
        try {
            if (entry.tag == null || entry.tag.length() == 0) {
                if (entry.label != null && entry.label.length() > 0) {
                    return entry.name + LocalizedText.separator.getText(SynthTone.sharedPatch, -875414210)
                        + entry.label;
                } else {
                    return entry.name;
                }
            } else if (entry.label != null && entry.label.length() > 0) {
                return entry.name + LocalizedText.separator.getText(SynthTone.sharedPatch, -875414210)
                    + entry.label + LocalizedText.separator.getText(SynthTone.sharedPatch, -875414210)
                    + entry.tag;
            } else {
                return entry.name + LocalizedText.separator.getText(SynthTone.sharedPatch, -875414210)
                    + entry.tag;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(-16394) + ')');
        }
    }

    public static final void resetCaches(int i) {
        try {
            ObjectDefinition5.modelCache.clear();
            ObjectDefinition5.smallCache.clear();
            ObjectDefinition5.sceneCache.clear();
            ObjectDefinition5.miscCache.clear();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(25226) + ')');
        }
    }

    /**
     * Pops one object and casts it to String; a non-String value raises ClassCastException, which
     * gets wrapped.
     */
    static final void addFriend(ScriptVm vm, byte b) {
        try {
            String name = (String) vm.objectStack[--vm.objectSp];
            ActionDispatcher.addFriend(name, 1986272342);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(21943) + ')');
        }
    }

    static final void pushField(ScriptVm vm, int i) {
        try {
            vm.objectStack[vm.objectSp++] = vm.frame.name;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(17211) + ')');
        }
    }

    /**
     * A null argument yields a default-constructed synthesizer, otherwise one built from the
     * argument. setProgram is then called on the new object, not on the argument.
     */
    static final MidiSynthesizer copyWithDefaults(MidiSynthesizer midisynthesizer, int i) {
        try {
            MidiSynthesizer copy = (midisynthesizer == null ? new MidiSynthesizer()
                : new MidiSynthesizer(midisynthesizer));
            copy.setProgram(9, 128, 346222187);
            return copy;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(9148) + ')');
        }
    }

    /**
     * Acts only when ensureLoaded reports the group as loaded. It then restarts the shape of every
     * non-null definition in that slot's baseArray whose shape is set.
     */
    static final void refreshComponents(int id, int[] keys, int i) {
        try {
            if (ArrayUtil.ensureLoaded(id, keys, -1347754722)) {
                ObjectDefinition5[] models = ModelCache6.sharedSlots[id].baseArray;

                for (int index = 0; index < models.length; index++) {
                    ObjectDefinition5 objectdefinition = models[index];
                    if (objectdefinition != null && objectdefinition.shape != null) {
                        objectdefinition.shape.restart(-341211018);
                    }
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(12136) + ')');
        }
    }

    /**
     * Pushes "" when the script has no overlay, so the handler always pushes exactly one object.
     */
    static final void pushString(ScriptVm vm, int i) {
        try {
            Overlay overlay = vm.script.getOverlay(658355638);
            if (overlay == null) {
                vm.objectStack[vm.objectSp++] = "";
            } else {
                vm.objectStack[vm.objectSp++] = overlay.getText((byte) 1);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(16189) + ')');
        }
    }

    ScriptUtil2() {
        throw new Error();
    }

    static {
        stackTop = 0;
        sequence = 0;
        counter = 0;
        flagEnabled = false;
        cursor = -1;
        loaded = false;
    }
}
