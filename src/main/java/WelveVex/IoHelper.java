/*
 * Declares the I/O operations a helper must supply: checking, connecting and configuring datagram
 * sockets, setting options and timeouts on stream and datagram sockets, filling a datagram packet
 * from a buffer, and locating, listing or opening files. Only the signatures are given, so each
 * call's behaviour lies with the implementing class. The file lookups can fail with SqlException,
 * while the socket and file-opening calls use the standard socket and I/O exceptions.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

interface IoHelper {

    public boolean isSocketOpen(DatagramSocket socket);
    
    public void setSocketOption(Socket socket, int option) throws SocketException;
    
    public void setSocketTimeout(Socket socket, int timeout) throws SocketException;
    
    public DatagramSocket createDatagramSocket(
        InetAddress server, int port, boolean unique) throws IOException;
    
    public void connectSocket(DatagramSocket socket,
        InetAddress server, int port) throws IllegalArgumentException, SecurityException;

    public void setDatagramOption(DatagramSocket socket, int option)
        throws SocketException;

    public void setDatagramTimeout(DatagramSocket socket, int timeout)
        throws SocketException;

    public void fillPacket(DatagramPacket packet, byte[] buffer, int port, int length);

    public File getDefaultFile() throws SqlException;

    public RandomAccessFile openRandomAccessFile(String scheme, long block)
        throws IOException;

    public File getFile(String scheme) throws SqlException;

    public File[] listFiles();

}
