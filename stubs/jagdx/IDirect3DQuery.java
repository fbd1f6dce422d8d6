// Stand-in for jagdx.IDirect3DQuery (Direct3D 9 binding): queries issued to the device; as nothing is drawn, each is done at once.
package jagdx;

public final class IDirect3DQuery {
	private IDirect3DQuery() {
	}

	public static int Issue(long query, int flags) {
		return Registry.get(query) instanceof Registry.Query ? Registry.S_OK : Registry.D3DERR_INVALIDCALL;
	}

	/** S_OK once the query is done, which is at once here. */
	public static int GetData(long query, int flags) {
		return Registry.get(query) instanceof Registry.Query ? Registry.S_OK : Registry.D3DERR_INVALIDCALL;
	}
}
