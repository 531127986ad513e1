package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A read-only Clob backed by a character array.
 */
class CharArrayClob2 implements Clob {
  // the characters of the Clob.
  private char[] chars;

  /**
   * Create a new Clob over the given characters.
   */
  public CharArrayClob2(char[] chars) {
    this.chars = chars;
  }

  /****************************************************************************************************************
   * Clob interface methods
   */
  /**
   * Returns the number of characters in the Clob.
   * 
   * @return number of chars.
   */
  public long length() throws SQLException {
    return chars.length;
  }

  /**
   * Get the Clob value designated by this Clob object as a string.
   * 
   * @param pos
   *          The first character of the substring to be extracted. The first character is at position 1.
   * @param length
   *          The length of the substring to be extracted.
   * @exception SQLException
   *              if the <code>pos</code> or <code>length</code> parameter is invalid, or pos + length exceeds length of this Clob.
   */
  public String getSubString(long pos, int length) throws SQLException {
    checkRange(pos, length);
    // Clob positions are 1-based, so pos 1 is chars[0].
    return new String(chars, (int) pos - 1, length);
  }

  /**
   * Get the Clob value designated by this Clob object as a stream of characters.
   */
  public Reader getCharacterStream() throws SQLException {
    return new CharArrayReader(chars);
  }

  /**
   * Get the Clob value designated by this Clob object as a byte stream, or null if it cannot be converted.
   */
  public InputStream getAsciiStream() throws SQLException {
    String result = new String(chars);
    try {
      // Returns null when the conversion throws, as the method comment allows.
      return new ByteArrayInputStream(StringUtil.toBytes(result));
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Determines the character position at which the specified substring pattern begins within this Clob.
   * 
   * @exception SQLException
   *              Not supported for now. Always thrown.
   */
  public long position(String pattern, long start) throws SQLException {
    throw SqlErrors.createSqlException("position() is not supported.");
  }

  /**
   * Determines the character position at which the specified substring in Clob <code>clob</code> begins within this Clob.
   * 
   * @exception SQLException
   *              Not supported for now. Always thrown.
   */
  public long position(Clob clob, long start) throws SQLException {
    throw SqlErrors.createSqlException("position() is not supported.");
  }

  /**
   * Sets the substring startting at <code>pos</code> to the String <code>str</code> and return the number of characters written.
   * 
   * @exception SQLException
   *              Not supported for now. Always thrown.
   */
  public int setString(long pos, String str) throws SQLException {
    throw SqlErrors.createSqlException("setString() is not supported.");
  }

  /**
   * Writes <code>len</code> characters of <code>str</code>, starting at position <code>offset</code> in the String <code>str</code> to the Clob value designated by this Clob
   * object, starting at position <code>pos</code>.
   * 
   * @exception SQLException
   *              Not supported for now. Always thrown.
   */
  public int setString(long pos, String str, int offset, int len) throws SQLException {
    throw SqlErrors.createSqlException("setString() is not supported.");
  }

  /**
   * Retrieves a stream to be used to write Ascii characters to the CLOB value that this Clob designates.
   * 
   * @exception SQLException
   *              Not supported for now. Always thrown.
   */
  public OutputStream setAsciiStream(long pos) throws SQLException {
    throw SqlErrors.createSqlException("setAsciiStream() is not supported.");
  }

  /**
   * Retrieves a stream to be used to write a stream of characters to the CLOB value that this Clob designates.
   * 
   * @exception SQLException
   *              Not supported for now. Always thrown.
   */
  public Writer setCharacterStream(long pos) throws SQLException {
    throw SqlErrors.createSqlException("setCharacterStream() is not supported.");
  }

  /**
   * Truncates the Clob to <code>len</code> characters.
   * 
   * @exception SQLException
   *              Not supported for now. Always thrown.
   */
  public void truncate(long len) throws SQLException {
    throw SqlErrors.createSqlException("truncate() is not supported.");
  }

  /**
   * Frees the Clob. Does nothing.
   */
  public void free() throws SQLException {
  }

  /**
   * Returns a Reader object that contains a partial Clob value, starting with the character specified by pos and
   * containing <code>length</code> characters.
   * 
   * @param pos
   *          the first character to read.
   * @param length
   *          number of chars to read.
   * @return a reader over the requested characters.
   */
  public Reader getCharacterStream(long pos, long length) throws SQLException {
    // check validation
    checkRange(pos, length);
    // The checked range keeps the casts below within int and inside the array.
    return new CharArrayReader(chars, (int) pos - 1, (int) length);
  }

  /*
   * Check if the pos and length is valid.
   */
  private void checkRange(long pos, long length) throws SQLException {
    // A pos equal to length()+1 passes the first check. It is valid only with a length of 0.
    int index = (int) pos - 1;

    if (index < 0 || index > chars.length) {
      throw SqlErrors.createSqlException(Messages3.format("{0} out of range: The '{1}' must be between {2} and {3}.", new Object[] { "Index", "pos", Integer.valueOf(1),
          Long.valueOf(length()) }));
    }

    // For 10 chars, pos 3 with length 8 gives index 2 plus 8, which is 10 and is accepted. Length
    // 9 is rejected.
    if (index + length > chars.length) {
      throw SqlErrors.createSqlException(Messages3.format("{0} out of range: The '{1}' must be less than {2}.", new Object[] { "Length", "length",
          Integer.valueOf(chars.length) }));
    }
  }
}
