/*
 * Pings a host in a loop on its own thread and keeps the last result in a volatile field.
 * getLatency can read it from another thread. run repeats pingOnce until stop clears the volatile
 * running flag. Each pass pings the resolved IPv4 bytes with a 10000 argument, then sleeps one
 * second. setHost swaps the target and resets the latency to -1. Static helpers for slot
 * selection, session start, CP1252 encoding, a menu-action opcode and forced actor movement share
 * the class.
 */
package unnamed;

import jaclib.ping.Ping;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingThread implements Runnable {

	/**
	 * Starts at -1, and setHost sets it back to -1.
	 */
	volatile long lastLatency;
	InetAddress hostAddress;
	String host;
	volatile boolean running;
	static ResourceCache3 pingService;

	final void setHost(String host, int dummy) {
		try {
			this.host = host;
			// An unknown host or a null host leaves hostAddress null, so later passes only sleep.
			this.hostAddress = null;
			this.lastLatency = -1L;
			if(this.host != null) {
				try {
					this.hostAddress = InetAddress.getByName(this.host);
				} catch (UnknownHostException e) {
					;
				}
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1010) + ')');
		}
	}

	final void stop(int dummy) {
		try {
			this.running = false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17599) + ')');
		}
	}

	@Override
	public final void run() {
		try {
			// stop can take effect only after the current ping and its one-second sleep.
			while (this.running) {
				this.pingOnce((byte)52);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(137) + ')');
		}
	}

	private final void pingOnce(byte dummy) {
		try {
			if(this.hostAddress != null) {
				try {
					// Only bytes 0 to 3 are passed. Any Throwable from the call is ignored and the
					// old latency stays.
					byte[] address = this.hostAddress.getAddress();
					this.lastLatency = Ping.a(address[0], address[1], address[2], address[3], 10000L);
				} catch (Throwable e) {
					;
				}
			}

			// The loop sleeps even with no host, so it does not spin.
			LinkNode.sleepQuietly(1000L);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(144) + ')');
		}
	}

	final long getLatency(int dummy) {
		try {
			return this.lastLatency;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15635) + ')');
		}
	}

	PingThread() {
		this.lastLatency = -1L;
		this.running = true;
	}

	public static final void setCurrentSlot(int slot, byte dummy) {
		try {
			// Does something only on a special world. Picking a different slot clears
			// frameTimestamp to -1 before game state 3 is set.
			if(LocationResolver.isSpecialWorld((byte)71)) {
				if(ScriptOpcodes5.pendingSlot != slot) {
					ScriptOpcodes5.frameTimestamp = -1L;
				}

				ScriptOpcodes5.pendingSlot = slot;
				ActionDispatcher.setGameState(3, 1633403726);
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7991) + ')');
		}
	}

	static final void resetSessionState(byte dummy) {
		try {
			ScriptOpcodes5.zeroCounter = -1058684408;
			ScriptOpcodes5.activeScript = Client2.lobbyConnection;
			// The first flag is true only when no frame timestamp is recorded (-1).
			NodeIterator.startSession(-1L == ScriptOpcodes5.frameTimestamp, true, "", "", ScriptOpcodes5.frameTimestamp);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(6639) + ')');
		}
	}

	public static final byte toCp1252Byte(char c, int dummy) {
		try {
			byte result;
			// Chars 1 to 127 and 160 to 255 keep their own value as the byte: 'é' (233) becomes
			// (byte)233 = -23. Other chars take the matching CP1252 code from 0x80 to 0x9F, so '€'
			// gives -128. Anything else, including char 0, becomes 63.
			if((c <= 0 || c >= 128) && (c < 160 || c > 255)) {
				if('€' == c) {
					result = -128;
				} else if('‚' == c) {
					result = -126;
				} else if('ƒ' == c) {
					result = -125;
				} else if(c == '„') {
					result = -124;
				} else if(c == '…') {
					result = -123;
				} else if('\u2020' == c) {
					result = -122;
				} else if('‡' == c) {
					result = -121;
				} else if('ˆ' == c) {
					result = -120;
				} else if(c == '‰') {
					result = -119;
				} else if(c == 'Š') {
					result = -118;
				} else if('‹' == c) {
					result = -117;
				} else if('Œ' == c) {
					result = -116;
				} else if('Ž' == c) {
					result = -114;
				} else if(c == '\u2018') {
					result = -111;
				} else if('\u2019' == c) {
					result = -110;
				} else if('\u201c' == c) {
					result = -109;
				} else if(c == '\u201d') {
					result = -108;
				} else if('•' == c) {
					result = -107;
				} else if('–' == c) {
					result = -106;
				} else if('—' == c) {
					result = -105;
				} else if(c == '˜') {
					result = -104;
				} else if(c == '™') {
					result = -103;
				} else if('š' == c) {
					result = -102;
				} else if('›' == c) {
					result = -101;
				} else if('œ' == c) {
					result = -100;
				} else if(c == 'ž') {
					result = -98;
				} else if(c == 'Ÿ') {
					result = -97;
				} else {
					result = 63;
				}
			} else {
				result = (byte)c;
			}

			return result;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1010) + ')');
		}
	}

	static final void executeFormatOp(ScriptVm vm, int dummy) {
		try {
			// Pops three ints in push order. The first two are packed into one int, so 5 and 3
			// give 5 << 16 | 3 = 327683. A lowWord that is negative or 65536 and above would
			// overwrite the high half.
			vm.intSp -= 3;
			int menuOptionId = vm.intStack[vm.intSp];
			int lowWord = vm.intStack[vm.intSp + 1];
			int actionType = vm.intStack[vm.intSp + 2];
			GameState.dispatchMenuAction(6, menuOptionId << 16 | lowWord, actionType, "", -759655050);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16269) + ')');
		}
	}

	static final void updateActorMovement(Actor actor, int dummy) {
		try {
			// Call only while forceStartCycle is after currentTick; a ticksLeft of 0 divides by
			// zero.
			int ticksLeft = actor.forceStartCycle - Client2.currentTick;
			// The target is the tile coordinate times 512 plus getStance() times 256.
			int targetX = actor.forceStartX * 512 + actor.getStance() * 256;
			int targetZ = actor.forceStartZ * 512 + actor.getStance() * 256;
			Vector32 position = actor.getTransform().transform;
			// move an equal share of the remaining distance each tick
			actor.setPosition((targetX - (int)position.x) / ticksLeft + (int)position.x, (int)position.y, (int)position.z + (targetZ - (int)position.z) / ticksLeft);
			actor.stepIndex = 0;
			actor.faceDirection(actor.pendingStep, (byte)1);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12866) + ')');
		}
	}

}
