/*
 * Declares a sprite's drawing primitives as abstract methods and adds final wrappers that fill in
 * arguments and delegate. Where a wrapper drops parameters, it passes mode 1, color 0, blend 1 or
 * alpha 1. The rotation methods turn a position, pivot, scale and angle into the top-left,
 * top-right and bottom-left corners, which they pass to drawTransformed or drawTexturedQuad.
 * getSize serves as the width throughout.
 */
package unnamed;

public abstract class SpriteRenderer
   implements Countable {
   public abstract void drawRegion(int x, int y, int width, int height, int color, int alpha);

   public final void drawSprite(int x, int y, int width, int height) {
      this.blit(x, y, width, height, 1, 0, 1, 1);
   }

   final void drawTexturedQuad(float x0, float y0, float x1, float y1, float x2, float y2, BlendSource source, int blend, int alpha) {
      this.drawTransformedTextured(x0, y0, x1, y1, x2, y2, 1, source, blend, alpha);
   }

   abstract void blit(int x, int y, int width, int height, int mode, int color, int blend, int alpha);

   public final void drawAt(int x, int y) {
      this.drawClipped(x, y, 1, 0, 1);
   }

   // The angle is a 16-bit fraction of a full turn; the scale is in units of 1/4096.
   final void rotateSprite(float x, float y, float pivotX, float pivotY, int scale, int angle, int mode, int color, int blend) {
      // A zero scale draws nothing.
      if (scale != 0) {
         // Masking to 16 bits makes 65536 a full turn, so 16384 is a quarter turn and 65536
         // behaves as 0.
         double radians = (2.0D * Math.PI * (double)(angle & '\uffff')) / 65536.0D;
         float sin = (float)Math.sin(radians) * (float)scale;
         float cos = (float)Math.cos(radians) * (float)scale;
         // Each corner is offset from the pivot, rotated, scaled by scale/4096 and added to x, y.
         // With pivot 0, scale 4096 and angle 16384 (sin 4096, cos 0), the top-right corner lands
         // at (x, y - width).
         float x0 = (-pivotX * cos + -pivotY * sin) / 4096.0F + x;
         float y0 = (pivotX * sin + -pivotY * cos) / 4096.0F + y;
         float x1 = ((this.getSize() - pivotX) * cos + -pivotY * sin) / 4096.0F + x;
         float y1 = (-(this.getSize() - pivotX) * sin + -pivotY * cos) / 4096.0F + y;
         float x2 = (-pivotX * cos + (this.getHeight() - pivotY) * sin) / 4096.0F + x;
         float y2 = (pivotX * sin + (this.getHeight() - pivotY) * cos) / 4096.0F + y;
         this.drawTransformed(x0, y0, x1, y1, x2, y2, mode, color, blend);
      }
   }

   public abstract void setPixels(int[] pixels);

   public final void rotateTextured(float x, float y, float pivotX, float pivotY, int scale, int angle, BlendSource source, int blend, int alpha) {
      if (scale != 0) {
         // Same corner math as rotateSprite, but the result goes to drawTexturedQuad with a blend
         // source instead of a color.
         double radians = (2.0D * Math.PI * (double)(angle & '\uffff')) / 65536.0D;
         float sin = (float)Math.sin(radians) * (float)scale;
         float cos = (float)Math.cos(radians) * (float)scale;
         float x0 = (-pivotX * cos + -pivotY * sin) / 4096.0F + x;
         float y0 = (pivotX * sin + -pivotY * cos) / 4096.0F + y;
         float x1 = ((this.getSize() - pivotX) * cos + -pivotY * sin) / 4096.0F + x;
         float y1 = (-(this.getSize() - pivotX) * sin + -pivotY * cos) / 4096.0F + y;
         float x2 = (-pivotX * cos + (this.getHeight() - pivotY) * sin) / 4096.0F + x;
         float y2 = (pivotX * sin + (this.getHeight() - pivotY) * cos) / 4096.0F + y;
         this.drawTexturedQuad(x0, y0, x1, y1, x2, y2, source, blend, alpha);
      }
   }

   abstract void drawQuad(float x0, float y0, float x1, float y1, float x2, float y2, int mode, int color, int blend, int alpha);

   @Override
   public abstract int getSize();

   public abstract void setPixel(int x, int y, int color);

   public final void drawRotatedCentered(float x, float y, int scale, int angle, int mode, int color, int blend) {
      // The pivot is half the width and half the height, so the sprite turns about its centre.
      this.rotateSprite(x, y, this.getSize() / 2.0F, this.getHeight() / 2.0F, scale, angle, mode, color, blend);
   }

   public abstract void drawTextured(int x, int y, BlendSource source, int blend, int alpha);

   public abstract void drawClipped(int x, int y, int mode, int color, int blend);

   public final void rotateCentered(float x, float y, int scale, int angle) {
      this.rotateSprite(x, y, this.getSize() / 2.0F, this.getHeight() / 2.0F, scale, angle, 1, 0, 1);
   }

   public final void drawBox(int x, int y, int width, int height) {
      this.drawTiled(x, y, width, height, 1, 0, 1);
   }

   public final void rotateTexturedCentered(float x, float y, int scale, int angle, BlendSource source, int blend, int alpha) {
      this.rotateTextured(x, y, this.getSize() / 2.0F, this.getHeight() / 2.0F, scale, angle, source, blend, alpha);
   }

   abstract void drawTransformedTextured(float x0, float y0, float x1, float y1, float x2, float y2, int mode, BlendSource source, int blend, int alpha);

   public abstract int getClipY();

   public abstract int getHeight();

   public abstract SlotTarget getTexture();

   public abstract void drawTiled(int x, int y, int width, int height, int mode, int color, int blend);

   public abstract int getClipX();

   public final void drawTransformed(float x0, float y0, float x1, float y1, float x2, float y2, int mode, int color, int blend) {
      this.drawQuad(x0, y0, x1, y1, x2, y2, mode, color, blend, 1);
   }

   public final void blitAt(int x, int y, int width, int height, int mode, int color, int blend) {
      this.blit(x, y, width, height, mode, color, blend, 1);
   }

   public abstract void fillRect(int x, int y, int width, int height);

   SpriteRenderer() {
   }
}
