/*
 * Fields only, with no behaviour: each arrow's settings sit in package-private ints that other
 * classes set and read directly, all starting at zero.
 */
package unnamed;

/**
 * A hint arrow sent by the server (Client2.hintArrows). Type 1 points at the npc targetIndex, type
 * 10 at the player targetIndex, and type 2 at the fine position x, z on plane, drawn while within
 * range tiles.
 */
public class HintArrow {
    int type;
    int sprite;
    int plane;
    int x;
    int z;
    int height;
    int range;
    int targetIndex;
    int targetExtra;
    int modelId;
}
