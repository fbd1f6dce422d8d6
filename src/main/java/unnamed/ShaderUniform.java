/*
 * Tracks one named uniform across every program of a GlProgramCache. isSpecial looks up and stores
 * the location for one program, and getLocation or resolveIndex read the stored value back.
 */
package unnamed;

import prinevio.OpenGL;

/**
 * A uniform of a GL program list, holding its location in each program of the list (-1 where a
 * program does not use it).
 */
public final class ShaderUniform extends TypedDefinition {
	GlProgramCache cache;
	int[] locations;

	/**
	 * The location in the current program of the list.
	 */
	final int getLocation() {
		// Indexes by the cache's current program, so isSpecial must already have filled that
		// entry; otherwise the entry reads -1, or the array is still null.
		return this.locations[this.cache.getCurrentIndex(1410617434)];
	}

	/**
	 * Looks the uniform up by name in the linked program at programIndex and keeps its location;
	 * true when that program uses it.
	 */
	@Override
	public final boolean isSpecial(int programIndex) {
		// The array is made lazily at the cache's child count and filled with -1, so programs not
		// yet looked up read as unused.
		if (this.locations == null) {
			this.locations = new int[this.cache.getChildCount(-1467018991)];
			for (int index = 0; index < this.locations.length; ++index) {
				this.locations[index] = -1;
			}
		}
		GlProgram program = (GlProgram)this.cache.getChild(programIndex, 1470064186);
		// glGetUniformLocation returns -1 for a name that the program does not use.
		this.locations[programIndex] = OpenGL.glGetUniformLocation(program.programId, this.name);
		return this.locations[programIndex] != -1;
	}

	@Override
	public final int resolveIndex(int programIndex) {
		return this.locations[programIndex];
	}

	ShaderUniform(GlProgramCache cache, ItemDefinition definition) {
		super(definition);
		this.cache = cache;
	}
}
