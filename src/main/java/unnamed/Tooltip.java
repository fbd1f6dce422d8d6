/*
 * Keeps a circular doubly linked list around a sentinel node whose next2 and prev start at itself,
 * so an empty list is just the sentinel and add needs no null checks; renderChildren is a separate
 * static helper that either draws an interface group or marks redraw flags.
 */
package unnamed;

/**
 * The list of particles a particle scene draws this frame, in the order they were added; the class
 * also holds the open menu's height, and renderChildren draws an attached interface group.
 */
public class Tooltip {

    static int height;

    DoublyLinkedNode sentinel = new DoublyLinkedNode();

    Tooltip() {
        this.sentinel.next2 = this.sentinel;
        this.sentinel.prev = this.sentinel;
    }

    /**
     * Appends node before the sentinel, so a walk from sentinel.next2 meets it last. A node that
     * is already in a list is taken out of it first.
     */
    final void add(DoublyLinkedNode node, byte unused) {
        if (node.prev != null) {
            node.unlink2(0);
        }
        // The node takes the old last node as prev and the sentinel as next, then the two stores
        // below link the old last node forward and the sentinel back to it; in an empty list both
        // neighbours are the sentinel.
        node.prev = this.sentinel.prev;
        node.next2 = this.sentinel;
        node.prev.next2 = node;
        node.next2.prev = node;
    }

    /**
     * Draws the top-level components of an interface group inside the given clip once the group is
     * loaded, as Actor.drawGroupComponents does; until then the component is only marked for
     * redraw, -1 marking all 113 flags. The drag flag is false, as in both twins (drawComponents only
     * passes it on, and every outside call passes false).
     */
    static final void renderChildren(int groupId, int clipLeft, int clipTop, int clipRight, int clipBottom, int offsetX, int offsetY, int depth, int dummy) {
        // Nothing is drawn until ensureLoaded reports the group ready; -1 goes to drawComponents
        // as the parent, which selects the top-level components.
        if (ArrayUtil.ensureLoaded(groupId, null, 0)) {
            ComponentView.drawComponents(ModelCache6.sharedSlots[groupId].getActiveArray((byte) 0), -1, clipLeft, clipTop, clipRight, clipBottom, offsetX, offsetY, depth, false, (byte) 0);
        } else if (-1 == depth) {
            for (int index = 0; index < 113; ++index) {
                Client2.redrawFlags[index] = true;
            }
        } else {
            // Any depth other than -1 indexes redrawFlags directly, so it must lie in 0 to 112.
            Client2.redrawFlags[depth] = true;
        }
    }
}
