package WelveVex;

/**
 * Options of a metadata lookup (tables, views, keys, indexes, procedures and their parameters).
 * The catalog, schema and object names are patterns unless literal is set.
 */
class MetadataLookupOptions
{
  /** True if a lookup without a catalog or schema goes over each catalog and schema in turn. */
  public boolean expandSchemas = true;
  /** True if system tables and procedures are kept. */
  public boolean includeSystem = true;
  /** True if the result is sorted. */
  public boolean sort = false;
  /** True if the names are taken as they are, not as patterns. */
  public boolean literal = false;
  /** True if the BrowsableSchemas setting limits the schemas that are looked in. */
  public boolean useBrowsableSchemas = true;
  /** True if hidden columns are kept. */
  public boolean includeHidden = true;
  /** True if InOut procedure parameters are kept. */
  public boolean includeInOut = true;
  /** True if the return value of a procedure is kept among its parameters. */
  public boolean includeResult = false;
}
