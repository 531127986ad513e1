package WelveVex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Removes HTTP chunked transfer coding (RFC 7230, 4.1): each chunk is a hexadecimal size line
 * (extensions after ';' ignored), the data and a CRLF; a zero size ends the body, and the
 * trailer lines after it are skipped.
 */
class ChunkedTransferInputStream extends InputStream {

  private final InputStream in;
  private long remaining = 0;
  private boolean ended = false;

  ChunkedTransferInputStream(InputStream in) {
    this.in = in;
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) <= 0 ? -1 : (one[0] & 0xff);
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (length == 0) {
      return 0;
    }
    if (!nextChunk()) {
      return -1;
    }
    int n = in.read(buffer, offset, (int) Math.min(length, remaining));
    if (n < 0) {
      throw new IOException("Unexpected end of chunked data.");
    }
    remaining -= n;
    if (remaining == 0) {
      readLine(); // the CRLF after the chunk data
    }
    return n;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }

  // Reads the next size line when the current chunk is used up; false at the end of the body.
  private boolean nextChunk() throws IOException {
    if (ended) {
      return false;
    }
    if (remaining > 0) {
      return true;
    }
    String line = readLine();
    if (line == null) {
      ended = true;
      return false;
    }
    int ext = line.indexOf(';');
    String size = (ext >= 0 ? line.substring(0, ext) : line).trim();
    try {
      remaining = Long.parseLong(size, 16);
    } catch (NumberFormatException e) {
      throw new IOException("Invalid chunk size: " + size);
    }
    if (remaining == 0) {
      // skip the trailer up to the empty line
      String trailer;
      while ((trailer = readLine()) != null && trailer.length() > 0) {
      }
      ended = true;
      return false;
    }
    return true;
  }

  // A line without its CRLF (or LF); null at the end of the stream.
  private String readLine() throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = in.read()) >= 0) {
      if (c == '\n') {
        int len = sb.length();
        if (len > 0 && sb.charAt(len - 1) == '\r') {
          sb.setLength(len - 1);
        }
        return sb.toString();
      }
      sb.append((char) c);
    }
    return sb.length() > 0 ? sb.toString() : null;
  }
}
