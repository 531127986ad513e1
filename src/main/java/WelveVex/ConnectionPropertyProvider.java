package WelveVex;

/**
 * Supplies a connection property table as one flat String array; each property takes a fixed-width
 * row of consecutive entries, starting with its name.
 */
interface ConnectionPropertyProvider {
  String[] getPropertyDefinitions();
}
