/*
 * Decides whether an exception warrants a retry, and handles errors.
 */
package WelveVex;

public interface RetryPolicy
{
    public boolean shouldRetry(Exception ex);
    public void handleError(Exception ex);
}
