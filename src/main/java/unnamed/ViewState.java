/*
 * A single static int, zero until written.
 */
package unnamed;

/** Camera focus y value that steps toward Client2.cameraY. */
public class ViewState {
	static int currentY;
}
