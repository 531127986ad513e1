/*
 * Holds four per-column boolean flags; by default a column is nullable, searchable,
 * case-insensitive and writable.
 */
package WelveVex;

class ColumnFlags {
   public boolean nullable = true;
   public boolean searchable = true;
   public boolean caseSensitive = false;
   public boolean readOnly = false;
}
