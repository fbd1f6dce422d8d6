package unnamed;

import jaclib.memory.DirectBufferHelper;
import jaclib.memory.Stream;
import jaclib.memory.heap.NativeHeap;
import jaclib.memory.heap.NativeHeapBuffer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import sun.misc.Unsafe;

public abstract class AbstractRenderer2 extends RasterContext {
    /**
     * Copied from translateX by updateViewState in mode three, and reset to 0 in every other mode.
     */
    protected float prevTranslateX;
    /**
     * Weak listener registry filled by addListener and read by fireListeners during flushTargets;
     * entries are stored with the static lock object as their value.
     */
    WeakCache listeners = new WeakCache();
    protected int activeTextureUnit;
    protected boolean alphaTestEnabled;
    ResourceCache3 resourceLoader;
    AffineMatrix combinedTransform;
    BaseLoader pipelinePass;
    public Unsafe unsafe;
    /**
     * Direct, native-order staging buffer. Each static vertex buffer is written here from position
     * 0 and then uploaded from bufferAddress, so every upload overwrites what the previous one
     * left behind.
     */
    public ByteBuffer vertexBuffer;
    Matrix4 orthoProjection;
    /**
     * Starts at 0 so the first ensureBufferCapacity call always allocates; after that the buffer
     * only ever grows.
     */
    int bufferCapacity = 0;
    TerrainTextureSet programCache;
    /**
     * Sun direction z per unit of y, scaled by 256; set together with lightSlopeX in setSunLight.
     */
    int lightSlopeZ;
    QuadBatch batch;
    public int textureMemory;
    public int bufferMemory;
    protected int targetMemory;
    protected int activeSpriteCount;
    Matrix4 modelMatrix;
    NativeHeap nativeHeap;
    RenderBatch postChain;
    public Matrix4 worldMatrix;
    Matrix4 cameraMatrix;
    Matrix4 worldTranspose;
    FogSettings palette;
    Matrix4 viewProjection;
    /**
     * Returned by getCameraView and getWorldView outside mode three; it is static, so a change
     * made through either getter shows in every renderer instance.
     */
    static Matrix4 sharedMatrix;
    protected int fogOffset;
    protected float fogEnd;
    protected Matrix4 scratchMatrixA;
    Matrix4 scratchMatrixB;
    RenderScratch scratch;
    float[] scratchVector;
    protected ShaderParams[] rgbCombine;
    /**
     * Selects which projection activeMatrix aliases: identityProjection in mode one, orthoMatrix
     * in mode two, defaultView in mode three.
     */
    PlayMode projectionMode;
    /**
     * Six planes of four coefficients each, filled by rebuildMatrices in the order near, far,
     * left, bottom, right, top.
     */
    float[][] frustumPlanes;
    Matrix4 orthoMatrix;
    /**
     * centerX, centerY, halfWidth and halfHeight map clip coordinates to pixels in projectPoint
     * and unprojectPoint; updateViewState recomputes them from the view rectangle.
     */
    float centerY;
    boolean perspectiveValid;
    Matrix4 defaultView;
    Matrix4 identityProjection;
    /**
     * Aliases one of the three projection matrices rather than holding a copy, so
     * updateProjectionMatrix always reads the current contents of whichever matrix the mode
     * selected.
     */
    Matrix4 activeMatrix;
    AffineMatrix lookTransform;
    /**
     * Per-unit arrays such as this one are indexed by activeTextureUnit and sized by spriteSlots
     * in initialize.
     */
    TextureBinding[] textureBindings;
    public Matrix4 frameMatrix;
    /**
     * sprites is sized slotCount - 2, and getMaxLights reports that same count.
     */
    protected int slotCount;
    float centerX;
    float halfWidth;
    protected Mode blendMode;
    float halfHeight;
    protected boolean stencilEnabled;
    protected float scaleX;
    float translateX;
    float translateY;
    protected int cullFlag;
    protected float projectionRatio;
    protected int clipTop;
    protected int clipBottom;
    protected int clipLeft;
    protected int clipRight;
    AffineMatrix invLookTransform;
    int viewOffsetY;
    /**
     * Ring of NativeHeapHolder entries added by createSurfaceHandle; flushTargets releases every
     * entry in it.
     */
    LinkedRing resources = new LinkedRing();
    int viewHeight;
    protected int savedOffsetX;
    protected int savedOffsetY;
    protected Priority[] priorities;
    protected int savedHeight;
    protected int cullMode;
    public float colorG;
    protected float[] negLightDir;
    protected boolean depthTestEnabled;
    protected boolean lightingEnabled;
    AffineMatrix tempTransform;
    public long bufferAddress;
    VertexBatchHandle clearBatch;
    public float[] lightDir;
    /**
     * Cleared by invalidateOrtho; while false, the next updateOrtho rebuilds orthoMatrix and
     * orthoProjection from the current target size.
     */
    boolean orthoValid;
    protected int fogDepth;
    protected float fogStart;
    float[] negRawLightDir;
    int lightColor;
    public float colorR;
    protected boolean colorWriteEnabled;
    public float colorB;
    /**
     * Number of texture units; initialize sizes all per-unit arrays with it, and applyAllState
     * walks units spriteSlots - 1 down to 0.
     */
    public int spriteSlots;
    /**
     * Half of the ambient and diffuse values last passed to setSunLight. The -1 start values make
     * the first call with non-negative arguments run applyLightIntensity.
     */
    public float halfFrameX;
    protected float halfFrameY;
    /**
     * Light entries copied in by setLights; spriteCount says how many of them are valid.
     */
    protected BaseSprite[] sprites;
    protected float lightScale;
    protected int spriteCount;
    int tileSize;
    float[] rawLightDir;
    int lightSlopeX;
    /**
     * Shared by every instance as the value stored with each listener.
     */
    static Object lock = new Object();
    protected float focusDistance;
    int[] paletteTable;
    int viewOffsetX;
    protected ShaderParams[] alphaCombine;
    /**
     * While true, combinedTransform and viewProjection hold modelTransform combined with
     * lookTransform for mode three; invalidateModelView clears it.
     */
    boolean modelViewValid;
    protected int textureMode;
    AffineMatrix defaultTransform;
    Texture2DSurface blackTexture;
    public Texture2DSurface whiteTexture;
    SpriteSurface blackSprite;
    boolean batched;
    int textureFormat;
    ShaderProgram currentProgram;
    /**
     * Sixteen program slots; getProgram returns null for an empty one. Slot 13 draws dashed lines
     * and slot 3 is refreshed by updateChannel.
     */
    ShaderProgram[] programs;
    ActorBase pipelineStage;
    RenderPipeline pipelineProgram;
    protected boolean blendEnabled;
    ViewportRenderer primaryPrograms;
    ViewportRenderer secondaryPrograms;
    protected Matrix4[] matrices;
    RenderStateTracker stateTracker;
    /**
     * True when constructing the shader pipeline threw and the fixed-function renderers were
     * installed instead; applyLightCount then also applies fixed lights.
     */
    protected boolean useFallback;
    /**
     * Four slots: 1 holds the filter pass, 2 the blend pass and 3 the shader pass, all created
     * only on the shader path. flushTargets disposes and nulls every slot.
     */
    RenderPass[] renderPasses;
    Matrix4 customMatrix;
    RenderState3 environment;
    /**
     * Set by setChannel and cleared by popState; updateChannel throws while it is false.
     */
    boolean ready;
    Matrix4 modelView;
    VertexArrayState quadLayout;
    protected boolean fogEnabled;
    protected boolean textureEnabled;
    protected int fogColor;
    int tileShift;
    protected float depthBias;
    protected float depthScale;
    /**
     * Id last passed to setBlendMode, used to skip repeated calls.
     */
    int blendModeId;
    protected int filterMode;
    int paletteIndex;
    protected boolean depthWriteEnabled;
    BaseEffect pipelineEffect;
    protected byte blendPreset;
    public int sampleCount;
    public int frameMode;
    boolean programsLoaded;
    /**
     * Set at the end of flushTargets so that a second teardown does nothing.
     */
    boolean disposed;
    DeviceBinder deviceBinder;
    Lifecycle indexBuffer;
    UvScrollEffect programGroup;
    int viewWidth;
    public boolean batchingEnabled;
    protected boolean multisampleEnabled;
    protected boolean vsyncEnabled;
    protected boolean antialiasing;
    AffineMatrix modelTransform = new AffineMatrix();
    public boolean debugMode;
    protected boolean smoothing;
    VertexBatchHandle quadBatch;
    public Matrix4 ortho;
    VertexBatchHandle circleBatch;
    VertexArrayState layoutN;
    protected int savedWidth;
    VertexArrayState layoutNC;
    VertexArrayState layoutNCD;
    VertexArrayState layoutND;
    VertexArrayState layoutNCDZ;
    protected boolean depthBufferEnabled;
    /**
     * Eight renderers of each kind, created in initialize; the textured set is released by
     * releaseResources.
     */
    MeshRenderer[] meshesPlain;
    MeshRenderer[] meshesTextured;
    /**
     * State marker rather than a plain mask: enter2DState stores 2 and enter3DState stores 8, and
     * each skips its work while the marker still matches. Setters clear the bits of the marker
     * whose setup they disturb.
     */
    int dirtyBits;
    SpriteSurface whiteSprite;
    /**
     * True while the scissor test is on. setBounds, setClipRect and setViewBufferMode turn it on,
     * and restoreState turns it off.
     */
    protected boolean clipDirty;
    protected boolean sunLightsEnabled;
    boolean supported;
    boolean initialized;
    boolean useAltShaders;
    boolean hardwareAccel;
    boolean hasOverlay;
    boolean hasFastPath;

    static {
        // A single matrix shared by all renderers; see getCameraView and getWorldView.
        sharedMatrix = new Matrix4();
    }

    /**
     * Also marks the channel ready, which updateChannel requires; popState clears that flag again.
     */
    @Override
    public final void setChannel(int paletteIndex, FogSettings palette) {
        this.paletteIndex = paletteIndex;
        this.palette = palette;
        this.ready = true;
    }

    public final void addListener(RendererListener listener) {
        this.listeners.put(listener, lock, -1285609622);
    }

    /**
     * Called from flushTargets after programs and passes are already destroyed, so listeners see a
     * renderer that is already torn down. The cast relies on getLiveValues returning an ArrayList
     * of listeners.
     */
    private final void fireListeners() {
        for (RendererListener listener : (ArrayList<RendererListener>) this.listeners.getLiveValues(61)) {
            listener.onRendererDestroyed();
        }
    }

    public abstract boolean supportsShaders();

    public abstract boolean setSyncEnabled(boolean enabled);

    /**
     * Rebuilt by rebuildMatrices as a Y-flipped copy of modelView; the unflipped modelView is what
     * the projection and clip tests read.
     */
    final Matrix4 getFrameMatrix() {
        return this.frameMatrix;
    }

    /**
     * Must run once after construction, with spriteSlots and slotCount already set. Per-unit
     * arrays are sized by spriteSlots, and sprites holds slotCount - 2 entries, matching
     * getMaxLights.
     */
    public final void initialize() {
        // Per-unit setters index these arrays with activeTextureUnit, so a unit at or beyond
        // spriteSlots throws ArrayIndexOutOfBoundsException.
        this.textureBindings = new TextureBinding[this.spriteSlots];
        this.matrices = new Matrix4[this.spriteSlots];
        this.priorities = new Priority[this.spriteSlots];
        this.rgbCombine = new ShaderParams[this.spriteSlots];
        this.alphaCombine = new ShaderParams[this.spriteSlots];

        // The defaults match what setCombinePreset(0) and resetTexCoordMode produce: modulate for
        // both channels, normal priority and a fresh matrix for each unit.
        for (int i = 0; i < this.spriteSlots; i++) {
            this.alphaCombine[i] = ShaderParams.MODULATE;
            this.rgbCombine[i] = ShaderParams.MODULATE;
            this.priorities[i] = Priority.normal;
            this.matrices[i] = new Matrix4();
        }

        this.sprites = new BaseSprite[this.slotCount - 2];
        // One-pixel ARGB textures: -1 is opaque white. The same array is then overwritten with
        // -16777216 (0xFF000000, opaque black) for the second texture. bindTexture(null) uploads
        // the white one, and the sprites created at the end wrap both.
        int[] whitePixel = new int[] { -1 };
        this.whiteTexture = this.createArgbTextureRegion(1, 1, false, whitePixel, 0, 0);
        whitePixel[0] = -16777216;
        this.blackTexture = this.createArgbTextureRegion(1, 1, false, whitePixel, 0, 0);
        // Installs a heap of size 262144 as nativeHeap, replacing the 131072 one the constructor
        // installed; allocateHeapBuffer draws from whichever heap was installed last.
        this.releaseSurfaceHandle(new NativeHeapHolder(262144));

        // layoutN and quadLayout are not built here; createLineBuffer and createQuadBuffer create
        // them together with their buffers.
        this.layoutND = this.createVertexArrayState(new NibbleArray[] {
                new NibbleArray(new TileSize[] { TileSize.typeNone, TileSize.typeFourth })
        });
        this.layoutNC = this.createVertexArrayState(new NibbleArray[] {
                new NibbleArray(new TileSize[] { TileSize.typeNone, TileSize.typeSecond })
        });
        this.layoutNCDZ = this.createVertexArrayState(new NibbleArray[] {
                new NibbleArray(TileSize.typeNone),
                new NibbleArray(TileSize.typeSecond),
                new NibbleArray(TileSize.typeFourth),
                new NibbleArray(TileSize.typeFirst)
        });
        this.layoutNCD = this.createVertexArrayState(new NibbleArray[] {
                new NibbleArray(TileSize.typeNone),
                new NibbleArray(TileSize.typeSecond),
                new NibbleArray(TileSize.typeFourth)
        });

        // Fills the eight slots the constructor allocated; releaseResources walks the same eight
        // indices.
        for (int i = 0; i < 8; i++) {
            this.meshesPlain[i] = new MeshRenderer(this, 0, 0, false, false);
            this.meshesTextured[i] = new MeshRenderer(this, 0, 0, true, true);
        }

        // The order matters. createRenderers ends in reloadDeviceResources, which creates the
        // static buffers. initState pushes every cached setting to the device. restoreState resets
        // the clip rectangle to the current target. The two sprites need the textures created
        // above.
        this.createRenderers();
        this.indexBuffer = this.createIndexBuffer(true);
        this.initState();
        this.restoreState();
        this.beginFrame();
        this.whiteSprite = new SpriteSurface(this, this.whiteTexture);
        this.blackSprite = new SpriteSurface(this, this.blackTexture);
        this.setOffset(3, 0);
    }

    final void createRenderers() {
        this.programCache = new TerrainTextureSet(this);
        this.useFallback = false;
        // Guessed: which of the four pipeline fields holds which renderer family (README).
        try {
            // If any of these constructors throws, the catch reassigns all seven fields, so a
            // partly built shader set is never kept.
            this.pipelineStage = new SpriteRenderer3(this);
            this.pipelinePass = new ResourceWidget(this);
            this.pipelineProgram = new ParticleLoader(this);
            this.pipelineEffect = new ModelRenderer(this);
            this.primaryPrograms = new ViewportRenderer(this, this.programCache, false);
            this.secondaryPrograms = new ViewportRenderer(this, this.programCache, true);
            this.programGroup = new UvScrollEffect(this, this.programCache);
        } catch (Exception e) {
            e.printStackTrace();
            // shader-based pipeline unavailable, use the fixed-function variants
            this.pipelineStage = new ModelRenderer2(this);
            this.pipelinePass = new Renderer3(this);
            this.pipelineProgram = new GLRenderer(this);
            this.pipelineEffect = new RendererSetup(this);
            this.primaryPrograms = null;
            this.secondaryPrograms = null;
            this.programGroup = null;
            this.useFallback = true;
        }
        // The post-processing chain and its passes exist only on the shader path; on the fallback
        // path postChain and renderPasses are left as they were.
        if (!this.useFallback) {
            int width;
            int height;
            // The chain is sized to the bound target, or to 0×0 when no target is bound yet.
            if (this.currentTarget != null) {
                width = this.currentTarget.getWidth();
                height = this.currentTarget.getHeight();
            } else {
                height = 0;
                width = 0;
            }
            this.postChain = new RenderBatch(this, width, height);
            // The shader pass joins the chain only when isAvailable reports it can run, so isDirty
            // can return true even though pass 3 is not in the chain.
            this.renderPasses[3] = new ShaderPass(this);
            this.renderPasses[1] = new FilterPass(this);
            this.renderPasses[2] = new BlendPass(this);
            if (((ShaderPass) this.renderPasses[3]).isAvailable()) {
                this.postChain.addPass(this.renderPasses[3]);
            }
            this.postChain.addPass(this.renderPasses[1]);
            this.postChain.addPass(this.renderPasses[2]);
            // hasSurface and enableBlendPass add passes 1 and 2 only if isAdded still reports
            // false after the explicit addPass calls, and they reset stateTracker when they do add
            // one.
            this.hasSurface();
            this.enableBlendPass();
        }
        // Disables any program still active so that the next draw starts from no bound program.
        if (this.currentProgram != null) {
            this.currentProgram.disable();
            this.currentProgram = null;
        }
        // Rebuilds the chain, resets the passes already added, and creates the binder and the
        // static vertex buffers.
        this.reloadDeviceResources();
    }

    AbstractRenderer2(ModelLoader4 host, ResourceCache3 resourceLoader, int sampleCount, int textureFormat) {
        super(host);
        // Matrices and transforms are allocated once and later overwritten in place with set
        // calls, so references handed out by the getters stay valid. lookTransform is the one
        // exception: setViewMatrix replaces it.
        this.modelMatrix = new Matrix4();
        this.lookTransform = new AffineMatrix();
        this.invLookTransform = new AffineMatrix();
        this.worldMatrix = new Matrix4();
        this.cameraMatrix = new Matrix4();
        this.worldTranspose = new Matrix4();
        this.combinedTransform = new AffineMatrix();
        this.viewProjection = new Matrix4();
        this.tempTransform = new AffineMatrix();
        this.scratchMatrixA = new Matrix4();
        this.scratchMatrixB = new Matrix4();
        this.scratch = new RenderScratch();
        this.scratchVector = new float[4];
        this.modelViewValid = false;
        // The renderer starts in mode one with activeMatrix on identityProjection, as enterModeOne
        // would set. Both validity flags start false, so updateOrtho and updatePerspective compute
        // on first use.
        this.projectionMode = PlayMode.MODE_ONE;
        this.orthoValid = false;
        this.orthoMatrix = new Matrix4();
        this.orthoProjection = new Matrix4();
        this.perspectiveValid = false;
        this.defaultView = new Matrix4();
        this.identityProjection = new Matrix4();
        this.activeMatrix = this.identityProjection;
        this.ortho = new Matrix4();
        this.modelView = new Matrix4();
        this.frameMatrix = new Matrix4();
        this.frustumPlanes = new float[6][4];
        this.prevTranslateX = 0.0F;
        this.scaleX = 1.0F;
        this.translateX = 0.0F;
        // translateY doubles as the scale that updateViewState copies into scaleX in mode three,
        // hence its default of 1.0.
        this.translateY = 1.0F;
        // Placeholder values until updateProjectionMatrix derives both of them from the active
        // projection.
        this.focusDistance = 50.0F;
        this.projectionRatio = 3584.0F;
        this.clipTop = 0;
        this.clipBottom = 0;
        this.clipLeft = 0;
        this.clipRight = 0;
        this.viewOffsetX = 0;
        this.viewOffsetY = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.savedOffsetX = 0;
        this.savedOffsetY = 0;
        this.savedWidth = 0;
        this.savedHeight = 0;
        this.cullMode = 0;
        this.cullFlag = 0;
        this.depthBufferEnabled = true;
        this.depthTestEnabled = false;
        this.lightingEnabled = false;
        this.alphaTestEnabled = false;
        this.colorWriteEnabled = true;
        this.stencilEnabled = false;
        // rawLightDir starts equal to lightDir, so a first setSunLight with direction (0, 0, 1)
        // skips the direction update and the slope computation.
        this.lightDir = new float[] { 0.0F, 0.0F, 1.0F, 0.0F };
        this.negLightDir = new float[] { 0.0F, 0.0F, -1.0F, 0.0F };
        this.rawLightDir = new float[] { 0.0F, 0.0F, 1.0F, 0.0F };
        this.negRawLightDir = new float[] { 0.0F, 0.0F, 1.0F, 0.0F };
        // 16777215 is 0xFFFFFF, white, which matches the 1.0 channel values, so setSunLight with
        // that color does not call applyLightColors.
        this.lightColor = 16777215;
        this.colorR = 1.0F;
        this.colorG = 1.0F;
        this.colorB = 1.0F;
        this.lightScale = 1.0F;
        this.halfFrameX = -1.0F;
        this.halfFrameY = -1.0F;
        // tileSize is always 1 << tileShift; setTextureFilter keeps that pairing.
        this.tileSize = 8;
        this.tileShift = 3;
        this.activeTextureUnit = 0;
        this.batched = false;
        this.programs = new ShaderProgram[16];
        this.renderPasses = new RenderPass[4];
        this.programsLoaded = false;
        this.textureEnabled = true;
        // With -1 stored for fog color and depth, the first setFog with any other values always
        // refreshes.
        this.fogColor = -1;
        this.fogDepth = -1;
        this.fogOffset = 0;
        // These starting blend values equal what setBlendMode(1) produces (NONE, blend on, depth
        // write on), so that call does nothing until another mode has been chosen.
        this.blendModeId = 1;
        this.filterMode = -1;
        this.blendMode = Mode.NONE;
        this.depthWriteEnabled = true;
        this.blendEnabled = true;
        this.blendPreset = 0;
        this.disposed = false;
        new Stream();
        this.meshesPlain = new MeshRenderer[8];
        this.meshesTextured = new MeshRenderer[8];
        this.customMatrix = new Matrix4();
        this.defaultTransform = new AffineMatrix();
        try {
            this.resourceLoader = resourceLoader;
            this.sampleCount = sampleCount;
            this.textureFormat = textureFormat;
            StatTracker.incrementCounters(false, true, -162450455);
            // Without sharedContext, stateTracker stays null; setMode checks for that case.
            if (sharedContext != null) {
                this.stateTracker = new RenderStateTracker(this, sharedContext);
            } else {
                this.stateTracker = null;
            }
            // A textureFormat of 0 selects ColorLut.palette as paletteTable; any other value
            // selects ScriptHandlers.intStackB.
            if (this.textureFormat == 0) {
                this.paletteTable = ColorLut.palette;
            } else {
                this.paletteTable = ScriptHandlers.intStackB;
            }
            try {
                // Reads a static Unsafe instance through reflection on a field whose name comes
                // from StringTable. Any failure leaves unsafe null, so code that uses it has to
                // check for null.
                Field declaredField = Unsafe.class.getDeclaredField(StringTable.instance.getString(4804));
                declaredField.setAccessible(true);
                this.unsafe = (Unsafe) declaredField.get(null);
            } catch (Exception e) {
                // unsafe stays null when the field cannot be read
            }
            // 4194304 bytes (4 MiB) of staging space are reserved before any device buffer is
            // built.
            this.ensureBufferCapacity(4194304);
        } catch (Throwable e) {
            e.printStackTrace();
            this.dispose(-1359677308);
            if (e instanceof OutOfMemoryError) {
                throw (OutOfMemoryError) e;
            }
            throw new RuntimeException("");
        }
        // createSurfaceHandle registers a 131072 holder in resources, and releaseSurfaceHandle
        // makes its heap the current nativeHeap.
        this.releaseSurfaceHandle(this.createSurfaceHandle(131072));
    }

    /**
     * Pushes every cached setting to the device whether or not it changed; initState calls it
     * right after resetState.
     */
    final void applyAllState() {
        this.applyLightColors();
        this.applyLightIntensity();
        this.applyAlphaTest();
        this.applyLightCount();
        this.applyLightDirection();
        this.applyLightModel();
        this.applyShadeModel();
        this.applyLighting();
        this.applyDepthTest();
        this.applyFog();
        this.applyFogColor();
        this.applyDepthWrite();
        this.applyBlend();
        this.applyBlendEnabled();
        // Units are walked from the highest down to zero, so unit 0 is the active one afterwards.
        // resetTexCoordMode only touches units whose priority is not normal.
        for (int unit = this.spriteSlots - 1; unit >= 0; unit--) {
            this.setActiveTextureUnit(unit);
            this.applyRgbCombine();
            this.applyAlphaCombine();
            this.resetTexCoordMode();
        }
        this.applyTextureMode();
        this.applyViewport();
    }

    /**
     * Frees what reloadDeviceResources and batching created. Each object is null-checked because
     * the fallback path leaves postChain unset and batching off leaves batch null. Only batch is
     * set back to null.
     */
    void releaseResources() {
        if (this.postChain != null) {
            this.postChain.release();
        }
        if (this.clearBatch != null) {
            this.clearBatch.release();
        }
        if (this.quadBatch != null) {
            this.quadBatch.release();
        }
        if (this.circleBatch != null) {
            this.circleBatch.release();
        }
        for (int i = 0; i < 8; i++) {
            if (this.meshesTextured[i] != null) {
                this.meshesTextured[i].release();
            }
        }
        if (this.deviceBinder != null) {
            this.deviceBinder.release();
        }
        if (this.indexBuffer != null) {
            this.indexBuffer.execute();
        }
        if (this.batch != null) {
            this.batch.release();
            this.batch = null;
        }
    }

    /**
     * The model must be a RenderState3 or the cast throws ClassCastException; getRenderTarget
     * later reads its owner.
     */
    @Override
    public final void drawLocModel(LocModel model) {
        this.environment = (RenderState3) model;
    }

    /**
     * Writes static fields of ShaderPass, so the values are shared by every renderer instance
     * rather than stored on this one.
     */
    @Override
    final void setTransform(float localMaxY, float poseWeight, float beamHalfWidth,
                            float textureScale, float farDist, float localMaxX) {
        ShaderPass.scaleX = localMaxY;
        ShaderPass.intensity = poseWeight;
        ShaderPass.offsetScale = beamHalfWidth;
        ShaderPass.scaleY = localMaxX;
    }

    /**
     * Five 32-byte vertices make the 160 bytes. Each vertex holds three position floats, the
     * packed color -1, then four floats repeating x and y twice. The corners run (0,0), (0,1),
     * (1,1), (1,0) and back to (0,0), so the last vertex closes the outline.
     */
    final void createQuadBuffer() {
        this.clearBatch = this.createVertexBuffer(false);
        this.clearBatch.allocate(160, 32);
        this.vertexBuffer.clear();
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putInt(-1);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putInt(-1);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putInt(-1);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putInt(-1);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(1.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putInt(-1);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        // Uploads position() bytes (160 here) from the buffer's native address; the ByteBuffer
        // position is the only record of how much was written.
        this.clearBatch.upload(0, this.vertexBuffer.position(), this.bufferAddress);
        // Four vertex elements to match the 32-byte stride; drawQuadPrimitives binds this layout
        // with clearBatch.
        this.quadLayout = this.createVertexArrayState(new NibbleArray[] {
                new NibbleArray(new TileSize[] { TileSize.typeNone, TileSize.typeSecond, TileSize.typeFourth, TileSize.typeFourth })
        });
    }

    /**
     * 3096 bytes are 258 vertices of 12 bytes: a center at the origin, then rim points for i =
     * 0..256, where i = 256 repeats i = 0 to close the fan.
     */
    final void createCircleBuffer() {
        this.circleBatch = this.createVertexBuffer(false);
        this.circleBatch.allocate(3096, 12);
        this.vertexBuffer.clear();
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        this.vertexBuffer.putFloat(0.0F);
        for (int i = 0; i <= 256; i++) {
            // x takes the sine and y the cosine, so the rim starts at (0, 1); i = 64 gives angle
            // π/2 and a point at about (1, 0).
            double angle = i * 2 * 3.141592653589793 / 256.0;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            this.vertexBuffer.putFloat(sin);
            this.vertexBuffer.putFloat(cos);
            this.vertexBuffer.putFloat(0.0F);
        }
        this.circleBatch.upload(0, this.vertexBuffer.position(), this.bufferAddress);
    }

    /**
     * Writes the two endpoints of one segment (six floats, the 24 bytes createLineBuffer
     * allocated) and returns the upload result, so the dashed-line loop can stop when an upload
     * fails.
     */
    private final boolean submitQuad(float xMax, float yMax, float zMax, float v0Pos, float v1Pos, float v1Z) {
        this.vertexBuffer.clear();
        this.vertexBuffer.putFloat(xMax);
        this.vertexBuffer.putFloat(yMax);
        this.vertexBuffer.putFloat(zMax);
        this.vertexBuffer.putFloat(v0Pos);
        this.vertexBuffer.putFloat(v1Pos);
        this.vertexBuffer.putFloat(v1Z);
        return this.quadBatch.upload(0, this.vertexBuffer.position(), this.bufferAddress);
    }

    /**
     * Runs only once, guarded by disposed. The order is: device buffers, tracker reset, every
     * native heap holder in resources, SoftwareShutdown.end, programs and passes destroyed with
     * their slots nulled, listeners notified, and finally the mode reset to 0.
     */
    @Override
    void flushTargets() {
        if (!this.disposed) {
            this.releaseResources();
            this.stateTracker.reset();

            // Walks the ring from peekLast through next until it returns null. createSurfaceHandle
            // adds NativeHeapHolder instances; a node of any other type would make the cast throw.
            for (CacheNode node = this.resources.peekLast(50); node != null; node = this.resources.next((byte) -73)) {
                ((NativeHeapHolder) node).release();
            }

            SoftwareShutdown.end(false, true, (short) -9);

            for (int i = 0; i < this.programs.length; i++) {
                if (this.programs[i] != null) {
                    this.programs[i].destroy();
                    this.programs[i] = null;
                }
            }

            for (int i = 0; i < this.renderPasses.length; i++) {
                if (this.renderPasses[i] != null) {
                    this.renderPasses[i].dispose();
                    this.renderPasses[i] = null;
                }
            }

            this.fireListeners();
            this.setMode(0);
            this.disposed = true;
        }
    }

    final ShaderProgram getProgram(int index) {
        return this.programs[index];
    }

    /**
     * Reports whether the shader pass object was created, not whether it joined the chain.
     */
    @Override
    public final boolean isDirty() {
        if (this.renderPasses[3] != null) {
            return true;
        }
        return false;
    }

    abstract void applyLighting();

    /**
     * Ambient and diffuse are stored halved. Each color channel is scaled to 0..1 by its own mask:
     * 0x336699 gives 0x330000/0xFF0000 = 0.2, 0x6600/0xFF00 = 0.4 and 0x99/0xFF = 0.6.
     * applyLightIntensity runs when the color or either half changed, applyLightColors only when
     * the color changed, and applyLightModel on every call.
     */
    @Override
    public final void setSunLight(int color, float ambient, float diffuse, float x, float y, float z) {
        boolean colorChanged = this.lightColor != color;
        float halfAmbient = ambient * 0.5F;
        float halfDiffuse = diffuse * 0.5F;
        if (colorChanged || this.halfFrameX != halfAmbient || this.halfFrameY != halfDiffuse) {
            this.lightColor = color;
            this.halfFrameX = halfAmbient;
            this.halfFrameY = halfDiffuse;
            if (colorChanged) {
                this.colorR = (this.lightColor & 0xff0000) / 1.671168E07F;
                this.colorG = (this.lightColor & 0xff00) / 65280.0F;
                this.colorB = (this.lightColor & 0xff) / 255.0F;
                this.applyLightColors();
            }
            this.applyLightIntensity();
        }
        // The comparison uses the raw input, not the normalized one. For (1, 2, 2) the length is
        // 3, so lightDir becomes (1/3, 2/3, 2/3) and negLightDir its negation.
        if (this.rawLightDir[0] != x || this.rawLightDir[1] != y || this.rawLightDir[2] != z) {
            this.rawLightDir[0] = x;
            this.rawLightDir[1] = y;
            this.rawLightDir[2] = z;
            this.negRawLightDir[0] = -x;
            this.negRawLightDir[1] = -y;
            this.negRawLightDir[2] = -z;
            float invLength = (float) (1.0 / Math.sqrt(x * x + y * y + z * z));
            this.lightDir[0] = x * invLength;
            this.lightDir[1] = y * invLength;
            this.lightDir[2] = z * invLength;
            this.negLightDir[0] = -this.lightDir[0];
            this.negLightDir[1] = -this.lightDir[1];
            this.negLightDir[2] = -this.lightDir[2];
            this.applyLightDirection();
            // The slopes are x and z per unit of y, times 256: (1, 2, 2) gives 128 and 256. With y
            // = 0 the division yields infinity or NaN, which the int cast turns into
            // Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
            this.lightSlopeX = (int) (x * 256.0F / y);
            this.lightSlopeZ = (int) (z * 256.0F / y);
        }
        this.applyLightModel();
    }

    @Override
    public final boolean isLocked() {
        return this.antialiasing;
    }

    public abstract float getTexelOffset();

    /**
     * Ids map to (mode, blend, depth write) as follows: 1 gives NONE, on, on; 2 gives UP, off, on;
     * 128 gives DOWN, on, on; 3 gives DEFAULT, on, off; any other id gives DEFAULT, off, off. Each
     * of the three settings is applied only if it differs from the cached one.
     */
    public final void setBlendMode(int mode) {
        if (this.blendModeId != mode) {
            Mode newMode;
            boolean blend;
            boolean depthWrite;
            if (mode == 1) {
                newMode = Mode.NONE;
                blend = true;
                depthWrite = true;
            } else if (mode == 2) {
                newMode = Mode.UP;
                blend = false;
                depthWrite = true;
            } else if (mode == 128) {
                newMode = Mode.DOWN;
                blend = true;
                depthWrite = true;
            } else if (mode == 3) {
                newMode = Mode.DEFAULT;
                blend = true;
                depthWrite = false;
            } else {
                newMode = Mode.DEFAULT;
                blend = false;
                depthWrite = false;
            }
            if (blend != this.blendEnabled) {
                this.blendEnabled = blend;
                this.applyBlendEnabled();
            }
            if (depthWrite != this.depthWriteEnabled) {
                this.depthWriteEnabled = depthWrite;
                this.applyDepthWrite();
            }
            if (newMode != this.blendMode) {
                this.blendMode = newMode;
                this.applyBlend();
            }
            this.blendModeId = mode;
            // Clearing bits 4 and 8 leaves the enter2DState marker 2 intact but turns the
            // enter3DState marker 8 into 0, so the next enter3DState reapplies its setup.
            this.dirtyBits &= ~0xc;
        }
    }

    @Override
    public final void flush() {
        // batch exists only when batchingEnabled was set at the last reloadDeviceResources.
        if (this.batch != null) {
            this.batch.flush();
        }
    }

    final void resetAll() {
        this.resetFrameState();
    }

    /**
     * Starts a post-processing frame only if some pass is in the chain and not full; the loop
     * returns after the first such pass. If beginFrame fails, the chain is released and nulled for
     * good, so later begin and end calls do nothing.
     */
    @Override
    public final void beginViewportEffects(int x, int y, int width, int height) {
        if (this.postChain != null) {
            for (int i = 0; i < this.renderPasses.length; i++) {
                if (this.renderPasses[i] != null && this.renderPasses[i].isAdded() && !this.renderPasses[i].isFull()) {
                    if (!this.postChain.beginFrame(x, y, width, height)) {
                        this.postChain.release();
                        this.postChain = null;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Adds the filter pass when it exists but is not yet in the chain. Returns true only when this
     * call added it, and resets stateTracker in that case.
     */
    @Override
    public final boolean hasSurface() {
        if (this.renderPasses[1] != null && !this.renderPasses[1].isAdded()) {
            boolean added = this.postChain.addPass(this.renderPasses[1]);
            if (added) {
                this.stateTracker.reset();
            }
            return added;
        }
        return false;
    }

    abstract void applyLightColors();

    /**
     * Same as hasSurface, but for the blend pass in slot 2.
     */
    private final boolean enableBlendPass() {
        if (this.renderPasses[2] != null && !this.renderPasses[2].isAdded()) {
            boolean added = this.postChain.addPass(this.renderPasses[2]);
            if (added) {
                this.stateTracker.reset();
            }
            return added;
        }
        return false;
    }

    /**
     * Clearing bits 1, 2 and 4 zeroes the 2D marker but keeps the 3D marker 8. enter2DState sets
     * alpha testing while enter3DState leaves it alone, so only enter2DState has to run again.
     */
    final void setAlphaTestEnabled(boolean enabled) {
        if (enabled != this.alphaTestEnabled) {
            this.alphaTestEnabled = enabled;
            this.applyAlphaTest();
            this.dirtyBits &= ~7;
        }
    }

    /**
     * Takes the shader pass out of the chain and resets stateTracker; stop does the same for the
     * filter pass.
     */
    @Override
    public final void onTick() {
        if (this.renderPasses[3] != null && this.renderPasses[3].isAdded()) {
            this.postChain.removePass(this.renderPasses[3]);
            this.stateTracker.reset();
        }
    }

    @Override
    public final void stop() {
        if (this.renderPasses[1] != null && this.renderPasses[1].isAdded()) {
            this.postChain.removePass(this.renderPasses[1]);
            this.stateTracker.reset();
        }
    }

    /**
     * Registered in resources so flushTargets releases it.
     */
    @Override
    public final ScriptModeOps createSurfaceHandle(int size) {
        NativeHeapHolder holder = new NativeHeapHolder(size);
        this.resources.addFirst(holder, -2044524837);
        return holder;
    }

    /**
     * Sets the view rectangle without touching the clip rectangle; updateViewState then derives
     * the viewport and the projection centers from it.
     */
    @Override
    public final void clearRegion(int x, int y, int width, int height) {
        this.viewOffsetX = x;
        this.viewOffsetY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        this.updateViewState();
    }

    /**
     * Sums three memory counters rather than returning a pixel width.
     */
    @Override
    public final int getWidth() {
        return this.bufferMemory + this.textureMemory + this.targetMemory;
    }

    /**
     * Grows the index buffer when its size is below two units per index: 1000 indices need a size
     * of at least 2000. setLevel receives the index count.
     */
    final Lifecycle getIndexBuffer(int count) {
        if (this.indexBuffer.getSize() < count * 2) {
            this.indexBuffer.setLevel(count);
        }
        return this.indexBuffer;
    }

    /**
     * Marks the orthographic matrix stale. It is rebuilt at once only in mode two; otherwise
     * enterModeTwo rebuilds it later through updateOrtho.
     */
    final void invalidateOrtho() {
        this.orthoValid = false;
        if (this.projectionMode == PlayMode.MODE_TWO) {
            this.updateOrtho();
            this.updateProjectionMatrix();
        }
    }

    @Override
    public final SpriteRenderer createImageFromPixels(int[] pixels, int offset, int scanWidth, int width,
                                                    int height, boolean alpha) {
        return new SpriteSurface(this, width, height, pixels, offset, scanWidth);
    }

    /**
     * Creates an empty surface, then copies the width×height region at srcX, srcY into it at its
     * origin.
     */
    @Override
    public final SpriteRenderer createImageRegion(int srcX, int srcY, int width, int height, boolean alpha) {
        SpriteSurface surface = new SpriteSurface(this, width, height, alpha, false);

        surface.drawRegion(0, 0, width, height, srcX, srcY);
        return surface;
    }

    @Override
    public final AbstractTextRenderer createTextRenderer(TextMetrics metrics, Sprite[] glyphs, boolean antialias) {
        return new GlyphRenderer(this, metrics, glyphs, antialias);
    }

    @Override
    public final Renderer2 createMeshInstance(Model2 model, int flags, int textureMode, int ambient, int contrast) {
        return new MeshRenderer(this, model, flags, ambient, contrast, textureMode);
    }

    /**
     * (mask & flags) ^ flags equals flags & ~mask. For mask 0b1100 and flags 0b1010, this is
     * 0b1000 ^ 0b1010 = 0b0010.
     */
    @Override
    public final int sampleDepth(int mask, int flags) {
        return mask & flags ^ flags;
    }

    /**
     * Bitwise union of the two arguments.
     */
    @Override
    public final int getPixel(int mask, int flags) {
        return mask | flags;
    }

    /**
     * The offsets move to the front for ChunkData, which takes offsetX and offsetZ before the
     * sizes.
     */
    @Override
    public final TerrainHeightMap createTerrain(int width, int length, int[][] heights,
                                           int[][] colors, int tileSize, int offsetX, int offsetZ) {
        return new ChunkData(this, offsetX, offsetZ, width, length, heights, colors, tileSize);
    }

    /**
     * Returns the AffineMatrix allocated in the constructor; nothing here writes to it afterwards.
     */
    @Override
    public final AffineMatrix getViewport() {
        return this.defaultTransform;
    }

    public final FramebufferHandle getRenderTarget() {
        return this.environment != null ? this.environment.getOwner() : null;
    }

    /**
     * Resets the view to the whole target; currentTarget must be non-null.
     */
    @Override
    public final void clearBuffer() {
        this.viewOffsetX = 0;
        this.viewOffsetY = 0;
        this.viewWidth = this.currentTarget.getWidth();
        this.viewHeight = this.currentTarget.getHeight();
        this.updateViewState();
    }

    /**
     * Mode three keeps the caller's view rectangle and translation; other modes use the whole
     * target with neutral translation and need a non-null currentTarget. halfWidth, halfHeight,
     * centerX and centerY feed the projection in unprojectPoint.
     */
    final void updateViewState() {
        if (this.projectionMode == PlayMode.MODE_THREE) {
            this.savedOffsetX = this.viewOffsetX;
            this.savedOffsetY = this.viewOffsetY;
            this.savedWidth = this.viewWidth;
            this.savedHeight = this.viewHeight;
            this.prevTranslateX = this.translateX;
            this.scaleX = this.translateY;
        } else {
            this.savedOffsetX = 0;
            this.savedOffsetY = 0;
            this.savedWidth = this.currentTarget.getWidth();
            this.savedHeight = this.currentTarget.getHeight();
            this.prevTranslateX = 0.0F;
            this.scaleX = 1.0F;
        }
        // applyViewport runs before the halves and centers below are recomputed, so it sees the
        // new saved rectangle but the previous centers.
        this.applyViewport();
        // An 800×600 view at (0, 0) gives halfWidth 400, halfHeight 300 and a center at (400,
        // 300).
        this.halfWidth = this.viewWidth / 2.0F;
        this.halfHeight = this.viewHeight / 2.0F;
        this.centerX = this.viewOffsetX + this.halfWidth;
        this.centerY = this.viewOffsetY + this.halfHeight;
    }

    /**
     * Stores the translation and recomputes the view; only mode three passes it to the viewport
     * state.
     */
    @Override
    public final void translate(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.updateViewState();
    }

    /**
     * Writes the clip rectangle as left, top, right, bottom, so bounds needs at least four
     * entries.
     */
    @Override
    public final void loadPalette(int[] bounds) {
        bounds[0] = this.clipLeft;
        bounds[1] = this.clipTop;
        bounds[2] = this.clipRight;
        bounds[3] = this.clipBottom;
    }

    /**
     * Resets the clip rectangle to the full target, or to all zeros with no target. If the scissor
     * test was on, clipDirty is cleared before applyScissorTest so the test is switched off.
     */
    @Override
    public final void restoreState() {
        if (this.currentTarget != null) {
            this.clipTop = 0;
            this.clipLeft = 0;
            this.clipRight = this.currentTarget.getWidth();
            this.clipBottom = this.currentTarget.getHeight();
        } else {
            this.clipRight = this.clipBottom = this.clipLeft = this.clipTop = 0;
        }
        if (this.clipDirty) {
            this.clipDirty = false;
            this.applyScissorTest();
        }
    }

    /**
     * A rectangle covering the target (left ≤ 0, top ≤ 0, right ≥ width - 1, bottom ≥ height - 1)
     * removes clipping through restoreState. Otherwise the rectangle is clamped and replaces the
     * clip, so unlike setClipRect it can widen it. For an 800×600 target, (-5, 10, 900, 500) gives
     * (0, 10, 800, 500).
     */
    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        int targetWidth;
        int targetHeight;
        if (this.currentTarget != null) {
            targetWidth = this.currentTarget.getWidth();
            targetHeight = this.currentTarget.getHeight();
        } else {
            targetHeight = 0;
            targetWidth = 0;
        }
        if (left <= 0 && right >= targetWidth - 1 && top <= 0 && bottom >= targetHeight - 1) {
            this.restoreState();
        } else {
            this.clipLeft = left >= 0 ? left : 0;
            this.clipRight = right <= targetWidth ? right : targetWidth;
            this.clipTop = top >= 0 ? top : 0;
            this.clipBottom = bottom <= targetHeight ? bottom : targetHeight;
            if (!this.clipDirty) {
                this.clipDirty = true;
                this.applyScissorTest();
            }
            // By this point clipDirty is always true, so applyScissor runs on every call that
            // reaches this branch.
            if (this.clipDirty) {
                this.applyScissor();
            }
        }
    }

    /**
     * Intersects with the current clip and can only narrow it. With a clip of (0, 0, 800, 600),
     * the call (100, 50, 900, 700) gives (100, 50, 800, 600); a later (20, 20, 700, 500) gives
     * (100, 50, 700, 500). When nothing shrinks, no device call is made.
     */
    @Override
    public final void setClipRect(int left, int top, int right, int bottom) {
        int targetWidth;
        int targetHeight;
        if (this.currentTarget != null) {
            targetWidth = this.currentTarget.getWidth();
            targetHeight = this.currentTarget.getHeight();
        } else {
            targetHeight = 0;
            targetWidth = 0;
        }
        int clippedLeft = left >= 0 ? left : 0;
        int clippedRight = right <= targetWidth ? right : targetWidth;
        int clippedTop = top >= 0 ? top : 0;
        int clippedBottom = bottom <= targetHeight ? bottom : targetHeight;
        boolean clipChanged = false;

        if (this.clipLeft < clippedLeft) {
            this.clipLeft = clippedLeft;
            clipChanged = true;
        }

        if (this.clipRight > clippedRight) {
            this.clipRight = clippedRight;
            clipChanged = true;
        }

        if (this.clipTop < clippedTop) {
            this.clipTop = clippedTop;
            clipChanged = true;
        }

        if (this.clipBottom > clippedBottom) {
            this.clipBottom = clippedBottom;
            clipChanged = true;
        }

        if (clipChanged) {
            if (!this.clipDirty) {
                this.clipDirty = true;
                this.applyScissorTest();
            }

            if (this.clipDirty) {
                this.applyScissor();
            }
        }
    }

    /**
     * Stores the cull values, reapplies the viewport and then forces the scissor test on and
     * reapplies the scissor rectangle.
     */
    final void setViewBufferMode(int cullMode, int cullFlag) {
        this.cullMode = cullMode;
        this.cullFlag = cullFlag;
        this.applyViewport();
        if (!this.clipDirty) {
            this.clipDirty = true;
            this.applyScissorTest();
        }
        if (this.clipDirty) {
            this.applyScissor();
        }
    }

    /**
     * Only stores the flag; reading it is left to other code.
     */
    public final void setUseBuffers(boolean useBuffers) {
        this.batched = useBuffers;
    }

    abstract void applyViewport();

    /**
     * The transform is kept by reference, so later changes by the caller show in getViewMatrix but
     * reach the derived matrices only through another setViewMatrix call. The world matrix, its
     * transpose and the inverse camera matrix are rebuilt before the frustum.
     */
    @Override
    public final void setViewMatrix(AffineMatrix lookTransform) {
        this.lookTransform = lookTransform;
        this.worldMatrix.setFromAffine(this.lookTransform);
        this.worldTranspose.set(this.worldMatrix);
        this.worldTranspose.transpose();
        this.invLookTransform.set(lookTransform);
        this.invLookTransform.invert();
        this.cameraMatrix.setFromAffine(this.invLookTransform);
        this.rebuildMatrices();
        if (this.projectionMode == PlayMode.MODE_THREE) {
            this.invalidateModelView();
        }
    }

    @Override
    public final AffineMatrix getViewMatrix() {
        return this.lookTransform;
    }

    /**
     * Depends on worldMatrix from setViewMatrix and defaultView from setMatrixState, which is why
     * both of them call it. modelView stays unflipped for the projection and clip tests, while
     * frameMatrix receives the flipped copy.
     */
    final void rebuildMatrices() {
        this.modelView.set(this.worldMatrix);
        this.modelView.multiplyBy(this.defaultView);
        this.modelView.getNearPlane(this.frustumPlanes[0]);
        this.modelView.getFarPlane(this.frustumPlanes[1]);
        this.modelView.getLeftPlane(this.frustumPlanes[2]);
        this.modelView.getBottomPlane(this.frustumPlanes[3]);
        this.modelView.getRightPlane(this.frustumPlanes[4]);
        this.modelView.getTopPlane(this.frustumPlanes[5]);
        this.frameMatrix.set(this.modelView);
        this.flipMatrixY(this.frameMatrix);
    }

    final void invalidateModelView() {
        this.modelViewValid = false;
    }

    final Matrix4 getBaseModelMatrix() {
        return this.modelMatrix;
    }

    /**
     * Builds the mode-three transform lazily and caches it until invalidateModelView, which
     * setViewMatrix calls in mode three and the mode switches call on entering or leaving mode
     * three. Other modes return modelTransform directly.
     */
    private final AffineMatrix getActiveTransform() {
        if (this.projectionMode == PlayMode.MODE_THREE) {
            if (!this.modelViewValid) {
                this.combinedTransform.set(this.modelTransform);
                this.combinedTransform.multiply(this.lookTransform);
                this.viewProjection.setFromAffine(this.combinedTransform);
                this.modelViewValid = true;
            }
            return this.combinedTransform;
        }
        return this.modelTransform;
    }

    /**
     * In mode three this ensures the cache is current and returns viewProjection; otherwise it
     * returns the plain modelMatrix.
     */
    final Matrix4 getActiveModelMatrix() {
        if (this.projectionMode == PlayMode.MODE_THREE) {
            if (!this.modelViewValid) {
                this.getActiveTransform();
            }
            return this.viewProjection;
        }
        return this.modelMatrix;
    }

    abstract void applyShadeModel();

    /**
     * Leaving mode three drops the cached combined transform. Clearing all four low bits
     * invalidates both the 2D and 3D markers.
     */
    final void enterModeOne() {
        if (this.projectionMode != PlayMode.MODE_ONE) {
            PlayMode previous = this.projectionMode;
            this.projectionMode = PlayMode.MODE_ONE;
            if (previous == PlayMode.MODE_THREE) {
                this.invalidateModelView();
            }
            this.activeMatrix = this.identityProjection;
            this.updateProjectionMatrix();
            this.updateViewState();
            this.dirtyBits &= ~0xf;
        }
    }

    /**
     * Only the 3D marker is cleared, because mode two is part of the 2D setup; enter2DState calls
     * this method itself before storing its marker.
     */
    final void enterModeTwo() {
        if (this.projectionMode != PlayMode.MODE_TWO) {
            PlayMode previous = this.projectionMode;
            this.projectionMode = PlayMode.MODE_TWO;
            if (previous == PlayMode.MODE_THREE) {
                this.invalidateModelView();
            }
            this.updateOrtho();
            this.activeMatrix = this.orthoMatrix;
            this.updateProjectionMatrix();
            this.updateViewState();
            this.dirtyBits &= ~8;
        }
    }

    /**
     * Clearing bits 1, 2 and 4 zeroes the 2D marker and keeps the 3D marker, because mode three is
     * part of the 3D setup.
     */
    final void enterModeThree() {
        if (this.projectionMode != PlayMode.MODE_THREE) {
            this.projectionMode = PlayMode.MODE_THREE;
            this.invalidateModelView();
            this.updatePerspective();
            this.activeMatrix = this.defaultView;
            this.updateProjectionMatrix();
            this.updateViewState();
            this.dirtyBits &= ~7;
        }
    }

    /**
     * Recomputes right away and pushes the projection only when mode three is active.
     */
    final void invalidatePerspective() {
        this.perspectiveValid = false;
        this.updatePerspective();
        if (this.projectionMode == PlayMode.MODE_THREE) {
            this.updateProjectionMatrix();
        }
    }

    /**
     * For an 800×600 target this sets an orthographic range of x 0..800, y 0..600 and depth -1..1;
     * a missing or zero-sized target gives the identity. orthoMatrix stays unflipped as mode two's
     * activeMatrix, and orthoProjection receives the flipped copy.
     */
    final void updateOrtho() {
        if (!this.orthoValid) {
            int width;
            int height;
            if (this.currentTarget != null) {
                width = this.currentTarget.getWidth();
                height = this.currentTarget.getHeight();
            } else {
                height = 0;
                width = 0;
            }
            Matrix4 matrix = this.orthoMatrix;
            if (width != 0 && height != 0) {
                matrix.setOrtho(0.0F, width, 0.0F, height, -1.0F, 1.0F);
            } else {
                matrix.setIdentity();
            }
            this.orthoProjection.set(matrix);
            this.flipMatrixY(this.orthoProjection);
            this.orthoValid = true;
        }
    }

    /**
     * Only sets the flag. Mode three's projection comes from defaultView, which setMatrixState
     * fills.
     */
    final void updatePerspective() {
        if (!this.perspectiveValid) {
            this.perspectiveValid = true;
        }
    }

    /**
     * Both enter methods set lighting, so both markers are cleared.
     */
    final void setLightingEnabled(boolean enabled) {
        if (enabled != this.lightingEnabled) {
            this.lightingEnabled = enabled;
            this.applyLighting();
            this.dirtyBits &= ~0xf;
        }
    }

    /**
     * Clearing bits 4 and 8 resets only the 3D marker.
     */
    final void setDepthWriteEnabled(boolean enabled) {
        if (enabled != this.depthWriteEnabled) {
            this.depthWriteEnabled = enabled;
            this.applyDepthWrite();
            this.dirtyBits &= ~0xc;
        }
    }

    /**
     * Clears both markers, since enter2DState and enter3DState each set depth testing.
     */
    final void setDepthTestEnabled(boolean enabled) {
        if (enabled != this.depthTestEnabled) {
            this.depthTestEnabled = enabled;
            this.applyDepthTest();
            this.dirtyBits &= ~0xf;
        }
    }

    public abstract ElementList createProgram(String name);

    abstract void applyDepthTest();

    /**
     * Projects like unprojectPoint but without its clip-volume test, so a point with w of 0 yields
     * infinite or NaN coordinates. Depth comes from worldMatrix, not from modelView.
     */
    @Override
    public final void projectPoint(float x, float y, float z, float[] out) {
        float w = this.modelView.values[15] + this.modelView.values[3] * x + this.modelView.values[7] * y
                + this.modelView.values[11] * z;
        float viewX = this.modelView.values[12] + this.modelView.values[0] * x + this.modelView.values[4] * y
                + this.modelView.values[8] * z;
        float viewY = this.modelView.values[13] + this.modelView.values[1] * x + this.modelView.values[5] * y
                + this.modelView.values[9] * z;
        float viewZ = this.worldMatrix.values[14] + this.worldMatrix.values[2] * x + this.worldMatrix.values[6] * y
                + this.worldMatrix.values[10] * z;
        out[0] = this.centerX + this.halfWidth * viewX / w;
        out[1] = this.centerY + this.halfHeight * viewY / w;
        out[2] = viewZ;
    }

    /**
     * The filter mode reaches the device through applyBlend, so filter and blend share that apply
     * call.
     */
    final void setFilterMode(int filterMode) {
        if (this.filterMode != filterMode) {
            this.filterMode = filterMode;
            this.applyBlend();
        }
    }

    /**
     * 24 bytes with a 12-byte stride hold the two xyz endpoints that submitQuad writes; layoutN
     * describes that single position element.
     */
    final void createLineBuffer() {
        this.quadBatch = this.createVertexBuffer(true);
        this.quadBatch.allocate(24, 12);
        this.layoutN = this.createVertexArrayState(new NibbleArray[] { new NibbleArray(TileSize.typeNone) });
    }

    /**
     * Reapplies the colors and the light model only when the scale actually changed.
     */
    @Override
    public final void setGamma(float lightScale) {
        if (this.lightScale != lightScale) {
            this.lightScale = lightScale;
            this.applyLightColors();
            this.applyLightModel();
        }
    }

    abstract void applyAlphaTest();

    abstract void applyLightDirection();

    abstract void applyLightModel();

    @Override
    public final void applyOption(GameUtils request) {
        // Binds using the particle setting from the global Options object.
        this.deviceBinder.bind(this, request, Options.current.particleSetting);
    }

    /**
     * Applies to the active unit only; the texture matrix is re-sent afterwards.
     */
    public final void setPriority(Priority priority) {
        this.priorities[this.activeTextureUnit] = priority;
        this.updateTextureMatrix();
    }

    abstract void applyFixedLights();

    abstract boolean isFormatSupported(ScriptOpcode format, Flags type);

    abstract boolean isRenderTargetFormatSupported(ScriptOpcode format, Flags type);

    /**
     * Passes offset 0 and stride 0 to the region variant; createArgbTexture and createByteTexture
     * do the same.
     */
    final Texture2DSurface createFloatTexture(ScriptOpcode format, int width, int height, boolean mipmap, float[] data) {
        return this.createFloatTextureRegion(format, width, height, mipmap, data, 0, 0);
    }

    abstract Texture2DSurface createEmptyTexture(ScriptOpcode format, Flags type, int width, int height);

    abstract Texture2DSurface createFloatTextureRegion(ScriptOpcode format, int width, int height, boolean mipmap, float[] data,
                                                int offset, int stride);

    abstract Texture2DSurface createArgbTextureRegion(int width, int height, boolean mipmap, int[] pixels, int offset,
                                               int stride);

    public abstract boolean isContextValid();

    abstract FileLoader createVolumeTexture(ScriptOpcode format, int width, int height, int depth, boolean mipmap,
                                           byte[] data);

    abstract Texture2DSurface createRenderBuffer(ScriptOpcode format, Flags type, int width, int height);

    public final int getActiveTextureUnit() {
        return this.activeTextureUnit;
    }

    /**
     * Per-unit setters such as bindTexture, setCombineModes and setPriority act on the unit
     * selected here, so select the unit first.
     */
    public final void setActiveTextureUnit(int unit) {
        if (this.activeTextureUnit != unit) {
            this.activeTextureUnit = unit;
            this.applyActiveTextureUnit();
        }
    }

    public abstract void unbindTexture();

    /**
     * Preset 0 is modulate/modulate, 1 replace/replace, 2 interpolate/replace, 3 add/modulate and
     * 4 subtract/subtract (rgb/alpha). Any other value changes nothing.
     */
    public final void setCombinePreset(int preset) {
        switch (preset) {
            case 0:
                this.setCombineModes(ShaderParams.MODULATE, ShaderParams.MODULATE);
                break;
            case 1:
                this.setCombineModes(ShaderParams.REPLACE, ShaderParams.REPLACE);
                break;
            case 2:
                this.setCombineModes(ShaderParams.INTERPOLATE, ShaderParams.REPLACE);
                break;
            case 3:
                this.setCombineModes(ShaderParams.ADD, ShaderParams.MODULATE);
                break;
            case 4:
                this.setCombineModes(ShaderParams.SUBTRACT, ShaderParams.SUBTRACT);
                break;
            default:
                break;
        }
    }

    /**
     * Each channel is applied only if it changed. Clearing bits 1, 4 and 8 resets the 3D marker
     * and leaves the 2D marker 2 intact.
     */
    public final void setCombineModes(ShaderParams rgb, ShaderParams alpha) {
        boolean changed = false;
        if (this.rgbCombine[this.activeTextureUnit] != rgb) {
            this.rgbCombine[this.activeTextureUnit] = rgb;
            this.applyRgbCombine();
            changed = true;
        }
        if (this.alphaCombine[this.activeTextureUnit] != alpha) {
            this.alphaCombine[this.activeTextureUnit] = alpha;
            this.applyAlphaCombine();
            changed = true;
        }
        if (changed) {
            this.dirtyBits &= ~0xd;
        }
    }

    /**
     * Always passes false for both inverted and alpha.
     */
    public final void setColorOperand(int index, Mode2 operand) {
        this.applyColorOperand(index, operand, false, false);
    }

    abstract void applyColorOperand(int index, Mode2 operand, boolean inverted, boolean alpha);

    public final void setAlphaOperand(int index, Mode2 operand) {
        this.applyAlphaOperand(index, operand, false);
    }

    abstract void applyAlphaOperand(int index, Mode2 operand, boolean inverted);

    public final void setTextureMode(int textureMode) {
        if (textureMode != this.textureMode) {
            this.textureMode = textureMode;
            this.applyTextureMode();
        }
    }

    final Matrix4 currentTextureMatrix() {
        return this.matrices[this.activeTextureUnit];
    }

    /**
     * Returns the same per-unit matrix as currentTextureMatrix.
     */
    public final Matrix4 getTextureMatrix() {
        return this.matrices[this.activeTextureUnit];
    }

    public abstract void drawPrimitivesRange(StatusType type, int first, int count, int start, int end);

    /**
     * Resets the unit's priority to normal and its matrix to identity, and re-sends the matrix
     * only when the priority was something else.
     */
    final void resetTexCoordMode() {
        if (this.priorities[this.activeTextureUnit] != Priority.normal) {
            this.priorities[this.activeTextureUnit] = Priority.normal;
            this.matrices[this.activeTextureUnit].setIdentity();
            this.updateTextureMatrix();
        }
    }

    final void updateTextureMatrix() {
        this.applyTextureMatrix();
    }

    abstract void applyTextureMode();

    abstract void applyActiveTextureUnit();

    abstract void applyAlphaCombine();

    final FogSettings getPalette() {
        return this.palette;
    }

    /**
     * A null binding is stored as given, but the white texture is uploaded in its place. Clearing
     * bit 1 leaves both markers (2 and 8) intact.
     */
    public final void bindTexture(TextureBinding texture) {
        if (this.textureBindings[this.activeTextureUnit] != texture) {
            this.textureBindings[this.activeTextureUnit] = texture;
            if (texture != null) {
                texture.upload();
            } else {
                this.whiteTexture.upload();
            }
            this.dirtyBits &= ~1;
        }
    }

    public abstract void drawPrimitives(StatusType type, int first, int count);

    @Override
    public final void popState() {
        this.ready = false;
    }

    /**
     * Only grows. A new direct buffer starts empty and gets a new native address, so bufferAddress
     * is refreshed with it; uploads read the field at the time of the call.
     */
    public final void ensureBufferCapacity(int capacity) {
        if (capacity > this.bufferCapacity) {
            this.bufferCapacity = capacity;
            this.vertexBuffer = ByteBuffer.allocateDirect(this.bufferCapacity);
            this.vertexBuffer.order(ByteOrder.nativeOrder());
            this.bufferAddress = DirectBufferHelper.getDirectBufferAddress(this.vertexBuffer);
        }
    }

    /**
     * Preset 0 selects filter 0 with blend mode 1, and any other preset selects filter 3 with
     * blend mode 3. applyBlendEnabled runs even when setBlendMode had nothing to change.
     */
    final void setBlendPreset(byte preset) {
        if (this.blendPreset != preset) {
            this.blendPreset = preset;
            if (preset == 0) {
                this.setFilterMode(0);
                this.setBlendMode(1);
            } else {
                this.setFilterMode(3);
                this.setBlendMode(3);
            }
            this.applyBlendEnabled();
        }
    }

    final Matrix4 getOrtho() {
        return this.ortho;
    }

    abstract void applyBlendEnabled();

    abstract void applyBlend();

    abstract void applyDepthWrite();

    /**
     * Despite the name, this makes the holder's heap the current nativeHeap. The handle must be a
     * NativeHeapHolder, or the cast throws.
     */
    @Override
    public final void releaseSurfaceHandle(ScriptModeOps handle) {
        this.nativeHeap = ((NativeHeapHolder) handle).heap;
    }

    /**
     * Called from setFog and updateProjectionMatrix; the active program, if any, is refreshed
     * before the fog color is applied.
     */
    final void refreshFog() {
        if (this.currentProgram != null) {
            this.currentProgram.refresh();
        }
        this.applyFogColor();
    }

    abstract void applyFogColor();

    abstract void applyFog();

    abstract void setMultisampleEnabled(boolean enabled);

    abstract Lifecycle createIndexBuffer(boolean dynamic);

    abstract VertexArrayState createVertexArrayState(NibbleArray[] elements);

    public abstract void bindVertexLayout(VertexArrayState layout);

    public abstract void bindVertexBuffer(int stream, VertexBatchHandle buffer);

    /**
     * Turns depth testing off, draws blackSprite across the full target through the mask at x, y,
     * and then turns depth testing back on (true, not the previous value).
     */
    @Override
    public final void drawRaster(int color, BlendSource mask, int x, int y) {
        this.setDepthTest(false);
        this.blackSprite.drawTransformedTextured(0.0F, 0.0F, this.getTarget(304712726).getWidth(), 0.0F, 0.0F,
                this.getTarget(-153375990).getHeight(), 0, mask, x, y);
        this.setDepthTest(true);
    }

    /**
     * Multisampling is switched off around the blit when antialiasing is on and samples exist.
     * Depth testing is suspended only while depthBufferEnabled is set.
     */
    @Override
    public final void drawBox(int x, int y, int width, int height, int color, int mode) {
        if (this.antialiasing && this.sampleCount != 0) {
            this.setMultisampleEnabled(false);
        }
        if (this.depthBufferEnabled) {
            this.setDepthTest(false);
            this.whiteSprite.blitAt(x, y, width, height, 0, color, mode);
            this.setDepthTest(true);
        } else {
            this.whiteSprite.blitAt(x, y, width, height, 0, color, mode);
        }
        if (this.antialiasing && this.sampleCount != 0) {
            this.setMultisampleEnabled(true);
        }
    }

    /**
     * Does nothing once beginViewportEffects has dropped the chain.
     */
    @Override
    public final void endViewportEffects(int width, int height) {
        if (this.postChain != null) {
            this.postChain.endFrame(width, height);
        }
    }

    @Override
    public final SpriteRenderer createImage(int width, int height, boolean alpha, boolean depth) {
        return new SpriteSurface(this, width, height, alpha, depth);
    }

    @Override
    public final LocModel createLocModel(int x, int y, int z, int width, int height, int depth) {
        return new BoundedModel(this, x, y, z, width, height, depth);
    }

    abstract void applyScissor();

    /**
     * A one-pixel-wide line drawn as a thin triangle by drawTriangle.
     */
    @Override
    public final void drawSpan(int x1, int y1, int x2, int y2, int color, int mode) {
        this.drawTriangle(x1, y1, x2, y2, color, 1, mode);
    }

    /**
     * Draws a dashed line in screen space with program 13. A zero-length line keeps direction (1,
     * 0), and a zero dash plus gap throws ArithmeticException in the modulo.
     */
    @Override
    public final void drawGouraudTriangle(int x1, int y1, int x2, int y2, int color, int mode, int dashLength,
                                     int gapLength, int offset) {
        float dx = (float) x2 - x1;
        float dirY = (float) y2 - y1;
        float dirX;
        if (dx == 0.0F && dirY == 0.0F) {
            dirX = 1.0F;
        } else {
            float invLength = (float) (1.0 / Math.sqrt(dx * dx + dirY * dirY));
            dirX = dx * invLength;
            dirY *= invLength;
        }
        this.enterModeTwo();
        ShaderProgram program = this.programs[13];
        program.enable();
        program.setColor(color);
        this.setBlendMode(mode);
        program.commit();
        this.setMultisampleEnabled(false);
        // From (0,0) to (10,0) with dash 4 and gap 2: offset 0 gives dashes [0,4] and [6,10].
        // Offset 5 gives phase 5, which is greater than 4, so drawing starts 1 unit in, with [1,5]
        // and then [7,10] after trimming. A phase equal to the dash length first draws a
        // zero-length dash.
        int phase = offset % (gapLength + dashLength);
        float dashX = dirX * dashLength;
        float dashY = dirY * dashLength;
        float startX = 0.0F;
        float startY = 0.0F;
        float segmentX = dashX;
        float segmentY = dashY;
        if (phase > dashLength) {
            startX = dirX * (dashLength + gapLength - phase);
            startY = dirY * (dashLength + gapLength - phase);
        } else {
            segmentX = dirX * (dashLength - phase);
            segmentY = dirY * (dashLength - phase);
        }
        float posX = x1 + startX;
        float posY = y1 + startY;
        float gapX = dirX * gapLength;
        float gapY = dirY * gapLength;
        // Each axis stops once the position passes its end and trims the last dash to end exactly
        // there. With no x extent (x2 == x1) the x axis takes the first branch; with no y extent
        // the y axis takes the else branch.
        while (true) {
            if (x2 >= x1) {
                if (posX > x2) {
                    break;
                }
                if (posX + segmentX > x2) {
                    segmentX = x2 - posX;
                }
            } else {
                if (posX < x2) {
                    break;
                }
                if (posX + segmentX < x2) {
                    segmentX = x2 - posX;
                }
            }
            if (y2 > y1) {
                if (posY > y2) {
                    break;
                }
                if (posY + segmentY > y2) {
                    segmentY = y2 - posY;
                }
            } else {
                if (posY < y2) {
                    break;
                }
                if (posY + segmentY < y2) {
                    segmentY = y2 - posY;
                }
            }
            // A failed upload ends the drawing at once.
            if (!this.submitQuad(posX, posY, 0.0F, posX + segmentX, posY + segmentY, 0.0F)) {
                return;
            }
            this.drawLineBuffer();
            // Each step skips the gap after the segment just drawn, then restores the full dash
            // length.
            posX += gapX + segmentX;
            posY += gapY + segmentY;
            segmentX = dashX;
            segmentY = dashY;
        }
        this.setMultisampleEnabled(true);
        program.disable();
    }

    /**
     * Endpoints shift by one pixel and the start is pulled back one unit along the line. Three
     * corners are passed, each offset by half the width along the normal. Example: (0,0) to (10,0)
     * at width 2 gives (0,0), (11,0) and (0,2). A zero-length line gives NaN directions.
     */
    @Override
    public final void drawTriangle(int x1, int y1, int x2, int y2, int color, int width, int mode) {
        int startX = (int) (x1 + 1.0F);
        int startY = (int) (y1 + 1.0F);
        int endX = (int) (x2 + 1.0F);
        int endY = (int) (y2 + 1.0F);
        float dx = endX - startX;
        float dy = endY - startY;
        float invLength = 1.0F / (float) Math.sqrt(dx * dx + dy * dy);
        float dirX = dx * invLength;
        float dirY = dy * invLength;
        // The back point is truncated to whole pixels before the half-width offsets are added.
        int backX = (int) (startX - dirX);
        int backY = (int) (startY - dirY);
        float normalX = -dirY;
        float normalY = dirX;
        float offsetX = normalX * (0.5F * width);
        float offsetY = normalY * (0.5F * width);
        this.whiteSprite.drawTransformed(backX - offsetX, backY - offsetY, endX - offsetX, endY - offsetY, backX + offsetX,
                backY + offsetY, 0, color, mode);
    }

    abstract void drawIndexed(Lifecycle indices, StatusType type, int first, int count, int start, int end);

    /**
     * Draws one primitive from the two endpoints that submitQuad uploaded.
     */
    final void drawLineBuffer() {
        this.bindVertexBuffer(0, this.quadBatch);
        this.bindVertexLayout(this.layoutN);
        this.drawPrimitives(StatusType.IDLE, 0, 1);
    }

    /**
     * Draws two primitives from the five-corner buffer built by createQuadBuffer.
     */
    public final void drawFullscreenQuad() {
        this.drawQuadPrimitives(StatusType.WAIT, 2);
    }

    abstract void resetState(int flags);

    /**
     * Skips all work while the marker is still 2. The setters called here clear marker bits
     * themselves, so the marker has to be stored last.
     */
    public final void enter2DState() {
        if (this.dirtyBits != 2) {
            this.enterModeTwo();
            this.setFogEnabled(false);
            this.setAlphaTestEnabled(false);
            this.setLightingEnabled(false);
            this.setDepthTestEnabled(false);
            this.setBlendMode(1);
            this.setBlendPreset((byte) 0);
            this.dirtyBits = 2;
        }
    }

    /**
     * Same pattern as enter2DState with marker 8. Alpha testing is left as it is.
     */
    final void enter3DState() {
        if (this.dirtyBits != 8) {
            this.enterModeThree();
            this.setFogEnabled(true);
            this.setLightingEnabled(true);
            this.setDepthTestEnabled(true);
            this.setBlendMode(1);
            this.setBlendPreset((byte) 0);
            this.dirtyBits = 8;
        }
    }

    abstract void setClearMask(int mask);

    /**
     * Each static buffer is staged through vertexBuffer, so bufferAddress must already point at a
     * buffer large enough for 3096 bytes, the largest of the three.
     */
    void reloadDeviceResources() {
        if (this.postChain != null) {
            this.postChain.rebuild();
        }
        if (this.renderPasses != null) {
            for (int i = 0; i < this.renderPasses.length; i++) {
                if (this.renderPasses[i] != null && this.renderPasses[i].isAdded()) {
                    this.renderPasses[i].reset();
                }
            }
        }
        this.deviceBinder = new DeviceBinder(this);
        this.createQuadBuffer();
        this.createLineBuffer();
        this.createCircleBuffer();
        this.deviceBinder.attach(this);
        // batch is created only when batchingEnabled is set at this point.
        if (this.batchingEnabled) {
            this.batch = new QuadBatch(this, 1024);
        }
    }

    @Override
    public final BlendSource createBlendSource(int width, int height, int[] rowStarts, int[] rowWidths) {
        return MaskedSprite.createSprite(this, width, height, rowStarts, rowWidths);
    }

    abstract void applyRgbCombine();

    public static final boolean isNativeSupported() {
        return ObjectPlacement.getInstance(-1541888660).isAvailable(StringTable.instance.getString(4833), 377960072);
    }

    abstract void bindIndexBuffer(Lifecycle indices);

    abstract void applyScissorTest();

    /**
     * tileShift becomes floor(log2(size)) for a size above 1: 8 gives 3 and tileSize 8, 12 gives 3
     * and tileSize 8, and any size ≤ 1 gives 0 and tileSize 1.
     */
    @Override
    public final void setTextureFilter(int size) {
        this.tileShift = 0;
        for (; size > 1; size >>= 1) {
            this.tileShift++;
        }
        this.tileSize = 1 << this.tileShift;
    }

    abstract void applyTextureMatrix();

    /**
     * Sizes are decremented so the edges are inclusive: width 10 spans x to x + 9. A Device (the
     * Direct3D renderer, with its half-pixel offset) draws the horizontal edges one row higher.
     */
    @Override
    public final void strokeBorder(int x, int y, int width, int height, int color, int mode) {
        width--;
        height--;
        int yOffset = 0;
        if (this instanceof Device) {
            yOffset = -1;
        }
        if (this.antialiasing && this.sampleCount != 0) {
            this.setMultisampleEnabled(false);
        }
        // Draws top, bottom, left and right in that order; multisampling is off for all four when
        // antialiasing is on and samples exist.
        this.drawSpan(x, y + yOffset, x + width, y + yOffset, color, mode);
        this.drawSpan(x, y + height + yOffset, x + width, y + height + yOffset, color, mode);
        this.drawSpan(x, y, x, y + height, color, mode);
        this.drawSpan(x + width, y, x + width, y + height, color, mode);
        if (this.antialiasing && this.sampleCount != 0) {
            this.setMultisampleEnabled(true);
        }
    }

    // Outcode of a segment: 0x10/0x20 near/far, 1/2 left/right, 4/8 bottom/top
    @Override
    public final int measureTriangle(int x1, int y1, int z1, int x2, int y2, int z2) {
        // A bit is set only when both endpoints lie beyond the same plane, so a nonzero result
        // means the segment can be rejected, but 0 does not prove it is visible. For example, w =
        // 1 at both ends with x values 2 and 3 sets bit 2. The else-if makes near and far
        // exclusive.
        int flags = 0;
        float depthStart = this.modelView.values[14] + this.modelView.values[2] * x1 + this.modelView.values[6] * y1
                + this.modelView.values[10] * z1;
        float depthEnd = this.modelView.values[14] + this.modelView.values[2] * x2 + this.modelView.values[6] * y2
                + this.modelView.values[10] * z2;
        float wStart = this.modelView.values[15] + this.modelView.values[3] * x1 + this.modelView.values[7] * y1
                + this.modelView.values[11] * z1;
        float wEnd = this.modelView.values[15] + this.modelView.values[3] * x2 + this.modelView.values[7] * y2
                + this.modelView.values[11] * z2;
        if (depthStart < -wStart && depthEnd < -wEnd) {
            flags |= 0x10;
        } else if (depthStart > wStart && depthEnd > wEnd) {
            flags |= 0x20;
        }
        float xStart = this.modelView.values[12] + this.modelView.values[0] * x1 + this.modelView.values[4] * y1
                + this.modelView.values[8] * z1;
        float xEnd = this.modelView.values[12] + this.modelView.values[0] * x2 + this.modelView.values[4] * y2
                + this.modelView.values[8] * z2;
        if (xStart < -wStart && xEnd < -wEnd) {
            flags |= 1;
        }
        if (xStart > wStart && xEnd > wEnd) {
            flags |= 2;
        }
        float yStart = this.modelView.values[13] + this.modelView.values[1] * x1 + this.modelView.values[5] * y1
                + this.modelView.values[9] * z1;
        float yEnd = this.modelView.values[13] + this.modelView.values[1] * x2 + this.modelView.values[5] * y2
                + this.modelView.values[9] * z2;
        if (yStart < -wStart && yEnd < -wEnd) {
            flags |= 4;
        }
        if (yStart > wStart && yEnd > wEnd) {
            flags |= 8;
        }
        return flags;
    }

    public abstract void setMatrices(Matrix4 first, Matrix4 second, Matrix4 third);

    /**
     * Copies the projection into defaultView and rebuilds the derived matrices; the device
     * projection is updated only in mode three, where activeMatrix aliases defaultView.
     */
    @Override
    public final void setMatrixState(Matrix4 projection) {
        this.defaultView.set(projection);
        this.rebuildMatrices();
        if (this.projectionMode == PlayMode.MODE_THREE) {
            this.updateProjectionMatrix();
        }
    }

    /**
     * Throws unless setChannel ran and popState has not run since. Program 3 is refreshed only
     * after programs are loaded.
     */
    @Override
    public final void updateChannel(int paletteIndex, FogSettings palette) {
        if (!this.ready) {
            throw new RuntimeException("");
        }
        this.paletteIndex = paletteIndex;
        this.palette = palette;
        if (this.programsLoaded) {
            this.programs[3].reset();
            this.programs[3].refresh();
        }
    }

    final Texture2DSurface createArgbTexture(int width, int height, boolean mipmap, int[] pixels) {
        return this.createArgbTextureRegion(width, height, mipmap, pixels, 0, 0);
    }

    /**
     * Binds the static five-corner buffer and its layout before drawing count primitives.
     */
    final void drawQuadPrimitives(StatusType type, int count) {
        this.bindVertexBuffer(0, this.clearBatch);
        this.bindVertexLayout(this.quadLayout);
        this.drawPrimitives(type, 0, count);
    }

    final boolean isFallbackMode() {
        return this.useFallback;
    }

    /**
     * Returns null both for null input and for any exception thrown while parsing the data.
     */
    final ResourceIndex decodeImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new ResourceIndex(data);
        } catch (Exception e) {
            return null;
        }
    }

    final Texture2DSurface createByteTexture(ScriptOpcode format, int width, int height, boolean mipmap, byte[] data) {
        return this.createByteTextureRegion(format, width, height, mipmap, data, 0, 0);
    }

    /**
     * Unlike setDepthTestEnabled, this always applies and writes depthBufferEnabled; both share
     * applyDepthTest.
     */
    @Override
    public final void setDepthTest(boolean enabled) {
        this.depthBufferEnabled = enabled;
        this.applyDepthTest();
    }

    /**
     * Outside mode three this returns the static sharedMatrix.
     */
    final Matrix4 getCameraView() {
        if (this.projectionMode == PlayMode.MODE_THREE) {
            return this.cameraMatrix;
        }
        return sharedMatrix;
    }

    /**
     * Stores all three values and refreshes only when at least one of them changed.
     */
    @Override
    public final void setFog(int color, int depth, int offset) {
        if (this.fogColor != color || this.fogDepth != depth || this.fogOffset != offset) {
            this.fogColor = color;
            this.fogDepth = depth;
            this.fogOffset = offset;
            this.refreshFog();
            this.applyFog();
        }
    }

    abstract VertexBatchHandle createVertexBuffer(boolean dynamic);

    @Override
    public final int getMaxLights() {
        return this.slotCount - 2;
    }

    final Matrix4 getWorldView() {
        if (this.projectionMode == PlayMode.MODE_THREE) {
            return this.worldMatrix;
        }
        return sharedMatrix;
    }

    @Override
    public final Matrix4 getProjectionMatrix() {
        return this.defaultView;
    }

    /**
     * resetState(7) comes first, then every cached value is pushed.
     */
    void initState() {
        this.resetState(7);
        this.applyAllState();
    }

    /**
     * A horizontal run of length pixels, drawn as a one-pixel line.
     */
    @Override
    public final void drawFlat(int x, int y, int length, int color, int mode) {
        this.drawSpan(x, y, x + length, y, color, mode);
    }

    /**
     * count must not exceed the sprites array length (slotCount - 2), or the copy throws
     * ArrayIndexOutOfBoundsException. activeSpriteCount picks up the count only when
     * applyLightCount runs.
     */
    @Override
    public final void setLights(int count, BaseSprite[] values) {
        for (int i = 0; i < count; i++) {
            this.sprites[i] = values[i];
        }
        this.spriteCount = count;
    }

    abstract void applyLightIntensity();

    /**
     * Masking clears the sign bit, so -1 is stored as 0x7fffffff.
     */
    @Override
    public void setMode(int mode) {
        if (this.stateTracker != null) {
            this.stateTracker.invalidate();
        }
        this.frameMode = mode & 0x7fffffff;
    }

    abstract FramebufferHandle createRenderTarget(int size, boolean depth, int[][] data);

    abstract Texture2DSurface createByteTextureRegion(ScriptOpcode format, int width, int height, boolean mipmap, byte[] data,
                                               int offset, int stride);

    @Override
    public final Matrix4 getModelMatrix() {
        return this.customMatrix;
    }

    // Packs four characters (low byte each) into a little-endian int tag
    static final int packChars(char first, char second, char third, char fourth) {
        // 'R','G','B','A' packs to 0x41424752: the first character ends up in the lowest byte.
        return (first & 0xff) << 0 | (second & 0xff) << 8 | (third & 0xff) << 16 | (fourth & 0xff) << 24;
    }

    final byte[] loadResource(String group, String name) {
        return this.resourceLoader.readNamedEntry(group, name);
    }

    public abstract void flipMatrixY(Matrix4 matrix);

    /**
     * Delegates to the heap installed by the most recent releaseSurfaceHandle call.
     */
    public final NativeHeapBuffer allocateHeapBuffer(int size, boolean clear) {
        return this.nativeHeap.f(size, clear);
    }

    public final void removeListener(RendererListener listener) {
        this.listeners.remove(listener, -26);
    }

    /**
     * Clip-tests the point against modelView before projecting it, and writes NaN to all three
     * outputs when it falls outside on any axis. With halfWidth 400 and centerX 400, viewX / w =
     * 0.5 maps to x 600; depth comes from worldMatrix.
     */
    @Override
    public final void unprojectPoint(float x, float y, float z, float[] out) {
        float viewZ = this.modelView.values[14] + this.modelView.values[2] * x + this.modelView.values[6] * y
                + this.modelView.values[10] * z;
        float w = this.modelView.values[15] + this.modelView.values[3] * x + this.modelView.values[7] * y
                + this.modelView.values[11] * z;
        if (!(viewZ < -w) && !(viewZ > w)) {
            float viewX = this.modelView.values[12] + this.modelView.values[0] * x + this.modelView.values[4] * y
                    + this.modelView.values[8] * z;
            if (!(viewX < -w) && !(viewX > w)) {
                float viewY = this.modelView.values[13] + this.modelView.values[1] * x + this.modelView.values[5] * y
                        + this.modelView.values[9] * z;
                if (!(viewY < -w) && !(viewY > w)) {
                    float worldZ = this.worldMatrix.values[14] + this.worldMatrix.values[2] * x
                            + this.worldMatrix.values[6] * y + this.worldMatrix.values[10] * z;
                    out[0] = this.centerX + this.halfWidth * viewX / w;
                    out[1] = this.centerY + this.halfHeight * viewY / w;
                    out[2] = worldZ;
                } else {
                    out[0] = out[1] = out[2] = Float.NaN;
                }
            } else {
                out[0] = out[1] = out[2] = Float.NaN;
            }
        } else {
            out[0] = out[1] = out[2] = Float.NaN;
        }
    }

    /**
     * An image with zero width or height becomes a 1×1 surface holding the pixel 0. The image's
     * four offsets are then passed to fillRect either way.
     */
    @Override
    public final SpriteRenderer createImageFromIndexed(Sprite image, boolean alpha) {
        SpriteRenderer sprite;

        if (image.width != 0 && image.height != 0) {
            sprite = this.createImageFromPixels(image.toArgbPixels(false), 0, image.width,
                    image.width, image.height, false);
        } else {
            sprite = this.createImageFromPixels(new int[1], 0, 1, 1, 1, false);
        }

        sprite.fillRect(image.offsetLeft, image.offsetTop, image.offsetRight, image.offsetBottom);
        return sprite;
    }

    /**
     * Only the fallback path pushes fixed lights; activeSpriteCount takes spriteCount on every
     * call.
     */
    final void applyLightCount() {
        if (this.isFallbackMode()) {
            this.applyFixedLights();
        }
        this.activeSpriteCount = this.spriteCount;
    }

    /**
     * projectionRatio and focusDistance are read from entries 10, 11, 14 and 15 of the flipped
     * matrix. For values[10] = 1, [11] = 0, [14] = 0 and [15] = 1 they come to (0 - 1) / (0 - 1) =
     * 1 and -0 / 1 = -0.
     */
    final void updateProjectionMatrix() {
        this.ortho.set(this.activeMatrix);
        this.flipMatrixY(this.ortho);
        this.projectionRatio = (this.ortho.values[14] - this.ortho.values[15])
                / (this.ortho.values[11] - this.ortho.values[10]);
        this.focusDistance = -this.ortho.values[14] / this.ortho.values[10];
        this.refreshFog();
    }

    /**
     * Calls clearBuffer, which needs a non-null currentTarget.
     */
    final void resetFrameState() {
        // Marks both projections stale before dropping to mode one, so whichever mode is entered
        // next rebuilds from the current target, then resets the view and clip rectangles to the
        // full target.
        this.invalidateOrtho();
        this.invalidatePerspective();
        this.enterModeOne();
        this.clearBuffer();
        this.restoreState();
    }

    /**
     * True only while the filter pass is in the chain.
     */
    @Override
    public final boolean isActive() {
        if (this.renderPasses[1] != null && this.renderPasses[1].isAdded()) {
            return true;
        }
        return false;
    }

    /**
     * Clears both markers, since enter2DState turns fog off and enter3DState turns it on.
     */
    public final void setFogEnabled(boolean enabled) {
        if (enabled != this.fogEnabled) {
            this.fogEnabled = enabled;
            this.applyFog();
            this.dirtyBits &= ~0xf;
        }
    }

    /**
     * A vertical run from y to y + length, drawn as a one-pixel line.
     */
    @Override
    public final void plotPoint(int x, int y, int length, int color, int mode) {
        this.drawSpan(x, y, x, y + length, color, mode);
    }

    /**
     * Accepts the call and draws nothing.
     */
    @Override
    public final void blitBytes(int x, int y, int width, int height, int offset, int stride, byte[] data,
                                      int dataOffset, int dataStride) {}

    /**
     * The capability queries from here down return fixed values: true for these, false from
     * isRunning, and 0 from getHeight and getMaxTextureSize.
     */
    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isMultisampled() {
        return true;
    }

    @Override
    public final boolean isUsable() {
        return true;
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final boolean isDoubleBuffered() {
        return true;
    }

    @Override
    public final boolean isOpen() {
        return true;
    }

    @Override
    public final boolean isTransparent() {
        return true;
    }

    /**
     * The drawing and state methods from here to the end have empty bodies and change nothing.
     */
    @Override
    public final void drawHorizontalLine(int x, int y, int radius, int color, int mode) {}

    @Override
    public final void drawVerticalLine(int x, int y, int radius, int color, int mode) {}

    @Override
    public final void fillRectAlpha(int x, int y, int radius, int color, int mode) {}

    @Override
    public final void setDrawArea(int left, int top, int right, int bottom) {}

    @Override
    public final void drawSourceTinted(int color, BlendSource mask, int x, int y) {}

    @Override
    public final void drawSourceAdditive(int color, BlendSource mask, int x, int y) {}

    @Override
    public final void setSpotLight(int color, float ambient, float diffuse, float x, float y, float z) {}

    @Override
    public final void setAmbientColor(int color) {}

    @Override
    public final void setAntialiasing(boolean enabled) {}

    @Override
    public final void setBrightness(float brightness) {}

    @Override
    public final void setAmbient(int color, int start, int end) {}

    @Override
    public final void setSunColor(int color, int start, int end) {}

    @Override
    public final void beginFrame() {}

    @Override
    public final void pushState() {}

    @Override
    public final void setRenderState(int quality) {}

    @Override
    public final void setDepthRange(float near, float far) {}

    @Override
    public final void setTextureBinding(int color, int start, int end) {}

    @Override
    public final void readPixels(int[] bounds) {}

    @Override
    public final void invalidate() {}

    @Override
    public final void blitMask(int x, int y, int width, int height, int offset, int stride, byte[] data,
                                       int dataOffset, int dataStride) {}

    @Override
    public final void drawPolygon(int x, int y, int width, int height, int color, int mode, BlendSource mask,
                                         int maskX, int maskY, int endColor, int direction, int step) {}

    @Override
    final void drawOutline(int x, int y, int size, int color, int mode) {}

    @Override
    public final void setShadowColor(int color, int start, int end) {}

    @Override
    public final void drawMaskedRect(int x, int y, int width, int height, int color, int mode, BlendSource mask,
                                     int maskX, int maskY) {}

    @Override
    public final void setCulling(boolean enabled) {}

    @Override
    public final void scale(float min, float max) {}

    @Override
    public final void setVsync(boolean enabled) {}

    /**
     * Always false, unlike the constant-true queries above.
     */
    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final void setFogDensity(float saturation) {}

    @Override
    public final void drawSourceMasked(int color, BlendSource mask, int x, int y) {}

    /**
     * Always 0, while getWidth returns the summed memory counters.
     */
    @Override
    public final int getHeight() {
        return 0;
    }

    /**
     * Always 0.
     */
    @Override
    public final int getMaxTextureSize() {
        return 0;
    }

    @Override
    public final void writePixels(int[] bounds) {}

    @Override
    public final void setPosition(float min, float max) {}

    @Override
    public final void resetState() {}

    @Override
    public final void validate() {}

    @Override
    public final void fillArea(int left, int top, int right, int bottom) {}

    @Override
    public final void copyArea(int left, int top, int right, int bottom) {}

    @Override
    public final void markDirty(int left, int top, int right, int bottom) {}

    @Override
    public final void writeDepth(int[] bounds) {}

    @Override
    public final void fillGradient(int x, int y, int width, int height, int topColor, int bottomColor) {}

    @Override
    public final void uploadRegion(int x, int y, int width, int height, int offset, int stride, byte[] data,
                                       int dataOffset, int dataStride) {}

    /**
     * Accepts the span and changes nothing.
     */
    @Override
    final void fillSpan(int x, int y, int length, int color, int mode) {}

    @Override
    final void blendSpan(int x, int y, int length, int color, int mode) {}

    @Override
    public final void drawRectAlpha(int x, int y, int width, int height, int color) {}

    @Override
    public final void drawDiagonal(int x, int y, int width, int height, int color) {}

    /**
     * Accepts all thirteen arguments and draws nothing.
     */
    @Override
    public final void drawShadedTriangle(int x1, int y1, float z1, int x2, int y2, float z2, int x3, int y3,
                                           float z3, int color1, int color2, int color3, int mode) {}
}
