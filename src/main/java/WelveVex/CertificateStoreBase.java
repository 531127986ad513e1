/*
 * Loads a certificate store from bytes, or from a file they name, into a list of certificate
 * entries plus at most one key holder, then answers lookups against them. storeEntry records the
 * password and store type and hands the data to loadStoreData. That method fills `certificates`,
 * `keyPair` and, depending on the type, `publicKeyBytes`, `attributes` or `bcfksStore`. The lookup
 * methods scan `certificates` in order and read certificate fields through the JDK X509Certificate
 * form; findEntry also saves the bytes it reports in `certificateBytes` for getCertificate. Keys
 * can be written in the OpenSSH private key layout, and the operations that would change the store
 * throw.
 */
package WelveVex;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class CertificateStoreBase extends Constants implements
  CertificateStore {
  /**
   * The single key loaded from the store, or null when only certificates were read. For BCFKS data
   * findEntry replaces it with the key of the entry it selects, so getPrivateKey can change after
   * a lookup.
   */
  protected KeyHolder keyPair;
  protected String provider;
  /**
   * FileHashes entries, each holding a parsed certificate (`source`) and its formatted subject
   * (`text`). loadStoreData only appends and nothing here removes entries, so lookups see them in
   * load order.
   */
  protected Vector certificates;
  protected String alias;
  protected int storeType;
  /**
   * A copy of the data passed to storeEntry; parsing works on the caller's array, not on this
   * copy.
   */
  protected byte[] encodedData;
  protected String password;
  /**
   * When non-empty, findEntry describes this public key instead of any matched certificate.
   */
  protected byte[] publicKeyBytes;
  /**
   * Raw bytes reported by the most recent findEntry call; getCertificate parses them.
   */
  protected byte[] certificateBytes;
  /**
   * Properties taken from text key data or from the BCFKS key entry selected by findEntry;
   * returned by getEntries.
   */
  protected Hashtable attributes;
  /**
   * Non-null only after BCFKS data (store type 21 or 22) has loaded; findEntry uses it to pick the
   * key matching a certificate.
   */
  private CertificateSelector bcfksStore;
  protected boolean autoFlush;

  protected CertificateStoreBase() {
    super(new Object());
    // Starts with no key and no certificates, so getCount returns 0 and findEntry throws until
    // data is loaded.
    this.keyPair = null;
    this.provider = "";
    this.certificates = new Vector();
    this.alias = "";
    this.storeType = 0;
    this.encodedData = CertificateStoreBase.EMPTY_BYTES;
    this.password = "";
    this.publicKeyBytes = CertificateStoreBase.EMPTY_BYTES;
    this.certificateBytes = CertificateStoreBase.EMPTY_BYTES;
    this.attributes = new Hashtable();
    this.bcfksStore = null;
  }

  /**
   * The password must be set before loadStoreData runs, because that method reads `this.password`
   * instead of taking it as an argument. A second call appends to the certificates already loaded,
   * since the list is never cleared.
   */
  @Override
  public void storeEntry(
    final int storeType,
    final byte[] array,
    final String password) {
    this.password = password;
    this.storeType = storeType;
    this.encodedData = TextCodec.copyOf(array);
    this.loadStoreData(storeType, array);
  }

  /**
   * Nothing to write back here; the store keeps no open resource of its own.
   */
  @Override
  public void flush() {
  }

  /**
   * Records whether the store is to be flushed after each change; subclasses that hold open
   * resources act on it.
   */
  public void setAutoFlush(final boolean autoFlush) {
    this.autoFlush = autoFlush;
  }

  /**
   * Dispatches on the store type `n`. PEM text is scanned first unless the type or the data rules
   * that out, and each store type has its own fallback branch. Types with no branch throw, as does
   * the type rejected as PKCS#11. The method ends by adding a self-signed certificate when only a
   * private key was found.
   */
  private void loadStoreData(final int n, byte[] array) {
    // The text form is cut at the first NUL, so data padded with zeros still matches the patterns
    // below.
    String s = TextCodec.bytesToStringTrimNul(array);
    // These store types name a file (as types 2 and 4 do for key stores); its bytes replace both
    // the raw array and the string used below.
    if (n == 6 || n == 8 || n == 13 || n == 14 || n == 16 || n == 18 || n == 21) {
      // From here on both `array` and `s` hold the file contents, not the path.
      array = CertificateUtil.readFileBytes(s);
      s = TextCodec.bytesToString(array);
    }
    // Empty text loads nothing and raises no error, so `certificates` and `keyPair` stay as they
    // were.
    if (TextCodec.isNullOrEmpty(s)) {
      return;
    }
    boolean b = false;
    // For these types `b` is set, so the data never goes through the PEM scan and reaches its
    // type-specific branch directly.
    if (n == 18 || n == 19 || n == 16 || n == 17 || n == 14 || n == 15 || n == 21 || n == 22) {
      b = true;
    }
    // Single-line data for the other types is trimmed. If CertificateUtil.isSimpleList rejects it,
    // the PEM scan is skipped as well; data containing a newline is always scanned.
    if (!b && !s.contains("\n")) {
      final String trimLine = CertificateUtil.trimLine(s);
      if (trimLine.length() > 0) {
        s = trimLine;
      }
      if (!CertificateUtil.isSimpleList(s, new Vector(), new Vector(), new Vector())) {
        b = true;
      }
    }
    // The count before loading shows whether this call added any certificate; the self-signed step
    // at the end depends on it.
    final int size = this.certificates.size();
    RegexCursor match;
    if (b) {
      // The PEM pattern is not applied here; the cursor is built over an empty string.
      match = new RegexCursor("", null);
    }
    else {
      match = CertificateUtil.pemPattern.matcher(s);
    }
    if (match.hasMatch()) {
      do {
        // Group roles follow from their use below: group 3 is compared with CERTIFICATE, group 5
        // is the format label given to decodeKeyPair, group 7 is the PUBLIC/PRIVATE kind, group 8
        // is header text and group 9 is the encoded body.
        final String group = match.group(0);
        String group2 = match.group(3);
        String group3 = match.group(5);
        String s2 = match.group(7);
        final String group4 = match.group(8);
        final String group5 = match.group(9);
        // A block with an empty group 3 has no certificate label. Types 10 and 13 read it as an
        // SSH2 block; for example group 7 "PUBLIC" gives the label "SSH2 PUBLIC". Types 6 to 9
        // reject it. The kind is then chosen from the password: any non-empty password means
        // PRIVATE.
        if (group2 == null || group2.length() == 0) {
          switch (n) {
            case 10:
            case 13: {
              group3 = "SSH2 " + s2;
              break;
            }
            case 6:
            case 7:
            case 8:
            case 9: {
              throw new SqlException(271, "Cannot open certificate store: public key encoding method is unknown.");
            }
          }
          if (this.password != null && this.password.length() > 0) {
            s2 = "PRIVATE";
          }
          else {
            s2 = "PUBLIC";
          }
        }
        // A certificate block adds one entry; a file with several CERTIFICATE blocks adds one
        // entry per block.
        if (group2 != null && group2.equalsIgnoreCase("CERTIFICATE")) {
          final FileHashes fileHashes = new FileHashes();
          fileHashes.source = parseCertificate(CertificateUtil.decodeEncoded(TextCodec.stringToPlatformBytes(group5)));
          fileHashes.text = getSubjectName(fileHashes.source);
          this.certificates.add(fileHashes);
        }
        else {
          // For a public key block the whole matched text, armor included, is kept, so findEntry
          // later reports this key. Each key block replaces `keyPair`, so the last key block in
          // the data is the one kept.
          if (TextCodec.equalsIgnoreCaseStr(s2, "PUBLIC")) {
            this.publicKeyBytes = TextCodec.stringToPlatformBytes(group);
          }
          this.keyPair = parseKeyPair(group5, this.password, group4, s2, group3, this.provider);
        }
      } while (match.find());
    }
    else if (n == 8 || n == 9) {
      // No PEM block matched, so the whole data is decoded as one certificate; a parse failure is
      // rethrown with its cause attached.
      try {
        final FileHashes fileHashes2 = new FileHashes();
        fileHashes2.source = parseCertificate(CertificateUtil.decodeEncoded(array));
        fileHashes2.text = getSubjectName(fileHashes2.source);
        this.certificates.add(fileHashes2);
      }
      catch (SqlException cause) {
        throw new SqlException(cause, 271, "Invalid certificate.");
      }
    }
    else if (n == 13 || n == 10) {
      // When the SSH pattern matches, group 6 supplies the key bytes; otherwise the whole data is
      // used as is. Either way the same bytes become `publicKeyBytes`.
      final RegexCursor match2 = CertificateUtil.sshPattern.matcher(s);
      if (match2.hasMatch()) {
        array = TextCodec.stringToUtf8Bytes(match2.group(6));
      }
      this.publicKeyBytes = array;
      this.keyPair = decodeKeyPair(array, "", "", "PUBLIC", "SSH2 PUBLIC", this.provider);
    }
    else if (n == 14 || n == 15) {
      final KeyMaterial keyMaterial = new KeyMaterial();
      // The password is applied while the PEM key material is read.
      CertificateUtil.loadFromPem(keyMaterial, s, this.password);
      this.keyPair = CertificateUtil.buildKeyHolder(keyMaterial, this.provider);
    }
    else if (n == 16 || n == 17) {
      // Only XML naming one of these three elements is parsed; anything else is rejected before
      // the DOM is built.
      if (s.indexOf("DSAKeyValue") < 0 && s.indexOf("RSAKeyValue") < 0 && s.indexOf("X509Data") < 0) {
        throw new SqlException(271, "Cannot open certificate store: XML encoding method is unknown.");
      }
      final XmlPathReader xmlPathReader = new XmlPathReader(null, new Object());
      xmlPathReader.setBuildDom(true);
      xmlPathReader.feedString(s);
      final Vector<KeyHolder> vector2 = new Vector<KeyHolder>();
      collectKeysFromXml(xmlPathReader.rootNode, this.provider, this.certificates, vector2);
      // The XML is also rejected when the walk found neither a certificate nor a key.
      if (this.certificates.size() <= 0 && vector2.size() <= 0) {
        throw new SqlException(271, "Cannot open certificate store: XML encoding method is unknown.");
      }
      if (vector2.size() > 0) {
        // When the XML holds several keys, only the first one found in document order is kept.
        this.keyPair = vector2.get(0);
      }
    }
    else if (n == 19 || n == 18) {
      final KeyMaterial keyMaterial2 = new KeyMaterial();
      CertificateUtil.parseTextKey(keyMaterial2, s);
      this.attributes = keyMaterial2.properties;
      // When hasKeyData reports false, a PEM "PUBLIC KEY" block is built from the material so
      // findEntry can report the public key.
      if (!keyMaterial2.hasKeyData()) {
        this.publicKeyBytes = TextCodec.encodePem(CertificateUtil.encodeKeyMaterial(keyMaterial2), "PUBLIC KEY");
      }
      this.keyPair = CertificateUtil.buildKeyHolder(keyMaterial2, this.provider);
    }
    else if (n == 7 || n == 6) {
      try {
        final FileHashes fileHashes3 = new FileHashes();
        // The decoded data must be a single certificate; on failure the store-level message
        // replaces the parser's.
        fileHashes3.source = parseCertificate(CertificateUtil.decodeEncoded(array));
        fileHashes3.text = getSubjectName(fileHashes3.source);
        this.certificates.add(fileHashes3);
      }
      catch (SqlException cause2) {
        throw new SqlException(271, "Cannot open certificate store: could not read store data.");
      }
    }
    else if (n != 20) {
      // The data is opened with the store password and must contain a key entry. Every certificate
      // it lists is added with its subject. Any SqlException in this block, the missing-key one
      // included, comes out as the BCFKS message.
      if (n == 22 || n == 21) {
        try {
          (this.bcfksStore = new CertificateSelector()).setDataWithPassword(array, this.password);
          if (this.bcfksStore.getKeyEntry() == null) {
            throw new SqlException("Invalid BCFKS certificate data");
          }
          final Vector certificates = this.bcfksStore.getCertificates();
          for (int i = 0; i < certificates.size(); ++i) {
            final EncodedKeyHolder encodedKeyHolder = (EncodedKeyHolder)certificates.get(i);
            final FileHashes fileHashes4 = new FileHashes();
            fileHashes4.source = encodedKeyHolder.info;
            fileHashes4.text = getSubjectName(encodedKeyHolder.info);
            this.certificates.add(fileHashes4);
          }
        }
        catch (SqlException cause3) {
          throw new SqlException(271, "Cannot open certificate store: Invalid BCFKS certificate data.");
        }
      }
      else {
        // Any store type without a branch above ends here.
        throw new SqlException(271, "Cannot open certificate store: could not read store data.");
      }
    }
    else {
      throw new SqlException(702, "PKCS#11 store type is not supported in Java");
    }
    // A private key without any certificate gets a generated self-signed certificate.
    if (this.certificates.size() == size && this.keyPair != null && this.keyPair.getPrivateKey() != null) {
      final FileHashes fileHashes5 = new FileHashes();
      fileHashes5.source = createSelfSigned(this.keyPair);
      TextCodec.encodeBase64String(this.getCertificateBytes(fileHashes5.source));
      fileHashes5.text = getSubjectName(fileHashes5.source);
      // `computed` marks the certificate as generated; findEntry reports it through setEnabled.
      fileHashes5.computed = true;
      this.certificates.add(fileHashes5);
    }
  }

  /**
   * The subject is "CN=pem_key_" plus a random UUID, so each call produces a different subject. A
   * ProviderException from certificate creation is wrapped as SqlException.
   */
  private static Asn1Object createSelfSigned(final KeyHolder keyHolder) {
    final Asn1Object asn1Object = new Asn1Object();
    final KeyMaterial keyMaterial = new KeyMaterial();
    CertificateUtil.setKeyHolder(keyMaterial, keyHolder);
    try {
      asn1Object.certificate = CertificateUtil.createSelfSignedCert(keyMaterial, "CN=pem_key_" + TextCodec.randomUuid(), 1, 0, 365, null, null, "SHA1");
    }
    catch (ProviderException cause) {
      throw new SqlException(cause);
    }
    return asn1Object;
  }

  /**
   * Parses DER-decoded certificate bytes into an Asn1Object; parse errors propagate to the caller.
   */
  private static Asn1Object parseCertificate(final byte[] array) {
    final Asn1Object asn1Object = new Asn1Object();
    asn1Object.parse(array);
    return asn1Object;
  }

  /**
   * Walks the XML tree depth first. A certificate is collected from the first X509Certificate
   * child of each X509Data element, and a key is built from the base64 children of each
   * RSAKeyValue or DSAKeyValue element. Elements that match one of these names are not descended
   * into; all others are searched recursively. Child names not listed are ignored, and missing
   * ones leave the matching key field unset.
   */
  private static void collectKeysFromXml(final XmlElement xmlElement, final String s, final Vector vector, final Vector vector2) {
    if (xmlElement == null) {
      return;
    }
    if (xmlElement.matchesName("X509Data")) {
      final XmlElement child = xmlElement.findChild("X509Certificate");
      if (child != null) {
        final FileHashes fileHashes = new FileHashes();
        fileHashes.source = parseCertificate(TextCodec.decodeBase64Latin1(child.getText()));
        fileHashes.text = getSubjectName(fileHashes.source);
        vector.add(fileHashes);
      }
    }
    else if (xmlElement.matchesName("RSAKeyValue")) {
      final KeyMaterial keyMaterial = new KeyMaterial();
      // Key type 1 is RSA; the same code appears as getKeySize on RSA holders when keys are
      // encoded.
      keyMaterial.keyType = 1;
      for (int i = 0; i < xmlElement.getSize(); ++i) {
        final XmlElement childAt = xmlElement.getChildAt(i);
        if (childAt.matchesName("Modulus")) {
          keyMaterial.rsa.modulus = TextCodec.decodeBase64Latin1(childAt.getText());
        }
        else if (childAt.matchesName("Exponent")) {
          keyMaterial.rsa.publicExponent = TextCodec.decodeBase64Latin1(childAt.getText());
        }
        else if (childAt.matchesName("D")) {
          keyMaterial.rsa.privateExponent = TextCodec.decodeBase64Latin1(childAt.getText());
        }
        else if (childAt.matchesName("P")) {
          keyMaterial.rsa.prime1 = TextCodec.decodeBase64Latin1(childAt.getText());
        }
        else if (childAt.matchesName("Q")) {
          keyMaterial.rsa.prime2 = TextCodec.decodeBase64Latin1(childAt.getText());
        }
        else if (childAt.matchesName("InverseQ")) {
          keyMaterial.rsa.coefficient = TextCodec.decodeBase64Latin1(childAt.getText());
        }
      }
      vector2.add(CertificateUtil.buildKeyHolder(keyMaterial, s));
    }
    else if (xmlElement.matchesName("DSAKeyValue")) {
      final KeyMaterial keyMaterial2 = new KeyMaterial();
      // Key type 2 is DSA, matching the DSA branch of the OpenSSH encoder.
      keyMaterial2.keyType = 2;
      for (int j = 0; j < xmlElement.getSize(); ++j) {
        final XmlElement childAt2 = xmlElement.getChildAt(j);
        if (childAt2.matchesName("P")) {
          keyMaterial2.dsa.prime = TextCodec.decodeBase64Latin1(childAt2.getText());
        }
        else if (childAt2.matchesName("Q")) {
          keyMaterial2.dsa.subprime = TextCodec.decodeBase64Latin1(childAt2.getText());
        }
        else if (childAt2.matchesName("G")) {
          keyMaterial2.dsa.generator = TextCodec.decodeBase64Latin1(childAt2.getText());
        }
        else if (childAt2.matchesName("Y")) {
          keyMaterial2.dsa.publicValue = TextCodec.decodeBase64Latin1(childAt2.getText());
        }
        else if (childAt2.matchesName("X")) {
          keyMaterial2.dsa.privateValue = TextCodec.decodeBase64Latin1(childAt2.getText());
        }
      }
      vector2.add(CertificateUtil.buildKeyHolder(keyMaterial2, s));
    }
    else {
      for (int k = 0; k < xmlElement.getSize(); ++k) {
        collectKeysFromXml(xmlElement.getChildAt(k), s, vector, vector2);
      }
    }
  }

  /**
   * Turns the PEM body text into bytes and decodes it with the same arguments.
   */
  private static KeyHolder parseKeyPair(final String s, final String s2, final String s3, final String s4, final String s5, final String s6) {
    return decodeKeyPair(TextCodec.stringToPlatformBytes(s), s2, s3, s4, s5, s6);
  }

  /**
   * `array` is the encoded body, `s` the PEM header text, `anotherString` the PUBLIC/PRIVATE kind
   * and `anotherString2` the block label. The SSH2 labels are checked before the kind. For private
   * keys, a block without DEK-Info and labelled PRIVATE or ENCRYPTED PRIVATE goes straight to
   * parsePrivateKey, and OPENSSH PRIVATE goes to decodeOpenSshKey. Every other private label is
   * first decrypted with the cipher and IV taken from DEK-Info.
   */
  private static KeyHolder decodeKeyPair(final byte[] array, final String password, final String s, final String anotherString, final String anotherString2, final String s2) {
    final boolean b = anotherString != null && anotherString.equalsIgnoreCase("PRIVATE");
    KeyHolder keyHolder = null;
    byte[] array2 = null;
    String substring = null;
    final KeyMaterial keyMaterial2 = new KeyMaterial();
    if (s != null && s.length() > 0) {
      // Reads "Name: value" header lines; DEK-Info gives the cipher and IV.
      for (int n = 0; s.indexOf(':', n) > 0; ++n) {
        // Each pass reads one header. The loop ends once no ':' remains after the current
        // position.
        String string = "";
        String string2 = "";
        while (s.charAt(n) != ':') {
          string += s.charAt(n);
          ++n;
        }
        while (s.charAt(n) == ':' || s.charAt(n) == ' ') {
          ++n;
        }
        while (s.charAt(n) != '\r' && s.charAt(n) != '\n') {
          if (s.charAt(n) == '\\' && s.length() > n + 1 && (s.charAt(n + 1) == '\n' || s.charAt(n + 1) == '\r')) {
            while (s.charAt(n) != '\n') {
              ++n;
            }
            ++n;
          }
          string2 += s.charAt(n);
          ++n;
        }
        while (s.charAt(n) == ' ' || s.charAt(n) == '\r' || s.charAt(n) != '\n') {
          ++n;
        }
        string.trim();
        string2.trim();
        if (!string.equalsIgnoreCase("DEK-Info")) {
          continue;
        }
        // The value is split at commas: the first part is the cipher name and the second the IV,
        // converted by transformBytes. For example "AES-128-CBC,0A1B..." yields the cipher name
        // "AES-128-CBC".
        final String[] splitStringTrim = TextCodec.splitStringTrim(string2, ",", true);
        substring = splitStringTrim[0];
        array2 = TextCodec.transformBytes(8, TextCodec.stringToPlatformBytes(splitStringTrim[1]));
      }
    }
    if (anotherString2.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE")) {
      CertificateUtil.parseSshEncrypted(keyMaterial2, array, password);
      keyHolder = CertificateUtil.buildKeyHolder(keyMaterial2, s2);
    }
    else if (anotherString2.equalsIgnoreCase("SSH2 PUBLIC")) {
      CertificateUtil.parseSshPublic(keyMaterial2, array);
      keyHolder = CertificateUtil.buildKeyHolder(keyMaterial2, s2);
    }
    else if (b) {
      // The body is decoded before any branch, so every private key path gets binary data.
      final byte[] decodeEncoded = CertificateUtil.decodeEncoded(array);
      if (substring == null && array2 == null && (anotherString2.equalsIgnoreCase("ENCRYPTED PRIVATE") || anotherString2.equalsIgnoreCase("PRIVATE"))) {
        CertificateUtil.parsePrivateKey(keyMaterial2, decodeEncoded, false, anotherString2.equalsIgnoreCase("ENCRYPTED PRIVATE"), password);
        keyHolder = CertificateUtil.buildKeyHolder(keyMaterial2, s2);
      }
      else if (anotherString2.equalsIgnoreCase("OPENSSH PRIVATE")) {
        keyHolder = decodeOpenSshKey(decodeEncoded, password, s2);
      }
      else {
        // decryptPem receives the DEK-Info cipher and IV, which are null when the block had no
        // such header.
        final byte[] decryptPem = CertificateUtil.decryptPem(decodeEncoded, password, substring, array2, false);
        // The label picks the DER layout: RSA gives 1, DSA 2 and EC 3; any other label leaves 0.
        int n2 = 0;
        if (anotherString2.equalsIgnoreCase("RSA PRIVATE")) {
          n2 = 1;
        }
        else if (anotherString2.equalsIgnoreCase("DSA PRIVATE")) {
          n2 = 2;
        }
        else if (anotherString2.equalsIgnoreCase("EC PRIVATE")) {
          n2 = 3;
        }
        try {
          CertificateUtil.parseDerKey(keyMaterial2, n2, decryptPem);
        }
        catch (SqlException ex) {
          // Any parse error after decryption is reported as a wrong password, since bad decryption
          // output cannot be told apart from a malformed key.
          throw new SqlException(280, "Error decoding key: Password was incorrect.");
        }
        keyHolder = CertificateUtil.buildKeyHolder(keyMaterial2, s2);
      }
    }
    else {
      // The public body is wrapped again in PEM armor named after its label, and parsePublicPem
      // reads it back. A label matching none of the four cases leaves the text empty.
      String bytesToString = "";
      if (anotherString2.equalsIgnoreCase("RSA PUBLIC")) {
        bytesToString = TextCodec.bytesToString(TextCodec.encodePem(array, "RSA PUBLIC KEY"));
      }
      else if (anotherString2.equalsIgnoreCase("DSA PUBLIC")) {
        bytesToString = TextCodec.bytesToString(TextCodec.encodePem(array, "DSA PUBLIC KEY"));
      }
      else if (anotherString2.equalsIgnoreCase("EC PUBLIC")) {
        bytesToString = TextCodec.bytesToString(TextCodec.encodePem(array, "EC PUBLIC KEY"));
      }
      else if (anotherString2.equalsIgnoreCase("PUBLIC")) {
        bytesToString = TextCodec.bytesToString(TextCodec.encodePem(array, "PUBLIC KEY"));
      }
      CertificateUtil.parsePublicPem(keyMaterial2, bytesToString);
      keyHolder = CertificateUtil.buildKeyHolder(keyMaterial2, s2);
    }
    // Reached when buildKeyHolder produced no holder for the parsed material.
    if (keyHolder == null) {
      throw new SqlException(271, "Cannot open certificate store: the private key format is unknown.");
    }
    return keyHolder;
  }

  @Override
  public Hashtable getEntries() {
    return this.attributes;
  }

  // Derives the 32-byte key and the 16-byte IV used to encrypt an OpenSSH private key.
  static void bcryptPbkdf(final String password, final String s, final byte[] array, final int n, final byte[] array2, final byte[] array3) throws ProviderException {
    // FIPS mode is checked before the KDF name, so it rejects even a non-bcrypt request. Any KDF
    // name other than bcrypt returns at once and leaves both output arrays unchanged. `array` is
    // the salt, `n` the round count, and `array2` and `array3` receive the key and IV.
    if (Constants.fipsMode) {
      throw new ProviderException("OpenSSH formatted keys are not supported in FIPS compliance mode.");
    }
    if (!TextCodec.equalsIgnoreCaseStr(s, "bcrypt")) {
      return;
    }
    // The output is 48 bytes: 32 for the key, then 16 for the IV.
    final byte[] b = new byte[48];
    final byte[] array4 = new byte[32];
    final byte[] b2 = new byte[32];
    final int n2 = 48;
    // With 48 output bytes and 32-byte bcrypt blocks, n3 = (48+31)/32 = 2 blocks and n4 =
    // (48+2-1)/2 = 24 bytes are taken from each block.
    final int n3 = (n2 + 32 - 1) / 32;
    final int n4 = (n2 + n3 - 1) / n3;
    final int n5 = n2;
    final AbstractDigest mac = CryptoUtil2.createMac("sha512");
    mac.reset();
    final byte[] stringToPlatformBytes = TextCodec.stringToPlatformBytes(password);
    // The password is hashed once with SHA-512; that hash is the first bcrypt input in every
    // round.
    mac.decodeBlock(stringToPlatformBytes, 0, stringToPlatformBytes.length);
    final byte[] finishMac = CryptoUtil2.finishMac(mac);
    // Each block hashes the salt followed by a four-byte big-endian block counter that starts at
    // 1.
    final byte[] b3 = new byte[array.length + 4];
    PlatformUtils.copyBytes(array, 0, b3, 0, array.length);
    int n6 = 1;
    int n7 = n2;
    while (n7 > 0) {
      b3[array.length] = (byte)((n6 & 0xFF000000) >> 24);
      b3[array.length + 1] = (byte)((n6 & 0xFF0000) >> 16);
      b3[array.length + 2] = (byte)((n6 & 0xFF00) >> 8);
      b3[array.length + 3] = (byte)(n6 & 0xFF);
      mac.reset();
      mac.decodeBlock(b3, 0, b3.length);
      final byte[] finishMac2 = CryptoUtil2.finishMac(mac);
      new com.jcraft.jsch.jbcrypt.BCrypt().hash(finishMac, finishMac2, array4);
      System.arraycopy(array4, 0, b2, 0, b2.length);
      // Each further round hashes the previous round's output, runs bcrypt on it and XORs the
      // result into the block, so `n` rounds give n-1 extra passes. With n of 1 or less the block
      // is the first bcrypt output alone.
      for (int i = 1; i < n; ++i) {
        mac.reset();
        mac.decodeBlock(b2, 0, b2.length);
        final byte[] finishMac3 = CryptoUtil2.finishMac(mac);
        new com.jcraft.jsch.jbcrypt.BCrypt().hash(finishMac, finishMac3, b2);
        for (int j = 0; j < 32; ++j) {
          final byte[] array5 = array4;
          final int n8 = j;
          array5[n8] ^= b2[j];
        }
      }
      int min = n4;
      int n9 = n4;
      if (min > n7) {
        min = n7;
      }
      // Block bytes are interleaved: byte k of block c goes to position k*2 + (c-1). Block 1 fills
      // positions 0, 2, ... 46 and block 2 fills 1, 3, ... 47, leaving n7 at 48, then 24, then 0.
      for (int k = 0; k < min; ++k) {
        final int n10 = k * n3 + (n6 - 1);
        if (n10 >= n5) {
          n9 = k;
          break;
        }
        b[n10] = array4[k];
      }
      n7 -= n9;
      ++n6;
    }
    // The first 32 bytes become the key and the bytes from offset 32 become the IV, so array2 must
    // hold at most 32 bytes and array3 at most 16.
    System.arraycopy(b, 0, array2, 0, array2.length);
    System.arraycopy(b, 32, array3, 0, array3.length);
  }

  /**
   * Passes the decoded body and password to the OpenSSH parser, then builds the holder for the
   * given provider.
   */
  private static KeyHolder decodeOpenSshKey(final byte[] array, final String s, final String anotherString) {
    final KeyMaterial keyMaterial = new KeyMaterial();
    CertificateUtil.parseOpenSshData(keyMaterial, array, s);
    return CertificateUtil.buildKeyHolder(keyMaterial, anotherString);
  }

  /**
   * `s` is the password and `s2` the comment stored with the key. Encryption is aes256-cbc with 16
   * bcrypt rounds.
   */
  public static byte[] encodeOpenSshKey(final KeyHolder keyHolder, final String s, final String s2) {
    return encodeOpenSshKeyWithCipher(keyHolder, s, s2, "aes256-cbc", 16);
  }

  /**
   * `password` selects encryption, `s` is the comment, `s2` the cipher and `n` the bcrypt round
   * count. The result is the raw binary key structure, with no PEM armor added here.
   */
  public static byte[] encodeOpenSshKeyWithCipher(final KeyHolder keyHolder, final String password, final String s, String s2, int n) {
    String s3 = "bcrypt";
    // A round count of zero or less falls back to 16.
    if (n <= 0) {
      n = 16;
    }
    // An empty password writes an unencrypted key with cipher and KDF both "none". With a
    // password, an empty cipher means aes256-cbc and any other cipher name is rejected, "none"
    // included.
    if (TextCodec.isNullOrEmpty(password)) {
      s2 = "none";
      s3 = "none";
    }
    else if (TextCodec.isNullOrEmpty(s2)) {
      s2 = "aes256-cbc";
    }
    else if (!TextCodec.equalsIgnoreCaseStr(s2, "aes256-cbc")) {
      throw new SqlException(283, "Cannot encode certificate: unsupported encryption algorithm " + s2);
    }
    // Key and IV buffers sized for AES-256-CBC, filled by bcryptPbkdf. The 16-byte block size also
    // drives the padding of unencrypted keys.
    final byte[] b = new byte[32];
    final byte[] b2 = new byte[16];
    final int n2 = 16;
    final PacketBuffer packetBuffer = new PacketBuffer();
    // The outer layout is magic, cipher name, KDF name, KDF options, key count, public key blob
    // and private section, in that order.
    packetBuffer.writeNullTerminatedString("openssh-key-v1");
    packetBuffer.writeLengthPrefixedString(s2);
    packetBuffer.writeLengthPrefixedString(s3);
    try {
      if (TextCodec.equalsIgnoreCaseStr(s3, "bcrypt")) {
        // A fresh random 16-byte salt is drawn each time, so encoding the same key twice gives
        // different output. The salt and round count are written together as one length-prefixed
        // KDF options field.
        final byte[] b3 = new byte[16];
        CryptoUtil2.fillRandom(b3);
        bcryptPbkdf(password, s3, b3, n, b, b2);
        final PacketBuffer packetBuffer2 = new PacketBuffer();
        packetBuffer2.writeLengthPrefixedBytes(b3);
        packetBuffer2.writeInt(n);
        packetBuffer.writeLengthPrefixedBytes(packetBuffer2.toByteArray());
      }
      else if (TextCodec.equalsIgnoreCaseStr(s3, "none")) {
        // Unencrypted keys carry an empty KDF options string.
        packetBuffer.writeLengthPrefixedString("");
      }
      packetBuffer.writeInt(1);
      // The same random value is written twice as the two check integers; a reader compares them
      // after decryption.
      final int nextInt = new Random().nextInt();
      final PacketBuffer packetBuffer3 = new PacketBuffer();
      final PacketBuffer packetBuffer4 = new PacketBuffer();
      packetBuffer4.writeInt(nextInt);
      packetBuffer4.writeInt(nextInt);
      final int keySize = keyHolder.getKeySize();
      if (keySize == 1) {
        final RsaKeyPair rsaKey = (RsaKeyPair)keyHolder;
        // The public blob holds e then n, while the private section below holds n, e, d, the CRT
        // coefficient, p and q. BigInteger.toByteArray gives the two's-complement form with a
        // leading zero byte when the top bit is set.
        packetBuffer3.writeLengthPrefixedString("ssh-rsa");
        packetBuffer3.writeLengthPrefixedBytes(rsaKey.publicExponent.toByteArray());
        packetBuffer3.writeLengthPrefixedBytes(rsaKey.modulus.toByteArray());
        packetBuffer.writeLengthPrefixedBytes(packetBuffer3.toByteArray());
        packetBuffer4.writeLengthPrefixedString("ssh-rsa");
        packetBuffer4.writeLengthPrefixedBytes(rsaKey.modulus.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(rsaKey.publicExponent.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(rsaKey.privateExponent.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(rsaKey.crtCoefficient.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(rsaKey.primeP.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(rsaKey.primeQ.toByteArray());
      }
      else if (keySize == 2) {
        packetBuffer3.writeLengthPrefixedString("ssh-dss");
        final DsaKeyPair dsaKey = (DsaKeyPair)keyHolder;
        packetBuffer3.writeLengthPrefixedBytes(dsaKey.p.toByteArray());
        packetBuffer3.writeLengthPrefixedBytes(dsaKey.q.toByteArray());
        packetBuffer3.writeLengthPrefixedBytes(dsaKey.g.toByteArray());
        packetBuffer3.writeLengthPrefixedBytes(dsaKey.y.toByteArray());
        packetBuffer.writeLengthPrefixedBytes(packetBuffer3.toByteArray());
        packetBuffer4.writeLengthPrefixedString("ssh-dss");
        packetBuffer4.writeLengthPrefixedBytes(dsaKey.p.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(dsaKey.q.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(dsaKey.g.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(dsaKey.y.toByteArray());
        packetBuffer4.writeLengthPrefixedBytes(dsaKey.x.toByteArray());
      }
      else if (keySize == 3) {
        final EcKeyData ecKeyData = (EcKeyData)keyHolder;
        // Curve ids 0, 1 and 2 map to nistp256, nistp384 and nistp521; any other id throws.
        final int curveId = ecKeyData.curveId;
        String s4;
        if (curveId == 0) {
          packetBuffer3.writeLengthPrefixedString("ecdsa-sha2-nistp256");
          packetBuffer4.writeLengthPrefixedString("ecdsa-sha2-nistp256");
          s4 = "nistp256";
        }
        else if (curveId == 1) {
          packetBuffer3.writeLengthPrefixedString("ecdsa-sha2-nistp384");
          packetBuffer4.writeLengthPrefixedString("ecdsa-sha2-nistp384");
          s4 = "nistp384";
        }
        else {
          if (curveId != 2) {
            throw new SqlException(283, "Unsupported algorithm.");
          }
          packetBuffer3.writeLengthPrefixedString("ecdsa-sha2-nistp521");
          packetBuffer4.writeLengthPrefixedString("ecdsa-sha2-nistp521");
          s4 = "nistp521";
        }
        final CurveKeyPair curveKeyPair = new CurveKeyPair();
        curveKeyPair.curveCode = curveId;
        // Both coordinates are padded or trimmed to the curve's key length before the point is
        // encoded.
        curveKeyPair.pointX = CurveKeyPair.padOrTrim(ecKeyData.publicX.toByteArray(), curveKeyPair.getKeyLength());
        curveKeyPair.pointY = CurveKeyPair.padOrTrim(ecKeyData.publicY.toByteArray(), curveKeyPair.getKeyLength());
        final byte[] encode = curveKeyPair.encode(false);
        packetBuffer3.writeLengthPrefixedString(s4);
        packetBuffer3.writeLengthPrefixedBytes(encode);
        packetBuffer.writeLengthPrefixedBytes(packetBuffer3.toByteArray());
        packetBuffer4.writeLengthPrefixedString(s4);
        packetBuffer4.writeLengthPrefixedBytes(encode);
        packetBuffer4.writeLengthPrefixedBytes(ecKeyData.privateKey2.toByteArray());
      }
      else {
        if (keySize != 4) {
          throw new SqlException("Unsupported key algorithm.");
        }
        final EdDsaKey edDsaKey = (EdDsaKey)keyHolder;
        final byte[] rawBytes = edDsaKey.publicBytes;
        String s5;
        // Curve id 3 gives ssh-ed25519; every other id gives ssh-ed448.
        if (edDsaKey.curveId == 3) {
          s5 = "ssh-ed25519";
        }
        else {
          s5 = "ssh-ed448";
        }
        packetBuffer3.writeLengthPrefixedString(s5);
        packetBuffer3.writeLengthPrefixedBytes(rawBytes);
        packetBuffer.writeLengthPrefixedBytes(packetBuffer3.toByteArray());
        final byte[] rawBytes2 = edDsaKey.privateBytes;
        final PacketBuffer packetBuffer5 = new PacketBuffer();
        packetBuffer5.writeLengthPrefixedString(s5);
        packetBuffer5.writeLengthPrefixedBytes(rawBytes);
        // The private field is the private bytes followed by the public bytes.
        final byte[] array = new byte[rawBytes2.length + rawBytes.length];
        System.arraycopy(rawBytes2, 0, array, 0, rawBytes2.length);
        System.arraycopy(rawBytes, 0, array, rawBytes2.length, rawBytes.length);
        packetBuffer5.writeLengthPrefixedBytes(array);
        // writeBytes adds the nested buffer's fields inline, not as one length-prefixed field, so
        // they sit directly after the check integers.
        packetBuffer4.writeBytes(packetBuffer5.toByteArray());
      }
      // The comment ends the private section, followed only by padding.
      packetBuffer4.writeLengthPrefixedString(s);
      // Pads the private section to the cipher block size with 1, 2, 3, ...
      int n3 = n2 - packetBuffer4.getLength() % n2;
      // Example: a 83-byte section gets 16 - 83 % 16 = 13 padding bytes, 1 to 13. A section
      // already a multiple of 16 gets a full 16 bytes, so padding is never empty.
      final byte[] array2 = new byte[n3];
      while (--n3 >= 0) {
        array2[n3] = (byte)(n3 + 1);
      }
      packetBuffer4.writeBytes(array2);
      byte[] array3 = packetBuffer4.toByteArray();
      if (TextCodec.equalsIgnoreCaseStr(s2, "aes256-cbc")) {
        // Only the private section is encrypted, using the key and IV from bcryptPbkdf; the public
        // blob stays readable.
        final CipherAlgorithm symmetricCipher = CryptoFactory.createSymmetric("aes");
        CryptoUtil2.setCipherSetting(symmetricCipher, 1);
        CryptoUtil2.setCipherOption(symmetricCipher, 1);
        final StreamTransform2 encryptor = symmetricCipher.newEncryptor(b, b2);
        try {
          array3 = encryptor.decodeBlock(array3, 0, array3.length);
        }
        catch (Exception cause) {
          throw new SqlException(283, SqlException.getMessageText(cause));
        }
      }
      // The private section is written length-prefixed whether or not it was encrypted.
      packetBuffer.writeLengthPrefixedBytes(array3);
    }
    catch (ProviderException cause2) {
      throw new SqlException(271, "Failed to encode OpenSSH private key: " + SqlException.getMessageText(cause2));
    }
    return packetBuffer.toByteArray();
  }

  /**
   * Finds a certificate by a hex thumbprint.
   */
  @Override
  public InterchangeHeader lookup(final String s) {
    return this.findEntry("", "", "", null, s);
  }

  /**
   * Finds a certificate by issuer name and serial number.
   */
  @Override
  public InterchangeHeader lookupText(final String s, final String s2) {
    return this.findEntry(s, s2, "", null, null);
  }

  /**
   * Finds a certificate by subject text or by its exact encoded bytes.
   */
  @Override
  public InterchangeHeader lookupBytes(final String s, final byte[] array) {
    return this.findEntry("", "", s, array, null);
  }

  /**
   * Criteria are used in this order: thumbprint, then issuer plus serial when both are non-empty,
   * then subject and bytes. The subject and bytes branch reads `s3`, so callers pass an empty
   * string, not null, when they have no subject.
   */
  protected InterchangeHeader findEntry(final String s, final String s2, final String s3, final byte[] array, String lowerCase) {
    FileHashes fileHashes = null;
    if (lowerCase != null) {
      lowerCase = lowerCase.toLowerCase();
    }
    for (int i = 0; i < this.certificates.size(); ++i) {
      final FileHashes fileHashes2 = (FileHashes)this.certificates.get(i);
      if (lowerCase != null && lowerCase.length() > 0) {
        String sha256 = "";
        // The hex length picks the hash: 32 characters is MD5, 40 SHA-1 and 64 SHA-256; any other
        // length throws. The input is lowercased first.
        if (lowerCase.length() == 32) {
          sha256 = fileHashes2.getMd5();
        }
        else if (lowerCase.length() == 40) {
          sha256 = fileHashes2.getSha1();
        }
        else {
          if (lowerCase.length() != 64) {
            throw new SqlException(272, "Unsupported thumbprint hash algorithm.");
          }
          sha256 = fileHashes2.getSha256();
        }
        if (sha256.equals(lowerCase)) {
          fileHashes = fileHashes2;
          break;
        }
      }
      else if (s.length() > 0 && s2.length() > 0) {
        final String issuerName = getIssuerName(fileHashes2.source);
        final String serialNumberHex = getSerialNumberHex(fileHashes2.source);
        // The serial is compared without regard to case. There is no break, so the last matching
        // entry wins.
        if (issuerName.equals(s) && serialNumberHex.toUpperCase().equals(s2.toUpperCase())) {
          fileHashes = fileHashes2;
        }
      }
      else {
        final String subjectName = getSubjectName(fileHashes2.source);
        // "*" takes the first entry.
        if (s3.equals("*")) {
          fileHashes = fileHashes2;
          break;
        }
        // An exact or normalized subject match takes the entry and stops the scan.
        if (TextCodec.equalsIgnoreCaseStr(subjectName, s3) || TextCodec.equalsIgnoreCaseStr(CertificateUtil.normalizeName(subjectName), CertificateUtil.normalizeName(s3))) {
          fileHashes = fileHashes2;
          break;
        }
        // A substring match is kept only when no entry was chosen earlier. For subjects "CN=alpha
        // test" then "CN=alpha" and the search "CN=alpha", the first entry is held as a substring
        // match until the exact match on the second replaces it.
        if (fileHashes == null && (subjectName.toLowerCase().indexOf(s3.toLowerCase()) > -1 || CertificateUtil.normalizeName(subjectName).toLowerCase().indexOf(CertificateUtil.normalizeName(s3.toLowerCase())) > -1)) {
          fileHashes = fileHashes2;
        }
        // An exact byte match replaces whatever was chosen before, but the scan goes on.
        if (TextCodec.bytesEqual(array, this.getCertificateBytes(fileHashes2.source))) {
          fileHashes = fileHashes2;
        }
      }
    }
    final InterchangeHeader interchangeHeader = new InterchangeHeader();
    // A loaded public key takes priority over any matched certificate. The algorithm name comes
    // from getKeySize codes 1 to 4.
    if (this.publicKeyBytes != null && this.publicKeyBytes.length > 0) {
      interchangeHeader.setRawBytes(this.publicKeyBytes);
      if (this.keyPair.getKeySize() == 1) {
        interchangeHeader.setVersion("RSA");
      }
      else if (this.keyPair.getKeySize() == 2) {
        interchangeHeader.setVersion("DSA");
      }
      else if (this.keyPair.getKeySize() == 3) {
        interchangeHeader.setVersion("ECC");
      }
      else if (this.keyPair.getKeySize() == 4) {
        interchangeHeader.setVersion("EdDSA");
      }
      byte[] bytes = CertificateStoreBase.EMPTY_BYTES;
      // Bytes not in PEM form are decoded directly; PEM text goes through derivePublicBytes. The
      // three fingerprints are taken over the result.
      if (!CertificateUtil.pemPattern.matcher(TextCodec.bytesToLatin1String(this.publicKeyBytes)).hasMatch()) {
        bytes = CertificateUtil.decodeEncoded(this.publicKeyBytes);
      }
      else {
        bytes = CertificateUtil.derivePublicBytes(this.publicKeyBytes);
      }
      interchangeHeader.setTestIndicator(CertificateUtil.hashHex("MD5", bytes));
      interchangeHeader.setUsageIndicator(CertificateUtil.hashHex("SHA1", bytes));
      interchangeHeader.setApplicationSender(CertificateUtil.hashHex("SHA256", bytes));
      if (this.keyPair != null) {
        interchangeHeader.setTitle(Integer.toString(this.keyPair.getAlgorithm()));
      }
    }
    else if (fileHashes != null) {
      // The matched subject becomes the alias. For BCFKS data it also selects the key entry with
      // that subject, replacing `keyPair` and `attributes`.
      this.alias = getSubjectName(fileHashes.source);
      if (this.bcfksStore != null) {
        this.bcfksStore.selectBySubject(this.alias);
        this.keyPair = CertificateUtil.buildKeyHolder(this.bcfksStore.getKeyEntry(), this.provider);
        this.attributes = this.bcfksStore.getKeyEntry().properties;
      }
      final byte[] certificateBytes = this.getCertificateBytes(fileHashes.source);
      interchangeHeader.setRawBytes(certificateBytes);
      interchangeHeader.setSender(this.getValidFrom(fileHashes.source));
      interchangeHeader.setReceiver(this.getValidTo(fileHashes.source));
      interchangeHeader.setSegments(this.getKeyUsages(fileHashes.source));
      interchangeHeader.setInterchangeId(this.getIssuerName(fileHashes.source));
      interchangeHeader.setSubtitle(this.getIssuerNameRfc(fileHashes.source));
      interchangeHeader.setGroupId(fileHashes.text);
      interchangeHeader.setVersion(this.getKeyAlgorithm(fileHashes.source));
      interchangeHeader.setCode(this.getKeySize(fileHashes.source));
      interchangeHeader.setControlNumber(this.getSerialNumberHex(fileHashes.source));
      interchangeHeader.setDateValue(this.getSignatureAlgorithm(fileHashes.source));
      interchangeHeader.setTimeValue(this.alias);
      interchangeHeader.setTitle(getSubjectNameRfc(fileHashes.source));
      // Certificate fingerprints are taken over the encoded certificate bytes, the same bytes the
      // thumbprint lookup compares against.
      interchangeHeader.setTestIndicator(CertificateUtil.hashHex("MD5", certificateBytes));
      interchangeHeader.setUsageIndicator(CertificateUtil.hashHex("SHA1", certificateBytes));
      interchangeHeader.setApplicationSender(CertificateUtil.hashHex("SHA256", certificateBytes));
      interchangeHeader.setApplicationReceiver(this.getVersion(fileHashes.source));
      interchangeHeader.setStandard(fileHashes.bytes);
      interchangeHeader.setEnabled(fileHashes.computed);
    }
    else if (this.keyPair == null) {
      throw new SqlException(272, "Cannot find specified certificate.");
    }
    // Updated on every successful call, so getCertificate reflects the latest lookup.
    this.certificateBytes = interchangeHeader.getRawBytes();
    return interchangeHeader;
  }

  @Override
  public void removeEntry(final String s) {
    // Entries cannot be removed from this store.
    throw new SqlException(702, "Not implemented.");
  }

  /**
   * The JDK form of a certificate entry, for the fields read through it.
   */
  private static X509Certificate x509Of(final Asn1Object asn1Object) {
    // Each call parses the encoded certificate again, so every field getter below pays for one
    // parse.
    return CertificateUtil.parseX509(asn1Object.getEncoded());
  }

  protected byte[] getCertificateBytes(final Asn1Object asn1Object) {
    // Returns a copy, so callers cannot change the stored certificate through it.
    return TextCodec.copyOf(asn1Object.getEncoded());
  }

  protected String getValidFrom(final Asn1Object asn1Object) {
    // Dates use the "dd-MMM-yyyy HH:mm:ss" pattern.
    return DateTimeUtil.formatDate(x509Of(asn1Object).getNotBefore(), "dd-MMM-yyyy HH:mm:ss");
  }

  protected String getValidTo(final Asn1Object asn1Object) {
    return DateTimeUtil.formatDate(x509Of(asn1Object).getNotAfter(), "dd-MMM-yyyy HH:mm:ss");
  }

  protected Vector getKeyUsages(final Asn1Object asn1Object) {
    // The key usage extension (2.5.29.15) as a BinaryPart, as the key store lists extensions.
    final X509Certificate certificate = x509Of(asn1Object);
    // The list is empty when the certificate has no key usage extension. The flag is true only
    // when that OID is among the critical extensions.
    final Vector list = new Vector();
    final byte[] keyUsage = certificate.getExtensionValue("2.5.29.15");
    if (keyUsage != null) {
      list.add(new BinaryPart("2.5.29.15", keyUsage, certificate.getCriticalExtensionOIDs() != null && certificate.getCriticalExtensionOIDs().contains("2.5.29.15")));
    }
    return list;
  }

  protected String getIssuerName(final Asn1Object asn1Object) {
    // Formatted by CertificateUtil from the raw issuer; the issuer and serial lookup compares
    // against this form, not the RFC 2253 form.
    return CertificateUtil.formatName(asn1Object.certificate.tbsCertificate.issuer.buffer);
  }

  protected String getIssuerNameRfc(final Asn1Object asn1Object) {
    // RFC 2253 form from the JDK principal.
    return x509Of(asn1Object).getIssuerX500Principal().getName("RFC2253");
  }

  protected static String getPublicKeyAlgorithm(final Asn1Object asn1Object) {
    // The JDK's algorithm name for the certificate's public key.
    return x509Of(asn1Object).getPublicKey().getAlgorithm();
  }

  protected String getKeyAlgorithm(final Asn1Object asn1Object) {
    return x509Of(asn1Object).getPublicKey().getAlgorithm();
  }

  protected int getKeySize(final Asn1Object asn1Object) {
    // The RSA modulus or DSA Y bit length, as the key store reports it; other algorithms give 0.
    final PublicKey publicKey = x509Of(asn1Object).getPublicKey();
    if (publicKey instanceof java.security.interfaces.RSAPublicKey) {
      // For example a 2048-bit RSA modulus returns 2048.
      return ((java.security.interfaces.RSAPublicKey)publicKey).getModulus().bitLength();
    }
    if (publicKey instanceof java.security.interfaces.DSAPublicKey) {
      return ((java.security.interfaces.DSAPublicKey)publicKey).getY().bitLength();
    }
    return 0;
  }

  protected String getSerialNumberHex(final Asn1Object asn1Object) {
    // Example: serial bytes 00 8F give "8F", padded to "008F" to match the two-byte array. Bytes
    // 01 00 give "100", padded to "0100".
    final byte[] bytes = x509Of(asn1Object).getSerialNumber().toByteArray();
    String s = new BigInteger(1, bytes).toString(16).toUpperCase();
    for (int length = s.length(), i = length; i < bytes.length * 2; ++i) {
      s = "0" + s;
    }
    return s;
  }

  protected String getSignatureAlgorithm(final Asn1Object asn1Object) {
    return x509Of(asn1Object).getSigAlgName();
  }

  protected static String getSubjectName(final Asn1Object asn1Object) {
    // Subject formatted by CertificateUtil from the raw subject bytes; lookups compare against
    // this form.
    return CertificateUtil.formatName(asn1Object.certificate.tbsCertificate.subject.buffer);
  }

  protected static String getSubjectNameRfc(final Asn1Object asn1Object) {
    // RFC 2253 form from the JDK principal.
    return x509Of(asn1Object).getSubjectX500Principal().getName("RFC2253");
  }

  protected String getVersion(final Asn1Object asn1Object) {
    // The JDK counts versions from 1, so subtracting 1 maps 1, 2 and 3 to V1, V2 and V3; anything
    // else gives an empty string.
    switch (x509Of(asn1Object).getVersion() - 1) {
      case 0: {
        return "V1";
      }
      case 1: {
        return "V2";
      }
      case 2: {
        return "V3";
      }
      default: {
        return "";
      }
    }
  }

  /**
   * The alias is ignored; the store holds at most one key.
   */
  @Override
  public PrivateKey getPrivateKey(final String s) {
    if (this.keyPair != null) {
      return this.keyPair.getPrivateKey();
    }
    return null;
  }

  /**
   * A loaded key is returned before any certificate is looked at. Otherwise matching is
   * case-sensitive and has no early exit: "*" ends on the last entry, an exact subject match
   * replaces earlier choices, a substring match counts only while nothing is chosen, and an exact
   * byte match always replaces. With no match, null is returned.
   */
  @Override
  public PublicKey getPublicKey(final String s, final byte[] array) {
    if (this.keyPair != null) {
      return this.keyPair.getPublicKey();
    }
    FileHashes fileHashes = null;
    for (int i = 0; i < this.certificates.size(); ++i) {
      final FileHashes fileHashes2 = (FileHashes)this.certificates.get(i);
      if (s.equals("*")) {
        fileHashes = fileHashes2;
      }
      else if (getSubjectName(fileHashes2.source).equals(s)) {
        fileHashes = fileHashes2;
      }
      else if (fileHashes == null && getSubjectName(fileHashes2.source).indexOf(s) > -1) {
        fileHashes = fileHashes2;
      }
      if (TextCodec.bytesEqual(array, this.getCertificateBytes(fileHashes2.source))) {
        fileHashes = fileHashes2;
      }
    }
    if (fileHashes == null) {
      return null;
    }
    return this.getPublicKey(fileHashes.source);
  }

  protected PublicKey getPublicKey(final Asn1Object asn1Object) {
    if (asn1Object == null) {
      return null;
    }
    return x509Of(asn1Object).getPublicKey();
  }

  /**
   * Entries are chosen by the same rules as getPublicKey, but here a matching certificate takes
   * priority over `keyPair`. The result is the key's getEncoded bytes wrapped as a PEM "PUBLIC
   * KEY" block. When neither a certificate nor a key exists, the PEM wraps EMPTY_BYTES.
   */
  @Override
  public String encodeValue(final String s, final byte[] array) {
    FileHashes fileHashes = null;
    for (int i = 0; i < this.certificates.size(); ++i) {
      final FileHashes fileHashes2 = (FileHashes)this.certificates.get(i);
      if (s.equals("*")) {
        fileHashes = fileHashes2;
      }
      else if (getSubjectName(fileHashes2.source).equals(s)) {
        fileHashes = fileHashes2;
      }
      else if (fileHashes == null && getSubjectName(fileHashes2.source).indexOf(s) > -1) {
        fileHashes = fileHashes2;
      }
      if (TextCodec.bytesEqual(array, this.getCertificateBytes(fileHashes2.source))) {
        fileHashes = fileHashes2;
      }
    }
    byte[] encoded = CertificateStoreBase.EMPTY_BYTES;
    PublicKey publicKey = null;
    final String s2 = "";
    if (fileHashes != null && fileHashes.source != null) {
      publicKey = this.getPublicKey(fileHashes.source);
      this.getKeyAlgorithm(fileHashes.source);
    }
    else if (this.keyPair != null) {
      publicKey = this.keyPair.getPublicKey();
      final String s3;
      if (this.keyPair.getKeySize() == 1) {
        s3 = "RSA";
      }
      else if (this.keyPair.getKeySize() == 2) {
        s3 = "DSA";
      }
      else if (this.keyPair.getKeySize() == 3) {
        s3 = "ECC";
      }
      else if (this.keyPair.getKeySize() == 4) {
        s3 = "EdDSA";
      }
    }
    if (publicKey != null) {
      encoded = publicKey.getEncoded();
    }
    return TextCodec.bytesToString(TextCodec.encodePem(encoded, "PUBLIC KEY"));
  }

  /**
   * Returns the private key's getEncoded bytes as a PEM "PRIVATE KEY" block. The result is null
   * with no key or on any exception; a key holder without a private key wraps EMPTY_BYTES.
   */
  @Override
  public String getDisplayName(final String s) {
    try {
      if (this.keyPair == null) {
        return null;
      }
      final PrivateKey privateKey = this.keyPair.getPrivateKey();
      byte[] encoded = CertificateStoreBase.EMPTY_BYTES;
      if (privateKey != null) {
        encoded = privateKey.getEncoded();
      }
      return TextCodec.bytesToString(TextCodec.encodePem(encoded, "PRIVATE KEY"));
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * True only when a key holder is loaded and it has a private key; the alias is ignored and any
   * exception gives false.
   */
  @Override
  public boolean containsEntry(final String s) {
    try {
      if (this.keyPair == null) {
        return false;
      }
      return this.keyPair.getPrivateKey() != null;
    }
    catch (Exception ex) {
      return false;
    }
  }

  @Override
  public String getDescription(final String s) {
    return "";
  }

  /**
   * Returns -1 when only certificates are loaded, 0 when nothing is, and otherwise the holder's
   * getKeySize code (1 RSA, 2 DSA, 3 ECC, 4 EdDSA, as the encoders use it).
   */
  @Override
  public int getCount() {
    if (this.keyPair == null) {
      if (this.certificates.size() > 0) {
        return -1;
      }
      return 0;
    }
    else {
      return this.keyPair.getKeySize();
    }
  }

  /**
   * The last entry whose stored subject text equals `s` is the start. When none matches, the first
   * entry is used. The result holds that certificate first, then its issuers as found by
   * collectChain, and is empty only when no certificates are loaded.
   */
  @Override
  public CertificateHolder[] getIndexes(final String s) {
    final Vector vector = new Vector();
    Asn1Object asn1Object = null;
    for (int i = 0; i < this.certificates.size(); ++i) {
      final FileHashes fileHashes = (FileHashes)this.certificates.get(i);
      if (fileHashes.text.equals(s)) {
        asn1Object = fileHashes.source;
      }
    }
    if (asn1Object == null && this.certificates.size() > 0) {
      asn1Object = ((FileHashes)this.certificates.get(0)).source;
    }
    if (asn1Object != null) {
      vector.add(new CertificateHolder(TextCodec.encodePem(this.getCertificateBytes(asn1Object), "CERTIFICATE")));
      this.collectChain(asn1Object, vector);
    }
    return (CertificateHolder[])vector.toArray(new CertificateHolder[0]);
  }

  /**
   * Stops at a self-issued certificate (subject equals issuer). Otherwise it takes the first entry
   * whose subject equals this issuer and that matchesCertificate accepts, appends it and continues
   * from there. A candidate that raises ProviderException is skipped.
   */
  private void collectChain(final Asn1Object asn1Object, final Vector vector) {
    final String subjectName = getSubjectName(asn1Object);
    final String issuerName = getIssuerName(asn1Object);
    if (subjectName.equals(issuerName)) {
      return;
    }
    for (int i = 0; i < this.certificates.size(); ++i) {
      final FileHashes fileHashes = (FileHashes)this.certificates.get(i);
      if (issuerName.equals(getSubjectName(fileHashes.source))) {
        final CertificateHolder keyMaterial2 = new CertificateHolder(TextCodec.encodePem(this.getCertificateBytes(fileHashes.source), "CERTIFICATE"));
        try {
          if (!CertificateUtil.matchesCertificate(asn1Object.certificate, keyMaterial2)) {
            continue;
          }
          vector.add(keyMaterial2);
          this.collectChain(fileHashes.source, vector);
          return;
        }
        catch (ProviderException ex) {}
      }
    }
  }

  @Override
  public void connect(final StoreHandle storeHandle) throws Exception {
    // Passes each certificate to the handle in load order as PEM, with subject, issuer and serial;
    // the last argument is always false.
    for (int i = 0; i < this.certificates.size(); ++i) {
      final Asn1Object source = ((FileHashes)this.certificates.get(i)).source;
      storeHandle.visit(TextCodec.encodePem(this.getCertificateBytes(source), "CERTIFICATE"), getSubjectName(source), this.getIssuerName(source), this.getSerialNumberHex(source), false);
    }
  }

  @Override
  public Certificate[] getCertificateChain(final String s) {
    // Same chain as getIndexes, each PEM holder converted to a JDK certificate.
    final CertificateHolder[] indexes = this.getIndexes(s);
    final Certificate[] array = new Certificate[indexes.length];
    for (int i = 0; i < indexes.length; ++i) {
      array[i] = CertificateUtil.parseX509(indexes[i].getEncoded());
    }
    return array;
  }

  @Override
  public void setKeyEntry(final String s, final Certificate certificate, final PrivateKey privateKey, final String s2, final Certificate[] array) {
    // Keys cannot be added to this store.
    throw new SqlException(702, "Functionality not available");
  }

  @Override
  public void addColumn(final String s, final int i, final int j, final int k, final CertificateHolder keyMaterial2, final InterchangeHeader interchangeHeader, final Vector vector, final String s2, final int n, final String s3, final String s4) {
    // Not supported by this store.
    throw new SqlException(702, "Functionality not available");
  }

  @Override
  public X509Certificate getCertificate() {
    // Parses the bytes saved by the last findEntry call. Returns null while they are null or
    // zero-length; when that call reported a public key, the bytes are the key, not a certificate.
    if (this.certificateBytes != null && this.certificateBytes.length > 0) {
      return CertificateUtil.parseX509(this.certificateBytes);
    }
    return null;
  }

  @Override
  public void addCertificate(final X509Certificate x509Certificate) {
    // Certificates cannot be added after loading.
    throw new SqlException(702, "Functionality not available");
  }
}
