/*
 * Deletes one S3 object as a Visitable2 action: accept reads the bucket and object names from the
 * RecordStore, runs a delete through an S3Transport that reports back to this listener, and then
 * either throws the error captured by onSessionMessage or writes the names and a success message
 * back to the store. The callbacks share the stored context to log errors, commands and request
 * traffic.
 */
package WelveVex;

public class S3ObjectDeleter implements HttpTransportListener, Visitable2 {
   /**
    * -1 means no error was reported during the request.
    */
   private int errorCode = -1;
   private String errorMessage = null;
   private RecordStore context;

   @Override
   public String describe() {
      return "";
   }

   @Override
   public void accept(RecordStore context) throws DatabaseException {
      // Stored before the request starts so the callbacks below can log into the same store.
      this.context = context;
      String bucket = context.readString("Bucket");
      String objectName = context.readString("Object");
      S3Transport request = new S3Transport(this);
      // Only when the platform HTTP client is required is the store configured for it and the
      // transport told to use it.
      if (StringUtils2.isPlatformHttpRequired()) {
         StringUtils2.configurePlatform(context, (String[]) null);
         request.config("UsePlatformHTTPClient=true");
      }

      request.setBucket(bucket);
      SettingsMapper.applyRequestSettings(context, request);
      request.deleteObject(objectName);
      // Errors reported through onSessionMessage while the request ran.
      if (this.errorCode != -1 && this.errorMessage != null) {
         throw new EngineException2(this.errorCode + ": " + this.errorMessage);
      } else {
         context.writeString("Bucket", bucket);
         context.writeString("Object", objectName);
         context.writeString("success", "true");
         context.putString("Object Deleted", "Object " + objectName + " in bucket " + bucket + " deleted.");
      }
   }

   @Override
   public void onUserAdded(String user, String password, String home, String group) {
   }

   @Override
   public void onSessionClosed(int code) {
   }

   @Override
   public void onSessionMessage(int code, String message) {
      // Later messages overwrite earlier ones, so accept reports only the last error.
      this.errorCode = code;
      this.errorMessage = message;
      SettingsMapper.logMessage(this.context, -1, 1, "Error: " + code, message);
   }

   @Override
   public void onSessionFlags(int code, int flags, boolean[] result) {
   }

   @Override
   public void onDirectoryChanged(String from, String to) {
   }

   @Override
   public void onCommand(int code, String message, String source) {
      SettingsMapper.logMessage(this.context, -1, 2, source, message);
   }

   @Override
   public void onFileDeleted(String name, String path) {
   }

   @Override
   public void onFileInfo(String name, String path, String permissions, long size, String owner, String group, String modified, String created, String type, boolean isDirectory, boolean isLink) {
   }

   @Override
   public void onFileTransfer(int direction, String name, String path, long size, String status, String reason, String detail) {
   }

   @Override
   public void onFileRenamed(String from, String to) {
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
      // Direction 0 is labelled as the request, any other value as the response.
      SettingsMapper.logMessage(this.context, direction, 1, direction == 0 ? "S3 Request" : "S3 Response", "Deleting object.");
   }

   @Override
   public void onDataReceived(int direction, long position, int length, byte[] data) {
      // Raw traffic bytes are logged with the same request/response labelling.
      SettingsMapper.logBytes(this.context, direction, 3, direction == 0 ? "S3 Request" : "S3 Response", data);
   }
}
