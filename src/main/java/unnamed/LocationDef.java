/*
 * Holds a camera transition decoded from a packet: two animation set indices, a from and a to
 * index, a start value and a speed. update applies both animation sets, copies the values into
 * Client2's transition fields and then runs the camera transition. Two static helpers sit
 * alongside: one reads per-actor update masks, the other pushes an object id.
 */
package unnamed;

public class LocationDef extends RenderableBase {

	static final void drawQuad(Matrix4 mat, boolean eight, float a, float b, float c, float d, int viewX, int viewY, int ignored) {
		try {
			int mode = Client2.renderConfig.getMode(-115794055);
			mat.setFromAffine(a, b, c, d, Client2.renderConfig.getState((byte) -118), mode, viewX, viewY);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14292) + ')');
		}
	}

	/**
	 * For each queued index, reads a mask of one to three bytes. Bit 2 of the first byte says a
	 * second byte follows as bits 8 to 15, and bit 1024, which only that second byte can set, says
	 * a third follows as bits 16 to 23. E.g. bytes 0x02 then 0x04 give 0x402, so a third byte is
	 * read.
	 */
	static final void readExtra(BitReader reader, int ignored) {
		try {
			for (int index = 0; index < ConnectionBuffers.size; ++index) {
				int actorIndex = ConnectionBuffers.valueBuffer[index];
				Npc npc = Client2.players[actorIndex];
				int mask = reader.readUnsignedByte();
				int extra;
				if ((mask & 2) != 0) {
					extra = reader.readUnsignedByte();
					mask += extra << 8;
				}

				if ((mask & 1024) != 0) {
					extra = reader.readUnsignedByte();
					mask += extra << 16;
				}

				// The full mask is passed along with the reader, which decodeUpdate goes on
				// reading from.
				SceneNode.decodeUpdate(reader, actorIndex, npc, mask);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12059) + ')');
		}
	}

	static final void pushObjectId(ScriptVm frame, int ignored) {
		try {
			frame.intStack[frame.intSp++] = Opcodes.objectId;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18656) + ')');
		}
	}

	/**
	 * Six unsigned shorts follow the base fields in this order. fromIndex, toIndex and
	 * transitionSpeed are stored multiplied by constants rather than as read, and update passes
	 * the stored values on unchanged.
	 */
	LocationDef(PacketBuffer buffer) {
		super(buffer);
		this.firstSetIndex = buffer.readUnsignedShort();
		this.secondSetIndex = buffer.readUnsignedShort();
		this.fromIndex = buffer.readUnsignedShort() * -2146952741;
		this.toIndex = buffer.readUnsignedShort() * -274142709;
		this.startValue = buffer.readUnsignedShort();
		this.transitionSpeed = buffer.readUnsignedShort() * -546154255;
	}

	@Override
	public final void update(int ignored) {
		try {
			AnimationSet2.sets[this.firstSetIndex].apply(0, -1291875097);
			AnimationSet2.sets[this.secondSetIndex].apply(1, -853378806);
			// Region 0 is the start and region 1 the target, with progress reset to 0 before the
			// new transition begins.
			Client2.currentRegion = 0;
			Client2.currentIndex = this.fromIndex;
			Client2.transitionProgress = 0;
			Client2.startValue = this.startValue;
			Client2.transitionSpeed = this.transitionSpeed;
			Client2.targetRegion = 1;
			Client2.targetIndex = this.toIndex;
			WidgetNode.state = 1;
			// Runs only after every field above is set, and cameraChanged is raised last.
			SceneUtil.updateCameraTransition((byte) 66);
			Client2.cameraChanged = true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12752) + ')');
		}
	}

	int secondSetIndex;
	int toIndex;
	int fromIndex;
	int transitionSpeed;
	int firstSetIndex;
	int startValue;
}
