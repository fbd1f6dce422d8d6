/*
 * A script opcode that pops four ints and stores them as the client's clip ranges in x and y,
 * keeping each range non-empty.
 */
package unnamed;

public class ViewportClipOps extends ClientHelpers {

	static int maxBufferSize = 4096;
	static int minBufferSize = 12;

	ViewportClipOps() {
			throw new Error();
		}

	static final void setClipRanges(ScriptVm vm, int dummy) {
		try {
			// The operands are popped in the order minX, maxX, minY, maxY.
			vm.intSp -= 4;
			// Each value is narrowed to `short` before it is checked, so a value of 70000 becomes
			// 4464.
			Client2.clipMinX = (short) vm.intStack[vm.intSp];
			if (Client2.clipMinX <= 0) {
				Client2.clipMinX = 1;
			}

			Client2.clipMaxX = (short) vm.intStack[1 + vm.intSp];
			// A non-positive maximum means the range has no upper limit (32767), and a maximum
			// below the minimum is raised to meet it. For example, the inputs (0, -5, 10, 4) give
			// minX 1, maxX 32767, minY 10 and maxY 10.
			if (Client2.clipMaxX <= 0) {
				Client2.clipMaxX = 32767;
			} else if (Client2.clipMaxX < Client2.clipMinX) {
				Client2.clipMaxX = Client2.clipMinX;
			}

			Client2.clipMinY = (short) vm.intStack[2 + vm.intSp];
			if (Client2.clipMinY <= 0) {
				Client2.clipMinY = 1;
			}

			Client2.clipMaxY = (short) vm.intStack[3 + vm.intSp];
			if (Client2.clipMaxY <= 0) {
				Client2.clipMaxY = 32767;
			} else if (Client2.clipMaxY < Client2.clipMinY) {
				Client2.clipMaxY = Client2.clipMinY;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12529) + ')');
		}
	}
}
