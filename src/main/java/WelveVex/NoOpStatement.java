/*
 * Accepts a query without running it against the data source. A USE statement removes its database
 * name from a directory provider, and other queries are logged as ignored. It always returns an
 * update result with a count of 0.
 */
package WelveVex;

class NoOpStatement extends BaseStatement2 {
  @Override
  protected ResultSet2 executeQuery() throws Exception {
    ConnectionFacade facade = getFactory();
    if (facade instanceof DirectoryProvider) {
      try {
        UseStatement2 useStatement = this.query.asUse();
        if (useStatement != null)
          ((DirectoryProvider) facade).remove(useStatement.getDatabaseName());
      } catch (ParameterException e) {
        this.connectionProperties.logEvent("Query Ignored: \"" + this.query.getSql() + "\". " +
            ErrorCodeException.messageOf(e), 0, "SQL ", "Messag");
      }
    } else {
      this.connectionProperties.logEvent("Query Ignored: \"" + this.query.getSql() + "\". ", 0, "SQL ", "Messag");
    }

    return new UpdateResult(this.connection, null).fetchCount(0).getResultSet();
  }
}
