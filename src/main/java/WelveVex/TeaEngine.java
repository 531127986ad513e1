package WelveVex;

/**
 * The TEA engine behind CipherConfig: the cipher engine with algorithm 7 (TEA), whose value is the
 * TEA variant (0 XXTEA, 1 XTEA, 2 TEA), set and read as its algorithm.
 */
public class TeaEngine extends CipherBase {
    public TeaEngine(Object t, Object u) {
        super(t, u, 7);
    }

    public void setAlgorithm(int value) {
        setTeaAlgorithm(value);
    }

    public int getAlgorithm() {
        return getTeaAlgorithm();
    }
}
