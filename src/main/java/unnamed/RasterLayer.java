/*
 * Per-thread renderer state built around one SoftwareRaster. The constructor creates a Monitor
 * rasterizer tied to this layer, marks every anchorIndex entry -1, fills both slot arrays with one
 * AnimatedModel per level and sizes the row table through reset. The other fields are plain state
 * for other code to read and write: scratch arrays hold 512 floats and per-vertex arrays 8192
 * entries.
 */
package unnamed;

import java.util.Arrays;

/** The per-thread state of the software renderer: its triangle rasterizer, fog, matrices and scratch arrays. */
public class RasterLayer {

	static final int SCRATCH_SIZE = 512;
	static final int VERTEX_CAPACITY = 8192;
	static final int LOD_LEVELS = 7;

	SoftwareRaster raster;
	Runnable thread;
	Monitor rasterizer;
	int fogColor;
	int savedFogColor;
	int fogDistance;
	int fogDensity;
	boolean fogEnabled;
	boolean fogOverridden;
	float cullDepth;
	float fadeRange;
	boolean wireframe;
	boolean paused;
	AffineMatrix transform = new AffineMatrix();
	Matrix4 matrix = new Matrix4();
	float[] scratch = new float[SCRATCH_SIZE];
	float[] colorBuffer = new float[SCRATCH_SIZE];
	float[] pixelsA = new float[SCRATCH_SIZE];
	float[] pixelsB = new float[SCRATCH_SIZE];
	float[] pixelsC = new float[SCRATCH_SIZE];
	int[] boxX = new int[VERTEX_CAPACITY];
	int[] boxY = new int[VERTEX_CAPACITY];
	int[] boneIndex = new int[VERTEX_CAPACITY];
	int[] seqIndex = new int[VERTEX_CAPACITY];
	int[] extraIndex = new int[VERTEX_CAPACITY];
	int[] anchorIndex = new int[VERTEX_CAPACITY];
	int[] faceColors = new int[VERTEX_CAPACITY];
	float[] screenX = new float[VERTEX_CAPACITY];
	float[] screenY = new float[VERTEX_CAPACITY];
	float[] screenDepth = new float[VERTEX_CAPACITY];
	float[] uvScale = new float[VERTEX_CAPACITY];
	float halfWidth;
	float halfHeight;
	float depthScale;
	float inverseDepthScale;
	float centerX;
	float centerY;
	float depthOffset;
	int clipWidth;
	Matrix4 modelMatrix = new Matrix4();
	Matrix4 combinedMatrix = new Matrix4();
	Matrix4 ghost = new Matrix4();
	Matrix4 target = new Matrix4();
	AffineMatrix bounds = new AffineMatrix();
	float[] tint = new float[3];
	int state;
	int lastIndex;
	boolean visible;
	AnimatedModel[] slots = new AnimatedModel[LOD_LEVELS];
	AnimatedModel[] backSlots = new AnimatedModel[LOD_LEVELS];

	RasterLayer(SoftwareRaster raster) {
		this.raster = raster;
		// Must come before reset, which reads the rasterizer's rowOffsets.
		this.rasterizer = new Monitor(raster, this);
		// Only this per-vertex array starts at -1; the others start at 0.
		Arrays.fill(this.anchorIndex, -1);
		for (int level = 0; level < LOD_LEVELS; level++) {
			// Each array gets its own models, so a slot and its back slot never share an instance.
			this.slots[level] = new AnimatedModel(raster);
			this.backSlots[level] = new AnimatedModel(raster);
		}
		this.reset(0);
	}

	/** Makes this the layer of the given thread. */
	final void bindThread(Runnable thread, byte unused) {
		this.thread = thread;
	}

	/** Resizes the rasterizer's row table to the surface height of the raster. */
	final void reset(int unused) {
		// A height of 0 or less still gets one row, so the table is never empty.
		int rows = this.raster.height > 0 ? this.raster.height : 1;
		// The table only grows: a raster of 600 rows followed by one of 400 keeps the 600-entry
		// array.
		if (this.rasterizer.rowOffsets == null || this.rasterizer.rowOffsets.length < rows) {
			this.rasterizer.rowOffsets = new int[rows];
		}
	}
}
