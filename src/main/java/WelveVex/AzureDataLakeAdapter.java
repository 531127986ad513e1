package WelveVex;

class AzureDataLakeAdapter extends DelegatingHandler implements CertTrustCallback {
   private AzureDataLakeProvider provider;

   public AzureDataLakeAdapter(CloudProviderClient listener) {
      super(listener);
   }

   public void setProvider(AzureDataLakeProvider provider) {
      this.provider = provider;
   }

   /**
    * Events are suppressed only when a provider is set and it is no longer active; with no provider,
    * events pass through.
    */
   @Override
   protected boolean isSuppressed() {
      return (this.provider != null) && (!this.provider.isActive());
   }

   /**
    * Only the source path, the path type, the byte count and the start date are forwarded; the end
    * date, checksum and error fields are dropped.
    */
   @Override
   public void handleTrustEvent(String sourcePath, String destPath, int pathType, long startDate, long endDate, long bytesTransferred, String checksum, String errorCode, String errorDescription, int errorSev) {
      // The provider must be set before progress arrives, since toDate is called on it without a null
      // check.
      if (this.delegate != null) {
         // A path type of 1 is passed on as true, every other value as false.
         this.delegate.reportEntry(sourcePath, (pathType == 1), bytesTransferred, this.provider.toDate(startDate), "");
      }
   }
}
