/*
 * Two static helpers with no state of their own. One refreshes the expiry of the cache entry keyed
 * by kind 10 and the component hash widened to long. The other pushes a music level to
 * TimeFormat's synthesizer when allowed and always stores it in TimeFormat.musicVolume.
 */
package unnamed;

/**
 * The change notifier for a component's offsets and roll (change kind 10); also sets the music
 * volume while the music setting stays on.
 */
public class IntCache2 {
   /**
    * Marks the component's offsets and roll (change kind 10) as changed, as the other change
    * notifiers do for their kinds.
    */
   static final void markOffsetsChanged(int componentHash, int unused) {
      ScriptOps10.getCachedKey(10, (long) componentHash).updateExpiry(-1279082519);
   }

   /**
    * A new music volume while the music setting stays on (BaseNetworkHandler.setSecondaryState and
    * its twin in DefinitionReader; going to or from 0 starts or stops the track instead, except
    * that DefinitionReader comes here from 0 when no track is chosen, AudioConfig.activeId -1). The
    * steady track takes it at once, and so does a track fading in that is already louder (the
    * fade-in in OpcodeTable2.processPendingIo stops at its target and never lowers the level); a
    * track that is loading, fading in or waiting behind a fade-out gets it as its target level, the
    * one that GameUtils.initLoader and the fade-in bring it to, as ModelStore.startTrack sets it.
    */
   static final void setMusicVolume(int volume, int unused) {
      // E.g. in state 3 with the synthesizer at 200, volume 128 is applied at once; with it at 50,
      // the level stays 50 and only the stored target changes.
      if (TimeFormat.musicState == 0 || (TimeFormat.musicState == 3 && TimeFormat.musicSynthesizer.getMasterVolume((byte) -5) > volume)) {
         TimeFormat.musicSynthesizer.setMasterVolume(volume, 1701699390);
      }
      TimeFormat.musicVolume = volume;
   }
}
