/*
 * Abstract timed step: refresh sleeps for the subclass's getTime when it is positive, then returns
 * apply. The static methods are script handlers and a resource loader. invokeCallback pops an id
 * and an argument and sets a slot on the local player's model at the id's index. The push and set
 * handlers work on the component in the scope chosen by useAlternate. ensureLoaded fills five
 * shared resources on demand, keeping each one once it is loaded, and returns true only when all
 * five are present.
 */
package unnamed;

public abstract class TimedResource {


	/**
	 * A positive time from getTime is slept before apply runs. apply always runs.
	 */
	final int refresh(long time) {
		try {
			long wait = getTime(-2070209737);
			if (wait > 0L) {
				LinkNode.sleepQuietly(wait);
			}

			return apply(time);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19957) + ')');
		}
	}

	abstract void reset(int dummy);

	abstract long getTime(int dummy);

	abstract int apply(long time);

	abstract long getDuration(int dummy);

	TimedResource() {}

	static final void invokeCallback(ScriptVm vm, byte dummy) {
		try {
			// The arguments are popped even when there is no appearance model.
			vm.intSp -= 2;
			int id = vm.intStack[vm.intSp];
			int argument = vm.intStack[vm.intSp + 1];
			AnimatedModelBuilder model = Client2.localPlayer.model;
			if (model != null) {
				// The defaults table is searched first and its first match wins; the ids table is
				// tried only if there is none. An id found in neither changes nothing.
				for (int index = 0; index < ModelGroupDef.defaults.length; ++index) {
					if (id == ModelGroupDef.defaults[index]) {
						model.setSlotFromLoader(index, argument, SceneSettings.fallback, -1907587275);
						return;
					}
				}

				for (int index = 0; index < ModelGroupDef.ids.length; ++index) {
					if (ModelGroupDef.ids[index] == id) {
						model.setSlotFromLoader(index, argument, SceneSettings.fallback, 909710113);
						break;
					}
				}

			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19854) + ')');
		}
	}

	static final void pushDescription(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope;
			if (vm.useAlternate) {
				scope = vm.alternateScope;
			} else {
				scope = vm.defaultScope;
			}

			ObjectDefinition5 def = scope.entry;


			if (def.description == null) {
				// A missing description is pushed as an empty string, not null.
				vm.objectStack[vm.objectSp++] = "";
			} else {
				vm.objectStack[vm.objectSp++] = def.description;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(22283) + ')');
		}
	}

	static final void setPosition(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, byte dummy) {
		try {
			// Pops two ints: the deeper one becomes scrollWidth and the top one scrollHeight.
			vm.intSp -= 2;
			definition.scrollWidth = vm.intStack[vm.intSp];
			definition.scrollHeight = vm.intStack[1 + vm.intSp];
			LocalizedText.markRegionDirty(definition, -1480345787);
			// The children are laid out again only in mode 0. Other modes only mark the region dirty.
			if (definition.type == 0) {
				ComponentLayout.update(group, definition, false, 112223880);
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18612) + ')');
		}
	}

	static final void pushTargetArray(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope;
			if (vm.useAlternate) {
				scope = vm.alternateScope;
			} else {
				scope = vm.defaultScope;
			}

			ObjectDefinition5 def = scope.entry;

			ArrayOps.process(def, vm, 761620533);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(16041) + ')');
		}
	}

	/**
	 * Each missing resource is loaded only if its child file exists, and loaded ones are kept, so
	 * repeated calls retry only what is still missing. Returns false while any of the five is
	 * absent.
	 */
	static final boolean ensureLoaded(int dummy) {
		try {
			boolean loaded = true;
			if (GameScripts.eventLog == null) {
				if (ScriptWidgetOps.dispatcher.hasChildFile(ScriptOps10.lastIndex, -457216440)) {
					GameScripts.eventLog = Sprite.loadFirst(ScriptWidgetOps.dispatcher, ScriptOps10.lastIndex);
				} else {
					loaded = false;
				}
			}

			if (BorderFrame.frame == null) {
				if (ScriptWidgetOps.dispatcher.hasChildFile(ScriptRuntime2.mouseX, -457216440)) {
					BorderFrame.frame = Sprite.loadFirst(ScriptWidgetOps.dispatcher, ScriptRuntime2.mouseX);
				} else {
					loaded = false;
				}
			}

			if (Keyframe.settings == null) {
				if (ScriptWidgetOps.dispatcher.hasChildFile(AbstractStream.modeValue, -457216440)) {
					Keyframe.settings = Sprite.loadFirst(ScriptWidgetOps.dispatcher, AbstractStream.modeValue);
				} else {
					loaded = false;
				}
			}

			if (ScriptRuntime2.textMetrics == null) {
				// This resource comes from a different archive and goes through loadArchive
				// instead of loadFirst.
				if (MapObjectDef.sharedSprite.hasChildFile(ScriptRuntime2.pendingCount, -457216440)) {
					ScriptRuntime2.textMetrics = ResourceLoader2.loadArchive(MapObjectDef.sharedSprite, ScriptRuntime2.pendingCount, -1873768956);
				} else {
					loaded = false;
				}
			}

			if (ScriptRuntime2.slots == null) {
				if (ScriptWidgetOps.dispatcher.hasChildFile(ScriptRuntime2.pendingCount, -457216440)) {
					// The same index as the previous resource is used here, but loadAll keeps
					// every sprite instead of only the first.
					ScriptRuntime2.slots = Sprite.loadAll(ScriptWidgetOps.dispatcher, ScriptRuntime2.pendingCount);
				} else {
					loaded = false;
				}
			}

			return loaded;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19957) + ')');
		}
	}
}
