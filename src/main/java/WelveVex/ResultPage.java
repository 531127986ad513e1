/*
 * Exposes a page of results as named columns and string cells, addressed by row and column, and
 * closed when done.
 */
package WelveVex;

public interface ResultPage {
	String[] getNames();

	int getRowTotal();

	int getWidth();

	String getCell(int row, int column) throws DatabaseException;

	void close() throws DatabaseException;
}
