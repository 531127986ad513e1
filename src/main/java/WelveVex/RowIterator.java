/*
 * Only reports whether another row is available, and may throw SQLException.
 */
package WelveVex;

import java.sql.SQLException;

public interface RowIterator {
  boolean hasNext() throws SQLException;
}
