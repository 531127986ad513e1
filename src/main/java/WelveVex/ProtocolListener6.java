/*
 * Declares the callbacks a listener receives: errors, warnings and notices carrying a number and
 * text, named and record events, key-value pairs and leveled triples, flag arrays, field details,
 * binary blobs with their source and name, names, counts, and a binary payload with timing values.
 */
package WelveVex;

public interface ProtocolListener6 {


    public void onError( int value, String message );

    public void onNamedEvent( String category, int level, String detail );

    public void onWarning( int value, String message );

    public void onCode( int value );

    public void onNotice( int severity, String message );

    public void onPair( String key, String value );

    public void onTriple( int level, String key, String value );

    public void onFlags( String source, boolean[] validFlags );

    public void onDetails( String table, String fieldName, String fieldType, String fieldClass, String extra, boolean flag );

    public void onBlob( byte[] value, String source, String name, String type, boolean[] flags );

    public void onName( String value );

    public void onCount( int value );

    public void onRecordEvent( String timestamp, int level, String category );

    public void onBinary( int wifiUsed, long ms, int count, byte[] b );

}
