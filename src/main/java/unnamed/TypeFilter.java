/*
 * Matches route steps against a stored type and sub-id, and collects static script and settings
 * helpers. check scans steps up to both the limit and the array length, and returns true on the
 * first step whose type and sub-id equal the stored pair. insertChild adds a new child widget at a
 * slot under a parent, grows the parent's two child arrays, and points a VM scope at the child.
 * The other handlers set text, push the player position, send a short string, or derive a bit set
 * from two settings and hand it to many subsystems.
 */
package unnamed;

public class TypeFilter implements SpanChecker {

    int typeId;
    int subId;

    TypeFilter(int typeId, int subId) {
        this.typeId = typeId;
        this.subId = subId;
    }

    @Override
    public final boolean check(OpcodeRegistry point, RouteStep[] steps, int limit, ScriptOps12 ops, int i) {
        try {
            // The scan stops at whichever of limit and steps.length is smaller; a limit of 0 or
            // less always gives false.
            for (int index = 0; index < limit && index < steps.length; index++) {
                RouteStep step = steps[index];
                // A null step is skipped, unless the last argument is 2145953887 or more, in which
                // case it throws.
                if (step == null) {
                    if (i >= 2145953887)
                        throw new IllegalStateException();
                } else if (step.getType((byte) -42) == typeId && step.getSubId((byte) 0) == subId)
                    return true;
            }
            return false;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16335) + ')');
        }
    }

    static final void insertChild(EntityGroup root, int parentIndex, int childType, int childSlot, boolean useAlternate, ScriptVm vm, int argLen) {
        try {
            // Child type 0 is rejected.
            if (childType == 0)
                throw new RuntimeException();
            // An out-of-range parent index is clamped to the last element.
            if (parentIndex >= root.baseArray.length)
                parentIndex = root.baseArray.length - 1;
            // parentIndex below 0 is not clamped.
            ObjectDefinition5 parent = root.baseArray[parentIndex];
            if (parent.children == null) {
                parent.children = new ObjectDefinition5[childSlot + 1];
                // A new parent starts with children and childrenAlt as the same array.
                parent.childrenAlt = parent.children;
            }
            // Grow the child arrays, keeping them shared if they were shared before
            if (parent.children.length <= childSlot) {
                // When both fields hold the same array, one expanded copy replaces both, so they
                // stay shared.
                if (parent.childrenAlt == parent.children) {
                    ObjectDefinition5[] expanded = new ObjectDefinition5[childSlot + 1];
                    for (int i = 0; i < parent.children.length; i++)
                        expanded[i] = parent.children[i];
                    parent.childrenAlt = expanded;
                    parent.children = expanded;
                } else {
                    // Separate arrays are each copied into their own larger array, so both sets of
                    // entries are kept.
                    ObjectDefinition5[] expandedChildren = new ObjectDefinition5[childSlot + 1];
                    ObjectDefinition5[] expandedRefs = new ObjectDefinition5[childSlot + 1];
                    for (int i = 0; i < parent.children.length; i++) {
                        expandedChildren[i] = parent.children[i];
                        expandedRefs[i] = parent.childrenAlt[i];
                    }
                    parent.children = expandedChildren;
                    parent.childrenAlt = expandedRefs;
                }
            }
            // Slots must be filled in order: the slot before childSlot must already hold a child.
            // Inserting at 3 with slot 2 empty throws with message "2".
            if (childSlot > 0 && parent.children[childSlot - 1] == null)
                throw new RuntimeException("" + (childSlot - 1));
            ObjectDefinition5 child = new ObjectDefinition5();
            child.type = childType;
            // The child takes the parent's id both as its layer and as its own id.
            child.layer = child.id = parent.id;
            child.slot = childSlot;
            parent.children[childSlot] = child;
            // A separate write to childrenAlt is needed only when the arrays differ, because a
            // shared array already holds the child.
            if (parent.childrenAlt != parent.children)
                parent.childrenAlt[childSlot] = child;
            ModelLookup lookup;
            if (useAlternate)
                lookup = vm.alternateScope;
            else
                lookup = vm.defaultScope;
            // The chosen scope now names the new child and its root, so later handlers using that
            // scope act on it.
            lookup.owner = root;
            lookup.entry = child;
            // Dirty marking runs last, once the child is fully in place.
            LocalizedText.markRegionDirty(parent, 6185968);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13840) + ')');
        }
    }

    static final void executeSetName(ObjectDefinition5 widget, EntityGroup group, ScriptVm vm, byte b) {
        try {
            String arg = (String) vm.objectStack[--vm.objectSp];
            // A non-null array from readIntArray drops the last character, as in the text handler,
            // but the array itself is not kept.
            if (BoundingBox.readIntArray(arg, vm, -883564772) != null)
                arg = arg.substring(0, arg.length() - 1);
            // Only altText is written here, not text.
            widget.altText = TextFormatter.format(arg, vm, -2046058202);
            widget.dirty = true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(10005) + ')');
        }
    }

    static final void pushPosition(ScriptVm vm, byte i) {
        try {
            // The popped value goes to applyState before the three position components are pushed
            // in order 0, 1, 2, each narrowed to int by the cast.
            TimeFormat.applyState(vm.eventSink, vm.intStack[--vm.intSp], (byte) 14);
            vm.intStack[vm.intSp++] = (int) Client2.playerPos[0];
            vm.intStack[vm.intSp++] = (int) Client2.playerPos[1];
            vm.intStack[vm.intSp++] = (int) Client2.playerPos[2];
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20004) + ')');
        }
    }

    public static final void refreshFlags(int i) {
        try {
            int flags = 0;
            // A mode state of 1 sets bits 0x1, 0x2, 0x4, 0x10 and 0x20, giving 0x37; a feature
            // value of 0 adds 0x40, so both together give 0x77.
            if (IntState.owner2.modeSetting.getState(-1994790043) == 1)
                flags |= 0x1 | 0x10 | 0x20 | 0x2 | 0x4;
            if (IntState.owner2.featureSetting.getValue(1870666602) == 0)
                flags |= 0x40;
            // The same flags value goes to every subsystem below, in this order, and the world
            // refreshes last, once all of them have it.
            RenderFlags.setRdAndRun(flags, -1404267888);
            Client2.world.getTextureStore(2004012946).setSize(flags, -1760580017);
            Client2.eventPump.getProcessor((short) 206).getTextureStore(-1884844132).setSize(flags, -1760580017);
            RenderHost.platform.apply(flags, 828561369);
            ProfileStore.sharedCache.setGeneration(flags, 1252678892);
            ScriptNode.scriptRegistry.setCacheLevel(flags, -142554696);
            ClientHelpers.setCurrentScene(flags, (short) 8448);
            RenderableBase.setActiveIndex(flags, (byte) -68);
            SceneLocation2.setCurrentCycle(flags, (byte) -5);
            Dispatcher.dispatch(flags, (byte) 65);
            ScriptOp2.applyMode(flags, -1700152432);
            Client2.world.refreshAll(1301460504);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1498) + ')');
        }
    }

    public static final void setHoverSlot(int slot, byte b) {
        try {
            GameState.hoverSlot = slot;
            // lastSize is reset to -1 along with the slot, and the selection and fade counter
            // start again at fixed values.
            GameState.lastSize = -1;
            ModelRenderer.frameSelection = 3;
            ActionRouter.highlightFadeCounter = 100;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(8106) + ')');
        }
    }

    static final void executeSetInput(ScriptVm vm, int i) {
        try {
            String arg = (String) vm.objectStack[--vm.objectSp];
            // A message is sent only in game state 14 while isNotPaused is false; every other case
            // sets -5.
            if (14 == Client2.gameState && !MapLoader2.isNotPaused((byte) 23)) {
                // A string longer than 20 characters sets -4 and sends nothing.
                if (arg.length() > 20)
                    Client2.pendingCode = -4;
                else {
                    // -1 is set before the message is built and queued.
                    Client2.pendingCode = -1;
                    ViewLayout message = Transform2.createBuffer(EntityType.type6, Client2.connection.outputQueue, (byte) 66);
                    // The zero byte reserves the length slot, and start records where the payload
                    // begins.
                    message.renderer.writeByte(0);
                    int start = message.renderer.position;
                    message.renderer.writeCString(arg, 2125577708);
                    // Write the payload length back into the placeholder byte
                    message.renderer.writeBackpatchByte(message.renderer.position - start, (byte) -53);
                    // The message is enqueued only after its length has been written back.
                    Client2.connection.enqueue(message, (byte) -40);
                }
            } else
                Client2.pendingCode = -5;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9615) + ')');
        }
    }
}
