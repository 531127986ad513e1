/*
 * A client-side SSH channel that records its session binding, closed flag, sequence, state and
 * last error. attach registers it in the session's channel lookup under its channel number as text
 * and opens it unless it is an SftpChannel. detach resets these fields to their initial values.
 * Data and EOF are sent through the attached session, and the on* methods are empty hooks for
 * subclasses.
 */
package WelveVex;

public class SshClientChannel extends SshChannel  {

    protected boolean closed = false;
    protected boolean attached = false;
    protected int sequence = 0;
    protected String label = "";
    protected int state = 0;
    protected MultiChannelSession connection = null;
    protected Object handle = null;
    protected SqlException error = null;

    public SshClientChannel(String id) {
        // No configurable session is given yet, and the type is "session".
        super(null, "session", id);
    }

    public SshClientChannel(SshConfigurable session, String type, String id) {
        super(session, type, id);
    }

    public void setClosed(boolean status) {
        closed = status;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isAttached() {
        return attached;
    }

    public int getState() {
        return state;
    }

    public void setError(int reason, String message) {
        error = new SqlException(reason, message);
    }

    public void attach(MultiChannelSession channel) {

        attached = true;
        connection = channel;
        // handle keeps the session's lock object.
        handle = connection.lock;
        setConnection((SshConfigurable) connection);
        setEofSent(false);
        setFinished(false);

        // The key is the channel number turned into a String.
        PlatformUtils.mapPut(channel.getChannelLookup(), "" + getChannelNumber(), this);
        // SftpChannel instances are registered but not opened here.
        if (!(this instanceof SftpChannel)) {
            ((SshConfigurable)channel).openChannel((SshChannel)this, (Object[]) null);
        }
    }

    public void detach() {
        attached = false;
        // detach also sets closed back to false.
        closed = false;
        sequence = 0;
        state = 0;
        connection = null;
        handle = null;
        error = null;
        setConnection((SshConfigurable) null);
    }
    
    /**
     * A channel that runs its operation on its own after the call that started it returns (one
     * marked closed) is kept only for that operation.
     */
    public boolean isPersistent() {
        return closed;
    }

    /**
     * Sends data on the channel.
     */
    public void writeData(byte[] data, int offset, int length) {
        // Unlike sendEof, this has no null check, so it must only be called while attached.
        connection.sendData(this, data, offset, length);
    }

    public void sendData(byte[] data) {
        writeData(data, 0, data.length);
    }

    /**
     * Ends the data this side sends on the channel.
     */
    public void sendEof() {
        if (connection != null) {
            connection.sendEof(this);
        }
    }

    //--- callbacks
    
    public void onStart() {}

    public void onChild (SshClientChannel key){

    }

    public void onStop() {}

    public void onReset() {}

    public void onEvent(SshPacketBuffer modes) {}

    public void onEvents(String kind, SshPacketBuffer modes, boolean[] caps) {}

    public void onMessage(SshPacketBuffer req) {}
}
