/*
 * A weak reference that also carries an int index and a next link, so nodes can be chained
 * together.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakNode extends WeakReference {

	int index;

	WeakNode next;

	WeakNode(Object referent, ReferenceQueue queue, int index, Object extra) {
		super(referent, queue);
		this.index = index;
	}
}
