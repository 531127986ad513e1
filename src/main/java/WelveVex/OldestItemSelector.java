package WelveVex;

import java.util.ArrayList;

/**
 * Takes the usable host that was taken longest ago (never taken counts as oldest, ties go to the
 * earlier host in the list), and stamps it with the current time. The current host is passed over
 * while another usable host is left.
 */
final class OldestItemSelector extends ExceptionAwareSelector {

   @Override
   public RetryBackoff select(RetryBackoff[] hosts, RetryBackoff current)
      throws Exception {

      ArrayList<RetryBackoff> candidates = super.filterAvailable(hosts);
      if (candidates.size() > 1)
         candidates.remove(current);

      RetryBackoff oldest = candidates.get(0);
      for (int i = 1; i < candidates.size(); i++) {
         if (candidates.get(i).getLastTime() < oldest.getLastTime())
            oldest = candidates.get(i);
      }
      oldest.setLastTime(RetryBackoff.currentSeconds());
      return oldest;
   }
}
