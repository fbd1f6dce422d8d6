package unnamed;

public class SpriteTile extends ScriptOpcodes {

	static TextMetrics tileCache;
	int tileY;
	int tileLevel;
	int tileX;

	/**
	 * Converts the tile coordinates to scene coordinates, raises the level by one below level 3 when the region
	 * reports the tile walkable, and adds the entity to {@link Client2#objectBuffer} keyed by the packed tile.
	 */
	@Override
	public final void update(int dummy) {
		try {
			// Each tile spans 512 units and the point is its centre, so tileX 3 gives 1792.
			int x = this.tileX * 512 + 256;
			int y = this.tileY * 512 + 256;
			int height = this.tileLevel;
			// The level is raised only below 3, so the resulting height never exceeds 3.
			if (height < 3 && Client2.world.getCollision(431893651).isWalkable(this.tileX, this.tileY, -103237646)) {
				++height;
			}

			ActorEntity entity = new ActorEntity(Client2.world.getRenderer(-1611682495), this.id, 0, this.tileLevel, height, x, ScriptOpcodes2.getTileFlags(x, y, this.tileLevel, -1690985874) - this.depth, y, this.tileX, this.tileX, this.tileY, this.tileY, this.width, false);
			// The key packs x into the high 16 bits and y into the low 16, the same layout the
			// constructor reads.
			Client2.objectBuffer.put(new ChannelHolder(entity), this.tileX << 16 | this.tileY);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12498) + ')');
		}
	}

	SpriteTile(PacketBuffer buffer) {
		super(buffer);
		int packed = buffer.readInt(10);
		// The unsigned shift keeps tileX in the range 0..65535.
		this.tileX = packed >>> 16;
		this.tileY = packed & 0xFFFF;
		this.tileLevel = buffer.readUnsignedByte();
	}

	static final void flushTiles(ScriptVm vm, byte dummy) {
		try {
			Resources.flushPending(-1811053545);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18435) + ')');
		}
	}
}
