package unnamed;

/**
 * The clan chat channel's status line. Its members are TileRenderer3.commandHandlers, counted by
 * SessionStateCheck.sessionFlag.
 */
public class ClanChat {
	static String statusMessage;
}
