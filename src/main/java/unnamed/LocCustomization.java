package unnamed;

/** A loc's custom data as a zone update registers it (ModelCache2.registerKsi): loc id, shape and AnimationData, one node per plane, x, y and layer in nodeList. */
public class LocCustomization extends CacheNode {
	static NodeRing2 nodeList = new NodeRing2();
	int groupId;
	int childId;
	int typeIndex;
	int slotId;
	int left;
	int top;
	AnimationData config;
	boolean dirty;
	boolean active;
}
