package WelveVex;

/**
 * Subclasses provide tick and currentTime; the channel is fixed at construction.
 */
abstract class AbstractTicker implements Response {
  protected final Channel clock;

  protected AbstractTicker(Channel clock) {
    this.clock = clock;
  }

  @Override
  public abstract void tick() throws RuntimeException;

  @Override
  public abstract long currentTime();
}
