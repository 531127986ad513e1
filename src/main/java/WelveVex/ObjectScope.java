/*
 * Holds descriptive data for a named scope (a name, an owner, a numeric id and a parent
 * RecordNode), plus a table of entries that getEntry looks up by name. All fields are set through
 * setters after construction. setEntries keeps the caller's Hashtable reference itself, so later
 * changes to that table show up in lookups.
 */
package WelveVex;

import java.util.Hashtable;

class ObjectScope extends AbstractOptions {
   private String name;
   private String owner;
   private int id;
   private RecordNode parent;
   private Hashtable entries;

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getOwner() {
      return this.owner;
   }

   public void setOwner(String owner) {
      this.owner = owner;
   }

   public int getId() {
      return this.id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public RecordNode getParent() {
      return this.parent;
   }

   public void setParent(RecordNode parent) {
      this.parent = parent;
   }

   public void setEntries(Hashtable oem) {
      this.entries = oem;
   }

   /**
    * The lookup goes through PlatformUtils.mapGet; the cast needs every stored value to be a
    * NamedNode3.
    */
   public NamedNode3 getEntry(String name) {
      return (NamedNode3)PlatformUtils.mapGet(this.entries, name);
   }
}
