package WelveVex;

/**
 * Stand-in for the PPMd (variant I, revision 1) model, which is not rebuilt here. It holds the
 * settings its callers give it, and refuses to encode or decode: PPMd compression is not
 * supported.
 */
class PpmdModel
{
    private int order;
    private int memorySize;
    private int restoreMethod;
    private long allocatedSize;
    private int endMode;

    public PpmdModel()
    {
    }

    public PpmdModel(int order, int memorySize)
    {
        this.order = order;
        this.memorySize = memorySize;
    }

    /**
     * Keeps the model restoration method; there is no memory to fail to get.
     */
    public boolean init(int restoreMethod)
    {
        this.restoreMethod = restoreMethod;
        return true;
    }

    /**
     * Keeps the size the model would be allocated with.
     */
    public boolean allocate(long size)
    {
        this.allocatedSize = size;
        return true;
    }

    public void setEndMode(int endMode)
    {
        this.endMode = endMode;
    }

    public int process(EncodeStep step, BitWriter output) throws SqlException
    {
        throw new SqlException(199, "PPMd compression is not supported.");
    }

    public int decode(InputBitBuffer input, SlidingWindow2 output) throws SqlException
    {
        throw new SqlException(199, "PPMd compression is not supported.");
    }

    /**
     * One encoding step, reading from the given stream when there is one.
     */
    class EncodeStep
    {
        private DecodingInputStream source;

        public EncodeStep()
        {
        }

        public EncodeStep(DecodingInputStream source)
        {
            this.source = source;
        }
    }
}
