/*
 * Two parallel arrays sized at construction, where entry i pairs a position with an id; plane 1, x
 * 5 and y 7 pack as 1<<28 | 5<<14 | 7.
 */
package unnamed;

/**
 * The map's target elements: for each of count entries, a packed position (plane from bit 28, x in bits 14-27, y in bits 0-13) and the element id.
 */
public class TargetList {
    int count;
    int[] packedPositions;
    int[] objectIds;

    TargetList(int count) {
        this.count = count;
        this.packedPositions = new int[count];
        this.objectIds = new int[count];
    }
}
