/*
 * Sets up the long-word digest for 256-bit output by setting digestBits and then calling
 * initialize. initialize runs the base initialization first, then overwrites all eight state
 * words. clone builds a fresh instance and hands it to copyStateTo.
 */
package WelveVex;

public class Sha512t256LongDigest extends LongDigest {
    public Sha512t256LongDigest() {
        digestBits = 256;
        initialize();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha512t256LongDigest clone = new Sha512t256LongDigest();
        copyStateTo(clone);

        return clone;
    }

    // initial hash state for a 256-bit digest
    @Override
    public void initialize() {
        super.initialize();
        state[0] = 2463787394917988140L;
        state[1] = -6965556091613846334L;
        state[2] = 2563595384472711505L;
        state[3] = -7622211418569250115L;
        state[4] = -7626776825740460061L;
        state[5] = -4729309413028513390L;
        state[6] = 3098927326965381290L;
        state[7] = 1060366662362279074L;
    }

}
