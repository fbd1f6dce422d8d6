/*
 * A script operand whose state is kept to 0 or 1: computeMode and readValue always return 1,
 * applyState stores any value, and clampLevel turns anything else into readValue's 1. Two static
 * helpers sit alongside, one running ModelCache4.checkMembership and one setting the shared local
 * calendar's time.
 */
package unnamed;

import java.util.Date;

public class SimpleLevel extends ScriptOperand {
    public static int defaultLevel;
    public static int initialLevel;

    static {
        defaultLevel = 1;
        initialLevel = 0;
    }

    public SimpleLevel(ScriptContext context) {
        super(context);
    }

    @Override
    final int computeMode(int mode, int i){
        return 1;
    }

    @Override
    final void applyState(int value, int i){
        try {
            this.state = value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2469) + ')');
        }
    }

    public final int getLevel(int index) {
        try {
            return this.state;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1876) + ')');
        }
    }

    public final void clampLevel(int i) {
        try {
            // Example: state 5 becomes 1, while 0 and 1 are kept.
            if (1 != this.state && this.state != 0) {
                this.state = this.readValue(763127121);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2253) + ')');
        }
    }

    public SimpleLevel(int index, ScriptContext context) {
        super(index, context);
    }

    @Override
    final int readValue(int key){
        return 1;
    }

    static final void resetCounter(ScriptVm vm, int i) {
        try {
            ModelCache4.checkMembership(1630934312);

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(20753) + ')');
        }
    }

    /**
     * time is in milliseconds since the epoch, as java.util.Date takes it.
     */
    static final void setSystemTime(long time) {
        try {
            Calendars.localCalendar.setTime(new Date(time));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(13160) + ')');
        }
    }
}
