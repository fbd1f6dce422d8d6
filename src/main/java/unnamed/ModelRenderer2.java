package unnamed;

public final class ModelRenderer2 extends ActorBase {
	
	// Applies the shared pipeline state and issues the draw call.
	private final void buildCommands() {
		toolkit.resetState();
		toolkit.setModelMatrix(modelMatrix);
		toolkit.setMatrices(Matrix4.IDENTITY, Matrix4.IDENTITY, modelMatrix);
		toolkit.setTextureUnit(0);
		toolkit.bindTexture(baseTexture);
		toolkit.setColorMode(0, Mode2.TWO);
		toolkit.setAlphaMode(0, Mode2.TWO);
		toolkit.setColorMode(1, Mode2.ONE);
		toolkit.setAlphaMode(1, Mode2.ONE);
		toolkit.textureMatrix().set(baseTextureMatrix);
		toolkit.setPriority(Priority.lowest);
		toolkit.setConstant(0, color);
		toolkit.setVertexBuffer(vertexBuffer);
		// Draws primitiveCount primitives from the vertex buffer bound just above.
		toolkit.drawPrimitives(StatusType.WAIT, primitiveCount, 2);
	}
	
	/**
	 * id becomes the start and generation becomes the length.
	 */
	@Override public final void onPlace(int id, int generation) {
		toolkit.setStart(id);
		toolkit.setLength(generation);
	}

	public ModelRenderer2(RenderConfig context) {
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
		toolkit.setTextureUnit(1);
		toolkit.bindTexture(overlayTexture);
		toolkit.textureMatrix().set(overlayTextureMatrix);
		toolkit.setPriority(Priority.lowest);
		toolkit.setBlend(ShaderParams.source, ShaderParams.destination);
		toolkit.setColorMode(0, Mode2.DEFAULT);
		buildCommands();
		toolkit.setTextureUnit(1);
		toolkit.restoreState();
	}
}
