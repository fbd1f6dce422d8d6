/*
 * Pairs a value queued in IndexedPriorityQueue with its current slot in the heap array. The class
 * also holds unrelated static helpers for script opcodes and the client. The ScriptVm helpers pop
 * operands by pre-decrementing intSp and push results with intSp++, so the pointer always marks
 * the next free slot. beginPlayback either records a timed fade in shared TimeFormat fields or
 * starts a track at once. triggerScripts walks a component tree recursively and queues op or click
 * scripts onto ActionQueue.
 */
package unnamed;

public final class HeapNode {

    /**
     * Slot of this node in the queue's heap array. The queue rewrites it after every move, which
     * lets remove find the node's position through nodeByValue without searching the array.
     */
    int index;
    Object value;

    HeapNode(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    /**
     * Acts only while activeMode is set. It nulls the mode before calling markOverlappingWidgets,
     * so a repeated call does nothing.
     */
    final static void clearPending(int unused) {
        try {
            if (ScriptState.activeMode != null) {
                ScriptState.activeMode = null;
                AnimationType.markOverlappingWidgets(IntrusiveList.instanceCount, WeakCache.tickCount, LocationRegistry.counter, ModelCache6.sharedCount, (byte) 2);
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10976) + ')');
        }
    }

    /**
     * useAlternate chooses which scope supplies the component. That component's solidFlag is
     * pushed as one int.
     */
    static final void pushSolidFlag(ScriptVm vm, int unused) {
        try {
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            ObjectDefinition5 component = scope.entry;
            vm.intStack[vm.intSp++] = component.solidFlag;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(19042) + ')');
        }
    }

    /**
     * Pops two ints in one step: the deeper one is the slot and the top one is the value. For
     * example, with the stack ending in 4, 9, intSp drops by 2 and context.values[4] becomes 9.
     */
    static final void storeIntToArray(ScriptVm vm, byte unused) {
        try {
            vm.intSp -= 2;
            int slot = vm.intStack[vm.intSp];
            int value = vm.intStack[1 + vm.intSp];
            vm.context.values[slot] = value;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8976) + ')');
        }
    }

    /**
     * steps decides the path. A positive count arms a fade and stores the new track for later;
     * zero or less starts the track immediately. startVolume is only stored in musicVolume or
     * passed on to startTrack.
     */
    public static final void beginPlayback(int steps, ResourceCache3 cache, int groupId, int fileId, int startVolume, boolean loaded, ScriptHelper callback, byte unused) {
        try {
            // The fade-out lowers the volume by volume / steps a tick, never below 1, so it takes
            // ceil(volume / step) ticks, not always steps: 100 / 3 gives 33 and four ticks (67, 34,
            // 1, 0), and 5 / 10 gives 0, raised to 1 (five ticks).
            if (steps > 0) {
                TimeFormat.musicState = 1;
                TimeFormat.musicArchive = cache;
                TimeFormat.musicGroupId = groupId;
                TimeFormat.musicFileId = fileId;
                TimeFormat.pendingSynthesizer = null;
                TimeFormat.musicVolume = startVolume;
                ScriptUtil2.loaded = loaded;
                // The step is taken from the synthesizer's current master volume, not from
                // startVolume, so it reflects the track being faded out.
                ResourceEntry.decreaseStep = TimeFormat.musicSynthesizer.getMasterVolume((byte) -72) / steps;
                if (ResourceEntry.decreaseStep < 1) {
                    ResourceEntry.decreaseStep = 1;
                }
                MouseTask.callback = callback;
            } else {
                // With no steps, the callback advances before startTrack runs immediately.
                if (null != callback) {
                    callback.advance(1056339184);
                }
                // cache, groupId, fileId, startVolume and loaded go straight to startTrack, and no
                // TimeFormat fields are set on this path.
                ModelStore.startTrack(cache, groupId, fileId, startVolume, loaded, -1991321667);
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14460) + ')');
        }
    }

    /**
     * guard only matters when an entry is null. At the top level, a guard of 1 or less ends the
     * loop at the first null; for example, guard 0 on [a, null, b] handles only a. Recursive calls
     * pass 26, so nested arrays skip nulls and keep going.
     */
    static final void triggerScripts(ObjectDefinition5[] components, int trigger, byte guard) {
        try {
            for(int i = 0; i < components.length; i++) {
                ObjectDefinition5 component = components[i];
                if (null == component) {
                    if (guard <= 1) {
                        break;
                    }
                } else {
                    // Children are visited before this component's own scripts are queued.
                    // openGroups is keyed by component id.
                    if (component.type == 0) {
                        // Recursion and the open-group call run for type 0 components whatever the
                        // trigger value. Only triggers 0 and 1 queue this component's own scripts.
                        if (component.children != null) {
                            triggerScripts(component.children, trigger, (byte) 26);
                        }
                        ChildGroup group = (ChildGroup) Client2.openGroups.find((long) component.id);
                        if (group != null) {
                            ScriptRenderOp.runSetSlot(group.groupId, trigger, -837806860);
                        }
                    }
                    if (trigger == 0 && component.opScript != null) {
                        Definition2 request = new Definition2();
                        request.model = component;
                        request.extra = component.opScript;
                        ActionQueue.enqueue(request, (byte) -11);
                    }
                    if (1 == trigger && null != component.clickScript) {
                        // A negative slot skips the attachment check.
                        if (component.slot >= 0) {
                            // Skip components that are no longer attached to their parent.
                            ObjectDefinition5 parent = ScriptOps6.lookupComponent(component.id, (byte) -12);
                            if (parent == null || null == parent.childrenAlt || component.slot >= parent.childrenAlt.length || parent.childrenAlt[component.slot] != component) {
                                continue;
                            }
                        }
                        Definition2 request = new Definition2();
                        request.model = component;
                        request.extra = component.clickScript;
                        ActionQueue.enqueue(request, (byte) 34);
                    }
                }
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11804) + ')');
        }
    }

    static final void closeInterface(ScriptVm vm, byte unused) {
        try {
            // The id is popped even when it is -1, which means nothing to close. Either way the
            // stack shrinks by one.
            int interfaceId = vm.intStack[--vm.intSp];
            if (-1 != interfaceId) {
                EntityGroup.toggleFlag(interfaceId, 2038530463);
            }
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22702) + ')');
        }
    }

    static final boolean canInteract(SpanChecker checker, OpcodeRegistry point, byte unused) {
        try {
            // A null checker returns false without running the check.
            return null != checker && checker.check(point, Client2.events, Client2.eventCount, ClientHelpers.overlayBuffer, -622376364);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16375) + ')');
        }
    }

    static final void pushLookup(ScriptVm vm, byte unused) {
        try {
            int key = vm.intStack[--vm.intSp];
            // Replaces the popped key with its result, so the stack depth is unchanged.
            vm.intStack[vm.intSp++] = ColorLookup.countMissingSlots(key, false, (byte) 63);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10406) + ')');
        }
    }
}
