/*
 * Describes one field: its name, display name, description, format, default value, numeric
 * attributes and optional nested child fields. getEffectiveName and getLabel choose which of these
 * texts to return by falling back in a fixed order.
 */
package WelveVex;

import java.util.Vector;

class FieldInfo extends AbstractOptions
{
    private String name, displayName, description;
    /**
     * Precision, scale, position and size start at 1 and offset starts at 0 until a setter changes
     * them.
     */
    private int precision = 1, scale = 1, offset = 0, position = 1;
    private String defaultValue;
    /**
     * Created by the first addChild call, so getChildren returns null for a field that never had a
     * child.
     */
    private Vector children;
    private int size = 1;
    private String format;

    public FieldInfo()
    {
        super();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String value)
    {
        displayName = value;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String value)
    {
        description = value;
    }


    public int getPrecision()
    {
        return precision;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    public int getScale()
    {
        return scale;
    }

    public void setScale(int scale)
    {
        this.scale = scale;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }


    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue(String value)
    {
        defaultValue = value;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public Vector getChildren()
    {
        return children;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public void addChild(FieldInfo chiel)
    {
        if (children==null)
            children = new Vector();
        children.add(chiel);
    }

    public boolean hasChildren()
    {
        return children != null && children.size() > 0;
    }

    /**
     * A field with children takes its name from its first child, recursively; otherwise it uses
     * the name, then the display name. A parent named a whose first child is named b therefore
     * yields b.
     */
    public String getEffectiveName()
    {
        if (hasChildren())
        {
            return ((FieldInfo)children.get(0)).getEffectiveName();
        }
        else if (getName() != null)
        {
            return getName();
        }
        else
        {
            return getDisplayName();
        }
    }

    /**
     * Prefers the description, then the display name, then the name, and returns null only when
     * all three are null.
     */
    public String getLabel()
    {
        if (getDescription() != null)
        {
            return getDescription();
        }
        else if (getDisplayName() != null)
        {
            return getDisplayName();
        }
        else
        {
            return getName();
        }
    }
}
