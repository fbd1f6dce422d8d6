/*
 * Parses a tagged list of script operations from a packet and replays them against an environment.
 * The replay is allowed only when a stored stamp and revision match the environment's key and
 * sequence. The constructor creates the entry ring before readEntries fills it, and apply walks
 * that ring in insertion order. The static members are separate engine and script helpers, and
 * every method here wraps any RuntimeException through ErrorHelper.
 */
package unnamed;

import java.util.Iterator;

public class AnimationSet {
	/**
	 * Reads the two readLong40 values first, then one type byte per entry until a zero byte ends
	 * the list. Types 1 to 4 pick the entry class, and any other type throws before anything more
	 * is read. Each entry parses its own payload and is appended, so entries keep their order in
	 * the stream.
	 */
	private final void readEntries(PacketBuffer buffer, byte dummy) {
		try {
			this.stamp = buffer.readLong40((short) 9142);
			this.revision = buffer.readLong40((short) 28083);

			for (int type = buffer.readUnsignedByte(); type != 0; type = buffer.readUnsignedByte()) {
				ScriptOperation entry;
				if (1 == type) {
					entry = new ItemRecord(this);
				} else if (type == 4) {
					entry = new SpriteLabel(this);
				} else if (3 == type) {
					entry = new OperandInstruction(this);
				} else {
					if (type != 2) {
						throw new RuntimeException("");
					}
					entry = new OverlayEntry(this);
				}

				entry.readFrom(buffer, 1753656698);
				this.entries.addLast(entry);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11367) + ')');
		}
	}

	public final void apply(Environment environment, byte dummy) {
		try {
			// Both values must match, so a set built for revision 5 runs only while the
			// environment's sequence is 5. Incrementing the sequence afterwards means a second
			// apply of the same set fails.
			if (this.stamp == environment.key && this.revision == environment.sequence) {
				ScriptOperation entry = (ScriptOperation) this.entries.peekFirst(1766612795);

				while (entry != null) {
					entry.apply(environment, -2022437727);
					entry = (ScriptOperation) this.entries.next(49146);
				}

				environment.sequence += 1L;
			} else {
				throw new RuntimeException("");
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14061) + ')');
		}
	}

	public AnimationSet(PacketBuffer buffer) {
		this.entries = new NodeRing2();
		this.readEntries(buffer, (byte) 2);
	}

	long revision;
	NodeRing2 entries;
	static int OP_FIRST = 1;
	static int OP_THIRD = 3;
	static int OP_SECOND = 2;
	long stamp;
	static int OP_FOURTH = 4;
	static GlyphFont instance;

	{
		// Starts at -1 so that the value is defined even if reading fails before the field is
		// assigned.
		this.revision = -1L;
	}

	public static final void updateAll(RasterContext frameBuffer, long renderTime) {
		try {
			Engine2.pendingCount = Engine2.clipCount;
			Engine2.clipCount = 0;
			Clock.now((byte) 1);
			Iterator iterator = Engine2.listCache.iterator();

			while (iterator.hasNext()) {
				LightConfig light = (LightConfig) iterator.next();
				// A light whose update returns false leaves the cache and goes into entityPool at
				// sceneSize. The index then advances and is masked, so it wraps around within the
				// pool.
				if (!light.update(frameBuffer, renderTime)) {
					iterator.remove();
					Engine2.entityPool[Engine2.sceneSize] = light;
					Engine2.sceneSize = Engine2.sceneSize + 1 & ObjectRenderer.masks[Engine2.stateCode];
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14061) + ')');
		}
	}

	final static void pushVersion(ScriptVm vm, byte dummy) {
		try {
			vm.intStack[vm.intSp++] = AbstractNetworkTask.lastIndex;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22133) + ')');
		}
	}

	public final static byte[] digest(byte[] payload, int offset, int length, byte dummy) {
		try {
			byte[] data;
			// Only a positive offset makes a copy of length bytes. At offset zero the whole
			// payload array is hashed, and its first length bytes are the ones covered.
			if (offset > 0) {
				data = new byte[length];

				for (int i = 0; i < length; i++) {
					data[i] = payload[offset + i];
				}
			} else {
				data = payload;
			}

			DigestState state = new DigestState();
			state.reset(-1537662698);
			// The length is passed in bits, so 10 bytes become 80.
			state.update(data, 8 * length);
			byte[] hash = new byte[64];
			state.finish(hash, 0, -1569457483);
			return hash;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11960) + ')');
		}
	}

	static final void recycle(ModelEntity2 entity, int dummy) {
		try {
			entity.sourceModel = null;
			// The ring keeps at most 20 instances. Later entities are still detached from their
			// source model but are not pooled.
			if (ModelEntity2.instanceCount < 20) {
				ModelEntity2.ring.push(entity, -104859728);
				ModelEntity2.instanceCount += 1;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14108) + ')');
		}
	}

	final static void pushStatus(ScriptVm vm, byte dummy) {
		try {
			vm.intStack[vm.intSp++] = IntState.owner2.display.getStatus(-2143087996);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17981) + ')');
		}
	}
}
