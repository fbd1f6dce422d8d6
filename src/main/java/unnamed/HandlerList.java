/*
 * Decodes a list of operations from a packet and replays them against a DataTable; the class also
 * holds a few static script operations. The constructor reads a 40-bit serial, an int sequence and
 * then a run of kind bytes ending in zero, each kind followed by that operation's own payload.
 * runHandlers only proceeds when the table's lastLong and headerFlags match the serial and
 * sequence. It applies the operations in stored order and then increments headerFlags, so a second
 * call on the same table fails the check.
 */
package unnamed;

public class HandlerList {

	public static ResourceCache3 sink;

	static int KIND_1 = 1;

	static int KIND_2 = 2;

	static int KIND_3 = 3;

	static int KIND_4 = 4;

	static int KIND_5 = 5;

	static int KIND_6 = 6;

	static int KIND_7 = 7;

	static int KIND_8 = 8;

	static int KIND_9 = 9;

	static int KIND_10 = 10;

	static int KIND_11 = 11;

	static int KIND_12 = 12;

	static int KIND_13 = 13;

	static SpriteRenderer[] cachedDefs;

	long serial;

	int sequence;

	NodeRing2 operations;

	public HandlerList(PacketBuffer packet) {
		// The ring must exist before readHandlers runs, because readHandlers appends each decoded
		// operation to it.
		this.sequence = -1;
		this.operations = new NodeRing2();
		this.readHandlers(packet, (short) 594);
	}

	private final void readHandlers(PacketBuffer packet, short unused) {
		try {
			this.serial = packet.readLong40((short) 21326);
			this.sequence = packet.readInt(-33);
			// handler kinds follow until a zero terminator
			int kind = packet.readUnsignedByte();
			while (kind != 0) {
				Operation op;
				if (3 == kind) {
					op = new CountHandler(this);
				} else if (1 == kind) {
					op = new WriteHandler(this);
				} else if (13 == kind) {
					op = new OffsetRecord(this);
				} else if (4 == kind) {
					op = new StateCodec(this);
				} else if (6 == kind) {
					op = new PendingIntValue(this);
				} else if (5 == kind) {
					op = new SetHandler(this);
				} else if (2 == kind) {
					op = new ParameterNode(this);
				} else if (7 == kind) {
					op = new ExpireHandler(this);
				} else if (8 == kind) {
					op = new PacketCodec(this);
				} else if (9 == kind) {
					op = new AddHandler(this);
				} else if (10 == kind) {
					op = new BlendHandler(this);
				} else if (11 == kind) {
					op = new ViewRegion(this);
				} else {
					// A kind outside 1 to 13 stops decoding with an exception, and the constructor
					// fails with it.
					if (12 != kind) {
						throw new RuntimeException("");
					}
					op = new TextNode(this);
				}
				// Each operation reads its own payload before the next kind byte is read, so the
				// operation class alone decides how many bytes it takes.
				op.decode(packet, 804752437);
				operations.addLast(op);
				kind = packet.readUnsignedByte();
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10522) + ')');
		}
	}

	public final void runHandlers(DataTable table, byte unused) {
		try {
			// Example: serial 7 and sequence 3 apply only to a table whose lastLong is 7 and
			// headerFlags is 3. Afterwards headerFlags is 4, so the same list no longer matches.
			if (table.lastLong != this.serial || this.sequence != table.headerFlags) {
				throw new RuntimeException("");
			}
			for (Operation op = (Operation) this.operations.peekFirst(1766612795); op != null; op = (Operation) this.operations.next(49146)) {
				op.apply(table, (byte) 1);
			}
			table.headerFlags++;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-10618) + ')');
		}
	}

	static final void pushStringTableEntry(ScriptVm vm, int unused) {
		try {
			vm.intSp -= 2;
			int itemId = vm.intStack[vm.intSp];
			int option = vm.intStack[1 + vm.intSp];
			ItemDef def = RenderHost.platform.getDefinition(itemId);
			// option counts from 1, so values 1 to 5 map to options[0] to options[4]. Any other
			// value, or a null entry, pushes the empty string instead.
			if (option < 1 || option > 5 || def.options[option - 1] == null) {
				vm.objectStack[vm.objectSp++] = "";
			} else {
				vm.objectStack[vm.objectSp++] = def.options[option - 1];
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18239) + ')');
		}
	}

	static final void pushSceneArea(ScriptVm vm, int unused) {
		try {
			// useAlternate picks which scope's entry and owner are handed to Overlay.apply.
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			Overlay.apply(scope.entry, scope.owner, vm, (byte) 125);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17253) + ')');
		}
	}

	static final void pushNodeState(ScriptVm vm, byte unused) {
		try {
			vm.intSp -= 3;
			// Pops three ints. The first two combine as (first << 16) | second to name the parent,
			// and the third picks the child.
			ObjectDefinition5 definition = EntityLookup.getChild(vm.intStack[vm.intSp] << 16 | vm.intStack[vm.intSp + 1], vm.intStack[vm.intSp + 2], -156511736);
			SpriteLoader.closeActive((byte) 4);
			ObjectFlags flags = Client2.getComponentSettings(definition);
			UiReset.reset(definition, flags.countSetBits((byte) -10), flags.secondaryValue, 1387537939);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18641) + ')');
		}
	}
}
