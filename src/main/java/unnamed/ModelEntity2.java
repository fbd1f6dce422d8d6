/*
 * Linked node carrying an Actor with size, slot and state values, sharing one static ring.
 */
package unnamed;

public class ModelEntity2 extends LinkNode {
    static NodeRing ring = new NodeRing();
    Actor sourceModel;
    int widthValue;
    int heightValue;
    int slotIndex;
    int stateValue;
    static int instanceCount = 0;
    ModelEntity2() {
    }
}
