package unnamed;

/**
 * The month names that dates are written with, one row per language style.
 */
public class PriorityRules {
    static String[][] monthNames;
}
