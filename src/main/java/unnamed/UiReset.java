/*
 * Writes the chosen component's id, slot and item and the two target filters into shared statics,
 * then passes the component to LocalizedText.markRegionDirty.
 */
package unnamed;

/**
 * Entering target mode: a spell or item component is selected and the next menu option is used on a target.
 */
public class UiReset {

    /**
     * Selects the component (its id, slot and item) as the target source; SpriteLoader.closeActive
     * ends the mode. targetMask says which kinds of target the menus offer (CacheNode.usage bits),
     * and paramId the param that a target must carry (-1 for none).
     */
    static final void reset(ObjectDefinition5 component, int targetMask, int paramId, int dummy) {
        Client2.pendingReset = true;
        ScriptHandlers.tempIndex = component.id;
        Client2.pendingId = component.slot;
        Client2.selectedItem = component.itemId;
        CacheNode.usage = targetMask;
        ModelGroupDef.counter = paramId;
        // The region is marked only after every selection static has been written.
        LocalizedText.markRegionDirty(component, -1858273017);
    }
}
