/*
 * A plain holder with no behaviour; all fields start null or 0 until set.
 */
package unnamed;

/**
 * A caller's saved script, pc and locals, pushed on ScriptVm.frameStack by a call and restored on return.
 */
public class Frame3 {
    ParameterBlock script;
    int pc;
    int[] intLocals;
    Object[] objectLocals;
    long[] longLocals;
}
