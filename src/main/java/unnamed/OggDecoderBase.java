/*
 * Abstract base for decoders fed Ogg packets from a shared OggStreamState. submitPacket hands each
 * packet to the subclass's decodePacket and counts it only when decoding returns normally. The
 * static initSources stores archive references and sizes two shared arrays from counts reported by
 * the first archive.
 */
package unnamed;

import pridalix.ogg.OggPacket;
import pridalix.ogg.OggStreamState;

public abstract class OggDecoderBase extends CacheNode {

	OggStreamState state;

	int packetCount;

	final void submitPacket(OggPacket packet, int unused) {
		try {
			this.decodePacket(packet, -441826665);
			this.packetCount++;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9689) + ')');
		}
	}

	abstract void decodePacket(OggPacket packet, int unused);

	abstract void finishFrame(int unused);

	OggDecoderBase(OggStreamState state) {
		this.state = state;
	}

	public static final void initSources(ResourceCache3 archive, ResourceCache3 handler, ResourceCache3 pingService, ResourceCache3 spare, int unused) {
		try {
			SincResampler.archive = archive;
			GameException2.modelArchive = handler;
			PingThread.pingService = pingService;
			// Both arrays are sized from counts that SincResampler.archive reports, so that field
			// must be assigned on the line above first.
			ModelCache6.sharedSlots = new EntityGroup[SincResampler.archive.getSubCount(1202427542)];
			PathFlagger.flagSet = new boolean[SincResampler.archive.getSubCount(1827823316)];
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9689) + ')');
		}
	}
}
