/*
 * Short opcode constants and static script helpers; the constructor throws, so the class is used
 * only statically. The helpers push ids from script state and a definition's category onto a
 * ScriptVm's int stack. They also build a sprite from a looked-up script component and queue a
 * three-string message with a flags byte on the connection. Finally, they write a length-prefixed,
 * symbol-encoded string into a PacketBuffer.
 */
package unnamed;

public class ScriptOpcodes7 {
   static short OP_30 = 30;
   static short OP_3 = 3;
   static short OP_4 = 4;
   static short OP_5 = 5;
   static short OP_19 = 19;
   static short OP_9 = 9;
   static short OP_52 = 52;
   static short OP_10 = 10;
   static short OP_1012 = 1012;
   static short OP_12 = 12;
   static short OP_13 = 13;
   static short OP_15 = 15;
   static short OP_16 = 16;
   static short OP_17 = 17;
   static short OP_18 = 18;
   static short OP_11 = 11;
   static short OP_20 = 20;
   static short OP_21 = 21;
   static short OP_22 = 22;
   static short OP_23 = 23;
   static short OP_57 = 57;
   static short OP_1011 = 1011;
   static short OP_44 = 44;
   static short OP_47 = 47;
   static short OP_6 = 6;
   static short OP_46 = 46;
   static short OP_48 = 48;
   static short OP_49 = 49;
   static short OP_50 = 50;
   static short OP_51 = 51;
   static short OP_8 = 8;
   static short OP_53 = 53;
   static short OP_45 = 45;
   static short OP_1010 = 1010;
   static short OP_59 = 59;
   static short OP_60 = 60;
   static short OP_58 = 58;
   static short OP_1002 = 1002;
   static short OP_1003 = 1003;
   static short OP_1004 = 1004;
   static short OP_1006 = 1006;
   static short OP_1007 = 1007;
   static short OP_1008 = 1008;
   static short OP_1009 = 1009;
   static short OP_25 = 25;
   static short OP_2 = 2;
   static short OP_1001 = 1001;
   public static ResourceCache3 handler;

   ScriptOpcodes7() {
      throw new Error();
   }

   static final void pushCategory(ScriptVm frame, int unused) {
      try {
         int id = frame.intStack[--frame.intSp];
         // Pushes categoryId in place of the popped id; it is the constructor's -1 when opcode 19
         // was absent.
         ObjectDefinition4 definition = TileKey.keyCache.get(id, -2093323393);
         frame.intStack[frame.intSp++] = definition.categoryId;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(22408) + ')');
      }
   }

   public static final SpriteRenderer findScriptComponent(RasterContext ctx, int id, byte unused) {
      try {
         ScriptNode2 node = (ScriptNode2)LinkedQueue.table.find((long)id);
         if(node == null) {
            return null;
         } else {
            ScriptComponent component = node.owner.resolve((byte)9);
            // The node is marked locked even when resolving yields no component.
            node.locked = true;
            if(component == null) {
               return null;
            } else {
               // The shared layer's context is set just before build, so the build uses this
               // call's context.
               LinkedQueue.sharedLayer.context = ctx;
               return (SpriteRenderer)component.build(LinkedQueue.sharedLayer, -710052434);
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15943) + ')');
      }
   }

   static final void sendFormattedMessage(String first, String second, String third, boolean firstFlag, boolean secondFlag, byte unused) {
      try {
         StreamBuffer stream = CharInfo.getConnection((short)512);
         // Without a stream nothing is built or sent.
         if(stream.getStream(537308016) != null) {
            ViewLayout message = Transform2.createBuffer(EntityType.type91, stream.outputQueue, (byte)52);
            // The length counts the three encoded strings plus one for the flags byte; encoded
            // lengths 4, 5 and 6 give 16.
            message.renderer.writeShort(ColorBlend.encodedLength(first, -142100047) + ColorBlend.encodedLength(second, -435846723) + ColorBlend.encodedLength(third, 733332406) + 1, 16711935);
            message.renderer.writeCString(first, 2114181594);
            message.renderer.writeCString(second, 2128054697);
            message.renderer.writeCString(third, 2103261593);
            // Bit 0 carries firstFlag and bit 1 carries secondFlag, so both true give 3.
            int flags = 0;
            if(firstFlag) {
               flags |= 1;
            }

            if(secondFlag) {
               flags |= 2;
            }

            message.renderer.writeByte(flags);
            stream.enqueue(message, (byte)-114);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16007) + ')');
      }
   }

   static final void pushLocalIds(ScriptVm frame, int unused) {
      try {
         // Primary is pushed first, so secondary ends up on top.
         frame.intStack[frame.intSp++] = ScriptState.primaryId;
         frame.intStack[frame.intSp++] = ScriptState.secondaryId;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8502) + ')');
      }
   }

   public static final int writeString(PacketBuffer buf, String text, int unused) {
      try {
         // The start is kept so the return value counts the smart length prefix plus the encoded
         // symbols.
         int start = buf.position;
         byte[] encoded = Flags.encodeCp1252(text, 1241279576);
         buf.writeSmart(encoded.length, (byte)34);
         // The prefix holds the CP1252 byte count, not the encoded size; position advances by what
         // encodeSymbols reports writing.
         buf.position += CameraBlend.chatCodec.encodeSymbols(encoded, 0, encoded.length, buf.buffer, buf.position, (byte)-45);
         return buf.position - start;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(10862) + ')');
      }
   }
}
