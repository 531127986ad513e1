/*
 * Cancels a registered QueryTimeoutTask in response to four lifecycle calls, guarded by a
 * CancelState that getState and setState access under a private lock. stop cancels only for SELECT
 * and only on its second call: the first call sets shouldCancel and the next one calls cancel.
 * pause and resume cancel at once while the state is NOT_CANCELED. start moves the state to
 * CANCELED_BY_USER, after which none of the three cancel.
 */
package WelveVex;

class CancelToken implements StatefulHandler {
	private QueryTimeoutTask stmt;

	private QueryType queryType;

	private boolean shouldCancel = false;

	private CancelState state = CancelState.NOT_CANCELED;
	
	private Object lockObject = new Object();

	public void setListener(QueryTimeoutTask stmt) {
		this.stmt = stmt;
	}

	public void setPhase(QueryType allowQueryOptions) {
		this.queryType = allowQueryOptions;
	}

	@Override
	public void stop() {
		if ((this.stmt != null) && (this.getState() == CancelState.NOT_CANCELED)) {
			if (this.queryType == QueryType.SELECT) {
				if (this.shouldCancel) {
					this.stmt.cancel();
				} else {
					this.shouldCancel = true;
				}
			}
		}
	}

	@Override
	public void pause() {
		if ((this.stmt != null) && (this.getState() == CancelState.NOT_CANCELED)) {
			this.stmt.cancel();
		}
	}

	@Override
	public void resume() {
		if ((this.stmt != null) && (this.state == CancelState.NOT_CANCELED)) {
			this.stmt.cancel();
		}
	}

	@Override
	public void start() {
		this.state = CancelState.CANCELED_BY_USER;
	}

	@Override
	public CancelState getState() {
		CancelState ret = null;
		
		synchronized (this.lockObject) {
			ret = this.state;
		}
		
		return ret;
	}

	@Override
	public Object getValue() {
		// Returns the lock object itself, so outside code can synchronize on the same monitor that
		// getState and setState use.
		return this.lockObject;
	}

	@Override
	public void setState(CancelState component) {
		synchronized (this.lockObject) {
			this.state = component;
		}
	}
}
