/*
 * Holds the state of one script run: a table of named Metadata items, four stacks (context, item,
 * data, callback) plus a stack of base URLs for resolving relative script paths, a
 * case-insensitive table of named objects, and output settings in options. The constructor
 * registers the built-in '_' items and seeds each stack with a bottom entry. Run methods push
 * their arguments, execute, and pop the same entries in a finally block, so nested runs leave the
 * stacks as they found them. applyFormatDirectives turns '@' properties of the _input item into
 * output-format settings, and the clean-context factories build a sibling context that shares
 * configuration, objects and the feed listener.
 */
package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Many methods cast this to ScriptExecutionContext, so instances are expected to be of that
 * subtype; a plain ScriptRunContext would fail those casts with ClassCastException.
 */
public class ScriptRunContext {
    /**
     * Built-in item names; the leading '_' is why createItem rejects such names and removeItem
     * ignores them.
     */
    public static final String FEEDS = "_feeds";
    public static final String HTTP_HEADERS = "_httpheaders";
    public static final String INPUT = "_input";
    public static final String META = "_meta";
    public static final String OUTPUT = "_output";
    public static final String DEFAULT = "_";
    public static final String PROFILE = "_profile";
    public static final String CONNECTION = "_connection";
    public static final String QUERY = "_query";
    public static final String UPDATE = "_update";
    public static final String WHERE = "_where";

    /**
     * Source of the trace logger, type locator, script queue and settings URL; the constructor
     * dereferences it, so it cannot be null there, while logMessage still tolerates null.
     */
    ProviderSession config = null;
    Hashtable attachments = new Hashtable();

    /**
     * Receives start, complete and failure notifications; when null those notifications are
     * skipped. Clean contexts copy the same reference.
     */
    FeedListener errorHandler = null;
    /**
     * Changed to "<br/>" by the constructor when an HTTP session context is present.
     */
    String lineSeparator = "\n";

    /**
     * Output settings written mainly by applyFormatDirectives (charset, timeZone, sessionVars and
     * others); sslContext holds the ImportResolver that getDataSource returns.
     */
    public ConnectionOptions options = new ConnectionOptions();
    /**
     * Keyed by the listener path with its query stripped, so two listeners whose paths differ only
     * in the query replace each other. Clean contexts may share this same table by reference.
     */
    Hashtable listeners = new Hashtable();
    /**
     * Bottom entry is the _output item pushed by the constructor; runWithScopes and fetchFeedItems
     * push and pop above it.
     */
    private Stack contextStack;
    Hashtable items;
    /**
     * Read and written only through getRetryCount and setRetryCount; starts at 0.
     */
    int timeout = 0;
    TypeLocator sourceFactory;
    /**
     * Bottom entry is the _meta item (or the parent's current data in createCleanContextWithMeta);
     * getDataItem returns that bottom entry, currentData the top.
     */
    private Stack dataStack;
    boolean debugEnabled = false;
    /**
     * Bottom entry is _output; replaceItem can swap entries in place by identity.
     */
    private Stack itemStack;
    
    boolean traceEnabled = false;
    /**
     * Holds the first stream given to the constructor; the second stream goes to outputStream,
     * which is what getStream and getOutputStream return.
     */
    public OutputStream responseStream = null;

    /**
     * Created fresh for each context, so functions loaded here are not seen by clean contexts.
     */
    ExtensionLoader functionRegistry;

    public TraceLogger database = null;
    String contentType = "";
    /**
     * Base URLs used to resolve relative script paths in execute, executeItem and renderFile. The
     * constructor pushes null first so peek never throws; in mode 8 nothing else is pushed, so
     * paths resolve against null.
     */
    Stack scopeStack;
    OutputStream outputStream = null;
    /**
     * Taken from the session configuration; enqueueOperation hands work to it instead of running
     * it inline.
     */
    ScriptEventQueue itemRunner = null;
    Hashtable globals = new Hashtable();
    /**
     * Keys are upper-cased by getObject and setObject, making lookups case-insensitive; clean
     * contexts receive a copy of the entries, not this table.
     */
    private Hashtable objects = new Hashtable();
    /**
     * Resolves expressions for getStringValue and getStreamValue; when null both return null.
     */
    private ClassResolver2 dataProvider = null;
    /**
     * Compared by exact equality in isMode. Mode 8 skips the HTTP setup and keeps listeners
     * private in createCleanContext; mode 7 adds the _settings item.
     */
    private int mode = 8;
    /** The line (TreeNode.kind) of the script element being run. */
    private int currentLine = 0;
    /**
     * Index 0 is the root callback used by getCallback, notifyRootCallback and setRootCallback;
     * the top is used by notifyCallback.
     */
    private Stack callbacks;

    /**
     * Uses no data provider and mode 8, so expression lookups return null and the HTTP items are
     * not created.
     */
    public ScriptRunContext(ProviderSession cfg, PacketHandler cb, OutputStream outs, OutputStream errss) {
        this(cfg, cb, outs, errss, null, 8);
    }

    /**
     * Step order matters: items and the stacks must exist before getOrCreateItem and the push
     * calls below, and sourceFactory and dataProvider must be set before initImportResolver at the
     * end.
     */
    public ScriptRunContext(ProviderSession cfg, PacketHandler cb, OutputStream outs, OutputStream errss, ClassResolver2 disp, int mode) {
        this.config = cfg;
        this.dataProvider = disp;
        this.mode = mode;
        this.database = cfg.getTraceLogger();
        this.sourceFactory = cfg.getTypeLocator();
        this.itemRunner = cfg.getScriptQueue();
        this.functionRegistry = new ExtensionLoader();
        // The error stream becomes the context's output stream, while outs is kept separately as
        // responseStream.
        this.assignOutputStream(errss);
        this.responseStream = outs;
        items = new Hashtable();
        contextStack = new Stack();
        itemStack = new Stack();
        dataStack = new Stack();
        this.callbacks = new Stack();
        this.scopeStack = new Stack();
        // Sentinel base URL so scopeStack.peek() works before any scope is pushed.
        this.scopeStack.push(null);

        //create _input item
        Metadata inputItem = getOrCreateItem("_input");

        getItems().put("_input", inputItem);
        // _meta is registered by getOrCreateItem and becomes the bottom of the data stack below.
        Metadata metaItem = getOrCreateItem(ScriptRunContext.META);

        //create _ouput item
        Metadata outputItem = getOrCreateItem(ScriptRunContext.OUTPUT);

        outputItem.link(inputItem);
        getItems().put(ScriptRunContext.OUTPUT, outputItem);
        // Seeds the stack bottoms: _output for context and item, _meta for data. The current*
        // methods rely on these entries to avoid EmptyStackException.
        pushContext(outputItem);

        pushItem(outputItem);
        pushData(metaItem);
        
        // The constructor callback becomes the root callback at index 0.
        callbacks.push(cb);

        // The "_" item delegates to this context itself.
        DelegatingRowSet delegating = new DelegatingRowSet((ScriptExecutionContext) this);
        getItems().put(ScriptRunContext.DEFAULT, delegating);
        // Outside mode 8, the base URL comes from the settings URL when no session context is
        // bound, or from the session's "~" property when one is; in the latter case the HTTP items
        // are copied into this context.
        if (!this.isMode(8)) {
            //create _httpheaders item
            SessionContext2 httpContext = SessionContextHolder.get();
            if (httpContext == null) {
                this.scopeStack.push(cfg.getSettingsUrl());
            } else {
                lineSeparator = "<br/>";
                getItems().put(ScriptRunContext.HTTP_HEADERS, httpContext.getItem(ScriptRunContext.HTTP_HEADERS, this));
                getItems().put("_request", httpContext.getItem("_request", this));
                getItems().put("_response", httpContext.getItem("_response", this));
                getItems().put("_cookies", httpContext.getItem("_cookies", this));
                // _session is exposed only when the session context reports a URL.
                if (httpContext.getUrl() != null) {
                    getItems().put("_session", httpContext.getItem("_session", this));
                }
                this.scopeStack.push(httpContext.getProperty("~"));
            }
        }
        // Helper items registered under fixed names; they are created through getItems().put,
        // which bypasses the reserved-name check in createItem.
        LogAppender logger = new LogAppender(this);
        this.getItems().put(LogAppender.LOG_SUFFIX, logger);

        AboutVariables sys = new AboutVariables(this);
        this.getItems().put("_about", sys);

        ContextVariables context = new ContextVariables(this);
        this.getItems().put("_context", context);

        ProfileStore profile = new ProfileStore((ScriptExecutionContext) this);
        this.getItems().put(ProfileStore.profileSuffix, profile);
        
        RsbVariables rsb = new RsbVariables((ScriptExecutionContext) this);
        this.getItems().put("_rsb", rsb);
        
        // _settings exists only in mode 7.
        if (this.isMode(7)) {
        	SettingsVariables settings = new SettingsVariables(this);
        	this.getItems().put("_settings", settings);
        }        
        this.initImportResolver();
    }

    /**
     * Re-adding a listener with the same stripped path replaces the earlier one.
     */
    public void addListener(ScriptListener handler) {
        this.listeners.put(Utils.stripQuery(handler.path), handler);
    }

    /**
     * Removal also goes by stripped path, so it removes whichever listener is stored under that
     * path, not necessarily this object.
     */
    public void removeListener(ScriptListener handler) {
        if (this.listeners.get(Utils.stripQuery(handler.path)) != null) {
            this.listeners.remove(Utils.stripQuery(handler.path));
        }
    }

    /**
     * Enters the script element at the given line (TreeNode.kind): it becomes the current line,
     * and the line entered before is given back as text.
     */
    public String getStringValue(int kind) {
        // Example: with currentLine 0, getStringValue(12) returns "0" and stores 12; a following
        // getStringValue(30) returns "12".
        String previous = String.valueOf(this.currentLine);
        this.currentLine = kind;
        return previous;
    }

    /**
     * Exact match, not a bit test: isMode(8) is false for mode 7.
     */
    public boolean isMode(int mode) {
        return (this.mode == mode);
    }

    /**
     * Runs the resolved script with the false flag and pushes nothing, unlike executeItem and
     * executeNode, which go through runWithScopes.
     */
    public void execute(String srcScript) throws DatabaseException {
        Utils.resolveUrlResource((ScriptExecutionContext) this, (String) this.scopeStack.peek(), srcScript).execute((ScriptExecutionContext) this, false);
    }

    public void executeItem(String srcScript, Metadata data, PacketHandler cb, Metadata mtRow, Metadata mtRoot) throws DatabaseException {
        OperationDefinition runner = Utils.resolveUrlResource((ScriptExecutionContext) this, (String) this.scopeStack.peek(), srcScript);
        // The script path doubles as the host hint used by runWithScopes when options.host is
        // unset.
        String hint = srcScript;
        runWithScopes(runner, data, cb, mtRow, mtRoot, hint);
    }

    /**
     * Wraps the node in a RemoteOperation so it runs through the same scope handling as a script;
     * its class name is the host hint.
     */
    public void executeNode(Visitable2 runner, Metadata data, PacketHandler cb, Metadata mtRow, Metadata mtRoot) throws DatabaseException {
        String hint = Utils.getClassName(runner);
        runWithScopes(new RemoteOperation(runner), data, cb, mtRow, mtRoot, hint);
    }

    /**
     * Each non-null argument is pushed onto its own stack before the run and popped in finally, so
     * an exception still restores all four stacks. options.host is filled only while it is null,
     * so the first run's hint stays for later runs on this context.
     */
    private void runWithScopes(OperationDefinition runner, Metadata data, PacketHandler cb, Metadata mtRow, Metadata mtRoot, String hint)
            throws DatabaseException {
        try {
            if (data != null) {
                this.pushContext(data);
            }
            if (mtRow != null) {
                this.pushItem(mtRow);
            }
            if (mtRoot != null) {
                this.pushData(mtRoot);
            }
            if (cb != null) {
                this.pushCallback(cb);
            }
            if (this.options.host == null) {
                this.options.host = hint;
            }
            runner.execute((ScriptExecutionContext) this, true);
        } finally {
            if (data != null) {
                this.popContext();
            }
            if (mtRow != null) {
                this.popItem();
            }
            if (mtRoot != null) {
                this.popData();
            }
            if (cb != null) {
                this.popCallback();
            }
        }
    }

    /**
     * Passes the work and this context's data provider to the script queue; no stacks are pushed
     * here, so the queued run does not see this context's current items.
     */
    public void enqueueOperation(String resourcePath, Metadata itms, Visitor2 cb, Metadata mtRow, Metadata mtRoot) throws DatabaseException {
        this.itemRunner.enqueue(resourcePath, itms, cb, mtRow, mtRoot, this.dataProvider);
    }

    public Metadata newMetadata() {
        return new Metadata();
    }

    /**
     * Sets the cache to merge all results. With itms, parameters are appended and itms is the
     * current context during the fetch. Without out the cache loads on its own, otherwise it
     * fetches into out. Element 0 of the result is treated as a header: with three results, items
     * 1 and 2 are returned and item 0 is merged into mtRoot only when out is null and mtRoot is
     * given.
     */
    public Vector fetchFeedItems(FeedCache2 fc, Metadata itms, Metadata out, Metadata mtRoot) throws DatabaseException {
        Vector data = new Vector();
        fc.mode = FeedCache2.MODE_MERGE_ALL;
        try {
            if (itms != null) {
                fc.appendParams = true;
                this.pushContext(itms);
            } else {
                fc.appendParams = false;
            }
            if (out == null) {
                fc.load((ScriptExecutionContext) this);
            } else {
                fc.fetch((ScriptExecutionContext) this, out);
            }
            Vector temp = fc.getItems();
            // One result or none yields an empty vector and no merge.
            if (temp != null && temp.size() > 1) {
                if (out == null && mtRoot != null) {
                    mtRoot.merge(((Metadata) temp.get(0)), true);
                }
                
                for (int i = 1; i < temp.size(); i++) {
                    data.add(temp.elementAt(i));
                }
            }

        } finally {
            if (itms != null) {
                this.popContext();
            }
        }
        return data;
    }

    /**
     * Builds a ClassResolver over the type locator and data provider, wraps it in an
     * ImportResolver, and stores it in options.sslContext, where getDataSource reads it.
     */
    private void initImportResolver() {

        ClassResolver disp = new ClassResolver(this.sourceFactory, this.dataProvider);
        ImportResolver adp = new ImportResolver(disp, this.sourceFactory);
        this.options.sslContext = adp;
    }

    /**
     * Unrelated to the int overload of the same name. Byte arrays are decoded, input streams are
     * read fully and decoded, other values use toString; no provider or a null value gives null.
     */
    public String getStringValue(String expression) throws DatabaseException {

        String strRet = null;
        if (this.dataProvider != null) {
            Object val = this.dataProvider.resolveObject(expression);
            if (val instanceof byte[]) {
                strRet = StringUtil2.fromBytes((byte[]) val);
            } else if (val instanceof InputStream) {
                strRet = StringUtil2.fromBytes(StringUtil2.readAll((InputStream) val));
            } else if (val != null) {
                strRet = val.toString();
            }
        }
        return strRet;
    }

    /**
     * Mirrors getStringValue but yields a stream: an InputStream value is returned as is without
     * being read, and any other non-null value is converted through its text.
     */
    public InputStream getStreamValue(String expression) throws DatabaseException {
        if (this.dataProvider != null) {
            Object val = this.dataProvider.resolveObject(expression);
            if (val instanceof byte[]) {
                return new ByteArrayInputStream((byte[]) val);
            } else if (val instanceof InputStream) {
                return (InputStream) val;
            } else if (val != null) {
                return new ByteArrayInputStream(StringUtil2.toBytes(val.toString()));
            }
        }
        return null;
    }

    /**
     * Names are normalized first; '_' names are ignored so built-in items cannot be removed here,
     * and a normalization failure is silently dropped. A removed item's name is cleared to "".
     */
    public void removeItem(String itemName) {
        try {
            itemName = Utils.normalizeItemName(itemName);
            if (itemName.charAt(0) == '_') {
                return;
            }
            Metadata item = (Metadata) this.getItems().get(itemName);
            if (item != null) {
                this.getItems().remove(itemName);
                item.setName("");
            }
        } catch (DatabaseException ex) {
        }
    }

    /**
     * The three notify methods forward to the feed listener and do nothing when none is set.
     */
    public void notifyStart(ContentWriter cw) throws DatabaseException {
        if (this.errorHandler != null) {
            this.errorHandler.onStart((ScriptExecutionContext) this, cw);
        }

    }

    public void notifyComplete(ContentWriter cw) throws DatabaseException {
        if (this.errorHandler != null) {
            this.errorHandler.onComplete((ScriptExecutionContext) this, cw);
        }

    }

    public void notifyFailure(ContentWriter cw, DatabaseException ex) throws DatabaseException {
        if (this.errorHandler != null) {
            this.errorHandler.onFailure((ScriptExecutionContext) this, cw, ex);
        }

    }

    /**
     * For each item, writes a header line and a dashed rule, then one "name = value" line per
     * property; a property whose value throws gets the exception message instead. Item order
     * follows Hashtable enumeration and is unspecified.
     */
    public String dumpItems() {
        Vector propNames;
        String txtBuffer = "";
        Enumeration e = this.getItems().keys();
        while (e.hasMoreElements()) {
            String itemName = (String) e.nextElement();
            txtBuffer += "\nItem " + itemName + "\n";
            txtBuffer += "--------------------------------------------------------\n";
            Metadata item = this.getItem(itemName);
            propNames = item.getPropertyNames(null, false);
            for (int i = 0; i < propNames.size(); i++) {
                try {
                    txtBuffer += "\n" + (String) propNames.elementAt(i) + " = ";
                    txtBuffer += item.getValue((String) propNames.elementAt(i));
                } catch (Exception ex) {
                    txtBuffer += SqlException2.messageOf(ex);
                }
            }
        }
        return txtBuffer;
    }

    /**
     * Returns the root callback at the stack bottom, not the current one; see currentCallback.
     */
    public PacketHandler getCallback() {
    	return (PacketHandler)this.callbacks.elementAt(0);
    }
    
    /**
     * Returns the bottom of the data stack, the _meta item, not the top.
     */
    public Metadata getDataItem() {
        return (Metadata) this.dataStack.elementAt(0);
    }

    /**
     * Returns the live table, so changes through it affect this context directly.
     */
    public Hashtable getItems() {
        return this.items;
    }

    public StringSource getFunctionScope(String urn) throws DatabaseException {
        return this.functionRegistry.loadFeedFormatter(urn, (ScriptExecutionContext) this);
    }

    public Function2 getFunctionOrNull(String urn) throws DatabaseException {
        return this.functionRegistry.loadFormatter(urn, (ScriptExecutionContext) this);
    }

    public void loadFunction(String name, String className, String[] sig) throws DatabaseException {
        this.functionRegistry.loadFunction(name, className, sig, (ScriptExecutionContext) this);
    }

    /**
     * If the resolved method's first parameter is RecordStore, a ProcedureInvoker is injected there
     * and the string arguments shift right by one. Any failure, including a wrong argument count,
     * is rethrown as a DatabaseException with the cause's message appended.
     */
    public Object invokeFunction(String name, String className, String[] sig) throws DatabaseException {
        Object ret = null;
        try {
            Method cls = this.functionRegistry.loadFunction(name, className, sig, (ScriptExecutionContext) this);
            Class[] types = cls.getParameterTypes();
            Object[] arr = new Object[types.length];
            int i = 0;
            if (types.length >= 1 && types[0].equals(RecordStore.class)) {
                arr[0] = new ProcedureInvoker(this);
                i = 1;
            }
            // More strings than remaining slots makes arraycopy throw, which is wrapped below;
            // fewer leaves the trailing slots null.
            System.arraycopy(sig, 0, arr, i, sig.length);
            ret = cls.invoke(null, arr);
            return ret;
        } catch (Exception ex) {
            String errorMessage = "Execute '" + name + "." + className + "' function failed: " + SqlException2.messageOf(ex);
            // For a failure inside the invoked method, the reflection exception's cause carries
            // the method's own exception, so its message is appended.
            if (ex.getCause() != null) {
                errorMessage += " " + SqlException2.messageOf(ex.getCause());
            }
            throw new DatabaseException("rsb:invoke_function", errorMessage);
        }
    }

    public Metadata getItemOrNull(String name) {
        return findItem(name);
    }

    /**
     * Unlike findItem, a normalization failure propagates as DatabaseException.
     */
    public Metadata createItem(String name) throws DatabaseException {
        name = Utils.normalizeItemName(name);
        Metadata item = (Metadata) this.getItems().get(name);
        if (item == null) {
            // Reserved '_' names are rejected unless ConnectionOptions flag 0 is set. An existing item
            // with that name is still returned.
            if (!ConnectionOptions.isFlag(0) && (name.charAt(0) == '_')) {
                throw new DatabaseException("rsb:create_item", "Item names starting with the character '_' are reserved for internal items."
                        + "Such items cannot be created.  Item name \"" + name + "\".");
            }
            item = new Metadata();

            this.getItems().put(name, item);
            item.setName(name);
        }
        return item;
    }

    /**
     * Uses the name as given, without normalization or the reserved-name check, which lets the
     * constructor create '_' items.
     */
    public Metadata getOrCreateItem(String itemName) {
        Metadata item = (Metadata) this.getItems().get(itemName);
        if (item == null) {
            item = new Metadata();

            this.getItems().put(itemName, item);
            item.setName(itemName);
        }
        return item;
    }

    public TableFormatterPlugin getMethodInfo(String urn) throws DatabaseException {
        return this.functionRegistry.loadItemFormatter(urn, (ScriptExecutionContext) this);
    }

    /**
     * Normalizes the name and returns null both when the item is absent and when normalization
     * fails.
     */
    public Metadata findItem(String itemName) {
        try {
            itemName = Utils.normalizeItemName(itemName);
            return (Metadata) this.getItems().get(itemName);
        } catch (DatabaseException ex) {
            return null;
        }
    }

    /**
     * Looks up the raw name without normalization; uniqueName and dumpItems rely on this
     * exact-match lookup.
     */
    public Metadata getItem(String itemName) {
        return (Metadata) this.getItems().get(itemName);
    }

    public int getRetryCount() {
        return this.timeout;
    }

    public ExtensionLoader getFunctionRegistry() {
        return this.functionRegistry;
    }

    /**
     * Returns the ImportResolver stored by initImportResolver during construction.
     */
    public RecordWriter2 getDataSource() {
        return this.options.sslContext;
    }

    public TypeLocator getSourceFactory() {
        return this.sourceFactory;
    }

    public Visitable2 getSourceScope(String urn) throws DatabaseException {
        return this.functionRegistry.loadOperation(urn, (ScriptExecutionContext) this);
    }

    public ResponseSource getSourceScript(String urn) throws DatabaseException {
        return this.functionRegistry.loadCompiledScript(urn, (ScriptExecutionContext) this);
    }

    /**
     * Returns the error stream given to the constructor or the one set later, not responseStream.
     */
    public OutputStream getOutputStream() {
        return getStream();
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Example: with items "row1" and "row2" present, uniqueName("row") returns "row3"; a null or
     * empty prefix gives "_default1" first. The lock covers only the search; no item is created
     * for the returned name.
     */
    public String uniqueName(String prefix) {
        int idx = 1;
        String name;
        if (prefix == null || prefix.equals("")) {
            prefix = "_default";
        }
        synchronized (this) {
            do {
                name = prefix + idx++;
            } while (this.getItem(name) != null);
        }
        return name;
    }

    // Creates a new context with the same configuration, objects and error handler as this one.
    // Listeners are shared unless the context runs in mode 8.
    public ScriptRunContext createCleanContext(PacketHandler cb, OutputStream result, OutputStream errSteam, Metadata extraVars) throws DatabaseException {
        // The callback becomes the new context's root callback, which other methods read from
        // index 0 without a check.
        if (cb == null) {
            throw new DatabaseException("newCleanContext", "Callback can't be null.");
        }

        ScriptRunContext ctxNew = new ScriptExecutionContext(
                this.config, cb, result, errSteam, this.dataProvider, this.mode);

        if (extraVars != null) {
            // The new context's current data is its freshly created _meta item, so extra variables
            // land there.
            ctxNew.currentData().merge(extraVars, true);
        }

        if (!this.isMode(8)) {
            ctxNew.listeners = this.listeners;

        }

        // Copies entries into the new context's own table: values are shared, but later setObject
        // calls on either context do not affect the other.
        Enumeration e = this.objects.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            ctxNew.objects.put(key, this.objects.get(key));
        }

        ctxNew.errorHandler = this.errorHandler;

        return ctxNew;
    }

    /**
     * Creates a new context that uses this context's current data item as its _meta item.
     */
    public ScriptRunContext createCleanContextWithMeta(PacketHandler cb, OutputStream out, OutputStream err) throws DatabaseException {
        // Same checks as createCleanContext, but listeners are shared regardless of mode and no
        // extra variables are merged.
        if (cb == null) {
            throw new DatabaseException("newCleanContext", "Callback can't be null.");
        }

        ScriptRunContext ctxNew = new ScriptExecutionContext(
                this.config, cb, out, err, this.dataProvider, this.mode);

        Metadata mt = this.currentData();
        ctxNew.items.put(ScriptRunContext.META, mt);

        // Pops the constructor's _meta and pushes the parent's data item, so the new data stack
        // holds exactly that one entry.
        ctxNew.popData();
        ctxNew.pushData(mt);

        ctxNew.listeners = this.listeners;

        Enumeration e = this.objects.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            ctxNew.objects.put(key, this.objects.get(key));
        }

        ctxNew.errorHandler = this.errorHandler;

        return ctxNew;
    }

    /**
     * Names are matched exactly and each call returns a new instance; an unknown or null name
     * gives null.
     */
    public Object createService(String svcName) {
        if (svcName == null) {
            return null;
        }

        if (svcName.equals("file.service")) {
            return new FileRouter(this);
        }

        if (svcName.equals("language.service")) {
            return new ServiceAdapter(this);
        }

        if (svcName.equals("http.service")) {
            try {
                // Loaded by name through reflection; any failure is turned into an unchecked
                // RuntimeException.
                return Class.forName("rssbus.HttpService").newInstance();
            } catch (Exception ex) {
                throw new RuntimeException("The http.service service is unavailable.");
            }

        }

        if (svcName.equals("log.service")) {
            return new ErrorLogger((ScriptExecutionContext) this);
        }

        return null;
    }

    /**
     * The current* methods peek and throw EmptyStackException on an empty stack, while the pop*
     * methods below return null instead.
     */
    public PacketHandler currentCallback() {
        return (PacketHandler) this.callbacks.peek();
    }

    public Metadata currentContext() {
        return (Metadata) this.contextStack.peek();
    }

    public Metadata currentData() {
        return (Metadata) this.dataStack.peek();
    }

    public Metadata currentItem() {
        return (Metadata) this.itemStack.peek();
    }

    public PacketHandler popCallback() {
        try {
            return (PacketHandler) this.callbacks.pop();
        } catch (EmptyStackException ex) {
            return null;
        }
    }

    public Metadata popContext() {
        try {
            return (Metadata) this.contextStack.pop();
        } catch (EmptyStackException ex) {
            return null;
        }
    }

    public Metadata popData() {
        try {
            return (Metadata) this.dataStack.pop();
        } catch (EmptyStackException ex) {
            return null;
        }
    }

    public Metadata popItem() {
        try {
            return (Metadata) this.itemStack.pop();
        } catch (EmptyStackException ex) {
            return null;
        }
    }

    /**
     * Scans every property of _input, creating the item if absent, and uses only the first value
     * of each key starting with '@'. Keys are handled in the order findProperties returns them, so
     * a later format key overrides an earlier one.
     */
    public void applyFormatDirectives() {
        Metadata mtItem = getOrCreateItem("_input");
        Metadata mtRoot = currentData();
        Vector props = mtItem.findProperties("*");
        boolean useBracket = false;
        for (int i = 0; i < props.size(); i++) {
            String key = (String) props.elementAt(i);
            // Only the first value of a multi-valued property is considered.
            String val = (String) mtItem.getValues(key, true).elementAt(0);
            if (key.startsWith("@")) {
                // @format=json is handled as if the key were @json. useBracket is never reset, so
                // after @format every later '@' key that matches no branch sets charset to its own
                // value.
                if (key.equals("@format") == true) {
                    useBracket = true;
                    key = "@" + val;
                }
                if (key.equals("@html")) {
                    options.charset = "html";
                } else if (key.equals("@html-x")) {
                    options.charset = "html";
                    // The "-x" variants set the same format as their base key and also pass
                    // "ex_non_rss" to Utils.appendLogLine.
                    Utils.appendLogLine("ex_non_rss", options);
                } else if (key.equals("@info")) {
                    options.timeZone = "info";
                } else if (key.equals("@info-j")) {
                    options.charset = "info-j";
                    options.timeZone = "info";
                } else if (key.equals("@x-http-method")) {
                    // The method is overridden only when data:httpmethod is absent, post or get;
                    // example: "get" with value "DELETE" becomes "delete", while an existing "put"
                    // is kept.
                    String httpMethod = mtRoot.findString("data:httpmethod", false);
                    if (httpMethod == null || httpMethod.equalsIgnoreCase("post") || httpMethod.equalsIgnoreCase("get")) {
                        mtRoot.setValue("data:httpmethod", val.toLowerCase());
                    }
                } else if (key.equals("@odata")) {
                    options.charset = "odata";
                } else if (key.equals("@odataj")) {
                    options.charset = "odata_json";
                } else if (key.equals("@infoxml")) {
                    options.charset = "infoxml";
                    options.timeZone = "info";
                } else if (key.equals("@json")) {
                    options.charset = "json";
                } else if (key.equals("@json-x")) {
                    options.charset = "json";
                    Utils.appendLogLine("ex_non_rss", options);
                } else if ((key.equals("@jsonp") == true) || (key.equals("@callback") == true)) {
                    // The callback name falls back from the key's own value to the callback
                    // property, then the jsonp property, then "jsonpResponse".
                    options.charset = "jsonp";
                    if (Utils.isNullOrEmpty(val)) {
                        Vector arr = mtItem.getValues("callback", true);
                        if (arr != null) {
                            val = (String) arr.elementAt(0);
                        }
                    }
                    if (Utils.isNullOrEmpty(val)) {
                        Vector arr = mtItem.getValues("jsonp", true);
                        if (arr != null) {
                            val = (String) arr.elementAt(0);
                        }
                    }
                    if (Utils.isNullOrEmpty(val)) {
                        val = "jsonpResponse";
                    }
                    options.sessionVars = val;
                } else if (key.equals("@rss")) {
                    options.charset = "rss";
                } else if (key.equals("@csv")) {
                    options.charset = "csv";
                } else if (key.equals("@console")) {
                    options.charset = "console";
                } else if (key.equals("@csv-x")) {
                    options.charset = "csv";
                    Utils.appendLogLine("ex_non_rss", options);
                } else if (key.equals("@tsv")) {
                    options.charset = "tsv";
                } else if (key.equals("@tsv-x")) {
                    options.charset = "tsv";
                    Utils.appendLogLine("ex_non_rss", options);
                } else if (key.equals("@ctable") == true) {
                    options.cachePrepStmts = true;
                } else if (key.equals("@infocon") == true) {
                    options.timeZone = "info";
                    options.charset = "infocon";
                } else if (key.equals("@igoogle") == true) {
                    // Only the value "info" selects the gadget info format; any other value sets
                    // autoReconnect instead.
                    if (val.equals("info")) {
                        options.timeZone = "info";
                        options.charset = "googlegadgetinfo";
                    } else {
                        options.autoReconnect = true;
                    }
                } else if (key.equals("@xls") == true) {
                    options.charset = "iqy";
                    options.timeZone = "info";
                } else if (key.equals("@xls-x") == true) {
                    options.charset = "iqy";
                    options.timeZone = "info";
                    Utils.appendLogLine("ex_non_rss", options);
                } else if (key.equals("@atom") == true) {
                    options.charset = "atom";
                } else if (key.equals("@csize") == true) {
                    options.password = val;
                } else if (key.equals("@soap") == true) {
                    options.charset = "soap";
                } else if (key.equals("@fmtoptions") == true) {
                    Utils.appendLogLine(val, options);
                } else if (key.equals("@wsdl") == true) {
                    options.timeZone = "info";
                    options.charset = "wsdl";
                } else if (key.startsWith("@odata")) {
                    options.charset = "odata";
                } else if (key.startsWith("@dsdefault")) {
                    options.charset = "dsdefault";
                } else if (key.equals("@phone")) {
                    options.charset = "phone";
                } else if (key.equals("@phoneinfo")) {
                    options.charset = "phoneinfo";
                    options.timeZone = "info";
                } else if (key.equals("@" + VariableKeys.LOCALE)) {
                    options.locale = val;
                } else if (useBracket) {
                    options.charset = val;
                } else if (key.startsWith("@ns:")) {
                    NamespaceEntry n = new NamespaceEntry();
                    // Example: key "@ns:a" with value "urn:x" is parsed as "xmlns:a=urn:x"; the
                    // namespace is added only when parsing yields a prefix.
                    n.parse("xml" + key.substring(1) + "=" + val);
                    if (n.prefix != null) {
                        mtItem.addNamespace(n.prefix, n.uri);
                    }
                } else if (key.startsWith("@xmlns:")) {
                    //extract namespace
                    NamespaceEntry n = new NamespaceEntry();
                    n.parse(key.substring(1) + "=" + val);
                    if (n.prefix != null) {
                        mtItem.addNamespace(n.prefix, n.uri);
                    }
                } else {
                    // Any other '@' key is cleared from _input.
                    mtItem.setValues(key, null);
                }
            }
        }
    }

    public void pushCallback(PacketHandler cb) {
        this.callbacks.push(cb);
    }

    public void pushContext(Metadata m) {
        this.contextStack.push(m);
    }

    public void notifyCallback(Metadata mt) throws DatabaseException {
        this.currentCallback().handle((ScriptExecutionContext) this, mt);
    }

    /**
     * Sends to the root callback at index 0, bypassing callbacks pushed by runWithScopes.
     */
    public void notifyRootCallback(Metadata mt) throws DatabaseException {
        ((PacketHandler) this.callbacks.elementAt(0)).handle((ScriptExecutionContext) this, mt);
    }

    public void pushData(Metadata m) {
        this.dataStack.push(m);
    }

    public void pushItem(Metadata m) {
        this.itemStack.push(m);
    }

    /**
     * Replaces the root callback in place; the rest of the stack is unchanged.
     */
    public void setRootCallback(PacketHandler d) {
    	this.callbacks.setElementAt(d, 0);
    }

    public void setFeedListener(FeedListener h) {
        this.errorHandler = h;
    }

    public void setRetryCount(int count) {
        this.timeout = count;
    }

    /**
     * Same effect as assignOutputStream.
     */
    public void setOutputStream(OutputStream objStream) {
        assignOutputStream(objStream);
    }

    public void setContentType(String outputContentType) {
        this.contentType = outputContentType;
    }

    public void assignOutputStream(OutputStream objStream) {
        outputStream = objStream;
    }

    public OutputStream getStream() {
        return outputStream;
    }

    public ConnectionOptions getOptions() {
        return this.options;
    }

    /**
     * Matches by reference, not equality; every name mapped to mtOld and every item-stack entry is
     * switched, while the context and data stacks are left alone.
     */
    public void replaceItem(Metadata mtOld, Metadata mtNew) {
        for (Enumeration en = this.items.keys(); en.hasMoreElements();) {
            String name = (String) en.nextElement();
            Metadata mt = (Metadata) this.items.get(name);
            if (mt == mtOld) {
                this.items.put(name, mtNew);
            }
        }
        for (int i = 0; i < this.itemStack.size(); i++) {
            Metadata mt = (Metadata) this.itemStack.elementAt(i);
            if (mt == mtOld) {
                this.itemStack.setElementAt(mtNew, i);
            }
        }
    }

    /**
     * Also records the name in options.interceptors, and skips the normalization and reserved-name
     * checks of createItem.
     */
    public void addItem(String name, Metadata mt) {
        this.options.interceptors.add(name);
        this.items.put(name, mt);
    }

    /**
     * Names come back upper-cased, as setObject stored them.
     */
    public Vector getObjectNames() {
        Vector retVal = new Vector();
        Enumeration key = this.objects.keys();
        while (key.hasMoreElements()) {
            retVal.add((String) key.nextElement());
        }
        return retVal;
    }

    /**
     * Case-insensitive through upper-casing; a null name gives null.
     */
    public Object getObject(String objName) throws DatabaseException {
        if (objName != null) {
            objName = objName.toUpperCase();
            if (this.objects.containsKey(objName)) {
                return this.objects.get(objName);
            }
        }
        return null;
    }

    /**
     * A null value removes the entry; only a null name is an error.
     */
    public void setObject(String objName, Object val) throws DatabaseException {
        if (objName != null) {
            objName = objName.toUpperCase();
            if (val != null) {
                this.objects.put(objName, val);
            } else if (this.objects.containsKey(objName)) {
                this.objects.remove(objName);
            }
        } else {
            throw new DatabaseException("rsb:setObject", "The 'objName' can not be null.");
        }
    }

    public String renderFile(String file, String inputType, String outputType) throws DatabaseException {
        return this.renderFile(file, inputType, outputType, null);
    }

    /**
     * The path is resolved against the top of the scope stack, made relative, parsed in strict
     * mode as inputType, and written back out in outputType; the generated text is returned.
     */
    public String renderFile(String file, String inputType, String outputType, Column3 resolver) throws DatabaseException {

        String baseUrl = (String) this.scopeStack.peek();
        file = Utils.resolveRelativePath((ScriptExecutionContext) this, baseUrl, file);
        file = Utils.toRelativePath(file);

        ScriptParser parser = new ScriptParser(file);
        parser.setStrictMode(true);
        parser.setScriptLanguage(inputType);
        parser.parse();

        String outScript = null;

        CodeWriter writter = CodeWriter.forLanguage(outputType);
        writter.setResolver(resolver);
        parser.writeScript(writter, file);
        outScript = writter.toString();

        return outScript;
    }

    /**
     * Parses the given source directly, so the scope stack is not used; url serves both as the
     * parse location and as the name passed to the writer.
     */
    public String renderInline(String script, String url, String format, String inputType, String outputType, Column3 resolver) throws DatabaseException {

        ScriptParser parser = new ScriptParser(null);
        parser.setStrictMode(true);
        parser.setScriptLanguage(inputType);
        parser.parseSource(script, url, format, null, null);

        String outScript = null;

        CodeWriter writter = CodeWriter.forLanguage(outputType);
        writter.setResolver(resolver);
        parser.writeScript(writter, url);
        outScript = writter.toString();

        return outScript;
    }

    /**
     * Does nothing when no session configuration is set.
     */
    public void logMessage(String msg) {
        if (config != null) {
            config.logMessage(msg);
        }
    }

}
