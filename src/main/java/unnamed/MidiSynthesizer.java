/*
 * Software MIDI synthesizer that plugs into the audio node graph. It keeps controller state for 16
 * channels, reads timed events from a MidiTrack, and turns note events into voices (SceneNode2) in
 * a ChannelMixer that renders them. mixInto and advance split each requested block at the time of
 * the next event: they render voices up to that event, then call processEvents, which routes each
 * status byte through dispatchEvent to startVoice, releaseVoice or the controller arrays. A
 * sequence must be loaded with loadSequence, startPlayback or startSequence before any events
 * play. Per-voice pitch, volume and pan come from computePitch, computeVolume and computePanGain,
 * and releaseIfFinished advances envelopes and removes finished voices.
 */
package unnamed;

// MIDI 문서를 파싱해서 실제 소리를 만드는 클래스
public class MidiSynthesizer extends AudioNode {
   /**
    * Each per-channel array has 16 entries. Continuous controllers hold a 14-bit value: the MSB
    * controller writes bits 7-13 and the LSB controller writes bits 0-6. The volume default 12800
    * is 100 << 7.
    */
   int[] channelVolume;
   /**
    * 14-bit pan from CC 10/42. 8192 (64 << 7) is centre, and computePanGain maps it to an output
    * pan in 0..16384.
    */
   int[] channelPan;
   int[] channelExpression;
   /**
    * Program set through setProgram, bank bits included. resetAll copies it back into
    * loadedProgram and channelBank, so it survives resets, while sequence program changes only
    * alter loadedProgram.
    */
   int[] channelProgram;
   /**
    * Key into instrumentCache that startVoice uses to find the ChannelDecoder bank for new notes
    * on this channel.
    */
   int[] loadedProgram;
   /**
    * Bank prefix added to 7-bit program numbers. CC 0 writes bits 14-20 and CC 32 writes bits
    * 7-13.
    */
   int[] channelBank;
   /**
    * 14-bit pitch bend. 8192 means no bend, because computePitch subtracts 8192 before scaling.
    */
   int[] pitchBend;
   /**
    * Modulation from CC 1/33. computePitch adds its upper 7 bits to the vibrato depth.
    */
   int[] modulation;
   /**
    * Written by CC 5/37. releaseIfFinished uses it as the exponent of the per-call step that
    * shrinks a voice's glide (sceneX).
    */
   int[] channelReverb;
   /**
    * Bit flags. 1 is set by CC 64 and stops release envelopes from advancing. 2 is set by CC 65
    * and makes startVoice and releaseVoice reuse or keep held voices. 4 is set by CC 81 and makes
    * clearPortamento act.
    */
   int[] channelFlags;
   /**
    * Parameter selection from CC 98-101. Bit 14 (16384) is set only by CC 100/101, so the value
    * equals 16384 exactly when CC 101 and CC 100 were both 0. The reset value 32767 never matches.
    */
   int[] rpnState;
   /**
    * Pitch-bend range multiplier, written by data entry CC 6/38 when rpnState is 16384. The
    * default 256 (2 << 7) lets a full bend of 8191 add 8191 * 256 >> 12 = 511 pitch units, about
    * two semitones at 256 units per semitone.
    */
   int[] channelFineTune;
   /**
    * 14-bit value from CC 16/48. When non-zero, startVoice starts new voices silent at a source
    * offset that updateVoiceRate computes from it.
    */
   int[] channelPortamento;
   /**
    * Raw 14-bit value from CC 17/49. setTuning derives tuningFactor from it.
    */
   int[] coarseTune;
   int[] tuningFactor;
   /**
    * [channel][pitch] voice that is still held for each note. A slot is cleared when the note is
    * released, stopped or taken over.
    */
   SceneNode2[][] activeVoices;
   /**
    * [channel][group] latest voice of each exclusive group, indexed by the bank's pattern value
    * (sceneY). startVoice releases the older voice when a new one in the same group starts.
    */
   SceneNode2[][] voiceCache;
   MidiTrack sequencer;
   /**
    * 256 is unity gain, since computeVolume multiplies by it and then shifts right by 8.
    */
   int masterVolume = 256;
   ChannelMixer voiceManager;
   /**
    * Sequence to switch to. processEvents loads it when nextTick reaches pendingTick or every
    * track has ended. clearSequence sets it to null.
    */
   MidiSequence currentSequence;
   /**
    * ChannelDecoder banks keyed by program id. The second constructor shares this table between
    * synthesizers.
    */
   NodeHashTable instrumentCache;
   boolean looping;
   /**
    * Extra gain that computeVolume applies to every voice. 256 is unity.
    */
   int outputGain = 256;
   /**
    * Tick of the next event, together with eventIndex (its track) and nextEventSample (its time in
    * sequencer units, as returned by getTimeAt).
    */
   int nextTick;
   static int MODE_ONE;
   static int MODE_TWO;
   int eventIndex;
   long nextEventSample;
   /**
    * Multiplied by sequencer.trackCount and divided by the output rate to get sequencer time units
    * per output sample.
    */
   int microsPerSecond;
   static int MAX_SHIFT;
   /**
    * Playback position in the same units as nextEventSample, not in output samples.
    */
   long currentSample;
   boolean resetOnStart;
   int pendingTick;
   /**
    * Per-channel gain, 256 is unity. computeVolume returns 0 for a channel whose gain is 0.
    */
   int[] channelGain = new int[16];
   
   /**
    * Sets one channel's controllers to defaults, or all 16 channels through recursion when channel
    * is negative.
    */
   private final void resetChannel(int channel, int param) {
       try {
           if(channel >= 0) {
               channelVolume[channel] = 12800;
               channelPan[channel] = 8192;
               channelExpression[channel] = 16383;
               pitchBend[channel] = 8192;
               modulation[channel] = 0;
               channelReverb[channel] = 8192;
               // Runs before channelFlags is cleared, so voices still sustained by bit 2 are
               // released. Clearing the flag first would leave them sounding.
               releaseSustained(channel, 537893417);
               // Also needs bit 4 still set to reach this channel's voices, so it must stay ahead
               // of the flags reset.
               clearPortamento(channel, (byte)0);
               channelFlags[channel] = 0;
               // 32767 never equals 16384, so data entry is ignored until CC 101 and CC 100 select
               // parameter 0.
               rpnState[channel] = 32767;
               channelFineTune[channel] = 256;
               channelPortamento[channel] = 0;
               // 8192 is the centre of the 14-bit range. See setTuning for the factor it yields.
               setTuning(channel, 8192, 2043925478);
           } else {
               for(int i = 0; i < 16; i++) {
                   resetChannel(i, -1250334263);
               }
               
           }
       } catch (RuntimeException cause) {
           // Like most methods here, failures are rethrown through ErrorHelper.wrapException with
           // a tag string from StringTable.
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6494) + ')');
       }
   }
   
   /**
    * Resets playback and points every track at its first event. save is passed on as
    * clearSequence's stopVoices: true cuts sounding voices, false only releases them.
    */
   private final synchronized void loadSequence(MidiSequence sequence, boolean looping, boolean save, int unused) {
       try {
           // Releases the previous sequence and resets channel state before the new data is read.
           clearSequence(save, -310606613);
           sequencer.initialize(sequence.midiData);
           this.looping = looping;
           this.currentSample = 0L;
           int trackCount = sequencer.getEventCount();
           
           int trackIdx;
           // For each track, reads its first delta and stores the read position, so
           // findEarliestTrack can compare the tracks' start ticks.
           for(trackIdx = 0; trackIdx < trackCount; trackIdx++) {
               sequencer.seekTrack(trackIdx);
               sequencer.advanceDelta(trackIdx);
               sequencer.saveTrackPosition(trackIdx);
           }
           
           // The track with the smallest pending tick becomes the next event source, and its tick
           // is converted to a time that mixInto compares against currentSample.
           eventIndex = sequencer.findEarliestTrack();
           nextTick = sequencer.trackDelta[eventIndex];
           nextEventSample = sequencer.getTimeAt(this.nextTick);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9360) + ')');
       }
   }
   
   final int getMasterVolume(byte unused) {
       try {
           return masterVolume;
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(14472) + ')');
       }
   }
   
   /**
    * A negative channel sets all 16 gains, which is how both constructors set unity gain.
    */
   final synchronized void setChannelGain(int channel, int gain, int unused) {
       try {
           if(channel >= 0) {
               channelGain[channel] = gain;
           } else {
               for(int i = 0; i < 16; i++) {
                   channelGain[i] = gain;
               }
               
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6478) + ')');
       }
   }
   
   /**
    * Makes sure every bank the sequence lists is loaded and linked. Banks missing from
    * instrumentCache are loaded from the archive and cached. Returns false if a bank cannot be
    * loaded or linkSegments fails, and in that case sequence.end is not called, so the caller can
    * call it again.
    */
   final synchronized boolean prepareNotes(MidiSequence sequence, ResourceCache3 archive, GlyphFontCache font, int channel, int unused) {
       try {
           sequence.begin();
           boolean result = true;
           int[] channelFilter = null;
           // Only a positive channel builds a one-element filter for linkSegments. 0 or a negative
           // value passes null.
           if(channel > 0) {
               channelFilter = new int[]{channel};
           }

           for(RawData entry = (RawData)sequence.nodes.firstNode(-1972132134); entry != null; entry = (RawData)sequence.nodes.nextNode((byte)-88)) {
               // Each entry's key is the program id, which is also the instrumentCache key that
               // startVoice looks up through loadedProgram.
               int trackId = (int) entry.key;
               ChannelDecoder voiceBank = (ChannelDecoder)instrumentCache.findByKey((long) trackId);
               if(voiceBank == null) {
                   voiceBank = GameScripts.loadArchiveEntry(archive, trackId, -1675121341);
                   if(voiceBank != null) {
                       instrumentCache.put(voiceBank, trackId);
                   } else {
                       result = false;
                       // A missing bank marks the result false but does not stop the loop, so the
                       // remaining banks are still loaded.
                       continue;
                   }
               }
               
               if(!voiceBank.linkSegments(font, entry.data, channelFilter, 2068929620)) {
                   result = false;
               }
           }
           
           if(result) {
               sequence.end();
           }
           
           return result;
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-13902) + ')');
       }
   }
   
   /**
    * Calls clearPending on every cached bank. The banks stay in instrumentCache.
    */
   final synchronized void releaseAll(int unused) {
       try {
           ChannelDecoder bank = (ChannelDecoder)instrumentCache.firstNode(-2020964435);
           
           while(bank != null) {
               bank.clearPending((byte)1);
               bank = (ChannelDecoder)instrumentCache.nextNode((byte)-107);
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-13929) + ')');
       }
   }
   
   /**
    * Unlinks every bank from instrumentCache, so later notes find no bank until prepareNotes loads
    * them again.
    */
   final synchronized void flushAll(byte unused) {
       try {
           ChannelDecoder bank = (ChannelDecoder)instrumentCache.firstNode(-1054359069);
           
           while(bank != null) {
               bank.unlink(-1460969981);
               bank = (ChannelDecoder)instrumentCache.nextNode((byte)-24);
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-8545) + ')');
       }
   }
   
   /**
    * Starts a sequence from its beginning with save true, so voices still sounding are cut instead
    * of released.
    */
   final synchronized void startPlayback(MidiSequence sequence, boolean looping, byte unused) {
       try {
           loadSequence(sequence, looping, true, 752002788);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9352) + ')');
       }
   }
   
   final synchronized void reset(byte unused) {
       try {
           clearSequence(true, -310606613);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(14486) + ')');
       }
   }

   /**
    * Drops the sequence, any queued sequence and all channel state. stopVoices chooses between
    * cutting voices and letting them release.
    */
   private final synchronized void clearSequence(boolean stopVoices, int unused) {
       try {
           sequencer.release();
           currentSequence = null;
           resetAll(stopVoices, 1199726462);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9368) + ')');
       }
   }
   
   final synchronized void setMasterVolume(int volume, int unused) {
       try {
           masterVolume = volume;
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(14513) + ')');
       }
   }
   
   /**
    * Public entry that sets a channel's program. Unlike a program change inside the sequence, this
    * also sets channelProgram, which resetAll restores.
    */
   public final synchronized void setProgram(int channel, int program, int unused) {
       try {
           applyProgram(channel, program, (byte)122);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9154) + ')');
       }
   }
   
   private final void applyProgram(int channel, int program, byte unused) {
       try {
           channelProgram[channel] = program;
           // Masking off the low 7 bits keeps the bank prefix. For example, program 16389 gives
           // bank 16384, so later program changes in the sequence stay in that bank.
           channelBank[channel] = program & ~0x7f;
           setLoadedProgram(channel, program, (byte)21);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9162) + ')');
       }
   }

   /**
    * Clears the channel's exclusive-group table only when the program changes, so voices of the
    * old program no longer count as the current member of a group.
    */
   private final void setLoadedProgram(int channel, int program, byte unused) {
       try {
           if(program != loadedProgram[channel]) {
               loadedProgram[channel] = program;
               
               for(int i = 0; i < 128; i++) {
                   voiceCache[channel][i] = null;
               }
               
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9170) + ')');
       }
   }
   
   /**
    * Starts a note, or moves a held voice when bit 2 is set. Pitch is counted in 256 units per
    * semitone throughout.
    */
   private final void startVoice(int channel, int pitch, int velocity, int unused) {
       try {
           // Releases any voice already held on this pitch before a new one takes its slot.
           releaseVoice(channel, pitch, 64, (byte)1);
           if((channelFlags[channel] & 2) != 0) {
               for(SceneNode2 node = (SceneNode2)voiceManager.channelList.peekLast(-138512601);
                   node != null;
                   node = (SceneNode2)voiceManager.channelList.next((byte)-23)) {
                   // targetY < 0 marks a voice that is still held. The first held voice found on
                   // the channel is moved to the new pitch instead of starting a new one.
                   if(node.channel == channel && node.targetY < 0) {
                       activeVoices[channel][node.rotation] = null;
                       activeVoices[channel][pitch] = node;
                       // Current sounding pitch: base frame plus the remaining glide, where
                       // lastFrame is scaled by sceneX / 4096.
                       int currentPitch = (node.lastFrame * node.sceneX >> 12) + node.frame;
                       // Moves the base to the new note. (pitch - rotation) << 8 is the shift in
                       // pitch units.
                       node.frame += pitch - node.rotation << 8;
                       // Sets the glide so the pitch heard now is unchanged. For example, moving
                       // from note 60 to 64 with no glide: frame goes from 15360 to 16384,
                       // lastFrame becomes -1024, and as releaseIfFinished shrinks sceneX from
                       // 4096 to 0 the pitch slides up to 16384.
                       node.lastFrame = currentPitch - node.frame;
                       node.sceneX = 4096;
                       node.rotation = pitch;
                       return;
                   }
               }
           }
           
           ChannelDecoder voiceBank = (ChannelDecoder)instrumentCache.findByKey((long) loadedProgram[channel]);
           // With no bank, or no sample at this pitch, the note is dropped without sound.
           if(voiceBank != null) {
               IntervalEntry interval = voiceBank.segments[pitch];
               if(interval != null) {
                   SceneNode2 node = new SceneNode2();
                   node.channel = channel;
                   node.hitbox = voiceBank;
                   node.animator = interval;
                   node.pathNode = voiceBank.envelopes[pitch];
                   node.sceneY = voiceBank.pattern[pitch];
                   node.rotation = pitch;
                   // Velocity is squared and scaled by the bank's per-note volume and outputScale.
                   // Adding 1024 before >> 11 rounds to nearest.
                   node.tint = (voiceBank.volumes[pitch] * (voiceBank.outputScale * (velocity * velocity)) + 1024) >> 11;
                   // Per-note pan position. computePanGain treats 64 as centre and expects values
                   // up to 128.
                   node.alpha = voiceBank.levels[pitch] & 255;
                   // Base pitch: the note in 1/256-semitone units minus the sample's root offset,
                   // which is taken from the low 15 bits of phases.
                   node.frame = (pitch << 8) - (voiceBank.phases[pitch] & 32767);
                   node.speed = 0;
                   node.sizeY = 0;
                   node.targetX = 0;
                   // -1 marks the voice as held. Release code sets targetY to 0 and later counts
                   // it up as the release envelope position.
                   node.targetY = -1;
                   node.timer = 0;
                   if(channelPortamento[channel] == 0) {
                       node.effect = PcmVoice.create(interval, computePitch(node, (byte)-68), computeVolume(node, 1560432059), computePanGain(node, -1934295725));
                   } else {
                       // With portamento, the voice starts at volume 0 at an offset into the
                       // sample, and releaseIfFinished's glideTo brings the volume up.
                       node.effect = PcmVoice.create(interval, computePitch(node, (byte)-65), 0, computePanGain(node, -1934295725));
                       updateVoiceRate(node, voiceBank.phases[pitch] < 0, (byte)1);
                   }

                   // A negative phases entry marks the sample for setMode(-1). The same sign is
                   // passed to updateVoiceRate as looped.
                   if(voiceBank.phases[pitch] < 0) {
                       node.effect.setMode(-1);
                   }
                   
                   // A negative group value means no exclusive group.
                   if(node.sceneY >= 0) {
                       SceneNode2 previous = voiceCache[channel][node.sceneY];
                       // Only a held previous voice is released and removed from activeVoices. One
                       // already released keeps fading on its own.
                       if(previous != null && previous.targetY < 0) {
                           activeVoices[channel][previous.rotation] = null;
                           previous.targetY = 0;
                       }

                       voiceCache[channel][node.sceneY] = node;
                   }
                   
                   voiceManager.channelList.add(node, 1099032834);
                   activeVoices[channel][pitch] = node;
               }
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9318) + ')');
       }
   }
   
   /**
    * Sets a new voice's start offset from the channel's portamento value, in 1/256-sample units:
    * length * value >> 6 equals (length << 8) * value / 16384. For example, value 8192 and length
    * 1000 give 128000 = 500 << 8, the middle of the sample.
    */
   final void updateVoiceRate(SceneNode2 node, boolean looped, byte unused) {
       try {
           int length = node.animator.data.length;
           int offset;
           if(!looped || !node.animator.pingPong) {
               offset = (int) ((long)length * channelPortamento[node.channel] >> 6);
           } else {
               // For a looped ping-pong sample, the range covers the forward pass plus the way
               // back to startIndex.
               offset = (int) ((long)(length + length - node.animator.startIndex) * channelPortamento[node.channel] >> 6);
               int limit = length << 8;
               if(offset >= limit) {
                   // An offset past the end is mirrored back from the end, and the voice is set to
                   // play in reverse.
                   offset = limit + limit - 1 - offset;
                   node.effect.setReverse(true);
               }
           }
           
           node.effect.setSourceOffset(offset);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9263) + ')');
       }
   }
   
   /**
    * Note-off. velocity is not used.
    */
   private final void releaseVoice(int channel, int pitch, int velocity, byte unused) {
       try {
           SceneNode2 node = activeVoices[channel][pitch];
           if(node != null) {
               activeVoices[channel][pitch] = null;
               // With bit 2 set, the voice is released only if another held voice exists on the
               // channel. Otherwise it keeps sounding, and because its activeVoices slot is
               // already null, releaseSustained releases it when CC 65 goes low.
               if((channelFlags[channel] & 2) != 0) {
                   for(SceneNode2 sustain = (SceneNode2)voiceManager.channelList.peekFirst(1494711989);
                       sustain != null;
                       sustain = (SceneNode2)voiceManager.channelList.previous((byte)-16)) {
                       if(node.channel == sustain.channel && sustain.targetY < 0 && node != sustain) {
                           node.targetY = 0;
                           return;
                       }
                   }
               } else {
                   node.targetY = 0;
               }
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9344) + ')');
       }
   }
   
   private final void setPolyPressure(int channel, int pitch, int pressure, int unused) {
   }
   
   private final void setPitchBend(int channel, int value, int unused) {
       try {
           pitchBend[channel] = value;
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9310) + ')');
       }
   }
   
   /**
    * Cuts voices immediately on one channel, or on all channels when channel is negative, as CC
    * 120 and resetAll(true) do.
    */
   private final void stopVoices(int channel, int unused) {
       try {
           SceneNode2 node = (SceneNode2)voiceManager.channelList.peekFirst(1687020518);
           
           while(true) {
               while(node != null) {
                   if(channel >= 0 && channel != node.channel) {
                       node = (SceneNode2)voiceManager.channelList.previous((byte)-28);
                   } else {
                       if(node.effect != null) {
                           // A ramp of sampleRate / 100 samples (10 ms) fades the voice out. While
                           // it is still ramping, the effect is handed to outputBuffer so the fade
                           // finishes after the voice itself is removed.
                           node.effect.setRampTarget(SoundMixer.sampleRate / 100);
                           if(node.effect.isRamping()) {
                               voiceManager.outputBuffer.addChild(node.effect);
                           }
                           
                           node.clearRefs((byte)-31);
                       }
                       
                       // Only held voices occupy an activeVoices slot, so only they need clearing.
                       if(node.targetY < 0) {
                           activeVoices[node.channel][node.rotation] = null;
                       }
                       
                       node.unlink(-1460969981);
                       node = (SceneNode2)voiceManager.channelList.previous((byte)-28);
                   }
               }
               
               return;
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6534) + ')');
       }
   }
   
   /**
    * Releases every held voice on one channel, or on all channels when channel is negative,
    * letting release envelopes run instead of cutting the sound.
    */
   private final void releaseChannelVoices(int channel, int unused) {
       try {
           SceneNode2 node = (SceneNode2)voiceManager.channelList.peekFirst(1987891181);
           
           while(true) {
               while(node != null) {
                   if((channel < 0 || node.channel == channel) && node.targetY < 0) {
                       activeVoices[node.channel][node.rotation] = null;
                       node.targetY = 0;
                   }
                   
                   node = (SceneNode2)voiceManager.channelList.previous((byte)-41);
               }
               
               return;
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6526) + ')');
       }
   }
   
   /**
    * Used on load, reset and end of sequence. It stops or releases voices, resets every channel's
    * controllers, then restores programs and banks from the values last set through setProgram.
    */
   private final void resetAll(boolean stopVoices, int unused) {
       try {
           if(stopVoices) {
               stopVoices(-1, -2134438754);
           } else {
               releaseChannelVoices(-1, -975680599);
           }
           
           resetChannel(-1, 1450402912);
           
           int channel;
           for(channel = 0; channel < 16; channel++) {
               loadedProgram[channel] = channelProgram[channel];
           }
           
           for(channel = 0; channel < 16; channel++) {
               channelBank[channel] = channelProgram[channel] & ~0x7f;
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6486) + ')');
       }
   }
   
   /**
    * Releases voices that had a note-off while bit 2 kept them playing. Such voices are held
    * (targetY < 0) but have no activeVoices slot.
    */
   private final void releaseSustained(int channel, int unused) {
       try {
           if((channelFlags[channel] & 2) != 0) {
               for(SceneNode2 voice = (SceneNode2)voiceManager.channelList.peekFirst(1928964592);
                   voice != null;
                   voice = (SceneNode2)voiceManager.channelList.previous((byte)3)) {
                   if(voice.channel == channel && activeVoices[channel][voice.rotation] == null && voice.targetY < 0) {
                       voice.targetY = 0;
                   }
               }
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6518) + ')');
       }
   }
   
   /**
    * Only acts while bit 4 is set. It zeroes duration on every voice of the channel.
    */
   private final void clearPortamento(int channel, byte unused) {
       try {
           if((channelFlags[channel] & 4) != 0) {
               SceneNode2 voice = (SceneNode2)voiceManager.channelList.peekFirst(2033370125);
               
               while(true) {
                   while(voice != null) {
                       if(voice.channel == channel) {
                           voice.duration = 0;
                       }
                       
                       voice = (SceneNode2)voiceManager.channelList.previous((byte)-105);
                   }
                   
                   return;
               }
           }
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6510) + ')');
       }
   }
   
   final synchronized void setOutputGain(int gain, int unused) {
       try {
           outputGain = gain;
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(11727) + ')');
       }
   }
   
   /**
    * Stores the tuning value and an exponential factor: 2^(value * 9 / 16384) scaled by 2^21 and
    * rounded. For example, the default 8192 gives 2^4.5 * 2^21 = 2^25.5, which rounds to 47453133.
    */
   private final void setTuning(int channel, int value, int unused) {
       try {
           coarseTune[channel] = value;
           tuningFactor[channel] = (int)(Math.pow(2.0D, value * 5.4931640625E-4D) * 2.097152E6D + 0.5D);
       } catch (RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(6502) + ')');
       }
   }
   
   /**
    * Combines channel pan (0..16384) with the voice's own pan position alpha (64 is centre, up to
    * 128). Below centre the channel pan is scaled by alpha / 64. From centre up, the distance to
    * 16384 is scaled by (128 - alpha) / 64. For example, pan 8192 with alpha 64 gives 16384 - 8192
    * = 8192, and pan 0 or 16384 stays at its end.
    */
   private final int computePanGain(SceneNode2 voice, int unused) {
       try {
           int pan = channelPan[voice.channel];
           return pan < 8192 ? (pan * voice.alpha + 32) >> 6 : 16384 - (((16384 - pan) * (128 - voice.alpha) + 32) >> 6);
       } catch(RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9231) + ')');
       }
   }
   
   /**
    * Returns the voice mixer as this node's only child, so the graph reaches the voices through
    * it.
    */
   @Override
   final synchronized AudioNode child() {
       try {
           return voiceManager;
       } catch(RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9490) + ')');
       }
   }
   
   @Override
   final synchronized AudioNode sibling() {
       return null;
   }
   
   @Override
   final synchronized void mixInto(int[] buffer, int offset, int samples) {
       try {
           if(sequencer.hasData()) {
               // Sequencer time units per output sample. For example, trackCount 480 at 22050 Hz
               // gives 480000000 / 22050 = 21768 after integer division.
               int ticksPerSample = sequencer.trackCount * microsPerSecond / SoundMixer.sampleRate;

               for(;;) {
                   long targetSample = ticksPerSample * (long)samples + currentSample;
                   // The difference is compared with 0 rather than comparing the two values
                   // directly. If the block ends before the next event, the position simply moves
                   // to the block's end.
                   if(nextEventSample - targetSample >= 0L) {
                       currentSample = targetSample;
                       break;
                   }

                   // Ceiling division: the number of output samples needed to reach or pass the
                   // next event. Because the event falls inside this block, step is never more
                   // than samples.
                   int step = (int)((ticksPerSample + (nextEventSample - currentSample) - 1L) / ticksPerSample);
                   currentSample += step * (long)ticksPerSample;
                   voiceManager.mixInto(buffer, offset, step);
                   offset += step;
                   samples -= step;
                   processEvents((byte)-114);
                   // Stops splitting once the sequence has ended or been released. The remaining
                   // samples are still rendered below, so voices already sounding keep playing.
                   if(!sequencer.hasData()) {
                       break;
                   }
               }
           }

           voiceManager.mixInto(buffer, offset, samples);
       } catch(RuntimeException cause) {
           throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9462) + ')');
       }
   }
  
  /**
   * Builds a synthesizer with its own bank cache of 128 buckets. The arrays start at zero, so
   * every channelProgram is 0 when resetAll copies it into loadedProgram.
   */
  public MidiSynthesizer() {
      microsPerSecond = 1000000;
      channelVolume = new int[16];
      channelPan = new int[16];
      channelExpression = new int[16];
      channelProgram = new int[16];
      loadedProgram = new int[16];
      channelBank = new int[16];
      pitchBend = new int[16];
      modulation = new int[16];
      channelReverb = new int[16];
      channelFlags = new int[16];
      rpnState = new int[16];
      channelFineTune = new int[16];
      channelPortamento = new int[16];
      coarseTune = new int[16];
      tuningFactor = new int[16];
      activeVoices = new SceneNode2[16][128];
      voiceCache = new SceneNode2[16][128];
      sequencer = new MidiTrack();
      voiceManager = new ChannelMixer(this);
      instrumentCache = new NodeHashTable(128);
      setChannelGain(-1, 256, -1253398615);
      resetAll(true, 214293801);
   }
  
  /**
   * Handles every event due at nextTick, across all tracks, then schedules the next tick. A queued
   * sequence replaces the current one when its pendingTick is reached.
   */
  private final void processEvents(byte check) {
      try {
          int trackIndex = eventIndex;
          int tick = nextTick;
          long eventSample = nextEventSample;
          // The queued sequence is loaded and the new sequence's first events are handled at once.
          if(currentSequence != null && tick == pendingTick) {
              loadSequence(currentSequence, looping, resetOnStart, -913403234);
              processEvents((byte)-108);
          } else {
              while(tick == nextTick) {
                  // Reads events from the current track while its pending tick equals the tick
                  // being handled. Several events can share one tick.
                  while(tick == sequencer.trackDelta[trackIndex]) {
                      sequencer.seekTrack(trackIndex);
                      int event = sequencer.readEvent(trackIndex);
                      // Event value 1 marks the end of this track.
                      if(1 == event) {
                          sequencer.resetStream();
                          sequencer.saveTrackPosition(trackIndex);
                          if(!sequencer.allTracksFinished()) {
                              if(check >= 0) {
                                  return;
                              }
                          } else {
                              if(currentSequence != null) {
                                  startPlayback(currentSequence, looping, (byte)111);
                                  processEvents((byte)-64);
                                  return;
                              }

                              // Without looping the sequence ends here. A sequence that ends at
                              // tick 0 is not looped either, since a loop of zero length would
                              // never let time move on.
                              if(!looping || tick == 0) {
                                  resetAll(true, 1006206254);
                                  sequencer.release();
                                  return;
                              }

                              sequencer.setTime(eventSample);
                          }
                          break;
                      }
                      
                      // Only values with bit 7 set are status events. Each packs the status in
                      // bits 0-7, the first data byte in bits 8-14 and the second in bits 16-22.
                      if((event & 128) != 0) {
                          dispatchEvent(event, 2134974919);
                      }
                      
                      sequencer.advanceDelta(trackIndex);
                      sequencer.saveTrackPosition(trackIndex);
                  }
                  
                  // The outer loop repeats while the next earliest track is still at the tick just
                  // handled. nextTick is not updated until the loop ends.
                  trackIndex = sequencer.findEarliestTrack();
                  tick = sequencer.trackDelta[trackIndex];
                  eventSample = sequencer.getTimeAt(tick);
              }
              
              eventIndex = trackIndex;
              nextTick = tick;
              nextEventSample = eventSample;
              // A queued switch that comes before the next event takes its place. eventIndex -1
              // marks that the next stop is the switch, not a track event.
              if(currentSequence != null && pendingTick < tick) {
                  eventIndex = -1;
                  nextTick = pendingTick;
                  nextEventSample = sequencer.getTimeAt(nextTick);
              }
              
          }
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9286) + ')');
      }
  }
  
  /**
   * Loads a sequence and jumps to position without sounding notes. One second is trackCount *
   * microsPerSecond units, so multiplying by trackCount treats position as microseconds.
   */
  final synchronized void startSequence(MidiSequence midi, boolean loop, boolean stopVoices, long position) {
     try {
         loadSequence(midi, loop, stopVoices, 33655883);
         advanceTo(position * sequencer.trackCount);
     } catch (RuntimeException cause) {
         throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-13945) + ')');
     }
  }
  
  /**
   * Per-block update of one voice. It shrinks the glide, updates the playback rate, advances
   * vibrato and the decay, volume and release envelopes, then either fades the voice to its new
   * level or ends it. Returns true when the voice has been removed.
   */
  final boolean releaseIfFinished(SceneNode2 voice, int[] buffer, int offset, int length, int unused) {
      try {
          // layer is the ramp length for this update: sampleRate / 100 samples, 10 ms.
          voice.layer = SoundMixer.sampleRate / 100;
          // A held voice is always updated. A released voice is updated only while its effect is
          // still playing.
          if(voice.targetY < 0 || voice.effect != null && !voice.effect.isAtEnd()) {
              int glide = voice.sceneX;
              if(glide > 0) {
                  // The glide step grows exponentially with channelReverb, doubling every 2032
                  // units. At 8192 it is 16 * 2^4.03, about 262, so a glide starting at 4096 is
                  // used up in 16 calls.
                  int step = (int)(16.0D * Math.pow(2.0D, 4.921259842519685E-4D * channelReverb[voice.channel]) + 0.5D);
                  glide -= step;
                  if(glide < 0) {
                      glide = 0;
                  }

                  voice.sceneX = glide;
              }

              voice.effect.setDirection(computePitch(voice, (byte)-70));
              Anim path = voice.pathNode;
              int finished = 0;
              // state counts updates and feeds the vibrato delay in computePitch. sizeX is the
              // vibrato phase, where 512 is one cycle.
              voice.state++;
              voice.sizeX += path.phaseStep;
              // Distance of the sounding pitch from note 60 in semitones divided by 768. The curve
              // values below scale envelope speed by 2^(pitchFactor * curve). For example, note 72
              // gives 3072 / 196608 = 1/64, so a curve of 64 doubles the step from 128 to 256 per
              // call.
              double pitchFactor = 5.086263020833333E-6D * ((voice.rotation - 60 << 8) + (voice.lastFrame * voice.sceneX >> 12));
              if(path.decayRate > 0) {
                  if(path.decayCurve > 0) {
                      voice.speed += (int)(128.0D * Math.pow(2.0D, pitchFactor * path.decayCurve) + 0.5D);
                  } else {
                      voice.speed += 128;
                  }

                  // The decay ends the voice once speed * decayRate reaches 819200. computeVolume
                  // halves the volume every 51200 of that product, so this point is 16 halvings,
                  // or 2^-16.
                  if(voice.speed * path.decayRate >= 819200) {
                      finished = 1;
                  }
              }

              if(path.volumeEnvelope != null) {
                  if(path.volumeCurve > 0) {
                      voice.sizeY += (int)(128.0D * Math.pow(2.0D, pitchFactor * path.volumeCurve) + 0.5D);
                  } else {
                      voice.sizeY += 128;
                  }

                  // The envelope is pairs of (position, level), with positions as bytes shifted
                  // left by 8. The index moves to the segment that contains the current position
                  // sizeY.
                  while(voice.targetX < path.volumeEnvelope.length - 2 && voice.sizeY > (path.volumeEnvelope[voice.targetX + 2] & 255) << 8) {
                      voice.targetX += 2;
                  }

                  // Reaching the last point with level 0 means the voice has faded out.
                  if(voice.targetX == path.volumeEnvelope.length - 2 && path.volumeEnvelope[1 + voice.targetX] == 0) {
                      finished = 1;
                  }
              }

              // The release envelope runs only after release, only while bit 1 (CC 64) is clear,
              // and only for a voice that is not the current member of its exclusive group.
              if(voice.targetY >= 0 && path.panEnvelope != null && (channelFlags[voice.channel] & 1) == 0 && (voice.sceneY < 0 || voice != voiceCache[voice.channel][voice.sceneY])) {
                  if(path.panCurve > 0) {
                      voice.targetY += (int)(128.0D * Math.pow(2.0D, path.panCurve * pitchFactor) + 0.5D);
                  } else {
                      voice.targetY += 128;
                  }

                  while(voice.timer < path.panEnvelope.length - 2 && voice.targetY > (path.panEnvelope[2 + voice.timer] & 255) << 8) {
                      voice.timer += 2;
                  }

                  // Reaching the last release point ends the voice, whatever its level.
                  if(voice.timer == path.panEnvelope.length - 2) {
                      finished = 1;
                  }
              }

              if(finished != 0) {
                  // The ending voice fades over layer samples. This block is still rendered, or
                  // skipped forward when buffer is null.
                  voice.effect.setRampTarget(voice.layer);
                  if(buffer != null) {
                      voice.effect.mixInto(buffer, offset, length);
                  } else {
                      voice.effect.advance(length);
                  }

                  if(voice.effect.isRamping()) {
                      voiceManager.outputBuffer.addChild(voice.effect);
                  }

                  voice.clearRefs((byte)-27);
                  // A voice that is still held is not unlinked here.
                  if(voice.targetY >= 0) {
                      voice.unlink(-1460969981);
                      if(voice.sceneY > 0 && voice == voiceCache[voice.channel][voice.sceneY]) {
                          voiceCache[voice.channel][voice.sceneY] = null;
                      }
                  }

                  return true;
              } else {
                  // An ongoing voice moves smoothly to its new volume and pan over layer samples
                  // instead of jumping.
                  voice.effect.glideTo(voice.layer, computeVolume(voice, 847582824), computePanGain(voice, -1934295725));
                  return false;
              }
          } else {
              // A released voice whose effect has finished is removed, and its exclusive-group
              // slot is cleared if it still holds this voice.
              voice.clearRefs((byte)20);
              voice.unlink(-1460969981);
              if(voice.sceneY > 0 && voiceCache[voice.channel][voice.sceneY] == voice) {
                  voiceCache[voice.channel][voice.sceneY] = null;
              }

              return true;
          }
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9223) + ')');
      }
  }
  
  /**
   * Routes one packed event by its upper status bits. The channel is the low 4 bits.
   */
  private final void dispatchEvent(int event, int unused) {
      try {
          int status = event & 240;
          if(128 == status) {
              releaseVoice(event & 15, event >> 8 & 127, event >> 16 & 127, (byte)-64);
          } else if(144 == status) {
              int channel = event & 15;
              int pitch = event >> 8 & 127;
              int velocity = event >> 16 & 127;
              if(velocity > 0) {
                  startVoice(channel, pitch, velocity, -1647062049);
              } else {
                  // Note-on with velocity 0 is handled as note-off.
                  releaseVoice(channel, pitch, 64, (byte)75);
              }
          } else if(160 == status) {
              setPolyPressure(event & 15, event >> 8 & 127, event >> 16 & 127, -2102837520);
          } else if(status == 176) {
              int channel = event & 15;
              int cc = event >> 8 & 127;
              int value = event >> 16 & 127;
              if(cc == 0) {
                  // Bank MSB goes to bits 14-20 and LSB (CC 32) to bits 7-13, so bank plus a 7-bit
                  // program forms one key. For example, CC 0 = 1, CC 32 = 0 and program 5 give
                  // 16389.
                  channelBank[channel] = (channelBank[channel] & ~0x1fc000) + (value << 14);
              }

              if(cc == 32) {
                  channelBank[channel] = (channelBank[channel] & ~0x3f80) + (value << 7);
              }
              
              if(1 == cc) {
                  modulation[channel] = (value << 7) + (modulation[channel] & ~0x3f80);
              }
              
              if(cc == 33) {
                  modulation[channel] = (modulation[channel] & ~0x7f) + value;
              }
              
              if(cc == 5) {
                  channelReverb[channel] = (channelReverb[channel] & ~0x3f80) + (value << 7);
              }
              
              if(cc == 37) {
                  channelReverb[channel] = value + (channelReverb[channel] & ~0x7f);
              }
              
              if(7 == cc) {
                  channelVolume[channel] = (value << 7) + (channelVolume[channel] & ~0x3f80);
              }
              
              if(39 == cc) {
                  channelVolume[channel] = (channelVolume[channel] & ~0x7f) + value;
              }
              
              if(cc == 10) {
                  channelPan[channel] = (value << 7) + (channelPan[channel] & ~0x3f80);
              }
              
              if(cc == 42) {
                  channelPan[channel] = (channelPan[channel] & ~0x7f) + value;
              }
              
              if(11 == cc) {
                  channelExpression[channel] = (channelExpression[channel] & ~0x3f80) + (value << 7);
              }
              
              if(43 == cc) {
                  channelExpression[channel] = (channelExpression[channel] & ~0x7f) + value;
              }
              
              if(cc == 64) {
                  // Switch controllers treat values of 64 and above as on.
                  if(value >= 64) {
                      channelFlags[channel] |= 1;
                  } else {
                      channelFlags[channel] &= ~1;
                  }
              }
              
              if(cc == 65) {
                  if(value >= 64) {
                      channelFlags[channel] |= 2;
                  } else {
                      // Held voices that already had a note-off are released before the flag is
                      // cleared, since releaseSustained acts only while bit 2 is set.
                      releaseSustained(channel, 1763105998);
                      channelFlags[channel] &= ~2;
                  }
              }
              
              if(99 == cc) {
                  rpnState[channel] = (rpnState[channel] & 127) + (value << 7);
              }
              
              if(cc == 98) {
                  rpnState[channel] = value + (rpnState[channel] & 16256);
              }
              
              if(101 == cc) {
                  // CC 101 and CC 100 also set bit 14, so data entry applies only after both
                  // select parameter 0.
                  rpnState[channel] = (value << 7) + (16384 + (rpnState[channel] & 127));
              }
              
              if(cc == 100) {
                  rpnState[channel] = 16384 + (rpnState[channel] & 16256) + value;
              }
              
              // CC 120 cuts the channel's voices, CC 121 resets its controllers, and CC 123
              // releases its held notes.
              if(cc == 120) {
                  stopVoices(channel, -2093466123);
              }
              
              if(121 == cc) {
                  resetChannel(channel, 1442077178);
              }
              
              if(123 == cc) {
                  releaseChannelVoices(channel, -975680599);
              }
              
              // Data entry CC 6 sets the pitch-bend range MSB. For example, value 12 gives 1536,
              // so a full bend moves about 12 semitones.
              if(6 == cc && 16384 == rpnState[channel]) {
                  channelFineTune[channel] = (channelFineTune[channel] & ~0x3f80) + (value << 7);
              }
              
              if(38 == cc && rpnState[channel] == 16384) {
                  channelFineTune[channel] = (channelFineTune[channel] & ~0x7f) + value;
              }
              
              if(cc == 16) {
                  channelPortamento[channel] = (channelPortamento[channel] & ~0x3f80) + (value << 7);
              }
              
              if(cc == 48) {
                  channelPortamento[channel] = (channelPortamento[channel] & ~0x7f) + value;
              }
              
              if(cc == 81) {
                  if(value >= 64) {
                      channelFlags[channel] |= 4;
                  } else {
                      clearPortamento(channel, (byte)0);
                      channelFlags[channel] &= ~4;
                  }
              }
              
              if(17 == cc) {
                  setTuning(channel, (coarseTune[channel] & ~0x3f80) + (value << 7), 2145961561);
              }
              
              if(49 == cc) {
                  setTuning(channel, value + (coarseTune[channel] & ~0x7f), 1479954642);
              }
          } else if(192 == status) {
              int channel = event & 15;
              // The program change adds the 7-bit program to the channel's bank, and the result
              // selects the bank in instrumentCache.
              setLoadedProgram(channel, channelBank[channel] + (event >> 8 & 127), (byte)120);
          } else if(208 == status) {
              setChannelPressure(event & 15, event >> 8 & 127, (byte)6);
          } else if(224 == status) {
              // Pitch bend carries its LSB in bits 8-14 and its MSB in bits 16-22. Shifting by 9
              // and masking with 16256 moves the MSB to bits 7-13. For example, MSB 64 with LSB 0
              // gives 8192.
              setPitchBend(event & 15, (event >> 9 & 16256) + (event >> 8 & 127), -724209394);
          } else if(255 == (event & 255)) {
              // A low byte of 255 resets all channels and cuts all voices.
              resetAll(true, 1683987385);
          }
          
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9302) + ')');
      }
  }
  
  private final int computeVolume(SceneNode2 voice, int unused) {
      try {
          if(channelGain[voice.channel] == 0) {
              return 0;
          } else {
              Anim path = voice.pathNode;
              // The defaults 16383 and 12800 give 25598 here.
              int volume = (channelExpression[voice.channel] * channelVolume[voice.channel] + 4096) >> 13;
              // volume² >> 15 (25598 gives 19996) is scaled by tint >> 15 and rounded.
              // masterVolume 256 leaves it unchanged.
              volume = (16384 + voice.tint * (16384 + volume * volume >> 15) >> 15) * masterVolume + 128 >> 8;
              // outputGain and channelGain are both 256 for unity. Adding 128 before the final >>
              // 8 rounds to nearest.
              volume = 128 + (outputGain * volume >> 8) * channelGain[voice.channel] >> 8;
              int position;
              int level;
              int start;
              if(path.decayRate > 0) {
                  // Exponential decay: the volume halves each time speed * decayRate grows by
                  // 51200.
                  volume = (int)(volume * Math.pow(0.5D, 1.953125E-5D * voice.speed * path.decayRate) + 0.5D);
              }

              if(path.volumeEnvelope != null) {
                  position = voice.sizeY;
                  level = path.volumeEnvelope[1 + voice.targetX];
                  if(voice.targetX < path.volumeEnvelope.length - 2) {
                      start = (path.volumeEnvelope[voice.targetX] & 255) << 8;
                      int end = (path.volumeEnvelope[voice.targetX + 2] & 255) << 8;
                      // Linear interpolation between the surrounding envelope points at position
                      // sizeY. A level of 64 leaves the volume unchanged after the >> 6 below.
                      level += (position - start) * (path.volumeEnvelope[3 + voice.targetX] - level) / (end - start);
                  }

                  volume = volume * level + 32 >> 6;
              }

              // The release envelope scales the volume only after the voice has been released and
              // its position has moved past 0.
              if(voice.targetY > 0 && path.panEnvelope != null) {
                  position = voice.targetY;
                  level = path.panEnvelope[1 + voice.timer];
                  if(voice.timer < path.panEnvelope.length - 2) {
                      start = (path.panEnvelope[voice.timer] & 255) << 8;
                      int end = (path.panEnvelope[voice.timer + 2] & 255) << 8;
                      level += (position - start) * (path.panEnvelope[3 + voice.timer] - level) / (end - start);
                  }

                  volume = volume * level + 32 >> 6;
              }

              return volume;
          }
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9239) + ')');
      }
   }
  
  /**
   * Builds an independent synthesizer that shares the other one's instrumentCache, so banks are
   * loaded once. Voices, channel state and sequencer are separate.
   */
  public MidiSynthesizer(MidiSynthesizer shared) {
     microsPerSecond = 1000000;
     channelVolume = new int[16];
     channelPan = new int[16];
     channelExpression = new int[16];
     channelProgram = new int[16];
     loadedProgram = new int[16];
     channelBank = new int[16];
     pitchBend = new int[16];
     modulation = new int[16];
     channelReverb = new int[16];
     channelFlags = new int[16];
     rpnState = new int[16];
     channelFineTune = new int[16];
     channelPortamento = new int[16];
     coarseTune = new int[16];
     tuningFactor = new int[16];
     activeVoices = new SceneNode2[16][128];
     voiceCache = new SceneNode2[16][128];
     sequencer = new MidiTrack();
     voiceManager = new ChannelMixer(this);
     instrumentCache = shared.instrumentCache;
     setChannelGain(-1, 256, 1130954485);
     resetAll(true, 662178451);
  }
  
  private final void setChannelPressure(int channel, int pressure, byte unused) {
  }
  
  /**
   * Returns the voice's playback step in 8.8 fixed point. Pitch is in 1/3072 octave, which is 256
   * units per semitone.
   */
  private final int computePitch(SceneNode2 voice, byte unused) {
      try {
          int pitch = voice.frame + (voice.sceneX * voice.lastFrame >> 12) + ((pitchBend[voice.channel] - 8192) * channelFineTune[voice.channel] >> 12);
          Anim path = voice.pathNode;
          // Vibrato runs only if the path has a phase step and there is depth from the path or
          // from modulation.
          if(path.phaseStep > 0 && (path.vibratoDepth > 0 || modulation[voice.channel] > 0)) {
              int depth = path.vibratoDepth << 2;
              int delay = path.vibratoDelay << 1;
              // Vibrato depth rises linearly from 0 over the first vibratoDelay * 2 updates.
              if(voice.state < delay) {
                  depth = depth * voice.state / delay;
              }

              // 0.01227... is 2π / 512, so the low 9 bits of sizeX make one sine cycle.
              pitch += (int)((depth + (modulation[voice.channel] >> 7)) * Math.sin((double)(voice.sizeX & 511) * 0.01227184630308513D));
          }

          // 256 is a step of exactly one source sample. For example, pitch 0 with a sample rate
          // equal to the output rate gives 256, and each +3072 doubles it.
          int rate = (int)(256 * voice.animator.sampleRate * Math.pow(2.0D, pitch * 3.255208333333333E-4D) / SoundMixer.sampleRate + 0.5D);
          // The step is kept at 1 or more, so a voice never stops advancing.
          if(rate < 1) {
              rate = 1;
          }

          return rate;
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9247) + ')');
      }
  }
  
  @Override
  final synchronized int consume() {
      return 0;
  }
  
  /**
   * True while a sequence is loaded and has not been released.
   */
  final synchronized boolean hasRemainingEvents(int unused) {
      try {
          return sequencer.hasData();
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(11753) + ')');
      }
  }
  
  @Override
  final synchronized void advance(int samples) {
      try {
          // This uses the same stepping as mixInto, but voices are advanced with voiceManager.advance
          // instead of mixed.
          if(sequencer.hasData()) {
              int ticksPerSample = sequencer.trackCount * microsPerSecond / SoundMixer.sampleRate;

              for(;;) {
                  long targetSample = ticksPerSample * (long)samples + currentSample;
                  if(nextEventSample - targetSample >= 0L) {
                      currentSample = targetSample;
                      break;
                  }

                  int step = (int)((ticksPerSample + (nextEventSample - currentSample) - 1L) / ticksPerSample);
                  currentSample += step * (long)ticksPerSample;
                  voiceManager.advance(step);
                  samples -= step;
                  processEvents((byte)-85);
                  if(!sequencer.hasData()) {
                      break;
                  }
              }
          }

          // Samples after the last event in the block, or the whole block when no sequence is
          // loaded.
          voiceManager.advance(samples);
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9279) + ')');
      }
  }
  
  /**
   * Check for a voice that has no effect. A released one is unlinked and dropped from its
   * exclusive-group slot, and true is returned. A held one is kept in the list, though true is
   * still returned.
   */
  final boolean releaseIfFinished(SceneNode2 voice, byte unused) {
      try {
          if(voice.effect != null) {
              return false;
          } else {
              if(voice.targetY >= 0) {
                  voice.unlink(-1460969981);
                  if(voice.sceneY > 0 && voice == voiceCache[voice.channel][voice.sceneY]) {
                      voiceCache[voice.channel][voice.sceneY] = null;
                  }
              }

              return true;
          }
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(9271) + ')');
      }
  }
  
  /**
   * Seeks by applying events up to targetSample without rendering audio. Controller, program and
   * note-off events still change channel state, so the state matches the new position.
   */
  private final void advanceTo(long targetSample) {
      try {
          while(nextEventSample <= targetSample) {
              int trackIndex = eventIndex;
              int tick = nextTick;
              long eventSample = nextEventSample;

              while(tick == nextTick) {
                  while(sequencer.trackDelta[trackIndex] == tick) {
                      sequencer.seekTrack(trackIndex);
                      int event = sequencer.readEvent(trackIndex);
                      if(1 == event) {
                          sequencer.resetStream();
                          sequencer.saveTrackPosition(trackIndex);
                          // End of data ends or rewinds the sequence as in processEvents. No
                          // queued sequence is considered here.
                          if(sequencer.allTracksFinished()) {
                              if(!looping || tick == 0) {
                                  resetAll(true, 1442105861);
                                  sequencer.release();
                                  return;
                              }

                              sequencer.setTime(eventSample);
                          }
                          break;
                      }
                      
                      // note-on events are skipped while seeking
                      if((event & 128) != 0 && (event & 240) != 144) {
                          dispatchEvent(event, 2124246731);
                      }
                      
                      sequencer.advanceDelta(trackIndex);
                      sequencer.saveTrackPosition(trackIndex);
                  }
                  
                  // The position follows each event's time, so after the seek currentSample sits
                  // at the last event applied.
                  currentSample = eventSample;
                  trackIndex = sequencer.findEarliestTrack();
                  tick = sequencer.trackDelta[trackIndex];
                  eventSample = sequencer.getTimeAt(tick);
              }
              
              eventIndex = trackIndex;
              nextTick = tick;
              nextEventSample = eventSample;
          }
          
      } catch (RuntimeException cause) {
          throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-13937) + ')');
      }
  }
   
   static {
      MODE_ONE = 1;
      MODE_TWO = 2;
      MAX_SHIFT = 4;
   }
}
