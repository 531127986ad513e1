/*
 * Wraps a fixed array of field descriptors and gives bounds-checked access by zero-based index.
 */
package WelveVex;

class ColumnList extends AbstractPlaceholder {
   private FieldDescriptor[] items;

   public ColumnList(FieldDescriptor[] items) {
      this.items = items;
   }

   public int size() {
      return this.items.length;
   }

   public FieldDescriptor get(int index) throws ProtocolException {
      // Valid indexes run from 0 to size()-1. Any other index, negative included, raises
      // ProtocolException with code 3 rather than an array error.
      if (index > -1 && index < this.size()) {
         return this.items[index];
      } else {
         throw new ProtocolException(3, MessageCatalog.format("The index '{0}' is out of range.", Integer.valueOf(index)));
      }
   }

}
