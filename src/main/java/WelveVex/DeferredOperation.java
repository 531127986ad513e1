/*
 * Holds one pending operation for a ServerConnection and runs it later under the connection's
 * state lock. Each schedule method records an action code and its arguments, overwriting whatever
 * was pending. run dispatches on the code to the matching send method, resets the code to 0 and
 * wakes all threads waiting on the lock. isIdle reports whether nothing is pending.
 */
package WelveVex;

class DeferredOperation {
   private ServerConnection connection;
   private Object lock;
   private int action;
   private ApiException error;
   private String text;
   private Object value1;
   private Object value2;
   private byte[] blob;
   private String encoding;
   private String catalog;
   private String query;
   private boolean[] flags;

   DeferredOperation(ServerConnection connection) {
      this.connection = connection;
      // Sharing the connection's stateLock means run is serialized with any other code that
      // synchronizes on the same object.
      this.lock = connection.stateLock;
   }

   void scheduleClose(ApiException error) {
      this.action = 4;
      this.error = error;
   }

   void scheduleNamed(String name, ApiException error) {
      this.action = 7;
      this.text = name;
      this.error = error;
   }

   void scheduleRollback(ApiException error) {
      this.action = 5;
      this.error = error;
   }

   /**
    * offset is stored in the query field that scheduleQuery also uses. Only one action is pending
    * at a time, so the two never need the field together.
    */
   void scheduleBlob(byte[] blob, String mimetype, String filename, String offset, boolean[] columnTypes) {
      this.action = 3;
      this.blob = blob;
      this.encoding = mimetype;
      this.catalog = filename;
      this.query = offset;
      this.flags = columnTypes;
   }

   void scheduleQuery(String sql) {
      this.action = 2;
      this.query = sql;
   }

   void scheduleBind(ApiException error, Object param1, Object param2) {
      this.action = 6;
      this.error = error;
      this.value1 = param1;
      this.value2 = param2;
   }

   void scheduleCancel(ApiException error) {
      this.action = 8;
      this.error = error;
      // This clears bind values left by an earlier scheduleBind; sendCancel itself receives only
      // the error.
      this.value1 = null;
      this.value2 = null;
   }

   void run() {
      synchronized (this.lock) {
         int action = this.action;
         // The code is cleared before dispatching, so an action scheduled during the send is kept
         // rather than erased.
         this.action = 0;
         switch (action) {
            case 2:
               this.connection.sendQuery(this.query);
               break;
            case 3:
               this.connection.sendBlob(this.blob, this.encoding, this.catalog, this.query, this.flags);
               break;
            case 4:
               this.connection.sendClose(this.error);
               break;
            case 5:
               this.connection.sendRollback(this.error);
               break;
            case 6:
               this.connection.sendBind(this.error, this.value1, this.value2);
               break;
            case 7:
               this.connection.sendNamed(this.text, this.error);
               break;
            case 8:
               this.connection.sendCancel(this.error);
               break;
            // Code 0 (idle), or any code not listed, sends nothing but still notifies waiters.
            default:
               break;
         }

         PlatformUtils.notifyAllOn(this.lock);
      }
   }

   boolean isIdle() {
      return this.action == 0;
   }
}
