package WelveVex;

import java.io.IOException;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data of a zip entry with AES on its way to the output: the salt and the 2-byte
 * password verifier come first, then the data in AES counter mode (little-endian block counter
 * starting at 1), and on finishing the 10-byte authentication code (HMAC-SHA1 of the encrypted
 * data). Marks and the other sink calls go to the wrapped output.
 */
class ZipAesOutputStream implements ByteSink4 {
	private static final int AUTH_CODE_LENGTH = 10;

	private ByteSink4 output;

	private Cipher cipher;

	private Mac mac;

	private byte[] counter = new byte[16];

	private byte[] keyStream = new byte[16];

	private int keyStreamPos = 16;

	// bytes this stream adds to the entry data: salt, verifier and authentication code
	private int bytesWritten = 0;

	private boolean finished = false;

	public ZipAesOutputStream(ByteSink4 output, int strength, byte[] password, CipherKeyState keys) throws IOException {
		this.output = output;
		KeyMode mode = KeyMode.forStrength(strength);
		try {
			keys.deriveKeys(password, mode);
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.getEncryptionKey(), "AES"));
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(keys.getMacKey(), "HmacSHA1"));
		} catch (Exception e) {
			throw new SqlException(e, 106, "Unable to initialize AES encryption: " + SqlException.getMessageText(e));
		}
		byte[] salt = keys.getSalt();
		output.write(salt, 0, salt.length);
		output.write(keys.getVerifier(), 0, 2);
		bytesWritten += salt.length + 2;
	}

	/**
	 * Ends the entry data with the authentication code and returns the wrapped output.
	 */
	public ByteSink4 getOutput() throws IOException {
		writeAuthCode();
		return output;
	}

	/**
	 * The bytes this stream added to the entry data: salt, verifier and authentication code.
	 */
	public int getBytesWritten() {
		return bytesWritten;
	}

	private void writeAuthCode() throws IOException {
		if (!finished) {
			finished = true;
			byte[] code = mac.doFinal();
			output.write(code, 0, AUTH_CODE_LENGTH);
			bytesWritten += AUTH_CODE_LENGTH;
		}
	}

	private void nextKeyStreamBlock() throws IOException {
		for (int index = 0; index < counter.length; index++) {
			if (++counter[index] != 0) {
				break;
			}
		}
		try {
			cipher.doFinal(counter, 0, 16, keyStream, 0);
		} catch (GeneralSecurityException e) {
			throw new SqlException(e);
		}
		keyStreamPos = 0;
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (length <= 0) {
			return;
		}
		byte[] encrypted = new byte[length];
		for (int index = 0; index < length; index++) {
			if (keyStreamPos == 16) {
				nextKeyStreamBlock();
			}
			encrypted[index] = (byte)(buffer[offset + index] ^ keyStream[keyStreamPos++]);
		}
		mac.update(encrypted, 0, length);
		output.write(encrypted, 0, length);
	}

	@Override
	public void writeByte(int value) throws IOException {
		write(new byte[] { (byte)value }, 0, 1);
	}

	/**
	 * The end of the compressed data: the authentication code follows it.
	 */
	@Override
	public void finish() throws IOException {
		writeAuthCode();
		output.finish();
	}

	@Override
	public void setBuffering(boolean enabled) {
		output.setBuffering(enabled);
	}

	@Override
	public void reset() throws IOException {
		output.reset();
	}

	@Override
	public void writeString(String value) throws IOException {
		output.writeString(value);
	}

	@Override
	public boolean isValid(String value) throws IOException {
		return output.isValid(value);
	}

	@Override
	public void flush() throws IOException {
		output.flush();
	}

	@Override
	public boolean isClosed() {
		return output.isClosed();
	}
}
