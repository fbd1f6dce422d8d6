/*
 * Wraps an AWT canvas as an OpenGL drawing surface identified by a native handle, which is taken
 * from the context's gl unless passed in. makeCurrent binds the surface, setEntry handles resizing
 * and getCount swaps buffers. After release frees the handle, each of these methods, and release
 * itself, throws IllegalStateException.
 */
package unnamed;

import prinevio.OpenGL;

import java.awt.Canvas;
import java.awt.Dimension;

public class CanvasSurface extends AbstractNetworkTask {
 Canvas canvas;
 GLContext context;
 OpenGL gl;

 long surfaceHandle;
 int width;
 int height;
 boolean released = false;
 @Override
 public final int getWidth() {
  return width;
 }
 /**
  * Size is cached here, at construction and on resize, so getWidth and getHeight report the canvas
  * size as of the last update.
  */
 private final void updateSize() {
  Dimension dim = canvas.getSize();
  height = dim.height;
  width = dim.width;
 }
 @Override
 final boolean makeCurrent() {
  if(released)
   throw new IllegalStateException();
  gl.setSurface(surfaceHandle);
  context.onSurfaceBound();
  return true;
 }
 @Override
 public final int getHeight() {
  return height;
 }
 @Override
 final void setEntry(
   int value,
   int check) {
  if(this.released)
   throw new IllegalStateException();
  gl.surfaceResized(surfaceHandle);
  updateSize();
  // The context is notified only when this surface is the one it returns for 2050.
  if(this == this.context.getTarget(2050))
   this.context.onCurrentSurfaceResized();
 }
 @Override
 public final int getCount() {
  if(released)
   throw new IllegalStateException();
  // The return value is always 0; the buffer swap is the only effect.
  gl.swapBuffers(surfaceHandle);
  return 0;
 }
 @Override
 public final int computeIndex(int first,
                         int second) {
  return 0;
 }
 @Override
 public final void release() {
  if(this.released)
   throw new IllegalStateException();
  this.gl.releaseSurface(this.canvas,this.surfaceHandle);
  this.released = true;
 }
 @Override
 final boolean isReady() {
  return true;
 }
 CanvasSurface(GLContext context,Canvas canvas) {
  this(context,canvas,context.gl.prepareSurface(canvas));
 }
 
 CanvasSurface(GLContext context,Canvas canvas,long handle) {
  this.context = context;
  this.canvas = canvas;
  this.gl = context.gl;
  this.surfaceHandle = handle;
  updateSize();
 }
}
