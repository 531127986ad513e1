/*
 * Static wrappers over JDK calls for time, array copying, monitor wait and notify, host-name
 * lookup, address resolution, map access, Vector search and stream reading. Name lookup failures
 * surface as SqlException2.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Vector;

class SystemUtils 
{
    public  static  long    currentTimeMillis() { return System.currentTimeMillis(); }

    public  static  void    copyBytes( byte[] from, int fromIdx, byte[] to, int toIdx, int count )
    {
        // System.arraycopy copies overlapping ranges in one array correctly and throws
        // IndexOutOfBoundsException for ranges outside either array.
        System.arraycopy( from, fromIdx, to, toIdx, count );
    }

    public  static  Thread  currentThread() { return Thread.currentThread(); }
    /**
     * notifyAll and wait both require the caller to hold the monitor of source, or they throw
     * IllegalMonitorStateException.
     */
    public  static  void    notifyAll( Object source )  {  source.notifyAll(); }
    public  static  void    waitFor( Object source, int milliseconds )
    {
        // An interrupt ends the wait early and is swallowed; catching InterruptedException leaves
        // the thread's interrupt status cleared. A timeout of 0 waits until notified.
        try  { source.wait( milliseconds ); }
        catch ( InterruptedException ie ) {}
    }

    public  static  String  localHostName()  throws SqlException2
    {
        try  { return InetAddress.getLocalHost().getHostName(); }
        catch (UnknownHostException e)  { throw new SqlException2(e);  }
    }

    public  static  boolean isIPv6( InetAddress address )
    { return address instanceof Inet6Address; }

    public  static  InetAddress resolveAddress( String serverNameIP, boolean preferIPv6 )
    {
        InetAddress[] addresses = null;
        // Any lookup failure, including an unknown host, is wrapped in SqlException2.
        try  { addresses = InetAddress.getAllByName( serverNameIP ); }
        catch (Exception e)  { throw new SqlException2(e);  }

        for ( int i = 0; i < addresses.length; i++ )
        {
            // Returns the first address of the preferred family in resolver order, with no
            // fallback to the other family. For example, with preferIPv6 false and only an IPv6
            // address, the method throws.
            if ( (preferIPv6 && isIPv6( addresses[ i ] )) || (!preferIPv6 && !isIPv6( addresses[ i ] )) ) { return addresses[ i ]; }
        }

        throw new SqlException2( 0,  "Could not detect an IPv" + ((preferIPv6) ? "6" : "4") + " address for hostname \"" + serverNameIP + "\"." );
    }

    public  static  Object  mapGet( Map map,  Object key )  { return map.get( key ); }
    public  static  void    mapPut( Map map, Object key, Object value ) { map.put( key, value ); }
    public  static  int     indexOf( Vector v, Object target )  { return indexOf( v, target, 0 ); }

    /**
     * Equality is null-aware, so a null target matches a null slot. A start index at or past the
     * size returns -1, and a negative one makes get throw.
     */
    public  static  int     indexOf( Vector v, Object target, int startIdx )
    {
        int count = v.size();
        for ( int idx = startIdx; idx < count; idx++ )
        {
            Object vi = v.get( idx );
            if ( (vi == null) && (target == null) ) { return idx; }
            else if ( (vi != null) && vi.equals( target ) ) { return idx; }
        }

        return -1;
    }

    /**
     * Scans from the end, so with duplicates the highest matching index is returned.
     */
    public  static  int     lastIndexOf( Vector v, Object target )
    {
        int count = v.size();
        for ( int idx = count - 1; idx >= 0; idx-- )
        {
            Object vi = v.get( idx );
            if ( (vi == null) && (target == null) ) { return idx; }
            else if ( (vi != null) && vi.equals( target ) ) { return idx; }
        }

        return -1;
    }

    public  static  int     mapSize( Map map ) { return map.size(); }
    public  static  boolean fileExists( String fileName )  { return new File(fileName).exists(); }

    public  static  BufferedReader  toReader( InputStream stream )
    {
        // InputStreamReader is built without a charset, so bytes are decoded with the platform
        // default charset.
        return new BufferedReader( new InputStreamReader( stream ) );
    }
}
