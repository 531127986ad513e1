/*
 * Callback for storing column text by index, or an offset with a column.
 */
package WelveVex;

public interface RowSink {
    void store(int columnIndex, String ediText);

    void storeAt(long offset, int nextColumn);
}
