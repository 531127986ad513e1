/*
 * A handler with a CancelState, start/stop and pause/resume controls, and a value.
 */
package WelveVex;

interface StatefulHandler
{
	public CancelState getState();
	public void setState(CancelState s);

	public void start();
	public void stop();

    public void pause();
    public void resume();
	
	public Object getValue();
}
