/*
 * Wraps an AWT Canvas as a render surface tied to a native GL surface handle. The two-argument
 * constructor asks the GL binding to prepare a handle for the canvas, and later calls to make
 * current, resize, swap and release pass that handle back. Width and height are cached from the
 * canvas at construction and after each resize, so the getters never query AWT.
 */
package unnamed;

import prinevio.OpenGL;

import java.awt.Canvas;
import java.awt.Dimension;

public class OpenGLCanvas extends RenderSurface {

  OpenGL gl;
  long surfaceHandle;
  int width;
  Canvas canvas;
  int height;

  OpenGLCanvas(OpenGlRenderer renderer, Canvas canvas, long handle) {
    super(renderer);
    this.canvas = canvas;
    this.gl = renderer.gl;
    this.surfaceHandle = handle;
    this.updateSize();
  }

  @Override
  public final int getHeight() {
    return this.height;
  }

  private final void updateSize() {
    Dimension dimension = this.canvas.getSize();
    this.height = dimension.height;
    this.width = dimension.width;
  }

  @Override
  public final int computeIndex(int x, int y) {
    return 0;
  }

  @Override
  final boolean makeCurrent() {
    // Short-circuits: the superclass is consulted only once the GL surface was set.
    return this.gl.setSurface(this.surfaceHandle) && super.makeCurrent();
  }

  @Override
  final boolean isReady() {
    return true;
  }

  @Override
  public final void release() {
    this.gl.releaseSurface(this.canvas, this.surfaceHandle);
  }

  @Override
  final void setEntry(int w, int h) {
    // The native surface is told of the resize first; the cached size then comes from the canvas,
    // while w and h go on to the superclass.
    this.gl.surfaceResized(this.surfaceHandle);
    this.updateSize();
    super.setEntry(w, h);
  }

  @Override
  public final int getCount() {
    // Presents the surface on every call; the returned count is always 0.
    this.gl.swapBuffers(this.surfaceHandle);
    return 0;
  }

  @Override
  public final int getWidth() {
    return this.width;
  }

  OpenGLCanvas(OpenGlRenderer renderer, Canvas canvas) {
    // The handle is prepared for the canvas before the other constructor stores it.
    this(renderer, canvas, renderer.gl.prepareSurface(canvas));
  }
}
