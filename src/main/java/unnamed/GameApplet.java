/*
 * Runs an applet-style game client: it sizes the canvas, optionally opens its own frame, picks and
 * validates a cache directory, opens the cache streams, and then drives a daemon thread that loops
 * until a stop time is set. initialize leads into configureAndStart, which starts the thread; run
 * calls mainLoop, and shutdown ends it. Each loop pass asks the timer how many logic steps are
 * due, runs them through renderStep and updateLogic, and then draws once through updateFrameTiming
 * and renderFrame. Focus and close events from AWT threads reach the loop through volatile static
 * flags and endTime. The later static helpers work on a ScriptVm's int stack and queue an outgoing
 * packet.
 */
package unnamed;

import jaclib.nanotime.QueryPerformanceCounter;

import java.applet.Applet;
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

public abstract class GameApplet implements AppletHandler, Runnable, FocusListener, WindowListener {
    /**
     * Holds the state chosen by setState. Only LOADING, READY or WINDOWED are ever assigned here.
     */
    static AppState          currentState;
    public static int        fps                             = 0;
    static String            accessMode                      = StringTable.instance.getString(1921);
    static String            subtitle;
    /**
     * Size of the two timing ring buffers. The index arithmetic masks with 0x1f instead of reading
     * this value, so the arrays only wrap correctly while this stays 32.
     */
    static int               stepCount                       = 32;
    /**
     * Ring buffer of the times at which updateFrameTiming ran. Each slot is overwritten after 32
     * calls, so the value read back from it lies 32 frames in the past.
     */
    static long[]            updateTimes                     = new long[stepCount];
    /**
     * Ring buffer of the times at which renderStep ran, indexed by bufferIndex.
     */
    static long[]            renderTimes                     = new long[stepCount];
    public static int        processorCount                  = 0;
    public static int        offsetX                         = 0;
    protected static int     windowHeight;
    public static int        offsetY;
    protected static String  urlOverride                     = null;
    /**
     * Written from the AWT focus callbacks and from the loop thread; volatile makes each thread
     * see the other's writes.
     */
    protected static volatile boolean repaintNeeded          = true;
    /**
     * Starts high so that the first calls to updateFrameTiming re-apply the canvas size and
     * location at once.
     */
    static int               frameCounter                    = 500;
    protected static volatile boolean layoutDirty            = false;
    protected static boolean closeRequested                  = false;
    /**
     * Set by the focus callbacks on the AWT thread and copied into Client2.hasFocus once per logic
     * step.
     */
    static volatile boolean  hasFocus                        = true;
    static BufferedSeekableStream dataStore = null;
    protected static BufferedSeekableStream primaryCache = null;
    static BufferedSeekableStream secondaryCache = null;
    static long              endTime                         = 0L;
    /**
     * Makes shutdown run only once. After it is set, stop does nothing and start no longer clears
     * endTime.
     */
    static boolean           stopped                         = false;
    /**
     * Stays at -1 until mainLoop measures the JVM heap limit.
     */
    public static int        maxMemoryMb                   = -1;
    /**
     * 500 MiB, which is 524288000 and still fits in an int.
     */
    static int               maxCacheBytes                   = (int) (500L * 1024 * 1024);
    static int               cacheBlockSize                  = (int) (1L * 1024 * 1024);
    static int               retryCount                      = 1;
    /**
     * Passed to timer.refresh on every loop pass. The result is the number of logic steps to run
     * in that pass.
     */
    static long              batchDuration                   = 20000000L;
    static String            secondaryFileBase               = StringTable.instance.getString(-17518);
    static String            storeLabel                      = StringTable.instance.getString(-17495);
    static String            pageFileBase                    = StringTable.instance.getString(-17484);
    /**
     * Next slot to use in renderTimes, always kept in the range 0 to 31 by the mask in renderStep.
     */
    static int               bufferIndex                     = 0;
    static String            primaryFileBase               = StringTable.instance.getString(-17464);
    static volatile long     lastTickTime                    = 0L;
    private static long      lastSampleTime                  = 0;
    public static TimedResource timer;
    /**
     * Per instance, so redirectToUrl acts at most once for each applet object.
     */
    boolean                  alertShown                      = false;
    /**
     * True once the platform reports the high-resolution timer feature. shutdown then calls
     * QueryPerformanceCounter.quit.
     */
    boolean                  nanoTimerActive                 = false;
    static File  cacheDir;                                  

    static {
        // This is only a starting value. mainLoop replaces it with the count reported by the
        // runtime before the game is prepared.
        processorCount = 1;
    }

    @Override
    public final void windowOpened(WindowEvent windowevent) {
    }

    /**
     * Entry point that sets up the canvas size, opens a frame when the resolved mode is WINDOWED,
     * and then calls configureAndStart. Any Throwable from these steps is logged and turns into a
     * redirect instead of being thrown. Only a RuntimeException raised while handling that failure
     * is wrapped and rethrown. In windowed mode the outer window is the canvas plus twice the
     * border from info. For example, a width of 765 with an extra of 10 gives 785.
     */
    final void initialize(WidgetInfo info, String name, String subName, int suffixId,
            int cacheCount, int height, int worldId, boolean windowed, byte unused) {
        try {
            try {
                // Must run before the mode check below, because a windowed request is stored as
                // WINDOWED rather than LOADING.
                setState(AppState.LOADING, windowed, (short) -2229);
                IntBounds.windowWidth = MiscUtil.canvasWidth = info
                        .getBaseIndex((byte) -35);
                windowHeight = ParameterNode.canvasHeight = info
                        .getCount(2024501789);
                // The canvas starts at the top-left of its container. Frame insets are added
                // later, in attachCanvas and updateFrameTiming.
                offsetX = 0;
                offsetY = 0;
                if (ModelCache6.getSharedIndex((byte) 35) == AppState.WINDOWED) {
                    IntBounds.windowWidth += 2 * info
                            .getExtra((byte) 52);
                    windowHeight += 2 * info.getLimit(-974427485);
                    // Needs IntBounds.windowWidth and windowHeight to already include the border,
                    // since createFrame sizes the frame from them.
                    createFrame(info.getLabel(1376340372), -260131528);
                }
                AppletRef.applet = ResourceEntry.applet;
                configureAndStart(name, subName, suffixId, cacheCount, height, worldId, (byte) 95);
            } catch (java.lang.Throwable throwable) {
                Logger.report(null, throwable, (short) -30442);
                redirectToUrl(StringTable.instance.getString(15266), 1946443012);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(6038) + ')');
        }
    }

    /**
     * Stores the launch parameters in globals, reads system properties and environment variables
     * with fallbacks, resolves a writable cache directory, opens every cache stream, and finally
     * starts the loop thread. The cache streams and Definition.items must all exist before the
     * thread starts, because shutdown flushes them with no null checks of its own.
     */
    final void configureAndStart(String name, String subName, int suffixId, int cacheCount,
            int height, int worldId, byte retryLevel) throws AWTException, IOException {
        try {
            CacheConfig.cacheCount = cacheCount;
            ScriptExecutor2.frameCounter = suffixId;
            AppletRef.height = height;
            LocationResolver.worldId = worldId;
            ObjectDefinition3.debugLabel = StringTable.instance.getString(967);
            FieldFormat.label = StringTable.instance.getString(975);
            try {
                // Both properties are read inside one try block. If the first read throws, the
                // second is skipped and both keep the defaults set just above.
                ObjectDefinition3.debugLabel = System
                        .getProperty(StringTable.instance.getString(979));
                FieldFormat.label = System.getProperty(StringTable.instance.getString(991));
            } catch (Exception ignored) {
            }
            try {
                SceneLocation2.cachedText = System.getProperty(StringTable.instance.getString(5837));
            } catch (Exception ignored) {
                SceneLocation2.cachedText = StringTable.instance.getString(967);
            }
            ScriptEventNode.tag = SceneLocation2.cachedText.toLowerCase();
            try {
                // A missing property returns null, so toLowerCase throws. The catch then stores an
                // empty string in place of null.
                Engine2.label = System.getProperty(StringTable.instance.getString(5845)).toLowerCase();
            } catch (Exception ignored) {
                Engine2.label = "";
            }
            try {
                SystemInfo.lowerProperty = System.getProperty(StringTable.instance.getString(5853)).toLowerCase();
            } catch (Exception ignored) {
                SystemInfo.lowerProperty = "";
            }
            try {
                // A property value, when one is present, gets the suffix string appended.
                // Otherwise the environment variable chosen below is tried.
                TimedState.label = System.getProperty(StringTable.instance.getString(5867));
                if (TimedState.label != null)
                    TimedState.label = TimedState.label
                            + StringTable.instance.getString(763);
            } catch (Exception ignored) {
            }
            try {
                // Which environment variable is read depends on the prefix of the lowercased tag.
                // It is only consulted when no property value was found.
                if (ScriptEventNode.tag.startsWith(StringTable.instance.getString(473))) {
                    if (TimedState.label == null)
                        TimedState.label = System.getenv(StringTable.instance.getString(-8216));
                } else if (TimedState.label == null)
                    TimedState.label = System.getenv(StringTable.instance.getString(-8204));
                if (TimedState.label != null)
                    TimedState.label = TimedState.label
                            + StringTable.instance.getString(763);
            } catch (Exception ignored) {
            }
            // Final fallback, so TimedState.label is never null after this point. resolveCacheDir
            // uses it as a parent path.
            if (TimedState.label == null)
                TimedState.label = StringTable.instance.getString(5864);

            try {
                ScriptVm.eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            } catch (java.lang.Throwable throwable) {
            }
            // Base folders that resolveCacheDir searches in order. TimedState.label sits among
            // them, and the empty string last lets a subdirectory be tried as a path on its own.
            ScriptOp2.baseFolders = (new String[] { StringTable.instance.getString(-8199),
                    StringTable.instance.getString(-8187),
                    StringTable.instance.getString(-8177),
                    StringTable.instance.getString(-8165),
                    StringTable.instance.getString(-8155),
                    TimedState.label, StringTable.instance.getString(-8151),
                    "" });
            // Both subdirectory names end with the suffixId passed in. For example, a suffixId of
            // 32 appends "32" to each.
            AudioManager.subdirs = (new String[] { StringTable.instance.getString(-8145)
                    + ScriptExecutor2.frameCounter,
                    StringTable.instance.getString(-8127) + ScriptExecutor2.frameCounter });
            // Tries up to four candidate directories, with attempt numbers 0 to 3. A candidate is
            // accepted when every file already in it passes the read-write probe. If no candidate
            // is accepted, cacheDir keeps the last one tried.
            candidates: for (int attempt = 0; attempt < 4; attempt++) {
                cacheDir = resolveCacheDir(name, subName, attempt, (short) 8683);
                if (!cacheDir.exists())
                    cacheDir.mkdirs();
                File files[] = cacheDir.listFiles();
                // listFiles returns null when the path is not a readable directory. In that case
                // the loop stops and the current candidate is kept.
                if (files == null)
                    break;
                for (int k = 0; k < files.length; k++) {
                    File file = files[k];
                    if (!probeFile(file, false, -547060345)) {
                        // an unwritable file moves on to the next candidate directory
                        if (retryLevel > 3)
                            continue candidates;
                        return;
                    }
                }

                break;
            }

            SceneLoc.setCacheFile(cacheDir, (byte) 113);
            IsaacRandom.loadCacheFile(527600768);
            // The main store is capped at 1048576000 bytes, which is 1000 MiB, and uses a
            // 5200-byte buffer. The secondary store and each page store below are capped at 1 MiB
            // and use 6000-byte buffers.
            primaryCache = new BufferedSeekableStream(new Socket2(
                    PathResolver.resolve(
                            StringTable.instance.getString(-17464), (byte) -19),
                    StringTable.instance.getString(1921), 1048576000L), 5200,
                    0);
            secondaryCache = new BufferedSeekableStream(new Socket2(
                    PathResolver.resolve(
                            StringTable.instance.getString(-17518), (byte) -21),
                    StringTable.instance.getString(1921), 1048576L), 6000,
                    0);
            // One page store for each index from 0 to cacheCount-1. Each file name is the base
            // name followed by the index, for example a base name followed by 0, 1 and 2 when
            // cacheCount is 3.
            Definition.items = new BufferedSeekableStream[CacheConfig.cacheCount];
            for (int index = 0; index < CacheConfig.cacheCount; index++)
                Definition.items[index] = new BufferedSeekableStream(new Socket2(
                        PathResolver.resolve(
                                StringTable.instance.getString(-17484) + index, (byte) -49),
                        StringTable.instance.getString(1921), 1048576L),
                        6000, 0);
            try {
                ModelCache6.sharedCache = new SharedCache();
            } catch (Exception ignored) {
                // If SharedCache cannot be built, the debug flag is turned off and startup
                // continues without the shared cache.
                DebugFlags.enabled = false;
            }
            CursorHolder.cursorSetter = new CursorSetter();
            ThreadGroup threadgroup = Thread.currentThread().getThreadGroup();
            // Climbs to the root thread group so that enumerate below can see every live thread in
            // the JVM.
            for (ThreadGroup parent = threadgroup.getParent(); parent != null; parent = threadgroup
                    .getParent())
                threadgroup = parent;

            // enumerate fills at most 1000 slots and silently drops any threads beyond that.
            // Unused slots stay null, which is why null is checked.
            Thread threads[] = new Thread[1000];
            threadgroup.enumerate(threads);
            for (int t = 0; t < threads.length; t++)
                if (threads[t] != null
                        && threads[t].getName().startsWith(StringTable.instance.getString(-8114)))
                    threads[t].setPriority(1);

            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
            // The loop thread is a daemon, so it does not keep the JVM alive. Its priority is
            // lowered to 1 only after it has already started.
            thread.setPriority(1);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-9621) + ')');
        }
    }

    /**
     * Checks that a file can be both read and written by reading its first byte and writing it
     * back at offset 0. An existing file keeps its contents. An empty file gets read() returning
     * -1, and writing -1 stores byte 0xFF, so it grows to one byte. Callers that probe a new
     * scratch file pass deleteAfter to remove it again. Any exception, including a missing parent
     * directory, gives false.
     */
    private final boolean probeFile(File file, boolean deleteAfter, int unused) {
        try {
            RandomAccessFile randomaccessfile = new RandomAccessFile(file,
                    StringTable.instance.getString(1921));
            int i = randomaccessfile.read();
            randomaccessfile.seek(0L);
            randomaccessfile.write(i);
            randomaccessfile.seek(0L);
            randomaccessfile.close();
            if (deleteAfter)
                file.delete();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    @Override
    public void setStub(Applet applet) {
        try {
            ResourceEntry.applet = applet;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-16872) + ')');
        }
    }

    /**
     * Accepts only an existing, empty directory in which a scratch file can be created, written
     * and deleted. It then rewrites the location record so that it names this directory, with the
     * current cacheDir as the previous directory. The next resolveCacheDir therefore moves the
     * cache contents over. A null, missing, non-directory or non-empty argument returns false with
     * nothing written.
     */
    public final boolean prepareEmptyDir(File file, int unused) {
        try {
            if (file == null)
                return false;
            if (!file.exists())
                return false;
            if (!file.isDirectory())
                return false;
            if (file.listFiles().length != 0)
                return false;
            if (!probeFile(new File(file, StringTable.instance.getString(17682)),
                            true, -1050192338))
                return false;
            reportPaths(file, cacheDir, 285238690);
            return true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(17691) + ')');
        }
    }

    /**
     * Writes the location record that resolveCacheDir reads: format byte 2, a byte that is 1 when
     * a previous path follows and 0 otherwise, then the path, then the optional previous path. It
     * writes to CacheLocator.cacheDir, so resolveCacheDir must already have set that field. An I/O
     * failure is printed and the record is left as it was.
     */
    private final void reportPaths(File file, File previous, int unused) {
        try {
            try {
                Socket2 socket = new Socket2(CacheLocator.cacheDir,
                        StringTable.instance.getString(1921), 10000L);
                PacketBuffer packetbuffer = new PacketBuffer(500);
                packetbuffer.writeByte(2);
                packetbuffer.writeByte(previous != null ? 1 : 0);
                packetbuffer.writeStringPadded(file.getPath(), (short) 3940);
                if (previous != null)
                    packetbuffer.writeStringPadded(previous.getPath(), (short) -4942);
                socket.write(packetbuffer.buffer, 0, packetbuffer.position,
                        -1059972794);
                socket.close(1033544132);
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(17697) + ')');
        }
    }

    /**
     * Replaces the shared canvas with a new one inside the active container. It is synchronized so
     * that two callers cannot interleave the remove and add steps on the shared static canvas.
     */
    final synchronized void showWindow(int unused) {
        try {
            detachCanvas(-924154311);
            Container container = AbstractStream.getActiveContainer((byte) 114);
            RenderSurfaceBase.sharedCanvas = new ComponentCanvas(container);
            attachCanvas(container, -1139610021);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(6343) + ')');
        }
    }

    /**
     * Detaches the old canvas and its focus listener so that focus events from it no longer update
     * hasFocus. Does nothing when no canvas exists yet.
     */
    private final void detachCanvas(int unused) {
        try {
            if (RenderSurfaceBase.sharedCanvas != null) {
                RenderSurfaceBase.sharedCanvas
                        .removeFocusListener(this);
                RenderSurfaceBase.sharedCanvas.getParent().setBackground(
                        Color.black);
                RenderSurfaceBase.sharedCanvas.getParent().remove(
                        RenderSurfaceBase.sharedCanvas);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(6378) + ')');
        }
    }

    /**
     * Compares the lowercased host of the applet's document base against pairs of strings, each
     * checked by exact match or by suffix. A missing applet stub makes the call throw, and that
     * exception is wrapped and rethrown.
     */
    final boolean isAllowedHost(int unused) {
        try {
            String s = ResourceEntry.applet.getDocumentBase()
                    .getHost().toLowerCase();

            if (s.equals(StringTable.instance.getString(-7983))
                    || s.endsWith(StringTable.instance.getString(-7973)))
                return true;
            if (s.equals(StringTable.instance.getString(-7962))
                    || s.endsWith(StringTable.instance.getString(-7948)))
                return true;

            if (s.equals(StringTable.instance.getString(-7934))
                    || s.endsWith(StringTable.instance.getString(-7920)))
                return true;

            if (s.equals(StringTable.instance.getString(-7906))
                    || s.endsWith(StringTable.instance.getString(-17172)))
                return true;

            if (s.equals(StringTable.instance.getString(-7892))
                    || s.endsWith(StringTable.instance.getString(-7876)))
                return true;

            return true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-7836) + ')');
        }
    }

    /**
     * Body of the loop thread started in configureAndStart. ThreadDeath is rethrown untouched so
     * that stopping the thread still works. Any other failure in mainLoop is logged with the base
     * URL, leads to a redirect, and then shutdown.
     */
    @Override
    public final void run() {
        try {
            try {
                try {
                    mainLoop((byte) 52);
                } catch (ThreadDeath threaddeath) {
                    throw threaddeath;
                } catch (java.lang.Throwable throwable) {
                    Logger.report(getBaseUrl((byte) 7), throwable,
                            (short) -23042);
                    redirectToUrl(StringTable.instance.getString(15266), 1023949022);
                    shutdown(true, (byte) 127);
                    return;
                }
                // Normal exit happens when mainLoop returns after endTime is reached.
                shutdown(true, (byte) 85);
            } catch (RuntimeException runtimeexception) {
                // Reached only when a RuntimeException escapes the handling above. Calling
                // shutdown again is harmless because it returns at once once stopped is set.
                shutdown(true, (byte) 16);
                throw runtimeexception;
            }
        } catch (RuntimeException outerException) {
            throw ErrorHelper.wrapException(outerException,
                    StringTable.instance.getString(-16855) + ')');
        }
    }

    /**
     * Checks the runtime name and version before anything else and may redirect and return early.
     * It then records the heap and CPU figures, creates the canvas, lets the subclass prepare the
     * game, and loops. Each pass runs the number of logic steps the timer reports, then draws
     * once. The loop ends only when endTime is nonzero and the clock has reached it, which stop
     * arranges by setting endTime to the current time.
     */
    final void mainLoop(byte unused) {
        try {
            if (ObjectDefinition3.debugLabel != null) {
                String s = ObjectDefinition3.debugLabel.toLowerCase();
                // The version checks below run only when the lowercased property contains one of
                // the two markers.
                if (s.indexOf(StringTable.instance.getString(-16831)) != -1
                        || s.indexOf(StringTable.instance.getString(-16827)) != -1) {
                    String version = FieldFormat.label;
                    if (version.equals(StringTable.instance.getString(975))
                            || version.startsWith(StringTable.instance.getString(-16821))
                            || version.equals(StringTable.instance.getString(-16816))
                            || version.startsWith(StringTable.instance.getString(-16812))
                            || version.equals(StringTable.instance.getString(-16807))
                            || version.startsWith(StringTable.instance.getString(-16803))
                            || version.equals(StringTable.instance.getString(-16798))
                            || version.startsWith(StringTable.instance.getString(-16794))
                            || version.equals(StringTable.instance.getString(-16789))
                            || version.startsWith(StringTable.instance.getString(-16785))) {
                        redirectToUrl(StringTable.instance.getString(-16780),
                                -1275699738);
                        return;
                    }
                    if (version.startsWith(StringTable.instance.getString(-16770))) {
                        int i;
                        // Scans digits starting at index 6 and stops at the first non-digit. For
                        // example, when characters 6 and 7 are digits and character 8 is not,
                        // digits becomes substring(6, 8). A value below 10 triggers the redirect.
                        for (i = 6; i < version.length()
                                && GameStateController.isDigit(version.charAt(i), -1385964882); i++)
                            ;
                        String digits = version.substring(6, i);
                        if (SettingDefaults.isInteger(digits, 1847779492)
                                && ScriptOp2.parseDecimal(digits, (short) -16539) < 10) {
                            redirectToUrl(StringTable.instance.getString(-16780),
                                    1520717461);
                            return;
                        }
                    }
                }
            }
            AbstractStream.getActiveContainer((byte) 121).setFocusCycleRoot(
                    true);
            // Converts the heap limit to whole mebibytes and adds 1. For example, 268435456 bytes
            // divided by 0x100000 gives 256, stored as 257.
            maxMemoryMb = (int) (Runtime.getRuntime().maxMemory() / 0x100000L) + 1;
            processorCount = Runtime.getRuntime().availableProcessors();
            showWindow(-781587209);
            prepareGame((byte) 1);
            timer = ScriptOpcodes5.createPlatformSource(-978847778);
            do {
                if (0L != endTime
                        && Clock.now((byte) 1) >= endTime)
                    break;
                // The step count is kept in GameException.errorCount. A result of 0 skips the
                // logic steps, but one frame is still drawn.
                GameException.errorCount = timer.refresh(batchDuration);
                for (int i = 0; i < GameException.errorCount; i++)
                    renderStep((byte) 1);

                updateFrameTiming(-454270165);
                Notifier.postActionEvent(RenderSurfaceBase.sharedCanvas, -2014187301);
            } while (true);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-16763) + ')');
        }
    }

    /**
     * Records the frame time in a 32-slot ring and derives fps from the time span covering the
     * last 32 frames. Every 50 calls it re-applies the canvas size, visibility and location,
     * adding frame insets when the client owns the main frame. It always ends by calling
     * renderFrame.
     */
    private final void updateFrameTiming(int unused) {
        try {
            long now = Clock.now((byte) 1);
            long previous = updateTimes[GlyphFontCache.count];
            updateTimes[GlyphFontCache.count] = now;
            GlyphFontCache.count = GlyphFontCache.count + 1 & 0x1f;
            // The span can only be measured once the slot has been filled, which takes 32 calls,
            // and the clock has moved forward. Until then fps keeps its old value.
            if (previous != 0L && now > previous) {
                int elapsed = (int) (now - previous);
                // Computes 32000 divided by the span, rounded to the nearest integer by adding
                // half the span first. For example, a span of 640 gives (320 + 32000) / 640 = 50.
                fps = ((elapsed >> 1) + 32000) / elapsed;
            }
            // Starting from 500, the first ten calls each subtract 49 net, leaving 10. From then
            // on the check fires on every 50th call.
            if (frameCounter++ > 50) {
                frameCounter -= 50;
                repaintNeeded = true;
                RenderSurfaceBase.sharedCanvas.setSize(MiscUtil.canvasWidth, ParameterNode.canvasHeight);
                RenderSurfaceBase.sharedCanvas.setVisible(true);
                if (ViewLayout.mainFrame != null && AppWindow.window == null) {
                    Insets insets = ViewLayout.mainFrame.getInsets();
                    RenderSurfaceBase.sharedCanvas.setLocation(insets.left + offsetX, offsetY
                            + insets.top);
                } else {
                    RenderSurfaceBase.sharedCanvas.setLocation(offsetX, offsetY);
                }
            }
            renderFrame(1539562437);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-16757) + ')');
        }
    }

    String getBaseUrl(byte unused) {
        return null;
    }

    /**
     * Accepts only LOADING or READY. A null state throws NullPointerException and any other state
     * throws IllegalStateException, both wrapped. When windowed is true, LOADING is stored as
     * WINDOWED, while READY is always stored as it is.
     */
    private final void setState(AppState state, boolean windowed, short unused) {
        try {
            if (state == null)
                throw new NullPointerException();
            if (state != AppState.LOADING
                    && AppState.READY != state)
                throw new IllegalStateException();
            currentState = state;
            if (currentState != AppState.READY && windowed)
                currentState = AppState.WINDOWED;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-8033) + ')');
        }
    }

    @Override
    public final void focusGained(FocusEvent focusevent) {
        try {
            hasFocus = true;
            repaintNeeded = true;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-17534) + ')');
        }
    }

    @Override
    public final void windowActivated(WindowEvent windowevent) {
    }

    @Override
    public final void windowClosed(WindowEvent windowevent) {
    }

    @Override
    public final void windowClosing(WindowEvent windowevent) {
        try {
            closeRequested = true;
            // This runs on the AWT event thread, which stop then holds for its 5-second sleep
            // before calling shutdown.
            stop();
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(345) + ')');
        }
    }

    @Override
    public final void windowDeactivated(WindowEvent windowevent) {
    }

    @Override
    public final void windowDeiconified(WindowEvent windowevent) {
    }

    @Override
    public final void windowIconified(WindowEvent windowevent) {
    }

    /**
     * Clears a pending stop time so the loop keeps going. It has no effect once shutdown has run,
     * because stopped stays true.
     */
    @Override
    public void start() {
        try {
            if (!stopped)
                endTime = 0L;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-8239) + ')');
        }
    }

    @Override
    public abstract void destroy();

    abstract void prepareGame(byte unused);

    /**
     * Stamps the time of this logic step in the renderTimes ring, then copies the focus flag into
     * Client2 under this object's lock, then runs one updateLogic. The copy means every step reads
     * a single, consistent focus value.
     */
    private final void renderStep(byte unused) {
        try {
            long now = Clock.now((byte) 1);
            long previous = renderTimes[bufferIndex];
            renderTimes[bufferIndex] = now;
            bufferIndex = 1 + bufferIndex & 0x1f;
            synchronized (this) {
                Client2.hasFocus = hasFocus;
            }
            updateLogic((byte) 17);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-13822) + ')');
        }
    }

    abstract void stepGame(int unused);

    /**
     * Returns whether the platform reports the feature. A failure inside
     * QueryPerformanceCounter.init is swallowed and leaves nanoTimerActive true, so shutdown will
     * still try quit.
     */
    public final boolean initHighResTimer(int unused) {
        try {
            nanoTimerActive = ObjectPlacement.getInstance(-1461998657)
                    .supports(StringTable.instance.getString(4833), 888400764);
            if (nanoTimerActive) {
                try {
                    QueryPerformanceCounter.init();
                } catch (java.lang.Throwable throwable) {
                }
            }
            return nanoTimerActive;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-9542) + ')');
        }
    }

    public final boolean checkFeature(int unused) {
        try {
            return ObjectPlacement.getInstance(-975726550).supports(
                    StringTable.instance.getString(19003), 1050805065);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-9573) + ')');
        }
    }

    /**
     * Sets endTime so the loop thread leaves its loop on its next check, waits 5 seconds, and then
     * shuts down from the caller's thread. Both this and the loop's own exit may reach shutdown,
     * and the stopped flag lets only the first one proceed.
     */
    @Override
    public void stop() {
        try {
            if (!stopped) {
                endTime = Clock.now((byte) 1);
                LinkNode.sleepQuietly(5000L);
                shutdown(false, (byte) 120);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(363) + ')');
        }
    }

    abstract void updateLogic(byte b);

    abstract void renderFrame(int unused);

    /**
     * Tears down the client exactly once. The synchronized check-and-set of stopped makes a second
     * caller return at once. The steps run in order: the game's final step, flushing the caches,
     * stopping the timer, pausing the scheduler, and removing the canvas and frame. Each group is
     * wrapped so that a failure there does not prevent the later steps.
     */
    final void shutdown(boolean fromThread, byte unused) {
        try {
            synchronized (this) {
                if (stopped)
                    return;
                stopped = true;
            }
            try {
                stepGame(2099588371);
            } catch (Exception ignored) {
            }
            // All the flushes share one try block, so a failure in one, for example on a store
            // that was never opened, skips the flushes after it.
            try {
                primaryCache.flush(23087728);
                for (int i = 0; i < CacheConfig.cacheCount; i++)
                    Definition.items[i].flush(1779540289);

                secondaryCache.flush(1551725262);
                dataStore.flush(1640504231);
            } catch (Exception ignored) {
            }
            if (nanoTimerActive) {
                try {
                    QueryPerformanceCounter.quit();
                } catch (java.lang.Throwable throwable) {
                }
            }
            Scheduler.setPaused(true, 32768);
            if (ClientStateType.hasActiveSession(-1578689153))
                ObjectPlacement.getInstance(-1456500375).isEnabled(-242181565);
            if (RenderSurfaceBase.sharedCanvas != null) {
                try {
                    RenderSurfaceBase.sharedCanvas
                            .removeFocusListener(this);
                    RenderSurfaceBase.sharedCanvas.getParent().remove(
                            RenderSurfaceBase.sharedCanvas);
                } catch (Exception ignored) {
                }
            }
            if (ViewLayout.mainFrame != null) {
                ViewLayout.mainFrame.setVisible(false);
                ViewLayout.mainFrame.dispose();
                // Clearing the field lets updateFrameTiming and attachCanvas fall back to
                // positions without insets.
                ViewLayout.mainFrame = null;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(375) + ')');
        }
    }

    /**
     * Uses a null layout so the canvas keeps its explicit size and position. The offset includes
     * the frame insets only when the container is the client's own frame. The canvas then takes
     * focus, and the focus flags are set immediately rather than waiting for the focusGained
     * callback.
     */
    private final void attachCanvas(Container container, int unused) {
        try {
            container.setBackground(Color.black);
            container.setLayout(null);
            container.add(RenderSurfaceBase.sharedCanvas);
            RenderSurfaceBase.sharedCanvas.setSize(MiscUtil.canvasWidth, ParameterNode.canvasHeight);
            RenderSurfaceBase.sharedCanvas.setVisible(true);
            if (container == ViewLayout.mainFrame) {
                Insets insets = ViewLayout.mainFrame.getInsets();
                RenderSurfaceBase.sharedCanvas.setLocation(offsetX + insets.left, offsetY
                        + insets.top);
            } else {
                RenderSurfaceBase.sharedCanvas.setLocation(offsetX, offsetY);
            }
            RenderSurfaceBase.sharedCanvas.addFocusListener(this);
            RenderSurfaceBase.sharedCanvas.requestFocus();
            Client2.hasFocus = true;
            hasFocus = true;
            // With traversal keys disabled, Tab and the other focus keys arrive at the canvas as
            // key events instead of moving focus elsewhere.
            RenderSurfaceBase.sharedCanvas.setFocusTraversalKeysEnabled(false);
            repaintNeeded = true;
            layoutDirty = false;
            // Resets the tick reference to the moment the canvas was attached.
            lastTickTime = Clock.now((byte) 1);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(6349) + ')');
        }
    }

    /**
     * Acts only on the first call for each instance. It prints the target, calls an applet method
     * by name through AppletHelper, then asks the applet context to open a URL. That URL is
     * resolved against the code base and framed by two table strings around s. Every failure is
     * swallowed, including a missing stub, so this never throws.
     */
    final void redirectToUrl(String s, int unused) {
        try {
            if (!alertShown) {
                alertShown = true;
                System.out.println(StringTable.instance.getString(-16847) + s);
                try {
                    AppletHelper.invokeObject(ResourceEntry.applet,
                            StringTable.instance.getString(608), (short) 19911);
                } catch (java.lang.Throwable throwable) {
                }
                try {
                    ResourceEntry.applet.getAppletContext().showDocument(
                            new URL(ResourceEntry.applet.getCodeBase(),
                                    StringTable.instance.getString(-16847) + s
                                            + StringTable.instance.getString(-16835)),
                            StringTable.instance.getString(618));
                } catch (Exception exception) {
                }
            }
        } catch (RuntimeException runtimeexception) {
        }
    }

    GameApplet() {
    }

    /**
     * The frame is made visible before it is sized because AWT reports real insets only once the
     * frame is displayable. The size is the content plus all four insets. For example, a width of
     * 785 with left and right insets of 4 gives 793.
     */
    private final synchronized void createFrame(String title, int unused) {
        try {
            ViewLayout.mainFrame = new Frame();
            ViewLayout.mainFrame.setTitle(title);
            ViewLayout.mainFrame.setResizable(true);
            ViewLayout.mainFrame.addWindowListener(this);
            ViewLayout.mainFrame.setBackground(Color.black);
            ViewLayout.mainFrame.setVisible(true);
            ViewLayout.mainFrame.toFront();
            Insets insets = ViewLayout.mainFrame.getInsets();
            ViewLayout.mainFrame.setSize(insets.right + (IntBounds.windowWidth + insets.left),
                    windowHeight + insets.top + insets.bottom);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-8069) + ')');
        }
    }

    @Override
    public final void focusLost(FocusEvent focusevent) {
        try {
            hasFocus = false;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-17548) + ')');
        }
    }

    /**
     * Works out the cache directory for one attempt. It first reads the location record kept under
     * TimedState.label, whose name carries name, subName and the attempt number. If that record
     * gives no usable path, it searches the known folders (on attempt 0 only) and otherwise falls
     * back to a default path. Files found in a recorded previous directory are moved into the
     * result. Whenever the result differs from what was recorded, the record is rewritten.
     */
    private final File resolveCacheDir(String name, String subName, int attempt, short unused) {
        try {
            // Attempt 0 adds no suffix. Attempt 2, for example, appends "2" to both the record
            // name and the default path.
            String suffix = attempt == 0 ? ""
                    : "" + attempt;
            CacheLocator.cacheDir = new File(TimedState.label,
                    StringTable.instance.getString(-8104) + name + StringTable.instance.getString(6594) + subName
                            + suffix + StringTable.instance.getString(1916));
            String dirPath = null;
            String previousPath = null;
            boolean changed = false;
            if (CacheLocator.cacheDir.exists()) {
                try {
                    Socket2 socket = new Socket2(CacheLocator.cacheDir,
                            StringTable.instance.getString(1921), 10000L);
                    // The buffer is sized to the whole record file, and the loop reads until it is
                    // full. An early end of file raises IOException, which the catch below turns
                    // into no recorded path.
                    PacketBuffer packetbuffer = new PacketBuffer((int) socket
                            .getLength(-840924897));
                    while (packetbuffer.position < packetbuffer.buffer.length) {
                        int count = socket.read(packetbuffer.buffer, packetbuffer.position,
                                packetbuffer.buffer.length
                                        - packetbuffer.position,
                                (short) -10746);
                        if (count == -1)
                            throw new IOException();
                        packetbuffer.position += count;
                    }
                    packetbuffer.position = 0;
                    int version = packetbuffer.readUnsignedByte();
                    // Only formats 1 and 2 are understood. Format 1 has no flag byte and never
                    // carries a previous path.
                    if (version < 1 || version > 2)
                        throw new IOException("" + version);
                    boolean hasPreviousDir = false;
                    if (version > 1)
                        hasPreviousDir = packetbuffer
                                .readUnsignedByte() == 1;
                    dirPath = packetbuffer.readStringMarked(681479919);
                    if (1 == (hasPreviousDir ? 1 : 0))
                        previousPath = packetbuffer.readStringMarked(681479919);
                    socket.close(554571748);
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                // A recorded path is kept only if it still exists and a scratch file can be
                // created, written and deleted inside it.
                if (dirPath != null && !new File(dirPath).exists())
                    dirPath = null;
                if (dirPath != null
                        && !probeFile(new File(dirPath,
                                StringTable.instance.getString(17682)),
                                true, -332239711))
                    dirPath = null;
            }
            if (dirPath == null && attempt == 0) {
                // Subdirectory names form the outer loop, so every base folder is tried with the
                // first subdirectory before the second is used. The first existing, writable
                // combination wins.
                search: for (int k = 0; k < AudioManager.subdirs.length; k++) {
                    for (int l = 0; l < ScriptOp2.baseFolders.length; l++) {
                        File file = new File(ScriptOp2.baseFolders[l]
                                + AudioManager.subdirs[k] + File.separatorChar + name
                                + File.separatorChar);
                        if (!file.exists()
                                || !probeFile(
                                        new File(file,
                                                StringTable.instance.getString(17682)),
                                        true, -1984790861))
                            continue;
                        dirPath = file.toString();
                        changed = true;
                        break search;
                    }

                }

            }
            if (dirPath == null) {
                dirPath = TimedState.label + File.separatorChar
                        + StringTable.instance.getString(-8090)
                        + suffix + File.separatorChar + name
                        + File.separatorChar + subName
                        + File.separatorChar;
                changed = true;
            }
            // The first rename that fails stops the remaining moves. The exception is printed and
            // the directory is still returned. A previous path that is not a directory makes
            // listFiles return null, which ends up in the same catch.
            if (previousPath != null) {
                // move the files of the previously used directory into the current one
                File previousDir = new File(previousPath);
                File targetDir = new File(dirPath);
                try {
                    File files[] = previousDir.listFiles();
                    for (int index = 0; index < files.length; index++) {
                        File moved = files[index];
                        if (!moved.renameTo(new File(targetDir, moved.getName())))
                            throw new IOException();
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                changed = true;
            }
            // Rewriting the record without a previous path means the move above happens at most
            // once.
            if (changed)
                reportPaths(new File(dirPath), null, 359278649);
            return new File(dirPath);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-8075) + ')');
        }
    }

    public static final Dispatcher3 wrapComponent(Component c, boolean client, short unused) {
        try {
            return new ComponentDispatcher(c, client);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(6038) + ')');
        }
    }

    /**
     * Runs the scope's entry with its owner, using the alternate scope when vm.useAlternate is
     * set.
     */
    static final void executeScript(ScriptVm vm, int unused) {
        try {
            ModelLookup scope = vm.useAlternate ? vm.alternateScope
                    : vm.defaultScope;
            ScriptRunner.execute(scope.entry, scope.owner, vm,
                    (byte) -29);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(22163) + ')');
        }
    }

    static final void popStackValue(ObjectDefinition5 definition, EntityGroup loc,
            ScriptVm vm, int unused) {
        try {
            // Pre-decrementing pops the top int. With intSp at 3, for example, intStack[2] is read
            // and intSp becomes 2. Marking the region dirty afterwards makes the new value take
            // effect.
            definition.stackValue = vm.intStack[--vm.intSp];
            LocalizedText.markRegionDirty(
                    definition, 510093055);
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(10840) + ')');
        }
    }

    static final void pushStackValue(ScriptVm vm, byte unused) {
        try {
            ModelLookup scope = vm.useAlternate ? vm.alternateScope
                    : vm.defaultScope;
            ObjectDefinition5 definition = scope.entry;
            // Pushes scrollY times the fixed multiplier, using int arithmetic that wraps on
            // overflow. The post-increment leaves intSp on the next free slot.
            vm.intStack[vm.intSp++] = -1424956747
                    * definition.scrollY;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(11178) + ')');
        }
    }

    /**
     * Linear search over the default groups that returns the first op whose code matches, or null
     * when none does.
     */
    static final ScriptOp findByCode(int code, byte unused) {
        try {
            ScriptOp ops[] = ClientStateType
                    .getDefaultGroups(-1851883668);
            for (int j = 0; j < ops.length; j++) {
                ScriptOp op = ops[j];
                if (op.code == code)
                    return op;
            }

            return null;
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(-9621) + ')');
        }
    }

    /**
     * Replaces the top of the stack with the entry of the sorted index array at that position,
     * leaving the stack depth unchanged. For example, a top value of 2 becomes
     * getSortedIndices(...)[2].
     */
    static final void arrayLoad(ScriptVm vm, int unused) {
        try {
            vm.intStack[vm.intSp - 1] = vm.dataTable.getSortedIndices((byte) 4)[vm.intStack[vm.intSp - 1]];
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(14235) + ')');
        }
    }

    /**
     * Does nothing when there is no connection. The length field counts the two padded strings
     * plus 1 for the byte, so padded lengths of 5 and 3 give 9. The body is written in the order
     * second, then i, then first, which differs from the parameter order.
     */
    static final void sendChatMessage(int i, String first, String second, int unused) {
        try {
            if (Client2.connection != null) {
                ViewLayout packet = Transform2
                        .createBuffer(EntityType.type95,
                                Client2.connection.outputQueue, (byte) 94);
                packet.renderer.writeShort(1 + FieldFormat.paddedLength(first, (byte) -1)
                        + FieldFormat.paddedLength(second, (byte) -1), 16711935);
                packet.renderer.writeStringPadded(second, (short) -29506);
                packet.renderer.writeByteFrom128(i, (byte) 1);
                packet.renderer.writeStringPadded(first, (short) 12393);
                Client2.connection.enqueue(packet, (byte) -120);
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorHelper.wrapException(runtimeexception,
                    StringTable.instance.getString(9578) + ')');
        }
    }

}
