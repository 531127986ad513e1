package WelveVex;

public interface StatementExecutor2 
{
  /**
   * Runs with the given reader and column stream.
   */
  void execute(ColumnMetadataReader rowFetche, TableReference columnStream) 
    throws Exception; 
}
