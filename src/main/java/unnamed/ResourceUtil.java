/*
 * Static helpers plus one ScriptHelper override. One helper writes its arguments into shared
 * static fields, one splices a node into a doubly linked list, and one takes entries from
 * dispatchQueue before falling back to expired pendingQueue entries. advance moves AudioConfig's
 * current state into previousState and clears the current one.
 */
package unnamed;

final class ResourceUtil extends ScriptHelper {
	@Override
	final void advance(int delta) {
		try {
			AudioConfig.previousState = AudioConfig.currentState;
			AudioConfig.currentState = null;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(14466) + ')');
		}
	}

	public static final void setScreenSize(int width, int height, int maxX, int maxY, int minY, boolean force) {
		try {
			ConfigDefinition.sceneCount = width;
			FrameDescriptor.defaultFlags = height;
			OpcodeTable.OP_B = maxX;
			WindowRenderer.instanceCount = maxY;
			EngineUtil.pendingCountB = minY;
			// Positions are recomputed only with force set and minY at least 100. Each size
			// becomes itself times 512 plus 256, so width 10 gives 5376, and
			// AbstractCanvas.counter takes the tile flags at that point minus maxX.
			if (force && EngineUtil.pendingCountB >= 100) {
				TileType.counter = ConfigDefinition.sceneCount * 512 + 256;
				BufferType.nextId = FrameDescriptor.defaultFlags * 512 + 256;
				AbstractCanvas.counter = ScriptOpcodes2.getTileFlags(TileType.counter, BufferType.nextId,
						Viewport.plane, -2087363822) - OpcodeTable.OP_B;
			}
			WidgetNode.state = 3;
			ScriptHelpers.nextId = -1;
			HintState.hintX = -1;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(19216) + ')');
		}
	}

	public static final void insertBefore(CacheNode node, CacheNode before, int listId) {
		try {
			// An already linked node is unlinked first so it never sits in two lists. The before
			// node must itself be linked, because its prev is dereferenced.
			if (node.prev != null)
				node.unlink(-1460969981);
			node.prev = before.prev;
			node.next = before;
			node.prev.next = node;
			node.next.prev = node;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-13140) + ')');
		}
	}

	/**
	 * Takes the head of dispatchQueue first. Otherwise it pops expired pendingQueue entries: those
	 * without the top bit of expiry are unlinked and dropped, and the first one with it is
	 * returned. Returns null if the queue empties or its head has not yet expired.
	 */
	static final LinkableEntry takeFromCache(byte dummy) {
		try {
			LinkableEntry data = (LinkableEntry) LinkableEntry.dispatchQueue
					.advanceCursor(1993015786);
			if (data == null) {
				do {
					data = (LinkableEntry) LinkableEntry.pendingQueue
							.advanceCursor(-962629622);
					if (data == null)
						return null;
					if (data.getExpiryTime(1111075384) > Clock.now((byte) 1))
						return null;
					data.unlink(-1460969981);
					data.unlinkSecondary(1430055356);
				} while (0L == (data.expiry & Long.MIN_VALUE));
				return data;
			}
			// A dispatchQueue entry is removed from both of its links before it is returned, the
			// same as a pending one.
			data.unlink(-1460969981);
			data.unlinkSecondary(-834696673);
			return data;
		} catch (RuntimeException except) {
			throw ErrorHelper.wrapException(except, StringTable.instance.getString(-13140) + ')');
		}
	}
}
