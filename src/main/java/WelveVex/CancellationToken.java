/*
 * Cancellation flag: setCancelled raises it, checkCancelled throws CancelledException while
 * raised, clearCancelled lowers it again.
 */
package WelveVex;

public class CancellationToken
{
 private boolean cancelled;
 public void setCancelled()
 {
  this.cancelled = true;
 }
 public void checkCancelled() throws Exception
 {
  if (this.cancelled)
   throw new CancelledException();
 }
 public void clearCancelled()
 {
  this.cancelled = false;
 }
}
