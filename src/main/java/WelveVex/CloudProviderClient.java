/*
 * Routes remote file operations (listing, upload, download, rename, file delete, and directory
 * create and remove) to one of several provider objects chosen by an integer code, and relays
 * provider events to an owner. Each public action goes through dispatchAction, which marks the
 * client busy and lazily builds the chosen provider in prepareProvider. prepareProvider then
 * copies this client's settings into it, and a per-action method resolves the remote name against
 * the current path and calls the provider. The report methods store listing entries that pass the
 * remote file mask and forward every event to the owner's CloudStorageListener.
 */
package WelveVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Cloud storage client that hands file operations to the selected service
 * provider and passes the provider events on to the owner.
 */
public class CloudProviderClient extends BaseControl implements CloudStorageListener, FileTransferClient
{
  /**
   * Shared with callers: getSettings hands out this instance, setSettings replaces it, and
   * resetState calls reset on whichever instance is current at that moment. prepareProvider reads
   * different fields from it per provider code. Code 0 gets the access token and user name, code
   * 10 gets the auth mechanism, client id, client secret and password, and code 12 gets the
   * verifier and callback URL.
   */
  private AuthSettings settings = new AuthSettings();
  /**
   * Listing results. listFiles clears it at the start of each listing, and reportEntry adds one
   * ConnectionInfo2 per entry that passes the mask. The NormalizedFileName query indexes into it,
   * so its order is the order in which the provider reported entries.
   */
  private Vector entries = new Vector();
  /**
   * Set through the AllowTransferEventOnly property. When true, a download may run with neither a
   * local file nor an output stream. reportBytes then calls suppressLocalWrite on the active
   * provider before forwarding each chunk of bytes to the owner.
   */
  private boolean transferEventOnly;
  /**
   * Copied to the provider as its server host only for codes 1, 2, 3, 4, 9 and 10; the other codes
   * never receive it.
   */
  private TextBuffer host = new TextBuffer();
  /**
   * Output pattern for the timestamps of listing entries in formatTimestamp. resetState restores
   * the default and the DateFormat property replaces it; an empty pattern leaves the provider's
   * timestamp text unchanged.
   */
  private TextBuffer dateFormat = new TextBuffer();
  /**
   * Copied to every provider as its server port in prepareProvider; resetState sets it back to 0.
   */
  private int port;
  /**
   * The private key, encryption key and IV are copied to the provider before each action.
   * downloadFile also reads them: when any of the three is non-empty, a resume with StartByte
   * above 0 skips the check that the local file exists.
   */
  private TextBuffer privateKey = new TextBuffer();
  private TextBuffer encryptionIv = new TextBuffer();
  private TextBuffer encryptionKey = new TextBuffer();
  /**
   * Defaults to true after reset. reportEntry passes it to matchPath, so by default the remote
   * file mask compares entry names without regard to letter case.
   */
  private boolean ignoreFileMaskCasing;
  /**
   * Target of downloads and source of uploads, handed to the provider through setLocalFile in
   * prepareProvider. setOutputStream and setInputStream empty it when given a non-null stream.
   */
  private TextBuffer localFile = new TextBuffer();
  /**
   * Local address for the provider connection. applyLocalHost pushes it only when it differs from
   * the provider's current value.
   */
  private TextBuffer localHost = new TextBuffer();
  /**
   * Read only in the code 1 upload path. When an existing remote file is overwritten there, true
   * uploads a new version instead of deleting the file and uploading it again.
   */
  private boolean newVersionOnOverwrite;
  /**
   * Checked here before downloads against an existing local file and before uploads on codes 0 to
   * 4, 7, 8 and 10. It is also copied to every provider and passed as an argument to the upload
   * call for codes 9, 12, 13 and 14.
   */
  private boolean overwrite;
  /**
   * When false, listings for codes 0, 7 and 8 set a '/' delimiter on the provider. Codes 6, 9, 12,
   * 13 and 14 receive it as an argument to listDirectory, and the remaining codes ignore it.
   */
  protected boolean recursiveDirList;
  /**
   * Plays two roles. It is the remote name for download, upload and rename, and also the mask that
   * reportEntry applies to entries during a listing, where an empty value lets every entry
   * through. createDirectoryOn overwrites it with the resolved path of the new directory.
   */
  private TextBuffer remoteFile = new TextBuffer();
  /**
   * currentPath and pathSegments are kept in step by changeDirectory. currentPath is empty at the
   * root and otherwise is a '/' before each segment, for example segments a and b give /a/b.
   * resetState clears both.
   */
  private TextBuffer currentPath = new TextBuffer();
  private StringList pathSegments = new StringList();
  /**
   * Integer code selecting the provider. setServiceProvider admits 0 to 14 except 5, and the
   * provider switches in this class branch on it. Changing it leaves providers already built for
   * other codes in place.
   */
  private int serviceProvider;
  /**
   * Resume offset copied to the provider by prepareProvider. Downloads use it, while uploadFile
   * sets the provider's start byte back to 0 right before uploading.
   */
  private long startByte;
  /**
   * One lazily built provider per code, created by handleProperty or prepareProvider, whichever
   * reaches that code first. They live until resetState sets all of them to null. Only the one
   * matching serviceProvider is used for an action; switching back to an earlier code reuses the
   * object built for it before.
   */
  private S3Provider s3Provider;
  private AzureBlobProvider blobProvider;
  private FileShareProvider fileShareProvider;
  private B2Provider b2Provider;
  private VirtualDirectory boxProvider;
  private DigitalOceanSpacesProvider spacesProvider;
  private DropboxProvider dropboxProvider;
  private GoogleDriveProvider driveProvider;
  private GoogleCloudStorageProvider googleStorageProvider;
  private AzureDataLakeProvider dataLakeProvider;
  private RemoteFileOperations remoteFileProvider;
  private LinodeFileSystem linodeProvider;
  private OneDriveProvider oneDriveProvider;
  private WasabiProvider wasabiProvider;
  /**
   * Code of the action in progress, 0 when idle. It is non-zero only inside dispatchAction. isIdle
   * and checkNotBusy read it, and reportEntry reads it to tell callbacks made during a listing
   * (code 7) from other callbacks.
   */
  private int currentAction;
  /**
   * Built once in the constructor and never replaced by resetState. applyConnectionSettings
   * compares it with the provider's own firewall settings before every action and copies it over
   * when they differ.
   */
  private FirewallSettings tlsSettings;
  /**
   * Optional streams used instead of a local file. Each download or upload hands the current value
   * to the provider, and the value stays set across actions until a setter replaces it or
   * resetState clears it.
   */
  private OutputStream outputStream = null;
  private InputStream inputStream = null;
  /**
   * Built once in the constructor, left alone by resetState, and passed to the active provider in
   * prepareProvider before every action.
   */
  private ProxySettings proxySettings;
  /**
   * Caller-supplied holders passed to the active provider before every action. They start null,
   * and resetState does not touch them.
   */
  private CertificateHolder primaryInfo;
  private CertificateHolder secondaryInfo;
  /**
   * Taken from the active provider in prepareProvider, before the action itself runs. It is
   * whatever object the provider's getResultInfo returns at that moment.
   */
  private CertificateHolder resultInfo;
  /**
   * Stays null when the owner is not a listener; every forwarding method at the end of the class
   * checks it before calling.
   */
  private CloudStorageListener delegate;

  /**
   * Creates the client.
   * @param owner receiver of the events, used when it is a CloudStorageListener
   * @param context passed on to the base control and the providers
   */
  public CloudProviderClient(Object owner, Object context)
  {
    // Providers built later are constructed with the inherited context value.
    super(context);

    // Events are forwarded only when the owner implements CloudStorageListener; otherwise they are dropped.
    if (owner instanceof CloudStorageListener)
    {
      delegate = (CloudStorageListener)owner;
    }

    // Built here rather than in resetState, so a reset keeps whatever a caller has put into these
    // settings objects.
    tlsSettings = new FirewallSettings();
    proxySettings = new ProxySettings();
    // resetState also gives the fields their first values, so a new client and a reset client
    // start alike, except for the objects built just above and the certificate holders.
    resetState();
  }

  /**
   * Reset state variables to default value.
   */
  private void resetState()
  {
    // Restores every option to its default. ignoreFileMaskCasing is the only flag whose default is
    // true.
    transferEventOnly = false;
    currentAction = 0;
    outputStream = null;
    port = 0;
    ignoreFileMaskCasing = true;
    newVersionOnOverwrite = false;
    overwrite = false;
    recursiveDirList = false;

    pathSegments.clear();
    serviceProvider = 0;
    startByte = 0;
    inputStream = null;
    // With these references cleared, the next property access or action builds fresh providers,
    // each with a new adapter.
    s3Provider = null;
    blobProvider = null;
    fileShareProvider = null;
    boxProvider = null;
    b2Provider = null;
    spacesProvider = null;
    dropboxProvider = null;
    driveProvider = null;
    googleStorageProvider = null;
    dataLakeProvider = null;
    remoteFileProvider = null;
    linodeProvider = null;

    oneDriveProvider = null;
    wasabiProvider = null;

    // Acts on the current settings object, which may be one a caller supplied through setSettings
    // and still holds.
    settings.reset();
    host.clear();
    dateFormat.setValue("yyyy-MM-dd'T'HH:mm:ss");
    // The listing from before the reset is discarded along with every other option.
    entries.clear();

    encryptionIv.clear();
    encryptionKey.clear();
    privateKey.clear();
    localFile.clear();
    localHost.clear();
    remoteFile.clear();
    currentPath.clear();
  }

  /**
   * Get host
   *
   * @return Host to connect.
   */
  public String getHost()
  {
    return host.getValue();
  }

  /**
   * Set the host.
   *
   * @param choosenVersion Host to connect.
   */
  public void setHost(String choosenVersion)
  {
    host.setValue(choosenVersion);
  }

  /**
   * Get port.
   *
   * @return Port to connect.
   */
  public int getPort()
  {
    return port;
  }

  /**
   * Set port.
   *
   * @param negotiatedPort the Port to connect.
   */
  public void setPort(int negotiatedPort)
  {
    port = negotiatedPort;
  }

  /**
   * Get encryption iv.
   * @return Initialize vector for encryption and decryption.
   */
  public String getEncryptionIv()
  {
    return encryptionIv.getValue();
  }

  /**
   * Set encryption iv.
   * @param encryptionIv Initialize vector for encryption and decryption.
   */
  public void setEncryptionIv(String encryptionIv)
  {
    this.encryptionIv.setValue(encryptionIv);
  }

  /**
   * Get encryption key.
   * @return Key for encryption and decryption.
   */
  public String getEncryptionKey()
  {
    return encryptionKey.getValue();
  }

  /**
   * Set encryption key.
   * @param encryptionKey Key for encryption and decryption.
   */
  public void setEncryptionKey(String encryptionKey)
  {
    this.encryptionKey.setValue(encryptionKey);
  }

  /**
   * Get PrivateKey.
   * @return Private key.
   */
  public String getPrivateKey()
  {
    return privateKey.getValue();
  }

  /**
   * Set PrivateKey.
   * @param privateKey Private key.
   */
  public void setPrivateKey(String privateKey)
  {
    this.privateKey.setValue(privateKey);
  }

  /**
   * True if no action is currently in progress
   * otherwise False.
   */
  public boolean isIdle()
  {
    // False throughout dispatchAction, including while provider callbacks reach the owner during
    // an action.
    return currentAction == 0;
  }

  /**
   * Return the local file associated with
   * the download, resume, or upload actions.
   */
  public String getLocalPath()
  {
    return getLocalFilePath();
  }

  /**
   * Set the local file associated with
   * the download, resume, or upload actions.
   *
   * @param localFile Local file path.
   */
  public void setLocalPath(String localFile)
  {
    // setOutputStream and setInputStream call this with an empty string so that the stream becomes
    // the transfer endpoint.
    this.localFile.setValue(localFile);
  }

  /**
   * The local file associated with
   * the download, resume, or upload actions.
   */
  public String getLocalFilePath()
  {
    return localFile.getValue();
  }

  /**
   * The local file associated with
   * the download, resume, or upload actions.
   *
   * @param newLocalFile Local file.
   */
  public void setLocalFile(TextBuffer newLocalFile)
  {
    // Copies the contents of the given buffer through assign; unlike setRemoteFile, no slash
    // normalization is done.
    localFile.assign(newLocalFile);
  }

  /**
   * The host address of the local host.
   */
  public String getLocalHost()
  {
    return localHost.getValue();
  }

  /**
   * The host address of the local host.
   *
   * @param localHost Local host address.
   */
  public void setLocalHost(String localHost)
  {
    this.localHost.setValue(localHost);
  }

  /**
   * Overwrite existing files during
   * download or upload operations.
   */
  public boolean getOverwrite()
  {
    return overwrite;
  }

  /**
   * Overwrite existing files during
   * download or upload operations.
   *
   * @param overwrite True or False.
   */
  public void setOverwrite(boolean overwrite)
  {
    this.overwrite = overwrite;
  }

  /**
   * Return the remote file associated with
   * the download, resume, or upload actions.
   */
  public String getRemoteFile()
  {
    return remoteFile.getValue();
  }

  /**
   * The remote file associated with
   * the download, resume, or upload actions.
   * Backslashes are turned into forward slashes.
   *
   * @param remoteFile Remote file.
   */
  public void setRemoteFile(String remoteFile)
  {
    this.remoteFile.setValue(remoteFile);
    // resolvePath recognizes only '/' as the absolute marker, so this step makes a name given as
    // \a\b resolve as the absolute path /a/b.
    this.remoteFile.replace("\\", "/");
  }

  /**
   * Get the current path.
   *
   * @return Current path.
   */
  public String getCurrentPath()
  {
    return currentPath.getValue();
  }

  /**
   * Change the current path.
   *
   * @param path to the new directory.
   */
  public void changeDirectory(String path)
  {
    TextBuffer pathBuffer = new TextBuffer();
    StringList pathList;
    int i;

    // Changing directory is refused while an action runs, because that action resolves its names
    // against currentPath.
    checkNotBusy();

    pathBuffer.setValue(path);
    // Backslashes are normalized here too, so a\b and a/b both yield the segments a and b.
    pathBuffer.replace("\\", "/");

    // An empty path or a lone '/' takes the else branch and returns to the root.
    if (pathBuffer.length() > 0 && !pathBuffer.equalsText("/"))
    {
      pathList = new StringList();
      // Absoluteness is read from the text before splitting, because splitPathSegments drops the
      // empty piece in front of a leading slash.
      boolean absolute = pathBuffer.startsWith("/");
      splitPathSegments(pathBuffer.getValue(), "/", pathList);

      // An absolute path replaces the segment list wholesale; its pieces are copied as they are,
      // without the '.' and '..' handling of the relative branch.
      if (absolute)
      {
        pathSegments.clear();
        for (i = 0; i < pathList.size(); i++)
        {
          pathSegments.add(pathList.get(i));
        }
      }
      else
      {
        // Relative pieces are applied one at a time to the existing segments. Example: at /a/b the
        // path ../c pops b and pushes c, giving segments a and c and currentPath /a/c. A '.' piece
        // is skipped.
        for (i = 0; i < pathList.size(); i++)
        {
          if (compareText(".", pathList.get(i)) == 0)
          {
            continue;
          }

          if (compareText("..", pathList.get(i)) == 0)
          {
            if (pathSegments.size() > 0)
            {
              pathSegments.remove(pathSegments.size() - 1);
            }
            else
            {
              // At the root, '..' throws error 604 instead of being ignored.
              throw new SqlException(604, "Cannot change to parent directory. The current directory is the root.");
            }
          }
          else
          {
            pathSegments.add(pathList.get(i));
          }
        }
      }

      // currentPath is rebuilt from the segments after each successful change, so it never ends
      // with '/' and the root is the empty string rather than '/'.
      currentPath.clear();
      for (i = 0; i < pathSegments.size(); i++)
      {
        currentPath.append("/");
        currentPath.append(pathSegments.get(i));
      }
    }
    else
    {
      currentPath.setValue("");
      pathSegments.clear();
    }
  }

  /**
   * Return the service provider.
   *
   * @return Value of service provider.
   */
  public int getServiceProvider()
  {
    return serviceProvider;
  }

  /**
   * The supported service providers.
   *
   * @param value Value of service provider.
   */
  public void setServiceProvider(int value)
  {
    // Accepted codes are 0 to 14 except 5; anything else, including negatives, throws 202.
    // Example: 5 and 15 throw while 14 is stored. The setter does not check currentAction and does
    // not discard providers built for the previous code.
    if (value >= 0)
    {
      if (value != 5 && value < 15)
      {
        serviceProvider = value;
        return;
      }
    }
    throw new SqlException(202, "Invalid service provider.");
  }

  /**
   * Get start byte.
   *
   * @return Location in bytes to start operations.
   */
  public long getStartByte()
  {
    return startByte;
  }

  /**
   * Set the start byte.
   *
   * @param startByte Location in bytes to start operations.
   */
  public void setStartByte(long startByte)
  {
    // Only downloads use this value: prepareProvider copies it to the provider, and uploadFile
    // overrides it with 0.
    this.startByte = startByte;
  }

  /**
   * Authentication settings handed to the providers.
   *
   * @return configuration.
   */
  public AuthSettings getSettings()
  {
    return settings;
  }

  /**
   * Authentication settings handed to the providers.
   *
   * @param settings Authentication settings.
   */
  public void setSettings(AuthSettings settings)
  {
    // Replaces the reference; the next prepareProvider reads credentials from the new object, and
    // resetState will reset that object.
    this.settings = settings;
  }

  /**
   * Directory listing.
   *
   * @return Directory listing.
   */
  public Vector getEntries()
  {
    // Returns the field itself, so the caller sees later additions, and the next listing empties
    // it.
    return entries;
  }

  /**
   * Contained settings to customize the firewall related settings.
   *
   * @return settings.
   */
  public FirewallSettings getTlsSettings()
  {
    return tlsSettings;
  }

  /**
   * Contained settings to customize the firewall related settings.
   *
   * @param tlsSettings Firewall settings.
   */
  public void setTlsSettings(FirewallSettings tlsSettings)
  {
    this.tlsSettings = tlsSettings;
  }

  /**
   * Information on the proxy.
   *
   * @return settings for the proxy.
   */
  public ProxySettings getProxySettings()
  {
    return proxySettings;
  }

  /**
   * Set information on the proxy.
   *
   * @param proxySettings Settings for the proxy.
   */
  public void setProxySettings(ProxySettings proxySettings)
  {
    this.proxySettings = proxySettings;
  }

  /**
   * The primary information handed to the provider.
   *
   * @return the primary information.
   */
  public CertificateHolder getPrimaryInfo()
  {
    return primaryInfo;
  }

  /**
   * The primary information handed to the provider.
   *
   * @param primaryInfo the primary information.
   */
  public void setPrimaryInfo(CertificateHolder primaryInfo)
  {
    this.primaryInfo = primaryInfo;
  }

  /**
   * The secondary information handed to the provider.
   *
   * @return the secondary information.
   */
  public CertificateHolder getSecondaryInfo()
  {
    return secondaryInfo;
  }

  /**
   * The secondary information handed to the provider.
   *
   * @param secondaryInfo the secondary information.
   */
  public void setSecondaryInfo(CertificateHolder secondaryInfo)
  {
    this.secondaryInfo = secondaryInfo;
  }

  /**
   * The information read back from the provider on the last action.
   *
   * @return The information read back from the provider.
   */
  public CertificateHolder getResultInfo()
  {
    return resultInfo;
  }

  /**
   * Reset the client to its default state.
   */
  public void reset()
  {
    // Runs without checking currentAction, so it does not wait for or refuse during an action.
    resetState();
  }

  /**
   * Gets or sets a configuration property; properties not handled here
   * go to the selected provider.
   *
   * @param parser The parsed property request.
   */
  @Override
  protected String handleProperty(AttributeParser parser) throws SqlException
  {
    // Properties kept on this class are matched by name first. A query returns the current value
    // as text, and a set stores the parsed value and returns an empty string.
    if (parser.isNamed("AllowTransferEventOnly"))
    {
      if (parser.isQuery())
      {
        // Concatenating with an empty string yields lowercase true or false; NewVersionOnOverwrite
        // below answers True or False instead.
        return transferEventOnly + "";
      }
      transferEventOnly = parser.getBooleanValue();
      return "";
    }
    else if (parser.isNamed("DateFormat"))
    {
      if (parser.isQuery())
      {
        return dateFormat.getValue();
      }
      // Stored as given; formatTimestamp first uses it when formatting the dates of listing
      // entries.
      dateFormat.setValue(parser.getValue());
      return "";
    }
    else if (parser.isNamed("EncryptionIV"))
    {
      if (parser.isQuery())
      {
        return getEncryptionIv();
      }
      setEncryptionIv(parser.getValue());
      return "";
    }
    else if (parser.isNamed("EncryptionKey"))
    {
      if (parser.isQuery())
      {
        return getEncryptionKey();
      }
      setEncryptionKey(parser.getValue());
      return "";
    }
    else if (parser.isNamed("IgnoreFileMaskCasing"))
    {
      if (parser.isQuery())
      {
        return ignoreFileMaskCasing + "";
      }
      ignoreFileMaskCasing = parser.getBooleanValue();
      return "";
    }
    else if (parser.isNamed("NewVersionOnOverwrite"))
    {
      if (parser.isQuery())
      {
        return newVersionOnOverwrite ? "True" : "False";
      }
      newVersionOnOverwrite = parser.getBooleanValue();
      return "";
    }
    else if (parser.isNamed("NormalizedFileName") && parser.isQuery())
    {
      // The value comes from the last listing, so this needs code 3 and an index within entries.
      // An index out of range, for example 5 with three entries, returns an empty string.
      if (serviceProvider != 3)
      {
        throw new SqlException(601, "NormalizedFileName can only be used with the GoogleDrive provider.");
      }
      else
      {
        int index = parser.getIndex();
        if (index >= 0 && index < entries.size())
        {
          return ((ConnectionInfo2)entries.get(index)).getSubject();
        }
        else
        {
          return "";
        }
      }
    }
    else if (parser.isNamed("RecursiveDirList"))
    {
      if (parser.isQuery())
      {
        return recursiveDirList + "";
      }
      recursiveDirList = parser.getBooleanValue();
      return "";
    }

    // Any other property goes to the active provider. The provider is built here if needed, with
    // the same wiring as in prepareProvider, so provider properties can be set before the first
    // action. Only creation happens here; the remaining settings are copied later by
    // prepareProvider.
    switch (serviceProvider)
    {
      case 0: // AmazonS3
        if (s3Provider == null)
        {
          // The adapter is built with this client, the provider is built around the adapter, and
          // the adapter is then given the provider, leaving the two linked both ways. This
          // sequence must stay identical to the one in prepareProvider.
          S3Adapter adapter = new S3Adapter(this);
          s3Provider = new S3Provider(adapter, context);
          adapter.setProvider(s3Provider);
        }
        return s3Provider.handleProperty(parser);

      case 1:
        if (boxProvider == null)
        {
          BoxAdapter adapter = new BoxAdapter(this);
          boxProvider = new VirtualDirectory(adapter, context);
          adapter.setProvider(boxProvider);
        }
        return boxProvider.handleProperty(parser);

      case 2:
        if (dropboxProvider == null)
        {
          FileListenerAdapter adapter = new FileListenerAdapter(this);
          dropboxProvider = new DropboxProvider(adapter, context, this);
          adapter.setProvider(dropboxProvider);
        }
        return dropboxProvider.handleProperty(parser);

      case 3: // GoogleDrive
        if (driveProvider == null)
        {
          GoogleDriveAdapter adapter = new GoogleDriveAdapter(this);
          driveProvider = new GoogleDriveProvider(adapter, context, this);
          adapter.setProvider(driveProvider);
        }
        return driveProvider.handleProperty(parser);

      case 4:
        if (oneDriveProvider == null)
        {
          OneDriveAdapter adapter = new OneDriveAdapter(this);
          oneDriveProvider = new OneDriveProvider(adapter, context, this);
          adapter.setProvider(oneDriveProvider);
        }
        // This provider receives a new PropertyRequest built from the parser's text instead of the
        // parser itself.
        return oneDriveProvider.handleProperty(new PropertyRequest(parser.toString()));


      case 6: // AzureBlob
        if (blobProvider == null)
        {
          FileListingFilter adapter = new FileListingFilter(this);
          blobProvider = new AzureBlobProvider(adapter, context);
          adapter.setProvider(blobProvider);
        }
        return blobProvider.handleProperty(parser);

      case 7:
        if (wasabiProvider == null)
        {
          WasabiAdapter adapter = new WasabiAdapter(this);
          wasabiProvider = new WasabiProvider(adapter, context);
          adapter.setProvider(wasabiProvider);
        }
        return wasabiProvider.handleProperty(parser);

      case 8: // DigitalOcean
        if (spacesProvider == null)
        {
          DigitalOceanSpacesAdapter adapter = new DigitalOceanSpacesAdapter(this);
          spacesProvider = new DigitalOceanSpacesProvider(adapter, context);
          adapter.setProvider(spacesProvider);
        }
        return spacesProvider.handleProperty(parser);

      case 9:
        if (googleStorageProvider == null)
        {
          GoogleCloudStorageAdapter adapter = new GoogleCloudStorageAdapter(this);
          googleStorageProvider = new GoogleCloudStorageProvider(adapter, context, this);
          adapter.setProvider(googleStorageProvider);
        }
        return googleStorageProvider.handleProperty(parser);

      case 10:
        if (dataLakeProvider == null)
        {
          AzureDataLakeAdapter adapter = new AzureDataLakeAdapter(this);
          dataLakeProvider = new AzureDataLakeProvider(adapter, context, this);
          adapter.setProvider(dataLakeProvider);
        }
        return dataLakeProvider.handleProperty(parser);

      case 11: // AzureFile
        if (fileShareProvider == null)
        {
          FileShareAdapter adapter = new FileShareAdapter(this);
          fileShareProvider = new FileShareProvider(adapter, context);
          adapter.setProvider(fileShareProvider);
        }
        return fileShareProvider.handleProperty(parser);

      case 12: // BackblazeB2
        if (b2Provider == null)
        {
          B2Adapter adapter = new B2Adapter(this);
          b2Provider = new B2Provider(adapter, context);
          adapter.setProvider(b2Provider);
        }
        return b2Provider.handleProperty(parser);

      case 13:
        if (remoteFileProvider == null)
        {
          RemoteFilePublisher adapter = new RemoteFilePublisher(this);
          remoteFileProvider = new RemoteFileOperations(adapter, context, this);
          adapter.setProvider(remoteFileProvider);
        }
        return remoteFileProvider.handleProperty(parser);

      case 14:
        if (linodeProvider == null)
        {
          LinodeAdapter adapter = new LinodeAdapter(this);
          linodeProvider = new LinodeFileSystem(adapter, context, this);
          adapter.setProvider(linodeProvider);
        }
        return linodeProvider.handleProperty(parser);

      default:
        // Reached only for codes without a case; the base control then handles the property.
        return super.handleProperty(parser);
    }
  }

  /**
   * Delete a remote file.
   *
   * @param newRemoteFile Remote file to delete.
   */
  public void deleteFile(String newRemoteFile)
  {
    // The argument is resolved against currentPath. Every public action runs through
    // dispatchAction and is refused while another is in progress.
    dispatchAction(6, newRemoteFile);
  }

  /**
   * Start download.
   */
  public void startDownload()
  {
    // Takes no argument: it uses the remoteFile, localFile, output stream and StartByte already
    // set on this client.
    dispatchAction(4, "");
  }

  /**
   * Aborts current action.
   */
  @Override
  public void abort()
  {
    // Abort is sent only to the provider of the current code, and only if that provider has been
    // built; otherwise it does nothing. currentAction is left for the running dispatchAction to
    // clear in its finally block.
    switch (serviceProvider)
    {
      case 0: // AmazonS3
        if (s3Provider != null) s3Provider.abort();
        break;
      case 1:
        if (boxProvider != null) boxProvider.abort();
        break;
      case 2:
        if (dropboxProvider != null) dropboxProvider.abort();
        break;
      case 3: // GoogleDrive
        if (driveProvider != null) driveProvider.abort();
        break;
      case 4:
        if (oneDriveProvider != null) oneDriveProvider.abort();
        break;
      case 6: // AzureBlob
        if (blobProvider != null) blobProvider.abort();
        break;
      case 7:
        if (wasabiProvider != null) wasabiProvider.abort();
        break;
      case 8: // DigitalOcean
        if (spacesProvider != null) spacesProvider.abort();
        break;
      case 9:
        if (googleStorageProvider != null) googleStorageProvider.abort();
        break;
      case 10:
        if (dataLakeProvider != null) dataLakeProvider.abort();
        break;
      case 11: // AzureFile
        if (fileShareProvider != null) fileShareProvider.abort();
        break;
      case 12: // BackblazeB2
        if (b2Provider != null) b2Provider.abort();
        break;
      case 13:
        if (remoteFileProvider != null) remoteFileProvider.abort();
        break;
      case 14:
        if (linodeProvider != null) linodeProvider.abort();
        break;
    }
  }

  /**
   * Start directory listing.
   */
  public void startListing()
  {
    // Lists currentPath rather than a given path; remoteFile, if set, filters the entries in
    // reportEntry.
    dispatchAction(7, "");
  }

  /**
   * Create directory.
   *
   * @param newRemoteFile New remote file name.
   */
  public void createDirectory(String newRemoteFile)
  {
    // The argument is resolved against currentPath, and when the call succeeds remoteFile holds
    // the resolved path of the new directory.
    dispatchAction(1, newRemoteFile);
  }

  /**
   * Remove directory.
   *
   * @param newRemoteFile Remote item to remove.
   */
  public void removeItem(String newRemoteFile)
  {
    // Resolves the argument against currentPath. For codes 0 and 8, a name with no object part
    // deletes every object of the bucket before the bucket itself.
    dispatchAction(2, newRemoteFile);
  }

  /**
   * Rename a remote file.
   *
   * @param newRemoteFile the new name to assign to the remote file.
   */
  public void renameItem(String newRemoteFile)
  {
    // The argument is only the new name; the item renamed is the one in remoteFile, resolved
    // against currentPath.
    dispatchAction(5, newRemoteFile);
  }

  /**
   * Set the stream that downloads are written to; a non-null stream
   * clears the local file.
   *
   * @param stream output stream.
   */
  public void setOutputStream(OutputStream stream) throws SqlException
  {
    // Clearing the local path makes the stream the download target. A later setLocalPath would
    // leave both set, and the provider would then receive both.
    outputStream = stream;
    if (outputStream != null)
    {
      setLocalPath("");
    }
  }

  /**
   * Set the stream that uploads are read from; a non-null stream
   * clears the local file.
   *
   * @param stream input stream.
   */
  public void setInputStream(InputStream stream) throws SqlException
  {
    // Same rule as for the output stream, for uploads; uploadFile accepts either a non-empty local
    // file or a non-null stream.
    inputStream = stream;
    if (inputStream != null)
    {
      setLocalPath("");
    }
  }

  /**
   * Start upload.
   */
  public void startUpload()
  {
    dispatchAction(3, "");
  }

  /**
   * Dispatch the action.
   *
   * @param action Action to invoke.
   * @param newRemoteFile Remote file argument of the action.
   */
  private void dispatchAction(int action, String newRemoteFile)
  {
    // A second action while one runs, including one started from an event handler during the
    // first, throws 143 here before anything changes.
    checkNotBusy();
    // Set before prepareProvider, so reportEntry already sees the listing code when the provider
    // calls back during the action.
    currentAction = action;

    try
    {
      // Inside the try, so a failure while building or configuring the provider still clears the
      // busy mark.
      prepareProvider();

      // Action codes: 1 creates a directory, 2 removes an item, 3 uploads, 4 downloads, 5 renames,
      // 6 deletes a file and 7 lists.
      switch (currentAction)
      {
        case 1:
          createDirectoryOn(newRemoteFile);
          break;
        case 2:
          deleteItems(newRemoteFile);
          break;
        case 3:
          uploadFile();
          break;
        case 4:
          downloadFile();
          break;
        case 5:
          renameFileOn(newRemoteFile);
          break;
        case 6:
          deleteFileOn(newRemoteFile);
          break;
        case 7:
          listFiles();
          break;
      }
    }
    finally
    {
      // Cleared on both normal and exceptional exit; otherwise the client would stay busy and
      // refuse every later action and changeDirectory.
      currentAction = 0;
    }
  }

  /**
   * Builds the provider for the current code if needed and copies this client's settings into it
   * before every action, so values changed since the last action take effect now. Every case
   * starts with firewall settings, proxy, certificate holders and resultInfo; the credential
   * fields copied afterwards differ per provider. A code without a case throws 601.
   */
  private void prepareProvider()
  {
    switch (serviceProvider)
    {
      case 0: // AmazonS3
        if (s3Provider == null)
        {
          S3Adapter adapter = new S3Adapter(this);
          s3Provider = new S3Provider(adapter, context);
          adapter.setProvider(s3Provider);
        }

        // Both the firewall settings and the local host go through helpers that may disconnect the
        // provider when it refuses a change while connected.
        applyConnectionSettings(s3Provider);
        s3Provider.setProxySettings(proxySettings);
        s3Provider.setSecondaryInfo(secondaryInfo);
        s3Provider.setPrimaryInfo(primaryInfo);
        // Read before the action runs, so it holds the object the provider returns now, not a
        // value produced by the coming action.
        resultInfo = s3Provider.getResultInfo();

        // Host is copied only for codes 1, 2, 3, 4, 9 and 10. Codes 0, 7, 8, 13 and 14 take the
        // access token and user name from settings instead, and codes 6 and 11 take the token and
        // token secret.
        s3Provider.setOauthAccessToken(settings.getOauthAccessToken());
        s3Provider.setUserName(settings.getUserName());
        s3Provider.setServerPort(port);
        s3Provider.setPrivateKey(privateKey.getValue());
        s3Provider.setEncryptionIv(encryptionIv.getValue());
        s3Provider.setEncryptionKey(encryptionKey.getValue());
        s3Provider.setOverwrite(overwrite);
        applyLocalHost(s3Provider);
        // Passed as the client's buffer through setLocalFile; an empty buffer here means a stream
        // is the transfer endpoint.
        s3Provider.setLocalFile(localFile);
        s3Provider.setStartByte(startByte);
        // getOptions supplies options inherited from the base control, and they are passed on
        // last.
        s3Provider.setOptions(getOptions());
        break;

      case 1:
        if (boxProvider == null)
        {
          BoxAdapter adapter = new BoxAdapter(this);
          boxProvider = new VirtualDirectory(adapter, context);
          adapter.setProvider(boxProvider);
        }

        applyConnectionSettings(boxProvider);
        boxProvider.setProxySettings(proxySettings);
        boxProvider.setSecondaryInfo(secondaryInfo);
        boxProvider.setPrimaryInfo(primaryInfo);
        resultInfo = boxProvider.getResultInfo();

        boxProvider.setServerHost(host.getValue());
        boxProvider.setServerPort(port);
        boxProvider.setPrivateKey(privateKey.getValue());
        boxProvider.setEncryptionIv(encryptionIv.getValue());
        boxProvider.setEncryptionKey(encryptionKey.getValue());
        boxProvider.setOverwrite(overwrite);
        boxProvider.setLocalFile(localFile);
        applyLocalHost(boxProvider);
        boxProvider.setStartByte(startByte);
        boxProvider.setOptions(getOptions());
        break;

      case 2:
        if (dropboxProvider == null)
        {
          FileListenerAdapter adapter = new FileListenerAdapter(this);
          dropboxProvider = new DropboxProvider(adapter, context, this);
          adapter.setProvider(dropboxProvider);
        }

        applyConnectionSettings(dropboxProvider);
        dropboxProvider.setProxySettings(proxySettings);
        dropboxProvider.setSecondaryInfo(secondaryInfo);
        dropboxProvider.setPrimaryInfo(primaryInfo);
        resultInfo = dropboxProvider.getResultInfo();

        dropboxProvider.setServerHost(host.getValue());
        dropboxProvider.setServerPort(port);
        dropboxProvider.setPrivateKey(privateKey.getValue());
        dropboxProvider.setEncryptionIv(encryptionIv.getValue());
        dropboxProvider.setEncryptionKey(encryptionKey.getValue());
        dropboxProvider.setLocalFile(localFile);
        applyLocalHost(dropboxProvider);
        dropboxProvider.setOverwrite(overwrite);
        dropboxProvider.setStartByte(startByte);
        dropboxProvider.setOptions(getOptions());
        break;

      case 3: // GoogleDrive
        if (driveProvider == null)
        {
          GoogleDriveAdapter adapter = new GoogleDriveAdapter(this);
          driveProvider = new GoogleDriveProvider(adapter, context, this);
          adapter.setProvider(driveProvider);
        }

        applyConnectionSettings(driveProvider);
        driveProvider.setProxySettings(proxySettings);
        driveProvider.setSecondaryInfo(secondaryInfo);
        driveProvider.setPrimaryInfo(primaryInfo);
        resultInfo = driveProvider.getResultInfo();

        driveProvider.setServerHost(host.getValue());
        driveProvider.setServerPort(port);
        driveProvider.setPrivateKey(privateKey.getValue());
        driveProvider.setEncryptionIv(encryptionIv.getValue());
        driveProvider.setEncryptionKey(encryptionKey.getValue());
        driveProvider.setLocalFile(localFile);
        applyLocalHost(driveProvider);
        driveProvider.setOverwrite(overwrite);
        driveProvider.setStartByte(startByte);
        driveProvider.setOptions(getOptions());
        break;

      case 4:
        if (oneDriveProvider == null)
        {
          OneDriveAdapter adapter = new OneDriveAdapter(this);
          oneDriveProvider = new OneDriveProvider(adapter, context, this);
          adapter.setProvider(oneDriveProvider);
        }

        applyConnectionSettings(oneDriveProvider);
        oneDriveProvider.setProxySettings(proxySettings);
        oneDriveProvider.setSecondaryInfo(secondaryInfo);
        oneDriveProvider.setPrimaryInfo(primaryInfo);
        resultInfo = oneDriveProvider.getResultInfo();

        oneDriveProvider.setServerHost(host.getValue());
        oneDriveProvider.setServerPort(port);
        oneDriveProvider.setPrivateKey(privateKey.getValue());
        oneDriveProvider.setEncryptionIv(encryptionIv.getValue());
        oneDriveProvider.setEncryptionKey(encryptionKey.getValue());
        oneDriveProvider.setLocalFile(localFile);
        applyLocalHost(oneDriveProvider);
        oneDriveProvider.setOverwrite(overwrite);
        oneDriveProvider.setStartByte(startByte);
        oneDriveProvider.setOptions(getOptions());
        break;

      case 6: // AzureBlob
        if (blobProvider == null)
        {
          FileListingFilter adapter = new FileListingFilter(this);
          blobProvider = new AzureBlobProvider(adapter, context);
          adapter.setProvider(blobProvider);
        }

        applyConnectionSettings(blobProvider);
        blobProvider.setProxySettings(proxySettings);
        blobProvider.setSecondaryInfo(secondaryInfo);
        blobProvider.setPrimaryInfo(primaryInfo);
        resultInfo = blobProvider.getResultInfo();

        blobProvider.setOauthAccessToken(settings.getOauthAccessToken());
        blobProvider.setOauthTokenSecret(settings.getOauthTokenSecret());
        blobProvider.setServerPort(port);
        blobProvider.setPrivateKey(privateKey.getValue());
        blobProvider.setEncryptionIv(encryptionIv.getValue());
        blobProvider.setEncryptionKey(encryptionKey.getValue());
        blobProvider.setOverwrite(overwrite);
        applyLocalHost(blobProvider);
        blobProvider.setLocalFile(localFile);
        // The blob provider's prefix is set to empty before every action, so a prefix from an
        // earlier call never narrows the next one.
        blobProvider.setPrefix("");

        blobProvider.setStartByte(startByte);
        blobProvider.setOptions(getOptions());
        break;

      case 7:
        if (wasabiProvider == null)
        {
          WasabiAdapter adapter = new WasabiAdapter(this);
          wasabiProvider = new WasabiProvider(adapter, context);
          adapter.setProvider(wasabiProvider);
        }

        applyConnectionSettings(wasabiProvider);
        wasabiProvider.setProxySettings(proxySettings);
        wasabiProvider.setSecondaryInfo(secondaryInfo);
        wasabiProvider.setPrimaryInfo(primaryInfo);
        resultInfo = wasabiProvider.getResultInfo();

        wasabiProvider.setOauthAccessToken(settings.getOauthAccessToken());
        wasabiProvider.setUserName(settings.getUserName());
        wasabiProvider.setServerPort(port);
        wasabiProvider.setPrivateKey(privateKey.getValue());
        wasabiProvider.setEncryptionIv(encryptionIv.getValue());
        wasabiProvider.setEncryptionKey(encryptionKey.getValue());
        wasabiProvider.setOverwrite(overwrite);
        applyLocalHost(wasabiProvider);
        wasabiProvider.setLocalFile(localFile);
        wasabiProvider.setStartByte(startByte);
        wasabiProvider.setOptions(getOptions());
        break;

      case 8: // DigitalOcean
        if (spacesProvider == null)
        {
          DigitalOceanSpacesAdapter adapter = new DigitalOceanSpacesAdapter(this);
          spacesProvider = new DigitalOceanSpacesProvider(adapter, context);
          adapter.setProvider(spacesProvider);
        }

        applyConnectionSettings(spacesProvider);
        spacesProvider.setProxySettings(proxySettings);
        spacesProvider.setSecondaryInfo(secondaryInfo);
        spacesProvider.setPrimaryInfo(primaryInfo);
        resultInfo = spacesProvider.getResultInfo();

        spacesProvider.setOauthAccessToken(settings.getOauthAccessToken());
        spacesProvider.setUserName(settings.getUserName());
        spacesProvider.setServerPort(port);
        spacesProvider.setPrivateKey(privateKey.getValue());
        spacesProvider.setEncryptionIv(encryptionIv.getValue());
        spacesProvider.setEncryptionKey(encryptionKey.getValue());
        spacesProvider.setOverwrite(overwrite);
        applyLocalHost(spacesProvider);
        spacesProvider.setLocalFile(localFile);
        spacesProvider.setStartByte(startByte);
        spacesProvider.setOptions(getOptions());
        break;

      case 9:
        if (googleStorageProvider == null)
        {
          GoogleCloudStorageAdapter adapter = new GoogleCloudStorageAdapter(this);
          googleStorageProvider = new GoogleCloudStorageProvider(adapter, context, this);
          adapter.setProvider(googleStorageProvider);
        }

        applyConnectionSettings(googleStorageProvider);
        googleStorageProvider.setProxySettings(proxySettings);
        googleStorageProvider.setSecondaryInfo(secondaryInfo);
        googleStorageProvider.setPrimaryInfo(primaryInfo);
        resultInfo = googleStorageProvider.getResultInfo();

        googleStorageProvider.setOauthAccessToken(settings.getOauthAccessToken());
        googleStorageProvider.setServerHost(host.getValue());
        googleStorageProvider.setUserName(settings.getUserName());
        googleStorageProvider.setServerPort(port);
        googleStorageProvider.setPrivateKey(privateKey.getValue());
        googleStorageProvider.setEncryptionIv(encryptionIv.getValue());
        googleStorageProvider.setEncryptionKey(encryptionKey.getValue());
        googleStorageProvider.setOverwrite(overwrite);
        applyLocalHost(googleStorageProvider);
        googleStorageProvider.setLocalFile(localFile);
        // Code 9 alone also receives the scope from settings.
        googleStorageProvider.setScope(settings.getScope());
        googleStorageProvider.setStartByte(startByte);
        googleStorageProvider.setOptions(getOptions());
        break;

      case 10:
        if (dataLakeProvider == null)
        {
          AzureDataLakeAdapter adapter = new AzureDataLakeAdapter(this);
          dataLakeProvider = new AzureDataLakeProvider(adapter, context, this);
          adapter.setProvider(dataLakeProvider);
        }

        applyConnectionSettings(dataLakeProvider);
        dataLakeProvider.setProxySettings(proxySettings);
        dataLakeProvider.setSecondaryInfo(secondaryInfo);
        dataLakeProvider.setPrimaryInfo(primaryInfo);
        resultInfo = dataLakeProvider.getResultInfo();

        // Code 10 takes its credentials as an auth mechanism, client id, client secret and
        // password from settings, plus the host.
        dataLakeProvider.setAuthMechanism(settings.getAuthMechanism());
        dataLakeProvider.setServerHost(host.getValue());
        dataLakeProvider.setServerPort(port);
        dataLakeProvider.setPrivateKey(privateKey.getValue());
        dataLakeProvider.setEncryptionIv(encryptionIv.getValue());
        dataLakeProvider.setEncryptionKey(encryptionKey.getValue());
        dataLakeProvider.setOverwrite(overwrite);
        applyLocalHost(dataLakeProvider);
        dataLakeProvider.setLocalFile(localFile);
        dataLakeProvider.setClientSecret(settings.getClientSecret());
        dataLakeProvider.setStartByte(startByte);
        dataLakeProvider.setClientId(settings.getClientId());
        dataLakeProvider.setPassword(settings.getPassword());
        dataLakeProvider.setOptions(getOptions());
        break;

      case 11: // AzureFile
        if (fileShareProvider == null)
        {
          FileShareAdapter adapter = new FileShareAdapter(this);
          fileShareProvider = new FileShareProvider(adapter, context);
          adapter.setProvider(fileShareProvider);
        }

        applyConnectionSettings(fileShareProvider);
        fileShareProvider.setProxySettings(proxySettings);
        fileShareProvider.setSecondaryInfo(secondaryInfo);
        fileShareProvider.setPrimaryInfo(primaryInfo);
        resultInfo = fileShareProvider.getResultInfo();

        fileShareProvider.setOauthAccessToken(settings.getOauthAccessToken());
        fileShareProvider.setOauthTokenSecret(settings.getOauthTokenSecret());
        fileShareProvider.setServerPort(port);
        fileShareProvider.setPrivateKey(privateKey.getValue());
        fileShareProvider.setEncryptionIv(encryptionIv.getValue());
        fileShareProvider.setEncryptionKey(encryptionKey.getValue());
        fileShareProvider.setOverwrite(overwrite);
        applyLocalHost(fileShareProvider);
        fileShareProvider.setLocalFile(localFile);
        fileShareProvider.setStartByte(startByte);
        fileShareProvider.setOptions(getOptions());
        break;

      case 12: // BackblazeB2
        if (b2Provider == null)
        {
          B2Adapter adapter = new B2Adapter(this);
          b2Provider = new B2Provider(adapter, context);
          adapter.setProvider(b2Provider);
        }

        applyConnectionSettings(b2Provider);
        b2Provider.setProxySettings(proxySettings);
        b2Provider.setSecondaryInfo(secondaryInfo);
        b2Provider.setPrimaryInfo(primaryInfo);
        resultInfo = b2Provider.getResultInfo();

        // Code 12 receives the verifier and callback URL from settings instead of a token.
        b2Provider.setVerifier(settings.getVerifier());
        b2Provider.setCallbackUrl(settings.getCallbackUrl());
        b2Provider.setServerPort(port);
        b2Provider.setPrivateKey(privateKey.getValue());
        b2Provider.setEncryptionIv(encryptionIv.getValue());
        b2Provider.setEncryptionKey(encryptionKey.getValue());
        b2Provider.setOverwrite(overwrite);
        b2Provider.setLocalFile(localFile);
        applyLocalHost(b2Provider);
        b2Provider.setStartByte(startByte);
        b2Provider.setOptions(getOptions());
        break;

      case 13:
        if (remoteFileProvider == null)
        {
          RemoteFilePublisher adapter = new RemoteFilePublisher(this);
          remoteFileProvider = new RemoteFileOperations(adapter, context, this);
          adapter.setProvider(remoteFileProvider);
        }

        applyConnectionSettings(remoteFileProvider);
        remoteFileProvider.setProxySettings(proxySettings);
        remoteFileProvider.setSecondaryInfo(secondaryInfo);
        remoteFileProvider.setPrimaryInfo(primaryInfo);
        resultInfo = remoteFileProvider.getResultInfo();

        remoteFileProvider.setOauthAccessToken(settings.getOauthAccessToken());
        remoteFileProvider.setUserName(settings.getUserName());
        remoteFileProvider.setServerPort(port);
        remoteFileProvider.setPrivateKey(privateKey.getValue());
        remoteFileProvider.setEncryptionIv(encryptionIv.getValue());
        remoteFileProvider.setEncryptionKey(encryptionKey.getValue());
        remoteFileProvider.setOverwrite(overwrite);
        applyLocalHost(remoteFileProvider);
        remoteFileProvider.setLocalFile(localFile);
        remoteFileProvider.setStartByte(startByte);
        remoteFileProvider.setOptions(getOptions());
        break;

      case 14:
        if (linodeProvider == null)
        {
          LinodeAdapter adapter = new LinodeAdapter(this);
          linodeProvider = new LinodeFileSystem(adapter, context, this);
          adapter.setProvider(linodeProvider);
        }

        applyConnectionSettings(linodeProvider);
        linodeProvider.setProxySettings(proxySettings);
        linodeProvider.setSecondaryInfo(secondaryInfo);
        linodeProvider.setPrimaryInfo(primaryInfo);
        resultInfo = linodeProvider.getResultInfo();

        linodeProvider.setOauthAccessToken(settings.getOauthAccessToken());
        linodeProvider.setUserName(settings.getUserName());
        linodeProvider.setServerPort(port);
        linodeProvider.setPrivateKey(privateKey.getValue());
        linodeProvider.setEncryptionIv(encryptionIv.getValue());
        linodeProvider.setEncryptionKey(encryptionKey.getValue());
        linodeProvider.setOverwrite(overwrite);
        applyLocalHost(linodeProvider);
        linodeProvider.setLocalFile(localFile);
        linodeProvider.setStartByte(startByte);
        linodeProvider.setOptions(getOptions());
        break;

      default:
        throw new SqlException(601, "The specified ServiceProvider is not supported.");
    }
  }

  /**
   * Pushes the firewall settings to a provider. The enabled flag, which may change while connected,
   * is copied over first, so the equality test compares only the other settings and unchanged
   * settings are not re-applied.
   * Error 211 means the provider refused the change while connected. In that case the provider is
   * disconnected, the owner gets an info event, and the settings are applied again.
   */
  private void applyConnectionSettings(HttpClientCore ver)
  {
    // check firewall
    ver.getFirewallSettings().setEnabled(tlsSettings.isEnabled());
    if (ver.getFirewallSettings().equals(tlsSettings))
    {
      return;
    }

    try
    {
      // Only reached when the settings differ, so an unchanged configuration never triggers the
      // disconnect path below.
      ver.setFirewallSettings(tlsSettings);
    }
    catch (SqlException ex)
    {
      if (ex.getErrorCode() == 211)
      {
        // The info event reaches the owner before the disconnect. The second set is outside the
        // try, so a failure then propagates to dispatchAction.
        onPair(1, "Firewall changed, disconnect the current connection", "Info");
        ver.disconnect();
        ver.setFirewallSettings(tlsSettings);
      }
      else
      {
        throw ex;
      }
    }
  }

  /**
   * Same pattern as applyConnectionSettings, for the local address. It returns early when the
   * provider's localHost field already equals the value; otherwise it sets the address and, on
   * error 211, informs the owner, disconnects and sets it again. Other error codes propagate.
   */
  private void applyLocalHost(HttpClientCore ver)
  {
    if (ver.localHost.equals(localHost.getValue()))
    {
      return;
    }

    try
    {
      ver.setLocalHostAddress(localHost.getValue());
    }
    catch (SqlException ex)
    {
      if (ex.getErrorCode() == 211)
      {
        onPair(1, "LocalHost changed, disconnect the current connection", "Info");
        ver.disconnect();
        ver.setLocalHostAddress(localHost.getValue());
      }
      else
      {
        throw ex;
      }
    }
  }

  /**
   * Resolves the name against currentPath and deletes it with the active provider. Codes 0, 7 and
   * 8 split the resolved path into a bucket part and an object name; the other codes receive the
   * full path.
   */
  private void deleteFileOn(String remoteFile)
  {
    TextBuffer fullPath = new TextBuffer();
    resolvePath(remoteFile, currentPath.getValue(), fullPath);

    switch (serviceProvider)
    {
      case 0: // AmazonS3
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        // Throws 604 when splitPath leaves the bucket part empty, so a bucket is always chosen
        // before an object is touched.
        checkRemotePath(path);

        s3Provider.setBucket(path.getValue());
        s3Provider.deleteObject(name.getValue());
        break;
      }
      case 1:
        boxProvider.delete3(fullPath.getValue());
        break;
      case 2:
        dropboxProvider.findEntry(fullPath.getValue());
        break;
      case 3: // GoogleDrive
        driveProvider.deleteRemoteFile(fullPath.getValue());
        break;

      case 4:
        oneDriveProvider.parseQuotaState(fullPath.getValue());
        break;

      case 6: // AzureBlob
        blobProvider.deleteFile(fullPath.getValue());
        break;
      case 7:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        wasabiProvider.setBucket(path.getValue());
        wasabiProvider.deleteObject(name.getValue());
        break;
      }

      case 8: // DigitalOcean
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        spacesProvider.setBucket(path.getValue());
        spacesProvider.deleteObject(name.getValue());
        break;
      }

      case 9:
        googleStorageProvider.deleteFile(fullPath.getValue());
        break;

      case 10:
        dataLakeProvider.deleteFile(fullPath.getValue());
        break;

      case 11: // AzureFile
        fileShareProvider.deleteRemoteFile(fullPath.getValue());
        break;

      case 12: // BackblazeB2
        b2Provider.deleteRemoteFile(fullPath.getValue());
        break;

      case 13:
        remoteFileProvider.deleteFile(fullPath.getValue());
        break;
      case 14:
        linodeProvider.deleteFile(fullPath.getValue());
        break;

      default:
        break;
    }
  }

  /**
   * The checks run in order before any provider call: a remote name, then a target (a local file,
   * an output stream or AllowTransferEventOnly), then the overwrite rule for a fresh download or
   * the local-file rule for a resume.
   */
  private void downloadFile()
  {
    TextBuffer fullPath = new TextBuffer();
    if (remoteFile.length() == 0)
    {
      throw new SqlException(604, "Please specify a remote file for download.");
    }

    // With AllowTransferEventOnly set, a download may proceed with no target at all; the data then
    // reaches the owner through onBytes.
    if (!transferEventOnly && localFile.length() == 0 && outputStream == null)
    {
      throw new SqlException(611, "Please specify a local file for download");
    }

    // For a fresh download from byte 0, an existing local file requires Overwrite, or 608 is
    // thrown. When the local file name is empty, as after setting an output stream, the check is
    // skipped.
    if (startByte == 0)
    {
      if (localFile.length() > 0)
      {
        if (localFileExists(localFile))
        {
          if (!overwrite)
          {
            throw new SqlException(608, "LocalFile already exists and Overwrite is False.");
          }
        }
      }
    }

    // A resume with StartByte above 0 needs the partial local file to exist, unless a private key,
    // encryption key or IV is set. Example: StartByte 1024, no keys and a missing file throw 611.
    if (startByte > 0)
    {
      if (privateKey.length() == 0 && encryptionKey.length() == 0 && encryptionIv.length() == 0)
      {
        if (!localFileExists(localFile))
        {
          throw new SqlException(611, "Local file does not exist and StartByte > 0.");
        }
      }
    }

    // Resolution happens only after validation, so a rejected download never touches the provider.
    resolvePath(remoteFile.getValue(), currentPath.getValue(), fullPath);

    switch (serviceProvider)
    {
      case 0: // AmazonS3
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        // The stream is set on the provider even when null, so each download replaces whatever
        // stream the provider held from an earlier call.
        s3Provider.setOutputStream(outputStream);
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        s3Provider.setBucket(path.getValue());
        s3Provider.downloadObject(name.getValue());
        break;
      }

      case 1:
        boxProvider.setOutputStream(outputStream);
        boxProvider.refresh(fullPath.getValue());
        break;

      case 2:
        dropboxProvider.setOutputStream(outputStream);
        dropboxProvider.downloadFile(fullPath.getValue());
        break;

      case 3: // GoogleDrive
        driveProvider.setOutputStream(outputStream);
        driveProvider.downloadFile(fullPath.getValue());
        break;

      case 4:
        oneDriveProvider.setOutputStream(outputStream);
        oneDriveProvider.downloadFile(fullPath.getValue());
        break;

      case 6: // AzureBlob
        blobProvider.setOutputStream(outputStream);
        blobProvider.downloadFile(fullPath.getValue());
        break;

      case 7:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        wasabiProvider.setOutputStream(outputStream);
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        wasabiProvider.setBucket(path.getValue());
        wasabiProvider.downloadObject(name.getValue());
        break;
      }

      case 8: // DigitalOcean
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        spacesProvider.setOutputStream(outputStream);
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        spacesProvider.setBucket(path.getValue());
        spacesProvider.downloadObject(name.getValue());
        break;
      }

      case 9:
        googleStorageProvider.setOutputStream(outputStream);
        googleStorageProvider.downloadFile(fullPath.getValue());
        break;

      case 10:
        dataLakeProvider.setOutputStream(outputStream);
        dataLakeProvider.downloadFile(fullPath.getValue());
        break;

      case 11: // AzureFile
        fileShareProvider.setOutputStream(outputStream);
        fileShareProvider.downloadFile(fullPath.getValue());
        break;

      case 12: // BackblazeB2
        b2Provider.setOutputStream(outputStream);
        b2Provider.downloadFile(fullPath.getValue());
        break;

      case 13:
        remoteFileProvider.setOutputStream(outputStream);
        remoteFileProvider.downloadFile(fullPath.getValue());
        break;
      case 14:
        linodeProvider.setOutputStream(outputStream);
        linodeProvider.downloadFile(fullPath.getValue());
        break;

      default:
        break;
    }
  }

  /**
   * Lists currentPath itself. remoteFile is not part of this path; it acts only as the filter in
   * reportEntry.
   */
  private void listFiles()
  {
    TextBuffer fullPath = new TextBuffer();
    // Cleared before the provider runs, so entries ends up holding only this listing's results, in
    // the order reportEntry adds them.
    entries.clear();
    fullPath.append(currentPath.getValue());

    switch (serviceProvider)
    {
      case 0: // AmazonS3
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        // An empty bucket part means the client is at the root, where buckets themselves are
        // listed instead of objects.
        if (path.length() == 0)
        {
          s3Provider.listBuckets();
          break;
        }

        s3Provider.setBucket(path.getValue());

        // A '/' delimiter is set only for non-recursive listings; a recursive listing leaves the
        // delimiter empty.
        if (!recursiveDirList)
        {
          s3Provider.setDelimiter("/");
        }

        // The object part of the path becomes a prefix ending in '/'. Example: at /bucket/docs the
        // prefix is docs/, and the same value results when the path already ends in a slash.
        if (name.length() > 0)
        {
          if (!name.endsWith("/"))
          {
            name.append("/");
          }
          s3Provider.setPrefix(name.getValue());
          s3Provider.setUsePrefix(true);
        }

        try
        {
          // Keep listing while the provider reports a continuation marker.
          do
          {
            s3Provider.listObjects();
          }
          while (textLength(s3Provider.getNextMarker()) > 0);
        }
        finally
        {
          // Prefix, prefix use and delimiter are cleared even after a failure, so they do not
          // carry into later calls on the same provider, such as the bucket-emptying loop in
          // deleteItems.
          s3Provider.setPrefix("");
          s3Provider.setUsePrefix(false);
          s3Provider.setDelimiter("");
        }
        break;
      }
      case 1:
        boxProvider.listDirectory(fullPath.getValue());
        break;
      case 2:
        dropboxProvider.listDirectory(fullPath.getValue());
        break;
      case 3: // GoogleDrive
        driveProvider.listDirectory(fullPath.getValue());
        break;
      case 4:
        oneDriveProvider.listDirectory(fullPath.getValue());
        break;
      case 6: // AzureBlob
        // Codes 6, 9, 12, 13 and 14 take the recursion flag as an argument; codes 1 to 4, 10 and
        // 11 are called without it.
        blobProvider.listDirectory(fullPath.getValue(), recursiveDirList);
        break;
      case 7:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        if (path.length() == 0)
        {
          wasabiProvider.listBuckets();
          break;
        }

        wasabiProvider.setBucket(path.getValue());
        if (!recursiveDirList)
        {
          wasabiProvider.setDelimiter("/");
        }

        if (name.length() > 0)
        {
          if (!name.endsWith("/"))
          {
            name.append("/");
          }
          wasabiProvider.setPrefix(name.getValue());
          wasabiProvider.setUsePrefix(true);
        }

        try
        {
          do
          {
            wasabiProvider.listObjects();
          }
          while (textLength(wasabiProvider.getNextMarker()) > 0);
        }
        finally
        {
          wasabiProvider.setPrefix("");
          wasabiProvider.setUsePrefix(false);
          wasabiProvider.setDelimiter("");
        }
        break;
      }
      case 8: // DigitalOcean
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        if (path.length() == 0)
        {
          spacesProvider.listBuckets();
          break;
        }

        spacesProvider.setBucket(path.getValue());
        if (!recursiveDirList)
        {
          spacesProvider.setDelimiter("/");
        }

        if (name.length() > 0)
        {
          if (!name.endsWith("/"))
          {
            name.append("/");
          }
          spacesProvider.setPrefix(name.getValue());
          spacesProvider.setUsePrefix(true);
        }

        try
        {
          do
          {
            spacesProvider.listObjects();
          }
          while (textLength(spacesProvider.getNextMarker()) > 0);
        }
        finally
        {
          spacesProvider.setPrefix("");
          spacesProvider.setUsePrefix(false);
          spacesProvider.setDelimiter("");
        }
        break;
      }
      case 9:
        googleStorageProvider.listDirectory(fullPath.getValue(), recursiveDirList);
        break;

      case 10:
        dataLakeProvider.listDirectory(fullPath.getValue());
        break;

      case 11: // AzureFile
        fileShareProvider.listDirectory(fullPath.getValue());
        break;

      case 12: // BackblazeB2
        b2Provider.listDirectory(fullPath.getValue(), recursiveDirList);
        break;

      case 13:
        remoteFileProvider.listDirectory(fullPath.getValue(), recursiveDirList);
        break;
      case 14:
        linodeProvider.listDirectory(fullPath.getValue(), recursiveDirList);
        break;

      default:
        break;
    }
  }

  /**
   * For codes 0, 7 and 8, an empty object part creates the bucket; otherwise a key ending in '/'
   * is stored. Codes 1, 3 and 4 split the path with false as the last argument and pass the parent
   * and the name separately; the others receive the full path.
   */
  private void createDirectoryOn(String newRemoteFile)
  {
    TextBuffer fullPath = new TextBuffer();
    resolvePath(newRemoteFile, currentPath.getValue(), fullPath);

    switch (serviceProvider)
    {
      case 0: // AmazonS3
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        s3Provider.setBucket(path.getValue());

        if (name.length() == 0)
        {
          s3Provider.createBucket();
          break;
        }

        // Example: an object part of reports becomes the key reports/, and reports/ is left as it
        // is.
        if (!name.endsWith("/"))
        {
          name.append("/");
        }

        s3Provider.putObject(name.getValue());
        break;
      }

      case 1:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();

        AbstractTransfer.splitPath(fullPath.getValue(), path, name, false);
        boxProvider.rename(path.getValue(), name.getValue());
        break;
      }

      case 2:
        dropboxProvider.createFolder(fullPath.getValue());
        break;

      case 3: // GoogleDrive
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();

        AbstractTransfer.splitPath(fullPath.getValue(), path, name, false);
        driveProvider.createFolder(path.getValue(), name.getValue());
        break;
      }

      case 4:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();

        AbstractTransfer.splitPath(fullPath.getValue(), path, name, false);
        oneDriveProvider.createFolder(path.getValue(), name.getValue());
        break;
      }

      case 6: // AzureBlob
        blobProvider.createFolder(fullPath.getValue());
        break;

      case 7:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        wasabiProvider.setBucket(path.getValue());
        if (name.length() == 0)
        {
          wasabiProvider.createBucket();
          break;
        }

        if (!name.endsWith("/"))
        {
          name.append("/");
        }

        wasabiProvider.putObject(name.getValue());
        break;
      }

      case 8: // DigitalOcean
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        spacesProvider.setBucket(path.getValue());
        if (name.length() == 0)
        {
          spacesProvider.createBucket();
          break;
        }

        if (!name.endsWith("/"))
        {
          name.append("/");
        }

        spacesProvider.putObject(name.getValue());
        break;
      }

      case 9:

        googleStorageProvider.createFolder(fullPath.getValue());
        break;

      case 10:
        dataLakeProvider.createFolder(fullPath.getValue());
        break;

      case 11: // AzureFile
        fileShareProvider.createFolder(fullPath.getValue());
        break;

      case 12: // BackblazeB2
        b2Provider.createFolder(fullPath.getValue());
        break;

      case 13:
        remoteFileProvider.createFolder(fullPath.getValue());
        break;
      case 14:
        linodeProvider.createFolder(fullPath.getValue());
        break;

      default:
        break;
    }

    // Reached only when the provider call did not throw; afterwards remoteFile names the new
    // directory, so a following action that uses remoteFile targets it.
    remoteFile.setValue(fullPath.getValue());
  }

  /**
   * Resolves the name against currentPath and removes it. Codes 0, 7 and 8 work on bucket and
   * object name, and the other codes receive the full path.
   */
  private void deleteItems(String remoteFile)
  {
    TextBuffer fullPath = new TextBuffer();
    resolvePath(remoteFile, currentPath.getValue(), fullPath);

    switch (serviceProvider)
    {
      case 0: // AmazonS3
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        s3Provider.setBucket(path.getValue());

        // A bucket is emptied of the objects of every listing page before the bucket itself is
        // deleted.
        if (name.length() == 0)
        {
          // Empty the bucket before deleting it.
          do
          {
            s3Provider.listObjects();
            for (int i = 0; i < s3Provider.getObjects().size(); i++)
            {
              s3Provider.deleteObject(((FileAttributes) s3Provider.getObjects().get(i)).getFileName());
            }
          }
          while (textLength(s3Provider.getNextMarker()) > 0);
          // Runs after the loop has deleted the objects of every page the provider returned.
          s3Provider.deleteBucket();
          break;
        }

        // A non-empty name is treated as a folder, so the key deleted is the name with a trailing
        // '/'.
        if (!name.endsWith("/"))
        {
          name.append("/");
        }
        s3Provider.deleteObject(name.getValue());
        break;
      }
      case 1:
        boxProvider.deleteFolder(fullPath.getValue());
        break;
      case 2:
        dropboxProvider.deleteFolder(fullPath.getValue());
        break;
      case 3: // GoogleDrive
        driveProvider.deleteFolder(fullPath.getValue());
        break;
      case 4:
        oneDriveProvider.deleteFolder(fullPath.getValue());
        break;
      case 6: // AzureBlob
        blobProvider.deleteFolder(fullPath.getValue());
        break;
      case 7:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        wasabiProvider.setBucket(path.getValue());
        // For code 7, an empty name deletes the bucket directly, without the emptying loop used
        // for codes 0 and 8.
        if (name.length() == 0)
        {
          wasabiProvider.deleteBucket();
          break;
        }

        if (!name.endsWith("/"))
        {
          name.append("/");
        }

        wasabiProvider.deleteObject(name.getValue());
        break;
      }
      case 8: // DigitalOcean
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);

        spacesProvider.setBucket(path.getValue());
        if (name.length() == 0)
        {
          do
          {
            spacesProvider.listObjects();
            for (int i = 0; i < spacesProvider.getObjects().size(); i++)
            {
              spacesProvider.deleteObject(((FileAttributes) spacesProvider.getObjects().get(i)).getFileName());
            }
          }
          while (textLength(spacesProvider.getNextMarker()) > 0);
          spacesProvider.deleteBucket();
          break;
        }

        if (!name.endsWith("/"))
        {
          name.append("/");
        }
        spacesProvider.deleteObject(name.getValue());
        break;
      }

      case 9:
        googleStorageProvider.deleteFolder(fullPath.getValue());
        break;

      case 10:
        dataLakeProvider.deleteFolder(fullPath.getValue());
        break;

      case 11: // AzureFile
        fileShareProvider.deleteFolder(fullPath.getValue());
        break;

      case 12: // BackblazeB2
        b2Provider.deleteFolder(fullPath.getValue());
        break;

      case 13:
        remoteFileProvider.deleteFolder(fullPath.getValue());
        break;
      case 14:
        linodeProvider.deleteFolder(fullPath.getValue());
        break;

      default:
        break;
    }
  }

  /**
   * The source is remoteFile resolved against currentPath; the argument is only the new name,
   * checked before any resolution.
   */
  private void renameFileOn(String newName)
  {
    TextBuffer fullPath = new TextBuffer();
    fullPath.setValue(newName);
    if (remoteFile.length() == 0)
    {
      throw new SqlException(604, "Please specify a remote file for rename.");
    }

    // A new name containing '/' is refused, so a rename stays in the same folder. Example: b.txt
    // is accepted, while dir/b.txt throws 601.
    if (fullPath.contains("/"))
    {
      throw new SqlException(601, "Renaming a file to a different path is not supported.");
    }

    fullPath.clear();
    resolvePath(remoteFile.getValue(), currentPath.getValue(), fullPath);

    switch (serviceProvider)
    {
      // Codes 0, 6, 8, 11 and 12 throw 601 here. Code 7 renames by bucket and object name after
      // the bucket check.
      case 0: // AmazonS3
        throw new SqlException(601, "RenameFile is not supported for AmazonS3.");

      case 1:
        // Codes 1 to 4 and 10 clear the provider's item list before renaming.
        boxProvider.getItems().clear();
        boxProvider.renameFile(fullPath.getValue(), newName);
        break;

      case 2:
        dropboxProvider.getItems().clear();
        dropboxProvider.renameFile(fullPath.getValue(), newName);
        break;

      case 3: // GoogleDrive
        driveProvider.getItems().clear();
        driveProvider.renameFile(fullPath.getValue(), newName);
        break;

      case 4:
        oneDriveProvider.getItems().clear();
        oneDriveProvider.renameFile(fullPath.getValue(), newName);
        break;

      case 6: // AzureBlob
        throw new SqlException(601, "RenameFile is not supported for AzureBlob.");


      case 7:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        wasabiProvider.setBucket(path.getValue());
        wasabiProvider.renameObject(name.getValue(), newName);
        break;
      }

      case 8: // DigitalOcean
        throw new SqlException(601, "RenameFile is not supported for DigitalOcean.");

      case 9:
        googleStorageProvider.renameFile(fullPath.getValue(), newName);
        break;

      case 10:
        dataLakeProvider.getItems().clear();
        dataLakeProvider.renameFile(fullPath.getValue(), newName);
        break;

      case 11: // AzureFile
        throw new SqlException(601, "RenameFile is not supported for AzureFile.");

      case 12: // BackblazeB2
        throw new SqlException(601, "RenameFile is not supported for BackblazeB2.");

      case 13:
        remoteFileProvider.renameFile(fullPath.getValue(), newName);
        break;
      case 14:
        linodeProvider.renameFile(fullPath.getValue(), newName);
        break;

      default:
        break;
    }
  }

  /**
   * Requires a remote name and a source, either a local file or an input stream. Each case sets
   * the provider's start byte to 0 after prepareProvider copied StartByte, so uploads begin at the
   * start. Existing remote items are handled differently per provider: some are checked here
   * against Overwrite, codes 9, 12, 13 and 14 receive the flag, and codes 6 and 11 are not checked
   * here.
   */
  private void uploadFile()
  {
    TextBuffer fullPath = new TextBuffer();
    if (remoteFile.length() == 0)
    {
      throw new SqlException(604, "Please specify a remote file for upload.");
    }

    if (localFile.length() == 0 && inputStream == null)
    {
      throw new SqlException(611, "Please specify a local file for upload.");
    }

    resolvePath(remoteFile.getValue(), currentPath.getValue(), fullPath);

    switch (serviceProvider)
    {
      case 0: // AmazonS3
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        s3Provider.setStartByte(0L);
        s3Provider.setBucket(path.getValue());
        if (!overwrite)
        {
          // The lookup only succeeds when the object already exists.
          boolean itemExists = false;
          try
          {
            s3Provider.getObjectInfo(name.getValue());
            itemExists = true;
          }
          catch (SqlException ex)
          {
          }

          // Remains false when the lookup threw for any reason, so any lookup error lets the
          // upload go ahead.
          if (itemExists)
          {
            throw new SqlException(608, "Item with the same name already exists.");
          }
        }
        s3Provider.setInputStream(inputStream);
        s3Provider.putObject(name.getValue());
        break;
      }
      case 1:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        boolean newVersion = false;
        // An existing file with Overwrite either gets a new version, when NewVersionOnOverwrite is
        // set, or is deleted before a plain upload. Without Overwrite the upload fails with 608
        // before anything is changed.
        if (boxProvider.fileExists(fullPath.getValue()))
        {
          if (!overwrite)
          {
            throw new SqlException(608, "Item with the same name already exists.");
          }

          if (newVersionOnOverwrite)
          {
            newVersion = true;
          }
          else
          {
            boxProvider.delete3(fullPath.getValue());
          }
        }
        boxProvider.setInputStream(inputStream);
        boxProvider.setStartByte(0L);
        if (newVersion)
        {
          boxProvider.uploadNewVersion(fullPath.getValue());
        }
        else
        {
          AbstractTransfer.splitPath(fullPath.getValue(), path, name, false);
          boxProvider.uploadFile(path.getValue(), name.getValue());
        }
        break;
      }
      case 2:
        if (!overwrite && dropboxProvider.fileExists(fullPath.getValue()))
        {
          throw new SqlException(608, "Item with the same name already exists.");
        }
        dropboxProvider.setInputStream(inputStream);
        dropboxProvider.setStartByte(0L);
        dropboxProvider.uploadFile(fullPath.getValue());
        break;
      case 3: // GoogleDrive
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        // An existing file is deleted before the upload when Overwrite allows it; without
        // Overwrite, 608 is thrown.
        if (driveProvider.fileExists(fullPath.getValue()))
        {
          if (!overwrite)
          {
            throw new SqlException(608, "Item with the same name already exists.");
          }
          driveProvider.deleteRemoteFile(fullPath.getValue());
        }
        driveProvider.setInputStream(inputStream);
        driveProvider.setStartByte(0L);
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, false);
        driveProvider.uploadFile(path.getValue(), name.getValue());
        break;
      }
      case 4:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        if (!overwrite && oneDriveProvider.fileExists(fullPath.getValue()))
        {
          throw new SqlException(608, "Item with the same name already exists.");
        }
        oneDriveProvider.setInputStream(inputStream);
        oneDriveProvider.setStartByte(0L);
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, false);
        oneDriveProvider.uploadFile(path.getValue(), name.getValue());
        break;
      }
      case 6: // AzureBlob
        blobProvider.setInputStream(inputStream);
        blobProvider.setStartByte(0L);
        blobProvider.uploadFile(fullPath.getValue());
        break;
      case 7:
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        wasabiProvider.setStartByte(0L);
        wasabiProvider.setBucket(path.getValue());
        if (!overwrite)
        {
          boolean itemExists = false;
          try
          {
            wasabiProvider.getObjectInfo(name.getValue());
            itemExists = true;
          }
          catch (SqlException ex)
          {
          }

          if (itemExists)
          {
            throw new SqlException(608, "Item with the same name already exists.");
          }
        }
        wasabiProvider.setInputStream(inputStream);
        wasabiProvider.putObject(name.getValue());
        break;
      }
      case 8: // DigitalOcean
      {
        TextBuffer path = new TextBuffer();
        TextBuffer name = new TextBuffer();
        AbstractTransfer.splitPath(fullPath.getValue(), path, name, true);
        checkRemotePath(path);

        spacesProvider.setStartByte(0L);
        spacesProvider.setBucket(path.getValue());
        if (!overwrite)
        {
          boolean itemExists = false;
          try
          {
            spacesProvider.getObjectInfo(name.getValue());
            itemExists = true;
          }
          catch (SqlException ex)
          {
          }

          if (itemExists)
          {
            throw new SqlException(608, "Item with the same name already exists.");
          }
        }
        spacesProvider.setInputStream(inputStream);
        spacesProvider.putObject(name.getValue());
        break;

      }
      // These providers receive Overwrite as an argument, and no existence check is made in this
      // class.
      case 9:
        googleStorageProvider.setInputStream(inputStream);
        googleStorageProvider.setStartByte(0L);
        googleStorageProvider.uploadFile(fullPath.getValue(), overwrite);
        break;

      case 10:
        if (!overwrite && dataLakeProvider.fileExists(fullPath.getValue()))
        {
          throw new SqlException(608, "Item with the same name already exists.");
        }
        dataLakeProvider.setInputStream(inputStream);
        dataLakeProvider.setStartByte(0L);
        dataLakeProvider.uploadFile(fullPath.getValue());
        break;
      case 11: // AzureFile
        fileShareProvider.setInputStream(inputStream);
        fileShareProvider.setStartByte(0L);
        fileShareProvider.uploadFile(fullPath.getValue());
        break;

      case 12: // BackblazeB2
        b2Provider.setInputStream(inputStream);
        b2Provider.setStartByte(0L);
        b2Provider.uploadFile(fullPath.getValue(), overwrite);
        break;

      case 13:
        remoteFileProvider.setInputStream(inputStream);
        remoteFileProvider.setStartByte(0L);
        remoteFileProvider.uploadFile(fullPath.getValue(), overwrite);
        break;
      case 14:
        linodeProvider.setInputStream(inputStream);
        linodeProvider.setStartByte(0L);
        linodeProvider.uploadFile(fullPath.getValue(), overwrite);
        break;

      default:
        break;
    }
  }

  /**
   * Guards the entry to dispatchAction and changeDirectory; any non-zero action code counts as
   * busy.
   */
  private void checkNotBusy()
  {
    if (currentAction != 0)
    {
      throw new SqlException(143, "Busy performing current action");
    }
  }

  /**
   * Used by the bucket-style codes to insist on a bucket part before an object operation.
   */
  private void checkRemotePath(TextBuffer path)
  {
    if (path.length() == 0)
    {
      throw new SqlException(604, "RemotePath must be specified.");
    }
  }

  private void resolvePath(String remoteFile, String currPath, TextBuffer combinedPath)
  {
    combinedPath.setValue(remoteFile);
    // An empty name resolves to an empty path, not to the current directory.
    if (combinedPath.length() > 0)
    {
      if (combinedPath.startsWith("/"))
      {
        // Already an absolute path
        return;
      }

      // A relative name is appended to the current path, which replaces the name in the buffer
      // first.
      combinedPath.setValue(currPath);
      // Make sure the current path starts with a slash
      if (combinedPath.length() > 0 && !combinedPath.startsWith("/"))
      {
        combinedPath.setValue("/");
        combinedPath.append(currPath);
      }

      // Example: currPath /docs and name a.txt give /docs/a.txt. An empty currPath gives /a.txt,
      // and currPath docs gives /docs/a.txt.
      combinedPath.append("/");
      combinedPath.append(remoteFile);
    }
  }

  /**
   * Uses File.exists, which is also true when a directory has that name.
   */
  private boolean localFileExists(TextBuffer fileName)
  {
    boolean result = false;

    File localFile = new File(fileName.getValue());
    if (localFile.exists())
    {
      result = true;
    }

    return result;
  }

  /**
   * Rewrites a provider timestamp in place into the DateFormat pattern. The text is parsed by
   * trying the patterns in dateFormats and then formatted with dateFormat. Empty input or an empty
   * pattern leaves the text untouched.
   */
  private void formatTimestamp(TextBuffer dateTime)
  {
    TextBuffer requestedDateFormat = new TextBuffer();
    requestedDateFormat.setValue(dateFormat.getValue());
    if (dateTime.length() > 0 && requestedDateFormat.length() > 0)
    {
      if (serviceProvider == 1)
      {
        // Drop the colon from the zone offset, e.g. +01:00 becomes +0100.
        dateTime.setValue(dateTime.getValue().replaceAll("([\\+\\-]\\d\\d):(\\d\\d)", "$1$2"));
      }

      DateTimeUtil inputDateTime = new DateTimeUtil(DateTimeUtil.parseWithFormats(dateTime.getValue(), dateFormats, true));
      if (serviceProvider != 1)
      {
      }

      // The stored dateFormat is used here, so entries of one listing all share the same output
      // pattern.
      dateTime.setValue(inputDateTime.format(dateFormat.getValue()));
    }
  }

  /**
   * Wildcard match of an entry name against the mask; the match is case-sensitive only when
   * ignoreCase is false.
   */
  private boolean matchPath(TextBuffer path, TextBuffer fileMask, boolean ignoreCase)
  {
    return WildcardMatcher.matchesOptionalCase(path.getValue(), fileMask.getValue(), ignoreCase);
  }

  /**
   * The length of a text, 0 for null.
   */
  private static int textLength(String text)
  {
    // Used for the providers' continuation markers, so a null marker ends the paging loops just as
    // an empty one does.
    return text == null ? 0 : text.length();
  }

  // Splits the path and keeps only the non-empty segments.
  private void splitPathSegments(String path, String delimiters, StringList items)
  {
    // items is cleared first, so the caller's list holds only this path's segments.
    items.clear();
    String[] pathSegments = TextCodec.splitStringDefault(path, delimiters);

    for (int i = 0; i < pathSegments.length; i++)
    {
      // Example: for /a//b/, any empty pieces the split returns for the leading, doubled and
      // trailing slashes are dropped, leaving a and b.
      if (pathSegments[i].length() > 0)
      {
        items.add(pathSegments[i]);
      }
    }
  }

  /**
   * Receives a directory entry from the provider. While listing, entries that
   * match the remote file mask are stored with their date in the configured
   * format and passed on to the owner.
   */
  public void reportEntry(String name, boolean item, long size, String data, String plugin)
  {
    TextBuffer nameBuffer = new TextBuffer();

    // A null name is matched as empty text but is still passed as null to the stored entry and to
    // onStart.
    if (name != null)
    {
      nameBuffer.setValue(name);
    }

    // The remote file mask only applies while listing.
    if (currentAction == 7 &&
        (remoteFile.length() == 0 ||
         matchPath(nameBuffer, remoteFile, ignoreFileMaskCasing)))
    {
      // Entries that arrive outside a listing, or that fail a non-empty mask, are neither stored
      // nor forwarded.
      TextBuffer buffer = new TextBuffer();

      buffer.setValue(data);
      formatTimestamp(buffer);

      // The same reformatted text goes into the stored entry and into the onStart event, so both
      // show the DateFormat pattern.
      String modified = buffer.getValue();
      ConnectionInfo2 info = new ConnectionInfo2(name, modified, item, size, plugin);
      entries.addElement(info);

      onStart(name, item, size, modified);
    }
  }

  /**
   * Passed straight to the owner through onStatus.
   */
  public void reportStatus(int status)
  {
    onStatus(status);
  }

  /**
   * Passed to the owner through onText with the same id and text.
   */
  public void reportMessage(int id, String s)
  {
    onText(id, s);
  }

  /**
   * Passed to the owner through onPair, the same event applyConnectionSettings and applyLocalHost
   * raise with id 1 and the text Info.
   */
  public void reportLog(int id, String s1, String s2)
  {
    onPair(id, s1, s2);
  }

  /**
   * Progress values are passed unchanged to the owner through onRange.
   */
  public void reportProgress(int progress, long l1, long l2, int i)
  {
    onRange(progress, l1, l2, i);
  }

  /**
   * The buffer and flag array are passed to the owner through notifyData as they are.
   */
  public void reportData(byte[] buffer, String s1, String s2, String s3, boolean[] outBuffer)
  {
    notifyData(buffer, s1, s2, s3, outBuffer);
  }

  /**
   * Passed to the owner through notifyText.
   */
  public void reportText(String s1)
  {
    notifyText(s1);
  }

  /**
   * Passed to the owner through onEnd.
   */
  public void reportIndex(int status)
  {
    onEnd(status);
  }

  /**
   * When AllowTransferEventOnly is on, the active provider's suppressLocalWrite is called for each
   * chunk, picked by the current code as in the other switches. The chunk is then forwarded to the
   * owner through onBytes whether or not the flag is set.
   */
  public void reportBytes(int count, long l1, int i1, byte abyte0[])
{if(transferEventOnly){switch(serviceProvider){case 0:s3Provider.suppressLocalWrite();break;case 1:boxProvider.suppressLocalWrite();break;case 2:dropboxProvider.suppressLocalWrite();break;case 3:driveProvider.suppressLocalWrite();break;case 4:oneDriveProvider.suppressLocalWrite();break;case 6:blobProvider.suppressLocalWrite();break;case 7:wasabiProvider.suppressLocalWrite();break;case 8:spacesProvider.suppressLocalWrite();break;case 9:googleStorageProvider.suppressLocalWrite();break;case 10:dataLakeProvider.suppressLocalWrite();break;case 11:fileShareProvider.suppressLocalWrite();break;case 12:b2Provider.suppressLocalWrite();break;case 13:remoteFileProvider.suppressLocalWrite();break;case 14:linodeProvider.suppressLocalWrite();break;}}
onBytes(count,l1,i1,abyte0);}
  /**
   * Parse patterns that formatTimestamp passes to DateTimeUtil.parseWithFormats when reading
   * provider timestamps, in this order.
   */
  public static final String[] dateFormats =
  {
      "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
      "yyyy-MM-dd'T'HH:mm:ss.fff'Z'",
      "yyyy-MM-dd'T'HH:mm:ss.SS'Z'",
      "yyyy-MM-dd'T'HH:mm:ss.ff'Z'",
      "yyyy-MM-dd'T'HH:mm:ss.S'Z'",
      "yyyy-MM-dd'T'HH:mm:ss.f'Z'",
      "yyyy-MM-dd'T'HH:mm:ss'Z'",
      "yyyy-MM-dd'T'HH:mm:sszzzz",
      "yyyy-MM-dd HH:mm:ss",
      "yyyyMMdd HH:mm:ss",
      "E, dd MMM yyyy HH:mm:ss z",
      "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'"
  };

  /**
   * These methods implement CloudStorageListener for this client and relay each call to the owner,
   * dropping it when no listener owner was given.
   */
  @Override
  public void onStart(String name, boolean item, long size, String data)
  {
    if (delegate != null)
    {
      delegate.onStart(name, item, size, data);
    }
  }

  /**
   * Reached from reportStatus.
   */
  @Override
  public void onStatus(int status)
  {
    if (delegate != null)
    {
      delegate.onStatus(status);
    }
  }

  @Override
  public void onText(int eventId, String code)
  {
    if (delegate != null)
    {
      delegate.onText(eventId, code);
    }

  }

  /**
   * Also used by this class itself for the info events raised before a provider is disconnected.
   */
  @Override
  public void onPair(int eventId, String s1, String s2)
  {
    if (delegate != null)
    {
      delegate.onPair(eventId, s1, s2);
    }
  }

  @Override
  public void onRange(int eventId, long leftLimit, long rightLimit, int key)
  {
    if (delegate != null)
    {
      delegate.onRange(eventId, leftLimit, rightLimit, key);
    }
  }

  @Override
  public void notifyData(byte[] inBuffer, String dir, String eventLabel, String categoryLabel, boolean[] properties)
  {
    if (delegate != null)
    {
      delegate.notifyData(inBuffer, dir, eventLabel, categoryLabel, properties);
    }
  }

  @Override
  public void notifyText(String text)
  {
    if (delegate != null)
    {
      delegate.notifyText(text);
    }
  }

  @Override
  public void onEnd(int status)
  {
    if (delegate != null)
    {
      delegate.onEnd(status);
    }
  }

  /**
   * Reached from reportBytes after any suppressLocalWrite call.
   */
  @Override
  public void onBytes(int eventId, long msgId, int messageId, byte[] key)
  {
    if (delegate != null)
    {
      delegate.onBytes(eventId, msgId, messageId, key);
    }
  }
}
