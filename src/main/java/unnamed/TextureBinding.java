/*
 * A contract for binding a texture to a holder, unbinding it, and uploading it.
 */
package unnamed;

public interface TextureBinding {
    void unbind();

    void bind(Holder holder);

    void upload();
}
