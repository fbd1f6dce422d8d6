/*
 * Holds a rectangle given by its left, top, right and bottom edges, plus a depth and a wrap flag.
 * It also hosts two static script operations. One pops a string from the VM object stack and
 * stores it, formatted, as a component's string parameter. The other sorts two integer tables over
 * a shared range.
 */
package unnamed;

public class Bounds2 extends CacheNode
{

	int depth;

	int left;

	int top;

	int right;

	int bottom;

	boolean wrap;

	static final void setStringParam(ObjectDefinition5 component, EntityGroup glue, ScriptVm stackFrame, int dummy)
	{
		try
		{
			String s = (String) stackFrame.objectStack[--stackFrame.objectSp];
			// When readIntArray returns a non-null result for the string, the last character is
			// cut off before formatting.
			if (null != BoundingBox.readIntArray(s, stackFrame, -1331366076))
			{
				s = s.substring(0, s.length() - 1);
			}

			component.stringParam = TextFormatter.format(s, stackFrame, -2046058202);
			// Setting dirty after the new string is stored marks the component as changed.
			component.dirty = true;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10541) + ')');
		}

	}

	static final void copyArrayElements(ScriptVm frame, byte dummy)
	{
		try
		{
			int count = frame.intStack[frame.intSp - 3];
			int srcId = frame.intStack[frame.intSp - 2];
			int altArrayId = frame.intStack[frame.intSp - 1];
			frame.intSp -= 3;
			// The sort runs only when count fits within both tables' sizes recorded in intTemps
			// and the two ids differ. Otherwise a RuntimeException is thrown, wrapped and
			// rethrown.
			if (count > frame.intTemps[srcId])
			{
				throw new RuntimeException();
			}
			else if (count > frame.intTemps[altArrayId])
			{
				throw new RuntimeException();
			}
			else if (srcId == altArrayId)
			{
				throw new RuntimeException();
			}
			else
			{
				// The range is inclusive, so count 5 passes indices 0 to 4.
				SortableRenderCommand.sortPairs(frame.intTables[srcId], frame.intTables[altArrayId], 0, count - 1, -8746626);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21635) + ')');
		}

	}

	Bounds2(int left, int top, int right, int bottom, int depth, boolean wrap)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.depth = depth;
		this.wrap = wrap;
	}
}
