/*
 * A ResultSet that also reports its row count and lets rows be appended or cleared.
 */
package WelveVex;

import java.sql.ResultSet;

interface ParameterizedResultSet extends ResultSet {

    int size();

    void addRow(Object[] objects);

    void clearRows();
}
