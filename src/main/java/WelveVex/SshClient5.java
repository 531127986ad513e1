package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Hashtable;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;
import com.jcraft.jsch.UserInfo;

/**
 * The SSH client that SshConnection tunnels through: it signs in to the SSH server with a password
 * or a private key (JSch does the SSH protocol), opens forwarding (direct-tcpip) channels to a host
 * and port behind it, and reads each channel on a thread of its own. The callback is told of the
 * events: onData(int, String) when connected, onUpdate(int, String) when disconnected,
 * onStatus(int, String) for an error, onData(byte[], ...) to accept or reject the server's host
 * key, onStatus(String) when a channel opens, onData(String, byte[]) for channel data,
 * onUpdate(String) at a channel's end and onClose(String) when it closes.
 */
class SshClient5 {
    /**
     * Authentication modes: 2 password, 3 public key, 4 keyboard-interactive; any other tries
     * public key, then password.
     */
    private static final int AUTH_PASSWORD = 2;
    private static final int AUTH_PUBLIC_KEY = 3;
    private static final int AUTH_KEYBOARD_INTERACTIVE = 4;

    private final ResultCallback callback;
    private final Hashtable<String, String> settings = new Hashtable<String, String>();
    private final Hashtable<String, Channel> channels = new Hashtable<String, Channel>();

    private String user;
    private String password;
    private String keyFile;
    private int authMode;
    private String sshHost;
    private int sshPort = 22;
    private String localHost;
    private String charset = "UTF-8";
    private int timeout;
    private int packetSize;
    private int proxyType;
    private String proxyHost;
    private String proxyUser;
    private String proxyPassword;
    private String subsystem;

    private Session session;
    private int nextChannel = 1;

    public SshClient5(ResultCallback callback) {
        this.callback = callback;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setAuthMode(int mode) {
        this.authMode = mode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** A private key file in OpenSSH or PuTTY format; its passphrase is the password. */
    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    public void setSshHost(String host) {
        this.sshHost = host;
    }

    public void setSshPort(int port) {
        this.sshPort = port;
    }

    /** The local address the connection to the SSH server is made from; empty for any. */
    public void setLocalHost(String host) {
        this.localHost = host;
    }

    /** The charset the password and key passphrase are sent in; UTF-8 when not set. */
    public void setSshCharset(String charset) {
        this.charset = charset == null || charset.length() == 0 ? "UTF-8" : charset;
    }

    /** The connect timeout in seconds; 0 waits without limit. */
    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    /** The value given back by getMaxPacketSize. */
    public void setPacketSize(int size) {
        this.packetSize = size;
    }

    public int getMaxPacketSize() {
        return this.packetSize;
    }

    /**
     * The firewall to connect through: type 1 an HTTP tunnel, 2 SOCKS4, 3 SOCKS5 (0 none); the host
     * may carry a port as host:port (1080 for SOCKS and 80 for HTTP otherwise).
     */
    public void setProxy(int type, String host, String user, String password) {
        this.proxyType = type;
        this.proxyHost = host;
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    /**
     * The subsystem to start when a session channel is opened with openSession; empty opens the
     * SSH connection only.
     */
    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    /**
     * "Name=value" sets an SSH setting that JSch reads (for example kex, server_host_key or
     * PreferredAuthentications); a bare name returns the value set, or "".
     */
    public String processCommand(String command) {
        if (command == null) {
            return "";
        }
        int eq = command.indexOf('=');
        if (eq < 0) {
            String value = this.settings.get(command.trim());
            return value == null ? "" : value;
        }
        this.settings.put(command.substring(0, eq).trim(), command.substring(eq + 1));
        return "";
    }

    public boolean isConnected() {
        return this.session != null && this.session.isConnected();
    }

    /** Connects (true) or disconnects (false). */
    public void setConnected(boolean connect) {
        if (connect && !isConnected()) {
            try {
                connect();
            } catch (Exception ex) {
                fail(ex);
            }
        } else if (!connect) {
            close();
        }
    }

    /**
     * Makes sure the SSH connection is up and, when a subsystem is set, opens a session channel
     * that starts it.
     */
    public void openSession() {
        setConnected(true);
        if (this.subsystem != null && this.subsystem.length() > 0 && isConnected()) {
            try {
                com.jcraft.jsch.ChannelSubsystem channel = (com.jcraft.jsch.ChannelSubsystem)this.session.openChannel("subsystem");
                channel.setSubsystem(this.subsystem);
                startChannel(channel);
            } catch (Exception ex) {
                fail(ex);
            }
        }
    }

    /**
     * Opens a channel that the SSH server forwards to host:port, giving the origin address and
     * port; returns the channel's id, or null when it could not be opened.
     */
    public String openForwardChannel(String host, int port, String originHost, int originPort) {
        try {
            if (!isConnected()) {
                connect();
            }
            ChannelDirectTCPIP channel = (ChannelDirectTCPIP)this.session.openChannel("direct-tcpip");
            channel.setHost(host);
            channel.setPort(port);
            channel.setOrgIPAddress(originHost);
            channel.setOrgPort(originPort);
            return startChannel(channel);
        } catch (Exception ex) {
            fail(ex);
            return null;
        }
    }

    /**
     * Starts reading the channel, if it is not read yet.
     */
    public void attachChannel(String id) {
        Channel channel = this.channels.get(id);
        if (channel != null && !channel.isConnected()) {
            try {
                channel.connect(this.timeout * 1000);
            } catch (JSchException ex) {
                fail(ex);
            }
        }
    }

    public void sendChannelBytes(String id, byte[] data) {
        sendChannelData(id, data, 0, data.length);
    }

    public void sendChannelData(String id, byte[] data, int offset, int length) {
        Channel channel = id == null ? null : this.channels.get(id);
        if (channel == null) {
            fail(new IOException("The SSH channel " + id + " is not open."));
            return;
        }
        try {
            OutputStream out = channel.getOutputStream();
            out.write(data, offset, length);
            out.flush();
        } catch (IOException ex) {
            fail(ex);
        }
    }

    /** Closes every channel and the connection. */
    public void close() {
        for (String id : this.channels.keySet().toArray(new String[0])) {
            closeChannel(id);
        }
        if (this.session != null) {
            boolean was = this.session.isConnected();
            this.session.disconnect();
            this.session = null;
            if (was) {
                this.callback.onUpdate(0, "Disconnected.");
            }
        }
    }

    /** Closes the connection and forgets the channels and settings of the last one. */
    public void dispose() {
        close();
        this.channels.clear();
        this.nextChannel = 1;
    }

    private void connect() throws Exception {
        JSch jsch = new JSch();
        if (this.keyFile != null && this.keyFile.length() > 0 && this.authMode != AUTH_PASSWORD
                && this.authMode != AUTH_KEYBOARD_INTERACTIVE) {
            if (this.password != null && this.password.length() > 0) {
                jsch.addIdentity(this.keyFile, this.password.getBytes(this.charset));
            } else {
                jsch.addIdentity(this.keyFile);
            }
        }
        jsch.setHostKeyRepository(new AskingHostKeys());

        Session s = jsch.getSession(this.user, this.sshHost, this.sshPort);
        if (this.password != null && this.authMode != AUTH_PUBLIC_KEY) {
            s.setPassword(this.password.getBytes(this.charset));
        }
        final String pw = this.password;
        s.setUserInfo(new UserInfo() {
            public String getPassphrase() { return pw; }
            public String getPassword() { return pw; }
            public boolean promptPassword(String message) { return pw != null; }
            public boolean promptPassphrase(String message) { return pw != null; }
            public boolean promptYesNo(String message) { return false; }
            public void showMessage(String message) { callback.onError(message); }
        });
        if (this.authMode == AUTH_PASSWORD) {
            s.setConfig("PreferredAuthentications", "password,keyboard-interactive");
        } else if (this.authMode == AUTH_PUBLIC_KEY) {
            s.setConfig("PreferredAuthentications", "publickey");
        } else if (this.authMode == AUTH_KEYBOARD_INTERACTIVE) {
            s.setConfig("PreferredAuthentications", "keyboard-interactive,password");
        }
        for (String name : this.settings.keySet()) {
            s.setConfig(name, this.settings.get(name));
        }
        if (this.proxyType != 0 && this.proxyHost != null && this.proxyHost.length() > 0) {
            s.setProxy(proxy(this.proxyType, this.proxyHost, this.proxyUser, this.proxyPassword));
        }
        if (this.localHost != null && this.localHost.length() > 0) {
            s.setSocketFactory(new LocalSocketFactory(this.localHost, 0));
        }
        if (this.timeout > 0) {
            s.setTimeout(this.timeout * 1000);
        }
        this.callback.onData(this.sshHost, 0, "Connecting to " + this.sshHost + ":" + this.sshPort + ".");
        s.connect(this.timeout * 1000);
        this.session = s;
        this.callback.onData(0, "Connected to " + this.sshHost + ":" + this.sshPort + " (" + s.getServerVersion() + ").");
    }

    /**
     * The proxy for firewall type 1 (HTTP tunnel), 2 (SOCKS4) or else SOCKS5, signing in with the
     * user and password; the packet channel connects through it as well.
     */
    static com.jcraft.jsch.Proxy proxy(int proxyType, String proxyHost, String proxyUser, String proxyPassword) {
        int colon = proxyHost.lastIndexOf(':');
        String host = colon > 0 ? proxyHost.substring(0, colon) : proxyHost;
        int port = colon > 0 ? Integer.parseInt(proxyHost.substring(colon + 1)) : (proxyType == 1 ? 80 : 1080);
        boolean credentials = proxyUser != null && proxyUser.length() > 0;
        if (proxyType == 1) {
            ProxyHTTP proxy = new ProxyHTTP(host, port);
            if (credentials) {
                proxy.setUserPasswd(proxyUser, proxyPassword);
            }
            return proxy;
        } else if (proxyType == 2) {
            ProxySOCKS4 proxy = new ProxySOCKS4(host, port);
            if (credentials) {
                proxy.setUserPasswd(proxyUser, proxyPassword);
            }
            return proxy;
        }
        ProxySOCKS5 proxy = new ProxySOCKS5(host, port);
        if (credentials) {
            proxy.setUserPasswd(proxyUser, proxyPassword);
        }
        return proxy;
    }

    /**
     * Connects the channel, tells the callback it is open and reads it on a thread until it ends.
     */
    private String startChannel(final Channel channel) throws Exception {
        final String id = String.valueOf(this.nextChannel++);
        final InputStream in = channel.getInputStream();
        channel.connect(this.timeout * 1000);
        this.channels.put(id, channel);
        this.callback.onStatus(id);
        Thread reader = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[32768];
                try {
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        if (n > 0) {
                            byte[] data = new byte[n];
                            System.arraycopy(buffer, 0, data, 0, n);
                            callback.onData(id, data);
                        }
                    }
                    callback.onUpdate(id);
                } catch (Exception ex) {
                    if (channels.containsKey(id)) {
                        fail(ex);
                    }
                }
                closeChannel(id);
            }
        }, "SshClient5 channel " + id);
        reader.setDaemon(true);
        reader.start();
        return id;
    }

    private void closeChannel(String id) {
        Channel channel = this.channels.remove(id);
        if (channel != null) {
            channel.disconnect();
            this.callback.onClose(id);
        }
    }

    private void fail(Exception ex) {
        String message = ex.getMessage() == null ? ex.toString() : ex.getMessage();
        this.callback.onStatus(1, message);
    }

    /**
     * The MD5 fingerprint of a host key as colon-separated hex pairs.
     */
    static String fingerprint(byte[] key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException ex) {
            return "";
        }
    }

    /**
     * A host key repository that decides on the server's host key itself (accept) instead of
     * reading a known-hosts file; it stores no keys.
     */
    abstract static class HostKeyDecision implements HostKeyRepository {
        private final String id;

        HostKeyDecision(String id) {
            this.id = id;
        }

        abstract boolean accept(String host, byte[] key, String type);

        public int check(String host, byte[] key) {
            String type = "";
            try {
                type = new HostKey(host, key).getType();
            } catch (JSchException ex) {
                // an unknown key type is passed on without a name
            }
            return accept(host, key, type) ? OK : NOT_INCLUDED;
        }

        public void add(HostKey hostkey, UserInfo ui) {
        }

        public void remove(String host, String type) {
        }

        public void remove(String host, String type, byte[] key) {
        }

        public String getKnownHostsRepositoryID() {
            return this.id;
        }

        public HostKey[] getHostKey() {
            return new HostKey[0];
        }

        public HostKey[] getHostKey(String host, String type) {
            return new HostKey[0];
        }
    }

    /**
     * Asks the callback to accept the server's host key instead of reading a known-hosts file.
     */
    private final class AskingHostKeys extends HostKeyDecision {
        AskingHostKeys() {
            super("SshClient5");
        }

        boolean accept(String host, byte[] key, String type) {
            boolean[] accept = new boolean[] { false };
            callback.onData(key, fingerprint(key), type, host, type, "", accept);
            return accept[0];
        }
    }

    /**
     * Makes the connection to the SSH server from the given local address.
     */
    static final class LocalSocketFactory implements SocketFactory {
        private final String localHost;
        /** Seconds the connection may take; 0 waits without limit. */
        private final int timeout;

        LocalSocketFactory(String localHost, int timeout) {
            this.localHost = localHost;
            this.timeout = timeout;
        }

        public Socket createSocket(String host, int port) throws IOException {
            Socket socket = new Socket();
            socket.bind(new InetSocketAddress(InetAddress.getByName(this.localHost), 0));
            socket.connect(new InetSocketAddress(host, port), this.timeout * 1000);
            return socket;
        }

        public InputStream getInputStream(Socket socket) throws IOException {
            return socket.getInputStream();
        }

        public OutputStream getOutputStream(Socket socket) throws IOException {
            return socket.getOutputStream();
        }
    }
}
