/*
 * Runs a low-priority daemon thread that serves a queue of record reads and writes against a
 * RecordStore. The request kinds are 1 (immediate fetch), 2 (write) and 3 (load). enqueueLoad and
 * enqueueWrite append to the queue under its monitor and notify it. run takes entries off the
 * front, performs the I/O outside the lock, and then clears each entry's running flag.
 * enqueueFetch never queues: it reads on the caller's thread unless a pending write for the same
 * record supplies the data. shutdown stops and joins the thread. The static methods are separate
 * client helpers for script opcodes, the timestamped log buffer and cache lookups.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ResourceLoader2 implements Runnable {

    /**
     * run checks this at the top of each loop. Only shutdown sets it.
     */
    boolean stopped;
    Thread thread;
    /**
     * Counts requests added but not yet taken by run. It changes only while the queue monitor is
     * held.
     */
    int pendingCount;
    IntrusiveList queue = new IntrusiveList();
    static LoaderContext context;

    public ResourceLoader2() {
        super();
        pendingCount = 0;
        stopped = false;
        // The thread is a daemon, so it does not keep the JVM alive. Its priority is lowered to 1
        // after it has started.
        this.thread = new Thread(this);
        this.thread.setDaemon(true);
        this.thread.start();
        this.thread.setPriority(1);
    }

    /**
     * Returns at once. The worker later fills request.data with the record and sets running to
     * false.
     */
    final ResourceBuffer enqueueLoad(int id, RecordStore store, byte unused) {
        try {
            ResourceBuffer request = new ResourceBuffer();
            request.kind = 3;
            request.key = id;
            request.store = store;
            request.paused = false;
            this.enqueue(request, (byte) 103);
            return request;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12008) + ')');
        }
    }

    /**
     * Serves the request on the calling thread and returns it already completed, with running
     * false.
     */
    final ResourceBuffer enqueueFetch(int id, RecordStore store, int unused) {
        try {
            ResourceBuffer request = new ResourceBuffer();
            request.kind = 1;

            synchronized (queue) {
                // a queued write for the same record already holds the newest data
                for (ResourceBuffer buf = (ResourceBuffer) queue.advanceCursor(686363137); buf != null; buf = (ResourceBuffer) queue.takeCursor(-852978429)) {

                    // Only kind-2 (write) entries match, and the scan returns the first match it
                    // finds in queue order.
                    if (id == buf.key && store == buf.store && buf.kind == 2) {
                        request.data = buf.data;
                        request.running = false;
                        return request;
                    }
                }
            }

            // When no queued write matches, the record is read directly, outside the queue lock.
            request.data = store.readRecord(id, -250604251);
            request.running = false;
            request.paused = true;
            return request;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12039) + ')');
        }
    }

    /**
     * The data array is queued by reference. run later writes data.length bytes from it.
     */
    final ResourceBuffer enqueueWrite(int id, byte[] data, RecordStore store, int unused) {
        try {
            ResourceBuffer request = new ResourceBuffer();
            request.kind = 2;
            request.key = id;
            request.data = data;
            request.store = store;
            request.paused = false;
            this.enqueue(request, (byte) 39);
            return request;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1660) + ')');
        }
    }

    /**
     * notifyAll wakes the worker if it is blocked in queue.wait inside run.
     */
    private final void enqueue(ResourceBuffer request, byte unused) {

        try {
            synchronized (queue) {
                queue.addLast(request, (byte) -98);
                ++pendingCount;
                queue.notifyAll();
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11947) + ')');
        }
    }

    @Override
    public final void run() {

        try {
            while (!stopped) {
                ResourceBuffer entry;

                synchronized (queue) {
                    // An empty queue makes the worker wait and then loop back to re-check stopped.
                    // This is how shutdown's notifyAll ends the loop.
                    entry = (ResourceBuffer) queue.removeFirst(-2118324639);
                    if (entry == null) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }

                    --pendingCount;
                }

                // The I/O runs without the queue lock, so other threads can enqueue during a slow
                // read or write.
                try {
                    if (entry.kind == 2) {
                        entry.store.writeRecord((int) entry.key, entry.data, entry.data.length, 267663991);
                    } else if (3 == entry.kind) {
                        entry.data = entry.store.readRecord((int) entry.key, -250604251);
                    }
                } catch (Exception e) {
                    // A failed read or write is only reported. The loop continues and the entry's
                    // running flag is still cleared.
                    Logger.report((String) null, e, (short) 666);
                }

                entry.running = false;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(955) + ')');
        }
    }

    /**
     * Sets stopped and wakes the worker, then waits for it to finish its current entry. An
     * interrupt during join is ignored, and the thread reference is dropped afterwards.
     */
    public final void shutdown(int unused) {

        try {
            stopped = true;
            synchronized (queue) {
                queue.notifyAll();
            }

            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            thread = null;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(949) + ')');
        }
    }

    /**
     * Pushes 1 if the setting is enabled and 0 if it is not, as one int.
     */
    static final void pushSettingBool(ScriptVm script, int unused) {
        try {
            if (IntState.owner2.settings.isEnabled((byte) 12)) {
                script.intStack[script.intSp++] = 1;
            } else {
                script.intStack[script.intSp++] = 0;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(11066) + ')');
        }
    }

    /**
     * Lazily creates the log buffer. Each line of the message is then prefixed with an hour,
     * minute and second timestamp, shifted into slot 0 of ScriptUtil2.stringStack, and also
     * written to logStream when one is open.
     */
    public static final void logMessage(String line, int unused) {
        try {
            if (ScriptUtil2.stringStack == null) {
                WidgetOps.initLog(-219758847);
            }

            Calendars.localCalendar.setTime(new Date(Clock.now((byte) 1)));
            // The /10 and %10 pairs zero-pad each part, so 7 becomes "07".
            int hour = Calendars.localCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = Calendars.localCalendar.get(Calendar.MINUTE);
            int second = Calendars.localCalendar.get(Calendar.SECOND);
            String timestamp = Integer.toString(hour / 10) + hour % 10 + StringTable.instance.getString(1189) + minute / 10 + minute % 10 + StringTable.instance.getString(1189) + second / 10 + second % 10;
            // A message with embedded newlines becomes several entries that share one timestamp.
            String[] split = SceneObject2.splitString(line, '\n', 1593698305);

            for (int i = 0; i < split.length; ++i) {

                // Moves every stored entry down one slot. Once bufferIndex reaches length - 1, the
                // last slot is overwritten, so the oldest entry is lost.
                for (int j = ScriptUtil2.bufferIndex; j > 0; --j) {
                    ScriptUtil2.stringStack[j] = ScriptUtil2.stringStack[j - 1];
                }

                ScriptUtil2.stringStack[0] = timestamp + StringTable.instance.getString(1191) + split[i];
                if (IntBounds.logStream != null) {
                    try {

                        // Write failures on the log stream are swallowed, so the in-memory entry
                        // is kept either way.
                        IntBounds.logStream.write(Flags.encodeCp1252(ScriptUtil2.stringStack[0] + StringTable.instance.getString(1027), 6758905));
                    } catch (IOException e) {
                    }
                }

                if (ScriptUtil2.bufferIndex < ScriptUtil2.stringStack.length - 1) {
                    ++ScriptUtil2.bufferIndex;
                    // depth rises only when it is already above zero and the buffer is still
                    // growing. It stops rising once the buffer is full.
                    if (ScriptUtil2.depth > 0) {
                        ++ScriptUtil2.depth;
                    }
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1194) + ')');
        }
    }

    /**
     * Searches linearly for a matching typeCode. It returns the first match, or null when none is
     * found.
     */
    public static final ActionType findById(int id, int unused) {
        try {
            for (ActionType type : TextureLoader.loadAll((byte) -107)) {

                if (type.typeCode == id) {
                    return type;
                }
            }

            return null;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1660) + ')');
        }
    }

    static final ModelLoader lookupCache(int id, boolean flag, int unused) {
        try {
            // When flag is true the sign bit is set before widening, so id 5 maps to key
            // -2147483643 and id 5 without the flag maps to key 5. For non-negative ids the two
            // keys never collide.
            return (ModelLoader) ModelLoader.modelPool.find((long) (id | (flag ? Integer.MIN_VALUE : 0)));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10439) + ')');
        }
    }

    static final void runLayoutOp(ScriptVm script, int unused) {
        try {
            // useAlternate decides whether the alternate scope or the default scope supplies the
            // entry and owner.
            ModelLookup ref = script.useAlternate ? script.alternateScope : script.defaultScope;
            ModelCache5.setString(ref.entry, ref.owner, script, (byte) 20);

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16667) + ')');
        }
    }

    /**
     * Same as the two-index loadArchive, but it reads a single entry by fileId. It returns null
     * when no bytes exist.
     */
    public static final TextMetrics loadArchive(ResourceCache3 vfs, int fileId, int unused) {
        try {
            byte[] bytes = vfs.readEntry(fileId, (byte) 105);
            if (bytes == null) {
                return null;
            }

            return new TextMetrics(bytes);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1660) + ')');
        }
    }

    static final void setupLayout(SceneLocation entity, int z, int unused) {
        try {
            TaskEntry.drawObject(entity, z, false, -630739459);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14976) + ')');
        }
    }

}
