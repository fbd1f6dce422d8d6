/*
 * Static state only; nothing here reads or writes these fields.
 */
package unnamed;

/**
 * Holds the settings of the player's own chat channel, as the server last sent them (null when
 * none), and the plane of the 8x8 zone that the following zone updates apply to.
 */
public class PlayerIndex {
	static DataTable ownSettings;
	static int plane;
}
