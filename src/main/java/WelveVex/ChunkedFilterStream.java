package WelveVex;

/**
 * Runs a filter over the out link in chunks and writes the result to the in link: the x86 BCJ
 * filter, or the delta filter for method id 3. Bytes the filter can not convert yet (the tail of
 * a chunk) are kept for the next chunk; at the end of input they are written as they are.
 */
class ChunkedFilterStream extends Coder {

    private static final int BUFFER_SIZE = 65536;

    private final boolean encode;
    private BinaryChannel filter;

    public ChunkedFilterStream(boolean encode, CompressionConfig ci) {
        super(ci);
        this.encode = encode;
        this.filter = createFilter(ci.dictSize);
    }

    public ChunkedFilterStream(boolean encode, long coderId) {
        super(coderId);
        this.encode = encode;
        this.filter = createFilter(coderId);
    }

    private static BinaryChannel createFilter(long coderId) {
        if (3L == coderId) return new ByteShuffleCipher();
        return new X86BcjDecoder();
    }

    @Override
    public void process() throws ApiException {
        SeekableInput input = getOutLink(0);
        SinkStream output = getInLink(0);
        byte[] buffer = new byte[BUFFER_SIZE];
        int pending = 0;
        filter.flush();
        while (true) {
            int bytesRead = input.read(buffer, pending, BUFFER_SIZE - pending);
            boolean end = bytesRead <= 0;
            if (!end) pending += bytesRead;
            int converted = filter.write(buffer, pending, encode);
            // At the end of input the unconverted tail is written unchanged.
            if (end) converted = pending;
            if (converted > 0) {
                output.write(buffer, 0, converted);
                System.arraycopy(buffer, converted, buffer, 0, pending - converted);
                pending -= converted;
            }
            if (end) break;
        }
        output.flush();
    }

    @Override
    public byte[] getSettings() {
        return filter.readBuffer();
    }

    @Override
    public void setSettings(byte[] props) {
        filter.writeBuffer(props);
    }
}
