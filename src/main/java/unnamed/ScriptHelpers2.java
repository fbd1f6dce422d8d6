/*
 * Two static routines over shared client and VM state. decodeStates reads a bit-packed update of
 * the active NPC list from the connection buffer; it rebuilds Client2.activeNpcIndices in place
 * and appends ids to the update and removed lists. enterFunction pops call arguments from a
 * ScriptVm, saves the caller in a Frame3 and switches the VM to the called script.
 */
package unnamed;

public final class ScriptHelpers2 {
	
	ScriptHelpers2() {
        throw new Error();
    }
	
	static final void decodeStates(int unused) {
	    try {
	        BitReader in = Client2.connection.inBuffer;
	        // Fields are read in a fixed order after this sync, so one extra or missing bit read
	        // shifts every later field.
	        in.syncBitPos(1157167964);
	        // Eight bits, so at most 255 NPCs stay active.
	        int newCount = in.readBits(8);

	        // Ids past the new count are moved to the removed list
	        if (newCount < Client2.activeNpcCount) {
	            for (int index = newCount; index < Client2.activeNpcCount; index++) {
	                Client2.removedIds[Client2.removedCount++] = Client2.activeNpcIndices[index];
	            }
	        }

	        // Error if more slots than existing
	        if (newCount > Client2.activeNpcCount) {
	            throw new RuntimeException();
	        }

	        // The list is rebuilt in place: kept ids are written back from index 0, and the write
	        // index never passes the read index.
	        Client2.activeNpcCount = 0;

	        // Process each slot
	        for (int index = 0; index < newCount; index++) {
	            int id = Client2.activeNpcIndices[index];
	            ActorRef actor = (ActorRef) ((ConstantValue) Client2.entityTable.find(id)).value;

	            // A 0 bit keeps the NPC with no movement and no update.
	            if (in.readBits(1) == 0) {
	                // Type 0: Keep the same state
	                Client2.activeNpcIndices[Client2.activeNpcCount++] = id;
	                actor.lastUpdateCycle = Client2.frameCounter;
	            } else {
	                int type = in.readBits(2);
	                // Type 0 keeps the NPC and queues it for an update without moving it.
	                if (type == 0) {
	                    Client2.activeNpcIndices[Client2.activeNpcCount++] = id;
	                    actor.lastUpdateCycle = Client2.frameCounter;
	                    Client2.updateIds[Client2.updateCount++] = id;
	                } else if (1 == type) {
	                    Client2.activeNpcIndices[Client2.activeNpcCount++] = id;
	                    actor.lastUpdateCycle = Client2.frameCounter;
	                    actor.move((Direction) TagSlot.findById(MovementPath.allTypes(-2130206915), in.readBits(3), (byte) 2), BlendMode2.ALTERNATE.value, (short) 32767);
	                    if (1 == in.readBits(1)) {
	                        Client2.updateIds[Client2.updateCount++] = id;
	                    }
	                } else if (type == 2) {
	                    // Type 2 takes a flag bit that chooses either two ENABLED moves or one
	                    // DISABLED move, each with its own 3-bit direction, then the same update
	                    // bit.
	                    Client2.activeNpcIndices[Client2.activeNpcCount++] = id;
	                    actor.lastUpdateCycle = Client2.frameCounter;

	                    if (in.readBits(1) == 1) {
	                        actor.move((Direction) TagSlot.findById(MovementPath.allTypes(-2113999549), in.readBits(3), (byte) 2), BlendMode2.ENABLED.value, (short) 32767);
	                        actor.move((Direction) TagSlot.findById(MovementPath.allTypes(-1890825389), in.readBits(3), (byte) 2), BlendMode2.ENABLED.value, (short) 32767);
	                    } else {
	                        actor.move((Direction) TagSlot.findById(MovementPath.allTypes(-2012553016), in.readBits(3), (byte) 2), BlendMode2.DISABLED.value, (short) 32767);
	                    }

	                    if (1 == in.readBits(1)) {
	                        Client2.updateIds[Client2.updateCount++] = id;
	                    }
	                } else if (type == 3) {
	                    // Type 3 removes the NPC; it is not written back, so activeNpcCount ends
	                    // lower.
	                    Client2.removedIds[Client2.removedCount++] = id;
	                }
	            }
	        }
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11551) + ')');
	    }
	}
	
	static final void enterFunction(ScriptVm vm, int unused) {
		try {
		    // The script id comes from the constant pool at the current pc; a missing script
		    // aborts the call.
		    ParameterBlock script = ScriptOp2.loadScript(vm.constantPool[vm.pc], (byte) 1);
		    if (script == null)
		        throw new RuntimeException();
		    int[] ints = new int[script.maxStack];
		    Object[] objects = new Object[script.maxLocals];
		    long[] longs = new long[script.codeLength];
		    int i;
		    // Arguments keep their stack order: with argCount 2 and intSp 10, ints[0] is
		    // intStack[8], ints[1] is intStack[9], and intSp then drops to 8. The object and long
		    // loops do the same with flags and slotCount.
		    for (i = 0; i < script.argCount; i++)
		        ints[i] = vm.intStack[vm.intSp - script.argCount + i];
		    for (i = 0; i < script.flags; i++)
		        objects[i] = vm.objectStack[i + (vm.objectSp - script.flags)];
		    for (i = 0; i < script.slotCount; i++)
		        longs[i] = vm.longStack[i + (vm.longSp - script.slotCount)];
		    vm.intSp -= script.argCount;
		    vm.objectSp -= script.flags;
		    vm.longSp -= script.slotCount;
		    // The caller's script, pc and locals are saved before the VM fields below are
		    // overwritten.
		    Frame3 frame = new Frame3();
		    frame.script = vm.currentScript;
		    frame.pc = vm.pc;
		    frame.intLocals = vm.intLocals;
		    frame.objectLocals = vm.objectLocals;
		    frame.longLocals = vm.longLocals;
		    // Throws when frameStack is full.
		    if (vm.frameDepth >= vm.frameStack.length)
		        throw new RuntimeException();
		    vm.frameStack[vm.frameDepth++] = frame;
		    vm.currentScript = script;
		    vm.blocks = vm.currentScript.types;
		    vm.constantPool = vm.currentScript.intValues;
		    // The callee's pc starts at -1, while the caller's pc stays in the saved frame.
		    vm.pc = -1;
		    vm.intLocals = ints;
		    vm.objectLocals = objects;
		    vm.longLocals = longs;
		} catch (RuntimeException runtimeexception) {
		    throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(20965) + ')');
		}
	}
	
}
