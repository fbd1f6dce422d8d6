/*
 * Hash table of CacheNode entries keyed by long. Each bucket is a circular doubly linked list
 * headed by a sentinel node, and the bucket index is key & (bucketCount - 1). findByKey and
 * getNextMatch share lookupKey and scanNode so that all nodes with one key can be fetched in turn,
 * while firstNode and nextNode share cursorIndex and cursorNode to walk every node bucket by
 * bucket. Keys are not unique, because put appends without looking for an existing key. The static
 * helpers at the end serve script VM and message code and do not touch the table.
 */
package unnamed;

public final class NodeHashTable {
	
	 /**
	  * Each slot is a sentinel; a bucket is empty when its sentinel's next is itself.
	  */
	 CacheNode[] buckets;
	 
	 /**
	  * Next node nextNode returns from bucket cursorIndex - 1; reaching that bucket's sentinel
	  * means the bucket is done.
	  */
	 CacheNode cursorNode;
	 
	 int bucketCount;
	 
	 /**
	  * Next node to test against lookupKey; null once the scan has reached the sentinel.
	  */
	 CacheNode scanNode;
	 
	 long lookupKey;
	 
	 /**
	  * One past the bucket being walked, so 0 means the walk has not started.
	  */
	 int cursorIndex = 0;
	 
	 public static SharedState sharedState;
	 
	 public final CacheNode findByKey(long key) {
	     try {
	         this.lookupKey = key;
	         // Masking by bucketCount - 1 picks the bucket from the low key bits, e.g. 21 & 7 = 5
	         // with 8 buckets; a negative key still gives an index in range.
	         CacheNode bucket = buckets[(int)(key & (long) bucketCount - 1)];
	         scanNode = bucket.next;

	         while (bucket != scanNode) {
	             if (scanNode.key == key) {
	                 CacheNode match = scanNode;
	                 // The scan resumes after the match, so getNextMatch can return further nodes
	                 // with the same key.
	                 scanNode = scanNode.next;
	                 return match;
	             }
	             scanNode = scanNode.next;
	         }

	         // Null marks the scan as finished, so getNextMatch returns null right away.
	         scanNode = null;
	         return null;
	     } catch (RuntimeException e) {
	         throw ErrorHelper.wrapException(e, StringTable.instance.getString(9326) + ')');
	     }
	 }
	 
	public final CacheNode getNextMatch(int i) {
	    try {
	        if (scanNode == null) {
	            return null;
	        }

	        CacheNode bucket = buckets[(int) (lookupKey & bucketCount - 1)];

	        while (bucket != scanNode) {
	            if (scanNode.key == lookupKey) {
	                CacheNode current = scanNode;
	                scanNode = scanNode.next;
	                return current;
	            }
	            scanNode = scanNode.next;
	        }

	        scanNode = null;
	        return null;
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(24735) + ')');
	    }
	}
	 
	/**
	 * Copies every node into target in bucket order, then list order within each bucket, and
	 * returns the count; target needs at least size() slots.
	 */
	public final int drainTo(CacheNode[] target, int unused) {
	    try {
	        int count = 0;

	        for (int bucketIndex = 0; bucketIndex < bucketCount; bucketIndex++) {
	            CacheNode bucket = buckets[bucketIndex];

	            // Start iterating from first node in bucket
	            for (CacheNode cacheNode = bucket.next; cacheNode != bucket; cacheNode = cacheNode.next) {
	                target[count++] = cacheNode;
	            }
	        }

	        return count;
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16946) + ')');
	    }
	}
	
	/**
	 * Walks every list, so the cost grows with the bucket count plus the node count; no running
	 * count is kept.
	 */
	public final int size(int i) {
		try {
		    int count = 0;

		    for (int bucketIndex = 0; bucketIndex < bucketCount; bucketIndex++) {
		        CacheNode bucket = buckets[bucketIndex];

		        for (CacheNode cacheNode = bucket.next; cacheNode != bucket; cacheNode = cacheNode.next) {
		            count++;
		        }
		    }

		    return count;
		} catch (RuntimeException runtimeexception) {
		    throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16940) + ')');
		}
	}
	
	public final CacheNode firstNode(int i) {
	    try {
	        cursorIndex = 0;
	        return nextNode((byte) -79);
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13908) + ')');
	    }
	}

	public final CacheNode nextNode(byte i) {
	    try {
	        // Still inside a bucket: return the current node unless the walk is back at that
	        // bucket's sentinel.
	        if (cursorIndex > 0 && cursorNode != buckets[cursorIndex - 1]) {
	            CacheNode result = cursorNode;
	            cursorNode = cursorNode.next;
	            return result;
	        }

	        do {
	            if (cursorIndex >= bucketCount) {
	                return null;
	            }

	            CacheNode first = buckets[cursorIndex++].next;
	            CacheNode result;

	            // An empty bucket is skipped, and the loop moves on to the next index.
	            if (buckets[cursorIndex - 1] == first) {
	                continue;
	            }

	            result = first;
	            cursorNode = first.next;
	            return result;
	        } while (true);
	    } catch (RuntimeException runtimeexception) {
	        throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-13921) + ')');
	    }
	}
	 
	public NodeHashTable(int bucketCount) {
		this.bucketCount = bucketCount;
		
		buckets = new CacheNode[bucketCount];
		
		for (int index = 0; index < bucketCount; index++) {
			CacheNode sentinel = buckets[index] = new CacheNode();
			sentinel.next = sentinel;
			sentinel.prev = sentinel;
		}
	}
	
	public final void put(CacheNode node, long key) {
	    try {
	        // A node with a prev link is still in some list and is unlinked first, so putting a
	        // node again moves it and does not link it twice.
	        if (node.prev != null) {
	            node.unlink(-1460969981);
	        }

	        CacheNode bucket = buckets[(int) (key & (long) bucketCount - 1)];

	        // Linking just before the sentinel appends at the tail, so nodes with the same key
	        // come back from findByKey in insertion order.
	        node.prev = bucket.prev;
	        node.next = bucket;

	        node.prev.next = node;
	        node.next.prev = node;

	        node.key = key;
	    } catch (RuntimeException runtimeexception) {
	        throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24729) + ')');
	    }
	}
	
	static final void pushStringValue(ScriptVm vm, byte i) {
	    try {
	        Submission report = PacketCodec.getRecord(vm.intStack[--vm.intSp], 689328854);
	        // An empty string is pushed when there is no record or no author, so exactly one
	        // object is always pushed.
	        String pushedStr = "";

	        if (report != null && report.author != null) {
	            pushedStr = report.author;
	        }

	        vm.objectStack[vm.objectSp++] = pushedStr;
	    } catch (RuntimeException runtimeexception) {
	        throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13542) + ')');
	    }
	}
	
	public static final void addToPending(SampleSink sink, byte i) {
	    try {
	        if (PingEventDispatcher.instance == null) {
	            // Fails when no dispatcher exists, so the sink is never silently dropped.
	            throw new IllegalStateException("");
	        }

	        PingEventDispatcher.instance.listeners.add(sink);
	    } catch (RuntimeException runtimeexception) {
	        throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24729) + ')');
	    }
	}
	
	public static final SlotType[] getAllTypes(int i) {
	    try {
	        // A fresh array on each call, so callers may change it.
	        return new SlotType[]{
	            SlotType.SLOT_NEG_TWO,
	            SlotType.SLOT_POS_THREE,
	            SlotType.SLOT_NEG_THREE,
	            SlotType.SLOT_NEG_NEXT,
	            SlotType.SLOT_NEG_PREV,
	            SlotType.SLOT_POS_TWO
	        };
	    } catch (RuntimeException runtimeexception) {
	        throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9326) + ')');
	    }
	}
	
	public static final void queueMessage(int id, int timestamp, int _ignored) {
	    try {
	        // The key holds timestamp in the high 32 bits and id in the low 32, e.g. timestamp 2
	        // and id 5 give 0x0000000200000005.
	        ScriptOps10.getCachedKey(
	            18,
	            ((long) timestamp << 32) | id
	        ).updateExpiry(-777100649);
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(14039) + ')');
	    }
	}	
}
