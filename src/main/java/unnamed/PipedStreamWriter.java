/*
 * Buffers bytes in a ring array and drains them to an OutputStream on a daemon thread started by
 * the constructor, alongside several unrelated static ScriptVm and lookup helpers. write copies
 * into the ring under the object's lock and wakes the thread; run takes what is buffered, writes
 * it outside the lock, then advances readIndex. When the ring is empty run flushes, and if
 * shutdown has set closed it closes the output and ends. Failures are kept in error, which stops
 * the drain loop and makes later writes fail; after construction only write moves writeIndex and
 * only run moves readIndex.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class PipedStreamWriter
    implements Runnable {

    static final void pushStaticValue(ScriptVm vmInstance, byte dummy) {
		try {
			// Pushes Client.constants.NULL_VALUE onto the int stack, advancing intSp by one.
			vmInstance.intStack[vmInstance.intSp++] = Client.constants.NULL_VALUE;
		} catch (RuntimeException e) {
			 throw ErrorHelper.wrapException(e, StringTable.instance.getString(22891) + ')');
		}
	}

	// Copies the bytes into the ring buffer for the writer thread; fails if there is not enough free space.
	final void write(byte buffer[], int offset, int length, int dummy) {
		try {
			try {
				// Bounds are checked before the lock, so a bad range fails with an IOException
				// without touching the ring.
				if(length < 0 || offset < 0 || offset + length > buffer.length) {
					throw new IOException();
				}
				synchronized(this) {
					// An earlier drain or close failure is reported here, so the caller learns of
					// it on its next write.
					if(error != null) {
						throw new IOException(error.toString());
					}
					int writeable;
					// One slot is always kept empty so that equal indices mean empty. With
					// capacity 8, readIndex 2 and writeIndex 6, free space is 2 + (8 - 6) - 1 = 3.
					if(readIndex <= writeIndex) {
						writeable = (readIndex + (capacity - writeIndex)) - 1;
					} else {
						writeable = (readIndex - writeIndex) - 1;
					}
					// Nothing is copied if the whole length does not fit, so writes are never
					// partial.
					if(writeable < length) {
						throw new IOException("");
					}
					if(writeIndex + length <= capacity) {
						System.arraycopy(buffer, offset, this.buffer, writeIndex, length);
					} else {
						// Splits a wrapping copy: continuing the example, 3 bytes go to slots 6
						// and 7 and then slot 0, and writeIndex becomes 9 % 8 = 1.
						int firstLength = capacity - writeIndex;
						System.arraycopy(buffer, offset, this.buffer, writeIndex, firstLength);
						System.arraycopy(buffer, offset + firstLength, this.buffer, 0, length - firstLength);
					}
					writeIndex = (writeIndex + length) % capacity;
					// Wakes the drain thread if it is waiting for data.
					notifyAll();
				}
			} catch (RuntimeException e) {
				throw ErrorHelper.wrapException(e, StringTable.instance.getString(9914) + ')');
			}
		} catch (Throwable thrown) {
	        // Rethrows the IOExceptions raised above without a throws clause, via sneakyThrow;
	        // runtime failures arrive here already wrapped.
	        throw sneakyThrow(thrown);
	    }
	}

	/**
	 * Returns false while closed is unset. Once closed, it closes the output and leaves error
	 * non-null, creating a fresh IOException even on success, so any later write fails and run
	 * stops.
	 */
	private final boolean closeOutput(int dummy) {
		try {
			if(!closed) {
				return false;
			}
			try {
				output.close();
				if(this.error == null) {
					this.error = new IOException("");
				}
			} catch (IOException e) {
				if(this.error == null) {
					this.error = new IOException(e);
				}
			}
			return true;
		} catch (RuntimeException e) {
			 throw ErrorHelper.wrapException(e, StringTable.instance.getString(22906) + ')');
		}
	}

	final void useNullOutput(byte dummy) {
		try {
			// Replaces the stream the drain thread writes to; bytes still queued go to the new
			// stream.
			output = new FailingOutputStream();
		} catch (RuntimeException e) {
			 throw ErrorHelper.wrapException(e, StringTable.instance.getString(15818) + ')');
		}
	}

	/**
	 * Sets closed under the lock and wakes the thread, which closes the output once the ring is
	 * drained; join then waits for that, and an interrupt only cuts the wait short.
	 */
	final void shutdown(int dummy) {
		try {
			synchronized(this) {
				closed = true;
				notifyAll();
			}
			try {
				writerThread.join();
			} catch (InterruptedException didNotCompleteInTime) {
				;
			}
		} catch (RuntimeException e) {
			 throw ErrorHelper.wrapException(e, StringTable.instance.getString(11138) + ')');
		}
	}

	public final void run() {
		try {
			do {
				int writeableBytes;
				synchronized(this) {
					// Loops so that after any wake-up, interrupts included, the state is checked
					// again before going on.
					for(;;) {
						if(error != null) {
							return;
						}
						// Buffered byte count; for readIndex 6, writeIndex 1 and capacity 8 it is
						// 1 + (8 - 6) = 3.
						if(readIndex <= writeIndex) {
							writeableBytes = writeIndex - readIndex;
						} else {
							writeableBytes = (writeIndex + (capacity - readIndex));
						}
						if(writeableBytes > 0) {
							break;
						}
						// Flushes only when the ring is empty, so queued bytes are written in
						// batches and flushed once drained.
						try {
							output.flush();
						} catch (IOException bad) {
							error = bad;
							return;
						}
						if(closeOutput(-1835611724)) {
							return;
						}
						try {
							wait();
						} catch (InterruptedException ignored) {
							;
						}
					}
				}
				// Written outside the lock so write can keep queueing while the stream blocks;
				// only this thread changes readIndex, so reading it here without the lock sees its
				// own value.
				try {
					if(writeableBytes + readIndex <= capacity) {
						output.write(buffer, readIndex, writeableBytes);
					} else {
						// Wrapping data goes out in two calls: in the example above, slots 6 and 7
						// (held in second) and then slot 0 (held in first).
						int second = (capacity - readIndex);
						int first = writeableBytes - second;
						output.write(buffer, readIndex, second);
						output.write(buffer, 0, first);
					}
				} catch (IOException bad) {
					synchronized(this) {
						error = bad;
						return;
					}
				}
				synchronized(this) {
					// Space is released only after the bytes were written. If the ring is now
					// empty and shutdown was requested, the output is closed here without another
					// wait.
					readIndex = (readIndex + writeableBytes) % capacity;
					if(readIndex == writeIndex && closeOutput(-1331950055)) {
						return;
					}
				}
			} while(true);
		} catch (RuntimeException e) {
			 throw ErrorHelper.wrapException(e, StringTable.instance.getString(22898) + ')');
		}
	}

	PipedStreamWriter(OutputStream output, int capacity) {
		readIndex = 0;
		writeIndex = 0;
		closed = false;
		this.output = output;
		// One extra slot lets the full requested amount be stored while an empty slot still
		// separates full from empty.
		this.capacity = capacity + 1;
		this.buffer = new byte[this.capacity];
		writerThread = new Thread(this);
		// Daemon, so a running writer does not keep the JVM alive.
		writerThread.setDaemon(true);
		writerThread.start();
	}

	OutputStream output;
	byte[] buffer;
	int capacity;
	int readIndex;
    int writeIndex;
    Thread writerThread;
   IOException error;
   boolean closed;

   /**
    * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as is
    * while callers see a RuntimeException return type.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
       throw (T)thrown;
   }

   static final void popAndPlay(ScriptVm vmInstance, int dummy) {
	   try {
		   // Pops one int and passes it to setMode.
		   int songId = vmInstance.intStack[--vmInstance.intSp];
		   ConfigDefinition.setMode(songId, 2048910777);
	   } catch (RuntimeException e) {
		   throw ErrorHelper.wrapException(e, StringTable.instance.getString(16682) + ')');
	   }
   }

   static final void storeLocalFromStack(ScriptVm vmInstance, int dummy) {
	   try {
		   // The local slot comes from the constant pool at pc, which is not advanced here; the
		   // long on top of the long stack is moved into it.
		   int localIndex = vmInstance.constantPool[vmInstance.pc];
		   vmInstance.longLocals[localIndex] = vmInstance.longStack[--vmInstance.longSp];
	   } catch (RuntimeException e) {
		   throw ErrorHelper.wrapException(e, StringTable.instance.getString(19901) + ')');
	   }
   }

   public static final void resetRenderer(int dummy) {
        try {
            ObjectDefinition2.linkCache.clear();
        } catch (RuntimeException e) {
             throw ErrorHelper.wrapException(e, StringTable.instance.getString(25190) + ')');
        }
    }

     // Breadth-first search over a 128x128 area centred on the start tile; stops at the first tile the checker accepts.
     static final boolean findPath(int startX, int startY, ScriptOperations checker, CollisionMap2 flagsContainer, int tag) {
        try {
            int x = startX;
            int y = startY;
            // Local grid coordinates put the start tile at (64, 64); x2 and y2 convert world tiles
            // to that grid, and tiles outside 0 to 127 are never queued.
            int originX = 64;
            int originY = 64;
            int x2 = startX - originX;
            int y2 = startY - originY;
            // tableA records how each tile was reached, 0 meaning unvisited and 99 the start,
            // while tableB holds step counts; neither is cleared here, so tableA must be zeroed
            // beforehand or earlier entries block tiles.
            ColorTables.tableA[originX][originY] = 99;
            ColorTables.tableB[originX][originY] = 0;
            int pathLength = 0;
            int cursor = 0;
            // The queue is a circular pair of 4096-entry arrays indexed with & 0xfff; pathLength
            // is the tail and cursor the head.
            ColorTables.lookupB[pathLength] = x;
            ColorTables.lookupA[pathLength++] = y;
            int[][] collision = flagsContainer.flags;
            while(cursor != pathLength) {
                x = ColorTables.lookupB[cursor];
                y = ColorTables.lookupA[cursor];
                cursor = (cursor + 1) & 0xfff;
                int xX = x - x2;
                int xY = y - y2;
                // Collision flags are indexed relative to the map's base, not the search grid.
                int cX = x - flagsContainer.baseX;
                int cY = y - flagsContainer.baseY;
                // The checker runs when a tile is dequeued, so the start tile itself can satisfy
                // it. The accepted tile is left in ColorTables.cursor and ScriptOps14.cursor.
                if (checker.canApply(1, x, y, flagsContainer, -16711936)) {
                    ColorTables.cursor = x;
                    ScriptOps14.cursor = y;
                    return true;
                }
                // Every tile queued from this one gets its step count plus one, so the start's
                // neighbours get 1.
                int nextCost = ColorTables.tableB[xX][xY] + 1;

                // Each orthogonal neighbour is queued if inside the grid, unvisited and clear
                // under its own collision mask; the tableA marker names the step: 2 for x-1, 8 for
                // x+1, 1 for y-1, 4 for y+1.
                if (xX > 0 && ColorTables.tableA[xX - 1][xY] == 0 && (collision[cX - 1][cY] & 0x42240000) == 0) {
                    ColorTables.lookupB[pathLength] = x - 1;
                    ColorTables.lookupA[pathLength] = y;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX - 1][xY] = 2;
                    ColorTables.tableB[xX - 1][xY] = nextCost;
                }

                if (xX < 127 && ColorTables.tableA[xX + 1][xY] == 0 && (collision[cX + 1][cY] & 0x60240000) == 0) {
                    ColorTables.lookupB[pathLength] = x + 1;
                    ColorTables.lookupA[pathLength] = y;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX + 1][xY] = 8;
                    ColorTables.tableB[xX + 1][xY] = nextCost;
                }

                if (xY > 0 && ColorTables.tableA[xX][xY - 1] == 0 && (collision[cX][cY - 1] & 0x40a40000) == 0) {
                    ColorTables.lookupB[pathLength] = x;
                    ColorTables.lookupA[pathLength] = y - 1;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX][xY - 1] = 1;
                    ColorTables.tableB[xX][xY - 1] = nextCost;
                }

                if (xY < 127 && ColorTables.tableA[xX][xY + 1] == 0 && (collision[cX][cY + 1] & 0x48240000) == 0) {
                    ColorTables.lookupB[pathLength] = x;
                    ColorTables.lookupA[pathLength] = y + 1;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX][xY + 1] = 4;
                    ColorTables.tableB[xX][xY + 1] = nextCost;
                }

                // Diagonals also require both orthogonal tiles they pass between to be clear, and
                // their markers are sums of the two steps, such as 3 = 2 + 1 for x-1, y-1 and 12 =
                // 8 + 4 for x+1, y+1.
                if (xX > 0 && xY > 0 && ColorTables.tableA[xX - 1][xY - 1] == 0 && (collision[cX - 1][cY - 1] & 0x43a40000) == 0 && (collision[cX - 1][cY] & 0x42240000) == 0 && (collision[cX][cY - 1] & 0x40a40000) == 0) {
                    ColorTables.lookupB[pathLength] = x - 1;
                    ColorTables.lookupA[pathLength] = y - 1;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX - 1][xY - 1] = 3;
                    ColorTables.tableB[xX - 1][xY - 1] = nextCost;
                }

                if (xX < 127 && xY > 0 && ColorTables.tableA[xX + 1][xY - 1] == 0 && (collision[cX + 1][cY - 1] & 0x60e40000) == 0 && (collision[cX + 1][cY] & 0x60240000) == 0 && (collision[cX][cY - 1] & 0x40a40000) == 0) {
                    ColorTables.lookupB[pathLength] = x + 1;
                    ColorTables.lookupA[pathLength] = y - 1;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX + 1][xY - 1] = 9;
                    ColorTables.tableB[xX + 1][xY - 1] = nextCost;
                }

                if (xX > 0 && xY < 127 && ColorTables.tableA[xX - 1][xY + 1] == 0 && (collision[cX - 1][cY + 1] & 0x4e240000) == 0 && (collision[cX - 1][cY] & 0x42240000) == 0 && (collision[cX][cY + 1] & 0x48240000) == 0) {
                    ColorTables.lookupB[pathLength] = x - 1;
                    ColorTables.lookupA[pathLength] = y + 1;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX - 1][xY + 1] = 6;
                    ColorTables.tableB[xX - 1][xY + 1] = nextCost;
                }

                if (xX < 127 && xY < 127 && ColorTables.tableA[xX + 1][xY + 1] == 0 && (collision[cX + 1][cY + 1] & 0x78240000) == 0 && (collision[cX + 1][cY] & 0x60240000) == 0 && (collision[cX][cY + 1] & 0x48240000) == 0) {
                    ColorTables.lookupB[pathLength] = x + 1;
                    ColorTables.lookupA[pathLength] = y + 1;
                    pathLength = (pathLength + 1) & 0xfff;
                    ColorTables.tableA[xX + 1][xY + 1] = 12;
                    ColorTables.tableB[xX + 1][xY + 1] = nextCost;
                }
            }
            // With the queue exhausted, the cursors hold the last tile dequeued and false is
            // returned.
            ColorTables.cursor = x;
            ScriptOps14.cursor = y;
            return false;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9914) + ')');
        }
    }
}
