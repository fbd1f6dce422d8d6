/*
 * Script operand whose mode and state depend on whether the owner's context is
 * DisplayMode2.DEFAULT_MODE. Outside that mode, computeMode returns 3 and updateState forces state
 * 1. In it, computeMode weighs the argument and three owner settings, and updateState turns any
 * state other than 0 or 1 into readValue's result.
 */
package unnamed;

public class StateController extends ScriptOperand {
	
	public static int MODE_ACTIVE = 1;
	
	public static int MODE_INACTIVE = 0;
	
	@Override
	public final int computeMode(int mode, int unused) {
	    try {
	        if (owner.getContext((byte) -56) != DisplayMode2.DEFAULT_MODE) {
	            return 3;
	        }

	        // Reached only in the default mode: a nonzero mode gives 1; with mode 0, any of the
	        // three settings switched on gives 2, otherwise 1.
	        if (mode != 0) {
	            return 1;
	        }

	        if (owner.primarySetting.getValue(1268692572) == 1) {
	            return 2;
	        }

	        if (owner.secondarySetting.getLevel(2092806883) == 1) {
	            return 2;
	        }

	        if (owner.tertiarySetting.getLevel(1056672135) > 0) {
	            return 2;
	        }

	        return 1;
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(2630) + ')');
	    }
	}
	
    public final void updateState(int unused) {
        try {
            if (owner.getContext((byte) -100) != DisplayMode2.DEFAULT_MODE) {
                state = 1;
            }

            // readValue returns 1 here, so after this call state is always 0 or 1.
            if (state != 0 && 1 != state) {
                state = readValue(-2130948136);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(2239) + ')');
        }
    }
	
	@Override
	final void applyState(int value, int unused) {
		try {
		    // Stores the value as given, without the folding that updateState applies.
		    this.state = value;
		} catch (RuntimeException runtimeexception) {
		    throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(2518) + ')');
		}
	}
	
	public StateController(int state_, ScriptContext context) {
		super(state_, context);
	}
	
	public final int getState(int unused) {
		try {
		    return this.state;
		} catch (RuntimeException runtimeexception) {
		    throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(25068) + ')');
		}
	}
	
	public StateController(ScriptContext context) {
		super(context);
	}
	
	/**
	 * Constant 1, which updateState uses as the replacement state.
	 */
	@Override
	final int readValue(int unused) {
		return 1;
	}
	
	/**
	 * True exactly when computeMode and updateState skip their non-default branches.
	 */
	public final boolean isReady(byte unused) {
	    try {
	        return owner.getContext((byte) -64) == DisplayMode2.DEFAULT_MODE;
	    } catch (RuntimeException e) {
	        throw ErrorHelper.wrapException(e, StringTable.instance.getString(11074) + ')');
	    }
	}
	
}
