/*
 * Holds one key as a primary key packet plus ordered lists of subkeys, user id entries, revocation
 * records and attribute entries, and offers the operations built on them. parseKeyRings turns a
 * packet stream into KeyRing objects through a state machine, and collectPackets writes them back
 * in the order primary, revocations, user ids with signatures, attributes, subkeys. Signing,
 * verifying, encrypting and revoking first call checkNotRevoked and then pick a key with
 * findSigningKey. Keys are addressed by one index convention: 0 is the primary key, i + 1 is
 * subkeys.get(i), and -1 means not found. Many accessors read userIds.get(0) as the primary user
 * id entry and dereference primaryKey, so they need a ring that has both.
 */
package WelveVex;

import java.util.Vector;

class KeyRing extends ResultBase
{
	/**
	 * Every list starts empty and primaryKey starts null, so hasNoPrimaryKey is true until
	 * parseKeyRings or createSecretKeyRing sets it. The two text caches start empty, which makes
	 * refreshPrimaryUserIdText rebuild them on first use.
	 */
	public			KeyRing() {
		primaryKey = null;
		subkeys = new Vector();
		userIds = new Vector();
		revocations = new Vector();
		attributes = new Vector(); 
		primaryUserIdText = new TextBuffer();
		otherUserIdsText = new TextBuffer();
	}

	/**
	 * Tag 5 is the primary tag that parseKeyRings turns into a SecretKeyPacket. Every method below
	 * that casts primaryKey to SecretKeyPacket checks this first.
	 */
	public boolean hasSecretKey() { return primaryKey != null && primaryKey.getTag() == 5; }
	public boolean hasNoPrimaryKey() { return primaryKey == null; }
	/**
	 * True when the secret primary key is protected by a passphrase (S2K usage other than 0).
	 */
	public boolean isEncrypted() { return hasSecretKey() && ((SecretKeyPacket) primaryKey).getS2kUsage() != 0; }
	/**
	 * The creation time of the primary key in seconds since 1970, as key packets carry it.
	 */
	public int getCreationTime() { return (int) (primaryKey.getCreationTime() / 1000L); }
	/**
	 * Version 4 keys take their lifetime in seconds from the first user id entry, and version 3
	 * keys convert their day count to seconds. For other versions expireTime stays 0, so the key
	 * counts as not expired. Creation time is in milliseconds: with a creation time of 1,000,000
	 * ms and a lifetime of 3600 s, the key expires once the clock passes 1,000,000 + 3,600,000 =
	 * 4,600,000 ms.
	 */
	public boolean isPrimaryKeyExpired() {
		long creationTime = primaryKey.getCreationTime();
		long expireTime = 0; 
		if (primaryKey.getVersion() == 4) {
			UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0);
			int secs = primaryUaid.getKeyExpirationTime();
			// The mask reads the int as unsigned, so a stored -1 becomes 4294967295 seconds
			// instead of a negative lifetime.
			expireTime = (secs & 0xFFFFFFFFL); 
		}
		else if (primaryKey.getVersion() == 3) {
			int days = primaryKey.getExpireDays();  
			expireTime = PgpUtil.daysToSeconds(days);  
		}
		// A lifetime of zero means the key never expires.
		if (expireTime == 0)
			return false;
		return (PgpUtil.currentTimeMillis() > (creationTime + (expireTime * 1000L)));
	}
	public boolean isKeyExpired(String keyId) {
		// An id that matches neither the primary key nor any subkey gives -1 and falls through to
		// false.
		int ki = findKeyIndex(keyId);
		if (ki == 0)
			return isPrimaryKeyExpired();
		else if (ki > 0) {
			// Index 0 is reserved for the primary key, so subkey positions are shifted down by
			// one.
			PgpKey2 sk2 = (PgpKey2) subkeys.get(ki - 1); 
			return sk2.isExpired(); 
		}
		return false; 
	}
	/**
	 * This is the shape parseKeyRings builds when a key's packets begin with a signature instead
	 * of a key packet.
	 */
	public boolean isRevocationOnly() { return primaryKey == null && findRevocationIndex() >= 0; }
	/**
	 * addSubkey passes this value to PgpUtil.resolveCurveId when it picks a curve for a new
	 * subkey.
	 */
	public String  getFingerprint() { return PgpUtil.getCurveName(primaryKey.getCurveOid()); }
	
	public void writeCreationTime(TextBuffer buf) { PgpUtil.appendFormattedDate(primaryKey.getCreationTime(), "dd-MMM-yyyy HH:mm:ss", buf); }
	/**
	 * Picks the lifetime source the same way isPrimaryKeyExpired does, but throws ApiException 508
	 * for any key version other than 3 or 4.
	 */
	public void writeExpiryTime(TextBuffer buf) {
		if (primaryKey.getVersion() == 4)
		{
			UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0);
			int secs = primaryUaid.getKeyExpirationTime();
			PgpUtil.appendExpirationTime(secs, primaryKey.getCreationTime(), buf);
		}
		else if (primaryKey.getVersion() == 3)
		{
			int days = primaryKey.getExpireDays();  
			int secs = PgpUtil.daysToSeconds(days);  
			PgpUtil.appendExpirationTime(secs, primaryKey.getCreationTime(), buf);
		}
		else
			throw new ApiException(508, "Unknown version, should not happen!"); 
	}
	/**
	 * A revocation-only ring has no primary key to fingerprint, so it falls back to
	 * writeKeyIdentifier. findKeyIndex and writeKeyInfo both depend on this method.
	 */
	public void writeFingerprint(TextBuffer buf) {
		TextBuffer tb = new TextBuffer();
		if (isRevocationOnly()) {
			writeKeyIdentifier(buf);
		}
		else {
			primaryKey.writeFingerprint(tb);
			PgpUtil.appendEncodedTime(tb.getBuffer(), tb.length(), buf);
		}
	}
	public void writeKeyIdentifier(TextBuffer buf) {
		TextBuffer tb = new TextBuffer();
		// The revocation-only branch replaces the contents of buf with setText. The other branch
		// appends to buf.
		if (isRevocationOnly()) {
			KeyRecord kr = (KeyRecord) revocations.get(findRevocationIndex());
			buf.setText(kr.getKeyId());
		}
		else {
			primaryKey.writeKeyId(tb);
			PgpUtil.appendEncodedTime(tb.getBuffer(), tb.length(), buf);
		}
	}
	public void writeOtherUserIds(TextBuffer buf) {
		// The text is built lazily and cached, so later calls reuse it unless certifyUserId forces
		// a rebuild.
		refreshPrimaryUserIdText(false);
		buf.append(otherUserIdsText); 
	}
	
	public String  getAlgorithmName() {
		// Keys of version 3 or lower always pass -1, whatever algorithm byte the packet carries.
		if (primaryKey.getVersion() <= 3)
			return PgpUtil.getPublicKeyName(-1);
		else 
			return PgpUtil.getPublicKeyName(primaryKey.getAlgorithm());
	}
	public int	   getKeyVersion() { return primaryKey.getKeyBits(); }
	public int	   getKeyBits() { 
		byte alg = primaryKey.getAlgorithm(); 
		// For algorithms 19 and 22 the size comes from the curve. Otherwise it is the Q length in
		// bytes times 8, so a 256-byte value reports 2048 bits.
		if (alg == 19 || alg == 22)
			return PgpUtil.getEccKeyBits(primaryKey.getCurveOid());
		else 
			return primaryKey.getQLength() * 8; 
	}
	public int	   getUsageFlags() {
		return computeUsageFlags(true);
	}
	/**
	 * ORs the first user id's key flags with each subkey's getAlgorithmId value, which
	 * findSigningKey also reads as the subkey's flags. For example, user id flags 0x03 and one
	 * subkey with 0x0C give 0x0F. Passing false returns the user id flags alone.
	 */
	public int	   computeUsageFlags(boolean counterSubkeys) {
		UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0);
		int flags = primaryUaid.getKeyFlags(); 
		if (counterSubkeys) 
			for (int i = 0; i < subkeys.size(); i++) {
				PgpKey2 sk = (PgpKey2) subkeys.get(i);  
				flags |= sk.getAlgorithmId();  
			}
		return flags; 
	}
	public int	   getPrimaryUserIdFlags() { 
		UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0);
		return primaryUaid.getUserIdFlags(); 
	}
	public void	   writePrimaryUserId(TextBuffer buf) {
		refreshPrimaryUserIdText(false);
		buf.append(primaryUserIdText); 
	}
	public void	   writePrimaryCertificateCreated(TextBuffer buf) { 
		// Like getPrimaryUserIdFlags, these certificate writers always read entry 0, even though
		// refreshPrimaryUserIdText may show a different, preferred entry as the primary user id.
		UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0);
		primaryUaid.writeCertificateCreated(buf); 
	}
	public void	   writePrimaryCertificateExpiry(TextBuffer buf) { 
		UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0);
		primaryUaid.writeCertificateExpiry(buf);
	}
	public void	   writePrimaryCertificateFlags(TextBuffer buf) { 
		UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0);
		primaryUaid.writeCertificateFlags(buf);
	}
	/**
	 * Joins the fingerprints of every record for which isAesKey is false, trimmed and separated by
	 * ", ". The separator test looks at buf itself, so a buf that is not empty on entry also gets
	 * a leading ", ".
	 */
	public void	   writeRevokerFingerprints(TextBuffer buf) {
		TextBuffer tb = new TextBuffer(); 
		for (int i = 0; i < revocations.size(); i++) {
			KeyRecord kr = (KeyRecord) revocations.get(i); 
			if (kr.isAesKey()) continue; 
			if (buf.length() > 0) buf.append(", ");
			tb.setText(kr.getFingerprint()); 
			PgpUtil.trimBuffer(tb);
			buf.append(tb.getText()); 
		}
	}
	/**
	 * Counts as revoked when any record in revocations has isAesKey true; see findRevocationIndex.
	 */
	public boolean isRevoked() { return findRevocationIndex() >= 0; }
	public int	   getRevocationCode() { 
		// Returns 0 when the key is not revoked. Otherwise it returns the flags of the first
		// revoking record, which checkNotRevoked compares against 1 and 3.
		if (!isRevoked()) return 0;
		KeyRecord kr = (KeyRecord) revocations.get(findRevocationIndex());
		return kr.getFlags(); 
	}
	public void	   writeRevocationReason(TextBuffer buf) {
		// buf is cleared first, so a key that is not revoked leaves it empty.
		buf.clear();
		if (!isRevoked()) return; 
		KeyRecord kr = (KeyRecord) revocations.get(findRevocationIndex());
		kr.copyKeyTo(buf);
	}
	
	/**
	 * These return the live vectors, not copies. copyCertificatesTo relies on this and edits
	 * another ring's lists through them.
	 */
	public Vector  getSubkeys() { return subkeys; }
	public Vector  getUserIds() { return userIds; }
	public Vector  getRevocations() { return revocations; }
	
	/**
	 * Builds a public-only copy into kr. The primary is rebuilt as a PgpPublicKeyPacket even when
	 * this ring holds a secret key, subkeys go through copyTo(nk, true), and the other entries are
	 * cloned. Entries are appended, not replaced, so kr should be freshly constructed. The cached
	 * user id texts are not copied and are rebuilt lazily.
	 */
	public void copyTo(KeyRing kr) {
		kr.primaryKey = new PgpPublicKeyPacket(); 
		kr.primaryKey.appendBody(primaryKey.getBody(), primaryKey.getKeyId()); 
		try {
			for (int i = 0; i < subkeys.size(); i++) {
				PgpKey2 sk = (PgpKey2) subkeys.get(i);  
				PgpKey2 nk = new PgpKey2(); 
				sk.copyTo(nk, true); 
				kr.subkeys.add(nk);  
			}
			for (int i = 0; i < userIds.size(); i++) {
				kr.userIds.add(((UserAttributeEntry) userIds.get(i)).clone()); 
			}
			for (int i = 0; i < revocations.size(); i++) {
				kr.revocations.add(((KeyRecord) revocations.get(i)).clone()); 
			}
			for (int i = 0; i < attributes.size(); i++) {
				kr.attributes.add(((QueryState) attributes.get(i)).clone()); 
			}
		}
		catch (Exception ex) {
			throw new ApiException(ex); 
		}
	}
	public boolean hasUserId(String userId) {
		return findUserIdIndex(userId) > -1;  
	}
	public boolean hasKey(String keyId) {
		return findKeyIndex(keyId) > -1; 
	}
	/**
	 * Only the primary secret key is decrypted. Subkeys are not touched.
	 */
	public void	   setPassword(String password) { 
		if (!hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		SecretKeyPacket secretKey = (SecretKeyPacket) primaryKey;  
		secretKey.decrypt(password);
	}
	/**
	 * Each key is decrypted with the old password before being encrypted with the new one. If a
	 * subkey fails partway through the loop, the keys processed before it keep the new password.
	 */
	public void	   changePassword(String oldPassword, String newPassword, boolean changeSubkeyPwds) {
		if (!hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		SecretKeyPacket secretKey = (SecretKeyPacket) primaryKey;
		secretKey.decrypt(oldPassword); 
		secretKey.encrypt(newPassword); 
		if (!changeSubkeyPwds) return; 
		// Only subkeys whose packet is a secret packet are re-encrypted. Public-only subkeys are
		// skipped.
		for (int i = 0; i < subkeys.size(); i++) {
			PgpKey2 sk = (PgpKey2) subkeys.get(i); 
			if (!sk.isSecretKeyPacket()) continue; 
			SubkeyPacket subkeyPacket = (SubkeyPacket) sk.getKeyPacket(); 
			subkeyPacket.decrypt(oldPassword); 
			subkeyPacket.encrypt(newPassword); 
		}
	}
	/**
	 * Adds a new user id to this ring, self-signed with signKeyRing's primary key. It carries this
	 * ring's combined usage flags and the expiry of entry 0. addUserIdCertificate rejects the call
	 * when bit 2 is missing from those flags. The text cache is then rebuilt with reset set to
	 * true, so the new id is counted.
	 */
	public void	   certifyUserId(KeyRing signKeyRing, String passPhrase, byte hashAlgo, String userId) {
		if (signKeyRing == null || !signKeyRing.hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!");
		UserAttributeEntry primaryUaid = (UserAttributeEntry) userIds.get(0); 
		SecretKeyPacket signKey = (SecretKeyPacket) signKeyRing.primaryKey; 
		int kflags = this.getUsageFlags(); 
		addUserIdCertificate(userId, signKey, passPhrase, kflags, hashAlgo, primaryUaid.getKeyExpirationTime());
		refreshPrimaryUserIdText(true); 
	}
	public void	   addSubkey(String password, String algorithm, String curveOid, int keyLength, int keyFlags, int keyExpiryTime, byte hashAlgo, KeyRing masterKr) {
		// The subkey algorithm is derived from the primary key's algorithm name and the requested
		// flags. A curve is resolved only for algorithms 18, 19 and 22.
		byte keyAlgo = PgpUtil.parsePublicKeyAlgorithm(this.getAlgorithmName());
		byte subkeyAlgo = PgpUtil.selectSubkeyAlgorithm(keyAlgo, algorithm, keyFlags); 
		int curveId = -1; 
		if (subkeyAlgo == 19 || subkeyAlgo == 22 || subkeyAlgo == 18) {
			curveId = PgpUtil.resolveCurveId(keyAlgo, getFingerprint(), algorithm, curveOid);  
		}
		// The new subkey reuses the primary's symmetric algorithm, so this cast needs a secret
		// primary key.
		int ealgo = ((SecretKeyPacket) primaryKey).getSymmetricAlgorithm();
		PgpKey2 sk = null; 
		try {
			sk = createSubkey(password, ealgo, subkeyAlgo, curveId, keyLength, keyExpiryTime); 
		}
		catch (ProviderException ce2) {
			TextBuffer tb = new TextBuffer(); 
			tb.setText("Cannot create subkey. "); 
			tb.append(ApiException.getMessageText(ce2)); 
			throw new ApiException(124, tb.getText()); 
		}
		// addSubkeyBinding signs the subkey and appends it to this ring's subkeys. masterKr, when
		// given, receives a separate copy made with copyTo(nk, true).
		addSubkeyBinding(sk, (SecretKeyPacket) primaryKey, password, keyFlags, hashAlgo, keyExpiryTime); 
		if (masterKr != null) {
			 PgpKey2 nk = new PgpKey2(); 
			 sk.copyTo(nk, true); 
			 masterKr.subkeys.add(nk); 
		}
	}
	/**
	 * Re-signs every user id entry and every subkey binding in this ring with revKr's primary
	 * secret key at the given level. The signer must hold a secret key and must not be revoked.
	 */
	public void	   certifyWith(KeyRing revKr, String password, int revLevel) { 
		if (revKr == null || !revKr.hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		revKr.checkNotRevoked(0); 
		SecretKeyPacket signKey = (SecretKeyPacket) revKr.primaryKey; 
		if (signKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128));
		for (int i = 0; i < userIds.size(); i++) {
			UserAttributeEntry uaid = (UserAttributeEntry) userIds.get(i); 
			uaid.resign(signKey, password, revLevel); 
		}
		for (int i = 0; i < subkeys.size(); i++) {
			PgpKey2 sk = (PgpKey2) subkeys.get(i); 
			sk.bindUserId(signKey, password, revLevel); 
		}
	}
	/**
	 * Does not write any key material. It only fills the one-pass signature header with the hash
	 * algorithm, the chosen key's algorithm, signature type 0 and the 8-byte key id of the key
	 * findSigningKey selects for signing.
	 */
	public void	   exportSecretKey(byte hashAlgo, OnePassSignaturePacket ops, String signingKeyId, int signUsage) { 
		if (!hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		checkNotRevoked(0); 
		SecretKeyPacket signKey = (SecretKeyPacket) findSigningKey(signingKeyId, false, true, signUsage); 
		if (signKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128)); 
		TextBuffer keyIdBuf = new TextBuffer(); 
		ops.setHashAlgorithm(hashAlgo); 
		ops.setPublicKeyAlgorithm(signKey.getAlgorithm()); 
		ops.setSignatureType(0);
		((PgpPublicKeyPacket) signKey).writeKeyId(keyIdBuf);
		ops.setKeyId(keyIdBuf.getBuffer(), keyIdBuf.length());
	}
	/**
	 * Produces a type 0 signature with the key findSigningKey picks for signUsage. The signer's
	 * key must exist, be secret and not be revoked.
	 */
	public void	   addKeySignature(AbstractDigest hashEngine, byte hashAlgo, String password, SignaturePacket signature, String signingKeyId, int signUsage, boolean isSensitive) {
		if (!hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		checkNotRevoked(0); 
		SecretKeyPacket signingKey = (SecretKeyPacket) findSigningKey(signingKeyId, false, true, signUsage); 
		if (signingKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128));
		signature.setSignatureType(0);
		signature.addCertificationSubpackets(0);
		signature.setHashAlgorithm(hashAlgo); 
		signature.setPublicKeyAlgorithm(signingKey.getAlgorithm()); 
		signature.sign(signingKey, password, isSensitive, hashEngine); 
	}
	public boolean verifySignature(SignaturePacket signature, String keyId, AbstractDigest hashEngine) {
		// Checking revocation at the signature's creation time lets checkNotRevoked accept
		// signatures made before a revocation with code 1 or 3. Usage 99 is neither 1 nor 2, so a
		// wildcard search here does not reject expired keys.
		checkNotRevoked(signature.getCreationTime()); 
		PgpPublicKeyPacket verifyKey = findSigningKey(keyId, false, true, 99); 
		if (verifyKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128));
		return signature.verify(verifyKey, hashEngine); 
	}
	/**
	 * Looks up a key with encKey true and signKey false. Usages 1 and 2 make a wildcard search
	 * reject expired keys.
	 */
	public void	   encryptSessionKey(PublicKeyEncryptedSessionKey packet, String keyId, int usage) {
		checkNotRevoked(0); 
		PgpPublicKeyPacket encKey = findSigningKey(keyId, true, false, usage); 
		if (encKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128));
		TextBuffer keyIdBuf = new TextBuffer(); 
		encKey.writeKeyId(keyIdBuf); 
		packet.setKeyId(keyIdBuf.getBuffer(), keyIdBuf.length()); 
		packet.setPublicKeyAlgorithm(encKey.getAlgorithm()); 
		TextBuffer fingerprint = new TextBuffer(); 
		TextBuffer kdfParams = new TextBuffer(); 
		// key derivation data is only needed for algorithm 18
		if (encKey.getAlgorithm() == 18) {
			kdfParams.setBytes(encKey.getKdfParams(), encKey.getKdfParamsLength()); 
			encKey.writeFingerprint(fingerprint); 
		}
		try {
			packet.encryptSessionKey(encKey.toKeyMaterial(), fingerprint, kdfParams); 
		}
		catch (ProviderException ce2) {
			throw new ApiException(ce2, 123, "Cannot encrypt secret key."); 
		}
	}
	public void	   decryptSessionKey(PublicKeyEncryptedSessionKey packet, String password) {
		if (!hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		TextBuffer keyIdBuf = new TextBuffer(); 
		// The packet's 8 raw key-id bytes are turned into text, so the same findKeyIndex matching
		// used for user-supplied ids can find the decryption key.
		PgpUtil.appendEncodedTime(packet.getKeyId(), 8, keyIdBuf); 
		checkNotRevoked(0); 
		// The key found must be a secret key packet for this cast to succeed.
		SecretKeyPacket decKey = (SecretKeyPacket) findSigningKey(keyIdBuf.getText(), true, false, 99); 
		if (decKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128));
		TextBuffer fingerprint = new TextBuffer(); 
		TextBuffer kdfParams = new TextBuffer(); 
		if (decKey.getAlgorithm() == 18) {
			kdfParams.setBytes(decKey.getKdfParams(), decKey.getKdfParamsLength()); 
			((PgpPublicKeyPacket) decKey).writeFingerprint(fingerprint); 
		}
		try {
			packet.decryptSessionKey(decKey.unlock(password), fingerprint, kdfParams); 
		}
		catch (ProviderException ce2) {
			// A failure to unlock the key or decrypt the session key becomes ApiException 130.
			throw new ApiException(ce2, 130, "Cannot decrypt secret key."); 
		}
	}
	/**
	 * Adds a type 16 certification from signerKr to one user id of this ring, or to all of them
	 * when userId is "*". An unknown user id throws 508 before any signing starts.
	 */
	public void	   signUserIds(KeyRing signerKr, String password, byte hashAlgo, String userId, String signKeyId, int signKeyUsage) {
		if (signerKr == null || !signerKr.hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		signerKr.checkNotRevoked(0); 
		TextBuffer uidBuf = new TextBuffer(); 
		uidBuf.setText(userId); 
		int first; 
		int last; 
		if (!uidBuf.isText("*")) {
			first = findUserIdIndex(userId); 
			if (first <= -1)
				throw new ApiException(508, "No user id, should not happen!"); 
			// first and last form a half-open range, so one named id gives exactly one pass
			// through the loop.
			last = first + 1; 
		}
		else {
			// "*" signs every user id
			first = 0; 
			last = userIds.size(); 
		}
		signerKr.checkNotRevoked(0); 
		SecretKeyPacket signKey = (SecretKeyPacket) signerKr.findSigningKey(signKeyId, false, true, signKeyUsage); 
		if (signKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128)); 
		for (; first < last; first++) {
			UserAttributeEntry uaid = (UserAttributeEntry) userIds.get(first); 
			SignaturePacket crt = new SignaturePacket(); 
			crt.setSignatureType(16); 
			crt.addCertificationSubpackets(16); 
			crt.setHashAlgorithm(hashAlgo); 
			crt.setPublicKeyAlgorithm(signKey.getAlgorithm()); 
			// The signature covers this ring's primary key together with the user id packet, and
			// is stored at level 2 as a non-self signature.
			crt.sign(signKey, primaryKey, password, uaid.getUserIdPacket()); 
			uaid.addSignature(crt, 2); 
		}
	}
	/**
	 * Returns false instead of throwing in four cases: a null signature, a signer revoked at the
	 * signature's time, an issuer key id that differs from the signer's primary key id, or any
	 * exception during verification.
	 */
	public boolean verifyCertification(KeyRing signer, SignaturePacket signature, PgpPacket signedPacket) {
		if (signature == null) return false; 
		try {
			signer.checkNotRevoked(signature.getCreationTime()); 
		}
		catch (Exception ex) { return false; }
		TextBuffer keyId = new TextBuffer(); 
		signer.primaryKey.writeKeyId(keyId); 
		if (!keyId.bytesEqual(signature.getIssuerKeyId(), keyId.length())) return false;
		try {
			return signature.verify(signer.primaryKey, this.primaryKey, signedPacket);
		}
		catch (Exception ex) { 
			return false; 
		}
	}
	/**
	 * Pushes the current primary key into every revocation record and user id entry, and checks
	 * each subkey's signatures against it. This only makes sense once primaryKey is set.
	 * parseKeyRings does not call it.
	 */
	public void propagatePrimaryKey() {
		for (int i = 0; i < revocations.size(); i++) {
			((KeyRecord) revocations.get(i)).applyRevocation(primaryKey); 
		}
		for (int i = 0; i < userIds.size(); i++) {
			((UserAttributeEntry) userIds.get(i)).setPrimaryKey(primaryKey); 
		}
		for (int i = 0; i < subkeys.size(); i++) {
			((PgpKey2) subkeys.get(i)).verifySubKeySignatures(primaryKey); 
		}
	}
	/**
	 * Checks run in order: a key already revoked throws 139, a missing or revoked signer throws,
	 * and a signer without a secret key throws 508. A signer that does not own keyId must have its
	 * fingerprint registered as a revoker (see addRevoker), or the call throws 140.
	 */
	public void revoke(KeyRing signerKr, String password, String keyId, byte hashAlgo, int reasonCode, String reasonText, String signKeyId, int signKeyUsage) {
		if (findRevocationIndex() >= 0)
			throw new ApiException(139, "The key is revoked already."); 
		if (signerKr == null)
			throw new ApiException(508, "No secret key, should not happen!"); 
		signerKr.checkNotRevoked(0); 
		if (!signerKr.hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		if (!signerKr.hasKey(keyId)) {
			TextBuffer fp = new TextBuffer(); 
			signerKr.writeFingerprint(fp); 
			if (!isRevoker(fp.getText()))
				throw new ApiException(140, "The secret key is not revoker of target key."); 
		}
		SecretKeyPacket signKey = (SecretKeyPacket) signerKr.findSigningKey(signKeyId, false, true, signKeyUsage); 
		if (signKey == null)
			throw new ApiException(128, PgpUtil.getErrorMessage(128)); 
		SignaturePacket revocation = new SignaturePacket(); 
		// Any index below 1, including -1 for an id not found in this ring, revokes the primary
		// key with type 32. A subkey gets type 40.
		int index = findKeyIndex(keyId); 
		boolean isSubkey = index >= 1; 
		revocation.setSignatureType(isSubkey ? 40 : 32); 
		revocation.addCertificationSubpackets(isSubkey ? 40 : 32); 
		revocation.setHashAlgorithm(hashAlgo); 
		revocation.setPublicKeyAlgorithm(signKey.getAlgorithm()); 
		revocation.setRevocationReason(reasonCode); 
		// Both overloads are called, so the signature carries the numeric code and the text
		// reason.
		revocation.setRevocationReason(reasonText); 
		PgpPublicKeyPacket target; 
		if (isSubkey)
			target = ((PgpKey2) subkeys.get(index - 1)).getKeyPacket(); 
		else
			target = primaryKey; 
		revocation.sign(signKey, primaryKey, password, target); 
		// A subkey revocation is stored on that subkey. A primary revocation becomes a new
		// KeyRecord in state 2, tied to the signer's primary key.
		if (isSubkey) {
			((PgpKey2) subkeys.get(index - 1)).addSubKey(revocation); 
		}
		else {
			KeyRecord kr = new KeyRecord(); 
			kr.update(signerKr.primaryKey, revocation); 
			kr.setState(2); 
			revocations.add(kr); 
		}
	}
	/**
	 * Requires an existing revocation for the addressed key, otherwise it throws 508. For the
	 * primary key, the last revocation record decides the output. If that record's key id belongs
	 * to this ring, the whole ring is written. If it came from another key, only that record's
	 * signature packet is written. A subkey always gets the whole ring.
	 */
	public void writeRevocationCertificate(String keyId, TextBuffer destination) {
		int index = findKeyIndex(keyId); 
		boolean isSubkey = index >= 1; 
		PgpKey2 sk = null; 
		if (isSubkey)
			sk = (PgpKey2) subkeys.get(index - 1); 
		if (index < 0 || (!isSubkey && !isRevoked()) || (isSubkey && !sk.hasRevocation()))
			throw new ApiException(508, "Cannot generate revocation cert, should not happen!"); 
		boolean wholeKey = true; 
		if (!isSubkey)
			wholeKey = !hasKey(((KeyRecord) revocations.get(revocations.size() - 1)).getKeyId()); 
		if (wholeKey) {
			writeKeyRing(this, destination); 
		}
		else {
			KeyRecord kr = (KeyRecord) revocations.get(revocations.size() - 1); 
			Vector packets = new Vector(); 
			packets.add(kr.getKey()); 
			PgpPacketCodec.writeMessages(packets, destination); 
		}
	}
	/**
	 * Records revokerBase64 as a designated revoker through a non-revocable type 31 signature.
	 * signerKr's chosen key signs it over this ring's primary key, and the result is stored as a
	 * state 2 KeyRecord. isRevoker later finds it by fingerprint. An empty or already registered
	 * revoker throws 508.
	 */
	public void	addRevoker(KeyRing signerKr, String password, byte hashAlgo, String revokerBase64, boolean sensitive, String signKeyId, int signKeyUsage) {
		if (signerKr == null || !signerKr.hasSecretKey())
			throw new ApiException(508, "No secret key, should not happen!"); 
		if (PgpUtil.isEmpty(revokerBase64))
			throw new ApiException(508, "Revoker is empty, should not happen!"); 
		if (isRevoker(revokerBase64))
			throw new ApiException(508, "Revoker already exist, should not happen!"); 
		signerKr.checkNotRevoked(0); 
		SecretKeyPacket signKey = (SecretKeyPacket) signerKr.findSigningKey(signKeyId, false, true, signKeyUsage); 
		if (signKey == null) 
			throw new ApiException(128, PgpUtil.getErrorMessage(128)); 
		SignaturePacket revocation = new SignaturePacket();
		TextBuffer revokerBuf = new TextBuffer(); 
		PgpUtil.appendEncodedLong(revokerBase64, revokerBuf); 
		revocation.setSignatureType(31);
		revocation.addCertificationSubpackets(31);
		revocation.setHashAlgorithm(hashAlgo); 
		revocation.setPublicKeyAlgorithm(signKey.getAlgorithm()); 
		revocation.setRevocationKey(revokerBuf.getBuffer(), revokerBuf.length()); 
		revocation.setSensitive(sensitive); 
		revocation.setRevocable(false); 
		revocation.sign(signKey, password, this.primaryKey); 
		KeyRecord kr2 = new KeyRecord(); 
		kr2.update(primaryKey, revocation); 
		kr2.setState(2); 
		revocations.add(kr2); 
	}
	/**
	 * Compares each revocation record's fingerprint text with matchesText. Empty input always
	 * returns false.
	 */
	public boolean isRevoker(String revokerBase64) {
		if (PgpUtil.isEmpty(revokerBase64)) return false; 
		TextBuffer fp = new TextBuffer(); 
		for (int i = 0; i < revocations.size(); i++) {
			KeyRecord kr = (KeyRecord) revocations.get(i); 
			fp.setText(kr.getFingerprint()); 
			if (fp.matchesText(revokerBase64)) {
				return true;
			}
		}
		return false; 
	}
	/**
	 * Copies the first revoking record of srcKr into a new record on this ring. When this ring
	 * holds a secret key, the record is built against a public copy of the primary packet.
	 * applyRevocation then applies it to the real primary key.
	 */
	public void importRevocation(KeyRing srcKr) {
		int iRev = srcKr.findRevocationIndex();
		if (iRev < 0) 
			throw new ApiException(508, "Not revocation cert key, should not happen!"); 
		KeyRecord psr = (KeyRecord) srcKr.revocations.get(iRev);
		KeyRecord pdr = null; 
		pdr = new KeyRecord();
		revocations.add(pdr);
		if (hasSecretKey()) {
			PgpPublicKeyPacket dst = new PgpPublicKeyPacket();
			dst.appendBody(primaryKey.getBody(), primaryKey.getKeyId());
			pdr.update(dst, psr.getKey());
		}
		else
			pdr.update(primaryKey, psr.getKey());
		pdr.applyRevocation(primaryKey);
	}
	/**
	 * kr1's revocation list is replaced by the same KeyRecord objects, shared rather than cloned.
	 * Subkey signatures are copied pairwise by position, so kr1 must hold at least as many subkeys
	 * as this ring, in the same order, or Vector.get throws ArrayIndexOutOfBoundsException.
	 */
	public void copyCertificatesTo(KeyRing kr1) {
		Vector revocations1 = kr1.getRevocations(); 
		Vector revocations0 = revocations;  
		revocations1.clear(); 
		for (int j = 0; j < revocations0.size(); j++) {
			KeyRecord kr0 = (KeyRecord) revocations0.get(j);  
			revocations1.add(kr0); 
		}
		Vector subkeys1 = kr1.getSubkeys(); 
		Vector subkeys0 = subkeys;  
		for (int j = 0; j < subkeys0.size(); j++) {
			PgpKey2 sp0 = (PgpKey2) subkeys0.get(j);
			PgpKey2 sp1 = (PgpKey2) subkeys1.get(j); 
			sp0.copySubKeysTo(sp1); 
		}
	}
	
	////////////////////////////////////////////////////////////////////
	private 		int findRevocationIndex() {
		// Returns the first record whose isAesKey is true, which is the record isRevoked,
		// getRevocationCode and checkNotRevoked all read.
		for (int i = 0; i < revocations.size(); i++) {
			KeyRecord seed = (KeyRecord) revocations.get(i); 
			if (!seed.isAesKey()) continue;
			return i; 
		}
		return -1; 
	}
	/**
	 * The flags must contain bit 2, otherwise the call throws 508. Builds a user id packet,
	 * self-signs it with a type 19 signature carrying the flags and expiry, and appends the entry.
	 * On a fresh ring this makes it entry 0, the entry other methods treat as primary.
	 */
	private			void addUserIdCertificate(String userId, SecretKeyPacket signingKey, String password, int keyFlags, byte hashAlgo, int keyExpiryTime) {
		if ((keyFlags & 2) == 0)
			throw new ApiException(508, "The key cannot be used to signature, should not happen!"); 
		checkNotRevoked(0);
		UserIdPacket uid = new UserIdPacket();  
		uid.setValue(userId); 
		UserAttributeEntry uaid = new UserAttributeEntry(); 
		uaid.setUserIdPacket(uid); 
		SignaturePacket crt = new SignaturePacket(); 
		crt.setSignatureType(19); 
		crt.addCertificationSubpackets(19); 
		crt.setKeyFlags(keyFlags); 
		crt.setHashAlgorithm(hashAlgo); 
		crt.setKeyExpirationTime(keyExpiryTime); 
		crt.setPublicKeyAlgorithm(signingKey.getAlgorithm()); 
		crt.sign(signingKey, password, uid); 
		uaid.addSelfSignature(crt, 2); 
		userIds.add(uaid); 
	}
	/**
	 * Has two modes. With an explicit id, a matching user id selects the primary key, and any
	 * other id is resolved with findKeyIndex. The matched key is returned when its usage is
	 * compatible, and a subkey also must not be revoked; expiry is never checked here. When no key
	 * matches, it returns null and every caller turns that into error 128. An empty id or "*"
	 * falls through to the automatic search below.
	 */
	private 		PgpPublicKeyPacket findSigningKey(String keyId, boolean encKey, boolean signKey, int usage) {
		TextBuffer keyIdBuf = new TextBuffer(); 
		keyIdBuf.setText(keyId);
		PgpPublicKeyPacket result = null; 
		int index = -1; 
		UserAttributeEntry primaryUaid = null; 
		boolean primaryExpired = false; 
		boolean oneMore = false; 
		boolean notExpired = false; 
		if (keyIdBuf.length() > 0 && !keyIdBuf.isText("*")) {
			if (hasUserId(keyId)) 
				index = 0; 
			if (index <= -1) 
				index = findKeyIndex(keyId);
			if (index == 0) {
				if (PgpUtil.isUsageCompatible(primaryKey.getAlgorithm(), -1, encKey, signKey))
					return primaryKey; 
			}
			else if (index > 0) {
				PgpKey2 sk2 = (PgpKey2) subkeys.get(index - 1);
				if (!sk2.hasRevocation()) {
					int kf = sk2.hasKeyFlags() ? sk2.getAlgorithmId() : -1;
					if (PgpUtil.isUsageCompatible(sk2.getKeyBits(), kf, encKey, signKey))
						return sk2.getKeyPacket();
				}
			}
		}
		else {
			// In the automatic search, keyIdBuf holds the latest reason text, which is appended to
			// error 128 if no key qualifies.
			keyIdBuf.clear();  // reuse this as temporary
			primaryUaid = (UserAttributeEntry) userIds.get(0);
			// usage 2 picks the newest suitable key; usages 1 and 2 reject expired keys
			oneMore = (usage == 2); 
			notExpired = oneMore || usage == 1; 
			primaryExpired = isPrimaryKeyExpired(); 
			// An expired primary key fails the whole search for usages 1 and 2, even when a valid
			// subkey exists.
			if (notExpired && primaryExpired) { 
				keyIdBuf.setText(PgpUtil.getErrorMessage(128)); 
				keyIdBuf.append(" The primary key is expired.");
				writeKeyInfo(keyIdBuf); 
				throw new ApiException(128, keyIdBuf.getText()); 
			}
			int kf = primaryUaid.hasKeyFlags() ? primaryUaid.getKeyFlags() : -1;
			if (PgpUtil.isUsageCompatible(primaryKey.getAlgorithm(), kf, encKey, signKey)) {
				// With usage 2, the unexpired primary is only a candidate. It can be replaced by a
				// newer subkey further down.
				if (oneMore) {
					if (!primaryExpired) {
						result = primaryKey; 
					}
				}
				else if (!notExpired || !primaryExpired) {
					// Without usage 2, a signing request returns the primary key at once.
					// Otherwise the primary key is kept only as a fallback behind the first
					// suitable subkey.
					if (signKey) 
						return primaryKey;
					result = primaryKey; 
				}
				if (result == null)  {
					keyIdBuf.setText("The primary key is suitable but expired."); 
					writeKeyInfo(keyIdBuf);
				}
			}
			for (int i = 0; i < subkeys.size(); i++) {
				PgpKey2 sk2 = (PgpKey2) subkeys.get(i); 
				if (sk2.hasRevocation()) continue; 
				kf = sk2.hasKeyFlags() ? sk2.getAlgorithmId() : -1;
				if (!PgpUtil.isUsageCompatible(sk2.getKeyBits(), kf, encKey, signKey)) continue; 
				// Subkeys that are revoked, incompatible or, for usages 1 and 2, expired are
				// skipped. Only the last skipped expired subkey's message remains in keyIdBuf.
				if (notExpired && sk2.isExpired()) {  
					keyIdBuf.format("The subkey %s is expired.", new Object[] { sk2.getFingerprint() });
					continue; 
				}
				// Usage 2 keeps the candidate with the greatest creation time. With a primary key
				// created at 1000 and compatible subkeys created at 2000 and 3000, the subkey from
				// 3000 wins. Other usages return the first compatible subkey.
				if (oneMore) {
					PgpPublicKeyPacket pk2 = sk2.getKeyPacket();
					if (result == null || (result != null && result.getCreationTime() < pk2.getCreationTime())) {
						result = pk2;  
					}
				}
				else 
					return sk2.getKeyPacket();
			}
			if (result == null) {
				throw new ApiException(128, PgpUtil.getErrorMessage(128) + " " + keyIdBuf.getText());
			}
		}
		return result; 
	}
	/**
	 * A creationTime of 0 means any revocation throws 139. For a non-zero time with revocation
	 * code 1 or 3, the key is only reported when the record is not expired at that time, so older
	 * signatures stay usable.
	 */
	private			void checkNotRevoked(long creationTime) {
		if (!isRevoked()) return; 
		int rCode = getRevocationCode(); 
		boolean reportIt = true; 
		if (creationTime != 0 && (rCode == 1 || rCode == 3)) {
			KeyRecord kr = (KeyRecord) revocations.get(findRevocationIndex());
			reportIt = !kr.isExpiredAt(creationTime); 	
		}
		if (reportIt) 
			throw new ApiException(139, "The key is revoked."); 
	}
	/**
	 * Signs the subkey with a type 24 binding that carries the flags and expiry, then stores it
	 * and appends the subkey to subkeys. When the flags include 0x02 or 0x20, the subkey must be a
	 * tag 7 packet. It then signs an embedded type 25 signature back over itself, and that
	 * signature is placed inside the binding along with the primary key's issuer fingerprint.
	 */
	private			void addSubkeyBinding(PgpKey2 subkey, SecretKeyPacket signingKey, String password, int keyFlags, byte hashAlgo, int keyExpiryTime) {
		SignaturePacket crt = new SignaturePacket(); 
		crt.setSignatureType(24); 
		crt.addCertificationSubpackets(24); 
		crt.setKeyFlags(keyFlags); 
		crt.setHashAlgorithm(hashAlgo); 
		crt.setKeyExpirationTime(keyExpiryTime);  
		crt.setPublicKeyAlgorithm(signingKey.getAlgorithm()); 
		if ((keyFlags & 2) != 0 || (keyFlags & 0x20) != 0) {
			TextBuffer fingerprint = new TextBuffer(); 
			PgpPublicKeyPacket skp = subkey.getKeyPacket(); 
			if (skp.getTag() != 7) 
				throw new ApiException(128, PgpUtil.getErrorMessage(128)); 
			SecretKeyPacket skpp = (SecretKeyPacket) skp; 
			SignaturePacket embedded = new SignaturePacket(); 
			embedded.setVersion(skpp.getVersion()); 
			embedded.setSignatureType(25);
			embedded.addCertificationSubpackets(25);
			embedded.setPublicKeyAlgorithm(skpp.getAlgorithm());
			embedded.setHashAlgorithm(hashAlgo); 
			fingerprint.clear();
			subkey.writeKeyPacket(fingerprint); 
			embedded.setIssuerFingerprint(fingerprint.getBuffer(), fingerprint.length()); 
			embedded.sign(skpp, signingKey, password, skpp);
			crt.setEmbeddedSignature(embedded.getBody(), embedded.getBodyLength());
			fingerprint.clear();
			((PgpPublicKeyPacket) signingKey).writeFingerprint(fingerprint); 
			crt.setIssuerFingerprint(fingerprint.getBuffer(), fingerprint.length()); 
		}
		crt.sign(signingKey, password, subkey.getKeyPacket());
		subkey.updatePrimaryKey(crt); 
		subkeys.add(subkey); 
	}
	/**
	 * Does nothing while a cached primary text exists, unless resetMe is set. An empty result is
	 * therefore recomputed on every call. With one user id, the other-ids text stays empty.
	 */
	private			void refreshPrimaryUserIdText(boolean resetMe) {
		if (!resetMe && primaryUserIdText.length() > 0) 
			return; 
		primaryUserIdText.clear(); 
		otherUserIdsText.clear(); 
		if (userIds.size() <= 0) return; 
		UserAttributeEntry primaryUaid = null;
		if (userIds.size() == 1)
		{
			primaryUaid = (UserAttributeEntry) userIds.get(0); 
			primaryUserIdText.setText(primaryUaid.getUserIdText());
			return;
		}
		// Every user id is considered, and the preferred one is chosen as primary. The rest are
		// listed among the others.
		for (int i = 0; i < userIds.size(); i++) {
			UserAttributeEntry t = (UserAttributeEntry) userIds.get(i); 
			if (primaryUaid == null || t.isPreferredOver(primaryUaid)) {
				primaryUaid = t; 
			}
		}
		if (primaryUaid == null) return; 
		primaryUserIdText.setText(primaryUaid.getUserIdText()); 
		for (int i = 0; i < userIds.size(); i++) {
			UserAttributeEntry t = (UserAttributeEntry) userIds.get(i); 
			if (t == primaryUaid) continue; 
			if (otherUserIdsText.length() > 0)  
				otherUserIdsText.append(", "); 
			otherUserIdsText.append(t.getUserIdText());
		}
	}
	private 		int findUserIdIndex(String userId) {
		if (PgpUtil.isEmpty(userId)) return -1; 
		TextBuffer amail = new TextBuffer();  
		amail.append('<'); amail.append(userId); amail.append('>'); 
		boolean isEMail = false; 
		TextBuffer uidBuf = new TextBuffer(); 
		uidBuf.setText(userId);
		isEMail = (uidBuf.indexOf("@") > 0); 	// User Id maybe a full User Id 
		for (int i = 0; i < userIds.size(); i++) {
			UserAttributeEntry uaid = (UserAttributeEntry) userIds.get(i);
			uidBuf.setText(uaid.getUserIdText());
			if (uidBuf.sameText(userId)) return i; // User Id is a Full User Id 
			if (!isEMail)
				continue; 
			if (uidBuf.indexOf(amail.getText()) <= 0)
				continue;  // User Id is an eMail 
			return i; 
		}
		return -1; 
	}	
	/**
	 * Tests the primary key's fingerprint and key identifier first, then each subkey's key id and
	 * fingerprint, using the 0 / i + 1 / -1 convention. On a revocation-only ring, the primary
	 * comparison uses the revocation record's key id.
	 */
	private 		int findKeyIndex(String keyId) {
		if (PgpUtil.isEmpty(keyId)) return -1; 
		TextBuffer fp = new TextBuffer(); 
		writeFingerprint(fp); 
		TextBuffer keyIdBuf = new TextBuffer(); 
		writeKeyIdentifier(keyIdBuf); 
		if (fp.matchesId(keyId) || keyIdBuf.matchesId(keyId))
			return 0; 
		for (int i = 0; i < subkeys.size(); i++) {
			PgpKey2 sk = (PgpKey2) subkeys.get(i); 
			fp.setText(sk.getKeyId());
			keyIdBuf.setText(sk.getFingerprint());
			if (fp.matchesId(keyId) || keyIdBuf.matchesId(keyId))
				return i + 1; 
		}
		return -1; 
	}
	/**
	 * Only signature types 24, 25, 40 and 32 are handled. Others are ignored silently. Each
	 * handled signature attaches to the most recently read subkey, so at least one subkey must
	 * already exist.
	 */
	private 		void addPacket(SignaturePacket signature) throws ApiException {
		if (signature.getSignatureType() != 24 && 
			signature.getSignatureType() != 25 && 
			signature.getSignatureType() != 40 && 
			signature.getSignatureType() != 32) 
			return; 
		if (primaryKey == null)
			throw new ApiException(119, "Missing Primary key packet."); 
		if (subkeys.size() <= 0)
			throw new ApiException(119, "Missing User Id packet."); 
		PgpKey2 sk = (PgpKey2) subkeys.get(subkeys.size() - 1); 
		if (signature.getSignatureType() != 24 && 
			signature.getSignatureType() != 25)
			sk.addSubKey(signature); 
		else 
			sk.updatePrimaryKey(signature); 
	}
	/**
	 * Only certification types 16 to 19 are kept, and each attaches to the most recently read user
	 * id. A signature whose first 8 issuer bytes equal the primary key id is stored as a self
	 * signature; any other is stored as a third-party one.
	 */
	private 		void addCertificationPacket(SignaturePacket crt) throws ApiException {
		if (crt.getSignatureType() < 16 ||
			crt.getSignatureType() > 19)
			return; 
		if (primaryKey == null)
			throw new ApiException(119, "Missing Primary key packet."); 
		if (userIds.size() <= 0)
			throw new ApiException(119, "Missing User Id packet."); 
		UserAttributeEntry ua = (UserAttributeEntry) userIds.get(userIds.size() - 1); 
		TextBuffer keyId = new TextBuffer(); 
		primaryKey.writeKeyId(keyId); 
		if (keyId.bytesEqual(crt.getIssuerKeyId(), 8))
			ua.addSelfSignature(crt, 0); 
		else 
			ua.addSignature(crt, 0); 
	}
	/**
	 * Appends diagnostic text used in the expiry errors of findSigningKey. The clock values are in
	 * milliseconds and the expiry moment is creation + lifetime × 1000, as in isPrimaryKeyExpired.
	 */
	private			void writeKeyInfo(TextBuffer buf) {
		buf.append("\nFingerprint: ");
		writeFingerprint(buf);
		long creationTime = this.primaryKey.getCreationTime();
		buf.append(", CreationTime: ");
		buf.appendLong(creationTime);
		long expireTime = 0;
		if (this.primaryKey.getVersion() == 4) {
			expireTime = ((UserAttributeEntry) this.userIds.get(0)).getKeyExpirationTime() & 0xFFFFFFFFL;
		}
		else if (this.primaryKey.getVersion() == 3) {
			int days = this.primaryKey.getExpireDays();
			expireTime = PgpUtil.daysToSeconds(days) & 0xFFFFFFFFL;
			buf.append(", KeyExpireDays: ");
			buf.append(days);
		}
		buf.append(", KeyExpirationTime: ");
		buf.appendLong(expireTime);
		buf.append(", Now: ");
		buf.appendLong(PgpUtil.currentTimeMillis());
		buf.append(", Expired at: ");
		buf.appendLong(creationTime + expireTime * 1000L);
	}
	/**
	 * Walks the packets with a state machine. Tag 12 packets are skipped everywhere. NONE starts a
	 * ring at tag 6 or 5, or at tag 2 for a revocation-only ring. MASTER gathers signatures as
	 * revocations, REVOS and UID gather user ids and their certifications, ATTR gathers tag 17
	 * attributes with their signatures, and SUBKEYS gathers tags 14 and 7 with their signatures.
	 * "j--" hands a packet to the next state without consuming it. For packets 6, 13, 2, 14, 2 the
	 * states run MASTER, REVOS, UID, ATTR, SUBKEYS, and the ring is added at the end.
	 */
	public	static	 	void parseKeyRings(byte[] jobBuffer, int jobLen, Vector keyrings, boolean failOnNonPgp, StringList errors) throws ApiException {
		if (jobBuffer == null || jobLen <= 0) return; 
		Vector packets = new Vector(); 
		PgpPacketCodec.readMessages(packets, jobBuffer, jobLen); 
		if (packets.size() <= 0) return; 
		final int NONE = 0, MASTER = 1, REVOS = 2, UID = 3, ATTR = 4, SUBKEYS = 5, REVOS_ONLY = 6; 
		int state = NONE; 
		KeyRing kr = null; 
		TextBuffer bogusText = new TextBuffer(); 
		for (int j = 0; j < packets.size(); j++) {
			PgpPacket pp = (PgpPacket) packets.get(j);
			try { 
				if (pp.getTag() == 12) continue; 
				switch (state) {
				case NONE: 
					if (kr != null) {
						keyrings.add(kr); 
					}
					kr = new KeyRing(); 
					if (pp.getTag() != 6 && pp.getTag() != 5) {
						if (pp.getTag() != 2)
						{
							bogusText.setText("Invalid key data. Unexpected packet type."); 
							// When failOnNonPgp is false, a bad packet throws 117. When it is
							// true, the message is kept in bogusText for the skip-ahead step
							// below.
							if (!failOnNonPgp)
								throw new ApiException(117, bogusText.getText());
							else 
								break;
						}
						j--; // re-process this packet 
						state = REVOS_ONLY; 
					}
					else {
						kr.primaryKey = (pp.getTag() == 6) ? new PgpPublicKeyPacket() : new SecretKeyPacket(); 
						kr.primaryKey.appendBody(pp.getBody(), pp.getBodyLength());
						state = MASTER;
					}
					break;					
				case MASTER: 
				case REVOS_ONLY: 
					if (pp.getTag() == 2) {
						KeyRecord pdr = null;
						pdr = new KeyRecord();
						pdr.update(kr.primaryKey, (SignaturePacket) pp);
						kr.revocations.add(pdr);
						// A revocation-only ring takes one signature and then goes straight to
						// SUBKEYS.
						if (state == REVOS_ONLY) state = SUBKEYS; 
					}
					else {
						state = REVOS; 
						j--; // re-process this packet 
					}
					break; 
				case REVOS: 
				case UID:
					if (pp.getTag() == 13) {
						UserAttributeEntry uaid = new UserAttributeEntry(); 
						uaid.setUserIdPacket((UserIdPacket) pp);
						kr.userIds.add(uaid);
						state = UID;
					}
					else if (state != REVOS && pp.getTag() == 2) {
						kr.addCertificationPacket((SignaturePacket) pp);
					}
					else if (state == REVOS) {
						bogusText.setText("Invalid key data. Expected User Id packet."); 
						if (!failOnNonPgp)
							throw new ApiException(117, bogusText.getText()); 
						else 
							break;
					}
					else {
						state=ATTR;
						j--; // re-process this packet 
					} 
					break; 
				case ATTR:
					if (pp.getTag() == 17) {
						QueryState attr = new QueryState(); 
						attr.copySchema((AttributePacket) pp);
						kr.attributes.add(attr); 
					}
					else if (pp.getTag() == 2) {
						QueryState attr = (QueryState) kr.attributes.get(kr.attributes.size() - 1); 
						attr.addMapping((SignaturePacket) pp); 
					}
					else if (pp.getTag() == 13) {
						state = UID;
						j--; // re-process this packet 
					}
					else {
						state=SUBKEYS;
						j--; // re-process this packet 
					}
					break;
				case SUBKEYS:
					if (pp.getTag() == 14 || pp.getTag() == 7) {
						PgpKey2 sk = null;
						sk = new PgpKey2();
						sk.setKeyPacket((PgpPublicKeyPacket) pp);
						kr.subkeys.add(sk);
					}
					else if (pp.getTag() == 2) {
						kr.addPacket((SignaturePacket) pp);
					}
					else {
						state = NONE;
						j--; // re-process this packet
					}
					break;
				default: 
					break;  
				}
			}
			catch (ApiException je) {
				// The same flag decides here: false rethrows, true adds the message to bogusText.
				if (!failOnNonPgp)
					throw je; 
				else 
					bogusText.append(je.getMessage()); 
			}
			if (!failOnNonPgp || bogusText.length() <= 0) 
				continue;
			// skip ahead to the next primary key packet
			++j;   
			for (; j < packets.size(); j++) {
				pp = (PgpPacket) packets.get(j); 
				if (pp.getTag() == 6 || pp.getTag() == 5) {
					--j; 
					break; 
				}
			}
			if (j != packets.size()) {
				reportLoadFailure(kr, bogusText.getText(), errors);
				if (kr != null)
					kr = null; 
			}
			bogusText.clear(); 
			state = NONE; 
		}
		// The last ring is kept only if parsing reached at least the REVOS state. A ring that ends
		// after its primary key and revocations, or one reset by a failure, is rejected or
		// reported.
		if (kr == null || state < REVOS) {
			if (!failOnNonPgp) 
				throw new ApiException(117, "Invalid key data."); 
			else
				reportLoadFailure(kr, "Invalid key data.", errors); 
			return; 
		}
		keyrings.add(kr); 
	}
	/**
	 * Passes true for checkAndExport, so the ring must have a primary key and at least one user
	 * id.
	 */
	public  static 		void writeKeyRing(KeyRing kr, TextBuffer destination) throws ApiException {
		Vector packets = new Vector();
		collectPackets(kr, true, packets);
		PgpPacketCodec.writeMessages(packets, destination);
	}
	/**
	 * Every ring's packets go into one list and are written in a single call. A null or empty list
	 * writes nothing.
	 */
	public	static 		void writeKeyRings(Vector keyrings, TextBuffer destination) throws ApiException {
		if (keyrings == null || keyrings.size() <= 0) return; 
		Vector packets = new Vector(); 
		for (int i = 0; i < keyrings.size(); i++) {
			KeyRing kr = (KeyRing) keyrings.get(i); 
			collectPackets(kr, true, packets);
		}
		PgpPacketCodec.writeMessages(packets, destination); 
	}
	/**
	 * Packets are added in this fixed order, which matches the order parseKeyRings expects. Each
	 * user id is followed by its signatures, each attribute by its mappings, and each subkey by
	 * its own packets. The user id check runs after the revocations are added, so a failing call
	 * leaves target partly filled.
	 */
	public  static 		void collectPackets(KeyRing kr, boolean checkAndExport, Vector target) throws ApiException {
		if (checkAndExport && kr.primaryKey == null)
			throw new ApiException(118, "Invalid key structure. Key must has primary key packet."); 
		target.add(kr.primaryKey); 
		for (int i = 0; i < kr.revocations.size(); i++) {
			KeyRecord rev = (KeyRecord) kr.revocations.get(i); 
			target.add(rev.getKey()); 
		}
		if (checkAndExport && kr.userIds.size() <= 0) 
			throw new ApiException(118, "Invalid key structure. Key must has one user id packet at least."); 
		for (int i = 0; i < kr.userIds.size(); i++) {
			UserAttributeEntry uaid = (UserAttributeEntry) kr.userIds.get(i);
			target.add(uaid.getUserIdPacket());  
			uaid.collectSignatures(target); 
		}
		for (int i = 0; i < kr.attributes.size(); i++) {
			QueryState attr = (QueryState) kr.attributes.get(i); 
			target.add(attr.getSchema());  
			attr.collectMappings(target); 
		}
		for (int i = 0; i < kr.subkeys.size(); i++) {
			PgpKey2 sk = (PgpKey2) kr.subkeys.get(i); 
			target.add(sk.getKeyPacket()); 
			sk.collectKeys(target); 
		}
	}
	/**
	 * Generates and encrypts the primary key first, because the certificates below are signed with
	 * it using the same password. For algorithms 17, 19 and 22, and for 1 when isECDH is set,
	 * flags 0x4 and 0x8 are moved to a separate subkey. For example, keyFlags 0x0F gives the user
	 * id 0x03 and the subkey 0x0C. Flags of only 0x0C leave the user id with 0, and
	 * addUserIdCertificate then throws 508 because bit 2 is missing.
	 */
	public  static		KeyRing createSecretKeyRing(String userId, String password, int keyFlags, byte hashAlgo, 
													byte symKeyAlgo, byte masterKeyAlgo, int masterCurveOid, 
													byte subkeyAlgo, int subkeyCurveOid, int masterKeySize, 
													int subkeySize, int keyExpiryTime, boolean useVersion3,
													boolean isECDH) throws ProviderException {
		KeyRing result = new KeyRing();
		result.primaryKey = new SecretKeyPacket();
		Object km = null; 
		km = PgpUtil.generateKeyPair(masterKeyAlgo, masterKeySize, masterCurveOid);
		((SecretKeyPacket) result.primaryKey).fromKeyMaterial(km);
		((SecretKeyPacket) result.primaryKey).setSymmetricAlgorithm(symKeyAlgo);
		result.primaryKey.setVersion(useVersion3 ? 3 : 4); 
		if (useVersion3) 
			result.primaryKey.setExpireDays(PgpUtil.secondsToDays(keyExpiryTime)); 
		if (masterKeyAlgo == 19 || masterKeyAlgo == 22)
			result.primaryKey.setCurveOid(masterCurveOid); 
		((SecretKeyPacket) result.primaryKey).encrypt(password);
		if (masterKeyAlgo == 17 || 
				masterKeyAlgo == 19 || 
				masterKeyAlgo == 22 ||
				(masterKeyAlgo == 1 && isECDH)
		   ) {
			// flags 0x4 and 0x8 go to a separate subkey
			if ((keyFlags & 0xC) != 0)
			{
				result.addUserIdCertificate(userId, 
											(SecretKeyPacket) result.primaryKey, 
											password, keyFlags & ~0xC, 
											hashAlgo, keyExpiryTime);
				PgpKey2 sk = createSubkey(password, symKeyAlgo, subkeyAlgo, subkeyCurveOid, subkeySize, keyExpiryTime);
				result.addSubkeyBinding(sk, (SecretKeyPacket) result.primaryKey, password, keyFlags & 0xC, hashAlgo, keyExpiryTime);
			}
			else
				result.addUserIdCertificate(userId,
								(SecretKeyPacket) result.primaryKey,
								password, keyFlags,
								hashAlgo, keyExpiryTime);
		}
		else 
			result.addUserIdCertificate(userId,
								(SecretKeyPacket) result.primaryKey,
								password, keyFlags,
								hashAlgo, keyExpiryTime);
		return result;
	}
	/**
	 * Produces a generated and password-encrypted subkey packet that is not yet bound.
	 * addSubkeyBinding must sign it and add it to a ring. The curve is set before fromKeyMaterial
	 * and the algorithm after it, and the lifetime is converted from seconds to days.
	 */
	public	static		PgpKey2   createSubkey(String password, int symKeyAlgo, byte subkeyAlgo, int subkeyCurveOid, int subkeySize, int keyExpiryTime) throws ProviderException {
		PgpKey2 result = null;
		SubkeyPacket skp = new SubkeyPacket();
		Object km = null; 
		result = new PgpKey2(); 
		km = PgpUtil.generateKeyPair(subkeyAlgo, subkeySize, subkeyCurveOid);
		((PgpPublicKeyPacket) skp).setCurveOid(subkeyCurveOid);
		skp.fromKeyMaterial(km);
		((PgpPublicKeyPacket) skp).setAlgorithm(subkeyAlgo);
		skp.setSymmetricAlgorithm(symKeyAlgo);
		((PgpPublicKeyPacket) skp).setExpireDays(PgpUtil.secondsToDays(keyExpiryTime));
		skp.encrypt(password);
		result.setKeyPacket(skp);
		return result; 
	}
	////////////////////////////////////////////////////////////////////
	private  static 	void reportLoadFailure(KeyRing kr, String reason, StringList errors) {
		TextBuffer keyId = new TextBuffer(); 
		TextBuffer message = new TextBuffer(); 
		if (kr != null && !kr.hasNoPrimaryKey()) 
			try {
				kr.writeKeyIdentifier(keyId);  
			}
			catch (Exception ex) {}
		message.setText("Failed to load key. "); 
		message.append(reason); 
		if (keyId.length() > 0) {
			message.append(" Key Id: ");
			message.append(keyId); 
		}
		errors.addTruncated(message.getText(), message.length());
	}
	/**
	 * This is null for revocation-only rings and holds a SecretKeyPacket when the primary tag is
	 * 5.
	 */
	private PgpPublicKeyPacket primaryKey; 
	private Vector 		subkeys; 
	/**
	 * Entry 0 is read as the primary user id by expiry, flag and certificate methods.
	 */
	private Vector 		userIds; 
	/**
	 * Holds both revoking records and records for designated revokers added by addRevoker.
	 * findRevocationIndex and writeRevokerFingerprints tell them apart with isAesKey.
	 */
	private Vector 		revocations; 
	private Vector 		attributes;
	/**
	 * These are caches filled by refreshPrimaryUserIdText. An empty primary text means the caches
	 * are rebuilt on the next read.
	 */
	private TextBuffer	primaryUserIdText; 
	private TextBuffer 	otherUserIdsText; 	
}
