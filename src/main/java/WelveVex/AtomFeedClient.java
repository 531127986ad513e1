/*
 * Keeps an Atom feed both as a parsed tree and as the raw bytes it came from, and moves it over
 * HTTP through the HttpClientCore base. Incoming documents go through parseContent or loadFromUrl,
 * which reset all state and then rebuild feedInfo, the entry list and the namespace list from the
 * reader. Outgoing entries are serialized from feedEntry and posted, and the reply is parsed by
 * the second XmlPathReader, writer. Dirty flags on the feed and its entries decide whether
 * getContent returns the stored bytes or regenerates them with serializeFeed. Request headers, the
 * Slug value and the content type are held here and pushed to the base only just before a request
 * is sent. Protocol callbacks from the base are forwarded to a ProtocolListener3 when the first
 * constructor argument is one.
 */
package WelveVex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 A connection that can handle ATOM parsing and updating.
 */
public class AtomFeedClient extends HttpClientCore {
    /**
     * Leading marker bytes that parseContent skips before decoding a body.
     */
    private final
    static byte[] ENVELOPE_BOM = new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
    /**
     * Prefix value that stands for the default namespace: serializeFeed writes it as a bare xmlns
     * attribute, and ensureAtomNamespace treats its presence as a default already declared.
     */
    private
    static String XMLNS_PREFIX = "xmlns";

    /**
     * XmlNamespace items written as attributes of the feed root; each parse replaces the whole
     * list with the reader's.
     */
    private Vector namespaces = new Vector();
    private AtomFeed feedInfo = new AtomFeed();
    /**
     * Set by reset, which the constructor calls, and rebuilt on every parse or post reply.
     */
    private AtomEntryList entries = null;
    /**
     * Entry that postEntry and postMedia serialize and send when no file path is set; it is
     * replaced with the server's reply after the post.
     */
    private AtomEntry feedEntry = new AtomEntry();
    /**
     * Raw bytes of the last body received, loaded or serialized; getContent returns it.
     */
    private byte[] content = emptyData;
    /**
     * reader parses incoming feeds and answers getProperty, while writer parses the replies to
     * postEntry and postMedia, so post replies go through a separate parser from the loaded feed.
     */
    protected XmlPathReader reader = null;
    protected XmlPathReader writer = null;
    /**
     * slug is the file path to upload (getFilePath and setFilePath), while slugValue is what is
     * sent as the Slug header (getSlug and setSlug).
     */
    private String slug = "";
    private String slugValue = "";
    /**
     * Extra request headers; setValue keeps them ending in CRLF.
     */
    private String headers = "";
    private String contentType = "";
    /**
     * Cap on the entries kept when a feed is parsed; -1 means no cap. It is set through the
     * MaxEntries property.
     */
    private int maxEntries = -1;
    private ProtocolListener3 listener = null;

    /**
     * Both readers are built from obj2, UTF-8 is set as ByteEncoder's default encoding, and reset
     * then starts from an empty feed; a SqlException from reset is dropped so that construction
     * itself does not fail.
     */
    public AtomFeedClient(Object obj, Object obj2) {
        super(obj, obj2);

        if (obj instanceof ProtocolListener3) {
            listener = (ProtocolListener3) obj;
        }

        setStartOffset(0L);

        reader = new XmlPathReader(this, obj2);
        writer = new XmlPathReader(this, obj2);

        ByteEncoder.setDefaultEncoding("UTF-8");
        try {
            this.reset();
        } catch (SqlException ex) {
        }
    }

    @Override
    public void finish(boolean z) {
        // Ends both parses before the base class finishes the connection.
        if (reader != null) {
            reader.finishParse();
        }

        if (reader != null) {
            writer.finishParse();
        }

        super.finish(z);
    }

    @Override
    public void reset() throws SqlException {
        // Discards the feed, its entries, content and namespaces, and restarts both parsers in
        // DOM-building mode with the Atom namespace URI passed to onUnusedHook; every parse path
        // calls this first.
        feedInfo = new AtomFeed();
        entries = new AtomEntryList(feedInfo.getFeed());
        feedEntry = new AtomEntry();
        content = emptyData;
        namespaces.clear();

        reader.resetParser();
        reader.setBuildDom(true);
        writer.resetParser();
        writer.setBuildDom(true);

        reader.onUnusedHook("http://www.w3.org/2005/Atom");
        writer.onUnusedHook("http://www.w3.org/2005/Atom");
    }

    public void setContent(byte[] arr) throws SqlException {
        // Replaces all feed state with the parse of the given bytes (see parseContent).
        parseContent(StringUtil.copyOf(arr));
    }

    public byte[] getContent() {
        // Regenerates content from the tree only when the feed or an entry is dirty; if
        // serialization fails, the bytes of the error message become the content instead.
        if (this.hasPendingChanges()) {
            try {
                serializeFeed();
            } catch (SqlException ex) {
                content = ByteEncoder.toBytes(ex.getMessage());
            }
        }

        return content;
    }

    private boolean hasPendingChanges() {
        // Changes are pending when feedInfo.enabled is set or any entry's dirty flag is set; with
        // an empty entry list only the feed flag counts.
        if (feedInfo.enabled) {
            return true;
        }

        for (int i = 0; i < entries.size(); i++) {
            if (((AtomEntry) entries.elementAt(i)).dirty) {
                return true;
            }
        }

        return false;
    }

    private void setDirty(boolean z) {
        // Sets or clears the flag on the feed and on every entry at once; the parse paths clear it
        // so that freshly read data is not reported as changed.
        feedInfo.enabled = z;

        for (int i = 0; i < entries.size(); i++) {
            ((AtomEntry) entries.elementAt(i)).dirty = z;
        }
    }

    public Vector getNamespaces() {
        return namespaces;
    }

    public AtomFeed getFeedInfo() {
        return feedInfo;
    }

    public void setFeedInfo(AtomFeed feed) {
        // Marks the new feed as changed so that the next getContent serializes it instead of
        // returning the old bytes.
        feedInfo = feed;
        feedInfo.enabled = true;
    }

    @Override
    public void setContentType(String s) {
        this.contentType = s;
    }

    @Override
    public String getContentType() {
        return this.contentType;
    }

    public Vector getEntries() {
        return entries;
    }

    @Override
    public void setValue(String s) {
        // applyHeaders later appends to the stored headers before each request.
        this.headers = StringUtil.ensureTrailingCrlf(s);
    }

    @Override
    public String getValue() {
        return this.headers;
    }

    public String getSlug() {
        return slugValue;
    }

    public void setSlug(String s) {
        this.slugValue = s;
    }

    public AtomEntry getFeedEntry() {
        return feedEntry;
    }

    public void setFeedEntry(AtomEntry entry) {
        feedEntry = entry;
    }

    public String getFilePath() {
        return slug;
    }

    public void setFilePath(String s) {
        slug = s;
    }

    private CertificateHolder acceptedServerCert = new CertificateHolder();
    private CertificateHolder clientCert = new CertificateHolder();

    /** A server certificate to accept although the default trust would refuse it. */
    public CertificateHolder getKeyMaterial() {
        return acceptedServerCert;
    }

    public void setKeyMaterial(CertificateHolder cert) {
        // A null holder is replaced by an empty one, and the result is handed to the base as
        // secondary info.
        acceptedServerCert = cert == null ? new CertificateHolder() : cert;
        setSecondaryInfo(acceptedServerCert);
    }

    /** The client certificate offered in the TLS handshakes. */
    public CertificateHolder getKeyInfo() {
        return clientCert;
    }

    public void setKeyInfo(CertificateHolder cert) {
        // A null holder is replaced by an empty one, and the result is handed to the base as
        // primary info.
        clientCert = cert == null ? new CertificateHolder() : cert;
        setPrimaryInfo(clientCert);
    }

    /** The certificate the server presented in the last TLS handshake. */
    public CertificateHolder getSigningKey() {
        return getResultInfo();
    }

    @Override
    protected String resolveProperty(PropertyRequest request) throws SqlException {
        // MaxEntries without a value reports the current cap, "-1" by default; with a value it
        // sets the cap for later parses and returns an empty string. Any other name goes to the
        // base.
        if (request.matchesName("MaxEntries")) {
            if (request.isValueless()) {
                return "" + maxEntries;
            } else {
                maxEntries = request.getIntegerValue();
                return "";
            }
        }
        return super.resolveProperty(request);
    }


    public void addNamespace(String s, String s1) {
        // The arguments are the prefix and then the URI; XmlNamespace takes the URI first, as in
        // ensureAtomNamespace.
        namespaces.add(new XmlNamespace(s1, s));
    }

    public void sendRawPost(String s) {
        // Sends a POST with an empty body, the configured headers, and the contentType field as it
        // stands, even when it is empty.
        applyHeaders();
        super.setContentType(contentType);
        setPostData(emptyData);
        post(s);
    }

    private void applyHeaders() {
        // Builds the base's headers from the stored headers plus a Slug line when slugValue is
        // set; for example, headers "X: 1\r\n" and slugValue "a" give "X: 1\r\nSlug: a\r\n". Every
        // request method calls this first.
        StringBuffer sb = new StringBuffer(this.headers);

        if (slugValue.length() > 0) {
            sb.append("Slug: " + slugValue + "\r\n");
        }

        super.setValue(sb.toString());
    }

    public String getProperty(String s) {
        // Points the reader at the current feed node when it has no root yet, so that properties
        // can be read from a feed built in memory.
        if (reader.rootNode == null)
        {
            reader.setRoot(feedInfo.getFeed());
        }

        // Absolute paths must start with /feed/ or /entry/, so "/feed" alone is refused; relative
        // paths are passed to the reader as they are.
        if (s.startsWith("/") && !(s.startsWith("/feed/") || s.startsWith("/entry/"))) {
            throw new SqlException(501, "Invalid property name");
        }

        String element = "";

        // Splits a trailing @name off as an attribute name: "/feed/link@href" selects /feed/link
        // and reads href. When the first @ follows '[' it belongs to a predicate, and the split
        // uses the next @, so "/feed/link[@rel='x']@href" selects /feed/link[@rel='x'] and reads
        // href. An @ at index 0, or a predicate with no later @, leaves the path whole, and its
        // text is returned.
        if (s.indexOf("@") > 0) {
            int atSignIndex = s.indexOf("@");
            if ("[".equals(StringUtil.substringRange(s, atSignIndex - 1, atSignIndex))) {
                if (s.indexOf("@", atSignIndex + 1) > atSignIndex) {
                    int secondAtSignIndex = s.indexOf("@", atSignIndex + 1);

                    element = StringUtil.substringFrom(s, secondAtSignIndex + 1);
                    s = StringUtil.substringRange(s, 0, secondAtSignIndex);
                }
            } else {
                element = StringUtil.substringFrom(s, atSignIndex + 1);
                s = StringUtil.substringRange(s, 0, atSignIndex);
            }
        }

        try {
            // Any failure to select the path is reported as error 501.
            reader.selectPathStrict(s);
        } catch (Exception ex) {
            throw new SqlException(501, "Invalid property name");
        }

        String value = "";

        if (element.length() > 0) {
            // Looks the attribute up by local name among those of the selected element; if none is
            // found, the result is error 501.
            QualifiedAttribute attribute = findProperty(reader.attributes, element);
            if (attribute == null) {
                throw new SqlException(501, "Invalid property name");
            }
            value = attribute.getValue();
        } else {
            value = reader.getCurrentTextBuffer();
        }

        // Returns the reader to the root so that the next lookup starts from a known position.
        reader.selectPathStrict("/");

        return value;
    }

    private QualifiedAttribute findProperty(Vector v, String s) {
        // Matches the local name exactly and case-sensitively, ignoring prefixes; the first match
        // wins.
        for (int i = 0; i < v.size(); i++) {
            if (((QualifiedAttribute) v.elementAt(i)).getLocalName().equals(s)) {
                return (QualifiedAttribute) v.elementAt(i);
            }
        }
        return null;
    }

    public void putEntry(String s) {
        applyHeaders();
        super.setContentType(contentType);

        // Sends the request through submitData and keeps the reply as content. The reply is
        // reparsed as a feed, replacing the loaded one, when a Content-Type response header,
        // compared ignoring case and surrounding spaces, starts with application/atom+xml.
        submitData(s);

        content = getBody();
        for (int i = 0; i < responseHeaders.size(); i++) {
            HeaderField header = (HeaderField) responseHeaders.elementAt(i);

            if (header != null && StringUtil.equalsIgnoreCaseStr(header.getName(), "content-type"))
                if (header.getValue() != null && header.getValue().trim().toLowerCase().startsWith("application/atom+xml")) {
                    parseContent(getBody());
                }
        }
    }

    private void resolveContentType() {
        // An explicit contentType wins. Otherwise an existing file at slug picks a type by its
        // extension: "pic.PNG" gives "png" and so image/png, a name with no dot uses the whole
        // name as the extension, and an unlisted extension leaves the base's type untouched. A
        // slug that names no file sends the empty contentType, and no slug at all sends
        // application/atom+xml.
        if (contentType.length() > 0) {
            super.setContentType(contentType);
        } else {
            if (slug.length() > 0 && new File(slug).exists()) {
                // determine content type based on extension
                String ext = slug.substring(slug.lastIndexOf('.') + 1).toLowerCase();
                if (ext.equals("htm")) {
                    super.setContentType("text/html");
                } else if (ext.equals("txt")) {
                    super.setContentType("text/plain");
                } else if (ext.equals("jpg")) {
                    super.setContentType("image/jpg");
                } else if (ext.equals("gif")) {
                    super.setContentType("image/gif");
                } else if (ext.equals("bmp")) {
                    super.setContentType("image/bmp");
                } else if (ext.equals("png")) {
                    super.setContentType("image/png");
                } else if (ext.equals("exe")) {
                    super.setContentType("application/stream");
                }
            } else {
                if (slug.length() > 0) {
                    super.setContentType(contentType);
                } else {
                    super.setContentType("application/atom+xml");
                }
            }
        }
    }

    public void postEntry(String s) {
        applyHeaders();

        resolveContentType();

        // With a file path, the file is uploaded as the body; a missing file fails with error 303
        // before any request is made, and the upload setting is cleared after the post.
        if (slug.length() > 0) {
            if (!new File(slug).exists()) {
                throw new SqlException(303, "Cannot find file \"" + slug + "\".");
            }

            setUploadFile(slug);

            setPostData(emptyData);

            post(s);

            setUploadFile("");
        } else {
            // Without a file path, the entry is written as XML with a copy of the namespace list,
            // which first gains the Atom default if none is declared.
            ensureAtomNamespace();

            feedEntry.setNamespaces((Vector) namespaces.clone());

            ByteBuilder3 baoStream = new ByteBuilder3();

            feedEntry.writeTo(baoStream);

            setPostData(baoStream.toByteArray());

            post(s);

            // The reply is parsed with writer, and both feedEntry and a one-item entry list are
            // rebuilt from its root with index -1, so earlier entries are dropped.
            writer.feedString(ByteEncoder.decodeBytes(getBody()));

            feedEntry = new AtomEntry(writer.rootNode, writer.rootNode.getParent(), -1, writer.getCurrentContent());
            entries.clear();
            entries.add(new AtomEntry(writer.rootNode, writer.rootNode.getParent(), -1, writer.getCurrentContent()));
        }

        // In both branches, content ends up as the reply body.
        content = getBody();
    }

    /**
     * Follows the same steps as postEntry: a file upload when a path is set, otherwise the
     * serialized feedEntry, with the reply replacing feedEntry and the entries.
     */
    public void postMedia(String s) {
        applyHeaders();
        this.resolveContentType();

        if (slug.length() > 0) {
            // Check here for file existance
            if (!new File(slug).exists()) {
                throw new SqlException(303, "Cannot find file \"" + slug + "\".");
            }

            setUploadFile(slug);
            setPostData(emptyData);
            post(s);
            setUploadFile("");
        } else {
            ensureAtomNamespace();

            feedEntry.setNamespaces((Vector) namespaces.clone());

            ByteBuilder3 baoStream = new ByteBuilder3();
            feedEntry.writeTo(baoStream);

            setPostData(baoStream.toByteArray());

            post(s);

            writer.feedString(ByteEncoder.decodeBytes(getBody()));

            feedEntry = new AtomEntry(writer.rootNode, writer.rootNode.getParent(), -1, writer.getCurrentContent());
            entries.clear();
            entries.add(new AtomEntry(writer.rootNode, writer.rootNode.getParent(), -1, writer.getCurrentContent()));
        }

        content = getBody();
    }

    public void setProperty(String s, String s1) {
        // "/feed/title" becomes "title" before it reaches feedInfo. Relative names pass through,
        // and any other absolute path is error 501, so unlike getProperty, /entry/ paths are
        // refused.
        if (s.startsWith("/")) {
            if (s.startsWith("/feed/")) {
                s = s.substring("/feed/".length());
            } else {
                throw new SqlException(501, "Invalid property name");
            }
        }

        feedInfo.setValue(s, s1);
    }

    /**
     saves the feed to a file.
     */
    public void saveToFile(String s) {
        // Serializing first regenerates content even when nothing is dirty and clears the flags,
        // so getContent then returns those bytes without serializing again. An IOException becomes
        // error 304.
        this.serializeFeed();

        try {
            OutputStream oos = new BufferedOutputStream(new FileOutputStream(s));
            byte[] arr = this.getContent();
            oos.write(arr, 0, arr.length);
            oos.close();
        } catch (IOException ex) {
            throw new SqlException(304, "Can't write to file \"" + s + "\".");
        }
    }

    /**
     gets the feed from a file.
     */
    public void loadFromUrl(String s) {
        // reset our data
        this.reset();
        // Clears state and flags before parsing the file, so if the parse fails the feed is left
        // empty.
        this.setDirty(false);

        // open the file and get an XML Object for it

        reader.parseFile(s);

        reader.selectPathStrict("/");

        namespaces = reader.getNamespaces();

        reader.selectPathStrict("/feed");
        feedInfo.setFeed(reader.rootNode);

        entries = new AtomEntryList(reader.rootNode);

        // Walks the feed's children. i counts every sibling, not only entries, so each AtomEntry
        // gets its position among all the children. Nodes whose getPrefix is "entry", ignoring
        // case, are kept until maxEntries is reached; for example, maxEntries 2 with five entries
        // keeps the first two.
        XmlElement pathNode = reader.rootNode.getFirstChild();

        int i = 0;
        while (pathNode != null) {
            if ("entry".equalsIgnoreCase(pathNode.getPrefix())) {
                if (maxEntries == -1 || entries.size() < maxEntries) {
                    entries.appendRaw(new AtomEntry(pathNode, reader.rootNode, i, ""));
                }
            }

            i++;
            pathNode = pathNode.getNextSibling();
        }

        this.setDirty(false);
        try {
            // content is the file's raw bytes, read after parsing; an IOException is wrapped in a
            // SqlException.
            content = java.nio.file.Files.readAllBytes(new File(s).toPath());
        } catch (IOException ex) {
            throw new SqlException(ex);
        }
    }

    public void putRaw(String s) throws SqlException {
        // Sends the same request as putEntry, but any non-empty reply is parsed as a feed whatever
        // its content type; an empty reply leaves the loaded feed as it was.
        applyHeaders();

        super.setContentType(contentType);

        submitData(s);

        content = getBody();

        if (content != null && content.length > 0) {
            parseContent(content);
        }
    }

    protected void parseContent(byte[] arr) throws SqlException {
        // Resets first, so entries, namespaces and feed info never mix with the previous document;
        // content keeps the bytes as received, including the marker.
        reset();

        content = arr;

        // When the body begins with the marker, decoding starts after its three bytes and covers
        // the rest.
        if (ByteBuilder.startsWith(arr, ENVELOPE_BOM)) {
            parseFeed(ByteEncoder.decodeRange(arr, ENVELOPE_BOM.length, arr.length - ENVELOPE_BOM.length));
        } else {
            parseFeed(ByteEncoder.decodeBytes(arr));
        }
    }

    private void parseFeed(String s) throws SqlException {
        // A document whose root is a single entry yields a one-item list whose entry uses its own
        // node as parent, with index 0, and feedInfo stays as reset left it. Otherwise a /feed
        // root is required, and its entry children are collected as in loadFromUrl.
        setDirty(false);
        reader.feedString(s);

        reader.selectPathStrict("/");

        namespaces = reader.getNamespaces();

        // the document may consist of only a single <entry>
        if (reader.getCurrentText().equals("entry")) {
            reader.selectPathStrict("/entry");

            entries = new AtomEntryList(reader.rootNode);
            entries.appendRaw(new AtomEntry(reader.rootNode, reader.rootNode, 0, ""));
        } else {
            try {
                // A missing feed element is reported as an invalid feed rather than as a path
                // error.
                reader.selectPathStrict("/feed");
            } catch (Exception ex) {
                throw new SqlException("Invalid feed: feed element not found.");
            }

            feedInfo.setFeed(reader.rootNode);

            entries = new AtomEntryList(reader.rootNode);

            XmlElement entryNode = reader.rootNode.getFirstChild();

            int i = 0;
            while (entryNode != null) {
                if ("entry".equalsIgnoreCase(entryNode.getPrefix())) {
                    if (maxEntries == -1 || entries.size() < maxEntries) {
                        entries.appendRaw(new AtomEntry(entryNode, reader.rootNode, i, ""));
                    }
                }

                i++;
                entryNode = entryNode.getNextSibling();
            }
        }

        // Clearing the flags after building means that parsed data counts as unchanged until it is
        // edited.
        setDirty(false);
    }

    private void ensureAtomNamespace() {
        // Nothing is added when a namespace already has the Atom URI or the default prefix, so
        // this method never adds a second default declaration.
        for (int i = 0; i < namespaces.size(); i++) {
            XmlNamespace ns = (XmlNamespace) namespaces.get(i);
            if ("http://www.w3.org/2005/Atom".equals(ns.getUri()) || XMLNS_PREFIX.equals(ns.getPrefix())) {
                return;
            }
        }

        // no Atom or default namespace declared yet, so add the Atom namespace as default
        namespaces.add(new XmlNamespace("http://www.w3.org/2005/Atom", XMLNS_PREFIX));
    }

    private void serializeFeed() throws SqlException {
        ByteBuilder baoStream = new ByteBuilder();

        // Writes the XML declaration and an opening feed tag whose namespaces become attributes:
        // prefix xmlns gives xmlns="uri", and prefix media gives xmlns:media="uri". feedInfo then
        // writes the body, the tag is closed, and all dirty flags are cleared.
        baoStream.assignString("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<feed");
        
        // ensure we include an xmlns=http://www.w3.org/2005/Atom
        ensureAtomNamespace();

        for (int i = 0; i < namespaces.size(); i++) {
            XmlNamespace ns = (XmlNamespace) namespaces.get(i);

            baoStream.appendString(" xmlns");
            if (!ns.getPrefix().equals(XMLNS_PREFIX)) {
                baoStream.appendString(":");
                baoStream.appendString(ns.getPrefix());
            }
            baoStream.appendString("=\"");
            baoStream.appendString(ns.getUri());
            baoStream.appendString("\"");
        }
        baoStream.appendString(">");

        feedInfo.writeTo(baoStream);

        baoStream.appendString("\r\n</feed>");

        content = baoStream.toByteArray();

        setDirty(false);
    }

    // Callbacks forwarded to the listener
    @Override
    public void notifyText(int i, String s) {
        // Each callback below is forwarded only when a listener was given; without one, the events
        // are dropped.
        if (listener != null) {
            listener.putString(i, s);
        }
    }

    @Override
    public void notifyWithIndex(String s, int i, String s1, String s2) {
        if (listener != null) {
            listener.putIndexedString(s, i, s1);
        }
    }

    @Override
    public void notifyCode(int i, String s) {
        // The base handling runs before the listener is told.
        super.notifyCode(i, s);

        if (listener != null) {
            listener.putNamedString(i, s);
        }
    }

    @Override
    public void notifyEnd(int i) {
        if (listener != null) {
            listener.endRow(i);
        }
    }

    @Override
    public void notifyData(int i, long l, byte[] abyte0) {
        if (listener != null) {
            // Adds l to the counter for channel i and passes the result of that call to the
            // listener along with the chunk.
            listener.onData(i, l, counters[i].add(l), abyte0);
        }
    }

    @Override
    public void notifyStart(int i) {
        if (listener != null) {
            listener.putInt(i);
        }
    }

    @Override
    public void notifyCodeText(int i, String s) {
        if (listener != null) {
            listener.putTypedString(i, s);
        }
    }

    @Override
    public void notifyPair(String s, String s1) {
        if (listener != null) {
            listener.putPair(s, s1);
        }
    }

    @Override
    public void notifyFlags(String s, boolean[] aflag) {
        if (listener != null) {
            listener.putFlags(s, aflag);
        }
    }

    @Override
    public void notifyResource(String s, String s1, String s2, String s3, String s4, boolean b) {
        if (listener != null) {
            listener.putColumn(s, s1, s2, s3, s4, b);
        }
    }

    @Override
    public void notifyIndexed(String s, int i, String s1) {
        if (listener != null) {
            listener.putAliasedValue(s, i, s1);
        }
    }

    @Override
    public void notifyTriple(int i, String s, String s1) {
        if (listener != null) {
            listener.putTriple(i, s, s1);
        }
    }
}
