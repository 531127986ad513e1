package WelveVex;

/**
 * The class is called by some file transactions to update its status.
 * <p/>
 *
 */
public interface TransferListener {

	/**
	 * Reports a status message.
	 */
	public void onStatus(int index, String msg);
	
	/**
	 * Reports the progress of a transfer.
	 *
	 * @param recordCount       Number of records processed so far.
     * @param throughput        The throughput value.
	 */
    void onProgress(long recordCount, int throughput);
    
}
