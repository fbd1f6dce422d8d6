/*
 * One static archive reference, shared by every user of this class.
 */
package unnamed;

/**
 * Holder of the archive that RenderCache.initAndMeasure gives to the KIND_S loading stage. Nothing in
 * the tree fills it.
 */
public class StoreHolder {
    static ResourceCache3 source;
}
