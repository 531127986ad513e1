/*
 * Reads one listing line at a time, splitting it on spaces and semicolons and assigning the tokens
 * by position to the column names taken from the pattern. The names filename, filetime and
 * filesize, matched without regard to case, fill the getters; any other name consumes its token
 * without using it.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfoParser
{
  private String[] columns = null;
  private String pattern = null;
  private boolean valid = false;
  private long fileSize = 0L;
  private String fileTime = "";
  private String fileName = "";

  FileInfoParser(String pattern) {
    setPattern(pattern);
  }

  public String getPattern() {
    return this.pattern;
  }

  public void setPattern(String pattern) {
    Vector names = new Vector();

    // Spaces and semicolons both separate names, so "filetime;filesize filename" gives three
    // columns.
    StringTokenizer tokenizer = new StringTokenizer(pattern, " ;");

    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      names.add(token.trim());
    }

    this.columns = ((String[])names.toArray(new String[0]));
    this.pattern = pattern;
  }

  public boolean isValid() {
    return this.valid;
  }

  public long getFileSize() {
    return this.fileSize;
  }
  public String getFileTime() {
    return this.fileTime;
  }
  public String getFileName() {
    return this.fileName;
  }

  public void parse(String line) {
    StringTokenizer tokenizer = new StringTokenizer(line, " ;");

    // Stops at whichever runs out first: extra tokens are ignored, and missing ones leave earlier
    // values in place.
    for (int i = 0; (i < this.columns.length) && (tokenizer.hasMoreTokens()); i++) {
      String token = tokenizer.nextToken();
      String column = this.columns[i];

      if (column.equalsIgnoreCase("filename")) {
        this.fileName = token;
      } else if (column.equalsIgnoreCase("filetime")) {
        // Several filetime columns are joined with single spaces, so the tokens "A" and "B" give
        // "A B".
        if (this.fileTime.length() > 0) {
          this.fileTime += " ";
        }
        this.fileTime += token;
      } else if (column.equalsIgnoreCase("filesize")) {
        // A non-numeric size token makes Long.parseLong throw NumberFormatException out of parse.
        this.fileSize = Long.parseLong(token);
      }
    }
  }
}
