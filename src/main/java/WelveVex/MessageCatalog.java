/*
 * Holds the program's user-facing message texts as string constants and maps each text, used as
 * its own key, to the text returned for the translated bundle. The constructor fills a Hashtable
 * once for the shared instance. resolve then returns the mapped text when asked for that bundle,
 * and otherwise returns the key unchanged, so a message with no entry still reads as declared
 * here. The static format and formatException helpers pass the shared instance, as the
 * MessageSource, together with a pattern and its arguments to MessageBundle, and return its String
 * or DatabaseException. The {n} markers in the texts stand for those positional arguments.
 */
package WelveVex;

import java.util.Hashtable;

/**
 * Serves as both the catalog of message constants and a MessageSource. Lookups compare strings by
 * content, so any string equal to one of these texts finds the same entry as the constant itself.
 */
public class MessageCatalog implements MessageSource
{
    /**
     * Every constant is a compile-time constant expression, including the ones joined with +. They
     * are therefore set before the static instance below runs its constructor, whatever order the
     * fields are declared in.
     */
    public static final String remotingDaemonStartFailed =
    "The remoting daemon can not be started.";
    public static final String mysqlRemotingLicenseRequired =
		    "The MySQL Remoting feature is only available with a server license of the {0}.";
    public static final String tdsRemotingLicenseRequired =
		    "The TDS Remoting feature is only available with an Enterprise server license of the {0}.";
    /**
     * These short texts name an input that was empty or null, or a connection in the wrong state.
     * Each is its own translation, so both bundles yield identical text.
     */
    public static final String variableNameEmpty =
    "The variable name cannot be empty.";
    public static final String unknownCommand =
    "Unknown command.";
    public static final String connectionNotOpen =
    "The connection is not open.";
    public static final String databaseNameEmpty =
    "The database name cannot be empty.";
    public static final String connectionStringEmpty =
    "The connection string cannot be empty.";
    public static final String providerPrefixEmpty =
    "The provider prefix cannot be empty.";
    public static final String connectionNull =
    "The connection cannot be null.";
    public static final String connectionClosed =
    "The connection has been closed.";
    public static final String propertyBagNull =
    "The property bag cannot be null.";
    public static final String sqlTextNull =
    "The SQL text cannot be null.";
    public static final String procedureNameNull =
    "The procedure name cannot be null.";
    public static final String functionNameNull =
    "The function name cannot be null.";
    public static final String parametersNull =
    "The parameters cannot be null.";
    public static final String schemaDatabaseNull =
    "The schema database cannot be null.";
    public static final String noDatabaseSelected =
    "No database selected.";
    public static final String databaseChanged =
    "Database Changed.";
    public static final String noPreparedStatement =
    "No prepared SQL statement.";
    /**
     * The embedded \r\n pairs split the message over several lines wherever it is printed. The
     * translated entry keeps the same line breaks, but its example line differs from this one.
     */
    public static final String storedProcedureParametersNotNamed =
    "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)";
    public static final String invalidParameterType =
    "The type of the parameters specified is not valid.";
    public static final String invalidParameterCount =
    "The number of parameters specified is not valid.";
    /**
     * Quotes surround the {0} marker, so the parameter name shows up quoted in the output.
     */
    public static final String parameterNotFound =
    "The parameter '{0}' could not be found.";
    /**
     * The messages from here on report handshake, packet and protocol-version problems met while
     * talking to the client.
     */
    public static final String handshakeRequired =
    "Handshake is necessary for communication.";
    public static final String columnIndexNotSupportedForNonQuery =
    "The column index is not supported from nonquery result.";
    public static final String statementNotPrepared =
    "The statement is not prepared.";
    public static final String noCurrentRow =
    "No current row.";
    public static final String invalidRowPacket =
    "Invalid row packet.";
    public static final String invalidColumnCount =
    "Invalid column count.";
    public static final String invalidPacketHeader =
    "Invalid packet header.";
    public static final String invalidPacketSize =
    "Invalid packet size.";
    /**
     * {0} holds the detail of why the handshake authentication packet was rejected. The entry is
     * its own translation.
     */
    public static final String invalidHandshakeAuthPacket =
    "Invalid handshake authentication packet, {0}.";
    public static final String protocolVersionTooLow =
    "The protocol version must greater than 4.1.";
    public static final String charsetNotSupported =
    "The Charset {0} is not supported";
    public static final String protocolVersionUnsupported =
    "The driver supports only version 10 of the protocol.";
    public static final String invalidAuthSwitchRequestPacket =
    "Invalid authentication switch request packet";
    public static final String tooManyAuthPluginNegotiations =
    "Too many authentication plugin negotiations.";
    public static final String eofPacketExpected =
    "EOF packet expected.";
    public static final String invalidServerResponsePacket =
    "Invalid response packet from server.";
    public static final String noExpectedResponsePacket =
    "No expected response packet from server.";
    /**
     * Each of these errors reports a failure while building one particular kind of outgoing
     * packet.
     */
    public static final String handshakeInitPacketError =
    "Error creating handshake initialization packet.";
    public static final String eofPacketCreateError =
    "Error creating EOF packet.";
    public static final String fieldPacketCreateError =
    "Error creating field packet.";
    public static final String dataPacketCreateError =
    "Error creating data packet.";
    public static final String resultSetHeaderPacketCreateError =
    "Error creating result set header packet.";
    public static final String cannotListTableFields =
    "Cannot list fields for table";
    public static final String operationTimedOut =
    "The operation timed out.";
    /**
     * These texts describe a statement that could not be parsed or lacks a clause the code needs.
     */
    public static final String emptyStatement =
    "Empty statement.";
    public static final String syntaxError =
    "Syntax error.";
    public static final String primaryKeyOnlyCriteria =
    "The primary key must be the only criteria of SQL statement.";
    public static final String likeOrWhereMissing =
    "LIKE or WHERE clause is missing.";
    public static final String fromClauseMissing =
    "FROM clause is missing.";
    public static final String inputParameterCountMismatch =
    "The input parameter counts do not match.";
    public static final String noProcedureOrFunctionDefined =
    "No 'PROCEDURE' or 'FUNCTION' defines.";
    /**
     * These cover the stream I/O layer: a null data packet, failed reads or writes, and the wrong
     * stream mode.
     */
    public static final String dataPacketNull =
    "The data packet cannot be null.";
    public static final String streamReadError =
    "Cannot read bytes from the stream.";
    public static final String streamWriteError =
    "Cannot write bytes to the stream.";
    public static final String noParserOrStatement =
    "No parser or statement.";
    public static final String streamModeExpected =
    "The stream mode is expected.";
    public static final String authSwitchPacketCreateError =
    "Error creating auth switch request packet.";

	/**
	 * From here on most texts take one or more {n} arguments. Several of them map to escaped
	 * Unicode text in the constructor instead of to themselves.
	 */
	public static final String invalidValueFormatForType =
	"The data format of the value '{0}' is invalid for type '{1}'.";
	public static final String tableNotExists =
    "The table '{0}' doesn't exists.";
	public static final String databaseAlreadyExists =
    "The database '{0}' already exists.";
	public static final String databasePrivilegeAlreadyExists =
    "A privilege for the database '{0}' already exists.";
	public static final String unknownDatabase =
    "Unknown database '{0}'.";
	public static final String unknownStoredProcedure =
    "Unknown store procedure '{0}'.";
	public static final String packetNotSupported =
    "The packet '{0}' is not supported.";
	public static final String authPluginNotSupported =
    "The authentication plugin '{0}' is not supported.";
	public static final String commandNotSupported =
    "The command '{0}' is not supported.";
	public static final String functionNotSupported =
    "The function '{0}' is not supported.";
	public static final String sqlStatementNotSupported =
    "The SQL statement '{0}' is not supported.";
	public static final String optionNotSupported =
    "The option '{0}' is not supported.";
	public static final String unrecognizedKeyword =
    "Unrecognized keyword: '{0}'.";
	public static final String variableCannotBeSet =
    "The variable '{0}' cannot be set.";
	public static final String tableNotFound =
    "The table '{0}' cannot be found.";
	public static final String columnNotFoundInTable =
    "The column '{0}' cannot be found in table '{1}'.";
	public static final String columnNotFoundInResult =
    "The column '{0}' cannot be found in result.";
	/**
	 * The index 1 marker stands for the SQL text and 0 for the reference to check. The translated
	 * entry uses both indices, in a different order within its sentence.
	 */
	public static final String sqlSyntaxError =
    "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'";	public static final String indexOutOfRange =
    "The index '{0}' is out of range.";
	public static final String operationDeniedByServer =
    "The operation '{0}' is denied by server.";
	/**
	 * This text takes three arguments: user, host and a free-form detail appended after the
	 * period.
	 */
	public static final String accessDeniedForUser =
    "Access denied for user '{0}'@'{1}'. {2}";
	public static final String userNotExist =
    "The user '{0}' doesn't exist.";
	public static final String invalidUsernameOrPassword =
    "Invalid username or password.";
	public static final String sqlExecutionFailure =
    "Failure executing the SQL statement '{0}', {1}.";
	public static final String userLacksPermission =
    "The user {0} does not have the permission for {1}";
	public static final String statementCloseFailure =
    "Failure closing statement. Statement id: {0}, error: {1}";
	/**
	 * {0} is the byte limit supplied by the caller. The limit itself is not fixed in this class.
	 */
	public static final String packetTooLarge =
    "Packet larger than {0} bytes are not supported.";
	public static final String unknownPacketHeader =
    "Unknown packet header, content: {0}.";
	public static final String unknownPacketType =
    "Unknown packet type, content: {0}.";
	/**
	 * This key, like the two packet texts before it, has no entry in the constructor. resolve
	 * therefore returns it unchanged for every bundle.
	 */
	public static final String binlogDownloadFailure =
    "Failed to download the Binlog file, file name: {0}, error: {1}.";
    /**
     * The texts from here to logRotationOption are help descriptions for the daemon's command-line
     * options. All of them map to themselves.
     */
    public static final String helpOption =
    "Display this help and exit.";
    public static final String databaseOption =
    "The database that clients will use to connect. If " +
        "multiple databases are specified in the config file, connections are " +
        "allowed to only the database specified on the command line.";
    public static final String userOption =
    "The user allowed to connect. Use a configuration file " +
        "to configure multiple users. If a user is specified on the " +
        "command line, then only that user is given access.";
    public static final String passwordOption =
    "The password for the user specified with the user option. " +
        "If both user and password are set on the command line, the users " +
        "section in the config file is ignored.";
    public static final String connectionStringOption =
    "The connection string used to connect to the data source " +
        "being surfaced.  If no connection string is specified on the command " +
        "line, the connection string is read from the config file.";
    /**
     * The port number here is only wording in the help text and does not set any value. The same
     * holds for the other defaults mentioned in these descriptions.
     */
    public static final String portOption =
    "The port number to use to listen for TCP/IP connections. " +
        "The default is 3306.";
    public static final String maxConnectionsOption =
    "The maximum number of allowed TCP/IP connections. The " +
        "default value is 25 connections.";
    public static final String sessionTimeoutOption =
    "The session timeout time in seconds. The default is 20.";
    public static final String configFileOption =
    "The path of configuration file for the daemon.";
    public static final String protocolOption =
		    "The protocol used for remoting. The options are: MYSQL or TDS. " +
				    "The default value is MYSQL.";
    public static final String logFileOption =
    "The path of the logfile.";
    /**
     * The numbers 1 and 2 are stated only in the help text. This class does not check them.
     */
    public static final String logVerbosityOption =
    "The verbosity of the log. The options are 1 (errors only), " +
        "2 (informational). The default is 1.";
    public static final String testDatabaseOption =
    "The database to test the connection with. If this property " +
        "is not specified, the default database is used.";
    public static final String nodeIdOption =
    "Displays the NodeId of this machine.";
    public static final String versionOption =
    "Displays the version of the driver.";
    public static final String licenseInstallOption =
    "Installs the license on this machine. " +
        "This option will prompt you for the type of license and other details.";
    public static final String installServiceOption =
    "Install remoting service.";
    public static final String uninstallServiceOption =
    "Uninstall remoting service.";
    /**
     * The codes 0, 1 and 2 for daily, weekly and monthly logs appear only in this help text.
     */
    public static final String logRotationOption =
    "Whether the log is recorded daily (0), weekly (1), or " +
        "monthly (2). The default is daily";
    /**
     * The texts below are status and log lines. Most take a server name, address, port, count or
     * timing as {n} arguments.
     */
    public static final String serverStartingMessage =
    "{0} remoting server starts.";
    public static final String serverStartingProgress =
    "{0} remoting server is starting.";
    public static final String localPortMessage =
    "Local port: {0}.";
    public static final String testConnectionSuccess =
    "Test connection successful.";
    public static final String connectionStringMessage =
    "The connection string is {0}.";
    public static final String incomingConnectionMessage =
    "Incoming connection request from: {0}:{1}.";
    /**
     * Three arguments: {0} names the operation, {1} is the result count and {2} is the elapsed
     * milliseconds.
     */
    public static final String queryResultMessage =
    "The {0} was successful: {1} results ({2} ms).";
    public static final String queryFailedMessage =
    "The query failed: '{0}'.";
    public static final String userConnectedMessage =
    "User {0} connected from {1}:{2}.";
		public static final String clientMaxPacketSizeMessage =
    "The client max packet size is {0}.";
    public static final String connectionStringRequired =
    "The connection string must be specified.";
    public static final String errorMessage =
    "Error: {0}";
		public static final String dsnNotExist =
    "The DSN '{0}' does not exist.";
    public static final String logWriteFailure =
    "The remoting server can't write to the log file at '{0}'. Error: {1}.";
		/**
		 * This and the other texts down to the end of the constants block mostly have no
		 * constructor entry, so they always resolve to themselves. The exceptions are
		 * sessionTimedOut, idleConnectionTimedOut and queryTimeoutMessage.
		 */
		public static final String invalidDateFormat =
    "Invalid date value format: {0}";
		public static final String sessionTimedOut =
    "Session for user '{0}' has timed out.";
		public static final String idleConnectionTimedOut =
    "Idle Tcp connection for '{0}' has timed out.";
		public static final String ipBlockedMessage =
		"Connections from IP address '{0}' will be temporarily blocked due to the number of failed login attempts.";
		public static final String azureTokenMissing =
		"The token for Azure doesn't exists.";
		public static final String azureServerNameInvalid =
		"The Azure MySQL server name invalid.";
		public static final String queryTimeoutMessage =
		"The query timed out. Please specify a larger value for QueryTimeout and try again.";

    /**
     * This shared instance is what format and formatException hand to MessageBundle. It is public
     * and not final, so code elsewhere can replace it, and those helpers then use the replacement.
     */
    public static MessageCatalog instance = new MessageCatalog();
    /**
     * Maps each message text to its translated form. It is filled only in the constructor, and
     * only resolve reads it.
     */
    private Hashtable<String, String> translations = null;

    /**
     * The constructor is protected, so code outside the package and its subclasses can create
     * another catalog only through a subclass.
     */
    protected MessageCatalog()
    {
        // Hashtable rejects null keys and values and synchronizes each call. Every put below
        // therefore needs a non-null constant and a non-null text.
        translations = new Hashtable<String, String>();
        // Most entries map a text to itself, which gives the same wording under both bundles.
        // Entries with a different value change the text only when the translated bundle is asked
        // for.
        translations.put(remotingDaemonStartFailed, remotingDaemonStartFailed);
	    // This value differs from the key's own wording. Callers asking for the translated bundle
	    // get this text, and all other bundles get the key.
	    translations.put(mysqlRemotingLicenseRequired,
			    "The MySQL Remoting feature is only available with the a server license of the {0}.");
	    translations.put(tdsRemotingLicenseRequired, tdsRemotingLicenseRequired);
        translations.put(variableNameEmpty, variableNameEmpty);
        translations.put(unknownCommand, unknownCommand);
        translations.put(connectionNotOpen, connectionNotOpen);
        translations.put(databaseNameEmpty, databaseNameEmpty);
        translations.put(connectionStringEmpty, connectionStringEmpty);
        translations.put(providerPrefixEmpty, providerPrefixEmpty);
        translations.put(connectionNull, connectionNull);
        translations.put(propertyBagNull, propertyBagNull);
        translations.put(sqlTextNull, sqlTextNull);
        translations.put(procedureNameNull, procedureNameNull);
        translations.put(functionNameNull, functionNameNull);
        translations.put(parametersNull, parametersNull);
        translations.put(schemaDatabaseNull, schemaDatabaseNull);
        translations.put(noDatabaseSelected, noDatabaseSelected);
        translations.put(databaseChanged, databaseChanged);
        translations.put(noPreparedStatement, noPreparedStatement);
        // The value keeps the \r\n breaks of the key but differs on the example assignment line.
        // Only the translated bundle shows this variant.
        translations.put(storedProcedureParametersNotNamed,
            "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1,123 \r\ncall myproc(@param1)");
        translations.put(invalidParameterType, invalidParameterType);
        translations.put(invalidParameterCount, invalidParameterCount);
        translations.put(parameterNotFound, parameterNotFound);
        translations.put(handshakeRequired, handshakeRequired);
        translations.put(columnIndexNotSupportedForNonQuery, columnIndexNotSupportedForNonQuery);
        translations.put(statementNotPrepared, statementNotPrepared);
        translations.put(noCurrentRow, noCurrentRow);
        translations.put(invalidRowPacket, invalidRowPacket);
        translations.put(invalidColumnCount, invalidColumnCount);
        translations.put(invalidPacketHeader, invalidPacketHeader);
        translations.put(invalidPacketSize, invalidPacketSize);
        translations.put(invalidHandshakeAuthPacket, invalidHandshakeAuthPacket);
        translations.put(protocolVersionTooLow, protocolVersionTooLow);
        translations.put(protocolVersionUnsupported, protocolVersionUnsupported);
        translations.put(invalidAuthSwitchRequestPacket, invalidAuthSwitchRequestPacket);
        translations.put(tooManyAuthPluginNegotiations, tooManyAuthPluginNegotiations);
        // The English wording differs from the key here too. Under the translated bundle resolve
        // returns this text rather than the key.
        translations.put(eofPacketExpected, "Expect an EOF packet.");
        translations.put(invalidServerResponsePacket, invalidServerResponsePacket);
        translations.put(noExpectedResponsePacket, noExpectedResponsePacket);
        translations.put(handshakeInitPacketError, handshakeInitPacketError);
        translations.put(eofPacketCreateError, eofPacketCreateError);
        translations.put(fieldPacketCreateError, fieldPacketCreateError);
        translations.put(dataPacketCreateError, dataPacketCreateError);
        translations.put(resultSetHeaderPacketCreateError, resultSetHeaderPacketCreateError);
        translations.put(cannotListTableFields, cannotListTableFields);
        translations.put(operationTimedOut, operationTimedOut);
        translations.put(emptyStatement, emptyStatement);
        translations.put(syntaxError, syntaxError);
        translations.put(primaryKeyOnlyCriteria, primaryKeyOnlyCriteria);
        translations.put(likeOrWhereMissing, likeOrWhereMissing);
        translations.put(fromClauseMissing, fromClauseMissing);
        translations.put(inputParameterCountMismatch, inputParameterCountMismatch);
        translations.put(noProcedureOrFunctionDefined, noProcedureOrFunctionDefined);
        translations.put(dataPacketNull, dataPacketNull);
        translations.put(streamReadError, streamReadError);
        translations.put(streamWriteError, streamWriteError);
        translations.put(noParserOrStatement, noParserOrStatement);
        translations.put(streamModeExpected, streamModeExpected);
        translations.put(authSwitchPacketCreateError, authSwitchPacketCreateError);
        // The class-qualified names refer to the same constants as the bare names used elsewhere.
        // The lookup behaves the same either way.
        translations.put(MessageCatalog.userLacksPermission, MessageCatalog.userLacksPermission);
        translations.put(MessageCatalog.statementCloseFailure, MessageCatalog.statementCloseFailure);
        translations.put(helpOption, helpOption);
        translations.put(databaseOption, databaseOption);
        translations.put(userOption, userOption);
        translations.put(passwordOption, passwordOption);
        translations.put(connectionStringOption,
            connectionStringOption);
        translations.put(portOption, portOption);
        translations.put(maxConnectionsOption, maxConnectionsOption);
        translations.put(sessionTimeoutOption, sessionTimeoutOption);
        translations.put(configFileOption, configFileOption);
	    translations.put(protocolOption, protocolOption);
        translations.put(logFileOption, logFileOption);
        translations.put(logVerbosityOption, logVerbosityOption);
        translations.put(testDatabaseOption, testDatabaseOption);
        translations.put(nodeIdOption, nodeIdOption);
        translations.put(versionOption, versionOption);
        translations.put(licenseInstallOption, licenseInstallOption);
        translations.put(installServiceOption, installServiceOption);
        translations.put(uninstallServiceOption, uninstallServiceOption);
        translations.put(logRotationOption, logRotationOption);
        // The value differs from the key text, so the translated bundle prints the wording given
        // here.
        translations.put(serverStartingMessage, "remoting server starts.");
        translations.put(localPortMessage, localPortMessage);
        translations.put(testConnectionSuccess, testConnectionSuccess);
        translations.put(connectionStringRequired,
						connectionStringRequired);
		    translations.put(connectionStringMessage,
				    connectionStringMessage);
        translations.put(incomingConnectionMessage,
						incomingConnectionMessage);
        translations.put(queryResultMessage, queryResultMessage);
        translations.put(queryFailedMessage, queryFailedMessage);
        translations.put(userConnectedMessage, userConnectedMessage);
				translations.put(clientMaxPacketSizeMessage,
						clientMaxPacketSizeMessage);
        translations.put(dsnNotExist, dsnNotExist);
        translations.put(serverStartingProgress, serverStartingProgress);
        translations.put(logWriteFailure, logWriteFailure);
        translations.put(invalidValueFormatForType, invalidValueFormatForType);
        translations.put(tableNotExists, tableNotExists);
        // From here on several values are escaped Unicode texts. They keep the same {n} markers as
        // their keys, so a caller's arguments fill both forms alike.
        translations.put(databaseAlreadyExists,
            "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9'{0}'\u306f\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002");
        translations.put(databasePrivilegeAlreadyExists,
            "\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9'{0}'\u7528\u306e\u7279\u6a29\u304c\u65e2\u306b\u5b58\u5728\u3057\u3066\u3044\u307e\u3059\u3002");
        translations.put(unknownDatabase, "\u4e0d\u660e\u306a\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9'{0}'\u3002");
        translations.put(unknownStoredProcedure,
            "\u4e0d\u660e\u306a\u30b9\u30c8\u30a2\u30c9\u30d7\u30ed\u30b7\u30fc\u30b8\u30e3 '{0}'\u3002");
        translations.put(packetNotSupported,
            "\u30d1\u30b1\u30c3\u30c8'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        // Some keys in this run, such as this one and optionNotSupported, map to themselves. They
        // are returned in English even under the translated bundle.
        translations.put(authPluginNotSupported, authPluginNotSupported);
        translations.put(commandNotSupported,
            "\u30b3\u30de\u30f3\u30c9'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        translations.put(functionNotSupported,
            "\u95a2\u6570'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        translations.put(sqlStatementNotSupported,
            "SQL\u30b9\u30c6\u30fc\u30c8\u30e1\u30f3\u30c8'{0}'\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        translations.put(optionNotSupported, optionNotSupported);
        translations.put(unrecognizedKeyword, "\u672a\u77e5\u306e\u30ad\u30fc\u30ef\u30fc\u30c9\uff1a'{0}'");
        translations.put(variableCannotBeSet,
            "\u5909\u6570'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
        translations.put(tableNotFound,
            "\u30c6\u30fc\u30d6\u30eb'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
        // The value places the {1} marker before {0}, so the table name comes first in the
        // translated text. A positional formatter still picks the column name from argument 0 and
        // the table from argument 1.
        translations.put(columnNotFoundInTable,
            "\u30c6\u30fc\u30d6\u30eb'{1}'\u306b\u5217'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
        translations.put(columnNotFoundInResult,
            "\u7d50\u679c\u306b\u5217'{0}'\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
        translations.put(sqlSyntaxError,
            "SQL\u69cb\u6587\u306e\u30a8\u30e9\u30fc\u3067\u3059\u3002SQL '{1}'\u306e\u6b63\u3057\u3044\u69cb\u6587\u306b\u3064\u3044\u3066\u3001'{0}'\u306e\u88fd\u54c1\u30de\u30cb\u30e5\u30a2\u30eb\u3092\u3054\u53c2\u7167\u304f\u3060\u3055\u3044\u3002");
        translations.put(indexOutOfRange,
            "\u30a4\u30f3\u30c7\u30c3\u30af\u30b9'{0}'\u306f\u7bc4\u56f2\u5916\u3067\u3059\u3002");
        translations.put(operationDeniedByServer,
            "\u64cd\u4f5c'{0}'\u306f\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u5374\u4e0b\u3055\u308c\u307e\u3057\u305f\u3002");
        // The value keeps all three markers of the key, {0}, {1} and {2}, in a different sentence
        // layout.
        translations.put(accessDeniedForUser,
            "\u30e6\u30fc\u30b6\u30fc'{0}'@'{1}'.{2}\u306b\u5bfe\u3057\u3066\u3001\u30a2\u30af\u30bb\u30b9\u304c\u5374\u4e0b\u3055\u308c\u307e\u3057\u305f\u3002");
        translations.put(sqlExecutionFailure,
            "SQL\u30b9\u30c6\u30fc\u30c8\u30e1\u30f3\u30c8 '{0}' \u306e\u5b9f\u884c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3001{1}\u3002");
        // These last entries map to themselves. They make the lookup succeed without changing the
        // text.
        translations.put(invalidUsernameOrPassword, invalidUsernameOrPassword);
        translations.put(charsetNotSupported, charsetNotSupported);
        translations.put(sessionTimedOut, sessionTimedOut);
        translations.put(idleConnectionTimedOut, idleConnectionTimedOut);
        translations.put(packetTooLarge, packetTooLarge);
        translations.put(connectionClosed, connectionClosed);
				// Keys declared above but never put here, such as binlogDownloadFailure or
				// ipBlockedMessage, get no entry. resolve falls back to the key for them.
				translations.put(queryTimeoutMessage, queryTimeoutMessage);
    }

    // Returns the translated text when the bundle matches and a translation exists, otherwise the key itself.
    @Override
    public String resolve(String bundleName, String key)
    {
        // The key is the default result. Any path that does not replace it returns the message
        // text the caller passed in.
        String result = key;
        // Calling equals on bundleName throws NullPointerException when the bundle name is null.
        // Every bundle other than TRANSLATED_BUNDLE skips the lookup and returns the key.
        if (bundleName.equals(MessageBundle.TRANSLATED_BUNDLE))
        {
            // Hashtable.get throws NullPointerException for a null key and returns null when there
            // is no entry. For example, passing binlogDownloadFailure yields null here.
            String translated = translations.get(key);
            // A null result, or any text the StringUtil2 check rejects, leaves the key as the
            // result. So a missing entry behaves exactly like an entry that maps to itself.
            if (!StringUtil2.isNullOrEmpty(translated))
                result = translated;
        }

        // The key and translated forms keep their {n} markers here. This method only chooses the
        // text and does not fill in arguments.
        return result;
    }

    /**
     * pattern is expected to be one of the constants above, and args fill its markers by position.
     * For example, format(localPortMessage, 3306) passes the pattern and the single argument on.
     */
    public static String format(String pattern, Object ... args)
    {
        // The static instance is read at each call, so a replacement assigned to instance takes
        // effect for later calls.
        return MessageBundle.format(instance, pattern, args);
    }

    /**
     * detail is passed to MessageBundle.createException separately from args, and it is not one of
     * the pattern's positional arguments.
     */
    public static DatabaseException formatException(String pattern, String detail, Object ... args)
    {
        // The exception is returned rather than thrown, so the caller must throw it.
        return MessageBundle.createException(instance, pattern, detail, args);
    }
}
