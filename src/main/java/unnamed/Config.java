package unnamed;

/**
 * Holds the mouse input of the game canvas (LoadingScreen.initScreen replaces it with the canvas).
 */
public class Config {
	static Dispatcher3 input;
}
