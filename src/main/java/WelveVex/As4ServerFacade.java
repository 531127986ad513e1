package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps an <i>As4ServerMessage</i> and exposes its settings. Events of the message are forwarded to an optional <i>DataSink</i>.
 * Errors of the message are rethrown as <i>ConnectionClosedException</i>.
 */

public class As4ServerFacade implements DataSink
{
	public static final int FIRST_OPTION = 0;
	
	public static final int SECOND_OPTION = 1;
	
	public static final int THIRD_OPTION = 2;
	
	public static final int FIRST_MODE = 0;
	
	public static final int SECOND_MODE = 1;
	
	public static final int THIRD_MODE = 2;
	
	// -------------------------------- Private Members --------------------------------
	
	private As4ServerMessage message = null;
	private DataSink sink = null;
	
	// -------------------------------- Constructors --------------------------------
	
	/**
	 * Creates the settings without a data sink.
	 */
	public As4ServerFacade()
	{
		this(null);
	}
	
	/**
	 * Creates the settings.
	 * @param sink The <i>DataSink</i> that will receive the notifications.
	 */
	public As4ServerFacade(DataSink sink)
	{
		this(sink, null);
	}
	
	/**
	 * Creates the settings and fills in the defaults of the message.
	 * @param sink The <i>DataSink</i> that will receive the notifications.
	 * @param owner The owner passed to the message; this object is used when it is null.
	 */
	public As4ServerFacade(DataSink sink, Object owner)
	{
		this.sink = sink;
		try
		{
			// When no owner is given, this wrapper is passed as the owner, so the message always
			// receives a non-null owner.
			message = new As4ServerMessage(this, (owner == null) ? this : owner);
			// The constructing flag stays raised while the defaults below are applied, so the
			// message can tell that these setter calls are initial values and not user changes.
			message.initializing = true;
			// The defaults start with receipts off and the text settings empty, so a new wrapper
			// starts from a known state.
			message.setActive(false);
			message.setAgreementRef("");
			message.setAsyncReceiptInfoDir("");
			message.setConversationId("");
			// The default encryption algorithm is AES128GCM; callers who need another one must set
			// it after construction.
			message.setEncryptionAlgorithm("AES128GCM");
			message.setTempDir("");
			message.setLogDirectory("");
			message.setMpc("");
			// Profile 0 is STANDARD in the mapping used by getProfileName.
			message.setProfile(0);
			// Operation mode 0 is SYNC in the mapping used by getOperationModeName.
			message.setOperationMode(0);
			message.setRefToMessageId("");
			// The message id default goes through setMessageId, the same path the setMessageId
			// property uses.
			message.setMessageId("");
			// The default service and action are the AS4 test service and action URIs. A message
			// that is not meant as a test should override both.
			message.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
			message.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
			message.setServiceType("");
			// The default signature algorithm is sha-256.
			message.setSignatureAlgorithm("sha-256");
		}
		catch (ApiException e)
		{
		}
		// This line sits outside the try block, so the constructing flag is lowered even when one
		// of the default setters threw an ApiException.
		message.initializing = false;
	}
	
	/**
	 * Sets the data sink that will receive the notifications.
	 * @param value A reference to an object that implements the <i>DataSink</i> interface. 
	 */
	public void setSink(DataSink value)
	{
		// The sink can be swapped or set to null at any time. Events raised after this call go to
		// the new value, and none are delivered while it is null.
		sink = value;
	}
	
	/**
	 * Gets the value of AgreementRef property.
	 */
	public String getAgreementRef()
	{
		return message.getAgreementRef();
	}
	
	/**
	 * Sets the value of AgreementRef property.
	 */
	public void setAgreementRef(String value)
	{
		try
		{
			message.setAgreementRef(value);
		}
		catch (ApiException e)
		{
			// Every ApiException from the message reaches callers as an unchecked
			// ConnectionClosedException that wraps the original, so callers need no
			// checked-exception handling.
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a null-valued FromParty property.
	 */
	public void clearFromParty()
	{
		try
		{
			((EbmsMessageComponent)message).setFromParty((PartyProperties)null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the FromParty property to the default state.
	 */
	public void resetFromParty()
	{
		try
		{
			((EbmsMessageComponent)message).setFromParty(new PartyProperties());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a FromParty property.
	 * @param name The Name of the Party.
	 * @param value The Value of the Party.
	 */
	public void setFromParty(String name, String value)
	{
		try
		{
			((EbmsMessageComponent)message).setFromParty(new PartyProperties(name, value));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a FromParty property.
	 * @param name The Name of the Party.
	 * @param value The Value of the Party.
	 * @param role The Role of the Party.
	 */
	public void setFromParty(String name, String value, String role)
	{
		try
		{
			((EbmsMessageComponent)message).setFromParty(new PartyProperties(name, value, role));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of FromPartyName property.
	 */
	public String getFromPartyName()
	{
		// Only the first name of the FromParty is returned, even if the party holds more than one.
		return message.getFromParty().getFirstName();
	}
	
	/**
	 * Sets the value of FromPartyName property.
	 */
	public void setFromPartyName(String value)
	{
		try
		{
			message.getFromParty().setName(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of FromPartyValue property.
	 */
	public String getFromPartyValue()
	{
		// As with the name, only the first value of the FromParty is returned.
		return message.getFromParty().getFirstValue();
	}
	
	/**
	 * Sets the value of FromPartyValue property.
	 */
	public void setFromPartyValue(String value)
	{
		try
		{
			message.getFromParty().setValue(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of FromPartyRole property.
	 */
	public String getFromPartyRole()
	{
		return message.getFromParty().getRole();
	}
	
	/**
	 * Sets the value of FromPartyRole property.
	 */
	public void setFromPartyRole(String value)
	{
		try
		{
			message.getFromParty().setRole(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a null-valued ToParty property.
	 */
	public void clearToParty()
	{
		try
		{
			((EbmsMessageComponent)message).setToParty((PartyProperties)null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the ToParty property to the default state.
	 */
	public void resetToParty()
	{
		try
		{
			((EbmsMessageComponent)message).setToParty(new PartyProperties());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a ToParty property.
	 * @param name The Name of the Party.
	 * @param value The Value of the Party.
	 */
	public void setToParty(String name, String value)
	{
		try
		{
			((EbmsMessageComponent)message).setToParty(new PartyProperties(name, value));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a ToParty property.
	 * @param name The Name of the Party.
	 * @param value The Value of the Party.
	 * @param role The Role of the Party.
	 */
	public void setToParty(String name, String value, String role)
	{
		try
		{
			((EbmsMessageComponent)message).setToParty(new PartyProperties(name, value, role));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ToPartyName property.
	 */
	public String getToPartyName()
	{
		// Only the first name of the ToParty is returned.
		return message.getToParty().getFirstName();
	}
	
	/**
	 * Sets the value of ToPartyName property.
	 */
	public void setToPartyName(String value)
	{
		try
		{
			message.getToParty().setName(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ToPartyValue property.
	 */
	public String getToPartyValue()
	{
		// Only the first value of the ToParty is returned.
		return message.getToParty().getFirstValue();
	}
	
	/**
	 * Sets the value of ToPartyValue property.
	 */
	public void setToPartyValue(String value)
	{
		try
		{
			message.getToParty().setValue(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ToPartyRole property.
	 */
	public String getToPartyRole()
	{
		return message.getToParty().getRole();
	}
	
	/**
	 * Sets the value of ToPartyRole property.
	 */
	public void setToPartyRole(String value)
	{
		try
		{
			message.getToParty().setRole(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the location of received async receipt messages.
	 */
	public String getAsyncReceiptInfoDir()
	{
		return message.getAsyncReceiptInfoDir();
	}
	
	/**
	 * Sets the location of received async receipt messages.
	 */
	public void setAsyncReceiptInfoDir(String value)
	{
		try
		{
			message.setAsyncReceiptInfoDir(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a null-valued VerifyingKey property.
	 */
	public void clearVerifyingKey()
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey((CertificateInfo)null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the VerifyingKey property to the default state.
	 */
	public void resetVerifyingKey()
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 * @param alias The Alias of the Certificate.
	 */
	public void setVerifyingKey(String alias)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo(alias));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 * @param encoded The encoded data.
	 */
	public void setVerifyingKey(byte[] encoded)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo((encoded != null) ? encoded.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 */
	public void setVerifyingKey(int keyStoreType, String alias, String store, String keyPassword)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo(keyStoreType, alias, store, keyPassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 */
	public void setVerifyingKey(int keyStoreType, String alias, String store, String storePassword, String keyPassword)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo(keyStoreType, alias, store, storePassword, keyPassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 */
	public void setVerifyingKey(int keyStoreType, String alias, String store, byte[] encoded)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo(keyStoreType, alias, store, (encoded != null) ? encoded.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 */
	public void setVerifyingKey(int keyStoreType, byte[] encoded, String alias, String password)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, password));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 */
	public void setVerifyingKey(int keyStoreType, byte[] encoded, String alias, String keyPassword, String storePassword)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, keyPassword, storePassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a VerifyingKey property.
	 */
	public void setVerifyingKey(int keyStoreType, byte[] encoded, String alias, byte[] store)
	{
		try
		{
			((EbmsMessageComponent)message).setVerifyingKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, (store != null) ? store.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingAlias property.
	 */
	public String getVerifyingAlias()
	{
		return message.getVerifyingKey().getAlias();
	}
	
	/**
	 * Gets the value of VerifyingEncoded property.
	 */
	public byte[] getVerifyingEncoded()
	{
		return message.getVerifyingKey().getEncoded();
	}
	
	/**
	 * Sets the value of VerifyingEncoded property.
	 */
	public void setVerifyingEncoded(byte[] value)
	{
		try
		{
			// The array is cloned so that later changes by the caller to its own array do not
			// alter the stored encoded data. A null value is passed on as null.
			message.getVerifyingKey().setEncoded((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of VerifyingEncoded property.
	 */
	public void setVerifyingEncoded(byte[] value, int offset, int length)
	{
		try
		{
			// ByteUtil.copySlice takes length bytes starting at offset. For example, offset 2 and
			// length 3 on a 10-byte array copy bytes 2 to 4.
			message.getVerifyingKey().setEncoded(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of VerifyingEncoded property.
	 */
	public void setVerifyingEncoded(String value)
	{
		try
		{
			// String.getBytes() uses the platform default charset here and not the message
			// charset. A null value throws NullPointerException before the message is reached.
			message.getVerifyingKey().setEncoded(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingPassword property.
	 */
	public String getVerifyingPassword()
	{
		return message.getVerifyingKey().getPassword();
	}
	
	/**
	 * Gets the value of VerifyingStorePath property.
	 */
	public String getVerifyingStorePath()
	{
		return message.getVerifyingKey().getStorePath();
	}
	
	/**
	 * Sets the value of VerifyingPassword property.
	 */
	public void setVerifyingPassword(String value)
	{
		try
		{
			message.getVerifyingKey().setPassword(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingKeyAlias property.
	 */
	public String getVerifyingKeyAlias()
	{
		return message.getVerifyingKey().getKeyAlias();
	}
	
	/**
	 * Gets the value of VerifyingKeyPassword property.
	 */
	public String getVerifyingKeyPassword()
	{
		return message.getVerifyingKey().getKeyPassword();
	}
	
	/**
	 * Gets the value of VerifyingSubject property.
	 */
	public String getVerifyingSubject()
	{
		return message.getVerifyingKey().getSubject();
	}
	
	/**
	 * Sets the value of VerifyingSubject property.
	 */
	public void setVerifyingSubject(String value)
	{
		try
		{
			message.getVerifyingKey().setSubject(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingIssuer property.
	 */
	public String getVerifyingIssuer()
	{
		return message.getVerifyingKey().getIssuer();
	}
	
	/**
	 * Gets the value of VerifyingValidity property.
	 */
	public boolean isVerifyingValid()
	{
		return message.getVerifyingKey().isValid();
	}
	
	/**
	 * Gets the value of VerifyingFormat property.
	 */
	public String getVerifyingFormat()
	{
		return message.getVerifyingKey().getFormat();
	}
	
	/**
	 * Gets the value of VerifyingSerial property.
	 */
	public String getVerifyingSerial()
	{
		return message.getVerifyingKey().getSerial();
	}
	
	/**
	 * Gets the value of VerifyingUsage property.
	 */
	public String getVerifyingUsage()
	{
		return message.getVerifyingKey().getUsage();
	}
	
	/**
	 * Sets the value of VerifyingStorePath property.
	 */
	public void setVerifyingStorePath(String value)
	{
		try
		{
			message.getVerifyingKey().setStorePath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingKeySize property.
	 */
	public int getVerifyingKeySize()
	{
		return message.getVerifyingKey().getKeySize();
	}
	
	/**
	 * Gets the value of VerifyingProvider property.
	 */
	public String getVerifyingProvider()
	{
		return message.getVerifyingKey().getProvider();
	}
	
	/**
	 * Gets the value of VerifyingKeyType property.
	 */
	public String getVerifyingKeyType()
	{
		return message.getVerifyingKey().getPublicKeyAlgorithm();
	}
	
	/**
	 * Gets the value of VerifyingKeyData property.
	 */
	public byte[] getVerifyingKeyData()
	{
		return message.getVerifyingKey().getData();
	}
	
	/**
	 * Sets the value of VerifyingKeyData property.
	 */
	public void setVerifyingKeyData(byte[] value)
	{
		try
		{
			message.getVerifyingKey().setData((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of VerifyingKeyData property.
	 */
	public void setVerifyingKeyData(byte[] value, int offset, int length)
	{
		try
		{
			message.getVerifyingKey().setData(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of VerifyingKeyData property.
	 */
	public void setVerifyingKeyText(String value)
	{
		try
		{
			// The text is encoded with the platform default charset, so the stored bytes can
			// differ between machines for non-ASCII keys.
			message.getVerifyingKey().setData(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingKeyAlgorithm property.
	 */
	public String getVerifyingKeyAlgorithm()
	{
		return message.getVerifyingKey().getAlgorithm();
	}
	
	/**
	 * Sets the value of VerifyingKeyAlgorithm property.
	 */
	public void setVerifyingKeyAlgorithm(String value)
	{
		try
		{
			message.getVerifyingKey().setAlgorithm(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingKeyStoreType property.
	 */
	public int getVerifyingKeyStoreType()
	{
		return message.getVerifyingKey().getStoreType();
	}
	
	/**
	 * Gets the value of VerifyingKeyStoreType property by name.
	 */
	public String getVerifyingKeyStoreTypeName()
	{
		try
		{
			// The numbers in this switch must match the ones accepted by
			// setVerifyingKeyStoreTypeName. Numbers 23 to 98 have no name, and 99 is AUTO.
			int value = getVerifyingKeyStoreType();
			switch (value)
			{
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
				case 99: return "AUTO";
				// An unknown store type number ends up as a ConnectionClosedException through the
				// catch below, and not as an ApiException.
				default: throw new ApiException("The Enum value '" + Integer.toString(value) + "' is invalid.");
			}
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of VerifyingKeyStoreType property.
	 */
	public void setVerifyingKeyStoreType(int value)
	{
		try
		{
			message.getVerifyingKey().setStoreType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of VerifyingKeyStoreType property by name.
	 */
	public void setVerifyingKeyStoreTypeName(String value)
	{
		try
		{
			// A null name is rejected explicitly. Without this check, the equalsIgnoreCase calls
			// below would throw NullPointerException, which the catch would not wrap.
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");
			// Names are matched without regard to case, so "pfxfile" and "PFXFILE" both select 2.
			if (value.equalsIgnoreCase("USER"))
				setVerifyingKeyStoreType(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setVerifyingKeyStoreType(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setVerifyingKeyStoreType(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setVerifyingKeyStoreType(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setVerifyingKeyStoreType(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setVerifyingKeyStoreType(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setVerifyingKeyStoreType(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setVerifyingKeyStoreType(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setVerifyingKeyStoreType(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setVerifyingKeyStoreType(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setVerifyingKeyStoreType(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setVerifyingKeyStoreType(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setVerifyingKeyStoreType(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setVerifyingKeyStoreType(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setVerifyingKeyStoreType(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setVerifyingKeyStoreType(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setVerifyingKeyStoreType(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setVerifyingKeyStoreType(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setVerifyingKeyStoreType(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setVerifyingKeyStoreType(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setVerifyingKeyStoreType(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setVerifyingKeyStoreType(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setVerifyingKeyStoreType(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setVerifyingKeyStoreType(99);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingCertPath property.
	 */
	public String getVerifyingCertPath()
	{
		return message.getVerifyingKey().getPath();
	}
	
	/**
	 * Sets the value of VerifyingCertPath property.
	 */
	public void setVerifyingCertPath(String value)
	{
		try
		{
			message.getVerifyingKey().setPath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingCertName property.
	 */
	public String getVerifyingCertName()
	{
		return message.getVerifyingKey().getName();
	}
	
	/**
	 * Gets the value of VerifyingCertLabel property.
	 */
	public String getVerifyingCertLabel()
	{
		return message.getVerifyingKey().getLabel();
	}
	
	/**
	 * Gets the value of VerifyingCertLocation property.
	 */
	public String getVerifyingCertLocation()
	{
		return message.getVerifyingKey().getLocation();
	}
	
	/**
	 * Gets the value of VerifyingCertOwner property.
	 */
	public String getVerifyingCertOwner()
	{
		return message.getVerifyingKey().getOwner();
	}
	
	/**
	 * Gets the value of VerifyingCertIssuerName property.
	 */
	public String getVerifyingCertIssuerName()
	{
		return message.getVerifyingKey().getIssuerName();
	}
	
	/**
	 * Sets the value of VerifyingCertKeyUsage property.
	 */
	public void setVerifyingCertKeyUsage(String value)
	{
		try
		{
			message.getVerifyingKey().setKeyUsage(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingCertVersion property.
	 */
	public int getVerifyingCertVersion()
	{
		return message.getVerifyingKey().getVersion();
	}
	
	/**
	 * Sets the value of VerifyingCertVersion property.
	 */
	public void setVerifyingCertVersion(int value)
	{
		try
		{
			message.getVerifyingKey().setVersion(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of VerifyingCertSerialNumber property.
	 */
	public String getVerifyingCertSerialNumber()
	{
		return message.getVerifyingKey().getSerialNumber();
	}
	
	/**
	 * Gets the value of ConversationId property.
	 */
	public String getConversationId()
	{
		return message.getConversationId();
	}
	
	/**
	 * Sets the value of ConversationId property.
	 */
	public void setConversationId(String value)
	{
		try
		{
			message.setConversationId(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Removes the item at position (index).
	 * @param index Position of the element starting at 0.
	 */
	public void removeEdiData(int index)
	{
		// This method and the other add, remove and clear list methods call the list directly,
		// with no try block, so their errors are not turned into ConnectionClosedException.
		message.getPayloadParts().removeElementAt(index);
	}
	
	/**
	 * Removes all the elements at once.
	 */
	public void clearEdiData()
	{
		message.getPayloadParts().clear();
	}
	
	/**
	 * Adds an element.
	 */
	public void addEdiData()
	{
		message.getPayloadParts().add(new EbmsPayload());
	}
	
	/**
	 * Adds an element.
	 * @param data Binary contents of the EbmsPayload element.
	 */
	public void addEdiData(byte[] data, String charset)
	{
		// The data array is cloned, so the element keeps its own copy of the caller's bytes. The
		// charset is stored alongside it.
		message.getPayloadParts().add(new EbmsPayload((data != null) ? data.clone() : null, charset));
	}
	
	/**
	 * Adds an element.
	 */
	public void addEdiData(String name, String value)
	{
		message.getPayloadParts().add(new EbmsPayload(name, value));
	}
	
	/**
	 * Gets the value of EdiDataCount property.
	 */
	public int getEdiDataCount()
	{
		return message.getPayloadParts().size();
	}
	
	/**
	 * Gets the value of EdiDataBytes property.
	 * @param index Position of the element starting at 0.
	 */
	public byte[] getEdiDataBytes(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getData();
	}
	
	/**
	 * Gets the value of EdiDataBytes property as text, using the charset of the message.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataText(int index)
	{
		// The charset is read before the try block so that the encoding error message can include
		// it.
		String charset = message.getCharset();
		try
		{
			byte[] source = ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getData();
			// An empty message charset means the platform default is used. Any other name is
			// passed to the String constructor, which throws UnsupportedEncodingException for
			// names it does not know.
			return !"".equals(charset) ? new String(source, charset) : new String(source);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			// The charset error is wrapped twice, first as an ApiException and then as a
			// ConnectionClosedException, so it looks the same to callers as other failures from
			// the message.
			throw new ConnectionClosedException(new ApiException("Cannot get EDIData_Data as String using charset '" + charset + "'. " + e.getMessage()));
		}
	}
	
	/**
	 * Sets the value of EdiDataBytes property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataBytes(int index, byte[] value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setData((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of EdiDataBytes property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataBytes(int index, byte[] value, int offset, int length)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setData(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of EdiDataBytes property from text.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataText(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setData(StringUtil.getBytesCharset(value, message.getCharset()));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataValue property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataValue(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getContentType();
	}
	
	/**
	 * Sets the value of EdiDataValue property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataValue(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setContentType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataKind property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataKind(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getFileName();
	}
	
	/**
	 * Sets the value of EdiDataKind property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataKind(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setFileName(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataStream property.
	 * @param index Position of the element starting at 0.
	 */
	public InputStream getEdiDataStream(int index)
	{
		// The stream object stored on the element is returned itself; reading from it changes what
		// the element holds.
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getInputStream();
	}
	
	/**
	 * Sets the value of EdiDataStream property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataStream(int index, InputStream value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setInputStream(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataName property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataName(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getFilePath();
	}
	
	/**
	 * Sets the value of EdiDataName property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataName(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setFilePath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataOutput property.
	 * @param index Position of the element starting at 0.
	 */
	public OutputStream getEdiDataOutput(int index)
	{
		// The output stream stored on the element is returned itself.
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getOutputStream();
	}
	
	/**
	 * Sets the value of EdiDataOutput property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataOutput(int index, OutputStream value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setOutputStream(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataSize property.
	 * @param index Position of the element starting at 0.
	 */
	public int getEdiDataSize(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getSize();
	}
	
	/**
	 * Sets the value of EdiDataSize property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataSize(int index, int value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setSize(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataFlag property.
	 * @param index Position of the element starting at 0.
	 */
	public int getEdiDataFlag(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getFlag();
	}
	
	/**
	 * Sets the value of EdiDataFlag property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataFlag(int index, int value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setFlag(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataLabel property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataLabel(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getMimeType();
	}
	
	/**
	 * Sets the value of EdiDataLabel property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataLabel(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setMimeType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataType property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataType(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getCharset();
	}
	
	/**
	 * Sets the value of EdiDataType property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataType(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setCharset(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataFormat property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataFormat(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getCompressionType();
	}
	
	/**
	 * Sets the value of EdiDataFormat property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataFormat(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setCompressionType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataEncoding property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataEncoding(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getOutputFile();
	}
	
	/**
	 * Sets the value of EdiDataEncoding property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataEncoding(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setOutputFile(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiDataCharset property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiDataCharset(int index)
	{
		return ((EbmsPayload)(message.getPayloadParts().elementAt(index))).getHref();
	}
	
	/**
	 * Sets the value of EdiDataCharset property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiDataCharset(int index, String value)
	{
		try
		{
			((EbmsPayload)(message.getPayloadParts().elementAt(index))).setHref(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getEncryptionAlgorithm()
	{
		return message.getEncryptionAlgorithm();
	}
	
	public void setEncryptionAlgorithm(String value)
	{
		try
		{
			message.setEncryptionAlgorithm(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ProcedureSchema property.
	 */
	public String getProcedureSchema()
	{
		// The procedure values are read-only through this wrapper.
		return message.getReceivedReceipt().getKey();
	}
	
	/**
	 * Gets the value of ProcedureTable property.
	 */
	public String getProcedureTable()
	{
		return message.getReceivedReceipt().getValue();
	}
	
	/**
	 * Gets the value of LogDirectory property.
	 */
	public String getLogDirectory()
	{
		return message.getLogDirectory();
	}
	
	/**
	 * Sets the value of LogDirectory property.
	 */
	public void setLogFileName(String value)
	{
		// This setter changes the log file name, while the getters around it read the log
		// directory and log file.
		try
		{
			message.setLogDirectory(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getLogFile()
	{
		return message.getLogFile();
	}
	
	public String getInputDirectory()
	{
		return message.getTempPath();
	}
	
	public void setInputDirectory(String value)
	{
		try
		{
			message.setTempPath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Removes the item at position (index).
	 * @param index Position of the element starting at 0.
	 */
	public void removeErrorInfo(int index)
	{
		message.getErrors().removeElementAt(index);
	}
	
	/**
	 * Removes all the elements at once.
	 */
	public void clearErrorInfo()
	{
		message.getErrors().clear();
	}
	
	/**
	 * Adds an element.
	 */
	public void addErrorInfo()
	{
		// Error entries added here are stored in the message's error list, not thrown.
		message.getErrors().add(new EbmsError());
	}
	
	/**
	 * Adds an element.
	 */
	public void addErrorInfo(String errorCode, int severity)
	{
		message.getErrors().add(new EbmsError(errorCode, severity));
	}
	
	/**
	 * Adds an element.
	 */
	public void addErrorInfo(String system, int component, String errorCode, String description)
	{
		message.getErrors().add(new EbmsError(system, component, errorCode, description));
	}
	
	/**
	 * Gets the value of ErrorInfoCount property.
	 */
	public int getErrorInfoCount()
	{
		return message.getErrors().size();
	}
	
	/**
	 * Gets the value of ErrorInfoComponent property.
	 * @param index Position of the element starting at 0.
	 */
	public String getErrorInfoComponent(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getComponent();
	}
	
	/**
	 * Sets the value of ErrorInfoComponent property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoComponent(int index, String value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setComponent(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ErrorInfoCode property.
	 * @param index Position of the element starting at 0.
	 */
	public String getErrorInfoCode(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getErrorCode();
	}
	
	/**
	 * Sets the value of ErrorInfoCode property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoCode(int index, String value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setErrorCode(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ErrorInfoDescription property.
	 * @param index Position of the element starting at 0.
	 */
	public String getErrorInfoDescription(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getDescription();
	}
	
	/**
	 * Sets the value of ErrorInfoDescription property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoDescription(int index, String value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setDescription(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ErrorInfoSqlState property.
	 * @param index Position of the element starting at 0.
	 */
	public String getErrorInfoSqlState(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getSqlState();
	}
	
	/**
	 * Sets the value of ErrorInfoSqlState property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoSqlState(int index, String value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setSqlState(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ErrorInfoSystem property.
	 * @param index Position of the element starting at 0.
	 */
	public String getErrorInfoSystem(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getSystem();
	}
	
	/**
	 * Sets the value of ErrorInfoSystem property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoSystem(int index, String value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setSystem(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ErrorInfoDetails property.
	 * @param index Position of the element starting at 0.
	 */
	public String getErrorInfoDetails(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getDetails();
	}
	
	/**
	 * Sets the value of ErrorInfoDetails property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoDetails(int index, String value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setDetails(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ErrorInfoSeverity property.
	 * @param index Position of the element starting at 0.
	 */
	public int getErrorInfoSeverity(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getSeverity();
	}
	
	/**
	 * Sets the value of ErrorInfoSeverity property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoSeverity(int index, int value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setSeverity(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of ErrorInfoShortDescription property.
	 * @param index Position of the element starting at 0.
	 */
	public String getErrorInfoShortDescription(int index)
	{
		return ((EbmsError)(message.getErrors().elementAt(index))).getShortDescription();
	}
	
	/**
	 * Sets the value of ErrorInfoShortDescription property.
	 * @param index Position of the element starting at 0.
	 */
	public void setErrorInfoShortDescription(int index, String value)
	{
		try
		{
			((EbmsError)(message.getErrors().elementAt(index))).setShortDescription(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of DirectoryTempDir property.
	 */
	public String getDirectoryTempDir()
	{
		return message.getTempDir();
	}
	
	/**
	 * Sets the value of DirectoryTempDir property.
	 */
	public void setTempDir(String value)
	{
		try
		{
			message.setTempDir(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of Action property.
	 */
	public String getAction()
	{
		return message.getAction();
	}
	
	/**
	 * Sets the value of Action property.
	 */
	public void setAction(String value)
	{
		try
		{
			message.setAction(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of SignatureAlgorithm property.
	 */
	public String getSignatureAlgorithm()
	{
		return message.getSignatureAlgorithm();
	}
	
	/**
	 * Sets the value of SignatureAlgorithm property.
	 */
	public void setSignatureAlgorithm(String value)
	{
		try
		{
			message.setSignatureAlgorithm(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Removes the item at position (index).
	 * @param index Position of the element starting at 0.
	 */
	public void removeEdiHeader(int index)
	{
		message.getProperties().removeElementAt(index);
	}
	
	/**
	 * Removes all the elements at once.
	 */
	public void clearEdiHeaders()
	{
		message.getProperties().clear();
	}
	
	/**
	 * Adds an element.
	 */
	public void addEdiHeader()
	{
		message.getProperties().add(new EbmsProperty());
	}
	
	/**
	 * Adds an element.
	 * @param name Name of the header.
	 * @param value Value of the header.
	 */
	public void addEdiHeader(String name, String value)
	{
		message.getProperties().add(new EbmsProperty(name, value));
	}
	
	/**
	 * Adds an element.
	 * @param name Name of the header.
	 * @param value Value of the header.
	 * @param extra Extra attributes and values.
	 */
	public void addEdiHeader(String name, String value, String extra)
	{
		message.getProperties().add(new EbmsProperty(name, value, extra));
	}
	
	/**
	 * Gets the value of EdiHeaderCount property.
	 */
	public int getEdiHeaderCount()
	{
		return message.getProperties().size();
	}
	
	/**
	 * Gets the value of EdiHeaderName property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiHeaderName(int index)
	{
		return ((EbmsProperty)(message.getProperties().elementAt(index))).getName();
	}
	
	/**
	 * Sets the value of EdiHeaderName property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiHeaderName(int index, String value)
	{
		try
		{
			((EbmsProperty)(message.getProperties().elementAt(index))).setName(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiHeaderValue property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiHeaderValue(int index)
	{
		return ((EbmsProperty)(message.getProperties().elementAt(index))).getValue();
	}
	
	/**
	 * Sets the value of EdiHeaderValue property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiHeaderValue(int index, String value)
	{
		try
		{
			((EbmsProperty)(message.getProperties().elementAt(index))).setValue(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of EdiHeaderExtra property.
	 * @param index Position of the element starting at 0.
	 */
	public String getEdiHeaderExtra(int index)
	{
		return ((EbmsProperty)(message.getProperties().elementAt(index))).getType();
	}
	
	/**
	 * Sets the value of EdiHeaderExtra property.
	 * @param index Position of the element starting at 0.
	 */
	public void setEdiHeaderExtra(int index, String value)
	{
		try
		{
			((EbmsProperty)(message.getProperties().elementAt(index))).setType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getMpc()
	{
		return message.getMpc();
	}
	
	public void setMpc(String value)
	{
		try
		{
			message.setMpc(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getOutputDirectory()
	{
		return message.getLogFileTemplate();
	}
	
	public void setOutputDirectory(String value)
	{
		try
		{
			message.setLogFileTemplate(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getMessageType()
	{
		return String.valueOf(message.getMessageType());
	}
	
	public void setMessageType(String value)
	{
		try
		{
			message.config("MessageType=" + value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public int getProfile()
	{
		return message.getProfile();
	}
	
	public String getProfileName()
	{
		try
		{
			// The numbers here must match setProfileName: 0 STANDARD, 1 ENTSOG, 2 ESENS. Any other
			// number throws.
			int value = getProfile();
			switch (value)
			{
				case 0: return "STANDARD";
				case 1: return "ENTSOG";
				case 2: return "ESENS";
				default: throw new ApiException("The Enum value '" + Integer.toString(value) + "' is invalid.");
			}
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of Profile property.
	 */
	public void setProfile(int value)
	{
		try
		{
			message.setProfile(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of Profile property by name.
	 */
	public void setProfileName(String value)
	{
		try
		{
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");
			// Profile names are matched without regard to case.
			if (value.equalsIgnoreCase("STANDARD"))
				setProfile(0);
			else if (value.equalsIgnoreCase("ENTSOG"))
				setProfile(1);
			else if (value.equalsIgnoreCase("ESENS"))
				setProfile(2);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a null-valued SentReceipt property.
	 */
	public void clearSentReceipt()
	{
		try
		{
			((EbmsMessageComponent)message).setSentReceipt((KeyValuePair2)null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the SentReceipt property to the default state.
	 */
	public void resetSentReceipt()
	{
		try
		{
			((EbmsMessageComponent)message).setSentReceipt(new KeyValuePair2());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SentReceipt property.
	 */
	public void setSentReceipt(String key, String value)
	{
		try
		{
			((EbmsMessageComponent)message).setSentReceipt(new KeyValuePair2(key, value));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of SentReceiptKey property.
	 */
	public String getSentReceiptKey()
	{
		// The sent receipt can be null after clearSentReceipt, in which case reading its key
		// fails.
		return message.getSentReceipt().getKey();
	}
	
	/**
	 * Gets the value of SentReceiptValue property.
	 */
	public String getSentReceiptValue()
	{
		return message.getSentReceipt().getValue();
	}
	
	/**
	 * Gets the value of OperationMode property.
	 */
	public int getOperationMode()
	{
		return message.getOperationMode();
	}
	
	/**
	 * Gets the value of OperationMode property by name.
	 */
	public String getOperationModeName()
	{
		try
		{
			// The numbers here must match setOperationModeName: 0 SYNC, 1 ASYNC, 2 NONE.
			int value = getOperationMode();
			switch (value)
			{
				case 0: return "SYNC";
				case 1: return "ASYNC";
				case 2: return "NONE";
				default: throw new ApiException("The Enum value '" + Integer.toString(value) + "' is invalid.");
			}
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of OperationMode property.
	 */
	public void setOperationMode(int value)
	{
		try
		{
			message.setOperationMode(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of OperationMode property by name.
	 */
	public void setOperationModeName(String value)
	{
		try
		{
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");
			// Operation mode names are matched without regard to case.
			if (value.equalsIgnoreCase("SYNC"))
				setOperationMode(0);
			else if (value.equalsIgnoreCase("ASYNC"))
				setOperationMode(1);
			else if (value.equalsIgnoreCase("NONE"))
				setOperationMode(2);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Removes the item at position (index).
	 * @param index Position of the element starting at 0.
	 */
	public void removeRecipientCert(int index)
	{
		message.getAttachedCerts().removeElementAt(index);
	}
	
	/**
	 * Removes all the elements at once.
	 */
	public void clearRecipientCerts()
	{
		message.getAttachedCerts().clear();
	}
	
	/**
	 * Adds an element.
	 */
	public void addRecipientCert()
	{
		message.getAttachedCerts().add(new CertificateInfo());
	}
	
	/**
	 * Adds an element.
	 * @param alias The Alias of the Certificate.
	 */
	public void addRecipientCert(String alias)
	{
		message.getAttachedCerts().add(new CertificateInfo(alias));
	}
	
	/**
	 * Adds an element.
	 * @param encoded The encoded data.
	 */
	public void addRecipientCert(byte[] encoded)
	{
		// Recipient certificates are appended in call order. Each one keeps its own clone of the
		// encoded bytes.
		message.getAttachedCerts().add(new CertificateInfo((encoded != null) ? encoded.clone() : null));
	}
	
	/**
	 * Adds an element.
	 */
	public void addRecipientCert(int keyStoreType, String alias, String store, String keyPassword)
	{
		message.getAttachedCerts().add(new CertificateInfo(keyStoreType, alias, store, keyPassword));
	}
	
	/**
	 * Adds an element.
	 */
	public void addRecipientCert(int keyStoreType, String alias, String store, String storePassword, String keyPassword)
	{
		message.getAttachedCerts().add(new CertificateInfo(keyStoreType, alias, store, storePassword, keyPassword));
	}
	
	/**
	 * Adds an element.
	 */
	public void addRecipientCert(int keyStoreType, String alias, String store, byte[] encoded)
	{
		message.getAttachedCerts().add(new CertificateInfo(keyStoreType, alias, store, (encoded != null) ? encoded.clone() : null));
	}
	
	/**
	 * Adds an element.
	 */
	public void addRecipientCert(int keyStoreType, byte[] encoded, String alias, String password)
	{
		message.getAttachedCerts().add(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, password));
	}
	
	/**
	 * Adds an element.
	 */
	public void addRecipientCert(int keyStoreType, byte[] encoded, String alias, String keyPassword, String storePassword)
	{
		message.getAttachedCerts().add(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, keyPassword, storePassword));
	}
	
	/**
	 * Adds an element.
	 */
	public void addRecipientCert(int keyStoreType, byte[] encoded, String alias, byte[] store)
	{
		message.getAttachedCerts().add(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, (store != null) ? store.clone() : null));
	}
	
	/**
	 * Gets the value of RecipientCertCount property.
	 */
	public int getRecipientCertCount()
	{
		return message.getAttachedCerts().size();
	}
	
	/**
	 * Gets the value of RecipientCertAlias property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertAlias(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getAlias();
	}
	
	/**
	 * Gets the value of RecipientCertEncoded property.
	 * @param index Position of the element starting at 0.
	 */
	public byte[] getRecipientCertEncoded(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getEncoded();
	}
	
	/**
	 * Gets the value of RecipientCertEncoded property as text, using the charset of the message.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertEncodedText(int index)
	{
		String charset = message.getCharset();
		try
		{
			byte[] source = ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getEncoded();
			// An empty message charset means the certificate bytes are decoded with the platform
			// default charset.
			return !"".equals(charset) ? new String(source, charset) : new String(source);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Encoded as String using charset '" + charset + "'. " + e.getMessage()));
		}
	}
	
	/**
	 * Sets the value of RecipientCertEncoded property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertEncoded(int index, byte[] value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setEncoded((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of RecipientCertEncoded property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertEncoded(int index, byte[] value, int offset, int length)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setEncoded(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of RecipientCertEncoded property from text.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertEncodedText(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setEncoded(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertPassword property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertPassword(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getPassword();
	}
	
	/**
	 * Gets the value of RecipientCertStorePath property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertStorePath(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getStorePath();
	}
	
	/**
	 * Sets the value of RecipientCertPassword property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertPassword(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setPassword(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertKeyAlias property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertKeyAlias(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getKeyAlias();
	}
	
	/**
	 * Gets the value of RecipientCertKeyPassword property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertKeyPassword(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getKeyPassword();
	}
	
	/**
	 * Gets the value of RecipientCertSubject property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertSubject(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getSubject();
	}
	
	/**
	 * Sets the value of RecipientCertSubject property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertSubject(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setSubject(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertIssuer property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertIssuer(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getIssuer();
	}
	
	/**
	 * Gets the value of RecipientCertValidity property.
	 * @param index Position of the element starting at 0.
	 */
	public boolean isRecipientCertValid(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).isValid();
	}
	
	/**
	 * Gets the value of RecipientCertFormat property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertFormat(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getFormat();
	}
	
	/**
	 * Gets the value of RecipientCertSerial property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertSerial(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getSerial();
	}
	
	/**
	 * Gets the value of RecipientCertUsage property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertUsage(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getUsage();
	}
	
	/**
	 * Sets the value of RecipientCertStorePath property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertStorePath(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setStorePath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertKeySize property.
	 * @param index Position of the element starting at 0.
	 */
	public int getRecipientCertKeySize(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getKeySize();
	}
	
	/**
	 * Gets the value of RecipientCertProvider property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertProvider(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getProvider();
	}
	
	/**
	 * Gets the value of RecipientCertKeyType property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertKeyType(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getPublicKeyAlgorithm();
	}
	
	/**
	 * Gets the value of RecipientCertKeyData property.
	 * @param index Position of the element starting at 0.
	 */
	public byte[] getRecipientCertKeyData(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getData();
	}
	
	/**
	 * Gets the value of RecipientCertKeyData property as text, using the charset of the message.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertKeyText(int index)
	{
		String charset = message.getCharset();
		try
		{
			byte[] source = ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getData();
			// An empty message charset means the key data is decoded with the platform default
			// charset.
			return !"".equals(charset) ? new String(source, charset) : new String(source);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ConnectionClosedException(new ApiException("Cannot get RecipientCerts_Store as String using charset '" + charset + "'. " + e.getMessage()));
		}
	}
	
	/**
	 * Sets the value of RecipientCertKeyData property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertKeyData(int index, byte[] value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setData((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of RecipientCertKeyData property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertKeyData(int index, byte[] value, int offset, int length)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setData(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of RecipientCertKeyData property from text.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertKeyText(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setData(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertKeyAlgorithm property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertKeyAlgorithm(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getAlgorithm();
	}
	
	/**
	 * Sets the value of RecipientCertKeyAlgorithm property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertKeyAlgorithm(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setAlgorithm(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertKeyStoreType property.
	 * @param index Position of the element starting at 0.
	 */
	public int getRecipientCertKeyStoreType(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getStoreType();
	}
	
	/**
	 * Sets the value of RecipientCertKeyStoreType property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertKeyStoreType(int index, int value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setStoreType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertPath property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertPath(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getPath();
	}
	
	/**
	 * Sets the value of RecipientCertPath property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertPath(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setPath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertName property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertName(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getName();
	}
	
	/**
	 * Gets the value of RecipientCertLabel property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertLabel(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getLabel();
	}
	
	/**
	 * Gets the value of RecipientCertLocation property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertLocation(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getLocation();
	}
	
	/**
	 * Gets the value of RecipientCertOwner property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertOwner(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getOwner();
	}
	
	/**
	 * Gets the value of RecipientCertIssuerName property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertIssuerName(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getIssuerName();
	}
	
	/**
	 * Sets the value of RecipientCertKeyUsage property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertKeyUsage(int index, String value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setKeyUsage(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertVersion property.
	 * @param index Position of the element starting at 0.
	 */
	public int getRecipientCertVersion(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getVersion();
	}
	
	/**
	 * Sets the value of RecipientCertVersion property.
	 * @param index Position of the element starting at 0.
	 */
	public void setRecipientCertVersion(int index, int value)
	{
		try
		{
			((CertificateInfo)(message.getAttachedCerts().elementAt(index))).setVersion(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of RecipientCertSerialNumber property.
	 * @param index Position of the element starting at 0.
	 */
	public String getRecipientCertSerialNumber(int index)
	{
		return ((CertificateInfo)(message.getAttachedCerts().elementAt(index))).getSerialNumber();
	}
	
	public String getRefToMessageId()
	{
		return message.getRefToMessageId();
	}
	
	public void setRefToMessageId(String value)
	{
		try
		{
			message.setRefToMessageId(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public byte[] getMessageData()
	{
		return message.getInputBytes();
	}
	
	public void setMessageData(byte[] value)
	{
		try
		{
			// The message data is cloned, so later changes to the caller's array do not affect the
			// message.
			message.setInputBytes((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setMessageData(byte[] value, int offset, int length)
	{
		try
		{
			message.setInputBytes(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the message data from text, encoded with the charset of the message.
	 */
	public void setMessageDataText(String value)
	{
		try
		{
			// Unlike the other text setters, this one encodes with the message charset through
			// StringUtil.getBytesCharset.
			message.setInputBytes(StringUtil.getBytesCharset(value, message.getCharset()));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void removeMessageProperty(int index)
	{
		message.parseMessagingHeader().removeElementAt(index);
	}
	
	public void clearMessageProperties()
	{
		message.parseMessagingHeader().clear();
	}
	
	public void addMessageProperty()
	{
		message.parseMessagingHeader().add(new HeaderField("", ""));
	}
	
	public void addMessageProperty(String name, String value)
	{
		message.parseMessagingHeader().add(new HeaderField(name, value));
	}
	
	public int getMessagePropertyCount()
	{
		return message.parseMessagingHeader().size();
	}
	
	public String getMessagePropertyName(int index)
	{
		return ((HeaderField)(message.parseMessagingHeader().elementAt(index))).getName();
	}
	
	public void setMessagePropertyName(int index, String value)
	{
		try
		{
			((HeaderField)(message.parseMessagingHeader().elementAt(index))).setName(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getMessagePropertyValue(int index)
	{
		return ((HeaderField)(message.parseMessagingHeader().elementAt(index))).getValue();
	}
	
	public void setMessagePropertyValue(int index, String value)
	{
		try
		{
			((HeaderField)(message.parseMessagingHeader().elementAt(index))).setValue(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getMessageId()
	{
		return message.getMessageId();
	}
	
	public void setMessageId(String value)
	{
		try
		{
			// Setting the id goes through setMessageId, the same call the constructor uses for its
			// default.
			message.setMessageId(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getService()
	{
		return message.getService();
	}
	
	public void setService(String value)
	{
		try
		{
			message.setService(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getServiceType()
	{
		return message.getServiceType();
	}
	
	public void setServiceType(String value)
	{
		try
		{
			message.setServiceType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a null-valued DecryptionKey property.
	 */
	public void clearDecryptionKey()
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey((CertificateInfo)null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the DecryptionKey property to the default state.
	 */
	public void resetDecryptionKey()
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(String alias)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo(alias));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(byte[] encoded)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo((encoded != null) ? encoded.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(int keyStoreType, String alias, String store, String keyPassword)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo(keyStoreType, alias, store, keyPassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(int keyStoreType, String alias, String store, String storePassword, String keyPassword)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo(keyStoreType, alias, store, storePassword, keyPassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(int keyStoreType, String alias, String store, byte[] encoded)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo(keyStoreType, alias, store, (encoded != null) ? encoded.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(int keyStoreType, byte[] encoded, String alias, String password)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, password));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(int keyStoreType, byte[] encoded, String alias, String keyPassword, String storePassword)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, keyPassword, storePassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKey(int keyStoreType, byte[] encoded, String alias, byte[] store)
	{
		try
		{
			((EbmsMessageComponent)message).setDecryptionKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, (store != null) ? store.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * The Alias of the Key.
	 */
	public String getDecryptionKeyAlias()
	{
		// After clearDecryptionKey the key is null, so this getter and the other DecryptionKey
		// getters need a reset or set call first.
		return message.getDecryptionKey().getAlias();
	}
	
	public byte[] getDecryptionKeyEncoded()
	{
		return message.getDecryptionKey().getEncoded();
	}
	
	public void setDecryptionKeyEncoded(byte[] value)
	{
		try
		{
			message.getDecryptionKey().setEncoded((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKeyEncoded(byte[] value, int offset, int length)
	{
		try
		{
			message.getDecryptionKey().setEncoded(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKeyEncoded(String value)
	{
		try
		{
			// The text is encoded with the platform default charset.
			message.getDecryptionKey().setEncoded(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * The Password of the Key.
	 */
	public String getDecryptionKeyPassword()
	{
		return message.getDecryptionKey().getPassword();
	}
	
	/**
	 * The store path of the Key.
	 */
	public String getDecryptionKeyStorePath()
	{
		return message.getDecryptionKey().getStorePath();
	}
	
	/**
	 * Sets the Password of the Key.
	 */
	public void setDecryptionKeyPassword(String value)
	{
		try
		{
			message.getDecryptionKey().setPassword(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getDecryptionKeyKeyAlias()
	{
		return message.getDecryptionKey().getKeyAlias();
	}
	
	public String getDecryptionKeyKeyPassword()
	{
		return message.getDecryptionKey().getKeyPassword();
	}
	
	public String getDecryptionKeySubject()
	{
		return message.getDecryptionKey().getSubject();
	}
	
	public void setDecryptionKeySubject(String value)
	{
		try
		{
			message.getDecryptionKey().setSubject(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Issuer of the Key.
	 */
	public String getDecryptionKeyIssuer()
	{
		return message.getDecryptionKey().getIssuer();
	}
	
	/**
	 * The Validity of the Key.
	 */
	public boolean isDecryptionKeyValid()
	{
		return message.getDecryptionKey().isValid();
	}
	
	/**
	 * The Format of the Key.
	 */
	public String getDecryptionKeyFormat()
	{
		return message.getDecryptionKey().getFormat();
	}
	
	/**
	 * The Serial of the Key.
	 */
	public String getDecryptionKeySerial()
	{
		return message.getDecryptionKey().getSerial();
	}
	
	/**
	 * The Usage of the Key.
	 */
	public String getDecryptionKeyUsage()
	{
		return message.getDecryptionKey().getUsage();
	}
	
	/**
	 * Sets the store path of the Key.
	 */
	public void setDecryptionKeyStorePath(String value)
	{
		try
		{
			message.getDecryptionKey().setStorePath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * The size of the Key.
	 */
	public int getDecryptionKeySize()
	{
		return message.getDecryptionKey().getKeySize();
	}
	
	/**
	 * The Provider of the Key.
	 */
	public String getDecryptionKeyProvider()
	{
		return message.getDecryptionKey().getProvider();
	}
	
	/**
	 * The type of the Key.
	 */
	public String getDecryptionKeyType()
	{
		return message.getDecryptionKey().getPublicKeyAlgorithm();
	}
	
	public byte[] getDecryptionKeyData()
	{
		return message.getDecryptionKey().getData();
	}
	
	public void setDecryptionKeyData(byte[] value)
	{
		try
		{
			message.getDecryptionKey().setData((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKeyData(byte[] value, int offset, int length)
	{
		try
		{
			message.getDecryptionKey().setData(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setDecryptionKeyText(String value)
	{
		try
		{
			message.getDecryptionKey().setData(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getDecryptionKeyAlgorithm()
	{
		return message.getDecryptionKey().getAlgorithm();
	}
	
	/**
	 * Sets the Algorithm of the Key.
	 */
	public void setDecryptionKeyAlgorithm(String value)
	{
		try
		{
			message.getDecryptionKey().setAlgorithm(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of DecryptionKeyStoreType property.
	 */
	public int getDecryptionKeyStoreType()
	{
		return message.getDecryptionKey().getStoreType();
	}
	
	/**
	 * Gets the value of DecryptionKeyStoreType property by name.
	 */
	public String getDecryptionKeyStoreTypeName()
	{
		try
		{
			// The numbers here must match setDecryptionKeyStoreTypeName, with the same gap from 23
			// to 98 and 99 for AUTO.
			int value = getDecryptionKeyStoreType();
			switch (value)
			{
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
				case 99: return "AUTO";
				default: throw new ApiException("The Enum value '" + Integer.toString(value) + "' is invalid.");
			}
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of DecryptionKeyStoreType property.
	 */
	public void setDecryptionKeyStoreType(int value)
	{
		try
		{
			message.getDecryptionKey().setStoreType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of DecryptionKeyStoreType property by name.
	 */
	public void setDecryptionKeyStoreTypeName(String value)
	{
		try
		{
			// A null name is rejected before any equalsIgnoreCase call.
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER"))
				setDecryptionKeyStoreType(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setDecryptionKeyStoreType(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setDecryptionKeyStoreType(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setDecryptionKeyStoreType(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setDecryptionKeyStoreType(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setDecryptionKeyStoreType(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setDecryptionKeyStoreType(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setDecryptionKeyStoreType(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setDecryptionKeyStoreType(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setDecryptionKeyStoreType(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setDecryptionKeyStoreType(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setDecryptionKeyStoreType(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setDecryptionKeyStoreType(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setDecryptionKeyStoreType(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setDecryptionKeyStoreType(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setDecryptionKeyStoreType(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setDecryptionKeyStoreType(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setDecryptionKeyStoreType(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setDecryptionKeyStoreType(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setDecryptionKeyStoreType(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setDecryptionKeyStoreType(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setDecryptionKeyStoreType(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setDecryptionKeyStoreType(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setDecryptionKeyStoreType(99);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of DecryptionKeyPath property.
	 */
	public String getDecryptionKeyPath()
	{
		return message.getDecryptionKey().getPath();
	}
	
	/**
	 * Sets the value of DecryptionKeyPath property.
	 */
	public void setDecryptionKeyPath(String value)
	{
		try
		{
			message.getDecryptionKey().setPath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Name of the Key.
	 */
	public String getDecryptionKeyName()
	{
		return message.getDecryptionKey().getName();
	}
	
	/**
	 * Gets the value of DecryptionKeyLabel property.
	 */
	public String getDecryptionKeyLabel()
	{
		return message.getDecryptionKey().getLabel();
	}
	
	/**
	 * Gets the value of DecryptionKeyLocation property.
	 */
	public String getDecryptionKeyLocation()
	{
		return message.getDecryptionKey().getLocation();
	}
	
	/**
	 * Owner of the Key.
	 */
	public String getDecryptionKeyOwner()
	{
		return message.getDecryptionKey().getOwner();
	}
	
	/**
	 * Gets the value of DecryptionKeyIssuerName property.
	 */
	public String getDecryptionKeyIssuerName()
	{
		return message.getDecryptionKey().getIssuerName();
	}
	
	public void setDecryptionKeyKeyUsage(String value)
	{
		try
		{
			message.getDecryptionKey().setKeyUsage(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of DecryptionKeyVersion property.
	 */
	public int getDecryptionKeyVersion()
	{
		return message.getDecryptionKey().getVersion();
	}
	
	/**
	 * Sets the value of DecryptionKeyVersion property.
	 */
	public void setDecryptionKeyVersion(int value)
	{
		try
		{
			message.getDecryptionKey().setVersion(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of DecryptionKeySerialNumber property.
	 */
	public String getDecryptionKeySerialNumber()
	{
		return message.getDecryptionKey().getSerialNumber();
	}
	
	/**
	 * Sets a null-valued SigningKey property.
	 */
	public void clearSigningKey()
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey((CertificateInfo)null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the SigningKey property to the default state.
	 */
	public void resetSigningKey()
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 * @param alias The Alias of the Certificate.
	 */
	public void setSigningKey(String alias)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo(alias));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 * @param encoded The encoded data.
	 */
	public void setSigningKey(byte[] encoded)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo((encoded != null) ? encoded.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 */
	public void setSigningKey(int keyStoreType, String alias, String store, String keyPassword)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo(keyStoreType, alias, store, keyPassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 */
	public void setSigningKey(int keyStoreType, String alias, String store, String storePassword, String keyPassword)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo(keyStoreType, alias, store, storePassword, keyPassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 */
	public void setSigningKey(int keyStoreType, String alias, String store, byte[] encoded)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo(keyStoreType, alias, store, (encoded != null) ? encoded.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 */
	public void setSigningKey(int keyStoreType, byte[] encoded, String alias, String password)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, password));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 */
	public void setSigningKey(int keyStoreType, byte[] encoded, String alias, String keyPassword, String storePassword)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, keyPassword, storePassword));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets a SigningKey property.
	 */
	public void setSigningKey(int keyStoreType, byte[] encoded, String alias, byte[] store)
	{
		try
		{
			((EbmsMessageComponent)message).setSigningKey(new CertificateInfo(keyStoreType, (encoded != null) ? encoded.clone() : null, alias, (store != null) ? store.clone() : null));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * The Alias of the Key.
	 */
	public String getSigningKeyAlias()
	{
		// After clearSigningKey the key is null, so the SigningKey getters need a reset or set
		// call first.
		return message.getSigningKey().getAlias();
	}
	
	public byte[] getSigningKeyEncoded()
	{
		return message.getSigningKey().getEncoded();
	}
	
	public void setSigningKeyEncoded(byte[] value)
	{
		try
		{
			message.getSigningKey().setEncoded((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setSigningKeyEncoded(byte[] value, int offset, int length)
	{
		try
		{
			message.getSigningKey().setEncoded(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setSigningKeyEncoded(String value)
	{
		try
		{
			// The text is encoded with the platform default charset.
			message.getSigningKey().setEncoded(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * The Password of the Key.
	 */
	public String getSigningKeyPassword()
	{
		return message.getSigningKey().getPassword();
	}
	
	/**
	 * The store path of the Key.
	 */
	public String getSigningKeyStorePath()
	{
		return message.getSigningKey().getStorePath();
	}
	
	/**
	 * Sets the Password of the Key.
	 */
	public void setSigningKeyPassword(String value)
	{
		try
		{
			message.getSigningKey().setPassword(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getSigningKeyKeyAlias()
	{
		return message.getSigningKey().getKeyAlias();
	}
	
	public String getSigningKeyKeyPassword()
	{
		return message.getSigningKey().getKeyPassword();
	}
	
	/**
	 * The Subject of the Key.
	 */
	public String getSigningKeySubject()
	{
		return message.getSigningKey().getSubject();
	}
	
	/**
	 * Sets the value of SigningKeySubject property.
	 */
	public void setSigningKeySubject(String value)
	{
		try
		{
			message.getSigningKey().setSubject(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * The Issuer of the Key.
	 */
	public String getSigningKeyIssuer()
	{
		return message.getSigningKey().getIssuer();
	}
	
	/**
	 * Gets the value of SigningKeyValidity property.
	 */
	public boolean isSigningKeyValid()
	{
		return message.getSigningKey().isValid();
	}
	
	/**
	 * The Format of the Key.
	 */
	public String getSigningKeyFormat()
	{
		return message.getSigningKey().getFormat();
	}
	
	/**
	 * Gets the value of SigningKeySerial property.
	 */
	public String getSigningKeySerial()
	{
		return message.getSigningKey().getSerial();
	}
	
	/**
	 * The Usage of the Key.
	 */
	public String getSigningKeyUsage()
	{
		return message.getSigningKey().getUsage();
	}
	
	/**
	 * Sets the store path of the Key.
	 */
	public void setSigningKeyStorePath(String value)
	{
		try
		{
			message.getSigningKey().setStorePath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * The size of the Key.
	 */
	public int getSigningKeySize()
	{
		return message.getSigningKey().getKeySize();
	}
	
	/**
	 * The Provider of the Key.
	 */
	public String getSigningKeyProvider()
	{
		return message.getSigningKey().getProvider();
	}
	
	/**
	 * The type of the Key.
	 */
	public String getSigningKeyType()
	{
		return message.getSigningKey().getPublicKeyAlgorithm();
	}
	
	public byte[] getSigningKeyData()
	{
		return message.getSigningKey().getData();
	}
	
	public void setSigningKeyData(byte[] value)
	{
		try
		{
			message.getSigningKey().setData((value != null) ? value.clone() : null);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setSigningKeyData(byte[] value, int offset, int length)
	{
		try
		{
			message.getSigningKey().setData(StringUtil.copySlice(value, offset, length));
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void setSigningKeyText(String value)
	{
		try
		{
			message.getSigningKey().setData(value.getBytes());
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public String getSigningKeyAlgorithm()
	{
		return message.getSigningKey().getAlgorithm();
	}
	
	/**
	 * Sets the Algorithm of the Key.
	 */
	public void setSigningKeyAlgorithm(String value)
	{
		try
		{
			message.getSigningKey().setAlgorithm(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of SigningKeyStoreType property.
	 */
	public int getSigningKeyStoreType()
	{
		return message.getSigningKey().getStoreType();
	}
	
	/**
	 * Gets the value of SigningKeyStoreType property by name.
	 */
	public String getSigningKeyStoreTypeName()
	{
		try
		{
			// The numbers here must match setSigningKeyStoreTypeName, with 99 for AUTO.
			int value = getSigningKeyStoreType();
			switch (value)
			{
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
				case 99: return "AUTO";
				default: throw new ApiException("The Enum value '" + Integer.toString(value) + "' is invalid.");
			}
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of SigningKeyStoreType property.
	 */
	public void setSigningKeyStoreType(int value)
	{
		try
		{
			message.getSigningKey().setStoreType(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sets the value of SigningKeyStoreType property by name.
	 */
	public void setSigningKeyStoreTypeName(String value)
	{
		try
		{
			// A null name is rejected before any equalsIgnoreCase call.
			if (value == null)
				throw new ApiException("The Enum string value can't be null.");
			if (value.equalsIgnoreCase("USER"))
				setSigningKeyStoreType(0);
			else if (value.equalsIgnoreCase("MACHINE"))
				setSigningKeyStoreType(1);
			else if (value.equalsIgnoreCase("PFXFILE"))
				setSigningKeyStoreType(2);
			else if (value.equalsIgnoreCase("PFXBLOB"))
				setSigningKeyStoreType(3);
			else if (value.equalsIgnoreCase("JKSFILE"))
				setSigningKeyStoreType(4);
			else if (value.equalsIgnoreCase("JKSBLOB"))
				setSigningKeyStoreType(5);
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
				setSigningKeyStoreType(6);
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
				setSigningKeyStoreType(7);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setSigningKeyStoreType(8);
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setSigningKeyStoreType(9);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setSigningKeyStoreType(10);
			else if (value.equalsIgnoreCase("P7BFILE"))
				setSigningKeyStoreType(11);
			else if (value.equalsIgnoreCase("P7BBLOB"))
				setSigningKeyStoreType(12);
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setSigningKeyStoreType(13);
			else if (value.equalsIgnoreCase("PPKFILE"))
				setSigningKeyStoreType(14);
			else if (value.equalsIgnoreCase("PPKBLOB"))
				setSigningKeyStoreType(15);
			else if (value.equalsIgnoreCase("XMLFILE"))
				setSigningKeyStoreType(16);
			else if (value.equalsIgnoreCase("XMLBLOB"))
				setSigningKeyStoreType(17);
			else if (value.equalsIgnoreCase("JWKFILE"))
				setSigningKeyStoreType(18);
			else if (value.equalsIgnoreCase("JWKBLOB"))
				setSigningKeyStoreType(19);
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
				setSigningKeyStoreType(20);
			else if (value.equalsIgnoreCase("BCFKSFILE"))
				setSigningKeyStoreType(21);
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
				setSigningKeyStoreType(22);
			else if (value.equalsIgnoreCase("AUTO"))
				setSigningKeyStoreType(99);
			else
				throw new ApiException("The Enum string value '" + value + "' is invalid.");
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of SigningKeyPath property.
	 */
	public String getSigningKeyPath()
	{
		return message.getSigningKey().getPath();
	}
	
	/**
	 * Sets the value of SigningKeyPath property.
	 */
	public void setSigningKeyPath(String value)
	{
		try
		{
			message.getSigningKey().setPath(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of SigningKeyName property.
	 */
	public String getSigningKeyName()
	{
		return message.getSigningKey().getName();
	}
	
	/**
	 * Gets the value of SigningKeyLabel property.
	 */
	public String getSigningKeyLabel()
	{
		return message.getSigningKey().getLabel();
	}
	
	/**
	 * Gets the value of SigningKeyLocation property.
	 */
	public String getSigningKeyLocation()
	{
		return message.getSigningKey().getLocation();
	}
	
	public String getSigningKeyOwner()
	{
		return message.getSigningKey().getOwner();
	}
	
	/**
	 * Gets the value of SigningKeyIssuerName property.
	 */
	public String getSigningKeyIssuerName()
	{
		return message.getSigningKey().getIssuerName();
	}
	
	public void setSigningKeyKeyUsage(String value)
	{
		try
		{
			message.getSigningKey().setKeyUsage(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of SigningKeyVersion property.
	 */
	public int getSigningKeyVersion()
	{
		return message.getSigningKey().getVersion();
	}
	
	/**
	 * Sets the value of SigningKeyVersion property.
	 */
	public void setSigningKeyVersion(int value)
	{
		try
		{
			message.getSigningKey().setVersion(value);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Gets the value of SigningKeySerialNumber property.
	 */
	public String getSigningKeySerialNumber()
	{
		return message.getSigningKey().getSerialNumber();
	}
	
	/**
	 * Gets the charset name that the message maps the given charset to.
	 * @param charset Charset name to convert.
	 */
	public String getCharsetName(String charset)
	{
		try
		{
			// The message does the charset mapping; this wrapper only turns its ApiException into
			// a ConnectionClosedException.
			return message.getBytesCharset(charset);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the receipt state of the message.
	 */
	public void resetState()
	{
		try
		{
			// Only the receipt state is reset here. resetMessageState resets the whole message.
			message.resetSignalInfo();
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Updates the original message of the message.
	 */
	public void updateOriginalMessageId()
	{
		try
		{
			message.config("updateOriginalSoapMessage=true");
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Generates the message id of the current message.
	 */
	public void generateMessageIdValue()
	{
		try
		{
			message.generateMessageId();
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Reads the received message from the request.
	 * @param request The HTTP request.
	 */
	public void readRequest(HttpServletRequest request)
	{
		try
		{
			// The request is passed to the message unchanged. Parse errors arrive as
			// ConnectionClosedException.
			message.readRequest(request);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Resets the message.
	 */
	public void resetMessageState()
	{
		try
		{
			message.reset();
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Sends the acknowledgement on the response.
	 * @param response The HTTP response.
	 */
	public void sendAcknowledgement(HttpServletResponse response)
	{
		try
		{
			message.sendAcknowledgement(response);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Writes the message to the response.
	 * @param response The HTTP response.
	 */
	public void dispatchResponse(HttpServletResponse response)
	{
		try
		{
			message.sendResponseMessage(response);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Passes the request stream to the message.
	 * @param stream The request stream.
	 */
	public void setRequestStream(InputStream stream)
	{
		try
		{
			message.setInputStream(stream);
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	public void throwGzipError()
	{
		try
		{
			message.throwGzipError();
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	/**
	 * Shuts down the message, if there is one.
	 */
	public void close()
	{
		try
		{
			// The null check lets close be called even though the message field starts as null.
			if (message != null)
				message.close();
		}
		catch (ApiException e)
		{
			throw new ConnectionClosedException(e);
		}
	}
	
	// -------------------------------- Event Handlers --------------------------------
	
	/**
	 * Forwards a result code and text to the data sink.
	 */
	@Override
	public void handleCode(int resultCode, String resultText)
	{
		// With no sink, result codes are dropped without notice. The other handlers below do the
		// same.
		if (sink != null)
		{
			sink.handleCode(resultCode, resultText);
		}
	}
	
	/**
	 * Forwards a name-value pair to the data sink.
	 */
	@Override
	public void handlePair(String name, String value)
	{
		if (sink != null)
		{
			sink.handlePair(name, value);
		}
	}
	
	/**
	 * Forwards an element to the data sink.
	 */
	@Override
	public void handleElement(String tag, String attributes, String content, String attachment)
	{
		if (sink != null)
		{
			sink.handleElement(tag, attributes, content, attachment);
		}
	}
	
	/**
	 * Forwards an element with binary data to the data sink.
	 */
	@Override
	public void handleBinaryElement(String tag, String attributes, String content, byte[] attachment)
	{
		if (sink != null)
		{
			// The attachment array is forwarded as is, not cloned, so the sink sees the same array
			// the message passed in.
			sink.handleBinaryElement(tag, attributes, content, attachment);
		}
	}
	
	/**
	 * Forwards an element with arrays to the data sink.
	 */
	@Override
	public void handleArrayElement(String tag, String[] attributes, String content, boolean[] attachment)
	{
		if (sink != null)
		{
			sink.handleArrayElement(tag, attributes, content, attachment);
		}
	}
	
}
