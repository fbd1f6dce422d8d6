/*
 * Runs SessionHelper.runTask with two coordinates fixed at construction, and swallows any
 * Throwable so the thread just ends.
 */
package unnamed;

class TaskThread extends Thread {

	private final int startX;
	private final int startY;

	TaskThread(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
	}

	@Override
	public final void run() {
		try {
			SessionHelper.runTask(this.startX, this.startY);
		} catch (Throwable e) {
		}

	}
}
