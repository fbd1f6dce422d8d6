package unnamed;

/**
 * Loose client state: the world list, its read position and whether its request still awaits the
 * server's answer, the fade start alpha and a script-set flag.
 */
public class ModelRegistry {
    static EntityDefinition2[] definitions;
    static int nextIndex;
    static int fadeStartAlpha;
    static boolean flag;
    static boolean dirty;
}
