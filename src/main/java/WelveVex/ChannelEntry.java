package WelveVex;

/**
 * An operation a multi-channel session has started and not yet finished: its request id and the
 * channel that runs it.
 */
class ChannelEntry {
   public final String requestId;
   public final SshClientChannel owner;

   public ChannelEntry(String requestId, SshClientChannel owner) {
      this.requestId = requestId;
      this.owner = owner;
   }
}
