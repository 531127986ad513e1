/*
 * Reads a JSON document into the record store and writes the store's root values back out as one
 * flat JSON object. read loads the whole stream as text and hands it to a lenient JsonEventParser,
 * with this object as the callback sink. onTrace clears the text buffer, onWarning collects text
 * into it, and onError passes the unescaped text to writeString under the given name, or flushes
 * the context when that name is "json". Callback failures are kept in error, and read raises them
 * after parsing. escapeJson and unescapeJson convert between raw values and JSON string bodies.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class JsonDataHandler
    extends FormatHandler
    implements JsonEventSink
{
  private static String JSON_FORMAT = "json";
  private static String EMPTY_STRING = "";

  /**
   * Last failure recorded by a callback or by onStatus; a later failure replaces an earlier one,
   * and read throws it after parsing.
   */
  private Exception error = null;
  /**
   * Text gathered by onWarning since the last onTrace.
   */
  private StringBuffer buffer;

  /**
   * Must run before read, since read does not clear error and would otherwise rethrow a failure
   * left over from an earlier run.
   */
  @Override
  public void initialize()
  {
    error = null;
    buffer = new StringBuffer();
  }

  @Override
  public void read( InputStreamReader stream )
      throws DatabaseException
  {
    checkContext();

    JsonEventParser parser
      = new JsonEventParser( this, new Object() );
    parser.setStrict( false );
    parser.setTrimValues( false );

    // The whole stream is read in 1024-char chunks before parsing starts, so the parser gets the
    // complete text in one call.
    char buffer[] = new char[ 1024 ];
    StringBuffer sb = new StringBuffer();
    int count = 0;
    try
    {
      while( ( count = stream.read( buffer, 0, 1024 ) ) > 0 )
      {
        sb.append( buffer, 0, count );
      }
    }
    catch( Exception ex )
    {
      throw new DatabaseException( "rsb:read",
        "Unable to read from the file.");
    }

    parser.parse( sb.toString() );

    if( error != null )
    {
      throw new DatabaseException( "rsb:read",
        error.getMessage() );
    }
  }

  @Override
  public void write( OutputStreamWriter stream )
      throws DatabaseException
  {
    checkContext();

    MetadataTable root = getContext().getRoot();

    try
    {
      stream.write( "{" );

      String prefix = root.getRaw( "prefix" );
      String[] names = new String[ 0 ];

      // A prefix without a colon is widened to "prefix:*" before listing children, so "item" lists
      // the names matched by "item:*".
      if( prefix != null
          && !prefix.equals( EMPTY_STRING ) )
      {
        if( prefix.indexOf( ':' ) == -1 )
        {
          prefix += ":*";
        }
        names = root.getChildren( prefix );
      }
      else
      {
        names = root.getNames();
      }

      for( int a = 0; a < names.length; a++ )
      {
        String name = names[ a ];
        String value = "";

        if( a > 0 )
        {
          stream.write( ',' );
        }

        int size = root.getIndex( name );

        // Names holding more than one value are written once per value with a 1-based suffix: a
        // size of 3 for "tag" yields "tag#1", "tag#2" and "tag#3".
        if( size > 1 )
        {
          for( int b = 0; b < size; b++ )
          {
            if( b > 0 )
            {
              stream.write( ',' );
            }

            String index = name + "#" + ( b + 1 );
            value = root.getRaw( index );
            writeJsonPair( stream, index, value );
          }
        }
        else
        {
          value = root.getRaw( name );
          writeJsonPair( stream, name, value );
        }
      }

      stream.write( "}" );
    }
    catch( Exception ex )
    {
      throw new DatabaseException( "rsb:write",
        "Unable to write to file.");
    }
  }

  private static void writeJsonPair( OutputStreamWriter stream,
                                     String name, String value )
      throws IOException
  {
    stream.write( '"' );
    stream.write( JsonDataHandler.escapeJson( name ) );
    stream.write( '"' );

    stream.write( ":" );

    stream.write( '"' );
    stream.write( JsonDataHandler.escapeJson( value ) );
    stream.write( '"' );
  }

  /**
   * Returns "" for null or empty input, and the same string when nothing needs escaping. Otherwise
   * the buffer is created at the first special character, and runs of plain characters are copied
   * in bulk when the next special character or the end is reached. Example: for a, newline, b the
   * run "a" is copied, the newline becomes backslash and n, and "b" is copied at the end.
   */
  private static String escapeJson( String value )
  {
    StringBuffer sb = null;
    if( value != null
        && !value.equals( EMPTY_STRING ) )
    {
      int encodingChunksStart = 0;
      int encodingChunkSize = 0;
      for( int i = 0; i < value.length(); i++ )
      {
        char ch = value.charAt( i );
        if( ch == '\r'
            || ch == '\t'
            || ch == '\"'
            || ch == '\''
            || ch == '<'
            || ch == '>'
            || ch == '\\'
            || ch == '\n'
            || ch == '\b'
            || ch == '\f'
            || ch < ' ' )
        {
          if( sb == null )
          {
            sb = new StringBuffer();
          }
          if( encodingChunkSize > 0 )
          {
            sb.append( value.toCharArray(),
              encodingChunksStart, encodingChunkSize );
          }
          encodingChunksStart = i + 1;
          encodingChunkSize = 0;
        }

        switch( ch )
        {
          case '"':
          {
            sb.append( "\\" );
            sb.append( '"' );
            break;
          }
          case '\\':
          {
            sb.append( "\\\\" );
            break;
          }
          case '\n':
          {
            sb.append( "\\n" );
            break;
          }
          case '\r':
          {
            sb.append( "\\r" );
            break;
          }
          case '\t':
          {
            sb.append( "\\t" );
            break;
          }
          case '<':
          case '>':
          case '\'':
          {
            appendUnicodeEscape( sb, ch );
            break;
          }
          case '\b':
          {
            sb.append( "\\b" );
            break;
          }
          case '\f':
          {
            sb.append( "\\f" );
            break;
          }
          default:
          {
            if( ch < ' ' )
            {
              appendUnicodeEscape( sb, ch );
            }
            else
            {
              encodingChunkSize++;
            }
          }
        }
      }

      if( sb == null )
      {
        return value;
      }

      if( encodingChunkSize > 0 )
      {
        sb.append( value.toCharArray(),
              encodingChunksStart, encodingChunkSize );
      }

      return sb.toString();
    }

    return EMPTY_STRING;
  }

  /**
   * Removes the surrounding quotes when the text starts with one, then resolves backslash escapes;
   * an escaped backslash yields one backslash, and any unknown escape letter throws.
   */
  static String unescapeJson( String json )
      throws DatabaseException
  {
    boolean escaping = false;
    StringBuffer sb = new StringBuffer();

    // Strip off the top and bottom quotes of a string; a number, true, false or null has none.
    if( json.length() >= 2 && json.charAt( 0 ) == '"' )
      json = json.substring( 1, json.length() - 1 );

    for( int i = 0; i < json.length(); i++ )
    {
      char ch = json.charAt( i );
      if( ch == '\\' )
      {
        if( escaping )
        {
          sb.append( "\\" );
          escaping = false;
        }
        else
        {
          escaping = true;
        }
      }
      else
      {
        if( escaping )
        {
          if( ch == '\"'
              || ch == '\''
              || ch == '/' )
          {
            sb.append( ch );
          }
          else if( ch == 'b' )
          {
            sb.append( '\b' );
          }
          else if( ch == 'f' )
          {
            sb.append( '\f' );
          }
          else if( ch == 'n' )
          {
            sb.append( '\n' );
          }
          else if( ch == 'r' )
          {
            sb.append( '\r' );
          }
          else if( ch == 't' )
          {
            sb.append( '\t' );
          }
          else if( ch == 'u'
                   && i + 4 < json.length() )
          {
            int code = Integer.parseInt(
              json.substring( i + 1, i + 5 ), 16 );
            sb.append( ( char ) code );
            i += 4;
          }
          else
          {
            throw new DatabaseException( "rsb:read",
              "Bad escape character." );
          }

          escaping = false;
        }
        else
        {
          sb.append( ch );
        }
      }
    }

    return sb.toString();
  }

  private static void appendUnicodeEscape( StringBuffer sb, char ch )
  {
    // Example: an apostrophe is 0x27, 0x10027 prints as "10027", and dropping the first digit
    // leaves "0027".
    sb.append( "\\u" );
    // Pad the number out to four characters, regardless...
    sb.append( Integer.toHexString( 0x10000 | ch ).substring( 1 ) );
  }

  @Override
  public void onWarning( String buffer )
  {
    try
    {
      this.buffer.append( buffer );
    }
    catch( Exception ex )
    {
      error = ex;
    }
  }

  @Override
  public void onError( String format )
  {
    RecordStore context = getContext();

    try
    {
      // A name equal to "json", in any letter case, flushes the context instead of storing the
      // collected text.
      if( format.toLowerCase().equals( JSON_FORMAT ) )
      {
        context.flush();
      }
      else
      {
        context.writeString( format,
          unescapeJson( buffer.toString() ) );
      }
    }
    catch( Exception ex )
    {
      error = ex;
    }
  }

  @Override
  public void onStatus( int code, String message )
  {
    // Any status report is recorded as the error, so read fails after parsing even if later
    // callbacks succeed.
    error = new DatabaseException( "rsb:read",
      code + ":" + message );
  }

  @Override
  public void onDebug( String trigger )
  {
  }

  @Override
  public void onTrace( String format )
  {
    RecordStore context = getContext();
    // Starts a fresh buffer for the next value; for the name "json", remove is also called with
    // "*" on the current record, and any failure there is ignored.
    buffer = new StringBuffer();

    try
    {
      if( format.toLowerCase().equals( JSON_FORMAT ) )
      {
        context.getCurrent().remove( "*" );
      }
    }
    catch( Exception ex )
    {
      // Do nothing...
    }
  }
}
