/*
 * Keeps a table of render passes indexed by type and tracks which one is active, so configure can
 * switch passes or update the current one and process can draw through it. activeIndex holds the
 * active type, with the top bit set when looped, and is 0 when nothing is active. lastFirst and
 * lastSecond remember the size last sent, so an unchanged size is not pushed again. The
 * constructor fills slots 1 to 9 and lets slots 8 and 9 fall back to other passes when theirs are
 * not ready.
 */
package unnamed;

public class ChannelMixer2 {

    int lastFirst = 0;
    NoiseChannel noiseGen;
    int lastSecond = 0;
    int activeIndex = 0;
    GLContext device;
    ChannelCache cache;
    Widget[] channels;

    final boolean isChannelReady(int index) {
        return this.channels[index].isReady();
    }

    final void configure(int type, int first, int second, boolean looped, boolean fallback) {
        // Types 4, 8 and 9 drop to type 2 unless fallback is true and the device reports support.
        // Type 4 also copies first into second, e.g. (4, 10, 20) becomes (2, 10, 10).
        if (!(fallback & this.device.isSupported()) && (type == 4 || type == 8 || type == 9)) {
            if (type == 4) {
                second = first;
            }

            type = 2;
        }

        // the high bit marks a looped channel
        if (type != 0 && looped) {
            type |= 0x80000000;
        }

        // The comparison includes the looped bit, so the same type with a different looped value
        // counts as a switch and resets the old pass.
        if (this.activeIndex != type) {
            if (this.activeIndex != 0) {
                this.channels[this.activeIndex & 0x7fffffff].reset();
            }

            if (type != 0) {
                this.channels[type & 0x7fffffff].setVisible(looped);
                this.channels[type & 0x7fffffff].setEnabled(looped);
                this.channels[type & 0x7fffffff].setSize(first, second);
            }

            this.activeIndex = type;
            this.lastFirst = first;
            this.lastSecond = second;
        } else if (this.activeIndex != 0) {
            this.channels[this.activeIndex & 0x7fffffff].setEnabled(looped);
            if (this.lastFirst != first || this.lastSecond != second) {
                this.channels[this.activeIndex & 0x7fffffff].setSize(first, second);
                this.lastFirst = first;
                this.lastSecond = second;
            }
        }

    }

    final boolean process(RenderCommand command, int extra) {
        if (this.activeIndex == 0) {
            return false;
        }
        this.channels[this.activeIndex & 0x7fffffff].draw(command, extra);
        return true;
    }

    ChannelMixer2(GLContext context) {
        this.device = context;
        this.cache = new ChannelCache(context);
        this.channels = new Widget[16];
        this.channels[1] = new BasicPass(context);
        this.channels[2] = new LightingPass(context, this.cache);
        this.channels[4] = new TexGenBlendPass(context, this.cache);
        this.channels[5] = new TexGenScroller(context, this.cache);
        this.channels[6] = new TextureOp(context);
        this.channels[7] = new EnvironmentMapPass(context);
        this.channels[3] = noiseGen = new NoiseChannel(context);
        this.channels[8] = new ReflectionPass(context, this.cache);
        this.channels[9] = new AmbientPass(context, this.cache);
        // Slot 8 then shares the slot 4 object, and slot 9 falls back to whatever slot 8 now
        // holds, which may be that same object.
        if (!this.channels[8].isReady()) {
            this.channels[8] = this.channels[4];
        }

        if (!this.channels[9].isReady()) {
            this.channels[9] = this.channels[8];
        }

    }

}
