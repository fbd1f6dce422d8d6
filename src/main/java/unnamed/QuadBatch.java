/*
 * Collects textured quads and draws them through the renderer in chunks that fit one vertex
 * buffer. The constructor makes room for maxQuads quads and writes a fixed index buffer with two
 * triangles per quad. flush streams the stored corner data into the vertex buffer chunk by chunk.
 * It issues one indexed draw per run of consecutive quads that share a TextureBinding, then
 * empties the batch. release frees both GPU buffers and drops the references to them.
 */
package unnamed;

import java.nio.ByteBuffer;

import sun.misc.Unsafe;

public class QuadBatch {

	VertexArrayState builder;
	Marker marker = Marker.THREE;
	AbstractRenderer2 renderer;
	int capacity = 128;
	float[] vertexData;
	TextureBinding[] renderables;
	int count = 0;
	int batchSize;
	int[] ids;
	int[] slots;
	Lifecycle indexBuffer;
	VertexBatchHandle vertexBuffer;

	final void release() {
		vertexBuffer.release();
		indexBuffer.execute();
		vertexBuffer = null;
		indexBuffer = null;
		builder = null;
		count = 0;
	}

	final void flush() {
		if (count == 0)
			return;
		renderer.resetState();
		renderer.setStageCount(1);
		renderer.bindIndexBuffer(indexBuffer);
		renderer.bindVertexBuffer(0, vertexBuffer);
		renderer.bindVertexLayout(builder);
		BaseLoader loader = renderer.pipelinePass;
		Unsafe unsafe = renderer.unsafe;
		renderer.vertexBuffer.clear();
		renderer.getTextureMatrix().set(Matrix4.IDENTITY);
		renderer.setPriority(Priority.aboveNormal);
		// Ceiling division. Example: count 5 with batchSize 2 gives 3 chunks of 2, 2 and 1 quads.
		int batchCount = (count + batchSize - 1) / batchSize;
		int startIndex = 0;
		int offset = 0;
		for (int b = 0; b < batchCount; b++) {
			int currentBatchSize = Math.min(batchSize, count - startIndex);
			// Each quad takes 4 corners of 24 bytes, 96 in all. A corner holds four floats from
			// vertexData with a constant 0 inserted third, then the quad's id. The buffer is
			// locked from offset 0 for every chunk, so vertex numbers restart at 0.
			long address = vertexBuffer.lock(0, currentBatchSize * 96);
			int endIndex = b * batchSize + currentBatchSize;
			for (int i = startIndex; i < endIndex; i++) {
				for (int corner = 0; corner < 4; corner++) {
					unsafe.putFloat(address, vertexData[offset++]);
					long a1 = address + 4L;
					unsafe.putFloat(a1, vertexData[offset++]);
					long a2 = a1 + 4L;
					unsafe.putFloat(a2, 0.0F);
					long a3 = a2 + 4L;
					unsafe.putFloat(a3, vertexData[offset++]);
					long a4 = a3 + 4L;
					unsafe.putFloat(a4, vertexData[offset++]);
					long a5 = a4 + 4L;
					unsafe.putInt(a5, ids[i]);
					address = a5 + 4L;
				}
			}
			vertexBuffer.unlock();
			TextureBinding current = renderables[startIndex];
			int runCount = 1;
			int runStart = 0;
			// Runs are counted within the chunk. Example: bindings A, A, B draw A from vertex 0
			// with 8 vertices, index 0 and 4 triangles, then B from vertex 8 with index 12 and 2
			// triangles.
			for (int i = startIndex + 1; i < endIndex; i++) {
				if (current == renderables[i]) {
					runCount++;
					continue;
				}
				loader.output = current;
				loader.update();
				renderer.drawIndexed(indexBuffer, StatusType.ABORT, runStart * 4, runCount * 4, runStart * 6, runCount * 2);
				current = renderables[i];
				runCount = 1;
				runStart = i - startIndex;
			}
			loader.output = current;
			loader.update();
			renderer.drawIndexed(indexBuffer, StatusType.ABORT, runStart * 4, runCount * 4, runStart * 6, runCount * 2);
			startIndex += batchSize;
		}
		count = 0;
	}

	QuadBatch(AbstractRenderer2 renderer, int maxQuads) {
		vertexData = new float[capacity * 16];
		renderables = new TextureBinding[capacity];
		ids = new int[capacity];
		slots = new int[4];
		this.renderer = renderer;
		vertexBuffer = this.renderer.createVertexBuffer(true);
		vertexBuffer.allocate(maxQuads * 96, 24);
		builder = this.renderer.createVertexArrayState(new NibbleArray[] { new NibbleArray(new TileSize[] { TileSize.typeNone, TileSize.typeFourth, TileSize.typeSecond }) });
		indexBuffer = this.renderer.createIndexBuffer(false);
		int indexCount = maxQuads * 6;
		indexBuffer.setLevel(indexCount);
		ByteBuffer buf = this.renderer.vertexBuffer;
		buf.clear();
		for (int q = 0; q < maxQuads; q++) {
			// Quad q uses vertices 4q..4q+3 as triangles (0, 2, 1) and (2, 3, 1), so a draw can
			// reach quad k at index 6k.
			buf.putShort((short) (q * 4));
			buf.putShort((short) (q * 4 + 2));
			buf.putShort((short) (q * 4 + 1));
			buf.putShort((short) (q * 4 + 2));
			buf.putShort((short) (q * 4 + 3));
			buf.putShort((short) (q * 4 + 1));
		}
		// The indices are staged in the renderer's shared vertexBuffer and uploaded from
		// bufferAddress.
		indexBuffer.upload(0, indexCount * indexBuffer.getBuffer().width, this.renderer.bufferAddress);
		this.batchSize = maxQuads;
		count = 0;
	}

}
