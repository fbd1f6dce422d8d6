/*
 * Wraps another AWT component in a Canvas and forwards painting to it, so the target draws
 * whatever this canvas shows.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;

public final class ComponentCanvas extends Canvas {
	@Override public final void paint(final Graphics g) {
		try {
			this.target.paint(g);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6355) + ')');
		}
	}

	/**
	 * Forwarding update replaces the Canvas default, which clears the background before painting.
	 */
	@Override public final void update(final Graphics graphics) {
		try {
			this.target.update(graphics);
		} catch (final RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(6366) + ')');
		}
	}

	ComponentCanvas(final Component target) {
		this.target = target;
	}

	Component target;
}
