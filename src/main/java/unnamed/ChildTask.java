/*
 * Task tied to a host renderer: becoming current flushes the host, and refreshIfCurrent clears the
 * host buffer only while this task is the host's target.
 */
package unnamed;

public abstract class ChildTask extends ClientHandler {
	AbstractRenderer2 host;
	@Override
	boolean makeCurrent() {
		this.host.flush();
		return true;
	}
	ChildTask(AbstractRenderer2 parentHandler) {
		this.host = parentHandler;
	}
	final void refreshIfCurrent() {
		if (this == this.host.getTarget(-23826)) {
		   this.host.clearBuffer();
		}

	}
}
