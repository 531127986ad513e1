/*
 * Presents one AS4Client as a flat set of getters and setters, plus indexed accessors for its
 * lists. The constructor builds the client with this facade as its SettingsListener, then writes
 * default values while the client's initializing flag is raised. Almost every accessor reads or
 * writes straight through to the client, to one of its nested objects (from-party, to-party,
 * firewall, proxy, sent receipt, and five certificate holders), or to an element of one of its
 * lists (cookies, payload parts, errors, properties, attached certificates). Setters that call
 * into the client catch SqlException and rethrow it as WrappedDriverException. Whole byte arrays
 * are cloned before they are handed on, and integer-coded settings have Name twins that translate
 * through fixed tables. Client events arrive through the SettingsListener callbacks at the end and
 * are relayed to an optional MessageSink.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Implementing SettingsListener lets the client created in the constructor call back into this
 * object. Each callback does nothing but hand its arguments to the sink.
 */
public class As4ClientFacade implements SettingsListener {
	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;
	public static final int LEVEL_0 = 0;
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int STYLE_0 = 0;
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	/**
	 * The single client behind every accessor. The facade keeps no copies of its settings, so a
	 * getter returns whatever the client holds at that moment and a setter writes straight
	 * through.
	 */
	private AS4Client settings = null;
	/**
	 * An optional event sink. While it is null, every callback below returns without doing
	 * anything.
	 */
	private MessageSink listener = null;

	/**
	 * Same as new As4ClientFacade(null, null): there is no sink, and the facade itself becomes the
	 * client's context.
	 */
	public As4ClientFacade() {
		this(null);
	}

	/**
	 * No context is given, so the three-argument constructor substitutes this facade as the
	 * context.
	 */
	public As4ClientFacade(MessageSink listener) {
		this(listener, null);
	}

	/**
	 * In the default case the client receives this facade twice: once as its SettingsListener and
	 * once as its context, because a null context is replaced by this.
	 */
	public As4ClientFacade(MessageSink listener, Object context) {
		this.listener = listener;
		try {
			settings = new AS4Client(this, (context == null) ? this : context);
			// initializing is set to true before the default setters run and is set back to false
			// after the try block. It is therefore false again even if one of those setters threw.
			settings.initializing = true;
			settings.setActive(false);
			// Text settings start as empty strings and numeric codes start at 0. By the name
			// tables further down, code 0 means compression NONE, profile STANDARD, operation mode
			// SYNC and password type DIGEST.
			settings.setAgreementRef("");
			settings.setAsyncReceiptInfoDir("");
			settings.setBufferSize(0);
			settings.setConversationId("");
			// AES128GCM and sha-256 are the only non-empty algorithm defaults. getSettingsLogName
			// and getSenderStoreSecret read these values back until a caller changes them.
			settings.setEncryptionAlgorithm("AES128GCM");
			settings.setLogDirectory("");
			settings.setMessageId("");
			settings.setOriginalSoapMessage("");
			settings.setProfile(0);
			settings.setOperationMode(0);
			settings.setRefToMessageId("");
			// Service and action start as fixed OASIS URIs rather than empty strings.
			// getSenderStoreUrl and getSenderStoreName return these URIs until they are
			// overwritten.
			settings.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
			settings.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
			settings.setServiceType("");
			settings.setSignatureAlgorithm("sha-256");
			// The timeout starts at 60. getAppNameSetting and setAppNameSetting read and write
			// this same client value.
			settings.setTimeout(60);
			settings.setTokenPassword("");
			settings.setTokenPasswordType(0);
			settings.setTokenUser("");
			settings.setUrl("");
		} catch (SqlException ex) {
			// Do nothing...
		}
		// This line runs whether or not all the defaults were applied. If a default setter threw,
		// the empty catch swallowed the exception, and the setters after it in the list were never
		// called.
		settings.initializing = false;
	}

	/**
	 * Replaces the sink used by every later callback. Passing null silences events without
	 * affecting the client.
	 */
	public void setListener(MessageSink listener) {
		this.listener = listener;
	}

	/**
	 * Returns the client's agreement reference, which starts as an empty string. setDescription
	 * writes this same field.
	 */
	public String getSenderId() {
		return settings.getAgreementRef();
	}

	/**
	 * Writes the agreement reference that getSenderId returns. A SqlException raised by the client
	 * reaches the caller as a WrappedDriverException.
	 */
	public void setDescription(String newValue) {
		try {
			settings.setAgreementRef(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void clearFromParty() {
		// The cast reaches the setFromParty declared on EbmsMessageComponent. Passing null clears the party
		// instead of resetting it.
		try {
			((EbmsMessageComponent) settings).setFromParty((PartyProperties) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs a fresh PartyProperties built with no arguments. clearFromParty, by contrast,
	 * passes null so that no party object remains.
	 */
	public void resetFromParty() {
		try {
			((EbmsMessageComponent) settings).setFromParty(new PartyProperties());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a new two-argument PartyProperties on each call, so any name, value or role
	 * previously set through the FromParty setters is replaced along with the old object.
	 */
	public void setFromParty(String value, String role) {
		try {
			((EbmsMessageComponent) settings).setFromParty(new PartyProperties(value, role));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Same as the two-argument form, except that the type string is also passed to the
	 * PartyProperties constructor.
	 */
	public void setFromParty(String value, String role, String type) {
		try {
			((EbmsMessageComponent) settings).setFromParty(new PartyProperties(value, role, type));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads getFirstName from whichever from-party object is installed at the time of the call.
	 * Replacing that object with setFromParty, resetFromParty or clearFromParty changes what this
	 * method sees.
	 */
	public String getFromPartyName() {
		return settings.getFromParty().getFirstName();
	}

	/**
	 * Edits the installed from-party in place instead of building a new one, so its value and role
	 * are left as they were.
	 */
	public void setFromPartyName(String newValue) {
		try {
			settings.getFromParty().setName(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads getFirstValue from the installed from-party. The String arguments given to
	 * setFromParty are one way this field gets filled.
	 */
	public String getFromPartyValue() {
		return settings.getFromParty().getFirstValue();
	}

	/**
	 * Changes only the value of the existing from-party object. Its name and role are kept.
	 */
	public void setFromPartyValue(String newValue) {
		try {
			settings.getFromParty().setValue(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the role of the currently installed from-party. setFromParty and setFromPartyRole
	 * are the shown ways to change it.
	 */
	public String getFromPartyRole() {
		return settings.getFromParty().getRole();
	}

	/**
	 * Changes only the role on the existing from-party object. A later setFromParty call would
	 * discard this edit by installing a new object.
	 */
	public void setFromPartyRole(String newValue) {
		try {
			settings.getFromParty().setRole(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The client is called directly here, without the EbmsMessageComponent cast that the
	 * from-party methods use. The null argument leaves no to-party object installed.
	 */
	public void clearToParty() {
		try {
			settings.setToParty((PartyProperties) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs an empty PartyProperties for the to-party. Later field setters such as
	 * setToPartyName then edit this fresh object.
	 */
	public void resetToParty() {
		try {
			settings.setToParty(new PartyProperties());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a new to-party from value and role, discarding any earlier field-level edits.
	 */
	public void setToParty(String value, String role) {
		try {
			settings.setToParty(new PartyProperties(value, role));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Same as the two-argument form, with the type string also passed to the PartyProperties
	 * constructor.
	 */
	public void setToParty(String value, String role, String type) {
		try {
			settings.setToParty(new PartyProperties(value, role, type));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads getFirstName from the to-party installed at the time of the call.
	 */
	public String getToPartyName() {
		return settings.getToParty().getFirstName();
	}

	/**
	 * Edits the installed to-party in place. Its value and role stay unchanged.
	 */
	public void setToPartyName(String newValue) {
		try {
			settings.getToParty().setName(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads getFirstValue from the current to-party object.
	 */
	public String getToPartyValue() {
		return settings.getToParty().getFirstValue();
	}

	/**
	 * Changes only the value of the existing to-party.
	 */
	public void setToPartyValue(String newValue) {
		try {
			settings.getToParty().setValue(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the role held by the current to-party object.
	 */
	public String getToPartyRole() {
		return settings.getToParty().getRole();
	}

	/**
	 * Changes only the role of the existing to-party. Installing a new to-party through setToParty
	 * or resetToParty replaces it.
	 */
	public void setToPartyRole(String newValue) {
		try {
			settings.getToParty().setRole(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's async receipt info directory, which starts empty. setRealm writes this
	 * same field.
	 */
	public String getDescription() {
		return settings.getAsyncReceiptInfoDir();
	}

	/**
	 * Writes the async receipt info directory that getDescription reads back.
	 */
	public void setRealm(String newValue) {
		try {
			settings.setAsyncReceiptInfoDir(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void clearCertificate() {
		// Passing null clears the certificate. resetCertificate installs an empty CertificateHolder
		// instead.
		try {
			settings.setDecryptionKey((CertificateHolder) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs an empty CertificateHolder as the client's decryption key. The getVerifyingKey and
	 * setVerifyingKey accessors then work on this new object.
	 */
	public void resetCertificate() {
		try {
			settings.setDecryptionKey(new CertificateHolder());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Wraps the single string in a new CertificateHolder and installs it as the decryption key.
	 * Any edits made to the previous holder are dropped.
	 */
	public void setCertificate(String value) {
		try {
			settings.setDecryptionKey(new CertificateHolder(value));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The caller's array is cloned before the holder gets it, so the caller can later change or
	 * wipe its buffer without altering the stored key. A null array is passed through as null.
	 */
	public void setCertificate(byte[] value) {
		try {
			settings.setDecryptionKey(new CertificateHolder(value != null ? value.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The store-based forms take a store type code (the codes listed under
	 * getVerifyingKeyStoreTypeName, for example 2 for PFXFILE) together with a location, a store
	 * id and a fourth string. A new holder is built from these and installed as the decryption
	 * key.
	 */
	public void setCertificate(int storeType, String location, String storeId, String keyId) {
		try {
			settings.setDecryptionKey(new CertificateHolder(storeType, location, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Same as the four-string form, with a label added as the fifth argument.
	 */
	public void setCertificate(int storeType, String location, String storeId, String keyId, String label) {
		try {
			settings.setDecryptionKey(new CertificateHolder(storeType, location, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The byte-array password is cloned before it is handed to the holder, so the caller can clear
	 * its own copy right after the call.
	 */
	public void setCertificate(int storeType, String location, String storeId, byte[] password) {
		try {
			settings.setDecryptionKey(new CertificateHolder(storeType, location, storeId, password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The store location is given as raw bytes here rather than a path string. Those bytes are
	 * cloned before the new holder is built.
	 */
	public void setCertificate(int storeType, byte[] location, String storeId, String keyId) {
		try {
			settings.setDecryptionKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setCertificate(int storeType, byte[] location, String storeId, String keyId, String label) {
		try {
			settings.setDecryptionKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Both the location bytes and the password bytes are cloned. Either array may be null, and a
	 * null is passed through unchanged.
	 */
	public void setCertificate(int storeType, byte[] location, String storeId, byte[] password) {
		try {
			settings.setDecryptionKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId,
					password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Every getVerifyingKey and setVerifyingKey method works on the holder returned by
	 * getDecryptionKey. That is the same holder the setCertificate, resetCertificate and
	 * clearCertificate family installs.
	 */
	public String getVerifyingKeyName() {
		return settings.getDecryptionKey().getName();
	}

	/**
	 * Returns the encoded bytes of the decryption-key holder exactly as the holder hands them
	 * back. This facade makes no copy on the way out.
	 */
	public byte[] getVerifyingKeyBytes() {
		return settings.getDecryptionKey().getEncoded();
	}

	/**
	 * A clone of the array replaces the holder's encoded bytes. A null array is passed through as
	 * null.
	 */
	public void setVerifyingKeyBytes(byte[] value) {
		try {
			settings.getDecryptionKey().setEncoded(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Only the slice described by offset and length is stored. StringUtil.copySlice selects that
	 * range and builds the array.
	 */
	public void setVerifyingKeyBytes(byte[] value, int offset, int length) {
		try {
			settings.getDecryptionKey().setEncoded(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * String.getBytes() encodes with the platform default charset, not the client's charset. A
	 * null value throws NullPointerException here, and that exception is not wrapped.
	 */
	public void setVerifyingKeyBytes(String value) {
		try {
			settings.getDecryptionKey().setEncoded(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The issuer, subject, algorithm, expiry and the other read-only fields below come straight
	 * from the holder. The facade offers no setters for them.
	 */
	public String getVerifyingKeyIssuer() {
		return settings.getDecryptionKey().getIssuer();
	}

	public String getVerifyingKeySerial() {
		return settings.getDecryptionKey().getSerial();
	}

	/**
	 * Writes the serial on the existing decryption-key holder without replacing the holder.
	 */
	public void setVerifyingKeySerial(String value) {
		try {
			settings.getDecryptionKey().setSerial(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getVerifyingKeySubject() {
		return settings.getDecryptionKey().getSubject();
	}

	public String getVerifyingKeyAlgorithm() {
		return settings.getDecryptionKey().getAlgorithm();
	}

	public String getVerifyingKeyFormat() {
		return settings.getDecryptionKey().getFormat();
	}

	/**
	 * Changes the format field of the installed decryption-key holder in place.
	 */
	public void setVerifyingKeyFormat(String newValue) {
		try {
			settings.getDecryptionKey().setFormat(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getVerifyingKeyExpiry() {
		return settings.getDecryptionKey().getExpiry();
	}

	/**
	 * Returns the holder's own validity flag. No check is done in this facade.
	 */
	public boolean isVerifyingKeyValid() {
		return settings.getDecryptionKey().isValid();
	}

	public String getVerifyingKeyType() {
		return settings.getDecryptionKey().getType();
	}

	public String getVerifyingKeyStatus() {
		return settings.getDecryptionKey().getStatus();
	}

	public String getVerifyingKeyLabel() {
		return settings.getDecryptionKey().getLabel();
	}

	/**
	 * Sets the label on the current holder. setCertificate's five-argument forms set it when a new
	 * holder is built.
	 */
	public void setVerifyingKeyLabel(String value) {
		try {
			settings.getDecryptionKey().setLabel(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getVerifyingKeyFlags() {
		return settings.getDecryptionKey().getFlags();
	}

	public String getVerifyingKeyCategory() {
		return settings.getDecryptionKey().getCategory();
	}

	public String getVerifyingKeyScope() {
		return settings.getDecryptionKey().getScope();
	}

	/**
	 * Returns the holder's store bytes. The setVerifyingKeyData overloads below write the same
	 * field.
	 */
	public byte[] getVerifyingKeyData() {
		return settings.getDecryptionKey().getStore();
	}

	/**
	 * A cloned array replaces the holder's store bytes, so later changes to the caller's array do
	 * not reach the client.
	 */
	public void setVerifyingKeyData(byte[] value) {
		try {
			settings.getDecryptionKey().setStore(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Only the offset and length slice, as selected by StringUtil.copySlice, becomes the new store
	 * content.
	 */
	public void setVerifyingKeyData(byte[] value, int offset, int length) {
		try {
			settings.getDecryptionKey().setStore(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Encodes the string with the platform default charset before storing it. A null value throws
	 * NullPointerException, which is not wrapped.
	 */
	public void setVerifyingKeyData(String value) {
		try {
			settings.getDecryptionKey().setStore(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getVerifyingKeyHash() {
		return settings.getDecryptionKey().getHash();
	}

	/**
	 * Writes the hash field on the installed decryption-key holder.
	 */
	public void setVerifyingKeyHash(String newValue) {
		try {
			settings.getDecryptionKey().setHash(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getVerifyingKeyStoreType() {
		return settings.getDecryptionKey().getStoreType();
	}

	/**
	 * Translates the holder's numeric store type through a fixed table: 0 to 22 map to names in
	 * order, and 99 maps to AUTO. Any other code, such as 23 or -1, raises SqlException, which the
	 * catch rethrows as WrappedDriverException.
	 */
	public String getVerifyingKeyStoreTypeName() {
		try {
			int storeType = getVerifyingKeyStoreType();
			switch (storeType) {
				case 99: return "AUTO";
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				default: throw (new SqlException("The Enum value '" + storeType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Stores the raw code without checking it against the name table. A code such as 50 is
	 * accepted here, but getVerifyingKeyStoreTypeName would then throw.
	 */
	public void setVerifyingKeyStoreType(int newValue) {
		try {
			settings.getDecryptionKey().setStoreType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * A null name is rejected with its own message before any table lookup takes place.
	 */
	public void setVerifyingKeyStoreTypeName(String newValue) {
		try {
			int storeType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				// Names are matched with equalsIgnoreCase, so "pemkey_file" yields 6 and "Auto"
				// yields 99. A matched code is passed to setVerifyingKeyStoreType. That call wraps
				// its own failures, and the resulting WrappedDriverException passes straight
				// through the catch below, which only handles SqlException.
				if (newValue.equalsIgnoreCase("AUTO")) { storeType = 99; } else if (newValue.equalsIgnoreCase("USER")) { storeType = 0; } else if (newValue.equalsIgnoreCase("MACHINE")) { storeType = 1; } else if (newValue.equalsIgnoreCase("PFXFILE")) { storeType = 2; } else if (newValue.equalsIgnoreCase("PFXBLOB")) { storeType = 3; } else if (newValue.equalsIgnoreCase("JKSFILE")) { storeType = 4; } else if (newValue.equalsIgnoreCase("JKSBLOB")) { storeType = 5; } else if (newValue.equalsIgnoreCase("PEMKEY_FILE")) { storeType = 6; } else if (newValue.equalsIgnoreCase("PEMKEY_BLOB")) { storeType = 7; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) { storeType = 8; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { storeType = 9; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { storeType = 10; } else if (newValue.equalsIgnoreCase("P7BFILE")) { storeType = 11; } else if (newValue.equalsIgnoreCase("P7BBLOB")) { storeType = 12; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { storeType = 13; } else if (newValue.equalsIgnoreCase("PPKFILE")) { storeType = 14; } else if (newValue.equalsIgnoreCase("PPKBLOB")) { storeType = 15; } else if (newValue.equalsIgnoreCase("XMLFILE")) { storeType = 16; } else if (newValue.equalsIgnoreCase("XMLBLOB")) { storeType = 17; } else if (newValue.equalsIgnoreCase("JWKFILE")) { storeType = 18; } else if (newValue.equalsIgnoreCase("JWKBLOB")) { storeType = 19; } else if (newValue.equalsIgnoreCase("SECURITY_KEY")) { storeType = 20; } else if (newValue.equalsIgnoreCase("BCFKSFILE")) { storeType = 21; } else if (newValue.equalsIgnoreCase("BCFKSBLOB")) { storeType = 22; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setVerifyingKeyStoreType(storeType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getVerifyingKeyAlias() {
		return settings.getDecryptionKey().getAlias();
	}

	public void setVerifyingKeyAlias(String newValue) {
		try {
			settings.getDecryptionKey().setAlias(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getVerifyingKeyOwner() {
		return settings.getDecryptionKey().getOwner();
	}

	public String getVerifyingKeyProvider() {
		return settings.getDecryptionKey().getProvider();
	}

	public String getVerifyingKeyContainer() {
		return settings.getDecryptionKey().getContainer();
	}

	public String getVerifyingKeyStore() {
		return settings.getDecryptionKey().getKeyStore();
	}

	public String getVerifyingKeyUsage() {
		return settings.getDecryptionKey().getUsage();
	}

	/**
	 * Writes the file setting on the current decryption-key holder. No getter for it is shown in
	 * this class.
	 */
	public void setVerifyingKeyFile(String newValue) {
		try {
			settings.getDecryptionKey().setFile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the version number held by the decryption-key holder. setVerifyingKeyVersion writes
	 * it.
	 */
	public int getVerifyingKeyVersion() {
		return settings.getDecryptionKey().getVersion();
	}

	public void setVerifyingKeyVersion(int newValue) {
		try {
			settings.getDecryptionKey().setVersion(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getVerifyingKeyLocation() {
		return settings.getDecryptionKey().getLocation();
	}

	/**
	 * Returns the client's buffer-size value as the compression code. The constructor sets it to
	 * 0.
	 */
	public int getCompressionFormat() {
		return settings.getBufferSize();
	}

	/**
	 * Code 0 is NONE and code 1 is GZIP. Any other stored code, for example 2, raises
	 * SqlException, which reaches the caller wrapped.
	 */
	public String getCompressionFormatName() {
		try {
			int compressionFormat = getCompressionFormat();
			switch (compressionFormat) {
				case 0: return "NONE";
				case 1: return "GZIP";
				default: throw (new SqlException("The Enum value '" + compressionFormat + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Writes the raw code into the client's buffer size without checking it against the two known
	 * values.
	 */
	public void setCompressionFormat(int newValue) {
		try {
			settings.setBufferSize(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * A case-insensitive match turns "gzip" into 1 and "none" into 0. Null and unknown names raise
	 * SqlException before the client is touched.
	 */
	public void setCompressionFormatName(String newValue) {
		try {
			int compressionFormat = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("NONE")) { compressionFormat = 0; } else if (newValue.equalsIgnoreCase("GZIP")) { compressionFormat = 1; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setCompressionFormat(compressionFormat);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's conversation id, which starts empty. setReference writes the same
	 * field.
	 */
	public String getReference() {
		return settings.getConversationId();
	}

	public void setReference(String newValue) {
		try {
			settings.setConversationId(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The index goes straight to the client's cookie list with no bounds check in this method. The
	 * list itself decides what happens for a bad index.
	 */
	public void removeCookie(int entry) {
		settings.getCookies().removeElementAt(entry);
	}

	public void clearCookies() {
		settings.getCookies().clear();
	}

	/**
	 * Appends a Cookie built with no arguments. Its name and value can be filled in afterwards
	 * with setCookieName and setCookieValue, using index getCookieCount() - 1.
	 */
	public void addCookie() {
		settings.getCookies().add(new Cookie());
	}

	/**
	 * Appends a Cookie built from id and value in one step.
	 */
	public void addCookie(String id, String value) {
		settings.getCookies().add(new Cookie(id, value));
	}

	/**
	 * Returns the current list size. Valid entry indexes for the per-cookie accessors run from 0
	 * to this count minus 1.
	 */
	public int getCookieCount() {
		return settings.getCookies().size();
	}

	/**
	 * The list element is cast to Cookie. If anything other than a Cookie were stored in the list,
	 * this cast would fail with ClassCastException.
	 */
	public String getCookieDomain(int entry) {
		return ((Cookie) settings.getCookies().elementAt(entry)).getDomain();
	}

	public String getCookieExpires(int entry) {
		return ((Cookie) settings.getCookies().elementAt(entry)).getExpires();
	}

	public String getCookieName(int entry) {
		return ((Cookie) settings.getCookies().elementAt(entry)).getName();
	}

	/**
	 * Renames the stored Cookie in place, leaving its other fields untouched. Only SqlException is
	 * wrapped, so index or cast errors reach the caller unchanged.
	 */
	public void setCookieName(int entry, String value) {
		try {
			((Cookie) settings.getCookies().elementAt(entry)).setName(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getCookiePath(int entry) {
		return ((Cookie) settings.getCookies().elementAt(entry)).getPath();
	}

	public boolean isCookieSecure(int entry) {
		return ((Cookie) settings.getCookies().elementAt(entry)).isSecure();
	}

	public String getCookieValue(int entry) {
		return ((Cookie) settings.getCookies().elementAt(entry)).getValue();
	}

	public void setCookieValue(int entry, String value) {
		try {
			((Cookie) settings.getCookies().elementAt(entry)).setValue(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Payload parts are held in the client's payload list. The EdiHeader accessors address them by
	 * position in that list.
	 */
	public void removeEdiHeader(int entry) {
		settings.getPayloadParts().removeElementAt(entry);
	}

	public void clearEdiHeaders() {
		settings.getPayloadParts().clear();
	}

	/**
	 * Appends an empty EbmsPayload. Its data, file name, content type and other fields are then
	 * set through the indexed setters.
	 */
	public void addEdiHeader() {
		settings.getPayloadParts().add(new EbmsPayload());
	}

	/**
	 * The data is cloned before the payload is built, so later changes to the caller's array do
	 * not affect the payload. The mime type is passed through as given.
	 */
	public void addEdiHeader(byte[] value, String mimeType) {
		settings.getPayloadParts().add(new EbmsPayload(value != null ? value.clone() : null, mimeType));
	}

	/**
	 * This form passes the data as a String. How the EbmsPayload constructor turns it into bytes
	 * is left to that class.
	 */
	public void addEdiHeader(String value, String mimeType) {
		settings.getPayloadParts().add(new EbmsPayload(value, mimeType));
	}

	public int getEdiHeaderCount() {
		return settings.getPayloadParts().size();
	}

	/**
	 * Returns the payload bytes exactly as EbmsPayload.getData supplies them.
	 */
	public byte[] getEdiHeaderBytes(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getData();
	}

	/**
	 * Decodes the stored payload bytes with the client's charset. For example, with "UTF-8" the
	 * bytes are decoded as UTF-8.
	 */
	public String getEdiHeaderText(int entry) {
		// The charset is read before the try block so that the failure message below can name it.
		String encoding = settings.getCharset();
		try {
			byte[] buffer = ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getData();
			// An empty charset name decodes with the platform default.
			return ((!"".equals(encoding)) ? new String(buffer, encoding) : new String(buffer));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		} catch (UnsupportedEncodingException uex) {
			// new String(byte[], String) throws UnsupportedEncodingException for an unknown
			// charset name. That exception is turned into a SqlException carrying the charset and
			// the original message, then wrapped.
			throw (new WrappedDriverException(new SqlException("Cannot get EDIData_Data as String using charset '" + encoding + "'. " + uex.getMessage())));
		}
	}

	/**
	 * A clone of the array replaces the payload's data. A null array is passed through as null.
	 */
	public void setEdiHeaderBytes(int entry, byte[] value) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setData(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Only the slice selected by StringUtil.copySlice becomes the payload data.
	 */
	public void setEdiHeaderBytes(int entry, byte[] value, int offset, int length) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setData(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Encodes the text with the client's charset through StringUtil.getBytesCharset, the same
	 * charset getEdiHeaderText decodes with. Text therefore survives a write followed by a read as
	 * long as the charset is not changed in between.
	 */
	public void setEdiHeaderBytes(int entry, String value) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setData(StringUtil.getBytesCharset(value, settings.getCharset()));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the payload's content type. setEdiHeaderString writes this same field.
	 */
	public String getEdiHeaderValue(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getContentType();
	}

	/**
	 * Replaces the content type of the payload at the given index. Only SqlException is wrapped.
	 */
	public void setEdiHeaderString(int entry, String data) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setContentType(data);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the payload's file name, which setEdiHeaderName writes.
	 */
	public String getEdiHeaderName(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getFileName();
	}

	public void setEdiHeaderName(int entry, String newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setFileName(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the stream object stored on the payload, not a copy. setEdiHeaderStream installs it.
	 */
	public InputStream getEdiHeaderStream(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getInputStream();
	}

	/**
	 * Hands the caller's stream to the payload. This facade neither reads nor closes it.
	 */
	public void setEdiHeaderStream(int entry, InputStream value) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setInputStream(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEdiHeaderPath(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getFilePath();
	}

	public void setEdiHeaderPath(int entry, String newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setFilePath(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the output stream stored on the payload.
	 */
	public OutputStream getEdiHeaderOutput(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getOutputStream();
	}

	public void setEdiHeaderOutput(int entry, OutputStream value) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setOutputStream(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the payload's stored size as an int.
	 */
	public int getEdiHeaderSize(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getSize();
	}

	public void setEdiHeaderSize(int entry, int newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setSize(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the payload's flag value. setEdiHeaderLength writes this same field.
	 */
	public int getEdiHeaderLength(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getFlag();
	}

	/**
	 * Writes the payload flag that getEdiHeaderLength returns.
	 */
	public void setEdiHeaderLength(int entry, int newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setFlag(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEdiHeaderMime(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getMimeType();
	}

	public void setEdiHeaderMime(int entry, String newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setMimeType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEdiHeaderCharset(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getCharset();
	}

	public void setEdiHeaderCharset(int entry, String newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setCharset(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the payload's compression type string. setEdiHeaderEncoding writes it.
	 */
	public String getEdiHeaderEncoding(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getCompressionType();
	}

	public void setEdiHeaderEncoding(int entry, String newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setCompressionType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the payload's output file setting, which setEdiHeaderDisposition writes.
	 */
	public String getEdiHeaderDisposition(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getOutputFile();
	}

	public void setEdiHeaderDisposition(int entry, String newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setOutputFile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the payload href. setEdiHeaderContentId writes the same field.
	 */
	public String getEdiHeaderContentId(int entry) {
		return ((EbmsPayload) settings.getPayloadParts().elementAt(entry)).getHref();
	}

	public void setEdiHeaderContentId(int entry, String newValue) {
		try {
			((EbmsPayload) settings.getPayloadParts().elementAt(entry)).setHref(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's encryption algorithm, which is "AES128GCM" until changed.
	 */
	public String getSettingsLogName() {
		return settings.getEncryptionAlgorithm();
	}

	/**
	 * Replaces the encryption algorithm string. No check against known names happens here.
	 */
	public void setSettingsLogName(String newValue) {
		try {
			settings.setEncryptionAlgorithm(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The EdiSetting methods operate on the client's error list of EbmsError entries, addressed by
	 * index.
	 */
	public void removeEdiSetting(int entry) {
		settings.getErrors().removeElementAt(entry);
	}

	public void clearEdiSettings() {
		settings.getErrors().clear();
	}

	/**
	 * Appends an EbmsError built with no arguments, ready to be filled through the indexed
	 * setters.
	 */
	public void addEdiSetting() {
		settings.getErrors().add(new EbmsError());
	}

	/**
	 * Builds an error from a code and an int, exactly as the two-argument EbmsError constructor
	 * defines them.
	 */
	public void addEdiSetting(String code, int info) {
		settings.getErrors().add(new EbmsError(code, info));
	}

	/**
	 * The four-argument form also supplies a description and a detail string to the EbmsError
	 * constructor.
	 */
	public void addEdiSetting(String code, int info, String descr, String detail) {
		settings.getErrors().add(new EbmsError(code, info, descr, detail));
	}

	public int getEdiSettingCount() {
		return settings.getErrors().size();
	}

	/**
	 * Returns the component field of the indexed EbmsError. setEdiSettingName writes it.
	 */
	public String getEdiSettingName(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getComponent();
	}

	public void setEdiSettingName(int entry, String value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setComponent(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the error code of the indexed entry. setEdiSettingValue writes this same field.
	 */
	public String getEdiSettingValue(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getErrorCode();
	}

	public void setEdiSettingValue(int entry, String value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setErrorCode(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEdiSettingDescription(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getDescription();
	}

	public void setEdiSettingDescription(int entry, String value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setDescription(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the entry's SQL state string. setEdiSettingSqlState writes it.
	 */
	public String getEdiSettingSqlState(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getSqlState();
	}

	public void setEdiSettingSqlState(int entry, String value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setSqlState(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEdiSettingSystem(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getSystem();
	}

	public void setEdiSettingSystem(int entry, String value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setSystem(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEdiSettingDetails(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getDetails();
	}

	public void setEdiSettingDetails(int entry, String value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setDetails(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the numeric severity of the indexed EbmsError.
	 */
	public int getEdiSettingSeverity(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getSeverity();
	}

	public void setEdiSettingSeverity(int entry, int value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setSeverity(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEdiSettingShortDescription(int entry) {
		return ((EbmsError) settings.getErrors().elementAt(entry)).getShortDescription();
	}

	public void setEdiSettingShortDescription(int entry, String value) {
		try {
			((EbmsError) settings.getErrors().elementAt(entry)).setShortDescription(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Passing null leaves the client with no firewall object. resetFirewallSettings installs an
	 * empty one instead.
	 */
	public void clearFirewallSettings() {
		try {
			settings.setFirewall((FirewallSettings) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs a FirewallSettings built with no arguments. The firewall field setters below then
	 * edit this new object.
	 */
	public void resetFirewallSettings() {
		try {
			settings.setFirewall(new FirewallSettings());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads the connected flag from whichever firewall object is installed at the time of the
	 * call.
	 */
	public boolean isFirewallConnected() {
		return settings.getFirewall().isConnected();
	}

	public void setFirewallConnected(boolean newValue) {
		try {
			settings.getFirewall().setConnected(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getFirewallType() {
		return settings.getFirewall().getType();
	}

	/**
	 * The table has a gap: codes 0 to 3 are NONE, TUNNEL, SOCKS4 and SOCKS5, and SOCKS4A is 10. A
	 * stored 4, for example, therefore raises a wrapped SqlException.
	 */
	public String getFirewallTypeName() {
		try {
			int firewallType = getFirewallType();
			switch (firewallType) {
				case 0: return "NONE";
				case 1: return "TUNNEL";
				case 2: return "SOCKS4";
				case 3: return "SOCKS5";
				case 10: return "SOCKS4A";
				default: throw (new SqlException("The Enum value '" + firewallType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Stores the raw firewall type code without checking it against the table.
	 */
	public void setFirewallType(int newValue) {
		try {
			settings.getFirewall().setType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "socks4a" becomes 10, which is then passed to setFirewallType.
	 * Null and unknown names raise SqlException first.
	 */
	public void setFirewallTypeName(String newValue) {
		try {
			int firewallType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("NONE")) { firewallType = 0; } else if (newValue.equalsIgnoreCase("TUNNEL")) { firewallType = 1; } else if (newValue.equalsIgnoreCase("SOCKS4")) { firewallType = 2; } else if (newValue.equalsIgnoreCase("SOCKS5")) { firewallType = 3; } else if (newValue.equalsIgnoreCase("SOCKS4A")) { firewallType = 10; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setFirewallType(firewallType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getFirewallHost() {
		return settings.getFirewall().getHost();
	}

	/**
	 * Changes only the host on the installed firewall object.
	 */
	public void setFirewallHost(String newValue) {
		try {
			settings.getFirewall().setHost(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getFirewallPassword() {
		return settings.getFirewall().getPassword();
	}

	/**
	 * Stores the firewall password string on the installed firewall object as given.
	 */
	public void setFirewallPassword(String newValue) {
		try {
			settings.getFirewall().setPassword(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getFirewallPort() {
		return settings.getFirewall().getPort();
	}

	/**
	 * Writes the port without any range check in this facade.
	 */
	public void setFirewallPort(int newValue) {
		try {
			settings.getFirewall().setPort(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getFirewallUser() {
		return settings.getFirewall().getUser();
	}

	public void setFirewallUser(String newValue) {
		try {
			settings.getFirewall().setUser(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's log directory, which starts empty. setProxyHost writes this same field.
	 */
	public String getProxyHost() {
		return settings.getLogDirectory();
	}

	public void setProxyHost(String newValue) {
		try {
			settings.setLogDirectory(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's log file template. setProxyUser writes it.
	 */
	public String getProxyUser() {
		return settings.getLogFileTemplate();
	}

	public void setProxyUser(String newValue) {
		try {
			settings.setLogFileTemplate(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's message id, which starts empty. setProxyPassword writes this field.
	 */
	public String getProxyPassword() {
		return settings.getMessageId();
	}

	public void setProxyPassword(String newValue) {
		try {
			settings.setMessageId(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's log file setting. This class has no setter for it.
	 */
	public String getProxyDomain() {
		return settings.getLogFile();
	}

	/**
	 * Returns the client's mpc value, which setProxyRealm writes.
	 */
	public String getProxyRealm() {
		return settings.getMpc();
	}

	public void setProxyRealm(String newValue) {
		try {
			settings.setMpc(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The ProxyAuth methods work on the client's list of EbmsProperty entries, addressed by index.
	 */
	public void removeProxyAuth(int entry) {
		settings.getProperties().removeElementAt(entry);
	}

	public void clearProxyAuths() {
		settings.getProperties().clear();
	}

	/**
	 * Appends an EbmsProperty built with no arguments.
	 */
	public void addProxyAuth() {
		settings.getProperties().add(new EbmsProperty());
	}

	/**
	 * Appends a property built from a key and a value.
	 */
	public void addProxyAuth(String key, String value) {
		settings.getProperties().add(new EbmsProperty(key, value));
	}

	/**
	 * The third argument becomes the property's type. getProxyAuthExtra returns that type.
	 */
	public void addProxyAuth(String key, String value, String filter) {
		settings.getProperties().add(new EbmsProperty(key, value, filter));
	}

	public int getProxyAuthCount() {
		return settings.getProperties().size();
	}

	/**
	 * Returns the property name. setProxyAuthKey writes it.
	 */
	public String getProxyAuthKey(int entry) {
		return ((EbmsProperty) settings.getProperties().elementAt(entry)).getName();
	}

	public void setProxyAuthKey(int entry, String value) {
		try {
			((EbmsProperty) settings.getProperties().elementAt(entry)).setName(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getProxyAuthValue(int entry) {
		return ((EbmsProperty) settings.getProperties().elementAt(entry)).getValue();
	}

	public void setProxyAuthValue(int entry, String value) {
		try {
			((EbmsProperty) settings.getProperties().elementAt(entry)).setValue(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the type field of the indexed property, which setProxyAuthExtra writes.
	 */
	public String getProxyAuthExtra(int entry) {
		return ((EbmsProperty) settings.getProperties().elementAt(entry)).getType();
	}

	public void setProxyAuthExtra(int entry, String value) {
		try {
			((EbmsProperty) settings.getProperties().elementAt(entry)).setType(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's original SOAP message text, which starts empty. setProxyWorkstation
	 * writes it.
	 */
	public String getProxyWorkstation() {
		return settings.getOriginalSoapMessage();
	}

	public void setProxyWorkstation(String newValue) {
		try {
			settings.setOriginalSoapMessage(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's user setting. setProxyAgent writes this same field.
	 */
	public String getProxyAgent() {
		return settings.getUser();
	}

	public void setProxyAgent(String newValue) {
		try {
			settings.setUser(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's password setting, which setProxyServiceName writes.
	 */
	public String getProxyServiceName() {
		return settings.getPassword();
	}

	public void setProxyServiceName(String newValue) {
		try {
			settings.setPassword(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's profile code. The constructor sets it to 0, which the table below names
	 * STANDARD.
	 */
	public int getProxyScheme() {
		return settings.getProfile();
	}

	/**
	 * Code 0 is STANDARD, 1 is ENTSOG and 2 is ESENS. Any other stored code raises a wrapped
	 * SqlException.
	 */
	public String getProxySchemeName() {
		try {
			int scheme = getProxyScheme();
			switch (scheme) {
				case 0: return "STANDARD";
				case 1: return "ENTSOG";
				case 2: return "ESENS";
				default: throw (new SqlException("The Enum value '" + scheme + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setProxyScheme(int newValue) {
		try {
			settings.setProfile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "esens" becomes 2, which is then written through setProxyScheme.
	 */
	public void setProxySchemeName(String newValue) {
		try {
			int scheme = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("STANDARD")) { scheme = 0; } else if (newValue.equalsIgnoreCase("ENTSOG")) { scheme = 1; } else if (newValue.equalsIgnoreCase("ESENS")) { scheme = 2; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setProxyScheme(scheme);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Passing null removes the client's proxy object. resetProxySettings installs an empty one.
	 */
	public void clearProxySettings() {
		try {
			settings.setProxy((ProxySettings) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs an empty ProxySettings. The field setters below then edit this object.
	 */
	public void resetProxySettings() {
		try {
			settings.setProxy(new ProxySettings());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a new ProxySettings from host and port. Any auth scheme or mode set on the previous
	 * object is discarded with it.
	 */
	public void setProxySettings(String host, int port) {
		try {
			settings.setProxy(new ProxySettings(host, port));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Same as the two-argument form, also passing the user and password to the constructor.
	 */
	public void setProxySettings(String host, int port, String user, String password) {
		try {
			settings.setProxy(new ProxySettings(host, port, user, password));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads the auth scheme code from the installed proxy object.
	 */
	public int getProxyAuthScheme() {
		return settings.getProxy().getAuthScheme();
	}

	/**
	 * In this table NONE is 3, not 0; 0 is BASIC. So a freshly built ProxySettings whose code is 0
	 * would be named BASIC. Codes outside 0 to 5 raise a wrapped SqlException.
	 */
	public String getProxyAuthSchemeName() {
		try {
			int authScheme = getProxyAuthScheme();
			switch (authScheme) {
				case 0: return "BASIC";
				case 1: return "DIGEST";
				case 2: return "PROPRIETARY";
				case 3: return "NONE";
				case 4: return "NTLM";
				case 5: return "NEGOTIATE";
				default: throw (new SqlException("The Enum value '" + authScheme + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setProxyAuthScheme(int newValue) {
		try {
			settings.getProxy().setAuthScheme(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "ntlm" gives 4 and "none" gives 3. The code is then stored
	 * through setProxyAuthScheme.
	 */
	public void setProxyAuthSchemeName(String newValue) {
		try {
			int authScheme = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("BASIC")) { authScheme = 0; } else if (newValue.equalsIgnoreCase("DIGEST")) { authScheme = 1; } else if (newValue.equalsIgnoreCase("PROPRIETARY")) { authScheme = 2; } else if (newValue.equalsIgnoreCase("NONE")) { authScheme = 3; } else if (newValue.equalsIgnoreCase("NTLM")) { authScheme = 4; } else if (newValue.equalsIgnoreCase("NEGOTIATE")) { authScheme = 5; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setProxyAuthScheme(authScheme);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads the auto-detect flag from the installed proxy object.
	 */
	public boolean isProxyAutoDetect() {
		return settings.getProxy().isAutoDetect();
	}

	public void setProxyAutoDetect(boolean newValue) {
		try {
			settings.getProxy().setAutoDetect(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the proxy object's password. setProxyAuthorization writes the same field.
	 */
	public String getProxyAuthorization() {
		return settings.getProxy().getPassword();
	}

	public void setProxyAuthorization(String newValue) {
		try {
			settings.getProxy().setPassword(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the proxy object's port. setProxyFallbackSchemeValue writes this same field.
	 */
	public int getProxyFallbackScheme() {
		return settings.getProxy().getPort();
	}

	/**
	 * Writes the port on the installed proxy object, with no range check here.
	 */
	public void setProxyFallbackSchemeValue(int value) {
		try {
			settings.getProxy().setPort(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the proxy host, which setProxyFallbackHost writes.
	 */
	public String getProxyFallbackHost() {
		return settings.getProxy().getHost();
	}

	public void setProxyFallbackHost(String newValue) {
		try {
			settings.getProxy().setHost(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the proxy object's SSL mode code, which the table below names.
	 */
	public int getProxyPreemptiveMode() {
		return settings.getProxy().getSslMode();
	}

	/**
	 * Code 0 is AUTOMATIC, 1 is ALWAYS, 2 is NEVER and 3 is TUNNEL. Other codes raise a wrapped
	 * SqlException.
	 */
	public String getProxyPreemptiveModeName() {
		try {
			int preemptiveMode = getProxyPreemptiveMode();
			switch (preemptiveMode) {
				case 0: return "AUTOMATIC";
				case 1: return "ALWAYS";
				case 2: return "NEVER";
				case 3: return "TUNNEL";
				default: throw (new SqlException("The Enum value '" + preemptiveMode + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setProxyPreemptiveMode(int newValue) {
		try {
			settings.getProxy().setSslMode(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "tunnel" gives 3, which is then stored through
	 * setProxyPreemptiveMode.
	 */
	public void setProxyPreemptiveModeName(String newValue) {
		try {
			int preemptiveMode = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("AUTOMATIC")) { preemptiveMode = 0; } else if (newValue.equalsIgnoreCase("ALWAYS")) { preemptiveMode = 1; } else if (newValue.equalsIgnoreCase("NEVER")) { preemptiveMode = 2; } else if (newValue.equalsIgnoreCase("TUNNEL")) { preemptiveMode = 3; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setProxyPreemptiveMode(preemptiveMode);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the proxy object's user, which setProxyPreemptiveUser writes.
	 */
	public String getProxyPreemptiveUser() {
		return settings.getProxy().getUser();
	}

	public void setProxyPreemptiveUser(String newValue) {
		try {
			settings.getProxy().setUser(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Passing null removes the client's sent-receipt pair.
	 */
	public void clearCookiesSettings() {
		try {
			settings.setSentReceipt((KeyValuePair2) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs an empty KeyValuePair2 as the sent receipt.
	 */
	public void resetCookiesSettings() {
		try {
			settings.setSentReceipt(new KeyValuePair2());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a new pair from name and value, replacing the whole previous receipt object.
	 */
	public void setCookiesSettings(String name, String value) {
		try {
			settings.setSentReceipt(new KeyValuePair2(name, value));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads the value half of the installed sent-receipt pair. getSentReceiptKey reads the key
	 * half.
	 */
	public String getSentReceiptValue() {
		return settings.getSentReceipt().getValue();
	}

	public String getSentReceiptKey() {
		return settings.getSentReceipt().getKey();
	}

	/**
	 * Returns the client's operation mode code. The constructor sets it to 0, which the table
	 * below names SYNC.
	 */
	public int getOperationModeValue() {
		return settings.getOperationMode();
	}

	/**
	 * Code 0 is SYNC, 1 is ASYNC and 2 is NONE. Any other stored code raises a wrapped
	 * SqlException.
	 */
	public String getOperationModeName() {
		try {
			int operationModeValue = getOperationModeValue();
			switch (operationModeValue) {
				case 0: return "SYNC";
				case 1: return "ASYNC";
				case 2: return "NONE";
				default: throw (new SqlException("The Enum value '" + operationModeValue + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setOperationModeValue(int newValue) {
		try {
			settings.setOperationMode(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "async" gives 1, which is then written through
	 * setOperationModeValue.
	 */
	public void setOperationModeName(String newValue) {
		try {
			int operationModeValue = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("SYNC")) { operationModeValue = 0; } else if (newValue.equalsIgnoreCase("ASYNC")) { operationModeValue = 1; } else if (newValue.equalsIgnoreCase("NONE")) { operationModeValue = 2; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setOperationModeValue(operationModeValue);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The RecipientCert methods work on the client's list of attached CertificateHolder entries,
	 * addressed by index.
	 */
	public void removeRecipientCert(int entry) {
		settings.getAttachedCerts().removeElementAt(entry);
	}

	public void clearRecipientCerts() {
		settings.getAttachedCerts().clear();
	}

	/**
	 * Appends an empty CertificateHolder to the attached list.
	 */
	public void addRecipientCert() {
		settings.getAttachedCerts().add(new CertificateHolder());
	}

	public void addRecipientCert(String id) {
		settings.getAttachedCerts().add(new CertificateHolder(id));
	}

	/**
	 * The byte array is cloned before the holder is built, and a null array is passed through as
	 * null.
	 */
	public void addRecipientCert(byte[] id) {
		settings.getAttachedCerts().add(new CertificateHolder(id != null ? id.clone() : null));
	}

	/**
	 * The store-based forms take a key type code followed by the other arguments in the order the
	 * CertificateHolder constructor expects. The new holder is appended to the list.
	 */
	public void addRecipientCert(int keyType, String id, String format, String password) {
		settings.getAttachedCerts().add(new CertificateHolder(keyType, id, format, password));
	}

	public void addRecipientCert(int keyType, String id, String format, String password, String mode) {
		settings.getAttachedCerts().add(new CertificateHolder(keyType, id, format, password, mode));
	}

	/**
	 * The fourth argument is byte data here, and it is cloned before the holder receives it.
	 */
	public void addRecipientCert(int keyType, String id, String format, byte[] data) {
		settings.getAttachedCerts().add(new CertificateHolder(keyType, id, format, data != null ? data.clone() : null));
	}

	public void addRecipientCert(int keyType, byte[] id, String format, String password) {
		settings.getAttachedCerts().add(new CertificateHolder(keyType, id != null ? id.clone() : null, format, password));
	}

	public void addRecipientCert(int keyType, byte[] id, String format, String password, String mode) {
		settings.getAttachedCerts().add(new CertificateHolder(keyType, id != null ? id.clone() : null, format, password, mode));
	}

	/**
	 * Both byte arrays are cloned, and either one may be null.
	 */
	public void addRecipientCert(int keyType, byte[] id, String format, byte[] data) {
		settings.getAttachedCerts().add(new CertificateHolder(keyType, id != null ? id.clone() : null, format,
				data != null ? data.clone() : null));
	}

	/**
	 * Returns the size of the attached list. Entry indexes run from 0 to this count minus 1.
	 */
	public int getRecipientCertCount() {
		return settings.getAttachedCerts().size();
	}

	/**
	 * The list element is cast to CertificateHolder. A non-holder element would fail with
	 * ClassCastException here.
	 */
	public String getRecipientCertName(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getName();
	}

	public byte[] getRecipientCertBytes(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getEncoded();
	}

	/**
	 * Decodes the entry's encoded bytes with the client's charset, or with the platform default
	 * when the charset name is empty.
	 */
	public String getRecipientCertText(int entry) {
		// The charset is read first so that the failure message below can quote it.
		String encoding = settings.getCharset();
		try {
			byte[] buffer = ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getEncoded();
			return ((!"".equals(encoding)) ? new String(buffer, encoding) : new String(buffer));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		} catch (UnsupportedEncodingException uex) {
			throw (new WrappedDriverException(new SqlException("Cannot get RecipientCerts_Encoded as String using charset '" + encoding + "'. " + uex.getMessage())));
		}
	}

	public void setRecipientCertBytes(int entry, byte[] value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setEncoded(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertBytes(int entry, byte[] value, int offset, int length) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setEncoded(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Encodes with the platform default charset through String.getBytes(), not with the client's
	 * charset that getRecipientCertText decodes with. A null value throws NullPointerException,
	 * which is not wrapped.
	 */
	public void setRecipientCertText(int entry, String value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setEncoded(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the holder's issuer. setRecipientCertFormat does not change this value.
	 */
	public String getRecipientCertFormat(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getIssuer();
	}

	public String getRecipientCertSerial(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getSerial();
	}

	public void setRecipientCertSerial(int entry, String value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setSerial(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getRecipientCertSubject(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getSubject();
	}

	public String getRecipientCertAlgorithm(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getAlgorithm();
	}

	/**
	 * Returns the holder's format field. setRecipientCertFormat writes that field, so these two
	 * methods read and write the same value.
	 */
	public String getRecipientCertIssuer(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getFormat();
	}

	/**
	 * Writes the format that getRecipientCertIssuer returns for the same entry.
	 */
	public void setRecipientCertFormat(int entry, String newValue) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setFormat(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getRecipientCertExpiry(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getExpiry();
	}

	public boolean isRecipientCertValid(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).isValid();
	}

	public String getRecipientCertType(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getType();
	}

	public String getRecipientCertStatus(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getStatus();
	}

	public String getRecipientCertLabel(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getLabel();
	}

	public void setRecipientCertLabel(int entry, String value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setLabel(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getRecipientCertFlags(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getFlags();
	}

	public String getRecipientCertCategory(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getCategory();
	}

	public String getRecipientCertScope(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getScope();
	}

	/**
	 * Returns the entry's store bytes, which the setRecipientCertData overloads write.
	 */
	public byte[] getRecipientCertData(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getStore();
	}

	/**
	 * Decodes the entry's store bytes with the client's charset, and wraps an unknown charset name
	 * the same way getRecipientCertText does.
	 */
	public String getRecipientCertDataText(int entry) {
		String encoding = settings.getCharset();
		try {
			byte[] buffer = ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getStore();
			return ((!"".equals(encoding)) ? new String(buffer, encoding) : new String(buffer));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		} catch (UnsupportedEncodingException uex) {
			throw (new WrappedDriverException(new SqlException("Cannot get RecipientCerts_Store as String using charset '" + encoding + "'. " + uex.getMessage())));
		}
	}

	public void setRecipientCertData(int entry, byte[] value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setStore(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertData(int entry, byte[] value, int offset, int length) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setStore(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertData(int entry, String value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setStore(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getRecipientCertHash(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getHash();
	}

	public void setRecipientCertHash(int entry, String value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setHash(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the numeric store type of the indexed holder. setRecipientCertType writes it.
	 */
	public int getRecipientCertStoreType(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getStoreType();
	}

	/**
	 * Writes the store type code of the indexed holder without checking it against any table.
	 */
	public void setRecipientCertType(int entry, int value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setStoreType(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getRecipientCertKeyAlias(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getAlias();
	}

	public void setRecipientCertKeyAlias(int entry, String value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setAlias(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the holder's owner. The neighbouring getters each read a different holder field:
	 * getRecipientCertOwner reads the provider, getRecipientCertProvider the container,
	 * getRecipientCertContainer the key store and getRecipientCertStore the usage.
	 */
	public String getRecipientCertKeyOwner(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getOwner();
	}

	public String getRecipientCertOwner(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getProvider();
	}

	public String getRecipientCertProvider(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getContainer();
	}

	public String getRecipientCertContainer(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getKeyStore();
	}

	public String getRecipientCertStore(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getUsage();
	}

	/**
	 * Writes the file field of the indexed holder. The alias itself is changed by
	 * setRecipientCertKeyAlias.
	 */
	public void setRecipientCertAlias(int entry, String value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setFile(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getRecipientCertVersion(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getVersion();
	}

	public void setRecipientCertVersion(int entry, int value) {
		try {
			((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).setVersion(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getRecipientCertLocation(int entry) {
		return ((CertificateHolder) settings.getAttachedCerts().elementAt(entry)).getLocation();
	}

	/**
	 * Returns the client's RefToMessageId, which starts empty. setSenderStore writes this same
	 * field.
	 */
	public String getSenderStore() {
		return settings.getRefToMessageId();
	}

	public void setSenderStore(String newValue) {
		try {
			settings.setRefToMessageId(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's service, which starts as the OASIS service URI set in the constructor.
	 */
	public String getSenderStoreUrl() {
		return settings.getService();
	}

	public void setSenderStoreUrl(String newValue) {
		try {
			settings.setService(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's action, which starts as the OASIS action URI set in the constructor.
	 */
	public String getSenderStoreName() {
		return settings.getAction();
	}

	public void setSenderStoreName(String newValue) {
		try {
			settings.setAction(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's service type, which setSenderStoreCode writes.
	 */
	public String getSenderStoreCode() {
		return settings.getServiceType();
	}

	public void setSenderStoreCode(String newValue) {
		try {
			settings.setServiceType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's signature algorithm, "sha-256" by default. setSenderStoreSecret writes
	 * it without any check.
	 */
	public String getSenderStoreSecret() {
		return settings.getSignatureAlgorithm();
	}

	public void setSenderStoreSecret(String newValue) {
		try {
			settings.setSignatureAlgorithm(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Passing null clears the signer. resetSigner installs an empty CertificateHolder.
	 */
	public void clearSigner() {
		try {
			settings.setVerifyingKey((CertificateHolder) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The holder installed here through setVerifyingKey is the one that all getDecryptionKey and
	 * setDecryptionKey methods below read and edit.
	 */
	public void resetSigner() {
		try {
			settings.setVerifyingKey(new CertificateHolder());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a new holder from the single string and installs it as the verifying key, discarding
	 * edits made to the previous holder.
	 */
	public void setSigner(String value) {
		try {
			settings.setVerifyingKey(new CertificateHolder(value));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Clones the array before the holder gets it. A null array is passed through as null.
	 */
	public void setSigner(byte[] value) {
		try {
			settings.setVerifyingKey(new CertificateHolder(value != null ? value.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Store-based form: the store type code, location, store id and key id go to a new holder
	 * installed as the verifying key.
	 */
	public void setSigner(int storeType, String location, String storeId, String keyId) {
		try {
			settings.setVerifyingKey(new CertificateHolder(storeType, location, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSigner(int storeType, String location, String storeId, String keyId, String label) {
		try {
			settings.setVerifyingKey(new CertificateHolder(storeType, location, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The password bytes are cloned so the caller can clear its own copy after the call.
	 */
	public void setSigner(int storeType, String location, String storeId, byte[] password) {
		try {
			settings.setVerifyingKey(new CertificateHolder(storeType, location, storeId, password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSigner(int storeType, byte[] location, String storeId, String keyId) {
		try {
			settings.setVerifyingKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSigner(int storeType, byte[] location, String storeId, String keyId, String label) {
		try {
			settings.setVerifyingKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Clones both the location and the password arrays, and either may be null.
	 */
	public void setSigner(int storeType, byte[] location, String storeId, byte[] password) {
		try {
			settings.setVerifyingKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId,
					password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads the name from the verifying-key holder that setSigner installs.
	 */
	public String getDecryptionKeyName() {
		return settings.getVerifyingKey().getName();
	}

	public byte[] getDecryptionKeyBytes() {
		return settings.getVerifyingKey().getEncoded();
	}

	public void setDecryptionKeyBytes(byte[] value) {
		try {
			settings.getVerifyingKey().setEncoded(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Stores only the slice chosen by StringUtil.copySlice as the verifying key's encoded bytes.
	 */
	public void setDecryptionKeyBytes(byte[] value, int offset, int length) {
		try {
			settings.getVerifyingKey().setEncoded(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Encodes with the platform default charset. A null value throws NullPointerException, which
	 * is not wrapped.
	 */
	public void setDecryptionKeyBytes(String value) {
		try {
			settings.getVerifyingKey().setEncoded(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getDecryptionKeyIssuer() {
		return settings.getVerifyingKey().getIssuer();
	}

	public String getDecryptionKeySerial() {
		return settings.getVerifyingKey().getSerial();
	}

	public void setDecryptionKeySerial(String value) {
		try {
			settings.getVerifyingKey().setSerial(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getDecryptionKeySubject() {
		return settings.getVerifyingKey().getSubject();
	}

	public String getDecryptionKeyAlgorithm() {
		return settings.getVerifyingKey().getAlgorithm();
	}

	public String getDecryptionKeyFormat() {
		return settings.getVerifyingKey().getFormat();
	}

	public void setDecryptionKeyFormat(String newValue) {
		try {
			settings.getVerifyingKey().setFormat(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getDecryptionKeyExpiry() {
		return settings.getVerifyingKey().getExpiry();
	}

	public boolean isDecryptionKeyValid() {
		return settings.getVerifyingKey().isValid();
	}

	public String getDecryptionKeyType() {
		return settings.getVerifyingKey().getType();
	}

	public String getDecryptionKeyStatus() {
		return settings.getVerifyingKey().getStatus();
	}

	public String getDecryptionKeyLabel() {
		return settings.getVerifyingKey().getLabel();
	}

	public void setDecryptionKeyLabel(String value) {
		try {
			settings.getVerifyingKey().setLabel(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getDecryptionKeyFlags() {
		return settings.getVerifyingKey().getFlags();
	}

	public String getDecryptionKeyCategory() {
		return settings.getVerifyingKey().getCategory();
	}

	public String getDecryptionKeyScope() {
		return settings.getVerifyingKey().getScope();
	}

	public byte[] getDecryptionKeyData() {
		return settings.getVerifyingKey().getStore();
	}

	public void setDecryptionKeyData(byte[] value) {
		try {
			settings.getVerifyingKey().setStore(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setDecryptionKeyData(byte[] value, int offset, int length) {
		try {
			settings.getVerifyingKey().setStore(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setDecryptionKeyData(String value) {
		try {
			settings.getVerifyingKey().setStore(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getDecryptionKeyHash() {
		return settings.getVerifyingKey().getHash();
	}

	public void setDecryptionKeyHash(String newValue) {
		try {
			settings.getVerifyingKey().setHash(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getDecryptionKeyStoreType() {
		return settings.getVerifyingKey().getStoreType();
	}

	/**
	 * Same table as the other store type names: 0 to 22 in order and 99 for AUTO. It is applied
	 * here to the verifying-key holder.
	 */
	public String getDecryptionKeyStoreTypeName() {
		try {
			int storeType = getDecryptionKeyStoreType();
			switch (storeType) {
				case 99: return "AUTO";
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				default: throw (new SqlException("The Enum value '" + storeType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setDecryptionKeyStoreType(int newValue) {
		try {
			settings.getVerifyingKey().setStoreType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * A null name is rejected first, then the same case-insensitive table applies. For example,
	 * "bcfksblob" gives 22, which setDecryptionKeyStoreType then stores.
	 */
	public void setDecryptionKeyStoreTypeName(String newValue) {
		try {
			int storeType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("AUTO")) { storeType = 99; } else if (newValue.equalsIgnoreCase("USER")) { storeType = 0; } else if (newValue.equalsIgnoreCase("MACHINE")) { storeType = 1; } else if (newValue.equalsIgnoreCase("PFXFILE")) { storeType = 2; } else if (newValue.equalsIgnoreCase("PFXBLOB")) { storeType = 3; } else if (newValue.equalsIgnoreCase("JKSFILE")) { storeType = 4; } else if (newValue.equalsIgnoreCase("JKSBLOB")) { storeType = 5; } else if (newValue.equalsIgnoreCase("PEMKEY_FILE")) { storeType = 6; } else if (newValue.equalsIgnoreCase("PEMKEY_BLOB")) { storeType = 7; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) { storeType = 8; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { storeType = 9; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { storeType = 10; } else if (newValue.equalsIgnoreCase("P7BFILE")) { storeType = 11; } else if (newValue.equalsIgnoreCase("P7BBLOB")) { storeType = 12; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { storeType = 13; } else if (newValue.equalsIgnoreCase("PPKFILE")) { storeType = 14; } else if (newValue.equalsIgnoreCase("PPKBLOB")) { storeType = 15; } else if (newValue.equalsIgnoreCase("XMLFILE")) { storeType = 16; } else if (newValue.equalsIgnoreCase("XMLBLOB")) { storeType = 17; } else if (newValue.equalsIgnoreCase("JWKFILE")) { storeType = 18; } else if (newValue.equalsIgnoreCase("JWKBLOB")) { storeType = 19; } else if (newValue.equalsIgnoreCase("SECURITY_KEY")) { storeType = 20; } else if (newValue.equalsIgnoreCase("BCFKSFILE")) { storeType = 21; } else if (newValue.equalsIgnoreCase("BCFKSBLOB")) { storeType = 22; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setDecryptionKeyStoreType(storeType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getDecryptionKeyAlias() {
		return settings.getVerifyingKey().getAlias();
	}

	public void setDecryptionKeyAlias(String newValue) {
		try {
			settings.getVerifyingKey().setAlias(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getDecryptionKeyOwner() {
		return settings.getVerifyingKey().getOwner();
	}

	public String getDecryptionKeyProvider() {
		return settings.getVerifyingKey().getProvider();
	}

	public String getDecryptionKeyContainer() {
		return settings.getVerifyingKey().getContainer();
	}

	public String getDecryptionKeyStore() {
		return settings.getVerifyingKey().getKeyStore();
	}

	public String getDecryptionKeyUsage() {
		return settings.getVerifyingKey().getUsage();
	}

	/**
	 * Writes the file field on the verifying-key holder.
	 */
	public void setDecryptionKeyFile(String newValue) {
		try {
			settings.getVerifyingKey().setFile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getDecryptionKeyVersion() {
		return settings.getVerifyingKey().getVersion();
	}

	public void setDecryptionKeyVersion(int newValue) {
		try {
			settings.getVerifyingKey().setVersion(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getDecryptionKeyLocation() {
		return settings.getVerifyingKey().getLocation();
	}

	public void clearEncryptionKey() {
		// Passing null clears the key.
		try {
			settings.setSigningKey((CertificateHolder) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs an empty holder through setSigningKey. The getSigningKey and setSigningKey methods
	 * below then edit this same object.
	 */
	public void resetEncryptionKey() {
		try {
			settings.setSigningKey(new CertificateHolder());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a signing-key holder from one string, replacing the previous holder and any edits
	 * made to it.
	 */
	public void setEncryptionKey(String value) {
		try {
			settings.setSigningKey(new CertificateHolder(value));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The array is cloned before it is stored, so the caller's buffer stays independent of the
	 * client.
	 */
	public void setEncryptionKey(byte[] value) {
		try {
			settings.setSigningKey(new CertificateHolder(value != null ? value.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKey(int storeType, String location, String storeId, String keyId) {
		try {
			settings.setSigningKey(new CertificateHolder(storeType, location, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKey(int storeType, String location, String storeId, String keyId, String label) {
		try {
			settings.setSigningKey(new CertificateHolder(storeType, location, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The password bytes are cloned before the holder is built.
	 */
	public void setEncryptionKey(int storeType, String location, String storeId, byte[] password) {
		try {
			settings.setSigningKey(new CertificateHolder(storeType, location, storeId, password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKey(int storeType, byte[] location, String storeId, String keyId) {
		try {
			settings.setSigningKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKey(int storeType, byte[] location, String storeId, String keyId, String label) {
		try {
			settings.setSigningKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKey(int storeType, byte[] location, String storeId, byte[] password) {
		try {
			settings.setSigningKey(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId,
					password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads from the holder installed through the setEncryptionKey family.
	 */
	public String getSigningKeyName() {
		return settings.getSigningKey().getName();
	}

	public byte[] getSigningKeyBytes() {
		return settings.getSigningKey().getEncoded();
	}

	/**
	 * A clone of the array becomes the signing-key holder's encoded bytes.
	 */
	public void setSigningKeyBytes(byte[] value) {
		try {
			settings.getSigningKey().setEncoded(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSigningKeyBytes(byte[] value, int offset, int length) {
		try {
			settings.getSigningKey().setEncoded(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The string is encoded with the platform default charset before it is stored.
	 */
	public void setSigningKeyBytes(String value) {
		try {
			settings.getSigningKey().setEncoded(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSigningKeyIssuer() {
		return settings.getSigningKey().getIssuer();
	}

	public String getSigningKeySerial() {
		return settings.getSigningKey().getSerial();
	}

	public void setSigningKeySerial(String value) {
		try {
			settings.getSigningKey().setSerial(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSigningKeySubject() {
		return settings.getSigningKey().getSubject();
	}

	public String getSigningKeyAlgorithm() {
		return settings.getSigningKey().getAlgorithm();
	}

	public String getSigningKeyFormat() {
		return settings.getSigningKey().getFormat();
	}

	public void setSigningKeyFormat(String newValue) {
		try {
			settings.getSigningKey().setFormat(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSigningKeyExpiry() {
		return settings.getSigningKey().getExpiry();
	}

	public boolean isSigningKeyValid() {
		return settings.getSigningKey().isValid();
	}

	public String getSigningKeyType() {
		return settings.getSigningKey().getType();
	}

	public String getSigningKeyStatus() {
		return settings.getSigningKey().getStatus();
	}

	public String getSigningKeyLabel() {
		return settings.getSigningKey().getLabel();
	}

	public void setSigningKeyLabel(String value) {
		try {
			settings.getSigningKey().setLabel(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getSigningKeyFlags() {
		return settings.getSigningKey().getFlags();
	}

	public String getSigningKeyCategory() {
		return settings.getSigningKey().getCategory();
	}

	public String getSigningKeyScope() {
		return settings.getSigningKey().getScope();
	}

	public byte[] getSigningKeyData() {
		return settings.getSigningKey().getStore();
	}

	public void setSigningKeyData(byte[] value) {
		try {
			settings.getSigningKey().setStore(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSigningKeyData(byte[] value, int offset, int length) {
		try {
			settings.getSigningKey().setStore(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSigningKeyData(String value) {
		try {
			settings.getSigningKey().setStore(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSigningKeyHash() {
		return settings.getSigningKey().getHash();
	}

	public void setSigningKeyHash(String newValue) {
		try {
			settings.getSigningKey().setHash(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getSigningKeyStoreType() {
		return settings.getSigningKey().getStoreType();
	}

	/**
	 * Names the signing-key holder's store type through the shared table. For example, 4 gives
	 * JKSFILE, while 23 raises a wrapped SqlException.
	 */
	public String getSigningKeyStoreTypeName() {
		try {
			int storeType = getSigningKeyStoreType();
			switch (storeType) {
				case 99: return "AUTO";
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				default: throw (new SqlException("The Enum value '" + storeType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSigningKeyStoreType(int newValue) {
		try {
			settings.getSigningKey().setStoreType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "jksfile" gives 4, which is then passed to
	 * setSigningKeyStoreType. Null and unknown names raise SqlException before anything is stored.
	 */
	public void setSigningKeyStoreTypeName(String newValue) {
		try {
			int storeType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("AUTO")) { storeType = 99; } else if (newValue.equalsIgnoreCase("USER")) { storeType = 0; } else if (newValue.equalsIgnoreCase("MACHINE")) { storeType = 1; } else if (newValue.equalsIgnoreCase("PFXFILE")) { storeType = 2; } else if (newValue.equalsIgnoreCase("PFXBLOB")) { storeType = 3; } else if (newValue.equalsIgnoreCase("JKSFILE")) { storeType = 4; } else if (newValue.equalsIgnoreCase("JKSBLOB")) { storeType = 5; } else if (newValue.equalsIgnoreCase("PEMKEY_FILE")) { storeType = 6; } else if (newValue.equalsIgnoreCase("PEMKEY_BLOB")) { storeType = 7; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) { storeType = 8; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { storeType = 9; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { storeType = 10; } else if (newValue.equalsIgnoreCase("P7BFILE")) { storeType = 11; } else if (newValue.equalsIgnoreCase("P7BBLOB")) { storeType = 12; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { storeType = 13; } else if (newValue.equalsIgnoreCase("PPKFILE")) { storeType = 14; } else if (newValue.equalsIgnoreCase("PPKBLOB")) { storeType = 15; } else if (newValue.equalsIgnoreCase("XMLFILE")) { storeType = 16; } else if (newValue.equalsIgnoreCase("XMLBLOB")) { storeType = 17; } else if (newValue.equalsIgnoreCase("JWKFILE")) { storeType = 18; } else if (newValue.equalsIgnoreCase("JWKBLOB")) { storeType = 19; } else if (newValue.equalsIgnoreCase("SECURITY_KEY")) { storeType = 20; } else if (newValue.equalsIgnoreCase("BCFKSFILE")) { storeType = 21; } else if (newValue.equalsIgnoreCase("BCFKSBLOB")) { storeType = 22; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setSigningKeyStoreType(storeType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSigningKeyAlias() {
		return settings.getSigningKey().getAlias();
	}

	public void setSigningKeyAlias(String newValue) {
		try {
			settings.getSigningKey().setAlias(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSigningKeyOwner() {
		return settings.getSigningKey().getOwner();
	}

	public String getSigningKeyProvider() {
		return settings.getSigningKey().getProvider();
	}

	public String getSigningKeyContainer() {
		return settings.getSigningKey().getContainer();
	}

	public String getSigningKeyStore() {
		return settings.getSigningKey().getKeyStore();
	}

	public String getSigningKeyUsage() {
		return settings.getSigningKey().getUsage();
	}

	public void setSigningKeyFile(String newValue) {
		try {
			settings.getSigningKey().setFile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getSigningKeyVersion() {
		return settings.getSigningKey().getVersion();
	}

	public void setSigningKeyVersion(int newValue) {
		try {
			settings.getSigningKey().setVersion(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSigningKeyLocation() {
		return settings.getSigningKey().getLocation();
	}

	/**
	 * Passing null removes the client's secondary certificate holder, the one every
	 * getEncryptionKey and setEncryptionKey method works on.
	 */
	public void clearRecipientCertificate() {
		try {
			settings.setSecondaryInfo((CertificateHolder) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs an empty CertificateHolder as the secondary info.
	 */
	public void resetRecipientCertificate() {
		try {
			settings.setSecondaryInfo(new CertificateHolder());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a secondary holder from one string and discards the previous one.
	 */
	public void setRecipientCertificate(String value) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(value));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Clones the array before the new secondary holder receives it.
	 */
	public void setRecipientCertificate(byte[] value) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(value != null ? value.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertificate(int storeType, String location, String storeId, String keyId) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(storeType, location, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertificate(int storeType, String location, String storeId, String keyId, String label) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(storeType, location, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertificate(int storeType, String location, String storeId, byte[] password) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(storeType, location, storeId, password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertificate(int storeType, byte[] location, String storeId, String keyId) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertificate(int storeType, byte[] location, String storeId, String keyId, String label) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setRecipientCertificate(int storeType, byte[] location, String storeId, byte[] password) {
		try {
			settings.setSecondaryInfo(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId,
					password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads the name from the secondary holder that setRecipientCertificate installs.
	 */
	public String getEncryptionKeyName() {
		return settings.getSecondaryInfo().getName();
	}

	public byte[] getEncryptionKeyBytes() {
		return settings.getSecondaryInfo().getEncoded();
	}

	/**
	 * A cloned array replaces the secondary holder's encoded bytes.
	 */
	public void setEncryptionKeyBytes(byte[] value) {
		try {
			settings.getSecondaryInfo().setEncoded(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKeyBytes(byte[] value, int offset, int length) {
		try {
			settings.getSecondaryInfo().setEncoded(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Encodes with the platform default charset. A null value throws NullPointerException, which
	 * is not wrapped.
	 */
	public void setEncryptionKeyBytes(String value) {
		try {
			settings.getSecondaryInfo().setEncoded(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEncryptionKeyIssuer() {
		return settings.getSecondaryInfo().getIssuer();
	}

	public String getEncryptionKeySerial() {
		return settings.getSecondaryInfo().getSerial();
	}

	public void setEncryptionKeySerial(String value) {
		try {
			settings.getSecondaryInfo().setSerial(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEncryptionKeySubject() {
		return settings.getSecondaryInfo().getSubject();
	}

	public String getEncryptionKeyAlgorithm() {
		return settings.getSecondaryInfo().getAlgorithm();
	}

	public String getEncryptionKeyFormat() {
		return settings.getSecondaryInfo().getFormat();
	}

	public void setEncryptionKeyFormat(String newValue) {
		try {
			settings.getSecondaryInfo().setFormat(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEncryptionKeyExpiry() {
		return settings.getSecondaryInfo().getExpiry();
	}

	public boolean isEncryptionKeyValid() {
		return settings.getSecondaryInfo().isValid();
	}

	public String getEncryptionKeyType() {
		return settings.getSecondaryInfo().getType();
	}

	public String getEncryptionKeyStatus() {
		return settings.getSecondaryInfo().getStatus();
	}

	public String getEncryptionKeyLabel() {
		return settings.getSecondaryInfo().getLabel();
	}

	public void setEncryptionKeyLabel(String value) {
		try {
			settings.getSecondaryInfo().setLabel(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getEncryptionKeyFlags() {
		return settings.getSecondaryInfo().getFlags();
	}

	public String getEncryptionKeyCategory() {
		return settings.getSecondaryInfo().getCategory();
	}

	public String getEncryptionKeyScope() {
		return settings.getSecondaryInfo().getScope();
	}

	public byte[] getEncryptionKeyData() {
		return settings.getSecondaryInfo().getStore();
	}

	public void setEncryptionKeyData(byte[] value) {
		try {
			settings.getSecondaryInfo().setStore(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKeyData(byte[] value, int offset, int length) {
		try {
			settings.getSecondaryInfo().setStore(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKeyData(String value) {
		try {
			settings.getSecondaryInfo().setStore(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEncryptionKeyHash() {
		return settings.getSecondaryInfo().getHash();
	}

	public void setEncryptionKeyHash(String newValue) {
		try {
			settings.getSecondaryInfo().setHash(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getEncryptionKeyStoreType() {
		return settings.getSecondaryInfo().getStoreType();
	}

	/**
	 * Shared store type table applied to the secondary holder. For example, 99 gives AUTO and 3
	 * gives PFXBLOB.
	 */
	public String getEncryptionKeyStoreTypeName() {
		try {
			int storeType = getEncryptionKeyStoreType();
			switch (storeType) {
				case 99: return "AUTO";
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				default: throw (new SqlException("The Enum value '" + storeType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setEncryptionKeyStoreType(int newValue) {
		try {
			settings.getSecondaryInfo().setStoreType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "PfxBlob" gives 3, which setEncryptionKeyStoreType then stores.
	 */
	public void setEncryptionKeyStoreTypeName(String newValue) {
		try {
			int storeType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("AUTO")) { storeType = 99; } else if (newValue.equalsIgnoreCase("USER")) { storeType = 0; } else if (newValue.equalsIgnoreCase("MACHINE")) { storeType = 1; } else if (newValue.equalsIgnoreCase("PFXFILE")) { storeType = 2; } else if (newValue.equalsIgnoreCase("PFXBLOB")) { storeType = 3; } else if (newValue.equalsIgnoreCase("JKSFILE")) { storeType = 4; } else if (newValue.equalsIgnoreCase("JKSBLOB")) { storeType = 5; } else if (newValue.equalsIgnoreCase("PEMKEY_FILE")) { storeType = 6; } else if (newValue.equalsIgnoreCase("PEMKEY_BLOB")) { storeType = 7; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) { storeType = 8; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { storeType = 9; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { storeType = 10; } else if (newValue.equalsIgnoreCase("P7BFILE")) { storeType = 11; } else if (newValue.equalsIgnoreCase("P7BBLOB")) { storeType = 12; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { storeType = 13; } else if (newValue.equalsIgnoreCase("PPKFILE")) { storeType = 14; } else if (newValue.equalsIgnoreCase("PPKBLOB")) { storeType = 15; } else if (newValue.equalsIgnoreCase("XMLFILE")) { storeType = 16; } else if (newValue.equalsIgnoreCase("XMLBLOB")) { storeType = 17; } else if (newValue.equalsIgnoreCase("JWKFILE")) { storeType = 18; } else if (newValue.equalsIgnoreCase("JWKBLOB")) { storeType = 19; } else if (newValue.equalsIgnoreCase("SECURITY_KEY")) { storeType = 20; } else if (newValue.equalsIgnoreCase("BCFKSFILE")) { storeType = 21; } else if (newValue.equalsIgnoreCase("BCFKSBLOB")) { storeType = 22; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setEncryptionKeyStoreType(storeType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEncryptionKeyAlias() {
		return settings.getSecondaryInfo().getAlias();
	}

	public void setEncryptionKeyAlias(String newValue) {
		try {
			settings.getSecondaryInfo().setAlias(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEncryptionKeyOwner() {
		return settings.getSecondaryInfo().getOwner();
	}

	public String getEncryptionKeyProvider() {
		return settings.getSecondaryInfo().getProvider();
	}

	public String getEncryptionKeyContainer() {
		return settings.getSecondaryInfo().getContainer();
	}

	public String getEncryptionKeyStore() {
		return settings.getSecondaryInfo().getKeyStore();
	}

	public String getEncryptionKeyUsage() {
		return settings.getSecondaryInfo().getUsage();
	}

	public void setEncryptionKeyFile(String newValue) {
		try {
			settings.getSecondaryInfo().setFile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getEncryptionKeyVersion() {
		return settings.getSecondaryInfo().getVersion();
	}

	public void setEncryptionKeyVersion(int newValue) {
		try {
			settings.getSecondaryInfo().setVersion(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getEncryptionKeyLocation() {
		return settings.getSecondaryInfo().getLocation();
	}

	/**
	 * Passing null removes the client's primary certificate holder, the one every
	 * getSignerCertificate and setSignerCertificate method works on.
	 */
	public void clearTrustedCertificate() {
		try {
			settings.setPrimaryInfo((CertificateHolder) null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Installs an empty CertificateHolder as the primary info.
	 */
	public void resetTrustedCertificate() {
		try {
			settings.setPrimaryInfo(new CertificateHolder());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Builds a new primary holder from one string, dropping the old one with its edits.
	 */
	public void setTrustedCertificate(String value) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(value));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The array is cloned before the primary holder is built.
	 */
	public void setTrustedCertificate(byte[] value) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(value != null ? value.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificate(int storeType, String location, String storeId, String keyId) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(storeType, location, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificate(int storeType, String location, String storeId, String keyId, String label) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(storeType, location, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificate(int storeType, String location, String storeId, byte[] password) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(storeType, location, storeId, password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificate(int storeType, byte[] location, String storeId, String keyId) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificate(int storeType, byte[] location, String storeId, String keyId, String label) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId, keyId, label));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificate(int storeType, byte[] location, String storeId, byte[] password) {
		try {
			settings.setPrimaryInfo(new CertificateHolder(storeType, location != null ? location.clone() : null, storeId,
					password != null ? password.clone() : null));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Reads the name from the primary holder that setTrustedCertificate installs.
	 */
	public String getSignerCertificateName() {
		return settings.getPrimaryInfo().getName();
	}

	public byte[] getSignerCertificateBytes() {
		return settings.getPrimaryInfo().getEncoded();
	}

	/**
	 * A cloned array replaces the primary holder's encoded bytes.
	 */
	public void setSignerCertificateBytes(byte[] value) {
		try {
			settings.getPrimaryInfo().setEncoded(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSignerCertificateBytes(byte[] value, int offset, int length) {
		try {
			settings.getPrimaryInfo().setEncoded(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSignerCertificateBytes(String value) {
		try {
			settings.getPrimaryInfo().setEncoded(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSignerCertificateIssuer() {
		return settings.getPrimaryInfo().getIssuer();
	}

	public String getSignerCertificateSerial() {
		return settings.getPrimaryInfo().getSerial();
	}

	public void setSignerCertificateSerial(String value) {
		try {
			settings.getPrimaryInfo().setSerial(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSignerCertificateSubject() {
		return settings.getPrimaryInfo().getSubject();
	}

	public String getSignerCertificateAlgorithm() {
		return settings.getPrimaryInfo().getAlgorithm();
	}

	public String getSignerCertificateFormat() {
		return settings.getPrimaryInfo().getFormat();
	}

	public void setSignerCertificateFormat(String newValue) {
		try {
			settings.getPrimaryInfo().setFormat(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSignerCertificateExpiry() {
		return settings.getPrimaryInfo().getExpiry();
	}

	public boolean isSignerCertificateValid() {
		return settings.getPrimaryInfo().isValid();
	}

	public String getSignerCertificateType() {
		return settings.getPrimaryInfo().getType();
	}

	public String getSignerCertificateStatus() {
		return settings.getPrimaryInfo().getStatus();
	}

	public String getSignerCertificateLabel() {
		return settings.getPrimaryInfo().getLabel();
	}

	public void setSignerCertificateLabel(String value) {
		try {
			settings.getPrimaryInfo().setLabel(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getSignerCertificateFlags() {
		return settings.getPrimaryInfo().getFlags();
	}

	public String getSignerCertificateCategory() {
		return settings.getPrimaryInfo().getCategory();
	}

	public String getSignerCertificateScope() {
		return settings.getPrimaryInfo().getScope();
	}

	public byte[] getSignerCertificateData() {
		return settings.getPrimaryInfo().getStore();
	}

	public void setSignerCertificateData(byte[] value) {
		try {
			settings.getPrimaryInfo().setStore(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSignerCertificateData(byte[] value, int offset, int length) {
		try {
			settings.getPrimaryInfo().setStore(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSignerCertificateData(String value) {
		try {
			settings.getPrimaryInfo().setStore(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSignerCertificateHash() {
		return settings.getPrimaryInfo().getHash();
	}

	public void setSignerCertificateHash(String newValue) {
		try {
			settings.getPrimaryInfo().setHash(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getSignerCertificateStoreType() {
		return settings.getPrimaryInfo().getStoreType();
	}

	/**
	 * Shared store type table applied to the primary holder. For example, 8 gives PUBLIC_KEY_FILE.
	 */
	public String getSignerCertificateStoreTypeName() {
		try {
			int storeType = getSignerCertificateStoreType();
			switch (storeType) {
				case 99: return "AUTO";
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				default: throw (new SqlException("The Enum value '" + storeType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setSignerCertificateStoreType(int newValue) {
		try {
			settings.getPrimaryInfo().setStoreType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "public_key_file" gives 8, which setSignerCertificateStoreType
	 * then stores.
	 */
	public void setSignerCertificateStoreTypeName(String newValue) {
		try {
			int storeType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("AUTO")) { storeType = 99; } else if (newValue.equalsIgnoreCase("USER")) { storeType = 0; } else if (newValue.equalsIgnoreCase("MACHINE")) { storeType = 1; } else if (newValue.equalsIgnoreCase("PFXFILE")) { storeType = 2; } else if (newValue.equalsIgnoreCase("PFXBLOB")) { storeType = 3; } else if (newValue.equalsIgnoreCase("JKSFILE")) { storeType = 4; } else if (newValue.equalsIgnoreCase("JKSBLOB")) { storeType = 5; } else if (newValue.equalsIgnoreCase("PEMKEY_FILE")) { storeType = 6; } else if (newValue.equalsIgnoreCase("PEMKEY_BLOB")) { storeType = 7; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) { storeType = 8; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { storeType = 9; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { storeType = 10; } else if (newValue.equalsIgnoreCase("P7BFILE")) { storeType = 11; } else if (newValue.equalsIgnoreCase("P7BBLOB")) { storeType = 12; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { storeType = 13; } else if (newValue.equalsIgnoreCase("PPKFILE")) { storeType = 14; } else if (newValue.equalsIgnoreCase("PPKBLOB")) { storeType = 15; } else if (newValue.equalsIgnoreCase("XMLFILE")) { storeType = 16; } else if (newValue.equalsIgnoreCase("XMLBLOB")) { storeType = 17; } else if (newValue.equalsIgnoreCase("JWKFILE")) { storeType = 18; } else if (newValue.equalsIgnoreCase("JWKBLOB")) { storeType = 19; } else if (newValue.equalsIgnoreCase("SECURITY_KEY")) { storeType = 20; } else if (newValue.equalsIgnoreCase("BCFKSFILE")) { storeType = 21; } else if (newValue.equalsIgnoreCase("BCFKSBLOB")) { storeType = 22; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setSignerCertificateStoreType(storeType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSignerCertificateAlias() {
		return settings.getPrimaryInfo().getAlias();
	}

	public void setSignerCertificateAlias(String newValue) {
		try {
			settings.getPrimaryInfo().setAlias(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSignerCertificateOwner() {
		return settings.getPrimaryInfo().getOwner();
	}

	public String getSignerCertificateProvider() {
		return settings.getPrimaryInfo().getProvider();
	}

	public String getSignerCertificateContainer() {
		return settings.getPrimaryInfo().getContainer();
	}

	public String getSignerCertificateStore() {
		return settings.getPrimaryInfo().getKeyStore();
	}

	public String getSignerCertificateUsage() {
		return settings.getPrimaryInfo().getUsage();
	}

	public void setSignerCertificateFile(String newValue) {
		try {
			settings.getPrimaryInfo().setFile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getSignerCertificateVersion() {
		return settings.getPrimaryInfo().getVersion();
	}

	public void setSignerCertificateVersion(int newValue) {
		try {
			settings.getPrimaryInfo().setVersion(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getSignerCertificateLocation() {
		return settings.getPrimaryInfo().getLocation();
	}

	/**
	 * The TrustedCertificate field accessors read and edit the client's result-info holder. This
	 * class has no clear, reset or whole-holder set for that holder, so they can only change
	 * fields of whatever object the client supplies.
	 */
	public String getTrustedCertificateName() {
		return settings.getResultInfo().getName();
	}

	public byte[] getTrustedCertificateBytes() {
		return settings.getResultInfo().getEncoded();
	}

	/**
	 * A clone of the array replaces the result-info holder's encoded bytes.
	 */
	public void setTrustedCertificateBytes(byte[] value) {
		try {
			settings.getResultInfo().setEncoded(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificateBytes(byte[] value, int offset, int length) {
		try {
			settings.getResultInfo().setEncoded(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Encodes with the platform default charset before storing the bytes.
	 */
	public void setTrustedCertificateBytes(String value) {
		try {
			settings.getResultInfo().setEncoded(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getTrustedCertificateIssuer() {
		return settings.getResultInfo().getIssuer();
	}

	public String getTrustedCertificateSerial() {
		return settings.getResultInfo().getSerial();
	}

	public void setTrustedCertificateSerial(String value) {
		try {
			settings.getResultInfo().setSerial(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getTrustedCertificateSubject() {
		return settings.getResultInfo().getSubject();
	}

	public String getTrustedCertificateAlgorithm() {
		return settings.getResultInfo().getAlgorithm();
	}

	public String getTrustedCertificateFormat() {
		return settings.getResultInfo().getFormat();
	}

	public void setTrustedCertificateFormat(String newValue) {
		try {
			settings.getResultInfo().setFormat(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getTrustedCertificateExpiry() {
		return settings.getResultInfo().getExpiry();
	}

	public boolean isTrustedCertificateValid() {
		return settings.getResultInfo().isValid();
	}

	public String getTrustedCertificateType() {
		return settings.getResultInfo().getType();
	}

	public String getTrustedCertificateStatus() {
		return settings.getResultInfo().getStatus();
	}

	public String getTrustedCertificateLabel() {
		return settings.getResultInfo().getLabel();
	}

	public void setTrustedCertificateLabel(String value) {
		try {
			settings.getResultInfo().setLabel(value);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getTrustedCertificateFlags() {
		return settings.getResultInfo().getFlags();
	}

	public String getTrustedCertificateCategory() {
		return settings.getResultInfo().getCategory();
	}

	public String getTrustedCertificateScope() {
		return settings.getResultInfo().getScope();
	}

	public byte[] getTrustedCertificateData() {
		return settings.getResultInfo().getStore();
	}

	public void setTrustedCertificateData(byte[] value) {
		try {
			settings.getResultInfo().setStore(value != null ? value.clone() : null);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificateData(byte[] value, int offset, int length) {
		try {
			settings.getResultInfo().setStore(StringUtil.copySlice(value, offset, length));
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificateData(String value) {
		try {
			settings.getResultInfo().setStore(value.getBytes());
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getTrustedCertificateHash() {
		return settings.getResultInfo().getHash();
	}

	public void setTrustedCertificateHash(String newValue) {
		try {
			settings.getResultInfo().setHash(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getTrustedCertificateStoreType() {
		return settings.getResultInfo().getStoreType();
	}

	/**
	 * Shared store type table applied to the result-info holder. For example, 20 gives
	 * SECURITY_KEY.
	 */
	public String getTrustedCertificateStoreTypeName() {
		try {
			int storeType = getTrustedCertificateStoreType();
			switch (storeType) {
				case 99: return "AUTO";
				case 0: return "USER";
				case 1: return "MACHINE";
				case 2: return "PFXFILE";
				case 3: return "PFXBLOB";
				case 4: return "JKSFILE";
				case 5: return "JKSBLOB";
				case 6: return "PEMKEY_FILE";
				case 7: return "PEMKEY_BLOB";
				case 8: return "PUBLIC_KEY_FILE";
				case 9: return "PUBLIC_KEY_BLOB";
				case 10: return "SSHPUBLIC_KEY_BLOB";
				case 11: return "P7BFILE";
				case 12: return "P7BBLOB";
				case 13: return "SSHPUBLIC_KEY_FILE";
				case 14: return "PPKFILE";
				case 15: return "PPKBLOB";
				case 16: return "XMLFILE";
				case 17: return "XMLBLOB";
				case 18: return "JWKFILE";
				case 19: return "JWKBLOB";
				case 20: return "SECURITY_KEY";
				case 21: return "BCFKSFILE";
				case 22: return "BCFKSBLOB";
				default: throw (new SqlException("The Enum value '" + storeType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setTrustedCertificateStoreType(int newValue) {
		try {
			settings.getResultInfo().setStoreType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "security_key" gives 20, which setTrustedCertificateStoreType
	 * then stores.
	 */
	public void setTrustedCertificateStoreTypeName(String newValue) {
		try {
			int storeType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("AUTO")) { storeType = 99; } else if (newValue.equalsIgnoreCase("USER")) { storeType = 0; } else if (newValue.equalsIgnoreCase("MACHINE")) { storeType = 1; } else if (newValue.equalsIgnoreCase("PFXFILE")) { storeType = 2; } else if (newValue.equalsIgnoreCase("PFXBLOB")) { storeType = 3; } else if (newValue.equalsIgnoreCase("JKSFILE")) { storeType = 4; } else if (newValue.equalsIgnoreCase("JKSBLOB")) { storeType = 5; } else if (newValue.equalsIgnoreCase("PEMKEY_FILE")) { storeType = 6; } else if (newValue.equalsIgnoreCase("PEMKEY_BLOB")) { storeType = 7; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) { storeType = 8; } else if (newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) { storeType = 9; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) { storeType = 10; } else if (newValue.equalsIgnoreCase("P7BFILE")) { storeType = 11; } else if (newValue.equalsIgnoreCase("P7BBLOB")) { storeType = 12; } else if (newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) { storeType = 13; } else if (newValue.equalsIgnoreCase("PPKFILE")) { storeType = 14; } else if (newValue.equalsIgnoreCase("PPKBLOB")) { storeType = 15; } else if (newValue.equalsIgnoreCase("XMLFILE")) { storeType = 16; } else if (newValue.equalsIgnoreCase("XMLBLOB")) { storeType = 17; } else if (newValue.equalsIgnoreCase("JWKFILE")) { storeType = 18; } else if (newValue.equalsIgnoreCase("JWKBLOB")) { storeType = 19; } else if (newValue.equalsIgnoreCase("SECURITY_KEY")) { storeType = 20; } else if (newValue.equalsIgnoreCase("BCFKSFILE")) { storeType = 21; } else if (newValue.equalsIgnoreCase("BCFKSBLOB")) { storeType = 22; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setTrustedCertificateStoreType(storeType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getTrustedCertificateAlias() {
		return settings.getResultInfo().getAlias();
	}

	public void setTrustedCertificateAlias(String newValue) {
		try {
			settings.getResultInfo().setAlias(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getTrustedCertificateOwner() {
		return settings.getResultInfo().getOwner();
	}

	public String getTrustedCertificateProvider() {
		return settings.getResultInfo().getProvider();
	}

	public String getTrustedCertificateContainer() {
		return settings.getResultInfo().getContainer();
	}

	public String getTrustedCertificateStore() {
		return settings.getResultInfo().getKeyStore();
	}

	public String getTrustedCertificateUsage() {
		return settings.getResultInfo().getUsage();
	}

	public void setTrustedCertificateFile(String newValue) {
		try {
			settings.getResultInfo().setFile(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public int getTrustedCertificateVersion() {
		return settings.getResultInfo().getVersion();
	}

	public void setTrustedCertificateVersion(int newValue) {
		try {
			settings.getResultInfo().setVersion(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public String getTrustedCertificateLocation() {
		return settings.getResultInfo().getLocation();
	}

	/**
	 * Returns the client's timeout value, which starts at 60 from the constructor.
	 */
	public int getAppNameSetting() {
		return settings.getTimeout();
	}

	public void setAppNameSetting(int newValue) {
		try {
			settings.setTimeout(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's token password, which starts empty. setCredential writes it.
	 */
	public String getCredential() {
		return settings.getTokenPassword();
	}

	public void setCredential(String newValue) {
		try {
			settings.setTokenPassword(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's token password type code, which starts at 0 (DIGEST).
	 */
	public int getPasswordType() {
		return settings.getTokenPasswordType();
	}

	/**
	 * Code 0 is DIGEST and 1 is TEXT. Any other stored code raises a wrapped SqlException.
	 */
	public String getPasswordTypeName() {
		try {
			int passwordType = getPasswordType();
			switch (passwordType) {
				case 0: return "DIGEST";
				case 1: return "TEXT";
				default: throw (new SqlException("The Enum value '" + passwordType + "' is invalid."));
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	public void setPasswordType(int newValue) {
		try {
			settings.setTokenPasswordType(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Case-insensitive lookup, so "text" gives 1, which setPasswordType then stores.
	 */
	public void setPasswordTypeName(String newValue) {
		try {
			int passwordType = 0; if (newValue == null) { throw (new SqlException("The Enum string value can't be null.")); } else {
				if (newValue.equalsIgnoreCase("DIGEST")) { passwordType = 0; } else if (newValue.equalsIgnoreCase("TEXT")) { passwordType = 1; } else { throw (new SqlException("The Enum string value '" + newValue + "' is invalid.")); } setPasswordType(passwordType);
			}
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's token user, which setOperation writes.
	 */
	public String getOperation() {
		return settings.getTokenUser();
	}

	public void setOperation(String newValue) {
		try {
			settings.setTokenUser(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Returns the client's URL, which starts empty. setSenderMode writes it.
	 */
	public String getSenderMode() {
		return settings.getUrl();
	}

	public void setSenderMode(String newValue) {
		try {
			settings.setUrl(newValue);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Passes the string to the client's config method and returns that method's result. Any
	 * SqlException it raises reaches the caller wrapped.
	 */
	public String getSenderModeValue(String mode) {
		try {
			return settings.config(mode);
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Calls the client's processEvents and wraps any SqlException it raises.
	 */
	public void resetSenderState() {
		try {
			settings.processEvents();
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Calls the client's interrupt method.
	 */
	public void resetSenderStore() {
		try {
			settings.interrupt();
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Calls the client's parseMessagingHeader method.
	 */
	public void resetSenderKeys() {
		try {
			settings.parseMessagingHeader();
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Calls the client's reset method. Values the constructor set as defaults are not reapplied by
	 * this facade.
	 */
	public void resetSenderCache() {
		try {
			settings.reset();
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Calls the client's throwGzipError method. As with the other actions, only SqlException is
	 * rewrapped.
	 */
	public void resetSenderFiles() {
		try {
			settings.throwGzipError();
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Calls the client's generateCid method.
	 */
	public void resetSenderLog() {
		try {
			settings.generateCid();
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * Checks for a null client before calling close. A SqlException raised by close still reaches
	 * the caller wrapped.
	 */
	public void closeSettings() {
		try {
			if (settings != null) settings.close();
		} catch (SqlException ex) {
			throw (new WrappedDriverException(ex));
		}
	}

	/**
	 * The client's events (see SettingsListener) are forwarded to the sink when one is set and
	 * dropped otherwise.
	 */
	@Override
	public void onLog(int detail, String message) {
		// onLog is relayed as the sink's message call, keeping the same argument order.
		if (listener != null) listener.message(detail, message);
	}

	@Override
	public void onStatus(int detail, String message) {
		// onStatus is relayed as the sink's warning call.
		if (listener != null) listener.warning(detail, message);
	}

	@Override
	public void onEndTransfer(int number) {
		// onEndTransfer hands its number to the sink's status method.
		if (listener != null) listener.status(number);
	}

	@Override
	public void onError(int progress, String message) {
		// onError goes to the sink's error method unchanged.
		if (listener != null) listener.error(progress, message);
	}

	@Override
	public void onHeader(String from, String to) {
		// onHeader passes both strings to the sink's header method in the same order.
		if (listener != null) listener.header(from, to);
	}

	@Override
	public void onMessage(String date, String format) {
		// The two-string onMessage is relayed as attribute. The one-string overload further down
		// goes to text instead.
		if (listener != null) listener.attribute(date, format);
	}

	@Override
	public void onCertificateInfo(String date, String to, String from, String subject) {
		// All four strings go to the sink's element method in the order received.
		if (listener != null) listener.element(date, to, from, subject);
	}

	@Override
	public void onServerAuthentication(String action, String operation, String path, String file, String data, boolean allow) {
		// The allow flag and the five strings go to the sink's column method unchanged.
		if (listener != null) listener.column(action, operation, path, file, data, allow);
	}

	@Override
	public void onCertificate(String path, String oldData, String newData, byte[] error) {
		// The byte array is handed to the sink's blob method as it is, without cloning, unlike the
		// byte arrays that setters receive.
		if (listener != null) listener.blob(path, oldData, newData, error);
	}

	@Override
	public void onBinaryEvent(byte[] data, String prompt, String message, String flags, boolean[] results) {
		// The results array is passed to row as the same object, so any values the sink writes
		// into it are visible to the code that raised the event.
		if (listener != null) listener.row(data, prompt, message, flags, results);
	}

	@Override
	public void onMessage(String source) {
		// The single-string onMessage is relayed as the sink's text call.
		if (listener != null) listener.text(source);
	}

	@Override
	public void onStartTransfer(int level) {
		// onStartTransfer hands its level to the sink's count method.
		if (listener != null) listener.count(level);
	}

	/**
	 * As with onBinaryEvent, the list array is shared with the sink rather than copied.
	 */
	@Override
	public void onSelection(String title, String[] messages, String button, boolean[] list) {
		// The messages and list arrays go to the sink's options method as the same objects the
		// client passed in.
		if (listener != null) listener.options(title, messages, button, list);
	}

	@Override
	public void onTransfer(int type, long ts, int subType, byte[] pulseData) {
		// Reads the same listener field as the other callbacks. The pulse data array goes to
		// packet without being copied.
		if (this.listener != null) this.listener.packet(type, ts, subType, pulseData);
	}
}
