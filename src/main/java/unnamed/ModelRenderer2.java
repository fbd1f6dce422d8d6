package unnamed;

public final class ModelRenderer2 extends ActorBase {
	
	// Applies the shared pipeline state and issues the draw call.
	private final void buildCommands() {
		baseRenderer.resetState();
		baseRenderer.flipMatrixY(listD);
		baseRenderer.setMatrices(Matrix4.IDENTITY, Matrix4.IDENTITY, listD);
		baseRenderer.setActiveTextureUnit(0);
		baseRenderer.bindTexture(spriteB);
		baseRenderer.setColorOperand(0, Mode2.TWO);
		baseRenderer.setAlphaOperand(0, Mode2.TWO);
		baseRenderer.setColorOperand(1, Mode2.ONE);
		baseRenderer.setAlphaOperand(1, Mode2.ONE);
		baseRenderer.getTextureMatrix().set(listF);
		baseRenderer.setPriority(Priority.lowest);
		baseRenderer.bindVertexBuffer(0, spriteC);
		baseRenderer.bindVertexLayout(attachment);
		// Draws two primitives from vertex counter of the vertex buffer bound just above.
		baseRenderer.drawPrimitives(StatusType.WAIT, counter, 2);
	}
	
	/**
	 * id selects the combine preset (0 to 4) and generation is the ARGB texture colour.
	 */
	@Override public final void onPlace(int id, int generation) {
		baseRenderer.setCombinePreset(id);
		baseRenderer.setTextureMode(generation);
	}

	public ModelRenderer2(AbstractRenderer2 context) {
		super(context);
	}

	@Override public final void onStep() {
		buildCommands();
	}

	/**
	 * Unit 1 gets the overlay texture, matrix and blend before the shared pass draws. Unit 1 is
	 * selected again before the saved state is restored.
	 */
	@Override public final void onReset() {
		baseRenderer.setActiveTextureUnit(1);
		baseRenderer.bindTexture(spriteA);
		baseRenderer.getTextureMatrix().set(listJ);
		baseRenderer.setPriority(Priority.lowest);
		baseRenderer.setCombineModes(ShaderParams.source, ShaderParams.destination);
		baseRenderer.setColorOperand(0, Mode2.ZERO);
		buildCommands();
		baseRenderer.setActiveTextureUnit(1);
		baseRenderer.restoreState();
	}
}
