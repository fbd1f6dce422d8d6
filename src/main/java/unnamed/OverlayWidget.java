/*
 * Draws a sprite-backed widget whose visible width follows a scale value, plus a two-frame border
 * behind it. init loads overlayRenderer from primaryCache using the entity's spriteId, and
 * isEnabled also requires that file to exist in the cache. init must run before drawOverlay,
 * because drawOverlay uses the renderer that init sets. Each override wraps any RuntimeException
 * through ErrorHelper.
 */
package unnamed;

public class OverlayWidget extends ComponentBase {

	
	SpriteRenderer overlayRenderer;

   @Override
   public final void init(int dummy) {
      try {
         super.init(567803385);
         this.overlayRenderer = SpotRenderer.loadCachedDef(this.primaryCache, ((EntityItem)this.entity).spriteId, (byte)-76);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9113) + ')');
      }
   }

   @Override
   final void drawOverlay(boolean dummy, int x, int y, int dummy_) {
      try {
         // scale is taken in units of 1/10000 of the width. For example, scale 5000 on a 200-pixel
         // entity gives 5000 * 200 / 10000 = 100 pixels of fill.
         int fillWidth = this.scale(1618885491) * this.entity.width / 10000;
         int[] bounds = new int[4];
         // Saves the current clip bounds so they can be put back after drawing. Without the
         // restore below, everything drawn later would stay clipped to the fill area.
         LocDefinition.caches.loadPalette(bounds);
         // The clip starts 2 pixels below y, matching the offset the outline is drawn at, and it
         // cuts the outline at fillWidth.
         LocDefinition.caches.setBounds(x, y + 2, x + fillWidth, this.entity.height + y);
         this.overlayRenderer.drawOutline(x, 2 + y, this.entity.width, this.entity.height);
         LocDefinition.caches.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9119) + ')');
      }
   }

	OverlayWidget(ResourceCache3 primary, ResourceCache3 secondary, EntityItem entity) {
      super(primary, secondary, entity);
   }

   @Override
   public final boolean isEnabled(int dummy) {
      try {
         // Short-circuits to false without querying the cache when the base class reports
         // disabled.
         return !super.isEnabled(-1288443228)?false:this.primaryCache.hasChildFile(((EntityItem)this.entity).spriteId, -457216440);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9125) + ')');
      }
   }

   @Override
   final void drawShadow(boolean dummy, int x, int y, int dummy_) {
      try {
         // Draws a frame in borderColor reaching 2 pixels past each side, then a frame 1 pixel
         // inside it in colour 0.
         LocDefinition.caches.strokeBorder(x - 2, y, 4 + this.entity.width, 2 + this.entity.height, ((EntityItem)this.entity).borderColor
                 , 0);
         LocDefinition.caches.strokeBorder(x - 1, y + 1, this.entity.width + 2, this.entity.height, 0, 0);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9131) + ')');
      }
   }
}
