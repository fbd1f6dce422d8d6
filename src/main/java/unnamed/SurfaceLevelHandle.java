package unnamed;

import jagdx.IDirect3DTexture;
import jagdx.IUnknown;

/**
 * Wraps one mip level of a RenderTargetTexture and holds the native surface only while it is in
 * use.
 */
public class SurfaceLevelHandle implements Cursor, TimedTask {
   long surfaceLevel;
   RenderTargetTexture texture;
   int level;

   @Override
   public final int getWidth() {
      return this.texture.getWidth();
   }

   @Override
   public final int getHeight() {
      return this.texture.getHeight();
   }

   // Lazily fetches the native surface for this mip level
   @Override
   public final long getPosition() {
      // A handle of 0 means no surface has been fetched yet, or the last one was released by
      // close.
      if(this.surfaceLevel == 0L) {
         this.surfaceLevel = IDirect3DTexture.GetSurfaceLevel(this.texture.nativeHandle, this.level);
      }

      return this.surfaceLevel;
   }

   @Override
   public final void close() {
      // Releases the native reference only once. Clearing the field afterwards stops a second
      // close from releasing it again and lets a later getPosition fetch a new surface.
      if(this.surfaceLevel != 0L) {
         IUnknown.Release(this.surfaceLevel);
         this.surfaceLevel = 0L;
      }

      this.texture.manager.unregister(this);
   }

   /**
    * The constructor registers the handle with the texture's device and close unregisters it,
    * so every constructed handle should be closed.
    */
   SurfaceLevelHandle(RenderTargetTexture texture, int level) {
      this.level = level;
      this.texture = texture;
      this.texture.manager.register(this);
   }

}
