/*
 * Implements IndexedLookup over a ResourceCache3. Progress reads 100 once the group is loaded and
 * the cache's load percent before that, and getEntry returns the shared ScriptOpcodes8 instance.
 * Static members hold script opcodes that pop their arguments from the VM int stack, an AWT image
 * decoder, a bulk reset of caches and scene state, floating-text drawing and a keyed string sort.
 */
package unnamed;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

public class ScriptOpcodes3 implements IndexedLookup {

	ResourceCache3 host;

	@Override
	public final int getProgress(int index) {
		try {
			return this.host.isGroupLoaded(380717281)?100:this.host.getLoadPercent((byte)4);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8259) + ')');
		}
	}

	@Override
	public final ScriptOpcodes8 getEntry(int index) {
		try {
			return ScriptOpcodes8.instance;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9442) + ')');
		}
	}

	ScriptOpcodes3(ResourceCache3 host) {
		this.host = host;
	}

	static final void runIntOp(ScriptVm vm, byte dummy) {
		try {
			// The high 16 bits of the component id pick the sharedSlots entry: 0x00050003 uses
			// slot 5.
			int componentId = vm.intStack[--vm.intSp];
			ChatCommand.setBounds(ScriptOps6.lookupComponent(componentId, (byte)-35), ModelCache6.sharedSlots[componentId >> 16], vm, 2138455691);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13496) + ')');
		}
	}

	static final void runTextureOp(ScriptVm vm, int dummy) {
		try {
			int componentId = vm.intStack[--vm.intSp];
			ChecksumKey.popStringArg(ScriptOps6.lookupComponent(componentId, (byte)14), ModelCache6.sharedSlots[componentId >> 16], vm, 1442704062);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9039) + ')');
		}
	}

	static final void runDrawOp(ScriptVm vm, int dummy) {
		try {
			// Pops four ints in push order and plays them with a fixed false and 256.
			vm.intSp -= 4;
			int firstArg = vm.intStack[vm.intSp];
			int secondArg = vm.intStack[vm.intSp + 1];
			int thirdArg = vm.intStack[vm.intSp + 2];
			int fourthArg = vm.intStack[vm.intSp + 3];
			SoundPlayer.play(firstArg, secondArg, thirdArg, fourthArg, false, 256, 1465436328);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11222) + ')');
		}
	}

	static final SpriteRenderer decodeImage(byte[] data, int dummy) {
		// A null array throws at once. A MediaTracker error or a negative size also throws. Pixels
		// are grabbed row by row, width times height ints with scan width equal to width.
		try {
			if(data == null) {
				throw new RuntimeException("");
			} else {
				// retry until image loading is not interrupted
				while (true) {
					try {
						Image image = Toolkit.getDefaultToolkit().createImage(data);
						MediaTracker mediaTracker = new MediaTracker(ResourceEntry.applet);
						mediaTracker.addImage(image, 0);
						mediaTracker.waitForAll();
						int width = image.getWidth(ResourceEntry.applet);
						int height = image.getHeight(ResourceEntry.applet);
						if(mediaTracker.isErrorAny() || width < 0 || height < 0) {
							throw new RuntimeException("");
						}

						int[] pixels = new int[width * height];
						PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
						pixelGrabber.grabPixels();
						return LocDefinition.caches.createAlphaImage(pixels, 0, width, width, height, 708696378);
					} catch (InterruptedException e) {
						// The whole decode starts over with a new Image.
						;
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1423) + ')');
		}
	}

	public static final void resetGameState(boolean keepCaches, int dummy) {
		// With keepCaches true, only the counter and the menu state below are reset.
		try {
			if(!keepCaches) {
				SoundCache.sharedPool.clear((byte)90);
				EntityDefinition3.sharedCache.reset(-176522889);
				MapDataCache.store.flush((byte)-92);
				Client2.world.getTextureStore(1825433072).reset(1390466939);
				ProfileStore.sharedCache.clearAll(-862794511);
				RenderHost.platform.reset((short)23106);
				WeakCache.activeScene.clear(-726986844);
				ScriptNode.scriptRegistry.clearCaches(-2092821995);
				TileKey2.tileCache.reset(755423550);
				NodeHashTable.sharedState.reset(-134753684);
				ConfigTypes.loader.clearEntries(1929779125);
				ZoneCache.store.reset((byte)104);
				Viewport.store.clear(-1223470139);
				MovementPath.regionStore.flush((byte)63);
				ObjectSpawn.archiveCache.clearCache(-1850735168);
				FieldFormat.cache.reset((byte)115);
				TileKey.keyCache.reset(478354698);
				DateFormatter.stateStore.clearCache(-1692960093);
				StreamLoader.sharedState.clearCache((byte)-6);
				SpriteRenderer3.instance.clear((short)26025);
				LocDefTable.cache.reset((byte)10);
				InterpreterOps.sharedState.reset((byte)37);
				ResourceArchive.sharedCache.clearAll((short)16742);
				IndexEntry.flushBuffers((byte)-99);
				ScriptUtil2.resetCaches(1407497429);
				Definition.loader.clearCache(575838917);
				FieldFormat.clearModelCache((byte)-57);
				// The block table is emptied, and reservedBlocks zeroed, only when sharedCache is not
				// DisplayMode.none.
				if(ScriptExecutor.sharedCache != DisplayMode.none) {
					for (int index = 0; index < MenuHelper.byteTable.length; index++) {
						MenuHelper.byteTable[index] = null;
					}

					Client2.reservedBlocks = 0;
				}

				Client2.world.getLandscape((byte)31).clearCaches((byte)24);
				DisplayMode.flush((byte)-90);
				AudioState.reset(-1075754274);
				PipedStreamWriter.resetRenderer(-1407310804);
				PathStep.reset((byte)-26);
				ScriptVarOps.sharedTable.clear();
				Client2.timers.clear();
				Client2.sceneState.clear();
				Client2.sceneCache.clear();
				ScriptState.valueTable.clear();
			}

			ConditionMatcher.resetCounter(1675886592);
			OptionType.clearMenuState(-707841245);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25165) + ')');
		}
	}

	static final void runGraphicsOp(ScriptVm vm, byte dummy) {
		try {
			ModelLookup scope = vm.useAlternate?vm.alternateScope:vm.defaultScope;
			PixelBuffer.setAnimationFrame(scope.entry, scope.owner, vm, (byte)24);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14675) + ')');
		}
	}

	static final void drawSprites(int xOffset, int yOffset, int dummy1, int dummy2, int dummy3, int dummy4, int dummy5) {
		// Floating texts that have expired are unlinked while the list is being walked.
		try {
			ScriptOps4 entry = (ScriptOps4)Client2.floatingTexts.peekFirst(-16777216);

			while (entry != null) {
				// expired entries are unlinked, the rest are projected and drawn
				if(Client2.currentTick >= entry.expiryTick) {
					entry.unlink(1699061251);
				} else {
					// Height and flags are turned into fine units at the tile centre, so a height
					// of 3 gives 256 + 3 * 512 = 1792.
					ScriptExecutor2.drawSprite(entry.depth, 256 + (entry.height << 9), 256 + (entry.flags << 9), entry.offset * 2, -549885479);
					int screenX = (int)(xOffset + Client2.playerPos[0]);
					int screenY = (int)(yOffset + Client2.playerPos[1]);
					// The OR forces full alpha on the label colour.
					ByteReader.cache.drawText(entry.label, screenX, screenY, entry.color | -16777216, 0, 8619684);
				}

				entry = (ScriptOps4)Client2.floatingTexts.next(1278684124);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14963) + ')');
		}
	}

	public static final void sortStringsByKey(String[] keys, short[] values, int dummy) {
		try {
			// Sorts the whole array, keeping values in step with keys. An empty array gives the
			// range 0 to -1.
			QuadInts.sortByKey(keys, values, 0, keys.length - 1, 2094440127);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8259) + ')');
		}
	}

}
