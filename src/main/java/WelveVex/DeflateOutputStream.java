package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * DeflateOutputStream class, extends the PacketOutputStream for the
 * deflating compression protocol.
 */
public class DeflateOutputStream  extends PacketOutputStream {

    /**
     * The two bytes are the RFC 1950 zlib header, written once per stream by beginStream.
     */
    private static byte [] HEADER_BYTES = 
    {
        (byte)0x78, (byte)0x9C
    };
    /** Checksum for the data over the whole compressed packet */
    private Adler32Checksum checksum;
    
    /**
     * Creates a new <code>DeflateOutputStream</code> instance.
     * @param	raw	a <code>OutputStream</code> value
     */
    public DeflateOutputStream(OutputStream raw)
    {
    	super(raw);
    	this.checksum = new Adler32Checksum();
    }
    
    /**
     * Write the bytes stored in the array to the stream and update
     * the checksum with the same value.
     * 
     * @param b the bytes to be written
     * @param off the offset at which to start writing
     * @param len the number of bytes to be written.
     */
    @Override
	public void write(byte b[], int off, int len) throws IOException
    {
    	super.write(b, off, len);
    	// The checksum covers the bytes as passed to write, accumulated across the whole stream,
    	// and is written by endStream.
    	checksum.write(b, off, len);
    }
    
    /**
     * <p>Begins a stream of data. Writes the deflate header information as
     * defined by the RFC 1950. Substantially, we write
     * {<code>0x78</code>, <code>0x9C</code>}, indicating a small window
     * size, 32K, and the default compression level.
     *</p>
     *
     * */
    @Override
	protected void beginStream() throws IOException
    {
    	writer.write(HEADER_BYTES, 0, HEADER_BYTES.length);
    }
    
    /**
     * <p>Finishes a stream of data. Writes the checksum value to the
     * stream. The checksum value is calculated for the entire compressed
     * packet.
     *</p>
     *
     * */
    @Override
	protected void endStream() throws IOException
    {
    	// The RFC 1950 trailer is this checksum, written after the stream data.
    	byte[] checksumBytes = checksum.toBytes();
    	writer.write(checksumBytes, 0, checksumBytes.length);
    }    
}
