// Stand-in for jagdx.IUnknown (Direct3D 9 binding): reference counting of the objects behind handles.
package jagdx;

public final class IUnknown {
	private IUnknown() {
	}

	/** Drops one reference and returns the count left; the object is gone at 0. */
	public static int Release(long object) {
		return Registry.release(object);
	}
}
