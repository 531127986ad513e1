/*
 * Triple-DES cipher on a shared block-mode base. The constructor expands the key into three subkey
 * schedules and marks the key and IV as ready. encryptBlock runs on feedbackBuffer.
 */
package WelveVex;

class TripleDesCipher extends CipherModeBase {
    private int[] key1;

    private int[] key2;

    private int[] key3;

    TripleDesCipher(byte[] key, byte[] iv, int modeParamA, int modeParamB,
            int modeParamC) {
        super(iv, 8, 8, modeParamA, modeParamB, modeParamC);

        key1 = new int[32];
        key2 = new int[32];
        // Bytes 0 to 7 and 8 to 15 feed the first two schedules; bytes 16 to 23 feed the third
        // only for a 24-byte key.
        DesKeySchedule.expandKey(key, 0, key1);
        DesKeySchedule.expandKey(key, 8, key2);

        // a 16-byte key reuses the first subkey as the third
        if (key.length == 24) {
            key3 = new int[32];
            DesKeySchedule.expandKey(key, 16, key3);
        } else
            key3 = key1;

        keyInitialized = true;
        ivInitialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        // Mode 3 or 4 encrypts with the three schedules; every other mode decrypts.
        if ((mode == 4) || (mode == 3))
            TripleDesCore.encryptBlock(feedbackBuffer, key1, key2, key3);
        else
            TripleDesCore.decryptBlock(feedbackBuffer, key1, key2, key3);
    }
}
