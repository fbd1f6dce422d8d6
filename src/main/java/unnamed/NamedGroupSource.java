/*
 * A loading-progress source for one named file of a ResourceCache3, with the same answer for every
 * index it is asked about.
 */
package unnamed;

/**
 * A loading stage that waits for one named group of an archive: 100 once the group is present, else the group's load
 * percentage. It serves the tertiary family (ValueKind.KIND_X).
 */
public class NamedGroupSource implements IndexedLookup {
	ResourceCache3 host;
	String name;

	@Override
	public final int getProgress(int i) {
		// The index is ignored. The load percentage is only asked for while isNamedFileLoaded
		// still says false.
		return this.host.isNamedFileLoaded(this.name, 0) ? 100 : this.host.getNamedLoadPercent(this.name, 637615919);
	}

	@Override
	public final ScriptOpcodes8 getEntry(int i) {
		// The same shared entry is returned for every index.
		return ScriptOpcodes8.tertiaryInstance;
	}

	NamedGroupSource(ResourceCache3 host, String name) {
		this.host = host;
		this.name = name;
	}
}
