/*
 * Builds a check tag from an element's attributes and tests either an attribute, through
 * IfCondition, or the truth of a value expression. It can also render itself as a call to
 * RSBCheckKeyWord.Exec inside an if block. Construction rejects unknown attributes and requires
 * exactly one of 'attr' and 'value'.
 */
package WelveVex;

import java.util.Enumeration;

/**
 * The check tag: a condition on an attribute or on a value expression.
 */
public class CheckTag extends IfCondition {

    /**
     * Any of these four spellings is accepted as the tag name, and buildName derives the name that
     * the instance reports.
     */
    static final SchemeResolver TAG_NAMES = new SchemeResolver("check", "rsb:check", "api:check", "arc:check");

    private String name = null;
    private FormatStringParser valueExpr = null;

    /**
     * Inside the loop a local 'name' shadows the field, so error messages use this.name, the tag
     * name, while the local holds the attribute name.
     */
    public CheckTag(TreeNode xmlElement) throws CodeLocationException {
        element = xmlElement;
        name = TAG_NAMES.buildName(element);
        elseBranch = null;

        Enumeration attrs = element.filters.elements();
        while (attrs.hasMoreElements()) {
            XmlAttribute2 attr = (XmlAttribute2) attrs.nextElement();
            String name = attr.getName();
            String value = attr.getValue();
            if (name.equalsIgnoreCase("attr")) attrTest = new FormatStringParser(value, element);
            else if (name.equalsIgnoreCase("item")) itemTest = new FormatStringParser(value, element);
            else if (name.equalsIgnoreCase("action")) action = value;
            else if (name.equalsIgnoreCase("value")) {valueExpr = new FormatStringParser(value, element);}
            else throw new CodeLocationException(this.name, "Unknown attribute " + name + ".", element);
        }
        
        // No attribute sets the operator, so every element-built tag uses this one.
        operator = "hasvalue";  //set the default operator

        // 'attr' and 'value' are mutually exclusive, and one of them is required; 'item' and
        // 'action' alone do not satisfy this rule.
        if (attrTest == null && valueExpr == null) {
            throw new CodeLocationException(this.name, "Attribute 'attr' or 'value' must be specified for " + this.name + ".", element);
        }
        if (valueExpr != null && attrTest != null) {
            throw new CodeLocationException(this.name, "If 'value' is specified 'attr' may not be specfied in " + this.name + ".", element);
        }
    }

    @Override
    protected boolean isTrue(ScriptRunContext conn) throws DatabaseException {
        return evaluateCheck(this, conn);
    }

    /**
     * Static so that other callers can evaluate a CheckTag without going through isTrue.
     */
    public static boolean evaluateCheck(CheckTag theElement, ScriptRunContext conn) throws DatabaseException {
        //Without a 'value' expression, use the attribute check
        if (theElement.valueExpr == null) return IfCondition.evaluate(theElement, conn);

        //Evaluate the 'value' expression
        String value = theElement.valueExpr.evaluateToString(conn);
        // Any text except null, the empty string or "false" in any case counts as true, so "FALSE"
        // is false while "0" and "no" are true.
        return (value != null && !value.equals("") && !value.equalsIgnoreCase("false"));
    }

    //------------------------------------------------------------------------
    @Override
    public String getTagName() {
        return name;
    }

    /**
     * Builds the tag from expression strings; valueExpression may be null.
     */
    public CheckTag(String opName, String attrName,
                    String item_expression,
                    String action_expr,
                    String op,
                    String testValue1,
                    String expressionTest,
                    String valueExpression) throws CodeLocationException {
        // Expression-based construction, used for code generation; the tag name comes from opName,
        // and valueExpression is parsed with no source element.
        super(opName, attrName, item_expression, action_expr, op, testValue1, expressionTest);
        this.name = opName;

        if (valueExpression != null) {
            valueExpr = new FormatStringParser(valueExpression, null);
        }
    }

    //------------------------------------------------------------------------
    @Override
    public void writeItem(CodeWriter cs)
            throws DatabaseException {
        // Only a CodeBuilder can write this tag; any other writer is told the tag is unsupported
        // and receives its name.
        if ((cs instanceof CodeBuilder)) {
            CodeBuilder ecode = (CodeBuilder) cs;
            super.writeItem(ecode);
        }
        else cs.unsupported(this.getTagName());
    }

    @Override
    protected void renderBody(CodeBuilder ecode)
            throws DatabaseException {
        // Emits the opening of an if statement that calls Exec with a new RSBCheckKeyWord built
        // from this tag's parts and the context, then indents and leaves the block open.
        ecode.append2("if (RSBCheckKeyWord.Exec(");
        ecode.newInstance("RSBCheckKeyWord", getTagName(),
                        itemTest, attrTest, operator, valueTest, expTest, action, valueExpr)
                .append2(", ");
        ecode.appendContext().newLine()
                .append2(")) {")
                .indent()
                .newLine();
    }


}
