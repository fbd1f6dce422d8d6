/*
 * Builds collision maps: width and height are copied, and the flags array is allocated with the
 * first index over width; a zero size gives an empty array.
 */
package unnamed;

/**
 * Holds the factory of the scene's per-plane collision maps.
 */
public class Constants {

    /**
     * Makes a map of width by height tiles with its flags all clear and its origin at 0, 0;
     * MapSceneLoader.clearState resets the flags before each scene is built.
     */
    static final CollisionMap2 createCollisionMap(int width, int height, int unused) {
        CollisionMap2 map = new CollisionMap2();
        map.sizeX = width;
        map.sizeY = height;
        map.flags = new int[width][height];
        return map;
    }
}
