package WelveVex;

/**
 * An operation a multi-channel session has started and not yet finished: its request id and the
 * channel that runs it.
 */
class ChannelEntry {
   public final String requestId;
   public final Session2 owner;

   public ChannelEntry(String requestId, Session2 owner) {
      this.requestId = requestId;
      this.owner = owner;
   }
}
