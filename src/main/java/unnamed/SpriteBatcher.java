/*
 * Draws a linked list of sprites as camera-facing textured quads, sorted by view depth with a
 * bucket sort. render first computes one depth key per sprite in list order, then walks the list
 * again, splitting it into runs of consecutive sprites that share the same state and dirty flag;
 * each run is dropped into depth buckets, with a small shared overflow area, and handed to
 * emitQuads, which writes four 24-byte vertices per sprite into vertexStream and issues one draw
 * call. initBuffers must run before render, since emitQuads uses the buffer and pointers it
 * creates; beginDraw and endDraw bracket each render and share the static savedAlpha.
 */
package unnamed;

import prinevio.OpenGL;

import java.awt.Color;

public class SpriteBatcher {

	/**
	 * Result of AnimationSet2.ilog on sortRange; render subtracts it from the same function
	 * applied to the depth span to get the right shift that squeezes a deep scene into the bucket
	 * table.
	 */
	int logCapacity;
	/**
	 * One depth key per sprite, filled in list order by the first pass of render and read back in
	 * the same order by the second, so the sprite list must not change between the two passes.
	 */
	int[] depthKeys;
	/**
	 * Sprites held in each depth bucket for the current run; a count above bucketCapacity is not a
	 * size but marks an overflowed bucket, with count - bucketCapacity - 1 giving its row in
	 * overflowBuckets.
	 */
	int[] bucketCounts;
	/**
	 * Number of sprites stored in each overflowBuckets row.
	 */
	int[] overflowCounts;
	/**
	 * Primary depth buckets: sortRange rows of bucketCapacity sprites each.
	 */
	SectorCoordinates[][] buckets;
	int bucketCapacity;
	/**
	 * Overflow rows handed out so far in the current run; once it reaches bucketCapacity, further
	 * sprites for full buckets are dropped.
	 */
	int overflowUsed;
	/**
	 * Spill rows: each overflowed bucket owns one row of up to overflowCapacity sprites.
	 */
	SectorCoordinates[][] overflowBuckets;
	/**
	 * Created by initBuffers; emitQuads uploads vertexStream into it before drawing.
	 */
	ByteSource vertexBuffer;
	/**
	 * Reads two floats at offset 0 of each 24-byte vertex, where emitQuads writes the texture
	 * coordinates.
	 */
	SpawnPoint positionPointer;
	/**
	 * Reads three floats at offset 8, where emitQuads writes the corner position.
	 */
	SpawnPoint normalPointer;
	/**
	 * Reads four bytes at offset 20: the red, green, blue and alpha bytes.
	 */
	SpawnPoint colorPointer;
	FloatBuffer vertexStream;
	/**
	 * Primary slots read per bucket by emitQuads; it must equal bucketCapacity, because emitQuads
	 * recovers the overflow row as count - maxBatch - 1 while render encodes it against
	 * bucketCapacity.
	 */
	int maxBatch;
	/**
	 * Length of each overflow row.
	 */
	int overflowCapacity;
	/**
	 * The tables below use literal sizes that match sortRange, bucketCapacity and maxBatch, so
	 * changing one of those fields needs the matching array size changed as well.
	 */
	SpriteBatcher() {
		// 786336 bytes is room for 8191 quads of four 24-byte vertices.
		vertexStream = new FloatBuffer(786336);
		maxBatch = 64;
		overflowCapacity = 768;
		sortRange = 1600;
		logCapacity = AnimationSet2.ilog(sortRange, -1704489835);
		bucketCapacity = 64;
		depthKeys = new int[8191];
		bucketCounts = new int[1600];
		overflowCounts = new int[64];
		buckets = new SectorCoordinates[1600][64];
		overflowBuckets = new SectorCoordinates[64][overflowCapacity];
		overflowUsed = 0;
	}

	final void initBuffers(GLContext gl) {
		// Stride 24 matches the vertex layout written by emitQuads; 196584 bytes is 8191 such
		// vertices.
		vertexBuffer = gl.createVertexBuffer(24, (byte[]) null, 196584, true);
		positionPointer = new SpawnPoint(vertexBuffer, 5126, 2, 0);
		normalPointer = new SpawnPoint(vertexBuffer, 5126, 3, 8);
		colorPointer = new SpawnPoint(vertexBuffer, 5121, 4, 20);
	}

	final void render(GLContext gl, GameUtils game, CyclingColor colorOverride) {
		// Without a view matrix nothing is drawn and no GL state is touched.
		if (gl.viewMatrix != null) {
			beginDraw(gl);
			// Elements 2, 6, 10 and 14 of the view matrix are the weights of a linear depth along
			// one view axis.
			float depthX = gl.viewMatrix.values[2];
			float depthY = gl.viewMatrix.values[6];
			float depthZ = gl.viewMatrix.values[10];
			float depthW = gl.viewMatrix.values[14];
			try {
				int range = sortRange;
				int perBucket = bucketCapacity;
				int count = 0;
				int minDepth = Integer.MAX_VALUE;
				// Starting at 0 rather than the minimum int means span is measured from minDepth
				// up to at least zero.
				int maxDepth = 0;
				DoublyLinkedNode head = game.worldState.sentinel;
				for (DoublyLinkedNode node = head.next2; node != head; node = node.next2) {
					SectorCoordinates sprite = (SectorCoordinates) node;
					// Coordinates carry 12 fractional bits, so sprite.z = 40960 is 10 units; with
					// weights 0, 0, -1 and 5 that sprite gets depth -5, truncated toward zero by
					// the int cast.
					int depth = (int) (depthX * (sprite.x >> 12) + depthY * (sprite.y >> 12) + (depthZ * (sprite.z >> 12)) + depthW);
					if (depth > maxDepth)
						maxDepth = depth;
					if (depth < minDepth)
						minDepth = depth;
					depthKeys[count++] = depth;
				}
				// Example: depths 100 to 1099 give span 999, which with two spare buckets fits in
				// 1600, so shift stays 0 and 1001 buckets are cleared per run; a wider span gets a
				// shift of ilog of the span plus one, minus logCapacity.
				int span = maxDepth - minDepth;
				int shift;
				// scale the depth span down so it fits into the bucket table
				if (span + 2 > range) {
					shift = maxDepth;
					shift -= minDepth;
					shift = (AnimationSet2.ilog(shift, 1151745545) + 1);
					shift -= logCapacity;
					span >>= shift;
					span += 2;
				} else {
					shift = 0;
					span += 2;
				}
				// Second pass: cursor and index advance together, so index always names the depth
				// key computed for the cursor's sprite.
				DoublyLinkedNode cursor = head.next2;
				int index = 0;
				// state, dirty and newBatch describe the current run; newBatch makes the first
				// sprite of each run set the run's state and dirty flag.
				int state = -2;
				boolean dirty = true;
				int newBatch = 1;
				// Each iteration builds and draws one run; an empty list skips the loop, so
				// nothing is drawn.
				while (cursor != head) {
					// Buckets and overflow counters are cleared per run so sprites of an earlier
					// run are not drawn again.
					overflowUsed = 0;
					for (int bucket = 0; bucket < span; bucket++)
						bucketCounts[bucket] = 0;
					for (int slot = 0; slot < perBucket; slot++)
						overflowCounts[slot] = 0;
					for (; cursor != head; cursor = cursor.next2) {
						SectorCoordinates sprite = (SectorCoordinates) cursor;
						if (newBatch != 0) {
							state = sprite.state;
							dirty = sprite.dirty;
							newBatch = 0;
						}
						// A sprite whose state or dirty flag differs ends the run before it is
						// consumed: the break leaves the cursor on it with newBatch set, so it
						// opens the next run.
						if (index > 0 && (state != sprite.state || dirty != sprite.dirty)) {
							newBatch = 1;
							break;
						}
						int bucket = depthKeys[index++];
						bucket -= minDepth;
						bucket >>= shift;
						// Bucket 0 holds the smallest depth; keys at or beyond sortRange are left
						// out.
						if (bucket < sortRange) {
							if (bucketCounts[bucket] < perBucket)
								buckets[bucket][bucketCounts[bucket]++] = sprite;
							else {
								// The first spill for a full bucket claims the next overflow row:
								// count 64 becomes 65 + overflowUsed, so the first bucket to fill
								// maps to row 0 and the second, with count 66, to row 1; later
								// sprites for that bucket go straight to its row.
								if (bucketCounts[bucket] == perBucket) {
									// With every overflow row taken, the sprite is skipped and not
									// drawn.
									if (overflowUsed == perBucket)
										continue;
									bucketCounts[bucket] += (1 + overflowUsed++);
								}
								int overflowIndex = bucketCounts[bucket] - perBucket - 1;
								overflowBuckets[overflowIndex][overflowCounts[overflowIndex]++] = sprite;
							}
						}
					}
					// A negative state from the run's first sprite is passed on as -1.
					if (state >= 0)
						gl.applyState(state);
					else
						gl.applyState(-1);
					// Dirty runs draw with the alpha saved by beginDraw; other runs force alpha
					// 1.0.
					if (dirty) {
						if (gl.alpha != savedAlpha)
							gl.setAlpha(savedAlpha);
					} else if (gl.alpha != 1.0F)
						gl.setAlpha(1.0F);
					emitQuads(gl, span, colorOverride);
				}
			} catch (Exception exception) {
				// errors while batching are ignored
			}
			// Because exceptions are caught above, endDraw still runs and restores the GL state
			// changed by beginDraw.
			endDraw(gl);
		}
	}

	/**
	 * Writes every sorted sprite of the current run as one quad and draws them all with a single
	 * call; buckets go from span - 1 down to 0, so larger depth keys come first, and within a
	 * bucket the primary slots come before its overflow row, each in reverse insertion order.
	 */
	private final void emitQuads(GLContext gl, int span,
			CyclingColor colorOverride)
	{
		// corner offsets are built from the model-view matrix
		OpenGL.glGetFloatv(2982, modelView, 0);
		// In the column-major array OpenGL returns, elements 0, 4, 8 and 1, 5, 9 are the first two
		// matrix rows, the view's horizontal axis R and vertical axis U, so corners built from
		// them keep each quad parallel to the view plane.
		float m0 = modelView[0];
		float m4 = modelView[4];
		float m8 = modelView[8];
		float m1 = modelView[1];
		float m5 = modelView[5];
		float m9 = modelView[9];
		// Corner offsets are -(R+U), U-R, R+U and R-U times size; with R = (1,0,0), U = (0,1,0)
		// and size 2 they are (-2,-2), (-2,2), (2,2) and (2,-2) in x and y, paired with texture
		// coordinates (0,0), (0,1), (1,1) and (1,0).
		float sumX = m0 + m1;
		float sumY = m4 + m5;
		float sumZ = m8 + m9;
		float diffX = m0 - m1;
		float diffY = m4 - m5;
		float diffZ = m8 - m9;
		float backX = m1 - m0;
		float backY = m5 - m4;
		float backZ = m9 - m8;
		// Rewinding the stream discards the previous run's vertices.
		vertexStream.position = 0;
		// each vertex: u, v, x, y, z as floats, then four color bytes
		if (!gl.bigEndian) {
			for (int bucket = span - 1; bucket >= 0; bucket--) {
				// At most maxBatch sprites come from the primary row; the rest are in the bucket's
				// overflow row.
				int count = (bucketCounts[bucket] > maxBatch ? maxBatch
						: bucketCounts[bucket]);
				if (count > 0) {
					for (int slot = count - 1; slot >= 0; slot--) {
						SectorCoordinates sprite = (buckets[bucket][slot]);
						// The sprite color is packed ARGB, with alpha in the top byte.
						int argb = sprite.elapsed;
						byte red = (byte) (argb >> 16);
						byte green = (byte) (argb >> 8);
						byte blue = (byte) argb;
						byte alpha = (byte) (argb >>> 24);
						if (colorOverride != null) {
							// A special override takes a new color from nextColor for each sprite;
							// otherwise one fixed color replaces every sprite's red, green and
							// blue, leaving its alpha.
							if (colorOverride.special) {
								Color color = colorOverride.nextColor();
								red = (byte) color.getRed();
								green = (byte) color.getGreen();
								blue = (byte) color.getBlue();
							} else {
								red = colorOverride.red;
								green = colorOverride.green;
								blue = colorOverride.blue;
							}
						}
						float x = sprite.x >> 12;
						float y = sprite.y >> 12;
						float z = sprite.z >> 12;
						// The sprite size is fixed point, but a size override is used as a
						// whole unit.
						int size = sprite.capacity >> 12;
						if (colorOverride != null) {
							// Alpha and size overrides apply only when positive, so 0 keeps the
							// sprite's own values.
							if (colorOverride.alpha > 0)
								alpha = (byte) colorOverride.alpha;
							if (colorOverride.size > 0)
								size = colorOverride.size;
						}
						vertexStream.writeFloatLE(0.0F);
						vertexStream.writeFloatLE(0.0F);
						vertexStream
								.writeFloatLE(x + sumX * -size);
						vertexStream
								.writeFloatLE(y + sumY * -size);
						vertexStream
								.writeFloatLE(z + sumZ * -size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
						vertexStream.writeFloatLE(0.0F);
						vertexStream.writeFloatLE(1.0F);
						vertexStream.writeFloatLE(x
								+ backX * size);
						vertexStream.writeFloatLE(y
								+ backY * size);
						vertexStream.writeFloatLE(z
								+ backZ * size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
						vertexStream.writeFloatLE(1.0F);
						vertexStream.writeFloatLE(1.0F);
						vertexStream.writeFloatLE(x + sumX
								* size);
						vertexStream.writeFloatLE(y + sumY
								* size);
						vertexStream.writeFloatLE(z + sumZ
								* size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
						vertexStream.writeFloatLE(1.0F);
						vertexStream.writeFloatLE(0.0F);
						vertexStream.writeFloatLE(x + diffX
								* size);
						vertexStream.writeFloatLE(y + diffY
								* size);
						vertexStream.writeFloatLE(z + diffZ
								* size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
					}
					// An overflowed bucket's count encodes its row: count 66 with maxBatch 64
					// selects row 1.
					if (bucketCounts[bucket] > maxBatch) {
						int overflowIndex = ((bucketCounts[bucket] - maxBatch) - 1);
						for (int slot = overflowCounts[overflowIndex] - 1; slot >= 0; slot--) {
							SectorCoordinates sprite = (overflowBuckets[overflowIndex][slot]);
							int argb = sprite.elapsed;
							byte red = (byte) (argb >> 16);
							byte green = (byte) (argb >> 8);
							byte blue = (byte) argb;
							if (colorOverride != null) {
								if (colorOverride.special) {
									Color color = (colorOverride
											.nextColor());
									red = (byte) color.getRed();
									green = ((byte) color
											.getGreen());
									blue = (byte) color
											.getBlue();
								} else {
									red = colorOverride.red;
									green = colorOverride.green;
									blue = colorOverride.blue;
								}
							}
							byte alpha = (byte) (argb >>> 24);
							float x = sprite.x >> 12;
							float y = sprite.y >> 12;
							float z = sprite.z >> 12;
							int size = sprite.capacity >> 12;
							if (colorOverride != null) {
								if (colorOverride.alpha > 0)
									alpha = (byte) colorOverride.alpha;
								if (colorOverride.size > 0)
									size = colorOverride.size;
							}
							vertexStream.writeFloatLE(0.0F);
							vertexStream.writeFloatLE(0.0F);
							vertexStream.writeFloatLE(x
									+ sumX * -size);
							vertexStream.writeFloatLE(y
									+ sumY * -size);
							vertexStream.writeFloatLE(z
									+ sumZ * -size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
							vertexStream.writeFloatLE(0.0F);
							vertexStream.writeFloatLE(1.0F);
							vertexStream.writeFloatLE(x
									+ backX * size);
							vertexStream.writeFloatLE(y
									+ backY * size);
							vertexStream.writeFloatLE(z
									+ backZ * size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
							vertexStream.writeFloatLE(1.0F);
							vertexStream.writeFloatLE(1.0F);
							vertexStream.writeFloatLE(x
									+ sumX * size);
							vertexStream.writeFloatLE(y
									+ sumY * size);
							vertexStream.writeFloatLE(z
									+ sumZ * size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
							vertexStream.writeFloatLE(1.0F);
							vertexStream.writeFloatLE(0.0F);
							vertexStream.writeFloatLE(x
									+ diffX * size);
							vertexStream.writeFloatLE(y
									+ diffY * size);
							vertexStream.writeFloatLE(z
									+ diffZ * size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
						}
					}
				}
			}
		} else {
			// Same vertex layout as above, with floats written big-endian when gl.bigEndian is set.
			for (int bucket = span - 1; bucket >= 0; bucket--) {
				int count = (bucketCounts[bucket] > maxBatch ? maxBatch
						: bucketCounts[bucket]);
				if (count > 0) {
					for (int slot = count - 1; slot >= 0; slot--) {
						SectorCoordinates sprite = (buckets[bucket][slot]);
						int argb = sprite.elapsed;
						byte red = (byte) (argb >> 16);
						byte green = (byte) (argb >> 8);
						byte blue = (byte) argb;
						if (colorOverride != null) {
							if (colorOverride.special) {
								Color color = colorOverride.nextColor();
								red = (byte) color.getRed();
								green = (byte) color.getGreen();
								blue = (byte) color.getBlue();
							} else {
								red = colorOverride.red;
								green = colorOverride.green;
								blue = colorOverride.blue;
							}
						}
						byte alpha = (byte) (argb >>> 24);
						float x = sprite.x >> 12;
						float y = sprite.y >> 12;
						float z = sprite.z >> 12;
						int size = sprite.capacity >> 12;
						if (colorOverride != null) {
							if (colorOverride.alpha > 0)
								alpha = (byte) colorOverride.alpha;
							if (colorOverride.size > 0)
								size = colorOverride.size;
						}
						vertexStream.writeFloatBE(0.0F);
						vertexStream.writeFloatBE(0.0F);
						vertexStream
								.writeFloatBE(x + sumX * -size);
						vertexStream
								.writeFloatBE(y + sumY * -size);
						vertexStream
								.writeFloatBE(z + sumZ * -size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
						vertexStream.writeFloatBE(0.0F);
						vertexStream.writeFloatBE(1.0F);
						vertexStream
								.writeFloatBE(x + backX * size);
						vertexStream
								.writeFloatBE(y + backY * size);
						vertexStream
								.writeFloatBE(z + backZ * size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
						vertexStream.writeFloatBE(1.0F);
						vertexStream.writeFloatBE(1.0F);
						vertexStream.writeFloatBE(x + sumX * size);
						vertexStream.writeFloatBE(y + sumY * size);
						vertexStream.writeFloatBE(z + sumZ * size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
						vertexStream.writeFloatBE(1.0F);
						vertexStream.writeFloatBE(0.0F);
						vertexStream.writeFloatBE(x + diffX * size);
						vertexStream.writeFloatBE(y + diffY * size);
						vertexStream.writeFloatBE(z + diffZ * size);
						vertexStream.writeByte(red);
						vertexStream.writeByte(green);
						vertexStream.writeByte(blue);
						vertexStream.writeByte(alpha);
					}
					if (bucketCounts[bucket] > maxBatch) {
						int overflowIndex = bucketCounts[bucket] - maxBatch - 1;
						for (int slot = overflowCounts[overflowIndex] - 1; slot >= 0; slot--) {
							SectorCoordinates sprite = (overflowBuckets[overflowIndex][slot]);
							int argb = sprite.elapsed;
							byte red = (byte) (argb >> 16);
							byte green = (byte) (argb >> 8);
							byte blue = (byte) argb;
							if (colorOverride != null) {
								if (colorOverride.special) {
									Color color = (colorOverride
											.nextColor());
									red = (byte) color.getRed();
									green = ((byte) color
											.getGreen());
									blue = (byte) color
											.getBlue();
								} else {
									red = colorOverride.red;
									green = colorOverride.green;
									blue = colorOverride.blue;
								}
							}
							byte alpha = (byte) (argb >>> 24);
							float x = sprite.x >> 12;
							float y = sprite.y >> 12;
							float z = sprite.z >> 12;
							int size = sprite.capacity >> 12;
							if (colorOverride != null) {
								if (colorOverride.alpha > 0)
									alpha = (byte) colorOverride.alpha;
								if (colorOverride.size > 0)
									size = colorOverride.size;
							}
							vertexStream.writeFloatBE(0.0F);
							vertexStream.writeFloatBE(0.0F);
							vertexStream.writeFloatBE(x
									+ sumX * -size);
							vertexStream.writeFloatBE(y
									+ sumY * -size);
							vertexStream.writeFloatBE(z
									+ sumZ * -size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
							vertexStream.writeFloatBE(0.0F);
							vertexStream.writeFloatBE(1.0F);
							vertexStream.writeFloatBE(x
									+ backX * size);
							vertexStream.writeFloatBE(y
									+ backY * size);
							vertexStream.writeFloatBE(z
									+ backZ * size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
							vertexStream.writeFloatBE(1.0F);
							vertexStream.writeFloatBE(1.0F);
							vertexStream.writeFloatBE(x
									+ sumX * size);
							vertexStream.writeFloatBE(y
									+ sumY * size);
							vertexStream.writeFloatBE(z
									+ sumZ * size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
							vertexStream.writeFloatBE(1.0F);
							vertexStream.writeFloatBE(0.0F);
							vertexStream.writeFloatBE(x
									+ diffX * size);
							vertexStream.writeFloatBE(y
									+ diffY * size);
							vertexStream.writeFloatBE(z
									+ diffZ * size);
							vertexStream.writeByte(red);
							vertexStream.writeByte(green);
							vertexStream.writeByte(blue);
							vertexStream.writeByte(alpha);
						}
					}
				}
			}
		}
		// Example: three sprites give 12 vertices and 288 bytes, drawn as 12 vertices; an empty
		// run issues no draw.
		if (vertexStream.position != 0) {
			vertexBuffer.readBytes(24, vertexStream.buffer, vertexStream.position);
			gl.setVertexArrays(normalPointer, null, colorPointer, positionPointer);
			gl.drawArrays(7, 0, vertexStream.position / 24);
		}
	}

	private final void beginDraw(GLContext gl) {
		// savedAlpha is static, so it is shared by every SpriteBatcher; render and endDraw restore
		// it.
		savedAlpha = gl.alpha;
		gl.prepareDraw();
		OpenGL.glDisable(16384);
		OpenGL.glDisable(16385);
		gl.setStateFlag(false);
		// Sets one normal, (0, -1, 0), for everything drawn until endDraw.
		OpenGL.glNormal3f(0.0F, -1.0F, 0.0F);
	}

	private final void endDraw(GLContext gl) {
		// Undoes beginDraw: the state flag and the two capabilities disabled there are turned back
		// on, and an alpha changed by a dirty or opaque run is put back.
		gl.setStateFlag(true);
		OpenGL.glEnable(16384);
		OpenGL.glEnable(16385);
		if (gl.alpha != savedAlpha)
			gl.setAlpha(savedAlpha);
	}

	/**
	 * Scratch array refilled from the model-view matrix by emitQuads for each run.
	 */
	float[] modelView = new float[16];
	/**
	 * Number of depth buckets; it must not exceed the 1600 rows allocated for buckets and
	 * bucketCounts.
	 */
	int sortRange;
	static float savedAlpha;
}
