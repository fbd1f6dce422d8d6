/*
 * A BaseLoader whose update sets all three context matrices to identity and binds output on
 * texture unit 0. It then sets color and alpha operands 0 and 1 and selects MODULATE for both
 * combine modes.
 */
package unnamed;

public class Renderer3 extends BaseLoader {
   @Override
   public final void update() {
      this.context.setMatrices(Matrix4.IDENTITY, Matrix4.IDENTITY, Matrix4.IDENTITY);
      this.context.setActiveTextureUnit(0);
      this.context.bindTexture(this.output);
      this.context.setColorOperand(0, Mode2.ONE);
      this.context.setAlphaOperand(0, Mode2.ONE);
      this.context.setColorOperand(1, Mode2.THREE);
      this.context.setAlphaOperand(1, Mode2.THREE);
      this.context.setCombineModes(ShaderParams.MODULATE, ShaderParams.MODULATE);
   }

   public Renderer3(AbstractRenderer2 renderer) {
      super(renderer);
   }
}
