/*
 * Abstract base whose subclasses implement a single render call taking an area, float factors and
 * a transform array.
 */
package unnamed;

public abstract class Renderer4 {

	Renderer4() {}

	abstract void render(int x, int y, int w, int h, float u, float v, float stretchFac, float alpha, float[] transformVbo, int stretchIndex);
}
