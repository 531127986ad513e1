package WelveVex;

import java.security.MessageDigest;

/**
 * The MD5 digest followed by the SHA-1 digest of the same data (36 bytes), as TLS 1.0 and 1.1
 * sign their handshakes; both on the platform's MessageDigest.
 */
class Md5Sha1Digest extends AbstractDigest {
	private MessageDigest md5;
	private MessageDigest sha1;

	public Md5Sha1Digest() throws ProviderException {
		digestSize = 288;
		reset();
	}

	@Override
	public void reset() throws ProviderException {
		try {
			md5 = MessageDigest.getInstance("MD5");
			sha1 = MessageDigest.getInstance("SHA-1");
		} catch (Exception ex) {
			throw new ProviderException(ex.getMessage());
		}
	}

	@Override
	protected void update(byte[] src, int off, int len) {
		md5.update(src, off, len);
		sha1.update(src, off, len);
	}

	@Override
	protected byte[] finalizeDigest() {
		byte[] out = new byte[36];
		System.arraycopy(md5.digest(), 0, out, 0, 16);
		System.arraycopy(sha1.digest(), 0, out, 16, 20);
		return out;
	}
}
