/*
 * Holds a column name and sort direction, either parsed from text such as "name DESC" or given
 * directly.
 */
package WelveVex;

public class OrderByClause {
  
  private String column;
  private boolean ascending;

  /**
   * Splits on single spaces. "name desc" gives ascending false, while "name" or an unknown
   * direction gives true. "name  desc" (two spaces) yields an empty second token, so ascending is
   * true. Null or empty input leaves the column null and ascending false.
   */
  public OrderByClause(String value) {
    if (!StringUtils2.isNullOrEmpty(value)) {
      String[] temp = value.split(" ");
      if (temp.length == 1) {
        this.column = temp[0];
        this.ascending = true;
      } else {
        this.column = temp[0];
        String sortdir = temp[1];
        if (sortdir.equalsIgnoreCase("ASC")) this.ascending = true;
        else if (sortdir.equalsIgnoreCase("DESC")) this.ascending = false;
        else this.ascending = true;
      }
    }
  }
  
  public OrderByClause(String column, boolean ascending) {
    this.column = column;
    this.ascending = ascending;
  }
  
  public String getColumn() {
    return column;
  }
  
  public boolean getAscending() {
    return ascending;
  }
}
