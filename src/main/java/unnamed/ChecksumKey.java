/*
 * A cache key made of six int fields and a flag, plus three static helpers: a date formatter and
 * two script-stack operations. matches and checksum read the same seven values. matches compares
 * all of them in full, while checksum folds only some of their bytes.
 */
package unnamed;

import java.util.Calendar;

public class ChecksumKey implements CacheKey {

	int hashA;

	int hashB;

	int hashF;

	int hashD;

	int hashC;

	int hashE;

	boolean flag;

	static ResourceCache3 logger;

	@Override
	public final boolean matches(CacheKey other) {
		try {
			// Any CacheKey of another type is unequal. Otherwise all six ints and the flag must be
			// equal.
			if (!(other instanceof ChecksumKey)) {
				return false;
			} else {
				ChecksumKey key = (ChecksumKey) other;
				if (key.hashF != this.hashF) {
					return false;
				} else if (this.hashA != key.hashA) {
					return false;
				} else if (this.hashB != key.hashB) {
					return false;
				} else if (this.hashC != key.hashC) {
					return false;
				} else if (key.hashE != this.hashE) {
					return false;
				} else if (this.hashD != key.hashD) {
					return false;
				} else {
					return this.flag == key.flag;
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex,
					StringTable.instance.getString(13396) + ')');
		}
	}

	@Override
	public final long checksum() {
		try {
			// Table-driven CRC starting from -1. Each step shifts right by 8 and XORs the table
			// entry chosen by the low byte of crc XOR the next input byte. Input is the low byte
			// of hashF, two bytes of hashA, four of hashB, one of hashC, four of hashE, one of
			// hashD, then the flag as 0 or 1. Keys that differ only in the unread high bytes get
			// equal checksums, though matches still tells them apart.
			long crc = -1L;
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) ((this.hashF ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashA >> 8) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) ((crc ^ this.hashA) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashB >> 24) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashB >> 16) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashB >> 8) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) ((crc ^ this.hashB) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) ((crc ^ this.hashC) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashE >> 24) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashE >> 16) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashE >> 8) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) (((this.hashE) ^ crc) & 255L)];
			crc = crc >>> 8 ^ PacketBuffer.crc64Table[(int) ((crc ^ this.hashD) & 255L)];
			crc = crc >>> 8
					^ PacketBuffer.crc64Table[(int) ((crc ^ (this.flag ? 1L : 0L))
							& 255L)];
			return crc;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex,
					StringTable.instance.getString(-15911) + ')');
		}
	}

	ChecksumKey() {
	}

	public static final String formatDate(long time, int style, boolean utc,
										  int guard) {
		try {
			Calendar calendar;


			// The time is first loaded into the shared UTC or local calendar, and the fields are
			// then read from that calendar.
			if (utc) {
				ClientStateHandler3.setTime(time);
				calendar = Calendars.utcCalendar;
			} else {
				SimpleLevel.setSystemTime(time);
				calendar = Calendars.localCalendar;
			}

			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// Style 3 hands the whole job to TimeWidget.formatDate, and the fields just read go
			// unused.
			if (style == 3) {
				return TimeWidget.formatDate(time, style, utc, (byte) 1);
			} else {
				// Day, hour and minute are padded to two digits by writing the tens and ones
				// separately. Day 5, hour 9 and minute 7 give 05, 09 and 07. The month name comes
				// from monthNames[style].
				return Integer.toString(day / 10) + day % 10 + StringTable.instance.getString(13394) + Calendars.monthNames[style][month] + StringTable.instance.getString(13394) + year + StringTable.instance.getString(2964)
						+ hour / 10 + hour % 10 + StringTable.instance.getString(1189) + minute / 10 + minute % 10;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(13396) + ')');
		}
	}

	/**
	 * Pops one string. When readIntArray returns non-null, the last character is dropped before
	 * formatting. dirty records that the text was assigned.
	 */
	static final void popStringArg(ObjectDefinition5 target, EntityGroup group, ScriptVm vm, int guard) {
		try {
			// Pops by pre-decrementing objectSp. An empty stack indexes -1 and the failure is
			// wrapped below.
			String text = (String) vm.objectStack[--vm.objectSp];
			if (BoundingBox.readIntArray(text, vm, -637719265) != null) {
				text = text.substring(0, text.length() - 1);
			}

			target.actionText = TextFormatter.format(text, vm, -2046058202);
			target.dirty = true;
		} catch ( RuntimeException ex) {
			throw ErrorHelper.wrapException(ex,
					StringTable.instance.getString(9046) + ')');
		}
	}

	static final void pushDominantSubtype(ScriptVm vm, short guard) {
		try {
			int id = vm.intStack[--vm.intSp];
			ObjectDefinition3 definition = ObjectSpawn.archiveCache.loadEntry(id, (byte) 24);
			// A definition without model ids pushes primaryModelId.
			if (definition.modelIds == null || definition.modelIds.length <= 0) {
				vm.intStack[vm.intSp++] = definition.primaryModelId;
			} else {
				// Picks the highest weight. The strict comparison keeps the first index on ties,
				// so weights {3, 7, 7} pick index 1. modelWeights must be at least as long as
				// modelIds.
				int best = 0;
				int bestWeight = definition.modelWeights[0];

				for (int i = 1; i < definition.modelIds.length; ++i) {
					if (definition.modelWeights[i] > bestWeight) {
						best = i;
						bestWeight = definition.modelWeights[i];
					}
				}

				vm.intStack[vm.intSp++] = definition.modelIds[best];
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17595) + ')');
		}
	}




}
