package unnamed;

/**
 * One member of the clan chat channel: names, sort key, rank and the world the member is on.
 */
public class ClanMember {
	String title;
	String displayName;
	String key;
	int world;
	byte rank;
	String worldName;
}
