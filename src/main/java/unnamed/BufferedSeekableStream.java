/*
 * Presents a Socket2 source as a seekable byte stream with one read cache and one write cache.
 * Writes that continue or overwrite the pending run go into writeBuffer. A write that leaves the
 * run flushes it first, and a write larger than writeBuffer goes straight to the source. Reads use
 * the pending run when it covers them, otherwise the cached bytes, a refill or a direct source
 * read, and then lay the pending bytes over the result. flushedPosition records where the source
 * cursor sits, so a seek happens only when it differs from the offset needed; each transfer to the
 * source patches the overlapping part of readBuffer.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public class BufferedSeekableStream {
	
	Socket2 source;
	
	/**
	 * Static, so the per-read cap used in fillReadBuffer is shared by every instance.
	 */
	static int maxChunkSize = 200000000;
	
	 /**
	  * Logical cursor; seek only sets it, and the source is moved lazily when a transfer starts.
	  */
	 long position;
		
	 /**
	  * Count of valid bytes in readBuffer from readBufferStart; with 0 the cached range is empty,
	  * so every containment test against it fails.
	  */
	 int readBufferLength;
	    
	 /**
	  * Holds one contiguous run of unflushed bytes beginning at writeBufferStart.
	  */
	 byte[] writeBuffer;
	    
	 /**
	  * -1 means nothing is pending; flushWriteBuffer restores this value after writing the run
	  * out.
	  */
	 long writeBufferStart = -1L;
	    
	 byte[] readBuffer;
	    
	 /**
	  * The used extent of writeBuffer is always read as writeBufferUsed * 447269525 and stored by
	  * multiplying by 44871869; 0 means an empty run.
	  */
	 int writeBufferUsed = 0;
	
	 /**
	  * Highest source offset reached by a transfer to the source; it starts at the source length
	  * and only grows.
	  */
	 long maxPosition;
	    
	 /**
	  * Logical length, counting bytes still held in writeBuffer; write only ever raises it.
	  */
	 long length;
		
	 /**
	  * -1 until the first fill, which together with readBufferLength 0 keeps the cached range
	  * empty.
	  */
	 long readBufferStart = -1L;
	    
	 /**
	  * Offset where the source cursor is taken to be; each source read or write advances it by the
	  * bytes moved, and -1 after an IOException forces the next transfer to seek.
	  */
	 long flushedPosition;
	
	/**
	 * Writes out the pending run before flushing the source, so bytes still in writeBuffer are
	 * included in the source flush.
	 */
	public final void flush(int unused) throws IOException {
		try {
		    flushWriteBuffer((byte) 63);
		    source.flush(1916877965);
		} catch (RuntimeException runtimeexception) {
		    // Runtime failures are rethrown through ErrorHelper.wrapException with a string-table
		    // message; most methods here wrap the same way.
		    throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(399) + ')');
		}
	}
	
	/**
	 * Writes count bytes from buffer at the cursor and advances it. Example with a 100-byte
	 * writeBuffer holding a run at 1000 with extent 40: writing 100 bytes at 1030 keeps the run,
	 * fills its last 70 slots and flushes it, and the remaining 30 bytes start a new run at 1100.
	 */
	public final void  write(byte[] buffer, int offset, int count, int unused) {
	    try {
	        try {
	            try {
	                // Keeps the IOException handler below reachable
	                if (false) {
	                    throw (IOException) null;
	                }

	                // length grows to the end of the write; overwriting inside the current length
	                // leaves it unchanged.
	                if (position + count > length) {
	                    length = count + position;
	                }

	                // Check if we need to flush the write buffer (for non-consecutive writes)
	                if (-1L != writeBufferStart) {
	                    // A write may start anywhere inside the run or exactly at its end; any
	                    // other start would leave a gap that one buffer cannot hold, so the run is
	                    // flushed first.
	                    if (position < writeBufferStart || position > writeBufferStart + 447269525 * writeBufferUsed) {
	                        flushWriteBuffer((byte) 104);
	                    }
	                }

	                // Fill the rest of the write buffer and flush it
	                if (writeBufferStart != -1L) {
	                    if (count + position > writeBufferStart + writeBuffer.length) {
	                        // Room left between position and the end of writeBuffer, e.g. 100 - 30
	                        // = 70 in the example above.
	                        int overflow = (int) (writeBuffer.length - (position - writeBufferStart));
	                        System.arraycopy(buffer, offset, writeBuffer, (int) (position - writeBufferStart), overflow);
	                        position += overflow;
	                        offset += overflow;
	                        count -= overflow;
	                        // The whole buffer is now part of the run, so flushWriteBuffer writes
	                        // every byte of it.
	                        writeBufferUsed = 44871869 * writeBuffer.length;
	                        flushWriteBuffer((byte) 18);
	                    }
	                }

	                // Large writes write directly to source
	                if (count > writeBuffer.length) {
	                    // Seek only when the source cursor is elsewhere; after a flush that ended
	                    // exactly at position none is needed.
	                    if (flushedPosition != position) {
	                        source.seek(position);
	                        flushedPosition = position;
	                    }

	                    source.write(buffer, offset, count, -590463539);
	                    flushedPosition += count;

	                    if (flushedPosition > maxPosition) {
	                        maxPosition = flushedPosition;
	                    }

	                    // Update the read buffer where it overlaps the written data
	                    long overlapStart = -1L;
	                    long overlapEnd = -1L;

	                    // The overlap of the written range with the cached range runs from the
	                    // later start to the earlier end, e.g. cache 500..700 and write 650..900
	                    // give 650..700; both stay -1 when the ranges do not meet.
	                    if (position >= readBufferStart && position < readBufferStart + readBufferLength) {
	                        overlapStart = position;
	                    } else if (readBufferStart >= position && readBufferStart < position + count) {
	                        overlapStart = readBufferStart;
	                    }

	                    if (count + position > readBufferStart && count + position <= readBufferLength + readBufferStart) {
	                        overlapEnd = count + position;
	                    } else if (readBufferStart + readBufferLength > position && readBufferLength + readBufferStart <= position + count) {
	                        overlapEnd = readBufferLength + readBufferStart;
	                    }

	                    if (overlapStart > -1L && overlapEnd > overlapStart) {
	                        // Copying the new bytes into readBuffer keeps later cache hits from
	                        // returning the old contents.
	                        System.arraycopy(buffer, (int) (offset + overlapStart - position), readBuffer, (int) (overlapStart - readBufferStart), (int) (overlapEnd - overlapStart));
	                    }

	                    position += count;
	                } else if (count > 0) {
	                    // Small writes go to write buffer
	                    if (-1L == writeBufferStart) {
	                        writeBufferStart = position;
	                    }

	                    // Fits: count is at most the capacity, and any run that could not take it
	                    // was flushed above.
	                    System.arraycopy(buffer, offset, writeBuffer, (int) (position - writeBufferStart), count);
	                    position += count;

	                    // The extent grows only when the write ends past it; overwriting bytes
	                    // inside the run keeps it.
	                    if (position - writeBufferStart > writeBufferUsed * 447269525) {
	                        writeBufferUsed = 44871869 * (int) (position - writeBufferStart);
	                    }
	                }
	            } catch (IOException ioexception) {
	                // The source cursor is unknown after a failed transfer, so -1 makes the next
	                // read or write seek.
	                flushedPosition = -1L;
	                throw ioexception;
	            }
	        } catch (RuntimeException runtimeexception) {
	            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1107) + ')');
	        }
	    } catch (Throwable thrown) {
	        // Everything, IOException included, is rethrown as is through sneakyThrow, so write
	        // declares no checked exceptions.
	        throw sneakyThrow(thrown);
	    }
	}
	
	/**
	 * Includes bytes still waiting in writeBuffer, so it can exceed the source's own length.
	 */
	public final long getLength(int unused) {
		try {
		    return length;
		} catch (RuntimeException runtimeexception) {
		    throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1089) + ')');
		}
	}
	
	/**
	 * An EOFException from read passes through unwrapped when fewer than buffer.length bytes
	 * remain.
	 */
	public final void readFully(byte[] buffer, int i) {
	    try {
	        read(buffer, 0, buffer.length, -1421240116); // Fills the whole array from the current position
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16717) + ')');
	    }
	}
	
	/**
	 * Refills readBuffer from the cursor without moving the cursor; read decides how many of the
	 * bytes to consume.
	 */
	private final void fillReadBuffer(int i) throws IOException {
		try {
		    // Zeroed first so that, if a source read throws, the cache is left empty and holds no
		    // stale bytes.
		    readBufferLength = 0;

		    if (this.position != flushedPosition) {
		        source.seek(this.position);
		        flushedPosition = this.position;
		    }

		    readBufferStart = this.position;

		    while (readBufferLength < readBuffer.length) {
		        int chunkSize = readBuffer.length - readBufferLength;

		        // Each source read is capped at 200000000 bytes; end of stream leaves a short
		        // buffer, with readBufferLength holding the count.
		        if (chunkSize > maxChunkSize) {
		            chunkSize = maxChunkSize;
		        }

		        // A read may return fewer bytes than asked, so the loop goes on until the buffer
		        // is full or the source reports -1.
		        int amountRead = source.read(readBuffer, readBufferLength, chunkSize, (short) 2486);

		        if (-1 == amountRead) {
		            break;
		        }

		        // The source cursor moved by the bytes read, so flushedPosition follows it and a
		        // later transfer at that offset skips the seek.
		        flushedPosition += amountRead;
		        readBufferLength += amountRead;
		    }
		} catch (RuntimeException e) {
		    throw ErrorHelper.wrapException(e, StringTable.instance.getString(1071) + ')');
		}
	}
	
	/**
	 * Writes the pending run to the source at writeBufferStart, patches any cached copy of those
	 * bytes and empties the run; it does nothing when no run is pending.
	 */
	private final void flushWriteBuffer(byte unused) throws IOException {
	    try {
	        if (writeBufferStart == -1L) {
	            return;
	        }

	        // Seek the source to the buffer's start if necessary
	        if (writeBufferStart != flushedPosition) {
	            source.seek(writeBufferStart);
	            flushedPosition = writeBufferStart;
	        }

	        source.write(writeBuffer, 0, writeBufferUsed * 447269525, -372145186);
	        flushedPosition += 447269525 * writeBufferUsed;

	        if (flushedPosition > maxPosition) {
	            maxPosition = flushedPosition;
	        }

	        // Update the read buffer if it overlaps with the data just flushed to
	        // storage.
	        long overlapStart = -1L;
	        long overlapEnd = -1L;

	        // Same intersection rule as in write: later start, earlier end, and -1 when the run
	        // and the cache do not meet.
	        if (writeBufferStart >= readBufferStart && writeBufferStart < readBufferLength + readBufferStart) {
	            overlapStart = writeBufferStart;
	        } else if (readBufferStart >= writeBufferStart && readBufferStart < writeBufferStart + 447269525 * writeBufferUsed) {
	            overlapStart = readBufferStart;
	        }

	        if (writeBufferStart + writeBufferUsed * 447269525 > readBufferStart && 447269525 * writeBufferUsed + writeBufferStart <= readBufferLength + readBufferStart) {
	            overlapEnd = writeBufferStart + writeBufferUsed * 447269525;
	        } else if (readBufferLength + readBufferStart > writeBufferStart && readBufferStart + readBufferLength <= writeBufferStart + 447269525 * writeBufferUsed) {
	            overlapEnd = readBufferLength + readBufferStart;
	        }

	        if (overlapStart > -1L && overlapEnd > overlapStart) {
	            System.arraycopy(writeBuffer, (int) (overlapStart - writeBufferStart), readBuffer, (int) (overlapStart - readBufferStart), (int) (overlapEnd - overlapStart));
	        }

	        // Cleared only after the write succeeds; if source.write throws, the run stays
	        // pending.
	        writeBufferStart = -1L;
	        writeBufferUsed = 0;
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(424) + ')');
	    }
	}

	/**
	 * Fills len bytes at offset from the cursor and advances it. Sources are tried in order: the
	 * pending run when it covers the whole request, then the cached tail, then a direct source
	 * read or a refill, then zeros up to the run start, and finally the run's bytes laid over
	 * whatever part of the request they overlap. Bytes still missing raise EOFException.
	 */
	public final void read(byte[] buffer, int offset, int len, int unused) {
	    try {
	        try {
	            try {
	                // Rejects a range that runs past the end of buffer; the exception carries the
	                // number of bytes over.
	                if (len + offset > buffer.length) {
	                    throw new ArrayIndexOutOfBoundsException(offset + len - buffer.length);
	                }

	                // A request lying wholly inside the pending run needs no source access.
	                if (-1L != writeBufferStart && this.position >= writeBufferStart && this.position + len <= 447269525 * writeBufferUsed + writeBufferStart) {
	                    System.arraycopy(writeBuffer, (int) (this.position - writeBufferStart), buffer, offset, len);
	                    this.position += len;
	                    return;
	                }

	                // The original request is kept for the final overlay, which places run bytes
	                // by their offset in the request.
	                long startPos = this.position;
	                int startOffset = offset;
	                int startLen = len;

	                if (this.position >= readBufferStart && this.position < readBufferLength + readBufferStart) {
	                    // Bytes cached from the cursor onward, capped to the request; e.g. a cache
	                    // at 500 holding 200 bytes with the cursor at 650 gives 50.
	                    int cached = (int) (readBufferLength - (this.position - readBufferStart));

	                    if (cached > len) {
	                        cached = len;
	                    }

	                    System.arraycopy(readBuffer, (int) (this.position - readBufferStart), buffer, offset, cached);

	                    this.position += cached;
	                    offset += cached;
	                    len -= cached;
	                }

	                // What is left exceeds the cache size, so it is read straight into the
	                // caller's array and readBuffer is not refilled.
	                if (len > readBuffer.length) {
	                    source.seek(this.position);
	                    flushedPosition = this.position;

	                    while (len > 0) {
	                        int bytesRead = source.read(buffer, offset, len, (short) 17941);

	                        if (bytesRead == -1) {
	                            break;
	                        }

	                        flushedPosition += bytesRead;
	                        this.position += bytesRead;
	                        offset += bytesRead;
	                        len -= bytesRead;
	                    }
	                } else if (len > 0) {
	                    // The refill starts at the cursor, so the wanted bytes begin at readBuffer
	                    // index 0; a short refill leaves len above 0.
	                    fillReadBuffer(334196140);

	                    int copied = len;

	                    if (copied > readBufferLength) {
	                        copied = readBufferLength;
	                    }

	                    System.arraycopy(readBuffer, 0, buffer, offset, copied);

	                    offset += copied;
	                    len -= copied;
	                    this.position += copied;
	                }

	                if (writeBufferStart != -1L) {
	                    // Offsets between the end of source data and the start of the run exist in
	                    // neither store and read as zeros. Example: the source ends at 1000 and a
	                    // run of 5 bytes starts at 1010; reading 20 at 995 takes 5 bytes from the
	                    // source, zeros 1000..1009, and the overlay supplies 1010..1014, leaving
	                    // len 0.
	                    if (writeBufferStart > this.position && len > 0) {
	                        int zeroEnd = offset + (int) (writeBufferStart - this.position);

	                        if (zeroEnd > len + offset) {
	                            zeroEnd = len + offset;
	                        }

	                        while (offset < zeroEnd) {
	                            buffer[offset++] = 0;
	                            len--;
	                            this.position += 1L;
	                        }
	                    }

	                    // Pending bytes are newer than source or cache data, so the part of the
	                    // run inside the original request overwrites what was copied there.
	                    long overlapStart = -1L;
	                    long overlapEnd = -1L;

	                    if (writeBufferStart >= startPos && writeBufferStart < startLen + startPos) {
	                        overlapStart = writeBufferStart;
	                    } else if (startPos >= writeBufferStart && startPos < 447269525 * writeBufferUsed + writeBufferStart) {
	                        overlapStart = startPos;
	                    }

	                    if (writeBufferStart + writeBufferUsed * 447269525 > startPos && 447269525 * writeBufferUsed + writeBufferStart <= startLen + startPos) {
	                        overlapEnd = writeBufferStart + writeBufferUsed * 447269525;
	                    } else if (startPos + startLen > writeBufferStart && startPos + startLen <= writeBufferStart + 447269525 * writeBufferUsed) {
	                        overlapEnd = startLen + startPos;
	                    }

	                    if (overlapStart > -1L && overlapEnd > overlapStart) {
	                        System.arraycopy(writeBuffer, (int) (overlapStart - writeBufferStart), buffer, startOffset + (int) (overlapStart - startPos), (int) (overlapEnd - overlapStart));

	                        // Run bytes past where reading stopped count as delivered, so the
	                        // cursor jumps to the overlap end and len shrinks to match.
	                        if (overlapEnd > this.position) {
	                            len = (int) (len - (overlapEnd - this.position));
	                            this.position = overlapEnd;
	                        }
	                    }
	                }
	            } catch (IOException ioexception) {
	                flushedPosition = -1L;
	                throw ioexception;
	            }

	            // Anything still unfilled means the data ran out.
	            if (len > 0) {
	                throw new EOFException();
	            }
	        } catch (RuntimeException runtimeexception) {
	            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1065) + ')');
	        }
	    } catch (Throwable thrown) {
	        throw sneakyThrow(thrown);
	    }
	}
	
	/**
	 * Only moves the logical cursor, which may lie past the length; a negative offset raises
	 * IOException, passed on unwrapped by sneakyThrow.
	 */
	public final void seek(long newPosition) {
	    try {
	        try {
	            if (newPosition < 0L) {
	                throw new IOException();
	            }

	            position = newPosition;
	        } catch (RuntimeException runtimeexception) {
	            throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(1083) + ')');
	        }
	    } catch (Throwable thrown) {
	        throw sneakyThrow(thrown);
	    }
	}
	
	/**
	 * The sizes set the cache capacities: readBufferSize bounds each refill, and writes larger
	 * than writeBufferSize bypass the run.
	 */
	public BufferedSeekableStream(Socket2 socket, int readBufferSize, int writeBufferSize) throws IOException {
	    source = socket;
	    length = maxPosition = socket.getLength(-248360076);
	    readBuffer = new byte[readBufferSize];
	    writeBuffer = new byte[writeBufferSize];
	    position = 0L;
	}
	
	static final void setStatus(int status, byte unused) {
		try {
		    ScriptSlot.cache.update(status, 266431320);
		} catch (RuntimeException runtimeexception) {
		    throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16717) + ')');
		}
	}
	
	static final void applyRegisterValues(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int unused) {
	    try {
	        // Pops six ints at once; the deepest of them goes to firstValue and the top one to
	        // sixthValue.
	        vm.intSp -= 6;
	        definition.firstValue = vm.intStack[vm.intSp];
	        definition.secondValue = vm.intStack[vm.intSp + 1];
	        definition.thirdValue = vm.intStack[vm.intSp + 2];
	        definition.fourthValue = vm.intStack[vm.intSp + 3];
	        definition.fifthValue = vm.intStack[vm.intSp + 4];
	        definition.sixthValue = vm.intStack[5 + vm.intSp];

	        LocalizedText.markRegionDirty(definition, -212905305);

	        // Only a definition with slot -1 in an unshared group dispatches and resets.
	        if (definition.slot == -1 && !group.isShared) {
	            ReadPacketSet.dispatchCommand(definition.id, 1280161457);
	            IntCache2.markOffsetsChanged(definition.id, 1365886574);
	        }
	    } catch (RuntimeException runtimeexception) {
	        throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(17529) + ')');
	    }
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	    // The unchecked cast lets any Throwable be thrown without a declaration; the
	    // RuntimeException return type only lets callers write throw sneakyThrow(...).
	    throw (T) thrown;
	}
	
}
