package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

// Settings facade class
public class SettingsFacade implements SessionEvents
{
    // User role.
    public static final int ROLE_USER = 0;
    // Co-administrator role.
    public static final int ROLE_COADMIN = 1;
    // The AES cipher.
    public static final int ALGORITHM_AES = 0;
    // The BLOWFISH cipher.
    public static final int ALGORITHM_BLOWFISH = 1;
    // The CAST cipher.
    public static final int ALGORITHM_CAST = 2;
    // The DES cipher.
    public static final int ALGORITHM_DES = 3;
    // The IDEA cipher.
    public static final int ALGORITHM_IDEA = 4;
    // The RC2 cipher.
    public static final int ALGORITHM_RC2 = 5;
    // The RC4 cipher.
    public static final int ALGORITHM_RC4 = 6;
    // The TEA cipher.
    public static final int ALGORITHM_TEA = 7;
    // The TRIPLE_DES cipher.
    public static final int ALGORITHM_TRIPLE_DES = 8;
    // The TWOFISH cipher.
    public static final int ALGORITHM_TWOFISH = 9;
    // The RIJNDAEL cipher.
    public static final int ALGORITHM_RIJNDAEL = 10;
    // The CHA_CHA cipher.
    public static final int ALGORITHM_CHA_CHA = 11;
    // The XSALSA_20 cipher.
    public static final int ALGORITHM_XSALSA_20 = 12;

    // The session being wrapped.
    private Session session = null;
    // The client listener.
    private ClientListener listener = null;
    
    // Initializes a new instance.
    public SettingsFacade()
    {
        // No listener and no owner: events are dropped, and the facade owns itself.
        this(null);
    }
    
    // Initializes a new instance using a client listener.
    public SettingsFacade(
        ClientListener listener)
    {
        // Without an owner, the facade passes itself as owner.
        this(listener, null);
    }
    
    // Initializes a new instance using a client listener and owner.
    public SettingsFacade(
        ClientListener listener,
        Object owner)
    {
        // Initialize this object instance.
        this.listener = listener;

        // Attempt the initial setup.
        try
        {
            // Create the session.
            session = new Session(
                this, 
                owner == null ? this : owner);

            // Specify that we are initializing.
            session.initializing = true;

            // Setup the default details.
            session.setLazyLoad(false);
            session.setTitle("");
            // AES (0) is the starting cipher, so getCipherAlgorithmName returns "AES" on a fresh
            // instance.
            session.setCipherAlgorithm(ALGORITHM_AES);
            session.setHomeDirectory("");
            session.setVerbose(false);
            // The default retry count is 60, and getRetryCount reports it until it is changed.
            session.setRetryCount(60);
        }
        
        // Setup errors are ignored.
        catch (SessionException e)
        {
        }

        // Specify that we are done with initialization.
        session.initializing = false;
    }
    
    // Sets the client listener.
    public void setListener(
        ClientListener value)
    {
        // The listener can be swapped or set to null at any time. Every forwarding method checks
        // for null on each call, so null simply silences events.
        listener = value;
    }
    
    // Retrieves the host.
    public String getHost()
    {
        return session.getAccount().getHost();
    }
    
    // Retrieves the username.
    public String getUsername()
    {
        return session.getAccount().getUsername();
    }
    
    // Retrieves the password.
    public String getPassword()
    {
        return session.getAccount().getPassword();
    }
    
    // Retrieves the domain.
    public String getDomain()
    {
        return session.getAccount().getDomain();
    }
    
    // Retrieves the realm.
    public String getRealm()
    {
        return session.getAccount().getRealm();
    }
    
    // Retrieves the token.
    public String getToken()
    {
        return session.getAccount().getToken();
    }
    
    // Retrieves the certificate path.
    public String getCertificatePath()
    {
        return session.getAccount().getCertificatePath();
    }
    
    // Retrieves the private key path.
    public String getPrivateKeyPath()
    {
        return session.getAccount().getPrivateKeyPath();
    }
    
    // Retrieves the role.
    public int getRole()
    {
        return session.getAccount().getRole();
    }
    
    // Retrieves the role name.
    public String getRoleName()
    {
        try
        {
            // Retrieve the role.
            int value = getRole();

            // Check the role.
            switch (value)
            {
                // A standard user.
                case 0:
                    // The switch accepts 0 to 2, but only 0 and 1 have ROLE_ constants. Value 2 is
                    // still named "ADMIN".
                    return "USER";

                // A co-administrative user.
                case 1:
                    return "COADMIN";

                // An administrative user.
                case 2:
                    return "ADMIN";

                // Error case.
                default:
                    // Unknown codes surface as ClientException wrapping SessionException, the same
                    // path as setter failures.
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the status.
    public int getStatusCode()
    {
        return session.getAccount().getStatus();
    }
    
    // Retrieves the status name.
    public String getStatusName()
    {
        try
        {
            // Retrieve the status code.
            int value = getStatusCode();

            // Check the code.
            switch (value)
            {
                // Active state.
                case 0:
                    return "ACTIVE";

                // Inactive state.
                case 1:
                    return "INACTIVE";

                // No delete or edit.
                case 2:
                    return "NO_DELETE_OR_EDIT";

                // No delete, edit or upload.
                case 3:
                    return "NO_DELETE_EDIT_OR_UPLOAD";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the fingerprint.
    public String getFingerprint()
    {
        return session.getAccount().getFingerprint();
    }
    
    // Retrieves the size limit.
    public long getSizeLimit()
    {
        return session.getAccount().getSizeLimit();
    }
    
    // Retrieves the time limit.
    public long getTimeLimit()
    {
        return session.getAccount().getTimeLimit();
    }
    
    // Retrieves the title.
    public String getTitle()
    {
        return session.getTitle();
    }
    
    // Sets the title.
    public void setTitle(
        String value)
    {
        // Attempt to set the title.
        try
        {
            session.setTitle(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Every setter follows this pattern: a checked SessionException from the session is
            // rethrown as ClientException, so callers handle only one type.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the item count.
    public int getItemCount()
    {
        return session.getItemCount();
    }
    
    // Retrieves the type.
    public int getContentType()
    {
        return session.getContentType();
    }
    
    // Retrieves the type name.
    public String getContentTypeName()
    {
        try
        {
            // Retrieve the request type.
            int value = getContentType();

            // Check the value.
            switch (value)
            {
                // Get a file's content.
                case 0:
                    // Only 0 and 1 are named. Any other stored type makes this getter throw, even
                    // though setContentType passes any int to the session.
                    return "FILE_CONTENT";

                // Get a file's thumbnail.
                case 1:
                    return "FILE_THUMBNAIL";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the type.
    public void setContentType(
        int value)
    {
        // Attempt to set the type.
        try
        {
            session.setContentType(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the type by name.
    public void setContentTypeName(
        String value)
    {
        // Attempt to set the type.
        try
        {
            // Sanity check.
            if (value == null)
            {
                // Null is rejected explicitly, because equalsIgnoreCase would otherwise be called
                // on null.
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // FILE_CONTENT
            else if (value.equalsIgnoreCase("FILE_CONTENT"))
            {
                // Matching ignores case, so "file_content" and "FILE_CONTENT" both map to 0.
                setContentType(0);
            }

            // FILE_THUMBNAIL
            else if (value.equalsIgnoreCase("FILE_THUMBNAIL"))
            {
                setContentType(1);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the cipher algorithm.
    public int getCipherAlgorithm()
    {
        return session.getCipherAlgorithm();
    }
    
    // Retrieves the cipher name.
    public String getCipherAlgorithmName()
    {
        try
        {
            // Retrieve the value.
            int value = getCipherAlgorithm();

            // Check the value.
            switch (value)
            {
                // The AES cipher.
                case 0:
                    // These codes match the ALGORITHM_ constants declared at the top: AES is 0 and
                    // XSALSA_20 is 12. A new cipher must be added in the constants, here, and in
                    // setCipherAlgorithmName.
                    return "AES";

                // The BLOWFISH cipher.
                case 1:
                    return "BLOWFISH";

                // The CAST cipher.
                case 2:
                    return "CAST";

                // The DES cipher.
                case 3:
                    return "DES";

                // The IDEA cipher.
                case 4:
                    return "IDEA";

                // The RC2 cipher.
                case 5:
                    return "RC2";

                // The RC4 cipher.
                case 6:
                    return "RC4";

                // The TEA cipher.
                case 7:
                    return "TEA";

                // The TRIPLE_DES cipher.
                case 8:
                    return "TRIPLE_DES";

                // The TWOFISH cipher.
                case 9:
                    return "TWOFISH";

                // The RIJNDAEL cipher.
                case 10:
                    return "RIJNDAEL";

                // The CHA_CHA cipher.
                case 11:
                    return "CHA_CHA";

                // The XSALSA_20 cipher.
                case 12:
                    return "XSALSA_20";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the cipher algorithm.
    public void setCipherAlgorithm(
        int value)
    {
        // Attempt to set the value.
        try
        {
            session.setCipherAlgorithm(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the cipher algorithm by name.
    public void setCipherAlgorithmName(
        String value)
    {
        // Attempt to set the value.
        try
        {
            // Sanity check.
            if (value == null)
            {
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // AES
            else if (value.equalsIgnoreCase("AES"))
            {
                // The name-to-code table must stay the inverse of getCipherAlgorithmName, so that
                // a name read back can be set again.
                setCipherAlgorithm(0);
            }

            // BLOWFISH
            else if (value.equalsIgnoreCase("BLOWFISH"))
            {
                setCipherAlgorithm(1);
            }

            // CAST
            else if (value.equalsIgnoreCase("CAST"))
            {
                setCipherAlgorithm(2);
            }

            // DES
            else if (value.equalsIgnoreCase("DES"))
            {
                setCipherAlgorithm(3);
            }

            // IDEA
            else if (value.equalsIgnoreCase("IDEA"))
            {
                setCipherAlgorithm(4);
            }

            // RC2
            else if (value.equalsIgnoreCase("RC2"))
            {
                setCipherAlgorithm(5);
            }

            // RC4
            else if (value.equalsIgnoreCase("RC4"))
            {
                setCipherAlgorithm(6);
            }

            // TEA
            else if (value.equalsIgnoreCase("TEA"))
            {
                setCipherAlgorithm(7);
            }

            // TRIPLE_DES
            else if (value.equalsIgnoreCase("TRIPLE_DES"))
            {
                setCipherAlgorithm(8);
            }

            // TWOFISH
            else if (value.equalsIgnoreCase("TWOFISH"))
            {
                setCipherAlgorithm(9);
            }

            // RIJNDAEL
            else if (value.equalsIgnoreCase("RIJNDAEL"))
            {
                setCipherAlgorithm(10);
            }

            // CHA_CHA
            else if (value.equalsIgnoreCase("CHA_CHA"))
            {
                setCipherAlgorithm(11);
            }

            // XSALSA_20
            else if (value.equalsIgnoreCase("XSALSA_20"))
            {
                setCipherAlgorithm(12);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key passphrase.
    public String getKeyPassphrase()
    {
        return session.getKeyPassphrase();
    }
    
    // Sets the key passphrase.
    public void setKeyPassphrase(
        String value)
    {
        // Attempt to set the key passphrase.
        try
        {
            session.setKeyPassphrase(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Clears the certificate.
    public void clearCertificate()
    {
        // Attempt to clear the value.
        try
        {
            session.setCertificateSettings((CertificateSettings)null);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Resets the certificate.
    public void resetCertificate()
    {
        // Attempt to set the certificate.
        try
        {
            session.setCertificateSettings(new CertificateSettings());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves whether the proxy is enabled.
    public boolean isEnabled()
    {
        // The "enabled" flag maps directly to the proxy's auto-detect setting.
        return session.getProxy().isAutoDetect();
    }
    
    // Sets whether the proxy is enabled.
    public void setEnabled(
        boolean value)
    {
        // Attempt to set the value.
        try
        {
            session.getProxy().setAutoDetect(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the proxy type.
    public int getProxyType()
    {
        return session.getProxy().getType();
    }
    
    // Retrieves the proxy type name.
    public String getProxyTypeName()
    {
        try
        {
            // Retrieve the value.
            int value = getProxyType();

            // Check the value.
            switch (value)
            {
                // No proxy at all.
                case 0:
                    // The proxy codes are not contiguous: 0 to 3, then SOCKS4A at 10. Values 4 to
                    // 9 make this getter throw.
                    return "NONE";

                // A pass-through tunnel proxy.
                case 1:
                    return "TUNNEL";

                // A socket level proxy.
                case 2:
                    return "SOCKS4";

                // A socket level proxy.
                case 3:
                    return "SOCKS5";

                // A socket level proxy.
                case 10:
                    return "SOCKS4A";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the proxy type.
    public void setProxyType(
        int value)
    {
        // Attempt to set the type.
        try
        {
            session.getProxy().setType(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the proxy type by name.
    public void setProxyTypeName(
        String value)
    {
        // Attempt to set the type.
        try
        {
            // Sanity check.
            if (value == null)
            {
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // NONE
            else if (value.equalsIgnoreCase("NONE"))
            {
                setProxyType(0);
            }

            // TUNNEL
            else if (value.equalsIgnoreCase("TUNNEL"))
            {
                setProxyType(1);
            }

            // SOCKS4
            else if (value.equalsIgnoreCase("SOCKS4"))
            {
                setProxyType(2);
            }

            // SOCKS5
            else if (value.equalsIgnoreCase("SOCKS5"))
            {
                setProxyType(3);
            }

            // SOCKS4A
            else if (value.equalsIgnoreCase("SOCKS4A"))
            {
                // SOCKS4A maps to 10, not 4, to agree with getProxyTypeName.
                setProxyType(10);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the proxy host.
    public String getProxyHost()
    {
        return session.getProxy().getHost();
    }
    
    // Sets the proxy host.
    public void setProxyHost(
        String value)
    {
        // Attempt to set the proxy host.
        try
        {
            session.getProxy().setHost(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the proxy password.
    public String getProxyPassword()
    {
        return session.getProxy().getPassword();
    }
    
    // Sets the proxy password.
    public void setProxyPassword(
        String value)
    {
        // Attempt to set the proxy password.
        try
        {
            session.getProxy().setPassword(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the proxy port number.
    public int getProxyPort()
    {
        return session.getProxy().getPort();
    }
    
    // Sets the proxy port.
    public void setProxyPort(
        int value)
    {
        // Attempt to set the proxy port.
        try
        {
            session.getProxy().setPort(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the proxy user.
    public String getProxyUser()
    {
        return session.getProxy().getUser();
    }
    
    // Sets the proxy user.
    public void setProxyUser(
        String value)
    {
        // Attempt to set the proxy user.
        try
        {
            session.getProxy().setUser(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves whether the connection is kept alive.
    public boolean isKeepAlive()
    {
        return session.isKeepAlive();
    }
    
    // Retrieves the home directory.
    public String getHomeDirectory()
    {
        return session.getHomeDirectory();
    }
    
    // Sets the home directory.
    public void setHomeDirectory(
        String value)
    {
        // Attempt to set the home directory.
        try
        {
            session.setHomeDirectory(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the language.
    public String getLanguage()
    {
        return session.getLanguage();
    }
    
    // Sets the language.
    public void setLanguage(
        String value)
    {
        // Attempt to set the language.
        try
        {
            session.setLanguage(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Removes the zero-based index-th element from the rules collection.
    public void removeRuleAt(
        int index)
    {
        // Indexes are zero-based. An index outside 0 to size minus 1 throws the collection's index
        // exception, and it is not wrapped in ClientException.
        session.getRules().removeElementAt(index);
    }
    
    // Clears all elements from the rules collection.
    public void clearRules()
    {
        session.getRules().clear();
    }
    
    // Adds an element to the rules collection.
    public void addRule()
    {
        // This adds a default Rule at the end. Its index is getRuleCount() minus 1 after the call.
        session.getRules().add(new Rule());
    }
    
    // Retrieves the number of rules.
    public int getRuleCount()
    {
        return session.getRules().size();
    }
    
    // Retrieves the name of the rule identified by the index.
    public String getRuleName(
        int index)
    {
        // Every indexed accessor fetches the element afresh, so indexes shift after removeRuleAt.
        // The cast assumes the collection holds only Rule objects.
        return ((Rule)session.getRules().elementAt(index)).getName();
    }
    
    // Sets the name of the rule identified by the index.
    public void setRuleName(
        int index,
        String value)
    {
        // Attempt to set the rule name.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the value of the rule identified by the index.
    public String getRuleValue(
        int index)
    {
        return ((Rule)session.getRules().elementAt(index)).getValue();
    }
    
    // Sets the value of the rule identified by the index.
    public void setRuleValue(
        int index,
        String value)
    {
        // Attempt to set the rule value.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setValue(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the flags of the rule identified by the index.
    public int getRuleFlags(
        int index)
    {
        return ((Rule)session.getRules().elementAt(index)).getFlags();
    }
    
    // Sets the flags of the rule identified by the index.
    public void setRuleFlags(
        int index,
        int value)
    {
        // Attempt to set the rule flags.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setFlags(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the label of the rule identified by the index.
    public String getRuleLabel(
        int index)
    {
        return ((Rule)session.getRules().elementAt(index)).getLabel();
    }
    
    // Sets the label of the rule identified by the index.
    public void setRuleLabel(
        int index,
        String value)
    {
        // Attempt to set the rule label.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setLabel(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the note of the rule identified by the index.
    public String getRuleNote(
        int index)
    {
        return ((Rule)session.getRules().elementAt(index)).getNote();
    }
    
    // Sets the note of the rule identified by the index.
    public void setRuleNote(
        int index,
        String value)
    {
        // Attempt to set the rule note.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setNote(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the color of the rule identified by the index.
    public String getRuleColor(
        int index)
    {
        return ((Rule)session.getRules().elementAt(index)).getColor();
    }
    
    // Sets the color of the rule identified by the index.
    public void setRuleColor(
        int index,
        String value)
    {
        // Attempt to set the rule color.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setColor(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the tag of the rule identified by the index.
    public String getRuleTag(
        int index)
    {
        return ((Rule)session.getRules().elementAt(index)).getTag();
    }
    
    // Sets the tag of the rule identified by the index.
    public void setRuleTag(
        int index,
        String value)
    {
        // Attempt to set the rule tag.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setTag(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the level of the rule identified by the index.
    public int getRuleLevel(
        int index)
    {
        return ((Rule)session.getRules().elementAt(index)).getLevel();
    }
    
    // Sets the level of the rule identified by the index.
    public void setRuleLevel(
        int index,
        int value)
    {
        // Attempt to set the rule level.
        try
        {
            ((Rule)session.getRules().elementAt(index)).setLevel(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the working directory.
    public String getWorkingDirectory()
    {
        return session.getWorkingDirectory();
    }
    
    // Sets the working directory.
    public void setWorkingDirectory(
        String value)
    {
        // Attempt to set the working directory.
        try
        {
            session.setWorkingDirectory(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the verbose flag.
    public boolean isVerbose()
    {
        return session.isVerbose();
    }
    
    // Sets the verbose flag.
    public void setVerbose(
        boolean value)
    {
        // Attempt to set the verbose flag.
        try
        {
            session.setVerbose(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the number of headers.
    public int getHeaderCount()
    {
        return session.getHeaders().size();
    }
    
    // Retrieves the key for the specified header.
    public String getHeaderKey(
        int index)
    {
        // The cast assumes the headers collection holds only Header objects. An out-of-range index
        // is not converted to ClientException.
        return ((Header)session.getHeaders().elementAt(index)).getName();
    }
    
    // Sets the key for the specified header.
    public void setHeaderKey(
        int index,
        String value)
    {
        // Attempt to set the header key.
        try
        {
            ((Header)session.getHeaders().elementAt(index)).setName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the value for the specified header.
    public String getHeaderValue(
        int index)
    {
        return ((Header)session.getHeaders().elementAt(index)).getValue();
    }
    
    // Sets the value for the specified header.
    public void setHeaderValue(
        int index,
        String value)
    {
        // Attempt to set the header value.
        try
        {
            ((Header)session.getHeaders().elementAt(index)).setValue(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Clears the jump host.
    public void clearJumpHosts()
    {
        // Attempt to clear the jump host.
        try
        {
            // There is one jump-host slot: "clear" sets it to null and the add methods replace it,
            // so a second add does not append.
            session.setJumpHost((JumpHost)null);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets a default jump host.
    public void addJumpHost()
    {
        // Attempt to set the jump host.
        try
        {
            // This replaces any existing jump host, because setJumpHost holds a single value.
            session.setJumpHost(new JumpHost());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets a jump host using host and port.
    public void addJumpHost(
        String host,
        int port)
    {
        // Attempt to set the jump host.
        try
        {
            session.setJumpHost(new JumpHost(host, port));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets a jump host using host, port, user and password.
    public void addJumpHostWithAuth(
        String host,
        int port,
        String user,
        String password)
    {
        // Attempt to set the jump host.
        try
        {
            session.setJumpHost(new JumpHost(host, port, user, password));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the authentication scheme.
    public int getAuthMethod()
    {
        return session.getAuth().getMethod();
    }
    
    // Retrieves the authentication scheme name.
    public String getAuthMethodName()
    {
        try
        {
            // Retrieve the scheme.
            int value = getAuthMethod();

            // Check the scheme.
            switch (value)
            {
                // HTTP basic.
                case 0:
                    // The auth method codes run from 0 to 5. setAuthMethodName must map the same
                    // names to the same codes.
                    return "BASIC";

                // HTTP digest.
                case 1:
                    return "DIGEST";

                // A protocol-specific scheme.
                case 2:
                    return "PROPRIETARY";

                // No scheme specified.
                case 3:
                    // NONE is 3 here, not 0. Code 0 means BASIC.
                    return "NONE";

                // An NTLM scheme.
                case 4:
                    return "NTLM";

                // A negotiate scheme.
                case 5:
                    return "NEGOTIATE";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the authentication scheme.
    public void setAuthMethod(
        int value)
    {
        // Attempt to set the authentication scheme.
        try
        {
            session.getAuth().setMethod(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the authentication scheme by name.
    public void setAuthMethodName(
        String value)
    {
        // Attempt to set the authentication scheme.
        try
        {
            // Sanity check.
            if (value == null)
            {
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // BASIC
            else if (value.equalsIgnoreCase("BASIC"))
            {
                setAuthMethod(0);
            }

            // DIGEST
            else if (value.equalsIgnoreCase("DIGEST"))
            {
                setAuthMethod(1);
            }

            // PROPRIETARY
            else if (value.equalsIgnoreCase("PROPRIETARY"))
            {
                setAuthMethod(2);
            }

            // NONE
            else if (value.equalsIgnoreCase("NONE"))
            {
                setAuthMethod(3);
            }

            // NTLM
            else if (value.equalsIgnoreCase("NTLM"))
            {
                setAuthMethod(4);
            }

            // NEGOTIATE
            else if (value.equalsIgnoreCase("NEGOTIATE"))
            {
                setAuthMethod(5);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves whether authentication is enabled.
    public boolean isAuthEnabled()
    {
        return session.getAuth().isEnabled();
    }
    
    // Sets whether authentication is enabled.
    public void setAuthEnabled(
        boolean value)
    {
        // Attempt to set whether authentication is enabled.
        try
        {
            session.getAuth().setEnabled(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the user configuration property.
    public String getAuthUser()
    {
        return session.getAuth().getUser();
    }
    
    // Sets the user configuration property.
    public void setAuthUser(
        String value)
    {
        // Attempt to set the user configuration property.
        try
        {
            session.getAuth().setUser(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the port configuration property.
    public int getAuthPort()
    {
        return session.getAuth().getPort();
    }
    
    // Sets the port configuration property.
    public void setAuthPort(
        int value)
    {
        // Attempt to set the port configuration property.
        try
        {
            session.getAuth().setPort(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the password configuration property.
    public String getAuthPassword()
    {
        return session.getAuth().getPassword();
    }
    
    // Sets the password configuration property.
    public void setAuthPassword(
        String value)
    {
        // Attempt to set the password configuration property.
        try
        {
            session.getAuth().setPassword(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves a value indicating when to authenticate.
    public int getAuthMode()
    {
        return session.getAuth().getMode();
    }
    
    // Retrieves the name of the value indicating when to authenticate.
    public String getAuthModeName()
    {
        try
        {
            // Retrieve the value.
            int value = getAuthMode();

            // Check the value.
            switch (value)
            {
                // Authenticate automatically if required.
                case 0:
                    // TUNNEL is 3 in this mode table, while TUNNEL is 1 in the proxy type table.
                    // These are separate enumerations.
                    return "AUTOMATIC";

                // Always authenticate.
                case 1:
                    return "ALWAYS";

                // Never authenticate.
                case 2:
                    return "NEVER";

                // Authenticate for tunneling.
                case 3:
                    return "TUNNEL";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets a value indicating when to authenticate.
    public void setAuthMode(
        int value)
    {
        // Attempt to set a value indicating when to authenticate.
        try
        {
            session.getAuth().setMode(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets a value indicating when to authenticate, by name.
    public void setAuthModeName(
        String value)
    {
        // Attempt to set a value indicating when to authenticate.
        try
        {
            // Sanity check.
            if (value == null)
            {
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // AUTOMATIC
            else if (value.equalsIgnoreCase("AUTOMATIC"))
            {
                setAuthMode(0);
            }

            // ALWAYS
            else if (value.equalsIgnoreCase("ALWAYS"))
            {
                setAuthMode(1);
            }

            // NEVER
            else if (value.equalsIgnoreCase("NEVER"))
            {
                setAuthMode(2);
            }

            // TUNNEL
            else if (value.equalsIgnoreCase("TUNNEL"))
            {
                setAuthMode(3);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the realm configuration property.
    public String getAuthRealm()
    {
        return session.getAuth().getRealm();
    }
    
    // Sets the realm configuration property.
    public void setAuthRealm(
        String value)
    {
        // Attempt to set the realm configuration property.
        try
        {
            session.getAuth().setRealm(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Removes the zero-based index-th element from the params collection.
    public void removeParam(
        int index)
    {
        session.getParams().removeElementAt(index);
    }
    
    // Clears all elements from the params collection.
    public void clearParams()
    {
        session.getParams().clear();
    }
    
    // Adds an element to the params collection.
    public void addParam()
    {
        session.getParams().add(new Param());
    }
    
    // Adds an element to the params collection.
    public void addParam(
        String name,
        String value)
    {
        // Unlike the rule setters, this builds the Param with its name and value in one step.
        session.getParams().add(new Param(name, value));
    }
    
    // Retrieves the number of params.
    public int getParamCount()
    {
        return session.getParams().size();
    }
    
    // Retrieves the name of the param identified by the index.
    public String getParamName(
        int index)
    {
        // The cast assumes the params collection holds only Param objects. An out-of-range index
        // is not wrapped in ClientException.
        return ((Param)session.getParams().elementAt(index)).getName();
    }
    
    // Sets the name of the param identified by the index.
    public void setParamName(
        int index,
        String value)
    {
        // Attempt to set the param name.
        try
        {
            ((Param)session.getParams().elementAt(index)).setName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the value of the param identified by the index.
    public String getParamValue(
        int index)
    {
        return ((Param)session.getParams().elementAt(index)).getValue();
    }
    
    // Sets the value of the param identified by the index.
    public void setParamValue(
        int index,
        String value)
    {
        // Attempt to set the param value.
        try
        {
            ((Param)session.getParams().elementAt(index)).setValue(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the payload.
    public byte[] getPayload()
    {
        return session.getPayload();
    }
    
    // Sets the payload.
    public void setPayload(
        byte[] value)
    {
        // Attempt to set the payload.
        try
        {
            session.setPayload(value != null ? (byte[])value.clone() : ((byte[])null));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the payload to the specified range of bytes.
    public void setPayloadRange(
        byte[] value,
        int offset,
        int count)
    {
        // Attempt to set the payload bytes.
        try
        {
            // Only count bytes starting at offset are stored, so the caller's array is never kept.
            // For example, offset 2 and count 3 on a 10-byte array store bytes 2, 3 and 4.
            session.setPayload(ByteUtil.copyRange(value, offset, count));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the payload to the specified text string.
    public void setPayloadText(
        String value)
    {
        // Attempt to set the payload text.
        try
        {
            // The text becomes bytes using the session's own encoding, so the same string can give
            // different payload bytes under different encodings.
            session.setPayload(ByteUtil.toBytes(value, session.getEncoding()));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the encoded payload.
    public String getEncodedPayload()
    {
        return session.getEncodedPayload();
    }
    
    // Sets the encoded payload.
    public void setEncodedPayload(
        String value)
    {
        // Attempt to set the payload.
        try
        {
            session.setEncodedPayload(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Removes the zero-based index-th element from the file entries collection.
    public void removeFileEntry(
        int index)
    {
        session.getFileEntries().removeElementAt(index);
    }
    
    // Clears all elements from the file entries collection.
    public void clearFileEntries()
    {
        session.getFileEntries().clear();
    }
    
    // Adds an element to the file entries collection.
    public void addFileEntry()
    {
        session.getFileEntries().add(new FileEntry());
    }
    
    // Retrieves the number of file entries.
    public int getFileEntryCount()
    {
        return session.getFileEntries().size();
    }
    
    // Retrieves the name of the file entry identified by the index.
    public String getFileEntryName(
        int index)
    {
        // File entries share the zero-based index rules of the other collections. An index outside
        // the range is not converted to ClientException.
        return ((FileEntry)session.getFileEntries().elementAt(index)).getName();
    }
    
    // Retrieves the path of the file entry identified by the index.
    public String getFileEntryPath(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getPath();
    }
    
    // Retrieves the type of the file entry identified by the index.
    public String getFileEntryType(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getType();
    }
    
    // Sets the path of the file entry identified by the index.
    public void setFileEntryPath(
        int index,
        String value)
    {
        // Attempt to set the file entry path.
        try
        {
            ((FileEntry)session.getFileEntries().elementAt(index)).setPath(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the owner of the file entry identified by the index.
    public String getFileEntryOwner(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getOwner();
    }
    
    // Retrieves the group of the file entry identified by the index.
    public String getFileEntryGroup(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getGroup();
    }
    
    // Retrieves the mode of the file entry identified by the index.
    public String getFileEntryMode(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getMode();
    }
    
    // Sets the group of the file entry identified by the index.
    public void setFileEntryGroup(
        int index,
        String value)
    {
        // Attempt to set the file entry group.
        try
        {
            ((FileEntry)session.getFileEntries().elementAt(index)).setGroup(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the date of the file entry identified by the index.
    public String getFileEntryDate(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getDate();
    }
    
    // Retrieves the time of the file entry identified by the index.
    public String getFileEntryTime(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getTime();
    }
    
    // Retrieves the size of the file entry identified by the index.
    public String getFileEntrySize(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getSize();
    }
    
    // Sets the date of the file entry identified by the index.
    public void setFileEntryDate(
        int index,
        String value)
    {
        // Attempt to set the file entry date.
        try
        {
            ((FileEntry)session.getFileEntries().elementAt(index)).setDate(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the link of the file entry identified by the index.
    public String getFileEntryLink(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getLink();
    }
    
    // Retrieves the target of the file entry identified by the index.
    public String getFileEntryTarget(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getTarget();
    }
    
    // Sets the target of the file entry identified by the index.
    public void setFileEntryTarget(
        int index,
        String value)
    {
        // Attempt to set the file entry target.
        try
        {
            ((FileEntry)session.getFileEntries().elementAt(index)).setTarget(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the checksum of the file entry identified by the index.
    public String getFileEntryChecksum(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getChecksum();
    }
    
    // Retrieves the flags of the file entry identified by the index.
    public int getFileEntryFlags(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getFlags();
    }
    
    // Retrieves the hidden status of the file entry identified by the index.
    public boolean isFileEntryHidden(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).isHidden();
    }
    
    // Retrieves the length of the file entry identified by the index.
    public long getFileEntryLength(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getLength();
    }
    
    // Retrieves the order of the file entry identified by the index.
    public int getFileEntryOrder(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getOrder();
    }
    
    // Sets the order of the file entry identified by the index.
    public void setFileEntryOrder(
        int index,
        int value)
    {
        // Attempt to set the file entry order.
        try
        {
            ((FileEntry)session.getFileEntries().elementAt(index)).setOrder(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the comment of the file entry identified by the index.
    public String getFileEntryComment(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getComment();
    }
    
    // Sets the comment of the file entry identified by the index.
    public void setFileEntryComment(
        int index,
        String value)
    {
        // Attempt to set the file entry comment.
        try
        {
            ((FileEntry)session.getFileEntries().elementAt(index)).setComment(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the locked status of the file entry identified by the index.
    public boolean isFileEntryLocked(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).isLocked();
    }
    
    // Retrieves the owner name of the file entry identified by the index.
    public String getFileEntryOwnerName(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getOwnerName();
    }
    
    // Retrieves the owner group of the file entry identified by the index.
    public int getFileEntryOwnerGroup(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getOwnerGroup();
    }
    
    // Retrieves the label of the file entry identified by the index.
    public String getFileEntryLabel(
        int index)
    {
        return ((FileEntry)session.getFileEntries().elementAt(index)).getLabel();
    }
    
    // Retrieves the current path.
    public String getCurrentPath()
    {
        return session.getCurrentPath();
    }
    
    // Sets the current path.
    public void setCurrentPath(
        String value)
    {
        // Attempt to set the current path.
        try
        {
            session.setCurrentPath(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the root path.
    public String getRootPath()
    {
        return session.getRootPath();
    }
    
    // Sets the root path.
    public void setRootPath(
        String value)
    {
        // Attempt to set the root path.
        try
        {
            session.setRootPath(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Clears the primary key.
    public void clearPrimaryKey()
    {
        // Attempt to clear the primary key.
        try
        {
            // With no primary key set, every getKey* accessor below dereferences null and throws
            // NullPointerException.
            session.setPrimaryKey((CertificateInfo)null);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key to a newly created one.
    public void newPrimaryKey()
    {
        // Attempt to set the primary key.
        try
        {
            session.setPrimaryKey(new CertificateInfo());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using text.
    public void setPrimaryKeyText(
        String value)
    {
        // Attempt to set the primary key.
        try
        {
            session.setPrimaryKey(new CertificateInfo(value));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using binary data.
    public void setPrimaryKeyBytes(
        byte[] value)
    {
        // Attempt to set the primary key.
        try
        {
            // The key bytes are cloned before the Certificate is built, so the caller can reuse or
            // wipe its buffer afterwards.
            session.setPrimaryKey(new CertificateInfo(value != null ? (byte[])value.clone() : ((byte[])null)));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using a known key file.
    public void setKeyRecord(
        int type,
        String file,
        String password,
        String alias)
    {
        // Attempt to set the primary key.
        try
        {
            session.setPrimaryKey(new CertificateInfo(type, file, password, alias));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using a known, password-protected key file.
    public void setKeyRecordFull(
        int type,
        String file,
        String password,
        String alias,
        String magic)
    {
        // Attempt to set the primary key.
        try
        {
            session.setPrimaryKey(new CertificateInfo(type, file, password, alias, magic));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using binary data.
    public void setKeyRecordData(
        int type,
        String password,
        String alias,
        byte[] data)
    {
        // Attempt to set the primary key.
        try
        {
            session.setPrimaryKey(new CertificateInfo(type, password, alias, data != null ? (byte[])data.clone() : ((byte[])null)));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using binary blob data.
    public void setKeyRecordBlob(
        int type,
        byte[] data,
        String password,
        String alias)
    {
        // Attempt to set the primary key.
        try
        {
            session.setPrimaryKey(new CertificateInfo(type, data != null ? (byte[])data.clone() : ((byte[])null), password, alias));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using password-protected binary blob data.
    public void setKeyRecordBlobFull(
        int type,
        byte[] data,
        String password,
        String alias,
        String magic)
    {
        // Attempt to set the primary key.
        try
        {
            session.setPrimaryKey(new CertificateInfo(type, data != null ? (byte[])data.clone() : ((byte[])null), password, alias, magic));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key using password-protected binary blob data.
    public void setKeyRecordBlobs(
        int type,
        byte[] data,
        String password,
        byte[] magic)
    {
        // Attempt to set the primary key.
        try
        {
            // Both arrays are cloned independently, and a null array stays null.
            session.setPrimaryKey(new CertificateInfo(type, data != null ? (byte[])data.clone() : ((byte[])null), password, magic != null ? (byte[])magic.clone() : ((byte[])null)));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key comment.
    public String getKeyComment()
    {
        // This requires a primary key set through newPrimaryKey, setPrimaryKey*, or setKeyRecord*.
        return session.getPrimaryKey().getComment();
    }
    
    // Retrieves the key data.
    public byte[] getKeyData()
    {
        return session.getPrimaryKey().getData();
    }
    
    // Sets the key data.
    public void setKeyData(
        byte[] value)
    {
        // Attempt to set the key data.
        try
        {
            session.getPrimaryKey().setData(value != null ? (byte[])value.clone() : ((byte[])null));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key data to the specified range of bytes.
    public void setKeyDataRange(
        byte[] value,
        int offset,
        int count)
    {
        // Attempt to set the key data.
        try
        {
            session.getPrimaryKey().setData(ByteUtil.copyRange(value, offset, count));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key data to the specified text string.
    public void setKeyText(
        String value)
    {
        // Attempt to set the key data.
        try
        {
            // getBytes() with no argument uses the platform default charset, not the session
            // encoding that setPayloadText uses. A null value throws NullPointerException here,
            // which the SessionException handler does not catch.
            session.getPrimaryKey().setData(value.getBytes());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key format.
    public String getKeyFormat()
    {
        return session.getPrimaryKey().getFormat();
    }
    
    // Retrieves the key algorithm.
    public String getKeyAlgorithm()
    {
        return session.getPrimaryKey().getAlgorithm();
    }
    
    // Sets the key algorithm.
    public void setKeyAlgorithm(
        String value)
    {
        // Attempt to set the key algorithm.
        try
        {
            session.getPrimaryKey().setAlgorithm(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key fingerprint.
    public String getKeyFingerprint()
    {
        return session.getPrimaryKey().getFingerprint();
    }
    
    // Retrieves the public key.
    public String getKeyPublic()
    {
        return session.getPrimaryKey().getPublicKey();
    }
    
    // Retrieves the key name.
    public String getKeyName()
    {
        return session.getPrimaryKey().getName();
    }
    
    // Sets the key name.
    public void setKeyName(
        String value)
    {
        // Attempt to set the key name.
        try
        {
            session.getPrimaryKey().setName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key owner.
    public String getKeyOwner()
    {
        return session.getPrimaryKey().getOwner();
    }
    
    // Retrieves whether the key is locked.
    public boolean isKeyLocked()
    {
        return session.getPrimaryKey().isLocked();
    }
    
    // Retrieves the key password.
    public String getKeyPassword()
    {
        return session.getPrimaryKey().getPassword();
    }
    
    // Retrieves the key file.
    public String getKeyFile()
    {
        return session.getPrimaryKey().getFile();
    }
    
    // Retrieves the key expiry.
    public String getKeyExpiry()
    {
        return session.getPrimaryKey().getExpiry();
    }
    
    // Sets the key expiry.
    public void setKeyExpiry(
        String value)
    {
        // Attempt to set the key expiry.
        try
        {
            session.getPrimaryKey().setExpiry(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key bits.
    public int getKeyBits()
    {
        return session.getPrimaryKey().getBits();
    }
    
    // Retrieves the key curve.
    public String getKeyCurve()
    {
        return session.getPrimaryKey().getCurve();
    }
    
    // Retrieves the key encoding.
    public String getKeyEncoding()
    {
        return session.getPrimaryKey().getEncoding();
    }
    
    // Retrieves the raw key data.
    public byte[] getKeyRaw()
    {
        return session.getPrimaryKey().getRaw();
    }
    
    // Sets the raw key data.
    public void setKeyRaw(
        byte[] value)
    {
        // Attempt to set the key data.
        try
        {
            session.getPrimaryKey().setRaw(value != null ? (byte[])value.clone() : ((byte[])null));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the raw key data to the specified range of bytes.
    public void setKeyRawRange(
        byte[] value,
        int offset,
        int count)
    {
        // Attempt to set the key data.
        try
        {
            session.getPrimaryKey().setRaw(ByteUtil.copyRange(value, offset, count));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the raw key data to the specified text string.
    public void setKeyRawText(
        String value)
    {
        // Attempt to set the key data.
        try
        {
            // As in setKeyText, the platform default charset is used, and null text raises
            // NullPointerException rather than ClientException.
            session.getPrimaryKey().setRaw(value.getBytes());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key hash.
    public String getKeyHash()
    {
        return session.getPrimaryKey().getHash();
    }
    
    // Sets the key hash.
    public void setKeyHash(
        String value)
    {
        // Attempt to set the key hash.
        try
        {
            session.getPrimaryKey().setHash(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key type.
    public int getKeyType()
    {
        return session.getPrimaryKey().getType();
    }
    
    // Retrieves the key type name.
    public String getKeyTypeName()
    {
        try
        {
            // Retrieve the value.
            int value = getKeyType();

            // Check the value.
            switch (value)
            {
                // Use the user key store.
                case 0:
                    // The key type codes are 0 to 22, plus AUTO at 99. Values from 23 to 98 make
                    // this getter throw.
                    return "USER";

                // Use the local machine key store.
                case 1:
                    return "MACHINE";

                // Load a PFX file (.pfx/.p12).
                case 2:
                    return "PFXFILE";

                // Load PFX data.
                case 3:
                    return "PFXBLOB";

                // Load a JKS file (.jks, .ks).
                case 4:
                    return "JKSFILE";

                // Load JKS data.
                case 5:
                    return "JKSBLOB";

                // Load PEM private key file data.
                case 6:
                    return "PEMKEY_FILE";

                // Load PEM private key data.
                case 7:
                    return "PEMKEY_BLOB";

                // Load a PEM public key file (.cer).
                case 8:
                    return "PUBLIC_KEY_FILE";

                // Load a PEM public key (.cer).
                case 9:
                    return "PUBLIC_KEY_BLOB";

                // Load an SSH public key (OpenSSH format).
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";

                // Load a P7B file (PKCS#7 DER format) certificate file.
                case 11:
                    return "P7BFILE";

                // Load a P7B blob (PKCS#7 DER format) certificate.
                case 12:
                    return "P7BBLOB";

                // Load an SSH public key file (OpenSSH format).
                case 13:
                    return "SSHPUBLIC_KEY_FILE";

                // Load a PPK private key file (PuTTY format).
                case 14:
                    return "PPKFILE";

                // Load a PPK private key (PuTTY format).
                case 15:
                    return "PPKBLOB";

                // Load an XML private key file.
                case 16:
                    return "XMLFILE";

                // Load an XML private key.
                case 17:
                    return "XMLBLOB";

                // Load a JWK (JSON Web Key) private key file.
                case 18:
                    return "JWKFILE";

                // Load a JWK (JSON Web Key) private key.
                case 19:
                    return "JWKBLOB";

                // Obtain a certificate from a security key.
                case 20:
                    return "SECURITY_KEY";

                // Load a BCFKS file (.bcfks, .kfs).
                case 21:
                    return "BCFKSFILE";

                // Load BCFKS data.
                case 22:
                    return "BCFKSBLOB";

                // Automatically detect the certificate type.
                case 99:
                    return "AUTO";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key type.
    public void setKeyType(
        int value)
    {
        // Attempt to set the key type.
        try
        {
            session.getPrimaryKey().setType(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key type by name.
    public void setKeyTypeName(
        String value)
    {
        // Attempt to set the key type.
        try
        {
            // Sanity check.
            if (value == null)
            {
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // USER
            else if (value.equalsIgnoreCase("USER"))
            {
                // The name table must stay the exact inverse of getKeyTypeName. The server-key and
                // host-key versions repeat the same table.
                setKeyType(0);
            }

            // MACHINE
            else if (value.equalsIgnoreCase("MACHINE"))
            {
                setKeyType(1);
            }

            // PFXFILE
            else if (value.equalsIgnoreCase("PFXFILE"))
            {
                setKeyType(2);
            }

            // PFXBLOB
            else if (value.equalsIgnoreCase("PFXBLOB"))
            {
                setKeyType(3);
            }

            // JKSFILE
            else if (value.equalsIgnoreCase("JKSFILE"))
            {
                setKeyType(4);
            }

            // JKSBLOB
            else if (value.equalsIgnoreCase("JKSBLOB"))
            {
                setKeyType(5);
            }

            // PEMKEY_FILE
            else if (value.equalsIgnoreCase("PEMKEY_FILE"))
            {
                setKeyType(6);
            }

            // PEMKEY_BLOB
            else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
            {
                setKeyType(7);
            }

            // PUBLIC_KEY_FILE
            else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            {
                setKeyType(8);
            }

            // PUBLIC_KEY_BLOB
            else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            {
                setKeyType(9);
            }

            // SSHPUBLIC_KEY_BLOB
            else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            {
                setKeyType(10);
            }

            // P7BFILE
            else if (value.equalsIgnoreCase("P7BFILE"))
            {
                setKeyType(11);
            }

            // P7BBLOB
            else if (value.equalsIgnoreCase("P7BBLOB"))
            {
                setKeyType(12);
            }

            // SSHPUBLIC_KEY_FILE
            else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            {
                setKeyType(13);
            }

            // PPKFILE
            else if (value.equalsIgnoreCase("PPKFILE"))
            {
                setKeyType(14);
            }

            // PPKBLOB
            else if (value.equalsIgnoreCase("PPKBLOB"))
            {
                setKeyType(15);
            }

            // XMLFILE
            else if (value.equalsIgnoreCase("XMLFILE"))
            {
                setKeyType(16);
            }

            // XMLBLOB
            else if (value.equalsIgnoreCase("XMLBLOB"))
            {
                setKeyType(17);
            }

            // JWKFILE
            else if (value.equalsIgnoreCase("JWKFILE"))
            {
                setKeyType(18);
            }

            // JWKBLOB
            else if (value.equalsIgnoreCase("JWKBLOB"))
            {
                setKeyType(19);
            }

            // SECURITY_KEY
            else if (value.equalsIgnoreCase("SECURITY_KEY"))
            {
                setKeyType(20);
            }

            // BCFKSFILE
            else if (value.equalsIgnoreCase("BCFKSFILE"))
            {
                setKeyType(21);
            }

            // BCFKSBLOB
            else if (value.equalsIgnoreCase("BCFKSBLOB"))
            {
                setKeyType(22);
            }

            // AUTO
            else if (value.equalsIgnoreCase("AUTO"))
            {
                // AUTO maps to 99, matching the getter's gap after 22.
                setKeyType(99);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key subject.
    public String getKeySubject()
    {
        return session.getPrimaryKey().getSubject();
    }
    
    // Sets the key issuer.
    public void setKeyIssuer(
        String value)
    {
        // Attempt to set the key issuer.
        try
        {
            session.getPrimaryKey().setIssuer(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key issuer.
    public String getKeyIssuer()
    {
        return session.getPrimaryKey().getIssuer();
    }
    
    // Retrieves the key usage.
    public String getKeyUsage()
    {
        return session.getPrimaryKey().getUsage();
    }
    
    // Retrieves the key extensions.
    public String getKeyExtra()
    {
        return session.getPrimaryKey().getExtensions();
    }
    
    // Retrieves the key version.
    public String getKeyVersion()
    {
        return session.getPrimaryKey().getVersion();
    }
    
    // Retrieves the key serial.
    public String getKeySerial()
    {
        return session.getPrimaryKey().getSerial();
    }
    
    // Sets the key serial.
    public void setKeySerial(
        String value)
    {
        // Attempt to set the key serial.
        try
        {
            session.getPrimaryKey().setSerial(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key length.
    public int getKeyLength()
    {
        return session.getPrimaryKey().getLength();
    }
    
    // Sets the key length.
    public void setKeyLength(
        int value)
    {
        // Attempt to set the key length.
        try
        {
            session.getPrimaryKey().setLength(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the key label.
    public String getKeyLabel()
    {
        return session.getPrimaryKey().getLabel();
    }
    
    // Clears the key object.
    public void clearKeyObject()
    {
        // Attempt to clear the key.
        try
        {
            // The key object is held separately from the primary key; clearing one leaves the
            // other unchanged.
            session.setKeyObject((CertificateInfo)null);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object to a newly created one.
    public void newKeyObject()
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using text.
    public void setKeyObjectText(
        String value)
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo(value));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using binary data.
    public void setKeyObjectBytes(
        byte[] value)
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo(value != null ? (byte[])value.clone() : ((byte[])null)));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using a known key file.
    public void setKeyObjectRecord(
        int type,
        String file,
        String password,
        String alias)
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo(type, file, password, alias));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using a known, password-protected key file.
    public void setKeyObjectRecordFull(
        int type,
        String file,
        String password,
        String alias,
        String magic)
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo(type, file, password, alias, magic));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using binary data.
    public void setKeyObjectRecordData(
        int type,
        String password,
        String alias,
        byte[] data)
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo(type, password, alias, data != null ? (byte[])data.clone() : ((byte[])null)));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using binary blob data.
    public void setKeyObjectBlob(
        int type,
        byte[] data,
        String password,
        String alias)
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo(type, data != null ? (byte[])data.clone() : ((byte[])null), password, alias));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using password-protected binary blob data.
    public void setKeyObjectBlobFull(
        int type,
        byte[] data,
        String password,
        String alias,
        String magic)
    {
        // Attempt to set the key.
        try
        {
            session.setKeyObject(new CertificateInfo(type, data != null ? (byte[])data.clone() : ((byte[])null), password, alias, magic));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the key object using password-protected binary blob data.
    public void setKeyObjectBlobs(
        int type,
        byte[] data,
        String password,
        byte[] magic)
    {
        // Attempt to set the key.
        try
        {
            // Both arrays are cloned independently, and a null array stays null.
            session.setKeyObject(new CertificateInfo(type, data != null ? (byte[])data.clone() : ((byte[])null), password, magic != null ? (byte[])magic.clone() : ((byte[])null)));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's comment.
    public String getServerKeyComment()
    {
        // getServerKey is read on every call. If the session has no server key, this call throws
        // NullPointerException.
        return session.getServerKey().getComment();
    }
    
    // Retrieves the server key data.
    public byte[] getServerKeyData()
    {
        return session.getServerKey().getData();
    }
    
    // Sets the server key data.
    public void setServerKeyData(
        byte[] value)
    {
        // Attempt to set the server key data.
        try
        {
            session.getServerKey().setData(value != null ? (byte[])value.clone() : ((byte[])null));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the server key data to the specified range of bytes.
    public void setServerKeyDataRange(
        byte[] value,
        int offset,
        int count)
    {
        // Attempt to set the server key data.
        try
        {
            session.getServerKey().setData(ByteUtil.copyRange(value, offset, count));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the server key data to the specified text string.
    public void setServerKeyText(
        String value)
    {
        // Attempt to set the server key data.
        try
        {
            // The platform default charset is used, and null text raises NullPointerException
            // rather than ClientException.
            session.getServerKey().setData(value.getBytes());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key format.
    public String getServerKeyFormat()
    {
        return session.getServerKey().getFormat();
    }
    
    // Retrieves the server key's algorithm.
    public String getServerKeyAlgorithm()
    {
        return session.getServerKey().getAlgorithm();
    }
    
    // Sets the server key's algorithm.
    public void setServerKeyAlgorithm(
        String value)
    {
        // Attempt to set the server key algorithm.
        try
        {
            session.getServerKey().setAlgorithm(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's fingerprint.
    public String getServerKeyFingerprint()
    {
        return session.getServerKey().getFingerprint();
    }
    
    // Retrieves the server key's public key.
    public String getServerKeyPublic()
    {
        return session.getServerKey().getPublicKey();
    }
    
    // Retrieves the server key's name.
    public String getServerKeyName()
    {
        return session.getServerKey().getName();
    }
    
    // Sets the server key's name.
    public void setServerKeyName(
        String value)
    {
        // Attempt to set the server key name.
        try
        {
            session.getServerKey().setName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's owner.
    public String getServerKeyOwner()
    {
        return session.getServerKey().getOwner();
    }
    
    // Retrieves the server key's locked status.
    public boolean isServerKeyLocked()
    {
        return session.getServerKey().isLocked();
    }
    
    // Retrieves the server key's password.
    public String getServerKeyPassword()
    {
        return session.getServerKey().getPassword();
    }
    
    // Retrieves the server key's file.
    public String getServerKeyFile()
    {
        return session.getServerKey().getFile();
    }
    
    // Retrieves the server key's expiry.
    public String getServerKeyExpiry()
    {
        return session.getServerKey().getExpiry();
    }
    
    // Sets the server key's expiry.
    public void setServerKeyExpiry(
        String value)
    {
        // Attempt to set the server key expiry.
        try
        {
            session.getServerKey().setExpiry(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's bits.
    public int getServerKeyBits()
    {
        return session.getServerKey().getBits();
    }
    
    // Retrieves the server key's curve.
    public String getServerKeyCurve()
    {
        return session.getServerKey().getCurve();
    }
    
    // Retrieves the server key's encoding.
    public String getServerKeyEncoding()
    {
        return session.getServerKey().getEncoding();
    }
    
    // Retrieves the raw server key data.
    public byte[] getServerKeyRaw()
    {
        return session.getServerKey().getRaw();
    }
    
    // Sets the raw server key data.
    public void setServerKeyRaw(
        byte[] value)
    {
        // Attempt to set the server key data.
        try
        {
            session.getServerKey().setRaw(value != null ? (byte[])value.clone() : ((byte[])null));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the raw server key data to the specified range of bytes.
    public void setServerKeyRawRange(
        byte[] value,
        int offset,
        int count)
    {
        // Attempt to set the server key data.
        try
        {
            session.getServerKey().setRaw(ByteUtil.copyRange(value, offset, count));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the raw server key data to the specified text string.
    public void setServerKeyRawText(
        String value)
    {
        // Attempt to set the server key data.
        try
        {
            // The platform default charset is used, and null text raises NullPointerException
            // rather than ClientException.
            session.getServerKey().setRaw(value.getBytes());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key hash.
    public String getServerKeyHash()
    {
        return session.getServerKey().getHash();
    }
    
    // Sets the server key hash.
    public void setServerKeyHash(
        String value)
    {
        // Attempt to set the server key hash.
        try
        {
            session.getServerKey().setHash(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key type.
    public int getServerKeyType()
    {
        return session.getServerKey().getType();
    }
    
    // Retrieves the server key type name.
    public String getServerKeyTypeName()
    {
        try
        {
            // Retrieve the value.
            int value = getServerKeyType();

            // Check the value.
            switch (value)
            {
                // Use the user key store.
                case 0:
                    // This table is identical to the primary key type table and must change along
                    // with it.
                    return "USER";

                // Use the local machine key store.
                case 1:
                    return "MACHINE";

                // Load a PFX file (.pfx/.p12).
                case 2:
                    return "PFXFILE";

                // Load PFX data.
                case 3:
                    return "PFXBLOB";

                // Load a JKS file (.jks, .ks).
                case 4:
                    return "JKSFILE";

                // Load JKS data.
                case 5:
                    return "JKSBLOB";

                // Load PEM private key file data.
                case 6:
                    return "PEMKEY_FILE";

                // Load PEM private key data.
                case 7:
                    return "PEMKEY_BLOB";

                // Load a PEM public key file (.cer).
                case 8:
                    return "PUBLIC_KEY_FILE";

                // Load a PEM public key (.cer).
                case 9:
                    return "PUBLIC_KEY_BLOB";

                // Load an SSH public key (OpenSSH format).
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";

                // Load a P7B file (PKCS#7 DER format) certificate file.
                case 11:
                    return "P7BFILE";

                // Load a P7B blob (PKCS#7 DER format) certificate.
                case 12:
                    return "P7BBLOB";

                // Load an SSH public key file (OpenSSH format).
                case 13:
                    return "SSHPUBLIC_KEY_FILE";

                // Load a PPK private key file (PuTTY format).
                case 14:
                    return "PPKFILE";

                // Load a PPK private key (PuTTY format).
                case 15:
                    return "PPKBLOB";

                // Load an XML private key file.
                case 16:
                    return "XMLFILE";

                // Load an XML private key.
                case 17:
                    return "XMLBLOB";

                // Load a JWK (JSON Web Key) private key file.
                case 18:
                    return "JWKFILE";

                // Load a JWK (JSON Web Key) private key.
                case 19:
                    return "JWKBLOB";

                // Obtain a certificate from a security key.
                case 20:
                    return "SECURITY_KEY";

                // Load a BCFKS file (.bcfks, .kfs).
                case 21:
                    return "BCFKSFILE";

                // Load BCFKS data.
                case 22:
                    return "BCFKSBLOB";

                // Automatically detect the certificate type.
                case 99:
                    return "AUTO";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the server key type.
    public void setServerKeyType(
        int value)
    {
        // Attempt to set the server key type.
        try
        {
            session.getServerKey().setType(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the server key type by name.
    public void setServerKeyTypeName(
        String value)
    {
        // Attempt to set the server key type.
        try
        {
            // Sanity check.
            if (value == null)
            {
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // USER
            else if (value.equalsIgnoreCase("USER"))
            {
                setServerKeyType(0);
            }

            // MACHINE
            else if (value.equalsIgnoreCase("MACHINE"))
            {
                setServerKeyType(1);
            }

            // PFXFILE
            else if (value.equalsIgnoreCase("PFXFILE"))
            {
                setServerKeyType(2);
            }

            // PFXBLOB
            else if (value.equalsIgnoreCase("PFXBLOB"))
            {
                setServerKeyType(3);
            }

            // JKSFILE
            else if (value.equalsIgnoreCase("JKSFILE"))
            {
                setServerKeyType(4);
            }

            // JKSBLOB
            else if (value.equalsIgnoreCase("JKSBLOB"))
            {
                setServerKeyType(5);
            }

            // PEMKEY_FILE
            else if (value.equalsIgnoreCase("PEMKEY_FILE"))
            {
                setServerKeyType(6);
            }

            // PEMKEY_BLOB
            else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
            {
                setServerKeyType(7);
            }

            // PUBLIC_KEY_FILE
            else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            {
                setServerKeyType(8);
            }

            // PUBLIC_KEY_BLOB
            else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            {
                setServerKeyType(9);
            }

            // SSHPUBLIC_KEY_BLOB
            else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            {
                setServerKeyType(10);
            }

            // P7BFILE
            else if (value.equalsIgnoreCase("P7BFILE"))
            {
                setServerKeyType(11);
            }

            // P7BBLOB
            else if (value.equalsIgnoreCase("P7BBLOB"))
            {
                setServerKeyType(12);
            }

            // SSHPUBLIC_KEY_FILE
            else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            {
                setServerKeyType(13);
            }

            // PPKFILE
            else if (value.equalsIgnoreCase("PPKFILE"))
            {
                setServerKeyType(14);
            }

            // PPKBLOB
            else if (value.equalsIgnoreCase("PPKBLOB"))
            {
                setServerKeyType(15);
            }

            // XMLFILE
            else if (value.equalsIgnoreCase("XMLFILE"))
            {
                setServerKeyType(16);
            }

            // XMLBLOB
            else if (value.equalsIgnoreCase("XMLBLOB"))
            {
                setServerKeyType(17);
            }

            // JWKFILE
            else if (value.equalsIgnoreCase("JWKFILE"))
            {
                setServerKeyType(18);
            }

            // JWKBLOB
            else if (value.equalsIgnoreCase("JWKBLOB"))
            {
                setServerKeyType(19);
            }

            // SECURITY_KEY
            else if (value.equalsIgnoreCase("SECURITY_KEY"))
            {
                setServerKeyType(20);
            }

            // BCFKSFILE
            else if (value.equalsIgnoreCase("BCFKSFILE"))
            {
                setServerKeyType(21);
            }

            // BCFKSBLOB
            else if (value.equalsIgnoreCase("BCFKSBLOB"))
            {
                setServerKeyType(22);
            }

            // AUTO
            else if (value.equalsIgnoreCase("AUTO"))
            {
                setServerKeyType(99);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's subject.
    public String getServerKeySubject()
    {
        return session.getServerKey().getSubject();
    }
    
    // Sets the server key's issuer.
    public void setServerKeyIssuer(
        String value)
    {
        // Attempt to set the server key issuer.
        try
        {
            session.getServerKey().setIssuer(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's issuer.
    public String getServerKeyIssuer()
    {
        return session.getServerKey().getIssuer();
    }
    
    // Retrieves the server key's usage.
    public String getServerKeyUsage()
    {
        return session.getServerKey().getUsage();
    }
    
    // Retrieves the server key's extensions.
    public String getServerKeyExtra()
    {
        return session.getServerKey().getExtensions();
    }
    
    // Retrieves the server key's version.
    public String getServerKeyVersion()
    {
        return session.getServerKey().getVersion();
    }
    
    // Retrieves the server key's serial number.
    public String getServerKeySerial()
    {
        return session.getServerKey().getSerial();
    }
    
    // Sets the server key's serial number.
    public void setServerKeySerial(
        String value)
    {
        // Attempt to set the server key serial.
        try
        {
            session.getServerKey().setSerial(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's length.
    public int getServerKeyLength()
    {
        return session.getServerKey().getLength();
    }
    
    // Sets the server key's length.
    public void setServerKeyLength(
        int value)
    {
        // Attempt to set the server key length.
        try
        {
            session.getServerKey().setLength(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the server key's label.
    public String getServerKeyLabel()
    {
        return session.getServerKey().getLabel();
    }
    
    // Retrieves the host key's comment.
    public String getHostKeyComment()
    {
        // getHostKey is read on every call. If the session has no host key, this call throws
        // NullPointerException.
        return session.getHostKey().getComment();
    }
    
    // Retrieves the host key data.
    public byte[] getHostKeyData()
    {
        return session.getHostKey().getData();
    }
    
    // Sets the host key data.
    public void setHostKeyData(
        byte[] value)
    {
        // Attempt to set the host key data.
        try
        {
            session.getHostKey().setData(value != null ? (byte[])value.clone() : ((byte[])null));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the host key data to the specified range of bytes.
    public void setHostKeyDataRange(
        byte[] value,
        int offset,
        int count)
    {
        // Attempt to set the host key data.
        try
        {
            session.getHostKey().setData(ByteUtil.copyRange(value, offset, count));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the host key data to the specified text string.
    public void setHostKeyText(
        String value)
    {
        // Attempt to set the host key data.
        try
        {
            // The platform default charset is used, and null text raises NullPointerException
            // rather than ClientException.
            session.getHostKey().setData(value.getBytes());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key format.
    public String getHostKeyFormat()
    {
        return session.getHostKey().getFormat();
    }
    
    // Retrieves the host key's algorithm.
    public String getHostKeyAlgorithm()
    {
        return session.getHostKey().getAlgorithm();
    }
    
    // Sets the host key's algorithm.
    public void setHostKeyAlgorithm(
        String value)
    {
        // Attempt to set the host key algorithm.
        try
        {
            session.getHostKey().setAlgorithm(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key's fingerprint.
    public String getHostKeyFingerprint()
    {
        return session.getHostKey().getFingerprint();
    }
    
    // Retrieves the host key's public key.
    public String getHostKeyPublic()
    {
        return session.getHostKey().getPublicKey();
    }
    
    // Retrieves the host key's name.
    public String getHostKeyName()
    {
        return session.getHostKey().getName();
    }
    
    // Sets the host key's name.
    public void setHostKeyName(
        String value)
    {
        // Attempt to set the host key name.
        try
        {
            session.getHostKey().setName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key's owner.
    public String getHostKeyOwner()
    {
        return session.getHostKey().getOwner();
    }
    
    // Retrieves the host key's locked status.
    public boolean isHostKeyLocked()
    {
        return session.getHostKey().isLocked();
    }
    
    // Retrieves the host key's password.
    public String getHostKeyPassword()
    {
        return session.getHostKey().getPassword();
    }
    
    // Retrieves the host key's file.
    public String getHostKeyFile()
    {
        return session.getHostKey().getFile();
    }
    
    // Retrieves the host key's expiry.
    public String getHostKeyExpiry()
    {
        return session.getHostKey().getExpiry();
    }
    
    // Sets the host key's expiry.
    public void setHostKeyExpiry(
        String value)
    {
        // Attempt to set the host key expiry.
        try
        {
            session.getHostKey().setExpiry(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key's bits.
    public int getHostKeyBits()
    {
        return session.getHostKey().getBits();
    }
    
    // Retrieves the host key's curve.
    public String getHostKeyCurve()
    {
        return session.getHostKey().getCurve();
    }
    
    // Retrieves the host key's encoding.
    public String getHostKeyEncoding()
    {
        return session.getHostKey().getEncoding();
    }
    
    // Retrieves the raw host key data.
    public byte[] getHostKeyRaw()
    {
        return session.getHostKey().getRaw();
    }
    
    // Sets the raw host key data.
    public void setHostKeyRaw(
        byte[] value)
    {
        // Attempt to set the host key data.
        try
        {
            session.getHostKey().setRaw(value != null ? (byte[])value.clone() : ((byte[])null));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the raw host key data to the specified range of bytes.
    public void setHostKeyRawRange(
        byte[] value,
        int offset,
        int count)
    {
        // Attempt to set the host key data.
        try
        {
            session.getHostKey().setRaw(ByteUtil.copyRange(value, offset, count));
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the raw host key data to the specified text string.
    public void setHostKeyRawText(
        String value)
    {
        // Attempt to set the host key data.
        try
        {
            // The platform default charset is used, and null text raises NullPointerException
            // rather than ClientException.
            session.getHostKey().setRaw(value.getBytes());
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key hash.
    public String getHostKeyHash()
    {
        return session.getHostKey().getHash();
    }
    
    // Sets the host key hash.
    public void setHostKeyHash(
        String value)
    {
        // Attempt to set the host key hash.
        try
        {
            session.getHostKey().setHash(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key type.
    public int getHostKeyType()
    {
        return session.getHostKey().getType();
    }
    
    // Retrieves the host key type name.
    public String getHostKeyTypeName()
    {
        try
        {
            // Retrieve the value.
            int value = getHostKeyType();

            // Check the value.
            switch (value)
            {
                // Use the user key store.
                case 0:
                    // This table is identical to the primary key type table and must change along
                    // with it.
                    return "USER";

                // Use the local machine key store.
                case 1:
                    return "MACHINE";

                // Load a PFX file (.pfx/.p12).
                case 2:
                    return "PFXFILE";

                // Load PFX data.
                case 3:
                    return "PFXBLOB";

                // Load a JKS file (.jks, .ks).
                case 4:
                    return "JKSFILE";

                // Load JKS data.
                case 5:
                    return "JKSBLOB";

                // Load PEM private key file data.
                case 6:
                    return "PEMKEY_FILE";

                // Load PEM private key data.
                case 7:
                    return "PEMKEY_BLOB";

                // Load a PEM public key file (.cer).
                case 8:
                    return "PUBLIC_KEY_FILE";

                // Load a PEM public key (.cer).
                case 9:
                    return "PUBLIC_KEY_BLOB";

                // Load an SSH public key (OpenSSH format).
                case 10:
                    return "SSHPUBLIC_KEY_BLOB";

                // Load a P7B file (PKCS#7 DER format) certificate file.
                case 11:
                    return "P7BFILE";

                // Load a P7B blob (PKCS#7 DER format) certificate.
                case 12:
                    return "P7BBLOB";

                // Load an SSH public key file (OpenSSH format).
                case 13:
                    return "SSHPUBLIC_KEY_FILE";

                // Load a PPK private key file (PuTTY format).
                case 14:
                    return "PPKFILE";

                // Load a PPK private key (PuTTY format).
                case 15:
                    return "PPKBLOB";

                // Load an XML private key file.
                case 16:
                    return "XMLFILE";

                // Load an XML private key.
                case 17:
                    return "XMLBLOB";

                // Load a JWK (JSON Web Key) private key file.
                case 18:
                    return "JWKFILE";

                // Load a JWK (JSON Web Key) private key.
                case 19:
                    return "JWKBLOB";

                // Obtain a certificate from a security key.
                case 20:
                    return "SECURITY_KEY";

                // Load a BCFKS file (.bcfks, .kfs).
                case 21:
                    return "BCFKSFILE";

                // Load BCFKS data.
                case 22:
                    return "BCFKSBLOB";

                // Automatically detect the certificate type.
                case 99:
                    return "AUTO";

                // Error case.
                default:
                    throw new SessionException(
                        "The Enum value \'" + value + "\' is invalid.");
            }
        }
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the host key type.
    public void setHostKeyType(
        int value)
    {
        // Attempt to set the host key type.
        try
        {
            session.getHostKey().setType(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the host key type by name.
    public void setHostKeyTypeName(
        String value)
    {
        // Attempt to set the host key type.
        try
        {
            // Sanity check.
            if (value == null)
            {
                throw new SessionException(
                    "The Enum string value can't be null.");
            }

            // USER
            else if (value.equalsIgnoreCase("USER"))
            {
                setHostKeyType(0);
            }

            // MACHINE
            else if (value.equalsIgnoreCase("MACHINE"))
            {
                setHostKeyType(1);
            }

            // PFXFILE
            else if (value.equalsIgnoreCase("PFXFILE"))
            {
                setHostKeyType(2);
            }

            // PFXBLOB
            else if (value.equalsIgnoreCase("PFXBLOB"))
            {
                setHostKeyType(3);
            }

            // JKSFILE
            else if (value.equalsIgnoreCase("JKSFILE"))
            {
                setHostKeyType(4);
            }

            // JKSBLOB
            else if (value.equalsIgnoreCase("JKSBLOB"))
            {
                setHostKeyType(5);
            }

            // PEMKEY_FILE
            else if (value.equalsIgnoreCase("PEMKEY_FILE"))
            {
                setHostKeyType(6);
            }

            // PEMKEY_BLOB
            else if (value.equalsIgnoreCase("PEMKEY_BLOB"))
            {
                setHostKeyType(7);
            }

            // PUBLIC_KEY_FILE
            else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE"))
            {
                setHostKeyType(8);
            }

            // PUBLIC_KEY_BLOB
            else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
            {
                setHostKeyType(9);
            }

            // SSHPUBLIC_KEY_BLOB
            else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
            {
                setHostKeyType(10);
            }

            // P7BFILE
            else if (value.equalsIgnoreCase("P7BFILE"))
            {
                setHostKeyType(11);
            }

            // P7BBLOB
            else if (value.equalsIgnoreCase("P7BBLOB"))
            {
                setHostKeyType(12);
            }

            // SSHPUBLIC_KEY_FILE
            else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
            {
                setHostKeyType(13);
            }

            // PPKFILE
            else if (value.equalsIgnoreCase("PPKFILE"))
            {
                setHostKeyType(14);
            }

            // PPKBLOB
            else if (value.equalsIgnoreCase("PPKBLOB"))
            {
                setHostKeyType(15);
            }

            // XMLFILE
            else if (value.equalsIgnoreCase("XMLFILE"))
            {
                setHostKeyType(16);
            }

            // XMLBLOB
            else if (value.equalsIgnoreCase("XMLBLOB"))
            {
                setHostKeyType(17);
            }

            // JWKFILE
            else if (value.equalsIgnoreCase("JWKFILE"))
            {
                setHostKeyType(18);
            }

            // JWKBLOB
            else if (value.equalsIgnoreCase("JWKBLOB"))
            {
                setHostKeyType(19);
            }

            // SECURITY_KEY
            else if (value.equalsIgnoreCase("SECURITY_KEY"))
            {
                setHostKeyType(20);
            }

            // BCFKSFILE
            else if (value.equalsIgnoreCase("BCFKSFILE"))
            {
                setHostKeyType(21);
            }

            // BCFKSBLOB
            else if (value.equalsIgnoreCase("BCFKSBLOB"))
            {
                setHostKeyType(22);
            }

            // AUTO
            else if (value.equalsIgnoreCase("AUTO"))
            {
                setHostKeyType(99);
            }

            // Error case.
            else
            {
                throw new SessionException(
                    "The Enum string value \'" + value + "\' is invalid.");
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key's subject.
    public String getHostKeySubject()
    {
        return session.getHostKey().getSubject();
    }
    
    // Sets the host key's issuer.
    public void setHostKeyIssuer(
        String value)
    {
        // Attempt to set the host key issuer.
        try
        {
            session.getHostKey().setIssuer(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key's issuer.
    public String getHostKeyIssuer()
    {
        return session.getHostKey().getIssuer();
    }
    
    // Retrieves the host key's usage.
    public String getHostKeyUsage()
    {
        return session.getHostKey().getUsage();
    }
    
    // Retrieves the host key's extensions.
    public String getHostKeyExtra()
    {
        return session.getHostKey().getExtensions();
    }
    
    // Retrieves the host key's version.
    public String getHostKeyVersion()
    {
        return session.getHostKey().getVersion();
    }
    
    // Retrieves the host key's serial number.
    public String getHostKeySerial()
    {
        return session.getHostKey().getSerial();
    }
    
    // Sets the host key's serial number.
    public void setHostKeySerial(
        String value)
    {
        // Attempt to set the host key serial.
        try
        {
            session.getHostKey().setSerial(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key's length.
    public int getHostKeyLength()
    {
        return session.getHostKey().getLength();
    }
    
    // Sets the host key's length.
    public void setHostKeyLength(
        int value)
    {
        // Attempt to set the host key length.
        try
        {
            session.getHostKey().setLength(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the host key's label.
    public String getHostKeyLabel()
    {
        return session.getHostKey().getLabel();
    }
    
    // Retrieves the timestamp.
    public long getTimestamp()
    {
        return session.getTimestamp();
    }
    
    // Sets the timestamp.
    public void setTimestamp(
        long value)
    {
        // Attempt to set the timestamp.
        try
        {
            session.setTimestamp(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Retrieves the retry count.
    public int getRetryCount()
    {
        return session.getRetryCount();
    }
    
    // Sets the retry count.
    public void setRetryCount(
        int value)
    {
        // Attempt to set the retry count.
        try
        {
            session.setRetryCount(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves whether the client is connected.
    public boolean isConnected()
    {
        return session.isConnected();
    }
    
    // Sets whether to automatically reconnect.
    public void setAutoReconnect(
        boolean value)
    {
        // Attempt to set the auto-reconnect flag.
        try
        {
            session.setAutoReconnect(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Retrieves the description.
    public String getDescription()
    {
        return session.getDescription();
    }
    
    // Sets the description.
    public void setDescription(
        String value)
    {
        // Attempt to set the description.
        try
        {
            session.setDescription(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Flushes the buffer.
    public void flushBuffer()
    {
        // Attempt to flush the buffer.
        try
        {
            session.flushBuffer();
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets a name/value pair.
    public void setPair(
        String name,
        String value)
    {
        // Attempt to set the value.
        try
        {
            session.setPair(name, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Resolves the specified value.
    public String resolveValue(
        String value)
    {
        // Attempt to resolve the value.
        try
        {
            // The session's result is returned unchanged. Only SessionException is converted.
            return session.resolveValue(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Formats a value.
    public String formatValue(
        String defValue,
        String jsonPath,
        String value)
    {
        // Attempt to format the value.
        try
        {
            return session.formatValue(defValue, jsonPath, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Finds a value.
    public String findValue(
        String defValue,
        String path)
    {
        // Attempt to obtain the value.
        try
        {
            return session.findValue(defValue, path);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Decodes the specified text.
    public String decodeText(
        String value)
    {
        // Attempt to decode the text.
        try
        {
            return session.decodeText(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Stores a value.
    public void storeValue(
        String defValue,
        String jsonPath,
        String value)
    {
        // Attempt to set the value.
        try
        {
            session.storeValue(defValue, jsonPath, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Computes a hash of the specified data.
    public String computeHash(
        String data)
    {
        // Attempt to compute and return the hash.
        try
        {
            return session.computeHash(data);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Saves a value.
    public void saveValue(
        String endPoints,
        String defValue,
        String value)
    {
        // Attempt to set the value.
        try
        {
            session.saveValue(endPoints, defValue, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Removes a value.
    public void removeValue(
        String path)
    {
        // Attempt to remove the value.
        try
        {
            session.removeValue(path);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Removes an entry.
    public void removeEntry(
        String path)
    {
        // Attempt to remove the entry.
        try
        {
            session.removeEntry(path);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Resets the state.
    public void resetState()
    {
        // Attempt to reset the state.
        try
        {
            session.resetState();
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the label.
    public void setLabel(
        String value)
    {
        // Attempt to set the label.
        try
        {
            session.setLabel(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Closes the connection.
    public void disconnect()
    {
        // Attempt to disconnect.
        try
        {
            session.disconnect();
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e); 
        }
    }
    
    // Registers a value.
    public void registerValue(
        String source,
        String target,
        String method)
    {
        // Attempt to set the value.
        try
        {
            session.registerValue(source, target, method);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the timeout text.
    public void setTimeoutText(
        String value)
    {
        // Attempt to set the timeout.
        try
        {
            session.setTimeoutText(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the filter name.
    public void setFilterName(
        String value)
    {
        // Attempt to set the filter.
        try
        {
            session.setFilterName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Stores a value with a flag.
    public void storeFlag(
        String name,
        String value,
        boolean flag)
    {
        // Attempt to set the flag.
        try
        {
            session.storeFlag(name, value, flag);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Updates a value.
    public void updateValue(
        String endPoints,
        String defValue,
        String value)
    {
        // Attempt to set the value.
        try
        {
            session.updateValue(endPoints, defValue, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Discards the current state.
    public void discardState()
    {
        // Attempt to discard the state.
        try
        {
            session.discardState();
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Applies a name/value pair.
    public void applyPair(
        String name,
        String value)
    {
        // Attempt to set the value.
        try
        {
            session.applyPair(name, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Commits the current state.
    public void commit()
    {
        // Attempt to commit.
        try
        {
            session.commit();
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Writes a value.
    public void writeValue(
        String endPoints,
        String name,
        String value)
    {
        // Attempt to set the value.
        try
        {
            session.writeValue(endPoints, name, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the binding name.
    public void setBindingName(
        String value)
    {
        // Attempt to set the binding.
        try
        {
            session.setBindingName(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the alias.
    public void setAlias(
        String value)
    {
        // Attempt to set the alias value.
        try
        {
            session.setAlias(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Relays a value.
    public void relayValue(
        String endPoints,
        String name,
        String value)
    {
        // Attempt to set the value.
        try
        {
            session.relayValue(endPoints, name, value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Writes the session state to an output stream.
    public void writeTo(
        OutputStream stream)
    {
        // Attempt to dump the state.
        try
        {
            // Session failures while writing are reported as ClientException. Stream ownership and
            // closing stay with the caller.
            session.writeTo(stream);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Reads the session state from an input stream.
    public void readFrom(
        InputStream stream)
    {
        // Attempt to load the state.
        try
        {
            // Session failures while reading are reported as ClientException. The caller still
            // owns and closes the stream.
            session.readFrom(stream);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Sets the version text.
    public void setVersionText(
        String value)
    {
        // Attempt to set the version.
        try
        {
            session.setVersionText(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Loads a value.
    public void loadValue(
        String endPoints,
        String name,
        String suffix)
    {
        // Attempt to set the value.
        try
        {
            session.loadValue(endPoints, name, suffix);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Sets the suffix.
    public void setSuffix(
        String value)
    {
        // Attempt to set the suffix.
        try
        {
            session.setSuffix(value);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }
    
    // Reads a value.
    public String readValue(
        String name,
        String suffix)
    {
        // Attempt to obtain the value.
        try
        {
            return session.readValue(name, suffix);
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            throw new ClientException(e);
        }
    }
    
    // Releases any resources being used by the object.
    public void dispose()
    {
        // Attempt to dispose of the object.
        try
        {
            // The null check lets dispose run even if construction did not create a session.
            if (session != null)
            {
                session.dispose();
            }
        }
        
        // Convert and rethrow any exceptions.
        catch (SessionException e)
        {
            // Convert and rethrow the exception.
            throw new ClientException(e);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void sendLevel(
        int value)
    {
        // Events are forwarded only while a listener is set; otherwise they are discarded
        // silently.
        if (listener != null)
        {
            listener.sendLevel(value);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void sendMessage(
        int code,
        String value)
    {
        if (listener != null)
        {
            listener.sendMessage(code, value);
        }
    }
    
    // Forwards the event to the listener.
    @Override
    public void handleFlags(
        int level,
        int eventID,
        boolean[] shouldAbort)
    {
        if (listener != null)
        {
            // shouldAbort is an array so that the listener can write into element 0 and the
            // session can see the result.
            listener.handleFlags(
                level,
                eventID,
                shouldAbort);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void handlePair(
        String name,
        String value)
    {
        if (listener != null)
        {
            listener.handlePair(name, value);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void sendEntry(
        int eventID,
        String data,
        String description)
    {
        if (listener != null)
        {
            listener.sendEntry(
                eventID,
                data,
                description);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void onSegment(
        String name,
        String value,
        int eventID,
        String data,
        String description,
        String message)
    {
        if (listener != null)
        {
            listener.onSegment(
                name,
                value,
                eventID,
                data,
                description,
                message);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void sendRange(
        int eventID,
        long current,
        long maximum,
        int percent)
    {
        if (listener != null)
        {
            listener.sendRange(
                eventID,
                current,
                maximum,
                percent);
        }
    }
    
    // Forwards the event to the listener.
    @Override
    public void onElement(
        String directory,
        String title,
        String name,
        int action,
        String type,
        String mode,
        long size,
        String owner,
        String group,
        String date,
        boolean isHidden,
        String tag)
    {
        if (listener != null)
        {
            listener.onElement(
                directory,
                title,
                name,
                action,
                type,
                mode,
                size,
                owner,
                group,
                date,
                isHidden,
                tag);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void onKeyEvent(
        byte[] e,
        String elementID,
        String sourceID,
        String description,
        boolean[] shouldAbort)
    {
        if (listener != null)
        {
            // The array is passed on by reference, so the listener can set shouldAbort[0] and the
            // session can read it back.
            listener.onKeyEvent(
                e,
                elementID,
                sourceID,
                description,
                shouldAbort);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void onError(
        String value)
    {
        if (listener != null)
        {
            // This forwards the value to the listener's setTitle method.
            listener.setTitle(value);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void sendSize(
        int value)
    {
        if (listener != null)
        {
            listener.sendSize(value);
        }
    }

    // Forwards the event to the listener.
    @Override
    public void sendData(
        int eventID,
        long current,
        int offset,
        byte[] value)
    {
        if (listener != null)
        {
            // The byte array is handed over as received, without cloning.
            listener.sendData(
                eventID,
                current,
                offset,
                value);
        }
    }
}
