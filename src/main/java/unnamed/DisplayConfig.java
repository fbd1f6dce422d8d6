/*
 * Makes one instance for each type code from 1 to 125, created in declaration order when the class
 * initializes. It then gives some of those instances second names. Type codes are compared by
 * identity, because each code has exactly one instance and the aliases point to those same
 * objects. filteredModes and text are unrelated static holders that ride along.
 */
package unnamed;

/**
 * Type of a shader constant, one entry per type id that the shader definitions store. Also holds
 * the cached list of fullscreen display modes and a value of the lobby login reply.
 */
public class DisplayConfig {

    /**
     * The field's number always equals the typeCode passed in. There is no array or map over these
     * constants, so finding one by code means scanning the fields.
     */
    static DisplayConfig SLOT_TYPE_1 = new DisplayConfig(1);
    static DisplayConfig SLOT_TYPE_2 = new DisplayConfig(2);
    static DisplayConfig SLOT_TYPE_3 = new DisplayConfig(3);
    static DisplayConfig SLOT_TYPE_4 = new DisplayConfig(4);
    static DisplayConfig SLOT_TYPE_5 = new DisplayConfig(5);
    static DisplayConfig SLOT_TYPE_6 = new DisplayConfig(6);
    static DisplayConfig SLOT_TYPE_7 = new DisplayConfig(7);
    static DisplayConfig SLOT_TYPE_8 = new DisplayConfig(8);
    static DisplayConfig SLOT_TYPE_9 = new DisplayConfig(9);
    static DisplayConfig SLOT_TYPE_10 = new DisplayConfig(10);
    static DisplayConfig SLOT_TYPE_11 = new DisplayConfig(11);
    static DisplayConfig SLOT_TYPE_12 = new DisplayConfig(12);
    static DisplayConfig SLOT_TYPE_13 = new DisplayConfig(13);
    static DisplayConfig SLOT_TYPE_14 = new DisplayConfig(14);
    static DisplayConfig SLOT_TYPE_15 = new DisplayConfig(15);
    static DisplayConfig SLOT_TYPE_16 = new DisplayConfig(16);
    static DisplayConfig SLOT_TYPE_17 = new DisplayConfig(17);
    static DisplayConfig SLOT_TYPE_18 = new DisplayConfig(18);
    static DisplayConfig SLOT_TYPE_19 = new DisplayConfig(19);
    static DisplayConfig SLOT_TYPE_20 = new DisplayConfig(20);
    static DisplayConfig SLOT_TYPE_21 = new DisplayConfig(21);
    static DisplayConfig SLOT_TYPE_22 = new DisplayConfig(22);
    static DisplayConfig SLOT_TYPE_23 = new DisplayConfig(23);
    static DisplayConfig SLOT_TYPE_24 = new DisplayConfig(24);
    static DisplayConfig SLOT_TYPE_25 = new DisplayConfig(25);
    static DisplayConfig SLOT_TYPE_26 = new DisplayConfig(26);
    static DisplayConfig SLOT_TYPE_27 = new DisplayConfig(27);
    static DisplayConfig SLOT_TYPE_28 = new DisplayConfig(28);
    static DisplayConfig SLOT_TYPE_29 = new DisplayConfig(29);
    static DisplayConfig SLOT_TYPE_30 = new DisplayConfig(30);
    static DisplayConfig SLOT_TYPE_31 = new DisplayConfig(31);
    static DisplayConfig SLOT_TYPE_32 = new DisplayConfig(32);
    static DisplayConfig SLOT_TYPE_33 = new DisplayConfig(33);
    static DisplayConfig SLOT_TYPE_34 = new DisplayConfig(34);
    static DisplayConfig SLOT_TYPE_35 = new DisplayConfig(35);
    static DisplayConfig SLOT_TYPE_36 = new DisplayConfig(36);
    static DisplayConfig SLOT_TYPE_37 = new DisplayConfig(37);
    static DisplayConfig SLOT_TYPE_38 = new DisplayConfig(38);
    static DisplayConfig SLOT_TYPE_39 = new DisplayConfig(39);
    static DisplayConfig SLOT_TYPE_40 = new DisplayConfig(40);
    static DisplayConfig SLOT_TYPE_41 = new DisplayConfig(41);
    static DisplayConfig SLOT_TYPE_42 = new DisplayConfig(42);
    static DisplayConfig SLOT_TYPE_43 = new DisplayConfig(43);
    static DisplayConfig SLOT_TYPE_44 = new DisplayConfig(44);
    static DisplayConfig SLOT_TYPE_45 = new DisplayConfig(45);
    static DisplayConfig SLOT_TYPE_46 = new DisplayConfig(46);
    static DisplayConfig SLOT_TYPE_47 = new DisplayConfig(47);
    static DisplayConfig SLOT_TYPE_48 = new DisplayConfig(48);
    static DisplayConfig SLOT_TYPE_49 = new DisplayConfig(49);
    static DisplayConfig SLOT_TYPE_50 = new DisplayConfig(50);
    static DisplayConfig SLOT_TYPE_51 = new DisplayConfig(51);
    static DisplayConfig SLOT_TYPE_52 = new DisplayConfig(52);
    static DisplayConfig SLOT_TYPE_53 = new DisplayConfig(53);
    static DisplayConfig SLOT_TYPE_54 = new DisplayConfig(54);
    static DisplayConfig SLOT_TYPE_55 = new DisplayConfig(55);
    static DisplayConfig SLOT_TYPE_56 = new DisplayConfig(56);
    static DisplayConfig SLOT_TYPE_57 = new DisplayConfig(57);
    static DisplayConfig SLOT_TYPE_58 = new DisplayConfig(58);
    static DisplayConfig SLOT_TYPE_59 = new DisplayConfig(59);
    static DisplayConfig SLOT_TYPE_60 = new DisplayConfig(60);
    static DisplayConfig SLOT_TYPE_61 = new DisplayConfig(61);
    static DisplayConfig SLOT_TYPE_62 = new DisplayConfig(62);
    static DisplayConfig SLOT_TYPE_63 = new DisplayConfig(63);
    static DisplayConfig SLOT_TYPE_64 = new DisplayConfig(64);
    static DisplayConfig SLOT_TYPE_65 = new DisplayConfig(65);
    static DisplayConfig SLOT_TYPE_66 = new DisplayConfig(66);
    static DisplayConfig SLOT_TYPE_67 = new DisplayConfig(67);
    static DisplayConfig SLOT_TYPE_68 = new DisplayConfig(68);
    static DisplayConfig SLOT_TYPE_69 = new DisplayConfig(69);
    static DisplayConfig SLOT_TYPE_70 = new DisplayConfig(70);
    static DisplayConfig SLOT_TYPE_71 = new DisplayConfig(71);
    static DisplayConfig SLOT_TYPE_72 = new DisplayConfig(72);
    static DisplayConfig SLOT_TYPE_73 = new DisplayConfig(73);
    static DisplayConfig SLOT_TYPE_74 = new DisplayConfig(74);
    static DisplayConfig SLOT_TYPE_75 = new DisplayConfig(75);
    static DisplayConfig SLOT_TYPE_76 = new DisplayConfig(76);
    static DisplayConfig SLOT_TYPE_77 = new DisplayConfig(77);
    static DisplayConfig SLOT_TYPE_78 = new DisplayConfig(78);
    static DisplayConfig SLOT_TYPE_79 = new DisplayConfig(79);
    static DisplayConfig SLOT_TYPE_80 = new DisplayConfig(80);
    static DisplayConfig SLOT_TYPE_81 = new DisplayConfig(81);
    static DisplayConfig SLOT_TYPE_82 = new DisplayConfig(82);
    static DisplayConfig SLOT_TYPE_83 = new DisplayConfig(83);
    static DisplayConfig SLOT_TYPE_84 = new DisplayConfig(84);
    static DisplayConfig SLOT_TYPE_85 = new DisplayConfig(85);
    static DisplayConfig SLOT_TYPE_86 = new DisplayConfig(86);
    static DisplayConfig SLOT_TYPE_87 = new DisplayConfig(87);
    static DisplayConfig SLOT_TYPE_88 = new DisplayConfig(88);
    static DisplayConfig SLOT_TYPE_89 = new DisplayConfig(89);
    static DisplayConfig SLOT_TYPE_90 = new DisplayConfig(90);
    static DisplayConfig SLOT_TYPE_91 = new DisplayConfig(91);
    static DisplayConfig SLOT_TYPE_92 = new DisplayConfig(92);
    static DisplayConfig SLOT_TYPE_93 = new DisplayConfig(93);
    static DisplayConfig SLOT_TYPE_94 = new DisplayConfig(94);
    static DisplayConfig SLOT_TYPE_95 = new DisplayConfig(95);
    static DisplayConfig SLOT_TYPE_96 = new DisplayConfig(96);
    static DisplayConfig SLOT_TYPE_97 = new DisplayConfig(97);
    static DisplayConfig SLOT_TYPE_98 = new DisplayConfig(98);
    static DisplayConfig SLOT_TYPE_99 = new DisplayConfig(99);
    static DisplayConfig SLOT_TYPE_100 = new DisplayConfig(100);
    static DisplayConfig SLOT_TYPE_101 = new DisplayConfig(101);
    static DisplayConfig SLOT_TYPE_102 = new DisplayConfig(102);
    static DisplayConfig SLOT_TYPE_103 = new DisplayConfig(103);
    static DisplayConfig SLOT_TYPE_104 = new DisplayConfig(104);
    static DisplayConfig SLOT_TYPE_105 = new DisplayConfig(105);
    static DisplayConfig SLOT_TYPE_106 = new DisplayConfig(106);
    static DisplayConfig SLOT_TYPE_107 = new DisplayConfig(107);
    static DisplayConfig SLOT_TYPE_108 = new DisplayConfig(108);
    static DisplayConfig SLOT_TYPE_109 = new DisplayConfig(109);
    static DisplayConfig SLOT_TYPE_110 = new DisplayConfig(110);
    static DisplayConfig SLOT_TYPE_111 = new DisplayConfig(111);
    static DisplayConfig SLOT_TYPE_112 = new DisplayConfig(112);
    static DisplayConfig SLOT_TYPE_113 = new DisplayConfig(113);
    static DisplayConfig SLOT_TYPE_114 = new DisplayConfig(114);
    static DisplayConfig SLOT_TYPE_115 = new DisplayConfig(115);
    static DisplayConfig SLOT_TYPE_116 = new DisplayConfig(116);
    static DisplayConfig SLOT_TYPE_117 = new DisplayConfig(117);
    static DisplayConfig SLOT_TYPE_118 = new DisplayConfig(118);
    static DisplayConfig SLOT_TYPE_119 = new DisplayConfig(119);
    static DisplayConfig SLOT_TYPE_120 = new DisplayConfig(120);
    static DisplayConfig SLOT_TYPE_121 = new DisplayConfig(121);
    static DisplayConfig SLOT_TYPE_122 = new DisplayConfig(122);
    static DisplayConfig SLOT_TYPE_123 = new DisplayConfig(123);
    static DisplayConfig SLOT_TYPE_124 = new DisplayConfig(124);
    static DisplayConfig SLOT_TYPE_125 = new DisplayConfig(125);

    /**
     * Where these stand among the 125 ids is not shown by the code; they are placed by the register
     * counts that ShaderConstants.isReady gives each type code.
     */
    static DisplayConfig FLOAT1 = SLOT_TYPE_1;
    /**
     * An alias is the same object as its target, so FLOAT2 == SLOT_TYPE_80 is true. Re-pointing an
     * alias changes the type code that every user of that alias sees.
     */
    static DisplayConfig FLOAT2 = SLOT_TYPE_80;
    static DisplayConfig FLOAT3 = SLOT_TYPE_82;
    static DisplayConfig FLOAT4 = SLOT_TYPE_104;
    static DisplayConfig MAT2X4 = SLOT_TYPE_122;
    static DisplayConfig MAT4 = SLOT_TYPE_91;
    /**
     * Static fields initialize top to bottom, so every alias must stay below the constant it
     * names. Moved above it, the alias would read null.
     */
    static DisplayConfig INT1 = SLOT_TYPE_3;

    /**
     * The array type: a definition of this type also stores its element type and element count.
     */
    static DisplayConfig FLOAT_ARRAY = SLOT_TYPE_4;

    /**
     * Null until it is assigned from outside this class.
     */
    static Offset[] filteredModes;
    /**
     * An int that starts at 0 and is not set anywhere in this class.
     */
    static int text;

    /**
     * Set only by the constructor. It is not final, though, so other code could still change it.
     */
    int typeCode;

    /**
     * Takes any value without checks. Building a second instance with an existing code would give
     * an object that is not == to the constant of that code.
     */
    DisplayConfig(int typeCode) {
        this.typeCode = typeCode;
    }
}
