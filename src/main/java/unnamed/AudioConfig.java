/*
 * Static audio state: entries holds up to 50 queued effects, count is the number in use, and
 * activeId starts at -1 before any track is set.
 */
package unnamed;

/**
 * The queue of positioned sound effects (at most 50), the track now playing and whether a jingle
 * is playing.
 */
public class AudioConfig {
   static int count;
   static SceneNode[] entries = new SceneNode[50];
   static int activeId = -1;
   /**
    * The music track started on entering the login and lobby states (ActionDispatcher); no writer
    * in the tree.
    */
   static int pendingMode;
   static boolean pending;
   /**
    * The sound output of the music stream, opened beside ScriptRuntime.context at the sound start-up.
    */
   static SoundMixer stream;
}
