/*
 * Encrypts or decrypts a stream with AES-256 in 16-byte blocks. It reads from the link returned by
 * getOutLink(0) and writes to getInLink(0). The key is either set directly or derived in deriveKey
 * by hashing the label 2^workFactor times in one running digest. The salt is filled from a digest
 * at construction and doubles as the cipher IV. getSettings and setSettings pack the work factor,
 * optional extra bytes and the salt into a compact header, so setSettings has to come before
 * deriveKey and process for the stored values to take effect.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

class AesStreamCipher extends Coder {

    private boolean encrypt;

    private int blockSize = 16;

    private byte[] key;

    /**
     * Base-2 logarithm of the number of hashing rounds in deriveKey; 19 gives 524288 rounds.
     * setSettings keeps only its low 6 bits.
     */
    private int workFactor = 19;

    /**
     * Sixteen-byte buffer handed to the cipher as the IV; only the first saltLength bytes come
     * from the digest or the settings header.
     */
    private byte[] salt = new byte[16];

    /**
     * Number of significant salt bytes; setSettings rejects anything larger than the 16-byte
     * buffer.
     */
    private int saltLength = 8;

    /**
     * Extra bytes carried through the settings header unchanged; extraData may be longer than
     * extraCount, and only the first extraCount bytes are written.
     */
    private int extraCount = 0;

    private byte[] extraData = Constants.EMPTY_BYTES;

    /**
     * The salt is derived at once, so every instance has one before getSettings is called;
     * provider failures surface as SqlException.
     */
    public AesStreamCipher(boolean encrypt) {
        super(116459265L);
        this.encrypt = encrypt;
        try {
            deriveSalt();
        } catch (ProviderException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public void process() throws SqlException {
        SeekableInput input = getOutLink(0);
        SinkStream output = getInLink(0);
        try {
            // The key field is read here, so setKey or deriveKey has to have run before process;
            // option codes 1 and 3 are passed through as given.
            CipherAlgorithm params = CryptoFactory.createSymmetric("AES256");
            CryptoUtil2.setCipherSetting(params, 1);
            CryptoUtil2.setKeyBytes(params, key);
            CryptoUtil2.setIvBytes(params, salt);
            CryptoUtil2.setCipherOption(params, 3);
            CipherEngine engine = null;
            if (encrypt) {
                engine = params.createEncryptor();
            } else {
                engine = params.createDecryptor();
            }
            byte[] inputBlock = new byte[blockSize];
            byte[] outputBlock = new byte[blockSize];
            int read = 0;
            {
                read = input.read(inputBlock, 0, blockSize);
            }
            // full blocks go through the engine, the last partial block is finished separately
            while (read == blockSize) {
                // Each full block is encoded into outputBlock, and only the byte count the engine
                // reports is forwarded.
                int inputOffset = 0;
                {
                    int written = 0;
                    try {
                        written = engine.encodeBlock(inputBlock, inputOffset, read, outputBlock, 0);
                    } catch (Exception e) {
                        throw new SqlException(e);
                    }
                    output.write(outputBlock, 0, written);
                }
                {
                    read = input.read(inputBlock, 0, blockSize);
                }
            }
            // The loop stops on the first read shorter than a block; a positive remainder goes to
            // decodeBlock, whose returned array is written whole, while a read of zero or less
            // skips this step.
            if (read > 0) {
                byte[] finalBlock = null;
                try {
                    finalBlock = engine.decodeBlock(inputBlock, 0, read);
                } catch (Exception e) {
                    throw new SqlException(e);
                }
                output.write(finalBlock, 0, finalBlock.length);
            }
        } catch (ProviderException e) {
            throw new SqlException(e);
        }
    }

    @Override
    public boolean needsFinish() {
        return true;
    }

    @Override
    public byte[] getSettings() {
        // Clears the buffer past saltLength so everything beyond the recorded salt is zero, and
        // puts the work factor back to 19 before encoding.
        for (int index = saltLength; index < salt.length; index++) {
            salt[index] = 0;
        }
        workFactor = 19;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // low 6 bits: work factor, bit 7: extra data present, bit 6: salt present
        stream.write((byte) (workFactor | (extraCount == 0 ? 0 : 1) << 7 | (saltLength == 0 ? 0 : 1) << 6));
        // With neither extra data nor salt, the header is just the flag byte.
        if (extraCount == 0 && saltLength == 0) {
            return stream.toByteArray();
        }
        // Packs extraCount-1 in the high nibble and saltLength-1 in the low nibble, so each count
        // spans 1 to 16. For the defaults (no extra, 8 salt bytes) the output is 0x53, 0x07 and
        // then the 8 salt bytes, 10 bytes in all.
        stream.write((byte) ((byte) (extraCount == 0 ? 0 : extraCount - 1) << 4 | (byte) (saltLength == 0 ? 0 : saltLength - 1)));
        if (extraCount > 0) {
            stream.write(extraData, 0, extraCount);
        }
        if (saltLength > 0) {
            stream.write(salt, 0, saltLength);
        }
        return stream.toByteArray();
    }

    @Override
    public void setSettings(byte[] settings) {
        // Fields are cleared before any validation, so a rejected header leaves a zero work factor
        // and an all-zero salt instead of the previous values.
        extraCount = 0;
        workFactor = 0;
        for (int index = 0; index < extraData.length; index++) {
            extraData[index] = 0;
        }
        for (int index = 0; index < salt.length; index++) {
            salt[index] = 0;
        }
        if (settings == null || settings.length == 0) {
            throw new SqlException(new IllegalArgumentException("Invalid coder settings."));
        }
        int position = 0;
        byte current = settings[position];
        workFactor = current & 63;
        if ((current & 192) == 0) {
            return;
        }
        // Each flag bit adds 1 and the nibbles add the stored count-1, rebuilding the counts:
        // 0x53, 0x07 gives workFactor 19, no extra bytes and saltLength 1+7 = 8.
        extraCount = (current >> 7) & 1;
        saltLength = (current >> 6) & 1;
        position++;
        if (settings.length <= position) {
            throw new SqlException(new IllegalArgumentException("Invalid coder settings."));
        }
        current = settings[position];
        extraCount += (current & 255) >> 4;
        saltLength += current & 15;
        position++;
        // Rejects a salt longer than the buffer, or a header too short for the declared extra and
        // salt bytes.
        if (saltLength > salt.length || settings.length - position < extraCount + saltLength) {
            throw new SqlException(new IllegalArgumentException("Invalid coder settings."));
        }
        // extraData only grows; when it is longer than extraCount, its tail stays zero from the
        // clearing above.
        if (extraData.length < extraCount) {
            extraData = new byte[extraCount];
        }
        {
            for (int index = 0; index < extraCount; index++, position++) {
                extraData[index] = settings[position];
            }
            for (int index = 0; index < saltLength; index++, position++) {
                salt[index] = settings[position];
            }
        }
    }

    /**
     * Each of 1000 rounds appends the low byte of the current time and then eight bytes taken from
     * a Random seeded from a SecureRandom value. The whole growing buffer is fed to the digest
     * after each append, and the first saltLength bytes of the finished digest become the salt.
     */
    private void deriveSalt() throws ProviderException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        AbstractDigest digest = CryptoFactory.createMac("sha-1");
        SecureRandom random = new SecureRandom();
        for (int round = 0; round < 1000; round++) {
            long time = new Date().getTime();
            stream.write((int) (time));
            byte[] timeBytes = stream.toByteArray();
            digest.encodeBlock(timeBytes, 0, timeBytes.length, timeBytes, 0);
            long seed = random.nextLong();
            long randomValue = new Random(1048575 + seed).nextLong();
            for (int shiftIndex = 0; shiftIndex < 8; shiftIndex++) {
                randomValue = randomValue >> (shiftIndex * 8);
                stream.write((int) (randomValue));
            }
            byte[] randomBytes = stream.toByteArray();
            digest.encodeBlock(randomBytes, 0, randomBytes.length, randomBytes, 0);
        }
        byte[] hash = null;
        digest.decodeBlock(Constants.EMPTY_BYTES, 0, 0);
        hash = CryptoUtil2.finishMac(digest);
        for (int index = 0; index < saltLength; index++) {
            salt[index] = hash[index];
        }
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * Hashes the UTF-16LE bytes of label followed by an 8-byte counter, 2^workFactor times in one
     * digest, then stores the finished digest as the key; the salt plays no part here.
     */
    public void deriveKey() throws ProviderException {
        AbstractDigest digest = CryptoFactory.createMac("sha256");
        byte[] passwordBytes = null;
        try {
            passwordBytes = label.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            throw new SqlException(e);
        }
        byte[] output = null;
        {
            if (passwordBytes.length > 8) {
                output = new byte[passwordBytes.length];
            } else {
                output = new byte[8];
            }
        }
        // With the default work factor 19 this is 524288 rounds, and the counter runs from 0 up to
        // rounds-1.
        long rounds = (1 << workFactor);
        // 64-bit little-endian round counter hashed after the password each round
        byte[] counter = new byte[] { (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
        for (long round = 0; round < rounds; round++) {
            digest.encodeBlock(passwordBytes, 0, passwordBytes.length, output, 0);
            digest.encodeBlock(counter, 0, 8, output, 0);
            // Little-endian increment with carry: a byte that wraps to 0 carries into the next, so
            // 0xFF,0x00 becomes 0x00,0x01; any other result stops the carry.
            for (int index = 0; index < 8; index++) {
                counter[index]++;
                if ((counter[index] & 255) == 0) {
                } else {
                    break;
                }
            }
        }
        byte[] hash = null;
        digest.decodeBlock(Constants.EMPTY_BYTES, 0, 0);
        hash = CryptoUtil2.finishMac(digest);
        // Replaces any key given earlier through setKey.
        key = hash;
    }
}
