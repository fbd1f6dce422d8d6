/*
 * Implements the fixed-function OpenGL back end of the renderer. The constructor probes the
 * context's vendor, renderer, version, texture-unit count and extension flags, and refuses
 * contexts that fail these checks. The overrides then turn the base class's cached state (depth,
 * fog, blending, lights, texture combiners, viewport, scissor) into GL calls when the base class
 * asks for them. bindVertexBuffer and bindIndexBuffer record buffers, which bindVertexLayout and
 * the draw methods consume. GL names to release are pushed onto queues under the renderer's lock
 * and deleted in batches by setMode.
 */
package unnamed;

import jaclib.memory.Stream;

import prinevio.MapBuffer;
import prinevio.OpenGL;

import java.awt.Canvas;

public final class OpenGlRenderer extends AbstractRenderer2 {
  /**
   * Largest number of names passed to one glDelete* call; deleteNames is sized to match.
   */
  private static final int NAME_BUFFER_SIZE = 1000;

  /**
   * Pending GL objects to delete. The queue* methods add at the front and setMode removes from the
   * back, both synchronized on this renderer.
   */
  LinkedRing shadersToDelete;
  LinkedRing listsToDelete;
  LinkedRing buffersToDelete;
  LinkedRing texturesToDelete;
  LinkedRing framebuffersToDelete;
  LinkedRing renderbuffersToDelete;
  LinkedRing programsToDelete;
  String rendererName;
  String vendorName;
  int glVersion;
  boolean cullFaceSupported;
  boolean copyPixelsSupported;
  boolean renderTargetFormatsSupported;
  GlProgram activeProgram;
  /**
   * Pixel type passed to glReadPixelsi. The constructor picks 33639 or 5121 from Stream.r().
   */
  int readPixelType;
  /**
   * Scratch array of names that setMode fills before each batched delete.
   */
  int[] deleteNames;
  /**
   * Four-float scratch buffer shared by lights, fog color and texture env color; each caller
   * refills it before handing it to GL.
   */
  float[] lightBuffer;
  boolean forceSoftware;
  boolean vboSupported;
  boolean legacyVertices;
  boolean featureExtensionSupported;
  boolean optionalExtensionSupported;
  boolean fogAllowed;
  boolean fogParamsEnabled;
  boolean lightingOverridden;
  /**
   * Clock.now value when setMode last requested System.gc, so the request fires at most once per
   * 60000 ticks.
   */
  long lastGcTime;
  /**
   * Cached client-array states, so bindVertexLayout calls glEnableClientState or
   * glDisableClientState only when a state changes.
   */
  boolean vertexArrayEnabled;
  boolean normalArrayEnabled;
  /**
   * GL texture target bound on each texture unit, or 0 when none. The array is sized to the unit
   * count read in the constructor.
   */
  int[] boundTextures;
  /**
   * Vertex buffer per stream index, set by bindVertexBuffer and read in index order by
   * bindVertexLayout. There are 16 slots.
   */
  VertexBuffer[] vertexArrays;
  boolean colorArrayEnabled;
  /**
   * Number of texture units, counting up from unit 0, whose texture-coordinate client array is
   * currently enabled.
   */
  int clientTextureCount;
  float[] textureMatrix;
  IndexBuffer2 boundIndexBuffer;
  OpenGL gl;

  @Override
  public final ElementList createProgram(String filename) {
    // Returns null when loadBytes finds no data. Otherwise the decoded bytes back a GlProgramCache
    // bound to this renderer.
    byte[] data = loadBytes(filename);
    if (data == null) {
      return null;
    }
    ResourceIndex loader = decodeImage(data);
    return new GlProgramCache(this, loader);
  }

  @Override
  public final boolean supportsShaders() {
    return copyPixelsSupported;
  }

  @Override
  public final boolean isContextValid() {
    return cullFaceSupported;
  }

  /**
   * Probes the context and rejects it unless all checks pass. Any Throwable during setup calls
   * dispose. OutOfMemoryError is rethrown as is; anything else becomes a RuntimeException
   * with an empty message.
   */
  OpenGlRenderer(OpenGL opengl, Canvas canvas, long surfaceHandle,
      ModelLoader4 textureManager, ResourceCache3 blockCache, int maxQueuedFrames) {
    super(textureManager, blockCache, maxQueuedFrames, 1);
    this.listsToDelete = new LinkedRing();
    this.buffersToDelete = new LinkedRing();
    this.texturesToDelete = new LinkedRing();
    this.framebuffersToDelete = new LinkedRing();
    this.renderbuffersToDelete = new LinkedRing();
    this.programsToDelete = new LinkedRing();
    this.shadersToDelete = new LinkedRing();
    this.deleteNames = new int[NAME_BUFFER_SIZE];
    this.vertexArrays = new VertexBuffer[16];
    new MapBuffer();
    new MapBuffer();
    this.lightBuffer = new float[4];
    this.textureMatrix = new float[16];
    // One-element out array for glGetIntegerv.
    int[] maxUnits = new int[1];
    try {
      gl = opengl;
      gl.f();
      // Vendor and renderer strings are lowercased, so the substring checks below compare against
      // lowercase text.
      vendorName = OpenGL.glGetString(7936).toLowerCase();
      rendererName = OpenGL.glGetString(7937).toLowerCase();
      // A vendor string containing any of these StringTable entries is refused outright.
      if (vendorName.indexOf(StringTable.instance.getString(4852)) != -1
          || vendorName.indexOf(StringTable.instance.getString(4862)) != -1) {
        throw new RuntimeException("");
      }
      if (vendorName.indexOf(StringTable.instance.getString(4873)) != -1) {
        throw new RuntimeException("");
      }
      // The version string is split on dots and spaces and only the first two numbers are used:
      // "2.1" gives 2 * 10 + 1 = 21. A string with fewer than two parts, a non-numeric part, or a
      // result under 12 is refused.
      String[] version =
          SceneObject2.splitString(OpenGL.glGetString(7938).replace('.', ' '), ' ', 596361763);
      if (version.length < 2) {
        throw new RuntimeException("");
      }
      try {
        glVersion =
            ScriptOp2.parseDecimal(version[0], (short) -8751) * 10
                + ScriptOp2.parseDecimal(version[1], (short) -22429);
      } catch (NumberFormatException exception) {
        throw new RuntimeException("");
      }
      if (glVersion < 12) {
        throw new RuntimeException("");
      }
      // 34018 asks for the maximum number of texture units. Fewer than two is refused, and the
      // count later sizes boundTextures.
      OpenGL.glGetIntegerv(34018, maxUnits, 0);
      spriteSlots = maxUnits[0];
      if (spriteSlots < 2) {
        throw new RuntimeException("");
      }
      slotCount = 8;
      // Each gl.a call reports whether the named extension is present. The stored flags steer
      // texture creation, vertex layout and the mandatory checks below.
      vboSupported = gl.a(StringTable.instance.getString(4878));
      featureExtensionSupported = gl.a(StringTable.instance.getString(4906));
      legacyVertices = gl.a(StringTable.instance.getString(4925));
      gl.a(StringTable.instance.getString(4950));
      forceSoftware = gl.a(StringTable.instance.getString(4974));
      renderTargetFormatsSupported = gl.a(StringTable.instance.getString(5006));
      copyPixelsSupported = gl.a(StringTable.instance.getString(5023));
      gl.a(StringTable.instance.getString(5044));
      cullFaceSupported = gl.a(StringTable.instance.getString(5066));
      gl.a(StringTable.instance.getString(5089));
      gl.a(StringTable.instance.getString(5113));
      boundTextures = new int[spriteSlots];
      optionalExtensionSupported = gl.a(StringTable.instance.getString(5113));
      gl.a(StringTable.instance.getString(5139));
      gl.a(StringTable.instance.getString(5163));
      // When either flag is false, two more extensions become mandatory.
      if (!supportsShaders() || !isContextValid()) {
        if (!gl.a(StringTable.instance.getString(5194))) {
          throw new RuntimeException("");
        }
        if (!gl.a(StringTable.instance.getString(5214))) {
          throw new RuntimeException("");
        }
      }
      readPixelType = (Stream.r()) ? 33639 : 5121;
      // Renderer-specific adjustments apply only when the renderer name contains this StringTable
      // entry.
      if (rendererName.indexOf(StringTable.instance.getString(5241)) != -1) {
        int gpuVersion = 0;
        boolean workaround = false;
        boolean openGlES = false;
        // Look for the first four-digit model number in the renderer name
        String[] nameTokens =
            SceneObject2.splitString(rendererName.replace('/', ' '), ' ', 1460614940);
        for (int i = 0; i < nameTokens.length; i++) {
          String token = nameTokens[i];
          try {
            if (token.length() > 0) {
              // A token that starts with x followed by two digits loses the x and sets openGlES,
              // so "x1300" is then read as "1300".
              if (token.charAt(0) == 'x' && token.length() >= 3
                  && SettingDefaults.isInteger(token.substring(1, 3), 2144198876)) {
                token = token.substring(1);
                openGlES = true;
              }
              // A token equal to the 5248 entry only sets workaround. A token that merely starts
              // with it loses its first two characters, sets workaround, and is still checked for
              // a model number.
              if (token.equals(StringTable.instance.getString(5248))) {
                workaround = true;
              } else {
                if (token.startsWith(StringTable.instance.getString(5248))) {
                  token = token.substring(2);
                  workaround = true;
                }
                // The first token whose first four characters are digits gives gpuVersion and ends
                // the scan. Exceptions from a single token are swallowed and the scan moves on.
                if (token.length() >= 4 && SettingDefaults.isInteger(token.substring(0, 4), 1769588700)) {
                  gpuVersion = ScriptOp2.parseDecimal(token.substring(0, 4), (short) 5801);
                  break;
                }
              }
            }
          } catch (Exception exception) {
            // Ignore
          }
        }
        // Only when neither flag is set do model numbers cut features: 7000–7999 clears
        // vboSupported and 7000–9250 clears renderTargetFormatsSupported. For example, 7500 clears
        // both and 9000 clears only the second.
        if (!openGlES && !workaround) {
          if (gpuVersion >= 7000 && gpuVersion <= 7999) {
            vboSupported = false;
          }
          if (gpuVersion >= 7000 && gpuVersion <= 9250) {
            renderTargetFormatsSupported = false;
          }
        }
        // legacyVertices stays true only if this extra extension is also present.
        legacyVertices &= gl.a(StringTable.instance.getString(5251));
      }
      vendorName.indexOf(StringTable.instance.getString(5275));
      // When VBOs are reported, a trial glGenBuffersARB call must succeed; any Throwable from it
      // refuses the context.
      if (vboSupported) {
        try {
          int[] buffers = new int[1];
          OpenGL.glGenBuffersARB(1, buffers, 0);
        } catch (Throwable t) {
          throw new RuntimeException("");
        }
      }
      // The canvas is bound to a new OpenGLCanvas and attached, then two heap buffers of 32768 are
      // allocated. Failures here also take the catch path below.
      bindTarget(canvas, new OpenGLCanvas(this, canvas, surfaceHandle), (byte) -28);
      attachCanvas(canvas, (byte) -71);
      allocateHeapBuffer(32768, false);
      allocateHeapBuffer(32768, false);
    } catch (Throwable t) {
      // Every failure, including the deliberate refusals above, prints its stack trace and calls
      // dispose before rethrowing.
      t.printStackTrace();
      dispose(763787815);
      if (t instanceof OutOfMemoryError) {
        throw (OutOfMemoryError) t;
      }
      throw new RuntimeException("");
    }
  }

  @Override
  public final void endFrame() {
    // Blocks until GL has completed all commands issued so far.
    OpenGL.glFinish();
  }

  @Override
  final void flushTargets() {
    // Base targets are flushed first. The gl handle is then released and nulled once, so a repeat
    // call skips that step.
    super.flushTargets();
    if (gl != null) {
      gl.b();
      gl.release();
      gl = null;
    }
  }

  @Override
  public final float getTexelOffset() {
    return 0.0F;
  }

  @Override
  final AbstractNetworkTask createTarget(Canvas canvas, int width, int height) {
    return new OpenGLCanvas(this, canvas);
  }

  @Override
  public final ClientHandler createOffscreenTarget() {
    return new GlRenderTarget(this);
  }

  @Override
  public final Refreshable createViewLayerDefault(int frameCount, int bufferCount) {
    return new GlRenderbuffer(this, ScriptOpcode.JUMP_OP, Flags.INT3, frameCount, bufferCount);
  }

  @Override
  public final int[] readBlock(int x1, int y1, int x2, int y2) {
    // x2 and y2 act as width and height. GL rows count from the bottom, so output row y reads GL
    // row canvasHeight - y1 - y - 1: with height 600 and y1 0, row 0 reads GL row 599, making the
    // result top-down. Each row lands at offset y * x2.
    int[] pixels = new int[x2 * y2];
    int canvasHeight = currentTarget.getHeight();
    for (int y = 0; y < y2; y++) {
      OpenGL.glReadPixelsi(x1, canvasHeight - y1 - y - 1, x2, 1, 32993, readPixelType,
          pixels, y * x2);
    }
    return pixels;
  }

  @Override
  final void setViewport(int width, int height) {
    // Only resets RenderStats and, when one is set, the owner.
    RenderStats.reset();
    if (owner != null) {
      owner.reset(1673401622);
    }
  }

  @Override
  public final void setOffset(int flags, int color) {
    // Bits 1, 2 and 4 of flags add color, depth and stencil to one glClear. Color channels are
    // unpacked from ARGB into 0..1: 0x80FF8000 gives red 0xFF0000 / 16711680 = 1.0, green 0x8000 /
    // 65280 ≈ 0.502, blue 0 and alpha 128 / 255 ≈ 0.502. Depth writes are switched on first
    // because glClear respects the depth mask.
    int flag = 0;
    if ((flags & 1) != 0) {
      OpenGL.glClearColor((color & 16711680) / 1.671168E7F,
          (color & 65280) / 65280.0F, (color & 255) / 255.0F, (color >>> 24) / 255.0F);
      flag |= 16384;
    }
    if ((flags & 2) != 0) {
      setDepthWriteEnabled(true);
      flag |= 256;
    }
    if ((flags & 4) != 0) {
      flag |= 1024;
    }
    OpenGL.glClear(flag);
  }

  @Override
  final void applyViewport() {
    if (currentTarget != null) {
      // GL viewports count y from the bottom, so y = target height - savedOffsetY - savedHeight: a
      // 200-high view at offset 100 on a 600-high target starts at 300. cullMode and cullFlag are
      // added to x and y.
      OpenGL.glViewport(cullMode + savedOffsetX, cullFlag + currentTarget.getHeight()
          - savedOffsetY - savedHeight, savedWidth, savedHeight);
    }
    // The depth range is set from prevTranslateX to scaleX even when no target exists.
    OpenGL.glDepthRange(prevTranslateX, scaleX);
  }

  @Override
  final void applyScissor() {
    if (currentTarget != null) {
      // Converts the clip box to GL's bottom-left origin, with y measured from clipBottom. Width
      // and height are clamped to 0 because glScissor rejects negative sizes.
      int x1 = cullMode + clipLeft;
      int y1 = cullFlag + currentTarget.getHeight() - clipBottom;
      int x2 = clipRight - clipLeft;
      int y2 = clipBottom - clipTop;
      if (x2 < 0) {
        x2 = 0;
      }
      if (y2 < 0) {
        y2 = 0;
      }
      OpenGL.glScissor(x1, y1, x2, y2);
    }
  }

  @Override
  final void applyScissorTest() {
    // clipDirty turns the scissor test (3089) on or off.
    if (clipDirty) {
      OpenGL.glEnable(3089);
    } else {
      OpenGL.glDisable(3089);
    }
  }

  @Override
  public final void setMatrices(Matrix4 viewMatrix, Matrix4 projectionMatrix,
      Matrix4 textureMatrix) {
    // The product of the first two matrices, built in the shared scratchMatrixA, is loaded as
    // modelview (5888). The third is loaded as projection (5889), and the matrix mode is left on
    // projection.
    OpenGL.glMatrixMode(5888);
    scratchMatrixA.multiply(viewMatrix, projectionMatrix);
    OpenGL.glLoadMatrixf(scratchMatrixA.values, 0);
    OpenGL.glMatrixMode(5889);
    OpenGL.glLoadMatrixf(textureMatrix.values, 0);
  }

  @Override
  final void applyDepthTest() {
    if (depthTestEnabled) {
      OpenGL.glEnable(2929);
    } else {
      OpenGL.glDisable(2929);
    }
  }

  @Override
  final void applyLightDirection() {
    // GL transforms light positions by the modelview current at the call, so the camera matrix is
    // loaded first. Lights 16384 and 16385 receive lightDir and negLightDir.
    OpenGL.glMatrixMode(5888);
    OpenGL.glLoadMatrixf(cameraMatrix.values, 0);
    OpenGL.glLightfv(16384, 4611, lightDir, 0);
    OpenGL.glLightfv(16385, 4611, negLightDir, 0);
  }

  @Override
  final void applyShadeModel() {}

  @Override
  final void applyFixedLights() {
    // Camera matrix loaded for the same reason as applyLightDirection. Sprite lights use ids from
    // 16386 upward, after the two directional lights.
    OpenGL.glMatrixMode(5888);
    OpenGL.glLoadMatrixf(cameraMatrix.values, 0);
    int light;
    for (light = 0; light < spriteCount; light++) {
      BaseSprite effect = sprites[light];
      int lightColor = effect.getLayer(-1132212405);
      int lightId = 16386 + light;
      // w = 1 makes each light positional. Diffuse is each color byte times getScale / 255: color
      // 0xFF8000 at scale 255 gives 255, 128, 0. Quadratic attenuation is 1 / getType², so 100
      // gives 0.0001.
      float intensityFactor = effect.getScale(608404512) / 255.0F;
      lightBuffer[0] = effect.getX(823958259);
      lightBuffer[1] = effect.getY(32231990);
      lightBuffer[2] = effect.getZ((byte) 56);
      lightBuffer[3] = 1.0F;
      OpenGL.glLightfv(lightId, 4611, lightBuffer, 0);
      lightBuffer[0] = (lightColor >> 16 & 255) * intensityFactor;
      lightBuffer[1] = (lightColor >> 8 & 255) * intensityFactor;
      lightBuffer[2] = (lightColor & 255) * intensityFactor;
      lightBuffer[3] = 1.0F;
      OpenGL.glLightfv(lightId, 4609, lightBuffer, 0);
      OpenGL.glLightf(lightId, 4617, 1.0F / (effect.getType(-1643829054) * effect
          .getType(-1735214490)));
      OpenGL.glEnable(lightId);
    }
    // Light ids from spriteCount up to activeSpriteCount are switched off.
    for (; light < activeSpriteCount; light++) {
      OpenGL.glDisable(16386 + light);
    }
  }

  @Override
  final boolean isFormatSupported(ScriptOpcode format, Flags dataType) {
    return true;
  }

  @Override
  final boolean isRenderTargetFormatSupported(ScriptOpcode format, Flags dataType) {
    return renderTargetFormatsSupported;
  }

  @Override
  final Texture2DSurface createArgbTextureRegion(int width, int height, boolean mipmap, int[] pixels,
      int offset, int length) {
    // When forceSoftware is off and either side is not a power of two: with legacyVertices a
    // RectangleTexture is used; otherwise a Texture2D2 sized by nextPowerOfTwo is created and the
    // pixels are uploaded at 0,0. Power-of-two sizes, or forceSoftware, get an exact-size
    // Texture2D2 that also receives the mipmap flag.
    if (!forceSoftware && (!ScriptOps2.isPowerOfTwo(width, 1989757601)
        || !ScriptOps2.isPowerOfTwo(height, 2122498233))) {
      if (legacyVertices) {
        return new RectangleTexture(this, width, height, pixels, offset, length);
      } else {
        Texture2D2 texture =
            new Texture2D2(this, ScriptOpcode.LOAD_OP, Flags.BYTE,
                BufferPool.nextPowerOfTwo(width, (byte) 16),
                BufferPool.nextPowerOfTwo(height, (byte) 16));
        texture.updateSubImageInts(0, 0, width, height, pixels, offset, length);
        return texture;
      }
    } else {
      return new Texture2D2(this, width, height, mipmap, pixels, offset, length);
    }
  }

  @Override
  final Texture2DSurface createByteTextureRegion(ScriptOpcode format, int width, int height, boolean mipmap,
      byte[] imageData, int offset, int length) {
    // Same size rules as createArgbTextureRegion, for byte data in the given format.
    if (!forceSoftware && (!ScriptOps2.isPowerOfTwo(width, 1826170596)
        || !ScriptOps2.isPowerOfTwo(height, 2001166662))) {
      if (legacyVertices) {
        return new RectangleTexture(this, format, width, height, imageData, offset, length);
      } else {
        Texture2D2 texture =
            new Texture2D2(this, format, Flags.BYTE,
                BufferPool.nextPowerOfTwo(width, (byte) 16),
                BufferPool.nextPowerOfTwo(height, (byte) 16));
        texture.updateSubImageBytes(0, 0, width, height, imageData, format, offset, length);
        return texture;
      }
    } else {
      return new Texture2D2(this, format, width, height, mipmap, imageData, offset, length);
    }
  }

  @Override
  final Texture2DSurface createRenderBuffer(ScriptOpcode format, Flags dataType, int width, int height) {
    // Same size rules as createArgbTextureRegion, allocating without initial data.
    if (!forceSoftware && (!ScriptOps2.isPowerOfTwo(width, 2107127417)
        || !ScriptOps2.isPowerOfTwo(height, 2084635583))) {
      if (legacyVertices) {
        return new RectangleTexture(this, format, dataType, width, height);
      } else {
        return new Texture2D2(this, format, dataType, BufferPool.nextPowerOfTwo(width, (byte) 16),
            BufferPool.nextPowerOfTwo(height, (byte) 16));
      }
    } else {
      return new Texture2D2(this, format, dataType, width, height);
    }
  }

  @Override
  final FramebufferHandle createRenderTarget(int size, boolean mipmapped, int[][] faces) {
    return new CubeMapTexture(this, size, mipmapped, faces);
  }

  @Override
  final FileLoader createVolumeTexture(ScriptOpcode format, int width, int height, int depth,
      boolean mipmapped, byte[] imageData) {
    return new Texture3D2(this, format, width, height, depth, mipmapped, imageData);
  }

  @Override
  public final void unbindTexture() {
    // Acts only when a target is recorded for the active unit. It unbinds and disables that target
    // and clears the record, so a second call does nothing.
    int target = boundTextures[activeTextureUnit];
    if (target != 0) {
      boundTextures[activeTextureUnit] = 0;
      OpenGL.glBindTexture(target, 0);
      OpenGL.glDisable(target);
    }
  }

  @Override
  final void applyTextureMatrix() {
    OpenGL.glMatrixMode(5890);
    // Units at Priority.normal get identity. Others load their matrix through the textureMatrix
    // scratch array. The mode ends on modelview.
    if (priorities[activeTextureUnit] != Priority.normal) {
      OpenGL.glLoadMatrixf(matrices[activeTextureUnit].toArray(textureMatrix), 0);
    } else {
      OpenGL.glLoadIdentity();
    }
    OpenGL.glMatrixMode(5888);
  }

  @Override
  final void applyActiveTextureUnit() {
    // Texture unit n maps to 33984 + n.
    OpenGL.glActiveTexture(33984 + activeTextureUnit);
  }

  @Override
  final void applyRgbCombine() {
    OpenGL.glTexEnvi(8960, 34161, toGlCombine(rgbCombine[activeTextureUnit]));
  }

  @Override
  final void applyAlphaCombine() {
    OpenGL.glTexEnvi(8960, 34162, toGlCombine(alphaCombine[activeTextureUnit]));
  }

  @Override
  final void applyColorOperand(int unit, Mode2 source, boolean invert,
      boolean alpha) {
    // unit picks the combiner argument slot: the source goes to 34176 + unit and the operand to
    // 34192 + unit. The operand base is 770 when inverted, otherwise 768, plus 1 when alpha is
    // set, so invert with alpha gives 771.
    OpenGL.glTexEnvi(8960, 34176 + unit, toGlSource(source));
    if (invert) {
      OpenGL.glTexEnvi(8960, 34192 + unit, ((alpha) ? 1 : 0) + 770);
    } else {
      OpenGL.glTexEnvi(8960, 34192 + unit, ((alpha) ? 1 : 0) + 768);
    }
  }

  @Override
  final void applyAlphaOperand(int unit, Mode2 source, boolean alpha) {
    // Alpha operands always use base 770, plus 1 when alpha is set.
    OpenGL.glTexEnvi(8960, 34184 + unit, toGlSource(source));
    OpenGL.glTexEnvi(8960, 34200 + unit, ((alpha) ? 1 : 0) + 770);
  }

  static final int toGlCombine(ShaderParams combine) {
    // Maps each listed combine mode to its GL combine value; any other value throws
    // IllegalArgumentException.
    if (combine == ShaderParams.REPLACE) {
      return 7681;
    }
    if (combine == ShaderParams.MODULATE) {
      return 8448;
    }
    if (combine == ShaderParams.INTERPOLATE) {
      return 34165;
    }
    if (combine == ShaderParams.ADD) {
      return 260;
    }
    if (combine == ShaderParams.SUBTRACT) {
      return 34023;
    }
    throw new IllegalArgumentException();
  }

  static final int toGlSource(Mode2 source) {
    // Maps each listed source to its GL combiner source value; any other value throws
    // IllegalArgumentException.
    if (source == Mode2.TWO) {
      return 5890;
    }
    if (source == Mode2.THREE) {
      return 34167;
    }
    if (source == Mode2.ZERO) {
      return 34168;
    }
    if (source == Mode2.ONE) {
      return 34166;
    }
    throw new IllegalArgumentException();
  }

  @Override
  final void resetState(int flags) {
    // Bits 1, 2, 4 and 8 enable writes to red, green, blue and alpha.
    OpenGL.glColorMask((flags & 1) != 0, (flags & 2) != 0,
        (flags & 4) != 0, (flags & 8) != 0);
  }

  @Override
  public final void setStencilRef(int flag, int color) {
    // Same clear logic as setOffset.
    int flag2 = 0;
    if ((flag & 1) != 0) {
      OpenGL.glClearColor((color & 16711680) / 1.671168E7F,
          (color & 65280) / 65280.0F, (color & 255) / 255.0F, (color >>> 24) / 255.0F);
      flag2 |= 16384;
    }
    if ((flag & 2) != 0) {
      setDepthWriteEnabled(true);
      flag2 |= 256;
    }
    if ((flag & 4) != 0) {
      flag2 |= 1024;
    }
    OpenGL.glClear(flag2);
  }

  @Override
  final void applyFog() {
    // Fog is on only when all three conditions hold; a negative fogDepth keeps it off.
    if (fogEnabled && fogAllowed && fogDepth >= 0) {
      OpenGL.glEnable(2912);
    } else {
      OpenGL.glDisable(2912);
    }
  }

  @Override
  public final LocModel lerpMatrix(LocModel a, LocModel b, float t, LocModel dst) {
    // Does not interpolate: returns a when t is below 0.5 and b otherwise, and leaves dst
    // untouched.
    return (t < 0.5f) ? a : b;
  }

  @Override
  final void setMultisampleEnabled(boolean forced) {
    if (forced) {
      OpenGL.glEnable(32925);
    } else {
      OpenGL.glDisable(32925);
    }
  }

  @Override
  final VertexBatchHandle createVertexBuffer(boolean dynamic) {
    return new VertexBuffer(this, dynamic);
  }

  @Override
  public final void bindVertexBuffer(int index, VertexBatchHandle vertexArray) {
    // Records the buffer without binding it; bindVertexLayout binds it. index must be below 16.
    vertexArrays[index] = (VertexBuffer) vertexArray;
  }

  @Override
  final void bindIndexBuffer(Lifecycle indexBuffer) {
    // Requires an IndexBuffer2. The buffer is bound now and kept for drawPrimitivesRange.
    boundIndexBuffer = (IndexBuffer2) indexBuffer;
    boundIndexBuffer.bind();
  }

  final synchronized void queueFramebufferDelete(int handle) {
    // The name goes to the IntNode constructor and setMode reads it from value. No memory counter
    // is adjusted.
    IntNode node = new IntNode(handle);
    framebuffersToDelete.addFirst(node, 1815318204);
  }

  @Override
  public final void drawPrimitivesRange(StatusType primitiveType, int vertexCount,
      int indexCount, int indexOffset, int primitiveCount) {
    // Converts a primitive count into an index count: lines (1) ×2, line strip (3) +1, triangles
    // (4) ×3, fan (6) and strip (5) +2, and anything else as points with the count unchanged. For
    // example, 10 triangles draw 30 indices.
    int glPrim;
    int glCount;
    if (primitiveType == StatusType.IDLE) {
      glPrim = 1;
      glCount = primitiveCount * 2;
    }
    else if (primitiveType == StatusType.RETRY) {
      glPrim = 3;
      glCount = primitiveCount + 1;
    }
    else if (primitiveType == StatusType.DONE) {
      glPrim = 4;
      glCount = primitiveCount * 3;
    }
    else if (primitiveType == StatusType.WAIT) {
      glPrim = 6;
      glCount = primitiveCount + 2;
    }
    else if (primitiveType == StatusType.ABORT) {
      glPrim = 5;
      glCount = primitiveCount + 2;
    } else {
      glPrim = 0;
      glCount = primitiveCount;
    }
    // Byte offset = bound buffer offset + indexOffset × index width, so bindIndexBuffer must have
    // been called first.
    Flags indexType = boundIndexBuffer.getBuffer();
    OpenGL.glDrawElements(glPrim, glCount,
        toGlIndexType(indexType),
        boundIndexBuffer.getOffset() + indexOffset * indexType.width);
  }

  final synchronized void queueRenderbufferDelete(int handle, int size) {
    // key holds the GL name and value the size that setMode subtracts from targetMemory.
    IntNode node = new IntNode(size);
    node.key = handle;
    renderbuffersToDelete.addFirst(node, 454001625);
  }

  final synchronized void queueTextureDelete(int handle, int id) {
    // key holds the GL name and value the size that setMode subtracts from textureMemory.
    IntNode node = new IntNode(id);
    node.key = handle;
    texturesToDelete.addFirst(node, 454001625);
  }

  @Override
  public final int[] grabRegion(int x1, int y1, int x2, int y2) {
    // Same bottom-up row read as readBlock.
    int[] pixels = new int[x2 * y2];
    int canvasHeight = currentTarget.getHeight();
    for (int y = 0; y < y2; y++) {
      OpenGL.glReadPixelsi(x1, canvasHeight - y1 - y - 1, x2, 1, 32993, readPixelType,
          pixels, y * x2);
    }
    return pixels;
  }

  final synchronized void queueShaderDelete(long handle) {
    // The long handle is kept in key; setMode narrows it to int for glDeleteShader.
    CacheNode node = new CacheNode();
    node.key = handle;
    shadersToDelete.addFirst(node, 270678246);
  }

  @Override
  public final void bindVertexLayout(VertexArrayState state) {
    // Layout i is read against vertexArrays[i], so every slot it reaches must have been set by
    // bindVertexBuffer. Within each buffer, attribute offsets start at 0 and grow by scaledSize,
    // and pointers use the buffer's stride and base offset.
    NibbleArray[] layouts = state.layouts;
    int textureUnit = 0;
    boolean colorUsed = false;
    boolean normalUsed = false;
    boolean positionUsed = false;
    for (int i = 0; i < layouts.length; i++) {
      NibbleArray layout = layouts[i];
      VertexBuffer vertexArray = vertexArrays[i];
      int offset = 0;
      int stride = vertexArray.getStride();
      long address = vertexArray.getOffset();
      vertexArray.bind();
      for (int j = 0; j < layout.getCount(); j++) {
        TileSize bufferType = layout.getItem(j);
        switch (bufferType.typeId) {
          case 0:
            OpenGL.glVertexPointer(3, 5126, stride, address + offset);
            positionUsed = true;
            break;
          case 3:
            OpenGL.glColorPointer(4, 5121, stride, address + offset);
            colorUsed = true;
            break;
          case 5:
            // Texture-coordinate types 5, 8, 9 and 10 take consecutive client texture units with
            // 3, 4, 1 and 2 floats. Unlisted type ids only advance the offset.
            OpenGL.glClientActiveTexture(33984 + textureUnit++);
            OpenGL.glTexCoordPointer(3, 5126, stride, address + offset);
            break;
          case 8:
            OpenGL.glClientActiveTexture(33984 + textureUnit++);
            OpenGL.glTexCoordPointer(4, 5126, stride, address + offset);
            break;
          case 9:
            OpenGL.glClientActiveTexture(33984 + textureUnit++);
            OpenGL.glTexCoordPointer(1, 5126, stride, address + offset);
            break;
          case 10:
            OpenGL.glClientActiveTexture(33984 + textureUnit++);
            OpenGL.glTexCoordPointer(2, 5126, stride, address + offset);
            break;
          case 11:
            OpenGL.glNormalPointer(5126, stride, address + offset);
            normalUsed = true;
            break;
        }
        offset += bufferType.scaledSize;
      }
    }
    // Client arrays are toggled only when the used set differs from the cached flags.
    if (vertexArrayEnabled != positionUsed) {
      if (positionUsed) {
        OpenGL.glEnableClientState(32884);
      } else {
        OpenGL.glDisableClientState(32884);
      }
      vertexArrayEnabled = positionUsed;
    }
    if (normalArrayEnabled != normalUsed) {
      if (normalUsed) {
        OpenGL.glEnableClientState(32885);
      } else {
        OpenGL.glDisableClientState(32885);
      }
      normalArrayEnabled = normalUsed;
    }
    if (colorArrayEnabled != colorUsed) {
      if (colorUsed) {
        OpenGL.glEnableClientState(32886);
      } else {
        OpenGL.glDisableClientState(32886);
      }
      colorArrayEnabled = colorUsed;
    }
    // Arrays are switched on or off only on units between the old and new counts; going from 3
    // units to 1 disables units 1 and 2. The client active texture is left on the last unit
    // touched.
    if (clientTextureCount < textureUnit) {
      for (int i = clientTextureCount; i < textureUnit; i++) {
        OpenGL.glClientActiveTexture(33984 + i);
        OpenGL.glEnableClientState(32888);
      }
      clientTextureCount = textureUnit;
    } else if (clientTextureCount > textureUnit) {
      for (int i = textureUnit; i < clientTextureCount; i++) {
        OpenGL.glClientActiveTexture(33984 + i);
        OpenGL.glDisableClientState(32888);
      }
      clientTextureCount = textureUnit;
    }
  }

  @Override
  final Lifecycle createIndexBuffer(boolean forced) {
    return new IndexBuffer2(this, Flags.SHORT, forced);
  }

  static final int toGlInternalFormat(ScriptOpcode format) {
    // Opcodes not listed throw IllegalStateException.
    switch (format.opcode) {
      case 1:
        return 6409;
      case 2:
        return 6402;
      case 3:
        return 6410;
      case 5:
        return 6407;
      case 7:
        return 6406;
      case 9:
        return 6408;
    }
    throw new IllegalStateException();
  }

  static final int toGlFormat(ScriptOpcode format, Flags dataType) {
    // Chooses the sized GL format by data type first, then by format opcode. Each type accepts
    // only its listed opcodes; INT3, for example, accepts only 2. Every other pair throws
    // IllegalArgumentException.
    if (dataType == Flags.BYTE) {
      switch (format.opcode) {
        case 0:
          return 33779;
        case 1:
          return 6409;
        case 3:
          return 6410;
        case 5:
          return 6407;
        case 7:
          return 6406;
        case 8:
          return 33777;
        case 9:
          return 6408;
      }
      throw new IllegalArgumentException();
    }
    if (dataType == Flags.SHORT) {
      switch (format.opcode) {
        case 1:
          return 32834;
        case 2:
          return 33189;
        case 3:
          return 36219;
        case 5:
          return 32852;
        case 7:
          return 32830;
        case 9:
          return 32859;
      }
      throw new IllegalArgumentException();
    }
    if (dataType == Flags.INT3) {
      switch (format.opcode) {
        case 2:
          return 33190;
      }
      throw new IllegalArgumentException();
    }
    if (dataType == Flags.FLOAT4) {
      switch (format.opcode) {
        case 1:
          return 34846;
        case 3:
          return 34847;
        case 5:
          return 34843;
        case 7:
          return 34844;
        case 9:
          return 34842;
      }
      throw new IllegalArgumentException();
    }
    if (dataType == Flags.FLOAT_MAT) {
      switch (format.opcode) {
        case 1:
          return 34840;
        case 3:
          return 34841;
        case 5:
          return 34837;
        case 7:
          return 34838;
        case 9:
          return 34836;
      }
      throw new IllegalArgumentException();
    }
    throw new IllegalArgumentException();
  }

  @Override
  public final void setEnabled(boolean enable) {}

  @Override
  final void setClearMask(int mode) {
    // Bit 2 of mode selects line polygon mode (6913) for front faces; otherwise fill (6914).
    OpenGL.glPolygonMode(1028, ((mode & 2) != 0) ? 6913 : 6914);
  }

  @Override
  public final void drawPrimitives(StatusType mode, int offset, int count) {
    // Same count conversion as drawPrimitivesRange, drawing non-indexed vertices starting at
    // offset. Unmatched modes draw points with count unchanged.
    int glMode = 0;
    int glCount = count;
    if (mode == StatusType.IDLE) {
      glMode = 1;
      glCount = count * 2;
    } else if (mode == StatusType.RETRY) {
      glMode = 3;
      glCount = count + 1;
    } else if (mode == StatusType.DONE) {
      glMode = 4;
      glCount = count * 3;
    } else if (mode == StatusType.WAIT) {
      glMode = 6;
      glCount = count + 2;
    } else if (mode == StatusType.ABORT) {
      glMode = 5;
      glCount = count + 2;
    }
    OpenGL.glDrawArrays(glMode, offset, glCount);
  }

  @Override
  final void applyDepthWrite() {
    // Depth writes need both flags.
    OpenGL.glDepthMask(depthWriteEnabled && depthBufferEnabled);
  }

  @Override
  final void applyLightModel() {
    // The global ambient light (2899) is lightScale times each color channel, with alpha 1.
    lightBuffer[0] = lightScale * colorR;
    lightBuffer[1] = lightScale * colorG;
    lightBuffer[2] = lightScale * colorB;
    lightBuffer[3] = 1.0F;
    OpenGL.glLightModelfv(2899, lightBuffer, 0);
  }

  @Override
  final VertexArrayState createVertexArrayState(NibbleArray[] layouts) {
    return new GlVertexArrayState(layouts);
  }

  @Override
  final void applyLightColors() {
    // The two directional lights are switched together.
    if (sunLightsEnabled) {
      OpenGL.glEnable(16384);
      OpenGL.glEnable(16385);
    } else {
      OpenGL.glDisable(16384);
      OpenGL.glDisable(16385);
    }
  }

  @Override
  final void initState() {
    // Depth passes on less-or-equal, back faces are culled, and the alpha test passes anything
    // above 0.
    OpenGL.glDepthFunc(515);
    OpenGL.glEnable(2884);
    OpenGL.glCullFace(1029);
    OpenGL.glClearDepth(1.0F);
    OpenGL.glAlphaFunc(516, 0.0F);
    OpenGL.glPolygonMode(1028, 6914);
    // Units are set up from the highest down, so the loop ends with unit 0 active and the 34186
    // call after it affects only unit 0. Every unit gets the combine mode (34160) with modulate
    // (8448) for both RGB and alpha.
    for (int i = spriteSlots - 1; i >= 0; i--) {
      OpenGL.glActiveTexture(33984 + i);
      OpenGL.glTexEnvi(8960, 8704, 34160);
      OpenGL.glTexEnvi(8960, 34161, 8448);
      OpenGL.glTexEnvi(8960, 34178, 34166);
      OpenGL.glTexEnvi(8960, 34162, 8448);
      OpenGL.glTexEnvi(8960, 34186, 34166);
    }
    OpenGL.glTexEnvi(8960, 34186, 34168);
    OpenGL.glShadeModel(7425);
    OpenGL.glMatrixMode(5888);
    OpenGL.glLoadIdentity();
    // Ambient and diffuse of front faces follow the vertex color.
    OpenGL.glColorMaterial(1028, 5634);
    OpenGL.glEnable(2903);
    float[] ambientBlack = { 0.0F, 0.0F, 0.0F, 1.0F };
    // Constant and linear attenuation are zeroed, leaving the quadratic term from
    // applyFixedLights.
    for (int i = 0; i < 8; i++) {
      int lightId = 16384 + i;
      OpenGL.glLightfv(lightId, 4608, ambientBlack, 0);
      OpenGL.glLightf(lightId, 4615, 0.0F);
      OpenGL.glLightf(lightId, 4616, 0.0F);
    }
    // Fog is linear (9729). A swap interval of 0 stops buffer swaps from waiting for vertical
    // sync.
    OpenGL.glFogf(2914, 0.95F);
    OpenGL.glFogi(2917, 9729);
    OpenGL.glHint(3156, 4353);
    gl.setSwapInterval(0);
    super.initState();
  }

  @Override
  public final int[] readDepth(int x1, int y1, int x2, int y2) {
    // Same bottom-up row read, format and type as readBlock.
    int[] pixels = new int[x2 * y2];
    int canvasHeight = currentTarget.getHeight();
    for (int y = 0; y < y2; y++) {
      OpenGL.glReadPixelsi(x1, canvasHeight - y1 - y - 1, x2, 1, 32993, readPixelType,
          pixels, y * x2);
    }
    return pixels;
  }

  @Override
  public final void setPointSize(int flags, int color) {
    int flag = 0;
    if ((flags & 1) != 0) {
      OpenGL.glClearColor((color & 16711680) / 1.671168E7F,
          (color & 65280) / 65280.0F, (color & 255) / 255.0F, (color >>> 24) / 255.0F);
      flag |= 16384;
    }
    if ((flags & 2) != 0) {
      setDepthWriteEnabled(true);
      flag |= 256;
    }
    if ((flags & 4) != 0) {
      flag |= 1024;
    }
    OpenGL.glClear(flag);
  }

  @Override
  public final void setSampleScale(int flags, int color) {
    int flag = 0;
    if ((flags & 1) != 0) {
      OpenGL.glClearColor((color & 16711680) / 1.671168E7F,
          (color & 65280) / 65280.0F, (color & 255) / 255.0F, (color >>> 24) / 255.0F);
      flag |= 16384;
    }
    if ((flags & 2) != 0) {
      setDepthWriteEnabled(true);
      flag |= 256;
    }
    if ((flags & 4) != 0) {
      flag |= 1024;
    }
    OpenGL.glClear(flag);
  }

  @Override
  final Texture2DSurface createFloatTextureRegion(ScriptOpcode type, int width, int height, boolean mipmap,
      float[] texels, int offset, int length) {
    // Same size rules as createArgbTextureRegion; the padded texture uses FLOAT_MAT.
    if (!forceSoftware && (!ScriptOps2.isPowerOfTwo(width, 2083560637)
        || !ScriptOps2.isPowerOfTwo(height, 1982249624))) {
      if (legacyVertices) {
        return new RectangleTexture(this, type, width, height, texels, offset, length);
      } else {
        Texture2D2 texture =
            new Texture2D2(this, type, Flags.FLOAT_MAT,
                BufferPool.nextPowerOfTwo(width, (byte) 16),
                BufferPool.nextPowerOfTwo(height, (byte) 16));
        texture.updateSubImageFloats(0, 0, width, height, texels, type, offset, length);
        return texture;
      }
    } else {
      return new Texture2D2(this, type, width, height, mipmap, texels, offset, length);
    }
  }

  @Override
  public final void setAlphaTest(int flag, int color) {
    int flag2 = 0;
    if ((flag & 1) != 0) {
      OpenGL.glClearColor((color & 16711680) / 1.671168E7F,
          (color & 65280) / 65280.0F, (color & 255) / 255.0F, (color >>> 24) / 255.0F);
      flag2 |= 16384;
    }
    if ((flag & 2) != 0) {
      setDepthWriteEnabled(true);
      flag2 |= 256;
    }
    if ((flag & 4) != 0) {
      flag2 |= 1024;
    }
    OpenGL.glClear(flag2);
  }

  final byte[] loadBytes(String filename) {
    // Loads the named file from the resource group given by StringTable entry 5333.
    return loadResource(StringTable.instance.getString(5333), filename);
  }

  @Override
  public final void present() {
    // Runs only with a target of non-zero width or height. Viewport fields are saved before
    // clearBuffer and clip fields after it. State is then reset to a plain copy with no depth,
    // fog, alpha test or texture. Under a 0..1 orthographic projection with the raster position at
    // the origin, glCopyPixels copies the front buffer (1028) onto the back buffer (1029). Reading
    // returns to the back buffer, and the saved clip and viewport are restored.
    if (currentTarget != null) {
      int width = currentTarget.getWidth();
      int height = currentTarget.getHeight();
      if (width > 0 || height > 0) {
        int offsetX = savedOffsetX;
        int offsetY = savedOffsetY;
        final int tempCameraWidth = savedWidth;
        final int tempCameraHeight = savedHeight;
        clearBuffer();
        final int tempOnScreenCameraX1 = clipLeft;
        final int tempOnScreenCameraX2 = clipRight;
        final int tempOnScreenCameraY1 = clipTop;
        final int tempOnScreenCameraY2 = clipBottom;
        restoreState();
        OpenGL.glReadBuffer(1028);
        OpenGL.glDrawBuffer(1029);
        resetTransforms();
        setDepthTestEnabled(false);
        setFogEnabled(false);
        setAlphaTestEnabled(false);
        setDepthWriteEnabled(false);
        bindTexture((TextureBinding) null);
        setBlendMode(1);
        setFilterMode(0);
        OpenGL.glMatrixMode(5889);
        OpenGL.glLoadIdentity();
        OpenGL.glOrtho(0.0, 1.0, 0.0, 1.0, -1.0, 1.0);
        OpenGL.glMatrixMode(5888);
        OpenGL.glLoadIdentity();
        OpenGL.glRasterPos2i(0, 0);
        OpenGL.glCopyPixels(0, 0, width, height, 6144);
        OpenGL.glFlush();
        OpenGL.glReadBuffer(1029);
        OpenGL.glDrawBuffer(1029);
        setBounds(tempOnScreenCameraX1, tempOnScreenCameraY1, tempOnScreenCameraX2, tempOnScreenCameraY2);
        clearRegion(offsetX, offsetY, tempCameraWidth, tempCameraHeight);
      }
    }
  }

  @Override
  final void applyAlphaTest() {
    if (alphaTestEnabled) {
      OpenGL.glEnable(3008);
    } else {
      OpenGL.glDisable(3008);
    }
  }

  final synchronized void queueBufferDelete(int handle, int id) {
    // key holds the GL name and value the size that setMode subtracts from bufferMemory.
    IntNode node = new IntNode(id);
    node.key = handle;
    buffersToDelete.addFirst(node, 789899827);
  }

  @Override
  public final synchronized void setMode(int flags) {
    int count = 0;
    // Clears the sign bit before flags reach the base class.
    flags &= 2147483647;
    IntNode node;
    // Queued GL objects are deleted in batches of NAME_BUFFER_SIZE names
    while (!buffersToDelete.isEmpty((byte) 48)) {
      node = (IntNode) buffersToDelete.removeLast(1595707002);
      deleteNames[count++] = (int) node.key;
      bufferMemory -= node.value;
      if (count == NAME_BUFFER_SIZE) {
        OpenGL.glDeleteBuffersARB(count, deleteNames, 0);
        count = 0;
      }
    }
    if (count > 0) {
      OpenGL.glDeleteBuffersARB(count, deleteNames, 0);
      count = 0;
    }
    while (!texturesToDelete.isEmpty((byte) 112)) {
      node = (IntNode) texturesToDelete.removeLast(1563710334);
      deleteNames[count++] = (int) node.key;
      textureMemory -= node.value;
      if (count == NAME_BUFFER_SIZE) {
        OpenGL.glDeleteTextures(count, deleteNames, 0);
        count = 0;
      }
    }
    if (count > 0) {
      OpenGL.glDeleteTextures(count, deleteNames, 0);
      count = 0;
    }
    while (!framebuffersToDelete.isEmpty((byte) 78)) {
      node = (IntNode) framebuffersToDelete.removeLast(1735812614);
      deleteNames[count++] = node.value;
      if (count == NAME_BUFFER_SIZE) {
        OpenGL.glDeleteFramebuffersEXT(count, deleteNames, 0);
        count = 0;
      }
    }
    if (count > 0) {
      OpenGL.glDeleteFramebuffersEXT(count, deleteNames, 0);
      count = 0;
    }
    while (!renderbuffersToDelete.isEmpty((byte) 88)) {
      node = (IntNode) renderbuffersToDelete.removeLast(2070970334);
      deleteNames[count++] = (int) node.key;
      targetMemory -= node.value;
      if (count == NAME_BUFFER_SIZE) {
        OpenGL.glDeleteRenderbuffersEXT(count, deleteNames, 0);
        count = 0;
      }
    }
    if (count > 0) {
      OpenGL.glDeleteRenderbuffersEXT(count, deleteNames, 0);
      count = 0;
    }
    while (!listsToDelete.isEmpty((byte) 72)) {
      node = (IntNode) listsToDelete.removeLast(1996234534);
      // Display lists are deleted as ranges, starting at key and covering value names.
      OpenGL.glDeleteLists((int) node.key, node.value);
    }
    while (!programsToDelete.isEmpty((byte) 121)) {
      // Programs and shaders keep their names as long keys, narrowed to int here.
      OpenGL.glDeleteProgram((int) programsToDelete.removeLast(1584885862).key);
    }
    while (!shadersToDelete.isEmpty((byte) 47)) {
      OpenGL.glDeleteShader((int) shadersToDelete.removeLast(1940978688).key);
    }
    while (!listsToDelete.isEmpty((byte) 39)) {
      node = (IntNode) listsToDelete.removeLast(1755537674);
      OpenGL.glDeleteLists((int) node.key, node.value);
    }
    // System.gc is requested when getWidth exceeds 100663296 and more than 60000 Clock.now ticks
    // have passed since the last request.
    if (getWidth() > 100663296 && Clock.now((byte) 1) > lastGcTime + 60000L) {
      System.gc();
      lastGcTime = Clock.now((byte) 1);
    }
    // The base class runs only after every queue is empty.
    super.setMode(flags);
  }

  @Override
  final void applyBlend() {
    // filterMode 0, 1 and 2 give alpha factors (0,0), (1,0) and (1,1); other values keep (0,0).
    // For color, blendMode NONE uses source alpha over one-minus-source-alpha, UP uses (1,1) and
    // DOWN uses 774 with 1. Other modes issue no call.
    int sfactor_alpha = 0;
    int dfactor_alpha = 0;
    if (filterMode == 0) {
      sfactor_alpha = 0;
      dfactor_alpha = 0;
    } else if (filterMode == 1) {
      sfactor_alpha = 1;
      dfactor_alpha = 0;
    } else if (filterMode == 2) {
      sfactor_alpha = 1;
      dfactor_alpha = 1;
    }
    if (blendMode == Mode.NONE) {
      OpenGL.glBlendFuncSeparate(770, 771, sfactor_alpha, dfactor_alpha);
    } else if (blendMode == Mode.UP) {
      OpenGL.glBlendFuncSeparate(1, 1, sfactor_alpha, dfactor_alpha);
    } else if (blendMode == Mode.DOWN) {
      OpenGL.glBlendFuncSeparate(774, 1, sfactor_alpha, dfactor_alpha);
    }
  }

  @Override
  public final RendererInfo createBuffer() {
    // The vendor id comes from the first vendor substring that matches, or -1 when none does. It
    // is returned with the version and renderer name.
    int vendorId = -1;
    if (vendorName.indexOf(StringTable.instance.getString(15854)) != -1) {
      vendorId = 4318;
    } else if (vendorName.indexOf(StringTable.instance.getString(5275)) != -1) {
      vendorId = 32902;
    } else if (vendorName.indexOf(StringTable.instance.getString(15861)) != -1) {
      vendorId = 4098;
    }
    return new RendererInfo(vendorId, StringTable.instance.getString(15865),
        glVersion, rendererName, 0L);
  }

  @Override
  final void applyLightIntensity() {
    // Light 0 diffuse is halfFrameX × color and light 1 diffuse is -halfFrameY × color, so a
    // positive halfFrameY gives light 1 negative diffuse values.
    lightBuffer[0] = halfFrameX * colorR;
    lightBuffer[1] = halfFrameX * colorG;
    lightBuffer[2] = halfFrameX * colorB;
    lightBuffer[3] = 1.0F;
    OpenGL.glLightfv(16384, 4609, lightBuffer, 0);
    lightBuffer[0] = -halfFrameY * colorR;
    lightBuffer[1] = -halfFrameY * colorG;
    lightBuffer[2] = -halfFrameY * colorB;
    lightBuffer[3] = 1.0F;
    OpenGL.glLightfv(16385, 4609, lightBuffer, 0);
  }

  @Override
  final Texture2DSurface createEmptyTexture(ScriptOpcode format, Flags dataType, int x, int y) {
    // x and y are used as width and height, with the same size rules as createRenderBuffer.
    return createRenderBuffer(format, dataType, x, y);
  }

  @Override
  final void applyFogColor() {
    // fogEnd = projectionRatio - fogOffset and fogStart = fogEnd - fogDepth, raised to at least
    // focusDistance. Values 3000, 0, 1000 and 50 give start 2000 and end 3000; a fogDepth of 3000
    // would give start 0, raised to 50. The fields are always updated, but GL receives them only
    // when fogParamsEnabled is set.
    fogEnd = projectionRatio - fogOffset;
    fogStart = fogEnd - fogDepth;
    if (fogStart < focusDistance) {
      fogStart = focusDistance;
    }
    if (fogParamsEnabled) {
      OpenGL.glFogf(2915, fogStart);
      OpenGL.glFogf(2916, fogEnd);
      lightBuffer[0] = (fogColor & 16711680) / 1.671168E7F;
      lightBuffer[1] = (fogColor & 65280) / 65280.0F;
      lightBuffer[2] = (fogColor & 255) / 255.0F;
      OpenGL.glFogfv(2918, lightBuffer, 0);
    }
  }

  @Override
  final void applyLighting() {
    // lightingOverridden forces lighting off whatever lightingEnabled says.
    if (lightingEnabled && !lightingOverridden) {
      OpenGL.glEnable(2896);
    } else {
      OpenGL.glDisable(2896);
    }
  }

  @Override
  public final void flipMatrixY(Matrix4 mat) {
    // glLoadMatrixf reads column-major, so indices 1, 5, 9 and 13 form the second row; negating
    // them flips the Y output in place.
    float[] m = mat.values;
    m[1] = -m[1];
    m[5] = -m[5];
    m[9] = -m[9];
    m[13] = -m[13];
  }

  @Override
  final void applyBlendEnabled() {
    if (blendEnabled) {
      OpenGL.glEnable(3042);
    } else {
      OpenGL.glDisable(3042);
    }
  }

  static final int toGlIndexType(Flags dataType) {
    // Maps the Flags code to a GL data type. Unlisted codes, including 7, fall back to 5121.
    switch (dataType.code) {
      case 0:
        return 5125;
      case 1:
        return 5121;
      case 2:
        return 5120;
      case 3:
        return 5126;
      case 4:
        return 5131;
      case 5:
        return 5122;
      case 6:
        return 5123;
      case 8:
        return 5124;
      default:
        return 5121;
    }
  }

  final synchronized void queueProgramDelete(int handle) {
    // key holds the program name that setMode passes to glDeleteProgram.
    CacheNode node = new CacheNode();
    node.key = handle;
    programsToDelete.addFirst(node, 1460654582);
  }

  @Override
  final void applyTextureMode() {
    // Unpacks the ARGB textureMode into 0..1 channels, as the clear color does, and sets it as the
    // active unit's texture environment color (8705).
    lightBuffer[0] = (textureMode & 16711680) / 1.671168E7F;
    lightBuffer[1] = (textureMode & 65280) / 65280.0F;
    lightBuffer[2] = (textureMode & 255) / 255.0F;
    lightBuffer[3] = (textureMode >>> 24) / 255.0F;
    OpenGL.glTexEnvfv(8960, 8705, lightBuffer, 0);
  }

  @Override
  public final boolean setSyncEnabled(boolean hdr) {
    return true;
  }

  @Override
  public final SlotTarget createSurface(int x1, int y1, ScriptOpcode format,
      Flags dataType, int id) {
    return new GlRenderbuffer(this, format, dataType, x1, y1, id);
  }

  @Override
  public final Refreshable createViewLayer(int format, int x1, int y1) {
    return new GlRenderbuffer(this, ScriptOpcode.JUMP_OP, Flags.INT3, format, x1, y1);
  }

  @Override
  final void drawIndexed(Lifecycle indices, StatusType primitive,
      int vertexWriteIndex, int vertexFormat, int indexOffset, int primitiveCount) {
    // Binds the given buffer itself rather than using boundIndexBuffer. This method maps RETRY to
    // lines, WAIT to line strip, ABORT to triangles, DONE to fan, NONE to strip, and anything else
    // to points. Counts convert as in drawPrimitivesRange, so 5 strip primitives draw 7 indices.
    int glMode = 0;
    int glCount = primitiveCount;
    if (primitive == StatusType.RETRY) {
      glMode = 1;
      glCount = primitiveCount * 2;
    }
    else if (primitive == StatusType.WAIT) {
      glMode = 3;
      glCount = primitiveCount + 1;
    }
    else if (primitive == StatusType.ABORT) {
      glMode = 4;
      glCount = primitiveCount * 3;
    }
    else if (primitive == StatusType.DONE) {
      glMode = 6;
      glCount = primitiveCount + 2;
    }
    else if (primitive == StatusType.NONE) {
      glMode = 5;
      glCount = primitiveCount + 2;
    }
    Flags indexType = indices.getBuffer();
    IndexBuffer2 glIndices = (IndexBuffer2) indices;
    glIndices.bind();
    OpenGL.glDrawElements(glMode, glCount,
        toGlIndexType(indexType),
        glIndices.getOffset() + indexOffset * indexType.width);
  }
}
