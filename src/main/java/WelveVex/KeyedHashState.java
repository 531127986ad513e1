package WelveVex;

/**
 * 224-bit output using 64-bit words; the chaining values below fix this variant.
 */
public class KeyedHashState extends StateBase
{
    public KeyedHashState()
    {
        super();
        outputBits = 224;
        reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        KeyedHashState state = new KeyedHashState();
        copyTo(state);
        return state;
    }

    // Initial chaining values for the 224-bit output.
    @Override
    public void reset()
    {
        super.reset();
        hashState[0] = -8341449602262348382L;
        hashState[1] = 8350123849800275158L;
        hashState[2] = 2160240930085379202L;
        hashState[3] = 7466358040605728719L;
        hashState[4] = 1111592415079452072L;
        hashState[5] = 8638871050018654530L;
        hashState[6] = 4583966954114332360L;
        hashState[7] = 1230299281376055969L;
    }

}
