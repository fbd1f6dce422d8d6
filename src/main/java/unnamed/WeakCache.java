/*
 * An identity-keyed table of WeakNode chains: get on a node returns its key, the node keeps the
 * key's hash, and each node is registered with referenceQueue so nodes whose keys are collected
 * can be unlinked. put, remove and getLiveValues call purgeStale first. The bucket array starts at
 * 16, stays a power of two and doubles once size reaches its length. The static members work on
 * their own: resetState rebuilds client scene state, decodeTile applies bit-packed entity updates,
 * convertValue and setText serve scripts, and readFileFully reads the start of a file.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;

public final class WeakCache {

    int size;
    static int tickCount;
    ReferenceQueue referenceQueue = new ReferenceQueue();
    WeakNode[] buckets = new WeakNode[16];
    public static DefinitionCache activeScene;
    public static SpriteRenderer sceneStore;

    public final void put(Object key, Object value, int extra) {
        try {
            // A null key would compare equal to nodes whose key has already been cleared.
            if (key == null) {
                throw new NullPointerException();
            }

            this.purgeStale(1702492864);
            int hash = System.identityHashCode(key);
            // & binds after -, so the index is hash & (length - 1), e.g. hash 37 with 16 buckets
            // gives bucket 5.
            int bucket = hash & this.buckets.length - 1;
            WeakNode head = this.buckets[bucket];
            if (head != null) {
                // The walk stops early on a node already holding this key. In that case nothing is
                // added and the value stored first stays.
                for (; head.get() != key; head = head.next) {
                    if (head.next == null) {
                        head.next = new WeakNode(key, this.referenceQueue, hash, value);
                        ++this.size;
                        // Growth happens when size reaches the bucket count, e.g. the 16th entry
                        // in 16 buckets doubles the table to 32.
                        if (this.size >= this.buckets.length) {
                            this.resize(-2117837549);
                        }

                        return;
                    }
                }
            } else {
                this.buckets[bucket] = new WeakNode(key, this.referenceQueue, hash, value);
                ++this.size;
                if (this.size >= this.buckets.length) {
                    this.resize(-354056618);
                }
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2823) + ')');
        }
    }

    private final void purgeStale(int extra) {
        try {
            while (true) {
                // poll does not block, so the loop drains only the nodes queued so far.
                WeakNode node = (WeakNode) this.referenceQueue.poll();
                if (node == null) {
                    return;
                }

                // The node's stored index picks the bucket, so no key is needed once it has been
                // cleared.
                int bucket = node.index & this.buckets.length - 1;
                WeakNode head = this.buckets[bucket];
                if (node == head) {
                    this.buckets[bucket] = node.next;
                    --this.size;
                } else {
                    WeakNode current;

                    // Finds the predecessor. If the node is in no chain, as after remove has
                    // already unlinked it, size is left unchanged.
                    for (current = head; current != null; current = current.next) {
                        if (node == current.next) {
                            break;
                        }
                    }

                    if (current != null) {
                        current.next = node.next;
                        --this.size;
                    }
                }
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2743) + ')');
        }
    }

    public final ArrayList getLiveValues(int extra) {
        try {
            this.purgeStale(-93976926);
            // size is only a capacity hint. A node whose key was cleared but not yet queued is
            // skipped by the null check.
            ArrayList result = new ArrayList(this.size);
            WeakNode[] table = this.buckets;

            for (int bucket = 0; bucket < table.length; ++bucket) {
                for (WeakNode node = table[bucket]; node != null; node = node.next) {
                    // The list is built from what get returns, the referent that put stored as the
                    // key.
                    Object value = node.get();
                    if (value != null) {
                        result.add(value);
                    }
                }
            }

            return result;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2737) + ')');
        }
    }

    public final void remove(Object key, int extra) {
        try {
            if (key == null) {
                throw new NullPointerException();
            }

            this.purgeStale(-439163515);
            // Uses the same bucket rule as put. Only the first node holding this exact key is
            // unlinked, and an absent key changes nothing.
            int bucket = System.identityHashCode(key) & this.buckets.length - 1;
            WeakNode head = this.buckets[bucket];
            if (head != null) {
                if (head.get() == key) {
                    this.buckets[bucket] = head.next;
                    --this.size;
                } else {
                    WeakNode current = head;

                    for (head = head.next; head != null; head = head.next) {
                        if (head.get() == key) {
                            current.next = head.next;
                            --this.size;
                            break;
                        }

                        current = head;
                    }
                }
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2835) + ')');
        }
    }

    private final void resize(int extra) {
        try {
            WeakNode[] old = this.buckets;
            // Each node is rehashed by its stored index and pushed onto the front of its new
            // chain, so chain order can reverse. E.g. going from 16 to 32 buckets, index 37 stays
            // in bucket 5 and index 21 moves from 5 to 21.
            this.buckets = new WeakNode[2 * old.length];

            for (int bucket = 0; bucket < old.length; ++bucket) {
                WeakNode next;
                for (WeakNode node = old[bucket]; node != null; node = next) {
                    next = node.next;
                    int newIndex = node.index & this.buckets.length - 1;
                    node.next = this.buckets[newIndex];
                    this.buckets[newIndex] = node;
                }
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2829) + ')');
        }
    }

    public static final void resetState(boolean clearScenery, int extra) {
        try {
            // With clearScenery set, the root interface slot is cleared when one is open (-1 means
            // none) and every open group is unlinked. The group table, arrays and root interface
            // are then rebuilt before the shared reset below runs.
            if (clearScenery) {
                if (-1 != Client2.rootInterface) {
                    ScriptEventNode.clearSlot(Client2.rootInterface, -2042512871);
                }

                for (ChildGroup group = (ChildGroup) Client2.openGroups.first(1741120464); group != null; group = (ChildGroup) Client2.openGroups.next((byte) 42)) {
                    // a detached group restarts the walk from the first entry
                    if (!group.isLinked(-629325116)) {
                        group = (ChildGroup) Client2.openGroups.first(1941104676);
                        // With no group left after a restart, the method returns at once and skips
                        // all remaining reset work. When extra is below -995600773, only the loop
                        // ends instead.
                        if (group == null) {
                            if (extra < -995600773) {
                                break;
                            }
                            return;
                        }
                    }

                    MapObjectDef.unlinkEntity(group, true, false, -113822480);
                }

                Client2.rootInterface = -1;
                Client2.openGroups = new NodeHashTable2(8);
                SceneUtil.initArrays((short) 255);
                Client2.rootInterface = NodeHashTable2.defaultValue.baseId;
                SoundController.refresh(false, (byte) 8);
                ScriptOpcodes5.markAllRegionsDirty(-960032596);
                ScriptRuntime2.releaseIfMatched(Client2.rootInterface, null, 2019085039);
            }

            WorldReset.run(-2068735860);
            ScriptOpcodes5.paused = false;
            StreamLoader.initDefaultEntry(1449725764);
            Client2.pendingSceneId = -1;
            Dispatcher.dispatch(Client2.fallbackIndex, 614001892);
            // The new local player is placed at the scene centre: with a scene width of 104, x is
            // 104 * 512 / 2 = 26624 and its first path x is 52.
            Client2.localPlayer = new Npc(null);
            Client2.localPlayer.setPosition(Client2.world.getSceneWidth(-1895849411) * 512 / 2, 0.0F, Client2.world.getSceneHeight(501771104) * 512 / 2);
            Client2.localPlayer.pathX[0] = Client2.world.getSceneWidth(-1873805931) / 2;
            Client2.localPlayer.pathZ[0] = Client2.world.getSceneHeight(2001443939) / 2;
            BufferType.nextId = 0;
            TileType.counter = 0;
            // In camera mode 3 (the fixed camera of ResourceUtil.setScreenSize), the counters come
            // from counts shifted by 9, e.g. 2 becomes 1024. Otherwise they stay 0 and the camera
            // transition is updated.
            if (3 == WidgetNode.state) {
                TileType.counter = ConfigDefinition.sceneCount << 9;
                BufferType.nextId = FrameDescriptor.defaultFlags << 9;
            } else {
                SceneUtil.updateCameraTransition((byte) 90);
            }

            // The landscape redraw is requested last, after the player and camera counters are in
            // place.
            RenderWorld renderer = Client2.world.getLandscape((byte) -45);
            renderer.requestRedraw(-1834713428);
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(23177) + ')');
        }
    }

    static final void convertValue(ScriptVm vm, byte extra) {
        try {
            // Pops a component key and pushes that component's id, so the stack depth is
            // unchanged.
            int index = vm.intStack[--vm.intSp];
            ObjectDefinition5 def = ScriptOps6.lookupComponent(index, (byte) -38);
            vm.intStack[vm.intSp++] = def.id;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(10116) + ')');
        }
    }

    // positions are packed as level << 28 | x << 14 | y
    static final boolean decodeTile(BitReader reader, int mode, int extra) {
        try {
            // A 2-bit type picks the record. Type 0 creates an entity in slot mode from its stored
            // properties and is the only case returning true. Type 1 shifts the packed level, type
            // 2 steps the packed position one unit in one of eight directions, and type 3 adds
            // deltas to level, x and y.
            int type = reader.readBits(2);
            int flag;
            if (type == 0) {
                boolean flag3 = reader.readBits(1) != 0;
                // A set bit first decodes a nested record for the same slot, before this record's
                // fields are read.
                if (flag3) {
                    decodeTile(reader, mode, -1136734730);
                }

                // Six-bit offsets 0 to 63 within the 64-unit chunk, e.g. chunkX 50, deltaX 10 and
                // movement.x 3136 give x = 3200 + 10 - 3136 = 74.
                int deltaX = reader.readBits(6);
                int deltaY = reader.readBits(6);
                flag = reader.readBits(1);
                boolean flag2 = flag == 1;
                if (flag2) {
                    // A set flag bit queues this slot in valueBuffer.
                    ConnectionBuffers.valueBuffer[ConnectionBuffers.size++] = mode;
                }

                // An occupied slot throws, and the catch below wraps it with a message.
                if (Client2.players[mode] != null) {
                    throw new RuntimeException();
                } else {
                    ScriptOps10 properties = ConnectionBuffers.lookupBuffers[mode];
                    Npc npc = Client2.players[mode] = new Npc(Client2.world.getRenderer(-1611682495));
                    npc.index = mode;
                    if (ConnectionBuffers.packetBuffers[mode] != null) {
                        npc.decode(ConnectionBuffers.packetBuffers[mode], (byte) 3);
                    }

                    npc.setDirection(properties.scrollOffset, true, 1449559817);
                    npc.animation = properties.pendingFrames;
                    int frameData = properties.frameTimer;
                    // Level comes from the top bits by arithmetic shift; x and y are each taken as
                    // 8-bit fields.
                    int level = frameData >> 28;
                    int chunkX = frameData >> 14 & 255;
                    int chunkY = frameData & 255;
                    Movement movement = Client2.world.getPosition(681479919);
                    int x = (chunkX << 6) + deltaX - movement.x;
                    int y = (chunkY << 6) + deltaY - movement.y;
                    npc.dirtyFlag = properties.dirty;
                    npc.hidden = properties.hidden;
                    npc.pathTypes[0] = ConnectionBuffers.byteBuffer[mode];
                    npc.plane = npc.level = (byte) level;
                    boolean blocked = Client2.world.getCollision(1040339757).isWalkable(x, y, -937818147);
                    // When isWalkable finds the bridge flag at the tile, only level is raised. plane keeps the
                    // decoded level.
                    if (blocked) {
                        npc.level = (byte) (npc.level + 1);
                    }

                    npc.snapTo(x, y, -2040915654);
                    npc.moving = false;
                    // The stored properties are dropped once the entity is placed.
                    ConnectionBuffers.lookupBuffers[mode] = null;
                    return true;
                }
            } else if (1 == type) {
                flag = reader.readBits(2);
                int frameData = ConnectionBuffers.lookupBuffers[mode].frameTimer;
                // The low 28 bits are kept and the level wraps mod 4, e.g. level 3 plus 2 gives 1.
                ConnectionBuffers.lookupBuffers[mode].frameTimer = (frameData & 268435455) + ((flag + (frameData >> 28) & 3) << 28);
                return false;
            } else if (type == 2) {
                flag = reader.readBits(5);
                // Of the five bits, the top two are a level delta and the low three a direction,
                // e.g. 14 gives delta 1 and direction 6. Offsets in (x, y) are: 0 (-1,-1), 1
                // (0,-1), 2 (+1,-1), 3 (-1,0), 4 (+1,0), 5 (-1,+1), 6 (0,+1), 7 (+1,+1).
                int statusBits = flag >> 3;
                int dir = flag & 7;
                int frameData = ConnectionBuffers.lookupBuffers[mode].frameTimer;
                int level = (frameData >> 28) + statusBits & 3;
                int chunkX = frameData >> 14 & 255;
                int chunkY = frameData & 255;
                if (dir == 0) {
                    --chunkX;
                    --chunkY;
                }

                if (dir == 1) {
                    --chunkY;
                }

                if (dir == 2) {
                    ++chunkX;
                    --chunkY;
                }

                if (3 == dir) {
                    --chunkX;
                }

                if (4 == dir) {
                    ++chunkX;
                }

                if (dir == 5) {
                    --chunkX;
                    ++chunkY;
                }

                if (6 == dir) {
                    ++chunkY;
                }

                if (dir == 7) {
                    ++chunkX;
                    ++chunkY;
                }

                ConnectionBuffers.lookupBuffers[mode].frameTimer = chunkY + ((level << 28) + (chunkX << 14));
                return false;
            } else {
                // Eighteen bits split 2/8/8 into level, x and y deltas, each added with wraparound
                // within its own field, e.g. y 250 plus 10 gives 4.
                flag = reader.readBits(18);
                int updateFlags2 = flag >> 16;
                int updateFlags3 = flag >> 8 & 255;
                int animationFlags = flag & 255;
                int frameData = ConnectionBuffers.lookupBuffers[mode].frameTimer;
                ConnectionBuffers.lookupBuffers[mode].frameTimer = (animationFlags + frameData & 255) + (((updateFlags3 + (frameData >> 14) & 255) << 14) + ((updateFlags2 + (frameData >> 28) & 3) << 28));
                return false;
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-12017) + ')');
        }
    }

    static final void setText(int slot, String text, int extra) {
        try {
            // The entry is marked pending before its label is replaced.
            LinkableEntry entry = ScriptOps10.getCachedKey(2, slot);
            entry.markPending((byte) 54);
            entry.label = text;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-10910) + ')');
        }
    }

    static final void readFileFully(File file, byte[] buffer, int length, int extra) throws IOException {
        try {
            // Reads at most length bytes into the start of buffer. An EOFException from a shorter
            // file is swallowed, leaving the bytes already read and the rest of buffer as they
            // were.
            DataInputStream stream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

            try {
                stream.readFully(buffer, 0, length);
            } catch (EOFException exception) {
                ;
            }

            stream.close();
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2823) + ')');
        }
    }

}
