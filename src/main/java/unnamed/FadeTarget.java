/*
 * A static holder with no behaviour; as an int it starts at 0 until assigned.
 */
package unnamed;

/**
 * The red start value of the background fade.
 */
public class FadeTarget {
    static int fadeStartRed;
}
