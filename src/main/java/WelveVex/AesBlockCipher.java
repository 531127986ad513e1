/*
 * Builds a round-key table from the key once in the constructor, then each encryptBlock call
 * transforms the inherited feedback buffer in place. In modes 3 and 4 the table takes expandKey's
 * third-argument output and is used with transformBlock. In all other modes it takes the
 * fourth-argument output and is used with inverseTransformBlock, and the other array is scratch.
 */
package WelveVex;

class AesBlockCipher extends CipherModeBase {

    private int[] table = new int[0x78];
    private int blockBytes = 16;
    private int tableSize = 10;

    AesBlockCipher(byte[] key, byte[] iv, int mode, int padding,
            int blockBytes, int t) {
        super(iv, blockBytes, blockBytes, mode, padding, t);
        // The caller's block size in bytes replaces the default 16.
        this.blockBytes = blockBytes;
        if (this.mode == 3 || this.mode == 4) {
            this.tableSize = RijndaelCore.expandKey(key, blockBytes, this.table, new int[0x78]);
        } else {
            this.tableSize = RijndaelCore.expandKey(key, blockBytes, new int[0x78], this.table);
        }
        ivInitialized = true;
        this.keyInitialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        if (this.mode == 4 || this.mode == 3) {
            RijndaelCore.transformBlock(this.feedbackBuffer, this.table, this.tableSize, this.blockBytes);
        } else {
            RijndaelCore.inverseTransformBlock(this.feedbackBuffer, this.table, this.tableSize, this.blockBytes);
        }
    }

}
