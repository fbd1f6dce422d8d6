/*
 * A single static array slot shared with other classes; it stays null until another class assigns
 * it.
 */
package unnamed;

/**
 * The component array that holds the component being dragged, kept for the drag pass.
 */
public class NetCache {
    static ObjectDefinition5[] dragParentA;
}
