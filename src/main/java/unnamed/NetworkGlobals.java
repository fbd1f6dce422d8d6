/*
 * Two static slots shared with other classes; both are null until assigned elsewhere.
 */
package unnamed;

import java.awt.Image;

/**
 * Shared statics: the sample cache of the music being prepared, and the loading screen's offscreen image.
 */
public class NetworkGlobals {
	static GlyphFontCache glyphCache;
	static Image offscreen;
}
