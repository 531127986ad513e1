/*
 * Implements the platform I/O interface. Most socket option setters and datagram connect do
 * nothing, and their getters return fixed values. Two temp-file methods share one naming scheme,
 * "ipw" plus the thread's hash code plus a counter plus ".tmp", and probe counters until they find
 * a name that does not exist. Other members rewrite path separators, copy packet data and open a
 * file for random access after truncating or rewriting it to a given offset.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

public class NetFileSupport implements PlatformIo {
  @Override
  public boolean isBroadcastEnabled(DatagramSocket ds) { return false;  }
  @Override
  public void setReceiveBufferSize(Socket s, int size) throws SocketException {   }  
  @Override
  public int getReceiveBufferSize(Socket socket) throws SocketException { return 2048;  } 
  @Override
  public void setSendBufferSize(Socket s, int size) throws SocketException {  } 
  @Override
  public int getSendBufferSize(Socket socket) throws SocketException {  return 2048;  }

  @Override
  public DatagramSocket openDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException { return new DatagramSocket(port, address); }    
  @Override
  public void  connectDatagramSocket(DatagramSocket ds, InetAddress address, int port) throws IllegalArgumentException,SecurityException {  }  
  @Override
  public void  setDatagramReceiveBufferSize(DatagramSocket ds, int size) throws SocketException {  }  
  @Override
  public int getDatagramReceiveBufferSize(DatagramSocket ds) throws SocketException {  return 0;  }  
  @Override
  public void setDatagramSendBufferSize(DatagramSocket ds, int size) throws SocketException {  }  
  @Override
  public int getDatagramSendBufferSize(DatagramSocket ds) throws SocketException {   return 0; }  
  @Override
  public MulticastSocket openMulticastSocket(InetAddress address, int port, boolean reuse) throws IOException { return new MulticastSocket(port);} 
  @Override
  public void setMulticastTimeToLive(MulticastSocket ms, int ttl) throws IOException { ms.setTTL((byte)ttl);  }  
  @Override
  public int getMulticastTimeToLive(MulticastSocket ms) throws IOException { return ms.getTTL();  }  
  @Override
  public void fillPacket(DatagramPacket p, byte[] buffer, int offset, int length) {
    // The range is copied into a new array, so the packet's data starts at index 0. For example,
    // offset 4 and length 10 copy buffer[4..13].
    byte[] buf = new byte[length];   
    System.arraycopy(buffer, offset, buf, 0, length);
    p.setData(buf);
    p.setLength(length);
  }  
  
  @Override
  public File getDefaultDirectory() throws ErrorCodeException {
    String prefix = "";
    // The thread's hash code keeps names from different threads apart; with hash 12345 the first
    // candidate is ipw123450.tmp, then ipw123451.tmp.
    int suffix = Thread.currentThread().hashCode(); 
    File file = new File(prefix + "ipw" + suffix + "0.tmp");
    int counter = 1;
    while (file.exists()) {
      // Candidates with counters 0 through 9999 are tried; if all exist, error 285 is raised.
      if (counter != 10000) {
        file = new File(prefix+"ipw" + suffix + "" + counter + ".tmp");
        counter++;
      }
      else {
        throw new ErrorCodeException(285, "Could not create temporary file.");
      }
    }   
    return file;
  }
  
  @Override
  public File getFileInDirectory(String dir) throws ErrorCodeException {
    int suffix = Thread.currentThread().hashCode();   
    // An empty or nonexistent directory gives an empty prefix, so the name is resolved against the
    // working directory.
    String prefix = resolveDirectory(dir);    
    File file = new File(prefix+"ipw" + suffix + "0.tmp");
    int counter = 1;
    while (file.exists()) {
      if (counter != 10000) {
        file = new File(prefix+"ipw" + suffix + "" + counter + ".tmp");
        counter++;
      }
      else {
        throw new ErrorCodeException(285, "Could not create temporary file.");
      }
    }     
    return file;
  }
  private String resolveDirectory(String dir) throws ErrorCodeException {    
    // A null or empty dir yields an empty prefix.
    if (dir == null || dir.length() <= 0) {
      return "";
    }
    if (!dir.endsWith("/")) {
      // The slash is appended before the existence check, so "tmp" becomes "tmp/".
      dir = dir+"/";
    }    
    if (!(new File(dir)).exists()) {
      return "";
    }
    return dir;
  }
  
  @Override
  public String readFileText(String filePath) throws IOException {
    // Returns the path form-encoded with URLEncoder.encode; no file content is read.
    return URLEncoder.encode(filePath);
  }
  
  @Override
  public String joinPath(String path, String fs, String systemFs) { 
    int fsLen = fs.length(); 
    StringBuffer normalizedPathBuf = new StringBuffer();
    int oldOffset = 0; 
    while (oldOffset < path.length()) {
      int offset = path.indexOf(fs, oldOffset);
      if (offset == -1) {
          normalizedPathBuf.append(path.substring(oldOffset));
          break;
      }
      normalizedPathBuf.append(path.substring(oldOffset, offset)).append(systemFs);
      oldOffset = offset + fsLen;                                       
    }
   
    return normalizedPathBuf.toString();
  } 
  @Override
  public File[] listRoots() { return new File[]{};  }
  
  /**
   * Static and shared by all instances; each nonzero-offset open adds it to the path to name the
   * backup copy.
   */
  static int renameCounter = 0;
  
  @Override
  public RandomAccessFile openRandomAccessFile(String filePath, long offset) throws IOException {
    File file = new File(filePath);
    // Offset 0 deletes any existing file, so the returned file starts empty.
    if (offset == 0) {
      if (file.exists()) {
        file.delete();
      }
      return new RandomAccessFile(filePath, "rw");
    }
    else {
       if (file.exists()) {
         // Keep only the first offset bytes of the existing file.
         File oldFile = new File(filePath + renameCounter++);
         // The old content is moved aside and its first offset bytes are copied back under the
         // original name.
         file.renameTo(oldFile);
         FileInputStream in = new FileInputStream(oldFile);
         FileOutputStream out = new FileOutputStream(filePath);
         byte[] buffer = new byte[4096];
         int num = 0;
         long totalNum = 0L; 
         boolean done = false;
         while ((num = in.read(buffer)) != -1) {         
           // With offset 5000 and 4096-byte reads, the first read writes 4096 bytes. The second
           // read reaches the limit and writes 5000 - 4096 = 904 bytes.
           if (totalNum + num >= offset) {
             done = true;
           }
           out.write(buffer, 0, done ? (int)(offset - totalNum) : num);
           if (done) {
            break;
           }
           totalNum += num;
         }
         out.close();
         in.close();
         // If the old file was shorter than offset, all of it has already been copied; the seek
         // below then moves past the end.
         oldFile.delete();
       }
       RandomAccessFile rFile = new RandomAccessFile(filePath, "rw");
       rFile.seek(offset);
       return rFile;
    }
  }
}
