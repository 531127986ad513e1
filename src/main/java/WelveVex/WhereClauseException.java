package WelveVex;

// Signaled when required columns are not constrained in the where clause.
// SQL state is "07007".
public class WhereClauseException extends SqlDataException {

  public WhereClauseException(String sqlStateCode, String[] columns) {

    // The SQL state is always "07007"; the sqlStateCode argument is passed on as the second value.
    super("07007", sqlStateCode,
          Messages3.format("The query requires {0} in the where clause.", new Object[] { joinColumns(columns) }));
  }

  private static String joinColumns(String[] columns) {

    StringBuilder b = new StringBuilder();
    // Example: {"a", "b"} becomes "a, b". An empty array gives "".
    for (int i = 0; i < columns.length; i++) {
      if (i != 0) {
        b.append(", ");
      }
      b.append(columns[i]);
    }
    return b.toString();
  }
}
