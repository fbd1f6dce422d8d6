/*
 * Draws through the host's texture combiner: setLayer and setVisible each pick source-1 operands,
 * share setupRenderState for unit 0, then draw either a primitive range or a fullscreen quad.
 * setMatrix forwards a transform paired with the host's current world and default view matrices.
 */
package unnamed;

public final class GLRenderer extends RenderPipeline {

  /**
   * Resets unit 0 and leaves it selected. Callers set their source 1 ops before calling this.
   */
  private final void setupRenderState() {
    host.setActiveTextureUnit(0);
    host.bindTexture(texture);
    host.setColorOperand(0, Mode2.TWO);
    host.setAlphaOperand(0, Mode2.TWO);
    host.setCombineModes(ShaderParams.MODULATE, ShaderParams.MODULATE);
    host.getTextureMatrix().set(matrix);
    host.setPriority(Priority.lowest);
  }

  @Override
  public final void setMatrix(Matrix4 transform) {
    // Only the first matrix comes from the caller; world and view are read from the host's fields
    // at call time.
    host.setMatrices(transform, host.worldMatrix, host.defaultView);
  }

  @Override
  public final void setLayer(int layer) {
    host.setColorOperand(1, Mode2.THREE);
    host.setAlphaOperand(1, Mode2.THREE);
    this.setupRenderState();
    // The counts grow by 4 and 2 per layer, so layer 3 passes 12 and 6.
    host.drawPrimitivesRange(StatusType.DONE, 0, layer * 4, 0, layer * 2);
  }

  @Override
  public final void setVisible(boolean visible) {
    // The texture mode is set only on this path; setLayer leaves whatever mode is current.
    host.setTextureMode(mode);
    host.setColorOperand(1, Mode2.ONE);
    host.setAlphaOperand(1, Mode2.ONE);
    this.setupRenderState();
    host.drawFullscreenQuad();
  }

  public GLRenderer(AbstractRenderer2 surface) {
    super(surface);
  }
}
