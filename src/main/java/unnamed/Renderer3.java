package unnamed;

public class Renderer3 extends BaseLoader {
   @Override
   public final void update() {
      // Every update resets transforms to identity and sets fixed blend and shader state for both
      // blend slots.
      this.context.setMatrices(Matrix4.IDENTITY, Matrix4.IDENTITY, Matrix4.IDENTITY);
      this.context.setStateFlag(0);
      this.context.setOutput(this.output);
      this.context.setBlendSrc(0, Mode2.ONE);
      this.context.setBlendDst(0, Mode2.ONE);
      this.context.setBlendSrc(1, Mode2.THREE);
      this.context.setBlendDst(1, Mode2.THREE);
      this.context.setShaderParams(ShaderParams.MODULATE, ShaderParams.MODULATE);
   }

   public Renderer3(AbstractRenderer2 renderer) {
      super(renderer);
   }
}
