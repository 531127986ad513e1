/*
 * Exposes one RnifClientEngine as a flat set of property-style getters and setters, where each
 * Java property is bound to one fixed engine property or to one field of a nested object the
 * engine holds. The nested objects are seven CertificateInfo slots, a FirewallSettings, an
 * HttpProxy and three lists. They are fetched from the engine on every call and never cached here,
 * so a replace made by a new... or clear... method shows up in the next read. Int-coded options
 * get name methods that turn codes into fixed upper-case strings and back, ignoring case. The
 * constructor builds the engine and loads its defaults; execute, reset, interrupt, config, submit
 * and dispose then drive it.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Thin wrapper over RnifClientEngine. Checked ComponentException from the engine is rethrown as the
 * unchecked ComponentRuntimeException, and engine callbacks arrive through the ClientEventSink
 * methods at the bottom, which forward to the listener when one is set.
 */
public class SecureMailClient implements ClientEventSink {
    public static final int FORMAT_DEFAULT = 0;
    public static final int FORMAT_TEXT = 1;
    public static final int FORMAT_HTML = 2;
    public static final int ENCODING_DEFAULT = 0;
    public static final int ENCODING_BASE64 = 1;
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_HIGH = 1;
    /**
     * MODE_SYNC and MODE_ASYNC hold 0 and 1, the same codes getSslPayloadCertEncryption turns into
     * "SYNC" and "ASYNC". Either constant can therefore be passed straight to
     * setSslPayloadCertEncryption, which writes the engine's response type.
     */
    public static final int MODE_SYNC = 0;
    public static final int MODE_ASYNC = 1;
    /**
     * Engine behind every property in this class. It is assigned only in the three-argument
     * constructor, and only dispose checks it for null before use; every other method dereferences
     * it directly.
     */
    private RnifClientEngine instance = null;
    /**
     * Target for forwarded engine events. Null is allowed and makes each on... method below a
     * no-op; setListener can replace it at any time.
     */
    private ClientListener listener = null;

    /**
     * Builds a client with no listener and no owner. Events the engine raises before setListener
     * is called are dropped, because each sink method checks the field for null first.
     */
    public SecureMailClient() {
        this(null);
    }

    /**
     * Delegates with a null owner, which the three-argument constructor replaces with this client.
     * The engine therefore sees this object as both its event sink and its owner.
     */
    public SecureMailClient(ClientListener listener) {
        this(listener, null);
    }

    /**
     * Creates the engine first, then writes every default in a fixed order while the engine's
     * initializing flag is set, and clears the flag last. Example: new SecureMailClient(l, null)
     * calls new RnifClientEngine(this, this), sets about forty defaults, and leaves initializing
     * false.
     */
    public SecureMailClient(ClientListener listener, Object owner) {
        this.listener = listener;
        try {
            // The first argument is always this, so engine events arrive at the on... methods of
            // this object whatever owner is passed. The owner argument falls back to this only
            // when the caller passes null.
            this.instance = new RnifClientEngine(this, owner == null ? this : owner);
            // defaults are applied while the engine is flagged as initializing
            this.instance.initializing = true;
            // Starts the engine in the disconnected state. The calls that follow give most string
            // properties "" and most flags false; only a handful of lines set a non-empty value.
            this.instance.setConnected(false);
            this.instance.setResponseActionCode("");
            this.instance.setAction(false);
            this.instance.setMessageStandard("");
            this.instance.setPassword("");
            this.instance.setCharset("");
            this.instance.setDeliveryHeaderXml("");
            // The encryption algorithm is one of only three defaults that are not empty, false or
            // zero; the others are the digest "sha-256" and a connect timeout of 60. A fresh
            // client reports "3DES" from getEncryptionAlgorithm if no earlier default threw.
            this.instance.setEncryptionAlgorithm("3DES");
            this.instance.setFromRoleCode("");
            this.instance.setFromServiceCode("");
            // Usage code 0 is the code getRuntimeModeName reports as "TEST", so a new client
            // starts in that mode. A call to setRuntimeModeName("PRODUCTION") stores 1 instead.
            this.instance.setUsageCode(0);
            this.instance.setLocalHost("");
            this.instance.setLocalPort("");
            this.instance.setRequestActionCode("");
            this.instance.setRequestMessageStandard("");
            this.instance.setRequestStandardVersion("");
            this.instance.setDateTime("");
            this.instance.setReceiverId("");
            this.instance.setSenderId("");
            this.instance.setSenderLocation("");
            this.instance.setTrackingId("");
            this.instance.setInitiatingPartnerId("");
            // Known-initiating-partner starts false; isAuthRequired reads this flag back, so a
            // fresh client reports false there.
            this.instance.setKnownInitiatingPartner(false);
            this.instance.setLocationId("");
            this.instance.setUniformResourceLocator("");
            this.instance.setPayloadBindingId("");
            this.instance.setPipCode("");
            this.instance.setPipInstanceId("");
            this.instance.setPipVersion("");
            this.instance.setPreambleXml("");
            // The response flag starts false and is the same flag isSslPayloadCertEnabled reads.
            this.instance.setResponse(false);
            this.instance.setSecureTransportRequired(false);
            this.instance.setServiceContent("");
            this.instance.setServiceHeaderXml("");
            this.instance.setSignalCode("");
            this.instance.setSignal(false);
            this.instance.setSignalVersion("");
            // The digest default of "sha-256" is what getSslPayloadCertAuth returns on a fresh
            // client, since that getter reads the engine's digest algorithm.
            this.instance.setDigestAlgorithm("sha-256");
            this.instance.setUser("");
            this.instance.setResponseId("");
            // The connect timeout starts at 60, and getConnectTimeout returns the stored int
            // unchanged. Any unit for the number is decided inside the engine.
            this.instance.setConnectTimeout(60);
            this.instance.setToRoleCode("");
            this.instance.setToServiceCode("");
            this.instance.setUrl("");
        } catch (ComponentException nonblockingException) {
        }
        // This line runs after the try block in both cases: when every default applied, and when a
        // ComponentException cut the list short. If a default setter throws, the defaults after it
        // are skipped with no report and the constructor still returns normally, with the flag
        // cleared here.
        this.instance.initializing = false;
    }

    /**
     * Takes effect from the next event, because each sink method reads the field at call time.
     * Passing null stops forwarding and leaves the engine untouched.
     */
    public void setListener(ClientListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the engine's response action code. The constructor sets it to "", so a fresh client
     * returns an empty string.
     */
    public String getKeyStore() {
        return this.instance.getResponseActionCode();
    }

    /**
     * Writes the same engine property getKeyStore reads. The value goes through as given, null
     * included; any checking is left to the engine.
     */
    public void setKeyStore(String value) {
        try {
            this.instance.setResponseActionCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's action flag, which the constructor sets to false.
     */
    public boolean isSslEnabled() {
        return this.instance.isAction();
    }

    /**
     * Sets the engine's action flag, the one isSslEnabled reads; no other state in this class
     * changes.
     */
    public void setSslEnabled(boolean value) {
        try {
            this.instance.setAction(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's message standard, which starts as "".
     */
    public String getServerName() {
        return this.instance.getMessageStandard();
    }

    /**
     * Stores the value as the engine's message standard; getServerName then returns it.
     */
    public void setServerName(String value) {
        try {
            this.instance.setMessageStandard(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Reads the engine's password property, which the constructor sets to "".
     */
    public String getPassword() {
        return this.instance.getPassword();
    }

    /**
     * Writes the engine's password property as given; nothing is copied or altered here.
     */
    public void setPassword(String value) {
        try {
            this.instance.setPassword(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Removes the attachment at position i of the engine's attachment list. Indices count from 0
     * up to getAttachmentCount() - 1. No bounds check is made here, so an index outside that range
     * fails inside the list's own removeElementAt.
     */
    public void removeAttachment(int i) {
        this.instance.getAttachments().removeElementAt(i);
    }

    /**
     * Empties the engine's attachment list, after which getAttachmentCount returns 0 and every
     * indexed attachment method has no valid index.
     */
    public void clearAttachments() {
        this.instance.getAttachments().clear();
    }

    /**
     * Appends an Attachment built with its no-argument constructor, to be filled in through the
     * indexed setters. Example: on an empty list, two calls leave the new attachment at index 1
     * and getAttachmentCount returning 2.
     */
    public void addAttachment() {
        this.instance.getAttachments().add(new Attachment());
    }

    /**
     * Appends an Attachment built from a file name only; the constructor of Attachment decides
     * what the other fields start as.
     */
    public void addAttachment(String fileName) {
        this.instance.getAttachments().add(new Attachment(fileName));
    }

    /**
     * Appends an Attachment built from a file name and content type. Each wider overload passes
     * its arguments in the same order to the matching Attachment constructor.
     */
    public void addAttachment(String fileName, String contentType) {
        this.instance.getAttachments().add(new Attachment(fileName, contentType));
    }

    /**
     * Like the two-argument overload, with an id as well; getAttachmentId later reads it back
     * through the content-id field.
     */
    public void addAttachment(String fileName, String contentType, String id) {
        this.instance.getAttachments().add(new Attachment(fileName, contentType, id));
    }

    /**
     * The widest overload adds an encoding argument; all four fields go to the Attachment
     * constructor unchanged.
     */
    public void addAttachment(String fileName, String contentType, String id, String encoding) {
        this.instance.getAttachments().add(new Attachment(fileName, contentType, id, encoding));
    }

    /**
     * Size of the engine's attachment list. The upper bound for every indexed attachment method is
     * one less than this value.
     */
    public int getAttachmentCount() {
        return this.instance.getAttachments().size();
    }

    /**
     * Returns the attachment's data array as getData gives it; this method adds no copy of its
     * own. The cast assumes element i is an Attachment, which the add overloads here are the only
     * shown code to ensure.
     */
    public byte[] getAttachmentBytes(int i) {
        return ((Attachment) this.instance.getAttachments().elementAt(i)).getData();
    }

    /**
     * Decodes attachment i's bytes into a String, using the engine-wide attachment data charset
     * rather than the attachment's own getAttachmentCharset value.
     */
    public String getAttachmentText(int i) {
        // The charset is read before the try so the UnsupportedEncodingException handler can quote
        // it in its message.
        String charset = this.instance.getAttachmentDataCharset();
        try {
            byte[] data = ((Attachment) this.instance.getAttachments().elementAt(i)).getData();
            // An empty charset falls back to the platform default decoder. Otherwise the named
            // charset is used, e.g. with "UTF-8" the bytes 0x4F 0x4B decode to "OK". A null
            // charset is not empty, so it takes the named-charset branch.
            return !"".equals(charset) ? new String(data, charset) : new String(data);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        } catch (UnsupportedEncodingException ex) {
            // An unknown charset name is turned into a ComponentException whose message names the
            // charset and adds the JDK message. Example: charset "X" gives "Cannot get
            // Attachments_Data as String using charset 'X'. " followed by that detail, wrapped as
            // a runtime exception.
            throw new ComponentRuntimeException(new ComponentException("Cannot get Attachments_Data as String using charset '" + charset + "'. " + ex.getMessage()));
        }
    }

    /**
     * Stores a clone of the caller's array, so later edits by the caller do not reach the
     * attachment; null is stored as null.
     */
    public void setAttachmentBytes(int i, byte[] value) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setData(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores whatever StringUtil.slice returns for the given range of value. This overload makes
     * no clone of its own, and the meaning of start and end is defined by slice.
     */
    public void setAttachmentBytes(int i, byte[] value, int start, int end) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setData(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * The text is encoded with the same charset getAttachmentText decodes with.
     */
    public void setAttachmentText(int i, String value) {
        // Encoding goes through StringUtil.getBytesCharset with the engine's attachment data
        // charset. How that helper treats an empty charset is up to StringUtil, whereas
        // getAttachmentText maps an empty charset to the platform default.
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setData(StringUtil.getBytesCharset(value, this.instance.getAttachmentDataCharset()));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Name field of attachment i; the index rules are the same as for every other indexed
     * attachment method.
     */
    public String getAttachmentName(int i) {
        return ((Attachment) this.instance.getAttachments().elementAt(i)).getName();
    }

    /**
     * Sets attachment i's name. Only that element changes, and the list order is untouched.
     */
    public void setAttachmentName(int i, String value) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Content type of attachment i as the Attachment stores it.
     */
    public String getAttachmentContentType(int i) {
        return ((Attachment) this.instance.getAttachments().elementAt(i)).getContentType();
    }

    /**
     * Overwrites attachment i's content type with the given value.
     */
    public void setAttachmentContentType(int i, String value) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setContentType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Reads the content-id field of attachment i, which the three- and four-argument addAttachment
     * overloads fill from their id argument.
     */
    public String getAttachmentId(int i) {
        return ((Attachment) this.instance.getAttachments().elementAt(i)).getContentId();
    }

    /**
     * Writes attachment i's content-id field, the same field getAttachmentId reads.
     */
    public void setAttachmentId(int i, String value) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setContentId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the stream object the attachment holds. This class neither opens, reads nor closes
     * it.
     */
    public InputStream getAttachmentStream(int i) {
        return ((Attachment) this.instance.getAttachments().elementAt(i)).getInputStream();
    }

    /**
     * Stores the caller's stream in attachment i. Nothing here reads or closes it, so the caller
     * keeps responsibility for its lifetime unless the engine takes it over.
     */
    public void setAttachmentStream(int i, InputStream value) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setInputStream(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Per-attachment charset. getAttachmentText and setAttachmentText do not consult it; they use
     * the engine-wide attachment data charset.
     */
    public String getAttachmentCharset(int i) {
        return ((Attachment) this.instance.getAttachments().elementAt(i)).getCharset();
    }

    /**
     * Sets only attachment i's own charset field; text conversion in this class is unaffected.
     */
    public void setAttachmentCharset(int i, String value) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setCharset(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Output stream held by attachment i, returned as is.
     */
    public OutputStream getAttachmentOutputStream(int i) {
        return ((Attachment) this.instance.getAttachments().elementAt(i)).getOutputStream();
    }

    /**
     * Stores an output stream on attachment i; this class never writes to it or closes it.
     */
    public void setAttachmentOutputStream(int i, OutputStream value) {
        try {
            ((Attachment) this.instance.getAttachments().elementAt(i)).setOutputStream(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine-level charset property, "" after construction. It is a separate setting from the
     * attachment data charset that getAttachmentText uses.
     */
    public String getCharset() {
        return this.instance.getCharset();
    }

    /**
     * Writes the engine charset as given; no attachment or certificate object is changed by this
     * call.
     */
    public void setCharset(String value) {
        try {
            this.instance.setCharset(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sets the engine's message certificate to null. The message getters and setters below call
     * getMessageCertificate() with no null check of their own, so a newMessage overload should
     * come before them again.
     */
    public void clearMessage() {
        try {
            this.instance.setMessageCertificate((CertificateInfo)null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Replaces the message certificate with a default CertificateInfo. Every value set through the
     * message setters on the previous object is dropped with it.
     */
    public void newMessage() {
        try {
            this.instance.setMessageCertificate(new CertificateInfo());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Replaces the message certificate with one built from a single string argument.
     */
    public void newMessage(String subject) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(subject));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Replaces the message certificate with one built from a clone of raw, so the caller can reuse
     * the array; null passes through as null.
     */
    public void newMessage(byte[] raw) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Argument order, not parameter names, picks the CertificateInfo constructor. This overload
     * and the next pass only an int and strings.
     */
    public void newMessage(int format, String subject, String sender, String recipients) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(format, subject, sender, recipients));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Same as the four-string overload plus a body string, forwarded in order to a five-argument
     * CertificateInfo constructor.
     */
    public void newMessage(int format, String subject, String sender, String recipients, String body) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(format, subject, sender, recipients, body));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * With the byte array in fourth place, this reaches a different CertificateInfo constructor
     * from the overload that takes (format, raw, subject, sender); the array is cloned first.
     */
    public void newMessage(int format, String subject, String sender, byte[] raw) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(format, subject, sender, raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * The byte array comes second here, so Java overload resolution sends it to the (int, byte[],
     * String, String) constructor, not the one used by the overload above.
     */
    public void newMessage(int format, byte[] raw, String subject, String sender) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, sender));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Clones raw and passes the three strings in order; the third string argument is named name
     * here.
     */
    public void newMessage(int format, byte[] raw, String subject, String body, String name) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body, name));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Both arrays are cloned independently, and each stays null when given as null.
     */
    public void newMessage(int format, byte[] raw, String subject, byte[] body) {
        try {
            this.instance.setMessageCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body != null ? body.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Every message getter fetches the current certificate from the engine on each call. A read
     * after newMessage therefore sees the new object and never a reference kept here.
     */
    public String getMessageSubject() {
        return this.instance.getMessageCertificate().getSubject();
    }

    /**
     * Returns getEncoded of the message certificate; this method adds no copy.
     */
    public byte[] getMessageBody() {
        return this.instance.getMessageCertificate().getEncoded();
    }

    /**
     * Clones before storing, so changes to the caller's array after the call do not alter the
     * message body.
     */
    public void setMessageBody(byte[] value) {
        try {
            this.instance.getMessageCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the StringUtil.slice result of the given range; no further clone is made here.
     */
    public void setMessageBody(byte[] value, int start, int end) {
        try {
            this.instance.getMessageCertificate().setEncoded(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Encodes with String.getBytes() and the platform default charset. A null value throws
     * NullPointerException before the engine is reached, and that exception is not wrapped, since
     * it is not a ComponentException.
     */
    public void setMessageBody(String value) {
        try {
            this.instance.getMessageCertificate().setEncoded(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sender field of the message certificate, read through the engine each time.
     */
    public String getMessageSender() {
        return this.instance.getMessageCertificate().getSender();
    }

    /**
     * Recipients of the current message certificate; there is no matching setter among the message
     * methods here.
     */
    public String getMessageRecipients() {
        return this.instance.getMessageCertificate().getRecipients();
    }

    /**
     * Updates only the sender of the current message certificate; recipients and the other fields
     * keep their values.
     */
    public void setMessageSender(String value) {
        try {
            this.instance.getMessageCertificate().setSender(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Cc value of the message certificate, read-only through this class.
     */
    public String getMessageCc() {
        return this.instance.getMessageCertificate().getCc();
    }

    /**
     * Bcc value of the message certificate, read-only through this class.
     */
    public String getMessageBcc() {
        return this.instance.getMessageCertificate().getBcc();
    }

    /**
     * Reply-to value of the current message certificate.
     */
    public String getMessageReplyTo() {
        return this.instance.getMessageCertificate().getReplyTo();
    }

    /**
     * Writes the reply-to field of the current message certificate.
     */
    public void setMessageReplyTo(String value) {
        try {
            this.instance.getMessageCertificate().setReplyTo(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject-header value held by the certificate; it is read from a different accessor than
     * getMessageSubject.
     */
    public String getMessageSubjectHeader() {
        return this.instance.getMessageCertificate().getSubjectHeader();
    }

    /**
     * HTML flag of the message certificate; this class offers no setter for it.
     */
    public boolean isMessageHtml() {
        return this.instance.getMessageCertificate().isHtml();
    }

    /**
     * Charset name reported by the message certificate, separate from the engine charset and the
     * attachment charsets.
     */
    public String getMessageCharsetName() {
        return this.instance.getMessageCertificate().getCharsetName();
    }

    /**
     * Encoding string reported by the message certificate.
     */
    public String getMessageEncoding() {
        return this.instance.getMessageCertificate().getEncoding();
    }

    /**
     * Date string held by the message certificate; setMessageDate writes the same field.
     */
    public String getMessageDate() {
        return this.instance.getMessageCertificate().getDate();
    }

    /**
     * Date is stored as a string; no parsing or format check happens here.
     */
    public void setMessageDate(String value) {
        try {
            this.instance.getMessageCertificate().setDate(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Int priority reported by the message certificate, with no setter here.
     */
    public int getMessagePriority() {
        return this.instance.getMessageCertificate().getPriority();
    }

    /**
     * Id string of the message certificate, read-only here.
     */
    public String getMessageId() {
        return this.instance.getMessageCertificate().getId();
    }

    /**
     * Header text held by the message certificate, read-only here.
     */
    public String getMessageHeaders() {
        return this.instance.getMessageCertificate().getHeaders();
    }

    /**
     * Raw bytes of the message certificate, returned without a copy made in this method.
     */
    public byte[] getMessageRaw() {
        return this.instance.getMessageCertificate().getRaw();
    }

    /**
     * Clones the caller's raw array before storing, the same way setMessageBody(byte[]) does for
     * the body.
     */
    public void setMessageRaw(byte[] value) {
        try {
            this.instance.getMessageCertificate().setRaw(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Range variant of setMessageRaw; the stored array is whatever StringUtil.slice returns.
     */
    public void setMessageRawRange(byte[] value, int start, int end) {
        try {
            this.instance.getMessageCertificate().setRaw(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Platform-default encoding as in setMessageBody(String); a null argument fails with
     * NullPointerException outside the wrapping.
     */
    public void setMessageRawString(String value) {
        try {
            this.instance.getMessageCertificate().setRaw(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Format of the message certificate, kept as a string here, unlike the int format passed to
     * the newMessage overloads.
     */
    public String getMessageFormat() {
        return this.instance.getMessageCertificate().getFormat();
    }

    /**
     * Writes the string format of the current message certificate.
     */
    public void setMessageFormat(String value) {
        try {
            this.instance.getMessageCertificate().setFormat(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw int code; getEncryptionType turns it into a name.
     */
    public int getEncryptionTypeCode() {
        return this.instance.getMessageCertificate().getEncryptionType();
    }

    /**
     * Translates the stored code by a chain of equality tests. Example: a stored 4 returns
     * "JKSFILE" and 99 returns "AUTO", while any code with no entry ends in the exception below.
     */
    public String getEncryptionType() {
        try {
            int optionValue = getEncryptionTypeCode();
            // Codes 0 to 22 are consecutive and each has a name. Codes 23 to 98 and all negative
            // codes have none, and 99 is the only named code above 22.
            if (optionValue == 0) {
                return "USER";
            }
            if (optionValue == 1) {
                return "MACHINE";
            }
            if (optionValue == 2) {
                return "PFXFILE";
            }
            if (optionValue == 3) {
                return "PFXBLOB";
            }
            if (optionValue == 4) {
                return "JKSFILE";
            }
            if (optionValue == 5) {
                return "JKSBLOB";
            }
            if (optionValue == 6) {
                return "PEMKEY_FILE";
            }
            if (optionValue == 7) {
                return "PEMKEY_BLOB";
            }
            if (optionValue == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (optionValue == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (optionValue == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (optionValue == 11) {
                return "P7BFILE";
            }
            if (optionValue == 12) {
                return "P7BBLOB";
            }
            if (optionValue == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (optionValue == 14) {
                return "PPKFILE";
            }
            if (optionValue == 15) {
                return "PPKBLOB";
            }
            if (optionValue == 16) {
                return "XMLFILE";
            }
            if (optionValue == 17) {
                return "XMLBLOB";
            }
            if (optionValue == 18) {
                return "JWKFILE";
            }
            if (optionValue == 19) {
                return "JWKBLOB";
            }
            if (optionValue == 20) {
                return "SECURITY_KEY";
            }
            if (optionValue == 21) {
                return "BCFKSFILE";
            }
            if (optionValue == 22) {
                return "BCFKSBLOB";
            }
            // 99 is the one code outside the 0 to 22 run; setEncryptionTypeByName("auto") stores
            // it.
            if (optionValue == 99) {
                return "AUTO";
            }
            // Thrown inside the try so the catch below converts it. Example: a stored 30 reaches
            // the caller as ComponentRuntimeException around "The Enum value '30' is invalid.".
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Passes the int to the certificate unchecked. A code such as 30 is accepted here unless
     * CertificateInfo rejects it, and getEncryptionType then throws when reading it back.
     */
    public void setEncryptionType(int value) {
        try {
            this.instance.getMessageCertificate().setEncryptionType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Inverse of getEncryptionType. Matching ignores case, so "pfxfile", "PfxFile" and "PFXFILE"
     * all store 2; every name getEncryptionType can return maps back to the same code.
     */
    public void setEncryptionTypeByName(String name) {
        try {
            // Null is tested first because equalsIgnoreCase is called on name. A null name becomes
            // a ComponentException, which the catch at the bottom wraps.
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                // The int setter already converts its own ComponentException. Its
                // ComponentRuntimeException is not a ComponentException, so it passes through the
                // catch below unchanged instead of being wrapped twice.
                setEncryptionType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setEncryptionType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setEncryptionType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setEncryptionType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setEncryptionType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setEncryptionType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setEncryptionType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setEncryptionType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setEncryptionType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setEncryptionType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setEncryptionType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setEncryptionType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setEncryptionType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setEncryptionType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setEncryptionType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setEncryptionType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setEncryptionType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setEncryptionType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setEncryptionType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setEncryptionType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setEncryptionType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setEncryptionType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setEncryptionType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                // "AUTO" is the only name that maps outside the 0 to 22 range.
                setEncryptionType(99);
            } else {
                // Only whole names match. A prefix such as "PFX", or a name padded with spaces,
                // lands here and becomes a runtime exception that quotes the input.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Store name of the message certificate.
     */
    public String getCertificateStoreName() {
        return this.instance.getMessageCertificate().getStoreName();
    }

    /**
     * Writes the store name on the current message certificate object.
     */
    public void setCertificateStoreName(String value) {
        try {
            this.instance.getMessageCertificate().setStoreName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alias of the message certificate, read-only here.
     */
    public String getCertificateAlias() {
        return this.instance.getMessageCertificate().getAlias();
    }

    /**
     * Subject name of the message certificate. It is read from a different accessor than
     * getMessageSubject, which calls getSubject.
     */
    public String getCertificateSubject() {
        return this.instance.getMessageCertificate().getSubjectName();
    }

    /**
     * Issuer of the message certificate, read-only.
     */
    public String getCertificateIssuer() {
        return this.instance.getMessageCertificate().getIssuer();
    }

    /**
     * Serial of the message certificate as a string.
     */
    public String getCertificateSerial() {
        return this.instance.getMessageCertificate().getSerial();
    }

    /**
     * Thumbprint of the message certificate; unlike issuer and serial, it can also be set.
     */
    public String getCertificateThumbprint() {
        return this.instance.getMessageCertificate().getThumbprint();
    }

    /**
     * Writes the thumbprint of the current message certificate.
     */
    public void setCertificateThumbprint(String value) {
        try {
            this.instance.getMessageCertificate().setThumbprint(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Int version of the message certificate.
     */
    public int getCertificateVersion() {
        return this.instance.getMessageCertificate().getVersion();
    }

    /**
     * Writes the int version on the current message certificate.
     */
    public void setCertificateVersion(int value) {
        try {
            this.instance.getMessageCertificate().setVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Path reported by the message certificate, read-only.
     */
    public String getCertificatePath() {
        return this.instance.getMessageCertificate().getPath();
    }

    /**
     * Removes entry i from the engine's cookie-entry list, with the same index rules as
     * removeAttachment.
     */
    public void removeEntry(int i) {
        this.instance.getCookieEntries().removeElementAt(i);
    }

    /**
     * Empties the cookie-entry list; getEntryCount is 0 afterwards.
     */
    public void clearEntries() {
        this.instance.getCookieEntries().clear();
    }

    /**
     * Appends a ListEntry built with no arguments.
     */
    public void addEntry() {
        this.instance.getCookieEntries().add(new ListEntry());
    }

    /**
     * Appends a ListEntry built from a name and a value.
     */
    public void addEntry(String name, String value) {
        this.instance.getCookieEntries().add(new ListEntry(name, value));
    }

    /**
     * Number of cookie entries; valid indices run from 0 to this value minus one.
     */
    public int getEntryCount() {
        return this.instance.getCookieEntries().size();
    }

    /**
     * Name of entry i. There is no setter for it, so it can only be set when the entry is added.
     */
    public String getEntryName(int i) {
        return ((ListEntry) this.instance.getCookieEntries().elementAt(i)).getName();
    }

    /**
     * Label of entry i, read-only here.
     */
    public String getEntryLabel(int i) {
        return ((ListEntry) this.instance.getCookieEntries().elementAt(i)).getLabel();
    }

    /**
     * Value of entry i; setEntryValue overwrites it.
     */
    public String getEntryValue(int i) {
        return ((ListEntry) this.instance.getCookieEntries().elementAt(i)).getValue();
    }

    /**
     * Changes only the value of entry i; its name and position stay the same.
     */
    public void setEntryValue(int i, String value) {
        try {
            ((ListEntry) this.instance.getCookieEntries().elementAt(i)).setValue(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Description of entry i, read-only here.
     */
    public String getEntryDescription(int i) {
        return ((ListEntry) this.instance.getCookieEntries().elementAt(i)).getDescription();
    }

    /**
     * Enabled flag of entry i, read-only here.
     */
    public boolean isEntryEnabled(int i) {
        return ((ListEntry) this.instance.getCookieEntries().elementAt(i)).isEnabled();
    }

    /**
     * Data string of entry i; setEntryData writes the same field.
     */
    public String getEntryData(int i) {
        return ((ListEntry) this.instance.getCookieEntries().elementAt(i)).getData();
    }

    /**
     * Overwrites the data string of entry i.
     */
    public void setEntryData(int i, String value) {
        try {
            ((ListEntry) this.instance.getCookieEntries().elementAt(i)).setData(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's delivery header XML, which starts as "".
     */
    public String getProfileName() {
        return this.instance.getDeliveryHeaderXml();
    }

    /**
     * Stores the value as the engine's delivery header XML.
     */
    public void setProfileName(String value) {
        try {
            this.instance.setDeliveryHeaderXml(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine encryption algorithm, "3DES" on a fresh client.
     */
    public String getEncryptionAlgorithm() {
        return this.instance.getEncryptionAlgorithm();
    }

    /**
     * Replaces the engine's encryption algorithm string; any name check is up to the engine.
     */
    public void setEncryptionAlgorithm(String value) {
        try {
            this.instance.setEncryptionAlgorithm(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw int of the engine's encryption mode; the constructor sets no default for it.
     */
    public int getEncryptionModeCode() {
        return this.instance.getEncryptionMode();
    }

    /**
     * Only codes 0, 1 and 2 have names. Example: 2 returns "ENCRYPT_PAYLOAD_CONTAINER", and 3 ends
     * in a wrapped "The Enum value '3' is invalid.".
     */
    public String getEncryptionMode() {
        try {
            int optionValue = getEncryptionModeCode();
            if (optionValue == 0) {
                return "NO_ENCRYPTION";
            }
            if (optionValue == 1) {
                return "ENCRYPT_SERVICE_CONTENT";
            }
            if (optionValue == 2) {
                return "ENCRYPT_PAYLOAD_CONTAINER";
            }
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Writes the mode code to the engine unchecked.
     */
    public void setEncryptionMode(int value) {
        try {
            this.instance.setEncryptionMode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive inverse of getEncryptionMode, e.g. "encrypt_service_content" stores 1.
     */
    public void setEncryptionModeByName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("NO_ENCRYPTION")) {
                setEncryptionMode(0);
            } else if (name.equalsIgnoreCase("ENCRYPT_SERVICE_CONTENT")) {
                setEncryptionMode(1);
            } else if (name.equalsIgnoreCase("ENCRYPT_PAYLOAD_CONTAINER")) {
                setEncryptionMode(2);
            } else {
                // Any other string, including an empty one, is rejected with a message that quotes
                // it.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sets the engine's proxy settings to null. The proxy getters and setters below call
     * getProxySettings() with no null check of their own.
     */
    public void clearProxy() {
        try {
            this.instance.setProxySettings((FirewallSettings) null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Installs a fresh FirewallSettings, so every earlier proxy field value is dropped.
     */
    public void newProxy() {
        try {
            this.instance.setProxySettings(new FirewallSettings());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Enabled flag of the current proxy settings object.
     */
    public boolean isProxyEnabled() {
        return this.instance.getProxySettings().isEnabled();
    }

    /**
     * Writes the enabled flag on the current proxy settings object.
     */
    public void setProxyEnabled(boolean value) {
        try {
            this.instance.getProxySettings().setEnabled(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw type code of the proxy settings.
     */
    public int getProxyType() {
        return this.instance.getProxySettings().getType();
    }

    /**
     * Codes 0 to 3 are consecutive, and 10 stands apart. Example: 3 returns "SOCKS5", while 4
     * through 9 are invalid here.
     */
    public String getProxyTypeName() {
        try {
            int optionValue = getProxyType();
            if (optionValue == 0) {
                return "NONE";
            }
            if (optionValue == 1) {
                return "TUNNEL";
            }
            if (optionValue == 2) {
                return "SOCKS4";
            }
            if (optionValue == 3) {
                return "SOCKS5";
            }
            // "SOCKS4A" has code 10, not 4, so a code table indexed 0 to 4 would not match this
            // mapping.
            if (optionValue == 10) {
                return "SOCKS4A";
            }
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the type code on the current proxy settings unchecked.
     */
    public void setProxyType(int value) {
        try {
            this.instance.getProxySettings().setType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive inverse of getProxyTypeName, e.g. "socks4a" stores 10.
     */
    public void setProxyTypeName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("NONE")) {
                setProxyType(0);
            } else if (name.equalsIgnoreCase("TUNNEL")) {
                setProxyType(1);
            } else if (name.equalsIgnoreCase("SOCKS4")) {
                setProxyType(2);
            } else if (name.equalsIgnoreCase("SOCKS5")) {
                setProxyType(3);
            } else if (name.equalsIgnoreCase("SOCKS4A")) {
                // The only branch whose code breaks the 0 to 3 sequence.
                setProxyType(10);
            } else {
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * User name on the proxy settings.
     */
    public String getProxyUser() {
        return this.instance.getProxySettings().getUser();
    }

    /**
     * Writes the user on the current proxy settings object.
     */
    public void setProxyUser(String value) {
        try {
            this.instance.getProxySettings().setUser(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Password on the proxy settings.
     */
    public String getProxyPassword() {
        return this.instance.getProxySettings().getPassword();
    }

    /**
     * Writes the password on the current proxy settings object as given.
     */
    public void setProxyPassword(String value) {
        try {
            this.instance.getProxySettings().setPassword(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the proxy settings' port as an int; no conversion is made.
     */
    public int getProxyTimeout() {
        return this.instance.getProxySettings().getPort();
    }

    /**
     * Writes the int straight to the proxy settings' port field.
     */
    public void setProxyTimeout(int value) {
        try {
            this.instance.getProxySettings().setPort(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Reads the proxy settings' host string.
     */
    public String getProxySocksVersion() {
        return this.instance.getProxySettings().getHost();
    }

    /**
     * Writes the string to the proxy settings' host field.
     */
    public void setProxySocksVersion(String value) {
        try {
            this.instance.getProxySettings().setHost(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's from-role code, "" after construction.
     */
    public String getTimeoutUnit() {
        return this.instance.getFromRoleCode();
    }

    /**
     * Writes the engine's from-role code.
     */
    public void setTimeoutUnit(String value) {
        try {
            this.instance.setFromRoleCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's from-service code, "" after construction.
     */
    public String getLogDirectory() {
        return this.instance.getFromServiceCode();
    }

    /**
     * Writes the engine's from-service code.
     */
    public void setLogDirectory(String value) {
        try {
            this.instance.setFromServiceCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine usage code, 0 after construction, which getRuntimeModeName reports as "TEST".
     */
    public int getRuntimeMode() {
        return this.instance.getUsageCode();
    }

    /**
     * Two codes only: 0 gives "TEST" and 1 gives "PRODUCTION"; any other stored value ends in a
     * wrapped invalid-enum error.
     */
    public String getRuntimeModeName() {
        try {
            int optionValue = getRuntimeMode();
            if (optionValue == 0) {
                return "TEST";
            }
            if (optionValue == 1) {
                return "PRODUCTION";
            }
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the usage code unchecked; a value such as 2 is kept unless the engine rejects it.
     */
    public void setRuntimeMode(int value) {
        try {
            this.instance.setUsageCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive inverse of getRuntimeModeName, so "production" stores 1.
     */
    public void setRuntimeModeName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("TEST")) {
                setRuntimeMode(0);
            } else if (name.equalsIgnoreCase("PRODUCTION")) {
                setRuntimeMode(1);
            } else {
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine user agent. The constructor gives it no default, so a fresh client returns whatever
     * the engine starts with.
     */
    public String getUserAgent() {
        return this.instance.getUserAgent();
    }

    /**
     * Writes the engine user agent as given.
     */
    public void setUserAgent(String value) {
        try {
            this.instance.setUserAgent(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine local host string, "" after construction.
     */
    public String getLocalHost() {
        return this.instance.getLocalHost();
    }

    /**
     * Writes the engine local host.
     */
    public void setLocalHost(String value) {
        try {
            this.instance.setLocalHost(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * The local port is kept as a string, "" by default, so no number parsing happens here.
     */
    public String getLocalPort() {
        return this.instance.getLocalPort();
    }

    /**
     * Stores the port text unchanged; a non-numeric value is not rejected in this class.
     */
    public void setLocalPort(String value) {
        try {
            this.instance.setLocalPort(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's request action code, so the value is a String, not a number.
     */
    public String getTimeout() {
        return this.instance.getRequestActionCode();
    }

    /**
     * Writes the engine's request action code.
     */
    public void setTimeout(String value) {
        try {
            this.instance.setRequestActionCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's request message standard.
     */
    public String getFromAddress() {
        return this.instance.getRequestMessageStandard();
    }

    /**
     * Writes the engine's request message standard.
     */
    public void setFromAddress(String value) {
        try {
            this.instance.setRequestMessageStandard(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's request standard version.
     */
    public String getToAddress() {
        return this.instance.getRequestStandardVersion();
    }

    /**
     * Writes the engine's request standard version.
     */
    public void setToAddress(String value) {
        try {
            this.instance.setRequestStandardVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's date-time string.
     */
    public String getCcAddress() {
        return this.instance.getDateTime();
    }

    /**
     * Writes the engine's date-time string.
     */
    public void setCcAddress(String value) {
        try {
            this.instance.setDateTime(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    public String getBccAddress() {
        return this.instance.getReceiverLocation();
    }

    public void setBccAddress(String value) {
        try {
            this.instance.setReceiverId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    public String getSmtpHost() {
        return this.instance.getReceiverId();
    }

    public void setSmtpHost(String value) {
        try {
            this.instance.setSenderId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's sender location.
     */
    public String getSmtpUser() {
        return this.instance.getSenderLocation();
    }

    /**
     * Writes the engine's sender location.
     */
    public void setSmtpUser(String value) {
        try {
            this.instance.setSenderLocation(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's tracking id.
     */
    public String getSmtpPassword() {
        return this.instance.getTrackingId();
    }

    /**
     * Writes the engine's tracking id.
     */
    public void setSmtpPassword(String value) {
        try {
            this.instance.setTrackingId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's initiating partner id.
     */
    public String getAuthMechanism() {
        return this.instance.getInitiatingPartnerId();
    }

    /**
     * Writes the engine's initiating partner id.
     */
    public void setAuthMechanism(String value) {
        try {
            this.instance.setInitiatingPartnerId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's known-initiating-partner flag, false after construction.
     */
    public boolean isAuthRequired() {
        return this.instance.isKnownInitiatingPartner();
    }

    /**
     * Writes the known-initiating-partner flag.
     */
    public void setAuthRequired(boolean value) {
        try {
            this.instance.setKnownInitiatingPartner(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's location id.
     */
    public String getAuthRealm() {
        return this.instance.getLocationId();
    }

    /**
     * Writes the engine's location id.
     */
    public void setAuthRealm(String value) {
        try {
            this.instance.setLocationId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's uniform resource locator property, which is distinct from the url
     * property that getTraceFile reads.
     */
    public String getPop3Host() {
        return this.instance.getUniformResourceLocator();
    }

    /**
     * Writes the engine's uniform resource locator property.
     */
    public void setPop3Host(String value) {
        try {
            this.instance.setUniformResourceLocator(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's payload binding id.
     */
    public String getPop3User() {
        return this.instance.getPayloadBindingId();
    }

    /**
     * Writes the engine's payload binding id.
     */
    public void setPop3User(String value) {
        try {
            this.instance.setPayloadBindingId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's PIP code.
     */
    public String getPop3Password() {
        return this.instance.getPipCode();
    }

    /**
     * Writes the engine's PIP code.
     */
    public void setPop3Password(String value) {
        try {
            this.instance.setPipCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's PIP instance id.
     */
    public String getImapHost() {
        return this.instance.getPipInstanceId();
    }

    /**
     * Writes the engine's PIP instance id.
     */
    public void setImapHost(String value) {
        try {
            this.instance.setPipInstanceId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's PIP version, which setImapUserName writes.
     */
    public String getImapUser() {
        return this.instance.getPipVersion();
    }

    /**
     * Writes the engine's PIP version, which getImapUser reads back.
     */
    public void setImapUserName(String value) {
        try {
            this.instance.setPipVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's preamble XML, "" after construction.
     */
    public String getDefaultCharset() {
        return this.instance.getPreambleXml();
    }

    /**
     * Writes the engine's preamble XML.
     */
    public void setDefaultCharset(String value) {
        try {
            this.instance.setPreambleXml(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sets the engine's HttpProxy to null. The getSsl.../setSsl... accessors from here to
     * setSslCertificateData call getHttpProxy() with no null check of their own.
     */
    public void clearSslCertificate() {
        try {
            this.instance.setHttpProxy((HttpProxy) null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Installs a default HttpProxy, which drops every earlier field set through these methods.
     */
    public void newSslCertificate() {
        try {
            this.instance.setHttpProxy(new HttpProxy());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Builds the HttpProxy from a name and an int type passed in that order.
     */
    public void newSslCertificate(String name, int type) {
        try {
            this.instance.setHttpProxy(new HttpProxy(name, type));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Adds a username and a password, passed to the four-argument HttpProxy constructor.
     */
    public void newSslCertificate(String name, int type, String username, String password) {
        try {
            this.instance.setHttpProxy(new HttpProxy(name, type, username, password));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw auth scheme code of the HttpProxy.
     */
    public int getSslAuthType() {
        return this.instance.getHttpProxy().getAuthScheme();
    }

    /**
     * Codes 0 to 5 map one to one. Example: 4 returns "NTLM", and 6 ends in a wrapped invalid-enum
     * error.
     */
    public String getSslAuthTypeName() {
        try {
            int optionValue = getSslAuthType();
            if (optionValue == 0) {
                return "BASIC";
            }
            if (optionValue == 1) {
                return "DIGEST";
            }
            if (optionValue == 2) {
                return "PROPRIETARY";
            }
            if (optionValue == 3) {
                // Code 3 is named "NONE" here, while in getProxyTypeName "NONE" is code 0; the two
                // tables are independent.
                return "NONE";
            }
            if (optionValue == 4) {
                return "NTLM";
            }
            if (optionValue == 5) {
                return "NEGOTIATE";
            }
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Writes the auth scheme code to the HttpProxy unchecked.
     */
    public void setSslAuthType(int value) {
        try {
            this.instance.getHttpProxy().setAuthScheme(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive inverse of getSslAuthTypeName, e.g. "negotiate" stores 5.
     */
    public void setSslAuthTypeName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("BASIC")) {
                setSslAuthType(0);
            } else if (name.equalsIgnoreCase("DIGEST")) {
                setSslAuthType(1);
            } else if (name.equalsIgnoreCase("PROPRIETARY")) {
                setSslAuthType(2);
            } else if (name.equalsIgnoreCase("NONE")) {
                setSslAuthType(3);
            } else if (name.equalsIgnoreCase("NTLM")) {
                setSslAuthType(4);
            } else if (name.equalsIgnoreCase("NEGOTIATE")) {
                setSslAuthType(5);
            } else {
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the HttpProxy auto-detect flag.
     */
    public boolean isSslAutoNegotiate() {
        return this.instance.getHttpProxy().isAutoDetect();
    }

    /**
     * Writes the HttpProxy auto-detect flag.
     */
    public void setSslAutoNegotiate(boolean value) {
        try {
            this.instance.getHttpProxy().setAutoDetect(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the HttpProxy server string.
     */
    public String getSslCertificateStore() {
        return this.instance.getHttpProxy().getServer();
    }

    /**
     * Writes the HttpProxy server string.
     */
    public void setSslCertificateStore(String value) {
        try {
            this.instance.getHttpProxy().setServer(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the HttpProxy port as an int.
     */
    public int getSslCertificateType() {
        return this.instance.getHttpProxy().getPort();
    }

    /**
     * Writes the int to the HttpProxy port.
     */
    public void setSslCertificateType(int value) {
        try {
            this.instance.getHttpProxy().setPort(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the HttpProxy user.
     */
    public String getSslCertificateSubject() {
        return this.instance.getHttpProxy().getUser();
    }

    /**
     * Writes the HttpProxy user.
     */
    public void setSslCertificateSubject(String value) {
        try {
            this.instance.getHttpProxy().setUser(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw mode code of the HttpProxy.
     */
    public int getSslCertificateMode() {
        return this.instance.getHttpProxy().getMode();
    }

    /**
     * Codes 0 to 3 map in order; any other code ends in a wrapped invalid-enum error.
     */
    public String getSslCertificateModeName() {
        try {
            int optionValue = getSslCertificateMode();
            if (optionValue == 0) {
                return "AUTOMATIC";
            }
            if (optionValue == 1) {
                return "ALWAYS";
            }
            if (optionValue == 2) {
                return "NEVER";
            }
            if (optionValue == 3) {
                // Here "TUNNEL" is code 3, but in the proxy type table it is code 1. Names must be
                // looked up in the table of the method being called.
                return "TUNNEL";
            }
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Writes the mode code to the HttpProxy unchecked.
     */
    public void setSslCertificateMode(int value) {
        try {
            this.instance.getHttpProxy().setMode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive inverse of getSslCertificateModeName; "tunnel" stores 3 here.
     */
    public void setSslCertificateModeName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("AUTOMATIC")) {
                setSslCertificateMode(0);
            } else if (name.equalsIgnoreCase("ALWAYS")) {
                setSslCertificateMode(1);
            } else if (name.equalsIgnoreCase("NEVER")) {
                setSslCertificateMode(2);
            } else if (name.equalsIgnoreCase("TUNNEL")) {
                setSslCertificateMode(3);
            } else {
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the HttpProxy password.
     */
    public String getSslCertificateData() {
        return this.instance.getHttpProxy().getPassword();
    }

    /**
     * Writes the HttpProxy password as given.
     */
    public void setSslCertificateData(String value) {
        try {
            this.instance.getHttpProxy().setPassword(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Removes element i of the engine's quality-of-service list, whose elements are NameValue
     * objects.
     */
    public void removeSslCertificate(int i) {
        this.instance.getQualityOfServiceEntries().removeElementAt(i);
    }

    /**
     * Empties the quality-of-service list.
     */
    public void clearSslCertificates() {
        this.instance.getQualityOfServiceEntries().clear();
    }

    /**
     * Appends a NameValue built with no arguments.
     */
    public void addSslCertificate() {
        this.instance.getQualityOfServiceEntries().add(new NameValue());
    }

    /**
     * Appends a NameValue from a name and a second string, which getSslCertificatePassword later
     * reads through getValue.
     */
    public void addSslCertificate(String name, String extra) {
        this.instance.getQualityOfServiceEntries().add(new NameValue(name, extra));
    }

    /**
     * Size of the quality-of-service list; valid indices run from 0 to this minus one.
     */
    public int getSslCertificateCount() {
        return this.instance.getQualityOfServiceEntries().size();
    }

    /**
     * Name of NameValue i.
     */
    public String getSslCertificateName(int i) {
        return ((NameValue) this.instance.getQualityOfServiceEntries().elementAt(i)).getName();
    }

    /**
     * Writes the name of NameValue i.
     */
    public void setSslCertificateName(int i, String value) {
        try {
            ((NameValue) this.instance.getQualityOfServiceEntries().elementAt(i)).setName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the value of NameValue i.
     */
    public String getSslCertificatePassword(int i) {
        return ((NameValue) this.instance.getQualityOfServiceEntries().elementAt(i)).getValue();
    }

    /**
     * Writes the value of NameValue i.
     */
    public void setSslCertificatePassword(int i, String value) {
        try {
            ((NameValue) this.instance.getQualityOfServiceEntries().elementAt(i)).setValue(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sets the engine's payload certificate to null. The getSslPayload... accessors down to
     * getSslPayloadPath call getPayloadCertificate() with no null check.
     */
    public void clearSslPayload() {
        try {
            this.instance.setPayloadCertificate((CertificateInfo)null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Installs a default CertificateInfo as the payload certificate.
     */
    public void newSslPayload() {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Payload certificate built from one string.
     */
    public void newSslPayload(String subject) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(subject));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Payload certificate built from a clone of raw, so the caller can reuse its array.
     */
    public void newSslPayload(byte[] raw) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Same argument routing as the matching newMessage overload, but the result lands in the
     * payload slot.
     */
    public void newSslPayload(int format, String subject, String sender, String recipients) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(format, subject, sender, recipients));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Five-argument form with a body string, stored as the payload certificate.
     */
    public void newSslPayload(int format, String subject, String sender, String recipients, String body) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(format, subject, sender, recipients, body));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * The byte array is in fourth position, which selects a different constructor from the
     * overload that takes it second.
     */
    public void newSslPayload(int format, String subject, String sender, byte[] raw) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(format, subject, sender, raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * The byte array is in second position; it is cloned first.
     */
    public void newSslPayload(int format, byte[] raw, String subject, String sender) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, sender));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Clones raw and passes three strings in order.
     */
    public void newSslPayload(int format, byte[] raw, String subject, String body, String name) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body, name));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Both arrays are cloned independently before the payload certificate is built.
     */
    public void newSslPayload(int format, byte[] raw, String subject, byte[] body) {
        try {
            this.instance.setPayloadCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body != null ? body.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject of the payload certificate, fetched from the engine on each call.
     */
    public String getSslPayloadSubject() {
        return this.instance.getPayloadCertificate().getSubject();
    }

    /**
     * Payload certificate's encoded bytes; no copy is made here.
     */
    public byte[] getSslPayloadBody() {
        return this.instance.getPayloadCertificate().getEncoded();
    }

    /**
     * Clones before storing into the payload certificate.
     */
    public void setSslPayloadBody(byte[] value) {
        try {
            this.instance.getPayloadCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the StringUtil.slice range result with no extra clone.
     */
    public void setSslPayloadBodyRange(byte[] value, int start, int end) {
        try {
            this.instance.getPayloadCertificate().setEncoded(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Platform-default encoding through String.getBytes(); null throws NullPointerException
     * unwrapped.
     */
    public void setSslPayloadBody(String value) {
        try {
            this.instance.getPayloadCertificate().setEncoded(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sender of the payload certificate.
     */
    public String getSslPayloadSender() {
        return this.instance.getPayloadCertificate().getSender();
    }

    /**
     * Recipients of the payload certificate, read-only here.
     */
    public String getSslPayloadRecipients() {
        return this.instance.getPayloadCertificate().getRecipients();
    }

    /**
     * Writes the payload certificate's sender.
     */
    public void setSslPayloadSender(String value) {
        try {
            this.instance.getPayloadCertificate().setSender(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Cc of the payload certificate.
     */
    public String getSslPayloadCc() {
        return this.instance.getPayloadCertificate().getCc();
    }

    /**
     * Bcc of the payload certificate.
     */
    public String getSslPayloadBcc() {
        return this.instance.getPayloadCertificate().getBcc();
    }

    /**
     * Reply-to of the payload certificate.
     */
    public String getSslPayloadReplyTo() {
        return this.instance.getPayloadCertificate().getReplyTo();
    }

    /**
     * Writes the payload certificate's reply-to.
     */
    public void setSslPayloadReplyTo(String value) {
        try {
            this.instance.getPayloadCertificate().setReplyTo(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject header of the payload certificate.
     */
    public String getSslPayloadSubjectHeader() {
        return this.instance.getPayloadCertificate().getSubjectHeader();
    }

    /**
     * HTML flag of the payload certificate.
     */
    public boolean isSslPayloadHtml() {
        return this.instance.getPayloadCertificate().isHtml();
    }

    /**
     * Charset name of the payload certificate.
     */
    public String getSslPayloadCharsetName() {
        return this.instance.getPayloadCertificate().getCharsetName();
    }

    /**
     * Encoding of the payload certificate.
     */
    public String getSslPayloadEncoding() {
        return this.instance.getPayloadCertificate().getEncoding();
    }

    /**
     * Date string of the payload certificate.
     */
    public String getSslPayloadDate() {
        return this.instance.getPayloadCertificate().getDate();
    }

    /**
     * Writes the payload certificate date as a string, with no format check here.
     */
    public void setSslPayloadDate(String value) {
        try {
            this.instance.getPayloadCertificate().setDate(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Priority of the payload certificate.
     */
    public int getSslPayloadPriority() {
        return this.instance.getPayloadCertificate().getPriority();
    }

    /**
     * Id of the payload certificate.
     */
    public String getSslPayloadId() {
        return this.instance.getPayloadCertificate().getId();
    }

    /**
     * Headers of the payload certificate.
     */
    public String getSslPayloadHeaders() {
        return this.instance.getPayloadCertificate().getHeaders();
    }

    /**
     * Raw bytes of the payload certificate, not copied here.
     */
    public byte[] getSslPayloadRaw() {
        return this.instance.getPayloadCertificate().getRaw();
    }

    /**
     * Clones and stores the payload certificate's raw bytes.
     */
    public void setSslPayloadRaw(byte[] value) {
        try {
            this.instance.getPayloadCertificate().setRaw(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Range form of setSslPayloadRaw through StringUtil.slice.
     */
    public void setSslPayloadRawRange(byte[] value, int start, int end) {
        try {
            this.instance.getPayloadCertificate().setRaw(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * String form of setSslPayloadRaw using the platform default charset.
     */
    public void setSslPayloadRawString(String value) {
        try {
            this.instance.getPayloadCertificate().setRaw(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * String format of the payload certificate.
     */
    public String getSslPayloadFormat() {
        return this.instance.getPayloadCertificate().getFormat();
    }

    /**
     * Writes the payload certificate's format string.
     */
    public void setSslPayloadFormat(String value) {
        try {
            this.instance.getPayloadCertificate().setFormat(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw encryption-type code of the payload certificate.
     */
    public int getSslPayloadEncryptionTypeCode() {
        return this.instance.getPayloadCertificate().getEncryptionType();
    }

    /**
     * Uses the same code table as getEncryptionType, applied to the payload certificate instead of
     * the message certificate.
     */
    public String getSslPayloadEncryptionType() {
        try {
            int optionValue = getSslPayloadEncryptionTypeCode();
            if (optionValue == 0) {
                return "USER";
            }
            if (optionValue == 1) {
                return "MACHINE";
            }
            if (optionValue == 2) {
                return "PFXFILE";
            }
            if (optionValue == 3) {
                return "PFXBLOB";
            }
            if (optionValue == 4) {
                return "JKSFILE";
            }
            if (optionValue == 5) {
                return "JKSBLOB";
            }
            if (optionValue == 6) {
                return "PEMKEY_FILE";
            }
            if (optionValue == 7) {
                return "PEMKEY_BLOB";
            }
            if (optionValue == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (optionValue == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (optionValue == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (optionValue == 11) {
                return "P7BFILE";
            }
            if (optionValue == 12) {
                return "P7BBLOB";
            }
            if (optionValue == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (optionValue == 14) {
                return "PPKFILE";
            }
            if (optionValue == 15) {
                return "PPKBLOB";
            }
            if (optionValue == 16) {
                return "XMLFILE";
            }
            if (optionValue == 17) {
                return "XMLBLOB";
            }
            if (optionValue == 18) {
                return "JWKFILE";
            }
            if (optionValue == 19) {
                return "JWKBLOB";
            }
            if (optionValue == 20) {
                return "SECURITY_KEY";
            }
            if (optionValue == 21) {
                return "BCFKSFILE";
            }
            if (optionValue == 22) {
                return "BCFKSBLOB";
            }
            if (optionValue == 99) {
                return "AUTO";
            }
            // Unmatched codes such as 23 end here and leave as ComponentRuntimeException.
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the code on the payload certificate unchecked.
     */
    public void setSslPayloadEncryptionType(int value) {
        try {
            this.instance.getPayloadCertificate().setEncryptionType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive, with the same names and codes as setEncryptionTypeByName, targeting the
     * payload certificate.
     */
    public void setSslPayloadEncryptionTypeByName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setSslPayloadEncryptionType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setSslPayloadEncryptionType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setSslPayloadEncryptionType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setSslPayloadEncryptionType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setSslPayloadEncryptionType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setSslPayloadEncryptionType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setSslPayloadEncryptionType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSslPayloadEncryptionType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSslPayloadEncryptionType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSslPayloadEncryptionType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSslPayloadEncryptionType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setSslPayloadEncryptionType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setSslPayloadEncryptionType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSslPayloadEncryptionType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setSslPayloadEncryptionType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setSslPayloadEncryptionType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setSslPayloadEncryptionType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setSslPayloadEncryptionType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setSslPayloadEncryptionType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setSslPayloadEncryptionType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setSslPayloadEncryptionType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setSslPayloadEncryptionType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setSslPayloadEncryptionType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setSslPayloadEncryptionType(99);
            } else {
                // An unmatched name is rejected; nothing is stored on the payload certificate.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Store name of the payload certificate.
     */
    public String getSslPayloadStoreName() {
        return this.instance.getPayloadCertificate().getStoreName();
    }

    /**
     * Writes the payload certificate's store name.
     */
    public void setSslPayloadStoreName(String value) {
        try {
            this.instance.getPayloadCertificate().setStoreName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alias of the payload certificate.
     */
    public String getSslPayloadAlias() {
        return this.instance.getPayloadCertificate().getAlias();
    }

    /**
     * Subject name of the payload certificate, a separate accessor from getSslPayloadSubject.
     */
    public String getSslPayloadSubjectName() {
        return this.instance.getPayloadCertificate().getSubjectName();
    }

    /**
     * Issuer of the payload certificate.
     */
    public String getSslPayloadIssuer() {
        return this.instance.getPayloadCertificate().getIssuer();
    }

    /**
     * Serial of the payload certificate.
     */
    public String getSslPayloadSerial() {
        return this.instance.getPayloadCertificate().getSerial();
    }

    /**
     * Thumbprint of the payload certificate.
     */
    public String getSslPayloadThumbprint() {
        return this.instance.getPayloadCertificate().getThumbprint();
    }

    /**
     * Writes the payload certificate's thumbprint.
     */
    public void setSslPayloadThumbprint(String value) {
        try {
            this.instance.getPayloadCertificate().setThumbprint(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Version of the payload certificate.
     */
    public int getSslPayloadVersion() {
        return this.instance.getPayloadCertificate().getVersion();
    }

    /**
     * Writes the payload certificate's version.
     */
    public void setSslPayloadVersion(int value) {
        try {
            this.instance.getPayloadCertificate().setVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Path of the payload certificate.
     */
    public String getSslPayloadPath() {
        return this.instance.getPayloadCertificate().getPath();
    }

    /**
     * Sets the engine's signing certificate to null. The getSigningCert.../setSigningCert...
     * accessors call getSigningCertificate() with no null check.
     */
    public void clearSigningCert() {
        try {
            this.instance.setSigningCertificate((CertificateInfo)null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Installs a default CertificateInfo as the signing certificate.
     */
    public void newSigningCert() {
        try {
            this.instance.setSigningCertificate(new CertificateInfo());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Signing certificate from one string.
     */
    public void newSigningCert(String subject) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(subject));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Signing certificate from a clone of raw.
     */
    public void newSigningCert(byte[] raw) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Four-argument string form, stored as the signing certificate.
     */
    public void newSigningCert(int format, String subject, String sender, String recipients) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(format, subject, sender, recipients));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Five-argument form with a body string.
     */
    public void newSigningCert(int format, String subject, String sender, String recipients, String body) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(format, subject, sender, recipients, body));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in fourth position, cloned first.
     */
    public void newSigningCert(int format, String subject, String sender, byte[] raw) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(format, subject, sender, raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in second position, routed to the (int, byte[], String, String) constructor.
     */
    public void newSigningCert(int format, byte[] raw, String subject, String sender) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, sender));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Clones raw and passes three strings in order.
     */
    public void newSigningCert(int format, byte[] raw, String subject, String body, String name) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body, name));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Both arrays are cloned independently.
     */
    public void newSigningCert(int format, byte[] raw, String subject, byte[] body) {
        try {
            this.instance.setSigningCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body != null ? body.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject of the signing certificate, fetched on each call.
     */
    public String getSigningCertSubject() {
        return this.instance.getSigningCertificate().getSubject();
    }

    /**
     * Encoded bytes of the signing certificate, not copied here.
     */
    public byte[] getSigningCertBody() {
        return this.instance.getSigningCertificate().getEncoded();
    }

    /**
     * Clones before storing into the signing certificate.
     */
    public void setSigningCertBody(byte[] value) {
        try {
            this.instance.getSigningCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Slice range stored with no extra clone.
     */
    public void setSigningCertBodyRange(byte[] value, int start, int end) {
        try {
            this.instance.getSigningCertificate().setEncoded(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Platform-default bytes of the string; null fails outside the wrapping.
     */
    public void setSigningCertBody(String value) {
        try {
            this.instance.getSigningCertificate().setEncoded(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sender of the signing certificate.
     */
    public String getSigningCertSender() {
        return this.instance.getSigningCertificate().getSender();
    }

    /**
     * Recipients of the signing certificate.
     */
    public String getSigningCertRecipients() {
        return this.instance.getSigningCertificate().getRecipients();
    }

    /**
     * Writes the signing certificate's sender.
     */
    public void setSigningCertSender(String value) {
        try {
            this.instance.getSigningCertificate().setSender(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Cc of the signing certificate.
     */
    public String getSigningCertCc() {
        return this.instance.getSigningCertificate().getCc();
    }

    /**
     * Bcc of the signing certificate.
     */
    public String getSigningCertBcc() {
        return this.instance.getSigningCertificate().getBcc();
    }

    /**
     * Reply-to of the signing certificate.
     */
    public String getSigningCertReplyTo() {
        return this.instance.getSigningCertificate().getReplyTo();
    }

    /**
     * Writes the signing certificate's reply-to.
     */
    public void setSigningCertReplyTo(String value) {
        try {
            this.instance.getSigningCertificate().setReplyTo(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject header of the signing certificate.
     */
    public String getSigningCertSubjectHeader() {
        return this.instance.getSigningCertificate().getSubjectHeader();
    }

    /**
     * HTML flag of the signing certificate.
     */
    public boolean isSigningCertHtml() {
        return this.instance.getSigningCertificate().isHtml();
    }

    /**
     * Charset name of the signing certificate.
     */
    public String getSigningCertCharsetName() {
        return this.instance.getSigningCertificate().getCharsetName();
    }

    /**
     * Encoding of the signing certificate.
     */
    public String getSigningCertEncoding() {
        return this.instance.getSigningCertificate().getEncoding();
    }

    /**
     * Date of the signing certificate.
     */
    public String getSigningCertDate() {
        return this.instance.getSigningCertificate().getDate();
    }

    /**
     * Writes the signing certificate's date string.
     */
    public void setSigningCertDate(String value) {
        try {
            this.instance.getSigningCertificate().setDate(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Priority of the signing certificate.
     */
    public int getSigningCertPriority() {
        return this.instance.getSigningCertificate().getPriority();
    }

    /**
     * Id of the signing certificate.
     */
    public String getSigningCertId() {
        return this.instance.getSigningCertificate().getId();
    }

    /**
     * Headers of the signing certificate.
     */
    public String getSigningCertHeaders() {
        return this.instance.getSigningCertificate().getHeaders();
    }

    /**
     * Raw bytes of the signing certificate, returned as given.
     */
    public byte[] getSigningCertRaw() {
        return this.instance.getSigningCertificate().getRaw();
    }

    /**
     * Clones and stores the signing certificate's raw bytes.
     */
    public void setSigningCertRaw(byte[] value) {
        try {
            this.instance.getSigningCertificate().setRaw(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Range form through StringUtil.slice.
     */
    public void setSigningCertRawRange(byte[] value, int start, int end) {
        try {
            this.instance.getSigningCertificate().setRaw(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * String form using the platform default charset.
     */
    public void setSigningCertRawString(String value) {
        try {
            this.instance.getSigningCertificate().setRaw(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Format string of the signing certificate.
     */
    public String getSigningCertFormat() {
        return this.instance.getSigningCertificate().getFormat();
    }

    /**
     * Writes the signing certificate's format.
     */
    public void setSigningCertFormat(String value) {
        try {
            this.instance.getSigningCertificate().setFormat(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw encryption-type code of the signing certificate.
     */
    public int getSigningCertEncryptionTypeCode() {
        return this.instance.getSigningCertificate().getEncryptionType();
    }

    /**
     * Same 0 to 22 plus 99 table as the other certificate slots, read from the signing
     * certificate.
     */
    public String getSigningCertEncryptionType() {
        try {
            int optionValue = getSigningCertEncryptionTypeCode();
            if (optionValue == 0) {
                return "USER";
            }
            if (optionValue == 1) {
                return "MACHINE";
            }
            if (optionValue == 2) {
                return "PFXFILE";
            }
            if (optionValue == 3) {
                return "PFXBLOB";
            }
            if (optionValue == 4) {
                return "JKSFILE";
            }
            if (optionValue == 5) {
                return "JKSBLOB";
            }
            if (optionValue == 6) {
                return "PEMKEY_FILE";
            }
            if (optionValue == 7) {
                return "PEMKEY_BLOB";
            }
            if (optionValue == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (optionValue == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (optionValue == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (optionValue == 11) {
                return "P7BFILE";
            }
            if (optionValue == 12) {
                return "P7BBLOB";
            }
            if (optionValue == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (optionValue == 14) {
                return "PPKFILE";
            }
            if (optionValue == 15) {
                return "PPKBLOB";
            }
            if (optionValue == 16) {
                return "XMLFILE";
            }
            if (optionValue == 17) {
                return "XMLBLOB";
            }
            if (optionValue == 18) {
                return "JWKFILE";
            }
            if (optionValue == 19) {
                return "JWKBLOB";
            }
            if (optionValue == 20) {
                return "SECURITY_KEY";
            }
            if (optionValue == 21) {
                return "BCFKSFILE";
            }
            if (optionValue == 22) {
                return "BCFKSBLOB";
            }
            if (optionValue == 99) {
                return "AUTO";
            }
            // Codes outside the table end here, for example 50.
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the signing certificate's code unchecked.
     */
    public void setSigningCertEncryptionType(int value) {
        try {
            this.instance.getSigningCertificate().setEncryptionType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive lookup that writes through setSigningCertEncryptionType.
     */
    public void setSigningCertEncryptionTypeByName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setSigningCertEncryptionType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setSigningCertEncryptionType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setSigningCertEncryptionType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setSigningCertEncryptionType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setSigningCertEncryptionType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setSigningCertEncryptionType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setSigningCertEncryptionType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSigningCertEncryptionType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSigningCertEncryptionType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSigningCertEncryptionType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSigningCertEncryptionType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setSigningCertEncryptionType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setSigningCertEncryptionType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSigningCertEncryptionType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setSigningCertEncryptionType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setSigningCertEncryptionType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setSigningCertEncryptionType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setSigningCertEncryptionType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setSigningCertEncryptionType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setSigningCertEncryptionType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setSigningCertEncryptionType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setSigningCertEncryptionType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setSigningCertEncryptionType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setSigningCertEncryptionType(99);
            } else {
                // Unknown names leave the signing certificate unchanged.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Store name of the signing certificate.
     */
    public String getSigningCertStoreName() {
        return this.instance.getSigningCertificate().getStoreName();
    }

    /**
     * Writes the signing certificate's store name.
     */
    public void setSigningCertStoreName(String value) {
        try {
            this.instance.getSigningCertificate().setStoreName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alias of the signing certificate.
     */
    public String getSigningCertAlias() {
        return this.instance.getSigningCertificate().getAlias();
    }

    /**
     * Subject name of the signing certificate.
     */
    public String getSigningCertSubjectName() {
        return this.instance.getSigningCertificate().getSubjectName();
    }

    /**
     * Issuer of the signing certificate.
     */
    public String getSigningCertIssuer() {
        return this.instance.getSigningCertificate().getIssuer();
    }

    /**
     * Serial of the signing certificate.
     */
    public String getSigningCertSerial() {
        return this.instance.getSigningCertificate().getSerial();
    }

    /**
     * Thumbprint of the signing certificate.
     */
    public String getSigningCertThumbprint() {
        return this.instance.getSigningCertificate().getThumbprint();
    }

    /**
     * Writes the signing certificate's thumbprint.
     */
    public void setSigningCertThumbprint(String value) {
        try {
            this.instance.getSigningCertificate().setThumbprint(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Version of the signing certificate.
     */
    public int getSigningCertVersion() {
        return this.instance.getSigningCertificate().getVersion();
    }

    /**
     * Writes the signing certificate's version.
     */
    public void setSigningCertVersion(int value) {
        try {
            this.instance.getSigningCertificate().setVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Path of the signing certificate.
     */
    public String getSigningCertPath() {
        return this.instance.getSigningCertificate().getPath();
    }

    /**
     * Returns the engine's response data bytes; there is no setter, and this method makes no copy.
     */
    public byte[] getSslPayloadCertBytes() {
        return this.instance.getResponseData();
    }

    /**
     * Returns the engine's response text, read-only here.
     */
    public String getSslPayloadCertEncryptionName() {
        return this.instance.getResponseText();
    }

    /**
     * Engine response flag, false after construction.
     */
    public boolean isSslPayloadCertEnabled() {
        return this.instance.isResponse();
    }

    /**
     * Writes the engine response flag.
     */
    public void setSslPayloadCertEnabled(boolean value) {
        try {
            this.instance.setResponse(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw engine response type code.
     */
    public int getSslPayloadCertEncryptionCode() {
        return this.instance.getResponseType();
    }

    /**
     * 0 gives "SYNC" and 1 gives "ASYNC", matching MODE_SYNC and MODE_ASYNC; other codes end in a
     * wrapped error.
     */
    public String getSslPayloadCertEncryption() {
        try {
            int optionValue = getSslPayloadCertEncryptionCode();
            if (optionValue == 0) {
                return "SYNC";
            }
            if (optionValue == 1) {
                return "ASYNC";
            }
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the response type code on the engine unchecked.
     */
    public void setSslPayloadCertEncryption(int value) {
        try {
            this.instance.setResponseType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive inverse; "async" stores 1.
     */
    public void setSslPayloadCertEncryptionName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("SYNC")) {
                setSslPayloadCertEncryption(0);
            } else if (name.equalsIgnoreCase("ASYNC")) {
                setSslPayloadCertEncryption(1);
            } else {
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw engine RNIF version code.
     */
    public int getSslPayloadCertModeCode() {
        return this.instance.getRnifVersion();
    }

    /**
     * The names are digit strings one higher than the code: 0 gives "1" and 1 gives "2".
     */
    public String getSslPayloadCertMode() {
        try {
            int optionValue = getSslPayloadCertModeCode();
            if (optionValue == 0) {
                return "1";
            }
            if (optionValue == 1) {
                return "2";
            }
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Writes the RNIF version code unchecked; pass 0 or 1, not the displayed digit.
     */
    public void setSslPayloadCertMode(int value) {
        try {
            this.instance.setRnifVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Takes the displayed digit and stores one less. For example "2" stores 1, and "0" or "3" are
     * rejected.
     */
    public void setSslPayloadCertModeName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("1")) {
                setSslPayloadCertMode(0);
            } else if (name.equalsIgnoreCase("2")) {
                setSslPayloadCertMode(1);
            } else {
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine secure-transport-required flag, false after construction.
     */
    public boolean isSslPayloadCertSecure() {
        return this.instance.isSecureTransportRequired();
    }

    /**
     * Writes the secure-transport-required flag.
     */
    public void setSslPayloadCertSecure(boolean value) {
        try {
            this.instance.setSecureTransportRequired(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's service content.
     */
    public String getSslPayloadCertHost() {
        return this.instance.getServiceContent();
    }

    /**
     * Writes the engine's service content.
     */
    public void setSslPayloadCertHost(String value) {
        try {
            this.instance.setServiceContent(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's service header XML, as a string.
     */
    public String getSslPayloadCertPort() {
        return this.instance.getServiceHeaderXml();
    }

    /**
     * Writes the engine's service header XML.
     */
    public void setSslPayloadCertPort(String value) {
        try {
            this.instance.setServiceHeaderXml(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's signal code.
     */
    public String getSslPayloadCertUser() {
        return this.instance.getSignalCode();
    }

    /**
     * Writes the engine's signal code.
     */
    public void setSslPayloadCertUser(String value) {
        try {
            this.instance.setSignalCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine signal flag, false after construction.
     */
    public boolean isSslPayloadCertPrivate() {
        return this.instance.isSignal();
    }

    /**
     * Writes the engine signal flag.
     */
    public void setSslPayloadCertPrivate(boolean value) {
        try {
            this.instance.setSignal(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Returns the engine's signal version.
     */
    public String getSslPayloadCertRealm() {
        return this.instance.getSignalVersion();
    }

    /**
     * Writes the engine's signal version.
     */
    public void setSslPayloadCertRealm(String value) {
        try {
            this.instance.setSignalVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine digest algorithm, "sha-256" after construction.
     */
    public String getSslPayloadCertAuth() {
        return this.instance.getDigestAlgorithm();
    }

    /**
     * Replaces the engine's digest algorithm name as given.
     */
    public void setSslPayloadCertAuth(String value) {
        try {
            this.instance.setDigestAlgorithm(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sets the engine's client certificate to null. The accessors that follow, down to
     * getSslPayloadCertPath, call getClientCertificate() with no null check.
     */
    public void clearSslPayloadCert() {
        try {
            this.instance.setClientCertificate((CertificateInfo)null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Installs a default CertificateInfo as the client certificate.
     */
    public void newSslPayloadCert() {
        try {
            this.instance.setClientCertificate(new CertificateInfo());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Client certificate from one string.
     */
    public void newSslPayloadCert(String subject) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(subject));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Client certificate from a clone of raw.
     */
    public void newSslPayloadCert(byte[] raw) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Four-argument string form for the client certificate.
     */
    public void newSslPayloadCert(int format, String subject, String sender, String recipients) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(format, subject, sender, recipients));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Five-argument form with a body string.
     */
    public void newSslPayloadCert(int format, String subject, String sender, String recipients, String body) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(format, subject, sender, recipients, body));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in fourth position, cloned.
     */
    public void newSslPayloadCert(int format, String subject, String sender, byte[] raw) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(format, subject, sender, raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in second position, cloned.
     */
    public void newSslPayloadCert(int format, byte[] raw, String subject, String sender) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, sender));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Clones raw and passes three strings.
     */
    public void newSslPayloadCert(int format, byte[] raw, String subject, String body, String name) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body, name));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Both arrays are cloned independently.
     */
    public void newSslPayloadCert(int format, byte[] raw, String subject, byte[] body) {
        try {
            this.instance.setClientCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body != null ? body.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject of the client certificate.
     */
    public String getSslPayloadCertSubject() {
        return this.instance.getClientCertificate().getSubject();
    }

    /**
     * Encoded bytes of the client certificate, not copied here.
     */
    public byte[] getSslPayloadCertData() {
        return this.instance.getClientCertificate().getEncoded();
    }

    /**
     * Clones before storing into the client certificate.
     */
    public void setSslPayloadCertData(byte[] value) {
        try {
            this.instance.getClientCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Slice range stored as is.
     */
    public void setSslPayloadCertDataRange(byte[] value, int start, int end) {
        try {
            this.instance.getClientCertificate().setEncoded(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Platform-default string bytes; null is not wrapped.
     */
    public void setSslPayloadCertData(String value) {
        try {
            this.instance.getClientCertificate().setEncoded(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sender of the client certificate.
     */
    public String getSslPayloadCertSender() {
        return this.instance.getClientCertificate().getSender();
    }

    /**
     * Recipients of the client certificate.
     */
    public String getSslPayloadCertRecipients() {
        return this.instance.getClientCertificate().getRecipients();
    }

    /**
     * Writes the client certificate's sender.
     */
    public void setSslPayloadCertSender(String value) {
        try {
            this.instance.getClientCertificate().setSender(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Cc of the client certificate.
     */
    public String getSslPayloadCertCc() {
        return this.instance.getClientCertificate().getCc();
    }

    /**
     * Bcc of the client certificate.
     */
    public String getSslPayloadCertBcc() {
        return this.instance.getClientCertificate().getBcc();
    }

    /**
     * Reply-to of the client certificate.
     */
    public String getSslPayloadCertReplyTo() {
        return this.instance.getClientCertificate().getReplyTo();
    }

    /**
     * Writes the client certificate's reply-to.
     */
    public void setSslPayloadCertReplyTo(String value) {
        try {
            this.instance.getClientCertificate().setReplyTo(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject header of the client certificate.
     */
    public String getSslPayloadCertSubjectHeader() {
        return this.instance.getClientCertificate().getSubjectHeader();
    }

    /**
     * HTML flag of the client certificate.
     */
    public boolean isSslPayloadCertHtml() {
        return this.instance.getClientCertificate().isHtml();
    }

    /**
     * Charset name of the client certificate.
     */
    public String getSslPayloadCertCharset() {
        return this.instance.getClientCertificate().getCharsetName();
    }

    /**
     * Encoding of the client certificate.
     */
    public String getSslPayloadCertEncoding() {
        return this.instance.getClientCertificate().getEncoding();
    }

    /**
     * Date of the client certificate.
     */
    public String getSslPayloadCertDate() {
        return this.instance.getClientCertificate().getDate();
    }

    /**
     * Writes the client certificate's date.
     */
    public void setSslPayloadCertDate(String value) {
        try {
            this.instance.getClientCertificate().setDate(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Priority of the client certificate.
     */
    public int getSslPayloadCertPriority() {
        return this.instance.getClientCertificate().getPriority();
    }

    /**
     * Id of the client certificate.
     */
    public String getSslPayloadCertId() {
        return this.instance.getClientCertificate().getId();
    }

    /**
     * Headers of the client certificate.
     */
    public String getSslPayloadCertHeaders() {
        return this.instance.getClientCertificate().getHeaders();
    }

    /**
     * Raw bytes of the client certificate.
     */
    public byte[] getSslPayloadCertRaw() {
        return this.instance.getClientCertificate().getRaw();
    }

    /**
     * Clones and stores the client certificate's raw bytes.
     */
    public void setSslPayloadCertRaw(byte[] value) {
        try {
            this.instance.getClientCertificate().setRaw(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Range form through StringUtil.slice.
     */
    public void setSslPayloadCertRawRange(byte[] value, int start, int end) {
        try {
            this.instance.getClientCertificate().setRaw(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * String form using the platform default charset.
     */
    public void setSslPayloadCertRawString(String value) {
        try {
            this.instance.getClientCertificate().setRaw(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Format of the client certificate.
     */
    public String getSslPayloadCertFormat() {
        return this.instance.getClientCertificate().getFormat();
    }

    /**
     * Writes the client certificate's format.
     */
    public void setSslPayloadCertFormat(String value) {
        try {
            this.instance.getClientCertificate().setFormat(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw encryption-type code of the client certificate. Here the name-returning variant is the
     * ...Name method, the reverse of the message-certificate naming.
     */
    public int getSslPayloadCertEncryptionType() {
        return this.instance.getClientCertificate().getEncryptionType();
    }

    /**
     * Same code table as the other certificate slots, applied to the client certificate.
     */
    public String getSslPayloadCertEncryptionTypeName() {
        try {
            int optionValue = getSslPayloadCertEncryptionType();
            if (optionValue == 0) {
                return "USER";
            }
            if (optionValue == 1) {
                return "MACHINE";
            }
            if (optionValue == 2) {
                return "PFXFILE";
            }
            if (optionValue == 3) {
                return "PFXBLOB";
            }
            if (optionValue == 4) {
                return "JKSFILE";
            }
            if (optionValue == 5) {
                return "JKSBLOB";
            }
            if (optionValue == 6) {
                return "PEMKEY_FILE";
            }
            if (optionValue == 7) {
                return "PEMKEY_BLOB";
            }
            if (optionValue == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (optionValue == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (optionValue == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (optionValue == 11) {
                return "P7BFILE";
            }
            if (optionValue == 12) {
                return "P7BBLOB";
            }
            if (optionValue == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (optionValue == 14) {
                return "PPKFILE";
            }
            if (optionValue == 15) {
                return "PPKBLOB";
            }
            if (optionValue == 16) {
                return "XMLFILE";
            }
            if (optionValue == 17) {
                return "XMLBLOB";
            }
            if (optionValue == 18) {
                return "JWKFILE";
            }
            if (optionValue == 19) {
                return "JWKBLOB";
            }
            if (optionValue == 20) {
                return "SECURITY_KEY";
            }
            if (optionValue == 21) {
                return "BCFKSFILE";
            }
            if (optionValue == 22) {
                return "BCFKSBLOB";
            }
            if (optionValue == 99) {
                return "AUTO";
            }
            // Codes outside the table land here.
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the client certificate's code unchecked.
     */
    public void setSslPayloadCertEncryptionType(int value) {
        try {
            this.instance.getClientCertificate().setEncryptionType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive lookup that writes through setSslPayloadCertEncryptionType.
     */
    public void setSslPayloadCertEncryptionTypeByName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setSslPayloadCertEncryptionType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setSslPayloadCertEncryptionType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setSslPayloadCertEncryptionType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setSslPayloadCertEncryptionType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setSslPayloadCertEncryptionType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setSslPayloadCertEncryptionType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setSslPayloadCertEncryptionType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSslPayloadCertEncryptionType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSslPayloadCertEncryptionType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSslPayloadCertEncryptionType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSslPayloadCertEncryptionType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setSslPayloadCertEncryptionType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setSslPayloadCertEncryptionType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSslPayloadCertEncryptionType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setSslPayloadCertEncryptionType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setSslPayloadCertEncryptionType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setSslPayloadCertEncryptionType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setSslPayloadCertEncryptionType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setSslPayloadCertEncryptionType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setSslPayloadCertEncryptionType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setSslPayloadCertEncryptionType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setSslPayloadCertEncryptionType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setSslPayloadCertEncryptionType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setSslPayloadCertEncryptionType(99);
            } else {
                // Unknown names leave the client certificate unchanged.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Store name of the client certificate.
     */
    public String getSslPayloadCertStoreName() {
        return this.instance.getClientCertificate().getStoreName();
    }

    /**
     * Writes the client certificate's store name.
     */
    public void setSslPayloadCertStoreName(String value) {
        try {
            this.instance.getClientCertificate().setStoreName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alias of the client certificate.
     */
    public String getSslPayloadCertAlias() {
        return this.instance.getClientCertificate().getAlias();
    }

    /**
     * Subject name of the client certificate.
     */
    public String getSslPayloadCertSubjectName() {
        return this.instance.getClientCertificate().getSubjectName();
    }

    /**
     * Issuer of the client certificate.
     */
    public String getSslPayloadCertIssuer() {
        return this.instance.getClientCertificate().getIssuer();
    }

    /**
     * Serial of the client certificate.
     */
    public String getSslPayloadCertSerial() {
        return this.instance.getClientCertificate().getSerial();
    }

    /**
     * Thumbprint of the client certificate.
     */
    public String getSslPayloadCertThumbprint() {
        return this.instance.getClientCertificate().getThumbprint();
    }

    /**
     * Writes the client certificate's thumbprint.
     */
    public void setSslPayloadCertThumbprint(String value) {
        try {
            this.instance.getClientCertificate().setThumbprint(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Version of the client certificate.
     */
    public int getSslPayloadCertVersion() {
        return this.instance.getClientCertificate().getVersion();
    }

    /**
     * Writes the client certificate's version.
     */
    public void setSslPayloadCertVersion(int value) {
        try {
            this.instance.getClientCertificate().setVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Path of the client certificate.
     */
    public String getSslPayloadCertPath() {
        return this.instance.getClientCertificate().getPath();
    }

    /**
     * Sets the engine's partner certificate to null. The getSslPayloadCertificate... accessors
     * call getPartnerCertificate() with no null check.
     */
    public void clearSslPayloadCertificates() {
        try {
            this.instance.setPartnerCertificate((CertificateInfo)null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Installs a default CertificateInfo as the partner certificate.
     */
    public void newSslPayloadCertificate() {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Partner certificate from one string.
     */
    public void newSslPayloadCertificate(String subject) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(subject));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Partner certificate from a clone of raw.
     */
    public void newSslPayloadCertificate(byte[] raw) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Four-argument string form for the partner certificate.
     */
    public void newSslPayloadCertificate(int format, String subject, String sender, String recipients) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(format, subject, sender, recipients));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Five-argument form with a body string.
     */
    public void newSslPayloadCertificate(int format, String subject, String sender, String recipients, String body) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(format, subject, sender, recipients, body));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in fourth position, cloned.
     */
    public void newSslPayloadCertificate(int format, String subject, String sender, byte[] raw) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(format, subject, sender, raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in second position, cloned.
     */
    public void newSslPayloadCertificate(int format, byte[] raw, String subject, String sender) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, sender));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Clones raw and passes three strings.
     */
    public void newSslPayloadCertificate(int format, byte[] raw, String subject, String body, String name) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body, name));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Both arrays are cloned independently.
     */
    public void newSslPayloadCertificate(int format, byte[] raw, String subject, byte[] body) {
        try {
            this.instance.setPartnerCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body != null ? body.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject of the partner certificate.
     */
    public String getSslPayloadCertificateSubject() {
        return this.instance.getPartnerCertificate().getSubject();
    }

    /**
     * Encoded bytes of the partner certificate.
     */
    public byte[] getSslPayloadCertificateBody() {
        return this.instance.getPartnerCertificate().getEncoded();
    }

    /**
     * Clones before storing into the partner certificate.
     */
    public void setSslPayloadCertificateBody(byte[] value) {
        try {
            this.instance.getPartnerCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Slice range stored as is.
     */
    public void setSslPayloadCertificateBodyRange(byte[] value, int start, int end) {
        try {
            this.instance.getPartnerCertificate().setEncoded(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Platform-default string bytes for the partner certificate.
     */
    public void setSslPayloadCertificateBody(String value) {
        try {
            this.instance.getPartnerCertificate().setEncoded(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sender of the partner certificate.
     */
    public String getSslPayloadCertificateSender() {
        return this.instance.getPartnerCertificate().getSender();
    }

    /**
     * Recipients of the partner certificate.
     */
    public String getSslPayloadCertificateRecipients() {
        return this.instance.getPartnerCertificate().getRecipients();
    }

    /**
     * Writes the partner certificate's sender.
     */
    public void setSslPayloadCertificateSender(String value) {
        try {
            this.instance.getPartnerCertificate().setSender(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Cc of the partner certificate.
     */
    public String getSslPayloadCertificateCc() {
        return this.instance.getPartnerCertificate().getCc();
    }

    /**
     * Bcc of the partner certificate.
     */
    public String getSslPayloadCertificateBcc() {
        return this.instance.getPartnerCertificate().getBcc();
    }

    /**
     * Reply-to of the partner certificate.
     */
    public String getSslPayloadCertificateReplyTo() {
        return this.instance.getPartnerCertificate().getReplyTo();
    }

    /**
     * Writes the partner certificate's reply-to.
     */
    public void setSslPayloadCertificateReplyTo(String value) {
        try {
            this.instance.getPartnerCertificate().setReplyTo(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject header of the partner certificate.
     */
    public String getSslPayloadCertificateSubjectHeader() {
        return this.instance.getPartnerCertificate().getSubjectHeader();
    }

    /**
     * HTML flag of the partner certificate.
     */
    public boolean isSslPayloadCertificateHtml() {
        return this.instance.getPartnerCertificate().isHtml();
    }

    /**
     * Charset name of the partner certificate.
     */
    public String getSslPayloadCertificateCharsetName() {
        return this.instance.getPartnerCertificate().getCharsetName();
    }

    /**
     * Encoding of the partner certificate.
     */
    public String getSslPayloadCertificateEncoding() {
        return this.instance.getPartnerCertificate().getEncoding();
    }

    /**
     * Date of the partner certificate.
     */
    public String getSslPayloadCertificateDate() {
        return this.instance.getPartnerCertificate().getDate();
    }

    /**
     * Writes the partner certificate's date.
     */
    public void setSslPayloadCertificateDate(String value) {
        try {
            this.instance.getPartnerCertificate().setDate(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Priority of the partner certificate.
     */
    public int getSslPayloadCertificatePriority() {
        return this.instance.getPartnerCertificate().getPriority();
    }

    /**
     * Id of the partner certificate.
     */
    public String getSslPayloadCertificateId() {
        return this.instance.getPartnerCertificate().getId();
    }

    /**
     * Headers of the partner certificate.
     */
    public String getSslPayloadCertificateHeaders() {
        return this.instance.getPartnerCertificate().getHeaders();
    }

    /**
     * Raw bytes of the partner certificate.
     */
    public byte[] getSslPayloadCertificateRaw() {
        return this.instance.getPartnerCertificate().getRaw();
    }

    /**
     * Clones and stores the partner certificate's raw bytes.
     */
    public void setSslPayloadCertificateRaw(byte[] value) {
        try {
            this.instance.getPartnerCertificate().setRaw(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Range form through StringUtil.slice.
     */
    public void setSslPayloadCertificateRawRange(byte[] value, int start, int end) {
        try {
            this.instance.getPartnerCertificate().setRaw(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * String form using the platform default charset.
     */
    public void setSslPayloadCertificateRawString(String value) {
        try {
            this.instance.getPartnerCertificate().setRaw(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Format of the partner certificate.
     */
    public String getSslPayloadCertificateFormat() {
        return this.instance.getPartnerCertificate().getFormat();
    }

    /**
     * Writes the partner certificate's format.
     */
    public void setSslPayloadCertificateFormat(String value) {
        try {
            this.instance.getPartnerCertificate().setFormat(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw encryption-type code of the partner certificate.
     */
    public int getSslPayloadCertificateEncryptionTypeCode() {
        return this.instance.getPartnerCertificate().getEncryptionType();
    }

    /**
     * Same code table, read from the partner certificate.
     */
    public String getSslPayloadCertificateEncryptionType() {
        try {
            int optionValue = getSslPayloadCertificateEncryptionTypeCode();
            if (optionValue == 0) {
                return "USER";
            }
            if (optionValue == 1) {
                return "MACHINE";
            }
            if (optionValue == 2) {
                return "PFXFILE";
            }
            if (optionValue == 3) {
                return "PFXBLOB";
            }
            if (optionValue == 4) {
                return "JKSFILE";
            }
            if (optionValue == 5) {
                return "JKSBLOB";
            }
            if (optionValue == 6) {
                return "PEMKEY_FILE";
            }
            if (optionValue == 7) {
                return "PEMKEY_BLOB";
            }
            if (optionValue == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (optionValue == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (optionValue == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (optionValue == 11) {
                return "P7BFILE";
            }
            if (optionValue == 12) {
                return "P7BBLOB";
            }
            if (optionValue == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (optionValue == 14) {
                return "PPKFILE";
            }
            if (optionValue == 15) {
                return "PPKBLOB";
            }
            if (optionValue == 16) {
                return "XMLFILE";
            }
            if (optionValue == 17) {
                return "XMLBLOB";
            }
            if (optionValue == 18) {
                return "JWKFILE";
            }
            if (optionValue == 19) {
                return "JWKBLOB";
            }
            if (optionValue == 20) {
                return "SECURITY_KEY";
            }
            if (optionValue == 21) {
                return "BCFKSFILE";
            }
            if (optionValue == 22) {
                return "BCFKSBLOB";
            }
            if (optionValue == 99) {
                return "AUTO";
            }
            // Codes outside the table land here.
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the partner certificate's code unchecked.
     */
    public void setSslPayloadCertificateEncryptionType(int value) {
        try {
            this.instance.getPartnerCertificate().setEncryptionType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive lookup that writes through setSslPayloadCertificateEncryptionType.
     */
    public void setSslPayloadCertificateEncryptionTypeByName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setSslPayloadCertificateEncryptionType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setSslPayloadCertificateEncryptionType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setSslPayloadCertificateEncryptionType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setSslPayloadCertificateEncryptionType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setSslPayloadCertificateEncryptionType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setSslPayloadCertificateEncryptionType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setSslPayloadCertificateEncryptionType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSslPayloadCertificateEncryptionType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSslPayloadCertificateEncryptionType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSslPayloadCertificateEncryptionType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSslPayloadCertificateEncryptionType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setSslPayloadCertificateEncryptionType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setSslPayloadCertificateEncryptionType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSslPayloadCertificateEncryptionType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setSslPayloadCertificateEncryptionType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setSslPayloadCertificateEncryptionType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setSslPayloadCertificateEncryptionType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setSslPayloadCertificateEncryptionType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setSslPayloadCertificateEncryptionType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setSslPayloadCertificateEncryptionType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setSslPayloadCertificateEncryptionType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setSslPayloadCertificateEncryptionType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setSslPayloadCertificateEncryptionType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setSslPayloadCertificateEncryptionType(99);
            } else {
                // Unknown names leave the partner certificate unchanged.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Store name of the partner certificate.
     */
    public String getSslPayloadCertificateStoreName() {
        return this.instance.getPartnerCertificate().getStoreName();
    }

    /**
     * Writes the partner certificate's store name.
     */
    public void setSslPayloadCertificateStoreName(String value) {
        try {
            this.instance.getPartnerCertificate().setStoreName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alias of the partner certificate.
     */
    public String getSslPayloadCertificateAlias() {
        return this.instance.getPartnerCertificate().getAlias();
    }

    /**
     * Subject name of the partner certificate.
     */
    public String getSslPayloadCertificateSubjectName() {
        return this.instance.getPartnerCertificate().getSubjectName();
    }

    /**
     * Issuer of the partner certificate.
     */
    public String getSslPayloadCertificateIssuer() {
        return this.instance.getPartnerCertificate().getIssuer();
    }

    /**
     * Serial of the partner certificate.
     */
    public String getSslPayloadCertificateSerial() {
        return this.instance.getPartnerCertificate().getSerial();
    }

    /**
     * Thumbprint of the partner certificate.
     */
    public String getSslPayloadCertificateThumbprint() {
        return this.instance.getPartnerCertificate().getThumbprint();
    }

    /**
     * Writes the partner certificate's thumbprint.
     */
    public void setSslPayloadCertificateThumbprint(String value) {
        try {
            this.instance.getPartnerCertificate().setThumbprint(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Version of the partner certificate.
     */
    public int getSslPayloadCertificateVersion() {
        return this.instance.getPartnerCertificate().getVersion();
    }

    /**
     * Writes the partner certificate's version.
     */
    public void setSslPayloadCertificateVersion(int value) {
        try {
            this.instance.getPartnerCertificate().setVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Path of the partner certificate.
     */
    public String getSslPayloadCertificatePath() {
        return this.instance.getPartnerCertificate().getPath();
    }

    /**
     * The SslPayloadAlt... accessors all go through getAltCertificate(); the object they reach is
     * replaced or nulled by the clear and new methods further down.
     */
    public String getSslPayloadAltSubject() {
        return this.instance.getAltCertificate().getSubject();
    }

    /**
     * Encoded bytes of the alt certificate.
     */
    public byte[] getSslPayloadAltBody() {
        return this.instance.getAltCertificate().getEncoded();
    }

    /**
     * Clones before storing into the alt certificate.
     */
    public void setSslPayloadAltBody(byte[] value) {
        try {
            this.instance.getAltCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Slice range stored as is.
     */
    public void setSslPayloadAltBodyRange(byte[] bytes_val, int start, int end) {
        try {
            this.instance.getAltCertificate().setEncoded(StringUtil.slice(bytes_val, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Platform-default string bytes for the alt certificate.
     */
    public void setSslPayloadAltBodyString(String value) {
        try {
            this.instance.getAltCertificate().setEncoded(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sender of the alt certificate.
     */
    public String getSslPayloadAltSender() {
        return this.instance.getAltCertificate().getSender();
    }

    /**
     * Recipients of the alt certificate.
     */
    public String getSslPayloadAltRecipients() {
        return this.instance.getAltCertificate().getRecipients();
    }

    /**
     * Writes the alt certificate's sender.
     */
    public void setSslPayloadAltSender(String value) {
        try {
            this.instance.getAltCertificate().setSender(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Cc of the alt certificate.
     */
    public String getSslPayloadAltCc() {
        return this.instance.getAltCertificate().getCc();
    }

    /**
     * Bcc of the alt certificate.
     */
    public String getSslPayloadAltBcc() {
        return this.instance.getAltCertificate().getBcc();
    }

    /**
     * Reply-to of the alt certificate.
     */
    public String getSslPayloadAltReplyTo() {
        return this.instance.getAltCertificate().getReplyTo();
    }

    /**
     * Writes the alt certificate's reply-to.
     */
    public void setSslPayloadAltReplyTo(String value) {
        try {
            this.instance.getAltCertificate().setReplyTo(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject header of the alt certificate.
     */
    public String getSslPayloadAltSubjectHeader() {
        return this.instance.getAltCertificate().getSubjectHeader();
    }

    /**
     * HTML flag of the alt certificate.
     */
    public boolean isSslPayloadAltHtml() {
        return this.instance.getAltCertificate().isHtml();
    }

    /**
     * Charset name of the alt certificate.
     */
    public String getSslPayloadAltCharset() {
        return this.instance.getAltCertificate().getCharsetName();
    }

    /**
     * Encoding of the alt certificate.
     */
    public String getSslPayloadAltEncoding() {
        return this.instance.getAltCertificate().getEncoding();
    }

    /**
     * Date of the alt certificate.
     */
    public String getSslPayloadAltDate() {
        return this.instance.getAltCertificate().getDate();
    }

    /**
     * Writes the alt certificate's date.
     */
    public void setSslPayloadAltDate(String value) {
        try {
            this.instance.getAltCertificate().setDate(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Priority of the alt certificate.
     */
    public int getSslPayloadAltPriority() {
        return this.instance.getAltCertificate().getPriority();
    }

    /**
     * Id of the alt certificate.
     */
    public String getSslPayloadAltId() {
        return this.instance.getAltCertificate().getId();
    }

    /**
     * Headers of the alt certificate.
     */
    public String getSslPayloadAltHeaders() {
        return this.instance.getAltCertificate().getHeaders();
    }

    /**
     * Raw bytes of the alt certificate.
     */
    public byte[] getSslPayloadAltRaw() {
        return this.instance.getAltCertificate().getRaw();
    }

    /**
     * Clones and stores the alt certificate's raw bytes.
     */
    public void setSslPayloadAltRaw(byte[] value) {
        try {
            this.instance.getAltCertificate().setRaw(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Range form through StringUtil.slice.
     */
    public void setSslPayloadAltRawRange(byte[] value, int start, int end) {
        try {
            this.instance.getAltCertificate().setRaw(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * String form using the platform default charset.
     */
    public void setSslPayloadAltRawString(String value) {
        try {
            this.instance.getAltCertificate().setRaw(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Format of the alt certificate.
     */
    public String getSslPayloadAltFormat() {
        return this.instance.getAltCertificate().getFormat();
    }

    /**
     * Writes the alt certificate's format.
     */
    public void setSslPayloadAltFormat(String value) {
        try {
            this.instance.getAltCertificate().setFormat(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw encryption-type code of the alt certificate.
     */
    public int getSslPayloadAltEncryptionTypeCode() {
        return this.instance.getAltCertificate().getEncryptionType();
    }

    /**
     * Same code table, read from the alt certificate.
     */
    public String getSslPayloadAltEncryptionTypeName() {
        try {
            int optionValue = getSslPayloadAltEncryptionTypeCode();
            if (optionValue == 0) {
                return "USER";
            }
            if (optionValue == 1) {
                return "MACHINE";
            }
            if (optionValue == 2) {
                return "PFXFILE";
            }
            if (optionValue == 3) {
                return "PFXBLOB";
            }
            if (optionValue == 4) {
                return "JKSFILE";
            }
            if (optionValue == 5) {
                return "JKSBLOB";
            }
            if (optionValue == 6) {
                return "PEMKEY_FILE";
            }
            if (optionValue == 7) {
                return "PEMKEY_BLOB";
            }
            if (optionValue == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (optionValue == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (optionValue == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (optionValue == 11) {
                return "P7BFILE";
            }
            if (optionValue == 12) {
                return "P7BBLOB";
            }
            if (optionValue == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (optionValue == 14) {
                return "PPKFILE";
            }
            if (optionValue == 15) {
                return "PPKBLOB";
            }
            if (optionValue == 16) {
                return "XMLFILE";
            }
            if (optionValue == 17) {
                return "XMLBLOB";
            }
            if (optionValue == 18) {
                return "JWKFILE";
            }
            if (optionValue == 19) {
                return "JWKBLOB";
            }
            if (optionValue == 20) {
                return "SECURITY_KEY";
            }
            if (optionValue == 21) {
                return "BCFKSFILE";
            }
            if (optionValue == 22) {
                return "BCFKSBLOB";
            }
            if (optionValue == 99) {
                return "AUTO";
            }
            // Codes outside the table land here.
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the alt certificate's code unchecked.
     */
    public void setSslPayloadAltEncryptionType(int value) {
        try {
            this.instance.getAltCertificate().setEncryptionType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive lookup that writes through setSslPayloadAltEncryptionType.
     */
    public void setSslPayloadAltEncryptionTypeByName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setSslPayloadAltEncryptionType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setSslPayloadAltEncryptionType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setSslPayloadAltEncryptionType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setSslPayloadAltEncryptionType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setSslPayloadAltEncryptionType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setSslPayloadAltEncryptionType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setSslPayloadAltEncryptionType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSslPayloadAltEncryptionType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSslPayloadAltEncryptionType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSslPayloadAltEncryptionType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSslPayloadAltEncryptionType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setSslPayloadAltEncryptionType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setSslPayloadAltEncryptionType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSslPayloadAltEncryptionType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setSslPayloadAltEncryptionType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setSslPayloadAltEncryptionType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setSslPayloadAltEncryptionType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setSslPayloadAltEncryptionType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setSslPayloadAltEncryptionType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setSslPayloadAltEncryptionType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setSslPayloadAltEncryptionType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setSslPayloadAltEncryptionType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setSslPayloadAltEncryptionType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setSslPayloadAltEncryptionType(99);
            } else {
                // Unknown names leave the alt certificate unchanged.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Store name of the alt certificate.
     */
    public String getSslPayloadAltStoreName() {
        return this.instance.getAltCertificate().getStoreName();
    }

    /**
     * Writes the alt certificate's store name.
     */
    public void setSslPayloadAltStoreName(String value) {
        try {
            this.instance.getAltCertificate().setStoreName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alias of the alt certificate.
     */
    public String getSslPayloadAltAlias() {
        return this.instance.getAltCertificate().getAlias();
    }

    /**
     * Subject name of the alt certificate.
     */
    public String getSslPayloadAltSubjectName() {
        return this.instance.getAltCertificate().getSubjectName();
    }

    /**
     * Issuer of the alt certificate.
     */
    public String getSslPayloadAltIssuer() {
        return this.instance.getAltCertificate().getIssuer();
    }

    /**
     * Serial of the alt certificate.
     */
    public String getSslPayloadAltSerial() {
        return this.instance.getAltCertificate().getSerial();
    }

    /**
     * Thumbprint of the alt certificate.
     */
    public String getSslPayloadAltThumbprint() {
        return this.instance.getAltCertificate().getThumbprint();
    }

    /**
     * Writes the alt certificate's thumbprint.
     */
    public void setSslPayloadAltThumbprint(String value) {
        try {
            this.instance.getAltCertificate().setThumbprint(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Version of the alt certificate.
     */
    public int getSslPayloadAltVersion() {
        return this.instance.getAltCertificate().getVersion();
    }

    /**
     * Writes the alt certificate's version.
     */
    public void setSslPayloadAltVersion(int value) {
        try {
            this.instance.getAltCertificate().setVersion(value);
        } catch (ComponentException nonblockingException) {
            // Path of the alt certificate.
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    public String getSslPayloadAltPath() {
        return this.instance.getAltCertificate().getPath();
    }

    /**
     * Sets the engine's alt certificate to null, the object every SslPayloadAlt accessor above
     * reads through.
     */
    public void clearSslPayloadAltCertificates() {
        try {
            this.instance.setAltCertificate((CertificateInfo)null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Installs a default CertificateInfo as the alt certificate.
     */
    public void newSslPayloadAltCertificate() {
        try {
            this.instance.setAltCertificate(new CertificateInfo());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alt certificate from one string.
     */
    public void newSslPayloadAltCertificate(String subject) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(subject));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alt certificate from a clone of raw.
     */
    public void newSslPayloadAltCertificate(byte[] raw) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Four-argument string form for the alt certificate.
     */
    public void newSslPayloadAltCertificate(int format, String subject, String sender, String recipients) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(format, subject, sender, recipients));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Five-argument form with a body string.
     */
    public void newSslPayloadAltCertificate(int format, String subject, String sender, String recipients, String body) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(format, subject, sender, recipients, body));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in fourth position, cloned.
     */
    public void newSslPayloadAltCertificate(int format, String subject, String sender, byte[] raw) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(format, subject, sender, raw != null ? raw.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Byte array in second position, cloned.
     */
    public void newSslPayloadAltCertificate(int format, byte[] raw, String subject, String sender) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, sender));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Clones raw and passes three strings.
     */
    public void newSslPayloadAltCertificate(int format, byte[] raw, String subject, String body, String name) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body, name));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Both arrays are cloned independently.
     */
    public void newSslPayloadAltCertificate(int format, byte[] raw, String subject, byte[] body) {
        try {
            this.instance.setAltCertificate(new CertificateInfo(format, raw != null ? raw.clone() : null, subject, body != null ? body.clone() : null));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * The SslPayloadAltCert... accessors read the engine's server certificate, a different slot
     * from the alt certificate the SslPayloadAlt... methods use.
     */
    public String getSslPayloadAltCertSubject() {
        return this.instance.getServerCertificate().getSubject();
    }

    /**
     * Encoded bytes of the server certificate.
     */
    public byte[] getSslPayloadAltCertData() {
        return this.instance.getServerCertificate().getEncoded();
    }

    /**
     * Clones before storing into the server certificate.
     */
    public void setSslPayloadAltCertData(byte[] value) {
        try {
            this.instance.getServerCertificate().setEncoded(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Slice range stored as is.
     */
    public void setSslPayloadAltCertDataRange(byte[] bytes_val, int start, int end) {
        try {
            this.instance.getServerCertificate().setEncoded(StringUtil.slice(bytes_val, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Platform-default string bytes for the server certificate.
     */
    public void setSslPayloadAltCertString(String value) {
        try {
            this.instance.getServerCertificate().setEncoded(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Sender of the server certificate.
     */
    public String getSslPayloadAltCertSender() {
        return this.instance.getServerCertificate().getSender();
    }

    /**
     * Recipients of the server certificate.
     */
    public String getSslPayloadAltCertRecipients() {
        return this.instance.getServerCertificate().getRecipients();
    }

    /**
     * Writes the server certificate's sender.
     */
    public void setSslPayloadAltCertSender(String value) {
        try {
            this.instance.getServerCertificate().setSender(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Cc of the server certificate.
     */
    public String getSslPayloadAltCertCc() {
        return this.instance.getServerCertificate().getCc();
    }

    /**
     * Bcc of the server certificate.
     */
    public String getSslPayloadAltCertBcc() {
        return this.instance.getServerCertificate().getBcc();
    }

    /**
     * Reply-to of the server certificate.
     */
    public String getSslPayloadAltCertReplyTo() {
        return this.instance.getServerCertificate().getReplyTo();
    }

    /**
     * Writes the server certificate's reply-to.
     */
    public void setSslPayloadAltCertReplyTo(String value) {
        try {
            this.instance.getServerCertificate().setReplyTo(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Subject header of the server certificate.
     */
    public String getSslPayloadAltCertSubjectHeader() {
        return this.instance.getServerCertificate().getSubjectHeader();
    }

    /**
     * HTML flag of the server certificate.
     */
    public boolean isSslPayloadAltCertHtml() {
        return this.instance.getServerCertificate().isHtml();
    }

    /**
     * Charset name of the server certificate.
     */
    public String getSslPayloadAltCertCharset() {
        return this.instance.getServerCertificate().getCharsetName();
    }

    /**
     * Encoding of the server certificate.
     */
    public String getSslPayloadAltCertEncoding() {
        return this.instance.getServerCertificate().getEncoding();
    }

    /**
     * Date of the server certificate.
     */
    public String getSslPayloadAltCertDate() {
        return this.instance.getServerCertificate().getDate();
    }

    /**
     * Writes the server certificate's date.
     */
    public void setSslPayloadAltCertDate(String value) {
        try {
            this.instance.getServerCertificate().setDate(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Priority of the server certificate.
     */
    public int getSslPayloadAltCertPriority() {
        return this.instance.getServerCertificate().getPriority();
    }

    /**
     * Id of the server certificate.
     */
    public String getSslPayloadAltCertId() {
        return this.instance.getServerCertificate().getId();
    }

    /**
     * Headers of the server certificate.
     */
    public String getSslPayloadAltCertHeaders() {
        return this.instance.getServerCertificate().getHeaders();
    }

    /**
     * Raw bytes of the server certificate.
     */
    public byte[] getSslPayloadAltCertRaw() {
        return this.instance.getServerCertificate().getRaw();
    }

    /**
     * Clones and stores the server certificate's raw bytes.
     */
    public void setSslPayloadAltCertRaw(byte[] value) {
        try {
            this.instance.getServerCertificate().setRaw(value != null ? value.clone() : null);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Range form through StringUtil.slice.
     */
    public void setSslPayloadAltCertRawRange(byte[] value, int start, int end) {
        try {
            this.instance.getServerCertificate().setRaw(StringUtil.slice(value, start, end));
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * String form using the platform default charset.
     */
    public void setSslPayloadAltCertRawString(String value) {
        try {
            this.instance.getServerCertificate().setRaw(value.getBytes());
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Format of the server certificate.
     */
    public String getSslPayloadAltCertFormat() {
        return this.instance.getServerCertificate().getFormat();
    }

    /**
     * Writes the server certificate's format.
     */
    public void setSslPayloadAltCertFormat(String value) {
        try {
            this.instance.getServerCertificate().setFormat(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Raw encryption-type code of the server certificate.
     */
    public int getSslPayloadAltCertEncryptionType() {
        return this.instance.getServerCertificate().getEncryptionType();
    }

    /**
     * Same code table, read from the server certificate.
     */
    public String getSslPayloadAltCertEncryptionTypeName() {
        try {
            int optionValue = getSslPayloadAltCertEncryptionType();
            if (optionValue == 0) {
                return "USER";
            }
            if (optionValue == 1) {
                return "MACHINE";
            }
            if (optionValue == 2) {
                return "PFXFILE";
            }
            if (optionValue == 3) {
                return "PFXBLOB";
            }
            if (optionValue == 4) {
                return "JKSFILE";
            }
            if (optionValue == 5) {
                return "JKSBLOB";
            }
            if (optionValue == 6) {
                return "PEMKEY_FILE";
            }
            if (optionValue == 7) {
                return "PEMKEY_BLOB";
            }
            if (optionValue == 8) {
                return "PUBLIC_KEY_FILE";
            }
            if (optionValue == 9) {
                return "PUBLIC_KEY_BLOB";
            }
            if (optionValue == 10) {
                return "SSHPUBLIC_KEY_BLOB";
            }
            if (optionValue == 11) {
                return "P7BFILE";
            }
            if (optionValue == 12) {
                return "P7BBLOB";
            }
            if (optionValue == 13) {
                return "SSHPUBLIC_KEY_FILE";
            }
            if (optionValue == 14) {
                return "PPKFILE";
            }
            if (optionValue == 15) {
                return "PPKBLOB";
            }
            if (optionValue == 16) {
                return "XMLFILE";
            }
            if (optionValue == 17) {
                return "XMLBLOB";
            }
            if (optionValue == 18) {
                return "JWKFILE";
            }
            if (optionValue == 19) {
                return "JWKBLOB";
            }
            if (optionValue == 20) {
                return "SECURITY_KEY";
            }
            if (optionValue == 21) {
                return "BCFKSFILE";
            }
            if (optionValue == 22) {
                return "BCFKSBLOB";
            }
            if (optionValue == 99) {
                return "AUTO";
            }
            // Codes outside the table land here.
            throw new ComponentException("The Enum value '" + optionValue + "' is invalid.");
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Stores the server certificate's code unchecked.
     */
    public void setSslPayloadAltCertEncryptionType(int value) {
        try {
            this.instance.getServerCertificate().setEncryptionType(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Case-insensitive lookup that writes through setSslPayloadAltCertEncryptionType.
     */
    public void setSslPayloadAltCertEncryptionTypeByName(String name) {
        try {
            if (name == null) {
                throw new ComponentException("The Enum string value can't be null.");
            }
            if (name.equalsIgnoreCase("USER")) {
                setSslPayloadAltCertEncryptionType(0);
            } else if (name.equalsIgnoreCase("MACHINE")) {
                setSslPayloadAltCertEncryptionType(1);
            } else if (name.equalsIgnoreCase("PFXFILE")) {
                setSslPayloadAltCertEncryptionType(2);
            } else if (name.equalsIgnoreCase("PFXBLOB")) {
                setSslPayloadAltCertEncryptionType(3);
            } else if (name.equalsIgnoreCase("JKSFILE")) {
                setSslPayloadAltCertEncryptionType(4);
            } else if (name.equalsIgnoreCase("JKSBLOB")) {
                setSslPayloadAltCertEncryptionType(5);
            } else if (name.equalsIgnoreCase("PEMKEY_FILE")) {
                setSslPayloadAltCertEncryptionType(6);
            } else if (name.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSslPayloadAltCertEncryptionType(7);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSslPayloadAltCertEncryptionType(8);
            } else if (name.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSslPayloadAltCertEncryptionType(9);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSslPayloadAltCertEncryptionType(10);
            } else if (name.equalsIgnoreCase("P7BFILE")) {
                setSslPayloadAltCertEncryptionType(11);
            } else if (name.equalsIgnoreCase("P7BBLOB")) {
                setSslPayloadAltCertEncryptionType(12);
            } else if (name.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSslPayloadAltCertEncryptionType(13);
            } else if (name.equalsIgnoreCase("PPKFILE")) {
                setSslPayloadAltCertEncryptionType(14);
            } else if (name.equalsIgnoreCase("PPKBLOB")) {
                setSslPayloadAltCertEncryptionType(15);
            } else if (name.equalsIgnoreCase("XMLFILE")) {
                setSslPayloadAltCertEncryptionType(16);
            } else if (name.equalsIgnoreCase("XMLBLOB")) {
                setSslPayloadAltCertEncryptionType(17);
            } else if (name.equalsIgnoreCase("JWKFILE")) {
                setSslPayloadAltCertEncryptionType(18);
            } else if (name.equalsIgnoreCase("JWKBLOB")) {
                setSslPayloadAltCertEncryptionType(19);
            } else if (name.equalsIgnoreCase("SECURITY_KEY")) {
                setSslPayloadAltCertEncryptionType(20);
            } else if (name.equalsIgnoreCase("BCFKSFILE")) {
                setSslPayloadAltCertEncryptionType(21);
            } else if (name.equalsIgnoreCase("BCFKSBLOB")) {
                setSslPayloadAltCertEncryptionType(22);
            } else if (name.equalsIgnoreCase("AUTO")) {
                setSslPayloadAltCertEncryptionType(99);
            } else {
                // Unknown names leave the server certificate unchanged.
                throw new ComponentException("The Enum string value '" + name + "' is invalid.");
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Store name of the server certificate.
     */
    public String getSslPayloadAltCertStoreName() {
        return this.instance.getServerCertificate().getStoreName();
    }

    /**
     * Writes the server certificate's store name.
     */
    public void setSslPayloadAltCertStoreName(String value) {
        try {
            this.instance.getServerCertificate().setStoreName(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Alias of the server certificate.
     */
    public String getSslPayloadAltCertAlias() {
        return this.instance.getServerCertificate().getAlias();
    }

    /**
     * Subject name of the server certificate.
     */
    public String getSslPayloadAltCertSubjectName() {
        return this.instance.getServerCertificate().getSubjectName();
    }

    /**
     * Issuer of the server certificate.
     */
    public String getSslPayloadAltCertIssuer() {
        return this.instance.getServerCertificate().getIssuer();
    }

    /**
     * Serial of the server certificate.
     */
    public String getSslPayloadAltCertSerial() {
        return this.instance.getServerCertificate().getSerial();
    }

    /**
     * Thumbprint of the server certificate.
     */
    public String getSslPayloadAltCertThumbprint() {
        return this.instance.getServerCertificate().getThumbprint();
    }

    /**
     * Writes the server certificate's thumbprint.
     */
    public void setSslPayloadAltCertThumbprint(String value) {
        try {
            this.instance.getServerCertificate().setThumbprint(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Version of the server certificate.
     */
    public int getSslPayloadAltCertVersion() {
        return this.instance.getServerCertificate().getVersion();
    }

    /**
     * Writes the server certificate's version.
     */
    public void setSslPayloadAltCertVersion(int value) {
        try {
            this.instance.getServerCertificate().setVersion(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Path of the server certificate.
     */
    public String getSslPayloadAltCertPath() {
        return this.instance.getServerCertificate().getPath();
    }

    /**
     * Backed by the engine's user property, "" after construction.
     */
    public String getRequestId() {
        return this.instance.getUser();
    }

    /**
     * Writes the engine's user property.
     */
    public void setRequestId(String value) {
        try {
            this.instance.setUser(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine response id, "" after construction.
     */
    public String getResponseId() {
        return this.instance.getResponseId();
    }

    /**
     * Writes the engine's response id.
     */
    public void setResponseId(String value) {
        try {
            this.instance.setResponseId(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Engine connect timeout, 60 after construction.
     */
    public int getConnectTimeout() {
        return this.instance.getConnectTimeout();
    }

    /**
     * Stores the int unchanged; zero or negative values are not filtered here.
     */
    public void setConnectTimeout(int value) {
        try {
            this.instance.setConnectTimeout(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's to-role code.
     */
    public String getOutputDirectory() {
        return this.instance.getToRoleCode();
    }

    /**
     * Writes the engine's to-role code.
     */
    public void setOutputDirectory(String value) {
        try {
            this.instance.setToRoleCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's to-service code.
     */
    public String getTempDirectory() {
        return this.instance.getToServiceCode();
    }

    /**
     * Writes the engine's to-service code.
     */
    public void setTempDirectory(String value) {
        try {
            this.instance.setToServiceCode(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Backed by the engine's url property, the last default the constructor sets.
     */
    public String getTraceFile() {
        return this.instance.getUrl();
    }

    /**
     * Writes the engine's url property.
     */
    public void setTraceFile(String value) {
        try {
            this.instance.setUrl(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Passes the string to the engine's config and returns its answer unchanged; parsing and
     * meaning are the engine's.
     */
    public String config(String value) {
        try {
            return this.instance.config(value);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Starts the engine's main operation using all properties set so far. Events it raises while
     * running reach the on... methods below.
     */
    public void execute() {
        try {
            this.instance.execute();
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Delegates to the engine reset. This class keeps no state of its own beyond the listener, and
     * reset leaves the listener as it is.
     */
    public void reset() {
        try {
            this.instance.reset();
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Forwards to the engine's interrupt.
     */
    public void interrupt() {
        try {
            this.instance.interrupt();
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Adds one header pair to the engine in argument order, first as the name-side argument of
     * addHeader.
     */
    public void submit(String first, String second) {
        try {
            this.instance.addHeader(first, second);
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Releases the engine through its dispose. The null check lets it run even if construction
     * left no engine; this method does not clear the instance field afterwards.
     */
    public void dispose() {
        try {
            if (this.instance != null) {
                this.instance.dispose();
            }
        } catch (ComponentException nonblockingException) {
            throw new ComponentRuntimeException(nonblockingException);
        }
    }

    /**
     * Each sink method forwards its arguments unchanged to one listener method and does nothing
     * when the listener is null. onLog goes to writeTagged.
     */
    @Override
    public void onLog(int id, String text) {
        if (this.listener != null) {
            this.listener.writeTagged(id, text);
        }
    }

    /**
     * Engine errors go to writeNamed with their reason code and text; no exception is raised here.
     */
    @Override
    public void onError(int reason, String text) {
        if (this.listener != null) {
            this.listener.writeNamed(reason, text);
        }
    }

    /**
     * Forwards a bare int code to writeCode.
     */
    public void onCode(int code) {
        if (this.listener != null) {
            this.listener.writeCode(code);
        }
    }

    /**
     * Forwards the progress value and display text to writeValue; no range check is made on
     * percent.
     */
    @Override
    public void onProgress(int percent, String displayText) {
        if (this.listener != null) {
            this.listener.writeValue(percent, displayText);
        }
    }

    /**
     * Forwards a header name and value to writePair.
     */
    public void onHeader(String name, String value) {
        if (this.listener != null) {
            this.listener.writePair(name, value);
        }
    }

    /**
     * Passes the caller's flags array to writeFlags without copying, so the listener sees the
     * engine's array.
     */
    @Override
    public void onFlags(String name, boolean[] flags) {
        if (this.listener != null) {
            this.listener.writeFlags(name, flags);
        }
    }

    /**
     * Forwards the six message fields in the same order to writeRow.
     */
    @Override
    public void onMessage(String to, String from, String subject, String date, String messageId, boolean webHookUsed) {
        if (this.listener != null) {
            this.listener.writeRow(to, from, subject, date, messageId, webHookUsed);
        }
    }

    /**
     * Passes the raw array and the flags to writeBlob as given, without copying.
     */
    @Override
    public void onData(byte[] raw, String subject, String sender, String messageId, boolean[] flags) {
        if (this.listener != null) {
            this.listener.writeBlob(raw, subject, sender, messageId, flags);
        }
    }

    /**
     * Forwards text to writeText.
     */
    @Override
    public void onText(String text) {
        if (this.listener != null) {
            this.listener.writeText(text);
        }
    }

    /**
     * Forwards a count to writeCount.
     */
    public void onCount(int count) {
        if (this.listener != null) {
            this.listener.writeCount(count);
        }
    }

    /**
     * Forwards the code, stream id, length and raw bytes to writeRecord in the same order; length
     * is not checked against raw here.
     */
    @Override
    public void onBinary(int enumValue, long streamID, int length, byte[] raw) {
        if (this.listener != null) {
            this.listener.writeRecord(enumValue, streamID, length, raw);
        }
    }
}
