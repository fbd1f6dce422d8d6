/*
 * Groups one mesh's arrays with their owning renderer; the constructor stores the given references
 * without copying them.
 */
package unnamed;

public class MeshData
{
	public int[] indices;

	public int[] vertexOffsets;

	public float[][] weights;

	Renderer2 owner;

	public int[] sizes;

	MeshData(Renderer2 owner, int[] sizes, int[] vertexOffsets, int[] indices, float[][] weights)
	{
		this.owner = owner;
		this.sizes = sizes;
		this.vertexOffsets = vertexOffsets;
		this.indices = indices;
		this.weights = weights;
	}
}
