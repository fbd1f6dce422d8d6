/*
 * Holds per-node scene data: position, size, rotation, tint, timing and four object references,
 * which clearRefs releases. A static dispatch passes a ScriptVm on to ProtocolHandler.
 */
package unnamed;

public class SceneNode2 extends CacheNode
{
    int sceneX;
    int sceneY;
    IntervalEntry animator;
    int sizeX;
    int sizeY;
    int rotation;
    int tint;
    int alpha;
    int frame;
    int lastFrame;
    int timer;
    int speed;
    Anim pathNode;
    int targetX;
    int targetY;
    ChannelDecoder hitbox;
    /**
     * Set once at class load to 1048576, which is 1 << 20.
     */
    static int scale;
    int state;
    PcmVoice effect;
    int layer;
    int channel;
    int duration;
    
    /**
     * Nulls only the four object references. Numeric fields such as sceneX, frame and timer keep
     * their values.
     */
    final void clearRefs(final byte b) {
        try {
            this.hitbox = null;
            this.animator = null;
            this.pathNode = null;
            this.effect = null;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6542) + ')');
        }
    }
    
    static {
        SceneNode2.scale = 1048576;
    }
    
    SceneNode2() {
    }
    
    /**
     * Forwards the whole operation to ProtocolHandler.dispatch with the same VM.
     */
    static final void dispatch(final ScriptVm scriptVm, final byte b) {
        try {
            ProtocolHandler.dispatch(scriptVm, -807637826);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14403) + ')');
        }
    }
}
