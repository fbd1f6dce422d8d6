/*
 * Draws the track shifted by a time-based scroll so it appears to move.
 */
package unnamed;

public class SliderRenderer extends Sizer {
    @Override
    final void drawThumb(int x, int y, int w, int h, int depth) {
        try {
            int trackLength = this.track.length();
            // With size 3, time 100 and a track length of 64, the scroll is 300 / 10 % 64 = 30, so
            // drawing starts at x - 34 with width w + 34. A zero-length track makes the modulo
            // throw, and the error comes out wrapped.
            int scroll = ((SizedResource) this.resource).size * RenderState.currentTime(1139144319) / 10 % trackLength;
            this.track.draw(scroll + (x - trackLength), y, trackLength + w - scroll, h);

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9138) + ')');
        }
    }

    SliderRenderer(ResourceCache3 cache1, ResourceCache3 cache2, SizedResource resource) {
        super(cache1, cache2, resource);
    }
}
