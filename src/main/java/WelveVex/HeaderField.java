package WelveVex;

/**
 * One HTTP header: a name and its value. The connection keeps its request headers as a list of
 * these, and the HTTP/2 header table and headers frame hold the same pairs.
 */
public class HeaderField
{
    private String name;
    private String value;

    public HeaderField(String name, String value)
    {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name == null ? "" : name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value == null ? "" : value;
    }

    /**
     * The header as it stands in a header block: "Name: value".
     */
    @Override
    public String toString()
    {
        return name + ": " + value;
    }
}
