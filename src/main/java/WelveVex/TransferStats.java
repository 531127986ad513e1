/*
 * Holds transfer counters, a histogram and two Counter objects; reset() restores their starting
 * values, and the constructor calls it.
 */
package WelveVex;

/**
 * Transfer statistics.
 */
public class TransferStats implements Cloneable {
    private long minimum;
    private long maximum;
    private long total;
    private long count;
    private long last;
    private int state;
    private long sum;
    private StringList histogram = new StringList();
    private Counter sizes = new Counter();
    private Counter timings = new Counter();

    /**
     * Creates a <code>TransferStats</code> object.
     */
    public TransferStats() {
        reset();
    }

    /**
     * Clears the transfer statistics.
     */
    public void reset() {
        total = 0;
        count = 0;
        // minimum, last and state start at -1 rather than 0, while total, count, maximum and sum
        // start at 0.
        minimum = -1;
        maximum = 0;
        last = -1;
        sum = 0;
        state = -1;
        histogram.clear();
        sizes.reset();
        timings.reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares the histogram and both counters
        // with the original.
        return super.clone();
    }
}
