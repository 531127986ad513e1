package WelveVex;

/**
 * Sends its statement to the source as it is written: the statement is prepared on the
 * connection's factory and run there, with none of the engine's own query paths.
 */
class PassthroughStatement extends BaseStatement2 {

  @Override
  protected ResultSet2 executeQuery() throws Exception {
    ConnectionFacade facade = getFactory();
    preparedStatement = createStatement(facade, new Binding(query, 1));
    return facade.executeStatement(preparedStatement, parameters, flags);
  }
}
