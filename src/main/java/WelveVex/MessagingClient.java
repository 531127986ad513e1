package WelveVex;

import java.io.UnsupportedEncodingException;

/**
 *  Client front end that wraps a {@link MqttClientCore} and forwards the engine's events to a {@link ClientListener}.
 *  Engine errors are rethrown wrapped in a {@link ClientException}.
 */
public class MessagingClient implements ClientEvents
{
  public static final int MODE_PRIMARY   = 0;
  public static final int MODE_SECONDARY = 1;

  private MqttClientCore engine        = null;
  private ClientListener eventListener = null;

  /*
   !   !   !   P U B L I C   M E T H O D S
   */

  public MessagingClient(ClientListener eventListener, Object instance)
  {
    // Save event listener
    this.eventListener=eventListener;

    // Create the engine; it reports its events to this object
    try
    {
      // The engine reports its events back to this object. When no instance is given, this client
      // is also passed as the engine's second argument.
      engine=new MqttClientCore(this,instance==null ? this : instance);

      // Default settings
      engine.inConstructor=true;
      engine.setAutoReconnect(false);
      engine.setRemotePort(0);
      engine.setServerAddress("");
      engine.setKeepAliveInterval(60);
    }
    catch(EngineException e) {}
    // This is reset outside the try block, so the flag is cleared even when one of the default
    // setters throws.
    engine.inConstructor=false;
  }

  /**
   *  Creates a client without an event listener.
   */
  public MessagingClient()
  {
    // Chains to the two-argument constructor with no listener and no instance.
    this(null);
  }

  public MessagingClient(ClientListener eventListener)
  {
    // A null instance makes the engine receive this client as its instance.
    this(eventListener,null);
  }

  /**
   *  Sets the listener that receives the events of this client.
   */
  public void setEventListener(ClientListener eventListener)
  {
    // The listener can be replaced or cleared at any time. The event methods read the field on
    // each call, so a change applies to the next event.
    this.eventListener=eventListener;
  }

  /**
   *  Gets the connected state of the client.
   */
  public boolean isConnected()
  {
    // Engine getters are called directly because they declare no EngineException. Only setters and
    // actions are wrapped.
    return engine.isConnected();
  }

  /**
   *  Sets if the keep-alive is enabled.
   */
  public void setKeepAlive(boolean newValue)
  {
    try
    {
      engine.setKeepAlive(newValue);
    }
    catch(EngineException e)
    {
      // Every engine failure reaches callers as a ClientException that wraps the EngineException.
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the host name or IP address of the server.
   */
  public String getHost()
  {
    return engine.getRemoteHost();
  }
  public void setHost(String newValue)
  {
    try
    {
      engine.setHost(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets if a secure connection will be created.
   */
  public boolean isSecure()
  {
    return engine.isSslEnabled();
  }
  public void setSecure(boolean newValue)
  {
    try
    {
      engine.setSslEnabled(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Removes the proxy settings.
   */
  public void clearProxy()
  {
    try
    {
      // Passing null removes the proxy settings entirely. The cast picks the FirewallSettings
      // overload of setProxy.
      engine.setProxy((FirewallSettings)null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Replaces the proxy settings with new default settings.
   */
  public void useDefaultProxy()
  {
    try
    {
      // This replaces any configured proxy with fresh FirewallSettings. Earlier host, port and
      // credentials are not carried over.
      engine.setProxy(new FirewallSettings());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the enabled state of the proxy settings.
   */
  public boolean isProxyEnabled()
  {
    // Proxy accessors act on whatever object getProxy returns at the time of the call, so they
    // follow a clear or replace done earlier.
    return engine.getProxy().isEnabled();
  }
  public void setProxyEnabled(boolean newValue)
  {
    try
    {
      engine.getProxy().setEnabled(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the proxy type (NONE, TUNNEL, SOCKS4, SOCKS5, SOCKS4A).
   */
  public int getProxyType()
  {
    return engine.getProxy().getType();
  }
  /**
   * Maps the numeric proxy type to its name. An unknown code raises an EngineException, which
   * leaves this method wrapped in a ClientException.
   */
  public String getProxyTypeName()
  {
    try
    {
    int tmpValue=getProxyType();
    switch(tmpValue)
    {
      case 0x00000000: return "NONE";
      case 0x00000001: return "TUNNEL";
      case 0x00000002: return "SOCKS4";
      case 0x00000003: return "SOCKS5";
      // SOCKS4A is code 10 (0x0A), not 4, so the codes are not contiguous.
      case 0x0000000A: return "SOCKS4A";
      // The EngineException is thrown here only so the catch below turns it into a
      // ClientException, the same as an engine error.
      default: throw new EngineException("The Enum value '"+tmpValue+"' is invalid.");
    }
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setProxyType(int newValue)
  {
    try
    {
      engine.getProxy().setType(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  /**
   * This is the reverse of getProxyTypeName. For example, "socks5" matches regardless of case and
   * sets type 3.
   */
  public void setProxyTypeName(String newValue)
  {
    try
    {
      // The null check must come before equalsIgnoreCase, which would otherwise be called on null.
      if(newValue==null) throw new EngineException("The Enum string value can't be null.");
      // Each match delegates to setProxyType. An engine failure there already arrives as a
      // ClientException, which passes through this catch unchanged.
      if(newValue.equalsIgnoreCase("NONE")) setProxyType(0);
      else if(newValue.equalsIgnoreCase("TUNNEL")) setProxyType(1);
      else if(newValue.equalsIgnoreCase("SOCKS4")) setProxyType(2);
      else if(newValue.equalsIgnoreCase("SOCKS5")) setProxyType(3);
      else if(newValue.equalsIgnoreCase("SOCKS4A")) setProxyType(10);
      else throw new EngineException("The Enum string value '"+newValue+"' is invalid.");
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the host of the proxy.
   */
  public String getProxyHost()
  {
    return engine.getProxy().getHost();
  }
  public void setProxyHost(String newValue)
  {
    try
    {
      engine.getProxy().setHost(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }


  /**
   *  Gets or sets the user name for the proxy.
   */
  public String getProxyUser()
  {
    return engine.getProxy().getUser();
  }
  public void setProxyUser(String newValue)
  {
    try
    {
      engine.getProxy().setUser(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the port of the proxy.
   */
  public int getProxyPort()
  {
    return engine.getProxy().getPort();
  }
  public void setProxyPort(int newValue)
  {
    try
    {
      engine.getProxy().setPort(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the password for the proxy.
   */
  public String getProxyPassword()
  {
    return engine.getProxy().getPassword();
  }
  public void setProxyPassword(String newValue)
  {
    try
    {
      engine.getProxy().setPassword(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the number of items in the incoming message list.
   */
  public int getIncomingMessageCount()
  {
    // The message accessors below index into the list returned by getIncomingMessages. Valid
    // indexes run from 0 to this count minus 1.
    return engine.getIncomingMessages().size();
  }

  /**
   *  Gets the name of the incoming message with the specified index.
   */
  public String getIncomingFileName(int index)
  {
    // An index outside the list makes elementAt throw ArrayIndexOutOfBoundsException. That
    // exception is not wrapped in a ClientException.
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getContentType();
  }

  /**
   *  Gets the type of the incoming message with the specified index.
   */
  public String getIncomingFileType(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getCorrelationData();
  }

  /**
   *  Gets the flag of the incoming message with the specified index.
   */
  public boolean isIncomingFlagged(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).isDup2();
  }

  /**
   *  Gets the content of the incoming message with the specified index.
   */
  public byte[] getIncomingData(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getPayload();
  }

  /**
   *  Gets the content of the incoming message with the specified index as text, decoded with the engine's charset.
   */
  public String getIncomingText(int index)
  {
    // The charset is read before the try block so the error message below can name it.
    String charset=engine.getCharsetName();
    try
    {
      byte[] byteValue=((PublishPacket)engine.getIncomingMessages().elementAt(index)).getPayload();
      // An empty charset name means decoding with the platform default charset instead of a named
      // one.
      if("".equals(charset)) return new String(byteValue);

      // A charset name the JVM does not support raises UnsupportedEncodingException here.
      return new String(byteValue,charset);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
    catch(UnsupportedEncodingException ex)
    {
      // The encoding failure is turned into an EngineException carrying the charset name, then
      // wrapped like any engine error.
      throw new ClientException(new EngineException("Cannot get IncomingMessages_Message as String using charset '"+charset+"'. "+ex.getMessage()));
    }
  }

  /**
   *  Gets the size of the incoming message with the specified index.
   */
  public int getIncomingSize(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getMessageExpiryInterval();
  }

  /**
   *  Gets the time of the incoming message with the specified index.
   */
  public int getIncomingTime(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getPacketId();
  }

  /**
   *  Gets the mode of the incoming message with the specified index.
   */
  public int getIncomingMode(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getPayloadFormatIndicator();
  }

  /**
   *  Gets the offset of the incoming message with the specified index.
   */
  public int getIncomingOffset(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getQos();
  }

  /**
   *  Gets the owner of the incoming message with the specified index.
   */
  public String getIncomingOwner(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getResponseTopic();
  }

  /**
   *  Gets the locked state of the incoming message with the specified index.
   */
  public boolean isIncomingLocked(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).isRetain2();
  }

  /**
   *  Gets the checksum of the incoming message with the specified index.
   */
  public int getIncomingChecksum(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getState();
  }

  /**
   *  Gets the label of the incoming message with the specified index.
   */
  public String getIncomingLabel(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getSubscriptionIdentifiers();
  }

  /**
   *  Gets the description of the incoming message with the specified index.
   */
  public String getIncomingDescription(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getTopic();
  }

  /**
   *  Gets the priority of the incoming message with the specified index.
   */
  public int getIncomingPriority(int index)
  {
    return ((PublishPacket)engine.getIncomingMessages().elementAt(index)).getTopicAlias();
  }

  /**
   *  Gets or sets the timeout.
   */
  public int getTimeout()
  {
    return engine.getTimeout();
  }
  public void setTimeout(int newValue)
  {
    try
    {
      engine.setTimeout(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the server address.
   */
  public String getServerAddress()
  {
    return engine.getServerAddress();
  }

  /**
   *  Sets the public key password: the password the engine sends in CONNECT.
   *  @param newValue The new value.
   */
  public void setPublicKeyPassword(String newValue)
  {
    try
    {
      engine.setPassword(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the retry count: the outgoing messages that wait for an acknowledgement.
   */
  public int getRetryCount()
  {
    return engine.getRetryCount();
  }

  /**
   *  Sets the port; 0, the default, selects 1883, or 8883 with TLS.
   *  @param newValue The new value.
   */
  public void setPort(int newValue)
  {
    try
    {
      engine.setRemotePort(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the number of items in the outgoing message list.
   */
  public int getOutgoingMessageCount()
  {
    // The outgoing accessors mirror the incoming ones and have the same index range rules.
    return engine.getOutgoingMessages().size();
  }

  /**
   *  Gets the name of the outgoing message with the specified index.
   */
  public String getOutgoingFileName(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getContentType();
  }

  /**
   *  Gets the type of the outgoing message with the specified index.
   */
  public String getOutgoingFileType(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getCorrelationData();
  }

  /**
   *  Gets the flag of the outgoing message with the specified index.
   */
  public boolean isOutgoingFlagged(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).isDup2();
  }

  /**
   *  Gets the content of the outgoing message with the specified index.
   */
  public byte[] getOutgoingData(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getPayload();
  }

  /**
   *  Gets the content of the outgoing message with the specified index as text, decoded with the engine's charset.
   */
  public String getOutgoingText(int index)
  {
    // The charset is read before the try block so the error message below can name it.
    String charset=engine.getCharsetName();
    try
    {
      byte[] byteValue=((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getPayload();
      // An empty charset name means decoding with the platform default charset.
      if("".equals(charset)) return new String(byteValue);

      return new String(byteValue,charset);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
    catch(UnsupportedEncodingException ex)
    {
      // An unsupported charset is reported as a wrapped EngineException that names the charset.
      throw new ClientException(new EngineException("Cannot get OutgoingMessages_Message as String using charset '"+charset+"'. "+ex.getMessage()));
    }
  }

  /**
   *  Gets the size of the outgoing message with the specified index.
   */
  public int getOutgoingSize(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getMessageExpiryInterval();
  }

  /**
   *  Gets the time of the outgoing message with the specified index.
   */
  public int getOutgoingTime(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getPacketId();
  }

  /**
   *  Gets the mode of the outgoing message with the specified index.
   */
  public int getOutgoingMode(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getPayloadFormatIndicator();
  }

  /**
   *  Gets the offset of the outgoing message with the specified index.
   */
  public int getOutgoingOffset(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getQos();
  }

  /**
   *  Gets the owner of the outgoing message with the specified index.
   */
  public String getOutgoingOwner(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getResponseTopic();
  }

  /**
   *  Gets the locked state of the outgoing message with the specified index.
   */
  public boolean isOutgoingLocked(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).isRetain2();
  }

  /**
   *  Gets the checksum of the outgoing message with the specified index.
   */
  public int getOutgoingChecksum(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getState();
  }

  /**
   *  Gets the label of the outgoing message with the specified index.
   */
  public String getOutgoingLabel(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getSubscriptionIdentifiers();
  }

  /**
   *  Gets the description of the outgoing message with the specified index.
   */
  public String getOutgoingDescription(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getTopic();
  }

  /**
   *  Gets the priority of the outgoing message with the specified index.
   */
  public int getOutgoingPriority(int index)
  {
    return ((PublishPacket)engine.getOutgoingMessages().elementAt(index)).getTopicAlias();
  }

  /**
   *  Gets or sets the user name.
   */
  public String getUsername()
  {
    return engine.getUsername();
  }
  public void setUsername(String newValue)
  {
    try
    {
      engine.setUsername(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the authenticated state of the client.
   */
  public boolean isAuthenticated()
  {
    return engine.isAuthenticated();
  }

  /**
   *  Gets or sets the passphrase: the getter reads the CONNECT password, the setter sets the server address.
   */
  public String getPassphrase()
  {
    return engine.getPassword();
  }
  public void setPassphrase(String newValue)
  {
    try
    {
      engine.setServerAddress(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the retry count value: the RepublishInterval in seconds.
   */
  public int getRetryCountValue()
  {
    return engine.getRetryCountValue();
  }

  /**
   *  Sets the timeout value: the RepublishInterval in seconds.
   *  @param newValue The new value.
   */
  public void setTimeoutValue(int newValue)
  {
    try
    {
      engine.setTimeoutValue(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Removes the private key.
   */
  public void clearPrivateKey()
  {
    try
    {
      // Passing null removes the private key. The cast selects the CertificateInfo overload.
      engine.setPrivateKey((CertificateInfo)null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Replaces the private key with a new empty one.
   */
  public void resetPrivateKey()
  {
    try
    {
      // This installs an empty CertificateInfo in place of any existing key.
      engine.setPrivateKey(new CertificateInfo());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key from a string.
   *  @param keyValue A String representing the key.
   */
  public void setPrivateKey(String keyValue)
  {
    try
    {
      engine.setPrivateKey(new CertificateInfo(keyValue));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key from a copy of the given bytes.
   *  @param keyValue An array of bytes representing the key.
   */
  public void setPrivateKey(byte[] keyValue)
  {
    try
    {
      // The caller's array is cloned, so changing it afterwards does not alter the stored key. A
      // null array is passed on as null.
      engine.setPrivateKey(new CertificateInfo(keyValue!=null ? keyValue.clone() : null));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key.
   *  @param keyType The store type of the key (see {@link #getPrivateKeyTypeName()}).
   */
  public void setPrivateKey(int keyType,String keyValue,String password,String notes)
  {
    try
    {
      engine.setPrivateKey(new CertificateInfo(keyType,keyValue,password,notes));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key.
   *  @param keyType The store type of the key (see {@link #getPrivateKeyTypeName()}).
   */
  public void setPrivateKey(int keyType,String keyValue,String password,String notes,String storeType)
  {
    try
    {
      engine.setPrivateKey(new CertificateInfo(keyType,keyValue,password,notes,storeType));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key; the byte array is copied.
   *  @param keyType The store type of the key (see {@link #getPrivateKeyTypeName()}).
   */
  public void setPrivateKey(int keyType,String keyValue,String password,byte[] keyData)
  {
    try
    {
      // Only the byte array is cloned; the strings are passed as they are. A null array stays
      // null.
      engine.setPrivateKey(new CertificateInfo(keyType,keyValue,password,keyData!=null ? keyData.clone() : null));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key; the byte array is copied.
   *  @param keyType The store type of the key (see {@link #getPrivateKeyTypeName()}).
   */
  public void setPrivateKey(int keyType,byte[] keyData,String password,String notes)
  {
    try
    {
      engine.setPrivateKey(new CertificateInfo(keyType,keyData!=null ? keyData.clone() : null,password,notes));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key; the byte array is copied.
   *  @param keyType The store type of the key (see {@link #getPrivateKeyTypeName()}).
   */
  public void setPrivateKey(int keyType,byte[] keyData,String password,String notes,String storeType)
  {
    try
    {
      engine.setPrivateKey(new CertificateInfo(keyType,keyData!=null ? keyData.clone() : null,password,notes,storeType));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key; both byte arrays are copied.
   *  @param keyType The store type of the key (see {@link #getPrivateKeyTypeName()}).
   */
  public void setPrivateKey(int keyType,byte[] keyData,String password,byte[] keyPassword)
  {
    try
    {
      // Both arrays are cloned independently, and either one may be null.
      engine.setPrivateKey(new CertificateInfo(keyType,keyData!=null ? keyData.clone() : null,password,keyPassword!=null ? keyPassword.clone() : null));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the data of the private key.
   */
  public String getPrivateKeyData()
  {
    return engine.getPrivateKey().getEncodedText();
  }

  /**
   *  Gets or sets the data of the private key as bytes.
   */
  public byte[] getPrivateKeyDataBytes()
  {
    return engine.getPrivateKey().getEncoded();
  }
  public void setPrivateKeyDataBytes(byte[] newValue)
  {
    try
    {
      // The clone keeps the caller's array separate from the stored data. A null value passes
      // through.
      engine.getPrivateKey().setEncoded(newValue!=null ? newValue.clone() : null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the data of the private key from a part of the given array.
   */
  public void setPrivateKeyDataBytes(byte[] newValue,int offset,int count)
  {
    try
    {
      engine.getPrivateKey().setEncoded(StringUtil.copySlice(newValue,offset,count));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the data of the private key from a string, encoded with the platform charset.
   */
  public void setPrivateKeyData(String newValue)
  {
    try
    {
      // getBytes uses the platform default charset, so the stored bytes can differ between JVMs
      // for non-ASCII text. A null string throws NullPointerException before the engine is
      // reached.
      engine.getPrivateKey().setEncoded(newValue.getBytes());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the password of the private key.
   */
  public String getPrivateKeyPassword()
  {
    return engine.getPrivateKey().getPassword();
  }

  /**
   *  Gets or sets the store name of the private key.
   */
  public String getPrivateKeyStoreName()
  {
    return engine.getPrivateKey().getStoreName();
  }
  public void setPrivateKeyStoreName(String newValue)
  {
    try
    {
      engine.getPrivateKey().setStoreName(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the subject of the private key.
   */
  public String getPrivateKeySubject()
  {
    return engine.getPrivateKey().getSubject();
  }

  /**
   *  Gets the issuer of the private key.
   */
  public String getPrivateKeyIssuer()
  {
    return engine.getPrivateKey().getIssuer();
  }

  /**
   *  Gets or sets the alias of the private key.
   */
  public String getPrivateKeyAlias()
  {
    return engine.getPrivateKey().getAlias();
  }
  public void setPrivateKeyAlias(String newValue)
  {
    try
    {
      engine.getPrivateKey().setAlias(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the serial number of the private key.
   */
  public String getPrivateKeySerialNumber()
  {
    return engine.getPrivateKey().getSerialNumber();
  }

  /**
   *  Is the private key present?
   */
  public boolean isPrivateKeyPresent()
  {
    return !engine.getPrivateKey().isEmpty();
  }

  /**
   *  Gets the thumbprint of the private key.
   */
  public String getPrivateKeyThumbprint()
  {
    return engine.getPrivateKey().getThumbprint();
  }

  /**
   *  Gets the fingerprint of the private key.
   */
  public String getPrivateKeyFingerprint()
  {
    return engine.getPrivateKey().getFingerprint();
  }

  /**
   *  Gets or sets the algorithm of the private key.
   */
  public String getPrivateKeyAlgorithm()
  {
    return engine.getPrivateKey().getAlgorithm();
  }
  public void setPrivateKeyAlgorithm(String newValue)
  {
    try
    {
      engine.getPrivateKey().setAlgorithm(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the length of the private key.
   */
  public int getPrivateKeyLength()
  {
    return engine.getPrivateKey().getLength();
  }

  /**
   *  Gets the format of the private key.
   */
  public String getPrivateKeyFormat()
  {
    return engine.getPrivateKey().getFormat();
  }

  /**
   *  Gets the usage of the private key.
   */
  public String getPrivateKeyUsage()
  {
    return engine.getPrivateKey().getUsage();
  }

  /**
   *  Gets or sets the private key as bytes.
   */
  public byte[] getPrivateKeyBytes()
  {
    return engine.getPrivateKey().getBytes();
  }
  public void setPrivateKeyBytes(byte[] newValue)
  {
    try
    {
      engine.getPrivateKey().setBytes(newValue!=null ? newValue.clone() : null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key bytes from a part of the given array.
   */
  public void setPrivateKeyBytes(byte[] newValue,int offset,int count)
  {
    try
    {
      engine.getPrivateKey().setBytes(StringUtil.copySlice(newValue,offset,count));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the private key bytes from a string, encoded with the platform charset.
   */
  public void setPrivateKeyBytes(String newValue)
  {
    try
    {
      // This also encodes with the platform default charset, and a null string fails before the
      // engine call.
      engine.getPrivateKey().setBytes(newValue.getBytes());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the name of the private key.
   */
  public String getPrivateKeyName()
  {
    return engine.getPrivateKey().getName();
  }
  public void setPrivateKeyName(String newValue)
  {
    try
    {
      engine.getPrivateKey().setName(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the store type of the private key.
   */
  public int getPrivateKeyType()
  {
    return engine.getPrivateKey().getStoreType();
  }
  /**
   * Maps the store type code to its name. Codes 0 to 22 are contiguous, AUTO is 99 (0x63), and
   * anything else is rejected.
   */
  public String getPrivateKeyTypeName()
  {
    try
    {
    int tmpValue=getPrivateKeyType();
    switch(tmpValue)
    {
      case 0x00000000: return "USER";
      case 0x00000001: return "MACHINE";
      case 0x00000002: return "PFXFILE";
      case 0x00000003: return "PFXBLOB";
      case 0x00000004: return "JKSFILE";
      case 0x00000005: return "JKSBLOB";
      case 0x00000006: return "PEMKEY_FILE";
      case 0x00000007: return "PEMKEY_BLOB";
      case 0x00000008: return "PUBLIC_KEY_FILE";
      case 0x00000009: return "PUBLIC_KEY_BLOB";
      case 0x0000000A: return "SSHPUBLIC_KEY_BLOB";
      case 0x0000000B: return "P7BFILE";
      case 0x0000000C: return "P7BBLOB";
      case 0x0000000D: return "SSHPUBLIC_KEY_FILE";
      case 0x0000000E: return "PPKFILE";
      case 0x0000000F: return "PPKBLOB";
      case 0x00000010: return "XMLFILE";
      case 0x00000011: return "XMLBLOB";
      case 0x00000012: return "JWKFILE";
      case 0x00000013: return "JWKBLOB";
      case 0x00000014: return "SECURITY_KEY";
      case 0x00000015: return "BCFKSFILE";
      case 0x00000016: return "BCFKSBLOB";
      // 0x63 equals 99, the value setPrivateKeyTypeName uses for AUTO.
      case 0x00000063: return "AUTO";
      default: throw new EngineException("The Enum value '"+tmpValue+"' is invalid.");
    }
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setPrivateKeyType(int newValue)
  {
    try
    {
      engine.getPrivateKey().setStoreType(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setPrivateKeyTypeName(String newValue)
  {
    try
    {
      // The null check must precede the case-insensitive comparisons.
      if(newValue==null) throw new EngineException("The Enum string value can't be null.");
      // For example, "pemkey_file" sets type 6. The names and codes must stay in step with
      // getPrivateKeyTypeName.
      if(newValue.equalsIgnoreCase("USER")) setPrivateKeyType(0);
      else if(newValue.equalsIgnoreCase("MACHINE")) setPrivateKeyType(1);
      else if(newValue.equalsIgnoreCase("PFXFILE")) setPrivateKeyType(2);
      else if(newValue.equalsIgnoreCase("PFXBLOB")) setPrivateKeyType(3);
      else if(newValue.equalsIgnoreCase("JKSFILE")) setPrivateKeyType(4);
      else if(newValue.equalsIgnoreCase("JKSBLOB")) setPrivateKeyType(5);
      else if(newValue.equalsIgnoreCase("PEMKEY_FILE")) setPrivateKeyType(6);
      else if(newValue.equalsIgnoreCase("PEMKEY_BLOB")) setPrivateKeyType(7);
      else if(newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) setPrivateKeyType(8);
      else if(newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setPrivateKeyType(9);
      else if(newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setPrivateKeyType(10);
      else if(newValue.equalsIgnoreCase("P7BFILE")) setPrivateKeyType(11);
      else if(newValue.equalsIgnoreCase("P7BBLOB")) setPrivateKeyType(12);
      else if(newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setPrivateKeyType(13);
      else if(newValue.equalsIgnoreCase("PPKFILE")) setPrivateKeyType(14);
      else if(newValue.equalsIgnoreCase("PPKBLOB")) setPrivateKeyType(15);
      else if(newValue.equalsIgnoreCase("XMLFILE")) setPrivateKeyType(16);
      else if(newValue.equalsIgnoreCase("XMLBLOB")) setPrivateKeyType(17);
      else if(newValue.equalsIgnoreCase("JWKFILE")) setPrivateKeyType(18);
      else if(newValue.equalsIgnoreCase("JWKBLOB")) setPrivateKeyType(19);
      else if(newValue.equalsIgnoreCase("SECURITY_KEY")) setPrivateKeyType(20);
      else if(newValue.equalsIgnoreCase("BCFKSFILE")) setPrivateKeyType(21);
      else if(newValue.equalsIgnoreCase("BCFKSBLOB")) setPrivateKeyType(22);
      else if(newValue.equalsIgnoreCase("AUTO")) setPrivateKeyType(99);
      else throw new EngineException("The Enum string value '"+newValue+"' is invalid.");
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the chain of the private key.
   */
  public String getPrivateKeyChain()
  {
    return engine.getPrivateKey().getChainText();
  }

  /**
   *  Sets the identifier of the private key.
   */
  public void setPrivateKeyIdentifier(String newValue)
  {
    try
    {
      engine.getPrivateKey().setIdentifier(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the extensions of the private key.
   */
  public String getPrivateKeyExtensions()
  {
    return engine.getPrivateKey().getExtensions();
  }

  /**
   *  Gets the usages of the private key.
   */
  public String getPrivateKeyUsages()
  {
    return engine.getPrivateKey().getUsages();
  }

  /**
   *  Gets the notes of the private key.
   */
  public String getPrivateKeyNotes()
  {
    return engine.getPrivateKey().getNote();
  }

  /**
   *  Gets the flags of the private key as text.
   */
  public String getPrivateKeyFlags()
  {
    return engine.getPrivateKey().getFlagsText();
  }

  /**
   *  Gets the chain names of the private key.
   */
  public String getPrivateKeyChainNames()
  {
    return engine.getPrivateKey().getChainNames();
  }

  /**
   *  Sets the version of the private key.
   */
  public void setPrivateKeyVersion(String newValue)
  {
    try
    {
      engine.getPrivateKey().setVersion(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the flags of the private key.
   */
  public int getPrivateKeyFlagsValue()
  {
    return engine.getPrivateKey().getFlags();
  }

  /**
   *  Sets the flags of the private key.
   */
  public void setPrivateKeyFlags(int newValue)
  {
    try
    {
      engine.getPrivateKey().setFlags(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the identifier of the private key.
   */
  public String getPrivateKeyIdentifier()
  {
    return engine.getPrivateKey().getIdentifier();
  }

  /**
   *  Removes the public key.
   */
  public void clearPublicKey()
  {
    try
    {
      // Passing null removes the public key. The cast selects the CertificateInfo overload.
      engine.setPublicKey((CertificateInfo)null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Replaces the public key with a new empty one.
   */
  public void resetPublicKey()
  {
    try
    {
      engine.setPublicKey(new CertificateInfo());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key from a string.
   *  @param keyValue A String representing the key.
   */
  public void setPublicKey(String keyValue)
  {
    try
    {
      engine.setPublicKey(new CertificateInfo(keyValue));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key from a copy of the given bytes.
   *  @param keyValue An array of bytes representing the key.
   */
  public void setPublicKey(byte[] keyValue)
  {
    try
    {
      // The caller's array is cloned, and a null array is passed on as null.
      engine.setPublicKey(new CertificateInfo(keyValue!=null ? keyValue.clone() : null));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key.
   *  @param keyType The store type of the key (see {@link #getPublicKeyTypeName()}).
   */
  public void setPublicKey(int keyType,String keyValue,String password,String notes)
  {
    try
    {
      engine.setPublicKey(new CertificateInfo(keyType,keyValue,password,notes));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key.
   *  @param keyType The store type of the key (see {@link #getPublicKeyTypeName()}).
   */
  public void setPublicKey(int keyType,String keyValue,String password,String notes,String storeType)
  {
    try
    {
      engine.setPublicKey(new CertificateInfo(keyType,keyValue,password,notes,storeType));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key; the byte array is copied.
   *  @param keyType The store type of the key (see {@link #getPublicKeyTypeName()}).
   */
  public void setPublicKey(int keyType,String keyValue,String password,byte[] keyData)
  {
    try
    {
      engine.setPublicKey(new CertificateInfo(keyType,keyValue,password,keyData!=null ? keyData.clone() : null));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key; the byte array is copied.
   *  @param keyType The store type of the key (see {@link #getPublicKeyTypeName()}).
   */
  public void setPublicKey(int keyType,byte[] keyData,String password,String notes)
  {
    try
    {
      engine.setPublicKey(new CertificateInfo(keyType,keyData!=null ? keyData.clone() : null,password,notes));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key; the byte array is copied.
   *  @param keyType The store type of the key (see {@link #getPublicKeyTypeName()}).
   */
  public void setPublicKey(int keyType,byte[] keyData,String password,String notes,String storeType)
  {
    try
    {
      engine.setPublicKey(new CertificateInfo(keyType,keyData!=null ? keyData.clone() : null,password,notes,storeType));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key; both byte arrays are copied.
   *  @param keyType The store type of the key (see {@link #getPublicKeyTypeName()}).
   */
  public void setPublicKey(int keyType,byte[] keyData,String password,byte[] keyPassword)
  {
    try
    {
      // Both arrays are cloned independently, and either one may be null.
      engine.setPublicKey(new CertificateInfo(keyType,keyData!=null ? keyData.clone() : null,password,keyPassword!=null ? keyPassword.clone() : null));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the data of the public key.
   */
  public String getPublicKeyData()
  {
    return engine.getPublicKey().getEncodedText();
  }

  /**
   *  Gets or sets the data of the public key as bytes.
   */
  public byte[] getPublicKeyDataBytes()
  {
    return engine.getPublicKey().getEncoded();
  }
  public void setPublicKeyDataBytes(byte[] newValue)
  {
    try
    {
      engine.getPublicKey().setEncoded(newValue!=null ? newValue.clone() : null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the data of the public key from a part of the given array.
   */
  public void setPublicKeyDataBytes(byte[] newValue,int offset,int count)
  {
    try
    {
      engine.getPublicKey().setEncoded(StringUtil.copySlice(newValue,offset,count));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the data of the public key from a string, encoded with the platform charset.
   */
  public void setPublicKeyData(String newValue)
  {
    try
    {
      // getBytes uses the platform default charset. A null string throws before the engine is
      // reached.
      engine.getPublicKey().setEncoded(newValue.getBytes());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the password of the public key.
   */
  public String getPublicKeyPassword()
  {
    return engine.getPublicKey().getPassword();
  }

  /**
   *  Gets or sets the store name of the public key.
   */
  public String getPublicKeyStoreName()
  {
    return engine.getPublicKey().getStoreName();
  }
  public void setPublicKeyStoreName(String newValue)
  {
    try
    {
      engine.getPublicKey().setStoreName(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the subject of the public key.
   */
  public String getPublicKeySubject()
  {
    return engine.getPublicKey().getSubject();
  }

  /**
   *  Gets the issuer of the public key.
   */
  public String getPublicKeyIssuer()
  {
    return engine.getPublicKey().getIssuer();
  }

  /**
   *  Gets or sets the alias of the public key.
   */
  public String getPublicKeyAlias()
  {
    return engine.getPublicKey().getAlias();
  }
  public void setPublicKeyAlias(String newValue)
  {
    try
    {
      engine.getPublicKey().setAlias(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the serial number of the public key.
   */
  public String getPublicKeySerialNumber()
  {
    return engine.getPublicKey().getSerialNumber();
  }

  /**
   *  Is the public key present?
   */
  public boolean isPublicKeyPresent()
  {
    return !engine.getPublicKey().isEmpty();
  }

  /**
   *  Gets the thumbprint of the public key.
   */
  public String getPublicKeyThumbprint()
  {
    return engine.getPublicKey().getThumbprint();
  }

  /**
   *  Gets the fingerprint of the public key.
   */
  public String getPublicKeyFingerprint()
  {
    return engine.getPublicKey().getFingerprint();
  }

  /**
   *  Gets or sets the algorithm of the public key.
   */
  public String getPublicKeyAlgorithm()
  {
    return engine.getPublicKey().getAlgorithm();
  }
  public void setPublicKeyAlgorithm(String newValue)
  {
    try
    {
      engine.getPublicKey().setAlgorithm(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the length of the public key.
   */
  public int getPublicKeyLength()
  {
    return engine.getPublicKey().getLength();
  }

  /**
   *  Gets the format of the public key.
   */
  public String getPublicKeyFormat()
  {
    return engine.getPublicKey().getFormat();
  }

  /**
   *  Gets the usage of the public key.
   */
  public String getPublicKeyUsage()
  {
    return engine.getPublicKey().getUsage();
  }

  /**
   *  Gets or sets the public key as bytes.
   */
  public byte[] getPublicKeyBytes()
  {
    return engine.getPublicKey().getBytes();
  }
  public void setPublicKeyBytes(byte[] newValue)
  {
    try
    {
      engine.getPublicKey().setBytes(newValue!=null ? newValue.clone() : null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key bytes from a part of the given array.
   */
  public void setPublicKeyBytes(byte[] newValue,int offset,int count)
  {
    try
    {
      engine.getPublicKey().setBytes(StringUtil.copySlice(newValue,offset,count));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the public key bytes from a string, encoded with the platform charset.
   */
  public void setPublicKeyBytes(String newValue)
  {
    try
    {
      engine.getPublicKey().setBytes(newValue.getBytes());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the name of the public key.
   */
  public String getPublicKeyName()
  {
    return engine.getPublicKey().getName();
  }
  public void setPublicKeyName(String newValue)
  {
    try
    {
      engine.getPublicKey().setName(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the store type of the public key.
   */
  public int getPublicKeyType()
  {
    return engine.getPublicKey().getStoreType();
  }
  /**
   * Uses the same code table as the private key type. AUTO is 99 and unknown codes are rejected.
   */
  public String getPublicKeyTypeName()
  {
    try
    {
    int tmpValue=getPublicKeyType();
    switch(tmpValue)
    {
      case 0x00000000: return "USER";
      case 0x00000001: return "MACHINE";
      case 0x00000002: return "PFXFILE";
      case 0x00000003: return "PFXBLOB";
      case 0x00000004: return "JKSFILE";
      case 0x00000005: return "JKSBLOB";
      case 0x00000006: return "PEMKEY_FILE";
      case 0x00000007: return "PEMKEY_BLOB";
      case 0x00000008: return "PUBLIC_KEY_FILE";
      case 0x00000009: return "PUBLIC_KEY_BLOB";
      case 0x0000000A: return "SSHPUBLIC_KEY_BLOB";
      case 0x0000000B: return "P7BFILE";
      case 0x0000000C: return "P7BBLOB";
      case 0x0000000D: return "SSHPUBLIC_KEY_FILE";
      case 0x0000000E: return "PPKFILE";
      case 0x0000000F: return "PPKBLOB";
      case 0x00000010: return "XMLFILE";
      case 0x00000011: return "XMLBLOB";
      case 0x00000012: return "JWKFILE";
      case 0x00000013: return "JWKBLOB";
      case 0x00000014: return "SECURITY_KEY";
      case 0x00000015: return "BCFKSFILE";
      case 0x00000016: return "BCFKSBLOB";
      case 0x00000063: return "AUTO";
      default: throw new EngineException("The Enum value '"+tmpValue+"' is invalid.");
    }
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setPublicKeyType(int newValue)
  {
    try
    {
      engine.getPublicKey().setStoreType(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setPublicKeyTypeName(String newValue)
  {
    try
    {
      // The null check must precede the case-insensitive comparisons.
      if(newValue==null) throw new EngineException("The Enum string value can't be null.");
      // The names and codes must match getPublicKeyTypeName, for example "AUTO" sets 99.
      if(newValue.equalsIgnoreCase("USER")) setPublicKeyType(0);
      else if(newValue.equalsIgnoreCase("MACHINE")) setPublicKeyType(1);
      else if(newValue.equalsIgnoreCase("PFXFILE")) setPublicKeyType(2);
      else if(newValue.equalsIgnoreCase("PFXBLOB")) setPublicKeyType(3);
      else if(newValue.equalsIgnoreCase("JKSFILE")) setPublicKeyType(4);
      else if(newValue.equalsIgnoreCase("JKSBLOB")) setPublicKeyType(5);
      else if(newValue.equalsIgnoreCase("PEMKEY_FILE")) setPublicKeyType(6);
      else if(newValue.equalsIgnoreCase("PEMKEY_BLOB")) setPublicKeyType(7);
      else if(newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) setPublicKeyType(8);
      else if(newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setPublicKeyType(9);
      else if(newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setPublicKeyType(10);
      else if(newValue.equalsIgnoreCase("P7BFILE")) setPublicKeyType(11);
      else if(newValue.equalsIgnoreCase("P7BBLOB")) setPublicKeyType(12);
      else if(newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setPublicKeyType(13);
      else if(newValue.equalsIgnoreCase("PPKFILE")) setPublicKeyType(14);
      else if(newValue.equalsIgnoreCase("PPKBLOB")) setPublicKeyType(15);
      else if(newValue.equalsIgnoreCase("XMLFILE")) setPublicKeyType(16);
      else if(newValue.equalsIgnoreCase("XMLBLOB")) setPublicKeyType(17);
      else if(newValue.equalsIgnoreCase("JWKFILE")) setPublicKeyType(18);
      else if(newValue.equalsIgnoreCase("JWKBLOB")) setPublicKeyType(19);
      else if(newValue.equalsIgnoreCase("SECURITY_KEY")) setPublicKeyType(20);
      else if(newValue.equalsIgnoreCase("BCFKSFILE")) setPublicKeyType(21);
      else if(newValue.equalsIgnoreCase("BCFKSBLOB")) setPublicKeyType(22);
      else if(newValue.equalsIgnoreCase("AUTO")) setPublicKeyType(99);
      else throw new EngineException("The Enum string value '"+newValue+"' is invalid.");
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the chain of the public key.
   */
  public String getPublicKeyChain()
  {
    return engine.getPublicKey().getChainText();
  }

  /**
   *  Sets the identifier of the public key.
   */
  public void setPublicKeyIdentifier(String newValue)
  {
    try
    {
      engine.getPublicKey().setIdentifier(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the extensions of the public key.
   */
  public String getPublicKeyExtensions()
  {
    return engine.getPublicKey().getExtensions();
  }

  /**
   *  Gets the usages of the public key.
   */
  public String getPublicKeyUsages()
  {
    return engine.getPublicKey().getUsages();
  }

  /**
   *  Gets the notes of the public key.
   */
  public String getPublicKeyNotes()
  {
    return engine.getPublicKey().getNote();
  }

  /**
   *  Gets the flags of the public key as text.
   */
  public String getPublicKeyFlags()
  {
    return engine.getPublicKey().getFlagsText();
  }

  /**
   *  Gets the chain names of the public key.
   */
  public String getPublicKeyChainNames()
  {
    return engine.getPublicKey().getChainNames();
  }

  /**
   *  Sets the version of the public key.
   */
  public void setPublicKeyVersion(String newValue)
  {
    try
    {
      engine.getPublicKey().setVersion(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the flags of the public key.
   */
  public int getPublicKeyFlagsValue()
  {
    return engine.getPublicKey().getFlags();
  }

  /**
   *  Sets the flags of the public key.
   */
  public void setPublicKeyFlags(int newValue)
  {
    try
    {
      engine.getPublicKey().setFlags(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the identifier of the public key.
   */
  public String getPublicKeyIdentifier()
  {
    return engine.getPublicKey().getIdentifier();
  }

  /**
   *  Gets or sets if compression is enabled: MQTT has no compression, so this is the CleanSession flag.
   */
  public boolean isCompressionEnabled()
  {
    return engine.isCleanSession();
  }
  public void setCompressionEnabled(boolean newValue)
  {
    try
    {
      engine.setCleanSession(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the data of the certificate.
   */
  public String getCertificateData()
  {
    return engine.getCertificate().getEncodedText();
  }

  /**
   *  Gets or sets the data of the certificate as bytes.
   */
  public byte[] getCertificateDataBytes()
  {
    return engine.getCertificate().getEncoded();
  }
  public void setCertificateDataBytes(byte[] newValue)
  {
    try
    {
      // The clone keeps later changes to the caller's array out of the certificate. Null passes
      // through.
      engine.getCertificate().setEncoded(newValue!=null ? newValue.clone() : null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the data of the certificate from a part of the given array.
   */
  public void setCertificateDataBytes(byte[] newValue,int offset,int count)
  {
    try
    {
      engine.getCertificate().setEncoded(StringUtil.copySlice(newValue,offset,count));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the data of the certificate from a string, encoded with the platform charset.
   */
  public void setCertificateData(String newValue)
  {
    try
    {
      // getBytes uses the platform default charset. A null string throws NullPointerException.
      engine.getCertificate().setEncoded(newValue.getBytes());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the password of the certificate.
   */
  public String getCertificatePassword()
  {
    return engine.getCertificate().getPassword();
  }

  /**
   *  Gets or sets the store name of the certificate.
   */
  public String getCertificateStoreName()
  {
    return engine.getCertificate().getStoreName();
  }
  public void setCertificateStoreName(String newValue)
  {
    try
    {
      engine.getCertificate().setStoreName(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the subject of the certificate.
   */
  public String getCertificateSubject()
  {
    return engine.getCertificate().getSubject();
  }

  /**
   *  Gets the issuer of the certificate.
   */
  public String getCertificateIssuer()
  {
    return engine.getCertificate().getIssuer();
  }

  /**
   *  Gets or sets the alias of the certificate.
   */
  public String getCertificateAlias()
  {
    return engine.getCertificate().getAlias();
  }
  public void setCertificateAlias(String newValue)
  {
    try
    {
      engine.getCertificate().setAlias(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the serial number of the certificate.
   */
  public String getCertificateSerialNumber()
  {
    return engine.getCertificate().getSerialNumber();
  }

  /**
   *  Is the certificate present?
   */
  public boolean isCertificatePresent()
  {
    return !engine.getCertificate().isEmpty();
  }

  /**
   *  Gets the thumbprint of the certificate.
   */
  public String getCertificateThumbprint()
  {
    return engine.getCertificate().getThumbprint();
  }

  /**
   *  Gets the fingerprint of the certificate.
   */
  public String getCertificateFingerprint()
  {
    return engine.getCertificate().getFingerprint();
  }

  /**
   *  Gets or sets the algorithm of the certificate.
   */
  public String getCertificateAlgorithm()
  {
    return engine.getCertificate().getAlgorithm();
  }
  public void setCertificateAlgorithm(String newValue)
  {
    try
    {
      engine.getCertificate().setAlgorithm(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the length of the certificate.
   */
  public int getCertificateLength()
  {
    return engine.getCertificate().getLength();
  }

  /**
   *  Gets the format of the certificate.
   */
  public String getCertificateFormat()
  {
    return engine.getCertificate().getFormat();
  }

  /**
   *  Gets the usage of the certificate.
   */
  public String getCertificateUsage()
  {
    return engine.getCertificate().getUsage();
  }

  /**
   *  Gets or sets the certificate as bytes.
   */
  public byte[] getCertificateBytes()
  {
    return engine.getCertificate().getBytes();
  }
  public void setCertificateBytes(byte[] newValue)
  {
    try
    {
      engine.getCertificate().setBytes(newValue!=null ? newValue.clone() : null);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the certificate bytes from a part of the given array.
   */
  public void setCertificateBytes(byte[] newValue,int offset,int count)
  {
    try
    {
      engine.getCertificate().setBytes(StringUtil.copySlice(newValue,offset,count));
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the certificate bytes from a string, encoded with the platform charset.
   */
  public void setCertificateBytes(String newValue)
  {
    try
    {
      engine.getCertificate().setBytes(newValue.getBytes());
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the name of the certificate.
   */
  public String getCertificateName()
  {
    return engine.getCertificate().getName();
  }
  public void setCertificateName(String newValue)
  {
    try
    {
      engine.getCertificate().setName(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the store type of the certificate.
   */
  public int getCertificateType()
  {
    return engine.getCertificate().getStoreType();
  }
  /**
   * Uses the same store type table as the keys. AUTO is 99 and unknown codes raise a wrapped
   * EngineException.
   */
  public String getCertificateTypeName()
  {
    try
    {
    int tmpValue=getCertificateType();
    switch(tmpValue)
    {
      case 0x00000000: return "USER";
      case 0x00000001: return "MACHINE";
      case 0x00000002: return "PFXFILE";
      case 0x00000003: return "PFXBLOB";
      case 0x00000004: return "JKSFILE";
      case 0x00000005: return "JKSBLOB";
      case 0x00000006: return "PEMKEY_FILE";
      case 0x00000007: return "PEMKEY_BLOB";
      case 0x00000008: return "PUBLIC_KEY_FILE";
      case 0x00000009: return "PUBLIC_KEY_BLOB";
      case 0x0000000A: return "SSHPUBLIC_KEY_BLOB";
      case 0x0000000B: return "P7BFILE";
      case 0x0000000C: return "P7BBLOB";
      case 0x0000000D: return "SSHPUBLIC_KEY_FILE";
      case 0x0000000E: return "PPKFILE";
      case 0x0000000F: return "PPKBLOB";
      case 0x00000010: return "XMLFILE";
      case 0x00000011: return "XMLBLOB";
      case 0x00000012: return "JWKFILE";
      case 0x00000013: return "JWKBLOB";
      case 0x00000014: return "SECURITY_KEY";
      case 0x00000015: return "BCFKSFILE";
      case 0x00000016: return "BCFKSBLOB";
      case 0x00000063: return "AUTO";
      default: throw new EngineException("The Enum value '"+tmpValue+"' is invalid.");
    }
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setCertificateType(int newValue)
  {
    try
    {
      engine.getCertificate().setStoreType(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setCertificateTypeName(String newValue)
  {
    try
    {
      // The null check must precede the case-insensitive comparisons.
      if(newValue==null) throw new EngineException("The Enum string value can't be null.");
      // For example, "jksblob" sets type 5. The names and codes must match getCertificateTypeName.
      if(newValue.equalsIgnoreCase("USER")) setCertificateType(0);
      else if(newValue.equalsIgnoreCase("MACHINE")) setCertificateType(1);
      else if(newValue.equalsIgnoreCase("PFXFILE")) setCertificateType(2);
      else if(newValue.equalsIgnoreCase("PFXBLOB")) setCertificateType(3);
      else if(newValue.equalsIgnoreCase("JKSFILE")) setCertificateType(4);
      else if(newValue.equalsIgnoreCase("JKSBLOB")) setCertificateType(5);
      else if(newValue.equalsIgnoreCase("PEMKEY_FILE")) setCertificateType(6);
      else if(newValue.equalsIgnoreCase("PEMKEY_BLOB")) setCertificateType(7);
      else if(newValue.equalsIgnoreCase("PUBLIC_KEY_FILE")) setCertificateType(8);
      else if(newValue.equalsIgnoreCase("PUBLIC_KEY_BLOB")) setCertificateType(9);
      else if(newValue.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) setCertificateType(10);
      else if(newValue.equalsIgnoreCase("P7BFILE")) setCertificateType(11);
      else if(newValue.equalsIgnoreCase("P7BBLOB")) setCertificateType(12);
      else if(newValue.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) setCertificateType(13);
      else if(newValue.equalsIgnoreCase("PPKFILE")) setCertificateType(14);
      else if(newValue.equalsIgnoreCase("PPKBLOB")) setCertificateType(15);
      else if(newValue.equalsIgnoreCase("XMLFILE")) setCertificateType(16);
      else if(newValue.equalsIgnoreCase("XMLBLOB")) setCertificateType(17);
      else if(newValue.equalsIgnoreCase("JWKFILE")) setCertificateType(18);
      else if(newValue.equalsIgnoreCase("JWKBLOB")) setCertificateType(19);
      else if(newValue.equalsIgnoreCase("SECURITY_KEY")) setCertificateType(20);
      else if(newValue.equalsIgnoreCase("BCFKSFILE")) setCertificateType(21);
      else if(newValue.equalsIgnoreCase("BCFKSBLOB")) setCertificateType(22);
      else if(newValue.equalsIgnoreCase("AUTO")) setCertificateType(99);
      else throw new EngineException("The Enum string value '"+newValue+"' is invalid.");
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the chain of the certificate.
   */
  public String getCertificateChain()
  {
    return engine.getCertificate().getChainText();
  }

  /**
   *  Sets the identifier of the certificate.
   */
  public void setCertificateIdentifier(String newValue)
  {
    try
    {
      engine.getCertificate().setIdentifier(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the extensions of the certificate.
   */
  public String getCertificateExtensions()
  {
    return engine.getCertificate().getExtensions();
  }

  /**
   *  Gets the usages of the certificate.
   */
  public String getCertificateUsages()
  {
    return engine.getCertificate().getUsages();
  }

  /**
   *  Gets the policies of the certificate.
   */
  public String getCertificatePolicies()
  {
    return engine.getCertificate().getNote();
  }

  /**
   *  Gets the flags of the certificate as text.
   */
  public String getCertificateFlags()
  {
    return engine.getCertificate().getFlagsText();
  }

  /**
   *  Gets the notes of the certificate.
   */
  public String getCertificateNotes()
  {
    return engine.getCertificate().getChainNames();
  }

  /**
   *  Sets the version of the certificate.
   */
  public void setCertificateVersion(String newValue)
  {
    try
    {
      engine.getCertificate().setVersion(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the flags of the certificate.
   */
  public int getCertificateFlagsValue()
  {
    return engine.getCertificate().getFlags();
  }

  /**
   *  Sets the flags of the certificate.
   */
  public void setCertificateFlags(int newValue)
  {
    try
    {
      engine.getCertificate().setFlags(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the identifier of the certificate.
   */
  public String getCertificateIdentifier()
  {
    return engine.getCertificate().getIdentifier();
  }

  /**
   *  Gets or sets the buffer size: the getter reads the socket buffer size, the setter sets the keep-alive interval.
   */
  public int getBufferSize()
  {
    return engine.getBufferSize();
  }
  public void setBufferSize(int newValue)
  {
    try
    {
      engine.setKeepAliveInterval(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the log file: the file the session state is saved to (SessionStateFile).
   */
  public String getLogFile()
  {
    return engine.getLogFile();
  }
  public void setLogFile(String newValue)
  {
    try
    {
      engine.setLogFile(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets the protocol version code (0 = V3, 1 = V5).
   */
  public int getProtocolVersionCode()
  {
    // This returns the raw code. getProtocolVersion turns it into a name.
    return engine.getVersionIndex();
  }

  /**
   *  Gets the protocol version name.
   */
  public String getProtocolVersion()
  {
    try
    {
    // Only 0 and 1 have names. Any other code makes this getter throw a ClientException.
    int tmpValue=getProtocolVersionCode();
    switch(tmpValue)
    {
      case 0x00000000: return "V3";
      case 0x00000001: return "V5";
      default: throw new EngineException("The Enum value '"+tmpValue+"' is invalid.");
    }
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }
  public void setProtocolVersionCode(int newValue)
  {
    try
    {
      engine.setVersionIndex(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the protocol version by name ("V3" or "V5").
   */
  public void setProtocolVersion(String newValue)
  {
    try
    {
      // The null check must precede equalsIgnoreCase.
      if(newValue==null) throw new EngineException("The Enum string value can't be null.");
      // Matching ignores case, so "v5" sets code 1.
      if(newValue.equalsIgnoreCase("V3")) setProtocolVersionCode(0);
      else if(newValue.equalsIgnoreCase("V5")) setProtocolVersionCode(1);
      else throw new EngineException("The Enum string value '"+newValue+"' is invalid.");
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the client ID.
   */
  public String getClientId()
  {
    return engine.getClientId();
  }
  public void setClientId(String newValue)
  {
    try
    {
      engine.setClientId(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets or sets the authentication method.
   */
  public String getAuthMethod()
  {
    return engine.getAuthMethod();
  }
  public void setAuthMethod(String newValue)
  {
    try
    {
      engine.setAuthMethod(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Gets a setting value from the engine.
   *  @param key The setting to query.
   *  @return The setting's value.
   */
  public String getSetting(String key)
  {
    try
    {
      return engine.config(key);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Assigns an integer value to a setting.
   *  @param key The setting to configure.
   *  @param value The value to assign to the setting.
   */
  public void setSettingInt(String key,int value)
  {
    try
    {
      // The int value is passed to the engine as is, with no range check here.
      engine.config(key+"="+value);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Connects to the server.
   */
  public void connect()
  {
    try
    {
      engine.connect();
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Disconnects from the server.
   */
  public void disconnect()
  {
    try
    {
      engine.setNetworkConnected(false);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Flushes the engine: processes the pending network events, writing queued packets.
   */
  public void flush()
  {
    try
    {
      engine.doEvents();
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sends a message with binary content.
   */
  public void sendMessage(String topic,int qos,byte[] data)
  {
    try
    {
      engine.publish(topic,qos,data);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sends a message with text content.
   */
  public void sendMessage(String topic,int qos,String data)
  {
    try
    {
      engine.publish(topic,qos,data);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Authenticates the client: connects again, sending the credentials in CONNECT.
   */
  public void authenticate()
  {
    try
    {
      engine.authenticate();
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sends a command: unsubscribes from the given topics.
   */
  public void sendCommand(String data)
  {
    try
    {
      engine.unsubscribe(data);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Returns the status reported by the engine: the saved session state.
   */
  public String getStatus()
  {
    try
    {
      return engine.saveSession();
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sends a command: subscribes to the given topics with the QoS.
   *  @param cmd The command to send.
   *  @param qos The QoS level to use.
   */
  public void sendCommand(String cmd,int qos)
  {
    try
    {
      engine.subscribe(cmd,qos);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Sets the server address value: the address of the broker.
   *  @param newValue The new value.
   */
  public void setServerAddressValue(String newValue)
  {
    try
    {
      engine.setServerAddress(newValue);
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /**
   *  Closes the engine, if one was created.
   */
  public void close()
  {
    try
    {
      // The null guard lets close be called on a client whose engine was never created.
      if(engine!=null) engine.close();
    }
    catch(EngineException e)
    {
      throw new ClientException(e);
    }
  }

  /*
   !   !   !   E V E N T   M E T H O D S
   */

  /*
   *  The engine reports its events through the methods below; each one is forwarded to the
   *  event listener, if one is set.
   */

  @Override
  public void onMessage(int recipientID,String messageID)
  {
    // Every event is dropped silently while no listener is set.
    if(eventListener!=null) eventListener.onMessage(recipientID,messageID);
  }

  @Override
  public void onRecord(String dir,int cmd,String data)
  {
    if(eventListener!=null) eventListener.onRecord(dir,cmd,data);
  }

  @Override
  public void onStatus(int connected,String msg)
  {
    if(eventListener!=null) eventListener.onStatus(connected,msg);
  }

  @Override
  public void onNotice(int noticeData,String comment)
  {
    if(eventListener!=null) eventListener.onNotice(noticeData,comment);
  }

  @Override
  public void onDetail(int msgID,String recipient,String comment)
  {
    if(eventListener!=null) eventListener.onDetail(msgID,recipient,comment);
  }

  @Override
  public void onPosition(int maximum,int position,int minimum,int e)
  {
    if(eventListener!=null) eventListener.onPosition(maximum,position,minimum,e);
  }

  @Override
  public void onPacket(int packetType,String sender,int ID,byte[] data,boolean binary,boolean encrypted)
  {
    // The data array is handed to the listener without a copy, unlike the key setters above.
    if(eventListener!=null) eventListener.onPacket(packetType,sender,ID,data,binary,encrypted);
  }

  @Override
  public void onPacketChunk(int packetType,String recipient,int ID,byte[] data,boolean binary,boolean encrypted)
  {
    if(eventListener!=null) eventListener.onPacketChunk(packetType,recipient,ID,data,binary,encrypted);
  }

  @Override
  public void onFlush()
  {
    if(eventListener!=null) eventListener.onFlush();
  }

  /**
   * The cancel array is passed by reference, so values the listener stores in it are visible to
   * the engine after this returns.
   */
  @Override
  public void onCertificate(byte[] binaryKey,String subject,String serial,String users,boolean[] cancel)
  {
    if(eventListener!=null) eventListener.onCertificate(binaryKey,subject,serial,users,cancel);
  }

  @Override
  public void onStatus(String description)
  {
    if(eventListener!=null) eventListener.onStatus(description);
  }

  @Override
  public void onRange(String max,int position,int min)
  {
    if(eventListener!=null) eventListener.onRange(max,position,min);
  }

  @Override
  public void onCount(String count,int message)
  {
    if(eventListener!=null) eventListener.onCount(count,message);
  }

}
