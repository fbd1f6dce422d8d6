/*
 * Holder of spawn attributes filled by its constructor, which exposes a fixed BufferType through
 * EntryLookup. It also has static script handlers that act on the VM's current scope or reset
 * shared music state.
 */
package unnamed;

public class SpawnDefinition implements EntryLookup {
	public int rotation;

	public Orientation animation;

	public int baseX;

	public int scale;

	public int widthTiles;

	public int heightTiles;

	public int height;

	public boolean solid;

	public int sequenceId;

	public ScriptExecutor2 model;

	public int id;

	@Override
	public final BufferType lookup(int dummy) {
        try {
            // Every instance returns the same constant, whatever its fields hold.
            return BufferType.typeTinyA;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(-9101) + ')'));
        }
	}

	static int instanceCount = 0;

	SpawnDefinition(int id, ScriptExecutor2 model, Orientation animation, int widthTiles, int baseX, int rotation, int scale, int height, int heightTiles, int sequenceId, boolean solid) {
		this.id = id;
		this.model = model;
		this.animation = animation;
		this.widthTiles = widthTiles;
		this.baseX = baseX;
		this.rotation = rotation;
		this.scale = scale;
		this.height = height;
		this.heightTiles = heightTiles;
		this.sequenceId = sequenceId;
		this.solid = solid;
	}

	static final void executeAnimation(ScriptVm vm, int dummy) {
        try {
            // As in the other handlers, useAlternate selects the scope; its entry and owner are
            // passed to updateSceneNode with the flag true and the value 2.
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            EngineUtil.updateSceneNode(scope.entry, scope.owner, true, 2, vm, -445613711);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(10695) + ')'));
        }
	}

	static final void pushDefinitionField(ScriptVm vm, int dummy) {
        try {
            ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
            ObjectDefinition5 definition = scope.entry;
            // The value from the entry's component settings is pushed, which raises intSp by one;
            // nothing is popped.
            vm.intStack[vm.intSp++] = Client2.getComponentSettings(definition).getValue((byte) -44);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(13316) + ')'));
        }
	}

	/**
	 * Sets musicState to 1, not 0, and drops both references after clearing musicSynthesizer.
	 */
	public static final void resetNativeState(byte dummy) {
        try {
            // The synthesizer is reset before any field changes, so if reset throws, musicState
            // and both references keep their old values and the error is wrapped.
            TimeFormat.musicSynthesizer.reset((byte) -14);
            TimeFormat.musicState = 1;
            TimeFormat.musicArchive = null;
            TimeFormat.pendingSynthesizer = null;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, (StringTable.instance.getString(14480) + ')'));
        }
	}
}
