package WelveVex;

/**
 * Modes 3 and 4 use the forward transform with the first schedule; every other mode uses the
 * inverse transform with the second.
 */
class AesBlockCipher extends CipherModeBase {

    private int[] table = new int[0x78];
    private int blockSize2 = 16;
    private int tableSize = 10;

    AesBlockCipher(byte[] box, byte[] key, int mode, int streamMode,
            int bits, int t) {
        super(key, bits, bits, mode, streamMode, t);
        // Overrides the default 16 with the key bits, which is then passed as the block size
        // argument.
        this.blockSize2 = bits;
        if (this.mode == 3 || this.mode == 4) {
            this.tableSize = RijndaelCore.expandKey(box, bits, this.table, new int[0x78]);
        } else {
            this.tableSize = RijndaelCore.expandKey(box, bits, new int[0x78], this.table);
        }
        ivInitialized = true;
        this.keyInitialized = true;
    }

    @Override
    protected void encryptBlock() throws Exception {
        if (this.mode == 4 || this.mode == 3) {
            RijndaelCore.transformBlock(this.feedbackBuffer, this.table, this.tableSize, this.blockSize2);
        } else {
            RijndaelCore.inverseTransformBlock(this.feedbackBuffer, this.table, this.tableSize, this.blockSize2);
        }
    }

}
