package unnamed;

/**
 * Each setup selects stage 0, sets blend and per-stage color and alpha modes, then draws through
 * configure.
 */
public class RendererSetup extends RenderPass {

	public RendererSetup(AbstractRenderer2 renderer) {
		super(renderer);
	}

	@Override
	public final void setupFlat(boolean flag) {
		renderer.selectStage(0);
		renderer.setColorMode(0, Mode2.TWO);
		renderer.setAlphaMode(0, Mode2.TWO);
		renderer.setColorMode(1, Mode2.THREE);
		renderer.setAlphaMode(1, Mode2.THREE);
		renderer.setBlend(ShaderParams.PRIMARY, ShaderParams.PRIMARY);
		configure();
	}

	/**
	 * Binds this pass's vertex source and transform, then draws with the state set just before.
	 */
	private final void configure() {
		renderer.bind(vertexSource);
		renderer.getTransform().set(transform);
		renderer.setPriority(Priority.normal);
		renderer.draw(StatusType.PENDING, firstVertex, vertexCount, firstIndex, primitiveCount);
	}

	@Override
	public final void setTransform(Matrix4 matrix) {
		// Passes the matrix together with the renderer's current view and projection transforms.
		renderer.applyTransform(matrix, renderer.viewTransform, this.renderer.projectionTransform);
	}

	/**
	 * setupBlended and setupTranslucent set identical state. setupFlat and setupOpaque differ only
	 * in the order of the calls.
	 */
	@Override
	public final void setupBlended(int dummy) {
		renderer.selectStage(0);
		renderer.setBlend(ShaderParams.PRIMARY, ShaderParams.SECONDARY);
		renderer.setColorMode(0, Mode2.TWO);
		renderer.setAlphaMode(0, Mode2.THREE);
		renderer.setColorMode(1, Mode2.THREE);
		renderer.setAlphaMode(1, Mode2.THREE);
		configure();
	}

	@Override
	public final void setupDefault() {
		// The default pass is the opaque setup.
		setupOpaque(0);
	}

	@Override
	public final void setupTranslucent(int dummy) {
		renderer.selectStage(0);
		renderer.setBlend(ShaderParams.PRIMARY, ShaderParams.SECONDARY);
		renderer.setColorMode(0, Mode2.TWO);
		renderer.setAlphaMode(0, Mode2.THREE);
		renderer.setColorMode(1, Mode2.THREE);
		renderer.setAlphaMode(1, Mode2.THREE);
		configure();
	}

	@Override
	public final void setupOpaque(int dummy) {
		renderer.selectStage(0);
		renderer.setBlend(ShaderParams.PRIMARY, ShaderParams.PRIMARY);
		renderer.setColorMode(0, Mode2.TWO);
		renderer.setAlphaMode(0, Mode2.TWO);
		renderer.setColorMode(1, Mode2.THREE);
		renderer.setAlphaMode(1, Mode2.THREE);
		configure();
	}

}
