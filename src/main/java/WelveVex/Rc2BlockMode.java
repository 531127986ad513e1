/*
 * A cipher mode whose block transform is RC2. The key is expanded once in the constructor, and
 * each block is transformed in place in the base class's feedback buffer.
 */
package WelveVex;

class Rc2BlockMode extends CipherModeBase
{
    private int[] expandedKey;

    Rc2BlockMode(
        byte[] key,
        byte[] vector,
        int feedbackViaBits,
        int blockSize,
        int saltSize)
    {
        super(
            vector,
            8,
            8,
            feedbackViaBits,
            blockSize,
            saltSize);
            
        expandedKey = Rc2Core.expandKey(key);
            
        // Both flags are set here because the key and the vector are supplied at construction.
        keyInitialized = true;
        ivInitialized = true;
    }

    /**
     * Transforms the current 8 byte block.
     * 
     * @exception Exception
     */
    @Override
    protected void encryptBlock()
        throws Exception
    {
        // Modes 4 and 3 use the feedback transform, and every other mode uses the plain block
        // transform.
        if(mode == 4 || mode == 3)
            Rc2Core.cryptFeedbackBlock(feedbackBuffer, expandedKey);
        else
            Rc2Core.cryptBlock(feedbackBuffer, expandedKey);
    }
}
