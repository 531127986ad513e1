package WelveVex;

import java.util.List;

/**
 * Reads the info block of a script (its attr elements) through the script resolver.
 */
public class ScriptLoader extends SchemaResolver {

  public ScriptLoader(SessionContext connection, ConnectionFacade dataAccess) {
    super(connection, dataAccess);
  }

  /**
   * The info rows of the named script, one per attr element, or null when no such script exists.
   * The script is looked up in the name catalog and the engine sources, and among the embedded
   * scripts too when includeEmbedded is set.
   */
  public List<MetadataTable> loadElements(String name, boolean includeEmbedded) throws Exception {
    int flags = FLAG_DEFAULT | FLAG_META;
    if (includeEmbedded) {
      flags |= FLAG_EMBEDDED;
    }
    DnsSettings settings = findObjectWithFlags(name, flags);
    return (settings == null) ? null : getObjectInfo(settings);
  }
}
