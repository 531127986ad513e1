package WelveVex;

import java.util.LinkedList;

public class BufferedPages implements PageBufferBase {

	// Sync thread constraints
	private final Object poolLock = new Object();
	private final Object waitLock = new Object();
	private LinkedList idleItems;
	private LinkedList readyItems;

	private final int threshold;
	private final DriverConnection connection;
	private int perChunkLimit;
	private String[] pieces;

	public BufferedPages(int limit, DriverConnection connection) {
		// A non-positive limit falls back to a queue threshold of 500 pages.
		this.threshold = (limit > 0? limit: 500);
		this.connection = connection;
	}

	public boolean isInitialized(){
		return this.readyItems != null;
	}

		/**
		 * Initialize items pool
		 * @param limit limit
		 * @param pieces pieces shared by the pages
		 * @throws DatabaseException on error
		 */
	@Override
	public void initialize(int limit, String[] pieces) throws DatabaseException {
		this.idleItems = new LinkedList();
		this.pieces = pieces;
		if (pieces.length > 0) {
			// Integer division splits the limit evenly, e.g. 1000 over 3 pieces gives 333 each.
			this.perChunkLimit = limit / pieces.length;
		} else {
			this.perChunkLimit = 0;
		}
		this.readyItems = new LinkedList();
	}

	/**
	 *  Acquire item for fill
	 * @return idle item or a new one
	 * @throws DatabaseException
	 */
	@Override
	public ResultSession2 acquire() throws DatabaseException{
		ResultSession2 result;
		synchronized (poolLock){
			// Reuses an idle page when one exists, and resets it first so no earlier contents
			// remain.
			if (this.idleItems.size() == 0) {
				result = new QueryPageBuffer(this, this.pieces, this.perChunkLimit);
			} else {
				result = (ResultSession2) this.idleItems.poll();
				result.reset();
			}
		}
		return result;
	}

	/**
	 * Release filled page for fetch
	 * @param item page
	 */
	@Override
	public void release(ResultSession2 item) throws DatabaseException{
		//write down log to indicate whether download is suspended or resume
		this.logStatus();
		//release item
		synchronized (this.waitLock){
			this.addReady(item);
		}
	}

	/**
	 * Wait for page to be filled
	 * @param waitTime time to wait for page in milliseconds, wait forever if it's negative, return immediately if zero
	 * @return Page in case it's ready, null if timeout
	 */
	@Override
	public ResultPage waitForItem(int waitTime) throws DatabaseException{
		// A negative waitTime never stops early, because only a positive wait is checked against
		// stopAt.
		long stopAt = System.currentTimeMillis() + waitTime;
		while (true){
			ResultPage result = pollReady();
			if (null != result){
				return result;
			}
			//tried once, we're done
			if (0 == waitTime){
				break;
			}
			//check if needs to break due to timeout
			if (waitTime > 0 && System.currentTimeMillis() > stopAt){
				break;
			}
			synchronized (this.waitLock){
				// Polls in 20 ms steps, so a release is picked up even without a notify.
				sleepOn(this.waitLock, 20);
			}
		}
		return null;
	}

	/**
	 * Return item for next usage
	 * @param item
	 */
	@Override
	public void returnToPool(ResultSession2 item) throws DatabaseException{
		item.reset();
		synchronized (this.poolLock){
			this.idleItems.add(item);
		}
	}

	/**
	 * Clear items buffer
	 */
	@Override
	public void clear() throws DatabaseException{
		synchronized (this.poolLock){
			if (null != this.idleItems){
				this.idleItems.clear();
			}
		}
		synchronized (this.waitLock){
			if (null != this.readyItems){
				this.readyItems.clear();
			}
		}
	}

	/**
	 * Poll ready page
	 * @return ready page
	 */
	private ResultPage pollReady(){
		synchronized (this.waitLock){
			if (this.readyItems.size() == 0){
				return null;
			}
			return (ResultPage) this.readyItems.poll();
		}
	}

	/**
	 * Add ready item to pool
	 * @param item
	 */
	private void addReady(ResultSession2 item){
		//caller already holds waitLock
		this.readyItems.add(item);
	}

	/**
	 * Waits while the ready queue is full and logs when download is suspended and resumed
	 */
	private void logStatus(){
		boolean logged = false;
		StringBuilder sb = new StringBuilder();
		while(true){
			// The size is read outside waitLock, so the count may be slightly stale. The loop
			// simply checks again after each 20 ms wait.
			if (this.readyItems.size() < this.threshold) {
				break;
			}
			synchronized (this.waitLock){
				sleepOn(this.waitLock, 20);
			}
			// Logs a suspend message once per blocking period, and later a matching resume
			// message.
			if (!logged){
				logged = true;
				sb.setLength(0);
				sb.append("[Download suspend] ").append(this.readyItems.size()).append("/").append(this.threshold).append("(pages)");
				this.connection.log(sb.toString(), 5);
			}
		}
		if (logged){
			sb.setLength(0);
			sb.append("[Download resume] ").append(this.readyItems.size()).append("/").append(this.threshold).append("(pages)");
			this.connection.log(sb.toString(), 5);
		}
	}

	/**
	 * Wait on provided object for given time
	 * @param obj
	 * @param milli
	 */
	private void sleepOn(Object obj, int milli){
		try{
			// An interrupt is swallowed, and the caller's loop just checks again.
			obj.wait(milli);
		}catch (InterruptedException iex){
		}
	}
}
