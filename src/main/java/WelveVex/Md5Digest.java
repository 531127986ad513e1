/*
 * Fixes the HmacDigest base to the "MD5" algorithm name and passes any given key through
 * unchanged.
 */
package WelveVex;

public class Md5Digest extends HmacDigest
{
    public Md5Digest()
    throws ProviderException
    {
        // The keyless form simply forwards a null key to the keyed constructor.
        this( null );
    }


    public Md5Digest( byte[] key )
    throws ProviderException
    {
        super( "MD5", key );
    }
}
