/*
 * Holds SFTP server settings on top of OAuthClientBase and relays server callbacks. handleSetting
 * answers named property requests, either for a server-wide value or for one connection found by
 * its id. Each accepted socket gets an SftpUser whose settings are copied from this object when it
 * is created. Callbacks that check the listener forward to a TableMetadataListener, taken from the
 * owner or from attachListener, and do nothing while it is null. Channel, subsystem and service
 * requests are accepted only for "session", "sftp" and "ssh-userauth".
 */
package WelveVex;

import java.net.Socket;

/**
 * Stores settings and defaults for the SFTP server.
 *
 * @see SftpUser
 */

public class SftpSettings extends OAuthClientBase {
  /**
   * Kept within 1..6 by setProtocolVersion and copied into each new SftpUser.
   */
  private int protocolVersion = 3;
  private String serverEol = "\r\n";
  /**
   * An empty value means no default root; setValidateRoot only checks the directory when this is
   * non-empty.
   */
  private String rootDirectory = "";

  /**
   * Stays null unless the owner or an object given to attachListener implements
   * TableMetadataListener.
   */
  private TableMetadataListener listener;

  public SftpSettings(Object owner, Object server) {
    super(owner, server);
    if (owner instanceof TableMetadataListener) {
      listener = (TableMetadataListener)owner;
    }

    // Also sets both socket buffer sizes, so a new instance starts from the same state that
    // resetState restores.
    resetDefaults();
  }

  /**
   * 262144 bytes is 256 * 1024, which makes 256 KiB for both the receive and the send buffer.
   */
  private void resetDefaults() {
    protocolVersion = 3;
    serverEol = "\r\n";
    rootDirectory = "";

    setReceiveBufferSize(262144);
    setSendBufferSize(262144);
  }


  @Override
  public void setValidateRoot(boolean value) throws ApiException {
    // Returning early on an unchanged value means the root directory is not checked again.
    if (value == isValidateRoot()) {
      return;
    }
    else {
      // The check runs only when validation is being turned on and a root is set. If it fails,
      // ApiException 2001 is thrown before the base setter runs, so the flag keeps its old value.
      if (value && rootDirectory != null && rootDirectory.length() > 0) {
        if (!DateFormatter.isValidDirectory(rootDirectory)) {
          throw new ApiException(2001,
            "The path specified by RootDirectory is not valid: (" + rootDirectory + ").");
        }
      }
      super.setValidateRoot(value);
    }
  }


  @Override
  public void attachListener(Object listener) {
    // Objects that are not a TableMetadataListener are ignored, and the current listener is kept.
    if (listener instanceof TableMetadataListener) {
      this.listener = (TableMetadataListener)listener;
    }
  }

  /**
   * Returns the connection registered under the specified id.
   *
   * @param id The id of the connection to search for.
   */
  public SftpUser findUser(String id) {
    // The id is the key used by getConnection; setUserValues and handleSetting look users up the
    // same way.
    return (SftpUser)getConnection((Object)id);
  }

  /**
   * Retrieve the SFTP protocol version used by this server
   */
  public int getProtocolVersion() {
    return protocolVersion;
  }

  /**
   * Set the SFTP protocol version used by this server, limited to 1..6
   */
  public void setProtocolVersion(int value) {
    // Clamps out-of-range values instead of rejecting them: 0 or -5 becomes 1, 9 becomes 6, and 4
    // is kept.
    if (value <= 0) {
      value = 1;
    }
    else if (value > 6) {
      value = 6;
    }

    protocolVersion = value;
  }

  /**
   * Retrieve the EOL sequence that will be used in the SFTP server responses
   */
  public String getServerEol() {
    return serverEol;
  }

  /**
   * Set the EOL sequence to be used in the SFTP server responses
   */
  public void setServerEol(String value) {
    serverEol = value;
  }

  /**
   * Returns the current default root directory.
   *
   * @see SftpUser
   */
  public String getRootDirectory() {
    return rootDirectory;
  }

  /**
   * Sets the default root directory; null is stored as an empty string.
   *
   * @see SftpUser
   */
  public void setRootDirectory(String value) {
    // Because null becomes an empty string, getRootDirectory never returns null.
    if (value == null) {
      value = "";
    }
    rootDirectory = value;
  }


  /**
   * Sets the specified connection's settings.
   *
   * @param username        The connection to update.
   * @param userTableValues The settings to apply.
   */
  public void setUserValues(String username, String[] userTableValues) {
    SftpUser u = (SftpUser) getConnection((Object)username);
    // An unknown username is ignored, and nothing is reported.
    if (u != null) {
      u.setValues(userTableValues);
    }
  }


  /**
   * Resets the settings to their defaults.
   */
  @Override
  public void resetState() {
    super.resetState();
    // Runs after the base reset, so the buffer sizes end at 262144 whatever the base reset left.
    resetDefaults();
  }


  /**
   * Handles the SFTP specific settings.
   */
  @Override
  protected String handleSetting(PropertyRequest s) {
    // Every branch follows the same rule. A request without a value returns the current value as
    // text. A request with a value applies it and returns an empty string. Names not matched here
    // go to the base class.
    if (s.matchesName("ProtocolVersion")) {
      if (s.isValueless()) {
        return getProtocolVersion() + "";
      }
      setProtocolVersion(s.getIntegerValue());
    }
    else if (s.matchesName("ServerEOL")) {
      if (s.isValueless()) {
        // Concatenating with "" turns a null EOL into the text "null".
        return getServerEol() + "";
      }
      setServerEol(s.getValue());
    }
    else if (s.matchesName("LongName")) {
      // The bracket content is used as the connection id. An unknown id leaves u null, and the
      // request falls through to return an empty string, both when reading and when setting.
      SftpUser u = findUser(s.getBracketContent());
      if (u != null) {
        if (s.isValueless()) {
          return u.getLongName();
        }
        else {
          u.setLongName(s.getValue());
        }
      }
    }
    else if (s.matchesName("DirListBufferSize")) {
      SftpUser u = findUser(s.getBracketContent());
      if (u != null) {
        if (s.isValueless()) {
          return u.getDirListBufferSize() + "";
        }
        else {
          u.setDirListBufferSize(s.getIntegerValue());
        }
      }
    }
    else if (s.matchesName("SFTPErrorMessage")
      || s.matchesName("StatusDescription")) {
      SftpUser u = findUser(s.getBracketContent());
      if (u != null) {
        if (s.isValueless()) {
          return u.getStatusDescription();
        }
        else {
          u.setStatusDescription(s.getValue());
        }
      }
    }
    else if (s.matchesName("RestrictUserToHomeDir")) {
      SftpUser u = findUser(s.getBracketContent());
      if (u != null) {
        if (s.isValueless()) {
          return u.isRestrictUserToHomeDir() + "";
        }
        else {
          u.setRestrictUserToHomeDir(s.getBooleanValue());
        }
      }
    }
    else if (s.matchesName("RootDirectory")
      || s.matchesName("UserRootDirectory")) {
      SftpUser u = findUser(s.getBracketContent());
      if (u != null) {
        if (s.isValueless()) {
          return u.getRootDirectory();
        }
        else {
          u.setRootDirectory(s.getValue());
        }
      }
    }
    else if (s.matchesName("ResolveOwnerAndGroup")) {
      SftpUser u = findUser(s.getBracketContent());
      if (u != null) {
        if (s.isValueless()) {
          return u.isResolveOwnerAndGroup() + "";
        }
        else {
          u.setResolveOwnerAndGroup(s.getBooleanValue());
        }
      }
    }
    else {
      return super.handleSetting(s);
    }
    // Reached by every setter branch and by per-user requests whose id matched no connection.
    return "";
  }

  @Override
  protected ServerConnection createConnection(Socket socket, String sessionID) {

    SftpUser u = new SftpUser(this, socket, sessionID);
    u.setSshCert(getSshCert());
    u.setAuthMode(getAuthMode());
    u.setCompressionAlgorithms(getCompressionAlgorithms());
    u.setMacAlgorithms(getMacAlgorithms());
    u.setTimeout(getTimeout());
    u.setKeyboardPrompts(getKeyboardPrompts());

    String[] pkAlgorithms = getSupportedPublicKeyAlgorithms();
    // An empty list aborts creation with ApiException 1005 before the remaining settings are
    // copied, so no user is returned.
    if (pkAlgorithms.length == 0) {
      throw new ApiException(1005,
        "The specified certificate does not support any configured SSHPublicKeyAlgorithms.");
    }
    u.setPublicKeyAlgorithms(pkAlgorithms);

    u.setEncryptionAlgorithms(getEncryptionAlgorithms());
    u.setKexAlgorithms(getKexAlgorithms());
    u.setPeerIdent(getPeerIdent());
    u.setProtocolVersion(getProtocolVersion());   // protocol version
    u.setRootDirectory(getRootDirectory());
    // The debug level is passed as a "LogDebug=" configuration string, not through a setter.
    u.config("LogDebug=" + getLogDebug());
    u.setMaxPacketSize(getMaxPacketSize());
    u.setBanner(getBanner());
    u.setKeepAliveInterval(getKeepAliveInterval());
    u.setFileEncoding(getFileEncoding());
    u.setServerIdent(getServerIdent());
    u.setIdleTimeout(getIdleTimeout());
    return u;
  }


  @Override
  protected void onSessionEvent(String SessionID, int EventType, boolean[] CancelReconnect) {
    // These relays do nothing while no listener is attached.
    if (listener != null) {
      listener.fireSessionEvent(SessionID, EventType, CancelReconnect);
    }
  }

  @Override
  protected void onLogMessage(String SessionID, int LogType, String Message) {
    if (listener != null) {
      listener.fireLog(SessionID, LogType, Message);
    }
  }


  @Override
  public void onUpdate(String SessionID, String ClientInfo) {
    super.onUpdate(SessionID, ClientInfo);
    // The base class handles the update first; then the client info is stored on this object.
    setClientInfo(ClientInfo);
  }


  @Override
  public void onFileTransfer(String SessionID, String FileName, String Path, String NewPath, String Action, boolean[] Direction, boolean[] Success, String[] Handle, String ClientInfo) {
    // The user is fetched by session id before the callback, so the result can be stored on it
    // afterwards.
    SftpUser tu = (SftpUser) getConnections().get(SessionID);

    // A one-element array lets the listener return the internal channel. It is kept on the user,
    // together with the file name, only when Success[0] is true.
    String[] icHandle = {""};
    fileTransfer(SessionID, FileName, Path, NewPath, Action, Direction, Success, Handle, icHandle, ClientInfo);
    if (Success[0]) {
      tu.setInternalChannel(icHandle[0]);
      tu.setFileName(FileName);
    }
  }

  /**
   * The array parameters are out-parameters that the listener may fill in; they stay unchanged
   * when no listener is set.
   */
  public void fileTransfer(String SessionID, String channelId, String FilePath, String NewName, String Action, boolean[] Direction, boolean[] Success, String[] Handle, String[] InternalChannel, String ClientInfo) {
    if (listener != null) {
      listener.fireFileTransfer(SessionID, channelId, FilePath, NewName, Action, Direction, Success, Handle, InternalChannel, ClientInfo);
    }
  }


  @Override
  public void onChannelOpenRequest(String SessionID, String ChannelType, String RemoteWindow, byte[] data, boolean[] AcceptRequest) {
    logInfo(SessionID, "Received open channel request for " + ChannelType + " service.");

    // Only the "session" channel type is accepted, compared case-insensitively.
    if (ChannelType.equalsIgnoreCase("session")) {
      AcceptRequest[0] = true;
    }
    else {
      AcceptRequest[0] = false;
    }
  }

  @Override
  public void onChannelData(String SessionID, String ChannelId, byte[] RawData) {
    super.onChannelData(SessionID, ChannelId, RawData);
  }

  @Override
  public void onChannelRequest(String SessionID, String ChannelId, String RequestType, byte[] data, boolean[] AcceptRequest) {
    if (RequestType.equalsIgnoreCase("subsystem")) {
      // The fields are read in SSH channel request order: the message byte, the recipient channel,
      // the request type and the want-reply flag. Only the last string read, the subsystem name,
      // is kept.
      SshPacketBuffer rb = new SshPacketBuffer(data);
      rb.readByte();
      rb.readInt4();
      rb.readLengthPrefixedString();
      rb.readBoolean();
      String sub = rb.readLengthPrefixedString();
      SftpUser u = findUser(SessionID);
      logInfo(SessionID, "Received channel request for subsystem " + sub + ".");
      if (sub.equalsIgnoreCase("sftp")) {
        // Only the first sftp channel id is recorded. Later sftp requests are still accepted but
        // do not replace it.
        if (u.getChannelId().length() == 0) {
          u.setChannelId(ChannelId);
        }
        AcceptRequest[0] = true;
        return;
      }
    }
    // Reached by every request that is not a subsystem request, and by subsystems other than sftp;
    // all of these are rejected.
    logInfo(SessionID, "Received channel request for " + RequestType + " .");
    AcceptRequest[0] = false;
  }

  @Override
  public void onGlobalRequest(String SessionID, String RequestType, String SenderWindow, byte[] data) {
    super.onGlobalRequest(SessionID, RequestType, SenderWindow, data);
  }

  @Override
  public void onServiceRequest(String SessionID, String ServiceName, boolean[] AcceptRequest) {
    logInfo(SessionID, "Received request for service " + ServiceName + ".");

    // Only "ssh-userauth" is accepted; every other service is refused.
    if (ServiceName.equalsIgnoreCase("ssh-userauth")) {
      AcceptRequest[0] = true;
    }
    else {
      AcceptRequest[0] = false;
    }
  }

  /**
   * Each message is sent twice: once to fireMessage, and once to fireEvent with event 1 and type
   * "Info".
   */
  public void logInfo(String SessionID, String Message) {
    logMessage(SessionID, Message);
    logEvent(SessionID, 1, Message, "Info");
  }


  @Override
  public void logMessage(String SessionID, String Message) {
    if (listener != null) {
      listener.fireMessage(SessionID, Message);
    }
  }


  @Override
  public void logEvent(String SessionID, int event, String Message, String Type) {
    if (listener != null) {
      listener.fireEvent(SessionID, event, Message, Type);
    }
  }


  @Override
  public void onAuthenticated(String SessionID, SshChannel authData) {
    super.onAuthenticated(SessionID, authData);
    updateStatus(false, false);
  }


  @Override
  protected void onProgress(String SessionID, int Progress, String Message) {
    // The base class sees the progress first, then the listener.
    super.onProgress(SessionID, Progress, Message);
    if (listener != null) {
      listener.fireProgress(SessionID, Progress, Message);
    }
  }


  @Override
  protected void onError(String SessionID, int statusCode, String statusMessage) {
    // The base class handles the error first, then the listener is told.
    super.onError(SessionID, statusCode, statusMessage);
    if (listener != null) {
      listener.fireError(SessionID, statusCode, statusMessage);
    }
  }


  public void onOpen(String SessionID, String i_userId, String i_subSystem, int i_bEstablished, String[] i_bSuccess, int[] i_lpOpenResult) {
    if (listener != null) {
      listener.fireOpen(SessionID, i_userId, i_subSystem, i_bEstablished, i_bSuccess, i_lpOpenResult);
    }
  }

  public void onClose(String SessionID, String ChannelId, String i_userId, boolean i_bSuccess, int[] i_lpCloseResult) {
    if (listener != null) {
      listener.fireClose(SessionID, ChannelId, i_userId, i_bSuccess, i_lpCloseResult);
    }
  }

  public void onVersion(String SessionID, String ChannelId, String i_userId, String i_value, int[] i_lpVersionResult) {
    if (listener != null) {
      listener.fireVersion(SessionID, ChannelId, i_userId, i_value, i_lpVersionResult);
    }
  }

  /**
   * Lets the listener read and change the attributes; they are written back only when it reports 0.
   */
  public void onGetAttributes(String SessionID, String ChannelId, String i_userId, int i_flags, FileAttributes attr, int[] i_lpFileAttributesResult) {
    // Each attribute is put in a one-element array so the listener can change it.
    if (listener != null) {
      int[] i_Type = {attr.getType()};
      long[] i_Timestamp = {attr.getModifiedTime()};
      String[] i_OwnerUser = {attr.getUserName()};
      String[] i_OwnerGroup = {attr.getGroupName()};
      int[] i_Permissions = {attr.getMode()};
      long[] i_FileSize = {attr.getSize()};
      long[] i_AccessTime = {attr.getAccessTime()};
      // The create time exposed to the listener is the attribute's change time, and it is written
      // back with setChangeTime.
      long[] i_CreateTime = {attr.getChangeTime()};
      int[] i_LocalUserID = {attr.getUid()};
      // This second ID array carries the group id, getGid, not a user id.
      int[] i_LocallUserID = {attr.getGid()};
      // The permissions go out as text and come back through applyPermissions.
      String[] i_Perm = {DateFormatter.formatPermissions(attr)};
      listener.fireGetAttributes(SessionID, ChannelId, i_userId, i_flags, i_Type, i_Timestamp, i_OwnerUser, i_OwnerGroup, i_Permissions, i_FileSize, i_AccessTime, i_CreateTime, i_LocalUserID, i_LocallUserID, i_Perm, i_lpFileAttributesResult);
      if (i_lpFileAttributesResult[0] == 0) {
        attr.setType(i_Type[0]);
        attr.setModifiedTime(i_Timestamp[0]);
        attr.setUserName(i_OwnerUser[0]);
        attr.setGroupName(i_OwnerGroup[0]);
        attr.setMode(i_Permissions[0]);
        attr.setSize(i_FileSize[0]);
        attr.setAccessTime(i_AccessTime[0]);
        attr.setChangeTime(i_CreateTime[0]);
        attr.setUid(i_LocalUserID[0]);
        attr.setGid(i_LocallUserID[0]);
        // applyPermissions runs after setMode, so it sees the mode the listener returned.
        DateFormatter.applyPermissions(attr, i_Perm[0]);
      }
    }
  }


  public void onOpenDirectory(String SessionID, String ChannelId, String i_userId, FileAttributes attr, boolean i_bSuccess, int[] i_lpOpenDirectoryResult) {
    if (listener != null) {
      // Attribute values are passed directly, not in arrays, so the listener cannot change attr
      // here, unlike in onGetAttributes.
      listener.fireOpenDirectory(SessionID, ChannelId, i_userId, attr.getType(), attr.getModifiedTime(), attr.getUserName(), attr.getGroupName(), attr.getMode(), attr.getSize(), attr.getAccessTime(), attr.getChangeTime(), attr.getUid(), attr.getGid(), DateFormatter.formatPermissions(attr), i_bSuccess, i_lpOpenDirectoryResult);
    }
  }


  public void onRemoveDirectory(String SessionID, String ChannelId, String i_userId, boolean i_bSuccess, int[] i_lpRemoveDirectoryResult) {
    if (listener != null) {
      listener.fireRemoveDirectory(SessionID, ChannelId, i_userId, i_bSuccess, i_lpRemoveDirectoryResult);
    }
  }

  public void onMakeDirectory(String SessionID, String ChannelId, String i_userId, FileAttributes attr, boolean i_bSuccess, int[] i_lpMakeDirectoryResult) {
    if (listener != null) {
      listener.fireMakeDirectory(SessionID, ChannelId, i_userId, attr.getType(), attr.getModifiedTime(), attr.getUserName(), attr.getGroupName(), attr.getMode(), attr.getSize(), attr.getAccessTime(), attr.getChangeTime(), attr.getUid(), attr.getGid(), DateFormatter.formatPermissions(attr), i_bSuccess, i_lpMakeDirectoryResult);
    }
  }


  public void onOpenFile(String SessionID, String ChannelId, String i_userId, int action, int i_flags, FileAttributes attr, String[] i_userHandle, boolean i_bAsynch, int[] i_lpHandleFileResult) {
    if (listener != null) {
      // i_userHandle is a one-element array, so the listener can return a handle for the opened
      // file.
      listener.fireOpenFile(SessionID, ChannelId, i_userId, action, i_flags, attr.getType(), attr.getModifiedTime(), attr.getUserName(), attr.getGroupName(), attr.getMode(), attr.getSize(), attr.getAccessTime(), attr.getChangeTime(), attr.getUid(), attr.getGid(), DateFormatter.formatPermissions(attr), i_userHandle, i_bAsynch, i_lpHandleFileResult);
    }
  }


  public void onReadFile(String SessionID, String ChannelId, String i_userId, long i_offset, int i_length, int[] i_lpReadFileResult) {
    if (listener != null) {
      // The listener reports its result through the first element of the result array.
      listener.fireReadFile(SessionID, ChannelId, i_userId, i_offset, i_length, i_lpReadFileResult);
    }
  }

  public void onCloseFile(String SessionID, String ChannelId, String i_userId, long i_offset, boolean i_bSuccess, int[] i_lpCloseFileResult) {
    if (listener != null) {
      listener.fireCloseFile(SessionID, ChannelId, i_userId, i_offset, i_bSuccess, i_lpCloseFileResult);
    }
  }

  public void onCancelRead(String SessionID, String ChannelId, String i_userId, String i_userHandle, int i_nwError, boolean i_bSuccess, int[] i_lpCancelReadResult) {
    if (listener != null) {
      listener.fireCancelRead(SessionID, ChannelId, i_userId, i_userHandle, i_nwError, i_bSuccess, i_lpCancelReadResult);
    }
  }

  public void onRemoveFile(String SessionID, String ChannelId, String i_userId, boolean i_bSuccess, int[] i_lpRemoveFileResult) {
    if (listener != null) {
      listener.fireRemoveFile(SessionID, ChannelId, i_userId, i_bSuccess, i_lpRemoveFileResult);
    }
  }

}
