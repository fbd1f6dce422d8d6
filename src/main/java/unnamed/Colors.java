/*
 * A single static int with no logic here, zero until assigned.
 */
package unnamed;

/** Menu colours: highlight is the text colour of the hovered menu entry. */
public class Colors {
	static int highlight;
}
