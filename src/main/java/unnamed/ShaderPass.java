/*
 * Runs a four-pass shader effect on one program. isFinished loads the program, finds its uniforms
 * and five child objects, and marks the pass ready only when every child reports ready. For each
 * pass, update selects a child, sets uniforms and draws one oversized triangle whose corners are
 * rescaled to the pass's target size, and render then resets the program. Passes 0 to 2 render
 * into a 256 by 256 region, with pass 1 offsetting along x and pass 2 along y. Pass 3 renders at
 * full size, sampling output on unit 0 and the input on unit 1.
 */
package unnamed;

public class ShaderPass extends RenderPass {
	public static float scaleX = 1.0F;
	public static float scaleY = 1.0F;
	public static float offsetScale = 0.25F;
	public static float intensity = 1.0F;
	static int textureSize;
	TypedDefinition colorUniform;
	TypedDefinition sampleUniform;
	TypedDefinition transformUniform;
	TypedDefinition offsetUniform;
	TypedDefinition texelUniform;
	TypedDefinition textureUniform;
	AbstractCanvas indexBuffer;
	AbstractCanvas quadVertices;
	AbstractCanvas blurBuffer;
	AbstractCanvas compositeBuffer;
	AbstractCanvas colorBuffer;
	ElementList program;
	boolean ready;

	/**
	 * Short-circuit order means sync is enabled only after the context is known to be supported
	 * and loaded.
	 */
	final boolean isAvailable() {
		if (context.supported && context.isLoaded() && context.setSyncEnabled(true))
			return true;
		return false;
	}

	@Override
	final boolean isReady() {
		return ready;
	}

	@Override
	final void setRange(int start, int end) {
	}

	@Override
	final int passCount() {
		return 4;
	}

	@Override
	final void update(int pass, ClientHandler position, Texture2DSurface input, Refreshable layerData, Texture2DSurface output,
			boolean transform) {
		float texelOffset = context.getTexelOffset();
		float width = position.getWidth();
		float height = position.getHeight();
		Texture2DSurface buffer = input;
		// Holds three vertices of x, y, u, v. The triangle (-1,1), (-1,-3), (3,1) covers the whole
		// clip square, with texture coordinates running 0 to 1 inside it.
		float[] vertexData = { -1.0F, 1.0F, 0.0F, 0.0F, -1.0F, -3.0F, 0.0F, 2.0F, 3.0F, 1.0F, 2.0F, 0.0F };
		int target = (int) width;
		int view = (int) height;
		int texelWidth = (int) width;
		int texelHeight = (int) height;
		if (pass == 0) {
			target = 256;
			view = 256;
			program.isChildVisible(quadVertices);
			program.getItemCount();
		} else if (pass == 1) {
			target = 256;
			view = 256;
			texelWidth = target;
			texelHeight = view;
			program.isChildVisible(blurBuffer);
			program.getItemCount();
			program.drawCurrent(offsetUniform, scaleY / width, 0.0F, -1570489076);
		} else if (pass == 2) {
			target = 256;
			view = 256;
			texelWidth = target;
			texelHeight = view;
			program.isChildVisible(blurBuffer);
			program.getItemCount();
			program.drawCurrent(offsetUniform, 0.0F, scaleY / height, 895542574);
		} else if (pass == 3) {
			program.isChildVisible(compositeBuffer);
			buffer = output;
			program.drawCurrentWith(sampleUniform, 1, input, -1586296471);
			program.getItemCount();
		}
		// These scales shrink the triangle to the target region. With width 1024 and target 256,
		// xScale is 0.25 and the far x corner moves from 3 to 0.25*(3+1)-1 = 0.
		float xScale = (float) target / width;
		float yScale = (float) view / height;
		float xTexelScale = (float) texelWidth / width;
		float yTexelScale = (float) texelHeight / height;
		vertexData[8] = xScale * (vertexData[8] + 1.0F) - 1.0F;
		vertexData[5] = yScale * (vertexData[5] - 1.0F) + 1.0F;
		// Texture coordinates shrink only in passes 1 and 2, where texelWidth is 256, so a u of 2
		// becomes 0.5 at width 1024; passes 0 and 3 keep the full range.
		vertexData[10] *= xTexelScale;
		vertexData[7] *= yTexelScale;
		program.drawCurrentArray(transformUniform, vertexData, 51);
		program.drawCurrentWith(textureUniform, 0, buffer, -709560507);
		program.drawCurrentQuad(colorUniform, scaleX, offsetScale, intensity, 0.0F, -749411893);
		// Both the texel offset and the 256-sized ratio are taken relative to the full input size.
		program.drawCurrentQuad(texelUniform, texelOffset / width, texelOffset / height, 256.0F / width,
				256.0F / height, -14612883);
		context.clearRegion(0, 0, target, view);
		context.setBounds(0, 0, target, view);
	}

	@Override
	final void render(int pass) {
		program.reset();
	}

	@Override
	final boolean isFinished() {
		if (isAvailable()) {
			program = context.createProgram(StringTable.instance.getString(3345));
			if (program == null)
				return false;
			try {
				textureUniform = program.requireNamedItem(StringTable.instance.getString(2860), -490582709);
				sampleUniform = program.requireNamedItem(StringTable.instance.getString(3357), 1106954447);
				colorUniform = program.requireNamedItem(StringTable.instance.getString(3367), 903814817);
				offsetUniform = program.requireNamedItem(StringTable.instance.getString(3374), 1499503394);
				texelUniform = program.requireNamedItem(StringTable.instance.getString(3385), 348725520);
				transformUniform = program.requireNamedItem(StringTable.instance.getString(2906), -1410472149);
				program.getChildByName(StringTable.instance.getString(3410), -51);
				indexBuffer = program.getChildByName(StringTable.instance.getString(3415), -32);
				quadVertices = program.getChildByName(StringTable.instance.getString(3433), -69);
				blurBuffer = program.getChildByName(StringTable.instance.getString(3444), -25);
				compositeBuffer = program.getChildByName(StringTable.instance.getString(3449), -20);
				colorBuffer = program.getChildByName(StringTable.instance.getString(3459), -52);
			} catch (NamedResource except) {
				return false;
			} catch (MessageHolder except) {
				return false;
			}
			// ready is set only after all five children report ready.
			if (!indexBuffer.isReady())
				return false;
			if (!quadVertices.isReady())
				return false;
			if (!blurBuffer.isReady())
				return false;
			if (!compositeBuffer.isReady())
				return false;
			if (!colorBuffer.isReady())
				return false;
			ready = true;
			return true;
		}
		return false;
	}

	@Override
	final int depth() {
		return 1;
	}

	@Override
	final void dispose() {
	}

	public ShaderPass(AbstractRenderer2 renderer) {
		super(renderer);
	}

	@Override
	final boolean isFull() {
		return false;
	}

	static {
		// Equals the 256 target size that passes 0 to 2 use.
		textureSize = 256;
	}
}
