/*
 * Static script handlers and a config loader sharing a few stacks and counters. pushStringLocal
 * pops an index and pushes the record's message, or an empty string. loadConfigIds resolves
 * fourteen group ids by name from an archive into static fields. collectVisibleSlots queues up to
 * 512 scene tiles; pushCurrentValue pushes x from the active scope's entry. The constructor
 * throws, so only the static members are used.
 */
package unnamed;

public class ScriptHandlers {

	public static int[] hslToRgb;
	static int tempIndex;
	static int stackPointer = 0;
	public static int[] intStackB;
	static int counter = 0;

	ScriptHandlers() {
		throw new Error();
	}

	static final void pushStringLocal(ScriptVm state, byte unused) {
		try {
			int index = state.intStack[--state.intSp];
			Submission record = PacketCodec.getRecord(index,
					1063164911);
			// Empty rather than null, so the object stack never receives null from this handler.
			String value = "";
			if (record != null && record.message != null) {
				value = record.message;
			}
			state.objectStack[state.objectSp++] = value;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(8876) + ')');
		}
	}

	public static final void loadConfigIds(ResourceCache3 archive, int dummy) {
		try {
			// Each lookup is independent; the name comes from StringTable and the result is stored
			// even if the name is absent.
			RenderState.spriteGroup = archive.findNamedFileId(StringTable.instance.getString(-9339));
			SpriteIds.iconGroup = archive.findNamedFileId(StringTable.instance.getString(-9324));
			Engine3.groupId = archive.findNamedFileId(StringTable.instance.getString(-9307));
			LocationResolver.planeId = archive.findNamedFileId(StringTable.instance.getString(-9294));
			SpriteIds.markerGroup = archive.findNamedFileId(StringTable.instance.getString(-9277));
			SpriteIds.frameGroup = archive.findNamedFileId(StringTable.instance.getString(-9262));
			GameWindow.groupId = archive.findNamedFileId(StringTable.instance.getString(-9246));
			TileRenderer3.counterStatic = archive.findNamedFileId(StringTable.instance.getString(-9238));
			StringMatcher.groupId = archive.findNamedFileId(StringTable.instance.getString(-9232));
			SpriteIds.overlayGroup = archive.findNamedFileId(StringTable.instance.getString(-9224));
			SoundController.groupId = archive.findNamedFileId(StringTable.instance.getString(-9213));
			LocDefTable.groupId = archive.findNamedFileId(StringTable.instance.getString(-9200));
			Formatter.groupId = archive.findNamedFileId(StringTable.instance.getString(-9192));
			ResourceEntry.groupId = archive.findNamedFileId(StringTable.instance.getString(-9181));
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-9168) + ')');
		}
	}

	/**
	 * Queues at most 512 tiles. The index advances only when queueStep accepts a tile, and the
	 * method returns as soon as 512 are queued.
	 */
	static final void collectVisibleSlots(int dummy) {
		try {
			int index = 0;
			// The grid is fetched once; the scene size is re-read on every loop test.
			CollisionGrid bounds = Client2.world
					.getRenderer(-1611682495);
			for (int tileX = 0; tileX < Client2.world
					.getSceneWidth(-2029823795); tileX++) {
				for (int tileY = 0; tileY < Client2.world
						.getSceneHeight(-105400653); tileY++) {
					// x is the outer loop, so tiles are visited column by column and the 512 limit
					// keeps the earliest columns.
					if (PathStep.queueStep(bounds.tiles, index, tileX, tileY, true,
							-777988087)) {
						++index;
					}
					if (index >= 512) {
						return;
					}
				}
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(23521) + ')');
		}
	}

	static final void pushCurrentValue(ScriptVm state, byte unused) {
		try {
			// useAlternate decides which scope's entry supplies the pushed value.
			ObjectDefinition5 component = (state.useAlternate ? state.alternateScope
					: state.defaultScope).entry;
			state.intStack[state.intSp++] = component.x;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(21620) + ')');
		}
	}
}
