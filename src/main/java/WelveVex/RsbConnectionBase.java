/*
 * Wraps a script engine for one caller on top of a single process-wide ProviderSession, which the
 * first constructor creates and later ones share. Each constructor and reset obtains a RecordStore
 * engine from session.execute with a fresh ResponseHandler and this instance's resolver and mode;
 * most setters cast that engine to ProcedureInvoker and configure its connection. executeText and
 * executeRequest run work through the engine, report failures to the connection's handler, and
 * collect results when capture is on. Logging and access records go through the shared session and
 * are skipped when it or its logger is missing.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract class RsbConnectionBase {
    public static final int TYPE_EXECUTE = 6;
    public static final int MODE_QUERY = 7;
    public static final int MODE_COMPILE = 4;
    public static final int MODE_WRITE = 2;
    public static final int MODE_PREPARE = 3;
    public static final int MODE_READ = 1;
    public static final int MODE_SCHEMA = 8;
    /**
     * Cached result of getEc2InstanceId; an empty string records that the lookup found no id.
     */
    public static String instanceId = null;
    public static boolean verbose = false;
    public static boolean trace = false;
    /**
     * new String yields an object distinct from any equal literal, so nothing else can share it as
     * a lock.
     */
    public static final Object syncLock = new String("\0");
    public RecordStore engine = null;
    /**
     * Shared by every instance; it is volatile so that the unsynchronized first check in
     * initFactory sees a fully built session.
     */
    private static volatile ProviderSession factory = null;
    private ProviderSession session = null;
    private Vector results = null;
    private boolean captureResults = false;
    private ClassResolver2 config = null;
    /**
     * Passed to session.execute for every engine; only the constructor that takes a mode changes
     * it from MODE_SCHEMA.
     */
    private int mode = MODE_SCHEMA;

    private void initFactory(String userHome, String path, ClassResolver2 ic) throws DatabaseException {
        ProviderSession f = factory;
        // Double-checked creation: only the first caller's userHome and path are used, and later
        // callers share that session whatever they pass.
        if (f == null){
            synchronized ("v2") {
                f = factory;
                if (f == null) {
                     f = factory = new ProviderSession(userHome, path);
                }
            }
        }
        this.session = f;
        // The resolver is kept per instance, unlike the session.
        this.config = ic;
    }

    public static void setDebug(boolean b){
        verbose = b;
    }
    public static void setTrace(boolean b){
        trace = b;
    }

    public static String getEc2InstanceId(){
        // Once instanceId is set, even to an empty string after a failure, later calls return it
        // without asking again.
        if (instanceId == null){
            try {
                BaseHandler ls = new BaseHandler(null, new Object());
                ls.setTimeout(10);
                ls.open("http://169.254.169.254/latest/meta-data/instance-id");
                String id = new String(ls.getBody()).trim();
                if (!Utils.isNullOrEmpty(id)){
                    instanceId = id;
                    if (factory != null && factory.getTraceLogger() != null){
                        factory.getTraceLogger().logMessage("info", "Get EC2 instance ID: " + id);
                    }
                } else {
                    instanceId = "";
                }
            } catch (Exception ignore){
                instanceId = "";
                if (factory != null && factory.getTraceLogger() != null){
                    factory.getTraceLogger().logMessage("info", "This machine is not running on EC2: " + ignore.getMessage());
                }
            }
        }
        return instanceId;
    }

    public RsbConnectionBase() throws DatabaseException {
        String home = ".";
        String jar = null;
        SessionContext2 method = SessionContextHolder.get();
        // Inside a session context, home comes from its "~" property and the library path from
        // home/WEB-INF/lib; otherwise "." and null are used.
        if (method != null){
            home = method.getProperty("~");
            String web = Utils.resolvePath(home, "WEB-INF");
            jar = Utils.resolvePath(web, "lib");
        }

        initFactory(home, jar, (ClassResolver2)null);
        // The engine exists from construction on, so every setter can use it immediately.
        engine = session.execute(new ResponseHandler(null), null, null, config, mode);
    }

    public RsbConnectionBase(String userHome, String path) throws DatabaseException {
        initFactory(userHome, path, (ClassResolver2) null);
        engine = session.execute(new ResponseHandler(null), null, null, config, mode);
    }

    public RsbConnectionBase(String userHome, String path, ClassResolver2 config) throws DatabaseException {
        initFactory(userHome, path, config);
        engine = session.execute(new ResponseHandler(null), null, null, config, mode);
    }

    public RsbConnectionBase(String userHome, String path, ClassResolver2 config, int mode) throws DatabaseException {
        // mode is set before the engine is created so that the engine gets it.
        this.mode = mode;
        initFactory(userHome, path, config);
        engine = session.execute(new ResponseHandler(null), null, null, config, this.mode);
    }

    public void reset() {
        // Replaces the engine and drops results captured by earlier calls.
        engine = session.execute(new ResponseHandler(null), null, null, config, mode);
        results = null;
    }

    public RecordStore createEngine() {
        // Builds a separate engine with the same settings without replacing the one this instance
        // uses.
        return session.execute(new ResponseHandler(null), null, null, config, mode);
    }

    public RecordStore getEngine() {
        return engine;
    }

    public Column3 getMetaData() {
        return engine.getCurrent();
    }

    public void setProperties(Hashtable properties) throws DatabaseException {
        ProviderSession.bindInputMap(engine, properties);
    }

    public void setProperties(HashMap<String, String> parameters) throws DatabaseException {
        ProviderSession.bindInputMap(engine, parameters);
    }

    public void setMetaData(Column3 metadata) {
        // metadata must be a Row and the engine a ProcedureInvoker, otherwise the casts throw
        // ClassCastException.
        Row row = (Row) metadata;
        ScriptRunContext conn = ((ProcedureInvoker) engine).getConnection();
        conn.pushData(row.getItem());
    }

    public void setEncoding(String encoding) {
        ((ProcedureInvoker) engine).getConnection().options.locale = encoding;
    }

    public void setInput(Column3 input) throws DatabaseException {
        ProviderSession.bindInputCommand(engine, input);
    }

    public Column3 getRows() {
        return engine.getRoot();
    }

    public Column3 getColumns() {
        return engine.getParent();
    }

    public Column3 getParameters() {
        return engine.getSnapshot();
    }

    public void setOutput(OutputStream v) {
        ((ProcedureInvoker) engine).getConnection().responseStream = v;
    }

    public void setEventHandler(Visitor2 handler) {
        ((ProcedureInvoker) engine).getConnection().setCallback(new ResponseHandler(handler));
    }

    public void setParameters(ResourceLookup[] parameters) {
        RsbConnectionBase.addParameters(((ProcedureInvoker) engine).getConnection(), parameters);
    }

    public void applyOptions(ConnectionOptions options) {
        ScriptRunContext conn = ((ProcedureInvoker) engine).getConnection();
        // The connection listener is added only when a database is named. Each other option is
        // copied only when non-null, so a null leaves the connection's current value.
        if (options.database != null) {
            ScriptListener settings = new ScriptListener();
            settings.host = options.host;
            settings.user = options.user;
            settings.password = options.password;
            settings.database = options.database;
            settings.schema = options.schema;
            settings.port = options.port;
            settings.charset = options.charset;
            settings.timeZone = options.timeZone;
            settings.timeout = options.timeout;
            conn.addListener(settings);
        }
        if (options.trustStore != null) {
            conn.options.trustStore = options.trustStore;
        }
        if (options.keyAlias != null) {
            conn.options.keyAlias = options.keyAlias;
        }
        if (options.keyPassword != null) {
            conn.options.keyPassword = options.keyPassword;
        }
        if (options.clientCert != null) {
            conn.options.clientCert = options.clientCert;
        }
        if (options.tempDir != null) {
            conn.options.tempDir = options.tempDir;
        }
        if (options.profileSql != null){
            conn.options.profileSql = options.profileSql;
        }
        if (options.logLevel != null){
            conn.options.logLevel = options.logLevel;
        }
        if (options.loginTimeout != null) {
            conn.options.loginTimeout = options.loginTimeout;
        }
    }

    public void setOutputStream(OutputStream os) {
        ((ProcedureInvoker) engine).getConnection().setOutputStream(os);
    }

    public Column3[] getResults() {
        // null before any execute call and after reset; otherwise the stored list is copied into a
        // new array.
        if (results == null) {
            return null;
        }
        Column3[] items = new Column3[results.size()];
        for (int i = 0; i < results.size(); i++) {
            items[i] = (Column3) results.get(i);
        }
        return items;
    }

    public void setCapture(boolean capture) {
        captureResults = capture;
    }

    public void executeText(String sql) throws DatabaseException {
        ScriptExecutionContext conn = ((ProcedureInvoker) engine).getConnection();
        ResponseHandler handler = (ResponseHandler) conn.getCallback();
        // Collecting is only switched on here; with capture off, the handler keeps whatever
        // setting it had.
        if (captureResults) {
            handler.setCollecting(captureResults);
        }
        try {
            engine.deleteKey(sql);
        } catch (Throwable ex) {
            logError(sql, null, ex);
            // In compile mode a failure also clears the connection's charset option.
            if (mode == MODE_COMPILE){
                conn.getOptions().charset = null;
            }
            handler.handleError(conn, new DatabaseException((ex instanceof DatabaseException)
                ? ((DatabaseException) ex).getSqlState() : "", ex.getMessage(), ex));
        } finally {
            // Runs on success and failure alike, so results reflect this call and the handler is
            // always finished.
            results = handler.getCollected();
            handler.finish(conn);
        }
    }

    public void executeRequest(Visitable2 request) throws DatabaseException {
        ScriptExecutionContext conn = ((ProcedureInvoker) engine).getConnection();
        ResponseHandler handler = (ResponseHandler) conn.getCallback();
        if (captureResults) {
            handler.setCollecting(captureResults);
        }
        // Only DatabaseException goes to the handler here; other exceptions propagate after the
        // finally block.
        try {
            ((ProcedureInvoker) engine).insertNode(request);
        } catch (DatabaseException err) {
            logError(request.getClass().toString(), null, err);
            if (mode == MODE_COMPILE){
                conn.getOptions().charset = null;
            }
            handler.handleError(conn, err);
        } finally {
            results = handler.getCollected();
            handler.finish(conn);
        }
    }

    public void compile(String file) throws DatabaseException {
        compileTo(file, (String)null, (String)null);
    }

    public void compile(String file, String revisionId) throws DatabaseException {
        compileTo(file, (String) null, revisionId);
    }

    public void compileTo(String file, String parent, String revisionId) throws DatabaseException {
        ScriptRunContext conn = ((ProcedureInvoker) engine).getConnection();
        // Without an output stream the file is not rendered and nothing happens.
        if (conn.getOutputStream() != null) {
            try {
                // Rendered text is written as UTF-8 bytes, and a write failure becomes a
                // DatabaseException tagged rsb:compile.
                conn.getOutputStream().write(
                    ByteStrings.getUtf8Bytes(conn.renderFile(file, parent, revisionId)));
            } catch (IOException err) {
                throw new DatabaseException("rsb:compile", "Could not write the compile result to output stream. The write failed because of the following error. " + SqlException2.messageOf(err));
            }
        }
    }

    public void logError(String m, Exception e) {
        // The logging methods do nothing when no shared session or trace logger exists.
        if (factory != null && factory.getTraceLogger() != null) {
            factory.getTraceLogger().logException(m, e);
        }
    }

    public void logError(String m, String ev, Throwable e) {
        if (factory != null && factory.getTraceLogger() != null){
            factory.getTraceLogger().logError(m, ev, e);
        }
    }

    public void logInfo(String m, String ev, String msg){
        if (factory != null && factory.getTraceLogger() != null){
            factory.getTraceLogger().writeEntry(m, ev, msg);
        }
    }

    public void close() {
        // Releases this instance's use of the shared session. The shared reference is cleared only
        // when flag 0 is set, so the next connection then builds a new ProviderSession.
        session.release();
        if (ConnectionOptions.isFlag(0)) {
            synchronized ("v2") {
                factory = null;
            }
        }
    }

    public void logRequest() throws DatabaseException {
        String headerName = Utils.getForwardedHeaderName(engine);
        logAccess(headerName);
    }

    public void logAccess(String headerName){
        SessionContext2 ctx = SessionContextHolder.get();
        if (ctx != null){
            Metadata vals = new Metadata();
            ConnectionProperties2 options = ctx.getOptions();
            // Access is logged only within a session, with a script queue and a non-empty log setting.
            if (factory != null && factory.getScriptQueue() != null
                && !StringUtil2.isNullOrEmpty(ProviderSession.stringSetting2)){
                // The client address defaults to REMOTE_ADDR. A named forwarded header overrides
                // it with its last comma-separated value, and a failure while parsing keeps
                // REMOTE_ADDR.
                String addr = options.get("REMOTE_ADDR");
                try {
                    if (!Utils.isNullOrEmpty(headerName)) {
                        String[] vals2 = StringUtils2.splitOn(StringUtils2.nullToEmpty(options.getHeaderValue(headerName)), true, ",");
                        if (vals2 != null && vals2.length > 0) {
                            addr = vals2[vals2.length - 1]; // use last value in case of multiple
                        }
                    }
                }
                catch (Throwable e) {
                    logError(options.getFullPath(), "", e);
                }
                vals.put("timestamp", TraceLogger.currentTimestamp());
                vals.put("method", options.getHttpMethod());
                vals.put("remoteip", addr);
                vals.put("user", ctx.getUrl());
                vals.put("url", options.getRequestUrl());
                String dsp = options.getFullPath();
                // Strips every leading slash: "//api/x" becomes "api/x" and "/" becomes "".
                while (dsp.startsWith("/")){
                    if (dsp.length() > 1){
                        dsp = dsp.substring(1);
                    } else {
                        dsp = "";
                    }
                }
                vals.put("script", dsp);
                vals.put("bytes", options.get("CONTENT_LENGTH") + "");
                // The record is queued under the log setting rather than written here.
                factory.getScriptQueue().enqueue(ProviderSession.stringSetting2, vals, null);
            }
        }
    }

    public static String getLogDirectory(){
        // Empty string until a shared session exists.
        return (factory == null) ? "" : factory.getSettingsUrl();
    }

    /**
     * Static so that it can configure any connection, not only this instance's engine.
     */
    public static void addParameters(ScriptRunContext conn, ResourceLookup[] parameters) {
        // Each parameter's kind is registered both as an interceptor and as the key of its
        // ItemAttributes entry.
        for (int i = 0; i < parameters.length; i++) {
            ResourceLookup p = parameters[i];
            conn.options.interceptors.add(p.getKind());
            conn.getItems().put(p.getKind(), new ItemAttributes(p));
        }
    }

    public void setLogCategory(String s) {
        // Ignored when no shared session exists.
        if (factory != null) {
            factory.logMessage(s);
        }
    }

}
