package unnamed;

/**
 * The change notifier for a component's offsets (change kind 10); also sets the music volume while
 * the music setting stays on.
 */
public class IntCache2 {
   /**
    * Marks the component's offsets (change kind 10) as changed, as the other change notifiers do
    * for their kinds.
    */
   static final void resetSlot(int componentHash, int unused) {
      ScriptOps10.getCachedKey(10, (long) componentHash).updateExpiry(-1279082519);
   }

   /**
    * A new music volume while the music setting stays on (BaseNetworkHandler.setSecondaryState and
    * its twin in DefinitionReader; going to or from 0 starts or stops the track instead). The
    * steady track takes it at once; a track that is fading in, loading or waiting behind a fade-out
    * gets it as the level that GameUtils.initLoader starts at and OpcodeTable2.processPendingIo
    * raises towards, as HeapNode.startTrack sets it.
    */
   static final void setGlobalIndex(int volume, int unused) {
      if (TimeFormat.frameCounter == 0) {
         TimeFormat.timeBase.setMasterVolume(volume, 1701699390);
      }
      TimeFormat.mode = volume;
   }
}
