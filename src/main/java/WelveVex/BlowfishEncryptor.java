/*
 * Connects a block cipher to BlockCipherMode. The constructor expands the key once into an 18-word
 * subkey array and four 256-entry tables. encryptBlock then passes the feedback buffer and those
 * same tables to BlowfishCore.encrypt for every block.
 */
package WelveVex;

class BlowfishEncryptor extends BlockCipherMode {

    private int[] subKeys = new int[18];
    private int[] s0 = new int[256];
    private int[] s1 = new int[256];
    private int[] s2 = new int[256];
    private int[] s3 = new int[256];

    BlowfishEncryptor(byte[] key, byte[] initVector, int cipherMode, int paddingMode, int feedbackSize) {
        super(initVector, 8, 8, cipherMode, paddingMode, feedbackSize);
        BlowfishCore.expandKey(key, subKeys, s0, s1, s2, s3);
        keyInitialized = true;
        ivInitialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        BlowfishCore.encrypt(feedbackBuffer, subKeys, s0, s1, s2, s3);
    }
}
