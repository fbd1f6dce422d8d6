/*
 * Holds period, phase, offset and depth, which start at 1365, 0, 0 and 20 after construction, and
 * adds a static check that is true for every value except 1 and 7.
 */
package unnamed;

public class ConfigDefaults extends AbstractBuffer {
    int period;
    int phase;
    int offset;
    int depth;

    {
        this.offset = 0;
    }

    public ConfigDefaults() {
        super(0, true);
        this.phase = 0;
        this.period = 1365;
        this.depth = 20;
    }

    public static final boolean isDefaultMode(int value, int spacing) {
        try {
            return 1 != value && 7 != value;
        } catch (RuntimeException thrown) {
            throw ErrorHelper.wrapException(thrown, StringTable.instance.getString(5348) + ')');
        }
    }
}
