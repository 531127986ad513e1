package WelveVex;

/**
 * Raised by CancellationToken.checkCancelled once the running operation has been cancelled.
 */
public class CancelledException extends Exception {
    public CancelledException() {
        super("The operation was cancelled.");
    }
}
