/*
 * Callbacks that receive column descriptions, counts, named values, key/value pairs, ranges, blobs
 * with path and flags, text, sizes, and binary values with type and scale.
 */
package WelveVex;

public interface RowSink2
{
  public void onColumn( String index, boolean meta, long size, String name );

  public void onCount( int rowType );

  public void onNamedValue( int namedType, String value );

  public void onPair( int length, String key, String value );

  public void onRange( int length, long index, long size, int level );

  public void onBlob( byte data[], String path, String key,
                      String name, boolean flags[] );

  public void onText( String data );

  public void onSize( int size );

  public void onBinary( int nativeType, long value,
                        int scale, byte data[] );
}
