/*
 * Receives one row of text together with its row number.
 */
package WelveVex;

public interface RowCallback {
    public void accept(String row, int rowNum);
}
