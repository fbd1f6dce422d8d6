/*
 * Abstract base for objects built from a PacketBuffer: the constructor reads frameCount as an
 * unsigned short, onStart does nothing and isReady returns true unless a subclass overrides them.
 * The class also holds unrelated static helpers. drawItem draws a rotated item sprite from a cache
 * slot. The others are script VM operations that pop their arguments from the VM stacks and push
 * results.
 */
package unnamed;

public abstract class RenderableBase {

	public int frameCount;

	public abstract void update(int dummy);

	void onStart(int dummy) {
   }

	RenderableBase(PacketBuffer buffer) {
      this.frameCount = buffer.readUnsignedShort();
   }

	boolean isReady(int dummy) {
      return true;
   }

	static final void drawItem(RasterContext rasterContext, CharClassifier entry, int rotIndex, int
            x, int y, byte dummy) {
      try {
         CacheSlot slot = FieldFormat.slots.get(entry.itemId, -2141345299);
         // A slot whose archiveId is -1 draws nothing.
         if(slot.archiveId != -1) {
            int rotamount;
            if (entry.rotatable) {
               // + binds tighter than &, so this is (rotIndex + rotationOffset) & 3; for example 3
               // + 2 = 5 gives rotation 1.
               rotamount =  rotIndex + entry.rotationOffset & 3;
            } else {
               rotamount = 0;
            }

            SpriteRenderer sprite = slot.loadDrawable(rasterContext, rotamount, entry.colored, (byte)-63);
            if(null != sprite) {
               int w = entry.sizeX;
               int h = entry.sizeY;
               // Odd rotations swap sizeX and sizeY, so a 2x1 item drawn at rotation 1 uses w = 1
               // and h = 2.
               if((rotamount & 1) == 1) {
                  w = entry.sizeY;
                  h = entry.sizeX;
               }
               int drawWidth = sprite.getSize();
               int drawHeight = sprite.getHeight();
               if(slot.loaded) {
                  // Loaded slots ignore the sprite's own size and use 4 pixels per unit of size,
                  // so sizeX 2 gives a draw width of 8.
                  drawWidth = w * 4;
                  drawHeight = 4 * h;
               }
               if(0 != slot.fileIndex) {
                  // fileIndex is used as a colour with full alpha 0xFF000000 OR'ed in. A zero
                  // fileIndex takes the plain drawBox path instead.
                  int alpha = 255 << 24;
                  // Shifts up by (h - 1) * 4 so the sprite's bottom row sits at y; h = 3 moves it
                  // up 8 pixels.
                  sprite.blitAt(x, y - (h - 1) * 4, drawWidth, drawHeight, 0, alpha | slot.fileIndex, 1);
               } else {
            	   sprite.drawBox(x, y - 4 * (h - 1), drawWidth, drawHeight);
               }
            }
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12187) + ')');
      }
   }

	public static final void setActiveIndex(int index, byte dummy) {
      try {
         MovementPath.sceneFlags = index;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(1523) + ')');
      }
   }

	static final void dispatchAction(ScriptVm vm, int dummy) {
      try {
         int encoded = vm.intStack[--vm.intSp];
         ObjectDefinition5 entry = ScriptOps6.lookupComponent(encoded, (byte)-100);
         int id = encoded >> 16;
         ActionDispatch.dispatch(entry, ModelCache6.sharedSlots[id], vm, -2106555824);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16652) + ')');
      }
   }

	static final void appendBase36(ScriptVm vm, int dummy) {
      try {
         long value = vm.longStack[--vm.longSp];
         // -1 pushes an empty string; any other value is written in base 36 in upper case, so 35
         // gives "Z", 36 gives "10" and negative values keep a leading '-'.
         vm.objectStack[vm.objectSp++] = value == -1L?"":Long.toString(value, 36).toUpperCase();
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18287) + ')');
      }
   }

	static final void flushSelection(ScriptVm vm, byte dummy) {
      try {
         IntState.owner2.process(IntState.owner2.slot, vm.intStack[--vm.intSp], -283253928);
         ModelCache2.openInterface(IntState.owner2.togglePrimary.getCurrentValue(-1637975360), false, 622850291);
         ScriptRuntime.saveOptions(656179282);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21627) + ')');
      }
   }
   
   static final void pushStackSize(ScriptVm vm, int dummy) {
      try {
         Submission report = PacketCodec.getRecord(vm.intStack[--vm.intSp], 601023665);
         int stackSize = 0;
         if(report != null) {
            // Pushes the record's priority, or 0 when getRecord returns null.
            stackSize = report.priority;
         }

         vm.intStack[vm.intSp++] = stackSize;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20020) + ')');
      }
   }
}
