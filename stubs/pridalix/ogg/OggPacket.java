// Stand-in for pridalix.ogg.OggPacket (Ogg packet binding), handed on to com.jcraft.jogg.Packet of org.jcraft:jorbis.
package pridalix.ogg;

import java.util.Arrays;

import com.jcraft.jogg.Packet;

public class OggPacket extends Packet {
	/** The packet's bytes. */
	public byte[] getData() {
		return Arrays.copyOfRange(this.packet_base, this.packet, this.packet + this.bytes);
	}
}
