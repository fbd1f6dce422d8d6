/*
 * An abstract holder whose constructor stores the given layouts array itself, not a copy.
 */
package unnamed;

/** A vertex layout of the shader renderers: one NibbleArray of element types for each vertex stream. */
abstract class VertexArrayState {
	NibbleArray[] layouts;

	VertexArrayState(NibbleArray[] layouts) {
		this.layouts = layouts;
	}
}
