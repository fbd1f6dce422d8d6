/*
 * The constructor only stores the group id and type. activate ignores its argument and always
 * returns false.
 */
package unnamed;

/**
 * An interface group opened inside a component: a node of Client2.openGroups keyed by the component's hash.
 */
public class ChildGroup extends CacheNode {
    int groupId;
    int type;

    public ChildGroup(int groupId, int type) {
        this.groupId = groupId;
        this.type = type;
    }

    /**
     * Shows the entity this group was opened for. A group opened without an entity has none to
     * show, so this returns false.
     */
    public boolean activate(int unused) {
        return false;
    }
}
