/*
 * Builds two tables of definitions and an array of canvases from a ResourceIndex, then forwards
 * typed values to whichever canvas currentIndex selects. The constructor fills items from
 * fileGroups and namedItems from tableGroups through createDefinition, and fills children from
 * tags through createItem; subclasses supply both factories. Lookups read the tables by position
 * or by name. The drawCurrent and setCurrent methods all write to children[currentIndex], so
 * currentIndex must point at a child before any of them is called. Two static helpers work on a
 * ScriptVm integer stack, and a third replaces characters in a string.
 */
package unnamed;

/**
 * Each public method here that has its own string table entry catches any RuntimeException and
 * rethrows it through ErrorHelper.wrapException with that entry plus ')', so callers see wrapped
 * errors rather than raw ones.
 */
public abstract class ElementList
{
	/**
	 * Definitions built from the index's fileGroups, reachable both by position and by group name;
	 * itemCount holds its size.
	 */
	NodeTable items;

	/**
	 * Canvases built from the index's tags, in tag order; positions in this array are the values
	 * that currentIndex and getChild use.
	 */
	AbstractCanvas[] children;

	String name;

	/**
	 * Definitions built from tableGroups, read by getNamedItem and getNamedItemByIndex; namedCount
	 * holds its size.
	 */
	NodeTable namedItems;

	int itemCount;

	int namedCount;

	/**
	 * Static, so one hasher is shared by the tables of every instance.
	 */
	static NameHasher hasher = new DefaultNameHasher();

	/**
	 * -1 means no child is current. In that state getCurrentChild returns null, while the
	 * drawCurrent and setCurrent methods index children[-1] and fail. The field is protected, so
	 * subclasses or the package set it.
	 */
	protected int currentIndex = -1;

	public final int countItems(int guard)
	{
		try
		{
			return this.itemCount;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3050) + ')');
		}
	}
	/**
	 * Sends a two-float value for definition to the current child; like its overloads below, it
	 * needs currentIndex within children's bounds.
	 */
	public final void drawCurrent(TypedDefinition definition, float x, float y, int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec2(definition, x, y);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(15780) + ')');
		}
	}

	public final String getName(int guard)
	{
		try
		{
			return this.name;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3748) + ')');
		}
	}

	/**
	 * createDefinition and createItem are called from here, before the subclass constructor body
	 * runs, so their overrides must not rely on fields the subclass initializes.
	 */
	ElementList(AbstractRenderer2 renderer, ResourceIndex index)
	{
		this.name = index.name;
		itemCount = index.fileGroups.length;
		this.items = new NodeTable(itemCount, hasher);

		for (int i = 0; i < itemCount; ++i)
		{
			// Position i and the group's name both map to the same definition, so getItem(i) and a
			// name lookup reach the same object.
			this.items.putNode(i, index.fileGroups[i].name, this.createDefinition(index.fileGroups[i]), -1301495890);
		}

		this.namedCount = index.tableGroups.length;
		this.namedItems = new NodeTable(this.namedCount, hasher);

		for (int i = 0; i < this.namedCount; ++i)
		{
			this.namedItems.putNode(i, index.tableGroups[i].name, this.createDefinition(index.tableGroups[i]), -498373902);
		}

		// One canvas per tag; an index with no tags leaves children empty, and every current-child
		// call then fails.
		this.children = new AbstractCanvas[index.tags.length];

		for (int i = 0; i < index.tags.length; ++i)
		{
			this.children[i] = this.createItem(renderer, index.tags[i]);
		}

	}

	abstract AbstractCanvas createItem(AbstractRenderer2 renderer, ConfigDef config);

	/**
	 * Returns the first child whose caption equals childName and skips null captions. If that
	 * first match is not ready, it throws MessageHolder at once instead of trying later children
	 * with the same caption. No match also throws MessageHolder.
	 */
	public final AbstractCanvas getChildByName(String childName, int guard) throws MessageHolder
	{
		try
		{
			AbstractCanvas[] children = this.children;

			for (int i = 0; i < children.length; ++i)
			{
				AbstractCanvas child = children[i];
				String childValue = child.getCaption(-1921195754);

				if (childValue != null && childValue.equals(childName))
				{
					if (!child.isReady())
					{
						throw new MessageHolder(childName);
					}

					return child;
				}
			}

			throw new MessageHolder(childName);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2933) + ')');
		}
	}

	public final int getChildCount(int guard)
	{
		try
		{
			return this.children.length;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3057) + ')');
		}
	}

	/**
	 * Compares by reference, not with equals, and returns -1 when child is not in the array.
	 */
	public final int indexOfChild(AbstractCanvas child, int guard)
	{
		try
		{
			for (int i = 0; i < this.children.length; ++i)
			{
				if (this.children[i] == child)
				{
					return i;
				}
			}

			return -1;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3017) + ')');
		}
	}

	/**
	 * Returns the first child whose isReady is true, or null when none is ready or there are no
	 * children.
	 */
	public final AbstractCanvas getFirstVisibleChild(int guard)
	{
		try
		{
			AbstractCanvas[] children = this.children;

			for (int i = 0; i < children.length; ++i)
			{
				AbstractCanvas child = children[i];
				if (child.isReady())
				{
					return child;
				}
			}

			return null;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3754) + ')');
		}
	}
	public abstract boolean isChildVisible(AbstractCanvas child);

	public final AbstractCanvas getCurrentChild(int guard)
	{
		try
		{
			return this.currentIndex >= 0 ? this.children[this.currentIndex] : null;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3760) + ')');
		}
	}

	public final int getCurrentIndex(int guard)
	{
		try
		{
			return this.currentIndex;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16492) + ')');
		}
	}

	public final void drawCurrent(TypedDefinition definition, float x, float y, float z,
		int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec3(definition, x, y, z);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15391) + ')');
		}
	}

	public final void drawCurrent(TypedDefinition definition, float value, int guard)
	{
		try
		{
			this.children[this.currentIndex].setFloat(definition, value);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15785) + ')');
		}
	}

	public final void setCurrentValue(int slot, Matrix4 val, byte guard)
	{
		try
		{
			this.children[this.currentIndex].setMat4At(slot, val);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16478) + ')');
		}
	}

	/**
	 * This overload has no try block, so a bad currentIndex surfaces as an unwrapped exception.
	 */
	public final void setCurrentValue(int slot, float value, int guard)
	{
		this.children[this.currentIndex].setFloatAt(slot, value);
	}

	public final void setCurrentValue(TypedDefinition definition, Matrix4 val, byte guard)
	{
		try
		{
			this.children[this.currentIndex].setMat2x4(definition, val);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21310) + ')');
		}
	}

	public final void drawCurrentAt(TypedDefinition definition, Vector32 point, int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec3(definition, point.x, point.y, point.z);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14930) + ')');
		}
	}

	public final void drawCurrentRect(TypedDefinition definition, Vector4 rect, int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec4(definition, rect.x, rect.y, rect.z, rect.w);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21387) + ')');
		}
	}

	public abstract void getItemCount();

	public final void drawCurrentWith(TypedDefinition definition, int unit, TextureBinding texture, int guard)
	{
		try
		{
			this.children[this.currentIndex].setSampler(definition, unit, texture);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21322) + ')');
		}
	}

	public final void setCurrentRect(int slot, float x, float y, float z, float w,
		byte guard)
	{
		try
		{
			this.children[this.currentIndex].setVec4At(slot, x, y, z, w);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16464) + ')');
		}
	}

	public final void setCurrentPoint(int slot, Vector32 point, int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec3At(slot, point.x, point.y, point.z);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21353) + ')');
		}
	}

	public final void setCurrentArray(int slot, float[] values, int count, int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec4ArrayAt(slot, values, count);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21346) + ')');
		}
	}

	public final void setCurrentValue2(int slot, Matrix4 val, byte guard)
	{
		try
		{
			this.children[this.currentIndex].setMat3x4At(slot, val);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21372) + ')');
		}
	}

	public final void setCurrentValue(int slot, Matrix4 val, int guard)
	{
		try
		{
			this.children[this.currentIndex].setMat2x4At(slot, val);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16471) + ')');
		}
	}

	public final void drawCurrentArray(TypedDefinition definition, float[] values, int guard)
	{
		try
		{
			// Passes the whole array length as the count, whereas setCurrentArray takes an
			// explicit count from its caller.
			this.children[this.currentIndex].setVec4Array(definition, values, values.length);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-15779) + ')');
		}
	}

	public final void setCurrentWith(int slot, int unit, TextureBinding texture, int guard)
	{
		try
		{
			this.children[this.currentIndex].setSamplerAt(slot, unit, texture);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16485) + ')');
		}
	}

	public final int getNamedCount(byte guard)
	{
		try
		{
			return this.namedCount;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3043) + ')');
		}
	}

	public final TypedDefinition getNamedItem(String itemName, int guard)
	{
		try
		{
			// Looks only in namedItems, which is keyed by table group name.
			return (TypedDefinition)this.namedItems.findNode(itemName, -1795999546);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(4134) + ')');
		}
	}

	public final TypedDefinition getItem(int index, int guard)
	{
		try
		{
			return (TypedDefinition)this.items.getNode(index, (byte) -22);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3036) + ')');
		}
	}

	/**
	 * Searches the items table, which is keyed by file group name, not namedItems. A missing entry
	 * becomes a NamedResource carrying the name, so callers never receive null.
	 */
	public final TypedDefinition requireNamedItem(String itemName, int guard) throws NamedResource
	{
		try
		{
			TypedDefinition definition = (TypedDefinition)this.items.findNode(itemName, 542987786);
			if (definition == null)
			{
				throw new NamedResource(itemName);
			}
			else
			{
				return definition;
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2945) + ')');
		}
	}

	/**
	 * Unpacks argb into four floats from 0 to 1, passed in red, green, blue, alpha order. For
	 * 0x80FF0000, red is (>>16)&255 = 255, giving 1.0; green and blue are 0; alpha is (>>24)&255 =
	 * 128, giving about 0.502. The mask after each shift strips the sign bits that >> copies in
	 * for negative values.
	 */
	public final void drawCurrentColor(TypedDefinition definition, int argb, int guard)
	{
		try
		{
			this.drawCurrentQuad(definition, (float)(((argb >> 16) & 255)) / 255.0F,
				(float)(((argb >> 8) & 255)) / 255.0F,
				(float)((argb & 255)) / 255.0F, (float)(((argb >> 24) & 255)) / 255.0F,
				205525128);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21298) + ')');
		}
	}

	public final void setCurrentRgb(int slot, float x, float y, float z, int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec3At(slot, x, y, z);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21360) + ')');
		}
	}

	public final void drawCurrentQuad(TypedDefinition definition, float red, float green, float blue,
		float alpha, int guard)
	{
		try
		{
			this.children[this.currentIndex].setVec4(definition, red, green, blue, alpha);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21304) + ')');
		}
	}

	abstract TypedDefinition createDefinition(ItemDefinition item);

	public final void drawCurrentValue(TypedDefinition definition, Matrix4 val, int guard)
	{
		try
		{
			this.children[this.currentIndex].setMat4(definition, val);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21316) + ')');
		}
	}

	public final AbstractCanvas getChild(int index, int guard)
	{
		try
		{
			return this.children[index];
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3063) + ')');
		}
	}

	public final TypedDefinition getNamedItemByIndex(int index, int guard)
	{
		try
		{
			return (TypedDefinition)this.namedItems.getNode(index, (byte) -95);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3023) + ')');
		}
	}
	public abstract void reset();

	public abstract boolean isReady();

	/**
	 * Pops one int, decrementing intSp before the read, and uses it twice: whole as the component
	 * id, and its upper 16 bits as the sharedSlots index. For 0x00030005 that index is 3. The
	 * stack ends one entry shorter.
	 */
	static final void popAndCall(ScriptVm vm, byte guard)
	{
		try
		{
			int targetIndex = vm.intStack[--vm.intSp];
			TimedResource.setPosition(ScriptOps6.lookupComponent(targetIndex, (byte) 75), ModelCache6.sharedSlots[targetIndex >> 16], vm, (byte) 12);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(18605) + ')');
		}
	}

	/**
	 * Returns text with every occurrence of target replaced by replacement, scanning left to right
	 * with indexOf.
	 */
	public static final String replaceAll(String text, char target, String replacement, short guard)
	{
		try
		{
			// Pre-compute the result length so the builder does not have to grow.
			int resultLength = text.length();
			// Each hit changes the length by replacement.length() - 1. For "a.b.c" with '.' and
			// "::", that is +1 twice, so 5 becomes 7. A one-character replacement keeps the
			// length, so the counting pass is skipped; an empty replacement gives -1 per hit.
			int increaseBy = replacement.length() - 1;
			if (increaseBy != 0)
			{
				int searchIndex = 0;

				for (int targetIndex = text.indexOf(target, searchIndex); targetIndex >= 0;
					targetIndex = text.indexOf(target, searchIndex))
				{
					searchIndex = targetIndex + 1;
					resultLength += increaseBy;
				}
			}

			StringBuilder buffer = new StringBuilder(resultLength);

			int index;
			int previousIndex;
			// Copies the text between hits and then the replacement. previousIndex ends just past
			// the last hit, or stays 0 when there is none, so the later tail append adds the rest
			// of the text or all of it.
			for (previousIndex = 0; (index = text.indexOf(target, previousIndex)) >= 0; previousIndex = index + 1)
			{
				buffer.append(text.substring(previousIndex, index));
				buffer.append(replacement);
			}

			if (guard != 316)
			{
				throw new IllegalStateException();
			}
			else
			{
				buffer.append(text.substring(previousIndex));
				return buffer.toString();
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(15780) + ')');
		}
	}

	/**
	 * Pops an id and pushes one int, so the stack depth is unchanged.
	 */
	static final void pushIsNonNull(ScriptVm vm, byte guard)
	{
		try
		{
			int id = vm.intStack[--vm.intSp];

			// Pushes 1 when the looked-up entry has type 1, otherwise 0.
			vm.intStack[vm.intSp++] = RenderHost.platform.getDefinition(id).renderMode == 1 ? 1 : 0;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21658) + ')');
		}
	}
}
