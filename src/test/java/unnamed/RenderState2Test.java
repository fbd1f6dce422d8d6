/*
 * Sets RenderState2's axis ends, padding and visible flag by hand and asks contains whether screen
 * points fall on the model.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The right-click menu offers a scene object's options when the cursor is on one of its drawn
 * models (MenuHelper.addEntityMenuOptions, SceneRenderer.hitTest); the model's renderer leaves the
 * screen ends of its axis and its screen radius (padding), and a point within that radius of the
 * axis, ends included, is on the model. A model that was not drawn is under no point.
 */
public class RenderState2Test {

	@Test
	public void aPointWithinThePaddingOfTheAxisIsOnTheModel() {
		RenderState2 state = new RenderState2();
		state.startX = 100;
		state.startY = 100;
		state.endX = 130;
		state.endY = 140;
		state.padding = 10;
		state.visible = true;
		// The axis is 50 long, along (0.6, 0.8); (107, 126) and (103, 129) lie 10 and 15 off its
		// middle, (100, 91) and (100, 89) 9 and 11 before the start, (130, 149) and (130, 151) 9
		// and 11 past the end.
		boolean[] hit = {
			state.contains(107, 126), state.contains(103, 129),
			state.contains(100, 91), state.contains(100, 89),
			state.contains(130, 149), state.contains(130, 151),
		};
		assertArrayEquals(new boolean[] {true, false, true, false, true, false}, hit);
		// (100, 107) lies 3.13 off the middle of an axis from (100, 100) to (110, 120): the squared
		// distance, 4900 / 500 = 9.8, is past a padding of 3 however little.
		state.endX = 110;
		state.endY = 120;
		state.padding = 3;
		assertArrayEquals(new boolean[] {false}, new boolean[] {state.contains(100, 107)});
		state.visible = false;
		// With visible false, contains answers false.
		assertArrayEquals(new boolean[] {false}, new boolean[] {state.contains(115, 120)});
	}
}
