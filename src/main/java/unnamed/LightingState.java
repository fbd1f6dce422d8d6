package unnamed;

/**
 * Cached frame and light values taken from one manager.
 */
public class LightingState extends CacheNode {

    /**
     * Model whose position is used to evaluate lighting.
     */
    SceneryDefinition model;

    /**
     * First component of the last light sample.
     */
    float directionX;

    /**
     * Third component of the last light sample.
     */
    float directionZ;

    /**
     * Light x position copied from the manager.
     */
    int positionX;

    /**
     * Light y position copied from the manager.
     */
    int positionY;

    /**
     * Light z position copied from the manager.
     */
    int positionZ;

    /**
     * Owning manager.
     */
    Billboard manager;

    /**
     * Scratch buffer reused for light evaluation.
     */
    static float[] lightBuffer = new float[3];

    static TextEntry spriteBuffer;

    /**
     * Refreshes the cached frame and light values from the manager.
     */
    final void updateLight(int ignoredParam) {
        try {
            // The frame values are copied on every call, even when there is no light source.
            positionX = manager.positionX;
            positionY = manager.positionY;
            positionZ = manager.positionZ;
            // lightBuffer is static and shared. Without a light source it is not refreshed, so the
            // levels repeat the last sample taken by any LightingState, or 0 before any sample.
            if (manager.matrix != null) {
                manager.matrix.transformVector(model.offsetX, model.offsetY, model.offsetZ, lightBuffer);
            }

            directionX = lightBuffer[0];
            directionZ = lightBuffer[2];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16152) + ')');
        }
    }

    /**
     * Binds the state to a manager and seeds the first light sample.
     */
    LightingState(Billboard effector, LightConfig lightConfig) {
        // The model must be set before updateLight, because updateLight reads the model's offsets.
        manager = effector;
        model = manager.getModel((byte) 3);
        updateLight(-1046035099);
    }

    static final void setFieldFromStack(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, byte ignoredParam) {
        try {
            // Pops one int into fieldValue, then marks the component dirty so the new value is
            // redrawn.
            component.fieldValue = vm.intStack[--vm.intSp];
            LocalizedText.markRegionDirty(component, 1196529132);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19688) + ')');
        }
    }
}
