/*
 * Held as a signed byte, so stored ranks range from -128 to 127.
 */
package unnamed;

/**
 * The minimum rank for kicking from the clan channel, as the clan channel packet sends it.
 */
public class ClanSettings {
	static byte minKickRank;
}
