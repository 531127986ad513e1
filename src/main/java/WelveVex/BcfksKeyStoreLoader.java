/*
 * Loads a password-protected keystore image: the outer structure holds an encrypted store plus
 * integrity data, the integrity data is checked with an HMAC, and then the store is decrypted with
 * AES-CCM. load drives the steps: it stores the password, verifies the MAC through computeMac,
 * decrypts through decryptAesCcm, and hands each entry to readEntry. readEntry puts PEM private
 * keys into certificates and decoded certificate objects into certificateEntries. Every key comes
 * from deriveMacKey, which runs PBKDF2 over the stored password joined with a purpose label. After
 * the entries are read, load builds keyEntry from the first certificate entry and keyStore from
 * the first PEM key.
 */
package WelveVex;

import java.util.Vector;

class BcfksKeyStoreLoader
{
   public Vector certificateEntries = new Vector();
   public Vector certificates = new Vector();
   public byte[] storedBytes = CryptoConstants.defaultBytes;
   public EncodedKeyHolder keyEntry = null;
   public KeyMaterial keyStore = null;
   private String password = "";
   private String keyAlgorithmOid = "";

   public void load(byte[] input, String pw) throws SqlException
   {
      // Null or zero-length input returns without error and leaves every field unchanged.
      if (input != null && input.length != 0)
      {
         // The password has to be stored before any key derivation, because deriveMacKey reads
         // this field rather than taking it as an argument.
         password = pw;
         AsnOutput sequence = new AsnOutput(input);
         AlgorithmIdentifierDecoder seqAlgIdentifier;
         sequence.parse();

         // The outer sequence needs at least two children: index 0 is the protected store and
         // index 1 is the integrity block.
         if (sequence.childCount() < 2)
            throw new SqlException(447, "No more data.");

         sequence.child(0).parse();
         if (sequence.child(0).childCount() != 2)
            throw new SqlException(447, "No more data.");

         seqAlgIdentifier = new AlgorithmIdentifierDecoder();
         seqAlgIdentifier.decode(sequence.child(0).child(0).getEncoded());

         // Only this protection algorithm identifier is accepted, and its params are later passed
         // to decryptAesCcm to find the key-derivation and cipher settings.
         if (!seqAlgIdentifier.oidReader.oid.equals("1.2.840.113549.1.5.13"))
            throw new SqlException("BCFKS KeyStore cannot recognize protection algorithm.");

         sequence.child(0).child(1).parse();
         byte[] protectionBytes = sequence.child(0).child(1).getOctets();
         sequence.child(1).parse();

         // The integrity block must have exactly three children: the MAC algorithm identifier, the
         // key-derivation identifier with its parameters, and the expected MAC octets.
         if (sequence.child(1).childCount() != 3)
            throw new SqlException(447, "No more data.");

         AlgorithmIdentifierDecoder seqAlgMacIdentifier = new AlgorithmIdentifierDecoder();
         seqAlgMacIdentifier.decode(sequence.child(1).child(0).getEncoded());
         String macOid = seqAlgMacIdentifier.oidReader.oid;

         AlgorithmIdentifierDecoder seqIdentifier2 = new AlgorithmIdentifierDecoder();
         seqIdentifier2.decode(sequence.child(1).child(1).getEncoded());

         sequence.child(1).child(2).parse();
         byte[] macBytes = sequence.child(1).child(2).getOctets();

         // The HMAC covers the DER encoding of child 0 as a whole, so the algorithm identifier and
         // the ciphertext are both protected.
         byte[] macValue = computeMac(sequence.child(0).getEncoded(), macOid, seqIdentifier2);
         if (!TextCodec.bytesEqual(macBytes, macValue))
            throw new SqlException("BCFKS KeyStore corrupted: MAC calculation failed.");

         // Decryption happens only after the MAC matches, so altered data is rejected before any
         // decryption work is done.
         byte[] decryptedBytes = decryptAesCcm(protectionBytes, "STORE_ENCRYPTION", seqAlgIdentifier.params);
         if (decryptedBytes == null)
            throw new SqlException("Decrypted failed.");

         AsnOutput decryptedSequence = new AsnOutput(decryptedBytes);
         decryptedSequence.parse();
         decryptedSequence.child(0).getInt();
         byte[] creationDate = decryptedSequence.child(2).getOctets();
         byte[] lastModificationDate = decryptedSequence.child(3).getOctets();
         TextCodec.bytesToText(creationDate);
         TextCodec.bytesToText(lastModificationDate);

         // Index 4 of the decrypted store is the entry list, and each entry is parsed before
         // readEntry because readEntry reads its children by index.
         decryptedSequence.child(4).parse();
         for (int i = 0; i < decryptedSequence.child(4).childCount(); i++) {
            decryptedSequence.child(4).child(i).parse();
            readEntry(decryptedSequence.child(4).child(i));
         }

         // storedBytes is replaced only after every entry has been read, so an exception earlier
         // in load leaves the previous value in place.
         storedBytes = input;

         if (certificateEntries.size() == 0)
            keyEntry = null;
         else
            keyEntry = new EncodedKeyHolder((Asn1Object)certificateEntries.get(0));

         if (keyEntry == null)
            throw new SqlException("error");

         keyStore = new KeyMaterial();
         // The key material is read from the first PEM string, which readPrivateKey appended while
         // the entries were processed.
         CertificateValidator.readKey(keyStore, (String)certificates.get(0));
      }
   }

   private void readEntry(AsnOutput sequence) throws SqlException
   {
      // Entry layout: child 0 is the type, children 1 to 3 are converted to text, child 4 holds
      // the type-specific payload, and an optional child 5 is also converted.
      int entryType = sequence.child(0).getInt();
      TextCodec.bytesToStringTrimNul(sequence.child(1).getOctets());
      TextCodec.bytesToText(sequence.child(2).getOctets());
      TextCodec.bytesToText(sequence.child(3).getOctets());
      byte[] nextData = sequence.child(4).getOctets();

      String entryText = "";

      if (sequence.childCount() == 6)
         TextCodec.bytesToStringTrimNul(sequence.child(5).getOctets());

      // Types 1 and 3 go to the private-key branch, types 2 and 4 go to the secret-key branch, and
      // any other type throws; for example, type 3 decodes a private key plus its certificate
      // list.
      if (entryType != 1 && entryType != 3)
      {
         if (entryType != 2 && entryType != 4) {
            throw new SqlException("BCFKS KeyStore unable to recover secret key: type not recognized");
         }
         AsnOutput sequence2 = new AsnOutput(nextData);
         sequence2.parse();


         readSecretKey(sequence2);
      }
      else
      {
         // In the private-key payload, child 0 is the encrypted key and child 1 is the certificate
         // list; each certificate is re-decoded into its own Asn1Object.
         AsnOutput sequence2 = new AsnOutput(nextData);

         sequence2.parse();
         sequence2.child(0).parse();
         readPrivateKey(sequence2.child(0));

         sequence2.child(1).parse();
         for (int i = 0; i < sequence2.child(1).childCount(); i++) {
            Asn1Object child = new Asn1Object();
            child.decode(sequence2.child(1).child(i).getEncoded());
            certificateEntries.add(child);
         }
      }
   }

   private void readSecretKey(AsnOutput encryptedSequence) throws SqlException
   {
      AlgorithmIdentifierDecoder seqProtectionAlgorithm = new AlgorithmIdentifierDecoder();
      byte[] protectionBytes;

      seqProtectionAlgorithm.decode(encryptedSequence.child(0).getEncoded());

      if (!seqProtectionAlgorithm.oidReader.oid.equals("1.2.840.113549.1.5.13"))
         throw new SqlException("BCFKS KeyStore cannot recognize protection algorithm.");

      protectionBytes = encryptedSequence.child(1).getOctets();

      // A distinct purpose label makes PBKDF2 yield a different key from the same password and
      // salt, so secret keys, private keys, the store and the MAC each use separate keys.
      byte[] decryptedBytes = decryptAesCcm(protectionBytes, "SECRET_KEY_ENCRYPTION", seqProtectionAlgorithm.params);
      AsnOutput decryptedSequence = new AsnOutput(decryptedBytes);

      decryptedSequence.parseContents();
      decryptedSequence.child(0).getText();
      decryptedSequence.child(1).getOctets();
   }

   private void readPrivateKey(AsnOutput entry) throws SqlException
   {
      AlgorithmIdentifierDecoder seqProtectionAlgorithm = new AlgorithmIdentifierDecoder();

      seqProtectionAlgorithm.decode(entry.child(0).getEncoded());

      if (!seqProtectionAlgorithm.oidReader.oid.equals("1.2.840.113549.1.5.13"))
         throw new SqlException("BCFKS KeyStore cannot recognize protection algorithm.");

      byte[] protectionBytes = entry.child(1).getOctets();
      // The decrypted bytes are decoded as a PrivateKeyInfo, and then re-encoded as PEM with the
      // "PRIVATE KEY" label.
      byte[] bytes = decryptAesCcm(protectionBytes, "PRIVATE_KEY_ENCRYPTION", seqProtectionAlgorithm.params);

      PrivateKeyInfoDecoder privateKeyInfo = new PrivateKeyInfoDecoder();
      privateKeyInfo.decode(bytes);

      keyAlgorithmOid = privateKeyInfo.lengthCodec.oidReader.oid;
      certificates.add(TextCodec.bytesToLatin1String(TextCodec.encodePem(privateKeyInfo.getEncodedBytes(), "PRIVATE KEY")));
   }

   private byte[] computeMac(byte[] decryptedBytes, String macOid, AlgorithmIdentifierDecoder macParameters)
   {
      Object mac = null;
      int mode = 0;
      int outLen = 0;
      AlgorithmIdentifierDecoder macIdentifier = new AlgorithmIdentifierDecoder();

      // The MAC parameters must name this key-derivation identifier, or the "unrecognized MAC
      // PBKD" error is raised.
      if (!macParameters.oidReader.oid.equals("1.2.840.113549.1.5.12"))
         throw new SqlException("BCFKS KeyStore: unrecognized MAC PBKD.");

      AsnOutput seqMacParameters = new AsnOutput(macParameters.params.getEncodedBytes());
      seqMacParameters.parseContents();
      byte[] macSalt = seqMacParameters.child(0).getOctets();
      // The parameter sequence is salt, iteration count, an optional key length and the PRF
      // identifier: with three children outLen stays 0, and with four children the length sits at
      // index 2.
      int macIterations = seqMacParameters.child(1).getInt();
      if (seqMacParameters.childCount() == 3)
         macIdentifier.decode(seqMacParameters.child(2).getEncoded());
      else if (seqMacParameters.childCount() == 4) {
         outLen = seqMacParameters.child(2).getInt();
         macIdentifier.decode(seqMacParameters.child(3).getEncoded());
      }

      // Any exception inside this block, including an unsupported MAC identifier, makes the method
      // return null instead of throwing.
      try {
         if (!macOid.equals("1.2.840.113549.2.11")) {
            throw new SqlException("HMAC algorithm \"" + macOid + "\" is not supported.");
         }

         KeyedDigest hmac = CryptoUtil2.createBlockCipherMode("HMACSHA512");

         // The MAC key is derived with the "INTEGRITY_CHECK" label, which keeps it separate from
         // the encryption keys.
         byte[] key = deriveMacKey("INTEGRITY_CHECK", macSalt, macIterations, outLen, macIdentifier.oidReader.oid);
         CryptoUtil2.setCipherKey(hmac, key);
         return hmac.compute(decryptedBytes);
      }
      catch (Exception e) {
         return null;
      }
   }

   private byte[] decryptAesCcm(byte[] protectionBytes, String purpose, BerDecoder params)
   {
      byte[] macSalt = null;
      int macIterations = 0;
      // keyLength defaults to 32 bytes and noncelen to 12 bytes; these apply when the matching
      // parameter blocks are absent or carry other identifiers.
      int keyLength = 32;
      AlgorithmIdentifierDecoder macIdentifier = new AlgorithmIdentifierDecoder();
      byte[] aesCcmNonce = null;
      int noncelen = 12;

      AsnOutput seqProtectionParameters = new AsnOutput(params.getEncodedBytes());
      seqProtectionParameters.parseContents();

      // Child 0 of the protection parameters holds the key derivation (identifier, then salt,
      // iterations, optional key length and PRF). Child 1 holds the cipher identifier with the
      // nonce and a length.
      if (seqProtectionParameters.child(0).child(0).getText().equals("1.2.840.113549.1.5.12")) {
         macSalt = seqProtectionParameters.child(0).child(1).child(0).getOctets();
         macIterations = seqProtectionParameters.child(0).child(1).child(1).getInt();

         if (seqProtectionParameters.child(0).child(1).childCount() == 3)
            macIdentifier.decode(seqProtectionParameters.child(0).child(1).child(2).getEncoded());
         else if (seqProtectionParameters.child(0).child(1).childCount() == 4) {
            keyLength = seqProtectionParameters.child(0).child(1).child(2).getInt();
            macIdentifier.decode(seqProtectionParameters.child(0).child(1).child(3).getEncoded());
         }
      }

      if (seqProtectionParameters.child(1).child(0).getText().equals("2.16.840.1.101.3.4.1.47")) {
         aesCcmNonce = seqProtectionParameters.child(1).child(1).child(0).getOctets();
         noncelen = seqProtectionParameters.child(1).child(1).child(1).getInt();
      }

      byte[] key = deriveMacKey(purpose, macSalt, macIterations, keyLength, macIdentifier.oidReader.oid);
      try
      {
         AuthenticatedCipher aesCcm = (AuthenticatedCipher)CryptoFactory.createSymmetric("AES-CCM");
         // The length is given in bytes but set in bits, so the default 12 becomes 96.
         aesCcm.setMacLength(8 * noncelen);
         // the trailing noncelen bytes of the input hold the authentication tag
         byte[] mac = new byte[noncelen];
         // With a 60-byte input and noncelen 12, bytes 48 to 59 are copied as the tag, and only
         // the first 48 bytes are decrypted below.
         System.arraycopy(protectionBytes, protectionBytes.length - noncelen, mac, 0, mac.length);
         BinaryPayload cmac2 = aesCcm.createCoreWithAad(key, aesCcmNonce, null, mac);
         return cmac2.decrypt(protectionBytes, 0, protectionBytes.length - noncelen);
      }
      catch (Exception e) {
         return null;
      }
   }

   private byte[] deriveMacKey(String purpose, byte[] salt, int iterations, int keyOutLen, String algorithmOid)
   {
      // PBKDF2 input is the password followed by the purpose label, both UTF-16BE
      byte[] utf16Password = encodeUtf16BE(password);
      byte[] utf16Purpose = encodeUtf16BE(purpose);
      // For password "pw" and purpose "X", the two encodings are 6 and 4 bytes long (each includes
      // its zero terminator), so the PBKDF2 input is 10 bytes.
      byte[] utf16PasshPurpose = new byte[utf16Password.length + utf16Purpose.length];

      System.arraycopy(utf16Password, 0, utf16PasshPurpose, 0, utf16Password.length);
      System.arraycopy(utf16Purpose, 0, utf16PasshPurpose, utf16Password.length, utf16Purpose.length);

      // The PRF identifier selects HMAC-SHA512 or HMAC-SHA3-512; any other identifier, or a
      // derivation failure, yields null.
      if (algorithmOid.equals("1.2.840.113549.2.11"))
      {
         try {
            return CryptoUtil2.deriveKeyPbkdf2Bytes(iterations, "HMACSHA512", utf16PasshPurpose, salt, keyOutLen);
         }
         catch (Exception e) {
            return null;
         }
      }

      if (algorithmOid.equals("2.16.840.1.101.3.4.2.16"))
      {
         try {
            return CryptoUtil2.deriveKeyPbkdf2Bytes(iterations, "HMACSHA3_512", utf16PasshPurpose, salt, keyOutLen);
         }
         catch (Exception e) {
            return null;
         }
      }

      return null;
   }

   // big-endian UTF-16 with a trailing zero character
   public static byte[] encodeUtf16BE(String input)
   {
      if (input.length() > 0)
      {
         // For "ab" the array holds (2 + 1) * 2 = 6 bytes: 00 61 00 62 00 00. The final two bytes
         // are left at zero by array initialization.
         byte[] bytes = new byte[(input.length() + 1) * 2];

         for (int i = 0; i != input.length(); i++)
         {
            bytes[i * 2] = (byte)(input.charAt(i) >>> 8);
            bytes[i * 2 + 1] = (byte)input.charAt(i);
         }

         return bytes;
      }

      // An empty string yields an empty array with no terminator, so an empty password adds
      // nothing before the purpose label.
      return new byte[0];
   }
}
