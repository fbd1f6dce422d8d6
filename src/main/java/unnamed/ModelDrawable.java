/*
 * Drawable built from packet data that applies a tile action at the indexed connector, reports
 * readiness from the active scene's model loading, and offers static helpers that pop a script
 * value and read a timer.
 */
package unnamed;

/**
 * A drawable whose model key and animation index are both read from the packet; update hands the
 * indexed connector's position, shape and rotation to LocalizedText.applyTileAction.
 */
public class ModelDrawable extends RenderableBase {
	int modelKey;
	int animIndex;
	static ObjectDefinition5 loader;

	ModelDrawable(PacketBuffer buffer) {
		super(buffer);
		// The unsigned short comes before the nullable smart in the packet, so these two reads
		// must stay in this order.
		animIndex = buffer.readUnsignedShort();
		modelKey = buffer.readSmartNullable(1235052657);
	}

	@Override
	public final void update(int ticks) {
		try {
			Connector connector = AnimationSet2.animations[animIndex];
			LocalizedText.applyTileAction(connector.x, connector.y, connector.level, connector.valueType.stackSize, connector.valueType.opcode, connector.rotation, modelKey, 0);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12722) + ')');
		}
	}

	@Override
	final boolean isReady(int ticks) {
		try {
			// Ready only once every model of the scene object for modelKey has loaded.
			return WeakCache.activeScene.getObject(modelKey, (byte) -37).allModelsLoaded(706659093);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12378) + ')');
		}
	}

	/**
	 * Pops exactly one int from the VM stack, hands it to process, then saves options and clears
	 * Client2.ready.
	 */
	static final void popScriptFrame(ScriptVm vm, int unused) {
		try {
			IntState.owner2.process(IntState.owner2.entry, vm.intStack[--vm.intSp], -2055385599);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20275) + ')');
		}
	}

	static final long readTimeMillis(byte unused) {
		try {
			return GameApplet.timer.getDuration(-489985044);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13836) + ')');
		}
	}
}
