/*
 * Abstract cache node carrying a package-visible int index for subclasses.
 */
package unnamed;

public abstract class BaseEntry extends CacheNode
{

    int index;

    BaseEntry()
    {

    }
}
