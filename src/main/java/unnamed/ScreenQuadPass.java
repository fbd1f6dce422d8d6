/*
 * Draws one screen-covering pass through a shader program, controlled by static zoom and pan
 * values shared by all instances. isFinished must succeed before update is used: it creates the
 * program, binds the named items and sets loaded, which isReady reports. update builds a single
 * oversized triangle sized to the viewport, then feeds it and the zoom and pan values to the
 * program.
 */
package unnamed;

public class ScreenQuadPass extends RenderPass {

   AbstractCanvas canvas;
   TypedDefinition panTex;
   TypedDefinition colorPass;
   TypedDefinition borderPass;
   public static float zoomX = 1.0F;
   ElementList program;
   TypedDefinition sourceTex;
   TypedDefinition overlayTex;
   public static float panX = 0.0F;
   public static float zoomY = 1.0F;
   public static float panY = 0.0F;
   public static float zoomZ = 1.0F;
   boolean loaded;


   public ScreenQuadPass(AbstractRenderer2 context) {
      super(context);
   }

   private final boolean hasAssets() {
      return this.context.initialized && this.context.isReady();
   }

   @Override
   final boolean isFull() {
      // The comparisons are exact, so any change to zoom or pan, however small, makes this false.
      return zoomX == 1.0F && panX == 0.0F && zoomY == 1.0F && panY == 0.0F && zoomZ == 1.0F;
   }

   @Override
   final void setRange(int start, int end) {}

   @Override
   final void dispose() {}

   @Override
   final void render(int dummy) {
      this.program.reset();
   }

   @Override
   final boolean isFinished() {
      // This returns false, so the caller can try again, while the context is not ready, the
      // program cannot be created, a named item is missing or the canvas is not ready.
      if(!this.hasAssets()) {
         return false;
      } else {
         this.program = this.context.createProgram(StringTable.instance.getString(2847));
         if(this.program == null) {
            return false;
         } else {
            try {
               this.colorPass = this.program.requireNamedItem(StringTable.instance.getString(2860), -1459431105);
               this.overlayTex = this.program.requireNamedItem(StringTable.instance.getString(2869), -1990650483);
               this.panTex = this.program.requireNamedItem(StringTable.instance.getString(2881), -1636781067);
               this.borderPass = this.program.requireNamedItem(StringTable.instance.getString(2894), -805862390);
               this.sourceTex = this.program.requireNamedItem(StringTable.instance.getString(2906), -1897382338);
               this.canvas = this.program.getChildByName(StringTable.instance.getString(2922), -627380732);
            } catch (LoadException ex) {
               return false;
            }

            if(!this.canvas.isReady()) {
               return false;
            } else {
               this.loaded = true;
               return true;
            }
         }
      }
   }

   @Override
   final int passCount() {
      return 1;
   }

   @Override
   final int depth() {
      return 1;
   }

   @Override
   final void update(int dummy, ClientHandler viewport, Texture2DSurface colorSource, Refreshable listener, Texture2DSurface depthSource, boolean useTarget) {
      float texelOffset = this.context.getTexelOffset();
      float width = viewport.getWidth();
      float height = viewport.getHeight();
      // Converts the texel offset from pixels to clip space, where 2 units span the viewport. For
      // example, an offset of 0.5 and width 1000 give 0.001.
      float offsetX = texelOffset * 2.0F / width;
      float offsetY = -texelOffset * 2.0F / height;
      // There are three vertices of four floats each: x, y, u and v. The triangle at (-1, 1), (-1,
      // -3) and (3, 1) covers the whole clip square. Because u and v reach 2 at its far corners,
      // they are 1 at the screen edges.
      float[] vertices = new float[]{-1.0F + offsetX, 1.0F + offsetY, 0.0F, 0.0F, -1.0F + offsetX, -3.0F + offsetY, 0.0F, 2.0F, 3.0F + offsetX, 1.0F + offsetY, 2.0F, 0.0F};
      int widthPx = (int)width;
      int heightPx = (int)height;
      int targetWidth = useTarget?this.context.getTarget(-509961204).getWidth():widthPx;
      int targetHeight = useTarget?this.context.getTarget(2016822873).getHeight():heightPx;
      this.program.isChildVisible(this.canvas);
      this.program.getItemCount();
      // This is the ratio of the truncated integer size to the float size, which is at most 1 for
      // a positive size. For example, width 1000.5 gives 1000 / 1000.5.
      float scaleX = widthPx / width;
      float scaleY = heightPx / height;
      float texScaleX = targetWidth / width;
      float texScaleY = targetHeight / height;
      // Index 8 is the x of the third vertex and index 5 is the y of the second vertex. Scaling
      // each about -1 or 1 keeps the left and top edges fixed. Indices 10 and 7 are the matching u
      // and v. For example, a viewport 1024 wide with a target 2048 wide makes u at index 10 equal
      // to 4.
      vertices[8] = (vertices[8] + 1.0F) * scaleX - 1.0F;
      vertices[5] = (vertices[5] - 1.0F) * scaleY + 1.0F;
      vertices[10] = vertices[10] * texScaleX;
      vertices[7] = vertices[7] * texScaleY;
      this.program.drawCurrentArray(this.sourceTex, vertices, 1264857165);
      this.program.drawCurrentWith(this.colorPass, 0, colorSource, -124);
      this.program.drawCurrent(this.overlayTex, zoomX, 102);
      this.program.drawCurrentQuad(this.panTex, panX, zoomY, panY, zoomZ, -2045109834);
      this.program.drawCurrentQuad(this.borderPass, 0.0F, 0.0F, 0.0F, 0.0F, -1895989281);
      this.context.setRange(0, 0, widthPx, heightPx);
   }

   @Override
   final boolean isReady() {
      return this.loaded;
   }

}
