/*
 * One static field holding a shared model, with no initialisation here.
 */
package unnamed;

/**
 * The default sky model: RenderWorld builds it from configValues, drawBackdrop draws it, and a Keyframe without its own model uses it.
 */
public class SceneState {
	static LocModel sceneState;
}
