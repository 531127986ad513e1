package WelveVex;

import java.util.Vector;

/**
 * One user ID of a key ring (RFC 4880 11.1): the user ID packet and the certification signatures
 * (types 16 to 19) that follow it. Each signature is kept as an entry with a verification state:
 * 0 not checked, 1 not valid, 2 valid, 3 signer unknown, 4 nothing to check. Self-signatures are
 * made by the ring's own primary key; the newest one carries the key flags and the key expiration
 * time of the primary key.
 */
class UserAttributeEntry extends AbstractOptions implements Cloneable {
	private UserIdPacket userIdPacket = new UserIdPacket();
	private PgpPublicKeyPacket primaryKey = null;
	private Vector entries = new Vector();
	private SignaturePacket selfSignature = null;

	/**
	 * One certification of the user ID with its state and the text the caller stored for it.
	 */
	private static class Entry {
		SignaturePacket signature;
		boolean self;
		int state;
		String text = "";
	}

	public UserAttributeEntry() {
	}

	public void setUserIdPacket(UserIdPacket packet) {
		userIdPacket = packet;
	}

	public UserIdPacket getUserIdPacket() {
		return userIdPacket;
	}

	public String getUserIdText() {
		return userIdPacket.getValue();
	}

	public String getName() {
		return getUserIdText();
	}

	/**
	 * Adds a signature made by the primary key. The newest self-signature is the one whose
	 * subpackets (key flags, key expiration) count.
	 */
	public void addSelfSignature(SignaturePacket signature, int state) {
		addEntry(signature, true, state);
		if (selfSignature == null || signature.getCreationTime() >= selfSignature.getCreationTime()) {
			selfSignature = signature;
		}
	}

	/**
	 * Adds a certification made by another key.
	 */
	public void addSignature(SignaturePacket signature, int state) {
		addEntry(signature, false, state);
	}

	private void addEntry(SignaturePacket signature, boolean self, int state) {
		Entry entry = new Entry();
		entry.signature = signature;
		entry.self = self;
		entry.state = state;
		entries.add(entry);
	}

	/**
	 * Adds every signature, in the order they were added, after the user ID packet the caller
	 * already added.
	 */
	public void collectSignatures(Vector target) {
		for (int i = 0; i < entries.size(); i++) {
			target.add(((Entry) entries.get(i)).signature);
		}
	}

	/**
	 * Keeps the primary key and checks the self-signatures not checked yet against it. A
	 * self-signature that does not verify throws ApiException 119.
	 */
	public void setPrimaryKey(PgpPublicKeyPacket key) {
		primaryKey = key;
		if (key == null) {
			return;
		}
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.get(i);
			if (!entry.self || entry.state == 2 || entry.state == 4) {
				continue;
			}
			if (!entry.signature.verify(key, userIdPacket)) {
				entry.state = 1;
				throw new ApiException(119, "User Id signature is not valid!");
			}
			entry.state = 2;
		}
	}

	/**
	 * Sets a new key expiration time (seconds after the key creation) in the current
	 * self-signature and signs it again with signKey.
	 */
	public void resign(SecretKeyPacket signKey, String password, int expirationSeconds) {
		if (selfSignature == null) {
			throw new ApiException(508, "No self signature, should not happen!");
		}
		selfSignature.setKeyExpirationTime(expirationSeconds);
		selfSignature.sign(signKey, password, userIdPacket);
	}

	/**
	 * True when this user ID's self-signature is newer than the other's, so it is the one shown
	 * as primary.
	 */
	public boolean isPreferredOver(UserAttributeEntry other) {
		if (other == null || other.selfSignature == null) {
			return selfSignature != null;
		}
		return selfSignature != null && selfSignature.getCreationTime() > other.selfSignature.getCreationTime();
	}

	/**
	 * True when one of the signatures is a certification revocation (type 48).
	 */
	public boolean isRevoked() {
		for (int i = 0; i < entries.size(); i++) {
			if (((Entry) entries.get(i)).signature.getSignatureType() == 48) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The newest self-signature, or null when the user ID has none.
	 */
	public SignaturePacket getSelfSignature() {
		return selfSignature;
	}

	public boolean hasKeyFlags() {
		return selfSignature != null && selfSignature.hasKeyFlags();
	}

	/**
	 * Without a self-signature all usages (15) are allowed, as for a version 3 key.
	 */
	public int getKeyFlags() {
		return selfSignature == null ? 15 : selfSignature.getKeyFlags();
	}

	/**
	 * Key expiration time in seconds after the key creation; 0 means never.
	 */
	public int getKeyExpirationTime() {
		return selfSignature == null ? 0 : selfSignature.getKeyExpirationTime();
	}

	public int getUserIdFlags() {
		return getKeyExpirationTime();
	}

	public int getExpirationTime() {
		return getKeyExpirationTime();
	}

	public long getCreationTime() {
		return selfSignature == null ? 0 : selfSignature.getCreationTime();
	}

	public int getHashAlgorithm() {
		return selfSignature == null ? 0 : selfSignature.getHashAlgorithm();
	}

	public void writeCertificateCreated(TextBuffer buf) {
		if (selfSignature != null) {
			PgpUtil.appendFormattedDate(selfSignature.getCreationTime(), "dd-MMM-yyyy HH:mm:ss", buf);
		}
	}

	/**
	 * The key expiration date: creation time of the primary key (of the self-signature while no
	 * primary key is set) plus the expiration seconds; nothing when the key does not expire.
	 */
	public void writeCertificateExpiry(TextBuffer buf) {
		if (selfSignature == null) {
			return;
		}
		long base = primaryKey != null ? primaryKey.getCreationTime() : selfSignature.getCreationTime();
		PgpUtil.appendExpirationTime(selfSignature.getKeyExpirationTime(), base, buf);
	}

	public void writeCertificateFlags(TextBuffer buf) {
		PgpUtil.appendKeyFlags(getKeyFlags(), buf);
	}

	public int getCount() {
		return entries.size();
	}

	public SignaturePacket getSignature(int index) {
		return ((Entry) entries.get(index)).signature;
	}

	public int getEntryState(int index) {
		return ((Entry) entries.get(index)).state;
	}

	public void setEntryState(int index, int state) {
		((Entry) entries.get(index)).state = state;
	}

	/**
	 * The issuer key ID of the signature, as hex text.
	 */
	public String getEntryName(int index) {
		TextBuffer buf = new TextBuffer();
		PgpUtil.appendEncodedTime(getSignature(index).getIssuerKeyId(), 8, buf);
		return buf.getText();
	}

	public String getEntryId(int index) {
		return ((Entry) entries.get(index)).text;
	}

	public void setEntryText(int index, String text) {
		((Entry) entries.get(index)).text = text == null ? "" : text;
	}

	public long getEntryCreation(int index) {
		return getSignature(index).getCreationTime();
	}

	public int getEntryAlgorithm(int index) {
		return getSignature(index).getPublicKeyAlgorithm();
	}

	public int getEntryHash(int index) {
		return getSignature(index).getHashAlgorithm();
	}

	/**
	 * The signature type, 16 to 19 for certifications.
	 */
	public int getEntryFlags(int index) {
		return getSignature(index).getSignatureType();
	}

	/**
	 * Copies the packets by their bodies, so the copy shares no packet with this entry.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		UserAttributeEntry copy = new UserAttributeEntry();
		UserIdPacket uid = new UserIdPacket();
		uid.appendBody(userIdPacket.getBody(), userIdPacket.getBodyLength());
		copy.userIdPacket = uid;
		copy.primaryKey = primaryKey;
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.get(i);
			SignaturePacket signature = new SignaturePacket();
			signature.appendBody(entry.signature.getBody(), entry.signature.getBodyLength());
			copy.addEntry(signature, entry.self, entry.state);
			((Entry) copy.entries.get(i)).text = entry.text;
			if (entry.signature == selfSignature) {
				copy.selfSignature = signature;
			}
		}
		return copy;
	}
}
