package WelveVex;

public class XxteaCipher extends XxteaCipherSpec
{
    /**
     * Get an int from an array of bytes Big Endian
     * @param bytes the source bytes
     * @param index the position of the first byte
     * @return the int read
     */
    private static int readInt(byte[] bytes, int index)
    {
        return ((bytes[index]   << 24) & 0xff000000 |
                     (bytes[index+1] << 16) & 0x00ff0000 |
                     (bytes[index+2] << 8)  & 0x0000ff00 |
                     (bytes[index+3]        & 0x000000ff));
    }


    /**
     * To convert an int into an array of bytes, Big Endian.
     *
     * @param value the input integer.
     */
    private static void writeInt(int value, byte[] bytes, int index)
    {
        bytes[index] = (byte)(value >>> 24);
        bytes[index+1] = (byte)(value >>> 16);
        bytes[index+2] = (byte)(value >>>  8);
        bytes[index+3] = (byte)value;
    }


	/**
	 * Takes 16 bytes and converts them to Big Endian integers.
	 * @param inbytes the source bytes
	 * @param outints receives the four integers
	 */
	static void bytesToInts(byte[] inbytes, int[] outints)
	{
		for (int i = 0; i < 4; i ++)
		{
			outints[i] = readInt(inbytes, i * 4);
		}
	}


    /**
     * Encrypt the given block of bytes using the given key.
     * @param bytes The block of bytes to be encrypted (replaced with the encrypted data)
     * @param key The key used for encryption
     */
    static void encrypt(byte[] bytes, int[] key)
    {
        int n = bytes.length >>> 2;

        int rounds = 52 / n + 6;
        int DELTA = 0x9e3779b9;
        int sum = 0, z = 0;
        int y;

        int[] v = new int[n];

        for (int i = 0; i < v.length; i ++)
            v[i] = readInt(bytes, i * 4);

        y = v[n - 1];

        int offset = 0;
        while (rounds-- > 0)
        {
            sum += DELTA;
            int e =  (sum >>> 2) & 3;

            int p = 0;
            for (p = 0; p < n-1; p ++)
            {
                int w = v[p + 1];
                int t1 = (y >>> 5) ^ (w << 2);
                int t2 = ((w >>> 3) ^ (y << 4));
                int t3 = (sum ^ w) + (key[(p & 3) ^ e] ^ y);

                y = v[p] += (t1 + t2) ^ t3;
            }

            /* p=n-1 */
            int w = v[0];
            int t1 = (y >>> 5) ^ (w << 2);
            int t2 = ((w >>> 3) ^ (y << 4));
            int t3 = (sum ^ w) + (key[(p & 3) ^ e] ^ y);

            y = v[n-1] += (t1 + t2) ^ t3;
        }

        for (int i = 0; i < n; i ++)
            writeInt(v[i], bytes, i * 4);
    }


    /**
     *  Decrypt the given block of bytes using the given key.
     * @param bytes The block of bytes to be decrypted (replaced with the decrypted data)
     * @param key The key used for decryption
     */
    static void decrypt(byte[] bytes, int[] key)
    {
        int n = bytes.length >>> 2;

        int rounds = 52 / n + 6;
        int DELTA = 0x9e3779b9;
        int sum = DELTA * rounds, z = 0;
        int y;

        int[] v = new int[n];
        for (int i = 0; i < v.length; i ++)
            v[i] = readInt(bytes, i * 4);

        y = v[0];

        while (sum != 0)
        {
            int e =  (sum >>> 2) & 3;

            int p = 0;
            for (p = n - 1; p > 0; p --)
            {
                int w = v[p - 1];
                int t1 = (w >>> 5) ^ (y << 2);
                int t2 = ((y >>> 3) ^ (w << 4));
                int t3 = (sum ^ y) + (key[(p & 3) ^ e] ^ w);

                y = v[p] -= (t1 + t2) ^ t3;
            }

            /* p = 0 */
            int w = v[n - 1];
            int t1 = (w >>> 5) ^ (y << 2);
            int t2 = ((y >>> 3) ^ (w << 4));
            int t3 = (sum ^ y) + (key[(p & 3) ^ e] ^ w);

            y = v[0] -= (t1 + t2) ^ t3;

            sum -= DELTA;
        }

        for (int i = 0; i < n; i ++)
        {
            writeInt(v[i], bytes, i * 4);
        }
    }
}
