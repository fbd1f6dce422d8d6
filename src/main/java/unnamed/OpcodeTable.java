/*
 * Holds a fixed set of opcode descriptors, each pairing an id with an arity, plus static handlers
 * that work on a ScriptVm's stacks. The descriptors are built once during class initialization:
 * opcode0 and opcode1 in their declarations and ids 2 to 159 in the static block, one per field,
 * each field named after the id it holds. Every handler wraps its work in the same try block, so
 * any RuntimeException, stack underflow included, is rethrown through ErrorHelper.wrapException
 * with a StringTable message followed by ')'.
 */
package unnamed;

public class OpcodeTable {

	/**
	 * Fields are declared in no id order; the static block assigns them by id.
	 */
	public static OpcodeTable opcode116;
	public static OpcodeTable opcode21;
	public static OpcodeTable opcode2;
	public static OpcodeTable opcode3;
	public static OpcodeTable opcode4;
	public static OpcodeTable opcode5;
	public static OpcodeTable opcode6;
	public static OpcodeTable opcode7;
	public static OpcodeTable opcode8;
	public static OpcodeTable opcode9;
	public static OpcodeTable opcode36;
	public static OpcodeTable opcode11;
	public static OpcodeTable opcode12;
	public static OpcodeTable opcode13;
	public static OpcodeTable opcode14;
	/**
	 * Arities range from -2 to 32; the negative values -1 and -2 are stored like any other, and
	 * nothing in this class interprets them.
	 */
	public int arity;
	public static OpcodeTable opcode16;
	public static OpcodeTable opcode17;
	public static OpcodeTable opcode18;
	public static OpcodeTable opcode135;
	public static OpcodeTable opcode20;
	public static OpcodeTable opcode44;
	public static OpcodeTable opcode22;
	public static OpcodeTable opcode23;
	public static OpcodeTable opcode24;
	public static OpcodeTable opcode25;
	public static OpcodeTable opcode26;
	public static OpcodeTable opcode27;
	public static OpcodeTable opcode91;
	public static OpcodeTable opcode29;
	public static OpcodeTable opcode30;
	public static OpcodeTable opcode31;
	public static OpcodeTable opcode114;
	public static OpcodeTable opcode33;
	public static OpcodeTable opcode47;
	public static OpcodeTable opcode35;
	public static OpcodeTable opcode19;
	/**
	 * For every instance created here this equals the number in the field's name.
	 */
	public int opcodeId;
	/**
	 * Never assigned in this class, so it keeps the default 0 unless other code sets it.
	 */
	static int OP_B;
	public static OpcodeTable opcode38;
	public static OpcodeTable opcode39;
	public static OpcodeTable opcode40;
	public static OpcodeTable opcode41;
	public static OpcodeTable opcode42;
	public static OpcodeTable opcode43;
	public static OpcodeTable opcode52;
	public static OpcodeTable opcode15;
	public static OpcodeTable opcode95;
	public static OpcodeTable opcode158;
	public static OpcodeTable opcode159;
	public static OpcodeTable opcode48;
	public static OpcodeTable opcode49;
	public static OpcodeTable opcode72;
	public static OpcodeTable opcode51;
	public static OpcodeTable opcode120;
	public static OpcodeTable opcode53;
	public static OpcodeTable opcode66;
	public static OpcodeTable opcode10;
	public static OpcodeTable opcode56;
	public static OpcodeTable opcode57;
	public static OpcodeTable opcode58;
	public static OpcodeTable opcode46;
	public static OpcodeTable opcode34;
	public static OpcodeTable opcode55;
	public static OpcodeTable opcode50;
	public static OpcodeTable opcode63;
	public static OpcodeTable opcode64;
	public static OpcodeTable opcode65;
	public static OpcodeTable opcode77;
	public static OpcodeTable opcode67;
	public static OpcodeTable opcode68;
	public static OpcodeTable opcode32;
	public static OpcodeTable opcode151;
	public static OpcodeTable opcode71;
	public static OpcodeTable opcode134;
	public static OpcodeTable opcode73;
	public static OpcodeTable opcode74;
	public static OpcodeTable opcode75;
	public static OpcodeTable opcode76;
	/**
	 * Java runs static initializers in textual order, so this and opcode1 exist before the static
	 * block below assigns the rest; until then those fields are null.
	 */
	public static OpcodeTable opcode0 = new OpcodeTable(0, -1);
	public static OpcodeTable opcode78;
	public static OpcodeTable opcode70;
	public static OpcodeTable opcode80;
	public static OpcodeTable opcode94;
	public static OpcodeTable opcode140;
	public static OpcodeTable opcode142;
	public static OpcodeTable opcode97;
	public static OpcodeTable opcode81;
	public static OpcodeTable opcode88;
	public static OpcodeTable opcode87;
	public static OpcodeTable opcode54;
	public static OpcodeTable opcode89;
	public static OpcodeTable opcode90;
	public static OpcodeTable opcode123;
	public static OpcodeTable opcode92;
	public static OpcodeTable opcode59;
	public static OpcodeTable opcode117;
	public static OpcodeTable opcode85;
	public static OpcodeTable opcode96;
	public static OpcodeTable opcode83;
	public static OpcodeTable opcode82;
	public static OpcodeTable opcode99;
	public static OpcodeTable opcode109;
	public static OpcodeTable opcode101;
	public static OpcodeTable opcode130;
	public static OpcodeTable opcode103;
	public static OpcodeTable opcode104;
	public static OpcodeTable opcode150;
	public static OpcodeTable opcode106;
	public static OpcodeTable opcode107;
	public static OpcodeTable opcode108;
	public static OpcodeTable opcode37;
	public static OpcodeTable opcode110;
	public static OpcodeTable opcode62;
	public static OpcodeTable opcode112;
	public static OpcodeTable opcode113;
	public static OpcodeTable opcode102;
	public static OpcodeTable opcode115;
	public static OpcodeTable opcode1 = new OpcodeTable(1, -1);
	public static OpcodeTable opcode100;
	public static OpcodeTable opcode118;
	public static OpcodeTable opcode119;
	public static OpcodeTable opcode84;
	public static OpcodeTable opcode121;
	public static OpcodeTable opcode122;
	public static OpcodeTable opcode143;
	public static OpcodeTable opcode124;
	public static OpcodeTable opcode125;
	public static OpcodeTable opcode126;
	public static OpcodeTable opcode127;
	public static OpcodeTable opcode128;
	public static OpcodeTable opcode129;
	public static OpcodeTable opcode45;
	public static OpcodeTable opcode131;
	public static OpcodeTable opcode132;
	public static OpcodeTable opcode133;
	public static OpcodeTable opcode28;
	public static OpcodeTable opcode69;
	public static OpcodeTable opcode136;
	public static OpcodeTable opcode137;
	public static OpcodeTable opcode138;
	public static OpcodeTable opcode139;
	public static OpcodeTable opcode86;
	public static OpcodeTable opcode141;
	public static OpcodeTable opcode105;
	public static OpcodeTable opcode93;
	public static OpcodeTable opcode144;
	public static OpcodeTable opcode145;
	public static OpcodeTable opcode146;
	public static OpcodeTable opcode147;
	public static OpcodeTable opcode148;
	public static OpcodeTable opcode149;
	public static OpcodeTable opcode79;
	public static OpcodeTable opcode61;
	public static OpcodeTable opcode152;
	public static OpcodeTable opcode153;
	public static OpcodeTable opcode154;
	public static OpcodeTable opcode155;
	public static OpcodeTable opcode156;
	public static OpcodeTable opcode157;
	public static OpcodeTable opcode60;
	public static OpcodeTable opcode98;
	public static OpcodeTable opcode111;

	static {
		// Arities repeat across ids, e.g. ids 5, 7, 23 and 37 all take 4, so an arity does not
		// identify an opcode; the largest here is 32, for id 143.
		opcode2 = new OpcodeTable(2, -2);
		opcode3 = new OpcodeTable(3, -1);
		opcode4 = new OpcodeTable(4, 19);
		opcode5 = new OpcodeTable(5, 4);
		opcode6 = new OpcodeTable(6, 1);
		opcode7 = new OpcodeTable(7, 4);
		opcode8 = new OpcodeTable(8, -1);
		opcode9 = new OpcodeTable(9, 6);
		opcode10 = new OpcodeTable(10, -1);
		opcode11 = new OpcodeTable(11, -2);
		opcode12 = new OpcodeTable(12, 1);
		opcode13 = new OpcodeTable(13, 2);
		opcode14 = new OpcodeTable(14, 23);
		opcode15 = new OpcodeTable(15, 1);
		opcode16 = new OpcodeTable(16, 0);
		opcode17 = new OpcodeTable(17, -2);
		opcode18 = new OpcodeTable(18, 0);
		opcode19 = new OpcodeTable(19, 2);
		opcode20 = new OpcodeTable(20, 16);
		opcode21 = new OpcodeTable(21, 6);
		opcode22 = new OpcodeTable(22, 10);
		opcode23 = new OpcodeTable(23, 4);
		opcode24 = new OpcodeTable(24, -1);
		opcode25 = new OpcodeTable(25, 1);
		opcode26 = new OpcodeTable(26, 8);
		opcode27 = new OpcodeTable(27, 28);
		opcode28 = new OpcodeTable(28, 7);
		opcode29 = new OpcodeTable(29, 9);
		opcode30 = new OpcodeTable(30, -1);
		opcode31 = new OpcodeTable(31, 8);
		opcode32 = new OpcodeTable(32, -1);
		opcode33 = new OpcodeTable(33, -1);
		opcode34 = new OpcodeTable(34, -2);
		opcode35 = new OpcodeTable(35, 0);
		opcode36 = new OpcodeTable(36, 29);
		opcode37 = new OpcodeTable(37, 4);
		opcode38 = new OpcodeTable(38, 6);
		opcode39 = new OpcodeTable(39, 19);
		opcode40 = new OpcodeTable(40, 12);
		opcode41 = new OpcodeTable(41, 6);
		opcode42 = new OpcodeTable(42, -2);
		opcode43 = new OpcodeTable(43, -1);
		opcode44 = new OpcodeTable(44, 6);
		opcode45 = new OpcodeTable(45, 2);
		opcode46 = new OpcodeTable(46, 4);
		opcode47 = new OpcodeTable(47, 8);
		opcode48 = new OpcodeTable(48, 10);
		opcode49 = new OpcodeTable(49, -1);
		opcode50 = new OpcodeTable(50, 5);
		opcode51 = new OpcodeTable(51, 2);
		opcode52 = new OpcodeTable(52, 11);
		opcode53 = new OpcodeTable(53, 20);
		opcode54 = new OpcodeTable(54, 10);
		opcode55 = new OpcodeTable(55, -2);
		opcode56 = new OpcodeTable(56, 6);
		opcode57 = new OpcodeTable(57, 25);
		opcode58 = new OpcodeTable(58, 2);
		opcode59 = new OpcodeTable(59, 0);
		opcode60 = new OpcodeTable(60, 0);
		opcode61 = new OpcodeTable(61, -1);
		opcode62 = new OpcodeTable(62, -2);
		opcode63 = new OpcodeTable(63, 6);
		opcode64 = new OpcodeTable(64, -2);
		opcode65 = new OpcodeTable(65, 7);
		opcode66 = new OpcodeTable(66, 0);
		opcode67 = new OpcodeTable(67, 0);
		opcode68 = new OpcodeTable(68, 8);
		opcode69 = new OpcodeTable(69, 1);
		opcode70 = new OpcodeTable(70, 6);
		opcode71 = new OpcodeTable(71, 9);
		opcode72 = new OpcodeTable(72, -2);
		opcode73 = new OpcodeTable(73, 4);
		opcode74 = new OpcodeTable(74, 6);
		opcode75 = new OpcodeTable(75, 1);
		opcode76 = new OpcodeTable(76, 9);
		opcode77 = new OpcodeTable(77, -2);
		opcode78 = new OpcodeTable(78, 0);
		opcode79 = new OpcodeTable(79, 14);
		opcode80 = new OpcodeTable(80, 6);
		opcode81 = new OpcodeTable(81, 6);
		opcode82 = new OpcodeTable(82, 1);
		opcode83 = new OpcodeTable(83, -1);
		opcode84 = new OpcodeTable(84, 6);
		opcode85 = new OpcodeTable(85, -2);
		opcode86 = new OpcodeTable(86, 22);
		opcode87 = new OpcodeTable(87, 3);
		opcode88 = new OpcodeTable(88, -2);
		opcode89 = new OpcodeTable(89, 2);
		opcode90 = new OpcodeTable(90, 12);
		opcode91 = new OpcodeTable(91, -1);
		opcode92 = new OpcodeTable(92, 1);
		opcode93 = new OpcodeTable(93, 3);
		opcode94 = new OpcodeTable(94, 17);
		opcode95 = new OpcodeTable(95, 0);
		opcode96 = new OpcodeTable(96, -2);
		opcode97 = new OpcodeTable(97, -2);
		opcode98 = new OpcodeTable(98, 2);
		opcode99 = new OpcodeTable(99, 10);
		opcode100 = new OpcodeTable(100, 10);
		opcode101 = new OpcodeTable(101, 8);
		opcode102 = new OpcodeTable(102, 8);
		opcode103 = new OpcodeTable(103, 8);
		opcode104 = new OpcodeTable(104, -1);
		opcode105 = new OpcodeTable(105, -2);
		opcode106 = new OpcodeTable(106, -1);
		opcode107 = new OpcodeTable(107, -1);
		opcode108 = new OpcodeTable(108, 3);
		opcode109 = new OpcodeTable(109, 4);
		opcode110 = new OpcodeTable(110, 3);
		opcode111 = new OpcodeTable(111, 3);
		opcode112 = new OpcodeTable(112, 5);
		opcode113 = new OpcodeTable(113, 25);
		opcode114 = new OpcodeTable(114, 6);
		opcode115 = new OpcodeTable(115, 5);
		opcode116 = new OpcodeTable(116, 6);
		opcode117 = new OpcodeTable(117, -2);
		opcode118 = new OpcodeTable(118, -1);
		opcode119 = new OpcodeTable(119, -2);
		opcode120 = new OpcodeTable(120, 6);
		opcode121 = new OpcodeTable(121, 8);
		opcode122 = new OpcodeTable(122, 8);
		opcode123 = new OpcodeTable(123, 4);
		opcode124 = new OpcodeTable(124, 8);
		opcode125 = new OpcodeTable(125, 5);
		opcode126 = new OpcodeTable(126, -2);
		opcode127 = new OpcodeTable(127, 10);
		opcode128 = new OpcodeTable(128, -1);
		opcode129 = new OpcodeTable(129, 4);
		opcode130 = new OpcodeTable(130, -2);
		opcode131 = new OpcodeTable(131, 0);
		opcode132 = new OpcodeTable(132, -2);
		opcode133 = new OpcodeTable(133, -2);
		opcode134 = new OpcodeTable(134, -1);
		opcode135 = new OpcodeTable(135, -2);
		opcode136 = new OpcodeTable(136, -1);
		opcode137 = new OpcodeTable(137, 5);
		opcode138 = new OpcodeTable(138, -2);
		opcode139 = new OpcodeTable(139, -1);
		opcode140 = new OpcodeTable(140, 8);
		opcode141 = new OpcodeTable(141, 2);
		opcode142 = new OpcodeTable(142, -2);
		opcode143 = new OpcodeTable(143, 32);
		opcode144 = new OpcodeTable(144, -2);
		opcode145 = new OpcodeTable(145, 0);
		opcode146 = new OpcodeTable(146, 6);
		opcode147 = new OpcodeTable(147, 1);
		opcode148 = new OpcodeTable(148, -2);
		opcode149 = new OpcodeTable(149, 2);
		opcode150 = new OpcodeTable(150, 2);
		opcode151 = new OpcodeTable(151, 3);
		opcode152 = new OpcodeTable(152, 10);
		opcode153 = new OpcodeTable(153, 0);
		opcode154 = new OpcodeTable(154, 3);
		opcode155 = new OpcodeTable(155, 8);
		opcode156 = new OpcodeTable(156, 3);
		opcode157 = new OpcodeTable(157, 5);
		opcode158 = new OpcodeTable(158, 3);
		opcode159 = new OpcodeTable(159, 1);
	}

	/**
	 * Package-private, so only code in this package can create descriptors; both values are stored
	 * as given with no range check.
	 */
	OpcodeTable(int opcodeId, int arity) {
		this.opcodeId = opcodeId;
		this.arity = arity;
	}

	/**
	 * Replaces the top two ints with one value from TileRenderer3.lookupValue, passing the deeper
	 * entry first and the top entry second.
	 */
	static final void combineTop(ScriptVm script, int unused) {
		try {
			// Pop two ints and push the combined result
			script.intSp -= 2;
			// Example: with intSp 5 the decrement leaves 3, leftVal is intStack[3] and rightVal
			// intStack[4]; the result is written to intStack[3] and intSp ends at 4, one lower
			// than before.
			int leftVal = script.intStack[script.intSp];
			int rightVal = script.intStack[script.intSp + 1];
			script.intStack[script.intSp++] = TileRenderer3.lookupValue(leftVal, rightVal, false, 1051533242);
		} catch (RuntimeException e) {
			// Each handler passes its own StringTable index for the wrapped message.
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22564) + ')');
		}
	}

	static final void addTop(ScriptVm script, byte dummy) {
		try {
			// Pop two ints and push their sum
			script.intSp -= 2;
			// If intSp was below 2 this index is negative and the exception is wrapped; intSp has
			// already been lowered by then.
			int leftVal = script.intStack[script.intSp];
			int rightVal = script.intStack[1 + script.intSp];
			// Java int addition wraps on overflow, e.g. Integer.MAX_VALUE plus 1 pushes
			// Integer.MIN_VALUE; the sum lands where leftVal was.
			script.intStack[script.intSp++] = rightVal + leftVal;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17915) + ')');
		}
	}

	/**
	 * Pops one int as a flag, then runs the owner2 process, the world view reset and the options
	 * save in that order before clearing Client2.ready.
	 */
	static final void endFrame(ScriptVm script, byte flag_copy) {
		try {
			// Only exactly 1 counts as enabled; 0, 2 or -1 all pass 0 to process.
			boolean enabled = script.intStack[--script.intSp] == 1;
			// process receives owner2's own state together with the 0 or 1 flag.
			IntState.owner2.process(IntState.owner2.state, enabled ? 1 : 0, -802327901);
			Client2.world.resetView(549218846);
			ScriptRuntime.saveOptions(656179282);
			// ready is cleared last, so an exception in an earlier step leaves it unchanged.
			Client2.ready = false;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12594) + ')');
		}
	}

	/**
	 * Pops a String off the object stack and sends it to the connection as a single int.
	 */
	static final void callStringMethod(ScriptVm script, byte unused) {
		try {
			int index = 0;
			// The cast throws ClassCastException if the top object is not a String, and that is
			// wrapped below like any other failure.
			String methodName = (String) script.objectStack[--script.objectSp];
			// When isInteger returns false, index keeps 0 and that 0 is still sent; when it
			// returns true, parseDecimal supplies the value.
			if (SettingDefaults.isInteger(methodName, 1423765975)) {
				index = ScriptOp2.parseDecimal(methodName, (short) 6366);
			}

			// The buffer is created against the connection's outputQueue and filled with the int
			// before enqueue is called, so the write has to come first.
			ViewLayout layout = Transform2.createBuffer(EntityType.type81, Client2.connection.outputQueue, (byte) 125);
			layout.renderer.writeInt(index, -1055367891);
			
			Client2.connection.enqueue(layout, (byte) -42);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18964) + ')');
		}
	}

	/**
	 * Calls the entry of the script's active scope.
	 * 
	 * @param script
	 *           Script to operate on
	 */
	static final void dispatchCall(ScriptVm script, int unused) {
		try {
			// useAlternate is read on each call to choose the scope; a null scope makes the next
			// line throw NullPointerException, which is wrapped below.
			ModelLookup scope = script.useAlternate ? script.alternateScope : script.defaultScope;
			ScriptVarOps.opSetFlag(scope.entry, scope.owner, script, (byte) 16);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12883) + ')');
		}
	}
}
