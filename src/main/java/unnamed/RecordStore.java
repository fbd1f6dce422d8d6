/*
 * Keeps variable-length records keyed by int in two streams. The index stream holds one 6-byte
 * entry per key, and the data stream holds chains of 520-byte sectors, each header naming its key,
 * its part number, the next sector and a tag. readRecord follows a chain and checks each header,
 * returning null on any mismatch. writeRecord first rewrites the existing chain in place and, if
 * that fails, writes a new chain appended at the end of the data stream. Stream access is
 * synchronized on dataStream, and the static scratch buffer carries headers and payload through
 * every read and write. The class also builds the shared HSL-to-RGB colour tables and has a few
 * script-VM handlers.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

// Index entries are 6 bytes: a 3-byte record length followed by a 3-byte first sector.
// Data sectors are 520 bytes: an 8-byte header (10 bytes for keys above 65535) followed by the payload.
public final class RecordStore {
	BufferedSeekableStream dataStream = null;
	/**
	 * 520 bytes is exactly one sector, so a 10+510 or 8+512 header-and-payload read fits in one
	 * call. The buffer is shared by every RecordStore.
	 */
	static byte[] scratch = new byte[520];
	BufferedSeekableStream indexStream = null;
	/**
	 * Written into the last header byte of every sector; sectors whose tag differs are rejected on
	 * both read and in-place write.
	 */
	int tag;
	/**
	 * Records longer than this give null from readRecord and IllegalArgumentException from
	 * writeRecord.
	 */
	int maxSize = 65000;

	/**
	 * With existing true it overwrites sectors along the chain found in the index and returns
	 * false on any inconsistency. With existing false it starts a fresh chain at the end of the
	 * data stream. A false result lets writeRecord retry in append mode.
	 */
	private final boolean writeSectors(int key, byte[] data, int length, boolean existing, int salt) {
	try {
		synchronized (dataStream) {
			try {
				if (false) {
					throw (IOException) null;
				}
				int sector;
				if (existing) {
					// The whole 6-byte entry must be present: key 3 needs an index at least 24
					// bytes long.
					if (indexStream.getLength(-1460152461) < 6 * key + 6) {
						return false;
					}

					indexStream.seek((long) (6 * key));
					indexStream.read(scratch, 0, 6, -1945961108);
					sector = ((scratch[3] & 255) << 16) + ((scratch[4] & 255) << 8) + (scratch[5] & 255);
					// Sector 0 is never handed out for data, so 0 or a sector past the end of the
					// data means there is no usable chain.
					if (sector <= 0 || (long) sector > dataStream.getLength(-1513278544) / 520L) {
						return false;
					}
				} else {
					// Rounds the data length up to whole sectors: 1041 bytes gives (519+1041)/520
					// = 3. An empty stream gives 0, which is bumped to 1 to keep sector 0 free.
					sector = (int) ((519L + dataStream.getLength(-1893675250)) / 520L);
					if (sector == 0) {
						sector = 1;
					}
				}

				scratch[0] = (byte) (length >> 16);
				scratch[1] = (byte) (length >> 8);
				scratch[2] = (byte) length;
				scratch[3] = (byte) (sector >> 16);
				scratch[4] = (byte) (sector >> 8);
				scratch[5] = (byte) sector;
				// The index entry is updated before any sector is written, so it points at the new
				// length and first sector even if a later write fails.
				indexStream.seek((long) (key * 6));
				indexStream.write(scratch, 0, 6, 1699083209);
				int offset = 0;
				int part = 0;

				while (true) {
					while (offset < length) {
						int nextSector = 0;
						// In place, each old sector's header is read to confirm it belongs to this
						// key, part and tag, and to learn where the old chain continues.
						if (existing) {
							dataStream.seek((long) (520 * sector));
							int recKey;
							int recPart;
							int recTag;
							if (key > 65535) {
								try {
									if (false) {
										throw (EOFException) null;
									}
									dataStream.read(scratch, 0, 10, -1753859317);
								} catch (EOFException endOfFile) {
									// Running off the end of the data drops to append mode. The
									// continue re-enters the loop for the same sector, which is
									// then written fresh.
									existing = false;
									continue;
								}

								recKey = ((scratch[2] & 255) << 8) + (((scratch[0] & 255) << 24) + ((scratch[1] & 255) << 16)) + (scratch[3] & 255);
								recPart = (scratch[5] & 255) + ((scratch[4] & 255) << 8);
								nextSector = ((scratch[7] & 255) << 8) + ((scratch[6] & 255) << 16) + (scratch[8] & 255);
								recTag = scratch[9] & 255;
							} else {
								try {
									if (false) {
										throw (EOFException) null;
									}
									dataStream.read(scratch, 0, 8, -1374964621);
								} catch (EOFException endOfFile) {
									existing = false;
									continue;
								}

								recKey = (scratch[1] & 255) + ((scratch[0] & 255) << 8);
								recPart = ((scratch[2] & 255) << 8) + (scratch[3] & 255);
								nextSector = (scratch[6] & 255) + (((scratch[5] & 255) << 8) + ((scratch[4] & 255) << 16));
								recTag = scratch[7] & 255;
							}

							// A sector owned by another key, part or tag aborts the in-place
							// write, so writeRecord falls back to appending.
							if (recKey != key || part != recPart || recTag != tag) {
								return false;
							}

							if (nextSector < 0 || (long) nextSector > dataStream.getLength(-1633796509) / 520L) {
								return false;
							}
						}

						// When the old chain has ended, or in append mode, the next sector goes at
						// the end of the data. If that rounds to the sector about to be written,
						// it is bumped by one: with 1040 bytes of data and sector 2 being filled,
						// (519+1040)/520 = 2, so next becomes 3.
						if (nextSector == 0) {
							existing = false;
							nextSector = (int) ((519L + dataStream.getLength(-1603705353)) / 520L);
							if (nextSector == 0) {
								++nextSector;
							}

							if (nextSector == sector) {
								++nextSector;
							}
						}

						// With one sector's payload (510 or 512 bytes) or less left, next is
						// written as 0.
						if (length - offset <= (key > 65535 ? 510 : 512)) {
							nextSector = 0;
						}

						// Keys above 65535 need four header bytes, so the header grows to 10 bytes
						// and the payload shrinks to 510.
						if (key > 65535) {
							scratch[0] = (byte) (key >> 24);
							scratch[1] = (byte) (key >> 16);
							scratch[2] = (byte) (key >> 8);
							scratch[3] = (byte) key;
							scratch[4] = (byte) (part >> 8);
							scratch[5] = (byte) part;
							scratch[6] = (byte) (nextSector >> 16);
							scratch[7] = (byte) (nextSector >> 8);
							scratch[8] = (byte) nextSector;
							scratch[9] = (byte) tag;
							dataStream.seek((long) (sector * 520));
							dataStream.write(scratch, 0, 10, 1531111935);
							int chunk = length - offset;
							if (chunk > 510) {
								chunk = 510;
							}

							dataStream.write(data, offset, chunk, 1227506688);
							offset += chunk;
						} else {
							scratch[0] = (byte) (key >> 8);
							scratch[1] = (byte) key;
							scratch[2] = (byte) (part >> 8);
							scratch[3] = (byte) part;
							scratch[4] = (byte) (nextSector >> 16);
							scratch[5] = (byte) (nextSector >> 8);
							scratch[6] = (byte) nextSector;
							scratch[7] = (byte) tag;
							dataStream.seek((long) (sector * 520));
							dataStream.write(scratch, 0, 8, 1542282258);
							int chunk = length - offset;
							if (chunk > 512) {
								chunk = 512;
							}

							dataStream.write(data, offset, chunk, 1907873622);
							offset += chunk;
						}

						sector = nextSector;
						// Part numbers count 0, 1, 2 along the chain; readRecord rejects any
						// sector whose part does not match its position.
						++part;
					}

					return true;
				}
			} catch (IOException ioe) {
				return false;
			}
		}
	} catch (RuntimeException e) {
		throw ErrorHelper.wrapException(e, StringTable.instance.getString(1101) + ')');
	}
	}

	/**
	 * Returns null for a missing or short index entry, a length outside 0..maxSize, a bad first
	 * sector, any header mismatch, a chain ending early or an IOException. A valid entry with
	 * length 0 yields an empty array without reading sectors. For example, 1000 bytes under a
	 * small key are read as 512 then 488 payload bytes.
	 */
	public final byte[] readRecord(int key, int unused) {
	try {
		synchronized (dataStream) {
			try {
				if (false) {
					throw (IOException) null;
				}
				if (indexStream.getLength(-1862419954) < 6 * key + 6) {
					return null;
				}

				indexStream.seek((long) (6 * key));
				indexStream.read(scratch, 0, 6, -1665251619);
				int length = ((scratch[0] & 255) << 16) + ((scratch[1] & 255) << 8) + (scratch[2] & 255);
				int sector = (scratch[5] & 255) + (((scratch[4] & 255) << 8) + ((scratch[3] & 255) << 16));
				if (length >= 0 && length <= maxSize) {
					if (sector > 0 && (long) sector <= dataStream.getLength(-1393462746) / 520L) {
						byte[] data = new byte[length];
						int offset = 0;
						int part = 0;

						while (offset < length) {
							// A next-sector value of 0 before all bytes are copied means the chain
							// is shorter than the recorded length.
							if (sector == 0) {
								return null;
							}

							dataStream.seek((long) (520 * sector));
							int size = length - offset;
							int headerSize;
							int recKey;
							int recPart;
							int nextSector;
							int recTag;
							if (key > 65535) {
								if (size > 510) {
									size = 510;
								}

								headerSize = 10;
								// Header and payload come in with one read into scratch, and the
								// payload is then copied out from offset headerSize.
								dataStream.read(scratch, 0, headerSize + size, -2124921702);
								recKey = ((scratch[2] & 255) << 8) + (((scratch[0] & 255) << 24) + ((scratch[1] & 255) << 16)) + (scratch[3] & 255);
								recPart = ((scratch[4] & 255) << 8) + (scratch[5] & 255);
								nextSector = ((scratch[6] & 255) << 16) + ((scratch[7] & 255) << 8) + (scratch[8] & 255);
								recTag = scratch[9] & 255;
							} else {
								if (size > 512) {
									size = 512;
								}

								headerSize = 8;
								dataStream.read(scratch, 0, headerSize + size, -1642020087);
								recKey = ((scratch[0] & 255) << 8) + (scratch[1] & 255);
								recPart = (scratch[3] & 255) + ((scratch[2] & 255) << 8);
								nextSector = ((scratch[5] & 255) << 8) + ((scratch[4] & 255) << 16) + (scratch[6] & 255);
								recTag = scratch[7] & 255;
							}

							if (recKey != key || recPart != part || tag != recTag) {
								return null;
							}

							// The next sector is checked before it is followed, so a corrupt link
							// stops the read instead of seeking past the data.
							if (nextSector < 0 || (long) nextSector > dataStream.getLength(-1934019874) / 520L) {
								return null;
							}

							int end = size + headerSize;

							for (int j = headerSize; j < end; ++j) {
								data[offset++] = scratch[j];
							}

							sector = nextSector;
							++part;
						}

						return data;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (IOException ioe) {
				return null;
			}
		}
	} catch (RuntimeException e) {
		throw ErrorHelper.wrapException(e, StringTable.instance.getString(1059) + ')');
	}
	}

	/**
	 * Out-of-range lengths throw IllegalArgumentException, which the outer catch wraps. Otherwise
	 * an in-place rewrite is tried first, and a fresh appended chain only if that fails.
	 */
	public final boolean writeRecord(int key, byte[] data, int length, int extra) {
	try {
		synchronized (dataStream) {
			if (length >= 0 && length <= maxSize) {
				boolean success = writeSectors(key, data, length, true, 1494361890);
				if (!success) {
					success = writeSectors(key, data, length, false, 1552417971);
				}

				return success;
			} else {
				throw new IllegalArgumentException();
			}
		}
	} catch (RuntimeException e) {
		throw ErrorHelper.wrapException(e, StringTable.instance.getString(1095) + ')');
	}
	}

	@Override
	public final String toString() {
	try {
		return "" + tag;
	} catch (RuntimeException e) {
		throw ErrorHelper.wrapException(e, StringTable.instance.getString(1113) + ')');
	}
	}

	public RecordStore(int tag, BufferedSeekableStream dataStream, BufferedSeekableStream indexStream, int maxSize) {
		this.tag = tag;
		this.dataStream = dataStream;
		this.indexStream = indexStream;
		this.maxSize = maxSize;
	}

	// Builds the HSL (6-bit hue, 3-bit saturation, 7-bit lightness) to RGB tables with a slightly randomized gamma.
	static final void initPalette(byte unused) {
	try {
		// The null check makes the build run once; later calls keep the existing tables.
		if (ColorLut.palette == null) {
			ColorLut.palette = new int[65536];
			ScriptHandlers.intStackB = new int[65536];
			// Gamma falls between 0.685 and 0.715.
			double gamma = 0.7 + ((Math.random() * 0.03) - 0.015);
			int i = 0;

			for (int y = 0; y < 512; ++y) {
				// Index i equals y*128 + x, so the top 6 bits are hue (y>>3), the next 3 are
				// saturation (y&7) and the low 7 are lightness. The added half-step offsets sample
				// the centre of each bucket, so saturation runs from 0.0625 to 0.9375.
				double hue = ((y >> 3) / 64.0) + 0.0078125;
				double saturation = ((y & 7) / 8.0) + 0.0625;

				for (int x = 0; x < 128; ++x) {
					double lightness = x / 128.0;
					double r = lightness;
					double g = lightness;
					double b = lightness;
					if (0.0 != saturation) {
						double q;
						if (lightness < 0.5) {
							q = lightness * (1.0 + saturation);
						} else {
							q = lightness + saturation - lightness * saturation;
						}

						double p = lightness * 2.0 - q;
						double tR = hue + 0.3333333333333333;
						if (tR > 1.0) {
							--tR;
						}

						double tG = hue;
						double tB = hue - 0.3333333333333333;
						if (tB < 0.0) {
							++tB;
						}

						if (tR * 6.0 < 1.0) {
							r = p + (q - p) * 6.0 * tR;
						} else if (2.0 * tR < 1.0) {
							r = q;
						} else if (3.0 * tR < 2.0) {
							r = p + (q - p) * (0.6666666666666666 - tR) * 6.0;
						} else {
							r = p;
						}

						if (tG * 6.0 < 1.0) {
							g = p + (q - p) * 6.0 * tG;
						} else if (2.0 * tG < 1.0) {
							g = q;
						} else if (tG * 3.0 < 2.0) {
							g = p + (q - p) * (0.6666666666666666 - tG) * 6.0;
						} else {
							g = p;
						}

						if (tB * 6.0 < 1.0) {
							b = p + (q - p) * 6.0 * tB;
						} else if (2.0 * tB < 1.0) {
							b = q;
						} else if (3.0 * tB < 2.0) {
							b = p + (0.6666666666666666 - tB) * (q - p) * 6.0;
						} else {
							b = p;
						}
					}

					double scaledR = Math.pow(r, gamma);
					double scaledG = Math.pow(g, gamma);
					double scaledB = Math.pow(b, gamma);
					// Lightness tops out at 127/128, so every channel stays below 1.0 and each
					// byte is at most 255.
					int ri = (int) (scaledR * 256.0);
					int gi = (int) (scaledG * 256.0);
					int bi = (int) (scaledB * 256.0);
					// palette holds 0xRRGGBB, while intStackB holds the same channels in reversed
					// order, 0xBBGGRR.
					ColorLut.palette[i] = bi + (ri << 16) + (gi << 8) & 16777215;
					ScriptHandlers.intStackB[i] = ri + (gi << 8) + (bi << 16);
					++i;
				}
			}
		}
	} catch (RuntimeException e) {
		throw ErrorHelper.wrapException(e, StringTable.instance.getString(4821) + ')');
	}
	}

	/**
	 * Reads its key from the constant pool at vm.pc without advancing pc, and puts the active
	 * scene's group id in the upper 16 bits of the lookup key. A missing entry pushes an empty
	 * string.
	 */
	static final void pushLocalString(ScriptVm vm, byte unused) {
	try {
		int key = vm.constantPool[vm.pc];
		String s = vm.dataTable.getStringProperty(key | (Client2.activeScene.groupId << 16), -1713280768);
		String result;
		if (null == s) {
			result = "";
		} else {
			result = s;
		}

		vm.objectStack[vm.objectSp++] = result;
	} catch (RuntimeException e) {
		throw ErrorHelper.wrapException(e, StringTable.instance.getString(19535) + ')');
	}
	}

	static final void popIntoField(ScriptVm vm, int unused) {
		try {
		int id = vm.intStack[--vm.intSp];
		// The full id selects the component, and its upper 16 bits pick the shared slot passed
		// along with it.
		AppWindow.applyField(ScriptOps6.lookupComponent(id, (byte) -43), ModelCache6.sharedSlots[id >> 16], vm, -2030984421);
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19263) + ')');
		}
	}

	static final void sendString(ScriptVm vm, int unused) {
		try {
		String s = (String) vm.objectStack[--vm.objectSp];
		ViewLayout packet = Transform2.createBuffer(EntityType.type18, Client2.connection.outputQueue, (byte) 13);
		// The length byte written is one more than the string length, ahead of the string itself.
		packet.renderer.writeByte(s.length() + 1);
		packet.renderer.writeCString(s, 2108270585);
		Client2.connection.enqueue(packet, (byte) -64);
	} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17849) + ')');
		}
	}
}
