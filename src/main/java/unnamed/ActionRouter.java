package unnamed;

/** The open right-click menu's left screen edge, set when the menu opens and read by its drawing and hit tests. */
public class ActionRouter {

    static int tooltipX;
}
