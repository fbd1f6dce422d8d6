/*
 * A decoder bound to an Ogg stream state whose frame and packet overrides have empty bodies.
 */
package unnamed;

import pridalix.ogg.OggPacket;
import pridalix.ogg.OggStreamState;

public class OggVideoStream extends OggDecoderBase {
   @Override
   final void finishFrame(int unused) {
   }

   @Override
   final void decodePacket(OggPacket packet, int unused) {
   }

   OggVideoStream(OggStreamState streamState) {
      super(streamState);
   }
}
