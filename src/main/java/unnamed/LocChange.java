/*
 * Fields only: the new and old id, shape and rotation sit side by side, and the two static rings
 * are created empty when the class loads.
 */
package unnamed;

/**
 * A pending change of the location object on one tile and layer, with the object that it replaces
 * and the custom data (config) that a zone update registers.
 */
public class LocChange extends CacheNode {

    static NodeRing2 pendingChanges = new NodeRing2();

    static NodeRing2 activeChanges = new NodeRing2();

    int plane;

    int x;

    int y;

    int layer;

    int id;

    int shape;

    int rotation;

    int oldId;

    int oldShape;

    int oldRotation;

    AnimationData config;

    boolean needsUpdate;

    boolean removed;
}
