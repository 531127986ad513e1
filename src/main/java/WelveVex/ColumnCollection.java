package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of metadata items (columns, tables, catalogs, procedures, keys, properties) with
 * lookups by index and by name, local filtering by wildcard patterns and sorting. The subclasses
 * say how an item is named, which value a filter reads from it and how two items compare.
 *
 * The subclasses name these hooks differently. Each name of a hook hands on to the next one, so
 * whichever name a subclass overrides is the one used:
 * procedureKeyObject, tableNameOf, nameOf, itemName, getColumnName give the name of an item;
 * columnValueObject, valueOf, getNameForKey, getColumnNameWithExtra give the value of a field;
 * matchesFilterObject and matches test an item against a filter.
 */
public abstract class ColumnCollection implements Comparator<Object> {
   protected List<Object> items = new ArrayList<Object>();

   public ColumnCollection(Object[] items) {
      if(items != null) {
         Collections.addAll(this.items, items);
      }
   }

   public ColumnCollection(Object item) {
      if(item != null) {
         this.items.add(item);
      }
   }

   // ------------------------------------------------------------------ size and items

   public int size() {
      return this.items.size();
   }

   public int count() {
      return this.items.size();
   }

   public int getCount() {
      return this.items.size();
   }

   /**
    * The item at the index; a bad index raises the error of throwIndexOutOfRange.
    */
   public Object getItem(int index) throws DatabaseException {
      if(index < 0 || index >= this.items.size()) {
         this.throwIndexOutOfRange(index);
         return null;
      }
      return this.items.get(index);
   }

   /**
    * The first item whose name matches, ignoring case; an unknown name raises the error of
    * throwKeyNotFound.
    */
   public Object getByName(String name) throws DatabaseException {
      int index = this.indexOf(name);
      if(index < 0) {
         this.throwKeyNotFound(name);
         return null;
      }
      return this.items.get(index);
   }

   public Object itemAt(int index) throws DatabaseException {
      return this.getItem(index);
   }

   public Object itemByName(String name) throws DatabaseException {
      return this.getByName(name);
   }

   /**
    * The index of the first item whose name matches, ignoring case, or -1.
    */
   public int indexOf(String name) {
      for(int i = 0; i < this.items.size(); ++i) {
         String key = this.procedureKeyObject(this.items.get(i));
         if(key == null ? name == null : key.equalsIgnoreCase(name)) {
            return i;
         }
      }
      return -1;
   }

   public void add(Object item) {
      this.items.add(item);
   }

   public void addAll(Object[] items) {
      if(items != null) {
         Collections.addAll(this.items, items);
      }
   }

   public void set(int index, Object item) {
      this.items.set(index, item);
   }

   public Object[] toArray() {
      return this.items.toArray();
   }

   /**
    * A copy of the items in their current order.
    */
   public List toList() {
      return new ArrayList<Object>(this.items);
   }

   /**
    * Sorts the items in the order of compare; items that compare equal keep their order.
    */
   public void sort() {
      Collections.sort(this.items, this);
   }

   // ------------------------------------------------------------------ filters

   /**
    * Removes the items that fail any of the filters.
    */
   public void applyFilters(List<WildcardPattern> filters) {
      if(filters == null || filters.isEmpty()) {
         return;
      }
      for(Iterator<Object> it = this.items.iterator(); it.hasNext(); ) {
         Object item = it.next();
         for(WildcardPattern filter : filters) {
            if(filter != null && !this.matchesFilterObject(item, filter.kind, filter.text, filter.escapeText)) {
               it.remove();
               break;
            }
         }
      }
   }

   protected boolean matchesFilterObject(Object item, int kind, String pattern, String field) {
      return this.matches(item, kind, pattern, field);
   }

   /**
    * Tests the value of the field against the pattern, ignoring case, by the kind of the pattern:
    * 0 accepts every item, 1 is an exact value, 2 a prefix, 3 a suffix, 4 a part of the value and
    * 5 a LIKE pattern. Other kinds belong to the subclasses and accept every item here.
    */
   protected boolean matches(Object item, int kind, String pattern, String field) {
      if(kind == 0 || kind > 5) {
         return true;
      }
      String value = this.columnValueObject(item, field);
      if(value == null || pattern == null) {
         return false;
      }
      String v = value.toLowerCase();
      String p = pattern.toLowerCase();
      switch(kind) {
      case 1:
         return v.equals(p);
      case 2:
         return v.startsWith(p);
      case 3:
         return v.endsWith(p);
      case 4:
         return v.contains(p);
      default:
         return StringUtils2.matchesPattern(value, StringUtils2.toLikePattern(pattern), true);
      }
   }

   // ------------------------------------------------------------------ names and values of items

   protected String procedureKeyObject(Object item) {
      return this.tableNameOf(item);
   }

   protected String tableNameOf(Object item) {
      return this.nameOf(item);
   }

   protected String nameOf(Object item) {
      return this.itemName(item);
   }

   protected String itemName(Object item) {
      return this.getColumnName(item);
   }

   /**
    * The name of an item that no subclass names: its text.
    */
   protected String getColumnName(Object item) {
      return item == null ? null : item.toString();
   }

   protected String columnValueObject(Object item, String field) {
      return this.valueOf(item, field);
   }

   protected String valueOf(Object item, String field) {
      return this.getNameForKey(item, field);
   }

   protected String getNameForKey(Object item, String field) {
      return this.getColumnNameWithExtra(item, field);
   }

   /**
    * The value of a field of an item that no subclass reads: its name.
    */
   protected String getColumnNameWithExtra(Object item, String field) {
      return this.procedureKeyObject(item);
   }

   /**
    * Compares two names ignoring case; a null name sorts first.
    */
   protected int compareNamesIgnoreCase(String first, String second) {
      if(first == null) {
         return second == null ? 0 : -1;
      }
      return second == null ? 1 : first.compareToIgnoreCase(second);
   }

   // ------------------------------------------------------------------ extra information

   /**
    * Items carry extra information only where a subclass reads it; here they have none.
    */
   public String getExtraInfo(int index, String name) throws DatabaseException {
      this.getItem(index);
      return null;
   }

   public String getExtraInfoByName(String itemName, String name) throws DatabaseException {
      this.getByName(itemName);
      return null;
   }

   public String[] getExtraInfoArray(int index, String name) throws DatabaseException {
      this.getItem(index);
      return new String[0];
   }

   public String[] getExtraInfoList(String itemName) throws DatabaseException {
      this.getByName(itemName);
      return new String[0];
   }

   // ------------------------------------------------------------------ errors

   protected void throwIndexOutOfRange(int index) throws DatabaseException {
      throw new DatabaseException("SqlException", Messages3.format("Invalid index [{0}].", Integer.valueOf(index)));
   }

   protected void throwKeyNotFound(String name) throws DatabaseException {
      throw new DatabaseException("SqlException", Messages3.format("Invalid name '{0}'.", new Object[]{name}));
   }
}
