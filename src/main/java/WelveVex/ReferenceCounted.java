package WelveVex;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe reference counter.
 */
abstract class ReferenceCounted implements ValueResolver2 {
    /**
     * The count starts at 0, and nothing here stops it from going negative.
     */
    private AtomicInteger counter = new AtomicInteger(0);

    @Override
    public abstract Object resolveValue(String alias, String pattern, String name,
            String defaultValue) throws Exception;

    @Override
    public abstract Object resolveAlias(String alias, String pattern, String defaultPath,
            String defaultValue) throws Exception;

    /**
     * Increases the number of references to this object.
     */
    public void acquire() {
        counter.incrementAndGet();
    }

    /**
     * Decreases the number of references to this object and returns the new count.
     */
    public int release() {
        // Callers can act when the returned count reaches 0; the atomic decrement means exactly
        // one caller sees it.
        return counter.decrementAndGet();
    }
}
