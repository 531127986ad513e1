/*
 * Relays protocol events to the delegate inherited from DelegatingHandler; only onMessage acts,
 * reporting each transferred entry, while the record, row and result callbacks do nothing.
 */
package WelveVex;

class GoogleDriveAdapter extends DelegatingHandler implements ProtocolListener2 {
   private GoogleDriveProvider context;

   public GoogleDriveAdapter(FileTransferClient controller) {
      super(controller);
   }

   public void setProvider(GoogleDriveProvider context) {
      this.context = context;
   }

   @Override
   protected boolean isSuppressed() {
      // Events are suppressed until setProvider supplies a context, and again once that context is
      // cancelled.
      return this.context == null || this.context.isCancelled();
   }

   @Override
   public void onRecord(String recordId, String fields, boolean isPK, String difference, int metaIndex) {
   }

   @Override
   public void onRow(String recordId, int rowNumber, int recordCount, String fields, String difference, boolean isPK) {
   }

   @Override
   public void onMessage(String sourceId, String destinationId, String description, String idType, int operation, String oldValue, String newValue, String eol, long meta, boolean rpc) {
      if (this.delegate != null && !this.context.quiet) {
         // Takes the name recorded for the newest item: with three items it reads
         // NormalizedFileName[2].
         String name = this.context.getAttribute("NormalizedFileName[" + (this.context.getItems().size() - 1) + "]");
         this.delegate.reportEntry(destinationId, operation == 1, meta, eol, name);
      }

   }

   @Override
   public void onResult(String type, String recordId, String message, boolean isSuccess, int code, int elapsedMilliseconds) {
   }
}
