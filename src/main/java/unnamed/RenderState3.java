/*
 * Abstract LocModel whose subclasses each supply their FramebufferHandle owner.
 */
package unnamed;

public abstract class RenderState3 extends LocModel {

	RenderState3() {
		super();
	}

	abstract FramebufferHandle getOwner();
}
