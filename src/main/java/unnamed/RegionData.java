/*
 * Only a static buffer reference; no code here fills or reads it.
 */
package unnamed;

/**
 * The region data block that follows the keys in the region rebuild packet.
 */
public class RegionData {
	static PacketBuffer buffer;
}
