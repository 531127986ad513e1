package WelveVex;

import java.util.List;

/**
 * A schema of a catalog. Its name is the catalog and its description the schema, so it can be
 * read both ways: getName and getCatalog give the catalog, getDescription and getSchema the
 * schema. Extra attributes are kept as a flat list of name/value pairs.
 */
public class Schema
{
  private final String catalog;
  private final String schema;
  private final List<String> extraInfo;

  public Schema(String catalog, String schema, List options)
  {
    this.catalog = catalog;
    this.schema = schema;
    this.extraInfo = options;
  }

  public String getName() { return catalog; }
  public String getCatalog() { return catalog; }
  public String getDescription() { return schema; }
  public String getSchema() { return schema; }
  public List<String> getExtraInfo() { return extraInfo; }
}
