package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements callback-based remote port forwarding over SSH. By handing over
 * incoming channel requests to application, application can decide whether or not
 * to allow the connection.  Furthermore, the
 * connection is serviced by non-blocking sockets. This allows multiple ports to be forwarded
 * by a single thread, without the need to set up one thread per connection.
 */
public class RemoteForwardManager extends SshSession
{
  private DataWriter eventListener = null;             // receives the events
  private int boundPort = 0;                 // use this port for binding
  private Vector activeChannels = new Vector();       // port forwarding connections
  private String forwardingHost = "";            // they connect to this host
  private int forwardingPort = 0;                // on this port

  /**
   * Use this method to set forwarding host
   * @param newForwardingHost host to which the incoming connections will be forwarded
   */
  public void setForwardingHost(String newForwardingHost)
  {
    forwardingHost = newForwardingHost;
  }

  /**
   * Use this method to get forwarding host
   * @return the forwarding host, ie: hostname or IP
   */
  public String getForwardingHost()
  {
    return(forwardingHost);
  }

  /**
   * Use this method to set forwarding port
   * @param newForwardingPort port number to which the incoming connections will be forwarded
   */
  public void setForwardingPort(int newForwardingPort)
  {
    forwardingPort = newForwardingPort;
  }

  /**
   * Use this method to get forwarding port
   * @return the forwarding port
   */
  public int getForwardingPort()
  {
    return(forwardingPort);
  }

  public RemoteForwardManager(Object eventListener, Object tlsSocket)
  {
    super(eventListener, tlsSocket);
    if (eventListener instanceof DataWriter)
      this.eventListener = (DataWriter)eventListener;
    resetState();
  }

  /**
   * Resets SSH port forwarding state.
   */
  private void resetState()
  {
    boundPort = 0;
    forwardingHost = "";
    activeChannels = new Vector();
    forwardingPort = 0;
    // 256 KiB, matching the field default.
    connectionBufferSize = 256*1024;
    connectionTimeout = 60;
    reaping = false;
    forwardHosts = new Hashtable();
    remotePorts = new Hashtable();
    bindAddresses = new Hashtable();
    zombieMode = 0;
    // resetState runs from the constructor too, so these limits apply to each new or reused
    // session.
    setMaxChannels(1);
    localHost = "";
    setIdleTimeout(30);
  }

  /**
   * Resets internal state of the object. This method should be called if you wish to reuse this class
   * for another session.
   */
  @Override
  public void reset()
  {
    super.reset();
    resetState();
  }

  /**
   * Use this method to set a different class/object that will handle events
   * @param handler the new handler
   */
  @Override
  public void setHandler(Object handler)
  {
    if (handler instanceof DataWriter)
      eventListener = (DataWriter)handler;
    super.setHandler(handler);
  }

  @Override
  protected String handleAttribute(AttributeParser attribute)
  {
    if (attribute.matchesName("ForwardedPort") && attribute.isValueless())
    {
      return("" + boundPort);
    }
    else if (attribute.matchesName("ForwardingHost"))
    {
      // target forwarding host on neighboring interface.
      if (attribute.isValueless())
        return(getForwardingHost());
      else
        setForwardingHost(attribute.getRawValue());
    }
    else if (attribute.matchesName("ForwardingPort"))
    {
      // target forwarding port on the neighboring interface.
      if (attribute.isValueless())
        return("" + getForwardingPort());
      else
        setForwardingPort(attribute.getIntegerValue());
    }
    else if (attribute.matchesName("ForwardingConnectionTimeout"))
    {
      // how long do we wait for connect() to finish
      if (attribute.isValueless())
        return("" + connectionTimeout);
      else
        connectionTimeout = attribute.getIntegerValue();
    }
    else if (attribute.matchesName("ForwardingConnectionBufferSize"))
    {
      // forwarding connection buffer size.
      if (attribute.isValueless())
        return("" + getConnectionBufferSize());
      else
        setConnectionBufferSize(attribute.getIntegerValue());
    }
    else if (attribute.matchesName("forwardingLocalHost"))
    {
      // set the local field to this value.
      if (attribute.isValueless())
        return("" + localHost);
      else
        localHost = attribute.getRawValue();
    }
    else if (attribute.matchesName("zombieTrigger"))
    {
      // affect the behavior when failed to establish tcpip-forward
      if (attribute.isValueless())
        return("" + zombieMode);
      else
        zombieMode = attribute.getIntegerValue();
    }
    else if (attribute.matchesName("MaxChannelTransferRate"))
    {
      // Returns nothing when no forwarding session matches the channel; both read and write then
      // yield an empty string.
      CallbackSession channel = findChannel(resolveChannel(attribute.getBracketContent()));
      if (channel != null)
      {
        if (attribute.isValueless())
          return "" + channel.getTransferRate();
        else
          channel.setTransferRate(attribute.getLongValue());
      }
    }
    else
      return(super.handleAttribute(attribute));

    return "";
  }

  public void startRemoteForward(String localAddress, int localPort, String forwardingHost, int forwardingPort)
  {
    // Mode 2 allows a single zombie-cleanup retry after a 1098 failure; any later failure is
    // thrown.
    boolean zombieTriggered = zombieMode == 2;
    while (true)
    {
      try
      {
        sendForwardRequest(localAddress, localPort, forwardingHost, forwardingPort);
        return;
      }
      catch (SqlException se)
      {
        if (zombieTriggered && se.getErrorCode() == 1098)
        {
          closeZombieSessions(localPort);
          zombieTriggered = false;
        }
        else
          throw se;
      }
    }
  }

  private void sendForwardRequest(String localAddress, int localPort, String forwardingHost, int forwardingPort)
  {
    // check if localPort is already in use.
    if (CoreUtils.mapGet(forwardHosts, localPort) != null && CoreUtils.mapGet(forwardHosts, localPort) instanceof String)
      throw new SqlException(1098, "The forwarding port already exists.");

    this.forwardingHost = forwardingHost;
    this.forwardingPort = forwardingPort;
    this.boundPort = localPort;

    // Global request: name, want-reply flag, bind address, port.
    PacketBuffer msg = newPacket((byte) 80);  // SSH_MSG_GLOBAL_REQUEST
    msg.writeLengthPrefixedString("tcpip-forward");
    msg.writeBoolean(true);
    msg.writeLengthPrefixedString(localAddress);
    msg.writeInt(localPort);

    // 81: SSH_MSG_REQUEST_SUCCESS, 82: SSH_MSG_REQUEST_FAILURE
    PacketBuffer response = sendRequest(msg,
                                        new byte[] {81, 82} );

    if (readResponseType(response) == 81)
    {
      // store actual ephimeral port
      if (localPort == 0)
        boundPort = response.readInt4();

      // The maps are keyed by bound port; handleOpenRequest uses them to find where incoming
      // connections should go.
      CoreUtils.mapPut(forwardHosts, boundPort, forwardingHost);
      CoreUtils.mapPut(remotePorts, boundPort, forwardingPort);
      CoreUtils.mapPut(bindAddresses, boundPort, localAddress);
      onEvent("TunnelConnected",
          0,
          "SSH Reverse Tunnel on port " + boundPort + " established.",
          "" );
    }
    else
      throw new SqlException(1098, "Peer rejected tcpip-forward request.");
  }

  public void cancelRemoteForward(String localAddress, int port)
  {
    PacketBuffer msg = newPacket((byte) 80);  // SSH_MSG_GLOBAL_REQUEST
    msg.writeLengthPrefixedString("cancel-tcpip-forward");
    msg.writeBoolean(true);
    msg.writeLengthPrefixedString(localAddress);
    msg.writeInt(port);

    PacketBuffer response = sendRequest(msg,
                                        new byte[] {81, 82} );

    if (readResponseType(response) == 81)
    {
      // Keys are removed with Integer.valueOf, which must match the boxed keys used by mapPut.
      forwardHosts.remove(Integer.valueOf(port));
      remotePorts.remove(Integer.valueOf(port));
      bindAddresses.remove(Integer.valueOf(port));
    }
    else
      throw new SqlException(1098, "Peer rejected cancel-tcpip-forward request.");
  }

  @Override
  protected void handleOpenRequest(PacketBuffer packet)
  {
    // Channel open request: type, sender channel, initial window, max packet.
    String channelType = packet.readLengthPrefixedString();
    int peerId = packet.readInt4();
    long localWindowSize = packet.readInt4();
    int localMaxPacketSize = packet.readInt4();

    SshRtChannel channel = null;

    try
    {
      // An unknown channel type leaves channel null, which leads to a rejection instead of an
      // exception.
      channel = (SshRtChannel)getChannel(channelType);
    }
    catch (SqlException ex)
    {
      onError(ex.getErrorCode(), ex.getMessage());
    }

    try
    {
      boolean[] allow = new boolean[1];
      allow[0] = (channel != null);
      if (channel != null && channelType.equalsIgnoreCase("forwarded-tcpip"))
      {
        // partially initialize the channel object.
        String hostToConnect = packet.readLengthPrefixedString();
        int portToConnect = packet.readInt4();

        String originatorIP = packet.readLengthPrefixedString();
        int originatorPort = packet.readInt4();

        channel.setName(hostToConnect);
        channel.setMode(portToConnect);
        channel.setPath(originatorIP);
        channel.setTimeout(originatorPort);

        // lookup the hostname and port.
        Object targetForwardHost = CoreUtils.mapGet(forwardHosts, portToConnect);
        // With no target recorded for the port, the hostname stays empty and isForwardable later
        // skips relaying for it.
        if (targetForwardHost != null && targetForwardHost.toString().length() > 0)
        {
          channel.setHostname(targetForwardHost.toString());
          channel.setPort(((Integer)CoreUtils.mapGet(remotePorts, portToConnect)).intValue());
        }

        // let the listener decide whether the channel is allowed.
        onForwardRequest(channel.getChannelName(), channelType, hostToConnect, portToConnect, originatorIP, originatorPort, allow);
      }

      if (allow[0])
      {
        channel.setChannelParams(peerId, localWindowSize, localMaxPacketSize);

        packet = newPacket((byte) 91);  // SSH_MSG_CHANNEL_OPEN_CONFIRMATION
        packet.writeInt(channel.getPeerId());
        packet.writeInt(channel.getChannelNumber());
        packet.writeInt(channel.getLocalWindowSize());
        packet.writeInt(channel.getLocalPacketSize());

        // invoke application event handler
        onOpen(channel);
      }
      else
      {
        // reject the connection.
        packet = newPacket((byte) 92);  // SSH_MSG_CHANNEL_OPEN_FAILURE
        packet.writeInt(peerId);
        // Reason code 2 is the connect-failed code.
        packet.writeInt(2/*SSH_OPEN_CONNECT_FAILED*/);  // reason-code
        packet.writeLengthPrefixedString("Connection denied by software.");
        packet.writeLengthPrefixedString("");

        if (channel != null)
          removeChannel(channel);
      }
      sendPacket(packet);
    }
    catch (SqlException ex)
    {
      // remove the channel on error
      removeChannel(channel);
      throw ex;
    }
  }

  @Override
  protected SshChannel newChannel(SshConfigurable tlsSocket, String channelKey, String cmd)
  {
    return new SshRtChannel(this, channelKey, "" + cmd);
  }

  private void closeZombieSessions(int port)
  {
    log("Attempting to close remote zombie sessions.");

    try
    {
      ServerConnection jdbc = new ServerConnection(null, new Object());
      jdbc.setTimeout(5);
      // Uses a throwaway connection with a 5-second timeout to end sessions holding the port.
      jdbc.killSession(this.getSshHost(), port);
      jdbc.close();
    }
    catch (Exception ex)
    {
      // ignore, if we cannot close zombie connections just pretend
      // everything is okay, and try again later.
    }
  }

  protected Hashtable forwardHosts = new Hashtable();
  protected Hashtable remotePorts = new Hashtable();
  protected Hashtable bindAddresses = new Hashtable();
  protected Hashtable savedForwardHosts = new Hashtable();
  protected Hashtable savedRemotePorts = new Hashtable();
  protected Hashtable savedBindAddresses = new Hashtable();
  // tunnel state per port: 0 pending, 1 established, 2 cancelled by the listener, 3 retries exhausted
  protected Hashtable tunnelStates = new Hashtable();    // do not save across

  protected Hashtable retryCounts = new Hashtable();     // do not save across
  protected boolean reestablishPending = false;          // do not save across

  private int zombieMode = 0;            // affects behavior before attempting tcpip-forward
  private String localHost;


  @Override
  protected void reestablishTunnels()
  {
    super.reestablishTunnels();

    // Runs only after initTunnelState has set the pending flag while connected.
    if (isConnected() && reestablishPending)
    {
      synchronized (lock)
      {
        // attempt to send tcpip-forward for all in the hashtable. if all the hosts
        // succeed, then we clear the table and set reestablishPending to false.
        int okCount = 0;
        Valued2 keys = CoreUtils.mapKeyIterator(savedBindAddresses);
        int port;
        while (keys.isPresent())
        {
          port = ((Integer)keys.getValue()).intValue();

          // check the current status of the tunnel!
          int status = 0;
          Object tunnelStatus = CoreUtils.mapGet(tunnelStates, port);
          if (tunnelStatus != null)
            status = ((Integer)tunnelStatus).intValue();

          if (status != 0)
          {
            okCount++;
            continue;
          }

          // check if we have exceeded the retry count
          int prevCount = 0;
          // A limit of 0 or less means unlimited retries.
          if (getRetryLimit() > 0)
          {
            Object currCount = CoreUtils.mapGet(retryCounts, port);
            if (currCount != null)
              prevCount = ((Integer)currCount).intValue();
            if (prevCount >= getRetryLimit())
            {
              okCount++;
              continue;
            }
          }

          try
          {
            boolean[] cancel = new boolean[] { false };
            // Example: limit 3 with 1 earlier failure gives 2 retries left, reported as 1 after
            // this attempt.
            int retriesLeft = getRetryLimit() <= 0 ? 0 : (getRetryLimit() - prevCount);
            onTunnelStatus(getSshHost(), getSshPort(), prevCount + 1, retriesLeft - 1,
                           getRetryLimit(), getRetryDelay(), 1, port, cancel );

            if (cancel[0])
            {
              // for now, consider this as success.
              okCount++;
              CoreUtils.mapPut(tunnelStates, port, 2);
              continue;
            }

            sendForwardRequest(CoreUtils.mapGet(savedBindAddresses, port).toString(), port,
                               CoreUtils.mapGet(savedForwardHosts, port).toString(),
                               ((Integer)CoreUtils.mapGet(savedRemotePorts, port)).intValue() );

            CoreUtils.mapPut(retryCounts, port, 0);
            CoreUtils.mapPut(tunnelStates, port, 1);
            okCount++;
          }
          catch (Exception ex)
          {
            prevCount++;
            CoreUtils.mapPut(retryCounts, port, prevCount);
            CoreUtils.mapPut(tunnelStates, port, 0);

            onError(SqlException.getErrorCodeOf(ex), SqlException.getMessageText(ex));
            log("Re-establishing SSH Reverse Tunnel on port " + port + " failed.");

            // Once the limit is hit the port is marked 3 and counted as done, so the cleanup can
            // still finish.
            if (getRetryLimit() > 0 && prevCount >= getRetryLimit())
            {
              CoreUtils.mapPut(tunnelStates, port, 3);
              okCount++;
              onError(1057, "Retry count for port:" + port + " has exceeded.");
              continue;
            }
            else if (zombieMode != 0)
              closeZombieSessions(port);

          }

          // Waits between ports; ports skipped by continue are not followed by this pause.
          pause();
        }

        // Saved state is cleared only when every saved port is in a finished state; otherwise the
        // next call tries again.
        if (okCount == CoreUtils.mapSize(savedBindAddresses))
        {
          // all the hosts have been reestablished, clear the table.
          savedForwardHosts.clear();
          savedRemotePorts.clear();
          savedBindAddresses.clear();
          tunnelStates.clear();
          retryCounts.clear();

          reestablishPending = false;
          log("All the tunnels are re-established.");
        }
      }
    }
  }

  @Override
  protected void initTunnelState()
  {
    tunnelStates = new Hashtable();
    retryCounts = new Hashtable();
    reestablishPending = true;
  }

  //**************************************************************************
  // FUNCTION OVERRIDES (core callbacks)
  //**************************************************************************

  @Override
  public void onStatus(int code, String message)
  {
    super.onStatus(code, message);
    if (eventListener != null)
      eventListener.writeString(code, message);
  }

  @Override
  public void onEvent(String event, int code, String message, String details)
  {
    super.onEvent(event, code, message, details);
    if (eventListener != null)
      eventListener.writeNamedInt(event, code, message);
  }

  // fired when server is about to initiate a re-establishment
  @Override
  protected void onTunnelStatus(String hostname, int port, int failCount, int failsLeft, int maxRetries,
                                int duration, int status, int tunnelPort, boolean[] cancel )
  {
    if (eventListener != null)
      eventListener.writeIndexDef(hostname, port, failCount, failsLeft, maxRetries, duration, status,
                              tunnelPort, cancel);
  }

  @Override
  public void onClose(int code, String reason)
  {
    super.onClose(code, reason);

    // Tunnel parameters are kept only when auto-reconnect is on; the live maps are cleared either
    // way.
    if (getAutoReconnect() > 0)
    {
      // save tunnel params for later re-establishment.
      savedForwardHosts = (Hashtable)forwardHosts.clone();
      savedRemotePorts = (Hashtable)remotePorts.clone();
      savedBindAddresses = (Hashtable)bindAddresses.clone();
    }
    tunnelStates = new Hashtable();
    forwardHosts.clear();
    remotePorts.clear();
    bindAddresses.clear();
    if (eventListener != null)
      eventListener.writeIndexedString(code, reason);
  }

  @Override
  public void onError(int code, String text)
  {
    if (eventListener != null)
      eventListener.writeTaggedString(code, text);
  }

  public void onForwardRequest(String connName, String connType, String localhost, int localport, String remoteHost, int remotePort, boolean[] allow)
  {
    if (eventListener != null)
      eventListener.writeColumnDef(connName, connType, localhost, localport, remoteHost, remotePort,
                               allow);
  }

  @Override
  protected void onOpen(SshChannel channel)
  {
    SshRtChannel fwc = (SshRtChannel)channel;
    // Only channels with a target host get a local socket; others are passed to the listener only.
    if (isForwardable(fwc))
    {
      CallbackSession forwardSession = null;
      try
      {
        forwardSession = createChannel(fwc);
        if (!StringUtil.isNullOrEmpty(localHost))
          forwardSession.setLocalHost(localHost);
        forwardSession.connect(fwc.getHostname(), fwc.getPort());
        forwardSession.setActive(true);
      }
      catch (SqlException ex)
      {
        onError(ex.getErrorCode(), "Error when creating forwarding connection: " + SqlException.getMessageText(ex));
        forwardSession = null;
      }

      // The session is kept only after a successful connect, so findChannel never returns a failed
      // one.
      if (forwardSession != null)
        activeChannels.add(forwardSession);
    }
    if (eventListener != null)
      eventListener.endRecord("" + fwc.getChannelNumber());
  }

  @Override
  protected void onChannelClose(SshChannel channel)
  {
    CallbackSession forwardSession;
    if (isForwardable((SshRtChannel)channel))
    {
      forwardSession = findChannel(channel);
      if (forwardSession != null)
      {
        // safely shutdown.
        forwardSession.setActive(false);
      }
    }
    if (eventListener != null)
      eventListener.beginRecord("" + channel.getChannelNumber());
  }

  @Override
  protected void onChannelReady(SshChannel ch)
  {
    CallbackSession forwardSession;
    if (isForwardable((SshRtChannel)ch))
    {
      forwardSession = findChannel(ch);
      if (forwardSession != null)
      {
        forwardSession.setReadEnabled(true);
      }
    }
    if (eventListener != null)
      eventListener.skipRecord(ch.getChannelName());
  }

	@Override
	protected void onRequest(SshChannel channel, String requestType, PacketBuffer packet, boolean[] wantReply)
	{
		super.onRequest(channel, requestType, packet, wantReply);
		if (eventListener != null)
      eventListener.writeRowData(channel.getChannelName(), requestType, packet.toByteArray(), wantReply);
	}

	@Override
	protected void onReply(SshChannel channel, String requestType, PacketBuffer packet)
	{
		super.onReply(channel, requestType, packet);
		if (eventListener != null)
      eventListener.writeRaw(channel.getChannelName(), requestType, packet.toByteArray());
	}

  @Override
  protected void onChannelEof(SshChannel ch)
  {
    CallbackSession forwardSession;
    if (isForwardable((SshRtChannel)ch))
    {
      forwardSession = findChannel(ch);
      if (forwardSession != null)
      {
        // safely shutdown.
        forwardSession.setActive(false);
      }
    }
    if (eventListener != null)
      eventListener.finishRecord("" + ch.getChannelNumber());
  }

  @Override
  protected void onData(SshChannel ch, PacketBuffer packet)
  {
    byte[] data = packet.readLengthPrefixedBytes();
    CallbackSession forwardSession;
    if (isForwardable((SshRtChannel)ch))
    {
      forwardSession = findChannel(ch);
      if (forwardSession != null)
        forwardSession.send(data);
    }
    if (eventListener != null)
      eventListener.writeBytes(ch.getChannelName(), data);
  }

  //**************************************************************************
  // CLASS METHODS
  //**************************************************************************
  /// <summary>
  /// Use this method to get connection buffer size.
  /// </summary>
  /// <returns>forwarding connection buffer size</returns>
  public int getConnectionBufferSize()
  {
    return(connectionBufferSize);
  }

  /// <summary>
  /// Use this method to set connection buffer size.
  /// </summary>
  /// <param name="bufferSize">forwarding connection buffer size</param>
  public void setConnectionBufferSize(int bufferSize)
  {
    connectionBufferSize = bufferSize;
  }

  private int connectionBufferSize = 256*1024;
  private int connectionTimeout = 60;
  private boolean reaping = false;

  @Override
  void onIdle(int idleTime) throws SqlException
  {
    super.onIdle(idleTime);

    // avoid reentrant calls to reapChannels
    if (reaping)
      return;
    reaping = true;
    try
    {
      reapChannels();
    }
    finally
    {
      reaping = false;
    }
  }

  //**************************************************************************
  // HELPER METHODS
  //**************************************************************************
  private CallbackSession findChannel(SshChannel ch)
  {
    CallbackSession forwardSession = null;

    for (int i = 0; i < activeChannels.size(); i++)
    {
      forwardSession = (CallbackSession)activeChannels.get(i);
      if (forwardSession != null && forwardSession.getSink() == ch)
        return forwardSession;
    }

    return null;
  }

  private boolean isForwardable(SshRtChannel ch)
  {
    return !StringUtil.isNullOrEmpty(ch.getHostname());
  }

  private CallbackSession createChannel(SshChannel ch)
  {
    CallbackSession forwardSession = new CallbackSession(eventListener, lock, ch, this);
    forwardSession.setTimeout(connectionTimeout);
    forwardSession.setBlocking(false);
    // This window size is overwritten by setWindowSize(getWindowSize()) below.
    forwardSession.setWindowSize(65536);
    forwardSession.setReadBufferSize(131072);
    forwardSession.setWriteBufferSize(131072);
    forwardSession.setBufferSize(connectionBufferSize);
    forwardSession.setWindowSize(getWindowSize());
    return forwardSession;
  }

  private void reapChannels()
  {
    synchronized (lock)
    {
      CallbackSession ftpSession;
      // Walks backwards so that removeElementAt does not shift indexes still to be visited.
      for (int i = activeChannels.size() - 1; i >= 0; i--)
      {
        ftpSession = (CallbackSession)activeChannels.get(i);
        try
        {
          ftpSession.pump();
        }
        catch (Exception ex)
        {
          try { ftpSession.setActive(false); } catch (Exception ex2) {}
          try { ftpSession.close(); } catch (Exception ex2) {}
        }
        finally
        {
          if (!ftpSession.isFinished())
          {
            if (!ftpSession.isRunning())
            {
              // give pending data some time to arrive.
              try
              {
                if (ftpSession.isClosed() && ftpSession.hasPendingData())
                  ftpSession.close();
              }
              catch (Exception ignore)
              {}
            }

            if (!ftpSession.isClosed() )
            {
              try
              {
                // Idle sessions on non-reusable channels get their SSH channel removed.
                if (!ftpSession.getSink().isReusable() && ftpSession.isIdle())
                  removeChannel(ftpSession.getSink());
              }
              catch (Exception ignore)
              {
              }
            }

            // Sessions on reusable channels leave the list while they are still open.
            if (!ftpSession.isClosed() && ftpSession.getSink().isReusable())
              activeChannels.removeElementAt(i);
          }
        }
      }
    }
  }

}
