/*
 * Reserves count consecutive display list names when constructed. newList(i) starts compiling list
 * firstList + i, endList closes it, and callList(i) replays it. Each newList must be closed with
 * endList before the next one begins. finalize queues the whole range on the GLContext for
 * deferred deletion.
 */
package unnamed;

import prinevio.OpenGL;

/** A run of consecutive GL display lists, recorded by index and deleted through its context when finalized. */
public class DisplayList {
	GLContext context;
	int firstList;
	int count;

	DisplayList(GLContext context, int count) {
		this.context = context;
		this.count = count;
		this.firstList = OpenGL.glGenLists(count);
	}

	final void newList(int index) {
		// GL_COMPILE
		OpenGL.glNewList(this.firstList + index, 4864);
	}

	final void endList() {
		OpenGL.glEndList();
	}

	final void callList(char index) {
		OpenGL.glCallList(this.firstList + index);
	}

	@Override
	public final void finalize() throws Throwable {
		this.context.deleteLists(this.firstList, this.count);
		super.finalize();
	}
}
