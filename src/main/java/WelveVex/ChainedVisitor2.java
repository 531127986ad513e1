/*
 * Base for visitors linked to a parent visitor: setContext and setCatalogName store their value
 * and pass it up the parent chain, so every linked visitor shares it. visitStatement walks a query
 * tree and hands each SelectQuery to visitSelect.
 */
package WelveVex;

abstract class ChainedVisitor2 {

    protected final ChainedVisitor2 parent;
    protected Logger2 context;
    protected String catalogName;

    protected ChainedVisitor2(ChainedVisitor2 p) {
        parent = p;
    }

    public abstract ParsedStatement transform(ParsedStatement node);

    /**
     * Recurses into both sides of a CompositeSource, left first; query types other than these two
     * are skipped.
     */
    protected void visitStatement(Query base) throws Exception {
        if (base instanceof CompositeSource) {
            visitStatement(((CompositeSource) base).getLeft());
            visitStatement(((CompositeSource) base).getRight());
        } else if (base instanceof SelectQuery) {
            visitSelect((SelectQuery) base);
        }
    }

    /**
     * Visit SelectQuery
     */
    protected void visitSelect(SelectQuery source) throws Exception {
    }

    public void setContext(Logger2 context) {
        this.context = context;
        if (parent != null) {
            parent.setContext(context);
        }
    }

    public void setCatalogName(String catalog) {
        this.catalogName = catalog;
        if (parent != null) {
            parent.setCatalogName(catalog);
        }
    }

}
