/*
 * An AbstractBuffer whose lastIndex starts at -1, while the shared nextId counter starts at -1 in
 * the static initializer; pushSessionName pushes the client's session name, or an empty string
 * when none is set.
 */
package unnamed;

public class SessionInfo extends AbstractBuffer {

    public static int nextId;

    int lastIndex;

    public SessionInfo() {
        super(0, false);
        this.lastIndex = -1;
    }

    static final void pushSessionName(ScriptVm vm, int dummy) {
        try {
            if (null != Client2.sessionName) {
                vm.objectStack[vm.objectSp++] = Client2.sessionName;
            } else {
                vm.objectStack[vm.objectSp++] = "";
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(7967) + ')');
        }
    }

    static {
        nextId = -1;
    }
}
