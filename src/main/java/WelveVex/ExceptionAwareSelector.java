/*
 * Narrows a RetryBackoff array for select(): waiting hosts whose next time has passed are reset,
 * then the active or idle hosts are counted and collected. With none left, the exception set
 * through setException is thrown if there is one, else a NoMoreChannelsException.
 */
package WelveVex;

import java.util.ArrayList;

abstract class ExceptionAwareSelector
{
  protected Exception exception;

  public void setException(Exception ex)
  {
    exception = ex;
  }

  protected ArrayList<RetryBackoff> filterAvailable(RetryBackoff[] hosts) throws Exception
  {
    int matched = countAvailable(hosts);
    // countAvailable runs first, for its resets and for its throw when no host qualifies.
    ArrayList<RetryBackoff> candidates = new ArrayList(matched);
    for (int i = 0; i < hosts.length; i++) {
      if (hosts[i].isActive() || hosts[i].isIdle())
        candidates.add(hosts[i]);
    }
    return candidates;
  }

  protected int countAvailable(RetryBackoff[] hosts) throws Exception {
    int matched = 0;
    for (int i = 0; i < hosts.length; i++) {
      if (hosts[i].isWaiting() && RetryBackoff.currentSeconds() > hosts[i].getNextTime())
        hosts[i].reset();
      if (hosts[i].isActive() || hosts[i].isIdle())
        matched++;
    }
  
    if (matched == 0) {
      if (exception != null)
        throw exception;
      else
        throw new NoMoreChannelsException(null);
    }
    return matched;
  }

  public abstract RetryBackoff select(RetryBackoff[] hosts, RetryBackoff current) throws Exception;
}
