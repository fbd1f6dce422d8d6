/*
 * Drives a Java Sound output line for a software mixer using 16-bit signed little-endian PCM,
 * stereo when highQuality is set and mono otherwise. open scans the installed mixers and builds
 * the format and output buffer, and onWrite must then open the line before onBlock, getBufferSize
 * or onPrepare use it. Buffer sizes are kept in frames and converted to bytes by shifting by the
 * frame size.
 */
package unnamed;

import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class IndexIds extends SoundMixer {
	IndexIds() {
	}

	final void open(Component component, byte dummy) {
		try {
			Mixer.Info[] mixers = AudioSystem.getMixerInfo();
			if (mixers != null) {
				for (int i = 0; i < mixers.length; i++) {
					Mixer.Info info = mixers[i];
					if (info != null) {
						String name = info.getName();
						// The match is a case-insensitive substring test against a string-table
						// entry, and any single matching mixer sets the flag.
						if (name != null && name.toLowerCase().indexOf(StringTable.instance.getString(9548)) >= 0) {
							this.mixerFound = true;
						}
					}
				}
			}

			this.format = new AudioFormat(sampleRate, 16, highQuality ? 2 : 1, true, false);
			// Holds 256 frames of two bytes per channel, which is 512 bytes in mono and 1024 in
			// stereo.
			this.outputBuffer = new byte[256 << (highQuality ? 2 : 1)];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9557) + ')');
		}
	}

	@Override
	final int getBufferSize(int dummy) {
		try {
			// available() counts bytes, and shifting by 1 or 2 turns them into frames. The result
			// is the number of frames still queued, for example 4096 − (2048 >> 2) = 3584 frames
			// in stereo.
			return this.bufferSize - (this.line.available() >> (highQuality ? 2 : 1));
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9522) + ')');
		}
	}

	@Override
	final void onBlock() {
		int count = 256;
		if (highQuality) {
			count <<= 1;
		}

		for (int i = 0; i < count; i++) {
			int sample = buffer[i];
			// Detects values outside the signed 24-bit range [-8388608, 8388607]. For those,
			// sample >> 31 ^ 8388607 gives 8388607 for positive values and -8388608 for negative
			// ones, so 9000000 is clamped to 8388607.
			if ((8388608 + sample & ~16777215) != 0) {
				sample = sample >> 31 ^ 8388607;
			}

			// Bits 8 to 15 go into the low byte and bits 16 to 23 into the high byte, which
			// produces little-endian 16-bit samples from the 24-bit value.
			this.outputBuffer[2 * i] = (byte) (sample >> 8);
			this.outputBuffer[1 + i * 2] = (byte) (sample >> 16);
		}

		this.line.write(this.outputBuffer, 0, count << 1);
	}

	@Override
	final void onRefill(int dummy) {
		try {
			if (this.line != null) {
				this.line.close();
				this.line = null;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9509) + ')');
		}
	}

	@Override
	final void onPrepare(short dummy) throws LineUnavailableException {
		try {
			this.line.flush();
			// The line is reopened only when the mixer scan matched. It is reopened with the
			// stored frame count, so the buffer size stays the same.
			if (this.mixerFound) {
				this.line.close();
				this.line = null;
				this.line = (SourceDataLine) AudioSystem.getLine(new javax.sound.sampled.DataLine.Info(SourceDataLine.class, this.format, this.bufferSize << (highQuality ? 2 : 1)));
				this.line.open();
				this.line.start();
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14533) + ')');
		}
	}

	@Override
	final void onWrite(int size, int dummy) throws LineUnavailableException {
		try {
			this.line = (SourceDataLine) AudioSystem.getLine(new javax.sound.sampled.DataLine.Info(SourceDataLine.class, this.format, size << (highQuality ? 2 : 1)));
			this.line.open();
			this.line.start();
			this.bufferSize = size;
		} catch (LineUnavailableException e) {
			// If opening fails and the size is already a power of two, the exception is rethrown
			// with the line cleared. Otherwise the open is retried once with the size from
			// BufferPool.nextPowerOfTwo, which itself stops at the power-of-two case.
			if (MapObjectDef.bitCount(size, 970764696) == 1) {
				this.line = null;
				throw e;
			} else {
				this.onWrite(BufferPool.nextPowerOfTwo(size, (byte) 16), 1535957198);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9535) + ')');
		}
	}

	final static void pushSoundHandle(ScriptVm vm, int dummy) {
		try {
			int componentId = vm.intStack[--vm.intSp];
			// The popped id selects the component, and its upper 16 bits index the shared slot
			// array.
			WorkerThread.applyStringOp(ScriptOps6.lookupComponent(componentId, (byte) -36), ModelCache6.sharedSlots[componentId >> 16], vm, -1432183738);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11390) + ')');
		}
	}

	boolean mixerFound;
	SourceDataLine line;
	byte[] outputBuffer;
	int bufferSize;
	AudioFormat format;
	public static ResourceCache3 pendingSound;
}
