package WelveVex;

import java.security.SecureRandom;

/**
 * The default provider's random generator: the platform's SecureRandom, which write uses to fill
 * the array.
 */
class DefaultRng extends ByteSink10 {
	private final SecureRandom random = new SecureRandom();

	public DefaultRng() {
	}

	@Override
	public void write(byte[] bytes) {
		random.nextBytes(bytes);
	}
}
