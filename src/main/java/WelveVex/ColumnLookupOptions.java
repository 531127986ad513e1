package WelveVex;

/**
 * Plain flag holder: the first three flags default to true and the last two to false. The four
 * flags after them (case-sensitive names, strict lookup, cached metadata, verbose output) are off
 * unless set; schema-only queries (SchemaQuery) set them explicitly.
 */
class ColumnLookupOptions
{
  public boolean expandSchemas = true;
  public boolean includeSystem = true;
  public boolean includeHidden = true;
  public boolean showApiColumns = false;
  public boolean literal = false;
  public boolean caseSensitive;
  public boolean strict;
  public boolean useCache;
  public boolean verbose;
}
