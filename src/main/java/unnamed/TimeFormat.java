/*
 * Holds shared static state for music playback and several resource caches, along with a few
 * helpers. formatTime sets the time through SimpleLevel before it reads day, month and year back
 * from Calendars.localCalendar to build a date string. The other helpers map a script opcode to a
 * small flag code, or move values from the script VM's int stack into a component.
 */
package unnamed;

public class TimeFormat {
    static int musicState = 0;
    static ResourceCache3 clockCache;
    static ResourceCache3 dateCache;
    static MidiSynthesizer musicSynthesizer;
    static SoundMixer calendarState;
    static int musicVolume;
    static int firstIndex = 1;
    static int secondIndex = 2;
    static int thirdIndex = 3;
    static int stackTop = 0;
    static ResourceCache3 musicArchive;
    static int musicGroupId;
    static int musicFileId;
    static ResourceCache3 layoutCache;
    static MidiSynthesizer pendingSynthesizer;

    TimeFormat() {
        // Throwing from the constructor keeps the class from being instantiated; every member is
        // static.
        throw new Error();
    }

    /**
     * The index picks the row of Calendars.monthNames and month picks the column; index 3 never
     * reaches the grid.
     */
    public static final String formatTime(long time, int index, int extra) {
        try{
            SimpleLevel.setSystemTime(time);
            int day = Calendars.localCalendar.get(5);
            int month = Calendars.localCalendar.get(2);
            int year = Calendars.localCalendar.get(1);
            // Index 3 is handled by a separate formatter
            if (3 == index) {
                return ClientUtil.formatDate(time, index, (short) -6140);
            } else {
                // First field is written as two zero-padded digits
                return Integer.toString(day / 10) + day % 10 + StringTable.instance.getString(13394) + Calendars.monthNames[index][month] + StringTable.instance.getString(13394) + year;
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(21763) + ')');
        }
    }

    static final byte resolveFlag(int opcode, int flagBits, byte unused) {
        try{
            if (ValueType2.POP_INT.opcode != opcode) {
                return 0;
            } else {
                // Any opcode other than POP_INT's gives 0; for POP_INT the low bit of flagBits
                // gives 2 when set and 1 when clear, so flagBits 3 gives 2 and flagBits 4 gives 1.
                return (byte) ((flagBits & 1) != 0 ? 2 : 1);
            }
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(24569) + ')');
        }
    }

    static final void popDataField(ObjectDefinition5 target, EntityGroup group, ScriptVm vm, int unused) {
        try{
            // Pops exactly one int; group is not read.
            target.dataField = vm.intStack[--vm.intSp];
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(12624) + ')');
        }
    }

    static final void popLocation(ObjectDefinition5 target, EntityGroup group, ScriptVm vm, int unused) {
        try{
            // The four values are read in push order, so the deepest of them becomes locX: pushing
            // 10, 20, 30, 40 sets locX 10, locY 20, locZ 30 and locPlane 40.
            vm.intSp -= 4;
            target.locX = vm.intStack[vm.intSp];
            target.locY = vm.intStack[vm.intSp + 1];
            target.locZ = vm.intStack[2 + vm.intSp];
            target.locPlane = vm.intStack[vm.intSp + 3];
            // The region is marked dirty only after all four fields are set.
            LocalizedText.markRegionDirty(target, -540239013);
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(8127));
        }
    }

    public static final void applyState(SceneLocation location, int state, byte unused) {
        try{
            // Forwards location and state to drawObject with true as the third argument.
            TaskEntry.drawObject(location, state, true, 229741614);
        } catch (RuntimeException runtimeException) {
            throw ErrorHelper.wrapException(runtimeException, StringTable.instance.getString(7893) + ')');
        }
    }
}
