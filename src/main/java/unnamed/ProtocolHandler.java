/*
 * Runs a keyed request protocol over an AbstractStream. Requests waiting in pendingQueue and
 * sendQueue are written as fixed-size messages carrying a 40-bit key, then held in receiveQueue or
 * outputBuffer until a response with the same key arrives. isReady, called repeatedly, writes
 * waiting requests and then parses responses: a 10-byte header followed by data in 512-byte
 * blocks, with every byte XORed by xorKey when it is non-zero. processObject installs a new
 * stream, sends the opening messages and requeues requests left in flight. An IOException while
 * writing or reading drops the stream, counts it in errorCount and sets lastError to -2.
 */
package unnamed;

import java.io.IOException;

public class ProtocolHandler extends BaseNetworkHandler {

	/**
	 * Null whenever there is no connection; every write path checks it first.
	 */
	AbstractStream stream;

	/**
	 * Forces a disconnect: closes and clears the stream, counts an error with lastError -1, and
	 * picks a new xorKey that processObject announces on the next connection.
	 */
	@Override
	final void onUpdate(int dummy) {
		try {
			try {
				this.stream.close(-2144712239);
			} catch (Exception closeError) {
				;
			}

			this.stream = null;
			this.errorCount++;
			this.lastError = -1;
			// new non-zero XOR mask for incoming data
			this.xorKey = (byte)((int)(Math.random() * 255.0D + 1.0D));
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11953) + ')');
		}
	}

	@Override
	public final boolean isReady(int check) {
		try {
			if(this.stream != null) {
				long now = Clock.now((byte)1);
				int elapsed = (int)(now - this.timestamp);
				this.timestamp = now;
				// Each call adds at most 200 ms, so a stall of 5000 ms between calls counts as
				// 200.
				if(elapsed > 200) {
					elapsed = 200;
				}

				// idle timeout: the counter is reset whenever data arrives
				this.idleTime += elapsed;
				// After 30000 ms of counted time without data the stream is closed and cleared,
				// and this does not add to errorCount.
				if(this.idleTime > 30000) {
					try {
						this.stream.close(-2044434923);
					} catch (Exception closeError) {
						;
					}

					this.stream = null;
				}
			}

			if(this.stream == null) {
				// Without a stream, the handler is ready only when getReceiveCount and
				// getTotalQueued are both 0.
				if(this.getReceiveCount(1210007977) == 0 && this.getTotalQueued(899560496) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				try {
					int iteration;
					// Each request in pendingQueue goes out as a type 1 message with its 40-bit
					// key and then waits in receiveQueue.
					for(ProgressBuffer request = (ProgressBuffer)this.pendingQueue.advanceCursor(1668468099); request != null; request = (ProgressBuffer)this.pendingQueue.takeCursor(-1920602300)) {
						this.requestBuffer.position = 0;
						this.requestBuffer.writeByte(1);
						this.requestBuffer.writeLong40(request.key);
						this.stream.writeBytes(this.requestBuffer.buffer, 0, this.requestBuffer.buffer.length, 1349162562);
						this.receiveQueue.addLast(request, (byte)-109);
					}

					// sendQueue requests go out as type 0 and wait in outputBuffer; bit 7 of a
					// response's flags chooses which of the two waiting lists it is matched
					// against.
					for(ProgressBuffer request = (ProgressBuffer)this.sendQueue.advanceCursor(-1137298228); request != null; request = (ProgressBuffer)this.sendQueue.takeCursor(1503165244)) {
						this.requestBuffer.position = 0;
						this.requestBuffer.writeByte(0);
						this.requestBuffer.writeLong40(request.key);
						this.stream.writeBytes(this.requestBuffer.buffer, 0, this.requestBuffer.buffer.length, 385615633);
						this.outputBuffer.addLast(request, (byte)-76);
					}

					// At most 100 reads per call keep a single call bounded even while data keeps
					// arriving.
					for(iteration = 0; iteration < 100; ++iteration) {
						int available = this.stream.available(1329342411);
						// A negative count is treated like a read failure and handled in the catch
						// below.
						if(available < 0) {
							throw new IOException();
						}

						if(available == 0) {
							break;
						}

						this.idleTime = 0;
						// No currentNode means a 10-byte response header is due, mark 0 means a
						// 1-byte block marker is due, and any other mark means data is read.
						byte headerSize = 0;
						if(this.currentNode == null) {
							headerSize = 10;
						} else if(this.currentNode.mark == 0) {
							headerSize = 1;
						}

						if(headerSize > 0) {
							// The header may arrive over several calls; headerBuffer.position
							// carries what has been read so far.
							int toRead = headerSize - this.headerBuffer.position;
							if(toRead > available) {
								toRead = available;
							}

							this.stream.readInto(this.headerBuffer.buffer, this.headerBuffer.position, toRead, (byte)56);
							// Decodes only the bytes just read, starting at the previous
							// headerBuffer.position.
							if(this.xorKey != 0) {
								for(int j = 0; j < toRead; ++j) {
									this.headerBuffer.buffer[j + this.headerBuffer.position] ^= this.xorKey;
								}
							}

							this.headerBuffer.position += toRead;

							if(this.headerBuffer.position >= headerSize) {
								if(this.currentNode == null) {
									// response header: key, flags byte and payload length
									this.headerBuffer.position = 0;
									// Layout: 1 byte of key high bits, 4 bytes of key low bits,
									// the flags byte, then a 4-byte length; for example, high 1
									// and low 5 give key 4294967301.
									int keyHigh = this.headerBuffer.readUnsignedByte();
									int keyLow = this.headerBuffer.readInt(-46);
									int flags = this.headerBuffer.readUnsignedByte();
									int length = this.headerBuffer.readInt(41);
									int compression = flags & 127;
									boolean inOutputBuffer = (flags & 128) != 0;
									// keyLow is masked so a negative int does not borrow from the
									// high part.
									long key = ((long)keyHigh << 32) + ((long)keyLow & 0xFFFFFFFFL);
									ProgressBuffer match;
									if(inOutputBuffer) {
										for(match = (ProgressBuffer)this.outputBuffer.advanceCursor(737223474); match != null; match = (ProgressBuffer)this.outputBuffer.takeCursor(-1305306888)) {
											if(match.key == key) {
												// Callers must pass -358267640 as check; with any
												// other value a matching key throws
												// IllegalStateException.
												if(check != -358267640) {
													throw new IllegalStateException();
												}

												break;
											}
										}
									} else {
										for(match = (ProgressBuffer)this.receiveQueue.advanceCursor(-1834989032); match != null; match = (ProgressBuffer)this.receiveQueue.takeCursor(247272517)) {
											if(key == match.key) {
												if(check != -358267640) {
													throw new IllegalStateException();
												}
												break;
											}
										}
									}

									// A response for a key that is not waiting in the chosen list
									// ends the connection.
									if(match == null) {
										throw new IOException();
									}

									// Space before the data holds the compression byte and the
									// 4-byte length; when compression is non-zero, 4 more bytes
									// are read from the stream ahead of the payload.
									byte headerLength = 5;
									if(compression != 0) {
										headerLength = 9;
									}

									// Rejects negative sizes and totals that would overflow int.
									if(length < 0 || match.trailerSize < 0 || length > Integer.MAX_VALUE - headerLength - match.trailerSize) {
										throw new IOException();
									}

									this.currentNode = match;
									// Holds the 5 bytes written here, the bytes still to read, and
									// trailerSize bytes at the end that this loop never fills.
									this.currentNode.buffer = new PacketBuffer(this.currentNode.trailerSize + (headerLength + length));
									this.currentNode.buffer.writeByte(compression);
									this.currentNode.buffer.writeInt(length, 756032699);
									// The 10 header bytes count toward the first 512-byte block,
									// so 502 data bytes follow before the first marker.
									this.currentNode.mark = 10;
									this.headerBuffer.position = 0;
								} else {
									if(this.currentNode.mark != 0) {
										throw new IOException();
									}

									// Marker -1 continues the response, and 511 data bytes follow
									// before the next marker.
									if(-1 == this.headerBuffer.buffer[0]) {
										this.currentNode.mark = 1;
										this.headerBuffer.position = 0;
									} else {
										// Any other marker drops the current response without
										// resetting headerBuffer.position, so this byte becomes
										// the first byte of the next 10-byte header.
										this.currentNode = null;
									}
								}
							}
						} else {
							// Data stops before the trailer; chunk is limited by the rest of the
							// 512-byte block, the data still missing, and the bytes available.
							int dataEnd = this.currentNode.buffer.buffer.length - this.currentNode.trailerSize;
							int chunk = 512 - this.currentNode.mark;
							if(chunk > dataEnd - this.currentNode.buffer.position) {
								chunk = dataEnd - this.currentNode.buffer.position;
							}

							if(chunk > available) {
								chunk = available;
							}

							this.stream.readInto(this.currentNode.buffer.buffer, this.currentNode.buffer.position, chunk, (byte)-56);
							if(this.xorKey != 0) {
								for(int j = 0; j < chunk; ++j) {
									this.currentNode.buffer.buffer[this.currentNode.buffer.position + j] ^= this.xorKey;
								}
							}

							this.currentNode.buffer.position += chunk;
							this.currentNode.mark += chunk;
							// A finished response leaves its queue with unlinkSecondary() and the next
							// step expects a new 10-byte header.
							if(this.currentNode.buffer.position == dataEnd) {
								this.currentNode.unlinkSecondary(-278229196);
								this.currentNode.running = false;
								this.currentNode = null;
							} else if(512 == this.currentNode.mark) {
								this.currentNode.mark = 0;
							}
						}
					}

					return true;
				} catch (IOException ioError) {
					ioError.printStackTrace();

					try {
						this.stream.close(-2108190565);
					} catch (Exception closeError) {
						;
					}

					this.stream = null;
					++this.errorCount;
					this.lastError = -2;
					if(this.getReceiveCount(1098571032) == 0 && this.getTotalQueued(-1686765895) == 0) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8371) + ')');
		}
	}

	/**
	 * Sends a type 2 message when flag is true and type 3 when it is false, with a zero key; a
	 * write failure drops the stream as in isReady.
	 */
	@Override
	public final void processFlag(boolean flag, int dummy) {
		try {
			if(this.stream != null) {
				try {
					if (false) {
						throw (IOException) null;
					}
					this.requestBuffer.position = 0;
					this.requestBuffer.writeByte(flag?2:3);
					this.requestBuffer.writeLong40(0L);
					this.stream.writeBytes(this.requestBuffer.buffer, 0, this.requestBuffer.buffer.length, 1744086498);
				} catch (IOException ioError) {
					try {
						this.stream.close(-2080652682);
					} catch (Exception closeError) {
						;
					}

					this.stream = null;
					++this.errorCount;
					this.lastError = -2;
				}
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16160) + ')');
		}
	}

	/**
	 * Sends a type 7 message with a zero key, with the same failure handling.
	 */
	@Override
	public final void flushBuffer(byte dummy) {
		try {
			if(this.stream != null) {
				try {
					if (false) {
						throw (IOException) null;
					}
					this.requestBuffer.position = 0;
					this.requestBuffer.writeByte(7);
					this.requestBuffer.writeLong40(0L);
					this.stream.writeBytes(this.requestBuffer.buffer, 0, this.requestBuffer.buffer.length, 1169980549);
				} catch (IOException ioError) {
					try {
						this.stream.close(-2123957197);
					} catch (Exception closeError) {
						;
					}

					this.stream = null;
					++this.errorCount;
					this.lastError = -2;
				}
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10806) + ')');
		}
	}

	/**
	 * Calls abort on the stream but keeps the reference, unlike the paths that close it.
	 */
	@Override
	public final void onTick(short dummy) {
		try {
			if(this.stream != null) {
				this.stream.abort((byte)53);
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(15804) + ')');
		}
	}

	/**
	 * Closes the stream without clearing the field or counting an error.
	 */
	@Override
	public final void updateState(byte dummy) {
		try {
			if(this.stream != null) {
				this.stream.close(-2087316954);
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16153) + ')');
		}
	}

	/**
	 * Writes a type 6 message holding a 3-byte value 3 and a short 0; processObject sends it first
	 * on each new stream.
	 */
	private final void sendRequest(byte dummy) {
		try {
			if(this.stream != null) {
				try {
					if (false) {
						throw (IOException) null;
					}
					this.requestBuffer.position = 0;
					this.requestBuffer.writeByte(6);
					// Type 6 message; the whole requestBuffer buffer is sent, as in every message
					// here.
					this.requestBuffer.writeMediumReversed(3, (byte)103);
					this.requestBuffer.writeShort(0, 16711935);
					this.stream.writeBytes(this.requestBuffer.buffer, 0, this.requestBuffer.buffer.length, 759871193);
				} catch (IOException ioError) {
					try {
						this.stream.close(-2111171220);
					} catch (Exception closeError) {
						;
					}

					this.stream = null;
					++this.errorCount;
					this.lastError = -2;
				}
			}

		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8396) + ')');
		}
	}

	@Override
	public final void processObject(Object connection, boolean flag, int dummy) {
		try {
			if(this.stream != null) {
				try {
					this.stream.close(-2074632995);
				} catch (Exception closeError) {
					;
				}

				this.stream = null;
			}

			// The old stream is closed first; the new one gets the type 6 message and then the
			// flag message before anything else.
			this.stream = (AbstractStream)connection;
			this.sendRequest((byte)-1);
			this.processFlag(flag, -1391987547);
			// Parsing restarts from a fresh header, abandoning any half-read response.
			this.headerBuffer.position = 0;
			this.currentNode = null;

			// requests already sent on the old connection must be sent again
			ProgressBuffer request;
			// receiveQueue requests return to pendingQueue and outputBuffer requests return to
			// sendQueue, so isReady resends each with its original message type.
			while((request = (ProgressBuffer)this.receiveQueue.removeFirst(-2123417897)) != null) {
				this.pendingQueue.addLast(request, (byte)-106);
			}

			while((request = (ProgressBuffer)this.outputBuffer.removeFirst(-2132898612)) != null) {
				this.sendQueue.addLast(request, (byte)-21);
			}

			if(this.xorKey != 0) {
				try {
					if (false) {
						throw (IOException) null;
					}
					// Type 4 sends xorKey to the peer; isReady XORs incoming bytes with the same
					// key.
					this.requestBuffer.position = 0;
					this.requestBuffer.writeByte(4);
					this.requestBuffer.writeByte(this.xorKey);
					this.requestBuffer.writeInt(0, -1954980636);
					this.stream.writeBytes(this.requestBuffer.buffer, 0, this.requestBuffer.buffer.length, 1173685692);
				} catch (IOException ioError) {
					try {
						this.stream.close(-2053859803);
					} catch (Exception closeError) {
						;
					}

					this.stream = null;
					++this.errorCount;
					this.lastError = -2;
				}
			}

			// Resets the idle clock so the new stream gets the full 30000 ms.
			this.idleTime = 0;
			this.timestamp = Clock.now((byte)1);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8403) + ')');
		}
	}

	/**
	 * Uses alternateScope when useAlternate is set, otherwise defaultScope, and passes its entry
	 * and owner with the vm to storeStringField.
	 */
	static final void dispatch(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope = vm.useAlternate?vm.alternateScope:vm.defaultScope;
			EntityType.storeStringField(scope.entry, scope.owner, vm, -724499626);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16145) + ')');
		}
	}
}
