/*
 * Holds a ScriptOperand state that is kept within 0..4 and reset to 0 when out of range.
 * routeAroundBlock runs only while the settings mode is 2. It first stamps a marker byte into one
 * column of layer data on all four planes. Then, unless the viewport is on plane 3, it looks for
 * the first tile with collision flag bit 4 on the way toward a destination and queues a PathStep
 * there. The destination is the local player's position or the hint position. sendMessage posts a
 * text-only record.
 */
package unnamed;

public class RouteFinder extends ScriptOperand {

	public static int MODE_ONE;
	public static int MODE_THREE;
	public static int MODE_FOUR;
	public static int MODE_ZERO;
	public static int MODE_TWO;

	static {
		MODE_ONE = 1;
		MODE_THREE = 3;
		MODE_FOUR = 4;
		MODE_ZERO = 0;
		MODE_TWO = 2;
	}

	@Override
	final int computeMode(int value, int unused) {
		return 1;
	}

	public RouteFinder(int id, ScriptContext context) {
		super(id, context);
	}

	public final void validateState(int unused) {
		try {
			if(this.state < 0 || this.state > 4) {
				// readValue returns 0 here, so any state outside 0..4 becomes 0.
				this.state = this.readValue(843701468);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2067) + ')');
		}
	}

	@Override
	final int readValue(int unused) {
		return 0;
	}

	public final int getState(int unused) {
		try {
			return this.state;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1792) + ')');
		}
	}

	public RouteFinder(ScriptContext context) {
		super(context);
	}

	@Override
	final void applyState(int state, int unused) {
		try {
			this.state = state;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2408) + ')');
		}
	}

	static final void routeAroundBlock(int unused) {
		try {
			if(IntState.owner2.settings.getMode(-2013953489) == 2) {
				byte[][][] tileData = Client2.world.getLayerData(899241973);
				// Only the low 8 bits are kept. For example, a tileCounter of 2 gives -2 & 255 =
				// 254.
				byte marker = (byte) (Client2.tileCounter - 4 & 255);
				// The column is tileCounter reduced modulo the scene width.
				int column = Client2.tileCounter % Client2.world.getSceneWidth(-2129604944);

				for(int plane = 0; plane < 4; ++plane) {
					for(int row = 0; row < Client2.world.getSceneHeight(-605085367); ++row) {
						tileData[plane][column][row] = marker;
					}
				}

				if(Viewport.plane != 3) {
					// Resets both slots: max x to -1000000, min x and min y to 1000000, and max y
					// and path hits to 0.
					for(int i = 0; i < 2; ++i) {
						Client2.maxX[i] = -1000000;
						Client2.minX[i] = 1000000;
						Client2.maxY[i] = 0;
						Client2.minY[i] = 1000000;
						Client2.pathHits[i] = 0;
					}

					// World units are shifted right by 9 later to get tile indices, so each tile
					// spans 512 units.
					Vector32 position = Client2.localPlayer.getTransform().transform;
					int destX = (int)position.x;
					int destY = (int)position.z;
					CollisionMap collisionMap = Client2.world.getCollision(688600578);
					CollisionGrid grid = Client2.world.getRenderer(-1611682495);
					// When state is not 4 and there is no hint, only the start tile is tested. It
					// is queued with type 1 if it is flagged and the height difference is under
					// 3200. The method then returns either way.
					if(WidgetNode.state != 4 && HintState.hintX == -1) {
						if(ScriptOpcodes2.getTileFlags(TileType.counter, BufferType.nextId, Viewport.plane, -1780642340) - AbstractCanvas.counter < 3200 && (collisionMap.flags[Viewport.plane][TileType.counter >> 9][BufferType.nextId >> 9] & 4) != 0) {
							PathStep.queueStep(grid.tiles, 1, TileType.counter >> 9, BufferType.nextId >> 9, false, -777988087);
						}

						return;
					}

					// With a hint, the destination becomes the hint position. When state is 4, the
					// player position is kept.
					if(WidgetNode.state != 4) {
						destX = HintState.hintX;
						destY = ScriptHelpers.nextId;
					}

					// A flagged destination tile is queued with type 0, and the line walk is
					// skipped.
					if((collisionMap.flags[Viewport.plane][destX >> 9][destY >> 9] & 4) != 0) {
						PathStep.queueStep(grid.tiles, 0, destX >> 9, destY >> 9, false, -777988087);
						return;
					}

					if(Client2.cameraPitch < 2560) {
						int tileX = TileType.counter >> 9;
						int tileY = BufferType.nextId >> 9;
						int destTileX = destX >> 9;
						int destTileY = destY >> 9;
						// dx and dy are absolute tile distances, so both are non-negative. The
						// test below then only rejects zero distance and distances of at least the
						// scene size.
						int dx;
						if(destTileX > tileX) {
							dx = destTileX - tileX;
						} else {
							dx = tileX - destTileX;
						}

						int dy;
						if(destTileY > tileY) {
							dy = destTileY - tileY;
						} else {
							dy = tileY - destTileY;
						}

						if((dx != 0 || dy != 0) && dx > -Client2.world.getSceneWidth(-1952640446) && dx < Client2.world.getSceneWidth(-2135239698) && dy > -Client2.world.getSceneHeight(115807107) && dy < Client2.world.getSceneHeight(-1212701794)) {
							// Walk the line toward the destination in 16.16 fixed point and stop at the first flagged tile
							if(dx > dy) {
								// Bresenham-style stepping with 16.16 fixed point. Example: dx=4
								// and dy=2 give a slope of 32768. error goes 32768→65536 (step y,
								// back to 0)→32768→65536 (step y), so y moves 2 over 4 x steps.
								// Each tile entered, including the one after a y step, is tested.
								int slope = dy * 65536 / dx;
								int error = 32768;

								while(destTileX != tileX) {
									if(tileX < destTileX) {
										++tileX;
									} else if(tileX > destTileX) {
										--tileX;
									}

									if((collisionMap.flags[Viewport.plane][tileX][tileY] & 4) != 0) {
										PathStep.queueStep(grid.tiles, 1, tileX, tileY, false, -777988087);
										return;
									}

									error += slope;
									if(error >= 65536) {
										error -= 65536;
										if(tileY < destTileY) {
											++tileY;
										} else if(tileY > destTileY) {
											--tileY;
										}

										if((collisionMap.flags[Viewport.plane][tileX][tileY] & 4) != 0) {
											PathStep.queueStep(grid.tiles, 1, tileX, tileY, false, -777988087);
											return;
										}
									}
								}

								// Reaching the destination tile without finding a flagged tile
								// queues nothing.
								return;
							} else {
								int slope = dx * 65536 / dy;
								int error = 32768;

								while(destTileY != tileY) {
									if(tileY < destTileY) {
										++tileY;
									} else if(tileY > destTileY) {
										--tileY;
									}

									if((collisionMap.flags[Viewport.plane][tileX][tileY] & 4) != 0) {
										PathStep.queueStep(grid.tiles, 1, tileX, tileY, false, -777988087);
										return;
									}

									error += slope;
									if(error >= 65536) {
										error -= 65536;
										if(tileX < destTileX) {
											++tileX;
										} else if(tileX > destTileX) {
											--tileX;
										}

										if((collisionMap.flags[Viewport.plane][tileX][tileY] & 4) != 0) {
											PathStep.queueStep(grid.tiles, 1, tileX, tileY, false, -777988087);
											return;
										}
									}
								}

							}
						} else {
							// When start and destination share a tile, or the distance exceeds the
							// scene, no step is queued. The tile coordinates and the world
							// position are reported instead.
							Movement movement = Client2.world.getPosition(681479919);
							Logger.report(tileX + NumberSeparators.stringValueD + tileY + StringTable.instance.getString(2964) + destTileX + NumberSeparators.stringValueD + destTileY + StringTable.instance.getString(2964) + movement.x + NumberSeparators.stringValueD + movement.y, new RuntimeException(), (short)-16769);
						}
					}

				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14273) + ')');
		}
	}

	public static final void sendMessage(String message, short unused) {
		try {
			// The message is the only non-empty argument. The two leading ints and the three
			// strings are fixed at 0 and empty.
			CachedArchive.appendRecord(0, 0, "", "", "", message, -1848058692);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8316) + ')');
		}
	}
}
