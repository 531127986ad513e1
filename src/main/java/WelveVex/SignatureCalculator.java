/*
 * Computes an XML signature value. The SignedInfo XML is canonicalized through a
 * CanonicalizationPipe, the canonical text is encoded as UTF-8, and the bytes are signed with RSA,
 * DSA or HMAC according to the signature method. The result is appended Base64-encoded to
 * signatureValue, and progress is reported through notifyWarning.
 */
package WelveVex;

class SignatureCalculator extends XmlAlgorithmMap {
   public void calculateSignature(String signedInfoXml, String canonicalizationMethod, boolean includeComments, boolean exclusive, String signatureMethod, CertificateInfo certificate, ByteBuffer2 hmacKey, TextBuffer signatureValue) {
      TextBuffer canonicalText = new TextBuffer();
      RsaCryptoProcessor rsa = new RsaCryptoProcessor((String)null, new Object());
      DsaCryptoProcessor dsa = new DsaCryptoProcessor((String)null, new Object());
      HashEngine hmac = new HashEngine((String)null, new Object());
      CanonicalizationPipe pipe = new CanonicalizationPipe();
      int index = -1;
      this.notifyWarning("Starting to calculate signature value.");
      this.notifyWarning(formatOne("Signature method: {0}", signatureMethod));
      pipe.setListener(this.getListener());
      pipe.addTransform(canonicalizationMethod, "SignedInfo", includeComments, exclusive, "");
      pipe.matchElement(signedInfoXml, true);
      canonicalText.append(pipe.beginStartTag());
      // algorithmKind picks the signer below: 0 for RSA with SHA-256 or SHA-1, 1 for DSA-SHA1 and
      // 2 for HMAC-SHA1; any other method throws SqlException 602 before anything is signed.
      int algorithmKind;
      if(this.matches(signatureMethod, "RSA-SHA256")) {
         rsa.setHashAlgorithm(2);
         algorithmKind = 0;
      } else if(this.matches(signatureMethod, "RSA-SHA1")) {
         rsa.setHashAlgorithm(0);
         algorithmKind = 0;
      } else if(this.matches(signatureMethod, "DSA-SHA1")) {
         dsa.setHashAlgorithm(0);
         algorithmKind = 1;
      } else {
         if(!this.matches(signatureMethod, "HMAC-SHA1")) {
            throw new SqlException(602, formatOne("Signature algorithm \'{0}\' is not supported.", signatureMethod));
         }

         algorithmKind = 2;
      }

      byte[] data = TextCodec.stringToUtf8Bytes(canonicalText.getText());
      if(algorithmKind == 0) {
         rsa.setKeyCertificate(certificate);
         rsa.setInputData(data);
         rsa.sign();
         signatureValue.append(TextCodec.bytesToLatin1String(TextCodec.encodeBase64Option(rsa.getSignature(), false)));
      } else if(algorithmKind == 1) {
         dsa.setKeyCertificate(certificate);
         dsa.setInputData(data);
         dsa.sign();
         signatureValue.append(TextCodec.bytesToLatin1String(TextCodec.encodeBase64Option(dsa.getSignature(), false)));
      } else if(algorithmKind == 2) {
         hmac.setKeyedOutput(false);
         hmac.setAlgorithm(11);
         hmac.setInput(data);
         // An empty key buffer leaves the HMAC key unset.
         if(hmacKey.size() > 0) {
            hmac.setKey(hmacKey.toBytes());
         }

         hmac.processStream();
         signatureValue.append(TextCodec.bytesToLatin1String(TextCodec.encodeBase64Option(hmac.getOutput(), false)));
      }

      this.notifyWarning(formatOne("Signature value: {0}", signatureValue.getText()));
   }
}
