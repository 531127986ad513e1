package WelveVex;

/**
 * Told of each state an operation iterator moves to (OperationIterator.STATE_NEW, STATE_RUNNING,
 * STATE_ERROR or STATE_FINISHED).
 */
interface StateListener
{
	void onStateChanged(int state);
}
