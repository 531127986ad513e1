package WelveVex;

/**
 * Sets a 256-bit digest size and its own initial hash values on top of the base state.
 */
public class KeyTable extends StateBase {
    public KeyTable() {
        digestBits = 256;
        initKeys();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        KeyTable clone = new KeyTable();
        // Built fresh and then filled from this state, rather than via Object.clone.
        copyStateTo(clone);

        return clone;
    }

    // initial hash state for a 256-bit digest
    @Override
    public void initKeys() {
        // Base reset runs first so these eight values are not overwritten.
        super.initKeys();
        hashState[0] = 2463787394917988140L;
        hashState[1] = -6965556091613846334L;
        hashState[2] = 2563595384472711505L;
        hashState[3] = -7622211418569250115L;
        hashState[4] = -7626776825740460061L;
        hashState[5] = -4729309413028513390L;
        hashState[6] = 3098927326965381290L;
        hashState[7] = 1060366662362279074L;
    }

}
