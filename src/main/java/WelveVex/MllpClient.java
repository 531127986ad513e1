/*
 * Wraps a single MllpConnection behind a flat API of properties and actions. The constructor
 * creates the connection, registers this client as its listener and applies a fixed set of
 * defaults. After that, most members delegate in one step, either to the connection or to the
 * firewall or certificate object it returns. Setters and actions catch ApiException and rethrow it
 * as ConnectionClosedException, while plain getters have no try block. Several member pairs
 * convert between integer codes and names for firewall type, certificate store type and version.
 * In the other direction, the connection reports output through the MllpConnectionListener
 * methods, which this class passes on to an optional PacketWriter.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One instance sits at both ends of the traffic. Callers drive the connection through the public
 * members, and the connection calls back into the same instance through the listener methods at
 * the end of the class.
 */
public class MllpClient implements MllpConnectionListener
{
	/**
	 * These version codes are used only by getVersionName and setVersionName in this class. For
	 * example, the name "version_2" in any letter case maps to 2, and setVersion receives 2.
	 */
	public final static int VERSION_1 = 1;
	public final static int VERSION_2 = 2;
	
	/**
	 * The one connection that all delegating members use. It is assigned only in the constructor.
	 * Of the members that use it, only dispose checks it for null before the call.
	 */
	private MllpConnection connection = null;
	/**
	 * May be null. Every MllpConnectionListener method then does nothing, so output produced by the connection
	 * is silently discarded until setWriter supplies a writer.
	 */
	private PacketWriter writer = null;
	
	/**
	 * Builds a client without a PacketWriter. It chains through the one-argument constructor to
	 * the full constructor with both arguments null.
	 */
	public MllpClient()
	{
		this(null);
	}
	
	/**
	 * Passes a null parent on to the full constructor, which then registers this client as the
	 * connection's owner as well as its listener.
	 */
	public MllpClient(PacketWriter writer)
	{
		this(writer, null);
	}
	
	/**
	 * The writer is stored before the connection is created. Any listener call the connection
	 * makes while the defaults below are applied therefore already reaches that writer.
	 */
	public MllpClient(PacketWriter writer, Object parent)
	{
		this.writer = writer;
		try
		{
			// The connection receives this wrapper as its packet sink, so everything it emits
			// passes through the MllpConnectionListener methods at the bottom of this class. When no parent is
			// supplied, the wrapper also stands in as the owner object.
			this.connection = new MllpConnection(this, parent == null ? this : parent);
			// The constructing flag is raised before the defaults are applied. It is cleared after
			// the try block, so it is false once the constructor returns, even when one of the
			// setters below threw and the catch ran.
			this.connection.constructing = true;
			// The defaults are disconnected, keep-alive off, local port 0, remote host the empty
			// string, remote port 0 and connect timeout 60. An ApiException from any step is
			// caught and dropped, and the steps after the failing one are skipped.
			this.connection.setConnected(false);
			this.connection.setKeepAlive(false);
			this.connection.setLocalPort(0);
			this.connection.setRemoteHost("");
			this.connection.setRemotePort(0);
			this.connection.setConnectTimeout(60);
		}
		catch(ApiException ex) {}
		this.connection.constructing = false;
	}
	
	/**
	 * The connection holds a reference to this client, not to the writer, so replacing the writer
	 * needs no change on the connection side. Every listener call made after the assignment goes
	 * to the new value.
	 */
	public void setWriter(PacketWriter value)
	{
		writer = value;
	}
	
	/**
	 * Reports the connection's connected flag. open sets this flag to true, and setBlocking sets
	 * it to whatever value is passed.
	 */
	public boolean isActive()
	{
		return connection.isConnected();
	}
	/**
	 * Writes the argument straight into the connection's connected state, so setBlocking(true)
	 * makes exactly the call that open makes. A failure surfaces as ConnectionClosedException.
	 */
	public void setBlocking(boolean value)
	{
		try
		{
			connection.setConnected(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Hands the connection null as its firewall, whereas resetFirewall hands it a newly built
	 * FirewallSettings.
	 */
	public void clearFirewall()
	{
		try
		{
			connection.setFirewall(null);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Installs a fresh FirewallSettings built with its no-argument constructor. The firewall
	 * getters and setters below all work on whatever object getFirewall returns afterwards.
	 */
	public void resetFirewall()
	{
		try
		{
			connection.setFirewall(new FirewallSettings());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * The firewall getters read through connection.getFirewall() on every call and do not wrap
	 * exceptions, unlike the firewall setters.
	 */
	public boolean isFirewallAutoDetect()
	{
		return connection.getFirewall().isAutoDetect();
	}
	/**
	 * Each firewall setter edits the object returned by getFirewall in place rather than passing a
	 * new object to setFirewall.
	 */
	public void setFirewallAutoDetect(boolean value)
	{
		try
		{
			connection.getFirewall().setAutoDetect(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getFirewallType()
	{
		return connection.getFirewall().getType();
	}
	/**
	 * Turns the numeric firewall type into a name: 0 NONE, 1 TUNNEL, 2 SOCKS4, 3 SOCKS5, 10
	 * SOCKS4A. Any other code, such as 4, falls out of the switch to the throw. That ApiException
	 * is caught below and rethrown as ConnectionClosedException, so callers get the same exception
	 * type for an unknown code as for a connection failure.
	 */
	public String getFirewallTypeName()
	{
		try
		{
			int value = getFirewallType();
			switch(value)
			{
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
			}
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Passes the integer to the firewall object unchecked; only the name-based setter restricts
	 * input to the five listed codes.
	 */
	public void setFirewallType(int value)
	{
		try
		{
			connection.getFirewall().setType(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Inverse of getFirewallTypeName, matching names without regard to case, so "socks4a" sets 10.
	 * A null or unknown name throws ApiException inside the try and comes out as
	 * ConnectionClosedException. A failure inside setFirewallType is already converted there, so
	 * this catch never sees it and it propagates unchanged.
	 */
	public void setFirewallTypeName(String value)
	{
		try
		{
			if(value == null)
				throw new ApiException("The Enum string value can\'t be null.");
			else if(value.equalsIgnoreCase("NONE"))
				setFirewallType(0);
			else if(value.equalsIgnoreCase("TUNNEL"))
				setFirewallType(1);
			else if(value.equalsIgnoreCase("SOCKS4"))
				setFirewallType(2);
			else if(value.equalsIgnoreCase("SOCKS5"))
				setFirewallType(3);
			else if(value.equalsIgnoreCase("SOCKS4A"))
				setFirewallType(10);
			else
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getFirewallHost()
	{
		return connection.getFirewall().getHost();
	}
	/**
	 * Sets the host on the current firewall object; getFirewallHost reads the value back through
	 * the same getFirewall call.
	 */
	public void setFirewallHost(String value)
	{
		try
		{
			connection.getFirewall().setHost(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getFirewallPassword()
	{
		return connection.getFirewall().getPassword();
	}
	/**
	 * The password string is passed to the firewall object as given, with no copying or encoding
	 * in this class.
	 */
	public void setFirewallPassword(String value)
	{
		try
		{
			connection.getFirewall().setPassword(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getFirewallPort()
	{
		return connection.getFirewall().getPort();
	}
	/**
	 * The port integer goes to the firewall object unchanged; no range is checked here.
	 */
	public void setFirewallPort(int value)
	{
		try
		{
			connection.getFirewall().setPort(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getFirewallUser()
	{
		return connection.getFirewall().getUser();
	}
	public void setFirewallUser(String value)
	{
		try
		{
			connection.getFirewall().setUser(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Returns the connection's input data as it comes back, without a copy in this class. The
	 * input-data setters, by contrast, clone or slice what they receive.
	 */
	public byte[] getInputData()
	{
		return connection.getInputData();
	}
	/**
	 * Clones the array, so later writes to the caller's buffer do not change what the connection
	 * holds. A null argument is passed through as null.
	 */
	public void setInputData(byte[] value)
	{
		try
		{
			connection.setInputData(value == null ? null : value.clone());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Hands the connection the array produced by StringUtil.copySlice for the given offset and
	 * length. Any bounds checking is left to that helper.
	 */
	public void setInputData(byte[] value, int offset, int length)
	{
		try
		{
			connection.setInputData(StringUtil.copySlice(value, offset, length));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Encodes the text with the connection's own charset through StringUtil.getBytesCharset. The
	 * charset is read at the moment of the call, and only the resulting bytes are passed on.
	 */
	public void setInputText(String value)
	{
		try
		{
			connection.setInputData(StringUtil.getBytesCharset(value, connection.getCharset()));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getInputFilePath()
	{
		return connection.getInputFilePath();
	}
	/**
	 * Stores the input path on the connection; no file is opened or checked in this class.
	 */
	public void setInputFilePath(String value)
	{
		try
		{
			connection.setInputFilePath(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Returns the connection's idle flag exactly as reported, without negating it.
	 */
	public boolean isRunning()
	{
		return connection.isIdle();
	}
	public void setKeepAlive(boolean value)
	{
		try
		{
			connection.setKeepAlive(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Reads the connection's local host. setLocalHost writes that same value, while setServerName
	 * writes the remote host.
	 */
	public String getServerName()
	{
		return connection.getLocalHost();
	}
	public void setLocalHost(String value)
	{
		try
		{
			connection.setLocalHost(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * getMaxRetries and setMaxRetries read and write the connection's local port, which the
	 * constructor starts at 0.
	 */
	public int getMaxRetries()
	{
		return connection.getLocalPort();
	}
	public void setMaxRetries(int value)
	{
		try
		{
			connection.setLocalPort(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * No setter for output data exists here; the connection fills it and this getter returns it
	 * raw.
	 */
	public byte[] getOutputData()
	{
		return connection.getOutputData();
	}
	public String getOutputFilePath()
	{
		return connection.getOutputFilePath();
	}
	/**
	 * Stores the output path on the connection as given.
	 */
	public void setOutputFilePath(String value)
	{
		try
		{
			connection.setOutputFilePath(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Returns the connection's remote host. This is the value that setServerName writes and that
	 * the constructor initialises.
	 */
	public String getLocalAddress()
	{
		return connection.getRemoteHost();
	}
	public void setServerName(String value)
	{
		try
		{
			connection.setRemoteHost(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * getProtocolMode and setProtocolMode read and write the connection's remote port, which the
	 * constructor sets to 0.
	 */
	public int getProtocolMode()
	{
		return connection.getRemotePort();
	}
	public void setProtocolMode(int value)
	{
		try
		{
			connection.setRemotePort(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Hands the connection null as the primary certificate. resetPrimaryCertificate installs an
	 * empty CertificateInfo instead.
	 */
	public void clearPrimaryCertificate()
	{
		try
		{
			connection.setPrimaryCertificate(null);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void resetPrimaryCertificate()
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Each setPrimaryCertificate overload builds a new CertificateInfo from its arguments and
	 * passes it to the connection in one call. The certificate is therefore swapped as a whole
	 * rather than edited field by field.
	 */
	public void setPrimaryCertificate(String filePath)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(filePath));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * The array is cloned before it is wrapped, so the caller may reuse its buffer afterwards. A
	 * null array reaches CertificateInfo as null.
	 */
	public void setPrimaryCertificate(byte[] bytes)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(bytes == null ? null : bytes.clone()));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * storeType takes one of the codes listed in getPrimaryStoreTypeName, for example 2 for
	 * PFXFILE. The strings are passed on unchanged.
	 */
	public void setPrimaryCertificate(int storeType, String filePath, String password, String subject)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(storeType, filePath, password, subject));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setPrimaryCertificate(int storeType, String filePath, String password, String subject, String issuer)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(storeType, filePath, password, subject, issuer));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Only the trailing byte array is cloned; the path and password strings are forwarded as they
	 * are.
	 */
	public void setPrimaryCertificate(int storeType, String filePath, String password, byte[] bytes)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(storeType, filePath, password, bytes == null ? null : bytes.clone()));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Here the store comes from memory: the bytes are cloned, and password and subject are
	 * forwarded.
	 */
	public void setPrimaryCertificate(int storeType, byte[] bytes, String password, String subject)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(storeType, bytes == null ? null : bytes.clone(), password, subject));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setPrimaryCertificate(int storeType, byte[] bytes, String password, String subject, String issuer)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(storeType, bytes == null ? null : bytes.clone(), password, subject, issuer));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * The store bytes and the key bytes are cloned separately, and either may be null without
	 * affecting the other.
	 */
	public void setPrimaryCertificate(int storeType, byte[] bytes, String password, byte[] key)
	{
		try
		{
			connection.setPrimaryCertificate(new CertificateInfo(storeType, bytes == null ? null : bytes.clone(), password, key == null ? null : key.clone()));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * The primary certificate getters query the object returned by getPrimaryCertificate on each
	 * call; this class keeps no cached copy.
	 */
	public String getPrimaryFilePath()
	{
		return connection.getPrimaryCertificate().getStorePath();
	}
	public byte[] getPrimaryStoreBytes()
	{
		return connection.getPrimaryCertificate().getStore();
	}
	/**
	 * Unlike the certificate-replacing overloads, this edits the store of the existing primary
	 * CertificateInfo in place, after cloning the array.
	 */
	public void setPrimaryStoreBytes(byte[] value)
	{
		try
		{
			connection.getPrimaryCertificate().setStore(value == null ? null : value.clone());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setPrimaryStoreBytes(byte[] value, int offset, int length)
	{
		try
		{
			connection.getPrimaryCertificate().setStore(StringUtil.copySlice(value, offset, length));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Encodes with String.getBytes, which uses the platform default charset rather than the
	 * connection charset that setInputText uses. A null string throws NullPointerException, which
	 * this catch does not handle.
	 */
	public void setPrimaryStoreBytes(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setStore(value.getBytes());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getPrimarySubject()
	{
		return connection.getPrimaryCertificate().getSubject();
	}
	public String getPrimaryPassword()
	{
		return connection.getPrimaryCertificate().getPassword();
	}
	public void setPrimaryPassword(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setPassword(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getPrimaryKeyPassword()
	{
		return connection.getPrimaryCertificate().getKeyPassword();
	}
	public String getPrimaryAlias()
	{
		return connection.getPrimaryCertificate().getAlias();
	}
	public String getPrimaryIssuer()
	{
		return connection.getPrimaryCertificate().getIssuer();
	}
	/**
	 * Sets the alias on the current primary certificate object in place; getPrimaryAlias reads the
	 * same field.
	 */
	public void setPrimaryAlias(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setAlias(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getPrimaryThumbprint()
	{
		return connection.getPrimaryCertificate().getThumbprint();
	}
	public boolean isPrimaryExportable()
	{
		return connection.getPrimaryCertificate().isExportable();
	}
	public String getPrimarySerial()
	{
		return connection.getPrimaryCertificate().getSerial();
	}
	public String getPrimaryExtension()
	{
		return connection.getPrimaryCertificate().getExtension();
	}
	public String getPrimaryUsage()
	{
		return connection.getPrimaryCertificate().getUsage();
	}
	public void setPrimaryUsage(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setUsage(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getPrimaryKeyType()
	{
		return connection.getPrimaryCertificate().getKeyType();
	}
	public String getPrimaryCommonName()
	{
		return connection.getPrimaryCertificate().getCommonName();
	}
	public String getPrimaryOrganization()
	{
		return connection.getPrimaryCertificate().getOrganization();
	}
	/**
	 * Returns the certificate's getEncoded value. The three setPrimaryKeyBytes overloads below
	 * write that same field.
	 */
	public byte[] getPrimaryKeyBytes()
	{
		return connection.getPrimaryCertificate().getEncoded();
	}
	public void setPrimaryKeyBytes(byte[] value)
	{
		try
		{
			connection.getPrimaryCertificate().setEncoded(value == null ? null : value.clone());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Copies the chosen range through StringUtil.copySlice before storing it as the encoded value.
	 */
	public void setPrimaryKeyBytes(byte[] value, int offset, int length)
	{
		try
		{
			connection.getPrimaryCertificate().setEncoded(StringUtil.copySlice(value, offset, length));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Uses the same default-charset encoding and the same null behaviour as
	 * setPrimaryStoreBytes(String).
	 */
	public void setPrimaryKeyBytes(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setEncoded(value.getBytes());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getPrimaryCountry()
	{
		return connection.getPrimaryCertificate().getCountry();
	}
	public void setPrimaryCountry(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setCountry(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getPrimaryStoreType()
	{
		return connection.getPrimaryCertificate().getStoreType();
	}
	/**
	 * Stores the raw code with no check against the table in getPrimaryStoreTypeName.
	 */
	public void setPrimaryStoreType(int value)
	{
		try
		{
			connection.getPrimaryCertificate().setStoreType(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Maps store-type codes 0 through 22, plus 99, to names: for example 3 gives PFXBLOB and 99
	 * gives AUTO. Codes outside that set, such as 23 or 50, fall through to the ApiException,
	 * which the catch turns into ConnectionClosedException. The same table appears in the
	 * secondary and tertiary getters and in all three name setters, so a new code has to be added
	 * in all six places.
	 */
	public String getPrimaryStoreTypeName()
	{
		try
		{
			int value = getPrimaryStoreType();
			switch(value)
			{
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
			}
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Case-insensitive inverse of getPrimaryStoreTypeName, so "pemkey_file" sets 6. A null or
	 * unknown name becomes ConnectionClosedException. Errors from setPrimaryStoreType arrive
	 * already converted and pass through this catch unchanged.
	 */
	public void setPrimaryStoreTypeName(String value)
	{
		try
		{
			if(value == null)
				throw new ApiException("The Enum string value can\'t be null.");
			else if(value.equalsIgnoreCase("USER"))
				setPrimaryStoreType(0);
			else if(value.equalsIgnoreCase("MACHINE"))
				setPrimaryStoreType(1);
			else if(value.equalsIgnoreCase("PFXFILE"))
				setPrimaryStoreType(2);
			else if(value.equalsIgnoreCase("PFXBLOB"))
				setPrimaryStoreType(3);
			else if(value.equalsIgnoreCase("JKSFILE"))
				setPrimaryStoreType(4);
			else if(value.equalsIgnoreCase("JKSBLOB"))
				setPrimaryStoreType(5);
			else if(value.equalsIgnoreCase("PEMKEY_FILE"))
				setPrimaryStoreType(6);
			else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
				setPrimaryStoreType(7);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setPrimaryStoreType(8);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setPrimaryStoreType(9);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setPrimaryStoreType(10);
			else if(value.equalsIgnoreCase("P7BFILE"))
				setPrimaryStoreType(11);
			else if(value.equalsIgnoreCase("P7BBLOB"))
				setPrimaryStoreType(12);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setPrimaryStoreType(13);
			else if(value.equalsIgnoreCase("PPKFILE"))
				setPrimaryStoreType(14);
			else if(value.equalsIgnoreCase("PPKBLOB"))
				setPrimaryStoreType(15);
			else if(value.equalsIgnoreCase("XMLFILE"))
				setPrimaryStoreType(16);
			else if(value.equalsIgnoreCase("XMLBLOB"))
				setPrimaryStoreType(17);
			else if(value.equalsIgnoreCase("JWKFILE"))
				setPrimaryStoreType(18);
			else if(value.equalsIgnoreCase("JWKBLOB"))
				setPrimaryStoreType(19);
			else if(value.equalsIgnoreCase("SECURITY_KEY"))
				setPrimaryStoreType(20);
			else if(value.equalsIgnoreCase("BCFKSFILE"))
				setPrimaryStoreType(21);
			else if(value.equalsIgnoreCase("BCFKSBLOB"))
				setPrimaryStoreType(22);
			else if(value.equalsIgnoreCase("AUTO"))
				setPrimaryStoreType(99);
			else
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getPrimaryLocality()
	{
		return connection.getPrimaryCertificate().getLocality();
	}
	/**
	 * Sets the store path on the current primary certificate object; getPrimaryFilePath reads it
	 * back.
	 */
	public void setPrimaryFilePath(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setStorePath(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getPrimaryLabel()
	{
		return connection.getPrimaryCertificate().getLabel();
	}
	/**
	 * Returns the certificate's getSubjectEmail value.
	 */
	public String getPrimaryEmail()
	{
		return connection.getPrimaryCertificate().getSubjectEmail();
	}
	public String getPrimaryPhone()
	{
		return connection.getPrimaryCertificate().getPhone();
	}
	public String getPrimaryWebsite()
	{
		return connection.getPrimaryCertificate().getWebsite();
	}
	public String getPrimaryNotes()
	{
		return connection.getPrimaryCertificate().getNote();
	}
	/**
	 * Edits the subject of the existing primary certificate in place. The overloads above that
	 * take a subject build a new certificate instead.
	 */
	public void setPrimarySubject(String value)
	{
		try
		{
			connection.getPrimaryCertificate().setSubject(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getPrimaryFlags()
	{
		return connection.getPrimaryCertificate().getFlags();
	}
	/**
	 * The flags integer is stored on the certificate unchanged; this class does not interpret its
	 * bits.
	 */
	public void setPrimaryFlags(int value)
	{
		try
		{
			connection.getPrimaryCertificate().setFlags(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getPrimaryDescription()
	{
		return connection.getPrimaryCertificate().getDescription();
	}
	/**
	 * The secondary certificate members mirror the primary ones, but they install through
	 * setSecondaryCertificate and read through getSecondaryCertificate.
	 */
	public void clearSecondaryCertificate()
	{
		try
		{
			connection.setSecondaryCertificate(null);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Installs an empty CertificateInfo as the secondary certificate, as opposed to the null that
	 * clearSecondaryCertificate passes.
	 */
	public void resetSecondaryCertificate()
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryCertificate(String filePath)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(filePath));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * The array is cloned and null is kept as null, the same as in the primary overload.
	 */
	public void setSecondaryCertificate(byte[] bytes)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(bytes == null ? null : bytes.clone()));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryCertificate(int storeType, String filePath, String password, String subject)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(storeType, filePath, password, subject));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryCertificate(int storeType, String filePath, String password, String subject, String issuer)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(storeType, filePath, password, subject, issuer));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryCertificate(int storeType, String filePath, String password, byte[] bytes)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(storeType, filePath, password, bytes == null ? null : bytes.clone()));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryCertificate(int storeType, byte[] bytes, String password, String subject)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(storeType, bytes == null ? null : bytes.clone(), password, subject));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryCertificate(int storeType, byte[] bytes, String password, String subject, String issuer)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(storeType, bytes == null ? null : bytes.clone(), password, subject, issuer));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * The store and key arrays are cloned independently before the new secondary certificate is
	 * built.
	 */
	public void setSecondaryCertificate(int storeType, byte[] bytes, String password, byte[] key)
	{
		try
		{
			connection.setSecondaryCertificate(new CertificateInfo(storeType, bytes == null ? null : bytes.clone(), password, key == null ? null : key.clone()));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondaryFilePath()
	{
		return connection.getSecondaryCertificate().getStorePath();
	}
	public byte[] getSecondaryStoreBytes()
	{
		return connection.getSecondaryCertificate().getStore();
	}
	/**
	 * Edits the store of the existing secondary certificate in place, after cloning the array.
	 */
	public void setSecondaryStoreBytes(byte[] value)
	{
		try
		{
			connection.getSecondaryCertificate().setStore(value == null ? null : value.clone());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryStoreBytes(byte[] value, int offset, int length)
	{
		try
		{
			connection.getSecondaryCertificate().setStore(StringUtil.copySlice(value, offset, length));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Uses default-charset String.getBytes; a null string throws NullPointerException outside the
	 * ApiException handling.
	 */
	public void setSecondaryStoreBytes(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setStore(value.getBytes());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondarySubject()
	{
		return connection.getSecondaryCertificate().getSubject();
	}
	public String getSecondaryPassword()
	{
		return connection.getSecondaryCertificate().getPassword();
	}
	public void setSecondaryPassword(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setPassword(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondaryKeyPassword()
	{
		return connection.getSecondaryCertificate().getKeyPassword();
	}
	public String getSecondaryAlias()
	{
		return connection.getSecondaryCertificate().getAlias();
	}
	public String getSecondaryIssuer()
	{
		return connection.getSecondaryCertificate().getIssuer();
	}
	public void setSecondaryAlias(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setAlias(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondaryThumbprint()
	{
		return connection.getSecondaryCertificate().getThumbprint();
	}
	public boolean isSecondaryExportable()
	{
		return connection.getSecondaryCertificate().isExportable();
	}
	public String getSecondarySerial()
	{
		return connection.getSecondaryCertificate().getSerial();
	}
	public String getSecondaryExtension()
	{
		return connection.getSecondaryCertificate().getExtension();
	}
	public String getSecondaryUsage()
	{
		return connection.getSecondaryCertificate().getUsage();
	}
	public void setSecondaryUsage(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setUsage(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getSecondaryKeyType()
	{
		return connection.getSecondaryCertificate().getKeyType();
	}
	public String getSecondaryCommonName()
	{
		return connection.getSecondaryCertificate().getCommonName();
	}
	public String getSecondaryOrganization()
	{
		return connection.getSecondaryCertificate().getOrganization();
	}
	public byte[] getSecondaryKeyBytes()
	{
		return connection.getSecondaryCertificate().getEncoded();
	}
	public void setSecondaryKeyBytes(byte[] value)
	{
		try
		{
			connection.getSecondaryCertificate().setEncoded(value == null ? null : value.clone());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * The slice from StringUtil.copySlice becomes the secondary certificate's encoded value.
	 */
	public void setSecondaryKeyBytes(byte[] value, int offset, int length)
	{
		try
		{
			connection.getSecondaryCertificate().setEncoded(StringUtil.copySlice(value, offset, length));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setSecondaryKeyBytes(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setEncoded(value.getBytes());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondaryCountry()
	{
		return connection.getSecondaryCertificate().getCountry();
	}
	public void setSecondaryCountry(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setCountry(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getSecondaryStoreType()
	{
		return connection.getSecondaryCertificate().getStoreType();
	}
	public void setSecondaryStoreType(int value)
	{
		try
		{
			connection.getSecondaryCertificate().setStoreType(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Uses the same case-insensitive table as setPrimaryStoreTypeName, so "AUTO" and "auto" both
	 * set 99 on the secondary certificate.
	 */
	public void setSecondaryStoreTypeName(String value)
	{
		try
		{
			if(value == null)
				throw new ApiException("The Enum string value can\'t be null.");
			else if(value.equalsIgnoreCase("USER"))
				setSecondaryStoreType(0);
			else if(value.equalsIgnoreCase("MACHINE"))
				setSecondaryStoreType(1);
			else if(value.equalsIgnoreCase("PFXFILE"))
				setSecondaryStoreType(2);
			else if(value.equalsIgnoreCase("PFXBLOB"))
				setSecondaryStoreType(3);
			else if(value.equalsIgnoreCase("JKSFILE"))
				setSecondaryStoreType(4);
			else if(value.equalsIgnoreCase("JKSBLOB"))
				setSecondaryStoreType(5);
			else if(value.equalsIgnoreCase("PEMKEY_FILE"))
				setSecondaryStoreType(6);
			else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
				setSecondaryStoreType(7);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setSecondaryStoreType(8);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setSecondaryStoreType(9);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setSecondaryStoreType(10);
			else if(value.equalsIgnoreCase("P7BFILE"))
				setSecondaryStoreType(11);
			else if(value.equalsIgnoreCase("P7BBLOB"))
				setSecondaryStoreType(12);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setSecondaryStoreType(13);
			else if(value.equalsIgnoreCase("PPKFILE"))
				setSecondaryStoreType(14);
			else if(value.equalsIgnoreCase("PPKBLOB"))
				setSecondaryStoreType(15);
			else if(value.equalsIgnoreCase("XMLFILE"))
				setSecondaryStoreType(16);
			else if(value.equalsIgnoreCase("XMLBLOB"))
				setSecondaryStoreType(17);
			else if(value.equalsIgnoreCase("JWKFILE"))
				setSecondaryStoreType(18);
			else if(value.equalsIgnoreCase("JWKBLOB"))
				setSecondaryStoreType(19);
			else if(value.equalsIgnoreCase("SECURITY_KEY"))
				setSecondaryStoreType(20);
			else if(value.equalsIgnoreCase("BCFKSFILE"))
				setSecondaryStoreType(21);
			else if(value.equalsIgnoreCase("BCFKSBLOB"))
				setSecondaryStoreType(22);
			else if(value.equalsIgnoreCase("AUTO"))
				setSecondaryStoreType(99);
			else
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Reverse of the table above for the secondary certificate; a code outside the table, such as
	 * 23, ends as ConnectionClosedException.
	 */
	public String getSecondaryStoreTypeName()
	{
		try
		{
			int value = getSecondaryStoreType();
			switch(value)
			{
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
			}
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondaryLocality()
	{
		return connection.getSecondaryCertificate().getLocality();
	}
	/**
	 * Sets the store path of the existing secondary certificate object.
	 */
	public void setSecondaryFilePath(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setStorePath(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondaryLabel()
	{
		return connection.getSecondaryCertificate().getLabel();
	}
	public String getSecondaryEmail()
	{
		return connection.getSecondaryCertificate().getSubjectEmail();
	}
	public String getSecondaryPhone()
	{
		return connection.getSecondaryCertificate().getPhone();
	}
	public String getSecondaryWebsite()
	{
		return connection.getSecondaryCertificate().getWebsite();
	}
	public String getSecondaryNotes()
	{
		return connection.getSecondaryCertificate().getNote();
	}
	public void setSecondarySubject(String value)
	{
		try
		{
			connection.getSecondaryCertificate().setSubject(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getSecondaryFlags()
	{
		return connection.getSecondaryCertificate().getFlags();
	}
	public void setSecondaryFlags(int value)
	{
		try
		{
			connection.getSecondaryCertificate().setFlags(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getSecondaryDescription()
	{
		return connection.getSecondaryCertificate().getDescription();
	}
	/**
	 * The tertiary group has no replace, clear or reset members; it only edits the object returned
	 * by getTertiaryCertificate. This method and setTertiaryEnabled read and write the
	 * connection's SSL-enabled flag.
	 */
	public boolean isTertiaryEnabled()
	{
		return connection.isSslEnabled();
	}
	public void setTertiaryEnabled(boolean value)
	{
		try
		{
			connection.setSslEnabled(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiaryFilePath()
	{
		return connection.getTertiaryCertificate().getStorePath();
	}
	public byte[] getTertiaryStoreBytes()
	{
		return connection.getTertiaryCertificate().getStore();
	}
	/**
	 * Replaces the store bytes of the tertiary certificate with a clone of the argument.
	 */
	public void setTertiaryStoreBytes(byte[] value)
	{
		try
		{
			connection.getTertiaryCertificate().setStore(value == null ? null : value.clone());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setTertiaryStoreBytes(byte[] value, int offset, int length)
	{
		try
		{
			connection.getTertiaryCertificate().setStore(StringUtil.copySlice(value, offset, length));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Default-charset encoding again; the result may differ from setInputText for the same string.
	 */
	public void setTertiaryStoreBytes(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setStore(value.getBytes());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiarySubject()
	{
		return connection.getTertiaryCertificate().getSubject();
	}
	public String getTertiaryPassword()
	{
		return connection.getTertiaryCertificate().getPassword();
	}
	public void setTertiaryPassword(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setPassword(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiaryKeyPassword()
	{
		return connection.getTertiaryCertificate().getKeyPassword();
	}
	public String getTertiaryAlias()
	{
		return connection.getTertiaryCertificate().getAlias();
	}
	public String getTertiaryIssuer()
	{
		return connection.getTertiaryCertificate().getIssuer();
	}
	public void setTertiaryAlias(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setAlias(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiaryThumbprint()
	{
		return connection.getTertiaryCertificate().getThumbprint();
	}
	public boolean isTertiaryExportable()
	{
		return connection.getTertiaryCertificate().isExportable();
	}
	public String getTertiarySerial()
	{
		return connection.getTertiaryCertificate().getSerial();
	}
	public String getTertiaryExtension()
	{
		return connection.getTertiaryCertificate().getExtension();
	}
	public String getTertiaryUsage()
	{
		return connection.getTertiaryCertificate().getUsage();
	}
	public void setTertiaryUsage(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setUsage(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getTertiaryKeyType()
	{
		return connection.getTertiaryCertificate().getKeyType();
	}
	public String getTertiaryCommonName()
	{
		return connection.getTertiaryCertificate().getCommonName();
	}
	public String getTertiaryOrganization()
	{
		return connection.getTertiaryCertificate().getOrganization();
	}
	public byte[] getTertiaryKeyBytes()
	{
		return connection.getTertiaryCertificate().getEncoded();
	}
	/**
	 * Stores a clone of the array as the tertiary certificate's encoded value.
	 */
	public void setTertiaryKeyBytes(byte[] value)
	{
		try
		{
			connection.getTertiaryCertificate().setEncoded(value == null ? null : value.clone());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void setTertiaryKeyBytes(byte[] value, int offset, int length)
	{
		try
		{
			connection.getTertiaryCertificate().setEncoded(StringUtil.copySlice(value, offset, length));
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * A null string throws NullPointerException before the tertiary certificate is touched.
	 */
	public void setTertiaryKeyBytes(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setEncoded(value.getBytes());
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiaryCountry()
	{
		return connection.getTertiaryCertificate().getCountry();
	}
	public void setTertiaryCountry(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setCountry(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getTertiaryStoreType()
	{
		return connection.getTertiaryCertificate().getStoreType();
	}
	public void setTertiaryStoreType(int value)
	{
		try
		{
			connection.getTertiaryCertificate().setStoreType(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Uses the same code-to-name table as the primary and secondary getters, read from the
	 * tertiary certificate.
	 */
	public String getTertiaryStoreTypeName()
	{
		try
		{
			int value = getTertiaryStoreType();
			switch(value)
			{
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
			}
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Accepts the same names in any case and sets the matching code on the tertiary certificate.
	 */
	public void setTertiaryStoreTypeName(String value)
	{
		try
		{
			if(value == null)
				throw new ApiException("The Enum string value can\'t be null.");
			else if(value.equalsIgnoreCase("USER"))
				setTertiaryStoreType(0);
			else if(value.equalsIgnoreCase("MACHINE"))
				setTertiaryStoreType(1);
			else if(value.equalsIgnoreCase("PFXFILE"))
				setTertiaryStoreType(2);
			else if(value.equalsIgnoreCase("PFXBLOB"))
				setTertiaryStoreType(3);
			else if(value.equalsIgnoreCase("JKSFILE"))
				setTertiaryStoreType(4);
			else if(value.equalsIgnoreCase("JKSBLOB"))
				setTertiaryStoreType(5);
			else if(value.equalsIgnoreCase("PEMKEY_FILE"))
				setTertiaryStoreType(6);
			else if(value.equalsIgnoreCase("PEMKEY_BLOB"))
				setTertiaryStoreType(7);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
				setTertiaryStoreType(8);
			else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
				setTertiaryStoreType(9);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
				setTertiaryStoreType(10);
			else if(value.equalsIgnoreCase("P7BFILE"))
				setTertiaryStoreType(11);
			else if(value.equalsIgnoreCase("P7BBLOB"))
				setTertiaryStoreType(12);
			else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
				setTertiaryStoreType(13);
			else if(value.equalsIgnoreCase("PPKFILE"))
				setTertiaryStoreType(14);
			else if(value.equalsIgnoreCase("PPKBLOB"))
				setTertiaryStoreType(15);
			else if(value.equalsIgnoreCase("XMLFILE"))
				setTertiaryStoreType(16);
			else if(value.equalsIgnoreCase("XMLBLOB"))
				setTertiaryStoreType(17);
			else if(value.equalsIgnoreCase("JWKFILE"))
				setTertiaryStoreType(18);
			else if(value.equalsIgnoreCase("JWKBLOB"))
				setTertiaryStoreType(19);
			else if(value.equalsIgnoreCase("SECURITY_KEY"))
				setTertiaryStoreType(20);
			else if(value.equalsIgnoreCase("BCFKSFILE"))
				setTertiaryStoreType(21);
			else if(value.equalsIgnoreCase("BCFKSBLOB"))
				setTertiaryStoreType(22);
			else if(value.equalsIgnoreCase("AUTO"))
				setTertiaryStoreType(99);
			else
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiaryLocality()
	{
		return connection.getTertiaryCertificate().getLocality();
	}
	/**
	 * Sets the store path on the tertiary certificate in place.
	 */
	public void setTertiaryFilePath(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setStorePath(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiaryLabel()
	{
		return connection.getTertiaryCertificate().getLabel();
	}
	public String getTertiaryEmail()
	{
		return connection.getTertiaryCertificate().getSubjectEmail();
	}
	public String getTertiaryPhone()
	{
		return connection.getTertiaryCertificate().getPhone();
	}
	public String getTertiaryWebsite()
	{
		return connection.getTertiaryCertificate().getWebsite();
	}
	public String getTertiaryNotes()
	{
		return connection.getTertiaryCertificate().getNote();
	}
	public void setTertiarySubject(String value)
	{
		try
		{
			connection.getTertiaryCertificate().setSubject(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getTertiaryFlags()
	{
		return connection.getTertiaryCertificate().getFlags();
	}
	public void setTertiaryFlags(int value)
	{
		try
		{
			connection.getTertiaryCertificate().setFlags(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public String getTertiaryDescription()
	{
		return connection.getTertiaryCertificate().getDescription();
	}
	/**
	 * Returns the connection's connect timeout. This is the value that setConnectTimeout writes
	 * and that the constructor sets to 60.
	 */
	public int getBufferSize()
	{
		return connection.getConnectTimeout();
	}
	public void setConnectTimeout(int value)
	{
		try
		{
			connection.setConnectTimeout(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public int getVersion()
	{
		return connection.getVersion();
	}
	/**
	 * Names only the two codes defined at the top of the class. Any other value the connection
	 * returns, for instance 3, ends as ConnectionClosedException.
	 */
	public String getVersionName()
	{
		try
		{
			int value = getVersion();
			switch(value)
			{
				case MllpClient.VERSION_1:
					return "VERSION_1";
				case MllpClient.VERSION_2:
					return "VERSION_2";
			}
			throw new ApiException("The Enum value '" + value + "' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Passes the integer straight to the connection; only setVersionName limits input to the two
	 * constants.
	 */
	public void setVersion(int value)
	{
		try
		{
			connection.setVersion(value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Accepts "VERSION_1" or "VERSION_2" in any letter case and routes through setVersion. Errors
	 * from setVersion are already converted when they reach this catch.
	 */
	public void setVersionName(String value)
	{
		try
		{
			if(value == null)
				throw new ApiException("The Enum string value can\'t be null.");
			else if(value.equalsIgnoreCase("VERSION_1"))
				setVersion(MllpClient.VERSION_1);
			else if(value.equalsIgnoreCase("VERSION_2"))
				setVersion(MllpClient.VERSION_2);
			else
				throw new ApiException("The Enum string value \'" + value + "\' is invalid.");
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Returns the connection's result for the key; an ApiException from the lookup becomes
	 * ConnectionClosedException.
	 */
	public String getConfigValue(String key)
	{
		try
		{
			return connection.config(key);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Passes the key and integer to connection.connect unchanged.
	 */
	public void setConfigValue(String key, int value)
	{
		try
		{
			connection.connect(key, value);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Sets the connected state to true, the same call setBlocking(true) makes.
	 */
	public void open()
	{
		try
		{
			connection.setConnected(true);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Calls the connection's close method rather than setting the connected state to false.
	 */
	public void close()
	{
		try
		{
			connection.close();
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	public void reset()
	{
		try
		{
			connection.reset();
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Asks the connection to flush its output. The writer's flush is reached separately, when the
	 * connection calls flushPacket.
	 */
	public void flush()
	{
		try
		{
			connection.flushOutput();
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Triggers the connection's send; any data, file or stream set earlier is configured on the
	 * connection, not here.
	 */
	public void sendData()
	{
		try
		{
			connection.sendData();
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	/**
	 * Hands over the stream object itself; unlike the byte-array setters, nothing is copied.
	 */
	public void setInputStream(InputStream stream)
	{
		try
		{
			connection.setInputStream(stream);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	/**
	 * The output stream is passed to the connection as is.
	 */
	public void setOutputStream(OutputStream stream)
	{
		try
		{
			connection.setOutputStream(stream);
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	
	/**
	 * dispose is the only member that tolerates a null connection. An ApiException from the
	 * connection's dispose still becomes ConnectionClosedException.
	 */
	public void dispose()
	{
		try
		{
			if(connection != null)
				connection.dispose();
		}
		catch(ApiException ex)
		{
			throw new ConnectionClosedException(ex);
		}
	}
	

	/* --- MllpConnectionListener members --- */
	
	@Override
	public void writeBoolean(boolean value)
	{
		// Every MllpConnectionListener method follows the same pattern: it forwards to the writer when one is
		// set, and does nothing otherwise.
		if(writer != null)
			writer.writeBoolean(value);
	}
		
	/**
	 * Forwards the array itself; no clone is made on this outbound path, unlike on the inbound
	 * setters.
	 */
	@Override
	public void writeBooleans(boolean[] values)
	{
		if(writer != null)
			writer.writeBooleans(values);
	}
		
	/**
	 * The tag and string reach the writer unchanged.
	 */
	@Override
	public void writeTaggedString(int tag, String value)
	{
		if(writer != null)
			writer.writeTaggedString(tag, value);
	}
		
	/**
	 * All three arguments are forwarded in their original order.
	 */
	@Override
	public void writeStringIntString(String value1, int value2, String value3)
	{
		if(writer != null)
			writer.writeStringIntString(value1, value2, value3);
	}
		
	@Override
	public void writeIntString(int value1, String value2)
	{
		if(writer != null)
			writer.writeIntString(value1, value2);
	}
		
	/**
	 * Maps the connection's flushPacket onto writer.flush.
	 */
	@Override
	public void flushPacket()
	{
		if(writer != null)
			writer.flush();
	}
		
	/**
	 * The code and value pass to the writer as received.
	 */
	@Override
	public void writeCodedString(int code, String value)
	{
		if(writer != null)
			writer.writeCodedString(code, value);
	}
		
	/**
	 * Command and both strings go to writeTriple unchanged.
	 */
	@Override
	public void writeTriple(int command, String value1, String value2)
	{
		if(writer != null)
			writer.writeTriple(command, value1, value2);
	}
		
	/**
	 * All five arguments are forwarded in order, with the byte and boolean arrays passed by
	 * reference.
	 */
	@Override
	public void writeBinaryRecord(byte[] data, String value1, String value2, String value3, boolean[] values)
	{
		if(writer != null)
			writer.writeBinaryRecord(data, value1, value2, value3, values);
	}
		
	/**
	 * The string goes to the writer as received, null included.
	 */
	@Override
	public void writeString(String value)
	{
		if(writer != null)
			writer.writeString(value);
	}
		
	/**
	 * Maps the connection's resetPacket onto writer.reset.
	 */
	@Override
	public void resetPacket()
	{
		if(writer != null)
			writer.reset();
	}
		
	/**
	 * The long count and the data array reach the writer unchanged.
	 */
	@Override
	public void writeLongBytes(long count, byte[] data)
	{
		if(writer != null)
			writer.writeLongBytes(count, data);
	}
	
}
