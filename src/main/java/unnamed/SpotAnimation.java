/*
 * Decodes an effect entry whose fields follow the superclass's in the buffer, and on update
 * applies it to the model of the actor it indexes. applyTable is a separate script-VM stack
 * operation.
 */
package unnamed;

public class SpotAnimation extends ScriptOpcodes {
 int height;
 int animationIndex;
 int extra;
 
 @Override
 public final void update(int check) {
  try {
   AnimationSet2.actors[this.animationIndex].getModel(456356673).setEffect(id,depth<<16,width,height,false,extra,-428895124);
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception,StringTable.instance.getString(-12784) + ')');
  }
 }
 
 SpotAnimation(PacketBuffer bb) {
  super(bb);
  animationIndex = bb.readUnsignedShort();
  extra = bb.readUnsignedByte();
  height = bb.readUnsignedShort();
 }

 static final void applyTable(ScriptVm vm,byte check) {
  try {
   // Consumes two ints (entry id, row) and leaves pairRanges[row][1] of that entry, e.g. stack
   // [..., 5, 2] becomes [..., pairRanges[2][1]].
   vm.intStack[vm.intSp-2] = BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp-2],245040087).pairRanges[vm.intStack[vm.intSp-1]][1];
   vm.intSp--;
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception,StringTable.instance.getString(9671) + ')');
  }
 }
}
