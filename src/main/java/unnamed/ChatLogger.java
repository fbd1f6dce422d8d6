/*
 * Builds the text label for a character and adds it as options through
 * OpcodeHandlers3.addMenuOption, but only while ScriptState.currentDisplay is below 410. The local
 * player gets at most one option, added in target mode. Any other character gets a label built
 * from its name and level fields, plus an optional target-mode option. After that it gets either
 * one option per filled playerOptions slot or, when silent, a single entry with an empty option. A
 * non-silent call also rewrites the tag of the first primaryList TextEntry with action 23 to the
 * new label.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ChatLogger extends CacheNode {

	int[] intBuffers;
	int[] wordBuffer;
	int[] offsets;
	int length;
	Field[] fields;
	byte[][][] blocks;
	Method[] methods;
	int count3;

	ChatLogger() {}

	static final void addChatMessage(Npc npc, boolean silent, int dummy) {
		try {
			if(ScriptState.currentDisplay < 410) {
				String message;
				if(npc == Client2.localPlayer) {
					// For the local player a line is queued only in target mode (pendingReset) and when
					// usage bit 16 is set.
					if(Client2.pendingReset && (CacheNode.usage & 16) != 0) {
						// The target-mode line is the tooltip, the same table string on both sides
						// of NumberSeparators.stringValueC, then the white colour code and
						// headerText.
						message = Client2.tooltip + StringTable.instance.getString(2964) + NumberSeparators.stringValueC + StringTable.instance.getString(2964) + ColorTables
								.toHexString(16777215, -1880818524) + LocalizedText.headerText.getText(SynthTone.sharedPatch, -875414210);
						// Uses action 16 and key 0, while other characters use action 15 and their
						// own index as the key.
						OpcodeHandlers3.addMenuOption(Client2.hoverText, message, ActionDispatcher.actionType, 16, -1, 0L, 0, 0, true, false, npc.index, false,
								-1698066743);
					}
				} else {
					// iconId selects the label: 0 shows level values with colour, -1 shows the
					// name alone, and any other value shows levelLabel followed by iconId.
					if(npc.iconId == 0) {
						// the level difference is only coloured when it is within the lower level
						boolean closeLevel = true;
						// When either headIcon is -1, the colour is always applied. Example:
						// headIcons 30 and 50 with model variants 40 and 75 give a difference of 35 > 30,
						// so the text stays white.
						if(-1 != Client2.localPlayer.headIcon && -1 != npc.headIcon) {
							int minLevel = Client2.localPlayer.headIcon < npc.headIcon?Client2.localPlayer.headIcon:npc.headIcon;
							int diff = Client2.localPlayer.modelVariant - npc.modelVariant;
							if(diff < 0) {
								diff = -diff;
							}

							if(diff > minLevel) {
								closeLevel = false;
							}
						}

						// fullLabel in FULLSCREEN mode, shortLabel in any other mode.
						String label = Client2.displayMode == DisplayMode2.FULLSCREEN?LocalizedText.fullLabel.getText(SynthTone.sharedPatch, -875414210):LocalizedText.shortLabel
								.getText(SynthTone.sharedPatch, -875414210);
						// At or above secondaryVariant, only modelVariant is shown; otherwise the
						// missing amount (secondaryVariant - modelVariant) is appended.
						if(npc.modelVariant >= npc.secondaryVariant) {
							message = npc.getName(true, -1760788524) + (closeLevel?Transform2.getDeltaColour(npc.modelVariant, Client2.localPlayer.modelVariant, (byte)4):ColorTables
									.toHexString(16777215, -1771684039)) + ChatSymbols.detailPrefix + label + npc.modelVariant + ChatSymbols.detailSuffix;
						} else {
							// Example: modelVariant 60 and secondaryVariant 70 append 60, the
							// table string, then 10.
							message = npc.getName(true, -2010483537) + (closeLevel?Transform2.getDeltaColour(npc.modelVariant, Client2.localPlayer.modelVariant, (byte)4):ColorTables
									.toHexString(16777215, -1929125845)) + ChatSymbols.detailPrefix + label + npc.modelVariant + StringTable.instance.getString(-13406) + (npc.secondaryVariant - npc.modelVariant) + ChatSymbols.detailSuffix;
						}
					} else if(-1 == npc.iconId) {
						message = npc.getName(true, -1641888806);
					} else {
						message = npc.getName(true, -2028633086) + ChatSymbols.detailPrefix + LocalizedText.levelLabel.getText(SynthTone.sharedPatch, -875414210) + npc.iconId + ChatSymbols.detailSuffix;
					}

					// The target-mode option for other characters needs usage bit 8 and is skipped
					// on silent calls.
					if(Client2.pendingReset && !silent && (CacheNode.usage & 8) != 0) {
						String line = Client2.tooltip + StringTable.instance.getString(2964) + NumberSeparators.stringValueC + StringTable.instance.getString(2964) + ColorTables.toHexString(16777215, -1806308451) + message;
						OpcodeHandlers3.addMenuOption(Client2.hoverText, line, ActionDispatcher.actionType, 15, -1, npc.index, 0, 0, true, false, npc.index, false, -2028889244);
					}

					if(!silent) {
						// Slots run from 7 down to 0, so higher slots are added first.
						for(int slot = 7; slot >= 0; --slot) {
							if(Client2.playerOptions[slot] != null) {
								int priorityBoost = 0;
								// Only the targetLabel option in DEFAULT_MODE goes through the
								// boost rules below; any other option gets 2000 only when
								// playerOptionPriority marks its slot.
								if(Client2.displayMode == DisplayMode2.DEFAULT_MODE && Client2.playerOptions[slot].equalsIgnoreCase(LocalizedText.targetLabel
										.getText(SynthTone.sharedPatch, -875414210))) {
									// A typeCode rule below overrides this, so a different typeCode
									// resets the boost to 0.
									if(Client2.nameFilter && npc.modelVariant > Client2.localPlayer.modelVariant) {
										// nameFilter raises options on characters whose
										// modelVariant exceeds the local player's.
										priorityBoost = 2000;
									}

									if(Client2.localPlayer.typeCode != 0 && npc.typeCode != 0) {
										if(npc.typeCode == Client2.localPlayer.typeCode) {
											priorityBoost = 2000;
										} else {
											priorityBoost = 0;
										}
									} else if(npc.isFriend) {
										// Reached when either typeCode is 0: a friend gets 2000,
										// otherwise the nameFilter result stands.
										priorityBoost = 2000;
									}
								} else if(Client2.playerOptionPriority[slot]) {
									priorityBoost = 2000;
								}

								// Example: priorities[slot] 5 with a boost gives 2005; the sum is
								// cast to short.
								short priority = (short)(priorityBoost + Client2.priorities[slot]);
								// A slot cursor of -1 falls back to defaultTarget.
								int target = -1 != Client2.playerOptionCursors[slot]?Client2.playerOptionCursors[slot]:Client2.defaultTarget;
								OpcodeHandlers3.addMenuOption(Client2.playerOptions[slot], ColorTables.toHexString(16777215, -1822012281) + message, target, priority, -1, npc.index, 0, 0, true, false, npc.index, false, -1451194858);
							}
						}
					} else {
						// Silent calls add one entry holding only the label, with an empty option
						// and action -1.
						OpcodeHandlers3.addMenuOption(ColorTables.toHexString(13421772, -1997294576) + message, "", -1, -1, 0, 0L, 0, 0, false, true, npc.index, false, -1271989822);
					}

					if(!silent) {
						// Only the first TextEntry with action 23 gets the new tag.
						for(TextEntry entry = (TextEntry)ScriptState.primaryList.peekFirst(1766612795); entry != null; entry = (TextEntry)ScriptState.primaryList.next(49146)) {
							if(23 == entry.action) {
								entry.tag = ColorTables.toHexString(16777215, -1702215598) + message;
								break;
							}
						}
					}
				}

			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-13404) + ')');
		}
	}

}
