package unnamed;

/**
 * A checked failure of a raster context call, caught and ignored by ScriptExecutor2.drawTextBox.
 */
public class RenderException extends Exception {
}
