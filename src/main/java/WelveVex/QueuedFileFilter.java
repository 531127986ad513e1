/*
 * Accepts directory entries whose names end in .queued, compared case-sensitively. The directory
 * argument is not used.
 */
package WelveVex;

import java.io.File;
import java.io.FilenameFilter;

class QueuedFileFilter implements FilenameFilter {
   @Override
   public boolean accept(File file, String fileName) {
      return fileName.endsWith(".queued");
   }
}
