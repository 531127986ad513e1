package WelveVex;

/**
 * Stand-in for the 7z PPMd encoder (coder id 0x030401). PPMd is not rebuilt (see PpmdModel): the
 * coder keeps its level and gives the properties of the model that level selects, but refuses to
 * encode, as PpmdModel does.
 */
class ParameterizedCoder extends Coder
{
    private int order = 6;
    private int memorySize = 1 << 24;

    public ParameterizedCoder()
    {
        super(197633L);
    }

    /**
     * The level (1 to 9) gives the model order, 3 + level, and its memory, 2^(19 + level) bytes
     * up to 192 MB at level 9.
     */
    public void setParameter(int level)
    {
        if (level < 1)
            level = 1;
        if (level > 9)
            level = 9;
        this.order = 3 + level;
        this.memorySize = (level >= 9) ? (192 << 20) : (1 << (level + 19));
    }

    /**
     * The five property bytes: the order, then the memory size low byte first.
     */
    @Override
    public byte[] getSettings()
    {
        return new byte[] {
            (byte) this.order,
            (byte) this.memorySize,
            (byte) (this.memorySize >>> 8),
            (byte) (this.memorySize >>> 16),
            (byte) (this.memorySize >>> 24)
        };
    }

    @Override
    public void process() throws ApiException
    {
        throw new SqlException(199, "PPMd compression is not supported.");
    }
}
