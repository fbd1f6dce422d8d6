/*
 * Formats dates with pooled SimpleDateFormat objects, one queue per CharInfo, in a time zone
 * looked up by id and cached. formatDate uses the default zone and CharInfo.defaultInfo.
 * formatWithZone takes a formatter from the queue or makes one, sets pattern and zone, formats,
 * and puts the formatter back. The class also holds static state and script helpers, and its
 * constructor throws so it is never instantiated.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DateFormatter {

   /**
    * Built on first use in formatWithZone and only read afterwards; volatile so other threads see
    * the completed map.
    */
   static volatile Map formatterPools;
   public static long timeUnit = 1000L;
   static HashMap zoneCache = new HashMap();
   public static ResourceCache3 assetSource;
   public static SoundCache stateStore;
   public static int zoneMode;
   static int subVersion = -1;

   public static final String formatDate(Date date, String pattern, int i) {
      try {
         return formatWithZone(date, pattern,
               defaultZone(455698199), CharInfo.defaultInfo,
               791568674);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-11141) + ')'));
      }
   }

   static {
      // The Calendar result is discarded; the call resolves the default zone through zoneFor,
      // filling zoneCache when the class loads.
      Calendar.getInstance(
            zoneFor(StringTable.instance.getString(1611),
                  (-1482930137)));
      zoneMode = 2;
   }

   private static final String formatWithZone(Date d, String pat, TimeZone tz, CharInfo charInfo, int i) {
      try {
         // one pool of reusable formatters per CharInfo value
         if (DateFormatter.formatterPools == null) {
            HashMap pools
                  = new HashMap(6);
            // Queues exist only for the CharInfo values that all returns; a charInfo outside that
            // set would get a null queue below.
            CharInfo[] infos = CharInfo.all((-515036392));
            int idx;
            for (idx = 0; idx < infos.length; idx++) {
               CharInfo info = infos[idx];
               pools.put(info,
                     new ConcurrentLinkedQueue());
            }
            DateFormatter.formatterPools = pools;
         }
         ConcurrentLinkedQueue queue
               = (ConcurrentLinkedQueue) DateFormatter.formatterPools
                     .get(charInfo);
         // A polled formatter has left the queue until add puts it back, so one formatter is used
         // by one caller at a time. A reused formatter gets the new pattern, and a fresh one takes
         // the CharInfo locale.
         SimpleDateFormat df
               = (SimpleDateFormat) queue.poll();
         if (df == null)
            df
                  = new SimpleDateFormat(pat, charInfo.getLocale((-734484116)));
         else
            df.applyPattern(pat);
         df.setTimeZone(tz);
         String formatted = df.format(d);
         // If format throws, the formatter never returns to the queue, and a later call builds a
         // new one.
         queue.add(df);
         return formatted;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-11135) + ')'));
      }
   }

   private static final TimeZone zoneFor(String id, int i) {
      try {
         TimeZone timezone;
         // Holding the lock across lookup and insert means each id is stored once.
         synchronized (zoneCache) {
            TimeZone tempTz
                  = (TimeZone) zoneCache.get(id);
            if (tempTz == null) {
               tempTz = TimeZone.getTimeZone(id);
               zoneCache.put(id, tempTz);
            }
            timezone = tempTz;
         }
         return timezone;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(1625) + ')'));
      }
   }

   private static final TimeZone defaultZone(int i) {
      try {
         return zoneFor(StringTable.instance.getString(1611),
               (-1697874218));
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(-11123) + ')'));
      }
   }

   DateFormatter() {
      // Throws on construction, so only the static members are usable.
      throw new Error();
   }

   public static final void clearState(int ignored) {
      try {
         SceneLocation2
               .clearCaches(1137952217);
         ScriptState.blockArray = null;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(1590) + ')'));
      }
   }

   static final void executeTypedOp(ScriptVm vm, byte i) {
      try {
         // Pops two ints: the lower slot holds the model id, and the one above it holds the entry
         // id.
         vm.intSp -= 2;
         int modelId = vm.intStack[vm.intSp];
         int entryId = vm.intStack[1 + vm.intSp];
         Definition definition = (DateFormatter.stateStore
               .loadEntry(entryId, 198575555));
         // Special-kind definitions push a string from the model onto the object stack, passing
         // the definition's name. Others push an int onto the int stack, passing the definition's
         // size.
         if (definition.isSpecialKind(1883696427)) {
            vm.objectStack[vm.objectSp++]
                  = ModelStore.instance
                        .get(modelId, 1811541401).getString(entryId,
                              definition.name, (byte) -113);
         } else
            vm.intStack[vm.intSp++]
                  = ModelStore.instance
                        .get(modelId, 685502248).getInt(entryId,
                              definition.size, (short) -22084);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e,
               (StringTable.instance.getString(11281) + ')'));
      }
   }
}
