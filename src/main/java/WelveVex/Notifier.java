/*
 * Declares a callback that receives a numeric type and a message.
 */
package WelveVex;

public interface Notifier {
    public void notify(int m_type, String m_msg);
}
