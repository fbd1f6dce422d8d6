package unnamed;

public final class GLRenderer extends RenderPipeline {

  /**
   * Resets unit 0 and leaves it selected. Callers set their unit 1 ops before calling this.
   */
  private final void setupRenderState() {
    context.selectUnit(0);
    context.bind(renderer);
    context.setColorOp(0, RenderSettings.unitZeroOp);
    context.setAlphaOp(0, RenderSettings.unitZeroOp);
    context.setSources(ShaderParams.defaultSource, ShaderParams.defaultSource);
    context.matrixStack().load(matrix);
    context.setState(Priority.lowest);
  }

  @Override
  public final void setMatrix(Matrix4 transform) {
    context.setTransform(transform, context.modelView, context.projection);
  }

  @Override
  public final void setLayer(int layer) {
    context.setColorOp(1, RenderSettings.layerOp);
    context.setAlphaOp(1, RenderSettings.layerOp);
    this.setupRenderState();
    // Both counts scale with layer. For example, layer 3 passes 12 and 6.
    context.drawIndexed(StatusType.DONE, 0, layer * 4, 0, layer * 2);
  }

  @Override
  public final void setVisible(boolean visible) {
    // The texture mode is set before setupRenderState, which then selects unit 0 again.
    context.useTexture(mode);
    context.setColorOp(1, RenderSettings.visibleOp);
    context.setAlphaOp(1, RenderSettings.visibleOp);
    this.setupRenderState();
    context.flush();
  }

  public GLRenderer(AbstractRenderer2 surface) {
    super(surface);
  }
}
