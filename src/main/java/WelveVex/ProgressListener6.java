/*
 * Callback receiving a long current value and an int progress percentage.
 */
package WelveVex;

interface ProgressListener6 {
    void onProgress(long current, int percent);
}
