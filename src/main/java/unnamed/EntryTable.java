/*
 * Decodes MaterialInfo records from the child files of group 0 of a ResourceCache3 at
 * construction, keeping some fields and stepping over others according to per-file flag bits, and
 * serves them by index as a ModelLoader4. The sampling methods and isCompatible take an
 * ImageDecoder per index from a RenderCache that getOrCreate fills on demand, and pass it the
 * context cache, this table and the entry's small flag. The record array is static, so a newer
 * EntryTable replaces the records every instance reads, while each instance keeps its own decoder
 * cache. Static helpers write packet bytes to GameApplet.dataStore, route a block's opcode to a
 * script handler, and act on a ScriptVm.
 */
package unnamed;

public class EntryTable implements ModelLoader4 {

	/**
	 * Passed with each index to the ImageDecoder constructor in getOrCreate, the only place this
	 * class reads it.
	 */
	ResourceCache3 loader;
	/**
	 * Source of the records: the constructor asks it for the child count of group 0 and then reads
	 * each child file. The constructor takes reader as its first parameter and loader as its
	 * second, the reverse of the field order here, and both have the same type, so swapped
	 * arguments at a call site would still compile.
	 */
	ResourceCache3 reader;
	/**
	 * Handed to every ImageDecoder call this class makes (decodePixels, toFloatArray,
	 * isAvailable), each time followed by this table as the next argument.
	 */
	ResourceCache3 context;

	/**
	 * Static and replaced as a whole by each constructor call, so lookup and the sampling methods
	 * index the table built most recently, whichever instance they are called on.
	 */
	static MaterialInfo[] entries;
	/**
	 * One more than the child count of group 0, used as the array length. The decode loop runs to
	 * entries.length, which equals this value at that point.
	 */
	int entryCount;
	/**
	 * Per-instance decoder cache, looked up with the entry index widened to long. Nothing goes
	 * into it at construction; getOrCreate adds one ImageDecoder on each miss.
	 */
	RenderCache cache = new RenderCache(256);
	public static int counter;

	/**
	 * The body is empty, so the argument is ignored and neither the records nor the decoder cache
	 * change.
	 */
	@Override
	public final void reset(int unused) {
	}

	/**
	 * Returns the record at index and falls back to the last record when the index is out of
	 * range. The second argument is ignored.
	 */
	@Override
	public final MaterialInfo lookup(int index, int unused) {
		try {
			return entries[index];
		} catch (RuntimeException e) {
			// ArrayIndexOutOfBoundsException is a RuntimeException, so with 5 records both
			// lookup(5, x) and lookup(-1, x) return entries[4]. If entries is null, or has length
			// 0, the fallback itself throws outside the try and the exception reaches the caller.
			return entries[entries.length - 1];
		}
	}

	/**
	 * Builds the whole table eagerly: every child file of group 0 is read and decoded in one pass,
	 * in index order, before the constructor returns. Any exception from a read propagates
	 * uncaught, and by then the static entries already refers to the new array, whose slots after
	 * the failing one are still null.
	 */
	public EntryTable(ResourceCache3 reader, ResourceCache3 loader, ResourceCache3 context) {
		this.loader = loader;
		this.reader = reader;
		this.context = context;
		// The +1 makes the loop read indices 0 through the reported count inclusive: a reported
		// count of 4 gives 5 records, read from child files 0 to 4.
		entryCount = reader.getChildCountOf(0, 0) + 1;
		// Assigned before decoding starts, so the previous table is dropped at this point even if
		// decoding later fails.
		entries = new MaterialInfo[entryCount];

		// Each entry is decoded from child file i of group 0.
		for (int i = 0; i < entries.length; i++) {
			// Puts a fresh MaterialInfo in the slot before this file is read. If decoding throws,
			// slot i holds that blank record rather than null; on success it is replaced by info
			// at the end of the iteration.
			entries[i] = new MaterialInfo();

			PacketBuffer packet = new PacketBuffer(reader.readChildFile(0, i));
			MaterialInfo info = new MaterialInfo();

			// A file with no buffer gets only id -1; every other field, hasData included, keeps
			// the value MaterialInfo starts with, and no further bytes are read for it.
			if (packet.buffer == null) {
				info.id = -1;
			} else {
				// Masking with 255 turns the signed byte into 0 to 255 before it is compared with
				// the version numbers.
				int version = packet.readByte() & 255;
				// small is true for version 0 alone, the same case that sets size 64, and it is
				// later passed to every ImageDecoder call made for this index.
				info.small = version == 0;

				// Versions 0 to 4 pick sizes that double at each step: version 3, for example,
				// gives 512. Any other version leaves size at MaterialInfo's starting value, and
				// the rest of the file is still read with the same layout.
				if (version == 0) {
					info.size = 64;
				} else if (version == 1) {
					info.size = 128;
				} else if (version == 2) {
					info.size = 256;
				} else if (version == 3) {
					info.size = 512;
				} else if (version == 4) {
					info.size = 1024;
				}

				// First flag word: bit 1 yields id, bit 4096 yields keys and keyFlags, and bits 2
				// through 2048 only mark blocks to step over. Bits above 4096 are never tested and
				// read nothing.
				int flags = packet.readInt(0);

				if ((flags & 1) != 0) {
					// Masking keeps id unsigned, 0 to 65535, and the byte after it is read and
					// dropped. With bit 1 clear, id keeps MaterialInfo's starting value, unlike
					// the -1 given to a file with no buffer.
					info.id = packet.readShort(0) & 65535;
					packet.readByte();
				}

				// Bit 4096 is tested before bits 2 through 2048, so its 18 bytes come right after
				// the id block in the stream; moving this block would shift every later read. For
				// flags 0x1003 the bytes after the flag word are the id and its byte (3), six key
				// pairs (18) and bit 2's block (3): 24 in all.
				if ((flags & 4096) != 0) {
					info.keys = new int[6];
					info.keyFlags = new byte[6];

					for (int k = 0; k < 6; k++) {
						// Each key is an unsigned 16-bit value followed by its own flag byte,
						// stored at the same index k in keys and keyFlags.
						info.keys[k] = packet.readShort(0) & 65535;
						info.keyFlags[k] = packet.readByte();
					}
				}

				// Bits 2 through 2048 step over fixed-size blocks whose values are not kept: three
				// bytes each (a short and a byte), except bit 8, which is two.
				if ((flags & 2) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 4) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				// The only skip block in this flag word without a trailing byte; reading a byte
				// here as the neighbours do would misalign every later field by one byte.
				if ((flags & 8) != 0) {
					packet.readShort(0);
				}

				if ((flags & 16) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 32) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 64) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 128) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 256) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 512) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 1024) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				if ((flags & 2048) != 0) {
					packet.readShort(0);
					packet.readByte();
				}

				// Splits one byte into two 4-bit fields: 0xA3 gives lowNibble 3 and highNibble 10,
				// and both always land in 0 to 15.
				int packed = packet.readByte() & 255;
				info.lowNibble = (byte) (packed & 15);
				info.highNibble = (byte) (packed >> 4 & 15);

				// Set for every file that has a buffer; a file without one leaves it untouched, so
				// this field separates decoded records from the id -1 placeholders.
				info.hasData = true;
				// Second flag word: bit 16 steps over eight bytes and bits 32 through 512 over
				// four bytes each. Bits 1 to 8 and bits above 512 read nothing. For flags2 0x30
				// (bits 16 and 32), twelve bytes are skipped.
				int flags2 = packet.readInt(0);

				if ((flags2 & 16) != 0) {
					// The two ints are converted to floats and the results discarded; only the
					// eight bytes consumed matter for the layout.
					Float.intBitsToFloat(packet.readInt(0));
					Float.intBitsToFloat(packet.readInt(0));
				}

				// Each of bits 32 through 512 steps over one int whose value is dropped, in
				// ascending bit order.
				if ((flags2 & 32) != 0) {
					packet.readInt(0);
				}

				if ((flags2 & 64) != 0) {
					packet.readInt(0);
				}

				if ((flags2 & 128) != 0) {
					packet.readInt(0);
				}

				if ((flags2 & 256) != 0) {
					packet.readInt(0);
				}

				if ((flags2 & 512) != 0) {
					packet.readInt(0);
				}

				// Only an exact 1 sets enabled; 0, 2 or any other byte gives false.
				info.enabled = packet.readByte() == 1;

				// Two bytes between enabled and mode are read and dropped.
				packet.readByte();
				packet.readByte();

				info.mode = packet.readByte();

				// Only mode 1 carries the extra modeValue byte. For any other mode, modeValue
				// keeps its starting value and the next byte read is the third flag set.
				if (info.mode == 1) {
					info.modeValue = packet.readByte();
				}

				// The third flag set is a single byte, not an int. Bits 1 and 2 fill scrollSpeedX and
				// scrollSpeedY, and bits 4 and 8 each carry a byte that is skipped. Higher bits in this
				// byte add no fields.
				byte flags3 = packet.readByte();

				// scrollSpeedX and scrollSpeedY keep their MaterialInfo starting values when their bits are
				// clear.
				if ((flags3 & 1) != 0) {
					info.scrollSpeedX = packet.readByte();
				}

				if ((flags3 & 2) != 0) {
					info.scrollSpeedY = packet.readByte();
				}

				if ((flags3 & 4) != 0) {
					packet.readByte();
				}

				if ((flags3 & 8) != 0) {
					packet.readByte();
				}

				// A marker byte of exactly 1 opens an optional trailing block of 15 bytes; any
				// other value ends the record and leaves rangeA through averageColor at their
				// starting values.
				if (packet.readByte() == 1) {
					info.rangeA = packet.readByte();
					info.rangeB = packet.readByte();
					// rangeC is a full int set among single bytes, so it takes four bytes of the
					// block.
					info.rangeC = packet.readInt(0);
					info.rangeD = packet.readByte();
					// The byte between rangeD and rangeE is read and dropped.
					packet.readByte();
					info.rangeE = packet.readByte();

					// As with enabled, flagZ and flagL are true only for a byte equal to 1.
					info.flagZ = packet.readByte() == 1;
					info.flagL = packet.readByte() == 1;
					info.rangeW = packet.readByte();
					info.rangeV = packet.readByte();
					// The cast keeps the low 16 bits as a signed value, so averageColor lies between
					// -32768 and 32767. A read giving 0xFFFF stores -1. id and keys differ: they
					// are masked with 65535 and stay unsigned.
					info.averageColor = (short) packet.readShort(0);
				}
			}

			// Stores the decoded record in place of the blank placeholder; a file without a buffer
			// still gets its own record, carrying id -1.
			entries[i] = info;
		}
	}

	/**
	 * Returns decoder pixels for the entry at index: the cached or new ImageDecoder receives
	 * context, this table, a, b, c, flag and the entry's small flag. The last parameter is
	 * ignored.
	 */
	@Override
	public final int[] computeSamples(int index, float a, int b, int c, boolean flag, int unused) {
		try {
			// getOrCreate runs before entries[index] is evaluated, so an index outside the table
			// first caches a decoder for that index and then throws here; unlike lookup, there is
			// no fallback to the last record.
			return getOrCreate(index, 1119072054).decodePixels(context, this, a, b, c, flag, entries[index].small, -1817838295);
		} catch (RuntimeException e) {
			// Uses string 22952, as computeLevels and getOrCreate do, so the wrapped message alone
			// does not show which of the three failed.
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22952) + ')');
		}
	}

	/**
	 * Takes the same decoder path as computeSamples, but only b and c reach toFloatArray, followed
	 * by the entry's small flag; a, flag and the last parameter are not passed on.
	 */
	@Override
	public final float[] computeWeights(int index, float a, int b, int c, boolean flag, byte unused) {
		try {
			return getOrCreate(index, -1967108124).toFloatArray(context, this, b, c, entries[index].small, -1481337578);
		} catch (RuntimeException e) {
			// String 22946 appears only here in this class.
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22946) + ')');
		}
	}

	/**
	 * Differs from computeSamples in the decodePixels form it calls: a, b, c and small are passed,
	 * flag is not.
	 */
	@Override
	public final int[] computeLevels(int index, float a, int b, int c, boolean flag, int unused) {
		try {
			return getOrCreate(index, 1019997631).decodePixels(context, this, a, b, c, entries[index].small, -524170328);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22952) + ')');
		}
	}

	/**
	 * Returns the decoder for index, creating and caching one on a miss, so repeated calls for the
	 * same index share one ImageDecoder for as long as the cache lookup finds it. The result is
	 * either the cached value or a new decoder, never null here.
	 */
	private final ImageDecoder getOrCreate(int index, int unused) {
		try {
			// Lookups use the index widened to long, while put below is given the int index.
			CacheBase h = cache.lookup((long) index);

			if (h != null) {
				// The hit is cast to ImageDecoder; any other object cached under this key would
				// throw ClassCastException here, which the catch wraps. This class puts nothing
				// but ImageDecoders into the cache.
				return (ImageDecoder) h;
			} else {
				// On a miss the decoder is built from the index and loader, stored, and returned
				// within the same call, so the next call for this index finds it.
				ImageDecoder decoder = new ImageDecoder(index, loader);
				cache.put(decoder, index);
				return decoder;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22952) + ')');
		}
	}

	/**
	 * True only when the decoder for info.id reports itself available for context and this table;
	 * false otherwise.
	 */
	@Override
	public final boolean isCompatible(MaterialInfo info) {
		try {
			// Keys the decoder by info.id, not by the record's position in entries. A record from
			// a file with no buffer has id -1, so asking about it caches a decoder under -1.
			ImageDecoder decoder = getOrCreate(info.id, 709398631);

			if (decoder != null && decoder.isAvailable(context, this, (byte) -26)) {
				return true;
			} else {
				return false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22958) + ')');
		}
	}

	/**
	 * Passes packet.buffer, index and a length of 24 to GameApplet.dataStore.write after seeking
	 * to position 0, and does nothing when dataStore is null. The byte parameter is ignored.
	 */
	static final void flushBuffer(PacketBuffer packet, int index, byte a) {
		try {
			if (GameApplet.dataStore != null) {
				try {
					// Seeking to 0 first means each call writes to the same leading position
					// rather than after the previous write.
					GameApplet.dataStore.seek(0L);
					// Any Exception from the seek or the write, checked or not, is swallowed by
					// the inner catch, so a failed write returns normally and the caller cannot
					// tell it from success.
					GameApplet.dataStore.write(packet.buffer, index, 24, 1376397510);
				} catch (Exception e) {
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10989) + ')');
		}
	}

	// Runs the handler for the block's script opcode.
	static final void dispatchOpcode(Block block, ScriptVm vm, byte unused) {
		// Only block.opcode is read; every handler receives vm, a few also receive a leading
		// boolean, and none receives block.
		try {
			// Cases cover 0 through 993 with no gaps and each ends in break, so exactly one
			// handler runs per call; a negative opcode or one of 994 or more falls to default.
			switch (block.opcode) {
			// Each call's trailing argument is a literal of the handler's declared type, int, byte
			// or short, passed as written and not interpreted here.
			case 0:
				ModeSetting3.setDisplayedString(vm, 1886334997);
				break;

			case 1:
				TextureLoader.handleOpcode1(vm, -1417072633);
				break;

			case 2:
				VarpStore.handleOpcode2(vm, (byte) 3);
				break;

			// CollisionMap2 also handles 72. CollisionMap is a separate class, called for 130, 522
			// and 913.
			case 3:
				CollisionMap2.jumpIfLess(vm, 160260662);
				break;

			// EventQueue2 is also called for 159.
			case 4:
				EventQueue2.handleOpcode4(vm, 643983095);
				break;

			// MiscUtil also serves 53 and 733.
			case 5:
				MiscUtil.saveState(vm, (byte) -113);
				break;

			case 6:
				ResizableBuffer.pushHighDetailFlag(vm, (byte) -4);
				break;

			// ScriptInstructions also serves 170 and 490.
			case 7:
				ScriptInstructions.executeScript(vm, 1614076153);
				break;

			// OpcodeTable also serves 244, 579, 592 and 639.
			case 8:
				OpcodeTable.dispatchCall(vm, 34918569);
				break;

			case 9:
				ScriptChunk.pushBooleanFlag(vm, -1591618981);
				break;

			// ScriptOps9 also serves 212, 274, 386, 548, 977 and 985.
			case 10:
				ScriptOps9.pushActiveTarget(vm, 1874097605);
				break;

			case 11:
				ModelData3.handleOpcode11(vm, 1842241343);
				break;

			case 12:
				ResourceIndex.pushFileExists(vm, -21181767);
				break;

			case 13:
				WidgetRenderer.executeScript(vm, (byte) 0);
				break;

			// ScriptOpcodes9 also serves 185, 282, 675 and 736.
			case 14:
				ScriptOpcodes9.runResetSession(vm, 235162027);
				break;

			// ScriptOps2 also serves 114, 128, 381, 469, 558, 856 and 909.
			case 15:
				ScriptOps2.pushCurrentTime(vm, -86584801);
				break;

			case 16:
				Submission.notifyDisconnect(vm, (byte) -90);
				break;

			case 17:
				CharTable.handleOpcode17(vm, 634507100);
				break;

			case 18:
				ScriptHelpers4.pushOverlayFlag(vm, (byte) -54);
				break;

			// ContextCache also serves 260, 424, 709, 789, 875 and 969.
			case 19:
				ContextCache.handleOpcode19(vm, (byte) -21);
				break;

			// Opcodes 20 and 273 call the same ScriptComponent.runSetVisible with the same int: 20
			// passes false and 273 passes true. ScriptComponent also serves 415.
			case 20:
				ScriptComponent.runSetVisible(false, vm, -363590707);
				break;

			case 21:
				PaletteBuilder.handleOpcode21(vm, -781222749);
				break;

			// PingService also serves 261, 373, 817 and 825.
			case 22:
				PingService.loadFieldReference(vm, (byte) -60);
				break;

			case 23:
				AbstractNetworkTask.executeScript(vm, 2016232538);
				break;

			// WorldUpdater also serves 39, 66, 432, 822 and 853.
			case 24:
				WorldUpdater.opPushSetting(vm, -222608844);
				break;

			case 25:
				ScriptConditions.pushSoundFlag(vm, -203050393);
				break;

			// Movement also serves 202, 539, 903 and 930.
			case 26:
				Movement.handleOpcode26(vm, -482311284);
				break;

			case 27:
				MouseTask.handleOpcode27(vm, (byte) 3);
				break;

			case 28:
				HandlerList.handleOpcode28(vm, 1109542946);
				break;

			case 29:
				ScriptOp2.pushSetting(vm, -1863888446);
				break;

			case 30:
				DampedValue.openInterface(vm, 1619027642);
				break;

			case 31:
				WidgetBinder.pushItemParam(vm, (byte) 124);
				break;

			case 32:
				CharClassifier.handleOpcode32(vm, 2030703145);
				break;

			case 33:
				ConfigDef.pushFlag(vm, 1258630165);
				break;

			case 34:
				ScriptOps34.handleOpcode34(vm, -681129098);
				break;

			case 35:
				TaskEntry.popAndInvoke(vm, -1294753740);
				break;

			case 36:
				OpcodeHandlers3.opModulo(vm, -1869876979);
				break;

			// A numbered class name does not tie a class to one opcode: ScriptOps37 is also called
			// for 163, 172 and 317.
			case 37:
				ScriptOps37.handleOpcode37(vm, (byte) -58);
				break;

			case 38:
				ScriptHelpers.invokeHook(vm, 1627929937);
				break;

			case 39:
				WorldUpdater.opPushPriority(vm, -228970027);
				break;

			case 40:
				RenderWorld.runScript(vm, (byte) 14);
				break;

			case 41:
				DampedValue.pushEnabledFlag(vm, -696461477);
				break;

			case 42:
				IndexEntry.setupPaletteState(vm, 1214558813);
				break;

			case 43:
				VariableOps.loadStatic(vm, (short) 8192);
				break;

			case 44:
				LocDefinition.pushCheckState(vm, -1861936891);
				break;

			// VmStackOps also serves 246, 319, 473, 583, 805 and 968.
			case 45:
				VmStackOps.executeWidgetOp(vm, (byte) 60);
				break;

			case 46:
				WidgetBinder.pushLocalString(vm, -722526422);
				break;

			case 47:
				ScriptOps4.lookupString(vm, -108666201);
				break;

			case 48:
				PlaySoundOp.playSoundOp(vm, 324071475);
				break;

			case 49:
				MapObjectDef.executeOperation(vm, 187155990);
				break;

			case 50:
				FrameTimer.handleOpcode50(vm, 91701348);
				break;

			// ScriptOperand also serves 743 and 823, and its loadAnimation is called by popValue
			// below.
			case 51:
				ScriptOperand.opEquals(vm, 2109866215);
				break;

			case 52:
				CacheNode.opFindIndex(vm, 2042171286);
				break;

			case 53:
				MiscUtil.drawModel(vm, 1533652292);
				break;

			// ErrorHelper supplies this handler as well as the wrapException used by every catch
			// in this class.
			case 54:
				ErrorHelper.pushBoolean(vm, (short) 8164);
				break;

			case 55:
				Owner.pushPlayerIndex(vm, 313304404);
				break;

			case 56:
				ModeConstants.pushMaxValue(vm, (byte) -106);
				break;

			// UiComponent also serves 255, 270, 271 and 855.
			case 57:
				UiComponent.callIntrinsic(vm, (byte) 41);
				break;

			case 58:
				Opcodes2.storeValue(vm, (byte) 5);
				break;

			case 59:
				GameStateController.isLeapYear(vm, 2013834634);
				break;

			// Block.handleOpcode60 is a static method of the dispatched block's own type, but it
			// too receives only vm, not the block.
			case 60:
				Block.handleOpcode60(vm, 1918373858);
				break;

			// SincResampler also serves 68, 314 and 633.
			case 61:
				SincResampler.pushRenderFlag(vm, -150040976);
				break;

			case 62:
				AbstractStream.handleOpcode62(vm, -154562081);
				break;

			// HuffmanCodec also serves 160, 269, 679 and 795.
			case 63:
				HuffmanCodec.pushCachedFlag(vm, 1055812729);
				break;

			case 64:
				LocDefTable.handleOpcode64(vm, -707253931);
				break;

			case 65:
				ModelCache4.pushHighNibble(vm, -2021527194);
				break;

			case 66:
				WorldUpdater.opRunString(vm, -1073260406);
				break;

			// SpriteLoader also serves 294, 305, 887 and 912.
			case 67:
				SpriteLoader.invokeHandler(vm, (byte) -10);
				break;

			case 68:
				SincResampler.pushTransformed(vm, -1342896505);
				break;

			case 69:
				ScriptOps69.execute(vm, (byte) 99);
				break;

			case 70:
				MapSceneLoader.runIntOp(vm, 16711935);
				break;

			case 71:
				SessionStateCheck.runSessionOpcode(vm, -1770680499);
				break;

			case 72:
				CollisionMap2.appendStringChar(vm, -1304712976);
				break;

			case 73:
				EngineUtil.setPerspective(vm, 414231437);
				break;

			case 74:
				ScriptOps74.handleOpcode74(vm, -376889697);
				break;

			case 75:
				ParticleEmitter.pushBoolOp(vm, 1227356013);
				break;

			case 76:
				IndexEntry.executeUpdate(vm, -1692610452);
				break;

			// CachedModel also serves 220, 456 and 864.
			case 77:
				CachedModel.handleOpcode77(vm, (byte) 99);
				break;

			case 78:
				MapLoader.runLocOp(vm, 1657034884);
				break;

			// Orientation also serves 156, 164 and 636.
			case 79:
				Orientation.runPlayerOp(vm, -1637643820);
				break;

			case 80:
				SceneryDefinition.pushNameTable(vm, 1907054965);
				break;

			case 81:
				SoundController.handleOpcode81(vm, -437772689);
				break;

			case 82:
				VarpStore.pushBoolFlag(vm, (short) -16904);
				break;

			case 83:
				Clock.handleOpcode83(vm, -1165523118);
				break;

			// LruCache also serves 96, 224 and 618.
			case 84:
				LruCache.handleOpcode84(vm, (byte) 4);
				break;

			case 85:
				ScriptVarOps.opGetBool(vm, -1527633075);
				break;

			case 86:
				RenderableBase.appendBase36(vm, -366698818);
				break;

			case 87:
				SceneRenderer.pushSizeOf(vm, 1472787952);
				break;

			case 88:
				SceneRenderer3.opFlushBatch(vm, -1263173218);
				break;

			case 89:
				ScriptValue.handleOpcode89(vm, (byte) 3);
				break;

			case 90:
				ScriptModeOps.opCloseWidget(vm, 629926500);
				break;

			case 91:
				SpriteRenderer3.handleOpcode91(vm, -804751535);
				break;

			case 92:
				ScriptOps92.handleOpcode92(vm, (byte) -1);
				break;

			case 93:
				Resources.pushVersion(vm, 488342739);
				break;

			// MaterialInfo, the record type of entries, also supplies the handler for 576.
			case 94:
				MaterialInfo.handleOpcode94(vm, 1329583265);
				break;

			case 95:
				ScriptOps95.execute(vm, (byte) -1);
				break;

			case 96:
				LruCache.handleOpcode96(vm, (byte) 8);
				break;

			case 97:
				ScriptOp.pushMapValue(vm, -1249709514);
				break;

			case 98:
				Sizer.execute(vm, (byte) 115);
				break;

			case 99:
				PipedStreamWriter.storeLocalFromStack(vm, -638149953);
				break;

			case 100:
				ScriptHelpers3.applyUnaryOp(vm, -89442935);
				break;

			// ActionRouter also serves 351, 475, 555 and 858.
			case 101:
				ActionRouter.invokeUse(vm, 33554432);
				break;

			case 102:
				AnimationType.pushStringVar(vm, -1999716721);
				break;

			case 103:
				ShortEntryReader.handleOpcode103(vm, (byte) -1);
				break;

			case 104:
				ScriptOps10.flushQueue(vm, (byte) 107);
				break;

			case 105:
				TileType.pushTileFlag(vm, (byte) -62);
				break;

			case 106:
				ConnectionBuffers.handleOpcode106(vm, 212782017);
				break;

			case 107:
				ScriptRuntime2.invokeFromStack(vm, 1283992094);
				break;

			case 108:
				ChildGroup.handleOpcode108(vm, 1106590955);
				break;

			case 109:
				SettingDefaults.handleOpcode109(vm, (short) 128);
				break;

			case 110:
				ObjectDefinition4.pushAttribute(vm, (byte) 70);
				break;

			case 111:
				FileChooserDialog.invokeScript(vm, 1244635689);
				break;

			case 112:
				ScriptOps10.pushCurrentItem(vm, (short) -17232);
				break;

			case 113:
				SpriteRenderer3.handleOpcode113(vm, 1617556739);
				break;

			case 114:
				ScriptOps2.jumpIfNotEqual(vm, 65280);
				break;

			case 115:
				ConstantsTable.handleOpcode115(vm, -329170988);
				break;

			case 116:
				ScriptOps5.popAndInvoke(vm, 446965448);
				break;

			case 117:
				SceneryDefinition.pushLength(vm, -1932663501);
				break;

			case 118:
				TimerReset.handleOpcode118(vm, 1654342607);
				break;

			case 119:
				HeapNode.pushLookup(vm, (byte) -32);
				break;

			case 120:
				ArchiveCache.opCheckLoaded(vm, (short) 20736);
				break;

			case 121:
				ScriptOperation.pushVersionFlag(vm, (byte) 2);
				break;

			case 122:
				ModelLoader2.processQueue(vm, (byte) 123);
				break;

			case 123:
				FrameTimer.handleOpcode123(vm, -757452101);
				break;

			// TileSet also serves 713, 730, 794 and 975.
			case 124:
				TileSet.pushBool(vm, (byte) 0);
				break;

			case 125:
				ScriptCommands.pushDebugFlag(vm, 34037);
				break;

			// OpcodeType also serves 362 and 425.
			case 126:
				OpcodeType.pushStackValue(vm, 453807485);
				break;

			case 127:
				IntMathOpcodes.executeDivide(vm, -2073331694);
				break;

			case 128:
				ScriptOps2.invokeVirtual(vm, -2131789274);
				break;

			// ObjectDefinition5, the widget type taken by popValue, also serves 405, 474, 929 and
			// 947.
			case 129:
				ObjectDefinition5.handleOpcode129(vm, (short) -13358);
				break;

			case 130:
				CollisionMap.conditionalJump(vm, -373892482);
				break;

			// QuadInts also serves 204, 256, 768 and 890.
			case 131:
				QuadInts.handleOpcode131(vm, -1792546982);
				break;

			case 132:
				EventPump.pushChatMessage(vm, 142669671);
				break;

			case 133:
				ScriptRenderOp.runArrayLookup(vm, (byte) 59);
				break;

			case 134:
				TextMetrics.callWithStrings(vm, (byte) -2);
				break;

			case 135:
				LocationResolver.dispatchThreeArgs(vm, (byte) 0);
				break;

			case 136:
				ResourceLoader2.pushSettingBool(vm, 2010644047);
				break;

			case 137:
				SortableRenderCommand.sendSettingsPacket(vm, (byte) 77);
				break;

			case 138:
				CacheSlot.hasTemplate(vm, -1316439840);
				break;

			case 139:
				OptionType.pushSpriteIndex(vm, -565005069);
				break;

			// AudioManager also serves 513, 726 and 891.
			case 140:
				AudioManager.handleOpcode140(vm, 653083066);
				break;

			case 141:
				LocationDefinition.runStackCommand(vm, (byte) 94);
				break;

			case 142:
				DateFormatter.executeTypedOp(vm, (byte) 66);
				break;

			case 143:
				SceneRenderer3.opResolveLocal(vm, -408282382);
				break;

			case 144:
				ScriptOpcode.executeMove(vm, -497088182);
				break;

			case 145:
				FileChooserDialog.pushLocalString(vm, -1543760692);
				break;

			case 146:
				ElementList.popAndCall(vm, (byte) 6);
				break;

			case 147:
				StateHelper.runDebugHook(vm, -1778181559);
				break;

			case 148:
				ScriptHelper.executeOp(vm, -1285165607);
				break;

			case 149:
				LocDefinition.pushSetting(vm, (byte) -28);
				break;

			case 150:
				ScriptOps10.popAndDispatch(vm, 160159488);
				break;

			case 151:
				SlotType.resetAll(vm, (byte) -124);
				break;

			case 152:
				ScriptOpcodes2.pushLocation(vm, -65274044);
				break;

			case 153:
				ConfigDefinition.opGetIndex(vm, -910857161);
				break;

			case 154:
				ClientCommands.sendStringMessage(vm, -337488765);
				break;

			case 155:
				SoundMixer.pushIsOnline(vm, 1765557209);
				break;

			case 156:
				Orientation.centerOnTile(vm, (byte) 0);
				break;

			case 157:
				RenderState.pushIsLoggedIn(vm, 2107357347);
				break;

			case 158:
				ArrayTable.handleOpcode158(vm, (short) 23545);
				break;

			case 159:
				EventQueue2.handleOpcode159(vm, (byte) 12);
				break;

			case 160:
				HuffmanCodec.invokeWidgetOp(vm, 1989025146);
				break;

			case 161:
				DisplayMode.pushConstant(vm, 725918867);
				break;

			case 162:
				WeakCache.convertValue(vm, (byte) 120);
				break;

			case 163:
				ScriptOps37.handleOpcode163(vm, (byte) 13);
				break;

			case 164:
				Orientation.runInterfaceOp(vm, (byte) 68);
				break;

			case 165:
				DisplayMode.conditionalJump(vm, (byte) 23);
				break;

			case 166:
				GlyphFontCache.sendStringPacket(vm, -766298444);
				break;

			case 167:
				PipedStreamWriter.popAndPlay(vm, -244580695);
				break;

			case 168:
				SpriteTextureLoader.pushSeqField(vm, -324310435);
				break;

			case 169:
				ScriptUtil.executeJump(vm, -1780855139);
				break;

			case 170:
				ScriptInstructions.bitwiseAndOp(vm, (byte) -57);
				break;

			// Anim also serves 458, 517 and 870.
			case 171:
				Anim.handleOpcode171(vm, -1265306290);
				break;

			case 172:
				ScriptOps37.handleOpcode172(vm, 1539423531);
				break;

			case 173:
				ResourceCache.pushFieldValue(vm, 1775155824);
				break;

			case 174:
				WidgetInfo.compareEquals(vm, -1463033456);
				break;

			case 175:
				GlyphFontCache.toggleSetting(vm, -238433266);
				break;

			case 176:
				Bookmark.handleOpcode176(vm, (byte) -11);
				break;

			case 177:
				FileChooserDialog.executeBranchOp(vm, (byte) -93);
				break;

			case 178:
				RecordReader.pushCheckResult(vm, -804156383);
				break;

			case 179:
				ScriptOps179.execute(vm, 790586565);
				break;

			// ConfigLoader also serves 277, 433, 873 and 928.
			case 180:
				ConfigLoader.copyArrayElement(vm, (byte) 0);
				break;

			case 181:
				ScriptOps181.handleOpcode181(vm, 1811899353);
				break;

			case 182:
				WorkerThread.pushOpResult(vm, -361996998);
				break;

			case 183:
				ScriptOps11.invokeMenu(vm, (byte) -10);
				break;

			case 184:
				Transform2.executeMessageOp(vm, 976089394);
				break;

			case 185:
				ScriptOpcodes9.pushArrayValue(vm, (byte) 53);
				break;

			case 186:
				TimedState.dispatchFromStack(vm, (byte) 68);
				break;

			case 187:
				SpriteArchive.pushIsZero(vm, (byte) 0);
				break;

			case 188:
				ScriptOpcodes6.pushMax(vm, -1528134592);
				break;

			case 189:
				AppState.handleOpcode189(vm, 2111285614);
				break;

			case 190:
				MarkerState.resetEngineState(vm, 1704821490);
				break;

			// NodeRing also serves 298, 393, 400, 453 and 962; NodeRing2 is a separate class,
			// called for 233 and 238.
			case 191:
				NodeRing.pushPowerState(vm, (byte) -26);
				break;

			case 192:
				FrameSet.handleOpcode192(vm, 1249914677);
				break;

			case 193:
				Tooltip.handleOpcode193(vm, -1405576915);
				break;

			case 194:
				ObjectFlags.pushMembersFlag(vm, 226567906);
				break;

			case 195:
				ScriptOps8.pushIntAsString(vm, 714261686);
				break;

			case 196:
				ScreenManager2.execute(vm, -1321769737);
				break;

			case 197:
				ScriptOps6.executeScript(vm, (byte) 50);
				break;

			case 198:
				Submission.pushVersion(vm, (byte) 66);
				break;

			case 199:
				SortedEntryList.storeFromScope(vm, -2071927175);
				break;

			case 200:
				ScriptOps7.dispatchObject(vm, (byte) 0);
				break;

			case 201:
				ScriptOps34.handleOpcode201(vm, (byte) -2);
				break;

			case 202:
				Movement.handleOpcode202(vm, -977446922);
				break;

			case 203:
				Viewport.handleOpcode203(vm, 1481079560);
				break;

			case 204:
				QuadInts.handleOpcode204(vm, -136975475);
				break;

			case 205:
				IntCache.dispatchStackOp(vm, 1908327045);
				break;

			// PacketBuffer, the reader type used by the constructor, also supplies static handlers
			// for 460, 591 and 669.
			case 206:
				PacketBuffer.toLowerCaseOp(vm, -2026462971);
				break;

			case 207:
				LocModel.handleOpcode207(vm, -1578658682);
				break;

			// ResourceStore also serves 316, 367, 581 and 819.
			case 208:
				ResourceStore.handleOpcode208(vm, (byte) 0);
				break;

			case 209:
				ObjectTable.handleOpcode209(vm, 808940697);
				break;

			case 210:
				SpriteFrame.pushGameState(vm, (short) 407);
				break;

			case 211:
				ScriptOps211.handleOpcode211(vm, 2102352706);
				break;

			case 212:
				ScriptOps9.handleOpcode212(vm, 1815980418);
				break;

			// PixelLayout also serves 325, 569, 808 and 818.
			case 213:
				PixelLayout.invokeNamedMethod(vm, (byte) -66);
				break;

			case 214:
				SizedRegion.executeCommand(vm, -1293094134);
				break;

			case 215:
				EntryTypeTable.applyOptions(vm, (byte) 42);
				break;

			case 216:
				TextMetrics.invokeFromStack(vm, (byte) 49);
				break;

			case 217:
				InstructionHandlers.dispatchQuery(vm, -1536454750);
				break;

			case 218:
				ScriptOps7.runScript(vm, 2128499801);
				break;

			case 219:
				NodeCache.handleOpcode219(vm, 762547962);
				break;

			case 220:
				CachedModel.handleOpcode220(vm, (byte) 94);
				break;

			case 221:
				CachedArchive.executeLog(vm, (short) 12012);
				break;

			case 222:
				ScriptConditions.pushPlayerStats(vm, (short) -31539);
				break;

			case 223:
				StreamLoader.pushClipboardText(vm, 65535);
				break;

			case 224:
				LruCache.handleOpcode224(vm, (byte) 58);
				break;

			case 225:
				RenderState.executeCameraOp(vm, 961292935);
				break;

			// Integer.MAX_VALUE is passed as written, as is -2147483647 in case 912; neither is
			// checked or changed here.
			case 226:
				Environment.dispatchOp(vm, Integer.MAX_VALUE);
				break;

			// SynthTone also serves 336, 623, 801 and 957.
			case 227:
				SynthTone.concatStrings(vm, -545924684);
				break;

			case 228:
				ModelRegistry.handleOpcode228(vm, (short) 21540);
				break;

			case 229:
				ScriptValue.pushName(vm, -191581955);
				break;

			case 230:
				ScriptExecutor2.pushLocationValue(vm, (byte) 2);
				break;

			case 231:
				ScriptOps74.handleOpcode231(vm, -2093041337);
				break;

			case 232:
				TileRenderer2.handleOpcode232(vm, -1686782391);
				break;

			case 233:
				NodeRing2.flushPendingDraw(vm, -1471111842);
				break;

			case 234:
				ObjectFlags.pushValueCheck(vm, (short) -32045);
				break;

			case 235:
				Resources.loadArrayElement(vm, 996473161);
				break;

			case 236:
				SceneRenderer.toUpperCaseTop(vm, -2002879237);
				break;

			// BaseNetworkHandler also serves 380, 894, 905 and 981.
			case 237:
				BaseNetworkHandler.pushMenuState(vm, 1005616800);
				break;

			case 238:
				NodeRing2.pushPlatformFlag(vm, (byte) -1);
				break;

			case 239:
				NumberSeparators.pushByte(vm, (short) 25267);
				break;

			case 240:
				PathFlagger.pushLookup(vm, (byte) -18);
				break;

			case 241:
				SpriteTextureLoader.pushLightCount(vm, -856511828);
				break;

			case 242:
				SpriteFrame.execute(vm, 1598506169);
				break;

			case 243:
				ArrayTable.handleOpcode243(vm, 1522863227);
				break;

			case 244:
				OpcodeTable.addTop(vm, (byte) 127);
				break;

			case 245:
				PoolNode.pushObjectName(vm, 1668251844);
				break;

			case 246:
				VmStackOps.execute(vm, 1331529655);
				break;

			case 247:
				ScriptRuntime.restoreState(vm, (byte) -95);
				break;

			case 248:
				CostTable.execute(vm, -144646695);
				break;

			case 249:
				ValueType2.executeStringOp(vm, -1107806402);
				break;

			case 250:
				ScriptOps13.pushStringCheck(vm, -1632544821);
				break;

			case 251:
				ArchiveCache.opSetSetting(vm, (byte) 51);
				break;

			case 252:
				ScriptOps15.runPendingJob(vm, (byte) 4);
				break;

			// GameApplet also serves 310 and 844; its static dataStore is the target written by
			// flushBuffer.
			case 253:
				GameApplet.executeScript(vm, -1967579697);
				break;

			case 254:
				FriendList.checkFriendOnline(vm, -165929881);
				break;

			case 255:
				UiComponent.lookupValue(vm, (short) -3403);
				break;

			case 256:
				QuadInts.runStackOp(vm, 1777073458);
				break;

			case 257:
				ModelCache.executeUnaryOp(vm, 255626399);
				break;

			case 258:
				AbstractStream.interpolate(vm, (byte) 45);
				break;

			case 259:
				SpriteFrame.handleOpcode259(vm, -480140156);
				break;

			case 260:
				ContextCache.handleOpcode260(vm, -650016061);
				break;

			case 261:
				PingService.invokeComponent(vm, 1881970779);
				break;

			case 262:
				OpcodeHandler.executeDrawOp(vm, 1719418232);
				break;

			case 263:
				SessionInfo.pushSessionName(vm, 1456302474);
				break;

			case 264:
				LinkNode.clearInputState(vm, (byte) 119);
				break;

			case 265:
				EntityLookup.setAudioFromStack(vm, -1024414196);
				break;

			case 266:
				DefinitionCache.opGetParam(vm, -324928119);
				break;

			case 267:
				InstructionHandlers.transformTopOperand(vm, (byte) 38);
				break;

			case 268:
				CommandHandler.sendMessage(vm, -506105871);
				break;

			case 269:
				HuffmanCodec.pushStatValue(vm, (byte) 18);
				break;

			case 270:
				UiComponent.branchIfLongEqual(vm, 1782137342);
				break;

			case 271:
				UiComponent.runScope(vm, -43109205);
				break;

			// ObjectSpawn also serves 306, 343, 525, 791 and 978.
			case 272:
				ObjectSpawn.pushWidgetCount(vm, -780233072);
				break;

			case 273:
				ScriptComponent.runSetVisible(true, vm, -363590707);
				break;

			case 274:
				ScriptOps9.pushBoolean(vm, (byte) 1);
				break;

			case 275:
				MapObjectLookup.pushFlag(vm, 713140978);
				break;

			case 276:
				ResourceCache2.executeScript(vm, (short) -22967);
				break;

			case 277:
				ConfigLoader.pushSettingFlag(vm, 267792839);
				break;

			case 278:
				ObjectDefinition3.handleOpcode278(vm, 358767270);
				break;

			case 279:
				ActionType.pushItemField(vm, (byte) 59);
				break;

			case 280:
				AbstractTextRenderer.executeInvoke(vm, (byte) -75);
				break;

			case 281:
				ScriptOps12.opFormatString(vm, (byte) 7);
				break;

			case 282:
				ScriptOpcodes9.runIndexedOp(vm, 385051775);
				break;

			case 283:
				OpcodeHandlers2.jumpIfGreater(vm, (byte) 3);
				break;

			case 284:
				RasterContext.dispatchOp(vm, (byte) 13);
				break;

			case 285:
				ScriptOps285.handleOpcode285(vm, -925250372);
				break;

			case 286:
				ModelLookup.setFlag(vm, (short) 24198);
				break;

			case 287:
				Environment.pushMapped(vm, 36160);
				break;

			case 288:
				ScriptOpcodes6.concatString(vm, -1235548702);
				break;

			// RenderCache, the type of this class's cache field, also supplies handlers for 337,
			// 501 and 831.
			case 289:
				RenderCache.pushConstant(vm, 468134532);
				break;

			case 290:
				ScriptFileOps.executeFileOpcode(vm, (byte) -120);
				break;

			case 291:
				InterpreterOps.pushDefault(vm, -269779966);
				break;

			case 292:
				Context.pushVersion(vm, -2123395188);
				break;

			case 293:
				ScriptState2.handleOpcode293(vm, 97341898);
				break;

			case 294:
				SpriteLoader.pushRequestOwner(vm, -203144845);
				break;

			case 295:
				ChecksumKey.pushDominantSubtype(vm, (short) 256);
				break;

			case 296:
				Opcodes.pushFxValue(vm, 1817420178);
				break;

			case 297:
				ArrayReleaser.handleOpcode297(vm, 1513696936);
				break;

			case 298:
				NodeRing.handleOpcode298(vm, (byte) 105);
				break;

			case 299:
				ScriptOps12.opFindIndex(vm, -608750771);
				break;

			case 300:
				SpawnDefinition.pushDefinitionField(vm, 153105452);
				break;

			case 301:
				LocShape.pushArrayLength(vm, -2054877304);
				break;

			case 302:
				Context.handleOpcode302(vm, (byte) 31);
				break;

			case 303:
				ScriptOps303.handleOpcode303(vm, -1739436796);
				break;

			case 304:
				SpotAnimation.applyTable(vm, (byte) 75);
				break;

			case 305:
				SpriteLoader.pushBooleanFlag(vm, -2054633703);
				break;

			case 306:
				ObjectSpawn.pushPackedLocation(vm, 2139400204);
				break;

			case 307:
				ScriptOps307.handleOpcode307(vm, (byte) 1);
				break;

			case 308:
				ParticleEmitter.pushFieldOp(vm, 1568365221);
				break;

			// TerrainHeightMap also serves 321, 347, 476 and 852.
			case 309:
				TerrainHeightMap.pushFriendsFlag(vm, 1834807226);
				break;

			case 310:
				GameApplet.arrayLoad(vm, 1814353346);
				break;

			case 311:
				TimedState.pushSeed(vm, -101938309);
				break;

			case 312:
				ConfigSlot.opLookupValue(vm, (byte) 33);
				break;

			case 313:
				Transform2.pushFieldValue(vm, -999116991);
				break;

			case 314:
				SincResampler.pushBooleanFlag(vm, -1182176969);
				break;

			case 315:
				ScriptOpcodes3.runIntOp(vm, (byte) -3);
				break;

			case 316:
				ResourceStore.handleOpcode316(vm, 1472475830);
				break;

			case 317:
				ScriptOps37.pushStringOp(vm, (byte) 36);
				break;

			case 318:
				ScriptOps318.handleOpcode318(vm, 1508830307);
				break;

			case 319:
				VmStackOps.pushEmptyValue(vm, -1405796213);
				break;

			case 320:
				ModelRegistry.handleOpcode320(vm, 399647801);
				break;

			case 321:
				TerrainHeightMap.pushTileHeight(vm, (byte) 113);
				break;

			case 322:
				CostTable.handleOpcode322(vm, 1153201304);
				break;

			case 323:
				LandTile.writeState(vm, (byte) -49);
				break;

			case 324:
				WidgetBinder.handleOpcode324(vm, 426828596);
				break;

			case 325:
				PixelLayout.pushIsZero(vm, (byte) 1);
				break;

			case 326:
				Client2.pushSceneFlag(vm, -295386469);
				break;

			case 327:
				ScriptOps327.handleOpcode327(vm, 1191012288);
				break;

			case 328:
				ScriptOps328.handleOpcode328(vm, (byte) -92);
				break;

			case 329:
				ScriptOps329.handleOpcode329(vm, 1590012191);
				break;

			case 330:
				MapObjectLookup.pushText(vm, -119884610);
				break;

			case 331:
				ScriptOps331.execute(vm, (byte) -32);
				break;

			// Many opcodes from here on call a method named pushPower on different classes; each
			// is a separate static method, so the shared name does not mean shared behaviour.
			case 332:
				ScriptOps332.pushPower(vm, -1778992606);
				break;

			case 333:
				World.pushLength(vm, -779773002);
				break;

			case 334:
				ScriptOps334.pushPlayerPower(vm, 1121890391);
				break;

			case 335:
				EngineUtil.pushPower(vm, -620691306);
				break;

			case 336:
				SynthTone.pushPower(vm, -1892964721);
				break;

			case 337:
				RenderCache.execute(vm, -2038015765);
				break;

			case 338:
				Bookmark.handleOpcode338(vm, 2066365370);
				break;

			// Opcodes 339 and 719 share ScriptOps14.drawBuffer: 339 passes true and 719 passes false.
			case 339:
				ScriptOps14.drawBuffer(true, vm, (byte) 32);
				break;

			case 340:
				ActionSender.handleOpcode340(vm, (short) 255);
				break;

			case 341:
				ModelData3.pushCount(vm, 1103915043);
				break;

			case 342:
				ScriptOpcodes8.executeSwitchOp(vm, 1479753938);
				break;

			case 343:
				ObjectSpawn.pushPowerLevel(vm, 938982895);
				break;

			case 344:
				TileRenderer2.handleOpcode344(vm, (short) 17995);
				break;

			case 345:
				ScriptOps345.handleOpcode345(vm, (byte) 14);
				break;

			case 346:
				ScriptOpcodes2.pushDefault(vm, 1833702224);
				break;

			case 347:
				TerrainHeightMap.execute(vm, 869562677);
				break;

			case 348:
				ScriptValue.handleOpcode348(vm, (byte) -50);
				break;

			case 349:
				OpcodeHandler.pushBooleanFlag(vm, (byte) 48);
				break;

			case 350:
				ScriptOps350.handleOpcode350(vm, 1482326728);
				break;

			case 351:
				ActionRouter.handleOpcode351(vm, 1693961887);
				break;

			case 352:
				ScriptOps352.handleOpcode352(vm, -1327440948);
				break;

			case 353:
				ConfigDef.handleOpcode353(vm, -1481455503);
				break;

			case 354:
				HeapNode.pushSolidFlag(vm, 160198488);
				break;

			// GameWorld also serves 435, 597, 599 and 868.
			case 355:
				GameWorld.pushPower(vm, -608870658);
				break;

			case 356:
				ScriptOps356.pushPower(vm, (byte) 3);
				break;

			case 357:
				OpcodeHandlers3.handleOpcode357(vm, 548702636);
				break;

			case 358:
				ScriptOps358.pushPower(vm, (byte) -100);
				break;

			case 359:
				ScriptOps359.handleOpcode359(vm, 400834602);
				break;

			case 360:
				ScriptOps360.handleOpcode360(vm, -295013935);
				break;

			case 361:
				ScriptOps361.handleOpcode361(vm, (byte) 71);
				break;

			case 362:
				OpcodeType.pushFirstValue(vm, -1182944505);
				break;

			case 363:
				ScriptUtil2.pushString(vm, -667200070);
				break;

			case 364:
				OpcodeHandlers3.handleOpcode364(vm, 328121411);
				break;

			case 365:
				ScriptOpcodes6.restoreFrame(vm, -203050393);
				break;

			case 366:
				ObjectDefinition3.handleOpcode366(vm, -562613117);
				break;

			case 367:
				ResourceStore.pushPower(vm, 1402373589);
				break;

			case 368:
				ScriptModeOps.opSetMode(vm, 1640833554);
				break;

			case 369:
				ScriptOps211.handleOpcode369(vm, (byte) 27);
				break;

			case 370:
				ScriptOps11.pushMinutes(vm, (byte) -122);
				break;

			case 371:
				LocDefTable.handleOpcode371(vm, -1220300405);
				break;

			case 372:
				ScriptOps372.handleOpcode372(vm, (byte) 0);
				break;

			case 373:
				PingService.pushPower(vm, -2073212206);
				break;

			case 374:
				CacheNode.opNoop(vm, 16711680);
				break;

			case 375:
				ScriptOps375.handleOpcode375(vm, (byte) 0);
				break;

			case 376:
				ConstantsTable.pushPower(vm, 1701364570);
				break;

			case 377:
				ScriptOps361.handleOpcode377(vm, (short) 255);
				break;

			case 378:
				ParticleEmitter.pushPower(vm, 2032904299);
				break;

			case 379:
				ValueKind.invokeKindAction(vm, (byte) -126);
				break;

			case 380:
				BaseNetworkHandler.handleOpcode380(vm, (byte) 58);
				break;

			case 381:
				ScriptOps2.pushPower(vm, (byte) -55);
				break;

			case 382:
				TextureLoader.handleOpcode382(vm, 171074418);
				break;

			case 383:
				ScriptOps383.handleOpcode383(vm, 2015972128);
				break;

			case 384:
				AbstractTextRenderer.pushPower(vm, -66945990);
				break;

			case 385:
				ScriptOps179.pushPower(vm, -53605842);
				break;

			case 386:
				ScriptOps9.pushPower(vm, -75695930);
				break;

			case 387:
				ParticleEmitter.handleOpcode387(vm, (byte) -24);
				break;

			// Dispatcher4 also serves 403, 524, 716 and 786.
			case 388:
				Dispatcher4.pushPower(vm, 353945325);
				break;

			case 389:
				EntityType.execute(vm, -2034157659);
				break;

			case 390:
				CostTable.pushPower(vm, 1493641779);
				break;

			case 391:
				ScriptOps6.pushPower(vm, (byte) 67);
				break;

			case 392:
				ScriptOps392.handleOpcode392(vm, 1280461944);
				break;

			case 393:
				NodeRing.pushPower(vm, -553176479);
				break;

			case 394:
				ScriptOps394.handleOpcode394(vm, (byte) -105);
				break;

			case 395:
				ScriptOps13.pushPower(vm, 666003369);
				break;

			case 396:
				ScriptOp.pushPower(vm, (byte) -102);
				break;

			case 397:
				ScriptOps397.pushPower(vm, 2119227597);
				break;

			case 398:
				ScriptOps398.pushPower(vm, -515096992);
				break;

			case 399:
				ScriptOps34.pushPower(vm, 2090017645);
				break;

			case 400:
				NodeRing.handleOpcode400(vm, 1876479737);
				break;

			case 401:
				ScriptOps401.pushPower(vm, (byte) 8);
				break;

			case 402:
				ConnectionBuffers.handleOpcode402(vm, 948155510);
				break;

			case 403:
				Dispatcher4.handleOpcode403(vm, 1264157631);
				break;

			case 404:
				SceneryDefinition.pushPower(vm, -1921461819);
				break;

			case 405:
				ObjectDefinition5.pushPower(vm, 1496269925);
				break;

			case 406:
				ObjectDefinition3.executeStringOp(vm, (short) -27108);
				break;

			case 407:
				ScriptOps285.handleOpcode407(vm, (byte) 0);
				break;

			case 408:
				ScriptOps408.pushPower(vm, 1379762103);
				break;

			case 409:
				AppState.pushPower(vm, 1428164357);
				break;

			case 410:
				ScriptOps410.handleOpcode410(vm, -714445191);
				break;

			case 411:
				ScriptOps411.handleOpcode411(vm, 1876162341);
				break;

			case 412:
				KeyFactory.execute(vm, (byte) 49);
				break;

			// The one case that calls a method of this class: runCode, defined at the end of the
			// file.
			case 413:
				runCode(vm, 1625353844);
				break;

			case 414:
				ScriptOps181.handleOpcode414(vm, 1753243897);
				break;

			case 415:
				ScriptComponent.runIsKnownType(vm, 1677157923);
				break;

			case 416:
				NameTable.pushPower(vm, 589434309);
				break;

			case 417:
				ScriptOps13.handleOpcode417(vm, 610314);
				break;

			case 418:
				ScriptOps418.handleOpcode418(vm, (byte) -75);
				break;

			case 419:
				ScriptOps401.handleOpcode419(vm, (short) -15290);
				break;

			case 420:
				ScriptOps420.pushPower(vm, 1665047418);
				break;

			case 421:
				ScriptOps421.handleOpcode421(vm, -1413098683);
				break;

			case 422:
				ScriptOps422.handleOpcode422(vm, (short) 3390);
				break;

			case 423:
				ScriptOps423.pushPower(vm, -912871679);
				break;

			case 424:
				ContextCache.pushPower(vm, (byte) 118);
				break;

			case 425:
				OpcodeType.pushSecondValue(vm, (short) 256);
				break;

			case 426:
				OpcodeHandlers2.pushPower(vm, 1835732629);
				break;

			case 427:
				ScriptOps427.handleOpcode427(vm, (byte) -1);
				break;

			case 428:
				ScriptOps8.handleOpcode428(vm, -80531025);
				break;

			case 429:
				ScriptOps429.handleOpcode429(vm, (short) 8819);
				break;

			case 430:
				ConfigDefinition.pushPower(vm, -1547428014);
				break;

			case 431:
				ScriptOps431.pushPower(vm, -1212653763);
				break;

			case 432:
				WorldUpdater.handleOpcode432(vm, 1680245596);
				break;

			case 433:
				ConfigLoader.handleOpcode433(vm, 207023539);
				break;

			case 434:
				IntCache.dispatchCall(vm, (byte) -33);
				break;

			case 435:
				GameWorld.handleOpcode435(vm, -1083138642);
				break;

			case 436:
				ScriptOps436.pushPower(vm, (byte) -76);
				break;

			case 437:
				ScriptOps437.handleOpcode437(vm, (short) 30614);
				break;

			case 438:
				ScriptOps438.handleOpcode438(vm, 16711935);
				break;

			case 439:
				ScriptOps427.pushPower(vm, -1472785364);
				break;

			case 440:
				ScriptOps440.handleOpcode440(vm, -1145564068);
				break;

			case 441:
				ScriptHelpers.handleOpcode441(vm, (byte) -98);
				break;

			case 442:
				IndexEntry.executeWidgetScript(vm, 812106257);
				break;

			case 443:
				ScriptOps327.handleOpcode443(vm, (byte) 75);
				break;

			case 444:
				LocDefinition.pushPower(vm, -2139639407);
				break;

			case 445:
				ScriptOps445.handleOpcode445(vm, (byte) 6);
				break;

			case 446:
				ScriptOps446.handleOpcode446(vm, -1604346519);
				break;

			case 447:
				ScriptOps447.handleOpcode447(vm, -1154101528);
				break;

			case 448:
				ScriptOps448.handleOpcode448(vm, (byte) 50);
				break;

			case 449:
				RenderState.pushPower(vm, -2055730235);
				break;

			case 450:
				ScriptOps450.pushPower(vm, 1241977323);
				break;

			case 451:
				ScriptOps451.handleOpcode451(vm, (byte) -11);
				break;

			case 452:
				ScriptOps452.handleOpcode452(vm, -1272242750);
				break;

			case 453:
				NodeRing.handleOpcode453(vm, -2123966800);
				break;

			case 454:
				ScriptOps454.execute(vm, 1314670869);
				break;

			case 455:
				ModelCache4.pushPower(vm, 730022430);
				break;

			case 456:
				CachedModel.handleOpcode456(vm, -778701321);
				break;

			case 457:
				ScriptOps457.pushPower(vm, 1197670421);
				break;

			case 458:
				Anim.pushPower(vm, 49468000);
				break;

			case 459:
				ScriptOps459.execute(vm, (short) 107);
				break;

			case 460:
				PacketBuffer.pushPower(vm, -1138840838);
				break;

			case 461:
				ScriptOps461.pushPower(vm, (byte) 40);
				break;

			case 462:
				ScriptOps462.pushPower(vm, (byte) 7);
				break;

			case 463:
				ScriptOps463.handleOpcode463(vm, (byte) 0);
				break;

			case 464:
				RenderableBase.handleOpcode464(vm, 1985942898);
				break;

			case 465:
				ScriptOps465.handleOpcode465(vm, -1669324348);
				break;

			case 466:
				ScriptOps466.pushPower(vm, -1070853222);
				break;

			case 467:
				ScriptOps360.handleOpcode467(vm, (byte) 1);
				break;

			case 468:
				ScriptOps285.pushPower(vm, -1832984147);
				break;

			case 469:
				ScriptOps2.execute(vm, (byte) 0);
				break;

			case 470:
				ScriptOps398.handleOpcode470(vm, -1965462704);
				break;

			case 471:
				ScriptOps471.handleOpcode471(vm, -254589789);
				break;

			case 472:
				ScriptOps398.handleOpcode472(vm, 1738337222);
				break;

			case 473:
				VmStackOps.pushPower(vm, (byte) 9);
				break;

			case 474:
				ObjectDefinition5.handleOpcode474(vm, -1301901080);
				break;

			case 475:
				ActionRouter.pushPower(vm, -1655827378);
				break;

			case 476:
				TerrainHeightMap.handleOpcode476(vm, -44637055);
				break;

			// ScriptOps477 also serves 484, 616, 673, 784 and 900.
			case 477:
				ScriptOps477.pushPower(vm, 425438776);
				break;

			case 478:
				SpriteArchive.pushSaved(vm, (byte) -7);
				break;

			case 479:
				RenderState.handleOpcode479(vm, 128914215);
				break;

			case 480:
				ColorMath.dispatchCommand(vm, (byte) 66);
				break;

			case 481:
				EventPump.popAndDispose(vm, (byte) 5);
				break;

			case 482:
				ScriptOps482.handleOpcode482(vm, 1537225107);
				break;

			case 483:
				ScriptOps332.handleOpcode483(vm, (byte) 93);
				break;

			case 484:
				ScriptOps477.handleOpcode484(vm, -2049257801);
				break;

			case 485:
				LinkedRing.handleOpcode485(vm, (byte) 0);
				break;

			case 486:
				ScriptOps466.handleOpcode486(vm, -1987644438);
				break;

			case 487:
				VarpStore.handleOpcode487(vm, (byte) 33);
				break;

			case 488:
				World.handleOpcode488(vm, 1989150042);
				break;

			case 489:
				ScriptOps489.handleOpcode489(vm, (byte) 0);
				break;

			case 490:
				ScriptInstructions.dispatchOp(vm, -1676514191);
				break;

			case 491:
				InstructionHandlers.pushPower(vm, 1509971477);
				break;

			case 492:
				Base.handleOpcode492(vm, (byte) 32);
				break;

			case 493:
				ScriptOps493.handleOpcode493(vm, -947251780);
				break;

			// PixelBuffer also serves 520, 612, 699, 897 and 922.
			case 494:
				PixelBuffer.pushAccountState(vm, (byte) 1);
				break;

			case 495:
				ScriptOps4.pushDefault(vm, 569527875);
				break;

			case 496:
				ScriptOps496.handleOpcode496(vm, -1618595821);
				break;

			case 497:
				ScriptOps497.handleOpcode497(vm, 1255982811);
				break;

			// ScriptOps498 also serves 533, 722, 836 and 874.
			case 498:
				ScriptOps498.pushPower(vm, (byte) 1);
				break;

			case 499:
				ScreenManager2.pushPower(vm, 884899016);
				break;

			case 500:
				MarkerState.runPushIdentity(vm, (byte) 119);
				break;

			case 501:
				RenderCache.handleOpcode501(vm, -2137349879);
				break;

			case 502:
				ScriptOps14.pushPower(vm, -787313655);
				break;

			case 503:
				ScriptOp.handleOpcode503(vm, (byte) 1);
				break;

			case 504:
				SettingDefaults.pushPower(vm, (byte) 35);
				break;

			case 505:
				ScriptOps505.pushPower(vm, (byte) 64);
				break;

			case 506:
				ScriptExecutor2.invokeHook(vm, (byte) -79);
				break;

			case 507:
				ActionSender.pushPower(vm, 1473056296);
				break;

			case 508:
				InterpreterOps.executeOp(vm, 691482692);
				break;

			case 509:
				ScriptOps509.handleOpcode509(vm, -590826729);
				break;

			case 510:
				ActorUtil.pushMemberFlag(vm, (byte) -118);
				break;

			case 511:
				ScriptOps511.pushPower(vm, -1725650797);
				break;

			case 512:
				ScriptOps512.handleOpcode512(vm, -677601316);
				break;

			case 513:
				AudioManager.pushPower(vm, 1718702464);
				break;

			case 514:
				IsaacRandom.renderWidget(vm, -989156519);
				break;

			case 515:
				ScriptUtil2.pushField(vm, 1578867315);
				break;

			case 516:
				ScriptOps516.handleOpcode516(vm, 1640153392);
				break;

			case 517:
				Anim.handleOpcode517(vm, -2108878548);
				break;

			case 518:
				AnimationType.executeScript(vm, (byte) 107);
				break;

			case 519:
				Context.handleOpcode519(vm, -1522097129);
				break;

			case 520:
				PixelBuffer.pushPower(vm, 1510367089);
				break;

			case 521:
				SortableRenderCommand.handleOpcode521(vm, 1611489031);
				break;

			case 522:
				CollisionMap.popSpawnObject(vm, -2074346365);
				break;

			case 523:
				ScriptOps523.handleOpcode523(vm, 1041006938);
				break;

			case 524:
				Dispatcher4.handleOpcode524(vm, 729067456);
				break;

			case 525:
				ObjectSpawn.pushPower(vm, 1361398288);
				break;

			case 526:
				ScriptRuntime.opStartsWithTest(vm, 1872262310);
				break;

			case 527:
				ScriptOps527.handleOpcode527(vm, (byte) -8);
				break;

			case 528:
				ActionType.pushPower(vm, -1196081168);
				break;

			case 529:
				LinkedRing.pushPower(vm, (byte) -114);
				break;

			case 530:
				Owner.pushPower(vm, 681479919);
				break;

			case 531:
				NodeCache.handleOpcode531(vm, -1833396945);
				break;

			case 532:
				ScriptOps532.handleOpcode532(vm, -1984597489);
				break;

			case 533:
				ScriptOps498.handleOpcode533(vm, (byte) -1);
				break;

			case 534:
				ScriptOps534.pushPower(vm, 1209234986);
				break;

			case 535:
				ScriptOps535.handleOpcode535(vm, (byte) -58);
				break;

			case 536:
				ScriptOps436.handleOpcode536(vm, -1031088519);
				break;

			case 537:
				TimerReset.pushPower(vm, 1517185146);
				break;

			case 538:
				ScriptOps457.handleOpcode538(vm, -229728299);
				break;

			case 539:
				Movement.pushPower(vm, -1169366763);
				break;

			case 540:
				ScriptOps540.handleOpcode540(vm, (byte) -103);
				break;

			case 541:
				ScriptOps541.handleOpcode541(vm, 1579454524);
				break;

			case 542:
				ScriptOps448.pushPower(vm, (byte) 119);
				break;

			case 543:
				DefinitionCache.opSendMessage(vm, 809344003);
				break;

			case 544:
				ScriptOps544.handleOpcode544(vm, (byte) 2);
				break;

			case 545:
				SortedEntryList.pushChildCount(vm, (byte) 1);
				break;

			case 546:
				ScriptOps452.pushPower(vm, -1380187850);
				break;

			case 547:
				PaletteBuilder.handleOpcode547(vm, 1279201719);
				break;

			case 548:
				ScriptOps9.handleOpcode548(vm, 555070552);
				break;

			case 549:
				ScriptHelpers4.popSelectedIndex(vm, -1985989501);
				break;

			case 550:
				RenderableBase.pushPower(vm, 1549739808);
				break;

			case 551:
				ConstantsTable.handleOpcode551(vm, 1608506793);
				break;

			case 552:
				ScriptOps552.handleOpcode552(vm, (short) 4096);
				break;

			case 553:
				ScriptOps553.handleOpcode553(vm, (byte) 24);
				break;

			case 554:
				ScriptOps554.handleOpcode554(vm, (byte) -124);
				break;

			case 555:
				ActionRouter.handleOpcode555(vm, -1371982645);
				break;

			case 556:
				ModelCache4.handleOpcode556(vm, 1277374745);
				break;

			case 557:
				ScriptOps557.pushPower(vm, -2105152167);
				break;

			case 558:
				ScriptOps2.handleOpcode558(vm, 497619825);
				break;

			case 559:
				ValueKind.handleOpcode559(vm, 980097961);
				break;

			case 560:
				CacheSlot.pushPower(vm, 372399345);
				break;

			case 561:
				ScriptOps561.pushPower(vm, -20883238);
				break;

			case 562:
				ScriptOp.pushBooleanFlag(vm, -163805694);
				break;

			case 563:
				ScriptOps563.handleOpcode563(vm, (byte) -118);
				break;

			case 564:
				ScriptOpcodes3.handleOpcode564(vm, -1493833726);
				break;

			case 565:
				ScriptExecutor2.handleOpcode565(vm, 16711935);
				break;

			case 566:
				ScriptOps448.handleOpcode566(vm, (short) 7888);
				break;

			case 567:
				ScriptOps567.handleOpcode567(vm, (byte) -56);
				break;

			case 568:
				HandlerList.handleOpcode568(vm, 1239918673);
				break;

			case 569:
				PixelLayout.handleOpcode569(vm, (byte) -2);
				break;

			case 570:
				ScriptOps570.pushPower(vm, -1476818364);
				break;

			case 571:
				ScriptOps429.handleOpcode571(vm, -2141806690);
				break;

			case 572:
				MarkerState.runCallUtility(vm, 1242108112);
				break;

			case 573:
				OpcodeHandlers2.handleOpcode573(vm, 432669795);
				break;

			case 574:
				ScriptOps574.pushPower(vm, (byte) -55);
				break;

			case 575:
				ScriptOps575.handleOpcode575(vm, 1273815113);
				break;

			case 576:
				MaterialInfo.handleOpcode576(vm, (byte) -100);
				break;

			case 577:
				ScriptRuntime2.pushPower(vm, -1477453650);
				break;

			// EntityGroup, the group type taken by popValue, also serves 681 and 931.
			case 578:
				EntityGroup.pushPower(vm, 200632723);
				break;

			case 579:
				OpcodeTable.pushPower(vm, (byte) 32);
				break;

			case 580:
				ScriptOps580.execute(vm, -1628700959);
				break;

			case 581:
				ResourceStore.handleOpcode581(vm, 621780015);
				break;

			case 582:
				ScriptOps422.pushPower(vm, 2015451573);
				break;

			case 583:
				VmStackOps.handleOpcode583(vm, (byte) -26);
				break;

			case 584:
				HeapNode.handleOpcode584(vm, (byte) 15);
				break;

			case 585:
				ScriptOps450.handleOpcode585(vm, -1382775658);
				break;

			case 586:
				ScriptOps586.handleOpcode586(vm, -1927156197);
				break;

			case 587:
				ResourceIndex.pushStatValue(vm, (byte) 7);
				break;

			case 588:
				ScriptOps511.handleOpcode588(vm, -1535402774);
				break;

			case 589:
				ArrayTable.handleOpcode589(vm, -634229301);
				break;

			case 590:
				ScriptOps590.pushPower(vm, (byte) 3);
				break;

			case 591:
				PacketBuffer.appendCharOp(vm, (byte) 0);
				break;

			case 592:
				OpcodeTable.combineTop(vm, -1662998366);
				break;

			case 593:
				ScriptOps372.handleOpcode593(vm, 493346371);
				break;

			case 594:
				ScriptUtil.executeBranch(vm, (byte) 0);
				break;

			case 595:
				ScriptOps595.handleOpcode595(vm, (byte) 0);
				break;

			case 596:
				ScriptOps596.pushPower(vm, 1373771263);
				break;

			case 597:
				GameWorld.handleOpcode597(vm, 369466225);
				break;

			case 598:
				GlyphFontCache.pushPower(vm, -1837595972);
				break;

			case 599:
				GameWorld.handleOpcode599(vm, -1820516849);
				break;

			case 600:
				ScriptOps600.pushPower(vm, (byte) 0);
				break;

			case 601:
				ScriptOps401.handleOpcode601(vm, (byte) -4);
				break;

			case 602:
				IndexEntry.pushMappedValue(vm, (byte) 49);
				break;

			case 603:
				ScriptOps318.handleOpcode603(vm, (byte) 2);
				break;

			case 604:
				ScriptOpcodes3.pushPower(vm, -1762858678);
				break;

			case 605:
				ScriptOps605.pushPower(vm, (byte) -1);
				break;

			case 606:
				ScriptOps544.handleOpcode606(vm, 1817737811);
				break;

			case 607:
				ScriptOps567.handleOpcode607(vm, 1341452421);
				break;

			case 608:
				ScriptOps394.handleOpcode608(vm, 1137861739);
				break;

			case 609:
				ScriptOps540.handleOpcode609(vm, 1302049828);
				break;

			case 610:
				ScriptOps92.pushPower(vm, -1776680288);
				break;

			case 611:
				ScriptOps561.handleOpcode611(vm, 2066622299);
				break;

			case 612:
				PixelBuffer.handleOpcode612(vm, -97691689);
				break;

			case 613:
				Transform2.execute(vm, -1505297330);
				break;

			case 614:
				EngineUtil.handleOpcode614(vm, 183366610);
				break;

			case 615:
				ScriptOps615.handleOpcode615(vm, (byte) 2);
				break;

			case 616:
				ScriptOps477.handleOpcode616(vm, (short) 924);
				break;

			case 617:
				ScriptOps617.handleOpcode617(vm, (short) 6900);
				break;

			case 618:
				LruCache.pushPower(vm, (byte) 1);
				break;

			case 619:
				ScriptOps446.pushPower(vm, 344545663);
				break;

			case 620:
				ConnectionBuffers.printStringLocal(vm, (byte) 1);
				break;

			case 621:
				ScriptOps621.handleOpcode621(vm, -379600420);
				break;

			case 622:
				ScriptOps211.pushPower(vm, (byte) 101);
				break;

			case 623:
				SynthTone.handleOpcode623(vm, -46636878);
				break;

			case 624:
				CacheNode.pushValue(vm, (byte) 3);
				break;

			// ScriptVm supplies static handlers here and for 757 and 767; each takes the VM as its
			// first argument like the others.
			case 625:
				ScriptVm.pushArrayElement(vm, (byte) 1);
				break;

			case 626:
				ScriptOps626.handleOpcode626(vm, 230037894);
				break;

			case 627:
				ScriptOps627.handleOpcode627(vm, 157170275);
				break;

			case 628:
				NameTable.handleOpcode628(vm, 837325077);
				break;

			case 629:
				ScriptOps629.handleOpcode629(vm, -57827276);
				break;

			case 630:
				ScriptOps630.handleOpcode630(vm, 524569581);
				break;

			case 631:
				ParticleEmitter.handleOpcode631(vm, (byte) -103);
				break;

			case 632:
				ScriptOps632.handleOpcode632(vm, (short) 10691);
				break;

			case 633:
				SincResampler.pushLookupResult(vm, -1475821456);
				break;

			case 634:
				ScriptOps634.handleOpcode634(vm, 1824559253);
				break;

			case 635:
				Owner.handleOpcode635(vm, -2120575589);
				break;

			case 636:
				Orientation.pushBooleanFlag(vm, 1170915000);
				break;

			case 637:
				ScriptOps637.handleOpcode637(vm, (byte) 25);
				break;

			case 638:
				ScriptOps638.pushPower(vm, (byte) 81);
				break;

			case 639:
				OpcodeTable.handleOpcode639(vm, (byte) -112);
				break;

			case 640:
				ScriptOps640.handleOpcode640(vm, 857283388);
				break;

			case 641:
				ScriptOpcodes2.handleOpcode641(vm, 1432495495);
				break;

			case 642:
				ScriptOps516.pushPower(vm, -828375289);
				break;

			case 643:
				ScriptOps643.pushPower(vm, (byte) 54);
				break;

			case 644:
				ScriptOps644.handleOpcode644(vm, 583840352);
				break;

			case 645:
				ScriptOps334.pushPower(vm, (byte) 53);
				break;

			case 646:
				ScriptOps15.popAndStore(vm, (byte) 6);
				break;

			case 647:
				TileRenderer2.pushPower(vm, (byte) 12);
				break;

			case 648:
				ScriptOps648.handleOpcode648(vm, 969361751);
				break;

			case 649:
				ScriptOps496.handleOpcode649(vm, (byte) 74);
				break;

			case 650:
				ScriptOps650.handleOpcode650(vm, 1002819645);
				break;

			case 651:
				ScriptOps523.pushPower(vm, (byte) -67);
				break;

			case 652:
				ScriptOps652.handleOpcode652(vm, -628325139);
				break;

			case 653:
				ScriptOps421.pushPower(vm, -2115838866);
				break;

			case 654:
				ActionType.handleOpcode654(vm, 990309833);
				break;

			case 655:
				ScriptOps655.handleOpcode655(vm, (byte) 90);
				break;

			case 656:
				ScriptOps423.handleOpcode656(vm, -599828153);
				break;

			case 657:
				ScriptOps657.handleOpcode657(vm, 1161176530);
				break;

			case 658:
				ArchiveCache.opPushField(vm, (byte) 74);
				break;

			case 659:
				ModelData3.handleOpcode659(vm, -1953346525);
				break;

			case 660:
				WorkerThread.pushPower(vm, 720237508);
				break;

			case 661:
				ScriptOps661.handleOpcode661(vm, -828736304);
				break;

			case 662:
				ScriptOps6.handleOpcode662(vm, (byte) 106);
				break;

			case 663:
				SceneRenderer.callBlendCamera(vm, (short) -20131);
				break;

			case 664:
				ScriptState2.pushPower(vm, 2108750118);
				break;

			case 665:
				ConfigDefinition.handleOpcode665(vm, -1018588903);
				break;

			case 666:
				NameTable.handleOpcode666(vm, 164651912);
				break;

			case 667:
				ScriptOps617.pushPower(vm, -405876281);
				break;

			case 668:
				Opcodes.handleOpcode668(vm, -551831325);
				break;

			case 669:
				PacketBuffer.handleOpcode669(vm, 149863973);
				break;

			case 670:
				AnimationType.applyBinaryOp(vm, 1075825682);
				break;

			case 671:
				ScriptOps552.handleOpcode671(vm, -2024594230);
				break;

			case 672:
				SpriteRenderer3.handleOpcode672(vm, 116413311);
				break;

			case 673:
				ScriptOps477.handleOpcode673(vm, -1871209659);
				break;

			case 674:
				AppState.handleOpcode674(vm, -845925987);
				break;

			case 675:
				ScriptOpcodes9.pushPower(vm, -1852366243);
				break;

			case 676:
				ScriptOps553.handleOpcode676(vm, (byte) 99);
				break;

			case 677:
				TileRenderer2.handleOpcode677(vm, 1806116976);
				break;

			case 678:
				ScriptOps678.handleOpcode678(vm, -294652296);
				break;

			case 679:
				HuffmanCodec.pushObjectVersion(vm, -1151848154);
				break;

			case 680:
				ScriptOps680.handleOpcode680(vm, (short) 9216);
				break;

			case 681:
				EntityGroup.handleOpcode681(vm, 251729607);
				break;

			case 682:
				ScriptOps682.handleOpcode682(vm, (byte) -77);
				break;

			case 683:
				WidgetInfo.callResetClientState(vm, (byte) 59);
				break;

			case 684:
				ColorMath.branchIfNotEqual(vm, 2011434697);
				break;

			case 685:
				ScriptOps685.pushPower(vm, -110893029);
				break;

			case 686:
				FileChooserDialog.pushPower(vm, -944287579);
				break;

			case 687:
				ScriptOps307.handleOpcode687(vm, (byte) -21);
				break;

			case 688:
				ScriptOps454.handleOpcode688(vm, (short) 28169);
				break;

			case 689:
				ScriptOps408.handleOpcode689(vm, -1558788446);
				break;

			// ResourceCache3, the type of this class's three cache fields, supplies this handler.
			case 690:
				ResourceCache3.pushDaysSinceEpoch(vm, 1797236687);
				break;

			case 691:
				SceneLoc.execute(vm, 1331175254);
				break;

			case 692:
				ScriptOps11.handleOpcode692(vm, -499258986);
				break;

			case 693:
				ScriptOpcodes2.pushPower(vm, 1215799860);
				break;

			case 694:
				ScriptOps694.handleOpcode694(vm, 2089165884);
				break;

			case 695:
				ScriptOps334.handleOpcode695(vm, -149495111);
				break;

			case 696:
				SoundMixer.handleOpcode696(vm, 332768261);
				break;

			case 697:
				EntityType.pushPower(vm, -2004045552);
				break;

			case 698:
				ScriptOps181.handleOpcode698(vm, -721681032);
				break;

			// Several later opcodes, such as 716, 791, 938 and 975, call a method named
			// pushDefault on different classes; as with pushPower, these are separate methods.
			case 699:
				PixelBuffer.pushDefault(vm, 681479919);
				break;

			case 700:
				ScriptOps431.handleOpcode700(vm, 685678199);
				break;

			case 701:
				ScriptOps701.handleOpcode701(vm, -1567130989);
				break;

			case 702:
				SpawnDefinition.executeAnimation(vm, -351314526);
				break;

			case 703:
				ScriptOps11.handleOpcode703(vm, 1846705800);
				break;

			case 704:
				ScriptOps420.handleOpcode704(vm, 606359910);
				break;

			case 705:
				RenderWorld.handleOpcode705(vm, -203050393);
				break;

			case 706:
				ScriptOps706.pushPower(vm, (byte) 56);
				break;

			case 707:
				LocationDefinition.pushGlobalIds(vm, 285928237);
				break;

			case 708:
				AbstractTextRenderer.handleOpcode708(vm, 1946850329);
				break;

			case 709:
				ContextCache.handleOpcode709(vm, -771074006);
				break;

			case 710:
				ScriptOps710.handleOpcode710(vm, -387333489);
				break;

			case 711:
				PaletteBuilder.pushPower(vm, -1247181121);
				break;

			case 712:
				ScriptOps95.handleOpcode712(vm, 204743600);
				break;

			case 713:
				TileSet.pushPower(vm, (byte) 4);
				break;

			case 714:
				ScriptOps714.handleOpcode714(vm, 1744151230);
				break;

			case 715:
				CacheSlot.handleOpcode715(vm, 1254374330);
				break;

			case 716:
				Dispatcher4.pushDefault(vm, 1713674883);
				break;

			case 717:
				SceneRenderer3.pushPower(vm, -1993582837);
				break;

			case 718:
				ScriptOps595.handleOpcode718(vm, 2003246166);
				break;

			case 719:
				ScriptOps14.drawBuffer(false, vm, (byte) 32);
				break;

			case 720:
				ScriptOps720.handleOpcode720(vm, (byte) -49);
				break;

			// ModelLookup, the scope type read by runCode, also serves 286 and 917.
			case 721:
				ModelLookup.pushPower(vm, -1632400543);
				break;

			case 722:
				ScriptOps498.handleOpcode722(vm, (byte) 100);
				break;

			case 723:
				ResourceIndex.pushPackedLocation(vm, -1756524776);
				break;

			case 724:
				ScriptOps644.handleOpcode724(vm, (byte) 3);
				break;

			case 725:
				ScriptOps725.handleOpcode725(vm, -1489169021);
				break;

			case 726:
				AudioManager.handleOpcode726(vm, 899226295);
				break;

			case 727:
				ScriptOps516.handleOpcode727(vm, -1982169725);
				break;

			case 728:
				ScriptOps728.handleOpcode728(vm, -1850912835);
				break;

			case 729:
				SceneryDefinition.handleOpcode729(vm, -202201566);
				break;

			case 730:
				TileSet.handleOpcode730(vm, -276667740);
				break;

			case 731:
				ScriptOps731.pushPower(vm, (short) 30667);
				break;

			case 732:
				ScriptOps489.handleOpcode732(vm, (byte) -22);
				break;

			case 733:
				MiscUtil.testBit(vm, 1756443644);
				break;

			case 734:
				ScriptOps734.handleOpcode734(vm, 665095786);
				break;

			case 735:
				ScriptOps735.handleOpcode735(vm, (byte) -11);
				break;

			case 736:
				ScriptOpcodes9.handleOpcode736(vm, (byte) 36);
				break;

			case 737:
				WidgetInfo.pushDefinition(vm, 1643819642);
				break;

			case 738:
				LocModel.handleOpcode738(vm, (byte) -92);
				break;

			case 739:
				ScriptOps728.pushPower(vm, 1436328977);
				break;

			case 740:
				LocDefinition.handleOpcode740(vm, -1666187924);
				break;

			case 741:
				ScriptOps454.handleOpcode741(vm, (byte) 99);
				break;

			case 742:
				ScriptOps742.handleOpcode742(vm, 1132221892);
				break;

			case 743:
				ScriptOperand.initGameState(vm, 1968907370);
				break;

			case 744:
				Viewport.pushPower(vm, (byte) -126);
				break;

			case 745:
				ObjectTable.pushPower(vm, (byte) 81);
				break;

			case 746:
				ScriptOps746.handleOpcode746(vm, (short) 18840);
				break;

			case 747:
				ScriptHelpers.pushPower(vm, (byte) -13);
				break;

			case 748:
				ScriptOps701.handleOpcode748(vm, (byte) 98);
				break;

			case 749:
				ObjectTable.handleOpcode749(vm, (byte) -15);
				break;

			case 750:
				ByteReader.clearCachedState(vm, (byte) 1);
				break;

			case 751:
				ScriptOps358.handleOpcode751(vm, (byte) 0);
				break;

			case 752:
				ScriptOpcode.executeFill(vm, -1972349882);
				break;

			case 753:
				ScriptOps735.pushPower(vm, -631405272);
				break;

			case 754:
				ScriptOps590.handleOpcode754(vm, -866602563);
				break;

			case 755:
				ScriptOps360.pushPower(vm, (byte) -82);
				break;

			case 756:
				ScriptOps422.handleOpcode756(vm, -1086298177);
				break;

			case 757:
				ScriptVm.handleOpcode757(vm, 663211790);
				break;

			case 758:
				GlyphFontCache.handleOpcode758(vm, -1528160101);
				break;

			case 759:
				ScriptOps332.handleOpcode759(vm, 65408);
				break;

			case 760:
				ScriptOps728.handleOpcode760(vm, (byte) 0);
				break;

			case 761:
				ScriptOps392.handleOpcode761(vm, 1200807731);
				break;

			case 762:
				ScriptOps211.handleOpcode762(vm, (short) 1888);
				break;

			case 763:
				ScriptOps763.handleOpcode763(vm, 1338052859);
				break;

			case 764:
				ScriptOps332.handleOpcode764(vm, -2133026799);
				break;

			case 765:
				ScriptOps765.handleOpcode765(vm, -1319700500);
				break;

			case 766:
				ScriptOpcodes3.runGraphicsOp(vm, (byte) 3);
				break;

			case 767:
				ScriptVm.handleOpcode767(vm, 1378939686);
				break;

			case 768:
				QuadInts.handleOpcode768(vm, -1092945905);
				break;

			case 769:
				ScriptOps769.pushPower(vm, (byte) 56);
				break;

			case 770:
				WidgetBinder.handleOpcode770(vm, -1800796092);
				break;

			case 771:
				HeapNode.pushPower(vm, (byte) 12);
				break;

			case 772:
				ScriptOps772.handleOpcode772(vm, -1856120485);
				break;

			case 773:
				ScriptOps570.handleOpcode773(vm, (byte) 21);
				break;

			case 774:
				ScriptOps774.handleOpcode774(vm, 223416426);
				break;

			case 775:
				LinkedRing.handleOpcode775(vm, (byte) 29);
				break;

			case 776:
				ScriptOps7.stripAngleBrackets(vm, -569391443);
				break;

			case 777:
				Opcodes2.pushValue(vm, -774922497);
				break;

			case 778:
				ScriptOps734.handleOpcode778(vm, (byte) -44);
				break;

			case 779:
				EntityType.handleOpcode779(vm, 1722178877);
				break;

			case 780:
				ScriptOps780.handleOpcode780(vm, -1171406662);
				break;

			case 781:
				ScriptOps11.handleOpcode781(vm, 1296723312);
				break;

			case 782:
				WorkerThread.pushConstant(vm, (byte) 3);
				break;

			case 783:
				ScriptOps427.handleOpcode783(vm, (byte) -4);
				break;

			case 784:
				ScriptOps477.handleOpcode784(vm, (byte) 107);
				break;

			case 785:
				ColorLut.execute(vm, 1347279720);
				break;

			case 786:
				Dispatcher4.handleOpcode786(vm, (short) -23521);
				break;

			case 787:
				MapObjectLookup.handleOpcode787(vm, -2146822245);
				break;

			case 788:
				ScriptOps685.handleOpcode788(vm, (byte) -128);
				break;

			case 789:
				ContextCache.handleOpcode789(vm, (byte) -7);
				break;

			case 790:
				ScriptOps570.handleOpcode790(vm, (byte) 1);
				break;

			case 791:
				ObjectSpawn.pushDefault(vm, 1621691163);
				break;

			case 792:
				ScriptOps772.handleOpcode792(vm, -1676993823);
				break;

			case 793:
				OpcodeHandlers3.handleOpcode793(vm, (short) 205);
				break;

			case 794:
				TileSet.handleOpcode794(vm, 814786304);
				break;

			case 795:
				HuffmanCodec.handleOpcode795(vm, (byte) 2);
				break;

			case 796:
				ScriptOps462.handleOpcode796(vm, (byte) 120);
				break;

			case 797:
				ScriptOps797.handleOpcode797(vm, -242671131);
				break;

			case 798:
				ScriptOps652.handleOpcode798(vm, 1800478518);
				break;

			case 799:
				ScriptOps6.handleOpcode799(vm, (byte) -123);
				break;

			case 800:
				ScriptOps800.handleOpcode800(vm, 919959672);
				break;

			case 801:
				SynthTone.handleOpcode801(vm, -861418612);
				break;

			case 802:
				ScriptOps489.handleOpcode802(vm, 16777472);
				break;

			case 803:
				CommandHandler.pushStat(vm, -11258305);
				break;

			case 804:
				ScriptOps804.handleOpcode804(vm, 134903413);
				break;

			case 805:
				VmStackOps.handleOpcode805(vm, (byte) 122);
				break;

			case 806:
				ScriptOps580.handleOpcode806(vm, (byte) 20);
				break;

			case 807:
				MarkerState.handleOpcode807(vm, (short) 23733);
				break;

			case 808:
				PixelLayout.handleOpcode808(vm, 1822800004);
				break;

			case 809:
				ActionSender.handleOpcode809(vm, (byte) 100);
				break;

			case 810:
				VarpStore.pushPower(vm, (byte) 9);
				break;

			case 811:
				LocationDef.pushObjectId(vm, -34631048);
				break;

			case 812:
				SpriteLabel.resolveStackEntry(vm, -2116277832);
				break;

			case 813:
				ScriptOps813.handleOpcode813(vm, (byte) 84);
				break;

			case 814:
				ScriptOps574.handleOpcode814(vm, (byte) 75);
				break;

			case 815:
				ScriptOps401.handleOpcode815(vm, -2035886315);
				break;

			case 816:
				ScriptOps816.handleOpcode816(vm, (short) -2418);
				break;

			case 817:
				PingService.handleOpcode817(vm, 1268832178);
				break;

			case 818:
				PixelLayout.pushPower(vm, -491927235);
				break;

			case 819:
				ResourceStore.handleOpcode819(vm, (byte) 26);
				break;

			case 820:
				ScriptOps820.handleOpcode820(vm, 881308872);
				break;

			case 821:
				ScriptOps821.handleOpcode821(vm, (byte) 71);
				break;

			case 822:
				WorldUpdater.pushPower(vm, 1178461027);
				break;

			case 823:
				ScriptOperand.runSubroutine(vm, (short) -6564);
				break;

			case 824:
				ScriptOps561.handleOpcode824(vm, 949483828);
				break;

			case 825:
				PingService.handleOpcode825(vm, 1017276543);
				break;

			case 826:
				ScriptOps461.handleOpcode826(vm, (byte) 25);
				break;

			case 827:
				Viewport.handleOpcode827(vm, (byte) 67);
				break;

			case 828:
				SpriteFrame.pushSpecialFlag(vm, (byte) 4);
				break;

			case 829:
				AbstractNetworkTask.dispatchIntOp(vm, (short) -88);
				break;

			case 830:
				ValueKind.pushPower(vm, -930002462);
				break;

			case 831:
				RenderCache.pushPower(vm, 1863966908);
				break;

			case 832:
				ScriptOps832.handleOpcode832(vm, -847776836);
				break;

			case 833:
				ConfigDef.pushPower(vm, 953984780);
				break;

			case 834:
				TimerReset.handleOpcode834(vm, -1989095211);
				break;

			case 835:
				AbstractStream.handleOpcode835(vm, -1450243199);
				break;

			case 836:
				ScriptOps498.handleOpcode836(vm, (byte) -82);
				break;

			case 837:
				ObjectDefinition4.pushPower(vm, (byte) 13);
				break;

			case 838:
				ScriptOps838.handleOpcode838(vm, -1549389992);
				break;

			case 839:
				MapObjectLookup.handleOpcode839(vm, 1883790668);
				break;

			case 840:
				ScriptOps840.handleOpcode840(vm, -1414751661);
				break;

			case 841:
				ScriptOps706.handleOpcode841(vm, (byte) 0);
				break;

			case 842:
				ScriptOps438.handleOpcode842(vm, (byte) -73);
				break;

			case 843:
				ScriptOps843.pushPower(vm, (byte) 7);
				break;

			case 844:
				GameApplet.pushStackValue(vm, (byte) -125);
				break;

			case 845:
				ScriptOpcodes2.handleOpcode845(vm, 423870940);
				break;

			case 846:
				ResourceLoader2.runLayoutOp(vm, 806715823);
				break;

			case 847:
				ShortEntryReader.handleOpcode847(vm, -126992068);
				break;

			case 848:
				SoundController.handleOpcode848(vm, 1265641201);
				break;

			case 849:
				ScriptOpcode.executeStopSound(vm, (byte) -15);
				break;

			case 850:
				ScriptOps850.pushPower(vm, -563614549);
				break;

			case 851:
				ScriptOps638.handleOpcode851(vm, -1244133594);
				break;

			case 852:
				TerrainHeightMap.pushPower(vm, 1444913105);
				break;

			case 853:
				WorldUpdater.opStoreArray(vm, (byte) -73);
				break;

			case 854:
				ScriptOps657.handleOpcode854(vm, -1184080464);
				break;

			case 855:
				UiComponent.stringEquals(vm, (byte) 1);
				break;

			case 856:
				ScriptOps2.handleOpcode856(vm, 1504628080);
				break;

			case 857:
				FrameTimer.invokeCallback(vm, (byte) 97);
				break;

			case 858:
				ActionRouter.handleOpcode858(vm, -72078372);
				break;

			case 859:
				ScriptOps859.handleOpcode859(vm, (short) -156);
				break;

			case 860:
				ScriptRuntime2.handleOpcode860(vm, 706835646);
				break;

			case 861:
				ScriptOps74.handleOpcode861(vm, -1529756171);
				break;

			case 862:
				Clock.handleOpcode862(vm, (short) 11117);
				break;

			case 863:
				ScriptOps596.handleOpcode863(vm, -1661899204);
				break;

			case 864:
				CachedModel.handleOpcode864(vm, (byte) 127);
				break;

			case 865:
				ScriptOps14.handleOpcode865(vm, -865836133);
				break;

			case 866:
				ObjectDefinition4.handleOpcode866(vm, (byte) -75);
				break;

			case 867:
				ScriptOps516.handleOpcode867(vm, -2025451044);
				break;

			case 868:
				GameWorld.handleOpcode868(vm, (byte) 24);
				break;

			case 869:
				ScriptOps869.handleOpcode869(vm, -2046295095);
				break;

			case 870:
				Anim.handleOpcode870(vm, 1574880083);
				break;

			case 871:
				ScriptOps871.handleOpcode871(vm, -1416602836);
				break;

			case 872:
				ScriptOps872.handleOpcode872(vm, (byte) -111);
				break;

			case 873:
				ConfigLoader.pushPower(vm, 953966748);
				break;

			case 874:
				ScriptOps498.handleOpcode874(vm, -1605491196);
				break;

			case 875:
				ContextCache.handleOpcode875(vm, 330356398);
				break;

			case 876:
				ScriptExecutor2.handleOpcode876(vm, 1960137295);
				break;

			case 877:
				ScriptOps877.handleOpcode877(vm, -831062827);
				break;

			case 878:
				ScriptOps655.handleOpcode878(vm, -300761909);
				break;

			case 879:
				ScriptOps879.handleOpcode879(vm, 1791596559);
				break;

			case 880:
				InstructionHandlers.handleOpcode880(vm, -1459171449);
				break;

			case 881:
				ScriptOps534.handleOpcode881(vm, 1885494312);
				break;

			case 882:
				Environment.handleOpcode882(vm, -973474154);
				break;

			case 883:
				SoundMixer.pushPower(vm, 66496622);
				break;

			case 884:
				VarpStore.pushBinaryResult(vm, 786056537);
				break;

			case 885:
				ScriptOps329.handleOpcode885(vm, 2080573625);
				break;

			case 886:
				ScriptOps544.handleOpcode886(vm, 1029059146);
				break;

			case 887:
				SpriteLoader.handleOpcode887(vm, -590295822);
				break;

			case 888:
				ScriptOps505.handleOpcode888(vm, -2131036874);
				break;

			case 889:
				ScriptOps181.handleOpcode889(vm, (byte) 1);
				break;

			case 890:
				QuadInts.pushPower(vm, -1113867771);
				break;

			case 891:
				AudioManager.handleOpcode891(vm, (byte) 115);
				break;

			case 892:
				ScriptOps440.handleOpcode892(vm, 2118681676);
				break;

			case 893:
				ScriptOps540.pushPower(vm, -311375034);
				break;

			case 894:
				BaseNetworkHandler.pushPower(vm, -1718722194);
				break;

			case 895:
				ScriptOps895.handleOpcode895(vm, (byte) 1);
				break;

			case 896:
				OpcodeHandlers3.handleOpcode896(vm, -506105871);
				break;

			case 897:
				PixelBuffer.handleOpcode897(vm, 199578213);
				break;

			case 898:
				MarkerState.handleOpcode898(vm, (short) 940);
				break;

			case 899:
				RenderableBase.flushSelection(vm, (byte) 33);
				break;

			case 900:
				ScriptOps477.handleOpcode900(vm, 256135967);
				break;

			case 901:
				TimerReset.handleOpcode901(vm, -1918176970);
				break;

			case 902:
				ScriptOps902.handleOpcode902(vm, (byte) 121);
				break;

			case 903:
				Movement.handleOpcode903(vm, 1719357541);
				break;

			case 904:
				ScriptOps904.handleOpcode904(vm, 1844978034);
				break;

			case 905:
				BaseNetworkHandler.handleOpcode905(vm, 911404958);
				break;

			case 906:
				ResourceCache.popAndInvoke(vm, -1394910424);
				break;

			case 907:
				ScriptHelpers3.pushComponentId(vm, -1508997346);
				break;

			case 908:
				ElementList.pushIsNonNull(vm, (byte) 0);
				break;

			case 909:
				ScriptOps2.handleOpcode909(vm, (byte) 8);
				break;

			case 910:
				ScriptOps910.handleOpcode910(vm, (byte) -63);
				break;

			case 911:
				ScriptOps911.handleOpcode911(vm, -58370938);
				break;

			case 912:
				SpriteLoader.handleOpcode912(vm, -2147483647);
				break;

			case 913:
				CollisionMap.popTileCoordinates(vm, (byte) 14);
				break;

			case 914:
				ScriptOps640.handleOpcode914(vm, (short) -2807);
				break;

			case 915:
				ScriptOps915.handleOpcode915(vm, (byte) 9);
				break;

			case 916:
				ScriptOps916.handleOpcode916(vm, -1992730141);
				break;

			case 917:
				ModelLookup.handleOpcode917(vm, -1722740585);
				break;

			case 918:
				ScriptOps918.handleOpcode918(vm, 1454638245);
				break;

			case 919:
				SettingDefaults.handleOpcode919(vm, (byte) 12);
				break;

			case 920:
				ScriptOps420.handleOpcode920(vm, (byte) 16);
				break;

			case 921:
				ScriptOps553.handleOpcode921(vm, -2117013943);
				break;

			case 922:
				PixelBuffer.handleOpcode922(vm, -87259897);
				break;

			case 923:
				ScriptOps459.handleOpcode923(vm, 1438080396);
				break;

			case 924:
				ScriptOps924.handleOpcode924(vm, -1595463960);
				break;

			case 925:
				ScriptOps361.handleOpcode925(vm, -1553923921);
				break;

			case 926:
				ScriptOps926.handleOpcode926(vm, (byte) 1);
				break;

			case 927:
				ScriptOps927.handleOpcode927(vm, (byte) 53);
				break;

			case 928:
				ConfigLoader.runScriptCall(vm, (byte) -123);
				break;

			case 929:
				ObjectDefinition5.handleOpcode929(vm, (short) -3148);
				break;

			case 930:
				Movement.handleOpcode930(vm, 1971452733);
				break;

			case 931:
				EntityGroup.pushGlobal(vm, (byte) 105);
				break;

			case 932:
				ScriptOps429.pushPower(vm, -766567275);
				break;

			case 933:
				ScriptOps933.handleOpcode933(vm, -435039707);
				break;

			case 934:
				PipedStreamWriter.pushStaticValue(vm, (byte) -49);
				break;

			case 935:
				ScriptOps910.handleOpcode935(vm, 202864030);
				break;

			case 936:
				ScriptOps936.pushPower(vm, 469166159);
				break;

			case 937:
				ActionSender.handleOpcode937(vm, -743929031);
				break;

			case 938:
				VarpStore.pushDefault(vm, (byte) 15);
				break;

			case 939:
				DampedValue.pushSettingFlag(vm, (byte) -23);
				break;

			case 940:
				ScriptOps940.handleOpcode940(vm, -979669979);
				break;

			case 941:
				ScriptOps8.pushPower(vm, 1843731564);
				break;

			case 942:
				TileType.pushSpriteVisible(vm, -1629026488);
				break;

			case 943:
				LocModel.handleOpcode943(vm, 2041694879);
				break;

			case 944:
				ScriptOps816.handleOpcode944(vm, -468496886);
				break;

			case 945:
				Resources.pushIsLoggedIn(vm, -506105871);
				break;

			case 946:
				StreamLoader.pushHalfLength(vm, -199910593);
				break;

			case 947:
				ObjectDefinition5.handleOpcode947(vm, 2069476162);
				break;

			case 948:
				ScriptOps948.pushPower(vm, 253995269);
				break;

			case 949:
				ScriptOps427.handleOpcode949(vm, -2105578672);
				break;

			case 950:
				RenderWorld.pushPower(vm, 2001824513);
				break;

			case 951:
				ScriptOps505.pushDefault(vm, (byte) -79);
				break;

			case 952:
				ScriptOps657.handleOpcode952(vm, -2088416900);
				break;

			case 953:
				ScriptVarOps.opGetTable(vm, (byte) 98);
				break;

			case 954:
				ScriptOps816.pushPower(vm, -250517882);
				break;

			case 955:
				ScriptOps5.writeMessage(vm, -2005000447);
				break;

			case 956:
				WorkerThread.pushDefault(vm, -1239172072);
				break;

			case 957:
				SynthTone.pushDefault(vm, -1588549216);
				break;

			case 958:
				ScriptOps916.pushPower(vm, -847832283);
				break;

			case 959:
				PaletteBuilder.pushDefault(vm, -1352744007);
				break;

			case 960:
				LandTile.copyStackValues(vm, (short) 19235);
				break;

			case 961:
				ScriptOpcodes8.executeBranchOp(vm, (byte) -35);
				break;

			case 962:
				NodeRing.handleOpcode962(vm, -1776517803);
				break;

			case 963:
				ScriptOp2.handleOpcode963(vm, -177676721);
				break;

			case 964:
				OpcodeHandlers2.pushDefault(vm, -2036843330);
				break;

			case 965:
				ObjectDefinition3.handleOpcode965(vm, 1204781466);
				break;

			case 966:
				DampedValue.pushSecondFlag(vm, 1842008339);
				break;

			case 967:
				ScriptOps967.handleOpcode967(vm, -607084087);
				break;

			case 968:
				VmStackOps.handleOpcode968(vm, 2064208526);
				break;

			case 969:
				ContextCache.handleOpcode969(vm, -175137631);
				break;

			case 970:
				ScriptOps328.handleOpcode970(vm, 710185134);
				break;

			case 971:
				ScriptUtil2.addFriend(vm, (byte) -83);
				break;

			case 972:
				OpcodeHandlers2.handleOpcode972(vm, -1584588285);
				break;

			case 973:
				ScriptOps840.pushPower(vm, 604783087);
				break;

			case 974:
				SoundController.handleOpcode974(vm, (short) 25223);
				break;

			case 975:
				TileSet.pushDefault(vm, (byte) 0);
				break;

			case 976:
				FileChooserDialog.handleOpcode976(vm, -1233866115);
				break;

			case 977:
				ScriptOps9.pushDefault(vm, 563539438);
				break;

			case 978:
				ObjectSpawn.handleOpcode978(vm, -1739605096);
				break;

			case 979:
				ObjectDefinition4.pushDefault(vm, (byte) 12);
				break;

			case 980:
				ScriptOps617.handleOpcode980(vm, 1815292651);
				break;

			case 981:
				BaseNetworkHandler.handleOpcode981(vm, (byte) 34);
				break;

			case 982:
				HandlerList.pushNodeState(vm, (byte) 124);
				break;

			case 983:
				PacketStream.pushDefault(vm, -16711936);
				break;

			case 984:
				ScriptOps984.handleOpcode984(vm, 1747589661);
				break;

			case 985:
				ScriptOps9.handleOpcode985(vm, -1050961141);
				break;

			case 986:
				ScriptOps986.handleOpcode986(vm, -1409129616);
				break;

			case 987:
				ScriptOps590.handleOpcode987(vm, (byte) -1);
				break;

			case 988:
				AbstractTextRenderer.pushDefault(vm, 1786794242);
				break;

			case 989:
				ScriptOps989.handleOpcode989(vm, 437625390);
				break;

			case 990:
				NumberSeparators.pushBooleanFlag(vm, 1552766611);
				break;

			case 991:
				ScriptOps617.handleOpcode991(vm, (byte) 71);
				break;

			case 992:
				ScriptOps735.handleOpcode992(vm, 717687403);
				break;

			// The last case; the next value, 994, already falls to default.
			case 993:
				ScriptOps527.handleOpcode993(vm, 1193516012);
				break;

			// Throws with no message; the catch below wraps it exactly as it wraps a failing
			// handler's exception.
			default:
				throw new RuntimeException();
			}
		} catch (RuntimeException e) {
			// Every handler failure and the default case get string 6716, and the opcode is not
			// added, so the message alone does not show which opcode was running.
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6716) + ')');
		}
	}

	/**
	 * Pops one int from vm into widget.modelId and sets modelType to 5. The stack pointer
	 * is decremented before the read, so intSp counts the values on the stack and points at the
	 * next free slot. With intSp at 0, the read goes to index -1 and throws, and the exception is
	 * wrapped below.
	 */
	static final void popValue(ObjectDefinition5 widget, EntityGroup group, ScriptVm vm, int unused) {
		// group is dereferenced only when widget.slot is -1, because && stops early; a null group
		// with slot -1 throws after modelType and modelId are already stored, and that exception
		// is wrapped as well.
		try {
			// Set before the pop. If the pop throws, modelType is already 5 while modelId
			// keeps its old value.
			widget.modelType = 5;
			widget.modelId = vm.intStack[--vm.intSp];

			// The animation load runs only for a widget whose slot is -1 and whose group is not
			// shared. The popped value is stored in every case.
			if (-1 == widget.slot && !group.isShared) {
				// Passes widget.id, not the popped modelId, to loadAnimation.
				ScriptOperand.loadAnimation(widget.id, 1872852053);
			}
		} catch (RuntimeException e) {
			// String 22863 appears only here in this class.
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22863) + ')');
		}
	}

	/**
	 * Picks the alternate scope when vm.useAlternate is set and the default scope otherwise,
	 * then hands that scope's entry and owner, together with vm, to SpotRenderer. If the chosen
	 * scope field is null, reading it throws a NullPointerException, which is wrapped below.
	 */
	static final void runCode(ScriptVm vm, int unused) {
		try {
			// With useAlternate set, alternateScope is used even when it is null; defaultScope is
			// never tried as a fallback.
			ModelLookup lookup = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			SpotRenderer.setTextFromStack(lookup.entry, lookup.owner, vm, -1389112437);
		} catch (RuntimeException e) {
			// String 12398 appears only here in this class.
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12398) + ')');
		}
	}

}
