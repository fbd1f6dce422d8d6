/*
 * One static SpriteRenderer reference, null until assigned.
 */
package unnamed;

/**
 * The end cap of the label box header, drawn at the header's left edge (Dispatcher3.drawLabelBox).
 */
public class WidgetTable {
    static SpriteRenderer leftCap;
}
