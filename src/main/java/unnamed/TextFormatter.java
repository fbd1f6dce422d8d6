/*
 * Turns a signature string into an Object array where slot 0 holds the script id and slot i+1
 * holds the argument for character i.
 */
package unnamed;

/**
 * Builds a hook's argument list from its type signature and the script stacks.
 */
public class TextFormatter {
    static SpriteRenderer[] pending;

    /**
     * Pops one argument per signature character, last first: 's' takes a string, any other
     * character an int, except a trailing 'Y', whose list BoundingBox.readIntArray has already
     * popped (its callers keep the 'Y' when the list was empty); its element stays null. The
     * script id is popped last and becomes element 0.
     */
    static final Object[] format(String signature, ScriptVm vm, int dummy) {
        Object[] arguments = new Object[signature.length() + 1];
        // Going right to left matches pop order. For signature "is", the string pops first into
        // slot 2, then the int into slot 1, then the id into slot 0.
        for (int argument = signature.length() - 1; argument >= 0; argument--) {
            if (signature.charAt(argument) == 's') {
                arguments[argument + 1] = vm.objectStack[--vm.objectSp];
            } else if (signature.charAt(argument) != 'Y' || argument != signature.length() - 1) {
                arguments[argument + 1] = new Integer(vm.intStack[--vm.intSp]);
            }
        }
        arguments[0] = new Integer(vm.intStack[--vm.intSp]);
        return arguments;
    }
}
