/*
 * Pairs a name with a text value, both starting as empty strings, and lets the text grow by
 * appending.
 */
package WelveVex;

public class NamedText extends AbstractOptions {

    private String name = "";
    private String text = "";

    public NamedText() {
        this("", "");
    }

    public NamedText(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public void setName(String newValue) {
        name = newValue;
    }

    public String getName() {
        return name;
    }

    public void setText(String newValue) {
        text = newValue;
    }

    public String getText() {
        return text;
    }

    public void setValue(String newValue) {
        setText(newValue);
    }

    public String getValue() {
        return getText();
    }

    /**
     * A space is added only when text already has content: "a" then "b" gives "a b", while empty
     * text then "b" gives "b".
     */
    public void appendText(String newText) {
        if (text.length() > 0)
            text = text + " ";
        text = text + newText;
    }

    /**
     * With addSpace false the parts are joined directly, so "a" and "b" give "ab".
     */
    public void appendText(String newText, boolean addSpace) {
        if ((text.length() > 0) && addSpace)
            text = text + " ";
        text = text + newText;
    }

    /**
     * Case is ignored; a null argument throws NullPointerException.
     */
    public boolean matchesName(String value) {
        return value.equalsIgnoreCase(name);
    }

}
