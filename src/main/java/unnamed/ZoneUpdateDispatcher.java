/*
 * A script operand whose state must lie from 0 to 2, with out-of-range values reset to the default
 * that `readValue` returns (1). Two static routines drive component updates. `applyZoneUpdate`
 * turns a pending selection into a queued action and an outgoing packet. `processUpdateQueue`
 * drains two change sources once per call: it records changed ids in 32-slot ring buffers, and it
 * applies typed changes to values, names and interface components. Most component changes follow
 * the same rule: a field is written, and its region marked dirty, only when the new value differs
 * from the old one.
 */
package unnamed;

public class ZoneUpdateDispatcher extends ScriptOperand {

	static int stateActive = 1;
	public static int stateDone = 2;
	public static int stateIdle = 0;

	public ZoneUpdateDispatcher(int value, ScriptContext context) {
		super(value, context);
	}

	public final void refreshState(int dummy) {
		try {
			// Any state outside 0 to 2, including one never set, is replaced with 1.
			if (this.state < 0 || this.state > 2) {
				this.state = this.readValue(1892526868);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2101) + ')');
		}
	}

	public final boolean isVisible(int dummy) {
		return true;
	}

	@Override
	final void applyState(int value, int dummy) {
		try {
			this.state = value;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2546) + ')');
		}
	}

	public final int getState(int dummy) {
		try {
			return this.state;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25152) + ')');
		}
	}

	public ZoneUpdateDispatcher(ScriptContext context) {
		super(context);
	}

	@Override
	public final int computeMode(int value, int dummy) {
		try {
			// Returns 2 only when `value` is non-zero and the owner cache's target id is not 1. In
			// every other case, including `value` 0, it returns 1.
			return value != 0 && this.owner.cache.getTargetId(544778968) != 1 ? 2 : 1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2644) + ')');
		}
	}

	@Override
	final int readValue(int dummy) {
		return 1;
	}

	static final void applyZoneUpdate(ObjectDefinition5 component, int dummy) {
		try {
			// Nothing happens unless a reset is pending.
			if (Client2.pendingReset) {
				// A `Definition2` action is queued only when the component has extra data and the
				// child at `Client2.pendingId` exists.
				if (component.extraData != null) {
					ObjectDefinition5 target = EntityLookup.getChild(ScriptHandlers.tempIndex, Client2.pendingId, -156511736);
					if (target != null) {
						Definition2 action = new Definition2();
						action.model = component;
						action.texture = target;
						action.extra = component.extraData;
						ActionQueue.add(action, (byte) -24);
					}
				}

				// The packet is sent whenever a reset is pending, whether or not the action above
				// was queued. The receiver reads the fields in the order they are written here.
				ViewLayout packet = Transform2.createBuffer(EntityType.type3, Client2.connection.outputQueue, (byte) 35);
				packet.renderer.writeIntMasked(component.itemId, 16711935);
				packet.renderer.writeFlag(component.slot);
				packet.renderer.writeIntMasked(ScriptHandlers.tempIndex, -935068496);
				packet.renderer.writeIntMasked(component.id, -1060289644);
				packet.renderer.writeShort(Client2.pendingId, 16711935);
				packet.renderer.writeIntMasked(Client2.selectedItem, 16711935);
				Client2.connection.enqueue(packet, (byte) -64);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13662) + ')');
		}
	}

	static final void processUpdateQueue(int dummy) {
		try {
			// The first call passes true and every later call passes false, and a result of -1
			// ends the loop.
			for (int changedId = ScriptComponent.cache.evictLeastUsed(true, -2004625733); changedId != -1; changedId = ScriptComponent.cache.evictLeastUsed(false, -1890624062)) {
				ModelStore.touch(changedId, (byte) -94);
				// `& 31` wraps the index into 32 slots, so `dirtyHead` 33 writes slot 1. More than
				// 32 ids before the queue is read overwrite older entries.
				Client2.dirtyQueue[Client2.dirtyHead++ & 31] = changedId;
			}

			for (LinkableEntry change = ResourceUtil.takeFromCache((byte) 12); change != null; change = ResourceUtil.takeFromCache((byte) 12)) {
				// The kind decides which fields of `change` are used. `depth`, `rows` and
				// `columns` hold up to three values for that kind.
				int kind = change.getKind(766012260);
				long key = change.getPayload(-391880689);
				if (1 == kind) {
					ArrayTable.values[(int) key] = change.depth;
					// Writing the value also ORs that entry's marker flags into
					// `Client2.writePending`.
					Client2.writePending |= MarkerState.flags[(int) key];
					Client2.dirtyIds[Client2.dirtyTail++ & 31] = (int) key;
				} else if (2 == kind) {
					// Kind 2 replaces a name and queues its index, again in a 32-slot ring.
					NameTable.names[(int) key] = change.label;
					Client2.labelQueue[Client2.labelTail++ & 31] = (int) key;
				} else {
					ObjectDefinition5 component;
					int value;
					if (kind == 3) {
						// Only the low 32 bits of the key select the component.
						component = ScriptOps6.lookupComponent((int) key, (byte) -62);
						if (!change.label.equals(component.text)) {
							component.text = change.label;
							LocalizedText.markRegionDirty(component, 753227077);
						}
					} else if (kind == 22) {
						component = ScriptOps6.lookupComponent((int) key, (byte) -82);
						if (component.booleanFlag != (1 == change.depth)) {
							component.booleanFlag = 1 == change.depth;
							LocalizedText.markRegionDirty(component, 130202608);
						}
					} else if (4 == kind) {
						component = ScriptOps6.lookupComponent((int) key, (byte) -20);
						value = change.depth;
						int rows = change.rows;
						int columns = change.columns;
						// Any difference in type, id or tag replaces all three and clears
						// `modelData`, so the model is built again.
						if (component.modelType != value || rows != component.modelId || component.modelTag != columns) {
							component.modelType = value;
							component.modelId = rows;
							component.modelTag = columns;
							component.modelData = null;
							LocalizedText.markRegionDirty(component, 422949042);
						}
					} else if (5 == kind) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 56);
						if (component.modelAnimId != change.depth) {
							// An id of -1 removes the shape. Any other id creates the shape if
							// needed and plays that id on it.
							if (change.depth != -1) {
								if (component.shape == null) {
									component.shape = new TexturedRenderer();
								}

								component.shape.playSoundId(change.depth, -1984687950);
							} else {
								component.shape = null;
							}

							component.modelAnimId = change.depth;
							LocalizedText.markRegionDirty(component, -2102110719);
						}
					} else if (6 == kind) {
						value = change.depth;
						// expand 15-bit RGB to 24-bit RGB
						int color = ((value >> 5 & 31) << 11) + ((value >> 10 & 31) << 19) + ((value & 31) << 3);
						component = ScriptOps6.lookupComponent((int) key, (byte) -37);
						if (color != component.colour) {
							component.colour = color;
							LocalizedText.markRegionDirty(component, -37482416);
						}
					} else if (kind == 7) {
						component = ScriptOps6.lookupComponent((int) key, (byte) -71);
						boolean hidden = 1 == change.depth;
						if (hidden != component.hidden) {
							component.hidden = hidden;
							LocalizedText.markRegionDirty(component, -1924243832);
						}
					} else if (kind == 8) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 54);
						// The raw values are compared, and `zoom` is then rescaled for item
						// components.
						if (change.depth != component.yaw || change.rows != component.pitch || change.columns != component.zoom) {
							component.yaw = change.depth;
							component.pitch = change.rows;
							component.zoom = change.columns;
							if (component.itemId != -1) {
								if (component.sourceWidth > 0) {
									// The width takes precedence over the height. For example,
									// zoom 256 with `sourceWidth` 64 becomes 128. When neither
									// dimension is positive, zoom is kept as given.
									component.zoom = component.zoom * 32 / component.sourceWidth;
								} else if (component.sourceHeight > 0) {
									component.zoom = component.zoom * 32 / component.sourceHeight;
								}
							}

							LocalizedText.markRegionDirty(component, -1617809711);
						}
					} else if (kind == 9) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 49);
						if (change.depth != component.itemId || change.rows != component.itemCount) {
							component.itemId = change.depth;
							component.itemCount = change.rows;
							LocalizedText.markRegionDirty(component, 748648909);
						}
					} else if (kind == 10) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 88);
						if (component.offsetX != change.depth || change.rows != component.offsetY || component.roll != change.columns) {
							component.offsetX = change.depth;
							component.offsetY = change.rows;
							component.roll = change.columns;
							LocalizedText.markRegionDirty(component, -875934873);
						}
					} else if (11 == kind) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 37);
						// Position changes always mark the region dirty, and the modes are reset
						// to 0 so that x and y are used as given.
						component.xMode = 0;
						component.x = component.baseX = change.depth;
						component.yMode = 0;
						component.y = component.baseY = change.rows;
						LocalizedText.markRegionDirty(component, -429816482);
					} else if (kind == 12) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 43);
						value = change.depth;
						// This kind alone tolerates a missing component, and it applies only to
						// type-0 components.
						if (component != null && component.type == 0) {
							// The scroll is clamped to the range 0 to scrollHeight-height. For
							// example, 250 becomes 200 when scrollHeight is 300 and height is 100.
							// When the content is shorter than the component, the result is 0.
							if (value > component.scrollHeight - component.height) {
								value = component.scrollHeight - component.height;
							}

							if (value < 0) {
								value = 0;
							}

							if (component.scrollY * -1424956747 != value) {
								component.scrollY = value * -1915192419;
								LocalizedText.markRegionDirty(component, -1007823726);
							}
						}
					} else if (kind == 14) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 63);
						// This kind and kinds 16, 20, 21 and 17 set a field without marking any
						// region dirty.
						component.frame = change.depth;
					} else if (15 == kind) {
						// Kind 15 ignores the key and sets script runtime state.
						ScriptRuntime.ready = true;
						ScriptRuntime.activeId = change.depth;
						ScriptRuntime.pendingMode = change.rows;
					} else if (kind == 16) {
						component = ScriptOps6.lookupComponent((int) key, (byte) -2);
						component.stateValue = change.depth;
					} else if (kind == 20) {
						component = ScriptOps6.lookupComponent((int) key, (byte) -1);
						component.enabled = 1 == change.depth;
					} else if (21 == kind) {
						component = ScriptOps6.lookupComponent((int) key, (byte) -52);
						component.locked = 1 == change.depth;
					} else if (kind == 17) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 62);
						component.lodLevel = change.depth;
					} else if (kind == 18) {
						component = ScriptOps6.lookupComponent((int) key, (byte) 3);
						// The upper 32 bits of the key select the retexture slot, and the lower 32
						// bits select the component. Kind 19 does the same for recolouring.
						component.setRetexture((int) (key >> 32), (short) change.depth, (short) change.rows, -1799363747);
					} else if (19 == kind) {
						component = ScriptOps6.lookupComponent((int) key, (byte) -87);
						component.setRecolor((int) (key >> 32), (short) change.depth, (short) change.rows, 571287910);
					}
				}
			}
		} catch (RuntimeException e) {
			// A `RuntimeException` from either loop ends the processing for this call and is not
			// rethrown.
			;
		}
	}
}
