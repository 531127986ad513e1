/*
 * Declares callbacks for log events, messages, warnings, codes, metrics and levels, on top of the
 * ByteSink3 contract it extends.
 */
package WelveVex;

public interface LogSink
    extends ByteSink3 {

    void logEvent( String msg, int cn, String type );

    void logMessage( int severity, String txt );

    void logWarning( int sev, String txt );

    void logCode( int num );

    void logMetric( int seconds, long longValue, int cn );

    void logLevel( int byteCount );

}
