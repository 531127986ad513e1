/*
 * Adapts RandomAccessFile to OutputStream, adding seek and length. The constructor creates the
 * file if it is missing, recreates it empty when append is false, or opens it positioned at its
 * end when append is true. Once close has run, file is null and write, seek and length all throw
 * IOException.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream for writing to a file using RandomAccessFile.
 *
 */
class RandomAccessFileOutputStream extends OutputStream {
    private RandomAccessFile file = null;

    public RandomAccessFileOutputStream(String filename, boolean append) throws IOException {
        // Create the file if necessary, or replace it when not appending.
        File fileObj = null;

        fileObj = new File(filename);

        if (!fileObj.exists()) {
            if (!fileObj.createNewFile()) {
                throw new IOException("Failed to create file.");
            }
            file = new RandomAccessFile(filename, "rw");
        } else if (!append) {
            // Delete the old file first.
            if (!fileObj.delete()) {
                throw new IOException("Failed to delete old file.");
            }
            if (!fileObj.createNewFile()) {
                throw new IOException("Failed to create file.");
            }
            file = new RandomAccessFile(filename, "rw");
        } else {
            file = new RandomAccessFile(filename, "rw");
            // Move to the end of the file.
            seek(length());
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits are kept, e.g. 0x1FF writes 0xFF; the byte then goes through the
        // array write so the closed check applies.
        write(new byte[]{(byte) (b & 0xFF)}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (file != null) {
            file.write(b, off, len);
        } else {
            throw new IOException("The file is closed.");
        }
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            // Nulling the handle makes a second close do nothing.
            file = null;
        }
    }

    public void seek(long n) throws IOException {
        if (file != null) {
            file.seek(n);
        } else {
            throw new IOException("The file is closed.");
        }
    }

    public long length() throws IOException {
        if (file != null) {
            return file.length();
        } else {
            throw new IOException("The file is closed.");
        }
    }
}
