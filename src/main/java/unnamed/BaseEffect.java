/*
 * Abstract holder of per-draw parameters; subclasses implement the six abstract methods. Matrices,
 * colours and vectors start as fresh zeroed objects per instance, while textures, arrays and
 * ranges start null or zero.
 */
package unnamed;

/**
 * Base of a shader material effect: holds the parameters that the effect uploads to its program
 * when one of its passes draws.
 */
public abstract class BaseEffect {

    AbstractRenderer2 renderer;
    TextureBinding baseTexture;
    TextureBinding overlayTexture;
    /**
     * These objects are allocated once per effect, so a subclass can write values into them
     * without allocating on each draw.
     */
    Matrix4 auxTransform = new Matrix4();
    Matrix4 overlayValue = new Matrix4();
    Vector4 primaryColor = new Vector4();
    Vector4 secondaryColor = new Vector4();
    Vector32 primaryVector = new Vector32(0.0F, 0.0F, 0.0F);
    Vector32 secondaryVector = new Vector32(0.0F, 0.0F, 0.0F);
    float firstScalar;
    float secondScalar;
    float thirdScalar;
    float fourthScalar;
    float scaleX;
    float scaleY;
    float[] primaryArray;
    float[] secondaryArray;
    /**
     * The vertex range and the index range both start at 0 and are read only by subclasses.
     */
    int vertexStart;
    int vertexCount;
    int indexStart;
    int primitiveCount;

    /**
     * The renderer is only stored here; nothing reaches the GPU until a subclass draws.
     */
    BaseEffect(AbstractRenderer2 renderer) {
        this.renderer = renderer;
    }

    public abstract void setTransform(Matrix4 matrix);

    public abstract void draw();

    public abstract void setFrame(int index);

    public abstract void setFrameAlt(int index);

    public abstract void setVariant(boolean enabled);

    public abstract void drawOffset(int index);
}
