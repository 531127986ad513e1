package WelveVex;

import java.util.Vector;

/**
 * Markup captured under one name: push opens an element, setAttribute adds an attribute to the
 * element just opened, setValue adds escaped text and pop closes the innermost open element.
 * toString gives the markup written so far. When the tree is not enabled only the nesting is
 * tracked and no markup is kept, so toString gives an empty string.
 */
class ElementTree {
    private final String name;

    private final boolean enabled;

    private final StringBuilder markup = new StringBuilder();

    /** names of the elements opened and not closed yet, innermost last */
    private final Vector<String> open = new Vector<String>();

    /** true while the last start tag is not finished, so attributes can still be added */
    private boolean startTagOpen = false;

    public ElementTree(String name, boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName()
    {
        return name;
    }

    /**
     * True when every element opened so far has been closed.
     */
    public boolean isAtRoot()
    {
        return open.isEmpty();
    }

    public void push(String tagName)
    {
        finishStartTag();
        if (enabled)
            markup.append('<').append(tagName);
        open.add(tagName);
        startTagOpen = true;
    }

    /**
     * Ignored when no start tag is open, since attributes only belong to the element just opened.
     */
    public void setAttribute(String attrName, String attrValue)
    {
        if (!startTagOpen || !enabled)
            return;
        markup.append(' ').append(attrName).append("=\"")
              .append(StringUtils2.xmlEscape(attrValue == null ? "" : attrValue)).append('"');
    }

    public void setValue(String text)
    {
        finishStartTag();
        if (enabled && text != null)
            markup.append(StringUtils2.xmlEscape(text));
    }

    /**
     * Closes the innermost open element; an element with no content is written as an empty tag.
     * A pop with nothing open (the enclosing element closing) drops the markup already handed on.
     */
    public void pop()
    {
        if (open.isEmpty())
        {
            clear();
            return;
        }
        String tagName = open.remove(open.size() - 1);
        if (enabled)
        {
            if (startTagOpen)
                markup.append("/>");
            else
                markup.append("</").append(tagName).append('>');
        }
        startTagOpen = false;
    }

    /**
     * Drops the markup and the open elements.
     */
    public void clear()
    {
        markup.setLength(0);
        open.clear();
        startTagOpen = false;
    }

    public void reset()
    {
        clear();
    }

    @Override
    public String toString()
    {
        return markup.toString();
    }

    private void finishStartTag()
    {
        if (startTagOpen && enabled)
            markup.append('>');
        startTagOpen = false;
    }
}
