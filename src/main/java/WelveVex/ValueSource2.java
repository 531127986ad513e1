/*
 * Interface for any object that supplies a ValueReader2 through getValue.
 */
package WelveVex;

public abstract interface ValueSource2 {
  public abstract ValueReader2 getValue();
}
