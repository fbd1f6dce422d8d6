package unnamed;

/** Camera focus y value that steps toward Client2.targetY. */
public class ViewState {
	static int currentY;
}
