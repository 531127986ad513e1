/*
 * Wraps one As3MessageSender engine behind a flat API of getters, setters and actions, and passes
 * the engine's events on to an optional SenderListener. The constructor builds the engine with
 * this object as its SenderEvents sink and seeds defaults while the engine's initializing flag is
 * raised. Most setters forward one value to one engine call and turn a SqlException into
 * WrappedDriverException, while getters return the engine's value with no wrapping. Nested objects
 * (attachments, recipient certificates, the content and MIME parts, firewall settings and several
 * certificate holders) are reached by asking the engine for the object first, so the clear, reset
 * and set methods for a holder decide what later accessors on it reach. Integer codes are
 * translated to and from case-insensitive names by paired switch and if-chain blocks, one pair per
 * coded setting.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

// As3SenderFacade: exposes the settings of an As3MessageSender and forwards its events to a SenderListener.
public class As3SenderFacade implements SenderEvents
{

	// Declare public constants.

	public static final int COMPRESSION_NONE = 0;
	/**
	 * Compression codes as the engine stores them; getCompression and setCompression translate 0
	 * and 1 to and from "NONE" and "ZLIB", and any other stored code makes getCompression throw a
	 * wrapped SqlException.
	 */
	public static final int COMPRESSION_ZLIB = 1;
	/**
	 * Signing-mode codes 0 to 3, shared by getSigningMode and setSigningMode; the constructor
	 * starts the engine at SIGNING_NONE (3), so a fresh facade reports "NONE" from getSigningMode.
	 */
	public static final int SIGNING_AUTOMATIC = 0;
	public static final int SIGNING_IMPLICIT = 1;
	public static final int SIGNING_EXPLICIT = 2;
	public static final int SIGNING_NONE = 3;

	// Declare private fields.

	private As3MessageSender engine;
	/**
	 * Receiver for forwarded events; null is allowed and turns every SenderEvents callback at the
	 * end of the class into a no-op. It can be swapped at any time through setListener, and each
	 * callback reads the field afresh.
	 */
	private SenderListener listener;

	// Declare public constructors.

	public As3SenderFacade()
	{
		// Chains to the one-argument form with no listener, so events the engine raises are
		// dropped until setListener is called with a receiver.
		this(null);
	}

	public As3SenderFacade(SenderListener listener)
	{
		// Passes null user data, which the three-argument constructor replaces with this facade
		// before it reaches the engine.
		this(listener, null);
	}

	/**
	 * Does all the setup: records the listener, builds the engine with this facade as its event
	 * sink, then seeds defaults. The listener is stored before the engine is created, so any
	 * callback made through this object during construction already sees it.
	 */
	public As3SenderFacade(SenderListener listener, Object userData)
	{
		engine = null;
		this.listener = null;
		this.listener = listener;
		// Any SqlException thrown by a default setter is caught and dropped below, and every
		// default after the failing one in this block is skipped from that point on.
		try
		{
			// When no userData is given, this facade is passed as its own user data, so the
			// engine always receives a non-null object there.
			engine = new As3MessageSender(this, userData == null ? this : userData);
			// The flag stays raised for the whole block of default assignments below, and is lowered
			// again after the try/catch.
			engine.initializing = true;
			// Several defaults here seed engine settings that public setters also reach:
			// setLogOptions backs setCharset, setLogDebug backs setContentType and setLogFilename
			// backs setSubject.
			engine.setAutoReset(false);
			engine.setLogOptions("");
			engine.setLogDebug("");
			// This "1.0" seed is the engine log-filename setting, the same one setSubject writes
			// and getSubject reads through getLogFilename.
			engine.setLogFilename("1.0");
			// Compression starts at COMPRESSION_NONE (0); getCompression() therefore reports
			// "NONE" on a fresh facade.
			engine.setCompressionType(COMPRESSION_NONE);
			// setEncodedBody writes this same engine setting through setEncryptionAlgorithm,
			// replacing the "3DES" seed.
			engine.setEncryptionAlgorithm("3DES");
			// setMailPassword writes through setTemplate, so it overwrites this empty seed rather
			// than a setting of its own name.
			engine.setTemplate("");
			// setMailTo writes through setReceiptProtocol, so a call to it replaces this whole
			// seeded string in one piece, not just a recipient part of it.
			engine.setReceiptProtocol("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
			// setMailSubject writes through setCharsetName and setMailSender through
			// setContentTypeName, overwriting these two empty seeds.
			engine.setCharsetName("");
			engine.setContentTypeName("");
			// setCompressed writes this flag, seeded true; isCompressed reads
			// engine.isMaskSensitive() rather than a getter named after this setter.
			engine.setCompressed(true);
			// These three empty seeds are overwritten later by setKeyAlias, setMailSenderName
			// (through setKeyPassword) and setMailSenderAddress (through setKeyStoreFile).
			engine.setKeyAlias("");
			engine.setKeyPassword("");
			engine.setKeyStoreFile("");
			// setMailFromName writes and getMailFromName reads this hash-algorithm setting, so a
			// fresh facade's getMailFromName reaches the "sha-256" seed.
			engine.setHashAlgorithm("sha-256");
			// setSigningModeValue and setSigningMode both reach this engine setter, so the seed
			// here is the value getSigningMode reports until one of them runs.
			engine.setSigningMode(SIGNING_NONE);
			// setCharsetName writes through setFromAddress, replacing this empty seed;
			// getCharsetName reads a differently named engine getter.
			engine.setFromAddress("");
			// Timeout seed of 60; setTimeout changes it and getTimeoutSeconds reads the engine's
			// timeout back.
			engine.setTimeout(60);
			// setDescriptionText writes and getDescriptionText reads this engine description
			// setting.
			engine.setDescription("");
		}
		catch (SqlException ex)
		{
		}
		// Runs after the try/catch, so the flag is lowered even when a default setter threw and
		// the remaining defaults were skipped.
		engine.initializing = false;
	}

	// Declare public methods.

	public void setListener(SenderListener value)
	{
		// Takes effect for the next forwarded event; passing null silences forwarding without
		// touching the engine or its user data.
		listener = value;
	}

	/**
	 * Reads engine.getLocalHost(), while setCharset writes through setLogOptions; the pair calls
	 * two differently named engine members.
	 */
	public String getCharset()
	{
		String value = null;
		value = engine.getLocalHost();
		return value;
	}

	/**
	 * Every setter in this class follows this shape: forward one value and turn a SqlException
	 * into WrappedDriverException. Since no method declares a throws clause,
	 * WrappedDriverException must be unchecked, so callers are not forced to catch it.
	 */
	public void setCharset(String value)
	{
		try
		{
			engine.setLogOptions(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.getLocalAddress(), while setContentType writes through setLogDebug.
	 */
	public String getContentType()
	{
		String value = null;
		value = engine.getLocalAddress();
		return value;
	}

	/**
	 * Writes the engine's debug-log setting, which the constructor seeds with an empty string.
	 */
	public void setContentType(String value)
	{
		try
		{
			engine.setLogDebug(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * getSubject and setSubject both use the engine's log-filename setting, so a fresh facade
	 * reports the constructor's "1.0" seed here.
	 */
	public String getSubject()
	{
		String value = null;
		value = engine.getLogFilename();
		return value;
	}

	public void setSubject(String value)
	{
		try
		{
			engine.setLogFilename(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Attachment indexes are positions in engine.getAttachments(), from 0 to
	 * getAttachmentCount()-1; nothing here checks the range, and this method wraps no exception.
	 */
	public void removeAttachment(int pos)
	{
		engine.getAttachments().removeElementAt(pos);
	}

	/**
	 * Empties the engine's own attachment list, so every index-based attachment accessor
	 * afterwards works on whatever the list then holds.
	 */
	public void clearAttachments()
	{
		engine.getAttachments().clear();
	}

	/**
	 * Each addAttachment overload appends one new Attachment built from its arguments; the new
	 * entry's index is the count before the call, e.g. 2 when two attachments already exist.
	 */
	public void addAttachment()
	{
		engine.getAttachments().add(new Attachment());
	}

	/**
	 * Single-string form: the string is handed to the Attachment constructor unchanged.
	 */
	public void addAttachment(String value)
	{
		engine.getAttachments().add(new Attachment(value));
	}

	/**
	 * The content ID comes first and the type second; the three-argument form adds a content type
	 * after them.
	 */
	public void addAttachment(String contentId, String type)
	{
		engine.getAttachments().add(new Attachment(contentId, type));
	}

	public void addAttachment(String contentId, String type, String contentType)
	{
		engine.getAttachments().add(new Attachment(contentId, type, contentType));
	}

	/**
	 * Reads the size of the live list, so the value changes with every add, remove or clear made
	 * through this facade.
	 */
	public int getAttachmentCount()
	{
		int value = 0;
		value = engine.getAttachments().size();
		return value;
	}

	/**
	 * The per-attachment accessors below cast elementAt(index) to Attachment; the add methods in
	 * this class insert only Attachment objects into that list.
	 */
	public String getAttachmentName(int index)
	{
		String value = null;
		value = ((Attachment)engine.getAttachments().elementAt(index)).getName();
		return value;
	}

	/**
	 * An Attachment setter's SqlException is wrapped, but a bad index or failed cast is not caught
	 * here and reaches the caller as it is.
	 */
	public void setAttachmentName(int index, String value)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the array getData yields with no clone, unlike setAttachmentBytes, which clones on
	 * the way in; this method does not isolate the caller from the stored array.
	 */
	public byte[] getAttachmentBytes(int index)
	{
		byte[] value = null;
		value = ((Attachment)engine.getAttachments().elementAt(index)).getData();
		return value;
	}

	/**
	 * Decodes with the engine's default charset, and an empty charset name falls back to the JVM
	 * default. Example: with "UTF-8" the bytes C3 A9 decode to one é, while with "" the platform
	 * default decides.
	 */
	public String getAttachmentText(int index)
	{
		// The charset is read before the try so that the UnsupportedEncodingException handler
		// below can name it in its message.
		String charset = engine.getDefaultCharset();
		try
		{
			byte[] bytes = ((Attachment)engine.getAttachments().elementAt(index)).getData();
			return !"".equals(charset) ? new String(bytes, charset) : new String(bytes);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		catch (UnsupportedEncodingException ex)
		{
			// An unknown charset name, e.g. "UTF-99", surfaces as a SqlException wrapped like any
			// engine error, with the JVM's own message appended after the charset name.
			throw new WrappedDriverException(new SqlException("Cannot get Attachments_Data as String using charset '" + charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 * value.clone() gives the attachment its own array, so later edits to the caller's array do
	 * not reach it through this call; null is passed on as null.
	 */
	public void setAttachmentBytes(int index, byte[] value)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Passes value, offset and length to StringUtil.copyRange and stores what it returns; any
	 * range checking is left to that helper.
	 */
	public void setAttachmentBytes(int index, byte[] value, int offset, int length)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the engine's default charset, which getAttachmentText decodes with.
	 */
	public void setAttachmentText(int index, String value)
	{
		// Unlike setContentPartText and the certificate text setters, which call String.getBytes()
		// with the platform charset, this one encodes through StringUtil.getBytesCharset.
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setData(StringUtil.getBytesCharset(value, engine.getDefaultCharset()));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the content type of one attachment; setAttachmentType writes the same Attachment
	 * property and the three-argument addAttachment sets it at creation.
	 */
	public String getAttachmentType(int index)
	{
		String value = null;
		value = ((Attachment)engine.getAttachments().elementAt(index)).getContentType();
		return value;
	}

	/**
	 * Only the Attachment's SqlException is wrapped; the type string is stored without any check
	 * here.
	 */
	public void setAttachmentType(int index, String value)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setContentType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * File name of one attachment, separate from the name read by getAttachmentName.
	 */
	public String getAttachmentFileName(int index)
	{
		String value = null;
		value = ((Attachment)engine.getAttachments().elementAt(index)).getFileName();
		return value;
	}

	/**
	 * Writes the attachment's file name; the value passes through unchanged.
	 */
	public void setAttachmentFileName(int index, String value)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setFileName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the stream object held by the attachment; this facade neither opens nor closes it.
	 */
	public InputStream getAttachmentStream(int index)
	{
		InputStream value = null;
		value = ((Attachment)engine.getAttachments().elementAt(index)).getInputStream();
		return value;
	}

	/**
	 * Stores the stream object itself; it is not read or closed here, so the caller must keep it
	 * usable until whatever consumes it has finished.
	 */
	public void setAttachmentStream(int index, InputStream value)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setInputStream(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Content ID of one attachment; the two- and three-argument addAttachment forms set it at
	 * creation, and this getter and setter reach it afterwards.
	 */
	public String getAttachmentContentId(int index)
	{
		String value = null;
		value = ((Attachment)engine.getAttachments().elementAt(index)).getContentId();
		return value;
	}

	/**
	 * Overwrites the content ID chosen at creation; no uniqueness check against other attachments
	 * is made here.
	 */
	public void setAttachmentContentId(int index, String value)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setContentId(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the output stream object the attachment holds, with no wrapping and no copy.
	 */
	public OutputStream getAttachmentOutputStream(int index)
	{
		OutputStream value = null;
		value = ((Attachment)engine.getAttachments().elementAt(index)).getOutputStream();
		return value;
	}

	/**
	 * Stored by reference, like the input stream; this facade never closes it.
	 */
	public void setAttachmentOutputStream(int index, OutputStream value)
	{
		try
		{
			((Attachment)engine.getAttachments().elementAt(index)).setOutputStream(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Raw compression code from the engine; getCompression turns it into a name and rejects every
	 * code other than 0 and 1.
	 */
	public int getCompressionValue()
	{
		int value = 0;
		value = engine.getCompressionType();
		return value;
	}

	/**
	 * Example: a stored code of 1 yields "ZLIB"; a stored 5 throws a WrappedDriverException around
	 * "The Enum value '5' is invalid.".
	 */
	public String getCompression()
	{
		String value = null;
		try
		{
			int opt = getCompressionValue();
			switch (opt)
			{
				case COMPRESSION_NONE:
					value = "NONE";
					break;
				case COMPRESSION_ZLIB:
					value = "ZLIB";
					break;
				default:
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes the integer straight to the engine with no range check here; setCompression is the
	 * entry point that checks names.
	 */
	public void setCompressionType(int value)
	{
		try
		{
			engine.setCompressionType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Matching is case-insensitive: "zlib", "Zlib" and "ZLIB" all store code 1. Null and unknown
	 * names are rejected before the engine is touched.
	 */
	public void setCompression(String value)
	{
		try
		{
			// The null check has to come first, because equalsIgnoreCase below is called on value
			// itself.
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("NONE"))
				setCompressionType(COMPRESSION_NONE);
			else if (value.equalsIgnoreCase("ZLIB"))
				setCompressionType(COMPRESSION_ZLIB);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.isEncrypted(); setEncrypted writes the matching engine flag.
	 */
	public boolean isEncrypted()
	{
		boolean value = false;
		value = engine.isEncrypted();
		return value;
	}

	/**
	 * Forwards the flag; whether encryption then needs a certificate is up to the engine, not this
	 * facade.
	 */
	public void setEncrypted(boolean value)
	{
		try
		{
			engine.setEncrypted(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores null as the attachment part, while resetContentPart stores a fresh empty
	 * MimeAttachment; the content-part accessors below go through engine.bodyPart() rather than a
	 * getter named after setAttachmentPart.
	 */
	public void clearContentPart()
	{
		try
		{
			engine.setAttachmentPart((MimeAttachment)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs an empty MimeAttachment in place of whatever part was set before.
	 */
	public void resetContentPart()
	{
		try
		{
			engine.setAttachmentPart(new MimeAttachment());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Clones data before building the MimeAttachment, so the caller may reuse the array; the order
	 * is data then type, the reverse of setMimePart(type, data).
	 */
	public void setContentPart(byte[] data, String type)
	{
		try
		{
			engine.setAttachmentPart(new MimeAttachment(data != null ? data.clone() : null, type));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Name-and-type form: the name takes the place of the data, with the type still last.
	 */
	public void setContentPart(String name, String type)
	{
		try
		{
			engine.setAttachmentPart(new MimeAttachment(name, type));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns bodyPart().getContent() with no clone and no wrapping.
	 */
	public byte[] getContentPartBytes()
	{
		byte[] value = null;
		value = engine.bodyPart().getContent();
		return value;
	}

	/**
	 * Clones on the way in, like the other byte setters here; null is passed through unchanged.
	 */
	public void setContentPartBytes(byte[] value)
	{
		try
		{
			engine.bodyPart().setContent(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores what StringUtil.copyRange returns for the given range, so only that slice, not the
	 * whole array, becomes the content.
	 */
	public void setContentPartBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.bodyPart().setContent(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * String.getBytes() encodes with the JVM default charset, not with getContentPartCharset(); a
	 * null value throws NullPointerException, which is not wrapped.
	 */
	public void setContentPartText(String value)
	{
		try
		{
			engine.bodyPart().setContent(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Charset stored on the body part; setContentPartText does not read it when it encodes text.
	 */
	public String getContentPartCharset()
	{
		String value = null;
		value = engine.bodyPart().getCharset();
		return value;
	}

	/**
	 * Writes the body part's charset as given, with no check that the name is known to the JVM.
	 */
	public void setContentPartCharset(String value)
	{
		try
		{
			engine.bodyPart().setCharset(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the body part's content type; the setContentPart overloads also set it when they build
	 * a new part.
	 */
	public String getContentPartType()
	{
		String value = null;
		value = engine.bodyPart().getContentType();
		return value;
	}

	public void setContentPartType(String value)
	{
		try
		{
			engine.bodyPart().setContentType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stream-based content: the stream object is stored and returned by reference, not copied.
	 */
	public InputStream getContentPartStream()
	{
		InputStream value = null;
		value = engine.bodyPart().getInputStream();
		return value;
	}

	/**
	 * Stores the stream as given; it is not read or closed here.
	 */
	public void setContentPartStream(InputStream value)
	{
		try
		{
			engine.bodyPart().setInputStream(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Description text of the body part, separate from the engine-level description used by
	 * getDescriptionText.
	 */
	public String getContentPartDescription()
	{
		String value = null;
		value = engine.bodyPart().getDescription();
		return value;
	}

	public void setContentPartDescription(String value)
	{
		try
		{
			engine.bodyPart().setDescription(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the output stream object the body part holds, or whatever it was last set to.
	 */
	public OutputStream getContentPartOutput()
	{
		OutputStream value = null;
		value = engine.bodyPart().getOutputStream();
		return value;
	}

	/**
	 * The output stream is held by reference; this facade does not flush or close it.
	 */
	public void setContentPartOutput(OutputStream value)
	{
		try
		{
			engine.bodyPart().setOutputStream(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.getEncodedBody(), while setEncodedBody writes the encryption-algorithm setting
	 * seeded "3DES" by the constructor.
	 */
	public String getEncodedBody()
	{
		String value = null;
		value = engine.getEncodedBody();
		return value;
	}

	/**
	 * Despite its name this writes engine.setEncryptionAlgorithm, so a call replaces the "3DES"
	 * seed.
	 */
	public void setEncodedBody(String value)
	{
		try
		{
			engine.setEncryptionAlgorithm(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores null firewall settings, while resetFirewallSettings stores a new FirewallSettings;
	 * every proxy accessor below goes through engine.firewallSettings().
	 */
	public void clearFirewallSettings()
	{
		try
		{
			engine.setFirewallSettings((FirewallSettings)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs a fresh FirewallSettings, so any proxy host, port, user and password set earlier
	 * are no longer what the proxy accessors reach.
	 */
	public void resetFirewallSettings()
	{
		try
		{
			engine.setFirewallSettings(new FirewallSettings());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the firewall settings' isConnected flag, and setSigned writes the same flag; the
	 * signing mode itself is read through getSigningMode.
	 */
	public boolean isSigned()
	{
		boolean value = false;
		value = engine.firewallSettings().isConnected();
		return value;
	}

	/**
	 * Writes the connected flag on the firewall settings object, not any signing setting of the
	 * engine.
	 */
	public void setSigned(boolean value)
	{
		try
		{
			engine.firewallSettings().setConnected(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Raw proxy code; getProxyType maps 0, 1, 2, 3 and 10 to names.
	 */
	public int getProxyTypeValue()
	{
		int value = 0;
		value = engine.firewallSettings().getType();
		return value;
	}

	/**
	 * The codes jump from 3 to 10: a stored 10 yields "SOCKS4A", while 4 through 9 throw as
	 * invalid.
	 */
	public String getProxyType()
	{
		String value = null;
		try
		{
			int opt = getProxyTypeValue();
			switch (opt)
			{
				case 0:
					value = "NONE";
					break;
				case 1:
					value = "TUNNEL";
					break;
				case 2:
					value = "SOCKS4";
					break;
				case 3:
					value = "SOCKS5";
					break;
				case 10:
					value = "SOCKS4A";
					break;
				default:
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes any int to the firewall settings; only setProxyType checks names.
	 */
	public void setProxyTypeValue(int value)
	{
		try
		{
			engine.firewallSettings().setType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive, so "socks4a" stores 10; these names mirror getProxyType's table, and both
	 * blocks must change together.
	 */
	public void setProxyType(String value)
	{
		try
		{
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("NONE"))
				setProxyTypeValue(0);
			else if (value.equalsIgnoreCase("TUNNEL"))
				setProxyTypeValue(1);
			else if (value.equalsIgnoreCase("SOCKS4"))
				setProxyTypeValue(2);
			else if (value.equalsIgnoreCase("SOCKS5"))
				setProxyTypeValue(3);
			else if (value.equalsIgnoreCase("SOCKS4A"))
				setProxyTypeValue(10);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host, password, port and user are plain pass-throughs to the firewall settings object
	 * returned by the engine.
	 */
	public String getProxyHost()
	{
		String value = null;
		value = engine.firewallSettings().getHost();
		return value;
	}

	public void setProxyHost(String value)
	{
		try
		{
			engine.firewallSettings().setHost(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the proxy password back as stored; nothing here masks it.
	 */
	public String getProxyPassword()
	{
		String value = null;
		value = engine.firewallSettings().getPassword();
		return value;
	}

	public void setProxyPassword(String value)
	{
		try
		{
			engine.firewallSettings().setPassword(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getProxyPort()
	{
		int value = 0;
		value = engine.firewallSettings().getPort();
		return value;
	}

	/**
	 * No port range check is made here; any int reaches setPort.
	 */
	public void setProxyPort(int value)
	{
		try
		{
			engine.firewallSettings().setPort(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getProxyUser()
	{
		String value = null;
		value = engine.firewallSettings().getUser();
		return value;
	}

	public void setProxyUser(String value)
	{
		try
		{
			engine.firewallSettings().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Write-only from this facade's side: there is no getter for the username here.
	 */
	public void setUsername(String value)
	{
		try
		{
			engine.setUsername(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Read-only: this facade has no setter for the server info.
	 */
	public String getServerInfo()
	{
		String value = null;
		value = engine.getServerInfo();
		return value;
	}

	/**
	 * Reads engine.getSendMode(), while setMailer writes engine.setMailer.
	 */
	public String getMailer()
	{
		String value = null;
		value = engine.getSendMode();
		return value;
	}

	public void setMailer(String value)
	{
		try
		{
			engine.setMailer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.getMailPassword(), while setMailPassword writes a differently named engine
	 * setter.
	 */
	public String getMailPassword()
	{
		String value = null;
		value = engine.getMailPassword();
		return value;
	}

	/**
	 * Writes engine.setTemplate, the setting the constructor seeds empty.
	 */
	public void setMailPassword(String value)
	{
		try
		{
			engine.setTemplate(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.getMailHost(); the host is written through setMailHost near the end of the
	 * class.
	 */
	public String getMailFrom()
	{
		String value = null;
		value = engine.getMailHost();
		return value;
	}

	/**
	 * Reads engine.getMailUser(), while setMailTo writes setReceiptProtocol.
	 */
	public String getMailTo()
	{
		String value = null;
		value = engine.getMailUser();
		return value;
	}

	/**
	 * Replaces the receipt-protocol string seeded by the constructor with the given value.
	 */
	public void setMailTo(String value)
	{
		try
		{
			engine.setReceiptProtocol(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The MIME-part accessors below all go through engine.mimePart(); this stores null there,
	 * while resetMimePart stores an empty MimePart3.
	 */
	public void clearMimePart()
	{
		try
		{
			engine.setMimePart((MimePart3)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs an empty MimePart3 in place of any part set before.
	 */
	public void resetMimePart()
	{
		try
		{
			engine.setMimePart(new MimePart3());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Type comes first here, the reverse of setContentPart(byte[], String); data is cloned and
	 * null stays null.
	 */
	public void setMimePart(String type, byte[] data)
	{
		try
		{
			engine.setMimePart(new MimePart3(type, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the MIME part's data array with no clone.
	 */
	public byte[] getMimePartBytes()
	{
		byte[] value = null;
		value = engine.mimePart().getData();
		return value;
	}

	/**
	 * Clones on the way in so the stored data is not shared with the caller's array.
	 */
	public void setMimePartBytes(byte[] value)
	{
		try
		{
			engine.mimePart().setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores only the slice that StringUtil.copyRange returns for offset and length.
	 */
	public void setMimePartBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.mimePart().setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Platform-default encoding via String.getBytes(); a null value throws NullPointerException
	 * before the engine is reached.
	 */
	public void setMimePartText(String value)
	{
		try
		{
			engine.mimePart().setData(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the MIME part's header count, not a byte length.
	 */
	public int getMimePartSize()
	{
		int value = 0;
		value = engine.mimePart().getHeaderCount();
		return value;
	}

	/**
	 * getMimePartName and getMimePartType read the MIME part's header name and header value
	 * respectively.
	 */
	public String getMimePartName()
	{
		String value = null;
		value = engine.mimePart().getHeaderName();
		return value;
	}

	/**
	 * Index into the MIME part as last set through setMimePartIndex.
	 */
	public int getMimePartIndex()
	{
		int value = 0;
		value = engine.mimePart().getIndex();
		return value;
	}

	/**
	 * No range check is made here; the index is handed to the MIME part as given.
	 */
	public void setMimePartIndex(int value)
	{
		try
		{
			engine.mimePart().setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Charset recorded on the MIME part; setMimePartText does not use it when encoding.
	 */
	public String getMimePartCharset()
	{
		String value = null;
		value = engine.mimePart().getCharset();
		return value;
	}

	public void setMimePartCharset(String value)
	{
		try
		{
			engine.mimePart().setCharset(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getMimePartType()
	{
		String value = null;
		value = engine.mimePart().getHeaderValue();
		return value;
	}

	/**
	 * Disposition, content and protocol below are read-only properties of the MIME part in this
	 * facade.
	 */
	public String getMimePartDisposition()
	{
		String value = null;
		value = engine.mimePart().getDisposition();
		return value;
	}

	public String getMimePartContent()
	{
		String value = null;
		value = engine.mimePart().getContent();
		return value;
	}

	public String getMimePartProtocol()
	{
		String value = null;
		value = engine.mimePart().getProtocol();
		return value;
	}

	/**
	 * Reads the MIME part's original message ID; there is no setter for it here.
	 */
	public String getMimePartId()
	{
		String value = null;
		value = engine.mimePart().getOriginalMessageId();
		return value;
	}

	/**
	 * Reads engine.getMailSubject(), while setMailSubject writes setCharsetName.
	 */
	public String getMailSubject()
	{
		String value = null;
		value = engine.getMailSubject();
		return value;
	}

	/**
	 * Writes engine.setCharsetName, the setting seeded empty by the constructor.
	 */
	public void setMailSubject(String value)
	{
		try
		{
			engine.setCharsetName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Mail header getter and setter both use the engine's mail-header members of the same name.
	 */
	public String getMailHeader()
	{
		String value = null;
		value = engine.getMailHeader();
		return value;
	}

	public void setMailHeader(String value)
	{
		try
		{
			engine.setMailHeader(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.getMailSender(), while setMailSender writes setContentTypeName.
	 */
	public String getMailSender()
	{
		String value = null;
		value = engine.getMailSender();
		return value;
	}

	public void setMailSender(String value)
	{
		try
		{
			engine.setContentTypeName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.isMaskSensitive(), while setCompressed writes setCompressed, seeded true by the
	 * constructor.
	 */
	public boolean isCompressed()
	{
		boolean value = false;
		value = engine.isMaskSensitive();
		return value;
	}

	/**
	 * Writes the compressed flag; the compression algorithm is chosen separately through
	 * setCompression.
	 */
	public void setCompressed(boolean value)
	{
		try
		{
			engine.setCompressed(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Read-only value from the engine; this facade has no setter for it.
	 */
	public String getEncodedName()
	{
		String value = null;
		value = engine.getEncodedName();
		return value;
	}

	/**
	 * Writes the key alias the constructor seeds empty; there is no getter for it here.
	 */
	public void setKeyAlias(String value)
	{
		try
		{
			engine.setKeyAlias(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Signer certificate is cleared to null; resetSignerCert installs an empty CertificateHolder
	 * instead.
	 */
	public void clearSignerCert()
	{
		// A SqlException from the engine while clearing is wrapped like any setter failure.
		try
		{
			engine.setSignerCert((CertificateHolder)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs an empty CertificateHolder, so the key-storage getters read a holder with no
	 * certificate set.
	 */
	public void resetSignerCert()
	{
		try
		{
			engine.setSignerCert(new CertificateHolder());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Single-string form; the string is passed to CertificateHolder unchanged.
	 */
	public void setSignerCert(String value)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(value));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The byte form clones the array before building the CertificateHolder, so the caller's array can
	 * be reused afterwards.
	 */
	public void setSignerCert(byte[] value)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(value != null ? value.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-based form. The type is a store-type code of the kind listed in getKeyStorageType, and
	 * the remaining arguments are handed to CertificateHolder unchanged.
	 */
	public void setSignerCert(int type, String name, String password, String alias)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(type, name, password, alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Same as the four-argument store form with an access-type string added last.
	 */
	public void setSignerCert(int type, String name, String password, String alias, String accessType)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(type, name, password, alias, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-with-data form: the data array is cloned and null stays null.
	 */
	public void setSignerCert(int type, String name, String password, byte[] data)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(type, name, password, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Blob form: the blob is cloned, and the url and password are handed on unchanged.
	 */
	public void setSignerCert(int type, byte[] blob, String url, String password)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Blob form with an access type added last; only the blob is cloned.
	 */
	public void setSignerCert(int type, byte[] blob, String url, String password, String accessType)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Both arrays are cloned independently, and either may be null.
	 */
	public void setSignerCert(int type, byte[] blob, String url, byte[] data)
	{
		try
		{
			engine.setSignerCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Every key-storage accessor reads engine.keyStorage(), while the signer-certificate methods
	 * above call engine.setSignerCert; these getters do not call a signer-named member.
	 */
	public String getKeyStorageName()
	{
		String value = null;
		value = engine.keyStorage().getName();
		return value;
	}

	/**
	 * getKeyStorageData and setKeyStorageData use the holder's getData and setData, while the
	 * StoreBytes pair uses getBytes and setBytes; they are two separate byte properties.
	 */
	public byte[] getKeyStorageData()
	{
		byte[] value = null;
		value = engine.keyStorage().getData();
		return value;
	}

	/**
	 * Clones the array before it is stored in the holder.
	 */
	public void setKeyStorageData(byte[] value)
	{
		try
		{
			engine.keyStorage().setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores the slice that StringUtil.copyRange returns, not the whole array.
	 */
	public void setKeyStorageData(byte[] value, int offset, int length)
	{
		try
		{
			engine.keyStorage().setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset, unlike setAttachmentText, which goes through the
	 * engine's charset.
	 */
	public void setKeyStorageText(String value)
	{
		try
		{
			engine.keyStorage().setData(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The password has only a getter here; it reaches the holder through the CertificateHolder
	 * constructor overloads that take one.
	 */
	public String getKeyStoragePassword()
	{
		String value = null;
		value = engine.keyStorage().getPassword();
		return value;
	}

	public String getKeyStorageUser()
	{
		String value = null;
		value = engine.keyStorage().getUser();
		return value;
	}

	/**
	 * Writes the holder's user property as given.
	 */
	public void setKeyStorageUser(String value)
	{
		try
		{
			engine.keyStorage().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Charset and alias are read-only from this facade; the alias is set through the store-based
	 * setSignerCert forms.
	 */
	public String getKeyStorageCharset()
	{
		String value = null;
		value = engine.keyStorage().getCharset();
		return value;
	}

	public String getKeyStorageAlias()
	{
		String value = null;
		value = engine.keyStorage().getAlias();
		return value;
	}

	public String getKeyStorageFileName()
	{
		String value = null;
		value = engine.keyStorage().getFileName();
		return value;
	}

	/**
	 * Writes the holder's file name; no check that the file exists is made here.
	 */
	public void setKeyStorageFileName(String value)
	{
		try
		{
			engine.keyStorage().setFileName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getKeyStorageEncoding()
	{
		String value = null;
		value = engine.keyStorage().getEncoding();
		return value;
	}

	/**
	 * Reads the holder's enabled flag; no setter for it exists in this facade.
	 */
	public boolean isKeyStorageEnabled()
	{
		boolean value = false;
		value = engine.keyStorage().isEnabled();
		return value;
	}

	public String getKeyStorageDescription()
	{
		String value = null;
		value = engine.keyStorage().getDescription();
		return value;
	}

	public String getKeyStorageComment()
	{
		String value = null;
		value = engine.keyStorage().getComment();
		return value;
	}

	/**
	 * The secret has a getter and a setter, unlike the password.
	 */
	public String getKeyStorageSecret()
	{
		String value = null;
		value = engine.keyStorage().getSecret();
		return value;
	}

	public void setKeyStorageSecret(String value)
	{
		try
		{
			engine.keyStorage().setSecret(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Length as reported by the holder; there is no setter for it.
	 */
	public int getKeyStorageLength()
	{
		int value = 0;
		value = engine.keyStorage().getLength();
		return value;
	}

	public String getKeyStoragePrefix()
	{
		String value = null;
		value = engine.keyStorage().getPrefix();
		return value;
	}

	public String getKeyStorageSuffix()
	{
		String value = null;
		value = engine.keyStorage().getSuffix();
		return value;
	}

	/**
	 * The holder's second byte property, read through getBytes and distinct from
	 * getKeyStorageData.
	 */
	public byte[] getKeyStorageStoreBytes()
	{
		byte[] value = null;
		value = engine.keyStorage().getBytes();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setKeyStorageStoreBytes(byte[] value)
	{
		try
		{
			engine.keyStorage().setBytes(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores the slice that StringUtil.copyRange returns.
	 */
	public void setKeyStorageStoreBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.keyStorage().setBytes(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset and stores the result as the holder's store bytes.
	 */
	public void setKeyStorageStoreText(String value)
	{
		try
		{
			engine.keyStorage().setBytes(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store name getter and setter pass the string through unchanged.
	 */
	public String getKeyStorageStoreName()
	{
		String value = null;
		value = engine.keyStorage().getStoreName();
		return value;
	}

	public void setKeyStorageStoreName(String value)
	{
		try
		{
			engine.keyStorage().setStoreName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Raw store-type code; getKeyStorageType turns it into a name.
	 */
	public int getKeyStorageTypeValue()
	{
		int value = 0;
		value = engine.keyStorage().getStoreType();
		return value;
	}

	/**
	 * This mapping is repeated for the encryption-certificate, decryption, signing and
	 * encryption-key holders: 0 to 22 map to names in sequence and 99 is "AUTO". Example: 6 yields
	 * "PEMKEY_FILE", while 23 or 98 throw as invalid.
	 */
	public String getKeyStorageType()
	{
		String value = null;
		try
		{
			int opt = getKeyStorageTypeValue();
			switch (opt)
			{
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
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes any int to the holder; only setKeyStorageType checks names.
	 */
	public void setKeyStorageTypeValue(int value)
	{
		try
		{
			engine.keyStorage().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive reverse of getKeyStorageType, e.g. "jksfile" stores 4 and "auto" stores 99;
	 * each of the five name chains must stay in step with its switch table.
	 */
	public void setKeyStorageType(String value)
	{
		try
		{
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER"))
				setKeyStorageTypeValue(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setKeyStorageTypeValue(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setKeyStorageTypeValue(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setKeyStorageTypeValue(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setKeyStorageTypeValue(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setKeyStorageTypeValue(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setKeyStorageTypeValue(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setKeyStorageTypeValue(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setKeyStorageTypeValue(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setKeyStorageTypeValue(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setKeyStorageTypeValue(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setKeyStorageTypeValue(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setKeyStorageTypeValue(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setKeyStorageTypeValue(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setKeyStorageTypeValue(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setKeyStorageTypeValue(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setKeyStorageTypeValue(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setKeyStorageTypeValue(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setKeyStorageTypeValue(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setKeyStorageTypeValue(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setKeyStorageTypeValue(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setKeyStorageTypeValue(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setKeyStorageTypeValue(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setKeyStorageTypeValue(99);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Base path getter and setter pass the string through unchanged.
	 */
	public String getKeyStorageBasePath()
	{
		String value = null;
		value = engine.keyStorage().getBasePath();
		return value;
	}

	public void setKeyStorageBasePath(String value)
	{
		try
		{
			engine.keyStorage().setBasePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host, path, domain and scheme are read-only properties of the holder in this facade.
	 */
	public String getKeyStorageHost()
	{
		String value = null;
		value = engine.keyStorage().getHost();
		return value;
	}

	public String getKeyStoragePath()
	{
		String value = null;
		value = engine.keyStorage().getPath();
		return value;
	}

	public String getKeyStorageDomain()
	{
		String value = null;
		value = engine.keyStorage().getDomain();
		return value;
	}

	public String getKeyStorageScheme()
	{
		String value = null;
		value = engine.keyStorage().getScheme();
		return value;
	}

	/**
	 * Server getter and setter pass the string through unchanged.
	 */
	public String getKeyStorageServer()
	{
		String value = null;
		value = engine.keyStorage().getServer();
		return value;
	}

	public void setKeyStorageServer(String value)
	{
		try
		{
			engine.keyStorage().setServer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Index property of the holder, passed on without a range check.
	 */
	public int getKeyStorageIndex()
	{
		int value = 0;
		value = engine.keyStorage().getIndex();
		return value;
	}

	public void setKeyStorageIndex(int value)
	{
		try
		{
			engine.keyStorage().setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Tag of the key-storage holder, read-only here.
	 */
	public String getKeyStorageTag()
	{
		String value = null;
		value = engine.keyStorage().getTag();
		return value;
	}

	/**
	 * Recipient certificates live in engine.recipients(); removal wraps no exception and checks no
	 * range.
	 */
	public void removeRecipientCert(int pos)
	{
		engine.recipients().removeElementAt(pos);
	}

	/**
	 * Empties the engine's recipient list itself.
	 */
	public void clearRecipientCerts()
	{
		engine.recipients().clear();
	}

	/**
	 * Appends an empty CertificateHolder; its index is the count before the call.
	 */
	public void addRecipientCert()
	{
		engine.recipients().add(new CertificateHolder());
	}

	/**
	 * Single-string form: the string is handed to CertificateHolder unchanged.
	 */
	public void addRecipientCert(String value)
	{
		engine.recipients().add(new CertificateHolder(value));
	}

	/**
	 * Clones the array before it is held, so later changes to the caller's array do not reach the
	 * stored holder.
	 */
	public void addRecipientCert(byte[] value)
	{
		engine.recipients().add(new CertificateHolder(value != null ? value.clone() : null));
	}

	/**
	 * Store-based form with an alias, matching setSignerCert's four-argument form.
	 */
	public void addRecipientCert(int type, String name, String password, String alias)
	{
		engine.recipients().add(new CertificateHolder(type, name, password, alias));
	}

	public void addRecipientCert(int type, String name, String password, String alias, String accessType)
	{
		engine.recipients().add(new CertificateHolder(type, name, password, alias, accessType));
	}

	/**
	 * Store-with-data form; only the data array is cloned.
	 */
	public void addRecipientCert(int type, String name, String password, byte[] data)
	{
		engine.recipients().add(new CertificateHolder(type, name, password, data != null ? data.clone() : null));
	}

	/**
	 * Blob form: the blob is cloned, the url and password are passed on unchanged.
	 */
	public void addRecipientCert(int type, byte[] blob, String url, String password)
	{
		engine.recipients().add(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password));
	}

	public void addRecipientCert(int type, byte[] blob, String url, String password, String accessType)
	{
		engine.recipients().add(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password, accessType));
	}

	/**
	 * Both arrays are cloned independently; either may be null.
	 */
	public void addRecipientCert(int type, byte[] blob, String url, byte[] data)
	{
		engine.recipients().add(new CertificateHolder(type, blob != null ? blob.clone() : null, url, data != null ? data.clone() : null));
	}

	/**
	 * Size of the live recipient list, which changes with every add, remove or clear here.
	 */
	public int getRecipientCertCount()
	{
		int value = 0;
		value = engine.recipients().size();
		return value;
	}

	/**
	 * The per-recipient accessors cast elementAt(index) to CertificateHolder; the add methods here
	 * insert only CertificateHolder objects.
	 */
	public String getRecipientCertName(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getName();
		return value;
	}

	/**
	 * Returns the holder's data array with no clone.
	 */
	public byte[] getRecipientCertBytes(int index)
	{
		byte[] value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getData();
		return value;
	}

	/**
	 * Decodes the holder's getData bytes with the engine's default charset, falling back to the
	 * JVM default when that name is empty; an unknown name becomes a wrapped SqlException that
	 * names the charset.
	 */
	public String getRecipientCertText(int index)
	{
		String charset = engine.getDefaultCharset();
		try
		{
			byte[] bytes = ((CertificateHolder)engine.recipients().elementAt(index)).getData();
			return !"".equals(charset) ? new String(bytes, charset) : new String(bytes);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new WrappedDriverException(new SqlException("Cannot get RecipientCerts_Encoded as String using charset '" + charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 * Clones the array before it replaces the holder's data.
	 */
	public void setRecipientCertBytes(int index, byte[] value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores the slice StringUtil.copyRange returns for the given range.
	 */
	public void setRecipientCertBytes(int index, byte[] value, int offset, int length)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with String.getBytes(), the platform default, whereas getRecipientCertText decodes
	 * with the engine's default charset when one is set.
	 */
	public void setRecipientCertText(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setData(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * No per-entry password setter exists in this facade; the password comes from the add overload
	 * that built the holder.
	 */
	public String getRecipientCertPassword(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getPassword();
		return value;
	}

	public String getRecipientCertUser(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getUser();
		return value;
	}

	/**
	 * Writes the entry's user property; a bad index is not caught here.
	 */
	public void setRecipientCertUser(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Charset and alias are read-only per entry in this facade.
	 */
	public String getRecipientCertCharset(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getCharset();
		return value;
	}

	public String getRecipientCertAlias(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getAlias();
		return value;
	}

	public String getRecipientCertFileName(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getFileName();
		return value;
	}

	/**
	 * Writes the entry's file name as given.
	 */
	public void setRecipientCertFileName(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setFileName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getRecipientCertEncoding(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getEncoding();
		return value;
	}

	/**
	 * Reads the entry's enabled flag; there is no setter for it here.
	 */
	public boolean isRecipientCertEnabled(int index)
	{
		boolean value = false;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).isEnabled();
		return value;
	}

	public String getRecipientCertDescription(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getDescription();
		return value;
	}

	public String getRecipientCertComment(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getComment();
		return value;
	}

	public String getRecipientCertSecret(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getSecret();
		return value;
	}

	/**
	 * The entry's secret has both a getter and a setter, unlike its password.
	 */
	public void setRecipientCertSecret(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setSecret(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Length as reported by the entry; read-only here.
	 */
	public int getRecipientCertLength(int index)
	{
		int value = 0;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getLength();
		return value;
	}

	public String getRecipientCertPrefix(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getPrefix();
		return value;
	}

	public String getRecipientCertSuffix(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getSuffix();
		return value;
	}

	/**
	 * The entry's store bytes, read through getBytes and separate from getRecipientCertBytes.
	 */
	public byte[] getRecipientCertStoreBytes(int index)
	{
		byte[] value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getBytes();
		return value;
	}

	/**
	 * Decodes the getBytes store property, not getData, with the same charset fallback as
	 * getRecipientCertText.
	 */
	public String getRecipientCertStoreText(int index)
	{
		String charset = engine.getDefaultCharset();
		try
		{
			byte[] bytes = ((CertificateHolder)engine.recipients().elementAt(index)).getBytes();
			return !"".equals(charset) ? new String(bytes, charset) : new String(bytes);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new WrappedDriverException(new SqlException("Cannot get RecipientCerts_Store as String using charset '" + charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 * Clones the array before it becomes the entry's store bytes.
	 */
	public void setRecipientCertStoreBytes(int index, byte[] value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setBytes(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores the slice StringUtil.copyRange returns.
	 */
	public void setRecipientCertStoreBytes(int index, byte[] value, int offset, int length)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setBytes(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset before storing.
	 */
	public void setRecipientCertStoreText(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setBytes(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store name getter and setter for one entry pass the string through.
	 */
	public String getRecipientCertStoreName(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getStoreName();
		return value;
	}

	public void setRecipientCertStoreName(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setStoreName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Unlike the single-holder store types, the recipient store type is exposed only as a raw int,
	 * with no name mapping.
	 */
	public int getRecipientCertStoreType(int index)
	{
		int value = 0;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getStoreType();
		return value;
	}

	/**
	 * Any int reaches the entry; no name table checks it here.
	 */
	public void setRecipientCertStoreType(int index, int value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Base path getter and setter for one entry pass the string through.
	 */
	public String getRecipientCertBasePath(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getBasePath();
		return value;
	}

	public void setRecipientCertBasePath(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setBasePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host, path, domain and scheme are read-only per entry.
	 */
	public String getRecipientCertHost(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getHost();
		return value;
	}

	public String getRecipientCertPath(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getPath();
		return value;
	}

	public String getRecipientCertDomain(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getDomain();
		return value;
	}

	public String getRecipientCertScheme(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getScheme();
		return value;
	}

	/**
	 * Server getter and setter for one entry pass the string through.
	 */
	public String getRecipientCertServer(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getServer();
		return value;
	}

	public void setRecipientCertServer(int index, String value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setServer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Index property of one entry, separate from the entry's position in the list.
	 */
	public int getRecipientCertIndex(int index)
	{
		int value = 0;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getIndex();
		return value;
	}

	public void setRecipientCertIndex(int index, int value)
	{
		try
		{
			((CertificateHolder)engine.recipients().elementAt(index)).setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Tag of one entry, read-only here.
	 */
	public String getRecipientCertTag(int index)
	{
		String value = null;
		value = ((CertificateHolder)engine.recipients().elementAt(index)).getTag();
		return value;
	}

	/**
	 * Reads engine.getStoreName(), while setMailSenderName writes setKeyPassword.
	 */
	public String getMailSenderName()
	{
		String value = null;
		value = engine.getStoreName();
		return value;
	}

	/**
	 * Writes the key-password setting that the constructor seeds empty.
	 */
	public void setMailSenderName(String value)
	{
		try
		{
			engine.setKeyPassword(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads getSenderAddress, while setMailSenderAddress writes setKeyStoreFile.
	 */
	public String getMailSenderAddress()
	{
		String value = null;
		value = engine.getSenderAddress();
		return value;
	}

	/**
	 * Overwrites the empty key-store-file seed set by the constructor.
	 */
	public void setMailSenderAddress(String value)
	{
		try
		{
			engine.setKeyStoreFile(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Read-only retry count taken from engine.getMaxRetries().
	 */
	public int getMailRetryCount()
	{
		int value = 0;
		value = engine.getMaxRetries();
		return value;
	}

	/**
	 * Write-only: no verify-mode getter exists here, and the int passes without a range check.
	 */
	public void setVerifyMode(int value)
	{
		try
		{
			engine.setVerifyMode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the engine's hash algorithm, seeded "sha-256" by the constructor.
	 */
	public String getMailFromName()
	{
		String value = null;
		value = engine.getHashAlgorithm();
		return value;
	}

	/**
	 * Writes the hash-algorithm setting with no check of the name here.
	 */
	public void setMailFromName(String value)
	{
		try
		{
			engine.setHashAlgorithm(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encryption-certificate holder: this stores null, reset stores an empty CertificateHolder,
	 * and the set overloads mirror setSignerCert. The getters below read engine.encryptionCert().
	 */
	public void clearEncryptionCert()
	{
		try
		{
			engine.setEncryptionCert((CertificateHolder)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs an empty holder in place of any earlier encryption certificate.
	 */
	public void resetEncryptionCert()
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Single-string form handed to CertificateHolder unchanged.
	 */
	public void setEncryptionCert(String value)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(value));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The array is cloned; a null array gives a CertificateHolder built from null.
	 */
	public void setEncryptionCert(byte[] value)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(value != null ? value.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-based form; the type is one of the codes named in getEncryptionCertType.
	 */
	public void setEncryptionCert(int type, String name, String password, String alias)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(type, name, password, alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-based form with an access type added last.
	 */
	public void setEncryptionCert(int type, String name, String password, String alias, String accessType)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(type, name, password, alias, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-with-data form; only the data array is cloned.
	 */
	public void setEncryptionCert(int type, String name, String password, byte[] data)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(type, name, password, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Blob form: the blob is cloned, the url and password are passed on unchanged.
	 */
	public void setEncryptionCert(int type, byte[] blob, String url, String password)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Blob form with an access type; only the blob is cloned.
	 */
	public void setEncryptionCert(int type, byte[] blob, String url, String password, String accessType)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Both arrays are cloned independently; either may be null.
	 */
	public void setEncryptionCert(int type, byte[] blob, String url, byte[] data)
	{
		try
		{
			engine.setEncryptionCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Every encryption-certificate getter reads engine.encryptionCert(), a holder separate from
	 * encryptionKeyStorage().
	 */
	public String getEncryptionCertName()
	{
		String value = null;
		value = engine.encryptionCert().getName();
		return value;
	}

	/**
	 * Returns the holder's data array with no clone.
	 */
	public byte[] getEncryptionCertBytes()
	{
		byte[] value = null;
		value = engine.encryptionCert().getData();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setEncryptionCertBytes(byte[] value)
	{
		try
		{
			engine.encryptionCert().setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Stores the slice StringUtil.copyRange returns.
	 */
	public void setEncryptionCertBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.encryptionCert().setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public void setEncryptionCertText(String value)
	{
		try
		{
			engine.encryptionCert().setData(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Password is read-only here, fixed by the set overload that built the holder.
	 */
	public String getEncryptionCertPassword()
	{
		String value = null;
		value = engine.encryptionCert().getPassword();
		return value;
	}

	public String getEncryptionCertUser()
	{
		String value = null;
		value = engine.encryptionCert().getUser();
		return value;
	}

	/**
	 * Writes the holder's user property as given.
	 */
	public void setEncryptionCertUser(String value)
	{
		try
		{
			engine.encryptionCert().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Charset and alias are read-only properties of this holder here.
	 */
	public String getEncryptionCertCharset()
	{
		String value = null;
		value = engine.encryptionCert().getCharset();
		return value;
	}

	public String getEncryptionCertAlias()
	{
		String value = null;
		value = engine.encryptionCert().getAlias();
		return value;
	}

	public String getEncryptionCertFileName()
	{
		String value = null;
		value = engine.encryptionCert().getFileName();
		return value;
	}

	/**
	 * Writes the holder's file name as given.
	 */
	public void setEncryptionCertFileName(String value)
	{
		try
		{
			engine.encryptionCert().setFileName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getEncryptionCertEncoding()
	{
		String value = null;
		value = engine.encryptionCert().getEncoding();
		return value;
	}

	/**
	 * Reads the holder's enabled flag; no setter for it exists here.
	 */
	public boolean isEncryptionCertEnabled()
	{
		boolean value = false;
		value = engine.encryptionCert().isEnabled();
		return value;
	}

	public String getEncryptionCertDescription()
	{
		String value = null;
		value = engine.encryptionCert().getDescription();
		return value;
	}

	public String getEncryptionCertComment()
	{
		String value = null;
		value = engine.encryptionCert().getComment();
		return value;
	}

	public String getEncryptionCertSecret()
	{
		String value = null;
		value = engine.encryptionCert().getSecret();
		return value;
	}

	/**
	 * Writes the holder's secret as given.
	 */
	public void setEncryptionCertSecret(String value)
	{
		try
		{
			engine.encryptionCert().setSecret(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reports the holder's getLength, named Size here rather than Length as on the other holders.
	 */
	public int getEncryptionCertSize()
	{
		int value = 0;
		value = engine.encryptionCert().getLength();
		return value;
	}

	public String getEncryptionCertPrefix()
	{
		String value = null;
		value = engine.encryptionCert().getPrefix();
		return value;
	}

	public String getEncryptionCertSuffix()
	{
		String value = null;
		value = engine.encryptionCert().getSuffix();
		return value;
	}

	/**
	 * Store bytes read through getBytes, separate from getEncryptionCertBytes.
	 */
	public byte[] getEncryptionCertStoreBytes()
	{
		byte[] value = null;
		value = engine.encryptionCert().getBytes();
		return value;
	}

	/**
	 * Clones the array before it becomes the store bytes.
	 */
	public void setEncryptionCertStoreBytes(byte[] value)
	{
		try
		{
			engine.encryptionCert().setBytes(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEncryptionCertStoreBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.encryptionCert().setBytes(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public void setEncryptionCertStoreText(String value)
	{
		try
		{
			engine.encryptionCert().setBytes(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store name getter and setter pass the string through.
	 */
	public String getEncryptionCertStoreName()
	{
		String value = null;
		value = engine.encryptionCert().getStoreName();
		return value;
	}

	public void setEncryptionCertStoreName(String value)
	{
		try
		{
			engine.encryptionCert().setStoreName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Raw store-type code of the encryption certificate.
	 */
	public int getEncryptionCertTypeValue()
	{
		int value = 0;
		value = engine.encryptionCert().getStoreType();
		return value;
	}

	/**
	 * Same code-to-name table as getKeyStorageType, applied to the encryption certificate's store
	 * type.
	 */
	public String getEncryptionCertType()
	{
		String value = null;
		try
		{
			int opt = getEncryptionCertTypeValue();
			switch (opt)
			{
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
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes any int on; only setEncryptionCertType checks names.
	 */
	public void setEncryptionCertTypeValue(int value)
	{
		try
		{
			engine.encryptionCert().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive reverse of getEncryptionCertType, e.g. "pfxblob" stores 3.
	 */
	public void setEncryptionCertType(String value)
	{
		try
		{
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER"))
				setEncryptionCertTypeValue(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setEncryptionCertTypeValue(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setEncryptionCertTypeValue(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setEncryptionCertTypeValue(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setEncryptionCertTypeValue(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setEncryptionCertTypeValue(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setEncryptionCertTypeValue(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setEncryptionCertTypeValue(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setEncryptionCertTypeValue(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setEncryptionCertTypeValue(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setEncryptionCertTypeValue(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setEncryptionCertTypeValue(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setEncryptionCertTypeValue(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setEncryptionCertTypeValue(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setEncryptionCertTypeValue(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setEncryptionCertTypeValue(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setEncryptionCertTypeValue(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setEncryptionCertTypeValue(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setEncryptionCertTypeValue(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setEncryptionCertTypeValue(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setEncryptionCertTypeValue(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setEncryptionCertTypeValue(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setEncryptionCertTypeValue(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setEncryptionCertTypeValue(99);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Base path getter and setter pass the string through.
	 */
	public String getEncryptionCertBasePath()
	{
		String value = null;
		value = engine.encryptionCert().getBasePath();
		return value;
	}

	public void setEncryptionCertBasePath(String value)
	{
		try
		{
			engine.encryptionCert().setBasePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host, path, domain and scheme are read-only here.
	 */
	public String getEncryptionCertHost()
	{
		String value = null;
		value = engine.encryptionCert().getHost();
		return value;
	}

	public String getEncryptionCertPath()
	{
		String value = null;
		value = engine.encryptionCert().getPath();
		return value;
	}

	public String getEncryptionCertDomain()
	{
		String value = null;
		value = engine.encryptionCert().getDomain();
		return value;
	}

	public String getEncryptionCertScheme()
	{
		String value = null;
		value = engine.encryptionCert().getScheme();
		return value;
	}

	public String getEncryptionCertServer()
	{
		String value = null;
		value = engine.encryptionCert().getServer();
		return value;
	}

	/**
	 * Writes the holder's server as given.
	 */
	public void setEncryptionCertServer(String value)
	{
		try
		{
			engine.encryptionCert().setServer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Index property of the holder, passed on without a range check.
	 */
	public int getEncryptionCertIndex()
	{
		int value = 0;
		value = engine.encryptionCert().getIndex();
		return value;
	}

	public void setEncryptionCertIndex(int value)
	{
		try
		{
			engine.encryptionCert().setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getEncryptionCertTag()
	{
		String value = null;
		value = engine.encryptionCert().getTag();
		return value;
	}

	/**
	 * Decryption-certificate setters write engine.setDecryptionCert, while the getters below read
	 * engine.decryptionKeyStorage().
	 */
	public void clearDecryptionCert()
	{
		try
		{
			engine.setDecryptionCert((CertificateHolder)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs an empty CertificateHolder as the decryption certificate.
	 */
	public void resetDecryptionCert()
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Single-string form handed to CertificateHolder unchanged.
	 */
	public void setDecryptionCert(String value)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(value));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Clones the array before building the holder; null stays null.
	 */
	public void setDecryptionCert(byte[] value)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(value != null ? value.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-based form; the type is one of the codes named in getDecryptionCertType.
	 */
	public void setDecryptionCert(int type, String name, String password, String alias)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(type, name, password, alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setDecryptionCert(int type, String name, String password, String alias, String accessType)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(type, name, password, alias, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-with-data form; only the data array is cloned.
	 */
	public void setDecryptionCert(int type, String name, String password, byte[] data)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(type, name, password, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Blob form: the blob is cloned, url and password are passed on unchanged.
	 */
	public void setDecryptionCert(int type, byte[] blob, String url, String password)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setDecryptionCert(int type, byte[] blob, String url, String password, String accessType)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Both arrays are cloned independently; either may be null.
	 */
	public void setDecryptionCert(int type, byte[] blob, String url, byte[] data)
	{
		try
		{
			engine.setDecryptionCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads decryptionKeyStorage(), not a getter named after setDecryptionCert.
	 */
	public String getDecryptionCertName()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getName();
		return value;
	}

	/**
	 * Returns the holder's data array with no clone.
	 */
	public byte[] getDecryptionCertBytes()
	{
		byte[] value = null;
		value = engine.decryptionKeyStorage().getData();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setDecryptionCertBytes(byte[] value)
	{
		try
		{
			engine.decryptionKeyStorage().setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setDecryptionCertBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.decryptionKeyStorage().setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public void setDecryptionCertText(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setData(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Password is read-only here.
	 */
	public String getDecryptionCertPassword()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getPassword();
		return value;
	}

	/**
	 * User getter and setter reach the decryption key storage holder.
	 */
	public String getDecryptionCertUser()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getUser();
		return value;
	}

	public void setDecryptionCertUser(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getDecryptionCertCharset()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getCharset();
		return value;
	}

	public String getDecryptionCertAlias()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getAlias();
		return value;
	}

	public String getDecryptionCertFileName()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getFileName();
		return value;
	}

	/**
	 * Writes the holder's file name as given.
	 */
	public void setDecryptionCertFileName(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setFileName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getDecryptionCertEncoding()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getEncoding();
		return value;
	}

	/**
	 * Reads the holder's enabled flag; no setter for it exists here.
	 */
	public boolean isDecryptionCertEnabled()
	{
		boolean value = false;
		value = engine.decryptionKeyStorage().isEnabled();
		return value;
	}

	public String getDecryptionCertDescription()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getDescription();
		return value;
	}

	public String getDecryptionCertComment()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getComment();
		return value;
	}

	/**
	 * Secret getter and setter pass the string through.
	 */
	public String getDecryptionCertSecret()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getSecret();
		return value;
	}

	public void setDecryptionCertSecret(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setSecret(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Length as reported by the holder; read-only here.
	 */
	public int getDecryptionCertLength()
	{
		int value = 0;
		value = engine.decryptionKeyStorage().getLength();
		return value;
	}

	public String getDecryptionCertPrefix()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getPrefix();
		return value;
	}

	public String getDecryptionCertSuffix()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getSuffix();
		return value;
	}

	/**
	 * The store bytes here are named BytesValue, unlike StoreBytes on the other holders; they
	 * still map to getBytes and setBytes.
	 */
	public byte[] getDecryptionCertBytesValue()
	{
		byte[] value = null;
		value = engine.decryptionKeyStorage().getBytes();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setDecryptionCertBytesValue(byte[] value)
	{
		try
		{
			engine.decryptionKeyStorage().setBytes(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setDecryptionCertBytesValue(byte[] value, int offset, int length)
	{
		try
		{
			engine.decryptionKeyStorage().setBytes(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset and stores the result as store bytes.
	 */
	public void setDecryptionCertStoreText(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setBytes(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store name getter and setter pass the string through.
	 */
	public String getDecryptionCertStoreName()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getStoreName();
		return value;
	}

	public void setDecryptionCertStoreName(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setStoreName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Raw store-type code of the decryption key storage.
	 */
	public int getDecryptionCertTypeValue()
	{
		int value = 0;
		value = engine.decryptionKeyStorage().getStoreType();
		return value;
	}

	/**
	 * Same code-to-name table as getKeyStorageType; for example 21 yields "BCFKSFILE".
	 */
	public String getDecryptionCertType()
	{
		String value = null;
		try
		{
			int opt = getDecryptionCertTypeValue();
			switch (opt)
			{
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
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes any int on; only setDecryptionCertType checks names.
	 */
	public void setDecryptionCertTypeValue(int value)
	{
		try
		{
			engine.decryptionKeyStorage().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive reverse of getDecryptionCertType, e.g. "xmlfile" stores 16.
	 */
	public void setDecryptionCertType(String value)
	{
		try
		{
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER"))
				setDecryptionCertTypeValue(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setDecryptionCertTypeValue(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setDecryptionCertTypeValue(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setDecryptionCertTypeValue(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setDecryptionCertTypeValue(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setDecryptionCertTypeValue(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setDecryptionCertTypeValue(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setDecryptionCertTypeValue(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setDecryptionCertTypeValue(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setDecryptionCertTypeValue(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setDecryptionCertTypeValue(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setDecryptionCertTypeValue(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setDecryptionCertTypeValue(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setDecryptionCertTypeValue(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setDecryptionCertTypeValue(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setDecryptionCertTypeValue(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setDecryptionCertTypeValue(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setDecryptionCertTypeValue(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setDecryptionCertTypeValue(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setDecryptionCertTypeValue(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setDecryptionCertTypeValue(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setDecryptionCertTypeValue(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setDecryptionCertTypeValue(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setDecryptionCertTypeValue(99);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * StorePath maps to the holder's base path, the property called BasePath on the other holders.
	 */
	public String getDecryptionCertStorePath()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getBasePath();
		return value;
	}

	public void setDecryptionCertStorePath(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setBasePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host, path, domain and scheme are read-only here.
	 */
	public String getDecryptionCertHost()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getHost();
		return value;
	}

	public String getDecryptionCertPath()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getPath();
		return value;
	}

	public String getDecryptionCertDomain()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getDomain();
		return value;
	}

	public String getDecryptionCertScheme()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getScheme();
		return value;
	}

	public String getDecryptionCertServer()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getServer();
		return value;
	}

	/**
	 * Writes the holder's server as given.
	 */
	public void setDecryptionCertServer(String value)
	{
		try
		{
			engine.decryptionKeyStorage().setServer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Index property of the holder, passed on without a range check.
	 */
	public int getDecryptionCertIndex()
	{
		int value = 0;
		value = engine.decryptionKeyStorage().getIndex();
		return value;
	}

	public void setDecryptionCertIndex(int value)
	{
		try
		{
			engine.decryptionKeyStorage().setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Tag of the decryption key storage, read-only here.
	 */
	public String getDecryptionCertTag()
	{
		String value = null;
		value = engine.decryptionKeyStorage().getTag();
		return value;
	}

	/**
	 * Signing-certificate setters write engine.setSigningCert, while the SigningKeyStorage
	 * accessors below read engine.signingKeyStorage().
	 */
	public void clearSigningCert()
	{
		try
		{
			engine.setSigningCert((CertificateHolder)null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Installs an empty CertificateHolder as the signing certificate.
	 */
	public void resetSigningCert()
	{
		try
		{
			engine.setSigningCert(new CertificateHolder());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Single-string form handed to CertificateHolder unchanged.
	 */
	public void setSigningCert(String value)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(value));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Clones the array before building the holder; null stays null.
	 */
	public void setSigningCert(byte[] value)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(value != null ? value.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-based form; the type is one of the codes named in getKeyStorageTypeOfSigning.
	 */
	public void setSigningCert(int type, String name, String password, String alias)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(type, name, password, alias));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningCert(int type, String name, String password, String alias, String accessType)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(type, name, password, alias, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store-with-data form; only the data array is cloned.
	 */
	public void setSigningCert(int type, String name, String password, byte[] data)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(type, name, password, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Blob form: the blob is cloned, url and password are passed on unchanged.
	 */
	public void setSigningCert(int type, byte[] blob, String url, String password)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningCert(int type, byte[] blob, String url, String password, String accessType)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, password, accessType));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Both arrays are cloned independently; either may be null.
	 */
	public void setSigningCert(int type, byte[] blob, String url, byte[] data)
	{
		try
		{
			engine.setSigningCert(new CertificateHolder(type, blob != null ? blob.clone() : null, url, data != null ? data.clone() : null));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads signingKeyStorage(), not a getter named after setSigningCert.
	 */
	public String getSigningKeyStorageName()
	{
		String value = null;
		value = engine.signingKeyStorage().getName();
		return value;
	}

	/**
	 * Returns the holder's data array with no clone.
	 */
	public byte[] getSigningKeyStorageData()
	{
		byte[] value = null;
		value = engine.signingKeyStorage().getData();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setSigningKeyStorageData(byte[] value)
	{
		try
		{
			engine.signingKeyStorage().setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningKeyStorageData(byte[] value, int offset, int length)
	{
		try
		{
			engine.signingKeyStorage().setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public void setSigningKeyStorageText(String value)
	{
		try
		{
			engine.signingKeyStorage().setData(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Password is read-only here.
	 */
	public String getSigningKeyStoragePassword()
	{
		String value = null;
		value = engine.signingKeyStorage().getPassword();
		return value;
	}

	public String getSigningKeyStorageUser()
	{
		String value = null;
		value = engine.signingKeyStorage().getUser();
		return value;
	}

	public void setSigningKeyStorageUser(String value)
	{
		try
		{
			engine.signingKeyStorage().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getSigningKeyStorageCharset()
	{
		String value = null;
		value = engine.signingKeyStorage().getCharset();
		return value;
	}

	public String getSigningKeyStorageAlias()
	{
		String value = null;
		value = engine.signingKeyStorage().getAlias();
		return value;
	}

	public String getSigningKeyStorageFileName()
	{
		String value = null;
		value = engine.signingKeyStorage().getFileName();
		return value;
	}

	/**
	 * Writes the holder's file name as given.
	 */
	public void setSigningKeyStorageFileName(String value)
	{
		try
		{
			engine.signingKeyStorage().setFileName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getSigningKeyStorageEncoding()
	{
		String value = null;
		value = engine.signingKeyStorage().getEncoding();
		return value;
	}

	/**
	 * Reads the holder's enabled flag; no setter for it exists here.
	 */
	public boolean isSigningKeyStorageEnabled()
	{
		boolean value = false;
		value = engine.signingKeyStorage().isEnabled();
		return value;
	}

	public String getSigningKeyStorageDescription()
	{
		String value = null;
		value = engine.signingKeyStorage().getDescription();
		return value;
	}

	public String getSigningKeyStorageComment()
	{
		String value = null;
		value = engine.signingKeyStorage().getComment();
		return value;
	}

	public String getSigningKeyStorageSecret()
	{
		String value = null;
		value = engine.signingKeyStorage().getSecret();
		return value;
	}

	/**
	 * Writes the holder's secret as given.
	 */
	public void setSigningKeyStorageSecret(String value)
	{
		try
		{
			engine.signingKeyStorage().setSecret(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getSigningKeyStorageLength()
	{
		int value = 0;
		value = engine.signingKeyStorage().getLength();
		return value;
	}

	public String getSigningKeyStoragePrefix()
	{
		String value = null;
		value = engine.signingKeyStorage().getPrefix();
		return value;
	}

	public String getSigningKeyStorageSuffix()
	{
		String value = null;
		value = engine.signingKeyStorage().getSuffix();
		return value;
	}

	/**
	 * Store bytes read through getBytes, separate from getSigningKeyStorageData.
	 */
	public byte[] getSigningKeyStorageBytes()
	{
		byte[] value = null;
		value = engine.signingKeyStorage().getBytes();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setSigningKeyStorageBytes(byte[] value)
	{
		try
		{
			engine.signingKeyStorage().setBytes(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setSigningKeyStorageBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.signingKeyStorage().setBytes(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset before storing as store bytes.
	 */
	public void setSigningKeyStorageStoreText(String value)
	{
		try
		{
			engine.signingKeyStorage().setBytes(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store name getter and setter pass the string through.
	 */
	public String getSigningKeyStorageStoreName()
	{
		String value = null;
		value = engine.signingKeyStorage().getStoreName();
		return value;
	}

	public void setSigningKeyStorageStoreName(String value)
	{
		try
		{
			engine.signingKeyStorage().setStoreName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Raw store-type code of the signing key storage.
	 */
	public int getKeyStorageOfSigningTypeValue()
	{
		int value = 0;
		value = engine.signingKeyStorage().getStoreType();
		return value;
	}

	/**
	 * Same code-to-name table as getKeyStorageType; for example 99 yields "AUTO".
	 */
	public String getKeyStorageTypeOfSigning()
	{
		String value = null;
		try
		{
			int opt = getKeyStorageOfSigningTypeValue();
			switch (opt)
			{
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
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes any int on; only setKeyStorageOfSigningType checks names.
	 */
	public void setKeyStorageOfSigningTypeValue(int value)
	{
		try
		{
			engine.signingKeyStorage().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive reverse of getKeyStorageTypeOfSigning, e.g. "ppkfile" stores 14.
	 */
	public void setKeyStorageOfSigningType(String value)
	{
		try
		{
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER"))
				setKeyStorageOfSigningTypeValue(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setKeyStorageOfSigningTypeValue(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setKeyStorageOfSigningTypeValue(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setKeyStorageOfSigningTypeValue(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setKeyStorageOfSigningTypeValue(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setKeyStorageOfSigningTypeValue(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setKeyStorageOfSigningTypeValue(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setKeyStorageOfSigningTypeValue(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setKeyStorageOfSigningTypeValue(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setKeyStorageOfSigningTypeValue(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setKeyStorageOfSigningTypeValue(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setKeyStorageOfSigningTypeValue(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setKeyStorageOfSigningTypeValue(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setKeyStorageOfSigningTypeValue(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setKeyStorageOfSigningTypeValue(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setKeyStorageOfSigningTypeValue(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setKeyStorageOfSigningTypeValue(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setKeyStorageOfSigningTypeValue(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setKeyStorageOfSigningTypeValue(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setKeyStorageOfSigningTypeValue(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setKeyStorageOfSigningTypeValue(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setKeyStorageOfSigningTypeValue(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setKeyStorageOfSigningTypeValue(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setKeyStorageOfSigningTypeValue(99);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Base path getter and setter pass the string through.
	 */
	public String getSigningKeyStorageBasePath()
	{
		String value = null;
		value = engine.signingKeyStorage().getBasePath();
		return value;
	}

	public void setSigningKeyStorageBasePath(String value)
	{
		try
		{
			engine.signingKeyStorage().setBasePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host, path, domain and scheme are read-only here.
	 */
	public String getSigningKeyStorageHost()
	{
		String value = null;
		value = engine.signingKeyStorage().getHost();
		return value;
	}

	public String getSigningKeyStoragePath()
	{
		String value = null;
		value = engine.signingKeyStorage().getPath();
		return value;
	}

	public String getSigningKeyStorageDomain()
	{
		String value = null;
		value = engine.signingKeyStorage().getDomain();
		return value;
	}

	public String getSigningKeyStorageScheme()
	{
		String value = null;
		value = engine.signingKeyStorage().getScheme();
		return value;
	}

	public String getSigningKeyStorageServer()
	{
		String value = null;
		value = engine.signingKeyStorage().getServer();
		return value;
	}

	/**
	 * Writes the holder's server as given.
	 */
	public void setSigningKeyStorageServer(String value)
	{
		try
		{
			engine.signingKeyStorage().setServer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Index property of the holder, passed on without a range check.
	 */
	public int getSigningKeyStorageIndex()
	{
		int value = 0;
		value = engine.signingKeyStorage().getIndex();
		return value;
	}

	public void setSigningKeyStorageIndex(int value)
	{
		try
		{
			engine.signingKeyStorage().setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Tag of the signing key storage, read-only here.
	 */
	public String getSigningKeyStorageTag()
	{
		String value = null;
		value = engine.signingKeyStorage().getTag();
		return value;
	}

	/**
	 * Encryption key storage is a holder separate from encryptionCert(); this facade has no
	 * whole-holder set, clear or reset for it, so only its properties can be changed.
	 */
	public String getEncryptionKeyStorageName()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getName();
		return value;
	}

	/**
	 * Returns the holder's data array with no clone.
	 */
	public byte[] getEncryptionKeyStorageData()
	{
		byte[] value = null;
		value = engine.encryptionKeyStorage().getData();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setEncryptionKeyStorageData(byte[] value)
	{
		try
		{
			engine.encryptionKeyStorage().setData(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEncryptionKeyStorageData(byte[] value, int offset, int length)
	{
		try
		{
			engine.encryptionKeyStorage().setData(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset.
	 */
	public void setEncryptionKeyStorageText(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setData(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Password is read-only here.
	 */
	public String getEncryptionKeyStoragePassword()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getPassword();
		return value;
	}

	public String getEncryptionKeyStorageUser()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getUser();
		return value;
	}

	public void setEncryptionKeyStorageUser(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setUser(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getEncryptionKeyStorageCharset()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getCharset();
		return value;
	}

	public String getEncryptionKeyStorageAlias()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getAlias();
		return value;
	}

	public String getEncryptionKeyStorageFileName()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getFileName();
		return value;
	}

	/**
	 * Writes the holder's file name as given.
	 */
	public void setEncryptionKeyStorageFileName(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setFileName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getEncryptionKeyStorageEncoding()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getEncoding();
		return value;
	}

	/**
	 * Reads the holder's enabled flag; no setter for it exists here.
	 */
	public boolean isEncryptionKeyStorageEnabled()
	{
		boolean value = false;
		value = engine.encryptionKeyStorage().isEnabled();
		return value;
	}

	public String getEncryptionKeyStorageDescription()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getDescription();
		return value;
	}

	public String getEncryptionKeyStorageComment()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getComment();
		return value;
	}

	public String getEncryptionKeyStorageSecret()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getSecret();
		return value;
	}

	/**
	 * Writes the holder's secret as given.
	 */
	public void setEncryptionKeyStorageSecret(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setSecret(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public int getEncryptionKeyStorageLength()
	{
		int value = 0;
		value = engine.encryptionKeyStorage().getLength();
		return value;
	}

	public String getEncryptionKeyStoragePrefix()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getPrefix();
		return value;
	}

	public String getEncryptionKeyStorageSuffix()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getSuffix();
		return value;
	}

	/**
	 * Store bytes read through getBytes, separate from getEncryptionKeyStorageData.
	 */
	public byte[] getEncryptionKeyStorageBytes()
	{
		byte[] value = null;
		value = engine.encryptionKeyStorage().getBytes();
		return value;
	}

	/**
	 * Clones the array before it is stored.
	 */
	public void setEncryptionKeyStorageBytes(byte[] value)
	{
		try
		{
			engine.encryptionKeyStorage().setBytes(value != null ? value.clone() : null);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void setEncryptionKeyStorageBytes(byte[] value, int offset, int length)
	{
		try
		{
			engine.encryptionKeyStorage().setBytes(StringUtil.copyRange(value, offset, length));
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset before storing as store bytes.
	 */
	public void setEncryptionKeyStorageStoreText(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setBytes(value.getBytes());
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Store name getter and setter pass the string through.
	 */
	public String getEncryptionKeyStorageStoreName()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getStoreName();
		return value;
	}

	public void setEncryptionKeyStorageStoreName(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setStoreName(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Raw store-type code of the encryption key storage.
	 */
	public int getEncryptionKeyStorageTypeValue()
	{
		int value = 0;
		value = engine.encryptionKeyStorage().getStoreType();
		return value;
	}

	/**
	 * Same code-to-name table as getKeyStorageType; for example 12 yields "P7BBLOB".
	 */
	public String getEncryptionKeyStorageType()
	{
		String value = null;
		try
		{
			int opt = getEncryptionKeyStorageTypeValue();
			switch (opt)
			{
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
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes any int on; only setEncryptionKeyStorageType checks names.
	 */
	public void setEncryptionKeyStorageTypeValue(int value)
	{
		try
		{
			engine.encryptionKeyStorage().setStoreType(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive reverse of getEncryptionKeyStorageType, e.g. "jwkblob" stores 19.
	 */
	public void setEncryptionKeyStorageType(String value)
	{
		try
		{
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER"))
				setEncryptionKeyStorageTypeValue(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setEncryptionKeyStorageTypeValue(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setEncryptionKeyStorageTypeValue(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setEncryptionKeyStorageTypeValue(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setEncryptionKeyStorageTypeValue(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setEncryptionKeyStorageTypeValue(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setEncryptionKeyStorageTypeValue(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setEncryptionKeyStorageTypeValue(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setEncryptionKeyStorageTypeValue(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setEncryptionKeyStorageTypeValue(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setEncryptionKeyStorageTypeValue(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setEncryptionKeyStorageTypeValue(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setEncryptionKeyStorageTypeValue(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setEncryptionKeyStorageTypeValue(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setEncryptionKeyStorageTypeValue(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setEncryptionKeyStorageTypeValue(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setEncryptionKeyStorageTypeValue(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setEncryptionKeyStorageTypeValue(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setEncryptionKeyStorageTypeValue(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setEncryptionKeyStorageTypeValue(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setEncryptionKeyStorageTypeValue(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setEncryptionKeyStorageTypeValue(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setEncryptionKeyStorageTypeValue(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setEncryptionKeyStorageTypeValue(99);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Base path getter and setter pass the string through.
	 */
	public String getEncryptionKeyStorageBasePath()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getBasePath();
		return value;
	}

	public void setEncryptionKeyStorageBasePath(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setBasePath(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Host, path, domain and scheme are read-only here.
	 */
	public String getEncryptionKeyStorageHost()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getHost();
		return value;
	}

	public String getEncryptionKeyStoragePath()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getPath();
		return value;
	}

	public String getEncryptionKeyStorageDomain()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getDomain();
		return value;
	}

	public String getEncryptionKeyStorageScheme()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getScheme();
		return value;
	}

	public String getEncryptionKeyStorageServer()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getServer();
		return value;
	}

	/**
	 * Writes the holder's server as given.
	 */
	public void setEncryptionKeyStorageServer(String value)
	{
		try
		{
			engine.encryptionKeyStorage().setServer(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Index property of the holder, passed on without a range check.
	 */
	public int getEncryptionKeyStorageIndex()
	{
		int value = 0;
		value = engine.encryptionKeyStorage().getIndex();
		return value;
	}

	public void setEncryptionKeyStorageIndex(int value)
	{
		try
		{
			engine.encryptionKeyStorage().setIndex(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public String getEncryptionKeyStorageTag()
	{
		String value = null;
		value = engine.encryptionKeyStorage().getTag();
		return value;
	}

	/**
	 * Raw signing-mode code; getSigningMode names it using the SIGNING_ constants.
	 */
	public int getSigningModeValue()
	{
		int value = 0;
		value = engine.getSigningModeValue();
		return value;
	}

	/**
	 * Example: the constructor's SIGNING_NONE gives "NONE", while a stored 4 throws as invalid.
	 */
	public String getSigningMode()
	{
		String value = null;
		try
		{
			int opt = getSigningModeValue();
			switch (opt)
			{
				case SIGNING_AUTOMATIC:
					value = "AUTOMATIC";
					break;
				case SIGNING_IMPLICIT:
					value = "IMPLICIT";
					break;
				case SIGNING_EXPLICIT:
					value = "EXPLICIT";
					break;
				case SIGNING_NONE:
					value = "NONE";
					break;
				default:
					throw new SqlException("The Enum value '" + opt + "' is invalid.");
			}
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Passes any int to engine.setSigningMode, the same setter the constructor seeds with
	 * SIGNING_NONE.
	 */
	public void setSigningModeValue(int value)
	{
		try
		{
			engine.setSigningMode(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Case-insensitive: "explicit" stores SIGNING_EXPLICIT (2), and null or any other name is
	 * rejected before the engine is touched.
	 */
	public void setSigningMode(String value)
	{
		try
		{
			if (value == null)
				throw new SqlException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("AUTOMATIC"))
				setSigningModeValue(SIGNING_AUTOMATIC);
			else if (value.equalsIgnoreCase("IMPLICIT"))
				setSigningModeValue(SIGNING_IMPLICIT);
			else if (value.equalsIgnoreCase("EXPLICIT"))
				setSigningModeValue(SIGNING_EXPLICIT);
			else if (value.equalsIgnoreCase("NONE"))
				setSigningModeValue(SIGNING_NONE);
			else
				throw new SqlException("The Enum string value '" + value + "' is invalid.");
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads engine.getCharsetName(), while setCharsetName writes setFromAddress.
	 */
	public String getCharsetName()
	{
		String value = null;
		value = engine.getCharsetName();
		return value;
	}

	/**
	 * Overwrites the empty from-address seed set by the constructor.
	 */
	public void setCharsetName(String value)
	{
		try
		{
			engine.setFromAddress(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Reads the engine's timeout, seeded 60 by the constructor.
	 */
	public int getTimeoutSeconds()
	{
		int value = 0;
		value = engine.getTimeoutSeconds();
		return value;
	}

	/**
	 * Writes the timeout with no range check here; 0 or negative values reach the engine as given.
	 */
	public void setTimeout(int value)
	{
		try
		{
			engine.setTimeout(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Engine-level description, seeded empty, separate from the body part's description.
	 */
	public String getDescriptionText()
	{
		String value = null;
		value = engine.getDescription();
		return value;
	}

	public void setDescriptionText(String value)
	{
		try
		{
			engine.setDescription(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Delegates the reset to the engine; the facade's own listener field is left as it is.
	 */
	public void reset()
	{
		try
		{
			engine.reset();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Returns the engine's answer for url, the one action method in this class that returns a
	 * value.
	 */
	public String resolveSetting(String url)
	{
		String value = null;
		try
		{
			value = engine.resolveSetting(url);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
		return value;
	}

	/**
	 * Write-only: there is no password getter for this value in the facade.
	 */
	public void setPassword(String value)
	{
		try
		{
			engine.setPassword(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Writes the mail host that getMailFrom reads back through getMailHost.
	 */
	public void setMailHost(String value)
	{
		try
		{
			engine.setMailHost(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Write-only: no log-file getter exists here.
	 */
	public void setLogFile(String value)
	{
		try
		{
			engine.setLogFile(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * The text actions submitText, applyText, importText and exportText each hand their string to
	 * the engine method of the same name and wrap any SqlException.
	 */
	public void submitText(String value)
	{
		try
		{
			engine.submitText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void applyText(String value)
	{
		try
		{
			engine.applyText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Session actions call engine methods with shorter names: logoffSession calls logoff,
	 * disconnectSession disconnect, and connectSession connect.
	 */
	public void logoffSession()
	{
		try
		{
			engine.logoff();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void disconnectSession()
	{
		try
		{
			engine.disconnect();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void importText(String value)
	{
		try
		{
			engine.importText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void connectSession()
	{
		try
		{
			engine.connect();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	public void exportText(String value)
	{
		try
		{
			engine.exportText(value);
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Calls engine.close(), whereas close() below calls engine.closeSession(); the two names cross
	 * over.
	 */
	public void closeSession()
	{
		try
		{
			engine.close();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	/**
	 * Tolerates a facade whose engine was never created, so close() can run even then.
	 */
	public void close()
	{
		try
		{
			// A SqlException from closeSession is still wrapped and thrown to the caller.
			if (engine != null)
				engine.closeSession();
		}
		catch (SqlException ex)
		{
			throw new WrappedDriverException(ex);
		}
	}

	// SenderEvents implementation: each event is forwarded to the listener, if one is set.

	@Override
	public void handleStatus(String homeUri, int code, String description)
	{
		// Reads the listener field at call time, so a setListener call between events takes effect
		// at once; with no listener the event is dropped.
		if (listener != null)
			listener.handleStatus(homeUri, code, description);
	}

	/**
	 * Arguments are forwarded in the same order and unchanged; nothing is copied or checked here.
	 */
	@Override
	public void onResultStart(String columnInfo, String addRow, boolean moreRows, long startIndex, String connected)
	{
		if (listener != null)
			listener.onResultStart(columnInfo, addRow, moreRows, startIndex, connected);
	}

	/**
	 * The index is passed on as the engine gave it.
	 */
	@Override
	public void handleBegin(int newIndex)
	{
		if (listener != null)
			listener.handleBegin(newIndex);
	}

	/**
	 * Code and message are forwarded without any mapping to the SqlException used elsewhere in
	 * this class.
	 */
	@Override
	public void handleCode(int code, String message)
	{
		if (listener != null)
			listener.handleCode(code, message);
	}

	@Override
	public void handleData(String provider, byte[] v)
	{
		// The byte array is passed by reference, so the listener sees the engine's array itself,
		// not a copy.
		if (listener != null)
			listener.handleData(provider, v);
	}

	@Override
	public void handleMessage(int queryId, String databaseName)
	{
		// Both arguments go straight to the listener, in order.
		if (listener != null)
			listener.handleMessage(queryId, databaseName);
	}

	@Override
	public void handleVerify(byte[] fieldNames, String defaultCharset, String serverVersion, String charset, boolean[] v)
	{
		// Both arrays go through by reference, so changes the listener makes to them are visible
		// to any other holder of those arrays.
		if (listener != null)
			listener.handleVerify(fieldNames, defaultCharset, serverVersion, charset, v);
	}

	@Override
	public void handleText(String serverVersion)
	{
		// The single string is forwarded unchanged.
		if (listener != null)
			listener.handleText(serverVersion);
	}

	@Override
	public void handleEnd(int refId)
	{
		// The reference id is forwarded unchanged.
		if (listener != null)
			listener.handleEnd(refId);
	}

	@Override
	public void onRowData(int lockUntilChecked, long fromLine, int debugLevel, byte[] serverVersion)
	{
		// The byte array is passed by reference and the other values unchanged.
		if (listener != null)
			listener.onRowData(lockUntilChecked, fromLine, debugLevel, serverVersion);
	}
}
