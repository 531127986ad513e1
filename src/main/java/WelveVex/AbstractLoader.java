/*
 * Base for RowFetcher loaders. The constructor stores the resolver, record store, target and
 * option table, and takes the resolver's config as storage. Subclasses supply execute and query.
 * resolveTarget turns the target into a Visitable2.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.List;

abstract class AbstractLoader
  implements RowFetcher
{
  protected CDataConnection storage;
  protected SchemaResolver source;
  protected RecordStore session;
  protected Object target;
  protected Hashtable options;
  
  protected AbstractLoader(SchemaResolver source, RecordStore s, Object exec, Hashtable parameters)
  {
    session = s;
    target = exec;
    options = parameters;
    this.source = source;
    // storage keeps the object getConfig returned at construction and is not re-read later.
    storage = this.source.getConfig();
  }
  
  @Override
  public abstract void execute()
    throws Exception;
  
  @Override
  public abstract List<MetadataTable> query()
    throws Exception;
  
  public CDataConnection getStorage()
  {
    return storage;
  }
  
  /**
   * A string target names a registered function class and is instantiated; a Visitable2 target
   * is returned as is; any other target yields null.
   */
  protected Visitable2 resolveTarget()
    throws Exception
  {
    Visitable2 ret = null;
    if ((target instanceof String))
    {
      // An unregistered name or a null registry leaves ret null instead of throwing.
      if ((ConnectionFactory.functionClasses != null) && (ConnectionFactory.functionClasses.containsKey((String)target))) {
        ret = (Visitable2)Util.newInstance(ConnectionFactory.functionClasses.get((String)target));
      }
    }
    else if ((target instanceof Visitable2)) { ret = (Visitable2)target; }
    return ret;
  }
}
