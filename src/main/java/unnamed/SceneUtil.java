/*
 * Static scene helpers that pop a script operand into a message send, size two shared arrays by an
 * archive's sub-count, advance a camera transition along curves stored per region, and place a
 * minimap marker either at its rotated spot or as a rotated sprite on the map edge.
 */
package unnamed;

public class SceneUtil {
    public static int defaultBrightness = 20;
    public static int gammaOffset = -6;
    public static int tintOffset = -5;
    public static int shadeOffset = -4;
    public static int edgeOffset = -1;

    SceneUtil() {
        throw new Error();
    }

    /**
     * Pops one int and passes it to sendMessageIfEnabled.
     */
    static final void popOperand(ScriptVm vm, short unused) {
        try {
            MessageSender.sendMessageIfEnabled(vm.intStack[--vm.intSp], -1104898137);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(12911) + ')');
        }
    }

    public static final void initArrays(short unused) {
        try {
            // Each array gets its own getSubCount call, so both take that count.
            ModelCache6.sharedSlots = new EntityGroup[SincResampler.archive.getSubCount(949346193)];
            PathFlagger.flagSet = new boolean[SincResampler.archive.getSubCount(1513726492)];
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23126) + ')');
        }
    }

    public static final void updateCameraTransition(byte unused) {
        try {
            // Runs only while both the current and target regions are set, meaning neither is -1.
            if (-1 != Client2.currentRegion && Client2.targetRegion != -1) {
                // The step moves linearly from startValue at progress 0 toward the speed term near
                // 65536. Example: start 100, speed term 1100 and progress 32768 give 500 + 100 =
                // 600.
                int step = (Client2.transitionProgress * (Client2.transitionSpeed * 1714001937 - Client2.startValue) >> 16) + Client2.startValue;
                Client2.transitionProgress += step;
                if (Client2.transitionProgress >= 65535) {
                    Client2.transitionProgress = 65535;
                    // transitionJustReached is true only on the first call that reaches the clamp;
                    // later calls at 65535 find transitionAtMax already set and clear it.
                    if (!Client2.transitionAtMax) {
                        Client2.transitionJustReached = true;
                    } else {
                        Client2.transitionJustReached = false;
                    }

                    Client2.transitionAtMax = true;
                } else {
                    Client2.transitionJustReached = false;
                    Client2.transitionAtMax = false;
                }

                float progress = (float) Client2.transitionProgress / 65535.0F;
                float[] from = new float[3];
                int fromIndex = Client2.currentIndex * 1872262310;

                // evaluate the cubic curve of the current region at the current progress
                for (int axis = 0; axis < 3; ++axis) {
                    // Expanding the terms gives a cubic Bezier from row +0 to row +2 of the
                    // region's curve, with control points row +1 and row +2 mirrored away from row
                    // +3 (2*row2 - row3); at progress 1 the point lands on row +2.
                    int p0 = 3 * Client2.curveTable[Client2.currentRegion][fromIndex][axis];
                    int p1 = Client2.curveTable[Client2.currentRegion][fromIndex + 1][axis] * 3;
                    int p2 = (Client2.curveTable[Client2.currentRegion][fromIndex + 2][axis] - (Client2.curveTable[Client2.currentRegion][fromIndex + 3][axis] - Client2.curveTable[Client2.currentRegion][fromIndex + 2][axis])) * 3;
                    int start = Client2.curveTable[Client2.currentRegion][fromIndex][axis];
                    from[axis] = progress * (p1 - p0 + (p0 - 2 * p1 + p2 + (p1 + (Client2.curveTable[Client2.currentRegion][fromIndex + 2][axis] - start) - p2) * progress) * progress) + start;
                }

                Movement base = Client2.world.getPosition(681479919);
                // Position is made relative to the base tile times 512, and height is negated.
                TileType.counter = (int) from[0] - 512 * base.x;
                AbstractCanvas.counter = (int) from[1] * -1;
                BufferType.nextId = (int) from[2] - base.y * 512;
                float[] to = new float[3];
                int toIndex = Client2.targetIndex * 977380166;

                // evaluate the cubic curve of the target region at the current progress
                for (int axis = 0; axis < 3; ++axis) {
                    int p0 = Client2.curveTable[Client2.targetRegion][toIndex][axis] * 3;
                    int p1 = Client2.curveTable[Client2.targetRegion][toIndex + 1][axis] * 3;
                    int p2 = 3 * (Client2.curveTable[Client2.targetRegion][toIndex + 2][axis] - (Client2.curveTable[Client2.targetRegion][toIndex + 3][axis] - Client2.curveTable[Client2.targetRegion][toIndex + 2][axis]));
                    int start = Client2.curveTable[Client2.targetRegion][toIndex][axis];
                    to[axis] = (p1 - p0 + (progress * (p1 + (Client2.curveTable[Client2.targetRegion][toIndex + 2][axis] - start) - p2) + (p2 + (p0 - p1 * 2))) * progress) * progress + start;
                }

                float dx = to[0] - from[0];
                // Negated to match the height sign flip applied to the position.
                float dy = (to[1] - from[1]) * -1.0F;
                float dz = to[2] - from[2];
                double horizontal = Math.sqrt((double) (dx * dx + dz * dz));
                // 2607.5945876176133 equals 16384 / (2*pi), turning radians into units of 16384
                // per turn, and & 16383 wraps negatives into 0..16383. Pitch comes from rise over
                // horizontal distance, and yaw from the x and z deltas.
                Client2.cameraPitch = (int) (Math.atan2((double) dy, horizontal) * 2607.5945876176133D) & 16383;
                ActorUtil.frameCount = (int) (-Math.atan2((double) dx, (double) dz) * 2607.5945876176133D) & 16383;
                // Linear blend of column 3 between rows fromIndex and fromIndex+2. Because of the
                // >> 16, a rising value stays just short of the end value even at 65535; a falling
                // one reaches it.
                LoadingLayout.sharedIndex = Client2.curveTable[Client2.currentRegion][fromIndex][3] + ((Client2.curveTable[Client2.currentRegion][fromIndex + 2][3] - Client2.curveTable[Client2.currentRegion][fromIndex][3]) * Client2.transitionProgress >> 16);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23184) + ')');
        }
    }

    static final void drawMinimapMarker(ObjectDefinition5 widget, SpriteFrame bounds, int screenX, int screenY, int dx, int dy, int markerIndex, long maxDistanceSquared) {
        try {
            // Markers farther than the square root of maxDistanceSquared are not drawn at all.
            if (dy * dy + dx * dx <= maxDistanceSquared) {
                int angle;
                if (WidgetNode.state == 2) {
                    angle = (int) Client2.cameraAngle & 16383;
                } else {
                    angle = Client2.angleBase + (int) Client2.cameraAngle & 16383;
                }

                int sin = TrigTable.sine[angle];
                int cos = TrigTable.cosine[angle];
                // Outside state 2 the angle also adds angleBase and zoom shrinks the rotation;
                // minimapZoom 256 halves sine and cosine, putting the marker at half distance.
                if (WidgetNode.state != 2) {
                    sin = sin * 256 / (Client2.minimapZoom + 256);
                    cos = cos * 256 / (256 + Client2.minimapZoom);
                }

                int rotatedX = dx * cos + dy * sin >> 14;
                int rotatedY = dy * cos - dx * sin >> 14;
                SpriteRenderer sprite = RenderState.boundsArray[markerIndex];
                int clipX = sprite.getClipX();
                int clipY = sprite.getClipY();
                int left = rotatedX + widget.width / 2 - clipX / 2;
                int right = left + clipX;
                // Screen y grows downward, so rotatedY is negated; the sprite is centred
                // horizontally on the point and its bottom edge sits on it.
                int top = -rotatedY + widget.height / 2 - clipY;
                int bottom = top + clipY;
                // Drawn in place only when all four corners are inside bounds.
                if (bounds.isInside(left, top, -1933314892) && bounds.isInside(right, top, -1940258831) && bounds.isInside(left, bottom, -1423315727) && bounds.isInside(right, bottom, -1131709831)) {
                    sprite.drawTextured(screenX + left, screenY + top, bounds.blend, screenX, screenY);
                } else {
                    // marker lies outside the map area: draw it on the edge, pointing towards it
                    double markerAngle = Math.atan2((double) rotatedX, (double) rotatedY);
                    // Edge radius is the smaller half-dimension minus 6; a 152 by 152 widget gives
                    // 70.
                    int radius = Math.min(widget.width / 2, widget.height / 2);
                    radius -= 6;
                    int offsetX = (int) (radius * Math.sin(markerAngle));
                    int offsetY = (int) (radius * Math.cos(markerAngle));
                    // Rotation converts the negated marker angle to units of 65535 per turn.
                    SpriteCache.sprites[markerIndex].rotateCentered(widget.width / 2.0F + screenX + offsetX, screenY + widget.height / 2.0F - offsetY, 4096, (int) (-markerAngle / 6.283185307179586D * 65535.0D));
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15261) + ')');
        }
    }
}
