package WelveVex;

/**
 * Holds an integer value.
 *
 */
class Counter
{
  /**
   * Starts at 1, so the first increment yields 2.
   */
  public int count = 1;  // initialize value to 1

  public void increment()
  {
    count++;
  }
}
