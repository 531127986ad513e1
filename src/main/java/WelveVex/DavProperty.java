package WelveVex;

/**
 * One WebDAV property: its name, namespace, value and the attributes of its element, the operation
 * a PROPPATCH applies to it (0 none, 1 set, 2 remove) and the status the server gave it. The
 * client facade reads the same fields under its entry names: label is the name, owner the
 * namespace, group the attributes, flags the operation, alias the status and meta the value.
 */
public class DavProperty
{
    private String name = "";
    private String namespace = "";
    private String value = "";
    private String attributes = "";
    private String status = "";
    private int operation = 0;

    public DavProperty()
    {
    }

    public DavProperty(String name)
    {
        setName(name);
    }

    public DavProperty(String namespace, String name, int operation, String attributes, String value, String status)
    {
        setNamespace(namespace);
        setName(name);
        this.operation = operation;
        setAttributes(attributes);
        setValue(value);
        setStatus(status);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name == null ? "" : name;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public void setNamespace(String namespace)
    {
        this.namespace = namespace == null ? "" : namespace;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value == null ? "" : value;
    }

    public void setAttributes(String attributes)
    {
        this.attributes = attributes == null ? "" : attributes;
    }

    public void setStatus(String status)
    {
        this.status = status == null ? "" : status;
    }

    public int getOperation()
    {
        return operation;
    }

    public String getLabel()
    {
        return getName();
    }

    public void setLabel(String value)
    {
        setName(value);
    }

    public String getOwner()
    {
        return getNamespace();
    }

    public void setOwner(String value)
    {
        setNamespace(value);
    }

    public String getGroup()
    {
        return attributes;
    }

    public void setGroup(String value)
    {
        setAttributes(value);
    }

    public int getFlags()
    {
        return operation;
    }

    /** 0 leaves the property out of a PROPPATCH, 1 sets it, 2 removes it. */
    public void setFlags(int value) throws ApiException
    {
        if (value < 0 || value > 2)
        {
            throw new ApiException(201, "Value out of range.");
        }
        operation = value;
    }

    public String getAlias()
    {
        return status;
    }

    public String getMeta()
    {
        return getValue();
    }

    public void setMeta(String value)
    {
        setValue(value);
    }
}
