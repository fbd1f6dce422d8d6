package unnamed;

/**
 * Handles a sound selection by drawing the given location's sprite through ScriptOps7.
 */
public class TexturedRenderer extends SoundPlayer2
{
    @Override
    final void onSoundSelected(final LocationDefinition locationDefinition, final int n, final byte b) {
        try {
            ScriptOps7.drawSprite(locationDefinition, n, -646004957);
        }
        catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18559) + ')');
        }
    }
    
    public TexturedRenderer() {
        super(true);
    }
}
