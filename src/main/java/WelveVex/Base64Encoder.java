package WelveVex;

/**
 * Encodes and decodes data.
 */
public class Base64Encoder extends CodecBase
{
    public Base64Encoder( Object context, Object owner)
    {
        super( context, owner, 6);
        setBufferSize(2048);
    }

    public byte[] encode( byte[] in)
    {
        return encodeData( in, false);
    }
    
    public byte[] decode( byte[] in)
    {
        return decodeData( in, false);
    }
}
