package WelveVex;

/**
 * One message header: the name and text pair of NamedText under the name the mail and MIME code
 * uses. Names compare without regard to case; a folded continuation line is appended to the text
 * of the header it continues.
 */
public class MessageHeader extends NamedText {

    public MessageHeader() {
        super();
    }

    public MessageHeader(String name, String text) {
        super(name, text);
    }

    /** The name, as getName. */
    public String getHeaderName() {
        return getName();
    }

    /** Sets the name, as setName. */
    public void setHeaderName(String value) {
        setName(value);
    }

    /** The text, as getText. */
    public String getHeaderText() {
        return getText();
    }

    /** Sets the text, as setText. */
    public void setHeaderText(String value) {
        setText(value);
    }
}
