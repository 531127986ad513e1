/*
 * Timing interface: start and stop may throw; getElapsed returns a long.
 */
package WelveVex;

public abstract interface Stopwatch
{
  public abstract void start()
    throws Exception;
  
  public abstract void stop()
    throws Exception;
  
  public abstract long getElapsed();
}
