/*
 * Reads a JAR-style profile archive from a local path or an http(s) location. It lists the
 * archive's root-level .rsd/.rsb profiles, exposes the manifest's main attributes, and returns
 * profile text, optionally checking the signature chain first. Each public call opens a fresh
 * JarExtractor over openProfileStream, scans the entries, extracts the named members into memory
 * and closes the extractor in a finally block. Verification runs from the certificate to the .SF
 * file, from the .SF file to the whole manifest and to the profile's manifest section, and from
 * that section to the profile bytes.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class JarProfile implements MetadataSource3 {
  private String location;

  /**
   * Filled by the first successful getNames call; null means the archive has not been scanned yet.
   */
  private List<String> entries;
  /**
   * Temporary copy of a remote archive, set only after a complete download and deleted by close.
   */
  private String cachedFile;
  /**
   * Filled by getProperties or by a verified getDetail, whichever runs first; an archive without a
   * manifest caches an empty table.
   */
  private Hashtable<String, String> attributes;

  public JarProfile(String location) {
    this.location = location;
  }

  /**
   * A failed scan leaves entries null, so the next call scans again. Close errors are swallowed so
   * they cannot replace the scan result or its exception.
   */
  @Override
  public List<String> getNames()
      throws Exception {
    if (this.entries == null) {
      JarExtractor extractor = new JarExtractor();
      try {
        extractor.open(openProfileStream());
        extractor.scanEntries();
        this.entries = extractor.getNames();
      }
      finally {
        try {
          extractor.close();
        }
        catch (Exception x) {;
        }
      }
    }
    return this.entries;
  }

  /**
   * Parsing stops at the first per-entry section, so only the manifest's main attributes are kept.
   */
  @Override
  public Hashtable<String, String> getProperties()
      throws Exception {
    if (this.attributes == null) {
      JarExtractor extractor = new JarExtractor();
      try {
        extractor.open(openProfileStream());
        extractor.scanEntries();
        String man = extractor.getManifestName();
        if (StringUtil2.isEmpty(man)) {
          this.attributes = new Hashtable();
        }
        else {
          extractor.extractTo(man);
          this.attributes = parseAttributes(extractor.getContents(man));
        }
      }
      finally {
        try {
          extractor.close();
        }
        catch (Exception x) {;
        }
      }
    }
    return this.attributes;
  }

  /**
   * Returns null when no .RSA or .DSA certificate was found. With verify set, the .SF file and the
   * certificate are extracted together and passed on for signature checking; otherwise only the
   * certificate's thumbprint is computed. Nothing is cached, so each call reopens the archive.
   */
  @Override
  public String getSummary(boolean verify)
      throws Exception {
    JarExtractor extractor = new JarExtractor();
    try {
      extractor.open(openProfileStream());
      extractor.scanEntries();
      String cert = extractor.getCertName();
      if (StringUtil2.isEmpty(cert)) {
        return null;
      }
      if (verify) {
        String sig = extractor.getSigName();
        if (StringUtil2.isEmpty(sig)) {
          throw Messages3.create("JarProfile", "Unable to find the signature file in the profile archive.", new Object[0]);
        }
        // Names are joined with '|' because getContents only returns members extracted by this
        // extractor.
        extractor.extractTo(sig + "|" + cert);
        byte[] signature = extractor.getContents(sig);
        byte[] certificate = extractor.getContents(cert);
        if (signature == null || certificate == null) {
          throw Messages3.create("JarProfile", "Unable to find the signature file or digital signature in the profile archive.", new Object[0]);
        }
        return computeThumbprint(signature, certificate);
      }
      extractor.extractTo(cert);
      byte[] certificate = extractor.getContents(cert);
      if (certificate == null) {
        throw Messages3.create("JarProfile", "Unable to read the digital signature file.", new Object[0]);
      }
      return computeThumbprint(null, certificate);

    }
    finally {
      try {
        extractor.close();
      }
      catch (Exception x) {;
      }
    }
  }

  /**
   * Without verify, scanEntries is skipped, so cert stays null and the profile is extracted with
   * no checks. An unsigned archive takes the same path even when verify is set. The profile bytes
   * are decoded as UTF-8.
   */
  @Override
  public String getDetail(String profile, boolean verify)
      throws Exception {
    if (StringUtil2.isEmpty(profile)) {
      throw Messages3.create("JarProfile", "The profile name is empty.", new Object[0]);
    }
    JarExtractor extractor = new JarExtractor();
    try {
      byte[] contents;
      extractor.open(openProfileStream());
      String cert = null;
      if (verify) {
        extractor.scanEntries();
        cert = extractor.getCertName();
      }
      if (!StringUtil2.isEmpty(cert)) {
        String sig = extractor.getSigName();
        String man = extractor.getManifestName();
        if (StringUtil2.isEmpty(sig) || StringUtil2.isEmpty(man)) {
          throw Messages3.create("JarProfile", "Unable to find the signature file or manifest in the profile archive.", new Object[0]);
        }
        // Example: "a.rsd" with META-INF/X.RSA, META-INF/X.SF and META-INF/MANIFEST.MF becomes
        // "a.rsd|META-INF/X.RSA|META-INF/X.SF|META-INF/MANIFEST.MF", so all four are extracted in
        // one pass.
        extractor.extractTo(StringUtil2.format("{0}|{1}|{2}|{3}", new String[] {profile, cert, sig, man}));
        byte[] certificate = extractor.getContents(cert);
        byte[] signature = extractor.getContents(sig);
        byte[] manifest = extractor.getContents(man);
        if (certificate == null || signature == null || manifest == null) {
          throw Messages3.create("JarProfile", "Unable to find the signature file, digital signature or manifest file in the profile archive.", new Object[0]);
        }
        if (!verifySignatureFile(signature, certificate)) {
          throw Messages3.create("JarProfile", "Invalid signature digest for .SF file.", new Object[0]);
        }
        if (!verifyManifestDigest(manifest, signature)) {
          throw Messages3.create("JarProfile", "Invalid signature digest for .MF file.", new Object[0]);
        }
        contents = extractor.getContents(profile);
        if (contents == null) {
          throw Messages3.create("JarProfile", "Unable to find the '{0}' profile in the profile archive.", new Object[] {profile});
        }
        if (!verifyEntryDigest(profile, contents, signature, manifest)) {
          throw Messages3.create("JarProfile", "Invalid signature digest for '{0}' file.", new Object[] {profile});
        }
        // Reuses the verified manifest to fill the attribute cache, so getProperties does not need
        // a second extraction.
        if (this.attributes == null) {
          this.attributes = parseAttributes(manifest);
        }
      }
      else {
        extractor.extractTo(profile);
        contents = extractor.getContents(profile);
      }
      if (contents == null) {
        throw Messages3.create("JarProfile", "Unable to find the '{0}' profile in the profile archive.", new Object[] {profile});
      }
      return StringUtil2.bytesToString(contents, "utf-8");
    }
    finally {
      try {
        extractor.close();
      }
      catch (Exception x) {;
      }
    }
  }

  /**
   * Local archives are left alone, and deletion errors are ignored.
   */
  @Override
  public void close() {
    if (this.cachedFile != null) {
      try {
        StringUtil2.deleteFile(this.cachedFile);
      } catch (Exception x) {}
    }
  }

  /**
   * The loop stops at the data's end or at a header that StringUtil2.areEqual matches to "NAME",
   * which opens the per-entry sections. When a name repeats, its later value replaces the earlier
   * one.
   */
  private Hashtable<String, String> parseAttributes(byte[] manifest)
      throws Exception {
    ManifestReader reader = new ManifestReader(manifest);
    Hashtable<String, String> attributes = new Hashtable<String, String>();
    while (reader.next() && !StringUtil2.areEqual("NAME", reader.getName())) {
      attributes.put(reader.getName(), reader.getValue());
    }
    return attributes;
  }

  /**
   * Any scheme starting with "http", ignoring case, counts as remote, so https does too. A
   * location that URI.create rejects, or one without a scheme, is opened as a local path through
   * FileRouter.
   */
  private InputStream openProfileStream()
      throws Exception {
    String fn;
    boolean isHttp;
    fn = this.location;
    if (StringUtil2.isEmpty(fn)) {
      throw Messages3.create("JarProfile", "Unable to open profile package, the 'Location' property is required.", new Object[0]);
    }
    isHttp = false;
    try {
      URI location = URI.create(fn);
      isHttp = StringUtil2.startsWith(location.getScheme(), "http", true);
    }
    catch (Exception x) {;
    }
    if (isHttp) {
      // remote packages are downloaded once into a temporary file and read from there
      if (StringUtil2.isEmpty(this.cachedFile)) {
        // The outer test skips locking once a copy exists. The inner test stops a thread that
        // waited on the lock from downloading the archive again.
        synchronized (this) {
          if (StringUtil2.isEmpty(this.cachedFile)) {
            InputStream sourceStream = null;
            OutputStream targetStream = null;
            Murmur3Hasher hasher = new Murmur3Hasher();
            hasher.processString(this.location);
            // The file name is the Murmur3 hash of the location, so the same URL always maps to
            // the same temporary file; a file already at that path is deleted first.
            String location = StringUtil2.combinePath(PathUtils.getTempDir(), hasher.finish());
            if (StringUtil2.fileExists(location)) {
              StringUtil2.deleteFile(location);
            }
            try {
              sourceStream = (new HttpFileAccess()).openInputStream(fn, "r", false);
              targetStream = ProtectedFiles.openWriteStreamForSettings(FileUtilEncryptor.DEFAULT, location, 2, true);

              byte[] buffer = new byte[10240];
              int bytesRead;
              while ( (bytesRead = sourceStream.read(buffer, 0, 10240)) > 0) {
                targetStream.write(buffer, 0, bytesRead);
              }
              // Set only after the whole body has been copied, so a failed download never leaves a
              // partial file marked as cached; the catch below removes that file and rethrows.
              this.cachedFile = location;
            }
            catch (Exception x) {
              try {
                StringUtil2.deleteFile(location);
              }
              catch (Exception ignored) {;
              }
              throw x;
            }
            finally {
              try {
                if (sourceStream != null) {
                  sourceStream.close();
                }
              }
              catch (Exception x) {;
              }
              try {
                if (targetStream != null) {
                  targetStream.close();
                }
              }
              catch (Exception x) {;
              }
            }
          }
        }
      }
      fn = this.cachedFile;
    }

    FileRouter router = new FileRouter(null);
    return router.openInputStream(fn, "r", false);
  }

  /**
   * With no signature file, returns what SmimeFacade yields for the SignerCertsThumbprint setting.
   * Otherwise it hands the .SF bytes and the certificate to VerifyMessageSignature and returns the
   * signing unit.
   */
  private String computeThumbprint(byte[] signatureFile, byte[] certificate)
      throws Exception {
    if (signatureFile == null) {
      SmimeFacade util = new SmimeFacade();
      return util.applySetting("SignerCertsThumbprint=" + StringUtil2.encodeBytes(certificate));
    }
    SmimeFacade util = new SmimeFacade();
    util.applySetting("VerifyMessageSignature=" + StringUtil2.encodeBytes(signatureFile) + "," + StringUtil2.encodeBytes(certificate));
    return util.getSigningUnit();
  }

  /**
   * Returns true once applySetting returns; any exception from that call propagates to the caller.
   */
  private boolean verifySignatureFile(byte[] signatureFile, byte[] certificate)
      throws Exception {
    SmimeFacade util = new SmimeFacade();
    util.applySetting("VerifyMessageSignature=" + StringUtil2.encodeBytes(signatureFile) + "," + StringUtil2.encodeBytes(certificate));
    return true;
  }

  /**
   * Uses the first .SF header whose name ends in "-DIGEST-MANIFEST", ignoring case. The full
   * header name, for example "SHA-256-Digest-Manifest", becomes the algorithm that verifyDigest
   * matches by prefix.
   */
  private boolean verifyManifestDigest(byte[] manifest, byte[] sigFile)
      throws Exception {
    String algorithm = null;
    String digest = null;
    ManifestReader reader = new ManifestReader(sigFile);
    while (reader.next()) {
      if (StringUtil2.endsWith(reader.getName(), "-DIGEST-MANIFEST", true)) {
        algorithm = reader.getName();
        digest = reader.getValue();
        break;
      }
    }
    if (StringUtil2.isEmpty(algorithm) || StringUtil2.isEmpty(digest)) {
      throw Messages3.create("JarProfile", "Unable to find the 'DIGEST-MANIFEST' attribute in .SF file.", new Object[0]);
    }
    byte[] digestBytes = StringUtil2.decodeBytes(digest);
    Digest signatureDigest = new Digest();
    signatureDigest.algorithm = algorithm;
    signatureDigest.digest = digestBytes;
    return verifyDigest(signatureDigest, manifest);
  }

  /**
   * The manifest's digest for the profile is used only after findVerifiedEntry has checked that
   * manifest section against the .SF file.
   */
  private boolean verifyEntryDigest(String profile, byte[] contents, byte[] signatureFile, byte[] manifest)
      throws Exception {
    Digest digest = findVerifiedEntry(profile, manifest, signatureFile);
    if (digest == null || digest.algorithm == null || digest.digest == null) {
      throw Messages3.create("JarProfile", "Unable to find the '{0}' digest in the .MF file", new Object[] {profile});
    }
    return verifyDigest(digest, contents);
  }

  /**
   * The algorithm is chosen by the name's prefix, ignoring case: "SHA1" maps to 0 and "SHA-256"
   * maps to 2. Any other prefix, such as "SHA-512", throws. Expected and computed bytes must match
   * in length and content.
   */
  private boolean verifyDigest(Digest digest, byte[] data)
      throws Exception {
    Hasher hasher = new Hasher();
    if (StringUtil2.startsWith(digest.algorithm, "SHA1", true)) {
      hasher.setAlgorithm(0);
    }
    else if (StringUtil2.startsWith(digest.algorithm, "SHA-256", true)) {
      hasher.setAlgorithm(2);
    }
    else {
      throw Messages3.create("JarProfile", "Unsupported algorithm '{0}'.", new Object[] {digest.algorithm});
    }
    hasher.updateBytesRange(data, 0, data.length);
    hasher.setHex(false);
    hasher.reset();
    byte[] computed = hasher.getDigest();
    return bytesEqual(digest.digest, computed);
  }

  /**
   * Each link must hold before the next is tried: the section must exist, and the .SF file's
   * digest for it must match. Only then is the manifest's own digest for the profile returned.
   */
  private Digest findVerifiedEntry(String profile, byte[] manifest, byte[] sigFile)
      throws Exception {
    byte[] section = findSection(manifest, profile);
    if (section == null) {
      throw Messages3.create("JarProfile", "Unable to find the '{0}' digest in the .MF file", new Object[] {profile});
    }
    Digest sigDigest = findDigestEntry(profile, sigFile);
    if (sigDigest == null || sigDigest.algorithm == null || sigDigest.digest == null) {
      throw Messages3.create("JarProfile", "Unable find the '{0}' digest in the .SF file.", new Object[] {profile});
    }
    if (!verifyDigest(sigDigest, section)) {
      throw Messages3.create("JarProfile", "Invalid signature file digest.", new Object[0]);
    }
    return findDigestEntryRaw(profile, manifest);
  }


  /**
   * Matches the first pair whose value equals the profile, as a "Name: a.rsd" line gives, and
   * reads the following pair as the algorithm and decoded digest. Only that one pair is read. If
   * the name is the last pair, the method returns null.
   */
  private Digest findDigestEntry(String profile, byte[] sigFile)
      throws Exception {
    ManifestReader reader = new ManifestReader(sigFile);
    while (reader.next()) {
      if (!StringUtil2.areEqual(reader.getValue(), profile)) {
        continue;
      }
      if (reader.next()) {
        Digest digest = new Digest();
        digest.algorithm = reader.getName();
        digest.digest = StringUtil2.decodeBytes(reader.getValue());
        return digest;
      }
      break;
    }
    return null;
  }

  private Digest findDigestEntryRaw(String profile, byte[] manifestFile)
      throws Exception {
    ManifestReader reader = new ManifestReader(manifestFile);
    while (reader.next()) {
      if (!StringUtil2.areEqual(reader.getValue(), profile)) {
        continue;
      }
      if (reader.next()) {
        Digest digest = new Digest();
        digest.algorithm = reader.getName();
        digest.digest = StringUtil2.decodeBytes(reader.getValue());
        return digest;
      }
      break;
    }
    return null;
  }

  /**
   * Copies from the start of the line that holds the first case-insensitive match through the end
   * of the blank line that closes the section. Example: in "Name: a.rsd\r\nSHA-256-Digest:
   * x\r\n\r\n", the copy runs from "Name" to the final "\n". Returns null when the name is absent
   * or the data ends without a further line break.
   */
  private byte[] findSection(byte[] contents, String name)
      throws Exception {
    int start = indexOfIgnoreCase(contents, StringUtil2.stringToBytes(name, "utf-8"));
    if (start > -1) {
      int s = sectionStart(contents, start);
      int end = sectionEnd(contents, start);
      if (end <= -1) {
        return null;
      }
      byte[] section = new byte[end + 1 - s];
      System.arraycopy(contents, s, section, 0, section.length);
      return section;
    }
    return null;
  }


  /**
   * Backs up to the byte after the previous CR or LF, or to index 0 when the match is on the first
   * line.
   */
  private static int sectionStart(byte[] contents, int start) {
    for (int i = start; i > -1; i--) {
      byte chr = contents[i];
      if (chr == 13 || chr == 10) {
        return i + 1;
      }
    }
    return 0;
  }

  /**
   * Steps from break to break and stops at the first empty line, returning the index of that
   * line's own break. A break on the last byte also ends the section; the method returns -1 when
   * no further break exists.
   */
  private static int sectionEnd(byte[] contents, int start) {
    int i = nextLineBreak(contents, start);
    while (i != -1) {
      if (i + 1 >= contents.length) {
        return i;
      }
      byte next = contents[i + 1];
      i = nextLineBreak(contents, i + 1);
      if (next == 13 || next == 10) {
        return i;
      }
    }
    return i;
  }

  /**
   * Treats a CRLF pair as one break that ends on its LF; a lone CR or LF is its own break.
   */
  private static int nextLineBreak(byte[] contents, int start) {
    for (int i = start; i < contents.length; i++) {
      byte chr = contents[i];
      if (chr == 10) {
        return i;
      }
      if (chr == 13) {
        if (i + 1 < contents.length && contents[i + 1] == 10) {
          return i + 1;
        }
        return i;
      }
    }
    return -1;
  }

  /**
   * Case-insensitive for ASCII letters only. On a mismatch, a lowercase content byte is compared
   * in upper case and an uppercase one in lower case. Returns -1 as soon as a candidate would run
   * past the end.
   */
  private static int indexOfIgnoreCase(byte[] contents, byte[] name) {
    if (contents == null || name == null) {
      return -1;
    }
    if (contents.length < name.length) {
      return -1;
    }
    for (int i = 0; i < contents.length; i++) {
      int k;
      for (k = 0; k < name.length; k++) {
        if (i + k >= contents.length) {
          return -1;
        }
        if (contents[i + k] != name[k]) {
          byte v = contents[i + k];
          if (97 <= v && v <= 122) {
            if (v - 32 != name[k]) {
              break;
            }
          }
          else if (v < 65 || v > 90 || v + 32 != name[k]) {
            break;
          }
        }
      }
      if (k == name.length) {
        return i;
      }
    }
    return -1;
  }

  private static boolean bytesEqual(byte[] array1, byte[] array2) {
    if (array1 == null && array2 == null) {
      return true;
    }
    if (array1 == null || array2 == null) {
      return false;
    }
    if (array1.length != array2.length) {
      return false;
    }
    for (int i = 0; i < array1.length; i++) {
      if (array1[i] != array2[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * FileSet reports each member through these callbacks. setColumnFlags starts an empty buffer,
   * addBlob appends bytes and records the name, setColumnCount stores the buffer under the
   * upper-cased name, and addColumn keeps only the first error.
   */
  class JarExtractor implements ColumnSink4 {
    private List<String> names;
    private String sigFileName;
    private String certFileName;
    private String manifestName;
    /**
     * Keys are upper-cased on both store and lookup, so member names match regardless of case.
     */
    private Hashtable<String, byte[]> contents = new Hashtable();
    private ByteStore currentBuffer;
    private String currentFile;
    private Exception error;
    private InputStream input;
    private FileSet extractor;

    public JarExtractor() {;}

    /**
     * Only the first call has any effect; the stream is kept so close can close it.
     */
    public void open(InputStream input) {
      if (this.extractor == null) {
        this.extractor = new FileSet(this, this);
        this.extractor.readFrom(input);
        this.input = input;
      }
    }

    public void close()
        throws Exception {
      if (this.extractor != null) {
        this.extractor.dispose();
      }
      if (this.input != null) {
        this.input.close();
      }
    }

    /**
     * Runs once per instance. META-INF entries are sorted by extension, ignoring case: .sf is the
     * signature file, .rsa or .dsa the certificate, and .mf the manifest; the last match of each
     * kind wins. Only entries with no root folder that end in .rsd or .rsb become profile names.
     */
    public void scanEntries() {
      if (this.names == null) {
        this.names = new ArrayList();
        this.extractor.closeStream();
        int count = this.extractor.getEntryCount();
        for (int i = 0; i < count; i++) {
          String entryName = this.extractor.getEntryName(i);
          String root = StringUtil2.getRootFolder(entryName);
          if (!StringUtil2.isEmpty(root) && !StringUtil2.areEqual("\\", root) && !StringUtil2.areEqual("/", root)) {
            if (StringUtil2.areEqual("META-INF", root)) {
              if (StringUtil2.endsWith(entryName, ".sf", true)) {
                this.sigFileName = this.extractor.getEntryName(i);
              }
              else if (StringUtil2.endsWith(entryName, ".rsa", true)) {
                this.certFileName = this.extractor.getEntryName(i);
              }
              else if (StringUtil2.endsWith(entryName, ".dsa", true)) {
                this.certFileName = this.extractor.getEntryName(i);
              }
              else if (StringUtil2.endsWith(entryName, ".mf", true)) {
                this.manifestName = this.extractor.getEntryName(i);
              }
            }
          }
          else if (StringUtil2.endsWith(entryName, ".rsd", true) || StringUtil2.endsWith(entryName, ".rsb", true)) {
            this.names.add(this.extractor.getEntryName(i));
          }
        }
      }
    }

    /**
     * A blank list extracts nothing. After setPrefix returns, any error recorded by the callbacks
     * is rethrown as a wrapped exception.
     */
    public void extractTo(String names)
        throws Exception {
      if (StringUtil2.isEmpty(names)) {
        return;
      }
      this.extractor.resolvePath("writetoprogressevent=true");
      this.extractor.resolvePath("WriteToFile=false");
      this.extractor.setPrefix(names);
      if (this.error != null) {
        throw Messages3.createWithCause("JarProfile", "Unable to extract the files", this.error, new Object[0]);
      }
    }

    public List<String> getNames() {
      return this.names;
    }

    public String getCertName() {
      return this.certFileName;
    }

    public String getSigName() {
      return this.sigFileName;
    }

    public String getManifestName() {
      return this.manifestName;
    }

    /**
     * Returns null for a blank name or for a member not extracted on this instance.
     */
    public byte[] getContents(String name) {
      if (!StringUtil2.isEmpty(name)) {
        name = name.toUpperCase();
        if (this.contents.containsKey(name)) {
          return this.contents.get(name);
        }
      }
      return null;
    }

    @Override
    public void addBlob(byte[] data, String fileName, long position, int index) {
      this.currentFile = fileName;
      try {
        this.currentBuffer.append(data);
      }
      catch (Exception x) {
        this.error = x;
      }
    }

    @Override
    public void addColumn(String message, int code, int level, String fileName, boolean[] flags) {
      if (this.error == null) {
        this.error = new Exception(StringUtil2.format("Unable to extract '{0}' file. Error[{1}]: {2}.", new String[] {fileName, code + "", message}));
      }
    }

    @Override
    public void setColumnNames(String[] columnNames, boolean[] flags) {}

    @Override
    public void setColumnFlags(int index, boolean[] flags) {
      this.currentFile = null;
      this.currentBuffer = new ByteStore();
    }

    /**
     * A member is stored only when addBlob reported a name for it, so a member with no data stays
     * absent and getContents returns null for it.
     */
    @Override
    public void setColumnCount(int index) {
      if (!StringUtil2.isEmpty(this.currentFile)) {
        this.contents.put(this.currentFile.toUpperCase(), this.currentBuffer.toByteArray());
      }
      this.currentFile = null;
      this.currentBuffer = null;
    }

  }

  class Digest {
    public String algorithm;
    public byte[] digest;
  }

  /**
   * getName and getValue describe the pair read by the last successful call to next.
   */
  class ManifestReader {
    private byte[] data;
    private int position;
    private String name;
    private String value;
    private ByteStore buffer;

    public ManifestReader(byte[] data) {
      this.data = data;
      this.position = 0;
      this.buffer = new ByteStore();
    }

    public String getName() {
      return this.name;
    }

    public String getValue() {
      return this.value;
    }

    /**
     * The name runs to the first colon and the value to the end of its logical line. Returns false
     * only when the data is used up.
     */
    public boolean next()
        throws Exception {
      this.name = readToken(':');
      if (this.name == null) {
        return false;
      }
      this.value = readToken('\0');
      return true;
    }

    /**
     * Leading spaces are skipped and CR and LF bytes are dropped. A line break followed by a space
     * continues the token, and that space is not kept. Example: "abc\r\n def\r\nX: y" read with
     * delimiter '\0' gives "abcdef" and leaves position at "X".
     */
    private String readToken(char delimiter)
        throws Exception {
      if (this.position >= this.data.length) {
        return null;
      }
      int i = -1;
      boolean crlf = false;
      this.buffer.clear();
      byte b;
      for (i = this.position; i < this.data.length; i++) {
        b = this.data[i];
        if (b == 32 && this.buffer.size() == 0) {
          continue;
        }
        if (b == (byte) delimiter) {
          i++;
          break;
        }
        if (b == 13 || b == 10) {
          crlf = true;
          continue;
        }
        // a line break followed by a space continues the current token
        if (crlf) {
          if (b != 32) {
            break;
          }
          crlf = false;
        }
        else {
          this.buffer.appendByte(b);
        }
      }
      if (i == -1) {
        i = this.data.length;
      }
      this.position = i;
      return StringUtil2.bytesToString(this.buffer.toByteArray(), "utf-8");
    }

  }
}
