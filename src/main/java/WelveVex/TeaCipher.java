/*
 * Enciphers and deciphers one 8-byte block in place as two big-endian 32-bit halves, running n
 * rounds with a key that toKey unpacks from 16 bytes into four ints. Both directions take the same
 * flag, which chooses between two mixing formulas, and decrypt undoes encrypt only when given the
 * same key, n and flag.
 */
package WelveVex;

public class TeaCipher extends TeaCipherAlgorithm {
    private static int readBigEndianInt(byte[] v, int offset) {
        // The masks drop the sign bits that Java carries into each byte when it is widened to int.
        int b0 = v[offset] << 24;
        int b1 = v[offset + 1] << 16;
        return (b0 & -16777216) | (b1 & 16711680) | ((v[offset + 2] << 8) & 0xff00) | (v[offset + 3] & 255);
    }

    private static void writeBigEndianInt(int v, byte[] output, int offset) {
        output[offset] = (byte) (v >>> 24);
        output[offset + 1] = (byte) (v >>> 16);
        output[offset + 2] = (byte) (v >>> 8);
        output[offset + 3] = (byte) v;
    }

    static void toKey(byte[] skey, int[] dkey) {
        for (int i = 0; i < 4; i++) {
            dkey[i] = readBigEndianInt(skey, i * 4);
        }
    }

    static void encrypt(byte[] v, int[] key, int n, int flag) {
        // The sum s grows by delta after the y step of each round; the y step picks a key word
        // from the low two bits of s and the z step from bits 11 and 12.
        int s = 0;
        int delta = -1640531527;
        int y = readBigEndianInt(v, 0);
        int z = readBigEndianInt(v, 4);
        if (flag == 0) {
            // variant mix: (z << 4) ^ ((z >>> 5) + z) instead of ((z << 4) ^ (z >>> 5)) + z
            int i = 0;
            while (i < n) {
                y += (z << 4) ^ ((z >>> 5) + z) ^ (s + key[s & 3]);
                s += delta;
                z += (y << 4) ^ ((y >>> 5) + y) ^ (s + key[(s >>> 11) & 3]);
                i++;
            }
        } else {
            int i2 = 0;
            while (i2 < n) {
                y += ((z << 4) ^ (z >>> 5)) + z ^ (s + key[s & 3]);
                s += delta;
                z += ((y << 4) ^ (y >>> 5)) + y ^ (s + key[(s >>> 11) & 3]);
                i2++;
            }
        }
        writeBigEndianInt(y, v, 0);
        writeBigEndianInt(z, v, 4);
    }

    static void decrypt(byte[] v, int[] key, int n, int flag) {
        int delta = -1640531527;
        // Starts from the sum encrypt reaches after n rounds, with int wraparound, and walks it
        // back; the z step runs before the y step, the reverse of encrypt.
        int s = n * -1640531527;
        if (n == 32) {
            s = -957401312;
        }
        int y = readBigEndianInt(v, 0);
        int z = readBigEndianInt(v, 4);
        if (flag == 0) {
            // inverse of the variant mix used by encipher
            int i = 0;
            while (i < n) {
                z -= (y << 4) ^ ((y >>> 5) + y) ^ (s + key[(s >>> 11) & 3]);
                s -= delta;
                y -= (z << 4) ^ ((z >>> 5) + z) ^ (s + key[s & 3]);
                i++;
            }
        } else {
            int i2 = 0;
            while (i2 < n) {
                z -= ((y << 4) ^ (y >>> 5)) + y ^ (s + key[(s >>> 11) & 3]);
                s -= delta;
                y -= ((z << 4) ^ (z >>> 5)) + z ^ (s + key[s & 3]);
                i2++;
            }
        }
        writeBigEndianInt(y, v, 0);
        writeBigEndianInt(z, v, 4);
    }
}
