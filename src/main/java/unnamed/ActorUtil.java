/*
 * Loads a sprite from an archive by a config id and, once loaded, draws it scaled to fill the
 * screen area without distorting it. It also holds script handlers that move values between the VM
 * int stack and component fields, and a file reader. The largest part is a per-tick actor update:
 * it advances movement, sends actors that stray too near the map edge back to their start tile,
 * then updates rotation and paths and applies an orientation frame. The view field is assigned
 * only in onChannel, so onToggle(true) needs onChannel to have run first; isReady says whether the
 * archive can supply the file.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public class ActorUtil implements ChannelListener {
	ResourceCache3 dataArchive;
	IdEntry config;
	public static int frameCount;
	/**
	 * Null until onChannel loads it from dataArchive under config.id.
	 */
	SpriteRenderer view;

	ActorUtil(ResourceCache3 dataArchive, IdEntry config) {
		this.dataArchive = dataArchive;
		this.config = config;
	}

	@Override
	public final void onToggle(boolean enabled, byte i) {
		try {
			if (enabled) {
				// Each axis takes the larger of the live canvas size and the fixed size, so the
				// image is never fitted to less than the fixed layout.
				int width = (MiscUtil.canvasWidth > Client2.fixedWidth ? MiscUtil.canvasWidth : Client2.fixedWidth);
				int height = (ParameterNode.canvasHeight > Client2.fixedHeight ? ParameterNode.canvasHeight : Client2.fixedHeight);
				int imageWidth = view.getSize();
				int imageHeight = view.getHeight();
				int x = 0;
				int drawWidth = width;
				// Fits to the full width first and centres vertically; example: a 200x100 image on
				// an 800x600 area gives drawHeight 800*100/200 = 400 and y 100.
				int drawHeight = width * imageHeight / imageWidth;
				int y = (height - drawHeight) / 2;
				// If fitting to the width overflows the height, the image is fitted to the height
				// and centred horizontally instead; example: a 100x200 image on 800x600 gives
				// drawHeight 1600, so drawWidth becomes 300 and x 250.
				if (drawHeight > height) {
					y = 0;
					drawHeight = height;
					drawWidth = imageWidth * height / imageHeight;
					x = (width - drawWidth) / 2;
				}
				view.drawBox(x, y, drawWidth, drawHeight);
			}
		} catch (RuntimeException runtimeexception) {
			// Runtime failures are rethrown wrapped with a looked-up label; the other methods here
			// follow the same pattern.
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(15798) + ')'));
		}
	}

	@Override
	public final boolean isReady(int i) {
		try {
			// True once the archive holds the child file for config.id, which is what onChannel
			// then loads.
			return dataArchive.hasChildFile(config.id, -457216440);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(-9990) + ')'));
		}
	}

	@Override
	public final void onChannel(int i) {
		try {
			view = SpotRenderer.loadCachedDef(dataArchive, config.id, (byte) -105);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(8355) + ')'));
		}
	}

	/**
	 * Consumes exactly one int from the VM stack; actionInput is not read.
	 */
	static final void setProcessInt(ObjectDefinition5 child, EntityGroup actionInput, ScriptVm state, int i) {
		try {
			child.processInt = state.intStack[--state.intSp];
			LocalizedText.markRegionDirty(child, -2049323512);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(14722) + ')'));
		}
	}

	/**
	 * Pops the value first, then the index. The index is 1-based on the stack. Only model type 6
	 * is accepted.
	 */
	static final void setArrayElement(ObjectDefinition5 child, ScriptVm state, int i) {
		try {
			int value = state.intStack[--state.intSp];
			// The stack holds a 1-based index; example: a stored 3 writes vertexIndices[2].
			int index = state.intStack[--state.intSp] - 1;
			// Both operands are already popped when this check throws, so a rejected call still
			// shrinks the stack by two.
			if (child.modelType != 6)
				throw new RuntimeException("");
			ScriptDef config = ProfileStore.sharedCache.loadModel(child.modelId, -1577596397);
			// modelData is created on the first write and reused after that, while packedId is
			// refreshed on every write.
			if (child.modelData == null)
				child.modelData = new ModelData4(config, true);
			child.modelData.packedId = ScriptOpcodes6.nextId(1726426173);
			// The bound comes from the definition's primaryIds, not from vertexIndices.
			if (index < 0 || index >= config.primaryIds.length)
				throw new RuntimeException(index + "");
			child.modelData.vertexIndices[index] = value;
			LocalizedText.markRegionDirty(child, 649700405);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(13570) + ')'));
		}
	}

	static final void pushMemberFlag(ScriptVm state, byte i) {
		try {
			// A null target pushes 0 rather than failing; exactly one int is pushed.
			state.intStack[state.intSp++] = Client2.localPlayer.target != null && Client2.localPlayer.target.active ? 1 : 0;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(8348) + ')'));
		}
	}

	/**
	 * Reads exactly length bytes into a new array. Any IOException yields null instead of a partial
	 * array.
	 */
	static final byte[] readFileBytes(File file, int length, int unused) {
		try {
			// A negative length throws while the array is created; that failure is wrapped, not
			// turned into null.
			byte[] data = new byte[length];
			WeakCache.readFileFully(file, data, length, 1833251010);
			return data;
		} catch (IOException ioexception) {
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(15798) + ')'));
		}
	}

	static final void updateMapRegion(Actor mob, boolean doMove, int i) {
		try {
			// regionId and cacheSize keep their unset defaults unless normal path movement runs
			// this tick.
			int regionId = BlendMode2.UNSET.value;
			int cacheSize = 0;
			// Only one of three phases runs: before forceStartCycle, from then through
			// forceEndCycle, or normal path movement once both have passed.
			if (mob.forceStartCycle > Client2.currentTick) {
				PingThread.updateActorMovement(mob, -455530754);
			} else if (mob.forceEndCycle >= Client2.currentTick) {
				ChannelReset.update(mob, -1562807680);
			} else {
				PlayerPosition.move(mob, doMove, 365613015);
				regionId = MapRegion.regionId;
				cacheSize = GameStateController.cacheSize;
			}
			Vector32 position = mob.getTransform().transform;
			// Positions are 512 units per tile. Any actor within one tile of the map edge is sent
			// back to the centre of its start tile. Example: pathX[0]=10 with stance 1 gives x =
			// 5120 + 256 = 5376.
			if ((int) position.x < 512 || (int) position.z < 512 || (int) position.x >= 512 * (Client2.world.getSceneWidth(-2045914503) - 1) || (int) position.z >= 512 * (Client2.world.getSceneHeight(2070989013) - 1)) {
				mob.backwardPath.playSoundId(-1, -1660674133);
				for (int slot = 0; slot < mob.effects.length; slot++) {
					mob.effects[slot].activeSlot = -1;
					mob.effects[slot].decoder.playSoundId(-1, -1698848994);
				}
				mob.targetIds = null;
				mob.forceStartCycle = 0;
				mob.forceEndCycle = 0;
				regionId = BlendMode2.UNSET.value;
				cacheSize = 0;
				mob.setPosition(mob.pathX[0] * 512 + mob.getStance() * 256, position.y, 512 * mob.pathZ[0] + mob.getStance() * 256);
				mob.resetTimers(229400295);
			}
			// The local player gets a wider margin of 12 tiles (6144 = 12 * 512) on each side and
			// the same reset; regionId and cacheSize are cleared, so the later steps see no
			// region.
			if (Client2.localPlayer == mob
					&& ((int) position.x < 6144 || (int) position.z < 6144 || (int) position.x >= 512 * (Client2.world.getSceneWidth(-2000317727) - 12) || (int) position.z >= 512 * (Client2.world.getSceneHeight(52673101) - 12))) {
				mob.backwardPath.playSoundId(-1, -1994577841);
				for (int slot = 0; slot < mob.effects.length; slot++) {
					mob.effects[slot].activeSlot = -1;
					mob.effects[slot].decoder.playSoundId(-1, -2027122238);
				}
				mob.targetIds = null;
				mob.forceStartCycle = 0;
				mob.forceEndCycle = 0;
				regionId = BlendMode2.UNSET.value;
				cacheSize = 0;
				mob.setPosition(mob.pathX[0] * 512 + mob.getStance() * 256, position.y, 512 * mob.pathZ[0] + mob.getStance() * 256);
				mob.resetTimers(1590910009);
			}
			// These steps run after any reset, so they work on the corrected position and the
			// cleared region values.
			int rotation = BlendMode.updateRotation(mob, 1199726988);
			NodeTable.updatePaths(mob, -1145965611);
			WindowedBuffer.applyMoveDirection(mob, regionId, cacheSize, rotation, -830154452);
			DisplayMode2.updateLinks(mob, regionId, 1842586894);
			TextAttributes.tickEntities(mob, (byte) 27);
			// The frame is acquired for this call and released right after applyFrame; the three
			// current angles are converted to radians first.
			Frame2 frame = Frame2.acquire();
			frame.setRotation(TrigTable.toRadians(mob.direction.getCurrent((byte) 0)), TrigTable.toRadians(mob.pitchLean.getCurrent((byte) 0)), TrigTable.toRadians(mob.turnLean.getCurrent((byte) 0)));
			mob.applyFrame(frame);
			frame.release();
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, (StringTable.instance.getString(-13003) + ')'));
		}
	}
}
