package WelveVex;

import java.util.Hashtable;

/**
 * What a script run of SchemaResolver.execute is asked to do: the script to run, the statement
 * and parameters it serves, the kind of call, and the options bound as the script's input.
 */
class CommandRequest {
    private ConnectionHandle statement;
    private DataMetadata metadata;
    private ParamList parameters;
    private int maxRows;
    private Object scriptName;
    private int behavior;
    private CallType callType;
    private Hashtable httpOptions;

    public CommandRequest(ConnectionHandle statement, DataMetadata metadata, ParamList parameters, int maxRows,
            Object scriptName, int behavior, CallType callType, Hashtable httpOptions) {
        this.statement = statement;
        this.metadata = metadata;
        this.parameters = parameters;
        this.maxRows = maxRows;
        this.scriptName = scriptName;
        this.behavior = behavior;
        this.callType = callType;
        this.httpOptions = httpOptions;
    }

    /**
     * A request for an operation of the statement given, with the options as its input.
     */
    public static CommandRequest create(DataMetadata metadata, Hashtable options) {
        return new CommandRequest(null, metadata, null, 0, null, 0, CallType.CALL_OPERATION, options);
    }

    /**
     * A request to run the script or procedure named, with the parameters as its input.
     */
    public static CommandRequest build(String scriptName, Hashtable params) {
        return new CommandRequest(null, null, null, 0, scriptName, 0, CallType.CALL_OPERATION, params);
    }

    public ConnectionHandle getStatement() {
        return this.statement;
    }

    public DataMetadata getMetadata() {
        return this.metadata;
    }

    public ParamList getParameters() {
        return this.parameters;
    }

    public Object getScriptName() {
        return this.scriptName;
    }

    public int getBehavior() {
        return this.behavior;
    }

    public Hashtable getHttpOptions() {
        return this.httpOptions;
    }

    /**
     * The method the statement maps to: 0 GET for a SELECT, 1 POST for an INSERT, 2 MERGE for an
     * UPDATE, 3 DELETE for a DELETE, 4 GETDELETED for a GETDELETED; -1 for any other statement or
     * none.
     */
    public int getHttpMethod() {
        ParsedStatement query = this.metadata == null ? null : this.metadata.getPayload();
        if (query == null || query.getType() == null) {
            return -1;
        }
        switch (query.getType()) {
        case SELECT:
            return 0;
        case INSERT:
            return 1;
        case UPDATE:
            return 2;
        case DELETE:
            return 3;
        case GETDELETED:
            return 4;
        default:
            return -1;
        }
    }
}
