/*
 * Query rewriter that removes the catalog and/or schema from table references unless the
 * constructor flags keep them, and maps DDL column types onto the types the RealDbDataAccess
 * registry offers. The visitor calls rewriteSelect for tables, rewriteCall for wildcard and
 * parameter expressions, and rewriteRowSource for column definitions; each rewrites its own node
 * and then passes it to the base class. stripQualifiers does the work for the first two.
 */
package WelveVex;

import java.util.Vector;

/**
 * 設定に応じてテーブル名からカタログ名・スキーマ名を取り除くQueryRewriter。
 */
public class QualifierStrippingDataAccess extends RewritingVisitor
{
    /**
     * Source of the candidate type infos for a data type name; resolveColumnType requires it to be
     * set.
     */
    protected RealDbDataAccess    typeRegistry = null;
    /**
     * When false, the catalog is removed from every reference this rewriter handles; includeSchema
     * does the same for the schema.
     */
    private boolean         includeCatalog = false;
    private boolean         includeSchema  = false;
    
    public QualifierStrippingDataAccess(RealDbDataAccess typeRegistry, boolean includeCatalog, boolean includeSchema) 
    {
        this.typeRegistry  = typeRegistry;
        this.includeCatalog = includeCatalog;
        this.includeSchema  = includeSchema;
    }
    
    @Override
    protected NamedNode rewriteCall(NamedNode expr) throws Exception 
    {
        // Only the namespace (the table part) changes; wildcard items and parameter expressions
        // keep their name, alias and parent.
        if (expr instanceof WildcardSelectItem) 
        {
            WildcardSelectItem item = (WildcardSelectItem)expr;
            return new WildcardSelectItem(this.stripQualifiers(item.getNamespace()));
        }
        else if (expr instanceof ParameterExpression) 
        {            
            ParameterExpression item = (ParameterExpression)expr;
            if (item.hasAlias()) 
                return new ParameterExpression(this.stripQualifiers(item.getNamespace()), item.getName(),  item.getAlias(), item.getParent());
            else
                return new ParameterExpression(this.stripQualifiers(item.getNamespace()), item.getName(), item.getParent());
        }
        
        return super.rewriteCall(expr);
    }
    
    @Override
    protected TableReference rewriteSelect(TableReference tableRef) throws Exception 
    {
        tableRef = this.stripQualifiers(tableRef);
        return super.rewriteSelect(tableRef);
    }
    
    @Override
    protected ColumnInfo2 rewriteRowSource(ColumnInfo2 column) throws Exception 
    {
        // Columns without a data type pass through unchanged; otherwise type, length and scale are
        // all replaced by what resolveColumnType returns.
        if (!StringUtils2.isEmpty(column.dataType)) 
        {
            String[] dataTypeInfo = this.resolveColumnType(column.dataType, column.length, column.scale, column.checkType);
            column.dataType = dataTypeInfo[0];
            column.length  = dataTypeInfo[1];
            column.scale  = dataTypeInfo[2];
        }
        
        return super.rewriteRowSource(column);
    }
    
    
    protected String[] resolveColumnType(String dataTypeName, String paramList, String size, boolean checkIteratorType) throws Exception
    {
        Vector supportedTypes = typeRegistry.findTypeInfos(dataTypeName);
        if (supportedTypes == null || supportedTypes.size() == 0)
            throw SqlErrors.createException("SQLServerDataAccess", "The data type {0} is not supported in DDL statement.", new Object[] {dataTypeName});
        
        // A missing or unparsable length becomes -2, below any non-negative maxLength; -1 means
        // unbounded and becomes Integer.MAX_VALUE, so only a type whose maxLength reaches it can
        // replace the first candidate.
        int val = StringUtils2.toInt(paramList, -2);
        if (val == -1)
            val = Integer.MAX_VALUE;
            
        DriverTypeInfo curTypeInfo = null;
        
        // 指定された長さを収められる型のうち、最も小さいものを選ぶ
        for (int x = 0; x < supportedTypes.size(); x++) 
        {   
            if (curTypeInfo == null) 
            {
                curTypeInfo = (DriverTypeInfo)supportedTypes.get(x);
            } 
            else 
            {
                DriverTypeInfo nextTypeInfo = (DriverTypeInfo)supportedTypes.get(x);
                // Example: length 100 with maxLengths 8000, 255, 50 in that order starts at 8000,
                // moves to 255 because it fits and is smaller, and stays there because 50 is too
                // short. If no candidate fits, the first one is kept.
                if ((val <= nextTypeInfo.maxLength)
                        && ((val > curTypeInfo.maxLength) || (nextTypeInfo.maxLength < curTypeInfo.maxLength))
                   ) 
                {
                    curTypeInfo = nextTypeInfo;
                }
            }
        }
        
        // The chosen type and the original length and scale strings become the three-element array
        // that rewriteRowSource unpacks as type, length and scale.
        return RealDbDataAccess.buildTypeArgs(curTypeInfo, paramList, size);
    }
    
    private TableReference stripQualifiers(TableReference tableName) 
    {   
        if (tableName != null) 
        {
            String catalog = tableName.getCatalog();
            String schema = tableName.getSchema();
            
            if (!this.includeCatalog) catalog = null;
            if (!this.includeSchema) schema = null;
            
            // The comparison ignores case, and when nothing actually changes the original
            // reference is returned, so a new object is made only if a qualifier was dropped; the
            // copy keeps every other property.
            if (!StringUtils2.equalsIgnoreCase(catalog, tableName.getCatalog())
                    || !StringUtils2.equalsIgnoreCase(schema, tableName.getSchema())
               ) 
            {
                TableReference newTable = new TableReference(
                    catalog,
                    schema,
                    tableName.getTable(),
                    tableName.getAlias(),
                    tableName.getCondition(),
                    tableName.getParent(),
                    tableName.getNested(),
                    tableName.getSource(),
                    tableName.getTypeInfo(),
                    tableName.getSettings()
                );
                return newTable;
            }
            else 
            {
                return tableName;
            }
        }
        else 
        {
            return tableName;
        }
    }
}
