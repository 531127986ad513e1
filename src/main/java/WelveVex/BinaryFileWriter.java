package WelveVex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes the tree XmlParser2 built (BuildDOM) to a file that ObjectTreeReader reads back: a
 * 2-byte signature, then for each node: name, namespace, text, attributes and children, each
 * string or list prefixed by a big-endian 4-byte count.
 */
class BinaryFileWriter {

    private byte[] buffer = new byte[ObjectTreeReader.INT_SIZE];

    public void writeToFile(XmlParser2 parser, String path) throws ErrorCodeException {
        OutputStream os = null;

        try {
            os = new BufferedOutputStream(new FileOutputStream(new File(path)));

            os.write(new byte[] { 7, 2 });
            writeNode(os, parser.rootNode);
            os.flush();
        } catch (IOException e) {
            throw new ErrorCodeException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    private void writeNode(OutputStream os, XmlTreeNode node) throws IOException {
        writeString(os, node.getName());
        writeString(os, node.getNamespaceUri());
        writeString(os, node.text.toString());

        // write the attributes
        Vector attributes = node.attributes;
        writeInt(os, attributes.size());
        for (int i = 0; i < attributes.size(); ++i) {
            XmlAttribute2 attribute = (XmlAttribute2) attributes.get(i);
            String prefix = attribute.getPrefix();
            String name = prefix != null && prefix.length() > 0
                    ? prefix + ":" + attribute.getLocalName() : attribute.getLocalName();
            writeString(os, name);
            writeString(os, attribute.getNamespaceUri());
            writeString(os, attribute.getValue());
        }

        // write the child nodes
        writeInt(os, node.getChildCount());
        for (int i = 0; i < node.getChildCount(); ++i) {
            writeNode(os, node.getChild(i));
        }
    }

    /**
     * The reader makes strings with the platform charset, so they are written with it too; null
     * is written as "".
     */
    private void writeString(OutputStream os, String text) throws IOException {
        byte[] bytes = CodecUtil.stringToBytes(text == null ? "" : text);
        writeInt(os, bytes.length);
        os.write(bytes);
    }

    private void writeInt(OutputStream os, int value) throws IOException {
        CodecUtil.writeInt(value, buffer, 0);
        os.write(buffer, 0, ObjectTreeReader.INT_SIZE);
    }
}
