/*
 * Two static fields shared across the client; no code here reads or sets them.
 */
package unnamed;

/**
 * Scene switches and the sprite loader that interface models are built with.
 */
public class SceneSettings {
    static boolean hideObjects;
    static SpriteLoader fallback;
}
