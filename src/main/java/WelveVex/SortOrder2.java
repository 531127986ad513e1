/*
 * Holds one sort key, a column index and a direction, and parses text such as "+name" or "-name"
 * into one.
 */
package WelveVex;

public class SortOrder2 {
    /**
     * The sign characters that parse expects as the first character.
     */
    public static final String ASC = "+";
    public static final String DESC = "-";

    private int column;
    private boolean isAsc;

    public int getColumn() {
        return column;
    }

    public boolean isAscending() {
        return isAsc;
    }

    public void setColumn(int newColumn) {
        column = newColumn;
    }

    public void setAscending(boolean asc) {
        isAsc = asc;
    }

    public SortOrder2(int column) {
        this.column = column;
        isAsc = true;
    }

    public SortOrder2(int column, boolean ascending) {
        this.column = column;
        isAsc = ascending;
    }

    //=========================================================================

    public static SortOrder2 parse(String text, CsvParser sql)
            throws DatabaseException {
        // At least one sign character plus one name character is needed, so "+" or "" is rejected.
        if (CsvUtil.isBlank(text) || text.length() <= 1) {
            throw new CryptoException("Invalid sort argument.");
        }
        String firstChar = text.substring(0, 1);
        String columnName = text.substring(1);
        // The column name is validated before the sign is checked, so a bad column fails first
        // even when the sign is also wrong.
        CsvUtil.checkColumn(columnName, sql.getColumnNames());

        // Example: "-price" becomes the index of column price with ascending set to false;
        // "*price" throws.
        SortOrder2 order = new SortOrder2(sql.indexOfColumn(columnName));
        if (ASC.equals(firstChar)) {
            order.setAscending(true);
        } else if (DESC.equals(firstChar)) {
            order.setAscending(false);
        } else {
            throw new CryptoException("Invalid sort argument.");
        }
        return order;
    }
}
