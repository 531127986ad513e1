/*
 * Holds sender, receiver and subject text in TextBuffer fields, plus a timestamp and a truncated
 * flag. No setters exist, so values come only from a constructor and are read through getters.
 */
package WelveVex;

public class ConnectionInfo2 implements Cloneable {

    private TextBuffer sender = new TextBuffer();
    private TextBuffer receiver = new TextBuffer();
    private long timestamp;
    private boolean truncated;
    private TextBuffer subject = new TextBuffer();

    /**
     * The three text buffers stay as freshly created, with timestamp zero and truncated false.
     */
    public ConnectionInfo2() {
        this.truncated = false;
        this.timestamp = 0;
    }

    public ConnectionInfo2(String sender, String receiver, boolean truncated, long timestamp, String subject) {
        this.sender.setText(sender);
        this.receiver.setText(receiver);
        this.truncated = truncated;
        this.timestamp = timestamp;
        this.subject.setText(subject);
    }

    public String getSender() {
        return sender.getText();
    }

    public String getReceiver() {
        return receiver.getText();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public String getSubject() {
        return subject.getText();
    }

    /**
     * Object's shallow copy, so a clone shares the same TextBuffer instances with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
