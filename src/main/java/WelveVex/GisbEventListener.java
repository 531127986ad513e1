/*
 * Callbacks reporting progress, with a cancellable flag array, and one call per listed record.
 */
package WelveVex;

public interface GisbEventListener extends BaseListener {
   void onProgress(int current, int total, boolean[] cancel);

   void onRecord(int index, String name, String path, long size, String timestamp, String owner, String attributes);
}
