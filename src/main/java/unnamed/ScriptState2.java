/*
 * Holds only static loading-stage state; loaderIndex starts at -1, an index that no entry of
 * loaders has.
 */
package unnamed;

/**
 * The loading-stage state: the stage list, the loading screens shown in turn, the bar percent shown while loading, when the current stage began, and whether sprites are built through the raster.
 */
public class ScriptState2 {
    static AnimationType[] animationTypes;
    static int percent;
    static long startTime;
    static int loaderIndex = -1;
    static ChannelControl[] loaders;
    static boolean useRaster;
}
