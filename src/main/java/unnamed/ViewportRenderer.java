/*
 * Shader-driven effect layered on TextureEffect. The constructor allocates the matrices and
 * vectors and loads a shader only when the renderer is available and ready. loadTextures waits for
 * the camera's shaded texture, then looks up twelve named items and the pipeline child from the
 * program. render refreshes its defaults from the renderer every frame, sets each item and draws
 * last, so it depends on the items loadTextures resolves. applyLighting and applyTransform adjust
 * the light scale and the transform before delegating to the base class.
 */
package unnamed;

public class ViewportRenderer extends TextureEffect {
   public int timeX;
   Vector4 pitchMatrix;
   public int mode;
   TypedDefinition centerFrame;
   public Vector4 rotateMatrix;
   public Vector32 cameraMatrix;
   TypedDefinition depthFrame;
   public int timeZ;
   public Vector32 offsetMatrix;
   TypedDefinition leftFrame;
   public Vector32 lightMatrix;
   Vector4 scaleMatrix;
   float zoom;
   TypedDefinition rightFrame;
   public Matrix4 viewMatrix;
   public int timeY;
   TypedDefinition frontFrame;
   TypedDefinition sideFrame;
   TypedDefinition overlayFrame;
   public Matrix4 projMatrix;
   TypedDefinition baseFrame;
   public Vector4 tiltMatrix;
   Vector4 shiftMatrix;
   TypedDefinition topFrame;
   TerrainTextureSet camera;
   TypedDefinition trailFrame;
   boolean useAlternate;
   TypedDefinition haloFrame;
   TypedDefinition bottomFrame;
   public int offsetX;

   @Override
   final void applyLighting(boolean flip) {
      try {
         // The factor grows as the light turns away from vertical: a y component of ±1 gives 1,
         // and 0 gives 3.
         float factor = 1.0F + (1.0F - Math.abs(this.renderer.lightDir[1])) * 2.0F;
         float savedScale = this.renderer.lightScale;
         this.renderer.lightScale *= factor;
         super.applyLighting(flip);
         // Restoring the saved scale keeps the multiplication from compounding over repeated
         // calls.
         this.renderer.lightScale = savedScale;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15378) + ')');
      }
   }

   @Override
   final void applyTransform(Matrix4 matrix) {
      try {
         Matrix4 scaled = new Matrix4();
         // Only x and y are scaled by zoom. z and w keep a factor of 1.
         scaled.setDiagonal(this.zoom, this.zoom, 1.0F, 1.0F);
         scaled.multiply(matrix, scaled);
         super.applyTransform(scaled);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15385) + ')');
      }
   }

   private final void setupDefaults(int i) {
      try {
         // 0.00024414062 equals 1/4096, and projMatrix takes this value on all four diagonal
         // entries.
         this.zoom = 0.00024414062F;
         int weight = 5;
         float alpha = 0.3F;
         float beta = 0.4F;
         float gamma = 0.1F;
         int shift = 8;
         this.projMatrix.setDiagonal(this.zoom, this.zoom, this.zoom, this.zoom);
         // The light direction is negated into the first three components, with 32 in the fourth.
         // The target position gets weight 5, and the third scale entry is 1 << 8, which is 256.
         this.shiftMatrix.set(-this.renderer.lightDir[0], -this.renderer.lightDir[1], -this.renderer.lightDir[2], 32.0F);
         this.pitchMatrix.set(this.renderer.targetX, this.renderer.targetY, this.renderer.targetZ, weight);
         this.scaleMatrix.set(gamma, beta, 1 << shift, alpha);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14924) + ')');
      }
   }

   public ViewportRenderer(AbstractRenderer2 renderer, TerrainTextureSet camera, boolean useAlt) throws LoadException {
      super(renderer);
      this.viewMatrix = new Matrix4();
      this.lightMatrix = new Vector32();
      this.shiftMatrix = new Vector4();
      this.pitchMatrix = new Vector4();
      this.scaleMatrix = new Vector4();
      this.rotateMatrix = new Vector4();
      this.offsetMatrix = new Vector32();
      this.tiltMatrix = new Vector4();
      this.cameraMatrix = new Vector32();
      this.projMatrix = new Matrix4();
      // zoom stays 0 until setupDefaults runs in render, so an earlier applyTransform scales
      // x and y by 0.
      this.zoom = 0.0F;
      new Matrix4();
      this.camera = camera;
      this.useAlternate = useAlt;
      // Both checks must pass, or no shader is loaded here.
      if(renderer.isAvailable() && renderer.isReady()) {
         String shaderName = StringTable.instance.getString(4100);
         this.loadShader(shaderName);
      }

   }

   /**
    * Defaults are rebuilt from the renderer every frame, and every layer is set before renderer.drawPrimitivesRange,
    * which must stay last.
    */
   public final void render(int i) {
      try {
         this.setupDefaults(1985693745);
         AbstractCanvas binding = this.program.getFirstVisibleChild(-1437671487);
         this.program.isChildVisible(binding);
         this.program.getItemCount();
         // Slot 0 takes the camera's shaded texture and slot 1 the renderer's current render
         // target.
         this.program.drawCurrentWith(this.baseFrame, 0, this.camera.shadedTex, -572281806);
         this.program.drawCurrentWith(this.frontFrame, 1, this.renderer.getRenderTarget(), -1260247991);
         this.program.drawCurrentValue(this.depthFrame, this.viewMatrix, 600012267);
         this.program.setCurrentValue(this.sideFrame, this.projMatrix, (byte)17);
         // The low two bits of mode give a speed of 1, 2, 4 or 8. The phase is speed*frameMode %
         // 40000 / 40000. For example, speed 2 with frameMode 30000 gives 0.5.
         int speed = 1 << (this.mode & 3);
         this.program.drawCurrentQuad(this.centerFrame, this.lightMatrix.x, this.lightMatrix.y, this.lightMatrix.z, speed * this.renderer.frameMode % 40000 / 40000.0F, 2032048310);
         this.program.drawCurrentRect(this.leftFrame, this.shiftMatrix, -1051400568);
         this.program.drawCurrentRect(this.rightFrame, this.pitchMatrix, -1384576078);
         this.program.drawCurrentRect(this.topFrame, this.scaleMatrix, 642247137);
         this.program.drawCurrentRect(this.trailFrame, this.rotateMatrix, -1615535867);
         this.program.drawCurrentAt(this.overlayFrame, this.offsetMatrix, -386546877);
         this.program.drawCurrentRect(this.haloFrame, this.tiltMatrix, 221024078);
         this.program.drawCurrentAt(this.bottomFrame, this.cameraMatrix, -386546877);
         this.renderer.drawPrimitivesRange(StatusType.DONE, this.timeX, this.offsetX, this.timeY, this.timeZ);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14938) + ')');
      }
   }

   @Override
   final boolean loadTextures() throws NamedResource, MessageHolder {
      try {
         // When the shaded texture is not ready, false is returned before any item is looked up,
         // so the stored items remain as they were.
         if(!this.camera.ensureShaded()) {
            return false;
         } else {
            String baseName = StringTable.instance.getString(3874);
            this.baseFrame = this.program.requireNamedItem(baseName, -921780111);
            String frontName = StringTable.instance.getString(3888);
            this.frontFrame = this.program.requireNamedItem(frontName, 606818732);
            String depthName = StringTable.instance.getString(3778);
            this.depthFrame = this.program.requireNamedItem(depthName, 1310649603);
            String sideName = StringTable.instance.getString(3902);
            this.sideFrame = this.program.requireNamedItem(sideName, 1954962863);
            String centerName = StringTable.instance.getString(3917);
            this.centerFrame = this.program.requireNamedItem(centerName, -238618670);
            String leftName = StringTable.instance.getString(3931);
            this.leftFrame = this.program.requireNamedItem(leftName, -457877765);
            String rightName = StringTable.instance.getString(3955);
            this.rightFrame = this.program.requireNamedItem(rightName, 442145451);
            String topName = StringTable.instance.getString(3980);
            this.topFrame = this.program.requireNamedItem(topName, -391677311);
            String trailName = StringTable.instance.getString(4021);
            this.trailFrame = this.program.requireNamedItem(trailName, 1386296488);
            String overlayName = StringTable.instance.getString(4036);
            this.overlayFrame = this.program.requireNamedItem(overlayName, -1148212701);
            String haloName = StringTable.instance.getString(4052);
            this.haloFrame = this.program.requireNamedItem(haloName, -755878477);
            String bottomName = StringTable.instance.getString(4069);
            this.bottomFrame = this.program.requireNamedItem(bottomName, 1321216707);
            // useAlternate picks one of two pipeline names. The non-alternate name is the same
            // string-table entry the constructor loads as its shader.
            String pipelineName = this.useAlternate?StringTable.instance.getString(4087):StringTable.instance.getString(4100);
            AbstractCanvas pipeline = this.program.getChildByName(pipelineName, -97);
            this.program.isChildVisible(pipeline);
            return true;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(4115) + ')');
      }
   }
}
