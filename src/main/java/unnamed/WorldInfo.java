package unnamed;

/**
 * The world the client is on, the one it came from, and whether a world switch is under way.
 */
public class WorldInfo {
    static ServerAddress current;
    static ServerAddress previous;
    static boolean switching;
}
