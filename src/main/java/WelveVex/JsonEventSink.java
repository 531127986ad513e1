package WelveVex;

/**
 * Receives the events of a JsonEventParser run. Each value is an element: onTrace when it starts,
 * onWarning with its text, onError when it ends. The top-level values are named "json"; the items
 * of an array carry the name of the array.
 */
interface JsonEventSink
{
  /**
   * The text of a value as it stands in the input: a string keeps its quotes and escapes.
   */
  public void onWarning( String text );

  /**
   * The element of that name ends.
   */
  public void onError( String name );

  /**
   * The input is not valid JSON; the parse stops after this event.
   */
  public void onStatus( int code, String message );

  /**
   * Whitespace between the tokens.
   */
  public void onDebug( String whitespace );

  /**
   * An element of that name starts.
   */
  public void onTrace( String name );
}
