package WelveVex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * KeyRing instances are composites of sets of PgpKey instances.  They are used
 * to encapsulate sets of public and secret key data, and have convenient
 * methods for loading, storing and importing keys en masse.
 */
class KeyRing2 extends AbstractOptions {

  /* -- Attributes ------------------------------------------------ */

  private Vector keys = new Vector();
  private TextBuffer buffer = new TextBuffer();
  private AbstractConnectionSetup listener = null;
  private boolean modified = false;

  /* -- Constructors ---------------------------------------------- */

  /**
   * Creates a new, empty KeyRing object for storing OpenPGP key information.
   */

  KeyRing2() {
    // The constructor clears the fresh vector, so a new ring always starts with no keys.
    clearKeys();
  }

  /* -- Public methods -------------------------------------------- */

  /**
   * Load public and secret keys in keyringFile.
   *
   * @param keyringFile a keyring file.
   * @param publicKeyFile public key file name.
   * @param secretKeyFile secret key file name.
   */
  public void loadKeyring(String keyringFile, String publicKeyFile, String secretKeyFile) {
    TextBuffer fileName = new TextBuffer();
    TextBuffer keys = new TextBuffer();
    TextBuffer s = new TextBuffer();

    s.set("Starting to load keys from \"");
    s.append(keyringFile);
    s.append("\", secret key file name \"");
    s.append(secretKeyFile);
    s.append("\", public key file name \"");
    s.append(publicKeyFile);
    s.append("\"");
    logInfo(s.toString());

    // Any earlier keys are dropped first, so a load replaces the ring rather than adding to it.
    clearKeys();

    // When this check passes, keys come from two files resolved against keyringFile; otherwise
    // keyringFile itself is read as one combined keyring.
    if (PgpUtil.isEmptyOrDirectory(keyringFile, publicKeyFile, secretKeyFile)) {
      PgpUtil.appendResolvedPath(keyringFile, publicKeyFile, fileName);
      // A missing path or a directory is only logged, so a ring with just one of the two files
      // still loads whatever that file holds.
      if (!PgpUtil.fileExists(fileName.toString()) || PgpUtil.isDirectory2(fileName.toString())) {
        //non-existed public keys file
        s.set("Public keys file \"");
        s.append(fileName.toString());
        s.append("\" not existed");
        logInfo(s.toString());
      } else {
        s.set("Starting to load all public keys from \"");
        s.append(fileName.toString());
        s.append("\"");
        logInfo(s.toString());
        PgpUtil.readFileInto(fileName.toString(), keys);
        parseKeys(keys);
      }
      // The same fileName buffer is reused for the secret key file, so the path it ends up holding
      // is the one appendResolvedPath produces.
      PgpUtil.appendResolvedPath(keyringFile, secretKeyFile, fileName);
      if (!PgpUtil.fileExists(fileName.toString()) || PgpUtil.isDirectory2(fileName.toString())) {
        //non-existed secret keys file
        s.set("Secret keys file \"");
        s.append(fileName.toString());
        s.append("\" not existed");
        logInfo(s.toString());
      } else {
        s.set("Starting to load all secret keys from \"");
        s.append(fileName.toString());
        s.append("\"");
        logInfo(s.toString());
        // The keys buffer is reused and may still hold the public key data; parseKeys turns secret
        // packets into secret parts of keys already found by fingerprint.
        PgpUtil.readFileInto(fileName.toString(), keys);
        parseKeys(keys);
      }
    } else {
      PgpUtil.readFileInto(keyringFile, keys);
      parseKeys(keys);
    }

    // An empty result is only a warning; callers get an empty ring, not an exception.
    if (this.keys.size() <= 0) {
      logWarning("No key found in keyring");
    }
  }

  /**
   * Loads keys in secKeyData and pubKeyData byte array.
   * @param secKeyData Secret key data.
   * @param secKeyLength Secret key length.
   * @param pubKeyData Public key data.
   * @param pubKeyLength Public key length.
   */
  public void loadKeysFromBytes(byte[] secKeyData, int secKeyLength, byte[] pubKeyData, int pubKeyLength) {
    TextBuffer keys = new TextBuffer();

    logInfo("Starting to load keys from pubKeyData and secKeyData");

    // Public keys are parsed before secret keys, so each secret keyring is merged into the public
    // key that has the same fingerprint.
    clearKeys();

    //public keys
    keys.setBytes(pubKeyData, pubKeyLength);
    parseKeys(keys);

    //secret key
    keys.setBytes(secKeyData, secKeyLength);
    parseKeys(keys);
  }

  /**
   * Loads in keyring.
   * @param keyData Keyring data.
   * @param keyDataLength Length of keyring data.
   */
  public void loadKeysFromData(byte[] keyData, int keyDataLength) {
    TextBuffer keys = new TextBuffer();

    logInfo("Starting to load keys from data");

    clearKeys();

    keys.setBytes(keyData, keyDataLength);
    parseKeys(keys);
  }

  /**
   * Retrieves all of the keys in the keyring.
   *
   * @return A list of PgpKey objects contained in the ring.
   */
  public Vector getKeys() {
    return keys;
  }

  /**
   * Sets an optional listener that will be notified as key objects in this
   * keyring are used.
   * @param source The object that will be listening to requests/information
   *               from this ring.
   */
  public void setListener(AbstractConnectionSetup source) {
    listener = source;
  }

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * Check if the keyring is valid or not.
   *
   * @param fileName a keyring file.
   * @param publicKeyFile public key file name.
   * @param secretKeyFile secret key file name.
   * @exception SqlException If both public and secret key files are invalid.
   */
  public void checkKeyring(String fileName, String publicKeyFile, String secretKeyFile) throws SqlException {
    TextBuffer keyring = new TextBuffer();
    TextBuffer msg = new TextBuffer();
    boolean publicKeyInvalid = false;
    boolean secretKeyInvalid = false;

    msg.set("Starting to check keyring file \"");
    msg.append(fileName);
    msg.append("\", secret key file name \"");
    msg.append(secretKeyFile);
    msg.append("\", public key file name \"");
    msg.append(publicKeyFile);
    msg.append("\"");
    logInfo(msg.toString());

    // In split mode each file is checked on its own, and either one being present is enough.
    if (PgpUtil.isEmptyOrDirectory(fileName, publicKeyFile, secretKeyFile)) {
      PgpUtil.appendResolvedPath(fileName, publicKeyFile, keyring);
      if (!PgpUtil.fileExists(keyring.toString()) || PgpUtil.isDirectory2(keyring.toString())) {
        publicKeyInvalid = true;
      }
      msg.set("Public keys file \"");
      msg.append(keyring.toString());
      msg.append("\" ");
      msg.append(publicKeyInvalid ? "not existed" : "OK");
      logWarning(msg.toString());

      PgpUtil.appendResolvedPath(fileName, secretKeyFile, keyring);
      msg.set("Secret keys file \"");
      msg.append(keyring.toString());
      if (!PgpUtil.fileExists(keyring.toString()) || PgpUtil.isDirectory2(keyring.toString())) {
        secretKeyInvalid = true;
      }
      msg.set("Secret keys file \"");
      msg.append(keyring.toString());
      msg.append("\" ");
      msg.append(secretKeyInvalid ? "not existed" : "OK");
      logWarning(msg.toString());
    } else {
      // In combined mode only existence is checked, so a directory path passes here.
      if (!PgpUtil.fileExists(fileName)) {
        secretKeyInvalid = true;
        publicKeyInvalid = true;
      }
    }
    // An exception is thrown only when both parts are unusable; one valid file lets loading go on.
    if (publicKeyInvalid && secretKeyInvalid) {
      throw new SqlException(115, "Invalid Keyring file path");
    }
  }

  /**
   * Save public & secret key to key ring files.
   *
   * @param fileName a keyring file.
   * @param publicKeyFile public key file name.
   * @param secretKeyFile secret key file name.
   * @exception SqlException If the file is not writable.
   */
  public void saveKeyring(String fileName, String publicKeyFile, String secretKeyFile) throws SqlException {
    TextBuffer msg = new TextBuffer();

    msg.set("Starting to save current keyring to \"");
    msg.append(fileName);
    msg.append("\"");
    logInfo(msg.toString());

    try {
      // Key type 1 writes public packets, 2 writes secret packets and 3 writes both, matching the
      // bits tested in serializeKeys.
      if (PgpUtil.isEmptyOrDirectory(fileName, publicKeyFile, secretKeyFile)) {
        TextBuffer keyring = new TextBuffer();
        //save public keys
        PgpUtil.appendResolvedPath(fileName, publicKeyFile, keyring);
        writeKeysToFile(keyring.toString(), 1);
        //save secret keys
        PgpUtil.appendResolvedPath(fileName, secretKeyFile, keyring);
        writeKeysToFile(keyring.toString(), 2);
      } else {
        //save public keys and secret keys together
        writeKeysToFile(fileName, 3);
      }
      logInfo("Finished saving current keyring");
    } catch (IOException e) {
      throw new SqlException(116, "Save keyring error: " + SqlException.getMessageText(e));
    }
  }

  /**
   * Import key from the key ring files into current keyring.
   *
   * @param fileName a keyring file.
   * @param publicKeyFile public key file name.
   * @param secretKeyFile secret key file name.
   * @param user user ID.
   * @param importAllIfUserIsAsterisk If user == "" or user == "*",
   * true - import all keys in the keyring files.
   *
   * @exception SqlException If cannot import the key.
   */
  public void importKey(String fileName, String publicKeyFile, String secretKeyFile, TextBuffer user, boolean importAllIfUserIsAsterisk) throws SqlException {
    TextBuffer msg = new TextBuffer();

    msg.set("Starting to import key \"");
    msg.append(user.toString());
    msg.append("\" from file \"");
    msg.append(fileName);
    msg.append("\", secret key file name \"");
    msg.append(secretKeyFile);
    msg.append("\", public key file name \"");
    msg.append(publicKeyFile);
    msg.append("\"");
    logInfo(msg.toString());

    // Only when the flag is set does an empty or "*" user mean "import every key"; without the
    // flag it is passed to PgpKey.load as it is.
    if (importAllIfUserIsAsterisk && (user.length() == 0 || user.matches("*"))) {
      //import all keys
      KeyRing2 keyring = new KeyRing2();
      // The source ring is checked before loading and throws if no file exists, whereas
      // loadKeyring alone would just log and return an empty ring.
      keyring.checkKeyring(fileName, publicKeyFile, secretKeyFile);
      keyring.loadKeyring(fileName, publicKeyFile, secretKeyFile);
      Vector keys = keyring.getKeys();
      for (int i = 0; i < keys.size(); i++) {
        PgpKey key = (PgpKey)keys.get(i);
        //take the user from the first key to import
        if (user.length() == 0 || user.matches("*")) {
          user.clear();
          key.writeTrustInfo(user);
        }
        //merge with same keys in current keyring
        mergeKey(key, user);
      }
    } else {
      PgpKey key = new PgpKey();
      key.load(fileName, publicKeyFile, secretKeyFile, user.toString());
      mergeKey(key, user);
    }
    logInfo("Finished key importing");
  }

  /**
   * Import key from the given data and store it to the current keyring.
   *
   * @param data Key data.
   * @param dataLength Length of key data.
   * @param user user ID.
   * @param importAllIfUserIsAsterisk If user == "" or user == "*",
   * true - import all keys in the data.
   *
   * @exception SqlException If cannot import the key.
   */
  public void importKeyFromData(byte[] data, int dataLength, TextBuffer user, boolean importAllIfUserIsAsterisk) throws SqlException {
    TextBuffer msg = new TextBuffer();

    msg.set("Starting to import key \"");
    msg.append(user.toString());
    msg.append("\" from data (length = ");
    msg.appendInt(dataLength);
    msg.append(")");
    logInfo(msg.toString());

    // This works like importKey, except that no path check is needed because the data is read from
    // memory.
    if (importAllIfUserIsAsterisk && (user.length() == 0 || user.matches("*"))) {
      //import all keys
      KeyRing2 keyring = new KeyRing2();
      keyring.loadKeysFromData(data, dataLength);
      Vector keys = keyring.getKeys();
      for (int i = 0; i < keys.size(); i++) {
        PgpKey key = (PgpKey)keys.get(i);
        //take the user from the first key to import
        if (user.length() == 0 || user.matches("*")) {
          user.clear();
          key.writeTrustInfo(user);
        }
        //merge with same keys in current keyring
        mergeKey(key, user);
      }
    } else {
      PgpKey key = new PgpKey();
      key.load(data, dataLength, user.toString());
      mergeKey(key, user);
    }
    logInfo("Finished key importing");
  }

  /**
   * Remove a key from the keyring.
   *
   * @param keyId Keyid to delete
   * @exception SqlException If cannot delete the key.
   */
  public void deleteKey(String keyId) {
    TextBuffer msg = new TextBuffer();
    
    msg.set("Starting to delete key \"");
    msg.append(keyId);
    msg.append("\"");
    logInfo(msg.toString());
    
    PgpKey key = findKey(keyId);
    if (key == null) {
      throw new SqlException(114, PgpUtil.getErrorMessage(114));
    }
    // Listeners are told about the change before the key is removed, so they still see it as part
    // of the ring.
    notifyKeyChanged(key, true, true);
    keys.remove(key);
    logInfo("The key is deleted");
  }

  /**
   * Create a new key.
   *
   * @param userId user ID
   * @param passphrase Passphrase
   * @param keySize Key size
   * @param subKeySize Subkey size
   * @param keyFlags Key flags
   * @param hashAlgorithm Hash Algorithm
   * @param symmetricAlgorithm Symmetric Algorithm
   * @param publicKeyAlgorithm Public Key Algorithm
   * @param publicKeyAlgorithmCurve Ecc Algorithm
   * @param subKeyAlgorithm Subkey Algorithm
   * @param subKeyAlgorithmCurve Subkey Curve
   * @param subKeyFlags Subkey flags
   * @param keyExpirationTime Validity
   * @param requireStrongkey    Require Strong Keys.
   * @param allowEmptyPassphrase Allow Empty Passphrase.
   *
   * @exception SqlException If cannot create the key.
   */
  public PgpKey createKey(String userId, String passphrase, int keySize, int subKeySize, int keyFlags, String hashAlgorithm, String symmetricAlgorithm, String publicKeyAlgorithm, String publicKeyAlgorithmCurve, String subKeyAlgorithm, String subKeyAlgorithmCurve, int subKeyFlags, int keyExpirationTime, boolean requireStrongkey, boolean allowEmptyPassphrase) {
    PgpKey key;
    int publicKeyCurve = 0;
    int subKeyCurve = -1;
    boolean legacy = false;
    TextBuffer msg = new TextBuffer();

    msg.set("UserId: ");
    msg.append(userId);
    msg.append(", KeyLength: ");
    msg.appendInt(keySize);
    msg.append(", SubKeyLength: ");
    msg.appendInt(subKeySize);
    msg.append(", KeyFlags: ");
    msg.appendInt(keyFlags);
    msg.append(", Signature algorithm: ");
    msg.append(hashAlgorithm);
    msg.append(", Symmetric algorithm: ");
    msg.append(symmetricAlgorithm);
    msg.append(", Public Key algorithm: ");
    msg.append(publicKeyAlgorithm);
    // The key size is appended again directly after the algorithm name, so "RSA" with 2048 is
    // logged as "RSA2048".
    msg.appendInt(keySize);
    msg.append(", ECC algorithm: ");
    msg.append(publicKeyAlgorithmCurve);
    msg.append(", SubKey algorithm: ");
    msg.append(subKeyAlgorithm);
    msg.append(", SubKey curve: ");
    msg.append(subKeyAlgorithmCurve);
    msg.append(", Validity Time: ");
    // The mask reads the expiration time as unsigned 32 bits, so -1 is logged as 4294967295 sec.
    msg.appendLong(keyExpirationTime & 0xffffffffL);
    msg.append(" sec");
    logWarning(msg.toString());

    if (!PgpUtil.isValidUserId(userId)) {
      throw new SqlException(121, PgpUtil.getErrorMessage(121));
    }
    if (!allowEmptyPassphrase && PgpUtil.isEmpty(passphrase)) {
      throw new SqlException(122, PgpUtil.getErrorMessage(122));
    }
    // Bit 0x02 of keyFlags must be set, otherwise creation is refused.
    if ((keyFlags & 0x02) == 0) {
      throw new SqlException(124, "Key must support signing. KeyUsage flag must include 0x02.");
    }
    if (!PgpUtil.containsByte(PgpConstants.preferredHashAlgorithms, 7, PgpUtil.parseHashAlgorithm(hashAlgorithm))) {
      msg.set("Unsupported hash: ");
      msg.append(hashAlgorithm);
      msg.append(".");
      throw new SqlException(126, msg.toString());
    }
    if (!PgpUtil.containsByte(PgpConstants.preferredSymmetricAlgorithms, 8, PgpUtil.parseSymmetricAlgorithm(symmetricAlgorithm))) {
      msg.set("Unsupported symmetric algorithm: ");
      msg.append(symmetricAlgorithm);
      msg.append(".");
      throw new SqlException(125, msg.toString());
    }

    msg.set(publicKeyAlgorithm);
    msg.toUpperCase();
    // "RSA-LEGACY" is matched without regard to case; it becomes plain "RSA" for the lookup and is
    // passed on only as the legacy flag.
    if (msg.matches("RSA-LEGACY")) {
      legacy = true;
      publicKeyAlgorithm = "RSA";
    }

    if (!PgpUtil.containsByte(PgpConstants.primaryKeyAlgorithms, 5, PgpUtil.parsePublicKeyAlgorithm(publicKeyAlgorithm))) {
      msg.set("Unsupported public key algorithm: ");
      msg.append(publicKeyAlgorithm);
      msg.append(".");
      throw new SqlException(109, msg.toString());
    }
    // A curve is checked only for public key algorithms 19 and 22; for the others publicKeyCurve
    // stays 0.
    byte publicKeyAlg = PgpUtil.parsePublicKeyAlgorithm(publicKeyAlgorithm);
    byte subKeyAlg = PgpUtil.selectSubkeyAlgorithm(publicKeyAlg, subKeyAlgorithm, subKeyFlags);
    if (publicKeyAlg == 19 || publicKeyAlg == 22) {
      publicKeyCurve = PgpUtil.validateCurve(publicKeyAlg, publicKeyAlgorithmCurve);
    }
    // A subkey curve is resolved only for these subkey algorithms; otherwise subKeyCurve stays -1.
    if (subKeyAlg == 19 || subKeyAlg == 22 || subKeyAlg == 18) {
      subKeyCurve = PgpUtil.resolveCurveId(publicKeyAlg, publicKeyAlgorithmCurve, subKeyAlgorithm, subKeyAlgorithmCurve);
    }

    try {
      key = PgpKey.createKey(userId, passphrase, keyFlags, PgpUtil.parseHashAlgorithm(hashAlgorithm), PgpUtil.parseSymmetricAlgorithm(symmetricAlgorithm), publicKeyAlg, publicKeyCurve, subKeyAlg, subKeyCurve, keySize, subKeySize, keyExpirationTime, legacy, requireStrongkey);
      logInfo("The key is created");
      notifyKeyChanged(key, true, true);
      // The new key is added only after PgpKey.createKey returns; if the provider fails, the ring
      // is left as it was.
      this.keys.add(key);
    } catch (ProviderException e) {
      throw new SqlException(e, 124, "Cannot create key.");
    }
    return key;
  }
  
  /**
   * Clear the keyring.
   */
  public void clearKeys() {
    keys.clear();
  }

  /* -- Private methods ------------------------------------------- */

  private void writeKeysToFile(String path, int keyType) throws IOException {
    TextBuffer packet = new TextBuffer();
    TextBuffer msg = new TextBuffer();
    FileOutputStream out = null;

    msg.set("Starting to save all ");
    msg.append(keyType == 1 ? "public" : (keyType == 2 ? "secret" : "public and secret"));
    msg.append(" keys to \"");
    msg.append(path);
    msg.append("\"");
    logInfo(msg.toString());
    serializeKeys(keyType, packet);
    try {
      // The FileOutputStream truncates an existing file; errors from close are swallowed, while
      // write errors reach the caller as IOException.
      out = new FileOutputStream(path);
      out.write(packet.toBytes());
    } finally {
      try { if (out != null) out.close(); } catch (IOException e) { }
    }
  }

  private void serializeKeys(int keyType, TextBuffer keyRings) {
    Vector keyPackets = new Vector();
    TextBuffer msg = new TextBuffer();
    PgpKey slice;

    for (int i = 0; i < keys.size(); i++) {
      slice = (PgpKey)keys.get(i);
      msg.set("Saving key: ");
      slice.writeTrustInfo(msg);
      logInfo(msg.toString());
      // Bit 1 selects public packets and bit 2 selects secret packets; a key is notified even when
      // it has none of that part.
      if ((keyType & 1) != 0) {
        notifyKeyChanged(slice, true, false);
        if (slice.hasPublicKey()) {
          keyPackets.add(slice.getPublicKeyPacket());
        }
      }
      if ((keyType & 2) != 0) {
        notifyKeyChanged(slice, false, true);
        if (slice.hasSecretKey()) {
          keyPackets.add(slice.getSecretKeyPacket());
        }
      }
    }
    KeyRing.writeKeyRings(keyPackets, keyRings);
  }

  private void parseKeys(TextBuffer keys) {
    if (keys == null ||
        keys.length() <= 0) {
      return;
    }

    // Only the first byte decides whether the data is ASCII armored; mixing binary and armored
    // data in one buffer is not detected.
    if (PgpUtil.isAsciiByte(keys.toBytes()[0])) {
      logWarning("Key file is ASCII armored, starting to decode");
      ArmorEncoder armor = new ArmorEncoder();
      TextBuffer decodedKeys = new TextBuffer();

      // Each decodeChunk call is expected to consume input from keys; the loop ends only once the
      // buffer is empty.
      while (keys.length() > 0) {
        armor.decodeChunk(keys, true);
        decodedKeys.appendBytes(armor.getData(), armor.getLength());
      }
      // The caller's buffer is replaced with the decoded binary data.
      keys.replaceWith(decodedKeys);
    }

    Vector keyRings = new Vector();

    logWarning("Starting to decode PGP keys");
    StringList errors = new StringList();
    KeyRing.parseKeyRings(keys.toBytes(), keys.length(), keyRings, modified, errors);
    // Parse errors go to the listener with code 117 and do not stop loading; with no listener they
    // are dropped.
    if (errors.size() > 0 && listener != null) {
      for (int i = 0; i < errors.size(); i++) {
        listener.onError(117, errors.get(i));
      }
    }
    logWarning("Starting to combine public and secret keys");
    combineKeys(keyRings);
  }

  private void combineKeys(Vector keyRings) {
    if (keyRings == null ||
        keyRings.size() <= 0) {
      return;
    }

    KeyRing keyring;
    PgpKey key;
    TextBuffer keyId = new TextBuffer();

    for (int i = 0; i < keyRings.size(); i++) {
      keyring = (KeyRing)keyRings.get(i);
      key = null;
      // A revocation-only keyring always becomes a new entry of its own and is never merged by
      // fingerprint.
      if (keyring.isRevocationOnly()) {
        //revocation certification
        logWarning("Found a revocation certification");
        key = new PgpKey();
        this.keys.add(key);
        key.setPublicKey(keyring);
      } else {
        //KeyID
        keyId.clear();
        keyring.writeFingerprint(keyId);
        // The fingerprint is used as the search name, so the public and secret rings of one key
        // end up in a single PgpKey.
        key = findKey(keyId.toString());
        if (key == null) {
          key = new PgpKey();
          this.keys.add(key);
        }

        if (keyring.hasSecretKey()) {
          key.setSecretKey(keyring);
          notifyKeyChanged(key, false, true);
        } else {
          key.setPublicKey(keyring);
          notifyKeyChanged(key, true, false);
        }
      }
    }
  }

  private void mergeKey(PgpKey key, TextBuffer user) {
    TextBuffer msg = new TextBuffer();
    key.writeKeyDescription(msg);
    PgpKey currentKey = findKey(msg.toString());
    if (currentKey != null) {
      // An incoming revocation is merged into the existing key; for any other key, the parts it
      // carries replace the current ones.
      if (key.isRevocable()) {
        currentKey.mergeRevocation(key);
      } else {
        int part = 0;
        if (key.hasPublicKey()) {
          part |= 0x01;
          currentKey.setPublicKey(key.getPublicKeyPacket());
        }

        if (key.hasSecretKey()) {
          part |= 0x02;
          currentKey.setSecretKey(key.getSecretKeyPacket());
        }
        // The part bits say which parts were replaced: 1 for public, 2 for secret, 3 for both.
        currentKey.applyRevocation(part);
      }
    } else {
      if (key.isRevocable()) {
        // A revocation with no matching key cannot be added on its own and raises an error.
        throw new SqlException(114, "Cannot find the key to revoke.");
      }
      this.keys.add(key);
    }
  }

  private void logInfo(String message) {
    if (listener != null) {
      listener.setDatabase(message);
    }
  }

  private void logWarning(String message) {
    if (listener != null) {
      listener.setCharset(message);
    }
  }

  private void notifyKeyChanged(PgpKey key, boolean isPublicKeyChanged, boolean isSecretKeyChanged) {
    if (listener != null) {
      listener.attachSession(key, isPublicKeyChanged, isSecretKeyChanged);
    }
  }

  /**
   * Finds the public/private keys of the ring with the specified name/ID.
   * An empty name or "*" returns the first key.
   */
  PgpKey findKey(String user) {
    TextBuffer msg = new TextBuffer();

    msg.set("Trying find key \"");
    msg.append(user);
    msg.append("\"");
    logInfo(msg.toString());

    if (keys == null ||
        keys.size() <= 0) {
      return null;
    }

    // Null or empty becomes "*", so these cases return the first key in the ring.
    if (PgpUtil.isEmpty(user)) {
      user = "*";
    }
    TextBuffer t = new TextBuffer();
    t.set(user);

    if (t.matches("*")) {
      return (PgpKey)keys.get(0);
    }

    PgpKey foundKey;
    for (int i = 0; i < keys.size(); i++) {
      foundKey = (PgpKey)keys.get(i);
      // The first key whose revocation certificate or user ID matches is returned; any later
      // matches are ignored.
      if (foundKey.hasRevocationCert(user) || foundKey.hasUserId(user)) {
        logWarning("Key is found");
        return foundKey;
      }
    }
    logWarning("Cannot find specified key");
    return null;
  }

  @Override
  public String toString() {
    // The shared buffer is cleared and reused on every call, so concurrent toString calls can
    // interfere with each other.
    buffer.clear();
    PgpKey key;

    for (int i = 0; i < keys.size(); i++) {
      key = (PgpKey)keys.get(i);
      buffer.append(key.toString());
    }

    return buffer.toString();
  }
}
