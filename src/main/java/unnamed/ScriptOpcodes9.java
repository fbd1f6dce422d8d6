/*
 * Groups static script VM operations with public int fields whose values match their names,
 * spanning 1 to 33. The constructor throws Error, so no instance can be made. Most operations pop
 * inputs from a ScriptVm int stack or read its current scope. They then push a result or call into
 * component, widget or session code. resetClientState takes no frame and clears shared client
 * state instead. Each wraps any RuntimeException with a table string before rethrowing.
 */
package unnamed;

public class ScriptOpcodes9
{

	public static int scriptOp17 = 17;

	public static int scriptOp4 = 4;

	public static int scriptOp20 = 20;

	public static int scriptOp1 = 1;

	public static int scriptOp21 = 21;

	public static int scriptOp27 = 27;

	public static int scriptOp28 = 28;

	public static int scriptOp9 = 9;

	public static int scriptOp7 = 7;

	public static int scriptOp15 = 15;

	public static int scriptOp26 = 26;

	public static int scriptOp31 = 31;

	public static int scriptOp12 = 12;

	public static int scriptOp5 = 5;

	public static int scriptOp14 = 14;

	public static int scriptOp22 = 22;

	public static int scriptOp23 = 23;

	public static int scriptOp29 = 29;

	public static int scriptOp32 = 32;

	public static int scriptOp8 = 8;

	public static int scriptOp16 = 16;

	public static int scriptOp24 = 24;

	public static int scriptOp33 = 33;

	public static int scriptOp6 = 6;

	public static int scriptOp11 = 11;

	public static int scriptOp10 = 10;

	public static int scriptOp18 = 18;

	public static int scriptOp13 = 13;

	public static int scriptOp3 = 3;

	public static int scriptOp2 = 2;

	public static int scriptOp30 = 30;

	public static int scriptOp25 = 25;

	static final void execute(ScriptVm stackFrame, byte dummy)
	{

		try
		{
			// The alternate scope is used when useAlternate is set, and the default scope
			// otherwise.
			ModelLookup scope = stackFrame.useAlternate ? stackFrame.alternateScope : stackFrame.defaultScope;
			WidgetScopeOps.execute(scope.entry, scope.owner, stackFrame, 1051610527);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12602) + ')');
		}

	}

	static final void apply(ScriptVm frame, int dummy)
	{
		try
		{
			int id = frame.intStack[--frame.intSp];
			// The whole id goes to lookupComponent, while its top 16 bits select the sharedSlots
			// entry. For example, id 0x00050003 uses slot 5.
			ComponentOps.apply(ScriptOps6.lookupComponent(id, (byte) 83), ModelCache6.sharedSlots[id >> 16], frame, -389689371);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12904) + ')');
		}
	}

	static final void pushGameStateFlag(ScriptVm frame, int dummy)
	{

		try
		{
			// Pushes 1 when WidgetNode.state is 4, and 0 otherwise.
			frame.intStack[frame.intSp++] = WidgetNode.state == 4 ? 1 : 0;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19885) + ')');
		}

	}

	static final void runResetSession(ScriptVm frame, int dummy)
	{
		try
		{
			int value = frame.intStack[--frame.intSp];
			// The popped value goes to pendingState; ready is cleared only after saveOptions
			// returns.
			IntState.owner2.process(IntState.owner2.pendingState, value, 965049953);
			ScriptRuntime.saveOptions(656179282);
			Client2.ready = false;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(15957) + ')');
		}

	}

	public static final void resetClientState(int dummy)
	{
		try
		{
			// Pending heap work is cleared before the widget pass. The sprite buffer and the
			// current stream handle are dropped afterwards.
			HeapNode.clearPending(1437455433);
			ScriptState.debugFlag = false;
			AnimationType.markOverlappingWidgets(ActionRouter.menuX, ScriptOps4.counter, SpawnDefinition.instanceCount, Tooltip.height, (byte) 2);
			LightingState.spriteBuffer = null;
			AbstractStream.currentHandle = null;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10963) + ')');
		}

	}

	static final void pushLocalSlotValue(ScriptVm frame, byte dummy)
	{

		try
		{
			ModelLookup scope = frame.useAlternate ? frame.alternateScope : frame.defaultScope;
			ObjectDefinition5 itemPiece = scope.entry;
			// Pushes scrollX multiplied by a fixed constant. The product wraps as 32-bit int
			// arithmetic.
			frame.intStack[frame.intSp++] = itemPiece.scrollX * 684246511;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(22469) + ')');
		}

	}

	static final void setSlotFromStack(ObjectDefinition5 comp, EntityGroup handler, ScriptVm stack, byte dummy)
	{
		try
		{
			// Pops the top int into pendingValue. Neither handler nor any other stack value is
			// read.
			comp.pendingValue = stack.intStack[--stack.intSp];
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13557) + ')');
		}

	}

	ScriptOpcodes9()
	{
		throw new Error();
	}
}
