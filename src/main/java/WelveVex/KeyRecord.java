/*
 * Holds one certificate packet, one signature packet and an integer state, and exposes fields read
 * from the signature packet. When the signature packet is empty, the expiration, algorithm,
 * version and key type getters return fallbacks: current time, 1, 2 and 31. update feeds packet
 * bodies in and sets state to 1; applyRevocation later moves it to 0, 2 or 4.
 */
package WelveVex;

class KeyRecord extends AbstractOptions implements Cloneable {
	private PgpPublicKeyPacket certificate = new PgpPublicKeyPacket();
	private SignaturePacket key = new SignaturePacket();
	private int state;
	private TextBuffer hashBuffer = new TextBuffer();
	private TextBuffer digestBuffer = new TextBuffer();

	public KeyRecord() {
		state = 1;
		key.reset();
		certificate.reset();
	}

	/**
	 * cert may be null, but sig is read unconditionally; every call sets state back to 1.
	 */
	void update(PgpPublicKeyPacket cert, SignaturePacket sig) {
		if (cert != null)
			certificate.appendBody(cert.getBody(), cert.getBodyLength());
		key.appendBody(sig.getBody(), sig.getBodyLength());
		state = 1;
	}

	public boolean isAesKey() {
		return (key.getSignatureType() == 32);
	}

	public SignaturePacket getKey() {
		return key;
	}

	public PgpPublicKeyPacket getCertificate() {
		return certificate;
	}

	public long getExpiration() {
		if (!PgpPacketCodec.isEmpty(key))
			return key.getCreationTime();
		return PgpUtil.currentTimeMillis();
	}

	public int getAlgorithm() {
		if (!PgpPacketCodec.isEmpty(key))
			return key.getPublicKeyAlgorithm();
		return 1;
	}

	public int getVersion() {
		if (!PgpPacketCodec.isEmpty(key))
			return key.getVersion();
		return 2;
	}

	public int getKeyType() {
		if (!PgpPacketCodec.isEmpty(key))
			return key.getSignatureType();
		return 31;
	}

	public String getFingerprint() {
		// hashBuffer is a shared field, so it is cleared before each call builds the returned
		// string in it.
		hashBuffer.clear();
		TextBuffer data = new TextBuffer();
		data.append(key.getRevocationKey());
		PgpUtil.appendEncodedTime(data.getData(), data.getLength(), hashBuffer);
		return hashBuffer.getString();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getKeyId() {
		digestBuffer.clear();
		PgpUtil.appendEncodedTime(key.getIssuerKeyId(), 8, digestBuffer);
		return digestBuffer.getString();
	}

	public int getFlags() {
		return key.getRevocationReason();
	}

	public void copyKeyTo(TextBuffer mb) {
		mb.set(key.getRevocationReasonText());
	}

	public boolean isExpiredAt(long time) {
		return (key.getCreationTime() > time);
	}

	/**
	 * States 2 and 4 end processing here, so repeat calls do nothing; the parameter shadows the
	 * field, and this.certificate is the stored packet passed to verify.
	 */
	public void applyRevocation(PgpPublicKeyPacket certificate) {
		if ((state == 2) || (state == 4)) {
			return;
		}
		if (PgpPacketCodec.isEmpty(key)) {
			state = 4;
			return;
		}
		TextBuffer data = new TextBuffer();
		certificate.writeKeyId(data);
		// Only a signature issued by the given certificate is verified.
		if (data.matches(key.getIssuerKeyId(), 8)) {
			// A failed verification throws ApiException 119 instead of setting a state, so the
			// record keeps its previous state.
			if (key.verify(certificate, this.certificate))
				state = 2;
			else
				throw new ApiException(119, "Revocation signature is not valid!");
		} else
			state = 0;

	}

	/**
	 * Rebuilds through the constructor and update instead of super.clone, and restores state
	 * afterwards because update resets it to 1.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		KeyRecord p = new KeyRecord();
		p.update(certificate, key);
		p.setState(state);
		return p;
	}

}
