/*
 * Presents one As3Connection as a flat API: apart from setHandler and the event callbacks, each
 * method reaches into the engine or into one of its sub-objects. These are the attachment and
 * header lists, five CertificateHolder slots, the envelope data, a MIME part and the
 * getMessageDigest object. Most setters and actions rethrow SqlException wrapped in
 * WrappedDriverException. The holder slots share one accessor shape, which includes an int mode
 * code translated to and from names such as 2 and "PFXFILE" or 99 and "AUTO". Engine callbacks
 * arrive through the ProtocolListener methods at the end and reach the ProtocolEventHandler only
 * while one is set.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Implements ProtocolListener because the constructor registers this very instance as the engine's
 * listener, so engine events come back through the override methods at the bottom of the class.
 */
public class As3Facade implements ProtocolListener {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
/**
 * The one connection behind every accessor; it is assigned only in the three-argument constructor,
 * so all getters and setters of one facade act on the same engine.
 */
private As3Connection engine = null;
    public static final int PROTOCOL_NONE = 0;
    public static final int PROTOCOL_FIRST = 1;
    public static final int PROTOCOL_SECOND = 2;
    public static final int PROTOCOL_THIRD = 3;
/**
 * Target for forwarded events; while it is null, every callback below returns without doing
 * anything, and setHandler can replace it at any time.
 */
private ProtocolEventHandler handler = null;

    /**
     * Builds a facade with no event handler by chaining to the one-argument constructor, which
     * chains again, so all setup runs in the three-argument form.
     */
    public As3Facade() {
        this(null);
    }

    /**
     * Keeps the given handler and passes a null owner, which the three-argument constructor turns
     * into this facade.
     */
    public As3Facade(ProtocolEventHandler proocolEventHandler) {
        this(proocolEventHandler, null);
    }
    
    /**
     * Creates the engine and loads its starting values; the handler is stored first, so it is in
     * place before any engine code runs.
     */
    public As3Facade(ProtocolEventHandler proocolEventHandler, Object owner) {
        this.handler = proocolEventHandler;
        try {
            // The first argument is the listener and the second the owner; with a null owner the
            // facade is passed in both places, e.g. new As3Facade(h) hands the engine this, this.
            this.engine = new As3Connection(this, owner == null ? this : owner);
            // The flag is true only while the default setters below run, letting the engine see
            // these calls as default loading rather than as later caller changes through the
            // facade.
            this.engine.loadingDefaults = true;
            this.engine.setEnabled(false);
            // Defaults applied here: enabled false, sender "1.0", empty name, note, password, URL,
            // token and default charset, passive mode true, a zero-length byte array, retry count
            // 3, block size 60 and an empty user name.
            this.engine.setSender("1.0");
            this.engine.setConnectionName("");
            this.engine.setConnectionNote("");
            this.engine.setPassiveMode(true);
            this.engine.setPassword("");
            this.engine.setUrl("");
            this.engine.setConnectionToken("");
            this.engine.setConnectionBytes(new byte[0]);
            this.engine.setDefaultCharset("");
            // Retry count 3 is the value setCompressionValue later overwrites through the same
            // engine setter.
            this.engine.setRetryCount(3);
            // Block size 60 is the value setCharsetValue later overwrites through the same engine
            // setter.
            this.engine.setBlockSize(60);
            this.engine.setUserName("");
        } catch (SqlException ex) {
        }
        // Sits after the try, so the flag is lowered even when a default setter throws; that
        // SqlException is swallowed and the facade keeps whichever defaults were applied before
        // the failure.
        this.engine.loadingDefaults = false;
    }
    
    /**
     * Each callback reads this field when it fires, so a new handler receives events from the next
     * callback on; passing null stops forwarding.
     */
    public void setHandler(ProtocolEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Returns engine.getFrom() unchanged.
     */
    public String getSender() {
        return this.engine.getFrom();
    }

    /**
     * Returns engine.getTo() unchanged.
     */
    public String getRecipient() {
        return this.engine.getTo();
    }

    /**
     * Returns engine.getSubject() unchanged.
     */
    public String getSubject() {
        return this.engine.getSubject();
    }

    /**
     * Returns engine.getSender(), the same engine value that setSender writes and that the
     * constructor starts at "1.0".
     */
    public String getBody() {
        return this.engine.getSender();
    }

    /**
     * Wraps any SqlException in WrappedDriverException; the wrapper has to be unchecked because
     * this method declares no throws clause, and the same pattern recurs in every wrapping method
     * below.
     */
    public void setSender(String sender) {
        try {
            this.engine.setSender(sender);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Size of the engine's attachment list; the indexed attachment methods below accept indexes 0
     * to this count minus 1.
     */
    public int getAttachmentCount() {
        return this.engine.getAttachments().size();
    }

    /**
     * Each indexed attachment method fetches the element with elementAt and casts it to
     * Attachment; a bad index or a non-Attachment element fails there and is not wrapped.
     */
    public String getAttachmentName(int index) {
        return ((Attachment) this.engine.getAttachments().elementAt(index)).getName();
    }

    /**
     * Renames the attachment in place; only a SqlException from setName is wrapped, while index
     * and cast failures pass straight through.
     */
    public void setAttachmentName(int index, String newValue) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index)).setName(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns whatever getData yields; this method adds no copy, unlike setAttachmentData, which
     * clones its input.
     */
    public byte[] getAttachmentData(int index) {
        return ((Attachment) this.engine.getAttachments().elementAt(index)).getData();
    }

    /**
     * Decodes the attachment bytes with the engine charset, or with the JVM default charset when
     * the engine charset is the empty string.
     */
    public String getAttachmentDataAsString(int index) {
        // Read before the try, so the name is still in scope for the error message built in the
        // second catch.
        String characterSet = this.engine.getCharset();
        try {
            byte[] data = ((Attachment) this.engine.getAttachments().elementAt(index))
                    .getData();
           // Example: a charset of "UTF-8" decodes with UTF-8, and "" takes the new String(data)
           // branch; a null charset fails the equals test and reaches new String(data, null),
           // whose NullPointerException is not caught here.
           return !"".equals(characterSet)
                    ? new String(data, characterSet)
                    : new String(data);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        } catch (UnsupportedEncodingException ex) {
            // An unknown charset name becomes a new SqlException whose message quotes the name and
            // the library message, and is then wrapped like every other failure.
            throw new WrappedDriverException(new SqlException(
                    "Cannot get Attachments_Data as String using charset '"+characterSet+"'. "
                            + ex.getMessage()));
        }
    }


    /**
     * Stores a clone of newValue, so later edits to the caller's array do not travel through this
     * call; null is passed on as null.
     */
    public void setAttachmentData(int index, byte[] newValue) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setData(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Hands newValue, offset and length to TextCodec.copySlice and stores its result; this method
     * checks no bounds itself.
     */
    public void setAttachmentDataRange(int index, byte[] newValue, int offset, int length) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setData(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Uses the engine charset that getAttachmentDataAsString reads with.
     */
    public void setAttachmentDataString(int index, String newValue) {
        // Encoding runs through StringUtil.getBytesCharset, whereas setConnectionCharset reaches a
        // similar conversion through TextCodec.getBytesCharset.
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setData(StringUtil.getBytesCharset(newValue, this.engine.getCharset()));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the content type string of the indexed attachment.
     */
    public String getAttachmentContentType(int index) {
        return ((Attachment) this.engine.getAttachments().elementAt(index)).getContentType();
    }

    /**
     * Stores the content type as given; this method does no format check.
     */
    public void setAttachmentContentType(int index, String newValue) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setContentType(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the description string of the indexed attachment.
     */
    public String getAttachmentDescription(int index) {
        return ((Attachment) this.engine.getAttachments().elementAt(index))
                .getDescription();
    }

    public void setAttachmentDescription(int index, String newValue) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setDescription(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the stream held by the attachment; the facade neither opens nor closes it.
     */
    public InputStream getAttachmentStream(int index) {
        return ((Attachment) this.engine.getAttachments().elementAt(index)).getInputStream();
    }

    /**
     * Passes the caller's stream reference itself, with no wrapper or buffering added here.
     */
    public void setAttachmentStream(int index, InputStream newValue) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setInputStream(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the file name of the indexed attachment.
     */
    public String getAttachmentFileName(int index) {
        return ((Attachment) this.engine.getAttachments().elementAt(index))
                .getFileName();
    }

    /**
     * Forwards to setFileName on the indexed attachment, with wrapping only for SqlException.
     */
    public void setAttachmentFileNameValue(int index, String newValue) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setFileName(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the attachment's output stream reference, just as getAttachmentStream does for
     * input.
     */
    public OutputStream getAttachmentOutputStream(int index) {
        return ((Attachment) this.engine.getAttachments().elementAt(index))
                .getOutputStream();
    }

    /**
     * Passes the caller's output stream reference with no wrapping, just as setAttachmentStream
     * does.
     */
    public void setAttachmentOutputStream(int index, OutputStream newValue) {
        try {
            ((Attachment) this.engine.getAttachments().elementAt(index))
                    .setOutputStream(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The cast gives the null argument a static type, which fixes the CertificateHolder form of
     * setMessageKey if that method is overloaded.
     */
    public void clearMessage() {
        try {
            this.engine.setMessageKey((CertificateHolder) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Installs a holder built with the no-argument constructor, so each holder field starts with
     * CertificateHolder's own defaults.
     */
    public void newMessage() {
        try {
            this.engine.setMessageKey(new CertificateHolder());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds the holder from one string and passes it to setMessageKey.
     */
    public void addMessageText(String value) {
        try {
            this.engine.setMessageKey(new CertificateHolder(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds the holder from a clone of the byte array; null passes through as null and selects
     * the same byte-array constructor.
     */
    public void addMessageBytes(byte[] value) {
        try {
            this.engine.setMessageKey(new CertificateHolder(value != null ? value.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Type code, password, location and a fourth string; the int type is forwarded with no check
     * here.
     */
    public void addMessageHeaders(int type, String password, String location, String contenttransferencoding) {
        try {
            this.engine.setMessageKey(new CertificateHolder(type, password, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Like addMessageHeaders but with description and md5 strings, which selects the five-argument
     * constructor.
     */
    public void addMessageHeadersFull(int type, String password, String location, String description, String md5) {
        try {
            this.engine.setMessageKey(new CertificateHolder(type, password, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The binary array is cloned before the holder is built, so the caller can reuse it safely
     * after the call.
     */
    public void addMessageBinary(int type, String password, String location, byte[] binary) {
        try {
            this.engine.setMessageKey(new CertificateHolder(type, password, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * A byte array takes the place of the password string; the static argument types choose which
     * CertificateHolder constructor runs.
     */
    public void addMessageBytesHeaders(int type, byte[] value, String location, String contenttransferencoding) {
        try {
            this.engine.setMessageKey(new CertificateHolder(type, value != null ? value.clone() : null, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Byte-array form with description and md5; only the array is cloned, because strings are
     * immutable.
     */
    public void addMessageBytesHeadersFull(int type, byte[] value, String location, String description, String md5) {
        try {
            this.engine.setMessageKey(new CertificateHolder(type, value != null ? value.clone() : null, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Clones both arrays independently; either one may be null.
     */
    public void addMessageBytesBinary(int type, byte[] value, String location, byte[] binary) {
        try {
            this.engine.setMessageKey(new CertificateHolder(type, value != null ? value.clone() : null, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Holder getters call engine.getMessageKey() afresh on each call, so they read whatever holder
     * that method returns at that moment.
     */
    public String getContentText() {
        return this.engine.getMessageKey().getText();
    }

    /**
     * Returns getBytes without a clone, unlike setContentBytes, which clones.
     */
    public byte[] getContentBytes() {
        return this.engine.getMessageKey().getBytes();
    }

    /**
     * Replaces the holder's bytes with a clone of newValue.
     */
    public void setContentBytes(byte[] newValue) {
        try {
            this.engine.getMessageKey()
                    .setBytes(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form; offset and length go unchanged to TextCodec.copySlice.
     */
    public void setContentBytesRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getMessageKey().setBytes(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Encodes with String.getBytes(), which uses the JVM default charset and not the engine
     * charset; a null newValue throws NullPointerException, which the SqlException catch does not
     * wrap.
     */
    public void setContentText(String newValue) {
        try {
            this.engine.getMessageKey().setBytes(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's charset string.
     */
    public String getContentCharset() {
        return this.engine.getMessageKey().getCharset();
    }

    public String getContentType() {
        return this.engine.getMessageKey().getType();
    }

    /**
     * Writes the holder's type through setType.
     */
    public void setContentType(String newValue) {
        try {
            this.engine.getMessageKey().setType(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getContentId() {
        return this.engine.getMessageKey().getId();
    }

    public String getContentDisposition() {
        return this.engine.getMessageKey().getDisposition();
    }

    /**
     * Returns the holder's transfer encoding string.
     */
    public String getContentTransferEncoding() {
        return this.engine.getMessageKey().getTransferEncoding();
    }

    /**
     * Stores the transfer encoding text as given.
     */
    public void setContentTransferEncoding(String newValue) {
        try {
            this.engine.getMessageKey().setTransferEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getContentLocation() {
        return this.engine.getMessageKey().getLocation();
    }

    /**
     * Returns the holder's isFlagged result.
     */
    public boolean isContentFlag() {
        return this.engine.getMessageKey().isFlagged();
    }

    public String getContentFilename() {
        return this.engine.getMessageKey().getFilename();
    }

    public String getContentDescription() {
        return this.engine.getMessageKey().getDescription();
    }

    public String getContentLanguage() {
        return this.engine.getMessageKey().getLanguage();
    }

    /**
     * Stores the language string through setLanguage.
     */
    public void setContentLanguage(String newValue) {
        try {
            this.engine.getMessageKey().setLanguage(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int size read from the holder's getSize.
     */
    public int getContentSize() {
        return this.engine.getMessageKey().getSize();
    }

    public String getContentMd5() {
        return this.engine.getMessageKey().getMd5();
    }

    /**
     * String.valueOf renders whatever getVersion returns as text; for a numeric version 3 the
     * result is "3".
     */
    public String getContentVersion() {
        return String.valueOf(this.engine.getMessageKey().getVersion());
    }

    /**
     * Raw bytes as returned by getRaw, with no copy made here.
     */
    public byte[] getContentRaw() {
        return this.engine.getMessageKey().getRaw();
    }

    /**
     * Clones newValue before calling setRaw; null stays null.
     */
    public void setContentRaw(byte[] newValue) {
        try {
            this.engine.getMessageKey()
                    .setRaw(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form of setContentRaw through TextCodec.copySlice.
     */
    public void setContentRawRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getMessageKey().setRaw(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Like setContentText, this uses default-charset getBytes(), and a null argument fails with an
     * unwrapped NullPointerException.
     */
    public void setContentRawText(String newValue) {
        try {
            this.engine.getMessageKey().setRaw(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    public String getContentEncoding() {
        return this.engine.getMessageKey().getEncoding();
    }

    /**
     * Stores the encoding string through setEncoding.
     */
    public void setContentEncoding(String newValue) {
        try {
            this.engine.getMessageKey().setEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the raw int mode of the holder; getContentMode turns the same value into its name.
     */
    public int getContentIndex() {
        return this.engine.getMessageKey().getMode();
    }

    /**
     * Translates the mode code through a fixed table: codes 0 to 22 map in order from "USER" to
     * "BCFKSBLOB", and 99 maps to "AUTO".
     */
    public String getContentMode() {
        try {
            int mode = getContentIndex();
            switch (mode) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                case 18:
                    return "JWKFILE";
                case 19:
                    return "JWKBLOB";
                case 20:
                    return "SECURITY_KEY";
                case 21:
                    return "BCFKSFILE";
                case 22:
                    return "BCFKSBLOB";
                // 99 sits apart from the 0 to 22 run, so codes 23 to 98 fall to the default
                // branch.
                case 99:
                    return "AUTO";
                default:
                    // The SqlException thrown here is caught by the enclosing catch and wrapped at
                    // once, so for mode 42 the caller sees WrappedDriverException with the message
                    // The Enum value '42' is invalid.
                    throw new SqlException(
                            "The Enum value '" + mode + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards any int to setMode with no range check here; if the holder accepts a code such as
     * 42, getContentMode will throw for it afterwards.
     */
    public void setContentModeValue(int value) {
        try {
            this.engine.getMessageKey().setMode(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Reverse of getContentMode: matches the name case-insensitively and stores its code, e.g.
     * "pfxBlob" stores 3 and "auto" stores 99.
     */
    public void setContentIndex(String value) {
        try {
            // Null is rejected first because the following tests call equalsIgnoreCase on value
            // itself.
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setContentModeValue(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setContentModeValue(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setContentModeValue(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setContentModeValue(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setContentModeValue(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setContentModeValue(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setContentModeValue(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setContentModeValue(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setContentModeValue(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setContentModeValue(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setContentModeValue(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setContentModeValue(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setContentModeValue(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setContentModeValue(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setContentModeValue(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setContentModeValue(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setContentModeValue(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setContentModeValue(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setContentModeValue(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setContentModeValue(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setContentModeValue(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setContentModeValue(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setContentModeValue(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                // "AUTO" is the one name whose code falls outside the 0 to 22 run.
                setContentModeValue(99);
            } else {
                // An unmatched name stores nothing and leaves through the same wrapping path, e.g.
                // "PFX" gives The Enum string value 'PFX' is invalid.
                throw new SqlException(
                        "The Enum string value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getModeText string.
     */
    public String getContentModeText() {
        return this.engine.getMessageKey().getModeText();
    }

    /**
     * Writes through setModeText, the counterpart of the getModeText call in getContentModeText.
     */
    public void setContentBodyText(String newValue) {
        try {
            this.engine.getMessageKey().setModeText(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getLabel string.
     */
    public String getContentLabel() {
        return this.engine.getMessageKey().getLabel();
    }

    /**
     * Together with the next three getters, reads the holder's sender, recipient, copy and date
     * strings in that order.
     */
    public String getContentAux1() {
        return this.engine.getMessageKey().getSender();
    }

    public String getContentAux2() {
        return this.engine.getMessageKey().getRecipient();
    }

    public String getContentAux3() {
        return this.engine.getMessageKey().getCopy();
    }

    public String getContentAux4() {
        return this.engine.getMessageKey().getDate();
    }

    /**
     * Writes through setDate, the counterpart of getContentAux4.
     */
    public void setContentAuxText(String newValue) {
        try {
            this.engine.getMessageKey().setDate(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int read from the holder's getSizeValue.
     */
    public int getContentAuxInt() {
        return this.engine.getMessageKey().getSizeValue();
    }

    /**
     * Stores the int through setSizeValue with no range check here.
     */
    public void setContentAuxInt(int newValue) {
        try {
            this.engine.getMessageKey().setSizeValue(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getBody string.
     */
    public String getContentAuxStr() {
        return this.engine.getMessageKey().getBody();
    }

    /**
     * Raw int read from engine.getCompressionLevel(); getCompressionTypeName names only 0 and 1.
     */
    public int getCompressionLevel() {
        return this.engine.getCompressionLevel();
    }

    /**
     * Level 0 gives "NONE" and 1 gives "ZLIB"; any other level, e.g. 2, leaves as a wrapped
     * SqlException.
     */
    public String getCompressionTypeName() {
        try {
            int level = getCompressionLevel();
            switch (level) {
                case 0:
                    return "NONE";
                case 1:
                    return "ZLIB";
                default:
                    throw new SqlException("The Enum value '" + level
                            + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.isConnected().
     */
    public boolean isCompressed() {
        return this.engine.isConnected();
    }

    /**
     * Forwards the boolean as given to engine.setConnection.
     */
    public void setContentFlag(boolean newValue) {
        try {
            this.engine.setConnection(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Envelope data accessors call engine.getEnvelopeData() each time and use the same method
     * names as Attachment: data, format, name, file name and streams.
     */
    public byte[] getEnvelopeData() {
        return this.engine.getEnvelopeData().getData();
    }

    /**
     * Clones newValue before setData; null passes through.
     */
    public void setEnvelopeData(byte[] newValue) {
        try {
            this.engine.getEnvelopeData()
                    .setData(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setEnvelopeDataRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getEnvelopeData().setData(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(), so a null string fails with an unwrapped NullPointerException.
     */
    public void setEnvelopeDataText(String newValue) {
        try {
            this.engine.getEnvelopeData().setData(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getFormat of the envelope data object.
     */
    public String getEnvelopeDataText() {
        return this.engine.getEnvelopeData().getFormat();
    }

    /**
     * Writes through setFormat, the counterpart of getEnvelopeDataText.
     */
    public void setEnvelopeDataValue(String newValue) {
        try {
            this.engine.getEnvelopeData().setFormat(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getName of the envelope data object.
     */
    public String getEnvelopeDataAlt() {
        return this.engine.getEnvelopeData().getName();
    }

    public void setEnvelopeDataName(String newValue) {
        try {
            this.engine.getEnvelopeData().setName(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the stored input stream reference.
     */
    public InputStream getEnvelopeDataStream() {
        return this.engine.getEnvelopeData().getInputStream();
    }

    /**
     * Passes the caller's stream reference with no wrapper.
     */
    public void setEnvelopeDataStream(InputStream newValue) {
        try {
            this.engine.getEnvelopeData().setInputStream(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getFileName of the envelope data object.
     */
    public String getEnvelopeDataLabel() {
        return this.engine.getEnvelopeData().getFileName();
    }

    public void setEnvelopeDataLabel(String newValue) {
        try {
            this.engine.getEnvelopeData().setFileName(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the stored output stream reference.
     */
    public OutputStream getEnvelopeDataOutputStream() {
        return this.engine.getEnvelopeData().getOutputStream();
    }

    public void setEnvelopeDataOutputStream(OutputStream newValue) {
        try {
            this.engine.getEnvelopeData().setOutputStream(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The cast types the null argument for setFirewallSettings.
     */
    public void clearFirewallSettings() {
        try {
            this.engine.setFirewallSettings((FirewallSettings) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Installs a FirewallSettings built with no arguments; the firewall getters and setters below
     * go through engine.getMessageDigest().
     */
    public void newFirewallSettings() {
        try {
            this.engine.setFirewallSettings(new FirewallSettings());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns isAutoDetect from the getMessageDigest object.
     */
    public boolean isFirewallAutoDetect() {
        return this.engine.getMessageDigest().isAutoDetect();
    }

    public void setFirewallAutoDetect(boolean newValue) {
        try {
            this.engine.getMessageDigest().setAutoDetect(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Raw int type; getFirewallTypeName translates it.
     */
    public int getFirewallType() {
        return this.engine.getMessageDigest().getType();
    }

    /**
     * Codes 0 to 3 map to "NONE", "TUNNEL", "SOCKS4" and "SOCKS5", and 10 maps to "SOCKS4A"; codes
     * 4 to 9 and all others leave wrapped.
     */
    public String getFirewallTypeName() {
        try {
            int type = getFirewallType();
            switch (type) {
                case 0:
                    return "NONE";
                case 1:
                    return "TUNNEL";
                case 2:
                    return "SOCKS4";
                case 3:
                    return "SOCKS5";
                case 10:
                    return "SOCKS4A";
                default:
                    throw new SqlException("The Enum value '" + type
                            + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Stores any int with no check here; setFirewallTypeName is the route that accepts only the
     * five named codes.
     */
    public void setFirewallType(int newValue) {
        try {
            this.engine.getMessageDigest().setType(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getFirewallTypeName: "socks4a" stores 10, while "SOCKS" stores
     * nothing and throws wrapped.
     */
    public void setFirewallTypeName(String value) {

        try {
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("NONE")) {
                setFirewallType(0);
            } else if (value.equalsIgnoreCase("TUNNEL")) {
                setFirewallType(1);
            } else if (value.equalsIgnoreCase("SOCKS4")) {
                setFirewallType(2);
            } else if (value.equalsIgnoreCase("SOCKS5")) {
                setFirewallType(3);
            } else if (value.equalsIgnoreCase("SOCKS4A")) {
                setFirewallType(10);
            } else {
                throw new SqlException(
                        "The Enum string value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getHost from the getMessageDigest object.
     */
    public String getFirewallHost() {
        return this.engine.getMessageDigest().getHost();
    }

    /**
     * Stores the host string as given.
     */
    public void setFirewallHost(String newValue) {
        try {
            this.engine.getMessageDigest().setHost(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getPassword from the getMessageDigest object.
     */
    public String getFirewallPassword() {
        return this.engine.getMessageDigest().getPassword();
    }

    public void setFirewallPassword(String newValue) {
        try {
            this.engine.getMessageDigest().setPassword(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int port read from getPort.
     */
    public int getFirewallPort() {
        return this.engine.getMessageDigest().getPort();
    }

    /**
     * No range check here, so a value such as 0 or 70000 goes straight to setPort.
     */
    public void setFirewallPort(int newValue) {
        try {
            this.engine.getMessageDigest().setPort(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getUser from the getMessageDigest object.
     */
    public String getFirewallUser() {
        return this.engine.getMessageDigest().getUser();
    }

    public void setFirewallUser(String newValue) {
        try {
            this.engine.getMessageDigest().setUser(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

 /**
  * Forwards the option string to engine.setConnectionOption.
  */
 public void setConnectionOption(String value) {
        try {
            this.engine.setConnectionOption(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getConnectionOption().
     */
    public String getConnectionOption() {
        return this.engine.getConnectionOption();
    }

    public String getConnectionAlias() {
        return this.engine.getConnectionAlias();
    }

    /**
     * Stores the alias string through engine.setConnectionAlias.
     */
    public void setConnectionAlias(String value) {
        try {
            this.engine.setConnectionAlias(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getConnectionName(), which the constructor starts at "".
     */
    public String getConnectionName() {
        return this.engine.getConnectionName();
    }

    public void setConnectionName(String value) {
        try {
            this.engine.setConnectionName(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Read-only: this class exposes no setter for the label.
     */
    public String getConnectionLabel() {
        return this.engine.getConnectionLabel();
    }
    
    /**
     * The cast types the null argument for setMimePart.
     */
    public void clearMimePart() {
        try {
            this.engine.setMimePart((MimePart3) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Installs a MimePart3 built with no arguments.
     */
    public void newMimePart() {
        try {
            this.engine.setMimePart(new MimePart3());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds a MimePart3 from a name and a clone of the value array; a null array stays null.
     */
    public void addMimePart(String name, byte[] value) {
        try {
            this.engine.setMimePart(new MimePart3(name, value != null ? value.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the part's data with no copy made here.
     */
    public byte[] getMimePartData() {
        return this.engine.getMimePart().getData();
    }

    /**
     * Clones newValue before setData.
     */
    public void setMimePartData(byte[] newValue) {
        try {
            this.engine.getMimePart()
                    .setData(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setMimePartDataRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getMimePart().setData(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(), so a null string fails with an unwrapped NullPointerException.
     */
    public void setMimePartDataText(String newValue) {
        try {
            this.engine.getMimePart().setData(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int header count from the MIME part.
     */
    public int getMimePartHeaderCount() {
        return this.engine.getMimePart().getHeaderCount();
    }

    /**
     * Unlike the indexed header accessors further down, this takes no index and returns the part's
     * getHeaderName string.
     */
    public String getMimePartHeaderName() {
        return this.engine.getMimePart().getHeaderName();
    }

    public int getMimePartIndex() {
        return this.engine.getMimePart().getIndex();
    }

    /**
     * Stores the int index with no range check here.
     */
    public void setMimePartIndex(int newValue) {
        try {
            this.engine.getMimePart().setIndex(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the part's getContent string.
     */
    public String getMimePartContent() {
        return this.engine.getMimePart().getContent();
    }

    /**
     * Stores the content string through setContent.
     */
    public void setMimePartContent(String newValue) {
        try {
            this.engine.getMimePart().setContent(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getHeaderValue with no index argument, as getMimePartHeaderName does.
     */
    public String getMimePartHeaderValue() {
        return this.engine.getMimePart().getHeaderValue();
    }

    /**
     * Returns the part's getDisposition string.
     */
    public String getMimePartDispositionNotification() {
        return this.engine.getMimePart().getDisposition();
    }

    /**
     * Returns the part's getTextBody string.
     */
    public String getMimePartTextBody() {
        return this.engine.getMimePart().getTextBody();
    }

    /**
     * Returns the part's getReceivedMic string.
     */
    public String getMimePartReceivedMic() {
        return this.engine.getMimePart().getReceivedMic();
    }   
    
    /**
     * Returns the part's getProtocol string.
     */
    public String getMimePartProtocol() {
        return this.engine.getMimePart().getProtocol();
    }   
    
    /**
     * Returns engine.getConnectionNote(), which the constructor starts at "".
     */
    public String getConnectionNote() {
        return this.engine.getConnectionNote();
    }   

    public void setConnectionNote(String value) {
        try {
            this.engine.setConnectionNote(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Read-only engine value from getConnectionExtra.
     */
    public String getConnectionExtra() {
        return this.engine.getConnectionExtra();
    }   
    
    /**
     * Returns engine.isCompressed().
     */
    public boolean isConnectionCompressed() {
        return this.engine.isCompressed();
    }
    
    /**
     * Writes through engine.setPassiveMode, the setter the constructor calls with true.
     */
    public void setConnectionCompressed(boolean value) {
        try {
            this.engine.setPassiveMode(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Returns engine.getPassword(), which the constructor sets to "".
     */
    public String getConnectionMode() {
        return this.engine.getPassword();
    }

    /**
     * Writes the string through engine.setPassword.
     */
    public void setConnectionMode(String value) {
        try {
            this.engine.setPassword(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Read-only engine value from getSignatureAlgorithm.
     */
    public String getSignatureAlgorithm() {
        return this.engine.getSignatureAlgorithm();
    }

    /**
     * Writes through engine.setUrl, which the constructor sets to "".
     */
    public void setConnectionSecret(String value) {
        try {
            this.engine.setUrl(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getConnectionToken().
     */
    public String getConnectionToken() {
        return this.engine.getConnectionToken();
    }

    public void setConnectionToken(String value) {
        try {
            this.engine.setConnectionToken(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int value read from engine.getEncryptionAlgorithm().
     */
    public int getEncryptionAlgorithm() {
        return this.engine.getEncryptionAlgorithm();
    }

    /**
     * Writes the int through engine.setDataMode with no check here.
     */
    public void setEncryptionAlgorithm(int value) {
        try {
            this.engine.setDataMode(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the engine's array with no copy made here; the constructor starts it as a
     * zero-length array.
     */
    public byte[] getConnectionBytes() {
        return this.engine.getConnectionBytes();
    }

    /**
     * Clones newValue before storing; null is forwarded as null.
     */
    public void setConnectionBytes(byte[] newValue) {
        try {
            this.engine.setConnectionBytes(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setConnectionBytesRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.setConnectionBytes(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Encodes value with the engine charset through TextCodec.getBytesCharset and stores the
     * bytes, so getConnectionBytes afterwards returns the encoded bytes, not the string.
     */
    public void setConnectionCharset(String value) {
        try {
            this.engine.setConnectionBytes(TextCodec.getBytesCharset(value, this.engine.getCharset()));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Removes the entry at index from engine.getHeaders(); nothing is wrapped here, so an error
     * from removeElementAt reaches the caller unchanged.
     */
    public void removeAttachmentAt(int index) {
        engine.getHeaders().removeElementAt(index);
    }

    /**
     * Empties engine.getHeaders(), the same list that getHeaderCount and the indexed header
     * methods read.
     */
    public void clearAttachments() {
        engine.getHeaders().clear();
    }

    /**
     * Appends a NamedText built with its no-argument constructor at the end of the header list.
     */
    public void addEmptyHeader() {
        engine.getHeaders().add(new NamedText());
    }

    /**
     * Appends at the end without looking for an existing name, so adding "X" twice leaves two
     * entries named "X".
     */
    public void addHeader(String name, String value) {
        engine.getHeaders().add(new NamedText(name, value));
    }

    /**
     * Valid header indexes run from 0 to this count minus 1.
     */
    public int getHeaderCount() {
        return engine.getHeaders().size();
    }

    /**
     * Casts the element to NamedText; a non-NamedText element throws ClassCastException unwrapped.
     */
    public String getHeaderName(int index) {
        return ((NamedText) engine.getHeaders().elementAt(index)).getName();
    }

    /**
     * Renames the header in place; only SqlException is wrapped.
     */
    public void setHeaderName(int index, String name) {
        try {
            ((NamedText) engine.getHeaders().elementAt(index)).setName(name);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the value of the indexed NamedText.
     */
    public String getHeaderValue(int index) {
        return ((NamedText) engine.getHeaders().elementAt(index)).getValue();
    }

    /**
     * Replaces the value in place; the entry's position in the list is unchanged.
     */
    public void setHeaderValue(int index, String value) {
        try {
            ((NamedText) engine.getHeaders().elementAt(index)).setValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getDefaultCharset(), which the constructor sets to "".
     */
    public String getDefaultCharset() {
        return this.engine.getDefaultCharset();
    }

    /**
     * Stores the charset name as given; this method does no validation.
     */
    public void setDefaultCharset(String defaultCharset) {
        try {
            this.engine.setDefaultCharset(defaultCharset);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Read-only int from engine.getLineLength().
     */
    public int getLineLength() {
        return this.engine.getLineLength();
    }

    /**
     * Clears the part-key slot by passing a typed null to setPartKey.
     */
    public void clearContentPart() {
        try {
            this.engine.setPartKey((CertificateHolder) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Installs a CertificateHolder built with no arguments into the part-key slot.
     */
    public void newContentPart() {
        try {
            this.engine.setPartKey(new CertificateHolder());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds the part-key holder from a single string.
     */
    public void setContentPartText(String value) {
        try {
            this.engine.setPartKey(new CertificateHolder(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds from a clone of the byte array; null stays null.
     */
    public void setContentPartBytes(byte[] value) {
        try {
           this.engine.setPartKey(new CertificateHolder(value != null ? value.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Type, password, location and a fourth string go to the four-argument constructor; the type
     * is not checked here.
     */
    public void addContentPartHeaders(int type, String password, String location, String contenttransferencoding) {
        try {
            this.engine.setPartKey(new CertificateHolder(type, password, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Five-argument form with description and md5.
     */
    public void addContentPartHeadersFull(int type, String password, String location, String description, String md5) {
        try {
            this.engine.setPartKey(new CertificateHolder(type, password, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The binary array is cloned before the holder is built.
     */
    public void addContentPartBinary(int type, String password, String location, byte[] binary) {
        try {
            this.engine.setPartKey(new CertificateHolder(type, password, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * A byte array replaces the password string; the static types pick the constructor.
     */
    public void addContentPartBytesHeaders(int type, byte[] value, String location, String contenttransferencoding) {
        try {
            this.engine.setPartKey(new CertificateHolder(type, value != null ? value.clone() : null, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Byte-array form with description and md5; only the array is cloned.
     */
    public void addContentPartBytesHeadersFull(int type, byte[] value, String location, String description, String md5) {
        try {
             this.engine.setPartKey(new CertificateHolder(type, value != null ? value.clone() : null, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Clones both arrays independently; either may be null.
     */
    public void addContentPartBytesBinary(int type, byte[] value, String location, byte[] binary) {
        try {
             this.engine.setPartKey(new CertificateHolder(type, value != null ? value.clone() : null, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Part-key accessors call engine.getPartKey() on each call and reach the same
     * CertificateHolder methods as the Content accessors, though several pair a getter name with a
     * different holder method.
     */
    public String getPartText() {
        return this.engine.getPartKey().getText();
    }

    /**
     * Returns getBytes with no copy made here.
     */
    public byte[] getPartBytes() {
        return this.engine.getPartKey().getBytes();
    }

    /**
     * Clones newValue before setBytes.
     */
    public void setPartBytes(byte[] newValue) {
        try {
            this.engine.getPartKey().setBytes(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setPartBytesRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getPartKey().setBytes(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string throws an unwrapped NullPointerException.
     */
    public void setPartText(String newValue) {
        try {
            this.engine.getPartKey().setBytes(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getCharset value.
     */
    public String getPartContentId() {
        return this.engine.getPartKey().getCharset();
    }

    /**
     * Returns the holder's getType value.
     */
    public String getPartCharset() {
        return this.engine.getPartKey().getType();
    }

    /**
     * Writes through setType, so getPartCharset reads back what this stores.
     */
    public void setPartCharset(String newValue) {
        try {
            this.engine.getPartKey().setType(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getId value.
     */
    public String getPartDisposition() {
        return this.engine.getPartKey().getId();
    }

    /**
     * Returns the holder's getDisposition value.
     */
    public String getPartEncoding() {
        return this.engine.getPartKey().getDisposition();
    }

    /**
     * Returns getTransferEncoding; setPartLocation writes the same holder property.
     */
    public String getPartLocation() {
        return this.engine.getPartKey().getTransferEncoding();
    }

    /**
     * Writes through setTransferEncoding.
     */
    public void setPartLocation(String newValue) {
        try {
            this.engine.getPartKey().setTransferEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getLocation value.
     */
    public String getPartDescription() {
        return this.engine.getPartKey().getLocation();
    }

    /**
     * Returns the holder's isFlagged result.
     */
    public boolean isPartFlag() {
        return this.engine.getPartKey().isFlagged();
    }

    /**
     * Returns the holder's getFilename value.
     */
    public String getPartFilename() {
        return this.engine.getPartKey().getFilename();
    }

    /**
     * Returns the holder's getDescription value.
     */
    public String getPartLanguage() {
        return this.engine.getPartKey().getDescription();
    }

    /**
     * Returns getLanguage as a String, the property that setPartMd5 writes.
     */
    public String getPartSize() {
        return this.engine.getPartKey().getLanguage();
    }

    /**
     * Writes through setLanguage, so getPartSize reads the value back.
     */
    public void setPartMd5(String newValue) {
        try {
            this.engine.getPartKey().setLanguage(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from the holder's getSize.
     */
    public int getPartVersion() {
        return this.engine.getPartKey().getSize();
    }

    /**
     * Returns the holder's getMd5 value.
     */
    public String getPartRawHeader() {
        return this.engine.getPartKey().getMd5();
    }

    /**
     * String.valueOf renders the holder's version as text, e.g. 2 becomes "2".
     */
    public String getPartRawValue() {
        return String.valueOf(this.engine.getPartKey().getVersion());
    }

    /**
     * Raw bytes with no copy made here.
     */
    public byte[] getPartRaw() {
        return this.engine.getPartKey().getRaw();
    }

    /**
     * Clones newValue before setRaw.
     */
    public void setPartRaw(byte[] newValue) {
        try {
            this.engine.getPartKey().setRaw(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setPartRawRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getPartKey().setRaw(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string fails unwrapped.
     */
    public void setPartRawText(String newValue) {
        try {
            this.engine.getPartKey().setRaw(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getEncoding, the value setPartModeText writes.
     */
    public String getPartMode() {
        return this.engine.getPartKey().getEncoding();
    }

    /**
     * Writes through setEncoding.
     */
    public void setPartModeText(String newValue) {
        try {
            this.engine.getPartKey().setEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Raw int mode read through getMode; getPartModeName names it.
     */
    public int getPartModeValue() {
        return this.engine.getPartKey().getMode();
    }

    /**
     * Same table as getContentMode, applied to the part-key holder: 0 to 22 and 99 have names, and
     * other codes throw wrapped.
     */
    public String getPartModeName() {
        try {
            int mode = getPartModeValue();
            switch (mode) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                case 18:
                    return "JWKFILE";
                case 19:
                    return "JWKBLOB";
                case 20:
                    return "SECURITY_KEY";
                case 21:
                    return "BCFKSFILE";
                case 22:
                    return "BCFKSBLOB";
                case 99:
                    return "AUTO";
                default:
                    // E.g. a stored 23 reaches this branch because the table jumps from 22 to 99.
                    throw new SqlException("The Enum value '" + mode + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards any int to setMode with no range check here.
     */
    public void setPartModeValue(int newValue) {
        try {
            this.engine.getPartKey().setMode(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getPartModeName; "JwkFile" stores 18, and null or an unknown
     * name throws wrapped without storing anything.
     */
    public void setPartModeName(String value) {
        try {
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setPartModeValue(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setPartModeValue(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setPartModeValue(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setPartModeValue(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setPartModeValue(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setPartModeValue(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setPartModeValue(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setPartModeValue(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setPartModeValue(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setPartModeValue(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setPartModeValue(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setPartModeValue(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setPartModeValue(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setPartModeValue(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setPartModeValue(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setPartModeValue(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setPartModeValue(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setPartModeValue(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setPartModeValue(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setPartModeValue(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setPartModeValue(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setPartModeValue(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setPartModeValue(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setPartModeValue(99);
            } else {
                throw new SqlException(
                        "The Enum string value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getModeText, the value setPartIndex writes.
     */
    public String getPartIndex() {
        return this.engine.getPartKey().getModeText();
    }

    /**
     * Writes through setModeText.
     */
    public void setPartIndex(String newValue) {
        try {
            this.engine.getPartKey().setModeText(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getLabel value.
     */
    public String getPartSubject() {
        return this.engine.getPartKey().getLabel();
    }

    /**
     * Returns the holder's getSender value.
     */
    public String getPartSender() {
        return this.engine.getPartKey().getSender();
    }

    /**
     * Returns the holder's getRecipient value.
     */
    public String getPartRecipient() {
        return this.engine.getPartKey().getRecipient();
    }

    /**
     * Returns the holder's getCopy value.
     */
    public String getPartCopy() {
        return this.engine.getPartKey().getCopy();
    }

    /**
     * Returns the holder's getDate value.
     */
    public String getPartDate() {
        return this.engine.getPartKey().getDate();
    }

    /**
     * Writes through setDate.
     */
    public void setPartDate(String newValue) {
        try {
            this.engine.getPartKey().setDate(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from getSizeValue.
     */
    public int getPartSizeValue() {
        return this.engine.getPartKey().getSizeValue();
    }

    /**
     * Stores the int through setSizeValue with no check here.
     */
    public void setPartSizeValue(int newValue) {
        try {
            this.engine.getPartKey().setSizeValue(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns the holder's getBody value.
     */
    public String getPartBody() {
        return this.engine.getPartKey().getBody();
    }

    /**
     * Passes a typed null to engine.setCertificateInfo.
     */
    public void clearPart() {
        try {
            this.engine.setCertificateInfo((CertificateHolder) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Installs a CertificateHolder built with no arguments through setCertificateInfo.
     */
    public void newPart() {
        try {
            this.engine.setCertificateInfo(new CertificateHolder());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds the holder from one string for setCertificateInfo.
     */
    public void setPartFromText(String value) {
        try {
            this.engine.setCertificateInfo(new CertificateHolder(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Clones the byte array first; null stays null.
     */
    public void setPartFromBytes(byte[] value) {
        try {
           this.engine.setCertificateInfo(new CertificateHolder(value != null ? value.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Four-argument constructor with type, password, location and a fourth string.
     */
    public void addPartHeaders(int type, String password, String location, String contenttransferencoding) {
        try {
            this.engine.setCertificateInfo(new CertificateHolder(type, password, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Five-argument form with description and md5.
     */
    public void addPartHeadersFull(int type, String password, String location, String description, String md5) {
        try {
            this.engine.setCertificateInfo(new CertificateHolder(type, password, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The binary array is cloned before construction.
     */
    public void addPartBinary(int type, String password, String location, byte[] binary) {
        try {
            this.engine.setCertificateInfo(new CertificateHolder(type, password, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Byte array in place of the password string.
     */
    public void addPartBytesHeaders(int type, byte[] value, String location, String contenttransferencoding) {
        try {
            this.engine.setCertificateInfo(new CertificateHolder(type, value != null ? value.clone() : null, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Byte-array form with description and md5; only the array is cloned.
     */
    public void addPartBytesHeadersFull(int type, byte[] value, String location, String description, String md5) {
        try {
             this.engine.setCertificateInfo(new CertificateHolder(type, value != null ? value.clone() : null, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Clones both arrays; either may be null.
     */
    public void addPartBytesBinary(int type, byte[] value, String location, byte[] binary) {
        try {
             this.engine.setCertificateInfo(new CertificateHolder(type, value != null ? value.clone() : null, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * SignedPart accessors call engine.getTransmitOptions() each time and pair getter names with
     * holder methods in the same way as the Part accessors.
     */
    public String getSignedPartText() {
        return this.engine.getTransmitOptions().getText();
    }

    /**
     * Returns getBytes with no copy made here.
     */
    public byte[] getSignedPartBytes() {
        return this.engine.getTransmitOptions().getBytes();
    }

    /**
     * Clones newValue before setBytes.
     */
    public void setSignedPartBytes(byte[] newValue) {
        try {
            this.engine.getTransmitOptions().setBytes(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setSignedPartBytesRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getTransmitOptions().setBytes(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string fails with an unwrapped NullPointerException.
     */
    public void setSignedPartText(String newValue) {
        try {
            this.engine.getTransmitOptions().setBytes(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getCharset from the transmit options.
     */
    public String getSignedPartContentId() {
        return this.engine.getTransmitOptions().getCharset();
    }

    /**
     * Returns getType, the value setSignedPartCharset writes.
     */
    public String getSignedPartCharset() {
        return this.engine.getTransmitOptions().getType();
    }

    /**
     * Writes through setType.
     */
    public void setSignedPartCharset(String newValue) {
        try {
            this.engine.getTransmitOptions().setType(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getId from the transmit options.
     */
    public String getSignedPartDisposition() {
        return this.engine.getTransmitOptions().getId();
    }

    /**
     * Returns getDisposition from the transmit options.
     */
    public String getSignedPartEncoding() {
        return this.engine.getTransmitOptions().getDisposition();
    }

    /**
     * Returns getTransferEncoding, the value setSignedPartLocation writes.
     */
    public String getSignedPartLocation() {
        return this.engine.getTransmitOptions().getTransferEncoding();
    }

    /**
     * Writes through setTransferEncoding.
     */
    public void setSignedPartLocation(String newValue) {
        try {
            this.engine.getTransmitOptions().setTransferEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getLocation from the transmit options.
     */
    public String getSignedPartDescription() {
        return this.engine.getTransmitOptions().getLocation();
    }

    /**
     * Returns isFlagged from the transmit options.
     */
    public boolean isSignedPartFlag() {
        return this.engine.getTransmitOptions().isFlagged();
    }

    /**
     * Returns getFilename from the transmit options.
     */
    public String getSignedPartFilename() {
        return this.engine.getTransmitOptions().getFilename();
    }

    /**
     * Returns getDescription from the transmit options.
     */
    public String getSignedPartLanguage() {
        return this.engine.getTransmitOptions().getDescription();
    }

    /**
     * Returns getLanguage, the value setSignedPartMd5 writes.
     */
    public String getSignedPartSize() {
        return this.engine.getTransmitOptions().getLanguage();
    }

    /**
     * Writes through setLanguage.
     */
    public void setSignedPartMd5(String newValue) {
        try {
            this.engine.getTransmitOptions().setLanguage(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from getSize.
     */
    public int getSignedPartVersion() {
        return this.engine.getTransmitOptions().getSize();
    }

    /**
     * Returns getMd5 from the transmit options.
     */
    public String getSignedPartRawHeader() {
        return this.engine.getTransmitOptions().getMd5();
    }

    /**
     * Version rendered as text with String.valueOf.
     */
    public String getSignedPartRawValue() {
        return String.valueOf(this.engine.getTransmitOptions().getVersion());
    }

    /**
     * Raw bytes with no copy made here.
     */
    public byte[] getSignedPartRaw() {
        return this.engine.getTransmitOptions().getRaw();
    }

    /**
     * Clones newValue before setRaw.
     */
    public void setSignedPartRaw(byte[] newValue) {
        try {
            this.engine.getTransmitOptions().setRaw(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setSignedPartRawRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getTransmitOptions().setRaw(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string fails unwrapped.
     */
    public void setSignedPartRawText(String newValue) {
        try {
            this.engine.getTransmitOptions().setRaw(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getEncoding, the value setSignedPartModeText writes.
     */
    public String getSignedPartMode() {
        return this.engine.getTransmitOptions().getEncoding();
    }

    /**
     * Writes through setEncoding.
     */
    public void setSignedPartModeText(String newValue) {
        try {
            this.engine.getTransmitOptions().setEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Raw int mode from the transmit options.
     */
    public int getSignedPartModeValue() {
        return this.engine.getTransmitOptions().getMode();
    }

    /**
     * Same code-to-name table as the other holders; 99 is "AUTO", and 23 to 98 or any negative
     * code throws wrapped.
     */
    public String getSignedPartModeName() {
        try {
            int mode = getSignedPartModeValue();
            switch (mode) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                case 18:
                    return "JWKFILE";
                case 19:
                    return "JWKBLOB";
                case 20:
                    return "SECURITY_KEY";
                case 21:
                    return "BCFKSFILE";
                case 22:
                    return "BCFKSBLOB";
                case 99:
                    return "AUTO";
                default:
                    throw new SqlException("The Enum value '" + mode + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards any int to setMode with no range check here.
     */
    public void setSignedPartModeValue(int newValue) {
        try {
            this.engine.getTransmitOptions().setMode(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getSignedPartModeName; e.g. "ppkblob" stores 15.
     */
    public void setSignedPartModeName(String value) {
        try {
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setSignedPartModeValue(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setSignedPartModeValue(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setSignedPartModeValue(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setSignedPartModeValue(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setSignedPartModeValue(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setSignedPartModeValue(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setSignedPartModeValue(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setSignedPartModeValue(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setSignedPartModeValue(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setSignedPartModeValue(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setSignedPartModeValue(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setSignedPartModeValue(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setSignedPartModeValue(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setSignedPartModeValue(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setSignedPartModeValue(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setSignedPartModeValue(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setSignedPartModeValue(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setSignedPartModeValue(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setSignedPartModeValue(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setSignedPartModeValue(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setSignedPartModeValue(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setSignedPartModeValue(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setSignedPartModeValue(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setSignedPartModeValue(99);
            } else {
                throw new SqlException(
                        "The Enum string value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getModeText, the value setSignedPartIndex writes.
     */
    public String getSignedPartIndex() {
        return this.engine.getTransmitOptions().getModeText();
    }

    /**
     * Writes through setModeText.
     */
    public void setSignedPartIndex(String newValue) {
        try {
            this.engine.getTransmitOptions().setModeText(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getLabel from the transmit options.
     */
    public String getSignedPartSubject() {
        return this.engine.getTransmitOptions().getLabel();
    }

    /**
     * Returns getSender from the transmit options.
     */
    public String getSignedPartSender() {
        return this.engine.getTransmitOptions().getSender();
    }

    /**
     * Returns getRecipient from the transmit options.
     */
    public String getSignedPartRecipient() {
        return this.engine.getTransmitOptions().getRecipient();
    }

    /**
     * Returns getCopy from the transmit options.
     */
    public String getSignedPartCopy() {
        return this.engine.getTransmitOptions().getCopy();
    }

    /**
     * Returns getDate from the transmit options.
     */
    public String getSignedPartDate() {
        return this.engine.getTransmitOptions().getDate();
    }

    /**
     * Writes through setDate.
     */
    public void setSignedPartDate(String newValue) {
        try {
            this.engine.getTransmitOptions().setDate(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from getSizeValue.
     */
    public int getSignedPartSizeValue() {
        return this.engine.getTransmitOptions().getSizeValue();
    }

    /**
     * Stores the int through setSizeValue with no check here.
     */
    public void setSignedPartSizeValue(int newValue) {
        try {
            this.engine.getTransmitOptions().setSizeValue(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getBody from the transmit options.
     */
    public String getSignedPartBody() {
        return this.engine.getTransmitOptions().getBody();
    }

    /**
     * Passes a typed null to engine.setEncryptionCertificate.
     */
    public void clearSignedPart() {
        try {
            this.engine.setEncryptionCertificate((CertificateHolder) null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Installs a CertificateHolder built with no arguments through setEncryptionCertificate.
     */
    public void newSignedPart() {
        try {
            this.engine.setEncryptionCertificate(new CertificateHolder());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Builds the holder from one string for setEncryptionCertificate.
     */
    public void setSignedPartFromText(String value) {
        try {
            this.engine.setEncryptionCertificate(new CertificateHolder(value));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Clones the byte array first; null stays null.
     */
    public void setSignedPartFromBytes(byte[] value) {
        try {
           this.engine.setEncryptionCertificate(new CertificateHolder(value != null ? value.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Four-argument constructor with type, password, location and a fourth string.
     */
    public void addSignedPartHeaders(int type, String password, String location, String contenttransferencoding) {
        try {
            this.engine.setEncryptionCertificate(new CertificateHolder(type, password, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Five-argument form with description and md5.
     */
    public void addSignedPartHeadersFull(int type, String password, String location, String description, String md5) {
        try {
            this.engine.setEncryptionCertificate(new CertificateHolder(type, password, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * The binary array is cloned before construction.
     */
    public void addSignedPartBinary(int type, String password, String location, byte[] binary) {
        try {
            this.engine.setEncryptionCertificate(new CertificateHolder(type, password, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Byte array in place of the password string.
     */
    public void addSignedPartBytesHeaders(int type, byte[] value, String location, String contenttransferencoding) {
        try {
            this.engine.setEncryptionCertificate(new CertificateHolder(type, value != null ? value.clone() : null, location, contenttransferencoding));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Byte-array form with description and md5; only the array is cloned.
     */
    public void addSignedPartBytesHeadersFull(int type, byte[] value, String location, String description, String md5) {
        try {
             this.engine.setEncryptionCertificate(new CertificateHolder(type, value != null ? value.clone() : null, location, description, md5));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Clones both arrays; either may be null.
     */
    public void addSignedPartBytesBinary(int type, byte[] value, String location, byte[] binary) {
        try {
             this.engine.setEncryptionCertificate(new CertificateHolder(type, value != null ? value.clone() : null, location, binary != null ? binary.clone() : null));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Envelope accessors call engine.getMessageHeader() on each call and use the same
     * name-to-method pairing as the Part and SignedPart groups.
     */
    public String getEnvelopeText() {
        return this.engine.getMessageHeader().getText();
    }

    /**
     * Returns getBytes with no copy made here.
     */
    public byte[] getEnvelopeBytes() {
        return this.engine.getMessageHeader().getBytes();
    }

    /**
     * Clones newValue before setBytes.
     */
    public void setEnvelopeBytes(byte[] newValue) {
        try {
            this.engine.getMessageHeader().setBytes(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setEnvelopeBytesRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getMessageHeader().setBytes(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string fails unwrapped.
     */
    public void setEnvelopeText(String newValue) {
        try {
            this.engine.getMessageHeader().setBytes(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getCharset from the message header holder.
     */
    public String getEnvelopeContentId() {
        return this.engine.getMessageHeader().getCharset();
    }

    /**
     * Returns getType, the value setEnvelopeCharset writes.
     */
    public String getEnvelopeCharset() {
        return this.engine.getMessageHeader().getType();
    }

    /**
     * Writes through setType.
     */
    public void setEnvelopeCharset(String newValue) {
        try {
            this.engine.getMessageHeader().setType(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getId from the message header holder.
     */
    public String getEnvelopeDisposition() {
        return this.engine.getMessageHeader().getId();
    }

    /**
     * Returns getDisposition from the message header holder.
     */
    public String getEnvelopeEncoding() {
        return this.engine.getMessageHeader().getDisposition();
    }

    /**
     * Returns getTransferEncoding, the value setEnvelopeLocation writes.
     */
    public String getEnvelopeLocation() {
        return this.engine.getMessageHeader().getTransferEncoding();
    }

    /**
     * Writes through setTransferEncoding.
     */
    public void setEnvelopeLocation(String newValue) {
        try {
            this.engine.getMessageHeader().setTransferEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getLocation from the message header holder.
     */
    public String getEnvelopeDescription() {
        return this.engine.getMessageHeader().getLocation();
    }

    /**
     * Returns isFlagged from the message header holder.
     */
    public boolean isEnvelopeFlag() {
        return this.engine.getMessageHeader().isFlagged();
    }

    /**
     * Returns getFilename from the message header holder.
     */
    public String getEnvelopeFilename() {
        return this.engine.getMessageHeader().getFilename();
    }

    /**
     * Returns getDescription from the message header holder.
     */
    public String getEnvelopeLanguage() {
        return this.engine.getMessageHeader().getDescription();
    }

    /**
     * Returns getLanguage, the value setEnvelopeMd5 writes.
     */
    public String getEnvelopeSize() {
        return this.engine.getMessageHeader().getLanguage();
    }

    /**
     * Writes through setLanguage.
     */
    public void setEnvelopeMd5(String newValue) {
        try {
            this.engine.getMessageHeader().setLanguage(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from getSize.
     */
    public int getEnvelopeVersion() {
        return this.engine.getMessageHeader().getSize();
    }

    /**
     * Returns getMd5 from the message header holder.
     */
    public String getEnvelopeRawHeader() {
        return this.engine.getMessageHeader().getMd5();
    }

    /**
     * Version rendered as text with String.valueOf.
     */
    public String getEnvelopeRawValue() {
        return String.valueOf(this.engine.getMessageHeader().getVersion());
    }

    /**
     * Raw bytes with no copy made here.
     */
    public byte[] getEnvelopeRaw() {
        return this.engine.getMessageHeader().getRaw();
    }

    /**
     * Clones newValue before setRaw.
     */
    public void setEnvelopeRaw(byte[] newValue) {
        try {
            this.engine.getMessageHeader().setRaw(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setEnvelopeRawRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getMessageHeader().setRaw(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string fails unwrapped.
     */
    public void setEnvelopeRawText(String newValue) {
        try {
            this.engine.getMessageHeader().setRaw(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getEncoding, the value setEnvelopeModeText writes.
     */
    public String getEnvelopeMode() {
        return this.engine.getMessageHeader().getEncoding();
    }

    /**
     * Writes through setEncoding.
     */
    public void setEnvelopeModeText(String newValue) {
        try {
            this.engine.getMessageHeader().setEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Raw int mode of the message header holder.
     */
    public int getEnvelopeModeValue() {
        return this.engine.getMessageHeader().getMode();
    }

    /**
     * Same mode-name table as the other holders, read from the message header holder.
     */
    public String getEnvelopeModeName() {
        try {
            int mode = getEnvelopeModeValue();
            switch (mode) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                case 18:
                    return "JWKFILE";
                case 19:
                    return "JWKBLOB";
                case 20:
                    return "SECURITY_KEY";
                case 21:
                    return "BCFKSFILE";
                case 22:
                    return "BCFKSBLOB";
                case 99:
                    return "AUTO";
                default:
                    throw new SqlException("The Enum value '" + mode + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards any int to setMode with no range check here.
     */
    public void setEnvelopeModeValue(int newValue) {
        try {
            this.engine.getMessageHeader().setMode(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getEnvelopeModeName; e.g. "Security_Key" stores 20.
     */
    public void setEnvelopeModeName(String value) {
        try {
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setEnvelopeModeValue(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setEnvelopeModeValue(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setEnvelopeModeValue(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setEnvelopeModeValue(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setEnvelopeModeValue(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setEnvelopeModeValue(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setEnvelopeModeValue(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setEnvelopeModeValue(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setEnvelopeModeValue(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setEnvelopeModeValue(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setEnvelopeModeValue(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setEnvelopeModeValue(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setEnvelopeModeValue(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setEnvelopeModeValue(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setEnvelopeModeValue(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setEnvelopeModeValue(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setEnvelopeModeValue(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setEnvelopeModeValue(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setEnvelopeModeValue(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setEnvelopeModeValue(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setEnvelopeModeValue(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setEnvelopeModeValue(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setEnvelopeModeValue(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setEnvelopeModeValue(99);
            } else {
                throw new SqlException(
                        "The Enum string value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getModeText, the value setEnvelopeIndex writes.
     */
    public String getEnvelopeIndex() {
        return this.engine.getMessageHeader().getModeText();
    }

    /**
     * Writes through setModeText.
     */
    public void setEnvelopeIndex(String newValue) {
        try {
            this.engine.getMessageHeader().setModeText(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getLabel from the message header holder.
     */
    public String getEnvelopeSubject() {
        return this.engine.getMessageHeader().getLabel();
    }

    /**
     * Returns getSender from the message header holder.
     */
    public String getEnvelopeSender() {
        return this.engine.getMessageHeader().getSender();
    }

    /**
     * Returns getRecipient from the message header holder.
     */
    public String getEnvelopeRecipient() {
        return this.engine.getMessageHeader().getRecipient();
    }

    /**
     * Returns getCopy from the message header holder.
     */
    public String getEnvelopeCopy() {
        return this.engine.getMessageHeader().getCopy();
    }

    /**
     * Returns getDate from the message header holder.
     */
    public String getEnvelopeDate() {
        return this.engine.getMessageHeader().getDate();
    }

    /**
     * Writes through setDate.
     */
    public void setEnvelopeDate(String newValue) {
        try {
            this.engine.getMessageHeader().setDate(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from getSizeValue.
     */
    public int getEnvelopeSizeValue() {
        return this.engine.getMessageHeader().getSizeValue();
    }

    /**
     * Stores the int through setSizeValue with no check here.
     */
    public void setEnvelopeSizeValue(int newValue) {
        try {
            this.engine.getMessageHeader().setSizeValue(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getBody from the message header holder.
     */
    public String getEnvelopeBody() {
        return this.engine.getMessageHeader().getBody();
    }

    /**
     * Encrypted accessors call engine.getEncryptionKey() on each call and pair names with holder
     * methods as the Envelope group does.
     */
    public String getEncryptedText() {
        return this.engine.getEncryptionKey().getText();
    }

    /**
     * Returns getBytes with no copy made here.
     */
    public byte[] getEncryptedBytes() {
        return this.engine.getEncryptionKey().getBytes();
    }

    /**
     * Clones newValue before setBytes.
     */
    public void setEncryptedBytes(byte[] newValue) {
        try {
            this.engine.getEncryptionKey().setBytes(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setEncryptedBytesRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getEncryptionKey().setBytes(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string fails unwrapped.
     */
    public void setEncryptedText(String newValue) {
        try {
            this.engine.getEncryptionKey().setBytes(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getCharset from the encryption key holder.
     */
    public String getEncryptedContentId() {
        return this.engine.getEncryptionKey().getCharset();
    }

    /**
     * Returns getType, the value setEncryptedCharset writes.
     */
    public String getEncryptedCharset() {
        return this.engine.getEncryptionKey().getType();
    }

    /**
     * Writes through setType.
     */
    public void setEncryptedCharset(String newValue) {
        try {
            this.engine.getEncryptionKey().setType(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getId from the encryption key holder.
     */
    public String getEncryptedDisposition() {
        return this.engine.getEncryptionKey().getId();
    }

    /**
     * Returns getDisposition from the encryption key holder.
     */
    public String getEncryptedEncoding() {
        return this.engine.getEncryptionKey().getDisposition();
    }

    /**
     * Returns getTransferEncoding, the value setEncryptedLocation writes.
     */
    public String getEncryptedLocation() {
        return this.engine.getEncryptionKey().getTransferEncoding();
    }

    /**
     * Writes through setTransferEncoding.
     */
    public void setEncryptedLocation(String newValue) {
        try {
            this.engine.getEncryptionKey().setTransferEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getLocation from the encryption key holder.
     */
    public String getEncryptedDescription() {
        return this.engine.getEncryptionKey().getLocation();
    }

    /**
     * Returns isFlagged from the encryption key holder.
     */
    public boolean isEncryptedFlag() {
        return this.engine.getEncryptionKey().isFlagged();
    }

    /**
     * Returns getFilename from the encryption key holder.
     */
    public String getEncryptedFilename() {
        return this.engine.getEncryptionKey().getFilename();
    }

    /**
     * Returns getDescription from the encryption key holder.
     */
    public String getEncryptedLanguage() {
        return this.engine.getEncryptionKey().getDescription();
    }

    /**
     * Returns getLanguage, the value setEncryptedMd5 writes.
     */
    public String getEncryptedSize() {
        return this.engine.getEncryptionKey().getLanguage();
    }

    /**
     * Writes through setLanguage.
     */
    public void setEncryptedMd5(String newValue) {
        try {
            this.engine.getEncryptionKey().setLanguage(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from getSize.
     */
    public int getEncryptedVersion() {
        return this.engine.getEncryptionKey().getSize();
    }

    /**
     * Returns getMd5 from the encryption key holder.
     */
    public String getEncryptedRawHeader() {
        return this.engine.getEncryptionKey().getMd5();
    }

    /**
     * Version rendered as text with String.valueOf.
     */
    public String getEncryptedRawValue() {
        return String.valueOf(this.engine.getEncryptionKey().getVersion());
    }

    /**
     * Raw bytes with no copy made here.
     */
    public byte[] getEncryptedRaw() {
        return this.engine.getEncryptionKey().getRaw();
    }

    /**
     * Clones newValue before setRaw.
     */
    public void setEncryptedRawBytes(byte[] newValue) {
        try {
            this.engine.getEncryptionKey().setRaw(newValue != null ? newValue.clone() : null);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Slice form through TextCodec.copySlice.
     */
    public void setEncryptedRawRange(byte[] newValue, int offset, int length) {
        try {
            this.engine.getEncryptionKey().setRaw(TextCodec.copySlice(newValue, offset, length));
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Default-charset getBytes(); a null string fails unwrapped.
     */
    public void setEncryptedRawText(String newValue) {
        try {
            this.engine.getEncryptionKey().setRaw(newValue.getBytes());
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getEncoding, the value setEncryptedModeText writes.
     */
    public String getEncryptedMode() {
        return this.engine.getEncryptionKey().getEncoding();
    }

    /**
     * Writes through setEncoding.
     */
    public void setEncryptedModeText(String newValue) {
        try {
            this.engine.getEncryptionKey().setEncoding(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Raw int mode of the encryption key holder.
     */
    public int getEncryptedModeValue() {
        return this.engine.getEncryptionKey().getMode();
    }

    /**
     * Same mode-name table again, applied to the encryption key holder.
     */
    public String getEncryptedModeName() {
        try {
            int mode = getEncryptedModeValue();
            switch (mode) {
                case 0:
                    return "USER";
                case 1:
                    return "MACHINE";
                case 2:
                    return "PFXFILE";
                case 3:
                    return "PFXBLOB";
                case 4:
                    return "JKSFILE";
                case 5:
                    return "JKSBLOB";
                case 6:
                    return "PEMKEY_FILE";
                case 7:
                    return "PEMKEY_BLOB";
                case 8:
                    return "PUBLIC_KEY_FILE";
                case 9:
                    return "PUBLIC_KEY_BLOB";
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";
                case 11:
                    return "P7BFILE";
                case 12:
                    return "P7BBLOB";
                case 13:
                    return "SSHPUBLIC_KEY_FILE";
                case 14:
                    return "PPKFILE";
                case 15:
                    return "PPKBLOB";
                case 16:
                    return "XMLFILE";
                case 17:
                    return "XMLBLOB";
                case 18:
                    return "JWKFILE";
                case 19:
                    return "JWKBLOB";
                case 20:
                    return "SECURITY_KEY";
                case 21:
                    return "BCFKSFILE";
                case 22:
                    return "BCFKSBLOB";
                case 99:
                    return "AUTO";
                default:
                    throw new SqlException("The Enum value '" + mode + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards any int to setMode with no range check here.
     */
    public void setEncryptedModeValue(int newValue) {
        try {
            this.engine.getEncryptionKey().setMode(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getEncryptedModeName; e.g. "machine" stores 1.
     */
    public void setEncryptedModeName(String value) {
        try {
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("USER")) {
                setEncryptedModeValue(0);
            } else if (value.equalsIgnoreCase("MACHINE")) {
                setEncryptedModeValue(1);
            } else if (value.equalsIgnoreCase("PFXFILE")) {
                setEncryptedModeValue(2);
            } else if (value.equalsIgnoreCase("PFXBLOB")) {
                setEncryptedModeValue(3);
            } else if (value.equalsIgnoreCase("JKSFILE")) {
                setEncryptedModeValue(4);
            } else if (value.equalsIgnoreCase("JKSBLOB")) {
                setEncryptedModeValue(5);
            } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
                setEncryptedModeValue(6);
            } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
                setEncryptedModeValue(7);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
                setEncryptedModeValue(8);
            } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
                setEncryptedModeValue(9);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
                setEncryptedModeValue(10);
            } else if (value.equalsIgnoreCase("P7BFILE")) {
                setEncryptedModeValue(11);
            } else if (value.equalsIgnoreCase("P7BBLOB")) {
                setEncryptedModeValue(12);
            } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
                setEncryptedModeValue(13);
            } else if (value.equalsIgnoreCase("PPKFILE")) {
                setEncryptedModeValue(14);
            } else if (value.equalsIgnoreCase("PPKBLOB")) {
                setEncryptedModeValue(15);
            } else if (value.equalsIgnoreCase("XMLFILE")) {
                setEncryptedModeValue(16);
            } else if (value.equalsIgnoreCase("XMLBLOB")) {
                setEncryptedModeValue(17);
            } else if (value.equalsIgnoreCase("JWKFILE")) {
                setEncryptedModeValue(18);
            } else if (value.equalsIgnoreCase("JWKBLOB")) {
                setEncryptedModeValue(19);
            } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
                setEncryptedModeValue(20);
            } else if (value.equalsIgnoreCase("BCFKSFILE")) {
                setEncryptedModeValue(21);
            } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
                setEncryptedModeValue(22);
            } else if (value.equalsIgnoreCase("AUTO")) {
                setEncryptedModeValue(99);
            } else {
                throw new SqlException(
                        "The Enum string value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getModeText, the value setEncryptedIndex writes.
     */
    public String getEncryptedIndex() {
        return this.engine.getEncryptionKey().getModeText();
    }

    /**
     * Writes through setModeText.
     */
    public void setEncryptedIndex(String newValue) {
        try {
            this.engine.getEncryptionKey().setModeText(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getLabel from the encryption key holder.
     */
    public String getEncryptedSubject() {
        return this.engine.getEncryptionKey().getLabel();
    }

    /**
     * Returns getSender from the encryption key holder.
     */
    public String getEncryptedSender() {
        return this.engine.getEncryptionKey().getSender();
    }

    /**
     * Returns getRecipient from the encryption key holder.
     */
    public String getEncryptedRecipient() {
        return this.engine.getEncryptionKey().getRecipient();
    }

    /**
     * Returns getCopy from the encryption key holder.
     */
    public String getEncryptedCopy() {
        return this.engine.getEncryptionKey().getCopy();
    }

    /**
     * Returns getDate from the encryption key holder.
     */
    public String getEncryptedDate() {
        return this.engine.getEncryptionKey().getDate();
    }

    /**
     * Writes through setDate.
     */
    public void setEncryptedDate(String newValue) {
        try {
            this.engine.getEncryptionKey().setDate(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Int from getSizeValue.
     */
    public int getEncryptedSizeValue() {
        return this.engine.getEncryptionKey().getSizeValue();
    }

    /**
     * Stores the int through setSizeValue with no check here.
     */
    public void setEncryptedSizeValue(int newValue) {
        try {
            this.engine.getEncryptionKey().setSizeValue(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns getBody from the encryption key holder.
     */
    public String getEncryptedBody() {
        return this.engine.getEncryptionKey().getBody();
    }

    /**
     * Int read from engine.getResponseCount(); getCompressionName names it.
     */
    public int getCompressionValue() {
        return this.engine.getResponseCount();
    }

    /**
     * Codes 0 to 3 map to "AUTOMATIC", "IMPLICIT", "EXPLICIT" and "NONE"; e.g. 4 throws wrapped.
     */
    public String getCompressionName() {
        try {
            int value = getCompressionValue();
            switch (value) {
                case 0:
                    return "AUTOMATIC";
                case 1:
                    return "IMPLICIT";
                case 2:
                    return "EXPLICIT";
                case 3:
                    return "NONE";
                default:
                    throw new SqlException("The Enum value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Writes through engine.setRetryCount, the setter the constructor calls with 3.
     */
    public void setCompressionValue(int newValue) {
        try {
            this.engine.setRetryCount(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Case-insensitive reverse of getCompressionName; "explicit" stores 2 and "off" throws wrapped
     * without storing anything.
     */
    public void setCompressionName(String value) {
        try {
            if (value == null) {
                throw new SqlException("The Enum string value can't be null.");
            } else if (value.equalsIgnoreCase("AUTOMATIC")) {
                setCompressionValue(0);
            } else if (value.equalsIgnoreCase("IMPLICIT")) {
                setCompressionValue(1);
            } else if (value.equalsIgnoreCase("EXPLICIT")) {
                setCompressionValue(2);
            } else if (value.equalsIgnoreCase("NONE")) {
                setCompressionValue(3);
            } else {
                throw new SqlException(
                        "The Enum string value '" + value + "' is invalid.");
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }


    /**
     * Int read from engine.getTimeout().
     */
    public int getCharsetValue() {
        return this.engine.getTimeout();
    }

    /**
     * Writes through engine.setBlockSize, which the constructor starts at 60; no range check here.
     */
    public void setCharsetValue(int newValue) {
        try {
            this.engine.setBlockSize(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Returns engine.getSignatureKey().
     */
    public String getCharsetName() {
        return this.engine.getSignatureKey();
    }

    /**
     * Writes through engine.setUserName, which the constructor sets to "".
     */
    public void setCharsetName(String newValue) {
        try {
            this.engine.setUserName(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls engine.flushOutput() and wraps its SqlException.
     */
    public void resetCharset() {
        try {
            this.engine.flushOutput();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Passes value to engine.queryValue and returns its result unchanged; only failures are
     * wrapped.
     */
    public String decodeCharset(String value) {
        try {
            return this.engine.queryValue(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

 /**
  * Forwards all three strings unchanged to engine.addEntry.
  */
 public void addCharsetHeader(String name, String value, String description) {
        try {
            this.engine.addEntry(name, value, description);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards value to engine.changeDirectory.
     */
    public void setCharsetBase(String value) {
        try {
            this.engine.changeDirectory(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards value to engine.setSignatureCertificate.
     */
    public void setCharsetAlias(String value) {
        try {
            this.engine.setSignatureCertificate(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards value to engine.listFilesOf; this method returns nothing, so any results must come
     * back another way, such as the listener callbacks.
     */
    public void setCharsetType(String value) {
        try {
            this.engine.listFilesOf(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Forwards value to engine.listNamesOf; as with setCharsetType, nothing is returned here.
     */
    public void setCharsetSubtype(String value) {
        try {
            this.engine.listNamesOf(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Passes the string unchanged to engine.sendCustomCommand.
     */
    public void setCharsetParameter(String value) {
        try {
            this.engine.sendCustomCommand(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls engine.open().
     */
    public void resetCharsetParameters() {
        try {
            this.engine.open();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls engine.disconnect().
     */
    public void resetCharsetName() {
        try {
            this.engine.disconnect();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls engine.doEvents().
     */
    public void resetCharsetValue() {
        try {
            this.engine.doEvents();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Calls engine.quit().
     */
    public void resetCharsetAll() {
        try {
            this.engine.quit();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Passes the string to engine.sendRequestFile.
     */
    public void setCharsetValueText(String newValue) {
        try {
            this.engine.sendRequestFile(newValue);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Calls engine.resetConnection().
     */
    public void resetCharsetBase() {
        try {
            this.engine.resetConnection();
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }

    /**
     * Passes value to engine.sendMdn.
     */
    public void setCharsetDefault(String value) {
        try {
            this.engine.sendMdn(value);
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }
    
    /**
     * Closes the engine when it is non-null; calling this again forwards a second close to the
     * engine, with no guard here.
     */
    public void close() {
        try {
            if (this.engine != null) {
                this.engine.close();
            }
        } catch (SqlException ex) {
            throw new WrappedDriverException(ex);
        }
    }    
    
    /*
    *
    * event handling
    * 
    */
    
    @Override
    public void onStatus(String name, int code, String text){
        // Forwards to handler.onConnectionStatus with the same three arguments; with no handler
        // the event is dropped, not queued.
        if (this.handler != null) {
            this.handler.onConnectionStatus(name, code, text);
        }
    }

    /**
     * Relays to handler.onEntry, passing all five arguments in the same order.
     */
    @Override
    public void onConnect(String messageid, String sender, boolean isstreaming, long size, String error){
        if (this.handler != null) {
            this.handler.onEntry(messageid, sender, isstreaming, size, error);
        }
    }

    /**
     * Relays the code to handler.onEndTransfer.
     */
    @Override
    public void onCode(int code){
        if (this.handler != null) {
            this.handler.onEndTransfer(code);
        }
    }
    
    /**
     * Relays to the handler's onError with the same code and text.
     */
    @Override
    public void onError(int code, String description){
        if (this.handler != null) {
            this.handler.onError(code, description);
        }

    }

    /**
     * Relays to handler.onData; the array reference is passed as is, so the handler and the engine
     * see the same bytes.
     */
    @Override
    public void onBinary(String mime, byte[] data) {
        if (this.handler != null) {
            this.handler.onData(mime, data);
        }
        
    }
    
    /**
     * Relays to handler.onStatus, the two-argument status method, not the onConnectionStatus used
     * by onStatus above.
     */
    @Override
    public void onWarning(int code, String description){
        if (this.handler != null) {
            this.handler.onStatus(code, description);
        }
    }
    
    public void onEventPartBytes(String first, String second, String third, byte[] data){
        if (this.handler != null) {
            this.handler.onMessage(first, second, third, data);
        }
    }

    /**
     * Relays to handler.onServerCertificate; the flags array is shared by reference, so elements
     * the handler sets are visible to whoever called writeEntry.
     */
    @Override
    public void writeEntry(byte[] data, String first, String second, String third, boolean[] flags){
        if (this.handler != null) {
            this.handler.onServerCertificate(data, first, second, third, flags);
        }
    }

    /**
     * Relays the text to handler.onLog.
     */
    @Override
    public void writeHeader(String text){
        if (this.handler != null) {
            this.handler.onLog(text);
        }
    }
    
    /**
     * Relays the code to handler.onStartTransfer.
     */
    @Override
    public void onClose(int code){
        if (this.handler != null) {
            this.handler.onStartTransfer(code);
        }
    }


    /**
     * Relays to handler.onTransfer with id, handle, size and the data array passed by reference.
     */
    @Override
    public void onData(int id, long containerHandle, int bufferSize, byte[] data){
        if (this.handler != null) {
            this.handler.onTransfer(id, containerHandle, bufferSize, data);
        }
    }
    

}
