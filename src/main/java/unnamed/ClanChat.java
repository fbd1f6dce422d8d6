package unnamed;

/**
 * The clan chat channel the local player is in: its members, sorted by name key.
 */
public class ClanChat {
	static ClanMember[] members;
	static int memberCount;
	static String statusMessage;
}
