package WelveVex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes zip entries to a file or to an output stream. On a random access file the CRC and sizes
 * are written back into each local header once the entry data is done; on a stream they follow
 * the data in a data descriptor.
 *
 * writeHeader writes only the local header of an entry whose compressed data the caller copies
 * itself; finish then ends that entry instead of the archive.
 */
class LocalHeaderWriter extends ZipEncoderOutputStream
{
    private String encoding;

    private boolean useDataDescriptor = true;

    // the entry whose header writeHeader wrote, or null
    private EntryHeader copiedEntry = null;

    public LocalHeaderWriter( RandomAccessFile file, DecodingInputStream compressor, String encoding )
    {
        this.encoding = encoding;
        encoder = new ZipStreamWriter( new FileMarkWriter( file ), compressor, encoding );
    }

    public LocalHeaderWriter( OutputStream stream, DecodingInputStream compressor, String encoding )
    {
        this.encoding = encoding;
        encoder = new ZipStreamWriter( new CallbackOutputStream( stream, null ), compressor, encoding );
    }

    /**
     * Whether an entry written by writeHeader has its CRC and sizes in a data descriptor after
     * the data (flag bit 3) rather than in the header.
     */
    public void setUseDataDescriptor( boolean useDataDescriptor )
    {
        this.useDataDescriptor = useDataDescriptor;
    }

    private byte[] encodeName( String name ) throws IOException
    {
        try
        {
            return encoding.equals( "" ) ? TextCodec.stringToPlatformBytes( name ) : TextCodec.getBytesCharset( name, encoding );
        }
        catch ( SqlException ex )
        {
            throw new IOException( "Invalid encoding " + encoding + "." );
        }
    }

    /**
     * Writes the local header of an entry whose CRC, sizes and method are already known. The
     * header offset of the entry is set to where the header starts.
     */
    public void writeHeader( EntryHeader header ) throws IOException
    {
        if ( copiedEntry != null )
        {
            finish();
        }
        header.setHeaderOffset( encoder.bytesWritten );
        int flags = header.getRawAttributes() != -1 ? header.getRawAttributes() : ( header.isEncrypted() ? 1 : 0 );
        if ( useDataDescriptor )
        {
            flags |= 8;
        }
        else
        {
            flags &= ~8;
        }
        byte[] name = encodeName( header.getName() );
        byte[] extra = header.getExtra();
        boolean zip64 = header.isZip64();

        encoder.writeInt( 0x04034b50 );
        encoder.writeShort( header.getVersion() );
        encoder.writeShort( flags );
        encoder.writeShort( header.getStoredMethod() );
        encoder.writeInt( header.getDosTime() );
        if ( useDataDescriptor )
        {
            encoder.writeInt( 0 );
            encoder.writeInt( 0 );
            encoder.writeInt( 0 );
        }
        else
        {
            encoder.writeInt( (int) header.getCrc() );
            encoder.writeInt( zip64 ? -1 : (int) header.getCompressedSize() );
            encoder.writeInt( zip64 ? -1 : (int) header.getUncompressedSize() );
        }
        encoder.writeShort( name.length );
        encoder.writeShort( extra.length + ( zip64 ? 20 : 0 ) );
        encoder.getOutput().write( name, 0, name.length );
        if ( zip64 )
        {
            // zip64 extra field: id 1, 16 bytes of sizes
            encoder.writeShort( 1 );
            encoder.writeShort( 16 );
            encoder.writeLong( useDataDescriptor ? 0L : header.getUncompressedSize() );
            encoder.writeLong( useDataDescriptor ? 0L : header.getCompressedSize() );
        }
        encoder.getOutput().write( extra, 0, extra.length );
        encoder.bytesWritten += 30 + name.length + extra.length + ( zip64 ? 20 : 0 ) + header.getCompressedSize();
        header.setDescriptorSize( 0 );
        copiedEntry = header;
    }

    /**
     * After writeHeader, ends the copied entry with its data descriptor when one is used; else
     * completes the archive with its central directory.
     */
    @Override
    public void finish() throws IOException
    {
        if ( copiedEntry == null )
        {
            super.finish();
            return;
        }
        if ( useDataDescriptor )
        {
            boolean zip64 = copiedEntry.isZip64();
            encoder.writeInt( 0x08074b50 );
            encoder.writeInt( (int) copiedEntry.getCrc() );
            if ( zip64 )
            {
                encoder.writeLong( copiedEntry.getCompressedSize() );
                encoder.writeLong( copiedEntry.getUncompressedSize() );
            }
            else
            {
                encoder.writeInt( (int) copiedEntry.getCompressedSize() );
                encoder.writeInt( (int) copiedEntry.getUncompressedSize() );
            }
            copiedEntry.setDescriptorSize( zip64 ? 24 : 16 );
            encoder.bytesWritten += zip64 ? 24 : 16;
        }
        encoder.getOutput().finish();
        copiedEntry = null;
    }
}
