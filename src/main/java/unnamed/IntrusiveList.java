/*
 * Keeps CacheBase nodes in first-in, first-out order, and also holds a static spatial-sound
 * updater. addLast splices a node in next to the sentinel. removeFirst and clear unlink nodes from
 * the oldest end, and size walks the previous links. advanceCursor and takeCursor share the cursor
 * field to step from oldest to newest, one node per call. updateSpatialSound does not use any list
 * instance: on each call it recomputes volume and pan for an ActorState, then starts, updates or
 * stops its looping and one-shot PcmVoice objects in the shared sound mixer.
 */
package unnamed;

import java.util.Iterator;

/**
 * Circular doubly linked list around a sentinel, so an empty list is the sentinel pointing at
 * itself. Entries are added at sentinel.nextSecondary and taken from sentinel.previous, which
 * gives first-in, first-out order.
 */
public class IntrusiveList implements Iterable {
   static int instanceCount;
   public CacheBase sentinel;
   /**
    * The next node takeCursor will hand out; null once a walk reaches the sentinel.
    */
   CacheBase cursor;

   /**
    * Pointing both sentinel links at the sentinel itself is how every method here recognises an
    * empty list.
    */
   public IntrusiveList() {
      this.sentinel = new CacheBase();
      this.sentinel.previous = this.sentinel;
      this.sentinel.nextSecondary = this.sentinel;
   }

   /**
    * Splices node in between the sentinel and its old nextSecondary neighbour. Trace from empty,
    * adding A then B: sentinel.nextSecondary becomes B while sentinel.previous stays A, so A comes
    * out first. A non-null nextSecondary means the node is still linked, so it is unlinked before
    * its links are overwritten; otherwise its old neighbours would keep pointing at it.
    */
   public final void addLast(CacheBase node, byte unused) {
      try {
         if (node.nextSecondary != null) {
            node.unlinkSecondary(1066671336);
         }

         node.nextSecondary = this.sentinel.nextSecondary;
         node.previous = this.sentinel;
         // These two assignments use the node's fresh links, so they must come after the two
         // above.
         node.nextSecondary.previous = node;
         node.previous.nextSecondary = node;
      } catch (RuntimeException e) {
         // RuntimeExceptions are rethrown through ErrorHelper.wrapException with a StringTable
         // message plus ')'; every method in this file wraps them the same way.
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1399) + ')');
      }
   }

   /**
    * Returns null instead of throwing on an empty list, so callers can loop until they get null.
    */
   public final CacheBase removeFirst(int unused) {
      try {
         // sentinel.previous is the oldest remaining node; when it is the sentinel the list is empty.
         CacheBase first = this.sentinel.previous;
         if (this.sentinel == first) {
            return null;
         } else {
            first.unlinkSecondary(-785195500);
            return first;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1126) + ')');
      }
   }

   /**
    * Starts a walk at the oldest node by calling advanceFrom with null, and leaves cursor on the
    * node after it in previous order. On an empty list it returns null and clears cursor.
    */
   public final CacheBase advanceCursor(int unused) {
      try {
         return this.advanceFrom(null, -232966576);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(2725) + ')');
      }
   }

   /**
    * Continues a walk begun by advanceCursor. It moves cursor on before returning the current
    * node, so the caller may unlink the returned node without losing its place. Reaching the
    * sentinel ends the walk with null and resets cursor.
    */
   public final CacheBase takeCursor(int unused) {
      try {
         CacheBase current = this.cursor;
         if (this.sentinel == current) {
            this.cursor = null;
            return null;
         } else {
            this.cursor = current.previous;
            return current;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(2713) + ')');
      }
   }

   /**
    * Counts by walking previous links from the oldest node back to the sentinel, so the cost grows
    * with length. With A then B added: sentinel.previous is A, A.previous is B and B.previous is
    * the sentinel, giving 2.
    */
   public final int size(short unused) {
      try {
         int count = 0;
         CacheBase node = this.sentinel.previous;

         while (this.sentinel != node) {
            node = node.previous;
            ++count;
         }

         return count;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12002) + ')');
      }
   }

   @Override
   public final Iterator iterator() {
      try {
         // Each call builds a new LinkedListIterator over this list.
         return new LinkedListIterator(this);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(224) + ')');
      }
   }

   /**
    * Shared stepper behind advanceCursor. A null start means the oldest node; any other start is
    * returned as it is, with cursor set to its previous link.
    */
   private final CacheBase advanceFrom(CacheBase start, int unused) {
      try {
         CacheBase current;
         if (start == null) {
            current = this.sentinel.previous;
         } else {
            current = start;
         }

         if (this.sentinel == current) {
            this.cursor = null;
            return null;
         } else {
            this.cursor = current.previous;
            return current;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(2731) + ')');
      }
   }

   public final void clear(int unused) {
      try {
         // Stops only once unlinking has brought sentinel.previous back to the sentinel.
         while (this.sentinel.previous != this.sentinel) {
            // Each pass removes whichever node is oldest at that moment.
            this.sentinel.previous.unlinkSecondary(834138083);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1299) + ')');
      }
   }

   /**
    * Drives the looping voice (model) and the randomly timed one-shot voices (modelRef) for one area
    * sound, based on the listener position.
    */
   static final void updateSpatialSound(ActorState source, int plane, int x, int y, int elapsed, int unused) {
      try {
         // Nothing runs for a source that has neither a looping sound id (currentId other than -1)
         // nor one-shot ids in colors.
         if (-1 != source.currentId || source.colors != null) {
            int distance = 0;
            // Base loudness is heightOffset times the constant, scaled by the current volume
            // setting and shifted right 8 bits.
            int baseVolume = source.heightOffset * 46131059 * IntState.owner2.volumeSetting.getValue(-2144866042) >> 8;
            // distance adds how far x lies outside frameIndex..sizeX to how far y lies outside
            // tileY..animFrame, and is 0 inside that box. For example, x 1000 against frameIndex
            // 500 and sizeX 800 adds 200.
            if (x > source.sizeX) {
               distance += x - source.sizeX;
            } else if (x < source.frameIndex) {
               distance += source.frameIndex - x;
            }

            if (y > source.animFrame) {
               distance += y - source.animFrame;
            } else if (y < source.tileY) {
               distance += source.tileY - y;
            }

            // The source is audible only when scaleShift is nonzero, distance is at most
            // scaleShift plus 256, the volume setting is nonzero and frameCount equals plane.
            // Otherwise the else branch stops both voices.
            if (source.scaleShift != 0 && distance - 256 <= source.scaleShift && IntState.owner2.volumeSetting.getValue(-2144778383) != 0 && source.frameCount == plane) {
               // The first 256 units of distance cost no volume.
               distance -= 256;
               if (distance < 0) {
                  distance = 0;
               }

               // Volume stays full up to offsetY, then falls linearly to 0 at scaleShift. Example:
               // scaleShift 1000, offsetY 200 and a distance of 600 after the 256 cut give
               // fadeRange 800, excess 400 and volume baseVolume/2. If offsetY exceeds scaleShift,
               // excess can never be positive here, so volume stays full.
               int fadeRange = source.scaleShift - source.offsetY;
               if (fadeRange < 0) {
                  fadeRange = source.scaleShift;
               }

               int volume = baseVolume;
               int excess = distance - source.offsetY;
               if (excess > 0 && fadeRange > 0) {
                  volume = (fadeRange - excess) * baseVolume / fadeRange;
               }

               Client.mixer.refresh();
               // 8192 is the centre pan, kept when the listener stands at the centre of the box.
               int pan = 8192;
               int dx = (source.frameIndex + source.sizeX) / 2 - x;
               int dy = (source.animFrame + source.tileY) / 2 - y;
               if (dx != 0 || dy != 0) {
                  // direction of the source relative to the view, folded into 0..8192 and widened with distance
                  int angle = -ActorUtil.frameCount - (int)(Math.atan2(dx, dy) * 2607.5945876176133) - 4096 & 16383;
                  if (angle > 8192) {
                     angle = 16384 - angle;
                  }

                  // spread grows linearly from 8192 at distance 0 to 16384 at 4096 or more; at
                  // distance 1000 it is 8192 + 2000 = 10192.
                  int spread;
                  if (distance <= 0) {
                     spread = 8192;
                  } else if (distance >= 4096) {
                     spread = 16384;
                  } else {
                     spread = distance * 8192 / 4096 + 8192;
                  }

                  // With spread 8192 the result is angle + 4096, which stays within 4096..12288.
                  // With 16384 it is angle*2, covering 0..16384, so nearby sources pan less far to
                  // either side.
                  pan = angle * spread / 8192 + (16384 - spread >> 1);
               }

               // rate is 256 when ambient and scale are both 256; otherwise randomPowerOfTwo
               // chooses it.
               int rate;
               if (source.model == null) {
                  if (source.currentId >= 0) {
                     if (source.ambient == 256 && source.scale == 256) {
                        rate = 256;
                     } else {
                        rate = LocationDefinition.randomPowerOfTwo(source.scale, source.ambient, -1122963701);
                     }

                     // hidden selects the BlockAudioDecoder path, which keeps the loaded file and
                     // decoded samples in modelCache and modelData so later calls reuse them. The
                     // other path loads and resamples a SoundEffect each time it starts a voice.
                     if (source.hidden) {
                        if (source.modelCache == null) {
                           source.modelCache = BlockAudioDecoder.loadFile(ActionDispatcher.logSink, source.currentId);
                        }

                        if (source.modelCache != null) {
                           if (source.modelData == null) {
                              source.modelData = source.modelCache.decodeSamples(new int[]{22050});
                           }

                           if (source.modelData != null) {
                              // Volume is shifted left 6 bits for PcmVoice.create. The looping
                              // voice gets mode -1, while the one-shots below get mode 0.
                              PcmVoice voice = PcmVoice.create(source.modelData, rate, volume << 6, pan);
                              voice.setMode(-1);
                              ColorTables.soundMixer.addChild(voice);
                              source.model = voice;
                           }
                        }
                     } else {
                        SoundEffect effect = SoundEffect.loadSound(Utf8Decoder.soundEffectArchive, source.currentId, 0);
                        if (effect != null) {
                           PcmVoice voice = PcmVoice.create(effect.toSound().resample(BlendMode2.resampler), rate, volume << 6, pan);
                           voice.setMode(-1);
                           ColorTables.soundMixer.addChild(voice);
                           source.model = voice;
                        }
                     }
                  }
               } else {
                  // A loop voice that is already running only receives the new volume and pan.
                  source.model.seekFraction(volume);
                  source.model.seekSample(pan);
               }

               if (source.modelRef == null) {
                  if (source.colors != null) {
                     // cacheIndex counts down by elapsed; a one-shot starts only once it reaches 0
                     // or below.
                     source.cacheIndex -= elapsed;
                     if (source.cacheIndex <= 0) {
                        if (source.ambient == 256 && 256 == source.scale) {
                           rate = 256;
                        } else {
                           // Picks a random rate from scale up to, but not including, ambient.
                           rate = (int)(Math.random() * (source.ambient - source.scale)) + source.scale;
                        }

                        // dirty selects the BlockAudioDecoder path. Its random pick is kept in
                        // cacheNode, so a failed decode retries the same file rather than picking
                        // again.
                        if (source.dirty) {
                           if (source.cacheNode == null) {
                              int soundIndex = (int)(Math.random() * source.colors.length);
                              source.cacheNode = BlockAudioDecoder.loadFile(ActionDispatcher.logSink, source.colors[soundIndex]);
                           }

                           if (source.cacheNode != null) {
                              if (source.cachedData == null) {
                                 source.cachedData = source.cacheNode.decodeSamples(new int[]{22050});
                              }

                              if (source.cachedData != null) {
                                 PcmVoice voice = PcmVoice.create(source.cachedData, rate, volume << 6, pan);
                                 voice.setMode(0);
                                 ColorTables.soundMixer.addChild(voice);
                                 source.modelRef = voice;
                                 // After a voice starts, the next one waits between ready and
                                 // tileX. If loading fails, the countdown stays at or below
                                 // 0, so it is tried again on the next call.
                                 source.cacheIndex = source.ready + (int)(Math.random() * (source.tileX - source.ready));
                              }
                           }
                        } else {
                           // This path picks a fresh random entry of colors on every attempt.
                           int soundIndex = (int)(Math.random() * source.colors.length);
                           SoundEffect effect = SoundEffect.loadSound(Utf8Decoder.soundEffectArchive, source.colors[soundIndex], 0);
                           if (effect != null) {
                              PcmVoice voice = PcmVoice.create(effect.toSound().resample(BlendMode2.resampler), rate, volume << 6, pan);
                              voice.setMode(0);
                              ColorTables.soundMixer.addChild(voice);
                              source.modelRef = voice;
                              source.cacheIndex = source.ready + (int)(Math.random() * (source.tileX - source.ready));
                           }
                        }
                     }
                  }
               } else {
                  source.modelRef.seekFraction(volume);
                  source.modelRef.seekSample(pan);
                  // Once the one-shot voice is no longer linked, its references are dropped so the
                  // countdown can start another; on the dirty path that means a new random pick.
                  if (!source.modelRef.isLinked(-629325116)) {
                     source.modelRef = null;
                     source.cacheNode = null;
                     source.cachedData = null;
                  }
               }
            } else {
               // The source is out of range, muted or on another plane. Both voices are removed
               // from the mixer and their cached data dropped, so they are loaded again if the
               // source becomes audible.
               if (source.model != null) {
                  ColorTables.soundMixer.removeChild(source.model);
                  source.model = null;
                  source.modelData = null;
                  source.modelCache = null;
               }

               if (source.modelRef != null) {
                  ColorTables.soundMixer.removeChild(source.modelRef);
                  source.modelRef = null;
                  source.cacheNode = null;
                  source.cachedData = null;
               }
            }

         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16492) + ')');
      }
   }
}
