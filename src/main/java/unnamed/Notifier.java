/*
 * Sprite reference decoded from an opcode stream, with its sprite loaded on demand through a
 * shared cache. readFields loops over opcode bytes until it reads 0 and hands each opcode to
 * readField, which fills the sprite id or the width and height. getEntry serves the sprite from
 * the holder's cache keyed by sprite id, loading and storing it on a miss. Static helpers draw
 * blinking hint-arrow sprites, delegate an interaction test, and post an AWT action event.
 */
package unnamed;

import java.awt.event.ActionEvent;

public class Notifier {

    public int height;
    NotifierLoader cacheHolder;
    int spriteId;
    public int width;

    private final void readField(PacketBuffer buffer, int opcode, byte dummy) {
        try {
            if (opcode == 1) {
                // Opcode 1 carries the sprite id as a nullable smart value.
                this.spriteId = buffer.readSmartNullable(1235052657);
            } else if (2 == opcode) {
                // Opcode 2 carries two unsigned bytes, width and then height, each from 0 to 255.
                this.width = buffer.readUnsignedByte();
                this.height = buffer.readUnsignedByte();
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23251) + ')');
        }
    }

    final void readFields(PacketBuffer buffer, int dummy) {
        try {
            while (true) {
                int opcode = buffer.readUnsignedByte();
                // Opcode 0 ends the record; any other value is handed to readField and the loop
                // continues.
                if (opcode == 0) {
                    return;
                }

                this.readField(buffer, opcode, (byte) -92);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23245) + ')');
        }
    }

    /**
     * Synchronized on this instance, so concurrent calls on the same definition cannot interleave
     * the lookup and the store.
     */
    public final synchronized Sprite getEntry(int dummy) {
        try {
            Sprite entry = (Sprite) this.cacheHolder.cache.get((long) this.spriteId);
            if (entry != null) {
                return entry;
            } else {
                entry = Sprite.loadFirstFromGroup(this.cacheHolder.archive, this.spriteId, 0);
                // A null load is not cached, so a missing sprite is looked up again on every call.
                if (entry != null) {
                    this.cacheHolder.cache.put(entry, (long) this.spriteId);
                }

                return entry;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(23239) + ')');
        }
    }

    Notifier() {
    }

    static final void drawSprites(int x, int y, int unused2, int unused3, int unused4, int unused5, int guard) {
        try {
            HintArrow[] slots = Client2.hintArrows;

            for (int i = 0; i < slots.length; ++i) {
                HintArrow slot = slots[i];
                if (slot != null) {
                    if (slot.type != 2) {
                        if (guard != 996259282) {
                            return;
                        }
                    } else {
                        // Only arrows whose type equals 2 are drawn.
                        ScriptExecutor2.drawSprite(slot.plane, slot.x, slot.z, slot.height * 2, -549885479);
                        // The sprite is drawn only while playerPos[0] is above -1 and during the
                        // first 10 of every 20 ticks, which makes it blink. For example, playerPos
                        // (100, 50) with x = y = 0 puts it at (88, 22).
                        if (Client2.playerPos[0] > -1.0F && Client2.frameTick % 20 < 10) {
                            HintSprites.sprites[slot.sprite].drawAt((int) (Client2.playerPos[0] + (float) x - 12.0F), (int) (Client2.playerPos[1] + (float) y - 28.0F));
                        }
                    }
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15141) + ')');
        }
    }

    static final boolean canHandle(ConditionMatcher matcher, int dummy) {
        try {
            // Delegates with a null OpcodeRegistry argument.
            return HeapNode.canInteract(matcher, (OpcodeRegistry) null, (byte) -87);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16381) + ')');
        }
    }

    public static final void postActionEvent(Object source, int dummy) {
        try {
            if (ScriptVm.eventQueue != null) {
                int attempts;
                // Waits for up to 50 rounds of a 1 ms sleep for the queue to drain, then posts
                // whether or not it has drained.
                for (attempts = 0; attempts < 50 && ScriptVm.eventQueue.peekEvent() != null; ++attempts) {
                    LinkNode.sleepQuietly(1L);
                }

                try {
                    if (source != null) {
                        // 1001 is ActionEvent.ACTION_PERFORMED. Any exception thrown while posting
                        // is swallowed.
                        ScriptVm.eventQueue.postEvent(new ActionEvent(source, 1001, StringTable.instance.getString(9192)));
                    }
                } catch (Exception ignored) {
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(9198) + ')');
        }
    }
}
