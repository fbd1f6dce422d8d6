/*
 * Forwards the root interface id, the canvas width and height and the change flag to
 * SoundPlayer.playSoundEffect, but only while a root interface is open.
 */
package unnamed;

/**
 * Lays the root interface out again at the canvas size after the canvas or the root interface changes.
 */
public class SoundController {
    static int groupId;

    /**
     * Sizes the top-level components of the root interface to the canvas, as
     * SpriteFrame.updateEntityArea sizes an attached group to its parent. Nothing is done while no
     * root interface is open. Guessed: the body.
     */
    static final void refresh(boolean notifyChange, byte dummy) {
        // A Client2.rootInterface of -1 means no root interface is open.
        if (Client2.rootInterface != -1) {
            SoundPlayer.playSoundEffect(Client2.rootInterface, MiscUtil.canvasWidth, ParameterNode.canvasHeight, notifyChange, 1828905535);
        }
    }
}
