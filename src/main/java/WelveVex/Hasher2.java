/*
 * Computes message digests. The static methods hash a whole byte array at once, chosen by
 * algorithm name. An instance instead wraps an engine from CryptoUtil2.createMac that is reset on
 * construction, fed with update and finished with digest. Engine failures in the instance methods
 * are rethrown as SqlException.
 */
package WelveVex;

public class Hasher2 {
    AbstractDigest cipher = null;

    /**
     * Any failure is swallowed and yields an empty array rather than null.
     */
    public static byte[]  hashSha1( byte[] content ) {
        byte[] template = new byte[0];
        try {
            template = hash("sha1", content);
        }catch(Exception e){
        }
        return template;
    }
    public static byte[]  hash( String cipherName, byte[] content ) throws ProviderException {
        byte[] template = null;
        // A null or empty name returns null without hashing anything.
        if( cipherName != null && cipherName.length() > 0 ) {
            cipherName = cipherName.toUpperCase();
            // Names are upper-cased first, so in FIPS mode md5 is rejected as MD5.
            if (Constants.fipsMode && cipherName.startsWith("MD"))
                throw new ProviderException("Hash algorithm \"" + cipherName + "\" is not supported in FIPS compliance mode.");
            template = CryptoUtil2.digestBytes(cipherName, content);
        }

        return template;
    }
    public Hasher2( String hashName ) throws ProviderException {
        cipher = CryptoUtil2.createMac(hashName);
        reset();
    }

    public void  reset() {
        try {
            cipher.reset();
        }catch(ProviderException e){
            throw new SqlException(e);
        }
    }
    public void  update( byte[] content ) {
        try {
            cipher.encodeBlock( content, 0,content.length, content, 0 );
        }catch ( ProviderException e ){
           throw  new SqlException( e );
        }
    }
    public void  update( byte[] content , int offset, int length ) {
        try {
            cipher.encodeBlock( content, offset,length, content, 0 );
        }catch ( ProviderException e ){
           throw  new SqlException( e );
        }
    }
    public byte[]  digest() {
        try {
            this.cipher.decodeBlock( new byte[0], 0, 0 );
            return cipher.getDigest();
        }catch(ProviderException e ){
            throw  new SqlException( e );
        }
    }
}
