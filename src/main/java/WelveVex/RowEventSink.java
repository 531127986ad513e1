/*
 * Callbacks for coded events and messages, named values, byte buffers with a secure flag, alerts,
 * notices, flagged entries, log text and an end signal.
 */
package WelveVex;

public interface RowEventSink
{
  public void onEvent( int code, String message );
  public void onNamedEvent( String name, int code, String value );
  public void onBytes( byte buffer[], boolean secure );
  public void onAlert( int status, String message );
  public void onNotice( int status, String code );
  public void onEnd();
  public void onEntry( byte[] type, String key, String value, String href,
                       boolean options[] );
  public void onText( String log );
}
