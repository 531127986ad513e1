/*
 * Wraps one SoapSecurityClient engine behind a flat API in which attachments and recipient
 * certificates are addressed by list position and the engine's key slots are addressed through
 * named method groups. The getters and setters read and write engine state directly, so the facade
 * itself keeps only the engine and an optional ValueSink3 logger. Methods named for the signing
 * certificate, the decryption key and the encryption key reach the engine's decryption key,
 * verifying key and signing key slots, in that order. Integer codes for canonicalization, key
 * storage and digest mode are turned into names by switch tables and back again by
 * case-insensitive if-chains. Engine ApiExceptions are rethrown as ConnectionClosedException.
 * Engine callbacks arrive through the MessageCallback overrides at the end, which forward their
 * arguments to the logger when one is set.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Implements MessageCallback so the facade can be handed to the engine as its own callback target;
 * the overrides at the end of the class receive those calls.
 */
public class SoapSecurityFacade implements MessageCallback {
	/**
	 * Canonicalization codes 0 through 5. getCanonicalizationName and setCanonicalizationName
	 * translate between these codes and their names, and the code itself is held in the engine's
	 * buffer limit property.
	 */
	public static final int MODE_C14N = 0;

	public static final int MODE_C14N_COMMENTS = 1;

	public static final int MODE_C14N11 = 2;

	public static final int MODE_C14N11_COMMENTS = 3;

	public static final int MODE_EXC_C14N = 4;

	public static final int MODE_EXC_C14N_COMMENTS = 5;

	/**
	 * Codes for the engine's password type. getDigestModeName maps 0 to DIGEST and 1 to TEXT and
	 * throws for any other stored value.
	 */
	public static final int DIGEST_MODE = 0;

	public static final int TEXT_MODE = 1;

	/**
	 * All configuration lives in this engine. The facade caches nothing, so every accessor reads
	 * or writes the engine's current state, and two facades never share it.
	 */
	private SoapSecurityClient engine = null;

	/**
	 * Optional sink for engine callbacks. It may be null: each callback override checks for null
	 * before forwarding, so events are dropped while no sink is set.
	 */
	private ValueSink3 logger = null;

	/**
	 * Same as passing a null logger and a null handler, so engine events reach this facade and are
	 * dropped until setLogger supplies a sink.
	 */
	public SoapSecurityFacade() {
		this(null);
	}

	/**
	 * Chains with a null handler, which makes the facade the engine's second argument as well.
	 */
	public SoapSecurityFacade(final ValueSink3 logger) {
		this(logger, null);
	}

	/**
	 * The logger is assigned before the engine is built, so it is already in place if the engine
	 * calls back while the defaults below are being applied.
	 */
	public SoapSecurityFacade(final ValueSink3 logger, final Object handler) {
		this.logger = logger;

		try {
			// The facade passes itself as the first engine argument. It also stands in for the
			// second one whenever no handler is given, so engine messages then arrive at the
			// onMessage overloads below.
			this.engine = new SoapSecurityClient(this,
					(handler == null) ? this : handler);
			// The initializing flag is raised only while the defaults are applied. It is lowered
			// again after the catch, so it is cleared even when one of the default setters throws
			// part way through.
			this.engine.initializing = true;

			// Defaults for a fresh facade: encryption off; 3DES as the encryption algorithm, which
			// getKeyAlgorithm reads back; sha256 as the reference hash, which getDigestMethod
			// reads back; sha-256 as the signature algorithm, which both getSignatureAlgorithm and
			// getSignatureMethod read back.
			this.engine.setEncryptionEnabled(false);
			this.engine.setEncryptionAlgorithm("3DES");
			this.engine.setReferenceHashAlgorithm("sha256");
			this.engine.setSignatureAlgorithm("sha-256");

			// The password starts empty. getInputEncoding reads this same password property, and
			// setInputEncoding overwrites it.
			this.engine.setPassword("");
			// Type 0 equals DIGEST_MODE, so getDigestModeName reports "DIGEST" on a fresh facade.
			this.engine.setPasswordType(0);
			// The username starts empty and is the property that getUsername and setUsername
			// expose.
			this.engine.setUsername("");
		} catch (final ApiException ignored) {
			// defaults that fail to apply are left unset
		}

		this.engine.initializing = false;
	}

	/**
	 * Replaces the sink used by every callback override. Passing null turns forwarding off without
	 * touching the engine.
	 */
	public void setLogger(final ValueSink3 logger) {
		this.logger = logger;
	}

	/**
	 * Positions are those of the engine's part list, the same positions every indexed attachment
	 * accessor uses. Removing an entry can change which part a later index refers to, so
	 * index-based callers should re-read positions after a removal.
	 */
	public void removeAttachment(final int index) {
		this.engine.getPartList().removeElementAt(index);
	}

	/**
	 * Clears the engine's part list, after which getAttachmentCount reports zero until parts are
	 * added again.
	 */
	public void clearAttachments() {
		this.engine.getPartList().clear();
	}

	/**
	 * Each addAttachment overload adds one new MimePart through the list's add; they differ only
	 * in which MimePart constructor builds it. Two strings are taken as name and location, three
	 * as name, type and location.
	 */
	public void addAttachment() {
		this.engine.getPartList().add(new MimePart());
	}

	public void addAttachment(final String contentType) {
		this.engine.getPartList().add(new MimePart(contentType));
	}

	public void addAttachment(final String name, final String location) {
		this.engine.getPartList().add(new MimePart(name, location));
	}

	public void addAttachment(final String name, final String type,
			final String location) {
		this.engine.getPartList().add(new MimePart(name, type, location));
	}

	/**
	 * Size of the engine's part list. Valid indices for the indexed accessors run from zero to
	 * this count minus one; for example, with three parts, index 2 is the last one.
	 */
	public int getAttachmentCount() {
		return this.engine.getPartList().size();
	}

	/**
	 * Indexed reads cast the list element to MimePart. That works because every add overload here
	 * stores MimePart objects, and it holds as long as nothing else puts another type into the
	 * list.
	 */
	public String getAttachmentName(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index)).getName();
	}

	/**
	 * Setters wrap the engine's ApiException in ConnectionClosedException. No throws clause is
	 * declared, so that wrapper is unchecked and callers need no try block to compile; the getters
	 * have no try at all.
	 */
	public void setAttachmentName(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index)).setName(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getAttachmentContentType(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index))
				.getContentType();
	}

	public void setAttachmentDescription(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setDescription(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getAttachmentDescription(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index))
				.getDescription();
	}

	public void setAttachmentContentType(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setContentType(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getAttachmentContentId(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index))
				.getContentId();
	}

	public void setAttachmentContentId(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setContentId(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getAttachmentLocation(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index))
				.getLocation();
	}

	public String getAttachmentFileName(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index))
				.getFileName();
	}

	public void setAttachmentFileName(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setFileName(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public byte[] getAttachmentBytes(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index)).toBytes();
	}

	// Decodes with the configured charset, or the platform default when none is set.
	public String getAttachmentText(final int index) {
		// The charset is read before the try, so the UnsupportedEncodingException handler can
		// quote it in its message.
		String charset = this.engine.getCharset();
		try {
			byte[] data = ((MimePart) this.engine.getPartList().elementAt(index))
					.toBytes();
			// An empty charset chooses the no-argument String constructor. A name the JVM does not
			// know, such as a misspelled charset, raises UnsupportedEncodingException, which is
			// handled just below.
			return !"".equals(charset) ? new String(data, charset) : new String(data);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		} catch (final UnsupportedEncodingException ex) {
			// Unlike the other handlers, this one builds a new ApiException that carries the
			// property name, the failing charset and the JDK message before wrapping it. An
			// unknown charset is therefore reported in the same exception type as the engine's own
			// failures.
			throw new ConnectionClosedException(new ApiException(
					"Cannot get Attachments_DecodedString as String using charset '"
							+ charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 * The array is cloned before it reaches the part, so later changes to the caller's array do
	 * not alter the stored content. Null is passed through unchanged for the part to handle.
	 */
	public void setAttachmentBytes(final int index, final byte[] value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index)).writeBytes(
					(value != null) ? value.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * start and length are handed to StringUtil.copySlice, and only its result is written, so the
	 * caller's array itself is never given to the part.
	 */
	public void setAttachmentBytesRange(final int index, final byte[] value,
			final int start, final int length) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index)).writeBytes(
					StringUtil.copySlice(value, start, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * String.getBytes() encodes with the platform default charset, not the engine charset that
	 * getAttachmentText decodes with. Text read back therefore matches only when the engine
	 * charset is empty or names the same encoding. A null value throws NullPointerException before
	 * the part is touched.
	 */
	public void setAttachmentText(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index)).writeBytes(value
					.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Reports the size held by the part; nothing here recomputes it from the stored bytes.
	 */
	public int getAttachmentSize(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index)).getSize();
	}

	/**
	 * Writes the part's transform type. This integer has no getter in this class.
	 */
	public void setAttachmentType(final int index, final int value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index)).setTransformType(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the part's URI. getAttachmentPath returns the same field, and setAttachmentUrl is
	 * the setter for both.
	 */
	public String getAttachmentUrl(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index)).getUri();
	}

	/**
	 * Writes the part's location, the value that getAttachmentLocation reads and the two-string
	 * and three-string add overloads fill at creation.
	 */
	public void setAttachmentLocation(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setLocation(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the part's alias; setAttachmentId writes the same field.
	 */
	public String getAttachmentId(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index)).getAlias();
	}

	public void setAttachmentUrl(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index)).setUri(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns whatever stream the part holds. The facade neither opens nor closes it, so whoever
	 * supplied the stream keeps responsibility for it.
	 */
	public InputStream getAttachmentStream(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index)).getSourceStream();
	}

	/**
	 * Stores the caller's stream on the part as given, with no copy or wrapping. Closing it is
	 * left to the caller or the part.
	 */
	public void setAttachmentStream(final int index,
			final InputStream inputStream) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setSourceStream(inputStream);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Reads the same URI field as getAttachmentUrl, so a value set through setAttachmentUrl
	 * appears under both names.
	 */
	public String getAttachmentPath(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index)).getUri();
	}

	public void setAttachmentId(final int index, final String value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index)).setAlias(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the output stream held by the part, with the same hands-off handling as the source
	 * stream.
	 */
	public OutputStream getAttachmentOutputStream(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index))
				.getOutputStream();
	}

	/**
	 * Stores the caller's output stream on the part without wrapping it; this class never closes
	 * it.
	 */
	public void setAttachmentOutputStream(final int index,
			final OutputStream outputStream) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setOutputStream(outputStream);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The encoding is a plain integer passed through both ways; this class defines no names for
	 * its values.
	 */
	public int getAttachmentEncoding(final int index) {
		return ((MimePart) this.engine.getPartList().elementAt(index))
				.getEncoding();
	}

	public void setAttachmentEncoding(final int index, final int value) {
		try {
			((MimePart) this.engine.getPartList().elementAt(index))
					.setEncoding(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The canonicalization code is held in the engine's buffer limit property, so this getter and
	 * getCanonicalizationName always agree on the stored value.
	 */
	public int getCanonicalizationMode() {
		return this.engine.getBufferLimit();
	}

	/**
	 * Maps the stored code through the MODE_ constants; for example, 4 gives EXC_C14N. A stored 6
	 * or -1 falls to default, and the ApiException is caught just below and rethrown as
	 * ConnectionClosedException with the message The Enum value '6' is invalid.
	 */
	public String getCanonicalizationName() {
		try {
			int enumValue = this.getCanonicalizationMode();
			switch (enumValue) {
			case MODE_C14N:
				return "C14N";
			case MODE_C14N_COMMENTS:
				return "C14NCOMMENTS";
			case MODE_C14N11:
				return "C14N11";
			case MODE_C14N11_COMMENTS:
				return "C14N11COMMENTS";
			case MODE_EXC_C14N:
				return "EXC_C14N";
			case MODE_EXC_C14N_COMMENTS:
				return "EXC_C14NCOMMENTS";
			default:
				throw new ApiException("The Enum value '" + enumValue
						+ "' is invalid.");
			}
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Passes any int to the engine without a range check here. A code outside 0 to 5 that the
	 * engine accepts is stored, and getCanonicalizationName then throws for it.
	 */
	public void setCanonicalizationMode(final int value) {
		try {
			this.engine.setBufferLimit(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Matching ignores case, so c14n11comments stores 3. Null and unknown names throw before any
	 * setter runs, so a rejected name leaves the stored code as it was.
	 */
	public void setCanonicalizationName(final String value) {
		try {
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");

			if (value.equalsIgnoreCase("C14N"))
				this.setCanonicalizationMode(MODE_C14N);
			else if (value.equalsIgnoreCase("C14NCOMMENTS"))
				this.setCanonicalizationMode(MODE_C14N_COMMENTS);
			else if (value.equalsIgnoreCase("C14N11"))
				this.setCanonicalizationMode(MODE_C14N11);
			else if (value.equalsIgnoreCase("C14N11COMMENTS"))
				this.setCanonicalizationMode(MODE_C14N11_COMMENTS);
			else if (value.equalsIgnoreCase("EXC_C14N"))
				this.setCanonicalizationMode(MODE_EXC_C14N);
			else if (value.equalsIgnoreCase("EXC_C14NCOMMENTS"))
				this.setCanonicalizationMode(MODE_EXC_C14N_COMMENTS);
			else
				throw new ApiException("The Enum string value '" + value
						+ "' is invalid.");
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The signing-certificate group stores its CertificateInfo in the engine's decryption key
	 * slot, and the getSigningKey accessors read that same slot. This reset passes null to it.
	 */
	public void resetSigningCertificate() {
		try {
			this.engine
					.setDecryptionKey((WelveVex.CertificateInfo) null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Installs a CertificateInfo from the no-argument constructor, replacing the slot's previous
	 * object rather than clearing its fields.
	 */
	public void initSigningCertificate() {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Each setSigningCertificate variant builds a fresh CertificateInfo from its arguments and
	 * replaces the slot's object instead of editing the existing one, so fields set earlier
	 * through the setSigningKey setters are lost.
	 */
	public void setSigningCertificateFromString(final String certString) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							certString));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The byte array is cloned before the CertificateInfo is built, so later edits by the caller
	 * cannot reach the stored key. Null is passed on as null.
	 */
	public void setSigningCertificateFromBytes(final byte[] pfxArray) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							(pfxArray != null) ? pfxArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Arguments go to the four-argument CertificateInfo constructor in the order received: flags,
	 * then password, certificate string and key password.
	 */
	public void setSigningCertificateParts(final int flags,
			final String password, final String certString,
			final String keyPassword) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							flags, password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setSigningCertificateFullParts(final int flags,
			final String pfxFile, final String password,
			final String certString, final String keyPassword) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							flags, pfxFile, password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The key array is cloned, while the path and certificate strings are passed as they are,
	 * because strings are immutable.
	 */
	public void setSigningCertificateMixedParts(final int flags,
			final String pfxFile, final String certString,
			final byte[] keyArray) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							flags, pfxFile, certString,
							(keyArray != null) ? keyArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Every byte-array variant clones its arrays the same way. These overloads differ only in
	 * which CertificateInfo constructor is chosen, which follows the argument types.
	 */
	public void setSigningCertificateBytesParts(final int flags,
			final byte[] pfxArray, final String certString,
			final String keyPassword) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setSigningCertificateBytesFullParts(final int flags,
			final byte[] pfxArray, final String password,
			final String certString, final String keyPassword) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setSigningCertificateBytesMixed(final int flags,
			final byte[] pfxArray, final String certString,
			final byte[] keyArray) {
		try {
			this.engine
					.setDecryptionKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							certString,
							(keyArray != null) ? keyArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Each accessor calls getDecryptionKey with no null check. If the engine returns null for the
	 * slot, for example after resetSigningCertificate, the call throws NullPointerException
	 * instead of ConnectionClosedException.
	 */
	public String getSigningKeyPath() {
		return this.engine.getDecryptionKey().getPath();
	}

	public byte[] getSigningKeyData() {
		return this.engine.getDecryptionKey().getData();
	}

	/**
	 * Edits the CertificateInfo already in the slot rather than replacing it, unlike the
	 * setSigningCertificate methods. The input is cloned first, and null passes through.
	 */
	public void setSigningKeyData(final byte[] inputData) {
		try {
			this.engine.getDecryptionKey().setData(
					(inputData != null) ? inputData.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The slice from StringUtil.copySlice replaces the key data, and the caller's array is never
	 * stored.
	 */
	public void setSigningKeyDataRange(final byte[] inputData,
			final int startIndex, final int length) {
		try {
			this.engine.getDecryptionKey().setData(
					StringUtil.copySlice(inputData, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Encodes with the platform default charset; a null string throws NullPointerException before
	 * the key is touched.
	 */
	public void setSigningKeyDataString(final String inputData) {
		try {
			this.engine.getDecryptionKey().setData(inputData.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSigningKeyPassword() {
		return this.engine.getDecryptionKey().getPassword();
	}

	public String getSigningKeyAlias() {
		return this.engine.getDecryptionKey().getAlias();
	}

	public void setSigningKeyAlias(final String value) {
		try {
			this.engine.getDecryptionKey().setAlias(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSigningKeyCertificate() {
		return this.engine.getDecryptionKey().getCertificate();
	}

	/**
	 * Read-only properties such as the thumbprint, issuer and size have no setters in this class
	 * and are whatever the CertificateInfo reports.
	 */
	public String getSigningKeyThumbprint() {
		return this.engine.getDecryptionKey().getThumbprint();
	}

	public String getSigningKeyId() {
		return this.engine.getDecryptionKey().getId();
	}

	public void setSigningKeyId(final String value) {
		try {
			this.engine.getDecryptionKey().setId(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSigningKeyUsage() {
		return this.engine.getDecryptionKey().getUsage();
	}

	public boolean isSigningKeyEnabled() {
		return this.engine.getDecryptionKey().isEnabled();
	}

	public String getSigningKeyFriendlyName() {
		return this.engine.getDecryptionKey().getFriendlyName();
	}

	public String getSigningKeyIssuer() {
		return this.engine.getDecryptionKey().getIssuer();
	}

	public String getSigningKeySerial() {
		return this.engine.getDecryptionKey().getSerial();
	}

	public void setSigningKeySerial(final String value) {
		try {
			this.engine.getDecryptionKey().setSerial(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getSigningKeySize() {
		return this.engine.getDecryptionKey().getSize();
	}

	public String getSigningKeySignature() {
		return this.engine.getDecryptionKey().getSignature();
	}

	public String getSigningKeyPublicKey() {
		return this.engine.getDecryptionKey().getPublicKeyInfo();
	}

	public byte[] getSigningKeyRaw() {
		return this.engine.getDecryptionKey().getRaw();
	}

	/**
	 * Same cloning rule as the data setters, applied to the raw bytes.
	 */
	public void setSigningKeyRaw(final byte[] value) {
		try {
			this.engine.getDecryptionKey().setRaw(
					(value != null) ? value.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setSigningKeyRawRange(final byte[] value,
			final int startIndex, final int length) {
		try {
			this.engine.getDecryptionKey().setRaw(
					StringUtil.copySlice(value, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Uses the platform default charset, as the other string setters do.
	 */
	public void setSigningKeyRawString(final String value) {
		try {
			this.engine.getDecryptionKey().setRaw(value.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSigningKeyName() {
		return this.engine.getDecryptionKey().getName();
	}

	public void setSigningKeyName(final String value) {
		try {
			this.engine.getDecryptionKey().setName(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the flags as stored. getSigningKeyMode converts them to a name and throws for codes
	 * outside its table.
	 */
	public int getSigningKeyFlags() {
		return this.engine.getDecryptionKey().getFlags();
	}

	/**
	 * The same code table is repeated for the decryption and encryption key groups: 0 is USER, up
	 * through 22 BCFKSBLOB, plus 99 AUTO. Values 23 to 98, values above 99 and negatives fall to
	 * default and throw, wrapped.
	 */
	public String getSigningKeyMode() {
		try {
			int enumValue = this.getSigningKeyFlags();
			switch (enumValue) {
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
				throw new ApiException("The Enum value '" + enumValue
						+ "' is invalid.");
			}
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Writes the flags without checking them, so any int is stored if the CertificateInfo accepts
	 * it. setSigningKeyModeByName only ever passes codes from the table.
	 */
	public void setSigningKeyModeCode(final int value) {
		try {
			this.engine.getDecryptionKey().setFlags(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Case-insensitive reverse of getSigningKeyMode: jwkblob sets 19 and Auto sets 99. The chain
	 * must stay in step with the switch above and with the copies in the other two key groups, or
	 * a name could be written but not read back.
	 */
	public void setSigningKeyModeByName(final String value) {
		try {
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");

			if (value.equalsIgnoreCase("USER"))
				this.setSigningKeyModeCode(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				this.setSigningKeyModeCode(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				this.setSigningKeyModeCode(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				this.setSigningKeyModeCode(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				this.setSigningKeyModeCode(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				this.setSigningKeyModeCode(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				this.setSigningKeyModeCode(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				this.setSigningKeyModeCode(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				this.setSigningKeyModeCode(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				this.setSigningKeyModeCode(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				this.setSigningKeyModeCode(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				this.setSigningKeyModeCode(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				this.setSigningKeyModeCode(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				this.setSigningKeyModeCode(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				this.setSigningKeyModeCode(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				this.setSigningKeyModeCode(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				this.setSigningKeyModeCode(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				this.setSigningKeyModeCode(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				this.setSigningKeyModeCode(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				this.setSigningKeyModeCode(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				this.setSigningKeyModeCode(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				this.setSigningKeyModeCode(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				this.setSigningKeyModeCode(22);
			else if (value.equalsIgnoreCase("AUTO"))
				this.setSigningKeyModeCode(99);
			else
				throw new ApiException("The Enum string value '" + value
						+ "' is invalid.");
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSigningKeyContainer() {
		return this.engine.getDecryptionKey().getContainer();
	}

	public void setSigningKeyContainer(final String value) {
		try {
			this.engine.getDecryptionKey().setContainer(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSigningKeyLocation() {
		return this.engine.getDecryptionKey().getLocation();
	}

	public String getSigningKeyValue() {
		return this.engine.getDecryptionKey().getValue();
	}

	public String getSigningKeyDigest() {
		return this.engine.getDecryptionKey().getDigest();
	}

	public String getSigningKeyAlgorithm() {
		return this.engine.getDecryptionKey().getAlgorithm();
	}

	public String getSigningKeyHash() {
		return this.engine.getDecryptionKey().getHash();
	}

	public void setSigningKeyHash(final String value) {
		try {
			this.engine.getDecryptionKey().setHash(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getSigningKeyLevel() {
		return this.engine.getDecryptionKey().getLevel();
	}

	public void setSigningKeyLevel(final int value) {
		try {
			this.engine.getDecryptionKey().setLevel(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSigningKeyCurve() {
		return this.engine.getDecryptionKey().getCurve();
	}

	/**
	 * getSignatureAlgorithm and getSignatureMethod read the same engine property, and their
	 * setters write it, so a change through either pair is seen by both.
	 */
	public String getSignatureAlgorithm() {
		return this.engine.getSignatureAlgorithm();
	}

	public void setSignatureAlgorithm(final String value) {
		try {
			this.engine.setSignatureAlgorithm(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The engine's digest algorithm is separate from the reference hash that getDigestMethod
	 * reads. The constructor sets only the reference hash.
	 */
	public String getDigestAlgorithm() {
		return this.engine.getDigestAlgorithm();
	}

	public void setDigestAlgorithm(final String value) {
		try {
			this.engine.setDigestAlgorithm(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getTransformAlgorithm() {
		return this.engine.getTransformAlgorithm();
	}

	public void setTransformAlgorithm(final String value) {
		try {
			this.engine.setTransformAlgorithm(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The key algorithm is the engine's encryption algorithm, set to 3DES by the constructor.
	 */
	public String getKeyAlgorithm() {
		return this.engine.getEncryptionAlgorithm();
	}

	public void setKeyAlgorithm(final String value) {
		try {
			this.engine.setEncryptionAlgorithm(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Recipient certificates are kept in the engine's attached certificate list, addressed by the
	 * same positions that the getRecipientCert and setRecipientCert accessors use.
	 */
	public void removeRecipientCert(final int index) {
		this.engine.getAttachedCerts().removeElementAt(index);
	}

	public void clearRecipientCerts() {
		this.engine.getAttachedCerts().clear();
	}

	/**
	 * Each addRecipientCert overload adds a CertificateInfo built from its arguments, cloning byte
	 * arrays first. There is no try block, unlike the single-slot setters, and the argument order
	 * follows the matching CertificateInfo constructor.
	 */
	public void addRecipientCert() {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo());
	}

	public void addRecipientCert(final String certString) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(certString));
	}

	public void addRecipientCert(final byte[] pfxArray) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(
						(pfxArray != null) ? pfxArray.clone() : null));
	}

	public void addRecipientCert(final int flags, final String password,
			final String certString, final String keyPassword) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(flags, password,
						certString, keyPassword));
	}

	public void addRecipientCert(final int flags, final String pfxFile,
			final String password, final String certString,
			final String keyPassword) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(flags, pfxFile,
						password, certString, keyPassword));
	}

	public void addRecipientCert(final int flags, final String pfxFile,
			final String certString, final byte[] keyArray) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(flags, pfxFile,
						certString,
						(keyArray != null) ? keyArray.clone() : null));
	}

	public void addRecipientCert(final int flags, final byte[] pfxArray,
			final String certString, final String keyPassword) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(flags,
						(pfxArray != null) ? pfxArray.clone() : null,
						certString, keyPassword));
	}

	public void addRecipientCert(final int flags, final byte[] pfxArray,
			final String password, final String certString,
			final String keyPassword) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(flags,
						(pfxArray != null) ? pfxArray.clone() : null,
						password, certString, keyPassword));
	}

	public void addRecipientCert(final int flags, final byte[] pfxArray,
			final String certString, final byte[] keyArray) {
		this.engine.getAttachedCerts()
				.add(new WelveVex.CertificateInfo(flags,
						(pfxArray != null) ? pfxArray.clone() : null,
						certString,
						(keyArray != null) ? keyArray.clone() : null));
	}

	/**
	 * Size of the attached certificate list. Indices from zero to this count minus one are valid
	 * for the indexed recipient accessors.
	 */
	public int getRecipientCertCount() {
		return this.engine.getAttachedCerts().size();
	}

	public String getRecipientCertPath(final int index) {
		// Indexed reads cast list elements to CertificateInfo, which every addRecipientCert
		// overload stores.
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getPath();
	}

	public byte[] getRecipientCertData(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getData();
	}

	// Decodes with the configured charset, or the platform default when none is set.
	public String getRecipientCertDataString(final int index) {
		// Decodes the certificate's data bytes the same way getAttachmentText decodes a part. The
		// error message names the property RecipientCerts_Encoded.
		String charset = this.engine.getCharset();
		try {
			byte[] data = ((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).getData();
			return !"".equals(charset) ? new String(data, charset) : new String(data);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		} catch (final UnsupportedEncodingException ex) {
			throw new ConnectionClosedException(new ApiException(
					"Cannot get RecipientCerts_Encoded as String using charset '"
							+ charset + "'. " + ex.getMessage()));
		}
	}

	/**
	 * Writes a clone into the existing entry at the index. The entry's other fields are kept,
	 * unlike replacing it through an add.
	 */
	public void setRecipientCertData(final int index, final byte[] value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setData(
					(value != null) ? value.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setRecipientCertDataRange(final int index, final byte[] value,
			final int startIndex, final int length) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setData(
					StringUtil.copySlice(value, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The string is encoded with the platform default charset, not the engine charset used by
	 * getRecipientCertDataString.
	 */
	public void setRecipientCertDataString(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setData(value
					.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getRecipientCertPassword(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getPassword();
	}

	public String getRecipientCertAlias(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getAlias();
	}

	public void setRecipientCertAlias(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setAlias(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getRecipientCertCertificate(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getCertificate();
	}

	public String getRecipientCertThumbprint(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getThumbprint();
	}

	public String getRecipientCertId(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getId();
	}

	public void setRecipientCertId(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setId(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getRecipientCertUsage(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getUsage();
	}

	public boolean isRecipientCertEnabled(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).isEnabled();
	}

	public String getRecipientCertFriendlyName(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getFriendlyName();
	}

	public String getRecipientCertIssuer(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getIssuer();
	}

	public String getRecipientCertSerial(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getSerial();
	}

	public void setRecipientCertSerial(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setSerial(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getRecipientCertSize(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getSize();
	}

	public String getRecipientCertSignature(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getSignature();
	}

	public String getRecipientCertPublicKey(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getPublicKeyInfo();
	}

	public byte[] getRecipientCertRaw(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getRaw();
	}

	// Decodes with the configured charset, or the platform default when none is set.
	public String getRecipientCertRawString(final int index) {
		// Same decoding path as getRecipientCertDataString, applied to the raw bytes. An unknown
		// charset is reported under the name RecipientCerts_Store.
		String charset = this.engine.getCharset();
		try {
			byte[] data = ((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).getRaw();
			return !"".equals(charset) ? new String(data, charset) : new String(data);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		} catch (final UnsupportedEncodingException ex) {
			throw new ConnectionClosedException(new ApiException(
					"Cannot get RecipientCerts_Store as String using charset '"
							+ charset + "'. " + ex.getMessage()));
		}
	}

	public void setRecipientCertRaw(final int index, final byte[] value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setRaw(
					(value != null) ? value.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setRecipientCertRawRange(final int index, final byte[] value,
			final int startIndex, final int length) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setRaw(
					StringUtil.copySlice(value, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setRecipientCertRawString(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setRaw(value
					.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getRecipientCertName(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getName();
	}

	public void setRecipientCertName(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setName(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getRecipientCertFlags(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getFlags();
	}

	/**
	 * Recipient entries expose their flags only as an int; no name table is offered for them.
	 */
	public void setRecipientCertFlags(final int index, final int value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setFlags(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getRecipientCertContainer(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getContainer();
	}

	public void setRecipientCertContainer(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index))
					.setContainer(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getRecipientCertLocation(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getLocation();
	}

	public String getRecipientCertValue(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getValue();
	}

	public String getRecipientCertDigest(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getDigest();
	}

	public String getRecipientCertAlgorithm(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getAlgorithm();
	}

	public String getRecipientCertHash(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getHash();
	}

	public void setRecipientCertHash(final int index, final String value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setHash(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getRecipientCertLevel(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getLevel();
	}

	public void setRecipientCertLevel(final int index, final int value) {
		try {
			((WelveVex.CertificateInfo) this.engine
					.getAttachedCerts().elementAt(index)).setLevel(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getRecipientCertCurve(final int index) {
		return ((WelveVex.CertificateInfo) this.engine
				.getAttachedCerts().elementAt(index)).getCurve();
	}

	/**
	 * The digest method is the engine's reference hash algorithm, sha256 after construction.
	 */
	public String getDigestMethod() {
		return this.engine.getReferenceHashAlgorithm();
	}

	public void setDigestMethod(final String value) {
		try {
			this.engine.setReferenceHashAlgorithm(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getSignatureMethod() {
		return this.engine.getSignatureAlgorithm();
	}

	public void setSignatureMethod(final String value) {
		try {
			this.engine.setSignatureAlgorithm(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * The decryption key group stores its CertificateInfo in the engine's verifying key slot, and
	 * the getDecryptionKey accessors read that slot. This reset passes null to it.
	 */
	public void resetDecryptionKey() {
		try {
			this.engine
					.setVerifyingKey((WelveVex.CertificateInfo) null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void initDecryptionKey() {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyFromString(final String certString) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							certString));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Clones the array before building the CertificateInfo, as the signing certificate group does.
	 */
	public void setDecryptionKeyFromBytes(final byte[] pfxArray) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							(pfxArray != null) ? pfxArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyParts(final int flags,
			final String password, final String certString,
			final String keyPassword) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							flags, password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyFullParts(final int flags,
			final String pfxFile, final String password,
			final String certString, final String keyPassword) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							flags, pfxFile, password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyMixedParts(final int flags,
			final String pfxFile, final String certString,
			final byte[] keyArray) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							flags, pfxFile, certString,
							(keyArray != null) ? keyArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyBytesParts(final int flags,
			final byte[] pfxArray, final String certString,
			final String keyPassword) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyBytesFullParts(final int flags,
			final byte[] pfxArray, final String password,
			final String certString, final String keyPassword) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyBytesMixed(final int flags,
			final byte[] pfxArray, final String certString,
			final byte[] keyArray) {
		try {
			this.engine
					.setVerifyingKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							certString,
							(keyArray != null) ? keyArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Hands the string to the engine's computeValue and returns its result unchanged; only
	 * failures are translated.
	 */
	public String computeValue(final String val) {
		try {
			return this.engine.computeValue(val);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * These accessors call getVerifyingKey without a null check, so they depend on the engine
	 * returning an object for that slot.
	 */
	public String getDecryptionKeyPath() {
		return this.engine.getVerifyingKey().getPath();
	}

	public byte[] getDecryptionKeyData() {
		return this.engine.getVerifyingKey().getData();
	}

	/**
	 * Edits the CertificateInfo already in the verifying key slot, cloning the input first.
	 */
	public void setDecryptionKeyData(final byte[] inputData) {
		try {
			this.engine.getVerifyingKey().setData(
					(inputData != null) ? inputData.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyDataRange(final byte[] inputData,
			final int startIndex, final int length) {
		try {
			this.engine.getVerifyingKey().setData(
					StringUtil.copySlice(inputData, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyDataString(final String inputData) {
		try {
			this.engine.getVerifyingKey().setData(
					inputData.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyPassword() {
		return this.engine.getVerifyingKey().getPassword();
	}

	public String getDecryptionKeyAlias() {
		return this.engine.getVerifyingKey().getAlias();
	}

	public void setDecryptionKeyAlias(final String value) {
		try {
			this.engine.getVerifyingKey().setAlias(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyCertificate() {
		return this.engine.getVerifyingKey().getCertificate();
	}

	public String getDecryptionKeyThumbprint() {
		return this.engine.getVerifyingKey().getThumbprint();
	}

	public String getDecryptionKeyId() {
		return this.engine.getVerifyingKey().getId();
	}

	public void setDecryptionKeyId(final String value) {
		try {
			this.engine.getVerifyingKey().setId(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyUsage() {
		return this.engine.getVerifyingKey().getUsage();
	}

	/**
	 * The digest mode is the engine's password type. DIGEST_MODE and TEXT_MODE are the only codes
	 * getDigestModeName can name, but this setter passes any int on to the engine.
	 */
	public void setDigestMode(final int value) {
		try {
			this.engine.setPasswordType(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public boolean isDecryptionKeyEnabled() {
		return this.engine.getVerifyingKey().isEnabled();
	}

	/**
	 * Engine flags are the engine's key identifier type, which getEngineFlags reads back
	 * unchanged.
	 */
	public void setEngineFlags(final int value) {
		try {
			this.engine.setKeyIdentifierType(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyFriendlyName() {
		return this.engine.getVerifyingKey().getFriendlyName();
	}

	public String getDecryptionKeyIssuer() {
		return this.engine.getVerifyingKey().getIssuer();
	}

	public String getDecryptionKeySerial() {
		return this.engine.getVerifyingKey().getSerial();
	}

	public void setDecryptionKeySerial(final String value) {
		try {
			this.engine.getVerifyingKey().setSerial(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getDecryptionKeySize() {
		return this.engine.getVerifyingKey().getSize();
	}

	public String getDecryptionKeySignature() {
		return this.engine.getVerifyingKey().getSignature();
	}

	public String getDecryptionKeyPublicKey() {
		return this.engine.getVerifyingKey().getPublicKeyInfo();
	}

	public byte[] getDecryptionKeyRaw() {
		return this.engine.getVerifyingKey().getRaw();
	}

	public void setDecryptionKeyRaw(final byte[] value) {
		try {
			this.engine.getVerifyingKey().setRaw(
					(value != null) ? value.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyRawRange(final byte[] value,
			final int startIndex, final int length) {
		try {
			this.engine.getVerifyingKey().setRaw(
					StringUtil.copySlice(value, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Encoded with the platform default charset; null throws NullPointerException.
	 */
	public void setDecryptionKeyRawString(final String value) {
		try {
			this.engine.getVerifyingKey().setRaw(value.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyName() {
		return this.engine.getVerifyingKey().getName();
	}

	public void setDecryptionKeyName(final String value) {
		try {
			this.engine.getVerifyingKey().setName(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getDecryptionKeyFlags() {
		return this.engine.getVerifyingKey().getFlags();
	}

	/**
	 * Uses the same code table as getSigningKeyMode, applied to the verifying key slot's flags.
	 */
	public String getDecryptionKeyMode() {
		try {
			int enumValue = this.getDecryptionKeyFlags();
			switch (enumValue) {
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
				throw new ApiException("The Enum value '" + enumValue
						+ "' is invalid.");
			}
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setDecryptionKeyModeCode(final int value) {
		try {
			this.engine.getVerifyingKey().setFlags(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Reverse mapping for the verifying key slot; for example, pfxfile sets 2. It must match the
	 * switch in getDecryptionKeyMode.
	 */
	public void setDecryptionKeyModeByName(final String value) {
		try {
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");

			if (value.equalsIgnoreCase("USER"))
				this.setDecryptionKeyModeCode(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				this.setDecryptionKeyModeCode(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				this.setDecryptionKeyModeCode(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				this.setDecryptionKeyModeCode(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				this.setDecryptionKeyModeCode(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				this.setDecryptionKeyModeCode(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				this.setDecryptionKeyModeCode(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				this.setDecryptionKeyModeCode(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				this.setDecryptionKeyModeCode(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				this.setDecryptionKeyModeCode(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				this.setDecryptionKeyModeCode(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				this.setDecryptionKeyModeCode(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				this.setDecryptionKeyModeCode(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				this.setDecryptionKeyModeCode(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				this.setDecryptionKeyModeCode(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				this.setDecryptionKeyModeCode(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				this.setDecryptionKeyModeCode(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				this.setDecryptionKeyModeCode(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				this.setDecryptionKeyModeCode(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				this.setDecryptionKeyModeCode(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				this.setDecryptionKeyModeCode(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				this.setDecryptionKeyModeCode(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				this.setDecryptionKeyModeCode(22);
			else if (value.equalsIgnoreCase("AUTO"))
				this.setDecryptionKeyModeCode(99);
			else
				throw new ApiException("The Enum string value '" + value
						+ "' is invalid.");
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyContainer() {
		return this.engine.getVerifyingKey().getContainer();
	}

	public void setDecryptionKeyContainer(final String value) {
		try {
			this.engine.getVerifyingKey().setContainer(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyLocation() {
		return this.engine.getVerifyingKey().getLocation();
	}

	public String getDecryptionKeyValue() {
		return this.engine.getVerifyingKey().getValue();
	}

	public String getDecryptionKeyDigest() {
		return this.engine.getVerifyingKey().getDigest();
	}

	public String getDecryptionKeyAlgorithm() {
		return this.engine.getVerifyingKey().getAlgorithm();
	}

	public String getDecryptionKeyHash() {
		return this.engine.getVerifyingKey().getHash();
	}

	public void setDecryptionKeyHash(final String value) {
		try {
			this.engine.getVerifyingKey().setHash(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getDecryptionKeyLevel() {
		return this.engine.getVerifyingKey().getLevel();
	}

	public void setDecryptionKeyLevel(final int value) {
		try {
			this.engine.getVerifyingKey().setLevel(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getDecryptionKeyCurve() {
		return this.engine.getVerifyingKey().getCurve();
	}

	/**
	 * The encryption key group stores its CertificateInfo in the engine's signing key slot, and
	 * the getEncryptionKey accessors read that slot. This reset passes null to it.
	 */
	public void resetEncryptionKey() {
		try {
			this.engine
					.setSigningKey((WelveVex.CertificateInfo) null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void initEncryptionKey() {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyFromString(final String certString) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							certString));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Clones the array before constructing, so the stored key is isolated from later changes the
	 * caller makes.
	 */
	public void setEncryptionKeyFromBytes(final byte[] pfxArray) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							(pfxArray != null) ? pfxArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyParts(final int flags,
			final String password, final String certString,
			final String keyPassword) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							flags, password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyFullParts(final int flags,
			final String pfxFile, final String password,
			final String certString, final String keyPassword) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							flags, pfxFile, password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyMixedParts(final int flags,
			final String pfxFile, final String certString,
			final byte[] keyArray) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							flags, pfxFile, certString,
							(keyArray != null) ? keyArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyBytesParts(final int flags,
			final byte[] pfxArray, final String certString,
			final String keyPassword) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyBytesFullParts(final int flags,
			final byte[] pfxArray, final String password,
			final String certString, final String keyPassword) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							password, certString, keyPassword));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyBytesMixed(final int flags,
			final byte[] pfxArray, final String certString,
			final byte[] keyArray) {
		try {
			this.engine
					.setSigningKey(new WelveVex.CertificateInfo(
							flags, (pfxArray != null) ? pfxArray.clone() : null,
							certString,
							(keyArray != null) ? keyArray.clone() : null));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * These accessors call getSigningKey with no null check, like the other slot groups.
	 */
	public String getEncryptionKeyPath() {
		return this.engine.getSigningKey().getPath();
	}

	public byte[] getEncryptionKeyData() {
		return this.engine.getSigningKey().getData();
	}

	/**
	 * Edits the signing key slot's existing CertificateInfo in place, cloning the input first.
	 */
	public void setEncryptionKeyData(final byte[] inputData) {
		try {
			this.engine.getSigningKey().setData(
					(inputData != null) ? inputData.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyDataRange(final byte[] inputData,
			final int startIndex, final int length) {
		try {
			this.engine.getSigningKey().setData(
					StringUtil.copySlice(inputData, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyDataString(final String inputData) {
		try {
			this.engine.getSigningKey().setData(inputData.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getEncryptionKeyPassword() {
		return this.engine.getSigningKey().getPassword();
	}

	public String getEncryptionKeyAlias() {
		return this.engine.getSigningKey().getAlias();
	}

	public void setEncryptionKeyAlias(final String value) {
		try {
			this.engine.getSigningKey().setAlias(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getEncryptionKeyCertificate() {
		return this.engine.getSigningKey().getCertificate();
	}

	public String getEncryptionKeyThumbprint() {
		return this.engine.getSigningKey().getThumbprint();
	}

	public String getEncryptionKeyId() {
		return this.engine.getSigningKey().getId();
	}

	public void setEncryptionKeyId(final String value) {
		try {
			this.engine.getSigningKey().setId(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getEncryptionKeyUsage() {
		return this.engine.getSigningKey().getUsage();
	}

	public boolean isEncryptionKeyEnabled() {
		return this.engine.getSigningKey().isEnabled();
	}

	public String getEncryptionKeyFriendlyName() {
		return this.engine.getSigningKey().getFriendlyName();
	}

	public String getEncryptionKeyIssuer() {
		return this.engine.getSigningKey().getIssuer();
	}

	public String getEncryptionKeySerial() {
		return this.engine.getSigningKey().getSerial();
	}

	public void setEncryptionKeySerial(final String value) {
		try {
			this.engine.getSigningKey().setSerial(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getEncryptionKeySize() {
		return this.engine.getSigningKey().getSize();
	}

	public String getEncryptionKeySignature() {
		return this.engine.getSigningKey().getSignature();
	}

	public String getEncryptionKeyPublicKey() {
		return this.engine.getSigningKey().getPublicKeyInfo();
	}

	public byte[] getEncryptionKeyRaw() {
		return this.engine.getSigningKey().getRaw();
	}

	public void setEncryptionKeyRaw(final byte[] value) {
		try {
			this.engine.getSigningKey().setRaw(
					(value != null) ? value.clone() : null);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyRawRange(final byte[] value,
			final int startIndex, final int length) {
		try {
			this.engine.getSigningKey().setRaw(
					StringUtil.copySlice(value, startIndex, length));
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Encoded with the platform default charset; null throws NullPointerException.
	 */
	public void setEncryptionKeyRawString(final String value) {
		try {
			this.engine.getSigningKey().setRaw(value.getBytes());
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getEncryptionKeyName() {
		return this.engine.getSigningKey().getName();
	}

	public void setEncryptionKeyName(final String value) {
		try {
			this.engine.getSigningKey().setName(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getEncryptionKeyFlags() {
		return this.engine.getSigningKey().getFlags();
	}

	/**
	 * Same code table as the other two key groups, applied to the signing key slot's flags.
	 */
	public String getEncryptionKeyMode() {
		try {
			int enumValue = this.getEncryptionKeyFlags();
			switch (enumValue) {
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
				throw new ApiException("The Enum value '" + enumValue
						+ "' is invalid.");
			}
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public void setEncryptionKeyModeCode(final int value) {
		try {
			this.engine.getSigningKey().setFlags(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Reverse mapping for the signing key slot; for example, xmlfile sets 16. Changes must be
	 * mirrored in getEncryptionKeyMode and in the other two groups.
	 */
	public void setEncryptionKeyModeByName(final String value) {
		try {
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");

			if (value.equalsIgnoreCase("USER"))
				this.setEncryptionKeyModeCode(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				this.setEncryptionKeyModeCode(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				this.setEncryptionKeyModeCode(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				this.setEncryptionKeyModeCode(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				this.setEncryptionKeyModeCode(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				this.setEncryptionKeyModeCode(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				this.setEncryptionKeyModeCode(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				this.setEncryptionKeyModeCode(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				this.setEncryptionKeyModeCode(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				this.setEncryptionKeyModeCode(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				this.setEncryptionKeyModeCode(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				this.setEncryptionKeyModeCode(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				this.setEncryptionKeyModeCode(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				this.setEncryptionKeyModeCode(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				this.setEncryptionKeyModeCode(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				this.setEncryptionKeyModeCode(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				this.setEncryptionKeyModeCode(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				this.setEncryptionKeyModeCode(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				this.setEncryptionKeyModeCode(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				this.setEncryptionKeyModeCode(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				this.setEncryptionKeyModeCode(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				this.setEncryptionKeyModeCode(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				this.setEncryptionKeyModeCode(22);
			else if (value.equalsIgnoreCase("AUTO"))
				this.setEncryptionKeyModeCode(99);
			else
				throw new ApiException("The Enum string value '" + value
						+ "' is invalid.");
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getEncryptionKeyContainer() {
		return this.engine.getSigningKey().getContainer();
	}

	public void setEncryptionKeyContainer(final String value) {
		try {
			this.engine.getSigningKey().setContainer(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getEncryptionKeyLocation() {
		return this.engine.getSigningKey().getLocation();
	}

	public String getEncryptionKeyValue() {
		return this.engine.getSigningKey().getValue();
	}

	public String getEncryptionKeyDigest() {
		return this.engine.getSigningKey().getDigest();
	}

	public String getEncryptionKeyAlgorithm() {
		return this.engine.getSigningKey().getAlgorithm();
	}

	public String getEncryptionKeyHash() {
		return this.engine.getSigningKey().getHash();
	}

	public void setEncryptionKeyHash(final String value) {
		try {
			this.engine.getSigningKey().setHash(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getEncryptionKeyLevel() {
		return this.engine.getSigningKey().getLevel();
	}

	public void setEncryptionKeyLevel(final int value) {
		try {
			this.engine.getSigningKey().setLevel(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getEncryptionKeyCurve() {
		return this.engine.getSigningKey().getCurve();
	}

	/**
	 * Output encoding is the engine's encrypted header XML string, passed through both ways
	 * without conversion.
	 */
	public String getOutputEncoding() {
		return this.engine.getEncryptedHeaderXml();
	}

	public void setOutputEncoding(final String value) {
		try {
			this.engine.setEncryptedHeaderXml(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Output format is the engine's signed header XML string.
	 */
	public String getOutputFormat() {
		return this.engine.getSignedHeaderXml();
	}

	public void setOutputFormat(final String value) {
		try {
			this.engine.setSignedHeaderXml(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Input encoding reads the engine password, the property the constructor sets to an empty
	 * string.
	 */
	public String getInputEncoding() {
		return this.engine.getPassword();
	}

	public void setInputEncoding(final String value) {
		try {
			this.engine.setPassword(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Returns the raw password type. After construction this is 0, which equals DIGEST_MODE.
	 */
	public int getDigestMode() {
		return this.engine.getPasswordType();
	}

	/**
	 * Example: a fresh facade holds 0, which gives DIGEST, and setDigestMode(1) makes this return
	 * TEXT. A stored 2 falls to default and throws, wrapped in ConnectionClosedException.
	 */
	public String getDigestModeName() {
		try {
			int enumValue = this.getDigestMode();
			switch (enumValue) {
			case DIGEST_MODE:
				return "DIGEST";
			case TEXT_MODE:
				return "TEXT";
			default:
				throw new ApiException("The Enum value '" + enumValue
						+ "' is invalid.");
			}
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Case-insensitive, so text stores TEXT_MODE. Null and unknown names throw before
	 * setDigestMode is called, leaving the stored type unchanged.
	 */
	public void setDigestModeName(final String value) {
		try {
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");

			if (value.equalsIgnoreCase("DIGEST"))
				this.setDigestMode(DIGEST_MODE);
			else if (value.equalsIgnoreCase("TEXT"))
				this.setDigestMode(TEXT_MODE);
			else
				throw new ApiException("The Enum string value '" + value
						+ "' is invalid.");
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public String getUsername() {
		return this.engine.getUsername();
	}

	public void setUsername(final String value) {
		try {
			this.engine.setUsername(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	public int getEngineFlags() {
		return this.engine.getKeyIdentifierType();
	}

	/**
	 * Each operation method makes one engine call and translates its ApiException; which streams,
	 * keys and lists are consumed is decided inside the engine. applyTransform runs
	 * decodeSoapMessage.
	 */
	public void applyTransform() {
		try {
			this.engine.decodeSoapMessage();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Runs the engine's decodeSoapMessageFull.
	 */
	public void applyDigest() {
		try {
			this.engine.decodeSoapMessageFull();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Runs the engine's encodeSoapMessage.
	 */
	public void finalizeDigest() {
		try {
			this.engine.encodeSoapMessage();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Calls the engine's reset; nothing in the facade itself is cleared, and the logger stays set.
	 */
	public void verifyDigest() {
		try {
			this.engine.reset();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Only stores the stream on the engine; nothing is read from it here.
	 */
	public void processInput(final InputStream value) {
		try {
			this.engine.setInputStream(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Only stores the stream on the engine; nothing is written to it here.
	 */
	public void processOutput(final OutputStream value) {
		try {
			this.engine.setOutputStream(value);
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Runs the engine's encodeSoapMessageAndSign.
	 */
	public void finishEngine() {
		try {
			this.engine.encodeSoapMessageAndSign();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Runs the engine's encodeSoapMessageEncrypted.
	 */
	public void resetEngine() {
		try {
			this.engine.encodeSoapMessageEncrypted();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Runs the engine's decodeSoapMessageEncrypted.
	 */
	public void updateEngine() {
		try {
			this.engine.decodeSoapMessageEncrypted();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * Null-guarded, so a facade whose engine was never assigned can still be closed without a
	 * NullPointerException.
	 */
	public void closeEngine() {
		try {
			if (this.engine != null)
				this.engine.close();
		} catch (final ApiException ex) {
			throw new ConnectionClosedException(ex);
		}
	}

	/**
	 * This is not an override. It passes an int type and a string to the logger's int-keyed
	 * setParameter and does nothing when no logger is set.
	 */
	public void forwardLog(final int type, final String param) {
		if (this.logger != null)
			this.logger.setParameter(type, param);
	}

	/**
	 * The overrides receive engine callbacks when the facade is the callback target and pass their
	 * arguments, unchanged and in order, to the matching setParameter overload. With a null logger
	 * they return without effect.
	 */
	@Override
	public void fireLogEvent(final java.lang.String arg0,
			final java.lang.String arg1) {
		if (this.logger != null)
			this.logger.setParameter(arg0, arg1);
	}

	@Override
	public void onVerifyingCertificate(final java.lang.String arg0,
			final java.lang.String arg1, final java.lang.String arg2,
			final java.lang.String arg3) {
		if (this.logger != null)
			this.logger.setParameter(arg0, arg1, arg2, arg3);
	}

	/**
	 * The byte array is forwarded as received, not cloned as the setters clone theirs, so the
	 * logger sees the same array object.
	 */
	@Override
	public void onDecryptionCertificate(final java.lang.String arg0,
			final java.lang.String arg1, final java.lang.String arg2,
			final byte[] arg3) {
		if (this.logger != null)
			this.logger.setParameter(arg0, arg1, arg2, arg3);
	}

	/**
	 * Both arrays are forwarded as the same objects the caller passed in, so any changes the
	 * logger makes to them are visible to that caller.
	 */
	@Override
	public void onHeaders(final java.lang.String arg0,
			final java.lang.String[] arg1, final java.lang.String arg2,
			final boolean[] arg3) {
		if (this.logger != null)
			this.logger.setParameter(arg0, arg1, arg2, arg3);
	}
}
