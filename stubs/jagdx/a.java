// Stand-in for jagdx.a (Direct3D 9 binding): tests on HRESULT status codes.
package jagdx;

public final class a {
	private a() {
	}

	/** True when hr reports a failure. */
	public static boolean a(int hr) {
		return hr < 0;
	}

	/** True when hr reports success. */
	public static boolean f(int hr) {
		return hr >= 0;
	}
}
