/*
 * Abstract base for grid-placed actors: keeps the renderer passed at construction plus texture,
 * batch and matrix slots, while subclasses supply placement, per-step updates and reset.
 */
package unnamed;

public abstract class ActorBase {

  protected AbstractRenderer2 baseRenderer;
  public TextureBinding spriteA;
  public TextureBinding spriteB;
  public VertexBatchHandle spriteC;
  public Matrix4 listD = new Matrix4();
  public Matrix4 listF = new Matrix4();
  public Matrix4 listJ = new Matrix4();
  public int counter;
  public VertexArrayState attachment;

  public abstract void onPlace(int x, int y);

  public abstract void onStep();

  public abstract void onReset();

  ActorBase(AbstractRenderer2 renderer) {
    this.baseRenderer = renderer;
  }
}
