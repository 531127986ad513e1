/*
 * Mutable holder for an enabled flag, a count and three text values kept in TextBuffer objects.
 * reset returns all of them to disabled, zero and cleared, and clone copies the text into new
 * buffers.
 */
package WelveVex;

public class ResultBuffers implements Cloneable
{
    private boolean     enabled;
    private TextBuffer  name = new TextBuffer();
    private TextBuffer  value = new TextBuffer();
    private TextBuffer  description = new TextBuffer();
    private int         count;

    /**
     * Calling reset makes a new instance identical to one that has been reset.
     */
    public ResultBuffers() {
        reset();
    }

    public void reset() {
        enabled = false;
        count = 0;
        name.clear();
        value.clear();
        description.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name.getText();
    }

    public void setName(final String name) {
        this.name.setText(name);
    }

    public String getValue() {
        return value.getText();
    }

    public void setValue(final String value) {
        this.value.setText(value);
    }

    public String getDescription() {
        return description.getText();
    }

    public void setDescription(final String description) {
        this.description.setText(description);
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone gets its own TextBuffer objects holding copies of the text.
        ResultBuffers copy = (ResultBuffers) super.clone();
        // super.clone copies only the field references, so without these new buffers setName on
        // the copy would also change the original.
        copy.name = new TextBuffer();
        copy.name.setText(name.getText());
        copy.value = new TextBuffer();
        copy.value.setText(value.getText());
        copy.description = new TextBuffer();
        copy.description.setText(description.getText());
        return copy;
    }
}
