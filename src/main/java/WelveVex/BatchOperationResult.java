package WelveVex;

/**
 * The outcome of one queued batch operation: its status (1 when it succeeded, 0 otherwise) and
 * the error it failed with, if any. The status stays 0 until the batch has run.
 */
final class BatchOperationResult {

  private int status;
  private Exception error;

  public BatchOperationResult(Exception error) {
    this.error = error;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public Exception getError() {
    return error;
  }

  public void setError(Exception error) {
    this.error = error;
  }
}
