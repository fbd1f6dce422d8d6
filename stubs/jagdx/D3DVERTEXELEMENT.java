// Stand-in for jagdx.D3DVERTEXELEMENT (Direct3D 9 binding): one D3DVERTEXELEMENT9 of a vertex declaration.
package jagdx;

/**
 * D3DVERTEXELEMENT9's Method field is absent here.
 */
public class D3DVERTEXELEMENT {
	public final int Stream;
	public final int Offset;
	public final int Type;
	public final int Usage;
	public final int UsageIndex;

	public D3DVERTEXELEMENT(int stream, int offset, int type, int usage, int usageIndex) {
		this.Stream = stream;
		this.Offset = offset;
		this.Type = type;
		this.Usage = usage;
		this.UsageIndex = usageIndex;
	}
}
