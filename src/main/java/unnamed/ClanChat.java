package unnamed;

/**
 * The members of the clan chat channel the local player is in, sorted by their name keys.
 */
public class ClanChat {
	static ClanMember[] members;
	static int memberCount;
}
