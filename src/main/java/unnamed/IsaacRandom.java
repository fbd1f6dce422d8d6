/*
 * Generates a stream of 32-bit ints in ISAAC style from a 256-word state. The constructor copies
 * the seed into memory and calls mix, which scrambles that state into results and then calls
 * generate to fill a first batch. nextValue hands out results from the top index downward and
 * calls generate for a new batch when the batch runs out, and refreshValue peeks at the same next
 * value without using it. The static methods are separate helpers: a script field handler, a
 * canvas surface factory and a cache-file opener.
 */
package unnamed;

import java.awt.Canvas;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class IsaacRandom {

	int sum;
	static int ISAAC_SHIFT = 8;
	/**
	 * 1020 is 255 << 2, so (MASK & x) >> 2 always gives an index from 0 to 255. For x 1028 only
	 * bit 2 survives the mask, giving index 1.
	 */
	static int MASK = 1020;
	int count;
	static int SIZE = 1 << ISAAC_SHIFT;
	int[] results = new int[SIZE];
	int state;
	int[] memory = new int[SIZE];
	int counter;

	public final int nextValue(int flags) {
		try {
			// Post-decrement means a count of 5 returns results[4] and leaves count at 4. At 0 a
			// new batch is generated and results[255] is returned, leaving count at 255.
			if (0 == count--) {
				this.generate((byte) 84);
				this.count = SIZE - 1;
			}
			return this.results[this.count];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6935) + ')');
		}
	}

	final void mix(int flags) {
		try {

			// All eight words start from the same constant and get four rounds of shifting and
			// adding before any seed words are folded in.
			int a = -1640531527;
			int b = -1640531527;
			int c = -1640531527;
			int d = -1640531527;
			int e = -1640531527;
			int f = -1640531527;
			int g = -1640531527;
			int h = -1640531527;

			for (int i = 0; i < 4; ++i) {
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
			}

			// The first pass adds memory words into the eight words and stores the eight words
			// into results. The second pass adds those results back in, so every seed word affects
			// every result.
			for (int i = 0; i < SIZE; i += 8) {
				a += this.memory[i];
				b += this.memory[1 + i];
				c += this.memory[2 + i];
				d += this.memory[i + 3];
				e += this.memory[4 + i];
				f += this.memory[i + 5];
				g += this.memory[i + 6];
				h += this.memory[7 + i];
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
				this.results[i] = a;
				this.results[1 + i] = b;
				this.results[2 + i] = c;
				this.results[3 + i] = d;
				this.results[i + 4] = e;
				this.results[i + 5] = f;
				this.results[i + 6] = g;
				this.results[7 + i] = h;
			}

			for (int i = 0; i < SIZE; i += 8) {
				a += this.results[i];
				b += this.results[i + 1];
				c += this.results[i + 2];
				d += this.results[i + 3];
				e += this.results[4 + i];
				f += this.results[i + 5];
				g += this.results[i + 6];
				h += this.results[i + 7];
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
				this.results[i] = a;
				this.results[i + 1] = b;
				this.results[i + 2] = c;
				this.results[i + 3] = d;
				this.results[i + 4] = e;
				this.results[i + 5] = f;
				this.results[i + 6] = g;
				this.results[7 + i] = h;
			}

			// Ends with a full batch, so the first nextValue returns results[255].
			this.generate((byte) -3);
			this.count = SIZE;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10166) + ')');
		}
	}

	public final int refreshValue(byte flags) {
		try {
			// Peeks: gives the value the next nextValue call takes, and uses none up, so
			// BitReader.peekHighBit agrees with readOpcode.
			if (0 == this.count) {
				this.generate((byte) -13);
				this.count = SIZE;
			}

			return this.results[this.count - 1];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10330) + ')');
		}
	}

	final void generate(byte flags) {
		try {
			// The counter increases on every batch, so two batches never start with the same sum.
			this.sum += ++this.counter;

			for (int i = 0; i < SIZE; ++i) {
				int x = this.results[i];
				// The shift applied to state cycles with i mod 4: left 13, right 6, left 2, right
				// 16.
				if (0 == (2 & i)) {
					if (0 == (i & 1)) {
						this.state ^= this.state << 13;
					} else {
						this.state ^= this.state >>> 6;
					}
				} else if (0 == (i & 1)) {
					this.state ^= this.state << 2;
				} else {
					this.state ^= this.state >>> 16;
				}

				// Operator precedence makes this results[(i + 128) & 255], the word half a batch
				// away, wrapping around.
				this.state += this.results[255 & i + 128];
				int y;
				// Both lookups use the mask-and-shift index: results[i] takes x's bits 2 to 9, and
				// the memory value uses bits 2 to 9 of y shifted right by 8.
				this.results[i] = y = this.state + this.results[(MASK & x) >> 2] + this.sum;
				this.memory[i] = this.sum = this.results[(MASK & y >> ISAAC_SHIFT) >> 2] + x;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6941) + ')');
		}
	}

	public IsaacRandom(int[] seed) {
		int i = 0;

		// A seed shorter than 256 leaves the remaining memory words at 0, and a longer one throws
		// because memory holds only SIZE words.
		while (seed.length > i) {
			this.memory[i] = seed[i];
			++i;
		}

		this.mix(-1926269976);
	}

	static final void renderWidget(ScriptVm vm, int flags) {
		try {
			// Chooses the scope by vm.useAlternate, as the other script handlers do, and passes it
			// to FieldStore.storeField.
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			FieldStore.storeField(lookup.entry, lookup.owner, vm, 304191670);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20704) + ')');
		}
	}

	static final RenderSurfaceBase createCanvasView(SoftwareRaster raster, Canvas canvas, int width, int height, int flags) {
		try {
			return new SoftwareCanvasSurface(raster, canvas, width, height);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(5996) + ')');
		}
	}

	static final void loadCacheFile(int flags) {
		try {
			try {
				File file = new File(TimedState.label, StringTable.instance.getString(-17495));
				// The file under TimedState.label comes first. Otherwise every base folder is
				// tried with the first subdirectory, then with the second, and so on, and the
				// search stops at the first existing candidate.
				if (!file.exists()) {

					search:
					for (int i = 0; i < AudioManager.subdirs.length; ++i) {
						for (int j = 0; j < ScriptOp2.baseFolders.length; ++j) {
							File candidate = new File(ScriptOp2.baseFolders[j] + AudioManager.subdirs[i] + File.separatorChar + StringTable.instance.getString(-17495));
							if (candidate.exists()) {
								GameApplet.dataStore = new BufferedSeekableStream(new Socket2(candidate, StringTable.instance.getString(1921), 25L), 24, 0);
								break search;
							}
						}
					}
				} else {
					GameApplet.dataStore = new BufferedSeekableStream(new Socket2(file, StringTable.instance.getString(1921), 25L), 24, 0);
				}

				// Reached only when no candidate was opened, so it falls back to the first path
				// and rewrites its first byte in place before opening it.
				if (null == GameApplet.dataStore) {
					// Touch the file by rewriting its first byte before opening it
					RandomAccessFile raf = new RandomAccessFile(file, StringTable.instance.getString(1921));
					int firstByte = raf.read();
					raf.seek(0L);
					raf.write(firstByte);
					raf.seek(0L);
					raf.close();
					GameApplet.dataStore = new BufferedSeekableStream(new Socket2(file, StringTable.instance.getString(1921), 25L), 24, 0);
				}
			} catch (IOException e) {
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8110) + ')');
		}
	}

}
