/*
 * Forwards Kerberos callback messages to a provider connection's log, prefixed with "[Kerberos]"
 * and tagged with source "Kerberos". After detach clears the listener, both callbacks do nothing.
 */
package WelveVex;

/**
 * Log Kerberos messages
 */

class KerberosLogger extends KerberosCallback {

    public KerberosLogger(Object status, Object error, ProviderConnection vendorListener) {
        super(status, error);
        this.vendorListener = vendorListener;
    }

    /**
     * Kerberos provider message
     */
    @Override
    public void onMessage(int severity, String message, String source) {
        if (this.vendorListener != null) {
            this.vendorListener.log(severity, "[Kerberos] " + message, "Kerberos");
        }
    }

    @Override
    public void onDirection(int direction, String desc) {
        if (this.vendorListener != null) {
            // Direction events are always logged at level 3, whatever the event.
            this.vendorListener.log(3, "[Kerberos] Direction: " + direction + ", Description: " + desc, "Kerberos");
        }
    }

    /**
     * Detaches the logger from the vendor listener.
     */
    public void detach() {
        this.vendorListener = null;
    }

    private ProviderConnection vendorListener = null;
}
