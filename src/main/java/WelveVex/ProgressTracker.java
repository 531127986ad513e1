package WelveVex;

/**
 * Turns a done count into a whole percentage of the total.
 */
class ProgressTracker {
    long total = 0;
    private int percent = -1;

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * The result stays -1 until both the total and done are positive; after that, a call with
     * non-positive input returns the last percentage. For example done=50 and total=200 gives
     * 5000/200 = 25.
     */
    int computePercent(long done) {
        long totalValue = this.total;
        if (totalValue > 0 && done > 0) {
            this.percent = (int) ((done * 100) / totalValue);
        }
        return this.percent;
    }
}
