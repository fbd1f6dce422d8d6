/*
 * Holds a name, label and value, plus static client-frame helpers: running pending script text,
 * storing a value through the VM's scope, choosing menu text metrics and drawing the scene.
 * renderScene draws a blank fill when there is no renderer or the scene should be hidden.
 * Otherwise it advances the frame counter, updates tracked entities, fits the viewport and begins
 * the frame.
 */
package unnamed;

public class SceneRenderer2 {

	String value;

	String name;

	String label;

	SceneRenderer2(String name, String label, String value) {
		this.name = name;
		this.label = label;
		this.value = value;
	}

	/**
	 * Runs ScriptUtil2.text only when it is non-empty, logging it first, and resets the stack top
	 * after each run. With keep false the sequence and text are cleared, so the next call does
	 * nothing; with keep true the same text runs again next time.
	 */
	static final void finishSection(boolean keep, int dummy) {
		try {
			if (ScriptUtil2.text.length() != 0) {
				ResourceLoader2.logMessage(StringTable.instance.getString(15769) + ScriptUtil2.text, 1401138202);
				ScriptCaller.invoke(ScriptUtil2.text, false, keep, 1788237828);
				ScriptUtil2.stackTop = 0;
				if (!keep) {
					ScriptUtil2.sequence = 0;
					ScriptUtil2.text = "";
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(15774) + ')');
		}
	}

	static final void invokeUpdate(ScriptVm vm, int dummy) {
		try {
			// The VM's useAlternate flag picks which scope's entry and owner receive the stored
			// value.
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			EntityType.storeTypeValue(scope.entry, scope.owner, vm, (byte) -4);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10018) + ')');
		}
	}

	static final void renderScene(int x, int y, int width, int height, boolean skipEntityUpdate, int dummy) {
		try {
			if (Client2.world.getRenderer(-1611682495) == null) {
				LocDefinition.caches.drawSprite(x, y, width, height, -16777216, (byte) 7);
			} else {
				Vector32 focus = Client2.localPlayer.getTransform().transform;
				int hidden = 0;
				// Outside scene mode 3 only sceneReady decides. In mode 3 the focus must lie
				// inside the map, whose tile counts are scaled by 512 units per tile, so a width
				// of 104 admits x from 0 to 53247.
				if (3 != Client2.sceneMode) {
					if (!Client2.sceneReady) {
						hidden = 1;
					}
				} else if ((int) focus.x < 0 || (int) focus.x >= Client2.world.getSceneWidth(-2116251282) * 512 || (int) focus.z < 0 || (int) focus.z >= Client2.world.getSceneHeight(978326552) * 512) {
					hidden = 1;
				}

				if (hidden != 0) {
					LocDefinition.caches.drawSprite(x, y, width, height, -16777216, (byte) 7);
				} else {
					Client2.frameTick += 1;
					// Subtracting 256 per stance step above 1 and shifting by 9 gives a tile
					// number: x 1300 at stance 1 gives tile 2, and at stance 2 gives (1300-256)>>9
					// = 2. When both tiles match the stored pair, the pair is set to -1 and the
					// window refreshed.
					if (Client2.localPlayer != null && ((int) focus.x - (Client2.localPlayer.getStance() - 1) * 256) >> 9 == ScriptRuntime.activeId && ((int) focus.z - (Client2.localPlayer.getStance() - 1) * 256) >> 9 == ScriptRuntime.pendingMode) {
						ScriptRuntime.activeId = -1;
						ScriptRuntime.pendingMode = -1;
						Dispatcher3.refreshWindow(-1897244526);
					}

					ShortEntryReader.reset((byte) 35);
					if (!skipEntityUpdate) {
						ScriptRuntime2.updateTrackedEntities((byte) -26);
					}

					// fitViewport sets Client2.viewX, viewY, viewWidth and viewHeight, so they are
					// read only after this call.
					ViewLayout.fitViewport(x, y, width, height, true, 646093136);
					int viewX = Client2.viewX;
					int viewY = Client2.viewY;
					int viewW = Client2.viewWidth;
					int viewH = Client2.viewHeight;
					AbstractBuffer.beginFrame(viewX, viewY, (byte) -46);
					int cameraPitch;
					// The camera is rendered only in widget state 4; in any other state this
					// method draws nothing more after beginning the frame.
					if (WidgetNode.state == 4) {
						cameraPitch = (int) Client2.cameraTilt;
						// The pitch is the largest of cameraTilt, cameraDistance shifted right by 8, and
						// 128 plus the active shake amplitude.
						if ((Client2.cameraDistance >> 8) > cameraPitch) {
							cameraPitch = Client2.cameraDistance >> 8;
						}

						if (Client2.cameraShaking[4] && 128 + Client2.shakeAmplitude[4] > cameraPitch) {
							cameraPitch = 128 + Client2.shakeAmplitude[4];
						}

						int cameraYaw = Client2.angleBase + (int) Client2.cameraAngle & 16383;
						SceneCamera.renderCamera(BlockRouter.bookmarkId(), 0, 0, 0, 0, 0, 0, 0);
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15181) + ')');
		}
	}

	/**
	 * The metrics of the menu font when both it and its metrics are loaded, else those of the
	 * fallback font ByteReader.cache.
	 */
	static final TextMetrics chooseLayout(int dummy) {
		// The menu metrics are used only when the menu font is loaded too; otherwise
		// SpriteTile.tileCache is returned.
		return MenuFont.font != null && OpCode.metrics != null ? OpCode.metrics : SpriteTile.tileCache;
	}
}
