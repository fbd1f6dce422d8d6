package unnamed;

public class MapSceneLoader {
	LocationRenderer mainScene;
	Client viewport;
	/**
	 * Loc spawn files, one per entry of regionCoords; only loadLocalRegion allocates this array,
	 * the other layout paths set it to null, so loadScene then reads no loc files and skips
	 * spawnLocs.
	 */
	byte[][] locData;
	/**
	 * Ground files read with the LARGE rank, parallel to regionCoords; its length is the loop
	 * bound for every per-region pass in loadScene.
	 */
	byte[][] groundData;
	/**
	 * Set on each completed load to a random value in [-0.05, 0.05), since Math.random() / 10 lies
	 * in [0, 0.1).
	 */
	float jitter;
	int sceneWidth;
	/**
	 * Files read with the MEDIUM rank; they feed the main scene's loc pass and the texture count.
	 */
	byte[][] terrainMasks;
	/**
	 * One collision map per plane; setRegion recreates all four when the scene size changes and
	 * clearState only resets their flags.
	 */
	CollisionMap2[] collisionMaps;
	/**
	 * Largest pendingCount seen since the last reset; it starts at 1 and only grows, so
	 * getPendingPercent never divides by zero.
	 */
	int peakPending;
	int[][] colorMap;
	byte[][][] layerData;
	/**
	 * Scene origin in absolute tiles, set by updateView to the view centre minus half the scene;
	 * every region offset is computed relative to it.
	 */
	Movement position;
	/**
	 * Region of the base chunk packed as (regionX << 8) + regionY, where a region spans 64 tiles
	 * or 8 chunks.
	 */
	int regionKey;
	/**
	 * Each entry is (regionX << 8) | regionY for a region whose archive slot is valid; the index
	 * is shared with regionFileIds and all per-rank data arrays.
	 */
	int[] regionCoords;
	/**
	 * Created by each completed loadScene and released by releaseRenderer or clearState, which
	 * both set it back to null.
	 */
	CollisionGrid renderer;
	/**
	 * IDLE while region files are missing, WAITING while textures are missing, DONE after a build,
	 * and READY after clearLoadedState.
	 */
	WorkerTask workerState;
	/**
	 * Files read with the SMALL rank; they feed the overlay scene's ground pass.
	 */
	byte[][] decorMasks;
	public long startTime;
	/**
	 * Centre chunk last accepted by updateView; together with viewX it decides whether a new
	 * layout moves the origin.
	 */
	int viewY;
	int bufferSize;
	int viewX;
	/**
	 * Selects the loading style: true means sleeping between passes and swapping in as
	 * Client2.backgroundLoader, false means loading text and ClientLoop.pulse calls.
	 */
	boolean primary;
	/**
	 * Files read with the TINY rank; they feed the overlay scene's loc pass and the texture count.
	 */
	byte[][] secondaryMasks;
	/**
	 * Region groups not yet ready in the archive, plus one while the zone file is still missing.
	 */
	int pendingCount;
	/**
	 * Mode seen by the last updateMode that did not involve BUILT; compared with mapMode to decide
	 * whether entity lists are cleared.
	 */
	BlendMode previousMode;
	int bufferLimit;
	/**
	 * Largest pendingSleep seen since the last reset; starts at 1 so getLoadPercent never divides
	 * by zero.
	 */
	int peakSleep;
	BlendMode mapMode;
	CollisionMap collisionMap;
	/**
	 * Indexed [plane][chunkX][chunkY]; -1 marks an empty chunk, otherwise bits 24-25 hold the
	 * source plane, bits 14-23 source chunk x, bits 3-13 source chunk y and bits 1-2 the rotation.
	 */
	int[][][] tileFlags;
	public boolean timingEnabled;
	/**
	 * Origin before the last updateView move; rebaseCoords takes the difference to this value as
	 * its shift.
	 */
	Movement previousPosition;
	/**
	 * Zone found at the scene centre; its title names the file loadScene loads into pendingTask.
	 */
	Zone nearestZone;
	RenderWorld landscape;
	/**
	 * Textures still missing, summed over both mask ranks by the last loadScene call.
	 */
	int pendingSleep;
	/**
	 * Null until loadScene resolves it; updateView sets it back to null so the zone file is looked
	 * up again after a move.
	 */
	TargetList pendingTask;
	int[][] tileData;
	LocationRenderer overlayScene;
	/**
	 * Size type last applied; setRegion compares against it by reference and reallocates only when
	 * it differs.
	 */
	OpcodeType currentRegion;
	int sceneHeight;
	/**
	 * Archive group id for each region, built with packKey and kept at the same index as
	 * regionCoords.
	 */
	int[] regionFileIds;
	ResourceCache2 textureStore;

	/**
	 * Most methods here catch RuntimeException and rethrow it through ErrorHelper.wrapException,
	 * with a message made of a StringTable entry chosen by a fixed index and a closing
	 * parenthesis.
	 */
	public final WorkerTask getState(byte unused) {
		try {
			return this.workerState;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14016) + ')');
		}
	}

	public final Movement getPosition(int unused) {
		try {
			return this.position;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11158) + ')');
		}
	}

	public final int getSceneWidth(int unused) {
		try {
			return this.sceneWidth;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6810) + ')');
		}
	}

	public final int getSceneHeight(int unused) {
		try {
			return this.sceneHeight;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6804) + ')');
		}
	}

	public final TargetList getPendingTask(int unused) {
		try {
			return this.pendingTask;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15208) + ')');
		}
	}

	public final Client getViewport(int unused) {
		try {
			return this.viewport;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24453) + ')');
		}
	}

	public final float getRandomOffset(int unused) {
		try {
			return this.jitter;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24778) + ')');
		}
	}

	public final int getBufferLimit(byte unused) {
		try {
			return this.bufferLimit;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21472) + ')');
		}
	}

	public final int getBufferSize(int unused) {
		try {
			return this.bufferSize;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21466) + ')');
		}
	}

	/**
	 * Used for chunk-based modes, where each destination chunk names its own source chunk in
	 * tileFlags.
	 */
	private final void renderTilesWithLocs(LocationRenderer scene, byte[][] data, byte unused) {
		try {
			int plane;
			int chunkX;
			for (plane = 0; plane < scene.planeCount; ++plane) {
				// In every decoding pass of this file the non-primary loader calls
				// ClientLoop.pulse at a fixed point, here once per plane before its chunks.
				if(!primary) ClientLoop.pulse(-286862514);
				for (chunkX = 0; chunkX < this.sceneWidth >> 3; ++chunkX) {
					for (int chunkY = 0; chunkY < this.sceneHeight >> 3; ++chunkY) {
						// Each chunk entry packs source plane, source x, source y and rotation
						int flags = this.tileFlags[plane][chunkX][chunkY];
						// Chunks holding -1 are skipped here and cleared in the second pass.
						if (-1 != flags) {
							int sourcePlane = flags >> 24 & 3;
							// An overlay scene takes only chunks whose source plane is 0; a main
							// scene takes every source plane.
							if (!scene.overlay || sourcePlane == 0) {
								int rotation = flags >> 1 & 3;
								int sourceX = flags >> 14 & 1023;
								int sourceY = flags >> 3 & 2047;
								// Chunk coordinates divided by 8 give the region; for example
								// source chunk x 401 and y 402 both give region 50, so regionId is
								// (50 << 8) + 50 = 12850.
								int regionId = sourceY / 8 + (sourceX / 8 << 8);

								// Linear search for the region that holds the source chunk; it
								// stops at the first match. A chunk whose region is not listed, or
								// whose file is null, is neither loaded here nor cleared below.
								for (int index = 0; index < this.regionCoords.length; ++index) {
									if (regionId == this.regionCoords[index] && data[index] != null) {
										// Both calls receive the same buffer object, in this
										// order, so whatever position the first leaves behind is
										// what the second sees.
										PacketBuffer buffer = new PacketBuffer(data[index]);
										// chunkX * 8 and chunkY * 8 are the destination tile
										// corner of the 8 by 8 chunk inside the scene.
										scene.loadChunk(buffer, plane, chunkX * 8, chunkY * 8, sourcePlane, sourceX, sourceY, rotation, this.collisionMaps, -828677341);
										scene.loadTerrainDataRotated(LocDefinition.caches, buffer, plane, chunkX * 8, chunkY * 8, sourcePlane, sourceX, sourceY, rotation, -2145736118);
										break;
									}
								}
							}
						}
					}
				}
			}

			for (plane = 0; plane < scene.planeCount; ++plane) {
				if(!primary) ClientLoop.pulse(788826930);
				for (chunkX = 0; chunkX < this.sceneWidth >> 3; ++chunkX) {
					for (int chunkY = 0; chunkY < this.sceneHeight >> 3; ++chunkY) {
						// Only chunks with no source at all are cleared, as whole 8 by 8 tile
						// blocks.
						if(-1 == this.tileFlags[plane][chunkX][chunkY]) {
							scene.clearChunk(plane, chunkX * 8, chunkY * 8, 8, 8, 335584387);
						}
					}
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24839) + ')');
		}
	}

	public final byte[][] getRegionData(int plane, int unused) {
		try {
			// Returns null when the main scene is not built, has no overlay flag table or has no
			// row for the plane; a plane outside the table's range throws and is wrapped.
			return mainScene == null || mainScene.overlayFlags == null || mainScene.overlayFlags[plane] == null ? null : mainScene.overlayFlags[plane];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22940) + ')');
		}
	}

	public final int[][] getColorMap(int unused) {
		try {
			return this.colorMap;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14133) + ')');
		}
	}

	public final CollisionMap2 getSceneLayer(int level) {
		try {
			// The level must be 0 to 3 for the four per-plane maps; any other value throws
			// ArrayIndexOutOfBoundsException, which is wrapped.
			return this.collisionMaps[level];
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9920) + ')');
		}
	}

	public final RenderWorld getLandscape(byte unused) {
		try {
			return this.landscape;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1711) + ')');
		}
	}

	public final ResourceCache2 getTextureStore(int unused) {
		try {
			return this.textureStore;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1565) + ')');
		}
	}

	public final byte[][][] getLayerData(int unused) {
		try {
			return this.layerData;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23542) + ')');
		}
	}

	public final void setLayerData(byte[][][] data, int unused) {
		try {
			this.layerData = data;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23568) + ')');
		}
	}

	public final LocationRenderer getMainScene(int unused) {
		try {
			return this.mainScene;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12547) + ')');
		}
	}

	public final void setTextureStore(ResourceCache2 store, int unused) {
		try {
			this.textureStore = store;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9644) + ')');
		}
	}

	public final void releaseRenderer(byte unused) {
		try {
			if(this.renderer != null) {
				// The flush through RenderSync runs before the handle is released; the field is
				// then nulled, so a second call does nothing.
				RenderSync.flush((byte) 1);
				this.renderer.handle.release(-1174492425);
				this.renderer = null;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6434) + ')');
		}
	}

	public final void createLandscape(int unused) {
		try {
			// The landscape is sized in 8-tile chunks, so a 104-tile scene gives a 13 by 13 grid.
			this.landscape = new RenderWorld(LocDefinition.caches, this.sceneWidth >> 3, this.sceneHeight >> 3);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1717) + ')');
		}
	}

	public final void computeBufferSizes(int unused) {
		try {
			this.bufferLimit = 200;
			// For a 104-tile scene, 34.46 * 104 = 3583.84 truncates to 3583, the shift makes it
			// 14332, and extended lighting adds 512 for 14844.
			this.bufferSize = (int) (34.46D * (double) this.sceneWidth);
			this.bufferSize <<= 2;
			if(LocDefinition.caches.hasExtendedLighting()) {
				this.bufferSize += 512;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25126) + ')');
		}
	}

	private final void updateMode(byte unused) {
		try {
			// If either the current or the previous mode is BUILT, nothing happens, and
			// previousMode is not updated either.
			if (this.mapMode != BlendMode.BUILT && BlendMode.BUILT != this.previousMode) {
				// Entity lists are cleared for DYNAMIC and DYNAMIC_RESET on every call, and for
				// other modes only when the mode changed into or out of STATIC; for example STATIC
				// to DYNAMIC_PERSISTENT clears, while DYNAMIC_PERSISTENT to DYNAMIC_RETAINED keeps
				// them.
				if (this.mapMode == BlendMode.DYNAMIC || this.mapMode == BlendMode.DYNAMIC_RESET || this.previousMode != this.mapMode && (BlendMode.STATIC == this.mapMode || BlendMode.STATIC == this.previousMode)) {
					Client2.activeNpcCount = 0;
					Client2.activeCount = 0;
					Client2.entityTable.clear((byte) -6);
				}

				this.previousMode = this.mapMode;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23790) + ')');
		}
	}

	public final void applySceneUpdate(LoadingScreen update, int unused) {
		try {
			// The mode is stored before dispatch; loadPackedRegion may overwrite it from its
			// packet. A mode matching no branch only updates mapMode and lays out nothing.
			this.mapMode = update.screenRoot;
			if (this.mapMode == BlendMode.LOGIN) {
				this.loadLocalRegion(-1676557011);
			} else if(BlendMode.STATIC == this.mapMode) {
				this.loadRegionPacket(update.screenWidget, -444215668);
			} else if (this.mapMode == BlendMode.BUILT) {
				this.rebuildRegions((byte) -112);
			} else if (this.mapMode.isEnabled(-1578454249)) {
				this.loadPackedRegion(update.screenWidget, 1483918042);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17748) + ')');
		}
	}

	private final void loadLocalRegion(int unused) {
		try {
			// The scene size comes from a client option level rather than from a packet.
			OpcodeType size = ObjectSpawn.findType(IntState.owner2.tierSlot.getLevel(-369768513), 2010588610);
			this.setRegion(size, 226677224);
			int x = this.position.x;
			int y = this.position.y;
			// TileType.counter is moved by 512 per tile in rebaseCoords, so shifting by 12 turns
			// it into chunks; with position.x 3200 and counter 20480 the chunk is 400 + 5 = 405.
			int regionX = (TileType.counter >> 12) + (x >> 3);
			int regionY = (BufferType.nextId >> 12) + (y >> 3);
			// Chunks are turned into tiles with << 3 and into 64-tile regions with >> 6; chunk 405
			// becomes tile 3240 and region 50.
			this.regionKey = (regionX << 3 >> 6 << 8) + (regionY << 3 >> 6);
			Client.active.index = 0;
			Viewport.count = 0;
			Client.active.resize(8, 8, -1960083958);
			// The arrays get 18 slots whatever the scene size; slots after the last region found
			// keep their default 0 or null.
			int capacity = 18;
			this.regionCoords = new int[capacity];
			this.regionFileIds = new int[capacity];
			this.groundData = new byte[capacity][];
			this.terrainMasks = new byte[capacity][];
			this.locData = new byte[capacity][];
			this.decorMasks = new byte[capacity][];
			this.secondaryMasks = new byte[capacity][];
			int index = 0;

			// sceneWidth >> 4 is half the scene width in chunks; for a 104-tile scene around chunk
			// 405 the range is (405 - 6) / 8 = 49 to (405 + 6) / 8 = 51.
			for (int rx = (regionX - (this.sceneWidth >> 4)) / 8; rx <= ((this.sceneWidth >> 4) + regionX) / 8; ++rx) {
				for (int ry = (regionY - (this.sceneHeight >> 4)) / 8; ry <= ((this.sceneHeight >> 4) + regionY) / 8; ++ry) {
					int key = (rx << 8) + ry;
					// A region is listed only when the archive reports its LARGE-rank slot valid,
					// so missing regions never reach loadScene.
					if (ObjectRenderer.mapArchive.isValidSlot(this.packKey(rx, ry), SizeLevel.LARGE.rank, (byte) 0)) {
						this.regionCoords[index] = key;
						this.regionFileIds[index] = this.packKey(rx, ry);
						++index;
					}
				}
			}

			int state;
			// Each accepted game state maps to a loading state (19 to 1, 18 to 16, 14 to 15, 8 to
			// 9); loadScene later maps 1, 16, 15 and 9 back. Any other state throws with the state
			// number as message.
			if (19 == Client2.gameState) {
				state = 1;
			} else if (18 == Client2.gameState) {
				state = 16;
			} else if (14 == Client2.gameState) {
				state = 15;
			} else {
				if (Client2.gameState != 8) {
					throw new RuntimeException("" + Client2.gameState);
				}

				state = 9;
			}

			this.updateView(regionX, regionY, state, false);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17632) + ')');
		}
	}

	private final void loadRegionPacket(BitReader packet, int unused) {
		try {
			// The fields must be read in this order: negated size index, reload flag byte, base
			// chunk x, base chunk y.
			int sizeIndex = packet.readNegUnsignedByte((short) -9830);
			boolean forceReload = packet.readUnsignedByte() == 1;
			int baseX = packet.readUnsignedShort();
			int baseY = packet.readUnsignedShort();
			int key = (baseX << 3 >> 6 << 8) + (baseY << 3 >> 6);

			this.regionKey = key;
			// Only the non-primary loader updates the mode here; the primary loader does it after
			// handing over in loadScene.
			if(!primary) this.updateMode((byte) 38);
			OpcodeType size = ObjectSpawn.findType(sizeIndex, -1114771755);
			this.setRegion(size, 226677224);
			// The number of whole 16-byte records left after the header; each record's four ints
			// are read only to advance the position, and the count also sizes the region arrays.
			// For example 40 remaining bytes give 2 records.
			int count = (packet.buffer.length - packet.position) / 16;

			for (int index = 0; index < count; ++index) {
				for (int part = 0; part < 4; ++part) {
					packet.readInt(40);
				}
			}

			this.regionCoords = new int[count];
			this.regionFileIds = new int[count];
			this.groundData = new byte[count][];
			this.terrainMasks = new byte[count][];
			// A null loc array makes loadScene skip loc files and spawnLocs for this layout.
			this.locData = null;
			this.decorMasks = new byte[count][];
			this.secondaryMasks = new byte[count][];
			int index = 0;

			for (int rx = (baseX - (this.sceneWidth >> 4)) / 8; rx <= (baseX + (this.sceneWidth >> 4)) / 8; ++rx) {
				for (int ry = (baseY - (this.sceneHeight >> 4)) / 8; ry <= ((this.sceneHeight >> 4) + baseY) / 8; ++ry) {

					if(ObjectRenderer.mapArchive.isValidSlot(this.packKey(rx, ry), SizeLevel.LARGE.rank, (byte) 0)) {
						// Same key format as loadLocalRegion, (regionX << 8) + regionY.
						this.regionCoords[index] = ry + (rx << 8);
						this.regionFileIds[index] = this.packKey(rx, ry);

						++index;
					}
				}
			}

			// Loading state 17 is passed for packet-driven layouts; in rebaseCoords it keeps and
			// shifts NPCs instead of culling them.
			this.updateView(baseX, baseY, 17, forceReload);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17639) + ')');
		}
	}

	private final void loadPackedRegion(BitReader packet, int unused) {
		try {
			// Mode bytes 1 to 4 pick one of the DYNAMIC variants; any other value keeps the mode
			// set by applySceneUpdate.
			int mode = packet.readUnsignedByteSubtract((byte) 93);
			if(1 == mode) {
				this.mapMode = BlendMode.DYNAMIC;
			} else if (2 == mode) {
				this.mapMode = BlendMode.DYNAMIC_PERSISTENT;
			} else if (mode == 3) {
				this.mapMode = BlendMode.DYNAMIC_RESET;
			} else if (4 == mode) {
				this.mapMode = BlendMode.DYNAMIC_RETAINED;
			}

			// The byte-level fields come in this order: mode, base y, base x, reload flag in the
			// low bit, size index; a different order would misread every later field.
			int baseY = packet.readUnsignedShortLE((byte) -29);
			int baseX = packet.readUnsignedShortOffsetLE(1478539457);
			this.regionKey = (baseX << 3 >> 6 << 8) + (baseY << 3 >> 6);
			boolean forceReload = (packet.readUnsignedByteSubtract((byte) 19) & 1) != 0;
			int sizeIndex = packet.readNegUnsignedByte((short) -21481);
			if(!primary) this.updateMode((byte) 124);
			OpcodeType size = ObjectSpawn.findType(sizeIndex, 1925270996);
			this.setRegion(size, 226677224);
			// Switches the packet to bit access before the per-chunk flags, which are not byte
			// aligned.
			packet.syncBitPos(-1836176958);

			for (int plane = 0; plane < 4; ++plane) {
				for (int chunkX = 0; chunkX < this.sceneWidth >> 3; ++chunkX) {
					for (int chunkY = 0; chunkY < this.sceneHeight >> 3; ++chunkY) {
						// Each chunk starts with one presence bit; when set, 26 bits of packed
						// source plane, x, y and rotation follow, which is exactly the bits 1-25
						// layout of tileFlags.
						if(1 == packet.readBits(1)) {
							this.tileFlags[plane][chunkX][chunkY] = packet.readBits(26);
						} else {
							this.tileFlags[plane][chunkX][chunkY] = -1;
						}
					}
				}
			}

			// Returns to a byte boundary so the trailing 16-byte records are read as whole ints.
			packet.alignToByte((byte) 65);
			int count = (packet.buffer.length - packet.position) / 16;

			for (int index = 0; index < count; ++index) {
				for (int part = 0; part < 4; ++part) {
					packet.readInt(-51);
				}
			}

			this.regionCoords = new int[count];
			this.regionFileIds = new int[count];
			this.groundData = new byte[count][];
			this.terrainMasks = new byte[count][];
			this.locData = null;
			this.decorMasks = new byte[count][];
			this.secondaryMasks = new byte[count][];
			int index = 0;

			// Lists each distinct source region once, scanning all four planes of the chunk table.
			for (int plane = 0; plane < 4; ++plane) {
				for (int chunkX = 0; chunkX < this.sceneWidth >> 3; ++chunkX) {
					for (int chunkY = 0; chunkY < this.sceneHeight >> 3; ++chunkY) {
						int flags = this.tileFlags[plane][chunkX][chunkY];
						if(flags != -1) {
							// Same region key as in renderTilesWithLocs, for example 12850 for
							// source chunk x 401 and y 402.
							int key = ((flags >> 14 & 1023) / 8 << 8) + (flags >> 3 & 2047) / 8;

							int rx;
							for (rx = 0; rx < index; ++rx) {
								if(key == this.regionCoords[rx]) {
									// -1 marks a region that is already listed, so it is not added
									// twice.
									key = -1;
									break;
								}
							}

							if(-1 != key) {
								// Unpacks the key back into region x and y to build the archive
								// id.
								rx = key >> 8 & 255;
								int ry = key & 255;
								if(ObjectRenderer.mapArchive.isValidSlot(this.packKey(rx, ry), SizeLevel.LARGE.rank, (byte) 0)) {
									this.regionCoords[index] = key;
									this.regionFileIds[index] = this.packKey(rx, ry);
									++index;
								}
							}
						}
					}
				}
			}

			this.updateView(baseX, baseY, 17, forceReload);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17741) + ')');
		}
	}

	private final int packKey(int regionX, int regionY) {
		// Places region x in the low 7 bits and region y above them; region (50, 50) gives 50 |
		// 6400 = 6450.
		return regionX | regionY << 7;
	}

	public final CollisionMap getCollision(int unused) {
		try {
			return this.collisionMap;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7927) + ')');
		}
	}

	private final void setRegion(OpcodeType size, int unused) {
		try {
			// Reference comparison: with the same size object nothing is reallocated and the
			// existing arrays, including tileFlags, keep their contents.
			if (size != this.currentRegion) {
				// Width and height both take sizeValue, so every scene built here is square.
				this.sceneHeight = this.sceneWidth = size.sizeValue;
				this.tileFlags = new int[4][this.sceneWidth >> 3][this.sceneHeight >> 3];
				this.tileData = new int[this.sceneWidth][this.sceneHeight];
				this.colorMap = new int[this.sceneWidth][this.sceneHeight];

				for (int plane = 0; plane < 4; ++plane) {
					this.collisionMaps[plane] = Constants.createCollisionMap(this.sceneWidth, this.sceneHeight, -617039163);
				}

				// The plane count is fixed at 4 for every per-plane structure built here.
				this.layerData = new byte[4][this.sceneWidth][this.sceneHeight];
				this.collisionMap = new CollisionMap(4, this.sceneWidth, this.sceneHeight);
				this.createLandscape(-1528485886);
				this.currentRegion = size;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17703) + ')');
		}
	}

	public final int[][] getTileData(byte unused) {
		try {
			return this.tileData;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14127) + ')');
		}
	}

	private final void updateView(int centerX, int centerY, int gameState, boolean force) {
		try {
			// Stage 2 is moved on to stage 3 with a timer of -1; a primary loader that finds stage
			// 2 throws IllegalStateException.
			if (Client2.mapLoadStage == 2) {
				if (this.primary) {
					throw new IllegalStateException();
				}

				Client2.mapLoadStage = 3;
				Client2.mapLoadTimer = -1;
			}

			// Nothing moves unless reload is forced or the centre chunk changed, so the same
			// centre twice leaves position and entities untouched.
			if(force || this.viewX != centerX || centerY != this.viewY) {
				this.viewX = centerX;
				this.viewY = centerY;
				if(!this.primary) {
					ActionDispatcher.setGameState(gameState, 430070283);
					ScriptExecutor2.drawTextBox(TextResources.loading.getText(SynthTone.sharedPatch, -875414210), true, LocDefinition.caches, ObjectFlags2.owner, TimeWidget.metrics, (byte) 103);
				}

				if(null != this.position) {
					this.previousPosition = this.position;
				} else {
					this.previousPosition = new Movement(0, 0, 0);
				}

				// Origin is the centre minus half the scene in chunks, in tiles; centre chunk 405
				// in a 104-tile scene gives (405 - 6) * 8 = 3192.
				this.position = new Movement(0, (this.viewX - (this.sceneWidth >> 4)) * 8, (this.viewY - (this.sceneHeight >> 4)) * 8);
				// Both axes are offset by sceneWidth / 2, which equals sceneHeight / 2 because
				// setRegion keeps the scene square.
				this.nearestZone = ZoneLookup.find(this.sceneWidth / 2 + this.position.x, this.position.y + this.sceneWidth / 2);
				this.pendingTask = null;
				// The primary loader does not rebase here; loadScene rebases it with state 17
				// after it takes over.
				if (!this.primary) {
					this.rebaseCoords(gameState, 1177231331);
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17734) + ')');
		}
	}


	public MapSceneLoader(boolean isDualBuffer) {
		this.viewport = new Client(0, 0, 0, 0);
		this.previousPosition = new Movement();
		this.position = new Movement();
		this.collisionMaps = new CollisionMap2[4];
		this.pendingCount = 0;
		// Peaks start at 1 so the percent getters never divide by zero.
		this.peakPending = 1;
		this.pendingSleep = 0;
		this.peakSleep = 1;
		this.timingEnabled = false;
		this.primary = isDualBuffer;
	}

	private final void sleepMillis(int millis, byte unused) {
		try {
			try {
				// An interrupt ends the sleep early and is dropped; Thread.sleep clears the
				// interrupt status when it throws.
				Thread.sleep((long) millis);
			} catch (InterruptedException e) {
				;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24832) + ')');
		}
	}

	/**
	 * Used for region-based modes: each listed region is decoded whole at its 64-tile offset from
	 * the origin.
	 */
	private final void renderGroundTiles(LocationRenderer scene, byte[][] data, short unused) {
		try {
			int count = data.length;
			int regionX;
			int regionY;
			int offsetY;
			for (int index = 0; index < count; ++index) {
				byte[] fileData = data[index];
				if(fileData != null) {
					PacketBuffer buffer = new PacketBuffer(fileData);
					regionX = this.regionCoords[index] >> 8;
					regionY = this.regionCoords[index] & 255;
					// Region 50 with origin 3192 lands at 64 * 50 - 3192 = 8 tiles into the scene.
					int offsetX = 64 * regionX - this.position.x;
					offsetY = 64 * regionY - this.position.y;
					if(!this.primary) {
						ClientLoop.pulse(408539711);
					}

					// Both calls receive the same buffer object, in this order, so the second sees
					// whatever position the first leaves.
					scene.loadRegion(buffer, offsetX, offsetY, this.position.x, this.position.y, this.collisionMaps, -391880689);
					scene.loadTerrainData(LocDefinition.caches, buffer, offsetX, offsetY, (byte) -72);
				}
			}

			for (int index = 0; index < count; ++index) {
				regionX = (this.regionCoords[index] >> 8) * 64 - this.position.x;
				offsetY = (this.regionCoords[index] & 255) * 64 - this.position.y;
				// A region without a file is cleared as a 64 by 64 block, but only while viewY is
				// below 800.
				if (data[index] == null && this.viewY < 800) {
					if(!this.primary) {
						ClientLoop.pulse(-918952780);
					}

					scene.clearRegion(regionX, offsetY, 64, 64, (byte) 0);
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25041) + ')');
		}
	}

	private final void renderGroundOverlays(LocationRenderer scene, byte[][] data, byte unused) {
		try {
			int offsetY;
			// The count comes from groundData while entries come from data; every layout path
			// allocates all per-rank arrays with one length, so they line up.
			int count = this.groundData.length;
			for (int index = 0; index < count; ++index) {
				byte[] fileData = data[index];
				if(fileData != null) {
					int offsetX = 64 * (this.regionCoords[index] >> 8) - this.position.x;
					offsetY = (this.regionCoords[index] & 255) * 64 - this.position.y;
					if(!this.primary) {
						ClientLoop.pulse(-802890876);
					}

					scene.decodeLandscape(LocDefinition.caches, fileData, offsetX, offsetY, this.collisionMaps, 1861855341);
					// The primary loader pauses 10 ms after each decoded region.
					if(this.primary) {
						this.sleepMillis(10, (byte) 22);
					}
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24702) + ')');
		}
	}

	private final void spawnLocs(int unused) {
		try {
			int regionSlot;
			int count;
			// Runs only for region-based loads that listed loc files.
			for (int index = 0; index < this.locData.length; ++index) {
				if (this.locData[index] != null){
					regionSlot = -1;

					// Looks up the region in Client2.regionIds and appends it when absent; the
					// slot becomes the low bits of every spawn key from this region.
					for (count = 0; count < Client2.regionIdCount; ++count) {
						if(this.regionCoords[index] == Client2.regionIds[count]) {
							regionSlot = count;
							break;
						}
					}

					if(-1 == regionSlot) {
						Client2.regionIds[Client2.regionIdCount] = this.regionCoords[index];
						regionSlot = Client2.regionIdCount++;
					}

					PacketBuffer buffer = new PacketBuffer(this.locData[index]);

					// Reads entries until the file ends, 511 entries from this region have been
					// read, or 1023 NPCs are active.
					for (count = 0; buffer.position < this.locData[index].length && count < 511 && Client2.activeNpcCount < 1023; ++count) {
						// Key packs the region slot in the low 6 bits and the entry index above;
						// slot 3 and entry 5 give 3 | 320 = 323.
						int key = regionSlot | count << 6;
						// Plane sits in bits 14-15, local x in bits 7-12 and local y in bits 0-5;
						// the definition id follows as a second short.
						int packed = buffer.readUnsignedShort();
						int plane = packed >> 14;
						int localX = packed >> 7 & 63;
						int localY = packed & 63;
						localX = 64 * (this.regionCoords[index] >> 8) - this.position.x + localX;
						localY = 64 * (this.regionCoords[index] & 255) - this.position.y + localY;
						// Both shorts are read before any test, so skipped entries still leave the
						// buffer aligned on the next entry.
						ScriptDef definition = ProfileStore.sharedCache.loadModel(buffer.readUnsignedShort(), -806262033);
						// Spawns only when the key is not already in the entity table, the
						// definition's flag bit 0 is set, and the definition's whole footprint
						// fits inside the scene.
						if ((ConstantValue) Client2.entityTable.find((long) key) == null && (definition.flags & 1) > 0 && localX >= 0 && definition.size + localX < this.sceneWidth && localY >= 0 && localY + definition.size < this.sceneHeight) {
							ActorRef npc = new ActorRef(this.renderer);
							npc.id = key;
							ConstantValue node = new ConstantValue(npc);
							Client2.entityTable.put(node, key);
							// The node is registered in the entity table, the active list and the
							// NPC index list, and their counters move together.
							Client2.activeList[Client2.activeCount++] = node;
							Client2.activeNpcIndices[Client2.activeNpcCount++] = key;
							npc.lastUpdateCycle = Client2.frameCounter;
							npc.setDefinition(definition, 1908625985);
							npc.setSize(npc.definition.size, -948262466);
							npc.turnSpeed = npc.definition.turnRate << 3;
							// The facing comes from the opposite of the definition's movement
							// direction, scaled by 2048 and wrapped to 14 bits; direction id 2
							// gives 4096.
							npc.setDirection(npc.definition.movement.getOpposite((byte) 73).getId(694163818) << 11 & 16383, true, 822135678);
							npc.moveTo(plane, localX, localY, true, npc.getStance(), (byte) 78);
						}
					}
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24650) + ')');
		}
	}

	public final int getPendingPercent(int unused) {
		try {
			// Rises toward 100 as region groups arrive; 3 pending against a peak of 12 gives 100 -
			// 25 = 75.
			return 100 - 100 * this.pendingCount / this.peakPending;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14022) + ')');
		}
	}

	private final void rebaseCoords(int gameState, int unused) {
		try {
			// Shift in tiles between the new and the old origin; moving the origin from 3192 to
			// 3240 gives 48.
			int deltaX = this.position.x - this.previousPosition.x;
			int deltaY = this.position.y - this.previousPosition.y;
			ConstantValue node;
			// With state 17 all NPCs are kept and shifted: paths by tiles and fine positions by
			// 512 units per tile.
			if(17 == gameState) {
				for (int index = 0; index < Client2.activeCount; ++index) {
					node = Client2.activeList[index];
					if(node != null) {
						ActorRef npc = (ActorRef) node.value;

						for (int step = 0; step < npc.pathX.length; ++step) {
							npc.pathX[step] -= deltaX;
							npc.pathZ[step] -= deltaY;
						}

						Vector32 translation = Vector32.obtain(npc.getTransform().transform);
						translation.x -= (float) (512 * deltaX);
						translation.z -= (float) (deltaY * 512);
						npc.setPosition(translation);
						translation.release();
					}
				}
			} else {
				// With other states the NPC index list is rebuilt from scratch and any NPC that
				// leaves the scene is dropped.
				boolean removed = false;
				Client2.activeNpcCount = 0;
				// The largest fine coordinate still inside the scene; for 104 tiles it is 512 *
				// 103 = 52736.
				int maxX = 512 * this.sceneWidth - 512;
				int maxY = this.sceneHeight * 512 - 512;

				for (int index = 0; index < Client2.activeCount; ++index) {
					node = Client2.activeList[index];
					if(node != null) {
						ActorRef npc = (ActorRef) node.value;
						Vector32 translation = Vector32.obtain(npc.getTransform().transform);
						translation.x -= (float) (512 * deltaX);
						translation.z -= (float) (512 * deltaY);
						npc.setPosition(translation);
						if((int) translation.x >= 0 && (int) translation.x <= maxX && (int) translation.z >= 0 && (int) translation.z <= maxY) {
							boolean inside = true;

							// Every path step is shifted even after one falls outside, and any
							// single step outside the scene drops the NPC.
							for (int step = 0; step < npc.pathX.length; ++step) {
								npc.pathX[step] -= deltaX;
								npc.pathZ[step] -= deltaY;
								if(npc.pathX[step] < 0 || npc.pathX[step] >= this.sceneWidth || npc.pathZ[step] < 0 || npc.pathZ[step] >= this.sceneHeight) {
									inside = false;
								}
							}

							if (inside) {
								Client2.activeNpcIndices[Client2.activeNpcCount++] = npc.id;
							} else {
								// A dropped NPC has its definition cleared and its node unlinked
								// from the entity table.
								npc.setDefinition((ScriptDef) null, 2025506166);
								node.unlink(-1460969981);
								removed = true;
							}
						} else {
							npc.setDefinition((ScriptDef) null, 1741344135);
							node.unlink(-1460969981);
							removed = true;
						}

						translation.release();
					}
				}

				// After removals the active list is refilled in entity-table order and its count
				// set to the table's size.
				if(removed) {
					Client2.activeCount = Client2.entityTable.size(2145683355);
					int slot = 0;

					for (ConstantValue remaining : (Iterable<ConstantValue>) Client2.entityTable) {
						Client2.activeList[slot++] = remaining;
					}
				}
			}

			// All 2048 player slots are shifted the same way, with no culling.
			for (int index = 0; index < 2048; ++index) {
				Npc player = Client2.players[index];
				if(player != null) {
					for (int step = 0; step < player.pathX.length; ++step) {
						player.pathX[step] -= deltaX;
						player.pathZ[step] -= deltaY;
					}

					Vector32 translation = Vector32.obtain(player.getTransform().transform);
					translation.x -= (float) (512 * deltaX);
					translation.z -= (float) (deltaY * 512);
					player.setPosition(translation);
					translation.release();
				}
			}

			// Hint arrows hold fine coordinates, so they move by 512 units per tile.
			HintArrow[] markers = Client2.hintArrows;

			for (int index = 0; index < markers.length; ++index) {
				HintArrow marker = markers[index];
				if (marker != null) {
					marker.x -= deltaX * 512;
					marker.z -= deltaY * 512;
				}
			}


			for (LocChange change = (LocChange) LocChange.pendingChanges.peekFirst(1766612795); change != null; change = (LocChange) LocChange.pendingChanges.next(49146)) {
				change.x -= deltaX;
				change.y -= deltaY;
				// Changes that fall outside the scene are unlinked, except in DYNAMIC_RETAINED
				// mode, where they are kept with out-of-range coordinates.
				if(this.mapMode != BlendMode.DYNAMIC_RETAINED && (change.x < 0 || change.y < 0 || change.x >= this.sceneWidth || change.y >= this.sceneHeight)) {
					change.unlink(-1460969981);
				}
			}

			for (LocChange change = (LocChange) LocChange.activeChanges.peekFirst(1766612795); change != null; change = (LocChange) LocChange.activeChanges.next(49146)) {
				change.x -= deltaX;
				change.y -= deltaY;
				if(this.mapMode != BlendMode.DYNAMIC_RETAINED && (change.x < 0 || change.y < 0 || change.x >= this.sceneWidth || change.y >= this.sceneHeight)) {
					change.unlink(-1460969981);
				}
			}

			for (ScriptOps8 pile = (ScriptOps8) Client2.groundItems.first(1670233657); pile != null; pile = (ScriptOps8) Client2.groundItems.next((byte) -33)) {
				// The key packs plane (bits 28-29), y (bits 14-27) and x (bits 0-13)
				int plane = (int) (pile.key >> 28 & 3L);
				// The key holds absolute tiles, so subtracting the new origin gives scene-local
				// coordinates directly, not a shift.
				int localX = (int) (pile.key & 16383L) - this.position.x;
				int localY = (int) (pile.key >> 14 & 16383L) - this.position.y;
				// Ground items are only marked or removed while a renderer exists; otherwise they
				// are left as they are.
				if(null != this.renderer) {
					// A tile must be inside both the scene and the renderer's own bounds to be
					// marked.
					if (localX >= 0 && localY >= 0 && localX < this.sceneWidth && localY < this.sceneHeight && localX < this.renderer.width && localY < this.renderer.length) {
						if(null != this.renderer.tileMarks) {
							this.renderer.markTile(plane, localX, localY, (byte) 116);
						}
					} else if(this.mapMode != BlendMode.DYNAMIC_RETAINED) {
						pile.unlink(-1460969981);
					}
				}
			}

			// A destination x of -1 means there is no destination, so it is left alone.
			if (-1 != ScriptRuntime.activeId) {
				ScriptRuntime.activeId -= deltaX;
				ScriptRuntime.pendingMode -= deltaY;
			}

			PathCache.clear(-1799857115);
			MapOverlay.update(false, -1299725311);
			// State 17 shifts camera and related values in fine units and, unless the widget state
			// is 2, sets it to 4 and resets two ids to -1.
			if(17 == gameState) {
				Client2.cameraX -= 512 * deltaX;
				Client2.cameraY -= 512 * deltaY;
				Bookmark.currentX -= 512 * deltaX;
				ViewState.currentY -= 512 * deltaY;
				if (2 != WidgetNode.state) {
					WidgetNode.state = 4;
					ScriptHelpers.nextId = -1;
					HintState.hintX = -1;
				}
			} else {
				// Other states shift these values, some by tiles and some by 512 per tile, and
				// request a landscape redraw when the jump exceeds the scene size on either axis.
				ConfigDefinition.sceneCount -= deltaX;
				FrameDescriptor.defaultFlags -= deltaY;
				TerrainHeightMap.sharedCount -= deltaX;
				Logger.targetTileY -= deltaY;
				TileType.counter -= 512 * deltaX;
				BufferType.nextId -= 512 * deltaY;
				if (Math.abs(deltaX) > this.sceneWidth || Math.abs(deltaY) > this.sceneHeight) {
					this.landscape.requestRedraw(-1910257839);
				}
			}

			// These caches and lists are reset after every rebase, whatever the state.
			LinkedListIterator.resetCaches(2108312995);
			MusicAreas.refresh(632959802);
			Client2.spawnedObjects.clear((byte) -16);
			Client2.objectBuffer.clear((byte) 1);
			Client2.soundEmitters.clear(268098313);
			VariableOps.resetState((short) 255);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23797) + ')');
		}
	}

	private final void clearState(byte unused) {
		try {
			this.overlayScene = null;
			// Scenes are dropped and collision flags reset in place rather than reallocated.
			this.mainScene = null;

			for (int plane = 0; plane < 4; ++plane) {
				if(this.collisionMaps[plane] != null) {
					this.collisionMaps[plane].resetFlags(-2096339600);
				}
			}

			if(null != this.collisionMap) {
				this.collisionMap.clearFlags(-1035232458);
			}

			if(null != this.landscape) {
				this.landscape.dispose((byte) 38);
			}

			if(this.renderer != null) {
				// Unlike releaseRenderer, this releases the handle without a RenderSync flush
				// first.
				this.renderer.handle.release(-1174492425);
				this.renderer = null;
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(25101) + ')');
		}
	}

	private final void rebuildRegions(byte unused) {
		try {
			// previousMode is set to BUILT first, so updateMode leaves the entity lists alone for
			// built layouts.
			this.previousMode = this.mapMode;
			// Built layouts always use the OpcodeType.ZERO size.
			this.setRegion(OpcodeType.ZERO, 226677224);

			int chunkX;
			for (int plane = 0; plane < 4; ++plane) {
				for (chunkX = 0; chunkX < this.sceneWidth >> 3; ++chunkX) {
					for (int chunkY = 0; chunkY < this.sceneHeight >> 3; ++chunkY) {
						// Every chunk starts empty, so any chunk no copy writes is cleared later
						// by renderTilesWithLocs.
						this.tileFlags[plane][chunkX][chunkY] = -1;
					}
				}
			}

			for (ChunkCopy copy = (ChunkCopy) BuiltRegions.chunks.peekFirst(1766612795); null != copy; copy = (ChunkCopy) BuiltRegions.chunks.next(49146)) {
				int rotation = copy.rotation;
				// Odd rotations swap the destination axes; the column and row start and step
				// values below choose the direction each axis runs.
				int flip = rotation & 1;
				int sourceChunkX = copy.sourceX >> 3;
				int sourceChunkY = copy.sourceY >> 3;
				int destX = copy.destX;
				int destY = copy.destY;
				int sourcePlane = copy.sourcePlane;
				int destPlane = copy.destPlane;
				int width = copy.width;
				int height = copy.height;
				int rowOffset = 0;
				int columnStart = 0;
				byte columnStep = 1;
				byte rowStep = 1;
				// Rotation 1 maps source offset (dx, dy) to destination (dy, width-1-dx), rotation
				// 2 to (width-1-dx, height-1-dy), rotation 3 to (height-1-dy, dx), and rotation 0
				// copies as is.
				if (1 == rotation) {
					columnStart = width - 1;
					columnStep = -1;
				} else if(2 == rotation) {
					columnStart = width - 1;
					rowOffset = height - 1;
					columnStep = -1;
					rowStep = -1;
				} else if (rotation == 3) {
					rowOffset = height - 1;
					columnStep = 1;
					rowStep = -1;
				}

				for (int y = sourceChunkY; y < sourceChunkY + height; ++y) {
					int column = columnStart;

					for (int x = sourceChunkX; x < sourceChunkX + width; ++x) {
						if(flip != 0) {
							// For rotation 1 with width 2 and height 1, source chunks x0 and x0+1
							// land at (destX, destY+1) and (destX, destY). The value packs the
							// fields that renderTilesWithLocs and renderLocs decode, so x must
							// stay below 1024 and y below 2048.
							this.tileFlags[destPlane][destX + rowOffset][destY + column] = (y << 3) + ((x << 14) + (sourcePlane << 24)) + (rotation << 1);
						} else {
							// Destinations must fall inside the chunk table; anything outside
							// throws ArrayIndexOutOfBoundsException, which is wrapped.
							this.tileFlags[destPlane][destX + column][rowOffset + destY] = (rotation << 1) + ((y << 3) + ((x << 14) + (sourcePlane << 24)));
						}

						column += columnStep;
					}

					rowOffset += rowStep;
				}
			}

			// RegionKeys.keys must be non-null on entry. It only sizes the arrays and is set to
			// null once the regions are listed.
			int length = RegionKeys.keys.length;
			this.regionCoords = new int[length];
			this.regionFileIds = new int[length];
			this.groundData = new byte[length][];
			this.terrainMasks = new byte[length][];
			this.locData = null;
			this.decorMasks = new byte[length][];
			this.secondaryMasks = new byte[length][];
			int index = 0;

			for (ChunkCopy copy = (ChunkCopy) BuiltRegions.chunks.peekFirst(1766612795); copy != null; copy = (ChunkCopy) BuiltRegions.chunks.next(49146)) {
				// Source tiles become chunks here, and chunks become regions further on with
				// another >>> 3.
				int startX = copy.sourceX >>> 3;
				int startY = copy.sourceY >>> 3;
				int endX = startX + copy.width;
				// endX is exclusive; on a region boundary it is pulled back one chunk so the next
				// region is not listed. Start 400 with width 8 gives 408, pulled to 407, region
				// 50; width 3 gives 403, already region 50.
				if((endX & 7) == 0) {
					--endX;
				}

				int lastRegionX = endX >>> 3;
				int endY = startY + copy.height;
				if((endY & 7) == 0) {
					--endY;
				}

				int lastRegionY = endY >>> 3;

				for (int regionX = startX >>> 3; regionX <= lastRegionX; ++regionX) {
					for (int regionY = startY >>> 3; regionY <= lastRegionY; ++regionY) {
						int key = (regionX << 8) | regionY;

						int existing;
						for (existing = 0; existing < index; ++existing) {
							if(this.regionCoords[existing] == key) {
								// -1 marks a region already listed so it is not added twice.
								key = -1;
								break;
							}
						}

						if(key != -1 && ObjectRenderer.mapArchive.isValidSlot(this.packKey(regionX, regionY), SizeLevel.LARGE.rank, (byte) 0)) {
							this.regionCoords[index] = key;
							this.regionFileIds[index] = this.packKey(regionX, regionY);
							++index;
						}
					}
				}
			}

			RegionKeys.keys = null;
			// Centring on half the scene in chunks makes updateView set the origin to (0, 0),
			// because (centre - sceneWidth >> 4) * 8 is 0.
			int centerX = this.sceneWidth >> 4;
			int centerY = this.sceneHeight >> 4;
			this.updateView(centerX, centerY, 17, false);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17646) + ')');
		}
	}

	public final void resetView(int unused) {
		try {
			this.position = new Movement();
			// Zeroing the centre makes the next updateView with any non-zero centre move the
			// origin.
			this.viewY = this.viewX = 0;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11020) + ')');
		}
	}

	public final void restoreState(int unused) {
		try {
			MapSceneLoader source;
			if (this.primary) {
				// Progress counters are reset before adopting the other loader's data.
				this.clearLoadedState((byte) 2);
				SpriteRenderer2.releaseAllCaches(true, 1336561252);
				source = Client2.backgroundLoader;
				// These are reference assignments, so both loaders share the same arrays and
				// objects afterwards.
				this.regionCoords = source.regionCoords;
				this.regionFileIds = source.regionFileIds;
				this.groundData = source.groundData;
				this.terrainMasks = source.terrainMasks;
				this.locData = source.locData;
				this.decorMasks = source.decorMasks;
				this.secondaryMasks = source.secondaryMasks;
				this.collisionMaps = source.collisionMaps;
				this.collisionMap = source.collisionMap;
				this.landscape = source.landscape;
				this.tileFlags = source.tileFlags;
				this.bufferLimit = source.bufferLimit;
				this.bufferSize = source.bufferSize;
				this.nearestZone = source.nearestZone;
				this.pendingTask = source.pendingTask;
				this.tileData = source.tileData;
				this.colorMap = source.colorMap;
				this.layerData = source.layerData;
				this.mapMode = source.mapMode;
				this.currentRegion = source.currentRegion;
				this.position = source.position;
				this.previousPosition = source.previousPosition;
				this.viewX = source.viewX;
				this.viewY = source.viewY;
				this.sceneWidth = source.sceneWidth;
				this.sceneHeight = source.sceneHeight;
			} else if(19 == Client2.gameState) {
				ActionDispatcher.setGameState(1, -193120332);
			} else if (Client2.gameState == 14) {
				ActionDispatcher.setGameState(15, 1644134026);
			} else if (Client2.gameState == 18) {
				ActionDispatcher.setGameState(16, 1118439953);
			} else if (Client2.gameState == 0) {
				ActionDispatcher.setGameState(17, 1835904519);
			} else if (8 == Client2.gameState) {
				ActionDispatcher.setGameState(9, -169912530);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17617) + ')');
		}
	}

	private final void swapWith(MapSceneLoader other, byte unused) {
		try {
			// The two loaders exchange primary flags and previous modes.
			boolean otherPrimary = other.primary;
			other.primary = this.primary;
			this.primary = otherPrimary;
			BlendMode otherMode = other.previousMode;
			other.previousMode = this.previousMode;
			this.previousMode = otherMode;
			// Each loader's previous position becomes the other's current position.
			other.previousPosition = this.position;
			this.previousPosition = other.position;
			RenderWorld otherLandscape = other.getLandscape((byte) 49);
			// This loader's landscape copies its state from the other loader's landscape.
			this.landscape.copyStateFrom(otherLandscape, -1162508016);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23863) + ')');
		}
	}

	public final int getLoadPercent(byte unused) {
		try {
			// 5 missing textures against a peak of 20 give 100 - 25 = 75.
			return 100 - this.pendingSleep * 100 / this.peakSleep;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14028) + ')');
		}
	}

	/**
	 * Loc counterpart of renderTilesWithLocs for chunk-based modes; it has no clearing pass.
	 */
	private final void renderLocs(LocationRenderer scene, byte[][] data, int unused) {
		try {
			for (int plane = 0; plane < scene.planeCount; ++plane) {
				if(!this.primary) {
					ClientLoop.pulse(140857778);
				}

				for (int chunkX = 0; chunkX < this.sceneWidth >> 3; ++chunkX) {
					for (int chunkY = 0; chunkY < this.sceneHeight >> 3; ++chunkY) {
						int flags = this.tileFlags[plane][chunkX][chunkY];
						if (-1 != flags) {
							int sourcePlane = flags >> 24 & 3;
							if(!scene.overlay || sourcePlane == 0) {
								int rotation = flags >> 1 & 3;
								int sourceX = flags >> 14 & 1023;
								int sourceY = flags >> 3 & 2047;
								int regionId = (sourceX / 8 << 8) + sourceY / 8;

								for (int index = 0; index < this.regionCoords.length; ++index) {
									if(this.regionCoords[index] == regionId && data[index] != null) {
										// The file is passed whole with the source chunk's tile
										// offset inside its 64-tile region; source chunk x 401
										// gives 8 * (401 & 7) = 8.
										scene.decodeLandscapeInstance(LocDefinition.caches, data[index], plane, 8 * chunkX, 8 * chunkY, sourcePlane, 8 * (sourceX & 7), 8 * (sourceY & 7), rotation, this.collisionMaps, -174685332);
										break;
									}
								}
							}
						}
						// The primary loader pauses 5 ms after each chunk, including empty ones.
						if(this.primary) {
							this.sleepMillis(5, (byte) 22);
						}
					}
				}
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(24330) + ')');
		}
	}

	/**
	 * Meant to be called until it returns true; each false return leaves workerState at IDLE or
	 * WAITING and keeps files already read.
	 */
	public final boolean loadScene(int guard) {
		try {
			if (!this.primary) {
				ModelCache.tickAnimations(false, -583672467);
			}

			this.pendingCount = 0;

			// Counts region groups the archive has not made ready; any such group stops the load
			// before files are read.
			for (int index = 0; index < this.groundData.length; ++index) {
				if(!ObjectRenderer.mapArchive.isGroupReady(this.regionFileIds[index], 0)) {
					++this.pendingCount;
				}
			}

			if(this.pendingTask == null) {
				// The zone file is named by the zone title joined with a fixed table string; if
				// the archive lacks that name, or there is no zone, an empty task list is used
				// instead.
				if(null != this.nearestZone && Archives.zones.containsName(this.nearestZone.title + StringTable.instance.getString(1159), -400372089)) {
					if (!Archives.zones.hasFileByName(this.nearestZone.title + StringTable.instance.getString(1159), -2144896080)) {
						++this.pendingCount;
					} else {
						this.pendingTask = PendingTaskLoader.load(Archives.zones, this.nearestZone.title + StringTable.instance.getString(1159), Client2.zoneParser, 565671699);
					}
				} else {
					this.pendingTask = new TargetList(0);
				}
			}

			if(this.pendingCount > 0) {
				if (this.peakPending < this.pendingCount) {
					this.peakPending = this.pendingCount;
				}

				this.workerState = WorkerTask.IDLE;
				return false;
			} else {
				// Each file is read only while its slot is still null, so repeated calls reuse
				// earlier reads; a slot still null afterwards counts as absent in the passes
				// below.
				for (int index = 0; index < this.groundData.length; ++index) {
					if(this.groundData[index] == null) {
						this.groundData[index] = ObjectRenderer.mapArchive.readChildFile(this.regionFileIds[index], SizeLevel.LARGE.rank);
					}

					if(null == this.terrainMasks[index]) {
						this.terrainMasks[index] = ObjectRenderer.mapArchive.readChildFile(this.regionFileIds[index], SizeLevel.MEDIUM.rank);
					}

					if(null == this.decorMasks[index]) {
						this.decorMasks[index] = ObjectRenderer.mapArchive.readChildFile(this.regionFileIds[index], SizeLevel.SMALL.rank);
					}

					if(null == this.secondaryMasks[index]) {
						this.secondaryMasks[index] = ObjectRenderer.mapArchive.readChildFile(this.regionFileIds[index], SizeLevel.TINY.rank);
					}

					if(null != this.locData && null == this.locData[index]) {
						this.locData[index] = ObjectRenderer.mapArchive.readChildFile(this.regionFileIds[index], SizeLevel.MINIMAL.rank);
					}
				}

				this.pendingSleep = 0;

				for (int index = 0; index < this.groundData.length; ++index) {
					byte[] masks = this.terrainMasks[index];
					if(null != masks) {
						int offsetX = (this.regionCoords[index] >> 8) * 64 - this.position.x;
						int offsetY = (this.regionCoords[index] & 255) * 64 - this.position.y;
						// For chunk-based modes the region's offset is replaced by a fixed 10, 10
						// before counting.
						if(this.mapMode.isEnabled(-1692375482)) {
							offsetX = 10;
							offsetY = 10;
						}

						int missing = TextureCheck.countMissing(this.textureStore, masks, offsetX, offsetY, this.sceneWidth, this.sceneHeight, (byte) -75);
						if (missing > 0) {
							this.pendingSleep += missing;
						}
					}

					byte[] secondary = this.secondaryMasks[index];
					if(secondary != null) {
						int offsetX = 64 * (this.regionCoords[index] >> 8) - this.position.x;
						int offsetY = 64 * (this.regionCoords[index] & 255) - this.position.y;
						if(this.mapMode.isEnabled(-105390577)) {
							offsetX = 10;
							offsetY = 10;
						}

						int missing = TextureCheck.countMissing(this.textureStore, secondary, offsetX, offsetY, this.sceneWidth, this.sceneHeight, (byte) 54);
						if(missing > 0) {
							this.pendingSleep += missing;
						}
					}
				}

				if(this.pendingSleep > 0) {
					if(this.peakSleep < this.pendingSleep) {
						this.peakSleep = this.pendingSleep;
					}

					this.workerState = WorkerTask.WAITING;
					return false;
				} else {
					if(!this.primary) {
						// The loading text with its suffix is drawn unless the state is READY,
						// which clearLoadedState sets.
						if(this.workerState != WorkerTask.READY) {
							ScriptExecutor2.drawTextBox(TextResources.loading.getText(SynthTone.sharedPatch, -875414210) + ChatSymbols.separator + StringTable.instance.getString(1175), true, LocDefinition.caches, ObjectFlags2.owner, TimeWidget.metrics, (byte) -16);
						}
					}

					this.workerState = WorkerTask.DONE;
					if (!this.primary) {
						ClientLoop.pulse(-1142860499);
					}

					// Cached models on all players and active NPCs are dropped before the scene is
					// rebuilt.
					if(!this.primary) {
						for (int index = 0; index < 2048; ++index) {
							Npc player = Client2.players[index];
							if(player != null) {
								player.cachedModel = null;
							}
						}

						for (int index = 0; index < Client2.activeList.length; ++index) {
							ConstantValue node = Client2.activeList[index];
							if(node != null) {
								((ActorRef) node.value).cachedModel = null;
							}
						}
					}

					if(!this.primary) {
						ScriptOpcodes3.resetGameState(true, -1663847334);
					}

					if(!this.primary) {
						TextureCache.reset((byte) 84);
					}

					boolean hasOverlay = false;
					// Overlay scenes are built only at water detail level 2, and only when some
					// region has SMALL or TINY rank data.
					if (IntState.owner2.waterDetail.getLevel(-1598768408) == 2) {
						for (int index = 0; index < this.groundData.length; ++index) {
							if(null != this.secondaryMasks[index] || null != this.decorMasks[index]) {
								hasOverlay = true;
								break;
							}
						}
					}

					// Preset intensity 3 gives 24, and extended lighting makes it 25.
					int lightLevel = LightingPresets.get(IntState.owner2.lightDetail.getOption((byte) 73), (byte) 16).intensity * 8;
					if(LocDefinition.caches.hasExtendedLighting()) {
						++lightLevel;
					}

					this.computeBufferSizes(-1878791507);
					// clearState releases the previous renderer and resets the maps, so the old
					// renderer must not be used after this point.
					this.clearState((byte) 12);
					byte planes = 4;
					this.renderer = new CollisionGrid(LocDefinition.caches, 9, planes, this.sceneWidth, this.sceneHeight, lightLevel, hasOverlay, LocDefinition.caches.getMultisampleLevel() > 0);
					this.renderer.setOverlayMode(false, -740850409);
					this.renderer.setFogMode(Client2.fogMode, (byte) -26);
					if(0 != Client2.fogMode) {
						this.renderer.setFogSettings(Definition2.defaultFog, -972568309);
					} else {
						this.renderer.setFogSettings((FogSettings) null, 1333003580);
					}

					this.viewport = new Client();
					this.jitter = -0.05F + (float) (Math.random() / 10.0D);
					this.mainScene = new LocationRenderer(this.renderer, this.textureStore, planes, this.sceneWidth, this.sceneHeight, false, this.collisionMap, this.landscape);
					this.mainScene.init(-403694446);
					this.mainScene.groundDetail = IntState.owner2.groundDetail.getLevel(-809818345);
					this.mainScene.highWater = IntState.owner2.waterDetail.getLevel(-2131698628) == 2;
					this.mainScene.groundBlending = IntState.owner2.groundBlending.getValue(-2037839529) == 1;
					this.mainScene.textured = IntState.owner2.textures.getValue(1917266854) == 1;
					this.mainScene.fogEnabled = IntState.owner2.fog.getLevel(1803060969) == 1;
					// Region-based modes decode whole regions; chunk-based modes decode per chunk
					// through tileFlags.
					if (!this.mapMode.isEnabled(338257036)) {
						this.renderGroundTiles(this.mainScene, this.groundData, (short) 821);
					} else {
						this.renderTilesWithLocs(this.mainScene, this.groundData, (byte) 53);
					}

					if(this.primary) {
						this.sleepMillis(50, (byte) -75);
					}

					// The landscape is cleared at the centre chunk and then given this loader
					// before the overlay and tile passes.
					this.landscape.clearTile(this.sceneWidth >> 4, this.sceneHeight >> 4, 1532552397);
					this.landscape.updateScene(this, 1783211969);
					if(hasOverlay) {
						this.renderer.setOverlayMode(true, -740850409);
						// The overlay scene has one plane and sets the overlay flag, so the chunk
						// passes keep only source plane 0.
						this.overlayScene = new LocationRenderer(this.renderer, this.textureStore, 1, this.sceneWidth, this.sceneHeight, true, this.collisionMap, this.landscape);
						this.overlayScene.init(-1978540544);
						this.overlayScene.highWater = IntState.owner2.waterDetail.getLevel(864049094) == 2;
						this.overlayScene.groundBlending = IntState.owner2.groundBlending.getValue(-1853244696) == 1;
						this.overlayScene.textured = IntState.owner2.textures.getValue(281198825) == 1;
						this.overlayScene.fogEnabled = IntState.owner2.fog.getLevel(2103749887) == 1;
						if (!this.mapMode.isEnabled(1753743768)) {
							this.renderGroundTiles(this.overlayScene, this.decorMasks, (short) 5882);
							if(!this.primary) {
								ModelCache.tickAnimations(true, 1696867322);
							}
						} else {
							this.renderTilesWithLocs(this.overlayScene, this.decorMasks, (byte) 95);
							if(!this.primary) {
								ModelCache.tickAnimations(true, -428383733);
							}
						}

						// Plane 0 of the main scene's layers is copied into the overlay before its
						// layer is applied.
						this.overlayScene.copyLayer(0, this.mainScene.layers[0], -1177013471);
						this.overlayScene.applyLayer(LocDefinition.caches, (TerrainHeightMap) null, (byte[][]) null, (byte) -27);
						this.renderer.setOverlayMode(false, -740850409);
						if(this.primary) {
							this.sleepMillis(50, (byte) 33);
						}
					}

					TerrainHeightMap[] overlayLayers = hasOverlay ? this.overlayScene.layers : null;
					// Tiles are built with the overlay's layers when an overlay exists, so the
					// overlay ground pass must come first.
					this.mainScene.buildTiles(LocDefinition.caches, overlayLayers, this.collisionMaps, (byte) 23);
					if (!this.mapMode.isEnabled(-1767246323)) {
						if(!this.primary) {
							ModelCache.tickAnimations(true, 1723627031);
						}

						this.renderGroundOverlays(this.mainScene, this.terrainMasks, (byte) -90);
						// Only loc files from a region-based layout spawn NPCs.
						if(null != this.locData) {
							this.spawnLocs(-388258926);
						}
					} else {
						if(!this.primary) {
							ModelCache.tickAnimations(true, 2071599739);
						}

						this.renderLocs(this.mainScene, this.terrainMasks, 1378612829);
					}

					if(!this.primary) {
						ModelCache.tickAnimations(true, -741926161);
					}

					// The main scene's layer is applied with the renderer's first alternate height
					// map when an overlay exists.
					TerrainHeightMap overlayLayer = hasOverlay ? this.renderer.altHeightMaps[0] : null;
					this.mainScene.applyLayer(LocDefinition.caches, overlayLayer, (byte[][]) null, (byte) -119);
					if (this.primary) {
						this.sleepMillis(75, (byte) 18);
					}

					this.mainScene.finalizeScene(LocDefinition.caches, false, 1773155741);
					if(this.primary) {
						this.sleepMillis(75, (byte) 61);
					}

					if(!this.primary) {
						ModelCache.tickAnimations(true, 1278015476);
					}

					if(hasOverlay) {
						this.renderer.setOverlayMode(true, -740850409);
						if(!this.primary) {
							ModelCache.tickAnimations(true, -2085672109);
						}

						if (!this.mapMode.isEnabled(423424816)) {
							// The overlay's loc pass uses the TINY rank files.
							this.renderGroundOverlays(this.overlayScene, this.secondaryMasks, (byte) -36);
						} else {
							this.renderLocs(this.overlayScene, this.secondaryMasks, -957252436);
						}

						if(!this.primary) {
							ModelCache.tickAnimations(true, 1319323091);
						}

						// The overlay layer is applied with the renderer's first mask plane, after
						// which the overlay is finalized.
						this.overlayScene.applyLayer(LocDefinition.caches, (TerrainHeightMap) null, this.renderer.maskPlanes[0], (byte) 43);
						this.overlayScene.finalizeScene(LocDefinition.caches, true, 1773155741);
						if(!this.primary) {
							ModelCache.tickAnimations(true, 1345203008);
						}

						this.renderer.setOverlayMode(false, -740850409);
						if(this.primary) {
							this.sleepMillis(50, (byte) -40);
						}
					}

					// Scenes are finished before the renderer.
					this.mainScene.finish(-702552699);
					if(null != this.overlayScene) {
						this.overlayScene.finish(-702552699);
					}

					this.renderer.finish(-1802988635);
					if(this.primary) {
						Clock.now((byte) 1);

						// The primary loader polls every millisecond until the toolkit reports
						// support before handing the scene over.
						while (!LocDefinition.caches.isSupported(2085922748)) {
							this.sleepMillis(1, (byte) -1);
						}
					}

					boolean resumeWaiter = false;
					if (this.primary) {
						MapSceneLoader previous = Client2.backgroundLoader;
						// Handover: take over the background loader's flags and positions, point
						// the event pump at the old loader, then wait on loadLock until another
						// thread notifies it.
						this.swapWith(previous, (byte) -125);
						Client2.eventPump.setProcessor(previous, -1651604);
						resumeWaiter = true;
						Clock.now((byte) 1);
						synchronized(Client2.loadLock) {
							Client2.loadWaiting = true;

							try {
								// An interrupt ends the wait the same way a notify does.
								Client2.loadLock.wait();
							} catch (InterruptedException e) {
								;
							}
						}

						// After waking, this loader becomes the background loader, the old one is
						// cleared, and entities are rebased with state 17 so NPCs are shifted
						// rather than culled.
						Client2.backgroundLoader = this;
						previous.clearState((byte) 12);
						this.rebaseCoords(17, 1856850794);
						this.updateMode((byte) 34);
					} else {
						// The non-primary loader pulses the client loop, refreshes the landscape
						// and calls MemoryManager.collect instead of handing over.
						ClientLoop.pulse(-913079296);
						this.landscape.refresh((byte) 3);
						MemoryManager.collect(1506910584);
					}

					// Visits every tile on all four planes; a 104-tile scene gives 4 * 104 * 104 =
					// 43264 calls.
					for (int plane = 0; plane < 4; ++plane) {
						for (int x = 0; x < this.sceneWidth; ++x) {
							for (int y = 0; y < this.sceneHeight; ++y) {
								MapObjectDef.placeObject(plane, x, y, 814827061);
							}
						}
					}

					for (int index = 0; index < Client2.movementPaths.length; ++index) {
						if(Client2.movementPaths[index] != null) {
							Client2.movementPaths[index].drawNodes(this.renderer, 1790221759);
						}
					}

					MinimapRenderer.rebuild((short) -8812);
					MapIcons.refresh(2113027902);
					// The region-loaded message is sent only in resizable mode, with an open
					// stream, and in game state 17.
					if (ModelCache6.getSharedIndex((byte) -6) == AppState.RESIZABLE && Client2.connection.getStream(537308016) != null && 17 == Client2.gameState) {
						ViewLayout packet = Transform2.createBuffer(EntityType.REGION_LOADED, Client2.connection.outputQueue, (byte) 55);
						packet.renderer.writeInt(1057001181, -2024753870);
						Client2.connection.enqueue(packet, (byte) -45);
					}

					if(!this.mapMode.isEnabled(1503430704)) {
						// With centre chunk 405 in a 104-tile scene the loaded regions are 49 to
						// 51; the ring then spans 48 to 52 on each axis, 25 - 9 = 16 regions.
						int firstX = (this.viewX - (this.sceneWidth >> 4)) / 8;
						int lastX = (this.viewX + (this.sceneWidth >> 4)) / 8;
						int firstY = (this.viewY - (this.sceneHeight >> 4)) / 8;
						int lastY = (this.viewY + (this.sceneHeight >> 4)) / 8;

						// Queue the ring of regions just outside the loaded area for loading
						for (int regionX = firstX - 1; regionX <= 1 + lastX; ++regionX) {
							for (int regionY = firstY - 1; regionY <= lastY + 1; ++regionY) {
								if(regionX >= firstX && regionX <= lastX && regionY >= firstY && regionY <= lastY) {
									if (guard >= 1047709682) {
										throw new IllegalStateException();
									}
								} else {
									ObjectRenderer.mapArchive.prefetch(this.packKey(regionX, regionY), (byte) 0);
								}
							}
						}
					}

					// Loading states go back to their game states (1 to 19, 15 to 14, 16 to 18, 9
					// to 8); any other state becomes 0 and, with an open stream, sends a type30
					// message.
					if(Client2.gameState == 1) {
						ActionDispatcher.setGameState(19, 1314741993);
					} else if(Client2.gameState == 15) {
						ActionDispatcher.setGameState(14, 1781016763);
					} else if (16 == Client2.gameState) {
						ActionDispatcher.setGameState(18, 1023292756);
					} else if (Client2.gameState == 9) {
						ActionDispatcher.setGameState(8, 6222714);
					} else {
						ActionDispatcher.setGameState(0, 2061499324);
						if(Client2.connection.getStream(537308016) != null) {
							ViewLayout packet = Transform2.createBuffer(EntityType.type30, Client2.connection.outputQueue, (byte) 9);
							Client2.connection.enqueue(packet, (byte) -71);
						}
					}

					SceneHooks.onLoaded(55767460);
					// Logs the time since startTime once, then clears the flag so later loads are
					// not timed until it is set again.
					if (this.timingEnabled) {
						ResourceLoader2.logMessage(Long.toString(Clock.now((byte) 1) - this.startTime), 180430926);
						this.timingEnabled = false;
					}

					// Only the primary loader, which waited above, notifies resumeLock before
					// returning.
					if (resumeWaiter) {
						synchronized(Client2.resumeLock) {
							Client2.resumeLock.notify();
							return true;
						}
					} else {
						return true;
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1182) + ')');
		}
	}

	public final void clearLoadedState(byte unused) {
		try {
			// READY stops loadScene from redrawing the loading text, and peaks return to 1 to keep
			// the percent divisors non-zero.
			this.workerState = WorkerTask.READY;
			this.pendingCount = 0;
			this.peakPending = 1;
			this.pendingSleep = 0;
			this.peakSleep = 1;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1152) + ')');
		}
	}

	public final BlendMode getMode(int unused) {
		try {
			return this.mapMode;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23764) + ')');
		}
	}

	public final CollisionGrid getRenderer(int unused) {
		try {
			return this.renderer;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7933) + ')');
		}
	}

	/**
	 * The popped component hash indexes ModelCache6.sharedSlots by its high 16 bits.
	 */
	static final void runIntOp(ScriptVm state, int unused) {
		try {
			// Reads the top int and then drops it, so the stack shrinks by exactly one before the
			// operation runs.
			int hash = state.intStack[state.intSp - 1];
			state.intSp -= 1;
			ScriptOps.run(ScriptOps6.lookupComponent(hash, (byte) -54), ModelCache6.sharedSlots[hash >> 16], state, -1146943352);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11676) + ')');
		}
	}

	static final void runStringOp(ObjectDefinition5 target, EntityGroup group, ScriptVm state, byte unused) {
		try {
			// Pops one string; when readIntArray finds a trigger array, the string's last
			// character is removed before formatting, and an empty string with triggers throws
			// StringIndexOutOfBoundsException, which is wrapped.
			String script = (String) state.objectStack[state.objectSp - 1];
			state.objectSp -= 1;
			int[] triggers = BoundingBox.readIntArray(script, state, -1881953326);
			if(triggers != null) {
				script = script.substring(0, script.length() - 1);
			}

			target.listenerArgs = TextFormatter.format(script, state, -2046058202);
			target.listenerTriggers = triggers;
			// Marks the target dirty after both listener fields are set.
			target.dirty = true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17114) + ')');
		}
	}

	public static final Renderer2 buildShadedModel(RasterContext context, int heading, int pitch, int yaw, int lift, int detail, Renderer2 model, int innerColor, int outerColor, int innerAlpha, int outerAlpha, SoundPlayer2 modifier, int unused) {
		try {
			// A null model gives a null result and nothing is built or cached.
			if (model == null) {
				return null;
			} else {
				int flags = 2055;
				if (modifier != null) {
					flags |= modifier.getChannelMask(-1790708337);
					// With a modifier, its channel mask is added to the flags and bit 512 is
					// cleared, since -513 equals ~512.
					flags &= -513;
				}

				// The key packs outer colour at bit 48, inner colour at bit 32, outer alpha at bit
				// 24, inner alpha at bit 16 and detail below. For example, all-zero colours and
				// alphas give a key equal to detail.
				long key = ((long) outerColor << 48) + ((outerAlpha << 24) + ((innerAlpha << 16) + detail) + ((long) innerColor << 32));
				Renderer2 shadow = null;
				synchronized (MiscUtil.cache) {
					shadow = (Renderer2) MiscUtil.cache.get(key);
				}

				// A cached mesh is reused unless sampleDepth reports a non-zero value for it; in
				// that case the mesh is rebuilt with flags adjusted by getPixel and stored under
				// the same key.
				if (shadow == null || context.sampleDepth(shadow.getState(), flags) != 0) {
					if (shadow != null) {
						flags = context.getPixel(flags, shadow.getState());
					}

					int segments;
					// Detail 1 to 4 gives 9, 12, 15 or 18 segments, and any other detail gives 21.
					if (detail == 1) {
						segments = 9;
					} else if (2 == detail) {
						segments = 12;
					} else if (detail == 3) {
						segments = 15;
					} else if (4 == detail) {
						segments = 18;
					} else {
						segments = 21;
					}

					int rings = 3;
					// The three rings have radii 64, 96 and 128 before the result is scaled to the
					// model.
					int[] radii = new int[] { 64, 96, 128 };
					// A centre vertex plus 3 rings of segments, with one face per segment for the
					// inner ring and two for each outer ring. For example, detail 1 gives 28
					// vertices and 45 faces.
					Model2 mesh = new Model2(1 + rings * segments, 2 * (rings * segments) - segments, 0);
					int center = mesh.addVertex(0, 0, 0);
					int[][] vertices = new int[rings][segments];

					int ring;
					for (ring = 0; ring < rings; ++ring) {
						int radiusX = radii[ring];
						int radiusZ = radii[ring];

						for (int segment = 0; segment < segments; ++segment) {
							// Angles split 16384 into equal steps for the trig tables; with 9
							// segments, segment 1 is at 1820.
							int angle = (segment << 14) / segments;
							// Table values carry 14 fractional bits, so >> 14 scales them back to
							// the radius.
							int vertexX = radiusX * TrigTable.sine[angle] >> 14;
							int vertexZ = radiusZ * TrigTable.cosine[angle] >> 14;
							vertices[ring][segment] = mesh.addVertex(vertexX, 0, vertexZ);
						}
					}

					for (ring = 0; ring < rings; ++ring) {
						// The outer weight grows per ring as 42, 128 and 213, with the inner
						// weight as the rest of 256.
						int outerWeight = (128 + ring * 256) / rings;
						int innerWeight = 256 - outerWeight;
						// Ring 0 with inner alpha 255 and outer alpha 0 gives (214 * 255) >> 8 =
						// 213.
						byte alpha = (byte) (outerAlpha * outerWeight + innerWeight * innerAlpha >> 8);
						// Blends the packed HSL colours channel by channel
						short color = (short) ((innerWeight * (innerColor & 0x7f) + outerWeight * (outerColor & 0x7f) & 0x7f00) + (((outerColor & 0xfc00) * outerWeight + (innerColor & 0xfc00) * innerWeight & 0xfc0000) + (outerWeight * (outerColor & 0x380) + innerWeight * (innerColor & 0x380) & 0x38000)) >> 8);

						for (int segment = 0; segment < segments; ++segment) {
							if (ring == 0) {
								// Ring 0 forms a fan around the centre vertex; the modulo joins
								// the last segment back to the first.
								mesh.addFace(center, vertices[0][(1 + segment) % segments], vertices[0][segment], (byte) 1, (byte) -1, color, alpha, (short) -1);
							} else {
								// Each outer ring closes the band to the previous ring with two
								// triangles per segment.
								mesh.addFace(vertices[ring - 1][segment], vertices[ring - 1][(1 + segment) % segments], vertices[ring][(1 + segment) % segments], (byte) 1, (byte) -1, color, alpha, (short) -1);
								mesh.addFace(vertices[ring - 1][segment], vertices[ring][(segment + 1) % segments], vertices[ring][segment], (byte) 1, (byte) -1, color, alpha, (short) -1);
							}
						}
					}

					// The cache is locked separately for get and put, and the mesh is built
					// outside both locks.
					shadow = context.createMeshInstance(mesh, flags, LightingModes.FLAT, 64, 768);
					synchronized (MiscUtil.cache) {
						MiscUtil.cache.put(shadow, key);
					}
				}

				int minX = model.getMinX();
				int maxX = model.getMaxX();
				int minZ = model.getMinZ();
				int maxZ = model.getMaxZ();
				Renderer2 result = null;
				if (modifier != null) {
					result = shadow.copy((byte) 3, flags, true);
					// The unit shadow is scaled to half the model's X and Z extent and centred
					// under its bounding box; minX -50 and maxX 150 give scale 100 and centre 50.
					result.setScale(maxX - minX >> 1, 128, maxZ - minZ >> 1);
					result.translate(minX + maxX >> 1, 0, minZ + maxZ >> 1);
					modifier.renderChannels(result, 574844997);
				} else {
					result = shadow.copy((byte) 3, flags, true);
					result.setScale(maxX - minX >> 1, 128, maxZ - minZ >> 1);
					result.translate(minX + maxX >> 1, 0, maxZ + minZ >> 1);
				}

				// Pitch, yaw and vertical lift are applied only when non-zero, after the fit.
				if (pitch != 0) {
					result.setPitch(pitch);
				}

				if (yaw != 0) {
					result.setYaw(yaw);
				}

				if (lift != 0) {
					result.translate(0, lift, 0);
				}

				return result;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(23764) + ')');
		}
	}
}
