package unnamed;

/**
 * The shell's hosting state: loading inside a page, ready, or running in its own window.
 */
public class AppState {
    static AppState LOADING = new AppState();
    static AppState READY = new AppState();
    static AppState WINDOWED = new AppState();
}
