/*
 * Reads opcode records from a PacketBuffer until it reaches a zero opcode. Opcode 2 sets chosen
 * flags, opcode 3 is read and discarded, and other opcodes read nothing.
 */
package unnamed;

public class FlagTable {

   public boolean[] flags;

   public final void read(PacketBuffer buffer) {
      while(true) {
         int opcode = buffer.readUnsignedByte();
         if(opcode == 0) {
            return;
         }

         this.readField(buffer, opcode);
      }
   }

   private void readField(PacketBuffer buffer, int opcode) {
      if(opcode == 2) {
         // Each opcode 2 record replaces the whole array, so earlier flags are lost, and each
         // index read must be below 400.
         this.flags = new boolean[400];
         int count = buffer.readSmart(0);

         int index;
         for(index = 0; index < count; ++index) {
            this.flags[buffer.readSmart(0)] = true;
         }
      } else if(3 == opcode) {
         buffer.readUnsignedByte();
         int count = buffer.readSmart(0);

         for(int index = 0; index < count; ++index) {
            buffer.readSmart(0);
            buffer.readUnsignedByte();
         }
      }
   }
}
