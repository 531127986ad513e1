/*
 * Static helpers over platform services: time, array copying, monitor wait and notify, host and
 * address lookup, map access, socket details, file moving, path joining and reader creation.
 * Address lookups return the first address of the requested IP family and wrap failures in
 * ApiException. moveFile tries a rename first and falls back to copying and then deleting.
 */
package WelveVex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class PlatformUtils {
	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static void copyBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
	}

	public static Thread currentThread() {
		return Thread.currentThread();
	}

	public static void notifyAllOn(Object o) {
		// The caller must hold o's monitor, or Object.notifyAll throws
		// IllegalMonitorStateException.
		o.notifyAll();
	}

	public static void waitOn(Object o, int millis) {
		try {
			// Interruption ends the wait silently without restoring the interrupt status; 0 millis
			// waits until notified.
			o.wait(millis);
		} catch (InterruptedException ie) {
			/* ignore interruption */ }
	}

	public static String getLocalHostName() throws ApiException {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new ApiException(e);
		}
	}

	public static boolean isIPv6(InetAddress addr) {
		return addr instanceof Inet6Address;
	}

	/**
	 * Scans every resolved address and returns the first of the requested family; the exception
	 * thrown after the loop is outside the try, so it is not wrapped again.
	 */
	public static InetAddress resolveAddress(String hostname, boolean Ipv6) {
		try {
			InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
			for (int i = 0; i < inetAddresses.length; i++) {
				if (Ipv6 && isIPv6(inetAddresses[i])) {
					return inetAddresses[i];
				} else if (!Ipv6 && !isIPv6(inetAddresses[i])) {
					return inetAddresses[i];
				}
			}
		} catch (Exception e) {
			throw new ApiException(e);
		}
		throw new ApiException(0,
				"Could not detect an IPv" + (Ipv6 ? "6" : "4") + " address for hostname \"" + hostname + "\".");
	}

	public static String resolveHostAddress(String hostname, boolean Ipv6) throws ApiException {
		return resolveAddress(hostname, Ipv6).getHostAddress();
	}

	public static String[] resolveAllAddresses(String hostname) {
		// A one-element array holding an empty string is returned when nothing resolves; otherwise
		// each entry is InetAddress.toString, of the form host/address.
		String[] name = { "" };

		try {
			InetAddress[] iArr = InetAddress.getAllByName(hostname);
			if (iArr.length > 0) {
				name = new String[iArr.length];
			}
			for (int i = 0; i < iArr.length; i++) {
				name[i] = iArr[i].toString();
			}
		} catch (Exception ex) {
			name = new String[] { "" };
		}
		return name;
	}

	public static String getLocalHostAddress(boolean Ipv6) throws ApiException {
		return resolveHostAddress(getLocalHostName(), Ipv6);
	}

	public static String getLocalIPv4Address() {
		return getLocalHostAddress(false);
	}

	public static Object mapGet(Map map, Object key) {
		return map.get(key);
	}

	public static void mapPut(Map map, Object key, Object value) {
		map.put(key, value);
	}

	public static void mapRemove(Map map, Object key) {
		map.remove(key);
	}

	public static ChannelIterator mapKeyIterator(Map map) {
		// iterate over the keys of a copy of a Hashtable
		if (map instanceof Hashtable) {
			// Cloning gives a snapshot, so later changes to the Hashtable don't affect the
			// iteration; other map types are iterated directly.
			map = (Map) ((Hashtable) map).clone();
		}
		return iteratorOf(map.keySet());
	}

	public static ChannelIterator iteratorOf(Collection c) {
		return new CollectionIterator(c.iterator());
	}

	public static int mapSize(Map map) {
		return map.size();
	}

	public static int getServerPort(ServerSocket socket) {
		int port = 0;

		if (socket != null) {
			port = socket.getLocalPort();
		}
		return port;
	}

	public static String getServerHostAddress(ServerSocket socket) {
		String host = "";

		if (socket != null) {
			host = socket.getInetAddress().getHostAddress();
		}
		return host;
	}

	public static boolean renameFile(File fFrom, File fTo) {
		return moveFile(fFrom.getAbsolutePath(), fTo.getAbsolutePath());
	}

	public static boolean moveFile(String sFrom, String sTo) {
		boolean fRet = false;
		File fTo = new File(sTo);
		File fFrom = new File(sFrom);
		// When the target is a directory the file keeps its own name inside it, e.g. moving
		// a/b.txt to dir gives dir/b.txt.
		if (fTo.isDirectory()) {
			fTo = new File(fTo, fFrom.getName());
		}

		// If rename fails, the bytes are copied in 4096-byte chunks and the source is deleted. The
		// result is then whether that delete succeeded, and any copy error gives false.
		fRet = fFrom.renameTo(fTo);
		if (fRet) {
			return true;
		} else {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(fFrom);
				out = new FileOutputStream(fTo);

				byte[] buffer = new byte[4096];
				int bytesRead;

				while ((bytesRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);
				}

				// Streams are closed and nulled before the delete so the source isn't held open
				// and the finally block doesn't close them again.
				in.close();
				in = null;
				out.close();
				out = null;
				fRet = fFrom.delete();
			} catch (Exception e) {
				fRet = false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ee) {
					}
				}
			}
		}
		return fRet;
	}

	/**
	 * Joins with forward slashes and then converts them to the platform separator. A filename
	 * starting with a slash or backslash is returned unchanged, as is any filename when the base
	 * is empty.
	 */
	public static String joinPath(String basePath, String filename) {
		String combinedPath = filename;

		if (basePath == null || basePath.length() == 0) {
			// no base path: keep the file name as it is
		} else if (filename == null || filename.length() == 0) {
			combinedPath = basePath;
		} else if (!filename.startsWith("\\") && !filename.startsWith("/")) {
			// take care of any slashes - we need only / in there
			String basePathNew = basePath.replaceAll("\\\\", "/");
			String strFileNew = filename.replaceAll("\\\\", "/");
			if (!basePathNew.endsWith("/")) {
				basePathNew = basePathNew + "/";
			}
			combinedPath = basePathNew + strFileNew;
			// finally convert the slashes according to the OS
			combinedPath = combinedPath.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
		}
		return combinedPath;
	}

	public static String getSocketHostAddress(Socket socket) {
		String host = "";

		if (socket != null) {
			host = socket.getInetAddress().getHostAddress();
		}

		return host;
	}

	public static int getSocketPort(Socket socket) {
		int port = 0;

		if (socket != null) {
			port = socket.getPort();
		}

		return port;
	}

	public static BufferedReader openReader(InputStream stream, String encoding) {
		Reader base = null;
		try {
			// An unsupported encoding falls back to the platform default charset instead of
			// failing.
			base = new InputStreamReader(stream, encoding);
		} catch (UnsupportedEncodingException ex) {
			base = new InputStreamReader(stream);
		}

		return new BufferedReader(base);
	}

}
