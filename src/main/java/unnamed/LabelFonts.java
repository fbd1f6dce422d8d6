package unnamed;

/**
 * Holds the text metrics that world map labels are split into lines with.
 */
public class LabelFonts {
	/** Read by DampedValue's label layout; no writer in the tree. */
	static TextMetrics metrics;
}
