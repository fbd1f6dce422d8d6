/*
 * Wraps a native pointer held in peer, where zero means no native object is attached. The native
 * init runs once when the class loads, and both release and finalization call the subclass's clear
 * only while that pointer is nonzero.
 */
package pridalix.misc;

public abstract class SimplePeer {
	private long peer;
	
	static {
		init();
	}
	
	protected SimplePeer() {
		
	}
	
	private static native void init();

	public final boolean isNull() {
		if (peer == 0l) {
			return true;
		} else {
			return false;
		}
	}

	private final void setPeer(long value) {
		this.peer = value;
	}
	
	public final void release() {
		if (!this.isNull()) {
			this.clear();
		}
	}
	
	protected abstract void clear();

	@Override
	protected final void finalize() throws Throwable {
		if (!this.isNull()) {
			release();
		}
		
		super.finalize();
	}

	protected abstract void freeNative();
	
	protected abstract void destroy();
}
