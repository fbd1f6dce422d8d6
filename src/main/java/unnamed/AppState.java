/*
 * Three singleton states compared by identity. update turns a component's base offsets and
 * alignment modes into its final x and y.
 */
package unnamed;

/**
 * The shell's hosting state: loading inside a page, ready, or running in its own window.
 */
public class AppState {
    static AppState LOADING = new AppState();
    static AppState READY = new AppState();
    static AppState WINDOWED = new AppState();

    /**
     * Places the component inside its parent from its x and y modes: 0 from the left/top, 1 from
     * the centre, 2 from the right/bottom, and 3 to 5 the same with baseX/baseY taken as a fraction
     * of the parent in 1/16384 steps. Runs after ScriptRenderOp.updateBounds has set the size.
     */
    static final void update(ObjectDefinition5 component, int parentWidth, int parentHeight, byte dummy) {
        if (component.xMode == 0) {
            component.x = component.baseX;
        } else if (component.xMode == 1) {
            // Mode 1 example: parentWidth 800, width 100 and baseX 10 give 350 + 10 = 360.
            component.x = (parentWidth - component.width) / 2 + component.baseX;
        } else if (component.xMode == 2) {
            component.x = parentWidth - component.width - component.baseX;
        } else if (component.xMode == 3) {
            // Mode 3 example: parentWidth 800 and baseX 8192 give 800*8192 >> 14 = 400, half the
            // parent.
            component.x = parentWidth * component.baseX >> 14;
        } else if (component.xMode == 4) {
            component.x = (parentWidth - component.width) / 2 + (parentWidth * component.baseX >> 14);
        } else {
            // Every mode above 4 lands here. Mode 5 example: parentWidth 800, width 100 and baseX
            // 4096 give 800 - 100 - 200 = 500.
            component.x = parentWidth - component.width - (parentWidth * component.baseX >> 14);
        }

        // The y axis repeats the same six modes, using height and baseY.
        if (component.yMode == 0) {
            component.y = component.baseY;
        } else if (component.yMode == 1) {
            component.y = (parentHeight - component.height) / 2 + component.baseY;
        } else if (component.yMode == 2) {
            component.y = parentHeight - component.height - component.baseY;
        } else if (component.yMode == 3) {
            component.y = parentHeight * component.baseY >> 14;
        } else if (component.yMode == 4) {
            component.y = (parentHeight - component.height) / 2 + (parentHeight * component.baseY >> 14);
        } else {
            component.y = parentHeight - component.height - (parentHeight * component.baseY >> 14);
        }
    }
}
