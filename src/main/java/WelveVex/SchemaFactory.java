package WelveVex;

/**
 * Creates schemas according to specified connection settings.
 *
 */
class SchemaFactory {
  public static final int VERSION = 1;

  public static final int REVISION = 1;

  /**
   * Returns a caching metadata store when the cachemetadata property is true,
   * otherwise an in-memory one.
   *
   * @throws Exception
   */
  public AbstractMetadata createSchema(Connection2 connection) throws Exception {
    AbstractMetadata schema;

    // A missing or unparsable cachemetadata value means false, so the in-memory store is used.
    boolean cacheFiles = StringUtil2.parseBoolean(connection.quoteIdentifier("cachemetadata"), false);
    if (cacheFiles) {
      // The prefix is passed on unchecked and may be empty.
      String cachePrefix = connection.quoteIdentifier("SchemaCachePrefix");
      schema = new CachingConnection(new DbMetadataStorage(connection, cachePrefix), connection);
    }
    else {
      schema = new MemoryMetadataStorage(connection);
    }
    return schema;
  }
}
