package WelveVex;

/**
 * Default filter that supplies no expression for any column.
 */

abstract class AbstractDnsHandler implements RowFilter{
    @Override
    public Expression getExpression(ColumnItem column) throws Exception{
        return null;
    }

    @Override
    public boolean handles(ColumnItem column){
        return false;
    }

    public Expression getContextExpression(ColumnItem column, QueryContext context) throws Exception{
        return null;
    }

    public boolean handlesInContext(ColumnItem column, QueryContext context){
        return false;
    }
}
