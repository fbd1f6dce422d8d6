/*
 * Keeps a linked list of scene renderers ordered by descending layerFlags for later dispatch.
 * insertEntry skips entries with no visible slot and records this list in the entry's offset. It
 * can first remove and dispatch entries of the same scene, then inserts the new one in order.
 * flushEntries empties the list front to back, dispatching each entry. The static methods are
 * script handlers for component text, scope storage and child counts.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SortedEntryList {


	int offsetX;
	boolean replaceExisting;
	int offsetY;
	public List entries;

	public final void flushEntries(int dummy) {
		try {
			Iterator iterator = entries.iterator();

			while (iterator.hasNext()) {
				SceneRenderer renderer = (SceneRenderer)iterator.next();
				// Removing through the iterator keeps the iteration valid; each entry leaves the
				// list before it is dispatched.
				iterator.remove();
				EntryDispatcher.dispatch(renderer, (byte)-40);
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(6440) + ')');
		}
	}

	final void insertEntry(SceneRenderer entry, int dummy) {
		try {
			SceneLocation location = entry.scene;
			// An entry with an empty slot array is treated as having no visible slot.
			boolean noneVisible = true;
			RenderState2[] slots = entry.scene.itemSlots;

			for (int index = 0; index < slots.length; ++index) {
				if (slots[index].visible) {
					noneVisible = false;
					break;
				}
			}

			// only entries with a visible slot are queued
			if (noneVisible) {
				return;
			}

			entry.offset = this;
			// With replaceExisting, every queued entry for the same scene is dropped and
			// dispatched before the new one goes in.
			if (replaceExisting) {
				Iterator iterator = entries.iterator();

				while (iterator.hasNext()) {
					SceneRenderer other = (SceneRenderer)iterator.next();
					if (other.scene == location) {
						iterator.remove();
						EntryDispatcher.dispatch(other, (byte)-92);
					}
				}
			}

			// keep the list ordered by descending layer flags
			ListIterator iterator = entries.listIterator();

			SceneRenderer other;
			do {
				if (!iterator.hasNext()) {
					entries.add(entry);
					return;
				}

				other = (SceneRenderer)iterator.next();
			} while (location.layerFlags < other.scene.layerFlags);

			// The loop stops at the first entry whose flags are at or below the new one, so the
			// new entry goes ahead of equal ones. Example: inserting 3 into 5, 3, 3 gives 5,
			// 3(new), 3, 3.
			iterator.previous();
			iterator.add(entry);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14910) + ')');
		}
	}

	SortedEntryList(boolean replaceExisting) {
		entries = new LinkedList();
		this.replaceExisting = false;
		offsetY = 0;
		offsetX = 0;
		// The earlier false is overwritten here by the argument.
		this.replaceExisting = replaceExisting;
	}

	static final void setText(ObjectDefinition5 definition, EntityGroup group, ScriptVm vm, int dummy) {
		try {
			String text = (String) vm.objectStack[--vm.objectSp];
			// When readIntArray gives a result, the last character is cut off before formatting.
			if (BoundingBox.readIntArray(text, vm, -562423925) != null) {
				text = text.substring(0, text.length() - 1);
			}

			definition.displayText = TextFormatter.format(text, vm, -2046058202);
			definition.dirty = true;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(8536) + ')');
		}
	}

	static final void storeFromScope(ScriptVm vm, int dummy) {
		try {
			ModelLookup scope;
			if (vm.useAlternate) {
				// The scope is chosen by useAlternate; its entry is the component that gets
				// stored.
				scope = vm.alternateScope;
			} else {
				scope = vm.defaultScope;
			}

			ObjectDefinition5 definition = scope.entry;
			SoundMixer.storeArrayElement(definition, vm, -1302150014);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(22519) + ')');
		}
	}

	static final void pushChildCount(ScriptVm vm, byte dummy) {
		try {
			int id = vm.intStack[--vm.intSp];
			ObjectDefinition6 def = BufferedStreamReader.sharedLog.getEntry(id, 245040087);
			// A definition without childIds counts as 0 children.
			vm.intStack[vm.intSp++] = def.childIds == null ? 0 : def.childIds.length;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(17878) + ')');
		}
	}
}
