/*
 * Presents a char array as a read-only java.sql.Clob. Length, substring and character-stream reads
 * index into the array using JDBC's 1-based positions, while every update, search and truncate
 * method throws an SQLException. getSubString and the ranged getCharacterStream both pass through
 * checkBounds before slicing, so a bad range fails with an SQLException rather than an array
 * exception. The constructor stores the array reference itself, so later changes to the array show
 * through this object.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class CharArrayClob
  implements Clob
{
  private char[] chars;

  public CharArrayClob(char[] pChars)
  {
    this.chars = pChars;
  }

  @Override
  public long length() throws SQLException {
    return this.chars.length;
  }

  @Override
  public String getSubString(long pos, int length) throws SQLException
  {
    checkBounds(pos, length);
    // The cast binds before the subtraction, turning 1-based pos into an index: pos 2 with length
    // 3 on a 5-char array returns indexes 1 to 3.
    return new String(this.chars, (int)pos - 1, length);
  }

  @Override
  public Reader getCharacterStream() throws SQLException {
    return new CharArrayReader(this.chars);
  }

  @Override
  public InputStream getAsciiStream() throws SQLException {
    String ret = new String(this.chars);
    try {
      // The whole array is converted to ASCII bytes through StringUtil2; if that conversion
      // throws, the exception is dropped and null is returned.
      return new ByteArrayInputStream(StringUtil2.toAsciiBytes(ret));
    }
    catch (Exception ignored) {
    }
    return null;
  }

  @Override
  public long position(String searchstr, long start)
    throws SQLException
  {
    throw SqlErrors.createSqlException("position() is not supported.");
  }

  @Override
  public long position(Clob searchstr, long start)
    throws SQLException
  {
    throw SqlErrors.createSqlException("position() is not supported.");
  }

  @Override
  public int setString(long pos, String str)
    throws SQLException
  {
    throw SqlErrors.createSqlException("setString() is not supported.");
  }

  @Override
  public int setString(long pos, String str, int offset, int len)
    throws SQLException
  {
    throw SqlErrors.createSqlException("setString() is not supported.");
  }

  @Override
  public OutputStream setAsciiStream(long pos) throws SQLException {
    throw SqlErrors.createSqlException("setAsciiStream() is not supported.");
  }

  @Override
  public Writer setCharacterStream(long pos) throws SQLException {
    throw SqlErrors.createSqlException("setCharacterStream() is not supported.");
  }

  @Override
  public void truncate(long length)
    throws SQLException
  {
    throw SqlErrors.createSqlException("truncate() is not supported.");
  }

  /**
   * Does nothing: the array stays referenced and the object can still be read after free.
   */
  @Override
  public void free()
    throws SQLException
  {
  }

  @Override
  public Reader getCharacterStream(long pos, long length) throws SQLException {
    this.checkBounds(pos, length);
    return new CharArrayReader(this.chars, (int)pos - 1, (int)length);
  }

  /**
   * pos must fall inside the array, so every call on an empty array fails, and pos-1 plus length
   * must not pass the end; a length of 0 is accepted.
   */
  private void checkBounds(long pos, long length) throws SQLException {
    int intPos = (int)pos - 1;
    if ((intPos < 0) || (intPos >= this.chars.length)) {
      throw SqlErrors.createSqlException(Messages3.format(
        "{0} out of range: The '{1}' must be between {2} and {3}.", 
        new Object[] { "Index", "pos", Integer.valueOf(1), Long.valueOf(this.length()) }));
    }
    // With 5 chars, pos 4 and length 3 give 3 + 3 = 6 > 5, which fails.
    if (intPos + length > this.chars.length) {
      throw SqlErrors.createSqlException(Messages3.format(
        "{0} out of range: The '{1}' must be less than {2}.", 
        new Object[] { "Length", "length", Integer.valueOf(this.chars.length) }));
    }
  }
}
