package WelveVex;

import java.util.Hashtable;

/**
 * Counts what the connections of the driver do, for the usage report of the license: statements
 * by kind (1 queries, 2 changes, 3 output parameter reads) and rows read (4). send() writes a
 * connection's counts to its log and starts them again; the report goes to no server.
 */
public class VersionCheckReporter {
    private final Hashtable<SessionContext, long[]> counts = new Hashtable<>();
    private final Hashtable<Integer, String> config = new Hashtable<>();

    /**
     * Adds to the counter of the category for the connection.
     */
    public synchronized void addCount(SessionContext connection, int category, int count) {
        if (connection == null || category < 0) {
            return;
        }
        long[] c = counts.get(connection);
        if (c == null || c.length <= category) {
            long[] grown = new long[Math.max(category + 1, 5)];
            if (c != null) {
                System.arraycopy(c, 0, grown, 0, c.length);
            }
            c = grown;
            counts.put(connection, c);
        }
        c[category] += count;
    }

    /**
     * Reports the counts of the connection, for the reason given (3 when it closes), to its log,
     * and clears them.
     */
    public synchronized void send(SessionContext connection, int reason) {
        long[] c = connection == null ? null : counts.remove(connection);
        if (c == null) {
            return;
        }
        Logger3 log = connection.getLog();
        if (log != null) {
            StringBuilder text = new StringBuilder("Usage (" + reason + "):");
            for (int i = 1; i < c.length; i++) {
                text.append(' ').append(i).append('=').append(c[i]);
            }
            log.log(3, "", text.toString());
        }
    }

    /**
     * Sets a value of the report's configuration by slot (1 is the OEM key).
     */
    public void setConfig(int slot, String value) {
        if (value == null) {
            config.remove(slot);
        } else {
            config.put(slot, value);
        }
    }

    public String getConfig(int slot) {
        return config.get(slot);
    }
}
