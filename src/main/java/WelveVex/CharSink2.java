/*
 * Adds to RecordWriter sized entry, line and block writes that take a terminator, plus two
 * byte-array writes.
 */
package WelveVex;

public interface CharSink2 extends RecordWriter
{
  void writeEntry( int size, String terminator );
  void writeLine( int size, String terminator );
  void writeBlock( int size, String terminator );
  void writeBytes( byte data[] );
  void writeChunk( byte data[] );
}
