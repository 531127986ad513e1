/*
 * Runs a select/switch keyword in a script: it evaluates one value and runs every case child that
 * matches it, or a fallback element when none match, or writes the same logic as Java source
 * through a CodeBuilder. The value comes either from a value expression or from an attr expression
 * naming an item attribute, and exactly one of them must be set when the node is built from a tree
 * element. During write5 the node is registered as a listener, so that visit can detach a fallback
 * element from its children and keep it for use after the case loop. A break from any case ends
 * the whole select.
 */
package WelveVex;

import java.util.Enumeration;

public class SelectKeywordNode implements ContentWriter, ElementVisitor {
    private TreeNode element;

    private String keywordName = null;

    private FormatStringParser valueExpr;
    private FormatStringParser attrExpr;

    private TreeElement fallback;

    /**
     * Shared resolver built from the five keyword spellings; the element constructor asks it for
     * this node's keyword name, which getContent returns and error messages use.
     */
    static final SchemeResolver SELECT_KEYWORD = new SchemeResolver("select", "rsb:select", "api:select", "arc:select", "switch");

    public SelectKeywordNode(TreeNode element) throws CodeLocationException {
        this.element = element;

        keywordName = SelectKeywordNode.SELECT_KEYWORD.buildName(this.element);

        // Attribute names are matched case-insensitively; a repeated value or attr attribute
        // replaces the earlier parser, and any other name fails the constructor.
        for (Enumeration<XmlAttribute2> i = element.filters.elements(); i.hasMoreElements(); ) {
            XmlAttribute2 column = i.nextElement();

            String name = column.getName();

            String value = column.getValue();

            if (name.equalsIgnoreCase("value")) {
                this.valueExpr = new FormatStringParser(value, this.element);
            } else if (name.equalsIgnoreCase("attr")) {
                this.attrExpr = new FormatStringParser(value, this.element);
            } else {
                throw new CodeLocationException(this.getContent(), "Unknown attribute " + name + ".", this.element);
            }
        }
        if (this.valueExpr == null && this.attrExpr == null) {
            throw new CodeLocationException(this.getContent(), "The parameter value OR attr must be specified for " + this.getContent() + ".", this.element);
        }
        if (this.valueExpr != null && this.attrExpr != null) {
            throw new CodeLocationException(this.getContent(), "Both value OR attr cannot be specified for " + this.getContent() + ".", this.element);
        }
    }

    /**
     * Builds a node with no tree element and no attribute validation, so both expressions may be
     * null here and write5 and emitSelect skip the steps that need an element.
     */
    public SelectKeywordNode(String keywordName, String valueExpr, String attrExpr) throws CodeLocationException {
        this.keywordName = keywordName;

        if (valueExpr != null)
            this.valueExpr = new FormatStringParser(valueExpr, null);
        
        if (attrExpr != null)
            this.attrExpr = new FormatStringParser(attrExpr, null);
    }

    @Override
    public void write5(ScriptExecutionContext context) throws DatabaseException {
        boolean foundMatch = false;

        if (this.element != null) {
            context.getStringValue(this.element.kind);
        }

        // Removed again in the finally block, so the listener never outlives this call, even when
        // a case throws.
        context.addListener(this);

        try {
            String value = SelectKeywordNode.resolveValue(this, context);

            try {
                if (value != null) {
                    // Cases are not exclusive: every matching case runs in child order. A
                    // ContinueSignal from a case still counts as a match and moves on to the next
                    // child.
                    for (Enumeration<TreeNode> i = this.element.getChildren().elements(); i.hasMoreElements(); ) {
                        TreeNode child = i.nextElement();

                        if (child.data instanceof CaseElement) {
                            CaseElement caseElement = (CaseElement) child.data;

                            if (caseElement.matches2(value, context)) {
                                try {
                                    caseElement.write5(context);

                                    foundMatch = true;
                                } catch (ContinueSignal e) {
                                    foundMatch = true;
                                }
                            }
                        }
                    }
                }
                // The fallback runs only when no case matched or the value was null. A
                // BreakException from a case skips both the remaining cases and the fallback.
                if (!foundMatch) {
                    if (this.fallback != null) {
                        this.fallback.write5(context);
                    }
                }
            } catch (BreakException e) {
                // A break ends the select
            }
        } catch (DatabaseException e) {
            // The error is reported against this node and then rethrown, so callers still see the
            // failure.
            context.reportError(this, e);

            throw e;
        } finally {
            context.removeListener(this);
        }
    }

    /**
     * With attr set, text before the first dot names the item and the rest names its attribute.
     * For example "order.total" gives dot 5, which reads attribute "total" of item "order". For
     * "total", dot is -1, so substring(0) keeps the whole name and it is read from the current
     * context.
     */
    public static String resolveValue(SelectKeywordNode select, ScriptExecutionContext context) throws DatabaseException {
        String value = null;

        if (select.valueExpr != null)
            value = select.valueExpr.evaluateToString(context);
        else {
            String attr = select.attrExpr.evaluateToString(context);

            int dot = attr.indexOf('.');

            if (dot != -1)
                value = context.createItem(attr.substring(0, dot)).getAttribute(attr.substring(dot + 1));
            else
                value = context.currentContext().getAttribute(attr.substring(dot + 1));
        }

        return value;
    }

    @Override
    public void visit(TreeNode element) {
        // Only a child whose data is a TreeElement is taken; it is detached from the element's
        // children and becomes the fallback that write5 and emitSelect use.
        if (element.data instanceof TreeElement) {
            this.element.removeChild(element);

            this.fallback = (TreeElement) element.data;
        }
    }

    @Override
    public String getContent() {
        return this.keywordName;
    }

    @Override
    public void writeItem(CodeWriter builder) throws DatabaseException {
        if (builder instanceof CodeBuilder)
            this.emitSelect((CodeBuilder) builder);
        else
            builder.unsupported(this.getContent());
    }

    /**
     * Emits Java source that mirrors write5. The foundMatch flag is declared only when a fallback
     * exists; otherwise each case's generate receives null for it.
     */
    private void emitSelect(CodeBuilder builder) throws DatabaseException {
        if (this.element != null) {
            builder.appendLiteral(this.element).newLine();
        }

        String foundMatch = null;

        if (this.fallback != null) {
            foundMatch = builder.declareVariable("foundMatch");

            builder.appendFormatted("boolean {0} = false", new String[]{foundMatch}).endStatement();
        }

        String value = builder.declareVariable("matchStr");

        // The generated statement has the form "String <var> = RSBSelectKeyWord.Exec(new
        // RSBSelectKeyWord(name, value, attr), <context>);", so the value is resolved at run time
        // of the generated code.
        builder.append2("String ").append2(value).append2(" = RSBSelectKeyWord.Exec(");

        builder.newInstance("RSBSelectKeyWord", this.getContent(), this.valueExpr, this.attrExpr).append2(", ");

        builder.appendContext().append2(")").endStatement();

        builder.appendFormatted("if ({0} != null) ", new String[]{value}).append2("{").newLine().indent();

        for (Enumeration<TreeNode> i = this.element.getChildren().elements(); i.hasMoreElements(); ) {
            TreeNode child = i.nextElement();

            if (child.data instanceof CaseElement) {
                CaseElement element = (CaseElement) child.data;

                element.generate(builder, value, foundMatch);
            }
        }

        builder.outdent().append2("}").newLine();

        if (this.fallback != null) {
            builder.appendFormatted("if (!{0}) ", new String[]{foundMatch}).append2("{").newLine().indent();

            this.fallback.writeChildren(builder);

            builder.outdent().append2("}").newLine();
        }
    }
}
