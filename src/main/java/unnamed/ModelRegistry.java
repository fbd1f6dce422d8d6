package unnamed;

/**
 * Loose client state: the world list and its read position, the game server addresses, the fade start alpha and a script-set flag.
 */
public class ModelRegistry {
    static EntityDefinition2[] definitions;
    static int nextIndex;
    static int slotIndex;
    static ServerAddress gameServer;
    static ServerAddress defaultServer;
    static int targetGreen;
    static boolean flag;
}
