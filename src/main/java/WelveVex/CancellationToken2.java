package WelveVex;

/**
 * Implement support for cancellation.
 *
 */
public class CancellationToken2 {
    /**
     * Key to use when storing the token in the context. 
     */
    public static final String KEY = "cancellation";
    
    /** Flag to indicate if the request has been cancelled or not. */
    private volatile boolean cancelled = false;
    
    /**
     * Determines if the operation has been cancelled.
     * @return true if the request has been cancelled.
     */
    public boolean isCancelled()
    {
        // Volatile, so a cancel from another thread is seen here without locking.
        return cancelled;
    }
    
    /**
     * Requests that the operation is cancelled.
     */
    public void cancel()
    {
        // Nothing clears the flag, so a token cannot be reused after cancelling.
        cancelled = true;
    }
}
