package unnamed;

public class DoublyLinkedNode extends LinkNode {

    /**
     * Previous node in the list, or null when unlinked.
     */
    public DoublyLinkedNode prev;

    /**
     * Next node in the list, or null when unlinked.
     */
    public DoublyLinkedNode next2;

    /**
     * A node counts as linked when prev is set, and next2 must then be set too or this throws.
     * Both links are cleared afterwards, so calling it again, or on an unlinked node, does
     * nothing.
     */
    public final void unlink2(int ignoredParam) {
        try {
            if (prev != null) {
                prev.next2 = next2;
                next2.prev = prev;
                next2 = null;
                prev = null;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23811) + ')');
        }
    }

    /**
     * Writes the default value for each setting key. PriorityRules.initialize runs between the
     * drag and hud writes, and the flags and landscape are refreshed after all the writes.
     * ready becomes true only if every step succeeds. If one throws, the writes made before
     * it stay in place.
     */
    public static final void resetSettings(short ignoredParam) {
        try {
            IntState.owner2.process(IntState.owner2.volumeKey, 2, 933731200);
            IntState.owner2.process(IntState.owner2.brightnessKey, 2, 15061497);
            IntState.owner2.process(IntState.owner2.musicKey, 1, -996473537);
            IntState.owner2.process(IntState.owner2.effectsKey, 1, -1713418665);
            IntState.owner2.process(IntState.owner2.qualityKey, 1, -779153916);
            IntState.owner2.process(IntState.owner2.fpsKey, 1, 408587278);
            IntState.owner2.process(IntState.owner2.mouseKey, 1, -771369154);
            IntState.owner2.process(IntState.owner2.chatKey, 1, -652941935);
            IntState.owner2.process(IntState.owner2.sizeKey, 1, -1471206550);
            IntState.owner2.process(IntState.owner2.fogKey, 1, 383050729);
            IntState.owner2.process(IntState.owner2.shadowKey, 0, -742030026);
            IntState.owner2.process(IntState.owner2.soundKey, 1, -361136273);
            IntState.owner2.process(IntState.owner2.cameraKey, 0, -802724940);
            IntState.owner2.process(IntState.owner2.tooltipKey, 0, -1875981876);
            IntState.owner2.process(IntState.owner2.shakeKey, 1, 1215494852);
            IntState.owner2.process(IntState.owner2.tierSlot, OpcodeType.ZERO.typeId, -342617786);
            IntState.owner2.process(IntState.owner2.ambientKey, 0, -952954318);
            IntState.owner2.process(IntState.owner2.dragKey, 1, 571491634);
            PriorityRules.initialize(1113089752);
            IntState.owner2.process(IntState.owner2.hudKey, 1, -2045258023);
            IntState.owner2.process(IntState.owner2.autoKey, 3, -496921634);
            TypeFilter.refreshFlags(-32585668);
            Client2.world.getLandscape((byte) 54).requestRedraw(-1309443074);
            Client2.ready = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8648) + ')');
        }
    }

    static final void executeCommand(ScriptVm vm, int ignoredParam) {
        try {
            // Upper 16 bits of the popped id select the sharedSlots entry. For example, 0x00020001
            // uses slot 2.
            int componentId = vm.intStack[--vm.intSp];
            FileChooserDialog.popIntToField(ScriptOps6.lookupComponent(componentId, (byte) 8), ModelCache6.sharedSlots[componentId >> 16], vm, (byte) 121);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12434) + ')');
        }
    }
}
