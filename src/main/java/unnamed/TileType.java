/*
 * Defines a fixed set of tile types as shared static constants, each an id with a width, a height
 * and flag bits. Static helpers serve scripts and drawing: one pushes whether an active object
 * exists, one maps a character to a case-folded key, one draws a component's sprite either rotated
 * or flat, and one pushes a component's visibility.
 */
package unnamed;

public class TileType {

	public int id;

	public int width;

	public int height;

	public int flagBits;

	public static TileType DEFAULT_TILE = new TileType(0, 2, 2, 1);

	public static TileType EMPTY_TYPE = new TileType(1, 2, 2, 0);

	static TileType LAVA_TYPE = new TileType(2, 4, 4, 0);

	static TileType FOREST_TYPE = new TileType(4, 1, 1, 1);

	public static TileType ROCK_TYPE = new TileType(6, 0, 4, 2);

	public static TileType GRASS_TYPE = new TileType(7, 0, 1, 1);

	static TileType WATER_TYPE = new TileType(8, 0, 4, 1);

	static TileType MUD_TYPE = new TileType(9, 0, 4, 1);

	public static TileType FLOOR_TYPE = new TileType(10, 2, 2, 0);

	public static TileType BRIDGE_TYPE = new TileType(11, 0, 1, 2);

	static TileType SNOW_TYPE = new TileType(12, 0, 1, 0);

	static TileType ICE_TYPE = new TileType(13, 0, 1, 0);

	static TileType SAND_TYPE = new TileType(14, 0, 4, 1);

	static TileType VOID_TYPE = new TileType(15, 0, 1, 0);

	public static int counter = 0;

	public static SpriteRenderer renderer;

	TileType(int id, int width, int height, int flagBits) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.flagBits = flagBits;
	}

	/**
	 * Always pushes exactly one int. It pushes 1 and copies ClearHelper.activeObject into the VM
	 * when one is set. Otherwise it pushes 0 and leaves vm.context unchanged.
	 */
	static final void pushTileFlag(ScriptVm vm, byte dummy) {
		try {
			if (ClearHelper.activeObject != null) {
				vm.intStack[vm.intSp++] = 1;
				vm.context = ClearHelper.activeObject;
			} else {
				vm.intStack[vm.intSp++] = 0;
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(22387) + ')');
		}
	}

	/**
	 * Returns the character code times 16, with upper- and title-case letters folded to lower case
	 * plus 1. So 'a' gives 1552 and 'A' gives 1553, placing both cases side by side.
	 */
	static final int toLightLevel(char c, CharInfo info, int dummy) {
		try {
			int level = c << 4;
			if (Character.isUpperCase(c) || Character.isTitleCase(c)) {
				level = (Character.toLowerCase(c) << 4) + 1;
			}

			return level;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(10090) + ')');
		}
	}

	static final void drawSprite(ObjectDefinition5 component, int x, int y,
			int dummy) {
		try {
			// Nothing is drawn when the component has no shape frame; otherwise bounds are set to
			// the component's rectangle before drawing.
			SpriteFrame frame = component.getShape(LocDefinition.caches, 1629882987);
			if (frame != null) {
				LocDefinition.caches.setBounds(x, y, x + component.width,
						y + component.height);
				// While frameCount is below 3, the sprite is drawn rotated about the component's
				// centre. The angle is taken modulo 16384 and shifted left by 2, giving 0 to
				// 65532.
				if (ScriptRuntime.frameCount < 3) {
					int angle = (int) -Client2.cameraAngle + 2 * Client2.minimapAngleOffset
							& 16383;
					angle <<= 2;
					SpriteLoader.logger.rotateTexturedCentered(x + (float) component.width / 2.0F,
							y + (float) component.height / 2.0F, 4135, angle, frame.blend,
							x, y);
				} else {
					LocDefinition.caches.drawRaster(-16777216, frame.blend, x,
							y);
				}
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(-15279) + ')');
		}
	}

	static final void pushSpriteVisible(ScriptVm vm, int dummy) {
		try {
			// Pops a component id and pushes 1 if that component is visible, else 0.
			int componentId = vm.intStack[--vm.intSp];
			ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId,
					(byte) -5);
			vm.intStack[vm.intSp++] = component.visible ? 1 : 0;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception,
					StringTable.instance.getString(17580) + ')');
		}
	}

}
