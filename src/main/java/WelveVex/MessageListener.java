/*
 * Callback that receives a message text along with an integer type code.
 */
package WelveVex;

public interface MessageListener
{
    public void onMessage(int type, String message);
}
