/*
 * Looks up its key in Client2.entityTable when activated and, if an entry exists, shows an overlay
 * for that entry's Actor and returns true.
 */
package unnamed;

public class SceneObjectSpawn extends ChildGroup {

    int key;


    public SceneObjectSpawn(int sx, int sy, int key) {
        super(sx, sy);
        this.key = key;
    }

    @Override
    public final boolean activate(int unused) {
        try {
            ConstantValue list = (ConstantValue) Client2.entityTable.find((long) this.key);
            // A missing entry shows nothing and reports false.
            if (list == null) {
                return false;
            }

            Overlay.show(ClientType.typeTwentyFour, groupId, -1, (Actor) list.value, key, (byte) -1);

            return true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11480) + ')');
        }
    }

}
