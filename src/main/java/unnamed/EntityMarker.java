/*
 * Wraps one ModelEntity reference, which is fixed by the constructor and read through the field.
 */
package unnamed;

/**
 * Holds one path node of a MovementPath; drawOverlay hands it to the grid with the node's tile.
 */
public class EntityMarker {

    ModelEntity entity;

    EntityMarker(ModelEntity entity) {
        this.entity = entity;
    }
}
