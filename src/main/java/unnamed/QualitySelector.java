/*
 * Chooses a graphics quality level from 1 to 4 and applies the matching preset. Machines under 96
 * MB of memory get level 1 without running the benchmark. Otherwise a lower benchmark score gives
 * a higher level, for example a score of 450 gives 3. The toolkit toggles are then adjusted and
 * options saved once, after both changes.
 */
package unnamed;

public class QualitySelector {

	/**
	 * Public static settings that this class does not read itself.
	 */
	public static int maxFrameCount = 125000;
	public static int frameLimit = 1500;


	QualitySelector() {
		throw new Error();
	}

	static final int selectQuality(int maxTime) {
		try {
			int quality;
			if (GameApplet.maxMemoryMb >= 96) {
				int score = ModelLookup.benchmark((byte) 12);
				if (score <= 101) {
					NodeTable.resetNodes(228176307);
					quality = 4;
				} else if (score <= 503) {
					DoublyLinkedNode.resetSettings((short) 23256);
					quality = 3;
				} else if (score <= 1003) {
					DrawUtil.applyPreset(-342704858);
					quality = 2;
				} else {
					GameUtils.resetRenderState(true, -81404804);
					quality = 1;
				}
			} else {
				GameUtils.resetRenderState(true, -2081784265);
				quality = 1;
			}

			// A current toolkit other than 0 sets the target toolkit (toggleSecondary) to 0 and opens the
			// interface.
			// Otherwise the current toolkit is marked enabled.
			if (IntState.owner2.togglePrimary.getCurrentValue(-1442149692) != 0) {
				IntState.owner2.process(IntState.owner2.toggleSecondary, 0, -912094662);
				ModelCache2.openInterface(0, false, 622850291);
			} else {
				IntState.owner2.process(IntState.owner2.togglePrimary, true, -1651026599);
			}

			// Saved after the preset and toggle changes so both are persisted together.
			ScriptRuntime.saveOptions(656179282);
			return quality;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(22781) + ')');
		}
	}
}
