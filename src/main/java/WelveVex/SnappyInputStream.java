package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32C;

/**
 * Reads the Snappy framing format, decoding chunks into an internal buffer on demand. The
 * checksums are the masked CRC-32C of the uncompressed data.
 */
public class SnappyInputStream extends InputStream
{
    
    public static final byte[] STREAM_IDENTIFIER = {-1, 0x6, 0x0, 0x0, 0x73, 0x4e, 0x61, 0x50, 0x70, 0x59};
    
    // Framing format: the uncompressed data of a chunk is at most 65536 bytes.
    private static final long MAX_UNCOMPRESSED_CHUNK = 65536L;
    
    private boolean closeUnderlying = false;
    private InputStream source = null;
    private ByteBuilder3 buffer = new ByteBuilder3();
    private boolean sourceEnded = false;
    
    public SnappyInputStream(InputStream source) 
    {
        this.source = source;
    }
    
    /**
     * Reads one byte through the bulk read; no bytes from it means the data is used up.
     */
    @Override
    public int read() throws IOException 
    {
        byte[] one = new byte[1];
        return this.read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
    }
    
    @Override
    public int read(byte[] buf, int off, int len) throws IOException 
    {
        //必要な件数以上が集まるまで繰り返す
        while (this.buffer.size() < len && !this.sourceEnded && (this.buffer.size() == 0 || this.source.available() > 0)) 
            this.readChunk();
        
        byte[] src = this.buffer.rawBuffer();
        
        // Buffered data beyond len stays for the next call; removeRange moves the rest to the
        // front.
        if (len >= this.buffer.size()) 
        {
            int result = this.buffer.size();
            if (result == 0 && len > 0)
                return -1;
            System.arraycopy(src, 0, buf, off, result);
            this.buffer.reset();
            return result;
        } 
        else 
        {
            System.arraycopy(src, 0, buf, off, len);
            this.buffer.removeRange(0, len);
            return len;
        }
    }
    
    /**
     * Reads exactly the identifier frame and checks it byte by byte. Call this before reading if
     * the stream must begin with that frame.
     */
    public void checkIdentifier() throws IOException 
    {
        byte[] buf = new byte[STREAM_IDENTIFIER.length];
        this.readFully(buf);
        for (int x = 0; x < buf.length; x++)
            if (buf[x] != STREAM_IDENTIFIER[x])
                throw new ApiException("Invalid Identifier frame.");
    }
    
    /**
     * Drops the decoded bytes not read yet, so the next read starts with the next frames of the
     * source.
     */
    public void restart() 
    {
        this.buffer.reset();
    }
    
    public void setCloseUnderlying(boolean value) 
    {
        this.closeUnderlying = value;
    }
    
    @Override
    public void close() 
    {
        if (this.closeUnderlying) 
        {
            try 
            {
                this.source.close();
            } catch (IOException e) 
            {
                throw new ApiException(e);
            }
        }
    }
    
    private void readChunk() throws IOException 
    {
        // At the end of input before a type byte the source is marked as ended; an end inside a
        // chunk makes readFully below throw "stream end".
        int type = this.source.read();
        if (type < 0) 
        {
            this.sourceEnded = true;
            return;
        }
        
        byte[] tmp3 = new byte[3];
        this.readFully(tmp3);
        
        // Block size is encoded as 3 bytes.
        int size = (tmp3[0] & 0xFF) | ((tmp3[1] & 0xFF) << 8) | ((tmp3[2] & 0xFF) << 16);
        
        if (type == 0xFF) 
        {
            // stream identfier
            // 0xFF
            // 0x06 0x00 0x00 “sNaPpY”
            this.source.skip(size);
        } 
        else if (type == 0x00) 
        {
            // Chunk Type: Compressed data (0x00)
            byte[] tmp4 = new byte[4];
            readFully(tmp4);
            
            long crc = ((tmp4[0] & 0xFFL) | ((tmp4[1] & 0xFFL) << 8) | ((tmp4[2] & 0xFFL) << 16) | ((tmp4[3] & 0xFFL) << 24));
            
            // The length includes the 4-byte checksum. A chunk shorter than the checksum is
            // rejected before the array size can go negative.
            if (size < tmp4.length)
                throw new ApiException("Snappy format error, invalid chunk length");
            byte[] block = new byte[size - tmp4.length];
            readFully(block);
            
            // uncompress
            ByteArrayInputStream in = new ByteArrayInputStream(block);
            CompressionReader decompresser = new CompressionReader(in);
            
            // preamble / The preamble is the length of the uncompressed data
            // 解凍後のデータサイズを読み込む       
            decompresser.readPreamble();
            long uncompressedLength = decompresser.getUncompressedLength() & 0xFFFFFFFFL;
            // The length is capped at the framing limit before allocation, so a bad preamble
            // cannot force a large array.
            if (uncompressedLength > MAX_UNCOMPRESSED_CHUNK)
                throw new ApiException("Snappy format error, uncompressed length too large");
            byte[] buf = new byte[(int)uncompressedLength];
            int count = decompresser.read(buf);
            
            // check crc
            CRC32C c = new CRC32C();
            // The checksum covers the uncompressed bytes, not the compressed ones.
            c.update(buf, 0, count);
            
            long unmasked = this.maskChecksum(c.getValue());
            if (unmasked != crc) 
                throw new ApiException("CRC failed."); 
            
            buffer.appendRange(buf, 0, count);
            
        } 
        else if (type == 0x01) 
        {
            // Chunk Type: Uncompressed data (0x01)
            byte[] tmp5 = new byte[4];
            readFully(tmp5);
            
            long crc = ((tmp5[0] & 0xFFL) | ((tmp5[1] & 0xFFL) << 8) | ((tmp5[2] & 0xFFL) << 16) | ((tmp5[3] & 0xFFL) << 24));
            
            if (size < tmp5.length)
                throw new ApiException("Snappy format error, invalid chunk length");
            byte[] block = new byte[size - tmp5.length];
            readFully(block);
            
            CRC32C c = new CRC32C();
            c.update(block, 0, block.length);
            
            long unmasked = this.maskChecksum(c.getValue());
            if (unmasked != crc) 
                throw new ApiException("CRC failed."); 
            
            buffer.appendBytes(block);
        } 
        else if (type >= 0x80 && type <= 0xFE) 
        {
            // Reserved skippable chunks (0x80-0xfd) and padding (0xfe)
            // skip
            this.source.skip(size);
        } 
        else if (type >= 0x02 && type <= 0x7F) 
        {
            // Reserved unskippable chunks (0x02-0x7f)
            throw new ApiException("Snappy format error, unskippable block");
        }
    }
    

    /**
     * Masks a 32-bit checksum by rotating it right by 15 bits and adding a fixed constant modulo
     * 2^32. Stored checksums are compared in this masked form.
     */
    public long maskChecksum(long checksum) 
    {
        long u = checksum & 0xFFFFFFFFL;
        long rot = (u >> 15) | (u << 17);
        
        return (rot + 0xa282ead8L) & 0xffffffffL;
    }
    
    // InputStremでは読み込みバイト数がリクエストより小さい場合があるため、
    // 完全に読み込むための関数
    private void readFully(byte[] buf) throws IOException 
    {
        // Fills the whole buffer or fails. Zero or -1 from the source is treated as end of stream
        // and throws.
        int off = 0;
        int len = buf.length;
        while (len > 0) 
        {
            int count = this.source.read(buf, off, len);
            if (count <= 0) 
            {
                throw new ApiException("stream end");
            }
            
            off += count;
            len -= count;
        }
    }

}
