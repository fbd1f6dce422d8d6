/*
 * A SoundPlayer2 constructed with true. Its sound-selection hook passes the definition and index
 * to ScriptOps7.drawSprite and wraps any RuntimeException.
 */
package unnamed;

public class TexturedRenderer extends SoundPlayer2
{
    @Override
    final void onSoundSelected(final LocationDefinition locationDefinition, final int index, final byte unused) {
        try {
            ScriptOps7.drawSprite(locationDefinition, index, -646004957);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18559) + ')');
        }
    }
    
    public TexturedRenderer() {
        super(true);
    }
}
