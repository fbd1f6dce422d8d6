/*
 * Holds a layer, priority, index, executor model and orientation for one entry, and answers every
 * lookup with the same buffer type. Its static VM ops pop their arguments from the VM stacks and
 * act on components or sound, and toDirectBuffer wraps byte arrays for native use.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ScriptWidgetOps implements EntryLookup {

	public int index;

	public ScriptExecutor2 model;

	public int layer;

	public int priority;

	public Orientation texture;

	public static ResourceCache3 dispatcher;

	@Override
	public BufferType lookup(final int dummy) {
		try {
			return BufferType.typeTinyD;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9058) + ')');
		}
	}

	ScriptWidgetOps(final int layer, final ScriptExecutor2 model, final Orientation texture, final int priority, final int index) {
		this.layer = layer;
		this.model = model;
		this.texture = texture;
		this.priority = priority;
		this.index = index;
	}

	static final void opSetText(final ObjectDefinition5 component, final EntityGroup group, final ScriptVm vm, final byte dummy) {
		try {
			String text = (String) vm.objectStack[--vm.objectSp];
			// When readIntArray finds an array in the text, the last character is dropped before
			// formatting.
			if (BoundingBox.readIntArray(text, vm, -172692776) != null) {
				text = text.substring(0, text.length() - 1);
			}
			component.text = TextFormatter.format(text, vm, -2046058202);
			component.dirty = true;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17225) + ')');
		}
	}

	static final void opPushWidgetY(final ScriptVm vm, final int dummy) {
		try {
			final ObjectDefinition5 component = ScriptOps6.lookupComponent(vm.intStack[--vm.intSp], (byte) 76);
			vm.intStack[vm.intSp++] = component.value;
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10399) + ')');
		}
	}

	static final void opDrawWidget(final ScriptVm vm, final int dummy) {
		try {
			// Drops four ints at once and passes them in push order, so the deepest of the four
			// becomes the first argument.
			vm.intSp -= 4;
			SoundPlayer.play(vm.intStack[vm.intSp], vm.intStack[1 + vm.intSp], vm.intStack[vm.intSp + 2], vm.intStack[3 + vm.intSp], true, 256, 1228357249);
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11761) + ')');
		}
	}

	public static final Object toDirectBuffer(final byte[] data, final boolean copy, final short dummy) {
		try {
			if (data == null) {
				return null;
			} else if (data.length > 136) {
				final ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
				buffer.position(0);
				buffer.put(data);
				return buffer;
			} else if (!copy) {
				return data;
			} else {
				return Arrays.copyOf(data, data.length);
			}
		} catch (final RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(4128) + ')');
		}
	}

}
