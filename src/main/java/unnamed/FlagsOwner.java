package unnamed;

/**
 * The type of ObjectFlags2.owner2; nothing in the tree reads that field, so no members are known.
 */
public class FlagsOwner {
}
