/*
 * Base for a coder that moves data between numbered input and output stream slots. A
 * CompressionConfig sets how many slots each side has, and links are attached by index. Subclasses
 * do the work in process. createCoder picks the concrete coder from the config's dictSize and
 * hands it the config's props through setSettings.
 */
package WelveVex;

abstract class Coder {

    protected ItemList3 outLinks = new ItemList3();
    protected SinkStreamList inLinks = new SinkStreamList();

    /**
     * Set through setCoderInfo, which also resizes both link lists, so assigning this field
     * directly would leave the slot counts out of step with the config.
     */
    private CompressionConfig coderInfo;
    protected String label;

    protected Coder(CompressionConfig ci) {
        setCoderInfo(ci);
    }

    protected Coder(long coderId) {
        CompressionConfig ci = CompressionConfig.forDictSize(coderId);
        // An id with no known config fails at construction instead of leaving coderInfo null.
        if (ci == null) throw new ApiException("Not supported coder id:" + coderId);
        setCoderInfo(ci);
    }

    public void setCoderInfo(CompressionConfig coderInfo) {
        this.coderInfo = coderInfo;
        // The input slot count comes from minorVersion and the output slot count from
        // majorVersion, so indexes later passed to setInLink or setOutLink must fall within these
        // counts.
        inLinks.setLength(coderInfo.minorVersion);
        outLinks.setLength(coderInfo.majorVersion);
    }

    public CompressionConfig getCoderInfo() {
        return coderInfo;
    }

    public void setOutLink(int n, SeekableInput stream) {
        outLinks.set(n, stream);
    }

    public void setInLink(int n, SinkStream stream) {
        inLinks.set(n, stream);
    }

    public SinkStream getInLink(int key) {
        return inLinks.getItem(key);
    }

    public SeekableInput getOutLink(int key) {
        return outLinks.get(key);
    }

    public abstract void process() throws ApiException;

    public void validate() {
        for (int i = 0; i < inLinks.size(); i++) {
            SinkStream stream = inLinks.getItem(i);
            long size = stream.getSize();
            // Streams reporting a size of zero or less are not checked; e.g. size 100 with length
            // 80 fails, while size 0 never does.
            if (size > 0 && stream.getLength() < size) {
                throw new ApiException("Code error");
            }
        }
    }

    public byte[] getSettings() {
        return new byte[0];
    }

    public void setSettings(byte[] props) {
    }

    public boolean needsFinish() {
        return false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getInStreamCount() {
        if(this.inLinks != null) return this.inLinks.size();
        return 1;

    }

    public static Coder createCoder(CompressionConfig ci, boolean isDecoding) {
        Coder coder = null;
        // Ids are matched against dictSize. An unlisted id returns null at once, and one listed id
        // also ends with a null coder, which skips setSettings.
        if (196865L == ci.dictSize) {
            coder = isDecoding ? new CompressedResultReader() : new LzmaDecodingCoder();
        } else if (33L == ci.dictSize) {
            coder = isDecoding ? new Lzma2Coder() : new Lzma2Decoder();
        } else if (197633L == ci.dictSize) {
            // no coder for this id
        } else if (50528515L == ci.dictSize) {
            coder = new ChunkedFilterStream(isDecoding, ci);
        } else if(3L == ci.dictSize) {
            coder = new ChunkedFilterStream(isDecoding, ci);
        } else if (262658L == ci.dictSize) {
            coder = new CompressionTask(isDecoding);
        } else if (0L == ci.dictSize) {
            coder = new StreamCopier();
        } else if (262408L == ci.dictSize) {
            coder = new StreamCopyTask(isDecoding);
        } else if (116459265L == ci.dictSize) {
            coder = new AesStreamCipher(isDecoding);
        } else {
            return null;
        }
        if (coder != null)
            coder.setSettings(ci.props);
        return coder;
    }
}
