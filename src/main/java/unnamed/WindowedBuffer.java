/*
 * Declares a buffer type on AbstractBuffer whose read and write windows start at the shared
 * defaultWindow of 4096, together with a static routine choosing which movement id an Actor plays.
 * The routine compares the actor's target and current direction to separate idle, turning and
 * interacting cases, takes an id from the actor's config with a fallback whenever the preferred
 * one is -1, and hands it to the player in actor.forwardPath. Most branches then clear
 * actor.visible.
 */
package unnamed;

public class WindowedBuffer extends AbstractBuffer {

    int readWindow;
    int writeWindow;
    int bufferLimit = 4096;
    /**
     * Static and non-final, so changing it only affects buffers constructed afterwards.
     */
    static int defaultWindow = 4096;

    public WindowedBuffer() {
        super(1, false);
        this.readWindow = defaultWindow;
        this.writeWindow = defaultWindow;
    }

    // Picks the movement sound for the actor from its move type, facing and turn direction
    static final void applyMoveDirection(Actor actor, int moveType, int directionIndex, int turnDelta, int dummy) {
		try {
			ObjectDefinition3 config = actor.getConfig(-1083725964);
			SoundPlayer2 player = actor.forwardPath;
			// The & applies to the whole difference because - binds tighter, so the angle wraps
			// into 0..16383 (one turn is 16384). For example, facing 100 and direction 16300 give 184.
			int turnAngle = actor.targetDirection - actor.direction.current & 0x3fff;
			// For UNSET, standing still means no turn and at most 25 pause ticks; the idle id is
			// replayed only when the actor isn't visible or the player's current id isn't one the
			// config uses, so a running idle keeps going.
			if (moveType == BlendMode2.UNSET.value) {
				if (turnAngle == 0 && actor.pauseTicks <= 25) {
					if (!actor.visible || !config.usesModel(player.getSoundId(2113533366), (byte) -97)) {
						player.playRandomized(config.randomModelId(-2063556157), false, true, (byte) 102);
						actor.visible = player.hasSound((byte) -64);
					}
				} else if (turnDelta < 0 && -1 != config.animationId) {
					player.playRandomized(config.animationId, false, true, (byte) -57);
					actor.visible = false;
				} else if (turnDelta > 0 && config.alternateModelId != -1) {
					player.playRandomized(config.alternateModelId, false, true, (byte) 72);
					actor.visible = false;
				} else if (!actor.visible || !config.usesModel(player.getSoundId(1935756712), (byte) -121)) {
					player.playRandomized(config.randomModelId(-2063556157), false, true, (byte) -2);
					actor.visible = actor.forwardPath.hasSound((byte) -119);
				}
			} else if (actor.interactingIndex != -1 && (turnAngle >= 10240 || turnAngle <= 2048)) {
				// The angle from facing to the table direction falls into quarter-turn bands:
				// (2048, 6144], (6144, 10240), [10240, 14336), with everything else using the
				// default id. Table value 5000 and facing 1000 give 4000, the first band.
				int relativeAngle = Client2.directionTable[directionIndex] - actor.direction.current & 0x3fff;
				if (moveType == BlendMode2.ENABLED.value && -1 != config.modelType) {
					if (relativeAngle > 2048 && relativeAngle <= 6144 && config.rotation != -1) {
						player.playRandomized(config.rotation, false, true, (byte) -2);
					} else if (relativeAngle >= 10240 && relativeAngle < 14336 && config.transformId != -1) {
						player.playRandomized(config.transformId, false, true, (byte) -60);
					} else if (relativeAngle > 6144 && relativeAngle < 10240 && -1 != config.sceneIconId) {
						player.playRandomized(config.sceneIconId, false, true, (byte) -111);
					} else {
						player.playRandomized(config.modelType, false, true, (byte) -65);
					}
				} else if (moveType == BlendMode2.DISABLED.value && config.decorationId != -1) {
					if (relativeAngle > 2048 && relativeAngle <= 6144 && -1 != config.resizeY) {
						player.playRandomized(config.resizeY, false, true, (byte) 110);
					} else if (relativeAngle >= 10240 && relativeAngle < 14336 && config.resizeX != -1) {
						player.playRandomized(config.resizeX, false, true, (byte) 16);
					} else if (relativeAngle > 6144 && relativeAngle < 10240 && -1 != config.mapAreaId) {
						player.playRandomized(config.mapAreaId, false, true, (byte) -13);
					} else {
						player.playRandomized(config.decorationId, false, true, (byte) -50);
					}
				} else if (relativeAngle > 2048 && relativeAngle <= 6144 && -1 != config.wallFlags) {
					player.playRandomized(config.wallFlags, false, true, (byte) -29);
				} else if (relativeAngle >= 10240 && relativeAngle < 14336 && -1 != config.clipMask) {
					player.playRandomized(config.clipMask, false, true, (byte) -38);
				} else if (relativeAngle > 6144 && relativeAngle < 10240 && config.mapSceneId != -1) {
					player.playRandomized(config.mapSceneId, false, true, (byte) -37);
				} else {
					player.playRandomized(config.minimapId, false, true, (byte) 9);
				}
				actor.visible = false;
			} else if (turnAngle == 0 && actor.pauseTicks <= 25) {
				if (moveType == BlendMode2.ENABLED.value && config.modelType != -1) {
					player.playRandomized(config.modelType, false, true, (byte) 42);
				} else if (BlendMode2.DISABLED.value == moveType && config.decorationId != -1) {
					player.playRandomized(config.decorationId, false, true, (byte) 5);
				} else {
					player.playRandomized(config.minimapId, false, true, (byte) -42);
				}
				actor.visible = false;
			} else {
				// Turning: the sign of turnDelta selects between two ids of the matching move
				// type, falling back to that type's base id.
				if (moveType == BlendMode2.ENABLED.value && -1 != config.modelType) {
					if (turnDelta < 0 && -1 != config.texturePaletteId) {
						player.playRandomized(config.texturePaletteId, false, true, (byte) 69);
					} else if (turnDelta > 0 && config.actionIndex != -1) {
						player.playRandomized(config.actionIndex, false, true, (byte) 28);
					} else {
						player.playRandomized(config.modelType, false, true, (byte) 95);
					}
				} else if (BlendMode2.DISABLED.value == moveType && config.decorationId != -1) {
					if (turnDelta < 0 && config.mapFunctionId != -1) {
						player.playRandomized(config.mapFunctionId, false, true, (byte) -21);
					} else if (turnDelta > 0 && config.interactFlags != -1) {
						player.playRandomized(config.interactFlags, false, true, (byte) 114);
					} else {
						player.playRandomized(config.decorationId, false, true, (byte) -43);
					}
				} else if (turnDelta < 0 && -1 != config.labelIndex) {
					player.playRandomized(config.labelIndex, false, true, (byte) 28);
				} else if (turnDelta > 0 && -1 != config.flatShading) {
					player.playRandomized(config.flatShading, false, true, (byte) 72);
				} else {
					player.playRandomized(config.minimapId, false, true, (byte) -16);
				}
				actor.visible = false;
			}
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12952) + ')');
		}
	}
}
