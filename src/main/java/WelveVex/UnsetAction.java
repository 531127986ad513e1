package WelveVex;

import java.util.Enumeration;

/**
 * The unset keyword: removes an attribute from an item (attr, or "item.attr"), or, with only
 * item, the whole item.
 */
public class UnsetAction implements ContentWriter
{
    static final SchemeResolver defaults = new SchemeResolver("unset", "rsb:unset", "api:unset", "arc:unset");
    private TreeNode element;
    private String name;
    private FormatStringParser itemTemplate;
    private FormatStringParser attrTemplate;

    /**
     * Reads the item and attr attributes from the node; any other attribute name throws.
     */
    public UnsetAction(TreeNode node) throws CodeLocationException
    {
        element = node;
        name = defaults.buildName(element);
        Enumeration attributes = element.filters.elements();
        while(attributes.hasMoreElements())
        {
            XmlAttribute2 attribute = (XmlAttribute2)attributes.nextElement();
            String attrName = attribute.getName();
            String attrValue = attribute.getValue();
            if(attrName.equals("item"))
                itemTemplate = new FormatStringParser(attrValue, element);
            else
            if(attrName.equals("attr"))
                attrTemplate = new FormatStringParser(attrValue, element);
            else
                throw new CodeLocationException(getContent(), "Unknown attribute \"" + attrName + "\".", element);
        }
        if(attrTemplate == null && itemTemplate == null)
            throw new CodeLocationException(getContent(), "The 'attr' or the 'item' parameter  must be specified.", element);
    }

    @Override
    public void write5(ScriptExecutionContext t)
        throws DatabaseException
    {
        t.getStringValue(element.kind);
        t.enter(this);
        try
        {
            String itemName = itemTemplate == null ? null : itemTemplate.evaluateToString(t);
            String attr = attrTemplate == null ? null : attrTemplate.evaluateToString(t);
            if(attr == null)
            {
                t.removeItem(itemName);
                return;
            }
            int dot = attr.indexOf('.');
            if(itemName != null && dot != -1)
                throw new CodeLocationException(getContent(), "You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is " + itemName + " and attr parameter specified is " + attr + ".", element);
            if(dot != -1)
            {
                itemName = attr.substring(0, dot);
                attr = attr.substring(dot + 1);
            }
            Metadata item = itemName == null ? t.currentItem() : t.findItem(itemName);
            // Unsetting an attribute of an item that does not exist does nothing.
            if(item != null)
                item.removeAttribute(attr);
        }
        catch(DatabaseException baseexception)
        {
            t.handleError(this, baseexception);
            throw baseexception;
        }
        finally
        {
            t.exit(this);
        }
    }

    @Override
    public String getContent()
    {
        return name;
    }

    @Override
    public void writeItem(CodeWriter writer)
        throws DatabaseException
    {
        if(!(writer instanceof CodeBuilder))
        {
            writer.unsupported(getContent());
            return;
        }
        CodeBuilder builder = (CodeBuilder)writer;
        builder.appendLiteral(element).newLine();
        builder.append2("RSBUnsetKeyWord.Exec(");
        builder.newInstance("RSBUnsetKeyWord", getContent(), itemTemplate, attrTemplate).append2(", ");
        builder.appendContext().append2(")").endStatement();
    }
}
