/*
 * Static helpers for a script VM and the client camera. The VM helpers run a script scope, apply a
 * bitwise AND to two int-stack operands, and pass a popped component id to ComponentHandlers.
 * updateEntity sends an actor to the NPC or player option path, depending on its type.
 * adjustCamera clamps the camera tilt and wraps its angle, then samples a 9x9 tile window around
 * the look-at point to set a target camera distance. It then eases Client2.cameraDistance toward
 * that target a fraction at a time, so it must be called repeatedly to settle.
 */
package unnamed;

public class ScriptInstructions {
	public static int FLAG_B = 1;
	public static int FLAG_I3 = 2;
	public static int FLAG_Z = 4;
	public static int FLAG_BIT4 = 16;
	public static int MASK_LOW_NIBBLE = 15;
	public static int FLAG_C = 64;
	public static int FLAG_D = 1;
	public static int FLAG_F = 2;
	public static int FLAG_J = 2;
	public static int FLAG_S = 7;
	public static int FLAG_A = 8;
	public static int FLAG_E = 16;
	public static int FLAG_G = 32;
	public static int FLAG_H = 128;
	public static int FLAG_K = 256;
	public static int FLAG_L = 512;
	public static int FLAG_M = 1024;
	public static int FLAG_N = 32;
	public static int FLAG_O = 4096;
	public static int FLAG_P = 8192;
	public static int FLAG_Q = 16384;
	public static int FLAG_R = 32768;
	static float FLAG_T = 0.0F;
	public static int FLAG_U = 7;
	public static int FLAG_V2 = 262144;
	public static int FLAG_W = 524288;
	public static int FLAG_X = 3;
	public static int FLAG_Y = 1;
	public static int FLAG_LOW_I = 2;
	public static int FLAG_LOW_Z = 4;
	public static int FLAG_LOW_C = 0;
	public static int FLAG_LOW_B = 1;
	public static int FLAG_LOW_D = 2;
	public static int FLAG_LOW_F = 0;
	public static int FLAG_LOW_J = 8;
	public static int FLAG_LOW_S = 3;
	public static int FLAG_LOW_A = 65536;
	public static int FLAG_LOW_E = 1;
	public static int FLAG_LOW_G = 4;
	public static int FLAG_LOW_H = 1;
	public static int FLAG_LOW_K = 1;
	public static int FLAG_LOW_L = 2;
	public static int FLAG_LOW_M = 2;
	public static int FLAG_LOW_N = 4;
	public static int FLAG_LOW_O = 0;
	public static int FLAG_LOW_P = 1;
	public static int FLAG_LOW_Q = 2;
	public static int FLAG_LOW_R = 4;
	public static int FLAG_LOW_T = 0;
	public static int FLAG_LOW_U = 2;
	public static int FLAG_LOW_V = 4;
	public static int FLAG_LOW_W = 1;
	public static int FLAG_LOW_X = 2;
	public static int FLAG_LOW_Y = 3;
	public static int FLAG_II = 2;
	public static int FLAG_ZI = 1;
	public static int FLAG_CI = 2;
	public static int FLAG_BI = 3;
	public static float SCALE_DI = 1.0F;
	public static int FLAG_FI = 5;
	public static int FLAG_JI = 0;
	public static int FLAG_SI = 1;
	public static int FLAG_AI = 4;
	public static float SCALE_EI = 1.0F;
	public static int FLAG_GI = 32;
	public static int FLAG_HI = 5;
	public static int FLAG_KI = 131072;
	public static float SCALE_LI = 0.25F;
	public static float SCALE_MI = 1.0F;
	public static int FLAG_NI = 2048;
	static float SCALE_OI = 1.0F;
	public static int FLAG_PI = 1;
	public static int FLAG_QI = 1;
	public static int FLAG_RI = 16;
	public static int FLAG_TI = 4;
	public static int FLAG_UI = 1048576;

	public static int FLAG_VI = 0;
	public static int FLAG_WI = 4;
	public static int FLAG_XI = 8;
	public static int FLAG_YI = 2;
	public static int FLAG_LOW_II = 1;

	/**
	 * Always throws, so only the static members are used.
	 */
	ScriptInstructions() {
		throw new Error();
	}

	static final void executeScript(ScriptVm intExecutor, int opaque) {
		try {
			// If the chosen scope is null, the NullPointerException is rethrown wrapped by the
			// catch below.
			ModelLookup scope = intExecutor.useAlternate ? intExecutor.alternateScope : intExecutor.defaultScope;
			Dispatcher.dispatch(scope.entry, scope.owner, intExecutor, 783841228);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22016) + ')');
		}
	}

	static final void bitwiseAndOp(ScriptVm intExecutor, byte opaque) {
		try {
			// The deeper operand is left and the top one is right. For example, 12 & 10 pushes 8,
			// and the stack shrinks by one overall.
			intExecutor.intSp -= 2;
			int left = intExecutor.intStack[intExecutor.intSp];
			int right = intExecutor.intStack[1 + intExecutor.intSp];
			intExecutor.intStack[intExecutor.intSp++] = left & right;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13130) + ')');
		}
	}

	static final void dispatchOp(ScriptVm intExecutor, int opaque) {
		try {
			// As in the call handler, componentId >> 16 selects the slot in
			// ModelCache6.sharedSlots.
			int componentId = intExecutor.intStack[--intExecutor.intSp];
			ComponentHandlers.handle(ScriptOps6.lookupComponent(componentId, (byte)-34), ModelCache6.sharedSlots[componentId >> 16], intExecutor, (byte)7);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10032) + ')');
		}
	}

	/**
	 * An NPC (ActorRef) is refreshed only when it has a definition. A player (Npc) is always passed
	 * on. In both cases the flag is true when it is on a different plane from the local player.
	 * Other actor types are ignored.
	 */
	static final void updateEntity(Actor actor, byte opaque) {
		try {
			// Client2.localPlayer must be non-null for the plane comparisons; otherwise the
			// failure is wrapped by the catch.
			if (actor instanceof ActorRef) {
				ActorRef npc = (ActorRef) actor;
				if (npc.definition != null) {
					EntityLookup.showActorOptions(npc, npc.plane != Client2.localPlayer.plane, (byte) -64);
				}
			} else if (actor instanceof Npc) {
				Npc player = (Npc) actor;
				ChatLogger.addChatMessage(player, Client2.localPlayer.plane != player.plane, 1531362210);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13412) + ')');
		}
	}

	static final void adjustCamera(byte opaque) {
		try {
			float minZoom = 1104.0F;
			float maxZoom = 2874.0F;
			// Tilt is clamped to the range 1104 to 2874.
			if (Client2.cameraTilt < minZoom) {
				Client2.cameraTilt = minZoom;
			}

			if (Client2.cameraTilt > maxZoom) {
				Client2.cameraTilt = maxZoom;
			}

			// Wraps the angle into 0 up to, but not including, 16384; for example, 17000 becomes
			// 616 and -100 becomes 16284.
			while (Client2.cameraAngle >= 16384.0F) {
				Client2.cameraAngle -= 16384.0F;
			}

			while (Client2.cameraAngle < 0.0F) {
				Client2.cameraAngle += 16384.0F;
			}

			CollisionMap collisionMap = Client2.world.getCollision(1252790814);
			CollisionGrid mapRegion = Client2.world.getRenderer(-1611682495);
			// Each tile spans 512 world units, so a worldX of 2560 is tile 5.
			int tileX = Bookmark.worldX >> 9;
			int tileY = CameraBlend.lookAtZ >> 9;
			int adjustedHeight = ScriptOpcodes2.getTileFlags(Bookmark.worldX, CameraBlend.lookAtZ, Viewport.plane, -737895541);
			int maxHeightDiff = 0;
			// Sampling happens only when the whole window from tile-4 to tile+4 lies inside the
			// scene, which keeps every array index in range. Outside that area maxHeightDiff stays
			// 0.
			if (tileX > 3 && tileY > 3 && tileX < Client2.world.getSceneWidth(-1981660153) - 4 && tileY < Client2.world.getSceneHeight(1904630701) - 4) {
				for (int x = tileX - 4; x <= tileX + 4; ++x) {
					for (int y = tileY - 4; y <= tileY + 4; ++y) {
						int currentPlane = Viewport.plane;
						// Below the top plane, a tile for which isWalkable reports true is sampled
						// from the plane above.
						if (currentPlane < 3) {
							if (collisionMap.isWalkable(x, y, -316177210)) {
								++currentPlane;
							}
						}

						int baseHeight = 0;
						byte[][] tileHeights = Client2.world.getRegionData(currentPlane, 300700071);
						if (tileHeights != null) {
							// The & 255 reads the byte as unsigned, and * binds before <<, so the
							// value is v * 32; for example, 10 gives 320.
							baseHeight = (tileHeights[x][y] & 255) * 8 << 2;
						}

						if (mapRegion.heightMaps != null && mapRegion.heightMaps[currentPlane] != null) {
							int tileHeight = mapRegion.heightMaps[currentPlane].getHeightAt(x, y, -39) - baseHeight;
							// maxHeightDiff starts at 0, so only tiles lower than the reference
							// height raise it, and the result is never negative.
							int tileHeightDiff = adjustedHeight - tileHeight;
							if (tileHeightDiff > maxHeightDiff) {
								maxHeightDiff = tileHeightDiff;
							}
						}
					}
				}
			}

			// For example, a diff of 800 gives 200 * 1536 = 307200. A diff of 0 is lifted to the
			// lower clamp of 262144, and any diff of 2048 or more reaches the upper clamp of
			// 786432.
			int targetCameraHeight = (maxHeightDiff >> 2) * 1536;
			if (targetCameraHeight > 786432) {
				targetCameraHeight = 786432;
			}

			if (targetCameraHeight < 262144) {
				targetCameraHeight = 262144;
			}

			// Ease towards the target: faster when rising, slower when lowering
			if (targetCameraHeight > Client2.cameraDistance) {
				// For example, moving from 262144 toward 310144 adds 48000 / 24 = 2000 on this
				// call.
				Client2.cameraDistance += (targetCameraHeight - Client2.cameraDistance) / 24;
			} else if (targetCameraHeight < Client2.cameraDistance) {
				Client2.cameraDistance += (targetCameraHeight - Client2.cameraDistance) / 80;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22927) + ')');
		}
	}
}
