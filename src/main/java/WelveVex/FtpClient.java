/*
 * Drives FTP and FTPS sessions over a line-based control connection, while a LocalFileSender
 * carries file and listing data. Public commands map to numbered actions, and performAction runs
 * them one at a time under lock. For each action it connects on demand, sends commands through
 * sendCommandFull, reads each reply with readFullResponse, waits for the data channel's state to
 * return to 0, then cleans up and throws any error. openDataConnection sets up each passive or
 * active data connection and copies the control connection's TLS settings to it. Listing lines go
 * through parseListLine into listEntries and the listener, and events raised off the event thread
 * are queued and delivered on it.
 */
package WelveVex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * FTP and FTPS client.
 */
public class FtpClient extends LineProtocolClient {

    /**
     * If True, the CCC command is sent after login and the control
     * channel falls back to clear text.
     */
    private boolean clearCommandChannel=false;

    /**
     * If True, the data channel is requested in clear text (PROT C)
     * and is not secured.
     */
    private boolean useClearDataChannel=false;

    /**
     * If True, the old "AUTH SSL" command is sent instead of "AUTH TLS".
     */
    private boolean useOldAuthSsl=false;

    /**
     * When true, the connect action sends PBSZ 0 and PROT P after login if TLS is implicit, or
     * automatic on a port other than 21. A clear data channel takes precedence and sends PROT C
     * instead.
     */
    private boolean useProtWhenImplicit=true;

    /**
     * Read by the quit action: when true and the control connection is under TLS (securityState
     * 3), stopSsl runs after QUIT and before the socket is closed.
     */
    private boolean stopSslBeforeDisconnecting=false;

    private boolean disconnectDiWhenSslComplete=false;

    private boolean reuseSslSessionInDi = true;

    /**
     * Read by openDataConnection in three cases together: this is true, the TLS data connection
     * goes to the same address as the control connection, and the control host was given by name.
     * The data channel's TLS host name is then set to that name.
     */
    private boolean reusePiSslSessionInDi = true;

    /**
     * Text that action 17 (sendCustomCommand) sends as it is. When it is empty, that action only
     * reads a reply.
     */
    private String customCommand="";

    /**
     * Carries every transfer and listing. initialize releases the old instance before making a new
     * one, and performAction polls its state until it falls back to 0, which marks the transfer as
     * finished.
     */
    private LocalFileSender dataChannel=null;

    /**
     * Number of the action performAction is running, 0 while idle. A non-zero value rejects every
     * new action except close (0) and abort (1), which act on the running one. performAction's
     * final block resets it to 0.
     */
    private int currentAction=0;

    /**
     * 0 leaves the server's own type. 1 makes connect send TYPE A and 2 makes it send TYPE I.
     * Actions 14 and 15 update it after their TYPE command succeeds.
     */
    int transferType=0;

    /**
     * Decimal text, parsed at the start of each action; a bad value fails with 202. When it is not
     * "0", downloads and uploads send REST with it before the transfer command, and uploads skip
     * that many bytes of the input first.
     */
    private String startByte="0";

    /**
     * Prefixes of listing lines that parseListLine drops before parsing, compared without regard
     * to case.
     */
    private String[] ignoreEntries=new String[]{};

    /**
     * Three-digit reply codes that readFullResponse does not turn into an exception. performAction
     * empties the list after every action, so a setting applies to one action only.
     */
    private String[] ignorableErrors=new String[]{};

    /**
     * When true, login keeps reading reply lines after USER until one starts with a digit, so
     * banner text without a reply code is passed over.
     */
    private boolean multilineBanner=false;

    /**
     * True makes openDataConnection send PASV or EPSV and connect out to the address in the reply.
     * False makes the data channel listen and sends PORT or EPRT.
     */
    private boolean passiveMode=false;

    private String userName="";

    /**
     * Used only by login. It is sent as a second USER after the main login when proxyType is 1,
     * and as the user name when the first USER gets a 220- reply.
     */
    private String proxyUser="";

    /**
     * Sent as PASS after proxyUser when proxyType is 1; skipped when empty.
     */
    private String proxyPassword="";

    /**
     * Only the value 1 changes the login sequence, adding the proxyUser and proxyPassword pair
     * after the main login.
     */
    private int proxyType=0;

    private String password="";

    private String account="";

    /**
     * Set at the end of login. The connect action clears it before connecting, then logs in only
     * if initSecurity has not already done so during the AUTH TLS exchange.
     */
    private boolean loginSent=false;

    /**
     * Directory to change to. Action 16 sends it with CWD, or with CDUP for "..", and a connect
     * does the same at its end when the value is non-empty. getCurrentDirectory overwrites it with
     * the PWD reply.
     */
    private String directory="";

    private String remoteFile="";

    /**
     * New name sent with RNTO. rename stores it just before running action 7, which sends RNFR
     * with remoteFile first.
     */
    private String renameTo="";

    /**
     * Passed to readFullResponse as logResponse for custom commands. When true, a 1xx preliminary
     * reply ends the read instead of waiting for the final reply.
     */
    private boolean singleLineResponse=false;

    /**
     * Cleared by sendCommandFull before each command is sent, and set once readFullResponse has
     * read a complete reply. While it is still false at the end of an action, performAction reads
     * the pending reply.
     */
    private boolean responseReady=false;

    /**
     * When false, a download to an existing local file fails with 148 unless AppendToLocalFile is
     * set.
     */
    private boolean overwrite=true;

    /**
     * When true, downloads append to the local file, which must already exist; otherwise the
     * download fails with 145.
     */
    private boolean appendToLocalFile=false;

    /**
     * Makes passive mode send EPSV instead of PASV and take the port from the reply's
     * "|"-separated fields.
     */
    private boolean useEpsv=false;

    /**
     * Makes active mode send EPRT with a |1|address|port| argument instead of PORT.
     */
    private boolean useEprt=false;

    /**
     * When true, openDataConnection does not return after a passive connect until the data channel
     * reports it is connected.
     */
    private boolean waitForDataConnection=false;

    /**
     * Used for PASV replies only when autoSelectDataIp is false. The data connection then goes to
     * the control connection's host instead of the address in the reply.
     */
    private boolean useRemoteHostForPassive=false;

    /**
     * When true, resolveAddress swaps a private address in a PASV reply for the control host. It
     * is checked before useRemoteHostForPassive.
     */
    private boolean autoSelectDataIp=true;

    /**
     * When non-empty, sent unchanged as the PORT or EPRT argument, in place of the one built from
     * the data channel's local address and port.
     */
    private String activeModePortAddress="";

    /**
     * Cap on the entries kept in listEntries: -1 keeps all, a positive value keeps that many, 0
     * keeps none. The listener hears of every entry either way.
     */
    private int maxDirEntries=-1;

    /**
     * Format fetchModifiedTime renders MDTM values in. When empty, the raw reply value is
     * returned.
     */
    private String fileTimeFormat="M/d/yyyy hh:mm:ss a";

    /**
     * Address put into PORT or EPRT in place of the data channel's local address. Empty uses the
     * local address.
     */
    private String activeModeIp="";

    /**
     * Parser set by DirEntryFormat. parseListLine uses it for lines the custom regex does not
     * match, before trying the built-in patterns.
     */
    private FileInfoParser dirEntryFormat=null;

    /**
     * Compiled from the part of DirEntryPattern after "|". It is null while that pattern is empty,
     * which skips the custom step in parseListLine.
     */
    private PatternHelper dirEntryRegex=null;

    private String dirEntryPattern="";

    /**
     * Capture group numbers within dirEntryRegex for size, date, name and type, set by
     * setDirEntryPattern. A value of -1 leaves that field at its default.
     */
    private int sizeGroup=-1;

    private int dateGroup=-1;

    private int nameGroup=-1;

    private int typeGroup=-1;

    /**
     * Text the type group must equal for an entry to count as a directory. It is empty unless
     * setDirEntryPattern gives one after "=".
     */
    private String typeDirValue="";

    /**
     * Built-in pattern for Unix-style LIST lines. Group 1 is the type character, 2 the size, 3 the
     * date with the time or year, and 4 the name. resetSettings rebuilds it with the same text.
     */
    private PatternHelper unixListPattern = new PatternHelper(
            "([dl\\-])(?:(?:[r\\-][w\\-][xst\\-]){3})\\s+\\d*\\s+(?:\\S+\\s+){0,2}\\S+\\s+(\\d+)\\s+((?:(?:[ \\d]\\d\\s+[A-Z\\u00C0-"+
            "\\u00ff][a-z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff])|(?:[A-Z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff]\\"+
            "s+[ \\d]\\d)|(?:\\d?\\d\\w\\s+[ \\d]\\d\\w))\\s+(?:(?:\\d\\d\\d\\d\\w?)|(?:\\d{1,2}:\\d\\d(?:\\s+(?:AM|PM))?)))\\"+
            "s+(.*)",5);

            /**
             * Built-in pattern for DOS-style lines. Group 1 is the date and time, 2 is either
             * <DIR> or the size, and 3 is the name.
             */
            private PatternHelper dosListPattern = new PatternHelper(
                    "(\\d\\d-\\d\\d-\\d\\d(?:\\d\\d)?\\s+\\d\\d:\\d\\d(?:AM|PM)?)\\s+(<DIR>|\\d+)\\s+(.*)",5);

            /**
             * Built-in pattern for MVS-style lines. Group 1 is the size, 2 the date and time, and
             * 3 the name; matches are always taken as files.
             */
            private PatternHelper mvsListPattern = new PatternHelper(
                    "[I-][AC-][R-][T-][E-][M-][U-][N-][P-]-(?:TCP|FTP)\\s+[A]\\s+[^\\s]+\\s+\\d+\\s+(\\d+)"+
                    "\\s+([A-Z][a-z][a-z]\\s?\\d\\d\\s+\\d\\d:\\d\\d)\\s+(.*)",5);

            /**
             * Typed listener that receives status, data and entry callbacks; while it is null all
             * of them are skipped. Only setTarget assigns it.
             */
            private ResultListener6 listener = null;

            /**
             * Holds progress, data, end and entry events raised off the event thread. pollEvents
             * or finishTransfer dispatches them on that thread.
             */
            private PendingOp eventQueue = null;

            /**
             * When true, an event raised on a thread other than the event thread is queued, and
             * the raising thread blocks in waitForEvents until it is delivered.
             */
            private boolean synchronizeDiEvents = true;

            /**
             * RemoteFileEntry objects from the last listing. It is cleared when a listing starts
             * and after a directory change, and getListEntries hands out this same object.
             */
            private Vector listEntries = new Vector();

            /**
             * When true, downloads send SIZE first and uploads take the file length or the
             * stream's available() count, so progress callbacks get a percentage. Otherwise they
             * get 0.
             */
            private boolean calculatePercentDone=true;

            /**
             * When true, a finished download sets the local file's time from MDTM, and a finished
             * upload sends the local file's time with MFMT.
             */
            private boolean preserveFileTime=false;

            /**
             * When true, connect sends MODE Z with the level, and the data channel's filter is
             * switched on for each transfer.
             */
            private boolean useModeZ = false;

            /**
             * Level sent with OPTS MODE Z LEVEL and handed to the data channel's filter.
             */
            private int modeZCompressionLevel = 7;

            /**
             * Makes listings use MLSD over a data connection, with each line parsed as facts. It
             * takes precedence over useMlst.
             */
            private boolean useMlsd = false;

            /**
             * With useMlsd off, makes listings send MLST and read the single entry from the
             * control reply, with no data connection.
             */
            private boolean useMlst = false;

            /**
             * When true, listing lines beginning with "total" are dropped.
             */
            private boolean checkTotalEntry = true;

            /**
             * Lines of a multi-line reply between its first and last line, each followed by CRLF.
             * It is reset when a new multi-line reply begins, and the MLST listing reads its entry
             * from here.
             */
            private String multilineBuffer = "";

            /**
             * Name sent with HOST once per connection, either during the AUTH TLS exchange or
             * after the greeting. When empty, no HOST is sent.
             */
            private String virtualHostName="";

            /**
             * When true, listing commands go out without an argument, and parseListLine keeps only
             * names that match remoteFile as a wildcard.
             */
            private Boolean applyFileMaskLocally = false;

            /**
             * The local port the data connection is bound to; 0 lets the
             * data channel choose.
             */
            private int dataLocalPort = 0;

            /**
             * Raw directory listing data, returned by the RawDirListData property.
             */
            public  byte[] rawDirListData = emptyBytes;

            /**
             * The settings a new or reset client starts with, applied as config settings.
             */
            private static final String[] defaults = { "Timeout=60", "SSLStartMode=0", "UseSSL=False" };

            /** True while the owner applies its defaults. */
            public boolean initializing = false;

            /** Set when Interrupt ended the running action; a new client starts clear. */
            private boolean interrupted = false;

            /** While true, a stream given for a transfer is closed when the transfer ends. */
            private boolean ownsStreams = false;

            /** The firewall (proxy) the connections go through; none while its host is empty. */
            private FirewallSettings firewall = new FirewallSettings();

            /** The local interface given for the connections; empty for any. */
            private String localHost = "";

            /** While true, the host name is resolved to its IPv6 address. */
            private boolean useIPv6 = false;

            /** The log file of the data connections; empty for none. */
            private String logFile = "";

            /** 3 while the control connection is secured with TLS, 0 otherwise. */
            private int securityState = 0;

            /** The clear connection under the TLS layer, kept so that CCC can go back to it. */
            private java.net.Socket plainSocket = null;

            /** While true, the next bytes sent end with the Telnet Synch (TCP urgent data). */
            private boolean urgent = false;

            /** The TLS context of the control connection; the data connections may share it. */
            private javax.net.ssl.SSLContext sslContext = null;

            /** The server certificate accepted besides the ones the system trusts (SSLAcceptServerCert). */
            private CertificateHolder certificate = new CertificateHolder();

            /** The client certificate TLS presents (SSLCert). */
            private CertificateHolder secondaryCertificate = new CertificateHolder();

            /** The certificate the server presented when the control connection was secured. */
            private CertificateHolder serverKey = new CertificateHolder();

            /** TLS flags: AbstractTransfer2.SSL_ACCEPT_ANY_CERT accepts any server certificate. */
            private int sslSecurityFlags = 0;

            /** TLS options the data connections take on, as sslSecurityFlags. */
            private int sslSessionOptions = 0;

            /**
             * The base class is set up first, then setTarget keeps the typed listener. initialize
             * then creates the event queue and data channel and applies the default settings.
             */
            public FtpClient(Object listener, Object syncObj) {
                super(listener, syncObj);
                setTarget(listener);
                initialize();
            }

            @Override
            public void setTarget(Object listener) {
                // A target that is not a ResultListener6 leaves any earlier typed listener in
                // place. The base class receives the target either way.
                if (listener instanceof ResultListener6) {
                    this.listener = (ResultListener6)listener;
                }
                super.setTarget(listener);
            }

            /**
             * Restores the client to its starting state. The constructor uses it, and so does
             * action 24 (reset), which refuses while connected.
             */
            private void initialize() {
                this.eventQueue = new PendingOp(this, lock);
                // The previous data channel is released before it is replaced, so a reset does not
                // leave the old one running.
                if (this.dataChannel != null) {
                    this.dataChannel.release(true);
                    this.dataChannel = null;
                }
                this.dataChannel = new LocalFileSender(this, lock);
                setPort(21);
                // setup default property values
                applyDefaults(defaults);
                setActive(true);
                currentAction = 0;
                transferType = 0;
                passiveMode = false;
                overwrite = true;
                useOldAuthSsl = false;
                useProtWhenImplicit = true;
                useEprt = false;
                useEpsv = false;
                waitForDataConnection = false;
                autoSelectDataIp = true;
                useRemoteHostForPassive = false;
                loginSent = false;
                singleLineResponse = false;
                this.interrupted = false;
                resetSettings();
                setUrl("");
            }

            @Override
            public void setActive(boolean active) {
                // Any running data transfer is cancelled before the base class changes state.
                if (this.dataChannel != null) {
                    this.dataChannel.cancel();
                }
                super.setActive(active);
            }

            String encodeString(String s) {
                // Empty input returns "" without using the codec; other text is converted by
                // TextCodec and returned.
                if (StringUtil.isEmpty(s)) {
                    return "";
                }
                TextCodec codec = new TextCodec();
                codec.setText(s);
                codec.convert();
                return codec.getText();
            }

            /**
             * Parse an ftp:// or ftps:// URL and set the corresponding
             * component's properties (user, password, host, port,
             * directory, remote file and transfer type).
             */
            private boolean parseUrl(String ftpUrl) {
                boolean useSsl = false;
                boolean bracketedHost = false;
                String  userName = "";
                String  password = "";
                String  directory = "";
                String  remoteFile = "";
                String  dataType = "";
                // Set by the scheme branch, 21 for ftp and 990 for ftps, unless the URL gives a
                // port.
                int port;
                String  host;
                try {
                    String url = ftpUrl.trim();
                    // check scheme
                    if (url.startsWith("ftp://")) {
                        url = url.substring("ftp://".length());
                        port = 21;
                    } else {
                        // Any other scheme, including an empty string, fails without changing
                        // properties. setUrl has already stored the raw value by then.
                        if (!url.startsWith("ftps://")) {
                            return false;
                        }
                        url = url.substring("ftps://".length());
                        useSsl = true;
                        port = 990;
                    }
                    // check if there is an @ in the string
                    if (url.contains("@")) {
                        // The first "@" ends the user part. A user part with more than one ":"
                        // splits into three or more fields and fails.
                        int idx = url.indexOf("@");
                        String userPassword = url.substring(0, idx);
                        url = url.substring(idx + 1).trim();
                        String[] userData = StringUtil.split(userPassword, ":");
                        if (userData.length != 2 && userData.length != 1) {
                            return false;
                        }
                        userName = userData[0];
                        password = userData.length > 1 ? userData[1] : "";
                    }
                    // Without a "/", the whole rest is host and port, and the path is empty.
                    int i = url.indexOf("/");
                    if (i < 0) {
                        i = url.length();
                    }
                    String hostPort = url.substring(0, i);
                    String path = url.substring(i);
                    // check if host contains a port
                    int idx = hostPort.lastIndexOf(":");
                    // Comparing with the last "]" keeps the colons of a bracketed IPv6 address
                    // from being read as a port. In "[::1]" the last colon is at 3 and the bracket
                    // at 4, so no port is taken, while "[::1]:2121" yields 2121.
                    int bracket = hostPort.lastIndexOf("]");
                    if (idx > 0 && idx > bracket) {
                        String portText = hostPort.substring(idx + 1);
                        hostPort = hostPort.substring(0, idx);
                        // A non-numeric port throws here, and the catch below returns false.
                        port = Integer.parseInt(portText);
                    }
                    String trimmedHost = hostPort.trim();
                    if (trimmedHost.startsWith("[") && trimmedHost.endsWith("]")) {
                        host = trimmedHost.substring(1, trimmedHost.length() - 1);
                        bracketedHost = true;
                    } else {
                        host = trimmedHost;
                    }
                    // Only a ";type=" parameter is accepted after the last ";". Anything after "+"
                    // is dropped and the value is lowercased, so ";type=I" gives "i".
                    if (path.contains(";")) {
                        int sep = path.lastIndexOf(";");
                        String param = path.substring(sep + 1).trim();
                        path = path.substring(0, sep).trim();
                        // parse ";type=..."
                        if (!param.startsWith("type")) {
                            return false;
                        }
                        param = param.substring(4).trim();
                        if (!param.startsWith("=")) {
                            return false;
                        }
                        dataType = param.substring(1).trim();
                        int plus = dataType.indexOf("+");
                        if (plus >= 0) {
                            dataType = dataType.substring(0, plus);
                        }
                        dataType = dataType.toLowerCase();
                    }
                    // A path of "/x.txt" gives directory "/" and file "x.txt", and "/a/b/c" gives
                    // "/a/b" and "c". An empty path leaves both empty.
                    int sj = path.lastIndexOf("/");
                    if (sj == 0) {
                        directory = "/";
                        remoteFile = path.substring(1);
                    } else if (sj > 0) {
                        directory = path.substring(0, sj);
                        remoteFile = path.substring(sj + 1);
                    }
                } catch (Exception exc) {
                    return false;
                }
                // Properties are set only after the whole URL has parsed. A bracketed host turns
                // IPv6 on and an unbracketed one turns it off.
                setUseIPv6(bracketedHost);
                setImplicitSsl(useSsl);
                if (!StringUtil.isEmpty(encodeString(userName))) {
                    setUserName(encodeString(userName));
                }
                if (!StringUtil.isEmpty(encodeString(password))) {
                    setPassword(encodeString(password));
                }
                // The base setter is called directly with just the host, so this class's setUrl
                // does not parse again.
                super.setUrl(encodeString(host));
                setPort(port);
                // changeDirectory throws 143 while an action runs and, when connected, sends CWD
                // at once.
                changeDirectory(encodeString(directory));
                setRemoteFile(encodeString(remoteFile));
                // Only "i" changes the transfer type; any other type value leaves it as it was.
                if (dataType.equals("i")) {
                    setTransferType(2);
                }
                return true;
            }

            /**
             * URL used to connect to the FTP host. An ftp:// or ftps:// URL
             * also sets user, password, port, directory, remote file and
             * transfer type.
             */
            @Override
            public void setUrl(String url) {
                // The raw value is stored first. When parseUrl accepts it, the stored URL is then
                // replaced by the host alone.
                super.setUrl(url);
                parseUrl(url);
            }

            public void setClearCommandChannel(boolean clearCommandChannel) {
                this.clearCommandChannel = clearCommandChannel;
            }
            public boolean getClearCommandChannel() {
                return clearCommandChannel;
            }

            public void setUseClearDataChannel(boolean useClearDataChannel) {
                this.useClearDataChannel = useClearDataChannel;
            }
            public boolean getUseClearDataChannel() {
                return useClearDataChannel;
            }

            public void setUseOldAuthSsl(boolean useOldAuthSsl) {
                this.useOldAuthSsl = useOldAuthSsl;
            }
            public boolean getUseOldAuthSsl() {
                return useOldAuthSsl;
            }

            public boolean getDisconnectDiWhenSslComplete() { return disconnectDiWhenSslComplete; }
            public void setDisconnectDiWhenSslComplete(boolean disconnectDiWhenSslComplete) { this.disconnectDiWhenSslComplete = disconnectDiWhenSslComplete; }

            public boolean getReuseSslSessionInDi() { return reuseSslSessionInDi; }
            public void setReuseSslSessionInDi(boolean reuseSslSessionInDi) { this.reuseSslSessionInDi = reuseSslSessionInDi; }

            public boolean getReusePiSslSessionInDi() { return reusePiSslSessionInDi; }
            public void setReusePiSslSessionInDi(boolean reusePiSslSessionInDi) { this.reusePiSslSessionInDi = reusePiSslSessionInDi; }

            // commands

            /**
             * Resets the component when it is not connected.
             */
            @Override
            public void reset() throws ApiException {
                // Action 24 runs initialize again, restoring every setting, and fails with 143
                // while connected.
                performAction(24);
            }

            /**
             * Aborts a data operation in progress.
             */
            public void abort() throws ApiException {
                // Action 1 only acts while another action is running, so it has to come from
                // another thread. On an idle client it returns at once.
                performAction(1);
            }

            /**
             * Appends the local file to RemoteFile.
             */
            public void appendFile() throws ApiException {
                // Action 12 sends APPE with remoteFile, reading from the local file or the input
                // stream.
                performAction(12);
            }

            /**
             * Deletes the given remote file.
             */
            public void deleteFile(String remoteFile) throws ApiException {
                // remoteFile is overwritten and keeps the new name after the call.
                setRemoteFile(remoteFile);
                performAction(6);
            }

            /**
             * Downloads RemoteFile to LocalFile or the output stream.
             */
            public void download() throws ApiException {
                // Action 4 sends SIZE when percentages are on, opens a data connection and sends
                // REST when StartByte is not 0. It then sends RETR and waits until the data
                // channel finishes.
                performAction(4);
            }

            @Override
            public void closeSession() throws ApiException {
                // Goes through action 0, which closes the connection whether or not an action is
                // running.
                closeConnection2();
            }

            /**
             * Gets a list of the file names (NLST or MLSD/MLST).
             */
            public void listNames() throws ApiException {
                // Action 8 sends NLST with remoteFile as the argument, unless MLSD or MLST is
                // selected. The entries land in listEntries.
                performAction(8);
            }

            /**
             * Gets a list of files (LIST or MLSD/MLST).
             */
            public void listFiles() throws ApiException {
                // Action 9 sends LIST, unless MLSD or MLST is selected, and each line is parsed by
                // parseListLine.
                performAction(9);
            }

            /**
             * Sends QUIT and disconnects from the host.
             */
            public void quit() throws ApiException {
                // Action 3 does not connect first, so when not connected it does nothing.
                performAction(3);
            }

            /**
             * Connects to the host and logs in.
             */
            public void openConnection() throws ApiException {
                // Action 2 connects, negotiates TLS according to SSLStartMode, logs in and applies
                // the session settings.
                performAction(2);
            }

            /**
             * Creates a directory on the server.
             */
            public void makeDirectory(String remoteFile) throws ApiException {
                // remoteFile holds the directory name that MKD sends, and keeps it afterwards.
                setRemoteFile(remoteFile);
                performAction(10);
            }

            /**
             * Removes a directory on the server.
             *
             * @param remoteFile The name of the remote directory to remove.
             */
            public void removeDirectory(String remoteFile) throws ApiException {
                setRemoteFile(remoteFile);
                performAction(11);
            }

            /**
             * Renames RemoteFile to the given name.
             */
            public void rename(String newFileName) throws ApiException {
                // renameTo is set outside the lock, before performAction checks whether an action
                // is running.
                renameTo = newFileName;
                performAction(7);
            }

            /**
             * Uploads a file with STOU.
             */
            public void storeUnique() throws ApiException {
                // Action 13 sends STOU with remoteFile, which may be empty. A local file or an
                // input stream is required.
                performAction(13);
            }

            /**
             * Uploads a local file or the input stream to RemoteFile.
             */
            public void upload() throws ApiException {
                // Action 5 sends STOR. It needs remoteFile and either LocalFile or an input
                // stream, and it uses the stream when one is set.
                performAction(5);
            }

            public void setInputStream2(InputStream inputStream) throws ApiException {
                setInputStream(inputStream);
                // A non-null stream empties LocalFile, so the next upload reads the stream. null
                // leaves LocalFile as it is.
                if (inputStream != null) {
                    this.localFile = "";
                }
            }

            public void setOutputStream2(OutputStream outputStream) throws ApiException {
                setOutputStream(outputStream);
                // A non-null stream empties LocalFile, so the next download writes to the stream.
                // Whenever LocalFile is set, downloads go to the file instead.
                if (outputStream != null) {
                    this.localFile = "";
                }
            }

            //properties handling

            @Override
            protected String handleProperty(PropertyRequest request) throws ApiException {
                // A valueless request reads the setting and returns it as text. A request with a
                // value sets it and then returns an empty string at the end. Names are tried in
                // order, and BlockConnectOnPASV and ConnectDIFirst both reach
                // waitForDataConnection.
                if (request.matchesName("BlockConnectOnPASV") 
                        || request.matchesName("ConnectDIFirst")) {
                    if (request.isValueless()) {
                        return "" + getWaitForDataConnection2();
                    } else {
                        setWaitForDataConnection(request.getBooleanValue());
                    }
                } else if (request.matchesName("MultilineBanner")) {
                    if (request.isValueless()) {
                        return "" + multilineBanner;
                    } else {
                        multilineBanner = request.getBooleanValue();
                    }
                } else if (request.matchesName("FTPProxyType")) {
                    if (request.isValueless()) {
                        return "" + proxyType;
                    } else {
                        proxyType = request.getIntegerValue();
                    }
                } else if (request.matchesName("FTPProxyUser")) {
                    if (request.isValueless()) {
                        return proxyUser;
                    } else {
                        proxyUser = request.getRawValue();
                    }
                } else if (request.matchesName("FTPProxyPassword")) {
                    if (request.isValueless()) {
                        return proxyPassword;
                    } else {
                        proxyPassword = request.getRawValue();
                    }
                } else if (request.matchesName("PortRange")) {
                    if (request.isValueless()) {
                        // Port range settings are passed straight to the data channel and read
                        // back from it.
                        return "" + dataChannel.getPortRange();
                    } else {
                        dataChannel.setPortRange(request.getRawValue());
                    }   
                } else if (request.matchesName("PortRangeLastPort")) {
                    if (request.isValueless()) {
                        return "" + this.dataChannel.getPortRangeLastPort();
                    } else {
                        this.dataChannel.setPortRangeLastPort(request.getIntegerValue());
                    }   
                } else if (request.matchesName("UseRemoteHostAddressForPassive")) {
                    if (request.isValueless()) {
                        return "" + useRemoteHostForPassive;
                    } else {
                        useRemoteHostForPassive = request.getBooleanValue();
                    }
                } else if (request.matchesName("ActiveModePORTAddress")) {
                    if (request.isValueless()) {
                        return "" + activeModePortAddress;
                    } else {
                        activeModePortAddress = request.getValue();
                    }
                } else if (request.matchesName("MaxDirEntries")) {
                    if (request.isValueless()) {
                        return "" + maxDirEntries;
                    } else {
                        maxDirEntries = request.getIntegerValue();
                    }
                } else if (request.matchesName("UseClearChannel") 
                        || request.matchesName("UseClearCommandChannel")) {
                    if (request.isValueless()) {
                        return "" + getClearCommandChannel();
                    } else {
                        setClearCommandChannel(request.getBooleanValue());
                    }
                } else if (request.matchesName("UseClearDataChannel")) {
                    if (request.isValueless()) {
                        return "" + getUseClearDataChannel();
                    } else {
                        setUseClearDataChannel(request.getBooleanValue());
                    }
                } else if (request.matchesName("IgnorableErrors")) {
                    // Kept as a comma-separated list of reply codes, joined the same way when
                    // read. It is emptied after each action.
                    if (request.isValueless()) {
                        return StringUtil.join(ignorableErrors, ",");
                    } else {
                        ignorableErrors = StringUtil.split(request.getValue(), ",");
                    }
                } else if (request.matchesName("IgnoreDISSLHandshakeErrors")) {
                    if (request.isValueless()) {
                        return "false";
                    }
                } else if (request.matchesName("StopSSLBeforeDisconnecting")) {
                    if (request.isValueless()) {
                        return "" + this.stopSslBeforeDisconnecting;
                    } else {
                        this.stopSslBeforeDisconnecting = request.getBooleanValue();
                    }
                } else if (request.matchesName("UseOldAUTHSSL")) {
                    if (request.isValueless()) {
                        return "" + getUseOldAuthSsl();
                    } else {
                        setUseOldAuthSsl(request.getBooleanValue());
                    }
                } else if(request.matchesName("DisconnectDIWhenSSLComplete")) {
                    if (request.isValueless()) {
                        return "" + this.getDisconnectDiWhenSslComplete();
                    } else {
                        this.setDisconnectDiWhenSslComplete(request.getBooleanValue());
                    }
                } else if(request.matchesName("ReuseSSLSessionInDI")) {
                    if (request.isValueless()) {
                        return "" + this.getReuseSslSessionInDi();
                    } else {
                        this.setReuseSslSessionInDi(request.getBooleanValue());
                    }
                } else if(request.matchesName("ReusePISSLSessionInDI")) {
                    if (request.isValueless()) {
                        return "" + this.getReusePiSslSessionInDi();
                    } else {
                        this.setReusePiSslSessionInDi(request.getBooleanValue());
                    }
                } else if(request.matchesName("UseProtWhenImplicit")) {
                    if (request.isValueless()) {
                        return "" + useProtWhenImplicit;
                    } else {
                        useProtWhenImplicit = request.getBooleanValue();
                    }
                } else if (request.matchesName("UseEPSV")) {
                    if (request.isValueless()) {
                        return "" + useEpsv;
                    } else {
                        useEpsv = request.getBooleanValue();
                    }
                } else if (request.matchesName("UseEPRT")) {
                    if (request.isValueless()) {
                        return "" + useEprt;
                    } else {
                        useEprt = request.getBooleanValue();
                    }
                } else if (request.matchesName("SingleLineCommandResponse")) {
                    if (request.isValueless()) {
                        return "" + singleLineResponse;
                    } else {
                        singleLineResponse = request.getBooleanValue();
                    }
                } else if (request.matchesName("DirEntryFormat")) {
                    if (request.isValueless()) {
                        return dirEntryFormat != null ? dirEntryFormat.getPattern() : "";
                    } else {
                        // A new FileInfoParser is built from each value given.
                        dirEntryFormat = new FileInfoParser(request.getValue());
                    }
                } else if (request.matchesName("DirEntryPattern")) {
                    if (request.isValueless()) {
                        return getDirEntryPattern();
                    } else {
                        // setDirEntryPattern parses the value at once, so a malformed pattern
                        // throws here.
                        setDirEntryPattern(request.getValue());
                    }
                } else if (request.matchesName("IgnoreEntries")) {
                    if (request.isValueless()) {
                        return StringUtil.join(ignoreEntries, ",");
                    } else {
                        ignoreEntries = StringUtil.split(request.getValue(), ",", true, false);
                    }
                } else if (request.matchesName("CheckTotalEntry")) {
                    if (request.isValueless()) {
                        return checkTotalEntry ? "True" : "False";
                    } else {
                        checkTotalEntry = request.getBooleanValue();
                    }
                } else if (request.matchesName("SynchronizeDIEvents")) {
                    if (request.isValueless()) {
                        return "" + synchronizeDiEvents;
                    } else {
                        synchronizeDiEvents = request.getBooleanValue();
                    }
                } else if (request.matchesName("CalculatePercentDone")) {
                    if (request.isValueless()) {
                        return "" + getCalculatePercentDone();
                    } else {
                        this.setCalculatePercentDone(request.getBooleanValue());
                    }
                } else if (request.matchesName("PreserveFileTime")) {
                    if (request.isValueless()) {
                        return "" + getPreserveFileTime();
                    } else {
                        setPreserveFileTime(request.getBooleanValue());
                    }
                } else if (request.matchesName("FileTimeFormat")) {
                    if (request.isValueless()) {
                        return this.fileTimeFormat;
                    } else {
                        this.fileTimeFormat = request.getValue();
                    }
                } else if (request.matchesName("UseModeZ")) {
                    if (request.isValueless()) {
                        return "" + getUseModeZ();
                    } else {
                        setUseModeZ(request.getBooleanValue());
                    }
                } else if (request.matchesName("ModeZCompressionLevel")) {
                    if (request.isValueless()) {
                        return "" + getModeZCompressionLevel();
                    } else {
                        setModeZCompressionLevel(request.getIntegerValue());
                    }
                } else if (request.matchesName("DILinger")) {
                    if (request.isValueless()) {
                        return "" + dataChannel.getLinger();
                    } else {
                        dataChannel.setLinger(request.getBooleanValue());
                    }
                } else if (request.matchesName("DILingerTime")) {
                    if (request.isValueless()) {
                        return "" + dataChannel.getLingerTime();
                    } else {
                        dataChannel.setLingerTime(request.getIntegerValue());
                    }
                } else if (request.matchesName("DIMaxLineLength")) {
                    if (request.isValueless()) {
                        return "" + dataChannel.getMaxLineLength();
                    } else {
                        dataChannel.setMaxLineLength(request.getIntegerValue());
                    }
                } else if (request.matchesName("RealTimeUpload")) {
                    if (request.isValueless()) {
                        return "" + dataChannel.isUnbounded();
                    } else {
                        dataChannel.setUnbounded(request.getBooleanValue());
                    }
                } else if (request.matchesName("RealTimeUploadAgeLimit")) {
                    if (request.isValueless()) {
                        return "" + dataChannel.getBlockSize();
                    } else {
                        dataChannel.setBlockSize(request.getIntegerValue());
                    }
                } else if (request.matchesName("MaxTransferRate")) {
                    if (request.isValueless()) {
                        return "" + dataChannel.getMaxTransferRate();
                    } else {
                        dataChannel.setMaxTransferRate(request.getLongValue());
                    }
                } else if (request.matchesName("AppendToLocalFile")) {
                    if (request.isValueless()) {
                        return appendToLocalFile ? "True" : "False";
                    } else {
                        appendToLocalFile = request.getBooleanValue();
                    }
                } else if (request.matchesName("UseMLSD")) {
                    if (request.isValueless()) {
                        return useMlsd ? "True" : "False";
                    } else {
                        useMlsd = request.getBooleanValue();
                    }
                } else if (request.matchesName("UseMLST")) {
                    if (request.isValueless()) {
                        return useMlst ? "True" : "False";
                    } else {
                        useMlst = request.getBooleanValue();
                    }
                } else if (request.matchesName("ActiveModeIP")) {
                    if (request.isValueless()) {
                        return "" + activeModeIp;
                    } else {
                        activeModeIp = request.getValue();
                    }
                } else if (request.matchesName("DILocalPort")) {
                    if (request.isValueless()) {
                        return "" + dataLocalPort;
                    } else {
                        dataLocalPort = request.getIntegerValue();
                    }
                } else if (request.matchesName("VirtualHostName")) {
                    if (request.isValueless()) {
                        return virtualHostName;
                    } else {
                        virtualHostName = request.getValue();
                    }
                } else if (request.matchesName("AutoSelectDataIP")) {
                    if (request.isValueless()) {
                        return autoSelectDataIp ? "True" : "False";
                    } else {
                        autoSelectDataIp = request.getBooleanValue();
                    }
                } else if (request.matchesName("RawDirListData") && request.isValueless()) {
                    return StringUtil.toText(rawDirListData);
                } else if (request.matchesName("ApplyFileMaskLocally")) {
                    if (request.isValueless()) {
                        return applyFileMaskLocally.booleanValue() ? "True" : "False";
                    } else {
                        applyFileMaskLocally = request.getBooleanValue();
                    }
                } else if (request.matchesName("LogFile")) {
                    if (request.isValueless()) {
                        return logFile;
                    } else {
                        logFile = request.getValue();
                    }
                } else if (request.matchesName("SSLSecurityFlags")) {
                    if (request.isValueless()) {
                        return "" + sslSecurityFlags;
                    } else {
                        sslSecurityFlags = request.getIntegerValue();
                    }
                } else if (request.matchesName("SSLSessionOptions")) {
                    if (request.isValueless()) {
                        return "" + sslSessionOptions;
                    } else {
                        sslSessionOptions = request.getIntegerValue();
                    }
                } else {// properties not known here are handled by the superclass
                    return super.handleProperty(request);
                }
                // Every successful set ends here and returns an empty string.
                return "";
            }


            /**
             * The full path and name of the local file to transfer.
             * A non-empty value drops the upload input stream.
             */
            @Override
            public void setLocalFile(String localFile) {
                // When the stored name is non-empty, the upload stream is dropped, so LocalFile
                // and the input stream are never both kept.
                super.setLocalFile(localFile);
                if (this.localFile.length() != 0) {
                    this.uploadStream = null;
                }
            }

            /**
             * Determines if the component calculates the percentage of data
             * transferred when reporting data events.
             */
            public boolean getCalculatePercentDone() {
                return calculatePercentDone;
            }
            public void setCalculatePercentDone(boolean calculatePercentDone) {
                this.calculatePercentDone = calculatePercentDone;
            }


            /**
             * If set to True, the modification time of the downloaded local
             * file is taken from the server (MDTM), and the time of the
             * uploaded file is sent to the server (MFMT).
             */
            public boolean getPreserveFileTime() {
                return preserveFileTime;
            }
            public void setPreserveFileTime(boolean preserveFileTime) {
                this.preserveFileTime = preserveFileTime;
            }


            /**
             * If True, a passive data connection is waited for until it is connected.
             */
            private boolean getWaitForDataConnection2() {
                return waitForDataConnection;
            }

            private void setWaitForDataConnection(boolean BlockConnectOnPASV) {
                waitForDataConnection = BlockConnectOnPASV;
            }

            @Override
            public void setBlockSize(int blockSize) {
                // Under the lock, the data channel is told the new block size before the base
                // class stores it.
                synchronized (lock) {
                    if (this.dataChannel != null) {
                        this.dataChannel.notifyState(blockSize);
                    }
                    super.setBlockSize(blockSize);
                }
            }

            /**
             * Timeout in seconds; also applied to the data channel.
             */
            @Override
            public void setTimeoutSeconds(int timeout) throws ApiException {
                synchronized (this.lock) {
                    // The control and data channels are given the same timeout under one lock.
                    super.setTimeoutSeconds(timeout);
                    this.dataChannel.setTimeoutSeconds(timeout);
                }
            }

            /**
             * Data timeout in seconds; also applied to the data channel.
             */
            @Override
            public void setDataTimeout(int dataTimeout) throws ApiException {
                synchronized (this.lock) {
                    super.setDataTimeout(dataTimeout);
                    this.dataChannel.setDataTimeout(dataTimeout);
                }
            }

            /**
             * Returns the options initialize does not set itself to their starting values.
             * initialize is its only caller.
             */
            private void resetSettings() {
                remoteFile = "";
                directory = "";
                this.localFile = "";
                account = "";
                password = "";
                userName = "";
                this.calculatePercentDone = true;
                preserveFileTime = false;
                clearCommandChannel = false;
                useClearDataChannel = false;
                stopSslBeforeDisconnecting = false;
                disconnectDiWhenSslComplete = false;
                reuseSslSessionInDi = true;
                reusePiSslSessionInDi = true;
                customCommand = "";
                startByte = "0";
                ignoreEntries = new String[]{};
                ignorableErrors = new String[]{};
                multilineBanner = false;
                proxyUser = "";
                proxyPassword = "";
                proxyType = 0;
                renameTo = "";
                responseReady = false;
                appendToLocalFile = false;
                activeModePortAddress = "";
                maxDirEntries = -1;
                fileTimeFormat = "M/d/yyyy hh:mm:ss a";
                activeModeIp = "";
                dirEntryFormat = null;
                dirEntryRegex = null;
                dirEntryPattern = "";
                sizeGroup = -1;
                dateGroup = -1;
                nameGroup = -1;
                typeGroup = -1;
                typeDirValue = "";
                // The built-in listing patterns are rebuilt with the same text as the field
                // initializers.
                unixListPattern = new PatternHelper(
                        "([dl\\-])(?:(?:[r\\-][w\\-][xst\\-]){3})\\s+\\d*\\s+(?:\\S+\\s+){0,2}\\S+\\s+(\\d+)\\s+((?:(?:[ \\d]\\d\\s+[A-Z\\u00C0-"+
                        "\\u00ff][a-z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff])|(?:[A-Z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff]\\"+
                        "s+[ \\d]\\d)|(?:\\d?\\d\\w\\s+[ \\d]\\d\\w))\\s+(?:(?:\\d\\d\\d\\d\\w?)|(?:\\d{1,2}:\\d\\d(?:\\s+(?:AM|PM))?)))\\"+
                        "s+(.*)",5);
                        dosListPattern = new PatternHelper(
                                "(\\d\\d-\\d\\d-\\d\\d(?:\\d\\d)?\\s+\\d\\d:\\d\\d(?:AM|PM)?)\\s+(<DIR>|\\d+)\\s+(.*)",5);
                        mvsListPattern = new PatternHelper(
                                "[I-][AC-][R-][T-][E-][M-][U-][N-][P-]-(?:TCP|FTP)\\s+[A]\\s+[^\\s]+\\s+\\d+\\s+(\\d+)"+
                                "\\s+([A-Z][a-z][a-z]\\s?\\d\\d\\s+\\d\\d:\\d\\d)\\s+(.*)",5);
                                synchronizeDiEvents = true;
                                // A new vector replaces the old one, so a list obtained earlier
                                // from getListEntries keeps the old entries and gets no new ones.
                                this.listEntries = new Vector();
                                useModeZ = false;
                                modeZCompressionLevel = 7;
                                useMlsd = false;
                                useMlst = false;
                                checkTotalEntry = true;
                                multilineBuffer = "";
                                virtualHostName = "";
                                this.dataLocalPort = 0;
                                applyFileMaskLocally = false;
            }

            /**
             * Set Overwrite=false to keep an existing local file from being
             * overwritten by a download.
             */
            public void setOverwrite(boolean overwrite) {
                this.overwrite = overwrite;
            }
            public boolean getOverwrite() {
                return overwrite;
            }

            /**
             * Pattern used when parsing the results of a directory listing.
             */
            public String getDirEntryPattern() {
                return dirEntryPattern;
            }
            /**
             * Pattern used when parsing the results of a directory listing,
             * in the form "name,size,date,type[=dirValue]|regex".
             */
            public void setDirEntryPattern(String dirEntryPattern) {
                // An empty or null value only removes the regex; the group numbers keep their old
                // values but are not used without it. A value such as "4,2,3,1=d|<regex>" sets
                // name group 4, size 2, date 3 and type 1, with directory value "d". The value
                // must contain "|" with four comma-separated fields before it, or an exception
                // propagates.
                if (dirEntryPattern == null || dirEntryPattern.length() == 0) {
                    dirEntryRegex = null;
                } else {
                    String pattern = dirEntryPattern;
                    int sep = pattern.indexOf("|");
                    String[] index = StringUtil.split(pattern.substring(0, sep), ",", true);
                    nameGroup = Integer.parseInt(index[0]);
                    sizeGroup = Integer.parseInt(index[1]);
                    dateGroup = Integer.parseInt(index[2]);
                    String[] typeSpec = StringUtil.split(index[3], "=", true); 
                    typeGroup = Integer.parseInt(typeSpec[0]);
                    typeDirValue = "";
                    if (typeSpec.length > 1) {
                        typeDirValue = typeSpec[1];
                    }
                    dirEntryRegex = new PatternHelper(pattern.substring(sep + 1), 5);
                }
                // The text is stored last, only after parsing has succeeded.
                this.dirEntryPattern = dirEntryPattern;
            }

            /**
             * Returns True if the connected server returns at least one
             * entry for a name listing, and False otherwise.
             */
            public boolean hasListing() {
                // Connects first when needed, and a failed connect throws. Failures of the listing
                // itself return false.
                if (!isConnected()) {
                    openConnection();
                }
                // maxDirEntries is lifted to -1 for the call and restored in finally, so a cap of
                // 0 cannot hide entries that exist.
                int mde = this.maxDirEntries;
                this.maxDirEntries = -1;
                try {
                    doEvents();
                    listNames();
                    // listEntries is a vector of parsed DIR entries
                    return this.listEntries.size() > 0;
                } catch (Exception exc) { 
                    return false;
                } finally {
                    // The finally block clears the last error and the entries, so listEntries is
                    // empty after the call whatever the result.
                    setLastError((Exception) null);
                    this.listEntries.clear();
                    this.maxDirEntries = mde;
                }
            }

            private void sendCommand(String command) throws ApiException {
                sendCommandFull(command, null, false, true);
            }
            private void sendCommandArg(String command, String arg) throws ApiException {
                sendCommandFull(command, arg, false, true);
            }
            private void sendCommandChecked(String command, String arg, boolean logResponse) throws ApiException {
                sendCommandFull(command, arg, logResponse, true);
            }
            /**
             * Joins the command and argument with one space and sends them with CRLF. With secure
             * login, a PASS line is shown to onStatus as one asterisk per character, so "PASS abc"
             * appears as "PASS ***". readRes false leaves the reply to the caller, as login and
             * ABOR do.
             */
            private void sendCommandFull(String command, String arg, boolean logResponse, boolean readRes) throws ApiException {
                String s = command;
                if (arg != null && arg.length() > 0) {
                    s += " " + arg;
                }
                String ls = s;
                if (isSecureLogin() && command.equals("PASS")) {
                    ls = command + " ";
                    for (int i = 0; i < arg.length(); i++) ls += "*";
                }
                onStatus(0, ls);
                // Cleared before sending, so a reply left unread, for example after an exception,
                // is still read at the end of performAction.
                this.responseReady = false;
                this.sendString(s + "\r\n");
                if (readRes) {
                    readResponse(logResponse);
                }
            }

            @Override
            protected String decodeResponse(byte[] data, int offset, int count) {
                return this.textCodec.decode(data, offset, count);
            }

            private void readResponse(boolean logResponse) throws ApiException {
                readFullResponse(logResponse, true);
            }
            /**
             * Reads one complete reply and acts on its first digit. logResponse true makes a 1xx
             * reply end the read, while false keeps reading until the final reply. logOverflow
             * false keeps 4xx, 5xx and unexpected replies from becoming exceptions.
             */
            private void readFullResponse(boolean logResponse, boolean logOverflow) throws ApiException {
                ApiException ex = null;
                boolean end = false;
                // Holds the three-digit code of a multi-line reply in progress, followed by a
                // space. code[0] of 0 means no multi-line reply is open.
                char[] code = new char[5];
                while (!end) {
                    // Empty lines are skipped, and every line, intermediate ones included, is
                    // reported to onStatus.
                    do {
                        this.waitForResponse();
                        this.onStatus(1, this.response);
                    } while (this.response.length() == 0);
                    if (code[0] == 0) {
                        // first line of a multi-line reply
                        if (this.response.length() > 3 && this.response.charAt(3) == '-') {
                            // A first line like "250-Listing" opens a multi-line reply. Its code
                            // "250 " is kept and the buffer is emptied.
                            code[0] = this.response.charAt(0);
                            code[1] = this.response.charAt(1);
                            code[2] = this.response.charAt(2);
                            code[3] = ' ';
                            code[4] = 0;
                            this.multilineBuffer = "";
                            continue;
                        }
                    } else {
                        // Inside a multi-line reply, lines are buffered until one starts with the
                        // same code followed by a space. "250-x" and " facts" are buffered, while
                        // "250 End" closes the reply and is handled below.
                        if (code[0] != this.response.charAt(0) || code[1] != this.response.charAt(1) || code[2] != this.response.charAt(2) ||
                                (this.response.charAt(3) != 0 && code[3] != this.response.charAt(3))) {
                            this.multilineBuffer += this.response + "\r\n";
                            continue;
                        }
                        code[0] = 0;
                    }
                    switch (this.response.charAt(0)) {
                    case '1' :
                        // A 1xx reply starts the data channel's transfer.
                        this.dataChannel.startTransfer();
                        if (logResponse) {
                            end = true;
                        }
                        break;
                    case '2' :
                    case '3' :
                        end = true;
                        break;
                    case '4' :
                    case '5' : {
                        // On an error reply, the data channel's pending data is drained and the
                        // channel is shut down. Its state goes to 0 if it is no longer connected,
                        // which ends the wait loops in performAction.
                        while (this.dataChannel.hasPendingData()) {
                            this.dataChannel.doEvents();
                        }
                        this.dataChannel.shutdown(false, false);
                        if (!this.dataChannel.isConnected()) {
                            this.dataChannel.setState(0);
                        }
                        String ec = this.response.substring(0, 3);
                        // A code listed in ignorableErrors, for example "550", ends the reply
                        // without an exception.
                        if (StringUtil.contains(this.ignorableErrors, ec)) {
                            logOverflow = false;
                        }
                        if (logOverflow) {
                            ex = new ApiException(141, "FTP protocol error: " + this.response);
                        }
                        end = true;
                        break;
                    }
                    default :
                        if (logOverflow) {
                            ex = new ApiException(141, "Unexpected server response: " + this.response);
                        }
                        end = true;
                        break;
                    }
                }
                // The reply is marked ready even when an exception follows, so the final read in
                // performAction does not read again.
                this.responseReady = true;

                if (logOverflow && ex != null) {
                    throw ex;
                }
            }


            public void setUserName(String value) {
                // null is stored as an empty string, which login treats as no user and skips USER.
                this.userName = value != null ? value : "";
            }
            public String getUserName() {
                return this.userName;
            }


            public void setPassword(String value) {
                // null becomes empty. An empty password is still sent when the server answers USER
                // with 331.
                this.password = value != null ? value : "";
            }
            public String getPassword() {
                return this.password;
            }


            public void setAccount(String value) {
                // ACCT is sent after login only when this is non-empty.
                this.account = value != null ? value : "";
            }
            public String getAccount() {
                return this.account;
            }

            public void changeDirectory(String directory) throws ApiException {
                // Checked here as well, so the stored directory is not changed while an action
                // runs.
                if (this.currentAction != 0) {
                    throw new ApiException(143, "Busy performing current action.");
                }
                if (directory == null) {
                    directory = "";
                }
                // Stored even when disconnected, and the connect action changes to it after login.
                this.directory = directory;
                if (isConnected()) {
                    performAction(16);
                }
            }
            public String getCurrentDirectory() {
                // PWD is sent directly, and the directory becomes the text between the first two
                // double quotes: 257 "/pub" is current gives /pub. A reply without quotes gives an
                // empty string.
                if (isConnected()) {
                    this.directory = "";
                    sendCommand("PWD");
                    // the directory is the quoted part of the reply
                    int i = 0;
                    while (i < this.response.length() && this.response.charAt(i++) != '\"');
                    int j = i;
                    while (j < this.response.length() && this.response.charAt(j) != '\"') j++;
                    this.directory = this.response.substring(i, j);
                }
                // While disconnected, the stored value is returned unchanged.
                return this.directory;
            }


            public void setRemoteFile(String value) {
                this.remoteFile = (value != null ? value : "");
            }
            public String getRemoteFile() {
                return this.remoteFile;
            }

            /**
             * Turns an MDTM value of the form yyyyMMddHHmmss, with an optional fractional part,
             * into text in fileTimeFormat. The digits after the point are taken as milliseconds
             * and left at 0 if they do not parse.
             */
            private String parseTimestamp(String timestamp) {
                int pos = timestamp.indexOf('.');
                int millis = 0;
                if (pos > 0) {
                    String s = timestamp.substring(pos + 1);
                    try { millis = (int) StringUtil.parseNumber(s); } catch (Exception exc) { }
                    timestamp = timestamp.substring(0, pos);
                }
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(""), Locale.getDefault());
                // Calendar months start at 0, hence the minus one. Seconds take everything after
                // position 12 once the fraction has been cut off.
                cal.set(
                        Integer.parseInt(timestamp.substring(0, 4)),        // year
                        Integer.parseInt(timestamp.substring(4, 6)) - 1,    // month
                        Integer.parseInt(timestamp.substring(6, 8)),        // day
                        Integer.parseInt(timestamp.substring(8, 10)),       // hour
                        Integer.parseInt(timestamp.substring(10, 12)),      // minute
                        Integer.parseInt(timestamp.substring(12)));         // second
                cal.set(Calendar.MILLISECOND, millis);
                return DateTimeUtil.formatDate(cal.getTime(), fileTimeFormat);
            }
            public String getModifiedTime() {
                // Any failure, such as an error reply, gives an empty string.
                try {
                    return fetchModifiedTime();
                } catch (Exception exc) { }
                return "";
            }
            public String fetchModifiedTime() {
                this.performAction(19);
                // The reply is "213 " followed by the value, so the first four characters are
                // dropped.
                String value = this.response.substring(4);
                if (fileTimeFormat != null && fileTimeFormat.length() > 0) return parseTimestamp(value);
                return value;
            }

            public long getFileSize() {
                // Any failure gives 0, the same value an empty file gives.
                try {
                    return fetchFileSize();
                } catch (Exception exc) { }
                return 0;
            }
            public long fetchFileSize() {
                this.performAction(18);
                // A reply "213 1024" returns 1024.
                return Long.parseLong(this.response.substring(4));
            }

            public void setPassiveMode(boolean value) {
                this.passiveMode = value;
            }
            public boolean getPassiveMode() {
                return this.passiveMode;
            }

            public void setTransferType(int value) throws ApiException {
                // While connected, 1 runs action 14 (TYPE A) and 2 runs action 15 (TYPE I) first,
                // and any other value is only stored. If the command fails, the exception leaves
                // the old value in place.
                if (this.isConnected()) {
                    if (value == 1) {
                        performAction(14);
                    } else if (value == 2) {
                        performAction(15);
                    }
                }
                this.transferType = value;
            }
            public int getTransferType() {
                return this.transferType;
            }


            public void setUseModeZ(boolean value) {
                // While connected, MODE Z or MODE S is sent before the value is stored.
                if (isConnected()) {
                    performAction(value ? 20 : 21);
                }
                this.useModeZ = value;
            }
            public boolean getUseModeZ() { return this.useModeZ; }

            public void setModeZCompressionLevel(int compressionLevel) {
                // Stored first, so action 22 sends the new level.
                modeZCompressionLevel = compressionLevel;
                if (isConnected()) {
                    performAction(22);
                }
            }
            public int getModeZCompressionLevel() { return this.modeZCompressionLevel; }

            /**
             * Position in the remote file the next transfer starts at
             * (sent with REST when non-zero).
             */
            public String getStartByte() {
                return this.startByte;
            }
            public void setStartByte(String value) {
                // null or empty becomes "0", which means no REST is sent.
                this.startByte = value != null && value.length() != 0 ? value : "0";
            }

            /**
             * Gives the data channel a file name derived from getFilename(),
             * the data port and the current time.
             */
            private void renameWithPort(int port, String str, boolean isEprt) {
                // Runs only when LogFile is set. The port comes from the argument, or from a PORT
                // or EPRT line when one is given. For PORT "10,0,0,5,195,80" it is 195*256+80 =
                // 50000, and for EPRT it is the fourth field. "data.log" then becomes
                // "data_50000_<millis>.log", and a name without an extension gets the suffix at
                // the end. A line that does not parse leaves the data channel's name unchanged.
                if (getFilename().length() > 0) {
                    if (!StringUtil.isEmpty(str)) {
                        if (isEprt) {
                            String[] data = StringUtil.split(str, "|", true, true);
                            if (data.length < 4) {
                                return;
                            }
                            try {
                                port = Integer.parseInt(data[3]);
                            } catch (NumberFormatException nfe) {
                                return;
                            }
                        } else {
                            String[] data = StringUtil.split(str, ",", true);
                            if (data.length < 6) {
                                return;
                            }
                            try {
                                for (int i = 0; i < 2; i++) {
                                    port = port * 256 + Integer.parseInt(data[4 + i]);
                                }
                            } catch (NumberFormatException nfe) {
                                return;
                            }
                        }
                    }
                    int pos = getFilename().lastIndexOf(".");
                    if (pos > 0) {
                        this.dataChannel.setFilename(getFilename().substring(0, pos) + "_" + port + "_" + System.currentTimeMillis() +
                                getFilename().substring(pos));
                    } else {
                        this.dataChannel.setFilename(getFilename() + "_" + port + "_" + System.currentTimeMillis());
                    }
                }
            }

            /**
             * Prepares the data channel for one transfer. In passive mode it connects the channel;
             * in active mode the channel listens and PORT or EPRT tells the server where. Callers
             * set the channel's state first and send the transfer command afterwards.
             */
            private void openDataConnection() {
                // Any TLS host name left from an earlier transfer is cleared.
                this.dataChannel.setSslHostName("");
                // The previous connection is shut down, and control events are pumped until the
                // channel is ready again.
                this.dataChannel.shutdown(false, false);
                while (!this.dataChannel.isReady()) {
                    this.doEvents();
                    this.dataChannel.pollEvents(20);
                }
                this.dataChannel.prepare();
                // The data channel uses TLS only when the control connection uses it and no clear
                // data channel was asked for. In that case it gets the same certificates,
                // provider, cipher suite, protocol and flags as the control connection.
                if (getSslStartMode() != sslNone && !this.useClearDataChannel) {
                    this.dataChannel.setSslStartMode(2);
                    this.dataChannel.setSslAcceptServerCert(getSslAcceptServerCert());
                    this.dataChannel.setSslCertStore(getSslCertStore());
                    this.dataChannel.setSslCertStoreType(getSslCertStoreType());
                    this.dataChannel.setSslCertStorePassword(getSslCertStorePassword());
                    this.dataChannel.setSslCertSubject(getSslCertSubject());
                    this.dataChannel.setSslCert(getSslCert());
                    this.dataChannel.setSslOwner(this);
                    this.dataChannel.setSslProvider(getSslProvider());
                    this.dataChannel.setSslCipherList(getSslCipherList());
                    this.dataChannel.setSslProtocols(getSslProtocols());
                    this.dataChannel.setSslServerName(getSslServerName());
                    this.dataChannel.setSslOption(getSslSecurityFlags());
                    this.dataChannel.setSslOption(getSslSessionOptions());
                } else {
                    this.dataChannel.setSslStartMode(3);
                }
                this.dataChannel.setInternal(true);
                boolean epsv = this.useEpsv;
                boolean eprt = this.useEprt;
                if (!StringUtil.isEmpty(this.localHost)) {
                    this.dataChannel.setLocalHost(getLocalHost());
                }
                // The compression filter, local port and block size are applied for every
                // transfer, passive or active.
                this.dataChannel.toggleFilter(useModeZ, modeZCompressionLevel);
                this.dataChannel.setLocalPort(this.dataLocalPort);
                this.dataChannel.notifyState(getBlockSize());
                try {
                    if (passiveMode) {
                        if (epsv) {
                            sendCommand("EPSV");
                        } else {
                            sendCommand("PASV");
                        }
                        // The 227 PASV reply and the 229 EPSV reply both start with "22". Any
                        // other reply that did not throw in readResponse is reported, and no
                        // connection is made.
                        if (this.response.charAt(0) == '2' && this.response.charAt(1) == '2') {
                            if (this.firewall == null) {
                                this.dataChannel.setFirewall((FirewallSettings) null);
                            } else {
                                try {
                                    // The data channel gets its own copy of the firewall settings.
                                    // If cloning fails, it keeps whatever it had.
                                    this.dataChannel.setFirewall((FirewallSettings) this.firewall.clone());
                                } catch (Exception exc) {
                                }
                            }
                            // For PASV, the numbers are taken from between the parentheses, or
                            // from position 4 when there are none, with non-digits trimmed at both
                            // ends. "227 Entering Passive Mode (192,168,1,2,19,137)." gives
                            // "192,168,1,2,19,137".
                            int ps = this.response.indexOf("(") + 1;
                            int pe = this.response.indexOf(")", ps);
                            if (!epsv) {
                                if (ps == 0) {
                                    ps = 4;
                                }
                                if (pe == -1) {
                                    pe = this.response.length();
                                }
                                while (ps < this.response.length() &&
                                        !Character.isDigit(this.response.charAt(ps))) {
                                    ++ps;
                                }
                                while (pe > ps &&
                                        !Character.isDigit(this.response.charAt(pe - 1))) {
                                    --pe;
                                }
                            }
                            String dataStr = this.response.substring(ps, pe);
                            String host;
                            int p = 0;
                            if (epsv) {
                                // EPSV fields are separated by "|". The fourth field (index 3) is
                                // the port, and when the second field is empty the control
                                // connection's host is used.
                                String[] hp = StringUtil.split(dataStr, "|", true, true);
                                if (hp.length < 4) {
                                    throw new ApiException(141, "FTP protocol error: invalid server response to EPSV command.");
                                }
                                if (hp[1].length() > 0) {
                                    host = hp[2];
                                } else {
                                    host = this.getRemoteHost();
                                }
                                try {
                                    p = Integer.parseInt(hp[3]);
                                } catch (NumberFormatException nfe) {
                                    String err = "FTP protocol error: cannot parse port ("
                                        + ApiException.getMessageText(nfe) + ").";
                                    throw new ApiException(141, err);
                                }
                            } else {
                                String[] h = StringUtil.split(dataStr, ",", true);
                                if (h.length < 6) {
                                    throw new ApiException(141, "FTP protocol error: invalid server response to PASV command.");
                                }
                                try {
                                    // The port is the fifth field times 256 plus the sixth:
                                    // 19*256+137 = 5001.
                                    for (int i = 0; i < 2; i++) {
                                        p = p * 256 + Integer.parseInt(h[4 + i]);
                                    }
                                } catch (NumberFormatException nfe) {
                                    String err = "FTP protocol error: cannot parse port ("
                                        + ApiException.getMessageText(nfe) + ").";
                                    throw new ApiException(141, err);
                                }
                                if (this.autoSelectDataIp) {
                                    host = resolveAddress(this.getRemoteHost(), StringUtil.joinRange(".", h, 0, 4));
                                } else if (this.useRemoteHostForPassive) {
                                    host = this.getRemoteHost();
                                } else {
                                    host = StringUtil.joinRange(".", h, 0, 4);
                                }
                            }
                            // When the data connection goes to the address the control connection
                            // resolved to, and the host was given by name, the data channel's TLS
                            // uses that name.
                            if (this.dataChannel.isSslEnabled() && getReusePiSslSessionInDi() && host.equals(getRemoteAddress()) &&
                                    !getRemoteHost().equals(getRemoteAddress())) {
                                this.dataChannel.setSslHostName(this.getRemoteHost());
                            }
                            this.dataChannel.setRemoteHost(host);
                            this.dataChannel.setPort(p);
                            renameWithPort(p, null, false);
                            // Connecting from the configured local interface may fail. The second
                            // try uses any interface, and a second failure propagates.
                            try {
                                this.dataChannel.connect();
                            } catch (ApiException exc) {
                                this.onMessage(exc.getErrorCode(), 
                                        "Could not open a connection bound to a specific interface, trying INADDR_ANY.");
                                dataChannel.setLocalHost("");
                                this.dataChannel.connect();
                            }
                            if (this.waitForDataConnection) {
                                while (!this.dataChannel.isConnected()) {
                                    this.doEvents();
                                }
                            }
                        } else {
                            this.onMessage(141, "Unexpected server reply.");
                        }
                    } else {
                        // Active mode: the data channel listens, and the server is told its
                        // address unless activeModePortAddress is set.
                        this.dataChannel.setListening(true);
                        String portLine = this.activeModePortAddress;
                        if (portLine == null || portLine.length() == 0) {
                            int port = this.dataChannel.getLocalPort();
                            String ipaddr = StringUtil.isEmpty(activeModeIp) ? this.dataChannel.getLocalAddress() : activeModeIp;
                            if (eprt) {
                                portLine = "|" + 1 + "|" + ipaddr + "|" + port + "|";
                            } else {
                                String[] pa = StringUtil.split(ipaddr, ".", true);
                                portLine = StringUtil.joinWith(",", pa) + "," + port / 256 + "," + port % 256;
                            }
                        }
                        renameWithPort(0, portLine, eprt);
                        if (eprt) {
                            this.sendCommandArg("EPRT", portLine);
                        } else {
                            this.sendCommandArg("PORT", portLine);
                        }
                    }
                } catch (Exception exc) {
                    // Any failure resets the data channel's state to 0, so performAction's wait
                    // loops end, and is rethrown as an ApiException.
                    this.dataChannel.setState(0);
                    throw new ApiException(exc);
                }
            }

            @Override
            void pollEvents(int timeout) throws ApiException {
                try {
                    // On the event thread, queued events are delivered after every poll, even when
                    // the poll throws.
                    super.pollEvents(timeout);
                } finally {
                    // the event thread delivers events queued by other threads
                    if (Thread.currentThread() == this.eventThread && !this.eventQueue.isEmpty()) {
                        this.eventQueue.dispatch();
                    }
                }
            }

            /**
             * Waits until the event thread has delivered all queued events.
             */
            private void waitForEvents() {
                // The lock is signalled so a thread waiting on it can run. The caller then waits
                // in 20 ms steps and returns only once the queue is empty.
                synchronized (this.lock) {
                    CoreUtils.signal(this.lock);
                    while (!this.eventQueue.isEmpty()) {
                        CoreUtils.await(this.lock, 20);
                    }
                    CoreUtils.signal(this.lock);
                }
            }

            /**
             * Returns mainAddress when the supplied address is a private
             * (10/8, 172.16/12, 192.168/16) address, otherwise the supplied one.
             */
            private String resolveAddress(String mainAddress, String suppliedAddress) {
                if (mainAddress.equals(suppliedAddress)) return mainAddress;
                String[] ip = StringUtil.split(suppliedAddress, ".", true);
                int o1 = StringUtil.toInt(ip[0]);
                int o2 = StringUtil.toInt(ip[1]);
                if (o1 == 10 || (o1 == 172 && o2 > 15 && o2 < 32) || (o1 == 192 && o2 == 168))
                    return mainAddress;
                return suppliedAddress;
            }

            @Override
            void initState() {
                this.protocolMode = 3;
            }

            /**
             * Sets up TLS on the control connection according to SSLStartMode. It reads the
             * greeting before or after TLS, as that mode needs.
             */
            private void initSecurity() throws ApiException {
                this.securityState = 0;
                boolean getPiResp = false;
                boolean sentHost = false;
                switch (getSslStartMode()) {
                // Mode 0 on a port other than 21 starts TLS before the greeting. On port 21 it
                // falls through to the AUTH exchange of mode 2.
                case 0 :
                    if (getPort2() != 21) {
                        startSsl(); // authorize implicitly
                        break;
                    }
                case 2 :
                    // The greeting is read in clear text, then AUTH TLS (or AUTH SSL) comes before
                    // the TLS handshake.
                    readResponse(false);
                    getPiResp = true;

                    sendCommandArg("AUTH", this.useOldAuthSsl ? "SSL" : "TLS");
                    startSsl(); // authorize

                    // After AUTH TLS, login happens here under TLS, followed by PBSZ 0 and PROT P
                    // unless a clear data channel is asked for. After AUTH SSL, the connect action
                    // logs in later.
                    if (!this.useOldAuthSsl) {
                        if (!StringUtil.isEmpty(this.virtualHostName)) {
                            sendCommandArg("HOST", this.virtualHostName);
                            sentHost = true;
                        }

                        this.login();
                        if (!this.useClearDataChannel) {
                            sendCommand("PBSZ 0");
                            sendCommand("PROT P");
                        }
                    }
                    break;
                // Mode 1 starts TLS before reading the greeting. Other modes stay in clear text.
                case 1 :
                    startSsl(); // authorize
                    break;
                default :
                    break;
                }
                // Modes that have not read the greeting yet read it now, after TLS if TLS was
                // started.
                if (!getPiResp) {
                    readResponse(false);
                }
                // HOST goes out once: here, unless the AUTH TLS path already sent it before
                // logging in.
                if (!sentHost && !StringUtil.isEmpty(this.virtualHostName)) {
                    sendCommandArg("HOST", this.virtualHostName);
                }
            }

            /**
             * Sends USER, PASS, an optional proxy USER/PASS pair and ACCT in that order, reading
             * the reply after each. An empty user name skips USER.
             */
            private void login() {
                if (userName.length() > 0) {
                    // The reply to USER is read here rather than by sendCommandFull, so that a
                    // proxy greeting can be recognised.
                    sendCommandFull("USER", userName, false, false);
                    do {
                        this.waitForResponse();
                        this.setListening(false);
                        this.onStatus(1, response);
                    } while (response.length() == 0 ||
                            (this.multilineBanner && !Character.isDigit(response.charAt(0))));
                    // A 220- reply is taken as a proxy greeting. USER is sent again with
                    // proxyUser, or else with the part of the user name before "@", so "u1@server"
                    // becomes "u1".
                    if (response.startsWith("220-")) {
                        String user = this.proxyUser;
                        if (user.length() == 0) {
                            int i = userName.indexOf("@");
                            if (i > -1) {
                                user = userName.substring(0, i);
                            } else {
                                user = userName;
                            }
                        }
                        sendCommandFull("USER", user, false, true);
                    } else if (response.charAt(3) == '-') {
                        // Other multi-line replies are read to their end; a single-line reply is
                        // already complete.
                        readResponse(false);
                    } else {
                        this.responseReady = true;
                    }
                }
                // PASS goes when a password is set or the last reply is 331; in the second case an
                // empty password is sent if none is set.
                if (password.length() > 0 || response.startsWith("331")) {
                    sendCommandArg("PASS", password);
                }
                if (this.proxyType == 1 && this.proxyUser.length() > 0) {
                    sendCommandFull("USER", this.proxyUser, false, true);
                    if (this.proxyPassword.length() > 0) {
                        sendCommandArg("PASS", this.proxyPassword);
                    }
                }
                if (account.length() > 0) {
                    sendCommandArg("ACCT", account);
                }
                loginSent = true;
            }

            @Override
            public void setConnection(boolean connect) throws ApiException {
                if (connect) {
                    // Connecting a client that is already connected does nothing. A new connection
                    // gets TLS and its greeting through initSecurity.
                    if (!this.isConnected()) {
                        this.onStatus( 2, "Connecting to FTP server at " + this.getRemoteHost() + ":" + getPort2() + "." );
                        connect();
                        this.initSecurity();
                    }
                } else {
                    // Disconnecting also shuts down the data channel and closes the clear socket
                    // kept under TLS, ignoring errors.
                    super.setConnection(connect);
                    this.dataChannel.shutdown(false, false);
                    if (this.plainSocket != null) {
                        try {
                            this.plainSocket.close();
                        } catch (IOException ioe) {
                        }
                        this.plainSocket = null;
                    }
                }
            }

            /**
             * Sends an arbitrary command to the FTP server and reads the
             * response. With an empty command only a response is read.
             *
             * @param cmd Command to be sent to the FTP server.
             */
            public void sendCustomCommand(String cmd) throws ApiException {
                // null becomes empty, and the reply can be read from getResponse afterwards.
                customCommand = cmd != null ? cmd : "";
                performAction(17);
            }

            @Override
            void closeConnection2() {
                // Action 0 closes the connection at once, whether or not an action is running.
                performAction(0);
            }

            public boolean isIdle() {
                return this.currentAction == 0;
            }

            /**
             * Runs one numbered FTP operation to completion on the calling thread. Only one
             * operation may run at a time: while currentAction is non-zero, only close (0) and
             * abort (1) are accepted and every other action fails with error 143. When the client
             * is idle, close closes the connection at once and abort is ignored.
             */
            private void performAction(int action) throws ApiException {
                synchronized (this.lock) {
                    if (this.currentAction != 0) {
                        if ((action == 1) || (action == 0)) {
                            // abort remembers the request, because a failed ABOR turns the action
                            // into a close while the wait below still applies.
                            boolean abort = action == 1;
                            boolean abordSent = false;
                            if (action == 1) {
                                try {
                                    // Telnet IP and Synch ahead of ABOR
                                    byte[] cmd = new byte[] { (byte) 255, (byte) 244, (byte) 255, (byte) 242 };
                                    // The urgent flag makes send() pass the third of these four
                                    // bytes as TCP urgent data.
                                    setUrgent(true);
                                    this.send(cmd);
                                    // ABOR's reply is not read here. It is read below, once the
                                    // running action has ended.
                                    this.sendCommandFull("ABOR", null, false, false);
                                    abordSent = true;
                                } catch (ApiException exc) {
                                    onMessage(141, "Failed to send ABOR command: " + ApiException.getMessageText(exc));
                                    action = 0;
                                }
                            }
                            if (action == 0) {
                                // Close: the control connection and the data channel are shut down
                                // while the running action is still in progress.
                                super.closeConnection2();
                                this.dataChannel.shutdown(false, false);
                            }
                            if (abort) {
                                CoreUtils.signal(this.lock);
                                // The abort waits for the running operation to clear
                                // currentAction. The limit is Timeout * 1000
                                // milliseconds, or 10000 ms when no timeout is set. After that it
                                // throws 201.
                                DateTimeUtil dt = new DateTimeUtil().addMillis(
                                        getTimeout() > 0 ? getTimeout() * 1000L : 10000L);
                                // With Timeout 60 the limit is 60000 ms, and the loop wakes every
                                // 20 ms to check currentAction.
                                while (this.currentAction != 0) {
                                    if (dt.compareTo(DateTimeUtil.newInstance()) < 0) {
                                        throw new ApiException(201, "Timeout.");
                                    }
                                    CoreUtils.await(this.lock, 20);
                                }
                            }
                            if (abordSent) {
                                this.readResponse(false);
                            }
                            return;
                        } else {
                            throw new ApiException(143, "Busy performing current action.");
                        }
                    } else if ((action == 0) || (action == 1)) {
                        // Idle: close closes the connection, and abort does nothing.
                        if (action == 0) {
                            super.closeConnection2();
                        }
                        return;
                    }
                    if (action == 24) {
                        if (this.isConnected()) {
                            throw new ApiException(143, "Busy performing current action.");
                        }
                        this.initialize();
                        return;
                    } else {
                        // prepare runs inside the lock, before currentAction is set.
                        this.prepare();
                    }
                }
                // Every action except quit and connect connects first. A failed connect throws, so
                // the action does not run.
                if (!this.isConnected()) {
                    switch (action) {
                    case 3 : // quit
                    case 2 : // connect
                        break;
                    default :
                        this.performAction(2);
                        // Throws exception if connecting fails.
                    }
                }
                this.currentAction = action;
                InputStream in = null;
                OutputStream out = null;
                File file = null;
                // A local file is used only when LocalFile is set; otherwise the streams set
                // earlier are used.
                if (this.localFile.length() > 0) {
                    file = new File(this.localFile);
                }
                // Streams given by the caller are closed at the end only while ownsStreams is
                // true. Streams opened here from a file are always closed.
                boolean closeStreams = this.ownsStreams;
                long start = 0;
                try {
                    if (startByte != null && startByte.length() > 0) {
                        start = Long.parseLong(startByte);
                    }
                } catch (NumberFormatException nfe) {
                    String err = "Invalid StartByte: " + ApiException.getMessageText(nfe);
                    throw new ApiException(202, err);
                }
                // The byte count starts at the offset, so progress includes the part already
                // transferred.
                this.dataChannel.setBytesDone(start);
                ApiException ex = null;
                try {
                    synchronized (this.lock) {
                        switch (action) {
                        case 4 : // download
                            // A download proceeds when overwrite is on, no local file is given,
                            // the file does not exist yet, or appending is on. Otherwise it fails
                            // with 148.
                            if (overwrite || file == null || !file.exists() || appendToLocalFile) {
                                if (remoteFile != null && remoteFile.length() != 0) {
                                    if (file != null) {
                                        // Resuming (StartByte > 0) or appending needs the local
                                        // file to exist, and both open it in append mode.
                                        // Otherwise the file is truncated.
                                        if (start > 0 && !file.exists()) {
                                            throw new ApiException(145, "Local file does not exist and StartByte > 0");
                                        }
                                        if (appendToLocalFile && !file.exists()) {
                                            throw new ApiException(145, "Local file does not exist and AppendToLocalFile=True");
                                        }
                                        out = new BufferedOutputStream(new FileOutputStream(file, start > 0 ? true : appendToLocalFile));
                                        closeStreams = true;
                                    } else {
                                        out = this.outputStream;
                                    }
                                    this.transfers[1].remaining = 0;
                                    if (calculatePercentDone) {
                                        // A failed SIZE leaves remaining at 0, and the download
                                        // goes on.
                                        try {
                                            sendCommandArg("SIZE", this.remoteFile);
                                            this.transfers[1].remaining = Long.parseLong(this.response.substring(4));
                                        } catch (ApiException exc) {
                                        }
                                    }
                                    // A non-zero state marks a transfer in progress. The loop
                                    // below waits for the channel to set it back to 0.
                                    this.dataChannel.setState(out != null ? 3 : 1 );
                                    this.openDataConnection();
                                    this.dataChannel.setLocalOutput(out);
                                    // REST has to come right before RETR, after the data
                                    // connection is set up.
                                    if (startByte.length() > 0 && !startByte.equals("0")) {
                                        this.sendCommandArg("REST", this.startByte);
                                    }
                                    sendCommandArg("RETR", this.remoteFile);
                                    while (dataChannel.getState() != 0) {
                                        this.doEvents();
                                    }
                                } else {
                                    throw new ApiException(146, "Please specify a remote file for download.");
                                }                                
                            } else {
                                throw new ApiException(148, "LocalFile already exists and Overwrite is False.");
                            }
                            break;
                        case 5 : // upload
                        case 12 : // append
                            // Upload and append need a remote name; store unique skips this check.
                            if (remoteFile == null || remoteFile.length() == 0) {
                                throw new ApiException(146, "Please specify a remote file for upload.");
                            }
                            // fall through
                        case 13 : // store unique
                            // The input stream wins over LocalFile when both are present. The file
                            // size or available() gives the total used for percentages.
                            if (file != null || this.uploadStream != null) {
                                in = this.uploadStream;
                                this.transfers[1].remaining = 0;
                                if (in == null) {
                                    in = new BufferedInputStream(new FileInputStream(file));
                                    closeStreams = true;
                                    if (calculatePercentDone) {
                                        this.transfers[0].remaining = file.length();
                                    }
                                } else if (calculatePercentDone) {
                                    try {
                                        this.transfers[0].remaining = this.uploadStream.available();
                                    } catch (IOException ioe) {
                                    }
                                }
                                if (start != 0) {
                                    // The local input skips the same number of bytes that REST
                                    // tells the server to skip, so StartByte 1000 sends from byte
                                    // 1000 on both sides.
                                    in.skip(start);
                                }
                                this.dataChannel.setState(2);
                                this.openDataConnection();
                                this.dataChannel.setLocalInput(in);
                                if (startByte.length() > 0 && !startByte.equals("0")) {
                                    this.sendCommandArg("REST", this.startByte);
                                }
                                switch (action) {
                                case 5 : // upload
                                    sendCommandArg("STOR", this.remoteFile);
                                    break;
                                case 12 : // append
                                    sendCommandArg("APPE", this.remoteFile);
                                    break;
                                case 13 : // uniqueUpload
                                    sendCommandArg("STOU", this.remoteFile);
                                    break;
                                default :
                                    break;
                                }
                                while (this.dataChannel.getState() != 0) {
                                    this.doEvents();
                                }
                            } else {
                                throw new ApiException(145, "Please specify a local file for upload.");
                            }
                            break;
                        case 9 : // listFiles
                        case 8 : // listNames
                            this.listEntries.clear();
                            // MLST needs no data connection. The reply's indented line inside the
                            // multi-line buffer is the entry, with its leading space and final
                            // CRLF removed.
                            if (this.useMlst && !this.useMlsd) {
                                this.sendCommandArg("MLST", this.applyFileMaskLocally.booleanValue() ? "" : this.remoteFile);
                                if (multilineBuffer.length() > 3 && multilineBuffer.charAt(0) == ' ') {
                                    // the entry is the indented line inside the multi-line reply
                                    parseListLine(multilineBuffer.substring(1,
                                            multilineBuffer.length() - "\r\n".length()), 6);
                                }
                            } else {
                                // Otherwise the command is MLSD, LIST for action 9 or NLST for
                                // action 8, and the lines arrive over a data connection.
                                this.dataChannel.setState(useMlsd ? 6 : (action == 9 ? 5 : 4));
                                this.openDataConnection();

                                sendCommandArg(useMlsd ? "MLSD" : (action == 9 ? "LIST" : "NLST"),
                                        this.applyFileMaskLocally.booleanValue() ? "" : this.remoteFile);
                                while (this.dataChannel.getState() != 0) {
                                    this.doEvents();
                                }
                            }
                            break;
                        case 6 : // delete
                            sendCommandArg("DELE", this.remoteFile);
                            break;
                        case 7 : // rename
                            sendCommandArg("RNFR", this.remoteFile);
                            sendCommandArg("RNTO", this.renameTo);
                            break;
                        case 3 : // quit
                            // A QUIT failure is kept as the last error rather than thrown, and a
                            // 301 error is also reported as a forced disconnection. TLS may be
                            // dropped first, and the connection is closed in any case.
                            if (isConnected()) {
                                try {
                                    sendCommand("QUIT");
                                } catch (ApiException e) {
                                    if (e.getErrorCode() == 301) {
                                        onStatus(2, "Forcing disconnection from FTP server.");
                                    }
                                    setLastError((Exception) e);
                                } finally {
                                    if (this.stopSslBeforeDisconnecting && securityState == 3) {
                                        stopSsl();
                                    }
                                    setConnection(false);
                                }
                            }
                            break;
                        case 2: // connect
                            // Cleared so the check below knows whether initSecurity has logged in.
                            loginSent = false;
                            setConnection(true);
                            if (!loginSent) {
                                this.login();
                            }
                            // A clear data channel sends PROT C after PBSZ 0 and wins over
                            // UseProtWhenImplicit.
                            if (this.useClearDataChannel) {
                                sendCommand("PBSZ 0");
                                sendCommand("PROT C");
                            } else if (this.useProtWhenImplicit && ((this.getSslStartMode() == sslImplicit) ||
                                    ((this.getSslStartMode() == sslAutomatic) && this.getPort2() != 21))) {
                                sendCommand("PBSZ 0");
                                sendCommand("PROT P");
                            }
                            // CCC's reply is read under TLS, and then the clear socket is
                            // restored.
                            if (this.clearCommandChannel) {
                                sendCommand("CCC");
                                stopSsl();
                            }
                            // The stored transfer type and compression mode are sent again on
                            // every connect.
                            if (transferType == 1) {
                                this.sendCommandArg("TYPE", "A");
                            } else if (transferType == 2) {
                                this.sendCommandArg("TYPE", "I");
                            }
                            if (this.useModeZ) {
                                this.sendCommandArg("MODE", "Z");
                                this.sendCommandArg("OPTS MODE Z LEVEL", "" + this.modeZCompressionLevel);
                            }
                            // With no directory set, the connect ends here; otherwise it falls
                            // through to change to that directory.
                            if (this.directory.length() == 0) {
                                break;
                            }
                            // fall through: change to the configured directory
                        case 16 : // change dir
                            if (this.directory.equals("..")) {
                                this.sendCommand("CDUP");
                            } else {
                                this.sendCommandArg("CWD", this.directory);
                            }
                            // Entries of the old directory are dropped.
                            this.listEntries.clear();
                            break;
                        case 10 : // make dir
                            sendCommandArg("MKD", this.remoteFile);
                            break;
                        case 11 : // delete dir
                            sendCommandArg("RMD", this.remoteFile);
                            break;
                        case 17 : // direct
                            if (customCommand != null && customCommand.length() > 0) {
                                // The custom command is sent without an argument.
                                // SingleLineCommandResponse decides whether a 1xx reply ends the
                                // read.
                                this.sendCommandChecked(customCommand, null, singleLineResponse);
                            } else {
                                this.readResponse(singleLineResponse);
                            }
                            break;
                        case 18 : // getSize()
                            sendCommandArg("SIZE", this.remoteFile);
                            break;
                        case 19 : // getModifiedTime()
                            sendCommandArg("MDTM", this.remoteFile);
                            break;
                        case 14 : // ASCII
                            sendCommandArg("TYPE", "A");
                            // transferType is updated only after the TYPE reply was accepted.
                            this.transferType = 1;
                            break;
                        case 15 : // binary
                            sendCommandArg("TYPE", "I");
                            this.transferType = 2;
                            break;
                        case 20 : // modeZ
                            this.sendCommandArg("MODE", "Z");                            
                            break;
                        case 21 : // modeS
                            this.sendCommandArg("MODE", "S");
                            break;
                        case 22 : //MODE Z LEVEL
                            this.sendCommandArg("OPTS MODE Z LEVEL", "" + this.modeZCompressionLevel);                            
                            break;
                        default :
                            break;
                        }
                    }
                } catch (IOException ioe) {
                    // Errors are mapped: I/O errors to 303, an ApiException kept with its own
                    // code, anything else to code 0. None is thrown yet, so the cleanup below
                    // still runs.
                    String err = "Could not open LocalFile: " + ApiException.getMessageText(ioe);
                    ex =  new ApiException(303, err);
                } catch (ApiException ae) {
                    ex = new ApiException(ae);
                } catch (Exception exc) {
                    String err = "Unknown error: " + ApiException.getMessageText(exc);
                    ex =  new ApiException(exc, 0, err);
                }
                if (ex == null) {
                    // With no exception, a failure status kept by the base class becomes the
                    // action's error. The last error is then cleared for the cleanup.
                    ex = getFailureStatus();
                }
                setLastError((Exception) null);
                try {
                    synchronized (this.lock) {
                        try {
                            // Cleanup drains pending data, shuts the channel down and stops its
                            // readiness, then pumps events until its state is 0. An error here is
                            // kept only if none occurred before.
                            while (this.dataChannel.hasPendingData()) {
                                this.doEvents();
                            }
                            this.dataChannel.shutdown(false, false);
                            this.dataChannel.stopReady();
                            while (this.dataChannel.getState() != 0) {
                                this.doEvents();
                            }
                        } catch (Exception exc) {
                            if (ex == null) ex = new ApiException(exc);
                        }
                    }
                } finally {
                    // Errors while closing are ignored, so they cannot replace the action's own
                    // result.
                    if (out != null && closeStreams) {
                        try {
                            out.close();
                        } catch (IOException ioe) {
                        }
                    }
                    try {
                        if (in != null && closeStreams) {
                            in.close();
                        }
                    } catch (Exception exc) {
                    }
                    try {
                        // For a download to a file with PreserveFileTime, MDTM is read and the
                        // local time is set from it as GMT. The fraction adds milliseconds, and
                        // values that are not 14 digits long are skipped.
                        if (this.currentAction == 4 && file != null && this.preserveFileTime) {
                            this.sendCommandArg("MDTM", this.remoteFile);
                            String timestamp = this.response.substring(4);
                            int pos = timestamp.indexOf(".");
                            int millis = 0;
                            if (pos > 0) {
                                millis = Integer.parseInt(timestamp.substring(pos + 1));
                                timestamp = timestamp.substring(0, pos);
                            }
                            if (timestamp.length() == 14) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                                file.setLastModified(formatter.parse(timestamp).getTime() + millis);
                            }
                        }
                        // For an upload from a file, MFMT sends the local time as
                        // yyyyMMddHHmmss.SSS in GMT, followed by the remote name. Append and store
                        // unique are not covered.
                        if (this.currentAction == 5 && file != null && this.preserveFileTime) {
                            long tm = file.lastModified();
                            String timestamp = (new DateTimeUtil(tm)).formatGmt("yyyyMMddHHmmss.SSS");
                            this.sendCommandFull("MFMT", timestamp + " " + remoteFile, true, true);
                        }
                    } catch (Exception onex) {
                        // A failure here is only reported with message 142; it does not fail the
                        // action.
                        onMessage(142, "Failed to preserve file time. Error: " + ApiException.getMessageText(onex));
                    }
                }
                if (ex != null) {
                    // A failed download leaves no empty local file behind; a partly written file
                    // is kept.
                    if (this.currentAction == 4 && file != null && file.length() == 0) {
                        file.delete();
                    }
                    // Error 301 gets the text "Interrupted." while still connected and "Timeout."
                    // otherwise.
                    if (ex.getErrorCode() == 301) {
                        String msg = this.isConnected() ? "Interrupted." : "Timeout.";
                        ex = new ApiException(ex, ex.getErrorCode(), msg);
                    }
                }
                if (ex == null) {
                    ex = getFailureStatus();
                }
                setLastError((Exception) null);
                try {
                    // If the last command's reply has not been read yet, such as the final reply
                    // after a transfer, it is read now. Its errors count only when no earlier
                    // error exists.
                    if (!this.responseReady && this.isConnected()) {
                        this.readFullResponse(false, ex == null);
                    }
                } catch (Exception exc) {
                    if (ex == null) {
                        ex = new ApiException(exc);
                    }
                } finally {
                    // Runs whatever happened: timers and queued events are finished, ignorable
                    // codes cleared, and currentAction reset to 0, which releases a waiting abort.
                    finishTransfer();
                    this.ignorableErrors = new String[] {};
                    this.dataChannel.setState(0);
                    this.currentAction = 0;
                }

                // A failed connect does not leave a half-open connection behind.
                if (ex != null && action == 2 && this.isConnected()) {
                    this.setConnection(false);
                }
                // The error is stored, and notifyIdle throws it to the caller.
                setLastError((Exception) ex);
                notifyIdle();
            }

            public Vector getListEntries() {
                // The vector itself is returned, not a copy, so it changes with later listings and
                // directory changes.
                return this.listEntries;
            }

            /**
             * Parses one line of a directory listing and adds the entry.
             * Format 4 is a plain name list, 6 an MLSD/MLST fact line,
             * anything else a LIST line.
             */
            public void parseListLine(String listEntry, int outputFormat) {
                // Tries these steps in order: the ignore prefixes, the total line, the format
                // code, the custom regex, DirEntryFormat, then the Unix, DOS and MVS patterns. A
                // custom regex that does not match falls on to the later steps. A line that no
                // step matches is still added, with an empty name.
                for (int i = 0; i < ignoreEntries.length; i++) {
                    if (listEntry.toLowerCase().startsWith(ignoreEntries[i].toLowerCase())) {
                        return;
                    }
                }
                try {
                    // Lines beginning with "total", in any case, are dropped while CheckTotalEntry
                    // is on.
                    if (listEntry.toLowerCase().startsWith("total") && checkTotalEntry) {
                        return;
                    }
                    String fileName = "";
                    String timeStamp = "";
                    long fileSize = 0;
                    boolean isDirectory = false;
                    RegexCursor c = null;
                    if (outputFormat == 4) {
                        fileName = listEntry;
                    } else if (outputFormat == 6) {
                        // MLSD facts are name=value pairs ended by ";", followed by a space and
                        // the name. "type=dir;size=0; docs" gives a directory named docs with size
                        // 0. Fact names and values are lowercased, the modify time included.
                        String le = listEntry;
                        for (int pos = -1; ; ) {
                            pos = le.indexOf(";");
                            if (pos < 0 || le.charAt(0) == ' ') {
                                fileName = le.substring(1);
                                break;
                            }
                            String elem = le.substring(0, pos);
                            le = le.substring(pos + 1);
                            int n = elem.indexOf("=");
                            if (n > 0) {
                                String elemName = elem.substring(0, n);
                                String elemValue = elem.substring(n + 1);
                                String name = elemName.toLowerCase();
                                String value = elemValue.toLowerCase();
                                if (name.equals("type")) {
                                    isDirectory = value.equals("dir");
                                } else if (name.equals("modify")) {
                                    timeStamp = value;
                                } else if (name.equals("size")) {
                                    fileSize = Long.parseLong(value);
                                }
                            }
                            if (pos < 0) {
                                break;
                            }
                        }
                    } else if (this.dirEntryRegex != null && (c = this.dirEntryRegex.matcher(listEntry)).hasMatch()) {
                        if (typeGroup != -1) {
                            isDirectory = c.group(typeGroup).equals(typeDirValue);
                        }
                        if (this.sizeGroup != -1) {
                            String size = c.group(this.sizeGroup);
                            if (size != null && size.length() > 0) {
                                // Thousands separators are removed, so "1,024" becomes 1024.
                                fileSize = Long.parseLong(PatternHelper.replaceAll(size, ",", ""));
                            }
                        }
                        if (this.dateGroup != -1) {
                            timeStamp = c.group(this.dateGroup);
                        }
                        if (this.nameGroup != -1) {
                            fileName = c.group(this.nameGroup);
                        }
                    } else if (this.dirEntryFormat != null) {
                        dirEntryFormat.parse(listEntry);
                        isDirectory = dirEntryFormat.isValid();
                        fileSize = dirEntryFormat.getFileSize();
                        timeStamp = dirEntryFormat.getFileTime();
                        fileName = dirEntryFormat.getFileName();
                    } else if ((c = this.unixListPattern.matcher(listEntry)).hasMatch()) {
                        // Only a "d" type marks a directory, so links count as files.
                        isDirectory = StringUtil.equalsIgnoreCase(c.group(1),"d");
                        fileSize = Long.parseLong(c.group(2));
                        timeStamp = c.group(3);
                        fileName = c.group(4);

                    } else if ((c = this.dosListPattern.matcher(listEntry)).hasMatch()) {
                        timeStamp = c.group(1);
                        isDirectory = StringUtil.equalsIgnoreCase(c.group(2), "<DIR>");
                        // A size is parsed only for files.
                        if (!isDirectory)
                            fileSize = Long.parseLong(PatternHelper.replaceAll(c.group(2), ",", ""));
                        fileName = c.group(3);

                    } else if ((c = this.mvsListPattern.matcher(listEntry)).hasMatch()) {
                        fileName = c.group(3);
                        String size = c.group(1);
                        if (size != null && size.length() > 0) {
                            fileSize = Long.parseLong(PatternHelper.replaceAll(size, ",", ""));
                        }
                        timeStamp = c.group(2);
                        isDirectory = false;
                    }

                    // With ApplyFileMaskLocally on, names that do not match remoteFile as a
                    // wildcard, such as "*.txt", are dropped here.
                    if (applyFileMaskLocally && !WildcardMatcher.matchesWithCase(fileName, this.remoteFile, true)) return;
                    addEntry(listEntry, fileName, isDirectory, fileSize, timeStamp);

                } catch (Exception e) {
                    // Any parse error, such as a size too large for a long, adds the whole line as
                    // the name, with size 0 and no time.
                    addEntry(listEntry, listEntry, false, 0, "");
                }

            }

            // Listener Methods.

            @Override
            public void onNamedValue(String text, int n, String elemName, String elemValue) {
                if (this.listener != null) this.listener.onServerMessage(text, n, elemName);
            }

            @Override
            public void onProgress(int dataType) {
                // Off the event thread, with synchronization on, the event is queued and the
                // caller blocks until it is delivered. Otherwise the listener is called directly.
                if (this.synchronizeDiEvents && this.eventThread != null && Thread.currentThread() != this.eventThread) {
                    this.eventQueue.addProgress(dataType);
                    this.waitForEvents();
                } else if (this.listener != null) {
                    this.listener.onOkPacket(dataType);
                }
            }

            @Override
            public void onRecord(int dataType, long dataSize, byte[] dataStream) {
                if (this.synchronizeDiEvents && this.eventThread != null && Thread.currentThread() != this.eventThread) {
                    this.eventQueue.addRecord(dataType, dataSize, dataStream);
                    this.waitForEvents();
                } else if (this.listener != null) {
                    // When percentages are on, the percentage comes from the transfer slot for
                    // this data type; otherwise 0 is passed.
                    this.listener.onRowData(dataType, dataSize,
                            this.calculatePercentDone ? transfers[dataType].progress(dataSize) : 0, dataStream);
                }
            }

            @Override
            public void onEnd(int dataType) {
                if (this.synchronizeDiEvents && this.eventThread != null && Thread.currentThread() != this.eventThread) {
                    this.eventQueue.addEnd(dataType);
                    this.waitForEvents();
                } else if (this.listener != null) {
                    this.listener.onEof(dataType);
                }
            }

            @Override
            public void onMessage(int event, String data) {
                if (this.listener != null) this.listener.onStatus(event, data);
            }

            @Override
            public void onStatus(int event, String data) {
                // Status lines, including each command sent and each reply line read, go to the
                // listener's onErrorPacket callback.
                if (this.listener != null) this.listener.onErrorPacket(event, data);
            }

            public void addEntry(
                    String directoryString, String name, boolean isDirectory, long size, String time) {
                // Queued like other events when raised off the event thread. On the event thread,
                // the entry is kept within the maxDirEntries cap, and the listener always hears of
                // it.
                if (this.synchronizeDiEvents && this.eventThread != null && Thread.currentThread() != this.eventThread) {
                    this.eventQueue.addEntry(directoryString, name, isDirectory, size, time);
                    this.waitForEvents();
                } else {
                    if (this.maxDirEntries == -1 ||
                            (this.maxDirEntries > 0 && this.listEntries.size() < this.maxDirEntries)) {
                        RemoteFileEntry entry = new RemoteFileEntry(
                                directoryString, name, isDirectory, false, size, time);
                        this.listEntries.addElement(entry);
                    }
                    if (this.listener != null) 
                        this.listener.onResultStart(directoryString, name, isDirectory, size, time);
                }
            }

            // Members of the connection the FTP code above calls.

            private void applyDefaults(String[] settings) {
                // Each "Name=Value" string is passed to config, in order.
                for (int i = 0; i < settings.length; i++) {
                    config(settings[i]);
                }
            }

            /**
             * The character set the control connection's text and the listings are decoded in.
             */
            MailTextCodec getEncoding() {
                return this.textCodec;
            }

            /**
             * The last reply line of the server.
             */
            public String getResponse() {
                return this.response;
            }

            public String getLocalFile() {
                return this.localFile;
            }

            /**
             * The local interface the connections are made on: the one given, else, while
             * connected, the one the control connection uses.
             */
            public String getLocalHost() {
                // With no interface given and a connected socket, the socket's local address is
                // returned instead of the empty setting.
                java.net.Socket s = getSocket();
                if (this.localHost.length() == 0 && s != null && s.getLocalAddress() != null) {
                    return s.getLocalAddress().getHostAddress();
                }
                return this.localHost;
            }

            public void setLocalHost(String value) {
                // Trimmed, and null becomes empty, which means any interface.
                this.localHost = value != null ? value.trim() : "";
            }

            public boolean getUseIPv6() {
                return this.useIPv6;
            }

            public void setUseIPv6(boolean value) {
                this.useIPv6 = value;
            }

            public FirewallSettings getFirewall() {
                return this.firewall;
            }

            public void setFirewall(FirewallSettings value) {
                this.firewall = value;
            }

            /**
             * The host of the firewall; empty when none is set.
             */
            String getFirewallHost() {
                return this.firewall == null ? "" : this.firewall.getHost();
            }

            /**
             * The name the log file of a data connection is made from (LogFile).
             */
            String getFilename() {
                // The log file name is also the base from which renameWithPort builds each data
                // connection's file name.
                return this.logFile;
            }

            public CertificateHolder getCertificate() {
                return this.certificate;
            }

            /**
             * The server certificate accepted besides the ones the system trusts; null takes none.
             */
            public void setCertificate(CertificateHolder value) {
                // null is replaced by an empty holder, so the TLS getters never see null.
                this.certificate = value != null ? value : new CertificateHolder();
            }

            public CertificateHolder getSecondaryCertificate() {
                return this.secondaryCertificate;
            }

            /**
             * The client certificate TLS presents; null presents none.
             */
            public void setSecondaryCertificate(CertificateHolder value) {
                this.secondaryCertificate = value != null ? value : new CertificateHolder();
            }

            /**
             * The certificate the server presented on the control connection; empty when it is not
             * secured.
             */
            public CertificateHolder getServerKey() {
                return this.serverKey;
            }

            CertificateHolder getSslAcceptServerCert() {
                return this.certificate;
            }

            CertificateHolder getSslCert() {
                return this.secondaryCertificate;
            }

            String getSslCertStore() {
                return this.secondaryCertificate.getStorePath();
            }

            int getSslCertStoreType() {
                return this.secondaryCertificate.getStoreType();
            }

            String getSslCertStorePassword() {
                return this.secondaryCertificate.getStorePassword();
            }

            String getSslCertSubject() {
                // Empty when the holder has no certificate.
                return AbstractTransfer2.certificateOf(this.secondaryCertificate) == null ? "" : this.secondaryCertificate.getSubject();
            }

            /**
             * The JCA provider of the control connection's TLS; empty while it is not secured.
             */
            String getSslProvider() {
                return this.sslContext == null ? "" : this.sslContext.getProvider().getName();
            }

            /**
             * The cipher suite of the control connection's TLS session, for the data connections
             * to use too; empty while it is not secured.
             */
            String getSslCipherList() {
                javax.net.ssl.SSLSession session = getSslSession();
                return session == null ? "" : session.getCipherSuite();
            }

            /**
             * The protocol of the control connection's TLS session; empty while it is not secured.
             */
            String getSslProtocols() {
                javax.net.ssl.SSLSession session = getSslSession();
                return session == null ? "" : session.getProtocol();
            }

            /**
             * The server name sent with TLS: the remote host, unless it is an IP address.
             */
            String getSslServerName() {
                String host = getRemoteHost();
                return host.indexOf(':') >= 0 || host.matches("[0-9.]+") ? "" : host;
            }

            int getSslSecurityFlags() {
                return this.sslSecurityFlags;
            }

            int getSslSessionOptions() {
                return this.sslSessionOptions;
            }

            /**
             * The TLS session of the control connection; null while it is not secured.
             */
            javax.net.ssl.SSLSession getSslSession() {
                java.net.Socket s = getSocket();
                return s instanceof javax.net.ssl.SSLSocket ? ((javax.net.ssl.SSLSocket) s).getSession() : null;
            }

            javax.net.ssl.SSLContext getSslContext() {
                return this.sslContext;
            }

            javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
                return this.sslContext == null ? null : this.sslContext.getSocketFactory();
            }

            /**
             * Opens the control connection, in line mode: through the firewall, from the local
             * interface and to the IPv6 address when those are set; TLS at once in implicit mode.
             */
            @Override
            void connect() throws ApiException {
                // An existing connection is kept as it is.
                if (isConnected()) {
                    return;
                }
                // the replies on the control connection come a line each
                setLineTerminator(CRLF);
                // The CRLF terminator above applies to both paths. Without a firewall, local
                // interface or IPv6, the base class opens the connection, and that path returns
                // before the implicit TLS check below.
                if (getFirewallHost().length() == 0 && this.localHost.length() == 0 && !this.useIPv6) {
                    super.connect();
                    return;
                }
                if (getRemoteHost().length() == 0) {
                    throw new ApiException(103, "RemoteHost must be set before connecting.");
                }
                beforeConnect();
                String host = getRemoteHost();
                try {
                    if (this.useIPv6) {
                        // The first IPv6 address found is used. If there is none, the host name is
                        // passed on unchanged.
                        for (java.net.InetAddress a : java.net.InetAddress.getAllByName(host)) {
                            if (a instanceof java.net.Inet6Address) {
                                host = a.getHostAddress();
                                break;
                            }
                        }
                    }
                    // The timeout is in seconds, so Timeout 60 gives 60000 ms.
                    attachSocket(AbstractTransfer2.openSocket(host, getPort2(), this.localHost, 0, this.firewall, getTimeout() * 1000));
                } catch (IOException ioe) {
                    // The failure is reported to onConnected with 104 before it is thrown.
                    onConnected(104, ioe.getMessage());
                    throw new ApiException(ioe, 104, "Cannot connect to " + host + ":" + getPort2() + ": " + ioe.getMessage());
                }
                onConnected(0, "OK");
                if (getSslStartMode() == sslImplicit || (getSslStartMode() == sslAutomatic && isUseSsl())) {
                    startTls();
                }
            }

            /**
             * Secures the control connection with TLS: the client certificate is presented, and the
             * accepted server certificate is trusted besides the ones the system trusts.
             */
            @Override
            public void startTls() throws ApiException {
                java.net.Socket s = getSocket();
                // Does nothing while disconnected or when TLS is already on.
                if (!isConnected() || s == null || s instanceof javax.net.ssl.SSLSocket) {
                    return;
                }
                try {
                    // The context presents the client certificate and trusts the accepted server
                    // certificate as well as the system's. With SSL_ACCEPT_ANY_CERT set, it trusts
                    // any certificate.
                    this.sslContext = AbstractTransfer2.createSslContext("", this.secondaryCertificate, this.certificate,
                            (this.sslSecurityFlags & AbstractTransfer2.SSL_ACCEPT_ANY_CERT) != 0);
                    // The TLS layer wraps the open socket with autoClose false. Closing it later
                    // in stopSsl therefore leaves the clear socket open for CCC.
                    javax.net.ssl.SSLSocket ssl = (javax.net.ssl.SSLSocket) this.sslContext.getSocketFactory().createSocket(
                            s, getRemoteHost(), s.getPort(), false);
                    ssl.setUseClientMode(true);
                    // An accepted certificate is taken as it is; one the system trusts must be
                    // issued for the host.
                    if ((this.sslSecurityFlags & AbstractTransfer2.SSL_ACCEPT_ANY_CERT) == 0
                            && AbstractTransfer2.certificateOf(this.certificate) == null) {
                        javax.net.ssl.SSLParameters params = ssl.getSSLParameters();
                        params.setEndpointIdentificationAlgorithm("HTTPS");
                        ssl.setSSLParameters(params);
                    }
                    // The timeout covers the handshake and later reads.
                    ssl.setSoTimeout(getTimeout() * 1000);
                    ssl.startHandshake();
                    // The clear socket is kept, and the first certificate of the server's chain is
                    // stored as serverKey.
                    this.plainSocket = s;
                    attachSocket(ssl);
                    this.securityState = 3;
                    java.security.cert.Certificate[] peer = ssl.getSession().getPeerCertificates();
                    this.serverKey = new CertificateHolder(peer.length > 0 ? peer[0].getEncoded() : null);
                    onStatus(2, "TLS started: " + ssl.getSession().getProtocol() + " " + ssl.getSession().getCipherSuite());
                } catch (IOException | java.security.GeneralSecurityException exc) {
                    // On failure, abort is called on the connection and error 336 is thrown.
                    abort(false, true);
                    throw new ApiException(exc, 336, "Cannot establish secure connection: " + exc.getMessage());
                }
            }

            /**
             * Leaves TLS on the control connection (after CCC): the TLS layer is closed and the
             * commands go on over the clear connection.
             */
            private void stopSsl() {
                java.net.Socket s = getSocket();
                // Only a TLS socket with a kept clear socket is swapped back; the security state
                // is reset in any case.
                if (s instanceof javax.net.ssl.SSLSocket && this.plainSocket != null) {
                    try {
                        s.close();
                    } catch (IOException ioe) {
                    }
                    attachSocket(this.plainSocket);
                }
                this.plainSocket = null;
                this.securityState = 0;
            }

            /**
             * True makes the next bytes sent end with the Telnet Synch: the IAC before their last
             * byte (the Data Mark) goes as TCP urgent data (RFC 959, 4.1.3).
             */
            private void setUrgent(boolean value) {
                this.urgent = value;
            }

            @Override
            public void send(byte[] data) throws ApiException {
                java.net.Socket s = getSocket();
                // Synch applies only to a plain socket and at least two bytes, and the flag is
                // cleared on each call so it covers one send. Of the four ABOR prefix bytes, the
                // first two go normally, the third as urgent data and the last normally.
                boolean synch = this.urgent && data.length >= 2 && s != null && !(s instanceof javax.net.ssl.SSLSocket);
                this.urgent = false;
                if (!synch) {
                    super.send(data);
                    return;
                }
                super.send(java.util.Arrays.copyOfRange(data, 0, data.length - 2));
                try {
                    s.sendUrgentData(data[data.length - 2] & 0xff);
                } catch (IOException ioe) {
                    throw new ApiException(ioe, 106, "Cannot send data: " + ioe.getMessage());
                }
                super.send(new byte[] { data[data.length - 1] });
            }

            /**
             * Reads what the servers sent: the data connection first, then, unless it just moved
             * data, the control connection. Data moving keeps the control connection's idle timer
             * from running out during a long transfer.
             */
            @Override
            public void doEvents() {
                // While a transfer is active, the data channel is pumped first. When it moved
                // data, the idle timer is reset and the control connection is not read this time.
                if (this.dataChannel != null && !this.dataChannel.isReady()) {
                    this.dataChannel.doEvents();
                    if (this.dataChannel.hasMoved()) {
                        setIdleTimer(0);
                        return;
                    }
                }
                super.doEvents();
            }

            /**
             * Before each action: no error kept, and the idle timer runs.
             */
            @Override
            void prepare() {
                super.prepare();
                this.interrupted = false;
                restoreTimer(Thread.currentThread());
            }

            @Override
            public void interrupt() throws ApiException {
                // prepare clears the flag again at the next action.
                this.interrupted = true;
                super.interrupt();
            }

            /**
             * After each action: the idle timer stops and the events other threads queued are
             * delivered.
             */
            private void finishTransfer() {
                resetTimer();
                actionCompleted();
                // On the event thread, events queued during the action are delivered before it
                // returns.
                if (Thread.currentThread() == this.eventThread && !this.eventQueue.isEmpty()) {
                    this.eventQueue.dispatch();
                }
            }

            /**
             * Wakes the threads that wait for the action to end (an abort); the action's error,
             * kept with setLastError, is then thrown to its caller.
             */
            private void notifyIdle() throws ApiException {
                CoreUtils.signal(this.lock);
                // Throws the failure status kept by the base class, which performAction set with
                // setLastError.
                if (getFailureStatus() != null) {
                    throw getFailureStatus();
                }
            }

            /**
             * An error the data connection met: the running action ends with it.
             */
            void reportError(Exception e) {
                // Other exceptions are wrapped with the error code from
                // SqlException.getErrorCodeOf and with their own message.
                raiseError(e instanceof ApiException ? (ApiException) e
                        : new ApiException(e, SqlException.getErrorCodeOf(e), ApiException.getMessageText(e)));
            }

            /**
             * A change of the data connection's state, reported as a status line.
             */
            public void onStatus(int status) {
                // Data channel states are shown as status event 2 with a "[DI]" prefix.
                onStatus(2, "[DI] " + AbstractTransfer2.statusText(status));
            }

            public void onWarning(String warning) {
                onStatus(2, warning);
            }
}
