/*
 * Holds a float pixel array of width times height elements and exposes its size through
 * Refreshable; close does nothing. The rest of the file is static handlers. renderGradient paints
 * a hue ramp into a raster. invokeComponent and sendInterfaceEvent pick the VM's alternate or
 * default scope. pushLoginName and pushAccountState push client state onto the VM stacks.
 * sendStateUpdate and addFriend build outgoing packets through CharInfo.getConnection,
 * Transform2.createBuffer and StreamBuffer.enqueue.
 */
package unnamed;

public class PixelBuffer implements Refreshable {

    int width;

    int height;

    float[] pixels;

    public static DefinitionLoader sharedBuffer;

    @Override
    public final void close() {
    }

    @Override
    public final int getHeight() {
        try {
            return this.height;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(5557) + ')');
        }
    }

    @Override
    public final int getWidth() {
        try {
            return this.width;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(5563) + ')');
        }
    }

    PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new float[height * width];
    }

    // Draws 64 horizontal hue bands over the widget's height.
    static final void renderGradient(RasterContext raster, int x, int y, ObjectDefinition5 widget, int dummy) {
        try {
            int lightness = 63;
            int saturation = 7;
            for (int hue = 63; hue >= 0; hue--) {
                // Packs hue into bits 10-15, saturation into bits 7-9 and lightness into bits 0-6;
                // with saturation 7 and lightness 63 each index is hue * 1024 + 959, e.g. hue 0
                // gives 959 and hue 63 gives 65471.
                int hsl = (hue & 63) << 10 | (saturation & 7) << 7 | lightness & 127;
                StatTracker.incrementCounters(false, true, -162450455);
                int rgb = ColorLut.palette[hsl];
                SoftwareShutdown.end(false, true, (short) 10143);
                // Band i = 63 - hue starts at y + i * height / 64 and is height / 64 + 1 rows
                // tall, so the top band uses hue 63. The extra row overlaps the next band and
                // covers rounding gaps; e.g. height 100 puts bands at offsets 0, 1, 3, 4, 6 with 2
                // rows each.
                raster.drawBox(x, ((63 - hue) * widget.height >> 6) + y, widget.width, 1 + (widget.height >> 6), rgb, 0);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(5563) + ')');
        }
    }

    static final void invokeComponent(ScriptVm vm, int dummy) {
        try {
            ModelLookup scope;
            // useAlternate decides which scope supplies the component, and sendInterfaceEvent
            // makes the same choice.
            if (vm.useAlternate) {
                scope = vm.alternateScope;
            } else {
                scope = vm.defaultScope;
            }
            ObjectDefinition5 component = scope.entry;
            ScriptOps.pushScreenPoint(component, vm, (byte) 24);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22262) + ')');
        }
    }

    static final void sendStateUpdate(ScriptVm vm, int dummy) {
        try {
            StreamBuffer stream = CharInfo.getConnection((short) 512);
            ViewLayout packet = Transform2.createBuffer(EntityType.type86, stream.outputQueue, (byte) 21);
            // A zero placeholder is written first and the start position is taken after it. The
            // length later passed to writeBackpatchByte therefore counts only what follows: one
            // type byte, two id bytes and the serialized values, e.g. 8 when the values take 5
            // bytes.
            packet.renderer.writeByte(0);
            int start = packet.renderer.position;
            packet.renderer.writeByte(3);
            packet.renderer.writeShort(vm.context.id, 16711935);
            vm.context.serializer.writeValues(packet.renderer, vm.context.values, 1205733536);
            packet.renderer.writeBackpatchByte(packet.renderer.position - start, (byte) -42);
            stream.enqueue(packet, (byte) -84);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9962) + ')');
        }
    }

    static final void pushLoginName(ScriptVm vm, int dummy) {
        try {
            String name = null;
            if (null != IndexEntry.sharedOutput) {
                name = IndexEntry.sharedOutput.getHostName(-161430345);
            }
            // Both a missing output and a null host name end up as the empty string, so this
            // handler never pushes null onto the object stack.
            if (null == name) {
                name = "";
            }
            vm.objectStack[vm.objectSp++] = name;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22081) + ')');
        }
    }

    /**
     * ready is cleared only after every reset has completed. If one of them throws, it stays
     * true.
     */
    static final void logoutCleanup(ScriptVm vm, int dummy) {
        try {
            DoublyLinkedNode.resetSettings((short) 31086);
            Client2.world.resetView(1321707085);
            ScriptRuntime.saveOptions(656179282);
            Client2.ready = false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8640) + ')');
        }
    }

    static final void setAnimationFrame(ObjectDefinition5 widget, EntityGroup group, ScriptVm vm, byte dummy) {
        try {
            --vm.intSp;
            int frame = vm.intStack[vm.intSp];
            // The region is marked dirty only when the frame actually changes.
            if (frame != widget.frame) {
                widget.frame = frame;
                LocalizedText.markRegionDirty(widget, -668406254);
            }
            // This runs whether or not the frame changed, for widgets with slot -1 in a group that
            // is not shared.
            if (widget.slot == -1 && !group.isShared) {
                ObjectDefinition.activateHandler(widget.id, 1038434674);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14682) + ')');
        }
    }

    public static final void addFriend(String name, boolean flag, short dummy) {
        try {
            // A null name does nothing and shows no message.
            if (name != null) {
                // The 100-entry limit is checked before the name is formatted, so a full list
                // rejects even a name that is already on it.
                if (Client2.friendCount >= 100) {
                    AbstractTextRenderer.addGameMessage(4, LocalizedText.friendListFull.getText(SynthTone.sharedPatch, -875414210), (byte) -66);
                } else {
                    // Every comparison below is between formatText results, so names that are
                    // equal after formatting count as the same; a name that formats to null is
                    // dropped without a message.
                    String formatted = MapObjectDef.formatText(name, 150647374);
                    if (formatted != null) {
                        String other;
                        int i;
                        for (i = 0; i < Client2.friendCount; ++i) {
                            other = MapObjectDef.formatText(Client2.friendNames[i], 1138876802);
                            if (other != null && other.equals(formatted)) {
                                AbstractTextRenderer.addGameMessage(4, name + LocalizedText.alreadyOnFriendList.getText(SynthTone.sharedPatch, -875414210), (byte) -117);
                                return;
                            }
                            // Previous names are checked too, so a renamed friend is still caught
                            // under the old name.
                            if (null != Client2.friendPreviousNames[i]) {
                                other = MapObjectDef.formatText(Client2.friendPreviousNames[i], 1588040861);
                                if (other != null && other.equals(formatted)) {
                                    AbstractTextRenderer.addGameMessage(4, name + LocalizedText.alreadyOnFriendList.getText(SynthTone.sharedPatch, -875414210), (byte) -12);
                                    return;
                                }
                            }
                        }
                        // A name on the ignore list, current or previous, is refused with the
                        // removeFromIgnore prefix and suffix texts around it.
                        for (i = 0; i < Client2.ignoreCount; ++i) {
                            other = MapObjectDef.formatText(Client2.ignoreNames[i], -916859931);
                            if (other != null && other.equals(formatted)) {
                                AbstractTextRenderer
                                        .addGameMessage(4, LocalizedText.removeFromIgnorePrefix.getText(SynthTone.sharedPatch,
                                                                           -875414210) + name + LocalizedText.removeFromIgnoreSuffix.getText(SynthTone.sharedPatch, -875414210),
                                                     (byte) -7);

                                return;
                            }
                            if (Client2.ignorePreviousNames[i] != null) {
                                other = MapObjectDef.formatText(Client2.ignorePreviousNames[i], 671636487);
                                if (other != null && other.equals(formatted)) {
                                    AbstractTextRenderer.addGameMessage(4, LocalizedText.removeFromIgnorePrefix
                                            .getText(SynthTone.sharedPatch, -875414210) + name + LocalizedText.removeFromIgnoreSuffix.getText(SynthTone.sharedPatch, -875414210),
                                                                     (byte) -26);
                                    return;
                                }
                            }
                        }
                        if (MapObjectDef.formatText(Client2.localPlayer.name, 675816100).equals(formatted)) {
                            AbstractTextRenderer.addGameMessage(4, LocalizedText.cannotAddSelf.getText(SynthTone.sharedPatch, -875414210), (byte) -86);
                        } else {
                            // A packet is sent only after every check passes. It carries the name
                            // as typed, not the formatted name, preceded by a length byte of
                            // encodedLength(name) + 1 and followed by one flag byte that is 1 for
                            // true.
                            StreamBuffer stream = CharInfo.getConnection((short) 512);
                            ViewLayout packet = Transform2.createBuffer(EntityType.type4, stream.outputQueue, (byte) 110);
                            packet.renderer.writeByte(ColorBlend.encodedLength(name, 1022662846) + 1);
                            packet.renderer.writeCString(name, 2142299789);
                            packet.renderer.writeByte(flag ? 1 : 0);
                            stream.enqueue(packet, (byte) -1);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9708) + ')');
        }
    }

    static final void sendInterfaceEvent(ScriptVm vm, int dummy) {
        try {
            ModelLookup scope;
            if (vm.useAlternate) {
                scope = vm.alternateScope;
            } else {
                scope = vm.defaultScope;
            }
            TileKey2.setZoneText(scope.entry, scope.owner, vm, -653692022);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12807) + ')');
        }
    }

    static final void pushAccountState(ScriptVm vm, byte dummy) {
        try {
            // Scripts receive the int flag on the int stack, then text and subtext on the object
            // stack in that order, with null strings replaced by empty ones.
            vm.intStack[vm.intSp++] = Client2.accountFlag ? 1 : 0;
            vm.objectStack[vm.objectSp++] = null == Client2.accountText ? "" : Client2.accountText;
            vm.objectStack[vm.objectSp++] = null == Client2.accountSubtext ? "" : Client2.accountSubtext;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10745) + ')');
        }
    }
}
