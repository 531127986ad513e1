package WelveVex;

import java.util.ArrayList;

/**
 * Reads JSON text into rows for a collector, as XmlParser.parse(xml, rowPath) does for XML. The
 * text is walked by a JsonEventParser: a top-level value is the element "/json" and the items of
 * an array carry the array's name, so each object at the row path becomes one row, with one value
 * per member that holds a plain value (string, number, true, false or null). A plain value that
 * stands at the row path itself gives a row with that one value.
 */
class JsonParser implements JsonEventSink
{
  private final Object context;
  private EntryCollector rowHandler;
  private boolean strict = true;

  private String rowPath;
  private ArrayList<String> path = new ArrayList<String>();
  private Column3 row;
  private int rowDepth;
  private StringBuffer value;
  private DatabaseException error;

  /**
   * A parser for the given context, as the other parsers take it.
   */
  public JsonParser( Object context )
  {
    this.context = context;
  }

  /**
   * The collector that parse(json, rowPath) hands the rows to.
   */
  public void setHandler( EntryCollector handler )
  {
    this.rowHandler = handler;
  }

  /**
   * A strict parse takes standard JSON only; see JsonEventParser for what a lenient one accepts.
   */
  public void setStrict( boolean strict )
  {
    this.strict = strict;
  }

  /**
   * Parses the text and hands each element at the row path to the row handler as a row. Invalid
   * JSON throws, after the rows read up to the error were handed on.
   */
  public void parse( String json, String rowPath )
      throws DatabaseException
  {
    this.rowPath = rowPath;
    this.path.clear();
    this.row = null;
    this.value = null;
    this.error = null;

    JsonEventParser parser = new JsonEventParser( this, context );
    parser.setStrict( strict );
    parser.setTrimValues( true );
    parser.parse( json );

    if( error != null )
    {
      throw error;
    }
  }

  private String currentPath()
  {
    StringBuilder sb = new StringBuilder();
    for( String name : path )
    {
      sb.append( '/' ).append( name );
    }
    return sb.toString();
  }

  @Override
  public void onTrace( String name )
  {
    path.add( name );
    value = null;
    if( row == null
        && rowHandler != null
        && StringUtil2.equalsIgnoreCase( currentPath(), rowPath ) )
    {
      row = RowFactory.create();
      rowDepth = path.size();
    }
  }

  @Override
  public void onWarning( String text )
  {
    value = new StringBuffer( text );
  }

  @Override
  public void onError( String name )
  {
    try
    {
      if( row != null && value != null
          && ( path.size() == rowDepth + 1 || path.size() == rowDepth ) )
      {
        String text = unquote( value.toString() );
        if( text != null )
        {
          row.setValue( name, text );
        }
      }
      if( row != null && path.size() == rowDepth )
      {
        rowHandler.getEntries().add( row );
        row = null;
      }
    }
    catch( DatabaseException ex )
    {
      if( error == null )
      {
        error = ex;
      }
    }
    value = null;
    path.remove( path.size() - 1 );
  }

  @Override
  public void onStatus( int code, String message )
  {
    if( error == null )
    {
      error = new DatabaseException( "JsonParser", message );
    }
  }

  @Override
  public void onDebug( String whitespace )
  {
  }

  /**
   * A string loses its quotes and escapes; a number, true, false or null stays as written, and
   * null is no value.
   */
  private static String unquote( String text )
      throws DatabaseException
  {
    if( text.length() >= 2
        && ( text.charAt( 0 ) == '\'' )
        && text.charAt( text.length() - 1 ) == '\'' )
    {
      text = "\"" + text.substring( 1, text.length() - 1 ) + "\"";
    }
    else if( "null".equals( text ) )
    {
      return null;
    }
    return JsonDataHandler.unescapeJson( text );
  }
}
