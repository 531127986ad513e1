package WelveVex;

/**
 * Provides progress update events.
 *
 */
interface ProgressListener7
{

	/**
	 * Invoke a progress update.
	 */
	void onProgress(int percent, int total);
}
