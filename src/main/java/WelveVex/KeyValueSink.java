/*
 * Interface for receiving coded event messages and named byte arrays.
 */
package WelveVex;

public abstract interface KeyValueSink
{
  public abstract void logEvent(int code, String message);
  
  public abstract void logBytes(String name, byte[] data);
}
