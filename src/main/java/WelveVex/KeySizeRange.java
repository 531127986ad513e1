package WelveVex;

/**
 * A range of legal key, block or IV sizes in bits: every size from the minimum to the maximum in
 * steps of the step size. A step of 0 means the range holds the minimum and the maximum only.
 */
public class KeySizeRange {
    private final int min;
    private final int max;
    private final int step;

    public KeySizeRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }

    public int getMinimum() {
        return min;
    }

    public int getMaximum() {
        return max;
    }
}
