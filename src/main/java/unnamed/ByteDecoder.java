/*
 * A one-method contract; Client2.fontLoader holds a BytesDecoder as its implementation.
 */
package unnamed;

/**
 * Turns a resource's raw bytes and its text metrics into the object that ResourceCache keeps.
 */
public interface ByteDecoder {

	Object decode(byte[] raw, TextMetrics metrics, boolean preserveCharacters, int characterLimit);
}
