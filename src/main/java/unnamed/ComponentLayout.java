/*
 * Passes the group's baseArray and the component straight to SpriteFrame.updateEntityArea, which
 * does the layout; a null group throws NullPointerException.
 */
package unnamed;

/** Lays out again the children of an interface component, and any group attached to it, within its interface. */
public class ComponentLayout {

    static final void update(EntityGroup group, ObjectDefinition5 component, boolean flag, int dummy) {
        SpriteFrame.updateEntityArea(group.baseArray, component, flag, (short) 319);
    }
}
