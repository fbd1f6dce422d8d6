/*
 * Abstract LocModel whose subclasses produce a MatrixState through buildModel.
 */
package unnamed;

public abstract class BaseModelProvider extends LocModel {

    BaseModelProvider() {
    }

    abstract MatrixState buildModel();

}
