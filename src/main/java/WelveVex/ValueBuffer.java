package WelveVex;

/**
 * Holds a text value with a character count and a limit.
 */
class ValueBuffer extends ResultBase {

    private String text = "";
    private int count = 0;
    private int limit = 0;

    public ValueBuffer()
    {
    }

    /**
     * Reset the count and set the limit.
     */
    public void reset(int limit) {
        count = 0;
        this.limit = limit;
    }

    /**
     * Get the text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Gets the character count
     */
    public int getCount() {
        return count;
    }

    /**
     * Sets the character count
     */
    public void setCount(int count) {
        this.count = count;
    }
}
