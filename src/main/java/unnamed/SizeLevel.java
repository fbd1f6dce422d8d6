package unnamed;

/**
 * The ranks follow declaration order, from NONE at 0 to HUGE at 4.
 */
public class SizeLevel {
    public static SizeLevel NONE = new SizeLevel(0);
    public static SizeLevel SMALL = new SizeLevel(1);
    public static SizeLevel MEDIUM = new SizeLevel(2);
    public static SizeLevel LARGE = new SizeLevel(3);
    public static SizeLevel HUGE = new SizeLevel(4);

    // Ordinal rank of this size (0 = NONE, 1 = SMALL, ...).
    int rank;

    // Constructs a size preset with the given ordinal {@code rank}.
    public SizeLevel(int rank) {
        this.rank = rank;
    }
}
