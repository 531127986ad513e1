/*
 * Holds lowercase string constants for operation keywords: create, alter and drop, the bulk
 * insert, update, upsert and delete forms, and multiple statements.
 */
package WelveVex;

public class OperationKeywords
{
  public static final String ALTER = "alter";
  public static final String BULK_DELETE = "bulkdelete";
  public static final String BULK_INSERT = "bulkinsert";
  public static final String BULK_UPDATE = "bulkupdate";
  public static final String BULK_UPSERT = "bulkupsert";
  public static final String CREATE = "create";
  public static final String DROP = "drop";
  public static final String MULTI_STATEMENTS = "multistatements";
}
