/*
 * Paces a fixed-step loop against System.nanoTime. baseTime marks when the next step is due, and
 * accumulated is a running clock that getDuration reports and that getTime advances by the
 * averaged interval from measure. apply compares baseTime with that clock to decide how many steps
 * to run, moving baseTime on by the interval for each step, and getTime reports how long remains
 * until baseTime. history is a ring of 10 interval samples indexed by historyIndex; reset clears
 * offset and, when baseTime is ahead, rebuilds accumulated from baseTime.
 */
package unnamed;

public class FrameTimer extends TimedResource {
    long offset;
    long accumulated;
    long[] history;
    int historyIndex;
    long baseTime;
    int sampleCount;

    FrameTimer() {
        this.accumulated = 0L;
        this.baseTime = 0L;
        this.offset = 0L;
        this.history = new long[10];
        this.historyIndex = 0;
        this.sampleCount = 1;
        // Both the clock and baseTime are seeded from the current System.nanoTime reading.
        this.accumulated = System.nanoTime() * -5945124749373967719L;
        this.baseTime = System.nanoTime();
    }

    @Override
    final int apply(final long interval) {
        // Returns how many ticks to run, from 1 to 10. Each tick adds interval to baseTime until baseTime
        // catches up with the current time.
        try {
            // When the next step is not yet due, accumulated is rebuilt from baseTime, offset is
            // adjusted, and exactly one step is still granted.
            if (this.baseTime > this.accumulated * 4255909063329169833L) {
                this.offset += this.baseTime * -5853783290180697517L - this.accumulated * 1974423410268347339L;
                this.accumulated += -5945124749373967719L * this.baseTime - this.accumulated * 1L;
                this.baseTime += interval;
                return 1;
            }
            int ticks = 0;
            // The do-while runs at least once. With baseTime 1000, clock 1050 and interval 20,
            // baseTime passes 1020, 1040 and 1060, so apply returns 3.
            do {
                ++ticks;
                this.baseTime += interval;
            } while (ticks < 10 && this.baseTime < 4255909063329169833L * this.accumulated);
            // If the cap of 10 stopped the loop early, baseTime snaps to the clock so the dropped
            // backlog is not replayed: baseTime 1000, clock 1250 and interval 20 give 10 ticks,
            // reach 1200, and then snap to 1250.
            if (this.baseTime < this.accumulated * 4255909063329169833L) {
                this.baseTime = this.accumulated * 4255909063329169833L;
            }
            return ticks;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8351) + ')');
        }
    }

    @Override
    final long getDuration(final int n) {
        try {
            return this.accumulated * 4255909063329169833L;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-13829) + ')');
        }
    }

    private final long measure(final int n) {
        try {
            final long nanoTime = System.nanoTime();
            // The interval is the time since the reading stored in offset on the previous call,
            // and the current reading replaces it.
            final long interval = nanoTime - -5561332595849817637L * this.offset;
            this.offset = -5853783290180697517L * nanoTime;
            // A sample of 5 seconds or more in either direction is not recorded, but the average
            // is still computed from the samples already held.
            if (interval > -5000000000L && interval < 5000000000L) {
                this.history[this.historyIndex] = interval;
                this.historyIndex = (this.historyIndex + 1) % 10;
                if (this.sampleCount < 1) {
                    ++this.sampleCount;
                }
            }
            long total = 0L;
            // Averages the newest sampleCount samples, walking back from historyIndex; the +10
            // keeps the index non-negative, so historyIndex 0 and i = 1 read slot 9.
            for (int i = 1; i <= this.sampleCount; ++i) {
                total += this.history[(this.historyIndex - i + 10) % 10];
            }
            return total / this.sampleCount;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8337) + ')');
        }
    }

    @Override
    final void reset(final int n) {
        try {
            this.offset = 0L;
            if (this.baseTime > 4255909063329169833L * this.accumulated) {
                this.accumulated += -5945124749373967719L * this.baseTime - 1L * this.accumulated;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23777) + ')');
        }
    }

    @Override
    final long getTime(final int n) {
        try {
            // The clock advances by the averaged interval before it is compared, so each call to
            // getTime moves time forward.
            this.accumulated += this.measure(-99997412) * -5945124749373967719L;
            // Once the clock has reached baseTime, the result is 0 and never negative.
            if (this.baseTime <= this.accumulated * 4255909063329169833L) {
                return 0L;
            }
            // The remaining gap is divided by 1,000,000, turning System.nanoTime units into
            // milliseconds.
            return (this.baseTime - 4255909063329169833L * this.accumulated) / 1000000L;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8344) + ')');
        }
    }

    static final void callStatic(final ScriptVm scriptVm, final int n) {
        try {
            final int id = scriptVm.intStack[--scriptVm.intSp];
            // The slot array is indexed by the upper bits of the popped id (id >> 16), while
            // lookupComponent receives the whole id.
            PixelBuffer.setAnimationFrame(ScriptOps6.lookupComponent(id, (byte)(-30)), ModelCache6.sharedSlots[id >> 16], scriptVm, (byte)24);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21187) + ')');
        }
    }

    public static final ClientStateType[] allValues(final byte b) {
        try {
            // A new 15-element array is built on each call, so a caller can change it without
            // affecting later calls.
            return new ClientStateType[] { ClientStateType.KIND_SIX, ClientStateType.KIND_SEVEN, ClientStateType.KIND_THREE, ClientStateType.KIND_TWO, ClientStateType.KIND_NINETEEN, ClientStateType.KIND_MINUS_ONE, ClientStateType.KIND_SIXTEEN, ClientStateType.KIND_EIGHT_ALT, ClientStateType.KIND_SIX_ALT, ClientStateType.KIND_FIVE_ALT, ClientStateType.KIND_SEVEN_ALT, ClientStateType.KIND_EIGHT, ClientStateType.KIND_MINUS_ONE_ALT, ClientStateType.KIND_NINE, ClientStateType.KIND_FIVE };
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11414) + ')');
        }
    }
}
