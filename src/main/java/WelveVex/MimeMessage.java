package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Facade over a MimeCore; checked ApiException from the core is rethrown unchecked as
 * ConnectionClosedException, and value callbacks are forwarded to the optional listener.
 */
public class MimeMessage implements ValueReceiver
{
    private MimeCore entity = null;
    private ValueSink listener = null;

    public MimeMessage()
    {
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
            // When no owner object is given, this instance stands in as the owner passed to the
            // core.
            this.entity = new MimeCore(this, obj == null ? this : obj);
            // Defaults are set with the initializing flag on; any ApiException here is swallowed,
            // so construction never fails on these defaults.
            this.entity.initializing = true;
            this.entity.setValidating(false);
            this.entity.setSubject("");
            this.entity.setFrom("");
            this.entity.setTo("");
            this.entity.setMessageId("");
        } catch (ApiException ignored) {
        }
        // Runs even when a default setter threw, so the flag is always cleared before the object
        // is used.
        this.entity.initializing = false;
    }

    public void setListener(ValueSink valueSink) {
        this.listener = valueSink;
    }

    /** The flag the constructor defaults first: whether the core validates what it parses. */
    public void setConfigFlag(boolean value) {
        try {
            this.entity.setValidating(value);
        } catch (ApiException e) {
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
            // The array is cloned so later changes by the caller do not reach the stored body;
            // null passes through unchanged.
            this.entity.setBody(data != null ? (byte[]) data.clone() : null);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setBody(byte[] data, int offset, int length) {
        try {
            // Only the given slice is stored, as a separate array from the caller's.
            this.entity.setBody(StringUtil.subArray(data, offset, length));
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setBodyText(String str) {
        try {
            // Encoded with the message charset, so the body changes if the charset changes before
            // this call.
            this.entity.setBody(StringUtil.getBytes(str, this.entity.getCharset()));
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        } catch (DatabaseException e) {
            throw new ConnectionClosedException(new ApiException(e));
        }
    }

    /**
     * Header and part accessors index straight into the vector; an out-of-range index throws from
     * the vector and is not wrapped.
     */
    public void removeHeader(int i) {
        this.entity.getHeaders().removeElementAt(i);
    }

    public void clearHeaders() {
        this.entity.getHeaders().clear();
    }

    public void addHeader() {
        this.entity.getHeaders().add(new MessageHeader());
    }

    public void addHeader(String str, String str2) {
        this.entity.getHeaders().add(new MessageHeader(str, str2));
    }

    public int getHeaderCount() {
        return this.entity.getHeaders().size();
    }

    public String getHeaderName(int i) {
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
        // Cloned like setBody so the part keeps its own copy.
        this.entity.getParts().add(new MailPart(data != null ? (byte[]) data.clone() : null));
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
        String charset = this.entity.getCharset();
        try {
            byte[] bytes = ((MailPart) this.entity.getParts().elementAt(i)).getDecodedBytes();
            // Reference comparison: only the exact empty-string object falls back to the platform
            // default charset; an equal but distinct empty string is passed as a charset name.
            return charset != "" ? new String(bytes, charset) : new String(bytes);
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        } catch (UnsupportedEncodingException e2) {
            // An unknown charset name is reported through the same unchecked wrapper as core
            // failures.
            throw new ConnectionClosedException(new ApiException("Cannot get Parts_DecodedString as String using charset '" + charset + "'. " + e2.getMessage()));
        }
    }

    public void setPartBytes(int i, byte[] data) {
        try {
            ((MailPart) this.entity.getParts().elementAt(i)).setDecodedBytes(data != null ? (byte[]) data.clone() : null);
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
            // Guards a null core, so close is a no-op in that case.
            if (this.entity != null) {
                this.entity.close();
            }
        } catch (ApiException e) {
            throw new ConnectionClosedException(e);
        }
    }

    public void setString(int i, String str) {
        // Value callbacks are dropped silently when no listener is set.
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
}
