/*
 * Static helpers for a script VM, player markers on a map, sprite loading and exception wrapping.
 * Every method runs its body inside a try that sends any RuntimeException to wrapException with a
 * StringTable context string. wrapException folds repeated wraps into one WrappedException whose
 * message grows at each level. loadModels fills many static SpriteRenderer arrays owned by other
 * classes. drawMarkers later reads one of them, ClientStateType.typeTable, so loadModels has to
 * run first.
 */
package unnamed;

public class ErrorHelper {

	public static int size1024 = 1024;
	public static int shift9 = 9;
	public static int shift7 = 7;
	public static int size512 = 512;
	public static int mask511 = 511;
	public static int shift8 = 8;
	public static int size256 = 256;
	public static int factor2 = 2;
	public static int size128 = 128;

	static {
		Math.sqrt(131072.0D);
	}

	/**
	 * Any attempt to construct an instance throws Error, so the class works only through its
	 * static members.
	 */
	ErrorHelper() throws Error {
		throw new Error();
	}

	/**
	 * Pushes 1 when owner2.flagSetting.getBool reports true and 0 otherwise, then advances intSp
	 * by one. If the int stack is full, the array index exception is wrapped and rethrown.
	 */
	final static void pushBoolean(ScriptVm vm, short guard) {
		try {
			vm.intStack[vm.intSp++] = IntState.owner2.flagSetting.getBool(-550588042) ? 1 : 0;
		} catch (RuntimeException e) {
			throw wrapException(e, StringTable.instance.getString(21144) + ')');
		}
	}

	/**
	 * Draws one marker for each visible player on the local player's plane other than the local
	 * player. The sprite comes from ClientStateType.typeTable. Only the first count entries of
	 * indexBuffer are visited.
	 */
	final static void drawMarkers(int centerX, int centerZ, ObjectDefinition5 target, BlendSource blend, int drawX, int drawY, int guard) {
		try {
			int count = ConnectionBuffers.counter;
			int[] indices = ConnectionBuffers.indexBuffer;

			for (int index = 0; index < count; ++index) {
				Npc npc = Client2.players[indices[index]];
				// Skips null slots, entries without a model, hidden entries, the local player
				// itself and anyone on another plane.
				if (null != npc && npc.hasModel(526198823) && !npc.hidden && npc != Client2.localPlayer && npc.plane == Client2.localPlayer.plane) {
					Vector32 position = npc.getTransform().transform;
					// Offsets are in 128-unit tiles, and each coordinate is divided before the
					// subtraction: x 1000 and centerX 640 give 7 - 5 = 2. Integer division
					// truncates toward zero, so negative coordinates round up.
					int dx = (int) position.x / 128 - centerX / 128;
					int dz = (int) position.z / 128 - centerZ / 128;
					boolean isFriend = false;

					for (int i = 0; i < Client2.friendCount; ++i) {
						// A matching name counts as a friend only when its friendWorlds entry is
						// nonzero, so a listed name with world 0 is ignored.
						if (npc.name.equals(Client2.friendNames[i]) && Client2.friendWorlds[i] != 0) {
							isFriend = true;
							break;
						}
					}

					boolean isClanMember = false;

					for (int i = 0; i < SessionStateCheck.clanMemberCount; ++i) {
						// Names are compared with equals against the message field of the first
						// clanMemberCount commandHandlers entries.
						if (npc.name.equals(TileRenderer3.commandHandlers[i].message)) {
							isClanMember = true;
							break;
						}
					}

					boolean isTeammate = false;
					// typeCode 0 means no team, so two players who both have typeCode 0 are not
					// teammates.
					if (Client2.localPlayer.typeCode != 0 && npc.typeCode != 0 && npc.typeCode == Client2.localPlayer.typeCode) {
						isTeammate = true;
					}

					// The else-if chain sets priority: marked, teammate, highlighted, friend, clan
					// member, then default. A marked friend therefore draws typeTable[6], not [3].
					// typeTable needs at least eight entries, or an index past its end throws.
					if (npc.marked) {
						ScriptRunner2.drawMarker(target, blend, drawX, drawY, dx, dz, ClientStateType.typeTable[6], (byte) 52);
					} else if (isTeammate) {
						ScriptRunner2.drawMarker(target, blend, drawX, drawY, dx, dz, ClientStateType.typeTable[4], (byte) -19);
					} else if (npc.highlighted) {
						ScriptRunner2.drawMarker(target, blend, drawX, drawY, dx, dz, ClientStateType.typeTable[7], (byte) -81);
					} else if (isFriend) {
						ScriptRunner2.drawMarker(target, blend, drawX, drawY, dx, dz, ClientStateType.typeTable[3], (byte) 25);
					} else if (isClanMember) {
						ScriptRunner2.drawMarker(target, blend, drawX, drawY, dx, dz, ClientStateType.typeTable[5], (byte) -50);
					} else {
						ScriptRunner2.drawMarker(target, blend, drawX, drawY, dx, dz, ClientStateType.typeTable[2], (byte) -40);
					}
				}
			}

		} catch (RuntimeException e) {
			throw wrapException(e, StringTable.instance.getString(-15249) + ')');
		}
	}

	/**
	 * Forwards the message and the four flags to WidgetGroupRef.write, with a StringTable entry
	 * inserted between the second and third flag.
	 */
	public final static void logMessage(String message, boolean first, boolean second, boolean third, boolean fourth, byte guard) {
		try {
			WidgetGroupRef.write(message, first, second, StringTable.instance.getString(460), third, fourth, -1892115895);
		} catch (RuntimeException e) {
			throw wrapException(e, StringTable.instance.getString(467) + ')');
		}
	}

	/**
	 * Loads each sprite group from cache and turns every Sprite into a SpriteRenderer with
	 * createImageFromIndexed. The results go into a new static array sized to the group, so a
	 * rerun replaces the arrays. If a load throws partway, the arrays assigned so far hold new
	 * renderers and the later ones keep their old values.
	 */
	public final static void loadModels(RasterContext context, ResourceCache3 cache, int guard) {
		try {
			Sprite[] baseSprites = Sprite.loadAllFromGroup(cache, SpriteIds.baseGroup, 0);
			HandlerList.cachedDefs = new SpriteRenderer[baseSprites.length];

			for (int i = 0; i < baseSprites.length; ++i) {
				HandlerList.cachedDefs[i] = context.createImageFromIndexed(baseSprites[i], true);
			}

			Sprite[] overlaySprites = Sprite.loadAllFromGroup(cache, SpriteIds.overlayGroup, 0);
			DisplayMode.slots = new SpriteRenderer[overlaySprites.length];

			for (int i = 0; i < overlaySprites.length; ++i) {
				DisplayMode.slots[i] = context.createImageFromIndexed(overlaySprites[i], true);
			}

			Sprite[] frameSprites = Sprite.loadAllFromGroup(cache, SpriteIds.frameGroup, 0);
			BufferPool.pendingTasks = new SpriteRenderer[frameSprites.length];

			for (int i = 0; i < frameSprites.length; ++i) {
				BufferPool.pendingTasks[i] = context.createImageFromIndexed(frameSprites[i], true);
			}

			Sprite[] iconSprites = Sprite.loadAllFromGroup(cache, SpriteIds.iconGroup, 0);
			ScriptOperand.sprites = new SpriteRenderer[iconSprites.length];

			for (int i = 0; i < iconSprites.length; ++i) {
				ScriptOperand.sprites[i] = context.createImageFromIndexed(iconSprites[i], true);
			}

			Sprite[] badgeSprites = Sprite.loadAllFromGroup(cache, SpriteIds.badgeGroup, 0);
			TextFormatter.pending = new SpriteRenderer[badgeSprites.length];

			for (int i = 0; i < badgeSprites.length; ++i) {
				TextFormatter.pending[i] = context.createImageFromIndexed(badgeSprites[i], true);
			}

			Sprite[] symbolSprites = Sprite.loadAllFromGroup(cache, SpriteIds.symbolGroup, 0);
			RenderState.boundsArray = new SpriteRenderer[symbolSprites.length];

			for (int i = 0; i < symbolSprites.length; ++i) {
				RenderState.boundsArray[i] = context.createImageFromIndexed(symbolSprites[i], true);
			}

			// The palette shifts are drawn at random per channel and per sprite, so each call to
			// this method produces different tints.
			Sprite[] tintedSprites = Sprite.loadAllFromGroup(cache, SpriteIds.tintGroup, 0);
			OpcodeHandlers3.tintedSprites = new SpriteRenderer[tintedSprites.length];
			int tintRange = 25;

			// each sprite gets a random palette shift within +/- tintRange
			for (int i = 0; i < tintedSprites.length; ++i) {
				// Each channel offset falls in -25..24. Math.random() * 50 truncates to 0..49
				// before 25 is subtracted. The shift must happen before createImageFromIndexed so the
				// renderer gets the tinted sprite.
				tintedSprites[i].shiftPalette(-tintRange + (int) (Math.random() * tintRange * 2.0D), -tintRange + (int) (Math.random() * tintRange * 2.0D), -tintRange + (int) (Math.random() * tintRange * 2.0D));
				OpcodeHandlers3.tintedSprites[i] = context.createImageFromIndexed(tintedSprites[i], true);
			}

			Sprite[] plainSprites = Sprite.loadAllFromGroup(cache, TileRenderer3.counterStatic, 0);
			WidgetRenderer.widgetPool = new SpriteRenderer[plainSprites.length];

			for (int i = 0; i < plainSprites.length; ++i) {
				WidgetRenderer.widgetPool[i] = context.createImageFromIndexed(plainSprites[i], true);
			}

			Sprite[] markerSprites = Sprite.loadAllFromGroup(cache, SpriteIds.markerGroup, 0);
			ClientStateType.typeTable = new SpriteRenderer[markerSprites.length];
			// With a range of 12, each channel offset falls in -12..11, because Math.random() * 24
			// truncates to 0..23.
			int markerRange = 12;

			for (int i = 0; i < markerSprites.length; ++i) {
				markerSprites[i].shiftPalette(-markerRange + (int) (Math.random() * markerRange * 2.0D), -markerRange + (int) (Math.random() * markerRange * 2.0D), -markerRange + (int) (Math.random() * markerRange * 2.0D));
				ClientStateType.typeTable[i] = context.createImageFromIndexed(markerSprites[i], true);
			}

			Sprite[] dotSprites = Sprite.loadAllFromGroup(cache, SpriteIds.dotGroup, 0);
			ParticleLoader.pixelBuffers = new SpriteRenderer[dotSprites.length];
			int dotRange = 12;

			for (int i = 0; i < dotSprites.length; ++i) {
				dotSprites[i].shiftPalette(-dotRange + (int) (Math.random() * dotRange * 2.0D), -dotRange + (int) (Math.random() * dotRange * 2.0D), -dotRange + (int) (Math.random() * dotRange * 2.0D));
				ParticleLoader.pixelBuffers[i] = context.createImageFromIndexed(dotSprites[i], true);
			}

			// Only the first sprite of the flag group and of the cross group is used. Each is
			// stored as a single renderer rather than an array.
			SpriteLoader.logger = context.createImageFromIndexed(Sprite.loadFirstFromGroup(cache, SpriteIds.flagGroup, 0), true);
			WorldUpdater.eventQueue = context.createImageFromIndexed(Sprite.loadFirstFromGroup(cache, SpriteIds.crossGroup, 0), true);
			Sprite[] extraSprites = Sprite.loadAllFromGroup(cache, SpriteIds.extraGroup, 0);
			ModelCache.extraSprites = new SpriteRenderer[extraSprites.length];

			for (int i = 0; i < extraSprites.length; ++i) {
				ModelCache.extraSprites[i] = context.createImageFromIndexed(extraSprites[i], true);
			}

		} catch (RuntimeException e) {
			throw wrapException(e, StringTable.instance.getString(1631) + ')');
		}
	}

	/**
	 * Appends to the group name the string that ColorTables.toHexString returns for 16777215, then
	 * a StringTable entry.
	 */
	final static String toDisplayString(CountedEntryList list, byte guard) {
		try {
			return list.groupName + ColorTables.toHexString(16777215, -1514789129) + StringTable.instance.getString(-16289);
		} catch (RuntimeException e) {
			throw wrapException(e, StringTable.instance.getString(-16286) + ')');
		}
	}

	/**
	 * Returns the wrapper instead of throwing it, so callers write throw wrapException(...). An
	 * existing WrappedException is reused and its message grows, so a failure passing through
	 * nested helpers keeps one object with every context in order. For example, an inner message
	 * "a)" becomes "a) b)" at the next level. Any other Throwable becomes the cause of a new
	 * WrappedException.
	 */
	public final static WrappedException wrapException(Throwable cause, String context) {
		try {
			WrappedException wrapped;
			if (cause instanceof WrappedException) {
				wrapped = (WrappedException) cause;
				wrapped.message = wrapped.message + ' ' + context;
			} else {
				wrapped = new WrappedException(cause, context);
			}

			return wrapped;
		} catch (RuntimeException e) {
			throw wrapException(e, StringTable.instance.getString(46) + ')');
		}
	}
}
