/*
 * Drives texture-coordinate generation on texture unit 1 so that a second texture scrolls with
 * time. The constructor records display list 0 to enable generation and list 1 to disable it.
 * setVisible runs list 0; setSize sets the generation planes from a flags word and the renderer
 * time on each call; reset runs list 1 and unbinds unit 1. Each method that selects unit 1
 * switches back to unit 0 before returning.
 */
package unnamed;

import prinevio.OpenGL;

public class TexGenScroller extends Widget {
   ChannelCache settings;
   DisplayList displayList;
   static char enableList = 0;
   static char disableList = 1;
   static float[] texGenParams = new float[4];


   TexGenScroller(GLContext context, ChannelCache settings) {
      super(context);
      this.settings = settings;
      this.displayList = new DisplayList(context, 2);
      // list 0 enables texture coordinate generation, list 1 disables it
      this.displayList.newList(0);
      this.renderer.selectUnit(1);
      if(this.settings.useEyeLinear) {
         OpenGL.glTexGeni(8194, 9472, 9217);
         OpenGL.glEnable(3170);
      }

      OpenGL.glTexGeni(8192, 9472, 9216);
      OpenGL.glTexGeni(8193, 9472, 9216);
      OpenGL.glEnable(3168);
      OpenGL.glEnable(3169);
      this.renderer.selectUnit(0);
      this.displayList.endList();
      this.displayList.newList(1);
      this.renderer.selectUnit(1);
      if(this.settings.useEyeLinear) {
         OpenGL.glDisable(3170);
      }

      OpenGL.glDisable(3168);
      OpenGL.glDisable(3169);
      this.renderer.selectUnit(0);
      this.displayList.endList();
   }

   @Override
   final void setVisible(boolean visible) {
      this.displayList.callList((char)0);
      if(this.settings.useEyeLinear) {
         this.renderer.selectUnit(1);
         this.renderer.bindTexture(this.settings.texture);
         this.renderer.selectUnit(0);
      }

   }

   @Override
   final void setEnabled(boolean enabled) {}

   @Override
   final void draw(RenderCommand command, int value) {
      this.renderer.bindTexture(command);
      this.renderer.submit(value);
   }

   @Override
   final void setSize(int flags, int unused) {
      // Bits 0–1 and 3–4 pick speeds of 1–4 times 5e−4, the first one negative; bit 6 doubles the
      // scale; bit 7 picks the vertex axis for the first plane. For example, flags 3 gives a u
      // speed of −0.002.
      float uScrollSpeed = -5.0E-4F * (float)((flags & 3) + 1);
      float vScrollSpeed = 5.0E-4F * (float)((flags >> 3 & 3) + 1);
      float scale = (flags & 64) == 0?0.00048828125F:0.0009765625F;
      boolean eyeLinear = (flags & 128) != 0;
      this.renderer.selectUnit(1);
      if(eyeLinear) {
         // Plane (scale, 0, 0, 0) follows vertex x; the else branch follows z.
         texGenParams[0] = scale;
         texGenParams[1] = 0.0F;
         texGenParams[2] = 0.0F;
         texGenParams[3] = 0.0F;
      } else {
         texGenParams[0] = 0.0F;
         texGenParams[1] = 0.0F;
         texGenParams[2] = scale;
         texGenParams[3] = 0.0F;
      }

      OpenGL.glTexGenfv(8192, 9474, texGenParams, 0);
      texGenParams[0] = 0.0F;
      texGenParams[1] = scale;
      texGenParams[2] = 0.0F;
      // The % 1 keeps the offset's magnitude below one texture repeat however large time grows.
      texGenParams[3] = uScrollSpeed * this.renderer.time % 1.0F;
      OpenGL.glTexGenfv(8193, 9474, texGenParams, 0);
      if(!this.settings.useEyeLinear) {
         // When settings.useEyeLinear is false, the second direction animates by picking one of 16
         // frames, advancing 16 frames per unit of vScrollSpeed·time.
         int frame = (int)(vScrollSpeed * this.renderer.time * 16.0F);
         this.renderer.bindTexture(this.settings.frames[frame % 16]);
      } else {
         texGenParams[0] = 0.0F;
         texGenParams[1] = 0.0F;
         texGenParams[2] = 0.0F;
         texGenParams[3] = vScrollSpeed * this.renderer.time % 1.0F;
         OpenGL.glTexGenfv(8194, 9473, texGenParams, 0);
      }

      this.renderer.selectUnit(0);
   }

   @Override
   final void reset() {
      this.displayList.callList((char)1);
      this.renderer.selectUnit(1);
      // Unbinds the unit-1 texture that setVisible or setSize bound.
      this.renderer.bindTexture((RenderCommand)null);
      this.renderer.selectUnit(0);
   }

   @Override
   final boolean isReady() {
      return true;
   }
}
