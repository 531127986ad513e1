/*
 * Implements PlatformIo with thin wrappers over java.net sockets and java.io files. Each
 * buffer-size setter drops requests of 2048 bytes or less. The file helpers create temporary
 * files, list filesystem roots and open random-access files at a set length. Two string helpers
 * substitute a separator and URL-encode a path.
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
import java.net.URLEncoder;

class NetworkFileHelper implements PlatformIo
{
  @Override
  public boolean isBroadcastEnabled(DatagramSocket startContext)
  {
    return false;
  }

  @Override
  public void setReceiveBufferSize(Socket cl, int size) throws SocketException
  {
    // Only sizes above 2048 are set; smaller values are ignored.
    if (size > 2048)
      cl.setReceiveBufferSize(size);
  }

  @Override
  public int getReceiveBufferSize(Socket cl) throws SocketException
  {
    return cl.getReceiveBufferSize();
  }

  @Override
  public void setSendBufferSize(Socket cl, int size) throws SocketException
  {
    if (size > 2048)
      cl.setSendBufferSize(size);
  }

  @Override
  public int getSendBufferSize(Socket s) throws SocketException
  {
    return s.getSendBufferSize();
  }

  @Override
  public DatagramSocket openDatagramSocket(InetAddress listenAddress, int listenPort, boolean reuseAddress) throws IOException
  {
    // Binds to the given port and address; a null address binds to the wildcard address, as
    // DatagramSocket allows.
    return new DatagramSocket(listenPort, listenAddress);
  }

  @Override
  public void connectDatagramSocket(DatagramSocket toUpdate, InetAddress host, int port) throws IllegalArgumentException, SecurityException
  {
    toUpdate.connect(host, port);
  }

  @Override
  public void setDatagramReceiveBufferSize(DatagramSocket sock, int size) throws SocketException
  {
    if (size > 2048)
      sock.setReceiveBufferSize(size);
  }

  @Override
  public int getDatagramReceiveBufferSize(DatagramSocket sock) throws SocketException
  {
    return sock.getReceiveBufferSize();
  }

  @Override
  public void setDatagramSendBufferSize(DatagramSocket sock, int value) throws SocketException
  {
    if (value > 2048)
      sock.setSendBufferSize(value);
  }

  @Override
  public int getDatagramSendBufferSize(DatagramSocket o) throws SocketException
  {
    return o.getSendBufferSize();
  }

  @Override
  public MulticastSocket openMulticastSocket(InetAddress group, int port, boolean ipv6) throws IOException
  {
    MulticastSocket timeToLive;
    timeToLive = new MulticastSocket(port);
    return timeToLive;
  }

  @Override
  public void setMulticastTimeToLive(MulticastSocket sock, int timeToLive) throws java.io.IOException
  {
    sock.setTimeToLive(timeToLive);
  }

  @Override
  public int getMulticastTimeToLive(MulticastSocket sock) throws java.io.IOException
  {
    return sock.getTimeToLive();
  }

  @Override
  public void fillPacket(DatagramPacket packet, byte[] buffer, int offset, int length)
  {
    packet.setData(buffer, offset, length);
  }

  @Override
  public File getDefaultDirectory() throws ErrorCodeException
  {
    // Delegates with no directory, so each call creates a new empty temporary file in the system
    // temp directory.
    return getFileInDirectory(null);
  }

  @Override
  public File getFileInDirectory(String currentDir) throws ErrorCodeException
  {
    File temp;
    try
    {
      // A missing or nonexistent directory falls back to null, which makes createTempFile use the
      // system temp directory.
      File dir = null;

      if (currentDir != null && currentDir.length() > 0)
      {
        dir = new File(currentDir);
        if (!dir.exists()) 
            dir = null; // do not throw an exception
      }

      // The null suffix gives the default .tmp ending, and I/O failures become ErrorCodeException
      // 285.
      temp = File.createTempFile("ipw", null, dir);
    } catch(IOException ex) {
      throw new ErrorCodeException(285, "Error creating temporary file: " + ErrorCodeException.messageOf(ex));
    }
    return temp;
  }

  @Override
  public String readFileText(String path) throws IOException
  {

    // Returns the path URL-encoded with the platform's default charset; no file is opened or read.
    return URLEncoder.encode(path);
  }

  @Override
  public String joinPath(String path1, String path2, String joiner)
  {
    int i, i2, sl;

    sl = joiner.length();
    StringBuffer buf = new StringBuffer();
    // Replaces every occurrence of joiner in path1 with path2. For example, a/b/c with joiner /
    // and path2 - gives a-b-c, and a/ gives a- because the trailing joiner is still replaced
    // before the loop ends.
    for (i = 0; i < path1.length(); i = i2 + sl)
    {
      i2 = path1.indexOf(joiner, i);
      if (i2 == -1)
      {
        buf.append(path1.substring(i));
        break;
      }
      buf.append(path1.substring(i, i2)).append(path2);
    }

    return buf.toString();
  }

  @Override
  public File[] listRoots()
  {
    return File.listRoots();
	}

  @Override
  public RandomAccessFile openRandomAccessFile(String path, long lengthToSet) throws IOException
  {
    RandomAccessFile raf = new RandomAccessFile(path, "rw");
    // Seeking to the target length before setLength leaves the file pointer at the end, whether
    // the file is truncated or extended. Mode rw creates the file if it does not exist.
    raf.seek(lengthToSet);
    raf.setLength(lengthToSet);
    return raf;
	}
}
