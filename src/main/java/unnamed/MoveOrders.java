/*
 * Turns a clicked tile or an encoded scene key into a movement order and runs path finding for the
 * local player. Each build method fills one shared OrderPool instance and returns it, so an order
 * must be used by applyOrder before the same builder is called again. applyOrder checks bounds,
 * lets CacheBase.computePath fill Client2.pathX and pathY, and records the final waypoint in
 * ScriptRuntime. The two packet writers send the same field layout under different entity types.
 */
package unnamed;

public class MoveOrders {

	/**
	 * Outside fullscreen only a 1x1 span order with tag 0 is tried, and a failure is ignored. In
	 * fullscreen a failed span search falls back to a 1x1 path order. Both searches run with apply
	 * set to false.
	 */
	static final void issueMove(int x, int y) {
		try {
			if (Client2.displayMode != DisplayMode2.FULLSCREEN) {
				applyOrder(x, y, false, buildSpanOrder(x, y, 1, 1, 0));
			} else if (!applyOrder(x, y, false, buildSpanOrder(x, y, 1, 1, 0))) {
				applyOrder(x, y, false, buildPathOrder(x, y, 1, 1));
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13597) + ')');
		}
	}

	/**
	 * The key is read as follows: bits 14-18 pick the value type, bits 20-21 the rotation, and the
	 * high 32 bits with the sign bit cleared give the object id. For a low word of 0x114000,
	 * typeIndex is (0x114000 >> 14) & 31 = 5 and rotation is (0x114000 >> 20) & 3 = 1.
	 */
	static final void issueMoveByKey(int x, int y, long key) {
		try {
			// The cast to int binds before the shift, so these two fields come only from the low
			// word of the key.
			int typeIndex = (int) key >> 14 & 31;
			int rotation = (int) key >> 20 & 3;
			int objectId = (int) (key >>> 32) & 2147483647;

			ValueType2 valueType = (ValueType2) TagSlot.findById(KeyFactory.create(114624527),
					typeIndex, (byte) 2);

			// Three value types size the target from the loaded definition's footprint and use a
			// NOOP tag. Other types give a zero-size region that carries the type and rotation: a
			// tile order when the opcode is in the widget range, a direct order otherwise.
			ScriptOperations order;
			if (ValueType2.LOAD_LOCAL == valueType || ValueType2.STORE_LOCAL == valueType
					|| ValueType2.EXTRA_OP == valueType) {
				CharClassifier def = Client2.world.getTextureStore(-1208362615).loadModel(objectId);
				int w;
				int h;
				// Rotations 0 and 2 take the width from sizeX and the height from sizeY. Rotations
				// 1 and 3 take them the other way round.
				if (rotation == 0 || rotation == 2) {
					w = def.sizeX;
					h = def.sizeY;
				} else {
					w = def.sizeY;
					h = def.sizeX;
				}

				order = buildTileOrder(x, y, w, h, ValueType2.NOOP, 0);
			} else if (OpcodeHandler.isInWidgetRange(valueType.opcode, (byte) 28)) {
				order = buildTileOrder(x, y, 0, 0, valueType, rotation);
			} else {
				order = buildDirectOrder(x, y, 0, 0, valueType, rotation);
			}

			// Unlike issueMove, this passes apply as true to the path search.
			applyOrder(x, y, true, order);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13638) + ')');
		}
	}

	/**
	 * Returns true only when computePath yields at least one step. Client2.pathCount and the path
	 * arrays are written even when the count is below one.
	 */
	static final boolean applyOrder(int x, int y, boolean apply, ScriptOperations order) {
		try {
			// Returns false without searching when the first path tile or the target lies outside
			// the world.
			int startX = Client2.localPlayer.pathX[0];
			int startY = Client2.localPlayer.pathZ[0];
			if (startX < 0 || startX >= Client2.world.getSceneWidth(-2029828730) || startY < 0
					|| startY >= Client2.world.getSceneHeight(911412275))
				return false;

			if (x < 0 || x >= Client2.world.getSceneWidth(-2140756422) || y < 0
					|| y >= Client2.world.getSceneHeight(1432313507))
				return false;

			// The search starts from the player's first path tile and uses the player's stance and
			// the scene layer of the player's plane. It writes its waypoints into Client2.pathX
			// and pathY.
			int pathCount = Client2.pathCount = CacheBase.computePath(startX, startY,
					Client2.localPlayer.getStance(), order, Client2.world.getSceneLayer(Client2.localPlayer.plane),
					apply, Client2.pathX, Client2.pathY);

			if (pathCount < 1)
				return false;

			// The last waypoint becomes the pending destination, and ready is cleared before the
			// window is refreshed.
			ScriptRuntime.activeId = Client2.pathX[pathCount - 1];
			ScriptRuntime.pendingMode = Client2.pathY[pathCount - 1];
			ScriptRuntime.ready = false;
			Dispatcher3.refreshWindow(-2054792212);

			return true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9815) + ')');
		}
	}

	/**
	 * Overwrites and returns the single shared tile order, so any earlier result of this method
	 * changes as well.
	 */
	public static final ScriptOperations buildTileOrder(int x, int y, int width, int height,
			ValueType2 valueType, int op) {
		try {
			OrderPool.tileOrder.regionX = x;
			OrderPool.tileOrder.regionY = y;
			OrderPool.tileOrder.regionWidth = width;
			OrderPool.tileOrder.regionHeight = height;
			OrderPool.tileOrder.tag = valueType;
			OrderPool.tileOrder.op = op;

			return OrderPool.tileOrder;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13625) + ')');
		}
	}

	/**
	 * Reuses one shared instance like buildTileOrder, but here the value type goes into op and the
	 * int into tag.
	 */
	public static final ScriptOperations buildDirectOrder(int x, int y, int width, int height,
			ValueType2 valueType, int op) {
		try {
			OrderPool.directOrder.regionX = x;
			OrderPool.directOrder.regionY = y;
			OrderPool.directOrder.regionWidth = width;
			OrderPool.directOrder.regionHeight = height;
			OrderPool.directOrder.op = valueType;
			OrderPool.directOrder.tag = op;

			return OrderPool.directOrder;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13631) + ')');
		}
	}

	/**
	 * Sets only the region. Any other fields of the shared path order keep the values from their
	 * last use.
	 */
	public static final ScriptOperations buildPathOrder(int x, int y, int width, int height) {
		try {
			OrderPool.pathOrder.regionX = x;
			OrderPool.pathOrder.regionY = y;
			OrderPool.pathOrder.regionWidth = width;
			OrderPool.pathOrder.regionHeight = height;

			return OrderPool.pathOrder;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6959) + ')');
		}
	}

	/**
	 * The int argument is stored in the op field of the shared span order.
	 */
	public static final ScriptOperations buildSpanOrder(int x, int y, int width, int height, int tag) {
		try {
			OrderPool.spanOrder.regionX = x;
			OrderPool.spanOrder.regionY = y;
			OrderPool.spanOrder.regionWidth = width;
			OrderPool.spanOrder.regionHeight = height;
			OrderPool.spanOrder.op = tag;

			return OrderPool.spanOrder;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9926) + ')');
		}
	}

	/**
	 * The region is always 1x1 at the given tile.
	 */
	public static final ScriptOperations buildRepeatOrder(int x, int y) {
		try {
			OrderPool.repeatOrder.regionX = x;
			OrderPool.repeatOrder.regionY = y;
			OrderPool.repeatOrder.regionWidth = 1;
			OrderPool.repeatOrder.regionHeight = 1;

			return OrderPool.repeatOrder;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6829) + ')');
		}
	}

	/**
	 * Returns the one shared unit order with its region and op overwritten.
	 */
	public static final ScriptOperations buildUnitOrder(int x, int y, int width, int height, int op) {
		try {

			OrderPool.unitOrder.regionX = x;
			OrderPool.unitOrder.regionY = y;
			OrderPool.unitOrder.regionWidth = width;
			OrderPool.unitOrder.regionHeight = height;

			OrderPool.unitOrder.op = op;

			return OrderPool.unitOrder;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10042) + ')');
		}
	}

	public static final void doNothing() {
	}

	/**
	 * Writes byte 7, then the world position x as a short, a 1 or 0 flag through writeByteFrom128,
	 * and position y as a short. It then writes x and y as single bytes and queues the packet on
	 * the connection.
	 */
	public static final void sendAlertA(int x, int y) {
		ViewLayout packet = Transform2.createBuffer(EntityType.type8, Client2.connection.outputQueue,
				(byte) 51);
		packet.renderer.writeByte(7);
		Movement movement = Client2.world.getPosition(681479919);
		packet.renderer.writeShort(movement.x);
		packet.renderer.writeByteFrom128(EntityDefinition3.isFlagEnabled(-545107710) ? 1 : 0, (byte) 1);
		packet.renderer.writeShort(movement.y);
		packet.renderer.writeByte(x);
		packet.renderer.writeByte(y);
		Client2.connection.enqueue(packet, (byte) -115);
	}

	/**
	 * Uses the same layout as sendAlertA. Only the entity type and the byte passed to createBuffer
	 * differ.
	 */
	public static final void sendAlertB(int x, int y) {
		ViewLayout packet = Transform2.createBuffer(EntityType.type1, Client2.connection.outputQueue,
				(byte) 28);
		packet.renderer.writeByte(7);
		Movement movement = Client2.world.getPosition(681479919);
		packet.renderer.writeShort(movement.x);
		packet.renderer.writeByteFrom128(EntityDefinition3.isFlagEnabled(-545107710) ? 1 : 0, (byte) 1);
		packet.renderer.writeShort(movement.y);
		packet.renderer.writeByte(x);
		packet.renderer.writeByte(y);
		Client2.connection.enqueue(packet, (byte) -115);
	}
}
