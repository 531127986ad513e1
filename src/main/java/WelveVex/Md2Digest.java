package WelveVex;

/**
 * MD2 on the platform's MessageDigest ("MD2").
 */
class Md2Digest extends DigestEngine {
	public Md2Digest() throws ProviderException {
		super("MD2", null);
	}
}
