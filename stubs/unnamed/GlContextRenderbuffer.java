// Stand-in for the renderbuffer of the fixed-function OpenGL toolkit (GLContext), which the tree
// does not hold: the colour or mask attachment of TileRenderer's offscreen target. It keeps its
// size; nothing is allocated, attached or drawn.
package unnamed;

public class GlContextRenderbuffer implements SoundControl {
	int width;
	int height;

	GlContextRenderbuffer(GLContext context, ScriptOpcode format, Flags dataType, int width, int height) {
		this(context, format, dataType, width, height, 0);
	}

	GlContextRenderbuffer(GLContext context, ScriptOpcode format, Flags dataType, int width, int height, int samples) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	@Override
	public final void setLevel(int attachment) {
	}

	@Override
	public final void close() {
	}
}
