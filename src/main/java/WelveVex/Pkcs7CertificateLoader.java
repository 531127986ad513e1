package WelveVex;

import java.io.File;
import java.util.Vector;

/**
 * Helper class for reading PKCS7 files.
 */
public class Pkcs7CertificateLoader extends CertificateStoreBase implements CertificateStore {
  /**
   * Create a new PKCS7 Certificate Loader.
   */
  protected Pkcs7CertificateLoader() {
  }

  /**
   * Read a PKCS7 file.
   * @param type 11 if the bytes hold the file name, otherwise the bytes are the content.
   * @param bytes the bytes of the file.
   * @param password ignored.
   */
  @Override
  public void storeEntry(int type, byte[] bytes, String password) {
    // Type 11 treats the bytes as a NUL-trimmed file name and replaces them with the file content;
    // any other type uses the bytes as they are.
    if (type == 11) {
      String fileName = StringUtil.bytesToStringTrimNul(bytes);
      File pk12File = new File(fileName);
      if (!pk12File.exists()) {
        // Only the file's short name goes in the message, not the full path.
        throw new ApiException(303, "Could not open file (" + pk12File.getName() + ").");
      }
      try {
        bytes = CertificateUtil.readFileBytes(fileName);
      }
      catch (Exception err) {
        throw new ApiException(305, "Could not read file (" + pk12File.getName() + ").");
      }
    }
    byte[] beginPkcs7 = StringUtil.stringToLatin1Bytes("-----BEGIN PKCS7-----");
    byte[] endPkcs7 = StringUtil.stringToLatin1Bytes("-----END PKCS7-----");
    // The "-----BEGIN PKCS7-----" header must be at offset 0; a leading byte-order mark or
    // whitespace sends the input to the UTF-8 branch instead.
    if (ByteBuilder.regionMatches(beginPkcs7, 0, bytes, 0, beginPkcs7.length)) {
      int startPos = beginPkcs7.length;
      // Skip line breaks at the start.
      while (startPos < bytes.length && (bytes[startPos] == 13 || bytes[startPos] == 10)) {
        startPos++;
      }
      // Find the end.
      int endPos = ByteBuilder.findLast(bytes, endPkcs7);
      if (endPos < 0) {
        throw new ApiException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
      }
      // Skip line breaks before the end.
      endPos--;
      while (endPos >= 0 && (bytes[endPos] == 13 || bytes[endPos] == 10)) {
        endPos--;
      }
      // If the body is empty, startPos can pass endPos and the slice length becomes zero or
      // negative.
      bytes = StringUtil.decodeBase64Bytes(StringUtil.copySlice(bytes, startPos, endPos - startPos + 1));
    }
    else if (StringUtil.isValidUtf8(bytes)) {
      // Extract the Base64 body of a PEM encoded PKCS #7 block.
      String pem = StringUtil.bytesToStringTrimNul(bytes);
      // This second PEM form is searched anywhere in the text, not only at the start.
      int start = pem.indexOf("-----BEGIN PKCS #7 SIGNED DATA-----");
      if (start >= 0) {
        int end = pem.indexOf("-----END PKCS #7 SIGNED DATA-----", start);
        if (end > start) {
          // Remove all whitespace from the Base64 body.
          String body = pem.substring(start + "-----BEGIN PKCS #7 SIGNED DATA-----".length(), end).replace("\r", "").replace("\n", "").replace("\t", "").replace(" ", "");
          try {
            // If decoding fails, bytes keep the raw PEM text, and parseCertificate is left to
            // report the structure error.
            bytes = StringUtil.decodeBase64Latin1(body);
          }
          catch (Exception err2) {
            // Ignore.
          }
        }
      }
    }
    // Whatever the input path, bytes now hold DER data or the unchanged input.
    parseCertificate(bytes);
  }

  /**
   * Parse the PKCS7 certificate and fill the certificates array.
   * @param bytes the bytes of the PKCS7 file
   */
  private void parseCertificate(byte[] bytes) {
    CmsParser cms = new CmsParser();
    cms.parse(bytes);
    // The parsed CMS content must be signed data; anything else is rejected before the certificate
    // list is read.
    if (!(cms.content.child instanceof CmsSignedData)) {
      throw new ApiException(271, "Blob is not a correct PKCS7 structure.");
    }
    CmsSignedData signedData = (CmsSignedData)cms.content.child;
    // Each entry of optionalFieldA is taken as one certificate. The list is appended to, never
    // cleared, so repeated calls add to the certificates already loaded.
    for (int i = 0; i < signedData.certificates.childCount(); i++) {
      FileHashes hashes = new FileHashes();
      hashes.source = (Asn1Object)signedData.certificates.childAt(i);
      hashes.text = getSubjectName(hashes.source);
      certificates.add(hashes);
    }
    // orderChain rewrites the entire certificates vector, including certificates from earlier
    // calls.
    orderChain(certificates);
  }

  /**
   * Order the chain of certificates.
   * @param certificates array with certificates
   */
  private void orderChain(Vector certificates) {
    // Zero or one certificate is already in order.
    if (certificates.size() <= 1) {
      return;
    }
    // Find the chain for the first certificate.
    Vector chain = new Vector();
    FileHashes start = (FileHashes)certificates.get(0);
    certificates.removeElementAt(0);
    chain.add(start);
    while (true) {
      FileHashes subject = findNeighbor(start, certificates, true);
      if (subject == null) {
        break;
      }
      start = subject;
      chain.insertElementAt(start, 0);
    }
    start = (FileHashes)chain.get(chain.size() - 1);
    while (true) {
      FileHashes issuer = findNeighbor(start, certificates, false);
      if (issuer == null) {
        break;
      }
      start = issuer;
      chain.add(start);
    }
    // Certificates that do not link into this chain are dropped here, because only the chain is
    // copied back.
    certificates.clear();
    for (int i = 0; i < chain.size(); i++) {
      certificates.add(chain.get(i));
    }
  }

  /**
   * Removes and returns the first match, so each certificate is linked at most once. A self-signed
   * certificate is already removed from the list, so it cannot match itself.
   */
  private FileHashes findNeighbor(FileHashes start, Vector certificates, boolean left) {
    String subject = getSubjectName(start.source);
    String issuer = getIssuerName(start.source);
    if (left) {
      for (int i = 0; i < certificates.size(); i++) {
        FileHashes iterator = (FileHashes)certificates.get(i);
        if (issuer.equals(getSubjectName(iterator.source))) {
          // Iterator is the next link;
          certificates.removeElementAt(i);
          return iterator;
        }
      }
    }
    else {
      for (int i = 0; i < certificates.size(); i++) {
        FileHashes iterator = (FileHashes)certificates.get(i);
        if (subject.equals(getIssuerName(iterator.source))) {
          // Iterator was the previous link;
          certificates.removeElementAt(i);
          return iterator;
        }
      }
    }
    return null;
  }

  /**
   * Find a certificate with the specified subject Name or bytes. If subject
   * name is "*" then return the last certificate.
   * @param subjectName the subject name
   * @param digest the certificate bytes to match.
   */
  @Override
  public InterchangeHeader lookupBytes(String subjectName, byte[] digest) {
    FileHashes found = null;
    for (int i = 0; i < certificates.size(); i++) {
      FileHashes iterator = (FileHashes)certificates.get(i);
      String subject = getSubjectName(iterator.source);
      // Later matches overwrite earlier ones, so "*" and exact name matches return the last
      // certificate that fits. A substring match is kept only while nothing else has been found.
      if (subjectName.equals("*")) {
        found = iterator;
      }
      else if (StringUtil.equalsIgnoreCaseStr(subject, subjectName)) {
        found = iterator;
      }
      else if (StringUtil.equalsIgnoreCaseStr(CertificateUtil.normalizeName(subject), CertificateUtil.normalizeName(subjectName))) {
        found = iterator;
      }
      else if (found == null && (subject.toLowerCase().indexOf(subjectName.toLowerCase()) > -1 || CertificateUtil.normalizeName(subject).toLowerCase().indexOf(CertificateUtil.normalizeName(subjectName.toLowerCase())) > -1)) {
        found = iterator;
      }
      // A byte match overrides any name match; a null digest is passed to bytesEqual unchanged.
      byte[] otherSerial = getCertificateBytes(iterator.source);
      if (StringUtil.bytesEqual(digest, otherSerial)) {
        found = iterator;
      }
    }
    InterchangeHeader certInfo = new InterchangeHeader();
    if (found != null) {
      this.alias = getSubjectName(found.source);
      byte[] certBytes = getCertificateBytes(found.source);
      certInfo.setRawBytes(certBytes);
      certInfo.setSender(getValidFrom(found.source));
      certInfo.setReceiver(getValidTo(found.source));
      certInfo.setSegments(getKeyUsages(found.source));
      certInfo.setInterchangeId(getIssuerName(found.source));
      certInfo.setSubtitle(getIssuerNameRfc(found.source));
      certInfo.setGroupId(found.text);
      certInfo.setVersion(getKeyAlgorithm(found.source));
      certInfo.setCode(this.getKeySize(found.source));
      certInfo.setControlNumber(this.getSerialNumberHex(found.source));
      certInfo.setDateValue(getSignatureAlgorithm(found.source));
      certInfo.setTimeValue(alias);
      certInfo.setTitle(getSubjectNameRfc(found.source));
      certInfo.setTestIndicator(CertificateUtil.computeDigest("MD5", certBytes));
      certInfo.setUsageIndicator(CertificateUtil.computeDigest("SHA1", certBytes));
      certInfo.setApplicationSender(CertificateUtil.computeDigest("SHA256", certBytes));
      certInfo.setApplicationReceiver(getVersion(found.source));
      certInfo.setStandard(found.bytes);
      // The selected certificate's bytes and alias remain as state on this store after the lookup.
      this.certificateBytes = certInfo.getRawBytes();
    }
    else {
      throw new ApiException(272, "Cannot find specified certificate.");
    }
    return certInfo;
  }

  /**
   * Create a signedData object that can be used as the basis to add a
   * certificate chain or a signature.
   */
  public static CmsParser createSignedData() {
    CmsParser content = new CmsParser();
    content.content = new ExplicitTagElement();
    CmsSignedData signedData = new CmsSignedData();
    content.content.child = signedData;
    AlgorithmIdentifierDecoder algId = signedData.contentInfo;
    // The content type and inner algorithm OIDs are fixed strings; the parameters are marked
    // primitive.
    algId.oidReader.oid = "1.2.840.113549.1.7.1";
    algId.oidReader.setConstructed(false);
    algId.params.setConstructed(false);
    content.contentType.oid = "1.2.840.113549.1.7.2";
    return content;
  }

  /**
   * Add a certificate to the signedData object.
   * @param parsed the signedData object, which is the result of parsing from
   * disk or preferably the result of createSignedData.
   * @param certificate the bytes of a X.509 certificate.
   */
  public static void addCertificate(CmsParser parsed, byte[] certificate) {
    // Builds missing wrapper levels so that an empty parsed object can take certificates. Existing
    // content whose child is not signed data makes the cast fail.
    if (parsed.content == null) {
      parsed.content = new ExplicitTagElement();
    }
    // A missing signed-data child gets the same inner OID as createSignedData, but the outer
    // contentType is left unchanged.
    CmsSignedData signedData = (CmsSignedData)parsed.content.child;
    if (signedData == null) {
      signedData = new CmsSignedData();
      parsed.content.child = signedData;
      AlgorithmIdentifierDecoder algId = signedData.contentInfo;
      algId.oidReader.oid = "1.2.840.113549.1.7.1";
      algId.oidReader.setConstructed(false);
      algId.params.setConstructed(false);
    }
    Asn1Object cert = new Asn1Object();
    Asn1Certificate certElement = new Asn1Certificate();
    certElement.setBytes(certificate);
    cert.certificate = certElement;
    signedData.certificates.addChild(cert);
  }
  
  
}
