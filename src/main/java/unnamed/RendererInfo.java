/*
 * Plain value holder filled once by the constructor, which stores its kind argument as vendorId
 * and derives or checks nothing.
 */
package unnamed;

/** What a renderer reports about the graphics device: vendor id, driver name, version and driver build. */
public class RendererInfo {

    int vendorId;

    String type;

    int version;

    String name;

    long encodedValue;

    RendererInfo(int kind, String type, int version, String name, long encodedValue) {
        this.vendorId = kind;
        this.type = type;
        this.version = version;
        this.name = name;
        this.encodedValue = encodedValue;
    }
}
