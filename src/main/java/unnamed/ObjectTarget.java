/*
 * Adds a LocationResolver to a ChildGroup's group id and type; the resolver is stored as given and
 * never replaced here.
 */
package unnamed;

/**
 * An interface group opened inside a component for a ground item (PacketHandler, opcode36): the
 * group id, its type and the LocationResolver that finds the item at its tile.
 */
public class ObjectTarget extends ChildGroup {

	LocationResolver resolver;

	public ObjectTarget(int groupId, int type, LocationResolver resolver) {
		super(groupId, type);
		this.resolver = resolver;
	}
}
