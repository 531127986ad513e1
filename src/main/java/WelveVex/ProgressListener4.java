/*
 * Callback that receives progress messages through onText and a completion notice through onDone.
 */
package WelveVex;

public interface ProgressListener4 
{
  public void onText(String msg );
  public void onDone();
}
