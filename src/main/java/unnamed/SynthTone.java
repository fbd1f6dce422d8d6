/*
 * Builds a light from a packed descriptor and animates its scale over time. The constructor reads
 * channel flags, three sizes, a segment table, a colour and a settings byte from a PacketBuffer.
 * It sets the waveform parameters through applyPreset unless the preset is 31, then creates output
 * with RasterContext.createLight. synthesize turns waveform, frequency, phase, amplitude and
 * offset into a scale and writes it to output; configure replaces those parameters directly. The
 * remaining static methods are script handlers over a ScriptVm, a radix formatter and a
 * debug-command dispatcher.
 */
package unnamed;

public class SynthTone {
    public static int instanceCount = 0;
    static int presetTwo = 2;
    static int presetThree = 3;
    static int presetFour = 4;
    static int presetFive = 5;
    static int presetSix = 6;
    static int presetSeven = 7;
    static int presetEight = 8;
    static int presetNine = 9;
    static int presetTen = 10;
    static int presetEleven = 11;
    static int presetTwelve = 12;
    static int presetThirteen = 13;
    static int presetFourteen = 14;
    static int presetFifteen = 15;
    static int presetSixteen = 16;
    static int presetOne = 1;
    static int presetTwoAlt = 2;
    static int presetThreeAlt = 3;
    static int presetFourAlt = 4;
    static int presetFiveAlt = 5;
    /**
     * Low five bits of the settings byte. Value 31 skips applyPreset, leaving waveform, amplitude,
     * offset and frequency at 0, so synthesize gives scale 0 until configure is called.
     */
    public int preset;
    public static int presetThirtyOne = 31;
    public static CharInfo sharedPatch;
    /**
     * Bit 3 of the first descriptor byte.
     */
    boolean hasSustain;
    /**
     * Bit 4 of the first descriptor byte.
     */
    boolean hasDecay;
    /**
     * Chooses the shape in synthesize: 1 reads TrigTable.sine, 2 is a rising ramp, 3 reads
     * softMask, 4 is a two-level step and 5 is a triangle. Any other value gives a constant 2048.
     */
    int waveform;
    /**
     * Multiplies the wave value, and the product is shifted right by 11, so amplitude 2048 passes
     * the value through unchanged.
     */
    int amplitude;
    /**
     * Added after scaling, and the sum divided by 2048 is the scale, so offset 1024 on its own
     * gives 0.5.
     */
    int offset;
    /**
     * Cycle rate: t advances by frequency/50 per time unit. At 2048 one 2048-step cycle takes 50
     * units, and at 4096 it takes 25.
     */
    int frequency;
    /**
     * Top three settings bits, spread to 0..1792 in steps of 256 and added to t to move where the
     * cycle starts; settings 0xE0 gives 1792.
     */
    int phase;
    /**
     * Low three bits of the first byte, left once the flag bits are split off.
     */
    public int channelType;
    public BaseSprite output;
    /**
     * Holds 1 + 2*segCount packed entries, each with time in the high byte and level in the low
     * byte, clamped as they are read.
     */
    short[] segments;


    public SynthTone(RasterContext renderer, int initType, PacketBuffer buffer, int shift) {
        // Waveform 3 in synthesize reads MaskHolder.softMask, and initHiConfig is invoked here
        // whenever that table is still null.
        if(MaskHolder.softMask == null) {
            ScriptOps6.initHiConfig((byte) 0);
        }

        // A first byte of 26 yields hasSustain and hasDecay both true and channelType 2.
        this.channelType = buffer.readUnsignedByte();
        this.hasSustain = (this.channelType & 8) != 0;
        this.hasDecay = (this.channelType & 16) != 0;
        this.channelType &= 7;
        // Each size is scaled by 2^shift, so shift 2 turns 100 into 400.
        int sizeX = buffer.readUnsignedShort() << shift;
        int sizeY = buffer.readUnsignedShort() << shift;
        int sizeZ = buffer.readUnsignedShort() << shift;
        int segCount = buffer.readUnsignedByte();
        // maxLevelVal is both the array length and the clamp bound; segCount 3 gives 7.
        int maxLevelVal = 1 + segCount * 2;
        this.segments = new short[maxLevelVal];

        // each segment packs a time (high byte) and a level (low byte), clamped to the segment count
        for(int i = 0; i < this.segments.length; ++i) {
            short seg = (short)buffer.readUnsignedShort();

            // seg is sign-extended before the shift, so an entry with its top bit set yields a
            // large timeVal, which the next check clamps to maxLevelVal - 1.
            int timeVal = seg >>> 8;
            int levelVal = seg & 255;
            if(timeVal >= maxLevelVal) {
                timeVal = maxLevelVal - 1;
            }
            // Level is capped so that time plus level never exceeds maxLevelVal. With a bound of
            // 7, time 5 and level 4 become 5 and 2.
            if (levelVal > maxLevelVal - timeVal) {
                levelVal = maxLevelVal - timeVal;
            }

            this.segments[i] = (short)(timeVal << 8 | levelVal);
        }

        // head is half of 2^initType plus segCount shifted by initType. initType 2 with segCount 3
        // gives 2 + 12 = 14, and initType 0 gives just segCount.
        int head = (1 << initType) >> 1;
        head += segCount << initType;

        int colorIndex = buffer.readUnsignedShort();

        // When ColorLut.palette is present the colour is a direct lookup. Otherwise the packHsl
        // result is masked to 0..65535 before it indexes hslToRgb, which keeps the index
        // non-negative.
        colorIndex = ColorLut.palette != null ? ColorLut.palette[colorIndex] : ScriptHandlers.hslToRgb[MapObjectDef.packHsl(colorIndex, 0) & '\uffff'];

        int settings = buffer.readUnsignedByte();
        // preset takes bits 0-4 and phase takes bits 5-7 of the same byte, so settings 0x46 gives
        // preset 6 and phase 512.
        this.preset = settings & 31;
        this.phase = (settings & 224) << 3;

        if (31 != this.preset) {
            this.applyPreset(567522459);
        }

        // Reads and discards two more bytes of the descriptor.
        buffer.readShort(0);

        // The light is created only after preset and colour are resolved. sizeZ is passed before
        // sizeY to match createOutput's parameter order.
        this.createOutput(renderer, sizeX, sizeZ, sizeY, head, colorIndex, -1201005825);
    }

    final void synthesize(int time, boolean flag, byte filler) {
        try {
            int value;

            // A true flag skips the wave and uses 2048, so the scale becomes (amplitude + offset)
            // / 2048.
            if(!flag) {
                // The + binds before &, so the phase-shifted position wraps into 0..2047. For
                // example, frequency 2048 at time 75 with phase 0 gives 3072 & 2047 = 1024.
                int t = this.frequency * time / 50 + this.phase & 2047;

                switch(this.waveform) {
                    case 1:
                        // t times 8 indexes TrigTable.sine, and that entry divided by 16 is
                        // centred on 1024.
                        value = 1024 + (TrigTable.sine[t << 3] >> 4);
                        break;

                    case 2:
                        value = t;
                    break;

                    case 3:
                        value = MaskHolder.softMask[t] >> 1;
                    break;

                    case 4:
                        // A square step: 0 while t is below 1024, and 2048 from 1024 up.
                        value = t >> 10 << 11;
                    break;

                    case 5:
                        // After doubling, the value climbs from 0 to 2048 at t 1024 and falls
                        // back; t 512 and t 1536 both give 1024.
                        if(t < 1024) {
                            value = t;
                        } else {
                            value = 2048 - t;
                        }
                        value <<= 1;
                    break;

                    default:
                        value = 2048;
                }
            } else {
                value = 2048;
            }

            // Scale = ((amplitude*value >> 11) + offset) / 2048. Preset 6 gives 1280/2048 = 0.625
            // with value 0 and (768 + 1280)/2048 = 1.0 with value 2048.
            float v = (float)((this.amplitude * value >> 11) + this.offset) / 2048.0F;
            this.output.setScale(v, (byte)3);
        }
        catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14338) + ')');
        }
    }

    private final void applyPreset(int filler) {
        try {
            // Each preset pairs a waveform with offset, amplitude and frequency. In the
            // offset-based presets 6-11 and 14-16, offset plus amplitude is always 2048.
            switch(this.preset)
            {
                case 2:
                    this.waveform = 1;
                    this.offset = 0;
                    this.amplitude = 2048;
                    this.frequency = 2048;
                    break;

                case 3:
                    this.waveform = 1;
                    this.offset = 0;
                    this.amplitude = 2048;
                    this.frequency = 4096;
                    break;

                case 4:
                    this.waveform = 4;
                    this.offset = 0;
                    this.amplitude = 2048;
                    this.frequency = 2048;
                    break;

                case 5:
                    this.waveform = 4;
                    this.offset = 0;
                    this.amplitude = 2048;
                    this.frequency = 8192;
                    break;

                case 6:
                    this.waveform = 3;
                    this.offset = 1280;
                    this.amplitude = 768;
                    this.frequency = 2048;
                    break;

                case 7:
                    this.waveform = 3;
                    this.offset = 1280;
                    this.amplitude = 768;
                    this.frequency = 4096;
                    break;

                case 8:
                    this.waveform = 3;
                    this.offset = 1024;
                    this.amplitude = 1024;
                    this.frequency = 2048;
                    break;

                case 9:
                    this.waveform = 3;
                    this.offset = 1024;
                    this.amplitude = 1024;
                    this.frequency = 4096;
                    break;

                case 10:
                    this.waveform = 3;
                    this.offset = 1536;
                    this.amplitude = 512;
                    this.frequency = 2048;
                    break;

                case 11:
                    this.waveform = 3;
                    this.offset = 1536;
                    this.amplitude = 512;
                    this.frequency = 4096;
                    break;

                case 12:
                    this.waveform = 2;
                    this.offset = 0;
                    this.amplitude = 2048;
                    this.frequency = 2048;
                    break;

                case 13:
                    this.waveform = 2;
                    this.offset = 0;
                    this.amplitude = 2048;
                    this.frequency = 8192;
                    break;

                case 14:
                    this.waveform = 1;
                    this.offset = 1280;
                    this.amplitude = 768;
                    this.frequency = 2048;
                    break;

                case 15:
                    this.waveform = 1;
                    this.offset = 1536;
                    this.amplitude = 512;
                    this.frequency = 4096;
                    break;

                case 16:
                    this.waveform = 1;
                    this.offset = 1792;
                    this.amplitude = 256;
                    this.frequency = 8192;
                    break;

                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                // Preset values 0, 1 and 17-30 land here; waveform 0 gives the constant value
                // 2048, so the scale stays 1.0.
                default:
                    this.offset = 0;
                    this.waveform = 0;
                    this.amplitude = 2048;
                    this.frequency = 2048;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24982) + ')');
        }
    }

    private final void createOutput(RasterContext renderer, int sizeX, int sizeZ, int sizeY, int head, int color, int filler) {
        try {
            // Passes a fixed 1.0F as createLight's last argument; synthesize later adjusts output
            // through setScale.
            this.output = renderer.createLight(sizeX, sizeZ, sizeY, head, color, 1.0F);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24969) + ')');
        }
    }

    /**
     * Sets all four wave parameters at once, replacing whatever applyPreset chose.
     */
    public final void configure(int waveform, int frequency, int amplitude, int offset, int filler) {
        try {
            this.waveform = waveform;
            this.offset = offset;
            this.amplitude = amplitude;
            this.frequency = frequency;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(24945) + ')');
        }
    }

    /**
     * Pops an index and pushes one int. The pushed value is a field of the member when Client2.session
     * is set and the index is below SessionStateCheck.clanMemberCount, and 0 otherwise.
     */
    static final void pushConfigValue(ScriptVm scriptVm, int filler) {
        try {
            int index = scriptVm.intStack[--scriptVm.intSp];
            if (Client2.session != null && index < SessionStateCheck.clanMemberCount) {
                // A negative index passes the bound check and fails on the array access, and the
                // catch wraps that failure.
                scriptVm.intStack[scriptVm.intSp++] = TileRenderer3.commandHandlers[index].slotValue;
            } else {
                scriptVm.intStack[scriptVm.intSp++] = 0;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(15965) + ')');
        }
    }

    static final void sendMessage(ScriptVm scriptVm, int filler) {
        try {
            // Pops one object, casts it to String and passes it to FrameSet.send; an item that is
            // not a String throws ClassCastException, which the catch wraps.
            FrameSet.send((String)scriptVm.objectStack[--scriptVm.objectSp], 655510254);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18888) + ')');
        }
    }

    static final void concatStrings(ScriptVm scriptVm, int filler) {
        try {
            // The deeper operand is the left side: pushing "a" and then "b" yields "ab", with
            // objectSp one lower overall.
            scriptVm.objectSp -= 2;
            String left = (String)scriptVm.objectStack[scriptVm.objectSp];
            String right = (String)scriptVm.objectStack[scriptVm.objectSp + 1];
            scriptVm.objectStack[scriptVm.objectSp++] = left + right;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19528) + ')');
        }
    }

    static final void pushEquals(ScriptVm scriptVm, int filler) {
        try {
            scriptVm.intSp -= 2;
            int first = scriptVm.intStack[scriptVm.intSp];
            int second = scriptVm.intStack[scriptVm.intSp + 1];
            // Pops two ints and pushes 1 when Flags.hasBinding holds for them in push order, else
            // 0.
            scriptVm.intStack[scriptVm.intSp++] = Flags.hasBinding(first, second, (byte) -125)?1:0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19444) + ')');
        }
    }

    static final String toRadixString(int value, int radix, boolean withSign, int filler) {
        try {
            // A radix outside 2..36 throws IllegalArgumentException carrying the radix, which the
            // catch wraps.
            if(radix >= 2 && radix <= 36) {
                // non-negative values may be written with a leading '+'
                if(withSign && value >= 0) {
                    // length starts at 2, for the sign and the lowest digit, and grows by one per
                    // further division. So 255 in radix 16 gives 3 and produces "+ff", and 0 gives
                    // "+0".
                    int length = 2;
                    int remaining = value / radix;

                    while(remaining != 0) {
                        remaining /= radix;
                        ++length;
                    }

                    char[] chars = new char[length];
                    chars[0] = 43;

                    // Digits are filled from the right. Each digit is the remainder of value over
                    // radix, mapped to '0'-'9' or 'a'-'z'.
                    for(int pos = length - 1; pos > 0; --pos) {
                        int previous = value;
                        value /= radix;
                        int digit = previous - value * radix;
                        if(digit >= 10) {
                            chars[pos] = (char)(87 + digit);
                        } else {
                            chars[pos] = (char)(48 + digit);
                        }
                    }

                    return new String(chars);
                } else {
                    // Used when withSign is false or the value is negative; Integer.toString
                    // writes a '-' for negatives and never a '+'.
                    return Integer.toString(value, radix);
                }
            } else {
                throw new IllegalArgumentException("" + radix);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(15986) + ')');
        }
    }

    static final void pushBooleanFlag(ScriptVm scriptVm, int filler) {
        try {
            // Pushes 1 when ClientHelpers.overlayBuffer.matches reports true for 82, else 0.
            if(ClientHelpers.overlayBuffer.matches(82, -596957727)) {
                scriptVm.intStack[scriptVm.intSp++] = 1;
            } else {
                scriptVm.intStack[scriptVm.intSp++] = 0;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19414) + ')');
        }
    }

    static final void setCoords(ObjectDefinition5 definition, EntityGroup group, ScriptVm scriptVm, byte filler) {
        try {
            // Pops two ints: the earlier pushed becomes x and the later becomes z, and
            // markRegionDirty runs only after both are set.
            scriptVm.intSp -= 2;
            definition.x = scriptVm.intStack[scriptVm.intSp];
            definition.z = scriptVm.intStack[1 + scriptVm.intSp];
            LocalizedText.markRegionDirty(definition, 702048915);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(8633) + ')');
        }
    }

    public static final void resetCaches(int filler) {
        try {
            // Processes pending I/O, releases network handler resources and then resets timers, in
            // that order.
            OpcodeTable2.processPendingIo(1654985168);
            BaseNetworkHandler.releaseResources(676003999);
            TimerReset.reset(-507349147);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-8563) + ')');
        }
    }

    static final void handleDebugCommand(int command, byte filler) {
        try {
            // Commands 20 and 26 throw Error and OutOfMemoryError outside the inner try. Neither
            // is an Exception or a RuntimeException, so both reach the caller unwrapped.
            if (20 == command) {
                throw new Error();
            } else if (26 == command) {
                throw new OutOfMemoryError();
            } else {
                // Any Exception from a command is caught below and logged as localized text, so a
                // failing command does not propagate. Command numbers not listed do nothing.
                try {
                    if (command == 1) {
                        ScriptModeOps.resetGameState(-200374470);
                    } else if (command == 5) {
                        ResourceLoader2.logMessage("" + GameApplet.fps, 1771664525);
                    } else if (command == 24) {
                        ShadowCaster caster = Client2.world.getRenderer(-1611682495).checker;
                        // Command 24 flips hasCaster on the world renderer's checker.
                        caster.hasCaster = !caster.hasCaster;
                    } else if (command == 8) {
                        SessionLink.debugEnabled = true;
                    } else if (27 == command) {
                        SessionLink.debugEnabled = false;
                    } else if (command == 22) {
                        Client2.viewer.refresh(355993737);
                    } else if (16 == command) {
                        LocDefinition.resetCaches(-851414705);

                        // Ten System.gc() calls follow resetCaches before the reading. Used memory
                        // is (total - free) / 1024, so 64 MiB total with 16 MiB free logs 49152.
                        for (int pass = 0; pass < 10; ++pass) {
                            System.gc();
                        }

                        Runtime runtime = Runtime.getRuntime();
                        int usedKb = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                        ResourceLoader2.logMessage("" + usedKb, 1598262745);
                    } else if (10 == command) {
                        LocDefinition.resetCaches(1839277481);

                        for (int pass = 0; pass < 10; ++pass) {
                            System.gc();
                        }

                        Runtime runtime = Runtime.getRuntime();
                        int usedKb = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                        ResourceLoader2.logMessage("" + usedKb, 840220855);
                        // Command 10 logs twice, before and after CachePurge.purge and a second
                        // resetCaches with ten more gc calls, so the two numbers bracket the
                        // purge.
                        CachePurge.purge(-792495658);
                        LocDefinition.resetCaches(-1340221001);

                        for (int pass = 0; pass < 10; ++pass) {
                            System.gc();
                        }

                        int usedKbAfter = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                        ResourceLoader2.logMessage("" + usedKbAfter, 1145170625);
                    } else if (15 == command) {
                        ResourceLoader2.logMessage(SharedHolder.sharedData.isEnabled(-242181565) ? StringTable.instance.getString(1239) : StringTable.instance.getString(1247), 1719326530);
                    } else if (2 == command) {
                        ModelRegistry.registry.clearAll(-89990065);
                    } else if (command == 14) {
                        EventPump.sharedLoader.advance((byte) -87);
                    } else if (13 == command) {
                        EventPump.sharedLoader.flush((byte) 0);
                    } else if (4 == command) {
                        // Command 4 moves the canvas to 50,50, and command 25 returns it to
                        // GameApplet.offsetX and offsetY.
                        RenderSurfaceBase.sharedCanvas.setLocation(50, 50);
                    } else if (command == 25) {
                        RenderSurfaceBase.sharedCanvas.setLocation(GameApplet.offsetX, GameApplet.offsetY);
                    } else if (command == 23) {
                        SceneLocation.opBranchOnState((byte) -117);
                    } else if (21 == command) {
                        // Command 21 records the start time and enables timing before making the
                        // same opBranchOnState call as command 23.
                        Client2.world.startTime = Clock.now((byte) 1);
                        Client2.world.timingEnabled = true;
                        SceneLocation.opBranchOnState((byte) -48);
                    } else if (29 == command) {
                        Vector32 pos = Client2.localPlayer.getTransform().transform;
                        // Both position components are shifted right by 9 before logging and
                        // joined by StringTable entry 2964. Command 7 uses the same shifted
                        // coordinates to read the height map of the player's plane.
                        ResourceLoader2.logMessage(((int) pos.x >> 9) + StringTable.instance.getString(2964) + ((int) pos.z >> 9), 2030018099);
                    } else if (command == 7) {
                        Vector32 pos = Client2.localPlayer.getTransform().transform;
                        ResourceLoader2.logMessage("" + Client2.world.getRenderer(-1611682495).heightMaps[Client2.localPlayer.plane].getHeightAt((int) pos.x >> 9, (int) pos.z >> 9, -102), 417961088);
                    } else if (command == 3) {
                        ResourceLoader2.logMessage(ObjectDefinition5.primary.describe(-262201221) + StringTable.instance.getString(2964) + ObjectDefinition5.primary.describeAlt(-480173906), 1301637250);
                        ResourceLoader2.logMessage(ObjectDefinition5.secondary.describe(509188014) + StringTable.instance.getString(2964) + ObjectDefinition5.secondary.describeAlt(2067697941), 1826870364);
                        ResourceLoader2.logMessage(RenderHost.platform.display.describe() + StringTable.instance.getString(2964) + RenderHost.platform.display.describeAlt(), 1449325870);
                    } else if (command == 6) {
                        ScriptOpcodes3.resetGameState(false, -1663847334);
                    } else if (command == 17) {
                        // Command 17 toggles debugOverlay, mirrors it into LocDefinition.caches
                        // and then refreshes the renderer.
                        Client2.debugOverlay = !Client2.debugOverlay;
                        LocDefinition.caches.setEnabled(Client2.debugOverlay);
                        Renderer.refresh(-1727592457);
                    } else if (11 == command) {
                        // Commands 11, 9 and 28 set displayState to 0, 1 and 2 and then call
                        // world.setMode.
                        Client2.displayState = 0;
                        Client2.world.setMode(72202504);
                    } else if (9 == command) {
                        Client2.displayState = 1;
                        Client2.world.setMode(418889356);
                    } else if (28 == command) {
                        Client2.displayState = 2;
                        Client2.world.setMode(989855246);
                    }
                } catch (Exception e) {
                    ResourceLoader2.logMessage(LocalizedText.instance.getText(sharedPatch, -875414210), 1297300690);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10831) + ')');
        }
    }
}
