package unnamed;

/**
 * The clan chat channel the local player is in: its members, sorted by name key, and the local
 * player's rank.
 */
public class ClanChat {
	static ClanMember[] members;
	static int memberCount;
	static byte localRank;
	static String statusMessage;
}
