/*
 * Two plain int fields with no behaviour; both start at 0.
 */
package unnamed;

/** The fog colour and density that a scene hands to the renderer's setChannel and updateChannel. */
public class FogSettings {

    int color;

    int density;
}
