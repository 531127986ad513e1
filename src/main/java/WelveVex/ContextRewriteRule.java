/*
 * Base RowFilter whose four hooks all decline: handles and handlesInContext return false and both
 * expression getters return null, so subclasses override only the hooks they need.
 */
package WelveVex;

/**
 * Default filter that supplies no expression for any column.
 */

abstract class ContextRewriteRule implements RowFilter{
    @Override
    public AbstractTaggedValue getExpression(NamedNode column) throws Exception{
        return null;
    }

    @Override
    public boolean handles(NamedNode column){
        return false;
    }

    public AbstractTaggedValue getContextExpression(NamedNode column, QueryContext context) throws Exception{
        return null;
    }

    public boolean handlesInContext(NamedNode column, QueryContext context){
        return false;
    }
}
