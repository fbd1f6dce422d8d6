/*
 * A plain record of eleven shadow fields with no methods; every field keeps its Java default until
 * a loader sets it.
 */
package unnamed;

/**
 * One blob shadow definition from the archive, cached by ModelCache3; ModelCache4 builds a BlobShadow from its values.
 */
public class ModelData3 {
    int shadowType;
    int modelId;
    int posX;
    int posY;
    int posZ;
    int shadowRadius;
    int shadowColour;
    boolean directional;
    int rotationX;
    int rotationY;
    int rotationZ;
}
