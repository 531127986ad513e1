package WelveVex;

import java.util.Enumeration;

/**
 * The throw keyword: raises an error with the given code and description, which an enclosing
 * catch can handle.
 */
public class ActionTag implements ContentWriter {
    static final SchemeResolver KEYWORDS = new SchemeResolver("throw", "rsb:throw", "api:throw", "arc:throw");

    private TreeNode node;
    private String key = null;
    private FormatStringParser code;
    private FormatStringParser description;

    /**
     * Reads the code and desc attributes; code is required and any other attribute throws.
     */
    public ActionTag(TreeNode node) throws CodeLocationException {
        this.node = node;
        key = KEYWORDS.buildName(node);
        Enumeration attributes = node.filters.elements();
        while (attributes.hasMoreElements()) {
            XmlAttribute2 attribute = (XmlAttribute2) attributes.nextElement();
            String name = attribute.getName();
            if (name.equalsIgnoreCase("code")) code = new FormatStringParser(attribute.getValue(), node);
            else if (name.toLowerCase().startsWith("desc")) description = new FormatStringParser(attribute.getValue(), node);
            else throw new CodeLocationException(getContent(), "Unknown attribute " + name + ".", node);
        }
        if (code == null) {
            throw new CodeLocationException(getContent(), "Attribute 'code' must be specified for " + getContent() + ".", node);
        }
    }

    @Override
    public void write5(ScriptExecutionContext executor) throws DatabaseException {
        executor.getStringValue(node.kind);
        executor.enter(this);
        try {
            String message = description == null ? "" : description.evaluateToString(executor);
            throw new DatabaseException(code.evaluateToString(executor), message);
        } finally {
            executor.exit(this);
        }
    }

    @Override
    public String getContent() { return key; }

    @Override
    public void writeItem(CodeWriter writer) throws DatabaseException {
        if (writer instanceof CodeBuilder) {
            CodeBuilder builder = (CodeBuilder) writer;
            builder.appendLiteral(this.node).newLine();
            builder.append2("RSBThrowKeyWord.Exec(");
            builder.newInstance("RSBThrowKeyWord", getContent(), code, description).append2(", ");
            builder.appendContext().append2(")").endStatement();
        } else writer.unsupported(getContent());
    }
}
