/*
 * Wraps a RandomAccessFile and tracks the file pointer in position, so each write can be checked
 * against maxLength before it happens. seek, read and write all move position together with the
 * file. pending is a static ring shared by all instances.
 */
package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A random-access file that refuses to grow past a size limit; all cache and settings files go
 * through it.
 */
public class Socket2 {
    static NodeRing2 pending = new NodeRing2();
    RandomAccessFile file;
    long maxLength;
    long position;

    public Socket2(File path, String mode, long maxLength) throws IOException {
        // -1 means no limit.
        if (maxLength == -1L)
            maxLength = Long.MAX_VALUE;
        this.file = new RandomAccessFile(path, mode);
        this.maxLength = maxLength;
        this.position = 0L;
    }

    final void seek(long position) throws IOException {
        this.file.seek(position);
        this.position = position;
    }

    /** A write that would end past the limit writes nothing and throws EOFException. */
    public final void write(byte[] buffer, int offset, int length, int unused) throws IOException {
        // With maxLength 100 and position 96, a 4-byte write passes and a 5-byte write throws.
        if (this.position + length > this.maxLength)
            throw new EOFException();
        this.file.write(buffer, offset, length);
        this.position += length;
    }

    /** Returns the count read, or -1 at the end of the file. */
    public final int read(byte[] buffer, int offset, int length, short unused) throws IOException {
        int count = this.file.read(buffer, offset, length);
        // A -1 at the end of the file is not added, so position stays at the file's end.
        if (count > 0)
            this.position += count;
        return count;
    }

    public final long getLength(int unused) throws IOException {
        // The length comes from the file itself, not from position.
        return this.file.length();
    }

    /** Forces what was written out to the disk. */
    public final void flush(int unused) {
        try {
            this.file.getFD().sync();
        } catch (IOException ignored) {
        }
    }

    public final void close(int unused) throws IOException {
        // A second close call finds file null and does nothing.
        if (this.file != null) {
            this.file.close();
            this.file = null;
        }
    }
}
