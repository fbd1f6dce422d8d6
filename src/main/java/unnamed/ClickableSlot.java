package unnamed;

public class ClickableSlot extends ChildGroup {

	int append;

	@Override
	public final boolean activate(int dummy) {
		try {
			// append indexes the actor table. An empty slot returns false without showing
			// anything.
			Npc npc = Client2.players[append];
			if (npc == null) {
				return false;
			} else {
				Overlay.show(ClientType.typeTwentyFive, groupId, -1, npc, append, (byte) -83);
				return true;
			}
		} catch (RuntimeException cause) {
			throw ErrorHelper.wrapException(cause, StringTable.instance.getString(-11671) + ')');
		}
	}

	public ClickableSlot(int slot, int typeId, int playerIndex) {
		super(slot, typeId);
		this.append = playerIndex;
	}
}
