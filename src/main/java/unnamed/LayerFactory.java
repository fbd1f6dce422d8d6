/*
 * One method that turns a pixel region, given by offsets and size, into a layer object.
 */
package unnamed;

/**
 * Builds a drawable layer from a block of ARGB pixels.
 */
public interface LayerFactory {

    Object createLayerFromData(int[] data, int offsetX, int offsetY, int width, int height, boolean includeAlpha, int _ph);
}
