/*
 * Adds only the lookup field to ChildGroup; the group id and type pass to the superclass
 * constructor unchanged.
 */
package unnamed;

/**
 * An interface group opened inside a component for a loc (PacketHandler, opcode143): the group
 * id, its type and the MapObjectLookup that finds the loc on the map.
 */
public class LocTarget extends ChildGroup {

	MapObjectLookup lookup;

	public LocTarget(int groupId, int type, MapObjectLookup lookup) {
		super(groupId, type);
		this.lookup = lookup;
	}
}
