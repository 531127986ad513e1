package WelveVex;

/**
 * Which kinds of metadata a connection keeps in its metadata cache, one flag a kind, as the cache
 * settings of the connection name them (Catalogs, Schemas, Tables, Views, Columns, Procedures,
 * SPParameters, Indexes).
 */
class MetadataOptions
{
  public boolean catalogs = false;
  public boolean schemas = false;
  public boolean tables = false;
  public boolean views = false;
  public boolean columns = false;
  public boolean procedures = false;
  public boolean procedureParams = false;
  public boolean indexes = false;
}
