/*
 * Static client routines that run each tick or once per script opcode. updateActors walks the
 * AudioConfig entry table: it counts down each sound's delay, loads its data, computes volume and
 * pitch from the local player's position and starts a voice in the mixer. It removes finished
 * entries in place, then starts or requests the active music track. handleInput re-sorts the
 * primary menu entry list and stores the default and secondary actions in shared static fields. It
 * then either resolves clicks and hovers inside the open menu or turns button presses into
 * dispatched or deferred actions. The op methods each pop from and push to a ScriptVm's int or
 * object stacks.
 */
package unnamed;

public class WorldUpdater {
	static SpriteRenderer eventQueue;

	public int height;
	public SoundPlayer2 decoder;
	public int rotation;
	public int partIndex;
	public int activeSlot = -1;

	WorldUpdater(final Actor actor) {
		decoder = new Animator(actor, false);
	}

	/**
	 * Reads fields in a fixed wire order, which the writer must match: two unsigned bytes index
	 * the script and orientation tables, then short, short, unsigned short, unsigned short, short,
	 * nullable smart and int. An index past either table throws ArrayIndexOutOfBoundsException,
	 * which is wrapped like any other runtime failure.
	 */
	static final ScriptComponent readUnitDefinition(PacketBuffer defBuf, int i) {
		try {
			ScriptExecutor2 executor = ArrayOps.getScripts((byte) -18)[defBuf.readUnsignedByte()];
			Orientation orientation = HuffmanCodec.getDefaultTypes(2131483758)[defBuf.readUnsignedByte()];
			int boot;
			int width;
			int visibility;
			int groupId;
			int scaleX;
			int id;
			int rotation;
			boot = defBuf.readShort(1574617841);
			width = defBuf.readShort(1869006107);
			visibility = defBuf.readUnsignedShort();
			groupId = defBuf.readUnsignedShort();
			scaleX = defBuf.readShort(1992026897);
			id = defBuf.readSmartNullable(1235052657);
			rotation = defBuf.readInt(14);
			return new ScriptComponent(executor, orientation, boot, width, visibility, groupId, scaleX, id, rotation);
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9010) + ')');
		}
	}

	/**
	 * Each entry without a voice uses width as a countdown. It drops by one per call and the sound
	 * starts once it goes negative and its data is loaded. The entry is removed once width falls
	 * below -1500 for playable entries or below -10 otherwise. An entry whose data is not loaded
	 * yet is skipped with continue and retried on the next call.
	 */
	public static final void updateActors(short dummy) {
		try {
			ScriptOpcodes4.sendFocusUpdate(1548853569);
			for (int index = 0; index < AudioConfig.count; ++index) {
				final SceneNode node = AudioConfig.entries[index];
				boolean remove = false;
				if (node.skeleton == null) {
					--node.width;
					if (node.width < (node.isPlayable((byte) -38) ? -1500 : -10)) {
						remove = true;
					}
					else {
						if (node.moveType == 1 && node.animator == null) {
							node.animator = SoundEffect.loadSound(Utf8Decoder.soundEffectArchive, node.originX, 0);
							if (node.animator == null) {
								if (dummy >= 16385) {
									throw new IllegalStateException();
								}
								continue;
							}
							else {
								// Shifts the countdown by the value trimSilence returns for the
								// freshly loaded sound.
								node.width += node.animator.trimSilence();
							}
						}
						else if (node.isPlayable((byte) -25) && (node.effect == null || node.sequence == null)) {
							if (node.effect == null) {
								node.effect = BlockAudioDecoder.loadFile(ActionDispatcher.logSink, node.originX);
							}
							if (node.effect == null) {
								if (dummy >= 16385) {
									throw new IllegalStateException();
								}
								continue;
							}
							else if (node.sequence == null) {
								// Samples are decoded once at 22050 and cached on the node; a null
								// result leaves the node to retry on the next call.
								node.sequence = node.effect.decodeSamples(new int[]{ 22050 });
								if (node.sequence == null) {
									continue;
								}
							}
						}
						if (node.width < 0) {
							// 8192 is the midpoint of the 0 to 16384 range that the positional
							// code below produces, so non-positional sounds keep it.
							int pitch = 8192;
							int volume;
							if (node.height == 0) {
								// A height of 0 means non-positional: volume is speed times one
								// setting, secondary for moveType 3 and tertiary otherwise,
								// divided by 4 through >> 2.
								volume = node.speed * (3 == node.moveType ? IntState.owner2.secondary.getValue(-2143768151) : IntState.owner2.tertiary.getValue(-2142178675)) >> 2;
							}
							else if ((node.height >> 24 & 3) == Client2.localPlayer.plane) {
								// The packed height word holds the plane in bits 24-25, two
								// tile coordinates in bits 16-23 and 8-15, and the range in tiles
								// in bits 0-7. Shifting by 9 scales tiles to 512 units, so a range
								// byte of 5 gives 2560.
								final int range = (node.height & 255) << 9;
								final int localX = Client2.localPlayer.getStance() << 8;
								final Vector32 pos = Client2.localPlayer.getTransform().transform;
								// The +256 aims at the centre of the 512-unit tile, and localX
								// adds the same stance-based shift to both axes.
								final int dx = localX + (256 + ((node.height >> 16 & 255) << 9) - (int) pos.x);
								final int dz = localX + (256 + ((node.height >> 8 & 255) << 9) - (int) pos.z);
								// Manhattan distance minus one tile, so anything within 512 units
								// counts as 0 after the clamp below.
								int distance = Math.abs(dx) + Math.abs(dz) - 512;
								if (distance > range) {
									// -99999 makes the next call drop width below either removal
									// threshold, so an out-of-range sound is discarded.
									node.width = -99999;
									continue;
								}
								if (distance < 0) {
									distance = 0;
								}
								// Volume falls linearly with distance: range 2560 and distance
								// 1280 give half of the distance-0 product, before the final >> 2.
								volume = (range - distance) * IntState.owner2.mode.getValue(-2145949986) * node.speed / range >> 2;
								if (-1 != node.targetFrame) {
									final int frames = node.targetFrame;
									final int current = node.frameIndex;
								}
								if (dx != 0 || dz != 0) {
									// Multiplying atan2's radians by 2607.59 (16384 / 2π) gives a
									// 16384-unit circle, which matches the & 16383 mask; the angle
									// is offset by ActorUtil.frameCount and a quarter turn. The
									// fold below maps it onto 0 to 8192, so mirrored directions
									// give the same value.
									int angle = -ActorUtil.frameCount - (int) (Math.atan2(dx, dz) * 2607.5945876176133) - 4096 & 16383;
									if (angle > 8192) {
										angle = 16384 - angle;
									}
									int spread;
									// spread grows linearly from 8192 at distance 0 to 16384 at
									// 4096 or more.
									if (distance <= 0) {
										spread = 8192;
									}
									else if (distance >= 4096) {
										spread = 16384;
									}
									else {
										spread = 8192 + distance * 8192 / 4096;
									}
									// Subtraction binds tighter than >>, so this is (16384 -
									// spread) / 2 + spread * angle / 8192. At distance 0 the
									// result spans 4096 to 12288; at 4096 or more it spans the
									// full 0 to 16384.
									pitch = (16384 - spread >> 1) + (spread * angle) / 8192;
								}
							}
							else {
								// A sound on another plane gets volume 0, so no voice is created
								// and its countdown keeps falling until removal.
								volume = 0;
							}
							if (volume > 0) {
								IntervalEntry seq = null;
								if (1 == node.moveType) {
									seq = node.animator.toSound().resample(BlendMode2.resampler);
								}
								else if (node.isPlayable((byte) -17)) {
									seq = node.sequence;
								}
								// From here on the entry has a voice and is only checked for still
								// being linked.
								node.skeleton = PcmVoice.create(seq, node.duration, volume, pitch);
								node.skeleton.setMode(node.startY - 1);
								ColorTables.soundMixer.addChild(node.skeleton);
							}
						}
					}
				}
				else if (!node.skeleton.isLinked(-629325116)) {
					// A node whose voice is no longer linked is dropped.
					remove = true;
				}
				if (remove) {
					// Removal shifts later entries down one slot and decrements index, so the
					// entry moved into this slot is visited next.
					--AudioConfig.count;

					for (int j = index; j < AudioConfig.count; ++j) {
						AudioConfig.entries[j] = AudioConfig.entries[j + 1];
					}

					--index;
				}
			}

			// When pending is set but audio is muted, neither branch runs and pending stays set
			// for a later call.
			if (AudioConfig.pending && !AudioManager.isMuted(1966738730)) {
				// A primary setting of 0 skips playback, but pending and cache are still cleared
				// below.
				if (IntState.owner2.primary.getValue(-2143085623) != 0 && AudioConfig.activeId != -1) {
					if (ScriptOps8.cache != null) {
						EngineUtil.playTrack(StatTracker.counters, AudioConfig.activeId, 0, IntState.owner2.primary.getValue(-2142931520), false, ScriptOps8.cache, 1987085103);
					}
					else {
						ModelStore.startTrack(StatTracker.counters, AudioConfig.activeId, 0, IntState.owner2.primary.getValue(-2147082244), false, -2064254563);
					}
				}

				// The jingle flag and cache are cleared after use, so the active track is started at
				// most once by this path.
				AudioConfig.pending = false;
				ScriptOps8.cache = null;
			}
			else if (0 != IntState.owner2.primary.getValue(-2142436770) && -1 != AudioConfig.activeId && !AudioManager.isMuted(1908541019)) {
				// Without a pending jingle, a request carrying activeId is queued on the
				// connection's output instead.
				final ViewLayout layout = Transform2.createBuffer(EntityType.requestType, Client2.connection.outputQueue, (byte) 26);
				layout.renderer.setTarget(AudioConfig.activeId, -1115837876);
				Client2.connection.enqueue(layout, (byte) -48);
				// Consumed here, so the layout is attached only once per active track.
				AudioConfig.activeId = -1;
			}
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-12284) + ')');
		}
	}

	/**
	 * Does nothing while menuCooldown is non-negative. Row geometry with font metrics: a row's
	 * line is top + 20 + baseline + 1 plus one stride per row, hit strictly between baseline + 1
	 * above and topPadding below. Without metrics the line is top + 31 plus the stride, hit
	 * strictly between 13 above and 3 below, so for top 100, row 0 covers y 119 to 133.
	 */
	static final void handleInput(int i) {
		try {
			if (Client2.menuCooldown >= 0) {
				return;
			}

			TextMetrics metrics = SceneRenderer2.chooseLayout(-2096843583);

			if (!ScriptState.debugFlag) {
				// Grouped mode is forced when a selected index is set and the entry count has
				// reached it; otherwise the height test decides.
				ScriptState.isActive = ScriptState.selectedIndex != -1 && ScriptState.currentDisplay >= ScriptState.selectedIndex;

				if (!ScriptState.isActive) {
					// Header of 26 with font metrics or 22 without, plus one row stride per entry.
					// A list taller than ParameterNode.canvasHeight switches to the grouped mode.
					final int listHeight = (ScriptState.soundReady ? 26 : 22) + ScriptState.currentDisplay * (-411680299 * ScriptState.defaultSeed);
					ScriptState.isActive = listHeight > ParameterNode.canvasHeight;
				}
			}

			ScriptState.tertiaryList.clear((byte) 1);
			ScriptState.secondaryList.clear((byte) 1);

			// Entries with action 1000 or higher are left where they are. The rest are split into
			// two buckets and moved back in the order tertiary, then secondary.
			for (TextEntry e = (TextEntry) ScriptState.primaryList.peekFirst(1766612795); e != null; e = (TextEntry) ScriptState.primaryList.next(49146)) {
				final int type = e.action;

				// Only entries with y below 1000 are moved and sorted. The listed types go to
				// secondaryList and all others to tertiaryList.
				if (type < 1000) {
					e.unlink(-1460969981);
					if (59 == type || type == 2 || 8 == type || type == 17 || type == 15 || 16 == type || type == 58) {
						ScriptState.secondaryList.addLast(e);
					}
					else {
						ScriptState.tertiaryList.addLast(e);
					}
				}
			}

			ScriptState.tertiaryList.moveAllTo(ScriptState.primaryList, -72544370);
			ScriptState.secondaryList.moveAllTo(ScriptState.primaryList, -72544370);

			// head.prev is the list's last entry, which becomes secondaryTable and the default
			// target. The default target is the entry before it instead when SpriteFrame.isLoaded
			// and there are more than two entries. currentHandle is the entry before last only
			// with more than two entries. With one entry or none, all three are null.
			if (ScriptState.currentDisplay > 1) {
				if (SpriteFrame.isLoaded((byte) 41) && ScriptState.currentDisplay > 2) {
					LightingState.spriteBuffer = (TextEntry) ScriptState.primaryList.head.prev.prev;
				}
				else {
					LightingState.spriteBuffer = (TextEntry) ScriptState.primaryList.head.prev;
				}

				ScriptState.secondaryTable = (TextEntry) ScriptState.primaryList.head.prev;
				if (ScriptState.currentDisplay > 2) {
					AbstractStream.currentHandle = (TextEntry) ScriptState.secondaryTable.prev;
				}
				else {
					AbstractStream.currentHandle = null;
				}
			}
			else {
				LightingState.spriteBuffer = null;
				ScriptState.secondaryTable = null;
				AbstractStream.currentHandle = null;
			}

			// The first queued entry in entryCache supplies the pointer position; with none, the
			// live input counts are used.
			OpcodeRegistry point = (OpcodeRegistry) Client2.entryCache.peekFirst(1766612795);
			int mouseX;
			if (point != null) {
				mouseX = point.transformByte((byte) 7);
			}
			else {
				mouseX = Config.input.countA((byte) -80);
			}

			int mouseY;
			if (point != null) {
				mouseY = point.getMode(-2068489909);
			}
			else {
				mouseY = Config.input.countB((byte) -10);
			}

			// With debugFlag set, a select click is resolved against the sub-menu box first, then
			// the main menu box, and any other click is ignored.
			if (ScriptState.debugFlag) {
				if (HeapNode.canInteract(SpriteLoader.spriteSource.selectButton, point, (byte) -119)) {
					if (ScriptState.activeMode != null && mouseX >= IntrusiveList.instanceCount && mouseX <= IntrusiveList.instanceCount + LocationRegistry.counter && mouseY >= WeakCache.tickCount && mouseY <= WeakCache.tickCount + ModelCache6.sharedCount) {
						int hovered = -1;
						// This loop has no break, so where rows overlap the last matching row
						// wins; the grouped loops below stop at the first match.
						for (int row = 0; row < ScriptState.activeMode.refCount; ++row) {
							if (ScriptState.soundReady) {
								final int rowY = metrics.baseline + (WeakCache.tickCount + 20) + 1 + row * (ScriptState.defaultSeed * -411680299);
								if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
									hovered = row;
								}
							}
							else {
								final int rowY = WeakCache.tickCount + 31 + -411680299 * ScriptState.defaultSeed * row;
								if (mouseY > rowY - 13 && mouseY < rowY + 3) {
									hovered = row;
								}
							}
						}

						if (-1 != hovered) {
							int index = 0;
							LinkedListIterator iterator = new LinkedListIterator(ScriptState.activeMode.entries);
							for (TextEntry w = (TextEntry) iterator.nextNode((short) 15399); w != null; w = (TextEntry) iterator.next()) {
								if (hovered == index) {
									DisplayMode.dispatchEvent(w, mouseX, mouseY, (short) 916);
									break;
								}

								++index;
							}
						}

						// The client state is reset after a click inside the sub-menu whether or
						// not a row was hit.
						ScriptOpcodes9.resetClientState(2025307040);
						return;
					}

					if (mouseX >= ActionRouter.menuX && mouseX <= SpawnDefinition.instanceCount + ActionRouter.menuX && mouseY >= ScriptOps4.counter && mouseY <= Tooltip.height + ScriptOps4.counter) {
						if (!ScriptState.isActive) {
							int hovered = -1;
							for (int row = 0; row < ScriptState.currentDisplay; ++row) {
								if (ScriptState.soundReady) {
									// Rows are counted from the bottom here, so list index 0 is
									// drawn lowest. With 3 entries, row 0 sits two strides below
									// the top row.
									final int rowY = ScriptState.defaultSeed * -411680299 * (ScriptState.currentDisplay - 1 - row) + (1 + (metrics.baseline + (20 + ScriptOps4.counter)));
									if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
										hovered = row;
									}
								}
								else {
									final int rowY = -411680299 * ScriptState.defaultSeed * (ScriptState.currentDisplay - 1 - row) + (ScriptOps4.counter + 31);
									if (mouseY > rowY - 13 && mouseY < rowY + 3) {
										hovered = row;
									}
								}
							}

							if (-1 != hovered) {
								int index = 0;
								LinkedNodeIterator iterator = new LinkedNodeIterator(ScriptState.primaryList);
								for (TextEntry w = (TextEntry) iterator.takeNextNode(1073452729); w != null; w = (TextEntry) iterator.next()) {
									if (index == hovered) {
										DisplayMode.dispatchEvent(w, mouseX, mouseY, (short) 916);
										break;
									}

									++index;
								}
							}

							ScriptOpcodes9.resetClientState(2025307040);
							return;
						}

						int hovered = -1;
						for (int row = 0; row < ScriptState.frameCounter; ++row) {
							if (ScriptState.soundReady) {
								final int rowY = ScriptState.defaultSeed * -411680299 * row + (1 + (20 + ScriptOps4.counter + metrics.baseline));
								if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
									hovered = row;
									break;
								}
							}
							else {
								final int rowY = ScriptState.defaultSeed * -411680299 * row + (ScriptOps4.counter + 31);
								if (mouseY > rowY - 13 && mouseY < rowY + 3) {
									hovered = row;
									break;
								}
							}
						}

						if (-1 != hovered) {
							int index = 0;
							LinkedListIterator iterator = new LinkedListIterator(ScriptState.valueList);
							for (CountedEntryList group = (CountedEntryList) iterator.nextNode((short) 6300); group != null; group = (CountedEntryList) iterator.next()) {
								if (index == hovered) {
									// A group dispatches its last entry, reached through the
									// sentinel's previous link.
									DisplayMode.dispatchEvent((TextEntry) group.entries.sentinel.previous, mouseX, mouseY, (short) 916);
									ScriptOpcodes9.resetClientState(2025307040);
									return;
								}

								++index;
							}

							// Missing every row in grouped mode returns without resetting the
							// state.
							return;
						}

						return;
					}

					return;
				}

				// Without a click, the pointer is tested against each box widened by 10 pixels on
				// every side. Leaving the sub-menu margin clears its pending state, and leaving
				// the main menu margin resets the client state.
				boolean nearMenu = false;
				if (ScriptState.activeMode != null) {
					if (mouseX >= IntrusiveList.instanceCount - 10 && mouseX <= 10 + (LocationRegistry.counter + IntrusiveList.instanceCount) && mouseY >= WeakCache.tickCount - 10 && mouseY <= 10 + (ModelCache6.sharedCount + WeakCache.tickCount)) {
						nearMenu = true;
					}
					else {
						HeapNode.clearPending(1952497590);
					}
				}

				if (!nearMenu) {
					if (mouseX >= ActionRouter.menuX - 10 && mouseX <= 10 + (ActionRouter.menuX + SpawnDefinition.instanceCount) && mouseY >= ScriptOps4.counter - 10 && mouseY <= Tooltip.height + ScriptOps4.counter + 10) {
						if (ScriptState.isActive) {
							int hovered = -1;
							int groupY = -1;
							for (int row = 0; row < ScriptState.frameCounter; ++row) {
								if (ScriptState.soundReady) {
									final int rowY = 20 + ScriptOps4.counter + metrics.baseline + 1 + row * (-411680299 * ScriptState.defaultSeed);
									if (mouseY > rowY - metrics.baseline - 1 && mouseY < metrics.topPadding + rowY) {
										hovered = row;
										groupY = rowY - metrics.baseline - 1;
										break;
									}
								}
								else {
									final int rowY = 31 + ScriptOps4.counter + ScriptState.defaultSeed * -411680299 * row;
									if (mouseY > rowY - 13 && mouseY < rowY + 3) {
										hovered = row;
										groupY = rowY - 13;
										break;
									}
								}
							}

							if (hovered != -1) {
								int index = 0;
								LinkedListIterator iterator = new LinkedListIterator(ScriptState.valueList);
								for (CountedEntryList group = (CountedEntryList) iterator.nextNode((short) 26353); group != null; group = (CountedEntryList) iterator.next()) {
									if (hovered == index) {
										// Hovering a group of more than one entry expands it at
										// the top of the hovered row.
										if (group.refCount > 1) {
											MenuExpander.expand(group, groupY, 967296483);
										}
										return;
									}

									++index;
								}

								return;
							}

							return;
						}

						return;
					}

					ScriptOpcodes9.resetClientState(2025307040);
				}

				return;
			}

			final boolean primaryPressed = HeapNode.canInteract(SpriteLoader.spriteSource.primaryButton, point, (byte) -110);
			final boolean secondaryPressed = HeapNode.canInteract(SpriteLoader.spriteSource.secondaryButton, point, (byte) -117);
			boolean menuPressed = HeapNode.canInteract(SpriteLoader.spriteSource.menuButton, point, (byte) -48);
			// On layout mode 1 with more than two entries, or when the input flag is set, a
			// primary or secondary press opens the menu instead of acting.
			if ((primaryPressed || secondaryPressed) && (1 == Client2.layoutMode && ScriptState.currentDisplay > 2 || InputFlags.isSet(-1173724343))) {
				menuPressed = true;
			}

			if (menuPressed && ScriptState.currentDisplay > 0) {
				// The menu is placed at the pointer only when no input is pending; otherwise
				// offsetIndex 2 records the request.
				if (Client2.pendingInput == null && Client2.inputState == 0) {
					AbstractCanvas.placeTooltip(mouseX, mouseY, (byte) 28);
				}
				else {
					ScriptState.offsetIndex = 2;
				}
			}
			else if (secondaryPressed) {
				if (AbstractStream.currentHandle != null) {
					// A secondary press acts on currentHandle, the entry before last, when there
					// is one.
					DisplayMode.dispatchEvent(AbstractStream.currentHandle, mouseX, mouseY, (short) 916);
				}
			}
			else if (primaryPressed) {
				if (LightingState.spriteBuffer != null) {
					boolean busy = false;
					if (Client2.pendingInput != null || Client2.inputState > 0) {
						busy = true;
					}

					// When busy, the action is deferred through sharedEntry with offsetIndex 1
					// rather than dispatched now.
					if (busy) {
						ScriptState.offsetIndex = 1;
						DisplayMode2.sharedEntry = LightingState.spriteBuffer;
					}
					else {
						DisplayMode.dispatchEvent(LightingState.spriteBuffer, mouseX, mouseY, (short) 916);
					}
				}
				else if (Client2.pendingReset) {
					// A primary press with no default target closes the active item when
					// pendingReset is set.
					SpriteLoader.closeActive((byte) 4);
				}
			}

			// Cleared only once no input is pending, so a deferral set above lasts until then.
			if (Client2.pendingInput == null && Client2.inputState == 0) {
				ScriptState.offsetIndex = 0;
				DisplayMode2.sharedEntry = null;
			}

			return;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-13711) + ')');
		}
	}

	/**
	 * Runs the extra scripts of every widget that has them, each wrapped in a fresh event whose
	 * model is the widget.
	 */
	public static final void startScripts(ObjectDefinition5[] widgets, int i) {
		try {
			for (int i1 = 0; i1 < widgets.length; i1++) {
				ObjectDefinition5 widget = widgets[i1];
				if (widget.extraScripts != null) {
					Definition2 event = new Definition2();
					event.model = widget;
					event.extra = widget.extraScripts;
					OpcodeTable2.runScript(event, 2000000, (short) 3156);
				}
			}
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(6680) + ')');
		}
	}

	/**
	 * Reads the table id from constantPool at pc without advancing pc, then pops two ints: the
	 * lower is the index and the upper the value. A stack ending 3, 42 stores 42 at slot 3. The
	 * pop happens before the bounds check against intTemps[id], so a failing store still consumes
	 * both.
	 */
	static final void opStoreArray(ScriptVm scriptState, byte i) {
		try {
			int id = scriptState.constantPool[scriptState.pc];
			scriptState.intSp -= 2;
			int index = scriptState.intStack[scriptState.intSp];
			if (index < 0 || index >= scriptState.intTemps[id]) {
				throw new RuntimeException();
			}
			scriptState.intTables[id][index] = scriptState.intStack[scriptState.intSp + 1];
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(16078) + ')');
		}
	}

	/**
	 * Pops the value first and the sub-index second. Sub-indices 1 to 10 set model slot sub - 1,
	 * so 1 sets slot 0; any other sub-index is dropped after both pops.
	 */
	static final void opSetVariable(final ObjectDefinition5 widget, EntityGroup group, final ScriptVm scriptState, int i) {
		try {
			final int value = scriptState.intStack[--scriptState.intSp];
			final int sub = scriptState.intStack[--scriptState.intSp];
			if (sub >= 1) {
				if (sub <= 10) {
					widget.setModelIndex(sub - 1, value, (byte) 17);
				}
			}
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(14647) + ')');
		}
	}

	/**
	 * Reads the widget from the alternate scope when useAlternate is set, otherwise from the
	 * default scope, and pushes its id; opPushValue does the same with layer.
	 */
	static final void opPushPriority(final ScriptVm scriptState, final int i) {
		try {
			final ObjectDefinition5 w = (scriptState.useAlternate ? scriptState.alternateScope : scriptState.defaultScope).entry;
			scriptState.intStack[scriptState.intSp++] = w.id;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(22276) + ')');
		}
	}

	static final void opPushValue(ScriptVm scriptState, int i) {
		try {
			ObjectDefinition5 w = (scriptState.useAlternate ? scriptState.alternateScope : scriptState.defaultScope).entry;
			scriptState.intStack[scriptState.intSp++] = w.layer;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(8294) + ')');
		}
	}

	/**
	 * True only for modes 0 and 2.
	 */
	public static final boolean isValidMode(int mode, int i) {
		try {
			if (mode == 0 || 2 == mode) {
				return true;
			}
			return false;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(2164) + ')');
		}
	}

	/**
	 * Pops one id and pushes one value, leaving the stack depth unchanged.
	 */
	static final void opPushSetting(ScriptVm scriptState, int i) {
		try {
			int id = scriptState.intStack[--scriptState.intSp];
			ItemDef def = RenderHost.platform.getDefinition(id);
			int value;
			// The item's own value (flagC) takes precedence over useDefaultColour. Otherwise the
			// disabled value is pushed.
			if (def.flagC) {
				value = def.yOffset;
			}
			else if (def.useDefaultColour) {
				value = SpriteLoader.spriteSource.enabledValue;
			}
			else {
				value = SpriteLoader.spriteSource.disabledValue;
			}
			scriptState.intStack[scriptState.intSp++] = value;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13338) + ')');
		}
	}

	/**
	 * Uses the same scope choice as the push ops and passes that scope's entry and owner to
	 * popStringArg along with the VM.
	 */
	static final void opPushGlobal(ScriptVm scriptState, int i) {
		try {
			ModelLookup scope = scriptState.useAlternate ? scriptState.alternateScope : scriptState.defaultScope;
			ChecksumKey.popStringArg(scope.entry, scope.owner, scriptState, -735997058);
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(22269) + ')');
		}
	}

	/**
	 * Pops the top object and casts it to String; a non-String throws ClassCastException, which is
	 * wrapped like any other runtime failure.
	 */
	static final void opRunString(final ScriptVm scriptState, final int i) {
		try {
			final String string = (String) scriptState.objectStack[--scriptState.objectSp];
			ScriptHelper.sendString(string, -1578243547);
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(18362) + ')');
		}
	}
}
