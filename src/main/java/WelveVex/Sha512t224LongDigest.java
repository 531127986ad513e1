/*
 * Sets up LongDigest for a 224-bit output: the constructor sets digestBits and resets, and
 * initialize loads eight chaining values of its own after the base setup.
 */
package WelveVex;

public class Sha512t224LongDigest extends LongDigest
{
    public Sha512t224LongDigest()
    {
        super();
        digestBits = 224;
        reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy starts as a fresh instance and then receives this digest's running state
        // through copyStateTo.
        Sha512t224LongDigest state = new Sha512t224LongDigest();
        copyStateTo(state);
        return state;
    }

    // Initial chaining values for the 224-bit output.
    @Override
    public void initialize()
    {
        super.initialize();
        state[0] = -8341449602262348382L;
        state[1] = 8350123849800275158L;
        state[2] = 2160240930085379202L;
        state[3] = 7466358040605728719L;
        state[4] = 1111592415079452072L;
        state[5] = 8638871050018654530L;
        state[6] = 4583966954114332360L;
        state[7] = 1230299281376055969L;
    }

}
