/*
 * Connects TeaCipher to BlockCipherMode. The constructor turns the key into the four-word
 * workState and stores the rounds and variant it is given, which replace the field defaults.
 * encryptBlock passes all three with the feedback buffer for every block.
 */
package WelveVex;

class CompactBlockEncryptor extends BlockCipherMode {

        private int[] workState = new int[4];
        private int rounds = 32;
        private int variant = 0;

    CompactBlockEncryptor(byte[] key, byte[] initVector, int cipherMode, int paddingMode, int rounds, int variant, int feedbackSize) {
        super(initVector, 8, 8, cipherMode, paddingMode, feedbackSize);
        TeaCipher.toKey(key, workState);
        this.rounds = rounds;
        this.variant = variant;
        keyInitialized = true;
        ivInitialized = true;
    }

    
    @Override
    protected void encryptBlock() throws Exception {
        TeaCipher.encrypt(feedbackBuffer, workState, rounds, variant);
    }
}
