package WelveVex;

/**
 * Storage for request state data.
 */
public class RequestState2 implements Cloneable
{
    /**
     * Each part is kept in its own TextBuffer and emptied by clear.
     */
    private TextBuffer preamble = new TextBuffer();
    private TextBuffer headers = new TextBuffer();
    private TextBuffer footer = new TextBuffer();

    private long position;

    /**
     * Constructs a request state.
     */
    public RequestState2()
    {
      clear();
    }

    /**
     * Clears the state.
     */
    public void clear()
    {
        // -1 means no position is set.
        this.position = -1;

        preamble.reset();
        headers.reset();
        footer.reset();
    }

    /**
     * Gets the preamble for the request.
     */
    public String getPreamble() {
      return preamble.getValue();
    }

    /**
     * Sets the preamble for the request.
     */
    public void setPreamble(String preamble)
    {
        this.preamble.setValue(preamble);
    }

    /**
     * Gets the headers for the request.
     */
    public String getHeaders()
    {
        return headers.getValue();
    }

    /**
     * Sets the headers for the request.
     */
    public void setHeaders(String headers)
    {
        this.headers.setValue(headers);
    }

    /**
     * Gets the footer for the request.
     */
    public String getFooter()
    {
        return footer.getValue();
    }

    /**
     * Sets the footer for the request.
     */
    public void setFooter(String footer)
    {
        this.footer.setValue(footer);
    }

    /**
     * Gets the position; -1 after clearing.
     */
    public long getPosition()
    {
        return position;
    }

    /**
     * Sets the position.
     */
    public void setPosition(long position)
    {
        this.position = position;
    }

    // Cloneable implementation
    @Override
    public Object clone()
    throws CloneNotSupportedException
    {
        // The clone gets its own TextBuffer objects holding the same values, so changing one does
        // not change the other.
        RequestState2 copy = (RequestState2) super.clone();
        copy.preamble = new TextBuffer();
        copy.preamble.setValue(preamble.getValue());
        copy.headers = new TextBuffer();
        copy.headers.setValue(headers.getValue());
        copy.footer = new TextBuffer();
        copy.footer.setValue(footer.getValue());
        return copy;
    }
}
