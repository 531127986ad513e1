package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that keeps what is written, with typed writes for binary protocol fields.
 * Multi-byte integers and floating point values are written little-endian, as the MySQL binary
 * protocol sends them. A subclass stores the bytes.
 */
public abstract class OutputStream2 extends OutputStream
{
    @Override
    public abstract void write(byte[] bytes, int offset, int length) throws IOException;

    /**
     * The number of bytes kept.
     */
    public abstract int size() throws IOException;

    /**
     * A copy of the bytes kept.
     */
    public abstract byte[] toByteArray() throws IOException;

    /**
     * Drops the bytes kept.
     */
    public abstract void reset() throws IOException;

    public int getSize() throws IOException
    {
        return size();
    }

    public byte[] getBuffer() throws IOException
    {
        return toByteArray();
    }

    @Override
    public void write(int value) throws IOException
    {
        write(new byte[] { (byte) value }, 0, 1);
    }

    public void writeByte(int value) throws IOException
    {
        write(value);
    }

    public void writeBytes(byte[] bytes) throws IOException
    {
        write(bytes, 0, bytes.length);
    }

    private void writeLittleEndian(long value, int length) throws IOException
    {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
        {
            bytes[i] = (byte) (value & 0xff);
            value >>>= 8;
        }
        write(bytes, 0, length);
    }

    public void writeShort(int value) throws IOException
    {
        writeLittleEndian(value, 2);
    }

    public void writeInt(int value) throws IOException
    {
        writeLittleEndian(value, 4);
    }

    public void writeLong(long value) throws IOException
    {
        writeLittleEndian(value, 8);
    }

    public void writeFloat(float value) throws IOException
    {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(double value) throws IOException
    {
        writeLong(Double.doubleToLongBits(value));
    }

    /**
     * Passes a failed write on as an IOException.
     */
    protected void handleException(Exception e) throws IOException
    {
        if (e instanceof IOException)
        {
            throw (IOException) e;
        }
        throw new IOException(e.getMessage(), e);
    }
}
