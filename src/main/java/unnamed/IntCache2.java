package unnamed;

/**
 * Int values stored by int key for one actor, sent in its update blocks.
 */
public class IntCache2 {
   NodeHashTable2 table;

   public IntCache2(int bucketCount) {
      this.table = new NodeHashTable2(bucketCount);
   }

   /**
    * Sets the value of key, replacing any earlier value.
    */
   public final void put(int key, int value, int check) {
      IntNode node = (IntNode)this.table.find((long)key);
      if (node != null) {
         node.value = value;
      } else {
         this.table.put(new IntNode(value), (long)key);
      }
   }

   public final void clear(byte check) {
      this.table.clear(check);
   }
}
