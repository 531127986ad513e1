package WelveVex;

/**
 * Creates the store behind one named token location of a connection: a location starting with
 * memory:// is held in memory, shared by every connection that names the same location; any other
 * location is a file, guarded by a sibling ".lock" file.
 */
class PropertyStoreFactory
{
  public static final String MEMORY_PREFIX = "memory://";

  /**
   * The store for the location given under the name (for example "oauth" or "credentials") in the
   * connection's properties.
   */
  public PropertyStore2 create(ConnectionProperties properties, String name, String location)
    throws Exception
  {
    if (StringUtils2.isNullOrEmpty(location)) {
      throw new DatabaseException("ConnectionException", "No location is given for the '" + name + "' token store.");
    }
    if (StringUtils2.startsWith(location, MEMORY_PREFIX, true)) {
      return PropertyStore.getInstance(location);
    }
    return new FileLockStore(location);
  }
}
