/*
 * Parses delimited text once, at construction, into a Vector of rows, each a Vector of cell
 * strings. Column names come from the first row or from position. readRows builds a view of the
 * parsed rows: it applies the filters, sort columns and selected columns held in the parser, then
 * an offset and a row limit. Callers change the filter, sort and selection lists through their
 * getters between reads; reads never reorder or trim the parsed rows themselves.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

public class CsvParser {
  public static final String DELIMITER_COMMA = "comma";
  public static final String DELIMITER_TAB = "tab";
  public static final String FORMAT_CSV = "CSV";
  private static final char QUOTE_CHAR = '\"';
  private static final String QUOTE_STRING = "\"";

  public final static String COMMA = ",";
  public final static String TAB = "\t";
  /**
   * Read from the line.separator system property, falling back to "\r\n". This two-character
   * default sends parsing through parseWithStrings.
   */
  public static String LINE_SEPARATOR  = StringUtils2.getSystemProperty("line.separator", "\r\n");
  public static final String DEFAULT_COLUMN_PREFIX = "c";

  private String delimiter = COMMA;
  private String lineSeparator = LINE_SEPARATOR;
  private Vector columnNames;
  private Vector rows;
  private String source;
  private Vector filters = new Vector();
  private Vector selectedColumns = new Vector();
  private Vector sortColumns = new Vector();
  private boolean hasHeader = true;

  //propeties

  public Vector getColumnNames() {
    return columnNames;
  }

  public String getSource() {
    return source;
  }

  public Vector getRows() {
    return rows;
  }

  public Vector getFilters() {
    return filters;
  }

  public Vector getSelectedColumns() {
    return selectedColumns;
  }

  public void setSelectedColumns(Vector selectedColumns) {
    this.selectedColumns = selectedColumns;
  }

  public Vector getSortColumns() {
    return sortColumns;
  }

  public boolean hasRows() {
    return rows.size()>0;
  }

  public String getDelimiter() {
    return delimiter;
  }

  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }

  public boolean hasHeaderRow() {
    return hasHeader;
  }

  public int getHeaderOffset() {
    return hasHeader? 1: 0;
  }

  //Public behaviours

  public CsvParser(String source, String delim, boolean headings) {
    this(source, delim, LINE_SEPARATOR, headings);
  }

  /**
   * delim and sep are used as literal text; the "comma" and "tab" names are not translated here.
   * Only when both are single characters is the char parser used, so "," with "\r\n" still parses
   * by strings. Column names are built only after rows exist.
   */
  public CsvParser(String source, String delim, String sep, boolean headings) {
    this.delimiter = delim;
    this.lineSeparator = sep;
    this.source = source;
    hasHeader = headings;
    if (delimiter.length() == 1 && lineSeparator.length() == 1) {
      rows = parseWithChars(source, delimiter.charAt(0), lineSeparator.charAt(0));
    } else {
      rows = parseWithStrings(source, delimiter, lineSeparator);
    }
    columnNames = buildColumnNames(rows);
  }

  //Public methods

  public Vector getColumnView() { // omit filtered columns
    // Without a selection this returns the columnNames Vector itself, not a copy.
    Vector result = new Vector();
    if (selectedColumns.size()>0) {
      for (int i=0; i<selectedColumns.size(); i++) {
        int col = CsvUtil.toInt(selectedColumns.get(i));
        result.add(columnNames.get(col));
      }
    } else result = columnNames;
    return result;
  }

  public Vector readAll() throws DatabaseException {
    return readRows(0, -1);
  }

  /**
   * Returns the header, when present, plus the matching data rows. idx skips that many data rows
   * after the header, and count caps the data rows kept, with -1 meaning all. It returns null when
   * there are no rows, when idx is negative or not below the number of data rows, or when count is
   * below -1. For example, with a header and 5 data rows, idx 2 and count 2 keep the header and
   * data rows 3 and 4.
   */
  public Vector readRows(int idx, int count) throws DatabaseException {
    if (hasRows()) {
      // Shared by every filter evaluation and sort comparison within this call.
      Hashtable symbols = new Hashtable();
      Vector result = new Vector();
      if (filters.size() > 0) {
        if (hasHeaderRow()) {
          // Header rows are copied before filtering, so they are never tested against a filter.
          for (int h=0; h<getHeaderOffset(); h++) result.add(rows.get(h));
        }
        for (int i=getHeaderOffset(); i<rows.size(); i++) {
          Vector row = (Vector) rows.get(i);
          boolean match = true; 
          // A row must pass every filter; checking stops at the first filter it fails.
          for (int fi=0; fi<filters.size(); fi++) {
            Comparison filter = (Comparison) filters.get(fi);
            String cell = (String) row.get(filter.getColumnIndex());
            match = filter.evaluate(cell, symbols);
            if (!match) break;
          }
          if (match) {
            result.add(row);
          }
        }
      } else { // no filters, take all rows
        // The result is a new Vector holding the same row objects, so the later swaps and column
        // replacements leave rows untouched.
        result.addAll(rows);
      }
      // Sorting is skipped for one data row or none; the inner pass never reaches the header index,
      // so the header stays in place.
      if (result.size() - getHeaderOffset() > 1 && sortColumns.size() > 0) { 
        //bubble sort in place
        int count2 = result.size();
        for (int i=getHeaderOffset(); i<=(count2-1-getHeaderOffset()); i++) { //leave header outside of sort
          for (int j=count2-1; j>i; j--) {
            int ci = 0;
            // A later sort column is consulted only when all earlier ones tie; if every column
            // ties, the pair stays as it is.
            do { //look at next sort column if values equal 
              SortOrder2 so = (SortOrder2) sortColumns.get(ci);
              int cmp = CsvUtil.compareValues((String) ((Vector)result.get(j)).get(so.getColumn()), (String) ((Vector)result.get(j-1)).get(so.getColumn()), symbols);
              if (cmp != 0) {
                boolean ascend = so.isAscending();
                // Ascending moves row j above row j-1 when it compares smaller; descending does so
                // when it compares larger.
                if (ascend && cmp<0 || !ascend && cmp>0) {
                  Vector temp = (Vector) result.get(j); //swap
                  result.setElementAt(result.get(j-1), j);
                  result.setElementAt(temp, j-1);
                }
                break;
              } else ci++;
            } while (ci < sortColumns.size());
          }
        }
      }
      // Every row, the header included, is replaced by a new Vector holding just the selected
      // cells, in selection order.
      if (result.size() > getHeaderOffset() && selectedColumns.size() > 0) { //filter columns
        for (int j=0; j<result.size(); j++) {
          Vector temp = new Vector();
          for (int k=0; k<selectedColumns.size(); k++) {
            int col = CsvUtil.toInt(selectedColumns.get(k));
            temp.add(((Vector)result.get(j)).get(col));
          }
          result.setElementAt(temp, j);
        }
      }
      if (idx != 0) { // if idx is == 0, ignore
        if (idx >= 0 && idx < result.size() - getHeaderOffset()) {
          for (int i=getHeaderOffset(); i<getHeaderOffset() + idx; i++) {
            result.removeElementAt(getHeaderOffset());
          }
        } else return null;
      }
      // Rows are removed from the end, so the first count data rows after the header stay.
      if (count > -1 && count < (result.size() - getHeaderOffset())) {
        while (count < (result.size() - getHeaderOffset())) {
          result.removeElementAt(result.size()-1);
        }
      } else if (count < -1) return null;
      return result;
    } else return null;
  }

  /**
   * Lowercasing matches the lowercased names that buildColumnNames stores.
   */
  public int indexOfColumn(String column) throws DatabaseException {
    if (column != null) column = column.toLowerCase();
    CsvUtil.checkColumn(column, columnNames);
    return columnNames.indexOf(column);
  }

  //Custom methods

  private Vector buildColumnNames(Vector allLines) {
    // Names are lowercased, and a blank header cell becomes "c" plus its 1-based position. A
    // repeated name gets a counter suffix, so a, a, a becomes a, a1, a2. A header "c2" followed by
    // a blank cell yields "c2" and "c21".
    Vector result = new Vector();
    if (allLines.size() <= 0) return result;
    Hashtable dupes = new Hashtable();
    Vector firstLine =(Vector) allLines.get(0);
    for (int i=0; i<firstLine.size(); i++) {
      String name;
      if (hasHeaderRow()) {
        Vector headerRow = (Vector) allLines.get(getHeaderOffset()-1);
        String s = (String) headerRow.get(i);
        name = CsvUtil.isBlank(s)? DEFAULT_COLUMN_PREFIX + (i+1): s;
        name = name.toLowerCase();
      } else {
        name = DEFAULT_COLUMN_PREFIX + (i+1);
      }
      if (dupes.containsKey(name)) {
        result.add(name + dupes.get(name));
        dupes.put(name, new Integer(CsvUtil.toInt(dupes.get(name)) + 1));
      } else {
        result.add(name);
        dupes.put(name, new Integer(1));
      }
    }
    return result;
  }

  /**
   * Characters are appended one at a time, and the end of the buffer is checked for a quote, then
   * a delimiter, then a separator. Delimiters and separators count only outside quotes, so inside
   * quotes they stay in the cell.
   */
  private static Vector parseWithStrings(String source, String delim, String lineSep) {
    Vector result = new Vector();
    if (CsvUtil.isBlank(source)) return result;
    Vector line = new Vector();
    StringBuffer cell = new StringBuffer();
    boolean inQuotes = false;
    int maxSize = -1;
    int qlen = QUOTE_STRING.length(), llen = lineSep.length(), dlen = delim.length();
    // Appending a final separator lets the last row flush through the same path as the others.
    if (!source.endsWith(lineSep)) source += lineSep;
    for (int i=0; i<source.length(); i++) {
      cell.append(source.charAt(i));
      if (cell.length()>=qlen && QUOTE_STRING.equals(cell.substring(cell.length()-qlen, cell.length()))) {
        // Inside quotes, a quote followed by another quote keeps one quote in the cell and skips
        // the second.
        if (inQuotes && source.length()>=(i+1+qlen) && QUOTE_STRING.equals(source.substring(i+1, i+1+qlen))) { //escaped quote, so keep with 1 quote
          i += qlen;
        } else { //1st/2nd quote, so remove it
          cell.delete(cell.length()-qlen, cell.length());
          inQuotes = !inQuotes;
        }
      } else if (!inQuotes && cell.length()>=dlen && delim.equals(cell.substring(cell.length()-dlen, cell.length()))) {
        cell.delete(cell.length()-dlen, cell.length());
        line.add(cell.toString()); //column delimeter found, add col
        cell.setLength(0);
      } else if (!inQuotes && cell.length()>=llen && lineSep.equals(cell.substring(cell.length()-llen, cell.length()))) {
        cell.delete(cell.length()-llen, cell.length());
        line.add(cell.toString()); //row delimeter found, add col and row
        result.add(line);
        maxSize = Math.max(maxSize, line.size());
        line = new Vector(maxSize);
        cell.setLength(0);
      }
    }
    // Every row is padded with nulls up to the widest row, so a get for any column the widest row
    // has does not go out of range.
    for (int i=0; i<result.size(); i++) { //pad short rows with null cells
      Vector r = (Vector)result.get(i);
      while (r.size()<maxSize) r.add(null);
    }
    return result;
  }

  private static Vector parseWithChars(String source, char delim, char lineSep) {
    Vector result = new Vector();
    if (CsvUtil.isBlank(source)) return result;
    Vector line = new Vector();
    StringBuffer cell = new StringBuffer();
    boolean inQuotes = false;
    int maxSize = -1;
    if (!source.endsWith(""+lineSep)) source += lineSep;
    for (int i=0; i<source.length(); i++) {
      char c = source.charAt(i);
      if (c == QUOTE_CHAR) {
        // For example, "x""y",z followed by a separator yields the cells x"y and z.
        if (inQuotes && source.length()>=(i+2) && (int)QUOTE_CHAR == (int) source.charAt(i+1)) { // found two quotes
          i++;
          cell.append(c);
        } else { // first/second quote in quote block, so just toggle
          inQuotes = !inQuotes; } // toggle onOff
      } else if (!inQuotes && c == delim) { // column delimeter found, so add col
        line.add(cell.toString());
        cell.setLength(0);
      } else if (!inQuotes && c == lineSep) { // row delimeter found
        line.add(cell.toString()); // add final column on this row
        result.add(line);
        maxSize = Math.max(maxSize, line.size());
        line = new Vector(maxSize);
        cell.setLength(0);
      } else { // cell data
        cell.append(c);
      }
    }
    for (int i=0; i<result.size(); i++) { // pad short rows with null cells
      Vector r = (Vector) result.get(i);
      while (r.size()<maxSize) r.add(null);
    }
    return result;
  }

}
