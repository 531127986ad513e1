/*
 * Resolves a bit set of query options from base flags, a one-call override and connection
 * settings. enable, disable and enableSecondary set the override from baseFlags, and resolveFlags
 * consumes it, so one of them must be called just before resolveFlags.
 */
package WelveVex;

class QueryFlags
{
  public static int FLAG_NONE = 0;
  public static int FLAG_ENABLED = 1;
  public static int FLAG_SECONDARY = 2;
  public static int FLAG_CLIENT_PAGING = 4;
  public static QueryFlags ENABLED = new QueryFlags(FLAG_ENABLED);
  public static QueryFlags NONE = new QueryFlags(FLAG_NONE);
  public static QueryFlags SECONDARY = new QueryFlags(FLAG_SECONDARY);
  private int baseFlags;
  private int flags;
  
  public QueryFlags(int baseFlags)
  {
    this.baseFlags = baseFlags;
    flags = baseFlags;
  }
  
  protected QueryFlags()
  {
    this(FLAG_NONE);
  }
  
  public int resolveFlags(ConnectionProperties props, DataMetadata meta)
  {
    QueryType qt = meta.getPayload().getType();
    int ret = flags;
    // Only a value of exactly FLAG_ENABLED is checked. ANDing with FLAG_NONE clears every bit when
    // MaxThreads is 1 or less (default 5), a test file property is set, or the query is neither
    // SELECT nor GETDELETED.
    if (flags == FLAG_ENABLED) {
      if ((getIntProperty(props.getProperty("MaxThreads"), 5) <= 1) || (!StringUtils2.isNullOrEmpty(props.getProperty("HTTPTestFile"))) || (!StringUtils2.isNullOrEmpty(props.getProperty("GenerateHTTPTestFile"))) || ((qt != QueryType.SELECT) && (qt != QueryType.GETDELETED))) {
        ret &= FLAG_NONE;
      }
    }
    if (((props instanceof DriverConnection)) && (((DriverConnection)props).getBoolean(ConnectorProperty.ClientPagingMode)))
    {
      Query q = meta.getPayload().asSelect();
      // Client paging is added only when the query has no positive page size.
      if ((q != null) && (q.getPageSize() <= 0)) {
        ret |= FLAG_CLIENT_PAGING;
      }
    }
    // The override applies to a single resolution only.
    flags = baseFlags;
    return ret;
  }
  
  protected void enable()
  {
    flags = (baseFlags | FLAG_ENABLED);
  }
  
  protected void disable()
  {
    flags = (baseFlags & ~1);
  }
  
  protected void enableSecondary()
  {
    flags = (baseFlags | FLAG_SECONDARY);
  }
  
  /**
   * name holds the property's text; input that fails to parse falls back to defaultValue.
   */
  protected static int getIntProperty(String name, int defaultValue)
  {
    try
    {
      return StringUtils2.toInt(name, defaultValue);
    }
    catch (Exception ex) {}
    return defaultValue;
  }
  
  protected static boolean getBooleanProperty(String name, boolean defaultValue)
  {
    try
    {
      return StringUtils2.toBoolean(name, defaultValue);
    }
    catch (Exception ex) {}
    return defaultValue;
  }
}
