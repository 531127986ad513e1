package WelveVex;

/**
 * Builds the SQL dialect a connection uses when neither its settings nor the Dialect option name
 * one.
 */
public final class DialectFactory {

  private DialectFactory() {
  }

  /**
   * The general dialect: it recognizes the comparison operators configured in
   * SQLDialectCustomCompareOp, as CacheReplicator's queries do.
   */
  public static SqlDialect createDefault() {
    return new CustomCompareFinder();
  }
}
