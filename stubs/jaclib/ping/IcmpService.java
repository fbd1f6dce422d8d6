// Stand-in for jaclib.ping.IcmpService (jaclib ICMP service): the service loop and the hooks
// through which it reports. No caller registers hosts with it, so it reports its start and stop.
package jaclib.ping;

public abstract class IcmpService implements Runnable {
	private boolean running = true;

	protected IcmpService() {
	}

	/** A reply arrived: (host, round-trip milliseconds, sequence number). */
	protected abstract void notify(int host, int millis, int sequence);

	/** The service started: status 0 when it runs. */
	protected abstract void notify(int status);

	/** A host was added: status 0 when its address is usable. */
	protected abstract void a(int status);

	/** A probe timed out: (host, timeout milliseconds, sequence number). */
	protected abstract void b(int host, int millis, int sequence);

	/** The service stopped: status 0 when it ended through quit(). */
	protected abstract void f(int status);

	/** A probe failed with an error: (host, elapsed milliseconds, sequence number). */
	protected abstract void p(int host, int millis, int sequence);

	/** Runs the service on the calling thread until quit() is called. */
	@Override
	public void run() {
		int status = 0;
		synchronized (this) {
			if (this.running) {
				notify(0);
			}
			while (this.running) {
				try {
					wait();
				} catch (InterruptedException e) {
					this.running = false;
					status = 1;
				}
			}
		}
		f(status);
	}

	/** Ends the loop in run(). */
	public final synchronized void quit() {
		this.running = false;
		notifyAll();
	}
}
