/*
 * Extends ScriptComponent with three extra ints and answers lookup with a fixed type; it adds no
 * other behaviour.
 */
package unnamed;

/** A ReadPacketSet entry of type typeSmallC: the base unit definition plus two ints and an id. */
public class IdPairComponent extends ScriptComponent {

	int extra1;

	int extra2;

	int extraId;

	/**
	 * Reports typeSmallC, the type that CharEntryReader.readHeader decodes it under.
	 */
	@Override
	public final BufferType lookup(int dummy) {
		return BufferType.typeSmallC;
	}

	/**
	 * Takes the base values in CharEntryReader.readHeader's order, y fourth and x ninth, and hands
	 * them to the base constructor in its own order.
	 */
	IdPairComponent(ScriptExecutor2 layout, Orientation handler, int height, int y, int width, int flags, int minWidth, int minHeight, int x, int extra1, int extra2, int extraId) {
		// Swaps the two coordinates back: called with y 5 and x 9, the base receives 9 in its
		// fourth place and 5 in its ninth.
		super(layout, handler, height, x, width, flags, minWidth, minHeight, y);
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extraId = extraId;
	}
}
