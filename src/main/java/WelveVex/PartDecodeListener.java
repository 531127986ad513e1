/*
 * Callbacks for an error, and for the start and end of each decoded part with its output file and
 * format.
 */
package WelveVex;

public interface PartDecodeListener 
{
	public void onError( int code, String text );
	public void onPartStart( String outFile, String format, int index );
	public void onPartEnd( String outFile, String format );
}
