/*
 * Imports and checks certificates from trust status lists. importTrustList takes a file path, URL
 * or XML text, resolves it to the list XML and hands it to loadCertificates, which walks
 * providers, their services and each service's digital identities, turning every X509Certificate
 * element into a CertificateHolder collected both in the caller's vector and in per-provider
 * ResultBuffer rows. verifyCertificate checks one certificate against such a vector: expiry, then
 * either direct listing for self-signed certificates or a PKIX chain to the listed roots, then CRL
 * revocation using the listed issuer. exportCertificate writes a certificate's encoded bytes to a
 * temporary file.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

class TrustListImporter {
   private String source;
   /**
    * One ResultBuffer per provider read by loadCertificates; reset replaces the vector.
    */
   private Vector providers;

   public TrustListImporter() {
      this.reset();
   }

   public void reset() {
      this.source = "";
      this.providers = new Vector();
   }

   public void setSource(String source) {
      this.source = source;
   }

   public void addProvider(ResultBuffer provider) {
      this.providers.add(provider);
   }

   public void loadCertificates(Vector certificates) throws Exception {
      XmlParser parser = new XmlParser(null, new Object());
      parser.setBuildDom(true);
      parser.appendInput(this.source);
      String providerListPath = "/TrustServiceStatusList/TrustServiceProviderList/";
      parser.selectPathStrict(providerListPath);
      // After a list node is selected, getNodeIndex is taken as its child count; children are
      // addressed with 1-based indexes, e.g. the second provider is providerListPath + "[2]/".
      int providerCount = parser.getNodeIndex();

      for(int providerIndex = 1; providerIndex <= providerCount; ++providerIndex) {
         String providerPath = providerListPath + "[" + providerIndex + "]/";
         ResultBuffer provider = new ResultBuffer();
         // Provider name, trade name and electronic address URI are stored in the label, schema
         // and catalog fields of the ResultBuffer.
         provider.setLabel(parser.evaluatePath(providerPath + "TSPInformation/TSPName/Name").getText());
         provider.setSchema(parser.evaluatePath(providerPath + "TSPInformation/TSPTradeName/Name").getText());
         provider.setCatalog(parser.evaluatePath(providerPath + "TSPInformation/TSPAddress/ElectronicAddress/URI").getText());
         String servicesPath = providerPath + "TSPServices/";
         // The count is read right after this selection, so the select has to stay directly before
         // getNodeIndex.
         parser.selectPathStrict(servicesPath);
         int serviceCount = parser.getNodeIndex();

         for(int serviceIndex = 1; serviceIndex <= serviceCount; ++serviceIndex) {
            String servicePath = servicesPath + "[" + serviceIndex + "]/";
            TrustServiceEntry service = new TrustServiceEntry();
            service.setName(parser.evaluatePath(servicePath + "ServiceInformation/ServiceName/Name").getText());
            String identityPath = servicePath + "ServiceInformation/ServiceDigitalIdentity/";
            parser.selectPathStrict(identityPath);
            int identityCount = parser.getNodeIndex();

            for(int identityIndex = 1; identityIndex <= identityCount; ++identityIndex) {
               String digitalIdPath = identityPath + "[" + identityIndex + "]/";
               String encoded = parser.evaluatePath(digitalIdPath + "X509Certificate").getText();
               // The element text is wrapped in PEM begin and end lines joined by CRLF before
               // CertificateHolder reads it.
               String pem = "-----BEGIN CERTIFICATE-----\r\n" + encoded + "\r\n-----END CERTIFICATE-----";
               CertificateHolder certificate = new CertificateHolder(9, pem, "", "*");
               service.addItem(certificate);
               // The same holder goes to both the service row and the caller's vector.
               certificates.add(certificate);
            }

            provider.addRow(service);
         }

         this.addProvider(provider);
      }

   }

   public static void verifyCertificate(CertificateHolder certificate, Vector trusted) throws SqlException {
      // A null certificate or an empty vector returns without any check.
      if (certificate == null) {
         return;
      }

      if (trusted.size() == 0) {
         return;
      }

      // Any nonzero expiration status is rejected before the signature checks run.
      if (certificate.getExpirationStatus() != 0) {
         throw new SqlException(690, "The certificate is expired.");
      }

      // A self-signed certificate has no issuer to chain to, so it passes only when an equal
      // certificate is in the vector.
      if (isSelfSigned(certificate)) {
         if (isListed(certificate, trusted)) {
            return;
         }

         throw new SqlException(690, "The self-signed certificate is not in the trusted certificates.");
      }

      // Self-signed entries become PKIX trust anchors; the rest are offered to the chain builder
      // as intermediates.
      Vector roots = new Vector();
      Vector intermediates = new Vector();

      for(int i = 0; i < trusted.size(); ++i) {
         if (isSelfSigned((CertificateHolder)trusted.get(i))) {
            roots.add(trusted.get(i));
         } else {
            intermediates.add(trusted.get(i));
         }
      }

      buildChain(certificate, roots, intermediates);
      // Revocation is checked only after a chain was built, using the vector entry that signed
      // this certificate.
      checkRevocation(certificate, findIssuer(certificate, trusted));
   }

   public static void importTrustList(String data, Vector certificates, String charset, int timeout) throws SqlException {
      // Null or blank data imports nothing and leaves the vector unchanged.
      if (data != null && data.trim().length() != 0) {
         if (charset == null || charset.trim().length() == 0) {
            // A blank charset defaults to ISO-8859-1, used for both file reads and URL bodies.
            charset = "ISO-8859-1";
         }

         try {
            // An existing file is replaced by its contents; a string that looks like a path but
            // names no file is an error, and anything else goes on as a URL or as the XML itself.
            if ((new File(data)).exists()) {
               data = readFileAsString(data, charset);
            } else if (isLocalPath(data)) {
               throw new SqlException(303, "Could not find file '" + data + "'.");
            }

            if (TextCodec.isNullOrEmpty(data)) {
               throw new SqlException(0, "The trusted certificates data is empty.");
            }

            // The first ten characters are lower-cased so the scheme test ignores case.
            String prefix = data.substring(0, 10).toLowerCase();
            if (prefix.startsWith("http://") || prefix.startsWith("https://")) {
               data = fetchUrlContent(data, charset, timeout);
            }

            TrustListImporter importer = new TrustListImporter();
            importer.setSource(data);
            importer.loadCertificates(certificates);
         } catch (Exception e) {
            // Failures inside the try are rethrown with code 691 and the underlying message text.
            throw new SqlException(e, 691, "Failed to import trusted certificates : " + SqlException.getMessageText(e));
         }
      }
   }

   public static String exportCertificate(String data, int type, String password, String directory, Object owner) throws SqlException {
      // Blank passwords are replaced by "*" before the holder is created.
      if (password == null || password.trim().length() == 0) {
         password = "*";
      }

      CertificateHolder certificate = new CertificateHolder(type, data, "", password);
      byte[] encoded = certificate.getEncoded();
      String empty = "";
      String path;
      // Only for type 8 is the data string passed on to resolveTempFile; other types pass an empty
      // string.
      if (type == 8) {
         path = OdetteHelper.resolveTempFile(directory, data, owner);
      } else {
         path = OdetteHelper.resolveTempFile(directory, empty, owner);
      }

      OutputStream stream = null;

      try {
         // The encoded bytes are written as they are and the path is returned; errors while
         // closing the stream are ignored.
         stream = new FileOutputStream(path);
         stream.write(encoded);
         stream.flush();
         return path;
      } catch (IOException e) {
         throw new SqlException(e);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
            }
         }

      }
   }

   private static String readFileAsString(String path, String charset) throws IOException {
      FileInputStream stream = null;

      String text;
      try {
         File file = new File(path);
         stream = new FileInputStream(path);
         // The buffer is sized from the file length and filled by one read, then decoded with the
         // given charset.
         byte[] buffer = new byte[(int)file.length()];
         stream.read(buffer);
         text = new String(buffer, charset);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
            }
         }

      }

      return text;
   }

   private static String fetchUrlContent(String url, String charset, int timeout) throws IOException {
      HttpClientCore connection = new HttpClientCore(null, new Object());
      connection.setTimeout(timeout);
      connection.get(url);
      byte[] data = connection.getBody();
      return new String(data, charset);
   }

   // True when the value could be a file path: not too long, no URL scheme and no wildcard or reserved characters.
   private static boolean isLocalPath(String value) {
      // Examples: "certs/list.xml" counts as path-like, while XML text, which contains "<", or
      // anything over 256 characters does not.
      if (value.length() > 256) {
         return false;
      } else {
         String[] markers = new String[]{"http://", "https://", "*", "?", "\"", "<", ">", "|"};

         for(int i = 0; i < markers.length; ++i) {
            if (value.contains(markers[i])) {
               return false;
            }
         }

         return true;
      }
   }

   private static boolean isListed(CertificateHolder certificate, Vector trusted) {
      try {
         X509Certificate x509 = certificate.getX509Certificate();
         for(int i = 0; i < trusted.size(); ++i) {
            X509Certificate other = ((CertificateHolder)trusted.get(i)).getX509Certificate();
            // Certificate equality compares the encoded forms; an exception while decoding ends
            // the search with false.
            if (x509 != null && x509.equals(other)) {
               return true;
            }
         }
      } catch (Exception e) {
      }

      return false;
   }

   private static boolean isSelfSigned(CertificateHolder certificate) {
      try {
         X509Certificate x509 = certificate.getX509Certificate();
         PublicKey key = certificate.getPublicKey();
         // Self-signed means the signature verifies with the certificate's own public key; any
         // exception, such as a signature mismatch, yields false.
         x509.verify(key);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private static void buildChain(CertificateHolder certificate, Vector roots, Vector intermediates) throws SqlException {
      X509CertSelector selector = new X509CertSelector();
      selector.setCertificate(certificate.getX509Certificate());
      Set anchors = new HashSet();

      for(int i = 0; i < roots.size(); ++i) {
         anchors.add(new TrustAnchor(((CertificateHolder)roots.get(i)).getX509Certificate(), null));
      }

      Set others = new HashSet();

      for(int i = 0; i < intermediates.size(); ++i) {
         others.add(((CertificateHolder)intermediates.get(i)).getX509Certificate());
      }

      try {
         PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, selector);
         // Revocation is off here because checkRevocation handles CRLs separately after the chain
         // is built.
         parameters.setRevocationEnabled(false);
         parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(others)));
         CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
         // The selector makes the builder target exactly this certificate; a failed build or any
         // exception becomes error 690 with its message.
         PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult)builder.build(parameters);
         if (result == null) {
            throw new SqlException(690, "Faile to build certificate chain.");
         }
      } catch (Exception e) {
         throw new SqlException(690, SqlException.getMessageText(e));
      }
   }

   private static X509Certificate findIssuer(CertificateHolder certificate, Vector trusted) {
      for(int i = 0; i < trusted.size(); ++i) {
         try {
            X509Certificate x509 = certificate.getX509Certificate();
            X509Certificate other = ((CertificateHolder)trusted.get(i)).getX509Certificate();
            // A candidate is taken only if its subject matches the issuer name and its key
            // verifies the signature; candidates that throw are skipped, and null is returned when
            // none qualify.
            if (other.getSubjectX500Principal().equals(x509.getIssuerX500Principal())) {
               x509.verify(other.getPublicKey());
               return other;
            }
         } catch (Exception e) {
         }
      }

      return null;
   }

   private static void checkRevocation(CertificateHolder certificate, X509Certificate issuer) throws SqlException {
      try {
         X509Certificate x509 = certificate.getX509Certificate();
         Vector urls = getCrlUrls(certificate);

         for(int i = 0; i < urls.size(); ++i) {
            String url = ((String)urls.get(i)).trim();
            // Only http and https distribution points are fetched; other schemes are skipped.
            if (url.startsWith("http://") || url.startsWith("https://")) {
               String content = fetchUrlContent(url, "ISO-8859-1", 0);
               // ISO-8859-1 maps each byte to one character and back, so the fetched body returns
               // to its original bytes for the CRL parser.
               ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes("ISO-8859-1"));
               CertificateFactory factory = CertificateFactory.getInstance("X.509");
               X509CRL crl = (X509CRL)factory.generateCRL(stream);
               // The CRL signature is checked against the issuer's key before isRevoked is
               // consulted.
               crl.verify(issuer.getPublicKey());
               if (crl.isRevoked(x509)) {
                  throw new SqlException(690, "The certificate is revoked by CRL:" + url);
               }
            }
         }

      } catch (Exception e) {
         throw new SqlException(690, "Failed to verify CRL.");
      }
   }

   // Reads the CRL distribution points extension (OID 2.5.29.31).
   private static Vector getCrlUrls(CertificateHolder certificate) {
      Vector urls = new Vector();
      byte[] extension = certificate.getExtensionValue("2.5.29.31");
      // A missing or empty extension yields an empty vector.
      if (extension != null && extension.length != 0) {
         // The extension value is an octet string wrapping the distribution point sequence, so it
         // is unwrapped before parsing.
         Asn1OctetString field = new Asn1OctetString(extension);
         field.decode(extension);
         DistributionPointsSequence points = new DistributionPointsSequence();
         points.parse(field.data, 0);

         for(int i = 0; i < points.childCount(); ++i) {
            // Each child of the parsed sequence contributes its string value as one URL.
            urls.add(((StringValuePacket)points.childAt(i)).value);
         }

         return urls;
      } else {
         return urls;
      }
   }
}
