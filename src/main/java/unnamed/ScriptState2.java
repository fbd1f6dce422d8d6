package unnamed;

/**
 * The loading-stage state: the stage list, the bar percent shown while loading and when the current stage began.
 */
public class ScriptState2 {
    static AnimationType[] animationTypes;
    static int percent;
    static long startTime;
    static int loaderIndex = -1;
}
