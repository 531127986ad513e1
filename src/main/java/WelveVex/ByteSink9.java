/*
 * Declares a byte output contract on top of ByteSink3: writing or raw-writing byte ranges,
 * flushing, closing, reporting positioned errors and writing typed entries.
 */
package WelveVex;

public interface ByteSink9 extends ByteSink3
{
  public void write( byte data[], int offset, int length );

  public void writeRaw( byte data[], int offset, int length );

  public void flush();

  public void close();

  public void error( int position, String message );

  public void writeEntry( byte data[], String type, String name,
                          String line, boolean flags[] );
}
