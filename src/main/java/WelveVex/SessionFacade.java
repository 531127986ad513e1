/*
 * Wraps one SessionCore behind a flat set of properties and methods for an SSH file session. The
 * constructor writes defaults into the core. Plain settings, file attributes, proxy fields, the
 * trusted host key and the client certificate are then read and written through the core or the
 * objects it returns. Each checked ComponentException the core raises is rethrown as the unchecked
 * ComponentRuntimeException. Integer codes for file type, proxy type, store type and auth mode are
 * mapped to and from fixed names. The core is handed this facade, which as a SessionEventSink
 * passes each put call on to the current SessionListener.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every public operation goes through the single SessionCore held in session. The facade keeps no
 * state of its own beyond that reference and the listener. Only ComponentException is caught; any
 * other exception from the core reaches the caller unchanged.
 */
public class SessionFacade implements SessionEventSink
{
	/**
	 * MODE_0 to MODE_6 are just the integers 0 to 6, used as case labels in all four code-to-name
	 * tables below. Their meaning depends on the table: MODE_2 is DIRECTORY for file types, SOCKS4
	 * for proxies, PFXFILE for stores and PASSWORD for auth modes. Changing one constant therefore
	 * shifts all four mappings at once.
	 */
	public static final int MODE_0                      = 0;
	public static final int MODE_1                      = 1;
	public static final int MODE_2                      = 2;
	public static final int MODE_3                      = 3;
	public static final int MODE_4                      = 4;
	public static final int MODE_5                      = 5;
	public static final int MODE_6                      = 6;


	/**
	 * Set once in the constructor and not replaced anywhere in this class. Every accessor
	 * dereferences it with no null check; dispose is the only method that tests it.
	 */
	private SessionCore session = null;
	/**
	 * May be null. Each put method checks it before forwarding, so events raised while no listener
	 * is set are dropped.
	 */
	private SessionListener listener = null;

	/**
	 * Builds a facade that has no listener and is its own owner.
	 */
	public SessionFacade()
	{
		this(null);
	}

	/**
	 * Passes a null owner, which the three-argument constructor replaces with the facade itself.
	 */
	public SessionFacade(SessionListener handler)
	{
		this(handler, null);
	}

	/**
	 * The defaults go through the core's own setters, so they meet the same checks as later calls
	 * from the facade's setters.
	 */
	public SessionFacade(SessionListener handler, Object owner)
	{

		this.listener = handler;
		// Apply the default settings while the core is flagged as initializing.
		try
		{
			// The first argument is the facade, which implements the SessionEventSink whose put
			// methods appear at the end of this class. The owner is the caller's object, or the
			// facade when that is null.
			this.session = new SessionCore(this, ((owner != null) ? owner : this));
			this.session.initializing = true;
			this.session.setIdle(false);
			this.session.setLocalFile("");
			this.session.setLocalPort(0);
			this.session.setOverwrite(false);
			this.session.setRemoteFile("");
			this.session.setRemotePath("");
			// Code 2 is reported as PASSWORD by getSshAuthModeName.
			this.session.setSshAuthMode(2);
			// The algorithm lists are comma-separated strings handed to the core unchanged; the
			// facade neither splits nor checks them. Later values set through
			// setSshCompressionAlgorithms and setSshEncryptionAlgorithms replace these defaults
			// the same way.
			this.session.setSshCompressionAlgorithms("none,zlib");
			this.session.setSshEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,aes256-cbc,aes192-cbc,aes128-cbc,3des-ctr,3des-cbc,blowfish-cbc,arcfour256,arcfour128,arcfour,cast128-cbc,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
			this.session.setSshHost("");
			this.session.setSshPassword("");
			// Port 22 and a timeout of 60 are passed as plain numbers; the facade attaches no unit
			// to the timeout.
			this.session.setSshPort(22);
			this.session.setSshUser("");
			this.session.setStartByte(0L);
			this.session.setTimeout(60);
		}
		catch (ComponentException e)
		{
		};
		// This line sits outside the try block. A ComponentException from any of the default
		// setters therefore still leaves the flag cleared once construction finishes.
		this.session.initializing = false;
	}

	/**
	 * The new handler takes effect from the next put call. Passing null silences every event from
	 * then on.
	 */
	public void setListener(SessionListener handler)
	{
		this.listener = handler;
	}


	public boolean isConnected()
	{
		return this.session.isConnected();
	}


	/**
	 * The core decides what true and false do. A ComponentException raised during that is rethrown
	 * wrapped in ComponentRuntimeException.
	 */
	public void setConnected(boolean b)
	{
		try
		{
			this.session.setConnected(b);
		}
		catch (ComponentException e)
		{
			// This is the wrapping pattern repeated throughout the class. Callers of the facade
			// need no throws clause, but to reach the original ComponentException they must unwrap
			// the runtime exception.
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Valid index arguments for the entry accessors below run from 0 to this count minus one.
	 */
	public int getDirectoryEntryCount()
	{
		return this.session.getDirectoryEntries().size();
	}

	public String getDirectoryEntryText(int index)
	{
		// Each accessor fetches the entry list again and casts the element at index to
		// DirectoryEntry. If the list changes between calls, for example after another
		// listDirectory, the same index can name a different entry.
		return ((DirectoryEntry)this.session.getDirectoryEntries().elementAt(index)).getEntryText();
	}

	public String getDirectoryEntryFileName(int index)
	{
		return ((DirectoryEntry)this.session.getDirectoryEntries().elementAt(index)).getFileName();
	}

	public long getDirectoryEntryFileSize(int index)
	{
		return ((DirectoryEntry)this.session.getDirectoryEntries().elementAt(index)).getFileSize();
	}

	public String getDirectoryEntryFileTime(int index)
	{
		return ((DirectoryEntry)this.session.getDirectoryEntries().elementAt(index)).getFileTime();
	}

	public boolean isDirectoryEntryDirectory(int index)
	{
		return ((DirectoryEntry)this.session.getDirectoryEntries().elementAt(index)).isDirectory();
	}

	public boolean isDirectoryEntrySymlink(int index)
	{
		return ((DirectoryEntry)this.session.getDirectoryEntries().elementAt(index)).isSymlink();
	}


	/**
	 * Stores null as the attributes object. Every file getter and setter below calls methods on
	 * whatever getFileAttributes() returns, with no null check of its own.
	 */
	public void clearFileAttributes()
	{
		try
		{
			this.session.setFileAttributes((FileAttributes)null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public long getFileAccessTime()
	{
		return this.session.getFileAttributes().getAccessTime();
	}


	/**
	 * The attribute setters change the object held by the core in place rather than replacing it.
	 * Any ComponentException they raise comes back wrapped.
	 */
	public void setFileAccessTime(long value)
	{
		try
		{
			this.session.getFileAttributes().setAccessTime(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getFileAccessTimeNanos()
	{
		return this.session.getFileAttributes().getAccessTimeNanos();
	}


	public void setFileAccessTimeNanos(int value)
	{
		try
		{
			this.session.getFileAttributes().setAccessTimeNanos(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getFileAcl()
	{
		return this.session.getFileAttributes().getAcl();
	}


	public void setFileAcl(String value)
	{
		try
		{
			this.session.getFileAttributes().setAcl(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public long getFileAllocationSize()
	{
		return this.session.getFileAttributes().getAllocationSize();
	}


	public int getFileAttributeBits()
	{
		return this.session.getFileAttributes().getAttributeBits();
	}


	public int getFileAttributeBitsValid()
	{
		return this.session.getFileAttributes().getAttributeBitsValid();
	}


	/**
	 * Reads the change time. setFileCreationTime writes that same change time, while the
	 * nanosecond pair below uses the creation-time nanos instead.
	 */
	public long getFileCreationTime()
	{
		return this.session.getFileAttributes().getChangeTime();
	}


	public void setFileCreationTime(long value)
	{
		try
		{
			this.session.getFileAttributes().setChangeTime(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getFileCreationTimeNanos()
	{
		return this.session.getFileAttributes().getCreationTimeNanos();
	}


	public void setFileCreationTimeNanos(int value)
	{
		try
		{
			this.session.getFileAttributes().setCreationTimeNanos(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Returns the raw code. getFileTypeName turns it into text, and isFileDirectory and
	 * isFileSymlink compare it with 2 and 3.
	 */
	public int getFileType()
	{
		return this.session.getFileAttributes().getType();
	}


	/*
	 * Type of the file.
	 */
	public String getFileTypeName()
	{
		// Codes 1 to 9 have names; for example 3 gives SYM_LINK. Code 0 and every other value hit
		// the default branch, and its ComponentException is caught just below, so an unknown type
		// reaches the caller as a ComponentRuntimeException.
		try
		{
			int res = this.getFileType();
			switch (res)
			{
				case MODE_1:
					return "REGULAR";
				case MODE_2:
					return "DIRECTORY";
				case MODE_3:
					return "SYM_LINK";
				case MODE_4:
					return "SPECIAL";
				case MODE_5:
					return "UNKNOWN";
				case MODE_6:
					return "SOCKET";
				case 7:
					return "CHAR_DEVICE";
				case 8:
					return "BLOCK_DEVICE";
				case 9:
					return "FIFO";
				default:
					throw new ComponentException("The Enum value '" + res + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getFileFlags()
	{
		return this.session.getFileAttributes().getFlags();
	}


	public void setFileFlags(int value)
	{
		try
		{
			this.session.getFileAttributes().setFlags(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * The group id here is the group name field: the getter and the setter both use getGroupName
	 * and setGroupName.
	 */
	public String getFileGroupId()
	{
		return this.session.getFileAttributes().getGroupName();
	}


	public void setFileGroupId(String value)
	{
		try
		{
			this.session.getFileAttributes().setGroupName(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Code 2 is the one getFileTypeName reports as DIRECTORY.
	 */
	public boolean isFileDirectory()
	{
		return (this.session.getFileAttributes().getType() == 2);
	}


	/**
	 * Code 3 is the one getFileTypeName reports as SYM_LINK.
	 */
	public boolean isFileSymlink()
	{
		return (this.session.getFileAttributes().getType() == 3);
	}


	public int getFileLinkCount()
	{
		return this.session.getFileAttributes().getLinkCount();
	}


	public String getFileMimeType()
	{
		return this.session.getFileAttributes().getMimeType();
	}


	public void setFileMimeType(String value)
	{
		try
		{
			this.session.getFileAttributes().setMimeType(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public long getFileModifiedTime()
	{
		return this.session.getFileAttributes().getModifiedTime();
	}


	public void setFileModifiedTime(long value)
	{
		try
		{
			this.session.getFileAttributes().setModifiedTime(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getFileModifiedTimeNanos()
	{
		return this.session.getFileAttributes().getModifiedTimeNanos();
	}

	public void setFileModifiedTimeNanos(int value)
	{
		try
		{
			this.session.getFileAttributes().setModifiedTimeNanos(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Like the group id, the owner id is the user name field of the attributes object.
	 */
	public String getFileOwnerId()
	{
		return this.session.getFileAttributes().getUserName();
	}

	public void setFileOwnerId(String value)
	{
		try
		{
			this.session.getFileAttributes().setUserName(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Returns the full mode value with no masking, unlike getFilePermissionsOctal.
	 */
	public int getFilePermissions()
	{
		return this.session.getFileAttributes().getMode();
	}

	public void setFilePermissions(int value)
	{
		try
		{
			this.session.getFileAttributes().setMode(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getFilePermissionsOctal()
	{
		// Masking with 07777 keeps the low twelve bits, which are the permission bits plus setuid,
		// setgid and sticky. The result is then formatted in base 8. A mode of 0100644 (33188)
		// gives "644", and 04755 gives "4755".
		return Integer.toOctalString(this.session.getFileAttributes().getMode() & 07777);
	}


	public void setFilePermissionsOctal(String value)
	{
		try
		{
			// The text is parsed as base 8, so "755" becomes 493, and only that number is passed
			// to setMode. A null or non-octal string makes parseInt throw NumberFormatException,
			// which is not a ComponentException and so reaches the caller unwrapped.
			this.session.getFileAttributes().setMode(Integer.parseInt(value, 8));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public long getFileSize()
	{
		return this.session.getFileAttributes().getSize();
	}


	public int getFileTextHint()
	{
		return this.session.getFileAttributes().getTextHint();
	}


	public String getFileUntranslatedName()
	{
		return this.session.getFileAttributes().getUntranslatedName();
	}


	public boolean fileExists()
	{
		return this.session.fileExists();
	}


	public void clearProxy()
	{
		try
		{
			// clearProxy stores null, while resetProxy stores a fresh FirewallSettings. Only the
			// second leaves an object for the proxy getters and setters to work on.
			this.session.setProxy((FirewallSettings)null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Stores a FirewallSettings built with no arguments. Values set on the previous proxy object
	 * are not carried over by this method.
	 */
	public void resetProxy()
	{
		try
		{
			this.session.setProxy(new FirewallSettings());
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Like the other proxy accessors, this calls methods directly on the object from getProxy().
	 */
	public boolean isProxyAutoDetect()
	{
		return this.session.getProxy().isAutoDetect();
	}


	public void setProxyAutoDetect(boolean value)
	{
		try
		{
			this.session.getProxy().setAutoDetect(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/*
	 * The type of the proxy.
	 */
	public int getProxyType()
	{
		return this.session.getProxy().getType();
	}


	/*
	 * The type of the proxy.
	 */
	public String getProxyTypeName()
	{
		// Only codes 0 to 3 and 10 have names, and 10 is SOCKS4A. The codes are not contiguous, so
		// 4 to 9 fall to the default branch and surface as a ComponentRuntimeException.
		try
		{
			int res = this.getProxyType();
			switch (res)
			{
				case MODE_0:
					return "NONE";
				case MODE_1:
					return "TUNNEL";
				case MODE_2:
					return "SOCKS4";
				case MODE_3:
					return "SOCKS5";
				case 10:
					return "SOCKS4A";
				default:
					throw new ComponentException("The Enum value '" + res + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/*
	 * The type of the proxy.
	 */
	public void setProxyType(int value)
	{
		try
		{
			// The int goes to the proxy object as given. This method does not check it against the
			// five codes that getProxyTypeName recognizes.
			this.session.getProxy().setType(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/*
	 * The type of the proxy.
	 */
	public void setProxyTypeName(String value)
	{
		// Names are matched without regard to case, so "socks4a" selects 10. A null or unknown
		// name raises a ComponentException, which the catch at the end wraps.
		try
		{
			if (value == null)
			{
				throw new ComponentException("The Enum string value can't be null.");
			}

			if (value.equalsIgnoreCase("NONE"))
			{
				this.setProxyType(MODE_0);
			}
			else if (value.equalsIgnoreCase("TUNNEL"))
			{
				this.setProxyType(MODE_1);
			}
			else if (value.equalsIgnoreCase("SOCKS4"))
			{
				this.setProxyType(MODE_2);
			}
			else if (value.equalsIgnoreCase("SOCKS5"))
			{
				this.setProxyType(MODE_3);
			}
			else if (value.equalsIgnoreCase("SOCKS4A"))
			{
				this.setProxyType(10);
			}
			else
			{
				throw new ComponentException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getProxyHost()
	{
		return this.session.getProxy().getHost();
	}


	public void setProxyHost(String value)
	{
		try
		{
			this.session.getProxy().setHost(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * The proxy password is stored and returned as a plain String, with no conversion in the
	 * facade.
	 */
	public String getProxyPassword()
	{
		return this.session.getProxy().getPassword();
	}


	public void setProxyPassword(String value)
	{
		try
		{
			this.session.getProxy().setPassword(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getProxyPort()
	{
		return this.session.getProxy().getPort();
	}


	public void setProxyPort(int value)
	{
		try
		{
			this.session.getProxy().setPort(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getProxyUser()
	{
		return this.session.getProxy().getUser();
	}


	public void setProxyUser(String value)
	{
		try
		{
			this.session.getProxy().setUser(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * The constructor sets idle to false through setIdle on the core; the facade offers no setter
	 * of its own for it.
	 */
	public boolean isIdle()
	{
		return this.session.isIdle();
	}


	public String getLocalFile()
	{
		return this.session.getLocalFile();
	}


	public void setLocalFile(String value)
	{
		try
		{
			this.session.setLocalFile(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Unlike local file and local port, the local host gets no default in the constructor, so its
	 * starting value comes from the core.
	 */
	public String getLocalHost()
	{
		return this.session.getLocalHost();
	}


	public void setLocalHost(String value)
	{
		try
		{
			this.session.setLocalHost(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getLocalPort()
	{
		return this.session.getLocalPort();
	}


	public void setLocalPort(int value)
	{
		try
		{
			this.session.setLocalPort(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	/**
	 * Defaults to false through the constructor.
	 */
	public boolean isOverwrite()
	{
		return this.session.isOverwrite();
	}


	public void setOverwrite(boolean value)
	{
		try
		{
			this.session.setOverwrite(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getRemoteFile()
	{
		return this.session.getRemoteFile();
	}


	public void setRemoteFile(String value)
	{
		try
		{
			this.session.setRemoteFile(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getRemotePath()
	{
		return this.session.getRemotePath();
	}


	public void setRemotePath(String value)
	{
		try
		{
			this.session.setRemotePath(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void clearTrustedHostKey()
	{
		try
		{
			// Stores null. The trusted host key accessors below call methods on
			// getTrustedHostKey() with no null check, so use resetTrustedHostKey or a
			// setTrustedHostKeyFrom method before them.
			this.session.setTrustedHostKey((CertificateInfo)null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void resetTrustedHostKey()
	{
		try
		{
			// Stores a CertificateInfo built with no arguments, which the field setters below can
			// then fill in.
			this.session.setTrustedHostKey(new CertificateInfo());
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromString(String value)
	{
		try
		{
			// Builds the key from one string; how that string is interpreted is left to
			// CertificateInfo.
			this.session.setTrustedHostKey(new CertificateInfo(value));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromBytes(byte[] data)
	{
		try
		{
			// The array is cloned before construction, so later changes to the caller's array do
			// not reach the stored key. A null array passes through as null.
			this.session.setTrustedHostKey(new CertificateInfo((data != null) ? data.clone() : null));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromStore(int codeType, String codePath, String codePassword, String keyId)
	{
		try
		{
			// Passes codeType, codePath, codePassword and keyId straight to the matching
			// four-argument CertificateInfo constructor.
			this.session.setTrustedHostKey(new CertificateInfo(codeType, codePath, codePassword, keyId));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromStoreWithConfig(int data, String codePath, String codePassword, String codeType, String keyId)
	{
		try
		{
			// The int parameter is named data here but takes the same first position as codeType
			// in the other store forms. The five strings and ints go to the five-argument
			// constructor.
			this.session.setTrustedHostKey(new CertificateInfo(data, codePath, codePassword, codeType, keyId));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromStoreWithData(int codeType, String codePath, String codePassword, byte[] keyData)
	{
		try
		{
			// Only the byte array argument is cloned; the String arguments are immutable and are
			// passed as they are.
			this.session.setTrustedHostKey(new CertificateInfo(codeType, codePath, codePassword, (keyData != null) ? keyData.clone() : null));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromStoreBlob(int codeType, byte[] codePath, String codePassword, String keyId)
	{
		try
		{
			// In the blob forms codePath is a byte array, and it is cloned like every other array
			// argument.
			this.session.setTrustedHostKey(new CertificateInfo(codeType, (codePath != null) ? codePath.clone() : null, codePassword, keyId));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromStoreBlobWithConfig(int codeType, byte[] codePath, String codePassword, String keyId, String keyData)
	{
		try
		{
			this.session.setTrustedHostKey(new CertificateInfo(codeType, (codePath != null) ? codePath.clone() : null, codePassword, keyId, keyData));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyFromStoreBlobWithData(int codeType, byte[] codePath, String codePassword, byte[] keyData)
	{
		try
		{
			this.session.setTrustedHostKey(new CertificateInfo(codeType, (codePath != null) ? codePath.clone() : null, codePassword,
					(keyData != null) ? keyData.clone() : null));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeyEffectiveDate()
	{
		return this.session.getTrustedHostKey().getNotBefore();
	}


	public byte[] getTrustedHostKeyEncoded()
	{
		return this.session.getTrustedHostKey().getEncoded();
	}


	public void setTrustedHostKeyEncoded(byte[] value)
	{
		try
		{
			// Replaces the encoded bytes of the current key object in place, instead of building a
			// new CertificateInfo the way the setTrustedHostKeyFrom methods do.
			this.session.getTrustedHostKey().setEncoded((value != null) ? value.clone() : null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyEncodedRange(byte[] value, int intLenOtherPrivateKey, int intePrivateKeyLength)
	{
		try
		{
			// Stores the slice of value given by the offset and length arguments. Whether the
			// range is checked depends on StringUtil.copySlice.
			this.session.getTrustedHostKey().setEncoded(StringUtil.copySlice(value, intLenOtherPrivateKey, intePrivateKeyLength));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyEncodedString(String value)
	{
		try
		{
			// String.getBytes() uses the platform default charset, so non-ASCII text can give
			// different bytes on different systems. A null value throws NullPointerException,
			// which is not a ComponentException and is not wrapped.
			this.session.getTrustedHostKey().setEncoded(value.getBytes());
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeyExpirationDate()
	{
		return this.session.getTrustedHostKey().getNotAfter();
	}


	public String getTrustedHostKeyExtendedKeyUsage()
	{
		return this.session.getTrustedHostKey().getEnhancedUsage();
	}


	public void setTrustedHostKeyExtendedKeyUsage(String value)
	{
		try
		{
			this.session.getTrustedHostKey().setEnhancedUsage(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeyFingerprint()
	{
		// getFingerprint is a separate getter. The FingerprintSha1 and ThumbprintSha1 accessors
		// both read getThumbprint, so those two always return the same value.
		return this.session.getTrustedHostKey().getFingerprint();
	}


	public String getTrustedHostKeyFingerprintSha1()
	{
		return this.session.getTrustedHostKey().getThumbprint();
	}


	public String getTrustedHostKeyIssuer()
	{
		return this.session.getTrustedHostKey().getIssuer();
	}


	public void setTrustedHostKeyIssuer(String value)
	{
		try
		{
			this.session.getTrustedHostKey().setIssuerName(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeyPrivateKey()
	{
		// Falls back to an empty array when no private key bytes are present, so the encoder never
		// receives null. getPrivateKeyBytes is called twice: once for the test and once for the
		// value.
		return StringUtil.encodeBase64(this.session.getTrustedHostKey().getPrivateKeyBytes() == null ? new byte[0] : this.session.getTrustedHostKey().getPrivateKeyBytes(), false);
	}


	public boolean isTrustedHostKeyPrivateKeyAvailable()
	{
		return this.session.getTrustedHostKey().hasPrivateKey();
	}


	public String getTrustedHostKeyPrivateKeyContainer()
	{
		return this.session.getTrustedHostKey().getContainer();
	}


	public String getTrustedHostKeyPublicKey()
	{
		return this.session.getTrustedHostKey().getPublicKeyInfo();
	}


	public String getTrustedHostKeyPublicKeyAlgorithm()
	{
		return this.session.getTrustedHostKey().getPublicKeyAlgorithm();
	}


	public void setTrustedHostKeyPublicKeyAlgorithm(String value)
	{
		try
		{
			this.session.getTrustedHostKey().setAlgorithm(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getTrustedHostKeyPublicKeyLength()
	{
		return this.session.getTrustedHostKey().getKeySize();
	}


	public String getTrustedHostKeySerialNumber()
	{
		return this.session.getTrustedHostKey().getSerialNumber();
	}


	public String getTrustedHostKeySignatureAlgorithm()
	{
		return this.session.getTrustedHostKey().getSignature();
	}


	public byte[] getTrustedHostKeyStore()
	{
		return this.session.getTrustedHostKey().getStore();
	}


	public void setTrustedHostKeyStore(byte[] value)
	{
		try
		{
			this.session.getTrustedHostKey().setStore((value != null) ? value.clone() : null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyStoreRange(byte[] value, int intLenOtherPublicKey, int intPublicKeySize)
	{
		try
		{
			// Uses the same slicing through StringUtil.copySlice as the encoded-range setter, but
			// applies it to the store bytes.
			this.session.getTrustedHostKey().setStore(StringUtil.copySlice(value, intLenOtherPublicKey, intPublicKeySize));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyStoreString(String value)
	{
		try
		{
			// Uses the same default-charset conversion, with the same behavior on null, as
			// setTrustedHostKeyEncodedString.
			this.session.getTrustedHostKey().setStore(value.getBytes());
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeyStorePassword()
	{
		return this.session.getTrustedHostKey().getStorePassword();
	}


	public void setTrustedHostKeyStorePassword(String value)
	{
		try
		{
			this.session.getTrustedHostKey().setStorePassword(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getTrustedHostKeyStoreType()
	{
		return this.session.getTrustedHostKey().getStoreType();
	}


	public String getTrustedHostKeyStoreTypeName()
	{
		try
		{
			int res = this.getTrustedHostKeyStoreType();
			// Codes 0 to 22 map in order from USER to BCFKSBLOB, and 99 is AUTO. Codes 23 to 98
			// and any other value fall to the default branch. getClientCertStoreTypeName repeats
			// this table, so both must be changed together when a code is added.
			switch (res)
			{
				case MODE_0:
					return "USER";
				case MODE_1:
					return "MACHINE";
				case MODE_2:
					return "PFXFILE";
				case MODE_3:
					return "PFXBLOB";
				case MODE_4:
					return "JKSFILE";
				case MODE_5:
					return "JKSBLOB";
				case MODE_6:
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
					throw new ComponentException("The Enum value '" + res + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyStoreType(int value)
	{
		try
		{
			this.session.getTrustedHostKey().setStoreType(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setTrustedHostKeyStoreTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new ComponentException("The Enum string value can't be null.");
			}

			// Checks the same 24 names as the getter, ignoring case: "pemkey_file" stores 6 and
			// "auto" stores 99. A null or unmatched name raises a ComponentException, which the
			// catch below wraps.
			if (value.equalsIgnoreCase("USER"))
			{
				this.setTrustedHostKeyStoreType(MODE_0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				this.setTrustedHostKeyStoreType(MODE_1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				this.setTrustedHostKeyStoreType(MODE_2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				this.setTrustedHostKeyStoreType(MODE_3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				this.setTrustedHostKeyStoreType(MODE_4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				this.setTrustedHostKeyStoreType(MODE_5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				this.setTrustedHostKeyStoreType(MODE_6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				this.setTrustedHostKeyStoreType(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				this.setTrustedHostKeyStoreType(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				this.setTrustedHostKeyStoreType(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				this.setTrustedHostKeyStoreType(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				this.setTrustedHostKeyStoreType(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				this.setTrustedHostKeyStoreType(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				this.setTrustedHostKeyStoreType(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				this.setTrustedHostKeyStoreType(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				this.setTrustedHostKeyStoreType(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				this.setTrustedHostKeyStoreType(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				this.setTrustedHostKeyStoreType(17);
			}
			else if (value.equalsIgnoreCase("JWKFILE"))
			{
				this.setTrustedHostKeyStoreType(18);
			}
			else if (value.equalsIgnoreCase("JWKBLOB"))
			{
				this.setTrustedHostKeyStoreType(19);
			}
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
			{
				this.setTrustedHostKeyStoreType(20);
			}
			else if (value.equalsIgnoreCase("BCFKSFILE"))
			{
				this.setTrustedHostKeyStoreType(21);
			}
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
			{
				this.setTrustedHostKeyStoreType(22);
			}
			else if (value.equalsIgnoreCase("AUTO"))
			{
				this.setTrustedHostKeyStoreType(99);
			}
			else
			{
				throw new ComponentException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeySubject()
	{
		return this.session.getTrustedHostKey().getSubject();
	}


	public void setTrustedHostKeySubject(String value)
	{
		try
		{
			this.session.getTrustedHostKey().setSubject(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeySubjectAltNames()
	{
		return this.session.getTrustedHostKey().getSubjectAltNames();
	}


	public String getTrustedHostKeyThumbprintMd5()
	{
		return this.session.getTrustedHostKey().getMd5();
	}


	public String getTrustedHostKeyThumbprintSha1()
	{
		return this.session.getTrustedHostKey().getThumbprint();
	}


	public String getTrustedHostKeyThumbprintSha256()
	{
		return this.session.getTrustedHostKey().getThumbprintSha256();
	}


	public String getTrustedHostKeyUsage()
	{
		return this.session.getTrustedHostKey().getUsage();
	}


	public void setTrustedHostKeyUsage(String value)
	{
		try
		{
			this.session.getTrustedHostKey().setUsage(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getTrustedHostKeyUsageFlags()
	{
		return this.session.getTrustedHostKey().getKeyUsageFlags();
	}


	public void setTrustedHostKeyUsageFlags(int value)
	{
		try
		{
			// Writes through setFlags, while getTrustedHostKeyUsageFlags reads getKeyUsageFlags.
			this.session.getTrustedHostKey().setFlags(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getTrustedHostKeyVersion()
	{
		// Turns the version value into text with String.valueOf, so the caller always gets a
		// String.
		return String.valueOf(this.session.getTrustedHostKey().getVersion());
	}


	public int getSshAuthMode()
	{
		return this.session.getSshAuthMode();
	}


	public String getSshAuthModeName()
	{
		try
		{
			int res = this.getSshAuthMode();
			// Codes 0 to 6 have names. CUSTOM is written as the literal 6, which equals MODE_6.
			// The constructor default of 2 comes out as PASSWORD.
			switch (res)
			{
				case MODE_0:
					return "NONE";
				case MODE_1:
					return "MULTI_FACTOR";
				case MODE_2:
					return "PASSWORD";
				case MODE_3:
					return "PUBLIC_KEY";
				case MODE_4:
					return "KEYBOARD_INTERACTIVE";
				case MODE_5:
					return "GSSAPIWITH_MIC";
				case 6:
					return "CUSTOM";
				default:
					throw new ComponentException("The Enum value '" + res + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setSshAuthMode(int value)
	{
		try
		{
			this.session.setSshAuthMode(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setSshAuthModeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new ComponentException("The Enum string value can't be null.");
			}

			// Case-insensitive like the other name setters; for example "keyboard_interactive"
			// stores 4.
			if (value.equalsIgnoreCase("NONE"))
			{
				this.setSshAuthMode(MODE_0);
			}
			else if (value.equalsIgnoreCase("MULTI_FACTOR"))
			{
				this.setSshAuthMode(MODE_1);
			}
			else if (value.equalsIgnoreCase("PASSWORD"))
			{
				this.setSshAuthMode(MODE_2);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY"))
			{
				this.setSshAuthMode(MODE_3);
			}
			else if (value.equalsIgnoreCase("KEYBOARD_INTERACTIVE"))
			{
				this.setSshAuthMode(MODE_4);
			}
			else if (value.equalsIgnoreCase("GSSAPIWITH_MIC"))
			{
				this.setSshAuthMode(MODE_5);
			}
			else if (value.equalsIgnoreCase("CUSTOM"))
			{
				this.setSshAuthMode(6);
			}
			else
			{
				throw new ComponentException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void clearClientCertificate()
	{
		try
		{
			// Mirrors clearTrustedHostKey for the client certificate. After this call the
			// getClientCert accessors have only what getClientCertificate() returns to work on,
			// with no null check.
			this.session.setClientCertificate((CertificateInfo)null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void resetClientCertificate()
	{
		try
		{
			// Stores a CertificateInfo built with no arguments, ready for the client certificate
			// field setters.
			this.session.setClientCertificate(new CertificateInfo());
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromString(String value)
	{
		try
		{
			this.session.setClientCertificate(new CertificateInfo(value));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromBytes(byte[] value)
	{
		try
		{
			// The cloned copy means later changes to the caller's array do not reach the stored
			// certificate.
			this.session.setClientCertificate(new CertificateInfo((value != null) ? value.clone() : null));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromStore(int data, String codePath, String codePassword, String codeType)
	{
		try
		{
			// The client certificate store forms use the same argument order as the trusted host
			// key forms. Here the first int is named data and the fourth string codeType.
			this.session.setClientCertificate(new CertificateInfo(data, codePath, codePassword, codeType));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromStoreWithConfig(int data, String codePath, String codePassword, String codeType, String keyId)
	{
		try
		{
			this.session.setClientCertificate(new CertificateInfo(data, codePath, codePassword, codeType, keyId));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromStoreWithData(int data, String codePath, String codePassword, byte[] keyData)
	{
		try
		{
			this.session.setClientCertificate(new CertificateInfo(data, codePath, codePassword, (keyData != null) ? keyData.clone() : null));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromStoreBlob(int data, byte[] codePath, String codePassword, String codeType)
	{
		try
		{
			this.session.setClientCertificate(new CertificateInfo(data, (codePath != null) ? codePath.clone() : null, codePassword, codeType));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromStoreBlobWithConfig(int data, byte[] codePath, String codePassword, String codeType, String keyId)
	{
		try
		{
			this.session.setClientCertificate(new CertificateInfo(data, (codePath != null) ? codePath.clone() : null, codePassword, codeType, keyId));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertificateFromStoreBlobWithData(int data, byte[] codePath, String codePassword, byte[] keyData)
	{
		try
		{
			this.session.setClientCertificate(new CertificateInfo(data, (codePath != null) ? codePath.clone() : null, codePassword,
					(keyData != null) ? keyData.clone() : null));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertEffectiveDate()
	{
		return this.session.getClientCertificate().getNotBefore();
	}


	public byte[] getClientCertEncoded()
	{
		return this.session.getClientCertificate().getEncoded();
	}


	public void setClientCertEncoded(byte[] value)
	{
		try
		{
			// Edits the encoded bytes of the existing client certificate object instead of
			// replacing the object.
			this.session.getClientCertificate().setEncoded((value != null) ? value.clone() : null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertEncodedRange(byte[] value, int intLenOtherPrivateKey, int intePrivateKeyLength)
	{
		try
		{
			// Slices value by offset and length through StringUtil.copySlice before storing it as the
			// encoded certificate.
			this.session.getClientCertificate().setEncoded(StringUtil.copySlice(value, intLenOtherPrivateKey, intePrivateKeyLength));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertEncodedString(String value)
	{
		try
		{
			// Uses the same default-charset conversion as the trusted host key string setters; a
			// null value is not wrapped.
			this.session.getClientCertificate().setEncoded(value.getBytes());
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertExpirationDate()
	{
		return this.session.getClientCertificate().getNotAfter();
	}


	public String getClientCertExtendedKeyUsage()
	{
		return this.session.getClientCertificate().getEnhancedUsage();
	}


	public void setClientCertExtendedKeyUsage(String value)
	{
		try
		{
			this.session.getClientCertificate().setEnhancedUsage(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertFingerprint()
	{
		return this.session.getClientCertificate().getFingerprint();
	}


	public String getClientCertFingerprintSha1()
	{
		return this.session.getClientCertificate().getThumbprint();
	}


	public String getClientCertIssuer()
	{
		return this.session.getClientCertificate().getIssuer();
	}


	public void setClientCertIssuer(String value)
	{
		try
		{
			this.session.getClientCertificate().setIssuerName(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertPrivateKey()
	{
		// Uses the same empty-array fallback before Base64 encoding as
		// getTrustedHostKeyPrivateKey.
		return StringUtil.encodeBase64(this.session.getClientCertificate().getPrivateKeyBytes() == null ? new byte[0] : this.session.getClientCertificate().getPrivateKeyBytes(), false);
	}


	public boolean isClientCertPrivateKeyAvailable()
	{
		return this.session.getClientCertificate().hasPrivateKey();
	}


	public String getClientCertPrivateKeyContainer()
	{
		return this.session.getClientCertificate().getContainer();
	}


	public String getClientCertPublicKey()
	{
		return this.session.getClientCertificate().getPublicKeyInfo();
	}


	public String getClientCertPublicKeyAlgorithm()
	{
		return this.session.getClientCertificate().getPublicKeyAlgorithm();
	}


	public void setClientCertPublicKeyAlgorithm(String value)
	{
		try
		{
			this.session.getClientCertificate().setAlgorithm(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getClientCertPublicKeyLength()
	{
		return this.session.getClientCertificate().getKeySize();
	}


	public String getClientCertSerialNumber()
	{
		return this.session.getClientCertificate().getSerialNumber();
	}


	public String getClientCertSignatureAlgorithm()
	{
		return this.session.getClientCertificate().getSignature();
	}


	public byte[] getClientCertStore()
	{
		return this.session.getClientCertificate().getStore();
	}


	public void setClientCertStore(byte[] value)
	{
		try
		{
			this.session.getClientCertificate().setStore((value != null) ? value.clone() : null);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertStoreRange(byte[] value, int intLenOtherPublicKey, int intPublicKeySize)
	{
		try
		{
			this.session.getClientCertificate().setStore(StringUtil.copySlice(value, intLenOtherPublicKey, intPublicKeySize));
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertStoreString(String value)
	{
		try
		{
			this.session.getClientCertificate().setStore(value.getBytes());
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertStorePassword()
	{
		return this.session.getClientCertificate().getStorePassword();
	}


	public void setClientCertStorePassword(String value)
	{
		try
		{
			this.session.getClientCertificate().setStorePassword(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getClientCertStoreType()
	{
		return this.session.getClientCertificate().getStoreType();
	}


	public String getClientCertStoreTypeName()
	{
		try
		{
			int res = this.getClientCertStoreType();
			// This is the same 24-entry table as getTrustedHostKeyStoreTypeName, and it must stay
			// identical to it.
			switch (res)
			{
				case MODE_0:
					return "USER";
				case MODE_1:
					return "MACHINE";
				case MODE_2:
					return "PFXFILE";
				case MODE_3:
					return "PFXBLOB";
				case MODE_4:
					return "JKSFILE";
				case MODE_5:
					return "JKSBLOB";
				case MODE_6:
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
					throw new ComponentException("The Enum value '" + res + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertStoreType(int value)
	{
		try
		{
			this.session.getClientCertificate().setStoreType(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setClientCertStoreTypeName(String value)
	{
		try
		{
			if (value == null)
			{
				throw new ComponentException("The Enum string value can't be null.");
			}

			// Uses the same case-insensitive name list as setTrustedHostKeyStoreTypeName, but
			// stores the result through setClientCertStoreType.
			if (value.equalsIgnoreCase("USER"))
			{
				this.setClientCertStoreType(MODE_0);
			}
			else if (value.equalsIgnoreCase("MACHINE"))
			{
				this.setClientCertStoreType(MODE_1);
			}
			else if (value.equalsIgnoreCase("PFXFILE"))
			{
				this.setClientCertStoreType(MODE_2);
			}
			else if (value.equalsIgnoreCase("PFXBLOB"))
			{
				this.setClientCertStoreType(MODE_3);
			}
			else if (value.equalsIgnoreCase("JKSFILE"))
			{
				this.setClientCertStoreType(MODE_4);
			}
			else if (value.equalsIgnoreCase("JKSBLOB"))
			{
				this.setClientCertStoreType(MODE_5);
			}
			else if (value.equalsIgnoreCase("PEMKEY_FILE"))
			{
				this.setClientCertStoreType(MODE_6);
			}
			else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
			{
				this.setClientCertStoreType(7);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
			{
				this.setClientCertStoreType(8);
			}
			else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
			{
				this.setClientCertStoreType(9);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
			{
				this.setClientCertStoreType(10);
			}
			else if (value.equalsIgnoreCase("P7BFILE"))
			{
				this.setClientCertStoreType(11);
			}
			else if (value.equalsIgnoreCase("P7BBLOB"))
			{
				this.setClientCertStoreType(12);
			}
			else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
			{
				this.setClientCertStoreType(13);
			}
			else if (value.equalsIgnoreCase("PPKFILE"))
			{
				this.setClientCertStoreType(14);
			}
			else if (value.equalsIgnoreCase("PPKBLOB"))
			{
				this.setClientCertStoreType(15);
			}
			else if (value.equalsIgnoreCase("XMLFILE"))
			{
				this.setClientCertStoreType(16);
			}
			else if (value.equalsIgnoreCase("XMLBLOB"))
			{
				this.setClientCertStoreType(17);
			}
			else if (value.equalsIgnoreCase("JWKFILE"))
			{
				this.setClientCertStoreType(18);
			}
			else if (value.equalsIgnoreCase("JWKBLOB"))
			{
				this.setClientCertStoreType(19);
			}
			else if (value.equalsIgnoreCase("SECURITY_KEY"))
			{
				this.setClientCertStoreType(20);
			}
			else if (value.equalsIgnoreCase("BCFKSFILE"))
			{
				this.setClientCertStoreType(21);
			}
			else if (value.equalsIgnoreCase("BCFKSBLOB"))
			{
				this.setClientCertStoreType(22);
			}
			else if (value.equalsIgnoreCase("AUTO"))
			{
				this.setClientCertStoreType(99);
			}
			else
			{
				throw new ComponentException("The Enum string value '" + value + "' is invalid.");
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertSubject()
	{
		return this.session.getClientCertificate().getSubject();
	}


	public void setClientCertSubject(String value)
	{
		try
		{
			this.session.getClientCertificate().setSubject(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertSubjectAltNames()
	{
		return this.session.getClientCertificate().getSubjectAltNames();
	}


	public String getClientCertThumbprintMd5()
	{
		return this.session.getClientCertificate().getMd5();
	}


	public String getClientCertThumbprintSha1()
	{
		return this.session.getClientCertificate().getThumbprint();
	}


	public String getClientCertThumbprintSha256()
	{
		return this.session.getClientCertificate().getThumbprintSha256();
	}


	public String getClientCertUsage()
	{
		return this.session.getClientCertificate().getUsage();
	}


	public void setClientCertUsage(String value)
	{
		try
		{
			this.session.getClientCertificate().setUsage(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getClientCertUsageFlags()
	{
		return this.session.getClientCertificate().getKeyUsageFlags();
	}


	public void setClientCertUsageFlags(int value)
	{
		try
		{
			// The pairing is the same as for the trusted host key: setFlags on write,
			// getKeyUsageFlags on read.
			this.session.getClientCertificate().setFlags(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getClientCertVersion()
	{
		return String.valueOf(this.session.getClientCertificate().getVersion());
	}


	public String getSshCompressionAlgorithms()
	{
		return this.session.getSshCompressionAlgorithms();
	}


	public void setSshCompressionAlgorithms(String value)
	{
		try
		{
			// Replaces the "none,zlib" default from the constructor.
			this.session.setSshCompressionAlgorithms(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getSshEncryptionAlgorithms()
	{
		return this.session.getSshEncryptionAlgorithms();
	}


	public void setSshEncryptionAlgorithms(String value)
	{
		try
		{
			this.session.setSshEncryptionAlgorithms(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getSshHost()
	{
		return this.session.getSshHost();
	}


	public void setSshHost(String value)
	{
		try
		{
			this.session.setSshHost(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getSshPassword()
	{
		return this.session.getSshPassword();
	}


	public void setSshPassword(String value)
	{
		try
		{
			this.session.setSshPassword(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getSshPort()
	{
		return this.session.getSshPort();
	}


	public void setSshPort(int value)
	{
		try
		{
			// Replaces the default of 22; any int is passed to the core unchecked here.
			this.session.setSshPort(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getSshUser()
	{
		return this.session.getSshUser();
	}


	public void setSshUser(String value)
	{
		try
		{
			this.session.setSshUser(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public long getStartByte()
	{
		return this.session.getStartByte();
	}


	public void setStartByte(long value)
	{
		try
		{
			// Defaulted to 0 by the constructor and passed to the core unchanged. The facade does
			// not check it against any file size.
			this.session.setStartByte(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public int getTimeout()
	{
		return this.session.getTimeout();
	}


	public void setTimeout(int value)
	{
		try
		{
			this.session.setTimeout(value);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void append()
	{
		try
		{
			// Takes no arguments, so anything the core needs for this call must already be set on
			// it through the setters above.
			this.session.append();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String config(String path)
	{
		try
		{
			// Returns whatever text the core produces for the given path string, unwrapping
			// nothing itself.
			return this.session.config(path);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void createFile(String data)
	{
		try
		{
			this.session.createFile(data);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public byte[] decodePacket(String hashAlgorithm)
	{
		try
		{
			// Forwards hashAlgorithm to resolveBytes on the core and returns its result unchanged.
			return this.session.resolveBytes(hashAlgorithm);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void deleteFile(String nRequestField)
	{
		try
		{
			this.session.deleteFile(nRequestField);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void disconnect()
	{
		try
		{
			this.session.disconnect();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void download()
	{
		try
		{
			// The facade passes no arguments; the core must already hold whatever the transfer
			// uses, such as the file names or a download stream.
			this.session.download();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String encodePacket(byte[] message)
	{
		try
		{
			// Forwards message to encodeBytes on the core and returns the text it produces.
			return this.session.encodeBytes(message);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public String getSshParam(byte[] data, String algorithm)
	{
		try
		{
			// The facade reads no stored setting here; it passes data and algorithm to
			// encodeBytesWith and returns the result.
			return this.session.encodeBytesWith(data, algorithm);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public byte[] getSshParamBytes(byte[] data, String algorithm)
	{
		try
		{
			// The counterpart of getSshParam: it passes the same two arguments to decodeBytesWith
			// and returns bytes.
			return this.session.decodeBytesWith(data, algorithm);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void interrupt()
	{
		try
		{
			this.session.interrupt();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void listDirectory()
	{
		try
		{
			this.session.listDirectory();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void makeDirectory(String nPassword)
	{
		try
		{
			// The single argument goes to makeDirectory on the core unchanged.
			this.session.makeDirectory(nPassword);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void queueFile(String nUser, String nPassword)
	{
		try
		{
			// Both strings go to queueFile on the core in the same order they were given.
			this.session.queueFile(nUser, nPassword);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void removeDirectory(String nUser)
	{
		try
		{
			this.session.removeDirectory(nUser);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void renameFile(String nUser)
	{
		try
		{
			this.session.renameFile(nUser);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void reset()
	{
		try
		{
			// Resets the core only; the facade's listener field stays as it is.
			this.session.reset();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void resetQueue()
	{
		try
		{
			this.session.resetQueue();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setDownloadStream(OutputStream stream)
	{
		try
		{
			// The stream reference is passed to the core as is; the facade neither wraps nor
			// closes it.
			this.session.setDownloadStream(stream);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public byte[] setSshParam(byte[] block, String decryptionKey, String configString)
	{
		try
		{
			// The three arguments go to encodeWith on the core, and the bytes it returns go back
			// to the caller.
			return this.session.encodeWith(block, decryptionKey, configString);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void setUploadStream(InputStream stream)
	{
		try
		{
			// The stream is passed unchanged, like setDownloadStream.
			this.session.setUploadStream(stream);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void sshLogoff()
	{
		try
		{
			this.session.sshLogoff();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void sshLogon(String destinationPath, int timeWindow)
	{
		try
		{
			// Forwards destinationPath and timeWindow to sshLogon on the core in that order.
			this.session.sshLogon(destinationPath, timeWindow);
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void updateFileAttributes()
	{
		try
		{
			this.session.updateFileAttributes();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void upload()
	{
		try
		{
			// Like download, this takes no arguments and relies on what is already set on the
			// core.
			this.session.upload();
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}


	public void dispose()
	{
		try
		{
			// The null test lets dispose run even if session was never assigned. The reference is
			// kept after disposal, so later calls on the facade still reach the disposed core.
			if (this.session != null)
			{
				this.session.dispose();
			}
		}
		catch (ComponentException e)
		{
			throw new ComponentRuntimeException(e);
		}
	}

	/**
	 * Each put method passes its arguments unchanged to the matching on method of the listener.
	 * With no listener set, the event is ignored and the method simply returns.
	 */
	@Override
	public void putText(int type, String text)
	{
		if (this.listener != null)
		{
			this.listener.onText(type, text);
		}
	}

	@Override
	public void putInt(String id, int value, String name)
	{
		if (this.listener != null)
		{
			this.listener.onInt(id, value, name);
		}
	}

	/**
	 * All six values, including the count and the lineFeed flag, are passed on in the same order
	 * they arrive.
	 */
	@Override
	public void putColumn(String type, String value, boolean success, long count, String id, boolean lineFeed)
	{
		if (this.listener != null)
		{
			this.listener.onColumn(type, value, success, count, id, lineFeed);
		}
	}

	@Override
	public void putString(int id, String value)
	{
		if (this.listener != null)
		{
			this.listener.onString(id, value);
		}
	}

	@Override
	public void putPair(int id, String value1, String value2)
	{
		if (this.listener != null)
		{
			this.listener.onPair(id, value1, value2);
		}
	}

	@Override
	public void putTriple(int id, String value1, String value2, String value3)
	{
		if (this.listener != null)
		{
			this.listener.onTriple(id, value1, value2, value3);
		}
	}

	@Override
	public void putOptional(int id, String value1, String value2)
	{
		if (this.listener != null)
		{
			this.listener.onOptional(id, value1, value2);
		}
	}

	/**
	 * The array is passed by reference, not copied, so the listener sees the caller's own array.
	 */
	@Override
	public void putStrings(String[] value1)
	{
		if (this.listener != null)
		{
			this.listener.onStrings(value1);
		}
	}

	@Override
	public void putRecord(String value1, String value2, String value3, String[] value4, boolean success)
	{
		if (this.listener != null)
		{
			this.listener.onRecord(value1, value2, value3, value4, success);
		}
	}

	/**
	 * The boolean array is passed by reference, so a listener that writes into it changes the
	 * array the caller holds. This is the only way this void call can carry a result back.
	 */
	@Override
	public void putBytes(byte[] value1, String value2, String value3, String value4, String value5, String value6, boolean[] success)
	{
		if (this.listener != null)
		{
			this.listener.onBytes(value1, value2, value3, value4, value5, value6, success);
		}
	}

	@Override
	public void putMessage(String value1)
	{
		if (this.listener != null)
		{
			this.listener.onMessage(value1);
		}
	}

	@Override
	public void putBinary(int type, String data, String text)
	{
		if (this.listener != null)
		{
			this.listener.onBinary(type, data, text);
		}
	}

	/**
	 * As with putBytes, both arrays go to the listener uncopied, so writes the listener makes to
	 * success are visible to the caller afterwards.
	 */
	@Override
	public void putData(int type, String text1, String text2, long value, int text3, byte[] text4, boolean[] success)
	{
		if (this.listener != null)
		{
			this.listener.onData(type, text1, text2, value, text3, text4, success);
		}
	}
}
