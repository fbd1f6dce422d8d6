/*
 * Checks ColorShade.blend(colour, target, amount, 0) at amounts 0, 64 and 255 on one colour and
 * one fog colour.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The ground's tile colours (TerrainRenderer) and the software rasterizer's fog fade a colour toward another by amount / 256, per channel, amount clamped at 0 and 255. */
public class ColorShadeTest {

	@Test
	public void fogMovesEachChannelTowardTheFogColour() {
		int color = 0xFF204060;
		int fog = 0xA0C0E0;
		// red (0x20 * 192 + 0xA0 * 64) >> 8 = 0x40, green (0x40 * 192 + 0xC0 * 64) >> 8 = 0x60, blue 0x80.
		assertArrayEquals(new int[] {0x204060, 0x406080, 0xA0C0E0},
				new int[] {ColorShade.blend(color, fog, 0, 0), ColorShade.blend(color, fog, 64, 0), ColorShade.blend(color, fog, 255, 0)});
	}
}
