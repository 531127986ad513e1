/*
 * Exposes one settings file as a PropertyStore2 and ignores every property name. `getProperty`
 * reads the file's text, and `setProperty` rewrites it. `setIntProperty` blocks until it holds the
 * sibling ".lock" file, with propertyValue as the stale timeout in milliseconds. `removeProperty`
 * releases the lock by deleting that file. Callers therefore lock first, read or write, and then
 * release.
 */
package WelveVex;

import java.io.File;

class FileLockStore implements PropertyStore2 {
 private static final Object LOCK_MONITOR = new Object();
 private String filePath;
 
 FileLockStore(String filePath) {
   this.filePath = filePath;
 }
 
 private String lockFilePath() {
   return filePath + ".lock";
 }
 
 private void ensureParentDirectory() {
   String parentDir = new File(filePath).getParent();
   if( !StringUtils2.isEmpty(parentDir)) {
     File dir = new File( parentDir );
     if( !dir.exists() ) {
       // mkdir creates only the last directory, so a missing grandparent leaves it absent.
       dir.mkdir();
     }
   }
 }
 
 @Override
 public boolean hasProperty(String propertyName) throws Exception {
   return true;
 }
 
 @Override
 public String getProperty(String propertyName) throws Exception {
   if( !StringUtils2.fileExists(filePath)) return null;
   return ProtectedFiles.readUtf8TextForSettings(FileUtilEncryptor.DEFAULT, filePath, 2);
 }
 
 @Override
 public void setIntProperty(String propertyName, int propertyValue) throws Exception {
   ensureParentDirectory();
   String lockPath = lockFilePath();
   // An empty result means another holder has the lock, which starts the wait loop.
   String pid = StringUtils2.acquireLock((String) null, filePath);
   long start = System.currentTimeMillis();
   long timeout = System.currentTimeMillis() + propertyValue;
   // a lock file older than the timeout is treated as stale
   if(StringUtils2.lastModified(lockPath) < start - propertyValue) {
     StringUtils2.deleteFile(lockPath);
   }
   while(pid.equals("")) {
     StringUtils2.waitOn(LOCK_MONITOR, 50, true);
     long time = System.currentTimeMillis();
     // A lock file touched since `start` means its holder is still active, so the timeout window
     // restarts.
     if(StringUtils2.lastModified(lockPath) > start) {
       start = time;
       timeout = System.currentTimeMillis() + propertyValue;
       continue;
     }
     // A holder silent for propertyValue ms loses its lock file, and acquisition is retried.
     if(time > timeout) {
       StringUtils2.deleteFile(lockPath);
       start = time;
       timeout = System.currentTimeMillis() + propertyValue;
       continue;
     }
     pid = StringUtils2.acquireLock((String) null, filePath);
   }
 }

 @Override
 public void setProperty(String propertyName, String propertyValue) throws Exception {
   ensureParentDirectory();
   ProtectedFiles.writeTextFileAppendForSettings(FileUtilEncryptor.DEFAULT,propertyValue, filePath ,2, false );
 }
 
 @Override
 public void removeProperty(String propertyName) throws Exception {
   StringUtils2.deleteFile(lockFilePath());
 }
}
