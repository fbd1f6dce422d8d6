package unnamed;

/** Holds the settings of the player's own chat channel, as the server last sent them (null when none). */
public class PlayerIndex {
	static DataTable ownSettings;
}
