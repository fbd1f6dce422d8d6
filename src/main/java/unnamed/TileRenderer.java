/*
 * Runs a chain of RenderEntry effects through an offscreen OpenGL framebuffer. setPosition sizes
 * and binds the framebuffer so the scene is drawn into it. render then runs each entry's passes,
 * alternating between two layer textures, and the last pass draws the result as a quad at
 * offsetX/offsetY. addEntry and releaseEntry keep the entry list and recount layers, which raises
 * dirty flags; refreshBuffers rebuilds only the textures, renderbuffers and attachments those
 * flags name. Without texturing and framebuffer support, primaryBuffer stays null, setPosition and
 * addEntry return false, and render draws nothing.
 */
package unnamed;

import prinevio.OpenGL;

public class TileRenderer {

    TileBuffer bufferMain;

    /**
     * These flags mark which GL objects refreshBuffers must rebuild; pendingUpload stays true
     * until primaryBuffer reports itself ready.
     */
    boolean dirtyTexture;
    boolean dirtyLayout;

    TileBuffer primaryBuffer;
    int offsetX = 0;
    int offsetY = 0;
    Texture2D[] layerTextures;
    int height;
    boolean needsRedraw;
    LinkedRing entryList;
    Texture2D maskTexture;
    boolean dirtyMask;
    GLContext gl;
    boolean pendingUpload;
    /**
     * scale serves as the width in pixels of every texture, renderbuffer and quad, and height as
     * their height.
     */
    int scale = 1;
    GlContextRenderbuffer layerBuffer;
    boolean hasMask;
    GlContextRenderbuffer maskBuffer;
    TileBuffer secondaryBuffer;
    /**
     * Total pass count summed over all entries by recountLayers.
     */
    int layerCount;
    Flags filterMode;

    /**
     * Returns false when there is no buffer or no entry. A changed size resizes every entry and
     * marks all objects dirty. Only once refreshBuffers reports the buffers ready is primaryBuffer
     * made the target, translated by -x horizontally, cleared and flagged for the next render.
     */
    final boolean setPosition(int x, int y, int newScale, int newHeight) {
		if (this.primaryBuffer != null && !this.entryList.isEmpty((byte) 63)) {
			if (this.scale != newScale || this.height != newHeight) {
				this.scale = newScale;
				this.height = newHeight;

				// The walk starts at peekLast and follows next until it returns to the head
				// sentinel.
				for (CacheNode node = this.entryList.peekLast(1528300499); node != this.entryList.head;
						node = node.next) {
					((RenderEntry) node).resize(this.scale, this.height);
				}

				this.dirtyTexture = true;
				this.dirtyMask = true;
				this.dirtyLayout = true;
			}

			if (this.refreshBuffers()) {
				this.offsetX = x;
				this.offsetY = y;
				this.needsRedraw = true;
				this.gl.translate(-this.offsetX,
						this.height + this.offsetY - this.gl.getFramebuffer(16970).getId());
				this.gl.pushTarget(this.primaryBuffer, -31);
				this.gl.setMode(3, 0);
				this.primaryBuffer.clear(0);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

    final boolean hasPrimaryBuffer() {
		return this.primaryBuffer != null;
	}

    /**
     * Does nothing unless setPosition succeeded since the last call. With a secondary buffer, that
     * buffer is popped, bufferMain becomes the target and is cleared, and setDimensions is called
     * on the secondary buffer with the current size and mask flag.
     */
    final void render() {
		if (this.needsRedraw) {
			if (this.secondaryBuffer != null) {
				this.gl.popTarget(this.secondaryBuffer, (byte) -72);
				this.gl.pushTarget(this.bufferMain, -36);
				this.bufferMain.clear(0);
				this.secondaryBuffer.setDimensions(0, 0, this.scale, this.height, 0, 0, true, this.hasMask);
			}

			this.gl.begin();
			this.gl.setDepth(0);
			this.gl.setStage(1);
			this.gl.flushState();
			// The two layer textures are used in turn, one pass after another.
			boolean readSecond = false;
			boolean writeSecond = true;

			RenderEntry nextEntry;
			for (RenderEntry entry = (RenderEntry) this.entryList.peekLast(1607067175); entry != null; entry = nextEntry) {
				// The next entry is fetched before the passes run, so the code can tell when it is
				// on the final pass of the final entry.
				nextEntry = (RenderEntry) this.entryList.next((byte) -76);
				int count = entry.getCount();

				for (int pass = 0; pass < count; ++pass) {
					entry.bind(pass, this.layerTextures[readSecond ? 1 : 0], this.maskTexture);
					// Only the very last pass is drawn after bufferMain is popped, at
					// offsetX/offsetY; every other pass calls bufferMain.clear with 1 or 0 in turn
					// and fills the buffer from the origin. For example, entries with 1 and 2
					// passes give three passes: the first reads layer 0 after clear(1), the second
					// reads layer 1 after clear(0), and the third reads layer 0 onto the outer
					// target.
					if (nextEntry == null && pass == count - 1) {
						this.gl.popTarget(this.bufferMain, (byte) 40);
						this.gl.translate(0, 0);
						OpenGL.glBegin(7);
						// The first coordinate set runs from 0 to scale and 0 to height while the
						// second runs from 0 to 1, and both are flipped vertically against the
						// vertices.
						OpenGL.glTexCoord2f(0.0F, (float) this.height);
						OpenGL.glMultiTexCoord2f(33985, 0.0F, 1.0F);
						OpenGL.glVertex2i(this.offsetX, this.offsetY);
						OpenGL.glTexCoord2f(0.0F, 0.0F);
						OpenGL.glMultiTexCoord2f(33985, 0.0F, 0.0F);
						OpenGL.glVertex2i(this.offsetX, this.offsetY + this.height);
						OpenGL.glTexCoord2f((float) this.scale, 0.0F);
						OpenGL.glMultiTexCoord2f(33985, 1.0F, 0.0F);
						OpenGL.glVertex2i(this.offsetX + this.scale, this.offsetY + this.height);
						OpenGL.glTexCoord2f((float) this.scale, (float) this.height);
						OpenGL.glMultiTexCoord2f(33985, 1.0F, 1.0F);
						OpenGL.glVertex2i(this.offsetX + this.scale, this.offsetY);
						OpenGL.glEnd();
					} else {
						this.bufferMain.clear(writeSecond ? 1 : 0);
						OpenGL.glBegin(7);
						OpenGL.glTexCoord2f(0.0F, (float) this.height);
						OpenGL.glMultiTexCoord2f(33985, 0.0F, 1.0F);
						OpenGL.glVertex2i(0, 0);
						OpenGL.glTexCoord2f(0.0F, 0.0F);
						OpenGL.glMultiTexCoord2f(33985, 0.0F, 0.0F);
						OpenGL.glVertex2i(0, this.height);
						OpenGL.glTexCoord2f((float) this.scale, 0.0F);
						OpenGL.glMultiTexCoord2f(33985, 1.0F, 0.0F);
						OpenGL.glVertex2i(this.scale, this.height);
						OpenGL.glTexCoord2f((float) this.scale, (float) this.height);
						OpenGL.glMultiTexCoord2f(33985, 1.0F, 1.0F);
						OpenGL.glVertex2i(this.scale, 0);
						OpenGL.glEnd();
					}

					entry.advance(pass);
					writeSecond = !writeSecond;
					readSecond = !readSecond;
				}
			}

			this.needsRedraw = false;
		}
	}

    TileRenderer(GLContext context) {
		this.height = 1;
		this.entryList = new LinkedRing();
		this.dirtyTexture = true;
		this.dirtyMask = true;
		this.dirtyLayout = true;
		this.pendingUpload = true;
		this.layerTextures = new Texture2D[2];
		this.hasMask = false;
		this.layerCount = 0;
		this.filterMode = Flags.BYTE;
		this.gl = context;
		// primaryBuffer is bufferMain, or the secondary buffer when the context also has more than
		// one texture unit, combiners and non-power-of-two support.
		if (this.gl.hasTexturing && this.gl.hasFramebuffers) {
			this.primaryBuffer = this.bufferMain = new TileBuffer(this.gl);
			if (this.gl.textureUnits > 1 && this.gl.hasCombiners && this.gl.hasNpot) {
				this.primaryBuffer = this.secondaryBuffer = new TileBuffer(this.gl);
			}

		}
	}

    /**
     * An entry is linked at the front only if it is ready or queued. If the buffers cannot be
     * completed, releaseEntry unlinks it again, so a false return leaves the entry inactive. With
     * no primary buffer, the entry is left untouched.
     */
    final boolean addEntry(RenderEntry entry) {
		if (this.primaryBuffer != null) {
			if (entry.isReady() || entry.isQueued()) {
				this.entryList.addFirst(entry, 1179569939);
				this.recountLayers();
				if (this.refreshBuffers()) {
					if (this.scale != -1 && this.height != -1) {
						entry.resize(this.scale, this.height);
					}

					entry.active = true;
					return true;
				}
			}

			this.releaseEntry(entry);
		}

		return false;
	}

    /**
     * Recounting after unlinking makes the dirty flags reflect only the entries that remain.
     */
    final void releaseEntry(RenderEntry entry) {
		entry.active = false;
		entry.clear();
		entry.unlink(-1460969981);
		this.recountLayers();
	}

    /**
     * Drops the references to every GL object and clears each entry's state while leaving the
     * entries linked, then restores the 1x1 size. Afterwards primaryBuffer is null, so setPosition
     * and addEntry return false.
     */
    final void reset() {
		this.bufferMain = null;
		this.secondaryBuffer = null;
		this.primaryBuffer = null;
		this.maskBuffer = null;
		this.maskTexture = null;
		this.layerTextures = null;
		this.layerBuffer = null;
		if (!this.entryList.isEmpty((byte) 106)) {
			for (CacheNode node = this.entryList.peekLast(1803490493); node != this.entryList.head;
					node = node.next) {
				((RenderEntry) node).clear();
			}
		}

		this.height = 1;
		this.scale = 1;
	}

    /**
     * Takes the filter with the largest width across all entries, ORs together their alpha needs
     * and sums their pass counts, then raises only the dirty flags whose inputs changed.
     */
    private final void recountLayers() {
		int count = 0;
		boolean alpha = false;
		Flags widest = Flags.BYTE;

		for (RenderEntry entry = (RenderEntry) this.entryList.peekLast(1419681613); entry != null;
				entry = (RenderEntry) this.entryList.next((byte) -84)) {
			Flags filter = entry.getFilter();
			if (filter.width > widest.width) {
				widest = filter;
			}

			alpha |= entry.hasAlpha();
			count += entry.getCount();
		}

		if (widest != this.filterMode) {
			this.filterMode = widest;
			this.dirtyTexture = true;
		}

		// Counts are compared only after capping at 2, since a second layer texture depends only
		// on layerCount > 1; going from 3 passes to 5 rebuilds nothing, but going from 1 to 2
		// does.
		if ((this.layerCount > 2 ? 2 : this.layerCount) != (count > 2 ? 2 : count)) {
			this.dirtyTexture = true;
			this.dirtyLayout = true;
		}

		if (alpha != this.hasMask) {
			this.hasMask = alpha;
			this.dirtyMask = true;
		}

		this.layerCount = count;
	}

    /**
     * Old mask and layer objects are released before new ones are created at the current scale,
     * height and filter. Attachments are rebuilt after any object changes, and the method returns
     * true only when primaryBuffer reports ready.
     */
    private final boolean refreshBuffers() {
		if (this.dirtyMask) {
			if (this.maskBuffer != null) {
				this.maskBuffer.close();
				this.maskBuffer = null;
			}

			if (this.maskTexture != null) {
				this.maskTexture.release();
				this.maskTexture = null;
			}
		}

		if (this.dirtyTexture) {
			if (this.layerBuffer != null) {
				this.layerBuffer.close();
				this.layerBuffer = null;
			}

			if (this.layerTextures[0] != null) {
				this.layerTextures[0].release();
				this.layerTextures[0] = null;
			}

			if (this.layerTextures[1] != null) {
				this.layerTextures[1].release();
				this.layerTextures[1] = null;
			}
		}

		// With a secondary buffer, the mask renderbuffer is created with gl.textureUnits as an
		// extra argument. An alpha mask also gets a texture, and without either, a plain mask
		// renderbuffer is made.
		if (this.dirtyMask) {
			if (this.secondaryBuffer != null) {
				this.maskBuffer = new GlContextRenderbuffer(this.gl, ScriptOpcode.JUMP_OP, Flags.INT3, this.scale, this.height,
						this.gl.textureUnits);
			}

			if (this.hasMask) {
				this.maskTexture = new Texture2D(this.gl, 34037, ScriptOpcode.JUMP_OP, Flags.INT3, this.scale,
						this.height);
			} else if (this.maskBuffer == null) {
				this.maskBuffer = new GlContextRenderbuffer(this.gl, ScriptOpcode.JUMP_OP, Flags.INT3, this.scale,
						this.height);
			}

			this.dirtyMask = false;
			this.dirtyLayout = true;
			this.pendingUpload = true;
		}

		if (this.dirtyTexture) {
			if (this.secondaryBuffer != null) {
				this.layerBuffer = new GlContextRenderbuffer(this.gl, ScriptOpcode.LOAD_OP, this.filterMode, this.scale,
						this.height, this.gl.textureUnits);
			}

			this.layerTextures[0] = new Texture2D(this.gl, 34037, ScriptOpcode.LOAD_OP, this.filterMode,
					this.scale, this.height);
			this.layerTextures[1] = this.layerCount > 1 ? new Texture2D(this.gl, 34037, ScriptOpcode.LOAD_OP,
					this.filterMode, this.scale, this.height) : null;
			this.dirtyTexture = false;
			this.dirtyLayout = true;
			this.pendingUpload = true;
		}

		if (this.dirtyLayout) {
			// Each attachment point is set to null before the new object is attached, so a slot
			// that should stay empty ends up cleared.
			if (this.secondaryBuffer != null) {
				this.gl.pushTarget(this.bufferMain, -20);
				this.bufferMain.handle(null);
				this.bufferMain.sendPacket(0, null);
				this.bufferMain.sendPacket(1, null);
				this.bufferMain.sendPacket(0, this.layerTextures[0].getBuffer(0));
				this.bufferMain.sendPacket(1, this.layerCount > 1 ? this.layerTextures[1].getBuffer(0) : null);
				if (this.hasMask) {
					this.bufferMain.handle(this.maskTexture.getBufferAt(0));
				}

				this.gl.popTarget(this.bufferMain, (byte) -22);
				this.gl.pushTarget(this.secondaryBuffer, 12);
				this.secondaryBuffer.handle(null);
				this.secondaryBuffer.sendPacket(0, null);
				this.secondaryBuffer.sendPacket(0, this.layerBuffer);
				this.secondaryBuffer.handle(this.maskBuffer);
				this.gl.popTarget(this.secondaryBuffer, (byte) 18);
			} else {
				this.gl.pushTarget(this.bufferMain, -69);
				this.bufferMain.handle(null);
				this.bufferMain.sendPacket(0, null);
				this.bufferMain.sendPacket(1, null);
				this.bufferMain.sendPacket(0, this.layerTextures[0].getBuffer(0));
				this.bufferMain.sendPacket(1, this.layerCount > 1 ? this.layerTextures[1].getBuffer(0) : null);
				if (this.hasMask) {
					this.bufferMain.handle(this.maskTexture.getBufferAt(0));
				} else {
					this.bufferMain.handle(this.maskBuffer);
				}

				this.gl.popTarget(this.bufferMain, (byte) 1);
			}

			this.dirtyLayout = false;
			this.pendingUpload = true;
		}

		if (this.pendingUpload) {
			this.gl.pushTarget(this.primaryBuffer, -31);
			// If the framebuffer is still not ready, pendingUpload stays true and the next call
			// checks again, even when no dirty flag is set.
			this.pendingUpload = !this.primaryBuffer.isReady();
			this.gl.popTarget(this.primaryBuffer, (byte) 15);
		}

		return !this.pendingUpload;
	}

}
