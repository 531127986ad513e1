package WelveVex;

/**
 * MD5 on the platform's MessageDigest ("MD5").
 */
class Md5Hash extends DigestEngine {
	public Md5Hash() throws ProviderException {
		super("MD5", null);
	}
}
