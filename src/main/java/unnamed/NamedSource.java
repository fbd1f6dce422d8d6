/*
 * Reports a named load's progress as a percentage and latches to 100 once the registry returns
 * anything outside 0..100, and it also hosts static script and packet helpers. getProgress and
 * isFailed share the failed flag: once getProgress sets it, the registry is never queried again
 * and isFailed reports true. writeCommand pops a string off the script VM's object stack. It
 * strips at most one recognised leading text from a first table and then at most one from a second
 * table. It sends the two resulting codes and the remaining text as a length-prefixed packet.
 * readSetting and initIfEnabled are small helpers that stand on their own.
 */
package unnamed;

public class NamedSource implements IndexedLookup {
	/**
	 * Key passed to the registry's named-load query; set only by the constructor.
	 */
	String name;
	/**
	 * Latched to true by getProgress on an out-of-range result; nothing here clears it.
	 */
	boolean failed;
	static int counter;

	/**
	 * Result is always 0..100. A registry value of 42 is returned as is. A value of -1 or 101 sets
	 * failed and returns 100, and every later call returns 100 without asking the registry.
	 */
	@Override
	public final int getProgress(int i) {
		try {
			if (failed)
				return 100;
			int result = AnimBone.registry.getNamedLoadPercent(name, 637615919);
			if (result < 0 || result > 100) {
				failed = true;
				return 100;
			}
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9554) + ')');
		}
	}

	/**
	 * Ignores the index and returns the same shared ScriptOpcodes8 instance on every call.
	 */
	@Override
	public final ScriptOpcodes8 getEntry(int i) {
		try {
			return ScriptOpcodes8.secondaryInstance;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9454) + ')');
		}
	}

	NamedSource(String name) {
		this.name = name;
	}

	/**
	 * Lets a caller tell a genuine 100 from the 100 that getProgress returns after a failure.
	 */
	final boolean isFailed(int i) {
		try {
			return failed;
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9535) + ')');
		}
	}

	/**
	 * Sends nothing unless the chat-state check passes, but the string is popped from the object
	 * stack either way, so the stack stays balanced for the script.
	 */
	static final void writeCommand(ScriptVm vm, int i) {
		try {
			// Pre-decrementing objectSp pops the most recently pushed object; it must be a String
			// or the cast throws ClassCastException.
			String message = (String) vm.objectStack[--vm.objectSp];
			// Sends when messageMode is non-zero, or when chat is disabled or muted and also not
			// hidden; any other state drops the message silently.
			if (Client2.messageMode != 0 || (!Client2.chatEnabled || Client2.chatMuted) && !Client2.chatHidden) {
				// Matching runs on the lowercased copy, so a localized text only matches if its
				// own characters are lowercase; stripping is done on the original so the rest
				// keeps its case.
				String lower = message.toLowerCase();
				int prefixCode = 0;
				// Prefix codes run 0..11, and 0 also means no prefix matched. The texts of
				// CharInfo.defaultInfo are tried first.
				if (lower.startsWith(LocalizedText.prefixOne.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 0;
					// Only the first table entry that matches is removed, cutting by the matched
					// text's length, so later entries are never tried once one matches.
					message = message.substring(LocalizedText.prefixOne.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixTwo.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 1;
					message = message.substring(LocalizedText.prefixTwo.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixThree.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 2;
					message = message.substring(LocalizedText.prefixThree.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixFour.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 3;
					message = message.substring(LocalizedText.prefixFour.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixFive.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 4;
					message = message.substring(LocalizedText.prefixFive.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixSix.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 5;
					message = message.substring(LocalizedText.prefixSix.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixSeven.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 6;
					message = message.substring(LocalizedText.prefixSeven.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixEight.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 7;
					message = message.substring(LocalizedText.prefixEight.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixNine.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 8;
					message = message.substring(LocalizedText.prefixNine.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixTen.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 9;
					message = message.substring(LocalizedText.prefixTen.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixEleven.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 10;
					message = message.substring(LocalizedText.prefixEleven.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lower.startsWith(LocalizedText.prefixTwelve.getText(CharInfo.defaultInfo, -875414210))) {
					prefixCode = 11;
					message = message.substring(LocalizedText.prefixTwelve.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (SynthTone.sharedPatch != CharInfo.defaultInfo) {
					if (lower.startsWith(LocalizedText.prefixOne.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 0;
						message = message.substring(LocalizedText.prefixOne.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixTwo.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 1;
						message = message.substring(LocalizedText.prefixTwo.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixThree.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 2;
						message = message.substring(LocalizedText.prefixThree.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixFour.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 3;
						message = message.substring(LocalizedText.prefixFour.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixFive.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 4;
						message = message.substring(LocalizedText.prefixFive.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixSix.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 5;
						message = message.substring(LocalizedText.prefixSix.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixSeven.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 6;
						message = message.substring(LocalizedText.prefixSeven.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixEight.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 7;
						message = message.substring(LocalizedText.prefixEight.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixNine.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 8;
						message = message.substring(LocalizedText.prefixNine.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixTen.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 9;
						message = message.substring(LocalizedText.prefixTen.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixEleven.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 10;
						message = message.substring(LocalizedText.prefixEleven.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lower.startsWith(LocalizedText.prefixTwelve.getText(SynthTone.sharedPatch, -875414210))) {
						prefixCode = 11;
						message = message.substring(LocalizedText.prefixTwelve.getText(SynthTone.sharedPatch, -875414210).length());
					}
				}
				// Lowercased again because message may have just lost a prefix; the second table
				// is tested against what follows that prefix.
				String lowerRemainder = message.toLowerCase();
				// Unlike prefixCode, 0 here is distinct from every match, which gives 1..5. If the
				// second prefix text and then the third suffix text lead the input, the bytes sent
				// are 1 and 3, followed by the rest of the text.
				int suffixCode = 0;
				if (lowerRemainder.startsWith(LocalizedText.suffixOne.getText(CharInfo.defaultInfo, -875414210))) {
					suffixCode = 1;
					message = message.substring(LocalizedText.suffixOne.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lowerRemainder.startsWith(LocalizedText.suffixTwo.getText(CharInfo.defaultInfo, -875414210))) {
					suffixCode = 2;
					message = message.substring(LocalizedText.suffixTwo.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lowerRemainder.startsWith(LocalizedText.suffixThree.getText(CharInfo.defaultInfo, -875414210))) {
					suffixCode = 3;
					message = message.substring(LocalizedText.suffixThree.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lowerRemainder.startsWith(LocalizedText.suffixFour.getText(CharInfo.defaultInfo, -875414210))) {
					suffixCode = 4;
					message = message.substring(LocalizedText.suffixFour.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (lowerRemainder.startsWith(LocalizedText.suffixFive.getText(CharInfo.defaultInfo, -875414210))) {
					suffixCode = 5;
					message = message.substring(LocalizedText.suffixFive.getText(CharInfo.defaultInfo, -875414210).length());
				} else if (CharInfo.defaultInfo != SynthTone.sharedPatch) {
					if (lowerRemainder.startsWith(LocalizedText.suffixOne.getText(SynthTone.sharedPatch, -875414210))) {
						suffixCode = 1;
						message = message.substring(LocalizedText.suffixOne.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lowerRemainder.startsWith(LocalizedText.suffixTwo.getText(SynthTone.sharedPatch, -875414210))) {
						suffixCode = 2;
						message = message.substring(LocalizedText.suffixTwo.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lowerRemainder.startsWith(LocalizedText.suffixThree.getText(SynthTone.sharedPatch, -875414210))) {
						suffixCode = 3;
						message = message.substring(LocalizedText.suffixThree.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lowerRemainder.startsWith(LocalizedText.suffixFour.getText(SynthTone.sharedPatch, -875414210))) {
						suffixCode = 4;
						message = message.substring(LocalizedText.suffixFour.getText(SynthTone.sharedPatch, -875414210).length());
					} else if (lowerRemainder.startsWith(LocalizedText.suffixFive.getText(SynthTone.sharedPatch, -875414210))) {
						suffixCode = 5;
						message = message.substring(LocalizedText.suffixFive.getText(SynthTone.sharedPatch, -875414210).length());
					}
				}
				// Builds one outgoing packet of EntityType.type53 on this connection's output
				// queue.
				StreamBuffer stream = CharInfo.getConnection((short) 512);
				ViewLayout buffer = Transform2.createBuffer(EntityType.type53, stream.outputQueue, (byte) 107);
				// Zero placeholder for the body length; start marks the first body byte, just
				// after it.
				buffer.renderer.writeByte(0);
				int start = buffer.renderer.position;
				buffer.renderer.writeByte(prefixCode);
				buffer.renderer.writeByte(suffixCode);
				ScriptOpcodes7.writeString(buffer.renderer, message, 1526854691);
				// Passes the body size, meaning the bytes written since start: 2 code bytes plus
				// the encoded string. If writeString emitted 4 bytes, the value is 6.
				buffer.renderer.writeBackpatchByte(buffer.renderer.position - start, (byte) -57);
				// The packet is queued for sending only after its length has been filled in.
				stream.enqueue(buffer, (byte) -12);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(13585) + ')');
		}
	}

	/**
	 * Consumes one int from the buffer and wraps it in a new VmStackOps on every call.
	 */
	public static final VmStackOps readSetting(PacketBuffer buffer, int i) {
		try {
			int value = buffer.readInt(-17);
			return new VmStackOps(value);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9554) + ')');
		}
	}

	/**
	 * Queues a new ScriptOpcodes6 on NodeHashTable's pending list only when the feature check
	 * passes; otherwise it does nothing.
	 */
	public static final void initIfEnabled(int i) {
		try {
			if (FeatureFlags.isEnabled(-81173133))
				NodeHashTable.addToPending(new ScriptOpcodes6(), (byte) 0);
		} catch (RuntimeException runtimeexception) {
			throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-9554) + ')');
		}
	}
}
