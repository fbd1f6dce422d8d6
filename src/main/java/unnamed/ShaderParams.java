/*
 * Five shared instances with no state, where identity is the only information, so a newly made
 * instance matches none of them.
 */
package unnamed;

/**
 * Texture combine operation of a fixed-function texture stage. Renderers compare these by reference.
 */
public class ShaderParams {
	public static ShaderParams REPLACE = new ShaderParams();
	public static ShaderParams MODULATE = new ShaderParams();
	public static ShaderParams INTERPOLATE = new ShaderParams();
	public static ShaderParams ADD = new ShaderParams();
	public static ShaderParams SUBTRACT = new ShaderParams();

	ShaderParams() {
	}
}
