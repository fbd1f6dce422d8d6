package unnamed;

/**
 * The type of PlayerView.sharedResource; nothing in the tree reads that field, so no members are known.
 */
public class SharedResource {
}
