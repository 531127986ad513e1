package WelveVex;

import java.util.Enumeration;

/**
 * The if keyword, and the base of the check, equals, exist and notexist keywords: a test of an
 * attribute (attr, read from the item named by item, or from the current item; "item.attr" names
 * both) with an operator, or of an expression (exp). When the test holds the children run;
 * otherwise the else branch runs, when there is one. An action of "break" or "continue" ends the
 * enclosing enum or call that way when the test fails.
 */
public class IfCondition implements ContentWriter, ElementVisitor {

    static final SchemeResolver ifTagName = new SchemeResolver("if", "rsb:if", "api:if", "arc:if");

    protected TreeNode element;
    protected ContentWriter elseBranch;
    protected FormatStringParser attrTest;
    protected FormatStringParser itemTest;
    protected FormatStringParser valueTest;
    protected FormatStringParser expTest;
    protected String action;
    protected String operator;
    private String tagName = null;

    /**
     * For the keywords built on this one; they set the fields themselves.
     */
    protected IfCondition() {
    }

    /**
     * Reads the attr, item, value, operator, exp and action attributes and rejects any other;
     * attr or exp must be given. Without an operator, a test with a value is "equals" and one
     * without is "hasvalue".
     */
    public IfCondition(TreeNode node) throws CodeLocationException {
        element = node;
        tagName = ifTagName.buildName(node);
        elseBranch = null;

        Enumeration attrs = element.filters.elements();
        while (attrs.hasMoreElements()) {
            XmlAttribute2 attr = (XmlAttribute2) attrs.nextElement();
            String name = attr.getName();
            String value = attr.getValue();
            if (name.equalsIgnoreCase("attr")) attrTest = new FormatStringParser(value, element);
            else if (name.equalsIgnoreCase("item")) itemTest = new FormatStringParser(value, element);
            else if (name.equalsIgnoreCase("value")) valueTest = new FormatStringParser(value, element);
            else if (name.equalsIgnoreCase("exp")) expTest = new FormatStringParser(value, element);
            else if (name.equalsIgnoreCase("action")) action = value;
            else if (name.equalsIgnoreCase("operator")) operator = value.toLowerCase();
            else throw new CodeLocationException(tagName, "Unknown attribute " + name + ".", element);
        }

        if (attrTest == null && expTest == null) {
            throw new CodeLocationException(tagName, "Attribute 'attr' or 'exp' must be specified for " + tagName + ".", element);
        }
        if (operator == null) {
            operator = valueTest != null ? "equals" : "hasvalue";
        }
        if (!isOperator(operator)) {
            throw new CodeLocationException(tagName, "Unknown operator " + operator + ".", element);
        }
    }

    /**
     * Builds the test from expression strings; any of them may be null.
     */
    public IfCondition(String name, String attr, String item, String action, String operator, String value, String exp) throws CodeLocationException {
        this.tagName = name;
        if (attr != null) attrTest = new FormatStringParser(attr, null);
        if (item != null) itemTest = new FormatStringParser(item, null);
        if (value != null) valueTest = new FormatStringParser(value, null);
        if (exp != null) expTest = new FormatStringParser(exp, null);
        this.action = action;
        this.operator = operator;
    }

    private static boolean isOperator(String op) {
        return op.equals("equals") || op.equals("notequals") || op.equals("equalsignorecase")
                || op.equals("hasvalue") || op.equals("notnull") || op.equals("null");
    }

    /**
     * Whether the test holds in the context.
     */
    protected boolean isTrue(ScriptRunContext conn) throws DatabaseException {
        return evaluate(this, conn);
    }

    /**
     * Evaluates the test of the keyword. An expression holds unless it gives "", or "false" in any
     * case. Otherwise the attribute is read: "null" holds when it (or, without attr, the item) is
     * missing, "notnull" when it is there, "hasvalue" when it is there and not empty, and the
     * equals operators compare it with the value ("" when missing).
     */
    public static boolean evaluate(IfCondition cond, ScriptRunContext conn) throws DatabaseException {
        if (cond.expTest != null) {
            String value = cond.expTest.evaluateToString(conn);
            return value != null && !value.equals("") && !value.equalsIgnoreCase("false");
        }

        String itemName = cond.itemTest == null ? null : cond.itemTest.evaluateToString(conn);
        String attrName = cond.attrTest == null ? null : cond.attrTest.evaluateToString(conn);
        if (attrName != null) {
            int dot = attrName.indexOf('.');
            if (dot >= 0) {
                itemName = attrName.substring(0, dot);
                attrName = attrName.substring(dot + 1);
            }
        }

        Appender item = itemName == null || itemName.length() == 0 ? conn.currentContext() : conn.findItem(itemName);
        String value = (item == null || attrName == null || attrName.length() == 0) ? null : item.getAttribute(attrName);
        boolean present = attrName == null || attrName.length() == 0 ? item != null : value != null;

        String op = cond.operator == null ? "hasvalue" : cond.operator;
        if (op.equals("null")) return !present;
        if (op.equals("notnull")) return present;
        if (op.equals("hasvalue")) return value != null && value.length() > 0;

        String test = cond.valueTest == null ? "" : cond.valueTest.evaluateToString(conn);
        if (value == null) value = "";
        if (op.equals("equalsignorecase")) return value.equalsIgnoreCase(test);
        if (op.equals("notequals")) return !value.equals(test);
        return value.equals(test);
    }

    /** The name of the keyword; same as getContent. */
    public String getTagName() {
        return tagName != null ? tagName : getContent();
    }

    @Override
    public String getContent() {
        return tagName != null ? tagName : getTagName();
    }

    @Override
    public void write5(ScriptExecutionContext context) throws DatabaseException {
        context.getStringValue(element.kind);
        context.addListener(this);
        try {
            if (isTrue(context)) {
                Enumeration children = element.getChildren().elements();
                while (children.hasMoreElements()) {
                    ContentWriter child = (ContentWriter) ((TreeNode) children.nextElement()).data;
                    if (child != null) child.write5(context);
                }
            } else if ("break".equalsIgnoreCase(action)) {
                throw new BreakException(element);
            } else if ("continue".equalsIgnoreCase(action)) {
                throw new ContinueSignal(element);
            } else if (elseBranch != null) {
                elseBranch.write5(context);
            }
        } catch (BreakException | ContinueSignal e) {
            throw e;
        } catch (DatabaseException e) {
            context.reportError(this, e);
            throw e;
        } finally {
            context.removeListener(this);
        }
    }

    /**
     * An else child is taken out of the children and run when the test fails.
     */
    @Override
    public void visit(TreeNode node) {
        if (node.data instanceof ElseElement) {
            element.removeChild(node);
            elseBranch = (ElseElement) node.data;
        }
    }

    @Override
    public void writeItem(CodeWriter writer) throws DatabaseException {
        if (writer instanceof CodeBuilder) {
            CodeBuilder builder = (CodeBuilder) writer;
            if (element != null) builder.appendLiteral(element).newLine();
            renderBody(builder);
            if (element != null) {
                Enumeration children = element.getChildren().elements();
                while (children.hasMoreElements()) {
                    ContentWriter child = (ContentWriter) ((TreeNode) children.nextElement()).data;
                    if (child != null) child.writeItem(builder);
                }
            }
            if (elseBranch != null) {
                builder.outdent().append2("} else {").newLine().indent();
                elseBranch.writeItem(builder);
            }
            builder.outdent().append2("}").newLine();
        } else {
            writer.unsupported(getContent());
        }
    }

    /**
     * Emits the opening of the if statement whose test runs this keyword.
     */
    protected void renderBody(CodeBuilder builder) throws DatabaseException {
        builder.append2("if (RSBIfKeyWord.Exec(");
        builder.newInstance("RSBIfKeyWord", getTagName(), attrTest, itemTest, action, operator, valueTest, expTest).append2(", ");
        builder.appendContext().append2(")) {").newLine().indent();
    }
}
