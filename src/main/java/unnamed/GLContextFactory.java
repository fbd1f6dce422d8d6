/*
 * Builds an OpenGL-backed RasterContext for a canvas once native support and a named entry both
 * check out, then wraps the native handle in an OpenGlRenderer and initializes it.
 */
package unnamed;

import prinevio.OpenGL;

import java.awt.Canvas;

public class GLContextFactory {
    public static final RasterContext createContext(Canvas target, ModelLoader4 loader, ResourceCache3 context, int sampleCount) {
        try {
            if (!AbstractRenderer2.isNativeSupported()) {
                throw new RuntimeException("");
            }
            if (!ObjectPlacement.getInstance(-1548451136).validate(StringTable.instance.getString(4846), 2093277458)) {
                throw new RuntimeException("");
            }
            SoundChannel.invokeCanvasMethod(target, (short) 29057);
            OpenGL openGL = new OpenGL();
            long handle = openGL.init(target, 8, 8, 8, 24, 0, sampleCount);
            // A zero handle means native init failed and is turned into an exception.
            if (handle == 0L) {
                throw new RuntimeException("");
            }
            OpenGlRenderer renderer = new OpenGlRenderer(openGL, target, handle, loader, context, sampleCount);
            renderer.initialize();
            return renderer;
        } catch (RuntimeException e) {
            // A RuntimeException passes through unchanged, while any other Throwable becomes a
            // RuntimeException with an empty message.
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException("");
        }
    }

    GLContextFactory() {
        throw new Error();
    }
}
