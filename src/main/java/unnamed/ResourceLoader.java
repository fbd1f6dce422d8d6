/*
 * One static field shared by the whole client; nothing here sets it.
 */
package unnamed;

/**
 * Holds the lobby server address that the login connects to when it is not logging in to a game world.
 */
public class ResourceLoader {
	static ServerAddress lobbyServer;
}
