package WelveVex;

/**
 * Encodes and decodes data: the cipher engine with algorithm 6 (RC4), whose keys may be up to 2048
 * bits. encode and decode take one part of a longer message at a time.
 */
public class Rc4Encoder extends CipherBase
{
    public Rc4Encoder( Object context, Object owner)
    {
        super( context, owner, 6);
        setKeySize(2048);
    }

    public byte[] encode( byte[] in)
    {
        // CipherBase's decrypt encrypts a part and its encrypt decrypts one.
        return decrypt( in, false);
    }
    
    public byte[] decode( byte[] in)
    {
        return encrypt( in, false);
    }
}
