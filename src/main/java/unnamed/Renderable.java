/*
 * Joins SlotTarget and Refreshable and adds a layer setter.
 */
package unnamed;

public interface Renderable extends SlotTarget, Refreshable {
	void setLayer(int layer);
}
