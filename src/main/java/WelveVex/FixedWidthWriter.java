package WelveVex;

/**
 * Feed for fixed width tables
 */
public class FixedWidthWriter implements CharWriter {

  private static final char CR = '\r';
  private static final char LF = '\n';

  private final CsvCallback sink;
  private final int[] widths;
  private int nextField = 0;
  private final StringBuilder buffer = new StringBuilder();
  private boolean lastNewline = false;
  private boolean trimWhite = false;

  public FixedWidthWriter(CsvCallback sink, int[] widths) {
    this.sink = sink;
    this.widths = widths;
  }

  /**
   * Constructs a new writer.
   *
   * @param sink a callback to be notified when new values have been parsed
   * @param widths a list of fixed, non-zero widths for each column. For in-line nulls, specify 0
   * as the column width. Other columns have the specified width
   * @param trim whether field values are trimmed
   */
  public FixedWidthWriter(CsvCallback sink, int[] widths, boolean trim) {
    this.sink = sink;
    this.widths = widths;
    this.trimWhite = trim;
  }

  @Override
  public void write(char[] buf) throws Exception {
    write4(buf, 0, buf.length);
  }

  @Override
  public void write4(char[] chars, int offset, int length) throws Exception {
    for (int i = offset; i < offset + length; i++) {
      writeChar(chars[i]);
    }
  }

  @Override
  public void flush() {
    this.buffer.setLength(0);
    this.nextField = 0;
    this.lastNewline = false;
  }

  @Override
  public void close() throws Exception {
    if (this.buffer.length() > 0) {
      emitField();
    }
    // A final row is emitted at close unless the input already ended with a line break.
    if (!this.lastNewline) {
      emitRow();
    }
  }

  private void emitField() {
    String val = this.buffer.toString();
    if (this.trimWhite) {
      val = val.trim();
    }
    sink.onText(val);
    this.buffer.setLength(0);
    nextField++;
  }

  private void emitNullField() {
    sink.onText(null);
    nextField++;
  }

  private void emitRow() {
    sink.onDone();
    nextField = 0;
    lastNewline = true;
  }

  private void writeChar(char c) {
    if (c == LF || c == CR) {
      // Consecutive CR or LF characters, as in CRLF, yield only one row end.
      if (lastNewline) {
        return;
      }
      // A line break ends the pending field unless all columns are filled, then ends the row.
      if (nextField < this.widths.length) {
        emitField();
      }
      emitRow();
    } else {
      // Characters past the last column are discarded up to the line break.
      if (nextField >= this.widths.length) {
        return;
      }

      lastNewline = false;

      // A zero-width column emits null and the current character goes to the following column.
      if (this.widths[nextField] == 0) {
        // column value is null
        emitNullField();
        if (nextField < this.widths.length) {
          this.buffer.append(c);
        }
      } else {
        // A full field is emitted when the next character arrives; e.g. widths {3,2} and "abcde"
        // emit "abc" on 'd'.
        if (this.buffer.length() < this.widths[nextField]) {
          this.buffer.append(c);
        } else {
          emitField();
          if (nextField < this.widths.length) {
            this.buffer.append(c);
          }
        }
      }
    }
  }
}
