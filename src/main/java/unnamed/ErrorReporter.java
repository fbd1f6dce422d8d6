/*
 * A single static int with no behaviour; it starts at 0 until assigned.
 */
package unnamed;

/**
 * The RGB colour of the label box background, blended under the menu's fade alpha (Dispatcher3.drawLabelBox).
 */
public class ErrorReporter {
    static int baseColor;
}
