/*
 * Stores integer variables in values and a parallel stateFlags array, both sized from
 * NodeHashTable.sharedState.count. Bit ranges inside a slot are read and written through
 * descriptors looked up in TileKey2.tileCache. Each write keeps a LongNode per slot in nodeTable
 * holding an expiry time. Tracked writes into stateFlags also set bit 62, so evictLeastUsed copies
 * the slot into values after the expiry passes. The class also hosts script operations, a mode
 * setter and a routine that paints black bars around the canvas.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;

public class VarpStore implements ValueMapper
{

	/**
	 * lowBitsMask keeps bits 0 to 61, which hold the expiry time. highBitFlag is bit 62 alone.
	 */
	static long lowBitsMask = 4611686018427387903L;

	static long highBitFlag = 4611686018427387904L;

	//masks[n] = 2^(n + 1) - 1
	static int[] masks;

	static
	{
		// value doubles on each pass. So masks[0] is 1 and masks[7] is 255, masks[30] is
		// Integer.MAX_VALUE after the overflow, and masks[31] is -1, which has all 32 bits set.
		masks = new int[32];
		int value = 2;
		for (int index = 0; index < 32; index++)
		{
			masks[index] = value - 1;
			value += value;
		}
	}

	NodeHashTable2 nodeTable;

	int[] stateFlags;

	static long expiryDelay = 500L;

	public int[] values;

	static long unitValue = 1L;

	@Override
	public final int forward(int flagKey, byte dummy)
	{
		try
		{
			StreamLoader flag = TileKey2.tileCache.lookup(flagKey, -781710328);
			// The descriptor gives the slot and an inclusive bit range. For example, start 4 and
			// end 7 use masks[3] = 15 and return bits 4 to 7.
			int slotIndex = flag.firstValue;
			int start = flag.secondValue;
			int end = flag.thirdValue;
			int mask = masks[end - start];
			return values[slotIndex] >> start & mask;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7043) + ')');
		}
	}

	@Override
	public final int inverse(int slotIndex, byte dummy)
	{

		try
		{
			return values[slotIndex];
		}
		catch (RuntimeException e)
		{
			// Any runtime exception, such as an out-of-range index, returns values[0] instead of
			// propagating.
			return values[0];
		}

	}

	final void updateBits(int flagKey, int value, int dummy)
	{

		try
		{
			StreamLoader flag = TileKey2.tileCache.lookup(flagKey, -781710328);
			int slotIndex = flag.firstValue;
			int start = flag.secondValue;
			int end = flag.thirdValue;
			int mask = masks[end - start];

			// Values outside 0..mask are stored as 0, not truncated. For example, 16 in a 4-bit
			// range becomes 0.
			if (value < 0 || value > mask)
			{
				value = 0;
			}

			int maskedRange = mask << start;
			// The range is cleared in stateFlags and the shifted value is ORed in, leaving the
			// slot's other bits intact.
			storeValueTracked(slotIndex, stateFlags[slotIndex] & (~maskedRange) | value << start & maskedRange, (byte) 16);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11053) + ')');
		}

	}

	final void clearAll(int dummy)
	{

		try
		{
			// Only the first sharedState.count slots are zeroed. Replacing nodeTable drops every
			// pending expiry.
			for (int slotIdx = 0; slotIdx < NodeHashTable.sharedState.count; slotIdx++)
			{
				stateFlags[slotIdx] = 0;
				values[slotIdx] = 0;
			}

			nodeTable = new NodeHashTable2(128);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10982) + ')');
		}

	}

	public final void storeValue(int slotIdx, int value, int dummy)
	{

		try
		{
			values[slotIdx] = value;
			LongNode node = (LongNode) nodeTable.find(slotIdx);
			if (node != null)
			{
				// Each plain write pushes the slot's expiry to now plus expiryDelay, without
				// setting bit 62.
				node.value = Clock.now((byte) 1) + expiryDelay;
			}
			else
			{
				LongNode created = new LongNode(Clock.now((byte) 1) + expiryDelay);
				nodeTable.put(created, slotIdx);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13203) + ')');
		}

	}

	final void storeValueTracked(int slotIdx, int value, byte dummy)
	{

		try
		{
			stateFlags[slotIdx] = value;
			LongNode node = (LongNode) nodeTable.find(slotIdx);
			if (node != null)
			{
				//bit 62 marks a node whose tracked value is still pending
				if (4611686018427387905L != node.value)
				{
					// A node still holding the initial 2^62 + 1 is left unchanged. Any other node
					// gets a fresh expiry with bit 62 set.
					node.value = Clock.now((byte) 1) + expiryDelay | highBitFlag;
				}
			}
			else
			{
				// A new node starts at 2^62 + 1, which is flagged and has expiry time 1. It
				// therefore counts as expired on the next scan.
				LongNode created = new LongNode(4611686018427387905L);
				nodeTable.put(created, slotIdx);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10962) + ')');
		}

	}

	public final void setBits(int stateKey, int value, int dummy)
	{

		try
		{
			StreamLoader stateInfo = TileKey2.tileCache.lookup(stateKey, -781710328);
			int slotIdx = stateInfo.firstValue;
			int start = stateInfo.secondValue;
			int end = stateInfo.thirdValue;
			int mask = masks[end - start];
			if (value < 0 || value > mask)
			{
				value = 0;
			}

			int maskedRange = mask << start;
			// Works like updateBits, except it reads and writes values through the untracked
			// storeValue.
			storeValue(slotIdx, values[slotIdx] & (~maskedRange) | value << start & maskedRange, 681479919);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2464) + ')');
		}

	}

	//Drops expired nodes; an expired pending node copies its tracked value back and its slot is returned
	final int evictLeastUsed(boolean fromStart, int dummy)
	{

		try
		{
			long now = Clock.now((byte) 1);
			// With fromStart false, the walk continues through nodeTable.next. Repeated calls
			// therefore return one copied slot each until -1.
			LongNode node = (LongNode) (fromStart ? this.nodeTable.first(1646690306) : this.nodeTable.next((byte) 18));

			while (node != null)
			{
				// Expiry is compared using the low 62 bits only, so the flag does not delay
				// expiry.
				if ((node.value & lowBitsMask) < now)
				{
					if ((node.value & highBitFlag) != 0L)
					{
						int found = (int) node.key;
						values[found] = this.stateFlags[found];
						node.unlink(-1460969981);
						return found;
					}

					// Expired unflagged nodes are unlinked and the scan moves on.
					node.unlink(-1460969981);
				}

				node = (LongNode) this.nodeTable.next((byte) -66);
			}

			return -1;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13121) + ')');
		}

	}

	static final void runScriptVar(ScriptVm frame, byte dummy)
	{

		try
		{
			int componentId = frame.intStack[--frame.intSp];
			// componentId >> 16 selects the sharedSlots entry. The same pattern appears in
			// runScriptVarSet and runScriptVarAlt.
			WidgetOps.execute(ScriptOps6.lookupComponent(componentId, (byte) -44), ModelCache6.sharedSlots[componentId >> 16], frame, 2065875065);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19402) + ')');
		}

	}

	static final void runScriptVarSet(ScriptVm frame, byte dummy)
	{

		try
		{
			int componentId = frame.intStack[--frame.intSp];
			ScriptRunner4.run(ScriptOps6.lookupComponent(componentId, (byte) 31), ModelCache6.sharedSlots[componentId >> 16], frame, 805534141);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21167) + ')');
		}

	}

	static final void pushSpecialConstant(ScriptVm frame, byte dummy)
	{

		try
		{
			frame.intStack[frame.intSp++] = Client2.playerId;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20798) + ')');
		}

	}

	static final void pushBoolFlag(ScriptVm frame, short dummy)
	{


		try
		{
			frame.intStack[frame.intSp++] = Client2.membersWorld ? 1 : 0;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21972) + ')');
		}

	}

	public static final void setMode(int mode, int dummy)
	{


		try
		{
			// Modes outside 0 to 2 fall back to 0.
			if (mode < 0 || mode > 2)
			{
				mode = 0;
			}

			Engine2.stateCode = mode;
			// entityPool gets one slot more than sizes[stateCode], and both counters restart at 0.
			Engine2.entityPool = new LightConfig[1 + ObjectRenderer.sizes[Engine2.stateCode]];
			Engine2.pieceCount = 0;
			Engine2.sceneSize = 0;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2464) + ')');
		}

	}

	static final void pushBinaryResult(ScriptVm frame, int dummy)
	{

		try
		{
			frame.intSp -= 2;
			int lhs = frame.intStack[frame.intSp];
			int rhs = frame.intStack[frame.intSp + 1];
			// Pops two ints, with lhs the deeper one, and pushes one result, so the stack shrinks
			// by one.
			frame.intStack[frame.intSp++] = WidgetNode.compute(lhs, rhs, false, false, 1482071907);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22243) + ')');
		}

	}

	public static final void drawBorders(byte dummy)
	{
		try
		{
			if (null == AppWindow.window)
			{
				int leftGap = Client2.offsetX;
				int topGap = Client2.offsetY;
				// Each gap is the window size minus the canvas and its offset. For example, width
				// 800, canvas 765 and offsetX 0 give a right gap of 35.
				int rightGap = IntBounds.windowWidth - MiscUtil.canvasWidth - leftGap;
				int bottomGap = Client2.windowHeight - ParameterNode.canvasHeight - topGap;
				// Painting happens only while AppWindow.window is null and at least one gap is
				// positive.
				if (leftGap > 0 || rightGap > 0 || topGap > 0 || bottomGap > 0)
				{
					try
					{
						Container container = AbstractStream.getActiveContainer((byte) 92);
						int offsetX = 0;
						int offsetY = 0;
						// Frame insets shift the drawing only when the active container is
						// mainFrame.
						if (container == ViewLayout.mainFrame)
						{
							Insets insets = ViewLayout.mainFrame.getInsets();
							offsetX = insets.left;
							offsetY = insets.top;
						}

						Graphics graphics = container.getGraphics();
						graphics.setColor(Color.black);
						if (leftGap > 0)
						{
							graphics.fillRect(offsetX, offsetY, leftGap, Client2.windowHeight);
						}

						if (topGap > 0)
						{
							graphics.fillRect(offsetX, offsetY, IntBounds.windowWidth, topGap);
						}

						if (rightGap > 0)
						{
							graphics.fillRect(offsetX + IntBounds.windowWidth - rightGap, offsetY, rightGap, Client2.windowHeight);
						}

						if (bottomGap > 0)
						{
							graphics.fillRect(offsetX, offsetY + Client2.windowHeight - bottomGap, IntBounds.windowWidth, bottomGap);
						}
					}
					catch (Exception e)
					{
						// Any exception while painting is swallowed, so the caller continues and
						// the gaps stay unpainted.
						;
					}
				}
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(2678) + ')');
		}

	}


	static final void runScriptVarAlt(ScriptVm frame, byte dummy)
	{

		try
		{
			int componentId = frame.intStack[--frame.intSp];
			OpcodeHandlers3.invoke(ScriptOps6.lookupComponent(componentId, (byte) 62), ModelCache6.sharedSlots[componentId >> 16], frame, (byte) 84);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16696) + ')');
		}

	}

	static final void setIntField(ObjectDefinition5 component, EntityGroup context, ScriptVm stackFrame, int dummy)
	{
		try
		{
			component.intParam = stackFrame.intStack[--stackFrame.intSp];
			// The region is marked dirty on every call, whether or not a command is dispatched.
			LocalizedText.markRegionDirty(component, 2100669842);
			// The change is queued only for a component whose slot is -1 outside a shared
			// context.
			if (-1 == component.slot && !context.isShared)
			{
				ReadPacketSet.dispatchCommand(component.id, -1977969421);
			}

		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12946) + ')');
		}

	}

	public VarpStore()
	{
		nodeTable = new NodeHashTable2(128);
		// Both arrays are sized from sharedState.count at construction, and clearAll uses the same
		// count as its bound.
		stateFlags = new int[NodeHashTable.sharedState.count];
		values = new int[NodeHashTable.sharedState.count];
	}
}
