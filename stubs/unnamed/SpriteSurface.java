// Stand-in for the hardware renderers' sprite, which the tree does not hold (what the image
// factories of AbstractRenderer2 return as a SpriteRenderer, and its white and black sprites): it
// keeps its texture, size and margins as the software sprite does, and nothing is drawn.
package unnamed;

public class SpriteSurface extends SpriteRenderer {
	Texture2DSurface texture;
	int width;
	int height;
	int leftMargin;
	int topMargin;
	int rightMargin;
	int bottomMargin;

	SpriteSurface(AbstractRenderer2 renderer, Texture2DSurface texture) {
		this.texture = texture;
		this.width = texture.getWidth();
		this.height = texture.getHeight();
	}

	SpriteSurface(AbstractRenderer2 renderer, int width, int height, int[] pixels, int offset, int scanWidth) {
		this(renderer, renderer.createArgbTextureRegion(width, height, false, pixels, offset, scanWidth));
		this.width = width;
		this.height = height;
	}

	SpriteSurface(AbstractRenderer2 renderer, int width, int height, boolean alpha, boolean depth) {
		this(renderer, renderer.createArgbTextureRegion(width, height, false, new int[width * height], 0, width));
		this.width = width;
		this.height = height;
	}

	@Override
	public final int getClipX() {
		return this.width;
	}

	@Override
	public final int getClipY() {
		return this.height;
	}

	@Override
	public final int getSize() {
		return this.leftMargin + this.width + this.rightMargin;
	}

	@Override
	public final int getHeight() {
		return this.topMargin + this.height + this.bottomMargin;
	}

	@Override
	public final void fillRect(int left, int top, int right, int bottom) {
		this.leftMargin = left;
		this.topMargin = top;
		this.rightMargin = right;
		this.bottomMargin = bottom;
	}

	@Override
	public final void setPixels(int[] margins) {
		margins[0] = this.leftMargin;
		margins[1] = this.topMargin;
		margins[2] = this.rightMargin;
		margins[3] = this.bottomMargin;
	}

	@Override
	public final SlotTarget getTexture() {
		return this.texture.createView(0);
	}

	@Override
	public final void drawRegion(int x, int y, int width, int height, int srcX, int srcY) {
	}

	@Override
	public final void setPixel(int x, int y, int channels) {
	}

	@Override
	final void blit(int x, int y, int width, int height, int mode, int color, int blend, int alpha) {
	}

	@Override
	final void drawQuad(float x0, float y0, float x1, float y1, float x2, float y2, int mode, int color, int blend, int alpha) {
	}

	@Override
	final void drawTransformedTextured(float x0, float y0, float x1, float y1, float x2, float y2, int mode, BlendSource source, int blend, int alpha) {
	}

	@Override
	public final void drawTextured(int x, int y, BlendSource source, int blend, int alpha) {
	}

	@Override
	public final void drawClipped(int x, int y, int mode, int color, int blend) {
	}

	@Override
	public final void drawTiled(int x, int y, int width, int height, int mode, int color, int blend) {
	}
}
