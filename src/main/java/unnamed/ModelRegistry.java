package unnamed;

/**
 * Loose client state: the world list and its read position, the default server address, the fade start alpha and a script-set flag.
 */
public class ModelRegistry {
    static EntityDefinition2[] definitions;
    static int nextIndex;
    static ServerAddress defaultServer;
    static int targetGreen;
    static boolean flag;
}
