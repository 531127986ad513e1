package WelveVex;

//A block cipher mode keyed with a 16-byte key, held as four int words.
class XxteaEncryptor extends BlockCipherMode {
    
    /**
     * The 16-byte key is held as four int words.
     */
    private int[] keyWords = new int[4];
        
    XxteaEncryptor(byte[] key, byte[] iv, int skip, int length, int method) {
        // The IV length sets both the block size and the feedback size.
        super(iv, iv.length, iv.length, skip, length, method);
        XxteaCipher.bytesToInts(key, keyWords);
        keyInitialized = true;
        ivInitialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        XxteaCipher.encrypt(feedbackBuffer, keyWords);
    }
    
}
