/*
 * Callback that receives progress as an int percentage.
 */
package WelveVex;

public interface ProgressListener2 {
    void onProgress(int percentage);
}
