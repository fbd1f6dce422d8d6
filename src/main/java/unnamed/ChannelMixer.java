/*
 * Mixes the PCM voices of the channels held in channelList into an int sample buffer, and can also
 * skip the same span of samples without writing it. mixInto and advance run the same loop: each
 * block is split wherever a channel reaches channel.layer, and after each split the synthesizer
 * decides whether that channel is finished. A channel whose flag mask 4 is set and whose targetY
 * is negative keeps a 20-bit phase in duration. Each time that phase wraps, the channel gets a new
 * voice made from the old one's rate, position and tag. The old voice fades out and, if still
 * fading, moves into outputBuffer, which is mixed first on later calls. child and sibling walk the
 * same list to expose the live voices as this node's children.
 */
package unnamed;

public class ChannelMixer extends AudioNode {

   MidiSynthesizer synthesizer;
   LinkedRing channelList;
   MixerNode outputBuffer;

   private final void mixChannelBlock(SceneNode2 channel, int[] samples, int offset, int remaining, int end, int dummy) {
      try {
         if((this.synthesizer.channelFlags[channel.channel] & 4) != 0 && channel.targetY < 0) {
            // Phase added per frame. The loop below gives the frames left until the phase reaches
            // 1048576, rounded up: with step 1024 and duration 0 that is (1024 + 1048575) / 1024 =
            // 1024 frames.
            int stepIncrement = this.synthesizer.tuningFactor[channel.channel] / SoundMixer.sampleRate;
            int framesToWrap;
            // duration is a 20-bit fixed-point phase; every wrap past 1048576 restarts the voice with a ramp
            while((framesToWrap = (stepIncrement + 1048575 - channel.duration) / stepIncrement) <= remaining) {
               channel.effect.mixInto(samples, offset, framesToWrap);
               offset += framesToWrap;
               remaining -= framesToWrap;
               // Takes one full cycle off and keeps the overshoot: 0 + 1024 * 1024 - 1048576 = 0.
               channel.duration += stepIncrement * framesToWrap - 1048576;
               // The fade lasts 10 ms of frames, but never more than a quarter cycle (262144 /
               // step), so it ends before the next wrap: at 22050 Hz with step 1024 that is
               // min(220, 256) = 220 frames.
               int rampFrames = SoundMixer.sampleRate / 100;
               int maxRamp = 262144 / stepIncrement;
               if(maxRamp < rampFrames) {
                  rampFrames = maxRamp;
               }

               PcmVoice voice = channel.effect;
               // With portamento 0, the new voice carries on from the old position. Otherwise it
               // starts at 0, the synthesizer updates its rate, and it is restarted with the ramp
               // length and the old position.
               if(this.synthesizer.channelPortamento[channel.channel] == 0) {
                  channel.effect = PcmVoice.create(channel.animator, voice.getRate(), voice.getPosition(), voice.getTag());
               } else {
                  channel.effect = PcmVoice.create(channel.animator, voice.getRate(), 0, voice.getTag());
                  this.synthesizer.updateVoiceRate(channel, channel.hitbox.phases[channel.rotation] < 0, (byte)1);
                  channel.effect.restart(rampFrames, voice.getPosition());
               }

               if(channel.hitbox.phases[channel.rotation] < 0) {
                  channel.effect.setMode(-1);
               }

               // the old voice fades out over the rest of the block
               voice.setRampTarget(rampFrames);
               // The old voice is mixed to the end of the whole block, not only to the next wrap,
               // so its fade overlaps the new voice.
               voice.mixInto(samples, offset, end - offset);
               // A voice still fading after this block goes into outputBuffer, which plays it at
               // the start of the following mixInto calls.
               if(voice.isRamping()) {
                  this.outputBuffer.addChild(voice);
               }
            }

            // The loop has stopped because fewer frames are left than the next wrap needs, so the
            // phase can only move forward here without wrapping.
            channel.duration += stepIncrement * remaining;
         }

         // Whatever frames are left are played by the current voice, which may be a new one.
         channel.effect.mixInto(samples, offset, remaining);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9454) + ')');
      }
   }

   @Override
   final AudioNode child() {
      try {
         SceneNode2 channel = (SceneNode2)this.channelList.peekLast(1312741945);
         return channel == null?null:(channel.effect != null?channel.effect:this.sibling());
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9483) + ')');
      }
   }

   @Override
   final AudioNode sibling() {
      try {
         SceneNode2 channel;
         do {
            channel = (SceneNode2)this.channelList.next((byte)-51);
            if(channel == null) {
               return null;
            }
         } while(channel.effect == null);

         return channel.effect;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9476) + ')');
      }
   }

   @Override
   final int consume() {
      return 0;
   }

   ChannelMixer(MidiSynthesizer synthesizer) {
      this.channelList = new LinkedRing();
      this.outputBuffer = new MixerNode();
      this.synthesizer = synthesizer;
   }

   /**
    * Uses the same phase rule as mixChannelBlock but writes nothing and swaps the voice at most
    * once per call.
    */
   private final void advanceSamples(SceneNode2 channel, int count, int dummy) {
      try {
         if((this.synthesizer.channelFlags[channel.channel] & 4) != 0 && channel.targetY < 0) {
            int stepIncrement = this.synthesizer.tuningFactor[channel.channel] / SoundMixer.sampleRate;
            int framesToWrap = (stepIncrement + 1048575 - channel.duration) / stepIncrement;
            // The mask wraps the phase modulo 1048576.
            channel.duration = count * stepIncrement + channel.duration & 1048575;
            if(framesToWrap <= count) {
               if(this.synthesizer.channelPortamento[channel.channel] == 0) {
                  channel.effect = PcmVoice.create(channel.animator, channel.effect.getRate(), channel.effect.getPosition(), channel.effect.getTag());
               } else {
                  channel.effect = PcmVoice.create(channel.animator, channel.effect.getRate(), 0, channel.effect.getTag());
                  this.synthesizer.updateVoiceRate(channel, channel.hitbox.phases[channel.rotation] < 0, (byte)1);
               }

               if(channel.hitbox.phases[channel.rotation] < 0) {
                  channel.effect.setMode(-1);
               }

               // The new voice moves on only by the frames that fall after the wrap. With duration
               // 1048000, step 1024 and count 10, the phase becomes 1058240 & 1048575 = 9664, so
               // count becomes 9664 / 1024 = 9.
               count = channel.duration / stepIncrement;
            }
         }

         channel.effect.advance(count);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9255) + ')');
      }
   }

   @Override
   final void mixInto(int[] samples, int offset, int length) {
      try {
         // Voices that are still fading are mixed before the live channels.
         this.outputBuffer.mixInto(samples, offset, length);

         SceneNode2 channel;
         int blockOffset;
         for(channel = (SceneNode2)this.channelList.peekLast(1804222944); channel != null; channel = (SceneNode2)this.channelList.next((byte)-61)) {
            // A channel the synthesizer releases here gets no samples in this block.
            if(!this.synthesizer.releaseIfFinished(channel, (byte)49)) {
               blockOffset = offset;
               int remaining = length;

               do {
                  // channel.layer is the number of frames before the channel's next boundary. If
                  // the rest of the block fits, it is all mixed and layer shrinks by that much.
                  if(remaining <= channel.layer) {
                     this.mixChannelBlock(channel, samples, blockOffset, remaining, remaining + blockOffset, 2107590773);
                     channel.layer -= remaining;
                     break;
                  }

                  // Otherwise mixing stops at the boundary. With length 512 and layer 200, 200
                  // frames are mixed and 312 remain. The end passed is still the block end, so
                  // fading voices can finish it.
                  this.mixChannelBlock(channel, samples, blockOffset, channel.layer, blockOffset + remaining, 1945030807);
                  blockOffset += channel.layer;
                  remaining -= channel.layer;
               } while(!this.synthesizer.releaseIfFinished(channel, samples, blockOffset, remaining, 308349107));
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9447) + ')');
      }
   }

   @Override
   final void advance(int count) {
      try {
         // Follows the mixInto loop frame for frame but only advances. At each boundary it passes
         // a null buffer and offset 0.
         this.outputBuffer.advance(count);

         SceneNode2 channel;
         for(channel = (SceneNode2)this.channelList.peekLast(1563549422); channel != null; channel = (SceneNode2)this.channelList.next((byte)-111)) {
            if(!this.synthesizer.releaseIfFinished(channel, (byte)51)) {
               int remaining = count;

               do {
                  if(remaining <= channel.layer) {
                     this.advanceSamples(channel, remaining, -2140903292);
                     channel.layer -= remaining;
                     break;
                  }

                  this.advanceSamples(channel, channel.layer, -1211758254);
                  remaining -= channel.layer;
               } while(!this.synthesizer.releaseIfFinished(channel, null, 0, remaining, -1621498050));
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9216) + ')');
      }
   }
}
