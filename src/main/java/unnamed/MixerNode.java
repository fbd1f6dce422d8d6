/*
 * Audio mixing node that hands each block of samples to a ring of child nodes while a time-ordered
 * queue of renderers is called back at scheduled points. offset counts samples since the last
 * rebase, and nextTime is the offset at which the front renderer is due, or -1 when the queue is
 * empty. advance and mixInto split each request at nextTime, pass that much to the children, then
 * call the due renderer's measure. A negative result drops the renderer; otherwise the result
 * becomes its next due time and it is re-queued in order. The public methods synchronize on the
 * node, so scheduling and mixing don't interleave.
 */
package unnamed;

public class MixerNode extends AudioNode {

	int offset;
	/**
	 * Kept in ascending priority, where priority is a renderer's due time in the same frame as
	 * offset.
	 */
	LinkedRing queue;
	int nextTime;
	LinkedRing children;

	@Override
	public final synchronized void advance(int length) {
		// advance up to the next scheduled renderer, then reschedule it
		do {
			// With nothing scheduled, the whole length goes straight to the children.
			if (nextTime < 0) {
				notifyChildren(length);
				return;
			}

			// The test is strict, so an exact hit falls through. For example, offset 100, nextTime
			// 150 and length 50 give step 50: the children get 50, the renderer is measured and
			// the loop ends at length 0.
			if (offset + length < nextTime) {
				offset += length;
				notifyChildren(length);
				return;
			}

			int step = nextTime - offset;
			notifyChildren(step);
			length -= step;
			offset += step;
			// After the step, offset equals nextTime, so rebasing sets both to 0 and measure's
			// result acts as a delay from the current point.
			rebaseTimes();
			AbstractRenderer renderer = (AbstractRenderer) queue
					.peekLast(2051088877);

			synchronized (renderer) {
				int result = renderer.measure(this);
				if (result < 0) {
					renderer.priority = 0;
					removeEntry(renderer);
				} else {
					renderer.priority = result;
					// The scan starts at the renderer's successor and stops at the first strictly
					// greater priority, so a renderer tied with others goes after them.
					insertSorted(renderer.next, renderer);
				}
			}
		} while (length != 0);
	}

	public final synchronized void addChild(AudioNode child) {
		children.addLast(child, -469116234);
	}

	private final void rebaseTimes() {
		// Subtracts offset from every queued priority and from nextTime, then zeroes offset, so
		// all times stay relative to the current point.
		if (offset > 0) {
			for (AbstractRenderer renderer = (AbstractRenderer) queue
					.peekLast(1813067709); renderer != null; renderer = (AbstractRenderer) queue
					.next((byte) -54)) {
				renderer.priority -= offset;
			}

			nextTime -= offset;
			offset = 0;
		}
	}

	@Override
	final AudioNode child() {
		return (AudioNode) children.peekLast(1668955802);
	}

	@Override
	final int consume() {
		return 0;
	}

	@Override
	public final synchronized void mixInto(int[] samples, int start, int length) {
		// Same splitting as advance, but start also moves forward by each step. For example, start
		// 0, length 256 and nextTime 100 mix 100 samples, measure the renderer, then carry on from
		// start 100 with 156 left.
		do {
			if (nextTime < 0) {
				writeChildren(samples, start, length);
				return;
			}

			if (offset + length < nextTime) {
				offset += length;
				writeChildren(samples, start, length);
				return;
			}

			int step = nextTime - offset;
			writeChildren(samples, start, step);
			start += step;
			length -= step;
			offset += step;
			rebaseTimes();
			AbstractRenderer renderer = (AbstractRenderer) queue
					.peekLast(1891133222);

			synchronized (renderer) {
				int result = renderer.measure(this);
				if (result < 0) {
					renderer.priority = 0;
					removeEntry(renderer);
				} else {
					renderer.priority = result;
					insertSorted(renderer.next, renderer);
				}
			}
		} while (length != 0);
	}

	private final void writeChildren(int[] samples, int start, int length) {
		for (AudioNode child = (AudioNode) children
				.peekLast(1451947817); child != null; child = (AudioNode) children
				.next((byte) -61)) {
			child.processSamples(samples, start, length);
		}

	}

	private final void notifyChildren(int length) {
		for (AudioNode child = (AudioNode) children
				.peekLast(1824991064); child != null; child = (AudioNode) children
				.next((byte) -117)) {
			child.advance(length);
		}

	}

	private final void insertSorted(CacheNode position, AbstractRenderer entry) {
		// Walks forward until a larger priority or the ring head is reached, then links the entry
		// before that point and reloads nextTime from the first entry.
		while (position != queue.head) {
			AbstractRenderer current = (AbstractRenderer) position;

			if (current.priority > entry.priority) {
				break;
			}

			position = position.next;
		}

		TextMetrics.linkBefore(entry, position, (byte) 6);
		nextTime = ((AbstractRenderer) queue.head.next).priority;
	}

	public MixerNode() {
		children = new LinkedRing();
		queue = new LinkedRing();
		offset = 0;
		// -1 marks an empty schedule until a renderer is queued.
		nextTime = -1;
	}

	public final synchronized void removeChild(AudioNode child) {
		// Unlinks the node from whatever ring holds it; the node is not checked against this
		// node's children.
		child.unlink(-1460969981);
	}

	@Override
	final AudioNode sibling() {
		return (AudioNode) children.next((byte) -123);
	}

	private final void removeEntry(AbstractRenderer entry) {
		// After unlinking and refreshing, nextTime falls back to the new front's priority, or -1
		// when the queue is empty.
		entry.unlink(-1460969981);
		entry.refresh();
		CacheNode first = queue.head.next;
		if (first == queue.head) {
			nextTime = -1;
		} else {
			nextTime = ((AbstractRenderer) first).priority;
		}

	}
}
