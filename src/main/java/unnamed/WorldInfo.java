/*
 * Four shared statics: the three ServerAddress references start null and switching starts false.
 */
package unnamed;

/**
 * The world the client is on, the one it came from, whether a world switch is under way, and the
 * default server address that the current one is compared with.
 */
public class WorldInfo {
    static ServerAddress current;
    static ServerAddress previous;
    static boolean switching;
    static ServerAddress defaultServer;
}
