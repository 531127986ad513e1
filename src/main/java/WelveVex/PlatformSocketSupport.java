/*
 * Implements the PlatformIo operations with standard library calls. These open datagram and
 * multicast sockets with the address-reuse option, URL-encode text, do regex-based replacement,
 * list file system roots and open a read-write file set to a given length. Both socket methods
 * fall back to a plain constructor when the first attempt throws.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.URLEncoder;

public class PlatformSocketSupport extends NetworkFileHelper implements PlatformIo {

    @Override
    public boolean isBroadcastEnabled(DatagramSocket socket) {
        // Returns the socket's SO_REUSEADDR setting; any error yields false.
        try {
            return socket.getReuseAddress();
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public DatagramSocket openDatagramSocket(InetAddress ia, int port, boolean useBroadcast) throws IOException {
        try {
            SocketAddress sa = new InetSocketAddress(ia, port);
            // Created unbound so the reuse option is set before bind.
            DatagramSocket ds = new DatagramSocket(null);
            ds.setReuseAddress(useBroadcast);
            ds.bind(sa);
            return ds;
        } catch (Throwable e) {
        }
        return new DatagramSocket(port, ia);
    }

    @Override
    public MulticastSocket openMulticastSocket(InetAddress ia, int port, boolean useBroadcast) throws IOException {
        try {
            MulticastSocket mcs = new MulticastSocket(port);
            mcs.setReuseAddress(useBroadcast);
            return mcs;
        } catch (Throwable e) {
        }
        return new MulticastSocket(port);
    }

    @Override
    public String readFileText(String url) throws IOException {
        String enc = "UTF8";
        return (URLEncoder.encode(url, enc));
    }

    @Override
    public String joinPath(String rootPath, String levelPath, String levelSep) {
        // levelPath is a regular expression: joinPath("a.b", ".", "/") returns "///" because "."
        // matches every character.
        return rootPath.replaceAll(levelPath, levelSep);
    }

    @Override
    public File[] listRoots() {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile openRandomAccessFile(String path, long tuningRaMode) throws IOException {
        // Seeks to the given position, then makes that the file length, truncating or extending
        // the file and leaving the pointer at its end.
        RandomAccessFile rf = new RandomAccessFile(path, "rw");
        rf.seek(tuningRaMode);
        rf.setLength(tuningRaMode);
        return rf;
    }

}
