/*
 * Cache entry whose long key packs a kind over a payload and whose long expiry packs a flag bit
 * over a time, moved onto two shared static queues. updateExpiry keeps the flag, sets the time 500
 * past Clock.now and queues the entry on pendingQueue. markPending sets the flag and queues the
 * entry on dispatchQueue only while the time part is 0.
 */
package unnamed;

public class LinkableEntry extends CacheBase {
   final void updateExpiry(int i) {
      try {
         // & binds tighter than |, so this reads (expiry & sign bit) | (now + 500): the flag
         // survives and the old time is dropped.
         this.expiry = this.expiry & Long.MIN_VALUE | Clock.now((byte) 1) + 500L;
         pendingQueue.addLast(this, (byte) -90);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8963) + ')');
      }
   }

   // The kind is stored in the top byte of the key, the payload in the lower 56 bits.
   LinkableEntry(int kind, long payload) {
      // payload must fit in 56 bits, or its high bits are ORed into the kind. Kind 3 with payload
      // 0x1234 gives key 0x0300000000001234.
      this.key = (long) kind << 56 | payload;
   }

   final int getKind(int i) {
      try {
         return (int) (this.key >>> 56 & 255L);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13148) + ')');
      }
   }

   final long getPayload(int i) {
      try {
         // The mask is 2^56 - 1, which keeps the low 56 bits.
         return this.key & 72057594037927935L;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13156) + ')');
      }
   }

   final long getExpiryTime(int i) {
      try {
         // Clearing the sign bit hides the flag and leaves the time.
         return this.expiry & Long.MAX_VALUE;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13536) + ')');
      }
   }

   final void markPending(byte i) {
      try {
         this.expiry |= Long.MIN_VALUE;
         // Only an entry whose time part is 0 is queued, such as one whose expiry was never set by
         // updateExpiry.
         if (this.getExpiryTime(1430514987) == 0L) {
            dispatchQueue.addLast(this, (byte) -59);
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13544) + ')');
      }
   }

   /**
    * Bit 63 is the flag set by markPending; bits 0–62 hold the time.
    */
   long expiry;
   int rows;
   int columns;
   int depth;
   static int kindTwo = 2;
   static int kindThree = 3;
   static int kindFour = 4;
   static int kindFive = 5;
   static int kindEleven = 11;
   static int kindSeven = 7;
   static int kindEight = 8;
   static int kindTen = 10;
   static int kindOne = 1;
   static int kindTwelve = 12;
   static int kindThirteen = 13;
   static int kindFourteen = 14;
   static int kindTwenty = 20;
   static int kindSixteen = 16;
   static int kindNine = 9;
   static int kindEighteen = 18;
   static int kindNineteen = 19;
   static int kindFifteen = 15;
   static int kindTwentyOne = 21;
   static int kindTwentyTwo = 22;
   static int kindSix = 6;
   static int kindSeventeen = 17;
   String label;
   static long delayMs = 500L;
   static IntrusiveList dispatchQueue = new IntrusiveList();
   static IntrusiveList pendingQueue = new IntrusiveList();
   static NodeHashTable2 nodeCache = new NodeHashTable2(16);
   static long maxTime = Long.MAX_VALUE;
   static long minTime = Long.MIN_VALUE;
}
