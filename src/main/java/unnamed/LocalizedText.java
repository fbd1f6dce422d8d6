/*
 * Builds a fixed catalogue of four-variant texts when the class initialises. Each static field is
 * one instance whose map files four strings under CharInfo.KEY_1 to KEY_4, most of them fetched
 * from StringTable.instance, and getText hands back the variant for a key. The class also carries
 * static helpers that share no state with those texts: two script-VM handlers that swap the top
 * int for a derived one, one that feeds a popped int to owner2.process, a teardown guarded by
 * LocDefinition.caches, a redraw-flag setter and a per-tile routine that offsets a renderer or
 * queues a FrameSet action. getText and each helper rethrow any RuntimeException through
 * ErrorHelper.wrapException, with a table message ending in ')'.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance pairs the four CharInfo keys with one string apiece. Nothing in this class changes
 * the map after the constructor fills it, so the variants of a catalogue field stay as they were
 * built.
 */
public class LocalizedText {
   /**
    * Static initialisers run top to bottom when the class first initialises, and the first call to
    * any static method here also triggers that. So every getString below runs at that moment. If
    * one throws, initialisation fails: the JVM reports ExceptionInInitializerError, and later uses
    * of the class get NoClassDefFoundError. Constructor arguments go to KEY_1, KEY_2, KEY_3 and
    * KEY_4 in that order.
    */
   public static LocalizedText defaultText = new LocalizedText(StringTable.instance.getString(25413),
           StringTable.instance.getString(25497),
           StringTable.instance.getString(25573),
           StringTable.instance.getString(25662));
   /**
    * This field and the two after it are public like defaultText, so code outside package unnamed
    * can read them. text26067, with no modifier, is the first entry reachable only inside the
    * package.
    */
   public static LocalizedText text25742 = new LocalizedText(StringTable.instance.getString(25742),
           StringTable.instance.getString(25784),
           StringTable.instance.getString(25832),
           StringTable.instance.getString(25894));
   public static LocalizedText text25940 = new LocalizedText(StringTable.instance.getString(25940),
           StringTable.instance.getString(25968),
           StringTable.instance.getString(25989),
           StringTable.instance.getString(26010));
   public static LocalizedText text26033 = new LocalizedText(StringTable.instance.getString(26033),
           StringTable.instance.getString(26040),
           StringTable.instance.getString(26050),
           StringTable.instance.getString(26058));
   static LocalizedText text26067 = new LocalizedText(StringTable.instance.getString(26067),
           StringTable.instance.getString(26075),
           StringTable.instance.getString(26084),
           StringTable.instance.getString(26092));
   /**
    * Shares its KEY_2 and KEY_4 indices, 26148 and 26286, with text28618 further down, so those
    * two variants come from the same table entries.
    */
   static LocalizedText text26101 = new LocalizedText(StringTable.instance.getString(26101),
           StringTable.instance.getString(26148),
           StringTable.instance.getString(26223),
           StringTable.instance.getString(26286));
   static LocalizedText text26341 = new LocalizedText(StringTable.instance.getString(26341),
           StringTable.instance.getString(26393),
           StringTable.instance.getString(26464),
           StringTable.instance.getString(26541));
   /**
    * text26608 and text26608Copy below pass the identical four indices but are separate objects
    * with separate maps. A reference comparison between them is false even though both come from
    * the same lookups.
    */
   public static LocalizedText text26608 = new LocalizedText(StringTable.instance.getString(26608),
           StringTable.instance.getString(26616),
           StringTable.instance.getString(26624),
           StringTable.instance.getString(26630));
   /**
    * Public, like text26608; code holding one of the two instances cannot reach the other through
    * ==.
    */
   public static LocalizedText text26608Copy = new LocalizedText(StringTable.instance.getString(26608),
           StringTable.instance.getString(26616),
           StringTable.instance.getString(26624),
           StringTable.instance.getString(26630));
   public static LocalizedText text26640 = new LocalizedText(StringTable.instance.getString(26640),
           StringTable.instance.getString(26645),
           StringTable.instance.getString(26652),
           StringTable.instance.getString(26660));
   public static LocalizedText text26666 = new LocalizedText(StringTable.instance.getString(26666),
           StringTable.instance.getString(26671),
           StringTable.instance.getString(26685),
           StringTable.instance.getString(26691));
   /**
    * Index 26698 fills both KEY_1 and KEY_4 here; only KEY_2 and KEY_3 use their own entries.
    */
   static LocalizedText text26698 = new LocalizedText(StringTable.instance.getString(26698),
           StringTable.instance.getString(26701),
           StringTable.instance.getString(26706),
           StringTable.instance.getString(26698));
   static LocalizedText text26709 = new LocalizedText(StringTable.instance.getString(26709),
           StringTable.instance.getString(26716),
           StringTable.instance.getString(26726),
           StringTable.instance.getString(26739));
   /**
    * Public, between two package-private neighbours.
    */
   public static LocalizedText text26750 = new LocalizedText(StringTable.instance.getString(26750),
           StringTable.instance.getString(26759),
           StringTable.instance.getString(26766),
           StringTable.instance.getString(26776));
   static LocalizedText text26786 = new LocalizedText(StringTable.instance.getString(26786),
           StringTable.instance.getString(26807),
           StringTable.instance.getString(26835),
           StringTable.instance.getString(26860));
   static LocalizedText text26886 = new LocalizedText(
           StringTable.instance.getString(26886),
           StringTable.instance.getString(26913),
           StringTable.instance.getString(26949),
           StringTable.instance.getString(26994));
   /**
    * KEY_3 holds a string literal rather than a lookup, so that variant is fixed in the source and
    * does not follow StringTable. The other three still come from the table.
    */
   static LocalizedText abuseReportLimitMessage = new LocalizedText(
           StringTable.instance.getString(27032),
           StringTable.instance.getString(27102),
           "Vous avez signalé trop d’abus pour aujourd’hui. N’abusez pas de ce système !",
           StringTable.instance.getString(27184));
   static LocalizedText text27249 = new LocalizedText(StringTable.instance.getString(27249),
           StringTable.instance.getString(27326),
           StringTable.instance.getString(27366),
           StringTable.instance.getString(27471));
   static LocalizedText text27586 = new LocalizedText(StringTable.instance.getString(27586),
           StringTable.instance.getString(27655),
           StringTable.instance.getString(27717),
           StringTable.instance.getString(27806));
   static LocalizedText text27888 = new LocalizedText(StringTable.instance.getString(27888),
           StringTable.instance.getString(27939),
           StringTable.instance.getString(28004),
           StringTable.instance.getString(28078));
   static LocalizedText text28149 = new LocalizedText(StringTable.instance.getString(28149),
           StringTable.instance.getString(28197),
           StringTable.instance.getString(28249),
           StringTable.instance.getString(28299));
   static LocalizedText text28345 = new LocalizedText(StringTable.instance.getString(28345),
           StringTable.instance.getString(28388),
           StringTable.instance.getString(28446),
           StringTable.instance.getString(28494));
   static LocalizedText text28558 = new LocalizedText(StringTable.instance.getString(28558),
           StringTable.instance.getString(28571),
           StringTable.instance.getString(28590),
           StringTable.instance.getString(28604));
   /**
    * KEY_2 and KEY_4 reuse 26148 and 26286 from text26101; only KEY_1 and KEY_3 differ from that
    * entry.
    */
   static LocalizedText text28618 = new LocalizedText(StringTable.instance.getString(28618),
           StringTable.instance.getString(26148),
           StringTable.instance.getString(28670),
           StringTable.instance.getString(26286));
   static LocalizedText text28742 = new LocalizedText(StringTable.instance.getString(28742),
           StringTable.instance.getString(28799),
           StringTable.instance.getString(28866),
           StringTable.instance.getString(28937));
   static LocalizedText text28986 = new LocalizedText(StringTable.instance.getString(28986),
           StringTable.instance.getString(29015),
           StringTable.instance.getString(29046),
           StringTable.instance.getString(29081));
   static LocalizedText text29112 = new LocalizedText(StringTable.instance.getString(29112),
           StringTable.instance.getString(29134),
           StringTable.instance.getString(29158),
           StringTable.instance.getString(29190));
   static LocalizedText text29223 = new LocalizedText(StringTable.instance.getString(29223),
           StringTable.instance.getString(29241),
           StringTable.instance.getString(29264),
           StringTable.instance.getString(29291));
   static LocalizedText text29311 = new LocalizedText(StringTable.instance.getString(29311),
           StringTable.instance.getString(29359),
           StringTable.instance.getString(29421),
           StringTable.instance.getString(29496));
   static LocalizedText text29547 = new LocalizedText(StringTable.instance.getString(29547),
           StringTable.instance.getString(29583),
           StringTable.instance.getString(29663),
           StringTable.instance.getString(29709));
   static LocalizedText text29769 = new LocalizedText(StringTable.instance.getString(29769),
           StringTable.instance.getString(29808),
           StringTable.instance.getString(29869),
           StringTable.instance.getString(29914));
   static LocalizedText text29974 = new LocalizedText(StringTable.instance.getString(29974),
           StringTable.instance.getString(30008),
           StringTable.instance.getString(30086),
           StringTable.instance.getString(30132));
   static LocalizedText text30191 = new LocalizedText(StringTable.instance.getString(30191),
           StringTable.instance.getString(30228),
           StringTable.instance.getString(30286),
           StringTable.instance.getString(30332));
   /**
    * The only public entry in this stretch of package-private fields.
    */
   public static LocalizedText text30391 = new LocalizedText(StringTable.instance.getString(30391),
           StringTable.instance.getString(30437),
           StringTable.instance.getString(30505),
           StringTable.instance.getString(30555));
   static LocalizedText text30603 = new LocalizedText(StringTable.instance.getString(30603),
           StringTable.instance.getString(30642),
           StringTable.instance.getString(30719),
           StringTable.instance.getString(30768));
   static LocalizedText text30826 = new LocalizedText(StringTable.instance.getString(30826),
           StringTable.instance.getString(30863),
           StringTable.instance.getString(30913),
           StringTable.instance.getString(30959));
   static LocalizedText text31010 = new LocalizedText(StringTable.instance.getString(31010),
           StringTable.instance.getString(31048),
           StringTable.instance.getString(31132),
           StringTable.instance.getString(31182));
   static LocalizedText text31242 = new LocalizedText(StringTable.instance.getString(31242),
           StringTable.instance.getString(31287),
           StringTable.instance.getString(31335),
           StringTable.instance.getString(31390));
   /**
    * Only KEY_2 is filled, and the other three slots store null. HashMap keeps null values, so
    * getText with KEY_1, KEY_3 or KEY_4 returns null, and callers must cope with that.
    */
   static LocalizedText text31457 = new LocalizedText(null,
           StringTable.instance.getString(31457),
           null,
           null);
   static LocalizedText text31499 = new LocalizedText(StringTable.instance.getString(31499),
           StringTable.instance.getString(31557),
           StringTable.instance.getString(31596),
           StringTable.instance.getString(31673));
   /**
    * Same shape as text31457: a single KEY_2 string, with null under the other keys.
    */
   static LocalizedText text31752 = new LocalizedText(null,
           StringTable.instance.getString(31752),
           null,
           null);
   static LocalizedText text31792 = new LocalizedText(StringTable.instance.getString(31792),
           StringTable.instance.getString(31855),
           StringTable.instance.getString(31929),
           StringTable.instance.getString(32012));
   static LocalizedText text32078 = new LocalizedText(StringTable.instance.getString(32078),
           StringTable.instance.getString(32149),
           StringTable.instance.getString(32225),
           StringTable.instance.getString(32311));
   static LocalizedText text32369 = new LocalizedText(StringTable.instance.getString(32369),
           StringTable.instance.getString(32448),
           StringTable.instance.getString(32535),
           StringTable.instance.getString(32629));
   /**
    * Another KEY_2-only entry; getText returns null for the remaining three keys.
    */
   static LocalizedText text32722 = new LocalizedText(null,
           StringTable.instance.getString(32722),
           null,
           null);
   /**
    * Indices switch from positive to negative inside this one entry: 32757 for KEY_1 and negative
    * values for the rest. getString receives them unchanged, and nothing here adjusts the sign.
    */
   static LocalizedText text32757 = new LocalizedText(StringTable.instance.getString(32757),
           StringTable.instance.getString(-32701),
           StringTable.instance.getString(-32647),
           StringTable.instance.getString(-32573));
   /**
    * KEY_2-only entry with a negative index; the other slots hold null.
    */
   static LocalizedText textMinus32474 = new LocalizedText(null,
           StringTable.instance.getString(-32474),
           null,
           null);
   static LocalizedText textMinus32428 = new LocalizedText(StringTable.instance.getString(-32428),
           StringTable.instance.getString(-32375),
           StringTable.instance.getString(-32304),
           StringTable.instance.getString(-32261));
   static LocalizedText textMinus32195 = new LocalizedText(StringTable.instance.getString(-32195),
           StringTable.instance.getString(-32118),
           StringTable.instance.getString(-32044),
           StringTable.instance.getString(-31959));
   /**
    * KEY_2-only entry; null under KEY_1, KEY_3 and KEY_4.
    */
   static LocalizedText textMinus31867 = new LocalizedText(null,
           StringTable.instance.getString(-31867),
           null,
           null);
   static LocalizedText textMinus31849 = new LocalizedText(StringTable.instance.getString(-31849),
           StringTable.instance.getString(-31779),
           StringTable.instance.getString(-31707),
           StringTable.instance.getString(-31619));
   static LocalizedText textMinus31536 = new LocalizedText(StringTable.instance.getString(-31536),
           StringTable.instance.getString(-31522),
           StringTable.instance.getString(-31510),
           StringTable.instance.getString(-31488));
   /**
    * One index, -31467, fills all four keys, so every variant is built from the same table entry.
    */
   static LocalizedText textMinus31467 = new LocalizedText(StringTable.instance.getString(-31467),
           StringTable.instance.getString(-31467),
           StringTable.instance.getString(-31467),
           StringTable.instance.getString(-31467));
   static LocalizedText textMinus31454 = new LocalizedText(StringTable.instance.getString(-31454),
           StringTable.instance.getString(-31405),
           StringTable.instance.getString(-31345),
           StringTable.instance.getString(-31293));
   static LocalizedText textMinus31240 = new LocalizedText(StringTable.instance.getString(-31240),
           StringTable.instance.getString(-31182),
           StringTable.instance.getString(-31131),
           StringTable.instance.getString(-31068));
   /**
    * As with abuseReportLimitMessage, KEY_3 is a literal, and KEY_1, KEY_2 and KEY_4 are lookups.
    */
   static LocalizedText sendErrorMessage = new LocalizedText(StringTable.instance.getString(-31022),
           StringTable.instance.getString(-30958),
           "Erreur lors de l'envoi de ce message – veuillez réessayer ultérieurement !",
           StringTable.instance.getString(-30888));
   static LocalizedText textMinus30799 = new LocalizedText(StringTable.instance.getString(-30799),
           StringTable.instance.getString(-30736),
           StringTable.instance.getString(-30676),
           StringTable.instance.getString(-30611));
   static LocalizedText textMinus30565 = new LocalizedText(StringTable.instance.getString(-30565),
           StringTable.instance.getString(-30529),
           StringTable.instance.getString(-30478),
           StringTable.instance.getString(-30429));
   static LocalizedText textMinus30391 = new LocalizedText(StringTable.instance.getString(-30391),
           StringTable.instance.getString(-30361),
           StringTable.instance.getString(-30335),
           StringTable.instance.getString(-30300));
   static LocalizedText textMinus30274 = new LocalizedText(StringTable.instance.getString(-30274),
           StringTable.instance.getString(-30238),
           StringTable.instance.getString(-30211),
           StringTable.instance.getString(-30169));
   static LocalizedText textMinus30125 = new LocalizedText(StringTable.instance.getString(-30125),
           StringTable.instance.getString(-30071),
           StringTable.instance.getString(-30007),
           StringTable.instance.getString(-29937));
   static LocalizedText textMinus29883 = new LocalizedText(StringTable.instance.getString(-29883),
           StringTable.instance.getString(-29832),
           StringTable.instance.getString(-29767),
           StringTable.instance.getString(-29710));
   static LocalizedText textMinus29661 = new LocalizedText(StringTable.instance.getString(-29661),
           StringTable.instance.getString(-29631),
           StringTable.instance.getString(-29595),
           StringTable.instance.getString(-29570));
   static LocalizedText textMinus29546 = new LocalizedText(StringTable.instance.getString(-29546),
           StringTable.instance.getString(-29479),
           StringTable.instance.getString(-29400),
           StringTable.instance.getString(-29295));
   static LocalizedText textMinus29204 = new LocalizedText(StringTable.instance.getString(-29204),
           StringTable.instance.getString(-29167),
           StringTable.instance.getString(-29147),
           StringTable.instance.getString(-29092));
   static LocalizedText textMinus29045 = new LocalizedText(StringTable.instance.getString(-29045),
           StringTable.instance.getString(-28997),
           StringTable.instance.getString(-28953),
           StringTable.instance.getString(-28888));
   static LocalizedText textMinus28830 = new LocalizedText(StringTable.instance.getString(-28830),
           StringTable.instance.getString(-28769),
           StringTable.instance.getString(-28691),
           StringTable.instance.getString(-28602));
   static LocalizedText textMinus28520 = new LocalizedText(StringTable.instance.getString(-28520),
           StringTable.instance.getString(-28444),
           StringTable.instance.getString(-28374),
           StringTable.instance.getString(-28295));
   static LocalizedText textMinus28217 = new LocalizedText(StringTable.instance.getString(-28217),
           StringTable.instance.getString(-28171),
           StringTable.instance.getString(-28122),
           StringTable.instance.getString(-28069));
   static LocalizedText textMinus28025 = new LocalizedText(StringTable.instance.getString(-28025),
           StringTable.instance.getString(-27976),
           StringTable.instance.getString(-27921),
           StringTable.instance.getString(-27871));
   static LocalizedText textMinus27816 = new LocalizedText(StringTable.instance.getString(-27816),
           StringTable.instance.getString(-27746),
           StringTable.instance.getString(-27677),
           StringTable.instance.getString(-27605));
   static LocalizedText textMinus27510 = new LocalizedText(StringTable.instance.getString(-27510),
           StringTable.instance.getString(-27451),
           StringTable.instance.getString(-27392),
           StringTable.instance.getString(-27330));
   static LocalizedText textMinus27268 = new LocalizedText(StringTable.instance.getString(-27268),
           StringTable.instance.getString(-27206),
           StringTable.instance.getString(-27141),
           StringTable.instance.getString(-27061));
   static LocalizedText textMinus26995 = new LocalizedText(StringTable.instance.getString(-26995),
           StringTable.instance.getString(-26974),
           StringTable.instance.getString(-26946),
           StringTable.instance.getString(-26925));
   static LocalizedText textMinus26907 = new LocalizedText(StringTable.instance.getString(-26907),
           StringTable.instance.getString(-26888),
           StringTable.instance.getString(-26859),
           StringTable.instance.getString(-26839));
   static LocalizedText textMinus26822 = new LocalizedText(StringTable.instance.getString(-26822),
           StringTable.instance.getString(-26792),
           StringTable.instance.getString(-26754),
           StringTable.instance.getString(-26729));
   static LocalizedText textMinus26706 = new LocalizedText(StringTable.instance.getString(-26706),
           StringTable.instance.getString(-26667),
           StringTable.instance.getString(-26625),
           StringTable.instance.getString(-26593));
   static LocalizedText textMinus26566 = new LocalizedText(StringTable.instance.getString(-26566),
           StringTable.instance.getString(-26525),
           StringTable.instance.getString(-26487),
           StringTable.instance.getString(-26451));
   static LocalizedText textMinus26420 = new LocalizedText(StringTable.instance.getString(-26420),
           StringTable.instance.getString(-26393),
           StringTable.instance.getString(-26361),
           StringTable.instance.getString(-26334));
   static LocalizedText textMinus26314 = new LocalizedText(StringTable.instance.getString(-26314),
           StringTable.instance.getString(-26266),
           StringTable.instance.getString(-26222),
           StringTable.instance.getString(-26172));
   static LocalizedText textMinus26130 = new LocalizedText(StringTable.instance.getString(-26130),
           StringTable.instance.getString(-26075),
           StringTable.instance.getString(-26040),
           StringTable.instance.getString(-25972));
   static LocalizedText textMinus25905 = new LocalizedText(StringTable.instance.getString(-25905),
           StringTable.instance.getString(-25856),
           StringTable.instance.getString(-25812),
           StringTable.instance.getString(-25759));
   static LocalizedText textMinus25714 = new LocalizedText(StringTable.instance.getString(-25714),
           StringTable.instance.getString(-25656),
           StringTable.instance.getString(-25599),
           StringTable.instance.getString(-25533));
   static LocalizedText textMinus25474 = new LocalizedText(StringTable.instance.getString(-25474),
           StringTable.instance.getString(-25428),
           StringTable.instance.getString(-25384),
           StringTable.instance.getString(-25331));
   static LocalizedText textMinus25280 = new LocalizedText(StringTable.instance.getString(-25280),
           StringTable.instance.getString(-25246),
           StringTable.instance.getString(-25190),
           StringTable.instance.getString(-25149));
   static LocalizedText textMinus25117 = new LocalizedText(StringTable.instance.getString(-25117),
           StringTable.instance.getString(-25066),
           StringTable.instance.getString(-25023),
           StringTable.instance.getString(-24968));
   static LocalizedText textMinus24902 = new LocalizedText(StringTable.instance.getString(-24902),
           StringTable.instance.getString(-24836),
           StringTable.instance.getString(-24762),
           StringTable.instance.getString(-24693));
   static LocalizedText textMinus24612 = new LocalizedText(StringTable.instance.getString(-24612),
           StringTable.instance.getString(-24556),
           StringTable.instance.getString(-24483),
           StringTable.instance.getString(-24404));
   static LocalizedText textMinus24345 = new LocalizedText(StringTable.instance.getString(-24345),
           StringTable.instance.getString(-24308),
           StringTable.instance.getString(-24269),
           StringTable.instance.getString(-24234));
   static LocalizedText textMinus24202 = new LocalizedText(StringTable.instance.getString(-24202),
           StringTable.instance.getString(-24195),
           StringTable.instance.getString(-24188),
           StringTable.instance.getString(-24180));
   static LocalizedText textMinus24173 = new LocalizedText(StringTable.instance.getString(-24173),
           StringTable.instance.getString(-24135),
           StringTable.instance.getString(-24068),
           StringTable.instance.getString(-23997));
   static LocalizedText textMinus23956 = new LocalizedText(StringTable.instance.getString(-23956),
           StringTable.instance.getString(-23908),
           StringTable.instance.getString(-23839),
           StringTable.instance.getString(-23787));
   static LocalizedText textMinus23745 = new LocalizedText(StringTable.instance.getString(-23745),
           StringTable.instance.getString(-23689),
           StringTable.instance.getString(-23611),
           StringTable.instance.getString(-23518));
   /**
    * From here through textMinus22939 the entries are public; textMinus22855 after them returns to
    * package-private.
    */
   public static LocalizedText textMinus23459 = new LocalizedText(StringTable.instance.getString(-23459),
           StringTable.instance.getString(-23436),
           StringTable.instance.getString(-23409),
           StringTable.instance.getString(-23368));
   /**
    * -23347 fills KEY_1, KEY_2 and KEY_4; only KEY_3 uses a different index, -23334.
    */
   public static LocalizedText textMinus23347 = new LocalizedText(StringTable.instance.getString(-23347),
           StringTable.instance.getString(-23347),
           StringTable.instance.getString(-23334),
           StringTable.instance.getString(-23347));
   public static LocalizedText textMinus23321 = new LocalizedText(StringTable.instance.getString(-23321),
           StringTable.instance.getString(-23304),
           StringTable.instance.getString(-23280),
           StringTable.instance.getString(-23262));
   public static LocalizedText textMinus23245 = new LocalizedText(StringTable.instance.getString(-23245),
           StringTable.instance.getString(-23204),
           StringTable.instance.getString(-23137),
           StringTable.instance.getString(-23087));
   public static LocalizedText textMinus23046 = new LocalizedText(StringTable.instance.getString(-23046),
           StringTable.instance.getString(-23022),
           StringTable.instance.getString(-23000),
           StringTable.instance.getString(-22967));
   public static LocalizedText textMinus22939 = new LocalizedText(StringTable.instance.getString(-22939),
           StringTable.instance.getString(-22919),
           StringTable.instance.getString(-22904),
           StringTable.instance.getString(-22882));
   static LocalizedText textMinus22855 = new LocalizedText(StringTable.instance.getString(-22855),
           StringTable.instance.getString(-22837),
           StringTable.instance.getString(-22815),
           StringTable.instance.getString(-22781));
   static LocalizedText textMinus22760 = new LocalizedText(StringTable.instance.getString(-22760),
           StringTable.instance.getString(-22746),
           StringTable.instance.getString(-22730),
           StringTable.instance.getString(-22706));
   static LocalizedText textMinus22689 = new LocalizedText(StringTable.instance.getString(-22689),
           StringTable.instance.getString(-22670),
           StringTable.instance.getString(-22654),
           StringTable.instance.getString(-22628));
   static LocalizedText textMinus22606 = new LocalizedText(StringTable.instance.getString(-22606),
           StringTable.instance.getString(-22591),
           StringTable.instance.getString(-22574),
           StringTable.instance.getString(-22558));
   static LocalizedText textMinus22539 = new LocalizedText(StringTable.instance.getString(-22539),
           StringTable.instance.getString(-22519),
           StringTable.instance.getString(-22502),
           StringTable.instance.getString(-22472));
   static LocalizedText textMinus22439 = new LocalizedText(StringTable.instance.getString(-22439),
           StringTable.instance.getString(-22423),
           StringTable.instance.getString(-22405),
           StringTable.instance.getString(-22385));
   static LocalizedText textMinus22356 = new LocalizedText(StringTable.instance.getString(-22356),
           StringTable.instance.getString(-22334),
           StringTable.instance.getString(-22307),
           StringTable.instance.getString(-22278));
   static LocalizedText textMinus22253 = new LocalizedText(StringTable.instance.getString(-22253),
           StringTable.instance.getString(-22235),
           StringTable.instance.getString(-22207),
           StringTable.instance.getString(-22187));
   /**
    * KEY_3 and KEY_4 reuse -22307 and -22278 from textMinus22356; KEY_1 and KEY_2 are its own.
    */
   static LocalizedText textMinus22165 = new LocalizedText(StringTable.instance.getString(-22165),
           StringTable.instance.getString(-22136),
           StringTable.instance.getString(-22307),
           StringTable.instance.getString(-22278));
   /**
    * KEY_3 and KEY_4 reuse -22207 and -22187 from textMinus22253; KEY_1 and KEY_2 are its own.
    */
   static LocalizedText textMinus22110 = new LocalizedText(StringTable.instance.getString(-22110),
           StringTable.instance.getString(-22085),
           StringTable.instance.getString(-22207),
           StringTable.instance.getString(-22187));
   static LocalizedText textMinus22059 = new LocalizedText(StringTable.instance.getString(-22059),
           StringTable.instance.getString(-22031),
           StringTable.instance.getString(-22004),
           StringTable.instance.getString(-21967));
   static LocalizedText textMinus21935 = new LocalizedText(StringTable.instance.getString(-21935),
           StringTable.instance.getString(-21911),
           StringTable.instance.getString(-21884),
           StringTable.instance.getString(-21855));
   static LocalizedText textMinus21826 = new LocalizedText(StringTable.instance.getString(-21826),
           StringTable.instance.getString(-21805),
           StringTable.instance.getString(-21787),
           StringTable.instance.getString(-21756));
   static LocalizedText textMinus21731 = new LocalizedText(StringTable.instance.getString(-21731),
           StringTable.instance.getString(-21714),
           StringTable.instance.getString(-21696),
           StringTable.instance.getString(-21677));
   static LocalizedText textMinus21656 = new LocalizedText(StringTable.instance.getString(-21656),
           StringTable.instance.getString(-21632),
           StringTable.instance.getString(-21610),
           StringTable.instance.getString(-21574));
   static LocalizedText textMinus21538 = new LocalizedText(StringTable.instance.getString(-21538),
           StringTable.instance.getString(-21515),
           StringTable.instance.getString(-21490),
           StringTable.instance.getString(-21463));
   static LocalizedText textMinus21427 = new LocalizedText(StringTable.instance.getString(-21427),
           StringTable.instance.getString(-21399),
           StringTable.instance.getString(-21374),
           StringTable.instance.getString(-21345));
   /**
    * Public, unlike the package-private entries on either side.
    */
   public static LocalizedText textMinus21304 = new LocalizedText(StringTable.instance.getString(-21304),
           StringTable.instance.getString(-21293),
           StringTable.instance.getString(-21285),
           StringTable.instance.getString(-21262));
   static LocalizedText textMinus21248 = new LocalizedText(StringTable.instance.getString(-21248),
           StringTable.instance.getString(-21178),
           StringTable.instance.getString(-21121),
           StringTable.instance.getString(-21031));
   /**
    * KEY_2-only entry; the other three keys map to null.
    */
   static LocalizedText textMinus20963 = new LocalizedText(null,
           StringTable.instance.getString(-20963),
           null,
           null);
   static LocalizedText textMinus20912 = new LocalizedText(StringTable.instance.getString(-20912),
           StringTable.instance.getString(-20893),
           StringTable.instance.getString(-20874),
           StringTable.instance.getString(-20846));
   /**
    * Three public entries start here. textMinus20581 is package-private, and the public run
    * resumes with textMinus20554 through textMinus20108.
    */
   public static LocalizedText textMinus20818 = new LocalizedText(StringTable.instance.getString(-20818),
           StringTable.instance.getString(-20802),
           StringTable.instance.getString(-20785),
           StringTable.instance.getString(-20768));
   public static LocalizedText textMinus20751 = new LocalizedText(StringTable.instance.getString(-20751),
           StringTable.instance.getString(-20734),
           StringTable.instance.getString(-20717),
           StringTable.instance.getString(-20698));
   public static LocalizedText textMinus20683 = new LocalizedText(StringTable.instance.getString(-20683),
           StringTable.instance.getString(-20667),
           StringTable.instance.getString(-20630),
           StringTable.instance.getString(-20607));
   static LocalizedText textMinus20581 = new LocalizedText(StringTable.instance.getString(-20581),
           StringTable.instance.getString(-20577),
           StringTable.instance.getString(-20568),
           StringTable.instance.getString(-20559));
   public static LocalizedText textMinus20554 = new LocalizedText(StringTable.instance.getString(-20554),
           StringTable.instance.getString(-20546),
           StringTable.instance.getString(-20534),
           StringTable.instance.getString(-20525));
   public static LocalizedText textMinus20516 = new LocalizedText(StringTable.instance.getString(-20516),
           StringTable.instance.getString(-20509),
           StringTable.instance.getString(-20499),
           StringTable.instance.getString(-20490));
   public static LocalizedText textMinus20483 = new LocalizedText(StringTable.instance.getString(-20483),
           StringTable.instance.getString(-20469),
           StringTable.instance.getString(-20452),
           StringTable.instance.getString(-20433));
   public static LocalizedText textMinus20416 = new LocalizedText(StringTable.instance.getString(-20416),
           StringTable.instance.getString(-20402),
           StringTable.instance.getString(-20384),
           StringTable.instance.getString(-20368));
   public static LocalizedText textMinus20355 = new LocalizedText(StringTable.instance.getString(-20355),
           StringTable.instance.getString(-20345),
           StringTable.instance.getString(-20331),
           StringTable.instance.getString(-20321));
   public static LocalizedText textMinus20304 = new LocalizedText(StringTable.instance.getString(-20304),
           StringTable.instance.getString(-20294),
           StringTable.instance.getString(-20279),
           StringTable.instance.getString(-20249));
   public static LocalizedText textMinus20235 = new LocalizedText(StringTable.instance.getString(-20235),
           StringTable.instance.getString(-20227),
           StringTable.instance.getString(-20219),
           StringTable.instance.getString(-20211));
   public static LocalizedText textMinus20203 = new LocalizedText(StringTable.instance.getString(-20203),
           StringTable.instance.getString(-20195),
           StringTable.instance.getString(-20182),
           StringTable.instance.getString(-20170));
   public static LocalizedText textMinus20157 = new LocalizedText(StringTable.instance.getString(-20157),
           StringTable.instance.getString(-20148),
           StringTable.instance.getString(-20135),
           StringTable.instance.getString(-20123));
   public static LocalizedText textMinus20108 = new LocalizedText(StringTable.instance.getString(-20108),
           StringTable.instance.getString(-20093),
           StringTable.instance.getString(-20078),
           StringTable.instance.getString(-20060));
   /**
    * KEY_2 to KEY_4 repeat the indices of textMinus21248; only KEY_1 differs.
    */
   static LocalizedText textMinus20049 = new LocalizedText(StringTable.instance.getString(-20049),
           StringTable.instance.getString(-21178),
           StringTable.instance.getString(-21121),
           StringTable.instance.getString(-21031));
   /**
    * A positive index reappears: 2964 fills KEY_1, KEY_3 and KEY_4, while KEY_2 alone uses 1191.
    */
   public static LocalizedText text2964 = new LocalizedText(StringTable.instance.getString(2964),
           StringTable.instance.getString(1191),
           StringTable.instance.getString(2964),
           StringTable.instance.getString(2964));
   /**
    * Every key uses -20043. textMinus20043Copy below is built from that same single index as a
    * second, distinct object.
    */
   public static LocalizedText textMinus20043 = new LocalizedText(StringTable.instance.getString(-20043),
           StringTable.instance.getString(-20043),
           StringTable.instance.getString(-20043),
           StringTable.instance.getString(-20043));
   public static LocalizedText textMinus20043Copy = new LocalizedText(StringTable.instance.getString(-20043),
           StringTable.instance.getString(-20043),
           StringTable.instance.getString(-20043),
           StringTable.instance.getString(-20043));
   /**
    * -20041 fills KEY_1, KEY_3 and KEY_4, and -20039 fills KEY_2. textMinus20041Copy repeats this
    * exact pattern in a separate instance.
    */
   public static LocalizedText textMinus20041 = new LocalizedText(StringTable.instance.getString(-20041),
           StringTable.instance.getString(-20039),
           StringTable.instance.getString(-20041),
           StringTable.instance.getString(-20041));
   public static LocalizedText textMinus20041Copy = new LocalizedText(StringTable.instance.getString(-20041),
           StringTable.instance.getString(-20039),
           StringTable.instance.getString(-20041),
           StringTable.instance.getString(-20041));
   /**
    * KEY_3 and KEY_4 both use -20027; package-private, between public neighbours.
    */
   static LocalizedText textMinus20037 = new LocalizedText(StringTable.instance.getString(-20037),
           StringTable.instance.getString(-20032),
           StringTable.instance.getString(-20027),
           StringTable.instance.getString(-20027));
   /**
    * Public run through textMinus19259; textMinus19027 after it is package-private, and everything
    * from textMinus18707 through textMinus17876 is public again.
    */
   public static LocalizedText textMinus20024 = new LocalizedText(StringTable.instance.getString(-20024),
           StringTable.instance.getString(-20019),
           StringTable.instance.getString(-20014),
           StringTable.instance.getString(-20010));
   public static LocalizedText textMinus20007 = new LocalizedText(StringTable.instance.getString(-20007),
           StringTable.instance.getString(-19973),
           StringTable.instance.getString(-19932),
           StringTable.instance.getString(-19897));
   public static LocalizedText textMinus19864 = new LocalizedText(StringTable.instance.getString(-19864),
           StringTable.instance.getString(-19820),
           StringTable.instance.getString(-19743),
           StringTable.instance.getString(-19694));
   public static LocalizedText textMinus19634 = new LocalizedText(StringTable.instance.getString(-19634),
           StringTable.instance.getString(-19601),
           StringTable.instance.getString(-19557),
           StringTable.instance.getString(-19523));
   public static LocalizedText textMinus19487 = new LocalizedText(StringTable.instance.getString(-19487),
           StringTable.instance.getString(-19438),
           StringTable.instance.getString(-19378),
           StringTable.instance.getString(-19319));
   public static LocalizedText textMinus19259 = new LocalizedText(StringTable.instance.getString(-19259),
           StringTable.instance.getString(-19211),
           StringTable.instance.getString(-19148),
           StringTable.instance.getString(-19090));
   static LocalizedText textMinus19027 = new LocalizedText(StringTable.instance.getString(-19027),
           StringTable.instance.getString(-18957),
           StringTable.instance.getString(-18880),
           StringTable.instance.getString(-18785));
   /**
    * textMinus18707Copy, declared after textMinus18634, repeats these four indices in its own
    * instance.
    */
   public static LocalizedText textMinus18707 = new LocalizedText(StringTable.instance.getString(-18707),
           StringTable.instance.getString(-18692),
           StringTable.instance.getString(-18676),
           StringTable.instance.getString(-18642));
   public static LocalizedText textMinus18634 = new LocalizedText(StringTable.instance.getString(-18634),
           StringTable.instance.getString(-18604),
           StringTable.instance.getString(-18567),
           StringTable.instance.getString(-18544));
   /**
    * Same indices as textMinus18707 in declaration order KEY_1 to KEY_4, but a different object.
    */
   public static LocalizedText textMinus18707Copy = new LocalizedText(StringTable.instance.getString(-18707),
           StringTable.instance.getString(-18692),
           StringTable.instance.getString(-18676),
           StringTable.instance.getString(-18642));
   public static LocalizedText textMinus18507 = new LocalizedText(StringTable.instance.getString(-18507),
           StringTable.instance.getString(-18476),
           StringTable.instance.getString(-18442),
           StringTable.instance.getString(-18418));
   public static LocalizedText textMinus18384 = new LocalizedText(StringTable.instance.getString(-18384),
           StringTable.instance.getString(-18376),
           StringTable.instance.getString(-18370),
           StringTable.instance.getString(-18363));
   public static LocalizedText textMinus18354 = new LocalizedText(StringTable.instance.getString(-18354),
           StringTable.instance.getString(-18349),
           StringTable.instance.getString(-18344),
           StringTable.instance.getString(-18337));
   public static LocalizedText textMinus18327 = new LocalizedText(StringTable.instance.getString(-18327),
           StringTable.instance.getString(-18320),
           StringTable.instance.getString(-18314),
           StringTable.instance.getString(-18308));
   /**
    * -18301 fills KEY_1, KEY_3 and KEY_4, and KEY_2 uses -18295.
    */
   public static LocalizedText textMinus18301 = new LocalizedText(StringTable.instance.getString(-18301),
           StringTable.instance.getString(-18295),
           StringTable.instance.getString(-18301),
           StringTable.instance.getString(-18301));
   public static LocalizedText textMinus18285 = new LocalizedText(StringTable.instance.getString(-18285),
           StringTable.instance.getString(-18277),
           StringTable.instance.getString(-18271),
           StringTable.instance.getString(-18263));
   public static LocalizedText textMinus18257 = new LocalizedText(StringTable.instance.getString(-18257),
           StringTable.instance.getString(-18250),
           StringTable.instance.getString(-18243),
           StringTable.instance.getString(-18236));
   /**
    * KEY_1 and KEY_4 share -18228; textMinus18197 next follows the same pattern with -18197.
    */
   public static LocalizedText textMinus18228 = new LocalizedText(StringTable.instance.getString(-18228),
           StringTable.instance.getString(-18220),
           StringTable.instance.getString(-18210),
           StringTable.instance.getString(-18228));
   public static LocalizedText textMinus18197 = new LocalizedText(StringTable.instance.getString(-18197),
           StringTable.instance.getString(-18189),
           StringTable.instance.getString(-18179),
           StringTable.instance.getString(-18197));
   public static LocalizedText textMinus18166 = new LocalizedText(StringTable.instance.getString(-18166),
           StringTable.instance.getString(-18158),
           StringTable.instance.getString(-18148),
           StringTable.instance.getString(-18135));
   public static LocalizedText textMinus18126 = new LocalizedText(StringTable.instance.getString(-18126),
           StringTable.instance.getString(-18119),
           StringTable.instance.getString(-18108),
           StringTable.instance.getString(-18097));
   public static LocalizedText textMinus18088 = new LocalizedText(StringTable.instance.getString(-18088),
           StringTable.instance.getString(-18081),
           StringTable.instance.getString(-18070),
           StringTable.instance.getString(-18059));
   /**
    * KEY_4 reuses -18135, the KEY_4 index of textMinus18166; the other three are its own.
    */
   public static LocalizedText textMinus18050 = new LocalizedText(StringTable.instance.getString(-18050),
           StringTable.instance.getString(-18043),
           StringTable.instance.getString(-18032),
           StringTable.instance.getString(-18135));
   public static LocalizedText textMinus18021 = new LocalizedText(StringTable.instance.getString(-18021),
           StringTable.instance.getString(-18015),
           StringTable.instance.getString(-18008),
           StringTable.instance.getString(-17996));
   public static LocalizedText textMinus17990 = new LocalizedText(StringTable.instance.getString(-17990),
           StringTable.instance.getString(-17983),
           StringTable.instance.getString(-17975),
           StringTable.instance.getString(-17962));
   public static LocalizedText textMinus17955 = new LocalizedText(StringTable.instance.getString(-17955),
           StringTable.instance.getString(-17948),
           StringTable.instance.getString(-17937),
           StringTable.instance.getString(-17924));
   public static LocalizedText textMinus17916 = new LocalizedText(StringTable.instance.getString(-17916),
           StringTable.instance.getString(-17908),
           StringTable.instance.getString(-17898),
           StringTable.instance.getString(-17885));
   public static LocalizedText textMinus17876 = new LocalizedText(StringTable.instance.getString(-17876),
           StringTable.instance.getString(-17869),
           StringTable.instance.getString(-17860),
           StringTable.instance.getString(-17848));
   /**
    * Last catalogue entry, package-private after the long public run.
    */
   static LocalizedText textMinus17834 = new LocalizedText(StringTable.instance.getString(-17834),
           StringTable.instance.getString(-17827),
           StringTable.instance.getString(-17820),
           StringTable.instance.getString(-17816));
   /**
    * Raw Map, so get returns Object and getText has to cast. An initial capacity of 6 becomes a
    * table of 8 buckets, which with HashMap's default 0.75 load factor gives a resize threshold of
    * 6. The four entries the constructor adds therefore never cause a resize.
    */
   Map texts = new HashMap<>(6);

   /**
    * Stores each argument under its key in argument order. Null arguments are kept as null values,
    * not skipped, so the map still has an entry for that key. The constructor is package-private,
    * so new instances can only be made inside package unnamed.
    */
   LocalizedText(String firstText, String secondText, String thirdText, String fourthText) {
      // The first read of a CharInfo key triggers CharInfo's own initialisation, if it has not run
      // yet, nested inside this class's static initialisation.
      this.texts.put(CharInfo.KEY_1, firstText);
      this.texts.put(CharInfo.KEY_2, secondText);
      this.texts.put(CharInfo.KEY_3, thirdText);
      this.texts.put(CharInfo.KEY_4, fourthText);
   }

   /**
    * Returns the variant stored under key. It returns null both when that slot was given null and
    * when key is not one of the four stored keys, because HashMap.get does not distinguish the
    * two. A null key is accepted and also yields null. The lookup calls the key's hashCode and
    * equals, and any RuntimeException from them is rethrown through ErrorHelper.wrapException.
    */
   public final String getText(CharInfo key, int dummy) {
      try {
         // The cast to String cannot fail for values put by the constructor, since all four of its
         // parameters are Strings.
         return (String)this.texts.get(key);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(25407) + ')');
      }
   }

   /**
    * Script handler that replaces the top int stack entry with 1 or 0, depending on
    * GameStateController.isDigit. The stack depth is unchanged, and only intStack and intSp of vm
    * are touched.
    */
   static final void pushCharTest(ScriptVm vm, byte dummy) {
      try {
         // The pre-decrement runs before the bounds check. With intSp at 0 the index is -1, intSp
         // is left at -1, and the ArrayIndexOutOfBoundsException goes to the catch.
         int value = vm.intStack[--vm.intSp];
         // The (char) cast keeps only the low 16 bits, so 65601 is passed as char 65. vm.intSp++
         // on the left is evaluated before isDigit runs. With intSp at 3, intStack[2] is read,
         // intSp drops to 2 and returns to 3, and then intStack[2] is overwritten. If isDigit
         // throws, the depth is already restored and the slot keeps the popped value.
         vm.intStack[vm.intSp++] = GameStateController.isDigit((char)value, -946861784) ? 1 : 0;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(15893) + ')');
      }
   }

   /**
    * Same pop-then-push pattern as pushCharTest. Here the pushed value is whatever
    * IntState.owner2.widthTable.computeMode returns for the popped int, and there is no char
    * narrowing, so the full int reaches computeMode.
    */
   static final void pushCharWidth(ScriptVm vm, byte dummy) {
      try {
         int value = vm.intStack[--vm.intSp];
         // Java evaluates vm.intSp++ on the left before calling computeMode. If owner2 or
         // widthTable is null, or computeMode throws, intSp is already back at its starting value
         // and the slot still holds the popped int.
         vm.intStack[vm.intSp++] = IntState.owner2.widthTable.computeMode(value, 1352882135);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(11235) + ')');
      }
   }

   /**
    * This pops one int and pushes nothing, so the stack shrinks by one. The flag is set last: if
    * owner2.process or saveOptions throws, Client2.inputReset keeps its old value.
    */
   static final void resetInputState(ScriptVm vm, short dummy) {
      try {
         // The receiver IntState.owner2 and owner2.defaultValue are evaluated before the pop, left
         // to right. A null owner2 throws before the stack changes. With intSp at 0, the pop
         // throws before process runs, after intSp has already dropped to -1.
         IntState.owner2.process(IntState.owner2.defaultValue, vm.intStack[--vm.intSp], 274640540);
         // Reached only when process returns normally.
         ScriptRuntime.saveOptions(656179282);
         Client2.inputReset = true;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19928) + ')');
      }
   }

   /**
    * Teardown guarded by LocDefinition.caches. When caches is null the method returns at once, and
    * it is set to null only as the final step, so a completed call makes the next one do nothing
    * until something assigns caches again. If any step throws, caches stays non-null, and the next
    * invocation reruns the whole sequence from the first call.
    */
   static final void clearSessionCaches(int dummy) {
      try {
         if (LocDefinition.caches != null) {
            // These calls run in this fixed order, before any actor models are cleared. An
            // exception from one skips every later call, including the model clearing and the
            // dispose below.
            Client2.world.releaseRenderer((byte)8);
            EmptyInputStream.clear(1660073823);
            DateFormatter.clearState(1532437233);
            LocModel.clearModels((byte)1);
            Client2.world.flush(-772209776);
            NodeTable.clearCache(2076480784);
            ScriptOpcodes3.resetGameState(false, -1663847334);
            ClientHelpers.clearStaticRefs(712737937);
            SpriteRenderer2.releaseAllCaches(true, 1336561252);
            ScriptOpcodes.closeHandle(1470703335);
            OpcodeHandlers3.flushQueue(-90086733);

            // Reads every path without using it
            for(int index = 0; index < Client2.movementPaths.length; ++index) {
               MovementPath path = Client2.movementPaths[index];
            }

            // The bound is fixed at 2048 rather than taken from the array, so Client2.players must
            // hold at least 2048 slots (indices 0 to 2047). Empty slots are skipped.
            for(int index = 0; index < 2048; ++index) {
               Npc npc = Client2.players[index];
               if (npc != null) {
                  // Each models slot is set to null, but the array itself is kept, so its length
                  // is unchanged. A null models array would throw NullPointerException into the
                  // catch and end the teardown.
                  for(int model = 0; model < npc.models.length; ++model) {
                     npc.models[model] = null;
                  }
               }
            }

            // Only the first Client2.activeCount entries of Client2.activeList are visited, and each
            // value is cast to ActorRef. Entries at or past activeCount keep their models.
            for(int index = 0; index < Client2.activeCount; ++index) {
               // A null entry in activeList, or a value that is not an ActorRef, throws before the
               // null check and ends the teardown through the catch; a null value is skipped.
               ActorRef actor = (ActorRef)Client2.activeList[index].value;
               if (actor != null) {
                  for(int model = 0; model < actor.models.length; ++model) {
                     actor.models[model] = null;
                  }
               }
            }

            // Runs after every visited actor's model slots are cleared and before the caches are
            // disposed.
            Client2.soundQueue.flush((byte)-70);
            // dispose runs before the field is cleared. If dispose throws, caches keeps its
            // reference, so the guard still passes on the next call.
            LocDefinition.caches.dispose(500005923);
            LocDefinition.caches = null;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(6398) + ')');
      }
   }

   /**
    * The region is marked only when the definition was drawn in the current tick; otherwise
    * nothing changes. definition.slotIndex must be a valid index into Client2.redrawFlags.
    */
   public static final void markRegionDirty(ObjectDefinition5 definition, int dummy) {
      try {
         if (Client2.currentTick == definition.lastRenderTick) {
            // This method only ever sets the flag to true; nothing here clears it.
            Client2.redrawFlags[definition.slotIndex] = true;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(8135) + ')');
      }
   }

   /**
    * Picks the scene object in one of four layers at (plane, x, y). Depending on its runtime type,
    * it either shifts that object's renderer by offsetX and offsetY or queues a FrameSet action
    * built from a byte read off the object. A layer value other than 0 to 3, a tile outside the
    * bounds check or a null renderer leaves the scene untouched.
    */
   public static final void applyTileAction(int plane, int x, int y, int layer, int kind, int orientation, int offsetX, int offsetY) {
      try {
         // The strict upper bounds stop one short of the scene edge. With a scene width of 104, x
         // may be 0 to 102 but never 103, and y is held the same way against getSceneHeight.
         // Negative coordinates fail the first two tests.
         if (x >= 0 && y >= 0 && x < Client2.world.getSceneWidth(-2044392628) - 1 && y < Client2.world.getSceneHeight(1696781293) - 1) {
            // The branches below call getRenderer again instead of keeping this result, so each
            // lookup goes through Client2.world afresh.
            if (Client2.world.getRenderer(-1611682495) != null) {
               if (layer == 0) {
                  // Layer 0 checks two objects at the tile, the primary and the secondary, and
                  // handles each independently, so both may get offsets or actions in one call.
                  StreamReader primary = (StreamReader)Client2.world.getRenderer(-1611682495).findPrimary(plane, x, y, 1970836387);
                  StreamReader secondary = (StreamReader)Client2.world.getRenderer(-1611682495).getSecondary(plane, x, y, (byte)0);
                  // kind 2 suppresses handling of the primary only; the secondary below is still
                  // processed for kind 2.
                  if (primary != null && kind != 2) {
                     // A PlayerView only has its renderer offset; no action is queued, and
                     // readByte is not called for it.
                     if (primary instanceof PlayerView) {
                        ((PlayerView) primary).renderer.setOffset(offsetX, offsetY);
                     } else {
                        // The id passed to queueAction is the byte read from the object itself,
                        // and kind and orientation pass through unchanged on this layer.
                        FrameSet.queueAction(plane, layer, x, y, primary.readByte((byte) -28), orientation, kind, offsetX, offsetY);
                     }
                  }

                  // The secondary has no kind filter, so it is handled for every kind value.
                  if (secondary != null) {
                     if (secondary instanceof PlayerView) {
                        ((PlayerView) secondary).renderer.setOffset(offsetX, offsetY);
                     } else {
                        FrameSet.queueAction(plane, layer, x, y, secondary.readByte((byte) 30), orientation, kind, offsetX, offsetY);
                     }
                  }
               } else if (layer == 1) {
                  // On layer 1, every queued action forces kind 4 and derives orientation from the
                  // incoming kind. The SceneObject2 branch ignores kind and orientation
                  // altogether.
                  StreamReader decor = (StreamReader)Client2.world.getRenderer(-1611682495).findSecondary(plane, x, y, 1080081135);
                  if (decor != null) {
                     if (decor instanceof SceneObject2) {
                        ((SceneObject2) decor).renderer.setOffset(offsetX, offsetY);
                     } else {
                        int id = decor.readByte((byte) 51);
                        // Kinds 4 and 5 take the else branch with orientation unchanged, and kinds
                        // 6, 7 and 8 are handled inside. Any other kind, for example 0 or 9,
                        // reaches none of the inner cases and queues nothing.
                        if (kind != 4 && 5 != kind) {
                           if (6 == kind) {
                              // Orientation is shifted into the 4 to 7 range, so orientation 1 is
                              // queued as 5.
                              FrameSet.queueAction(plane, layer, x, y, id, 4 + orientation, 4, offsetX, offsetY);
                           } else if (kind == 7) {
                              // + binds tighter than &, so this is ((2 + orientation) & 3) + 4, a
                              // rotation by two steps modulo 4, moved into 4 to 7. Orientation 3
                              // gives (5 & 3) + 4 = 5, and orientation 0 gives 6.
                              FrameSet.queueAction(plane, layer, x, y, id, (2 + orientation & 3) + 4, 4, offsetX, offsetY);
                           } else if (kind == 8) {
                              // Kind 8 queues both forms, the kind-6 orientation first and then
                              // the kind-7 one. Orientation 1 queues 5, then (3 & 3) + 4 = 7.
                              FrameSet.queueAction(plane, layer, x, y, id, 4 + orientation, 4, offsetX, offsetY);
                              FrameSet.queueAction(plane, layer, x, y, id, 4 + (2 + orientation & 3), 4, offsetX, offsetY);
                           }
                        } else {
                           FrameSet.queueAction(plane, layer, x, y, id, orientation, 4, offsetX, offsetY);
                        }
                     }
                  }
               } else if (2 == layer) {
                  // Unlike the other layers, the wall lookup also depends on Client2.objectFilter.
                  StreamReader wall = (StreamReader)Client2.world.getRenderer(-1611682495).findFiltered(plane, x, y, Client2.objectFilter, 898562473);
                  if (wall != null) {
                     // Kind 11 is rewritten to 10 before either branch, but only the queueAction
                     // path below passes kind on; the SceneObject3 branch ignores it.
                     if (kind == 11) {
                        kind = 10;
                     }

                     // For this layer the offset goes to the object's rasterizer field, not to a
                     // renderer field as on the other layers.
                     if (wall instanceof SceneObject3) {
                        ((SceneObject3) wall).rasterizer.setOffset(offsetX, offsetY);
                     } else {
                        // Orientation and the possibly rewritten kind are passed through
                        // unchanged, so kind 11 is queued as 10.
                        FrameSet.queueAction(plane, layer, x, y, wall.readByte((byte) 81), orientation, kind, offsetX, offsetY);
                     }
                  }
               } else if (layer == 3) {
                  // Layer 3 has no kind handling: any kind, including 2 and 11, is passed to
                  // queueAction unchanged.
                  StreamReader floor = (StreamReader)Client2.world.getRenderer(-1611682495).findDetail(plane, x, y, (byte) 21);
                  if (floor != null) {
                     // A LandTile only has its renderer offset, and no byte is read from it.
                     if (floor instanceof LandTile) {
                        ((LandTile) floor).renderer.setOffset(offsetX, offsetY);
                     } else {
                        FrameSet.queueAction(plane, layer, x, y, floor.readByte((byte) -39), orientation, kind, offsetX, offsetY);
                     }
                  }
               }

            }
         }
      } catch (RuntimeException e) {
         // Any RuntimeException from the lookups, the byte reads or queueAction ends up here. A
         // failure on layer 0 while the primary is being handled therefore skips the secondary.
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12716) + ')');
      }
   }
}
