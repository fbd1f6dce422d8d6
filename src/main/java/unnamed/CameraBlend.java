/*
 * Two unrelated statics kept together; chatCodec stays null until assigned.
 */
package unnamed;

/** The camera look-at z and the shared Huffman codec for chat text. */
public class CameraBlend {
	static int lookAtZ;
	static HuffmanCodec chatCodec;
}
