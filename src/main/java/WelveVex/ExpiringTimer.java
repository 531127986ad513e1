package WelveVex;

/**
 * The time a cache entry was stored, with the number of minutes it stays valid.
 */
class ExpiringTimer {
    private final long created;
    private final int limitInMinutes;

    public ExpiringTimer(int limitInMinutes) {
        this.created = System.currentTimeMillis();
        this.limitInMinutes = limitInMinutes;
    }

    /**
     * Whether the entry is older than the limit it was stored with.
     */
    public boolean isExpired() {
        return isExpiredWithin(limitInMinutes);
    }

    /**
     * Whether more than the given number of minutes have passed since the entry was stored.
     */
    public boolean isExpiredWithin(int minutes) {
        return System.currentTimeMillis() - created > minutes * 60000L;
    }
}
