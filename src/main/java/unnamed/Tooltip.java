package unnamed;

/** The list of particles a particle scene draws this frame, in the order they were added; the class also holds the open menu's height. */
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
        node.prev = this.sentinel.prev;
        node.next2 = this.sentinel;
        node.prev.next2 = node;
        node.next2.prev = node;
    }
}
