/*
 * Pairs a root and a widget for a loading screen, and resets the shared canvas. initScreen
 * releases the old overlay buffer and input wrapper, shows the window, blackens the canvas, then
 * builds new ones on the same canvas.
 */
package unnamed;

import java.awt.Color;

public class LoadingScreen {

	BitReader screenWidget;
	BlendMode screenRoot;

	public LoadingScreen(BlendMode loadingScreen,
			BitReader loadingScreenWidget) {
		this.screenRoot = loadingScreen;
		this.screenWidget = loadingScreenWidget;
	}

	static final void initScreen(int dummy) {
		try {
			ClientHelpers.overlayBuffer.release(-229170373);
			Config.input.resetA((byte) 16);
			Keyframe.game.showWindow(159760523);
			RenderSurfaceBase.sharedCanvas.setBackground(Color.black);
			// -1 marks the redraw state as reset so the next frame repaints.
			GameState2.redrawState = -1;
			ClientHelpers.overlayBuffer = ColorLut.create(RenderSurfaceBase.sharedCanvas, 974053514);
			Config.input = GameApplet.wrapComponent(RenderSurfaceBase.sharedCanvas, true, (short) 391);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(6031) + ')');
		}
	}

}
