/*
 * Holds seven fixed display modes, each a looked-up label with a rank, and also hosts several
 * static helpers. These are a script-VM branch and push, a cache flush, a bit-packed index, a
 * decoder that fills a ModelTemplate from a PacketBuffer, and a menu-action handler. That handler
 * turns a chosen TextEntry into movement orders, client field updates and queued outgoing
 * messages. The mode instances are built once in the static initialiser, so StringTable.instance
 * must be ready before the class loads. Every method catches RuntimeException and rethrows it
 * through ErrorHelper.wrapException with a looked-up string followed by ')'.
 */
package unnamed;

/**
 * Each mode pairs a looked-up label with a rank. The ranks run from 0 for none to 6 for huge, and
 * getId returns them.
 */
public class DisplayMode implements Directional {
	public static DisplayMode none;
	static DisplayMode huge;
	public static DisplayMode large;
	public static DisplayMode normal;
	public static DisplayMode medium;
	public static DisplayMode small;
	public static DisplayMode tiny;
	int rank;
	String label;
	static int sharedValue;
	static SpriteRenderer[] slots;
	static int cursor;

	static {
		// The ranks are medium 4, normal 3, large 5, small 2, tiny 1, huge 6 and none 0; the
		// creation order here does not follow rank.
		medium = new DisplayMode(StringTable.instance.getString(846), "", 4);
		normal = new DisplayMode(StringTable.instance.getString(852), "", 3);
		large = new DisplayMode(StringTable.instance.getString(858), "", 5);
		small = new DisplayMode(StringTable.instance.getString(862), "", 2);
		tiny = new DisplayMode(StringTable.instance.getString(867), "", 1);
		huge = new DisplayMode(StringTable.instance.getString(872), "", 6);
		none = new DisplayMode(StringTable.instance.getString(880), "", 0);
		// The returned array is not kept.
		values(-2140357445);
	}

	/**
	 * Only label and rank are stored; the second argument is dropped.
	 */
	DisplayMode(String label, String secondary, int rank) {
		this.label = label;
		this.rank = rank;
	}

	/**
	 * Compares references, so only the shared instances tiny, small, normal, large and huge pass;
	 * medium, none, null or any other instance gives false.
	 */
	public static final boolean isStandard(DisplayMode mode, int dummy) {
		try {
			if (tiny != mode && mode != small && normal != mode && large != mode
					&& huge != mode)
				return false;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(25202) + ')'));
		}
	}

	@Override
	public final int getId(int dummy) {
		try {
			return rank;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(7013) + ')'));
		}
	}

	/**
	 * Shifts y right by 4, 3, 2 or 1 when z is above 243, 217, 192 or 179. It then adds z>>1, the
	 * top six bits of x's low byte placed at bit 10, and y>>5 placed at bit 7. Example with x =
	 * 200, y = 640, z = 200: z > 192, so y becomes 160, and the result is 100 + (50 << 10 = 51200)
	 * + (5 << 7 = 640) = 51940. The fields stay apart only while z is below 256 and the shifted y
	 * is below 256.
	 */
	public static final int packIndex(int x, int y, int z, int dummy) {
		try {
			if (z > 243)
				y >>= 4;
			else if (z > 217)
				y >>= 3;
			else if (z > 192)
				y >>= 2;
			else if (z > 179)
				y >>= 1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(24300) + ')'));
		}
		return (z >> 1) + (((x & 0xff) >> 2 << 10) + (y >> 5 << 7));
	}

	/**
	 * Delegates to ScriptSlot.cache.flush; the byte argument is ignored.
	 */
	static final void flush(byte i) {
		try {
			ScriptSlot.cache.flush();
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(25202) + ')'));
		}
	}

	/**
	 * Always pops two ints, whatever the outcome. If the deeper one is at least the top one, pc
	 * advances by the offset stored in constantPool at the current pc. A stack ending 7, 3 jumps,
	 * while one ending 3, 7 does not. With fewer than two entries, the index goes negative and the
	 * wrapped exception is thrown.
	 */
	static final void conditionalJump(ScriptVm vm, byte i) {
		try {
			vm.intSp -= 2;
			if (vm.intStack[vm.intSp] >= vm.intStack[1 + vm.intSp])
				vm.pc += vm.constantPool[vm.pc];
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(12353) + ')'));
		}
	}

	/**
	 * Builds a new array on each call, in an order that is not rank order, so an element's index
	 * is not its rank.
	 */
	public static final DisplayMode[] values(int dummy) {
		try {
			return new DisplayMode[] { huge, medium, large, none, tiny, normal,
					small };
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(885) + ')'));
		}
	}

	/**
	 * Reads one flags byte, then only the sections whose bits are set, in this fixed order:
	 * offsets (0x1), x offsets (0x2), nibble-indexed shorts A (0x4) and shorts B (0x8). The
	 * definition's model fields decide how many slots each offset section reads, so the number of
	 * bytes consumed depends on the definition as well as on the flags byte.
	 */
	public static final ModelTemplate decodeLayers(ItemDef definition,
			PacketBuffer in, byte dummy) {
		try {
			ModelTemplate model = new ModelTemplate(definition);
			int layerInfo = in.readUnsignedByte();
			boolean hasOffsets = (layerInfo & 0x1) != 0;
			boolean hasXOffsets = (layerInfo & 0x2) != 0;
			boolean hasShortsA = (layerInfo & 0x4) != 0;
			boolean hasShortsB = (layerInfo & 0x8) != 0;
			if (hasOffsets) {
				model.primaryOffsets[0] = in
						.readSmartNullable(1235052657);
				model.secondaryOffsets[0] = in
						.readSmartNullable(1235052657);
				// Slot 1 is read only when modelE or modelB is not -1, and slot 2 only when modelF
				// or modelC is not -1; otherwise those entries keep the values they had after
				// construction.
				if (-1 != definition.modelE || -1 != definition.modelB) {
					model.primaryOffsets[1] = in
							.readSmartNullable(1235052657);
					model.secondaryOffsets[1] = in
							.readSmartNullable(1235052657);
				}
				if (definition.modelF != -1 || definition.modelC != -1) {
					model.primaryOffsets[2] = in
							.readSmartNullable(1235052657);
					model.secondaryOffsets[2] = in
							.readSmartNullable(1235052657);
				}
			}
			if (hasXOffsets) {
				model.xOffsets[0] = in.readSmartNullable(1235052657);
				model.extraPair[0] = in.readSmartNullable(1235052657);
				if (definition.primaryModelB != -1 || definition.secondaryModelB != -1) {
					model.xOffsets[1] = in.readSmartNullable(1235052657);
					model.extraPair[1] = in.readSmartNullable(1235052657);
				}
			}
			if (hasShortsA) {
				// Four 4-bit indexes are packed low nibble first, and each index other than 15
				// reads one more unsigned short into shortDataA at that index. For example, 0xF210
				// gives 0, 1, 2 and 15, so three shorts go to slots 0, 1 and 2 and the last is
				// skipped. Values above 32767 wrap negative in the short cast, so 40000 becomes
				// -25536.
				int packedA = in.readUnsignedShort();
				int[] shortsA = { packedA & 0xf, packedA >> 4 & 0xf,
						packedA >> 8 & 0xf, packedA >> 12 & 0xf };
				for (int shortAIndex = 0; shortAIndex < 4; shortAIndex++) {
					if (shortsA[shortAIndex] != 15)
						model.shortDataA[shortsA[shortAIndex]] = (short) in
								.readUnsignedShort();
				}
			}
			if (hasShortsB) {
				// Uses the same scheme with one byte holding two indexes, so at most two shorts
				// follow; an index that does not fit shortDataB throws, and the exception is
				// wrapped.
				int packedB = in.readUnsignedByte();
				int[] shortsB = { packedB & 0xf, packedB >> 4 & 0xf };
				for (int shortBIndex = 0; shortBIndex < 2; shortBIndex++) {
					if (15 != shortsB[shortBIndex])
						model.shortDataB[shortsB[shortBIndex]] = (short) in
								.readUnsignedShort();
				}
			}
			return model;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(885) + ')'));
		}
	}

	/**
	 * Handles one chosen menu entry. After the early exit, each action code matches at most one of
	 * the handler blocks below, since their code sets do not overlap. Each block that sends a
	 * message first records the mouse position, sets menuType and clears menuFlag. Within each
	 * message, the order and encoding of the writes define its bytes, so they must not be
	 * reordered.
	 */
	static final void dispatchEvent(TextEntry entry, int mouseX,
			int mouseY, short dummy) {
		try {
			// A null entry, or the entry at the head of primaryList, does nothing.
			if (entry == null || ScriptState.primaryList.head == entry)
				return;
			int x = entry.index;
			int y = entry.height;
			int action = entry.action;
			// The int cast keeps only the low 32 bits of targetKey, while key keeps all 64 for the
			// actions that also send its upper half.
			int targetId = (int) entry.targetKey;
			long key = entry.targetKey;
			// Codes from 2000 upward are folded onto the base range, so 2018 is handled exactly
			// like 18.
			if (action >= 2000)
				action -= 2000;
			// Fetched once per call; the entry's x and y are offsets added to this position to
			// form the coordinates that are sent.
			Movement localPlayer = (Client2.world.getPosition(681479919));
			// When pendingInput is positive and the link check passes, the coordinates go to
			// Socket2.sendAt and nothing else happens. Otherwise a repeat order is applied, and
			// targetId 1 takes the alert-B path without touching the mouse or menu fields.
			if (23 == action) {
				if (Client2.pendingInput > 0
						&& RecordReader
								.isLinkAvailable(1267311211))
					Socket2.sendAt(
							Client.view.surface,
							x + localPlayer.x,
							y + localPlayer.y,
							2043472934);
				else {
					MoveOrders.applyOrder(x, y, true,
							MoveOrders.buildRepeatOrder(x, y));
					if (targetId == 1)
						MoveOrders.sendAlertB(x, y);
					else {
						MoveOrders.sendAlertA(x, y);
						Client2.mouseX = mouseX;
						Client2.mouseY = mouseY;
						Client2.menuType = 1;
						Client2.menuFlag = 0;
					}
				}
			}
			EntityType tileType = null;
			if (action == 18)
				tileType = EntityType.tileOption1;
			else if (action == 19)
				tileType = EntityType.tileOption2;
			else if (action == 20)
				tileType = EntityType.tileOption3;
			else if (21 == action)
				tileType = EntityType.tileOption4;
			else if (22 == action)
				tileType = EntityType.tileOption5;
			else if (1004 == action)
				tileType = EntityType.tileOption6;
			if (tileType != null) {
				MoveOrders.issueMove(x, y);
				// Code 1004 skips doNothing, while the other tile codes call it.
				if (tileType != EntityType.tileOption6)
					MoveOrders.doNothing();
				Client2.mouseX = mouseX;
				Client2.mouseY = mouseY;
				Client2.menuType = 2;
				Client2.menuFlag = 0;
				ViewLayout message = (Transform2.createBuffer(tileType,
						Client2.connection.outputQueue, (byte) 23));
				message.renderer.writeShort(
						y + localPlayer.y, 16711935);
				message.renderer.writeShortReversed(
						x + localPlayer.x, 1653379787);
				message.renderer.writeInt(targetId, 16711935);
				message.renderer.writeByteFrom128(
						EntityDefinition3
								.isFlagEnabled(984220338) ? 1 : 0,
						(byte) 1);
				Client2.connection.enqueue(message, (byte) -56);
			}
			if (59 == action) {
				MoveOrders.applyOrder(x, y, true,
						MoveOrders.buildRepeatOrder(x, y));
				MoveOrders.doNothing();
				Client2.mouseX = mouseX;
				Client2.mouseY = mouseY;
				Client2.menuType = 1;
				Client2.menuFlag = 0;
				ViewLayout message = (Transform2.createBuffer(
						EntityType.type63,
						Client2.connection.outputQueue, (byte) 6));
				message.renderer
						.writeInt(ScriptHandlers.tempIndex, 969641873);
				message.renderer.writeShort(
						Client2.pendingId, 16711935);
				message.renderer.writeShort(
						y + localPlayer.y, 16711935);
				message.renderer.writeShortMixed(
						Client2.selectedItem);
				message.renderer.writeShortReversed(
						x + localPlayer.x, 1993411127);
				Client2.connection.enqueue(message, (byte) -125);
			}
			if (action == 57 || action == 1007)
				GameState.dispatchMenuAction(targetId, y, x,
						entry.label, 400950689);
			// Codes 1008 to 1012 go straight to the widget handler, which receives the code
			// itself.
			if (1008 == action || 1009 == action || action == 1010
					|| 1011 == action || action == 1012)
				ScriptOpcodes8.dispatchWidgetEvent(
						action, targetId, x, 1889973846);
			if (2 == action) {
				MoveOrders.issueMoveByKey(x, y, key);
				MoveOrders.doNothing();
				Client2.mouseX = mouseX;
				Client2.mouseY = mouseY;
				Client2.menuType = 2;
				Client2.menuFlag = 0;
				ViewLayout message = (Transform2.createBuffer(
						EntityType.type37,
						Client2.connection.outputQueue, (byte) 52));
				message.renderer.writeByteFrom128(
						EntityDefinition3
								.isFlagEnabled(-427290804) ? 1 : 0,
						(byte) 1);
				message.renderer.writeInt(
						Client2.selectedItem, 0);
				message.renderer.writeShortOffset(
						y + localPlayer.y);
				// Sends the upper 32 bits of key with the sign bit cleared; key 0x000000050000000A
				// sends 5 here, while targetId is 10.
				message.renderer.writeIntMixed(
						(int) (key >>> 32) & 0x7fffffff);
				message.renderer
						.writeInt(ScriptHandlers.tempIndex, 671195475);
				message.renderer.writeShortReversed(
						Client2.pendingId, 462918069);
				message.renderer.writeShortMixed(
						x + localPlayer.x);
				Client2.connection.enqueue(message, (byte) -39);
			}
			// While a pendingComponent is set, code 30 is ignored.
			if (action == 30 && Client2.pendingComponent == null) {
				SpriteFrame.createView(y, x,
						1723723267);
				// getChild takes y before x, here and in the 58 and 25 cases.
				Client2.pendingComponent = (EntityLookup
						.getChild(y, x, -156511736));
				LocalizedText.markRegionDirty(Client2.pendingComponent,
						194587581);
			}
			EntityType actorType = null;
			if (action == 44)
				actorType = EntityType.type42;
			else if (action == 45)
				actorType = EntityType.actorOption2;
			else if (action == 46)
				actorType = EntityType.actorOption3;
			else if (action == 47)
				actorType = EntityType.type17;
			else if (48 == action)
				actorType = EntityType.type77;
			else if (action == 49)
				actorType = EntityType.type49;
			else if (50 == action)
				actorType = EntityType.type51;
			else if (51 == action)
				actorType = EntityType.actorOption8;
			else if (action == 52)
				actorType = EntityType.type56;
			else if (action == 53)
				actorType = EntityType.actorOption10;
			if (actorType != null) {
				// targetId indexes players directly. An empty slot sends nothing and leaves the
				// mouse and menu fields unchanged, and an index outside the array throws and is
				// wrapped.
				Actor actor = Client2.players[targetId];
				if (actor != null) {
					MoveOrders
							.applyOrder(
									actor.pathX[0],
									actor.pathZ[0],
									true,
									MoveOrders.buildSpanOrder(
											actor.pathX[0],
											actor.pathZ[0],
											actor.getStance(),
											actor.getStance(),
											0));
					MoveOrders.doNothing();
					Client2.mouseX = mouseX;
					Client2.mouseY = mouseY;
					Client2.menuType = 2;
					Client2.menuFlag = 0;
					ViewLayout message = (Transform2
							.createBuffer(
									actorType,
									Client2.connection.outputQueue, (byte) 74));
					message.renderer.writeByte(
							EntityDefinition3
									.isFlagEnabled(1625676244) ? 1
									: 0);
					message.renderer.writeShortOffset(targetId);
					Client2.connection.enqueue(message, (byte) -105);
				}
			}
			if (action == 16) {
				Client2.mouseX = mouseX;
				Client2.mouseY = mouseY;
				Client2.menuType = 2;
				Client2.menuFlag = 0;
				ViewLayout message = (Transform2.createBuffer(
						EntityType.itemOnActor,
						Client2.connection.outputQueue, (byte) 82));
				message.renderer.writeInt(
						Client2.selectedItem, 16711935);
				// Unlike code 15, this applies no movement order and sends localPlayerIndex in
				// place of targetId.
				message.renderer.writeShort(Client2.localPlayerIndex, 16711935);
				message.renderer.writeIntMixed(ScriptHandlers.tempIndex);
				message.renderer.writeShortOffset(
						Client2.pendingId);
				message.renderer.writeByteFrom128(
						EntityDefinition3
								.isFlagEnabled(-1804963392) ? 1 : 0,
						(byte) 1);
				Client2.connection.enqueue(message, (byte) -113);
			}
			if (action == 17) {
				MoveOrders.issueMove(x, y);
				MoveOrders.doNothing();
				Client2.mouseX = mouseX;
				Client2.mouseY = mouseY;
				Client2.menuType = 2;
				Client2.menuFlag = 0;
				ViewLayout message = (Transform2.createBuffer(
						EntityType.type69,
						Client2.connection.outputQueue, (byte) 15));
				message.renderer.writeNegByte(
						EntityDefinition3
								.isFlagEnabled(1934855379) ? 1 : 0,
						1961724405);
				message.renderer.writeShort(
						Client2.selectedItem, 16711935);
				message.renderer.writeShortOffset(x + localPlayer.x);
				message.renderer.writeShortMixed(
						y + localPlayer.y);
				message.renderer.writeIntReversed(ScriptHandlers.tempIndex,
						(byte) 1);
				message.renderer.writeShortMixed(
						Client2.pendingId);
				message.renderer.writeShortOffset(targetId);
				Client2.connection.enqueue(message, (byte) -59);
			}
			if (58 == action) {
				ObjectDefinition5 widget = (EntityLookup
						.getChild(y, x, -156511736));
				if (widget != null)
					ZoneUpdateDispatcher.applyZoneUpdate(
							widget, 1371871585);
			}
			EntityType refType = null;
			if (9 == action)
				refType = EntityType.refOption1;
			else if (action == 10)
				refType = EntityType.refOption2;
			else if (11 == action)
				refType = EntityType.refOption3;
			else if (12 == action)
				refType = EntityType.refOption4;
			else if (action == 13)
				refType = EntityType.refOption5;
			else if (action == 1003)
				refType = EntityType.refOption6;
			if (refType != null) {
				// The int targetId is widened to a long key. A missing entry sends nothing, and a
				// value that is not an ActorRef throws ClassCastException, which is wrapped.
				ConstantValue constant = ((ConstantValue) Client2.entityTable
						.find((long) targetId));
				if (constant != null) {
					ActorRef ref = (ActorRef) constant.value;
					MoveOrders
							.applyOrder(
									ref.pathX[0],
									ref.pathZ[0],
									true,
									MoveOrders.buildSpanOrder(
											ref.pathX[0],
											ref.pathZ[0],
											ref.getStance(),
											ref.getStance(),
											0));
					// Code 1003 skips doNothing, while the other codes here call it.
					if (refType != EntityType.refOption6)
						MoveOrders.doNothing();
					Client2.mouseX = mouseX;
					Client2.mouseY = mouseY;
					Client2.menuType = 2;
					Client2.menuFlag = 0;
					ViewLayout message = (Transform2.createBuffer(
							refType,
							Client2.connection.outputQueue, (byte) 15));
					message.renderer.writeShortMixed(targetId);
					message.renderer.writeByteFrom128(
							EntityDefinition3
									.isFlagEnabled(1824393579) ? 1
									: 0,
							(byte) 1);
					Client2.connection.enqueue(message, (byte) -120);
				}
			}
			EntityType keyedType = null;
			if (3 == action)
				keyedType = EntityType.keyedOption1;
			else if (4 == action)
				keyedType = EntityType.keyedOption2;
			else if (5 == action)
				keyedType = EntityType.keyedOption3;
			else if (6 == action)
				keyedType = EntityType.keyedOption4;
			else if (1001 == action)
				keyedType = EntityType.keyedOption5;
			else if (1002 == action)
				keyedType = EntityType.keyedOption6;
			if (keyedType != null) {
				MoveOrders.issueMoveByKey(x, y, key);
				// Code 1002 skips doNothing, while the other keyed codes call it.
				if (EntityType.keyedOption6 != keyedType)
					MoveOrders.doNothing();
				Client2.mouseX = mouseX;
				Client2.mouseY = mouseY;
				Client2.menuType = 2;
				Client2.menuFlag = 0;
				ViewLayout message = (Transform2.createBuffer(
						keyedType,
						Client2.connection.outputQueue, (byte) 94));
				message.renderer.writeByteOffset(
						EntityDefinition3
								.isFlagEnabled(1030396767) ? 1 : 0,
						1999137832);
				message.renderer.writeIntReversed(
						(int) (key >>> 32) & 0x7fffffff, (byte) 1);
				message.renderer.writeShortReversed(
						x + localPlayer.x, 1077977138);
				message.renderer.writeShortOffset(
						y + localPlayer.y);
				Client2.connection.enqueue(message, (byte) -13);
			}
			if (8 == action) {
				ConstantValue constant = ((ConstantValue) Client2.entityTable
						.find((long) targetId));
				if (constant != null) {
					ActorRef ref = (ActorRef) constant.value;
					MoveOrders
							.applyOrder(
									ref.pathX[0],
									ref.pathZ[0],
									true,
									MoveOrders.buildSpanOrder(
											ref.pathX[0],
											ref.pathZ[0],
											ref.getStance(),
											ref.getStance(),
											0));
					MoveOrders.doNothing();
					Client2.mouseX = mouseX;
					Client2.mouseY = mouseY;
					Client2.menuType = 2;
					Client2.menuFlag = 0;
					ViewLayout message = (Transform2
							.createBuffer(
									EntityType.itemOnRef,
									Client2.connection.outputQueue, (byte) 103));
					message.renderer.writeByte(
							EntityDefinition3
									.isFlagEnabled(-510062351) ? 1 : 0);
					message.renderer.writeInt(
							ScriptHandlers.tempIndex, -828026807);
					message.renderer.writeShortReversed(
							targetId, 1218473206);
					message.renderer.writeShortOffset(
							Client2.pendingId);
					message.renderer.writeInt(
							Client2.selectedItem, 249731045);
					Client2.connection.enqueue(message, (byte) -11);
				}
			}
			// The else branch below runs for every code other than 25, including those already
			// handled above, so its final pendingReset and handlerTable steps follow almost every
			// action.
			if (25 == action) {
				ObjectDefinition5 widget = (EntityLookup
						.getChild(y, x, -156511736));
				if (widget != null) {
					SpriteLoader.closeActive((byte) 4);
					// The widget is reset from the settings' set-bit count and secondaryValue.
					// hoverText then falls back to a string-table entry when getOptionText gives
					// null, and tooltip is the widget's description followed by the toHexString
					// result.
					ObjectFlags flags = Client2
							.getComponentSettings(widget);
					UiReset.reset(widget, flags.countSetBits((byte) -122),
							flags.secondaryValue, 1387537939);
					Client2.hoverText = (ActionRouter
							.getOptionText(widget, -447348156));
					if (Client2.hoverText == null)
						Client2.hoverText = (StringTable.instance.getString(-13692));
					Client2.tooltip = (widget.description + ColorTables
							.toHexString(16777215, -1652576288));
				}
			} else {
				if (15 == action) {
					Actor actor = Client2.players[targetId];
					if (actor != null) {
						MoveOrders
								.applyOrder(
										actor.pathX[0],
										actor.pathZ[0],
										true,
										MoveOrders.buildSpanOrder(
												actor.pathX[0],
												actor.pathZ[0],
												actor.getStance(),
												actor.getStance(),
												0));
						MoveOrders.doNothing();
						Client2.mouseX = mouseX;
						Client2.mouseY = mouseY;
						Client2.menuType = 2;
						Client2.menuFlag = 0;
						ViewLayout message = (Transform2.createBuffer(
								EntityType.itemOnActor,
								Client2.connection.outputQueue, (byte) 92));
						message.renderer.writeInt(
								Client2.selectedItem, 16711935);
						message.renderer.writeShort(targetId, 16711935);
						message.renderer
								.writeIntMixed(ScriptHandlers.tempIndex);
						message.renderer.writeShortOffset(
								Client2.pendingId);
						message.renderer.writeByteFrom128(
								EntityDefinition3
										.isFlagEnabled(
												1486448273) ? 1 : 0,
								(byte) 1);
						Client2.connection.enqueue(message, (byte) -120);
					}
				}
				// Uses the same link check as code 23, but the fallback only sends a tileTarget
				// message, with no movement order.
				if (action == 60) {
					if (Client2.pendingInput > 0
							&& RecordReader
									.isLinkAvailable(838408640))
						Socket2.sendAt(
								Client.view.surface,
								localPlayer.x + x,
								localPlayer.y + y,
								1886787992);
					else {
						Client2.mouseX = mouseX;
						Client2.mouseY = mouseY;
						Client2.menuType = 1;
						Client2.menuFlag = 0;
						ViewLayout message = (Transform2.createBuffer(
								EntityType.tileTarget,
								Client2.connection.outputQueue, (byte) 98));
						message.renderer.writeShort(
								y + localPlayer.y, 16711935);
						message.renderer.writeShortMixed(
								x + localPlayer.x);
						Client2.connection.enqueue(message, (byte) -43);
					}
				}
				// Reached after any code other than 25.
				if (Client2.pendingReset)
					SpriteLoader.closeActive((byte) 4);
				if (ScriptOps15.handlerTable != null
						&& Client2.errorCode == 0)
					LocalizedText
							.markRegionDirty(
									ScriptOps15.handlerTable,
									1534658392);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(-13687) + ')'));
		}
	}

	/**
	 * Pushes ScriptOpcodes5.lastBranchTarget and ignores the int argument; a full intStack throws
	 * ArrayIndexOutOfBoundsException, which is wrapped like the rest.
	 */
	static final void pushConstant(ScriptVm vm, int i) {
		try {
			vm.intStack[vm.intSp++] = ScriptOpcodes5.lastBranchTarget;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper
					.wrapException(runtimeexception, (StringTable.instance.getString(8150) + ')'));
		}
	}
}
