/*
 * Carries six extra ints on top of the base component and reports its buffer type to the decoder.
 * The constructor only reorders the shared arguments before calling the base.
 */
package unnamed;

/** A ReadPacketSet entry of type typeSmallD: the base unit definition plus six nullable smart values. */
public class ScriptComponentData extends ScriptComponent {

	int firstValue;

	int secondValue;

	int thirdValue;

	int fourthValue;

	int fifthValue;

	int sixthValue;

	/**
	 * Reports typeSmallD, the type that BlendMode.decode decodes it under.
	 */
	@Override
	public BufferType lookup(int dummy) {
		return BufferType.typeSmallD;
	}

	/**
	 * Takes the base values in BlendMode.decode's order, y fourth and x ninth, and hands them to the
	 * base constructor in its own order.
	 */
	ScriptComponentData(ScriptExecutor2 layout, Orientation handler, int height, int y, int width, int flags, int minWidth, int minHeight, int x, int firstValue, int secondValue, int thirdValue, int fourthValue, int fifthValue, int sixthValue) {
		// x and y trade places here: y arrives fourth and x ninth, while the base takes x fourth
		// and y last, so changing either parameter order means changing both lists.
		super(layout, handler, height, x, width, flags, minWidth, minHeight, y);
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
		this.fifthValue = fifthValue;
		this.sixthValue = sixthValue;
	}
}
