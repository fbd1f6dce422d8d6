/*
 * drawMarker turns a minimap offset by the camera angle, scales it by zoom outside state 2, and
 * centres the sprite on the result. runScript and run both check ArrayUtil.ensureLoaded before
 * touching ModelCache6.sharedSlots[groupId]. They differ only in drawing the group or unlinking
 * it.
 */
package unnamed;

/**
 * Draws a minimap dot sprite at a tile offset from the minimap centre, turned with the camera, and
 * draws the root interface group over the canvas; also runs DisplayMode2.removeLinked over an
 * attached group (run).
 */
public class ScriptRunner2 {

    /**
     * cellX and cellY are the offset from the centre in minimap pixels. The sprite is centred on
     * the turned point and clipped by mask, placed at baseX, baseY.
     */
    static final void drawMarker(ObjectDefinition5 target, BlendSource mask, int baseX, int baseY, int cellX, int cellY, SpriteRenderer sprite, byte dummy) {
        int angle;
        // In state 2 the angle is the camera's alone; otherwise angleBase is added, and the sum is
        // wrapped to 0..16383.
        if (WidgetNode.state == 2) {
            angle = (int) Client2.cameraAngle & 16383;
        } else {
            angle = Client2.angleBase + (int) Client2.cameraAngle & 16383;
        }

        int sin = TrigTable.sine[angle];
        int cos = TrigTable.cosine[angle];
        if (WidgetNode.state != 2) {
            // Outside state 2, sine and cosine shrink by 256/(zoom+256), so a minimapZoom of 256
            // halves every offset.
            sin = sin * 256 / (Client2.minimapZoom + 256);
            cos = cos * 256 / (256 + Client2.minimapZoom);
        }

        // The shift by 14 removes the trig table's scale and brings the rotated offset back to
        // pixels.
        int rotatedX = cellX * cos + cellY * sin >> 14;
        int rotatedY = cellY * cos - cellX * sin >> 14;
        int left = baseX + target.width / 2 + rotatedX - sprite.getClipX() / 2;
        // rotatedY is subtracted, so a positive cellY moves the sprite up on screen.
        int top = baseY + target.height / 2 - rotatedY - sprite.getClipY() / 2;
        sprite.drawTextured(left, top, mask, baseX, baseY);
    }

    /**
     * Draws every top-level component of the interface group over the whole canvas once the group
     * is loaded, and until then marks all 113 slots for redraw, as Actor.drawGroupComponents does
     * for all slots (-1). Guessed: the whole canvas.
     */
    static final void runScript(int groupId, int unused) {
        if (ArrayUtil.ensureLoaded(groupId, null, 0)) {
            ComponentView.drawComponents(ModelCache6.sharedSlots[groupId].getActiveArray((byte) 0), -1, 0, 0, MiscUtil.canvasWidth, ParameterNode.canvasHeight, 0, 0, -1, false, (byte) 0);
        } else {
            for (int index = 0; index < 113; ++index) {
                Client2.redrawFlags[index] = true;
            }
        }
    }

    /**
     * Runs DisplayMode2.removeLinked over the top-level components of a loaded interface group, as
     * removeLinked does for a component's siblings and children. Guessed: the active array and -1
     * as the parent id of the group's top level, as in runScript, and that ArrayUtil.ensureLoaded
     * (which loads) gates it.
     */
    static final void run(int groupId, int dummy) {
        if (ArrayUtil.ensureLoaded(groupId, null, 0)) {
            DisplayMode2.removeLinked(ModelCache6.sharedSlots[groupId].getActiveArray((byte) 0), -1, (byte) 1);
        }
    }
}
