/*
 * Lists S3 buckets into a RecordStore. accept keeps the store, builds an S3Transport that reports
 * back to this object, optionally switches it to the platform HTTP client, applies the request
 * settings and starts the listing. Each bucket arrives through onUserAdded, which writes the
 * bucket's fields and then a marker entry for it. Session errors, commands and raw traffic are
 * logged through SettingsMapper, and the other callbacks do nothing. The store field is set only
 * in accept, so the callbacks depend on accept having run first.
 */
package WelveVex;

public class S3BucketLister implements HttpTransportListener, Visitable2 {
   private RecordStore context;

   @Override
   public String describe() {
      return "";
   }

   @Override
   public void accept(RecordStore context) throws DatabaseException {
      // Stored before listBuckets runs, because that call triggers the callbacks that write and
      // log through this field.
      this.context = context;
      S3Transport transport = new S3Transport(this);
      // The platform HTTP client is set up only when StringUtils2 prefers it.
      if (StringUtils2.usePlatformHttpClient()) {
         // Platform settings go onto the store before SettingsMapper copies the request settings
         // onto the transport.
         StringUtils2.applyPlatformSettings(context, (String[])null);
         transport.config("UsePlatformHTTPClient=true");
      }

      SettingsMapper.applyRequestSettings(context, transport);
      transport.listBuckets();
   }

   @Override
   public void onUserAdded(String bucket, String created, String ownerId, String ownerName) {
      // Writes four fields, then a key of the form "Bucket <name>" with a null value. A
      // DatabaseException skips the rest of this bucket's writes but does not stop the listing.
      try {
         this.context.writeString("ownerid", ownerId);
         this.context.writeString("ownername", ownerName);
         this.context.writeString("bucket", bucket);
         this.context.writeString("created", created);
         this.context.putString("Bucket " + bucket, (String)null);
      } catch (DatabaseException ignored) {
         ;
      }

   }

   @Override
   public void onSessionClosed(int code) {
   }

   @Override
   public void onSessionMessage(int code, String message) {
      SettingsMapper.logMessage(this.context, -1, 1, "Error: " + code, message);
   }

   @Override
   public void onSessionFlags(int code, int flags, boolean[] result) {
   }

   @Override
   public void onDirectoryChanged(String path, String previousPath) {
   }

   @Override
   public void onCommand(int code, String description, String command) {
      SettingsMapper.logMessage(this.context, -1, 2, command, description);
   }

   @Override
   public void onFileDeleted(String name, String path) {
   }

   @Override
   public void onFileInfo(String name, String path, String owner, long size, String created, String modified, String permissions, String group, String type, boolean isDirectory, boolean isLink) {
   }

   @Override
   public void onFileTransfer(int direction, String name, String path, long size, String created, String modified, String type) {
   }

   @Override
   public void onFileRenamed(String oldName, String newName) {
   }

   @Override
   public void onTransferProgress(int direction, long transferred, long total, int percent) {
   }

   @Override
   public void onCertificateCheck(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
   }

   @Override
   public void onDirectoryRemoved(String path) {
   }

   @Override
   public void onSessionTimeout(int direction) {
      // Direction 0 is labelled as the request; any other value is labelled as the response.
      SettingsMapper.logMessage(this.context, direction, 1, direction == 0 ? "S3 Request" : "S3 Response", "Listing buckets.");
   }

   @Override
   public void onDataReceived(int direction, long position, int length, byte[] data) {
      SettingsMapper.logBytes(this.context, direction, 3, direction == 0 ? "S3 Request" : "S3 Response", data);
   }
}
