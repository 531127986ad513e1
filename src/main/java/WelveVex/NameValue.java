package WelveVex;

/**
 * A name and value pair: NamedText under the name its callers use.
 */
public class NameValue extends NamedText {

    public NameValue() {
        super();
    }

    public NameValue(String name, String value) {
        super(name, value);
    }
}
