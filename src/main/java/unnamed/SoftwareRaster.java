/*
 * Draws into an ARGB int pixel array, with an optional float depth array, both supplied through
 * setBuffers. Two rectangles govern drawing. The clip rectangle (clipLeft, clipTop, clipRight,
 * clipBottom) bounds every 2D primitive and is changed by many setters. The viewport (originX,
 * originY, clipLeft2, clipTop2) is where resetRenderState gets the focal lengths and screen
 * centre. Every method that moves either rectangle ends in resetRenderState, which pushes the
 * derived values into each layer's rasterizer, so triangles, particles and projected points share
 * one mapping. Per-thread state lives in RasterLayer objects found by
 * getLayer(Thread.currentThread()). Texel data is built on demand into spriteCache, wrapped as
 * sprites in textureCache, and scrolled and expired by setMode.
 */
package unnamed;

import java.awt.Canvas;

public class SoftwareRaster extends RasterContext {
    /**
     * Destination surface in row-major order, indexed x + y * width. It is null until setBuffers
     * supplies one. While it is null the 2D drawing methods return at once and the region readers
     * throw IllegalStateException.
     */
    int[] pixels;
    /**
     * Time of the previous setMode call, first taken from Clock.now in the constructor; setMode
     * subtracts it from its argument to get the elapsed time that scrolls textures.
     */
    int lastTime;
    /**
     * Viewport height. clearBuffer sets it to the surface height and clearRegion to any value;
     * resetRenderState halves it into focalY.
     */
    int clipTop2;
    /**
     * Sprites keyed by texture id, built by renderSector and drawSpriteAt from getCachedPixels
     * output and expired by setMode.
     */
    NodeCache textureCache;
    int width;
    int height;
    /**
     * Depth values parallel to pixels, with the same indexing. When it is null clearDepth does
     * nothing and applyOption and drawShadedTriangle skip depth work. fillDepthCircle tests depth
     * < entry, so a smaller value wins.
     */
    float[] depthBuffer;
    /**
     * clipLeft, clipTop, clipRight and clipBottom form a half-open clip rectangle: columns
     * clipLeft to clipRight - 1 and rows clipTop to clipBottom - 1 may be written. All four start
     * at 0, so nothing is drawable until setBuffers calls endFrame.
     */
    int clipLeft;
    /**
     * Texel buffers keyed by a packed tint and texture id. getCachedPixels fills them under this
     * object's lock, setMode scrolls them and setEnabled clears them.
     */
    NodeCache spriteCache;
    int clipTop;
    int clipBottom;
    /**
     * lightX, lightY and lightZ hold the light direction normalised to length 65535 by setSunLight
     * and setSpotLight; a direction (0, 2, 0) gives (0, 65535, 0).
     */
    int lightX;
    int lightY;
    int clipLeft2;
    int lightZ;
    /**
     * lightR and lightG store intensity and ambient as fractions of 65535; the constructor writes
     * its defaults directly as such integers.
     */
    int lightG;
    /**
     * Written by setGamma, setBrightness and setFogDensity as value * 65535, truncated toward
     * zero.
     */
    int alpha;
    /**
     * View transform last passed to setViewMatrix, held by reference; updateCamera converts it
     * into projectionMatrix.
     */
    AffineMatrix currentThreadMatrix;
    boolean started = false;
    /**
     * Set by setMatrixState. updateCamera multiplies it into viewMatrix and reads its far value
     * and its z row for the cull depth.
     */
    Matrix4 modelMatrix;
    /**
     * Combined matrix built by updateCamera. Its values array is read column by column: clip x
     * uses entries 0, 4, 8 and 12 against (x, y, z, 1), and clip w uses 3, 7, 11 and 15.
     */
    Matrix4 viewMatrix;
    /**
     * Six plane equations of four floats each, rebuilt by updateCamera in the order left, bottom,
     * top, right, near, far.
     */
    float[][] frustumPlanes;
    /**
     * originX and originY are the viewport's top-left corner in surface pixels; centerX and
     * centerY equal this corner plus half the viewport size.
     */
    int originX;
    int originY;
    int clipRight;
    SpriteRenderer cachedSprite;
    /**
     * Half the viewport width in pixels; projectPoint and renderModels multiply normalised x by
     * it. focalY does the same for height.
     */
    float focalX;
    /**
     * True from the end of a successful constructor until flushTargets runs the shutdown step
     * once.
     */
    boolean initialized = false;
    float focalY;
    float centerY;
    /**
     * scaleX and offsetX map a point's z / w to a stored depth as scaleX * (z / w) + offsetX.
     * scale, translate, setDepthRange and setPosition set them together.
     */
    float scaleX;
    int lightR;
    /**
     * Number of live entries in rasterLayers. Rasterizer loops use it, while the fog setters
     * iterate rasterLayers.length, which createLayers makes equal to it.
     */
    int layerCount;
    /**
     * Built from currentThreadMatrix by updateCamera; projectPoint takes its z row as the returned
     * depth.
     */
    Matrix4 projectionMatrix;
    /**
     * One RasterLayer per bound thread, each with its own rasterizer, fog values, transform and
     * matrix.
     */
    RasterLayer[] rasterLayers;
    int flags;
    boolean enabled;
    float offsetX;
    float centerX;
    /**
     * cachedTexture and cachedSprite memoise the last texture drawn as a sprite, so runs of
     * particles with the same texture skip the textureCache lookup.
     */
    int cachedTexture;

    /**
     * Stores intensity and ambient as fractions of 65535 and the direction normalised to length
     * 65535. Intensity 0.5 gives lightR 32767. Direction (3, 0, 4) has length 5 and gives lightX
     * 39321 and lightZ 52428.
     */
    @Override
    public final void setSunLight(int color, float intensity, float ambient, float dirX, float dirY, float dirZ) {
        lightR = (int) (intensity * 65535.0F);
        lightG = (int) (ambient * 65535.0F);
        // A zero direction gives length 0, so each 0 / 0 is NaN, which the int cast turns into 0.
        float length = (float) Math.sqrt(dirY * dirY + dirX * dirX + dirZ * dirZ);
        lightX = (int) (dirX * 65535.0F / length);
        lightY = (int) (65535.0F * dirY / length);
        lightZ = (int) (dirZ * 65535.0F / length);
    }

    /**
     * Builds state for the calling thread: fixed defaults, both caches, the matrices and a single
     * layer bound to this thread. Any failure prints the stack trace, calls dispose and rethrows
     * as a RuntimeException with an empty message, so a half-built renderer is disposed before the
     * caller sees the error.
     */
    SoftwareRaster(ModelLoader4 loader) {
        super(loader);
        clipLeft = 0;
        clipRight = 0;
        clipTop = 0;
        clipBottom = 0;
        lightR = 45823;
        lightG = 78642;
        alpha = 75518;
        frustumPlanes = new float[6][4];
        scaleX = 1.0F;
        offsetX = 0.0F;
        flags = -169217664;
        enabled = false;
        textureCache = new NodeCache(16);
        // cachedTexture starts at -1, so the first textured particle or sprite always goes through
        // textureCache rather than the memo.
        cachedTexture = -1;
        try {
            spriteCache = new NodeCache(256);
            currentThreadMatrix = new AffineMatrix();
            projectionMatrix = new Matrix4();
            modelMatrix = new Matrix4();
            viewMatrix = new Matrix4();
            // createLayers(1) followed by resetLayer(0) binds the single layer to the constructing
            // thread. getLayer(Thread.currentThread()) finds it there and returns null on any
            // other thread until setTextureFilter rebinds it.
            createLayers(1);
            resetLayer(0);
            StatTracker.incrementCounters(true, true, -162450455);
            // Set only after every step above has succeeded; flushTargets relies on it to run the
            // shutdown step once.
            initialized = true;
            // The long clock value is truncated to int, and setMode does its elapsed-time
            // subtraction in the same int range.
            lastTime = (int) Clock.now((byte) 1);
        } catch (Throwable e) {
            e.printStackTrace();
            dispose(2022818790);
            throw new RuntimeException("");
        }
    }

    /**
     * Passes the new size to ScreenState and, when an owner is present, asks it to reset; the
     * pixel and depth arrays themselves only change through setBuffers.
     */
    @Override
    final void setViewport(int newWidth, int newHeight) {
        ScreenState.resize(newWidth, newHeight);
        if (owner != null) {
            owner.reset(-119853711);
        }
    }

    @Override
    public final void setAmbientColor(int level) {}

    @Override
    final void flushTargets() {
        // The startup state begun in the constructor is ended on the first dispose only. started
        // then stays true, and isDisposed reports it.
        if (initialized) {
            SoftwareShutdown.end(true, false, (short) 7077);
            initialized = false;
        }
        started = true;
    }

    final boolean isDisposed() {
        return started;
    }

    /**
     * Returns texel data for a texture tinted by tint, building and caching it on first use. When
     * the owner reports the material incompatible it returns null without caching, so a later call
     * tries again.
     */
    final int[] getCachedPixels(int textureId, int tint) {
        PixelBuffer2 buffer;
        // The lookup, build and put all happen under the spriteCache lock, so two threads asking
        // for the same key build it at most once.
        synchronized (spriteCache) {
            // The key packs tint into bits 0 to 15 and textureId into bits 16 to 31, and sets bit
            // 63; textureId 5 and tint 0x1234 give 0x8000000000051234. The int part is
            // sign-extended before the OR, so ids with bit 15 set also fill bits 32 to 62. Keys
            // stay distinct because those bits follow bit 31.
            buffer = (PixelBuffer2) spriteCache.get(tint & 0xffff | (textureId & 0xffff) << 16 | 0x8000000000000000L);
            if (buffer == null) {
                MaterialInfo material = owner.lookup(textureId, 0);
                if (!owner.isCompatible(material)) {
                    return null;
                }
                int[] texels;
                // mode 0 loads plain pixels and any other value loads the alpha variant. Both
                // pass mode != 1 as the flag.
                if (material.mode != 0) {
                    texels = owner.computeSamples(tint, 0.7F, material.size, material.size, 1 != material.mode, 0);
                } else {
                    texels = owner.computeLevels(tint, 0.7F, material.size, material.size, 1 != material.mode, 0);
                }
                // The buffer's alpha flag follows the same mode != 1 rule as the flag passed to
                // the sampler above.
                buffer = new PixelBuffer2(textureId, material.size, texels, 1 != material.mode);
                spriteCache.put(buffer, tint & 0xffff | (textureId & 0xffff) << 16 | 0x8000000000000000L);
            }
        }
        // wrapped tells setMode that this buffer was touched. setMode scrolls only flagged buffers and then
        // clears the flag.
        buffer.wrapped = true;
        return buffer.getPixels();
    }

    /**
     * Sets the fog colour on every layer, raises each channel to at least 2, and turns fog on for
     * any distance of 0 or more.
     */
    @Override
    public final void setFog(int color, int distance, int density) {
        for (int index = 0; index < rasterLayers.length; index++) {
            RasterLayer layer = rasterLayers[index];
            layer.fogColor = color & 0xffffff;
            // Worked example: color 0xff000180 loses its top byte to become 0x000180. Red 0 and
            // green 1 are then raised to 2 while blue 0x80 stays, giving 0x020280.
            int red = layer.fogColor >>> 16 & 0xff;
            if (red < 2) {
                red = 2;
            }
            int green = layer.fogColor >> 8 & 0xff;
            if (green < 2) {
                green = 2;
            }
            int blue = layer.fogColor & 0xff;
            if (blue < 2) {
                blue = 2;
            }
            layer.fogColor = red << 16 | green << 8 | blue;
            if (distance < 0) {
                layer.fogEnabled = false;
            } else {
                layer.fogEnabled = true;
            }
        }
    }

    /**
     * Maps the near and far depth range into scaleX and offsetX. Near 0 and far 1 give scale 1 and
     * offset 0, so stored depth equals z / w. Near 0.25 and far 0.75 give scale 0.5 and offset 0.
     */
    @Override
    public final void scale(float near, float far) {
        scaleX = far - near;
        offsetX = far + near - 1.0F;
        // Only the first layerCount rasterizers receive the values, which covers every layer that
        // exists.
        for (int index = 0; index < layerCount; index++) {
            Monitor rasterizer = rasterLayers[index].rasterizer;
            rasterizer.depthScale = scaleX;
            rasterizer.depthOffset = offsetX;
        }
    }

    @Override
    public final boolean isDirty() {
        return false;
    }

    /**
     * Bit 1 of mask fills the surface with color through drawBox in opaque mode, and bit 2 resets
     * depth through clearDepth; mask 3 does both. drawBox clips to the current clip rectangle, so
     * after a setBounds only the clipped area changes.
     */
    @Override
    public final void setOffset(int mask, int color) {
        if ((mask & 1) != 0) {
            drawBox(0, 0, width, height, color, 0);
        }
        if ((mask & 2) != 0) {
            clearDepth();
        }
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final boolean hasSurface() {
        return false;
    }

    @Override
    public final boolean isUsable() {
        return false;
    }

    @Override
    public final boolean isDoubleBuffered() {
        return false;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final boolean isRunning() {
        return true;
    }

    @Override
    public final void setCulling(boolean culling) {}

    /**
     * Leaves construction of the canvas target to IsaacRandom.createCanvasView, passing this
     * renderer and the requested size.
     */
    @Override
    final AbstractNetworkTask createTarget(Canvas canvas, int surfaceWidth, int surfaceHeight) {
        return IsaacRandom.createCanvasView(this, canvas, surfaceWidth, surfaceHeight, -1465343898);
    }

    @Override
    public final void setSunColor(int color, int distance, int density) {
        for (int index = 0; index < rasterLayers.length; index++) {
            RasterLayer layer = rasterLayers[index];
            // Same clamping and fog switch as setFog.
            layer.fogColor = color & 0xffffff;
            int red = layer.fogColor >>> 16 & 0xff;
            if (red < 2) {
                red = 2;
            }
            int green = layer.fogColor >> 8 & 0xff;
            if (green < 2) {
                green = 2;
            }
            int blue = layer.fogColor & 0xff;
            if (blue < 2) {
                blue = 2;
            }
            layer.fogColor = red << 16 | green << 8 | blue;
            if (distance < 0) {
                layer.fogEnabled = false;
            } else {
                layer.fogEnabled = true;
            }
        }
    }

    /**
     * Writes the surface width and height into size[0] and size[1]; the array needs at least two
     * entries.
     */
    @Override
    public final void getOrigin(int[] size) {
        size[0] = width;
        size[1] = height;
    }

    /**
     * Resets depth entries inside the clip rectangle to one large value, so any later depth <
     * entry test passes until something smaller is stored there. With no depth buffer it does
     * nothing.
     */
    final void clearDepth() {
        if (depthBuffer != null) {
            // When the clip covers the whole surface, the array is filled as one run without
            // regard to rows.
            if (clipLeft == 0 && clipRight == width && clipTop == 0 && clipBottom == height) {
                int length = depthBuffer.length;
                // unrolled is the length rounded down to a multiple of 8. For 21 entries it is 16:
                // the eight-way loop runs twice and the tail loop writes the last 5.
                int unrolled = length - (length & 7);
                int index = 0;
                while (index < unrolled) {
                    depthBuffer[index++] = 2.1474836E09F;
                    depthBuffer[index++] = 2.1474836E09F;
                    depthBuffer[index++] = 2.1474836E09F;
                    depthBuffer[index++] = 2.1474836E09F;
                    depthBuffer[index++] = 2.1474836E09F;
                    depthBuffer[index++] = 2.1474836E09F;
                    depthBuffer[index++] = 2.1474836E09F;
                    depthBuffer[index++] = 2.1474836E09F;
                }
                while (index < length) {
                    depthBuffer[index++] = 2.1474836E09F;
                }
                return;
            }
            int spanWidth = clipRight - clipLeft;
            int spanHeight = clipBottom - clipTop;
            // rowSkip jumps from the end of one clipped row to the clip's left edge on the next.
            // With width 100, clip columns 10 to 30 and rows 5 to 7, spanWidth is 20, blocks 2,
            // remainder 4, rowSkip 80 and start 510. Row 5 fills 510 to 529, index then moves to
            // 609, and the next pre-increment writes 610.
            int rowSkip = width - spanWidth;
            int start = clipTop * width + clipLeft;
            int blocks = spanWidth >> 3;
            int remainder = spanWidth & 7;
            // index starts one before the first entry because every write pre-increments it.
            int index = start - 1;
            // row counts up from -spanHeight to 0, so it runs spanHeight times; a clip height of 0
            // or less gives no rows.
            for (int row = -spanHeight; row < 0; row++) {
                if (blocks > 0) {
                    int count = blocks;
                    do {
                        depthBuffer[++index] = 2.1474836E09F;
                        depthBuffer[++index] = 2.1474836E09F;
                        depthBuffer[++index] = 2.1474836E09F;
                        depthBuffer[++index] = 2.1474836E09F;
                        depthBuffer[++index] = 2.1474836E09F;
                        depthBuffer[++index] = 2.1474836E09F;
                        depthBuffer[++index] = 2.1474836E09F;
                        depthBuffer[++index] = 2.1474836E09F;
                    } while (--count > 0);
                }
                if (remainder > 0) {
                    int count = remainder;
                    do {
                        depthBuffer[++index] = 2.1474836E09F;
                    } while (--count > 0);
                }
                index += rowSkip;
            }
        }
    }

    /**
     * Only the layer bound to the calling thread changes; layers bound to other threads keep their
     * own wireframe setting.
     */
    @Override
    public final void setDepthTest(boolean wireframe) {
        getLayer(Thread.currentThread()).wireframe = wireframe;
    }

    /**
     * Makes the viewport the whole surface at (0, 0). For a 640 by 480 surface, resetRenderState
     * then sets focalX 320, focalY 240 and the centre to (320, 240).
     */
    @Override
    public final void clearBuffer() {
        originX = 0;
        originY = 0;
        clipLeft2 = width;
        clipTop2 = height;
        resetRenderState();
    }

    @Override
    public final void translate(float near, float far) {
        // Same depth mapping as scale.
        scaleX = far - near;
        offsetX = far + near - 1.0F;
        for (int index = 0; index < layerCount; index++) {
            Monitor rasterizer = rasterLayers[index].rasterizer;
            rasterizer.depthScale = scaleX;
            rasterizer.depthOffset = offsetX;
        }
    }

    /**
     * Copies the clip rectangle into bounds as left, top, right, bottom; the array needs four
     * entries, and right and bottom are exclusive.
     */
    @Override
    public final void readPixels(int[] bounds) {
        bounds[0] = clipLeft;
        bounds[1] = clipTop;
        bounds[2] = clipRight;
        bounds[3] = clipBottom;
    }

    /**
     * Resets the clip to the whole surface and leaves the viewport as it was.
     */
    @Override
    public final void endFrame() {
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
        resetRenderState();
    }

    /**
     * Clamps the rectangle to the surface and replaces the clip, so unlike setClipRect it can
     * enlarge the clip. On a 640 by 480 surface, setBounds(-5, 10, 700, 200) gives clip columns 0
     * to 640 and rows 10 to 200.
     */
    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (right > width) {
            right = width;
        }
        if (bottom > height) {
            bottom = height;
        }
        clipLeft = left;
        clipRight = right;
        clipTop = top;
        clipBottom = bottom;
        resetRenderState();
    }

    /**
     * Returns the material's size, which callers use as both the width and the height of a square
     * texture.
     */
    final int getTexture(int textureId) {
        return owner.lookup(textureId, 507704159).size;
    }

    // Horizontal line; mode 0 is opaque, 1 alpha blended, 2 additive.
    @Override
    public final void drawHorizontalLine(int x, int y, int length, int color, int mode) {
        // A row outside the clip is rejected whole before mode is looked at, so a line entirely
        // above or below the clip returns quietly even for an invalid mode.
        if (pixels != null && y >= clipTop && y < clipBottom) {
            // Clipping trims length at whichever end lies outside; if length drops to 0 or below,
            // every loop below runs zero times. With clip columns 0 to 100, x -10 and length 30
            // become x 0 and length 20.
            if (x < clipLeft) {
                length -= clipLeft - x;
                x = clipLeft;
            }
            if (x + length > clipRight) {
                length = clipRight - x;
            }
            int offset = x + width * y;
            int opacity = color >>> 24;
            // Mode 0, and mode 1 with a fully opaque colour, take the plain copy at the end; only
            // translucent mode 1 and mode 2 blend.
            if (mode != 0 && (mode != 1 || opacity != 255)) {
                if (mode == 1) {
                    // premultiplied scales each colour channel by opacity / 256 and carries
                    // opacity in the top byte. The destination term drops the old alpha, so the
                    // result's alpha is the source opacity. Color 0x80ff0000 gives opacity 128 and
                    // premultiplied 0x807f0000. Over a pixel with red 0x40, inverse 128 scales
                    // that red to 0x20, so red ends at 0x9f.
                    int premultiplied = (opacity << 24) + (((color & 0xff00) * opacity >> 8 & 0xff00) + (opacity * (color & 0xff00ff) >> 8 & 0xff00ff));
                    int inverse = 256 - opacity;
                    for (int index = 0; index < length; index++) {
                        int pixel = pixels[index + offset];
                        pixels[index + offset] = premultiplied
                                + ((inverse * (pixel & 0xff00) >> 8 & 0xff00) + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff));
                    }
                    return;
                }
                if (mode == 2) {
                    for (int index = 0; index < length; index++) {
                        int pixel = pixels[offset + index];
                        // Worked example of the saturating add: pixel 0x00f00010 plus color
                        // 0x00200005 gives sum 0x01100015 and low 0x01100015, so carry is
                        // 0x01000000. sum - carry is 0x00100015 and carry - (carry >>> 8) is
                        // 0x00ff0000. The result 0x00ff0015 clamps red at 0xff and keeps blue at
                        // 0x15.
                        int sum = color + pixel;
                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                        // saturating per-channel add
                        pixels[offset + index] = sum - carry | carry - (carry >>> 8);
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (int index = 0; index < length; index++) {
                pixels[offset + index] = color;
            }
        }
    }

    /**
     * Draws a one-pixel frame: full-width top and bottom rows, plus side columns that start one
     * row lower and are two rows shorter so the corners are not written twice, which matters when
     * blending. For x 10, y 20, w 5, h 4, rows 20 and 23 span columns 10 to 14, and columns 10 and
     * 14 cover rows 21 and 22. With h 1 both horizontal calls hit the same row.
     */
    @Override
    public final void strokeBorder(int x, int y, int w, int h, int color, int mode) {
        drawHorizontalLine(x, y, w, color, mode);
        drawHorizontalLine(x, h + y - 1, w, color, mode);
        drawVerticalLine(x, 1 + y, h - 2, color, mode);
        drawVerticalLine(x + w - 1, 1 + y, h - 2, color, mode);
    }

    /**
     * Fills a w by h rectangle, clipped to the clip rectangle, in the same three modes as
     * drawHorizontalLine.
     */
    @Override
    public final void drawBox(int x, int y, int w, int h, int color, int mode) {
        if (pixels != null) {
            // Left and top clipping shrink the size and move the corner, then right and bottom
            // clipping cut the size. With clip columns 0 to 100, x -20 and w 50 become x 0 and w
            // 30.
            if (x < clipLeft) {
                w -= clipLeft - x;
                x = clipLeft;
            }
            if (y < clipTop) {
                h -= clipTop - y;
                y = clipTop;
            }
            if (x + w > clipRight) {
                w = clipRight - x;
            }
            if (h + y > clipBottom) {
                h = clipBottom - y;
            }
            // Nothing is drawn unless some width and some height remain after clipping.
            if (w > 0 && h > 0 && x <= clipRight && y <= clipBottom) {
                // rowSkip moves from one past a row's last written pixel to the first pixel of the
                // next row.
                int rowSkip = width - w;
                int offset = y * width + x;
                int opacity = color >>> 24;
                if (mode != 0 && (mode != 1 || 255 != opacity)) {
                    if (1 == mode) {
                        // This variant blends alpha together with green. (color & 0xff00ff00) >>>
                        // 8 moves them to bits 16 and 0 so one multiply handles both. The result
                        // alpha is therefore a mix of source and destination alpha, not the plain
                        // source opacity as in drawHorizontalLine.
                        int premultiplied = (opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + (opacity * ((color & ~0xff00ff) >>> 8) & ~0xff00ff);
                        int inverse = 256 - opacity;
                        for (int row = 0; row < h; row++) {
                            for (int column = -w; column < 0; column++) {
                                int pixel = pixels[offset];
                                pixels[offset++] = ((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff)
                                        + (inverse * ((pixel & ~0xff00ff) >>> 8) & ~0xff00ff) + premultiplied;
                            }
                            offset += rowSkip;
                        }
                        return;
                    }
                    if (mode == 2) {
                        for (int row = 0; row < h; row++) {
                            for (int column = -w; column < 0; column++) {
                                int pixel = pixels[offset];
                                int sum = color + pixel;
                                int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                                // Same per-channel carry as in drawHorizontalLine: bits 8, 16 and 24 flag
                                // blue, green and red overflow, and carry - (carry >>> 8) widens
                                // each flag into a full 0xff channel.
                                int carry = (sum - low & 0x10000) + (low & 0x1000100);
                                pixels[offset++] = sum - carry | carry - (carry >>> 8);
                            }
                            offset += rowSkip;
                        }
                        return;
                    }
                    throw new IllegalArgumentException();
                }
                // The opaque fill writes eight pixels per step and the remainder singly, with
                // index starting one early for the pre-increment, as in clearDepth. For w 13 that
                // is one block of 8 and then 5 single writes.
                int blocks = w >> 3;
                int remainder = w & 7;
                int index = offset - 1;
                for (int row = -h; row < 0; row++) {
                    if (blocks > 0) {
                        int count = blocks;
                        do {
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                        } while (--count > 0);
                    }
                    if (remainder > 0) {
                        int count = remainder;
                        do {
                            pixels[++index] = color;
                        } while (--count > 0);
                    }
                    index += rowSkip;
                }
            }
        }
    }

    /**
     * Stretches a byte mask over a w by h rectangle: a nonzero mask byte selects foreground and a
     * zero byte selects background. The mask is maskWidth bytes wide and mask.length / maskWidth
     * rows high. A maskWidth of 0 makes that division throw ArithmeticException.
     */
    @Override
    public final void blitBytes(int x, int y, int w, int h, int background, int foreground, byte[] mask, int maskWidth, int mode) {
        if (pixels != null && w > 0 && h > 0) {
            int maskX = 0;
            int maskY = 0;
            // stepX and stepY are mask texels per screen pixel in 16.16 fixed point. They are
            // computed from the unclipped size, so clipping never rescales the mask. For maskWidth
            // 8 and w 16, stepX is 0x8000, half a texel, so each mask column covers two pixels.
            int stepX = (maskWidth << 16) / w;
            int stepY = (mask.length / maskWidth << 16) / h;
            int offset = x + y * width;
            int rowSkip = width - w;
            // Bottom clipping only shortens h, while top clipping also moves offset down and maskY
            // forward by the skipped rows times stepY. Right and left clipping treat columns the
            // same way. Both add the cut pixels to rowSkip, so each row still ends on the next
            // row's start.
            if (h + y > clipBottom) {
                h -= y + h - clipBottom;
            }
            if (y < clipTop) {
                int clipped = clipTop - y;
                h -= clipped;
                offset += clipped * width;
                maskY += clipped * stepY;
            }
            if (x + w > clipRight) {
                int clipped = x + w - clipRight;
                w -= clipped;
                rowSkip += clipped;
            }
            if (x < clipLeft) {
                int clipped = clipLeft - x;
                w -= clipped;
                offset += clipped;
                maskX += stepX * clipped;
                rowSkip += clipped;
            }
            // Mode 1 with both colours fully opaque takes the plain copy. Otherwise mode 1 blends
            // each pixel using the alpha of whichever colour the mask chose.
            if (mode != 0 && (1 != mode || background >>> 24 != 255 || foreground >>> 24 != 255)) {
                if (1 == mode) {
                    int rowStartX = maskX;
                    for (int row = -h; row < 0; row++) {
                        int maskRow = (maskY >> 16) * maskWidth;
                        for (int column = -w; column < 0; column++) {
                            int source = background;
                            if (mask[(maskX >> 16) + maskRow] != 0) {
                                source = foreground;
                            }
                            int opacity = source >>> 24;
                            // This blend weights the source by opacity and the destination by 255
                            // - opacity, unlike the 256-based blend of drawHorizontalLine. The
                            // single >> 8 applies to the green term and the red-blue term after
                            // they are summed.
                            int inverse = 255 - opacity;
                            int pixel = pixels[offset];
                            pixels[offset++] = (opacity * (source & 0xff00) + (pixel & 0xff00) * inverse & 0xff0000)
                                    + ((pixel & 0xff00ff) * inverse + (source & 0xff00ff) * opacity & ~0xff00ff) >> 8;
                            maskX += stepX;
                        }
                        maskY += stepY;
                        // maskX returns to the clipped row start on every row, while maskY keeps
                        // advancing by stepY.
                        maskX = rowStartX;
                        offset += rowSkip;
                    }
                    return;
                }
                if (mode == 2) {
                    int rowStartX = maskX;
                    for (int row = -h; row < 0; row++) {
                        int maskRow = maskWidth * (maskY >> 16);
                        for (int column = -w; column < 0; column++) {
                            int source = background;
                            if (mask[(maskX >> 16) + maskRow] != 0) {
                                source = foreground;
                            }
                            // In mode 2 a chosen colour of exactly 0 leaves the pixel untouched
                            // and only advances offset; any other colour is added with per-channel
                            // saturation.
                            if (source != 0) {
                                int pixel = pixels[offset];
                                int sum = pixel + source;
                                int low = (pixel & 0xff00ff) + (source & 0xff00ff);
                                int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                pixels[offset++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                offset++;
                            }
                            maskX += stepX;
                        }
                        maskY += stepY;
                        maskX = rowStartX;
                        offset += rowSkip;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            // Mode 0, and mode 1 with both colours opaque, copy foreground or background straight
            // in.
            int rowStartX = maskX;
            for (int row = -h; row < 0; row++) {
                int maskRow = (maskY >> 16) * maskWidth;
                for (int column = -w; column < 0; column++) {
                    if (mask[(maskX >> 16) + maskRow] != 0) {
                        pixels[offset++] = foreground;
                    } else {
                        pixels[offset++] = background;
                    }
                    maskX += stepX;
                }
                maskY += stepY;
                maskX = rowStartX;
                offset += rowSkip;
            }
        }
    }

    /**
     * Fills a disc of the given radius around (cx, cy). It scans rows from the top with a widening
     * half-span, then from the centre row with a narrowing one. Rows are limited to the clip
     * before any stepping, and each span is clipped to the clip columns.
     */
    @Override
    final void drawOutline(int cx, int cy, int radius, int color, int mode) {
        if (pixels != null) {
            if (radius < 0) {
                radius = -radius;
            }
            int top = cy - radius;
            if (top < clipTop) {
                top = clipTop;
            }
            // Rows run from cy - radius to cy + radius inclusive, cut to the clip; bottom is
            // exclusive, so radius 2 at cy 10 covers rows 8 to 12.
            int bottom = radius + cy + 1;
            if (bottom > clipBottom) {
                bottom = clipBottom;
            }
            int row = top;
            int radiusSquared = radius * radius;
            int halfSpan = 0;
            // dy is measured from the clipped top row, so the distance terms start correct even
            // when rows above the clip are skipped.
            int dy = cy - row;
            // Upper-half invariants, with h the current halfSpan: outerDistance is dy^2 + h^2 - h
            // and innerDistance is dy^2 - dy + h^2. The widening loop stops at the first h for
            // which both exceed radius^2. The span then runs from cx - h + 1 up to, but not
            // including, cx + h.
            int outerDistance = dy * dy;
            int innerDistance = outerDistance - dy;
            // If the centre lies below the clipped bottom, the upper loop is cut at bottom and the
            // lower loop never runs.
            if (cy > bottom) {
                cy = bottom;
            }
            int opacity = color >>> 24;
            if (mode != 0 && (mode != 1 || opacity != 255)) {
                if (mode == 1) {
                    int premultiplied = (opacity << 24)
                            + ((opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + (opacity * (color & 0xff00) >> 8 & 0xff00));
                    int inverse = 256 - opacity;
                    // upper half: widen the span while it stays inside the circle
                    while (row < cy) {
                        // Worked example, radius 2 at (10, 10): row 8 starts with dy 2, outer 4
                        // and inner 2, and widens to h 2, covering columns 9 to 11. Row 9 widens
                        // to h 3, covering columns 8 to 12. The lower half gives columns 8 to 12
                        // on rows 10 and 11 and columns 9 to 11 on row 12. The row widths are
                        // therefore 3, 5, 5, 5, 3.
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = 1 + (cx - halfSpan);
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = width * row + left;
                        for (int column = left; column < right; column++) {
                            int pixel = pixels[index];
                            pixels[index++] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                        }
                        row++;
                        // Moving down one row lowers dy by 1. outerDistance drops by the old dy
                        // plus the new dy and innerDistance by twice the new dy, which keeps both
                        // invariants for the next row.
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    // lower half: shrink the span back to the bottom
                    int span = radius;
                    // Lower-half invariants, with s the current span and d the row's distance
                    // below the centre: lowerOuter is s^2 + d^2 - d and lowerInner is s^2 - s +
                    // d^2. Narrowing stops at the first s for which either is at most radius^2,
                    // and the span runs from cx - s to cx + s inclusive.
                    int lowerDy = -dy;
                    int base = radiusSquared + lowerDy * lowerDy;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        // Each narrowing step lowers lowerOuter by 2s - 1 and lowerInner by 2s -
                        // 2, with s taken before the decrement. Each row step raises them by 2d
                        // and 2d + 1, with d taken before the increment.
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + span;
                        // Lower spans are inclusive on the right, so their right edge is capped at
                        // clipRight - 1. Upper spans stop before right and are capped at
                        // clipRight.
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = width * row + left;
                        for (int column = left; column <= right; column++) {
                            int pixel = pixels[index];
                            pixels[index++] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                // Mode 2 uses the same row stepping and applies the saturating add of
                // drawHorizontalLine to each covered pixel.
                if (mode == 2) {
                    while (row < cy) {
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = cx - halfSpan + 1;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = width * row + left;
                        for (int column = left; column < right; column++) {
                            int pixel = pixels[index];
                            int sum = color + pixel;
                            int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                            int carry = (low & 0x1000100) + (sum - low & 0x10000);
                            pixels[index++] = sum - carry | carry - (carry >>> 8);
                        }
                        row++;
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    int span = radius;
                    int lowerDy = -dy;
                    int base = lowerDy * lowerDy + radiusSquared;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + span;
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = left + row * width;
                        for (int column = left; column <= right; column++) {
                            int pixel = pixels[index];
                            int sum = pixel + color;
                            int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                            int carry = (sum - low & 0x10000) + (low & 0x1000100);
                            pixels[index++] = sum - carry | carry - (carry >>> 8);
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            // Mode 0 writes color directly over the same spans.
            while (row < cy) {
                for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                int left = cx - halfSpan + 1;
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = halfSpan + cx;
                if (right > clipRight) {
                    right = clipRight;
                }
                int index = left + width * row;
                for (int column = left; column < right; column++) {
                    pixels[index++] = color;
                }
                row++;
                outerDistance -= dy-- + dy;
                innerDistance -= dy + dy;
            }
            int span = radius;
            // Whenever the lower loop runs, row - cy equals the -dy that the blending branches
            // use.
            int lowerDy = row - cy;
            int base = lowerDy * lowerDy + radiusSquared;
            int lowerInner = base - span;
            int lowerOuter = base - lowerDy;
            while (row < bottom) {
                for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                int left = cx - span;
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = cx + span;
                if (right > clipRight - 1) {
                    right = clipRight - 1;
                }
                int index = row * width + left;
                for (int column = left; column <= right; column++) {
                    pixels[index++] = color;
                }
                row++;
                lowerOuter += lowerDy + lowerDy;
                lowerInner += lowerDy++ + lowerDy;
            }
        }
    }

    // Vertical line; mode 0 is opaque, 1 alpha blended, 2 additive.
    @Override
    public final void drawVerticalLine(int x, int y, int length, int color, int mode) {
        // A column outside the clip is rejected whole. Top clipping moves y down and shortens
        // length: with clip rows 0 to 50, y -5 and length 20 become y 0 and length 15.
        if (pixels != null && x >= clipLeft && x < clipRight) {
            if (y < clipTop) {
                length -= clipTop - y;
                y = clipTop;
            }
            if (length + y > clipBottom) {
                length = clipBottom - y;
            }
            // Each step adds width to the index, so step k writes pixel x of row y + k.
            int offset = x + y * width;
            int opacity = color >>> 24;
            if (mode != 0 && (1 != mode || 255 != opacity)) {
                if (mode == 1) {
                    // The blend matches drawHorizontalLine: the premultiplied source plus the
                    // destination scaled by 256 - opacity, with the result's alpha taken from the
                    // source.
                    int premultiplied = (opacity * (color & 0xff00) >> 8 & 0xff00) + ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + (opacity << 24);
                    int inverse = 256 - opacity;
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        pixels[index] = (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + ((pixel & 0xff00) * inverse >> 8 & 0xff00) + premultiplied;
                    }
                    return;
                }
                if (2 == mode) {
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        int sum = color + pixel;
                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                        pixels[index] = sum - carry | carry - (carry >>> 8);
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (int step = 0; step < length; step++) {
                pixels[offset + step * width] = color;
            }
        }
    }

    /**
     * Sets the viewport to a viewportWidth by viewportHeight rectangle at (originX, originY).
     * clearRegion(100, 50, 200, 100) gives focalX 100, focalY 50 and centre (200, 100) once
     * resetRenderState runs.
     */
    @Override
    public final void clearRegion(int originX, int originY, int viewportWidth, int viewportHeight) {
        this.originX = originX;
        this.originY = originY;
        clipLeft2 = viewportWidth;
        clipTop2 = viewportHeight;
        resetRenderState();
    }

    /**
     * Writes the clip rectangle into bounds exactly as readPixels does.
     */
    @Override
    public final void loadPalette(int[] bounds) {
        bounds[0] = clipLeft;
        bounds[1] = clipTop;
        bounds[2] = clipRight;
        bounds[3] = clipBottom;
    }

    // Dashed line: dash pixels drawn, gap pixels skipped, starting at dashOffset.
    @Override
    public final void drawGouraudTriangle(int x, int y, int endX, int endY, int color, int mode, int dash, int gap, int dashOffset) {
        // Horizontal and vertical lines go to drawHLine and drawVLine with whole-pixel phase,
        // while sloped lines keep phase in 1/256 pixel units. A dash + gap of 0 makes the
        // remainder operations throw ArithmeticException once they are reached.
        if (pixels != null) {
            int dx = endX - x;
            int dy = endY - y;
            if (dy == 0) {
                if (dx >= 0) {
                    drawHLine(x, y, 1 + dx, color, mode, dash, gap, dashOffset);
                } else {
                    // A line drawn right to left is drawn from its left end instead, with the
                    // phase reversed so each pixel keeps the dash or gap state it would have had.
                    // With dash 3, gap 2, offset 0 and dx -5, the length is 6 and the phase is (3
                    // + 5 - 0 - 1) % 5 = 2. Positions 2, 3, 4, 0, 1, 2 from the left end give on,
                    // off, off, on, on, on: the forward pattern read backwards.
                    int period = gap + dash;
                    int phase = (dash + period - dashOffset % period - (1 - dx) % period) % period;
                    if (phase < 0) {
                        phase += period;
                    }
                    drawHLine(dx + x, y, 1 - dx, color, mode, dash, gap, phase);
                }
            } else {
                if (dx != 0) {
                    // Sloped lines scale dash, gap and offset by 256 so the phase can advance by
                    // fractional step lengths.
                    int offsetFixed = dashOffset << 8;
                    int dashFixed = dash << 8;
                    int period = (gap << 8) + dashFixed;
                    int phase = offsetFixed % period;
                    // Swapping the ends when dx + dy < 0 leaves dx + dy >= 0. With dx > dy this
                    // makes dx positive and at least |dy|; otherwise dy is positive and at least
                    // |dx|. The loops therefore always step +1 along the longer axis. The phase is
                    // reversed as in the horizontal case, using the Euclidean length times 256 as
                    // the line length.
                    if (dy + dx < 0) {
                        phase = (period + dashFixed - phase - (int) (Math.sqrt(dy * dy + dx * dx) * 256.0) % period) % period;
                        if (phase < 0) {
                            phase += period;
                        }
                        x += dx;
                        dx = -dx;
                        y += dy;
                        dy = -dy;
                    }
                    if (dx > dy) {
                        // yFixed holds the minor coordinate in 16.16 fixed point with a half-pixel
                        // bias, so yFixed >> 16 rounds to the nearest row. For dx 4 and dy 1 the
                        // slope is 16384, and the rows for x to x + 4 come out y, y, y + 1, y + 1,
                        // y + 1.
                        int yFixed = (y << 16) + 32768;
                        int slope = (int) Math.floor(0.5 + (double) (dy << 16) / dx);
                        int lastX = dx + x;
                        int opacity = color >>> 24;
                        // stepLength is the length of one major-axis step in 1/256 pixels. For a
                        // 45-degree line the slope is 65536, slope >> 8 is 256, and stepLength is
                        // sqrt(131072), about 362, which is 256 times the square root of 2.
                        int stepLength = (int) Math.sqrt(65536 + (slope >> 8) * (slope >> 8));
                        if (mode != 0 && (1 != mode || opacity != 255)) {
                            if (mode == 1) {
                                int premultiplied = (opacity << 24) + (((color & 0xff00) * opacity >> 8 & 0xff00)
                                        + (opacity * (color & 0xff00ff) >> 8 & 0xff00ff));
                                int inverse = 256 - opacity;
                                while (x <= lastX) {
                                    int row = yFixed >> 16;
                                    // Every point is tested against the clip and the dash, and the
                                    // phase advances even for skipped points, so the pattern stays
                                    // fixed to the line when part of it is clipped.
                                    if (x >= clipLeft && x < clipRight && row >= clipTop && row < clipBottom && phase < dashFixed) {
                                        int index = x + row * width;
                                        int pixel = pixels[index];
                                        pixels[index] = ((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff)
                                                + (inverse * (pixel & 0xff00) >> 8 & 0xff00) + premultiplied;
                                    }
                                    yFixed += slope;
                                    x++;
                                    phase = (phase + stepLength) % period;
                                }
                                return;
                            }
                            if (2 == mode) {
                                while (x <= lastX) {
                                    int row = yFixed >> 16;
                                    if (x >= clipLeft && x < clipRight && row >= clipTop && row < clipBottom && phase < dashFixed) {
                                        int index = x + row * width;
                                        int pixel = pixels[index];
                                        int sum = pixel + color;
                                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                        pixels[index] = sum - carry | carry - (carry >>> 8);
                                    }
                                    yFixed += slope;
                                    x++;
                                    phase = (phase + stepLength) % period;
                                }
                                return;
                            }
                            throw new IllegalArgumentException();
                        }
                        while (x <= lastX) {
                            int row = yFixed >> 16;
                            if (x >= clipLeft && x < clipRight && row >= clipTop && row < clipBottom && phase < dashFixed) {
                                pixels[width * row + x] = color;
                            }
                            yFixed += slope;
                            x++;
                            phase = (phase + stepLength) % period;
                        }
                        return;
                    }
                    int xFixed = (x << 16) + 32768;
                    int slope = (int) Math.floor((double) (dx << 16) / dy + 0.5);
                    int lastY = dy + y;
                    int opacity = color >>> 24;
                    int stepLength = (int) Math.sqrt((slope >> 8) * (slope >> 8) + 65536);
                    if (mode != 0 && (1 != mode || opacity != 255)) {
                        if (mode == 1) {
                            int premultiplied = (opacity << 24)
                                    + (((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00));
                            int inverse = 256 - opacity;
                            while (y <= lastY) {
                                int column = xFixed >> 16;
                                if (y >= clipTop && y < clipBottom && column >= clipLeft && column < clipRight && phase < dashFixed) {
                                    int index = width * y + column;
                                    int pixel = pixels[index];
                                    pixels[width * y + column] = premultiplied + ((inverse * (pixel & 0xff00) >> 8 & 0xff00)
                                            + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff));
                                }
                                xFixed += slope;
                                y++;
                                phase = (phase + stepLength) % period;
                            }
                            return;
                        }
                        if (2 == mode) {
                            while (y <= lastY) {
                                int column = xFixed >> 16;
                                if (y >= clipTop && y < clipBottom && column >= clipLeft && column < clipRight && phase < dashFixed) {
                                    int index = column + y * width;
                                    int pixel = pixels[index];
                                    int sum = pixel + color;
                                    int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                                    int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                    pixels[index] = sum - carry | carry - (carry >>> 8);
                                }
                                xFixed += slope;
                                y++;
                                phase = (phase + stepLength) % period;
                            }
                            return;
                        }
                        throw new IllegalArgumentException();
                    }
                    while (y <= lastY) {
                        int column = xFixed >> 16;
                        if (y >= clipTop && y < clipBottom && column >= clipLeft && column < clipRight && phase < dashFixed) {
                            pixels[y * width + column] = color;
                        }
                        xFixed += slope;
                        y++;
                        phase = (phase + stepLength) % period;
                    }
                    return;
                }
                // With dx 0 the line is vertical; a negative dy is reversed the same way as in the
                // horizontal case.
                if (dy >= 0) {
                    drawVLine(x, y, dy + 1, color, mode, dash, gap, dashOffset);
                } else {
                    int period = gap + dash;
                    int phase = (dash + period - dashOffset % period - (1 - dy) % period) % period;
                    if (phase < 0) {
                        phase += period;
                    }
                    drawVLine(x, dy + y, 1 - dy, color, mode, dash, gap, phase);
                }
            }
        }
    }

    /**
     * Returns a fixed RendererInfo whose two text fields come from StringTable entries.
     */
    @Override
    public final RendererInfo createBuffer() {
        return new RendererInfo(0, StringTable.instance.getString(5944), 1, StringTable.instance.getString(5954), 0L);
    }

    // Dashed line limited to the spans of a mask shape.
    @Override
    public final void drawPolygon(int x, int y, int endX, int endY, int color, int mode, BlendSource shape, int maskX, int maskY, int dash,
            int gap, int dashOffset) {
        if (pixels != null) {
            // The shape must be an InstructionHandlers, and any other BlendSource fails the cast
            // with ClassCastException. inputs is read as each mask row's start offset from maskX,
            // and outputs as that row's width.
            InstructionHandlers mask = (InstructionHandlers) shape;
            int[] starts = mask.inputs;
            int[] widths = mask.outputs;
            // minRow and maxRow intersect the clip rows with the mask rows, maskY to maskY +
            // starts.length, so maskRow = row - maskY is a valid index whenever a row passes the
            // range test.
            int minRow = clipTop > maskY ? clipTop : maskY;
            int maxRow = clipBottom < maskY + starts.length ? clipBottom : maskY + starts.length;
            int offsetFixed = dashOffset << 8;
            int dashFixed = dash << 8;
            int period = dashFixed + (gap << 8);
            int phase = offsetFixed % period;
            int dx = endX - x;
            int dy = endY - y;
            // The phase reversal and end swap follow drawGouraudTriangle, so the dashes line up
            // with an unmasked dashed line between the same points.
            if (dy + dx < 0) {
                phase = (dashFixed + period - phase - (int) (Math.sqrt(dy * dy + dx * dx) * 256.0) % period) % period;
                if (phase < 0) {
                    phase += period;
                }
                x += dx;
                dx = -dx;
                y += dy;
                dy = -dy;
            }
            if (dx > dy) {
                int yFixed = (y << 16) + 32768;
                int slope = (int) Math.floor((double) (dy << 16) / dx + 0.5);
                int lastX = dx + x;
                int opacity = color >>> 24;
                int stepLength = (int) Math.sqrt(65536 + (slope >> 8) * (slope >> 8));
                if (mode != 0 && (mode != 1 || 255 != opacity)) {
                    if (1 == mode) {
                        int premultiplied = (opacity << 24)
                                + ((opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00));
                        int inverse = 256 - opacity;
                        while (x <= lastX) {
                            int row = yFixed >> 16;
                            int maskRow = row - maskY;
                            // The range test comes before starts[maskRow] is read, so rows outside
                            // the mask never index the arrays.
                            if (x >= clipLeft && x < clipRight && row >= minRow && row < maxRow && phase < dashFixed) {
                                int left = maskX + starts[maskRow];
                                if (x >= left && x < widths[maskRow] + left) {
                                    int index = x + width * row;
                                    int pixel = pixels[index];
                                    pixels[index] = (inverse * (pixel & 0xff00) >> 8 & 0xff00)
                                            + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + premultiplied;
                                }
                            }
                            yFixed += slope;
                            x++;
                            phase = (phase + stepLength) % period;
                        }
                        return;
                    }
                    if (mode == 2) {
                        while (x <= lastX) {
                            int row = yFixed >> 16;
                            int maskRow = row - maskY;
                            if (x >= clipLeft && x < clipRight && row >= minRow && row < maxRow && phase < dashFixed) {
                                int left = starts[maskRow] + maskX;
                                if (x >= left && x < left + widths[maskRow]) {
                                    int index = width * row + x;
                                    int pixel = pixels[index];
                                    int sum = color + pixel;
                                    int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                                    int carry = (sum - low & 0x10000) + (low & 0x1000100);
                                    pixels[index] = sum - carry | carry - (carry >>> 8);
                                }
                            }
                            yFixed += slope;
                            x++;
                            phase = (phase + stepLength) % period;
                        }
                        return;
                    }
                    throw new IllegalArgumentException();
                }
                while (x <= lastX) {
                    int row = yFixed >> 16;
                    int maskRow = row - maskY;
                    if (x >= clipLeft && x < clipRight && row >= minRow && row < maxRow && phase < dashFixed) {
                        int left = starts[maskRow] + maskX;
                        if (x >= left && x < left + widths[maskRow]) {
                            pixels[x + width * row] = color;
                        }
                    }
                    yFixed += slope;
                    x++;
                    phase = (phase + stepLength) % period;
                }
                return;
            }
            int xFixed = (x << 16) + 32768;
            int slope = (int) Math.floor(0.5 + (double) (dx << 16) / dy);
            int stepLength = (int) Math.sqrt((slope >> 8) * (slope >> 8) + 65536);
            int lastY = dy + y;
            int opacity = color >>> 24;
            if (mode != 0 && (mode != 1 || opacity != 255)) {
                if (1 == mode) {
                    int premultiplied = ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00)
                            + (opacity << 24);
                    int inverse = 256 - opacity;
                    while (y <= lastY) {
                        int column = xFixed >> 16;
                        int maskRow = y - maskY;
                        // In the steep branch the && chain also tests y against minRow and maxRow
                        // before indexing starts, for the same reason.
                        if (y >= minRow && y < maxRow && column >= clipLeft && column < clipRight && phase < dashFixed && column >= maskX + starts[maskRow]
                                && column < starts[maskRow] + maskX + widths[maskRow]) {
                            int index = column + y * width;
                            int pixel = pixels[index];
                            pixels[column + y * width] = premultiplied
                                    + ((inverse * (pixel & 0xff00) >> 8 & 0xff00) + ((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff));
                        }
                        xFixed += slope;
                        y++;
                        phase = (phase + stepLength) % period;
                    }
                    return;
                }
                if (2 == mode) {
                    while (y <= lastY) {
                        int column = xFixed >> 16;
                        int maskRow = y - maskY;
                        if (y >= minRow && y < maxRow && column >= clipLeft && column < clipRight && phase < dashFixed && column >= maskX + starts[maskRow]
                                && column < starts[maskRow] + maskX + widths[maskRow]) {
                            int index = width * y + column;
                            int pixel = pixels[index];
                            int sum = pixel + color;
                            int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                            int carry = (low & 0x1000100) + (sum - low & 0x10000);
                            pixels[index] = sum - carry | carry - (carry >>> 8);
                        }
                        xFixed += slope;
                        y++;
                        phase = (phase + stepLength) % period;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            while (y <= lastY) {
                int column = xFixed >> 16;
                int maskRow = y - maskY;
                if (y >= minRow && y < maxRow && column >= clipLeft && column < clipRight && phase < dashFixed && column >= maskX + starts[maskRow]
                        && column < widths[maskRow] + (maskX + starts[maskRow])) {
                    pixels[y * width + column] = color;
                }
                xFixed += slope;
                y++;
                phase = (phase + stepLength) % period;
            }
        }
    }

    // Thick line drawn as two triangles.
    @Override
    public final void drawTriangle(int x, int y, int endX, int endY, int color, int thickness, int mode) {
        if (pixels != null) {
            Monitor rasterizer = getLayer(Thread.currentThread()).rasterizer;
            int dx = endX - x;
            int dy = endY - y;
            int absX = dx >= 0 ? dx : -dx;
            int absY = dy >= 0 ? dy : -dy;
            // steps is the larger of |dx| and |dy|, and stepX and stepY are the 16.16 per-step
            // direction, so the longer component is exactly 1.0. A zero-length line draws nothing.
            int steps = absX;
            if (steps < absY) {
                steps = absY;
            }
            if (steps != 0) {
                int stepX = (dx << 16) / steps;
                int stepY = (dy << 16) / steps;
                // lengthX and lengthY extend the end by one step along the major axis, so the band
                // also covers the end pixel. For dx 10 and dy 0, lengthX is 11 and lengthY is 0.
                int lengthX = dx + (stepX >> 16);
                int lengthY = dy + (stepY >> 16);
                // Negating one component turns the direction into a perpendicular, and >> 17 takes
                // half the thickness along it. The +1 variants round toward the other side, so the
                // two offsets together span thickness pixels.
                if (stepY <= stepX) {
                    stepX = -stepX;
                } else {
                    stepY = -stepY;
                }
                // Worked example: dx 10, dy 0 and thickness 4 give stepX -65536 after negation.
                // Both normalX offsets are 0, and normalY0 and normalY1 are both -2. The corners
                // are therefore (x, y - 2), (x, y + 2), (x + 11, y + 2) and (x + 11, y - 2) in
                // rasterizer-local coordinates.
                int normalX0 = stepY * thickness >> 17;
                int normalX1 = stepY * thickness + 1 >> 17;
                int normalY0 = stepX * thickness >> 17;
                int normalY1 = 1 + thickness * stepX >> 17;
                // The corners are made relative to the rasterizer's own offset before drawing.
                int localX = x - rasterizer.getOffsetX();
                int localY = y - rasterizer.getOffsetY();
                int x0 = normalX0 + localX;
                int x1 = localX - normalX1;
                int x2 = localX + lengthX - normalX1;
                int x3 = normalX0 + (localX + lengthX);
                int y0 = localY + normalY0;
                int y1 = localY - normalY1;
                int y2 = lengthY + localY - normalY1;
                int y3 = localY + lengthY + normalY0;
                // Only modes 0 and 1 are accepted here, and mode 2 throws. Mode 1 passes 255 minus
                // the colour's alpha to the rasterizer.
                if (mode == 0) {
                    rasterizer.alpha = 0;
                } else {
                    if (mode != 1) {
                        throw new IllegalArgumentException();
                    }
                    rasterizer.alpha = 255 - (color >>> 24);
                }
                // The calling thread's layer has wireframe forced false for the two triangles and
                // set to true afterwards, whatever it held before.
                setDepthTest(false);
                // clipEdges is set for each triangle from its three x coordinates against 0 and
                // clipWidth; y coordinates take no part.
                rasterizer.clipEdges = x0 < 0 || x0 > rasterizer.clipWidth || x1 < 0 || x1 > rasterizer.clipWidth || x2 < 0 || x2 > rasterizer.clipWidth;
                rasterizer.drawTriangle(true, false, false, y0, y1, y2, x0, x1, x2, 100.0F, 100.0F, 100.0F, color);
                rasterizer.clipEdges = x0 < 0 || x0 > rasterizer.clipWidth || x2 < 0 || x2 > rasterizer.clipWidth || x3 < 0 || x3 > rasterizer.clipWidth;
                rasterizer.drawTriangle(true, false, false, y0, y2, y3, x0, x2, x3, 100.0F, 100.0F, 100.0F, color);
                setDepthTest(true);
            }
        }
    }

    final boolean isTextureReady(MaterialInfo material, int unused) {
        return owner.isCompatible(material);
    }

    @Override
    public final ScriptModeOps createSurfaceHandle(int id) {
        return null;
    }

    @Override
    public final void releaseSurfaceHandle(ScriptModeOps target) {}

    @Override
    public final boolean isOpen() {
        return false;
    }

    /**
     * The masked drawing methods cast any BlendSource back to InstructionHandlers and read its
     * inputs and outputs as per-row starts and widths, so they accept only shapes made here.
     */
    @Override
    public final BlendSource createBlendSource(int maskWidth, int maskHeight, int[] rowStarts, int[] rowWidths) {
        return new InstructionHandlers(maskWidth, maskHeight, rowStarts, rowWidths);
    }

    /**
     * Copies a w by h block starting at (x, y) into a new array and wraps it as an ArgbSprite when
     * withAlpha is set, otherwise as an OpaqueSprite. There is no clipping, so the block must lie
     * inside the surface.
     */
    @Override
    public final SpriteRenderer createImageRegion(int x, int y, int w, int h, boolean withAlpha) {
        if (pixels == null) {
            throw new IllegalStateException("");
        }
        int[] copy = new int[w * h];
        // source walks the surface; after each row it skips width - w entries to reach column x of
        // the next row.
        int source = y * width + x;
        int rowSkip = width - w;
        int row = 0;
        while (true) {
            if (row >= h) {
                if (withAlpha) {
                    return new ArgbSprite(this, copy, w, h);
                }
                return new OpaqueSprite(this, copy, w, h);
            }
            int rowStart = w * row;
            for (int column = 0; column < w; column++) {
                copy[column + rowStart] = pixels[source++];
            }
            source += rowSkip;
            row++;
        }
    }

    /**
     * Writes color without blending into each row span of the mask shape placed at (x, y), clipped
     * to the clip rectangle.
     */
    @Override
    public final void drawRaster(int color, BlendSource shape, int x, int y) {
        if (pixels != null) {
            InstructionHandlers mask = (InstructionHandlers) shape;
            int[] starts = mask.inputs;
            int[] widths = mask.outputs;
            int endRow;
            // endRow and startRow are mask row indices. For y -3 with clipTop 0, mask rows 0 to 2
            // are skipped and drawing starts on surface row 0 with mask row 3.
            if (clipBottom < starts.length + y) {
                endRow = clipBottom - y;
            } else {
                endRow = starts.length;
            }
            int startRow;
            if (clipTop > y) {
                startRow = clipTop - y;
                y = clipTop;
            } else {
                startRow = 0;
            }
            if (endRow - startRow > 0) {
                // rowOffset is the index of column 0 on the current surface row and advances by
                // width for each mask row.
                int rowOffset = width * y;
                for (int row = startRow; row < endRow; row++) {
                    int left = x + starts[row];
                    int span = widths[row];
                    if (clipLeft > left) {
                        span -= clipLeft - left;
                        left = clipLeft;
                    }
                    // A span that clipping leaves empty or negative makes the count loop run zero
                    // times.
                    if (clipRight < left + span) {
                        span = clipRight - left;
                    }
                    int index = left + rowOffset;
                    for (int count = -span; count < 0; count++) {
                        pixels[index++] = color;
                    }
                    rowOffset += width;
                }
            }
        }
    }

    @Override
    public final void setTextureBinding(int color, int distance, int density) {
        for (int index = 0; index < rasterLayers.length; index++) {
            RasterLayer layer = rasterLayers[index];
            // Same clamping and fog switch as setFog.
            layer.fogColor = color & 0xffffff;
            int red = layer.fogColor >>> 16 & 0xff;
            if (red < 2) {
                red = 2;
            }
            int green = layer.fogColor >> 8 & 0xff;
            if (green < 2) {
                green = 2;
            }
            int blue = layer.fogColor & 0xff;
            if (blue < 2) {
                blue = 2;
            }
            layer.fogColor = red << 16 | green << 8 | blue;
            if (distance < 0) {
                layer.fogEnabled = false;
            } else {
                layer.fogEnabled = true;
            }
        }
    }

    /**
     * Combines the two arguments with bitwise OR: 0xff000000 and 0x00123456 give 0xff123456.
     */
    @Override
    public final int getPixel(int first, int second) {
        return first | second;
    }

    @Override
    public final TerrainHeightMap createTerrain(int columns, int rows, int[][] heights, int[][] shades, int tileSize, int baseX, int baseY) {
        return new TerrainRenderer(this, baseX, baseY, columns, rows, heights, shades, tileSize);
    }

    /**
     * Returns the calling thread's layer transform object itself, not a copy.
     */
    @Override
    public final AffineMatrix getViewport() {
        return getLayer(Thread.currentThread()).transform;
    }

    @Override
    public final BaseSprite createLight(int x, int y, int w, int h, int color, float scale) {
        return null;
    }

    @Override
    public final void setLights(int count, BaseSprite[] sprites) {}

    /**
     * Binds layer index to the calling thread, which is how getLayer later finds it.
     */
    private final void resetLayer(int index) {
        rasterLayers[index].bindThread(Thread.currentThread(), (byte) -84);
    }

    /**
     * Linear search by thread identity. It returns null when the thread has no layer, and callers
     * such as setDepthTest dereference the result directly.
     */
    final RasterLayer getLayer(Runnable thread) {
        for (int index = 0; index < layerCount; index++) {
            if (rasterLayers[index].thread == thread) {
                return rasterLayers[index];
            }
        }
        return null;
    }

    /**
     * Renders the particles of system.worldState into whichever buffers exist, using the current
     * particle setting.
     */
    @Override
    public final void applyOption(GameUtils system) {
        renderModels(pixels != null, depthBuffer != null, false, system, Options.current.particleSetting);
    }

    private final void renderModels(boolean drawPixels, boolean drawDepth, boolean flag, GameUtils system, CyclingColor setting) {
        RasterLayer layer = getLayer(Thread.currentThread());
        DoublyLinkedNode sentinel = system.worldState.sentinel;
        // The list is circular with a sentinel: iteration starts at sentinel.next2 and stops on
        // returning to the sentinel, so an empty list draws nothing.
        for (DoublyLinkedNode node = sentinel.next2; node != sentinel; node = node.next2) {
            Particle particle = (Particle) node;
            // Particle coordinates are fixed point with 12 fraction bits, and >> 12 keeps the
            // whole part, so x 8192 becomes 2.
            int px = particle.x >> 12;
            int py = particle.y >> 12;
            int pz = particle.z >> 12;
            // Clip z and w are computed first, so particles with clipZ < -clipW or clipZ beyond
            // the layer's cullDepth are dropped before x and y are worked out.
            float clipZ = px * viewMatrix.values[2] + py * viewMatrix.values[6] + viewMatrix.values[10] * pz + viewMatrix.values[14];
            float clipW = viewMatrix.values[15] + (viewMatrix.values[11] * pz + (viewMatrix.values[7] * py + px * viewMatrix.values[3]));
            if (!(clipZ < -clipW)) {
                // depth is scaleX * z / w + offsetX, the same mapping that scale sets up for the
                // rasterizers.
                float depth = scaleX * clipZ / clipW + offsetX;
                if (!(clipZ > layer.cullDepth)) {
                    float clipX = viewMatrix.values[12] + (py * viewMatrix.values[4] + px * viewMatrix.values[0] + viewMatrix.values[8] * pz);
                    float clipY = viewMatrix.values[13] + (pz * viewMatrix.values[9] + (py * viewMatrix.values[5] + viewMatrix.values[1] * px));
                    // A particle is kept only when its centre lies inside the x and y clip range;
                    // a particle partly on screen with its centre outside is skipped.
                    if (!(clipX < -clipW) && !(clipX > clipW) && !(clipY < -clipW) && !(clipY > clipW)) {
                        // The screen radius comes from projecting a second point, offset by size
                        // times the x and w entries of modelMatrix's first column, and taking the
                        // distance in screen x. size is capacity / 4096, so capacity 8192 gives 2
                        // units.
                        float size = particle.capacity / 4096.0F;
                        float edgeX = clipX + modelMatrix.values[0] * size;
                        float edgeW = size * modelMatrix.values[3] + clipW;
                        // Screen position is the centre plus the normalised position times the
                        // focal length: clipX 0.5 with clipW 1, focalX 320 and centerX 320 gives
                        // screenX 480.
                        float screenX = centerX + clipX * focalX / clipW;
                        float screenY = clipY * focalY / clipW + centerY;
                        float edgeScreenX = centerX + edgeX * focalX / edgeW;
                        renderSector(drawPixels, drawDepth, flag, particle, (int) screenX, (int) screenY, depth,
                                (int) (edgeScreenX < screenX ? screenX - edgeScreenX : edgeScreenX - screenX));
                    }
                }
            }
        }
    }

    /**
     * Draws one particle at screen (x, y) with the given depth and radius, either as a flat disc
     * or as a square sprite of its texture.
     */
    private final void renderSector(boolean drawPixels, boolean drawDepth, boolean flag, Particle particle, int x, int y, float depth, int radius) {
        int textureId = particle.state;
        int halfSize = radius;
        int size = radius << 1;
        // A state of -1 draws a plain disc in blend mode 1, using the particle's elapsed value as
        // the colour; it is depth-tested only when depth is being drawn.
        if (-1 == textureId) {
            fillDepthCircle(drawDepth, x, y, depth, halfSize, particle.elapsed, 1);
        } else {
            // cachedTexture skips the lookup when the texture repeats; otherwise textureCache is
            // consulted, and on a miss the texels are built and wrapped. If getCachedPixels
            // returns null the particle is skipped and nothing is cached.
            if (textureId != cachedTexture) {
                SpriteRenderer sprite = (SpriteRenderer) textureCache.get((long) textureId);
                if (sprite == null) {
                    int[] texels = getCachedPixels(textureId, owner.lookup(textureId, 0).id);
                    if (texels == null) {
                        return;
                    }
                    int textureSize = getTexture(textureId);
                    sprite = createAlphaImage(texels, 0, textureSize, textureSize, textureSize, 105789167);
                    textureCache.put(sprite, textureId);
                }
                cachedTexture = textureId;
                cachedSprite = sprite;
            }
            // size becomes 2 * radius + 1, so the sprite covers x - radius to x + radius
            // inclusive; radius 5 gives an 11 by 11 sprite placed at x - 5.
            size++;
            ((TriangleRasterizer2) cachedSprite).drawSprite(drawPixels, drawDepth, flag, x - halfSize, y - halfSize, depth, size, size, 0, particle.elapsed, 1, 1, false);
        }
    }

    /**
     * Draws a textured sprite of 2 * halfWidth by 2 * halfHeight centred on (x, y), or a disc when
     * there is no usable texture.
     */
    final void drawSpriteAt(boolean drawPixels, boolean drawDepth, boolean flag, int x, int y, float depth, int halfWidth, int halfHeight,
            int textureId, int color, int frame, int mode) {
        // A zero half-width or half-height draws nothing.
        if (halfWidth != 0 && halfHeight != 0) {
            // Texture id 65535, and any material marked untextured, skip the sprite and fall
            // through to a disc of radius halfWidth in the given colour and mode.
            if (textureId != 65535) {
                MaterialInfo material = owner.lookup(textureId, 1695034515);
                if (!material.untextured) {
                    // Lookup and caching match renderSector. The sprite's last flag is set for
                    // every material mode except 2.
                    if (textureId != cachedTexture) {
                        SpriteRenderer sprite = (SpriteRenderer) textureCache.get((long) textureId);
                        if (sprite == null) {
                            int[] texels = getCachedPixels(textureId, material.id);
                            if (texels == null) {
                                return;
                            }
                            int textureSize = getTexture(textureId);
                            sprite = createAlphaImage(texels, 0, textureSize, textureSize, textureSize, 2014032256);
                            textureCache.put(sprite, textureId);
                        }
                        cachedTexture = textureId;
                        cachedSprite = sprite;
                    }
                    ((TriangleRasterizer2) cachedSprite)
                            .drawSprite(drawPixels, drawDepth, flag, x - halfWidth, y - halfHeight, depth, halfWidth << 1, halfHeight << 1, frame, color, mode, 1, material.mode != 2);
                    return;
                }
            }
            fillDepthCircle(drawDepth, x, y, depth, halfWidth, color, mode);
        }
    }

    /**
     * Returns the low 16 bits of the material's averageColor.
     */
    final int getMaterialFlags(int textureId) {
        return owner.lookup(textureId, 2099649978).averageColor & 0xffff;
    }

    final void setBuffers(int newWidth, int newHeight, int[] newPixels, float[] newDepth) {
        // Size and arrays are set before endFrame and clearBuffer, which reset the clip and the
        // viewport to the new full surface and rebuild rasterizer state from them. The pixel array
        // needs at least width * height entries. A null depth array turns off depth clearing and
        // depth writes from drawShadedTriangle.
        width = newWidth;
        height = newHeight;
        pixels = newPixels;
        depthBuffer = newDepth;
        // Every layer is reset first; endFrame and clearBuffer then rebuild the clip, the viewport
        // and the row offset tables for the new size.
        for (int index = 0; index < layerCount; index++) {
            rasterLayers[index].reset(-455629367);
        }
        endFrame();
        clearBuffer();
    }

    /**
     * Loads matrix into modelMatrix, then recomputes the combined matrix, the frustum planes and
     * the cull values.
     */
    @Override
    public final void setMatrixState(Matrix4 matrix) {
        modelMatrix.set(matrix);
        updateCamera();
    }

    /**
     * Builds a new Matrix4 from modelMatrix on every call.
     */
    @Override
    public final Matrix4 getProjectionMatrix() {
        return new Matrix4(modelMatrix);
    }

    @Override
    public final void setGamma(float value) {
        // setGamma, setBrightness and setFogDensity all store into alpha as a fraction of 65535. For
        // example, 0.5 gives 32767.
        alpha = (int) (65535.0F * value);
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void setRenderState(int flag) {}

    /**
     * Rebuilds everything that depends on the view transform and modelMatrix and copies the cull
     * values into every layer.
     */
    private final void updateCamera() {
        // viewMatrix is projectionMatrix, taken from the current view transform, multiplied by
        // modelMatrix. This must rerun whenever either input changes, and setViewMatrix and
        // setMatrixState both call it.
        projectionMatrix.setFromAffine(currentThreadMatrix);
        viewMatrix.set(projectionMatrix);
        viewMatrix.multiplyBy(modelMatrix);
        // Planes go into fixed slots: 0 left, 1 bottom, 2 top, 3 right, 4 near, 5 far.
        viewMatrix.getLeftPlane(frustumPlanes[0]);
        viewMatrix.getBottomPlane(frustumPlanes[1]);
        viewMatrix.getTopPlane(frustumPlanes[2]);
        viewMatrix.getRightPlane(frustumPlanes[3]);
        viewMatrix.getNearPlane(frustumPlanes[4]);
        viewMatrix.getFarPlane(frustumPlanes[5]);
        float far = modelMatrix.getFar();
        // cullDepth is modelMatrix's z row applied at distance far - 255, and fadeRange is that
        // row's span over the last 255 units. With values[10] 1, values[14] 0 and far 1000 they
        // are 745 and 255. renderModels drops particles whose clip z exceeds cullDepth.
        float cullDepth = modelMatrix.values[10] * (far - 255.0F) + modelMatrix.values[14];
        float fadeRange = modelMatrix.values[10] * far + modelMatrix.values[14] - cullDepth;
        for (int index = 0; index < layerCount; index++) {
            RasterLayer layer = rasterLayers[index];
            layer.cullDepth = cullDepth;
            layer.fadeRange = fadeRange;
        }
    }

    /**
     * Keeps a reference to transform rather than a copy, so later changes to that object take
     * effect the next time updateCamera runs.
     */
    @Override
    public final void setViewMatrix(AffineMatrix transform) {
        currentThreadMatrix = transform;
        updateCamera();
    }

    /**
     * Copies a w by h block from (x, y) into a new row-major array with no clipping, and throws
     * IllegalStateException when there is no pixel array.
     */
    @Override
    public final int[] grabRegion(int x, int y, int w, int h) {
        if (pixels == null) {
            throw new IllegalStateException("");
        }
        int[] block = new int[w * h];
        int target = 0;
        for (int row = 0; row < h; row++) {
            int rowOffset = x + width * (y + row);
            for (int column = 0; column < w; column++) {
                block[target++] = pixels[column + rowOffset];
            }
        }
        return block;
    }

    @Override
    public final void drawLocModel(LocModel shader) {}

    /**
     * Recomputes the viewport-derived values and pushes them, with the clip size, into every
     * layer's rasterizer, then fills each rasterizer's row offset table.
     */
    private final void resetRenderState() {
        int clipWidth = clipRight - clipLeft;
        int clipHeight = clipBottom - clipTop;
        // focalX and focalY are half the viewport size; a 200 by 100 viewport gives 100 and 50.
        float halfWidth = focalX = clipLeft2 / 2.0F;
        float halfHeight = focalY = clipTop2 / 2.0F;
        centerX = halfWidth + originX;
        centerY = halfHeight + originY;
        for (int index = 0; index < layerCount; index++) {
            Monitor rasterizer = rasterLayers[index].rasterizer;
            rasterizer.halfWidth = halfWidth;
            rasterizer.halfHeight = halfHeight;
            // Rasterizer centres are relative to the clip's top-left corner, matching the
            // clip-local vertices that drawShadedTriangle passes.
            rasterizer.centerX = centerX - clipLeft;
            rasterizer.centerY = centerY - clipTop;
            rasterizer.clipWidth = clipWidth;
            rasterizer.clipHeight = clipHeight;
        }
        // rowOffsets[r] is the surface index of the clip's left column on clip row r. With width
        // 640 and clip corner (10, 20), entry 0 is 12810 and entry 1 is 13450. Each table must
        // hold at least the clip height.
        int rowOffset = clipTop * width + clipLeft;
        for (int row = clipTop; row < clipBottom; row++) {
            for (int index = 0; index < layerCount; index++) {
                rasterLayers[index].rasterizer.rowOffsets[row - clipTop] = rowOffset;
            }
            rowOffset += width;
        }
    }

    @Override
    public final void flush() {}

    @Override
    public final boolean isInitialized() {
        return false;
    }

    /**
     * Draws a solid line from (x, y) to (endX, endY), limited to the spans of the mask shape at
     * (maskX, maskY), in the same three modes as drawHorizontalLine.
     */
    @Override
    public final void drawMaskedRect(int x, int y, int endX, int endY, int color, int mode, BlendSource shape, int maskX, int maskY) {
        if (pixels != null) {
            InstructionHandlers mask = (InstructionHandlers) shape;
            int[] starts = mask.inputs;
            int[] widths = mask.outputs;
            int minRow = clipTop > maskY ? clipTop : maskY;
            int maxRow = clipBottom < maskY + starts.length ? clipBottom : maskY + starts.length;
            int dx = endX - x;
            int dy = endY - y;
            // The end swap matches drawSpan, so the major axis always steps forward.
            if (dx + dy < 0) {
                x += dx;
                dx = -dx;
                y += dy;
                dy = -dy;
            }
            if (dx > dy) {
                int yFixed = (y << 16) + 32768;
                int slope = (int) Math.floor(0.5 + (double) (dy << 16) / dx);
                int lastX = dx + x;
                // The major axis is cut to the clip before the loop, and moving the start also
                // advances yFixed by the skipped steps. For x -5, clipLeft 0 and slope 32768,
                // yFixed moves 2.5 rows down.
                if (x < clipLeft) {
                    yFixed += (clipLeft - x) * slope;
                    x = clipLeft;
                }
                if (lastX >= clipRight) {
                    lastX = clipRight - 1;
                }
                int opacity = color >>> 24;
                if (mode != 0 && (mode != 1 || 255 != opacity)) {
                    if (1 == mode) {
                        int premultiplied = (opacity << 24)
                                + ((opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00));
                        int inverse = 256 - opacity;
                        for (; x <= lastX; x++) {
                            int row = yFixed >> 16;
                            int maskRow = row - maskY;
                            // Rows outside minRow to maxRow are skipped before the mask arrays are
                            // indexed.
                            if (row >= minRow && row < maxRow) {
                                int left = starts[maskRow] + maskX;
                                if (x >= left && x < widths[maskRow] + left) {
                                    int index = x + width * row;
                                    int pixel = pixels[index];
                                    pixels[index] = ((pixel & 0xff00) * inverse >> 8 & 0xff00)
                                            + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + premultiplied;
                                }
                            }
                            yFixed += slope;
                        }
                        return;
                    }
                    if (2 == mode) {
                        for (; x <= lastX; x++) {
                            int row = yFixed >> 16;
                            int maskRow = row - maskY;
                            if (row >= minRow && row < maxRow) {
                                int left = starts[maskRow] + maskX;
                                if (x >= left && x < left + widths[maskRow]) {
                                    int index = x + row * width;
                                    int pixel = pixels[index];
                                    int sum = color + pixel;
                                    int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                                    int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                    pixels[index] = sum - carry | carry - (carry >>> 8);
                                }
                            }
                            yFixed += slope;
                        }
                        return;
                    }
                    throw new IllegalArgumentException();
                }
                for (; x <= lastX; x++) {
                    int row = yFixed >> 16;
                    int maskRow = row - maskY;
                    if (row >= minRow && row < maxRow) {
                        int left = starts[maskRow] + maskX;
                        if (x >= left && x < widths[maskRow] + left) {
                            pixels[width * row + x] = color;
                        }
                    }
                    yFixed += slope;
                }
                return;
            }
            int xFixed = (x << 16) + 32768;
            int slope = (int) Math.floor((double) (dx << 16) / dy + 0.5);
            int lastY = dy + y;
            // In the steep branch the rows are cut to minRow and maxRow up front, which keeps
            // maskRow inside the mask. The loop then only tests columns against the clip and the
            // span.
            if (y < minRow) {
                xFixed += (minRow - y) * slope;
                y = minRow;
            }
            if (lastY >= maxRow) {
                lastY = maxRow - 1;
            }
            int opacity = color >>> 24;
            if (mode != 0 && (1 != mode || opacity != 255)) {
                if (mode == 1) {
                    int premultiplied = (opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + (opacity * (color & 0xff00) >> 8 & 0xff00)
                            + (opacity << 24);
                    int inverse = 256 - opacity;
                    for (; y <= lastY; y++) {
                        int column = xFixed >> 16;
                        int maskRow = y - maskY;
                        int left = maskX + starts[maskRow];
                        if (column >= clipLeft && column < clipRight && column >= left && column < widths[maskRow] + left) {
                            int index = width * y + column;
                            int pixel = pixels[index];
                            pixels[y * width + column] = ((pixel & 0xff00) * inverse >> 8 & 0xff00)
                                    + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + premultiplied;
                        }
                        xFixed += slope;
                    }
                    return;
                }
                if (mode == 2) {
                    for (; y <= lastY; y++) {
                        int column = xFixed >> 16;
                        int maskRow = y - maskY;
                        int left = maskX + starts[maskRow];
                        if (column >= clipLeft && column < clipRight && column >= left && column < left + widths[maskRow]) {
                            int index = width * y + column;
                            int pixel = pixels[index];
                            int sum = pixel + color;
                            int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                            int carry = (sum - low & 0x10000) + (low & 0x1000100);
                            pixels[index] = sum - carry | carry - (carry >>> 8);
                        }
                        xFixed += slope;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (; y <= lastY; y++) {
                int column = xFixed >> 16;
                int maskRow = y - maskY;
                int left = starts[maskRow] + maskX;
                if (column >= clipLeft && column < clipRight && column >= left && column < widths[maskRow] + left) {
                    pixels[width * y + column] = color;
                }
                xFixed += slope;
            }
        }
    }

    /**
     * Clearing spriteCache forces every texel buffer to be rebuilt on its next getCachedPixels
     * call.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        spriteCache.clear();
    }

    /**
     * Returns the calling thread's layer matrix object itself.
     */
    @Override
    public final Matrix4 getModelMatrix() {
        return getLayer(Thread.currentThread()).matrix;
    }

    @Override
    public final LocModel lerpMatrix(LocModel first, LocModel second, float ratio, LocModel target) {
        return null;
    }

    /**
     * Pairs with setChannel, but only the colour returns to its saved value; fogDistance and
     * fogDensity keep what setChannel wrote.
     */
    @Override
    public final void popState() {
        for (int index = 0; index < rasterLayers.length; index++) {
            rasterLayers[index].fogColor = rasterLayers[index].savedFogColor;
            rasterLayers[index].fogOverridden = false;
        }
    }

    /**
     * Rasterizes one triangle through the calling thread's layer, with per-vertex depth and
     * colour.
     */
    @Override
    public final void drawShadedTriangle(int x0, int y0, float z0, int x1, int y1, float z1, int x2, int y2, float z2, int color0, int color1,
            int color2, int mode) {
        // Draws into whichever of the pixel and depth buffers exist, and returns at once when
        // neither does.
        boolean drawPixels = pixels != null;
        boolean drawDepth = depthBuffer != null;
        if (drawPixels || drawDepth) {
            Monitor rasterizer = getLayer(Thread.currentThread()).rasterizer;
            // active is cleared while the rasterizer draws and set again afterwards.
            rasterizer.active = false;
            int localX0 = x0 - clipLeft;
            int localX1 = x1 - clipLeft;
            int localX2 = x2 - clipLeft;
            int localY0 = y0 - clipTop;
            int localY1 = y1 - clipTop;
            int localY2 = y2 - clipTop;
            // clipEdges is set when any shifted x lies outside 0 to clipWidth; y is not tested.
            rasterizer.clipEdges = localX0 < 0 || localX0 > rasterizer.clipWidth || localX1 < 0 || localX1 > rasterizer.clipWidth || localX2 < 0
                    || localX2 > rasterizer.clipWidth;
            // Only color0's alpha chooses the path. Mode 1 passes 255 minus that alpha as the
            // rasterizer alpha, mode 2 passes a fixed 128 with additive set, and mode 0 or opaque
            // mode 1 passes 0.
            int opacity = color0 >>> 24;
            if (mode != 0 && (mode != 1 || 255 != opacity)) {
                if (1 == mode) {
                    rasterizer.alpha = 255 - opacity;
                    rasterizer.additive = false;
                    rasterizer.drawTriangle(drawPixels, drawDepth, false, localY0, localY1, localY2, localX0, localX1, localX2, z0, z1, z2, color0,
                            color1, color2);
                } else {
                    if (2 != mode) {
                        throw new IllegalArgumentException();
                    }
                    rasterizer.alpha = 128;
                    rasterizer.additive = true;
                    rasterizer.drawTriangle(drawPixels, drawDepth, false, localY0, localY1, localY2, localX0, localX1, localX2, z0, z1, z2, color0,
                            color1, color2);
                }
            } else {
                rasterizer.alpha = 0;
                rasterizer.additive = false;
                rasterizer.drawTriangle(drawPixels, drawDepth, false, localY0, localY1, localY2, localX0, localX1, localX2, z0, z1, z2, color0,
                        color1, color2);
            }
            rasterizer.active = true;
        }
    }

    /**
     * Transforms (x, y, z) by viewMatrix and writes screen x and y after dividing by clip w.
     * out[2] is projectionMatrix's z row applied to the point, with no division. There is no range
     * check, so a point with clip w 0 gives infinite or NaN coordinates.
     */
    @Override
    public final void projectPoint(float x, float y, float z, float[] out) {
        float clipW = viewMatrix.values[11] * z + (x * viewMatrix.values[3] + viewMatrix.values[15] + y * viewMatrix.values[7]);
        float clipX = z * viewMatrix.values[8] + (viewMatrix.values[12] + viewMatrix.values[0] * x + y * viewMatrix.values[4]);
        float clipY = viewMatrix.values[5] * y + (viewMatrix.values[1] * x + viewMatrix.values[13]) + viewMatrix.values[9] * z;
        float depth = x * projectionMatrix.values[2] + projectionMatrix.values[14] + projectionMatrix.values[6] * y + projectionMatrix.values[10] * z;
        // With clipX 1, clipW 2, focalX 320 and centerX 320, out[0] is 480.
        out[0] = clipX * focalX / clipW + centerX;
        out[1] = centerY + focalY * clipY / clipW;
        out[2] = depth;
    }

    // Like projectPoint, but yields NaN for points outside the view volume.
    @Override
    public final void unprojectPoint(float x, float y, float z, float[] out) {
        float clipZ = z * viewMatrix.values[10] + (viewMatrix.values[2] * x + viewMatrix.values[14] + viewMatrix.values[6] * y);
        float clipW = z * viewMatrix.values[11] + (viewMatrix.values[15] + viewMatrix.values[3] * x + y * viewMatrix.values[7]);
        // The tests run z, then x, then y, and stop at the first failure. A point exactly on a
        // boundary counts as inside because the comparisons are strict.
        if (!(clipZ < -clipW) && !(clipZ > clipW)) {
            float clipX = viewMatrix.values[12] + x * viewMatrix.values[0] + y * viewMatrix.values[4] + z * viewMatrix.values[8];
            if (!(clipX < -clipW) && !(clipX > clipW)) {
                float clipY = viewMatrix.values[5] * y + (viewMatrix.values[13] + x * viewMatrix.values[1]) + viewMatrix.values[9] * z;
                if (!(clipY < -clipW) && !(clipY > clipW)) {
                    float depth = projectionMatrix.values[10] * z + (x * projectionMatrix.values[2] + projectionMatrix.values[14] + projectionMatrix.values[6] * y);
                    out[0] = centerX + clipX * focalX / clipW;
                    out[1] = focalY * clipY / clipW + centerY;
                    out[2] = depth;
                } else {
                    out[2] = Float.NaN;
                    out[1] = Float.NaN;
                    out[0] = Float.NaN;
                }
            } else {
                out[2] = Float.NaN;
                out[1] = Float.NaN;
                out[0] = Float.NaN;
            }
        } else {
            out[2] = Float.NaN;
            out[1] = Float.NaN;
            out[0] = Float.NaN;
        }
    }

    /**
     * Changes fog on the calling thread's layer only, without saving the previous colour or
     * setting fogOverridden, unlike setChannel.
     */
    @Override
    public final void updateChannel(int distance, FogSettings settings) {
        RasterLayer layer = getLayer(Thread.currentThread());
        layer.fogDistance = distance;
        layer.fogColor = settings.color;
        layer.fogDensity = settings.density;
    }

    /**
     * Replaces the whole layer array with count new layers, dropping earlier layers and their
     * thread bindings, so resetLayer must follow before getLayer can find one.
     */
    private final void createLayers(int count) {
        layerCount = count;
        rasterLayers = new RasterLayer[layerCount];
        for (int index = 0; index < layerCount; index++) {
            rasterLayers[index] = new RasterLayer(this);
        }
    }

    @Override
    public final int getHeight() {
        return 0;
    }

    /**
     * Intersects the clip with the given rectangle, so each edge only moves inward. From clip 0,
     * 0, 640, 480, setClipRect(100, -10, 700, 300) gives 100, 0, 640, 300.
     */
    @Override
    public final void setClipRect(int left, int top, int right, int bottom) {
        if (clipLeft < left) {
            clipLeft = left;
        }
        if (clipTop < top) {
            clipTop = top;
        }
        if (clipRight > right) {
            clipRight = right;
        }
        if (clipBottom > bottom) {
            clipBottom = bottom;
        }
        resetRenderState();
    }

    /**
     * Same mask handling as setOffset: bit 1 fills with color, bit 2 clears depth.
     */
    @Override
    public final void setSampleScale(int mask, int color) {
        if ((mask & 1) != 0) {
            drawBox(0, 0, width, height, color, 0);
        }
        if ((mask & 2) != 0) {
            clearDepth();
        }
    }

    /**
     * Same mask handling as setOffset.
     */
    @Override
    public final void setPointSize(int mask, int color) {
        if ((mask & 1) != 0) {
            drawBox(0, 0, width, height, color, 0);
        }
        if ((mask & 2) != 0) {
            clearDepth();
        }
    }

    @Override
    final void setTransform(float left, float right, float top, float bottom, float near, float far) {}

    /**
     * Writes the clip rectangle into bounds, as readPixels does.
     */
    @Override
    public final void writePixels(int[] bounds) {
        bounds[0] = clipLeft;
        bounds[1] = clipTop;
        bounds[2] = clipRight;
        bounds[3] = clipBottom;
    }

    /**
     * Returns true when the material scrolls along either axis, which is when setMode would move
     * its texels.
     */
    final boolean hasEffect(int textureId) {
        if (owner.lookup(textureId, 212515321).scrollSpeedX == 0 && owner.lookup(textureId, 1397930760).scrollSpeedY == 0) {
            return false;
        }
        return true;
    }

    @Override
    public final AbstractTextRenderer createTextRenderer(TextMetrics metrics, Sprite[] images, boolean antialiased) {
        // widths and heights hold each glyph image's size in the same order as images; every image
        // is read, so a null entry throws NullPointerException.
        int[] widths = new int[images.length];
        int[] heights = new int[images.length];
        int hasAlpha = 0;
        int index = 0;
        while (true) {
            if (index >= images.length) {
                // Antialiased fonts use AlphaSprite when any glyph has an alpha plane. A plain
                // font with any alpha plane throws IllegalArgumentException.
                if (antialiased) {
                    if (hasAlpha != 0) {
                        return new AlphaSprite(this, metrics, images, widths, heights);
                    }
                    return new SpriteRenderer2(this, metrics, images, widths, heights);
                }
                if (hasAlpha != 0) {
                    throw new IllegalArgumentException("");
                }
                return new MaskedSpriteBlitter(this, metrics, images, widths, heights);
            }
            widths[index] = images[index].width;
            heights[index] = images[index].height;
            if (images[index].alpha != null) {
                hasAlpha = 1;
            }
            index++;
        }
    }

    /**
     * Same copy as grabRegion: a w by h block from (x, y) in row-major order, without clipping.
     */
    @Override
    public final int[] readBlock(int x, int y, int w, int h) {
        if (pixels == null) {
            throw new IllegalStateException("");
        }
        int[] block = new int[w * h];
        int target = 0;
        for (int row = 0; row < h; row++) {
            int rowOffset = x + width * (y + row);
            for (int column = 0; column < w; column++) {
                block[target++] = pixels[column + rowOffset];
            }
        }
        return block;
    }

    /**
     * Copies a w by h block from the pixel array, using the same loop as readBlock.
     */
    @Override
    public final int[] readDepth(int x, int y, int w, int h) {
        if (pixels == null) {
            throw new IllegalStateException("");
        }
        int[] block = new int[w * h];
        int target = 0;
        for (int row = 0; row < h; row++) {
            int rowOffset = x + width * (y + row);
            for (int column = 0; column < w; column++) {
                block[target++] = pixels[column + rowOffset];
            }
        }
        return block;
    }

    @Override
    public final void setDepthRange(float near, float far) {
        // Same depth mapping as scale.
        scaleX = far - near;
        offsetX = far + near - 1.0F;
        for (int index = 0; index < layerCount; index++) {
            Monitor rasterizer = rasterLayers[index].rasterizer;
            rasterizer.depthScale = scaleX;
            rasterizer.depthOffset = offsetX;
        }
    }

    /**
     * Sets the calling thread's layer wireframe flag, as setDepthTest does.
     */
    @Override
    public final void setAntialiasing(boolean wireframe) {
        getLayer(Thread.currentThread()).wireframe = wireframe;
    }

    /**
     * Writes color without blending into each span of the shape at (x, y), giving the same output
     * as drawRaster.
     */
    @Override
    public final void drawSourceTinted(int color, BlendSource shape, int x, int y) {
        if (pixels != null) {
            InstructionHandlers mask = (InstructionHandlers) shape;
            int[] starts = mask.inputs;
            int[] widths = mask.outputs;
            int endRow;
            // Same row and span clipping as drawRaster.
            if (clipBottom < starts.length + y) {
                endRow = clipBottom - y;
            } else {
                endRow = starts.length;
            }
            int startRow;
            if (clipTop > y) {
                startRow = clipTop - y;
                y = clipTop;
            } else {
                startRow = 0;
            }
            if (endRow - startRow > 0) {
                int rowOffset = width * y;
                for (int row = startRow; row < endRow; row++) {
                    int left = x + starts[row];
                    int span = widths[row];
                    if (clipLeft > left) {
                        span -= clipLeft - left;
                        left = clipLeft;
                    }
                    if (clipRight < left + span) {
                        span = clipRight - left;
                    }
                    int index = left + rowOffset;
                    for (int count = -span; count < 0; count++) {
                        pixels[index++] = color;
                    }
                    rowOffset += width;
                }
            }
        }
    }

    @Override
    public final void setPosition(float near, float far) {
        // Same depth mapping as scale.
        scaleX = far - near;
        offsetX = far + near - 1.0F;
        for (int index = 0; index < layerCount; index++) {
            Monitor rasterizer = rasterLayers[index].rasterizer;
            rasterizer.depthScale = scaleX;
            rasterizer.depthOffset = offsetX;
        }
    }

    @Override
    public final void blitMask(int x, int y, int w, int h, int background, int foreground, byte[] mask, int maskWidth, int mode) {
        // Same scaling, clipping and mode rules as blitBytes.
        if (pixels != null && w > 0 && h > 0) {
            int maskX = 0;
            int maskY = 0;
            int stepX = (maskWidth << 16) / w;
            // mask.length / maskWidth is the mask height: 64 bytes at width 8 give 8 rows, and
            // with h 4 stepY is 2 << 16, so every second mask row is sampled.
            int stepY = (mask.length / maskWidth << 16) / h;
            int offset = x + y * width;
            int rowSkip = width - w;
            if (h + y > clipBottom) {
                h -= y + h - clipBottom;
            }
            if (y < clipTop) {
                int clipped = clipTop - y;
                h -= clipped;
                offset += clipped * width;
                maskY += clipped * stepY;
            }
            if (x + w > clipRight) {
                int clipped = x + w - clipRight;
                w -= clipped;
                rowSkip += clipped;
            }
            if (x < clipLeft) {
                int clipped = clipLeft - x;
                w -= clipped;
                offset += clipped;
                maskX += stepX * clipped;
                rowSkip += clipped;
            }
            if (mode != 0 && (1 != mode || background >>> 24 != 255 || foreground >>> 24 != 255)) {
                if (1 == mode) {
                    int rowStartX = maskX;
                    for (int row = -h; row < 0; row++) {
                        int maskRow = (maskY >> 16) * maskWidth;
                        for (int column = -w; column < 0; column++) {
                            int source = background;
                            // maskX >> 16 picks the mask column and maskRow is the start of the
                            // mask row, so the byte read is column + row * maskWidth.
                            if (mask[(maskX >> 16) + maskRow] != 0) {
                                source = foreground;
                            }
                            int opacity = source >>> 24;
                            int inverse = 255 - opacity;
                            int pixel = pixels[offset];
                            pixels[offset++] = (opacity * (source & 0xff00) + (pixel & 0xff00) * inverse & 0xff0000)
                                    + ((pixel & 0xff00ff) * inverse + (source & 0xff00ff) * opacity & ~0xff00ff) >> 8;
                            maskX += stepX;
                        }
                        maskY += stepY;
                        maskX = rowStartX;
                        offset += rowSkip;
                    }
                    return;
                }
                if (mode == 2) {
                    int rowStartX = maskX;
                    for (int row = -h; row < 0; row++) {
                        int maskRow = maskWidth * (maskY >> 16);
                        for (int column = -w; column < 0; column++) {
                            int source = background;
                            if (mask[(maskX >> 16) + maskRow] != 0) {
                                source = foreground;
                            }
                            if (source != 0) {
                                int pixel = pixels[offset];
                                int sum = pixel + source;
                                int low = (pixel & 0xff00ff) + (source & 0xff00ff);
                                int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                pixels[offset++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                offset++;
                            }
                            maskX += stepX;
                        }
                        maskY += stepY;
                        maskX = rowStartX;
                        offset += rowSkip;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            int rowStartX = maskX;
            for (int row = -h; row < 0; row++) {
                int maskRow = (maskY >> 16) * maskWidth;
                for (int column = -w; column < 0; column++) {
                    if (mask[(maskX >> 16) + maskRow] != 0) {
                        pixels[offset++] = foreground;
                    } else {
                        pixels[offset++] = background;
                    }
                    maskX += stepX;
                }
                maskY += stepY;
                maskX = rowStartX;
                offset += rowSkip;
            }
        }
    }

    /**
     * Resets the clip to the full surface, as endFrame does.
     */
    @Override
    public final void restoreState() {
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
        resetRenderState();
    }

    /**
     * Resets the clip to the full surface, exactly as restoreState does.
     */
    @Override
    public final void pushState() {
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
        resetRenderState();
    }

    @Override
    public final void beginFrame() {}

    /**
     * Clamps to the surface and replaces the clip, as setBounds does.
     */
    @Override
    public final void setDrawArea(int left, int top, int right, int bottom) {
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (right > width) {
            right = width;
        }
        if (bottom > height) {
            bottom = height;
        }
        clipLeft = left;
        clipRight = right;
        clipTop = top;
        clipBottom = bottom;
        resetRenderState();
    }

    /**
     * Clamps to the surface and replaces the clip, as setBounds does.
     */
    @Override
    public final void fillArea(int left, int top, int right, int bottom) {
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (right > width) {
            right = width;
        }
        if (bottom > height) {
            bottom = height;
        }
        clipLeft = left;
        clipRight = right;
        clipTop = top;
        clipBottom = bottom;
        resetRenderState();
    }

    /**
     * Saves each layer's current colour in savedFogColor, applies the override colour, distance
     * and density to every layer, and marks each layer overridden. A second call before popState
     * saves the colour the first call set, so popState then returns to that colour.
     */
    @Override
    public final void setChannel(int distance, FogSettings settings) {
        for (int index = 0; index < rasterLayers.length; index++) {
            rasterLayers[index].savedFogColor = rasterLayers[index].fogColor;
            rasterLayers[index].fogDistance = distance;
            rasterLayers[index].fogColor = settings.color;
            rasterLayers[index].fogDensity = settings.density;
            rasterLayers[index].fogOverridden = true;
        }
    }

    /**
     * Writes the clip rectangle into bounds, as readPixels does.
     */
    @Override
    public final void writeDepth(int[] bounds) {
        bounds[0] = clipLeft;
        bounds[1] = clipTop;
        bounds[2] = clipRight;
        bounds[3] = clipBottom;
    }

    @Override
    public final void present() {}

    /**
     * Same mask handling as setOffset.
     */
    @Override
    public final void setStencilRef(int mask, int color) {
        if ((mask & 1) != 0) {
            drawBox(0, 0, width, height, color, 0);
        }
        if ((mask & 2) != 0) {
            clearDepth();
        }
    }

    /**
     * Same mask handling as setOffset.
     */
    @Override
    public final void setAlphaTest(int mask, int color) {
        if ((mask & 1) != 0) {
            drawBox(0, 0, width, height, color, 0);
        }
        if ((mask & 2) != 0) {
            clearDepth();
        }
    }

    @Override
    public final void beginViewportEffects(int left, int top, int right, int bottom) {}

    /**
     * Uses the same clipping, blending and eight-pixel fill as drawBox and writes one colour over
     * the whole area.
     */
    @Override
    public final void fillGradient(int x, int y, int w, int h, int color, int mode) {
        if (pixels != null) {
            if (x < clipLeft) {
                w -= clipLeft - x;
                x = clipLeft;
            }
            if (y < clipTop) {
                h -= clipTop - y;
                y = clipTop;
            }
            if (x + w > clipRight) {
                w = clipRight - x;
            }
            if (h + y > clipBottom) {
                h = clipBottom - y;
            }
            if (w > 0 && h > 0 && x <= clipRight && y <= clipBottom) {
                int rowSkip = width - w;
                int offset = y * width + x;
                int opacity = color >>> 24;
                if (mode != 0 && (mode != 1 || 255 != opacity)) {
                    if (1 == mode) {
                        // The mode 1 arithmetic here is the one described in drawBox.
                        int premultiplied = (opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + (opacity * ((color & ~0xff00ff) >>> 8) & ~0xff00ff);
                        int inverse = 256 - opacity;
                        for (int row = 0; row < h; row++) {
                            for (int column = -w; column < 0; column++) {
                                int pixel = pixels[offset];
                                pixels[offset++] = ((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff)
                                        + (inverse * ((pixel & ~0xff00ff) >>> 8) & ~0xff00ff) + premultiplied;
                            }
                            offset += rowSkip;
                        }
                        return;
                    }
                    if (mode == 2) {
                        for (int row = 0; row < h; row++) {
                            for (int column = -w; column < 0; column++) {
                                int pixel = pixels[offset];
                                int sum = color + pixel;
                                int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                                int carry = (sum - low & 0x10000) + (low & 0x1000100);
                                pixels[offset++] = sum - carry | carry - (carry >>> 8);
                            }
                            offset += rowSkip;
                        }
                        return;
                    }
                    throw new IllegalArgumentException();
                }
                int blocks = w >> 3;
                int remainder = w & 7;
                int index = offset - 1;
                for (int row = -h; row < 0; row++) {
                    if (blocks > 0) {
                        int count = blocks;
                        do {
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                            pixels[++index] = color;
                        } while (--count > 0);
                    }
                    if (remainder > 0) {
                        int count = remainder;
                        do {
                            pixels[++index] = color;
                        } while (--count > 0);
                    }
                    index += rowSkip;
                }
            }
        }
    }

    @Override
    public final void uploadRegion(int x, int y, int w, int h, int background, int foreground, byte[] mask, int maskWidth, int mode) {
        // Same scaling, clipping and mode rules as blitBytes.
        if (pixels != null && w > 0 && h > 0) {
            int maskX = 0;
            int maskY = 0;
            int stepX = (maskWidth << 16) / w;
            int stepY = (mask.length / maskWidth << 16) / h;
            int offset = x + y * width;
            int rowSkip = width - w;
            if (h + y > clipBottom) {
                h -= y + h - clipBottom;
            }
            if (y < clipTop) {
                int clipped = clipTop - y;
                h -= clipped;
                offset += clipped * width;
                maskY += clipped * stepY;
            }
            if (x + w > clipRight) {
                int clipped = x + w - clipRight;
                w -= clipped;
                rowSkip += clipped;
            }
            // Left clipping starts the mask part-way in: x -3 with stepX 0x8000 sets maskX to
            // 0x18000, one and a half mask columns, and adds 3 to both offset and rowSkip.
            if (x < clipLeft) {
                int clipped = clipLeft - x;
                w -= clipped;
                offset += clipped;
                maskX += stepX * clipped;
                rowSkip += clipped;
            }
            if (mode != 0 && (1 != mode || background >>> 24 != 255 || foreground >>> 24 != 255)) {
                if (1 == mode) {
                    int rowStartX = maskX;
                    for (int row = -h; row < 0; row++) {
                        int maskRow = (maskY >> 16) * maskWidth;
                        for (int column = -w; column < 0; column++) {
                            int source = background;
                            if (mask[(maskX >> 16) + maskRow] != 0) {
                                source = foreground;
                            }
                            int opacity = source >>> 24;
                            int inverse = 255 - opacity;
                            int pixel = pixels[offset];
                            pixels[offset++] = (opacity * (source & 0xff00) + (pixel & 0xff00) * inverse & 0xff0000)
                                    + ((pixel & 0xff00ff) * inverse + (source & 0xff00ff) * opacity & ~0xff00ff) >> 8;
                            maskX += stepX;
                        }
                        maskY += stepY;
                        maskX = rowStartX;
                        offset += rowSkip;
                    }
                    return;
                }
                if (mode == 2) {
                    int rowStartX = maskX;
                    for (int row = -h; row < 0; row++) {
                        int maskRow = maskWidth * (maskY >> 16);
                        for (int column = -w; column < 0; column++) {
                            int source = background;
                            if (mask[(maskX >> 16) + maskRow] != 0) {
                                source = foreground;
                            }
                            if (source != 0) {
                                int pixel = pixels[offset];
                                int sum = pixel + source;
                                int low = (pixel & 0xff00ff) + (source & 0xff00ff);
                                int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                pixels[offset++] = sum - carry | carry - (carry >>> 8);
                            } else {
                                offset++;
                            }
                            maskX += stepX;
                        }
                        maskY += stepY;
                        maskX = rowStartX;
                        offset += rowSkip;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            int rowStartX = maskX;
            for (int row = -h; row < 0; row++) {
                int maskRow = (maskY >> 16) * maskWidth;
                for (int column = -w; column < 0; column++) {
                    if (mask[(maskX >> 16) + maskRow] != 0) {
                        pixels[offset++] = foreground;
                    } else {
                        pixels[offset++] = background;
                    }
                    maskX += stepX;
                }
                maskY += stepY;
                maskX = rowStartX;
                offset += rowSkip;
            }
        }
    }

    /**
     * Uses the same span stepping and clipping as drawOutline; see the invariants there.
     */
    @Override
    final void fillSpan(int cx, int cy, int radius, int color, int mode) {
        if (pixels != null) {
            if (radius < 0) {
                radius = -radius;
            }
            int top = cy - radius;
            if (top < clipTop) {
                top = clipTop;
            }
            // bottom is one past the last row; cy 10 with radius 2 covers rows 8 to 12 when
            // nothing is clipped.
            int bottom = radius + cy + 1;
            if (bottom > clipBottom) {
                bottom = clipBottom;
            }
            int row = top;
            int radiusSquared = radius * radius;
            int halfSpan = 0;
            int dy = cy - row;
            int outerDistance = dy * dy;
            int innerDistance = outerDistance - dy;
            if (cy > bottom) {
                cy = bottom;
            }
            int opacity = color >>> 24;
            // The mode is checked only after the pixel-array test. With no pixel array even an
            // invalid mode returns quietly; with one, an invalid mode throws even when every row
            // is clipped away.
            if (mode != 0 && (mode != 1 || opacity != 255)) {
                if (mode == 1) {
                    int premultiplied = (opacity << 24)
                            + ((opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + (opacity * (color & 0xff00) >> 8 & 0xff00));
                    int inverse = 256 - opacity;
                    while (row < cy) {
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = 1 + (cx - halfSpan);
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = width * row + left;
                        for (int column = left; column < right; column++) {
                            int pixel = pixels[index];
                            pixels[index++] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                        }
                        row++;
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    int span = radius;
                    int lowerDy = -dy;
                    int base = radiusSquared + lowerDy * lowerDy;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + span;
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = width * row + left;
                        for (int column = left; column <= right; column++) {
                            int pixel = pixels[index];
                            pixels[index++] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                if (mode == 2) {
                    while (row < cy) {
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = cx - halfSpan + 1;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = width * row + left;
                        for (int column = left; column < right; column++) {
                            int pixel = pixels[index];
                            int sum = color + pixel;
                            int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                            int carry = (low & 0x1000100) + (sum - low & 0x10000);
                            pixels[index++] = sum - carry | carry - (carry >>> 8);
                        }
                        row++;
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    int span = radius;
                    int lowerDy = -dy;
                    int base = lowerDy * lowerDy + radiusSquared;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + span;
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = left + row * width;
                        for (int column = left; column <= right; column++) {
                            int pixel = pixels[index];
                            int sum = pixel + color;
                            int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                            int carry = (sum - low & 0x10000) + (low & 0x1000100);
                            pixels[index++] = sum - carry | carry - (carry >>> 8);
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            while (row < cy) {
                for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                int left = cx - halfSpan + 1;
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = halfSpan + cx;
                if (right > clipRight) {
                    right = clipRight;
                }
                int index = left + width * row;
                for (int column = left; column < right; column++) {
                    pixels[index++] = color;
                }
                row++;
                outerDistance -= dy-- + dy;
                innerDistance -= dy + dy;
            }
            int span = radius;
            int lowerDy = row - cy;
            int base = lowerDy * lowerDy + radiusSquared;
            int lowerInner = base - span;
            int lowerOuter = base - lowerDy;
            while (row < bottom) {
                for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                int left = cx - span;
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = cx + span;
                if (right > clipRight - 1) {
                    right = clipRight - 1;
                }
                int index = row * width + left;
                for (int column = left; column <= right; column++) {
                    pixels[index++] = color;
                }
                row++;
                lowerOuter += lowerDy + lowerDy;
                lowerInner += lowerDy++ + lowerDy;
            }
        }
    }

    /**
     * Uses the same span stepping and clipping as drawOutline; see the invariants there.
     */
    @Override
    final void blendSpan(int cx, int cy, int radius, int color, int mode) {
        if (pixels != null) {
            if (radius < 0) {
                // A negative radius is mirrored, so -3 draws the same disc as 3.
                radius = -radius;
            }
            int top = cy - radius;
            if (top < clipTop) {
                top = clipTop;
            }
            int bottom = radius + cy + 1;
            if (bottom > clipBottom) {
                bottom = clipBottom;
            }
            int row = top;
            int radiusSquared = radius * radius;
            int halfSpan = 0;
            int dy = cy - row;
            int outerDistance = dy * dy;
            int innerDistance = outerDistance - dy;
            if (cy > bottom) {
                cy = bottom;
            }
            int opacity = color >>> 24;
            if (mode != 0 && (mode != 1 || opacity != 255)) {
                if (mode == 1) {
                    int premultiplied = (opacity << 24)
                            + ((opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + (opacity * (color & 0xff00) >> 8 & 0xff00));
                    int inverse = 256 - opacity;
                    while (row < cy) {
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = 1 + (cx - halfSpan);
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = width * row + left;
                        for (int column = left; column < right; column++) {
                            int pixel = pixels[index];
                            pixels[index++] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                        }
                        row++;
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    int span = radius;
                    int lowerDy = -dy;
                    int base = radiusSquared + lowerDy * lowerDy;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + span;
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = width * row + left;
                        for (int column = left; column <= right; column++) {
                            int pixel = pixels[index];
                            pixels[index++] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                if (mode == 2) {
                    while (row < cy) {
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = cx - halfSpan + 1;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = width * row + left;
                        for (int column = left; column < right; column++) {
                            int pixel = pixels[index];
                            int sum = color + pixel;
                            int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                            int carry = (low & 0x1000100) + (sum - low & 0x10000);
                            pixels[index++] = sum - carry | carry - (carry >>> 8);
                        }
                        row++;
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    int span = radius;
                    int lowerDy = -dy;
                    int base = lowerDy * lowerDy + radiusSquared;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + span;
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = left + row * width;
                        for (int column = left; column <= right; column++) {
                            int pixel = pixels[index];
                            int sum = pixel + color;
                            int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                            int carry = (sum - low & 0x10000) + (low & 0x1000100);
                            pixels[index++] = sum - carry | carry - (carry >>> 8);
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            while (row < cy) {
                for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                int left = cx - halfSpan + 1;
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = halfSpan + cx;
                if (right > clipRight) {
                    right = clipRight;
                }
                int index = left + width * row;
                for (int column = left; column < right; column++) {
                    pixels[index++] = color;
                }
                row++;
                outerDistance -= dy-- + dy;
                innerDistance -= dy + dy;
            }
            int span = radius;
            int lowerDy = row - cy;
            int base = lowerDy * lowerDy + radiusSquared;
            int lowerInner = base - span;
            int lowerOuter = base - lowerDy;
            while (row < bottom) {
                for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                int left = cx - span;
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = cx + span;
                if (right > clipRight - 1) {
                    right = clipRight - 1;
                }
                int index = row * width + left;
                for (int column = left; column <= right; column++) {
                    pixels[index++] = color;
                }
                row++;
                lowerOuter += lowerDy + lowerDy;
                lowerInner += lowerDy++ + lowerDy;
            }
        }
    }

    @Override
    public final void drawFlat(int x, int y, int length, int color, int mode) {
        // Same clipping and blend rules as drawHorizontalLine.
        if (pixels != null && y >= clipTop && y < clipBottom) {
            if (x < clipLeft) {
                length -= clipLeft - x;
                x = clipLeft;
            }
            if (x + length > clipRight) {
                length = clipRight - x;
            }
            // With width 640, x 5 and y 2 give offset 1285, and step k writes index 1285 + k.
            int offset = x + width * y;
            int opacity = color >>> 24;
            if (mode != 0 && (mode != 1 || opacity != 255)) {
                if (mode == 1) {
                    int premultiplied = (opacity << 24) + (((color & 0xff00) * opacity >> 8 & 0xff00) + (opacity * (color & 0xff00ff) >> 8 & 0xff00ff));
                    int inverse = 256 - opacity;
                    for (int index = 0; index < length; index++) {
                        int pixel = pixels[index + offset];
                        pixels[index + offset] = premultiplied
                                + ((inverse * (pixel & 0xff00) >> 8 & 0xff00) + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff));
                    }
                    return;
                }
                if (mode == 2) {
                    for (int index = 0; index < length; index++) {
                        int pixel = pixels[offset + index];
                        int sum = color + pixel;
                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                        pixels[offset + index] = sum - carry | carry - (carry >>> 8);
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (int index = 0; index < length; index++) {
                pixels[offset + index] = color;
            }
        }
    }

    @Override
    public final void fillRectAlpha(int x, int y, int length, int color, int mode) {
        // Same clipping and blend rules as drawHorizontalLine.
        if (pixels != null && y >= clipTop && y < clipBottom) {
            if (x < clipLeft) {
                length -= clipLeft - x;
                x = clipLeft;
            }
            if (x + length > clipRight) {
                length = clipRight - x;
            }
            // The run stays on row y. A y outside the clip writes nothing, whatever the mode.
            int offset = x + width * y;
            int opacity = color >>> 24;
            if (mode != 0 && (mode != 1 || opacity != 255)) {
                if (mode == 1) {
                    int premultiplied = (opacity << 24) + (((color & 0xff00) * opacity >> 8 & 0xff00) + (opacity * (color & 0xff00ff) >> 8 & 0xff00ff));
                    int inverse = 256 - opacity;
                    for (int index = 0; index < length; index++) {
                        int pixel = pixels[index + offset];
                        pixels[index + offset] = premultiplied
                                + ((inverse * (pixel & 0xff00) >> 8 & 0xff00) + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff));
                    }
                    return;
                }
                if (mode == 2) {
                    for (int index = 0; index < length; index++) {
                        int pixel = pixels[offset + index];
                        int sum = color + pixel;
                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                        pixels[offset + index] = sum - carry | carry - (carry >>> 8);
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (int index = 0; index < length; index++) {
                pixels[offset + index] = color;
            }
        }
    }

    @Override
    public final void plotPoint(int x, int y, int length, int color, int mode) {
        // Same clipping and blend rules as drawVerticalLine.
        if (pixels != null && x >= clipLeft && x < clipRight) {
            if (y < clipTop) {
                length -= clipTop - y;
                y = clipTop;
            }
            if (length + y > clipBottom) {
                length = clipBottom - y;
            }
            // Writes a vertical run of length pixels in column x; with length 1 it touches a
            // single pixel.
            int offset = x + y * width;
            int opacity = color >>> 24;
            if (mode != 0 && (1 != mode || 255 != opacity)) {
                if (mode == 1) {
                    int premultiplied = (opacity * (color & 0xff00) >> 8 & 0xff00) + ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + (opacity << 24);
                    int inverse = 256 - opacity;
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        pixels[index] = (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + ((pixel & 0xff00) * inverse >> 8 & 0xff00) + premultiplied;
                    }
                    return;
                }
                if (2 == mode) {
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        int sum = color + pixel;
                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                        pixels[index] = sum - carry | carry - (carry >>> 8);
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (int step = 0; step < length; step++) {
                pixels[offset + step * width] = color;
            }
        }
    }

    @Override
    public final void copyArea(int left, int top, int right, int bottom) {
        // Same inward-only intersection as setClipRect(int, int, int, int).
        if (clipLeft < left) {
            clipLeft = left;
        }
        if (clipTop < top) {
            clipTop = top;
        }
        if (clipRight > right) {
            clipRight = right;
        }
        if (clipBottom > bottom) {
            clipBottom = bottom;
        }
        resetRenderState();
    }

    @Override
    public final void drawRectAlpha(int x, int y, int length, int color, int mode) {
        // Same clipping and blend rules as drawVerticalLine.
        if (pixels != null && x >= clipLeft && x < clipRight) {
            if (y < clipTop) {
                length -= clipTop - y;
                y = clipTop;
            }
            if (length + y > clipBottom) {
                length = clipBottom - y;
            }
            // Step k writes offset + k * width, one row further down each step.
            int offset = x + y * width;
            int opacity = color >>> 24;
            if (mode != 0 && (1 != mode || 255 != opacity)) {
                if (mode == 1) {
                    int premultiplied = (opacity * (color & 0xff00) >> 8 & 0xff00) + ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + (opacity << 24);
                    int inverse = 256 - opacity;
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        pixels[index] = (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + ((pixel & 0xff00) * inverse >> 8 & 0xff00) + premultiplied;
                    }
                    return;
                }
                if (2 == mode) {
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        int sum = color + pixel;
                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                        pixels[index] = sum - carry | carry - (carry >>> 8);
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (int step = 0; step < length; step++) {
                pixels[offset + step * width] = color;
            }
        }
    }

    @Override
    public final int getMaxLights() {
        return 0;
    }

    // Advances texture scrolling for buffers used since the last call.
    @Override
    public final void setMode(int time) {
        // elapsed is measured from the previous call, or from construction on the first call.
        int elapsed = time - lastTime;
        // Walks every buffer in spriteCache through firstValue and nextValue. Only buffers that
        // getCachedPixels returned since the last call have wrapped set.
        for (PixelBuffer2 buffer = (PixelBuffer2) spriteCache.firstValue(1895439164); buffer != null; buffer = (PixelBuffer2) spriteCache.nextValue(-150689583)) {
            if (buffer.wrapped) {
                buffer.offset += elapsed;
                // Time builds up in units of 50. For example, 130 gives 2 frames and leaves 30 for
                // the next call.
                int frames = buffer.offset / 50;
                if (frames > 0) {
                    // The material is looked up with buffer.width as the texture id, and its size
                    // scales the scroll rates into texel distances.
                    MaterialInfo material = owner.lookup(buffer.width, 1049472051);
                    float size = new Float(material.size);
                    // The scroll distance in texels is elapsed / 1000 * scroll / 64 * size. For
                    // example, elapsed 100, scrollSpeedX 64 and size 128 give 12.8, truncated to 12.
                    buffer.scroll((int) (elapsed / 1000.0F * material.scrollSpeedX / 64.0F * size),
                            (int) (size * (material.scrollSpeedY * (elapsed / 1000.0F) / 64.0F)));
                    // Only whole 50-unit frames are removed, so the remainder carries over. The
                    // distance itself is computed from this call's elapsed time alone.
                    buffer.offset -= 50 * frames;
                }
                // Buffers not drawn since the last call keep wrapped false and are skipped, so their
                // elapsed time stops building.
                buffer.wrapped = false;
            }
        }
        lastTime = time;
        // lastTime is updated before the caches expire, so the next call measures from this one;
        // textureCache is expired first, then spriteCache.
        textureCache.expire(5, -253785523);
        spriteCache.expire(5, -559517412);
    }

    /**
     * Draws a solid line between two points, both ends included. Horizontal and vertical lines go
     * to drawHorizontalLine and drawVerticalLine. Sloped lines step along the longer axis with
     * 16.16 fixed point on the other axis.
     */
    @Override
    public final void drawSpan(int x, int y, int endX, int endY, int color, int mode) {
        if (pixels != null) {
            int dx = endX - x;
            int dy = endY - y;
            if (dy == 0) {
                // A right-to-left horizontal line starts at x + dx with length 1 - dx, so x 10 to
                // endX 7 draws columns 7 to 10.
                if (dx >= 0) {
                    drawHorizontalLine(x, y, 1 + dx, color, mode);
                } else {
                    drawHorizontalLine(x + dx, y, 1 - dx, color, mode);
                }
            } else {
                if (dx != 0) {
                    // The same end swap as in drawGouraudTriangle: afterwards the major-axis delta is never
                    // negative.
                    if (dx + dy < 0) {
                        x += dx;
                        dx = -dx;
                        y += dy;
                        dy = -dy;
                    }
                    if (dx > dy) {
                        int yFixed = (y << 16) + 32768;
                        int slope = (int) Math.floor(0.5 + (double) (dy << 16) / dx);
                        int lastX = dx + x;
                        // The major axis is cut to the clip before stepping, with the minor
                        // coordinate advanced to match; only the minor axis is tested per pixel.
                        if (x < clipLeft) {
                            yFixed += slope * (clipLeft - x);
                            x = clipLeft;
                        }
                        if (lastX >= clipRight) {
                            lastX = clipRight - 1;
                        }
                        int opacity = color >>> 24;
                        if (mode != 0 && (mode != 1 || opacity != 255)) {
                            if (1 == mode) {
                                int premultiplied = (opacity << 24) + ((opacity * (color & 0xff00) >> 8 & 0xff00)
                                        + (opacity * (color & 0xff00ff) >> 8 & 0xff00ff));
                                int inverse = 256 - opacity;
                                for (; x <= lastX; x++) {
                                    int row = yFixed >> 16;
                                    if (row >= clipTop && row < clipBottom) {
                                        int index = x + row * width;
                                        int pixel = pixels[index];
                                        pixels[index] = premultiplied + ((inverse * (pixel & 0xff00) >> 8 & 0xff00)
                                                + ((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff));
                                    }
                                    yFixed += slope;
                                }
                                return;
                            }
                            if (2 == mode) {
                                for (; x <= lastX; x++) {
                                    int row = yFixed >> 16;
                                    if (row >= clipTop && row < clipBottom) {
                                        int index = row * width + x;
                                        int pixel = pixels[index];
                                        int sum = color + pixel;
                                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                                        int carry = (sum - low & 0x10000) + (low & 0x1000100);
                                        pixels[index] = sum - carry | carry - (carry >>> 8);
                                    }
                                    yFixed += slope;
                                }
                                return;
                            }
                            throw new IllegalArgumentException();
                        }
                        for (; x <= lastX; x++) {
                            int row = yFixed >> 16;
                            if (row >= clipTop && row < clipBottom) {
                                pixels[x + row * width] = color;
                            }
                            yFixed += slope;
                        }
                        return;
                    }
                    int xFixed = (x << 16) + 32768;
                    int slope = (int) Math.floor(0.5 + (double) (dx << 16) / dy);
                    int lastY = dy + y;
                    // Example: y -4, clipTop 0, dx 2 and dy 8 give slope 16384, so xFixed moves 4
                    // * 16384, one pixel, before the first row is drawn.
                    if (y < clipTop) {
                        xFixed += (clipTop - y) * slope;
                        y = clipTop;
                    }
                    if (lastY >= clipBottom) {
                        lastY = clipBottom - 1;
                    }
                    int opacity = color >>> 24;
                    if (mode != 0 && (mode != 1 || opacity != 255)) {
                        if (1 == mode) {
                            int premultiplied = ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00)
                                    + (opacity << 24);
                            int inverse = 256 - opacity;
                            for (; y <= lastY; y++) {
                                int column = xFixed >> 16;
                                if (column >= clipLeft && column < clipRight) {
                                    int index = column + width * y;
                                    int pixel = pixels[index];
                                    pixels[column + y * width] = premultiplied + ((inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff)
                                            + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                                }
                                xFixed += slope;
                            }
                            return;
                        }
                        if (2 == mode) {
                            for (; y <= lastY; y++) {
                                int column = xFixed >> 16;
                                if (column >= clipLeft && column < clipRight) {
                                    int index = column + y * width;
                                    int pixel = pixels[index];
                                    int sum = color + pixel;
                                    int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                                    int carry = (sum - low & 0x10000) + (low & 0x1000100);
                                    pixels[index] = sum - carry | carry - (carry >>> 8);
                                }
                                xFixed += slope;
                            }
                            return;
                        }
                        throw new IllegalArgumentException();
                    }
                    for (; y <= lastY; y++) {
                        int column = xFixed >> 16;
                        if (column >= clipLeft && column < clipRight) {
                            pixels[width * y + column] = color;
                        }
                        xFixed += slope;
                    }
                    return;
                }
                if (dy >= 0) {
                    drawVerticalLine(x, y, 1 + dy, color, mode);
                } else {
                    drawVerticalLine(x, y + dy, 1 - dy, color, mode);
                }
            }
        }
    }

    /**
     * Writes color without blending into each span of the shape, giving the same output as
     * drawRaster.
     */
    @Override
    public final void drawSourceAdditive(int color, BlendSource shape, int x, int y) {
        if (pixels != null) {
            InstructionHandlers mask = (InstructionHandlers) shape;
            int[] starts = mask.inputs;
            int[] widths = mask.outputs;
            int endRow;
            // Same row and span clipping as drawRaster.
            if (clipBottom < starts.length + y) {
                endRow = clipBottom - y;
            } else {
                endRow = starts.length;
            }
            int startRow;
            if (clipTop > y) {
                startRow = clipTop - y;
                y = clipTop;
            } else {
                startRow = 0;
            }
            if (endRow - startRow > 0) {
                int rowOffset = width * y;
                for (int row = startRow; row < endRow; row++) {
                    int left = x + starts[row];
                    int span = widths[row];
                    if (clipLeft > left) {
                        span -= clipLeft - left;
                        left = clipLeft;
                    }
                    if (clipRight < left + span) {
                        span = clipRight - left;
                    }
                    int index = left + rowOffset;
                    for (int count = -span; count < 0; count++) {
                        pixels[index++] = color;
                    }
                    rowOffset += width;
                }
            }
        }
    }

    /**
     * Writes color without blending into each span of the shape, giving the same output as
     * drawRaster.
     */
    @Override
    public final void drawSourceMasked(int color, BlendSource shape, int x, int y) {
        if (pixels != null) {
            InstructionHandlers mask = (InstructionHandlers) shape;
            int[] starts = mask.inputs;
            int[] widths = mask.outputs;
            int endRow;
            // Same row and span clipping as drawRaster.
            if (clipBottom < starts.length + y) {
                endRow = clipBottom - y;
            } else {
                endRow = starts.length;
            }
            int startRow;
            if (clipTop > y) {
                startRow = clipTop - y;
                y = clipTop;
            } else {
                startRow = 0;
            }
            if (endRow - startRow > 0) {
                int rowOffset = width * y;
                for (int row = startRow; row < endRow; row++) {
                    int left = x + starts[row];
                    int span = widths[row];
                    if (clipLeft > left) {
                        span -= clipLeft - left;
                        left = clipLeft;
                    }
                    if (clipRight < left + span) {
                        span = clipRight - left;
                    }
                    int index = left + rowOffset;
                    for (int count = -span; count < 0; count++) {
                        pixels[index++] = color;
                    }
                    rowOffset += width;
                }
            }
        }
    }

    /**
     * Returns the material's mode, the same value getCachedPixels checks against 0 and 1.
     */
    final int getBlendMode(int textureId) {
        return owner.lookup(textureId, 1059221897).mode;
    }

    /**
     * Returns a new AffineMatrix built from the stored view transform on every call.
     */
    @Override
    public final AffineMatrix getViewMatrix() {
        return new AffineMatrix(currentThreadMatrix);
    }

    // Dashed vertical line; phase is the position within the dash/gap period.
    private final void drawVLine(int x, int y, int length, int color, int mode, int dash, int gap, int phase) {
        // The column is tested once and each row inside the loop. position advances on every step,
        // clipped or not, so the dash pattern stays tied to the line start. Dash 2, gap 1 and
        // phase 0 give on, on, off, on, on, off.
        if (pixels != null && x >= clipLeft && x < clipRight) {
            int offset = width * y + x;
            int opacity = color >>> 24;
            int period = gap + dash;
            // The remainder brings a phase larger than the period back into range: phase 7 with
            // period 3 starts at position 1.
            int position = phase % period;
            if (mode != 0 && (1 != mode || 255 != opacity)) {
                if (1 == mode) {
                    int premultiplied = (opacity * (color & 0xff00) >> 8 & 0xff00) + ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + (opacity << 24);
                    int inverse = 256 - opacity;
                    int step = 0;
                    while (step < length) {
                        if (step + y >= clipTop && step + y < clipBottom && position < dash) {
                            int index = step * width + offset;
                            int pixel = pixels[index];
                            pixels[index] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + ((pixel & 0xff00) * inverse >> 8 & 0xff00));
                        }
                        step++;
                        position++;
                        position %= period;
                    }
                    return;
                }
                if (mode == 2) {
                    int step = 0;
                    while (step < length) {
                        if (step + y >= clipTop && y + step < clipBottom && position < dash) {
                            int index = step * width + offset;
                            int pixel = pixels[index];
                            int sum = color + pixel;
                            int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                            int carry = (low & 0x1000100) + (sum - low & 0x10000);
                            pixels[index] = sum - carry | carry - (carry >>> 8);
                        }
                        step++;
                        position++;
                        position %= period;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            int step = 0;
            while (step < length) {
                if (step + y >= clipTop && y + step < clipBottom && position < dash) {
                    pixels[step * width + offset] = color;
                }
                step++;
                position++;
                position %= period;
            }
        }
    }

    @Override
    public final void markDirty(int left, int top, int right, int bottom) {
        // Same inward-only intersection as setClipRect(int, int, int, int).
        if (clipLeft < left) {
            clipLeft = left;
        }
        if (clipTop < top) {
            clipTop = top;
        }
        if (clipRight > right) {
            clipRight = right;
        }
        if (clipBottom > bottom) {
            clipBottom = bottom;
        }
        resetRenderState();
    }

    // Dashed horizontal line; phase is the position within the dash/gap period.
    private final void drawHLine(int x, int y, int length, int color, int mode, int dash, int gap, int phase) {
        // The row is tested once and columns per step. With dash 3, gap 2 and phase 4, the line
        // starts in the gap, then draws three pixels, skips two and repeats.
        if (pixels != null && y >= clipTop && y < clipBottom) {
            int offset = y * width + x;
            int opacity = color >>> 24;
            int period = gap + dash;
            int position = phase % period;
            if (mode != 0 && (mode != 1 || 255 != opacity)) {
                if (1 == mode) {
                    int premultiplied = (opacity << 24) + (((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00));
                    int inverse = 256 - opacity;
                    int step = 0;
                    while (step < length) {
                        if (step + x >= clipLeft && step + x < clipRight && position < dash) {
                            int pixel = pixels[offset + step];
                            pixels[offset + step] = premultiplied
                                    + (((pixel & 0xff00ff) * inverse >> 8 & 0xff00ff) + (inverse * (pixel & 0xff00) >> 8 & 0xff00));
                        }
                        step++;
                        position++;
                        position %= period;
                    }
                    return;
                }
                if (mode == 2) {
                    int step = 0;
                    while (step < length) {
                        if (x + step >= clipLeft && step + x < clipRight && position < dash) {
                            int pixel = pixels[offset + step];
                            int sum = color + pixel;
                            int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                            int carry = (sum - low & 0x10000) + (low & 0x1000100);
                            pixels[offset + step] = sum - carry | carry - (carry >>> 8);
                        }
                        step++;
                        position++;
                        position %= period;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            int step = 0;
            while (step < length) {
                if (step + x >= clipLeft && step + x < clipRight && position < dash) {
                    pixels[step + offset] = color;
                }
                step++;
                position++;
                position %= period;
            }
        }
    }

    @Override
    public final Refreshable createViewLayerDefault(int maskWidth, int maskHeight) {
        return new PixelBuffer(maskWidth, maskHeight);
    }

    @Override
    public final int getMaxTextureSize() {
        return 0;
    }

    /**
     * Sets the calling thread's layer wireframe flag, as setDepthTest does.
     */
    @Override
    public final void setVsync(boolean wireframe) {
        getLayer(Thread.currentThread()).wireframe = wireframe;
    }

    @Override
    public final void drawDiagonal(int x, int y, int length, int color, int mode) {
        // Same clipping and blend rules as drawVerticalLine.
        if (pixels != null && x >= clipLeft && x < clipRight) {
            if (y < clipTop) {
                length -= clipTop - y;
                y = clipTop;
            }
            if (length + y > clipBottom) {
                length = clipBottom - y;
            }
            // Each step moves one full row down in column x, so the pixels form a vertical run.
            int offset = x + y * width;
            int opacity = color >>> 24;
            if (mode != 0 && (1 != mode || 255 != opacity)) {
                if (mode == 1) {
                    int premultiplied = (opacity * (color & 0xff00) >> 8 & 0xff00) + ((color & 0xff00ff) * opacity >> 8 & 0xff00ff) + (opacity << 24);
                    int inverse = 256 - opacity;
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        pixels[index] = (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + ((pixel & 0xff00) * inverse >> 8 & 0xff00) + premultiplied;
                    }
                    return;
                }
                if (2 == mode) {
                    for (int step = 0; step < length; step++) {
                        int index = step * width + offset;
                        int pixel = pixels[index];
                        int sum = color + pixel;
                        int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                        int carry = (low & 0x1000100) + (sum - low & 0x10000);
                        pixels[index] = sum - carry | carry - (carry >>> 8);
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            for (int step = 0; step < length; step++) {
                pixels[offset + step * width] = color;
            }
        }
    }

    @Override
    public final boolean isTransparent() {
        return false;
    }

    /**
     * Writes limit into both AnimatedModel statics before the layer check, so they change even
     * when the call throws because more than one layer exists.
     */
    @Override
    public final void setTextureFilter(int limit) {
        AnimatedModel.maxLights = limit;
        AnimatedModel.activeLights = limit;
        if (layerCount > 1) {
            throw new IllegalStateException();
        }
        // The layer array is rebuilt with the same count and layer 0 is bound to the calling
        // thread, so any other thread that held the old binding now gets null from getLayer.
        createLayers(layerCount);
        resetLayer(0);
    }

    @Override
    public final void setBrightness(float value) {
        alpha = (int) (65535.0F * value);
    }

    @Override
    public final void setFogDensity(float value) {
        alpha = (int) (65535.0F * value);
    }

    /**
     * AnimatedModel receives ambient and contrast before faceFlags, an order different from this
     * method's parameters.
     */
    @Override
    public final Renderer2 createMeshInstance(Model2 mesh, int options, int faceFlags, int ambient, int contrast) {
        return new AnimatedModel(this, mesh, options, ambient, contrast, faceFlags);
    }

    // Chooses an alpha sprite when any pixel is partly transparent.
    @Override
    public final SpriteRenderer createImageFromPixels(int[] source, int offset, int scanline, int w, int h, boolean copy) {
        // The scan walks w * h consecutive entries from offset and stops at the first alpha other
        // than 0 or 255; scanline is only passed on to the sprite. Pixels that are all fully
        // opaque or fully transparent give an OpaqueSprite, while a single pixel with alpha 0x80
        // gives an ArgbSprite.
        int hasAlpha = 0;
        int index = offset;
        int row = 0;
        rows: while (row < h) {
            int column = 0;
            while (true) {
                if (column >= w) {
                    row++;
                    // continue rows moves to the next row; after an inner break, the break below
                    // ends both loops.
                    continue rows;
                }
                int opacity = source[index++] >>> 24;
                if (opacity != 0 && opacity != 255) {
                    hasAlpha = 1;
                    break;
                }
                column++;
            }
            break;
        }
        if (hasAlpha != 0) {
            return new ArgbSprite(this, source, offset, scanline, w, h, copy);
        }
        return new OpaqueSprite(this, source, offset, scanline, w, h, copy);
    }

    @Override
    public final ClientHandler createOffscreenTarget() {
        return new ViewHandler(this);
    }

    @Override
    public final void setShadowColor(int color, int distance, int density) {
        for (int index = 0; index < rasterLayers.length; index++) {
            RasterLayer layer = rasterLayers[index];
            // Same clamping and fog switch as setFog.
            layer.fogColor = color & 0xffffff;
            int red = layer.fogColor >>> 16 & 0xff;
            if (red < 2) {
                red = 2;
            }
            int green = layer.fogColor >> 8 & 0xff;
            if (green < 2) {
                green = 2;
            }
            int blue = layer.fogColor & 0xff;
            if (blue < 2) {
                blue = 2;
            }
            layer.fogColor = red << 16 | green << 8 | blue;
            if (distance < 0) {
                layer.fogEnabled = false;
            } else {
                layer.fogEnabled = true;
            }
        }
    }

    @Override
    public final boolean isMultisampled() {
        return false;
    }

    @Override
    public final void setSpotLight(int color, float intensity, float ambient, float dirX, float dirY, float dirZ) {
        // Same scaling and normalisation as setSunLight.
        lightR = (int) (intensity * 65535.0F);
        lightG = (int) (ambient * 65535.0F);
        float length = (float) Math.sqrt(dirY * dirY + dirX * dirX + dirZ * dirZ);
        lightX = (int) (dirX * 65535.0F / length);
        lightY = (int) (65535.0F * dirY / length);
        lightZ = (int) (dirZ * 65535.0F / length);
    }

    // Bit mask of the view volume planes that both points lie outside of.
    @Override
    public final int measureTriangle(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Bits: 1 when both points have x < -w, 2 when both have x > w, 4 for y < -w, 8 for y > w,
        // 0x10 for z < -w and 0x20 for z > w. A nonzero result means both points lie outside one
        // plane, so the whole segment between them does too.
        int outcode = 0;
        float clipZ1 = z1 * viewMatrix.values[10] + (viewMatrix.values[6] * y1 + (x1 * viewMatrix.values[2] + viewMatrix.values[14]));
        float clipZ2 = z2 * viewMatrix.values[10] + (viewMatrix.values[6] * y2 + (viewMatrix.values[14] + x2 * viewMatrix.values[2]));
        float clipW1 = x1 * viewMatrix.values[3] + viewMatrix.values[15] + viewMatrix.values[7] * y1 + z1 * viewMatrix.values[11];
        float clipW2 = x2 * viewMatrix.values[3] + viewMatrix.values[15] + viewMatrix.values[7] * y2 + viewMatrix.values[11] * z2;
        // The z test uses else-if, so at most one of 0x10 and 0x20 is set.
        if (clipZ1 < -clipW1 && clipZ2 < -clipW2) {
            outcode |= 0x10;
        } else if (clipZ1 > clipW1 && clipZ2 > clipW2) {
            outcode |= 0x20;
        }
        float clipX1 = viewMatrix.values[4] * y1 + (viewMatrix.values[12] + viewMatrix.values[0] * x1) + viewMatrix.values[8] * z1;
        float clipX2 = viewMatrix.values[8] * z2 + (x2 * viewMatrix.values[0] + viewMatrix.values[12] + viewMatrix.values[4] * y2);
        if (clipX1 < -clipW1 && clipX2 < -clipW2) {
            outcode |= 1;
        }
        if (clipX1 > clipW1 && clipX2 > clipW2) {
            outcode |= 2;
        }
        float clipY1 = y1 * viewMatrix.values[5] + (viewMatrix.values[1] * x1 + viewMatrix.values[13]) + viewMatrix.values[9] * z1;
        float clipY2 = x2 * viewMatrix.values[1] + viewMatrix.values[13] + y2 * viewMatrix.values[5] + viewMatrix.values[9] * z2;
        if (clipY1 < -clipW1 && clipY2 < -clipW2) {
            outcode |= 4;
        }
        if (clipY1 > clipW1 && clipY2 > clipW2) {
            outcode |= 8;
        }
        return outcode;
    }

    @Override
    public final void setAmbient(int color, int distance, int density) {
        for (int index = 0; index < rasterLayers.length; index++) {
            RasterLayer layer = rasterLayers[index];
            // Same clamping and fog switch as setFog.
            layer.fogColor = color & 0xffffff;
            int red = layer.fogColor >>> 16 & 0xff;
            if (red < 2) {
                red = 2;
            }
            int green = layer.fogColor >> 8 & 0xff;
            if (green < 2) {
                green = 2;
            }
            int blue = layer.fogColor & 0xff;
            if (blue < 2) {
                blue = 2;
            }
            layer.fogColor = red << 16 | green << 8 | blue;
            if (distance < 0) {
                layer.fogEnabled = false;
            } else {
                layer.fogEnabled = true;
            }
        }
    }

    /**
     * With paletted set and no alpha plane, it copies indices and palette into a PalettedSprite.
     * Otherwise it expands the image to ARGB, using the alpha plane when there is one.
     */
    @Override
    public final SpriteRenderer createImageFromIndexed(Sprite image, boolean paletted) {
        int[] palette = image.palette;
        byte[] indices = image.pixels;
        int imageWidth = image.width;
        int imageHeight = image.height;
        TriangleRasterizer2 sprite;
        if (paletted && image.alpha == null) {
            int[] paletteCopy = new int[palette.length];
            byte[] indicesCopy = new byte[imageHeight * imageWidth];
            for (int row = 0; row < imageHeight; row++) {
                int rowStart = row * imageWidth;
                for (int column = 0; column < imageWidth; column++) {
                    indicesCopy[rowStart + column] = indices[column + rowStart];
                }
            }
            for (int index = 0; index < palette.length; index++) {
                paletteCopy[index] = palette[index];
            }
            sprite = new PalettedSprite(this, indicesCopy, paletteCopy, imageWidth, imageHeight);
        } else {
            int[] argb = new int[imageHeight * imageWidth];
            byte[] alphaValues = image.alpha;
            if (alphaValues != null) {
                for (int row = 0; row < imageHeight; row++) {
                    int rowStart = imageWidth * row;
                    for (int column = 0; column < imageWidth; column++) {
                        // Indices are masked with 0xff, so byte -1 reads palette entry 255. The
                        // alpha byte shifted left 24 lands in the top byte, with its sign bits
                        // shifted out.
                        argb[rowStart + column] = palette[indices[rowStart + column] & 0xff] | alphaValues[column + rowStart] << 24;
                    }
                }
                sprite = new ArgbSprite(this, argb, imageWidth, imageHeight);
            } else {
                for (int row = 0; row < imageHeight; row++) {
                    int rowStart = row * imageWidth;
                    for (int column = 0; column < imageWidth; column++) {
                        int rgb = palette[indices[column + rowStart] & 0xff];
                        // Without an alpha plane, palette colour 0 becomes fully transparent and
                        // every other colour is forced opaque: 0x123456 becomes 0xff123456.
                        argb[rowStart + column] = rgb != 0 ? 0xff000000 | rgb : 0;
                    }
                }
                sprite = new OpaqueSprite(this, argb, imageWidth, imageHeight);
            }
        }
        // The image's four offset values are passed to fillRect on whichever sprite was built.
        sprite.fillRect(image.offsetLeft, image.offsetTop, image.offsetRight, image.offsetBottom);
        return sprite;
    }

    @Override
    public final void invalidate() {
        for (int index = 0; index < rasterLayers.length; index++) {
            // Same restore as popState: colour only.
            rasterLayers[index].fogColor = rasterLayers[index].savedFogColor;
            rasterLayers[index].fogOverridden = false;
        }
    }

    @Override
    public final void validate() {
        for (int index = 0; index < rasterLayers.length; index++) {
            // Same restore as popState: colour only.
            rasterLayers[index].fogColor = rasterLayers[index].savedFogColor;
            rasterLayers[index].fogOverridden = false;
        }
    }

    /**
     * Makes an empty w by h sprite, with an alpha channel when withAlpha is set.
     */
    @Override
    public final SpriteRenderer createImage(int w, int h, boolean withAlpha, boolean flag) {
        if (withAlpha) {
            return new ArgbSprite(this, w, h);
        }
        return new OpaqueSprite(this, w, h);
    }

    /**
     * Resets the clip to the full surface, as endFrame does.
     */
    @Override
    public final void resetState() {
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
        resetRenderState();
    }

    @Override
    public final LocModel createLocModel(int first, int second, int third, int fourth, int fifth, int sixth) {
        return null;
    }

    /**
     * & binds tighter than ^, so the result is the bits of mask left clear in flagsIn once bits
     * 0x800 and 0x20000 are forced on. With flagsIn 0, mask 0x801 gives 0x1.
     */
    @Override
    public final int sampleDepth(int flagsIn, int mask) {
        return (flagsIn | 0x20800) & mask ^ mask;
    }

    /**
     * Runs the main constructor, then attaches the canvas as a target of the given size. A failure
     * here prints the trace, disposes the partly built renderer and throws a RuntimeException with
     * an empty message.
     */
    SoftwareRaster(Canvas canvas, ModelLoader4 loader, int canvasWidth, int canvasHeight) {
        this(loader);
        try {
            ensureTarget(canvas, canvasWidth, canvasHeight, 288309230);
            attachCanvas(canvas, (byte) -11);
        } catch (Throwable e) {
            e.printStackTrace();
            dispose(565330132);
            throw new RuntimeException("");
        }
    }

    // Filled circle with an optional depth test against the depth buffer.
    private final void fillDepthCircle(boolean depthTest, int cx, int cy, float depth, int radius, int color, int mode) {
        // Uses the same span stepping as drawOutline; see the invariants there.
        if (pixels != null) {
            if (radius < 0) {
                radius = -radius;
            }
            int top = cy - radius;
            if (top < clipTop) {
                top = clipTop;
            }
            int bottom = 1 + (radius + cy);
            if (bottom > clipBottom) {
                bottom = clipBottom;
            }
            int row = top;
            int radiusSquared = radius * radius;
            int halfSpan = 0;
            int dy = cy - row;
            int outerDistance = dy * dy;
            int innerDistance = outerDistance - dy;
            if (cy > bottom) {
                cy = bottom;
            }
            int opacity = color >>> 24;
            // The mode is checked only after the pixel-array test, so an invalid mode throws only
            // when a pixel array exists.
            if (mode != 0 && (1 != mode || 255 != opacity)) {
                if (1 == mode) {
                    int premultiplied = (opacity * (color & 0xff00ff) >> 8 & 0xff00ff) + ((color & 0xff00) * opacity >> 8 & 0xff00)
                            + (opacity << 24);
                    int inverse = 256 - opacity;
                    while (row < cy) {
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = cx - halfSpan + 1;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = left + row * width;
                        for (int column = left; column < right; column++) {
                            // The test only reads depthBuffer: the disc writes no depth, and with
                            // depthTest false the buffer is never touched. On the renderSector
                            // path, depthTest comes from depthBuffer != null in applyOption.
                            if (!depthTest || depth < depthBuffer[index]) {
                                int pixel = pixels[index];
                                pixels[index] = ((pixel & 0xff00) * inverse >> 8 & 0xff00)
                                        + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + premultiplied;
                            }
                            index++;
                        }
                        row++;
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    int span = radius;
                    int lowerDy = -dy;
                    int base = lowerDy * lowerDy + radiusSquared;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = span + cx;
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = row * width + left;
                        for (int column = left; column <= right; column++) {
                            if (!depthTest || depth < depthBuffer[index]) {
                                int pixel = pixels[index];
                                pixels[index] = ((pixel & 0xff00) * inverse >> 8 & 0xff00)
                                        + (inverse * (pixel & 0xff00ff) >> 8 & 0xff00ff) + premultiplied;
                            }
                            index++;
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                if (2 == mode) {
                    while (row < cy) {
                        for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                        int left = cx - halfSpan + 1;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = cx + halfSpan;
                        if (right > clipRight) {
                            right = clipRight;
                        }
                        int index = left + width * row;
                        for (int column = left; column < right; column++) {
                            if (!depthTest || depth < depthBuffer[index]) {
                                int pixel = pixels[index];
                                int sum = pixel + color;
                                int low = (pixel & 0xff00ff) + (color & 0xff00ff);
                                int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                pixels[index] = sum - carry | carry - (carry >>> 8);
                            }
                            index++;
                        }
                        row++;
                        outerDistance -= dy-- + dy;
                        innerDistance -= dy + dy;
                    }
                    int span = radius;
                    int lowerDy = -dy;
                    int base = radiusSquared + lowerDy * lowerDy;
                    int lowerInner = base - span;
                    int lowerOuter = base - lowerDy;
                    while (row < bottom) {
                        for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                        int left = cx - span;
                        if (left < clipLeft) {
                            left = clipLeft;
                        }
                        int right = span + cx;
                        if (right > clipRight - 1) {
                            right = clipRight - 1;
                        }
                        int index = width * row + left;
                        for (int column = left; column <= right; column++) {
                            if (!depthTest || depth < depthBuffer[index]) {
                                int pixel = pixels[index];
                                int sum = pixel + color;
                                int low = (color & 0xff00ff) + (pixel & 0xff00ff);
                                int carry = (low & 0x1000100) + (sum - low & 0x10000);
                                pixels[index] = sum - carry | carry - (carry >>> 8);
                            }
                            index++;
                        }
                        row++;
                        lowerOuter += lowerDy + lowerDy;
                        lowerInner += lowerDy++ + lowerDy;
                    }
                    return;
                }
                throw new IllegalArgumentException();
            }
            while (row < cy) {
                for (; innerDistance <= radiusSquared || outerDistance <= radiusSquared; outerDistance += halfSpan + halfSpan, innerDistance += halfSpan++ + halfSpan) {}
                int left = 1 + (cx - halfSpan);
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = halfSpan + cx;
                if (right > clipRight) {
                    right = clipRight;
                }
                int index = row * width + left;
                for (int column = left; column < right; column++) {
                    if (!depthTest || depth < depthBuffer[index]) {
                        pixels[index] = color;
                    }
                    index++;
                }
                row++;
                outerDistance -= dy-- + dy;
                innerDistance -= dy + dy;
            }
            int span = radius;
            int lowerDy = row - cy;
            int base = lowerDy * lowerDy + radiusSquared;
            int lowerInner = base - span;
            int lowerOuter = base - lowerDy;
            while (row < bottom) {
                for (; lowerOuter > radiusSquared && lowerInner > radiusSquared; lowerOuter -= span-- + span, lowerInner -= span + span) {}
                int left = cx - span;
                if (left < clipLeft) {
                    left = clipLeft;
                }
                int right = cx + span;
                if (right > clipRight - 1) {
                    right = clipRight - 1;
                }
                int index = left + row * width;
                for (int column = left; column <= right; column++) {
                    if (!depthTest || depth < depthBuffer[index]) {
                        pixels[index] = color;
                    }
                    index++;
                }
                row++;
                lowerOuter += lowerDy + lowerDy;
                lowerInner += lowerDy++ + lowerDy;
            }
        }
    }

    final byte getTextureType(int textureId) {
        return owner.lookup(textureId, 0).textureType;
    }

    @Override
    public final SlotTarget createSurface(int textureWidth, int textureHeight, ScriptOpcode format, Flags data, int level) {
        return null;
    }

    @Override
    public final Refreshable createViewLayer(int maskWidth, int maskHeight, int depth) {
        return new PixelBuffer(maskWidth, maskHeight);
    }

    @Override
    public final void endViewportEffects(int first, int second) {}
}
