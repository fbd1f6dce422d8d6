/*
 * Render pass that, when the context reports texture combiners, records two OpenGL display lists
 * at construction and later replays them to switch an extra texture stage on texture unit 1 on and
 * off. setVisible switches the stage on only when the lists exist, a matrix state is available and
 * visibility is requested, and records that in environmentActive; reset reads that flag to choose
 * the matching teardown. Without combiners displayList stays null, so environmentActive is never
 * set and reset never calls the lists.
 */
package unnamed;

import prinevio.OpenGL;

public class EnvironmentMapPass extends Widget {
   static char disableListId = 1;
   boolean environmentActive = false;
   DisplayList displayList;
   static char enableListId = 0;

   @Override
   final void setVisible(boolean enabled) {
      MatrixState matrixState = this.renderer.getMatrixState();
      if(this.displayList != null && matrixState != null && enabled) {
         this.displayList.callList(enableListId);
         this.renderer.selectUnit(1);
         this.renderer.bindTexture(matrixState);
         // Loads the renderer's current matrix into the texture matrix for unit 1, then returns to
         // modelview mode and unit 0 so that later drawing starts from the usual state.
         OpenGL.glMatrixMode(5890);
         OpenGL.glLoadMatrixf(this.renderer.matrices.getArray(this.renderer.matrixIndex), 0);
         OpenGL.glMatrixMode(5888);
         this.renderer.selectUnit(0);
         this.environmentActive = true;
      } else {
         // Fallback path: only the combine factors change and the flag stays false, so reset
         // restores the factors instead of calling the disable list.
         this.renderer.setCombineFactors(0, 34168, 770);
      }
   }

   @Override
   final boolean isReady() {
      return true;
   }

   @Override
   final void setEnabled(boolean enabled) {
      this.renderer.setTextureCombine(8448, 7681);
   }

   @Override
   final void setSize(int width, int height) {
   }

   @Override
   final void draw(RenderCommand command, int pass) {
      this.renderer.bindTexture(command);
      this.renderer.setPass(pass);
   }

   EnvironmentMapPass(GLContext context) {
      super(context);
      if(context.hasCombiners) {
         // List 0 turns on reflection-map texture generation, list 1 turns it off again.
         this.displayList = new DisplayList(context, 2);
         this.displayList.newList(enableListId);
         this.renderer.selectUnit(1);
         this.renderer.setTextureCombine(34165, 7681);
         this.renderer.setCombineSources(2, 34168, 770);
         this.renderer.setCombineFactors(0, 34167, 770);
         OpenGL.glTexGeni(8192, 9472, 34066);
         OpenGL.glTexGeni(8193, 9472, 34066);
         OpenGL.glTexGeni(8194, 9472, 34066);
         OpenGL.glEnable(3168);
         OpenGL.glEnable(3169);
         OpenGL.glEnable(3170);
         this.renderer.selectUnit(0);
         this.displayList.endList();
         this.displayList.newList(disableListId);
         this.renderer.selectUnit(1);
         this.renderer.setTextureCombine(8448, 8448);
         this.renderer.setCombineSources(2, 34166, 770);
         this.renderer.setCombineFactors(0, 5890, 770);
         OpenGL.glDisable(3168);
         OpenGL.glDisable(3169);
         OpenGL.glDisable(3170);
         OpenGL.glMatrixMode(5890);
         OpenGL.glLoadIdentity();
         OpenGL.glMatrixMode(5888);
         this.renderer.selectUnit(0);
         this.displayList.endList();
      }

   }

   @Override
   final void reset() {
      // The flag set in setVisible decides whether the disable list must run and the unit-1
      // texture must be unbound, or only the combine factors need restoring.
      if(this.environmentActive) {
         this.displayList.callList(disableListId);
         this.renderer.selectUnit(1);
         this.renderer.bindTexture((RenderCommand)null);
         this.renderer.selectUnit(0);
      } else {
         this.renderer.setCombineFactors(0, 5890, 770);
      }

      this.renderer.setTextureCombine(8448, 8448);
      this.environmentActive = false;
   }
}
