package WelveVex;

import java.util.Hashtable;

/**
 * Remembers the failed logins of each IP address: an address that fails MAX_FAILURES times within
 * WINDOW_MILLIS is blocked for BLOCK_MILLIS from its last failure.
 */
final class LoginAttemptLimiter {
    static final int MAX_FAILURES = 5;
    static final long WINDOW_MILLIS = 60 * 1000;
    static final long BLOCK_MILLIS = 5 * 60 * 1000;

    private final Hashtable<String, Attempts> attempts = new Hashtable<String, Attempts>();

    public synchronized boolean isBlocked(String ipAddress) {
        Attempts entry = attempts.get(ipAddress);
        if (entry == null || entry.blockedUntil == 0) {
            return false;
        }
        if (System.currentTimeMillis() < entry.blockedUntil) {
            return true;
        }
        // the block has run out: the address starts over
        attempts.remove(ipAddress);
        return false;
    }

    /**
     * Counts a failed login of the address; true when this failure blocks it.
     */
    public synchronized boolean registerFailure(String ipAddress) {
        long now = System.currentTimeMillis();
        Attempts entry = attempts.get(ipAddress);
        if (entry == null || (entry.blockedUntil == 0 && now - entry.firstFailure > WINDOW_MILLIS)
            || (entry.blockedUntil != 0 && now >= entry.blockedUntil)) {
            entry = new Attempts();
            entry.firstFailure = now;
            attempts.put(ipAddress, entry);
        }
        entry.failures++;
        if (entry.blockedUntil != 0) {
            // already blocked: the block runs from the last failure
            entry.blockedUntil = now + BLOCK_MILLIS;
            return false;
        }
        if (entry.failures >= MAX_FAILURES) {
            entry.blockedUntil = now + BLOCK_MILLIS;
            return true;
        }
        return false;
    }

    private static final class Attempts {
        long firstFailure;
        int failures;
        long blockedUntil;
    }
}
