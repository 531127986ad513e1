/*
 * Keeps one shared table that maps each English message constant to the text shown when the
 * translated bundle is selected. Static helpers format messages and build DatabaseException
 * objects through that table. The static initializer creates the instance once, the constructor
 * fills the table, and afterwards resolve is the only reader of it. The class also renders a
 * throwable and its causes into one string, trimming the frames a cause shares with the trace that
 * encloses it and stopping if the cause chain loops back.
 */
package WelveVex;

import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Resolves message keys to display text for the current MessageFormatter language. Each key is the
 * English text of one of the constants below. If a constant's text changes without its put() key
 * changing too, that message silently falls back to the untranslated text.
 */
public class Messages2 implements StringResolver
{
    public static final String cannotReadStream = "Cannot read bytes from the stream.";
    public static final String cannotWriteStream = "Cannot write bytes to the stream.";
    public static final String requestTimedOut = "The request operation timed out.";
    public static final String operationUnsupported = "This operation is not supported.";
    /**
     * Placeholders are numbered from 0 and filled by position from the argument array passed to
     * format or formatError; this text needs two arguments.
     */
    public static final String protocolUnsupported = "The {0} protocol is not supported in this version of {1}.";
    public static final String logWriteFailed = "The remoting server can't write to the log file at '{0}'. Error: {1}.";
    public static final String emptyConnectionString = "The connection string cannot be empty.";
    public static final String connectionStringInfo = "The database [{0}] connection string is {1}.";
    public static final String connectionTestOk = "Connection test successful.";
    public static final String serverRunningOnPort = "{0} running on port {1}.";
    public static final String serverStarting = "{0} remoting server is starting.";
    public static final String localPortInfo = "Local port: {0}.";
    public static final String errorMessage = "Error: {0}";
    public static final String daemonStartFailed = "The remoting daemon cannot be started.";
    /**
     * The texts from here through uninstallServiceOption are help lines for command-line options.
     * The defaults they mention are only words; this class never reads them.
     */
    public static final String helpOption = "Display this help and exit.";
    public static final String databaseOption = "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.";
    public static final String userOption = "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.";
    public static final String passwordOption = "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.";
    public static final String connectionStringOption = "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.";
    public static final String portOption = "The port number to use to listen for TCP/IP connections. The default is 3306.";
    public static final String maxConnectionsOption = "The maximum number of allowed TCP/IP connections. The default value is 25 connections.";
    public static final String sessionTimeoutOption = "The session timeout time in seconds. The default is 20.";
    /**
     * No put() entry uses this text, so resolve returns it unchanged in every language.
     */
    public static final String inactivityTimeoutOption = "The client inactivity timeout time in seconds. The default is 7200.";
    public static final String configFileOption = "The path of the configuration file for the daemon.";
    public static final String protocolOption = "The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL.";
    public static final String logFileOption = "The path of the logfile.";
    public static final String verbosityOption = "The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1.";
    public static final String testDatabaseOption = "The database to test the connection with. If this property is not specified, the default database is used.";
    public static final String nodeIdOption = "Displays the NodeId of this machine.";
    /**
     * Like inactivityTimeoutOption, this text has no entry in the table and always resolves to
     * itself.
     */
    public static final String buildNumberOption = "Displays the build number of this JDBC driver.";
    public static final String versionOption = "Displays the version of the driver.";
    public static final String licenseOption = "Installs the license on this machine. This option will prompt you for the type of license and other details.";
    public static final String installServiceOption = "Install remoting service.";
    public static final String uninstallServiceOption = "Uninstall remoting service.";
    public static final String incomingConnection = "Incoming connection request from {0}:{1}.";
    public static final String userConnected = "User {0} connected from {1}:{2}.";
    public static final String dsnMissing = "The DSN '{0}' does not exist.";
    public static final String updateResult = "The {0} was successful: {1} affected results ({2} ms).";
    public static final String operationFailed = "The {0} failed: {1}. Error: {2}.";
    public static final String queryFailed = "The query failed: '{0}'.";
    public static final String databaseMissing = "The database '{0}' doesn't exist.";
    public static final String invalidOperation = "Invalid operation.";
    public static final String databaseSelected = "Selected database '{0}'.";
    public static final String noSelectedDatabase = "No selected database.";
    public static final String accessDenied = "Access denied for user '{0}'@'{1}'. {2}";
    public static final String userNoPermission = "The user {0} does not have the permission for {1}";
    public static final String invalidParameterValue = "The '{0}' value for parameter {1} in function '{2}' is invalid.";
    public static final String multiDatabaseQueryUnsupported = "The Query on multiple databases is not supported.";
    /**
     * Both placeholders follow the final period with only a comma between them, so the arguments
     * must supply any spacing.
     */
    public static final String invalidConnection = "Invalid connection. The current connection could be disconnected or not be available.{0},{1}";
    public static final String insufficientFilter = "Insufficient filtering condition in WHERE clause for system table '{0}'";
    /**
     * The packet-scheduling texts take a timestamp and durations in milliseconds, as their (ms)
     * markers show, plus counters. Arguments must be ordered by the {n} numbers, not by where the
     * placeholders appear.
     */
    public static final String packetEnqueued = "Enqueue incoming packet,ts={0}(ms),total={1},used={2},len={3}.";
    public static final String packetScheduled = "Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.";
    public static final String packetScheduleFailed = "Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.";
    public static final String schedulerThreadExited = "Thread to schedule incoming packet exited,ts={0}(ms),lifecycle={1}(ms),total={2},used={3},n={4}";
    public static final String schedulerThreadCreated = "Creating thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}";
    public static final String schedulerFatal = "Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}";
    public static final String connectCloudMetadataLimit = "This application is unable to connect to Acme Gateway due to a large number of metadata requests. Please reach out to support@vendor.example for help resolving this issue.";
    /**
     * Public and not final, so it can be replaced. format and formatError read it on every call,
     * so a replacement affects only later calls.
     */
    public static Messages2 instance;
    /**
     * Filled once in the constructor and only read afterwards by resolve. Hashtable rejects null
     * keys and null values.
     */
    private Hashtable<String, String> translations;
    private static final String causedByPrefix = "Caused by: ";

    static {
        // Runs when the class is first initialized, so instance is already set before any static
        // helper here can run.
        instance = new Messages2();
    }

    /**
     * Protected, so a subclass can create its own instance with the same table.
     */
    protected Messages2() {
        translations = null;
        translations = new Hashtable<String, String>();
        // Each key must equal its constant's text exactly, because lookup uses String equality,
        // which is case-sensitive. Most values copy their key. Where they differ, as in the
        // timeout entry below, the translated bundle shows the value's wording.
        translations.put("Cannot read bytes from the stream.", "Cannot read bytes from the stream.");
        translations.put("Cannot write bytes to the stream.", "Cannot write bytes to the stream.");
        translations.put("The request operation timed out.", "The request operation is timeout.");
        translations.put("This operation is not supported.", "The operation is not supported.");
        translations.put("The {0} protocol is not supported in this version of {1}.", "The {0} protocol is not supported in this version of {1}.");
        translations.put("The remoting server can't write to the log file at '{0}'. Error: {1}.", "The remoting server can't write to the log file at '{0}'. Error: {1}.");
        translations.put("The connection string cannot be empty.", "The connection string cannot be empty.");
        translations.put("The database [{0}] connection string is {1}.", "The database [{0}] connection string is {1}.");
        translations.put("Connection test successful.", "Test connection successful.");
        translations.put("{0} running on port {1}.", "{0} remoting server starts.");
        translations.put("{0} remoting server is starting.", "{0} remoting server is starting.");
        translations.put("Local port: {0}.", "Local port: {0}.");
        translations.put("Error: {0}", "Error: {0}");
        translations.put("The remoting daemon cannot be started.", "The remoting daemon could not be started.");
        translations.put("Display this help and exit.", "Display this help and exit.");
        translations.put("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.", "The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line.");
        translations.put("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.", "The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access.");
        translations.put("The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.", "The password for the user specified with the user option. If both user and password are set on the command line, the users section in the config file is ignored.");
        translations.put("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.", "The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file.");
        translations.put("The port number to use to listen for TCP/IP connections. The default is 3306.", "The port number to use to listen for TCP/IP connections. The default is 3306.");
        translations.put("The maximum number of allowed TCP/IP connections. The default value is 25 connections.", "The maximum number of allowed TCP/IP connections. The default value is 25 connections.");
        translations.put("The session timeout time in seconds. The default is 20.", "The session timeout time in seconds. The default is 20.");
        translations.put("The path of the configuration file for the daemon.", "The path of configuration file for the daemon.");
        translations.put("The protocol used for remoting. The options are MYSQL or TDS. The default value is MYSQL.", "The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL.");
        translations.put("The path of the logfile.", "The path of the logfile.");
        translations.put("The verbosity of the log. The options are 1 (errors only) or 2 (informational). The default is 1.", "The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1.");
        translations.put("The database to test the connection with. If this property is not specified, the default database is used.", "The database to test the connection with. If this property is not specified, the default database is used.");
        translations.put("Displays the NodeId of this machine.", "Displays the NodeId of this machine.");
        translations.put("Displays the version of the driver.", "Displays the version of the driver.");
        translations.put("Installs the license on this machine. This option will prompt you for the type of license and other details.", "Installs the license on this machine. This option will prompt you for the type of license and other details.");
        translations.put("Install remoting service.", "Install remoting service.");
        translations.put("Uninstall remoting service.", "Uninstall remoting service.");
        translations.put("Incoming connection request from {0}:{1}.", "Incoming connection request from: {0}:{1}.");
        translations.put("User {0} connected from {1}:{2}.", "User {0} connected from {0}:{1}.");
        translations.put("The query failed: '{0}'.", "The query fails, the reason is '{0}'.");
        translations.put("The {0} was successful: {1} affected results ({2} ms).", "The {0} was successful: {1} affected results ({2} ms).");
        translations.put("The {0} failed: {1}. Error: {2}.", "The {0} failed: {1}. Error: {2}.");
        translations.put("The DSN '{0}' does not exist.", "The DSN '{0}' does not exist.");
        translations.put("The database '{0}' doesn't exist.", "The database '{0}' doesn't exist.");
        translations.put("Invalid operation.", "Invalid operation.");
        translations.put("Selected database '{0}'.", "Selected database '{0}'.");
        translations.put("Access denied for user '{0}'@'{1}'. {2}", "\u30e6\u30fc\u30b6\u30fc'{0}'@'{1}'.{2}\u306b\u5bfe\u3057\u3066\u3001\u30a2\u30af\u30bb\u30b9\u304c\u5374\u4e0b\u3055\u308c\u307e\u3057\u305f\u3002");
        translations.put("The user {0} does not have the permission for {1}", "The user {0} does not have the permission for {1}");
        translations.put("The '{0}' value for parameter {1} in function '{2}' is invalid.", "The '{0}' value for parameter {1} in function '{2}' is invalid.");
        translations.put("The Query on multiple databases is not supported.", "The Query on multiple databases is not supported.");
        translations.put("Enqueue incoming packet,ts={0}(ms),total={1},used={2},len={3}.", "Enqueue incoming packet,ts={0}(ms),total={1},used={2},len={3}.");
        translations.put("Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.", "Schedule incoming packet,ts={0}(ms),wait={1}(ms),cost={2}(ms),n={3}.");
        translations.put("Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.", "Failed attempt to schedule incoming packet,ts={0}(ms),wait={1}(ms),n={2}.");
        translations.put("Creating thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}", "Creating thread to schedule incoming packet,ts={0}(ms),total={1},used={2},n={3}");
        translations.put("Thread to schedule incoming packet exited,ts={0}(ms),lifecycle={1}(ms),total={2},used={3},n={4}", "Thread to schedule incoming packet exited,ts={0}(ms),lifecycle={1}(ms),total={2},used={3},n={4}");
        translations.put("Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}", "Fatal exception to schedule incoming packet,ts={0}(ms),n={1},{2}");
        translations.put("Invalid connection. The current connection could be disconnected or not be available.{0},{1}", "Invalid connection. The current connection could be disconnected or not be available.{0},{1}");
        translations.put("No selected database.", "No selected database.");
        translations.put("This application is unable to connect to Acme Gateway due to a large number of metadata requests. Please reach out to support@vendor.example for help resolving this issue.", "This application is unable to connect to Acme Gateway due to a large number of metadata requests. Please reach out to support@vendor.example for help resolving this issue.");
        translations.put("Insufficient filtering condition in WHERE clause for system table '{0}'", "Insufficient filtering condition in WHERE clause for system table '{0}'");
    }

    /**
     * Looks up s2 only when s equals MessageFormatter.TRANSLATED_BUNDLE. For any other language, or when the table
     * holds null or an empty string for s2, the key text is returned as is. s must not be null,
     * and s2 must not be null when the language matches, because Hashtable.get throws on null.
     */
    @Override
    public String resolve(final String s, final String s2) {
        String s3 = s2;
        if (s.equals(MessageFormatter.TRANSLATED_BUNDLE)) {
            final String s4 = this.translations.get(s2);
            if (!StringUtil.isNullOrEmpty(s4)) {
                s3 = s4;
            }
        }
        return s3;
    }

    /**
     * Resolves s through this table, then lets MessageFormatter fill the {n} placeholders from array.
     */
    public static String format(final String s, final Object... array) {
        return MessageFormatter.format(Messages2.instance, s, array);
    }

    /**
     * Returns the exception built by MessageFormatter.createError rather than throwing it, so
     * callers must throw the result themselves. s and s2 are passed through unchanged along with
     * the arguments.
     */
    public static DatabaseException formatError(final String s, final String s2, final Object... array) {
        return MessageFormatter.createError(Messages2.instance, s, s2, array);
    }

    /**
     * Produces text shaped like printStackTrace output, but each block starts with the message
     * only, not the exception class. A null message appears as the word null, since that is how
     * StringBuilder appends a null String.
     */
    public static String toFullString(final Throwable t) {
        final StringBuilder sb = new StringBuilder();
        appendTrace(sb, t);
        return sb.toString();
    }

    private static void appendTrace(final StringBuilder sb, final Throwable t) {
        sb.append(t.getMessage()).append(StringUtil.LINE_SEPARATOR);
        // Throwables are tracked by reference, not by equals. Two distinct exceptions that compare
        // equal are therefore both printed, while a chain that loops back to the same object is
        // still caught.
        final Set<Throwable> set = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        set.add(t);
        // Guards against a null stack trace so that the frame loop always has an array to walk.
        final StackTraceElement[] array = (t.getStackTrace() != null) ? t.getStackTrace() : new StackTraceElement[0];
        for (final StackTraceElement obj : array) {
            sb.append("\tat " + obj).append(StringUtil.LINE_SEPARATOR);
        }
        final Throwable cause = t.getCause();
        if (cause != null) {
            // The top throwable's frames are handed down so that the cause can drop the frames the
            // two traces share.
            appendCause(sb, cause, "Caused by: ", array, set);
        }
    }

    /**
     * t is the cause to print, str its line prefix, array the frames of the throwable that
     * encloses it, and set the throwables already printed in this chain.
     */
    private static void appendCause(final StringBuilder sb, final Throwable t, final String str, final StackTraceElement[] array, final Set<Throwable> set) {
        // A throwable met earlier in the chain produces a marker line and ends the output, instead
        // of recursing without end.
        if (set.contains(t)) {
            sb.append("\t[CIRCULAR REFERENCE:" + t.getMessage() + "]").append(StringUtil.LINE_SEPARATOR);
            return;
        }
        set.add(t);
        final StackTraceElement[] array2 = (t.getStackTrace() != null) ? t.getStackTrace() : new StackTraceElement[0];
        // Walks both traces backwards from their last frames while the frames match. Example: take
        // a cause with 5 frames whose last 3 equal the last 3 of an 8-frame enclosing trace. i
        // ends at 1, so frames 0 and 1 are printed, and n is 5 - 1 - 1 = 3, which prints '... 3
        // more'.
        int i = array2.length - 1;
        int j = array.length - 1;
        while (i >= 0 && j >= 0) {
            if (!array2[i].equals(array[j])) {
                break;
            }
            --i;
            --j;
        }
        // n counts the shared trailing frames. When every frame of the cause matches, i ends at
        // -1, no frame lines are written and only the summary line appears.
        final int n = array2.length - 1 - i;
        sb.append(str).append(t.getMessage()).append(StringUtil.LINE_SEPARATOR);
        for (int k = 0; k <= i; ++k) {
            sb.append("\tat " + array2[k]).append(StringUtil.LINE_SEPARATOR);
        }
        // The summary line is skipped when the two traces share no trailing frames.
        if (n != 0) {
            sb.append("\t... " + n + " more").append(StringUtil.LINE_SEPARATOR);
        }
        final Throwable cause = t.getCause();
        if (cause != null) {
            // Each deeper cause is compared with this cause's frames, not with the top throwable's
            // frames.
            appendCause(sb, cause, "Caused by: ", array2, set);
        }
    }
}
