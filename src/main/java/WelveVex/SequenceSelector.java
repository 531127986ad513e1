package WelveVex;

/**
 * Takes the hosts in their listed order: the first usable host after the current one, wrapping
 * around to the start, so the current host is taken again only when it is the only usable one.
 */
final class SequenceSelector extends ExceptionAwareSelector {

   @Override
   public RetryBackoff select(RetryBackoff[] hosts, RetryBackoff current)
      throws Exception {

      // Throws the stored exception, or NoMoreChannelsException, when no host is usable.
      super.countAvailable(hosts);

      int start = 0;
      for (int i = 0; i < hosts.length; i++) {
         if (hosts[i] == current) {
            start = i + 1;
            break;
         }
      }

      for (int i = 0; i < hosts.length; i++) {
         RetryBackoff host = hosts[(start + i) % hosts.length];
         if (host != current && (host.isActive() || host.isIdle()))
            return host;
      }
      return current;
   }
}
