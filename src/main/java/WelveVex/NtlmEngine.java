package WelveVex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the NTLM negotiate (type 1) and authenticate (type 3) messages, with NTLMv1 or NTLMv2
 * responses to the server's challenge (type 2). A user given as DOMAIN\\user with no domain is
 * split into the two.
 */
public class NtlmEngine {
   private static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
   private static final int FLAG_UNICODE = 0x00000001;
   private static final int FLAG_OEM = 0x00000002;
   private static final int FLAG_REQUEST_TARGET = 0x00000004;
   private static final int FLAG_NTLM = 0x00000200;
   private static final int FLAG_ALWAYS_SIGN = 0x00008000;
   private static final int FLAG_EXTENDED_SECURITY = 0x00080000;
   private static final int FLAG_TARGET_INFO = 0x00800000;
   private static final int FLAG_128 = 0x20000000;
   private static final int FLAG_56 = 0x80000000;
   /**
    * 100-ns intervals between 1601-01-01 and 1970-01-01, for the NTLMv2 blob time stamp.
    */
   private static final long FILETIME_EPOCH_OFFSET = 116444736000000000L;
   private static final SecureRandom RANDOM = new SecureRandom();

   private boolean useV2;
   private boolean platformApi;
   private boolean noLMResponse;
   private boolean useKeyMaterial;
   private CertificateHolder keyMaterial;
   private String workstation = "";

   public NtlmEngine(boolean useV2) {
      this.useV2 = useV2;
   }

   public void setUseV2(boolean value) {
      this.useV2 = value;
   }

   public boolean isV2() {
      return this.useV2;
   }

   public void setPlatformApi(boolean value) {
      this.platformApi = value;
   }

   public CertificateHolder getKeyMaterial() {
      return this.keyMaterial;
   }

   public void setKeyMaterial(CertificateHolder value) {
      this.keyMaterial = value;
   }

   public void setUseKeyMaterial(boolean value) {
      this.useKeyMaterial = value;
   }

   public String getWorkstation() {
      return this.workstation;
   }

   public void setWorkstation(String value) {
      this.workstation = value == null ? "" : value;
   }

   public boolean isNoLMResponse() {
      return this.noLMResponse;
   }

   public void setNoLMResponse(boolean value) {
      this.noLMResponse = value;
   }

   /**
    * The type 1 message. It names no domain or workstation; the flags ask for Unicode, NTLM and,
    * with NTLMv2, extended session security.
    */
   public byte[] createNegotiateMessage(String packageName, String user, String domain, String password, String target,
         Marker options, byte[] inputToken) {
      this.checkPlatformApi(user, password);
      int flags = FLAG_UNICODE | FLAG_OEM | FLAG_REQUEST_TARGET | FLAG_NTLM | FLAG_ALWAYS_SIGN | FLAG_128 | FLAG_56;
      if (this.useV2) {
         flags |= FLAG_EXTENDED_SECURITY;
      }

      byte[] msg = new byte[32];
      System.arraycopy(SIGNATURE, 0, msg, 0, 8);
      writeInt(msg, 8, 1);
      writeInt(msg, 12, flags);
      // Empty domain and workstation buffers, both pointing at the end of the message.
      writeBuffer(msg, 16, 0, 32);
      writeBuffer(msg, 24, 0, 32);
      return msg;
   }

   /**
    * The type 3 message answering the type 2 challenge.
    */
   public byte[] createAuthenticateMessage(String packageName, String user, String domain, String password, String target,
         byte[] challengeMessage, Marker options) {
      this.checkPlatformApi(user, password);
      if (challengeMessage == null || challengeMessage.length < 32 || readInt(challengeMessage, 8) != 2) {
         throw new SqlException(104, "The challenge token is not an NTLM challenge message.");
      }

      if (user == null) {
         user = "";
      }
      if (password == null) {
         password = "";
      }
      if (domain == null || domain.length() == 0) {
         int slash = user.indexOf('\\');
         if (slash >= 0) {
            domain = user.substring(0, slash);
            user = user.substring(slash + 1);
         } else {
            domain = "";
         }
      }

      int serverFlags = readInt(challengeMessage, 20);
      byte[] serverChallenge = new byte[8];
      System.arraycopy(challengeMessage, 24, serverChallenge, 0, 8);
      byte[] targetInfo = new byte[0];
      if ((serverFlags & FLAG_TARGET_INFO) != 0 && challengeMessage.length >= 48) {
         int len = readShort(challengeMessage, 40);
         int offset = readInt(challengeMessage, 44);
         if (offset >= 0 && offset + len <= challengeMessage.length) {
            targetInfo = new byte[len];
            System.arraycopy(challengeMessage, offset, targetInfo, 0, len);
         }
      }

      try {
         byte[] ntHash = md4(password.getBytes(StandardCharsets.UTF_16LE));
         byte[] lmResponse;
         byte[] ntResponse;
         if (this.useV2) {
            byte[] v2Hash = hmacMd5(ntHash, (user.toUpperCase() + domain).getBytes(StandardCharsets.UTF_16LE));
            byte[] clientNonce = randomBytes(8);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            blob.write(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0 });
            long time = System.currentTimeMillis() * 10000L + FILETIME_EPOCH_OFFSET;
            for (int i = 0; i < 8; i++) {
               blob.write((int) (time >>> (8 * i)) & 0xff);
            }
            blob.write(clientNonce);
            blob.write(new byte[4]);
            blob.write(targetInfo);
            blob.write(new byte[4]);
            byte[] blobBytes = blob.toByteArray();
            byte[] proof = hmacMd5(v2Hash, concat(serverChallenge, blobBytes));
            ntResponse = concat(proof, blobBytes);
            byte[] lmNonce = randomBytes(8);
            lmResponse = concat(hmacMd5(v2Hash, concat(serverChallenge, lmNonce)), lmNonce);
         } else {
            ntResponse = desResponse(ntHash, serverChallenge);
            // Without an LM response the NT response is sent in its place.
            lmResponse = this.noLMResponse ? ntResponse : desResponse(lmHash(password), serverChallenge);
         }

         boolean unicode = (serverFlags & FLAG_UNICODE) != 0;
         byte[] domainBytes = text(domain, unicode);
         byte[] userBytes = text(user, unicode);
         byte[] hostBytes = text(this.workstation, unicode);

         int flags = FLAG_REQUEST_TARGET | FLAG_NTLM | FLAG_ALWAYS_SIGN | FLAG_128 | FLAG_56
               | (unicode ? FLAG_UNICODE : FLAG_OEM) | (serverFlags & FLAG_EXTENDED_SECURITY);
         int offset = 64;
         byte[] header = new byte[64];
         System.arraycopy(SIGNATURE, 0, header, 0, 8);
         writeInt(header, 8, 3);
         writeBuffer(header, 12, lmResponse.length, offset);
         offset += lmResponse.length;
         writeBuffer(header, 20, ntResponse.length, offset);
         offset += ntResponse.length;
         writeBuffer(header, 28, domainBytes.length, offset);
         offset += domainBytes.length;
         writeBuffer(header, 36, userBytes.length, offset);
         offset += userBytes.length;
         writeBuffer(header, 44, hostBytes.length, offset);
         offset += hostBytes.length;
         writeBuffer(header, 52, 0, offset);
         writeInt(header, 60, flags);

         ByteArrayOutputStream out = new ByteArrayOutputStream();
         out.write(header);
         out.write(lmResponse);
         out.write(ntResponse);
         out.write(domainBytes);
         out.write(userBytes);
         out.write(hostBytes);
         return out.toByteArray();
      } catch (SqlException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new SqlException(ex, 105, "Unable to build the NTLM authenticate message: " + ex.getMessage());
      }
   }

   /**
    * The platform (Windows SSPI) NTLM API signs in as the current Windows user, which a Java
    * process can't do: with it turned on, a user and password are still needed.
    */
   private void checkPlatformApi(String user, String password) {
      if (this.platformApi && (user == null || user.length() == 0) && (password == null || password.length() == 0)) {
         throw new SqlException(106, "The platform NTLM API is not available; specify a user and password.");
      }
   }

   private static byte[] text(String value, boolean unicode) {
      if (value == null) {
         return new byte[0];
      }
      return value.getBytes(unicode ? StandardCharsets.UTF_16LE : StandardCharsets.US_ASCII);
   }

   private static byte[] randomBytes(int length) {
      byte[] b = new byte[length];
      RANDOM.nextBytes(b);
      return b;
   }

   private static byte[] concat(byte[] a, byte[] b) {
      byte[] r = new byte[a.length + b.length];
      System.arraycopy(a, 0, r, 0, a.length);
      System.arraycopy(b, 0, r, a.length, b.length);
      return r;
   }

   private static byte[] hmacMd5(byte[] key, byte[] data) throws Exception {
      Mac mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(key, "HmacMD5"));
      return mac.doFinal(data);
   }

   /**
    * The LM hash: the upper-cased password (at most 14 OEM bytes, zero padded) as two DES keys
    * encrypting "KGS!@#$%".
    */
   private static byte[] lmHash(String password) throws Exception {
      byte[] pw = new byte[14];
      byte[] given = password.toUpperCase().getBytes(StandardCharsets.US_ASCII);
      System.arraycopy(given, 0, pw, 0, Math.min(given.length, 14));
      byte[] magic = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);
      byte[] hash = new byte[16];
      System.arraycopy(des(pw, 0, magic), 0, hash, 0, 8);
      System.arraycopy(des(pw, 7, magic), 0, hash, 8, 8);
      return hash;
   }

   /**
    * The 24-byte v1 response: the 16-byte hash, zero padded to 21, as three DES keys encrypting the
    * challenge.
    */
   private static byte[] desResponse(byte[] hash, byte[] challenge) throws Exception {
      byte[] keys = new byte[21];
      System.arraycopy(hash, 0, keys, 0, 16);
      byte[] r = new byte[24];
      for (int i = 0; i < 3; i++) {
         System.arraycopy(des(keys, i * 7, challenge), 0, r, i * 8, 8);
      }
      return r;
   }

   /**
    * DES-ECB of one block with the 7 key bytes at offset spread to 8 bytes (the parity bits are
    * left to the cipher).
    */
   private static byte[] des(byte[] key7, int offset, byte[] block) throws Exception {
      byte[] k = new byte[8];
      k[0] = key7[offset];
      k[1] = (byte) ((key7[offset] << 7) | ((key7[offset + 1] & 0xff) >>> 1));
      k[2] = (byte) ((key7[offset + 1] << 6) | ((key7[offset + 2] & 0xff) >>> 2));
      k[3] = (byte) ((key7[offset + 2] << 5) | ((key7[offset + 3] & 0xff) >>> 3));
      k[4] = (byte) ((key7[offset + 3] << 4) | ((key7[offset + 4] & 0xff) >>> 4));
      k[5] = (byte) ((key7[offset + 4] << 3) | ((key7[offset + 5] & 0xff) >>> 5));
      k[6] = (byte) ((key7[offset + 5] << 2) | ((key7[offset + 6] & 0xff) >>> 6));
      k[7] = (byte) (key7[offset + 6] << 1);
      Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
      return cipher.doFinal(block, 0, 8);
   }

   /**
    * MD4 (RFC 1320), which the JDK does not offer as a MessageDigest.
    */
   private static byte[] md4(byte[] input) {
      int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
      int padLen = ((input.length + 8) / 64 + 1) * 64;
      byte[] msg = new byte[padLen];
      System.arraycopy(input, 0, msg, 0, input.length);
      msg[input.length] = (byte) 0x80;
      long bits = (long) input.length * 8;
      for (int i = 0; i < 8; i++) {
         msg[padLen - 8 + i] = (byte) (bits >>> (8 * i));
      }

      int[] x = new int[16];
      for (int block = 0; block < padLen; block += 64) {
         for (int i = 0; i < 16; i++) {
            x[i] = readInt(msg, block + i * 4);
         }
         int a = h[0], b = h[1], c = h[2], d = h[3];
         int[] s1 = { 3, 7, 11, 19 };
         for (int i = 0; i < 16; i++) {
            int f = (b & c) | (~b & d);
            int t = Integer.rotateLeft(a + f + x[i], s1[i % 4]);
            a = d; d = c; c = b; b = t;
         }
         int[] s2 = { 3, 5, 9, 13 };
         int[] o2 = { 0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15 };
         for (int i = 0; i < 16; i++) {
            int g = (b & c) | (b & d) | (c & d);
            int t = Integer.rotateLeft(a + g + x[o2[i]] + 0x5a827999, s2[i % 4]);
            a = d; d = c; c = b; b = t;
         }
         int[] s3 = { 3, 9, 11, 15 };
         int[] o3 = { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 };
         for (int i = 0; i < 16; i++) {
            int hh = b ^ c ^ d;
            int t = Integer.rotateLeft(a + hh + x[o3[i]] + 0x6ed9eba1, s3[i % 4]);
            a = d; d = c; c = b; b = t;
         }
         h[0] += a;
         h[1] += b;
         h[2] += c;
         h[3] += d;
      }

      byte[] out = new byte[16];
      for (int i = 0; i < 4; i++) {
         writeInt(out, i * 4, h[i]);
      }
      return out;
   }

   private static int readInt(byte[] b, int offset) {
      return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8) | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
   }

   private static int readShort(byte[] b, int offset) {
      return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8);
   }

   private static void writeInt(byte[] b, int offset, int value) {
      for (int i = 0; i < 4; i++) {
         b[offset + i] = (byte) (value >>> (8 * i));
      }
   }

   /**
    * A security buffer: length, allocated length and offset.
    */
   private static void writeBuffer(byte[] b, int offset, int length, int dataOffset) {
      b[offset] = (byte) length;
      b[offset + 1] = (byte) (length >>> 8);
      b[offset + 2] = (byte) length;
      b[offset + 3] = (byte) (length >>> 8);
      writeInt(b, offset + 4, dataOffset);
   }
}
