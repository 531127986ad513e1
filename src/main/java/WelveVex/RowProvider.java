/*
 * Supplies rows as a list of ItemList6 through getRows.
 */
package WelveVex;

import java.util.List;

public interface RowProvider {
    List<ItemList6> getRows();
}
