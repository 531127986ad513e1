/*
 * Models a continue statement from a parsed tree node. Construction resolves its name through the
 * shared resolver and rejects a node with any filters. Execution throws a ContinueSignal. Code
 * generation emits the node as a literal followed by a thrown continue exception, and only a
 * CodeBuilder can translate it.
 */
package WelveVex;

public class ContinueStatement implements ContentWriter {
    static final SchemeResolver continueKeys = new SchemeResolver("continue", "rsb:continue", "api:continue", "arc:continue");

    private TreeNode node;
    private String key = null;

    public ContinueStatement(TreeNode node) throws CodeLocationException {
        this.node = node;
        key = continueKeys.buildName(node);
        // A null filter list and an empty one are both accepted; only a non-empty list fails.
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
        // The signal is thrown inside try so that exit always runs, which keeps the executor's
        // enter and exit calls paired even though this method never returns normally.
        try {
            throw new ContinueSignal(node);
        } finally {
            executor.exit(this);
        }
    }

    @Override
    public String getContent() { return key; }

    @Override
    public void writeItem(CodeWriter writer) throws DatabaseException {
        if (writer instanceof CodeBuilder) {
            CodeBuilder translator = (CodeBuilder) writer;
            this.emitContinue(translator);
        } else writer.unsupported(getContent());
    }

    private void emitContinue(CodeBuilder translator) throws DatabaseException {
        if (this.node != null) {
            translator.appendLiteral(this.node).newLine();
        }
        translator.append2("throw new RSBContinueException(null)").endStatement();
    }
}
