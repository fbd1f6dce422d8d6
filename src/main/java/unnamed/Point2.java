package unnamed;

/** A pointer event: a position, a mode and a type, handed back to its pool once used. */
public abstract class Point2 {

	public abstract int transformInt(int dummy);

	public abstract int transformByte(byte dummy);

	public abstract int getMode(int dummy);

	/**
	 * Releases the event; it must not be used afterwards.
	 */
	public abstract void setMode(int dummy);

	public abstract int lookup(int dummy);
}
