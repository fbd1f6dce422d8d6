/*
 * Keeps a capped free list of reusable nodes in the static freeListHead and poolSize, and also
 * holds several static client helpers. release pushes a node onto the free list until 500 nodes
 * are pooled. The helpers are a script opcode that pushes a clan member's name, a loader that
 * wraps cached bytes in TextMetrics, the per-tick game update, and a builder for a handshake
 * packet of four random integers. Every method rethrows a RuntimeException through
 * ErrorHelper.wrapException, adding a context string from StringTable.
 */
package unnamed;

import java.security.SecureRandom;

public class PoolNode {

    /**
     * Links to the next pooled node. It is only meaningful while this node sits on the free list.
     */
    public PoolNode nextFree;
    public TileRegion payload;

    /**
     * Counts nodes pushed by release. Once it reaches 500, further releases are dropped.
     */
    static int poolSize = 0;
    static PoolNode freeListHead;

    PoolNode() {
        super();
    }

    /**
     * Clears payload before pooling so a pooled node holds no TileRegion. The new node then
     * becomes the list head.
     */
    final void release(byte unused) {
        try {
            if (poolSize < 500) {
                this.payload = null;
                this.nextFree = freeListHead;
                freeListHead = this;
                poolSize++;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15154) + ')');
        }
    }

    /**
     * Pops a clan chat member index and pushes that member's name. It pushes an empty string when
     * Client2.worldCache is null or the index is not below SessionStateCheck.clanMemberCount.
     */
    static final void pushObjectName(ScriptVm script, int unused) {

        try {
            // The index is popped by pre-decrementing intSp. Both branches push exactly one
            // object, so the net stack effect is always one int out and one object in.
            int memberIndex = script.intStack[--script.intSp];

            if (Client2.worldCache != null && memberIndex < SessionStateCheck.clanMemberCount) {
                script.objectStack[script.objectSp++] = TileRenderer3.commandHandlers[memberIndex].name;
            } else {
                script.objectStack[script.objectSp++] = "";
            }

        } catch (RuntimeException err) {
            throw ErrorHelper.wrapException(err, StringTable.instance.getString(18247) + ')');
        }
    }

    /**
     * Returns null when the cache has no bytes for this archive and file pair. Otherwise it parses
     * the bytes into new TextMetrics.
     */
    public static final TextMetrics loadArchive(ResourceCache3 vfs, int archiveId, int fileId, byte unused) {
        try {
            byte[] bytes = vfs.readChildFile(archiveId, fileId);
            if (bytes == null) {
                return null;
            }

            return new TextMetrics(bytes);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2690) + ')');
        }
    }

    /**
     * Each call makes one client tick, in a fixed order: state-driven camera or ArrayOps update,
     * animations, the root interface script, redraw flag rollover, frame preparation, event
     * dispatch, then the local player's movement.
     */
    static final void gameTick(long elapsedMs) {

        try {
            // States 4 and 5 tick ArrayOps and state 2 updates the camera. Other states, or a null
            // renderer, do neither.
            if (Client2.world.getRenderer(-1611682495) != null) {
                if (4 != WidgetNode.state && 5 != WidgetNode.state) {
                    if (WidgetNode.state == 2) {
                        ScriptVm.updateCamera(elapsedMs);
                    }
                } else {
                    ArrayOps.tick(elapsedMs);
                }
            }

            AnimationSet.updateAll(LocDefinition.caches, Client2.renderTime);
            if (-1 != Client2.rootInterface) {
                ScriptRunner2.runScript(Client2.rootInterface, -333860368);
            }

            // Copies each redraw flag into prevFlags and then clears it. After the loop, prevFlags
            // holds last tick's flags and redrawFlags starts empty.
            for (int i = 0; i < Client2.clipCount; ++i) {
                Client2.prevFlags[i] = Client2.redrawFlags[i];
                Client2.redrawFlags[i] = false;
            }

            Client2.lastRenderTime = Client2.renderTime;
            AbstractBuffer.prepare(-1, -1, (byte) -69);
            if (Client2.rootInterface != -1) {
                // Zeroing clipCount makes the next tick's copy loop run zero times.
                Client2.clipCount = 0;
                Anim.reset(1847385357);
            }

            LocDefinition.caches.beginFrame();
            ScriptOpcodes8.dispatchEvent(LocDefinition.caches, (byte) 38);
            // Falls back from the hovered item to pendingSceneId, then to fallbackIndex. The result
            // may still be -1.
            int itemIndex = SpriteLabel.findHoveredItemIndex(695848123);
            if (-1 == itemIndex) {
                itemIndex = Client2.pendingSceneId;
            }

            if (itemIndex == -1) {
                itemIndex = Client2.fallbackIndex;
            }

            // itemIndex can reach Dispatcher.dispatch as -1 when all three sources are -1.
            Dispatcher.dispatch(itemIndex, 614001892);
            // For example, size 3 gives an offset of 768, added to both x and z of the position.
            int scaleOffset = Client2.localPlayer.getStance() << 8;
            Vector32 cameraPos = Client2.localPlayer.getTransform().transform;
            Movement.move(Client2.localPlayer.plane, scaleOffset + (int) cameraPos.x, scaleOffset + (int) cameraPos.z, Client2.pendingFlags, (short) 8192);
            // pendingFlags is cleared once used, so each set of flags reaches Movement.move on
            // only one tick.
            Client2.pendingFlags = 0;

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16505) + ')');
        }
    }

    /**
     * Builds a 518-byte PacketBuffer holding byte 10 followed by four ints. The same four values
     * are kept in a fresh ScriptOpcodes5.valueBuffer array.
     */
    static final PacketBuffer createHandshake(int unused) {
        try {
            PacketBuffer response = new PacketBuffer(518);
            SecureRandom random = new SecureRandom();
            ScriptOpcodes5.valueBuffer = new int[4];
            // nextDouble is in [0, 1), so each truncated value lies in 0..99,999,998.
            ScriptOpcodes5.valueBuffer[0] = (int) ((random.nextDouble() * 9.9999999E7D));
            ScriptOpcodes5.valueBuffer[1] = (int) ((random.nextDouble() * 9.9999999E7D));
            ScriptOpcodes5.valueBuffer[2] = (int) ((random.nextDouble() * 9.9999999E7D));
            ScriptOpcodes5.valueBuffer[3] = (int) ((random.nextDouble() * 9.9999999E7D));
            response.writeByte(10);
            response.writeInt(ScriptOpcodes5.valueBuffer[0], -805516494);
            response.writeInt(ScriptOpcodes5.valueBuffer[1], -2077289504);
            response.writeInt(ScriptOpcodes5.valueBuffer[2], 699745273);
            response.writeInt(ScriptOpcodes5.valueBuffer[3], -753217368);
            return response;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10109) + ')');
        }
    }

}
