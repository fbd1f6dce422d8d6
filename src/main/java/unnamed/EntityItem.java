/*
 * A single static field with no instance state; as an int it starts at 0.
 */
package unnamed;

/**
 * The height value of the camera's look-at target, set with the target tile and reset with it.
 */
public class EntityItem {
    static int targetHeight;
}
