/*
 * Declares an abstract matcher/applier type with four abstract methods and a table of opcode ints
 * whose values match their names. The static helpers are separate from it. opFindIndex and
 * opFormatString read and write the ScriptVm stacks. opCheckFlag forwards only type-4 definitions.
 * drawFrame draws a filled box with an inner header band and an outline below it.
 */
package unnamed;

public abstract class ScriptOps12 {

	static int OP_34 = 34;
	static int OP_1 = 1;
	static int OP_2 = 2;
	static int OP_3 = 3;
	static int OP_64 = 64;
	static int OP_5 = 5;
	static int OP_6 = 6;
	static int OP_7 = 7;
	static int OP_38 = 38;
	static int OP_9 = 9;
	static int OP_65 = 65;
	static int OP_11 = 11;
	static int OP_12 = 12;
	static int OP_68 = 68;
	static int OP_13 = 13;
	static int OP_18 = 18;
	static int OP_19 = 19;
	static int OP_20 = 20;
	static int OP_100 = 100;
	static int OP_22 = 22;
	public static int OP_84 = 84;
	static int OP_24 = 24;
	static int OP_25 = 25;
	static int OP_26 = 26;
	static int OP_27 = 27;
	static int OP_71 = 71;
	static int OP_33 = 33;
	static int OP_55 = 55;
	static int OP_32 = 32;
	static int OP_90 = 90;
	static int OP_37 = 37;
	public static int OP_101 = 101;
	public static int OP_86 = 86;
	static int OP_40 = 40;
	static int OP_41 = 41;
	static int OP_42 = 42;
	static int OP_43 = 43;
	static int OP_48 = 48;
	static int OP_49 = 49;
	static int OP_50 = 50;
	static int OP_74 = 74;
	static int OP_52 = 52;
	static int OP_53 = 53;
	static int OP_10 = 10;
	static int OP_4 = 4;
	static int OP_56 = 56;
	static int OP_57 = 57;
	static int OP_58 = 58;
	static int OP_39 = 39;
	static int OP_54 = 54;
	static int OP_8 = 8;
	public static int OP_67 = 67;
	static int OP_17 = 17;
	static int OP_35 = 35;
	static int OP_70 = 70;
	static int OP_69 = 69;
	static int OP_98 = 98;
	static int OP_73 = 73;
	public static int OP_80 = 80;
	public static int OP_81 = 81;
	public static int OP_82 = 82;
	static int OP_83 = 83;
	static int OP_23 = 23;
	public static int OP_85 = 85;
	static int OP_51 = 51;
	static int OP_59 = 59;
	static int OP_36 = 36;
	static int OP_28 = 28;
	static int OP_87 = 87;
	static int OP_88 = 88;
	static int OP_89 = 89;
	static int OP_21 = 21;
	static int OP_91 = 91;
	public static int OP_96 = 96;
	public static int OP_97 = 97;
	public static int OP_66 = 66;
	static int OP_99 = 99;
	static int OP_16 = 16;
	static int OP_72 = 72;
	public static int OP_102 = 102;
	public static int OP_103 = 103;
	public static int OP_104 = 104;
	public static int OP_105 = 105;

	public abstract boolean matches(int id, int value);

	public abstract OpResult getResult(byte type);

	public abstract void apply(int value);

	public abstract void reset(int value);

	/**
	 * Pushes the index of the first filtered display mode whose x equals
	 * GameStateController.instanceCount and whose z equals EntryTable.counter. It pushes -1 when
	 * nothing matches or debugging is off. No values are popped.
	 */
	static final void opFindIndex(ScriptVm vm, int unused) {
		try {
			int instanceCount = GameStateController.instanceCount;
			int counter = EntryTable.counter;
			int index = -1;
			if(DebugFlags.enabled) {
				Offset[] modes = ScriptHelpers4.getFilteredDisplayModes((byte)-2);

				// The break keeps the first match when several modes have the same x and z.
				for(int i = 0; i < modes.length; ++i) {
					Offset mode = modes[i];
					if(instanceCount == mode.x && mode.z == counter) {
						index = i;
						break;
					}
				}
			}

			vm.intStack[vm.intSp++] = index;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17173) + ')');
		}
	}

	static final void opCheckFlag(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int unused) {
		try {
			// Any other type leaves both stacks untouched.
			if(4 == definition.type) {
				Config.applyWidgetOp(definition, group, vm, (short)8629);
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11333) + ')');
		}
	}

	/**
	 * Fills the frame, then a 16-pixel band one pixel inside the top, then outlines from y+18 down
	 * to the last inner row. With height 40 the outline covers 21 rows, ending at y+38. Width must be at
	 * least 2 and height at least 19 to keep the inner sizes non-negative.
	 */
	static final void drawFrame(RasterContext context, int x, int y, int width, int height, int outerColor, int innerColor, byte unused) {
		try {
			// The fill must come first, because the band and the outline are drawn over it in
			// innerColor.
			context.drawSprite(x, y, width, height, outerColor, (byte)7);
			context.drawSprite(1 + x, 1 + y, width - 2, 16, innerColor, (byte)7);
			context.drawBorder(1 + x, 18 + y, width - 2, height - 19, innerColor, -1588493317);

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16231) + ')');
		}
	}

	static final void opFormatString(ScriptVm vm, byte unused) {
		try {
			// The string is popped from the object stack before the two ints. width is the deeper
			// int slot and fontId the top one.
			String text = (String)vm.objectStack[--vm.objectSp];
			vm.intSp -= 2;
			int width = vm.intStack[vm.intSp];
			int fontId = vm.intStack[vm.intSp + 1];
			TextMetrics metrics = PoolNode.loadArchive(MapObjectDef.sharedSprite, fontId, 0, (byte)49);
			// Net effect: one object and two ints popped, one int pushed.
			vm.intStack[vm.intSp++] = metrics.maxLineWidth(text, width, ParticleLoader.pixelBuffers, -1274509130);

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10319) + ')');
		}
	}

	ScriptOps12() {
	}

}
