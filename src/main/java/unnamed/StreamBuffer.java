/*
 * Queues outgoing byte blocks and packs them into one packet for the attached AbstractStream.
 * enqueue records a layout's renderer byte count and appends the layout. flushBuffer copies queued
 * blocks, in order, into the packet while they fit, then writes the packet. attach, resetOutput
 * and closeOutput swap the stream and set the PingThread host; a low-priority thread running that
 * worker starts in the constructor. updateStats rolls byte counters every 50 frames. Static
 * helpers cover VM component calls, glyph kerning and a 100-entry message history.
 */
package unnamed;

public class StreamBuffer {
    PacketBuffer packet;
    BitReader inBuffer;
    PingThread worker;
    AbstractStream stream;
    NodeRing2 queue;
    public IsaacRandom outputQueue;
    IsaacRandom pendingQueue;
    OpcodeTable currentSlot;
    OpcodeTable nextSlot;
    OpcodeTable spareSlot;
    OpcodeTable activeSlot;
    int writeIndex;
    /**
     * Sum of sizeHint over queued layouts: enqueue adds to it, flushBuffer subtracts per packed
     * block, and clearQueue zeroes it.
     */
    int pendingBytes;
    boolean isOpen;
    int bytesWritten;
    public int bufferUsed;
    int previousCount;
    int totalWritten;
    int tickCount;
    int lastTickCount;
    public boolean ready;

    public final AbstractStream getStream(int i) {
        try {
            return stream;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(23335) + ')');
        }
    }

    final void clearQueue(short i) {
        try {
            queue.clear((byte) 1);
            pendingBytes = 0;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(-10097) + ')');
        }
    }

    /**
     * bufferCapacity is a static field, so it already holds 15000 when this constructor runs, even
     * though it is declared at the end of the class.
     */
    StreamBuffer() {
        queue = new NodeRing2();
        pendingBytes = 0;
        packet = new PacketBuffer(1500);
        inBuffer = new BitReader(bufferCapacity);
        bufferUsed = 0;
        currentSlot = null;
        writeIndex = 0;
        isOpen = true;
        bytesWritten = 0;
        ready = false;
        worker = new PingThread();
        // Each construction starts one new thread for the worker, at priority 1, the lowest Java
        // thread priority.
        Thread thread = new Thread(worker);
        thread.setPriority(1);
        thread.start();
    }

    /**
     * Closes and drops the stream only when one is attached; the worker host is cleared either
     * way.
     */
    final void closeOutput(byte b) {
        try {
            if (stream != null) {
                stream.close(-2071805238);
                stream = null;
            }

            worker.setHost((String) null, -2060987245);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(
                e,
                StringTable.instance.getString(-17594) + ')');
        }
    }

    /**
     * On each frame number divisible by 50, previousCount takes the bytes written since the last
     * roll and lastTickCount takes tickCount, then both counters restart at 0.
     */
    final void updateStats(byte b) {
        try {
            if (Client2.frameCount % 50 == 0) {
                previousCount = totalWritten;
                totalWritten = 0;
                lastTickCount = tickCount;
                tickCount = 0;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-8357) + ')');
        }
    }

    /**
     * renderer.position is the number of bytes written so far, stored as sizeHint. Resetting
     * position leaves those bytes in renderer.buffer, where flushBuffer copies them from offset 0.
     */
    public final void enqueue(ViewLayout layout, byte b) {
        try {
            queue.addLast(layout);
            layout.sizeHint = layout.renderer.position;
            layout.renderer.position = 0;
            pendingBytes += layout.sizeHint;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1666) + ')');
        }
    }

    /**
     * Does nothing unless a stream is attached and bytes are pending. The packet position restarts
     * at 0 on each call.
     */
    public final void flushBuffer(int i) {
        try {
            if (stream != null && pendingBytes > 0) {
                packet.position = 0;

                ViewLayout layout;
                // Stops at the first queued block that does not fit in the packet's remaining
                // room, which keeps FIFO order. Example, with a 1500-byte buffer and blocks of
                // 600, 700 and 400: the first two are packed (1300 bytes), the 400 waits, and
                // pendingBytes drops to 400.
                while ((layout = (ViewLayout) queue.peekFirst(1766612795)) != null
                    && layout.sizeHint <= packet.buffer.length - packet.position) {
                    packet.writeBytes(layout.renderer.buffer, 0, layout.sizeHint, (short) -5547);
                    pendingBytes -= layout.sizeHint;
                    // Unlinking before the next peekFirst is what moves the loop to the following
                    // block; the renderer is released only after its bytes are copied.
                    layout.unlink(-1460969981);
                    layout.renderer.release(-2079366553);
                    layout.register(939112928);
                }

                // The stream write, the totalWritten tally and the bufferUsed reset run only when
                // i is below -876809530; otherwise the call returns after packing, without
                // writing.
                if (i >= -876809530) {
                    return;
                }

                stream.writeBytes(packet.buffer, 0, packet.position, 1953252448);
                totalWritten += packet.position;
                bufferUsed = 0;
                return;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(11026) + ')');
        }
    }

    /**
     * Replaces the stream reference with newStream and points the worker at host.
     */
    final void attach(AbstractStream newStream, String host,
                      byte b) {
        try {
            stream = newStream;
            worker.setHost(host, -2024607091);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(8330) + ')');
        }
    }

    /**
     * Drops the stream reference without calling close on it; closeOutput is the variant that
     * closes.
     */
    final void resetOutput(int i) {
        try {
            stream = null;
            worker.setHost((String) null, -2119645240);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(15848) + ')');
        }
    }

    /**
     * Pops a component id and passes its component and its shared slot (id >> 16) to
     * ComponentActions.perform.
     */
    static final void runComponentAction(ScriptVm vm, int i) {
        try {
            int componentId = vm.intStack[--vm.intSp];
            ComponentActions.perform(ScriptOps6.lookupComponent(componentId, (byte) -78),
                ModelCache6.sharedSlots[componentId >> 16], vm, -915458909);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(
                e,
                StringTable.instance.getString(18099) + ')');
        }
    }

    // Smallest gap between the facing edges of two glyphs over their shared rows, negated.
    static final int computeKerning(byte[][] leftProfiles, byte[][] rightProfiles, int[] rowOffsets,
                                    byte[] widths, int[] rowCounts, int first, int second, int i) {
        int kerning;
        try {
            // Each glyph covers rows offset to offset + count - 1, and only the shared rows are
            // compared. Example: first at 2 with 5 rows (2..6), second at 4 with 6 rows (4..9), so
            // start 4 and end 7.
            int firstStart = rowOffsets[first];
            int firstEnd = rowCounts[first] + firstStart;
            int secondStart = rowOffsets[second];
            int secondEnd = secondStart + rowCounts[second];
            int start = firstStart;
            if (secondStart > firstStart) {
                start = secondStart;
            }
            int end = firstEnd;
            if (secondEnd < firstEnd) {
                end = secondEnd;
            }
            // The smaller of the two widths is the upper bound. With no shared rows the loop is
            // skipped, and the result is minus that width.
            kerning = widths[first] & 0xff;
            if ((widths[second] & 0xff) < kerning) {
                kerning = widths[second] & 0xff;
            }
            byte[] firstProfile = rightProfiles[first];
            byte[] secondProfile = leftProfiles[second];
            // Indexes are relative to each glyph's first row; in the example, firstIndex starts at
            // 2 and secondIndex at 0. Profile bytes are signed, so a gap can be negative.
            int firstIndex = start - firstStart;
            int secondIndex = start - secondStart;
            for (int row = start; row < end; row++) {
                int gap = firstProfile[firstIndex++] + secondProfile[secondIndex++];
                if (gap < kerning) {
                    kerning = gap;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(
                e,
                StringTable.instance.getString(1666) + ')');
        }
        return -kerning;
    }

    public final static void pushRecord(int type, int extra, String name,
                                        String displayName, String rawName,
                                        String message, String channel, int quickChatId, int m) {
        try {
            // records holds at least 100 entries, newest at index 0. The record at 99 drops off the
            // end and is reused when present.
            Submission record = Dispatcher4.records[99];
            // The old slot 99 is captured before this shift overwrites index 99 with index 98.
            for (int index = 99; index > 0; index--) {
                Dispatcher4.records[index] = Dispatcher4.records[index - 1];
            }

            if (record == null) {
                // The Submission constructor takes channel and quickChatId before message, unlike
                // this method's own parameter order.
                record = new Submission(type, extra, name, displayName, rawName,
                    channel, quickChatId, message);
            } else {
                record.reset(type, extra, name, displayName, rawName, channel, quickChatId,
                    message, (short) 8448);
            }

            Dispatcher4.records[0] = record;
            // count keeps rising past 100 while the array keeps only the newest 100 records.
            Dispatcher4.count++;
            Client2.taskCycle = Client2.currentTick * 605488971;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(
                runtimeexception,
                StringTable.instance.getString(8330) + ')');
        }
    }

    static final void openScript(ScriptVm vm, int i) {
        try {
            TextEntry face = GlyphFontCache.getSharedHandle(-2133581125);
            ModelLookup.pushState(face, vm, (byte) 0);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(
                e,
                StringTable.instance.getString(16595) + ')');
        }
    }

    /**
     * Reads the key at the current pc without advancing it, then pops one int and stores it under
     * that key.
     */
    static final void callUi(ScriptVm vm, int i) {
        try {
            int key = vm.constantPool[vm.pc];
            int value = vm.intStack[--vm.intSp];
            ScriptComponent.cache.storeValue(key, value, 681479919);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(
                e,
                StringTable.instance.getString(18935) + ')');
        }
    }

    static int bufferCapacity = 15000;
}
