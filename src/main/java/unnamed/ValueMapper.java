/*
 * Pair of int mappings, forward and inverse, each taking a raw value.
 */
package unnamed;

public interface ValueMapper
{

    public int forward(int raw, byte c);

    public int inverse(int raw, byte c);
}
