/*
 * Maps metadata request descriptions to plain Object instances used as locks. resolveValue turns a
 * type name plus catalog, schema and prefix into a string key, and cachedValue returns the object
 * stored under that key, creating it on a miss. clear empties the table, so later requests get new
 * objects. ROOT requests and resolveAlias bypass the table and return single objects kept in
 * fields.
 */
package WelveVex;

import java.util.Hashtable;

class MetadataCache extends ReferenceCounted
{
 private Hashtable<String,Object> cache;
 /**
  * Created on the first resolveAlias call and returned for every alias request, whatever the
  * arguments.
  */
 private Object staticMarker;
 private Object rootMarker;
 private String defaultCatalog;
 private String defaultSchema;
 private MetadataOptions options;

 /**
  * The locks of a connection: which kinds share one lock follows its cache settings, and a
  * missing catalog or schema falls back to the connection's own.
  */
 public MetadataCache(ProviderConnection connection)
 {
  this(MetadataCacheContext.createMetadataOptions(connection),connection.getCatalog(),connection.getSchema());
 }

 public MetadataCache(MetadataOptions options_,String defaultCatalog_,String defaultSchema_)
 {
  options=options_;
  rootMarker=new Object();
  defaultCatalog=defaultCatalog_;
  defaultSchema=defaultSchema_;
  cache=new Hashtable<String,Object>();
 }

 @Override
 public Object resolveValue(String type,String catalog,String schema,String prefix) throws Exception
 {
  String keyCatalog=catalog;
  String keySchema=schema;
  String keyPrefix=prefix;

  // Type names are matched case-sensitively, and ROOT never touches the table, so clear does not
  // replace the root object.
  if("ROOT".equals(type))
  {
   return rootMarker;
  }
  else if("CATALOG".equals(type))
  {
   // CATALOG keys drop all three parts, so every catalog request shares one lock regardless of
   // options.
   keyPrefix=null;
   keySchema=null;
   keyCatalog=null;
  }
  else if("SCHEMA".equals(type))
  {
   // Each kind kept in the metadata cache has one lock for the whole type; otherwise a null catalog or schema falls
   // back to the default.
   if(options.schemas)
   {
    keyPrefix=null;
    keySchema=null;
    keyCatalog=null;
   }
   else
   {
    keyCatalog=catalog !=null ? catalog : defaultCatalog;
    keyPrefix=null;
    keySchema=null;
   }
  }
  else if("TABLE".equals(type))
  {
   if(options.tables)
   {
    keyPrefix=null;
    keySchema=null;
    keyCatalog=null;
   }
   else
   {
    keyCatalog=catalog !=null ? catalog : defaultCatalog;
    keySchema=schema !=null ? schema : defaultSchema;
    keyPrefix=null;
   }
  }
  else if("PROCEDURE".equals(type))
  {
   if(options.procedures)
   {
    keyPrefix=null;
    keySchema=null;
    keyCatalog=null;
   }
   else
   {
    keyCatalog=catalog !=null ? catalog : defaultCatalog;
    keySchema=schema !=null ? schema : defaultSchema;
    keyPrefix=null;
   }
  }
  else if("COLUMNS".equals(type))
  {
   if(options.columns)
   {
    keyPrefix=null;
    keySchema=null;
    keyCatalog=null;
   }
   else
   {
    keyCatalog=catalog !=null ? catalog : defaultCatalog;
    keySchema=schema !=null ? schema : defaultSchema;
    keyPrefix=prefix;
   }
  }
  else if("PARAMETERS".equals(type))
  {
   if(options.procedureParams)
   {
    keyPrefix=null;
    keySchema=null;
    keyCatalog=null;
   }
   else
   {
    keyCatalog=catalog !=null ? catalog : defaultCatalog;
    keySchema=schema !=null ? schema : defaultSchema;
    keyPrefix=prefix;
   }
  }
  else if("INDEXES".equals(type))
  {
   if(options.indexes)
   {
    keyPrefix=null;
    keySchema=null;
    keyCatalog=null;
   }
   else
   {
    // Unlike TABLE and PROCEDURE, this branch leaves the caller's prefix in the key.
    keyCatalog=catalog !=null ? catalog : defaultCatalog;
    keySchema=schema !=null ? schema : defaultSchema;
   }
  }
  else
  {
   // Any other type name, including null or a differently cased one such as "table", ends here.
   throw new DatabaseException("DbMetadataStorage","The Object type '{0}' is not supported!");
  }
  // The key is uppercased in buildKey, so names that differ only in case share one lock.
  String key=buildKey(type,keyCatalog,keySchema,keyPrefix);
  return cachedValue(key);
 }

 @Override
 public Object resolveAlias(String type,String unmatchedFilters,String encodedResultName,String catalog)
 {
  if(staticMarker==null)
  {
   staticMarker=new Object();
  }
  return staticMarker;
 }

 /**
  * Drops all the locks handed out, so that later callers get new ones.
  */
 public void clear()
 {
  // Uses the same monitor as the creation block in cachedValue, so a clear cannot land between its
  // second lookup and its put.
  synchronized(cache)
  {
   cache.clear();
  }
 }

 /**
  * The unsynchronized get serves the common hit; on a miss, the second get under the lock makes
  * two racing threads end up with the same object instead of each storing its own.
  */
 private Object cachedValue(String key)
 {
  Object value=cache.get(key);
  if(value==null)
  {
   synchronized(cache)
   {
    value=cache.get(key);
    if(value==null)
    {
     value=new Object();
     cache.put(key,value);
    }
   }
  }
  return value;
 }

 /**
  * Appends each of the four parts followed by a NUL character, leaving null or empty parts blank,
  * then uppercases. Example: TABLE, "db", "dbo" and no prefix give TABLE, NUL, DB, NUL, DBO, NUL,
  * NUL, so null and empty parts produce the same key.
  */
 private String buildKey(String type,String catalog,String schema,String prefix)
 {
  StringBuilder sb=new StringBuilder();
  if(!StringUtils2.isEmpty(type))
  {
   sb.append(type);
  }
  sb.append("\0");
  if(!StringUtils2.isEmpty(catalog))
  {
   sb.append(catalog);
  }
  sb.append("\0");
  if(!StringUtils2.isEmpty(schema))
  {
   sb.append(schema);
  }
  sb.append("\0");
  if(!StringUtils2.isEmpty(prefix))
  {
   sb.append(prefix);
  }
  sb.append("\0");
  return sb.toString().toUpperCase();
 }
}
