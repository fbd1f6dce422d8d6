/*
 * Static engine state plus two routines. A script opcode pops a component id and passes the
 * component, its shared slot and the VM to a boolean-operand setter. A camera setter scales three
 * coordinates by 8, stores them in the camera fields, runs adjustCamera, and then marks the camera
 * dirty.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class Engine2 {

    static int stateCode = 2;
    static Particle[] tileSlots = new Particle[1024];
    static int pendingCount;
    static int frameTick = 0;
    static LightConfig[] entityPool;
    static int pieceCount;
    static int sceneSize;
    static int clipCount;
    static List listCache = new LinkedList();
    static NodeHashTable2 pool = new NodeHashTable2(8);
    static int busyCount;
    static int sceneId = 0;
    public static String label;
    public static int labelIndex;

    /**
     * Construction always throws an Error, so all use goes through the static members.
     */
    Engine2() {
        throw new Error();
    }

    static final void executeOpC(ScriptVm state, byte dummy) {
        try {
            // componentId >> 16 picks the shared slot, so 0x00020001 uses sharedSlots[2].
            int componentId = state.intStack[--state.intSp];
            ModelCache6.setBoolOperand(ScriptOps6.lookupComponent(componentId, (byte) 9), ModelCache6.sharedSlots[componentId >> 16], state, -2144331170);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18157) + ')');
        }
    }

    public static final void setViewport(int x, int y, int z, int dummy) {
        try {
            // Shifting left by 3 multiplies by 8, so x = 10 becomes 80. Inputs of 2^28 or more
            // overflow the int.
            int scaledX = x << 3;
            int scaledY = y << 3;
            int scaledZ = z << 3;
            Client2.cameraTilt = scaledX;
            Client2.cameraAngle = scaledY;
            // The camera's tilt and angle are set in every mode; in camera mode 3 the look
            // angles take the same values.
            if (WidgetNode.state == 3) {
                Client2.cameraPitch = scaledX;
                ActorUtil.frameCount = scaledY;
                LoadingLayout.sharedIndex = scaledZ;
            }

            ScriptInstructions.adjustCamera((byte) 63);
            Client2.cameraDirty = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(22920) + ')');
        }
    }

}
