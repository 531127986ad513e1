/*
 * Response task that encodes a blob source's data and seed into MySQL packet bytes using the
 * channel charset, then writes them to the channel output.
 */
package WelveVex;

final class BlobOutputTask extends ResponseTask {
   private BlobSource source;
   private ByteArrayBuffer buffer;

   public BlobOutputTask(BlobSource source, Channel clock) {
      super(clock);
      this.source = source;
      this.buffer = new ByteArrayBuffer();
   }

   @Override
   public void execute() throws RuntimeException {
      byte[] data = new byte[0];

      try {
         data = MysqlPacketCodec.encode(this.buffer, this.clock.getCharset(), this.source.getData(), this.source.getSeed(), false);
      } catch (Exception e) {
         // An encoding failure is rethrown unchecked, so nothing is written.
         throw new RuntimeException(ErrorCodeException.messageOf(e), e);
      }

      this.clock.getOutput().write(data, 0, data.length);
   }

   @Override
   public long getRowCount() {
      // -1 reports that this task has no row count.
      return -1L;
   }
}
