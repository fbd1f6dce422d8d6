/*
 * Holds a piecewise-linear curve of (time, level) points and produces one sample per nextSample
 * call, interpolating in 15-bit fixed point. Points come from readPoints or readHeader; with no
 * data read, the curve ramps from 0 to 65535. reset rewinds playback to the first point.
 */
package unnamed;

public class Envelope {
	int value;
	int[] times;
	int[] levels;
	int startValue;
	int pointCount = 2;
	int endValue;
	int headerVersion;
	int remaining;
	int segment;
	int step;
	int elapsed;

	final int nextSample(int scale) {
		if (elapsed >= remaining) {
			value = levels[segment++] << 15;

			if (segment >= pointCount) {
				segment = pointCount - 1;
			}

			// Times are fractions of 65536 of scale; example: time 32768 with scale 1000 ends this
			// segment at sample 500.
			remaining = (int) (times[segment] / 65536.0 * scale);

			if (remaining > elapsed) {
				step = ((levels[segment] << 15) - value) / (remaining - elapsed);
			}
		}

		value += step;
		elapsed++;

		// Returns the value from before this step, so the first sample of a segment is its
		// starting level.
		return value - step >> 15;
	}

	final void readHeader(PacketBuffer buf) {
		headerVersion = buf.readUnsignedByte();
		startValue = buf.readInt(10);
		endValue = buf.readInt(-71);
		readPoints(buf);
	}

	final void readPoints(PacketBuffer buf) {
		pointCount = buf.readUnsignedByte();
		times = new int[pointCount];
		levels = new int[pointCount];

		for (int i = 0; i < pointCount; i++) {
			times[i] = buf.readUnsignedShort();
			levels[i] = buf.readUnsignedShort();
		}
	}

	final void reset() {
		remaining = 0;
		segment = 0;
		step = 0;
		value = 0;
		elapsed = 0;
	}

	Envelope() {
		times = new int[2];
		levels = new int[2];
		times[0] = 0;
		times[1] = 65535;
		levels[0] = 0;
		levels[1] = 65535;
	}
}
