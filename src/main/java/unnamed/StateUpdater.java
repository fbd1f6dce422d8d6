/*
 * Static script operations plus a per-frame loading update. pushTimestamp, findById and
 * invokeCallable either use the VM int stack or scan thread states. update lazily initialises the
 * animation types and starts a loader when there is no network handle. It also builds the status
 * text and percentage from the current animation type, forwards them to the handle, and submits
 * finished loaders in order. Errors are rethrown wrapped with a string-table message.
 */
package unnamed;

public class StateUpdater {

	StateUpdater() {
		throw new Error();
	}

	/**
	 * Pushes the 64-bit timestamp as two ints, high word first, so the low word ends on top;
	 * 0x100000005 pushes 1 and then 5.
	 */
	static final void pushTimestamp(ScriptVm vm, int dummy) {
		try {
			long timestamp = Client2.timestamp;
			int high = (int) (timestamp >> 32);
			vm.intStack[vm.intSp++] = high;
			int low = (int) (timestamp & ~0L);
			vm.intStack[vm.intSp++] = low;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(17603) + ')');
		}
	}

	/**
	 * Returns the first thread state whose state equals id, or null when none matches.
	 */
	public static final ThreadState findById(int id, int dummy) {
		try {
			ThreadState[] states = DefinitionLoader.getThreadStates((byte) 89);
			for (int index = 0; index < states.length; ++index) {
				ThreadState candidate = states[index];
				if (id == candidate.state) {
					return candidate;
				}
			}

			return null;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(20128) + ')');
		}
	}

	static final void invokeCallable(ScriptVm vm, int dummy) {
		try {
			// Pops a key and pushes the count of the sprite loaded for it, leaving the stack depth
			// unchanged.
			int key = vm.intStack[--vm.intSp];
			vm.intStack[vm.intSp++] = LinkedListIterator.linkCache
					.loadSprite(key, (short) -17718).getCount((short) -22372);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(6722) + ')');
		}
	}

	public static final void update(int dummy) {
		try {
			// Runs on the first call only: it loads the animation types, starts at the first one
			// and records the start time.
			if (ScriptState2.animationTypes == null) {
				ScriptState2.animationTypes = AnimationType.values(-664645155);
				TileRenderer3.currentState = ScriptState2.animationTypes[0];
				ScriptState2.startTime = Clock.now((byte) 1);
			}
			if (NetworkThread.handle == null) {
				RasterContext.startLoader(-418466538);
			}
			// previous is captured before getProgress, and the first branch treats the state as
			// unchanged when currentState is still the same after that call.
			AnimationType previous = TileRenderer3.currentState;
			int progress = ModelData3.getProgress((byte) -86);
			if (TileRenderer3.currentState == previous) {
				Dispatcher4.statusText = TileRenderer3.currentState.startCurve
						.getText(SynthTone.sharedPatch, -875414210);
				if (TileRenderer3.currentState.looping) {
					// Looping types interpolate between their start and end frames. Start 20, end
					// 60 and progress 50 give 20 + 40 * 50 / 100 = 40, while non-looping types
					// keep the last percent.
					ScriptState2.percent = TileRenderer3.currentState.startFrame
							+ (TileRenderer3.currentState.endFrame - TileRenderer3.currentState.startFrame)
							* progress / 100;
				}
				if (TileRenderer3.currentState.enabled) {
					Dispatcher4.statusText = Dispatcher4.statusText
							+ ScriptState2.percent + StringTable.instance.getString(-10022);
				}
			} else if (TileRenderer3.currentState == AnimationType.SPIN) {
				// Switching to SPIN drops NetworkThread.handle and sets game state 19.
				NetworkThread.handle = null;
				ActionDispatcher.setGameState(19, 732690062);
			} else {
				Dispatcher4.statusText = previous.endCurve.getText(SynthTone.sharedPatch,
						-875414210);
				if (TileRenderer3.currentState.enabled) {
					Dispatcher4.statusText = Dispatcher4.statusText + previous.endFrame
							+ StringTable.instance.getString(-10022);
				}

				ScriptState2.percent = previous.endFrame;
				if (TileRenderer3.currentState.looping || previous.looping) {
					ScriptState2.startTime = Clock.now((byte) 1);
				}
			}
			// The handle is checked again here because the SPIN branch can clear it.
			if (NetworkThread.handle != null) {
				NetworkThread.handle.update(ScriptState2.startTime,
						Dispatcher4.statusText, ScriptState2.percent,
						TileRenderer3.currentState, -130919578);
                if (ScriptState2.loaders != null) {
                    // Loaders run strictly in order. A loader is loaded and submitted only if it
                    // directly follows loaderIndex, has reached 100, game state is not 12 and the
                    // handle is ready. Each success advances loaderIndex, so later loaders can
                    // follow within the same pass.
                    for (int index = ScriptState2.loaderIndex + 1;
                         index < ScriptState2.loaders.length; ++index) {

                        if (ScriptState2.loaders[index].getFlags((byte) 31) >= 100) {
                            if (ScriptState2.loaderIndex == index - 1
                                    && 12 != Client2.gameState) {
                                if (NetworkThread.handle.isReady(-1321940215)) {
                                    try {
                                        ScriptState2.loaders[index].setCount(-1481032979);
                                    } catch (Exception exception) {
                                        ScriptState2.loaders = null;
                                        break;
                                    }

                                    NetworkThread.handle.submit(
                                            ScriptState2.loaders[index], -847859584);
                                    ++ScriptState2.loaderIndex;
                                    // Once the last loader has been submitted, loaderIndex
                                    // restarts at 0 or -1 depending on hasBaseTile. With 4
                                    // loaders, submitting index 3 sets it to 3, which triggers the
                                    // reset. The loop index keeps rising, so no loader is
                                    // revisited in the same pass.
                                    if (ScriptState2.loaderIndex >= ScriptState2.loaders.length - 1
                                            && ScriptState2.loaders.length > 1) {
                                        ScriptState2.loaderIndex = LocationRegistry.streamCache
                                                .hasBaseTile((byte) 7) ? 0 : -1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-10020) + ')');
		}
	}

}
