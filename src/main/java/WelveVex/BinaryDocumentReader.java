/*
 * Rebuilds an XML element tree from a length-prefixed binary stream and installs it as the root of
 * an XmlParser. readFile opens a path and delegates to readStream, which checks a two-byte
 * signature, resets the parser into DOM-building mode and calls readNode recursively. Every
 * element and attribute is a sequence of four-byte integers and length-prefixed strings read
 * through readInt and readString. The prefix and URI pairs met along the way accumulate in the
 * namespaces field, which each new element receives.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class BinaryDocumentReader {
  /**
   * Four-byte scratch buffer that every readInt call overwrites.
   */
  private byte[] _b = new byte[4];
  /**
   * Prefix and URI pairs seen so far; nothing in this class clears it, so a second document read
   * with the same instance starts with the first one's entries.
   */
  private Vector namespaces = new Vector();

  public void readFile(XmlParser reader, String xmlPath) throws SqlException {
    BufferedInputStream s = null;

    try {
      s = new BufferedInputStream(new FileInputStream(new File(xmlPath)));
    } catch (Exception ex) {
      throw new SqlException(ex);
    }

    readStream(reader, s, true);
  }

  public void readStream(XmlParser reader, InputStream s, boolean closeStream)throws SqlException {
    try {
      checkSignature(s);
      reader.resetParse();
      reader.setBuildDom(true);
      // The whole tree is read before setRoot is called; any error, including a SqlException from
      // the checks, is wrapped in a new SqlException by the catch below.
      reader.setRoot(readNode(s, reader, null));
    } catch (Exception ex) {
      throw new SqlException(ex);
    } finally {
      if (closeStream && s != null) {
        // Close failures are caught here so they cannot replace an exception already thrown from
        // the try block.
        try {
          s.close();
        } catch (IOException zex) {
        }
      }
    }
  }

  private void checkSignature(InputStream s) throws IOException {
    byte[] sig = new byte[2];
    // A single read must deliver both bytes; a shorter read fails the check just as differing
    // bytes do.
    boolean ok = (s.read(sig, 0, sig.length) == sig.length);
    if (ok) {
      ok = (sig[0] == 7 && sig[1] == 2);
    }

    if (!ok) {
      throw new SqlException(204, "Invalid signature found in file");
    }
  }

  private XmlElement readNode(InputStream s, XmlParser reader, XmlElement parent) throws IOException {
    // Java evaluates arguments left to right, so the first string in the stream is the qualified
    // name and the second its namespace URI.
    ResourceLocation x = parseQualifiedName(reader, readString(s), readString(s));
    String text = readString(s);
    Vector cols = readColumns(s, reader);
    XmlElement n = new XmlElement(parent, x, cols, namespaces, 0, 0);
    n.text += text;

    // After the name pair an element holds its text, its attribute list, a child count and then
    // that many child elements, each read depth first with this element as parent.
    int nodes = readInt(s);
    for (int i = 0; i < nodes; i++) {
      n.appendChild(readNode(s, reader, n));
    }

    return n;
  }

  private Vector readColumns(InputStream s, XmlParser reader)throws IOException {
    int cols = readInt(s);
    // A negative count is rejected, while zero yields an empty attribute vector.
    if (cols < 0) {
      throw new SqlException(204, "Invalid column count found in file");
    }
    Vector colArray = new Vector();
    for (int i = 0; i < cols; i++) {
      colArray.add(readColumn(s, reader));
    }

    return colArray;
  }

  private QualifiedAttribute readColumn(InputStream s, XmlParser reader) throws IOException {
    ResourceLocation x = parseQualifiedName(reader, readString(s),readString(s));
    String value = readString(s);

    return new QualifiedAttribute(x.name, x.baseUri, x.namespace, value);
  }

  private String readString(InputStream s) throws IOException {
    int length = readInt(s);
    String result = "";

    if (length == 0) {
      return result;
    }

    if (length < 0) {
      throw new SqlException(204, "Invalid length found in file");
    }

    // read in chunks so that buffers grow only with the data actually present
    int chunk = Math.min(length, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
    byte[] buf = new byte[chunk];
    int remaining = length;
    while (remaining > 0) {
      // Each read asks for at most the bytes still owed, so the loop never consumes data belonging
      // to the next field.
      int n = s.read(buf, 0, Math.min(remaining, buf.length));
      if (n <= 0) {
        break;
      }
      out.write(buf, 0, n);
      remaining -= n;
    }

    byte[] b = out.toByteArray();
    return StringUtil.bytesToStringRange(b, 0, b.length);
  }

  private ResourceLocation parseQualifiedName(XmlParser reader, String name,String uri) throws IOException {
    String prefix = "";
    String nameText = name;
    int px = name.indexOf(':');
    // Only a colon after at least one character splits the name: "a:b" gives prefix "a" and local
    // name "b", while "b" and ":b" keep an empty prefix and the full text.
    if (px > 0) {
      prefix = name.substring(0, px);
      nameText = name.substring(px + 1);
    }

    registerNamespace(prefix, uri);
    return new ResourceLocation(prefix, nameText, uri, name);
  }

  private void registerNamespace(String prefix, String uri) {
    for (int i = 0; i < namespaces.size(); i++) {
      XmlNamespace curns = (XmlNamespace) namespaces.get(i);
      // Entries match on both prefix and URI, so the same prefix bound to a different URI adds a
      // second entry.
      if (prefix.equals(curns.getPrefix()) && uri.equals(curns.getUri())) {
        return;
      }
    }

    namespaces.add(new XmlNamespace(uri, prefix));
  }

  private int readInt(InputStream s) throws IOException {
    // All four bytes must be present; a stream that ends early is rejected as corrupt.
    int off = 0;
    while (off < 4) {
      int n = s.read(_b, off, 4 - off);
      if (n <= 0) {
        throw new SqlException(204, "Unexpected end of file");
      }
      off += n;
    }
    return StringUtil.readIntBigEndian(_b, 0, 4);
  }
}
