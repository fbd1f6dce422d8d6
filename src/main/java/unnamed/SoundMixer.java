/*
 * Mixes a tree of AudioNode streams into an int buffer in 256-sample blocks and keeps an output
 * buffer filled ahead of playback. refill is the periodic entry point: it catches up on lost time,
 * reopens output after a pause, grows the buffer, mixes blocks up to a target fill, and retunes
 * that target from drain levels measured every two seconds. mixBlock spends a sample budget on
 * priority passes that visit queued streams by level bucket. The onWrite, onBlock, onRefill and
 * onPrepare hooks are empty here and can be overridden.
 */
package unnamed;

import javax.sound.sampled.LineUnavailableException;

public class SoundMixer {

    /**
     * Output buffer size, grown in steps of 1024 up to 16384 by refill.
     */
    int bufferSize;
    public static boolean highQuality;
    static int lastCount;
    static int appendStep = 8;
    public static int minBlock = 256;
    /**
     * Time of the last mixed or skipped block; refill compares the clock with it to detect lag.
     */
    long lastTime;
    int[] buffer;
    boolean closed;
    AudioNode sink;
    /**
     * Amount consumed in one priority pass at which mixBlock stops visiting streams.
     */
    int threshold = 32;
    /**
     * Fill target beyond lookahead, retuned at each level check from the smaller of the last two
     * drain peaks.
     */
    int pendingBytes;
    static WorkerThread activeMixer;
    /**
     * Per-bucket FIFO queues of streams indexed by level >> 5; tails holds the last node of each
     * queue.
     */
    AudioNode[] heads;
    public static int sampleRate;
    /**
     * Clock time at which output may reopen after a failure or silence; 0 means not paused.
     */
    long resumeTime;
    /**
     * Largest drain (writePos minus the current fill) seen since the last check; prevLevel holds
     * the peak from the check before.
     */
    int maxLevel;
    int prevLevel;
    int writePos;
    long nextCheck;
    /**
     * Set when the buffer was reopened or restarted, so the next level check skips retuning once.
     */
    boolean dirty;
    static int shiftCount = 3;
    static int maxBufferSize = 16384;
    static int ratio = 2;
    static int stepSize = 4;
    static int bitMask = 286331153;
    int lookahead;
    /**
     * Samples left before mixBlock runs another priority pass; never left negative.
     */
    int budget;
    AudioNode[] tails;

    public final synchronized void setSink(AudioNode stream, int unused) {
        try {
            this.sink = stream;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9130) + ')');
        }
    }

    public final synchronized void refill(int unused) {
        try {
            if (!this.closed) {
                long now = Clock.now((byte) 1);
                try {
                    // Caps the backlog at 6000 ms. It then skips 256-sample blocks through append,
                    // each advancing lastTime by its length in ms, until the lag is at most 5000
                    // ms. At 22050 Hz, one block is 256000 / 22050 = 11 ms.
                    if (now > this.lastTime + 6000L) {
                        this.lastTime = now - 6000L;
                    }
                    while (now > this.lastTime + 5000L) {
                        this.append(256, -518493991);
                        this.lastTime += 256000 / sampleRate;
                        now = Clock.now((byte) 1);
                    }
                } catch (Exception e) {
                    // On failure the backlog is dropped by catching lastTime up to now.
                    this.lastTime = now;
                }
                if (this.buffer != null) {
                    try {
                        // While paused nothing is mixed; once resumeTime passes, output is
                        // reopened at the current size and the pause is cleared.
                        if (0L != this.resumeTime) {
                            if (now < this.resumeTime) {
                                return;
                            }
                            this.onWrite(this.bufferSize, 816646714);
                            this.resumeTime = 0L;
                            this.dirty = true;
                        }
                        // written starts at the fill level reported by getBufferSize, which in
                        // this class is bufferSize.
                        int written = this.getBufferSize(-2047791436);
                        if (this.writePos - written > this.maxLevel) {
                            this.maxLevel = this.writePos - written;
                        }
                        int target = this.pendingBytes + this.lookahead;
                        // Keeps room for one more 256-sample block inside the 16384 maximum: 16128
                        // + 256 = 16384.
                        if (target + 256 > 16384) {
                            target = 16128;
                        }
                        // A buffer that is too small grows by 1024 and is reopened empty, so
                        // written restarts at 0. Example: size 2048 with target 2000 needs 2256,
                        // so it becomes 3072. If growth hits the cap, the target shrinks to fit
                        // and pendingBytes follows it.
                        if (target + 256 > this.bufferSize) {
                            this.bufferSize += 1024;
                            if (this.bufferSize > 16384) {
                                this.bufferSize = 16384;
                            }
                            this.onRefill(331463442);
                            this.onWrite(this.bufferSize, 1013749816);
                            written = 0;
                            this.dirty = true;
                            if (target + 256 > this.bufferSize) {
                                target = this.bufferSize - 256;
                                this.pendingBytes = target - this.lookahead;
                            }
                        }
                        // Mixes whole blocks, so the fill can pass target by up to 255.
                        while (written < target) {
                            this.mixBlock(this.buffer, 256);
                            this.onBlock();
                            written += 256;
                        }
                        // Every 2000 ms, if nothing drained in this window or the previous one,
                        // output stops for 2 s; otherwise the target follows the smaller of the
                        // two peaks. A dirty window only clears the flag.
                        if (now > this.nextCheck) {
                            if (!this.dirty) {
                                if (this.maxLevel == 0 && this.prevLevel == 0) {
                                    this.onRefill(331463442);
                                    this.resumeTime = 2000L + now;
                                    return;
                                }
                                this.pendingBytes = Math.min(this.prevLevel, this.maxLevel);
                                this.prevLevel = this.maxLevel;
                            } else {
                                this.dirty = false;
                            }
                            this.maxLevel = 0;
                            this.nextCheck = now + 2000L;
                        }
                        // Saved so the next call can measure how much drained.
                        this.writePos = written;
                    } catch (Exception e) {
                        // Any failure closes output through onRefill and retries after 2 s.
                        this.onRefill(331463442);
                        this.resumeTime = now + 2000L;
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9204) + ')');
        }
    }

    /**
     * Skips length samples without mixing: the budget is reduced and floored at 0, and the sink is
     * advanced.
     */
    final void append(int length, int unused) {
        try {
            this.budget -= length;
            if (this.budget < 0) {
                this.budget = 0;
            }
            if (this.sink != null) {
                this.sink.advance(length);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9529) + ')');
        }
    }

    /**
     * Clears samples and fills them with length mixed samples; in highQuality, twice as many ints
     * are cleared. A priority pass runs only once the budget is spent, after which the budget is
     * refilled by sampleRate >> 4, one sixteenth of a second (1378 at 22050 Hz).
     */
    final void mixBlock(int[] samples, int length) {
        int sampleCount = length;
        if (highQuality) {
            sampleCount <<= 1;
        }
        ArrayCopier.clearRange(samples, 0, sampleCount);
        this.budget -= length;
        if (this.sink != null && this.budget <= 0) {
            this.budget += sampleRate >> 4;
            AudioNode.prepare(this.sink, -1934060670);
            // The pass starts from the sink alone; other streams enter as children of consumed
            // nodes.
            this.insertEntry(this.sink, this.sink.getLevel(), (byte) -73);
            int processed = 0;
            // One bit per bucket; a bit stays set while its queue still holds skipped streams.
            int activeMask = 255;
            int pass = 7;
            // walk the level buckets from the top down; later passes admit streams with a higher load
            passes:
            while (activeMask != 0) {
                int bucket;
                int depth;
                // Negative passes revisit buckets with a growing load limit: pass -1 is bucket 3
                // at depth 1, -4 is bucket 0 at depth 1, and -5 is bucket 3 at depth 2.
                if (pass < 0) {
                    bucket = pass & 0x3;
                    depth = -(pass >> 2);
                } else {
                    bucket = pass;
                    depth = 0;
                }
                // Selects this bucket and, when it is below 4, the one four above it; the inner
                // loop steps bucket by 4 and depth by 1 between them.
                int pending = (activeMask >>> bucket & 0x11111111);
                while (true) {
                    if (pending == 0) {
                        --pass;
                        continue passes;
                    }
                    if ((pending & 0x1) != 0) {
                        activeMask &= ~(1 << bucket);
                        AudioNode previous = null;
                        AudioNode stream = this.heads[bucket];
                        while (true) {
                            if (stream == null) {
                                break;
                            }
                            StreamLoad streamLoad = stream.source;
                            // Streams already loaded past depth stay queued for a later pass.
                            if (streamLoad != null && streamLoad.load > depth) {
                                activeMask |= 1 << bucket;
                                previous = stream;
                                stream = stream.queueNext;
                            } else {
                                stream.done = true;
                                int consumed = stream.consume();
                                processed += consumed;
                                if (streamLoad != null) {
                                    streamLoad.load += consumed;
                                }
                                // Once consumption reaches threshold the whole pass ends, leaving
                                // the remaining streams unvisited.
                                if (processed >= this.threshold) {
                                    break passes;
                                }
                                AudioNode child = stream.child();
                                if (child != null) {
                                    int level = stream.level;
                                    while (child != null) {
                                        // Children are queued at the parent level scaled by their
                                        // own level over 256, so 200 and 128 give 100, which lands
                                        // in bucket 3.
                                        this.insertEntry(child, level * child.getLevel() >> 8, (byte) -50);
                                        child = stream.sibling();
                                    }
                                }
                                // Unlinks the consumed stream, fixing the head or tail when it was
                                // first or last.
                                AudioNode following = stream.queueNext;
                                stream.queueNext = null;
                                if (previous == null) {
                                    this.heads[bucket] = following;
                                } else {
                                    previous.queueNext = following;
                                }
                                if (following == null) {
                                    this.tails[bucket] = previous;
                                }
                                stream = following;
                            }
                        }
                    }
                    bucket += 4;
                    ++depth;
                    pending >>>= 4;
                }
            }
            // Empties every queue and clears the links so the next pass starts with no leftover
            // streams.
            for (int index = 0; index < 8; ++index) {
                AudioNode stream = this.heads[index];
                this.heads[index] = this.tails[index] = null;
                while (stream != null) {
                    AudioNode following = stream.queueNext;
                    stream.queueNext = null;
                    stream = following;
                }
            }
        }
        if (this.budget < 0) {
            this.budget = 0;
        }
        if (this.sink != null) {
            // The sink always renders length samples into the cleared buffer, whether or not a
            // pass ran.
            this.sink.processSamples(samples, 0, length);
        }
        this.lastTime = Clock.now((byte) 1);
    }

    void onWrite(int size, int unused) throws LineUnavailableException {
    }

    void onBlock() {
    }

    void onRefill(int unused) {
    }

    void onPrepare(short unused) throws LineUnavailableException {
    }

    int getBufferSize(int unused) {
        try {
            return this.bufferSize;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9516) + ')');
        }
    }

    SoundMixer() {
        this.closed = false;
        this.lastTime = Clock.now((byte) 1);
        this.resumeTime = 0L;
        this.maxLevel = 0;
        this.prevLevel = 0;
        this.writePos = 0;
        this.nextCheck = 0L;
        this.dirty = true;
        this.budget = 0;
        this.heads = new AudioNode[8];
        this.tails = new AudioNode[8];
    }

    /**
     * Marks the buffer dirty and prepares output; a failure closes output and sets a 2 s pause
     * that refill honours.
     */
    public final synchronized void restart(int unused) {
        try {
            this.dirty = true;
            try {
                this.onPrepare((short) -24697);
            } catch (Exception e) {
                this.onRefill(331463442);
                this.resumeTime = Clock.now((byte) 1) + 2000L;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14527) + ')');
        }
    }

    /**
     * Clears this mixer from both pending slots of the shared worker. When both slots are empty,
     * it sets started and sleeps in 50 ms steps until stopRequested is false, then drops the
     * worker. Output is then closed, and refill does nothing afterwards.
     */
    public final synchronized void release(byte unused) {
        try {
            if (activeMixer != null) {
                boolean allReleased = true;
                for (int slot = 0; slot < 2; ++slot) {
                    if (this == activeMixer.pending[slot]) {
                        activeMixer.pending[slot] = null;
                    }
                    if (activeMixer.pending[slot] != null) {
                        allReleased = false;
                    }
                }
                if (allReleased) {
                    activeMixer.started = true;
                    while (activeMixer.stopRequested) {
                        LinkNode.sleepQuietly(50L);
                    }
                    activeMixer = null;
                }
            }
            this.onRefill(331463442);
            this.buffer = null;
            this.closed = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17605) + ')');
        }
    }

    /**
     * Appends the stream to the FIFO of bucket level >> 5; levels 0 to 255 map to buckets 0 to 7,
     * so 100 goes to bucket 3.
     */
    final void insertEntry(AudioNode stream, int level, byte unused) {
        try {
            int bucket = level >> 5;
            AudioNode tail = this.tails[bucket];
            if (tail == null) {
                this.heads[bucket] = stream;
            } else {
                tail.queueNext = stream;
            }
            this.tails[bucket] = stream;
            stream.level = level;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9497) + ')');
        }
    }

    /**
     * Expires both model caches by amount, each under its own lock.
     */
    public static final void flushAll(int amount, int unused) {
        try {
            synchronized (AnimatedModelBuilder.modelCache) {
                AnimatedModelBuilder.modelCache.expire(amount, -1178838695);
            }
            synchronized (AnimatedModelBuilder.mergedModelCache) {
                AnimatedModelBuilder.mergedModelCache.expire(amount, 391081227);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9516) + ')');
        }
    }

    static final void pushField(ScriptVm frame, int unused) {
        try {
            // useAlternate picks the scope whose entry's scriptValue is pushed.
            ObjectDefinition5 entry = (frame.useAlternate ? frame.alternateScope : frame.defaultScope).entry;
            frame.intStack[frame.intSp++] = entry.scriptValue;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22484) + ')');
        }
    }

    static final void storeArrayElement(ObjectDefinition5 component, ScriptVm frame, int unused) {
        try {
            int value = frame.intStack[--frame.intSp];
            // The index is popped after the value and is one-based in the script, so 1 writes slot
            // 0.
            int index = frame.intStack[--frame.intSp] - 1;
            // Only model types 2 and 6 accept this; others throw, wrapped like any failure.
            if (component.modelType == 6 || 2 == component.modelType) {
                ScriptDef definition = ProfileStore.sharedCache.loadModel(component.modelId, 2035169508);
                if (component.modelData == null) {
                    component.modelData = new ModelData4(definition, component.modelType == 6);
                }
                component.modelData.packedId = ScriptOpcodes6.nextId(954429430);
                // The index must fall inside the definition's recolorFrom array.
                if (definition.recolorFrom == null || index < 0 || index >= definition.recolorFrom.length) {
                    throw new RuntimeException("");
                }
                component.modelData.shortsA[index] = (short) value;
                LocalizedText.markRegionDirty(component, -579030149);
            } else {
                throw new RuntimeException("");
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12294) + ')');
        }
    }

    static final void pushIsOnline(ScriptVm frame, int unused) {
        try {
            // Pushes 1 only when MODE_OFF's state is 1.
            frame.intStack[frame.intSp++] = IntState.owner2.MODE_OFF.getState(207850013) == 1 ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20941) + ')');
        }
    }

    static final void applyValue(ObjectDefinition5 component, EntityGroup hook, ScriptVm frame, short unused) {
        try {
            // Pops both at once: key was pushed first, value last.
            frame.intSp -= 2;
            int key = frame.intStack[frame.intSp];
            int value = frame.intStack[frame.intSp + 1];
            // A value equal to the loaded entry's size removes the param instead of storing it.
            if (DateFormatter.stateStore.loadEntry(key, 493338480).size != value) {
                component.setIntParam(key, value, 1223650775);
            } else {
                component.removeParam(key, 1279288503);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12659) + ')');
        }
    }

    static final void pushIsAlpha(ScriptVm frame, int unused) {
        try {
            int code = frame.intStack[--frame.intSp];
            // The popped int is cast to char, keeping its low 16 bits.
            frame.intStack[frame.intSp++] = CharClassifier.isAlphanumeric((char) code, (short) 160) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(14781) + ')');
        }
    }
}
