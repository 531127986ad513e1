/*
 * Rebuilds a parser's DOM tree from a binary file that starts with a two-byte signature. Each node
 * is read depth first as a qualified name, a namespace URI and its text, then a counted list of
 * attributes and a counted list of child nodes. Counts and string lengths are 4-byte big-endian
 * ints, checked against the bytes the stream reports available. Each distinct prefix and URI pair
 * is added once to a mapping list that every node of the tree shares. Any failure reaches the
 * caller as ErrorCodeException.
 */
package WelveVex;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class ObjectTreeReader {

    static final int INT_SIZE = 4;

    private byte[] buffer = new byte[INT_SIZE];

    /**
     * Kept across load calls on the same reader, so mappings from earlier files remain.
     */
    private Vector mappings = new Vector(); // a cache of known namespaces.

    public void load(XmlParser2 parser, String arg) throws ErrorCodeException {
        InputStream is = null;

        try {
            is = new FileInputStream(new File(arg));

            checkSignature(is);

            // The parser is reset and switched to DOM building before the finished root is stored
            // in rootNode.
            parser.reset();
            parser.setBuildDom(true);
            parser.rootNode = readNode(is, parser, null);
        } catch (Exception e) {
            throw new ErrorCodeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    private void checkSignature(InputStream is) throws IOException {
        byte[] header = new byte[2];

        // A short read also counts as failure; the file must start with the bytes 7 and 2.
        boolean fail = (is.read(header, 0, header.length) != header.length);

        if (!fail) {
            fail |= (header[0] != 7) || (header[1] != 2);
        }

        if (fail) {
            throw new ErrorCodeException(204, "Invalid signature found in file");
        }
    }

    private XmlTreeNode readNode(InputStream is, XmlParser2 parser, XmlTreeNode parent) throws IOException {
        NodeInfo name = parseName(parser, this.readString(is), this.readString(is));
        String textualcontent = this.readString(is);

        // read the attributes
        Vector attributes = readNodeList(is, parser);

        // Text is appended after construction, and each child is added only after its whole
        // subtree has been read, in file order.
        XmlTreeNode node = new XmlTreeNode(parent, name, attributes, this.mappings, 0, 0, parser, -1);
        node.text.append(textualcontent);

        // read the child nodes
        int children = readCount(is);

        for (int i = 0; i < children; ++i) {
            node.addChild(readNode(is, parser, node));
        }

        return (node);
    }

    private Vector readNodeList(InputStream is, XmlParser2 parser) throws IOException {
        int size = readCount(is);
        Vector result = new Vector(size);

        for (int i = 0; i < size; ++i) {
            result.add(readItem(is, parser));
        }

        return (result);
    }

    private XmlAttribute2 readItem(InputStream is, XmlParser2 parser) throws IOException {
        NodeInfo name = parseName(parser, this.readString(is), this.readString(is));
        String value = this.readString(is);

        return (new XmlAttribute2(name.localName, name.namespaceUri, name.prefix, value));
    }

    /**
     * A zero length gives the empty string without reading; otherwise the string is built from the
     * bytes that a single read call returns.
     */
    private String readString(InputStream is) throws IOException {
        int len = readCount(is);

        if (len == 0) {
            return "";
        } else {
            byte[] bytes = new byte[len];
            return CodecUtil.bytesToStringRange(bytes, 0, is.read(bytes, 0, len));
        }
    }

    private NodeInfo parseName(XmlParser2 parser, String raw, String namespace) throws IOException {
        String name = raw;
        int pos = raw.indexOf(':');
        String prefix = "";

        // Only a colon after the first character splits the name: 'x:item' gives prefix 'x' and
        // local name 'item', while ':item' stays the local name with an empty prefix.
        if (pos > 0) {
            prefix = raw.substring(0, pos);
            name = raw.substring(pos + 1);
        }

        addMapping(prefix, namespace);

        return (parser.createName(raw, prefix, name, namespace));
    }

    /**
     * Linear scan; a pair with an equal prefix and URI already present is not added again.
     */
    private void addMapping(String prefix, String uri) {
        for (int i = 0; i < mappings.size(); ++i) {
            Namespace2 ns = (Namespace2) mappings.get(i);

            if (prefix.equals(ns.getPrefix()) && uri.equals(ns.getUri())) {
                return;
            }
        }

        this.mappings.add(new Namespace2(uri, prefix));
    }

    /**
     * Loops because read may return fewer bytes than asked; end of stream before 4 bytes throws
     * EOFException.
     */
    private int readInt(InputStream is) throws IOException {
        int read = 0;
        while (read < INT_SIZE) {
            int n = is.read(this.buffer, read, INT_SIZE - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return CodecUtil.readIntBigEndian(buffer, 0, INT_SIZE);
    }

    /**
     * Rejects negative counts and counts larger than is.available() reports, so a corrupt length
     * fails before any array of that size is allocated.
     */
    private int readCount(InputStream is) throws IOException {
        int count = readInt(is);
        if (count < 0 || count > is.available()) {
            throw new ErrorCodeException(204, "Invalid length found in file");
        }
        return count;
    }

}
