package WelveVex;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Diffie-Hellman key engine on the JDK's "DH" key pair generator. The key pair is generated with
 * the engine's key size (SlotBase.setType) when its key is first asked for.
 */
class DhAlgorithm extends SlotBase {
	private KeyPair keyPair = null;

	public DhAlgorithm() {
		DhParameters parameters = new DhParameters();
		items = new KeySizeRange[] { new KeySizeRange(parameters.getMinKeySize(), parameters.getMaxKeySize(), 64) };
		count = 2048;
	}

	/**
	 * The key as a JDK key spec: DHPrivateKeySpec (x, p, g) for the secret part, DHPublicKeySpec
	 * (y, p, g) otherwise.
	 */
	public Object getKeySpec(boolean secret) throws ProviderException {
		try {
			if (keyPair == null || ((DHPublicKey) keyPair.getPublic()).getParams().getP().bitLength() != count) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
				generator.initialize(count);
				keyPair = generator.generateKeyPair();
			}
			DHPublicKey publicKey = (DHPublicKey) keyPair.getPublic();
			DHParameterSpec params = publicKey.getParams();
			if (secret) {
				return new DHPrivateKeySpec(((DHPrivateKey) keyPair.getPrivate()).getX(), params.getP(), params.getG());
			}
			return new DHPublicKeySpec(publicKey.getY(), params.getP(), params.getG());
		} catch (GeneralSecurityException e) {
			throw new ProviderException(e.getMessage());
		}
	}
}
