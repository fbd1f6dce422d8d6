/*
 * withVertex builds a fresh Billboard with this id and the given vertex, leaving next, matrix and
 * position unset. getModel looks the id up through EntityLookup.loadDefinition.
 */
package unnamed;

/**
 * A particle effector anchored to one model vertex: its definition id, the model matrix last applied and the transformed position.
 */
public class Billboard {
	int id;
	int vertex;
	Billboard next;
	Matrix4 matrix;
	int positionX;
	int positionY;
	int positionZ;

	Billboard(int id, int vertex) {
		this.id = id;
		this.vertex = vertex;
	}

	final Billboard withVertex(int vertex) {
		return new Billboard(this.id, vertex);
	}

	final SceneryDefinition getModel(byte dummy) {
		return EntityLookup.loadDefinition(this.id, 0);
	}
}
