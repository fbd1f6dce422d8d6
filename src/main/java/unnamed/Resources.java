/*
 * Eight shared instances numbered 1 to 8, plus static handlers. The VM handlers read operands
 * from, and push results onto, the script VM's int and object stacks. Other handlers send a packet
 * describing two widgets, start a pending connection, set a widget's text, or choose an option
 * label. Each catches RuntimeException and rethrows it wrapped with a looked-up message.
 */
package unnamed;

public class Resources {

    public static Resources LEVEL_1 = new Resources(1);
    static Resources LEVEL_8 = new Resources(8);
    static Resources LEVEL_2 = new Resources(2);
    static Resources LEVEL_3 = new Resources(3);
    public static Resources LEVEL_4 = new Resources(4);
    static Resources LEVEL_5 = new Resources(5);
    static Resources LEVEL_6 = new Resources(6);
    static Resources LEVEL_7 = new Resources(7);
    public int level;

    Resources(int level) {
        this.level = level;
    }

    static final void loadArrayElement(ScriptVm state, int dummy) {
        try {
            // Pops the entry id and then the index; one value is pushed back, so the stack ends
            // one shorter.
            state.intSp -= 2;
            int entryId = state.intStack[state.intSp];
            int index = state.intStack[1 + state.intSp];
            // An index outside the values array throws, and the exception is rethrown wrapped
            // below.
            int value = RasterContext.sharedStore.getEntry(entryId, 7133861).values[index];
            state.intStack[state.intSp++] = value;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18419) + ')');
        }
    }

    static final void pushVersion(ScriptVm state, int dummy) {
        try {
            // Pushes the version as one int, growing the stack by one.
            state.intStack[state.intSp++] = IntState.owner2.versionInfo.getVersion(-706712654);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(19394) + ')');
        }
    }

    public static final void flushPending(int dummy) {
        try {
            // An id of -1 means nothing is pending.
            if (DampedValue.cacheTarget.id != -1) {
                ClientHelpers.initConnection(DampedValue.cacheTarget.id, DampedValue.cacheTarget.host, 955770805);
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(18444) + ')');
        }
    }

    static final void sendPairUpdate(ObjectDefinition5 source, ObjectDefinition5 target, int dummy) {
        try {
            // Six fields are written in this fixed order: target.id, source.slot, target.slot,
            // source.colorTo, target.colorTo, source.id. Reordering these writes changes the
            // packet layout.
            ViewLayout packet = Transform2.createBuffer(EntityType.type76, Client2.connection.outputQueue, (byte) 44);
            packet.renderer.writeIntMixed(target.id);
            packet.renderer.setIndex(source.slot, (byte) -22);
            packet.renderer.setIndex(target.slot, -855626208);
            packet.renderer.writeShort(source.colorTo, 16711935);
            packet.renderer.setId(target.colorTo);
            packet.renderer.setFlags(source.id, 1472780126);
            Client2.connection.enqueue(packet, (byte) -67);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13502) + ')');
        }
    }

    static final void pushIsLoggedIn(ScriptVm state, int dummy) {
        try {
            // The boolean goes onto the int stack as 1 or 0.
            state.intStack[state.intSp++] = IntState.owner2.config.getFlag(1496111936) ? 1 : 0;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(17447) + ')');
        }
    }

    static final void setStringField(ObjectDefinition5 widget, EntityGroup context, ScriptVm state, int dummy) {
        try {
            String text = (String) state.objectStack[--state.objectSp];
            // When the check returns non-null, the last character is cut, so "abcd" becomes "abc".
            if (BoundingBox.readIntArray(text, state, -393614280) != null) {
                text = text.substring(0, text.length() - 1);
            }

            widget.text = TextFormatter.format(text, state, -2046058202);
            // dirty is set only after the decoded text is stored.
            widget.dirty = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(16020) + ')');
        }
    }

    static final String getOptionText(ObjectDefinition5 widget, int option, byte dummy) {
        try {
            // Returns null when the option's settings bit is clear and the widget has no option
            // cache.
            if (!Client2.getComponentSettings(widget).hasBitAt(option, (byte) -47) && widget.optionCache == null) {
                return null;
            } else if (widget.actions != null && widget.actions.length > option && widget.actions[option] != null && widget.actions[option].trim().length() != 0) {
                return widget.actions[option];
            } else {
                // Otherwise debug mode returns the looked-up prefix followed by the option number,
                // and normal mode returns null.
                return GameState2.showDebugText ? StringTable.instance.getString(-13198) + option : null;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13190) + ')');
        }
    }

}
