/*
 * Rewrites SQL that reads a fixed set of ASYS_ metadata views: convertName scans the text for each
 * known SELECT * FROM ASYS_... query and splices in whatever the subclass's replacementQuery
 * returns for it. The connection settings are kept for subclasses, and quoteAndJoin helps them
 * build quoted, comma-separated value lists.
 */
package WelveVex;

abstract class BaseMetadataQuery implements IdentifierConverter {
  protected static final String TABLES_QUERY = "SELECT * FROM ASYS_TABLES";
  
  protected static final String VIEWS_QUERY = "SELECT * FROM ASYS_VIEWS";
  
  protected static final String TABLE_COLUMNS_QUERY = "SELECT * FROM ASYS_TABLECOLUMNS";
  
  protected static final String VIEW_COLUMNS_QUERY = "SELECT * FROM ASYS_VIEWCOLUMNS";
  
  protected static final String PROCEDURES_QUERY = "SELECT * FROM ASYS_PROCEDURES";
  
  protected static final String FUNCTIONS_QUERY = "SELECT * FROM ASYS_FUNCTIONS";
  
  protected static final String PROCEDURE_PARAMETERS_QUERY = "SELECT * FROM ASYS_PROCEDUREPARAMETERS";
  
  protected static final String FUNCTION_PARAMETERS_QUERY = "SELECT * FROM ASYS_FUNCTIONPARAMETERS";
  
  protected static final String CONSTRAINTS_QUERY = "SELECT * FROM ASYS_CONSTRAINTS";
  
  protected static final String CHECK_CONSTRAINTS_QUERY = "SELECT * FROM ASYS_CHECKCONSTRAINTS";
  
  protected static final String CONSTRAINT_COLUMNS_QUERY = "SELECT * FROM ASYS_CONSTRAINTCOLUMNS";
  
  protected static final String FOREIGN_KEY_CONSTRAINTS_QUERY = "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS";
  
  protected static final String FOREIGN_KEYS_QUERY = "SELECT * FROM ASYS_FOREIGNKEYS";
  
  protected static final String VIEW_CONSTRAINTS_QUERY = "SELECT * FROM ASYS_VIEWCONSTRAINTS";
  
  protected static final String VIEW_CONSTRAINT_COLUMNS_QUERY = "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS";
  
  protected static final String VIEW_FOREIGN_KEYS_QUERY = "SELECT * FROM ASYS_VIEWFOREIGNKEYS";
  
  /**
   * Same texts as the constants above, in the order convertName tries them; a replacement that
   * contains a later entry's text is rewritten again on that later pass.
   */
  private static final String[] METADATA_QUERIES = new String[] {
      "SELECT * FROM ASYS_TABLES", "SELECT * FROM ASYS_VIEWS", "SELECT * FROM ASYS_TABLECOLUMNS", "SELECT * FROM ASYS_VIEWCOLUMNS", "SELECT * FROM ASYS_PROCEDURES", "SELECT * FROM ASYS_FUNCTIONS", "SELECT * FROM ASYS_PROCEDUREPARAMETERS", "SELECT * FROM ASYS_FUNCTIONPARAMETERS", "SELECT * FROM ASYS_CONSTRAINTS", "SELECT * FROM ASYS_CHECKCONSTRAINTS", 
      "SELECT * FROM ASYS_CONSTRAINTCOLUMNS", "SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", "SELECT * FROM ASYS_FOREIGNKEYS", "SELECT * FROM ASYS_VIEWCONSTRAINTS", "SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", "SELECT * FROM ASYS_VIEWFOREIGNKEYS" };
  
  protected CDataConnection settings;
  
  public BaseMetadataQuery(CDataConnection settings) {
    this.settings = settings;
  }
  
  @Override
  public String convertName(String sql) {
    for (int i = 0; i < METADATA_QUERIES.length; i++) {
      // The containment test ignores case; the substitution itself is done by StringUtil.replace
      // with the exact entry text.
      if (StringUtil.contains(sql, METADATA_QUERIES[i], true)) {
        String replacement = replacementQuery(METADATA_QUERIES[i]);
        sql = StringUtil.replace(sql, METADATA_QUERIES[i], replacement);
      } 
    } 
    return sql;
  }
  
  /**
   * Returns the SQL that stands in for the given metadata query text; convertName passes only
   * entries of METADATA_QUERIES.
   */
  protected abstract String replacementQuery(String query);
  
  /**
   * Wraps each value in single quotes and joins them with a comma and space, e.g. {"a", "b"} gives
   * 'a', 'b'; null or empty input gives null, not an empty string.
   */
  protected static String quoteAndJoin(String[] values) {
    if (values == null || values.length == 0)
      return null; 
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      if (stringBuilder.length() > 0)
        stringBuilder.append(", "); 
      stringBuilder.append("'").append(values[i]).append("'");
    } 
    return stringBuilder.toString();
  }
}
