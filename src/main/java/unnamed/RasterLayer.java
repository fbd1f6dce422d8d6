package unnamed;

/** The per-thread state of the software renderer: its triangle rasterizer, fog, matrices and scratch arrays. */
public class RasterLayer {

	static final int SCRATCH_SIZE = 512;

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
	boolean culling = true;
	boolean paused;
	AffineMatrix transform = new AffineMatrix();
	Matrix4 matrix = new Matrix4();
	float[] scratch = new float[SCRATCH_SIZE];
	float[] colorBuffer = new float[SCRATCH_SIZE];
	float[] pixelsA = new float[SCRATCH_SIZE];
	float[] pixelsB = new float[SCRATCH_SIZE];
	float[] pixelsC = new float[SCRATCH_SIZE];

	RasterLayer(SoftwareRaster raster) {
		this.raster = raster;
		this.rasterizer = new Monitor(raster, this);
		this.reset(0);
	}

	/** Makes this the layer of the given thread. */
	final void bindThread(Runnable thread, byte unused) {
		this.thread = thread;
	}

	/** Resizes the rasterizer's row table to the surface height of the raster. */
	final void reset(int unused) {
		int rows = this.raster.height > 0 ? this.raster.height : 1;
		if (this.rasterizer.rowOffsets == null || this.rasterizer.rowOffsets.length < rows) {
			this.rasterizer.rowOffsets = new int[rows];
		}
	}
}
