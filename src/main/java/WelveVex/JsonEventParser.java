package WelveVex;

import java.util.regex.Pattern;

/**
 * Parses JSON text and reports it to a JsonEventSink as elements (see JsonEventSink). The input
 * may hold several top-level values one after the other; each is an element named "json".
 * Strict parsing takes standard JSON only. Otherwise names may also be unquoted, strings single
 * quoted, a trailing comma may close an object or array, and a bare value runs up to the next
 * comma or closing bracket; trimValues cuts the whitespace at the end of such a value.
 */
class JsonEventParser
{
  private static final String ROOT_NAME = "json";

  /**
   * Error code for input that ends inside a value.
   */
  public static final int ERROR_END = 1;

  /**
   * Error code for a character that is not allowed where it stands.
   */
  public static final int ERROR_CHARACTER = 2;

  private static final Pattern NUMBER
    = Pattern.compile( "-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?" );

  private JsonEventSink handler;

  /**
   * The owner object handed in by the caller, as the other parsers take it.
   */
  private Object owner;

  private boolean strict = true;
  private boolean trimValues = true;

  private String text;
  private int pos;

  public JsonEventParser( JsonEventSink handler, Object owner )
  {
    this.handler = handler;
    this.owner = owner;
  }

  public void setStrict( boolean strict )
  {
    this.strict = strict;
  }

  public void setTrimValues( boolean trimValues )
  {
    this.trimValues = trimValues;
  }

  /**
   * Parses the whole text. A syntax error is reported through onStatus and ends the parse.
   */
  public void parse( String json )
  {
    text = ( json == null ) ? "" : json;
    pos = 0;

    try
    {
      skipWhitespace();
      while( pos < text.length() )
      {
        parseValue( ROOT_NAME );
        skipWhitespace();
      }
    }
    catch( SyntaxError ex )
    {
      handler.onStatus( ex.code, ex.getMessage() );
    }
  }

  private void parseValue( String name )
      throws SyntaxError
  {
    char ch = peek();

    if( ch == '{' )
    {
      parseObject( name );
    }
    else if( ch == '[' )
    {
      parseArray( name );
    }
    else if( ch == '"'
             || ( ch == '\'' && !strict ) )
    {
      String value = readString();
      handler.onTrace( name );
      handler.onWarning( value );
      handler.onError( name );
    }
    else
    {
      String value = readBareValue();
      handler.onTrace( name );
      handler.onWarning( value );
      handler.onError( name );
    }
  }

  private void parseObject( String name )
      throws SyntaxError
  {
    handler.onTrace( name );
    pos++;
    skipWhitespace();

    if( peek() == '}' )
    {
      pos++;
      handler.onError( name );
      return;
    }

    while( true )
    {
      String member = readName();
      skipWhitespace();
      expect( ':' );
      skipWhitespace();
      parseValue( member );
      skipWhitespace();

      char ch = peek();
      pos++;
      if( ch == '}' )
      {
        break;
      }
      if( ch != ',' )
      {
        throw unexpected( ch, pos - 1 );
      }

      skipWhitespace();
      if( !strict && peek() == '}' )
      {
        pos++;
        break;
      }
    }

    handler.onError( name );
  }

  /**
   * An array is no element itself: each of its items is an element with the array's name.
   */
  private void parseArray( String name )
      throws SyntaxError
  {
    pos++;
    skipWhitespace();

    if( peek() == ']' )
    {
      pos++;
      return;
    }

    while( true )
    {
      parseValue( name );
      skipWhitespace();

      char ch = peek();
      pos++;
      if( ch == ']' )
      {
        return;
      }
      if( ch != ',' )
      {
        throw unexpected( ch, pos - 1 );
      }

      skipWhitespace();
      if( !strict && peek() == ']' )
      {
        pos++;
        return;
      }
    }
  }

  private String readName()
      throws SyntaxError
  {
    char ch = peek();

    if( ch == '"'
        || ( ch == '\'' && !strict ) )
    {
      String quoted = readString();
      return unescape( quoted.substring( 1, quoted.length() - 1 ), pos - quoted.length() );
    }

    if( strict )
    {
      throw unexpected( ch, pos );
    }

    // An unquoted name runs up to the colon or whitespace.
    int start = pos;
    while( pos < text.length()
           && text.charAt( pos ) != ':'
           && !Character.isWhitespace( text.charAt( pos ) ) )
    {
      pos++;
    }
    if( pos == start )
    {
      throw unexpected( peek(), pos );
    }
    return text.substring( start, pos );
  }

  /**
   * Reads a quoted string and returns it as it stands, quotes and escapes included.
   */
  private String readString()
      throws SyntaxError
  {
    int start = pos;
    char quote = text.charAt( pos++ );

    while( true )
    {
      char ch = peek();
      pos++;
      if( ch == quote )
      {
        break;
      }
      if( ch == '\\' )
      {
        peek();
        pos++;
      }
      else if( ch < ' ' && strict )
      {
        throw unexpected( ch, pos - 1 );
      }
    }

    return text.substring( start, pos );
  }

  /**
   * Reads a number, true, false or null; a bare value of any text when not strict.
   */
  private String readBareValue()
      throws SyntaxError
  {
    int start = pos;

    while( pos < text.length() )
    {
      char ch = text.charAt( pos );
      if( ch == ',' || ch == '}' || ch == ']'
          || ( strict && ( Character.isWhitespace( ch ) || ch == '{' || ch == '[' ) ) )
      {
        break;
      }
      pos++;
    }

    String value = text.substring( start, pos );
    if( strict )
    {
      if( !value.equals( "true" )
          && !value.equals( "false" )
          && !value.equals( "null" )
          && !NUMBER.matcher( value ).matches() )
      {
        throw unexpected( peekAt( start ), start );
      }
    }
    else
    {
      if( trimValues )
      {
        value = value.trim();
      }
      if( value.trim().length() == 0 )
      {
        throw unexpected( peek(), pos );
      }
    }
    return value;
  }

  private String unescape( String value, int at )
      throws SyntaxError
  {
    if( value.indexOf( '\\' ) == -1 )
    {
      return value;
    }

    StringBuffer sb = new StringBuffer();
    for( int i = 0; i < value.length(); i++ )
    {
      char ch = value.charAt( i );
      if( ch != '\\' || i + 1 >= value.length() )
      {
        sb.append( ch );
        continue;
      }

      char esc = value.charAt( ++i );
      switch( esc )
      {
        case 'b': sb.append( '\b' ); break;
        case 'f': sb.append( '\f' ); break;
        case 'n': sb.append( '\n' ); break;
        case 'r': sb.append( '\r' ); break;
        case 't': sb.append( '\t' ); break;
        case 'u':
        {
          if( i + 4 >= value.length() )
          {
            throw unexpected( esc, at + i );
          }
          try
          {
            sb.append( ( char ) Integer.parseInt( value.substring( i + 1, i + 5 ), 16 ) );
          }
          catch( NumberFormatException ex )
          {
            throw unexpected( esc, at + i );
          }
          i += 4;
          break;
        }
        default: sb.append( esc ); break;
      }
    }
    return sb.toString();
  }

  private void skipWhitespace()
  {
    int start = pos;
    while( pos < text.length()
           && Character.isWhitespace( text.charAt( pos ) ) )
    {
      pos++;
    }
    if( pos > start )
    {
      handler.onDebug( text.substring( start, pos ) );
    }
  }

  private void expect( char expected )
      throws SyntaxError
  {
    char ch = peek();
    if( ch != expected )
    {
      throw unexpected( ch, pos );
    }
    pos++;
  }

  /**
   * The character at the current position; the end of the input is an error.
   */
  private char peek()
      throws SyntaxError
  {
    return peekAt( pos );
  }

  private char peekAt( int at )
      throws SyntaxError
  {
    if( at >= text.length() )
    {
      throw new SyntaxError( ERROR_END,
        "Invalid JSON: unexpected end of input." );
    }
    return text.charAt( at );
  }

  private static SyntaxError unexpected( char ch, int at )
  {
    return new SyntaxError( ERROR_CHARACTER,
      "Invalid JSON: unexpected character '" + ch + "' at position " + at + "." );
  }

  private static class SyntaxError
      extends Exception
  {
    private int code;

    SyntaxError( int code, String message )
    {
      super( message );
      this.code = code;
    }
  }
}
