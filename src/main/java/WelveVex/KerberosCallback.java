package WelveVex;

/**
 * The receiver of a Kerberos exchange's messages: the status and error objects it was made for,
 * and the two events a subclass answers, a message with its severity and source, and a change of
 * direction (request sent or reply received) with its description.
 */
abstract class KerberosCallback {

    protected final Object status;
    protected final Object error;

    protected KerberosCallback(Object status, Object error) {
        this.status = status;
        this.error = error;
    }

    public abstract void onMessage(int severity, String message, String source);

    public abstract void onDirection(int direction, String desc);
}
