package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import jdk.net.ExtendedSocketOptions;

/**
 * A TCP server over java.net.ServerSocket: one thread accepts clients, and one thread per
 * connection reads its bytes. Each connection is known by an id; the subclass is told of
 * connection requests, connections, data, errors and disconnections through the event methods.
 * Data is sent with send, which blocks until all of it is written.
 */
abstract class SocketServer {

    // connection ids are the numbers of the accepted sockets
    private final AtomicLong lastId = new AtomicLong();
    private final Hashtable<String, ClientConnection> connections = new Hashtable<String, ClientConnection>();
    private ServerSocket serverSocket;

    private int defaultBufferSize = 8192;
    private int maxPacketLength = 0;     // 0: the read buffer's size
    private int maxConnectionCount = 0;  // 0: not limited
    private boolean keepAlive = false;
    private int keepAliveTime = 0;       // seconds; 0 the system default
    private int keepAliveInterval = 0;   // seconds; 0 the system default
    private int outBufferSize = 0;       // 0 the system default

    // **************************************************************
    // Events
    // **************************************************************

    /**
     * A client at the host and port asks to connect; accept[0] (true on entry) set to false refuses it.
     */
    public abstract void onReadComplete(String remoteHost, int remotePort, boolean[] accept);

    public abstract void onConnect(String connectionId, int statusCode, String description);

    public abstract void onDisconnect(String connectionId, int statusCode, String description);

    public abstract void onError(String connectionId, int errorCode, String description);

    /**
     * Bytes received from the connection; complete is true when they are all that was read.
     */
    public abstract void onData(String connectionId, byte[] data, boolean complete);

    public abstract void onStatus(String connectionId, String status);

    /**
     * The certificate the server's TLS connections present: the store type, the store, its
     * password and the certificate's subject.
     */
    public abstract void recordError(int storeType, String store, String password, String subject);

    // **************************************************************
    // Settings
    // **************************************************************

    public int getDefaultBufferSize() {
        return defaultBufferSize;
    }

    /**
     * The most bytes handed to onData at once; 0 or less leaves the read buffer's size.
     */
    public void setMaxPacketLength(int length) {
        maxPacketLength = length;
    }

    /**
     * Sets "Name=value": MaxConnections, KeepAliveTime, KeepAliveInterval (seconds) or
     * OutBufferSize. A bare name returns its value.
     */
    public String setConfig(String setting) {
        int eq = setting.indexOf('=');
        String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        if (eq < 0) {
            if (name.equalsIgnoreCase("MaxConnections")) return "" + maxConnectionCount;
            if (name.equalsIgnoreCase("KeepAliveTime")) return "" + keepAliveTime;
            if (name.equalsIgnoreCase("KeepAliveInterval")) return "" + keepAliveInterval;
            if (name.equalsIgnoreCase("OutBufferSize")) return "" + outBufferSize;
            throw new ErrorCodeException(101, "Unknown configuration setting: '" + name + "'.");
        }
        int value;
        try {
            value = Integer.parseInt(setting.substring(eq + 1).trim());
        } catch (NumberFormatException e) {
            throw new ErrorCodeException(e, 101, "Invalid value for configuration setting '" + name + "'.");
        }
        if (name.equalsIgnoreCase("MaxConnections")) {
            maxConnectionCount = value;
        } else if (name.equalsIgnoreCase("KeepAliveTime")) {
            keepAliveTime = value;
        } else if (name.equalsIgnoreCase("KeepAliveInterval")) {
            keepAliveInterval = value;
        } else if (name.equalsIgnoreCase("OutBufferSize")) {
            outBufferSize = value;
        } else {
            throw new ErrorCodeException(101, "Unknown configuration setting: '" + name + "'.");
        }
        return "";
    }

    /**
     * Turns TCP keep-alive on or off, for the open connections and the ones accepted later.
     */
    public void setKeepAlive(boolean flag) throws ErrorCodeException {
        keepAlive = flag;
        for (ClientConnection connection : connections.values().toArray(new ClientConnection[0])) {
            try {
                applyKeepAlive(connection.socket);
            } catch (IOException e) {
                throw new ErrorCodeException(e, 100, e.getMessage());
            }
        }
    }

    private void applyKeepAlive(Socket socket) throws IOException {
        socket.setKeepAlive(keepAlive);
        if (keepAlive) {
            // The idle time and interval are options of the platform's TCP; where it has none the
            // system's defaults stay.
            try {
                if (keepAliveTime > 0) socket.setOption(ExtendedSocketOptions.TCP_KEEPIDLE, keepAliveTime);
                if (keepAliveInterval > 0) socket.setOption(ExtendedSocketOptions.TCP_KEEPINTERVAL, keepAliveInterval);
            } catch (UnsupportedOperationException e) {
                onStatus("", "TCP keep-alive time and interval are not supported on this platform.");
            }
        }
    }

    // **************************************************************
    // Listening
    // **************************************************************

    /**
     * Listens on the port of the host (null or "" for all addresses) and starts accepting clients.
     */
    public void listen(String host, int port) throws IOException {
        if (serverSocket != null) {
            throw new ErrorCodeException(102, "The server is already listening.");
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        InetSocketAddress address = (host == null || host.length() == 0)
            ? new InetSocketAddress(port) : new InetSocketAddress(InetAddress.getByName(host), port);
        socket.bind(address);
        serverSocket = socket;
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(socket);
            }
        }, "SocketServer-accept-" + socket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    private void acceptLoop(ServerSocket listener) {
        while (!listener.isClosed()) {
            Socket socket;
            try {
                socket = listener.accept();
            } catch (IOException e) {
                if (!listener.isClosed()) {
                    onError("", 100, e.getMessage());
                }
                break;
            }
            boolean[] accept = new boolean[] { true };
            if (maxConnectionCount > 0 && connections.size() >= maxConnectionCount) {
                accept[0] = false;
            }
            onReadComplete(socket.getInetAddress().getHostAddress(), socket.getPort(), accept);
            if (!accept[0]) {
                closeQuietly(socket);
                continue;
            }
            ClientConnection connection;
            try {
                applyKeepAlive(socket);
                if (outBufferSize > 0) {
                    socket.setSendBufferSize(outBufferSize);
                }
                connection = new ClientConnection("" + lastId.incrementAndGet(), socket);
            } catch (IOException e) {
                onError("", 100, e.getMessage());
                closeQuietly(socket);
                continue;
            }
            connections.put(connection.id, connection);
            onConnect(connection.id, 0, "");
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(connection);
                }
            }, "SocketServer-read-" + connection.id);
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readLoop(ClientConnection connection) {
        int size = (maxPacketLength > 0) ? maxPacketLength : defaultBufferSize;
        byte[] buffer = new byte[size];
        String reason = "";
        int code = 0;
        try {
            while (true) {
                int read = connection.input.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                if (read > 0) {
                    byte[] data = new byte[read];
                    System.arraycopy(buffer, 0, data, 0, read);
                    onData(connection.id, data, true);
                }
            }
        } catch (IOException e) {
            // a socket closed by disconnect ends the loop without an error
            if (!connection.closed) {
                code = 100;
                reason = e.getMessage();
                onError(connection.id, code, reason);
            }
        }
        close(connection, code, reason);
    }

    // **************************************************************
    // Connections
    // **************************************************************

    public String[] getConnections() {
        return connections.keySet().toArray(new String[0]);
    }

    public boolean isConnected(String connectionId) {
        ClientConnection connection = connections.get(connectionId);
        return connection != null && !connection.closed;
    }

    /**
     * True while the connection can be written to.
     */
    public boolean isAvailable(String connectionId) {
        ClientConnection connection = connections.get(connectionId);
        return connection != null && !connection.closed && !connection.socket.isOutputShutdown();
    }

    /**
     * True when a send on the connection would not wait for another one to end.
     */
    public boolean isReadyToSend(String connectionId) {
        ClientConnection connection = connections.get(connectionId);
        return connection != null && !connection.closed && !connection.sending;
    }

    /**
     * Sends the bytes; getBytesSent then tells how many went out. Error 1117: the connection is
     * not open; 100: the write failed.
     */
    public void send(String connectionId, byte[] data, int offset, int length) throws ConnectionClosedException {
        ClientConnection connection = connections.get(connectionId);
        if (connection == null || connection.closed) {
            throw new ConnectionClosedException(new SqlException(1117, "The connection '" + connectionId + "' is not open."));
        }
        synchronized (connection.output) {
            connection.sending = true;
            connection.bytesSent = 0;
            try {
                connection.output.write(data, offset, length);
                connection.output.flush();
                connection.bytesSent = length;
            } catch (IOException e) {
                throw new ConnectionClosedException(new SqlException(e, 100, e.getMessage()));
            } finally {
                connection.sending = false;
            }
        }
    }

    /**
     * The bytes the last send on the connection wrote.
     */
    public int getBytesSent(String connectionId) {
        ClientConnection connection = connections.get(connectionId);
        return connection == null ? 0 : connection.bytesSent;
    }

    /**
     * Lets the reading and accepting threads run while the caller waits.
     */
    public void doEvents() {
        Thread.yield();
    }

    public String getRemoteHost(String connectionId) {
        ClientConnection connection = connections.get(connectionId);
        return connection == null ? "" : connection.socket.getInetAddress().getHostAddress();
    }

    /**
     * The IP address of the client of the connection, the id given as any object; "" for an
     * unknown connection.
     */
    public String getRemoteAddress(Object connectionId) {
        return getRemoteHost(String.valueOf(connectionId));
    }

    public int getRemotePort(Object connectionId) {
        ClientConnection connection = connections.get(String.valueOf(connectionId));
        return connection == null ? 0 : connection.socket.getPort();
    }

    /**
     * Ends the connection once the data sent before has gone out.
     */
    public void closeConnection(String connectionId) {
        ClientConnection connection = connections.get(connectionId);
        if (connection != null) {
            synchronized (connection.output) {
                disconnect(connectionId);
            }
        }
    }

    /**
     * Closes the connection at once; onDisconnect tells of it.
     */
    public void disconnect(String connectionId) {
        ClientConnection connection = connections.get(connectionId);
        if (connection != null) {
            close(connection, 0, "Disconnected by the server.");
        }
    }

    private void close(ClientConnection connection, int code, String reason) {
        synchronized (connection) {
            if (connection.closed) {
                return;
            }
            connection.closed = true;
            connections.remove(connection.id);
        }
        closeQuietly(connection.socket);
        onDisconnect(connection.id, code, reason);
    }

    /**
     * Stops listening and closes every connection.
     */
    public void reset() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                onError("", 100, e.getMessage());
            }
            serverSocket = null;
        }
        for (String id : getConnections()) {
            disconnect(id);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // the socket is closed either way
        }
    }

    private static final class ClientConnection {
        final String id;
        final Socket socket;
        final InputStream input;
        final OutputStream output;
        volatile boolean closed;
        volatile boolean sending;
        volatile int bytesSent;

        ClientConnection(String id, Socket socket) throws IOException {
            this.id = id;
            this.socket = socket;
            this.input = socket.getInputStream();
            this.output = socket.getOutputStream();
        }
    }
}
