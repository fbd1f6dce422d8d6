/*
 * Marker interface adding no members beyond what TextureBinding declares.
 */
package unnamed;

public interface FileLoader extends TextureBinding {


}
