/*
 * Runs the server side of a MySQL-protocol login for one connection. buildHandshake must come
 * first: it creates the scramble, keeps it in a field and returns the greeting packet.
 * handleHandshakeResponse parses the client's reply into ClientInfo. It returns null for a bare
 * SSL request, or an auth switch packet when the client's plugin needs one, whose answer goes to
 * handleAuthSwitch, or otherwise the result of authenticate. authenticate checks the client's hash
 * against the stored user entry and that same scramble, and returns an OK or error packet, setting
 * state to Authenticated only on success.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class ClientHandshake {
	private final String host;
	private final ScopeConfig serverContext;
	private final AbstractServer hostResolver;
    private Logger2 logger;
    private ConnectionListener listener;
    private ClientInfo info = new ClientInfo();
    /**
     * Both scramble parts joined in the order they were sent; password checks and the auth switch
     * packet read it, so it stays null until buildHandshake runs.
     */
    private byte[] scramble;
    /**
     * Goes to SentScramble, then possibly AuthSwitch, then Authenticated; a failed login leaves it
     * unchanged, and it is null before buildHandshake.
     */
    private HandshakeState state;
    private boolean sslRequested = false;

    public ClientHandshake(String host, ScopeConfig serverContext, AbstractServer hostResolver) {
        this.host = host;
        this.serverContext = serverContext;
        this.hostResolver = hostResolver;
    }
    
    public void setLogger(Logger2 logger){
    	this.logger = logger;
    }
    
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
    /**
     * Lays out the protocol-10 greeting: version string, the connection (thread) id,
     * first scramble part, capability flags split into low and high 16-bit halves, charset byte,
     * status, auth data length, reserved zeros, second scramble part and plugin name.
     */
    private static byte[] buildHandshakeResponse(byte sequenceId, int threadId, byte[] scramble1, byte[] scramble2, boolean useMysqlPasswordAuthentication, boolean sslConnection) throws Exception {
        ByteArrayBuffer buf = new ByteArrayBuffer();

        buf.writeByte(10);
        MysqlPacketCodec.writeString(buf, ServerVariables.serverVersion, CharsetMapping2.LATIN1_CHARSET);
        buf.writeInt(threadId);
        buf.writeBytes(scramble1);
        buf.writeByte(0);
        // server capability flags
        int capabilityFlags = 565768;
        if (useMysqlPasswordAuthentication) {
            capabilityFlags = capabilityFlags | 0x2000;
        }
        if (sslConnection) {
            capabilityFlags = capabilityFlags | 0x800;
        }
        // The 32-bit flags go out as two 16-bit halves around the charset and status bytes: 0x800
        // lands in this low half, while a bit such as 0x10000 comes out as 1 in the high half
        // written below.
        buf.writeShort(capabilityFlags & 65535);
        buf.writeByte(33);
        buf.writeShort(2);
        buf.writeShort(capabilityFlags >>> 16 & 65535);
        buf.writeByte(21);
        buf.writeBytes(new byte[10]);
        buf.writeBytes(scramble2);
        buf.writeByte(0);
    	MysqlPacketCodec.writeString(buf, "mysql_native_password", CharsetMapping2.LATIN1_CHARSET);
        
        return MysqlPacketCodec.toPacket(buf, sequenceId);
    }
    
    /**
     * sequenceId is cast to a byte, so values above 127 wrap; the stored scramble is built from
     * the same two parts the greeting carries, so later hash checks match what the client saw.
     */
    public byte[] buildHandshake(int sequenceId, int threadId, boolean useMysqlPasswordAuthentication, boolean sslConnection) throws Exception {
    	byte[] scramble1 = MysqlPacketCodec.scramblePart1();
    	byte[] scramble2 = MysqlPacketCodec.scramblePart2();

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(scramble1);
        s.write(scramble2);
        scramble = s.toByteArray();

        byte[] result = buildHandshakeResponse((byte) sequenceId, threadId, scramble1, scramble2, useMysqlPasswordAuthentication, sslConnection);
        state = HandshakeState.SentScramble;
        return result;
    }

    private byte[] authenticate(byte sequenceId, String password, byte[] passwordHash) {
        
        // With a lock store configured, it is refreshed for this host and user, and valueStore is
        // swapped for the host context's store so checkPassword reads current user entries.
        if (serverContext.lockStore != null) {
        	serverContext.lockStore.refresh(host, info.user, null, new boolean[] { false }, new StringBuilder());
        	serverContext.valueStore = hostResolver.getContext(host).getValueStore();
        }
        
        if (checkPassword(info.user, password, passwordHash, scramble)) {
            logger.log(2, host, MessageCatalog.format("User {0} connected from {1}:{2}.", new Object[] { info.user, hostResolver.getRemoteAddress((Object) host), "" + hostResolver.getRemotePort((Object) host) }));
            // This flag is tested only after the password passes, so such a client is logged as
            // connected yet receives an error packet and state stays unchanged.
            if ((info.capabilityFlags & 0x200) == 0) { // CLIENT_PROTOCOL_41 not set
                return MysqlPacketCodec.errorPacket(MysqlPacketHeader.increment(sequenceId), SqlErrorCode.COMMUNICATION_FAILURE.withDescription("The protocol version must greater than 4.1."),
                        CharsetMapping2.LATIN1_CHARSET);
            }

            state = HandshakeState.Authenticated;
            // Every reply uses the client's sequence number plus one.
            return MysqlPacketCodec.okPacket(MysqlPacketHeader.increment(sequenceId), 0, 0, 0, "",
                    false, CharsetMapping2.LATIN1_CHARSET);
        } else {
        	String msg = MessageCatalog.format("Access denied for user '{0}'@'{1}'. {2}", new Object[] { info.user, hostResolver.getRemoteAddress((Object) host), "Invalid username or password." });
            logger.log(0, host, msg);
            // A rejected login is counted against the remote address and reported to the listener
            // when one is set; the same message goes to the client as the access-denied error.
            hostResolver.recordFailedLogin(hostResolver.getRemoteAddress((Object) host));

            if (listener != null) {
                listener.onLoginFailed("MySQL", info.user);
            }

            SqlErrorCode e = SqlErrorCode.ACCESS_DENIED.withDescription(msg);
            return MysqlPacketCodec.errorPacket(MysqlPacketHeader.increment(sequenceId), e,
                    CharsetMapping2.LATIN1_CHARSET);
        }
    }

    /**
     * The client's auth switch answer carries only the hash: the header's payload length is taken
     * as its size, so a header length of 20 reads 20 bytes, and no clear-text password exists on
     * this path.
     */
    public byte[] handleAuthSwitch(byte[] packetBytes) {
        ByteArrayRowReader2 packet = new ByteArrayRowReader2(packetBytes);
        int authPluginDataLength = 0;
        byte sequenceId = 0;
        byte[] resultPasswordHash = null;

        try {
        	 authPluginDataLength = packet.readPacketLength();
             sequenceId = (byte) packet.readUnsignedByte();
             resultPasswordHash = packet.readBytes(authPluginDataLength);
        } catch (IOException e) {
            logger.log(0, host, "Invalid authentication switch request packet");
            return MysqlPacketCodec.errorPacket(MysqlPacketHeader.increment(sequenceId), SqlErrorCode.COMMUNICATION_FAILURE.withDescription("Invalid authentication switch request packet"),
                    CharsetMapping2.LATIN1_CHARSET);
        }

        return authenticate(sequenceId, null, resultPasswordHash);
    }
    
    
    public byte[] handleHandshakeResponse(byte[] packet, ServerVariables vars, OutputBuffer out) {
        ByteArrayRowReader2 reader = new ByteArrayRowReader2(packet);
        byte sequenceId = 0;
        byte[] resultPasswordHash = null;
        String password = null;
        try {
            reader.readPacketLength();
            sequenceId = (byte) reader.readUnsignedByte();
            info.capabilityFlags = reader.readInt();

            // A packet ending right after the flags with bit 2048 set is an SSL request: pending
            // output is flushed, sslRequested becomes true and null means no reply is sent.
            if (!reader.hasMore()) {
                if ((info.capabilityFlags & 2048) > 0) {
                    out.flushBuffer();
                    sslRequested = true;
                    return null;
                }
            }

            int maxAllowedPacket = vars.getIntVariable(ServerVariables.maxAllowedPacket, MysqlPacketCodec.defaultMaxAllowedPacket);
            int clientMaxPacketSize = reader.readInt();
            this.logger.log(2, this.host, MessageCatalog.format("The client max packet size is {0}.", Integer.valueOf(clientMaxPacketSize)));

            // A smaller client value lowers the server limit and a negative one becomes 0; server
            // 16777216 and client 1048576 give 1048576, which is written back to the variables.
            maxAllowedPacket = Math.min(Math.max(0, clientMaxPacketSize), maxAllowedPacket);
            vars.setVariable(ServerVariables.maxAllowedPacket, maxAllowedPacket + "");

            int cs = reader.readUnsignedByte();

            // An unknown charset id ends the login with an error before any user data is read.
            CharsetMapping2 charset = CharsetMapping2.findById(cs);
            if (charset == null) {
                String msg = MessageCatalog.format("The Charset {0} is not supported", Integer.valueOf(cs));
                logger.log(0, host, msg);
                return MysqlPacketCodec.errorPacket(MysqlPacketHeader.increment(sequenceId), SqlErrorCode.COMMUNICATION_FAILURE.withDescription(msg), CharsetMapping2.LATIN1_CHARSET);
            }
            vars.setVariable(ServerVariables.characterSetClient, charset.getName());
            vars.setVariable(ServerVariables.characterSetResults, charset.getName());
            // Skips the 23 reserved filler bytes; a packet ending here is the other form of SSL
            // request.
            reader.readBytes(23);

            if (!reader.hasMore()) {
                if ((info.capabilityFlags & 2048) > 0) {
                    out.flushBuffer();
                    sslRequested = true;
                    return null;
                }
            }

            info.user = MysqlPacketCodec.readString(reader, charset.getCharset(), charset.getBufferLength());

            long passwordLength = MysqlPacketCodec.readLengthEncodedInt(reader);
            resultPasswordHash = reader.readBytes((int) passwordLength);
            
            // Bit 0x08 means a database name follows the hash; without it the next string is the
            // plugin name.
            if ((info.capabilityFlags & 0x08) > 0) {
            	info.database = MysqlPacketCodec.readString(reader, charset.getCharset(), charset.getBufferLength());
            }
                        
            info.authPlugin = MysqlPacketCodec.readString(reader, charset.getCharset(), charset.getBufferLength());
            
            // When the requested plugin needs switching, the reply asks for mysql_native_password
            // with the stored scramble, and authentication continues in handleAuthSwitch.
            if (MysqlPacketCodec.needsAuthSwitch(info.authPlugin)) {
            	state = HandshakeState.AuthSwitch;
            	info.authPlugin = "mysql_native_password";
            	return MysqlPacketCodec.authSwitchPacket(MysqlPacketHeader.increment(sequenceId), scramble, "mysql_native_password");
            }
            
            // For mysql_clear_password a clear-text password is read after the plugin name and
            // passed on with the hash.
            if (resultPasswordHash != null && info.authPlugin != null && StringUtils2.equalsIgnoreCase("mysql_clear_password", info.authPlugin)) {
                password = MysqlPacketCodec.readString(reader, charset.getCharset(), charset.getBufferLength());
            }
        } catch (Exception e) {
        	logger.log(0, this.host, MessageCatalog.format("Invalid handshake authentication packet, {0}.", new Object[] { StringUtil2.describe(e) }));
            return MysqlPacketCodec.errorPacket(
                    MysqlPacketHeader.increment(sequenceId),
                    SqlErrorCode.COMMUNICATION_FAILURE.withDescription(MessageCatalog.format("Invalid handshake authentication packet, {0}.", new Object[] { ErrorCodeException.messageOf(e) })),
                    CharsetMapping2.LATIN1_CHARSET);
        }

        return authenticate(sequenceId, password, resultPasswordHash);
    }

    public HandshakeState getState() {
        return state;
    }

    public boolean isSslRequested() {
        return sslRequested;
    }

    public String getDatabase() {
        return info.database;
    }

    public String getUser() {
        return info.user;
    }
    /**
     * Check if the given hashed password authorizes the given user.
     *
     * @param user      the user name
     * @param password  the clear text password
     * @param passwordHash the scrambled password sent by the client
     * @param scramble  the scramble sent by the server
     * @return true if the user is granted access, and false otherwise
     */
    private boolean checkPassword(String user, String password, byte[] passwordHash, byte[] scramble) {
        NamedComponent userDesc = null;
        
        // With no value store or no entry for the user, access is denied without consulting
        // PasswordEncryptor.
        if(serverContext.valueStore != null) {
        	userDesc = serverContext.valueStore.getItem(user);
        }

        boolean isValid;
        if (null == userDesc) {
        	isValid = false;
        } else {
	        try {
	        	// The verdict comes from isReady on an encryptor built from the client's hash, the
	        	// scramble, the stored description and the shared key; any exception is logged and
	        	// counts as a denial.
	        	PasswordEncryptor pe = new PasswordEncryptor(passwordHash, scramble, userDesc.getDescription(), ScopeConfig.sharedKey);
	        	isValid = pe.isReady();
			} catch (Exception e) {
				String msg = MessageCatalog.format("Access denied for user '{0}'@'{1}'. {2}", new Object[] { user, hostResolver.getRemoteAddress((Object) host), ErrorCodeException.messageOf(e)});
				logger.log(0, host, msg);
				isValid = false;
			}
        }
        return isValid;
    }

    /**
     * Filled by handleHandshakeResponse, so getUser and getDatabase return null until a response
     * has been parsed.
     */
    class ClientInfo {
        public int capabilityFlags;
        public String user;
        public String authPlugin;
        public String database;
    }
}
