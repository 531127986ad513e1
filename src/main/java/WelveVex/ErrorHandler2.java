package WelveVex;

public interface ErrorHandler2
{
    public boolean shouldRetry(Exception ex);
    public void handleError(Exception ex);
}
