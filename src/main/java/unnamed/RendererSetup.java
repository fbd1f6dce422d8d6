/*
 * Configures the combine state of texture unit 0 in one of two ways, then draws with this effect's
 * texture, transform and vertex range. Each state method ends in configure, so setup and drawing
 * happen in one call. draw runs the same setup as setFrameAlt.
 */
package unnamed;

public class RendererSetup extends BaseEffect {

	public RendererSetup(AbstractRenderer2 renderer) {
		super(renderer);
	}

	@Override
	public final void setVariant(boolean flag) {
		renderer.setActiveTextureUnit(0);
		renderer.setColorOperand(0, Mode2.TWO);
		renderer.setAlphaOperand(0, Mode2.TWO);
		renderer.setColorOperand(1, Mode2.THREE);
		renderer.setAlphaOperand(1, Mode2.THREE);
		// Both combine modes are MODULATE here. Operand 0 is TWO and operand 1 is THREE, for color
		// and alpha alike.
		renderer.setCombineModes(ShaderParams.MODULATE, ShaderParams.MODULATE);
		configure();
	}

	/**
	 * Binds this pass's texture and texture transform, then draws with the state set just before.
	 */
	private final void configure() {
		renderer.bindTexture(baseTexture);
		renderer.getTextureMatrix().set(auxTransform);
		renderer.setPriority(Priority.normal);
		renderer.drawPrimitivesRange(StatusType.DONE, vertexStart, vertexCount, indexStart, primitiveCount);
	}

	@Override
	public final void setTransform(Matrix4 matrix) {
		// Uses the given matrix with the renderer's own world matrix and default view.
		renderer.setMatrices(matrix, renderer.worldMatrix, this.renderer.defaultView);
	}

	/**
	 * setFrame and drawOffset set identical state. setVariant and setFrameAlt differ only
	 * in the order of the calls.
	 */
	@Override
	public final void setFrame(int dummy) {
		renderer.setActiveTextureUnit(0);
		// Unlike setVariant, the second combine mode is REPLACE, and alpha operand 0 is THREE
		// rather than TWO.
		renderer.setCombineModes(ShaderParams.MODULATE, ShaderParams.REPLACE);
		renderer.setColorOperand(0, Mode2.TWO);
		renderer.setAlphaOperand(0, Mode2.THREE);
		renderer.setColorOperand(1, Mode2.THREE);
		renderer.setAlphaOperand(1, Mode2.THREE);
		configure();
	}

	@Override
	public final void draw() {
		setFrameAlt(0);
	}

	@Override
	public final void drawOffset(int dummy) {
		renderer.setActiveTextureUnit(0);
		renderer.setCombineModes(ShaderParams.MODULATE, ShaderParams.REPLACE);
		renderer.setColorOperand(0, Mode2.TWO);
		renderer.setAlphaOperand(0, Mode2.THREE);
		renderer.setColorOperand(1, Mode2.THREE);
		renderer.setAlphaOperand(1, Mode2.THREE);
		configure();
	}

	@Override
	public final void setFrameAlt(int dummy) {
		renderer.setActiveTextureUnit(0);
		renderer.setCombineModes(ShaderParams.MODULATE, ShaderParams.MODULATE);
		renderer.setColorOperand(0, Mode2.TWO);
		renderer.setAlphaOperand(0, Mode2.TWO);
		renderer.setColorOperand(1, Mode2.THREE);
		renderer.setAlphaOperand(1, Mode2.THREE);
		configure();
	}

}
