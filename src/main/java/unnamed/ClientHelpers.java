/*
 * Static helpers for the script interpreter and client code, each working on static fields of
 * other classes rather than on state of its own. Several pop operands from or push results onto a
 * ScriptVm int stack. One fills in the current server address, one builds and caches a model
 * archive, and one clamps the scroll offsets of a list of entries. One resets 2048 connection
 * slots, one runs a breadth-first tile search over the shared ColorTables arrays, and one nulls a
 * group of shared references. Every static method catches RuntimeException and rethrows it through
 * ErrorHelper.wrapException, with a context string from StringTable followed by ')'.
 */
package unnamed;

public class ClientHelpers {

    static int defaultLevel = 100;

    static int appendCursor = 0;

    static int toStringLimit = 100;

    static int idleTicks = 0;

    public static ScriptOps12 overlayBuffer;

    /**
     * The constructor throws Error, so the class is only ever used through its static members.
     */
    ClientHelpers() {
		throw new Error();
	}

    /**
     * Pops four ints: a packed tile coordinate, a size, a width and a height. It turns the
     * coordinate into an offset from the current position given by Client2.world and passes that
     * offset to ResourceUtil.setScreenSize.
     */
    static final void drawRectangle(ScriptVm stack, int dummy) {
		try {
			// The four operands were pushed in order, so after intSp drops by 4 the first one
			// pushed is at intSp and the last at intSp + 3; this also removes them from the stack.
			stack.intSp -= 4;
			int coord = stack.intStack[stack.intSp];
			int size = stack.intStack[stack.intSp + 1];
			int width = stack.intStack[stack.intSp + 2];
			int height = stack.intStack[stack.intSp + 3];
			// The coordinate packs tileX into bits 14 to 27 and tileY into the low 14 bits; e.g.
			// (3200 << 14) | 3300 gives tileX 3200 and tileY 3300, and with the position at (3190,
			// 3290) relX and relY are both 10.
			int tileX = (coord >> 14) & 16383;
			int tileY = coord & 16383;
			Movement player = Client2.world.getPosition(681479919);
			int relX = tileX - player.x;
			int relY = tileY - player.y;
			// The shift multiplies size by four, so a size of 3 reaches setScreenSize as 12.
			ResourceUtil.setScreenSize(relX, relY, size << 2, width, height, false);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19208) + ')');
		}
	}

    /**
     * Pushes one value read from IntState.owner2.slot; the post-increment stores it at the old top
     * and then grows the stack by one.
     */
    static final void pushValue(ScriptVm stack, byte dummy) {
		try {
			stack.intStack[stack.intSp++] = IntState.owner2.slot.read((byte) -30);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21957) + ')');
		}
	}

    /**
     * Replaces WorldInfo.current with a fresh ServerAddress on every call, so nothing from an
     * earlier address carries over. The port parameter is stored as the id. The method returns
     * true whenever no exception is thrown.
     */
    public static final boolean initConnection(int port, String host, int dummy) {
		try {
			WorldInfo.current = new ServerAddress();
			WorldInfo.current.id = port;
			WorldInfo.current.host = host;
			// The ports are derived from the world id only in this case; e.g. world 12 gives 40012
			// and 50012.
			if (ScriptExecutor.sharedCache != DisplayMode.none) {
				WorldInfo.current.primaryPort = 40000 + WorldInfo.current.id;
				WorldInfo.current.secondaryPort = 50000 + WorldInfo.current.id;
			}

			return true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1529) + ')');
		}
	}

    /**
     * Builds the cached archive for the given type and returns it wrapped in a ResourceCache3 with
     * flag and priority. The archive is also stored in LocDefinition.nodes at the type's code,
     * overwriting any archive already there.
     */
    public static final ResourceCache3 loadModel(ValueType type, boolean flag, int priority, boolean unusedFlag, int dummy) {
		try {
			// The array is allocated once, at its size from getMaxLevel at that moment; any later
			// code at or beyond that length throws ArrayIndexOutOfBoundsException, which the catch
			// wraps.
			if (LocDefinition.nodes == null) {
				LocDefinition.nodes = new CachedArchive[ScriptOpcodes2.getMaxLevel(1608416895)];
			}

			RecordStore store = null;
			int code = type.getCode(958180062);
			// Without a primary cache, no RecordStore is built and create receives null as the
			// store.
			if (GameApplet.primaryCache != null) {
				store = new RecordStore(code, GameApplet.primaryCache,
						Definition.items[code], 1500000);
			}

			LocDefinition.nodes[code] = OpcodeTable2.handlerTable.create(code, store, SceneLocation2.store, 311001416);
			// Refresh is enabled before the archive is wrapped and returned, so the caller never
			// sees it in its initial state.
			LocDefinition.nodes[code].enableRefresh((byte) 2);
			return new ResourceCache3(LocDefinition.nodes[code], flag, priority);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8916) + ')');
		}
	}

    /**
     * Only non-null entries whose layer matches slot are updated; other entries are skipped.
     */
    public static final void updateEntities(ObjectDefinition5[] entries, int slot, int x, int y, boolean flag,
			short guard) {
		try {
			for (int index = 0; index < entries.length; ++index) {
				ObjectDefinition5 entry = entries[index];
				if (entry != null) {
					if (entry.layer != slot) {
						// With guard equal to 255, the first non-null entry on another layer ends
						// the whole method, and later entries are not visited even if their layer
						// matches; any other guard value only skips that entry.
						if (guard == 255) {
							return;
						}
						continue;
					}

					// These two calls run before the clamps below, so the clamps work on whatever
					// sizes and offsets the calls leave on the entry.
					ScriptRenderOp.updateBounds(entry, x, y, flag, (byte) 59);
					AppState.update(entry, x, y, (byte) -3);
					// scrollX and scrollY are compared through fixed multipliers and written back
					// through others. Each axis first gets an upper clamp against scrollWidth -
					// width (or scrollHeight - height) and then a lower clamp at zero, in that
					// order.
					if (684246511 * entry.scrollX > entry.scrollWidth - entry.width) {
						entry.scrollX = -970389233 * entry.scrollWidth - -970389233 * entry.width;
					}

					if (684246511 * entry.scrollX < 0) {
						entry.scrollX = 0;
					}

					if (-1424956747 * entry.scrollY > entry.scrollHeight - entry.height) {
						entry.scrollY = -1915192419 * entry.scrollHeight - entry.height * -1915192419;
					}

					if (-1424956747 * entry.scrollY < 0) {
						entry.scrollY = 0;
					}

					// Only entries of type 0 also get their frame updated.
					if (entry.type == 0) {
						SpriteFrame.updateEntityArea(entries, entry, flag, (short) 319);
					}
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12096) + ')');
		}
	}

    /**
     * Sets ConnectionBuffers.counter to zero and resets the first 2048 slots of its three arrays,
     * which must each hold at least 2048 elements.
     */
    static final void resetPlayerSlots(int dummy) {
		try {
			ConnectionBuffers.counter = 0;

			for (int index = 0; index < 2048; ++index) {
				ConnectionBuffers.packetBuffers[index] = null;
				// Byte slots are reset to BlendMode2.ALTERNATE.value, not to zero, while the two
				// object arrays are nulled.
				ConnectionBuffers.byteBuffer[index] = BlendMode2.ALTERNATE.value;
				ConnectionBuffers.lookupBuffers[index] = null;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10987) + ')');
		}
	}

    /**
     * Breadth-first search on a 128x128 grid centred on the start tile. It returns true as soon as
     * the callback accepts a tile and stores that tile in ColorTables.cursor and
     * ScriptOps14.cursor. Every cell reached is marked and nothing clears tableA, so it must be all
     * zero on entry.
     */
    static final boolean findPath(int startX, int startY, int targetSize, ScriptOperations callback, CollisionMap2 collision, byte guard) {
        try {
            // col and row always hold the tile being expanded. After the loop they are the last
            // tile taken from the queue, and that tile is what the false return reports.
            int col = startX;
            int row = startY;
            int x = 64;
            int y = 64;
            // The search grid is 128x128 with the start tile at its centre.
            int originX = startX - x;
            int originY = startY - y;

            // 99 marks the start cell as visited; a zero entry means unvisited.
            ColorTables.tableA[x][y] = 99;
            ColorTables.tableB[x][y] = 0;

            // Breadth-first queue kept in a ring buffer of 4096 entries.
            int cursor = 0;
            int readCursor = 0;
            // lookupB holds the column and lookupA the row of each queued tile. The first push
            // uses a plain increment because cursor is 0 and cannot wrap there.
            ColorTables.lookupB[cursor] = col;
            ColorTables.lookupA[cursor++] = row;

            int[][] collisionFlags = collision.flags;

            while (readCursor != cursor) {
                col = ColorTables.lookupB[readCursor];
                row = ColorTables.lookupA[readCursor];
                // Masking with 0xFFF wraps the read index from 4095 back to 0; every write index
                // below is wrapped the same way.
                readCursor = (readCursor + 1) & 0xFFF;

                int worldX = col - originX;   // index into the search grid
                int worldY = row - originY;
                // The grid index and the collision index differ because the collision flags are
                // based at collision.baseX/baseY and not at the search origin.
                int localX  = col - collision.baseX; // index into the collision flags
                int localY  = row - collision.baseY;

                // The callback is asked about each tile when it is dequeued, start tile included.
                // The first accepted tile is the one closest to the start in steps, because tiles
                // leave the queue in the order they were reached.
                if (callback.canApply(targetSize, col, row, collision, -16711936)) {
                    ColorTables.cursor = col;
                    ScriptOps14.cursor = row;
                    return true;
                }

                // Cost to reach a neighbour from this cell.
                int nextCost = ColorTables.tableB[worldX][worldY] + 1;

                // West neighbor (col - 1).
                if (worldX > 0 && ColorTables.tableA[worldX - 1][worldY] == 0) {
                    // The occupant covers a targetSize by targetSize block starting at (col, row).
                    // A westward step therefore tests the column at localX - 1, at the near
                    // corner, the far corner and each row between them. Throughout the search, a
                    // guard of 36 or less turns several of these blocked or visited cases into an
                    // IllegalStateException, which the catch wraps; a larger guard simply skips
                    // the neighbour.
                    if ((collisionFlags[localX - 1][localY] & 0x43a40000) != 0) {
                        if (guard <= 36) {
                            throw new IllegalStateException();
                        }
                    } else if ((collisionFlags[localX - 1][localY + targetSize - 1] & 0x4e240000) == 0) {
                        boolean blocked = false;
                        // The two corners of the new edge are tested separately, so this loop only
                        // covers the targetSize - 2 tiles between them; for targetSize 1 or 2 it
                        // does not run.
                        for (int k = 1; k < targetSize - 1; k++) {
                            if ((collisionFlags[localX - 1][localY + k] & 0x4fa40000) != 0) {
                                if (guard <= 36) {
                                    throw new IllegalStateException();
                                }
                                blocked = true;
                                break;
                            }
                        }

                        if (!blocked) {
                            ColorTables.lookupB[cursor] = col - 1;
                            ColorTables.lookupA[cursor] = row;
                            cursor = (cursor + 1) & 0xFFF;
                            // Each way of reaching a cell writes its own nonzero code into tableA
                            // (2, 8, 1, 4, 3, 9, 6 or 12), which also marks the cell as visited so
                            // it is queued only once.
                            ColorTables.tableA[worldX - 1][worldY] = 2;
                            ColorTables.tableB[worldX - 1][worldY] = nextCost;
                        }
                    }
                }

                // East neighbor (col + 1).
                if (worldX < 128 - targetSize) {
                    if (ColorTables.tableA[worldX + 1][worldY] != 0) {
                        if (guard <= 36) {
                            throw new IllegalStateException();
                        }
                    } else if ((collisionFlags[localX + targetSize][localY] & 0x60e40000) == 0
                            && (collisionFlags[localX + targetSize][localY + targetSize - 1] & 0x78240000) == 0) {
                        boolean blocked = false;
                        for (int k = 1; k < targetSize - 1; k++) {
                            if ((collisionFlags[localX + targetSize][localY + k] & 0x78e40000) != 0) {
                                if (guard <= 36) {
                                    throw new IllegalStateException();
                                }
                                blocked = true;
                                break;
                            }
                        }

                        if (!blocked) {
                            ColorTables.lookupB[cursor] = col + 1;
                            ColorTables.lookupA[cursor] = row;
                            cursor = (cursor + 1) & 0xFFF;
                            ColorTables.tableA[worldX + 1][worldY] = 8;
                            ColorTables.tableB[worldX + 1][worldY] = nextCost;
                        }
                    }
                }

                // South neighbor (row - 1).
                if (worldY > 0) {
                    if (ColorTables.tableA[worldX][worldY - 1] != 0) {
                        if (guard <= 36) {
                            throw new IllegalStateException();
                        }
                    } else if ((collisionFlags[localX][localY - 1] & 0x43a40000) != 0) {
                        if (guard <= 36) {
                            throw new IllegalStateException();
                        }
                    } else if ((collisionFlags[localX + targetSize - 1][localY - 1] & 0x60e40000) == 0) {
                        boolean blocked = false;
                        for (int k = 1; k < targetSize - 1; k++) {
                            if ((collisionFlags[localX + k][localY - 1] & 0x63e40000) != 0) {
                                blocked = true;
                                break;
                            }
                        }

                        if (!blocked) {
                            ColorTables.lookupB[cursor] = col;
                            ColorTables.lookupA[cursor] = row - 1;
                            cursor = (cursor + 1) & 0xFFF;
                            ColorTables.tableA[worldX][worldY - 1] = 1;
                            ColorTables.tableB[worldX][worldY - 1] = nextCost;
                        }
                    }
                }

                // North neighbor (row + 1).
                if (worldY < 128 - targetSize && ColorTables.tableA[worldX][worldY + 1] == 0
                        && (collisionFlags[localX][localY + targetSize] & 0x4e240000) == 0
                        && (collisionFlags[localX + targetSize - 1][localY + targetSize] & 0x78240000) == 0) {
                    boolean blocked = false;
                    for (int k = 1; k < targetSize - 1; k++) {
                        if ((collisionFlags[localX + k][localY + targetSize] & 0x7e240000) != 0) {
                            if (guard <= 36) {
                                throw new IllegalStateException();
                            }
                            blocked = true;
                            break;
                        }
                    }

                    if (!blocked) {
                        ColorTables.lookupB[cursor] = col;
                        ColorTables.lookupA[cursor] = row + 1;
                        cursor = (cursor + 1) & 0xFFF;
                        ColorTables.tableA[worldX][worldY + 1] = 4;
                        ColorTables.tableB[worldX][worldY + 1] = nextCost;
                    }
                }

                // SW neighbor (col - 1, row - 1).
                while (worldX > 0 && worldY > 0) {
                    if (ColorTables.tableA[worldX - 1][worldY - 1] != 0) {
                        if (guard <= 36) {
                            throw new IllegalStateException();
                        }
                        break;
                    }

                    if ((collisionFlags[localX - 1][localY - 1] & 0x43a40000) != 0) {
                        if (guard <= 36) {
                            throw new IllegalStateException();
                        }
                        break;
                    }

                    boolean diagBlocked = false;
                    // A diagonal step tests the corner tile and then the new column and row over k
                    // from 1 to targetSize - 1. Both edges are checked because the block sweeps
                    // across both while moving.
                    for (int k = 1; k < targetSize; k++) {
                        if ((collisionFlags[localX - 1][localY - 1 + k] & 0x4fa40000) != 0
                                || (collisionFlags[localX - 1 + k][localY - 1] & 0x63e40000) != 0) {
                            diagBlocked = true;
                            break;
                        }
                    }

                    if (diagBlocked) break;

                    ColorTables.lookupB[cursor] = col - 1;
                    ColorTables.lookupA[cursor] = row - 1;
                    cursor = (cursor + 1) & 0xFFF;
                    ColorTables.tableA[worldX - 1][worldY - 1] = 3;
                    ColorTables.tableB[worldX - 1][worldY - 1] = nextCost;
                    break;
                }

                // SE neighbor (col + 1, row - 1).
                if (worldX < 128 - targetSize && worldY > 0
                        && ColorTables.tableA[worldX + 1][worldY - 1] == 0
                        && (collisionFlags[localX + targetSize][localY - 1] & 0x60e40000) == 0) {
                    boolean blocked = false;
                    for (int k = 1; k < targetSize; k++) {
                        if ((collisionFlags[localX + targetSize][localY - 1 + k] & 0x78e40000) != 0) {
                            if (guard <= 36) {
                                throw new IllegalStateException();
                            }
                            blocked = true;
                            break;
                        }
                        if ((collisionFlags[localX + k][localY - 1] & 0x63e40000) != 0) {
                            blocked = true;
                            break;
                        }
                    }

                    if (!blocked) {
                        ColorTables.lookupB[cursor] = col + 1;
                        ColorTables.lookupA[cursor] = row - 1;
                        cursor = (cursor + 1) & 0xFFF;
                        ColorTables.tableA[worldX + 1][worldY - 1] = 9;
                        ColorTables.tableB[worldX + 1][worldY - 1] = nextCost;
                    }
                }

                // NW neighbor (col - 1, row + 1).
                if (worldX > 0 && worldY < 128 - targetSize
                        && ColorTables.tableA[worldX - 1][worldY + 1] == 0
                        && (collisionFlags[localX - 1][localY + targetSize] & 0x4e240000) == 0) {
                    boolean blocked = false;
                    for (int k = 1; k < targetSize; k++) {
                        if ((collisionFlags[localX - 1][localY + k] & 0x4fa40000) != 0) {
                            if (guard <= 36) {
                                throw new IllegalStateException();
                            }
                            blocked = true;
                            break;
                        }
                        if ((collisionFlags[localX - 1 + k][localY + targetSize] & 0x7e240000) != 0) {
                            blocked = true;
                            break;
                        }
                    }

                    if (!blocked) {
                        ColorTables.lookupB[cursor] = col - 1;
                        ColorTables.lookupA[cursor] = row + 1;
                        cursor = (cursor + 1) & 0xFFF;
                        ColorTables.tableA[worldX - 1][worldY + 1] = 6;
                        ColorTables.tableB[worldX - 1][worldY + 1] = nextCost;
                    }
                }

                // NE neighbor (col + 1, row + 1).
                if (worldX < 128 - targetSize && worldY < 128 - targetSize
                        && ColorTables.tableA[worldX + 1][worldY + 1] == 0) {
                    if ((collisionFlags[localX + targetSize][localY + targetSize] & 0x78240000) != 0) {
                        if (guard <= 36) {
                            throw new IllegalStateException();
                        }
                        // continue skips nothing further, because the north-east neighbour is the
                        // last one examined for each tile.
                        continue;
                    }

                    boolean blocked = false;
                    for (int k = 1; k < targetSize; k++) {
                        if ((collisionFlags[localX + k][localY + targetSize] & 0x7e240000) != 0) {
                            blocked = true;
                            break;
                        }
                        if ((collisionFlags[localX + targetSize][localY + k] & 0x78e40000) != 0) {
                            blocked = true;
                            break;
                        }
                    }

                    if (blocked) {
                        continue;
                    }

                    ColorTables.lookupB[cursor] = col + 1;
                    ColorTables.lookupA[cursor] = row + 1;
                    cursor = (cursor + 1) & 0xFFF;
                    ColorTables.tableA[worldX + 1][worldY + 1] = 12;
                    ColorTables.tableB[worldX + 1][worldY + 1] = nextCost;
                }
            }

            // Once the queue is empty and no tile was accepted, the cursors are left at the last
            // tile the search expanded.
            ColorTables.cursor = col;
            ScriptOps14.cursor = row;
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9836) + ')');
        }
    }

    /**
     * Stores the count in PlayerSyncReader.instanceCount and then flushes ScriptSlot.cache, in
     * that order.
     */
    static final void setCurrentScene(int count, short dummy) {
		try {
			PlayerSyncReader.instanceCount = count;
			ScriptSlot.cache.flush();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1529) + ')');
		}
	}

    /**
     * Sets sixteen shared static references to null, which lets what they held be garbage
     * collected once nothing else refers to it. Any code that reads these fields afterwards gets
     * null.
     */
    static final void clearStaticRefs(int dummy) {
		try {
			Definition2.sharedCache = null;
			ObjectFlags2.owner = null;
			ByteReader.cache = null;
			HandlerList.cachedDefs = null;
			DisplayMode.slots = null;
			BufferPool.pendingTasks = null;
			ScriptOperand.sprites = null;
			TextFormatter.pending = null;
			RenderState.boundsArray = null;
			OpcodeHandlers3.tintedSprites = null;
			WidgetRenderer.widgetPool = null;
			ClientStateType.typeTable = null;
			ParticleLoader.pixelBuffers = null;
			SpriteLoader.logger = null;
			WorldUpdater.eventQueue = null;
			ModelCache.extraSprites = null;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6405) + ')');
		}
	}

}
