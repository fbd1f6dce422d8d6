/*
 * Cache entry that holds its value through a SoftReference: it always reports complete, and
 * getResult returns null once the collector has cleared the value.
 */
package unnamed;

import java.lang.ref.SoftReference;

public class SoftCachedNode extends PendingRequest {

    SoftReference reference;

    SoftCachedNode(CacheKey key, Object value, int size) {
        super(key, size);
        this.reference = new SoftReference(value);
    }

    @Override
    final boolean isComplete() {
        return true;
    }

    @Override
    final Object getResult() {
        return this.reference.get();
    }
}
