package WelveVex;

/**
 * Block cipher with 16-byte blocks, run through the modes of
 * <code>CipherModeBase</code>.
 */
class TwofishBlockMode extends CipherModeBase
{
    /* Expanded key */
    private int [] roundKeys = new int[40];

    /* Key-dependent S-box key words */
    private int [] tables;

    /**
     * Object constructor. Creates an instance of this class.
     *
     * @param  initKey the byte array containing the key
     * @param  initVector the byte array containing the initial vector
     */
    TwofishBlockMode(byte [] initKey, byte [] initVector,
            int iOutput, int iN, int iPadding)
    {
        // Block and buffer size are both 16 bytes. The key is expanded once into round keys and
        // key-dependent tables, and the instance is marked as keyed and initialized.
        super(initVector, 16, 16, iOutput, iN, iPadding);

        // Key expansion
        int [][] expanded = TwofishCipher.expandKey(initKey);
        roundKeys = expanded[0];
        tables = expanded[1];

        keyInitialized = true;
        ivInitialized = true;
    }



    /**
     * Transforms the current block; modes 3 and 4 use the forward
     * transform, the others the inverse one.
     *
     * @throws Exception
     */
    @Override
    protected void encryptBlock() throws Exception
    {
        // Modes 3 and 4 run the forward transform and all other modes the inverse, the same rule
        // as the 8-byte cipher.
        if((mode == 4) || (mode == 3)) {
            TwofishCipher.encrypt(feedbackBuffer, roundKeys, tables);
        } else {
            TwofishCipher.decrypt(feedbackBuffer, roundKeys, tables);
        }
    }

    
}
