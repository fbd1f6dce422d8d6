/*
 * Keeps one instance's sound or model settings in step with whichever source is attached, checked
 * in order: a CharClassifier definition, then an ActorRef location, then an Npc. refresh copies
 * the id, hidden flag, scales and offsets from that source, shifting some values left by 9 so that
 * they are multiplied by 512. It then drops the cached model, its data and its cache when the id
 * or the hidden flag changed. The static rings, hash table and constants are set once when the
 * class loads.
 */
package unnamed;

public class ActorState extends CacheNode {

    PcmVoice modelRef;

    IntervalEntry cachedData;

    PcmVoice model;

    IntervalEntry modelData;

    BlockAudioDecoder cacheNode;

    BlockAudioDecoder modelCache;

    CharClassifier definition;

    boolean visible;

    static int loginValue;

    int tileX;

    int tileY;

    int sizeX;

    int frameIndex;

    int frameCount;

    int offsetY;

    int cacheIndex;

    /**
     * Second source, used only when definition is null.
     */
    ActorRef location;

    /**
     * Third source, used only when both definition and location are null.
     */
    Npc npc;

    boolean hidden;

    int animFrame;

    int ready;

    int heightOffset;

    int currentId;

    int ambient;

    int scale;

    int scaleShift;

    boolean dirty;

    int[] colors;

    int priority = 0;

    static NodeRing2 lock = new NodeRing2();

    static NodeRing2 lockB = new NodeRing2();

    static int initialState;

    static int stateIndex;

    static int defaultCapacity;

    static int counter;

    static int maxStack;

    public static int counterA;

    static NodeHashTable2 cache;

    static {
        initialState = 1;
        stateIndex = 2;
        defaultCapacity = 512;
        maxStack = 3;
        cache = new NodeHashTable2(16);
    }

    // Reloads the values from the attached source and drops the cached model when id or visibility changed.
    final void refresh(int opaque) {
        try {
            // Takes snapshots of the old id and hidden flag before any branch overwrites them, so
            // the check at the end can tell whether either changed.
            int previousId = currentId;
            boolean wasHidden = hidden;
            if (definition != null) {
                // The set passed to resolve depends on Client2.clientMode: mode 0 uses
                // AnimationSet2.defaultSet and any other mode uses ScriptComponent.cache.
                CharClassifier resolved = definition.resolve(Client2.clientMode == 0 ? AnimationSet2.defaultSet : ScriptComponent.cache, 2115683030);
                if (resolved != null) {
                    currentId = resolved.soundId;
                    hidden = resolved.isHidden;
                    // Shifting left by 9 multiplies by 512, so a scaleShift of 2 is stored as
                    // 1024; offsetY below is scaled the same way.
                    scaleShift = resolved.scaleShift << 9;
                    heightOffset = resolved.heightOffset;
                    ready = resolved.intervalMin;
                    tileX = resolved.tileX;
                    colors = resolved.colors;
                    dirty = resolved.dirty;
                    ambient = resolved.ambient;
                    scale = resolved.scale;
                    offsetY = resolved.offsetY << 9;
                } else {
                    // When the definition resolves to nothing, every field falls back to a
                    // default: id -1, not hidden, no colours, ambient and scale 256, all offsets
                    // 0.
                    currentId = -1;
                    hidden = false;
                    scaleShift = 0;
                    heightOffset = 0;
                    ready = 0;
                    tileX = 0;
                    colors = null;
                    dirty = false;
                    ambient = 256;
                    scale = 256;
                    offsetY = 0;
                }
            }
            else if (location != null) {
                int newId = ModelData3.idOf(location, 2054416095);
                // The location branch rewrites fields only when the derived id differs from the
                // previous one; with the same id, the old values stay.
                if (newId != previousId) {
                    currentId = newId;
                    ScriptDef def = location.definition;
                    // Only definitions that have an alternate go through resolve, and that call
                    // can return null, which the else branch handles.
                    if (def.alternate != null) {
                        def = def.resolve(ScriptComponent.cache, 1733144869);
                    }
                    if (def != null) {
                        scaleShift = def.scaleShift << 9;
                        offsetY = def.offsetY << 9;
                        heightOffset = def.heightOffset;
                        hidden = def.hidden;
                        ambient = def.ambient;
                        scale = def.scale;
                    } else {
                        offsetY = 0;
                        scaleShift = 0;
                        heightOffset = 0;
                        // This fallback takes hidden from the unresolved location definition
                        // instead of clearing it.
                        hidden = location.definition.hidden;
                        ambient = 256;
                        scale = 256;
                    }
                }
            }
            else if (npc != null) {
                // The Npc branch overwrites its fields on every call, with offsetY fixed at 0 and
                // the height taken from hashSeed.
                currentId = Owner.idOf(npc, 906629819);
                hidden = npc.running;
                scaleShift = npc.sceneScale << 9;
                offsetY = 0;
                heightOffset = npc.hashSeed;
                ambient = 256;
                scale = 256;
            }
            // If no source is attached, currentId and hidden keep their values, so this test fails
            // and the model is kept.
            if (currentId != previousId || wasHidden != hidden) {
                if (model != null) {
                    // Removes the model from ColorTables.soundMixer before the reference is
                    // cleared, and clears the data and cache with it.
                    ColorTables.soundMixer.removeChild(model);
                    model = null;
                    modelData = null;
                    modelCache = null;
                }
            }
        } catch (RuntimeException e) {
            // Rethrows the failure wrapped with a string-table message that has ')' appended.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24637) + ')');
        }
    }

    ActorState() {
    }
}
