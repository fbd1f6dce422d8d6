/*
 * Configures a two-unit OpenGL texture blending pass. The constructor records two display lists:
 * list 0 sets up unit 1 and the texture generation state, and list 1 reverses those settings.
 * setVisible calls list 0 and pushes a matrix scaled by 0.25, while reset calls list 1 and pops
 * it, so the two must run in pairs in that order. setSize picks a blend color, or a generated
 * phase, from the renderer tick.
 */
package unnamed;

import prinevio.OpenGL;

public class TexGenBlendPass extends Widget {
	ByteTexture rampTexture;
	static char unitIndex;
	static char disabledIndex;
	DisplayList displayList;
	ChannelCache config;
	/**
	 * Shared scratch array for plane coefficients, overwritten by every call of setSize and
	 * setVisible across all instances.
	 */
	static float[] texGenParams;

	@Override
	final boolean isReady() {
		return true;
	}

	@Override
	final void setEnabled(boolean enabled) {
		this.renderer.setTextureCombine(260, 8448);
	}

	TexGenBlendPass(GLContext renderer, ChannelCache settings) {
		super(renderer);
		this.config = settings;
		this.setupTexGen();
		// A two-texel ramp from 0 to -1 (255 unsigned), with wrapping turned off.
		this.rampTexture = new ByteTexture(this.renderer, ScriptOpcode.INVOKE_OP, Flags.BYTE, 2, new byte[] { 0, -1 }, ScriptOpcode.INVOKE_OP);
		this.rampTexture.setWrap(false);
	}

	@Override
	final void setSize(int flags, int _ph) {
		if ((flags & 1) == 1) {
			if (this.config.generated) {
				this.renderer.setBlendColor(this.config.fixedBlend);
				texGenParams[0] = 0.0F;
				texGenParams[1] = 0.0F;
				texGenParams[2] = 0.0F;
				// The phase repeats every 4000 ticks; tick 5000 gives 1000 / 4000 = 0.25.
				texGenParams[3] = (float) (this.renderer.tick % 4000) / 4000.0F;
				OpenGL.glTexGenfv(8194, 9473, texGenParams, 0);
			} else {
				// Maps the same 4000-tick cycle onto 16 table entries: tick 5000 gives 1000 * 16 /
				// 4000 = index 4.
				int idx = this.renderer.tick % 4000 * 16 / 4000;
				this.renderer.setBlendColor(this.config.blendTable[idx]);
			}
		} else if (this.config.generated) {
			this.renderer.setBlendColor(this.config.fixedBlend);
			texGenParams[0] = 0.0F;
			texGenParams[1] = 0.0F;
			texGenParams[2] = 0.0F;
			texGenParams[3] = 0.0F;
			OpenGL.glTexGenfv(8194, 9473, texGenParams, 0);
		} else {
			this.renderer.setBlendColor(this.config.blendTable[0]);
		}

	}

	@Override
	final void draw(RenderCommand command, int _ph) {
	}

	private final void setupTexGen() {
		this.displayList = new DisplayList(this.renderer, 2);
		this.displayList.newList(0);
		this.renderer.selectUnit(1);
		this.renderer.setTextureCombine(7681, 260);
		this.renderer.setCombineSources(0, 34168, 768);
		OpenGL.glTexGeni(8192, 9472, 9216);
		OpenGL.glEnable(3168);
		this.renderer.selectUnit(0);
		OpenGL.glTexEnvf(8960, 34163, 2.0F);
		if (this.config.generated) {
			OpenGL.glTexGeni(8194, 9472, 9217);
			OpenGL.glTexGeni(8195, 9472, 9217);
			OpenGL.glTexGenfv(8195, 9473, new float[] { 0.0F, 0.0F, 0.0F, 1.0F }, 0);
			OpenGL.glEnable(3170);
			OpenGL.glEnable(3171);
		}

		this.displayList.endList();
		this.displayList.newList(1);
		this.renderer.selectUnit(1);
		this.renderer.setTextureCombine(8448, 8448);
		this.renderer.setCombineSources(0, 5890, 768);
		OpenGL.glDisable(3168);
		this.renderer.selectUnit(0);
		OpenGL.glTexEnvf(8960, 34163, 1.0F);
		if (this.config.generated) {
			OpenGL.glDisable(3170);
			OpenGL.glDisable(3171);
		}

		this.displayList.endList();
	}

	@Override
	final void reset() {
		this.displayList.callList((char) 1);
		if (this.renderer.unitCount > 0) {
			this.renderer.selectUnit(1);
			this.renderer.bindTexture((RenderCommand) null);
			this.renderer.setScale(1.0F, 0.0F);
			this.renderer.selectUnit(0);
		}

		this.renderer.setTextureCombine(8448, 8448);
		OpenGL.glMatrixMode(5890);
		OpenGL.glPopMatrix();
		OpenGL.glMatrixMode(5888);
	}

	@Override
	final void setVisible(boolean visible) {
		if (this.renderer.unitCount > 0) {
			// With unitCount 2 this is -0.25, and the last coefficient becomes offset * -0.25 +
			// 0.25.
			float flicker = -0.5F / (float) this.renderer.unitCount;
			this.renderer.selectUnit(1);
			texGenParams[0] = 0.0F;
			texGenParams[1] = 0.0F;
			texGenParams[2] = flicker;
			texGenParams[3] = (float) this.renderer.offset * flicker + 0.25F;
			// The identity matrix is loaded only around the plane upload and then popped, leaving
			// the current matrix as it was.
			OpenGL.glPushMatrix();
			OpenGL.glLoadIdentity();
			OpenGL.glTexGenfv(8192, 9474, texGenParams, 0);
			OpenGL.glPopMatrix();
			this.renderer.setScale(0.5F, this.renderer.unitCount);
			this.renderer.bindTexture(this.rampTexture);
			this.renderer.selectUnit(0);
		}

		this.displayList.callList((char) 0);
		OpenGL.glMatrixMode(5890);
		OpenGL.glPushMatrix();
		OpenGL.glScalef(0.25F, 0.25F, 1.0F);
		OpenGL.glMatrixMode(5888);
	}

	static {
		unitIndex = 1;
		disabledIndex = 0;
		texGenParams = new float[] { 0.0F, 0.0F, 0.0F, 0.0F };
	}
}
