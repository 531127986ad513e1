package WelveVex;

/**
 * Block cipher with 8-byte blocks, run through the modes of
 * <code>CipherModeBase</code>.
 */
class DesBlockMode extends CipherModeBase
{
    /* Expanded key */
    private int [] keySchedule = new int[4*8];

    /**
     * Object constructor. Creates an instance of this class.
     *
     * @param  initKey the byte array containing the key
     * @param  initVector the byte array containing the initial vector
     */
    DesBlockMode(byte [] initKey, byte [] initVector,
            int iOutput, int iN, int iPadding)
    {
        // Block and buffer size are both 8 bytes. The key is expanded once here, and the instance
        // is marked as keyed and initialized.
        super(initVector, 8, 8, iOutput, iN, iPadding);

        // Key expansion
        DesKeySchedule.expandKey(initKey, 0, keySchedule);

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
        // Modes 3 and 4 run the forward transform and all other modes the inverse. This must stay
        // in step with the mode values used by CipherModeBase.
        if((mode == 4) || (mode == 3)) {
            DesCore.encrypt(feedbackBuffer, keySchedule);
        } else {
            DesCore.decrypt(feedbackBuffer, keySchedule);
        }
    }

    
}
