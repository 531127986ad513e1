/*
 * Holds the input and ready flag given at construction, plus the output and the deferred and
 * flushed flags that update sets later; until update is called, output is null and both flags are
 * false.
 */
package WelveVex;

public final class ProcessingState {
  private boolean ready;
  private boolean flushed;
  private boolean deferred;
  private AbstractTaggedValue input;
  private AbstractTaggedValue output;

  public ProcessingState(AbstractTaggedValue input, boolean ready) {
    this.input = input;
    this.ready = ready;
  }

  public void update(AbstractTaggedValue output, boolean deferred, boolean flushed) {
    this.output = output;
    this.deferred = deferred;
    this.flushed = flushed;
  }

  public boolean isReady() {
    return this.ready;
  }

  public boolean isFlushed() {
    return this.flushed;
  }

  public AbstractTaggedValue getOutput() {
    return this.output;
  }

  public AbstractTaggedValue getInput() {
    return this.input;
  }

  public boolean isDeferred() {
    return this.deferred;
  }
}
