/*
 * Implements a set tag for a template script: the tag's attributes are read once into parsed
 * templates, and at run time it picks or creates an item, sets one attribute, adds a namespace and
 * copies another item into it. write5 runs it directly against a ScriptExecutionContext through
 * applyTo, while writeItem emits equivalent source code through a CodeBuilder. The value comes
 * from the value attribute or, when that is absent, from rendering the tag's child nodes into a
 * memory stream.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class SetTagHandler
    implements ContentWriter
{

    static final SchemeResolver SET_NAMES = new SchemeResolver("set", "rsb:set", "api:set", "arc:set");

    protected TreeNode element;
    /**
     * Raw value attribute text; it is parsed into a template on each evaluation rather than once
     * in the constructor.
     */
    protected String templateValue;
    private String name;
    private FormatStringParser itemTemplate;
    private FormatStringParser attrTemplate;
    private FormatStringParser namespaceTemplate;
    private FormatStringParser copyFromTemplate;

    public SetTagHandler(TreeNode node) throws CodeLocationException
    {
        name = null;
        element = node;
        name = SET_NAMES.buildName(element);
        String item = null;
        String attr = null;
        String value = null;
        String ns = null;
        String copyFrom = null;
        int count = 0;
        // Every attribute on the element must be item, attr, value, ns or copyfrom; any other name
        // throws at construction, with getContent as the location text.
        Object attributes = element.filters.elements();
        do
        {
            if(!((Enumeration) (attributes)).hasMoreElements())
                break;
            XmlAttribute2 attribute = (XmlAttribute2)((Enumeration) (attributes)).nextElement();
            String attrName = attribute.getName();
            String attrValue = attribute.getValue();
            if(attrName.equals("item"))
                item = attrValue;
            else
            if(attrName.equals("attr"))
                attr = attrValue;
            else
            if(attrName.equals("value"))
                value = attrValue;
            else
            if(attrName.equals("ns"))
                ns = attrValue;
            else
            if(attrName.equals("copyfrom"))
                copyFrom = attrValue;
            else
                throw new CodeLocationException(getContent(), "Unknown attribute \"" + attrName + "\".", element);
            count++;
        } while(true);
        initTemplates(item, attr, value, ns, copyFrom);
    }

    /**
     * Programmatic constructor: element stays null, so templates are parsed with a null node and
     * evaluateValue returns an empty string when no value is given.
     */
    public SetTagHandler(String name, String item, String attr, String value, String ns, String copyFrom)
        throws CodeLocationException
    {
        this.name = null;
        this.name = name;
        initTemplates(item, attr, value, ns, copyFrom);
    }

    private void initTemplates(String item, String attr, String value, String ns, String copyFrom)
        throws CodeLocationException
    {
        if(item != null)
            itemTemplate = new FormatStringParser(item, element);
        if(attr != null)
            attrTemplate = new FormatStringParser(attr, element);
        if(value != null)
            templateValue = value;
        if(ns != null)
            namespaceTemplate = new FormatStringParser(ns, element);
        if(copyFrom != null)
            copyFromTemplate = new FormatStringParser(copyFrom, element);
        // At least one of attr and item is required, and copyfrom cannot be combined with attr;
        // e.g. item plus copyfrom is accepted, attr plus copyfrom throws.
        if(attrTemplate == null && itemTemplate == null)
            throw new CodeLocationException(getContent(), "The 'attr' or the 'item' parameter  must be specified.", element);
        if(copyFromTemplate != null && attrTemplate != null)
            throw new CodeLocationException(getContent(), "You cannot copy an item into an attribute.", element);
        else
            return;
    }

    @Override
    public void write5(ScriptExecutionContext t)
        throws DatabaseException
    {
        t.getStringValue(element.kind);
        // enter and exit bracket the run, with exit in finally so it happens even on failure; a
        // DatabaseException is first passed to handleError and then rethrown.
        t.enter(this);
        try
        {
            applyTo(this, t);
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
        return;
    }

    public static void applyTo(SetTagHandler setTag, ScriptExecutionContext t)
        throws DatabaseException
    {
        String itemName = null;
        Metadata item;
        int dot;
        Object resolved;
        // With an item template the item is created by its evaluated name; otherwise the context's
        // current item is the target.
        if(setTag.itemTemplate != null)
        {
            itemName = setTag.itemTemplate.evaluateToString(t);
            item = t.createItem(itemName);
        } else
        {
            item = t.currentItem();
        }
        String attr = null;
        if(setTag.attrTemplate != null)
            attr = setTag.attrTemplate.evaluateToString(t);
        if(attr != null)
        {
            // The value is evaluated before the dot check, so child output or template effects
            // happen even when the check then throws.
            String value = setTag.evaluateValue(t);
            dot = attr.indexOf('.');
            if(setTag.itemTemplate != null && dot != -1)
                throw new CodeLocationException(setTag.getContent(), "You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is " + setTag.itemTemplate.evaluateToString(t) + " and attr parameter specified is " + attr + ".", setTag.element);
            // A dotted attr names the item before the first dot; e.g. user.name sets attribute
            // name on item user, and a.b.c sets b.c on item a. Only this attribute goes to that
            // item; ns and copyfrom still target the item chosen above.
            if(dot != -1)
            {
                resolved = t.createItem(attr.substring(0, dot));
                ((Metadata) (resolved)).setAttribute(attr.substring(dot + 1), value);
            } else
            {
                item.setAttribute(attr, value);
            }
        }
        if(setTag.namespaceTemplate != null)
        {
            resolved = new NamespaceEntry(setTag.namespaceTemplate.evaluateToString(t));
            if(resolved == null)
                throw new CodeLocationException(setTag.getContent(), "Invalid namespace: " + setTag.namespaceTemplate.evaluateToString(t), setTag.element);
            item.addNamespace(((NamespaceEntry) (resolved)).prefix, ((NamespaceEntry) (resolved)).uri);
        }
        if(setTag.copyFromTemplate != null)
        {
            // A missing source item throws with its evaluated name; otherwise its contents are
            // copied into the target with the flag true.
            resolved = t.getItemOrNull(setTag.copyFromTemplate.evaluateToString(t));
            if(resolved == null)
                throw new CodeLocationException(setTag.getContent(), "The item " + setTag.copyFromTemplate.evaluateToString(t) + " does not exist.", setTag.element);
            item.copyFrom(((Metadata) (resolved)), true);
        }
    }

    protected String evaluateValue(ScriptExecutionContext t)
        throws DatabaseException
    {
        String s = "";
        // Child rendering applies only when there is no value attribute and there is an element to
        // take children from; with neither, the result stays an empty string.
        if(templateValue == null && element != null)
        {
            Object previousStream = null;
            try
            {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                previousStream = t.getStream();
                // The context's stream is swapped for a memory buffer so each child's write5
                // output is captured, and the finally block restores the previous stream even if a
                // child throws.
                t.setStream(bytearrayoutputstream);
                Enumeration enumeration = element.getChildren().elements();
                do
                {
                    if(!enumeration.hasMoreElements())
                        break;
                    TreeNode child = (TreeNode)enumeration.nextElement();
                    ContentWriter writer = (ContentWriter)child.data;
                    if(writer != null)
                        writer.write5(t);
                } while(true);
                s = ByteStrings.stringFromNullTerminated(bytearrayoutputstream.toByteArray());
                bytearrayoutputstream = null;
            }
            finally
            {
                t.setStream(((OutputStream) (previousStream)));
            }
        } else
        if(templateValue != null)
        {
            FormatStringParser template = new FormatStringParser(templateValue, element);
            s = template.evaluateToString(t);
        }
        return s;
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
        // Only a CodeBuilder can receive generated code; any other writer gets unsupported with
        // this tag's name.
        if(writer instanceof CodeBuilder)
            writeCode((CodeBuilder)writer, "RSBSetKeyWord");
        else
            writer.unsupported(getContent());
    }

    protected void writeCode(CodeBuilder builder, String s)
        throws DatabaseException
    {
        if(element != null)
            builder.appendLiteral(element).newLine();
        // Emits code that mirrors evaluateValue: save the template stream in a fresh variable,
        // redirect it to a memory stream, let each child emit its own code, and restore the stream
        // in finally. Between these steps the emitted call passes the raw expression streamVal as
        // the value.
        if(templateValue == null && element != null)
        {
            String oldStream = builder.declareVariable("oldstream");
            builder.append2("OutputStream " + oldStream + " = null").endStatement();
            builder.append2("try {").newLine().indent();
            builder.append2("ByteArrayOutputStream memStream = new ByteArrayOutputStream()").endStatement();
            builder.append2(oldStream + " = ");
            builder.appendContext().append2(".getTemplateStream()").endStatement();
            builder.appendContext().append2(".setTemplateStream(memStream)").endStatement();
            Enumeration enumeration = element.getChildren().elements();
            while(enumeration.hasMoreElements())
            {
                TreeNode child = (TreeNode)enumeration.nextElement();
                ContentWriter itemwriter = (ContentWriter)child.data;
                if(itemwriter != null)
                    itemwriter.writeItem(builder);
            }
            RawExpression iteminfo = new RawExpression();
            iteminfo.expression = "streamVal";
            builder.append2("String streamVal = Utilities.getString(memStream.toByteArray())").endStatement();
            builder.append2("RSBSetcKeyWord").append2(".Exec(");
            builder.newInstance("RSBSetcKeyWord", getContent(), itemTemplate, attrTemplate, iteminfo, namespaceTemplate, copyFromTemplate).append2(", ");
            builder.appendContext().append2(")").endStatement().outdent();
            builder.append2("} finally {").newLine().indent();
            builder.appendContext().append2(".setTemplateStream(" + oldStream + ")").endStatement().outdent();
            builder.append2("}").newLine();
        } else
        if(templateValue != null)
        {
            // With a value attribute, the class name in s is used for both the Exec call and the
            // new instance, and the raw value text is passed instead of a stream expression; when
            // neither branch applies, only the element literal is emitted.
            builder.append2(s).append2(".Exec(");
            builder.newInstance(s, getContent(), itemTemplate, attrTemplate, templateValue, namespaceTemplate, copyFromTemplate).append2(", ");
            builder.appendContext().append2(")").endStatement();
        }
    }
}
