package WelveVex;

/**
 * The break keyword: ends the enclosing enum or call. It may only stand inside one of them.
 */
public class NestedTag implements ContentWriter {
    static final SchemeResolver KEYWORDS = new SchemeResolver("break", "rsb:break", "api:break", "arc:break");

    private TreeNode node;
    private String key = null;

    /**
     * Rejects the element when it carries any filters; a null filter list counts as none.
     */
    public NestedTag(TreeNode node) throws CodeLocationException {
        this.node = node;
        key = KEYWORDS.buildName(node);
        if (node.filters != null) {
            if (node.filters.size() != 0) {
                throw new CodeLocationException(getContent(),
                        getContent() + " should not have any attributes.", this.node);
            }
        }
    }

    @Override
    public void write5(ScriptExecutionContext executor) throws DatabaseException {
        executor.getStringValue(node.kind);
        executor.enter(this);
        try {
            throw new BreakException(node);
        } finally {
            executor.exit(this);
        }
    }

    @Override
    public String getContent() { return key; }

    @Override
    public void writeItem(CodeWriter writer) throws DatabaseException {
        if (writer instanceof CodeBuilder) {
            if (this.node != null) {
                writer.appendLiteral(this.node).newLine();
            }
            writer.append2("throw new RSBBreakException(null)").endStatement();
        } else writer.unsupported(getContent());
    }
}
