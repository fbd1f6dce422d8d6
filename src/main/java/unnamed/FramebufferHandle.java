/*
 * Marker interface that adds no members to TextureBinding.
 */
package unnamed;

public interface FramebufferHandle extends TextureBinding {}
