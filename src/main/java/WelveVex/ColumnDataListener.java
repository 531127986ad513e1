/*
 * Declares three callbacks that deliver binary data for a table column, either as one of a
 * numbered total of ranges or with a boolean flag, and text at a position together with a term.
 */
package WelveVex;

public interface ColumnDataListener {
public abstract void onBinaryRange(byte[] data, String col, String table, String column, int index, int total);

public abstract void onBinaryColumn(byte[] data, String col, String table, String column, boolean eot);

public abstract void onIndexedText(int pos, String substr, String term);

}
