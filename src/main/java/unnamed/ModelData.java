/*
 * Holds three short arrays and one byte array, all null after construction.
 */
package unnamed;

public class ModelData {

    short[] primary;
    short[] secondary;
    short[] tertiary;
    byte[] flags;

    ModelData() {
    }

}
