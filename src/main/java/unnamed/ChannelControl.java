/*
 * Declares setters and queries for a slot, count, index, expiry time, flags and enabled state.
 */
package unnamed;

public interface ChannelControl {

	void setSlot(short dummy);

	void setCount(int count);

	int getIndex(int dummy);

	boolean isExpired(long time);

	int getFlags(byte dummy);

	void setEnabled(boolean enabled, int dummy);
}
