/*
 * Holds an integer count that starts at 1, rises by one on each increment call and goes back to 1
 * on reset.
 */
package WelveVex;

public class Counter {
    private int position = 0;
    private long[] values = null;
    
    public Counter() {
        reset();
    }
    
    /** Reset the counter. */
    public void reset() {
        this.position = 0;
        this.count = 1;
        this.values = new long[10];
    }

  public int count = 1;  // initialize value to 1

  public void increment()
  {
    count++;
  }
}
