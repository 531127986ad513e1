package WelveVex;

/**
 * Subclasses provide execute and getRowCount; the channel is fixed at construction.
 */
abstract class AbstractTicker implements Response {
  protected final Channel clock;

  protected AbstractTicker(Channel clock) {
    this.clock = clock;
  }

  @Override
  public abstract void execute() throws RuntimeException;

  @Override
  public abstract long getRowCount();
}
