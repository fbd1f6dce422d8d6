package unnamed;

/**
 * Sized render resource (a buffer, texture level or framebuffer attachment) that can be released.
 */
public interface SlotTarget extends Releasable {
}
