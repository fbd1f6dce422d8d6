/*
 * Holds a large set of setting objects, each created with a back reference to this context, and
 * saves and restores them as a versioned byte record. serialize writes currentVersion and then one
 * byte per primary setting. readState reverses this: it reads the legacy layout for versions below
 * minVersion, falls back to defaults for versions above currentVersion, and otherwise reads the
 * current layout with some fields gated by version. Each load path then runs initFields(false) or
 * initFields(true) to fill in any field not yet set. Every load path, and each process call, ends
 * with resetAll, which asks every setting to validate or clamp itself.
 */
package unnamed;

public class ScriptContext extends CacheNode {

    /**
     * Primary half of a pair: linkedSecondary is never serialized and is rebuilt from this value.
     */
    public LinkedSetting linkedPrimary;
    /**
     * Oldest version readState reads with the current layout.
     */
    static int minVersion = 23;
    public static int maxEntries = 245;
    public static int maxBlocks = 500;
    public TimeWidget timeWidget;
    public SpotRenderer spotRenderer;
    public ModeSetting2 modeSetting2Primary;
    public ModeSetting2 modeSetting2Secondary;
    public ScriptSwitch scriptSwitch;
    public ByteSetting byteSetting;
    public ClampedInt clampedPrimary;
    public ComponentView componentView;
    public SimpleLevel simpleLevel;
    public ModeSetting modeSetting;
    public StateCounter stateCounter;
    public TierSlot tierSlot;
    /**
     * The initial buffer capacity used in serialize.
     */
    static int defaultCapacity = 40;
    public StateValue stateValue;
    public SlotCounter slotCounter;
    /**
     * Built in each constructor from GameApplet.maxMemoryMb, GameApplet.processorCount and a check
     * on Engine2.label; getCache returns it.
     */
    ModelInfo cache;
    public ModeState modeState;
    public ModeSetting3 modeSetting3Primary;
    public ModeSetting3 modeSetting3Secondary;
    public OptionalSetting optionalSetting;
    public ToggleWidget toggleWidget;
    /**
     * The display mode passed in by the constructor; getContext returns it.
     */
    DisplayMode2 context;
    public IntState intState;
    public ToggleComponent togglePrimary;
    public ToggleComponent toggleSecondary;
    public ZoneUpdateDispatcher zoneDispatcher;
    public StateController stateController;
    public LinkedSetting linkedSecondary;
    public ExtraSetting extraSetting;
    public RouteFinder routeFinder;
    public ModeConstants modeConstants;
    public TagSlot tagSlot;
    public ValueHolder valueHolder;
    public ScriptConditions scriptConditions;
    public RangeSetting rangeSetting;
    public ClampedInt clampedSecondary;
    public ClampedInt clampedTertiary;
    public ClampedInt clampedQuaternary;
    /**
     * Newest version understood, and the version serialize writes.
     */
    static int currentVersion = 27;
    public BinaryState binaryState;
    public ClampedInt clampedQuinary;

    /**
     * Calls one validation or clamp method on each setting field in a fixed order. It dereferences
     * every field, so each one must be non-null first, which initFields guarantees on every path
     * in readState and in the first constructor.
     */
    private final void resetAll(short guard) {
        try {
            // Both halves of each primary and secondary pair are validated separately here, even
            // though the secondary was created from the primary's value.
            this.modeSetting2Primary.clampMode((byte) 52);
            this.modeSetting2Secondary.clampMode((byte) 99);
            this.scriptSwitch.update(-537563818);
            this.byteSetting.validate((byte) 61);
            this.tierSlot.clampLevel((byte) -6);
            this.componentView.clampState((byte) -33);
            this.simpleLevel.clampLevel(1954264806);
            this.modeSetting.refreshState((byte) -91);
            this.stateController.updateState(-921904225);
            this.timeWidget.checkState(67108864);
            this.intState.validate((byte) -33);
            this.stateValue.normalizeState(-2119597982);
            this.rangeSetting.validate(-801698141);
            this.spotRenderer.ensureValidState(-879410912);
            this.modeState.validateState(1352488412);
            this.modeSetting3Primary.validateMode(1996990972);
            this.modeSetting3Secondary.validateMode(1853645608);
            this.optionalSetting.validate((short) 769);
            this.toggleWidget.clamp((short) -142);
            this.slotCounter.updateState(-1894585587);
            this.stateCounter.tick(1466344729);
            this.togglePrimary.clampState((byte) 28);
            this.toggleSecondary.clampState((byte) -80);
            this.zoneDispatcher.refreshState(-500168009);
            this.linkedPrimary.validate(1079042483);
            this.linkedSecondary.validate(1079042483);
            this.extraSetting.validate(1430761433);
            this.routeFinder.validateState(-604043841);
            this.modeConstants.ensureValid(316051104);
            this.tagSlot.clearState(-2131884322);
            this.valueHolder.normalize((byte) -88);
            this.scriptConditions.updateState(1691541488);
            this.clampedPrimary.clampValue((byte) -23);
            this.clampedSecondary.clampValue((byte) -24);
            this.clampedTertiary.clampValue((byte) -13);
            this.clampedQuaternary.clampValue((byte) -1);
            this.clampedQuinary.clampValue((byte) -15);
            this.binaryState.normalizeState((byte) 124);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1998) + ')');
        }
    }

    /**
     * With reset set to true, every setting is recreated with its default constructor. With reset
     * set to false, only null fields are created, so values already read from a buffer are kept.
     */
    private final void initFields(boolean reset, int guard) {
        try {
            if (reset || this.modeSetting2Primary == null) {
                this.modeSetting2Primary = new ModeSetting2(this);
            }

            if (reset || this.modeSetting2Secondary == null) {
                // The secondary copies the primary's current mode, so the primary must be assigned
                // first; this ordering repeats for the modeSetting3, toggle and linked pairs
                // below.
                this.modeSetting2Secondary = new ModeSetting2(this.modeSetting2Primary.getMode(-2009967400), this);
            }

            if (reset || this.scriptSwitch == null) {
                this.scriptSwitch = new ScriptSwitch(this);
            }

            if (reset || this.byteSetting == null) {
                this.byteSetting = new ByteSetting(this);
            }

            if (reset || this.tierSlot == null) {
                this.tierSlot = new TierSlot(this);
            }

            if (reset || this.componentView == null) {
                this.componentView = new ComponentView(this);
            }

            if (reset || this.simpleLevel == null) {
                this.simpleLevel = new SimpleLevel(this);
            }

            if (reset || this.modeSetting == null) {
                this.modeSetting = new ModeSetting(this);
            }

            if (reset || this.stateController == null) {
                this.stateController = new StateController(this);
            }

            if (reset || this.timeWidget == null) {
                this.timeWidget = new TimeWidget(this);
            }

            if (reset || this.intState == null) {
                this.intState = new IntState(this);
            }

            if (reset || this.stateValue == null) {
                this.stateValue = new StateValue(this);
            }

            if (reset || this.rangeSetting == null) {
                this.rangeSetting = new RangeSetting(this);
            }

            if (reset || this.spotRenderer == null) {
                this.spotRenderer = new SpotRenderer(this);
            }

            if (reset || this.modeState == null) {
                this.modeState = new ModeState(this);
            }

            if (reset || this.modeSetting3Primary == null) {
                this.modeSetting3Primary = new ModeSetting3(this);
            }

            if (reset || this.modeSetting3Secondary == null) {
                this.modeSetting3Secondary = new ModeSetting3(this.modeSetting3Primary.getMode(-2013953489), this);
            }

            if (reset || this.optionalSetting == null) {
                this.optionalSetting = new OptionalSetting(this);
            }

            if (reset || this.toggleWidget == null) {
                this.toggleWidget = new ToggleWidget(this);
            }

            if (reset || this.slotCounter == null) {
                this.slotCounter = new SlotCounter(this);
            }

            if (reset || this.stateCounter == null) {
                this.stateCounter = new StateCounter(this);
            }

            if (reset || this.togglePrimary == null) {
                this.togglePrimary = new ToggleComponent(this);
            }

            if (reset || this.toggleSecondary == null) {
                // When reset is false and only the secondary is null, the secondary takes the
                // value the primary already holds, which may be a value read from the buffer.
                this.toggleSecondary = new ToggleComponent(this.togglePrimary.getCurrentValue(-1476305765), this);
            }

            if (reset || this.zoneDispatcher == null) {
                this.zoneDispatcher = new ZoneUpdateDispatcher(this);
            }

            if (reset || this.linkedPrimary == null) {
                this.linkedPrimary = new LinkedSetting(this);
            }

            if (reset || this.linkedSecondary == null) {
                this.linkedSecondary = new LinkedSetting(this.linkedPrimary.getValue((byte) 55), this);
            }

            if (reset || this.extraSetting == null) {
                this.extraSetting = new ExtraSetting(this);
            }

            if (reset || this.routeFinder == null) {
                this.routeFinder = new RouteFinder(this);
            }

            if (reset || this.modeConstants == null) {
                this.modeConstants = new ModeConstants(this);
            }

            if (reset || this.tagSlot == null) {
                this.tagSlot = new TagSlot(this);
            }

            if (reset || this.valueHolder == null) {
                this.valueHolder = new ValueHolder(this);
            }

            if (reset || this.scriptConditions == null) {
                this.scriptConditions = new ScriptConditions(this);
            }

            if (reset || this.clampedPrimary == null) {
                this.clampedPrimary = new ClampedInt(this);
            }

            if (reset || this.clampedSecondary == null) {
                this.clampedSecondary = new ClampedInt(this);
            }

            if (reset || this.clampedTertiary == null) {
                this.clampedTertiary = new ClampedInt(this);
            }

            if (reset || this.clampedQuaternary == null) {
                this.clampedQuaternary = new ClampedInt(this);
            }

            if (reset || this.clampedQuinary == null) {
                this.clampedQuinary = new ClampedInt(this);
            }

            if (reset || this.binaryState == null) {
                this.binaryState = new BinaryState(this);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8261) + ')');
        }
    }

    // Reads the older (pre-23) layout, where each field depends on the stored version.
    private final void readVersioned(PacketBuffer buffer, int version, int guard) {
        try {
            this.byteSetting = new ByteSetting(buffer.readUnsignedByte(), this);
            // Skipped bytes, and values read but not stored, still advance the position, so every
            // later field is read from its correct offset.
            buffer.position++;
            // The stored byte is offset by one, so a stored 0 becomes mode 1.
            this.modeSetting3Primary = new ModeSetting3(buffer.readUnsignedByte() + 1, this);
            this.timeWidget = new TimeWidget(buffer.readUnsignedByte(), this);
            buffer.position++;
            this.intState = new IntState(buffer.readUnsignedByte(), this);
            this.simpleLevel = new SimpleLevel(buffer.readUnsignedByte(), this);
            buffer.readUnsignedByte();
            this.slotCounter = new SlotCounter(buffer.readUnsignedByte(), this);
            int firstRange = buffer.readUnsignedByte();
            int secondRange = 0;
            if (version >= 17) {
                secondRange = buffer.readUnsignedByte();
            }

            // The larger of the two range bytes wins; for example, 3 and 5 give 5. Before version
            // 17 only one byte exists, and secondRange stays 0.
            this.rangeSetting = new RangeSetting(firstRange > secondRange ? firstRange : secondRange, this);
            boolean firstFlag;
            // secondFlag starts true and is replaced only from version 17 on. For any earlier
            // version the OR below therefore always gives 1, and a 0 is possible only when both
            // version 17 bytes differ from 1.
            boolean secondFlag = true;
            if (version >= 2) {
                firstFlag = buffer.readUnsignedByte() == 1;
                if (version >= 17) {
                    secondFlag = buffer.readUnsignedByte() == 1;
                }
            } else {
                // Version 0 stores two flag bytes, and only the first is used.
                firstFlag = buffer.readUnsignedByte() == 1;
                buffer.readUnsignedByte();
            }

            this.stateValue = new StateValue(firstFlag | secondFlag ? 1 : 0, this);

            this.zoneDispatcher = new ZoneUpdateDispatcher(buffer.readUnsignedByte(), this);
            this.modeSetting = new ModeSetting(buffer.readUnsignedByte(), this);
            this.modeSetting2Primary = new ModeSetting2(buffer.readUnsignedByte(), this);
            this.binaryState = new BinaryState(buffer.readUnsignedByte(), this);
            this.clampedPrimary = new ClampedInt(buffer.readUnsignedByte(), this);
            if (version >= 20) {
                this.clampedTertiary = new ClampedInt(buffer.readUnsignedByte(), this);
            } else {
                // Before version 20 there is no byte for the tertiary value, so it copies the
                // primary value just read.
                this.clampedTertiary = new ClampedInt(this.clampedPrimary.getValue(-2142505283), this);
            }

            this.clampedQuaternary = new ClampedInt(buffer.readUnsignedByte(), this);
            this.clampedSecondary = new ClampedInt(buffer.readUnsignedByte(), this);
            if (version >= 21) {
                this.clampedQuinary = new ClampedInt(buffer.readUnsignedByte(), this);
            } else {
                // Before version 21 the quinary value copies the quaternary value in the same way.
                this.clampedQuinary = new ClampedInt(this.clampedQuaternary.getValue(-2141789529), this);
            }

            if (version >= 1) {
                // The two unsigned shorts that exist from version 1 on are read and discarded to
                // keep the position aligned.
                buffer.readUnsignedShort();
                buffer.readUnsignedShort();
            }

            // Versions 3, 4 and 5 store one extra byte, which is skipped.
            if (version >= 3 && version < 6) {
                buffer.readUnsignedByte();
            }

            if (version >= 4) {
                this.modeState = new ModeState(buffer.readUnsignedByte(), this);
            }

            // An int that every legacy version contains is read and discarded here.
            buffer.readInt(-17);
            if (version >= 6) {
                this.linkedPrimary = new LinkedSetting(buffer.readUnsignedByte(), this);
            }

            if (version >= 7) {
                this.valueHolder = new ValueHolder(buffer.readUnsignedByte(), this);
            }

            if (version >= 8) {
                buffer.readUnsignedByte();
            }

            if (version >= 9) {
                this.tierSlot = new TierSlot(buffer.readUnsignedByte(), this);
            }

            if (version >= 10) {
                this.scriptSwitch = new ScriptSwitch(buffer.readUnsignedByte(), this);
            }

            if (version >= 11) {
                this.extraSetting = new ExtraSetting(buffer.readUnsignedByte(), this);
            }

            // From version 12 on, a second byte replaces the intState that was read near the start
            // of this method.
            if (version >= 12) {
                this.intState = new IntState(buffer.readUnsignedByte(), this);
            }

            if (version >= 13) {
                this.stateController = new StateController(buffer.readUnsignedByte(), this);
            }

            if (version >= 14) {
                this.togglePrimary = new ToggleComponent(buffer.readUnsignedByte(), this);
            }

            if (version >= 15) {
                this.modeConstants = new ModeConstants(buffer.readUnsignedByte(), this);
            }

            if (version >= 16) {
                this.stateCounter = new StateCounter(buffer.readUnsignedByte(), this);
            }

            if (version >= 18) {
                this.routeFinder = new RouteFinder(buffer.readUnsignedByte(), this);
            }

            if (version >= 19) {
                this.optionalSetting = new OptionalSetting(buffer.readUnsignedByte(), this);
            }

            if (version >= 22) {
                this.tagSlot = new TagSlot(buffer.readUnsignedByte(), this);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8268) + ')');
        }
    }

    public final void process(ToggleComponent toggle, boolean enabled, int guard) {
        try {
            // After the toggle changes, every setting is revalidated through resetAll; the other
            // process overload does the same after refreshing an operand.
            toggle.setEnabled(enabled, 987947106);
            this.resetAll((short) -12304);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1991) + ')');
        }
    }

    public final void process(ScriptOperand operand, int value, int guard) {
        try {
            operand.refresh(value, -1130882310);
            this.resetAll((short) -7745);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2353) + ')');
        }
    }

    public final DisplayMode2 getContext(byte guard) {
        try {
            return this.context;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2129) + ')');
        }
    }

    /**
     * The byte order must match the current-layout branch of readState exactly. Secondary settings
     * are not written, because readState rebuilds them from their primaries.
     */
    public final PacketBuffer serialize(int guard) {
        try {
            // The 36 bytes written below, meaning the version plus 35 values, fit within the
            // initial capacity of 40.
            PacketBuffer buffer = new PacketBuffer(defaultCapacity);
            buffer.writeByte(currentVersion);
            buffer.writeByte(this.modeSetting2Primary.getMode(-263957055));
            buffer.writeByte(this.scriptSwitch.getState(-1699421232));
            buffer.writeByte(this.byteSetting.getValue(434246407));
            buffer.writeByte(this.tierSlot.getLevel(-369768513));
            buffer.writeByte(this.componentView.getState((byte) 23));
            buffer.writeByte(this.simpleLevel.getLevel(1995968381));
            buffer.writeByte(this.modeSetting.getState(-521957289));
            buffer.writeByte(this.stateController.getState(1089456139));
            buffer.writeByte(this.timeWidget.getState(-952901154));
            buffer.writeByte(this.intState.getState((byte) -44));
            buffer.writeByte(this.stateValue.getState(-1895382088));
            buffer.writeByte(this.rangeSetting.getValue(79813518));
            buffer.writeByte(this.spotRenderer.getState((byte) 124));
            buffer.writeByte(this.modeState.getState(-487880226));
            buffer.writeByte(this.modeSetting3Primary.getMode(-2013953489));
            buffer.writeByte(this.optionalSetting.getValue(-1747444886));
            buffer.writeByte(this.toggleWidget.getLevel(-1741518508));
            buffer.writeByte(this.slotCounter.getState(-1354329238));
            buffer.writeByte(this.stateCounter.getValue(1872936450));
            buffer.writeByte(this.togglePrimary.getCurrentValue(-605734712));
            // A fixed zero byte fills a slot that readState reads and discards after
            // togglePrimary.
            buffer.writeByte(0);
            buffer.writeByte(this.zoneDispatcher.getState(-1219854302));
            buffer.writeByte(this.linkedPrimary.getValue((byte) 99));
            buffer.writeByte(this.extraSetting.getValue(2045848485));
            buffer.writeByte(this.routeFinder.getState(594825158));
            buffer.writeByte(this.modeConstants.getValue((byte) 1));
            buffer.writeByte(this.tagSlot.getCursor(-227415438));
            buffer.writeByte(this.valueHolder.getValue((byte) -45));
            buffer.writeByte(this.scriptConditions.getState((byte) -47));
            buffer.writeByte(this.clampedPrimary.getValue(-2146682284));
            buffer.writeByte(this.clampedSecondary.getValue(-2142574071));
            buffer.writeByte(this.clampedTertiary.getValue(-2142179744));
            buffer.writeByte(this.clampedQuaternary.getValue(-2145558245));
            buffer.writeByte(this.clampedQuinary.getValue(-2147404124));
            buffer.writeByte(this.binaryState.getState((byte) 98));
            return buffer;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(1743) + ')');
        }
    }

    public final ModelInfo getCache(int guard) {
        try {
            return this.cache;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2039) + ')');
        }
    }

    private final void readState(PacketBuffer buffer, int guard) {
        try {
            // A null buffer, or one whose backing array is null, gets all defaults through
            // initFields(true).
            if (buffer != null && buffer.buffer != null) {
                int version = buffer.readUnsignedByte();
                if (version < minVersion) {
                    // If the legacy read throws partway through, every field is rebuilt with
                    // defaults. The initFields(false) call that follows then only fills fields
                    // that the legacy layout does not cover.
                    try {
                        this.readVersioned(buffer, version, 1254790663);
                    } catch (Exception e) {
                        this.initFields(true, 971392217);
                    }

                    this.initFields(false, 964241731);
                } else if (version > currentVersion) {
                    this.initFields(true, -1917001762);
                } else {
                    this.modeSetting2Primary = new ModeSetting2(buffer.readUnsignedByte(), this);
                    // Secondary settings are not stored; each one is rebuilt from the primary just
                    // read.
                    this.modeSetting2Secondary = new ModeSetting2(this.modeSetting2Primary.getMode(-1467162774), this);
                    this.scriptSwitch = new ScriptSwitch(buffer.readUnsignedByte(), this);
                    this.byteSetting = new ByteSetting(buffer.readUnsignedByte(), this);
                    this.tierSlot = new TierSlot(buffer.readUnsignedByte(), this);
                    // Fields added after version 23 are read only when the record is new enough.
                    // Otherwise they stay unset until initFields(false) creates defaults; for
                    // example, a version 23 record has no componentView, spotRenderer,
                    // toggleWidget or scriptConditions byte.
                    if (version >= 27) {
                        this.componentView = new ComponentView(buffer.readUnsignedByte(), this);
                    }

                    this.simpleLevel = new SimpleLevel(buffer.readUnsignedByte(), this);
                    this.modeSetting = new ModeSetting(buffer.readUnsignedByte(), this);
                    this.stateController = new StateController(buffer.readUnsignedByte(), this);
                    this.timeWidget = new TimeWidget(buffer.readUnsignedByte(), this);
                    this.intState = new IntState(buffer.readUnsignedByte(), this);
                    this.stateValue = new StateValue(buffer.readUnsignedByte(), this);
                    this.rangeSetting = new RangeSetting(buffer.readUnsignedByte(), this);
                    if (version >= 24) {
                        this.spotRenderer = new SpotRenderer(buffer.readUnsignedByte(), this);
                    }

                    this.modeState = new ModeState(buffer.readUnsignedByte(), this);
                    this.modeSetting3Primary = new ModeSetting3(buffer.readUnsignedByte(), this);
                    this.modeSetting3Secondary = new ModeSetting3(this.modeSetting3Primary.getMode(-2013953489), this);
                    this.optionalSetting = new OptionalSetting(buffer.readUnsignedByte(), this);
                    if (version >= 25) {
                        this.toggleWidget = new ToggleWidget(buffer.readUnsignedByte(), this);
                    }

                    this.slotCounter = new SlotCounter(buffer.readUnsignedByte(), this);
                    // Records at version 25 or older have one extra byte after slotCounter, which
                    // is skipped.
                    if (version <= 25) {
                        buffer.position++;
                    }

                    this.stateCounter = new StateCounter(buffer.readUnsignedByte(), this);
                    this.togglePrimary = new ToggleComponent(buffer.readUnsignedByte(), this);
                    this.toggleSecondary = new ToggleComponent(this.togglePrimary.getCurrentValue(-1765693260), this);
                    // This skips the zero byte that serialize writes after togglePrimary.
                    buffer.readUnsignedByte();
                    this.zoneDispatcher = new ZoneUpdateDispatcher(buffer.readUnsignedByte(), this);
                    this.linkedPrimary = new LinkedSetting(buffer.readUnsignedByte(), this);
                    this.linkedSecondary = new LinkedSetting(this.linkedPrimary.getValue((byte) 124), this);
                    this.extraSetting = new ExtraSetting(buffer.readUnsignedByte(), this);
                    this.routeFinder = new RouteFinder(buffer.readUnsignedByte(), this);
                    this.modeConstants = new ModeConstants(buffer.readUnsignedByte(), this);
                    this.tagSlot = new TagSlot(buffer.readUnsignedByte(), this);
                    this.valueHolder = new ValueHolder(buffer.readUnsignedByte(), this);
                    if (version >= 26) {
                        this.scriptConditions = new ScriptConditions(buffer.readUnsignedByte(), this);
                    }

                    this.clampedPrimary = new ClampedInt(buffer.readUnsignedByte(), this);
                    this.clampedSecondary = new ClampedInt(buffer.readUnsignedByte(), this);
                    this.clampedTertiary = new ClampedInt(buffer.readUnsignedByte(), this);
                    this.clampedQuaternary = new ClampedInt(buffer.readUnsignedByte(), this);
                    this.clampedQuinary = new ClampedInt(buffer.readUnsignedByte(), this);
                    this.binaryState = new BinaryState(buffer.readUnsignedByte(), this);
                    // This fills in any version-gated field that the record did not contain.
                    this.initFields(false, 95343379);
                }
            } else {
                this.initFields(true, -273116061);
            }

            // Runs after every branch, so loaded or default values are always validated before the
            // context is used.
            this.resetAll((short) -25361);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8275) + ')');
        }
    }

    public ScriptContext(DisplayMode2 context, int toggleValue) {
        this.context = context;
        // ModelInfo's third argument checks whether the lower-cased label contains a string from
        // StringTable.
        this.cache = new ModelInfo(GameApplet.maxMemoryMb, GameApplet.processorCount, Engine2.label.toLowerCase().indexOf(StringTable.instance.getString(-8279)) != -1);
        this.toggleSecondary = new ToggleComponent(toggleValue, this);
        // With reset set to true, every field is recreated, including toggleSecondary, which is
        // rebuilt from togglePrimary's value.
        this.initFields(true, -214971626);
    }

    public ScriptContext(PacketBuffer buffer, DisplayMode2 context, int toggleValue) {
        this.context = context;
        this.cache = new ModelInfo(GameApplet.maxMemoryMb, GameApplet.processorCount, Engine2.label.indexOf(StringTable.instance.getString(-8279)) != -1);
        // The toggleSecondary assigned here is replaced whenever readState takes the
        // current-layout path or initFields(true) runs; it is kept only after a legacy read that
        // completes without error.
        this.toggleSecondary = new ToggleComponent(toggleValue, this);
        this.readState(buffer, -2103020083);
    }
}
