/*
 * Feeds bytes decoded by a Bzip2Decoder into the output buffer, driven by the inherited state
 * field. State 0 waits for at least one input byte, then builds the bit stream and the decoder.
 * State 1 copies decoded bytes until the output has no free space (returns false) or the decoder
 * reports -1 (moves to state 7, returns true). throwEarlyEnd moves to state 14, so the next call
 * ends the stream.
 */
package WelveVex;

class DecompressingReader extends Inflater2 {
    private Bzip2Decoder decoder;
    private StreamReader inputSource;
    private BitInputStream inputStream;

    public DecompressingReader() {
        this.decoder = null;
        this.inputSource = null;
        this.inputStream = null;
    }

    @Override
    protected boolean decodeBlock() {
        try {
            switch (this.state) {
                case 0:
                    if (this.input.getAvailableBytes() < 1) {
                        return false;
                    }
                    // The input source is read here, so setInputSource must be called before the
                    // first block is decoded.
                    this.inputStream = new BitInputStream(this.input, this.inputSource);
                    this.decoder = new Bzip2Decoder(this.inputStream);
                    this.decoder.start();
                    this.state = 1;
                // Case 0 falls through on purpose, so decoding starts as soon as the decoder is
                // created.
                case 1:
                    while(this.output.getFree() > 0) {
                        int value = this.decoder.read();
                        if (value == -1) {
                            this.state = 7;
                            return true;
                        }

                        this.output.writeByte(value);
                    }
                    return false;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                default:
                    throw new SqlException(199, "End of case statement!");
                case 7:
                    return false;
                case 14:
                    this.state = 7;
                    return true;
            }
        } catch (SqlException sqlException) {
            // Error code 130 returns false instead of propagating. Other SqlExceptions pass
            // through unchanged, and any other exception becomes error 104.
            if (sqlException.getErrorCode() == 130) {
                return false;
            }
            throw sqlException;
        } catch (Exception exc) {
            throw new SqlException(104, "Error decoding compressed data.");
        }
    }

    @Override
    public void throwEarlyEnd() {
        this.state = 14;
    }

    public void setInputSource(StreamReader source) {
        this.inputSource = source;
    }
}
