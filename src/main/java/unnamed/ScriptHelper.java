/*
 * Static helpers for the script VM and the client connection. Both methods rethrow a
 * RuntimeException wrapped with a message taken from StringTable.
 */
package unnamed;

public abstract class ScriptHelper {

	public static ResourceCache3 resources;

	final static void executeOp(ScriptVm vm, int i) {
		try {
			// Pops three ints. With a stack ending in a, b, c, the menu action gets a<<16|b and c.
			vm.intSp -= 3;
			GameState.dispatchMenuAction(5, vm.intStack[vm.intSp] << 16 | vm.intStack[vm.intSp + 1], vm.intStack[2 + vm.intSp], "", 761274889);
		}
		catch(RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(17514) + ')');
		}
	}

	public final static void sendString(String s, int i) {
		try {
			// The packet is built and queued only when the game state is 8.
			if(8 == Client2.gameState) {
				ViewLayout layout = Transform2.createBuffer(EntityType.type44, Client2.connection.outputQueue, (byte)6);
				layout.renderer.writeShort(0, 0xff00ff);
				// Marks where the string begins; the encrypted range and the patched length both
				// run from here.
				int start = layout.renderer.position;
				layout.renderer.writeCString(s, 2135681130);
				// The 7 skipped bytes fall inside the encrypted range and count toward the patched
				// length.
				layout.renderer.position += 7;
				layout.renderer.encryptXtea(ColorPalette.keys, start, layout.renderer.position, -1237713398);
				// Writes the byte count from start to the current position into the short written
				// earlier.
				layout.renderer.patchShort(layout.renderer.position - start, 1585504133);
				Client2.connection.enqueue(layout, (byte)-126);
				ArrayUtil.cache = SlotType.SLOT_NEG_THREE;
			}
		}
		catch(RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(0x47c2) + ')');
		}
	}

	abstract void advance(int i);

	ScriptHelper() {
	}
}
