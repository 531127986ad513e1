/*
 * Finds the result columns of a parsed statement by running a StatementAnalyzer over its
 * expressions and collecting what it reports. Each public query makes a new ColumnCollector and
 * passes it to analyzeColumn; columns reach the list only through the collector's readRow. A
 * collector is never reused, so results from separate queries never mix. readRow picks a table
 * alias and a column alias for each column, and newColumn fills in fallbacks before building an
 * UpperCaseColumnInfo.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns metadata about the columns produced by a statement without
 * having to execute the statement.
 */
public final class ColumnMetadataReader 
{
    private StatementAnalyzer analyzer;
    
    public ColumnMetadataReader(StatementAnalyzer analyzer){
        this.analyzer = analyzer;
    }

    public ColumnMetadataReader(ConfigSource configSource, StatementNode session)
    {
        this.analyzer = new StatementAnalyzer(configSource, session);
    }
    
    public StatementNode getSession() {
        return this.analyzer.getStatement();
    }
    
    /**
     * Returns metadata about all attribute expressions of the statement.    
     */
    public List<UpperCaseColumnInfo> getAllColumns() throws Exception
    {
        ColumnCollector collector = new ColumnCollector();
        // One collector spans all attributes, so ordinals run across the whole select list in
        // attribute order.
        CloneableArrayList columns = getSession().getAttributes();
        for(int i = 0; i < columns.size(); i++){
            analyzer.analyzeColumn((NamedNode)columns.get(i), collector);
        }
        return collector.columns;
    }

    /**
     * Returns metadata about the columns represented by the specified expression.    
     */
    public List<UpperCaseColumnInfo> getColumnsOf(NamedNode expression) throws Exception
    {
        ColumnCollector collector = new ColumnCollector();
        analyzer.analyzeColumn(expression, collector);
        return collector.columns;
    }

    public UpperCaseColumnInfo getFirstColumnOf(NamedNode expression) throws Exception 
    {
        ColumnCollector collector = new ColumnCollector();
        analyzer.analyzeColumn(expression, collector);
        // Returns null when the expression yields no columns.
        return collector.columns.size()>0 ? collector.columns.get(0) : null;
    }

    /**
     * Numbers columns from 0 in the order they arrive: the third column reported gets ordinal 2.
     */
    class ColumnCollector implements ResultReader2
    {
        public final List<UpperCaseColumnInfo> columns = new ArrayList<UpperCaseColumnInfo>();

        @Override
        public void readRow(ColumnMetadataReader metadata, 
                            TableReference tableRef, 
                            NamedNode expr, 
                            ColumnInfo2 column){
            UpperCaseColumnInfo newCol;
            if(expr instanceof WildcardSelectItem) {
                  // A wildcard with a namespace takes the alias of its table reference, which must
                  // not be null here. A bare wildcard passes null, so the base table name is used.
                  // Neither case passes a column alias, so each column keeps its own name.
                  if(expr.getNamespace()!=null){
                    newCol = newColumn(columns.size(), column, tableRef.getAlias(),null);
                  }else{
                    newCol = newColumn(columns.size(), column, null,null);
                  }
            } else {
                if(expr instanceof ParameterExpression){
                    // prefer the alias of the parent table reference
                    String tableAlias = null;
                    if(tableRef!=null){
                        // When the table reference is nested, the parent's alias is used instead
                        // of its own. A null table reference leaves the alias null, so newColumn
                        // falls back to the table name.
                        tableAlias = tableRef.getParent()==null ? tableRef.getAlias() : tableRef.getParent().getAlias();
                    }                                        
                    newCol = newColumn(columns.size(), column, tableAlias, expr.getAlias());
                }
                else{
                    // Other expressions keep their own alias but no table alias.
                    newCol = newColumn(columns.size(), column, null, expr.getAlias());
                }
            }
            columns.add(newCol);
        }

        @Override
        public void readRowChecked(ColumnMetadataReader metadata, 
                                   TableReference tableRef, 
                                   NamedNode expr,
                                   DatabaseException exception, 
                                   boolean[] s){            
        }
        
        private UpperCaseColumnInfo newColumn(int ordinal,
                                       ColumnInfo2 column,
                                       String tableAlias,
                                       String alias){
            
            // Fills in missing names from the column itself. Example: a column NAME from table
            // Users with no aliases gets table alias Users and alias NAME. The list position is
            // passed as the first ordinal, while column.getOrdinal() is passed on unchanged
            // further down.
            if(tableAlias==null) tableAlias = column.getTableName();
            if(alias==null) alias = column.getColumnName();
            
            return new UpperCaseColumnInfo(ordinal, 
                                    column.getCatalogName(), 
                                    column.getSchemaName(), 
                                    column.getTableName(), 
                                    tableAlias, 
                                    column.getColumnName(), 
                                    alias, 
                                    column.getDataType(), 
                                    column.getTypeName(), 
                                    column.getLength(), 
                                    column.getDisplaySize(), 
                                    column.getScale(), 
                                    column.isNullable(), 
                                    column.getRemarks(), 
                                    column.getOrdinal(), 
                                    column.isAutoIncrement(), 
                                    column.isGenerated(), 
                                    column.isReadOnly(), 
                                    column.isKey(), 
                                    column.getPrecision(), 
                                    column.isHidden(), 
                                    HeaderListUtil.toPairList(column));
        }
    }
}
