package WelveVex;

/**
 * Connection property table of the enterprise hub edition ("enthubh"). It hands on to the table of
 * the other hub edition, MySqlPropertyDefinitions ("datahubh"), the closest one: the hub manages
 * proxy, logging and OAuth itself, so the same properties are shown.
 */
class MySqlConnectionProperties7 implements ConnectionPropertyProvider {

  @Override
  public String[] getPropertyDefinitions() {
    return new MySqlPropertyDefinitions().getPropertyDefinitions();
  }
}
