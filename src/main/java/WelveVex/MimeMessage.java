/*
 * Wraps a MimeCore entity behind methods that throw only unchecked exceptions: header, body and
 * part accessors delegate to the core and turn its checked ApiException into
 * ConnectionClosedException. Settings passed to addHeader(String) steer the file-oriented calls.
 * finish serializes the message through save into an in-memory stream and splits it at the first
 * blank line. load(InputStream) attaches a stream, loads and parses it, then filters parts and may
 * copy them to temporary files. prepareMemory or prepareTempFile writes the parts as a
 * boundary-delimited multipart body, and value callbacks go to an optional ValueSink.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class MimeMessage implements ValueReceiver
{
    /**
     * Created once in the constructor and used by every method; close is the only method that
     * tests it for null.
     */
    private MimeCore entity = null;
    /**
     * Optional receiver for setString, setBytes and setNull; when it is null those calls do
     * nothing.
     */
    private ValueSink listener = null;

    public MimeMessage()
    {
        // Chains to the two-argument constructor with no sink and no context object.
        this((ValueSink) null);
    }

    public MimeMessage(ValueSink valueSink)
    {
        this(valueSink, null);
    }

    public MimeMessage(ValueSink valueSink, Object obj)
    {
        this.listener = valueSink;
        try {
            // When no context object is supplied, the message itself is passed as the core's
            // second argument as well as its first.
            this.entity = new MimeCore(this, obj == null ? this : obj);
            // The initializing flag is raised only around these default assignments and cleared
            // after the try, so an ApiException from any setter skips the remaining defaults but
            // still clears the flag.
            this.entity.initializing = true;
            // Validation starts off, and setConfigFlag switches it later; Subject, From, To and
            // the message id start as empty strings.
            this.entity.setValidating(false);
            this.entity.setSubject("");
            this.entity.setFrom("");
            this.entity.setTo("");
            this.entity.setMessageId("");
        } catch (ApiException ignored) {
        }
        this.entity.initializing = false;
    }

    /**
     * The message of a component: the owner receives the value callbacks when it is a ValueSink.
     */
    public MimeMessage(Object owner, Object context)
    {
        // An owner that is not a ValueSink is replaced by null, so no callbacks are forwarded; the
        // context goes through unchanged, and a null context makes the message its own context.
        this(owner instanceof ValueSink ? (ValueSink) owner : null, context);
    }

    public void setListener(ValueSink valueSink) {
        this.listener = valueSink;
    }

    /** The flag the constructor defaults first: whether the core validates what it parses. */
    public void setConfigFlag(boolean value) {
        try {
            this.entity.setValidating(value);
        } catch (ApiException e) {
            // Every mutator follows this pattern: the core's checked ApiException is rethrown
            // inside the unchecked ConnectionClosedException, so callers need no throws clause.
            throw new ConnectionClosedException(e);
        }
    }

    public String getSubject() {
        return this.entity.getSubject();
    }

    public void setSubject(String str) {
        try {
            this.entity.setSubject(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getFrom() {
        return this.entity.getFrom();
    }

    public void setFrom(String str) {
        try {
            this.entity.setFrom(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getTo() {
        return this.entity.getTo();
    }

    public void setTo(String str) {
        try {
            this.entity.setTo(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public byte[] getBody() {
        return this.entity.getBody();
    }

    public void setBody(byte[] data) {
        try {
            // Cloning means later changes to the caller's array do not alter the stored body; a
            // null array is passed on as null.
            this.entity.setBody(data != null ? data.clone() : null);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setBody(byte[] data, int offset, int length) {
        try {
            // The body becomes the range of data selected by offset and length, as extracted by
            // StringUtil.subArray.
            this.entity.setBody(StringUtil.subArray(data, offset, length));
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setBodyText(String str) {
        try {
            // The text is encoded with the core's charset; a DatabaseException from that encoding
            // is wrapped in an ApiException first, so both failures surface as
            // ConnectionClosedException.
            this.entity.setBody(StringUtil.getBytes(str, this.entity.getCharset()));
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        } catch (DatabaseException e) {
            throw new ConnectionClosedException(new ApiException(e));
        }
    }

    public void removeHeader(int i) {
        // Header and part indices address the core's Vectors directly: an index outside 0 to
        // count-1 throws ArrayIndexOutOfBoundsException, and a removal shifts every later entry
        // down by one.
        this.entity.getHeaders().removeElementAt(i);
    }

    public void clearHeaders() {
        this.entity.getHeaders().clear();
    }

    public void addHeader() {
        // Appends a blank header, at index getHeaderCount()-1, whose name and value are then
        // filled in through setHeaderName and setHeaderValue.
        this.entity.getHeaders().add(new MessageHeader());
    }

    public void addHeader(String str, String str2) {
        // Appends without looking for an existing header of that name, so duplicates are kept;
        // putHeader is the replacing variant.
        this.entity.getHeaders().add(new MessageHeader(str, str2));
    }

    public int getHeaderCount() {
        return this.entity.getHeaders().size();
    }

    public String getHeaderName(int i) {
        // The cast assumes every element of the header Vector is a MessageHeader; the part
        // accessors assume MailPart in the same way.
        return ((MessageHeader) this.entity.getHeaders().elementAt(i)).getName();
    }

    public void setHeaderName(int i, String str) {
        try {
            ((MessageHeader) this.entity.getHeaders().elementAt(i)).setName(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getHeaderValue(int i) {
        return ((MessageHeader) this.entity.getHeaders().elementAt(i)).getValue();
    }

    public void setHeaderValue(int i, String str) {
        try {
            ((MessageHeader) this.entity.getHeaders().elementAt(i)).setValue(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getMessageId() {
        return this.entity.getMessageId();
    }

    public void setMessageId(String str) {
        try {
            this.entity.setMessageId(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void removePart(int i) {
        this.entity.getParts().removeElementAt(i);
    }

    public void clearParts() {
        this.entity.getParts().clear();
    }

    public void addPart() {
        this.entity.getParts().add(new MailPart());
    }

    public void addPart(String str) {
        this.entity.getParts().add(new MailPart(str));
    }

    public void addPart(byte[] data) {
        // The array is cloned before it is stored, as in setBody, so the caller may reuse it.
        this.entity.getParts().add(new MailPart(data != null ? data.clone() : null));
    }

    public void addPart(InputStream inputStream) {
        this.entity.getParts().add(new MailPart(inputStream));
    }

    public void addPart(InputStream inputStream, String str) {
        this.entity.getParts().add(new MailPart(inputStream, str));
    }

    public int getPartCount() {
        return this.entity.getParts().size();
    }

    public String getPartName(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getName();
    }

    public void setPartName(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setName(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartType(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getContentType();
    }

    public void setPartType(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setContentType(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartEncoding(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getEncoding();
    }

    public void setPartEncoding(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setEncoding(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartDescription(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getDescription();
    }

    public void setPartDescription(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setDescription(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartDisposition(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getDisposition();
    }

    public void setPartDisposition(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setDisposition(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartFileName(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getFileName();
    }

    public void setPartFileName(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setFileName(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public byte[] getPartBytes(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getDecodedBytes();
    }

    public String getPartString(int i) {
        // Read before the try so the error message below can name the charset that failed.
        String charset = this.entity.getCharset();
        try {
            byte[] bytes = ((MailPart) this.entity.getParts().elementAt(i)).getDecodedBytes();
            // An empty charset name falls back to the platform default charset.
            return !"".equals(charset) ? new String(bytes, charset) : new String(bytes);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        } catch (UnsupportedEncodingException e2) {
            // An unknown charset name becomes an ApiException whose message names it, then the
            // usual ConnectionClosedException.
            throw new ConnectionClosedException(new ApiException("Cannot get Parts_DecodedString as String using charset '" + charset + "'. " + e2.getMessage()));
        }
    }

    public void setPartBytes(int i, byte[] data) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setDecodedBytes(data != null ? data.clone() : null);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setPartBytes(int i, byte[] data, int offset, int length) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setDecodedBytes(StringUtil.subArray(data, offset, length));
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setPartString(int i, String str) {
        // Encodes with the platform default charset, whereas getPartString decodes with the
        // message charset whenever one is set, so the text survives a round trip only when those
        // charsets agree.
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setDecodedBytes(str.getBytes());
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public int getPartSize(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getSize();
    }

    public void setPartSize(int i, int size) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setSize(size);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartId(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getId();
    }

    public void setPartId(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setId(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartLocation(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getLocation();
    }

    public void setPartLocation(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setLocation(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public String getPartContentId(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getContentId();
    }

    public void setPartContentId(int i, String str) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setContentId(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public InputStream getPartStream(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getInputStream();
    }

    public void setPartStream(int i, InputStream inputStream) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setInputStream(inputStream);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public OutputStream getPartOutputStream(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getOutputStream();
    }

    public void setPartOutputStream(int i, OutputStream outputStream) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setOutputStream(outputStream);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public int getPartLength(int i) {
        return ((MailPart) this.entity.getParts().elementAt(i)).getLength();
    }

    public String getHeaderString(String str) {
        try {
            return this.entity.getHeaderString(str);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void clear() {
        try {
            this.entity.clear();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    /**
     * Attaches the stream the core reads on load; the OutputStream overload attaches where save
     * writes. finish and load(InputStream) attach their own streams and detach them again.
     */
    public void setContent(InputStream inputStream) {
        try {
            this.entity.setContent(inputStream);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void save() {
        try {
            this.entity.save();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void load() {
        try {
            this.entity.load();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setContent(OutputStream outputStream) {
        try {
            this.entity.setContent(outputStream);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void parse() {
        try {
            this.entity.parse();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void send() {
        try {
            this.entity.send();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void reset() {
        try {
            this.entity.reset();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void close() {
        try {
            if (this.entity != null) {
                this.entity.close();
            }
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    // ---- files as the parts of a message (Codecs) ----------------------------------------------

    private boolean includeHeaders = false;
    private String tempFilePath = "";
    private String charsetSetting = "";
    private String partFilter = "";
    private String headerBlock = "";
    private byte[] bodyBlock = new byte[0];
    private Vector filePaths = new Vector();

    /**
     * A setting given as "Name=Value": IncludeHeaders (the body block is the whole message),
     * TempFilePath (load writes each part's content to a file in that folder), CharSet (the
     * charset parameter of the message's Content-Type when it is built) and GUIAvailable
     * (nothing here asks anything interactively). Any other "Name=Value" or "Name: value" line
     * is added as a header of the message.
     */
    public void addHeader(String setting) {
        // A null setting is treated as empty, which yields an empty name and is ignored below.
        String text = setting == null ? "" : setting;
        int eq = text.indexOf('=');
        int colon = text.indexOf(':');
        // The separator is whichever of '=' or ':' comes first. In "X-Id: a=b" the colon at 4
        // precedes '=' at 7, giving name "X-Id" and value "a=b"; "CharSet=utf-8" splits at '='
        // into "CharSet" and "utf-8"; text with neither character becomes a name with an empty
        // value.
        int cut = eq >= 0 && (colon < 0 || eq < colon) ? eq : colon;
        String name = cut < 0 ? text.trim() : text.substring(0, cut).trim();
        String value = cut < 0 ? "" : text.substring(cut + 1).trim();
        if (name.equalsIgnoreCase("IncludeHeaders")) {
            // Any value other than "true", in any letter case, turns the option off again.
            includeHeaders = value.equalsIgnoreCase("true");
        } else if (name.equalsIgnoreCase("TempFilePath")) {
            tempFilePath = value;
        } else if (name.equalsIgnoreCase("CharSet")) {
            charsetSetting = value;
        } else if (!name.equalsIgnoreCase("GUIAvailable") && name.length() > 0) {
            // Known names are matched case-insensitively; anything else is appended as a header,
            // so repeating a line adds a second header.
            addHeader(name, value);
        }
    }

    // replaces the header of that name
    private void putHeader(String name, String value) {
        Vector headers = this.entity.getHeaders();
        // Walks backward so a removal does not skip the following element; every header of that
        // name is removed, and a null or empty value leaves the header deleted rather than
        // replaced.
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (((MessageHeader) headers.elementAt(i)).matchesName(name))
                headers.removeElementAt(i);
        }
        if (value != null && value.length() > 0)
            headers.add(new MessageHeader(name, value));
    }

    /**
     * The Content-Type of the message (for files, a multipart type such as "multipart/mixed").
     */
    public void setContentType(String type) {
        // Replaces any existing Content-Type; finish may later append a charset parameter to it.
        putHeader("Content-Type", type);
    }

    /**
     * The Comments header of the message.
     */
    public void setComment(String comment) {
        putHeader("Comments", comment);
    }

    /**
     * The name of the message: its subject.
     */
    public String getArchiveName() {
        return getSubject();
    }

    /**
     * Only the parts whose name or file name is this one are kept by load; empty keeps all.
     */
    public void setReadPassword(String name) {
        // load compares the filter exactly, letter case included; null is stored as empty, which
        // keeps every part.
        partFilter = name == null ? "" : name;
    }

    /**
     * Adds an empty part: the next file.
     */
    public void nextFile() {
        // The new part is last, at index getFileCount()-1, which the per-file setters then take.
        addPart();
    }

    public int getFileCount() {
        return getPartCount();
    }

    private MailPart file(int i) {
        return (MailPart) this.entity.getParts().elementAt(i);
    }

    // the value of a header of the part that is kept among its other headers
    private String fileHeader(int i, String name) {
        // A part without the header yields an empty string, never null.
        String v = MimeHeaders.getHeaderValue(file(i).getHeaders(), name);
        return v == null ? "" : v;
    }

    private void putFileHeader(int i, String name, String value) {
        Vector headers = file(i).getHeaders();
        // Unlike putHeader, the new header is appended even when the value is null or empty, so
        // clearing a part comment leaves an empty Comments header.
        for (int k = headers.size() - 1; k >= 0; k--) {
            if (((MessageHeader) headers.elementAt(k)).matchesName(name))
                headers.removeElementAt(k);
        }
        headers.add(new MessageHeader(name, value));
    }

    public void setContent(int i, byte[] data) {
        setPartBytes(i, data);
    }

    public byte[] getContent(int i) {
        return getPartBytes(i);
    }

    /**
     * The content of the part is read from the file.
     */
    public void setFilePath(int i, String path) {
        try {
            // The whole file is read into memory and becomes the decoded content; the path is not
            // recorded, so getFilePath does not report it. A read failure becomes ApiException
            // code 305.
            file(i).setDecodedBytes(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
        } catch (java.io.IOException e) {
            throw new ConnectionClosedException(new ApiException(e, 305, "Cannot read file \"" + path + "\": " + e.getMessage()));
        }
    }

    /**
     * The file load wrote the part's content to (with TempFilePath set); "" when none.
     */
    public String getFilePath(int i) {
        // Index i matches the part order left by the last load; without TempFilePath, or for an
        // index past the list, the result is empty.
        return i < filePaths.size() ? (String) filePaths.elementAt(i) : "";
    }

    public void setUrl(int i, String url) {
        setPartLocation(i, url);
    }

    public String getUrl(int i) {
        return getPartLocation(i);
    }

    /**
     * The Comments header of the part.
     */
    public void setComment(int i, String comment) {
        putFileHeader(i, "Comments", comment);
    }

    public String getComment(int i) {
        return fileHeader(i, "Comments");
    }

    public void setDescription(int i, String description) {
        setPartDescription(i, description);
    }

    public String getDescription(int i) {
        return getPartDescription(i);
    }

    public void setEncoding(int i, String encoding) {
        setPartEncoding(i, encoding);
    }

    public String getEncoding(int i) {
        return getPartEncoding(i);
    }

    /**
     * The file extension of the part: its Content-Type is the media type of that extension
     * (application/octet-stream when it is not known).
     */
    public void setExtension(int i, String extension) {
        // Both "txt" and ".txt" become ".txt", and the type is looked up for the name "file.txt"
        // through the JDK file name map; an extension the map does not know returns null there and
        // falls back to application/octet-stream.
        String ext = extension.startsWith(".") ? extension : "." + extension;
        String type = java.net.URLConnection.guessContentTypeFromName("file" + ext);
        setPartType(i, type == null ? "application/octet-stream" : type);
    }

    /**
     * The extension of the part's file name (or name), without the dot.
     */
    public String getExtension(int i) {
        // The file name wins when it is non-empty, otherwise the part name is used; only the text
        // after the last dot counts, so "a.tar.gz" gives "gz" and "readme" gives "".
        String name = getPartFileName(i).length() > 0 ? getPartFileName(i) : getPartName(i);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The name of the file: the part's name and file name.
     */
    public void setName(int i, String name) {
        // Name and file name are set to the same value, so getName and getFileName agree
        // afterwards.
        setPartName(i, name);
        setPartFileName(i, name);
    }

    public String getName(int i) {
        return getPartName(i);
    }

    public String getFileName(int i) {
        return getPartFileName(i);
    }

    /**
     * The checksum of the file: the Content-MD5 header of the part.
     */
    public void setChecksum(int i, String checksum) {
        // The value is stored as given; nothing here computes or checks a digest.
        putFileHeader(i, "Content-MD5", checksum);
    }

    public String getChecksum(int i) {
        return fileHeader(i, "Content-MD5");
    }

    public void setSize(int i, int size) {
        setPartSize(i, size);
    }

    public int getLength(int i) {
        return getPartLength(i);
    }

    /**
     * Builds the message: the header block and the body block are then read with getHeaderBlock
     * and getBodyBlock.
     */
    public void finish() {
        // A charset is added only when CharSet was set, a Content-Type exists and it has no
        // charset parameter yet: "multipart/mixed" with CharSet=utf-8 becomes multipart/mixed;
        // charset="utf-8".
        if (charsetSetting.length() > 0) {
            String type = MimeHeaders.getHeaderValue(this.entity.getHeaders(), "Content-Type");
            if (type != null && type.length() > 0 && MailPart.paramOf(type, "charset") == null)
                putHeader("Content-Type", type + "; charset=\"" + charsetSetting + "\"");
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            // save writes the serialized message into the in-memory stream; the finally detaches
            // that stream again even if save fails.
            this.entity.setContent(out);
            this.entity.save();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        } finally {
            this.entity.setContent((OutputStream) null);
        }
        byte[] all = out.toByteArray();
        int end = 0;
        // Finds the first CR LF CR LF, the blank line ending the headers, with end stopping on its
        // first CR. When none exists the loop stops at length-3, and it never starts for fewer
        // than four bytes.
        while (end + 3 < all.length && !(all[end] == 13 && all[end + 1] == 10 && all[end + 2] == 13 && all[end + 3] == 10))
            end++;
        // split is the first body byte after the blank line; with no blank line it equals the
        // length, so the body block is empty.
        int split = end + 3 < all.length ? end + 4 : all.length;
        // The header block keeps the CR LF of the last header line but not the blank line. For "A:
        // b\r\n\r\nbody" end is 4, the header block is "A: b\r\n" (6 bytes), split is 8 and the
        // body is "body". ISO-8859-1 maps each byte to one char.
        headerBlock = new String(all, 0, Math.min(end + 2, all.length), java.nio.charset.StandardCharsets.ISO_8859_1);
        // With IncludeHeaders the body block is the whole serialized message, headers included.
        bodyBlock = includeHeaders ? all : StringUtil.subArray(all, split, all.length - split);
    }

    public String getHeaderBlock() {
        return headerBlock;
    }

    public byte[] getBodyBlock() {
        return bodyBlock;
    }

    /**
     * Reads a message from the stream and splits it into its parts, keeping those setReadPassword
     * selects; with TempFilePath set each part's content is written to a file there.
     */
    public void load(InputStream in) {
        // Cleared first so paths from an earlier load never survive, even when this one fails.
        filePaths = new Vector();
        try {
            // The order is attach, load, then parse; the finally detaches the stream whether or
            // not these succeed.
            this.entity.setContent(in);
            this.entity.load();
            this.entity.parse();
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        } finally {
            this.entity.setContent((InputStream) null);
        }
        Vector parts = this.entity.getParts();
        if (partFilter.length() > 0) {
            // Walks backward so removals do not skip elements; a part stays only when its name or
            // file name equals the filter exactly, and the others are removed from the message
            // itself.
            for (int i = parts.size() - 1; i >= 0; i--) {
                MailPart p = (MailPart) parts.elementAt(i);
                if (!partFilter.equals(p.getName()) && !partFilter.equals(p.getFileName()))
                    parts.removeElementAt(i);
            }
        }
        // Without TempFilePath no files are written and filePaths stays empty.
        if (tempFilePath.length() == 0)
            return;
        for (int i = 0; i < parts.size(); i++) {
            // One new file per remaining part, in part order. Its path is added only after a
            // successful write, so filePaths index i matches part i; a write failure raises
            // ApiException code 306 and ends the loop.
            java.io.File f = FileOpener.createTempFile(tempFilePath);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                out.write(((MailPart) parts.elementAt(i)).getDecodedBytes());
            } catch (java.io.IOException e) {
                throw new ConnectionClosedException(new ApiException(e, 306, "Cannot write file \"" + f.getPath() + "\": " + e.getMessage()));
            }
            filePaths.add(f.getAbsolutePath());
        }
    }

    public void setString(int i, String str) {
        // The ValueReceiver callbacks are only forwarded; with no sink they are dropped.
        if (this.listener != null) {
            this.listener.setString(i, str);
        }
    }

    @Override
    public void setBytes(int i, String str, byte[] data) {
        if (this.listener != null) {
            this.listener.setBytes(i, str, data);
        }
    }

    @Override
    public void setNull(int i) {
        if (this.listener != null) {
            this.listener.setNull(i);
        }
    }

    // A multipart body built from the parts (MailPart entries), as the REST clients send it:
    // each part with its headers between boundary lines, in memory or in a temporary file.

    private String boundary = "";
    private String tempFile = "";
    private byte[] built = new byte[0];

    /** The parts of the message, MailPart entries. */
    public java.util.Vector getParts() {
        return this.entity.getParts();
    }

    /** The boundary of the multipart body; one is chosen the first time it is needed. */
    public String getBoundary() {
        if (boundary.length() == 0) {
            // Built from the hex System.nanoTime value and the hex identity hash of this message,
            // then kept, so every later call and every multipart write reuses the same boundary.
            boundary = "boundary" + Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(this));
        }
        return boundary;
    }

    /** The file prepareTempFile writes the body to. */
    public void setTempFile(String path) {
        // null is stored as empty, which prepareTempFile refuses.
        tempFile = path == null ? "" : path;
    }

    /** Builds the multipart body in memory; toBytes gives it. */
    public void prepareMemory() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writeMultipart(out);
        // Each call rebuilds the body from the current parts and replaces the previous result.
        built = out.toByteArray();
    }

    /** Writes the multipart body to the temporary file. */
    public void prepareTempFile() {
        // An empty path, the default, is refused with ApiException code 1224 before any file is
        // opened.
        if (tempFile.length() == 0) {
            throw new ConnectionClosedException(new ApiException(1224, "No temporary file is set."));
        }
        try (OutputStream out = new java.io.FileOutputStream(tempFile)) {
            writeMultipart(out);
        } catch (java.io.IOException e) {
            throw new ConnectionClosedException(new ApiException(e, 1224, "Cannot write the temporary file: " + e.getMessage()));
        }
        // The body now exists only in the file, so toBytes returns an empty array afterwards.
        built = new byte[0];
    }

    public byte[] toBytes() {
        // Returns the stored array itself, not a copy; it is empty until prepareMemory runs.
        return built;
    }

    private void writeMultipart(OutputStream out) {
        byte[] crlf = { 13, 10 };
        try {
            java.util.Vector parts = getParts();
            // Each part is written as "--boundary" CR LF, then its own writeTo output, then CR LF;
            // after the last part comes "--boundary--" CR LF. With no parts only that closing line
            // is written.
            for (int i = 0; i < parts.size(); i++) {
                out.write(("--" + getBoundary()).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                out.write(crlf);
                ((MailPart) parts.elementAt(i)).writeTo(out);
                out.write(crlf);
            }
            out.write(("--" + getBoundary() + "--").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            out.write(crlf);
        } catch (java.io.IOException e) {
            // An IOException while writing any part or boundary becomes ApiException code 1224, as
            // in prepareTempFile.
            throw new ConnectionClosedException(new ApiException(e, 1224, "Cannot write the multipart body: " + e.getMessage()));
        }
    }
}
