/*
 * Abstract with a package-private constructor, so only classes in this package can extend it.
 */
package unnamed;

/** A renderer's environment state: made by createLocModel, cached by id, blended by lerpMatrix and applied by drawLocModel. */
public abstract class LocModel {

    LocModel() {
    }
}
