/*
 * Checks the corners that SpriteRenderer's two rotating draws hand on, without drawing anything.
 * RecordingSprite fixes the size at 32 by 16 and turns every other hook into a no-op. It saves the
 * three corners passed to drawQuad or drawTransformedTextured. Each test draws, then compares
 * those six floats within 1e-3.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Interface item sprites and map markers are drawn turned about their centre
 * (ComponentView, SceneUtil: drawRotatedCentered, rotateCentered). The quad that the sprite
 * renderer hands on must keep the sprite's size and stay centred on the point given.
 */
public class SpriteRendererTest {

	@Test
	public void quarterTurnKeepsSizeAndCentre() {
		RecordingSprite sprite = new RecordingSprite();
		// An offset (dx, dy) from the centre becomes (dy, -dx), so top-right (16, -8) lands at
		// (92, 34) and bottom-left (-16, 8) at (108, 66); the edges stay 32 and 16 long.
		sprite.drawRotatedCentered(100.0F, 50.0F, 4096, 16384, 0, 0, 1);
		// drawQuad stores a new array on each draw, so q keeps these corners after later draws.
		float[] q = sprite.quad;
		// Corners: top-left (q0, q1), top-right (q2, q3), bottom-left (q4, q5).
		// Which way it turns: the top-left corner, 16 left of and 8 above the centre, goes 8 left
		// of and 16 below it; a half turn (32768), which checks the cosine terms that the quarter
		// turn zeroes, puts it 16 right of and 8 below the centre.
		assertArrayEquals(new float[] {92.0F, 66.0F, 92.0F, 34.0F, 108.0F, 66.0F}, q, 1e-3F);
		// Half turn: top-right (16, -8) becomes (-16, 8), at (84, 58); bottom-left (-16, 8)
		// becomes (16, -8), at (116, 42).
		sprite.drawRotatedCentered(100.0F, 50.0F, 4096, 32768, 0, 0, 1);
		assertArrayEquals(new float[] {116.0F, 58.0F, 84.0F, 58.0F, 116.0F, 42.0F}, sprite.quad, 1e-3F);
	}

	/**
	 * The minimap (RasterContext 711: rotateTextured) turns the map about the player's map pixel
	 * and puts that pixel at the component's centre. A 32 by 16 map turned about (8, 4) by a
	 * quarter turn (16384) at scale 8192 (twice its size) around (100, 50): the top-left corner
	 * is 8 left of and 4 above the pivot, so it lands at (100 - 2 * 4, 50 + 2 * 8). A half turn
	 * (32768), which checks the cosine terms that the quarter turn zeroes, puts it 16 right of and
	 * 8 below the pivot, at (116, 58).
	 */
	@Test
	public void minimapTurnsAboutThePlayerPixel() {
		RecordingSprite map = new RecordingSprite();
		// Top-right (32, 0) is (24, -4) from the pivot, doubled to (48, -8) and turned to (-8,
		// -48), giving (92, 2); bottom-left (0, 16) ends at (124, 66) the same way. Neither
		// recording override reads the null source.
		map.rotateTextured(100.0F, 50.0F, 8.0F, 4.0F, 8192, 16384, null, 0, 0);
		assertArrayEquals(new float[] {92.0F, 66.0F, 92.0F, 2.0F, 124.0F, 66.0F}, map.quad, 1e-3F);
		// Half turn: (48, -8) becomes (-48, 8), at (52, 58); (-16, 24) becomes (16, -24), at (116,
		// 26).
		map.rotateTextured(100.0F, 50.0F, 8.0F, 4.0F, 8192, 32768, null, 0, 0);
		assertArrayEquals(new float[] {116.0F, 58.0F, 52.0F, 58.0F, 116.0F, 26.0F}, map.quad, 1e-3F);
	}

	/** A 32 by 16 sprite that keeps the last quad it is asked to draw. */
	private static final class RecordingSprite extends SpriteRenderer {
		float[] quad;

		@Override
		void drawQuad(float x0, float y0, float x1, float y1, float x2, float y2, int mode, int color, int blend, int alpha) {
			this.quad = new float[] {x0, y0, x1, y1, x2, y2};
		}

		@Override
		public int getSize() {
			return 32;
		}

		@Override
		public int getHeight() {
			return 16;
		}

		/**
		 * These overrides do nothing, so a draw routed through them leaves quad as it was.
		 */
		@Override
		public void drawRegion(int x, int y, int width, int height, int color, int alpha) {
		}

		@Override
		void blit(int x, int y, int width, int height, int mode, int color, int blend, int alpha) {
		}

		@Override
		public void setPixels(int[] pixels) {
		}

		@Override
		public void setPixel(int x, int y, int color) {
		}

		@Override
		public void drawTextured(int x, int y, BlendSource source, int blend, int alpha) {
		}

		@Override
		public void drawClipped(int x, int y, int mode, int color, int blend) {
		}

		@Override
		void drawTransformedTextured(float x0, float y0, float x1, float y1, float x2, float y2, int mode, BlendSource source, int blend, int alpha) {
			this.quad = new float[] {x0, y0, x1, y1, x2, y2};
		}

		@Override
		public int getClipY() {
			return 0;
		}

		@Override
		public SlotTarget getTexture() {
			return null;
		}

		@Override
		public void drawTiled(int x, int y, int width, int height, int mode, int color, int blend) {
		}

		@Override
		public int getClipX() {
			return 0;
		}

		@Override
		public void fillRect(int x, int y, int width, int height) {
		}
	}
}
