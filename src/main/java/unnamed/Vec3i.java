/*
 * Mutable integer 3D vector; the copy constructor duplicates another vector's components.
 */
package unnamed;

public class Vec3i {

    int x;
    int y;
    int z;

    Vec3i(Vec3i vector) {
        this.x = vector.x;
        this.y = vector.y;
        this.z = vector.z;
    }

    Vec3i() {
    }
}
