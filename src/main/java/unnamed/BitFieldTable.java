/*
 * A single static field with no logic; it is null until assigned.
 */
package unnamed;

/**
 * Holds the cache of bit-field descriptors (RecordReader by id) that IntCache.getBitField reads.
 */
public class BitFieldTable {
	static ConfigCache registry;
}
