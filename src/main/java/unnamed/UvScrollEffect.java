/*
 * Drives a scrolling-texture shader effect. updateScroll turns a packed flags int and the
 * renderer's frame counter into UV offset and scale vectors, plus either a tile binding or an
 * alpha value. render then uploads those values and two matrices to the shader parameters that
 * loadTextures located. The config.fastPath flag picks the same path in all three methods: an
 * animated canvas, an overlay texture and an alpha value, or a static canvas with a cycling tile
 * texture. render only reads the arrays, so updateScroll must run before it for the vectors to
 * follow time. decodeEffect is a separate static factory that builds one object per type id read
 * from a packet buffer.
 */
package unnamed;

public class UvScrollEffect extends TextureEffect {
	/**
	 * Canvas bound when config.fastPath is false; animatedTexture takes its place otherwise.
	 */
	AbstractCanvas staticTexture;

	TypedDefinition maskTexture;

	TypedDefinition overlayTexture;

	public Matrix4 scrollRate;

	TerrainTextureSet config;

	TypedDefinition detailTexture;

	public Matrix4 transform = new Matrix4();

	TypedDefinition baseTexture;

	TypedDefinition layerTexture;

	TypedDefinition highlightTexture;

	/**
	 * Uploaded as one Vector4 to highlightTexture; flag bit 128 puts the offset step in component
	 * 0, otherwise in component 2.
	 */
	float[] uvOffsets;

	/**
	 * Uploaded to layerTexture: component 1 holds the offset step and component 3 the wrapped
	 * horizontal scroll.
	 */
	float[] uvScales;

	AbstractCanvas animatedTexture;

	/**
	 * Written only on the fast path, so the other path keeps uploading its last value, which is 0
	 * if it was never set.
	 */
	float alphaLevel;

	/**
	 * Blend factors and wrap modes, passed unchanged to drawPrimitivesRange at the end of render.
	 */
	public int blendSrc;

	public int blendDst;

	public int wrapS;

	public int wrapT;

	public final void updateScroll(final int flags, int dummy, byte dummy1) {
		try {
			// Bits 0-1 of flags pick a multiplier of 1 to 4, so flags 2 gives -0.0015 per frame. U
			// uses a negative step, while V uses bits 3-4 the same way with a positive step.
			final float speedU = -0.0005F * (1 + (flags & 3));
			final float speedV = 0.0005F * ((flags >> 3 & 3) + 1);
			// Bit 6 doubles the step from 1/2048 to 1/1024.
			final float offsetStep = (flags & 64) == 0 ? 0.00048828125F : 0.0009765625F;
			boolean shift = (flags & 128) != 0;
			if (shift) {
				uvOffsets[0] = offsetStep;
				uvOffsets[1] = 0.0F;
				uvOffsets[2] = 0.0F;
				uvOffsets[3] = 0.0F;
			}
			else {
				uvOffsets[0] = 0.0F;
				uvOffsets[1] = 0.0F;
				uvOffsets[2] = offsetStep;
				uvOffsets[3] = 0.0F;
			}
			uvScales[0] = 0.0F;
			uvScales[1] = offsetStep;
			uvScales[2] = 0.0F;
			// Java's float remainder keeps the sign of the dividend, so for a non-negative
			// frameMode this lies in (-1, 0]. For example, flags 0 at frameMode 3000 gives -1.5 %
			// 1 = -0.5.
			uvScales[3] = speedU * renderer.frameMode % 1.0F;

			if (!config.fastPath) {
				// Selects one of 16 tiles cyclically. For example, speedV 0.001 at frameMode 5500
				// gives 88, which is tile 8.
				final int texelIndex = (int) (renderer.frameMode * speedV * 16.0F);
				renderer.bindTexture(config.tilesSecondary[texelIndex % 16]);
			}
			else {
				// Computed in double and then narrowed. speedV 0.0005 at frameMode 3000 gives 1.5
				// % 1 = 0.5, so the value cycles through [0, 1) for a non-negative frameMode.
				alphaLevel = (float) ((double) speedV * renderer.frameMode % 1.0);
			}
		}
		catch (RuntimeException runtimeexception) {
			// Any runtime failure is rethrown, wrapped with a context string from StringTable;
			// every method in the document does the same.
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(21393) + ')');
		}
	}

	/**
	 * Binds the canvas chosen by the same fastPath test that loadTextures used, then uploads every
	 * parameter and draws. The vectors are fresh copies of uvOffsets, uvScales and alphaLevel as
	 * updateScroll last left them.
	 */
	@Override
	public final void render(int dummy) {
		try {
			if (config.fastPath) {
				program.isChildVisible(animatedTexture);
			}
			else {
				program.isChildVisible(staticTexture);
			}

			// The canvas is bound before getItemCount, and all parameters are applied after it.
			program.getItemCount();

			if (config.fastPath) {
				// The overlay texture is fed only on the fast path, from config.secondaryTex.
				program.drawCurrentWith(overlayTexture, 0, config.secondaryTex, -1892543284);
			}

			// scrollRate and transform are public and are read here on every call, so changes made
			// between frames show on the next render.
			program.drawCurrentValue(baseTexture, scrollRate, 600012267);
			program.drawCurrentValue(detailTexture, transform, 600012267);
			program.drawCurrentRect(highlightTexture, new Vector4(uvOffsets[0], uvOffsets[1], uvOffsets[2], uvOffsets[3]), 1385384483);
			program.drawCurrentRect(layerTexture, new Vector4(uvScales[0], uvScales[1], uvScales[2], uvScales[3]), 560835049);
			program.drawCurrentRect(maskTexture, new Vector4(alphaLevel, 0.0F, 0.0F, 0.0F), -247168453);
			renderer.drawPrimitivesRange(StatusType.DONE, blendSrc, blendDst, wrapS, wrapT);
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(21379) + ')');
		}
	}

	/**
	 * Allocates the matrix and both four-element arrays before any shader work, so updateScroll
	 * and render can index them even when no shader is loaded. The shader is loaded only when the
	 * config reports ready and the renderer reports support.
	 */
	public UvScrollEffect(final AbstractRenderer2 renderer, TerrainTextureSet config) throws LoadException {
		super(renderer);
		scrollRate = new Matrix4();
		uvOffsets = new float[4];
		uvScales = new float[4];
		this.config = config;
		if (this.config.isReady() && renderer.isSupported()) {
			loadShader(StringTable.instance.getString(3517));
		}
	}

	/**
	 * Resolves the six named shader parameters, then looks up only the canvas its fastPath path
	 * needs; the other canvas field is not set. Returns true once every lookup has finished.
	 */
	@Override
	boolean loadTextures() throws NamedResource, MessageHolder {
		try {
			baseTexture = program.requireNamedItem(StringTable.instance.getString(3766), -2088418999);
			detailTexture = program.requireNamedItem(StringTable.instance.getString(3778), -363138804);
			highlightTexture = program.requireNamedItem(StringTable.instance.getString(3788), 1661649711);
			layerTexture = program.requireNamedItem(StringTable.instance.getString(3805), 2031421483);
			maskTexture = program.requireNamedItem(StringTable.instance.getString(3822), 293420542);
			overlayTexture = program.requireNamedItem(StringTable.instance.getString(3827), 2054271289);
			if (config.fastPath) {
				animatedTexture = program.getChildByName(StringTable.instance.getString(3843), -79);
				program.isChildVisible(animatedTexture);
			}
			else {
				staticTexture = program.getChildByName(StringTable.instance.getString(3855), -52);
				program.isChildVisible(staticTexture);
			}
			return true;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(3867) + ')');
		}
	}

	/**
	 * Reads one unsigned byte, maps it to an ActionType and builds the matching object, whose
	 * constructor goes on reading from the same buffer. Type ids with no case, such as 7 and 18,
	 * return null and leave the buffer just past the id byte.
	 */
	static final RenderableBase decodeEffect(final PacketBuffer buffer, byte b) {
		try {
			final ActionType type = ResourceLoader2.findById(buffer.readUnsignedByte(), -707576455);
			RenderableBase effect = null;
			switch (type.typeId) {
				case 1: {
					effect = new LocationDef(buffer);
					break;
				}
				case 2: {
					effect = new SceneState(buffer);
					break;
				}
				case 3: {
					effect = new FrameDescriptor(buffer);
					break;
				}
				case 4: {
					effect = new ComponentDefinition(buffer);
					break;
				}
				case 5: {
					// Ids 5 and 11 share this class and differ only in the boolean. Ids 8, 13, 14
					// and 21 likewise share SpawnedObjectDef with the flag pairs (1,0), (1,1),
					// (0,0) and (0,1).
					effect = new ScriptEventNode(buffer, true);
					break;
				}
				case 6: {
					effect = new CameraSetup(buffer);
					break;
				}
				case 8: {
					effect = new SpawnedObjectDef(buffer, 1, 0);
					break;
				}
				case 9: {
					effect = new ChatCommand(buffer);
					break;
				}
				case 10: {
					effect = new ModelDrawable(buffer);
					break;
				}
				case 11: {
					effect = new ScriptEventNode(buffer, false);
					break;
				}
				case 12: {
					effect = new TileRenderer3(buffer);
					break;
				}
				case 13: {
					effect = new SpawnedObjectDef(buffer, 1, 1);
					break;
				}
				case 14: {
					effect = new SpawnedObjectDef(buffer, 0, 0);
					break;
				}
				case 15: {
					effect = new WidgetRenderer(buffer);
					break;
				}
				case 16: {
					effect = new ProjectileRenderer(buffer);
					break;
				}
				case 17: {
					effect = new SpriteTextureLoader(buffer);
					break;
				}
				case 19: {
					effect = new TextRenderer(buffer);
					break;
				}
				case 20: {
					effect = new ParticleRenderer(buffer);
					break;
				}
				case 21: {
					effect = new SpawnedObjectDef(buffer, 0, 1);
					break;
				}
				case 22: {
					effect = new OpcodeHandler(buffer);
					break;
				}
				case 23: {
					effect = new MinimapRenderer(buffer);
					break;
				}
				case 24: {
					effect = new ScriptRenderOp(buffer);
					break;
				}
				case 25: {
					effect = new TaskEntry(buffer);
					break;
				}
				case 26: {
					effect = new SpotAnimation(buffer);
					break;
				}
				case 27: {
					effect = new SpriteTile(buffer);
					break;
				}
				case 28: {
					effect = new ColorLookup(buffer);
					break;
				}
				case 29: {
					effect = new SortableRenderCommand(buffer);
					break;
				}
				case 30: {
					effect = new GroupRenderer(buffer);
					break;
				}
			}
			return effect;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-12342) + ')');
		}
	}
}
