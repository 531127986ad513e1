package WelveVex;

import java.nio.charset.StandardCharsets;

/**
 * The signature processor of JwtProcessor: a JwsProcessor under the names the token processor
 * calls (a key given as key material, the result as text, parse, addHeader and the serialization
 * method), that passes its events on only when the receiver is an EdiErrorListener.
 */
class JwtSignatureProcessor extends JwsProcessor {
	private EdiErrorListener receiver;
	/** Kept as it is set; a signature has no key agreement, so signing does not read it. */
	private byte[] partyUInfo;

	public JwtSignatureProcessor(Object recv, Object data) {
		super(recv, data);
		if (recv instanceof EdiErrorListener) {
			receiver = (EdiErrorListener) recv;
		}
	}

	/**
	 * Sets the key of the next sign or verify: the certificate of the key material for RSA and
	 * ECDSA, and its key bytes as the HMAC secret.
	 */
	public void setKey(CertificateHolder key) {
		setCertificate(key);
		byte[] secret = key == null ? null : key.getKeyBytes();
		setKey(secret == null ? new byte[0] : secret);
	}

	/**
	 * The output of the last run as UTF-8 text: the serialized JWS after sign, the payload after
	 * verify or parse.
	 */
	public String getResult() {
		byte[] output = getOutput();
		return output == null ? "" : new String(output, StandardCharsets.UTF_8);
	}

	/**
	 * Reads the JWS without verifying it.
	 */
	public void parse() {
		deserialize();
	}

	public void addHeader(String name, String value, int kind) {
		addHeaderEntry(name, value, kind);
	}

	/**
	 * The SerializationType setting: 0 compact, 1 JSON, 2 flattened JSON.
	 */
	public String getSerializationMethod() {
		return config("SerializationType");
	}

	public void setSerializationMethod(String value) {
		config("SerializationType=" + value);
	}

	public void setPartyUInfo(byte[] value) {
		partyUInfo = value;
	}

	@Override
	public void onError(int code, String message) {
		if (receiver != null) {
			receiver.onError(code, message);
		}
	}

	@Override
	public void notifyPair(String type, String text) {
		if (receiver != null) {
			receiver.onSegmentValue(type, text);
		}
	}

	@Override
	public void notifyEntry(String name, String value, int type) {
		if (receiver != null) {
			receiver.onElementEnd(name, value, type);
		}
	}
}
