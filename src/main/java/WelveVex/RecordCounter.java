/*
 * Counts how many errors are reported through onError, ignoring every argument; getCount returns
 * the running total.
 */
package WelveVex;

class RecordCounter implements ErrorReporter {

    private int count = 0;

    public RecordCounter() {
    }

    @Override
    public void onError(int kind, String schemaName, int id, String s1, String s2, String s3, String dbName, int s4, int s5, int s6) {
        count++;
    }

    public int getCount() {
        return count;
    }

}
