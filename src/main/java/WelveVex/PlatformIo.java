/*
 * Gathers the socket and file operations routed through a platform layer. These cover buffer sizes
 * and options for TCP, UDP and multicast sockets, opening and connecting datagram sockets, and
 * filling packets. They also cover locating, reading, listing and opening files.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

interface PlatformIo {
  boolean isBroadcastEnabled(DatagramSocket datagramSocket);

  void setReceiveBufferSize(Socket socket, int size) throws SocketException;

  int getReceiveBufferSize(Socket socket) throws SocketException;

  void setSendBufferSize(Socket socket, int size) throws SocketException;

  int getSendBufferSize(Socket socket) throws SocketException;

  DatagramSocket openDatagramSocket(InetAddress address, int port, boolean flag) throws IOException;

  void connectDatagramSocket(DatagramSocket udpSocket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

  void setDatagramReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

  int getDatagramReceiveBufferSize(DatagramSocket socket) throws SocketException;

  void setDatagramSendBufferSize(DatagramSocket socket, int size) throws SocketException;

  int getDatagramSendBufferSize(DatagramSocket socket) throws SocketException;

  MulticastSocket openMulticastSocket(InetAddress address, int port, boolean flag) throws IOException;

  void setMulticastTimeToLive(MulticastSocket socket, int timeToLive) throws IOException;

  int getMulticastTimeToLive(MulticastSocket socket) throws IOException;

  /**
   * The length comes before the offset here, the reverse of the order in DatagramPacket.setData.
   */
  void fillPacket(DatagramPacket packet, byte[] data, int length, int offset);

  /**
   * The two directory lookups report failure with ErrorCodeException rather than IOException.
   */
  File getDefaultDirectory() throws ErrorCodeException;

  File getFileInDirectory(String fileName) throws ErrorCodeException;

  String readFileText(String filePath) throws IOException;

  String joinPath(String dir, String filename, String extension);

  File[] listRoots();

  /**
   * Opening takes a starting offset, as a long, along with the path.
   */
  RandomAccessFile openRandomAccessFile(String filePath, long offset) throws IOException;
}
