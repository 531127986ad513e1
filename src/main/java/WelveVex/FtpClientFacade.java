/*
 * Puts one FtpClient behind plain public getters, setters and action methods, so callers can
 * configure a session and run transfers without handling the client's checked exceptions. The
 * constructor builds the client with this object as its event listener, applies a fixed set of
 * defaults, and stores it in the client field. Every later call reads or writes that client, its
 * FirewallSettings, or the certificate objects returned by getCertificate, getSecondaryCertificate
 * and getServerKey. Integer codes for proxy type, certificate store format, SSL start mode and
 * transfer type can also be read and written by name through string tables. Events raised by the
 * client come back through this object's listener methods and reach whatever FtpClientListener is
 * in the sink field at that moment, or go nowhere when it is null.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Public wrapper around one FtpClient. Each checked SqlException from the client is rethrown as
 * ConnectionClosedException, which needs no throws clause and so must be unchecked. The class also
 * implements ResultListener6 and forwards every callback to the current FtpClientListener.
 */
public class FtpClientFacade implements ResultListener6
{
    /**
     * SSL start-mode codes handed to client.setSslStartMode. getSslModeName and setSslModeName
     * translate them to and from AUTOMATIC, IMPLICIT, EXPLICIT and NONE, and the constructor
     * starts the client at SSL_MODE_NONE (3).
     */
    public static final int SSL_MODE_AUTOMATIC = 0;
    public static final int SSL_MODE_IMPLICIT = 1;
    public static final int SSL_MODE_EXPLICIT = 2;
    public static final int SSL_MODE_NONE = 3;
    /**
     * Transfer type codes handed to client.setTransferType. getTransferTypeName and
     * setTransferTypeName use them for the DEFAULT, ASCII and BINARY names, and the literal 0
     * passed by the constructor equals TRANSFER_TYPE_DEFAULT.
     */
    public static final int TRANSFER_TYPE_DEFAULT = 0;
    public static final int TRANSFER_TYPE_ASCII = 1;
    public static final int TRANSFER_TYPE_BINARY = 2;

    /**
     * Creates a facade with no listener, so events from the client are dropped until setSink
     * supplies one; the owner passed to the client falls back to this facade.
     */
    public FtpClientFacade() {this(null);}
    
    /**
     * Keeps the given listener for events and passes null as owner, which the full constructor
     * replaces with this facade.
     */
    public FtpClientFacade(FtpClientListener sink){this(sink,null);}
    /**
     * The client receives this facade as its listener, so its events arrive at onServerMessage and
     * the other callbacks below, and it receives either the given owner or, when that is null,
     * this facade. The sink is stored before the client exists, so any event the client raises
     * while the defaults are applied can already reach it.
     */
    public FtpClientFacade(FtpClientListener sink,Object owner)
    {
    	this.sink=sink;
        // All defaults run inside one try. If any setter throws SqlException, the empty catch
        // discards it and every setter after the failing one is skipped, leaving those properties
        // at whatever the client itself starts with.
        try
        {
            client=new FtpClient(this,(owner==null)?(this):owner);
            // marks that the defaults below are being applied
            client.initializing=true;
            // Defaults: not active, empty account, local file, password, remote file, URL,
            // directory and user name, overwrite off and passive mode on.
            client.setActive(false);
            client.setAccount("");
            client.setLocalFile("");
            client.setOverwrite(false);
            client.setPassiveMode(true);
            client.setPassword("");
            client.setRemoteFile("");
            client.setUrl("");
            client.changeDirectory("");
            // SSL start mode none (3), block size 60 and transfer type 0, the same value as
            // TRANSFER_TYPE_DEFAULT.
            client.setSslStartMode(SSL_MODE_NONE);
            client.setBlockSize(60);
            client.setTransferType(0);
            client.setUserName("");
        }
        catch(SqlException ex1){;}
        // The flag is cleared outside the try, so it is reset even when a default setter threw and
        // the catch swallowed the error.
        client.initializing=false;
    }
    
    /**
     * Replaces the listener used by every callback below; the change applies from the next event
     * on. Passing null stops forwarding, because each callback checks sink for null before calling
     * it.
     */
    public void setSink(FtpClientListener sink)
    {
    	this.sink=sink;
    }

    /**
     * Plain getters like this one have no try/catch: the compiler would reject them if the client
     * method declared SqlException, so only methods whose client call can throw it are wrapped.
     */
    public String getAccount()
    {
        return client.getAccount();
    }
    /**
     * The value goes to client.setAccount unchanged; the constructor set it to the empty string.
     */
    public void setAccount(String value)
    {
        try
        {
        	client.setAccount(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * The command text is passed to the client as given, without any checks or changes here.
     */
    public void sendCustomCommand(String value)
    {
        try
        {
            client.sendCustomCommand(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * The result is client.isConnected(), so it reflects the client's connection state rather than
     * a separate login flag kept by this class.
     */
    public boolean isLoggedIn()
    {
        return client.isConnected();
    }

    /**
     * The boolean goes unchanged to client.setConnection; what true and false trigger is decided
     * by the client.
     */
    public void setConnection(boolean value)
    {
        try
        {
        	client.setConnection(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Counts the entries in client.getListEntries(). Valid indexes for the getEntry and isEntry
     * methods run from 0 to this count minus one; with 3 entries the indexes are 0, 1 and 2.
     */
    public int getListEntryCount()
    {
        return client.getListEntries().size();
    }
    
    /**
     * Each entry accessor fetches getListEntries() again and casts the element at index to
     * RemoteFileEntry, so results follow the client's current list. An index outside the range,
     * such as 3 when there are 3 entries, makes elementAt throw, and that exception is not
     * wrapped.
     */
    public String getEntryName(int index)
    {
        return ((RemoteFileEntry)client.getListEntries().elementAt(index)).getName();
    }

    public String getEntryPath(int index)
    {
        return ((RemoteFileEntry)client.getListEntries().elementAt(index)).getPath();
    }

    /**
     * Size as a long, taken from the same RemoteFileEntry element as the other entry accessors.
     */
    public long getEntrySize(int index)
    {
        return ((RemoteFileEntry)client.getListEntries().elementAt(index)).getSize();
    }
    
    /**
     * The date comes back as the String the entry holds; no parsing happens here.
     */
    public String getEntryDate(int index)
    {
        return ((RemoteFileEntry)client.getListEntries().elementAt(index)).getDate();
    }
    
    /**
     * The directory and link flags come straight from the entry; this class does not derive them
     * from the name or path.
     */
    public boolean isEntryDirectory(int index)
    {
        return ((RemoteFileEntry)client.getListEntries().elementAt(index)).isDirectory();
    }

    public boolean isEntryLink(int index)
    {
        return ((RemoteFileEntry)client.getListEntries().elementAt(index)).isLink();
    }
    
    /**
     * Returns the client's own listing flag; the entry count is read separately through
     * getListEntryCount.
     */
    public boolean hasListing()
    {
    	return client.hasListing();
    }
    
    /**
     * File size and modified time are whatever the client last stored; this class keeps no copy of
     * its own.
     */
    public long getFileSize()
    {
        return client.getFileSize();
    }
        
    public String getModifiedTime()
    {
        return client.getModifiedTime();
    }

    /**
     * Installs null as the client's firewall. resetProxy instead installs a new FirewallSettings
     * object, and every Proxy accessor below goes through client.getFirewall(), so they act on
     * whichever object was installed last.
     */
    public void clearProxy()
    {
        try
        {
        	client.setFirewall((FirewallSettings)null);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void resetProxy()
    {
        try
        {
        	client.setFirewall(new FirewallSettings());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Reads the auto-detect flag of the firewall object currently installed on the client.
     */
    public boolean isProxyAutoDetect()
    {
        return client.getFirewall().isAutoDetect();
    }
    /**
     * Changes the installed firewall object in place rather than replacing it, so its other proxy
     * settings are kept.
     */
    public void setProxyAutoDetect(boolean value)
    {
        try
        {
        	client.getFirewall().setAutoDetect(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Returns the raw numeric type; getProxyTypeName gives the matching name.
     */
    public int getProxyType()
    {
        return client.getFirewall().getType();
    }
    /**
     * Reads the code through getProxyType and names it. The known codes are 0 to 3 and 10, so 10
     * gives "SOCKS4A", while an unknown code such as 4 reaches the SqlException below.
     */
    public String getProxyTypeName()
    {
        try
        {
            int type=getProxyType();
            switch(type)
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
            // Raised inside the try so the surrounding catch wraps it in
            // ConnectionClosedException, the same way as errors from the client.
            throw new SqlException("The Enum value '"+type+"' is invalid.");
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * The code goes to the firewall unchanged; this setter does not check it against the names
     * used by getProxyTypeName.
     */
    public void setProxyType(int value)
    {
        try
        {
        	client.getFirewall().setType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Reverse of getProxyTypeName, matched without regard to case: "socks4a" calls
     * setProxyType(10). A null or unknown name raises SqlException, which the catch wraps.
     */
    public void setProxyTypeName(String value)
    {
        try
        {
        	if(value==null){ throw new SqlException("The Enum string value can't be null."); }
            // Each match goes through setProxyType, so the code reaches the same firewall object
            // as a direct numeric call would.
            if(value.equalsIgnoreCase("NONE")){ setProxyType(0); }
            else if(value.equalsIgnoreCase("TUNNEL")){ setProxyType(1); }
            else if(value.equalsIgnoreCase("SOCKS4")){ setProxyType(2); }
            else if(value.equalsIgnoreCase("SOCKS5")){ setProxyType(3); }
            else if(value.equalsIgnoreCase("SOCKS4A")){ setProxyType(10); }
            else{ throw new SqlException("The Enum string value '"+value+"' is invalid."); }
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Host, password, port and user are each read from or written to the firewall object installed
     * on the client at the time of the call.
     */
    public String getProxyHost()
    {
        return client.getFirewall().getHost();
    }
    public void setProxyHost(String value)
    {
        try
        {
        	client.getFirewall().setHost(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public String getProxyPassword()
    {
        return client.getFirewall().getPassword();
    }
    public void setProxyPassword(String value)
    {
        try
        {
        	client.getFirewall().setPassword(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public int getProxyPort()
    {
        return client.getFirewall().getPort();
    }
    /**
     * The port is passed through as an int without any range check here.
     */
    public void setProxyPort(int value)
    {
        try
        {
        	client.getFirewall().setPort(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public String getProxyUser()
    {
        return client.getFirewall().getUser();
    }
    public void setProxyUser(String value)
    {
        try
        {
        	client.getFirewall().setUser(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }


    /**
     * Returns the client's idle flag unchanged.
     */
    public boolean isIdle()
    {
        return client.isIdle();
    }

    /**
     * Returns the client's stored response text as is.
     */
    public String getResponse()
    {
        return client.getResponse();
    }

    /**
     * The output file is the client's local file property; the constructor sets it to the empty
     * string and setOutputFile writes the same property.
     */
    public String getOutputFile()
    {
        return client.getLocalFile();
    }
    public void setOutputFile(String value)
    {
        try
        {
            client.setLocalFile(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Returns client.getLocalHost(); setTimeoutText writes this same local host property.
     */
    public String getAccountName()
    {
        return client.getLocalHost();
    }
    
    /**
     * The string goes to client.setLocalHost unchanged.
     */
    public void setTimeoutText(String value)
    {
        try
        {
            client.setLocalHost(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Overwrite starts as false from the constructor defaults.
     */
    public boolean isOverwrite()
    {
        return client.getOverwrite();
    }
    public void setOverwrite(boolean value)
    {
        try
        {
            client.setOverwrite(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Passive mode starts as true from the constructor defaults.
     */
    public boolean isPassiveMode()
    {
        return client.getPassiveMode();
    }
    public void setPassiveMode(boolean value)
    {
        try
        {
            client.setPassiveMode(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public String getPassword()
    {
        return client.getPassword();
    }
    public void setPassword(String value)
    {
        try
        {
            client.setPassword(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Remote file name as stored on the client; it starts as the empty string.
     */
    public String getRemoteFile()
    {
        return client.getRemoteFile();
    }
    public void setRemoteFile(String value)
    {
        try
        {
            client.setRemoteFile(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Returns client.getRemoteHost(). The nearby setter, setUrl, writes the client's URL property
     * and not the remote host directly.
     */
    public String getRawOutput()
    {
        return client.getRemoteHost();
    }
    public void setUrl(String value)
    {
        try
        {
            client.setUrl(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Reads the client's current directory; changeDirectory passes a new value to the client, and
     * the constructor calls it with the empty string.
     */
    public String getCurrentDirectory()
    {
        return client.getCurrentDirectory();
    }
    public void changeDirectory(String value)
    {
        try
        {
            client.changeDirectory(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Returns client.getRemotePort(); setDataFlag writes this same remote port property.
     */
    public int getTransferModeValue()
    {
        return client.getRemotePort();
    }
    /**
     * The int goes to client.setRemotePort without any range check here.
     */
    public void setDataFlag(int value)
    {
        try
        {
            client.setRemotePort(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }


    /**
     * Installs null as the primary certificate. The other variants below build a new
     * CertificateHolder each time, from nothing, a file, raw bytes, or a format plus store
     * details.
     */
    public void clearCertificate()
    {
        try
        {
            client.setCertificate((CertificateHolder)null);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setEmptyCertificate()
    {
        try
        {
            client.setCertificate(new CertificateHolder());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Builds the holder from the given file argument; the file is not read or checked here.
     */
    public void setCertificate(String file)
    {
        try
        {
            client.setCertificate(new CertificateHolder(file));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * The array is cloned so the holder gets its own copy, and later edits to the caller's array
     * do not change it; null stays null.
     */
    public void setCertificate(byte[] data)
    {
        try
        {
            client.setCertificate(new CertificateHolder((data==null)?(null):(data.clone())));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * Builds a holder from a store format code, provider, PIN and certificate text; the overload
     * below adds an alias.
     */
    public void setCertificate(int format,String provider,String pin,String certificate)
    {
        try
        {
            client.setCertificate(new CertificateHolder(format,provider,pin,certificate));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setCertificate(int format,String provider,String pin,String certificate,String alias)
    {
    	try
        {
            client.setCertificate(new CertificateHolder(format,provider,pin,certificate,alias));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * Same as the provider form, but with certificate bytes that are cloned first, or null when
     * data is null.
     */
    public void setCertificate(int format,String provider,String pin,byte[] data)
    {
        try
        {
            client.setCertificate(new CertificateHolder(format,provider,pin,(data==null)?(null):(data.clone())));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Builds the holder from a store format code, cloned key store bytes, its password and an
     * alias.
     */
    public void setCertificate(int format,byte[] data,String password,String alias)
    {
        try
        {
            client.setCertificate(new CertificateHolder(format,(data==null)?(null):(data.clone()),password,alias));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * The extra certificate string is passed along with the cloned data, password and alias.
     */
    public void setCertificate(int format,byte[] data,String password,String alias,String certificate)
    {
        try
        {
            client.setCertificate(new CertificateHolder(format,(data==null)?(null):(data.clone()),password,alias,certificate));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Both byte arrays are cloned on their own, so either may be null without affecting the other.
     */
    public void setCertificate(int format,byte[] data,String password,byte[] stamp)
    {
        try
        {
            client.setCertificate(new CertificateHolder(format,(data==null)?(null):(data.clone()),password,(stamp==null)?(null):(stamp.clone())));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * The KeyStore accessors read and write through client.getCertificate(), that is, the holder
     * installed by the latest setCertificate, setEmptyCertificate or clearCertificate call.
     */
    public String getKeyStoreName()
    {
        return client.getCertificate().getStoreName();
    }
    /**
     * Returns whatever getStore returns, with no clone made here, unlike the setters that clone
     * before storing.
     */
    public byte[] getKeyStoreBytes()
    {
        return client.getCertificate().getStore();
    }
    /**
     * Clones the caller's array before storing it, and keeps null as null.
     */
    public void setKeyStoreBytes(byte[] value)
    {
    	try
        {
            client.getCertificate().setStore((value==null)?(null):(value.clone()));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Stores only the range picked by offset and length, as produced by StringUtil.copySlice,
     * instead of the whole array.
     */
    public void setKeyStoreBytesRange(byte[] value,int offset,int length)
    {
    	try
        {
    		client.getCertificate().setStore(StringUtil.copySlice(value,offset,length));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Encodes the string with value.getBytes(), which uses the platform default charset; a null
     * value throws NullPointerException, which the catch does not handle.
     */
    public void setKeyStoreText(String value)
    {
    	try
        {
    		client.getCertificate().setStore(value.getBytes());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * The key store file is read from the holder's store path.
     */
    public String getKeyStoreFile()
    {
        return client.getCertificate().getStorePath();
    }
    public String getKeyStorePassword()
    {
        return client.getCertificate().getStorePassword();
    }
    /**
     * Sets the store password on the current primary holder.
     */
    public void setKeyStorePassword(String value)
    {
    	try
        {
    		client.getCertificate().setStorePassword(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getKeyStoreAlias()
    {
        return client.getCertificate().getAlias();
    }
    public String getKeyStoreAliasPassword()
    {
        return client.getCertificate().getKeyPassword();
    }
    public String getKeyStoreCertificate()
    {
        return client.getCertificate().getCertificate();
    }
    /**
     * The text goes to the holder's setCertificateText, while getKeyStoreCertificate reads
     * getCertificate.
     */
    public void setKeyStoreCertificate(String certificate)
    {
    	try
        {
    		client.getCertificate().setCertificateText(certificate);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    
    public String getKeyStoreDescription()
    {
        return client.getCertificate().getDescription();
    }
    /**
     * Enabled, provider, host and subject come straight from the current primary holder.
     */
    public boolean isKeyStoreEnabled()
    {
        return client.getCertificate().isEnabled();
    }
    public String getKeyStoreProvider()
    {
        return client.getCertificate().getProvider();
    }
    public String getKeyStoreHost()
    {
        return client.getCertificate().getHost();
    }
    public String getKeyStoreSubject()
    {
        return client.getCertificate().getSubject();
    }
    public void setKeyStoreSubject(String value)
    {
    	try
        {
    		client.getCertificate().setSubject(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * The slot is the holder's getIndex value, and the slot name is its getContainer value.
     */
    public int getKeyStoreSlot()
    {
        return client.getCertificate().getIndex();
    }
    public String getKeyStoreSlotName()
    {
        return client.getCertificate().getContainer();
    }
    public String getKeyStoreLabel()
    {
        return client.getCertificate().getLabel();
    }
    public byte[] getKeyStoreData()
    {
        return client.getCertificate().getData();
    }
    /**
     * The data setters follow the store setters: the whole array cloned, a range copied through
     * StringUtil.copySlice, or text encoded with the default charset.
     */
    public void setKeyStoreData(byte[] value)
    {
    	try
        {
    		client.getCertificate().setData((value==null)?(null):(value.clone()));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void setKeyStoreDataRange(byte[] value,int offset,int length)
    {
    	try
        {
    		client.getCertificate().setData(StringUtil.copySlice(value,offset,length));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void setKeyStoreDataText(String value)
    {
    	try
        {
    		client.getCertificate().setData(value.getBytes());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * The kind is the holder's string type, separate from the integer store format read by
     * getKeyStoreFormat.
     */
    public String getKeyStoreKind()
    {
        return client.getCertificate().getType();
    }
    public void setKeyStoreKind(String value)
    {
    	try
        {
    		client.getCertificate().setType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public int getKeyStoreFormat()
    {
        return client.getCertificate().getStoreType();
    }
    /**
     * Known formats are the codes 0 to 22 plus 99 for "AUTO". For example 5 gives "JKSBLOB", while
     * 23 or -1 reaches the SqlException and comes out as ConnectionClosedException.
     */
    public String getKeyStoreFormatName()
    {
        try
        {
            int format=getKeyStoreFormat();
            switch(format)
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
            throw new SqlException("The Enum value '"+format+"' is invalid.");
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * The code goes to setStoreType unchanged; only the name methods check it against the table.
     */
    public void setKeyStoreFormat(int value)
    {
    	try
        {
    		client.getCertificate().setStoreType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Matches names without regard to case, so "jksblob" stores 5 and "auto" stores 99. Null or an
     * unknown name raises SqlException, which is wrapped.
     */
    public void setKeyStoreFormatName(String value)
    {
        try
        {
        	if(value==null){ throw new SqlException("The Enum string value can't be null."); }
            if(value.equalsIgnoreCase("USER")){ setKeyStoreFormat(0); }
            else if(value.equalsIgnoreCase("MACHINE")){ setKeyStoreFormat(1); }
            else if(value.equalsIgnoreCase("PFXFILE")){ setKeyStoreFormat(2); }
            else if(value.equalsIgnoreCase("PFXBLOB")){ setKeyStoreFormat(3); }
            else if(value.equalsIgnoreCase("JKSFILE")){ setKeyStoreFormat(4); }
            else if(value.equalsIgnoreCase("JKSBLOB")){ setKeyStoreFormat(5); }
            else if(value.equalsIgnoreCase("PEMKEY_FILE")){ setKeyStoreFormat(6); }
            else if(value.equalsIgnoreCase("PEMKEY_BLOB")){ setKeyStoreFormat(7); }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE")){ setKeyStoreFormat(8); }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB")){ setKeyStoreFormat(9); }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")){ setKeyStoreFormat(10); }
            else if(value.equalsIgnoreCase("P7BFILE")){ setKeyStoreFormat(11); }
            else if(value.equalsIgnoreCase("P7BBLOB")){ setKeyStoreFormat(12); }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")){ setKeyStoreFormat(13); }
            else if(value.equalsIgnoreCase("PPKFILE")){ setKeyStoreFormat(14); }
            else if(value.equalsIgnoreCase("PPKBLOB")){ setKeyStoreFormat(15); }
            else if(value.equalsIgnoreCase("XMLFILE")){ setKeyStoreFormat(16); }
            else if(value.equalsIgnoreCase("XMLBLOB")){ setKeyStoreFormat(17); }
            else if(value.equalsIgnoreCase("JWKFILE")){ setKeyStoreFormat(18); }
            else if(value.equalsIgnoreCase("JWKBLOB")){ setKeyStoreFormat(19); }
            else if(value.equalsIgnoreCase("SECURITY_KEY")){ setKeyStoreFormat(20); }
            else if(value.equalsIgnoreCase("BCFKSFILE")){ setKeyStoreFormat(21); }
            else if(value.equalsIgnoreCase("BCFKSBLOB")){ setKeyStoreFormat(22); }
            else if(value.equalsIgnoreCase("AUTO")){ setKeyStoreFormat(99); }
            else{ throw new SqlException("The Enum string value '"+value+"' is invalid."); }
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getKeyStorePath()
    {
        return client.getCertificate().getPath();
    }
    public void setKeyStorePath(String value)
    {
    	try
        {
    		client.getCertificate().setPath(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Owner, flag, mode and origin come from the holder's getOwner, getStatus, getModeText and
     * getAuthority.
     */
    public String getKeyStoreOwner()
    {
        return client.getCertificate().getOwner();
    }
    public String getKeyStoreFlag()
    {
        return client.getCertificate().getStatus();
    }
    public String getKeyStoreMode()
    {
        return client.getCertificate().getModeText();
    }
    public String getKeyStoreOrigin()
    {
        return client.getCertificate().getAuthority();
    }
    public String getKeyStoreSource()
    {
        return client.getCertificate().getSource();
    }
    public void setKeyStoreSource(String value)
    {
    	try
        {
    		client.getCertificate().setSource(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Length is the holder's int value and is passed through unchanged in both directions.
     */
    public int getKeyStoreLength()
    {
        return client.getCertificate().getLength();
    }
    public void setKeyStoreLength(int value)
    {
    	try
        {
    		client.getCertificate().setLength(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public String getKeyStoreTag()
    {
        return client.getCertificate().getTag();
    }
    
    /**
     * These set the secondary certificate the same way the primary setters set the first one; the
     * object installed here is what the TrustStore accessors act on.
     */
    public void clearSecondaryCertificate()
    {
        try
        {
        	client.setSecondaryCertificate((CertificateHolder)null);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setEmptySecondaryCertificate()
    {
        try
        {
        	client.setSecondaryCertificate(new CertificateHolder());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setSecondaryCertificate(String file)
    {
        try
        {
        	client.setSecondaryCertificate(new CertificateHolder(file));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Clones the data so the secondary holder does not share the caller's array.
     */
    public void setSecondaryCertificate(byte[] data)
    {
        try
        {
            client.setSecondaryCertificate(new CertificateHolder((data==null)?(null):(data.clone())));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void setSecondaryCertificate(int format,String provider,String pin,String certificate)
    {
        try
        {
            client.setSecondaryCertificate(new CertificateHolder(format,provider,pin,certificate));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setSecondaryCertificate(int format,String provider,String pin,String certificate,String alias)
    {
        try
        {
            client.setSecondaryCertificate(new CertificateHolder(format,provider,pin,certificate,alias));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void setSecondaryCertificate(int format,String provider,String pin,byte[] data)
    {
        try
        {
            client.setSecondaryCertificate(new CertificateHolder(format,provider,pin,(data==null)?(null):(data.clone())));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setSecondaryCertificate(int format,byte[] data,String password,String alias)
    {
        try
        {
            client.setSecondaryCertificate(new CertificateHolder(format,(data==null)?(null):(data.clone()),password,alias));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setSecondaryCertificate(int format,byte[] data,String password,String alias,String certificate)
    {
        try
        {
            client.setSecondaryCertificate(new CertificateHolder(format,(data==null)?(null):(data.clone()),password,alias,certificate));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Clones each array on its own, so either can be null without affecting the other.
     */
    public void setSecondaryCertificate(int format,byte[] data,String password,byte[] stamp)
    {
        try
        {
            client.setSecondaryCertificate(new CertificateHolder(format,(data==null)?(null):(data.clone()),password,(stamp==null)?(null):(stamp.clone())));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * The TrustStore accessors mirror the KeyStore ones, but every call goes through
     * client.getSecondaryCertificate().
     */
    public String getTrustStoreName()
    {
        return client.getSecondaryCertificate().getStoreName();
    }
    public byte[] getTrustStoreBytes()
    {
        return client.getSecondaryCertificate().getStore();
    }
    /**
     * Clones before storing; getTrustStoreBytes returns the stored array with no copy made here.
     */
    public void setTrustStoreBytes(byte[] value)
    {
    	try
        {
            client.getSecondaryCertificate().setStore((value==null)?(null):(value.clone()));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Stores only the offset and length range copied by StringUtil.copySlice.
     */
    public void setTrustStoreBytesRange(byte[] value,int offset,int length)
    {
    	try
        {
    		client.getSecondaryCertificate().setStore(StringUtil.copySlice(value,offset,length));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Default-charset encoding; a null value throws NullPointerException without being wrapped.
     */
    public void setTrustStoreText(String value)
    {
    	try
        {
    		client.getSecondaryCertificate().setStore(value.getBytes());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getTrustStoreFile()
    {
        return client.getSecondaryCertificate().getStorePath();
    }
    public String getTrustStorePassword()
    {
        return client.getSecondaryCertificate().getStorePassword();
    }
    public void setTrustStorePassword(String value)
    {
    	try
        {
    		client.getSecondaryCertificate().setStorePassword(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getTrustStoreAlias()
    {
        return client.getSecondaryCertificate().getAlias();
    }
    public String getTrustStoreAliasPassword()
    {
        return client.getSecondaryCertificate().getKeyPassword();
    }
    public String getTrustStoreCertificate()
    {
        return client.getSecondaryCertificate().getCertificate();
    }
    /**
     * Writes through setCertificateText on the secondary holder.
     */
    public void setTrustStoreCertificate(String certificate)
    {
    	try
        {
    		client.getSecondaryCertificate().setCertificateText(certificate);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    
    public String getTrustStoreDescription()
    {
        return client.getSecondaryCertificate().getDescription();
    }
    public boolean isTrustStoreEnabled()
    {
        return client.getSecondaryCertificate().isEnabled();
    }
    public String getTrustStoreProvider()
    {
        return client.getSecondaryCertificate().getProvider();
    }
    public String getTrustStoreHost()
    {
        return client.getSecondaryCertificate().getHost();
    }
    public String getTrustStoreSubject()
    {
        return client.getSecondaryCertificate().getSubject();
    }
    public void setTrustStoreSubject(String value)
    {
    	try
        {
    		client.getSecondaryCertificate().setSubject(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * The slot maps to getIndex and the slot name to getContainer on the secondary holder.
     */
    public int getTrustStoreSlot()
    {
        return client.getSecondaryCertificate().getIndex();
    }
    public String getTrustStoreSlotName()
    {
        return client.getSecondaryCertificate().getContainer();
    }
    public String getTrustStoreLabel()
    {
        return client.getSecondaryCertificate().getLabel();
    }
    public byte[] getTrustStoreData()
    {
        return client.getSecondaryCertificate().getData();
    }
    /**
     * Clones the whole array before storing, and keeps null as null.
     */
    public void setTrustStoreData(byte[] value)
    {
    	try
        {
    		client.getSecondaryCertificate().setData((value==null)?(null):(value.clone()));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void setTrustStoreDataRange(byte[] value,int offset,int length)
    {
    	try
        {
    		client.getSecondaryCertificate().setData(StringUtil.copySlice(value,offset,length));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void setTrustStoreDataText(String value)
    {
    	try
        {
    		client.getSecondaryCertificate().setData(value.getBytes());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getTrustStoreKind()
    {
        return client.getSecondaryCertificate().getType();
    }
    public void setTrustStoreKind(String value)
    {
    	try
        {
    		client.getSecondaryCertificate().setType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public int getTrustStoreFormat()
    {
        return client.getSecondaryCertificate().getStoreType();
    }
    /**
     * Uses the same code table as getKeyStoreFormatName: 0 to 22 and 99. For example 11 gives
     * "P7BFILE".
     */
    public String getTrustStoreFormatName()
    {
        try
        {
            int format=getTrustStoreFormat();
            switch(format)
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
            throw new SqlException("The Enum value '"+format+"' is invalid.");
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setTrustStoreFormat(int value)
    {
    	try
        {
    		client.getSecondaryCertificate().setStoreType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Matches names without regard to case, so "ppkfile" stores 14. Null or an unknown name is
     * wrapped as ConnectionClosedException.
     */
    public void setTrustStoreFormatName(String value)
    {
        try
        {
        	if(value==null){ throw new SqlException("The Enum string value can't be null."); }
            if(value.equalsIgnoreCase("USER")){ setTrustStoreFormat(0); }
            else if(value.equalsIgnoreCase("MACHINE")){ setTrustStoreFormat(1); }
            else if(value.equalsIgnoreCase("PFXFILE")){ setTrustStoreFormat(2); }
            else if(value.equalsIgnoreCase("PFXBLOB")){ setTrustStoreFormat(3); }
            else if(value.equalsIgnoreCase("JKSFILE")){ setTrustStoreFormat(4); }
            else if(value.equalsIgnoreCase("JKSBLOB")){ setTrustStoreFormat(5); }
            else if(value.equalsIgnoreCase("PEMKEY_FILE")){ setTrustStoreFormat(6); }
            else if(value.equalsIgnoreCase("PEMKEY_BLOB")){ setTrustStoreFormat(7); }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE")){ setTrustStoreFormat(8); }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB")){ setTrustStoreFormat(9); }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")){ setTrustStoreFormat(10); }
            else if(value.equalsIgnoreCase("P7BFILE")){ setTrustStoreFormat(11); }
            else if(value.equalsIgnoreCase("P7BBLOB")){ setTrustStoreFormat(12); }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")){ setTrustStoreFormat(13); }
            else if(value.equalsIgnoreCase("PPKFILE")){ setTrustStoreFormat(14); }
            else if(value.equalsIgnoreCase("PPKBLOB")){ setTrustStoreFormat(15); }
            else if(value.equalsIgnoreCase("XMLFILE")){ setTrustStoreFormat(16); }
            else if(value.equalsIgnoreCase("XMLBLOB")){ setTrustStoreFormat(17); }
            else if(value.equalsIgnoreCase("JWKFILE")){ setTrustStoreFormat(18); }
            else if(value.equalsIgnoreCase("JWKBLOB")){ setTrustStoreFormat(19); }
            else if(value.equalsIgnoreCase("SECURITY_KEY")){ setTrustStoreFormat(20); }
            else if(value.equalsIgnoreCase("BCFKSFILE")){ setTrustStoreFormat(21); }
            else if(value.equalsIgnoreCase("BCFKSBLOB")){ setTrustStoreFormat(22); }
            else if(value.equalsIgnoreCase("AUTO")){ setTrustStoreFormat(99); }
            else{ throw new SqlException("The Enum string value '"+value+"' is invalid."); }
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getTrustStorePath()
    {
        return client.getSecondaryCertificate().getPath();
    }
    public void setTrustStorePath(String value)
    {
    	try
        {
    		client.getSecondaryCertificate().setPath(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Owner, flag, mode and origin map to getOwner, getStatus, getModeText and getAuthority on the
     * secondary holder.
     */
    public String getTrustStoreOwner()
    {
        return client.getSecondaryCertificate().getOwner();
    }
    public String getTrustStoreFlag()
    {
        return client.getSecondaryCertificate().getStatus();
    }
    public String getTrustStoreMode()
    {
        return client.getSecondaryCertificate().getModeText();
    }
    public String getTrustStoreOrigin()
    {
        return client.getSecondaryCertificate().getAuthority();
    }
    public String getTrustStoreSource()
    {
        return client.getSecondaryCertificate().getSource();
    }
    public void setTrustStoreSource(String value)
    {
    	try
        {
            client.getSecondaryCertificate().setSource(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public int getTrustStoreLength()
    {
        return client.getSecondaryCertificate().getLength();
    }
    public void setTrustStoreLength(int value)
    {
    	try
        {
    		client.getSecondaryCertificate().setLength(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public String getTrustStoreTag()
    {
        return client.getSecondaryCertificate().getTag();
    }

    /**
     * Reads the client's use-SSL flag, which is kept apart from the SSL start mode handled by
     * getSslMode and setSslMode.
     */
    public boolean isCertificateOption()
    {
        return client.isUseSsl();
    }
    /**
     * The flag goes to client.setUseSsl unchanged.
     */
    public void setCertificateOption(boolean value)
    {
        try
        {
            client.setUseSsl(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * The ServerKey* accessors act on client.getServerKey(), a third CertificateHolder separate from
     * the primary and secondary certificates.
     */
    public String getServerKeyName()
    {
        return client.getServerKey().getStoreName();
    }
    public byte[] getServerKeyBytes()
    {
        return client.getServerKey().getStore();
    }
    /**
     * Clones the bytes before storing them in the server key holder.
     */
    public void setServerKeyBytes(byte[] value)
    {
    	try
        {
            client.getServerKey().setStore((value==null)?(null):(value.clone()));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Copies only the selected range through StringUtil.copySlice.
     */
    public void setServerKeyBytesRange(byte[] value,int offset,int length)
    {
    	try
        {
    		client.getServerKey().setStore(StringUtil.copySlice(value,offset,length));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Encodes with the platform default charset; null is not caught.
     */
    public void setServerKeyText(String value)
    {
    	try
        {
    		client.getServerKey().setStore(value.getBytes());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getServerKeyFile()
    {
        return client.getServerKey().getStorePath();
    }
    public String getServerKeyPassword()
    {
        return client.getServerKey().getStorePassword();
    }
    public void setServerKeyPassword(String value)
    {
    	try
        {
    		client.getServerKey().setStorePassword(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getServerKeyAlias()
    {
        return client.getServerKey().getAlias();
    }
    public String getServerKeyAliasPassword()
    {
        return client.getServerKey().getKeyPassword();
    }
    public String getServerKeyCertificate()
    {
        return client.getServerKey().getCertificate();
    }
    /**
     * The text goes through setCertificateText on the server key holder.
     */
    public void setServerKeyCertificate(String certificate)
    {
    	try
        {
    		client.getServerKey().setCertificateText(certificate);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getServerKeyDescription()
    {
        return client.getServerKey().getDescription();
    }
    public boolean isServerKeyEnabled()
    {
        return client.getServerKey().isEnabled();
    }
    public String getServerKeyProvider()
    {
        return client.getServerKey().getProvider();
    }
    public String getServerKeyHost()
    {
        return client.getServerKey().getHost();
    }
    public String getServerKeySubject()
    {
        return client.getServerKey().getSubject();
    }
    public void setServerKeySubject(String value)
    {
    	try
        {
    		client.getServerKey().setSubject(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * The slot maps to getIndex and the slot name to getContainer.
     */
    public int getServerKeySlot()
    {
        return client.getServerKey().getIndex();
    }
    public String getServerKeySlotName()
    {
        return client.getServerKey().getContainer();
    }
    public String getServerKeyLabel()
    {
        return client.getServerKey().getLabel();
    }
    public byte[] getServerKeyData()
    {
        return client.getServerKey().getData();
    }
    /**
     * Data setters: a whole cloned array, a sliced range, or default-charset text.
     */
    public void setServerKeyData(byte[] value)
    {
    	try
        {
    		client.getServerKey().setData((value==null)?(null):(value.clone()));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setServerKeyDataRange(byte[] value,int offset,int length)
    {
    	try
        {
    		client.getServerKey().setData(StringUtil.copySlice(value,offset,length));
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setServerKeyDataText(String value)
    {
    	try
        {
    		client.getServerKey().setData(value.getBytes());
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getServerKeyKind()
    {
        return client.getServerKey().getType();
    }
    public void setServerKeyKind(String value)
    {
    	try
        {
    		client.getServerKey().setType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public int getServerKeyFormat()
    {
        return client.getServerKey().getStoreType();
    }
    /**
     * Same table as the other two holders: codes 0 to 22 and 99, so 20 gives "SECURITY_KEY".
     */
    public String getServerKeyFormatName()
    {
        try
        {
            int format=getServerKeyFormat();
            switch(format)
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
            throw new SqlException("The Enum value '"+format+"' is invalid.");
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setServerKeyFormat(int value)
    {
    	try
        {
    		client.getServerKey().setStoreType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * "bcfksfile" matched without regard to case stores 21; null or an unknown name becomes
     * ConnectionClosedException.
     */
    public void setServerKeyFormatName(String value)
    {
        try
        {
        	if(value==null){ throw new SqlException("The Enum string value can't be null."); }
            if(value.equalsIgnoreCase("USER")){ setServerKeyFormat(0); }
            else if(value.equalsIgnoreCase("MACHINE")){ setServerKeyFormat(1); }
            else if(value.equalsIgnoreCase("PFXFILE")){ setServerKeyFormat(2); }
            else if(value.equalsIgnoreCase("PFXBLOB")){ setServerKeyFormat(3); }
            else if(value.equalsIgnoreCase("JKSFILE")){ setServerKeyFormat(4); }
            else if(value.equalsIgnoreCase("JKSBLOB")){ setServerKeyFormat(5); }
            else if(value.equalsIgnoreCase("PEMKEY_FILE")){ setServerKeyFormat(6); }
            else if(value.equalsIgnoreCase("PEMKEY_BLOB")){ setServerKeyFormat(7); }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_FILE")){ setServerKeyFormat(8); }
            else if(value.equalsIgnoreCase("PUBLIC_KEY_BLOB")){ setServerKeyFormat(9); }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")){ setServerKeyFormat(10); }
            else if(value.equalsIgnoreCase("P7BFILE")){ setServerKeyFormat(11); }
            else if(value.equalsIgnoreCase("P7BBLOB")){ setServerKeyFormat(12); }
            else if(value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")){ setServerKeyFormat(13); }
            else if(value.equalsIgnoreCase("PPKFILE")){ setServerKeyFormat(14); }
            else if(value.equalsIgnoreCase("PPKBLOB")){ setServerKeyFormat(15); }
            else if(value.equalsIgnoreCase("XMLFILE")){ setServerKeyFormat(16); }
            else if(value.equalsIgnoreCase("XMLBLOB")){ setServerKeyFormat(17); }
            else if(value.equalsIgnoreCase("JWKFILE")){ setServerKeyFormat(18); }
            else if(value.equalsIgnoreCase("JWKBLOB")){ setServerKeyFormat(19); }
            else if(value.equalsIgnoreCase("SECURITY_KEY")){ setServerKeyFormat(20); }
            else if(value.equalsIgnoreCase("BCFKSFILE")){ setServerKeyFormat(21); }
            else if(value.equalsIgnoreCase("BCFKSBLOB")){ setServerKeyFormat(22); }
            else if(value.equalsIgnoreCase("AUTO")){ setServerKeyFormat(99); }
            else{ throw new SqlException("The Enum string value '"+value+"' is invalid."); }
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getServerKeyPath()
    {
        return client.getServerKey().getPath();
    }
    public void setServerKeyPath(String value)
    {
    	try
        {
    		client.getServerKey().setPath(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Owner, flag, mode and origin map to getOwner, getStatus, getModeText and getAuthority.
     */
    public String getServerKeyOwner()
    {
        return client.getServerKey().getOwner();
    }
    public String getServerKeyFlag()
    {
        return client.getServerKey().getStatus();
    }
    public String getServerKeyMode()
    {
        return client.getServerKey().getModeText();
    }
    public String getServerKeyOrigin()
    {
        return client.getServerKey().getAuthority();
    }
    public String getServerKeySource()
    {
        return client.getServerKey().getSource();
    }
    public void setServerKeySource(String value)
    {
    	try
        {
    		client.getServerKey().setSource(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public int getServerKeyLength()
    {
        return client.getServerKey().getLength();
    }
    public void setServerKeyLength(int value)
    {
    	try
        {
    		client.getServerKey().setLength(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public String getServerKeyTag()
    {
        return client.getServerKey().getTag();
    }
    
    /**
     * Returns the client's SSL start mode code, 3 (none) by default from the constructor.
     */
    public int getSslMode()
    {
        return client.getSslStartMode();
    }
    /**
     * Names the code using the SSL_MODE constants, so 1 gives "IMPLICIT"; any other value outside
     * 0 to 3 is wrapped as ConnectionClosedException.
     */
    public String getSslModeName()
    {
        try
        {
            int mode=getSslMode();
            switch(mode)
            {
    	      case SSL_MODE_AUTOMATIC:
       				return "AUTOMATIC";
    	      case SSL_MODE_IMPLICIT:
       				return "IMPLICIT";
    	      case SSL_MODE_EXPLICIT:
       				return "EXPLICIT";
     	      case SSL_MODE_NONE:
       				return "NONE";
            }
            throw new SqlException("The Enum value '"+mode+"' is invalid.");
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setSslMode(int value)
    {
    	try
        {
            client.setSslStartMode(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Matches names without regard to case, so "explicit" stores SSL_MODE_EXPLICIT (2).
     */
    public void setSslModeName(String value)
    {
        try
        {
        	if(value==null){ throw new SqlException("The Enum string value can't be null."); }
            if(value.equalsIgnoreCase("AUTOMATIC")){ setSslMode(SSL_MODE_AUTOMATIC); }
            else if(value.equalsIgnoreCase("IMPLICIT")){ setSslMode(SSL_MODE_IMPLICIT); }
            else if(value.equalsIgnoreCase("EXPLICIT")){ setSslMode(SSL_MODE_EXPLICIT); }
            else if(value.equalsIgnoreCase("NONE")){ setSslMode(SSL_MODE_NONE); }
            else{ throw new SqlException("The Enum string value '"+value+"' is invalid."); }
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Returns client.getStartByte(); setStartByte writes the same property.
     */
    public String getCurrentUser()
    {
    	return client.getStartByte();
    }
    public void setStartByte(String value)
    {
        try
        {
            client.setStartByte(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * Returns client.getTimeout(). setBlockSize writes the client's block size, which starts at
     * 60.
     */
    public int getMaxRetry()
    {
    	return client.getTimeout();
    }
    public void setBlockSize(int value)
    {
        try
        {
            client.setBlockSize(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    /**
     * Returns the client's transfer type code, 0 by default.
     */
    public int getTransferModeInt()
    {
    	return client.getTransferType();
    }
    
    /**
     * Names the code with the TRANSFER_TYPE constants, so 2 gives "BINARY"; other codes are
     * wrapped.
     */
    public String getTransferTypeName()
    {
        try
        {
            int type=getTransferModeInt();
        	switch(type)
        	{
    	      case TRANSFER_TYPE_DEFAULT:
       				return "DEFAULT";
    	      case TRANSFER_TYPE_ASCII:
       				return "ASCII";
    	      case TRANSFER_TYPE_BINARY:
       				return "BINARY";
           	}
            throw new SqlException("The Enum value '"+type+"' is invalid.");
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    public void setTransferType(int value)
    {
        try
        {
        	client.setTransferType(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    /**
     * Matches names without regard to case, so "ascii" stores TRANSFER_TYPE_ASCII (1).
     */
    public void setTransferTypeName(String value)
    {
        try
        {
        	if(value==null){ throw new SqlException("The Enum string value can't be null."); }
            if(value.equalsIgnoreCase("DEFAULT")){ setTransferType(TRANSFER_TYPE_DEFAULT); }
            else if(value.equalsIgnoreCase("ASCII")){ setTransferType(TRANSFER_TYPE_ASCII); }
            else if(value.equalsIgnoreCase("BINARY")){ setTransferType(TRANSFER_TYPE_BINARY); }
            else{ throw new SqlException("The Enum string value '"+value+"' is invalid."); }
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public String getUserName()
    {
    	return client.getUserName();
    }
    public void setUserName(String value)
    {
        try
        {
        	client.setUserName(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * abort and abortTransfer both call client.abort(), so they behave the same.
     */
    public void abort()
    {
        try
        {
            client.abort();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Takes no arguments, so the append works only from settings already stored on the client.
     */
    public void appendFile()
    {
        try
        {
            client.appendFile();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Returns the client's result for the given string unchanged.
     */
    public String encodeString(String value)
    {
        try
        {
            return client.encodeString(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * The path argument goes straight to client.deleteFile.
     */
    public void deleteFile(String value)
    {
        try
        {
            client.deleteFile(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public void abortTransfer()
    {
        try
        {
            client.abort();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * download, upload, storeUnique, listNames and listFiles pass no arguments; they work from
     * properties already set on the client.
     */
    public void download()
    {
        try
        {
            client.download();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * closeSession, quit and openConnection each make exactly one client call; no state in this
     * class changes.
     */
    public void closeSession()
    {
        try
        {
            client.closeSession();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void listNames()
    {
        try
        {
            client.listNames();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public void listFiles()
    {
        try
        {
            client.listFiles();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public void quit()
    {
        try
        {
            client.quit();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public void openConnection()
    {
        try
        {
            client.openConnection();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void makeDirectory(String value)
    {
        try
        {
            client.makeDirectory(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public void removeDirectory(String value)
    {
        try
        {
        	client.removeDirectory(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * A single string is passed to client.rename; this class does not split or check it.
     */
    public void rename(String value)
    {
        try
        {
        	client.rename(value);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Calls client.reset(); the sink and the client field are left as they are.
     */
    public void reset()
    {
        try
        {
            client.reset();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * The stream is passed as is; this class neither wraps nor closes it.
     */
    public void setOutputStream(OutputStream stream)
    {
        try
        {
            client.setOutputStream(stream);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    public void setInputStream(InputStream stream)
    {
        try
        {
            client.setInputStream(stream);
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    public void storeUnique()
    {
        try
        {
            client.storeUnique();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    
    public void upload()
    {
        try
        {
            client.upload();
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }

    /**
     * Guards against a null client, but does not clear the field afterwards, so later calls still
     * go to the released client.
     */
    public void releaseClient()
    {
        try
        {
            if(client!=null){ client.release(); }
        }
        catch(SqlException ex){ throw new ConnectionClosedException(ex); }
    }
    
    
    /**
     * Assigned only in the constructor; every accessor in this class reads it without a null
     * check.
     */
    private FtpClient client=null;
    /**
     * The current event target; null is allowed and makes every callback do nothing.
     */
    private FtpClientListener sink=null;
    
	/**
	 * Hands message, code and file to sink.writeText in the same order; each callback calls a sink
	 * method with a different name, so a change to the listener interface must keep this mapping.
	 */
	@Override
	public void onServerMessage(String message,int code,String file)
	{
     if (sink!=null)
     {
		 sink.writeText(message,code,file);
     }
	}
    
	/**
	 * Passes the five values unchanged to sink.writeRecord.
	 */
	@Override
	public void onResultStart(String columns,String size,boolean header,long updates,String message)
	{
		if (sink!=null)
		{
			sink.writeRecord(columns,size,header,updates,message);
		}
	}
    
	/**
	 * Passes the row data array to sink.writeRaw without cloning it, unlike the certificate
	 * setters, which copy arrays.
	 */
	@Override
	public void onRowData(int status,long index,int recordIndex,byte[] data){
		if (sink!=null)
		{
			sink.writeRaw(status,index,recordIndex,data);
		}
	}
    
	/**
	 * The data and flags arrays go to sink.writeBinary as the same objects, not copies.
	 */
	@Override
	public void writeEntry(byte[] data, String first, String second, String third,boolean[] flags)
	{
	if (sink!=null)
	{
		sink.writeBinary(data,first,second,third,flags);
	}
	}
	/**
	 * The header text goes to sink.writeString unchanged.
	 */
	@Override
	public void writeHeader(String text)
	{
	if (sink!=null)
	{
		sink.writeString(text);
	}
	}
  
	/**
	 * The row number is passed to sink.writeCode.
	 */
	@Override
	public void onEof(int rowNum)
	{
	if (sink!=null)
	{
		sink.writeCode(rowNum);
	}
	}
  
	/**
	 * The code and message reach sink.writeCodeText in the same order.
	 */
	@Override
	public void onStatus(int code,String msg)
	{
	if (sink!=null)
	{
		sink.writeCodeText(code,msg);
	}
	}
	/**
	 * The code and message reach sink.writeIdText.
	 */
	@Override
	public void onErrorPacket(int code,String msg)
	{
	if (sink!=null)
	{
		sink.writeIdText(code,msg);
	}
	}
	/**
	 * The int value is passed to sink.writeId.
	 */
	@Override
	public void onOkPacket(int ret)
	{
	if (sink!=null)
	{
		sink.writeId(ret);
	}
	}  

}
