/*
 * Derives a key of any length from a password and salt in the PBKDF2 manner, with the hmacsha1
 * algorithm of CryptoUtil2 as the keyed hash. deriveKey splits the output into 20-byte blocks,
 * computeBlock makes each block by chaining HMAC rounds and XOR-ing them together, and the last
 * block is cut to fit. The no-argument constructor leaves password and salt null, so the fields
 * must be filled before deriving.
 */
package WelveVex;

public class Pbkdf2Sha1
{
    byte[] password;
    byte[] salt;
    int iterations;
    
    public Pbkdf2Sha1() {
        this.password = null;
        this.salt = null;
        this.iterations = 0;
    }
    
    public Pbkdf2Sha1(final byte[] password, final byte[] salt, final int iterations) {
        this.password = null;
        this.salt = null;
        this.iterations = 0;
        this.password = password;
        this.salt = salt;
        this.iterations = iterations;
    }
    
    private byte[] hmacSha1(final byte[] key, final byte[] data) throws ProviderException {
        return CryptoUtil2.encryptWithKey("hmacsha1", key, data);
    }
    
    // Salt followed by the block index in the last byte, then the XOR of all HMAC rounds
    private byte[] computeBlock(final byte[] key, final byte[] salt, final int blockIndex) throws ProviderException {
        final byte[] block = new byte[salt.length + 4];
        System.arraycopy(salt, 0, block, 0, salt.length);
        block[salt.length + 3] = (byte)blockIndex;
        byte[] u = block;
        final byte[] result = new byte[20];
        // With zero iterations the loop does not run and the block is 20 zero bytes; each round
        // hashes the previous round's output.
        for (int round = 1; round <= this.iterations; ++round) {
            u = this.hmacSha1(key, u);
            for (int index = 0; index < u.length; ++index) {
                final int n = index;
                result[n] ^= u[index];
            }
        }
        return result;
    }
    
    public byte[] deriveKey(final int keyLength) throws ProviderException {
        final int hashLength = 20;
        // Example: keyLength 32 gives 2 blocks and a last block of 20 - (40 - 32) = 12 bytes;
        // keyLength 20 gives 1 block of 20.
        final int blockCount = 1 + (keyLength - 1) / hashLength;
        final int lastBlockLength = hashLength - (hashLength * blockCount - keyLength);
        final byte[] derived = new byte[keyLength];
        final byte[] block = new byte[hashLength];
        for (int blockIndex = 0; blockIndex < blockCount; ++blockIndex) {
            final byte[] blockBytes = this.computeBlock(this.password, this.salt, blockIndex + 1);
            int copyLength = hashLength;
            if (blockIndex + 1 == blockCount) {
                copyLength = lastBlockLength;
            }
            // Block i lands at offset 20 * i, so the blocks fill derived back to back.
            System.arraycopy(blockBytes, 0, derived, 20 * blockIndex, copyLength);
        }
        return derived;
    }
}
