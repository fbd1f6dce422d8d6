/*
 * Hands its layouts straight to VertexArrayState and adds no members of its own.
 */
package unnamed;

/** The OpenGL renderer's vertex layout; bindVertexLayout sets the client array pointers from it. */
class GlVertexArrayState extends VertexArrayState {

	GlVertexArrayState(NibbleArray[] layouts) {
		super(layouts);
	}
}
