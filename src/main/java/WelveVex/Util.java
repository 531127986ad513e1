/*
 * Gathers static wrappers over the JDK: monitor waits, host name and address lookup, Vector
 * searches, map iteration, socket endpoints, file checks and reader or writer creation. The
 * address helpers chain together: getLocalIPv4Address takes the local host name, resolves its
 * addresses and returns the first IPv4 one as text. Lookup failures become ErrorCodeException. The
 * socket and stream helpers return 0, an empty string or the default charset instead of failing.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

class Util {
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static void copyBytes(byte[] src, int pos1, byte[] dst, int pos2,
			int count) {
		System.arraycopy(src, pos1, dst, pos2, count);
	}

	public static Thread currentThread() {
		return Thread.currentThread();
	}

	public static void notifyWaiters(Object key) {
		// The caller must hold key's monitor, or Object.notifyAll throws
		// IllegalMonitorStateException.
		key.notifyAll();
	}

	public static void waitFor(Object key, int milliseconds) {
		try {
			// Returns on timeout, notify or interrupt. An interrupt is swallowed, leaving the
			// thread's interrupt flag cleared, and the caller must hold key's monitor.
			key.wait(milliseconds);
		} catch (InterruptedException e) {
		}
	}

	public static void waitIndefinitely(Object key){
		try {
			// A timeout of 0 means wait until notified or interrupted.
			key.wait(0);
		} catch (InterruptedException e) {
		}
	}

	public static String getLocalHostName() throws ErrorCodeException {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new ErrorCodeException(e);
		}
	}

	public static boolean isIPv6(InetAddress addr) {
		return addr instanceof Inet6Address;
	}

	public static InetAddress resolveAddress(String name, boolean v6v4) {
		InetAddress[] addrs = null;
		try {
			addrs = InetAddress.getAllByName(name);
		} catch (Exception ex) {
			// Any lookup failure is rethrown as ErrorCodeException, so addrs is never null in the
			// loop below.
			throw new ErrorCodeException(ex);
		}
		// Returns the first address of the requested family in resolver order: IPv6 when v6v4 is
		// true, IPv4 when false.
		for (int i = 0; i < addrs.length; ++i) {
			if( v6v4 && isIPv6(addrs[i]) )
				return addrs[i];
			if( !v6v4 && !isIPv6(addrs[i]) )
				return addrs[i];
		}
		throw new ErrorCodeException(0, "Could not detect an IPv"
				+ (v6v4? "6" : "4") + " address for hostname \"" + name + "\".");
	}

	public static String resolveHostAddress(String name, boolean v6v4)
			throws ErrorCodeException {
		return resolveAddress(name, v6v4).getHostAddress();
	}

	/////////////////////////////////////////////////
	// Retrieve the list of all hostname addresses //
	/////////////////////////////////////////////////
	public static String[] resolveAllAddresses(String name) {
		// A one-element array holding an empty string is kept for an empty result and restored
		// after any failure, so callers never get null.
		String[] addrs = {""};
		try {
			InetAddress[] hosts = null;
			hosts = InetAddress.getAllByName(name);
			if ( hosts.length > 0 ) {
				addrs = new String[hosts.length];
			}
			for ( int i = 0; i < hosts.length; ++i ) {
				// InetAddress.toString yields the host-name/literal form, not the bare IP text.
				addrs[i] = hosts[i].toString();
			}
		} catch (Exception ex) {
			addrs = new String[]{""};
		}
		return addrs;
	}

	public static String getLocalHostAddress(boolean v6v4)
			throws ErrorCodeException {
		return resolveHostAddress(getLocalHostName(), v6v4);
	}

	public static String getLocalIPv4Address() {
		return getLocalHostAddress(false);
	}

	public static Object mapGet(Map map, Object key) {
		return map.get(key);
	}

	public static void mapPut(Map map, Object key, Object val) {
		map.put(key, val);
	}

	public static int indexOf(Vector vec, Object val) {
		return indexOfFrom(vec, val, 0);
	}

	public static int indexOfFrom(Vector vec, Object val, int pos) {
		for (int i = pos; i < vec.size(); ++i) {
			Object elt = vec.get(i);
			// Null matches null. Otherwise the stored element's equals decides. For [a, null, a],
			// searching a from 1 returns 2.
			if (elt == null && val == null)
				return i;
			if (elt != null && elt.equals(val))
				return i;
		}
		return -1;
	}

	public static int lastIndexOf(Vector vec, Object val) {
		for (int i = vec.size() - 1; i >= 0; --i) {
			Object elt = vec.get(i);
			if (elt == null && val == null)
				return i;
			if (elt != null && elt.equals(val))
				return i;
		}
		return -1;
	}

	public static Valued keyIterator(Map map) {
		if (map instanceof Hashtable) {
			// Hashtable.clone makes a shallow copy, so later changes to the original table do not
			// disturb this key iteration.
			map = (Map) ((Hashtable) map).clone();
		}
		return iteratorOf(map.keySet());
	}

	public static Valued iteratorOf(Collection col) {
		return new CollectionIterator(col.iterator());
	}

	public static int mapSize(Map map) {
		return map.size();
	}

	public static int localPort(ServerSocket s) {
		// A null socket gives 0, and the address helpers below give an empty string, instead of
		// throwing.
		if( s == null )
			return 0;
		return s.getLocalPort();
	}

	public static String localAddress(ServerSocket s) {
		if( s == null )
			return "";
		return s.getInetAddress().getHostAddress();
	}

	public static String remoteAddress(Socket s) {
		if( s == null )
			return "";
		return s.getInetAddress().getHostAddress();
	}

	public static int remotePort(Socket s) {
		if( s == null )
			return 0;
		return s.getPort();
	}

	/**
	 * The time the file was last changed, in milliseconds since the epoch; throws when it cannot be
	 * read, for example when the file does not exist.
	 */
	public static long lastModified(String path) throws IOException {
		return java.nio.file.Files.getLastModifiedTime(new File(path).toPath()).toMillis();
	}

	public static boolean fileExists(String f) {
		return new File(f).exists();
	}

	public static BufferedReader toBufferedReader(InputStream is) {
		return new BufferedReader(new InputStreamReader(is));
	}

	public static BufferedReader toBufferedReader(InputStream is, String encoding) {
		InputStreamReader isr=null;
		try
		{
			// An unknown encoding silently falls back to the platform default charset. The writer
			// below does the same.
			isr=new InputStreamReader(is, encoding);
		}
		catch(UnsupportedEncodingException ee)
		{
			isr=new InputStreamReader(is);
		}
		return new BufferedReader(isr);
	}

	public static BufferedWriter toBufferedWriter(OutputStream os) {
		return new BufferedWriter(new OutputStreamWriter(os));
	}

	public static BufferedWriter toBufferedWriter(OutputStream os, String encoding) {
		OutputStreamWriter osw=null;
		try
		{
			osw=new OutputStreamWriter(os, encoding);
		}
		catch(UnsupportedEncodingException ee)
		{
			osw=new OutputStreamWriter(os);
		}
		return new BufferedWriter(osw);
	}

	public static long availableBytes(InputStream is) {
		try {
			// available is only an estimate of bytes readable without blocking. An IOException is
			// reported as 0.
			return is.available();
		} catch (IOException e) {
		}
		return 0;
	}

	public static Object newInstance(Class cls) throws Exception {
		// Needs an accessible no-argument constructor. Exceptions thrown by that constructor
		// propagate unchanged.
		return cls.newInstance();
	}

	//////////////////////////////////////////////
	// Checks to see if the file exists locally //
	//////////////////////////////////////////////
	public static boolean isValidFilePath(String filename) {
		// Check to see if the filename is not valid
		if( filename == null || !(filename.length() != 0) || filename.indexOf(0) >= 0 )
			return false;
		// Reached only for a non-null, non-empty name without a NUL character. Existence is then
		// checked on the file system.
		return (new File(filename)).exists();
	}

}
