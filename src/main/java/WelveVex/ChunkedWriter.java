package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChunkedWriter
{
    /**
     * The first four bytes open the stream and the last six spell sNaPpY, as shown.
     */
    public static final byte[] HEADER = new byte[]
	{
		(byte)0xFF, 
		(byte)0x06, 
		(byte)0x00, 
		(byte)0x00, 
		(byte)0x73, // s 
		(byte)0x4E, // N
        (byte)0x61, // a 
		(byte)0x50, // P 
		(byte)0x70, // p
		(byte)0x59 // Y
	};

    private OutputStream out = null;
    private ArchiveInterface settings = null;
    private BlockCompressOutputStream encoder = null;
    private ByteBuilder buffer = new ByteBuilder();

    public ChunkedWriter(OutputStream out, ArchiveInterface settings) throws IOException
    {
        this.out = out;
        this.settings = settings;
    }
    
    public void writeHeader() throws IOException
    {
    	this.out.write(HEADER, 0, HEADER.length);
    }

    /**
     * Data is buffered and compressed in chunks of 65536 bytes once that much has built up.
     */
    public void write(byte[] data, int offset, int length) throws IOException
    {
        this.buffer.appendRange(data, offset, length);
        while (this.buffer.size() >= 65536)
            flushChunk();
    }

    /**
     * Takes at most 64 KB, 65536 bytes, and removes them from the buffer.
     */
    private void flushChunk() throws IOException
    {
        ByteArrayOutputStream dataStream = null;
        byte[] dataToCompress = null;
        byte[] dataCompressed = null;

        // take out the next 64 KB or full content
        if (this.buffer.size() > 65536)
        {
            // 64 KB only
            dataToCompress = this.buffer.copyRange(0, 65536);
        }
        else
        {
            // the whole thing
            dataToCompress = this.buffer.toByteArray();
        }
        this.buffer.deleteRange(0, dataToCompress.length);

        // compress the chunk
        dataStream = new ByteArrayOutputStream();
        // Each chunk gets its own encoder, so its preamble, data and checksum cover that chunk
        // alone.
        this.encoder = new BlockCompressOutputStream(dataStream, this.settings, dataToCompress.length);
        this.encoder.writeHeader();
        this.encoder.write(dataToCompress, 0, dataToCompress.length);
        dataCompressed = dataStream.toByteArray();

        // write the output (chunk type, length, checksum, data)
        this.out.write(0x00);

  		// The length counts the 4 checksum bytes plus the data, sent as 3 bytes low byte first;
  		// 1000 compressed bytes give 1004 as E8 03 00.
  		int lenx = 4 + dataCompressed.length;
  		this.out.write(lenx & 0xFF); lenx >>= 8;
  		this.out.write(lenx & 0xFF); lenx >>= 8;
  		this.out.write(lenx & 0xFF);
  		
  		// The checksum is written as 4 bytes, low byte first.
  		long llenx = this.encoder.getChecksum();
  		this.out.write((int)(llenx & 0xFF)); llenx >>= 8;
  		this.out.write((int)(llenx & 0xFF)); llenx >>= 8;
  		this.out.write((int)(llenx & 0xFF)); llenx >>= 8;
  		this.out.write((int)(llenx & 0xFF));

        this.out.write(dataCompressed);
    }

    /**
     * Flushes what remains, even if the buffer is empty, and then closes the wrapped stream.
     */
    public void close() throws IOException
    {
        this.flushChunk();
        this.out.close();
    }
}
