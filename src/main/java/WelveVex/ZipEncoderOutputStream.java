/*
 * OutputStream and ArchiveWriter adapter over a ZipStreamWriter. Written bytes go to writeDeflated
 * for the current entry, and entries are opened and closed through putNextEntry and closeEntry.
 * finish ends the archive stream, while close only flushes the encoder's output and does not call
 * finishStream. The four-argument constructor wraps the target stream in a CallbackOutputStream
 * with the operations. The no-argument constructor leaves encoder null until it is assigned.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adapts an OutputStream-style API onto a ZipStreamWriter encoder; every archive call is forwarded
 * to that encoder.
 */
class ZipEncoderOutputStream extends OutputStream implements ArchiveWriter
{
    @Override
    public void setStartingOffset( long offset )
    {
        // Presets the encoder's written-byte count to the given offset.
        encoder.setBytesWritten( offset );
    }

    public ZipEncoderOutputStream()
    {
    }

    public ZipEncoderOutputStream( OutputStream stream, DecodingInputStream encryptOptions, String password, ArchiveInterface operations )
    {
        encoder = new ZipStreamWriter( new CallbackOutputStream( stream, operations ), encryptOptions, password );
    }

    @Override
    public void setZip64( boolean zip64 )
    {
        encoder.setUseZip64( zip64 );
    }

    /**
     * The encoder is cast to CompressingStream, so this throws ClassCastException unless the
     * runtime encoder is one.
     */
    @Override
    public void setCompressionLevel( int level )
    {
        ( (CompressingStream) encoder ).setLevel( level );
    }

    @Override
    public void setEncryption( boolean encrypt )
    {
        encoder.setEncryption( encrypt );
    }

    @Override
    public void setOverwrite( boolean overwrite )
    {
        // The overwrite flag is mapped onto buffering of the encoder's output stream.
        encoder.getOutput().setBuffering( overwrite );
    }

    @Override
    public void putNextEntry( EntryHeader entry ) throws IOException
    {
        encoder.putNextEntry( entry );
    }

    @Override
    public void closeEntry() throws IOException
    {
        encoder.closeEntry();
    }

    @Override
    public void write( byte[] data, int offset, int length ) throws IOException
    {
        encoder.writeDeflated( data, offset, length );
    }

    @Override
    public void write( int b ) throws IOException
    {
        // A single byte goes through the array path using a new one-element array on each call.
        byte[] abyte0 = new byte[ 1 ];
        abyte0[ 0 ] = (byte) b;
        write( abyte0, 0, 1 );
    }

    @Override
    public void finish() throws IOException
    {
        encoder.finishStream();
    }

    @Override
    public void close() throws IOException
    {
        encoder.flushOutput();
    }

    @Override
    public void setComment( String comment )
    {
        encoder.setComment( comment );
    }

    /**
     * Protected and null after the no-argument constructor, so it must be assigned before any
     * other call.
     */
    protected ZipStreamWriter encoder;
}
