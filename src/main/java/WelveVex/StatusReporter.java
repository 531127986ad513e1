package WelveVex;

class StatusReporter extends DelegatingHandler implements CertTrustCallback {
   private AzureDataLakeProvider task;

   public StatusReporter(EventHandler listener) {
      super(listener);
   }

   public void setProvider(AzureDataLakeProvider task) {
      this.task = task;
   }

   /**
    * Events are suppressed only when a task is set and it is no longer active; with no task,
    * events pass through.
    */
   @Override
   protected boolean isSuppressed() {
      return (this.task != null) && (!this.task.isActive());
   }

   /**
    * Only the source path, the path type, the byte count and the start date are forwarded; the end
    * date, checksum and error fields are dropped.
    */
   @Override
   public void handleTrustEvent(String sourcePath, String destPath, int pathType, long startDate, long endDate, long bytesTransferred, String checksum, String errorCode, String errorDescription, int errorSev) {
      // The task must be set before progress arrives, since toDate is called on it without a null
      // check.
      if (this.delegate != null) {
         // A path type of 1 is passed on as true, every other value as false.
         this.delegate.reportEntry(sourcePath, (pathType == 1), bytesTransferred, this.task.toDate(startDate), "");
      }
   }
}
