package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSubsystem;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

/**
 * The SSH connection under the SSH components. JSch does the SSH protocol: key exchange, ciphers,
 * MACs, compression, host key and user authentication, and the channels. This class keeps the
 * connection settings the components share, connects and disconnects the JSch session, asks the
 * component about the server's host key, and carries the component's channels (SshChannel) on JSch
 * channels. A session channel is registered when it is opened and becomes a JSch channel when the
 * request that names what runs on it (exec, shell or subsystem) is sent; a pty request made before
 * that is applied to it. What arrives on a channel is read by polling (pollChannels) and handed to
 * the component SSH-encoded, as the SSH messages carry it: channel data (string data), extended
 * data (uint32 type, string data), the exit-status (uint32) and exit-signal (string name, boolean
 * core dumped, string message, string language) requests, end of data and close.
 *
 * The packet helpers (resolveBytes, encodeBytesWith, decodeBytesWith, encodeWith) read and write
 * the SSH data types in a message payload: "s" string, "i" uint32, "l" uint64, "b" boolean, "f" a
 * single byte and "m" mpint.
 */
abstract class SshComponent extends BaseControl implements SshConfigurable {
    /** Authentication modes, as the components number them. */
    static final int AUTH_NONE = 0;
    static final int AUTH_MULTI_FACTOR = 1;
    static final int AUTH_PASSWORD = 2;
    static final int AUTH_PUBLIC_KEY = 3;
    static final int AUTH_KEYBOARD_INTERACTIVE = 4;
    static final int AUTH_GSSAPI = 5;
    static final int AUTH_CUSTOM = 6;

    /**
     * True while the defaults are applied; settings changed while connected are then not logged as
     * waiting for the next connection.
     */
    public boolean initializing = false;

    protected String sshHost = "";
    protected int sshPort = 22;
    protected String sshUser = "";
    protected String sshPassword = "";
    protected int sshAuthMode = AUTH_PASSWORD;
    /** The private key of public key authentication, or null. */
    protected CertificateHolder sshKey = null;
    /** A second key offered in public key authentication after sshKey, or null. */
    protected CertificateHolder primaryKey = null;
    protected String ciphers = "";
    protected String macs = "";
    protected String compression = "none";
    protected String kexAlgorithms = "";
    /** Seconds; 0 waits without limit. */
    protected int timeout = 60;
    /** The firewall to connect through; null or type 0 connects directly. */
    protected FirewallSettings firewall = new FirewallSettings();
    /** Seconds between keep-alive messages; 0 sends none. */
    protected int keepAliveInterval = 0;
    /** The local address to connect from; empty for any. */
    protected String localHost = "";
    /** The banner the server sent before authentication. */
    protected String serverBanner = "";
    /** The server's host key of the last connection. */
    protected byte[] serverHostKey = null;
    protected int windowSize = 2097152;
    protected int maxPacketSize = 32768;

    private Session session = null;
    /** The JSch channels the component's channels run on, by channel. */
    private final Hashtable carried = new Hashtable();

    /**
     * What is known about one carried channel: the JSch channel once it is open, its streams, and
     * the pty asked for before it was opened.
     */
    private static final class Carried {
        Channel channel;
        InputStream out;
        InputStream err;
        OutputStream in;
        boolean pty;
        String term = "vt100";
        int cols = 80;
        int rows = 24;
        int width = 0;
        int height = 0;
        byte[] modes = null;
        boolean eofReported;
    }

    SshComponent(Object context) {
        super(context);
    }

    // ---- settings ------------------------------------------------------------------------------

    protected void changed(String setting) {
        if (!this.initializing && this.isConnected()) {
            this.sshLog(2, "The new " + setting + " setting is used from the next connection.", "Info");
        }
    }

    /** KeepAliveInterval; other names go to the settings every component shares. */
    @Override
    protected String handleProperty(PropertyRequest request) {
        if (request.matchesName("KeepAliveInterval")) {
            if (request.isValueless()) {
                return this.keepAliveInterval + "";
            }
            this.keepAliveInterval = request.getIntegerValue();
            return "";
        }
        return super.handleProperty(request);
    }

    public FirewallSettings getFirewall() {
        if (this.firewall == null) {
            this.firewall = new FirewallSettings();
        }
        return this.firewall;
    }

    public void setFirewall(FirewallSettings value) {
        this.changed("firewall");
        this.firewall = value;
    }

    public void setCiphers(String value) {
        this.ciphers = value == null ? "" : value;
    }

    public String getCiphers() {
        return this.ciphers;
    }

    public void setMacs(String value) {
        this.macs = value == null ? "" : value;
    }

    public String getMacs() {
        return this.macs;
    }

    public void setSshPort(int value) {
        this.sshPort = value;
    }

    public int getSshPort() {
        return this.sshPort;
    }

    /**
     * The private key that public key authentication signs with; null for none.
     */
    public void setAuthKeyMaterial(CertificateHolder value) {
        this.sshKey = value;
    }

    public int getMaxPacketSize() {
        return this.maxPacketSize;
    }

    public int getWindowSize() {
        return this.windowSize;
    }

    public String getServerBanner() {
        return this.serverBanner;
    }

    /**
     * The JSch session, or null while not connected.
     */
    protected Session getSession() {
        return this.session;
    }

    public boolean isConnected() {
        return this.session != null && this.session.isConnected();
    }

    // ---- connecting ------------------------------------------------------------------------------

    /**
     * Connects and authenticates, when not connected yet. A failure is an ApiException; the
     * session is then left closed.
     */
    protected void sshConnect() throws ApiException {
        if (isConnected()) {
            return;
        }
        if (StringUtil.isNullOrEmpty(this.sshHost)) {
            throw new ApiException(1001, "No SSH host is set.");
        }
        Session s = null;
        try {
            JSch jsch = new JSch();
            if (this.sshAuthMode != AUTH_PASSWORD && this.sshAuthMode != AUTH_KEYBOARD_INTERACTIVE && this.sshAuthMode != AUTH_NONE) {
                CertificateHolder[] keys = this.identities();
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] != null) {
                        addIdentity(jsch, keys[i], "key" + i);
                    }
                }
            }
            jsch.setHostKeyRepository(new HostKeyCheck());
            s = jsch.getSession(this.sshUser, this.sshHost, this.sshPort);
            if (this.sshPassword != null && this.sshPassword.length() > 0) {
                s.setPassword(this.sshPassword);
            }
            s.setUserInfo(new Prompts());
            s.setConfig("PreferredAuthentications", authentications(this.sshAuthMode));
            applyList(s, "cipher.s2c", this.ciphers);
            applyList(s, "cipher.c2s", this.ciphers);
            applyList(s, "mac.s2c", this.macs);
            applyList(s, "mac.c2s", this.macs);
            applyList(s, "compression.s2c", this.compression);
            applyList(s, "compression.c2s", this.compression);
            applyList(s, "kex", this.kexAlgorithms);
            if (this.firewall != null && this.firewall.getType() != 0 && !StringUtil.isNullOrEmpty(this.firewall.getHost())) {
                s.setProxy(proxy(this.firewall));
            }
            if (!StringUtil.isNullOrEmpty(this.localHost)) {
                s.setSocketFactory(new SshClient5.LocalSocketFactory(this.localHost, this.timeout));
            }
            if (this.timeout > 0) {
                s.setTimeout(this.timeout * 1000);
            }
            if (this.keepAliveInterval > 0) {
                s.setServerAliveInterval(this.keepAliveInterval * 1000);
            }
            sshLog(2, "Connecting to " + this.sshHost + ":" + this.sshPort + ".", "Info");
            s.connect(this.timeout * 1000);
            this.session = s;
            sshLog(2, "Connected to " + this.sshHost + " (" + s.getServerVersion() + ").", "Info");
        } catch (JSchException ex) {
            if (s != null) {
                s.disconnect();
            }
            throw new ApiException(ex, 1001, "SSH connection to " + this.sshHost + ":" + this.sshPort + " failed: "
                    + SqlException.getMessageText(ex));
        }
    }

    /**
     * Closes every carried channel and the session. Returns whether a session was connected.
     */
    protected boolean sshDisconnect() {
        Enumeration e = this.carried.keys();
        while (e.hasMoreElements()) {
            Carried c = (Carried) this.carried.get(e.nextElement());
            if (c.channel != null) {
                c.channel.disconnect();
            }
        }
        this.carried.clear();
        if (this.session == null) {
            return false;
        }
        boolean was = this.session.isConnected();
        this.session.disconnect();
        this.session = null;
        return was;
    }

    private static String authentications(int mode) {
        switch (mode) {
        case AUTH_NONE:
            return "none";
        case AUTH_PUBLIC_KEY:
            return "publickey";
        case AUTH_KEYBOARD_INTERACTIVE:
            return "keyboard-interactive";
        case AUTH_GSSAPI:
            return "gssapi-with-mic";
        case AUTH_MULTI_FACTOR:
        case AUTH_CUSTOM:
            return "publickey,keyboard-interactive,password";
        default:
            return "password,keyboard-interactive";
        }
    }

    /**
     * Sets a JSch algorithm list to the names of the list that JSch knows; an empty list, or one
     * with no name JSch knows, keeps JSch's default.
     */
    private static void applyList(Session s, String key, String list) {
        if (StringUtil.isNullOrEmpty(list)) {
            return;
        }
        StringBuilder known = new StringBuilder();
        String[] names = list.split(",");
        for (int i = 0; i < names.length; i++) {
            String name = names[i].trim();
            if (name.length() > 0 && (name.equals("none") || JSch.getConfig(name) != null)) {
                if (known.length() > 0) {
                    known.append(',');
                }
                known.append(name);
            }
        }
        if (known.length() > 0) {
            s.setConfig(key, known.toString());
        }
    }

    /**
     * The key of public key authentication: the private key of the key material as PKCS#8, or the
     * key file it names when it holds no key JSch can take.
     */
    /**
     * The keys offered in public key authentication, in order.
     */
    protected CertificateHolder[] identities() {
        return new CertificateHolder[] { this.sshKey, this.primaryKey };
    }

    private static void addIdentity(JSch jsch, CertificateHolder key, String name) throws JSchException {
        byte[] der = null;
        try {
            der = key.getPrivateKeyBytes();
        } catch (RuntimeException ex) {
            // a store the JDK cannot read may still be a key file JSch reads
        }
        if (der != null) {
            String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(der)
                    + "\n-----END PRIVATE KEY-----\n";
            jsch.addIdentity(name, pem.getBytes(java.nio.charset.StandardCharsets.US_ASCII), null, null);
        } else if (!StringUtil.isNullOrEmpty(key.getStorePath())) {
            String pass = key.getStorePassword();
            jsch.addIdentity(key.getStorePath(), StringUtil.isNullOrEmpty(pass) ? null : pass.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private static com.jcraft.jsch.Proxy proxy(FirewallSettings fw) {
        String host = fw.getHost();
        boolean credentials = !StringUtil.isNullOrEmpty(fw.getUser());
        if (fw.getType() == 1) {
            ProxyHTTP p = new ProxyHTTP(host, fw.getPort() > 0 ? fw.getPort() : 80);
            if (credentials) {
                p.setUserPasswd(fw.getUser(), fw.getPassword());
            }
            return p;
        } else if (fw.getType() == 2 || fw.getType() == 10) {
            ProxySOCKS4 p = new ProxySOCKS4(host, fw.getPort() > 0 ? fw.getPort() : 1080);
            if (credentials) {
                p.setUserPasswd(fw.getUser(), fw.getPassword());
            }
            return p;
        }
        ProxySOCKS5 p = new ProxySOCKS5(host, fw.getPort() > 0 ? fw.getPort() : 1080);
        if (credentials) {
            p.setUserPasswd(fw.getUser(), fw.getPassword());
        }
        return p;
    }

    // ---- what the component decides and is told ---------------------------------------------

    /**
     * Whether the server's host key is accepted. Without acceptance the connection fails.
     */
    protected abstract boolean verifyHostKey(byte[] key, String fingerprint, String keyType);

    /**
     * A log line of the connection: level 1 info, 2 verbose, 3 debug.
     */
    protected abstract void sshLog(int level, String message, String type);

    /**
     * The answers to a keyboard-interactive request. The connection's password answers every
     * prompt unless a component asks its user.
     */
    protected String[] answerPrompts(String name, String instruction, String[] prompts, boolean[] echo) {
        String[] answers = new String[prompts.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = this.sshPassword;
        }
        return answers;
    }

    /**
     * The banner the server sent before authentication; it is kept as the server banner.
     */
    protected void onBanner(String banner) {
        this.serverBanner = banner;
    }

    private final class HostKeyCheck extends SshClient5.HostKeyDecision {
        HostKeyCheck() {
            super("SshComponent");
        }

        boolean accept(String host, byte[] key, String type) {
            serverHostKey = key;
            return verifyHostKey(key, SshClient5.fingerprint(key), type);
        }
    }

    private final class Prompts implements UserInfo, UIKeyboardInteractive {
        public String getPassphrase() {
            return sshKey != null ? sshKey.getStorePassword() : null;
        }

        public String getPassword() {
            return sshPassword;
        }

        public boolean promptPassword(String message) {
            return sshPassword != null;
        }

        public boolean promptPassphrase(String message) {
            return sshKey != null;
        }

        public boolean promptYesNo(String message) {
            return false;
        }

        public void showMessage(String message) {
            onBanner(message);
        }

        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt,
                boolean[] echo) {
            return answerPrompts(name, instruction, prompt, echo);
        }
    }

    // ---- channels ------------------------------------------------------------------------------

    /**
     * Registers a session channel to be opened. The SSH channel is opened by the request that
     * names what runs on it (startChannel). The extra values are not used by session channels.
     */
    public void openChannel(SshChannel channel, Object[] extra) {
        if (!this.carried.containsKey(channel)) {
            this.carried.put(channel, new Carried());
        }
        sshLog(3, "Channel [" + channel.getChannelName() + "] registered.", "Info");
    }

    /**
     * Asks for a pseudo terminal on a channel that is not started yet, or changes the size of the
     * one a started channel has. Modes are encoded terminal modes (opcode, uint32 value, ended by
     * 0).
     */
    protected void requestChannelPty(SshChannel channel, String term, int cols, int rows, int width, int height, byte[] modes) {
        Carried c = carriedOf(channel);
        c.pty = true;
        c.term = StringUtil.isNullOrEmpty(term) ? "vt100" : term;
        c.cols = cols;
        c.rows = rows;
        c.width = width;
        c.height = height;
        c.modes = modes;
        if (c.channel instanceof ChannelShell) {
            ((ChannelShell) c.channel).setPtySize(cols, rows, width, height);
        } else if (c.channel instanceof ChannelExec) {
            ((ChannelExec) c.channel).setPtySize(cols, rows, width, height);
        } else if (c.channel instanceof ChannelSubsystem) {
            ((ChannelSubsystem) c.channel).setPtySize(cols, rows, width, height);
        }
    }

    /**
     * Starts the registered channel: "exec" runs the command arg, "shell" starts a shell and
     * "subsystem" the subsystem arg, on a JSch channel of that type.
     */
    protected void startChannel(SshChannel channel, String type, String arg) throws ApiException {
        Carried c = carriedOf(channel);
        if (!isConnected()) {
            throw new ApiException(1001, "The SSH connection is not open.");
        }
        try {
            Channel ch;
            if (type.equalsIgnoreCase("exec")) {
                ch = this.session.openChannel("exec");
                ((ChannelExec) ch).setCommand(arg == null ? "" : arg);
            } else if (type.equalsIgnoreCase("shell")) {
                ch = this.session.openChannel("shell");
            } else if (type.equalsIgnoreCase("subsystem")) {
                ch = this.session.openChannel("subsystem");
                ((ChannelSubsystem) ch).setSubsystem(arg);
            } else {
                throw new ApiException(1040, "Unsupported channel request: " + type + ".");
            }
            if (c.pty) {
                byte[] modes = c.modes != null && c.modes.length > 0 ? c.modes : null;
                if (ch instanceof ChannelShell) {
                    ChannelShell cs = (ChannelShell) ch;
                    cs.setPty(true);
                    cs.setPtyType(c.term, c.cols, c.rows, c.width, c.height);
                    if (modes != null) {
                        cs.setTerminalMode(modes);
                    }
                } else if (ch instanceof ChannelExec) {
                    ChannelExec cs = (ChannelExec) ch;
                    cs.setPty(true);
                    cs.setPtyType(c.term, c.cols, c.rows, c.width, c.height);
                    if (modes != null) {
                        cs.setTerminalMode(modes);
                    }
                }
            }
            c.out = ch.getInputStream();
            c.err = ch.getExtInputStream();
            c.in = ch.getOutputStream();
            ch.connect(this.timeout * 1000);
            c.channel = ch;
            channel.setRemoteChannel(ch);
            channel.setChannelParams(ch.getId(), this.windowSize, this.maxPacketSize);
            sshLog(2, "Channel [" + channel.getChannelName() + "] " + type + (arg != null && !type.equals("shell") ? " " + arg : "") + " started.", "Info");
        } catch (JSchException ex) {
            throw new ApiException(ex, 1001, "Cannot open the SSH channel: " + SqlException.getMessageText(ex));
        } catch (IOException ex) {
            throw new ApiException(ex, 1001, "Cannot open the SSH channel: " + SqlException.getMessageText(ex));
        }
    }

    /**
     * Opens an SFTP channel (the "sftp" subsystem) for the channel.
     */
    protected ChannelSftp startSftp(SshChannel channel) throws ApiException {
        if (!isConnected()) {
            throw new ApiException(1001, "The SSH connection is not open.");
        }
        try {
            ChannelSftp sftp = (ChannelSftp) this.session.openChannel("sftp");
            sftp.connect(this.timeout * 1000);
            channel.setRemoteChannel(sftp);
            channel.setChannelParams(sftp.getId(), this.windowSize, this.maxPacketSize);
            return sftp;
        } catch (JSchException ex) {
            throw new ApiException(ex, 1001, "Cannot open the SFTP channel: " + SqlException.getMessageText(ex));
        }
    }

    /**
     * Sends data on a started channel.
     */
    protected void writeChannel(SshChannel channel, byte[] data, int offset, int length) throws ApiException {
        Carried c = (Carried) this.carried.get(channel);
        if (c == null || c.in == null) {
            throw new ApiException(1001, "The SSH channel [" + channel.getChannelName() + "] is not open.");
        }
        try {
            c.in.write(data, offset, length);
            c.in.flush();
        } catch (IOException ex) {
            throw new ApiException(ex, 1001, "Cannot send on the SSH channel: " + SqlException.getMessageText(ex));
        }
    }

    /**
     * Sends end of data on a channel: no more data follows from this side.
     */
    protected void endChannel(SshChannel channel) {
        Carried c = (Carried) this.carried.get(channel);
        if (c != null && c.in != null) {
            try {
                c.in.close();
            } catch (IOException ex) {
                sshLog(3, "End of data on channel [" + channel.getChannelName() + "]: " + ex.getMessage(), "Info");
            }
            c.in = null;
        }
        channel.setEofSent(true);
    }

    /**
     * Closes a channel and forgets it.
     */
    protected void closeChannel(SshChannel channel) {
        Carried c = (Carried) this.carried.remove(channel);
        if (c != null && c.channel != null) {
            c.channel.disconnect();
        }
        channel.setFinished(true);
    }

    private Carried carriedOf(SshChannel channel) {
        Carried c = (Carried) this.carried.get(channel);
        if (c == null) {
            c = new Carried();
            this.carried.put(channel, c);
        }
        return c;
    }

    /**
     * Reads what arrived on the started channels and hands it on, waiting up to waitMillis for
     * something to arrive when nothing has. Returns whether anything was handed on.
     */
    protected boolean pollChannels(int waitMillis) throws ApiException {
        long until = System.currentTimeMillis() + Math.max(0, waitMillis);
        boolean any;
        do {
            any = false;
            Vector channels = new Vector(this.carried.keySet());
            for (int i = 0; i < channels.size(); i++) {
                SshChannel channel = (SshChannel) channels.get(i);
                Carried c = (Carried) this.carried.get(channel);
                if (c == null || c.channel == null) {
                    continue;
                }
                try {
                    byte[] data = readAvailable(c.out);
                    if (data != null) {
                        any = true;
                        SshPacketBuffer packet = new SshPacketBuffer();
                        packet.writeLengthPrefixedBytes(data);
                        packet.resetPosition();
                        channelData(channel, packet);
                    }
                    byte[] ext = readAvailable(c.err);
                    if (ext != null) {
                        any = true;
                        SshPacketBuffer packet = new SshPacketBuffer();
                        packet.writeInt(1);
                        packet.writeLengthPrefixedBytes(ext);
                        packet.resetPosition();
                        channelExtendedData(channel, packet);
                    }
                    boolean drained = c.out.available() == 0 && (c.err == null || c.err.available() == 0);
                    if (drained && !c.eofReported && (c.channel.isEOF() || c.channel.isClosed())) {
                        c.eofReported = true;
                        any = true;
                        channelEof(channel);
                    }
                    if (drained && c.channel.isClosed()) {
                        any = true;
                        this.carried.remove(channel);
                        reportExit(channel, c.channel);
                        channel.setFinished(true);
                        channelClosed(channel);
                    }
                } catch (IOException ex) {
                    this.carried.remove(channel);
                    channel.setFinished(true);
                    throw new ApiException(ex, 1001, "Cannot read the SSH channel: " + SqlException.getMessageText(ex));
                }
            }
            if (!any && waitMillis > 0) {
                if (!isConnected()) {
                    break;
                }
                synchronized (this.lock) {
                    PlatformUtils.waitOn(this.lock, 10);
                }
            }
        } while (!any && System.currentTimeMillis() < until);
        return any;
    }

    private static byte[] readAvailable(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        int n = in.available();
        if (n <= 0) {
            return null;
        }
        byte[] buffer = new byte[Math.min(n, 65536)];
        int read = in.read(buffer, 0, buffer.length);
        if (read <= 0) {
            return null;
        }
        return read == buffer.length ? buffer : StringUtil.copySlice(buffer, 0, read);
    }

    /**
     * Hands on the exit-status, and the exit-signal when the process was ended by one, of a
     * closed channel as the requests that carry them.
     */
    private void reportExit(SshChannel channel, Channel ch) {
        String signal = ch.getExitSignal();
        if (!StringUtil.isNullOrEmpty(signal)) {
            SshPacketBuffer packet = new SshPacketBuffer();
            packet.writeLengthPrefixedString(signal);
            packet.writeBoolean(false);
            packet.writeLengthPrefixedString("Process ended by signal " + signal + ".");
            packet.writeLengthPrefixedString("");
            packet.resetPosition();
            channelRequest(channel, "exit-signal", packet, new boolean[] { false });
        }
        if (ch.getExitStatus() >= 0) {
            SshPacketBuffer packet = new SshPacketBuffer();
            packet.writeInt(ch.getExitStatus());
            packet.resetPosition();
            channelRequest(channel, "exit-status", packet, new boolean[] { false });
        }
    }

    /** Channel data: string data. */
    protected abstract void channelData(SshChannel channel, SshPacketBuffer packet);

    /** Extended channel data: uint32 data type (1 is stderr), string data. */
    protected abstract void channelExtendedData(SshChannel channel, SshPacketBuffer packet);

    /** A channel request of the server; reply[0] tells whether it is answered. */
    protected abstract void channelRequest(SshChannel channel, String type, SshPacketBuffer packet, boolean[] reply);

    /** The server sends no more data on the channel. */
    protected abstract void channelEof(SshChannel channel);

    /** The channel is closed. */
    protected abstract void channelClosed(SshChannel channel);

    // ---- SSH packet helpers --------------------------------------------------------------------

    /**
     * The bytes of a packet given as hex text (white space is ignored).
     */
    public byte[] resolveBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        String digits = hex.replaceAll("\\s", "");
        if (digits.length() % 2 != 0) {
            throw new ApiException(1100, "The packet is not an even number of hex digits.");
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(digits.charAt(2 * i), 16);
            int lo = Character.digit(digits.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new ApiException(1100, "The packet holds a character that is not a hex digit.");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * A packet as hex text.
     */
    public String encodeBytes(byte[] packet) {
        return packet == null ? "" : TextCodec.toHex(packet);
    }

    /**
     * A field of an SSH payload as text. The field names the types of the fields from the start
     * of the payload to the one asked for, separated by commas ("s,i" skips a string and reads a
     * uint32); a string is read in the component's encoding, numbers in decimal, a boolean as
     * "true" or "false".
     */
    public String encodeBytesWith(byte[] payload, String field) {
        PacketBuffer buffer = fieldAt(payload, field);
        String type = lastType(field);
        if (type.equals("s")) {
            return StringUtil.bytesToString(buffer.readLengthPrefixedBytes());
        } else if (type.equals("i")) {
            return String.valueOf(buffer.readInt4() & 0xFFFFFFFFL);
        } else if (type.equals("l")) {
            return String.valueOf(buffer.readInt8());
        } else if (type.equals("b")) {
            return String.valueOf(buffer.readBoolean());
        } else if (type.equals("f")) {
            return String.valueOf(buffer.readByte() & 0xFF);
        } else {
            return new java.math.BigInteger(buffer.readLengthPrefixedBytes()).toString();
        }
    }

    /**
     * A field of an SSH payload as its bytes: a string or mpint without its length, a number
     * big-endian.
     */
    public byte[] decodeBytesWith(byte[] payload, String field) {
        PacketBuffer buffer = fieldAt(payload, field);
        String type = lastType(field);
        if (type.equals("s") || type.equals("m")) {
            return buffer.readLengthPrefixedBytes();
        }
        int size = type.equals("i") ? 4 : type.equals("l") ? 8 : 1;
        return buffer.readBytes(size);
    }

    /**
     * Appends a field to an SSH payload and returns the new payload: type "s" a string in the
     * component's encoding, "i" a uint32, "l" a uint64, "b" a boolean, "f" a byte and "m" an mpint,
     * each given as text.
     */
    public byte[] encodeWith(byte[] payload, String type, String value) {
        PacketBuffer buffer = new PacketBuffer();
        if (payload != null) {
            buffer.writeBytes(payload);
        }
        String t = type == null ? "s" : type.trim().toLowerCase();
        try {
            if (t.equals("s")) {
                buffer.writeLengthPrefixedBytes(StringUtil.stringToPlatformBytes(value == null ? "" : value));
            } else if (t.equals("i")) {
                buffer.writeInt32(Long.parseLong(value.trim()));
            } else if (t.equals("l")) {
                buffer.writeInt64(Long.parseLong(value.trim()));
            } else if (t.equals("b")) {
                buffer.writeBoolean(value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1")));
            } else if (t.equals("f")) {
                buffer.writeByteInt(Integer.parseInt(value.trim()));
            } else if (t.equals("m")) {
                buffer.writeLengthPrefixedBytes(new java.math.BigInteger(value.trim()).toByteArray());
            } else {
                throw new ApiException(1100, "Unknown SSH field type: " + type + ".");
            }
        } catch (NumberFormatException ex) {
            throw new ApiException(1100, "The value \"" + value + "\" is not a number.");
        }
        return buffer.toByteArray();
    }

    private static String lastType(String field) {
        String[] types = (field == null ? "s" : field).split(",");
        return types[types.length - 1].trim().toLowerCase();
    }

    /**
     * A buffer over the payload positioned at the last field the field list names.
     */
    private static PacketBuffer fieldAt(byte[] payload, String field) {
        PacketBuffer buffer = new PacketBuffer(payload == null ? new byte[0] : payload);
        String[] types = (field == null ? "s" : field).split(",");
        try {
            for (int i = 0; i < types.length - 1; i++) {
                String t = types[i].trim().toLowerCase();
                if (t.equals("s") || t.equals("m")) {
                    buffer.readLengthPrefixedBytes();
                } else if (t.equals("i")) {
                    buffer.skip(4);
                } else if (t.equals("l")) {
                    buffer.skip(8);
                } else if (t.equals("b") || t.equals("f")) {
                    buffer.skip(1);
                } else {
                    throw new ApiException(1100, "Unknown SSH field type: " + t + ".");
                }
            }
        } catch (RuntimeException ex) {
            if (ex instanceof ApiException) {
                throw ex;
            }
            throw new ApiException(1100, "The payload is shorter than the fields named.");
        }
        return buffer;
    }
}
