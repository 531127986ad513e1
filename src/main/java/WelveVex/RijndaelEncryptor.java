/*
 * A block cipher mode that encrypts feedbackBuffer in place. It uses a key schedule and round
 * count computed once in the constructor.
 */
package WelveVex;

class RijndaelEncryptor
    extends BlockCipherMode {

    private int[] keySchedule = new int[120];

    private int blockSize = 16;

    private int roundCount = 10;

    RijndaelEncryptor( byte[] key, byte[] iv, int mode, int padding, int blocks,
                        int ctype ) {
        super( iv, blocks, blocks, mode, padding, ctype );
        blockSize = blocks;
        int[] temp = new int[120];
        // Fills keySchedule from the key and block size and returns the round count that
        // transformBlock needs; temp is scratch space.
        roundCount = RijndaelCore.expandKey( key, blockSize, keySchedule, temp );
        // Both flags are set here because the key and IV were supplied to the constructor.
        ivInitialized = true;
        keyInitialized = true;
    }

    @Override
    protected void encryptBlock(  )
        throws Exception {
        RijndaelCore.transformBlock( feedbackBuffer, keySchedule, roundCount, blockSize );
    }
}
