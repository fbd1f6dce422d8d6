package unnamed;

public class ClickableSlot extends ChildGroup {

	int playerIndex;

	@Override
	public final boolean activate(int dummy) {
		try {
			// playerIndex indexes the actor table. An empty slot returns false without showing
			// anything.
			Npc npc = Client2.players[playerIndex];
			if (npc == null) {
				return false;
			} else {
				Overlay.show(ClientType.typeTwentyFive, groupId, -1, npc, playerIndex, (byte) -83);
				return true;
			}
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-11671) + ')');
		}
	}

	public ClickableSlot(int slot, int typeId, int playerIndex) {
		super(slot, typeId);
		this.playerIndex = playerIndex;
	}
}
