/*
 * Combines a LayerFactory that forwards pixel data to delegate with static client helpers:
 * checking an archive's leading bytes, digit and leap-year tests, a full session reset, queuing a
 * music track and choosing an actor's targets. Every method except the constructor wraps a
 * RuntimeException through ErrorHelper.wrapException with a StringTable message. Script operations
 * pop and push the ScriptVm int stack, and the other methods share state only through static
 * fields of other classes.
 */
package unnamed;

public class GameStateController implements LayerFactory {
	public static int instanceCount;
	RasterContext delegate;
	static int cacheSize;

	GameStateController() {
	}

	@Override
	public final Object createLayerFromData(int[] data, int offsetX, int offsetY, int width, int height, boolean includeAlpha, int _ph) {
		try {
			return this.delegate.createImageFromPixels(data, offsetX, offsetY, width, height, includeAlpha);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15930) + ')');
		}
	}

	public static final boolean isValidArchive(byte[] bytes, int _ph) {
		try {
			PacketBuffer buffer = new PacketBuffer(bytes);
			// The first byte must be 2; any other value rejects the data without reading further.
			if (buffer.readUnsignedByte() != 2) {
				return false;
			}

			// A second byte of exactly 1 adds map definitions before the color overrides, which
			// are read in both cases.
			boolean clear = buffer.readUnsignedByte() == 1;
			if (clear) {
				MapDefinitions.loadMapDefinitions(buffer, -255751616);
			}

			ModelLoader.readColorOverrides(buffer, 1138164692);
			return true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11293) + ')');
		}
	}

	public static final boolean isDigit(char ch, int _ph) {
		try {
			return ch >= '0' && ch <= '9';
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(15901) + ')');
		}
	}

	static final void isLeapYear(ScriptVm vm, int _ph) {
		try {
			// Pops the year and pushes 1 or 0. Examples: 1500 is leap, being below 1582 and
			// divisible by 4; 1900 is not, being divisible by 100 but not 400; 2000 is; -1 is,
			// since (-1 + 1) % 4 is 0.
			int year = vm.intStack[--vm.intSp];
			boolean leap = true;
			// Julian rule before 1582, Gregorian rule from 1582 on
			if (year < 0) {
				leap = (year + 1) % 4 == 0;
			} else if (year < 1582) {
				leap = year % 4 == 0;
			} else if (year % 4 != 0) {
				leap = false;
			} else if (year % 100 != 0) {
				leap = true;
			} else if (year % 400 != 0) {
				leap = false;
			}

			vm.intStack[vm.intSp++] = leap ? 1 : 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14220) + ')');
		}
	}

	static final void resetState(int _ph) {
		try {
			ScriptOpcodes5.activeScript.clearQueue((short) 8191);
			ScriptOpcodes5.activeScript.packet.position = 0;
			ScriptOpcodes5.activeScript.currentSlot = null;
			ScriptOpcodes5.activeScript.nextSlot = null;
			ScriptOpcodes5.activeScript.spareSlot = null;
			ScriptOpcodes5.activeScript.activeSlot = null;
			ScriptOpcodes5.activeScript.writeIndex = 0;
			ScriptOpcodes5.activeScript.bytesWritten = 0;
			Client2.opCount = 0;
			LinkedListIterator.resetCaches(2108312995);
			ScriptHelpers4.resetInputState(385051775);

			// All 2048 player slots are cleared, not only those in use.
			for (int idx = 0; idx < 2048; idx++) {
				Client2.players[idx] = null;
			}

			Client2.localPlayer = null;
			// Only the first activeCount entries are visited. Entries with a null value are
			// skipped.
			for (int idx = 0; idx < Client2.activeCount; idx++) {
				Actor actor = (Actor) Client2.activeList[idx].value;
				if (actor != null) {
					actor.interactingIndex = -1;
				}
			}

			ScriptHelpers.flushQueue((byte) -61);
			WidgetNode.state = 4;
			ScriptHelpers.nextId = -1;
			HintState.hintX = -1;
			ActionDispatcher.setGameState(0, 580389189);

			for (int idx = 0; idx < 113; idx++) {
				Client2.redrawFlags[idx] = true;
			}

			UiComponent.buildInterface(-2137735375);
			TerrainHeightMap.sharedState = null;
			LandTile.timestamp = 0L;
			EntityGroup.resetState(2030440577);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10262) + ')');
		}
	}

	/**
	 * Stores the track settings in shared statics. The music state restarts at 1 (fading out), and
	 * the pending synthesizer and MouseTask.callback are dropped.
	 */
	public static final void fadeToTrack(int fadeStep, ResourceCache3 archive, int groupId, int fileId, int volume, boolean looping, int _ph) {
		try {
			TimeFormat.musicState = 1;
			TimeFormat.musicArchive = archive;
			TimeFormat.musicGroupId = groupId;
			TimeFormat.musicFileId = fileId;
			TimeFormat.pendingSynthesizer = null;
			TimeFormat.musicVolume = volume;
			ScriptUtil2.loaded = looping;
			ResourceEntry.decreaseStep = fadeStep;
			MouseTask.callback = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6555) + ')');
		}
	}

	public static final void setTargetPath(Actor actor, int[] newTargets, int delay, boolean sound, byte _ph) {
		try {
			boolean resetTargets = false;
			int idx;
			// resetTargets becomes true only when every existing target matches newTargets at the
			// same index; for old {3, 4} and new {3, 4, 5} the loop reaches the end and sets it.
			if (actor.targetIds != null) {
				idx = 0;

				while (true) {
					if (idx >= actor.targetIds.length) {
						resetTargets = true;
						break;
					}

					if (newTargets[idx] != actor.targetIds[idx]) {
						break;
					}

					idx++;
				}
			}

			SoundPlayer2 path;
			int val;
			if (resetTargets) {
				path = actor.backwardPath;
				// With unchanged targets and a sound on the path, clip type 1 rewinds it to delay
				// and type 2 clears its loop count.
				if (path.hasSound((byte) -38)) {
					val = actor.backwardPath.getSound(1190945096).clipType;
					if (1 == val) {
						path.rewind(delay, (byte) 81);
					}

					if (val == 2) {
						path.clearLoopCount(1476401100);
					}
				}
			}

			// Reused as an all-empty flag: it stays true only when every entry of newTargets is
			// -1, and then newTargets is adopted after the loop.
			resetTargets = true;

			for (idx = 0; idx < newTargets.length; idx++) {
				if (newTargets[idx] != -1) {
					resetTargets = false;
				}

				// An entry is adopted when there are no current targets, the current entry is -1,
				// or the new object's contrast is at least the current one's; adopting sets the
				// delay and, when sound is set, copies queuedFrom into queued.
				if (actor.targetIds == null || -1 == actor.targetIds[idx] || WeakCache.activeScene.getObject(newTargets[idx], (byte) -62).contrast >= WeakCache.activeScene.getObject(actor.targetIds[idx], (byte) -47).contrast) {
					actor.targetIds = newTargets;
					actor.backwardPath.setDelay(delay, -1445580533);
					if (sound) {
						actor.queued = actor.queuedFrom;
					}
				}
			}

			if (resetTargets) {
				actor.targetIds = newTargets;
				actor.backwardPath.setDelay(delay, -1445580533);
				if (sound) {
					actor.queued = actor.queuedFrom;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17030) + ')');
		}
	}
}
