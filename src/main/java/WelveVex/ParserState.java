/*
 * Mutable parser state: dirty, locked, quoted and escaped flags, a count, a position and three
 * text buffers. Getters return a buffer's text and setters replace the text inside the existing
 * buffer object, so each instance keeps the same buffers across resets.
 */
package WelveVex;

public class ParserState implements Cloneable {
    private TextBuffer buffer = new TextBuffer();
    private boolean dirty;
    private boolean locked;
    private boolean quoted;
    private boolean escaped;
    private int count;
    private TextBuffer nameBuffer = new TextBuffer();
    private TextBuffer aliasBuffer = new TextBuffer();
    private int position;

    public ParserState() {
        this.reset();
    }

    public void reset() {
        this.dirty = false;
        this.locked = false;
        this.quoted = false;
        this.escaped = false;
        this.count = 0;
        this.position = 0;
        // Buffers are cleared in place rather than replaced, keeping the same TextBuffer objects.
        this.buffer.clear();
        this.nameBuffer.clear();
        this.aliasBuffer.clear();
    }

    public String getBuffer() {
        return this.buffer.getText();
    }

    public void setBuffer(String buffer) {
        this.buffer.setText(buffer);
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isQuoted() {
        return this.quoted;
    }

    public void setQuoted(boolean quoted) {
        this.quoted = quoted;
    }

    public boolean isEscaped() {
        return this.escaped;
    }

    public void setEscaped(boolean escaped) {
        this.escaped = escaped;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNameBuffer() {
        return this.nameBuffer.getText();
    }

    public void setNameBuffer(String nameBuffer) {
        this.nameBuffer.setText(nameBuffer);
    }

    public String getAliasBuffer() {
        return this.aliasBuffer.getText();
    }

    public void setAliasBuffer(String aliasBuffer) {
        this.aliasBuffer.setText(aliasBuffer);
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares its three TextBuffer objects
        // with the original: setBuffer, setNameBuffer, setAliasBuffer or reset on either one
        // changes both, while flags, count and position are copied.
        return super.clone();
    }
}
