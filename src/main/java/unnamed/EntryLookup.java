/*
 * Single-method lookup from an int id to a BufferType; implementations define the mapping.
 */
package unnamed;

public interface EntryLookup
{

    BufferType lookup(int id);

}
