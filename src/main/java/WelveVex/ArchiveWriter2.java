/*
 * Serializes a parsed XML document tree to a file in a binary layout: a fixed two-byte header,
 * then a depth-first, pre-order walk of the elements starting at the root. writeToFile opens a
 * buffered stream, writes the header and hands the root to writeTable. writeTable records each
 * element's prefix, URI and text, then its attributes through writeColumn, then recurses into its
 * children. Every string is written by writeString as a length followed by encoded bytes, and
 * every count by writeInt. Any failure, I/O or otherwise, is rethrown wrapped in a SqlException.
 */
package WelveVex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ArchiveWriter2 {
    public ArchiveWriter2() {
    }

    public void writeToFile(XmlParser doc, String filename) throws SqlException {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(new File(filename)));
            writeHeader(os);
            writeTable(os, doc.rootNode);
            // Closing here and then nulling os lets the finally block skip a second close on
            // success, while a stream left open by an earlier throw still gets closed.
            os.close();
            os = null;
        } catch (Exception e) {
            throw new SqlException(e);
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                }
        }
    }

    private void writeHeader(OutputStream os) throws IOException {
        byte[] b = new byte[] { 7, 2 };
        os.write(b, 0, b.length);
    }

    /**
     * The getSize() value is written just before the children, and each child's whole subtree is
     * written before its next sibling, so a reader must consume a subtree completely before moving
     * on.
     */
    private void writeTable(OutputStream os, XmlElement currentTable) throws IOException {
        writeString(os, currentTable.getPrefix());
        writeString(os, currentTable.getUri());
        writeString(os, currentTable.text.toString());
        writeInt(os, currentTable.attributes.size());
        for (int i = 0; i < currentTable.attributes.size(); i++) {
            QualifiedAttribute attr = (QualifiedAttribute) currentTable.attributes.get(i);
            writeColumn(os, attr);
        }
        writeInt(os, currentTable.getSize());
        for (XmlElement child = currentTable.getFirstChild(); child != null; child = child.getNextSibling()) {
            writeTable(os, child);
        }
    }

    /**
     * A prefixed name is written joined with a colon, e.g. prefix "xs" and local name "type" give
     * "xs:type"; a null or empty prefix writes the local name alone.
     */
    private void writeColumn(OutputStream os, QualifiedAttribute attr) throws IOException {
        String prefix = attr.getPrefix();
        if (prefix != null && prefix.length() > 0) {
            writeString(os, prefix + ':' + attr.getLocalName());
        } else {
            writeString(os, attr.getLocalName());
        }
        writeString(os, attr.getNamespaceUri());
        writeString(os, attr.getValue());
    }

    private void writeString(OutputStream os, String string) throws IOException {
        // Null and empty strings share one encoding, a zero length with no bytes after it, so a
        // reader cannot tell them apart.
        if (string == null || string.length() == 0) {
            writeInt(os, 0);
            return;
        }
        // The length written is the number of encoded bytes that follow.
        byte encoded[] = TextCodec.stringToPlatformBytes(string);
        writeInt(os, encoded.length);
        os.write(encoded, 0, encoded.length);
    }

    private void writeInt(OutputStream os, int i) throws IOException {
        byte b[] = TextCodec.intToBytes4(i);
        os.write(b, 0, b.length);
    }
}
