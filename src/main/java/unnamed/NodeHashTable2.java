/*
 * Keeps CacheNode objects in a fixed-size hash table keyed by long, where each bucket is a
 * circular doubly linked ring that starts and ends at a sentinel node. find stores the key and a
 * probe node that findCurrent later resumes from, so further nodes sharing that key can be pulled
 * out one by one. first and next share the iterIndex and current cursor to walk every node bucket
 * by bucket. Each method rethrows a RuntimeException through ErrorHelper.wrapException with a
 * StringTable message. A static helper also builds a SpawnedObject, adjusting its height for an
 * actor, and queues it on Client2.spawnedObjects.
 */
package unnamed;

import java.util.Iterator;

public final class NodeHashTable2 implements Iterable {
   /**
    * Each slot holds a sentinel, and a bucket is empty when its sentinel's next is the sentinel
    * itself.
    */
   CacheNode[] buckets;
   /**
    * Next node a repeated lookup of key will examine; null after a miss, and also after clear.
    */
   CacheNode probe;
   long key;
   int bucketCount;
   CacheNode current;
   /**
    * One past the bucket the iteration cursor is in, so 0 means iteration has not started.
    */
   int iterIndex = 0;
   static int instanceCount;
   public static ConfigLoader sharedPool;
   public static DefinitionReader defaultValue;

   /**
    * Re-reads sentinel.next after each unlink, so the loop ends only because unlink takes the node
    * out of its ring.
    */
   public final void clear(byte unused) {
      try {
         for(int i = 0; i < this.bucketCount; ++i) {
            CacheNode sentinel = this.buckets[i];

            while(true) {
               CacheNode node = sentinel.next;
               if(sentinel == node) {
                  break;
               }

               node.unlink(-1460969981);
            }
         }

         this.probe = null;
         this.current = null;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1293) + ')');
      }
   }

   /**
    * The mask picks the bucket, e.g. key 13 with 8 buckets lands in bucket 13 & 7 = 5. On a hit,
    * probe is left on the node after the match so findCurrent can continue.
    */
   public final CacheNode find(long key) {
      try {
         this.key = key;
         CacheNode bucket = this.buckets[(int)(key & (long)(this.bucketCount - 1))];
         this.probe = bucket.next;

         while(this.probe != bucket) {
            if(this.probe.key == key) {
               CacheNode found = this.probe;
               this.probe = this.probe.next;
               return found;
            }

            this.probe = this.probe.next;
         }

         this.probe = null;
         return null;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1268) + ')');
      }
   }

   /**
    * Resumes the scan that find started, returning the next node with the same key, or null once
    * the ring is exhausted or no find has run.
    */
   public final CacheNode findCurrent(int unused) {
      try {
         if(this.probe == null) {
            return null;
         } else {
            CacheNode bucket = this.buckets[(int)(this.key & (long)(this.bucketCount - 1))];

            while(this.probe != bucket) {
               if(this.key == this.probe.key) {
                  CacheNode found = this.probe;
                  this.probe = this.probe.next;
                  return found;
               }

               this.probe = this.probe.next;
            }

            this.probe = null;
            return null;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(2958) + ')');
      }
   }

   /**
    * Counts by walking every ring, so the cost grows with both the node count and the bucket
    * count.
    */
   public final int size(int unused) {
      try {
         int count = 0;

         for(int i = 0; i < this.bucketCount; ++i) {
            CacheNode sentinel = this.buckets[i];

            for(CacheNode node = sentinel.next; sentinel != node; node = node.next) {
               ++count;
            }
         }

         return count;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8053) + ')');
      }
   }

   /**
    * Inside a bucket, current is returned and advanced. Once current reaches that bucket's
    * sentinel, the scan moves on to the next non-empty bucket and returns null past the last one.
    */
   public final CacheNode next(byte unused) {
      try {
         if(this.iterIndex > 0 && this.current != this.buckets[this.iterIndex - 1]) {
            CacheNode node = this.current;
            this.current = this.current.next;
            return node;
         } else {
            CacheNode node;
            do {
               if(this.iterIndex >= this.bucketCount) {
                  return null;
               }

               node = this.buckets[this.iterIndex++].next;
            } while(node == this.buckets[this.iterIndex - 1]);

            this.current = node.next;
            return node;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23138) + ')');
      }
   }

   @Override
   public final Iterator iterator() {
      try {
         return new NodeIterator(this);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(167) + ')');
      }
   }

   /**
    * Resetting iterIndex makes next start the scan over from bucket 0.
    */
   public final CacheNode first(int unused) {
      try {
         this.iterIndex = 0;
         return this.next((byte)67);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(23165) + ')');
      }
   }

   /**
    * A node that is still linked elsewhere is removed first. It is then inserted before the
    * sentinel, so it becomes the ring's tail. Duplicate keys are kept, and find returns the
    * earliest inserted one.
    */
   public final void put(CacheNode node, long key) {
      try {
         if(node.prev != null) {
            node.unlink(-1460969981);
         }

         CacheNode bucket = this.buckets[(int)(key & (long)(this.bucketCount - 1))];
         node.prev = bucket.prev;
         node.next = bucket;
         node.prev.next = node;
         node.next.prev = node;
         node.key = key;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1405) + ')');
      }
   }

   /**
    * bucketCount must be a power of two so that key & (bucketCount - 1) can reach every slot.
    */
   public NodeHashTable2(int bucketCount) {
      this.bucketCount = bucketCount;
      this.buckets = new CacheNode[bucketCount];

      for(int i = 0; i < bucketCount; ++i) {
         CacheNode sentinel = this.buckets[i] = new CacheNode();
         sentinel.next = sentinel;
         sentinel.prev = sentinel;
      }

   }

   static final void enqueueDrawable(int sceneX, int sceneY, int sceneZ, int tileX, int tileZ, int floor, int sizeX, int sizeZ, int localX, int localY, int originX, int originY, int drawRange, int mapSquareId, boolean static_, int unused) {
      try {
         // A negative sceneY is a player index, and the local player is resolved directly rather
         // than through Client2.players.
         if(sceneY != 0 && -1 != tileX) {
            Actor actor = null;
            if(sceneY < 0) {
               int index = -sceneY;
               if(index == Client2.localPlayerIndex) {
                  actor = Client2.localPlayer;
               } else {
                  actor = Client2.players[index];
               }
            } else {
               // A positive sceneY is a one-based key into Client2.entityTable, which is why 1 is
               // subtracted here.
               ConstantValue entry = (ConstantValue)Client2.entityTable.find((long)(sceneY - 1));
               if(entry != null) {
                  actor = (Actor)entry.value;
               }
            }

            if(actor != null) {
               ObjectDefinition3 config = actor.getConfig(95049522);
               // tileX indexes the actor config's per-index rows, and the second value of each
               // present row is subtracted from tileZ.
               if(config.modelTransforms != null && config.modelTransforms[tileX] != null) {
                  tileZ -= config.modelTransforms[tileX][1];
               }

               if(config.vertexGroups != null && config.vertexGroups[tileX] != null) {
                  tileZ -= config.vertexGroups[tileX][1];
               }
            }
         }

         SpawnedObject spawned = new SpawnedObject(Client2.world.getRenderer(-1611682495), sceneX, PlayerIndex.plane, PlayerIndex.plane, sizeX, sizeZ, tileZ, Client2.currentTick + originX, Client2.currentTick + originY, drawRange, mapSquareId, sceneY, sceneZ, floor, static_, tileX);
         // The height passed is the value returned by ScriptOpcodes2.getTileFlags for the tile
         // minus floor.
         spawned.placeAt(localX, localY, ScriptOpcodes2.getTileFlags(localX, localY, PlayerIndex.plane, -968708982) - floor, Client2.currentTick + originX, 1068285759);
         Client2.spawnedObjects.addLast(new ModelLoader2(spawned));
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11530) + ')');
      }
   }
}
