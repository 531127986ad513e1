/*
 * Models a named set of column specs with an optional enclosing scope, used to resolve names that
 * may carry a qualifier. Lookups compare names through StringUtils2.namesEqual, a qualifier must
 * match this scope's name, and hasEntry can walk outward through the parents. withParent and clone
 * build new Scope objects that share the same owner and entries list.
 */
package WelveVex;

import java.util.Iterator;

public final class Scope implements Convertible {
   private final FunctionExpression owner;
   private final String name;
   private final CloneableArrayList<ColumnSpec> entries;
   private final Scope parent;

   public Scope(FunctionExpression owner, String name, CloneableArrayList<ColumnSpec> entries, Scope parent) {
      this.owner = owner;
      this.name = name;
      this.entries = entries;
      this.parent = parent;
   }

   public FunctionExpression getOwner() {
      return this.owner;
   }

   public String getName() {
      return this.name;
   }

   public Scope getParent() {
      return this.parent;
   }

   public CloneableArrayList<ColumnSpec> getEntries() {
      return this.entries;
   }

   /**
    * Linear scan that returns the first match, so with duplicate names the earlier entry wins.
    * Returns null when nothing matches.
    */
   public ColumnSpec findEntry(String entryName) {
      ColumnSpec found = null;
      Iterator iterator = this.entries.iterator();

      while(iterator.hasNext()) {
         ColumnSpec entry = (ColumnSpec)iterator.next();
         if (StringUtils2.namesEqual(entryName, entry.name)) {
            found = entry;
            break;
         }
      }

      return found;
   }

   /**
    * A qualified item matches here only when its alias equals this scope's name. For example, an
    * item with alias t looked up in a scope named u gives null without any search. A missing
    * namespace or an empty alias searches by name alone.
    */
   public ColumnSpec resolveEntry(NamedNode item) {
      TableReference namespace = item.getNamespace();
      String alias = "";
      if (namespace != null) {
         alias = namespace.getAlias();
      }

      ColumnSpec entry = null;
      if (!StringUtils2.isEmpty(alias)) {
         if (StringUtils2.namesEqual(alias, this.name)) {
            entry = this.findEntry(item.getName());
         }
      } else {
         entry = this.findEntry(item.getName());
      }

      return entry;
   }

   /**
    * Recurses to each ancestor until one resolves the item or the chain ends. With searchParents
    * false, only this scope is checked.
    */
   public boolean hasEntry(NamedNode item, boolean searchParents) {
      ColumnSpec entry = this.resolveEntry(item);
      if (entry == null) {
         if (searchParents && this.parent != null) {
            return this.parent.hasEntry(item, searchParents);
         } else {
            return entry != null;
         }
      } else {
         return entry != null;
      }
   }

   public Scope withParent(Scope newParent) {
      return new Scope(this.owner, this.name, this.entries, newParent);
   }

   @Override
   public Object clone() {
      return new Scope(this.owner, this.name, this.entries, this.parent);
   }

   public TableReference toNameRef() {
      return TableReference.of(this.name);
   }
}
