/*
 * A single-pass render stage that draws each frame as one oversized triangle covering the
 * viewport, once isFinished has built a program from the context and resolved its named items.
 * isFinished must succeed first: it fills gl, programs, textures and the four single items, and
 * only then sets initialized, which isReady reports. update reads the static scale, offset, layers
 * and layerCount, which every instance shares, picks the program for layerCount, issues its draw
 * calls through gl and then resets the context region to the full screen.
 */
package unnamed;

public class FrameRenderer extends RenderPass {

	TypedDefinition heightTexture;
	TypedDefinition widthTexture;
	public static float scale;
	public static SoundMixer[] layers;
	ElementList gl;
	TypedDefinition frameTexture;
	public static float[] offset = { 0.0F, 0.0F, 0.0F };
	TypedDefinition[] textures;
	AbstractCanvas[] programs;
	/**
	 * update indexes programs[layerCount - 1], so layerCount must be 1 to 3 there; the static
	 * initializer sets 1.
	 */
	public static int layerCount;
	TypedDefinition overlayTexture;
	boolean initialized;

	static {
		scale = 1.0F;
		layerCount = 1;
	}

	{
		// Both arrays stay null until isFinished allocates them, so update must not run before
		// isFinished has succeeded.
		programs = null;
		textures = null;
	}

	@Override
	final boolean isReady() {
		return initialized;
	}

	public FrameRenderer(AbstractRenderer2 renderer) {
		super(renderer);
	}

	@Override
	final void render(int arg) {
		gl.reset();
	}

	private final boolean isSupported() {
		return !context.supported ? false : context.isReady();
	}

	@Override
	final void update(int flag, ClientHandler owner, Texture2DSurface worldRenderer, Refreshable reShape,
			Texture2DSurface dest, boolean useTextures) {
		// flag, reShape and dest are not used.

		// Initialise screen & height/width of viewport/framebuffer
		float zoom = context.getTexelOffset();
		float screenWidth = (float) owner.getWidth();
		float screenHeight = (float) owner.getHeight();

		Texture2DSurface frameBuffer = worldRenderer;

		// One oversized triangle covering the viewport, each vertex given as x, y, u, v
		float[] rectStripMap = {
				-1.0F + zoom * 2.0F / screenWidth,     1.0F + -zoom * 2.0F / screenHeight, 0.0F, 0.0F, 
				-1.0F + zoom * 2.0F / screenWidth,    -3.0F + -zoom * 2.0F / screenHeight, 0.0F, 2.0F,
				 3.0F + zoom * 2.0F / screenWidth,     1.0F + -zoom * 2.0F / screenHeight, 2.0F, 0.0F };
		int width = (int) screenWidth;
		int height = (int) screenHeight;
		int destWidth = width;
		int destHeight = height;
		// With textures on, the u and v extents come from the context's targets instead of the
		// screen size.
		if (useTextures) {
			destWidth = context.getTarget(-1044440202).getWidth();
			destHeight = context.getTarget(585403263).getHeight();
		}
		AbstractCanvas program = programs[layerCount - 1];
		gl.isChildVisible(program);
		gl.getItemCount();
		gl.drawCurrentQuad(frameTexture, scale, offset[0], offset[1], offset[2], -2126289761);	
		TypedDefinition texture = null, surface = null;
		// Reads layers[0] to layers[layerCount - 1], so layers must be non-null and at least
		// layerCount long.
		for (int l = 0; l < layerCount; l++) {
			if (layers[l] != null) {
				texture = textures[l];
			}
		}
		// Only the far corners move: index 8 is the third vertex's x, 5 the second vertex's y, 10
		// and 7 their u and v. Example with zoom 0 on a 1280-wide screen: destWidth 640 gives tw
		// 0.5, so u at index 10 drops from 2.0 to 1.0 and the screen's right edge samples u 0.5
		// instead of 1.0.
		float w = width / screenWidth; 
		float h = height / screenHeight; 
		float tw = destWidth / screenWidth; 
		float th = destHeight / screenHeight; 
		rectStripMap[8] = (rectStripMap[8] + 1) * w - 1;
		rectStripMap[5] = (rectStripMap[5] - 1) * h + 1;
		rectStripMap[10] *= tw;
		rectStripMap[7] *= th;
		gl.drawCurrentArray(heightTexture, rectStripMap, 2140239846);
		gl.drawCurrentWith(widthTexture, 0, frameBuffer, -116);
		gl.drawCurrentQuad(overlayTexture, 0.0F, 0.0F, 0.0F, 0.0F, -1831646757);
		context.setRegion(0, 0, (int)screenWidth, (int)screenHeight);
	}

	@Override
	final boolean isFinished() {
		if (!isSupported()) {
			return false;
		}
		// Each early return false leaves initialized unset, so isReady keeps reporting false.
		gl = context.createProgram(StringTable.instance.getString(3144));
		if (gl == null) {
			return false;
		}
		try {
			widthTexture = gl.requireNamedItem(StringTable.instance.getString(2860), -1162812874);
			// The arrays are allocated before the lookups, so a LoadException partway through
			// leaves them partly filled.
			programs = new AbstractCanvas[3];
			textures = new TypedDefinition[3];
			// useAltShaders chooses which set of names is looked up; both sets fill the same three
			// slots.
			if (context.useAltShaders) {
				programs[0] = gl.getChildByName(StringTable.instance.getString(3166), 220392310);
				programs[1] = gl.getChildByName(StringTable.instance.getString(3180), 932414813);
				programs[2] = gl.getChildByName(StringTable.instance.getString(3194), -709482810);
				textures[0] = gl.requireNamedItem(StringTable.instance.getString(3208), -1227563327);
				textures[1] = gl.requireNamedItem(StringTable.instance.getString(3221), -1910831837);
				textures[2] = gl.requireNamedItem(StringTable.instance.getString(3234), -1515869193);
			} else {
				programs[0] = gl.getChildByName(StringTable.instance.getString(3247), -1497787588);
				programs[1] = gl.getChildByName(StringTable.instance.getString(3261), 595367861);
				programs[2] = gl.getChildByName(StringTable.instance.getString(3275), -1355210143);
				textures[0] = gl.requireNamedItem(StringTable.instance.getString(3289), -1382819778);
				textures[1] = gl.requireNamedItem(StringTable.instance.getString(3302), -1190962051);
				textures[2] = gl.requireNamedItem(StringTable.instance.getString(3315), -1036140665);
			}
			frameTexture = gl.requireNamedItem(StringTable.instance.getString(3328), -775472977);
			overlayTexture = gl.requireNamedItem(StringTable.instance.getString(2894), -1497915882);
			heightTexture = gl.requireNamedItem(StringTable.instance.getString(2906), -1529296652);
		} catch (LoadException e) {
			return false;
		}
		// All three programs must report ready, not only the one update will pick.
		if (!programs[0].isReady() || !programs[1].isReady() || !programs[2].isReady()) {
			return false;
		}
		initialized = true;
		return true;
	}

	@Override
	final int passCount() {
		return 1;
	}

	@Override
	final int depth() {
		return 2;
	}

	@Override
	final boolean isFull() {
		// Returns false only when every condition holds: layerCount non-zero, scale not 1, a
		// non-zero offset sum and a non-null entry among layers[0..2]. With the default scale 1.0
		// it returns true whatever the rest, and short-circuiting means layers is read only after
		// the first three checks pass.
		return layerCount != 0 && scale != 1.0F && offset[0] + offset[1] + offset[2] != 0.0F
				&& (layers[0] != null || layers[1] != null || layers[2] != null) ? false : true;
	}

	@Override
	final void dispose() {
	}

	@Override
	final void setRange(int from, int to) {
	}
}
