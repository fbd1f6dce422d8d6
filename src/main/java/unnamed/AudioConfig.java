package unnamed;

/**
 * The queue of positioned sound effects (at most 50) and the pending music track.
 */
public class AudioConfig {
   static int count;
   static SceneNode[] entries = new SceneNode[50];
   static boolean dirty;
   static int pendingId = -1;
}
