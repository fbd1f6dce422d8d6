package unnamed;

/**
 * Int values stored by int key for one actor, set by its update blocks and read by scripts.
 */
public class IntCache2 {
   NodeHashTable2 table;

   public IntCache2(int bucketCount) {
      this.table = new NodeHashTable2(bucketCount);
   }

   /**
    * Stores value under key, replacing any earlier value; the player and NPC update blocks fill
    * the table with it (PlayerSyncReader, SceneNode).
    */
   public final void addEntry(int key, int value, int check) {
      IntNode node = (IntNode)this.table.find((long)key);
      if (node != null) {
         node.value = value;
      } else {
         this.table.put(new IntNode(value), (long)key);
      }
   }

   /**
    * The value of key, 0 when it was never set.
    */
   public final int get(int key, byte check) {
      IntNode node = (IntNode)this.table.find((long)key);
      return node == null ? 0 : node.value;
   }

   public final void clear(byte check) {
      this.table.clear(check);
   }

   /**
    * Marks the component's offsets (change kind 10) as changed, as the other change notifiers do
    * for their kinds.
    */
   static final void resetSlot(int componentHash, int unused) {
      ScriptOps10.getCachedKey(10, (long) componentHash).updateExpiry(-1279082519);
   }
}
