/*
 * Runs a depth-ordered list of RenderPass objects over an image drawn offscreen. beginFrame
 * redirects drawing into clearStream, rebuilding the size-dependent textures when the size or the
 * context sample count changes. endFrame then calls drawPasses, which runs each pass's steps as
 * draws that ping-pong between two textures; the final step goes to the target that was current
 * before beginFrame. endFrame does nothing unless beginFrame set active, so the two calls must
 * come in pairs.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Vector;

public class RenderBatch {

	AbstractRenderer2 context;
	boolean active;
	int originX;
	int originY = 0;
	/**
	 * lastVersion is the sample count the textures were last built for. It starts at 0.
	 */
	int width, height, lastVersion = 0;
	Flags layoutType;
	VertexBatchHandle vertexBuffer;
	VertexArrayState vertexArray;
	ClientHandler mainBuffer;
	ClientHandler overlay;
	SlotTarget indexStream;
	Refreshable insertRefresh;
	Texture2DSurface addStream;
	Texture2DSurface clearStream;
	Texture2DSurface normalLayoutAlt;
	SlotTarget elementTarget;
	SlotTarget emptyTarget;
	SlotTarget posStreamAlt;
	Refreshable putRefresh;
	/**
	 * Largest depth among added passes; it picks the texture format in rebuild and is raised only
	 * in insertPass.
	 */
	int maxDepth = 0;
	Vector passes = new Vector();


	/**
	 * The pass goes before the first pass with a greater depth, so among equal depths it lands
	 * after the existing ones. For example, depths [0,1,1] plus a depth-1 pass give [0,1,1,1], and
	 * plus a depth-0 pass give [0,0,1,1].
	 */
	final boolean addPass(RenderPass pass) {
		// passes are kept ordered by depth
		Vector ordered = new Vector();
		boolean inserted = false;
		for(int i = 0; i < passes.size(); i++) {
			if(!inserted && pass.depth() < passAt(i).depth()) {
				inserted = true;
				if(!insertPass(ordered, ordered.size(), pass)) {
					return false;
				}
			}
			ordered.addElement(passAt(i));
		}

		// Appends when no deeper pass exists, which also covers an empty list. A refused pass
		// leaves passes unchanged.
		if(!inserted && !insertPass(ordered, ordered.size(), pass)) {
			return false;
		}
		passes = ordered;
		return true;
	}

	RenderBatch(AbstractRenderer2 renderer, int width, int height) {
		context = renderer;
		layoutType = Flags.BYTE;
		this.width = width;
		this.height = height;
	}

	final void rebuild() {
		initBuffer();
		// Depths 0, 1 and 2 map to formats; any other maxDepth throws.
		switch(maxDepth) {
			case 0:
				layoutType = Flags.BYTE;
				break;

			case 1:
				layoutType = Flags.FLOAT4;
				break;

			case 2:
				layoutType = Flags.FLOAT_MAT;
				break;

			default:
				throw new RuntimeException();
		}
		mainBuffer = context.createOffscreenTarget();
		// The overlay and its multisampled surface exist only when the context has more than one
		// sample and both context flags are set.
		if(context.sampleCount > 1 && context.hasOverlay && context.hasFastPath) {
			overlay = context.createOffscreenTarget();
			indexStream = context.createSurface(width, height, ScriptOpcode.LOAD_OP, layoutType, context.sampleCount);
			insertRefresh = context.createViewLayer(width, height, context.sampleCount);
		}
		// Three same-sized textures: clearStream receives the scene, and addStream and
		// normalLayoutAlt are swapped between pass steps.
		addStream = context.createEmptyTexture(ScriptOpcode.LOAD_OP, layoutType, width, height);
		elementTarget = addStream.createView(0);
		normalLayoutAlt = context.createEmptyTexture(ScriptOpcode.LOAD_OP, layoutType, width, height);
		posStreamAlt = normalLayoutAlt.createView(0);
		clearStream = context.createEmptyTexture(ScriptOpcode.LOAD_OP, layoutType, width, height);
		emptyTarget = clearStream.createView(0);
		putRefresh = context.createViewLayerDefault(clearStream.getWidth(), clearStream.getHeight());
		// Passes already in the list are resized to the new dimensions.
		int j = passes.size();
		for(int k = 0; k < j; k++) {
			((RenderPass) passes.elementAt(k)).setRange(width, height);
		}

	}

	final void release() {
		// The overlay fields are nulled because rebuild recreates them only on the multisampled
		// path. The other fields are overwritten by rebuild.
		if(overlay != null) {
			overlay.release();
			overlay = null;
		}
		if(indexStream != null) {
			indexStream.close();
			indexStream = null;
		}
		if(insertRefresh != null) {
			insertRefresh.close();
			insertRefresh = null;
		}
		if(mainBuffer != null) {
			mainBuffer.release();
		}
		if(elementTarget != null) {
			elementTarget.close();
		}
		if(posStreamAlt != null) {
			posStreamAlt.close();
		}
		if(emptyTarget != null) {
			emptyTarget.close();
		}
		if(addStream != null) {
			addStream.unbind();
		}
		if(normalLayoutAlt != null) {
			normalLayoutAlt.unbind();
		}
		if(clearStream != null) {
			clearStream.unbind();
		}
		if(putRefresh != null) {
			putRefresh.close();
		}
		int i = passes.size();
		for(int j = 0; j < i; j++) {
			((RenderPass) passes.elementAt(j)).dispose();
		}

	}

	final boolean beginFrame(int x, int y, int width, int height) {
		// Returns true without redirecting drawing when there are no passes or every pass is full.
		// An empty list counts as all full.
		if(!passes.isEmpty() && !allPassesReady()) {
			// Streams are rebuilt only when the size or the context sample count changes.
			if(this.width != width || this.height != height || context.sampleCount != lastVersion) {
				lastVersion = context.sampleCount;
				this.width = width;
				this.height = height;
				release();
				rebuild();
			}
		} else {
			return true;
		}
		// Scene drawing goes through emptyTarget into clearStream, which the first step of
		// drawPasses reads.
		mainBuffer.sendPacket(0, emptyTarget);
		if(putRefresh != null) {
			mainBuffer.handle(putRefresh);
		}
		if(overlay != null) {
			overlay.sendPacket(0, indexStream);
			overlay.handle(insertRefresh);
			context.pushTarget(overlay, -1300694483);
		} else {
			context.pushTarget(mainBuffer, -682723411);
		}
		// On failure the target just pushed is popped again, and active stays false, so endFrame
		// skips the passes.
		if(!mainBuffer.isConnected()) {
			if(overlay != null) {
				context.popTarget(overlay, (byte) 57);
			} else {
				context.popTarget(mainBuffer, (byte) 57);
			}
			return false;
		}
		// The origin is kept for the clip that drawPasses sets on the final step.
		originX = x;
		originY = y;
		context.configure(3, 0xff000000);
		context.setState(15);
		context.setFrame(0);
		active = true;
		return true;
	}

	private final void initBuffer() {
		// Built once and never freed by release, so the three floats 0, 1 and 2 stay in place
		// across rebuilds.
		if(vertexBuffer == null) {
			vertexBuffer = context.createVertexBuffer(false);
			vertexBuffer.allocate(12, 4);
			ByteBuffer bytebuffer = context.vertexBuffer;
			bytebuffer.clear();
			bytebuffer.putFloat(0.0F);
			bytebuffer.putFloat(1.0F);
			bytebuffer.putFloat(2.0F);
			vertexBuffer.upload(0, bytebuffer.position(), context.bufferAddress);
			vertexArray = context.createVertexArrayState(new NibbleArray[] {
				new NibbleArray(TileSize.typeThird)
			});
		}
	}

	final void endFrame(int width, int height) {
		if(!active) {
			return;
		}
		// On the multisampled path the overlay is popped and mainBuffer pushed before the passes
		// read clearStream.
		if(overlay != null) {
			context.popTarget(overlay, (byte) 104);
			context.pushTarget(mainBuffer, -1547234273);
			overlay.setDimensions(0, 0, this.width, this.height, 0, 0, true, putRefresh != null);
		}
		drawPasses(width, height);
		active = false;
	}

	private final RenderPass passAt(int i) {
		return (RenderPass) passes.elementAt(i);
	}

	private final void drawPass() {
		context.bindVertexBuffer(0, vertexBuffer);
		context.bindVertexLayout(vertexArray);
		context.drawPrimitives(StatusType.DONE, 0, 1);
	}

	/**
	 * width and height are the size of the final clip.
	 */
	private final void drawPasses(int width, int height) {
		// Blend mode and depth set here are restored after the loop.
		context.beginPass(true);
		context.flushState();
		context.setBlendMode(0);
		context.setDepth(1);
		context.beginDraw();
		mainBuffer.handle(null);
		context.setOffset(0, 0);
		int k = passes.size();
		Vector vector = passes;
		// If any pass is full, a copy without the full passes is built. For example, three passes
		// with the middle one full leave k at 2.
		for(int i2 = 0; i2 < k; i2++) {
			if(!((RenderPass) passes.elementAt(i2)).isFull()) {
				continue;
			}
			vector = new Vector();
			for(int j2 = 0; j2 < k; j2++) {
				if(!((RenderPass) passes.elementAt(j2)).isFull()) {
					vector.addElement(passes.elementAt(j2));
				}
			}

			k = vector.size();
			break;
		}

		clearStream.upload();
		for(int k2 = 0; k2 < k; k2++) {
			RenderPass renderpass = (RenderPass) vector.elementAt(k2);
			int stepCount = renderpass.passCount();
			// Only the last step of the last pass leaves the offscreen buffer. It pops mainBuffer
			// and clips to originX..originX+width, originY..originY+height.
			boolean lastPass = k2 == k - 1;
			boolean wroteEmpty = false;
			for(int step = 0; step < stepCount; step++) {
				if(step == stepCount - 1) {
					if(lastPass) {
						context.popTarget(mainBuffer, (byte) 67);
						context.clipRegion(originX, originY, originX + width, originY + height);
					} else {
						// The last step of any earlier pass writes back into clearStream, so the
						// next pass's step 0 reads its output.
						wroteEmpty = true;
						mainBuffer.sendPacket(0, emptyTarget);
					}
				} else {
					mainBuffer.sendPacket(0, posStreamAlt);
				}
				// Step 0 reads clearStream, and later steps read the texture written by the step
				// before.
				Texture2DSurface input = addStream;
				if(step == 0) {
					input = clearStream;
				}
				renderpass.update(step, mainBuffer, input, putRefresh, clearStream, lastPass && step == stepCount - 1);
				drawPass();
				renderpass.render(step);
				if(wroteEmpty) {
					clearStream.upload();
				}
				// swap the ping-pong streams for the next step
				Texture2DSurface previous = addStream;
				// After step 0 writes normalLayoutAlt through posStreamAlt, this swap makes that
				// texture addStream, so step 1 reads it and writes the other texture.
				addStream = normalLayoutAlt;
				normalLayoutAlt = previous;
				SlotTarget slottarget = elementTarget;
				elementTarget = posStreamAlt;
				posStreamAlt = slottarget;
			}

		}

		context.setBlendMode(1);
		context.setDepth(0);
		context.beginPass(false);
		context.beginDraw();
	}

	private final boolean allPassesReady() {
		int i = passes.size();
		for(int k = 0; k < i; k++) {
			if(!((RenderPass) passes.elementAt(k)).isFull()) {
				return false;
			}
		}

		return true;
	}

	private final boolean insertPass(Vector vector, int i, RenderPass renderpass) {
		// Only passes that are ready or finished are accepted; an accepted pass gets the current
		// size, may raise maxDepth and is marked added.
		if(!renderpass.isReady() && !renderpass.isFinished()) {
			return false;
		}
		vector.insertElementAt(renderpass, i);
		renderpass.setRange(width, height);
		int j = renderpass.depth();
		if(j > maxDepth) {
			maxDepth = j;
		}
		renderpass.added = true;
		return true;
	}

	final void removePass(RenderPass renderpass) {
		// maxDepth is not lowered here.
		renderpass.dispose();
		renderpass.added = false;
		passes.removeElement(renderpass);
	}


}
