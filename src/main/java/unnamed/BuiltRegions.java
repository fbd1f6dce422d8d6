/*
 * A single static ring, created empty at class load and shared by every user.
 */
package unnamed;

/** The chunk copies that make up the current built (instanced) region, read by MapSceneLoader. */
public class BuiltRegions {
	static NodeRing2 chunks = new NodeRing2();
}
