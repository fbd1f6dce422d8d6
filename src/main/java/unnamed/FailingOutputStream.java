/*
 * An OutputStream whose every single-byte write fails with an IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class FailingOutputStream extends OutputStream {

    @Override
    public final void write(int value) throws IOException {
        try {
            // The catch handles RuntimeException only, so this IOException reaches the caller
            // unwrapped.
            throw new IOException();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(15824) + ')');
        }
    }

    FailingOutputStream() {}
}
