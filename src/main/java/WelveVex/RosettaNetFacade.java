/*
 * Wraps one RosettaHttpHandler in a flat property API. Each method forwards to one of three
 * things: a scalar property on the handler, an element of one of its three lists (attachments,
 * headers, transferred headers), or one of three CertificateInfo documents it holds (header,
 * signature and payload documents). The handler is built in the constructor with this object as
 * its IndexedSetter, so any put calls it makes reach the optional ValueCallback. Outside the
 * constructor, every caught ApiException is rethrown wrapped in ConnectionClosedException. Integer
 * codes are mapped to names by switch tables and back by case-insensitive if-chains.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fulfils IndexedSetter through put, which relays each (id, value) pair to the listener. The only
 * state is the handler and that listener; every other value lives in the handler or its documents
 * and lists.
 */
public class RosettaNetFacade implements IndexedSetter {
    /**
     * Created once in the constructor and not reassigned by any method here. Every property, list
     * and document accessor goes through it, and close checks it for null before releasing it.
     */
    private RosettaHttpHandler client;
    /**
     * Receives the pairs passed to put. It may be null, in which case put drops them. setListener
     * can replace it at any time.
     */
    private ValueCallback listener;

    /**
     * Builds a facade with no listener and a null owner, which the three-argument constructor
     * turns into this object.
     */
    public RosettaNetFacade() {
        this(null);
    }

    /**
     * Keeps the given listener and passes a null owner on, so the handler's owner becomes this
     * facade.
     */
    public RosettaNetFacade(ValueCallback listener) {
        this(listener, null);
    }

    /**
     * Creates the handler, then writes a default for each listed property while
     * client.initializing is true, and clears that flag at the end.
     */
    public RosettaNetFacade(ValueCallback listener, Object owner) {
        this.client = null;
        this.listener = null;
        this.listener = listener;
        try {
            // The handler receives this facade as its IndexedSetter, and also as its owner
            // whenever the caller passed no owner.
            this.client = new RosettaHttpHandler(
                    this, owner != null ? owner : this);
            // The flag stays true across all the default setters below. It is cleared only after
            // the catch, so it is false once construction returns, whether the defaults finished
            // or not.
            client.initializing = true;
            client.setActive(false);
            client.setUserAgent("");
            client.setEncrypted(false);
            client.setRequestUri("");
            client.setRequestMethod("");
            client.setMimeType("");
            client.setTransactionType("");
            // The only non-empty string default in the list. setTempFolder later writes through
            // the same setSenderCode and replaces it.
            client.setSenderCode("3DES");
            client.setSecureFlag("");
            client.setSessionId("");
            // Zero is the RUN_TEST code, and getRunMode and setRunMode use this same message count
            // property.
            client.setMessageCount(0);
            client.setTransactionVersion("");
            client.setProcessCode("");
            client.setMessageId("");
            client.setMessageTimestamp("");
            client.setDocumentType("");
            client.setContentEncoding("");
            client.setDeliveryChannel("");
            client.setRetryCount("");
            client.setTimeout("");
            client.setReplyTo("");
            client.setZone("");
            client.setNormalizeFlag(false);
            client.setCorrelationId("");
            client.setSourceAddress("");
            client.setGlobalProcessCode("");
            client.setTargetAddress("");
            client.setAgentName("");
            client.setLocale("");
            client.setServiceCode("");
            client.setAcknowledged(false);
            // Starts the transferred data as a zero-length array rather than null. setSigningData
            // later passes a null argument through as null.
            client.setTransferredData(new byte[0]);
            client.setHeaderLines("");
            client.setSignatureRequired(false);
            client.setPartnerRole("");
            client.setCharset("");
            client.setHostName("");
            client.setCompressed(false);
            client.setPort("");
            client.setFromPartnerType("");
            client.setToPartnerType("");
            client.setErrorCode("");
            client.setPriority("");
        } catch (ApiException ex) {
        }

        // Runs after the try whether it completed or an ApiException ended it early. In the early
        // case, every setter after the failing one in the list was not called.
        client.initializing = false;
    }

    /**
     * Replaces the callback or clears it with null. The change applies from the next put onward.
     */
    public void setListener(ValueCallback listener) {
        this.listener = listener;
    }

    @Override
    public void put(int id, String value) {
        // When no listener is set, the pair is discarded without error, so put may be called
        // before a listener exists.
        if (this.listener != null) {
            this.listener.accept(id, value);
        }
    }

    /**
     * The charset value read here is the one setProxyHost stores.
     */
    public String getPassword() {
        return client.getCharset();
    }

    /**
     * Shows the pattern every wrapped setter below follows: an ApiException from the handler is
     * rethrown as ConnectionClosedException. The method declares no throws clause, so that type
     * must be unchecked and callers need no catch.
     */
    public void setPassword(String value) {
        try {
            // The user agent written here is what getSubject reads back.
            client.setUserAgent(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the encrypted flag, which setCompressed writes.
     */
    public boolean isEnabled() {
        return client.isEncrypted();
    }

    /**
     * Writes the encrypted flag that isEnabled reports. The constructor starts it as false.
     */
    public void setCompressed(boolean value) {
        try {
            client.setEncrypted(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the handler's mime type, the property setStatus writes.
     */
    public String getKeyName() {
        return client.getMimeType();
    }

    /**
     * Stores into the request URI, which getProxyUser reads.
     */
    public void setKeyName(String value) {
        try {
            client.setRequestUri(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the user agent, the property setPassword writes.
     */
    public String getSubject() {
        return client.getUserAgent();
    }

    /**
     * Stores into the request method, which getProxyPassword reads.
     */
    public void setSubject(String value) {
        try {
            client.setRequestMethod(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Like every attachment accessor, this takes a position in the handler's attachment list as it
     * is at the moment of the call.
     */
    public void removeAttachmentAt(int index) {
        client.getAttachments().removeElementAt(index);
    }

    /**
     * Empties the handler's attachment list, after which getAttachmentCount reports 0.
     */
    public void clearAttachments() {
        client.getAttachments().clear();
    }

    /**
     * The five addAttachment overloads differ only in which FileAttachment constructor fills the
     * new element: none, file name, name, id or disposition.
     */
    public void addAttachment() {
        client.getAttachments().add(new FileAttachment());
    }

    public void addAttachment(String fileName) {
        client.getAttachments().add(new FileAttachment(fileName));
    }

    public void addAttachment(String fileName, String name) {
        client.getAttachments().add(new FileAttachment(
                fileName, name));
    }

    public void addAttachment(String fileName, String name, String id) {
        client.getAttachments().add(new FileAttachment(
                fileName, name, id));
    }

    public void addAttachment(String fileName, String name, String id, String disposition) {
        client.getAttachments().add(new FileAttachment(
                fileName, name, id, disposition));
    }

    /**
     * Counts the elements of the handler's attachment list. getEncryptionMode uses a different
     * handler value, getAttachmentCount on the handler.
     */
    public int getAttachmentCount() {
        return client.getAttachments().size();
    }

    /**
     * Returns the array exactly as FileAttachment.getData gives it. No clone is made here, unlike
     * the byte setters, which store copies.
     */
    public byte[] getAttachmentData(int index) {
        FileAttachment attachment;
        attachment = (FileAttachment) client.getAttachments().elementAt(index);
        return attachment.getData();
    }

    /**
     * Decodes an attachment's bytes with the handler's charset name. If the JDK does not know the
     * name, the UnsupportedEncodingException becomes an ApiException that quotes the charset, and
     * is then wrapped like any other failure. With charset "UTF-8", bytes 0x68 0x69 give "hi".
     */
    public String getAttachmentDataAsString(int index) {
        // Read before the try so that the UnsupportedEncodingException handler can quote it in its
        // message.
        String charset = client.getCharsetName();
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            byte[] value = attachment.getData();

            // an empty charset means the platform default
            return "".equals(charset) ? 
                    new String(value) 
                    : new String(value, charset);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        } catch (UnsupportedEncodingException ex) {
            // Chains only the message text of the encoding exception into the new ApiException,
            // not the exception object itself.
            throw new ConnectionClosedException(new ApiException("Cannot get Attachments_Data as String using charset '" + charset + "'. " + ex.getMessage()));
        }
    }

    public void setAttachmentData(int index, byte[] value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            // Stores a clone, so later writes to the caller's array do not reach the attachment. A
            // null argument is passed on as null.
            attachment.setData((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setAttachmentData(int index, byte[] value, int offset, int size) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            // Stores the part of value that StringUtil.copySlice selects with offset and size,
            // instead of the whole array.
            attachment.setData(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The charset is looked up again on each call. Changing the handler charset between this call
     * and getAttachmentDataAsString therefore changes the decoded text.
     */
    public void setAttachmentDataFromString(int index, String value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            // Encoded with the client charset that getAttachmentDataAsString decodes with.
            attachment.setData(StringUtil.getBytesCharset(value, client.getCharsetName()));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the file name that setAttachmentName stores.
     */
    public String getAttachmentName(int index) {
        FileAttachment attachment;
        attachment = (FileAttachment) client.getAttachments().elementAt(index);
        return attachment.getFileName();
    }

    public void setAttachmentName(int index, String value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            attachment.setFileName(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns whatever prepareFile yields for the attachment. The matching setter stores its value
     * through setName.
     */
    public String getAttachmentContentType(int index) {
        FileAttachment attachment;
        attachment = (FileAttachment) client.getAttachments().elementAt(index);
        return attachment.prepareFile();
    }

    public void setAttachmentContentType(int index, String value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            attachment.setName(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the local path, the same attachment property setAttachmentContentId writes.
     */
    public String getAttachmentContentId(int index) {
        FileAttachment attachment;
        attachment = (FileAttachment) client.getAttachments().elementAt(index);
        return attachment.getLocalPath();
    }

    public void setAttachmentContentId(int index, String value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            attachment.setLocalPath(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Hands back the attachment's InputStream reference. This code does not copy or open anything.
     */
    public InputStream getAttachmentStream(int index) {
        FileAttachment attachment;
        attachment = (FileAttachment) client.getAttachments().elementAt(index);
        return attachment.getInputStream();
    }

    /**
     * Passes the stream object itself, not its contents, to the attachment.
     */
    public void setAttachmentStream(int index, InputStream value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            attachment.setInputStream(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the output directory that setAttachmentOutputPath stores.
     */
    public String getAttachmentOutputPath(int index) {
        FileAttachment attachment;
        attachment = (FileAttachment) client.getAttachments().elementAt(index);
        return attachment.getOutputDirectory();
    }

    public void setAttachmentOutputPath(int index, String value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            attachment.setOutputDirectory(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the attachment's OutputStream reference as the attachment gives it.
     */
    public OutputStream getAttachmentOutputStream(int index) {
        FileAttachment attachment;
        attachment = (FileAttachment) client.getAttachments().elementAt(index);
        return attachment.getOutputStream();
    }

    /**
     * Passes the stream object itself to the attachment; nothing is written to it here.
     */
    public void setAttachmentOutputStream(int index, OutputStream value) {
        try {
            FileAttachment attachment = (FileAttachment) client.getAttachments().elementAt(index);
            attachment.setOutputStream(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the handler's content encoding, the same property getCacheDir reads and setCacheDir
     * writes.
     */
    public String getStatus() {
        return client.getContentEncoding();
    }

    /**
     * Writes the mime type that getKeyName returns.
     */
    public void setStatus(String value) {
        try {
            client.setMimeType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Sets the handler's header document to null. All getContent and setContent methods below call
     * methods on whatever getHeaderDocument returns at that moment.
     */
    public void clearPayload() {
        try {
            // The cast to CertificateInfo picks the setHeaderDocument overload that takes a
            // CertificateInfo when the argument is a bare null.
            client.setHeaderDocument((CertificateInfo) null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Installs a CertificateInfo built by its no-argument constructor as the header document, in
     * place of the current one.
     */
    public void setEmptyPayload() {
        try {
            client.setHeaderDocument(new CertificateInfo());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Builds the header document from a single string with the one-String constructor.
     */
    public void setPayloadText(String value) {
        try {
            client.setHeaderDocument(new CertificateInfo(value));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clones the bytes before building the document, so it does not hold the caller's array. A
     * null argument stays null.
     */
    public void setPayloadBytes(byte[] value) {
        try {
            client.setHeaderDocument(new CertificateInfo((value != null) ? value.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Each of the six setPayloadEntry overloads replaces the whole header document. Java picks the
     * CertificateInfo constructor from the argument types, and every byte array argument is cloned
     * first.
     */
    public void setPayloadEntry(int kind, String url, String locationRef, String signature) {
        try {
            client.setHeaderDocument(new CertificateInfo(
                    kind, url, locationRef, signature));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Adds a disposition string to the four-argument string form.
     */
    public void setPayloadEntry(int kind, String url, String locationRef, String signature, String disposition) {
        try {
            client.setHeaderDocument(new CertificateInfo(
                    kind, url, locationRef, signature, disposition));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Here the byte array is the last argument. In the (int, byte[], String, String) overload it
     * is the second, so argument order decides which constructor runs.
     */
    public void setPayloadEntry(int kind, String url, String locationRef, byte[] bytes) {
        try {
            client.setHeaderDocument(new CertificateInfo(
                    kind, url, locationRef, (bytes != null) ? bytes.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The byte array leads, followed by the url and location reference strings.
     */
    public void setPayloadEntry(int kind, byte[] bytes, String url, String locationRef) {
        try {
            client.setHeaderDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, locationRef));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Extends the byte-first form with a trailing signature string.
     */
    public void setPayloadEntry(int kind, byte[] bytes, String url, String locationRef, String signature) {
        try {
            client.setHeaderDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, locationRef, signature));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clones both arrays independently; either may be null without affecting the other.
     */
    public void setPayloadEntry(int kind, byte[] bytes, String url, byte[] certificate) {
        try {
            client.setHeaderDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, (certificate != null) ? certificate.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Fetches the header document again on each call, so the result follows any document installed
     * in between.
     */
    public String getContentUrl() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getUrl();
    }

    public byte[] getContentBytes() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getBytes();
    }

    /**
     * Changes the existing header document through setBytes, whereas setPayloadBytes builds a new
     * document.
     */
    public void setContentBytes(byte[] value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setBytes((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores the slice chosen by StringUtil.copySlice from offset and size into the existing
     * document.
     */
    public void setContentBytesRange(byte[] value, int offset, int size) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setBytes(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Encodes with the platform default charset through String.getBytes(), not the handler charset
     * that setAttachmentDataFromString and setSigningString use.
     */
    public void setContentString(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            // A null value throws NullPointerException here, after the document was fetched but
            // before setBytes runs. It is not wrapped.
            document.setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getContentFormat() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getFormat();
    }

    /**
     * The document charset is separate from the handler charset used by the attachment and signing
     * string methods.
     */
    public String getContentCharset() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getCharset();
    }

    /**
     * Writes the charset on the current header document only; documents installed later start from
     * their own constructor values.
     */
    public void setContentCharset(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setCharset(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getContentEncoding() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getEncoding();
    }

    public String getContentLocation() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getLocation();
    }

    public String getContentType() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getType();
    }

    public void setContentType(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getContentDisposition() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getDisposition();
    }

    public boolean isContentCompressed() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.isCompressed();
    }

    public String getContentHeader() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getHeader();
    }

    public String getContentSignature() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getSignature();
    }

    /**
     * Recipient is one of the few header document fields with a matching setter in this class.
     */
    public String getContentRecipient() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getRecipient();
    }

    public void setContentRecipient(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setRecipient(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the document's own getLength as an int; nothing here computes it from the byte
     * array.
     */
    public int getContentLength() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getLength();
    }

    public String getContentSubject() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getSubject();
    }

    public String getContentId() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getId();
    }

    /**
     * Returns the digest array from the document without cloning it here.
     */
    public byte[] getContentDigest() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getDigestBytes();
    }

    /**
     * Stores a clone of the digest, or null.
     */
    public void setContentDigest(byte[] value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setDigest((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Digest counterpart of setContentBytesRange, using the same StringUtil.copySlice slicing.
     */
    public void setContentDigestRange(byte[] value, int offset, int size) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setDigest(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Like setContentString, this uses the platform default charset, and a null value throws
     * NullPointerException unwrapped.
     */
    public void setContentDigestString(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setDigest(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the label from the current header document; setContentLabel writes it.
     */
    public String getContentLabel() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getLabel();
    }

    public void setContentLabel(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setLabel(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the integer kind that getKeyStoreTypeName turns into a name.
     */
    public int getKeyStoreType() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getKind();
    }

    /**
     * Maps the header document's kind to a fixed name. Codes 0 to 22 and 99 have names; any other
     * value throws ApiException, which leaves as ConnectionClosedException.
     */
    public String getKeyStoreTypeName() {
        try {
            String value = null;
            int type = getKeyStoreType();
            // Kind 4 gives "JKSFILE" and 99 gives "AUTO"; 23 to 98 and negative values reach the
            // default branch.
            switch (type) {
                case 0:
                    value = "USER";
                    break;

                case 1:
                    value = "MACHINE";
                    break;

                case 2:
                    value = "PFXFILE";
                    break;

                case 3:
                    value = "PFXBLOB";
                    break;

                case 4:
                    value = "JKSFILE";
                    break;

                case 5:
                    value = "JKSBLOB";
                    break;

                case 6:
                    value = "PEMKEY_FILE";
                    break;

                case 7:
                    value = "PEMKEY_BLOB";
                    break;

                case 8:
                    value = "PUBLIC_KEY_FILE";
                    break;

                case 9:
                    value = "PUBLIC_KEY_BLOB";
                    break;

                case 10:
                    value = "SSHPUBLIC_KEY_BLOB";
                    break;

                case 11:
                    value = "P7BFILE";
                    break;

                case 12:
                    value = "P7BBLOB";
                    break;

                case 13:
                    value = "SSHPUBLIC_KEY_FILE";
                    break;

                case 14:
                    value = "PPKFILE";
                    break;

                case 15:
                    value = "PPKBLOB";
                    break;

                case 16:
                    value = "XMLFILE";
                    break;

                case 17:
                    value = "XMLBLOB";
                    break;

                case 18:
                    value = "JWKFILE";
                    break;

                case 19:
                    value = "JWKBLOB";
                    break;

                case 20:
                    value = "SECURITY_KEY";
                    break;

                case 21:
                    value = "BCFKSFILE";
                    break;

                case 22:
                    value = "BCFKSBLOB";
                    break;

                case 99:
                    value = "AUTO";
                    break;

                default:
                    // Thrown inside the try, so the catch below wraps it the same way as a handler
                    // failure.
                    throw new ApiException("The Enum value '" + type + "' is invalid.");
            }
            return value;
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores any int without checking it. A code outside the named set is kept, and a later
     * getKeyStoreTypeName call then throws.
     */
    public void setKeyStoreType(int value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setKind(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getKeyStoreTypeName: "pfxblob" stores 3 and "Auto" stores 99.
     */
    public void setKeyStoreTypeName(String value) {
        try {
            // Null is rejected first, because equalsIgnoreCase is called on value and would
            // otherwise throw NullPointerException.
            if (value == null)
                throw new ApiException("The Enum string value can't be null.");
            // Names are tested in the order written, and the first match calls setKeyStoreType.
            // That method does its own wrapping, so its failures arrive as
            // ConnectionClosedException without passing through this catch.
            if (value.equalsIgnoreCase("USER"))
                setKeyStoreType(0);
            else
            if (value.equalsIgnoreCase("MACHINE"))
                setKeyStoreType(1);
            else
            if (value.equalsIgnoreCase("PFXFILE"))
                setKeyStoreType(2);
            else
            if (value.equalsIgnoreCase("PFXBLOB"))
                setKeyStoreType(3);
            else
            if (value.equalsIgnoreCase("JKSFILE"))
                setKeyStoreType(4);
            else
            if (value.equalsIgnoreCase("JKSBLOB"))
                setKeyStoreType(5);
            else
            if (value.equalsIgnoreCase("PEMKEY_FILE"))
                setKeyStoreType(6);
            else
            if (value.equalsIgnoreCase("PEMKEY_BLOB"))
                setKeyStoreType(7);
            else
            if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                setKeyStoreType(8);
            else
            if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                setKeyStoreType(9);
            else
            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                setKeyStoreType(10);
            else
            if (value.equalsIgnoreCase("P7BFILE"))
                setKeyStoreType(11);
            else
            if (value.equalsIgnoreCase("P7BBLOB"))
                setKeyStoreType(12);
            else
            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                setKeyStoreType(13);
            else
            if (value.equalsIgnoreCase("PPKFILE"))
                setKeyStoreType(14);
            else
            if (value.equalsIgnoreCase("PPKBLOB"))
                setKeyStoreType(15);
            else
            if (value.equalsIgnoreCase("XMLFILE"))
                setKeyStoreType(16);
            else
            if (value.equalsIgnoreCase("XMLBLOB"))
                setKeyStoreType(17);
            else
            if (value.equalsIgnoreCase("JWKFILE"))
                setKeyStoreType(18);
            else
            if (value.equalsIgnoreCase("JWKBLOB"))
                setKeyStoreType(19);
            else
            if (value.equalsIgnoreCase("SECURITY_KEY"))
                setKeyStoreType(20);
            else
            if (value.equalsIgnoreCase("BCFKSFILE"))
                setKeyStoreType(21);
            else
            if (value.equalsIgnoreCase("BCFKSBLOB"))
                setKeyStoreType(22);
            else
            if (value.equalsIgnoreCase("AUTO"))
                setKeyStoreType(99);

            else
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
        } catch (ApiException ex) {
            // Catches only the null-name and unknown-name ApiExceptions thrown directly in this
            // method.
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Note is a distinct document field from recipient, and has its own getter and setter pair.
     */
    public String getContentNote() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getNote();
    }

    public void setContentNote(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setNote(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * This class offers no setter for source, target, sender, receiver or revision. They are read
     * as the current header document holds them.
     */
    public String getContentSource() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getSource();
    }

    public String getContentTarget() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getTarget();
    }

    public String getContentSender() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getSender();
    }

    public String getContentReceiver() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getReceiver();
    }

    /**
     * Owner can be both read and written here, unlike the neighbouring source and target fields.
     */
    public String getContentOwner() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getOwner();
    }

    public void setContentOwner(String value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setOwner(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Version is an int on the document, read and written without range checks in this class.
     */
    public int getContentVersion() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getVersion();
    }

    public void setContentVersion(int value) {
        try {
            CertificateInfo document = client.getHeaderDocument();
            document.setVersion(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Revision is a string on the document, unlike the int version, and has no setter here.
     */
    public String getContentRevision() {
        CertificateInfo document;
        document = client.getHeaderDocument();
        return document.getRevision();
    }

    /**
     * Returns the session id, the property setDecodingName writes.
     */
    public String getTempPath() {
        return client.getSessionId();
    }

    /**
     * Writes the transaction type that getDecodingName returns.
     */
    public void setTempPath(String value) {
        try {
            client.setTransactionType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the sender partner id. The setter writes the sender code, which the constructor
     * initialised to "3DES".
     */
    public String getTempFolder() {
        return client.getSenderPartnerId();
    }

    public void setTempFolder(String value) {
        try {
            client.setSenderCode(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the handler's getAttachmentCount, which is separate from this class's
     * getAttachmentCount and its list size.
     */
    public int getEncryptionMode() {
        return client.getAttachmentCount();
    }

    /**
     * Names the encryption code: 0 gives "NO_ENCRYPTION", 1 "ENCRYPT_SERVICE_CONTENT" and 2
     * "ENCRYPT_PAYLOAD_CONTAINER". Any other value, such as 3, throws and is wrapped.
     */
    public String getEncryptionModeName() {
        try {
            String value = null;
            int mode = getEncryptionMode();
            switch (mode) {
                // The case labels compile because the constants are static final ints initialised
                // with literals, which makes them compile-time constants.
                case RosettaNetFacade.ENCRYPTION_NONE:
                    value = "NO_ENCRYPTION";
                    break;

                case RosettaNetFacade.ENCRYPTION_SERVICE_CONTENT:
                    value = "ENCRYPT_SERVICE_CONTENT";
                    break;

                case RosettaNetFacade.ENCRYPTION_PAYLOAD_CONTAINER:
                    value = "ENCRYPT_PAYLOAD_CONTAINER";
                    break;

                default:
                    throw new ApiException("The Enum value '" + mode + "' is invalid.");
            }
            return value;
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Passes the int to the handler's setRetryLimit without checking its range.
     * setEncryptionModeName only ever passes 0, 1 or 2.
     */
    public void setEncryptionMode(int value) {
        try {
            client.setRetryLimit(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Case-insensitive: "no_encryption" stores ENCRYPTION_NONE. A null or unknown name throws
     * ApiException, which is wrapped.
     */
    public void setEncryptionModeName(String value) {
        try {
            if (value == null)
                throw new ApiException("The Enum string value can't be null.");
            if (value.equalsIgnoreCase("NO_ENCRYPTION"))
                setEncryptionMode(RosettaNetFacade.ENCRYPTION_NONE);
            else
            if (value.equalsIgnoreCase("ENCRYPT_SERVICE_CONTENT"))
                setEncryptionMode(RosettaNetFacade.ENCRYPTION_SERVICE_CONTENT);
            else
            if (value.equalsIgnoreCase("ENCRYPT_PAYLOAD_CONTAINER"))
                setEncryptionMode(RosettaNetFacade.ENCRYPTION_PAYLOAD_CONTAINER);
            else
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the process code, the same property getLogFile reads and setLogFile writes.
     */
    public String getEncodingName() {
        return client.getProcessCode();
    }

    /**
     * Writes the secure flag string, which the constructor initialised to empty.
     */
    public void setEncodingName(String value) {
        try {
            client.setSecureFlag(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the transaction type that setTempPath writes.
     */
    public String getDecodingName() {
        return client.getTransactionType();
    }

    /**
     * Writes the session id, which getTempPath returns.
     */
    public void setDecodingName(String value) {
        try {
            client.setSessionId(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the message count, the same property setRunMode writes.
     */
    public int getRunMode() {
        return client.getMessageCount();
    }

    /**
     * Names the run code: 0 (RUN_TEST) gives "TEST" and 1 (RUN_PRODUCTION) gives "PRODUCTION". Any
     * other count throws and is wrapped.
     */
    public String getRunModeName() {
        try {
            String value = null;
            int mode = getRunMode();
            switch (mode) {
                case RosettaNetFacade.RUN_TEST:
                    value = "TEST";
                    break;

                case RosettaNetFacade.RUN_PRODUCTION:
                    value = "PRODUCTION";
                    break;

                default:
                    throw new ApiException("The Enum value '" + mode + "' is invalid.");
            }
            return value;
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores any int without a range check; only setRunModeName limits the input to 0 or 1.
     */
    public void setRunMode(int value) {
        try {
            client.setMessageCount(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * "production" in any letter case stores RUN_PRODUCTION. Null and unrecognised strings throw
     * ApiException, which is wrapped.
     */
    public void setRunModeName(String value) {
        try {
            if (value == null)
                throw new ApiException("The Enum string value can't be null.");
            if (value.equalsIgnoreCase("TEST"))
                setRunMode(RosettaNetFacade.RUN_TEST);
            else
            if (value.equalsIgnoreCase("PRODUCTION"))
                setRunMode(RosettaNetFacade.RUN_PRODUCTION);
            else
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Each log accessor pair reads and writes the same handler property; here both use the
     * transaction version.
     */
    public String getLogPath() {
        return client.getTransactionVersion();
    }

    public void setLogPath(String value) {
        try {
            client.setTransactionVersion(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Shares the process code with getEncodingName, so both report the value setLogFile stores.
     */
    public String getLogFile() {
        return client.getProcessCode();
    }

    public void setLogFile(String value) {
        try {
            client.setProcessCode(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Level, prefix and suffix use the message id, message timestamp and document type properties,
     * in that order.
     */
    public String getLogLevel() {
        return client.getMessageId();
    }

    public void setLogLevel(String value) {
        try {
            client.setMessageId(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getLogPrefix() {
        return client.getMessageTimestamp();
    }

    public void setLogPrefix(String value) {
        try {
            client.setMessageTimestamp(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getLogSuffix() {
        return client.getDocumentType();
    }

    public void setLogSuffix(String value) {
        try {
            client.setDocumentType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the content encoding that getStatus also reports.
     */
    public String getCacheDir() {
        return client.getContentEncoding();
    }

    public void setCacheDir(String value) {
        try {
            client.setContentEncoding(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The cache accessors from here to getCacheDirectory each pair a getter and setter on one
     * handler property, except isCacheEnabled and setCacheEnabled.
     */
    public String getCachePath() {
        return client.getDeliveryChannel();
    }

    public void setCachePath(String value) {
        try {
            client.setDeliveryChannel(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheName() {
        return client.getRetryCount();
    }

    public void setCacheName(String value) {
        try {
            client.setRetryCount(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheKey() {
        return client.getTimeout();
    }

    public void setCacheKey(String value) {
        try {
            client.setTimeout(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the reply-to property, which getDefaultName also returns.
     */
    public String getCacheValue() {
        return client.getReplyTo();
    }

    public void setCacheValue(String value) {
        try {
            client.setReplyTo(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheEntry() {
        return client.getZone();
    }

    public void setCacheEntry(String value) {
        try {
            client.setZone(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the acknowledged flag, which setSigningEnabled writes.
     */
    public boolean isCacheEnabled() {
        return client.isAcknowledged();
    }

    /**
     * Writes the normalize flag; isCacheEnabled does not read this flag.
     */
    public void setCacheEnabled(boolean value) {
        try {
            client.setNormalizeFlag(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheMode() {
        return client.getCorrelationId();
    }

    public void setCacheMode(String value) {
        try {
            client.setCorrelationId(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Timeout, limit, size, hits and misses use the source address, global process code, target
     * address, agent name and locale, in that order.
     */
    public String getCacheTimeout() {
        return client.getSourceAddress();
    }

    public void setCacheTimeout(String value) {
        try {
            client.setSourceAddress(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheLimit() {
        return client.getGlobalProcessCode();
    }

    public void setCacheLimit(String value) {
        try {
            client.setGlobalProcessCode(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheSize() {
        return client.getTargetAddress();
    }

    public void setCacheSize(String value) {
        try {
            client.setTargetAddress(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheHits() {
        return client.getAgentName();
    }

    public void setCacheHits(String value) {
        try {
            client.setAgentName(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getCacheMisses() {
        return client.getLocale();
    }

    public void setCacheMisses(String value) {
        try {
            client.setLocale(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the service code, the last of the properties the constructor reset to empty.
     */
    public String getCacheDirectory() {
        return client.getServiceCode();
    }

    public void setCacheDirectory(String value) {
        try {
            client.setServiceCode(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Removes by position from the handler's header list; indexes follow that list's order at the
     * time of the call.
     */
    public void removeHeader(int index) {
        client.getHeaderList().removeElementAt(index);
    }

    public void clearHeaders() {
        client.getHeaderList().clear();
    }

    /**
     * New entries are QualityOfServiceItem objects, while the name and value accessors below read
     * elements through a Header cast.
     */
    public void addHeader() {
        client.getHeaderList().add(new QualityOfServiceItem());
    }

    public void addHeader(String name, String value) {
        client.getHeaderList().add(new QualityOfServiceItem(name, value));
    }

    /**
     * Size of the handler's header list, which is separate from the transferred headers counted by
     * getSigningEntryCount.
     */
    public int getHeaderCount() {
        return client.getHeaderList().size();
    }

    /**
     * Elements are cast to Header, so an element of any other type throws ClassCastException,
     * which is not wrapped.
     */
    public String getHeaderName(int index) {
        Header header;
        header = (Header) client.getHeaderList().elementAt(index);
        return header.getName();
    }

    /**
     * Only the header's setName can raise ApiException; the list lookup and cast are outside that
     * concern.
     */
    public void setHeaderName(int index, String value) {
        try {
            Header header = (Header) client.getHeaderList().elementAt(index);
            header.setName(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getHeaderValue(int index) {
        Header header;
        header = (Header) client.getHeaderList().elementAt(index);
        return header.getValue();
    }

    /**
     * Replaces the value of an existing header in place; use addHeader(name, value) to append a
     * new one.
     */
    public void setHeaderValue(int index, String value) {
        try {
            Header header = (Header) client.getHeaderList().elementAt(index);
            header.setValue(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The trailer methods act on the handler's signature document, following the same scheme as
     * the payload methods on the header document.
     */
    public void clearTrailer() {
        try {
            client.setSignatureDocument((CertificateInfo) null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Installs a new empty CertificateInfo as the signature document, discarding the fields of the
     * previous one.
     */
    public void resetTrailer() {
        try {
            client.setSignatureDocument(new CertificateInfo());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Builds a new signature document from one string.
     */
    public void setTrailerText(String value) {
        try {
            client.setSignatureDocument(new CertificateInfo(value));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clones the bytes, or passes null through, before building the signature document.
     */
    public void setTrailerBytes(byte[] value) {
        try {
            client.setSignatureDocument(new CertificateInfo((value != null) ? value.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Each setTrailerEntry overload replaces the whole signature document, with the constructor
     * chosen by argument types and every byte array cloned first.
     */
    public void setTrailerEntry(int kind, String url, String locationRef, String signature) {
        try {
            client.setSignatureDocument(new CertificateInfo(
                    kind, url, locationRef, signature));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setTrailerEntry(int kind, String url, String locationRef, String signature, String disposition) {
        try {
            client.setSignatureDocument(new CertificateInfo(
                    kind, url, locationRef, signature, disposition));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The byte array comes last here and second in the next overload, so argument order selects
     * the constructor.
     */
    public void setTrailerEntry(int kind, String url, String locationRef, byte[] bytes) {
        try {
            client.setSignatureDocument(new CertificateInfo(
                    kind, url, locationRef, (bytes != null) ? bytes.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setTrailerEntry(int kind, byte[] bytes, String url, String locationRef) {
        try {
            client.setSignatureDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, locationRef));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setTrailerEntry(int kind, byte[] bytes, String url, String locationRef, String signature) {
        try {
            client.setSignatureDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, locationRef, signature));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clones the data and certificate arrays separately; either may be null.
     */
    public void setTrailerEntry(int kind, byte[] bytes, String url, byte[] certificate) {
        try {
            client.setSignatureDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, (certificate != null) ? certificate.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the signature document's url field under the name "id".
     */
    public String getSignatureId() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getUrl();
    }

    /**
     * Returns the document's bytes without cloning them here.
     */
    public byte[] getSignatureBytes() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getBytes();
    }

    /**
     * Changes the existing signature document through setBytes instead of replacing it.
     */
    public void setSignatureBytes(byte[] value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setBytes((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores the StringUtil.copySlice selection of value into the signature document.
     */
    public void setSignatureBytesRange(byte[] value, int offset, int size) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setBytes(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setSignatureString(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            // Uses the platform default charset. A null value throws NullPointerException, which
            // is not wrapped.
            document.setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getSignatureFormat() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getFormat();
    }

    /**
     * Reads the signature document's own charset, which is separate from the handler charset.
     */
    public String getSignatureCharset() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getCharset();
    }

    public void setSignatureCharset(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setCharset(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getSignatureEncoding() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getEncoding();
    }

    public String getSignatureLocation() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getLocation();
    }

    public String getSignatureType() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getType();
    }

    public void setSignatureType(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getSignatureDisposition() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getDisposition();
    }

    public boolean isSignatureCompressed() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.isCompressed();
    }

    public String getSignatureHeader() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getHeader();
    }

    /**
     * Returns the document's signature field under the name "certificate".
     */
    public String getSignatureCertificate() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getSignature();
    }

    /**
     * Reads the recipient field, not the note field that getSignatureNoteText returns.
     */
    public String getSignatureNote() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getRecipient();
    }

    public void setSignatureNote(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setRecipient(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The length comes from the signature document's getLength, not from this class.
     */
    public int getSignatureLength() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getLength();
    }

    public String getSignatureSubject() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getSubject();
    }

    public String getSignatureKeyId() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getId();
    }

    /**
     * Returns the digest array without cloning it here.
     */
    public byte[] getSignatureDigest() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getDigestBytes();
    }

    /**
     * Stores a clone of the digest, or null.
     */
    public void setSignatureDigest(byte[] value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setDigest((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setSignatureDigestRange(byte[] value, int offset, int size) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setDigest(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Encodes with the platform default charset; a null value fails with NullPointerException,
     * which is not wrapped.
     */
    public void setSignatureDigestString(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setDigest(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getSignatureLabel() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getLabel();
    }

    public void setSignatureLabel(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setLabel(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the signature document's kind, the code that getSignatureModeName names.
     */
    public int getSignatureMode() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getKind();
    }

    /**
     * Uses the same code-to-name table as getKeyStoreTypeName, applied to the signature document's
     * kind.
     */
    public String getSignatureModeName() {
        try {
            String value = null;
            int mode = getSignatureMode();
            // Kind 13 gives "SSHPUBLIC_KEY_FILE" and 99 gives "AUTO"; unlisted codes throw and are
            // wrapped.
            switch (mode) {
                case 0:
                    value = "USER";
                    break;

                case 1:
                    value = "MACHINE";
                    break;

                case 2:
                    value = "PFXFILE";
                    break;

                case 3:
                    value = "PFXBLOB";
                    break;

                case 4:
                    value = "JKSFILE";
                    break;

                case 5:
                    value = "JKSBLOB";
                    break;

                case 6:
                    value = "PEMKEY_FILE";
                    break;

                case 7:
                    value = "PEMKEY_BLOB";
                    break;

                case 8:
                    value = "PUBLIC_KEY_FILE";
                    break;

                case 9:
                    value = "PUBLIC_KEY_BLOB";
                    break;

                case 10:
                    value = "SSHPUBLIC_KEY_BLOB";
                    break;

                case 11:
                    value = "P7BFILE";
                    break;

                case 12:
                    value = "P7BBLOB";
                    break;

                case 13:
                    value = "SSHPUBLIC_KEY_FILE";
                    break;

                case 14:
                    value = "PPKFILE";
                    break;

                case 15:
                    value = "PPKBLOB";
                    break;

                case 16:
                    value = "XMLFILE";
                    break;

                case 17:
                    value = "XMLBLOB";
                    break;

                case 18:
                    value = "JWKFILE";
                    break;

                case 19:
                    value = "JWKBLOB";
                    break;

                case 20:
                    value = "SECURITY_KEY";
                    break;

                case 21:
                    value = "BCFKSFILE";
                    break;

                case 22:
                    value = "BCFKSBLOB";
                    break;

                case 99:
                    value = "AUTO";
                    break;

                default:
                    throw new ApiException("The Enum value '" + mode + "' is invalid.");
            }
            return value;
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores any int as the signature document's kind without checking it.
     */
    public void setSignatureMode(int value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setKind(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Same case-insensitive name list as setKeyStoreTypeName, writing the signature document's
     * kind instead; "jwkblob" stores 19.
     */
    public void setSignatureModeName(String value) {
        try {
            if (value == null)
                throw new ApiException("The Enum string value can't be null.");
            // Null is rejected before any equalsIgnoreCase call, so the comparisons never
            // dereference null.
            if (value.equalsIgnoreCase("USER"))
                setSignatureMode(0);
            else
            if (value.equalsIgnoreCase("MACHINE"))
                setSignatureMode(1);
            else
            if (value.equalsIgnoreCase("PFXFILE"))
                setSignatureMode(2);
            else
            if (value.equalsIgnoreCase("PFXBLOB"))
                setSignatureMode(3);
            else
            if (value.equalsIgnoreCase("JKSFILE"))
                setSignatureMode(4);
            else
            if (value.equalsIgnoreCase("JKSBLOB"))
                setSignatureMode(5);
            else
            if (value.equalsIgnoreCase("PEMKEY_FILE"))
                setSignatureMode(6);
            else
            if (value.equalsIgnoreCase("PEMKEY_BLOB"))
                setSignatureMode(7);
            else
            if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                setSignatureMode(8);
            else
            if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                setSignatureMode(9);
            else
            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                setSignatureMode(10);
            else
            if (value.equalsIgnoreCase("P7BFILE"))
                setSignatureMode(11);
            else
            if (value.equalsIgnoreCase("P7BBLOB"))
                setSignatureMode(12);
            else
            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                setSignatureMode(13);
            else
            if (value.equalsIgnoreCase("PPKFILE"))
                setSignatureMode(14);
            else
            if (value.equalsIgnoreCase("PPKBLOB"))
                setSignatureMode(15);
            else
            if (value.equalsIgnoreCase("XMLFILE"))
                setSignatureMode(16);
            else
            if (value.equalsIgnoreCase("XMLBLOB"))
                setSignatureMode(17);
            else
            if (value.equalsIgnoreCase("JWKFILE"))
                setSignatureMode(18);
            else
            if (value.equalsIgnoreCase("JWKBLOB"))
                setSignatureMode(19);
            else
            if (value.equalsIgnoreCase("SECURITY_KEY"))
                setSignatureMode(20);
            else
            if (value.equalsIgnoreCase("BCFKSFILE"))
                setSignatureMode(21);
            else
            if (value.equalsIgnoreCase("BCFKSBLOB"))
                setSignatureMode(22);
            else
            if (value.equalsIgnoreCase("AUTO"))
                setSignatureMode(99);

            else
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
        } catch (ApiException ex) {
            // Only the null-name and unknown-name ApiExceptions thrown in this method reach this
            // catch.
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the note field, which is separate from the recipient field that getSignatureNote
     * returns.
     */
    public String getSignatureNoteText() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getNote();
    }

    public void setSignatureNoteText(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setNote(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * This class has no setter for the signature document's source, target, sender, receiver or
     * revision.
     */
    public String getSignatureSource() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getSource();
    }

    public String getSignatureTarget() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getTarget();
    }

    public String getSignatureSender() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getSender();
    }

    public String getSignatureReceiver() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getReceiver();
    }

    public String getSignatureOwner() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getOwner();
    }

    /**
     * Writes the signature document's owner, which getSignatureOwner reads back from the same
     * document.
     */
    public void setSignatureOwner(String value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setOwner(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the signature document's version as an int; setSignatureVersion writes it without
     * range checks.
     */
    public int getSignatureVersion() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getVersion();
    }

    public void setSignatureVersion(int value) {
        try {
            CertificateInfo document = client.getSignatureDocument();
            document.setVersion(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getSignatureRevision() {
        CertificateInfo document;
        document = client.getSignatureDocument();
        return document.getRevision();
    }

    /**
     * Reads the signature-required flag, which setStrictMode writes.
     */
    public boolean isSigningEnabled() {
        return client.isSignatureRequired();
    }

    /**
     * Writes the acknowledged flag, which isCacheEnabled reads.
     */
    public void setSigningEnabled(boolean value) {
        try {
            client.setAcknowledged(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the handler's transferred data as given, without a copy. The constructor set it to
     * an empty array.
     */
    public byte[] getSigningData() {
        return client.getTransferredData();
    }

    public void setSigningData(byte[] value) {
        try {
            // Cloned so the stored data does not change when the caller later reuses its array.
            client.setTransferredData((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores the StringUtil.copySlice selection of value as the transferred data.
     */
    public void setSigningDataRange(byte[] value, int offset, int size) {
        try {
            client.setTransferredData(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Encodes with the handler charset through StringUtil.getBytesCharset, the same conversion
     * setAttachmentDataFromString uses.
     */
    public void setSigningString(String value) {
        try {
            client.setTransferredData(StringUtil.getBytesCharset(value, client.getCharsetName()));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The signing entries are the handler's transferred headers; indexes follow that list's order
     * at the time of the call.
     */
    public void removeSigningEntry(int index) {
        client.getTransferredHeaders().removeElementAt(index);
    }

    public void clearSigningEntries() {
        client.getTransferredHeaders().clear();
    }

    /**
     * New entries are MessageHeader objects, and the accessors below cast elements back to
     * MessageHeader.
     */
    public void addSigningEntry() {
        client.getTransferredHeaders().add(new MessageHeader());
    }

    public void addSigningEntry(String name, String value) {
        client.getTransferredHeaders().add(new MessageHeader(name, value));
    }

    /**
     * Size of the transferred header list, which is separate from the header list counted by
     * getHeaderCount.
     */
    public int getSigningEntryCount() {
        return client.getTransferredHeaders().size();
    }

    /**
     * The cast throws ClassCastException for an element that is not a MessageHeader; this is not
     * wrapped.
     */
    public String getSigningEntryName(int index) {
        MessageHeader header;
        header = (MessageHeader) client.getTransferredHeaders().elementAt(index);
        return header.getName();
    }

    public void setSigningEntryName(int index, String value) {
        try {
            MessageHeader header = (MessageHeader) client.getTransferredHeaders().elementAt(index);
            header.setName(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The entry value is the MessageHeader's text field.
     */
    public String getSigningEntryValue(int index) {
        MessageHeader header;
        header = (MessageHeader) client.getTransferredHeaders().elementAt(index);
        return header.getText();
    }

    /**
     * Only setText can raise the ApiException handled here.
     */
    public void setSigningEntryValue(int index, String value) {
        try {
            MessageHeader header = (MessageHeader) client.getTransferredHeaders().elementAt(index);
            header.setText(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the header lines string, which the constructor initialised to empty.
     */
    public String getSecurityLevel() {
        return client.getHeaderLines();
    }

    public void setSecurityLevel(String value) {
        try {
            client.setHeaderLines(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the handler's response mode. This class has no setter for it.
     */
    public int getAsyncMode() {
        return client.getResponseMode();
    }

    /**
     * 0 (MODE_SYNC) gives "SYNC" and 1 (MODE_ASYNC) gives "ASYNC"; any other value throws and is
     * wrapped.
     */
    public String getAsyncModeName() {
        try {
            String value = null;
            int mode = getAsyncMode();
            switch (mode) {
                case RosettaNetFacade.MODE_SYNC:
                    value = "SYNC";
                    break;

                case RosettaNetFacade.MODE_ASYNC:
                    value = "ASYNC";
                    break;

                default:
                    throw new ApiException("The Enum value '" + mode + "' is invalid.");
            }
            return value;
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the handler's version code and has no setter here.
     */
    public int getRetryCount() {
        return client.getRnVersion();
    }

    /**
     * The codes are offset by one from their names: VERSION_1 is 0 and gives "1", VERSION_2 is 1
     * and gives "2", and code 2 throws.
     */
    public String getRetryCountName() {
        try {
            String value = null;
            int version = getRetryCount();
            switch (version) {
                case RosettaNetFacade.VERSION_1:
                    value = "1";
                    break;

                case RosettaNetFacade.VERSION_2:
                    value = "2";
                    break;

                default:
                    throw new ApiException("The Enum value '" + version + "' is invalid.");
            }
            return value;
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the handler's secure flag; setStrictMode writes the signature-required flag instead.
     */
    public boolean isStrictMode() {
        return client.isSecure();
    }

    /**
     * The flag written here is the one isSigningEnabled returns.
     */
    public void setStrictMode(boolean value) {
        try {
            client.setSignatureRequired(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the content type; setVerifyKey writes the partner role.
     */
    public String getVerifyKey() {
        return client.getContentType();
    }

    public void setVerifyKey(String value) {
        try {
            client.setPartnerRole(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the error code, which setDefaultName writes.
     */
    public String getProxyHost() {
        return client.getErrorCode();
    }

    /**
     * The charset written here is what getPassword returns. It is not the name used by the string
     * conversions, which read getCharsetName.
     */
    public void setProxyHost(String value) {
        try {
            client.setCharset(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the request URI that setKeyName stores; setProxyUser writes the host name.
     */
    public String getProxyUser() {
        return client.getRequestUri();
    }

    public void setProxyUser(String value) {
        try {
            client.setHostName(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the compressed flag, which setProxyEnabled writes, so these two round-trip.
     */
    public boolean isProxyEnabled() {
        return client.isCompressed();
    }

    public void setProxyEnabled(boolean value) {
        try {
            client.setCompressed(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the request method that setSubject stores; setProxyPassword writes the port.
     */
    public String getProxyPassword() {
        return client.getRequestMethod();
    }

    public void setProxyPassword(String value) {
        try {
            client.setPort(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The envelope methods act on the handler's payload document, following the same scheme as the
     * payload and trailer methods.
     */
    public void clearEnvelope() {
        try {
            client.setPayloadDocument((CertificateInfo) null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Installs a new empty CertificateInfo as the payload document.
     */
    public void setEmptyEnvelope() {
        try {
            client.setPayloadDocument(new CertificateInfo());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Builds the payload document from one string.
     */
    public void setEnvelopeText(String value) {
        try {
            client.setPayloadDocument(new CertificateInfo(value));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clones the bytes, or passes null through, before building the payload document.
     */
    public void setEnvelopeBytes(byte[] value) {
        try {
            client.setPayloadDocument(new CertificateInfo((value != null) ? value.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Each setEnvelopeEntry overload replaces the whole payload document, with the constructor
     * chosen by argument types and byte arrays cloned first.
     */
    public void setEnvelopeEntry(int kind, String url, String locationRef, String signature) {
        try {
            client.setPayloadDocument(new CertificateInfo(
                    kind, url, locationRef, signature));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setEnvelopeEntry(int kind, String url, String locationRef, String signature, String disposition) {
        try {
            client.setPayloadDocument(new CertificateInfo(
                    kind, url, locationRef, signature, disposition));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The byte array comes last here and second in the next overload, so argument order picks the
     * constructor.
     */
    public void setEnvelopeEntry(int kind, String url, String locationRef, byte[] bytes) {
        try {
            client.setPayloadDocument(new CertificateInfo(
                    kind, url, locationRef, (bytes != null) ? bytes.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setEnvelopeEntry(int kind, byte[] bytes, String url, String locationRef) {
        try {
            client.setPayloadDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, locationRef));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setEnvelopeEntry(int kind, byte[] bytes, String url, String locationRef, String signature) {
        try {
            client.setPayloadDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, locationRef, signature));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Clones the data and certificate arrays separately; either may be null.
     */
    public void setEnvelopeEntry(int kind, byte[] bytes, String url, byte[] certificate) {
        try {
            client.setPayloadDocument(new CertificateInfo(
                    kind, (bytes != null) ? bytes.clone() : null, url, (certificate != null) ? certificate.clone() : null));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Returns the payload document's url field under the name "id".
     */
    public String getEnvelopeId() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getUrl();
    }

    /**
     * Returns the payload bytes without cloning them here.
     */
    public byte[] getEnvelopeBytes() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getBytes();
    }

    /**
     * Changes the existing payload document through setBytes, unlike setEnvelopeBytes, which
     * builds a new document.
     */
    public void setEnvelopeBytesValue(byte[] value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setBytes((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores the StringUtil.copySlice selection of value into the payload document.
     */
    public void setEnvelopeBytesRange(byte[] value, int offset, int size) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setBytes(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setEnvelopeString(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            // Uses the platform default charset. A null value throws NullPointerException, which
            // is not wrapped.
            document.setBytes(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getEnvelopeFormat() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getFormat();
    }

    /**
     * Reads the payload document's own charset, which is separate from the handler charset.
     */
    public String getEnvelopeCharset() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getCharset();
    }

    public void setEnvelopeCharset(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setCharset(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getEnvelopeEncoding() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getEncoding();
    }

    public String getEnvelopeLocation() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getLocation();
    }

    public String getEnvelopeType() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getType();
    }

    public void setEnvelopeType(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getEnvelopeDisposition() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getDisposition();
    }

    public boolean isEnvelopeCompressed() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.isCompressed();
    }

    public String getEnvelopeHeader() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getHeader();
    }

    /**
     * Returns the document's signature field under the name "certificate".
     */
    public String getEnvelopeCertificate() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getSignature();
    }

    /**
     * Reads the recipient field, whereas getEnvelopeNoteText reads the note field.
     */
    public String getEnvelopeNote() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getRecipient();
    }

    public void setEnvelopeNote(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setRecipient(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * The length comes from the payload document's getLength.
     */
    public int getEnvelopeLength() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getLength();
    }

    public String getEnvelopeSubject() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getSubject();
    }

    public String getEnvelopeKeyId() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getId();
    }

    /**
     * Returns the digest array without cloning it here.
     */
    public byte[] getEnvelopeDigest() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getDigestBytes();
    }

    /**
     * Stores a clone of the digest, or null.
     */
    public void setEnvelopeDigest(byte[] value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setDigest((value != null) ? value.clone() : null);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public void setEnvelopeDigestRange(byte[] value, int offset, int size) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setDigest(StringUtil.copySlice(
                    value, offset, size));
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Encodes with the platform default charset; a null value throws NullPointerException, which
     * is not wrapped.
     */
    public void setEnvelopeDigestString(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setDigest(value.getBytes());
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getEnvelopeLabel() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getLabel();
    }

    public void setEnvelopeLabel(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setLabel(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the payload document's kind, the code that getEnvelopeModeName names.
     */
    public int getEnvelopeMode() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getKind();
    }

    /**
     * Same code-to-name table as the key store and signature versions, applied to the payload
     * document.
     */
    public String getEnvelopeModeName() {
        try {
            String value = null;
            int mode = getEnvelopeMode();
            // Kind 2 gives "PFXFILE" and 99 gives "AUTO"; anything unlisted throws and is wrapped.
            switch (mode) {
                case 0:
                    value = "USER";
                    break;

                case 1:
                    value = "MACHINE";
                    break;

                case 2:
                    value = "PFXFILE";
                    break;

                case 3:
                    value = "PFXBLOB";
                    break;

                case 4:
                    value = "JKSFILE";
                    break;

                case 5:
                    value = "JKSBLOB";
                    break;

                case 6:
                    value = "PEMKEY_FILE";
                    break;

                case 7:
                    value = "PEMKEY_BLOB";
                    break;

                case 8:
                    value = "PUBLIC_KEY_FILE";
                    break;

                case 9:
                    value = "PUBLIC_KEY_BLOB";
                    break;

                case 10:
                    value = "SSHPUBLIC_KEY_BLOB";
                    break;

                case 11:
                    value = "P7BFILE";
                    break;

                case 12:
                    value = "P7BBLOB";
                    break;

                case 13:
                    value = "SSHPUBLIC_KEY_FILE";
                    break;

                case 14:
                    value = "PPKFILE";
                    break;

                case 15:
                    value = "PPKBLOB";
                    break;

                case 16:
                    value = "XMLFILE";
                    break;

                case 17:
                    value = "XMLBLOB";
                    break;

                case 18:
                    value = "JWKFILE";
                    break;

                case 19:
                    value = "JWKBLOB";
                    break;

                case 20:
                    value = "SECURITY_KEY";
                    break;

                case 21:
                    value = "BCFKSFILE";
                    break;

                case 22:
                    value = "BCFKSBLOB";
                    break;

                case 99:
                    value = "AUTO";
                    break;

                default:
                    throw new ApiException("The Enum value '" + mode + "' is invalid.");
            }
            return value;
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Stores any int as the payload document's kind without checking it.
     */
    public void setEnvelopeMode(int value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setKind(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getEnvelopeModeName: "security_key" stores 20, and null or
     * unknown names throw.
     */
    public void setEnvelopeModeName(String value) {
        try {
            if (value == null)
                throw new ApiException("The Enum string value can't be null.");
            if (value.equalsIgnoreCase("USER"))
                setEnvelopeMode(0);
            else
            if (value.equalsIgnoreCase("MACHINE"))
                setEnvelopeMode(1);
            else
            if (value.equalsIgnoreCase("PFXFILE"))
                setEnvelopeMode(2);
            else
            if (value.equalsIgnoreCase("PFXBLOB"))
                setEnvelopeMode(3);
            else
            if (value.equalsIgnoreCase("JKSFILE"))
                setEnvelopeMode(4);
            else
            if (value.equalsIgnoreCase("JKSBLOB"))
                setEnvelopeMode(5);
            else
            if (value.equalsIgnoreCase("PEMKEY_FILE"))
                setEnvelopeMode(6);
            else
            if (value.equalsIgnoreCase("PEMKEY_BLOB"))
                setEnvelopeMode(7);
            else
            if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                setEnvelopeMode(8);
            else
            if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                setEnvelopeMode(9);
            else
            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                setEnvelopeMode(10);
            else
            if (value.equalsIgnoreCase("P7BFILE"))
                setEnvelopeMode(11);
            else
            if (value.equalsIgnoreCase("P7BBLOB"))
                setEnvelopeMode(12);
            else
            if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                setEnvelopeMode(13);
            else
            if (value.equalsIgnoreCase("PPKFILE"))
                setEnvelopeMode(14);
            else
            if (value.equalsIgnoreCase("PPKBLOB"))
                setEnvelopeMode(15);
            else
            if (value.equalsIgnoreCase("XMLFILE"))
                setEnvelopeMode(16);
            else
            if (value.equalsIgnoreCase("XMLBLOB"))
                setEnvelopeMode(17);
            else
            if (value.equalsIgnoreCase("JWKFILE"))
                setEnvelopeMode(18);
            else
            if (value.equalsIgnoreCase("JWKBLOB"))
                setEnvelopeMode(19);
            else
            if (value.equalsIgnoreCase("SECURITY_KEY"))
                setEnvelopeMode(20);
            else
            if (value.equalsIgnoreCase("BCFKSFILE"))
                setEnvelopeMode(21);
            else
            if (value.equalsIgnoreCase("BCFKSBLOB"))
                setEnvelopeMode(22);
            else
            if (value.equalsIgnoreCase("AUTO"))
                setEnvelopeMode(99);

            else
                throw new ApiException("The Enum string value '" + value + "' is invalid.");
        } catch (ApiException ex) {
            // Sees only the null-name and unknown-name ApiExceptions thrown in this method;
            // setEnvelopeMode wraps its own.
            throw new ConnectionClosedException(ex);
        }
    }

    public String getEnvelopeNoteText() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getNote();
    }

    public void setEnvelopeNoteText(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setNote(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * This class has no setter for the payload document's source, target, sender, receiver or
     * revision.
     */
    public String getEnvelopeSource() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getSource();
    }

    public String getEnvelopeTarget() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getTarget();
    }

    public String getEnvelopeSender() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getSender();
    }

    public String getEnvelopeReceiver() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getReceiver();
    }

    /**
     * Reads the payload document's owner, which setEnvelopeOwner writes on the same document.
     */
    public String getEnvelopeOwner() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getOwner();
    }

    public void setEnvelopeOwner(String value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setOwner(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the payload document's version as an int; setEnvelopeVersion writes it without range
     * checks.
     */
    public int getEnvelopeVersion() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getVersion();
    }

    public void setEnvelopeVersion(int value) {
        try {
            CertificateInfo document = client.getPayloadDocument();
            document.setVersion(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getEnvelopeRevision() {
        CertificateInfo document;
        document = client.getPayloadDocument();
        return document.getRevision();
    }

    /**
     * Path, folder and value each read and write one handler property: the from-partner type,
     * to-partner type and priority.
     */
    public String getDefaultPath() {
        return client.getFromPartnerType();
    }

    public void setDefaultPath(String value) {
        try {
            client.setFromPartnerType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getDefaultFolder() {
        return client.getToPartnerType();
    }

    public void setDefaultFolder(String value) {
        try {
            client.setToPartnerType(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Reads the reply-to property, the same one getCacheValue returns.
     */
    public String getDefaultName() {
        return client.getReplyTo();
    }

    /**
     * Writes the error code, which getProxyHost reads.
     */
    public void setDefaultName(String value) {
        try {
            client.setErrorCode(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    public String getDefaultValue() {
        return client.getPriority();
    }

    public void setDefaultValue(String value) {
        try {
            client.setPriority(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Does the same lookup as getRequestHeader, through getHeaderFromRequest.
     */
    public String getDefaultEntry(String name) {
        try {
            return client.getHeaderFromRequest(name);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Delegates to the handler's resetState; the listener and this object's fields are left
     * unchanged.
     */
    public void resetDefaults() {
        try {
            client.resetState();
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Delegates to the handler's processSoapRequest, with failures wrapped as
     * ConnectionClosedException.
     */
    public void applyDefaults() {
        try {
            client.processSoapRequest();
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Passes the servlet request to the handler's readRequest; this class keeps no reference to
     * it.
     */
    public void setRequest(HttpServletRequest value) {
        try {
            client.readRequest(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Looks a header up by name through the handler's getHeaderFromRequest, with failures wrapped.
     */
    public String getRequestHeader(String name) {
        try {
            return client.getHeaderFromRequest(name);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Delegates to the handler's processHttpRequestHeaders.
     */
    public void clearRequest() {
        try {
            client.processHttpRequestHeaders();
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Passes the servlet response to the handler's writeResponse.
     */
    public void setResponse(HttpServletResponse value) {
        try {
            client.writeResponse(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Passes the stream to the handler's readStream; this class does not close it.
     */
    public void setInputStream(InputStream value) {
        try {
            client.readStream(value);
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }
    }

    /**
     * Releases the handler and wraps any ApiException. The field is not cleared afterwards, so a
     * second close calls release again.
     */
    public void close() {
        try {
            // The null check covers a facade whose handler reference is null.
            if (this.client != null) {
                this.client.release();
            }
        } catch (ApiException ex) {
            throw new ConnectionClosedException(ex);
        }

    }

    /**
     * No encryption.
     */
    public final static int ENCRYPTION_NONE = 0;
    /**
     * Encryption of the service content only.
     */
    public final static int ENCRYPTION_SERVICE_CONTENT = 1;
    /**
     * Encryption of the payload container.
     */
    public final static int ENCRYPTION_PAYLOAD_CONTAINER = 2;
    /**
     * Synchronous messaging.
     */
    public final static int MODE_SYNC = 0;
    /**
     * Asynchronous messaging.
     */
    public final static int MODE_ASYNC = 1;
    /**
     * Test mode.
     */
    public final static int RUN_TEST = 0;
    /**
     * Production mode.
     */
    public final static int RUN_PRODUCTION = 1;
    /**
     * Version "1".
     */
    public final static int VERSION_1 = 0;
    /**
     * Version "2".
     */
    public final static int VERSION_2 = 1;
}
