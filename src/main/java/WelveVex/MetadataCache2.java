/*
 * Caches connection-level metadata as one MetadataCache3 per schema, keyed by the upper-cased
 * schema name in a synchronized, insertion-ordered map. setMetadata fills the cache, and
 * getMetadata answers from it or returns null to signal a miss. invalidate and the update methods
 * clear or re-mark entries, passing other metadata types on to the per-schema caches. The state
 * field records whether the schema list itself is complete, and that decides whether an absent
 * schema reads as empty or as unknown.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
* Cache for metadata at the connection level.
*
*/
class MetadataCache2 {
  private Map<String, MetadataCache3> schemas;
  private Catalog connection;
  private CDataConnection properties;
  private ValueQuad options;

   /**
    * Completeness of the schema list. It is Empty at construction and after a full invalidate, and
    * Partial after one schema is dropped. Only Full lets getMetadata treat an absent schema as a
    * real, empty answer.
    */
   public FillState state;
    
  public MetadataCache2(Catalog connection, CDataConnection properties, ValueQuad options) {
    this.connection = connection;    
    this.options = options;
    this.properties = properties; 

    state = FillState.Empty;    
    schemas =  Collections.synchronizedMap(new LinkedHashMap<String, MetadataCache3>());
  }  

  public Catalog getConnection() {
    return this.connection;
  }  

  public void invalidate(MetadataType type, String schemaName, String key) {
    if (type == MetadataType.Schemas) {
      if (schemaName == null) {
        // A null name drops every schema by swapping in a new empty map, and the schema list is
        // then known to be Empty.
        schemas = Collections.synchronizedMap(new LinkedHashMap<String, MetadataCache3>());  
        state = FillState.Empty;          
      } else {
        schemaName = MetadataCache4.toUpperOrEmpty(schemaName);
        if (schemas.containsKey(schemaName)) {
          // The removal is made on a copy that then replaces the field, so code still holding the
          // old map sees it unchanged. State falls to Partial because the remaining list may no
          // longer be whole.
          Map<String, MetadataCache3> copy = MetadataCache4.synchronizedCopy(schemas);
          copy.remove(schemaName);
          schemas = copy;  
          state = FillState.Partial;          
        }
      }  
    } else {
      if (schemaName == null) {
        List<MetadataCache3> values = snapshotSchemas();
        for (MetadataCache3 schema : values) {
          schema.invalidate(type, key);
        }
      } else {        
        MetadataCache3 schema = this.getSchema(schemaName);
        if (schema != null)
          schema.invalidate(type, key);
      }
    }
  }
  
  public MetadataCache3 getSchema(String schemaName) {   
    schemaName = MetadataCache4.toUpperOrEmpty(schemaName);
    MetadataCache3 schema = null;
    if (schemas.containsKey(schemaName))  
      schema = schemas.get(schemaName);       
 
    return schema;
  }

  private List<MetadataCache3> snapshotSchemas(){
    List<MetadataCache3> result = new ArrayList<MetadataCache3>();
    // Iterating a Collections.synchronizedMap view must happen while holding the map's own lock.
    // Copying the values out lets callers loop without holding it.
    synchronized(schemas) {
      Iterator<Map.Entry<String,MetadataCache3>> entries = schemas.entrySet().iterator();   
      while (entries.hasNext()) { 
        Map.Entry<String,MetadataCache3> entry = entries.next();
        result.add(entry.getValue());
      } 
    }
    return result;
  }

  public void updateTables(String schema, String[] keys, FillState state) {
    updateState(MetadataType.Tables, state, schema, keys);
  }

  public void updateProcedures(String schema, FillState state) {
    updateState(MetadataType.Procedures, state, schema, null);
  }

  public void setMetadata(MetadataType type, String schemaName, String key, Object value) {
    if (type == MetadataType.Schemas) {
      String schemaKey = MetadataCache4.toUpperOrEmpty(key);
      if (!schemas.containsKey(schemaKey)) {
        schemas.put(schemaKey, new MetadataCache3((SchemaDescriptor)value, (MetadataConnection) this.properties, this.options));
      } else {
        // Remove then put, rather than a plain put, moves a re-added schema to the end of the
        // LinkedHashMap's iteration order and gives it a new MetadataCache3 built from the
        // descriptor.
        schemas.remove(schemaKey);
        schemas.put(schemaKey, new MetadataCache3((SchemaDescriptor)value, (MetadataConnection) this.properties, this.options));
      }      
    } else {
      MetadataCache3 schema = null;
      String schemaKey = MetadataCache4.toUpperOrEmpty(schemaName);      
      if (schemas.containsKey(schemaKey)) 
        schema = schemas.get(schemaKey);        
      else {
        // Metadata for an unseen schema creates its cache on demand. The descriptor names the
        // connection's catalog, or null without a connection, and keeps the schema name as given
        // rather than upper-cased.
        String catalog = connection == null ? null : connection.getName();
        SchemaDescriptor schemaObj = new SchemaDescriptor(catalog, schemaName, null);
        schema = new MetadataCache3(schemaObj, (MetadataConnection) this.properties, this.options);
        schemas.put(schemaKey, schema);
      }
      
      schema.addEntry(type, key, value);        
    }           
  }  

  public List<Object> getMetadata(MetadataType type, String schemaName, String key, String[] keys) {
    List<MetadataCache3> schemaList = new ArrayList<MetadataCache3>();

    if (schemaName == null) {
      schemaList.addAll(snapshotSchemas());
    } else {
      MetadataCache3 schema = this.getSchema(schemaName);
      if (schema != null)
        schemaList.add(schema);
    }    

    if (MetadataType.Schemas == type) {      
      // A null return means a cache miss. Listing all schemas, or asking for a named schema that
      // isn't cached, is only answered when the list is Full, and in that case the missing schema
      // yields an empty list.
      if (schemaName == null && this.state != FillState.Full) 
        return null;
      if (schemaList.size() == 0 && this.state != FillState.Full) 
        return null;        

      List<Object> schemas = new ArrayList<Object>();
      for (MetadataCache3 schemaGroup: schemaList)
        schemas.add(schemaGroup.getConnection());     
      
      return schemas;        
    }
    else {
      // Tables skip the completeness check when options.first is Full. For example, with state
      // Partial an uncached schema gives an empty list here instead of null.
      if (this.options.first != FillState.Full || type != MetadataType.Tables) {
        if (schemaName == null && this.state != FillState.Full) 
          return null;
        if (schemaList.size() == 0 && this.state != FillState.Full) 
          return null;
      }      

      List<Object> entries = new ArrayList<Object>();
      for (MetadataCache3 schemaGroup: schemaList) {
        List<Object> schemaEntries = schemaGroup.getEntries(type, key, keys);
        // If any one schema has no cached entries for this request, the whole answer becomes a
        // miss, so a partial result is never returned.
        if (schemaEntries == null) 
          return null;  
        
        entries.addAll(schemaEntries);
      }

      return entries;
    }    
  }   

  public MetadataCache2 copy() {
    MetadataCache2 copy = new MetadataCache2(this.connection, this.properties, this.options);    
    copy.state = this.state; 
    copy.schemas = MetadataCache4.synchronizedCopy(this.schemas);

    return copy;
  }  

  private void updateState(MetadataType type, FillState state, String schemaName, String[] keys) {
    // A null schema name applies the new fill state to every cached schema, while a named schema
    // that isn't cached is ignored.
    if (schemaName == null) {
      List<MetadataCache3> values = snapshotSchemas();       
      for (MetadataCache3 schema : values) {
        schema.setState(type, state, keys);
      }
    }else {        
      MetadataCache3 schema = this.getSchema(schemaName);      
      if (schema != null)  
        schema.setState(type, state, keys);
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException{
    return copy();
  }
}
