package unnamed;

import java.util.LinkedList;
import java.util.Queue;

public class FriendList extends ArrayTable {

    Queue queue;

    FriendList() {
        this.queue = new LinkedList();
    }

    /**
     * Pops a slot and pushes 1 only when the slot is below the clan member count and that member's
     * display name equals the local player's display name, ignoring case. Otherwise it pushes 0.
     */
    static final void checkFriendOnline(ScriptVm vm, int i) {
        try {
            int slot = vm.intStack[--vm.intSp];
            if (TileRenderer3.commandHandlers != null && slot < SessionStateCheck.clanMemberCount && TileRenderer3.commandHandlers[slot].message.equalsIgnoreCase(LocalPlayerInfo.displayName)) {
                vm.intStack[vm.intSp++] = 1;
            } else {
                vm.intStack[vm.intSp++] = 0;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10601) + ')');
        }
    }

}
