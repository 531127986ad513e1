package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * The base of the components: it keeps the context object the component was created with, hands
 * configuration settings to the component's property handler, and tracks whether a pending
 * operation has finished while AWT events are pumped (see EventPump).
 *
 * The handlers for a setting are tried in turn: handleProperty(PropertyRequest), getOption,
 * property, resolveProperty, handleAttribute(PropertyRequest), handleProperty(AttributeParser),
 * processAttribute, accessAttribute, handleAttribute(AttributeParser) and getProperty. A component
 * overrides the one it uses and hands the names it does not know to the super method, so the next
 * handler in the chain sees them; the last one answers the settings every component shares.
 */
public class BaseControl {
    /** The application package when the driver runs inside an Android application, else null. */
    public static String androidApp = null;
    /** The Android platform version when the driver runs on Android, else null. */
    public static String androidPlatform = null;
    /** A registry key that replaces the default one for lookups, or null. */
    public static String registryOverride = null;

    public static final int CR = 13;
    public static final int LF = 10;
    public static final byte[] CRLF = { 13, 10 };
    public static final String PATH_SEPARATOR = "/";
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] DEFAULT_BYTES = new byte[0];
    protected static final Object SYNC_LOCK = new Object();

    private static volatile BaseControl lastControl = null;

    protected final Object context;
    protected final Object lock = new Object();
    protected final SocketHelper socketHelper = new SocketHelper();
    protected boolean daemonThreads = true;
    protected byte[] emptyBuffer = new byte[0];
    protected byte[] emptyData = new byte[0];
    protected Encoder encoder = new Encoder("utf-8");
    protected boolean finished = true;
    protected int logLevel = 1;
    private boolean pending = false;
    private boolean active = false;
    private int mode = 0;
    private long bytesCounted = 0;
    private String options = "";

    public BaseControl(Object context) {
        this.context = context;
        lastControl = this;
    }

    /**
     * True when the os.name system property contains the given name, in any case.
     */
    public static boolean isOperatingSystem(String name) {
        String os = System.getProperty("os.name", "");
        return name != null && os.toLowerCase().contains(name.toLowerCase());
    }

    /**
     * The way events are pumped while an operation waits: 1 dispatches the system event queue
     * directly, any other value pushes a private queue. Read from the system property
     * "WelveVex.eventMode"; 0 when it is not set or not a number.
     */
    public static int getEventMode() {
        try {
            return Integer.parseInt(System.getProperty("WelveVex.eventMode", "0").trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * The component created last; a new base component with no context when there is none yet.
     */
    public static BaseControl current() {
        BaseControl c = lastControl;
        return c != null ? c : new BaseControl(null);
    }

    public static BaseControl instance() {
        return current();
    }

    /**
     * A new empty file in the temporary directory, deleted when the JVM exits.
     */
    public File newTempFile() throws IOException {
        File f = File.createTempFile("tmp", ".tmp");
        f.deleteOnExit();
        return f;
    }

    public File createTempFile() throws IOException {
        return newTempFile();
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Ends the wait of a pending operation after an event was dispatched.
     */
    public void release() {
        pending = false;
    }

    /**
     * Ends the wait and, when all is set, finishes the component.
     */
    public void release(boolean all) {
        release();
        if (all) {
            finish(true);
        }
    }

    protected void processEvents() {
        processEvents(0);
    }

    /**
     * Pumps AWT events once while an operation is pending.
     */
    protected void processEvents(int timeout) {
        if (pending) {
            EventPump.pump(this);
        }
    }

    protected void initialize(int mode) {
        this.mode = mode;
        this.finished = true;
        this.pending = false;
        this.bytesCounted = 0;
    }

    public void finish() {
        finish(false);
    }

    public void finish(boolean closeConnection) {
        finished = true;
        pending = false;
    }

    public void dispose() {
        dispose(false);
    }

    public void dispose(boolean isFinalize) {
        finish(true);
        if (lastControl == this) {
            lastControl = null;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * Reports an error of the component. The base reports it as an exception.
     */
    public void onError(int code, String message) {
        throw new ApiException(code, message);
    }

    void onClose() {
        finish(true);
    }

    /**
     * Called when the underlying connection closed.
     */
    protected void fireClosed() {
        onClose();
    }

    /**
     * Receives a status message of the component. The base has no listener and drops it.
     */
    public void notifyListener(int code, String message) {
    }

    protected void countBytes(int count) {
        bytesCounted += count;
    }

    protected void onBytesRead(int count) {
        countBytes(count);
    }

    /**
     * Called when all output has been written; pumps the events that are still waiting.
     */
    protected void finishOutput() {
        processEvents(0);
    }

    /**
     * The length of the named file, or 0 when the name is empty or no such file exists.
     */
    protected static long fileLength(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return 0L;
        }
        File f = new File(fileName);
        return f.isFile() ? f.length() : 0L;
    }

    /**
     * Compares two texts without regard to case; null sorts first.
     */
    protected static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    /**
     * Ends the operation under way: its wait ends and the component finishes.
     */
    public void abort() {
        release(true);
    }

    /**
     * The settings ("Name=Value", one a line) given with setOptions; a component hands them on to
     * the components it creates.
     */
    public String getOptions() {
        return options;
    }

    /**
     * Keeps the settings and applies each line to this component with config.
     */
    public void setOptions(String value) {
        options = value == null ? "" : value;
        for (String line : options.split("\r?\n")) {
            if (line.trim().length() > 0) {
                config(line.trim());
            }
        }
    }

    protected void setEncoding(String encoding) {
        this.encoder = new Encoder(encoding);
    }

    /**
     * Applies a configuration setting, "Name=Value", or asks for one with "Name", and returns the
     * current value.
     */
    public String config(String setting) {
        return handleProperty(new PropertyRequest(setting));
    }

    protected String handleProperty(PropertyRequest request) {
        return getOption(request);
    }

    protected String getOption(PropertyRequest request) {
        return property(request);
    }

    protected String property(PropertyRequest request) {
        return resolveProperty(request);
    }

    protected String resolveProperty(PropertyRequest request) {
        return handleAttribute(request);
    }

    protected String handleAttribute(PropertyRequest request) {
        return handleProperty((AttributeParser) request);
    }

    protected String handleProperty(AttributeParser attr) {
        return processAttribute(attr);
    }

    protected String processAttribute(AttributeParser attr) {
        return accessAttribute(attr);
    }

    protected String accessAttribute(AttributeParser attr) {
        return handleAttribute(attr);
    }

    protected String handleAttribute(AttributeParser attr) {
        return getProperty(attr);
    }

    /**
     * The settings every component shares: LogLevel, Encoding (also named Charset) and Active.
     * Any other name is an error.
     */
    protected String getProperty(AttributeParser attr) {
        if (attr.matchesName("LogLevel")) {
            if (attr.isValueless()) {
                return String.valueOf(getLogLevel());
            }
            setLogLevel(attr.getIntegerValue());
        } else if (attr.matchesName("Encoding") || attr.matchesName("Charset")) {
            if (attr.isValueless()) {
                return encoder.getEncoding();
            }
            setEncoding(attr.getValue());
        } else if (attr.matchesName("Active")) {
            if (attr.isValueless()) {
                return String.valueOf(active);
            }
            setActive(attr.getBooleanValue());
        } else {
            throw new ApiException(202, "Unknown config setting: \"" + attr.getName() + "\".");
        }
        return "";
    }

    /**
     * Turns text into bytes, and bytes into text, in one named character encoding.
     */
    protected static class Encoder {
        private final String encoding;

        public Encoder(String encoding) {
            this.encoding = encoding;
        }

        public String getEncoding() {
            return encoding;
        }

        public byte[] encode(String text) {
            try {
                return text.getBytes(encoding);
            } catch (UnsupportedEncodingException ex) {
                throw new ApiException(ex, 0, "Unsupported encoding: " + encoding);
            }
        }

        public String decode(byte[] data) {
            try {
                return new String(data, encoding);
            } catch (UnsupportedEncodingException ex) {
                throw new ApiException(ex, 0, "Unsupported encoding: " + encoding);
            }
        }
    }

    /**
     * The datagram socket operations the UDP components use.
     */
    protected static class SocketHelper {
        public DatagramSocket createDatagramSocket(InetAddress local, int port, boolean reuse) throws IOException {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(reuse);
            socket.bind(new InetSocketAddress(local, port));
            return socket;
        }

        public boolean isReuseAddress(DatagramSocket socket) throws SocketException {
            return socket.getReuseAddress();
        }

        public void connect(DatagramSocket socket, InetAddress address, int port) {
            socket.connect(address, port);
        }

        public void setSendBufferSize(DatagramSocket socket, int size) throws SocketException {
            if (size > 0) {
                socket.setSendBufferSize(size);
            }
        }

        public void setReceiveBufferSize(DatagramSocket socket, int size) throws SocketException {
            if (size > 0) {
                socket.setReceiveBufferSize(size);
            }
        }

        public void setData(DatagramPacket packet, byte[] data, int offset, int length) {
            packet.setData(data, offset, length);
        }
    }
}
