package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block cipher of XML Encryption: the cipher value is the IV followed by the cipher text.
 * CBC algorithms use the XML Encryption padding (the last byte holds the pad length), GCM ones a
 * 96-bit IV and a 128-bit tag at the end. Encrypts by default; built with decrypt true it
 * decrypts.
 */
class XmlEncryptor {
    /** Algorithm indexes returned by algorithmOf, in the order of these URIs. */
    private static final String[] URIS = {
        "http://www.w3.org/2001/04/xmlenc#tripledes-cbc",
        "http://www.w3.org/2001/04/xmlenc#aes128-cbc",
        "http://www.w3.org/2001/04/xmlenc#aes192-cbc",
        "http://www.w3.org/2001/04/xmlenc#aes256-cbc",
        "http://www.w3.org/2001/04/xmlenc#des-cbc",
        "http://www.w3.org/2009/xmlenc11#aes128-gcm",
        "http://www.w3.org/2009/xmlenc11#aes192-gcm",
        "http://www.w3.org/2009/xmlenc11#aes256-gcm"
    };
    private static final int[] KEY_BYTES = { 24, 16, 24, 32, 8, 16, 24, 32 };

    private final boolean decrypt;
    private int algorithm = -1;
    private byte[] key;
    private byte[] iv;
    private ByteArrayOutputStream input = new ByteArrayOutputStream();
    private byte[] output = new byte[0];

    public XmlEncryptor() {
        this(false);
    }

    public XmlEncryptor(boolean decrypt) {
        this.decrypt = decrypt;
    }

    /** The index of an XML Encryption block cipher URI (case-insensitive). */
    public int algorithmOf(String uri) throws ApiException {
        for (int i = 0; i < URIS.length; i++) {
            if (URIS[i].equalsIgnoreCase(uri))
                return i;
        }
        throw new ApiException("Not implemented for:" + uri);
    }

    /**
     * Sets the IV (null: a random one when encrypting, the one in front of the cipher value when
     * decrypting), the key and the algorithm index.
     */
    public void init(byte[] iv, ByteBuffer2 key, int algorithm) throws ApiException {
        if (algorithm < 0 || algorithm >= URIS.length)
            throw new ApiException("Unsupported encryption algorithm: " + algorithm);
        if (key == null || key.length() != KEY_BYTES[algorithm])
            throw new ApiException("Invalid key length for " + URIS[algorithm]);
        this.algorithm = algorithm;
        this.key = key.getBytes();
        this.iv = iv;
        input.reset();
        output = new byte[0];
    }

    public void update(String text) {
        update(StringUtil.stringToUtf8Bytes(text));
    }

    public void update(byte[] data) {
        input.write(data, 0, data.length);
    }

    /** Runs the cipher over all the data given to update. */
    public void finish() throws ApiException {
        output = run(input.toByteArray());
        input.reset();
    }

    public byte[] getOutput() {
        return output;
    }

    public String getText() {
        return new String(output, java.nio.charset.StandardCharsets.UTF_8);
    }

    public void process(InputStream in, OutputStream out) throws IOException {
        process(in, out, decrypt);
    }

    /**
     * Reads all of in, decrypts it (decrypt true) or encrypts it, and writes the result to out.
     */
    public void process(InputStream in, OutputStream out, boolean decrypt) throws IOException {
        byte[] chunk = new byte[4096];
        int n;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while ((n = in.read(chunk, 0, chunk.length)) > 0)
            data.write(chunk, 0, n);
        out.write(run(data.toByteArray(), decrypt));
        out.flush();
    }

    private byte[] run(byte[] data) throws ApiException {
        return run(data, decrypt);
    }

    private byte[] run(byte[] data, boolean decrypt) throws ApiException {
        if (algorithm < 0)
            throw new ApiException("The cipher is not initialized.");
        boolean gcm = algorithm >= 5;
        String name = algorithm == 0 ? "DESede" : algorithm == 4 ? "DES" : "AES";
        try {
            Cipher cipher = Cipher.getInstance(name + (gcm ? "/GCM/NoPadding" : "/CBC/NoPadding"));
            int ivLength = gcm ? 12 : cipher.getBlockSize();
            int block = cipher.getBlockSize();
            SecretKeySpec keySpec = new SecretKeySpec(key, name);
            if (decrypt) {
                byte[] vector = iv;
                int offset = 0;
                if (vector == null) {
                    if (data.length < ivLength)
                        throw new ApiException(612, "The cipher value is too short.");
                    vector = new byte[ivLength];
                    System.arraycopy(data, 0, vector, 0, ivLength);
                    offset = ivLength;
                }
                cipher.init(Cipher.DECRYPT_MODE, keySpec, gcm ? new GCMParameterSpec(128, vector) : new IvParameterSpec(vector));
                byte[] plain = cipher.doFinal(data, offset, data.length - offset);
                if (gcm)
                    return plain;
                // the last byte gives the number of padding bytes
                int pad = plain.length == 0 ? 0 : plain[plain.length - 1] & 0xff;
                if (pad < 1 || pad > block || pad > plain.length)
                    throw new ApiException(612, "Invalid padding in the decrypted data.");
                byte[] result = new byte[plain.length - pad];
                System.arraycopy(plain, 0, result, 0, result.length);
                return result;
            }
            byte[] vector = iv;
            if (vector == null) {
                vector = new byte[ivLength];
                new SecureRandom().nextBytes(vector);
            }
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcm ? new GCMParameterSpec(128, vector) : new IvParameterSpec(vector));
            byte[] plain = data;
            if (!gcm) {
                int pad = block - data.length % block;
                plain = new byte[data.length + pad];
                System.arraycopy(data, 0, plain, 0, data.length);
                byte[] filler = new byte[pad - 1];
                new SecureRandom().nextBytes(filler);
                System.arraycopy(filler, 0, plain, data.length, filler.length);
                plain[plain.length - 1] = (byte) pad;
            }
            byte[] cipherText = cipher.doFinal(plain);
            byte[] result = new byte[vector.length + cipherText.length];
            System.arraycopy(vector, 0, result, 0, vector.length);
            System.arraycopy(cipherText, 0, result, vector.length, cipherText.length);
            return result;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(e, 612, "Encryption failed: " + ApiException.getMessageText(e));
        }
    }
}
