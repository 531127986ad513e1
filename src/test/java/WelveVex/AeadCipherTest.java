package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The AEAD ciphers of the TLS record layer (CipherSuite.getEncryptor) seal a record with the key and
 * nonce they were given: the output is the cipher text and the tag, as AES-GCM defines them. The
 * GCM decryptor opens such a record again, and a block cipher suite takes an IV of its block. The
 * Argon2 hasher gives the tag that the reference implementation gives; the ISAAC generator and the
 * MurmurHash3 block step give what the algorithms' published steps give.
 */
public class AeadCipherTest {

    @Test
    public void gcmEncryptorsUseTheKeyAsKeyAndTheNonceAsNonce() throws Exception {
        byte[] key = new byte[16];
        byte[] nonce = new byte[12];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        for (int i = 0; i < nonce.length; i++) {
            nonce[i] = (byte) (100 + i);
        }
        byte[] record = "a TLS record".getBytes(StandardCharsets.UTF_8);
        Cipher reference = Cipher.getInstance("AES/GCM/NoPadding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        byte[] expected = reference.doFinal(record);
        for (AuthenticatedCipher cipher : new AuthenticatedCipher[] { new AesGcmProvider(), new AeadCipher("aes-gcm", null) }) {
            cipher.setKey(key);
            cipher.setNonce(nonce);
            cipher.setMacLength(128);
            StreamTransform2 encryptor = cipher.createEncryptor();
            byte[] sealed = ByteStrings.concat(encryptor.decodeBlock(record, 0, record.length), ((BinaryPayload) encryptor).getBytes());
            assertArrayEquals(cipher.getClass().getSimpleName(), expected, sealed);
        }
    }

    @Test
    public void gcmDecryptorOpensWhatTheReferenceSealed() throws Exception {
        byte[] key = new byte[16];
        byte[] nonce = new byte[12];
        byte[] record = "a TLS record".getBytes(StandardCharsets.UTF_8);
        Cipher reference = Cipher.getInstance("AES/GCM/NoPadding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        byte[] sealed = reference.doFinal(record);
        AesGcmProvider cipher = new AesGcmProvider();
        cipher.setKey(key);
        cipher.setNonce(nonce);
        cipher.setMacLength(128);
        StreamTransform2 decryptor = cipher.createDecryptor();
        ((BinaryPayload) decryptor).setBytes(Arrays.copyOfRange(sealed, record.length, sealed.length));
        assertArrayEquals(record, decryptor.decodeBlock(sealed, 0, record.length));
    }

    @Test
    public void ccmWithAGeneratedNonceKeepsTheKey() throws Exception {
        byte[] key = new byte[32];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        byte[] record = "a TLS record".getBytes(StandardCharsets.UTF_8);
        AesCryptoFactory generated = new AesCryptoFactory();
        generated.setKey(key);
        StreamTransform2 encryptor = generated.createEncryptor();
        byte[] sealed = ByteStrings.concat(encryptor.decodeBlock(record, 0, record.length), ((BinaryPayload) encryptor).getBytes());
        AesCryptoFactory given = new AesCryptoFactory();
        given.setKey(key);
        given.setNonce(generated.nonce);
        StreamTransform2 reference = given.createEncryptor();
        assertArrayEquals(ByteStrings.concat(reference.decodeBlock(record, 0, record.length), ((BinaryPayload) reference).getBytes()), sealed);
    }

    @Test
    public void chaCha20Poly1305SealsAndOpensARecordInPieces() throws Exception {
        byte[] key = new byte[32];
        byte[] nonce = new byte[12];
        byte[] aad = "header".getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[100];
        for (int i = 0; i < record.length; i++) {
            record[i] = (byte) i;
        }
        Cipher reference = Cipher.getInstance("ChaCha20-Poly1305");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
        reference.updateAAD(aad);
        byte[] sealed = reference.doFinal(record);
        ChaCha20Poly1305Engine sealer = new ChaCha20Poly1305Engine();
        sealer.init(key, nonce, aad, null, 128, 0, true);
        byte[] text = ByteStrings.concat(sealer.encrypt(Arrays.copyOf(record, 64)), sealer.process(record, 64, 36));
        assertArrayEquals(sealed, ByteStrings.concat(text, sealer.getTag()));
        byte[] tag = Arrays.copyOfRange(sealed, 100, 116);
        ChaCha20Poly1305Engine opener = new ChaCha20Poly1305Engine();
        opener.init(key, nonce, aad, tag, 128, 0, false);
        assertArrayEquals(record, ByteStrings.concat(opener.decrypt(Arrays.copyOf(sealed, 64)), opener.process(sealed, 64, 36)));
        tag[0] ^= 1;
        ChaCha20Poly1305Engine forged = new ChaCha20Poly1305Engine();
        forged.init(key, nonce, aad, tag, 128, 0, false);
        forged.decrypt(Arrays.copyOf(sealed, 64));
        try {
            forged.process(sealed, 64, 36);
            fail("a wrong tag was accepted");
        } catch (SqlException expected) {
        }
    }

    @Test
    public void argon2idOverTwoLanesGivesTheReferenceTag() throws Exception {
        Argon2Hasher hasher = new Argon2Hasher();
        hasher.setVariant("Argon2id");
        hasher.setIterations(2);
        hasher.setMemory(64);
        hasher.setParallelism(2);
        hasher.setSalt("somesaltsomesalt".getBytes(StandardCharsets.US_ASCII));
        byte[] password = "password".getBytes(StandardCharsets.US_ASCII);
        // the 80-byte tag of libargon2's argon2_hash for the same settings
        assertArrayEquals(HexFormat.of().parseHex("2190fb74c6096d67eef57a19ebfb4791604930ac5a7d8d3b54269e44b12aae3c"
            + "8a909da1b1b5228cc6f0c9973594094d30fd20933c71c5be5e808e76161913a8c1e501e180ec75ea3f122449891f922b"),
            hasher.hash(password, 0, password.length));
    }

    @Test
    public void isaacGivesTheFirstBatchOfTheReferenceSteps() {
        // ISAAC as Jenkins' readable.c gives it: mix the golden ratio four times, fill memory with
        // 32 more mixes, then one isaac() round; results are handed out from index 255 down.
        int[] s = new int[8];
        Arrays.fill(s, 0x9e3779b9);
        int[] m = new int[256];
        int[] shifts = { 11, -2, 8, -16, 10, -4, 8, -9 };
        for (int r = 0; r < 36; r++) {
            for (int k = 0; k < 8; k++) {
                s[k] ^= shifts[k] > 0 ? s[(k + 1) % 8] << shifts[k] : s[(k + 1) % 8] >>> -shifts[k];
                s[(k + 3) % 8] += s[k];
                s[(k + 1) % 8] += s[(k + 2) % 8];
            }
            if (r >= 4)
                System.arraycopy(s, 0, m, (r - 4) * 8, 8);
        }
        int a = 0, b = 1;
        int[] out = new int[256];
        for (int i = 0; i < 256; i++) {
            int x = m[i];
            a ^= i % 4 == 0 ? a << 13 : i % 4 == 1 ? a >>> 6 : i % 4 == 2 ? a << 2 : a >>> 16;
            a += m[(i + 128) % 256];
            int y = m[(x >>> 2) & 255] + a + b;
            m[i] = y;
            out[i] = b = m[(y >>> 10) & 255] + x;
        }
        IsaacRandom isaac = new IsaacRandom();
        for (int i = 255; i > 251; i--)
            assertEquals(out[i], isaac.nextValue());
    }

    @Test
    public void murmur3BlockStepRotatesAsTheAlgorithmDefines() throws Exception {
        byte[] block = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        ByteBuffer le = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
        long c1 = 0x87c37b91114253d5L, c2 = 0x4cf5ad432745937fL;
        long h1 = 0xE17A1465L, h2 = 0xE17A1465L;
        h1 ^= Long.rotateLeft(le.getLong(0) * c1, 31) * c2;
        h1 = (Long.rotateLeft(h1, 27) + h2) * 5 + 0x52dce729;
        h2 ^= Long.rotateLeft(le.getLong(8) * c2, 33) * c1;
        h2 = (Long.rotateLeft(h2, 31) + h1) * 5 + 0x38495ab5;
        h1 ^= 16;
        h2 ^= 16;
        h1 += h2;
        h2 += h1;
        long[] f = { h1, h2 };
        for (int i = 0; i < 2; i++) {
            f[i] = (f[i] ^ (f[i] >>> 33)) * 0xff51afd7ed558ccdL;
            f[i] = (f[i] ^ (f[i] >>> 33)) * 0xc4ceb9fe1a85ec53L;
            f[i] ^= f[i] >>> 33;
        }
        f[0] += f[1];
        f[1] += f[0];
        Murmur3Hasher hasher = new Murmur3Hasher();
        hasher.processBytes(block, 0, block.length);
        assertEquals("" + f[0] + f[1], hasher.finish());
    }

    @Test
    public void theIvOfABlockCipherSuiteIsAsLongAsItsCipherBlock() throws Exception {
        assertEquals(16, CipherSuite.getSuite(53, true).getIvSize());
        assertEquals(8, CipherSuite.getSuite(10, true).getIvSize());
    }
}
