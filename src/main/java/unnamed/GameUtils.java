/*
 * Static helpers for scripts, networking, audio and rendering. They cover a linear lookup over
 * script categories and a fixed run of settings writes that ends by marking the client ready. They
 * also cover a bounded append to AudioConfig's entry table, VM operations on a ScriptVm's stacks,
 * a player action packet chosen by name, and a staged music loader. Each method has an outer catch
 * that rethrows RuntimeException through ErrorHelper.wrapException with a StringTable message.
 * initLoader keeps its progress in TimeFormat, ModelInfo, NetworkGlobals and MapLoader statics
 * between calls and clears them once a load finishes.
 */
package unnamed;

public class GameUtils {
    public Tooltip worldState = new Tooltip();
    public static int bitMask = 8191;

    public final static UiReset findById(int id, byte unused) {
		try {
			UiReset[] resets = ScriptOps5.getCategories((byte)6);

			// Scans in array order and returns the first reset whose id matches, so with duplicate
			// ids the earlier one wins; no match gives null rather than an exception.
			for (int index = 0; index < resets.length; ++index) {
				UiReset reset = resets[index];
				if (id == reset.id) {
					return reset;
				}
			}

			return null;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(25133) + ')');
		}
    }

    public final static void resetRenderState(boolean unusedFlag, int unused) {
		try {
			// Each process call writes one setting of IntState.owner2 with its second argument;
			// most become 0, while settingP, settingQ and settingLow become 1 and settingR becomes
			// 2.
			IntState.owner2.process(IntState.owner2.settingP, 1, -88613435);
			IntState.owner2.process(IntState.owner2.settingQ, 1, -1737662716);
			IntState.owner2.process(IntState.owner2.settingZ, 0, -1276472095);
			IntState.owner2.process(IntState.owner2.settingG, 0, 1091201372);
			IntState.owner2.process(IntState.owner2.settingI, 0, 768834217);
			IntState.owner2.process(IntState.owner2.settingV, 0, -439702695);
			IntState.owner2.process(IntState.owner2.settingE, 0, 574040425);
			IntState.owner2.process(IntState.owner2.settingM, 0, 225296186);
			IntState.owner2.process(IntState.owner2.settingA, 0, -333444087);
			IntState.owner2.process(IntState.owner2.settingH, 0, 588304620);
			IntState.owner2.process(IntState.owner2.settingL, 0, -1305346186);
			IntState.owner2.process(IntState.owner2.settingY, 0, -1914273282);
			IntState.owner2.process(IntState.owner2.settingB, 0, -1475894438);
			IntState.owner2.process(IntState.owner2.settingD, 0, -502768695);
			IntState.owner2.process(IntState.owner2.settingO, 0, 474163397);
			// This setting takes its value from OpcodeType.ZERO rather than a literal.
			IntState.owner2.process(IntState.owner2.tierSlot, OpcodeType.ZERO.typeId, -782084930);
			IntState.owner2.process(IntState.owner2.settingF, 0, 302731106);
			IntState.owner2.process(IntState.owner2.settingT, 0, 1005723133);
			PriorityRules.initialize(1113089752);
			IntState.owner2.process(IntState.owner2.settingR, 2, 55764026);
			IntState.owner2.process(IntState.owner2.settingLow, 1, 777762630);
			TypeFilter.refreshFlags(-982122818);
			Client2.world.getLandscape((byte)2).requestRedraw(-338889856);
			// ready is set last, so if any earlier step throws, the exception is wrapped and ready
			// keeps its previous value.
			Client2.ready = true;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(12933) + ')');
		}
    }

    public final static SceneNode addEntry(int id, int amount, int delay, int positionX, int positionY, int radius, int unused) {
		try {
			// Disabled by setting, empty, or the entry table (50 slots) is full
			if (IntState.owner2.settingS.getValue(-2146999869) == 0) {
				return null;
			} else if (amount == 0) {
				return null;
			} else if (AudioConfig.count >= 50) {
				return null;
			} else if (id == -1) {
				return null;
			} else {
				SceneNode entry = new SceneNode((byte)1, id, amount, delay, positionX, positionY, radius, null);
				// Stores at the current count and then increments it; with count at 49 the entry
				// lands in slot 49, count becomes 50 and the next call returns null.
				AudioConfig.entries[AudioConfig.count++] = entry;
				return entry;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10929) + ')');
		}
    }

    final static TileType[] getModes(int unused) {
		try {
			// A new array is built on every call, so a caller can change its copy without
			// affecting others; callers that index into it rely on this order of fourteen types.
			return new TileType[] {TileType.MUD_TYPE, TileType.EMPTY_TYPE, TileType.VOID_TYPE, TileType.LAVA_TYPE, TileType.SNOW_TYPE, TileType.SAND_TYPE, TileType.FLOOR_TYPE, TileType.BRIDGE_TYPE, TileType.ICE_TYPE, TileType.ROCK_TYPE, TileType.DEFAULT_TILE, TileType.GRASS_TYPE, TileType.WATER_TYPE, TileType.FOREST_TYPE};
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(6769) + ')');
		}
    }

    final static void pushFieldValue(ScriptVm vm, int unused) {
		try {
			// The operand is read from constantPool at the current pc without advancing pc, and
			// vm.script must be an ActorRef or the cast fails and the exception is wrapped.
			int index = vm.constantPool[vm.pc];
			vm.intStack[vm.intSp++] = ((ActorRef)vm.script).cache.getBitField(index, (byte)-36);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(21038) + ')');
		}
    }

    final static void callNamedStatic(ScriptVm vm, int unused) {
		try {
			// Pops two strings at once: after the decrement the lower slot is the first argument
			// and the slot above it the second, so objectSp 5 becomes 3 and slots 3 and 4 are
			// read.
			vm.objectSp -= 2;
			AbstractTextRenderer.setDialogMessage((String)vm.objectStack[vm.objectSp], (String)vm.objectStack[vm.objectSp + 1], 1069612159);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(10284) + ')');
		}
    }

    public final static void sendPlayerAction(int action, String name, int unused) {
		try {
			int count = ConnectionBuffers.counter;
			int[] indexes = ConnectionBuffers.indexBuffer;
			boolean found = false;

			for (int index = 0; index < count; ++index) {
				Npc player = Client2.players[indexes[index]];
				// Null slots, the local player and actors without a baseName are skipped; names
				// compare ignoring case, and only the first match is acted on.
				if (player != null && Client2.localPlayer != player && player.baseName != null && player.baseName.equalsIgnoreCase(name)) {
					EntityType type = null;
					// Actions 1, 4, 5, 6, 7 and 9 each choose a packet type; any other action
					// still counts as a match and ends the scan, but sends nothing.
					if (action == 1) {
						type = EntityType.type42;
					} else if (4 == action) {
						type = EntityType.type17;
					} else if (action == 5) {
						type = EntityType.type77;
					} else if (6 == action) {
						type = EntityType.type49;
					} else if (7 == action) {
						type = EntityType.type51;
					} else if (9 == action) {
						type = EntityType.type56;
					}

					if (type != null) {
						ViewLayout packet = Transform2.createBuffer(type, Client2.connection.outputQueue, (byte)102);
						packet.renderer.writeByte(0);
						// The packet targets the actor's index in Client2.players, not its position
						// in the scan.
						packet.renderer.writeShortOffset(indexes[index]);
						Client2.connection.enqueue(packet, (byte)-127);
					}

					found = true;
					break;
				}
			}

			// When no player matched, a game message shows the localized text followed by the
			// name.
			if (!found) {
				AbstractTextRenderer.addGameMessage(4, LocalizedText.text.getText(SynthTone.sharedPatch, -875414210) + name, (byte)-70);
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(16255) + ')');
		}
    }

    final static int getSlotValue(ObjectDefinition5 widget, int slot, int unused) {
		try {
			// Returns -1 when hasBitAt(slot) is false and there is no optionCache, or when the
			// slot is past the array. For example, with three model indexes, slot 3 gives -1. The
			// slot must not be negative.
			return !Client2.getComponentSettings(widget).hasBitAt(slot, (byte)-58) && widget.optionCache == null ? -1 : (widget.modelIndexArray != null && widget.modelIndexArray.length > slot ? widget.modelIndexArray[slot] : -1);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13205) + ')');
		}
    }

    public final static boolean initLoader(int unused) {
		try {
			try {
				if (TimeFormat.musicState != 2) {
					return false;
				} else {
					// The sequence is loaded once and kept in ModelInfo.sharedCache across calls;
					// if it isn't available yet the method returns false with musicState still 2,
					// so a later call retries.
					if (ModelInfo.sharedCache == null) {
						ModelInfo.sharedCache = MidiSequence.create(TimeFormat.musicArchive, TimeFormat.musicGroupId, TimeFormat.musicFileId);
						if (ModelInfo.sharedCache == null) {
							return false;
						}
					}

					if (NetworkGlobals.glyphCache == null) {
						NetworkGlobals.glyphCache = new GlyphFontCache(TimeFormat.dateCache, TimeFormat.clockCache);
					}

					MidiSynthesizer synthesizer = TimeFormat.musicSynthesizer;
					if (TimeFormat.pendingSynthesizer != null) {
						synthesizer = TimeFormat.pendingSynthesizer;
					}

					// A false from prepareNotes leaves every staged field in place, so the next
					// call resumes from here.
					if (!synthesizer.prepareNotes(ModelInfo.sharedCache, TimeFormat.layoutCache, NetworkGlobals.glyphCache, 22050, -1561598857)) {
						return false;
					} else {
						TimeFormat.musicSynthesizer = synthesizer;

						TimeFormat.musicSynthesizer.releaseAll(-389032580);
						// A positive DisplayMode.sharedValue moves to state 3 with the volume
						// capped at musicVolume, so 200 against 128 gives 128; otherwise the state
						// becomes 0 at musicVolume.
						if (DisplayMode.sharedValue > 0) {
							TimeFormat.musicState = 3;
							TimeFormat.musicSynthesizer.setMasterVolume(DisplayMode.sharedValue > TimeFormat.musicVolume ? TimeFormat.musicVolume : DisplayMode.sharedValue, 1723899960);

							for (int channel = 0; channel < BaseSprite.sharedBuffer.length; ++channel) {
								TimeFormat.musicSynthesizer.setChannelGain(channel, BaseSprite.sharedBuffer[channel], -1005144329);
								BaseSprite.sharedBuffer[channel] = 255;
							}
						} else {
							TimeFormat.musicState = 0;
							TimeFormat.musicSynthesizer.setMasterVolume(TimeFormat.musicVolume, 1701699390);

							for (int channel = 0; channel < BaseSprite.sharedBuffer.length; ++channel) {
								TimeFormat.musicSynthesizer.setChannelGain(channel, BaseSprite.sharedBuffer[channel], 195931719);
								BaseSprite.sharedBuffer[channel] = 255;
							}
						}

						// Playback starts only when no pending synthesizer was used; a positive
						// MapLoader.stamp starts the sequence from that stamp, otherwise from the
						// beginning.
						if (TimeFormat.pendingSynthesizer == null) {
							if (MapLoader.stamp > 0L) {
								TimeFormat.musicSynthesizer.startSequence(ModelInfo.sharedCache, ScriptUtil2.loaded, true, MapLoader.stamp);
							} else {
								TimeFormat.musicSynthesizer.startPlayback(ModelInfo.sharedCache, ScriptUtil2.loaded, (byte)22);
							}

							if (MouseTask.callback != null) {
								MouseTask.callback.advance(983998013);
							}
						}

						if (TimeFormat.calendarState != null) {
							TimeFormat.calendarState.setSink(TimeFormat.musicSynthesizer, 1142164638);
						}

						ModelInfo.sharedCache = null;
						NetworkGlobals.glyphCache = null;
						TimeFormat.musicArchive = null;
						MapLoader.stamp = 0L;
						TimeFormat.pendingSynthesizer = null;
						MouseTask.callback = null;
						return true;
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				TimeFormat.musicSynthesizer.reset((byte)10);
				ScriptHandlers2.resetCaches(-1412773251);
				return false;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-13951) + ')');
		}
    }

    final static void clearStack(ScriptVm vm, int unused) {
		try {
			ScriptOps11.restoreState(1193411158);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(17774) + ')');
		}
    }
}
