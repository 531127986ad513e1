package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The cached tables of one table type of a schema, by upper-cased name in the order they were
 * added, with the fill state that decides whether a miss is final.
 */
class CachedTableSet {
   public FillState state;
   private String tableType;
   private ValueQuad settings;
   private Map<String, Object> entries;

   CachedTableSet(String tableType, ValueQuad settings) {
      this.tableType = tableType;
      this.settings = settings;
      this.state = FillState.Empty;
      this.entries = Collections.synchronizedMap(new LinkedHashMap());
   }

   /**
    * Adds or replaces a table; a replaced table moves to the end of the order.
    */
   public void put(String name, Object entry) {
      String key = MetadataCache4.toUpperOrEmpty(name);
      synchronized(this.entries) {
         this.entries.remove(key);
         this.entries.put(key, entry);
      }
   }

   /**
    * The named table, or all tables for a null name; null when the store cannot answer the lookup
    * completely: a listing or a miss while the store is not Full.
    */
   public List<Object> get(String name) {
      ArrayList<Object> result = new ArrayList<Object>();
      if (name == null) {
         synchronized(this.entries) {
            Iterator iterator = this.entries.entrySet().iterator();

            while(iterator.hasNext()) {
               result.add(((Entry)iterator.next()).getValue());
            }
         }
      } else {
         Object entry = this.entries.get(MetadataCache4.toUpperOrEmpty(name));
         if (entry != null) {
            result.add(entry);
         }
      }

      if (this.state != FillState.Full && (name == null || result.size() == 0)) {
         return null;
      }
      return result;
   }

   /**
    * Drops the named table, and the state falls to Partial; a null name drops every table and the
    * state falls to Empty. The map is replaced with a copy, so readers holding the old one are not
    * affected.
    */
   public void remove(String name) {
      if (name != null) {
         Map copy = MetadataCache4.synchronizedCopy(this.entries);
         copy.remove(MetadataCache4.toUpperOrEmpty(name));
         this.entries = copy;
         this.state = FillState.Partial;
      } else {
         this.entries = Collections.synchronizedMap(new LinkedHashMap());
         this.state = FillState.Empty;
      }
   }
}
