/*
 * Relays callbacks from the jaclib IcmpService base to each SampleSink in listeners. Three-int
 * callbacks become writeValue calls carrying a fixed short tag that differs per callback. Status
 * callbacks become markFlag calls with true only when the status is 0. The same class also builds
 * a table of 32 square byte masks and resets the client's open interface groups.
 */
package unnamed;

import jaclib.ping.IcmpService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PingEventDispatcher extends IcmpService {
    /**
     * Being volatile, a value written by one thread is seen by other threads that read it.
     */
    static volatile PingEventDispatcher instance;

    /**
     * Each callback walks this list with an iterator and casts every element to SampleSink, so
     * changing the list during a walk can make the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    List listeners = new ArrayList();

    /**
     * Passes all three values with tag 1503; if a listener throws, the walk stops, later listeners
     * are not called, and the error is wrapped.
     */
    @Override
    protected final void notify(int first, int second, int third) {
	try {
	    Iterator iterator = listeners.iterator();
	    while (iterator.hasNext()) {
	        SampleSink sink = (SampleSink) (iterator.next());
	        sink.writeValue(first, second, third, (short) 1503);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw ErrorHelper.wrapException(runtimeexception,
					    String.valueOf(StringTable.instance.getString(-16897))
						+ ')');
	}
    }

    /**
     * A status of 0 becomes true for every listener; any other status becomes false.
     */
    @Override
    protected final void notify(int status) {
	try {
	    Iterator iterator = listeners.iterator();
	    while (iterator.hasNext()) {
		SampleSink sink = (SampleSink) (iterator.next());
		sink.markFlag(status == 0, (byte) 5);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw ErrorHelper.wrapException(runtimeexception,
					    String.valueOf(StringTable.instance.getString(-16897))
						+ ')');
	}
    }

    /**
     * Same forwarding as the three-value notify but with tag 5654 and no wrapping, so a listener's
     * exception reaches the caller unchanged.
     */
    @Override
    protected final void b(int first, int second, int third) {
	Iterator iterator = listeners.iterator();
	while (iterator.hasNext()) {
	    SampleSink sink = (SampleSink) (iterator.next());
	    sink.writeValue(first, second, third, (short) 5654);
	}
    }

    /**
     * Maps status 0 to true like notify(int), but lets exceptions pass through unwrapped.
     */
    @Override
    protected final void a(int status) {
	Iterator iterator = listeners.iterator();
	while (iterator.hasNext()) {
	    SampleSink sink = (SampleSink) (iterator.next());
	    sink.markFlag(status == 0, (byte) 5);
	}
    }

    /**
     * Same mapping as a: status 0 gives true, anything else false.
     */
    @Override
    protected final void f(int status) {
	Iterator iterator = listeners.iterator();
	while (iterator.hasNext()) {
	    SampleSink sink = (SampleSink) (iterator.next());
	    sink.markFlag(status == 0, (byte) 5);
	}
    }

    /**
     * Differs from b only in the tag 26137 passed to writeValue.
     */
    @Override
    protected final void p(int first, int second, int third) {
	Iterator iterator = listeners.iterator();
	while (iterator.hasNext()) {
	    SampleSink sink = (SampleSink) (iterator.next());
	    sink.writeValue(first, second, third, (short) 26137);
	}
    }

    PingEventDispatcher() {
	/* empty */
    }

    /**
     * Builds 8 groups of 4 square masks each, size * size cells, where -1
     * marks a covered cell. The second argument is reused as the write
     * position.
     */
    public static final byte[][][] buildMaskTable(int size, int pos) {
	try {
	    // Each of the 32 inner slots starts null and is filled exactly once below.
	    byte[][][] maskTable = (new byte[8][4][]);
	    int width = size;
	    int height = size;
	    // A size of 0 leaves a zero-length array in every slot; a negative size throws
	    // NegativeArraySizeException, which is wrapped below.
	    byte[] buffer = new byte[width * height];
	    // Whatever pos was passed in is dropped, and every mask restarts writing at 0.
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    // Cells on or below the diagonal are covered; size 3 gives rows X.., XX., XXX.
		    if (col <= row)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[0][0] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    // Rows run from height-1 down, so the last logical row is written first, flipping the mask
	    // top to bottom: size 3 gives XXX, XX., X.. ; the inner bound is height, equal to width
	    // since both are size.
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < height; col++) {
		    if (col <= row)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[0][1] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    // Cells on or above the diagonal: size 3 gives XXX, .XX, ..X.
		    if (col >= row)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[0][2] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < width; col++) {
		    if (col >= row)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[0][3] = buffer;
	    // Groups 1 to 4 use the half slope (row >> 1) and the double slope (row << 1) with both
	    // comparison directions and with rows and columns flipped in each combination.
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < width; col++) {
		    // Half slope with rows reversed: size 4 has row>>1 equal to 1, 1, 0, 0 in write order,
		    // giving XX.., XX.., X..., X...
		    if (col <= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[1][0] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    if (pos < 0 || pos >= buffer.length)
			pos++;
		    else {
			// Double slope: size 4 compares col against 0, 2, 4, 6, giving XXXX, ..XX, ...., ....
			if (col >= row << 1)
			    buffer[pos] = (byte) -1;
			pos++;
		    }
		}
	    }
	    maskTable[1][1] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		// Walking columns from width-1 down mirrors the mask left to right while the test still
		// uses the logical col: size 4 gives ...X, ...X, ..XX, ..XX.
		for (int col = width - 1; col >= 0; col--) {
		    if (col <= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[1][2] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col >= row << 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[1][3] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col <= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[2][0] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < width; col++) {
		    if (col >= row << 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[2][1] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    if (col <= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[2][2] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col >= row << 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[2][3] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < width; col++) {
		    if (col >= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[3][0] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    if (col <= row << 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[3][1] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col >= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[3][2] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col <= row << 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[3][3] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col >= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[4][0] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < width; col++) {
		    if (col <= row << 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[4][1] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    if (col >= row >> 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[4][2] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col <= row << 1)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[4][3] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    // width/2 rounds down and the test is inclusive, so the middle column is covered both
		    // here and in the >= mask two slots on: size 4 covers columns 0 to 2 here and 2 to 3
		    // there.
		    if (col <= width / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[5][0] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    // Top half by rows, with the same inclusive middle row shared with the >= row mask.
		    if (row <= height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[5][1] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    if (col >= width / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[5][2] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    if (row >= height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[5][3] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    // The diagonal is shifted down by height/2, leaving a small corner triangle: size 4
		    // gives ...., ...., X..., XX..
		    if (col <= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[6][0] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < width; col++) {
		    if (col <= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[6][1] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col <= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[6][2] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col <= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[6][3] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = 0; col < width; col++) {
		    // The complement of that shifted triangle plus its diagonal: size 4 gives XXXX, XXXX,
		    // XXXX, .XXX.
		    if (col >= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[7][0] = buffer;
	    buffer = new byte[width * height];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = 0; col < width; col++) {
		    if (col >= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[7][1] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = height - 1; row >= 0; row--) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col >= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[7][2] = buffer;
	    buffer = new byte[height * width];
	    pos = 0;
	    for (int row = 0; row < height; row++) {
		for (int col = width - 1; col >= 0; col--) {
		    if (col >= row - height / 2)
			buffer[pos] = (byte) -1;
		    pos++;
		}
	    }
	    maskTable[7][3] = buffer;
	    return maskTable;
	} catch (RuntimeException runtimeexception) {
	    throw ErrorHelper.wrapException(runtimeexception,
					    (String.valueOf(StringTable.instance.getString(-15327))
					     + ')'));
	}
    }

    /**
     * When clear is false, the only effect is setting ScriptOpcodes5.paused. When clear is true,
     * it first clears the root slot if one is set, unlinks each entry of Client2.openGroups,
     * replaces the table, and sets rootInterface from NodeHashTable2.defaultValue before the
     * refresh calls.
     */
    static final void resetState(boolean clear, int unused) {
	try {
	    if (clear) {
		// -1 means no root interface, so clearSlot runs only for a real one.
		if (-1 != Client2.rootInterface) {
		    ScriptEventNode.clearSlot(Client2.rootInterface, -2042512871);
		}
		ChildGroup sceneObject
		    = (ChildGroup) (Client2.openGroups.first(2118062141));
		while (sceneObject != null) {
		    // an inactive entry restarts the walk from the first node
		    if (!sceneObject.isLinked(-629325116)) {
			sceneObject
			    = (ChildGroup) (Client2.openGroups.first(1715939754));
			if (sceneObject == null)
			    break;
		    }
		    // The entry is unlinked before next is asked for the following node, so the walk
		    // relies on the table's own cursor.
		    MapObjectDef.unlinkEntity(sceneObject, true, false,
					      -113822480);
		    sceneObject = (ChildGroup) Client2.openGroups.next((byte) 56);
		}
		Client2.rootInterface = -1;
		// A fresh table replaces the old one, so no entry unlinked above remains reachable through
		// openGroups.
		Client2.openGroups = new NodeHashTable2(8);
		SceneUtil.initArrays((short) 255);
		Client2.rootInterface
		    = NodeHashTable2.defaultValue.baseId;
		SoundController.refresh(false, (byte) 8);
		ScriptOpcodes5.markAllRegionsDirty(-1204145082);
		// Receives the rootInterface taken from defaultValue.baseId, not -1.
		ScriptRuntime2.releaseIfMatched(Client2.rootInterface,
						null,
						188692666);
	    }
	    // This runs whether or not clear was set.
	    ScriptOpcodes5.paused = true;
	} catch (RuntimeException runtimeexception) {
	    throw ErrorHelper.wrapException(runtimeexception,
					    (String.valueOf(StringTable.instance.getString(6666))
					     + ')'));
	}
    }
}
