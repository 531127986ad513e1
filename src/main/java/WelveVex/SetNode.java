/*
 * Holds a setm element of a script tree: the constructor reads its item and ns attributes and its
 * text, and each non-empty line of the form name = value becomes a SetTagHandler. write5 runs
 * those handlers against a ScriptExecutionContext while registered as its listener, reports a
 * failure through ctx.onError and rethrows it. writeItem writes the node and each handler to a
 * CodeWriter. The text is parsed again on every call, so no parsed state is kept.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Vector;

public class SetNode implements ContentWriter
{
    /**
     * The accepted names of this element, plain and with each prefix.
     */
    static final SchemeResolver setmType = new SchemeResolver ("setm", "rsb:setm", "api:setm", "arc:setm");

    private String name = null;
    private TreeNode node;
    private String item;
    private String namespace;
    private String code;

    /**
     * Only the item and ns attributes are allowed; any other attribute raises a
     * CodeLocationException that names the element.
     */
    public SetNode(TreeNode parentNode) throws CodeLocationException
    {
        int count = 0;
        node = parentNode;
        name = setmType.buildName (parentNode);

        String item = null;
        String code = node.getText();
        String ns = null;

        for (Enumeration e = node.filters.elements(); e.hasMoreElements();)
        {
            XmlAttribute2 attr = (XmlAttribute2) e.nextElement();
            final String key = attr.getName();
            final String val = attr.getValue();

            if (key.equals ("item"))
            {
                item = val;

            } else if (key.equals ("ns")) {
                ns = val;

            } else
                throw new CodeLocationException (getContent(), "Unknown attribute \"" + key + "\".", node);

            count += 1;
        }
        this.init (item, code, ns);
    }

    private void init (String item, String code, String ns) throws CodeLocationException
    {
        this.item = item;
        this.code = code;
        namespace = ns;
    }

    @Override
    public void write5(ScriptExecutionContext ctx) throws DatabaseException
    {
        ctx.getStringValue (node.kind);

        // Registered before the handlers run; the finally block removes it even when one fails.
        ctx.addListener (this);

        try
        {
            this.executeSetCode(this, ctx);

        } catch (DatabaseException df) {
            ctx.onError (this, df);
            throw df;

        } finally {
            ctx.removeListener (this);
        }
    }

    public static void executeSetCode (SetNode setm, ScriptExecutionContext ctx) throws DatabaseException
    {
        Vector<SetTagHandler> v = parseSetCodes (setm);

        try
        {
            for (int i = 0; i < v.size(); i += 1)
            {
                SetTagHandler ptr = v.get(i);
                SetTagHandler.applyTo (ptr, ctx);
            }

        } catch (DatabaseException df) {
            // The error is rethrown with the full set text and the node, so the message points to
            // the element.
            throw new CodeLocationException (setm.getContent(), "Failed to execute set code: \"" + setm.code + "\". Error: " + StringUtil.errorText (df), setm.node);
        }
    }

    /**
     * Example: the line a = "x" gives varname a and value x. The lines b = '''one and two''' give
     * the value one, a newline, then two. An unclosed triple quote takes every remaining line and
     * keeps them with no quotes stripped.
     */
    private static Vector<SetTagHandler> parseSetCodes(SetNode setm) throws DatabaseException
    {
        Vector<SetTagHandler> v = new Vector<SetTagHandler>();
        final String newline = "\n";

        String[] x = StringUtil.split (setm.code, newline);
        if (x != null)
        for (int i = 0; i < x.length; i += 1)
        {
            String line = x[i];
            if (StringUtil.isEmpty(line)) continue;

            final int p = line.indexOf ('=');
            // p <= 0 rejects both a line with no '=' and one starting with '=', which would have
            // an empty name.
            if (p <= 0) throw new CodeLocationException (setm.getContent(), "Invalid set code: \"" + line + "\".", setm.node);

            String varname = line.substring (0, p).trim();
            String expr = line.substring(p + 1).trim();

            if (expr.startsWith ("\'\'\'"))
            {
                expr = expr.substring (3);

                // a value in triple quotes may span several lines
                while (!expr.endsWith ("\'\'\'") && i < x.length - 1)
                {
                    i += 1;
                    line = x[i];

                    expr = expr + newline + line;
                }

                if (expr.endsWith ("\'\'\'"))
                {
                    expr = expr.substring (0, expr.length() - 3);
                }

            } else if (expr.startsWith ("\"")) {
                // One leading quote is always removed, and the closing quote only when present, so
                // "x gives x.
                expr = expr.substring (1);

                if (expr.endsWith ("\""))
                {
                    expr = expr.substring (0, expr.length() - 1);
                }
            }

            SetTagHandler ptr = new SetTagHandler (setm.getContent(), setm.item, varname, expr, setm.namespace, null);
            v.add(ptr);
        }
        return v;
    }

    @Override
    public String getContent()
    {
        return name;
    }

    /**
     * The node is written as a literal, followed by each parsed assignment in text order.
     */
    @Override
    public void writeItem (CodeWriter cw) throws DatabaseException
    {
        cw.appendLiteral (node).newLine ();

        Vector<SetTagHandler> v = parseSetCodes (this);
        for (int i = 0; i < v.size(); i += 1)
        {
            SetTagHandler ptr = v.get(i);
            ptr.writeItem (cw);
        }
    }
}
