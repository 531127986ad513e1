/*
 * Caches schema metadata for one connection: table entries grouped into one CachedTableSet per
 * table type, and procedure entries in a single ordered map whose completeness is tracked by
 * cacheState. The constructor creates a set for every key and value name reported by metaSource,
 * keyed in upper case. Callers add entries with addEntry, record how complete a type's data is
 * with setState, and read with getEntries, which returns null when the cache cannot answer so the
 * caller has to query the source. invalidate drops single entries or all procedures, and copy
 * builds a new cache from the same connection and settings.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class MetadataCache3 {
   /**
    * Fill state of the procedures map only; each table set carries its own state field.
    */
   private FillState cacheState;
   private SchemaDescriptor connection;
   private ValueQuad settings;
   private Map<String, Object> procedures;
   private Map<String, CachedTableSet> tables;
   private MetadataConnection metaSource;

   MetadataCache3(SchemaDescriptor connection, MetadataConnection metaSource, ValueQuad settings) {
      this.connection = connection;
      this.settings = settings;
      this.cacheState = FillState.Empty;
      // Both maps are synchronized wrappers; code that iterates them locks the map explicitly, as
      // synchronizedMap requires.
      this.procedures = Collections.synchronizedMap(new LinkedHashMap());
      this.tables = Collections.synchronizedMap(new LinkedHashMap());
      this.metaSource = metaSource;
      ColumnNames columnNames = metaSource.getColumnNames();
      String[] types = columnNames.getKeyNames();

      int i;
      for(i = 0; i < types.length; ++i) {
         // Keys are upper-cased so lookups such as "TABLE" and "VIEW" match regardless of the case
         // the source reports.
         this.tables.put(types[i].toUpperCase(), new CachedTableSet(types[i], this.settings));
      }

      // Value names get sets too; a name present in both lists ends up with the second set, which
      // replaces the first.
      types = columnNames.getValueNames();

      for(i = 0; i < types.length; ++i) {
         this.tables.put(types[i].toUpperCase(), new CachedTableSet(types[i], this.settings));
      }

   }

   // Returns null when the cache cannot answer the lookup completely.
   private static List<Object> collectEntries(FillState state, String name, Map entries) {
      ArrayList result = new ArrayList();
      if (name == null) {
         synchronized(entries) {
            Iterator iterator = entries.entrySet().iterator();

            while(iterator.hasNext()) {
               Entry entry = (Entry)iterator.next();
               result.add(entry.getValue());
            }
         }
      } else {
         String key = MetadataCache4.toUpperOrEmpty(name);
         if (entries.containsKey(key)) {
            result.add(entries.get(key));
         }
      }

      // Without a name the caller wants everything, which only a Full cache can promise. With a
      // name, a hit is returned in any state, but a miss is definite only when Full. E.g. state
      // Partial with "P1" absent gives null, while state Full gives an empty list.
      if (name == null && state != FillState.Full) {
         return null;
      } else if (result.size() == 0 && state != FillState.Full) {
         return null;
      } else {
         return result;
      }
   }

   public SchemaDescriptor getConnection() {
      return this.connection;
   }

   public void invalidate(MetadataType type, String name) {
      if (type == MetadataType.Tables) {
         // Table and view removals go to the matching type set and leave the procedure state
         // untouched; other metadata types are ignored.
         if (this.tables.containsKey("TABLE")) {
            this.tables.get("TABLE").remove(name);
         }
      } else if (type == MetadataType.Views) {
         if (this.tables.containsKey("VIEW")) {
            this.tables.get("VIEW").remove(name);
         }
      } else if (type == MetadataType.Procedures) {
         Map copy;
         if (name != null) {
            name = MetadataCache4.toUpperOrEmpty(name);
            // The removal is made on a copy that then replaces the field, and the state drops to
            // Partial because the cache no longer holds every procedure.
            copy = MetadataCache4.synchronizedCopy(this.procedures);
            copy.remove(name);
            this.procedures = copy;
            this.cacheState = FillState.Partial;
         } else {
            // A null name clears every procedure and resets the state to Empty.
            this.procedures = Collections.synchronizedMap(new LinkedHashMap());
            this.cacheState = FillState.Empty;
         }
      }

   }

   public void setState(MetadataType type, FillState state, String[] tableTypes) {
      Iterator iterator;
      CachedTableSet store;
      if (type == MetadataType.Tables) {
         iterator = this.getTablesFor(tableTypes).iterator();

         while(iterator.hasNext()) {
            store = (CachedTableSet)iterator.next();
            // A set that is already Full is never downgraded, so a later partial load cannot make
            // a complete set look incomplete.
            if (store.state != FillState.Full) {
               store.state = state;
            }
         }
      } else if (type == MetadataType.Procedures && this.cacheState != FillState.Full) {
         this.cacheState = state;
      }

   }

   public void addEntry(MetadataType type, String name, Object entry) {
      String key;
      CachedTableSet store;
      if (type == MetadataType.Tables) {
         store = null;
         key = ((TableInfo2)entry).getTableType();
         // Entries without a table type are filed under "TABLE".
         if (key == null) {
            key = "TABLE";
         } else {
            key = key.toUpperCase();
         }

         // Table entries must carry a type for which the constructor created a set.
         if (this.tables.containsKey(key)) {
            store = this.tables.get(key);
         } else {
            assert false;
         }

         store.put(name, entry);
      } else if (type == MetadataType.Procedures) {
         key = MetadataCache4.toUpperOrEmpty(name);
         // With the constructor's LinkedHashMap, removing before putting moves an existing key to
         // the end of the iteration order, so the newest entry is listed last.
         if (this.procedures.containsKey(key)) {
            this.procedures.remove(key);
            this.procedures.put(key, entry);
         } else {
            this.procedures.put(key, entry);
         }
      }

   }

   public List<Object> getEntries(MetadataType type, String name, String[] tableTypes) {
      if (type == MetadataType.Procedures) {
         return this.getProcedureEntries(name);
      } else {
         return type == MetadataType.Tables ? this.getTableEntries(name, tableTypes) : null;
      }
   }

   private List<CachedTableSet> getTablesFor(String[] tableTypes) {
      ArrayList result = new ArrayList();
      // Null tableTypes or a null first element selects every set; named types that have no set
      // are skipped.
      if (tableTypes != null && tableTypes[0] != null) {
         for(int i = 0; i < tableTypes.length; ++i) {
            String key = tableTypes[i].toUpperCase();
            if (this.tables.containsKey(key)) {
               result.add(this.tables.get(key));
            }
         }
      } else {
         synchronized(this.tables) {
            Iterator iterator = this.tables.entrySet().iterator();

            while(iterator.hasNext()) {
               Entry entry = (Entry)iterator.next();
               result.add((CachedTableSet)entry.getValue());
            }
         }
      }

      return result;
   }

   private List<Object> getProcedureEntries(String name) {
      return collectEntries(this.cacheState, name, this.procedures);
   }

   private List<Object> getTableEntries(String name, String[] tableTypes) {
      ArrayList result = new ArrayList();
      ArrayList keys = new ArrayList();
      int i;
      // Null tableTypes means all types; type names without a set are skipped in the loop below.
      if (tableTypes == null) {
         synchronized(this.tables) {
            Iterator iterator = this.tables.entrySet().iterator();

            while(iterator.hasNext()) {
               Entry entry = (Entry)iterator.next();
               keys.add((String)entry.getKey());
            }
         }
      } else {
         for(i = 0; i < tableTypes.length; ++i) {
            keys.add(tableTypes[i].toUpperCase());
         }
      }

      for(i = 0; i < keys.size(); ++i) {
         String key = (String)keys.get(i);
         if (this.tables.containsKey(key)) {
            // A null from any set means that set cannot answer, so the whole lookup returns null
            // rather than a partial list.
            List entries = this.tables.get(key).get(name);
            if (entries == null) {
               return null;
            }

            result.addAll(entries);
         }
      }

      return result;
   }

   public MetadataCache3 copy() {
      // The constructor builds fresh table sets, which are then replaced by copies of this cache's
      // maps, along with its state.
      MetadataCache3 copy = new MetadataCache3(this.connection, this.metaSource, this.settings);
      copy.tables = MetadataCache4.synchronizedCopy(this.tables);
      copy.cacheState = this.cacheState;
      copy.procedures = MetadataCache4.synchronizedCopy(this.procedures);
      return copy;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // The clone is built by copy rather than by super.clone.
      return this.copy();
   }
}
