/*
 * Handles one client connection of a MySQL-style wire protocol. Raw bytes arrive through write and
 * are cut into packets by a PacketBuffer3; each packet goes to the handshake while the client is
 * unauthenticated, and to the subclass's dispatchQuery afterwards. configure must run before
 * start, and start before any write, because write reads the handshake state and packet limit that
 * those set up. Successful authentication builds a ConnectionContext5 and registers it through
 * server.addSession. Failures are answered with error packets, and fatal ones close the connection
 * through the server.
 */
package WelveVex;

import java.nio.charset.Charset;
import java.util.Arrays;

abstract class AbstractConnectionHandler implements ByteSink2 {
  private AbstractServer server;
  protected Logger2 logger;
  
  /**
   * Numeric id from nextConnectionId, sent to the client in the greeting; separate from the string
   * connectionId used to address the server.
   */
  private int threadId;
  /**
   * Packet size limit read from the local variables in configure and used both for header parsing
   * in write and by packetReader; zero until configure runs.
   */
  private long maxPacketLength;
  /**
   * Null until start runs; its state decides whether a packet is treated as handshake data or as a
   * command.
   */
  private ClientHandshake authState;
  /**
   * Collects the bytes given to write and yields whole packets from readPacket, which returns null
   * when no further packet is available.
   */
  private final PacketBuffer3 packetReader;
  protected final OutputBuffer reader;
  protected final ByteSink writer;
  protected SchemaPair session;
  protected Channel commandHandler;
  protected final String connectionId;
  protected ScopeConfig config;

  /**
   * Guards lastId so that handlers constructed concurrently get distinct ids.
   */
  private static Object idLock = new Object();
  private static int lastId = 0;
  /**
   * Returns ids from 1 to MAX_ID: when lastId has reached 16777215 it is reset to 0 first, so the
   * next call returns 1 again.
   */
  private static int nextConnectionId() {
    synchronized (idLock) {
      if (lastId >= MAX_ID) {
        lastId = 0;
      }
      return ++lastId;
    }
  }

  // Connection ids wrap around after this value
  private static final int MAX_ID = 16777215;

  
  /**
   * reader is built first because packetReader and writer both take it.
   */
  public AbstractConnectionHandler(AbstractServer server1, String connectionId, Logger2 logger1) {
    this.server = server1;
    this.logger = logger1;
    this.threadId = nextConnectionId();
    this.connectionId = connectionId;
    this.reader = new TlsHandshakeSession(this.connectionId, this.server);
    this.packetReader = new PacketBuffer3(this.reader);
    this.writer = new FilteredSink(this.connectionId, this.server, this.reader);
  }
  public SchemaPair getSession() {
    return session;
  }
  /**
   * Gives this connection its own ServerVariables copied from the global store, so session-level
   * changes stay local; NullLogListener discards the notifications the copy raises.
   */
  public void configure(ScopeConfig config1) {
    this.config = config1;
    this.config.localStore = new ServerVariables(new NullLogListener());
    this.config.localStore.copyFrom(this.config.globalStore);
    
    maxPacketLength = this.config.localStore.getLongVariable(ServerVariables.maxAllowedPacket, MysqlPacketCodec.defaultMaxAllowedPacket);
    packetReader.setMaxLength(maxPacketLength);
  }
// ClientHandler Implementation
  public void start() {
    // A second call is a no-op, so the greeting goes out only once per handler.
    if (authState != null) {
      return;
    }
    
    authState = new ClientHandshake(connectionId, config, server);
    authState.setListener(server.getStatsListener());
    authState.setLogger(logger);
    
    try {
      // The greeting is sent through server.handleData rather than writer; a failure is only
      // logged, and because authState is already set, start will not retry.
      byte[] response = authState.buildHandshake(0, threadId, false, config.enabled);
      server.handleData(connectionId, response, 0, response.length);
    } catch (Exception e) {
      logger.log(0, connectionId, StringUtil2.exceptionMessage(e));
    } 
  }
  
  @Override
  public void write(byte[] bytes, int offset, int length) {
    // remaining and consumed mark the slice not yet given to packetReader; the early handshake
    // path below advances both.
    int remaining = length;
    int consumed = offset;
    
    // The early packet is processed before later bytes are parsed, so the handshake state can
    // change first.
    if (authState.getState() == HandshakeState.SentScramble) {
      // A leading 36- or 8-byte packet is handled on its own before the rest of the data
      try {
        MysqlPacketHeader ssl = null;
        
        // A header is parsed from a copy of the slice whenever at least 8 bytes arrived; shorter
        // input goes straight to normal buffering.
        if (length >= 36 ||
            length >= 8) {
          ssl = MysqlPacketHeader.readHeader(Arrays.copyOfRange(bytes, offset, offset + length), maxPacketLength);
        }

        if (ssl != null &&
            (ssl.payloadLength == 36 ||
            ssl.payloadLength == 8)) {
          packetReader.write(bytes, offset, ssl.payloadLength);
          remaining -= ssl.payloadLength;
          consumed += ssl.payloadLength;

          ssl = packetReader.readPacket();
          
          server.forwardData(connectionId, ssl.payload, 0, ssl.payload.length);
          // Executed at once with a throwaway close flag, so a close request raised here does not
          // end the connection.
          handleAuthPacket(ssl, new boolean[]{ false }).execute();
        }
      } catch (Exception e) {
        // A failure in this early path sends UNKNOWN_COMMAND with sequence id 0 incremented, then
        // drops the rest of the buffer without closing.
        String reason = ErrorCodeException.messageOf(e);
        logger.log(0, connectionId, StringUtil2.describe(e));
        byte header = MysqlPacketHeader.increment((byte)0);
        byte[] error = MysqlPacketCodec.errorPacket(
            header,
            SqlErrorCode.UNKNOWN_COMMAND.withDescription(reason),
            CharsetMapping2.LATIN1_CHARSET
            );
        
        new ByteArrayFlusher(error, writer).execute();
        return;
      }
    }

    // Reached when the early handshake packet filled the whole buffer.
    if (remaining == 0) {
      return;
    }
    
    try {
      packetReader.write(bytes, consumed, remaining);
    } catch (ConnectionClosedException e) {
      if (server.isAccessible(connectionId)) {
        server.closeConnection(connectionId);
      }
      return;
    } catch (Exception e) {
      logger.log(0, connectionId, StringUtil2.describe(e));
      if (server.isAccessible(connectionId)) {
        server.closeConnection(connectionId);
      }
      return;
    }
    
    // One-element out parameter through which processPacket and handleAuthPacket ask for the
    // connection to be closed; it is reset for each packet.
    boolean[] shouldClose = new boolean[1];
    // Drains every complete buffered packet and stops on a null packet or a close request.
    while (true) {
      MysqlPacketHeader header = null;
      try {
        header = packetReader.readPacket();
      } catch (Exception e) {
        logger.log(0, connectionId, StringUtil2.describe(e));

        if (server.isAccessible(connectionId)) {
          server.closeConnection(connectionId);
        }
        return;
      }
      
      if (null == header) {
        break;
      }

      server.forwardData(connectionId, header.payload, 0, header.payload.length);

      Response response = null;
      shouldClose[0] = false;

      long startTime = System.currentTimeMillis();
      // commandHandler exists only after authentication, so handshake packets skip the Busy/Idle
      // marking.
      if (commandHandler != null) {
        commandHandler.setState(ConnectionState.Busy);
      }

      try {
        response = processPacket(header, shouldClose);
        response.execute();
      } catch (RuntimeException e) {
        byte err = MysqlPacketHeader.increment((byte)0);
        byte[] error = MysqlPacketCodec.errorPacket(
            err,
            SqlErrorCode.UNKNOWN_COMMAND.withDescription(ErrorCodeException.messageOf(e))
            ,
            CharsetMapping2.LATIN1_CHARSET
            );
        new ByteArrayFlusher(error, writer).execute();
        shouldClose[0] = true;
        logger.log(0, connectionId, StringUtil2.describe(e));
      } finally {
        // Runs even after a failure, so the context always returns to Idle with a fresh timestamp.
        if (commandHandler != null) {
          commandHandler.setTimestamp(System.currentTimeMillis());
          commandHandler.setState(ConnectionState.Idle);
        }
      }

      long stopTime = System.currentTimeMillis();
      // Logged at level 2 only for a non-negative row count on a packet that does not close; e.g.
      // 3 rows in 12 ms gives "The operation was successful: 3 results (12 ms)."
      if (response != null && response.getRowCount() >= 0 && !shouldClose[0]) {
        logger.log(2,
            connectionId,
            MessageCatalog.format(
                "The {0} was successful: {1} results ({2} ms).",
                new Object[] {
                    "operation",
                    Long.valueOf(response.getRowCount()),
                    Long.valueOf(stopTime - startTime)
                }
                )
        );
      }

      if (shouldClose[0]) {
        break;
      }
    }
    
    if (shouldClose[0]) {
      if (server.isAccessible(connectionId)) {
        server.closeConnection(connectionId);
      }
    }
  }

  /**
   * Closes the connection of the handler, when it is still open.
   */
  @Override
  public void close() {
    // Uses disconnect, whereas the error paths in write use closeConnection.
    if (server.isAccessible(connectionId)) {
      server.disconnect(connectionId);
    }
  }

  // **************************************************************
  // Abstract procedures
  // **************************************************************
  protected abstract Response dispatchQuery(CommandPacket query);
  
  /**
   * Feeds the packet to the handshake according to its state; until the state is Authenticated,
   * only the reply bytes are returned. After that, the session takes a copy of the user entry with
   * the host set, and a command context is built and registered. An unknown login database instead
   * returns error 1049 and skips addSession.
   */
  protected Response handleAuthPacket(MysqlPacketHeader header, boolean[] shouldClose) {
    // Stays empty for states other than SentScramble and AuthSwitch, so nothing is sent for them.
    byte[] greeting = new byte[0];
    
    if (authState.getState() == HandshakeState.SentScramble) {
      greeting = authState.handleHandshakeResponse(header.payload, config.localStore, reader);
    } else if (authState.getState() == HandshakeState.AuthSwitch) {
      greeting = authState.handleAuthSwitch(header.payload);
    }
    
    // Not authenticated yet: send the handshake response only
    if (authState.getState() != HandshakeState.Authenticated) {
      return new ByteArrayFlusher(greeting, writer);
    }
    
    this.session = new SchemaPair();
    NamedComponent user = config.valueStore.getItem(authState.getUser());
    session.constraint = (DelegatingLocation)user.copy();

    // The host is taken from the server's record of the remote end for this connection id.
    session.constraint.setHost(server.getRemoteHost(connectionId));

    // Without a lock store, no authorization runs and the context gets no current result.
    if (config.lockStore == null) {
      commandHandler = new ConnectionContext5(session, config, connectionId, server, writer, null);
      commandHandler.setSettings(config.valueStore);
      
      // User logged in with a database shortcut
      if (authState.getDatabase() != null) {
        if (!commandHandler.hasDatabase(authState.getDatabase())) {
          String reason = MessageCatalog.format("Unknown database '{0}'.", new Object[]{
              authState.getDatabase()
          });
          logger.log(0, connectionId, reason);
          // Return an error
          return new ErrorResponseTask(commandHandler, new SqlErrorCode(1049, "42000", reason));
        }
        // Set the default database from the controller settings
        session.column = config.valueStore.getGroup(authState.getDatabase());
      }

      server.addSession(connectionId, commandHandler);
      return new ByteArrayFlusher(greeting, writer);
    }

    try {
      // Any authorization failure becomes ACCESS_DENIED, numbered one past the client's sequence
      // id, and shouldClose makes write close the connection after sending it.
      config.lockStore.authorize(connectionId, user.getName(), authState.isSslRequested());
    } catch (Exception e) {
      SqlErrorCode error = SqlErrorCode.ACCESS_DENIED
        .withDescription(ErrorCodeException.messageOf(e));
      logger.log(0, connectionId, error.getDescription());

      byte[] errorPacket = MysqlPacketCodec.errorPacket(
          MysqlPacketHeader.increment(header.sequenceId),
          error,
          CharsetMapping2.LATIN1_CHARSET);
      shouldClose[0] = true;
      return new ByteArrayFlusher(errorPacket, writer);
    }

    config.lockStore.attach(connectionId, user.getName());
    Object[] info = new Object[]{ null };
    config.lockStore.fetchInfo(connectionId, user.getName(), info);
    // Only a ColumnStore left in info[0] by fetchInfo replaces config.columnStore; anything else
    // leaves it unchanged.
    if (info[0] instanceof ColumnStore) {
      config.columnStore = (ColumnStore)info[0];
    }
    
    // This path casts the server to ConnectionHandler to hand its currentResult to the context.
    commandHandler = new ConnectionContext5(session,
        config,
        connectionId,
        server,
        writer,
        ((ConnectionHandler)server).currentResult());
    commandHandler.setSettings(config.valueStore);
    
    // User logged in with a database shortcut
    if (authState.getDatabase() != null) {
      if (!commandHandler.hasDatabase(authState.getDatabase())) {
        String reason = MessageCatalog.format("Unknown database '{0}'.", new Object[]{
            authState.getDatabase()
        });
        logger.log(0, connectionId, reason);
        // Return an error
        return new ErrorResponseTask(commandHandler, new SqlErrorCode(1049, "42000", reason));
      }
      // Set the default database from the controller settings
      session.column = config.valueStore.getGroup(authState.getDatabase());
    }
    
    server.addSession(connectionId, commandHandler);
    
    // Send any authentication packets
    return new ByteArrayFlusher(greeting, writer);
  }
  
  /**
   * Before authentication, packets go to handleAuthPacket. Afterwards they are parsed with the
   * context's string charset (Latin-1 when there is no context) and passed to dispatchQuery.
   */
  private Response processPacket(MysqlPacketHeader header, boolean[] shouldClose) {
    if (authState.getState() != HandshakeState.Authenticated) {
      return handleAuthPacket(header, shouldClose);
    }
    
    Charset encoding = (commandHandler != null) ? commandHandler.getStringCharset() : CharsetMapping2.LATIN1_CHARSET;

    CommandPacket query = null;
    try {
      query = CommandPacket.parse(header.payload, header.sequenceId, encoding);
    } catch(ProtocolException e) {
      logger.log(0,
                   connectionId,
                   MessageCatalog.format("The query failed: '{0}'.", new Object[]{StringUtil2.describe(e)}));

      byte []error = MysqlPacketCodec.errorPacket(
               MysqlPacketHeader.increment(header.sequenceId),
               SqlErrorCode.UNKNOWN_COMMAND.withDescription(MessageCatalog.format("The query failed: '{0}'.", new Object[]{ErrorCodeException.messageOf(e)})),
               encoding);
      return new ByteArrayFlusher(error, writer);
    }
        
    return dispatchQuery(query);
  }
  /**
   * Listener for the per-connection ServerVariables made in configure; it ignores every name/value
   * callback.
   */
  public class NullLogListener implements NameValueListener {
    protected NullLogListener() {
      super();
    }
  
    @Override
    public void onNameValue(String name, String value) {
    }
  }
}
