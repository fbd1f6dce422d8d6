/*
 * Static handlers for script virtual machine instructions. Each reads or writes the ScriptVm's int
 * stack through intSp, its long stack through longSp, or the operand at constantPool[pc]. There
 * are also helpers for a power-of-two test, writing a checksum list and refreshing a player view.
 * Pops pre-decrement the stack pointer and pushes post-increment it, so the pointer counts the
 * live entries. Each method wraps a RuntimeException through ErrorHelper with a label from
 * StringTable.
 */
package unnamed;

public class ScriptOps2 {

	static ScriptOps2 INSTANCE = new ScriptOps2();
	static ScriptOps2 EMPTY_INSTANCE = new ScriptOps2();

	public static SpriteRenderer sharedStream;

	static String lastName;

	ScriptOps2() {
	}

	/**
	 * Passes the active scope's entry and owner to {@link ContextCache#invokeBound}.
	 */
	static final void invokeCall(ScriptVm vm, int dummy) {
		try {
			// useAlternate picks which scope supplies the entry and owner.
			ModelLookup attr = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			ContextCache.invokeBound(attr.entry, attr.owner, vm, -443341169);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13282) + ')');
		}
	}

	/**
	 * Passes the active scope's entry and owner to {@link SortedEntryList#setText}.
	 */
	static final void invokeVirtual(ScriptVm vm, int dummy) {
		try {
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			SortedEntryList.setText(lookup.entry, lookup.owner, vm, 760062987);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8530) + ')');
		}
	}

	/**
	 * Pops two values, combines them with {@link NodeCache#sumCounts} and pushes the result.
	 */
	static final void opAdd(ScriptVm vm, byte dummy) {
		try {
			// Both operands are popped at once. With intSp 5, slots 3 and 4 are read, the result
			// goes into slot 3, and intSp ends at 4. The deeper value is passed first and the top
			// one second.
			vm.intSp -= 2;
			int first = vm.intStack[vm.intSp];
			int second = vm.intStack[1 + vm.intSp];
			vm.intStack[vm.intSp++] = NodeCache.sumCounts(first, second, false, (byte) 12);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11144) + ')');
		}
	}

	/**
	 * Pushes {@link Client2#constantTable}'s value at the popped index.
	 */
	static final void pushConstant(ScriptVm vm, byte dummy) {
		try {
			// The index is popped and the value pushed into the same slot, so the stack depth is
			// unchanged.
			int index = vm.intStack[--vm.intSp];
			vm.intStack[vm.intSp++] = Client2.constantTable[index].value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13056) + ')');
		}
	}

	/**
	 * Pops two values off the stack and compares them, jumping by the operand number of instructions if they are not
	 * equal.
	 *
	 */
	static final void jumpIfNotEqual(ScriptVm vm, int dummy) {
		try {
			// Both longs are popped whether or not the jump happens.
			vm.longSp -= 2;
			if (vm.longStack[vm.longSp] != vm.longStack[1 + vm.longSp]) {
				// The operand at the current pc is added to pc; equal values leave pc where it
				// was.
				vm.pc += vm.constantPool[vm.pc];
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8158) + ')');
		}
	}

	public static final boolean isPowerOfTwo(int value, int dummy) {
		try {
			// value & -value keeps only the lowest set bit, which equals value only when a single
			// bit is set: 8 & -8 = 8 gives true, while 12 & -12 = 4 gives false. Zero and
			// Integer.MIN_VALUE also pass the test.
			if ((value & -value) == value) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(4590) + ')');
		}
	}

	/**
	 * Writes the value of each listed source to the reader.
	 */
	static final void initSettings(BitReader bits, int dummy) {
		try {
			// Thirty-six ints are written in statement order: thirty-four checksums plus the timer
			// value and the current limit. Moving a line changes where its value sits in the
			// output.
			bits.writeInt(ArrayOps.archive.getChecksum((byte) -114), 233063428);
			bits.writeInt(Definition.primaryFile.getChecksum((byte) -94), 986185599);
			bits.writeInt(IndexIds.pendingSound.getChecksum((byte) -91), -1745645842);
			bits.writeInt(HandlerList.sink.getChecksum((byte) -7), -307867882);
			bits.writeInt(Utf8Decoder.soundEffectArchive.getChecksum((byte) -80), 356103076);
			bits.writeInt(ObjectRenderer.renderer.getChecksum((byte) -111), 513722898);
			bits.writeInt(StatTracker.counters.getChecksum((byte) -98), -1521253411);
			bits.writeInt(Movement.position.getChecksum((byte) -35), -1182009494);
			bits.writeInt(ScriptWidgetOps.dispatcher.getChecksum((byte) -118), -696517500);
			bits.writeInt(ComponentBase.owner.getChecksum((byte) -66), -1298892299);
			bits.writeInt(Clock.source.getChecksum((byte) -94), -1396215756);
			bits.writeInt(ScriptOpcodes8.scriptCache.getChecksum((byte) -45), 488399757);
			bits.writeInt(ConfigLoader.archive.getChecksum((byte) -108), -976169863);
			bits.writeInt(MapObjectDef.sharedSprite.getChecksum((byte) -108), 730525491);
			bits.writeInt(ActionDispatcher.logSink.getChecksum((byte) -93), -1013524898);
			bits.writeInt(ItemDefinition.sharedTable.getChecksum((byte) -82), -571760236);
			bits.writeInt(RenderCache.contextFactory.getChecksum((byte) -55), -837295865);
			bits.writeInt(EntryTypeTable.sharedFile.getChecksum((byte) -21), -659161731);
			bits.writeInt(Orientation.fileStore.getChecksum((byte) -73), -243825784);
			bits.writeInt(DateFormatter.assetSource.getChecksum((byte) -79), -25753487);
			bits.writeInt(OpcodeHandlers.handler.getChecksum((byte) -124), -932739856);
			bits.writeInt(ScriptOpcodes7.handler.getChecksum((byte) -89), -1017358155);
			bits.writeInt(ModelCache5.sharedStore.getChecksum((byte) -90), 675053726);
			bits.writeInt(ScriptModeOps.dispatcher.getChecksum((byte) -120), -1221329799);
			bits.writeInt(Definition.secondaryFile.getChecksum((byte) -98), 539481972);
			bits.writeInt(BlendMode.archive.getChecksum((byte) -40), -783884733);
			bits.writeInt(SettingsTable.instance.getChecksum((byte) -10), 720169439);
			bits.writeInt(SettingDefaults.defaults.getChecksum((byte) -114), -431907021);
			bits.writeInt(MessageSender.primaryStream.getChecksum((byte) -12), -1063670881);
			bits.writeInt(CachedModel.slot.getChecksum((byte) -37), -1033593325);
			bits.writeInt(ScriptHelper.resources.getChecksum((byte) -37), -104776264);
			bits.writeInt(TileRenderer3.resourceCache.getChecksum((byte) -79), -1698627282);
			bits.writeInt(ScriptState.getTimerValue(1705514000), -2046011963);
			bits.writeInt(LoadException.currentLimit((byte) 53), 343602270);
			bits.writeInt(MessageSender.secondaryStream.getChecksum((byte) -68), -1492700633);
			bits.writeInt(ModelCache.sharedArchive.getChecksum((byte) -65), -882969575);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10160) + ')');
		}
	}

	/**
	 * Refreshes the overlay of a player-type view from the local player.
	 */
	static final void updateLocation(ObjectDefinition5 view, byte dummy) {
		try {
			// Views of any other interact type are left untouched.
			if (ObjectDefinition5.VALUE_328 == view.interactType) {
				// With no local player, only modelId and modelTag are cleared. The other overlay
				// fields keep whatever values they already had.
				if (LocalPlayerInfo.displayName == null) {
					view.modelId = 0;
					view.modelTag = 0;
				} else {
					view.zoom = 150;
					// The sine scaled by 256 lies between -256 and 256, and & 2047 wraps negatives
					// into 0..2047: a sine of -0.5 gives -128, which is stored as 1920.
					view.pitch = (int) (Math.sin(Client2.animationTime / 40.0D) * 256.0D) & 2047;
					view.modelType = 5;
					view.modelId = Client2.localPlayerIndex;
					view.modelTag = ScriptHelpers3.hashString(LocalPlayerInfo.displayName, (byte) 123);
					SoundPlayer2 effect = Client2.localPlayer.soundEffect;
					if (effect != null) {
						// An existing shape is reused and overwritten by copyFrom.
						if (view.shape == null) {
							view.shape = new TexturedRenderer();
						}

						view.modelAnimId = effect.getSoundId(1818062906);
						view.shape.copyFrom(effect, -947942211);
					} else {
						// Without a sound effect, the shape is dropped and modelAnimId keeps its
						// old value.
						view.shape = null;
					}
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14102) + ')');
		}
	}

	/**
	 * Pushes {@link ModelRegistry#timer}'s time.
	 */
	static final void pushCurrentTime(ScriptVm vm, int dummy) {
		try {
			// Pushes without popping, raising intSp by one.
			vm.intStack[vm.intSp++] = ModelRegistry.timer.time;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11378) + ')');
		}
	}

	/**
	 * Pushes the popped component's model id when its model type is 1, otherwise -1.
	 */
	static final void pushPlayerState(ScriptVm vm, byte dummy) {
		try {
			// The popped component id's slot receives the pushed result, so the stack depth is
			// unchanged.
			ObjectDefinition5 def = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) -3);
			// Any model type other than 1 pushes -1 instead of the id.
			vm.intStack[vm.intSp++] = def.modelType == 1 ? def.modelId : -1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16745) + ')');
		}
	}

	/**
	 * Sets the flipped flag from the popped value and marks the region dirty.
	 */
	static final void setFlag(ObjectDefinition5 state, EntityGroup source, ScriptVm vm, byte dummy) {
		try {
			// Only a popped 1 sets the flag; any other value clears it.
			state.flipped = vm.intStack[--vm.intSp] == 1;
			LocalizedText.markRegionDirty(state, -501234662);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9651) + ')');
		}
	}

	/**
	 * Pushes the constant pool value at the current pc.
	 */
	static final void pushLocal(ScriptVm vm, int dummy) {
		try {
			// The operand is read at pc without advancing pc or popping anything.
			vm.intStack[vm.intSp++] = vm.constantPool[vm.pc];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19523) + ')');
		}
	}
}
