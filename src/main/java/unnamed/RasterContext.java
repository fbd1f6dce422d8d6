/*
 * Keeps the bookkeeping that every rendering back end shares, and leaves the drawing itself to
 * abstract methods that subclasses implement. Each Canvas gets one target, which is registered
 * through ensureTarget or bindTarget and made the base with attachCanvas; pushTarget and popTarget
 * then nest up to four offscreen targets above that base, and currentTarget follows whichever one
 * is on top. Every instance claims one of eight global slots in its constructor and gives it back
 * in dispose, which finalize also calls. The final wrappers forward to an abstract primitive with
 * a fixed mode of 1 and ignore their trailing parameter, and every method rethrows a
 * RuntimeException wrapped by ErrorHelper with a StringTable message. Static helpers hash names,
 * draw text entries and a rotated map cell with its markers, run script operations and start the
 * loader thread.
 */
package unnamed;

import java.awt.Canvas;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class RasterContext {
  public  static int MODE_NONE = 0;
  public  static int MODE_FLAT = 1;
  public  static int MODE_CLIP = 2;
  
  public  static int MODE_SHADE = 3;
  
  public  static int MODE_ALPHA = 5;
  protected  static int FLAG_DEPTH = 2;
  protected  static int FLAG_CULL = 1;
  static int FLAG_DITHER = 4;
  public  static int FLAG_NONE = 0;
  public static int FLAG_BLEND = 2;
  protected static int FLAG_TEXTURE = 4;
  public static int FLAG_LIGHT = 1;
  static int FLAG_SCISSOR = 8;
   /**
    * Pushed offscreen targets, filled from index 0 upward; only indices 0 to stackDepth hold
    * targets, and popped slots are set back to null.
    */
   ClientHandler[] targetStack = new ClientHandler[4];
   /**
    * Index of the top pushed target, or -1 when nothing is pushed and drawing goes to baseTarget.
    */
   int stackDepth = -1;
  protected static int FLAG_STENCIL = 8;
  protected static int FLAG_FOG = 16;
  
  protected static int FLAG_SMOOTH = 32;
   
  public abstract RendererInfo createBuffer();
  /**
   * Resets the view by passing 0, 0 to setViewport.
   */
  public final void resetView(byte unused) {
    try {
      this.setViewport(0, 0);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(20327) + ')');
    }
  }

  abstract void setViewport(int x, int y);
  /**
   * Forwards to drawFlat with mode 1; the last argument is ignored, as in the other final
   * wrappers.
   */
  public final void fillRect(int x, int y, int width, int height, int unused) {
    try {
      this.drawFlat(x, y, width, height, 1);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(20494) + ')');
    }
  }

    /**
     * The target being drawn to now: the top of targetStack, or baseTarget when the stack is
     * empty.
     */
    protected SurfaceBase currentTarget;
   /**
    * Shared by all instances: each constructor claims the first false entry and dispose clears it
    * again, so at most eight contexts exist at once.
    */
   static boolean[] slotInUse = new boolean[8];

   /**
    * Target of the attached canvas; popTarget falls back to it once the stack empties, and
    * getOrigin reads its size.
    */
   protected AbstractNetworkTask baseTarget;
   /**
    * Maps each Canvas to its single target; bindTarget adds keys and detachCanvas removes them.
    */
   protected Hashtable targetsByCanvas = new Hashtable();
   public static PaletteBuilder sharedStore;
   public final SurfaceBase getTarget(int unused) {
    try {
      return currentTarget;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5550) + ')');
    }
  }

   /**
    * setMode - 渲染模式
    * @param mode 模式
    */
   public abstract void setMode(int mode);
   /**
    * Forwards to drawBox with mode 1; renderCell uses it for the 3 by 3 dot at the centre of the
    * cell.
    */
   public final void drawSprite(int x, int y, int width, int height, int color, byte unused) {
      try {
         this.drawBox(x, y, width, height, color, 1);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(13085) + ')');
      }
   }

   public abstract int getWidth();

   public abstract boolean isReady();

   public abstract void readPixels(int[] pixels);

   public abstract void flush();

   public abstract boolean isActive();

    public abstract void blitBytes(int x, int y, int width, int height, int color, int mode, byte[] data, int offset, int stride);

   public abstract boolean hasSurface();

   public abstract void drawTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int color);

   public abstract SlotTarget createSurface(int width, int height, ScriptOpcode frame, Flags flags, int options);
   /**
    * Writes the base target's width and height into origin[0] and origin[1], or zeros before any
    * canvas is attached; origin needs at least two elements.
    */
   public void getOrigin(int[] origin) {
      try {
         if(this.baseTarget != null) {
            origin[0] = this.baseTarget.getWidth();
            origin[1] = this.baseTarget.getHeight();
         } else {
            origin[0] = origin[1] = 0;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14319) + ')');
      }
   }

   public abstract int[] grabRegion(int x, int y, int width, int height);

   public abstract boolean isDirty();
   /**
    * Releases the canvas's target and then drops it from the map; a canvas that was never
    * registered is ignored.
    */
   public final void detachCanvas(Canvas canvas, int unused) {
      try {
         if(this.targetsByCanvas.containsKey(canvas)) {
            AbstractNetworkTask target = (AbstractNetworkTask)this.targetsByCanvas.get(canvas);
            target.release();
            this.targetsByCanvas.remove(canvas);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7234) + ')');
      }
   }

   /**
    * Makes a registered canvas's target the base. It throws unless the canvas was bound first,
    * stackDepth is at most 0 and currentTarget is still the base target.
    */
   public final void attachCanvas(Canvas canvas, byte unused) {
      try {
         AbstractNetworkTask target = (AbstractNetworkTask)this.targetsByCanvas.get(canvas);
         if(target == null) {
            throw new RuntimeException();
         } else if(this.stackDepth > 0 || this.currentTarget != this.baseTarget) {
            throw new RuntimeException();
         } else {
            // The outgoing target has isReady() called on it before the switch, and the result is
            // ignored.
            if(this.currentTarget != null) {
               this.currentTarget.isReady();
            }

            // With nothing pushed, the new base also becomes current; if a target is pushed, that
            // target stays current.
            if(this.stackDepth < 0) {
               this.currentTarget = target;
            }

            this.baseTarget = target;
            target.makeCurrent();
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(4595) + ')');
      }
   }
   public abstract int getPixel(int x, int y);
   
   

   /**
    * Removes target from the top of the stack. It throws if the stack is empty or target is not on
    * top, so pops must mirror pushes in reverse order.
    */
   public final void popTarget(ClientHandler target, byte unused) {
      try {
         if(this.stackDepth < 0 || this.targetStack[this.stackDepth] != target) {
            throw new RuntimeException();
         }

         // Clears the top slot using the old index and only then lowers stackDepth, for example
         // from 1 to 0.
         this.targetStack[this.stackDepth--] = null;
         target.isReady();
         // Restores the next target down, or the base once the stack is empty; makeCurrent is
         // called on whichever becomes current.
         if(this.stackDepth >= 0) {
            this.currentTarget = this.targetStack[this.stackDepth];
            this.targetStack[this.stackDepth].makeCurrent();
         } else {
            this.currentTarget = this.baseTarget;
            this.baseTarget.makeCurrent();
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(5543) + ')');
      }
   }

   /**
    * Puts target on top of the stack and makes it current; a push at depth 3, meaning four targets
    * already pushed, throws.
    */
   public final void pushTarget(ClientHandler target, int unused) {
      try {
         // at most four offscreen targets can be stacked
         if(this.stackDepth >= 3) {
            throw new RuntimeException();
         }

         // The target being covered, either the previous top or the base, gets isReady() first; a
         // base target must therefore be attached before the first push, because baseTarget is
         // dereferenced here.
         if(this.stackDepth >= 0) {
            this.targetStack[this.stackDepth].isReady();
         } else {
            this.baseTarget.isReady();
         }

         // Pre-increment: the first push moves depth from -1 to 0 and stores the target at index
         // 0.
         this.targetStack[++this.stackDepth] = target;
         this.currentTarget = target;
         target.makeCurrent();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(5575) + ')');
      }
   }

   /**
    * Returns the attached canvas's target, or null before any attachCanvas.
    */
   final AbstractNetworkTask getBaseTarget(int unused) {
      try {
         return this.baseTarget;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(5958) + ')');
      }
   }

   /**
    * Registers target for canvas and replaces any earlier entry without releasing it; a null
    * target throws.
    */
   final void bindTarget(Canvas canvas, AbstractNetworkTask target, byte unused) {
      try {
         if(target == null) {
            throw new RuntimeException();
         }

         this.targetsByCanvas.put(canvas, target);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(4609) + ')');
      }
   }

   /**
    * Called by ensureTarget only for a canvas with no entry yet; its result must not be null, or
    * bindTarget throws.
    */
   abstract AbstractNetworkTask createTarget(Canvas canvas, int width, int height);
   
   public abstract void drawPolygon(int x, int y, int width, int height, int color, int mode, BlendSource source, int sourceX, int sourceY, int maskX, int maskY, int flags);
   public abstract void clearBuffer();
   /**
    * translate - 平移
    * @param x X平移
    * @param y Y平移
    */
   public abstract void translate(float x,float y);
   public abstract void beginFrame();

   public abstract void setClipRect(int left, int top, int right, int bottom);

   public abstract void loadPalette(int[] palette);

   public abstract void setOffset(int x, int y);
   /**
    * setOffsetF - 设置渲染偏移量
    *
    * @param x 偏移x
    * @param y 偏移y
    * @param z 偏移z
    */
   public final void setOffsetF(float x, float y, float z,int unused) {
      try {
         // Forwards to setTransform with rotation 0 and a scale of 1 on both axes.
         this.setTransform(x, y, z, 0.0F, 1.0F, 1.0F);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(24771) + ')');
      }
   }

   /**
    * Forwards to drawSpan with mode 1 and the caller's color.
    */
   public final void drawLine(int x, int y, int width, int height, int color, int unused) {
    try {
      this.drawSpan(x, y, width, height, color, 1);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16512) + ')');
    }
  }

   /**
    * Forwards the centre and radius to drawOutline with mode 1.
    */
   public final void fillCircle(int x, int y, int radius, int color, int unused) {
    try {
      this.drawOutline(x, y, radius, color, 1);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15398) + ')');
    }
  }

   /**
    * Forwards to strokeBorder with mode 1.
    */
   public final void drawBorder(int x, int y, int width, int height, int color, int unused) {
    try {
      this.strokeBorder(x, y, width, height, color, 1);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(16445) + ')');
    }
  }

   /**
    * Forwards to plotPoint with mode 1.
    */
   public final void drawPoint(int x, int y, int width, int height, short unused) {
    try {
      this.plotPoint(x, y, width, height, 1);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16543) + ')');
    }
  }

   public abstract void setAmbientColor(int mode);

   public abstract int sampleDepth(int x, int y);

   public abstract void drawSpan(int x, int y, int width, int height, int color, int mode);

   public abstract void drawFlat(int x, int y, int width, int height, int mode);

   public abstract void drawShadedTriangle(int x0, int y0, float z0, int x1, int y1, float z1, int x2, int y2, float z2, int color0, int color1, int color2, int mode);

   abstract void drawOutline(int x, int y, int radius, int color, int mode);

   public abstract void setFog(int color, int start, int end);

   public abstract void plotPoint(int x, int y, int width, int height, int mode);

   public abstract void setLights(int count, BaseSprite[] lights);

   public abstract void drawMaskedRect(int x, int y, int width, int height, int color, int mode, BlendSource source, int sourceX, int sourceY);

   /**
    * Called last in dispose, after every canvas target has been released.
    */
   abstract void flushTargets();

   public abstract int measureTriangle(int x0, int y0, int x1, int y1, int x2, int y2);

   public abstract ScriptModeOps createSurfaceHandle(int size);

   public abstract void releaseSurfaceHandle(ScriptModeOps handle);

   public abstract LocModel createLocModel(int type, int count, int width, int height, int flags, int options);

   public abstract SpriteRenderer createImage(int width, int height, boolean alpha, boolean shared);

   public abstract SpriteRenderer createImageFromPixels(int[] pixels, int offset, int stride, int width, int height, boolean alpha);

   /**
    * Same as createImageFromPixels with alpha forced to true.
    */
   public final SpriteRenderer createAlphaImage(int[] pixels, int offset, int stride, int width, int height, int unused) {
    try {
      return this.createImageFromPixels(pixels, offset, stride, width, height, true);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(1429) + ')');
    }
  }

   public abstract boolean isLocked();

   public abstract SpriteRenderer createImageRegion(int x, int y, int width, int height, boolean alpha);

   public abstract BlendSource createBlendSource(int width, int height, int[] colors, int[] alphas);

   public abstract void setDepthTest(boolean enabled);

   public abstract Matrix4 getModelMatrix();

   public abstract Renderer2 createMeshInstance(Model2 data, int flags, int first, int second, int third);

   public abstract void drawGouraudTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int color0, int color1, int color2);

   public abstract TerrainHeightMap createTerrain(int width, int length, int[][] heights, int[][] colors, int tileSize, int offsetX, int offsetZ);

   /**
    * Always reports true; no condition is checked.
    */
   public final boolean isSupported(int unused) {
      return true;
   }

   public abstract void applyOption(GameUtils option);

   public abstract void setViewMatrix(AffineMatrix matrix);

   public abstract AffineMatrix getViewMatrix();

   public abstract void setEnabled(boolean enabled);

   public abstract Matrix4 getProjectionMatrix();

   public abstract void setDepthRange(float near, float far);

   public abstract void setSunLight(int color, float intensity, float ambient, float x, float y, float z);

   /**
    * Calls createImage with shared set to false.
    */
   public final SpriteRenderer createPlainImage(int width, int height, boolean alpha, int unused) {
    try {
      return this.createImage(width, height, alpha, false);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(20367) + ')');
    }
  }

   public abstract void setAmbient(int red, int green, int blue);

   public abstract void setAntialiasing(boolean enabled);

   public abstract int getHeight();

   /**
    * Builds a new BaseSprite from the arguments on each call; nothing is cached.
    */
   public BaseSprite createLight(int x, int y, int z, int radius, int color, float intensity) {
    try {
      return new BaseSprite(x, y, z, radius, color, intensity);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(24975) + ')');
    }
  }

   public abstract boolean isMultisampled();

   public abstract boolean isRunning();

   public abstract void drawRaster(int color, BlendSource source, int x, int y);

   public abstract boolean isUsable();

   public abstract void present();

   public abstract boolean isInitialized();

   public abstract void beginViewportEffects(int x, int y, int width, int height);

   public abstract void setChannel(int unit, FogSettings state);

   public abstract void updateChannel(int unit, FogSettings state);

   public abstract void restoreState();

   public abstract void projectPoint(float x, float y, float z, float[] out);

   public abstract void unprojectPoint(float x, float y, float z, float[] out);

   public abstract void setCulling(boolean enabled);

   public abstract void setFogDensity(float density);

   public abstract void drawSourceTinted(int color, BlendSource source, int x, int y);

   public abstract int getMaxTextureSize();

   public abstract int getMaxLights();

   public abstract boolean isDoubleBuffered();

   public abstract void endFrame();

   public abstract boolean isOpen();

   public abstract int[] readDepth(int x, int y, int width, int height);

   public abstract void writePixels(int[] pixels);

   public abstract void scale(float x, float y);

   public abstract void pushState();

   public abstract void popState();

   public abstract void setDrawArea(int x, int y, int width, int height);

   public abstract void fillArea(int x, int y, int width, int height);

   public abstract void copyArea(int x, int y, int width, int height);

   public abstract void writeDepth(int[] depths);

   public abstract void strokeBorder(int x, int y, int width, int height, int color, int mode);

   public abstract void setPointSize(int width, int height);

   public abstract AbstractTextRenderer createTextRenderer(TextMetrics metrics, Sprite[] glyphs, boolean antialias);

   public abstract void setStencilRef(int reference, int mask);

   public abstract void setAlphaTest(int function, int reference);

   public abstract void fillGradient(int x, int y, int width, int height, int topColor, int bottomColor);

   public abstract void blitMask(int x, int y, int width, int height, int color, int mode, byte[] data, int offset, int stride);

   public abstract ClientHandler createOffscreenTarget();

   abstract void fillSpan(int x, int y, int width, int height, int color);

   abstract void blendSpan(int x, int y, int width, int height, int color);

   public abstract void drawHorizontalLine(int x, int y, int length, int color, int mode);

   public abstract void drawVerticalLine(int x, int y, int length, int color, int mode);

   public abstract void fillRectAlpha(int x, int y, int width, int height, int color);

   public abstract void drawRectAlpha(int x, int y, int width, int height, int color);

   public abstract void drawDiagonal(int x0, int y0, int x1, int y1, int color);

   public abstract void drawLocModel(LocModel model);

   public abstract void markDirty(int x, int y, int width, int height);

   public abstract void endViewportEffects(int unit, int mode);

   public abstract void drawSourceAdditive(int color, BlendSource source, int x, int y);

   public abstract SpriteRenderer createImageFromIndexed(Sprite image, boolean alpha);

   /**
    * Receives drawSprite calls with mode 1.
    */
   public abstract void drawBox(int x, int y, int width, int height, int color, int mode);

   /**
    * renderCell sets this to the cell's rectangle, from (x, y) to (x + width, y + height), before
    * drawing into it.
    */
   public abstract void setBounds(int left, int top, int right, int bottom);

   public abstract void drawSourceMasked(int color, BlendSource source, int x, int y);

   public abstract void setSpotLight(int color, float intensity, float ambient, float x, float y, float z);

   public abstract void setTextureFilter(int mode);

   public abstract void setVsync(boolean enabled);

   public abstract void setBrightness(float brightness);

   public abstract void setSunColor(int red, int green, int blue);

   public abstract void setShadowColor(int red, int green, int blue);


   public abstract void setSampleScale(int x, int y);
   public abstract void invalidate();
   public abstract void validate();
   public abstract boolean isTransparent();
   /**
    * Creates and binds a target only for a canvas not yet in the map, so later calls with new
    * sizes keep the first target. SoundChannel.invokeCanvasMethod is applied to the canvas before
    * the target is created.
    */
   public final void ensureTarget(Canvas canvas, int width, int height, int unused) {
    try {
      if(!this.targetsByCanvas.containsKey(canvas)) {
        SoundChannel.invokeCanvasMethod(canvas, (short)32072);
        AbstractNetworkTask target = this.createTarget(canvas, width, height);
        this.bindTarget(canvas, target,(byte) 109);
      }

    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5989) + ')');
    }
  }


   public abstract void setRenderState(int state);
   public abstract void setPosition(float x, float y);
   /**
    * Passes x and y to the registered target's setEntry; a canvas that was never registered
    * throws.
    */
   public final void moveTarget(Canvas canvas, int x, int y, byte unused) {
      try {
         AbstractNetworkTask target = (AbstractNetworkTask)this.targetsByCanvas.get(canvas);
         if(target == null) {
            throw new RuntimeException();
         }

         target.setEntry(x, y);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7241) + ')');
      }
   }

   public abstract void resetState();

   public abstract AffineMatrix getViewport();

   public abstract LocModel lerpMatrix(LocModel from, LocModel to, float amount, LocModel result);

   /**
    * Claims the lowest free global slot; for example, with slots 0 and 1 taken, slotIndex becomes
    * 2. If all eight are taken it throws IllegalStateException and holds no slot.
    */
   RasterContext(ModelLoader4 owner) {
    this.owner = owner;
    int freeSlot = -1;

    for(int slot = 0; slot < 8; ++slot) {
      if(!slotInUse[slot]) {
        slotInUse[slot] = true;
        freeSlot = slot;
        break;
      }
    }

    if(freeSlot == -1) {
      throw new IllegalStateException("");
    } else {
      this.slotIndex = freeSlot;
    }
  }
    /**
     * Index into slotInUse claimed by this instance; dispose frees it.
     */
    public int slotIndex;
   public ModelLoader4 owner;
   /**
    * Set by the first dispose, so the slot is freed and the targets released only once.
    */
   private boolean disposed;

   public abstract int[] readBlock(int x, int y, int width, int height);

   public abstract void setTextureBinding(int unit, int texture, int mode);

   public abstract void setMatrixState(Matrix4 matrix);

   /**
    * Runs dispose when the context is collected, so a context that was never disposed still frees
    * its slot; dispose ignores a second call.
    */
   @Override
   protected void finalize() {
    try {
      this.dispose(1104723109);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16934) + ')');
    }
  }
    

   public abstract Refreshable createViewLayer(int width, int height, int flags);
   /**
    * Same as createViewLayer with flags 0.
    */
   public Refreshable createViewLayerDefault(int width, int height) {
      return this.createViewLayer(width, height, 0);
   }

   public abstract void clearRegion(int x, int y, int width, int height);

   /**
    * Also reached through setOffsetF.
    */
   abstract void setTransform(float x, float y, float z, float rotation, float scaleX, float scaleY);

   public abstract void uploadRegion(int x, int y, int width, int height, int color, int mode, byte[] data, int offset, int stride);

   public abstract void setGamma(float gamma);

   /**
    * Frees this instance's slot, releases every canvas target and then calls flushTargets; only
    * the first call does any work.
    */
   public final void dispose(int unused) {
    try {
      if(this.disposed) {
        return;
      }
      this.disposed = true;
      // The slot is cleared before the release loop, so it is free for a new context even if a
      // release below throws.
      slotInUse[this.slotIndex] = false;
      Enumeration keys = this.targetsByCanvas.keys();

      while(keys.hasMoreElements()) {
        Canvas canvas = (Canvas)keys.nextElement();
        AbstractNetworkTask target = (AbstractNetworkTask)this.targetsByCanvas.get(canvas);
        target.release();
      }

      this.flushTargets();
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17573) + ')');
    }
  }

   /**
    * If TileRenderer3.currentState is set, builds a new SharedHandle from ScriptState2.startTime
    * and that state's start curve text and start frame. It stores the handle in
    * NetworkThread.handle and runs it on a new thread kept in ThreadState.workerThread; otherwise
    * it does nothing. Each call replaces both static references.
    */
   static final void startLoader(int unused) {
    try {
      if(TileRenderer3.currentState != null) {
        NetworkThread.handle = new SharedHandle();
        NetworkThread.handle.configure(ScriptState2.startTime, TileRenderer3.currentState.startCurve.getText(SynthTone.sharedPatch, -875414210), TileRenderer3.currentState.startFrame,TileRenderer3.currentState,180676280);
        ThreadState.workerThread = new Thread(NetworkThread.handle, "");
        ThreadState.workerThread.start();
      }

    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13977) + ')');
    }
  }
   /**
    * Draws one text entry line at (x + 3, y), in hoverColor while the mouse is over it, and for an
    * enabled entry draws WorldUpdater.eventQueue just after the text.
    */
   static final void drawObject(int mouseX, int mouseY, int x, int top, int width, int height, int y, TextEntry entry, AbstractTextRenderer renderer, TextMetrics metrics, int color, int hoverColor, int unused) {
    try {
      // The hover test uses strict bounds: mouseX between x and x + width, mouseY between y -
      // baseline - 1 and y + topPadding, and only for a visible entry. For example, with x 10 and
      // width 100, mouseX 10 or 110 misses and 11 hits.
      if(mouseX > x && mouseX < width + x && mouseY > y - metrics.baseline - 1 && mouseY < metrics.topPadding + y && entry.visible) {
        color = hoverColor;
      }

      int[] colors = MouseTask.getColors(entry,(byte) -16);
      String text = ScriptUtil2.describeEntry(entry, 1974058841);
      if(colors != null) {
        // When colors exist, the name list built from them is appended to the entry's description.
        text = text + ScriptOp2.buildNameList(colors, (byte)1);
      }

      renderer.drawRandomText(text, 3 + x, y, color, 0, Client2.random, ScriptUtil.counter, ScriptState.blockArray, ModeSetting.lookupTable, 65280);
      // The icon sits 5 pixels past the end of the text, at the top of the baseline; for example,
      // x 10 and text width 40 give x 55 and y - baseline.
      if(entry.enabled) {
        WorldUpdater.eventQueue.drawAt(x + 5 + metrics.textWidth(text, 1318090489), y - metrics.baseline);
      }

    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16279) + ')');
    }
  }

   static final void dispatchOp(ScriptVm vm, byte unused) {
    try {
      // Pops the component id; intSp is decremented first, so it always points at the next free
      // slot.
      int componentId = vm.intStack[--vm.intSp];
      // The id's high 16 bits select the shared slot, so 0x00030005 uses sharedSlots[3]; the full
      // id is passed to lookupComponent.
      ScriptRunner2.execute(ScriptOps6.lookupComponent(componentId,(byte) 22), ModelCache6.sharedSlots[componentId >> 16], vm, -2057554129);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(18478) + ')');
    }
  }

   /**
    * Packs a name into a base-37 long: letters of either case map to 1 to 26 and digits to 27 to
    * 36, so "ab" gives 1 * 37 + 2 = 39.
    */
   static final long encodeName(CharSequence name, byte mode) {
    try {
      long hash = 0L;

      for(int i = 0; i < name.length(); ++i) {
        hash *= 37L;
        char c = name.charAt(i);
        // Other characters add 0 but still multiply the value by 37, so they act as blanks;
        // leading blanks vanish because 0 * 37 stays 0.
        if(c >= 65 && c <= 90) {
          hash += (long)(1 + c - 65);
        } else if(c >= 97 && c <= 122) {
          hash += (long)(1 + c - 97);
        } else if(c >= 48 && c <= 57) {
          hash += (long)(c + 27 - 48);
        }

        // Past the limit, mode 0 throws; any other mode stops and keeps the value reached so far,
        // including the character that crossed the limit.
        if(hash >= 177917621779460413L) {
          if(mode == 0) {
            throw new IllegalStateException();
          }
          break;
        }
      }

      // Strips trailing blanks: "a " gives 37, which divides back to 1, the same as "a". A name
      // made only of blanks stays 0 and the loop skips it.
      while(hash % 37L == 0L && hash != 0L) {
        hash /= 37L;
      }

      return hash;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(19479) + ')');
    }
  }

   /**
    * Draws the map cell for component at (x, y): first a rotated copy of ScriptOps9.pendingFrame,
    * then routes, location markers, ground items and other markers, each placed relative to the
    * camera or the player.
    */
   static final void renderCell(RasterContext renderer, ObjectDefinition5 component, int x, int y, byte check) {
    try {
      // With no shape, nothing is drawn and the bounds are left unchanged.
      SpriteFrame frame = component.getShape(renderer, 1502538903);
      if(frame == null) {
        return;
      }

      BlendSource source = frame.blend;
      renderer.setBounds(x, y, component.width + x, component.height + y);
      // The component's size must match the frame's exactly; a mismatch throws after setBounds has
      // already run.
      if(component.width != frame.width || frame.height != component.height) {
        throw new IllegalStateException("");
      }

      // When frameCount is 2 or 5, or no pendingFrame exists, the cell is only filled with a fixed
      // color and no markers are drawn.
      if(2 == ScriptRuntime.frameCount || 5 == ScriptRuntime.frameCount || ScriptOps9.pendingFrame == null) {
        renderer.drawRaster(-16777216, source, x, y);
        return;
      }

      Movement player = Client2.world.getPosition(681479919);
      int centerX;
      int centerZ;
      int angle;
      int zoom;
      // State 2 centres on the camera position with a fixed zoom of 4096. Otherwise the cell
      // centres on the local player, the angle is offset by angleBase, and the zoom drops by 16
      // per minimapZoom step, so 10 gives 3936.
      if(2 == WidgetNode.state) {
        centerX = Client2.cameraX;
        centerZ = Client2.cameraY;
        // The & 16383 wraps the negated angle into 0 to 16383, so a cameraAngle of 100 gives
        // 16284.
        angle = (int)(-Client2.cameraAngle) & 16383;
        zoom = 4096;
      } else {
        Vector32 focus = Client2.localPlayer.getTransform().transform;
        centerX = (int)focus.x;
        centerZ = (int)focus.z;
        angle = -Client2.angleBase + (int)(-Client2.cameraAngle) & 16383;
        zoom = 4096 - 16 * Client2.minimapZoom;
      }

      // Map coordinates take 128 units per step plus an offset of 48, and mapY counts down from 4
      // times the scene height. For example, centerZ 6400 with scene height 104 gives 48 + 416 -
      // 50 = 414.
      int mapX = centerX / 128 + 48;
      int mapY = 48 + Client2.world.getSceneHeight(789210081) * 4 - centerZ / 128;
      // The frame turns about the cell centre; the angle is shifted left by 2, which widens it to
      // 0 to 65532.
      ScriptOps9.pendingFrame.rotateTextured(x + component.width / 2.0F, y + component.height / 2.0F, mapX, mapY, zoom, angle << 2, source, x, y);
      TargetList routes = Client2.world.getPendingTask(-337725639);

      int index;
      CharClassifier area;
      int offsetX;
      for(IntNode node = (IntNode)ScriptRuntime.scratch.peekFirst(1766612795); node != null; node = (IntNode)ScriptRuntime.scratch.next(49146)) {
        index = node.value;
        // Each packed route position keeps x in bits 14 to 27 and y in bits 0 to 13, taken
        // relative to the player. For example, x 100 with player.x 90 gives offset 10, drawn at 2
        // + 40 - centerX / 128.
        offsetX = (routes.packedPositions[index] >> 14 & 16383) - player.x;
        int offsetY = (routes.packedPositions[index] & 16383) - player.y;
        EventPump.drawShape(renderer, source, component, x, y, 2 + offsetX * 4 - centerX / 128, 2 + offsetY * 4 - centerZ / 128, routes.objectIds[index], (byte)0);
      }

      // Location markers: when a resolved entry has objectId -1, a check below 10 skips only that
      // marker, and any other check ends the whole draw here.
      for(index = 0; index < ScriptRuntime.counter; ++index) {
        offsetX = 2 + ScriptRuntime.markerXs[index] * 4 - centerX / 128;
        int offsetY = 2 + 4 * ScriptRuntime.markerYs[index] - centerZ / 128;
        area = Client2.world.getTextureStore(2011176396).loadModel(ScriptRuntime.markerLocIds[index]);
        if(area.transforms != null) {
          area = area.resolve(ScriptComponent.cache, 1042930561);
          if(area == null) {
            continue;
          } else if(-1 == area.objectId) {
            if(check < 10) {
              continue;
            }
            return;
          }
        }

        EventPump.drawShape(renderer, source, component, x, y, offsetX, offsetY, area.objectId, (byte)0);
      }

      for(ScriptOps8 text = (ScriptOps8)Client2.groundItems.first(1742338274); text != null; text = (ScriptOps8)Client2.groundItems.next((byte) 24)) {
        // Ground items are drawn only when bits 28 and 29 of the key equal
        // ScriptRuntime.lastIndex; here x is in bits 0 to 13 and y in bits 14 to 27, the reverse
        // of route positions.
        if((int)(text.key >> 28 & 3L) == ScriptRuntime.lastIndex) {
          offsetX = (int)(text.key & 16383L) - player.x;
          int offsetY = (int)(text.key >> 14 & 16383L) - player.y;
          ScriptRunner2.drawMarker(component, source, x, y, offsetX * 4 + 2 - centerX / 128, 2 + offsetY * 4 - centerZ / 128,ClientStateType.typeTable[0],(byte) 16);
        }
      }

      SpotRenderer.renderNearbyMarkers(renderer, centerX, centerZ, component, source, x, y, 826111295);
      ErrorHelper.drawMarkers(centerX, centerZ, component, source, x, y, 1913514572);
      RenderState.drawAreaMarkers(centerX, centerZ, component, frame, x, y, -1636621855);
      // Outside state 2, the active marker and a 3 by 3 player dot are added.
      if(2 != WidgetNode.state) {
        if(ScriptRuntime.activeId != 0) {
          // The marker shifts by 2 per stance step above 1 on both axes, so stance 3 adds 4; it
          // uses the second tinted sprite when ScriptRuntime.ready is set.
          ScriptRunner2.drawMarker(component, source, x, y, 2 + 4 * ScriptRuntime.activeId - centerX / 128 + (Client2.localPlayer.getStance() - 1) * 2, 2 + ScriptRuntime.pendingMode * 4 - centerZ / 128 + (Client2.localPlayer.getStance() - 1) * 2, OpcodeHandlers3.tintedSprites[ScriptRuntime.ready?1:0],(byte) 23);
        }

        // The dot starts one pixel up and left of the cell midpoint, so its 3 by 3 box is centred
        // on it.
        if(!Client2.localPlayer.hidden) {
          renderer.drawSprite(x + component.width / 2 - 1, y + component.height / 2 - 1, 3, 3, -1,(byte)7);
        }
      }

    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15272) + ')');
    }
  }

   /**
    * Empty hooks that subclasses can override.
    */
   public void onTick() {}

   public void stop() {}


}
