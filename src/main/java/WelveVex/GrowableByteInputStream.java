package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Byte stream that can keep receiving data while it is being read.
 */
class GrowableByteInputStream extends InputStream {
    int position = 0;
    byte[] buffer = null;
    
    public GrowableByteInputStream(byte[] bytes) {
        this.buffer = bytes;
    }
    
    /**
     * The buffer grows to exactly its old length+len. The new bytes are written after the old data,
     * and position does not move.
     */
    public void append(byte[] bytes, int off, int len){
        int end = buffer.length;
        byte[] temp = new byte[end+len];
        System.arraycopy(buffer, 0, temp, 0, end);
        buffer = temp;
        System.arraycopy(bytes, off, buffer, end, len);
    }
    
    @Override
    public int read() {
        //copy left-hand part of buffer to the beginning if position too big
        if(position > 64 * 1024){
            byte[] temp = new byte[buffer.length - position];
            System.arraycopy(buffer, position, temp, 0, buffer.length-position);
            buffer = temp;
            position = 0;
        }
        return position < buffer.length ? (buffer[position++] & 0xff) : -1;
    }
    
    @Override
    public int read(byte[] bytes) throws IOException
    {
        return read(bytes, 0,  bytes.length);
    }

    /**
     * Copies byte by byte through read(). A null target only skips the bytes, and the result is 0
     * rather than -1 at end of stream.
     */
    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        int count=0;
        int element = -1;
        for(count=0; count < length; count++)
        {
            element = read();
            if (element == -1) break;
            if (bytes != null) bytes[offset+count] = (byte)element;
        }
        return count;
    }
}
