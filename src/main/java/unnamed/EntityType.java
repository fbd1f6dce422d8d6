/*
 * Defines a fixed set of type constants, each holding an identifier from 0 to 104 and a second
 * integer, all created once when the class loads, and also hosts several script-VM handlers. The
 * handlers share one pattern: they pop operands from the ScriptVm int or object stack by
 * decrementing the stack pointer before reading, and they push by writing at the current pointer
 * and then advancing it. Each handler wraps any RuntimeException with a message read from
 * StringTable plus a closing parenthesis, so a failure surfaces as a wrapped exception rather than
 * a bare one.
 */
package unnamed;

public class EntityType {
   public static EntityType type68;
   public static EntityType type1;
   public static EntityType type2;
   public static EntityType type3;
   public static EntityType type4;
   public static EntityType type94;
   public static EntityType type6;
   public static EntityType type7;
   public static EntityType type66;
   public static EntityType type61;
   public static EntityType type10;
   public static EntityType type28;
   public static EntityType type12;
   public static EntityType type13;
   public static EntityType type14;
   public static EntityType type15;
   public static EntityType type16;
   public static EntityType type17;
   public static EntityType type78;
   public static EntityType type80;
   public static EntityType type20;
   public static EntityType type21;
   public static EntityType type22;
   public static EntityType type23;
   public static EntityType type60;
   public static EntityType type25;
   public static EntityType type26;
   public static EntityType type27;
   public static EntityType type84;
   public static EntityType type57;
   public static EntityType type30;
   public static EntityType type31;
   public static EntityType type32;
   public static EntityType type33;
   public static EntityType type34;
   public static EntityType type29;
   public static EntityType type35;
   public static EntityType type36;
   public static EntityType type37;
   public static EntityType type39;
   public static EntityType type40;
   public static EntityType type41;
   public static EntityType type92;
   public static EntityType type99;
   public static EntityType type44;
   public static EntityType type45;
   public static EntityType type46;
   public static EntityType type47;
   public static EntityType type48;
   public static EntityType type49;
   public static EntityType type42;
   public static EntityType type82;
   public static EntityType type52;
   public static EntityType type53;
   public static EntityType type54;
   public static EntityType type55;
   public static EntityType type56;
   public static EntityType type43;
   public static EntityType type58;
   public static EntityType type59;
   public static EntityType type79;
   public static EntityType type5;
   public static EntityType type62;
   public static EntityType type51;
   public static EntityType type71;
   public static EntityType type9;
   public static EntityType type93;
   public static EntityType type67;
   public static EntityType type73;
   public static EntityType type69;
   public static EntityType type70;
   public static EntityType type88;
   public static EntityType type72;
   /**
    * type0 is created in its own field initializer, which runs before the static block below
    * because static initializers run in textual order; every other constant is created in that
    * block.
    */
   public static EntityType type0 = new EntityType(0, -1);
   public static EntityType type74;
   public static EntityType type75;
   public static EntityType type76;
   public static EntityType type77;
   public static EntityType type87;
   public static EntityType type19;
   public static EntityType type18;
   public static EntityType type81;
   public static EntityType type8;
   public static EntityType type83;
   public static EntityType type65;
   public static EntityType type85;
   public static EntityType type86;
   public static EntityType type24;
   /**
    * Identifier passed to the constructor; for every constant here it equals the number in the
    * constant's field name.
    */
   int typeId;
   public static EntityType type64;
   public static EntityType type90;
   public static EntityType type91;
   public static EntityType type11;
   public static EntityType type38;
   public static EntityType type63;
   public static EntityType type95;
   public static EntityType type96;
   public static EntityType type97;
   public static EntityType type98;
   public static EntityType type89;
   public static EntityType type100;
   public static EntityType type101;
   public static EntityType type102;
   public static EntityType type103;
   public static EntityType type104;
   /**
    * Second constructor argument, stored as given; the values used here range from -2 to 20, and
    * many identifiers share the same value.
    */
   int typeParam;
   public static EntityType type50;
   public static int nextTypeIndex;

   static {
      // Each assignment pairs an identifier with its parameter, for example type3 gets 20 and
      // type1 gets -2; the constructor only copies the two values, so the order of these lines
      // does not affect the result.
      type1 = new EntityType(1, -2);
      type2 = new EntityType(2, -1);
      type3 = new EntityType(3, 20);
      type4 = new EntityType(4, -1);
      type5 = new EntityType(5, 10);
      type6 = new EntityType(6, 10);
      type7 = new EntityType(7, 3);
      type8 = new EntityType(8, -1);
      type9 = new EntityType(9, 3);
      type10 = new EntityType(10, -1);
      type11 = new EntityType(11, -1);
      type12 = new EntityType(12, -1);
      type13 = new EntityType(13, 7);
      type14 = new EntityType(14, 10);
      type15 = new EntityType(15, 6);
      type16 = new EntityType(16, 2);
      type17 = new EntityType(17, 3);
      type18 = new EntityType(18, -1);
      type19 = new EntityType(19, -2);
      type20 = new EntityType(20, 3);
      type21 = new EntityType(21, 0);
      type22 = new EntityType(22, -1);
      type23 = new EntityType(23, 9);
      type24 = new EntityType(24, -1);
      type25 = new EntityType(25, 9);
      type26 = new EntityType(26, 9);
      type27 = new EntityType(27, 10);
      type28 = new EntityType(28, 4);
      type29 = new EntityType(29, -1);
      type30 = new EntityType(30, 0);
      type31 = new EntityType(31, 3);
      type32 = new EntityType(32, 10);
      type33 = new EntityType(33, 4);
      type34 = new EntityType(34, 3);
      type35 = new EntityType(35, -1);
      type36 = new EntityType(36, -1);
      type37 = new EntityType(37, 19);
      type38 = new EntityType(38, 4);
      type39 = new EntityType(39, 4);
      type40 = new EntityType(40, 9);
      type41 = new EntityType(41, -1);
      type42 = new EntityType(42, 3);
      type43 = new EntityType(43, 9);
      type44 = new EntityType(44, -2);
      type45 = new EntityType(45, 9);
      type46 = new EntityType(46, 3);
      type47 = new EntityType(47, 4);
      type48 = new EntityType(48, -1);
      type49 = new EntityType(49, 3);
      type50 = new EntityType(50, 13);
      type51 = new EntityType(51, 3);
      type52 = new EntityType(52, -1);
      type53 = new EntityType(53, -1);
      type54 = new EntityType(54, 0);
      type55 = new EntityType(55, 10);
      type56 = new EntityType(56, 3);
      type57 = new EntityType(57, 9);
      type58 = new EntityType(58, -1);
      type59 = new EntityType(59, 9);
      type60 = new EntityType(60, -1);
      type61 = new EntityType(61, 9);
      type62 = new EntityType(62, 9);
      type63 = new EntityType(63, 12);
      type64 = new EntityType(64, 4);
      type65 = new EntityType(65, 3);
      type66 = new EntityType(66, 13);
      type67 = new EntityType(67, 10);
      type68 = new EntityType(68, 10);
      type69 = new EntityType(69, 15);
      type70 = new EntityType(70, 1);
      type71 = new EntityType(71, 2);
      type72 = new EntityType(72, 6);
      type73 = new EntityType(73, -1);
      type74 = new EntityType(74, -1);
      type75 = new EntityType(75, -2);
      type76 = new EntityType(76, 16);
      type77 = new EntityType(77, 3);
      type78 = new EntityType(78, 1);
      type79 = new EntityType(79, 3);
      type80 = new EntityType(80, 9);
      type81 = new EntityType(81, 4);
      type82 = new EntityType(82, -2);
      type83 = new EntityType(83, 1);
      type84 = new EntityType(84, 1);
      type85 = new EntityType(85, 3);
      type86 = new EntityType(86, -1);
      type87 = new EntityType(87, 4);
      type88 = new EntityType(88, 3);
      type89 = new EntityType(89, -1);
      type90 = new EntityType(90, 10);
      type91 = new EntityType(91, -2);
      type92 = new EntityType(92, -1);
      type93 = new EntityType(93, -1);
      type94 = new EntityType(94, 9);
      type95 = new EntityType(95, -2);
      type96 = new EntityType(96, 10);
      type97 = new EntityType(97, 2);
      type98 = new EntityType(98, 6);
      type99 = new EntityType(99, 2);
      type100 = new EntityType(100, -2);
      type101 = new EntityType(101, 3);
      type102 = new EntityType(102, 9);
      type103 = new EntityType(103, 4);
      type104 = new EntityType(104, 2);
   }

   EntityType(int typeId, int param) {
      this.typeId = typeId;
      this.typeParam = param;
   }

   /**
    * Pops one int and uses it twice: the whole value goes to ScriptOps6.lookupComponent, while its
    * upper 16 bits select the entry in ModelCache6.sharedSlots. For 0x00050003 the slot index is
    * 5. A negative value, or one whose high half is past the array's end, makes the array access
    * throw, and the catch below wraps that.
    */
   static final void popAndLookupType(ScriptVm vm, int unused) {
      try {
         int value = vm.intStack[--vm.intSp];
         LookupHelper.applyLookup(ScriptOps6.lookupComponent(value, (byte)0), ModelCache6.sharedSlots[value >> 16], vm, -1722505013);
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18914) + ')');
      }
   }

   /**
    * Pops a string, formats it with TextFormatter and stores the result as the definition's label,
    * then sets the dirty flag so the change is marked on the definition.
    */
   static final void storeStringField(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int dummy) {
      try {
         String text = (String)vm.objectStack[--vm.objectSp];
         // When BoundingBox.readIntArray returns non-null for the text, its final character is
         // dropped, so a 5-character string keeps its first 4; an empty string would make
         // substring throw, and the catch wraps that.
         if(BoundingBox.readIntArray(text, vm, -699082754) != null) {
            text = text.substring(0, text.length() - 1);
         }

         definition.label = TextFormatter.format(text, vm, -2046058202);
         definition.dirty = true;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(13875) + ')');
      }
   }

   /**
    * Pushes the current frame's type onto the int stack without popping anything.
    */
   static final void pushTypeFlag(ScriptVm vm, int dummy) {
      try {
         vm.intStack[vm.intSp++] = vm.frame.type;
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(14424) + ')');
      }
   }

   /**
    * Pops an int, passes it through DisplayMode2.dayToMillis, formats that result together with
    * the current value of SynthTone.sharedPatch, and pushes the string onto the object stack, so
    * the int stack shrinks by one and the object stack grows by one.
    */
   static final void pushResolvedName(ScriptVm vm, int dummy) {
      try {
         vm.objectStack[vm.objectSp++] = TimeFormat.formatTime(DisplayMode2.dayToMillis(vm.intStack[--vm.intSp], 2103151536), SynthTone.sharedPatch.getValue(694163818), -1841335173);
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(21756) + ')');
      }
   }

   /**
    * Pops one int straight into the definition's intValue; unlike the string setters it does not
    * set the dirty flag.
    */
   static final void storeTypeValue(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, byte dummy) {
      try {
         definition.intValue = vm.intStack[--vm.intSp];
      } catch (RuntimeException exception) {
         throw ErrorHelper.wrapException(exception, StringTable.instance.getString(10025) + ')');
      }
   }
}
