/*
 * Downloads a list of entries over HTTP on a background thread: ensureLoaded starts the worker
 * once and reports the volatile ready flag, run parses the response into entries three lines at a
 * time, and getEntry reads them with bounds checks. Callers poll ensureLoaded until it returns
 * true before reading entries. The class also holds static helpers for cached scenery definitions,
 * actor right-click menu options, Base64 output sizing, component child lookup, type normalisation
 * and slot release.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class EntityLookup implements Runnable
{

	/**
	 * Stays null until run parses a response; getEntry returns null meanwhile.
	 */
	SceneRenderer2[] entries;
	/**
	 * ensureLoaded starts a thread only while this is null.
	 */
	Thread worker;
	/**
	 * Volatile so the value written by the worker thread is seen by callers polling ensureLoaded.
	 * It is set after a parse and after an IOException. A line count that is not a multiple of
	 * three returns before it is set, so it stays false.
	 */
	volatile boolean ready;

	final SceneRenderer2 getEntry(int index, int marker)
	{
		try
		{
			if(this.entries != null && index >= 0 && index < this.entries.length)
			{
				return this.entries[index];
			}
			else
			{
				return null;
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20614) + ')');
		}
	}

	public final void run()
	{
		try
		{
			try
			{
				// Port 80 when sharedCache is DisplayMode.none; otherwise the current server port
				// plus 7000, e.g. 43594 becomes 50594.
				int port = DisplayMode.none == ScriptExecutor.sharedCache ? 80 : ModelRegistry.current.port + 7000;
				DataInputStream stream = new DataInputStream((new URL(StringTable.instance.getString(487) + ModelRegistry.current.host + StringTable.instance.getString(1189) + port + StringTable.instance.getString(16781) + Client2.displayMode.index)).openStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line = reader.readLine();
				ArrayList lines = new ArrayList();

				while(line != null)
				{
					lines.add(line);
					line = reader.readLine();
				}

				String[] rows = new String[lines.size()];
				lines.toArray(rows);

				// Each entry takes three lines
				if(rows.length % 3 != 0)
				{
					return;
				}

				this.entries = new SceneRenderer2[rows.length / 3];

				// Rows i, i + 1 and i + 2 form entry i / 3, so six lines give two entries.
				for(int i = 0; i < rows.length; i += 3)
				{
					this.entries[i / 3] = new SceneRenderer2(rows[i], rows[i + 1], rows[2 + i]);
				}
			}
			catch(IOException ex)
			{
			}

			this.ready = true;
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16796) + ')');
		}
	}

	EntityLookup()
	{
	}

	/**
	 * The first call usually returns false, because the worker has only just started.
	 */
	final boolean ensureLoaded(int marker)
	{
		try
		{
			if(this.ready)
			{
				return true;
			}
			else
			{
				if(this.worker == null)
				{
					this.worker = new Thread(this);
					this.worker.start();
				}

				return this.ready;
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16176) + ')');
		}
	}

	/**
	 * Results are cached by id. A missing archive file still yields a default definition:
	 * decodeAll is skipped, but finishDecode always runs.
	 */
	public static final SceneryDefinition loadDefinition(int id, int marker)
	{
		try
		{
			SceneryDefinition definition = (SceneryDefinition)SceneryDefinition.textureCache.get((long)id);

			if(definition != null)
			{
				return definition;
			}
			else
			{
				byte[] data = Client2.cacheArchive.readChildFile(1, id);
				definition = new SceneryDefinition();
				definition.colorA = id;

				if(data != null)
				{
					definition.decodeAll(new PacketBuffer(data), 1143811540);
				}

				definition.finishDecode(-1168443566);

				// Definitions whose ambient is 2 get the next slot in SceneryDefinition.cache, and
				// modelCache maps the id to that slot. The find check keeps an id from taking two
				// slots.
				if(2 == definition.ambient && SceneryDefinition.modelCache.find((long)id) == null)
				{
					SceneryDefinition.modelCache.put(new IntNode(SceneryDefinition.lastFrame), id);
					SceneryDefinition.cache[SceneryDefinition.lastFrame++] = definition;
				}

				SceneryDefinition.textureCache.put(definition, id);
				return definition;
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-16176) + ')');
		}
	}

	/**
	 * Adds the menu options for an actor. Nothing is added while currentDisplay is 410 or more, or
	 * when an alternate definition resolves to null. A non-zero combat level appends the coloured
	 * level text to the name.
	 */
	static final void showActorOptions(ActorRef actor, boolean skipOptions, byte marker)
	{
		try
		{
			if(ScriptState.currentDisplay >= 410)
			{
				return;
			}

			ScriptDef def = actor.definition;
			String name = actor.name;

			if(def.alternate != null)
			{
				def = def.resolve(ScriptComponent.cache, 1662486316);

				if(def == null)
				{
					return;
				}

				name = def.name;
			}

			if(def.enabled)
			{
				String levelText;

				if(actor.combatLevel != 0)
				{
					if(Client2.displayMode == DisplayMode2.FULLSCREEN)
					{
						levelText = LocalizedText.textA.getText(SynthTone.sharedPatch, -875414210);
					}
					else
					{
						levelText = LocalizedText.textB.getText(SynthTone.sharedPatch, -875414210);
					}

					name = name + Transform2.getDeltaColour(actor.combatLevel, Client2.localPlayer.modelVariant, (byte) 4) + ChatSymbols.levelPrefix + levelText + actor.combatLevel + ChatSymbols.levelSuffix;
				}

				if(Client2.pendingReset && !skipOptions)
				{
					Definition entry = ModelGroupDef.counter != -1 ? DateFormatter.stateStore.loadEntry(ModelGroupDef.counter, 1875400558) : null;

					// The extra option needs bit 2 of CacheNode.usage. It is also skipped when the
					// selected entry's param on this definition equals the entry's own size.
					if((CacheNode.usage & 2) != 0 && (entry == null || def.getParam(ModelGroupDef.counter, entry.size, (byte) 47) != entry.size))
					{
						OpcodeHandlers3.addMenuOption(Client2.hoverText, Client2.tooltip + StringTable.instance.getString(2964) + NumberSeparators.stringValueC + StringTable.instance.getString(2964) + ColorTables.toHexString(16776960, -2021390481) + name, ActionDispatcher.actionType, 8, -1, actor.id, 0, 0, true, false, actor.id, false, -1507413924);
					}
				}

				if(!skipOptions)
				{
					String[] options = def.options;

					if(Client2.legacyNames)
					{
						options = SyncLock.sortOptions(options, -1228297238);
					}

					int i;

					if(options != null)
					{
						// Runs from the last option to the first. Indexes 0 to 4 map to action
						// types 9 to 13, index 5 maps to 1003 and any other index to 0. When the
						// mode is not 0, options equal to textC or textD are held back here.
						for(i = options.length - 1; i >= 0; --i)
						{
							if(options[i] != null && (def.mode == 0 || !options[i].equalsIgnoreCase(LocalizedText.textC.getText(SynthTone.sharedPatch, -875414210)) && !options[i].equalsIgnoreCase(LocalizedText.textD.getText(SynthTone.sharedPatch, -875414210))))
							{
								int actionType = 0;
								int colour = Client2.defaultColour;

								if(i == 0)
								{
									actionType = 9;
								}

								if(i == 1)
								{
									actionType = 10;
								}

								if(i == 2)
								{
									actionType = 11;
								}

								if(3 == i)
								{
									actionType = 12;
								}

								if(i == 4)
								{
									actionType = 13;
								}

								if(i == 5)
								{
									actionType = 1003;
								}

								if(def.actionIndexA == i)
								{
									colour = def.valueA;
								}

								// Tested after actionIndexA, so valueB wins when both indexes
								// match.
								if(i == def.actionIndexB)
								{
									colour = def.valueB;
								}

								OpcodeHandlers3.addMenuOption(options[i], ColorTables.toHexString(16776960, -1768803512) + name, options[i].equalsIgnoreCase(LocalizedText.textC.getText(SynthTone.sharedPatch, -875414210)) ? def.defaultValue : colour, actionType, -1, actor.id, 0, 0, true, false, actor.id, false, -1881687525);
							}
						}

						// Only mode 1 re-adds the held-back options; any other non-zero mode drops
						// them. Here the actor outranks the local player by 2000, so index 2
						// becomes 2011.
						if(def.mode == 1)
						{
							for(i = 0; i < options.length; ++i)
							{
								if(options[i] != null && (options[i].equalsIgnoreCase(LocalizedText.textC.getText(SynthTone.sharedPatch, -875414210)) || options[i].equalsIgnoreCase(LocalizedText.textD.getText(SynthTone.sharedPatch, -875414210))))
								{
									int offset = 0;

									// Higher-level actors get the shifted action types
									if(actor.combatLevel > Client2.localPlayer.modelVariant)
									{
										offset = 2000;
									}

									short actionType = 0;
									int colour = Client2.defaultColour;

									if(i == 0)
									{
										actionType = 9;
									}

									if(1 == i)
									{
										actionType = 10;
									}

									if(2 == i)
									{
										actionType = 11;
									}

									if(3 == i)
									{
										actionType = 12;
									}

									if(i == 4)
									{
										actionType = 13;
									}

									if(5 == i)
									{
										actionType = 1003;
									}

									if(actionType != 0)
									{
										actionType = (short)(actionType + offset);
									}

									if(i == def.actionIndexA)
									{
										colour = def.valueA;
									}

									if(def.actionIndexB == i)
									{
										colour = def.valueB;
									}

									OpcodeHandlers3.addMenuOption(options[i], ColorTables.toHexString(16776960, -1391055346) + name, options[i].equalsIgnoreCase(LocalizedText.textC.getText(SynthTone.sharedPatch, -875414210)) ? def.defaultValue : colour, actionType, -1, actor.id, 0, 0, true, false, actor.id, false, -1360691095);
								}
							}

							return;
						}
					}
				}
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-13389) + ')');
		}
	}

	static final void setAudioFromStack(ScriptVm vm, int marker)
	{
		try
		{
			int value = vm.intStack[--vm.intSp];

			// Only 1 enables audio; 2 or -1 is treated as 0.
			if(value < 0 || value > 1)
			{
				value = 0;
			}

			SceneLoc.setAudioEnabled(value == 1, -1375344490);
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16773) + ')');
		}
	}

	public static final byte[] decodeBase64(String text, byte marker)
	{
		try
		{
			int length = text.length();

			if(length == 0)
			{
				return new byte[0];
			}
			else
			{
				// Rounds the length up to a multiple of 4, with 3 bytes per 4 characters. A length
				// of 6 pads to 8, giving 6 bytes and then 4. A length of 7 gives 5 when its seventh
				// character decodes.
				int paddedLength = length + 3 & -4;
				int size = paddedLength / 4 * 3;

				// Drop the bytes that missing or padding characters stand for
				if(paddedLength - 2 >= length || ScriptOps14.lookupCharCode(text.charAt(paddedLength - 2), 1186467127) == -1)
				{
					size -= 2;
				}
				else if(paddedLength - 1 >= length || ScriptOps14.lookupCharCode(text.charAt(paddedLength - 1), 1292628022) == -1)
				{
					--size;
				}

				byte[] bytes = new byte[size];

				ScriptOps7.decodeBase64(text, bytes, 0, (byte) -114);
				return bytes;
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-8026) + ')');
		}
	}

	public static final ObjectDefinition5 getChild(int id, int childIndex, int marker)
	{
		try
		{
			ObjectDefinition5 component = ScriptOps6.lookupComponent(id, (byte) -11);

			// -1 selects the component itself. Other negative indexes reach the array access and
			// throw, which is wrapped below.
			if(-1 == childIndex)
			{
				return component;
			}
			else if(component != null && component.children != null && childIndex < component.children.length)
			{
				return component.children[childIndex];
			}
			else
			{
				return null;
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9809) + ')');
		}
	}

	static final boolean checkType(ResourceCache2 cache, int id, int type, byte marker)
	{
		try
		{
			CharClassifier classifier = cache.loadModel(id);

			// Types are folded before the check: 11 is tested as 10, and 5 through 8 are tested as
			// 4, so type 7 is checked as 4.
			if(11 == type)
			{
				type = 10;
			}

			if(type >= 5 && type <= 8)
			{
				type = 4;
			}

			return classifier.matches(type, (byte) 91);
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12213) + ')');
		}
	}

	public static final void releaseSlot(int slot, int marker)
	{
		try
		{
			// -1 means no slot. Slots whose flagSet entry is true keep their chunks and shared
			// entry.
			if(slot != -1 && !PathFlagger.flagSet[slot])
			{
				SincResampler.archive.clearChunks(slot, -692047844);
				ModelCache6.sharedSlots[slot] = null;
			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21552) + ')');
		}
	}
}
