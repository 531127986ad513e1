/*
 * Wraps one OpenPGP key as a pair of KeyRing references, a public ring and a secret ring, either
 * of which may be null; the key counts as empty only when both are. Loading builds a KeyRing2
 * container through createKeyRing, fills it from ring files or byte arrays, selects an entry with
 * findKey and adopts that entry's two rings. Read accessors go through getActiveKey, which picks
 * the secret or the public ring according to the caller's preference. Operations that change the
 * key call refreshKeys first, get the passphrase through resolvePassphrase, change the secret
 * ring, and then repeat the change on the public ring or rebuild the public ring from the secret
 * one. An optional monitor receives progress text and per-subkey and per-signature reports.
 */
package WelveVex;

import java.util.Vector;

public class PgpKey extends ResultBase {
   /**
    * May be null even when secretKey is set; getPublicKeyPacket then builds it from the secret
    * ring and keeps the result here.
    */
   private KeyRing publicKey;
   private KeyRing secretKey;
   /**
    * The loaded container searched by findKey; it stays null until createKeyRing runs, so keys
    * made by createKey cannot be reselected by user id.
    */
   private KeyRing2 keyRing;
   /**
    * Despite its name, this holds the passphrase: createKey stores the passphrase here, and
    * resolvePassphrase uses this text directly when no provider is set, or as the starting value
    * offered to the provider.
    */
   private TextBuffer keyIdBuffer = new TextBuffer();
   /**
    * Optional; monitorUserIds and notifyKeyChanges throw 508 without it, while monitorMessage and
    * setUserIdBuffer simply behave differently when it is null.
    */
   private AbstractConnectionSetup userIdSetMonitor;
   private PassphraseProvider passphraseProvider;
   /**
    * The user id selector last used to pick a key from the container; "*" is used by the
    * constructors and loadFromBytes that take no user id.
    */
   private TextBuffer userIdBuffer = new TextBuffer();
   /**
    * Reused by every toArmoredString call and cleared at its start, so two calls on the same
    * instance must not overlap.
    */
   private TextBuffer dumpBuffer = new TextBuffer();

   /**
    * Creates an empty key: the isEmpty-guarded accessors return "" or 0, and methods without that
    * guard throw 508 through getActiveKey.
    */
   public PgpKey() {
      this.publicKey = null;
      this.secretKey = null;
      this.keyRing = null;
      this.userIdSetMonitor = null;
      this.passphraseProvider = null;
   }

   /**
    * Reads pubring.gpg and secring.gpg from the directory and takes whatever key the "*" selector
    * finds.
    */
   public PgpKey(String directory) {
      this(directory, "*");
   }

   public PgpKey(byte[] data) {
      this(data, "*");
   }

   public PgpKey(String directory, String userId) {
      this.load(directory, "pubring.gpg", "secring.gpg", userId);
   }

   public PgpKey(String directory, String publicRingFile, String secretRingFile, String userId) {
      this.load(directory, publicRingFile, secretRingFile, userId);
   }

   /**
    * The whole array is loaded, so a null array fails with a NullPointerException on data.length
    * before any ring is read.
    */
   public PgpKey(byte[] data, String userId) {
      this.load(data, data.length, userId);
   }

   /**
    * A null array is passed on with length 0, so either the public or the secret part may be left
    * out.
    */
   public PgpKey(byte[] publicData, byte[] secretData, String userId) {
      this.load(publicData, publicData == null ? 0 : publicData.length, secretData, secretData == null ? 0 : secretData.length, userId);
   }

   /**
    * The selector and the container are replaced before the search, so a failed lookup
    * (ApiException 114) still leaves the new container in place. The previously adopted public and
    * secret rings are kept.
    */
   public void load(String directory, String publicRingFile, String secretRingFile, String userId) {
      this.userIdBuffer.setText(userId);
      this.createKeyRing();
      this.addKeyRingFile(directory, publicRingFile, secretRingFile);
      PgpKey found = this.findKey(userId);
      if (null == found) {
         throw new ApiException(114, PgpUtil.getErrorMessage(114));
      } else {
         this.copyFrom(found);
      }
   }

   public void load(byte[] data, int length, String userId) {
      this.userIdBuffer.setText(userId);
      this.createKeyRing();
      this.addKeyRingBytes(data, length);
      PgpKey found = this.findKey(userId);
      if (null == found) {
         throw new ApiException(114, PgpUtil.getErrorMessage(114));
      } else {
         this.copyFrom(found);
      }
   }

   public void load(byte[] publicData, int publicLength, byte[] secretData, int secretLength, String userId) {
      this.userIdBuffer.setText(userId);
      this.createKeyRing();
      this.addKeyRingBytes(publicData, publicLength, secretData, secretLength);
      PgpKey found = this.findKey(userId);
      if (null == found) {
         throw new ApiException(114, PgpUtil.getErrorMessage(114));
      } else {
         this.copyFrom(found);
      }
   }

   public String getUserId() {
      return this.userIdBuffer.getText();
   }

   /**
    * Returns the fingerprint of the active ring, preferring the secret one, and "" for an empty
    * key.
    */
   public String getKeyName() {
      if (this.isEmpty()) {
         return "";
      } else {
         KeyRing key = this.getActiveKey(true);
         return key.getFingerprint();
      }
   }

   public String getKeyId() {
      TextBuffer buffer = new TextBuffer();
      this.writeKeyId(buffer);
      return buffer.getText();
   }

   public void writeKeyId(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      KeyRing key = this.getActiveKey(true);
      key.writeKeyIdentifier(out);
   }

   public String getFingerprint() {
      TextBuffer buffer = new TextBuffer();
      this.writeFingerprint(buffer);
      return buffer.getText();
   }

   public void writeFingerprint(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      KeyRing key = this.getActiveKey(true);
      key.writeFingerprint(out);
   }

   public String getKeyDescription() {
      TextBuffer buffer = new TextBuffer();
      this.writeKeyDescription(buffer);
      return buffer.getText();
   }

   /**
    * Writes the same fingerprint as writeFingerprint; addRevoker uses this text to identify the
    * revoker.
    */
   public void writeKeyDescription(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      KeyRing key = this.getActiveKey(true);
      key.writeFingerprint(out);
   }

   public String getPublicKeyExport() {
      TextBuffer buffer = new TextBuffer();
      this.writePublicKeyExport(buffer);
      return buffer.getText();
   }

   /**
    * Writes the active ring's key identifier, trimmed by PgpUtil.trimBuffer, into a scratch buffer
    * first so trimming never touches text already in out. Passphrase prompts, monitor reports and
    * the toArmoredString header use this text.
    */
   public void writePublicKeyExport(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      TextBuffer export = new TextBuffer();
      KeyRing key = this.getActiveKey(true);
      key.writeKeyIdentifier(export);
      PgpUtil.trimBuffer(export);
      out.appendText(export.getText(), export.length());
   }

   public String getKeyIdBuffer() {
      return this.keyIdBuffer.getText();
   }

   public void setKeyIdBuffer(String value) {
      this.keyIdBuffer.setText(value);
   }

   public String getRevocationInfo() {
      TextBuffer buffer = new TextBuffer();
      this.writeRevocationInfo(buffer);
      return buffer.getText();
   }

   /**
    * Uses the secret ring when present; writeSecretKeyDump writes the same revocation reason but
    * prefers the public ring.
    */
   public void writeRevocationInfo(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      KeyRing key = this.getActiveKey(true);
      key.writeRevocationReason(out);
   }

   public String getAlgorithmName() {
      if (this.isEmpty()) {
         return "";
      } else {
         KeyRing key = this.getActiveKey(true);
         return key.getAlgorithmName();
      }
   }

   public int getKeyLength() {
      if (this.isEmpty()) {
         return 0;
      } else {
         KeyRing key = this.getActiveKey(true);
         return key.getKeyBits();
      }
   }

   public int getKeyFlag() {
      if (this.isEmpty()) {
         return 0;
      } else {
         KeyRing key = this.getActiveKey(true);
         return key.getUsageFlags();
      }
   }

   /**
    * The preferred algorithms of the key, most preferred first, from the self-signature of its
    * primary user id; a key without one gives the defaults. An empty key writes nothing.
    */
   public void getPreferredHash(TextBuffer out) {
      SignaturePacket signature = this.getSelfSignature();
      if (signature != null) {
         signature.encodePreferredHash(out);
      } else if (!this.isEmpty()) {
         out.appendBytes(PgpConstants.preferredHashAlgorithms, 7);
      }
   }

   /**
    * Same fallback rule as the hash list, copying 8 bytes of the symmetric-algorithm defaults when
    * the key has no self-signature.
    */
   public void getPreferredSymmetric(TextBuffer out) {
      SignaturePacket signature = this.getSelfSignature();
      if (signature != null) {
         signature.encodePreferredSymmetric(out);
      } else if (!this.isEmpty()) {
         out.appendBytes(PgpConstants.preferredSymmetricAlgorithms, 8);
      }
   }

   /**
    * Same fallback rule, with 4 bytes of the compression defaults.
    */
   public void getPreferredCompression(TextBuffer out) {
      SignaturePacket signature = this.getSelfSignature();
      if (signature != null) {
         signature.encodePreferredCompression(out);
      } else if (!this.isEmpty()) {
         out.appendBytes(PgpConstants.preferredCompressionAlgorithms, 4);
      }
   }

   /**
    * The features subpacket of the self-signature (bit 1: modification detection); 0 without one.
    */
   public int getFeatures() {
      SignaturePacket signature = this.getSelfSignature();
      return signature == null ? 0 : signature.getFeatures();
   }

   /**
    * Reads the public ring first and takes the self-signature of the first user id entry, so the
    * order of user ids in that ring decides the result; null when empty or without user ids.
    */
   private SignaturePacket getSelfSignature() {
      if (this.isEmpty()) {
         return null;
      }
      KeyRing key = this.getActiveKey(false);
      if (key.getUserIds().size() == 0) {
         return null;
      }
      return ((UserAttributeEntry) key.getUserIds().get(0)).getSelfSignature();
   }

   public boolean hasSecretKey() {
      return null != this.secretKey;
   }

   public boolean hasPublicKey() {
      return null != this.publicKey;
   }

   /**
    * True only when a public ring exists and reports itself revoked; mergeRevocation requires this
    * of its argument.
    */
   public boolean isRevocable() {
      return null != this.publicKey && this.publicKey.isRevoked();
   }

   public String getSecretKeyExport() {
      TextBuffer buffer = new TextBuffer();
      this.writeSecretKeyExport(buffer);
      return buffer.getText();
   }

   /**
    * Passes the key's creation time to PgpUtil.appendKeyFlags, so the text depends only on that
    * value.
    */
   public void writeSecretKeyExport(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      PgpUtil.appendKeyFlags(this.getCreationTime(), out);
   }

   /**
    * Returns computeUsageFlags(false) of the active ring, secret ring first.
    */
   public int getSubkeyCount() {
      if (this.isEmpty()) {
         return 0;
      } else {
         KeyRing key = this.getActiveKey(true);
         return key.computeUsageFlags(false);
      }
   }

   public int getCreationTime() {
      if (this.isEmpty()) {
         return 0;
      } else {
         KeyRing key = this.getActiveKey(true);
         return key.getCreationTime();
      }
   }

   /**
    * Reads the public ring first, unlike getCreationTime, and returns its primary user id flags.
    */
   public int getExpirationTime() {
      if (this.isEmpty()) {
         return 0;
      } else {
         KeyRing key = this.getActiveKey(false);
         return key.getPrimaryUserIdFlags();
      }
   }

   public String getTrustInfo() {
      TextBuffer buffer = new TextBuffer();
      this.writeTrustInfo(buffer);
      return buffer.getText();
   }

   /**
    * Writes the primary user id of the active ring; resolvePassphrase and the monitor reports use
    * it as a label.
    */
   public void writeTrustInfo(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      KeyRing key = this.getActiveKey(true);
      key.writePrimaryUserId(out);
   }

   /**
    * With a monitor set, only the monitor's host is updated and the selector stays unchanged.
    * Otherwise, with a loaded container, the key is reselected; the selector is stored before the
    * search, so on a miss (114) it already holds the new value while the old rings remain. Without
    * either, the call does nothing.
    */
   public void setUserIdBuffer(String userId) {
      if (null != this.userIdSetMonitor) {
         this.userIdSetMonitor.setHost(userId);
      } else if (null != this.keyRing) {
         this.userIdBuffer.setText(userId);
         PgpKey found = this.findKey(userId);
         if (null == found) {
            throw new ApiException(114, PgpUtil.getErrorMessage(114));
         }

         this.copyFrom(found);
      }

   }

   public String getPublicKeyArmored() {
      TextBuffer buffer = new TextBuffer();
      this.writePublicKeyArmored(buffer);
      return buffer.getText();
   }

   /**
    * Works with only a secret ring because getPublicKeyPacket derives and caches a public ring;
    * after such a call hasPublicKey returns true.
    */
   public void writePublicKeyArmored(TextBuffer out) {
      if (!this.hasPublicKey() && !this.hasSecretKey()) {
         return;
      }
      TextBuffer raw = new TextBuffer();
      KeyRing key = this.getPublicKeyPacket();
      KeyRing.writeKeyRing(key, raw);
      // The last argument picks the armor kind: 1 here for public keys and 2 in
      // writeSecretKeyArmored for secret keys.
      ArmorCodec.encode(out, raw.getBytes(), raw.length(), 1);
   }

   public String getSecretKeyArmored() {
      TextBuffer buffer = new TextBuffer();
      this.writeSecretKeyArmored(buffer);
      return buffer.getText();
   }

   public void writeSecretKeyArmored(TextBuffer out) {
      if (!this.hasSecretKey()) {
         return;
      }
      TextBuffer raw = new TextBuffer();
      KeyRing key = this.getSecretKeyPacket();
      KeyRing.writeKeyRing(key, raw);
      ArmorCodec.encode(out, raw.getBytes(), raw.length(), 2);
   }

   public byte[] getKeyBytes() {
      TextBuffer buffer = new TextBuffer();
      this.writeKeyBytes(buffer);
      return buffer.getBytes();
   }

   /**
    * Public ring first, then secret ring; each is added only if actually present, so no public
    * ring is derived here, and nothing is written when both are absent.
    */
   public void writeKeyBytes(TextBuffer out) {
      Vector keys = new Vector();
      if (this.hasPublicKey()) {
         keys.add(this.getPublicKeyPacket());
      }

      if (this.hasSecretKey()) {
         keys.add(this.getSecretKeyPacket());
      }

      if (keys.size() <= 0) {
         return;
      }
      KeyRing.writeKeyRings(keys, out);
   }

   public void loadFromBytes(byte[] data) {
      this.loadFromBytes(data, 0, data.length);
   }

   /**
    * Null data or a length of zero or less leaves the key unchanged. Otherwise the slice is
    * copied, the selector reset to "*", and a miss throws 114 after the container was replaced.
    */
   public void loadFromBytes(byte[] data, int offset, int length) {
      if (null != data && length > 0) {
         this.userIdBuffer.setText("*");
         this.createKeyRing();
         this.addKeyRingBytes(StringUtil.copySlice(data, offset, length), length);
         PgpKey found = this.findKey("*");
         if (null == found) {
            throw new ApiException(114, PgpUtil.getErrorMessage(114));
         } else {
            this.copyFrom(found);
         }
      }
   }

   /**
    * These three writers have no emptiness check, so on an empty key getActiveKey throws 508.
    */
   public void writeSubkeyInfo(TextBuffer out) {
      KeyRing key = this.getActiveKey(true);
      key.writePrimaryCertificateCreated(out);
   }

   public void writeUserAttributes(TextBuffer out) {
      KeyRing key = this.getActiveKey(true);
      key.writePrimaryCertificateExpiry(out);
   }

   public void writeRevocationKeys(TextBuffer out) {
      KeyRing key = this.getActiveKey(true);
      key.writePrimaryCertificateFlags(out);
   }

   /**
    * Checks the public ring first; throws 508 on an empty key.
    */
   public boolean isSecretKeyEncrypted() {
      KeyRing key = this.getActiveKey(false);
      return key.isEncrypted();
   }

   public String getEncryptedSecretKey() {
      TextBuffer buffer = new TextBuffer();
      this.writeEncryptedSecretKey(buffer);
      return buffer.getText();
   }

   /**
    * Writes the revoker fingerprints of the public-preferred ring.
    */
   public void writeEncryptedSecretKey(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      KeyRing key = this.getActiveKey(false);
      key.writeRevokerFingerprints(out);
   }

   /**
    * Returns the revocation code of the public-preferred ring, or 0 when empty.
    */
   public int getPacketCount() {
      if (this.isEmpty()) {
         return 0;
      } else {
         KeyRing key = this.getActiveKey(false);
         return key.getRevocationCode();
      }
   }

   public String getSecretKeyDump() {
      TextBuffer buffer = new TextBuffer();
      this.writeSecretKeyDump(buffer);
      return buffer.getText();
   }

   public void writeSecretKeyDump(TextBuffer out) {
      if (this.isEmpty()) {
         return;
      }
      KeyRing key = this.getActiveKey(false);
      key.writeRevocationReason(out);
   }

   public boolean isEmpty() {
      return null == this.secretKey && null == this.publicKey;
   }

   /**
    * The secret ring receives getPassphraseFor(mode) as its selector, but resolvePassphrase is not
    * called here, so the stored passphrase is not set on the ring by this method.
    */
   public void exportSecretKeyPacket(byte type, OnePassSignaturePacket packet, int mode) {
      this.refreshKeys();
      if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         KeyRing key = this.getSecretKeyPacket();
         key.exportSecretKey(type, packet, this.getPassphraseFor(mode), mode);
      }
   }

   /**
    * Key refresh happens before the null check, so a null hash still updates both rings before
    * returning without signing.
    */
   public void addSignature(AbstractDigest hash, byte type, SignaturePacket signature, int mode, boolean option) {
      this.refreshKeys();
      if (null == hash) {
         return;
      } else if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         // resolvePassphrase fills this buffer with the passphrase and sets it on the secret ring.
         TextBuffer passphrase = new TextBuffer();
         this.resolvePassphrase(passphrase);
         KeyRing key = this.getSecretKeyPacket();
         key.addKeySignature(hash, type, passphrase.getText(), signature, this.getPassphraseFor(mode), mode, option);
      }
   }

   /**
    * A null signature or hash gives false without an exception. A key with only a secret ring
    * verifies through a public ring derived from it.
    */
   public boolean verifySignature(SignaturePacket signature, String text, AbstractDigest hash) {
      this.refreshKeys();
      if (signature != null && hash != null) {
         if (!this.hasPublicKey() && !this.hasSecretKey()) {
            throw new ApiException(114, "The public key is not available in the current key.");
         } else {
            KeyRing key = this.getPublicKeyPacket();
            return key.verifySignature(signature, text, hash);
         }
      } else {
         return false;
      }
   }

   /**
    * Unlike findKey, returns null instead of throwing 508 when no container was loaded.
    */
   PgpKey findKeyForPassphrase(String userId) {
      return null == this.keyRing ? null : this.findKey(userId);
   }

   /**
    * A null packet returns quietly; otherwise the passphrase is resolved first so the secret ring
    * has it set before the session key is decrypted.
    */
   void decryptSecretKeyPacket(PublicKeyEncryptedSessionKey packet) {
      this.refreshKeys();
      if (null == packet) {
         return;
      } else if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         TextBuffer passphrase = new TextBuffer();
         this.resolvePassphrase(passphrase);
         KeyRing key = this.getSecretKeyPacket();
         key.decryptSessionKey(packet, passphrase.getText());
      }
   }

   /**
    * Encrypts the session key packet to the public ring, deriving that ring from the secret one if
    * needed; no passphrase is involved.
    */
   void addRevocationPacket(PublicKeyEncryptedSessionKey packet, int mode) {
      this.refreshKeys();
      if (null == packet) {
         return;
      } else if (!this.hasPublicKey() && !this.hasSecretKey()) {
         throw new ApiException(114, "The public key is not available in the current key.");
      } else {
         KeyRing key = this.getPublicKeyPacket();
         key.encryptSessionKey(packet, this.getPassphraseFor(mode), mode);
      }
   }

   /**
    * The issuer's secret ring and passphrase sign the user ids on whichever of this key's rings
    * exist. When only the secret ring exists, a public ring is then copied from the signed secret
    * ring so both carry the new certification.
    */
   void signUserIdentity(String userId, PgpKey issuer, byte type, int mode) {
      this.refreshKeys();
      if (!issuer.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the issuer key.");
      } else {
         TextBuffer passphrase = new TextBuffer();
         issuer.resolvePassphrase(passphrase);
         String target = this.getPassphraseFor(mode);
         if (this.hasPublicKey()) {
            KeyRing publicPacket = this.getPublicKeyPacket();
            publicPacket.signUserIds(issuer.getSecretKeyPacket(), passphrase.getText(), type, userId, target, mode);
         }

         if (this.hasSecretKey()) {
            KeyRing secretPacket = this.getSecretKeyPacket();
            secretPacket.signUserIds(issuer.getSecretKeyPacket(), passphrase.getText(), type, userId, target, mode);
            if (!this.hasPublicKey()) {
               this.setPublicKey(new KeyRing());
               KeyRing source = this.getSecretKeyPacket();
               source.copyTo(this.getPublicKeyPacket());
            }
         }

      }
   }

   /**
    * Reports each subkey of the secret-preferred ring to the monitor. The three text buffers are
    * cleared per subkey so each connect call sees only that subkey's flags, creation date and
    * expiry; expiry is computed from the expiry seconds (narrowed to int) and the creation time.
    */
   void monitorUserIds() {
      this.refreshKeys();
      if (null == this.userIdSetMonitor) {
         throw new ApiException(508, "No UserIdSetMonitor, should not happen!");
      } else {
         TextBuffer dateText = new TextBuffer();
         TextBuffer expiryText = new TextBuffer();
         TextBuffer flagsText = new TextBuffer();
         KeyRing key = this.getActiveKey(true);
         Vector subkeys = key.getSubkeys();

         for(int i = 0; i < subkeys.size(); ++i) {
            PgpKey2 subkey = (PgpKey2)subkeys.get(i);
            long created = subkey.getCreationTime();
            dateText.clear();
            expiryText.clear();
            flagsText.clear();
            PgpUtil.appendKeyFlags(subkey.getAlgorithmId(), flagsText);
            PgpUtil.appendFormattedDate(created, "dd-MMM-yyyy HH:mm:ss", dateText);
            PgpUtil.appendExpirationTime((int) subkey.getExpirationSeconds(), created, expiryText);
            this.userIdSetMonitor.connect(subkey.getFingerprint(), subkey.getKeyId(), PgpUtil.getPublicKeyName(subkey.getKeyBits()), subkey.getPublicKeyAlgorithm(), subkey.getKeyIdHex(), subkey.getAlgorithmId(), flagsText.getText(), dateText.getText(), expiryText.getText(), subkey.hasRevocation());
         }

      }
   }

   /**
    * Two passes report to the monitor. The first covers the active ring's revocation records, the
    * second the user ids and their certifications. A signer is looked up through the monitor first
    * and then in the loaded container. States used: 3 for an unknown signer, 2 for a valid and 1
    * for an invalid verification.
    */
   void notifyKeyChanges() {
      this.refreshKeys();
      if (null == this.userIdSetMonitor) {
         throw new ApiException(508, "No UserIdSetMonitor, should not happen!");
      } else {
         TextBuffer dateText = new TextBuffer();
         TextBuffer userIdText = new TextBuffer();
         TextBuffer keyText = new TextBuffer();
         TextBuffer signerName = new TextBuffer();
         KeyRing activeKey = this.getActiveKey(false);
         Vector records = activeKey.getRevocations();

         for(int i = 0; i < records.size(); ++i) {
            userIdText.clear();
            keyText.clear();
            KeyRecord record = (KeyRecord)records.get(i);
            PgpKey signer = this.userIdSetMonitor.openSession(record.getKeyId());
            if (null == signer && null != this.keyRing) {
               signer = this.findKey(record.getKeyId());
            }

            // With no signer found, the record's key id stands in as the key text and the record
            // is marked 3 without verification.
            if (null == signer) {
               keyText.setText(record.getKeyId());
               record.setState(3);
            } else {
               signer.writeTrustInfo(userIdText);
               signer.writeKeyDescription(keyText);
               signerName.setText(signer.getKeyName());
               // states 2 and 4 are already settled and are not verified again
               if (record.getState() != 2 && record.getState() != 4) {
                  SignaturePacket signature = record.getKey();
                  PgpPublicKeyPacket subject = record.getCertificate();
                  KeyRing publicPacket = this.getPublicKeyPacket();
                  boolean valid = publicPacket.verifyCertification(signer.getPublicKeyPacket(), signature, subject);
                  if (valid) {
                     record.setState(2);
                  } else {
                     record.setState(1);
                  }
               }
            }

            dateText.clear();
            PgpUtil.appendFormattedDate(record.getExpiration(), "dd-MMM-yyyy HH:mm:ss", dateText);
            // userIdText is not cleared here, so this key's primary user id is appended after any
            // signer user id written above.
            this.writeTrustInfo(userIdText);
            this.userIdSetMonitor.configureAuth(userIdText.getText(), keyText.getText(), userIdText.getText(), PgpUtil.getPublicKeyName(record.getAlgorithm()), signerName.getText(), PgpUtil.getHashName(record.getVersion()), dateText.getText(), record.getKeyType(), record.getState());
         }

         Vector attributes = activeKey.getUserIds();

         for(int i = 0; i < attributes.size(); ++i) {
            UserAttributeEntry entry = (UserAttributeEntry)attributes.get(i);
            String name = entry.getName();
            // A revoked user id is reported once with fixed type 19 and state 2, using this key's
            // own export text and fingerprint.
            if (entry.isRevoked()) {
               keyText.clear();
               this.writePublicKeyExport(keyText);
               userIdText.clear();
               this.writeTrustInfo(userIdText);
               dateText.clear();
               PgpUtil.appendFormattedDate(entry.getCreationTime(), "dd-MMM-yyyy HH:mm:ss", dateText);
               this.userIdSetMonitor.configureAuth(name, keyText.getText(), userIdText.getText(), PgpUtil.getPublicKeyName(entry.getExpirationTime()), activeKey.getFingerprint(), PgpUtil.getHashName(entry.getHashAlgorithm()), dateText.getText(), 19, 2);
            }

            for(int j = 0; j < entry.getCount(); ++j) {
               // Only certifications still in state 0 are verified and get a signer name and text;
               // every certification is reported afterwards with whatever state it then holds.
               if (entry.getEntryState(j) == 0) {
                  PgpKey signer = this.userIdSetMonitor.openSession(entry.getEntryName(j));
                  if (null == signer && null != this.keyRing) {
                     signer = this.findKey(entry.getEntryName(j));
                  }

                  if (null == signer) {
                     entry.setEntryState(j, 3);
                  } else {
                     SignaturePacket signature = entry.getSignature(j);
                     UserIdPacket userId = entry.getUserIdPacket();
                     KeyRing publicPacket = this.getPublicKeyPacket();
                     boolean valid = publicPacket.verifyCertification(signer.getPublicKeyPacket(), signature, userId);
                     if (valid) {
                        entry.setEntryState(j, 2);
                     } else {
                        entry.setEntryState(j, 1);
                     }

                     signerName.setText(signer.getKeyName());
                     userIdText.clear();
                     signer.writeTrustInfo(userIdText);
                     entry.setEntryText(j, userIdText.getText());
                  }
               }

               dateText.clear();
               PgpUtil.appendFormattedDate(entry.getEntryCreation(j), "dd-MMM-yyyy HH:mm:ss", dateText);
               this.userIdSetMonitor.configureAuth(name, entry.getEntryName(j), entry.getEntryId(j), PgpUtil.getPublicKeyName(entry.getEntryAlgorithm(j)), signerName.getText(), PgpUtil.getHashName(entry.getEntryHash(j)), dateText.getText(), entry.getEntryFlags(j), entry.getEntryState(j));
            }
         }

      }
   }

   /**
    * The current public ring, possibly null, is handed to the secret ring's addSubkey. When it was
    * null, a public ring is afterwards copied from the updated secret ring.
    */
   void addSubkey(String keyAlgorithm, String keyOptions, int keyBits, int usage, int lifetime, byte version) {
      this.refreshKeys();
      if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         TextBuffer passphrase = new TextBuffer();
         this.resolvePassphrase(passphrase);
         KeyRing secretPacket = this.getSecretKeyPacket();
         secretPacket.addSubkey(passphrase.getText(), keyAlgorithm, keyOptions, keyBits, usage, lifetime, version, this.publicKey);
         if (!this.hasPublicKey()) {
            this.setPublicKey(new KeyRing());
            KeyRing source = this.getSecretKeyPacket();
            source.copyTo(this.getPublicKeyPacket());
         }

      }
   }

   void setExpirationTime(int seconds) {
      TextBuffer message = new TextBuffer();
      this.refreshKeys();
      message.setText("Changing expiration time to \"");
      // The mask prints the seconds as an unsigned 32-bit value, so -1 appears as 4294967295.
      message.appendLong((long)seconds & 4294967295L);
      message.append(" sec\"");
      // The progress message is sent before the secret-key check, so the monitor sees it even when
      // 114 follows.
      this.monitorMessage(message.getText());
      if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         TextBuffer passphrase = new TextBuffer();
         this.resolvePassphrase(passphrase);
         KeyRing key = this.getSecretKeyPacket();
         // The secret ring certifies itself first; the public ring is then certified by that same
         // secret ring with the same passphrase.
         key.certifyWith(this.getSecretKeyPacket(), passphrase.getText(), seconds);
         // When there is no public ring, a new one is filled from the updated secret ring instead
         // of being certified again.
         if (this.hasPublicKey()) {
            key = this.getPublicKeyPacket();
            key.certifyWith(this.getSecretKeyPacket(), passphrase.getText(), seconds);
         } else {
            this.setPublicKey(new KeyRing());
            key = this.getSecretKeyPacket();
            key.copyTo(this.getPublicKeyPacket());
         }

         this.monitorMessage("The expiration time is changed");
      }
   }

   /**
    * The secret-key check (114) comes before user id validation (121); no passphrase is requested
    * if either fails.
    */
   void setUserIdPrimary(String userId, byte type) {
      this.refreshKeys();
      if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else if (!PgpUtil.isValidUserId(userId)) {
         throw new ApiException(121, PgpUtil.getErrorMessage(121));
      } else {
         TextBuffer passphrase = new TextBuffer();
         this.resolvePassphrase(passphrase);
         KeyRing key = this.getSecretKeyPacket();
         key.certifyUserId(key, passphrase.getText(), type, userId);
         if (this.hasPublicKey()) {
            key = this.getPublicKeyPacket();
            key.certifyUserId(this.getSecretKeyPacket(), passphrase.getText(), type, userId);
         } else {
            this.setPublicKey(new KeyRing());
            key = this.getSecretKeyPacket();
            key.copyTo(this.getPublicKeyPacket());
         }

      }
   }

   /**
    * The revoker is identified by its fingerprint text. A revoker already on the secret ring
    * throws 114 before the passphrase is resolved, so the provider is not asked.
    */
   void addRevoker(PgpKey revoker, boolean sensitive, byte type, int mode) {
      TextBuffer revokerText = new TextBuffer();
      this.refreshKeys();
      revoker.refreshKeys();
      revoker.writeKeyDescription(revokerText);
      if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         KeyRing secretPacket = this.getSecretKeyPacket();
         if (secretPacket.isRevoker(revokerText.getText())) {
            throw new ApiException(114, "This key has already been designated as a revoker");
         } else {
            TextBuffer passphrase = new TextBuffer();
            String target = this.getPassphraseFor(mode);
            this.resolvePassphrase(passphrase);
            secretPacket = this.getSecretKeyPacket();
            secretPacket.addRevoker(this.getSecretKeyPacket(), passphrase.getText(), type, revokerText.getText(), sensitive, target, mode);
            KeyRing key;
            if (this.hasPublicKey()) {
               key = this.getPublicKeyPacket();
               key.addRevoker(this.getSecretKeyPacket(), passphrase.getText(), type, revokerText.getText(), sensitive, target, mode);
            } else {
               this.setPublicKey(new KeyRing());
               key = this.getSecretKeyPacket();
               key.copyTo(this.getPublicKeyPacket());
            }

         }
      }
   }

   /**
    * Imports the revocation from the argument's public ring into each ring this key has; an
    * argument without a revoked public ring throws 508.
    */
   void mergeRevocation(PgpKey revocation) {
      if (revocation.isRevocable() && revocation.hasPublicKey()) {
         if (this.hasPublicKey()) {
            this.publicKey.importRevocation(revocation.getPublicKeyPacket());
         }

         if (this.hasSecretKey()) {
            this.secretKey.importRevocation(revocation.getPublicKeyPacket());
         }

      } else {
         throw new ApiException(508, "Not revocation cert key, should not happen!");
      }
   }

   /**
    * The issuer is refreshed and must have a secret ring. Its passphrase and secret ring drive
    * each ring's revoke call with the given user id, type, level and note. A secret-only key then
    * gets a public ring copied from the updated secret ring.
    */
   void certifyKey(PgpKey issuer, String userId, byte type, int level, String note, int mode) {
      this.refreshKeys();
      issuer.refreshKeys();
      if (!issuer.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         TextBuffer passphrase = new TextBuffer();
         issuer.resolvePassphrase(passphrase);
         String target = this.getPassphraseFor(mode);
         KeyRing key;
         if (this.hasPublicKey()) {
            key = this.getPublicKeyPacket();
            key.revoke(issuer.getSecretKeyPacket(), passphrase.getText(), userId, type, level, note, target, mode);
         }

         if (this.hasSecretKey()) {
            key = this.getSecretKeyPacket();
            key.revoke(issuer.getSecretKeyPacket(), passphrase.getText(), userId, type, level, note, target, mode);
            if (!this.hasPublicKey()) {
               this.setPublicKey(new KeyRing());
               key = this.getSecretKeyPacket();
               key.copyTo(this.getPublicKeyPacket());
            }
         }

      }
   }

   /**
    * The key id must be found in either ring, else 508. The certificate is always written from the
    * public ring, derived from the secret ring when absent.
    */
   void writeRevocationCert(String keyId, TextBuffer out) {
      if (!this.hasRevocationCert(keyId)) {
         throw new ApiException(508, "Cannot generate revocation cert, should not happen!");
      } else {
         KeyRing key = this.getPublicKeyPacket();
         key.writeRevocationCertificate(keyId, out);
      }
   }

   /**
    * The current passphrase is resolved, and set on the secret ring, before changePassword
    * replaces it. The stored passphrase in keyIdBuffer is not updated.
    */
   void changePassphrase(String newPassphrase, boolean option) throws ApiException {
      this.refreshKeys();
      this.monitorMessage("Changing passphrase");
      if (!this.hasSecretKey()) {
         throw new ApiException(114, "The secret key is not available in the current key.");
      } else {
         TextBuffer passphrase = new TextBuffer();
         this.resolvePassphrase(passphrase);
         KeyRing key = this.getSecretKeyPacket();
         key.changePassword(passphrase.getText(), newPassphrase, option);
         this.monitorMessage("The passphrase is changed");
      }
   }

   /**
    * With a provider, the stored passphrase is offered in a one-element array together with this
    * key's user id and key id text. Whatever the provider leaves in the array is set on the secret
    * ring and returned through out, while keyIdBuffer keeps its old text. Without a provider the
    * stored text is used directly.
    */
   void resolvePassphrase(TextBuffer out) throws ApiException {
      this.refreshKeys();
      if (null != this.passphraseProvider) {
         out.setText(this.getKeyIdBuffer());
         // the provider may replace the passphrase in place
         String[] passphrase = new String[]{out.getText()};
         TextBuffer userIdText = new TextBuffer();
         TextBuffer keyText = new TextBuffer();
         this.writeTrustInfo(userIdText);
         this.writePublicKeyExport(keyText);
         this.passphraseProvider.handle(userIdText.getText(), keyText.getText(), passphrase);
         KeyRing key = this.getSecretKeyPacket();
         key.setPassword(passphrase[0]);
         out.setText(passphrase[0]);
      } else {
         KeyRing key = this.getSecretKeyPacket();
         key.setPassword(this.getKeyIdBuffer());
         out.setText(this.getKeyIdBuffer());
      }

   }

   /**
    * Returns false when there is no secret ring, and treats any exception from setPassword as a
    * rejected passphrase.
    */
   boolean checkPassphrase(String passphrase) throws ApiException {
      this.refreshKeys();
      if (this.getSecretKeyPacket() == null) {
         return false;
      } else {
         try {
            KeyRing key = this.getSecretKeyPacket();
            key.setPassword(passphrase);
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   /**
    * Derives the public ring from the secret ring on first use and keeps it, so later calls return
    * the same object and hasPublicKey becomes true.
    */
   KeyRing getPublicKeyPacket() {
      if (null == this.publicKey && this.hasSecretKey()) {
         this.publicKey = new KeyRing();
         KeyRing source = this.getSecretKeyPacket();
         source.copyTo(this.publicKey);
      }

      return this.publicKey;
   }

   void setPublicKey(KeyRing key) {
      this.publicKey = key;
   }

   KeyRing getSecretKeyPacket() {
      return this.secretKey;
   }

   void setSecretKey(KeyRing key) {
      this.secretKey = key;
   }

   void setUserIdSetMonitor(AbstractConnectionSetup monitor) {
      this.userIdSetMonitor = monitor;
   }

   void setPassphraseProvider(PassphraseProvider provider) {
      this.passphraseProvider = provider;
   }

   boolean hasUserId(String userId) {
      if (null != this.secretKey && this.secretKey.hasUserId(userId)) {
         return true;
      } else {
         return null != this.publicKey && this.publicKey.hasUserId(userId);
      }
   }

   boolean hasRevocationCert(String keyId) {
      if (null != this.secretKey && this.secretKey.hasKey(keyId)) {
         return true;
      } else {
         return null != this.publicKey && this.publicKey.hasKey(keyId);
      }
   }

   /**
    * Needs both rings: direction 1 copies certificates from public to secret, 2 from secret to
    * public, and any other value does nothing.
    */
   void applyRevocation(int direction) {
      if (this.hasPublicKey() && this.hasSecretKey()) {
         if (direction == 1) {
            this.publicKey.copyCertificatesTo(this.secretKey);
         } else if (direction == 2) {
            this.secretKey.copyCertificatesTo(this.publicKey);
         }

      }
   }

   /**
    * With preferSecret true the secret ring wins when present; otherwise the public ring does,
    * falling back to the secret ring. Both missing throws 508.
    */
   private KeyRing getActiveKey(boolean preferSecret) throws ApiException {
      if (preferSecret && null != this.secretKey) {
         return this.secretKey;
      } else if (null != this.publicKey) {
         return this.publicKey;
      } else if (null != this.secretKey) {
         return this.secretKey;
      } else {
         throw new ApiException(508, "No PGPKey, should not happen!");
      }
   }

   // mode 99 uses the key's own user id, every other mode the wildcard
   private String getPassphraseFor(int mode) {
      return mode != 99 ? "*" : this.getUserId();
   }

   /**
    * Takes the same ring objects the container entry holds, so later changes through this key also
    * change that entry.
    */
   private void copyFrom(PgpKey other) {
      this.setSecretKey(other.secretKey);
      this.setPublicKey(other.publicKey);
   }

   /**
    * Called first by the operations that read or change rings, so both rings have their primary
    * key propagated before use.
    */
   private void refreshKeys() {
      if (null != this.publicKey) {
         this.publicKey.propagatePrimaryKey();
      }

      if (null != this.secretKey) {
         this.secretKey.propagatePrimaryKey();
      }

   }

   private void monitorMessage(String message) {
      if (null != this.userIdSetMonitor) {
         this.userIdSetMonitor.setDatabase(message);
      }

   }

   /**
    * The listener is the monitor set at this moment, so setUserIdSetMonitor must be called before
    * loading for the container to report to it.
    */
   void createKeyRing() {
      this.keyRing = new KeyRing2();
      this.keyRing.setListener(this.userIdSetMonitor);
   }

   void addKeyRingFile(String directory, String publicRingFile, String secretRingFile) {
      if (null == this.keyRing) {
         throw new ApiException(508, "keyring is null, should not happen!");
      } else {
         // The rings are checked before they are loaded; a failed check prevents any loading from
         // the directory.
         this.keyRing.checkKeyring(directory, publicRingFile, secretRingFile);
         this.keyRing.loadKeyring(directory, publicRingFile, secretRingFile);
      }
   }

   void addKeyRingBytes(byte[] data, int length) {
      if (null == this.keyRing) {
         throw new ApiException(508, "keyring is null, should not happen!");
      } else {
         this.keyRing.loadKeysFromData(data, length);
      }
   }

   void addKeyRingBytes(byte[] publicData, int publicLength, byte[] secretData, int secretLength) {
      if (null == this.keyRing) {
         throw new ApiException(508, "keyring is null, should not happen!");
      } else {
         this.keyRing.loadKeysFromBytes(publicData, publicLength, secretData, secretLength);
      }
   }

   PgpKey findKey(String userId) {
      if (null == this.keyRing) {
         throw new ApiException(508, "keyring is null, should not happen!");
      } else {
         return this.keyRing.findKey(userId);
      }
   }

   /**
    * A section is left out entirely when its flag is false, and shows a "No ..." line when its
    * ring is missing. The public section reads the field directly, so no public ring is derived
    * from the secret one here, though the header still derives one through getActiveKey only if
    * needed.
    */
   public String toArmoredString(boolean verbose, boolean includePublic, boolean includeSecret) {
      this.dumpBuffer.clear();
      this.dumpBuffer.append("[KeyId: ");
      this.writePublicKeyExport(this.dumpBuffer);
      this.dumpBuffer.append("]\r\n");
      Vector packets;
      if (includeSecret) {
         if (null != this.secretKey) {
            this.dumpBuffer.append(">Secret Key:\r\n");
            packets = new Vector();
            KeyRing.collectPackets(this.secretKey, false, packets);
            PgpPacket.writeList(this.dumpBuffer, packets, verbose);
         } else {
            this.dumpBuffer.append(">No Secret Key\r\n");
         }
      }

      if (includePublic) {
         if (null != this.publicKey && includePublic) {
            this.dumpBuffer.append(">Public Key:\r\n");
            packets = new Vector();
            KeyRing.collectPackets(this.publicKey, false, packets);
            PgpPacket.writeList(this.dumpBuffer, packets, verbose);
         } else {
            this.dumpBuffer.append(">No Public Key\r\n");
         }
      }

      return this.dumpBuffer.getText();
   }

   @Override
   public String toString() {
      return this.toArmoredString(true, true, true);
   }

   /**
    * Builds the secret ring from the given algorithms and sizes, then copies it into a fresh
    * public ring, so both start equal. The passphrase is stored in keyIdBuffer so later operations
    * can resolve it without a provider. No container is created, so findKey throws 508 and
    * setUserIdBuffer without a monitor does nothing.
    */
   public static PgpKey createKey(String userId, String passphrase, int keyAlgorithm, byte symmetricAlgorithm, byte hashAlgorithm, byte compressionAlgorithm, int keyBits, byte subkeyAlgorithm, int subkeyBits, int keyUsage, int subkeyUsage, int expiration, boolean useCompression, boolean protectKey) throws ProviderException {
      PgpKey key = new PgpKey();
      key.publicKey = new KeyRing();
      key.secretKey = KeyRing.createSecretKeyRing(userId, passphrase, keyAlgorithm, symmetricAlgorithm, hashAlgorithm, compressionAlgorithm, keyBits, subkeyAlgorithm, subkeyBits, keyUsage, subkeyUsage, expiration, useCompression, protectKey);
      key.keyIdBuffer.setText(passphrase);
      key.secretKey.copyTo(key.publicKey);
      return key;
   }
}
