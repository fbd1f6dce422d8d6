/*
 * Pairs a Movement position with a category id so the matching scene object can be found.
 * findObjectAt packs the position into a key for Client2.groundItems, converts it to scene-local
 * coordinates and checks the bounds. It then scans the bucket for an entry of its category before
 * it asks the world renderer for the object on that tile. The static members are separate helpers
 * for a fixed constant list, blended rendering of two sound players, a three-argument script op
 * and a game-state test.
 */
package unnamed;

public class LocationResolver {

    Movement source;

    int categoryId;

    static int planeId;

    static GlyphFont sceneCache;

    public static int worldId;

    public LocationResolver(Movement source, int categoryId) {
        this.source = source;
        this.categoryId = categoryId;
    }

    public final SceneObject4 findObjectAt(byte flag) {
        try {
            // The key puts the plane at bit 28 and above, y at bits 14 to 27 and x in the low 14
            // bits; for example, plane 1, y 5 and x 7 give 1<<28 | 5<<14 | 7.
            ScriptOps8 bucket = (ScriptOps8) Client2.groundItems.find((long) (source.plane << 28 | source.y << 14 | source.x));
            if (bucket == null) {
                return null;
            }
            else {
                Movement origin = Client2.world.getPosition(681479919);
                // Subtracts the world origin to turn absolute coordinates into scene-local ones;
                // for example, x 3222 with origin x 3200 gives dx 22.
                int dx = source.x - origin.x;
                int dy = source.y - origin.y;
                // A tile outside the scene returns null before the bucket is scanned.
                if (dx >= 0 && dy >= 0 && dx < Client2.world.getSceneWidth(-2079172057) && dy < Client2.world.getSceneHeight(-583720048)) {
                    for (IntPair entry = (IntPair) bucket.scratch.peekFirst(1766612795); entry != null; entry = (IntPair) bucket.scratch.next(49146)) {
                        // The first entry whose primary equals categoryId ends the scan; the
                        // object returned depends only on the plane and tile, not on which entry
                        // matched.
                        if (categoryId == entry.primary) {
                            return (SceneObject4) Client2.world.getRenderer(-1611682495).getObject(source.plane, dx, dy, -1919026118);
                        }
                    }
                    return null;
                }
                else {
                    return null;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11002) + ')');
        }
    }

    public static final LevelConstant[] valuesOfKind(short opaque) {
        try {
            // Builds a new array on every call, in this fixed order, so a caller that changes it
            // does not affect later calls.
            return (new LevelConstant[]{LevelConstant.LEVEL_N2, LevelConstant.LEVEL_3, LevelConstant.LEVEL_9, LevelConstant.LEVEL_N4, LevelConstant.LEVEL_N3, LevelConstant.LEVEL_7, LevelConstant.LEVEL_2, LevelConstant.LEVEL_N1, LevelConstant.LEVEL_N5, LevelConstant.LEVEL_37});
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11002) + ')');
        }
    }

    public static final void combineModels(Renderer2 renderer, SoundPlayer2 first, SoundPlayer2 second, int opaque) {
        try {
            // Both players must update; because && short-circuits, second is not updated when
            // first fails.
            if (first.updateChannels((short) 225) && second.updateChannels((short) 225)) {
                LocationDefinition firstSound = first.sound;
                LocationDefinition secondSound = second.sound;
                // The obstruct flags of both sounds are ORed, while the sequence flags come only
                // from the first sound and are null when it has no sequence.
                renderer.renderBlended(first.leftChannel.zone, first.leftChannel.tileIndex, first.leftChannel.zone2, first.leftChannel.tileIndex2, first.sampleOffset, firstSound.modelRawIds[first.sampleIndex], second.leftChannel.zone, second.leftChannel.tileIndex, second.leftChannel.zone2, second.leftChannel.tileIndex2, second.sampleOffset, secondSound.modelRawIds[second.sampleIndex], firstSound.sequence == null ? null : firstSound.sequence.flags, firstSound.isObstruct | secondSound.isObstruct);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16062) + ')');
        }
    }

    static final void dispatchThreeArgs(ScriptVm vm, byte opaque) {
        try {
            // Pops three ints, with first being the deepest, and pushes one result in their place,
            // so the stack shrinks by two.
            vm.intSp -= 3;
            int first = vm.intStack[vm.intSp];
            int second = vm.intStack[vm.intSp + 1];
            int third = vm.intStack[vm.intSp + 2];
            ModelData2 data = LinkedListIterator.linkCache.loadSprite(first, (short) -10858);
            // An entry with a non-zero status aborts with an exception, which the catch below
            // wraps.
            if (data.getEntry(second, -827579127).status != 0) {
                throw new RuntimeException("");
            }
            vm.intStack[vm.intSp++] = data.getSubValue(second, third, 2025629699);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18303) + ')');
        }
    }

    static final boolean isSpecialWorld(byte opaque) {
        try {
            // True only in game state 19 when neither isNotPaused nor isSessionLoaded is true.
            if (19 != Client2.gameState) {
                return false;
            }
            else if (MapLoader2.isNotPaused((byte) -29) || SessionStateCheck.isSessionLoaded(-391880689)) {
                return false;
            }
            else {
                return true;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7996) + ')');
        }
    }
}
