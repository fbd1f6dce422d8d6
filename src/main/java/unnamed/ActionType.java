/*
 * Defines a fixed set of action-type constants, each pairing a `typeId` with a `typeCode`, and
 * holds several static script and network helpers. `sendStringAction` builds an outgoing packet on
 * a connection and queues it. `applyTileAction` finds the scene entity at a tile and hands it an
 * animation. The three `ScriptVm` handlers pop their operands from the VM's int stack and, where
 * they produce a result, push it back. Every method rethrows any `RuntimeException` wrapped with a
 * message from `StringTable`.
 */
package unnamed;

public class ActionType {

	static ActionType typeMessage;
	int typeCode;
	static ActionType typeClass;
	static ActionType typeBlock;
	static ActionType typeDouble;
	static ActionType typeFixed;
	static ActionType typeJump;
	static ActionType typeStop;
	static ActionType typeAction;
	static ActionType typeEnter;
	static ActionType typeGo;
	static ActionType typeKill;
	static ActionType typeLoad;
	static ActionType typeMove;
	static ActionType typeNotify;
	static ActionType typeOpen;
	static ActionType typePlay;
	static ActionType typeQuit;
	static ActionType typeRead;
	static ActionType typeTalk;
	static ActionType typeUse;
	static ActionType typeView;
	static ActionType typeWait;
	static ActionType typeXfer;
	static ActionType typeYield;
	static ActionType typeZone;
	static ActionType typeIdle;
	static ActionType typeCast;
	static ActionType typeBind;
	static ActionType typeDrop;
	static ActionType typeFind;
	/**
	 * This initializer runs before the static block below because it comes first in the source, so
	 * `typeHome` already exists when the other constants are built.
	 */
	static ActionType typeHome = new ActionType(6, 0);
	public int typeId;

	static {
		// Each pair is (`typeId`, `typeCode`). The ids run 0 to 30 with no repeats. The codes are
		// spaced in groups of ten, and `typeDrop` alone uses 255.
		typeGo = new ActionType(1, 1);
		typeBind = new ActionType(0, 2);
		typeFixed = new ActionType(18, 3);
		typeDouble = new ActionType(2, 10);
		typeWait = new ActionType(19, 11);
		typeJump = new ActionType(29, 12);
		typeStop = new ActionType(28, 13);
		typeKill = new ActionType(12, 14);
		typeEnter = new ActionType(3, 15);
		typeLoad = new ActionType(22, 16);
		typeBlock = new ActionType(26, 17);
		typeUse = new ActionType(9, 20);
		typeClass = new ActionType(25, 21);
		typeMove = new ActionType(10, 22);
		typeNotify = new ActionType(23, 30);
		typeOpen = new ActionType(30, 31);
		typePlay = new ActionType(20, 32);
		typeQuit = new ActionType(17, 33);
		typeRead = new ActionType(16, 40);
		typeTalk = new ActionType(4, 41);
		typeFind = new ActionType(27, 42);
		typeView = new ActionType(7, 43);
		typeMessage = new ActionType(13, 50);
		typeXfer = new ActionType(21, 51);
		typeYield = new ActionType(14, 52);
		typeIdle = new ActionType(8, 53);
		typeZone = new ActionType(11, 60);
		typeCast = new ActionType(5, 61);
		typeAction = new ActionType(15, 70);
		typeDrop = new ActionType(24, 255);
	}

	ActionType(int typeId, int typeCode) {
		this.typeId = typeId;
		this.typeCode = typeCode;
	}

	/**
	 * An empty string sends nothing. A null string throws inside the `try` and comes out wrapped.
	 */
	public static final void sendStringAction(String text, int dummy) {
		try {
			if (!text.equals("")) {
				StreamBuffer stream = CharInfo.getConnection((short) 512);
				ViewLayout packet = Transform2.createBuffer(EntityType.type36, stream.outputQueue, (byte) 113);
				// The length byte comes first and the string body second, so the receiver can size
				// the text before reading it.
				packet.renderer.writeByte(ColorBlend.encodedLength(text, 148630832));
				packet.renderer.writeCString(text, 2138604047);
				// The packet goes to the queue of the same connection that supplied its output
				// queue.
				stream.enqueue(packet, (byte) -81);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17238) + ')');
		}
	}

	static final void applyTileAction(int plane, int slot, int x, int y, AnimationData animation, byte dummy) {
		try {
			// The tile must lie one tile inside the scene border on every side. For example, with
			// a scene width of 104, `x` may range from 1 to 102. A scene without a renderer is
			// skipped as well.
			if (x >= 1 && y >= 1 && x <= Client2.world.getSceneWidth(-1894377459) - 2 && y <= Client2.world.getSceneHeight(793681614) - 2 && Client2.world.getRenderer(-1611682495) != null) {
				StreamReader entity = Client2.world.getMainScene(112641684).getLocation(plane, slot, x, y, 2002986961);
				if (entity != null) {
					// The `instanceof` checks run in order and the first match wins. An entity of
					// any other type is left untouched.
					if (entity instanceof SceneObject3) {
						((SceneObject3) entity).applyState(animation, -1857916290);
					} else if (entity instanceof LandTile) {
						((LandTile) entity).applyState(animation, (byte) 0);
					} else if (entity instanceof PlayerView) {
						((PlayerView) entity).bindLayer(animation, -772948139);
					} else if (entity instanceof SceneObject2) {
						((SceneObject2) entity).applyTransform(animation, (byte) 11);
					}
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12247) + ')');
		}
	}

	static final void runTypeLookup(ScriptVm vm, int dummy) {
		try {
			// Pops the packed component id, which is the only operand.
			vm.intSp -= 1;
			int packedId = vm.intStack[vm.intSp];
			// This is an arithmetic shift, so a packed value of 0x00050003 gives interface 5. A
			// negative packed id gives a negative index.
			int interfaceId = packedId >> 16;
			ObjectDefinition5 component = ScriptOps6.lookupComponent(packedId, (byte) -48);
			LocationRenderer.scriptSetText(component, ModelCache6.sharedSlots[interfaceId], vm, (byte) -14);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13929) + ')');
		}
	}

	static final void resetWorldState(ScriptVm vm, int dummy) {
		try {
			// Rendering state is reset before the world view, and options are saved before
			// `Client2.ready` is cleared.
			GameUtils.resetRenderState(true, -1114331607);
			Client2.world.resetView(1924605464);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12925) + ')');
		}
	}

	static final void pushItemField(ScriptVm vm, byte dummy) {
		try {
			vm.intSp -= 1;
			ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[vm.intSp], (byte) -100);
			// The result goes into the slot the id was popped from, so the stack depth ends where
			// it started.
			vm.intStack[vm.intSp++] = component.stateValue;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10881) + ')');
		}
	}
}
