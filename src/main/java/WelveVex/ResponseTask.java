package WelveVex;

/**
 * Subclasses provide execute and getRowCount; the channel is fixed at construction.
 */
abstract class ResponseTask implements Response {
  protected final Channel clock;

  protected ResponseTask(Channel clock) {
    this.clock = clock;
  }

  @Override
  public abstract void execute() throws RuntimeException;

  @Override
  public abstract long getRowCount();
}
