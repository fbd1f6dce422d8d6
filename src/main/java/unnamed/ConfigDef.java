/*
 * Decodes a definition from a ByteReader and keeps its name, title, description and two lists of
 * Clock records. The other members are static helpers: script handlers that pop arguments from a
 * ScriptVm's int stack and push results, a count formatter that switches to thousands or millions,
 * a routine that queues a packet and unlinks open groups, and a setter for Client2's archive. Each
 * method rethrows any RuntimeException through ErrorHelper.wrapException with a label looked up in
 * StringTable.
 */
package unnamed;

public class ConfigDef
{
    public Clock[] inputs;
    public Clock[] outputs;
    public String title;
    public static int count;
    public String name;
    public String description;
    
    ConfigDef() {
    }
    
    /**
     * The read order is fixed: three strings, then the input count, then the output count, and
     * only after both counts the input records followed by the output records. Changing this order
     * misreads every later field.
     */
    final void readFrom(final ByteReader byteReader, final byte b) {
        try {
            this.name = byteReader.readString(1509343502);
            this.title = byteReader.readString(1509343502);
            this.description = byteReader.readString(1509343502);
            final int inputCount = byteReader.readShort(823123769);
            final int outputCount = byteReader.readShort(-1396708449);
            // A count of 0 gives a null array, not an empty one, so users must null-check. For
            // example, counts 2 and 0 give two Clocks in inputs and a null outputs. A negative
            // count would throw NegativeArraySizeException, which the catch wraps.
            this.inputs = ((inputCount == 0) ? null : new Clock[inputCount]);
            this.outputs = ((outputCount == 0) ? null : new Clock[outputCount]);
            for (int i = 0; i < inputCount; ++i) {
                (this.inputs[i] = new Clock()).read(byteReader, 1424483545);
            }
            for (int j = 0; j < outputCount; ++j) {
                (this.outputs[j] = new Clock()).read(byteReader, 1424483545);
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(3087) + ')');
        }
    }
    
    /**
     * Replaces the archive that Client2 uses everywhere, not just for this class.
     */
    public static final void setLoader(final ResourceCache3 archive, final int n) {
        try {
            Client2.cacheArchive = archive;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(3087) + ')');
        }
    }
    
    static final void pushFlag(final ScriptVm scriptVm, final int n) {
        try {
            scriptVm.intStack[scriptVm.intSp++] = (Client2.ready ? 1 : 0);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18597) + ')');
        }
    }
    
    static final void updateComponentNode(final ScriptVm scriptVm, final int n) {
        try {
            final int id = scriptVm.intStack[--scriptVm.intSp];
            final ObjectDefinition5 component = ScriptOps6.lookupComponent(id, (byte)70);
            // id >> 16 keeps the high 16 bits, so id 0x00030005 selects sharedSlots[3], while
            // lookupComponent receives the full id.
            final EntityGroup entityGroup = ModelCache6.sharedSlots[id >> 16];
            EngineUtil.updateSceneNode(component, entityGroup, false, 1, scriptVm, 233594133);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14431) + ')');
        }
    }
    
    static final String formatCount(final int amount, final CharInfo charInfo, final int n2) {
        try {
            // Amounts below 100000, negatives included, are shown in full, so 99999 stays 99999.
            if (amount < 100000) {
                return StringTable.instance.getString(-13782) + amount + StringTable.instance.getString(25400);
            }
            // From 100000 to 9999999 the value is shown in truncated thousands with the localized
            // suffix: 2500000 gives 2500, and 199999 gives 199.
            if (amount < 10000000) {
                return StringTable.instance.getString(-13769) + amount / 1000 + LocalizedText.thousandsSuffix.getText(charInfo, -875414210) + StringTable.instance.getString(25400);
            }
            // From 10000000 up, integer division gives whole millions, so 12345678 shows as 12
            // with the millions suffix.
            return StringTable.instance.getString(-13756) + amount / 1000000 + LocalizedText.millionsSuffix.getText(charInfo, -875414210) + StringTable.instance.getString(25400);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-13743) + ')');
        }
    }
    
    public static final void clearAll(final boolean b, final byte b2) {
        try {
            // The packet is built and queued before the groups are walked, so it is queued even if
            // the loop later throws.
            final ViewLayout layout = Transform2.createBuffer(EntityType.type54, Client2.connection.outputQueue, (byte)111);
            Client2.connection.enqueue(layout, (byte)(-21));
            // When the current group is no longer valid, the walk restarts from the first group
            // and stops if the list is empty. Only groups of type 0 are unlinked.
            for (ChildGroup group = (ChildGroup)Client2.openGroups.first(1892786919); group != null; group = (ChildGroup)Client2.openGroups.next((byte)(-93))) {
                if (!group.isLinked(-629325116) && (group = (ChildGroup)Client2.openGroups.first(1676096674)) == null) {
                    break;
                }
                if (group.type == 0) {
                    MapObjectDef.unlinkEntity(group, true, b, -113822480);
                }
            }
            if (Client2.pendingComponent != null) {
                LocalizedText.markRegionDirty(Client2.pendingComponent, -1209330591);
                Client2.pendingComponent = null;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(19636) + ')');
        }
    }
    
    static final void pushCharCode(final ScriptVm scriptVm, final int n) {
        try {
            // Each call consumes the next entry and advances pendingCount. When the array is null
            // or pendingCount has reached Engine2.labelIndex, -1 is pushed and nothing advances.
            if (AudioManager.sortedIndices != null && ScriptExecutor.pendingCount < Engine2.labelIndex) {
                // Masking with 0xFFFF keeps the low 16 bits as a non-negative value, so an entry
                // of -1 pushes 65535.
                scriptVm.intStack[scriptVm.intSp++] = (AudioManager.sortedIndices[ScriptExecutor.pendingCount++] & 0xFFFF);
            }
            else {
                scriptVm.intStack[scriptVm.intSp++] = -1;
            }
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8301) + ')');
        }
    }
    
    static final void createSpan(final int id, final int depth, final int n2) {
        try {
            final LinkableEntry span = ScriptOps10.getCachedKey(14, id);
            span.markPending((byte)25);
            span.depth = depth;
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11649) + ')');
        }
    }
}
