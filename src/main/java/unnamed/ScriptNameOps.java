/*
 * Formats a value as a display name chosen by its tile type, and provides VM ops that each push
 * exactly one int onto the script's int stack.
 */
package unnamed;

import java.io.File;

public class ScriptNameOps implements Formatter {

	static File cacheDir;

	@Override
	public final String format(final TileType type, final int[] args, final long value) {
		try {
			// Default, rock, grass and bridge types look up a config by args[0] and read the
			// string at the value; empty and floor types use the value as a definition id and
			// return its name; any other type yields null.
			if (type == TileType.DEFAULT_TILE) {
				return SettingDefaults.configs.lookupConfig(args[0], 1528209569).getString((int) value, (byte) -8);
			} else if (type != TileType.EMPTY_TYPE && TileType.FLOOR_TYPE != type) {
				if (type == TileType.ROCK_TYPE || TileType.GRASS_TYPE == type || type == TileType.BRIDGE_TYPE) {
					return SettingDefaults.configs.lookupConfig(args[0], 1528209569).getString((int) value, (byte) -101);
				} else {
					return null;
				}
			} else {
				return RenderHost.platform.getDefinition((int) value).name;
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11080) + ')');
		}
	}

	static final void pushClientFlag(final ScriptVm vm, final int dummy) {
		try {
			// Pushes 1 when a resize is pending, else 0.
			vm.intStack[vm.intSp++] = Client2.resizePending ? 1 : 0;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22227) + ')');
		}
	}

	static final void pushTimeValue(final ScriptVm vm, final int dummy) {
		try {
			vm.intStack[vm.intSp++] = Config.settings.getValue((byte) 69);
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12273) + ')');
		}
	}

	static final void pushRandomValue(final ScriptVm vm, final int dummy) {
		try {
			// Passes the current clock time to getLoadedCount and pushes its result.
			vm.intStack[vm.intSp++] = ObjectDefinition4.getLoadedCount(Clock.now((byte) 1));
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22213) + ')');
		}
	}

}
