/*
 * Decides which parts of a query against information_schema views can be handled, recording each
 * rejected node in one ResultContainer that checkStatement returns. A query with a source is
 * handed to the base checker. The overridden supports* hooks then either accept a node, defer to
 * the base rule, or add the node to the unsupported list and return false. A query without a
 * source is marked Complete at once. The container is created once per instance, so repeated
 * checks on the same instance add to the same list.
 */
package WelveVex;

/**
 * Capability check for queries on information_schema views; conditions that
 * cannot be handled are collected.
 */
public final class InformationSchemaFilter extends SqlCapabilityChecker {
    /**
     * Shared by checkStatement and every hook; it is assigned only in the constructor, so results
     * from several checkStatement calls on one instance accumulate in it.
     */
    private ResultContainer collected;
    /**
     * Column names that an equality filter may name on its left side; DB_KEY is the only
     * lower-case entry.
     */
    private static final String TABLE_SCHEMA_KEY = "TABLE_SCHEMA";
    private static final String TABLE_NAME_KEY =  "TABLE_NAME";
    private static final String CONSTRAINT_SCHEMA_KEY  = "CONSTRAINT_SCHEMA";
    private static final String REFERENCED_TABLE_SCHEMA_KEY =  "REFERENCED_TABLE_SCHEMA";
    private static final String ROUTINE_SCHEMA_KEY = "ROUTINE_SCHEMA";
    private static final String SPECIFIC_SCHEMA_KEY = "SPECIFIC_SCHEMA";
    private static final String SPECIFIC_NAME_KEY = "SPECIFIC_NAME";
    private static final String DB_KEY = "db";
    
    public  InformationSchemaFilter(){
        this.collected = new ResultContainer();
    }
    @Override
    protected PushdownAnalysis checkStatement(Query q){
        // A query without a source has nothing to filter, so it is marked Complete without running
        // the base checks; otherwise this method sets no status itself.
        if(q.getSource() ==null){
            this.collected.setStatus(Completeness.Complete);
        }
        else{
            super.checkStatement(q );
        }
        
        return this.collected;
    }
    @Override
    protected boolean supportsExpression(AbstractTaggedValue expr) {
        boolean retVal  = false;
        if(expr instanceof LogicalExpression){
            LogicalOperator op =  ((LogicalExpression)expr).getOperator();
            // Only OR is rejected here; AND and any other logical operator are left to the base
            // rule.
            if(op ==  LogicalOperator.Or ){
                this.collected.getUnsupported().add(expr);
            }
            else{
                retVal =  super.supportsExpression(expr);
            }
        }
        else
        if(expr instanceof ComparisonCondition){
            ComparisonCondition bexpr=  (ComparisonCondition)expr;
            // Accepted only when the left side is a named column and the operator is EQUAL on one
            // of the eight listed names: TABLE_NAME = 'x' passes, while TABLE_NAME <> 'x' or 'x' =
            // TABLE_NAME is recorded as unsupported.
            if(bexpr.getLeft() instanceof NamedNode){
                String lhs =  ((NamedNode)bexpr.getLeft()).getName();
                if(bexpr.getOperator() == CompareOperator.EQUAL &&  (StringUtils2.isEqual(lhs, InformationSchemaFilter.TABLE_SCHEMA_KEY)
                                                           || StringUtils2.isEqual(lhs, InformationSchemaFilter.TABLE_NAME_KEY)
                                                                  
                                                           || StringUtils2.isEqual(lhs, InformationSchemaFilter.CONSTRAINT_SCHEMA_KEY)
                                                           || StringUtils2.isEqual(lhs, InformationSchemaFilter.REFERENCED_TABLE_SCHEMA_KEY)
                                                                    
                                                           || StringUtils2.isEqual(lhs, InformationSchemaFilter.ROUTINE_SCHEMA_KEY)
                                                           || StringUtils2.isEqual(lhs, InformationSchemaFilter.SPECIFIC_SCHEMA_KEY)
                                                                  
                                                           || StringUtils2.isEqual(lhs, InformationSchemaFilter.SPECIFIC_NAME_KEY) 
                                                           || StringUtils2.isEqual(lhs, InformationSchemaFilter.DB_KEY)
                                                           
                                                    )
                    ) 
                 {
                     retVal =  true;
                 }
                 else  {
                     this.collected.getUnsupported().add(expr);
                 }
            }
            else {
                this.collected.getUnsupported().add(expr);
            }
        }
        else{
            // Expressions that are neither logical nor comparisons use the base rule unchanged.
            retVal =  super.supportsExpression(expr);
        }
        return retVal;
    }

    @Override
    protected boolean supportsGroupBy(AbstractTaggedValue expr) {
        // Every GROUP BY item is rejected and recorded.
        this.collected.getUnsupported().add(expr);
        return false;
    }
    @Override
    protected boolean supportsHavingClause(AbstractExpression havingClause) {
        boolean retVal =  true;
        // A null clause means there is no HAVING, which counts as supported; any actual HAVING
        // clause is recorded.
        if(null != havingClause ){
            retVal =  false;
            this.collected.getUnsupported().add(havingClause);
        }
        return retVal;
    }
    @Override
    protected boolean supportsOrderBy(ExpressionRef ref) {
        // Every ORDER BY reference is rejected and recorded, as is every join type below.
        this.collected.getUnsupported().add(ref);
        return false;
    }
    @Override
    protected boolean supportsJoinType(JoinSpec joinType) {
        this.collected.getUnsupported().add(joinType);
        return false;
    }
}
