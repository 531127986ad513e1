/*
 * A name, a value and an integer kind, with the two strings kept in separate TextBuffer objects.
 * Kind is 2 unless a constructor argument or setKind sets another value.
 */
package WelveVex;

public class NameValueOption extends AbstractOptions {
    private TextBuffer name;
    private TextBuffer value;
    private int kind;

    public NameValueOption() {
        this.name = new TextBuffer();
        this.value = new TextBuffer();
        this.kind = 2;
    }

    public NameValueOption(String name, String value) {
        this.name = new TextBuffer();
        this.value = new TextBuffer();
        this.kind = 2;
        this.name.setText(name);
        this.value.setText(value);
    }

    public NameValueOption(String name, String value, int kind) {
        this.name = new TextBuffer();
        this.value = new TextBuffer();
        this.kind = 2;
        this.name.setText(name);
        this.value.setText(value);
        this.kind = kind;
    }

    public String getName() {
        return this.name.getText();
    }

    public void setName(String name) {
        this.name.setText(name);
    }

    public String getValue() {
        return this.value.getText();
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies kind but would leave the copy sharing the name and value buffers. New
        // buffers with copied text keep the two objects independent.
        NameValueOption copy = (NameValueOption) super.clone();
        copy.name = new TextBuffer();
        copy.name.setText(this.name.getText());
        copy.value = new TextBuffer();
        copy.value.setText(this.value.getText());
        return copy;
    }

    /**
     * Equality compares name, value and kind. hashCode is derived from the same fields.
     */
    @Override
    public boolean equals(Object that) {
        if (that instanceof NameValueOption other) {
            return other.name.valueEquals(this.name.getValue()) && other.value.valueEquals(this.value.getValue()) && other.kind == this.kind;
        } else {
            // An object of another type is compared by the superclass's equals.
            return super.equals(that);
        }
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getName(), getValue(), kind);
    }
}
