/*
 * Pairs a name with a ColumnStore type in a plain mutable holder.
 */
package WelveVex;

final class NamedType {
    public String name;
    public ColumnStore type;
}
