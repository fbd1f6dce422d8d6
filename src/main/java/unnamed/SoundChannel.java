/*
 * Plays a queue of ShortGrid sample buffers into the mixer and recycles finished buffers through
 * one static LruCache shared by all channels. A producer gets a buffer from createBuffer, fills it
 * and hands it to queueBuffer. mixInto and advance consume frames from the head buffer and call
 * advanceBuffer when it runs out, which removes the buffer and puts it into the cache. drain sets
 * a flag so that the next time either consumer finds the queue empty, the channel unlinks itself
 * and flushes the cache. The queue methods, apart from createBuffer, synchronize on the channel
 * and so share queuedCount and readOffset under one lock; the file also hosts unrelated static
 * helpers.
 */
package unnamed;

import java.awt.Canvas;
import java.lang.reflect.Method;
import java.util.Random;

public class SoundChannel extends AudioNode {
	static LruCache cache;
	NodeRing2 buffers;
	boolean paused;
	static int maxQueued;
	/**
	 * Number of buffers in the ring; queueBuffer keeps it at most 100 and advanceBuffer decrements
	 * it.
	 */
	int queuedCount;
	boolean flushPending;
	/**
	 * Index of the next frame in the head buffer; reset to 0 whenever the head is removed.
	 */
	int readOffset;
	/**
	 * Gain applied by multiplying each sample; the constructor starts both sides at 256.
	 */
	int leftVolume;
	int rightVolume;
	int channels;

	public final void setVolume(int volume, byte b) {
		try {
			leftVolume = volume;
			rightVolume = volume;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-8749) + ')');
		}
	}

	/**
	 * Adds into output rather than overwriting it. In high-quality mode each frame fills two ints,
	 * so end is doubled: with offset 0 and length 100, end is 200, which covers 100 frames. In the
	 * other mode each frame is one summed int.
	 */
	@Override
	final synchronized void mixInto(int[] output, int offset, int length) {
		try {
			if (!paused) {
				// With an empty queue nothing is mixed; if drain was called, the channel unlinks
				// itself and the cache is flushed.
				if (currentBuffer(753213382) == null) {
					if (flushPending) {
						unlink(-1460969981);
						cache.flush(-600702180);
					}
				} else {
					int end = offset + length;
					if (SoundMixer.highQuality)
						end <<= 1;
					int leftChannel = 0;
					int rightChannel = 0;
					// With any channel count other than 2, both sides read row 0, so mono data is
					// duplicated.
					if (channels == 2)
						rightChannel = 1;
					while (offset < end) {
						ShortGrid buffer = currentBuffer(753213382);
						if (buffer == null)
							break;
						short[][] samples = buffer.grid;
						// samples[0].length is the frame count; the loop stops at the end of the
						// output or at the end of the head buffer, whichever comes first.
						while (offset < end && readOffset < samples[0].length) {
							if (SoundMixer.highQuality) {
								output[offset++] += leftVolume * samples[leftChannel][readOffset];
								output[offset++] += rightVolume * samples[rightChannel][readOffset];
							} else
								output[offset++] += leftVolume * samples[leftChannel][readOffset] + rightVolume * samples[rightChannel][readOffset];
							readOffset++;
						}
						// Any room left in the output continues into the next queued buffer.
						if (readOffset >= samples[0].length)
							advanceBuffer((byte) 1);
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9469) + ')');
		}
	}

	/**
	 * Skips count frames without mixing and can cross buffers. If the head has 300 frames,
	 * readOffset is 250 and count is 100, then 50 remain, and 50 is not greater than 100. So count
	 * drops to 50, and the next buffer becomes the head at readOffset 50 if it holds more than 50
	 * frames.
	 */
	@Override
	final synchronized void advance(int count) {
		try {
			if (!paused) {
				for (;;) {
					ShortGrid buffer = currentBuffer(753213382);
					if (buffer == null) {
						if (flushPending) {
							unlink(-1460969981);
							cache.flush(952112097);
						}
						break;
					}
					if (buffer.grid[0].length - readOffset > count) {
						readOffset += count;
						break;
					}
					count -= buffer.grid[0].length - readOffset;
					advanceBuffer((byte) 1);
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9376) + ')');
		}
	}

	final synchronized int getQueuedCount(int i) {
		try {
			return queuedCount;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-8609) + ')');
		}
	}

	/**
	 * Takes a cached buffer that matches the channel count and length, removing it so that only
	 * one caller holds it; its old samples are not cleared. 2 channels with length 1024 give key
	 * 0x200000400. On a miss it allocates a zeroed buffer.
	 */
	final ShortGrid createBuffer(int length, double scale) {
		try {
			long key = (long) channels << 32 | length;
			ShortGrid buffer = (ShortGrid) cache.get(Long.valueOf(key), (byte) -35);
			if (buffer != null) {
				buffer.scale = scale;
				cache.remove(Long.valueOf(key), 1695283057);
			} else
				buffer = new ShortGrid(new short[channels][length], scale);
			return buffer;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-8636) + ')');
		}
	}

	private final synchronized ShortGrid currentBuffer(int i) {
		try {
			return (ShortGrid) buffers.peekFirst(1766612795);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9439) + ')');
		}
	}

	/**
	 * Drops the oldest buffers until fewer than 100 are queued, then appends. Dropped buffers are
	 * not put into the cache.
	 */
	final synchronized void queueBuffer(ShortGrid buffer, int i) {
		try {
			while (queuedCount >= 100) {
				buffers.pollFirst(2084948407);
				queuedCount--;
			}
			buffers.addLast(buffer);
			queuedCount++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-8650) + ')');
		}
	}

	/**
	 * This only sets a flag. The reset happens when the mixer or advance next finds the queue empty.
	 */
	final synchronized void drain(int i) {
		try {
			flushPending = true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13715) + ')');
		}
	}

	/**
	 * While paused, mixInto and advance return without consuming anything, so the position holds.
	 */
	final synchronized void setPaused(boolean flag, int i) {
		try {
			paused = flag;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(22716) + ')');
		}
	}

	@Override
	final int consume() {
		return 1;
	}

	/**
	 * Leaf node: it has no child or sibling audio nodes.
	 */
	@Override
	final AudioNode child() {
		return null;
	}

	@Override
	final AudioNode sibling() {
		return null;
	}

	/**
	 * Updates the map region of each of the first activeNpcCount actors listed in
	 * Client2.activeNpcIndices.
	 */
	static final void flushCache(int i) {
		try {
			// Keys with no entityTable entry are skipped.
			for (int index = 0; index < Client2.activeNpcCount; index++) {
				int key = Client2.activeNpcIndices[index];
				ConstantValue component = (ConstantValue) Client2.entityTable.find((long) key);
				if (component != null)
					ActorUtil.updateMapRegion((Actor) component.value, false, -2088974966);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-12299) + ')');
		}
	}

	/**
	 * Returns -1.0 if nothing is queued. Otherwise it returns the head's scale minus its length in
	 * seconds: scale 10.0 with 4410 frames at 44100 Hz gives 9.9.
	 */
	final synchronized double getRemainingTime(int i) {
		try {
			if (queuedCount < 1)
				return -1.0;
			ShortGrid buffer = (ShortGrid) buffers.peekFirst(1766612795);
			if (buffer == null)
				return -1.0;
			return buffer.scale - (float) buffer.grid[0].length / SoundMixer.sampleRate;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-15828) + ')');
		}
	}

	/**
	 * Throws for bound <= 0. A power-of-two bound scales an unsigned draw and keeps its top bits:
	 * bound 8 yields 0..7. Other bounds reject draws at or above threshold so that the accepted
	 * count is a multiple of bound. For bound 3, 2^32 % 3 is 1, and the threshold wraps to
	 * Integer.MAX_VALUE. That leaves 4294967295 accepted values, which divides by 3.
	 */
	public static final int nextBoundedInt(Random random, int bound, byte b) {
		try {
			if (bound <= 0)
				throw new IllegalArgumentException();
			if (ScriptOps2.isPowerOfTwo(bound, 1882495908))
				return (int) ((bound * (random.nextInt() & 0xffffffffL)) >> 32);
			int threshold = Integer.MIN_VALUE - (int) (4294967296L % bound);
			int value;
			do
				value = random.nextInt();
			while (value >= threshold);
			if (b == 0)
				throw new IllegalStateException();
			return MenuHelper.wrapIndex(value, bound, 1573613656);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(4577) + ')');
		}
	}

	/**
	 * Removes the head, resets readOffset and queuedCount, and stores the buffer in the cache
	 * under its packDimensions key so that createBuffer can reuse it.
	 */
	private final synchronized void advanceBuffer(byte b) {
		try {
			ShortGrid buffer = currentBuffer(753213382);
			if (buffer != null) {
				buffer.unlink(-1460969981);
				readOffset = 0;
				queuedCount--;
				cache.put(Long.valueOf(buffer.packDimensions(-1380728898)), buffer, (byte) 98);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(9383) + ')');
		}
	}

	SoundChannel(int channels) {
		buffers = new NodeRing2();
		leftVolume = 256;
		rightVolume = 256;
		this.channels = channels;
	}

	/**
	 * Reflectively finds a class and a method with one boolean parameter by StringTable names and
	 * calls it on canvas with true. Any exception from the lookup or the call is swallowed.
	 */
	public static final void invokeCanvasMethod(Canvas canvas, short s) {
		try {
			try {
				Class<?> targetClass = Class.forName(StringTable.instance.getString(4616));
				Method method = targetClass.getMethod(StringTable.instance.getString(4632), new Class[] { Boolean.TYPE });
				method.invoke(canvas, new Object[] { Boolean.TRUE });
			} catch (Exception exception) {
				/* empty */
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(4649) + ')');
		}
	}

	/**
	 * Pops an int; if it is zero, the relative offset stored at constantPool[pc] is added to pc.
	 */
	static final void jumpIfZero(ScriptVm vm, int i) {
		try {
			if (vm.intStack[--vm.intSp] == 0)
				vm.pc += vm.constantPool[vm.pc];
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(15907) + ')');
		}
	}

	static {
		// Static, so this one cache, created with 64, is shared by every SoundChannel instance.
		cache = new LruCache(64, MarkerState.zeroState);
		maxQueued = 100;
	}
}
