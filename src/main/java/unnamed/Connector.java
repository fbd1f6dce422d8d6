/*
 * Reads a connector from a PacketBuffer as a nullable smart type id plus a ValueType2 chosen by
 * one unsigned byte, registers it at a position with LocationRegistry, and checks whether the
 * models its type needs are loaded. Static helpers sit beside it: opening a cache file with a
 * shared-directory fallback, a three-key cached ParameterBlock lookup, RGB to packed HSL
 * conversion, script VM stack operations, session start and music track switching. Most methods
 * rethrow any RuntimeException through ErrorHelper.wrapException, labelled with a StringTable
 * string.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public class Connector
{

	/**
	 * Negative when the stream held no type, which makes isSatisfied return true at once.
	 */
	int typeId;
	/**
	 * Supplies the stackSize and opcode handed to LocationRegistry and the opcode tested by the
	 * classifier in isSatisfied.
	 */
	ValueType2 valueType;
	/**
	 * These four position fields are written only by setPosition, after the registry call
	 * succeeds; apply re-sends them, and they are still 0 if setPosition never ran.
	 */
	int x;
	int y;
	int level;
	int rotation;

	/**
	 * Re-submits the stored position with -1 where setPosition passes typeId.
	 */
	final void apply(byte marker)
	{
		try
		{
			LocationRegistry.addOrUpdateEntry(this.x, this.y, this.level, this.valueType.stackSize, -1, this.valueType.opcode, this.rotation, -694910012);
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12758) + ')');
		}
	}

	/**
	 * The smart id must be read before the type byte, since both come from the same stream in that
	 * order.
	 */
	Connector(PacketBuffer buffer)
	{
		this.typeId = buffer.readSmartNullable(1235052657);
		this.valueType = (ValueType2)TagSlot.findById(KeyFactory.create(114624527), buffer.readUnsignedByte(), (byte) 2);
	}

	final boolean isSatisfied(byte marker)
	{
		try
		{
			if(this.typeId < 0)
			{
				return true;
			}
			else
			{
				CharClassifier classifier = ScriptOpcodes8.typeRegistry.loadModel(this.typeId);
				// Satisfied only if the classifier matches and every child scene has all models
				// loaded. The &= still visits all children after a failure.
				boolean satisfied = classifier.matches(this.valueType.opcode, (byte) 42);
				// A null child list leaves the result as the classifier match alone.
				int[] children = classifier.getChildren(-1156078162);

				if(children != null)
				{
					for(int i = 0; i < children.length; ++i)
					{
						int childId = children[i];
						LocationDefinition scene = WeakCache.activeScene.getObject(childId, (byte) -42);
						satisfied &= scene.allModelsLoaded(714689881);
					}

					return satisfied;
				}
				else
				{
					return satisfied;
				}
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13648) + ')');
		}
	}

	/**
	 * The registry is updated first, so if it throws the stored position keeps its previous
	 * values.
	 */
	final void setPosition(int x, int y, int level, int rotation, byte marker)
	{
		try
		{
			LocationRegistry.addOrUpdateEntry(x, y, level, this.valueType.stackSize, this.typeId, this.valueType.opcode, rotation, -392910268);
			this.x = x;
			this.y = y;
			this.level = level;
			this.rotation = rotation;
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12816) + ')');
		}
	}

	/**
	 * Tries, in order, an existing file in GameApplet.cacheDir, then an existing shared file under
	 * TimedState.label named from prefix, name and suffix (skipped when ignoreShared is true), and
	 * finally opens the first path regardless. IOExceptions in the first two steps fall through to
	 * the next step.
	 */
	public static final Socket2 openCacheFile(String name, String prefix, boolean ignoreShared, int marker)
	{
		try
		{
			File file = new File(GameApplet.cacheDir, StringTable.instance.getString(1904) + name + StringTable.instance.getString(1916));

			if(file.exists())
			{
				try
				{
					return new Socket2(file, StringTable.instance.getString(1921), 10000L);
				}
				catch(IOException ex)
				{
				}
			}

			String suffix = "";

			// Store suffix ids 33 and 34 pick a suffix; any other value uses none.
			if(33 == ScriptExecutor2.frameCounter)
			{
				suffix = StringTable.instance.getString(1924);
			}
			else if(ScriptExecutor2.frameCounter == 34)
			{
				suffix = StringTable.instance.getString(1928);
			}

			File sharedFile = new File(TimedState.label, StringTable.instance.getString(1933) + prefix + StringTable.instance.getString(1944) + name + suffix + StringTable.instance.getString(1916));

			if(!ignoreShared && sharedFile.exists())
			{
				try
				{
					return new Socket2(sharedFile, StringTable.instance.getString(1921), 10000L);
				}
				catch(IOException ex)
				{
				}
			}

			// Fall back to creating the primary file
			try
			{
				return new Socket2(file, StringTable.instance.getString(1921), 10000L);
			}
			catch(IOException ex)
			{
				// The last step has no fallback, so its failure ends the call.
				throw new RuntimeException();
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(1957) + ')');
		}
	}

	/**
	 * Tries three archive keys in turn: type.id | primary << 10, then type.id | (secondary +
	 * 65536) << 10, since + binds tighter than <<, then the fixed default. For type.id 3 and
	 * primary 5 the first key is 3 | 5120 = 5123, cached under 5123 << 16. At each key a cache hit
	 * is returned; a missing entry moves on to the next key; an entry of at most one byte returns
	 * null without trying further keys. Keys stay distinct only while type.id is below 1024.
	 */
	static final ParameterBlock loadBlock(ClientType type, int primary, int secondary, int marker)
	{
		try
		{
			int key = type.id | primary << 10;
			ParameterBlock block = (ParameterBlock)MessageSender.bufferCache.lookup((long)key << 16);

			if(block != null)
			{
				return block;
			}
			else
			{
				byte[] data = ConfigLoader.archive.readEntry(ConfigLoader.archive.findFileId(key, 63686679), (byte) 22);

				if(data != null)
				{
					if(data.length <= 1)
					{
						return null;
					}

					try
					{
						block = ScriptOps14.createReader(data, (byte) 16);
					}
					catch(Exception ex)
					{
						// The failing key is appended so the broken entry can be identified.
						throw new RuntimeException(ex.getMessage() + StringTable.instance.getString(2964) + key);
					}

					block.owner = type;
					MessageSender.bufferCache.put(block, (long)key << 16);
					return block;
				}
				else
				{
					// Try the secondary key next
					key = type.id | secondary + 65536 << 10;
					block = (ParameterBlock)MessageSender.bufferCache.lookup((long)key << 16);

					if(block != null)
					{
						return block;
					}
					else
					{
						byte[] secondaryData = ConfigLoader.archive.readEntry(ConfigLoader.archive.findFileId(key, 63686679), (byte) 82);

						if(secondaryData != null)
						{
							if(secondaryData.length <= 1)
							{
								return null;
							}

							try
							{
								block = ScriptOps14.createReader(secondaryData, (byte) 16);
							}
							catch(Exception ex)
							{
								throw new RuntimeException(ex.getMessage() + StringTable.instance.getString(2964) + key);
							}

							block.owner = type;
							MessageSender.bufferCache.put(block, (long)key << 16);
							return block;
						}
						else
						{
							// Finally try the default entry
							key = type.id | 67107840;
							block = (ParameterBlock)MessageSender.bufferCache.lookup((long)key << 16);

							if(block != null)
							{
								return block;
							}
							else
							{
								byte[] defaultData = ConfigLoader.archive.readEntry(ConfigLoader.archive.findFileId(key, 63686679), (byte) 52);

								if(defaultData == null)
								{
									return null;
								}
								else if(defaultData.length <= 1)
								{
									return null;
								}
								else
								{
									try
									{
										block = ScriptOps14.createReader(defaultData, (byte) 16);
									}
									catch(Exception ex)
									{
										throw new RuntimeException(ex.getMessage() + StringTable.instance.getString(2964) + key);
									}

									block.owner = type;
									MessageSender.bufferCache.put(block, (long)key << 16);
									return block;
								}
							}
						}
					}
				}
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13648) + ')');
		}
	}

	/**
	 * Each channel is divided by 256, so 255 becomes 0.996. For 0xFF0000, lightness is 0.498 and
	 * saturation 1, giving hue 0, sat 256 clamped to 255 and light 127; packed, that is 0 | 7 << 7
	 * | 63 = 959.
	 */
	public static final int rgbToHsl(int rgb, byte marker)
	{
		try
		{
			double red = (double)(rgb >> 16 & 255) / 256.0D;
			double green = (double)(rgb >> 8 & 255) / 256.0D;
			double blue = (double)(rgb & 255) / 256.0D;
			double min = red;
			double max = red;

			if(green < red)
			{
				min = green;
			}

			if(blue < min)
			{
				min = blue;
			}

			if(green > max)
			{
				max = green;
			}

			if(blue > max)
			{
				max = blue;
			}

			double hue = 0.0D;
			double saturation = 0.0D;
			double lightness = (max + min) / 2.0D;

			// Greys (max equal to min) keep hue and saturation at 0.
			if(max != min)
			{
				if(lightness < 0.5D)
				{
					saturation = (max - min) / (min + max);
				}

				if(lightness >= 0.5D)
				{
					saturation = (max - min) / (2.0D - max - min);
				}

				if(red == max)
				{
					hue = (green - blue) / (max - min);
				}
				else if(green == max)
				{
					hue = 2.0D + (blue - red) / (max - min);
				}
				else if(blue == max)
				{
					hue = 4.0D + (red - green) / (max - min);
				}
			}

			hue /= 6.0D;
			// rgb is reused to hold the hue. A negative hue wraps through the & 255 below:
			// 0xFF00FF gives hue -1/6, so (int)(-42.7) = -42, -42 & 255 = 214, and 214 >> 2 = 53.
			rgb = (int)(hue * 256.0D);
			int sat = (int)(saturation * 256.0D);
			int light = (int)(lightness * 256.0D);

			if(sat < 0)
			{
				sat = 0;
			}
			else if(sat > 255)
			{
				sat = 255;
			}

			if(light < 0)
			{
				light = 0;
			}
			else if(light > 255)
			{
				light = 255;
			}

			// Bright colours keep less saturation
			if(light > 243)
			{
				sat >>= 4;
			}
			else if(light > 217)
			{
				sat >>= 3;
			}
			else if(light > 192)
			{
				sat >>= 2;
			}
			else if(light > 179)
			{
				sat >>= 1;
			}

			// Pack as 6 bits hue, 3 bits saturation, 7 bits lightness
			return (rgb & 255) >> 2 << 10 | sat >> 5 << 7 | light >> 1;
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(19090) + ')');
		}
	}

	static final void pushLocalId(ScriptVm vm, int marker)
	{
		try
		{
			// Post-increment writes into the next free slot and leaves intSp pointing past it.
			vm.intStack[vm.intSp++] = vm.context.id;
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10195) + ')');
		}
	}

	static final void startSessionFromStrings(String first, String second, short marker)
	{
		try
		{
			// Both ScriptOpcodes5 fields are set before startSession is called.
			ScriptOpcodes5.zeroCounter = 471358088;
			ScriptOpcodes5.activeScript = Client2.connection;
			NodeIterator.startSession(false, false, first, second, -1L);
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(23275) + ')');
		}
	}

	/**
	 * If the finished player already holds trackId, it is released at the given volume, the player
	 * and ScriptOps8.cache are cleared, and a packet carrying -1 is queued. Otherwise the volume
	 * is scaled by the active rate divided by 256: volume 255 at rate 128 gives 127.
	 */
	public static final void connect(int trackId, int volume, int fadeSteps, int marker)
	{
		try
		{
			if(IntPairReader.typeRegistry != null && IntPairReader.typeRegistry.isDone((byte) 74) && IntPairReader.typeRegistry.soundId == trackId)
			{
				NodeTable.release(IntPairReader.typeRegistry, volume, (byte) 20);
				AudioConfig.activeId = trackId;
				IntPairReader.typeRegistry = null;
				ScriptOps8.cache = null;
				ViewLayout layout = Transform2.createBuffer(EntityType.type28, Client2.connection.outputQueue, (byte) 49);
				layout.renderer.writeInt(-1, -735665420);
				Client2.connection.enqueue(layout, (byte) -21);
			}
			else
			{
				int scaledVolume = volume * IntState.owner2.activeScript.getRate(-2143915756) >> 8;

				// Track -1 with nothing pending resets native state; a real track starts playback
				// only when it differs from the active one or the focus check fails, its scaled
				// volume is non-zero, and nothing is pending.
				if(trackId == -1 && !AudioConfig.pending)
				{
					SpawnDefinition.resetNativeState((byte) -85);
				}
				else if(-1 != trackId && (AudioConfig.activeId != trackId || !GameWindow.hasFocusCheck(-861777344)) && scaledVolume != 0 && !AudioConfig.pending)
				{
					HeapNode.beginPlayback(fadeSteps, StatTracker.counters, trackId, 0, scaledVolume, false, new ResourceUtil(), (byte) -36);
					ScriptRuntime2.clearSelection(-1484268589);
				}

				// The cache is cleared only on an actual track change, before activeId takes the
				// new value.
				if(AudioConfig.activeId != trackId)
				{
					ScriptOps8.cache = null;
				}

				AudioConfig.activeId = trackId;
				ObjectTable.pending = null;
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14454) + ')');
		}
	}
}
