/*
 * Holds a single static ConfigQuery. The constructor throws, so no instances exist.
 */
package unnamed;

public class SharedHolder
{
    static ConfigQuery sharedData;
    
    SharedHolder() {
        throw new Error();
    }
}
