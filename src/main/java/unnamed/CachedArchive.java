/*
 * Keeps one archive's index table and per-slot data in step between a local record store and a
 * network loader, and checks every payload against the index before handing it out. findEntry
 * first loads and parses the index, from tableStore when one is given and otherwise over the
 * network, and sizes the per-slot states array; nothing slot-based works until it returns
 * non-null. fetchEntry then gets each slot's bytes from indexStore or the network, checks them
 * with CRC32 and an optional 64-byte digest, and writes network data back into indexStore.
 * flushQueue, called repeatedly, first checks every slot locally, then on request refetches
 * unverified slots from the network, and also sweeps idle entries. The file also holds static
 * helpers for script logging, records and canvas layout.
 */
package unnamed;

import java.util.zip.CRC32;

public class CachedArchive extends ScriptExecutor {
   /**
    * In-flight and held ByteSource2 entries keyed by slot, so repeated fetchEntry calls for one
    * slot find the same request instead of starting another.
    */
   NodeHashTable2 entries;
   BaseNetworkHandler loader;
   byte[] packData;
   int archiveId;
   RecordStore tableStore;
   /**
    * Pending request for the index table itself; non-null only while findEntry is still waiting
    * for it, and cleared once the table parses.
    */
   ByteSource2 tableRequest;
   ResourceLoader2 resourceLoader;
   /**
    * Number of slots moved into state 1 since the table was last loaded; findEntry resets it and
    * getUpdateCount reports it.
    */
   int updateCount;
   RecordStore indexStore;
   /**
    * Parsed index, null until findEntry succeeds; its attributes (CRC), blockKeys (optional
    * digests), counts (trailer values) and lengths drive every slot check.
    */
   PackedIndex table;
   static byte PRIORITY_LOW;
   static byte PRIORITY_HIGH;
   static byte NO_PRIORITY;
   /**
    * Per-slot state, allocated by findEntry only when indexStore exists: 0 not yet checked
    * locally, 1 verified and stored, -1 local copy failed its checks so only the network can
    * supply it.
    */
   byte[] states;
   static int MAX_CYCLE;
   /**
    * Slots still waiting during the scan or refresh pass; null when indexStore is absent or after
    * both passes have finished.
    */
   NodeRing2 requestQueue;
   /**
    * Walk position of the scan and refresh passes over table.lengths; reset to 0 when a pass
    * completes so the next pass starts from the first slot.
    */
   int cursor;
   /**
    * True from construction until the local check of every slot is finished; set only when
    * indexStore exists.
    */
   boolean scanning;
   int expectedVersion;
   static int ZERO_COUNT;
   /**
    * Deduplicated slot keys added by setSlot and drained by servicePending.
    */
   NodeRing2 pendingQueue;
   boolean persistent;
   /**
    * Clock time before which the persistent sweep in flushQueue is skipped; moved 1000 ms ahead
    * after each finished sweep.
    */
   long nextFlushTime;
   int maxSize;
   static int PENDING_LIMIT;
   /**
    * Shared by all instances; each use calls reset first so earlier data does not carry into the
    * next checksum.
    */
   static CRC32 crc32;
   /**
    * Set by enableRefresh; the refresh pass in flushQueue runs only after scanning has finished.
    */
   boolean refreshing;
   static int STATE_READY;
   static int STATE_PENDING;

   /**
    * Returns 100 once the index is parsed, 0 when no index request exists, and otherwise the
    * request's own readValue. Calling findEntry here also starts or advances the index load, so
    * polling this method drives it.
    */
   public final int getLoadProgress(int ignored) {
      try {
         if(this.findEntry(2127930788) != null) {
            return 100;
         } else if(this.tableRequest == null) {
            return 0;
         } else {
            return this.tableRequest.readValue(-2104540777);
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8935) + ')');
      }
   }

   /**
    * Queues a slot key for servicePending when a local store exists; without indexStore the call
    * does nothing. The linear scan keeps each key at most once, so a second call for key 7 while 7
    * is queued returns without adding a node.
    */
   @Override
   final void setSlot(int key, short unused) {
      try {
         if (this.indexStore != null) {
            for (CacheNode node = this.pendingQueue.peekFirst(1766612795);
                 node != null;
                 node = this.pendingQueue.next(49146)) {
               if (node.key == key) {
                  return;
               }
            }

            CacheNode node = new CacheNode();
            node.key = key;
            this.pendingQueue.addLast(node);
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(
            ex,
            StringTable.instance.getString(23299) + ')');
      }
   }

   /**
    * Returns the verified entry for a slot, or null while it is still loading or after a failed
    * check, so callers poll. Mode 0 is a plain read that uses the local copy unless there is no
    * store or the slot is -1, and then falls back to the network. Mode 1 asks
    * resourceLoader.enqueueLoad for a local load and needs indexStore. Mode 2 forces a network
    * fetch and is allowed only with indexStore and a slot in state -1; any other mode throws.
    */
   private final ByteSource2 fetchEntry(int slot, int mode, byte unused) {
      try {
         ByteSource2 entry = (ByteSource2) this.entries.find(slot);
         // A mode 0 caller finding a running entry that is not paused drops it and issues a fresh
         // request below instead of waiting on it.
         if (entry != null && mode == 0 && !entry.paused && entry.running) {
            entry.unlink(-1460969981);
            entry = null;
         }

         if (entry == null) {
            if (mode == 0) {
               if (this.indexStore != null && this.states[slot] != -1) {
                  entry = this.resourceLoader.enqueueFetch(slot,
                          this.indexStore,
                          -1787098666);
               } else {
                  // With output pending no request is issued; null tells the caller to try again
                  // on a later call.
                  if (this.loader.hasPendingOutput((byte) 14)) {
                     return null;
                  }

                  entry = this.loader.createNode(this.archiveId,
                          slot,
                          (byte) 2,
                          true,
                          -393413622);
               }
            } else if (mode == 1) {
               if (this.indexStore == null) {
                  throw new RuntimeException();
               }

               entry = this.resourceLoader.enqueueLoad(slot,
                       this.indexStore,
                       (byte) -18);
            } else {
               if (2 != mode) {
                  throw new RuntimeException();
               }

               if (this.indexStore == null) {
                  throw new RuntimeException();
               }

               if (-1 != this.states[slot]) {
                  throw new RuntimeException();
               }

               // Mode 2 likewise backs off while loader output is blocked, returning null until a
               // later call.
               if (this.loader.isOutputBlocked((byte) -70)) {
                  return null;
               }

               entry = this.loader.createNode(this.archiveId,
                       slot,
                       (byte) 2,
                       false,
                       67458398);
            }

            // Registering the new entry lets the next call for this slot find it rather than
            // issuing a duplicate.
            this.entries.put(entry, slot);
         }

         // Still loading: the caller must call again later.
         if (entry.running) {
            return null;
         } else {
            byte[] data = entry.readBytes((short) 657);
            // Entries that are not a ResourceBuffer take this branch, whose data is afterwards
            // stamped with the index's trailer value and written into indexStore; ResourceBuffer
            // entries instead have their stored trailer checked.
            if (!(entry instanceof ResourceBuffer)) {
               try {
                  // At least three bytes are needed, two trailer bytes plus the checksummed body;
                  // a null or 2-byte payload fails here.
                  if (data == null || data.length <= 2) {
                     throw new RuntimeException();
                  }

                  // the last two bytes hold the version and are not part of the checksum
                  crc32.reset();
                  crc32.update(data, 0, data.length - 2);
                  if ((int) crc32.getValue() != this.table.attributes[slot]) {
                     throw new RuntimeException();
                  }

                  // A digest is compared only when the index carries one for this slot, and all 64
                  // bytes must match.
                  if (this.table.blockKeys != null && this.table.blockKeys[
                          slot] != null) {
                     byte[] expected = this.table.blockKeys[slot];
                     byte[] actual = AnimationSet.digest(data,
                             0,
                             data.length - 2,
                             (byte) -6);

                     for (int i = 0; i < 64; i++) {
                        if (expected[i] != actual[i]) {
                           throw new RuntimeException();
                        }
                     }
                  }

                  // A payload passing all checks clears the loader's error counters.
                  this.loader.errorCount = 0;
                  this.loader.lastError = 0;
               } catch (RuntimeException ex) {
                  this.loader.onUpdate(-1195501767);
                  entry.unlink(-1460969981);
                  if (entry.paused) {
                     if (!this.loader.hasPendingOutput((byte) 14)) {
                        ProgressBuffer retry = this.loader.createNode(this.archiveId,
                                slot,
                                (byte) 2,
                                true,
                                -791962540);
                        this.entries.put(retry, slot);
                     }
                  }

                  return null;
               }

               // Stamps the trailer with counts[slot] big-endian before storing, e.g. a count of
               // 0x1234 writes 0x12 then 0x34, which the ResourceBuffer branch later checks.
               data[data.length - 2] = (byte) (this.table.counts[slot] >>> 8);
               data[data.length - 1] = (byte) this.table.counts[slot];
               if (this.indexStore != null) {
                  this.resourceLoader.enqueueWrite(slot,
                          data,
                          this.indexStore,
                          -645332532);
                  // updateCount rises only on a slot's first move into state 1, so rewrites do not
                  // count twice.
                  if (this.states[slot] != 1) {
                     ++this.updateCount;
                     this.states[slot] = 1;
                  }
               }

               // Paused entries stay in entries after success and are left to the flushQueue
               // sweep; others are removed here.
               if (!entry.paused) {
                  entry.unlink(-1460969981);
               }

               return entry;
            } else {
               try {
                  if (data == null || data.length <= 2) {
                     throw new RuntimeException();
                  }

                  crc32.reset();
                  crc32.update(data, 0, data.length - 2);
                  int checksum = (int) crc32.getValue();
                  if (this.table.attributes[slot] != checksum) {
                     throw new RuntimeException();
                  }

                  if (this.table.blockKeys != null && this.table.blockKeys[
                          slot] != null) {
                     byte[] expected = this.table.blockKeys[slot];
                     byte[] actual = AnimationSet.digest(data,
                             0,
                             data.length - 2,
                             (byte) 21);

                     for (int i = 0; i < 64; i++) {
                        if (expected[i] != actual[i]) {
                           throw new RuntimeException();
                        }
                     }
                  }

                  // The two trailer bytes, read big-endian, must equal the low 16 bits of
                  // counts[slot]; bytes 0x12 and 0x34 match a count of 0x1234.
                  if ((data[data.length - 1] & 255)
                          + ((data[data.length - 2] & 255) << 8)
                          != ('\uffff' & this.table.counts[slot])) {
                     throw new RuntimeException();
                  }

                  if (this.states[slot] != 1) {
                     ++this.updateCount;
                     this.states[slot] = 1;
                  }

                  if (!entry.paused) {
                     entry.unlink(-1460969981);
                  }

                  return entry;
               } catch (Exception ex) {
                  this.states[slot] = -1;
                  entry.unlink(-1460969981);
                  if (entry.paused) {
                     if (!this.loader.hasPendingOutput((byte) 14)) {
                        ProgressBuffer retry = this.loader.createNode(this.archiveId,
                                slot,
                                (byte) 2,
                                true,
                                61291917);
                        this.entries.put(retry, slot);
                     }
                  }

                  return null;
               }
            }
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(
            ex,
            StringTable.instance.getString(11940) + ')');
      }
   }

   /**
    * Works through the keys from setSlot once the index is loaded. Keys outside 0..maxId-1, or
    * with zero length, are dropped. Others get a local load from state 0 or a network fetch from
    * state -1, and leave the queue only at state 1.
    */
   final void servicePending(byte unused) {
      try {
         // requestQueue is only ever created when indexStore exists, so once the index is parsed
         // states is allocated here; findEntry also advances the index load.
         if (this.requestQueue != null && this.findEntry(2079218396) != null) {
            for (CacheNode node = this.pendingQueue.peekFirst(1766612795);
                 node != null;
                 node = this.pendingQueue.next(49146)) {
               int index = (int) node.key;
               if (index >= 0 && index < this.table.maxId
                      && this.table.lengths[index] != 0) {
                  if (this.states[index] == 0) {
                     this.fetchEntry(index, 1, (byte) 96);
                  }

                  // Checked after the mode 1 call, so a slot that has just failed locally and
                  // moved to -1 can be sent to the network in the same pass.
                  if (-1 == this.states[index]) {
                     this.fetchEntry(index, 2, (byte) 26);
                  }

                  // A node stays queued until its slot is verified, so later calls retry it.
                  if (1 == this.states[index]) {
                     node.unlink(-1460969981);
                  }
               } else {
                  node.unlink(-1460969981);
               }
            }

         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(
            ex,
            StringTable.instance.getString(-8524) + ')');
      }
   }

   /**
    * Advances background work by one step per call, so callers must call it repeatedly. While
    * scanning it requests local loads for every non-empty slot in state 0, throttled by
    * PENDING_LIMIT; while refreshing it requests network fetches for every slot not in state 1,
    * throttled by isOutputBlocked. Each pass re-queues unresolved slots and ends when a call
    * finishes the walk with none left; with neither pass active requestQueue is dropped.
    * Separately, persistent archives sweep idle entries at most once per 1000 ms.
    */
   final void flushQueue(int marker) {
      try {
         if (this.requestQueue != null) {
            // Both passes need the parsed index, so they wait for findEntry.
            if (this.findEntry(2060715797) == null) {
               return;
            }

            int complete;
            int slot;
            if (this.scanning) {
               // complete starts at 1 and is cleared by any slot left unresolved or by hitting the
               // throttle.
               complete = 1;

               for (CacheNode node = this.requestQueue.peekFirst(1766612795);
                    node != null;
                    node = this.requestQueue.next(49146)) {
                  slot = (int) node.key;
                  if (this.states[slot] == 0) {
                     this.fetchEntry(slot, 1, (byte) 113);
                  }

                  // Nodes leave the queue once their slot is no longer 0, whether it verified (1)
                  // or failed (-1).
                  if (this.states[slot] != 0) {
                     node.unlink(-1460969981);
                  } else {
                     complete = 0;
                  }
               }

               // cursor is kept scaled; 2044090087 * cursor gives the slot
               while (this.cursor * 2044090087 < this.table.lengths.length) {
                  if (this.table.lengths[2044090087 * this.cursor]
                         == 0) {
                     this.cursor -= 303145769;
                  } else {
                     // Stops the walk when the resource loader already holds PENDING_LIMIT (250)
                     // requests; the cursor stays put so the next call resumes at this slot.
                     if (this.resourceLoader.pendingCount >= PENDING_LIMIT) {
                        complete = 0;
                        break;
                     }

                     if (this.states[2044090087 * this.cursor] == 0) {
                        this.fetchEntry(2044090087 * this.cursor, 1, (byte) 122);
                     }

                     // A slot still 0 after the request is queued so the queue loop above revisits
                     // it on later calls.
                     if (this.states[this.cursor * 2044090087] == 0) {
                        CacheNode node = new CacheNode();
                        node.key = this.cursor * 2044090087L;
                        this.requestQueue.addLast(node);
                        complete = 0;
                     }

                     this.cursor -= 303145769;
                  }
               }

               // The scan ends only when the walk reached the end and no queued slot remained in
               // state 0.
               if (complete != 0) {
                  this.scanning = false;
                  this.cursor = 0;
               }
            } else if (this.refreshing) {
               complete = 1;

               for (CacheNode node = this.requestQueue.peekFirst(1766612795);
                    node != null;
                    node = this.requestQueue.next(49146)) {
                  slot = (int) node.key;
                  if (this.states[slot] != 1) {
                     this.fetchEntry(slot, 2, (byte) 80);
                  }

                  if (1 == this.states[slot]) {
                     node.unlink(-1460969981);
                  } else {
                     complete = 0;
                  }
               }

               while (2044090087 * this.cursor < this.table.lengths.length) {
                  if (this.table.lengths[2044090087 * this.cursor] == 0) {
                     this.cursor -= 303145769;
                  } else {
                     // Network throttle: stops when loader output is blocked, leaving the cursor
                     // to resume here.
                     if (this.loader.isOutputBlocked((byte) 57)) {
                        complete = 0;
                        break;
                     }

                     if (1 != this.states[2044090087 * this.cursor]) {
                        this.fetchEntry(this.cursor * 2044090087, 2, (byte) 99);
                     }

                     if (1 != this.states[this.cursor * 2044090087]) {
                        CacheNode node = new CacheNode();
                        node.key = 2044090087L * this.cursor;
                        this.requestQueue.addLast(node);
                        complete = 0;
                     }

                     this.cursor -= 303145769;
                  }
               }

               if (complete != 0) {
                  this.refreshing = false;
                  this.cursor = 0;
               }
            } else {
               // With no pass active the queue is released; servicePending and both passes then
               // skip their work until enableRefresh creates a new one.
               this.requestQueue = null;
            }
         }

         // Sweep of idle entries: an entry that is not running is marked ready on one sweep and
         // unlinked on the next, so it survives at least one 1000 ms interval after finishing.
         if (this.persistent && Clock.now((byte) 1) >= this.nextFlushTime) {
            for (ByteSource2 entry = (ByteSource2) this.entries.first(1614241493);
                 entry != null;
                 entry = (ByteSource2) this.entries.next((byte) -12)) {
               if (entry.running) {
                  // With this marker a running entry ends the sweep at once, and nextFlushTime is
                  // left unchanged so the next call sweeps again.
                  if (marker == -1065641321) {
                     return;
                  }
               } else {
                  if (entry.ready) {
                     if (!entry.paused) {
                        // Only paused entries are expected to reach a second sweep; a ready entry
                        // that is not paused throws.
                        throw new RuntimeException();
                     }

                     entry.unlink(-1460969981);
                     continue;
                  }

                  entry.ready = true;
               }
            }

            this.nextFlushTime = Clock.now((byte) 1) + 1000L;
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(
            ex,
            StringTable.instance.getString(-8531) + ')');
      }
   }

   /**
    * With indexRecords the archive starts in scanning mode with an empty requestQueue; without it
    * no per-slot state is kept. When tableStore is given the index is requested from it at once,
    * so findEntry reads the local copy first and only goes to the network if that copy fails to
    * parse or has the wrong version.
    */
   CachedArchive(int archiveId, RecordStore indexRecords, RecordStore tableStore,
                 BaseNetworkHandler networkHandler, ResourceLoader2 resourceLoader,
                 int limit, byte[] packed, int expectedVer, boolean persistentFlag) {
      this.updateCount = 0;
      this.entries = new NodeHashTable2(16);
      this.cursor = 0;
      this.pendingQueue = new NodeRing2();
      this.nextFlushTime = 0L;
      this.archiveId = archiveId;
      this.indexStore = indexRecords;
      if (this.indexStore == null) {
         this.scanning = false;
      } else {
         this.scanning = true;
         this.requestQueue = new NodeRing2();
      }

      this.tableStore = tableStore;
      this.loader = networkHandler;
      this.resourceLoader = resourceLoader;
      // maxSize and packData are passed unchanged to the PackedIndex constructor.
      this.maxSize = limit;
      this.packData = packed;
      // findEntry rejects a ResourceBuffer index whose baseVersion differs from this value.
      this.expectedVersion = expectedVer;
      this.persistent = persistentFlag;
      if (this.tableStore != null) {
         this.tableRequest = this.resourceLoader.enqueueFetch(this.archiveId,
                 this.tableStore,
                 -1787098666);
      }

   }

   /**
    * Reports how many slots have been verified into state 1 since the index was last loaded.
    */
   public final int getUpdateCount(byte unused) {
      try {
         return this.updateCount;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-15649) + ')');
      }
   }

   /**
    * Returns 0 before the index loads, the index's groupCount once scanning is over, and during
    * the scan the key of the first queued slot, or 0 when the queue is empty.
    */
   public final int peekQueuedKey(int unused) {
      try {
         if (this.table == null) {
            return 0;
         } else if (!this.scanning) {
            return this.table.groupCount;
         } else {
            CacheNode node = this.requestQueue.peekFirst(1766612795);
            return node == null ? 0 : (int) node.key;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-15656) + ')');
      }
   }

   /**
    * Returns the readValue of the slot's tracked entry, or 0 when none is held; it does not start
    * a request.
    */
   @Override
   final int computeIndex(int slot, int unused) {
      try {
         ByteSource2 entry = (ByteSource2) this.entries.find(slot);
         return entry == null ? 0 : entry.readValue(-2048847327);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8323) + ')');
      }
   }

   /**
    * Performs a mode 0 fetch and, on success, unlinks the entry so it is not kept in entries after
    * its bytes are read; null means not ready yet or failed, so callers poll.
    */
   @Override
   final byte[] readBytes(int slot, byte unused) {
      try {
         ByteSource2 entry = this.fetchEntry(slot, 0, (byte) 38);
         if (entry == null) {
            return null;
         } else {
            byte[] data = entry.readBytes((short) 6593);
            entry.unlink(-1460969981);
            return data;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11926) + ')');
      }
   }

   /**
    * Requests a network refresh pass and is ignored without indexStore. The queue is recreated if
    * an earlier pass released it, and the pass starts only after any scan has finished.
    */
   public final void enableRefresh(byte unused) {
      try {
         if (this.indexStore != null) {
            this.refreshing = true;
            if (this.requestQueue == null) {
               this.requestQueue = new NodeRing2();
            }
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8909) + ')');
      }
   }

   /**
    * Returns the parsed index, loading it on demand; null means still loading, so callers poll. It
    * first waits on the request the constructor started from tableStore, and otherwise issues
    * loader.createNode with 255 and archiveId when output is free.
    */
   @Override
   final PackedIndex findEntry(int unused) {
      try {
         if (this.table != null) {
            return this.table;
         } else {
            byte[] data;
            if (this.tableRequest == null) {
               if (this.loader.hasPendingOutput((byte) 14)) {
                  return null;
               }

               this.tableRequest = this.loader.createNode(255,
                       this.archiveId,
                       (byte) 0,
                       true,
                       -1469164318);
            }

            if (this.tableRequest.running) {
               return null;
            } else {
               data = this.tableRequest.readBytes((short) -4612);
               // A ResourceBuffer result must parse and match expectedVersion; any failure
               // discards it and falls back to a network request.
               if (this.tableRequest instanceof ResourceBuffer) {
                  try {
                     if (data == null) {
                        throw new RuntimeException();
                     }

                     this.table = new PackedIndex(data,
                             this.maxSize,
                             this.packData);
                     if (this.expectedVersion != this.table.baseVersion) {
                        throw new RuntimeException();
                     }
                  } catch (RuntimeException ex) {
                     this.table = null;
                     // With output pending, tableRequest is cleared so the next call creates the
                     // network request instead.
                     if (this.loader.hasPendingOutput((byte) 14)) {
                        this.tableRequest = null;
                        return null;
                     }

                     this.tableRequest = this.loader.createNode(255,
                             this.archiveId,
                             (byte) 0,
                             true,
                             -165290458);
                     return null;
                  }
               } else {
                  // Other results only need to parse; on success their raw bytes are written to
                  // tableStore so a later load can read them locally.
                  try {
                     if (data == null) {
                        throw new RuntimeException();
                     }

                     this.table = new PackedIndex(data,
                             this.maxSize,
                             this.packData);
                  } catch (RuntimeException ex) {
                     this.loader.onUpdate(674708053);
                     this.table = null;
                     if (this.loader.hasPendingOutput((byte) 14)) {
                        this.tableRequest = null;
                        return null;
                     }

                     this.tableRequest = this.loader.createNode(255,
                             this.archiveId,
                             (byte) 0,
                             true,
                             1947550865);
                     return null;
                  }

                  if (this.tableStore != null) {
                     this.resourceLoader.enqueueWrite(this.archiveId,
                             data,
                             this.tableStore,
                             -586951023);
                  }
               }

               // A fresh states array puts every slot back to 0, so the scan pass rechecks all of
               // them, and updateCount restarts to match.
               this.tableRequest = null;
               if (this.indexStore != null) {
                  this.states = new byte[this.table.maxId];
                  this.updateCount = 0;
               }

               return this.table;
            }
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(
            ex,
            StringTable.instance.getString(18765) + ')');
      }
   }

   /**
    * groupCount of the parsed index, or 0 before it is loaded; unlike getLoadProgress it does not
    * drive loading.
    */
   public final int getFileCount(int unused) {
      try {
         return this.table == null ? 0 : this.table.groupCount;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-15642) + ')');
      }
   }

   /**
    * Unlinks every component setting of interface group key. A setting's key is slot + (hash <<
    * 32) with a slot from -1 to 65534, so the group is the top 16 bits of node key + 1: node key
    * 0x0005000000000012 and the slot -1 key of child 0, 0x0004FFFFFFFFFFFF, both match key 5.
    * Keys outside 0..65535 never match.
    */
   static final void invalidateIndex(int key, byte unused) {
      try {
         for (CacheNode node = Client2.componentSettings.first(2109381941); node != null;
                 node = Client2.componentSettings.next((byte) -58)) {
            if ((long) key == (node.key + 1L >> 48 & 65535L)) {
               node.unlink(-1460969981);
            }
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(
            ex,
            StringTable.instance.getString(23151) + ')');
      }
   }

   /**
    * Pops a name from the object stack and a flag from the int stack (true only for 1) and logs
    * the prefixed, fixed-up name, passing along whether togglePrimary's current value is 5. With
    * debug flags on and a window present, a session is started first.
    */
   static final void executeLog(ScriptVm vm, short unused) {
      try {
         if (DebugFlags.enabled && AppWindow.window != null) {
            ClientUtil.startSession(IntState.owner2
                   .sessionOption
                   .current((byte) 4),
                    -1,
                    -1,
                    false,
                1414482658);
         }

         String name = (String) vm.objectStack[--vm.objectSp];
         boolean flagValue = vm.intStack[--vm.intSp] == 1;
         ErrorHelper.logMessage(TextFixer.fixName(ResourceEntry.prefix((byte) -59) + name),
                 flagValue,
            IntState.owner2.togglePrimary.getCurrentValue(-1851684401) == 5,
                 Client2.linkOptionA,
                 Client2.linkOptionB,
                 (byte) 49);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18664) + ')');
      }
   }

   /**
    * Forwards the six values to StreamBuffer.pushRecord, filling its remaining arguments with null
    * and -1.
    */
   public static final void appendRecord(int kind, int level, String part0,
                                         String part1, String part2, String part3, int unused) {
      try {
         StreamBuffer.pushRecord(kind,
                 level,
                 part0,
                 part1,
                 part2,
                 part3,
                 null,
                 -1,
            1446000206);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8323) + ')');
      }
   }

   /**
    * Mode 2 caps the area at 800 by 600 and mode 1 at 1024 by 768, centred horizontally. For
    * example, a windowWidth of 1000 in mode 2 gives width 800 and offsetX 100. Any other mode, or a
    * null owner2, uses the full size.
    */
   static final void updateLayout(byte unused) {
      try {
         int mode = 0;
         if (IntState.owner2 != null) {
            mode = IntState.owner2.optionalSetting
                   .getValue(-1747444886);
         }

         if (mode == 2) {
            int width = IntBounds.windowWidth > 800
                           ? 800
                           : IntBounds.windowWidth;
            int height = Client2.windowHeight > 600
                            ? 600
                            : Client2.windowHeight;
            MiscUtil.canvasWidth = width;
            Client2.offsetX = (IntBounds.windowWidth
                          - width) / 2;
            ParameterNode.canvasHeight = height;
            // The vertical offset is always 0, so a capped height is top-aligned: a windowHeight
            // of 900 in mode 1 gives height 768 and offsetY 0.
            Client2.offsetY = 0;
         } else if (mode == 1) {
            int width = IntBounds.windowWidth > 1024
                           ? 1024
                           : IntBounds.windowWidth;
            int height = Client2.windowHeight > 768
                            ? 768
                            : Client2.windowHeight;
            MiscUtil.canvasWidth = width;
            Client2.offsetX = (IntBounds.windowWidth
                          - width) / 2;
            ParameterNode.canvasHeight = height;
            Client2.offsetY = 0;
         } else {
            MiscUtil.canvasWidth = IntBounds.windowWidth;
            Client2.offsetX = 0;
            ParameterNode.canvasHeight = Client2.windowHeight;
            Client2.offsetY = 0;
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(7255) + ')');
      }
   }

   static {
      MAX_CYCLE = 1000;
      STATE_READY = 1;
      ZERO_COUNT = 0;
      PRIORITY_HIGH = 1;
      // Single checksum instance used by fetchEntry for all archives.
      crc32 = new CRC32();
      PRIORITY_LOW = 0;
      STATE_PENDING = 2;
      NO_PRIORITY = -1;
      // Request limit at which the scan pass in flushQueue stops walking for the current call.
      PENDING_LIMIT = 250;
   }
}
